/*
 * Form for adding a collection entry with a title, a phone number, a description and up to nine
 * photos picked through the BGA photo picker. Save checks the fields, compresses each photo into a
 * temporary file, and sends text and files as one multipart form through FormRequest. This
 * activity receives the result through onSuccess or onFail. The compressed files are kept in files
 * and deleted in onDestroy.
 */
package com.nortatra.familytree.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.bingoogolapple.photopicker.activity.BGAPhotoPickerActivity;
import cn.bingoogolapple.photopicker.activity.BGAPhotoPickerPreviewActivity;
import cn.bingoogolapple.photopicker.widget.BGASortableNinePhotoLayout;

import com.nortatra.familytree.R;
import com.nortatra.familytree.attre.HttpAddress;
import com.nortatra.familytree.base.BaseActivity;
import com.nortatra.familytree.okhttp.https.form.FormFileSubmit;
import com.nortatra.familytree.okhttp.https.form.FormParams;
import com.nortatra.familytree.okhttp.https.form.FormRequest;

import commonutils.BitmapUtil;
import commonutils.SPUtil;
import commonutils.StringUtil;

import customviews.ToastUtil;
import customviews.cstview.MyTextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddCollectActivity extends BaseActivity implements View.OnClickListener, FormFileSubmit.FormFileCallBack,
        BGASortableNinePhotoLayout.Delegate {
    private LinearLayout ll_main;
    private MyTextView tv_right;
    private BGASortableNinePhotoLayout mPhotosSnpl;
    private EditText et_input_title;
    private EditText et_phone;
    private EditText et_desc;
    private static final int REQUEST_CODE_CHOOSE_PHOTO = 1;
    private static final int REQUEST_CODE_PHOTO_PREVIEW = 2;
    /**
     * Temporary compressed images made by addImageMap; initComponents creates the list before any
     * save, and onDestroy deletes what it holds.
     */
    private List<File> files;

    @Override
    public void initComponents() {
        files = new ArrayList<>();
    }

    @Override
    public void initView() {
        setContentView(R.layout.act_addcollect);
        ll_main = (LinearLayout) findViewById(R.id.ll_main);
        tv_right = (MyTextView) findViewById(R.id.tv_right);
        et_input_title = (EditText) findViewById(R.id.et_input_title);
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_desc = (EditText) findViewById(R.id.et_desc);
        mPhotosSnpl = (BGASortableNinePhotoLayout) findViewById(R.id.snpl_moment_add_photos);
    }

    @Override
    public void initListener() {
        tv_right.setOnClickListener(this);
        mPhotosSnpl.setOnClickListener(this);
    }

    @Override
    public void initData() {
        titleLeftAndCenter("\u6dfb\u52a0\u6536\u85cf");
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setText("\u4fdd\u5b58");

        // The same limit of nine sets how many more photos the picker may add.
        mPhotosSnpl.setMaxItemCount(9);
        mPhotosSnpl.setEditable(true);
        mPhotosSnpl.setPlusEnable(true);
        mPhotosSnpl.setSortable(true);
        mPhotosSnpl.setDelegate(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.snpl_moment_add_photos:
                choicePhotoWrapper();
                break;
            case R.id.tv_right:
                if (StringUtil.isEmpty(et_input_title.getText().toString())) {
                    ToastUtil.showToast(this, "\u6807\u9898\u4e0d\u80fd\u4e3a\u7a7a");
                    return;
                }
                if (StringUtil.isEmpty(et_phone.getText().toString())) {
                    ToastUtil.showToast(this, "\u7535\u8bdd\u4e0d\u80fd\u4e3a\u7a7a");
                    return;
                }
                // At least one photo is required, so a text-only entry is never sent.
                if (mPhotosSnpl.getData().size() == 0) {
                    ToastUtil.showToast(this, "\u6240\u9009\u7167\u7247\u4e0d\u80fd\u4e3a\u7a7a");
                    return;
                }
                // The button stays disabled while the upload runs so a second tap cannot send a
                // duplicate; onFail enables it again and onSuccess closes the screen.
                tv_right.setEnabled(false);
                showProgressDialog(this);
                saveSubmit();
                break;
        }
    }

    private void saveSubmit() {
        Map<String, File> fileMap = new HashMap<>();
        Map<String, String> fileNameMap = new HashMap<>();
        addImageMap(fileMap, fileNameMap);
        Map<Object, Object> textMap = new HashMap<>();
        textMap.put("uid", SPUtil.getString(this, "uid"));
        textMap.put("tel", et_phone.getText().toString());
        // Description and title are URL-encoded before they are sent, while uid and tel go as they
        // are.
        textMap.put("desc", StringUtil.urlEncode(et_desc.getText().toString()));
        textMap.put("title", StringUtil.urlEncode(et_input_title.getText().toString().trim()));
        FormParams formParams = new FormParams();
        formParams.setActionUrl(HttpAddress.ADD_COLLECT);
        formParams.setCallback(this);
        formParams.setMap(fileMap);
        formParams.setFileNameMap(fileNameMap);
        formParams.setTextMap(textMap);
        formParams.setMcontext(this);
        formParams.setParamsType(2);//文件加表单提交
        FormRequest formRequest = new FormRequest(formParams);
        formRequest.startRequest();
    }

    @Override
    public void onSuccess(String result) {
        dismissProgressDialog();
        finish();
    }

    @Override
    public void onFail(String errorMsg) {
        tv_right.setEnabled(true);
        dismissProgressDialog();
        ToastUtil.showToast(this, errorMsg);
    }

    //文件键值对应的map
    private void addImageMap(Map<String, File> fileMap, Map<String, String> fileNameMap) {
        // Keys use the photo's position in the picker list; if a file fails to decode it is
        // skipped, so the keys can have gaps, such as img[0] and img[2].
        ArrayList<String> imagePaths = mPhotosSnpl.getData();
        for (int i = 0; i < imagePaths.size(); i++) {
            Bitmap bitmap = BitmapFactory.decodeFile(imagePaths.get(i), BitmapUtil.getBitmapOption(2));
            if (bitmap != null) {
                File f = BitmapUtil.compressBitmapToFile(bitmap);
                // Recorded right away so onDestroy deletes it even if the upload fails.
                files.add(f);
                fileMap.put("img[" + i + "]", f);
                // Takes the text after the last dot, so "/a/b/123.jpg" gives "jpg" and the sent
                // name "img.jpg"; a path with no dot gives lastIndexOf -1, and the whole path is
                // used as the suffix.
                String suffix = f.getAbsolutePath().substring(f.getAbsolutePath().lastIndexOf(".") + 1);
                fileNameMap.put("img[" + i + "]", "img." + suffix);
            }
        }
    }

    /**
     * 拍照或从相册中选取照片
     */
    private void choicePhotoWrapper() {
        // The picker gets only the free slots, so with four photos already chosen it allows 9 - 4
        // = 5 more; camera shots go to the FamilyTree folder on external storage.
        startActivityForResult(BGAPhotoPickerActivity.newIntent(this, new File(Environment.getExternalStorageDirectory(), "FamilyTree"), mPhotosSnpl.getMaxItemCount() - mPhotosSnpl.getItemCount(), null, false), REQUEST_CODE_CHOOSE_PHOTO);
    }

    /**
     * 图片选中回传
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // New picks are appended only when the picker returns RESULT_OK.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_CHOOSE_PHOTO) {
            mPhotosSnpl.addMoreData(BGAPhotoPickerActivity.getSelectedImages(data));
        } else if (requestCode == REQUEST_CODE_PHOTO_PREVIEW) {
            // The preview result replaces the whole list, so photos deselected there are dropped
            // from the form.
            mPhotosSnpl.setData(BGAPhotoPickerPreviewActivity.getSelectedImages(data));
        }
    }

    @Override
    public void onClickAddNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, ArrayList<String> models) {
        choicePhotoWrapper();
    }

    @Override
    public void onClickDeleteNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, String model, ArrayList<String> models) {
        // Removes the photo only from the form; the original file is untouched.
        mPhotosSnpl.removeItem(position);
    }

    @Override
    public void onClickNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, String model, ArrayList<String> models) {
        // The current list is passed as both the full set and the selected set, and the preview
        // opens at the tapped position.
        startActivityForResult(BGAPhotoPickerPreviewActivity.newIntent(this, mPhotosSnpl.getMaxItemCount(), models, models, position, false), REQUEST_CODE_PHOTO_PREVIEW);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Deletes each compressed temporary file that still exists; the photos the user picked are
        // not in this list.
        for (int i = 0; i < files.size(); i++) {
            File f = files.get(i);
            if (f.exists()) {
                f.delete();
            }
        }
    }
}
