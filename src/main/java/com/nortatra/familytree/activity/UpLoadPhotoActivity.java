/*
 * Lets the user pick up to nine photos in a sortable grid and upload them under the label_id
 * passed in the intent. The photo picker and preview screens feed paths into the grid through
 * onActivityResult. On send, each path is decoded, compressed to a temporary file and added to a
 * multipart form together with uid and label_id. Success sets two preference flags and closes the
 * screen; failure also closes it, after a toast. The temporary files gathered in files are deleted
 * in onDestroy.
 */
package com.nortatra.familytree.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.View;

import cn.bingoogolapple.photopicker.activity.BGAPhotoPickerActivity;
import cn.bingoogolapple.photopicker.activity.BGAPhotoPickerPreviewActivity;
import cn.bingoogolapple.photopicker.widget.BGASortableNinePhotoLayout;

import com.nortatra.familytree.FamilyApplication;
import com.nortatra.familytree.R;
import com.nortatra.familytree.attre.HttpAddress;
import com.nortatra.familytree.base.BaseActivity;
import com.nortatra.familytree.okhttp.https.form.FormFileSubmit;
import com.nortatra.familytree.okhttp.https.form.FormParams;
import com.nortatra.familytree.okhttp.https.form.FormRequest;

import commonutils.BitmapUtil;
import commonutils.SPUtil;

import customviews.ToastUtil;
import customviews.cstview.MyTextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Desc:上传照片
 */

public class UpLoadPhotoActivity extends BaseActivity implements View.OnClickListener, FormFileSubmit.FormFileCallBack, BGASortableNinePhotoLayout.Delegate {
    private BGASortableNinePhotoLayout mPhotosSnpl;
    private MyTextView mTv_right;


    private String mLabel_id;
    /**
     * Collects every compressed temporary file produced by addImageMap across all send attempts,
     * so onDestroy can delete them.
     */
    private List<File> files;

    @Override
    public void initComponents() {
        mLabel_id = getIntent().getStringExtra("label_id");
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
        // Caps the grid at nine entries; choicePhotoWrapper uses this cap to limit how many more
        // the picker may return.
        mPhotosSnpl.setMaxItemCount(9);
        mPhotosSnpl.setEditable(true);
        mPhotosSnpl.setPlusEnable(true);
        mPhotosSnpl.setSortable(true);
        mPhotosSnpl.setDelegate(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.snpl_moment_add_photos://添加照片
                choicePhotoWrapper();
                break;
            case R.id.tv_right:
                showProgressDialog(this);
                // Disabling the send button blocks repeat submissions; every path out of the
                // upload (empty selection, success, failure) enables it again.
                mTv_right.setEnabled(false);
                sendUpLoadPhotoReq();
                break;
        }
    }

    private void sendUpLoadPhotoReq() {
        Map<String, File> map = new HashMap();
        HashMap<String, String> fileNameMap = new HashMap<>();
        addImageMap(map, fileNameMap);
        // The map is empty when no photos are selected or when none of them could be decoded.
        if (map.size() == 0) {
            ToastUtil.showToast(FamilyApplication.myApplication, "请选择照片");
            dismissProgressDialog();
            mTv_right.setEnabled(true);
            return;
        }
        Map<Object, Object> textMap = new HashMap();
        textMap.put("uid", SPUtil.getString(this, "uid"));
        textMap.put("label_id", mLabel_id);
        FormParams formParams = new FormParams();
        formParams.setActionUrl(HttpAddress.UPLOADPHOTO);
        formParams.setCallback(this);
        formParams.setMap(map);
        formParams.setFileNameMap(fileNameMap);
        formParams.setTextMap(textMap);
        formParams.setMcontext(this);
        // Each form key from addImageMap maps to both a File in map and an upload file name in
        // fileNameMap, and the two maps share keys.
        formParams.setParamsType(2);
        FormRequest formRequest = new FormRequest(formParams);
        formRequest.startRequest();

    }

    private void addImageMap(Map<String, File> map, Map<String, String> fileNameMap) {
        ArrayList<String> arrayList = mPhotosSnpl.getData();

        for (int i = 0; i < arrayList.size(); i++) {
            // A path that cannot be decoded yields a null bitmap and is skipped. Keys keep the
            // grid index, so if photo 1 of 0 to 2 fails, the form carries img[0] and img[2].
            Bitmap bitmap = BitmapFactory.decodeFile(arrayList.get(i), BitmapUtil.getBitmapOption(2));
            if (bitmap != null) {
                File file = BitmapUtil.compressBitmapToFile(bitmap);
                files.add(file);
                map.put("img[" + i + "]", file);
                // The upload name keeps only the compressed file's extension, for example
                // "img.jpg" when the temporary path ends in ".jpg".
                String suffix = file.getAbsolutePath().substring(file.getAbsolutePath().lastIndexOf(".") + 1);
                fileNameMap.put("img[" + i + "]", "img." + suffix);
            }
        }
    }

    @Override
    public void onSuccess(String response) {
        mTv_right.setEnabled(true);
        dismissProgressDialog();
        ToastUtil.showToast(this, "上传照片成功");
        // Sets the two preference flags to "1" before closing, so another screen reading them can
        // tell that photos changed.
        SPUtil.putString(this, "photo_updata", "1");
        SPUtil.putString(this, "refresh_photo", "1");
        finish();//返回
    }

    @Override
    public void onFail(String error) {
        mTv_right.setEnabled(true);
        dismissProgressDialog();
        ToastUtil.showToast(this, "上传照片失败");
        // A failed upload also closes the screen, so the chosen photos are not kept for a retry.
        finish();//返回
    }

    /**
     * These request codes let onActivityResult tell a picker result from a preview result.
     */
    private static final int REQUEST_CODE_CHOOSE_PHOTO = 1;
    private static final int REQUEST_CODE_PHOTO_PREVIEW = 2;

    private void choicePhotoWrapper() {
        // Passes the remaining capacity, for example 9 minus 4 selected gives 5. It also passes a
        // "FamilyTree" directory under external storage.
        Intent photoPickerIntent = BGAPhotoPickerActivity.newIntent(this, new File(Environment.getExternalStorageDirectory(), "FamilyTree"), mPhotosSnpl.getMaxItemCount() - mPhotosSnpl.getItemCount(), null, false);
        startActivityForResult(photoPickerIntent, REQUEST_CODE_CHOOSE_PHOTO);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Picked images are appended only when the picker returned RESULT_OK.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_CHOOSE_PHOTO) {
            mPhotosSnpl.addMoreData(BGAPhotoPickerActivity.getSelectedImages(data));
        } else if (requestCode == REQUEST_CODE_PHOTO_PREVIEW) {
            // The preview result replaces the whole grid list, so removals made in the preview
            // carry over to the grid.
            mPhotosSnpl.setData(BGAPhotoPickerPreviewActivity.getSelectedImages(data));
        }
    }

    @Override
    public void onClickAddNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int i, ArrayList<String> arrayList) {
        choicePhotoWrapper();
    }

    @Override
    public void onClickDeleteNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int i, String s, ArrayList<String> arrayList) {

        // Removes the entry at the grid position the layout reported.
        mPhotosSnpl.removeItem(i);


    }

    @Override
    public void onClickNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int i, String s, ArrayList<String> arrayList) {
        // Opens the preview with the grid's full list as both the shown and the selected images,
        // starting at the tapped position.
        Intent photoPickerPreviewIntent = BGAPhotoPickerPreviewActivity.newIntent(this, mPhotosSnpl.getMaxItemCount(), arrayList, arrayList, i, false);
        startActivityForResult(photoPickerPreviewIntent, REQUEST_CODE_PHOTO_PREVIEW);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Deletes each temporary compressed file that still exists. The originals picked from the
        // gallery are never touched, because only files made by addImageMap are listed.
        for (int i = 0; i < files.size(); i++) {
            File file = files.get(i);
            if (file.exists()) {
                file.delete();
            }
        }

    }
}
