/*
 * Lets the user change a notice's title, content and up to nine images, or delete the notice. The
 * launching intent supplies id, union_id, title, content and numbered image URLs; initComponents
 * reads them, and initData relies on those values and on the views from initView to fill the form
 * and the sortable photo grid. Saving runs sendDiaryCompileReq on a pool thread, which turns every
 * grid image into an uploaded file and hands the finished FastJsonRequest back through
 * FamilyApplication.mHandler; the reply arrives in onSucceed or onFailed. Deleting passes through
 * a confirmation dialog to sendDeleteDiaryReq, whose reply is handled by the callback field. An
 * edit reply with code 2000 closes with result code 0, a delete reply with result code 1.
 */
package com.nortatra.familytree.activity.xiehui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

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
import com.nortatra.familytree.vo.request.DiaryDetailsReqBean;
import com.yanzhenjie.nohttp.FileBinary;
import com.yanzhenjie.nohttp.rest.Response;

import commonutils.BitmapUtil;
import commonutils.SPUtil;
import commonutils.StringUtil;
import commonutils.UrlEncodeJudge;

import customviews.CstWarnDialog;
import customviews.ToastUtil;
import customviews.cstview.MyTextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import okhttp3.Headers;

/**
 * 商会通知编辑页
 *
 */
public class UnionNoticeEditActivity extends BaseActivity implements View.OnClickListener,
        FormFileSubmit.FormFileCallBack,BGASortableNinePhotoLayout.Delegate, CstWarnDialog.DialogAction,
        HttpListener<JSONObject> {
    private ImageView iv_pic, iv_exit;
    private MyTextView tv_right;
    private EditText et_title, et_content;
    private Map<String, File> map;
    private BGASortableNinePhotoLayout mPhotosSnpl;
    private View v_focus;
    /**
     * Request codes that let onActivityResult tell a picker result, which adds images, from a
     * preview result, which replaces the grid.
     */
    private static final int REQUEST_CODE_CHOOSE_PHOTO = 1;
    private static final int REQUEST_CODE_PHOTO_PREVIEW = 2;
    private List<File> files = new ArrayList<>();
    /**
     * Empty intent passed to setResult; only the result code (0 after a saved edit, 1 after a
     * delete reply) tells the caller which outcome happened.
     */
    private Intent mIntent;
    private CstWarnDialog cstWarnDialog;
    private String mTitle;
    private String mContent;
    private String mId;
    /**
     * Image URLs read from numbered extras and used as the grid's starting data.
     */
    private ArrayList<String> urlList;
    private String union_id;

    @Override
    public void initComponents() {
        Intent intent  = getIntent();
        mId = intent.getStringExtra("id");
        union_id = intent.getStringExtra("union_id");
        mTitle = intent.getStringExtra("title");
        mContent = intent.getStringExtra("content");
        int imageSize = intent.getIntExtra("size",0);
        urlList = new ArrayList<>();
        // Images arrive as numbered extras: with size 3 the URLs are read from keys "0", "1" and
        // "2", and a missing key adds null to the list.
        for (int i = 0; i < imageSize; i++) {
            String url = intent.getStringExtra("" + i);
            urlList.add(url);
        }
        mIntent = new Intent();
        cstWarnDialog = new CstWarnDialog(this);
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_union_notice_edit);
        tv_right = (MyTextView) findViewById(R.id.tv_right);
        iv_pic = (ImageView) findViewById(R.id.iv_pic);
        iv_exit = (ImageView) findViewById(R.id.iv_exit);
        et_title = (EditText) findViewById(R.id.et_title);
        et_content = (EditText) findViewById(R.id.et_content);
        mPhotosSnpl = (BGASortableNinePhotoLayout) findViewById(R.id.snpl_moment_add_photos);
        v_focus = findViewById(R.id.v_focus);
    }

    /**
     * Handles the delete reply: both branches toast the server's msg, and the screen then closes
     * with result code 1 whatever the code was, so result code 1 alone does not mean the delete
     * succeeded.
     */
    HttpCallBack callback = new HttpCallBack(this) {
        @Override
        protected void onSuccess(Headers okheaders, JSONObject jsonObject, int requestCode) {
            super.onSuccess(okheaders, jsonObject, requestCode);
            dismissProgressDialog();
            String code = jsonObject.getString("code");
            try {
                if ("2000".equals(code)) {
                    String msg = jsonObject.getString("msg");
                    ToastUtil.showToast(UnionNoticeEditActivity.this, msg);
                } else {
                    String msg = jsonObject.getString("msg");
                    ToastUtil.showToast(UnionNoticeEditActivity.this, msg);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            setResult(1, mIntent);
            finish();
        }
    };

    /**
     * Builds the delete body from the notice id, the stored uid and union_id and sends it through
     * the shared HttpRequest instance with flag 1; the progress dialog shown here is dismissed in
     * callback.onSuccess.
     */
    private void sendDeleteDiaryReq() {
        showProgressDialog(this);
        DiaryDetailsReqBean unionDelReqBean = new DiaryDetailsReqBean();
        unionDelReqBean.setId(mId);
        unionDelReqBean.setUid(SPUtil.getString(UnionNoticeEditActivity.this, "uid"));
        unionDelReqBean.setUnion_id(union_id);

        HttpRequest request = HttpRequest.getInstance();
        request.setReqBean(unionDelReqBean);
        request.setRequestFlag(1);
        request.setUrl(HttpAddress.UNION_NOTICE_DELETE);
        request.start(callback);
    }

    @Override
    public void initListener() {
        mPhotosSnpl.setOnClickListener(this);
        tv_right.setOnClickListener(this);
        iv_pic.setOnClickListener(this);
        iv_exit.setOnClickListener(this);
        v_focus.setOnClickListener(this);
    }

    @Override
    public void initData() {
        titleLeftAndCenter("商会通知编辑");
        tv_right.setText("完成");
        tv_right.setVisibility(View.VISIBLE);
        // The title is applied only when non-empty and the content whenever non-null; each is
        // URL-decoded first when UrlEncodeJudge reports it as encoded, so a stored encoded value
        // shows as readable text.
        if (!StringUtil.isEmpty(mTitle)) {
            if (UrlEncodeJudge.hasUrlEncoded(mTitle)) {
                mTitle = StringUtil.urlDecode(mTitle);
            }
            et_title.setText(mTitle);
        }
        if (mContent != null) {
            if (UrlEncodeJudge.hasUrlEncoded(mContent)) {
                mContent = StringUtil.urlDecode(mContent);
            }
            et_content.setText(mContent);
        }

        // The grid holds at most nine images; with the plus cell off, images are added through
        // iv_pic, while removal, reordering and preview go through the Delegate methods below.
        mPhotosSnpl.setMaxItemCount(9);
        mPhotosSnpl.setEditable(true);
        mPhotosSnpl.setPlusEnable(false);
        mPhotosSnpl.setSortable(true);
        mPhotosSnpl.setDelegate(this);
        mPhotosSnpl.setData(urlList);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_right:
                // Both texts are trimmed, so whitespace-only input counts as empty and gets the
                // toast instead of a request.
                final String title = et_title.getText().toString().trim();
                final String content = et_content.getText().toString().trim();
                if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(content)) {
                    FamilyApplication.threadPool.execute(new Runnable() {
                        public void run() {
                            sendDiaryCompileReq(title,content);
                        }
                    });
                } else {
                    ToastUtil.showToast(this, "内容或者标题不能为空");
                }
                break;
            case R.id.iv_pic:
                choicePhotoWrapper();
                break;
            case R.id.iv_exit:
                // Confirming the dialog calls sureAndCancleAction, which starts the delete.
                cstWarnDialog.showDialogAndSureOrCancel("您确认要删除商会通知吗？", 0, null, null, this);
                break;
            case R.id.v_focus:
                et_content.requestFocus();
                //打开虚拟键盘
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(et_content, InputMethodManager.SHOW_FORCED);
                break;
        }
    }

    /**
     * 发送商会通知编辑
     */
    private void sendDiaryCompileReq(String title, String content) {
        // Runs on a pool thread; the text fields go in first and images are appended in the loop,
        // so the request is complete only once the loop ends.
        final FastJsonRequest request = new FastJsonRequest(HttpAddress.UNION_NOTICE_EDIT);
        request.add("id", mId);
        request.add("uid", SPUtil.getString(this, "uid"));
        request.add("union_id", union_id);
        request.add("title", title);
        request.add("content", content);
        // Every current grid image is sent, not only new picks: remote URLs and local files alike
        // are fetched into a Bitmap, compressed to a file and uploaded again.
        ArrayList<String> data = mPhotosSnpl.getData();
        for (int i = 0; i < data.size(); i++) {
            Bitmap bitmap = null;
            try {
                // Blocking Glide get() must run off the main thread, which is why the tv_right
                // click hands this method to the thread pool. Each image is decoded at 500x500; a
                // failed load leaves bitmap null and nothing is sent, so the notice keeps its images.
                bitmap = Glide.with(UnionNoticeEditActivity.this).load(data.get(i)).asBitmap().into(500, 500).get();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }

            if (bitmap != null) {
                File file = BitmapUtil.compressBitmapToFile(bitmap);
                FileBinary fileBinary = new FileBinary(file);
                // The index in "img[i]" follows the grid position.
                request.add("img[" + i + "]", fileBinary);
            } else {
                // The toast is posted through FamilyApplication.mHandler because this code runs on
                // the pool thread; returning here drops the whole save at the first failed image,
                // even when earlier images were already compressed.
                FamilyApplication.mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showToast(UnionNoticeEditActivity.this, "图片加载失败");
                    }
                });
                return;
            }
        }

        // The finished request is passed to the inherited request method through the handler
        // instead of from the pool thread; what 0 and this listener route the reply to onSucceed
        // or onFailed.
        FamilyApplication.mHandler.post(new Runnable() {
            @Override
            public void run() {
                request(0, request, UnionNoticeEditActivity.this, false, true);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Deletes from disk each file kept in files that still exists, after the base teardown has
        // run.
        for (int i = 0; i < files.size(); i++) {
            File file = files.get(i);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    @Override
    public void onSuccess(String data) {
        dismissProgressDialog();
        JSONObject jsonObject = JSON.parseObject(data);
        if ("2000".equals(jsonObject.getString("code"))) {
            ToastUtil.showToast(this, "商会通知修改成功");
            setResult(0, mIntent);
            finish();
            // finish() only schedules the close, so this del_diary flag is still written after it.
            SPUtil.putString(this, "del_diary", "1");
        } else {
            ToastUtil.showToast(this, jsonObject.getString("msg"));
        }
    }

    @Override
    public void onFail(String result) {
        dismissProgressDialog();
        ToastUtil.showToast(this, "商会通知修改失败");
        finish();
    }

    /**
     * 拍照或从相册选择图片
     */
    private void choicePhotoWrapper() {
        // Camera shots are saved under FamilyTree on external storage, and the picker may select
        // only the free slots, e.g. a limit of 9 with 4 images shown leaves 5.
        File takePhotoDir = new File(Environment.getExternalStorageDirectory(), "FamilyTree");
        startActivityForResult(BGAPhotoPickerActivity.newIntent(this, takePhotoDir, mPhotosSnpl.getMaxItemCount() - mPhotosSnpl.getItemCount(), null, false), REQUEST_CODE_CHOOSE_PHOTO);
    }

    /**
     * 图片选择
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Picker results are appended only on RESULT_OK; the preview branch does not check
        // resultCode and replaces the whole grid with the list the preview returns.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_CHOOSE_PHOTO) {
            mPhotosSnpl.addMoreData(BGAPhotoPickerActivity.getSelectedImages(data));
        } else if (requestCode == REQUEST_CODE_PHOTO_PREVIEW) {
            mPhotosSnpl.setData(BGAPhotoPickerPreviewActivity.getSelectedImages(data));
        }
    }

    /**
     * 点击添加图片
     *
     * @param sortableNinePhotoLayout
     * @param view
     * @param position
     * @param models
     */
    @Override
    public void onClickAddNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, ArrayList<String> models) {
        choicePhotoWrapper();
    }

    /**
     * 点击删除图片
     *
     * @param sortableNinePhotoLayout
     * @param view
     * @param position
     * @param model
     * @param models
     */
    @Override
    public void onClickDeleteNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, String model, ArrayList<String> models) {
        // Removes the image only from the grid; the server copy changes on the next save, which
        // uploads the remaining list.
        mPhotosSnpl.removeItem(position);
    }

    @Override
    public void onClickNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, String model, ArrayList<String> models) {
        // The preview opens at the tapped position over all current models; its returned list is
        // applied in onActivityResult.
        startActivityForResult(BGAPhotoPickerPreviewActivity.newIntent(this, mPhotosSnpl.getMaxItemCount(), models, models, position, false), REQUEST_CODE_PHOTO_PREVIEW);
    }

    @Override
    public void sureAndCancleAction(int flag) {
        // Any flag starts the delete; the dialog is opened with flag 0.
        sendDeleteDiaryReq();
    }

    /**
     * nohttp
     *
     * @param what     标记
     * @param response 服务器返回的数据
     */
    @Override
    public void onSucceed(int what, Response<JSONObject> response) {
        // Code 2000 closes the screen with result 0 and writes del_diary = 1 to preferences; any
        // other code toasts msg and keeps the screen open, so the user can save again.
        JSONObject jsonObject = response.get();
        if ("2000".equals(jsonObject.getString("code"))) {
            ToastUtil.showToast(UnionNoticeEditActivity.this, "商会通知修改成功");
            setResult(0, mIntent);
            finish();
            SPUtil.putString(UnionNoticeEditActivity.this, "del_diary", "1");
        } else {
            ToastUtil.showToast(UnionNoticeEditActivity.this, jsonObject.getString("msg"));
        }
    }

    /**
     * nohttp
     *
     * @param what     标记
     * @param response 服务器返回的数据
     */
    @Override
    public void onFailed(int what, Response<JSONObject> response) {
        // Unlike onFail, this does not dismiss the progress dialog; the screen closes without a
        // result.
        ToastUtil.showToast(this, "商会通知修改失败");
        finish();
    }

    @Override
    public void sureAction() {

    }

    @Override
    public void cancelAction() {

    }
}
