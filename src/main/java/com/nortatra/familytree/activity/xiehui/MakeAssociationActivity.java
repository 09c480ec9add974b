/*
 * Form for applying to create an association. It collects the applicant's and president's names
 * and phones, the association name, a logo, a province/city/district choice and three free-text
 * descriptions, then posts them to the server. The logo comes from a bottom popup offering camera
 * or album. The chosen picture returns through onActivityResult and is held in the static
 * CameraAlbumUtil.resultBitmap, which initData clears first. On submit, each field is checked in
 * turn and the first empty one stops the submit with a toast. submitMake then sends the request
 * tagged 0, and onSucceed finishes the screen when the server answers with code "2000". The region
 * names are read from the inherited fields mCurrentProviceName, mCurrentCityName and
 * mCurrentDistrictName.
 */
package com.nortatra.familytree.activity.xiehui;

import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.nortatra.familytree.R;
import com.nortatra.familytree.attre.HttpAddress;
import com.nortatra.familytree.base.BaseActivity;
import com.nortatra.familytree.nohttp.FastJsonRequest;
import com.nortatra.familytree.nohttp.HttpListener;
import com.nortatra.familytree.nohttp.ToastUtil;
import com.nortatra.familytree.util.CameraAlbumUtil;
import com.nortatra.familytree.util.FileAndBitmapUtil;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import commonutils.GeneralUtil;
import commonutils.SPUtil;
import commonutils.StringUtil;

/**
 * 创建商会
 */
public class MakeAssociationActivity extends BaseActivity  implements HttpListener {

    // 申请人姓名
    private EditText et_name;
    // 申请人联系方式
    private EditText et_phone;
    // 会长联系方式
    private EditText et_unioner_phone;
    // 会长姓名
    private EditText et_unioner_name;
    // 商会名称
    private EditText et_union_name;
    // 商会LOGO
    private ImageView iv_logo;
    // 商会宗旨与简介
    private EditText et_center;
    // 商会发展目标
    private EditText et_mubiao;
    // 会长简介
    private EditText et_intro;
    // 提交按钮
    private TextView tv_submit;
    // 省
    private Spinner sp_province;
    // 市
    private Spinner sp_city;
    // 区县
    private Spinner sp_area;
    // 照片更改的pop
    private PopupWindow photoPop;
    // 照片更改的视图
    private View photoPopView;
    private TextView tv_camera;
    private TextView tv_album;
    private TextView tv_cancle;

    @Override
    public void initComponents() {
        // The layout is set here rather than in initView, which is empty, so every findViewById
        // below has a content view to search.
        setContentView(R.layout.activity_apply_make_xiehui);
        et_name = (EditText) findViewById(R.id.et_name);
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_unioner_name = (EditText) findViewById(R.id.et_unioner_name);
        et_unioner_phone = (EditText) findViewById(R.id.et_unioner_phone);
        et_union_name = (EditText) findViewById(R.id.et_union_name);
        iv_logo = (ImageView) findViewById(R.id.iv_logo);
        et_center = (EditText) findViewById(R.id.et_center);
        et_mubiao = (EditText) findViewById(R.id.et_mubiao);
        et_intro = (EditText) findViewById(R.id.et_intro);
        tv_submit = (TextView) findViewById(R.id.tv_submit);

        sp_province = (Spinner) findViewById(R.id.sp_province);
        sp_city = (Spinner) findViewById(R.id.sp_city);
        sp_area = (Spinner) findViewById(R.id.sp_area);

        // Inflated without a parent because the view becomes the content of a PopupWindow, not
        // part of the screen layout.
        photoPopView = LayoutInflater.from(this).inflate(R.layout.pop_transe_phot, null);
        tv_camera = (TextView) photoPopView.findViewById(R.id.tv_camera);
        tv_album = (TextView) photoPopView.findViewById(R.id.tv_album);
        tv_cancle = (TextView) photoPopView.findViewById(R.id.tv_cancle);
        photoPop = getPopupWindow(photoPopView);
    }

    @Override
    public void initView() {

    }

    @Override
    public void initListener() {

        iv_logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the soft keyboard first so it does not sit over the popup that opens from
                // the bottom.
                GeneralUtil.hideKeyboard(MakeAssociationActivity.this);
                photoPop.showAtLocation(iv_logo, Gravity.BOTTOM, 0, 0);
            }
        });

        tv_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 0 selects the camera branch in onActivityResult. The popup is
                // dismissed after the capture screen is launched.
                CameraAlbumUtil.selectCamera(MakeAssociationActivity.this, 0);
                photoPop.dismiss();
            }
        });

        tv_album.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 1 selects the album branch in onActivityResult.
                CameraAlbumUtil.selectAlbum(MakeAssociationActivity.this, 1);
                photoPop.dismiss();
            }
        });

        tv_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in a fixed order: applicant name, applicant phone, president name,
                // president phone, association name, logo, region, aims, goals, president intro.
                // Only the first missing item is reported. For example, with both the applicant
                // name and the logo missing, only "请输入姓名" appears and nothing is sent.
                if (StringUtil.isEmpty(et_name.getText().toString())) {
                    ToastUtil.showToast("请输入姓名");
                    return;
                }
                if (StringUtil.isEmpty(et_phone.getText().toString())) {
                    ToastUtil.showToast("请输入电话");
                    return;
                }
                if (StringUtil.isEmpty(et_unioner_name.getText().toString())) {
                    ToastUtil.showToast("请输入会长姓名");
                    return;
                }
                if (StringUtil.isEmpty(et_unioner_phone.getText().toString())) {
                    ToastUtil.showToast("请输入会长手机号");
                    return;
                }
                if (StringUtil.isEmpty(et_union_name.getText().toString())) {
                    ToastUtil.showToast("请输入商会名称");
                    return;
                }
                // The logo comes from a static field in CameraAlbumUtil, which initData clears so
                // only a picture chosen on this screen passes this check.
                if (CameraAlbumUtil.resultBitmap == null) {
                    ToastUtil.showToast("请选择LOGO图片");
                    return;
                }
                // All three region levels must be non-empty. A province with no city chosen is
                // rejected just like an empty choice.
                if (StringUtil.isEmpty(mCurrentProviceName) || StringUtil.isEmpty(mCurrentCityName) || StringUtil.isEmpty(mCurrentDistrictName)) {
                    ToastUtil.showToast("请选择省市区");
                    return;
                }
                if (StringUtil.isEmpty(et_center.getText().toString())) {
                    ToastUtil.showToast("请输入商会宗旨与简介");
                    return;
                }
                if (StringUtil.isEmpty(et_mubiao.getText().toString())) {
                    ToastUtil.showToast("请输入商会发展目标");
                    return;
                }
                if (StringUtil.isEmpty(et_intro.getText().toString())) {
                    ToastUtil.showToast("请输入会长介绍");
                    return;
                }
                // Reached only after every check above passes, so submitMake can rely on non-empty
                // fields and a non-null logo bitmap.
                submitMake();
            }
        });

    }

    @Override
    public void initData() {
        // Sets the title bar text. The static bitmap is then cleared so that a logo picked on
        // another screen cannot satisfy this form's logo check.
        titleLeftAndCenter("申请创建商会");
        // 清除其他页面留下的图片
        CameraAlbumUtil.resultBitmap = null;

        // 省市区联动地址
        initDistrictLink(sp_province, sp_city, sp_area);
    }

    /**
     * 提交创建商会申请
     */
    private void submitMake() {
        // Each add below becomes a named request parameter. The names are the server's field keys
        // and are paired here with specific form fields, so keep each key with its current field
        // when editing.
        Request<JSONObject> mRequest = new FastJsonRequest(HttpAddress.ASSOCIATION_APPLY);
        // The user id is read with SPUtil under the key "uid", not from this form.
        mRequest.add("uid", SPUtil.getString(this, "uid"));
        mRequest.add("name", et_union_name.getText().toString());
        mRequest.add("mobile", et_unioner_phone.getText().toString());
        mRequest.add("union_name", et_name.getText().toString());
        mRequest.add("apply_username", et_unioner_name.getText().toString());
        mRequest.add("apply_mobile", et_phone.getText().toString());
        // The logo is sent as whatever FileAndBitmapUtil.saveFileFromBitmap returns for the static
        // bitmap. The null check lets the parameter be left out instead of passing null.
        if (CameraAlbumUtil.resultBitmap != null) {
            mRequest.add("logo", FileAndBitmapUtil.saveFileFromBitmap(this, CameraAlbumUtil.resultBitmap));
        }
        mRequest.add("province", mCurrentProviceName);
        mRequest.add("city", mCurrentCityName);
        mRequest.add("area", mCurrentDistrictName);
        mRequest.add("desc", et_center.getText().toString());
        mRequest.add("development", et_mubiao.getText().toString());
        mRequest.add("user_introduce", et_intro.getText().toString());
        // The what value 0 is what onSucceed matches in its switch to tell this response apart.
        request(0, mRequest, this, false, true);
    }


    @Override
    public void onSucceed(int what, Response response) {
        // The body is treated as a fastjson JSONObject. msg is read before the code check because
        // it is shown on both success and failure.
        JSONObject mJson = (JSONObject) response.get();
        String mMsg = mJson.getString("msg");
        // The code is compared as a string. A missing code makes getString return null,
        // "2000".equals(null) is false, and the failure branch runs.
        if ("2000".equals(mJson.getString("code"))) {
            // Only request 0 is handled. A success for any other what value is ignored.
            switch (what) {
                case 0:
                    ToastUtil.showToast(this, mMsg);
                    // Closes the form once the server accepts the application, after its message
                    // is shown.
                    finish();
                    break;
            }

        } else {
            // On a non-2000 code the server's message is shown and the screen stays open with its
            // input intact, so the user can correct it and resubmit.
            ToastUtil.showToast(this, mMsg);
        }
    }

    @Override
    public void onFailed(int what, Response response) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture or pick returns a result other than RESULT_OK, so the logo and the
        // static bitmap stay as they were.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // 相机
                case 0:
                    // The camera writes its photo to CameraAlbumUtil.resultFile. The file is added
                    // to the system album before being shown as the logo.
                    FileAndBitmapUtil.refreshAndInputSystemAlbum(this, CameraAlbumUtil.resultFile);
                    CameraAlbumUtil.showPicFromResultFile(this, iv_logo);
                    break;
                // 相册
                case 1:
                    // An album pick can return no Intent; without this guard, data.getData() would
                    // throw.
                    if (data != null) {
                        CameraAlbumUtil.showPicFromUri(this, data.getData(), iv_logo);
                    }
                    break;
            }
        }
    }


}
