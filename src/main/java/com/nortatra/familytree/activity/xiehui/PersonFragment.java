/*
 * Lets a member view and edit their profile in one association, inside AssociationPersonActivity.
 * onCreateView wires the fields, the avatar popup and the buttons, then loads the profile as tag
 * 0, and setValue fills the fields from it. Submitting posts the edited fields as tag 1, plus an
 * avatar if one was picked from the camera or album; the picked image comes back through
 * onActivityResult. The loaded bean supplies the record id used for editing and the ids the
 * company and product photo rows send to PhotosActivity.
 */
package com.nortatra.familytree.activity.xiehui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.nortatra.familytree.R;
import com.nortatra.familytree.attre.HttpAddress;
import com.nortatra.familytree.base.BaseFragment;
import com.nortatra.familytree.nohttp.FastJsonRequest;
import com.nortatra.familytree.nohttp.HttpListener;
import com.nortatra.familytree.nohttp.ToastUtil;
import com.nortatra.familytree.util.CameraAlbumUtil;
import com.nortatra.familytree.util.FileAndBitmapUtil;
import com.nortatra.familytree.vo.response.PersonalAssociationBean;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import commonutils.GeneralUtil;
import commonutils.SPUtil;

/**
 *  协会编辑首页
 */
public class PersonFragment extends BaseFragment implements HttpListener {
    private ImageView iv_show;
    private EditText et_name,et_phone,et_compony,et_address,et_fullname,et_business,et_tedian,et_source,et_req;
    private RelativeLayout rl_comony,rl_product;
    private TextView tv_submit;

    private PopupWindow photoPop;
    private Bitmap bitmap;
    private View photoPopView;
    private TextView tv_camera, tv_album, tv_cancle;
    /**
     * Set in onAttach. It supplies union_id and the request helper, and serves as the context for
     * the popup and for saving files.
     */
    private AssociationPersonActivity activity;
    /**
     * Null until the what-0 reply arrives; submitting or opening an album before then does nothing.
     */
    private PersonalAssociationBean personalAssociationBean;

    private int type = 0;//0企业, 1产品
    private boolean avatarPicked;//本页面是否选择了新头像

    public PersonFragment() {

    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Because of this cast, hosting the fragment in any other activity fails here with a
        // ClassCastException.
        activity = (AssociationPersonActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_xiehuiperson, null);
        iv_show = (ImageView) view.findViewById(R.id.iv_show);
        et_name = (EditText) view.findViewById(R.id.et_name);
        et_phone = (EditText) view.findViewById(R.id.et_phone);
        et_compony = (EditText) view.findViewById(R.id.et_compony);
        et_address = (EditText) view.findViewById(R.id.et_address);
        et_fullname = (EditText) view.findViewById(R.id.et_fullname);
        et_business = (EditText) view.findViewById(R.id.et_business);
        et_tedian = (EditText) view.findViewById(R.id.et_tedian);
        et_source = (EditText) view.findViewById(R.id.et_source);
        et_req = (EditText) view.findViewById(R.id.et_req);

        rl_comony = (RelativeLayout) view.findViewById(R.id.rl_comony);
        rl_product = (RelativeLayout) view.findViewById(R.id.rl_product);
        tv_submit = (TextView) view.findViewById(R.id.tv_submit);

        //弹出框
        photoPopView = LayoutInflater.from(activity).inflate(R.layout.pop_transe_phot, null);
        tv_camera = (TextView) photoPopView.findViewById(R.id.tv_camera);
        tv_album = (TextView) photoPopView.findViewById(R.id.tv_album);
        tv_cancle = (TextView) photoPopView.findViewById(R.id.tv_cancle);
        photoPop = getPopupWindow(photoPopView);
        iv_show.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //隐藏键盘
                GeneralUtil.hideKeyboard(activity);
                // The keyboard is hidden first so it does not cover the popup shown at the bottom
                // of the window.
                photoPop.showAtLocation(iv_show, Gravity.BOTTOM, 0, 0);
            }
        });

        tv_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request codes 0 (camera) and 1 (album) must match the cases in onActivityResult.
                CameraAlbumUtil.selectCamera(PersonFragment.this, 0);
                photoPop.dismiss();
            }
        });
        tv_album.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CameraAlbumUtil.selectAlbum(PersonFragment.this, 1);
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
                if (personalAssociationBean == null) {
                    return;
                }
                eidtPageInfo(true);
            }
        });

        rl_comony.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (personalAssociationBean == null) {
                    return;
                }
                // Type 0 means company and 1 means product, as the field's note says. Both rows
                // send the loaded record's union_user_id and union_id rather than a member id.
                type = 0;
                Intent intent = new Intent();
                intent.setClass(activity, PhotosActivity.class);
                intent.putExtra("type",type);
                intent.putExtra("union_user_id",personalAssociationBean.union_user_id);
                intent.putExtra("union_id",personalAssociationBean.union_id);
                startActivity(intent);
            }
        });
        rl_product.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (personalAssociationBean == null) {
                    return;
                }
                type = 1;
                Intent intent = new Intent();
                intent.setClass(activity, PhotosActivity.class);
                intent.putExtra("type",type);
                intent.putExtra("union_user_id",personalAssociationBean.union_user_id);
                intent.putExtra("union_id",personalAssociationBean.union_id);
                startActivity(intent);
            }
        });
        // The load starts as soon as the view is built, and the fields fill in when the tag 0
        // reply arrives.
        getPageInfo(true);
        return view;
    }

    private  void getPageInfo(boolean loading){
        Request<JSONObject> request = new FastJsonRequest(HttpAddress.ASSOCIATION_DETAIL_PERSON);
        request.add("uid",SPUtil.getString(activity,"uid"));
        // union_id is read from the host activity, so it must be set there before this view is
        // created.
        request.add("union_id",activity.union_id);
        activity.request(0, request, this, false, loading);
    }

    private  void eidtPageInfo(boolean loading){
        Request<JSONObject> request = new FastJsonRequest(HttpAddress.ASSOCIATION_DETAIL_PERSON_EDIT);
        // The record id comes from the loaded bean, which is why submitting waits until the bean
        // exists.
        request.add("id", personalAssociationBean.id);
        request.add("name", et_name.getText().toString());
        request.add("mobile", et_phone.getText().toString());
        // The static resultBitmap may hold a bitmap chosen on another screen, so the avatar is
        // sent only after one was picked on this screen.
        if(avatarPicked && CameraAlbumUtil.resultBitmap!=null){
            request.add("avatar", FileAndBitmapUtil.saveFileFromBitmap(activity, CameraAlbumUtil.resultBitmap));
        }
        // et_fullname carries company_name and et_compony carries company_shortname, the same
        // pairing setValue uses when filling the fields.
        request.add("company_name",et_fullname.getText().toString());
        request.add("company_shortname",et_compony.getText().toString());
        request.add("company_business",et_business.getText().toString());
        request.add("product_desc",et_tedian.getText().toString());
        request.add("source",et_source.getText().toString());
        request.add("requirement",et_req.getText().toString());
        activity.request(1, request, this, false, loading);
    }

    @Override
    public void onSucceed(int what, Response response) {
        JSONObject object = (JSONObject) response.get();
        String msg = object.getString("msg");
        String code = object.getString("code");
        // A tag 1 reply shows the server's msg whether or not the code is "2000", so the user sees
        // both success and rejection. A tag 0 reply with any other code is ignored.
        if ("2000".equals(code)) {
           if(what== 0){
                JSONObject data = (JSONObject) object.get("data");
                // The instanceof check also rejects an info that is absent or not an object, which
                // leaves personalAssociationBean null and the fields empty.
                if (data.get("info") != null && data.get("info") instanceof JSONObject) {
                    personalAssociationBean = JSON.parseObject(data.getJSONObject("info").toString(), PersonalAssociationBean.class);
                    setValue();
                }
            }else if (what == 1) {
                ToastUtil.showToast(activity, msg);
            }
        } else {
            if (what == 1) {
                ToastUtil.showToast(activity, msg);
            }
        }
    }

    @Override
    public void onFailed(int what, Response response) {

    }

    private void setValue(){
        // If the stored image fails to load, the error drawable is shown instead.
        Glide.with(this)
                .load(personalAssociationBean.image)
                .error(R.drawable.icon_preview_error).into(iv_show);
        et_name.setText(personalAssociationBean.name);
        et_phone.setText(personalAssociationBean.mobile);
        et_compony.setText(personalAssociationBean.company_shortname);
        et_address.setText(personalAssociationBean.company_shortname);
        et_fullname.setText(personalAssociationBean.company_name);
        et_business.setText(personalAssociationBean.company_business);
        et_tedian.setText(personalAssociationBean.product_desc);
        et_source.setText(personalAssociationBean.source);
        et_req.setText(personalAssociationBean.requirement);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick returns a different result code and leaves avatarPicked unchanged.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // 照相获取图片
                case 0: {
                    // The camera case reads the photo from the result file, so the returned Intent
                    // is not needed here.
                    CameraAlbumUtil.showPicFromResultFile(activity, iv_show);
                    avatarPicked = true;
                }
                break;
                // 选择相册图片
                case 1: {
                    // The album case needs the returned Uri; without data nothing is shown and
                    // avatarPicked stays as it was.
                    if (data != null) {
                        Uri uri = data.getData();
                        CameraAlbumUtil.showPicFromUri(getContext(), uri, iv_show);
                        avatarPicked = true;
                    }
                }
                break;
            }
        }
    }

}
