/*
 * Lets the user pick up to five photos in a sortable grid, compresses them, and posts them as one
 * multipart form together with the type and union_user_id taken from the launching intent.
 * Pressing send disables the button, shows progress and builds the file and file-name maps in
 * addImageMap. The upload callbacks then re-enable the button, close the screen and toast the
 * server's msg. Each compressed file is recorded in files so that onDestroy can delete it. The
 * grid's add and preview taps open the photo picker and its preview screen, and their results come
 * back through onActivityResult.
 */
package com.nortatra.familytree.activity.xiehui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.View;

import cn.bingoogolapple.photopicker.activity.BGAPhotoPickerActivity;
import cn.bingoogolapple.photopicker.activity.BGAPhotoPickerPreviewActivity;
import cn.bingoogolapple.photopicker.widget.BGASortableNinePhotoLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.nortatra.familytree.FamilyApplication;
import com.nortatra.familytree.R;
import com.nortatra.familytree.attre.HttpAddress;
import com.nortatra.familytree.base.BaseActivity;
import com.nortatra.familytree.okhttp.https.form.FormFileSubmit;
import com.nortatra.familytree.okhttp.https.form.FormParams;
import com.nortatra.familytree.okhttp.https.form.FormRequest;

import commonutils.BitmapUtil;

import customviews.ToastUtil;
import customviews.cstview.MyTextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 拍照上传
 * **/
public class UploadNowActivity extends BaseActivity implements View.OnClickListener,
        FormFileSubmit.FormFileCallBack,BGASortableNinePhotoLayout.Delegate {

    private BGASortableNinePhotoLayout mPhotosSnpl;
    private static final int REQUEST_CODE_CHOOSE_PHOTO = 1;
    private static final int REQUEST_CODE_PHOTO_PREVIEW = 2;
    private String union_user_id; //用户id
    /**
     * Defaults to 0 when the intent has no "type" extra, and is sent unchanged as the form text
     * field "type".
     */
    private int type=0;
    private MyTextView tv_right;
    /**
     * Holds every compressed file made by addImageMap so onDestroy can delete it; it is created in
     * initComponents, which must run before any upload.
     */
    private List<File> files;

    @Override
    public void initComponents() {
        union_user_id=getIntent().getStringExtra("union_user_id");
        type=getIntent().getIntExtra("type",0);
        files=new ArrayList<>();

    }

    @Override
    public void initView() {
        setContentView(R.layout.act_up_load_photo);
        tv_right= (MyTextView) findViewById(R.id.tv_right);
        mPhotosSnpl = (BGASortableNinePhotoLayout)findViewById(R.id.snpl_moment_add_photos);
    }

    @Override
    public void initListener() {
        tv_right.setOnClickListener(this);
        mPhotosSnpl.setOnClickListener(this);
    }

    @Override
    public void initData() {
        super.titleLeftAndCenter("上传照片");
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setText("发送");
        // This limit of 5 matches the size check in sendUpLoadPhotoReq and sets the remaining
        // count the picker is allowed to return.
        mPhotosSnpl.setMaxItemCount(5);
        mPhotosSnpl.setEditable(true);
        mPhotosSnpl.setPlusEnable(true);
        mPhotosSnpl.setSortable(true);
        mPhotosSnpl.setDelegate(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_right://发送
                showProgressDialog(this);
                // Disabling the button keeps a second request from starting while one is pending;
                // every exit path, the early returns and both callbacks, enables it again.
                tv_right.setEnabled(false);
                sendUpLoadPhotoReq();
                break;
            case R.id.snpl_moment_add_photos:
                choicePhotoWrapper();
                break;
        }
    }

    private void sendUpLoadPhotoReq(){

        final Map<String,File> map=new HashMap<String,File>();
        Map<String,String> fileNames=new HashMap<>();
        addImageMap(map,fileNames);//图片集合
        // The map holds only photos that decoded successfully, so a grid whose paths all fail to
        // decode also gets the "select photos" toast.
        if(map.size()==0){
            ToastUtil.showToast(FamilyApplication.myApplication,"请选择照片");
            dismissProgressDialog();
            tv_right.setEnabled(true);
            return ;
        } else if(map.size()>5){
            ToastUtil.showToast(FamilyApplication.myApplication,"您一次最多只能上传5张照片");
            dismissProgressDialog();
            tv_right.setEnabled(true);
            return ;
        }
        final Map<Object,Object> textMap=new HashMap<Object,Object>();

        textMap.put("type", type);
        textMap.put("union_user_id", union_user_id);
        FormParams params=new FormParams();
        params.setActionUrl(HttpAddress.UNION_UPLOAD_PHOTOS);
        params.setCallback(this);
        params.setMap(map);//图片集合
        params.setFileNameMap(fileNames);
        params.setTextMap(textMap);
        params.setMcontext(this);
        params.setParamsType(2);
        new FormRequest(params).startRequest();
    }

    /*******Form表单上传文件**********/
    private void addImageMap(Map<String,File> map,Map<String,String> fileNames){
        ArrayList<String> photos=mPhotosSnpl.getData();
        for(int i=0;i<photos.size();i++){//图片
            // Keys use the grid index, so a photo whose bitmap is null leaves a gap in the
            // numbering, for example image[0] and image[2] with no image[1].
            Bitmap bitmap=BitmapFactory.decodeFile(photos.get(i),
                    BitmapUtil.getBitmapOption(4));
            if(bitmap!=null){
                File file= BitmapUtil.compressBitmapToFile(bitmap);
                files.add(file);
                map.put("image["+i+"]", file);
                //************图片后缀***************
                String fName=file.getAbsolutePath().substring(file.getAbsolutePath().lastIndexOf(".")+1);
                fileNames.put("image["+i+"]", ("image"+"."+fName));
            }
        }
    }

    @Override
    public void onSuccess(String response) {
        // The broadcast goes out before finish so that the listening screen can reload its photos.
        Intent intent = new Intent("com.refresh.ryanPhotosActivity");
        sendBroadcast(intent);
        tv_right.setEnabled(true);
        dismissProgressDialog();
        finish();
        // The server's msg is toasted after finish has been requested, using this activity as the
        // context.
        JSONObject object = JSON.parseObject(response);
        ToastUtil.showToast(this,object.getString("msg"));
    }

    @Override
    public void onFail(String json) {
        tv_right.setEnabled(true);
        dismissProgressDialog();
        finish();
        // A failed upload also closes the screen, so the user has to reopen it to try again.
        JSONObject object = JSON.parseObject(json);
        ToastUtil.showToast(this,object.getString("msg"));
    }

    //选择图片
    private void choicePhotoWrapper() {
        // Photos taken with the camera are saved in this folder on external storage, and the
        // picker may add only the free slots, for example 5 - 3 = 2.
        File takePhotoDir = new File(Environment.getExternalStorageDirectory(), "FamilyTreeCompony");
        startActivityForResult(BGAPhotoPickerActivity.newIntent(this, takePhotoDir,
                mPhotosSnpl.getMaxItemCount() - mPhotosSnpl.getItemCount(), null, false),
                REQUEST_CODE_CHOOSE_PHOTO);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Picker results are appended only on RESULT_OK, but a preview result replaces the grid's
        // data whatever the result code.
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
        // The same list is passed as both the full and the selected set, and the preview opens at
        // the tapped position.
        startActivityForResult(BGAPhotoPickerPreviewActivity.newIntent(this, mPhotosSnpl.getMaxItemCount(), models, models, position, false), REQUEST_CODE_PHOTO_PREVIEW);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //销毁图片压缩文件
        for(int i=0;i<files.size();i++){
            File file=files.get(i);
            if(file.exists()){
                file.delete();
            }
        }
    }
}
