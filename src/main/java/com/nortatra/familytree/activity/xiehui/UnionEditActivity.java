/*
 * Lets the user edit an association record passed in the intent. initData fills the form from the
 * AssociationBean. Tapping the logo opens a camera/album popup, and the picked image comes back
 * through onActivityResult, which sets logoPicked. The submit button checks the fields in a fixed
 * order and then calls submitEdit, which posts them with request code 0. onSucceed closes the
 * screen when the server answers "2000" and otherwise shows its message. The province, city and
 * district names live in inherited fields: they are seeded from the bean, compared with
 * placeholder labels during the checks, and sent as they are.
 */
package com.nortatra.familytree.activity.xiehui;

import android.app.Activity;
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
import com.bumptech.glide.Glide;
import com.nortatra.familytree.R;
import com.nortatra.familytree.attre.HttpAddress;
import com.nortatra.familytree.base.BaseActivity;
import com.nortatra.familytree.nohttp.FastJsonRequest;
import com.nortatra.familytree.nohttp.HttpListener;
import com.nortatra.familytree.nohttp.ToastUtil;
import com.nortatra.familytree.util.CameraAlbumUtil;
import com.nortatra.familytree.util.FileAndBitmapUtil;
import com.nortatra.familytree.vo.response.AssociationBean;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import commonutils.GeneralUtil;
import commonutils.SPUtil;
import commonutils.StringUtil;

public class UnionEditActivity extends BaseActivity implements HttpListener {
    private EditText et_unioner_name;//会长姓名
    private EditText et_unioner_phone;//手机号
    private EditText et_union_name;//商会名称
    /**
     * initData hands these three spinners to the inherited initDistrictLink, and the region names
     * are then read from inherited fields rather than from these views.
     */
    private Spinner sp_province, sp_city, sp_area;
    private EditText et_center;//商会宗旨与简介
    private EditText et_mubiao;//商会发展目标
    private EditText et_intro;//会长介绍
    private ImageView iv_logo;//logo图片
    /**
     * Built once in initComponents from pop_transe_phot and reused on every logo tap; the camera
     * and album buttons dismiss it after starting the picker.
     */
    private PopupWindow photoPop;
    private View photoPopView;//选择图片
    private TextView tv_camera;
    private TextView tv_album;
    private TextView tv_cancle;
    private TextView tv_submit;
    private AssociationBean associationBean;//传过来的商会数据
    private TextView tv_result_address;
    private boolean logoPicked;//本页面是否选择了新logo

    @Override
    public void initComponents() {
        setContentView(R.layout.activity_union_edit);
        et_unioner_name = (EditText) findViewById(R.id.et_unioner_name);
        et_unioner_phone = (EditText) findViewById(R.id.et_unioner_phone);
        et_union_name = (EditText) findViewById(R.id.et_union_name);
        et_center = (EditText) findViewById(R.id.et_center);
        et_mubiao = (EditText) findViewById(R.id.et_mubiao);
        et_intro = (EditText) findViewById(R.id.et_intro);

        iv_logo = (ImageView)findViewById(R.id.iv_logo);
        tv_result_address = (TextView) findViewById(R.id.tv_result_address);
        tv_submit = (TextView)findViewById(R.id.tv_submit);
        sp_province = (Spinner) findViewById(R.id.sp_province);
        sp_city = (Spinner) findViewById(R.id.sp_city);
        sp_area = (Spinner) findViewById(R.id.sp_area);

        //选择图片的pop
        photoPopView = LayoutInflater.from(this).inflate(R.layout.pop_transe_phot, null);
        // These three views are looked up in the inflated popup layout, not in the activity
        // layout, because they exist only inside the popup.
        tv_camera = (TextView) photoPopView.findViewById(R.id.tv_camera);
        tv_album = (TextView) photoPopView.findViewById(R.id.tv_album);
        tv_cancle = (TextView) photoPopView.findViewById(R.id.tv_cancle);
        photoPop = getPopupWindow(photoPopView);//选择图片pop
    }

    @Override
    public void initView() {

    }

    @Override
    public void initListener() {
        iv_logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GeneralUtil.hideKeyboard(UnionEditActivity.this);
                // The keyboard is hidden first, then the popup is shown at the bottom with zero
                // offsets; iv_logo only supplies the window to attach it to.
                photoPop.showAtLocation(iv_logo, Gravity.BOTTOM, 0, 0);//显示选择图片的pop
            }
        });
        tv_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Request code 0 marks a camera capture and 1 an album pick, and onActivityResult
                // switches on these same numbers.
                CameraAlbumUtil.selectCamera(UnionEditActivity.this,0);
                photoPop.dismiss();
            }
        });
        tv_album.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CameraAlbumUtil.selectAlbum(UnionEditActivity.this,1);
                photoPop.dismiss();
            }
        });
        tv_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });

        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checks run top to bottom and return at the first failure, so a tap shows at
                // most one message; submitEdit runs only when all nine checks pass.
                if (StringUtil.isEmpty(et_unioner_name.getText().toString())){
                    ToastUtil.showToast("请输入会长姓名");
                    return;
                }
                if (StringUtil.isEmpty(et_unioner_phone.getText().toString())){
                    ToastUtil.showToast("请输入会长手机号");
                    return;
                }
                if (StringUtil.isEmpty(et_union_name.getText().toString())){
                    ToastUtil.showToast("请输入商会名称");
                    return;
                }
                // A region name equal to its placeholder label 省份, 城市 or 地区 counts as not chosen;
                // the names come from the inherited fields seeded from the bean in initData.
                if (mCurrentProviceName.equals("省份")){
                    ToastUtil.showToast("请选择省份");
                    return;
                }
                if (mCurrentCityName.equals("城市")){
                    ToastUtil.showToast("请选择城市");
                    return;
                }
                if (mCurrentDistrictName.equals("地区")){
                    ToastUtil.showToast("请选择地区");
                    return;
                }
                if (StringUtil.isEmpty(et_center.getText().toString())){
                    ToastUtil.showToast("请输入商会宗旨与简介");
                    return;
                }
                if (StringUtil.isEmpty(et_mubiao.getText().toString())){
                    ToastUtil.showToast("请输入商会发展目标");
                    return;
                }
                if (StringUtil.isEmpty(et_intro.getText().toString())){
                    ToastUtil.showToast("请输入会长介绍");
                    return;
                }

                submitEdit();//提交数据
            }
        });
    }

    @Override
    public void initData() {
        // The launching intent must carry this extra, since every field set below is read from it.
        associationBean = (AssociationBean) getIntent().getSerializableExtra("associationBean");

        titleLeftAndCenter("商会协会编辑");

        //初始化省市区的联动
        initDistrictLink(sp_province,sp_city,sp_area);

        //直接赋值
        et_unioner_name.setText(associationBean.name);
        et_unioner_phone.setText(associationBean.mobile);
        et_union_name.setText(associationBean.union_name);

        et_center.setText(associationBean.desc);
        et_mubiao.setText(associationBean.development);
        et_intro.setText(associationBean.user_introduce);
        // Glide shows the stored logo URL, or icon_preview_error if the load fails. This does not
        // set logoPicked, so an unchanged logo is not uploaded again.
        Glide.with(this).load(associationBean.logo_image).error(R.drawable.icon_preview_error).into(iv_logo);

        mCurrentProviceName = associationBean.province;
        mCurrentCityName = associationBean.city;
        mCurrentDistrictName = associationBean.area;
        // The three names are joined without a separator, e.g. province P, city C and area A
        // display as PCA.
        tv_result_address.setText(associationBean.province+associationBean.city+associationBean.area);
    }

    /**
     * 修改、编辑数据
     */
    private void submitEdit() {
        // id identifies the record being edited and uid is the user id stored in shared
        // preferences under key uid; the text fields are sent as typed.
        Request<JSONObject> requestUpdateEntID = new FastJsonRequest(HttpAddress.UNION_EDIT);
        requestUpdateEntID.add("id",associationBean.id);
        requestUpdateEntID.add("uid", SPUtil.getString(this,"uid"));//用户id
        requestUpdateEntID.add("name",et_unioner_name.getText().toString());
        requestUpdateEntID.add("mobile",et_unioner_phone.getText().toString());
        requestUpdateEntID.add("union_name",et_union_name.getText().toString());
        // resultBitmap is static in CameraAlbumUtil and may hold a picture from another screen, so
        // it is used only after a logo was picked on this screen. The "logo" field is sent only
        // then, so the server keeps the old logo otherwise.
        if (logoPicked && CameraAlbumUtil.resultBitmap!=null){
            requestUpdateEntID.add("logo", FileAndBitmapUtil.saveFileFromBitmap(this,CameraAlbumUtil.resultBitmap));
        }

        // Region names are sent as held in the inherited fields, not read from the spinners here.
        requestUpdateEntID.add("province", mCurrentProviceName);
        requestUpdateEntID.add("city", mCurrentCityName);
        requestUpdateEntID.add("area", mCurrentDistrictName);

        requestUpdateEntID.add("desc",et_center.getText().toString());
        requestUpdateEntID.add("development", et_mubiao.getText().toString());
        requestUpdateEntID.add("user_introduce", et_intro.getText().toString());
        // what 0 is the only request this screen makes, and onSucceed acts on that value.
        request(0, requestUpdateEntID, this, false, true);
    }

    @Override
    public void onSucceed(int what, Response response) {
        JSONObject jsonobject = (JSONObject) response.get();
        String msg = jsonobject.getString("msg");
        String code = jsonobject.getString("code");

        // Code 2000 means success: the server message is shown and the screen closes. Any other
        // code shows the message and keeps the form open for another try.
        if("2000".equals(code)){
            if (what == 0) {
                ToastUtil.showToast(this, msg);
                finish();
            }
        }else{
            ToastUtil.showToast(this, msg);
        }
    }

    @Override
    public void onFailed(int what, Response response) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed pick leaves logoPicked as it was, so an earlier successful pick on
        // this screen still counts.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 0:
                    //1.将拍摄的照片加入系统相册
                    FileAndBitmapUtil.refreshAndInputSystemAlbum(this, CameraAlbumUtil.resultFile);
                    //2.将拍摄的照片显示到相应位置的ImageView控件上
                    CameraAlbumUtil.showPicFromResultFile(this,iv_logo);
                    // Once set, the flag stays true for the rest of this screen's life; submitEdit
                    // also needs CameraAlbumUtil.resultBitmap to be non-null before it sends a
                    // logo.
                    logoPicked = true;
                    break;
                case 1:
                    // An album result without an intent is skipped and does not set the flag.
                    if (data != null) {
                        //1.将选中的照片显示到相应位置的ImageView控件上
                        CameraAlbumUtil.showPicFromUri(this,data.getData(),iv_logo);
                        logoPicked = true;
                    }
                    break;
            }
        }
    }
}
