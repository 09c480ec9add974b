/*
 * Lets the user edit one profile field, chosen by the "type" extra, and saves it to the server.
 * initComponents reads type, data and coin from the intent and inflates the payment password
 * popup. initView binds the screen, and initData sets the title and input type from type and shows
 * the decoded current value. On save, name and surname go through a FastJsonRequest kept in the
 * request field. When coin is non-empty that request waits for a fee dialog and then the password
 * popup, whose completed entry is added to the same request before it is sent. Every other type is
 * encoded into an EditInfoReBean and posted through the shared HttpRequest instance, so the type
 * spellings in initData and postEdit must stay in step.
 */
package com.nortatra.familytree.activity;

import android.content.Intent;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.nortatra.familytree.R;
import com.nortatra.familytree.attre.HttpAddress;
import com.nortatra.familytree.activity.assist.FindPassForeActivity;
import com.nortatra.familytree.base.BaseActivity;
import com.nortatra.familytree.callback.HttpCallBack;
import com.nortatra.familytree.nohttp.FastJsonRequest;
import com.nortatra.familytree.nohttp.HttpListener;
import com.nortatra.familytree.okhttp.https.HttpRequest;
import com.nortatra.familytree.vo.request.EditInfoReBean;
import com.nortatra.familytree.zyxpassword.CustomerKeyboard;
import com.nortatra.familytree.zyxpassword.PasswordEditText;
import com.yanzhenjie.nohttp.rest.Response;

import commonutils.GeneralUtil;
import commonutils.SPUtil;
import commonutils.StringUtil;

import customviews.CstWarnDialog;
import customviews.ToastUtil;
import customviews.cstview.MyEditText;
import customviews.cstview.MyTextView;

import okhttp3.Headers;

public class CommonSettingActivity extends BaseActivity implements View.OnClickListener,HttpListener<JSONObject>,
        CstWarnDialog.DialogAction,CustomerKeyboard.CustomerKeyboardClickListener,PasswordEditText.PasswordFullListener{
    /**
     * Selects the title, the input type and which server field is written; it is compared with
     * equals in initData, postEdit and passwordFull.
     */
    private  String type="";
    private CstWarnDialog cstWarnDialog;
    private MyTextView tv_right;
    private TextView tv_title,tv_forget_password;
    private ImageView iv_close;
    private MyEditText et_data;
    /**
     * data is the stored value of the field, shown after URL decoding. coin, when non-empty, is
     * the fee amount quoted in the confirm dialog, and it makes name and surname saves go through
     * the password step.
     */
    private String data,coin;
    private View pop_tixian;
    private PopupWindow popupWindow_password;
    private ImageView iv_sao;
    private PasswordEditText pet_password;
    private CustomerKeyboard ck_keyboard;
    private LinearLayout ll_mains;
    /**
     * Built in postEdit for name and surname and kept here so that passwordFull can add the
     * password and send it after the popup closes. passwordFull relies on postEdit having assigned
     * it first.
     */
    private FastJsonRequest request;
    /**
     * Trimmed text captured when save is tapped and read by postEdit.
     */
    private String input_data;
    @Override
    public void initComponents() {
        pop_tixian= View.inflate(this,R.layout.pop_tixian,null);
        popupWindow_password=getPopupWindow(pop_tixian);
        // These views are looked up in pop_tixian rather than in the activity layout, because the
        // popup is a separate view tree.
        iv_close = (ImageView) pop_tixian.findViewById(R.id.iv_close);
        pet_password = (PasswordEditText)pop_tixian.findViewById(R.id.pet_password);
        tv_forget_password = (TextView) pop_tixian.findViewById(R.id.tv_forget_password);
        ck_keyboard = (CustomerKeyboard) pop_tixian.findViewById(R.id.ck_keyboard);
        ll_mains = (LinearLayout) pop_tixian.findViewById(R.id.ll_mains);

        // coin decides whether a name or surname save needs the fee dialog; data is the value
        // shown for editing.
        Intent intent = getIntent();
        if (intent != null) {
            type = intent.getStringExtra("type");
            data = intent.getStringExtra("data");
            coin = intent.getStringExtra("coin");
        }
    }

    @Override
    public void initView() {
        setContentView(R.layout.act_editsetname);
        tv_title = (TextView) findViewById(R.id.tv_title);
        iv_sao = (ImageView) findViewById(R.id.iv_sao);
        tv_right = (MyTextView) findViewById(R.id.tv_right);
        et_data = (MyEditText) findViewById(R.id.et_data);
    }

    @Override
    public void initListener() {
        tv_right.setOnClickListener(this);
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow_password.dismiss();
            }
        });
        tv_forget_password.setOnClickListener(this);
        ck_keyboard.setOnClickListener(this);
        ck_keyboard.setOnCustomerKeyboardClickListener(this);
        pet_password.setOnPasswordFullListener(this);
        iv_sao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent();
                intent.setClass(CommonSettingActivity.this,ScanActivity.class);
                // The scanner is started with request code 100, but onActivityResult selects on
                // the result code 821 instead.
                startActivityForResult(intent,100);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 821 is used. Its recommend_id extra replaces the field text, which is
        // how the scan button, shown only for id_tuijian, fills in the ID.
        if(resultCode==821){
            String recommend_id = data.getStringExtra("recommend_id");
            et_data.setText(recommend_id);
        }
    }

    @Override
    public void initData() {
        cstWarnDialog = new CstWarnDialog(this);
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setText("保存");
        // Each known type sets both the layout title and the base title bar. A type that matches
        // no branch keeps the default titles. Only "age" limits the keyboard to digits, and
        // "industry" is accepted by postEdit but has no title here.
        if(type.equals("name")){
            tv_title.setText("真实姓名");
            titleLeftAndCenter("真实姓名");
        }else if(type.equals("currentAddress")) {
            tv_title.setText("现居地址");
            titleLeftAndCenter("现居地址");
        }else if(type.equals("orangeAddress")) {
            tv_title.setText("原居地址");
            titleLeftAndCenter("原居地址");
        }else if(type.equals("id_number")) {
            tv_title.setText("身份证");
            titleLeftAndCenter("身份证");
        }else if(type.equals("id_tuijian")) {
            tv_title.setText("姓氏传承ID");
            titleLeftAndCenter("姓氏传承ID");
            iv_sao.setVisibility(View.VISIBLE);
        }else if(type.equals("hobby")) {
            tv_title.setText("爱好");
            titleLeftAndCenter("爱好");
        }else if(type.equals("surname")) {
            tv_title.setText("姓氏");
            titleLeftAndCenter("姓氏");
        }else if(type.equals("requirement")) {
            tv_title.setText("需求");
            titleLeftAndCenter("需求");
        }else if(type.equals("specialty")) {
            tv_title.setText("特长");
            titleLeftAndCenter("特长");
        }else if(type.equals("age")) {
            tv_title.setText("年龄");
            titleLeftAndCenter("年龄");
            et_data.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
        // The value arrives URL-encoded and is decoded for display; postEdit encodes the edited
        // text again before sending it.
        et_data.setMyText(StringUtil.urlDecode(data));
    }

    @Override
    public void onClick(View v) {
        // One handler serves tv_right, tv_forget_password and the keyboard view. Only tv_right
        // validates and submits the field; the forget link opens the payment password recovery.
        if (v.getId() == R.id.tv_forget_password) {
            Intent intent = new Intent(this, FindPassForeActivity.class);
            intent.putExtra("isPayType", true);
            startActivity(intent);
            return;
        } else if (v.getId() != R.id.tv_right) {
            return;
        }
        // Because the text is trimmed, input made only of spaces counts as empty and is rejected.
        input_data = et_data.getText().toString().trim();
        if(StringUtil.isEmpty(input_data)){
            ToastUtil.showToast(this,"输入内容不能为空");
            return;
        }
        // Disabled so a second tap cannot send a duplicate request. Only the shared-request
        // failure path and cancelling the fee dialog turn it back on. The name and surname paths
        // otherwise leave it disabled, even after
        // an error reply.
        tv_right.setEnabled(false);
        postEdit();
    }

    /**
     * Name and surname use their own endpoints with what-codes 0 and 1, and onSucceed treats both
     * the same way. When coin is non-empty the request is only built here and is sent later from
     * passwordFull. Other types show a progress dialog and post an EditInfoReBean that carries uid
     * plus the one field matching type.
     */
    private void postEdit(){
        if(type.equals("name")){
            request = new FastJsonRequest(HttpAddress.EDIT_TRUENAME);
            request.add("uid", SPUtil.getString(this,"uid"));
            request.add("user_login", StringUtil.urlEncode(input_data));
            if(StringUtil.isEmpty(coin)){
                request(0,request,this,false,true);
            }else{
                // The action id, 0 here and 1 for surname, comes back in sureAndCancleAction,
                // which opens the password popup for both.
                cstWarnDialog.showDialogAndSureOrCancel("修改姓名需要"+coin+"家宝金",0,"确定修改","取消",this);
            }
        }else if(type.equals("surname")){
            request = new FastJsonRequest(HttpAddress.EDIT_SURNAME);
            request.add("uid", SPUtil.getString(this,"uid"));
            request.add("surname", StringUtil.urlEncode(input_data));
            if(StringUtil.isEmpty(coin)){
                request(1,request,this,false,true);
            }else {
                cstWarnDialog.showDialogAndSureOrCancel("修改姓氏需要"+coin+"家宝金",1,"确定修改","取消",this);
            }
        }else {
            showProgressDialog(this);
            EditInfoReBean reBean = new EditInfoReBean();
            reBean.setUid(SPUtil.getString(this, "uid"));
            if (type.equals("name")) {
                reBean.setUser_login(StringUtil.urlEncode(input_data));
            } else if (type.equals("currentAddress")) {
                reBean.setAddress(StringUtil.urlEncode(input_data));
            } else if (type.equals("orangeAddress")) {
                reBean.setAddress_old(StringUtil.urlEncode(input_data));
            } else if (type.equals("id_number")) {
                reBean.setId_number(StringUtil.urlEncode(input_data));
            } else if (type.equals("id_tuijian")) {
                reBean.setRecommend_id(StringUtil.urlEncode(input_data));
            } else if (type.equals("hobby")) {
                reBean.hobby = StringUtil.urlEncode(input_data);
            } else if (type.equals("industry")) {
                reBean.industry = StringUtil.urlEncode(input_data);
            } else if (type.equals("requirement")) {
                reBean.requirement = StringUtil.urlEncode(input_data);
            } else if (type.equals("specialty")) {
                reBean.specialty = StringUtil.urlEncode(input_data);
            } else if (type.equals("age")) {
                reBean.age = StringUtil.urlEncode(input_data);
            }
            // This local variable hides the request field, so the FastJsonRequest kept for
            // passwordFull is not touched on this path. The url and bean are set before start.
            HttpRequest request = HttpRequest.getInstance();
            request.setUrl(HttpAddress.APP_EDIT_URL);
            request.setReqBean(reBean);
            request.start(callback);
        }
    }

    /**
     * Handles replies on the EditInfoReBean path. Code "2000" closes the screen, and any other
     * reply leaves it open. A failure turns the save button back on.
     */
    HttpCallBack callback = new HttpCallBack(this){
        @Override
        protected void onSuccess(Headers headers, JSONObject response, int requestFlag) {
            super.onSuccess(headers, response, requestFlag);
            if ("2000".equals(response.getString("code"))) {
                finish();
            }
        }

        @Override
        public void onFailure(int error, String message, int requestFlag) {
            super.onFailure(error, message, requestFlag);
            tv_right.setEnabled(true);
        }
    };

    @Override
    public void onSucceed(int what, Response<JSONObject> response) {
        // Handles what-codes 0 and 1 in the same way. It shows the server msg in both cases and
        // closes the screen only on code "2000".
        JSONObject object = response.get();
        if ("2000".equals(object.getString("code"))) {
            ToastUtil.showToast(CommonSettingActivity.this,object.getString("msg"));
            finish();
        }else{
            ToastUtil.showToast(CommonSettingActivity.this,object.getString("msg"));
        }
    }

    @Override
    public void onFailed(int what, Response<JSONObject> response) {

    }

    /**
     * Both action ids do the same thing. The system keyboard is hidden first because the popup
     * brings its own keypad, and then the password popup is shown at the bottom.
     */
    @Override
    public void sureAndCancleAction(int action) {
        if(action==0){
            GeneralUtil.hideKeyboard(this);
            popupWindow_password.showAtLocation(tv_title, Gravity.BOTTOM, 0, 0);
        }else if(action==1){
            GeneralUtil.hideKeyboard(this);
            popupWindow_password.showAtLocation(tv_title, Gravity.BOTTOM, 0, 0);
        }
    }

    @Override
    public void cancelAction() {
        tv_right.setEnabled(true);
    }

    @Override
    public void sureAction() {

    }

    @Override
    public void click(String str) {
        pet_password.addPassword(str);
    }

    @Override
    public void delete() {
        pet_password.deleteLastPassword();
    }

    @Override
    public void passwordFull(String passwordComplete) {
        request.add("password",passwordComplete);
        if(type.equals("name")){
            request(0,request,this,false,true);
        }else{
            request(1,request,this,false,true);
        }
        pet_password.deleteAll();
        popupWindow_password.dismiss();
    }
}
