/*
 * Lets the user write a family story with text, up to nine photos, a category and a
 * province/city/district address, and posts it to the server. Setup loads the category list
 * through HttpRequest into a popup list. It also fills three linked address spinners in a second
 * popup and builds a privacy popup. The right-hand title button checks the text and the address. A
 * pool thread then loads and compresses each selected photo with Glide, and the finished
 * FastJsonRequest is sent from the main handler. Photo picking and preview go through the BGA
 * picker activities and return in onActivityResult.
 */
package com.nortatra.familytree.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;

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
import com.yanzhenjie.nohttp.FileBinary;
import com.yanzhenjie.nohttp.rest.Response;

import commonutils.BitmapUtil;
import commonutils.GeneralUtil;
import commonutils.SPUtil;
import commonutils.StringUtil;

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
 * Acts as the click listener for its own views, as the FormFileSubmit upload callback, and as the
 * nine-photo layout's delegate for add, delete and item taps.
 */
public class NewGuShiActivity extends BaseActivity implements OnClickListener, FormFileSubmit.FormFileCallBack, BGASortableNinePhotoLayout.Delegate {
    private ImageView mIv_edit;
    private MyTextView mTv_right;
    private EditText et_title;
    private EditText et_content;
    private MyTextView tv_emoticonEmoticonTextView; //权限
    private BGASortableNinePhotoLayout mPhotosSnpl;     //九张图片的布局
    private String mUid;
    private PopupWindow popSelect;
    private LinearLayout ll_diary_permission;
    private View v_focus;                //获取光标的焦点
    private PopupWindow pop_cate_name;    //分类
    private ImageView iv_pic;
    /**
     * cate_name starts as the "cate_name" intent extra and is replaced when the user picks a
     * category; cid is written only by onActivityResult.
     */
    private String cate_name, cid;
    private ListView mLv_selete;
    /**
     * Category names parsed from the DIARY_CATEGORY response; the category list's click handler
     * indexes into this same list that the adapter was built from.
     */
    private List<String> mDataList;
    private CommonAdapter<String> mAdapter;
    /**
     * Set by the privacy popup: 1 for "visible to friends", 3 for "visible only to me"; it starts
     * at 1, matching the friends option.
     */
    private int status = 1;                    //权限


    @Override
    public void initComponents() {
        /*************************地址地址*****************************/
        View view = View.inflate(this, R.layout.pop_city_link_need, null);
        // These spinners sit in the address popup, not in the activity layout, and initCityLink
        // fills them later.
        mSpinner_1 = (Spinner) view.findViewById(R.id.spinner_1);
        mSpinner_2 = (Spinner) view.findViewById(R.id.spinner_2);
        mSpinner_3 = (Spinner) view.findViewById(R.id.spinner_3);
        view.findViewById(R.id.btn_ok).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // OK only closes the popup; the spinner listeners have already written the chosen
                // names and the address text.
                popSelect_address.dismiss();
            }
        });
        popSelect_address = getPopupWindow(view);
        // The uid kept in shared preferences; it is sent as the "uid" form field of the story.
        mUid = SPUtil.getString(this, "uid");
        cate_name = getIntent().getStringExtra("cate_name");
        /**************************分类**********************************/
        View inflate = View.inflate(this, R.layout.pop_compile_catagory, null);
        mLv_selete = (ListView) inflate.findViewById(R.id.lv_selete);
        // The category popup's list stays empty until the category request succeeds and sets its
        // adapter.
        pop_cate_name = getPopupWindow(inflate);
    }

    @Override
    public void initView() {
        setContentView(R.layout.act_new_gushi);
        mIv_edit = (ImageView) findViewById(R.id.iv_edit);
        mTv_right = (MyTextView) findViewById(R.id.tv_right);
        tv_emoticonEmoticonTextView = (MyTextView) findViewById(R.id.tv_EmoticonEmoticonTextView);
        iv_pic = (ImageView) findViewById(R.id.iv_pic);
        et_title = (EditText) findViewById(R.id.et_title);
        et_content = (EditText) findViewById(R.id.et_content);
        ll_diary_permission = (LinearLayout) findViewById(R.id.ll_diary_permission); //权限
        mPhotosSnpl = (BGASortableNinePhotoLayout) findViewById(R.id.snpl_moment_add_photos);
        v_focus = findViewById(R.id.v_focus);
        // mTv_address opens the address popup, shows the text the spinner listeners rebuild, and
        // its text is compared with the prompt string on submit.
        mTv_address = (MyTextView) findViewById(R.id.tv_address);
        initPopupWindow();
    }

    /**
     * Each privacy option sets status and the label text, then dismisses; the background area
     * dismisses without changing anything.
     */
    private void initPopupWindow() { //隐私动态
        View view = View.inflate(this, R.layout.pop_select, null);
        view.findViewById(R.id.tv_all).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                status = 1;
                tv_emoticonEmoticonTextView.setMyText("好友可见");
                popSelect.dismiss();
            }
        });
        view.findViewById(R.id.tv_secret).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                status = 3;
                tv_emoticonEmoticonTextView.setMyText("自己可见");
                popSelect.dismiss();
            }
        });
        view.findViewById(R.id.rl_dissmis).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popSelect.dismiss();
            }
        });
        popSelect = getPopupWindow(view);
    }

    @Override
    public void initListener() {
        mTv_address.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden first so it does not cover the centred popup.
                GeneralUtil.hideKeyboard(NewGuShiActivity.this);
                popSelect_address.showAtLocation(mTv_address, Gravity.CENTER, 0, 0);
            }
        });
        mTv_right.setOnClickListener(this);
        mIv_edit.setOnClickListener(this);
        iv_pic.setOnClickListener(this);
        ll_diary_permission.setOnClickListener(this);
        v_focus.setOnClickListener(this);

        mLv_selete.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes mDataList directly, the list the adapter shows.
                String cateName = mDataList.get(position);
                cate_name = cateName;
                pop_cate_name.dismiss();
            }
        });
    }

    @Override
    public void initData() {
        titleLeftAndCenter("发布家族故事");
        titleLeftAndCenter(initTime());
        mTv_right.setText("完成");
        mTv_right.setVisibility(View.VISIBLE);
        // The grid is editable and sortable and holds at most 9 items; its own plus cell is off,
        // so photos are added through iv_pic.
        mPhotosSnpl.setMaxItemCount(9);
        mPhotosSnpl.setEditable(true);
        mPhotosSnpl.setPlusEnable(false);
        mPhotosSnpl.setSortable(true);
        mPhotosSnpl.setDelegate(this);
        // The address spinners are filled before the category request starts; neither step depends
        // on the other.
        initCityLink(); //加载地址列表
        loadData();
    }

    /**
     * 加载数据
     */
    private void loadData() {
        // The request body carries only the uid; flag 0 comes back as the flag argument of the
        // callback's onSuccess.
        CoinReqBean reqBean = new CoinReqBean();
        reqBean.setUid(SPUtil.getString(this, "uid"));
        HttpRequest httpRequest = HttpRequest.getInstance();
        httpRequest.setReqBean(reqBean);
        httpRequest.setRequestFlag(0);
        httpRequest.setUrl(HttpAddress.DIARY_CATEGORY); //获取分类
        httpRequest.start(callback);
    }

    //加载分类
    HttpCallBack callback = new HttpCallBack(this) {
        // Runs when the category request returns: code "2000" means success, and "data" is parsed
        // as a JSON string array and bound to the category list; any other code shows the server's
        // "msg".
        @Override
        protected void onSuccess(Headers headers, JSONObject t, int flag) {
            super.onSuccess(headers, t, flag);
            if ("2000".equals(t.getString("code"))) {
                String string = t.getString("data");
                //使用fastjson解析数据
                try {
                    // A parse failure is only printed, and mDataList keeps the value it had before
                    // this call.
                    mDataList = JSON.parseArray(string, String.class);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                mAdapter = new CommonAdapter<String>(NewGuShiActivity.this, mDataList, R.layout.item_diary_catagory) {
                    @Override
                    public void convert(ViewHolder holder, String item, int position) {
                        MyTextView vs = holder.getView(R.id.tv_text);
                        vs.setMyText(item);
                    }
                };
                mLv_selete.setAdapter(mAdapter);
            } else {
                ToastUtil.showToast(NewGuShiActivity.this, t.getString("msg"));
            }
        }
    };

    /**
     * 初始化时间
     */
    private String initTime() {
        long systemTime = System.currentTimeMillis();
        Date date = new Date(systemTime);
        // The pattern gives year, month and day with the Chinese 年/月/日 markers, then the full
        // weekday name in the default locale.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日 EEEE");
        String strNowTime = formatter.format(date);
        return strNowTime;
    }

    @Override
    public void onClick(View v) {
        // One handler for every view registered with this in initListener, dispatched by view id.
        switch (v.getId()) {
            case R.id.iv_edit:                //选择分类
                pop_cate_name.showAtLocation(mIv_edit, Gravity.BOTTOM, 0, 0);
                break;
            case R.id.iv_pic:                 //打开相册
                choicePhotoWrapper();
                break;
            case R.id.v_focus:               //设置获取焦点
                et_content.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                // Tapping the blank area focuses the content field and forces the keyboard open.
                imm.showSoftInput(et_content, InputMethodManager.SHOW_FORCED);
                break;
            case R.id.ll_diary_permission:    //权限
                popSelect.showAtLocation(ll_diary_permission, Gravity.BOTTOM, 0, 0);
                break;
            case R.id.tv_right:
                // The content is trimmed before the emptiness check, so whitespace-only text is
                // rejected, and the trimmed text is what gets sent.
                final String trim = et_content.getText().toString().trim();
                if (TextUtils.isEmpty(trim)) {
                    ToastUtil.showToast(NewGuShiActivity.this, "内容不能为空");
                    return;
                }
                //判断地址
                if ("请选择地址".equals(mTv_address.getText()) || mCurrentProviceName.equals("省份")) {
                    // The address passes only when each level holds a real pick. The prompt text
                    // "请选择地址" or the first placeholder entries "省份", "城市" and "地区" each stop the
                    // submit with their own message, checked in the order province, city,
                    // district.
                    ToastUtil.showToast(NewGuShiActivity.this, "请选择您的家乡");
                    return;
                } else if (mCurrentCityName.equals("城市")) {
                    ToastUtil.showToast(NewGuShiActivity.this, "请选择城市");
                    return;
                } else if (mCurrentDistrictName.equals("地区")) {
                    ToastUtil.showToast(NewGuShiActivity.this, "请选取地区");
                    return;
                }
                // The dialog stays up during the background work and is dismissed on failure. The
                // work runs on the thread pool because sendWriteDiaryReq blocks on Glide's
                // synchronous get for each photo.
                showProgressDialog(this);
                //发布故事
                FamilyApplication.threadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        sendWriteDiaryReq(trim);
                    }
                });
                break;
        }
    }

    /**
     * 发送发布家族故事网络请求
     * @param trim 发送的内容
     */
    private void sendWriteDiaryReq(String trim) {
        // Called on a pool thread. It builds the multipart request field by field, then hands it
        // to the main handler; the posted Runnable captures this same local request.
        FastJsonRequest httpRequest = new FastJsonRequest(HttpAddress.ADD_STORY);
        httpRequest.add("uid", mUid);  //添加请求参数
        // Only the content is URL-encoded through StringUtil; the other text fields are added as
        // they are.
        httpRequest.add("content", StringUtil.urlEncode(trim)); //内容
        httpRequest.add("cate_name", cate_name); //分类名称
        //地址
        httpRequest.add("province", mCurrentProviceName); //省
        httpRequest.add("city", mCurrentCityName);        //市
        httpRequest.add("area", mCurrentDistrictName);    //区
        //获取已选图片地址
        ArrayList<String> data = mPhotosSnpl.getData();
        // Paths come in the grid's current order, so dragging photos changes the index each one is
        // sent under.
        for (int i = 0; i < data.size(); i++) {
            Bitmap bitmap = null;
            try {
                // get() blocks until Glide has decoded the image into a bitmap sized for a 500 by
                // 500 target, or throws; both exceptions are only printed and leave bitmap null.
                bitmap = Glide.with(NewGuShiActivity.this)
                        .load(data.get(i))
                        .asBitmap()
                        .into(500, 500)//加载到500*500的ImageView中
                        .get();  //加载成功并且加载的图片的Bitmap
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }
            // A photo that fails to load is skipped but keeps its index: with three photos and the
            // second failing, the keys are story_image[0] and story_image[2].
            if (bitmap != null) {
                File file = BitmapUtil.compressBitmapToFile(bitmap);
                FileBinary fileBinary = new FileBinary(file);
                httpRequest.add("story_image[" + i + "]", fileBinary); //添加图片 story_image[i] 为 key
            }
        }

        //发送网络请求
        FamilyApplication.mHandler.post(new Runnable() {
            // The request and its UI callbacks run on the main thread through the application
            // handler.
            @Override
            public void run() {
                request(0, httpRequest, new HttpListener<JSONObject>() {
                    @Override
                    public void onSucceed(int what, Response<JSONObject> response) {
                        JSONObject json = response.get();
                        // A missing body or any code other than "2000" is treated the same as
                        // onFailed.
                        if (json == null || !"2000".equals(json.getString("code"))) {
                            dismissProgressDialog();
                            ToastUtil.showToast(NewGuShiActivity.this, "发布家族故事失败");
                            return;
                        }
                        //发送网络请求成功
                        GeneralUtil.hideKeyboard(NewGuShiActivity.this);
                        ToastUtil.showToast(FamilyApplication.myApplication, "发布家族故事成功");
                        // After a successful post, ADD_STORY is set to "1" in shared preferences
                        // before the activity finishes.
                        SPUtil.putString(NewGuShiActivity.this, "ADD_STORY", "1");
                        finish();
                    }

                    @Override
                    public void onFailed(int what, Response<JSONObject> response) {
                        dismissProgressDialog();
                        ToastUtil.showToast(NewGuShiActivity.this, "发布家族故事失败");
                    }
                }, false, true);
            }
        });

    }

    /**
     * Decodes each selected photo with BitmapUtil's option for 2 and compresses it to a file. It
     * records that file in files and fills two maps keyed img[i]: one with the file, one with a
     * name built from its extension. Photos that fail to decode leave gaps in the index.
     */
    private void addImageMap(Map<String, File> fileMap, Map<String, String> urlMap) throws Exception {
        ArrayList<String> data = mPhotosSnpl.getData();
        for (int i = 0; i < data.size(); i++) {
            Bitmap bitmap = BitmapFactory.decodeFile(data.get(i), BitmapUtil.getBitmapOption(2)); //缩放获取Bitmap
            if (bitmap != null) {
                File compressBitmap = BitmapUtil.compressBitmapToFile(bitmap);
                files.add(compressBitmap);
                fileMap.put("img[" + i + "]", compressBitmap);
                //获取图片的拓展名
                String subpath = compressBitmap.getAbsolutePath().substring(compressBitmap.getAbsolutePath().lastIndexOf(".") + 1);
                // The extension is the text after the last dot, so "/a/b/c.jpg" gives "jpg" and
                // the name "img.jpg"; with no dot, lastIndexOf returns -1 and the whole path is
                // taken.
                urlMap.put("img[" + i + "]", "img" + "." + subpath);
            }
        }
    }

    /**
     * FormFileSubmit success shows the "diary added" toast, sets "diary_update" to "1" in
     * preferences and closes the activity.
     */
    @Override
    public void onSuccess(String response) {
        dismissProgressDialog();
        GeneralUtil.hideKeyboard(this);
        ToastUtil.showToast(FamilyApplication.myApplication, "添加日记成功");
        SPUtil.putString(this, "diary_update", "1");
        finish();
    }

    @Override
    public void onFail(final String response) {
        // The dialog and toast calls are posted to the application handler so they run on the main
        // thread; the server's response text becomes the toast, then the activity closes.
        FamilyApplication.mHandler.post(new Runnable() {
            @Override
            public void run() {
                dismissProgressDialog();
                ToastUtil.showToast(FamilyApplication.myApplication, response);
                finish();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Deletes each compressed file recorded in files by addImageMap that still exists on disk.
        for (int i = 0; i < files.size(); i++) {
            File file = files.get(i);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    // ----------------------------------相册---------------------------------
    private List<File> files = new ArrayList<File>();
    private MyTextView mTv_address;
    private Spinner mSpinner_1;
    private Spinner mSpinner_2;
    private Spinner mSpinner_3;
    private PopupWindow popSelect_address;

    /**
     * The two request codes tell the picker result apart from the preview result in
     * onActivityResult.
     */
    private static final int REQUEST_CODE_CHOOSE_PHOTO = 1;

    private static final int REQUEST_CODE_PHOTO_PREVIEW = 2;

    private void choicePhotoWrapper() {
        // The picker may fill only the free slots: with 4 photos in the grid it allows 9 − 4 = 5
        // more. The FamilyTree folder on external storage is passed to the picker as its photo
        // directory.
        startActivityForResult(BGAPhotoPickerActivity.newIntent(NewGuShiActivity.this,
                new File(Environment.getExternalStorageDirectory(), "FamilyTree"), mPhotosSnpl.getMaxItemCount() - mPhotosSnpl.getItemCount(), null, false),
                REQUEST_CODE_CHOOSE_PHOTO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Picked images are appended only on RESULT_OK. A preview result replaces the whole grid
        // with the images still selected there, whatever the result code. Any other result that
        // carries data sets cid from its "cid" extra.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_CHOOSE_PHOTO) {
            mPhotosSnpl.addMoreData(BGAPhotoPickerActivity.getSelectedImages(data));
        } else if (requestCode == REQUEST_CODE_PHOTO_PREVIEW) {
            mPhotosSnpl.setData(BGAPhotoPickerPreviewActivity.getSelectedImages(data));
        } else if (data != null) {
            cid = data.getStringExtra("cid");
        }
    }

    @Override
    public void onClickAddNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, ArrayList<String> models) {
        choicePhotoWrapper();
    }

    @Override
    public void onClickDeleteNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, String model, ArrayList<String> models) {
        // Removes the entry from the grid only; no file on disk is touched.
        mPhotosSnpl.removeItem(position);
    }

    @Override
    public void onClickNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, String model, ArrayList<String> models) {
        // Opens a preview of all grid photos, all pre-selected, starting at the tapped one; its
        // result replaces the grid data.
        startActivityForResult(BGAPhotoPickerPreviewActivity.newIntent(NewGuShiActivity.this, mPhotosSnpl.getMaxItemCount(), models, models, position, false),
                REQUEST_CODE_PHOTO_PREVIEW);
    }
	/*********************************地址************************************/

    /**
     * 初始化城市联动View
     */
    private void initCityLink() {
        // initDistrictDatas runs first so that mProvinceDatas and both maps are filled before the
        // province adapter and listeners read them.
        initDistrictDatas();
        ArrayAdapter<String> aa_1 = new ArrayAdapter<String>(this, R.layout.item_spinner, mProvinceDatas);
        mSpinner_1.setAdapter(aa_1);
        mSpinner_1.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Choosing a province resets both lower levels to their first entries and rebinds
                // their spinners.
                mCurrentProviceName = mProvinceDatas[position];
                String[] citys = mCitisDatasMap.get(mCurrentProviceName);
                // A province with no entry in the map gets a single empty city, so citys[0] always
                // exists; districts below get the same fallback.
                if (citys == null) {
                    citys = new String[]{""};
                }
                ArrayAdapter<String> aa_2 = new ArrayAdapter<String>(NewGuShiActivity.this, R.layout.item_spinner, citys);
                mSpinner_2.setAdapter(aa_2);
                mCurrentCityName = citys[0];
                String[] districts = mDistrictDatasMap.get(mCurrentCityName);
                if (districts == null) {
                    districts = new String[]{""};
                }
                mCurrentDistrictName = districts[0];
                ArrayAdapter<String> aa_3 = new ArrayAdapter<String>(NewGuShiActivity.this, R.layout.item_spinner, districts);
                mSpinner_3.setAdapter(aa_3);
                // The address text is rebuilt as "province,city,district", e.g. P, C and D give
                // "P,C,D".
                mTv_address.setText(mCurrentProviceName + "," + mCurrentCityName + "," + mCurrentDistrictName);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        mSpinner_2.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The name is read from mSpinner_2's own adapter, which may hold the single ""
                // fallback entry.
                mCurrentCityName = (String) parent.getItemAtPosition(position);
                // A city change resets only the district level and leaves the province as chosen.
                String[] districts = mDistrictDatasMap.get(mCurrentCityName);
                if (districts == null) {
                    districts = new String[]{""};
                }
                mCurrentDistrictName = districts[0];
                ArrayAdapter<String> aa_3 = new ArrayAdapter<String>(NewGuShiActivity.this, R.layout.item_spinner, districts);
                mSpinner_3.setAdapter(aa_3);
                mTv_address.setText(mCurrentProviceName + "," + mCurrentCityName + "," + mCurrentDistrictName);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        mSpinner_3.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Spinner spinner = (Spinner) parent;
                // The district level has nothing below it, so it only records the name and
                // refreshes the text.
                mCurrentDistrictName = (String) spinner.getItemAtPosition(position);
                mTv_address.setText(mCurrentProviceName + "," + mCurrentCityName + "," + mCurrentDistrictName);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }
}
