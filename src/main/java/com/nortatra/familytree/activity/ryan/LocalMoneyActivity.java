/*
 * Lets the user send an amount to another member, named by the otherid extra and optionally a
 * branch_id, after a pay-password step. A tap on the confirm button first asks the server whether
 * a pay password exists. Without one, the user is sent to KeySetActivity. Otherwise a popup with a
 * password field and a custom keyboard opens, and once the field is full the transfer is sent with
 * the typed password. Both requests go through the singleton HttpRequest and share one callback,
 * which tells them apart by the request flag: 0 for the password check, 1 for the transfer.
 */
package com.nortatra.familytree.activity.ryan;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.nortatra.familytree.R;
import com.nortatra.familytree.attre.HttpAddress;
import com.nortatra.familytree.base.BaseActivity;
import com.nortatra.familytree.callback.HttpCallBack;
import com.nortatra.familytree.nohttp.ToastUtil;
import com.nortatra.familytree.okhttp.https.HttpRequest;
import com.nortatra.familytree.vo.request.CheckReq;
import com.nortatra.familytree.vo.request.LocalMoneyTranseReq;
import com.nortatra.familytree.zyxpassword.CustomerKeyboard;
import com.nortatra.familytree.zyxpassword.PasswordEditText;

import commonutils.GeneralUtil;
import commonutils.SPUtil;
import commonutils.StringUtil;

import okhttp3.Headers;

public class LocalMoneyActivity extends BaseActivity implements View.OnClickListener, PasswordEditText.PasswordFullListener, CustomerKeyboard.CustomerKeyboardClickListener {
    private EditText et_ammount;
    private TextView tv_sure;

    private View pop_tixian;
    private PopupWindow popupWindow_password;
    private String otherid = "";
    private ImageView iv_close;
    private PasswordEditText pet_password;
    private TextView tv_forget_password;
    private CustomerKeyboard ck_keyboard;
    private LinearLayout ll_mains;
    private String branch_id;

    /**
     * Handles replies to both requests. requestCode carries the flag set before start, so 0 is the
     * password check and any other value is handled as the transfer reply.
     */
    HttpCallBack callback = new HttpCallBack(this) {
        @Override
        protected void onSuccess(Headers headers, JSONObject response, int requestCode) {
            super.onSuccess(headers, response, requestCode);
            String code = response.getString("code");
            String msg = response.getString("msg");
            if (0 == requestCode) {
                if ("2000".equals(code)) {
                    // The redirect or popup happens only when code is "2000" and data is a JSON
                    // object; any other password-check reply is dropped without a message.
                    if (null != response.get("data") && response.get("data") instanceof JSONObject) {
                        JSONObject jsonObject = response.getJSONObject("data");
                        if (jsonObject.getInteger("is_have") == 0) {
                            //未设置支付密码
                            Intent intent = new Intent();
                            intent.setClass(LocalMoneyActivity.this, KeySetActivity.class);
                            intent.putExtra("type", "fromeLocal");
                            startActivity(intent);
                        } else {
                            //已设置支付密码
                            GeneralUtil.hideKeyboard(LocalMoneyActivity.this);
                            // The system keyboard was hidden just before, so only the popup's own
                            // keyboard is in view; the popup is anchored to tv_sure at the bottom
                            // of the window with no offset.
                            popupWindow_password.showAtLocation(tv_sure, Gravity.BOTTOM, 0, 0);
                        }
                    }
                }

            } else {
                ToastUtil.showToast(msg);
                // On code "2000" the screen closes after the message; on any other code it stays
                // open with the password popup already dismissed, so the user can confirm again.
                if ("2000".equals(code)) {
                    ToastUtil.showToast(msg);
                    finish();
                } else {
                    ToastUtil.showToast(msg);
                }
            }
        }

        @Override
        public void onFailure(int s, String response, int what) {
            super.onFailure(s, response, what);
        }
    };

    @Override
    public void initComponents() {
        // getStringExtra returns null when an extra is absent, so otherid can end up null despite
        // its "" initial value; a null or empty branch_id is left out of the transfer request.
        otherid = getIntent().getStringExtra("otherid");
        branch_id = getIntent().getStringExtra("branch_id");
        //取现密码
        pop_tixian = View.inflate(this, R.layout.pop_tixian, null);
        // initView looks up the close icon, password field, forgot link, keyboard and layout
        // inside pop_tixian, so this inflation has to run before it.
        popupWindow_password = getPopupWindow(pop_tixian);
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_local_money);
        tv_sure = (TextView) findViewById(R.id.tv_sure);
        et_ammount = (EditText) findViewById(R.id.et_ammount);
        //取现密码
        iv_close = (ImageView) pop_tixian.findViewById(R.id.iv_close);
        pet_password = (PasswordEditText) pop_tixian.findViewById(R.id.pet_password);
        tv_forget_password = (TextView) pop_tixian.findViewById(R.id.tv_forget_password);
        ck_keyboard = (CustomerKeyboard) pop_tixian.findViewById(R.id.ck_keyboard);
        ll_mains = (LinearLayout) pop_tixian.findViewById(R.id.ll_mains);
    }

    @Override
    public void initListener() {
        tv_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkKey();
            }
        });
        iv_close.setOnClickListener(this);
        tv_forget_password.setOnClickListener(this);
        ck_keyboard.setOnClickListener(this);
        // Key presses from the custom keyboard arrive in click and delete, which append to or trim
        // the password field; the field reports a full password through passwordFull.
        ck_keyboard.setOnCustomerKeyboardClickListener(this);
        pet_password.setOnPasswordFullListener(this);
    }

    @Override
    public void initData() {
        titleLeftAndCenter("家宝金");

    }

    /**
     * Rejects an empty amount with a toast before any request is made, then asks the server, with
     * the stored uid, whether a pay password exists. The amount text is read again only in
     * LOCAL_TRANSE.
     */
    public void checkKey() {
        if (StringUtil.isEmpty(et_ammount.getText().toString())) {
            ToastUtil.showToast("请输入转账金额");
            return;
        }
        CheckReq req = new CheckReq();
        req.setUid(SPUtil.getString(LocalMoneyActivity.this, "uid"));
        HttpRequest request = HttpRequest.getInstance();
        request.setUrl(HttpAddress.CHECK_KEY);
        request.setReqBean(req);
        request.setRequestFlag(0);
        request.start(callback);

    }

    /**
     * Builds the transfer with the stored uid as payer, otherid as payee, the amount text as typed
     * and the given password. After the request starts, the password field is cleared and the
     * popup dismissed, so a retry begins with an empty field.
     */
    public void LOCAL_TRANSE(String pay_pass) {
        LocalMoneyTranseReq req = new LocalMoneyTranseReq();
        req.setPay_uid(SPUtil.getString(LocalMoneyActivity.this, "uid"));
        req.setPayee_uid(otherid);
        if (!StringUtil.isEmpty(branch_id)) {
            req.setBranch_id(branch_id);
        }
        req.setAmount(et_ammount.getText().toString());
        req.setPay_pass(pay_pass);
        HttpRequest request = HttpRequest.getInstance();
        request.setUrl(HttpAddress.LOCAL_MONEY_TRANSE);
        request.setReqBean(req);
        request.setRequestFlag(1);
        request.start(callback);
        pet_password.deleteAll();
        popupWindow_password.dismiss();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void passwordFull(String pay_pass) {
        //转账的时候有密码了
        LOCAL_TRANSE(pay_pass);

    }

    @Override
    public void click(String content) {
        pet_password.addPassword(content);
    }

    @Override
    public void delete() {
        pet_password.deleteLastPassword();
    }

}
