/*
 * Edits or deletes a collection item passed in as a serialized CollectDetilRsp extra. The title,
 * phone, description and photos are prefilled into the edit fields and into a sortable grid of at
 * most nine photos, which the photo picker and preview screens keep updated. Saving validates the
 * inputs on the UI thread. Then, on the application thread pool, it loads and compresses each
 * photo and posts a multipart form of text fields and img[i] files. Deleting asks for confirmation
 * and then sends the user id and item id. A successful save or delete broadcasts the same action,
 * with type "update" or "finish", and closes the screen.
 */
package com.nortatra.familytree.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;

import cn.bingoogolapple.photopicker.activity.BGAPhotoPickerActivity;
import cn.bingoogolapple.photopicker.activity.BGAPhotoPickerPreviewActivity;
import cn.bingoogolapple.photopicker.widget.BGASortableNinePhotoLayout;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.nortatra.familytree.FamilyApplication;
import com.nortatra.familytree.R;
import com.nortatra.familytree.attre.HttpAddress;
import com.nortatra.familytree.base.BaseActivity;
import com.nortatra.familytree.callback.HttpCallBack;
import com.nortatra.familytree.okhttp.https.HttpRequest;
import com.nortatra.familytree.okhttp.https.form.FormFileSubmit;
import com.nortatra.familytree.okhttp.https.form.FormParams;
import com.nortatra.familytree.okhttp.https.form.FormRequest;
import com.nortatra.familytree.vo.request.CollectDeleteReq;
import com.nortatra.familytree.vo.response.CollectDetilRsp;

import commonutils.BitmapUtil;
import commonutils.RegularUtil;
import commonutils.SPUtil;
import commonutils.StringUtil;

import customviews.CstWarnDialog;
import customviews.ToastUtil;
import customviews.cstview.MyEditText;
import customviews.cstview.MyTextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Headers;

/**
 * 编辑或删除收藏
 */
public class EditCollectActivity extends BaseActivity implements View.OnClickListener, FormFileSubmit.FormFileCallBack, CstWarnDialog.DialogAction, BGASortableNinePhotoLayout.Delegate {

    /**
     * Phone input; it must pass RegularUtil's isMobile or isPhone check before saving and is sent
     * unencoded as tel.
     */
    private EditText et_phone;
    private MyEditText et_input_title, et_desc;
    private MyTextView tv_right, tv_delete;
    /**
     * Item being edited; it supplies the prefilled text, the starting photo list and eid, which
     * both save and delete send as cid.
     */
    private CollectDetilRsp collectDetilRsp;
    /**
     * Files that onDestroy deletes if they still exist.
     */
    private List<File> files;
    /**
     * 上传图片的控件
     */
    private BGASortableNinePhotoLayout mPhotosSnpl;
    /**
     * Reused for the delete confirmation; the user's choice comes back through the DialogAction
     * methods below.
     */
    private CstWarnDialog cstWarnDialog;  //警告提醒

    public void initComponents() {
        cstWarnDialog = new CstWarnDialog(this); //消息提示框
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            // The extras are expected to hold a CollectDetilRsp under "collectDetilRsp"; initData
            // later reads its title, desc and mobile.
            collectDetilRsp = (CollectDetilRsp) bundle.get("collectDetilRsp");
            // Starting photo entries for the grid.
            imglist = collectDetilRsp.getArrayList();

        }
        files = new ArrayList<>();
    }

    public void initView() {
        setContentView(R.layout.act_edit_collect);
        tv_right = (MyTextView) findViewById(R.id.tv_right);
        et_input_title = (MyEditText) findViewById(R.id.et_input_title);
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_desc = (MyEditText) findViewById(R.id.et_desc);
        tv_delete = (MyTextView) findViewById(R.id.tv_delete);
        mPhotosSnpl = (BGASortableNinePhotoLayout) findViewById(R.id.snpl_moment_add_photos);
    }

    public void initListener() {
        tv_right.setOnClickListener(this);
        tv_delete.setOnClickListener(this);
        // Plain clicks on the grid also reach onClick, where the grid's id opens the photo picker.
        mPhotosSnpl.setOnClickListener(this);
        // Nine is the cap that choicePhotoWrapper subtracts from to size each picker request.
        mPhotosSnpl.setMaxItemCount(9);  //添加最大图片
        mPhotosSnpl.setEditable(true);  //可编辑

        mPhotosSnpl.setPlusEnable(true);  //显示添加按钮
        mPhotosSnpl.setSortable(true);
        mPhotosSnpl.setDelegate(this); //设置图片点击回调
    }


    public void initData() {
        // A null or empty list leaves the grid empty, so only its add button shows.
        if (imglist != null && imglist.size() != 0) {
            mPhotosSnpl.setData(imglist);
        }
        titleLeftAndCenter("编辑收藏");
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setText("保存");
        et_input_title.setMyText(collectDetilRsp.title);
        et_desc.setMyText(collectDetilRsp.desc);
        et_phone.setText(collectDetilRsp.mobile);
    }

    public void onClick(View v) {
        int widget_id = v.getId();
        switch (widget_id) {
            case R.id.tv_right:
                // The checks run in order and stop at the first failure: empty title, empty phone,
                // a phone that fails both RegularUtil checks, then an empty photo list.
                if (StringUtil.isEmpty(et_input_title.getText().toString())) {
                    ToastUtil.showToast(this, "标题不能为空");
                    return;
                }
                if (StringUtil.isEmpty(et_phone.getText().toString())) {
                    ToastUtil.showToast(this, "电话不能为空");
                    return;
                }
                if (!RegularUtil.isMobile(et_phone.getText().toString()) && !RegularUtil.isPhone(et_phone.getText().toString())) {
                    ToastUtil.showToast(this, "电话号码有误");
                    return;
                }
                //这里上传的图片是集合
                if (mPhotosSnpl.getData().size() == 0) {
                    ToastUtil.showToast(this, "所选照片不能为空");
                    return;
                }
                // 图片压缩和提交在后台线程进行
                showProgressDialog(this);
                // The progress dialog stays up until onSuccess or onFail dismisses it.
                FamilyApplication.threadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        saveSubmit();
                    }
                });

                break;
            case R.id.tv_delete:  //删除
                // Dialog key 0 comes back in sureAndCancleAction, which starts the delete.
                cstWarnDialog.showDialogAndSureOrCancel("您确认删除该藏品吗？", 0, null, null, this);
                break;
            case R.id.snpl_moment_add_photos://添加图片
                choicePhotoWrapper();
                break;
        }
    }


    /**
     * 上传的参数
     */
    private void saveSubmit() {
        // Title and description are URL-encoded before sending, while the phone goes as typed.
        String title = et_input_title.getText().toString();
        // 本地图片的
        HashMap<String, File> fileMap = new HashMap<>();
        // Parallel to fileMap: it uses the same img[i] keys and holds the file name each part is
        // uploaded under.
        HashMap<String, String> fileNameMap = new HashMap<>();
        // If any image fails to load or compress, nothing is sent and the failure is shown, so
        // the collection keeps its photos.
        try {
            //拼装本地图片
            addImageMap(fileMap, fileNameMap);
        } catch (Exception e) {
            e.printStackTrace();
            // onFail dismisses the dialog and shows a toast, so it is posted through
            // FamilyApplication.mHandler rather than called on the pool thread.
            FamilyApplication.mHandler.post(new Runnable() {
                @Override
                public void run() {
                    onFail("图片加载失败");
                }
            });
            return;
        }
        Map<Object, Object> textMap = new HashMap<>();
        textMap.put("uid", SPUtil.getString(this, "uid"));  //用户id
        textMap.put("cid", collectDetilRsp.eid);   //收藏编号
        textMap.put("title", StringUtil.urlEncode(title));
        textMap.put("tel", et_phone.getText().toString());
        textMap.put("desc", StringUtil.urlEncode(et_desc.getText().toString()));


        FormParams formParams = new FormParams();   //表单请求参数
        formParams.setActionUrl(HttpAddress.EIDT_COLLECT);
        formParams.setCallback(this);
        formParams.setMap(fileMap);
        formParams.setFileNameMap(fileNameMap);
        formParams.setTextMap(textMap);
        formParams.setMcontext(this);
        formParams.setParamsType(2);
        // The result arrives through this activity's onSuccess or onFail, which were set as the
        // form callback above.
        new FormRequest(formParams).startRequest();
    }

    /**
     * 删除参数设置
     */
    private void deleteSubmit() {
        // Delete needs only the logged-in uid and the item's eid as cid; the reply goes to the
        // HttpCallBack below.
        CollectDeleteReq reqBean = new CollectDeleteReq();
        reqBean.setUid(SPUtil.getString(this, "uid"));
        reqBean.setCid(collectDetilRsp.eid);
        HttpRequest instance = HttpRequest.getInstance();
        instance.setUrl(HttpAddress.DELETE_COLLECT);
        instance.setReqBean(reqBean);
        instance.start(callback);
    }

    /**
     * 添加文件map
     */
    private void addImageMap(Map<String, File> fileMap, Map<String, String> fileNameMap) throws Exception {
        // Each entry is loaded by Glide's blocking get, which is why this runs on the thread pool.
        // The first failure throws out of the loop and aborts the whole save.
        ArrayList<String> data = mPhotosSnpl.getData();
        for (int i = 0; i < data.size(); i++) {
            // into(500, 500) asks Glide for a bitmap fitted to those bounds before compression.
            Bitmap bitmap = Glide.with(this).load(data.get(i)).asBitmap().into(500, 500).get();
            File file = BitmapUtil.compressBitmapToFile(bitmap);
            // Parts are keyed img[0], img[1] and so on, in the grid's current sorted order.
            fileMap.put("img[" + i + "]", file);
            String absolutePath = file.getAbsolutePath();
            // Keeps the compressed file's extension, so a file ending in .jpg is uploaded as
            // img.jpg under its img[i] key.
            String substring = absolutePath.substring(file.getAbsolutePath().lastIndexOf(".") + 1);
            fileNameMap.put("img[" + i + "]", "img" + "." + substring);
        }
    }


    @Override
    public void onSuccess(String jsonResult) {  //编辑成功

        //成功返回的数据
        Intent intent = new Intent();
        // Same action as a successful delete; listeners tell the two apart by the type extra,
        // which is "update" here.
        intent.setAction("com.nortatra.familytree.finish.editcollectactivity");
        intent.putExtra("type", "update");
        this.sendBroadcast(intent);
        dismissProgressDialog();

        finish();
    }

    @Override
    public void onFail(String errorMsg) {  //编辑失败
        dismissProgressDialog();
        ToastUtil.showToast(this, errorMsg);
    }

    @Override
    public void sureAction() {

    }

    @Override
    public void sureAndCancleAction(int DialogKey) {
        //弹出对话框,确定后点击
        showProgressDialog(this);
        deleteSubmit();
    }

    @Override
    public void cancelAction() {

    }


    /** 删除结果回调 */
    HttpCallBack callback = new HttpCallBack(this) {

        // Code "2000" broadcasts the finish type and closes the screen; any other code only shows
        // the server's msg and leaves the screen open.
        protected void onSuccess(Headers headers, JSONObject jsonObj, int requestFlag) {
            super.onSuccess(headers, jsonObj, requestFlag);

            dismissProgressDialog();
            String code = jsonObj.getString("code");
            String msg = jsonObj.getString("msg");

            if ("2000".equals(code)) {   //删除成功

                ToastUtil.showToast(EditCollectActivity.this, msg);
                Intent intent = new Intent();
                intent.setAction("com.nortatra.familytree.finish.editcollectactivity");
                intent.putExtra("type","finish");
                EditCollectActivity.this.sendBroadcast(intent);
                EditCollectActivity.this.finish();
            } else {
                ToastUtil.showToast(EditCollectActivity.this, msg);
            }
        }


        @Override
        public void onFailure(int statusCode, String message, int requestFlag) {
            super.onFailure(statusCode, message, requestFlag);
        }
    };

    /**
     * Request codes that onActivityResult uses to tell picker results from preview results.
     */
    private static final int REQUEST_CODE_CHOOSE_PHOTO = 1;
    private static final int REQUEST_CODE_PHOTO_PREVIEW = 2;
    private ArrayList<String> imglist;

    /**
     * 选择图片方式
     */
    private void choicePhotoWrapper() {
        File downloadDir = new File(Environment.getExternalStorageDirectory(), "FamilyTree");
        // Asks the picker only for the free slots, so with the cap of 9 and 4 photos already
        // shown, it allows 5 more.
        startActivityForResult(BGAPhotoPickerActivity.newIntent(this
                , downloadDir, mPhotosSnpl.getMaxItemCount() - mPhotosSnpl.getItemCount(), null, false), REQUEST_CODE_CHOOSE_PHOTO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Picker results are appended only when the picker returned RESULT_OK.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_CHOOSE_PHOTO) {   //选择图片后的回调
            ArrayList<String> selectedImages = BGAPhotoPickerActivity.getSelectedImages(data);
            mPhotosSnpl.addMoreData(selectedImages);
        } else if (requestCode == REQUEST_CODE_PHOTO_PREVIEW) {   //预览照片后的回调
            // A preview result replaces the whole list, since the preview screen can deselect
            // photos.
            mPhotosSnpl.setData(BGAPhotoPickerPreviewActivity.getSelectedImages(data));
        }
    }

    @Override
    public void onClickAddNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, ArrayList<String> models) {
        choicePhotoWrapper();
    }

    @Override
    public void onClickDeleteNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, String model, ArrayList<String> models) {
        // Removes the photo at that position right away, with no confirmation.
        mPhotosSnpl.removeItem(position);
    }

    @Override
    public void onClickNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, String model, ArrayList<String> models) {
        // Passes the current list as both the full set and the selected set, opened at the tapped
        // position, with the same nine-item cap.
        startActivityForResult(BGAPhotoPickerPreviewActivity.newIntent(this, mPhotosSnpl.getMaxItemCount(), models, models, position, false), REQUEST_CODE_PHOTO_PREVIEW);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Deletes each listed file that still exists once the screen is destroyed.
        for (int i = 0; i < files.size(); i++) {
            File file = files.get(i);
            if (file.exists()) {
                file.delete();
            }
        }
    }


}
