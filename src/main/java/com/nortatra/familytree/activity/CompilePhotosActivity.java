/*
 * Lets the user edit an existing photo album's name, description and visibility, or delete the
 * album, and sends either change to the server. The album's label_id, owner uid and current values
 * arrive as intent extras in initComponents. initData copies them into the fields and the
 * permission label, and the popup built in initView changes the shared state field. Saving sends
 * state together with the URL-encoded text, while deleting goes through a confirmation dialog that
 * calls back into sureAndCancleAction. Either request, on code "2000", sets the add_photo_success
 * preference to "1" and closes the screen.
 */
package com.nortatra.familytree.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSONObject;
import com.nortatra.familytree.FamilyApplication;
import com.nortatra.familytree.R;
import com.nortatra.familytree.attre.HttpAddress;
import com.nortatra.familytree.base.BaseActivity;
import com.nortatra.familytree.callback.HttpCallBack;
import com.nortatra.familytree.okhttp.https.HttpRequest;
import com.nortatra.familytree.vo.request.NewPhotosReqBean;

import commonutils.SPUtil;
import commonutils.StringUtil;

import customviews.CstWarnDialog;
import customviews.ToastUtil;
import customviews.cstview.MyEditText;
import customviews.cstview.MyTextView;

import okhttp3.Headers;

public class CompilePhotosActivity extends BaseActivity implements CstWarnDialog.DialogAction{

    private MyTextView mTv_right;
    private MyEditText mEt_phone_name;
    private MyEditText mEt_photo_desc;
    private RelativeLayout mRl_permission;
    private MyTextView tv_permission;
    private Button mButton_detele;

    private int state = 1;              //状态 1好友可见 3仅自己可见 4宗亲好友可见
    private String uid;
    /**
     * Bottom popup with the three visibility options, built once in initView and reused each time
     * the permission row is tapped.
     */
    private PopupWindow popSelect;

    private String mName;
    private String mDesc;
    private String mStatus;
    private String label_id;
    private CstWarnDialog cstWarnDialog;

    @Override
    public void initComponents() {
        Intent intent = getIntent();
        label_id = intent.getStringExtra("label_id");
        uid = intent.getStringExtra("uid");
        mName = intent.getStringExtra("name");
        mDesc = intent.getStringExtra("desc");
        mStatus = intent.getStringExtra("status");
        cstWarnDialog = new CstWarnDialog(this);
    }

    @Override
    public void initView() {
        setContentView(R.layout.act_compile_photos);
        mTv_right = (MyTextView) findViewById(R.id.tv_right);
        mEt_phone_name = (MyEditText) findViewById(R.id.et_phone_name);
        mEt_photo_desc = (MyEditText) findViewById(R.id.et_photo_desc);
        mRl_permission = (RelativeLayout) findViewById(R.id.rl_permission);
        tv_permission = (MyTextView) findViewById(R.id.tv_permission);
        mButton_detele = (Button) findViewById(R.id.button_detele);
        // Each option sets the label text and the matching state code (1, 4 or 3) and then
        // dismisses the popup. popSelect is only assigned at the end of this method, which works
        // because it is read only when a click happens later.
        View view = View.inflate(CompilePhotosActivity.this, R.layout.pop_select, null);
        view.findViewById(R.id.tv_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_permission.setMyText("好友可见");
                state = 1;
                popSelect.dismiss();
            }
        });
        view.findViewById(R.id.tv_zongqing).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_permission.setMyText("宗亲好友可见");
                state = 4;
                popSelect.dismiss();
            }
        });
        view.findViewById(R.id.tv_secret).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_permission.setMyText("仅自己可见");
                state = 3;
                popSelect.dismiss();
            }
        });
        popSelect = getPopupWindow(view);
    }

    @Override
    public void initListener() {
        mTv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendNetData();
            }
        });

        mRl_permission.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the soft keyboard before the popup is shown at the bottom of the window.
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getApplicationWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
                popSelect.showAtLocation(mRl_permission, Gravity.BOTTOM, 0,0);
            }
        });

        mButton_detele.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getApplicationWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
                // The dialog gets this activity as its DialogAction, so confirming leads to
                // sureAndCancleAction, which sends the delete request. The 0 passed here is not
                // read by that handler.
                cstWarnDialog.showDialogAndSureOrCancel("您确认要删除相册吗？", 0, null, null, CompilePhotosActivity.this);
            }
        });
    }

    /**
     * A delete sends only uid and label_id. The name, description and state are not part of this
     * request.
     */
    private void sendDeletePhotoReq(){

        NewPhotosReqBean bean = new NewPhotosReqBean();
        bean.setUid(uid);
        bean.setLabel_id(label_id);
        // The HttpRequest from getInstance is given its bean, flag and URL on every call, so all
        // of these setters must run before start.
        HttpRequest httpRequest = HttpRequest.getInstance();
        httpRequest.setReqBean(bean);
        httpRequest.setRequestFlag(0);
        httpRequest.setUrl(HttpAddress.DETELE_PHOTOS);
        httpRequest.start(new HttpCallBack(this) {
            @Override
            protected void onSuccess(Headers headerList, JSONObject response, int method) {
                super.onSuccess(headerList, response, method);

                // Success and error codes both show the server's msg. Only code "2000" also
                // records the flag and finishes the screen.
                if("2000".equals(response.getString("code"))){
                    ToastUtil.showToast(FamilyApplication.myApplication,response.getString("msg"));
                    SPUtil.putString(CompilePhotosActivity.this,"add_photo_success","1");
                    finish();
                }else{
                    ToastUtil.showToast(FamilyApplication.myApplication,response.getString("msg"));
                }
            }

            @Override
            public void onFailure(int statusCode, String error_msg, int method) {
                super.onFailure(statusCode, error_msg, method);
                // On a network failure a generic message is shown and the screen stays open, so
                // the user can retry.
                ToastUtil.showToast(FamilyApplication.myApplication,"请求服务器失败");
            }
        });
    }

    @Override
    public void initData() {
        // Needs mStatus from the intent. A status other than "1", "3" or "4" leaves the label as
        // laid out and state at its default of 1.
        super.titleLeftAndCenter("编辑相册");
        mTv_right.setText("保存");
        mTv_right.setVisibility(View.VISIBLE);
        mEt_phone_name.setMyText(mName);
        mEt_photo_desc.setMyText(mDesc);
        switch (mStatus) {
            case "1":
                tv_permission.setMyText("好友可见");
                state = 1;
                break;
            case "3":
                tv_permission.setMyText("仅自己可见");
                state = 3;
                break;
            case "4":
                tv_permission.setMyText("宗亲好友可见");
                state = 4;
                break;
        }
    }

    private void sendNetData() {
        // Only the album name is required. An empty description is still sent.
        if(TextUtils.isEmpty(mEt_phone_name.getText().toString())){
            ToastUtil.showToast(FamilyApplication.myApplication,"相册名称不能为空");
            return;
        }
        NewPhotosReqBean bean = new NewPhotosReqBean();
        bean.setUid(uid);
        // Name and description are URL-encoded before they go into the bean. state is sent as
        // text, e.g. 4 becomes "4".
        bean.setTitle(StringUtil.urlEncode(mEt_phone_name.getText().toString()));
        bean.setDesc(StringUtil.urlEncode(mEt_photo_desc.getText().toString()));
        bean.setStatus(state + "");
        bean.setLabel_id(label_id);
        HttpRequest httpRequest = HttpRequest.getInstance();
        httpRequest.setReqBean(bean);
        httpRequest.setRequestFlag(0);
        httpRequest.setUrl(HttpAddress.EDIT_PHOTOS);
        httpRequest.start(new HttpCallBack(this) {
            @Override
            protected void onSuccess(Headers headerList, JSONObject response, int method) {
                super.onSuccess(headerList, response, method);

                // Like the delete, only code "2000" sets the flag and closes the screen. Any
                // other code only shows the server's message and keeps the screen open.
                ToastUtil.showToast(FamilyApplication.myApplication,response.getString("msg"));
                if("2000".equals(response.getString("code"))){
                    SPUtil.putString(CompilePhotosActivity.this,"add_photo_success","1");
                    finish();
                }
            }

            @Override
            public void onFailure(int statusCode, String error_msg, int method) {
                super.onFailure(statusCode, error_msg, method);
                ToastUtil.showToast(FamilyApplication.myApplication,"请求服务器失败");
            }
        });

    }

    @Override
    public void sureAndCancleAction(int viewId) {
        sendDeletePhotoReq();
    }

    @Override
    public void sureAction() {

    }

    @Override
    public void cancelAction() {

    }


}
