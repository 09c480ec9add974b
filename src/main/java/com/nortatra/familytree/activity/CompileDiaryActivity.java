/*
 * Lets the user edit an existing diary entry: it fills a form from the launching Intent, loads the
 * category list, and sends the edited title, content, category, visibility and photos to the
 * server. Setup is split across initComponents, initView, initListener and initData, which read
 * Intent extras, bind views and popups, wire clicks and fill the form. Saving runs on
 * FamilyApplication.threadPool because each photo is loaded synchronously through Glide. The built
 * request is then posted back through FamilyApplication.mHandler. Deleting goes through a confirm
 * dialog and HttpRequest with its own callback. The activity finishes with result code 0 after a
 * successful edit and 1 after a delete reply.
 */
package com.nortatra.familytree.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.bingoogolapple.photopicker.activity.BGAPhotoPickerActivity;
import cn.bingoogolapple.photopicker.activity.BGAPhotoPickerPreviewActivity;
import cn.bingoogolapple.photopicker.widget.BGASortableNinePhotoLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.nortatra.familytree.FamilyApplication;
import com.nortatra.familytree.R;
import com.nortatra.familytree.attre.HttpAddress;
import com.nortatra.familytree.base.BaseActivity;
import com.nortatra.familytree.callback.HttpCallBack;
import com.nortatra.familytree.nohttp.FastJsonRequest;
import com.nortatra.familytree.nohttp.HttpListener;
import com.nortatra.familytree.okhttp.https.HttpRequest;
import com.nortatra.familytree.okhttp.https.form.FormFileSubmit;
import com.nortatra.familytree.vo.request.CoinReqBean;
import com.nortatra.familytree.vo.request.DiaryDetailsReqBean;
import com.yanzhenjie.nohttp.FileBinary;
import com.yanzhenjie.nohttp.rest.Response;

import commonutils.BitmapUtil;
import commonutils.GeneralUtil;
import commonutils.SPUtil;
import commonutils.StringUtil;
import commonutils.UrlEncodeJudge;

import customviews.CstWarnDialog;
import customviews.ToastUtil;
import customviews.cstview.MyTextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import okhttp3.Headers;

import universadapter.lvgv.CommonAdapter;
import universadapter.lvgv.ViewHolder;

/**
 * Describe: 编辑日记内容的页面
 */
public class CompileDiaryActivity extends BaseActivity implements View.OnClickListener, FormFileSubmit.FormFileCallBack, BGASortableNinePhotoLayout.Delegate,CstWarnDialog.DialogAction,HttpListener<JSONObject>  {
    /**
     * Request codes that onActivityResult uses to tell the photo picker result from the preview
     * result.
     */
    private static final int REQUEST_CODE_CHOOSE_PHOTO = 1;
    private static final int REQUEST_CODE_PHOTO_PREVIEW = 2;
    private MyTextView mTv_right;
    private ImageView mIv_edit;//分类下拉按钮
    private ImageView iv_pic;//选取照片
    private ImageView iv_exit;//删除日记
    private ListView mLv_selete;
    private View v_focus;//抓起焦点
    private CommonAdapter<String> mAdapter;
    private List<String> mDataList;
    private BGASortableNinePhotoLayout mPhotosSnpl;
    private PopupWindow pop_cate_name;
    /**
     * Holds the "default" extra; initData locks the title, visibility and category controls when
     * it equals "2".
     */
    private String moren;
    private EditText et_title;//标题
    private EditText et_content;//日记内容
    private String mStatus;//发表日记的状态
    private String mTitle;
    private String mContent;
    /**
     * Value sent as cate_name; seeded from label_id, then replaced by a list pick or by a "cid"
     * extra from an activity result.
     */
    private String cid;//分类id
    private MyTextView tv_permission;
    private LinearLayout ll_diary_permission;//权限
    private PopupWindow popSelect;
    /**
     * Visibility code sent with the edit: 1, 4 or 3, set by the popup or by mStatus; stays 1 when
     * neither sets it.
     */
    private int status=1;//权限
    private Map<String, File> map;
    private CstWarnDialog cstWarnDialog;
    private String mId;
    /**
     * Empty Intent reused as the result data for both the edit and the delete outcome.
     */
    private Intent mIntent;
    private String mUid;
    private ArrayList<String> urlList;
    private String mLabel_id;//分类的id
    /**
     * Temp image files deleted in onDestroy; only addImageMap adds to this list.
     */
    private List<File> files = new ArrayList<>();

    /**
     * Photo URLs arrive as string extras keyed by index, so a size of 3 reads keys "0", "1" and
     * "2"; a missing key adds null to urlList.
     */
    @Override
    public void initComponents() {
        Intent intent = getIntent();
        mId = intent.getStringExtra("id");
        mUid = intent.getStringExtra("uid");
        mTitle = intent.getStringExtra("title");
        mContent = intent.getStringExtra("content");
        mStatus = intent.getStringExtra("status");
        mLabel_id = intent.getStringExtra("label_id");
        moren = intent.getStringExtra("default");
        // Without a passed label_id, cid stays null until a category is picked.
        if (!StringUtil.isEmpty(mLabel_id)){
            cid=mLabel_id;//先将传过来的id赋值给cid
        }
        int size = intent.getIntExtra("size", 0);
        urlList = new ArrayList<>();
        for (int i = 0 ; i < size ; i++){
            String url = intent.getStringExtra(i+"");
            urlList.add(url);
        }
        mIntent = new Intent();
        cstWarnDialog = new CstWarnDialog(this);
        // The category list lives inside a popup, so mLv_selete is found in the inflated popup
        // layout rather than the activity layout.
        View popDadianShang = View.inflate(this, R.layout.pop_compile_catagory, null);
        mLv_selete = (ListView) popDadianShang.findViewById(R.id.lv_selete);
        pop_cate_name = getPopupWindow(popDadianShang);
    }

    /**
     * setContentView must run before the findViewById calls; initPopupWindow then builds the
     * visibility popup, whose listeners use tv_permission found here.
     */
    @Override
    public void initView() {
        setContentView(R.layout.act_compile_diary);
        mTv_right = (MyTextView) findViewById(R.id.tv_right);
        mIv_edit = (ImageView) findViewById(R.id.iv_edit);
        tv_permission = (MyTextView) findViewById(R.id.tv_permission);
        iv_pic = (ImageView) findViewById(R.id.iv_pic);
        iv_exit = (ImageView) findViewById(R.id.iv_exit);
        et_title = (EditText) findViewById(R.id.et_title);
        et_content = (EditText) findViewById(R.id.et_content);
        ll_diary_permission = (LinearLayout) findViewById(R.id.ll_diary_permission);
        mPhotosSnpl = (BGASortableNinePhotoLayout) findViewById(R.id.snpl_moment_add_photos);
        v_focus = findViewById(R.id.v_focus);
        initPopupWindow();
    }
    /**
     * 初始化权限选择的PopupWindow
     */
    private void initPopupWindow() {
        // Each option stores its visibility code in status, shows the matching label and closes
        // the popup; rl_dissmis only closes it, leaving status unchanged.
        View dadianSelect = View.inflate(this,R.layout.pop_select,null);
        dadianSelect.findViewById(R.id.tv_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                status=1;
                tv_permission.setMyText("好友可见");
                popSelect.dismiss();
            }
        });

        dadianSelect.findViewById(R.id.tv_zongqing).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                status=4;
                tv_permission.setMyText("宗亲好友可见");
                popSelect.dismiss();
            }
        });

        dadianSelect.findViewById(R.id.tv_secret).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                status=3;
                tv_permission.setMyText("自己可见");
                popSelect.dismiss();
            }
        });

        dadianSelect.findViewById(R.id.rl_dissmis).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popSelect.dismiss();
            }
        });
        // The listeners read popSelect only when clicked, by which time it has been assigned here.
        popSelect = getPopupWindow(dadianSelect);
    }

    /**
     * @Title: sendDeleteDiaryReq
     * @Description: 删除日记的方法
     */
    private void sendDeleteDiaryReq() {
        // Shows the progress dialog that the delete callback dismisses; request flag 1 marks this
        // call. Bean, flag and URL are set on the instance before start is called.
        showProgressDialog(this);
        DiaryDetailsReqBean bean = new DiaryDetailsReqBean();
        bean.setId(mId);
        HttpRequest instance = HttpRequest.getInstance();
        instance.setReqBean(bean);
        instance.setRequestFlag(1);
        instance.setUrl(HttpAddress.DIARY_DEL);
        instance.start(callback);
    }

    @Override
    public void initListener() {
        // Every click target routes to onClick, which switches on the view id.
        mPhotosSnpl.setOnClickListener(this);
        mTv_right.setOnClickListener(this);
        mIv_edit.setOnClickListener(this);
        iv_pic.setOnClickListener(this);
        iv_exit.setOnClickListener(this);
        ll_diary_permission.setOnClickListener(this);
        v_focus.setOnClickListener(this);
        // A pick stores the chosen category string itself in cid; mDataList is filled by
        // fenLeicallback before the list has rows to tap.
        mLv_selete.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    String sql = mDataList.get(position);
                    cid = sql;
                    pop_cate_name.dismiss();
            }
        });

    }
    /**
     * 头部:不要左右额外的按钮:自定制的
     */
    @Override
    public void titleLeftAndCenter(String center) {
        MyTextView tv_left = (MyTextView) findViewById(R.id.tv_left);
        // tv_left may be absent from the layout; when present it hides the keyboard, then finishes
        // without saving.
        if (tv_left != null) {
            tv_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GeneralUtil.hideKeyboard(CompileDiaryActivity.this);
                    finish();
                }
            });
        }
        MyTextView tv_center1 = (MyTextView) findViewById(R.id.tv_center1);
        MyTextView tv_center2 = (MyTextView) findViewById(R.id.tv_center2);
        // The last three characters go to tv_center2 and the rest to tv_center1. With the initTime
        // format and a three-character weekday name, this splits the date from the weekday. A
        // string shorter than three characters would throw StringIndexOutOfBoundsException.
        tv_center1.setMyText(center.substring(0, center.length() - 3));
        tv_center2.setMyText(center.substring(center.length() - 3, center.length()));
    }
    @Override
    public void initData() {
        titleLeftAndCenter(initTime());
        // The title is decoded only when non-empty and detected as URL-encoded. Content is checked
        // whenever non-null, so an empty string passes through unchanged.
        if (!StringUtil.isEmpty(mTitle)) {
            if (UrlEncodeJudge.hasUrlEncoded(mTitle)) {
                mTitle = StringUtil.urlDecode(mTitle);
            }
        }
        if (mContent != null){
            if (UrlEncodeJudge.hasUrlEncoded(mContent)) {
                mContent = StringUtil.urlDecode(mContent);
            }
            et_content.setText(mContent);
        }
        // A "default" of "2" locks the title, visibility row and category button, while content
        // and photos stay editable. Any other value, null included, enables them; the title text
        // is set in both branches.
        if ("2".equals(moren)){
            et_title.setEnabled(false);
            et_title.setText(mTitle);
            ll_diary_permission.setEnabled(false);
            mIv_edit.setEnabled(false);
        }else {
            et_title.setEnabled(true);
            et_title.setText(mTitle);
            ll_diary_permission.setEnabled(true);
            mIv_edit.setEnabled(true);
        }
        // The layout's plus tile is off, so new photos come from iv_pic; the limit of 9 also
        // bounds the count allowed by choicePhotoWrapper.
        mPhotosSnpl.setMaxItemCount(9);
        mPhotosSnpl.setEditable(true);
        mPhotosSnpl.setPlusEnable(false);
        mPhotosSnpl.setSortable(true);
        mPhotosSnpl.setDelegate(this);
        // Maps the passed visibility string to the same codes and labels the popup uses. A value
        // other than "1", "4" or "3" leaves status at 1 and the label unchanged.
        if (!StringUtil.isEmpty(mStatus)){
            switch (mStatus){
                case "1":
                    status   = 1;
                    tv_permission.setMyText("好友可见");
                    break;
                case "4":
                    status  =4;
                    tv_permission.setMyText("宗亲好友可见");
                    break;
                case "3":
                    status = 3;
                    tv_permission.setMyText("自己可见");
                    break;
            }
        }
        mTv_right.setText("完成");
        mTv_right.setVisibility(View.VISIBLE);
        // These URLs are what sendDiaryCompileReq reloads and uploads unless the user changes the
        // set.
        mPhotosSnpl.setData(urlList);

        loadData();//加载分类数据
    }

    /**
     * @Title: loadData
     * @Description:加载分类数据
     */
    private void loadData() {
        // Uses the uid stored in SPUtil, not the uid extra; flag 0 and fenLeicallback handle the
        // category reply.
        CoinReqBean bean = new CoinReqBean();
        bean.setUid(SPUtil.getString(this, "uid"));
        HttpRequest instance = HttpRequest.getInstance();
        instance.setReqBean(bean);
        instance.setRequestFlag(0);
        instance.setUrl(HttpAddress.DIARY_CATEGORY);
        instance.start(fenLeicallback);
    }
    /**
     * 获取当前的时间
     */
    private String initTime() {
        // A new formatter in the default locale is built per call, so the weekday name from EEEE
        // follows the device language.
        long currentTime = System.currentTimeMillis();
        Date date = new Date(currentTime);
        SimpleDateFormat changeTime = new SimpleDateFormat(
                "yyyy年MM月dd日 EEEE");
        return changeTime.format(date);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_right:
                // Both fields are trimmed, so whitespace-only input counts as empty. The send
                // moves to the thread pool because sendDiaryCompileReq blocks on each Glide image
                // load.
                final String title = et_title.getText().toString().trim();
                final String content = et_content.getText().toString().trim();
                if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(content)) {
                    FamilyApplication.threadPool.execute(new Runnable() {
                        @Override
                        public void run() {
                            sendDiaryCompileReq(title, content);
                        }
                    });
                } else {
                    ToastUtil.showToast(this, "内容或者标题不能为空");
                }
                break;
            case R.id.iv_pic:
                choicePhotoWrapper();
                break;
            case R.id.ll_diary_permission:
                // Both popups appear anchored at the bottom of the window.
                popSelect.showAtLocation(ll_diary_permission, Gravity.BOTTOM, 0, 0);
                break;
            case R.id.iv_edit:
                pop_cate_name.showAtLocation(mIv_edit, Gravity.BOTTOM, 0, 0);
                break;
            case R.id.iv_exit:
                // Confirmation arrives in sureAndCancleAction, which starts the delete.
                cstWarnDialog.showDialogAndSureOrCancel("您确认要删除日记吗？",0,null,null,this);
                break;
            case R.id.v_focus:
                // v_focus is a tap target that moves focus to the content field and requests the
                // keyboard; 2 is InputMethodManager.SHOW_FORCED.
                et_content.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(et_content,2);
                break;
        }
    }
    /**
     * 编辑日记内容
     *
     */
    private void sendDiaryCompileReq(String title, String content) {
        // Runs off the main thread. Title and content are URL-encoded, matching the decode in
        // initData; status goes as a number and cid as cate_name.
        FastJsonRequest request = new FastJsonRequest(HttpAddress.DIARY_EDIT);
        request.add("id", mId);//日记id
        request.add("uid", mUid);//用户uid
        request.add("title", StringUtil.urlEncode(title));//标题
        request.add("content", StringUtil.urlEncode(content));//描述
        request.add("cate_name", cid);//分类ID
        request.add("status",status);//权限
        // Every photo in the layout, old or newly picked, is reloaded and attached, so the request
        // carries the whole current set in its shown order.
        ArrayList<String> data = mPhotosSnpl.getData();
        for (int i = 0 ; i < data.size() ; i++){
            Bitmap bmp = null;
            try {
                // get() blocks until the image is decoded into a bitmap bounded by 500x500. If
                // loading fails or the thread is interrupted, bmp stays null and nothing is sent,
                // so the diary keeps its photos.
                bmp = Glide.with(this).load(data.get(i)).asBitmap().into(500, 500).get();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }
            if (bmp != null){

                File temp = BitmapUtil.compressBitmapToFile(bmp);
                // The compressed temp file is wrapped as a NoHttp FileBinary for the multipart
                // body.
                FileBinary binary = new FileBinary(temp);
                // The key uses the photo's position in the layout, not a running count.
                request.add("img["+i+"]", binary);
            } else {
                // The toast goes through the main-thread handler because this runs on a pool
                // thread; the return stops at the first photo that fails.
                FamilyApplication.mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showToast(CompileDiaryActivity.this, "图片加载失败");
                    }
                });
                return;
            }
        }
        // The request is posted to the main thread only after all photos loaded. The activity
        // passed along implements HttpListener, so the reply can reach onSucceed or onFailed.
        FamilyApplication.mHandler.post(new Runnable() {
            @Override
            public void run() {
                request(0, request, CompileDiaryActivity.this, false, true);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs after the base teardown and removes each recorded temp file that still exists.
        for (int i = 0 ; i < files.size() ; i++){
            File file = files.get(i);
            if (file.exists()){
                file.delete();
            }
        }
    }

    /**
     * Fills two maps keyed img[i]: map gets the compressed file and map1 gets "img." plus that
     * file's extension. For example, a path ending in .jpg gives "img.jpg". With no dot,
     * lastIndexOf returns -1, so the whole path follows "img.". Load failures propagate to the
     * caller.
     */
    private void addImageMap(Map<String, File> map, Map<String, String> map1) throws ExecutionException, InterruptedException {
        ArrayList<String> data = mPhotosSnpl.getData();
        for (int i = 0 ; i < data.size() ; i++){
            Bitmap bmp = Glide.with(this).load(data.get(i)).asBitmap().into(500, 500).get();
            // A null bitmap skips that index, leaving a gap in the keys.
            if (bmp != null){
                File temp = BitmapUtil.compressBitmapToFile(bmp);
                files.add(temp);
                map.put("img["+i+"]", temp);
                String substring = temp.getAbsolutePath().substring(temp
                        .getAbsolutePath().lastIndexOf(".") + 1);
                map1.put("img["+i+"]", "img" + "." + substring);
            }
        }
    }

    @Override
    public void onSuccess(String json) {
        dismissProgressDialog();
        JSONObject jsonObject = JSON.parseObject(json);
        String datacode = jsonObject.getString("code");
        if ("2000".equals(datacode)) {
            ToastUtil.showToast(this,"修改日记成功");
            setResult(0,mIntent);
            finish();
            SPUtil.putString(this, "del_diary", "1");
        } else {
            String errorMsg = jsonObject.getString("msg");
            ToastUtil.showToast(this, errorMsg);
        }
    }

    @Override
    public void onFail(String errorJson) {
        dismissProgressDialog();
        ToastUtil.showToast(this, "修改日记失败");
        finish();
    }
    private void choicePhotoWrapper() {
        // 拍照后照片的存放目录
        File takePhotoDir = new File(Environment.getExternalStorageDirectory(), "FamilyTree");
        // Camera shots go to a FamilyTree folder on external storage. The picker may return at
        // most the free slots; for example, 9 minus 4 shown photos allows 5.
        Intent photoPickerIntent = BGAPhotoPickerActivity.newIntent(this,
                takePhotoDir, mPhotosSnpl.getMaxItemCount() - mPhotosSnpl.getItemCount() , null, false);
        startActivityForResult(photoPickerIntent, REQUEST_CODE_CHOOSE_PHOTO);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A pick is added only with RESULT_OK; a preview result replaces the whole set whatever
        // the result code. Any other result carrying an Intent, including a pick without
        // RESULT_OK, sets cid from its "cid" extra.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_CHOOSE_PHOTO) {
            mPhotosSnpl.addMoreData(BGAPhotoPickerActivity.getSelectedImages(data));
        } else if (requestCode == REQUEST_CODE_PHOTO_PREVIEW) {
            mPhotosSnpl.setData(BGAPhotoPickerPreviewActivity.getSelectedImages(data));
        }else if (data != null){
            cid = data.getStringExtra("cid");
        }
    }
    @Override
    public void onClickAddNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, ArrayList<String> models) {
        // Opens the same picker as iv_pic.
        choicePhotoWrapper();
    }

    @Override
    public void onClickDeleteNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, String model, ArrayList<String> models) {
        // Removal is local; the server sees it when the full photo set is resent on save.
        mPhotosSnpl.removeItem(position);
    }

    @Override
    public void onClickNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, String model, ArrayList<String> models) {
        // Opens a preview of all photos at the tapped position; its result replaces the layout
        // data in onActivityResult.
        startActivityForResult(BGAPhotoPickerPreviewActivity.newIntent(this, mPhotosSnpl.getMaxItemCount(), models, models, position, false), REQUEST_CODE_PHOTO_PREVIEW);
    }
    /**
     * @Description:弹框事件的监听
     */
    @Override
    public void cancelAction() {}

    @Override
    public void sureAction() {}

    @Override
    public void sureAndCancleAction(int i) {
        // The argument is not checked; every call starts the delete.
        sendDeleteDiaryReq();//删除日记的方法
    }
    @Override
    public void onSucceed(int what, Response<JSONObject> response) {
        // Same outcome as onSuccess: code "2000" sets result 0 and finishes, and other codes show
        // the server's msg.
        JSONObject jsonObject= response.get();
        String datacode = jsonObject.getString("code");
        if ("2000".equals(datacode)) {
            ToastUtil.showToast(this,"修改日记成功");
            setResult(0,mIntent);
            finish();
            SPUtil.putString(this, "del_diary", "1");
        } else {
            String errorMsg = jsonObject.getString("msg");
            ToastUtil.showToast(this, errorMsg);
        }
    }

    @Override
    public void onFailed(int what, Response<JSONObject> response) {
        // Any request failure closes the page with a toast.
        ToastUtil.showToast(this, "修改日记失败");
        finish();
    }
    /**
     * @Description:日记分类回调参数
     */
    HttpCallBack fenLeicallback = new HttpCallBack(this) {
        // super.onSuccess runs first. On "2000" the data string is parsed as a JSON array of
        // category names; if parsing throws, mDataList keeps its earlier value, which is null on
        // first load.
        @Override
        protected void onSuccess(Headers headers, JSONObject responseBody, int flag) {
            super.onSuccess(headers, responseBody, flag);
            String code = responseBody.getString("code");
            if ("2000".equals(code)) {
                String data = responseBody.getString("data");
                try {
                    mDataList = JSON.parseArray(data, String.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                //适配数据
                mAdapter = new CommonAdapter<String>(CompileDiaryActivity.this, mDataList, R.layout.item_diary_catagory) {
                    @Override
                    public void convert(ViewHolder viewHolder, String item, int position) {
                        MyTextView tv_text = (MyTextView) viewHolder.getView(R.id.tv_text);
                        tv_text.setMyText(item);
                    }
                };
                mLv_selete.setAdapter(mAdapter);


            } else {
                String errorMsg = responseBody.getString("msg");
                ToastUtil.showToast(CompileDiaryActivity.this, errorMsg);
            }
        }

    };
    /**
     * @Description:删除日记返回的参数
     */
    HttpCallBack callback = new HttpCallBack(this) {
        // Dismisses the dialog shown by sendDeleteDiaryReq and shows the server's msg for any
        // code.
        @Override
        protected void onSuccess(Headers headers, JSONObject responseBody, int flag) {
            super.onSuccess(headers, responseBody, flag);
            CompileDiaryActivity.this.dismissProgressDialog();
            String code = responseBody.getString("code");
            try {
                if ("2000".equals(code)) {
                    String msg = responseBody.getString("msg");
                    ToastUtil.showToast(CompileDiaryActivity.this, msg);
                } else {
                    String msg = responseBody.getString("msg");
                    ToastUtil.showToast(CompileDiaryActivity.this, msg);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Result 1 and finish run after the try block for every code, so the caller can tell a
            // delete from an edit's result 0.
            CompileDiaryActivity.this.setResult(1,mIntent);
            CompileDiaryActivity.this.finish();
        }
    };
}
