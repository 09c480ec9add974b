/*
 * Collects a title and an optional cover image, asks the server to create a live session, and on
 * success opens LivePushActivity with the returned stream details. The intent supplies uid and id.
 * A bottom popup offers camera or album through CameraUtil, and onActivityResult stores the chosen
 * picture in headFile and previews it in iv_img. pushLive posts id as ancestor_id along with uid,
 * the title and, when headFile is set, the image. The reply comes back through onSucceed because
 * this activity is passed as the HttpListener.
 */
package com.nortatra.familytree.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.nortatra.familytree.R;
import com.nortatra.familytree.attre.HttpAddress;
import com.nortatra.familytree.base.BaseActivity;
import com.nortatra.familytree.nohttp.FastJsonRequest;
import com.nortatra.familytree.nohttp.HttpListener;
import com.nortatra.familytree.nohttp.ToastUtil;
import com.yanzhenjie.nohttp.FileBinary;
import com.yanzhenjie.nohttp.rest.Response;

import commonutils.CameraUtil;
import commonutils.GeneralUtil;
import commonutils.StringUtil;

import customviews.cstview.MyTextView;

import java.io.File;

public class CreateLiveActivity extends BaseActivity implements HttpListener<JSONObject> {
    private RelativeLayout rl_img;
    private TextView tv_right;
    private EditText et_name;
    private ImageView iv_img;

    private View headView;
    //head
    private PopupWindow headPopupWindow;
    private RelativeLayout rl_head;
    private MyTextView tv_camera, tv_album, tv_cancle_head;

    private CameraUtil cameraUtil;
    /**
     * Stays null until a picture is picked. If it is still null, no image is sent.
     */
    private File headFile;  //头像文件
    private String id;
    private String uid;

    @Override
    public void initComponents() {
        Intent intent = getIntent();
        uid = intent.getStringExtra("uid");
        id = intent.getStringExtra("id");
        cameraUtil = new CameraUtil(this);
        // The popup view is inflated here rather than in initView because initView looks up the
        // camera, album and cancel views inside it.
        headView = LayoutInflater.from(this).inflate(
                R.layout.pop_transe_photo, null);
        headPopupWindow = getPopupWindow(headView);
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_create_live);
        tv_right = (TextView) findViewById(R.id.tv_right);
        rl_img = (RelativeLayout) findViewById(R.id.rl_img);
        iv_img = (ImageView) findViewById(R.id.iv_img);
        et_name = (EditText) findViewById(R.id.et_name);

        tv_camera = (MyTextView) headView.findViewById(R.id.tv_camera);
        tv_album = (MyTextView) headView.findViewById(R.id.tv_album);
        tv_cancle_head = (MyTextView) headView.findViewById(R.id.tv_cancle_head);
        rl_head = (RelativeLayout) headView.findViewById(R.id.rl_head);
    }

    @Override
    public void initListener() {
        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GeneralUtil.hideKeyboard(CreateLiveActivity.this);
                pushLive();
            }
        });

        rl_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                headPopupWindow.showAtLocation(rl_img, Gravity.BOTTOM, 0, 0);
            }
        });
        tv_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each choice dismisses the popup right after starting the pick. The picture comes
                // back later through onActivityResult.
                cameraUtil.selectFromCamera();
                headPopupWindow.dismiss();
            }
        });
        tv_album.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cameraUtil.selectFromeAlbum();
                headPopupWindow.dismiss();
            }
        });
        tv_cancle_head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                headPopupWindow.dismiss();
            }
        });
        // Tapping the popup's outer layout closes it, the same as cancel.
        rl_head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                headPopupWindow.dismiss();
            }
        });
    }

    private void pushLive() {
        // The title is trimmed, so input made only of whitespace counts as empty and is rejected.
        String name = et_name.getText().toString().trim();
        if (StringUtil.isEmpty(name)) {
            ToastUtil.showToast("请输入标题");
            return;
        }
        FastJsonRequest request = new FastJsonRequest(HttpAddress.ANCESTOR_CREATE_LIVE);
        request.add("ancestor_id", id);
        request.add("uid", uid);
        request.add("title", name);
        // The image is added as a file part only when one was picked. Otherwise the request
        // carries only the three text fields.
        if (headFile != null) {
            request.add("image", new FileBinary(headFile));
        }
        request(0, request, this, false, true);
    }

    @Override
    public void initData() {
        titleLeftAndCenter("发起直播");
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setText("发起");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored, so headFile keeps any earlier pick. Cases 2 and 3 ask
        // CameraUtil for the file under the same code, case 0 reads its tempFile directly, and
        // case 1 resolves the gallery Uri to a path.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 3://裁剪返回
                    headFile = cameraUtil.returnFile(3);
                    Glide.with(CreateLiveActivity.this).load(headFile).placeholder(R.mipmap.icon_head_defult).error(R.mipmap.icon_head_defult).dontAnimate().into(iv_img);
                    break;
                case 2://裁剪返回
                    headFile = cameraUtil.returnFile(2);
                    Glide.with(CreateLiveActivity.this).load(headFile).placeholder(R.mipmap.icon_head_defult).error(R.mipmap.icon_head_defult).dontAnimate().into(iv_img);
                    break;
                case 0://相机返回
                    try {
                        headFile = cameraUtil.tempFile;
                        Glide.with(CreateLiveActivity.this).load(headFile).placeholder(R.mipmap.icon_head_defult).error(R.mipmap.icon_head_defult).dontAnimate().into(iv_img);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 1://相册回来
                    try {
                        Uri uri = data.getData();
                        String[] pro = {MediaStore.Images.Media.DATA};
                        //这个方法是通过内容提供器来获取一个相册的内容
                        Cursor cursor = managedQuery(uri, pro, null, null, null);
                        int columnIndex = cursor
                                .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                        //将光标移至开头
                        cursor.moveToFirst();
                        //获取数据
                        String path_select = cursor.getString(columnIndex);
                        headFile = new File(path_select);
                        Glide.with(CreateLiveActivity.this).load(headFile).placeholder(R.mipmap.icon_head_defult).error(R.mipmap.icon_head_defult).dontAnimate().into(iv_img);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

    @Override
    public void onSucceed(int what, Response<JSONObject> response) {
        JSONObject jsonObject = response.get();
        if ("2000".equals(jsonObject.getString("code"))) {
            // Written with the full package name because the simple name ToastUtil here refers to
            // the imported nohttp ToastUtil.
            customviews.ToastUtil.showToast(this, jsonObject.getString("msg"));
            JSONObject data = jsonObject.getJSONObject("data");
            Intent intent = new Intent(this, LivePushActivity.class);
            intent.putExtra("uid", uid);
            intent.putExtra("id", id);
            // All three extras are read inside one try. If data is missing or a read throws, the
            // extras set before the failure are kept and the push screen still starts with uid and
            // id.
            try {
                intent.putExtra("push_url", data.getString("push_url"));
                intent.putExtra("share_url", data.getString("share_url"));
                intent.putExtra("title", data.getString("title"));
            } catch (Exception e) {
            }
            // Calling finish after startActivity removes this form, so backing out of the push
            // screen does not return here.
            startActivity(intent);
            finish();
        } else {
            customviews.ToastUtil.showToast(this, jsonObject.getString("msg"));
        }
    }

    @Override
    public void onFailed(int what, Response<JSONObject> response) {

    }
}
