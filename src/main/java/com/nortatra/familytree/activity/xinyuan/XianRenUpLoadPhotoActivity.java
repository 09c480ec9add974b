/*
 * Lets the user pick up to nine photos into a sortable grid and upload them to the album id passed
 * in. On Send, each picked image is decoded, compressed to a temporary file and attached as part
 * img[i] of one request carrying album_id. A "2000" reply sets the xianren_refresh_photo flag and
 * closes the screen, so the album grid reloads when it resumes; any other code re-enables Send.
 * Every compressed file is kept in files and deleted in onDestroy.
 */
package com.nortatra.familytree.activity.xinyuan;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.View;

import cn.bingoogolapple.photopicker.activity.BGAPhotoPickerActivity;
import cn.bingoogolapple.photopicker.activity.BGAPhotoPickerPreviewActivity;
import cn.bingoogolapple.photopicker.widget.BGASortableNinePhotoLayout;

import com.alibaba.fastjson.JSONObject;
import com.nortatra.familytree.FamilyApplication;
import com.nortatra.familytree.R;
import com.nortatra.familytree.attre.HttpAddress;
import com.nortatra.familytree.base.BaseActivity;
import com.nortatra.familytree.nohttp.FastJsonRequest;
import com.nortatra.familytree.nohttp.HttpListener;
import com.nortatra.familytree.okhttp.https.form.FormFileSubmit;
import com.yanzhenjie.nohttp.rest.Response;

import commonutils.BitmapUtil;
import commonutils.SPUtil;

import customviews.ToastUtil;
import customviews.cstview.MyTextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class XianRenUpLoadPhotoActivity extends BaseActivity implements View.OnClickListener, FormFileSubmit.FormFileCallBack, BGASortableNinePhotoLayout.Delegate, HttpListener<JSONObject> {
    private MyTextView mTv_right;
    private BGASortableNinePhotoLayout mPhotosSnpl;
    private String album_id;
    /**
     * Temporary compressed files from both upload paths; removed from disk in onDestroy.
     */
    private List<File> files;
    private static final int REQUEST_CODE_CHOOSE_PHOTO = 1;
    private static final int REQUEST_CODE_PHOTO_PREVIEW = 2;

    @Override
    public void initComponents() {
        album_id = getIntent().getStringExtra("album_id");
        files = new ArrayList<>();
    }

    @Override
    public void initView() {
        setContentView(R.layout.act_up_load_photo);
        mTv_right = (MyTextView) findViewById(R.id.tv_right);
        mPhotosSnpl = (BGASortableNinePhotoLayout) findViewById(R.id.snpl_moment_add_photos);
    }

    @Override
    public void initListener() {
        mTv_right.setOnClickListener(this);
        mPhotosSnpl.setOnClickListener(this);
    }

    @Override
    public void initData() {
        super.titleLeftAndCenter("上传照片");
        mTv_right.setVisibility(View.VISIBLE);
        mTv_right.setText("发送");
        // The grid holds at most nine photos; choicePhotoWrapper asks the picker only for the
        // slots still free.
        mPhotosSnpl.setMaxItemCount(9);
        mPhotosSnpl.setEditable(true);
        mPhotosSnpl.setPlusEnable(true);
        mPhotosSnpl.setSortable(true);
        mPhotosSnpl.setDelegate(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_right:
                // Send is disabled and a dialog shown before the request so a second tap cannot
                // start another upload; both are undone on an empty selection or a non-2000 code.
                showProgressDialog(XianRenUpLoadPhotoActivity.this);
                mTv_right.setEnabled(false);
                sendUpLoadPhotoReq();
                break;
            case R.id.snpl_moment_add_photos:
                choicePhotoWrapper();
                break;
        }
    }

    private void sendUpLoadPhotoReq() {
        ArrayList<String> images = mPhotosSnpl.getData();
        // An empty selection stops here and restores the button and dialog state.
        if (images == null || images.size() == 0) {
            mTv_right.setEnabled(true);
            dismissProgressDialog();
            ToastUtil.showToast(FamilyApplication.myApplication, "请选择照片");
            return;
        }
        FastJsonRequest fastJsonRequest = new FastJsonRequest(HttpAddress.TEMPLE_MEMBER_ALBUM_PHOTO);
        fastJsonRequest.add("album_id", album_id);
        // Images that fail to decode are skipped but keep their index: if images 0 and 2 decode
        // and 1 does not, the parts are img[0] and img[2].
        for (int i = 0; i < images.size(); i++) {
            Bitmap bitmap = BitmapFactory.decodeFile(images.get(i), BitmapUtil.getBitmapOption(2));
            if (null != bitmap) {
                File file = BitmapUtil.compressBitmapToFile(bitmap);
                files.add(file);
                fastJsonRequest.add("img[" + i + "]", file);
            }
        }
        request(0, fastJsonRequest, this, false, true);
    }

    /**
     * Fills part and file-name maps for a form upload; each name is "img." plus the compressed
     * file's extension, so a path ending in .jpg gives img.jpg.
     */
    private void addImageMap(Map<String, File> map, Map<String, String> filenameMap) {
        final ArrayList<String> images = mPhotosSnpl.getData();
        for (int i = 0; i < images.size(); i++) {
            Bitmap bitmap = BitmapFactory.decodeFile(images.get(i), BitmapUtil.getBitmapOption(2));
            if (null != bitmap) {
                File file = BitmapUtil.compressBitmapToFile(bitmap);
                files.add(file);
                map.put("img[" + i + "]", file);
                String absolutePath = file.getAbsolutePath();
                String substring = absolutePath.substring(absolutePath.lastIndexOf(".") + 1);
                filenameMap.put("img[" + i + "]", "img." + substring);
            }
        }
    }

    /**
     * Form-upload success sets both the album-changed flag and the refresh flag before closing.
     */
    @Override
    public void onSuccess(String response) {
        mTv_right.setEnabled(true);
        dismissProgressDialog();
        ToastUtil.showToast(this, "上传照片成功");
        SPUtil.putString(this, "xianren_photo_updata", "1");
        SPUtil.putString(this, "xianren_refresh_photo", "1");
        finish();
    }

    @Override
    public void onFail(String msg) {
        mTv_right.setEnabled(true);
        dismissProgressDialog();
        // A failed form upload also closes the screen after the toast.
        ToastUtil.showToast(this, "上传照片失败");
        finish();
    }

    private void choicePhotoWrapper() {
        // 拍照或从相册选择照片由 BGAPhotoPickerActivity 处理，拍照的图片存储在 dir 文件夹中
        File dir = new File(Environment.getExternalStorageDirectory(), "FamilyTree");
        // Asks the picker only for the free slots: with 4 of 9 photos chosen it allows 5 more.
        startActivityForResult(BGAPhotoPickerActivity.newIntent(this, dir, mPhotosSnpl.getMaxItemCount() - mPhotosSnpl.getItemCount(), null, false),
                REQUEST_CODE_CHOOSE_PHOTO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Picker results are appended only on RESULT_OK; preview results replace the whole list
        // with the preview's selection.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_CHOOSE_PHOTO) {
            mPhotosSnpl.addMoreData(BGAPhotoPickerActivity.getSelectedImages(data));
        } else if (requestCode == REQUEST_CODE_PHOTO_PREVIEW) {
            mPhotosSnpl.setData(BGAPhotoPickerPreviewActivity.getSelectedImages(data));
        }

    }

    @Override
    public void onClickAddNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, ArrayList<String> models) {
        choicePhotoWrapper();
    }

    @Override
    public void onClickDeleteNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, String model, ArrayList<String> models) {
        mPhotosSnpl.removeItem(position);
    }

    @Override
    public void onClickNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, String model, ArrayList<String> models) {
        // Opens the preview on the tapped photo, passing the current list as both all and selected
        // items.
        startActivityForResult(BGAPhotoPickerPreviewActivity.newIntent(this, mPhotosSnpl.getMaxItemCount(), models, models, position, false),
                REQUEST_CODE_PHOTO_PREVIEW);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Deletes every temporary file made during this screen's life.
        for (int i = 0; i < files.size(); i++) {
            File file = files.get(i);
            if (file.exists()) {
                file.delete();
            }
        }

    }


    @Override
    public void onSucceed(int what, Response<JSONObject> response) {
        JSONObject jsonObject = response.get();
        String code = jsonObject.getString("code");
        String msg = jsonObject.getString("msg");
        // On "2000" only the refresh flag is set before the screen closes.
        if ("2000".equals(code)) {
            ToastUtil.showToast(this, msg);
            SPUtil.putString(this, "xianren_refresh_photo", "1");
            finish();
        } else {
            mTv_right.setEnabled(true);
            dismissProgressDialog();
            ToastUtil.showToast(this, msg);
        }

    }

    @Override
    public void onFailed(int what, Response<JSONObject> response) {

    }
}
