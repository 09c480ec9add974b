/*
 * Lets the user write a diary entry with a title, content, category, visibility status and up to
 * nine photos, then posts it to the server. The base-class hooks set it up: initComponents reads
 * the intent extras and builds the category popup, initView finds the views and builds the
 * visibility popup, initListener wires the clicks, and initData sets the date title, configures
 * the photo grid and fetches the category list. On submit, each photo is reloaded as a bitmap on a
 * pool thread, compressed to a file and attached as img[i]. The request is then sent from the main
 * handler, and success writes "diary_update" = "1" to preferences and closes the screen.
 */
package com.nortatra.familytree.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
 *  写日记页面
 */
public class WriteDiaryActivity extends BaseActivity implements View.OnClickListener, FormFileSubmit.FormFileCallBack,
        BGASortableNinePhotoLayout.Delegate {
    private LinearLayout ll_diary_permission;
    private ImageView iv_pic, mIv_edit;
    private PopupWindow popSelect, pop_cate_name;
    private MyTextView tv_emoticonEmoticonTextView, mTv_right;
    private EditText et_title, et_content;
    /**
     * Sent unchanged as the "status" request field and changed only by the visibility popup; it
     * starts at 1 when nothing is picked.
     */
    private int status = 1;// 1 好友可见  3 自己可见   4 宗亲好友可见
    /**
     * Compressed image files recorded by addImageMap so that onDestroy can delete them.
     */
    private List<File> files = new ArrayList<>();
    private BGASortableNinePhotoLayout mPhotosSnpl;
    private String mUid;
    /**
     * Category names from the server; list positions in the category popup index straight into
     * this list, because the adapter is built from it.
     */
    private List<String> mDataList;
    private CommonAdapter<String> mAdapter;
    private ListView mLv_selete;
    /**
     * Request codes passed to startActivityForResult so onActivityResult can tell a picker result
     * from a preview result.
     */
    private static final int REQUEST_CODE_CHOOSE_PHOTO = 1;
    private static final int REQUEST_CODE_PHOTO_PREVIEW = 2;
    /**
     * cate_name starts as the intent extra and is replaced when a category row is tapped; it is
     * sent as-is with the diary. cid is set only from the "cid" extra of a result that is neither
     * a pick nor a preview.
     */
    private String cid,cate_name;
    private View v_focus;

    @Override
    public void initComponents() {
        // This intent uid is the one posted with the diary, while loadData reads "uid" from SPUtil
        // instead.
        mUid = getIntent().getStringExtra("uid");
        cate_name = getIntent().getStringExtra("cate_name");
        // The category ListView lives inside the popup's own layout, so it is looked up on
        // contentView rather than on the activity.
        View contentView = View.inflate(this, R.layout.pop_compile_catagory, null);
        mLv_selete=(ListView)contentView.findViewById(R.id.lv_selete);
        pop_cate_name = getPopupWindow(contentView);
    }


    @Override
    public void initView() {
        setContentView(R.layout.act_write_diary);
        mIv_edit = (ImageView) findViewById(R.id.iv_edit);
        mTv_right = (MyTextView) findViewById(R.id.tv_right);//完成
        tv_emoticonEmoticonTextView = (MyTextView) findViewById(R.id.tv_EmoticonEmoticonTextView);// 权限
        iv_pic = (ImageView) findViewById(R.id.iv_pic);
        et_title = (EditText) findViewById(R.id.et_title);
        et_content = (EditText) findViewById(R.id.et_content);
        ll_diary_permission = (LinearLayout) findViewById(R.id.ll_diary_permission);
        mPhotosSnpl = (BGASortableNinePhotoLayout) findViewById(R.id.snpl_moment_add_photos);
        v_focus = findViewById(R.id.v_focus);
        initPopupWindow();
    }

    /**
     * 弹窗的界面 和  事件
     */
    private void initPopupWindow() {
        // Each option sets status and the label shown in the permission row, then closes the
        // popup; rl_dissmis only closes it and leaves status as it was.
        View contentViewSelect = View.inflate(this, R.layout.pop_select, null);
        contentViewSelect.findViewById(R.id.tv_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                status = 1;
                tv_emoticonEmoticonTextView.setMyText("好友可见");// 好友可见
                popSelect.dismiss();
            }
        });

        contentViewSelect.findViewById(R.id.tv_zongqing).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                status = 4;
                tv_emoticonEmoticonTextView.setMyText("宗亲好友可见");// 宗亲好友可见
                popSelect.dismiss();
            }
        });
        contentViewSelect.findViewById(R.id.tv_secret).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                status = 3;
                tv_emoticonEmoticonTextView.setMyText("自己可见");//自己可见
                popSelect.dismiss();
            }
        });

        contentViewSelect.findViewById(R.id.rl_dissmis).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popSelect.dismiss();
            }
        });
        popSelect = getPopupWindow(contentViewSelect);
    }

    /**
     * 点击事件
     */
    @Override
    public void initListener() {
        mTv_right.setOnClickListener(this);
        mIv_edit.setOnClickListener(this);
        iv_pic.setOnClickListener(this);
        ll_diary_permission.setOnClickListener(this);
        v_focus.setOnClickListener(this);
        mLv_selete.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking a row only stores the name in cate_name; nothing is sent until the diary
                // is submitted.
                String item = mDataList.get(position);
                cate_name=item;
                pop_cate_name.dismiss();
            }
        });
    }

    /**
     * 载入数据的操作
     */
    @Override
    public void initData() {
        String currentTime = initTime();// 日期
        titleLeftAndCenter(currentTime);
        mTv_right.setText("完成");
        mTv_right.setVisibility(View.VISIBLE);

        // The plus cell is disabled, so new photos come only through iv_pic, and the picker is
        // limited to the slots still free out of these nine.
        mPhotosSnpl.setMaxItemCount(9);
        mPhotosSnpl.setEditable(true);
        mPhotosSnpl.setPlusEnable(false);
        mPhotosSnpl.setSortable(true);
        mPhotosSnpl.setDelegate(this);
        loadData();
    }

    /**
     * Category fetch with request flag 0; the reply is handled by callback.
     */
    private void loadData() {
        CoinReqBean coinsReqBean = new CoinReqBean();
        String uid = SPUtil.getString(WriteDiaryActivity.this, "uid");
        coinsReqBean.setUid(uid);
        HttpRequest httpRequest = HttpRequest.getInstance();
        httpRequest.setReqBean(coinsReqBean);
        httpRequest.setRequestFlag(0);
        httpRequest.setUrl(HttpAddress.DIARY_CATEGORY);
        httpRequest.start(callback);
    }

    HttpCallBack callback = new HttpCallBack(WriteDiaryActivity.this){
        @Override
        protected void onSuccess(Headers headers, JSONObject response, int requestFlag) {
            super.onSuccess(headers, response, requestFlag);
            String code = response.getString("code");
            // The code treats "2000" as success; the data field is parsed as a JSON array of
            // strings, and any other code shows the server's msg as a toast.
            if ("2000".equals(code)) {
                String data = response.getString("data");
                try {
                    mDataList = JSON.parseArray(data, String.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mAdapter = new CommonAdapter<String>(WriteDiaryActivity.this, mDataList, R.layout.item_diary_catagory) {
                    @Override
                    public void convert(ViewHolder holder, String item, int position) {
                        MyTextView tv_item = (MyTextView) holder.getView(R.id.tv_text);
                        tv_item.setMyText(item);
                    }
                };
                mLv_selete.setAdapter(mAdapter);
            } else {
                ToastUtil.showToast(WriteDiaryActivity.this, response.getString("msg"));
            }
        }
    };

    /**
     * 初始化时间
     */
    private String initTime() {
        long currentTimeMillis = System.currentTimeMillis();
        Date date = new Date(currentTimeMillis);
        // Uses the default locale: year, month and day with the 年/月/日 characters, then the full
        // weekday name after a space.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy年MM月dd日 EEEE");
        String currentTime = simpleDateFormat.format(date);
        return currentTime;
    }

    @Override
    public void titleLeftAndCenter(String title) {
        MyTextView tv_windowTitleTextVie = (MyTextView) findViewById(R.id.tv_left);
        if (tv_windowTitleTextVie != null) {
            // The back label hides the keyboard before finishing, so the soft keyboard does not
            // stay open over the previous screen.
            tv_windowTitleTextVie.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GeneralUtil.hideKeyboard(WriteDiaryActivity.this);
                    finish();
                }
            });
        }
        MyTextView tv_center1 = (MyTextView) findViewById(R.id.tv_center1);
        MyTextView tv_center2 = (MyTextView) findViewById(R.id.tv_center2);
        // Everything but the last three characters goes to tv_center1 and the last three to
        // tv_center2; with a Chinese locale the weekday is three characters, such as 星期五, so date
        // and weekday land on separate views.
        tv_center1.setMyText(title.substring(0, title.length() - 3));
        tv_center2.setMyText(title.substring(title.length() - 3, title.length()));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_edit:
                pop_cate_name.showAtLocation(mIv_edit, Gravity.BOTTOM, 0, 0);
                break;
            case R.id.iv_pic:
                choicePhotoWrapper();
                break;
            case R.id.ll_diary_permission:
                popSelect.showAtLocation(ll_diary_permission, Gravity.BOTTOM, 0, 0);
                break;
            case R.id.tv_right:
                // Both fields are trimmed first, so input made only of spaces counts as empty and
                // is rejected.
                final String title = et_title.getText().toString().trim();
                final String content = et_content.getText().toString().trim();
                if (TextUtils.isEmpty(title) || TextUtils.isEmpty(content)) {
                    ToastUtil.showToast(WriteDiaryActivity.this, "内容或者标题不能为空");
                    return;
                }
                // The dialog is shown on the main thread, then the request is built on the pool,
                // because the Glide get() calls in sendWriteDiaryReq block until each image is
                // loaded.
                showProgressDialog(WriteDiaryActivity.this);
                FamilyApplication.threadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        sendWriteDiaryReq(title, content);
                    }
                });
                break;
            case R.id.v_focus:
                // A tap on the blank area moves focus into the content field and opens the
                // keyboard for it.
                et_content.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(et_content, InputMethodManager.RESULT_SHOWN);
                break;
        }
    }

    private void sendWriteDiaryReq(String title, final String content) {
        // Title and content are URL-encoded before sending; uid, cate_name and status are added as
        // they are.
        final FastJsonRequest request = new FastJsonRequest(HttpAddress.DIARY_ADD);
        // 要传递的参数
        request.add("uid", mUid);
        request.add("title", StringUtil.urlEncode(title));
        request.add("content", StringUtil.urlEncode(content));
        request.add("cate_name", cate_name);
        request.add("status", status);

        ArrayList<String> data = mPhotosSnpl.getData();
        for (int i = 0; i < data.size(); i++) {
            Bitmap bitmap = null;
            try {
                // Blocking load scaled to a 500 by 500 target; if it is interrupted or fails,
                // bitmap stays null and that photo is skipped.
                bitmap = Glide.with(WriteDiaryActivity.this).load(data.get(i)).asBitmap().into(500, 500).get();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }
            if (bitmap != null) {
                File fileMid = BitmapUtil.compressBitmapToFile(bitmap); // 压缩
                FileBinary fileBinary = new FileBinary(fileMid);
                // The key keeps the grid index, so if the second of three photos fails, the parts
                // are img[0] and img[2].
                request.add("img[" + i + "]", fileBinary);
            }
        }
        // The loop above runs on a pool thread, so sending is posted back to the main thread
        // through the application handler.
        FamilyApplication.mHandler.post(new Runnable() {
            @Override
            public void run() {
                request(0, request, new HttpListener<JSONObject>() {
                    @Override
                    public void onSucceed(int what, Response<JSONObject> response) {
                        JSONObject json_response = response.get();
                        // A null body or a code other than "2000" counts as failure: the dialog is
                        // closed and the server's msg, or a generic failure text, is shown.
                        if (json_response == null || !"2000".equals(json_response.getString("code"))) {
                            dismissProgressDialog();
                            ToastUtil.showToast(WriteDiaryActivity.this, json_response == null ? "添加日记失败" : json_response.getString("msg"));
                            return;
                        }
                        GeneralUtil.hideKeyboard(WriteDiaryActivity.this);
                        ToastUtil.showToast(FamilyApplication.myApplication, "添加日记成功");
                        // The "diary_update" flag is left in preferences for other screens to
                        // read.
                        SPUtil.putString(WriteDiaryActivity.this, "diary_update", "1");
                        finish();
                    }

                    @Override
                    public void onFailed(int what, Response<JSONObject> response) {
                        dismissProgressDialog();
                        ToastUtil.showToast(WriteDiaryActivity.this, "添加日记失败");
                    }
                }, false, true);
            }
        });
    }

    /**
     * Decodes each grid path with the sampling option from getBitmapOption(2), compresses it to a
     * file, records the file in files and maps it under img[i]. The extension is taken after the
     * last dot, so a path ending in photo.jpg gives the name "img.jpg"; paths that fail to decode
     * are skipped and their index is left empty.
     */
    private void addImageMap(Map<String, File> fileMap, Map<String, String> parammap) throws Exception {
        // 添加图片
        ArrayList<String> data = mPhotosSnpl.getData();
        for (int i = 0; i < data.size(); i++) {
            // 按采样选项解码图片，减小内存占用
            Bitmap bm = BitmapFactory.decodeFile(data.get(i), BitmapUtil.getBitmapOption(2));
            if (bm != null) {
                File file = BitmapUtil.compressBitmapToFile(bm);
                files.add(file);
                // 把自己的图片变为 file 类型放到  Map 集合中
                fileMap.put("img[" + i + "]", file);
                // 获取文件的后缀名
                String fileName = file.getAbsolutePath();
                String substring = fileName.substring(fileName.lastIndexOf(".") + 1);
                parammap.put("img[" + i + "]", "img." + substring);
            }
        }
    }

    /**
     * Success callback from FormFileSubmit; it ends the same way as the success branch of
     * sendWriteDiaryReq.
     */
    @Override
    public void onSuccess(String json) {
        dismissProgressDialog();
        GeneralUtil.hideKeyboard(WriteDiaryActivity.this);
        ToastUtil.showToast(FamilyApplication.myApplication, "添加日记成功");
        SPUtil.putString(WriteDiaryActivity.this, "diary_update", "1");
        finish();
    }

    @Override
    public void onFail(final String error) {
        // Posted to the main handler so the dialog, toast and finish run on the main thread
        // whichever thread reports the failure; the screen closes even after a failure.
        FamilyApplication.mHandler.post(new Runnable() {
            @Override
            public void run() {
                dismissProgressDialog();
                ToastUtil.showToast(FamilyApplication.myApplication, error);
                finish();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 删除压缩后缓存的图片文件
        for (int i = 0; i < files.size(); i++) {
            File file = files.get(i);
            if (file.exists()) {
                file.delete();
            }
        }
    }


    /**************************************************************************************/
    /************************添加图片的*****************************************************/
    /**************************************************************************************/
    private void choicePhotoWrapper() {
        // Camera shots go to a FamilyTree folder on external storage, and the picker may return
        // only the free slots, e.g. nine minus four photos already shown allows five.
        File takePhotoDir = new File(Environment.getExternalStorageDirectory(), "FamilyTree");
        startActivityForResult(BGAPhotoPickerActivity.newIntent(this, takePhotoDir, mPhotosSnpl.getMaxItemCount() - mPhotosSnpl.getItemCount(), null, false), REQUEST_CODE_CHOOSE_PHOTO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Picked images are appended only on RESULT_OK, but a preview result replaces the whole
        // grid with the images it returns, whatever its result code.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_CHOOSE_PHOTO) {
            mPhotosSnpl.addMoreData(BGAPhotoPickerActivity.getSelectedImages(data));
        } else if (requestCode == REQUEST_CODE_PHOTO_PREVIEW) {
            mPhotosSnpl.setData(BGAPhotoPickerPreviewActivity.getSelectedImages(data));
        }else if(data!=null){
            cid=data.getStringExtra("cid");
        }
    }

    @Override
    public void onClickAddNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, ArrayList<String> models) {
        choicePhotoWrapper();
    }

    @Override
    public void onClickDeleteNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, String model, ArrayList<String> models) {
        // Removes the photo at the tapped position; the grid then holds one fewer path for submit
        // and for later picks.
        mPhotosSnpl.removeItem(position);
    }

    @Override
    public void onClickNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, String model, ArrayList<String> models) {
        // Opens the preview with the full list as both the photos and the selection, starting at
        // the tapped photo; its result comes back under REQUEST_CODE_PHOTO_PREVIEW.
        startActivityForResult(BGAPhotoPickerPreviewActivity.newIntent(this, mPhotosSnpl.getMaxItemCount(), models, models, position, false), REQUEST_CODE_PHOTO_PREVIEW);
    }
}
