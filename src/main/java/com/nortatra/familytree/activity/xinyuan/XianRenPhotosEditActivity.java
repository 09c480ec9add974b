/*
 * Creates or edits one member album of a temple: with no "data" extra it runs in create mode,
 * otherwise it prefills the fields and shows a delete button. The cover is chosen through a popup
 * that hands off to CameraUtil, and onActivityResult stores the chosen file in headFile. Saving
 * sends an add or edit request as what 1, and confirming the delete dialog sends a delete request
 * as what 0. When either succeeds, the "add_xianren_photo_success" flag is set to "1" before
 * finish(), and XianRenPhotosActivity reads that flag in onResume to reload.
 */
package com.nortatra.familytree.activity.xinyuan;

import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.nortatra.familytree.FamilyApplication;
import com.nortatra.familytree.R;
import com.nortatra.familytree.attre.HttpAddress;
import com.nortatra.familytree.base.BaseActivity;
import com.nortatra.familytree.nohttp.FastJsonRequest;
import com.nortatra.familytree.nohttp.HttpListener;
import com.nortatra.familytree.vo.response.XianRenPhotosListBean;
import com.yanzhenjie.nohttp.FileBinary;
import com.yanzhenjie.nohttp.rest.Response;

import commonutils.CameraUtil;
import commonutils.GeneralUtil;
import commonutils.SPUtil;

import customviews.CstWarnDialog;
import customviews.ToastUtil;
import customviews.cstview.MyEditText;
import customviews.cstview.MyTextView;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;

/**
 * 创建相册/编辑相册页
 */
public class XianRenPhotosEditActivity extends BaseActivity implements CstWarnDialog.DialogAction, View.OnClickListener, HttpListener<JSONObject> {

    private MyTextView mTv_right;
    private MyEditText mEt_phone_name;
    private MyEditText mEt_photo_desc;
    private Button mButton_detele;
    private String member_id;


    //head
    private RelativeLayout rl_head_bg;
    private MyTextView tv_cancle_head;
    private MyTextView tv_camera;
    private MyTextView tv_album;
    private PopupWindow headPopupWindow;
    private RelativeLayout mrl_album_img;
    private ImageView iv_album_img;
    private View headView;
    /**
     * Cover picked on this screen; it is null until onActivityResult sets it, and a file is
     * uploaded only when it is set.
     */
    private File headFile;
    private CameraUtil cameraUtil;
    private String temple_id;
    private CstWarnDialog cstWarnDialog;
    /**
     * Album being edited; null selects create mode in both initData and sendNetData.
     */
    private XianRenPhotosListBean data;
    private String uid;

    @Override
    public void initComponents() {
        Intent intent = getIntent();
        // The uid comes from stored preferences, not from the "uid" extra the list screen sends.
        uid = SPUtil.getString(this, "uid");
        temple_id = intent.getStringExtra("temple_id");
        member_id = intent.getStringExtra("member_id");
        data = (XianRenPhotosListBean) intent.getSerializableExtra("data");
        cstWarnDialog = new CstWarnDialog(this);
        cameraUtil = new CameraUtil(this);
        // Inflated here because initView looks up the popup's buttons inside headView, so this
        // must run before initView.
        headView = LayoutInflater.from(this).inflate(R.layout.pop_transe_photo, null);
        headPopupWindow = getPopupWindow(headView);
    }

    @Override
    public void initView() {
        setContentView(R.layout.act_xianren_edit_photos);
        mTv_right = (MyTextView) findViewById(R.id.tv_right);

        mEt_phone_name = (MyEditText) findViewById(R.id.et_phone_name);
        mEt_photo_desc = (MyEditText) findViewById(R.id.et_photo_desc);
        mrl_album_img = (RelativeLayout) findViewById(R.id.rl_album_img);
        iv_album_img = (ImageView) findViewById(R.id.iv_album_img);
        mButton_detele = (Button) findViewById(R.id.button_detele);

        //head
        tv_camera = (MyTextView) headView.findViewById(R.id.tv_camera);
        tv_album = (MyTextView) headView.findViewById(R.id.tv_album);
        tv_cancle_head = (MyTextView) headView.findViewById(R.id.tv_cancle_head);
        rl_head_bg = (RelativeLayout) headView.findViewById(R.id.rl_head);
    }

    @Override
    public void initListener() {
        mTv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendNetData();
            }
        });
        mrl_album_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GeneralUtil.hideKeyboard(XianRenPhotosEditActivity.this);
                headPopupWindow.showAtLocation(mrl_album_img, Gravity.CENTER, 0, 0);
            }
        });

        mButton_detele.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                // The clicked button's window token is used, since it shares the window with any focused view.
                imm.hideSoftInputFromWindow(view
                        .getApplicationWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
                // The confirmation comes back through sureAndCancleAction, which sends the delete.
                cstWarnDialog.showDialogAndSureOrCancel("您确认要删除相册吗？", 0, null, null, XianRenPhotosEditActivity.this);
            }
        });


        tv_camera.setOnClickListener(this);
        tv_album.setOnClickListener(this);
        tv_cancle_head.setOnClickListener(this);
        rl_head_bg.setOnClickListener(this);
    }


    /**
     * Reachable only in edit mode, because the delete button is hidden when data is null; data.id
     * identifies the album.
     */
    private void sendDeletePhotoReq() {
        FastJsonRequest request = new FastJsonRequest(HttpAddress.TEMPLE_MEMBER_ALBUM_DELETE);
        request.add("temple_id", temple_id);
        request.add("uid", uid);
        request.add("id", data.id);
        // Request id 0 tells onSucceed that this was a delete.
        request(0, request, this, false, true);
    }

    @Override
    public void onSucceed(int what, Response<JSONObject> response) {
        JSONObject json = response.get();
        String code = json.getString("code");
        if ("2000".equals(code)) {
            if (what == 0) {
                // The application context keeps the toast valid after finish() closes this
                // activity.
                ToastUtil.showToast(FamilyApplication.myApplication, json.getString("msg"));
                // Delete and save set the same flag, because the list screen only needs to know
                // that it must reload.
                SPUtil.putString(XianRenPhotosEditActivity.this, "add_xianren_photo_success", "1");
                finish();
            } else if (what == 1) {
                ToastUtil.showToast(FamilyApplication.myApplication, json.getString("msg"));
                SPUtil.putString(XianRenPhotosEditActivity.this, "add_xianren_photo_success", "1");
                finish();
            }
        } else {
            // Any code other than "2000" keeps the screen open with the server's msg, so the user
            // can retry.
            ToastUtil.showToast(FamilyApplication.myApplication, json.getString("msg"));
        }

    }

    @Override
    public void onFailed(int what, Response<JSONObject> response) {

    }

    @Override
    public void initData() {
        if (data == null) {
            super.titleLeftAndCenter("新建相册");
            mTv_right.setText("保存");
            mTv_right.setVisibility(View.VISIBLE);
            mButton_detele.setVisibility(View.GONE);
        } else {
            super.titleLeftAndCenter("编辑相册");
            mTv_right.setText("保存");
            mTv_right.setVisibility(View.VISIBLE);
            mButton_detele.setVisibility(View.VISIBLE);
            mEt_phone_name.setMyText(data.name);
            mEt_photo_desc.setMyText(data.desc);
            // In edit mode the current cover is only displayed and headFile stays null, so saving
            // without choosing a new image sends no file.
            Glide.with(this).load(data.image).error(R.drawable.photo_error).dontAnimate().into(iv_album_img);
        }
    }


    private void sendNetData() {
        // Name and description must be non-blank after trimming, but the untrimmed text is what
        // gets sent.
        if (TextUtils.isEmpty(mEt_phone_name.getText().toString().trim())) {
            ToastUtil.showToast(FamilyApplication.myApplication, "相册名称不能为空");
            return;
        }
        if (TextUtils.isEmpty(mEt_photo_desc.getText().toString().trim())) {
            ToastUtil.showToast(FamilyApplication.myApplication, "相册描述不能为空");
            return;
        }

        FastJsonRequest request;
        if (data == null) {
            // A cover is required only when creating; an edit may keep the existing one.
            if (headFile == null) {
                ToastUtil.showToast(FamilyApplication.myApplication, "封面图片不能为空");
                return;
            }
            request = new FastJsonRequest(HttpAddress.TEMPLE_MEMBER_ALBUM_ADD);
            // Create keys the album to member_id and edit keys it to the album's own id; both also
            // send temple_id and uid.
            request.add("member_id", member_id);
        } else {
            request = new FastJsonRequest(HttpAddress.TEMPLE_MEMBER_ALBUM_EDIT);
            request.add("id", data.id);
        }
        request.add("temple_id", temple_id);
        request.add("uid", uid);
        request.add("name", mEt_phone_name.getText().toString());
        request.add("desc", mEt_photo_desc.getText().toString());
        // The file goes out as temple_album_img only when one was picked.
        if (headFile != null) request.add("temple_album_img", new FileBinary(headFile));
        // Request id 1 marks a save for onSucceed.
        request(1, request, this, false, true);
    }


    @Override
    public void sureAndCancleAction(int i) {
        // The int argument is ignored, since the delete dialog is the only one this screen shows.
        sendDeletePhotoReq();

    }

    @Override
    public void cancelAction() {

    }

    @Override
    public void sureAction() {

    }

    @Override
    public void onClick(View view) {
        // Hides the keyboard for every popup click, whichever button it was.
        GeneralUtil.hideKeyboard(this);
        switch (view.getId()) {
            case R.id.tv_cancle_head:
                headPopupWindow.dismiss();
                break;
            case R.id.tv_camera:
                // Starts the picker, whose result arrives in onActivityResult; the popup is
                // dismissed right after.
                cameraUtil.selectFromCamera();
                headPopupWindow.dismiss();
                break;
            case R.id.tv_album:
                cameraUtil.selectFromeAlbum();
                headPopupWindow.dismiss();
                break;
            // Tapping the popup background acts like cancel.
            case R.id.rl_head:
                headPopupWindow.dismiss();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick leaves any earlier headFile in place.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                //拍照返回：由照相所得的 URI 取得文件
                case 0:
                    try {
                        // java.io.File(URI) accepts only an absolute, hierarchical file: URI, so
                        // imageUri must have that form here.
                        headFile = new File(new java.net.URI(cameraUtil.imageUri.toString()));
                        Glide.with(this).load(headFile).placeholder(R.drawable.photo_loading).error(R.drawable.photo_error).dontAnimate().into(iv_album_img);
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                    }
                    break;
                case 1:
                    try {
                        String[] projection = {MediaStore.Images.Media.DATA};
                        // Resolves the picked content URI to a filesystem path through the
                        // MediaStore DATA column; any exception is printed and headFile keeps its
                        // previous value.
                        Cursor cursor = managedQuery(data.getData(), projection, null, null, null);

                        int column_index = cursor
                                .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                        cursor.moveToFirst();
                        String path = cursor.getString(column_index);
                        headFile = new File(path);
                        Glide.with(this).load(headFile).placeholder(R.drawable.photo_loading).error(R.drawable.photo_error).dontAnimate().into(iv_album_img);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 2:
                    // Request codes 2 and 3 both take their file from CameraUtil.returnFile,
                    // called with the same code.
                    headFile = cameraUtil.returnFile(2);
                    Glide.with(this).load(headFile).placeholder(R.drawable.photo_loading).error(R.drawable.photo_error).dontAnimate().into(iv_album_img);
                    break;
                case 3:
                    headFile = cameraUtil.returnFile(3);
                    Glide.with(this).load(headFile).placeholder(R.drawable.photo_loading).error(R.drawable.photo_error).dontAnimate().into(iv_album_img);
                    break;
            }
        }
    }
}
