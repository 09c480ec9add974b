/*
 * Receives WeChat SDK callbacks for an authorization request and turns the returned code into a
 * server call. initData hands the launch intent to FamilyApplication.mWxApi, which calls onReq or
 * onResp. A successful auth response posts the code to one of two endpoints, and the reply comes
 * back to onSucceed or onFailed under the same what value. The activity stays open only while that
 * request runs.
 */
package com.nortatra.familytree.wxapi;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSONObject;
import com.nortatra.familytree.FamilyApplication;
import com.nortatra.familytree.MainActivity;
import com.nortatra.familytree.activity.assist.WxLoginActivity;
import com.nortatra.familytree.attre.HttpAddress;
import com.nortatra.familytree.base.TopActivity;
import com.nortatra.familytree.nohttp.FastJsonRequest;
import com.nortatra.familytree.nohttp.HttpListener;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.yanzhenjie.nohttp.rest.Response;

import commonutils.SPUtil;
import commonutils.StringUtil;

import customviews.ToastUtil;

/**
 * 微信授权回调：WX_FLAG 0 微信登录，100 提现绑定微信
 */
public class WXEntryActivity extends TopActivity implements IWXAPIEventHandler, HttpListener<JSONObject> {

    @Override
    public void initComponents() {

    }

    @Override
    public void initView() {

    }

    @Override
    public void initListener() {

    }

    @Override
    public void initData() {
        // handleIntent returns false when the intent is not an SDK callback; since no callback
        // will follow, the activity closes at once.
        if (!FamilyApplication.mWxApi.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.errCode == BaseResp.ErrCode.ERR_OK && resp instanceof SendAuth.Resp) {
            String code = ((SendAuth.Resp) resp).code;
            // WX_FLAG is read when the response arrives, so the screen starting authorization must
            // set it beforehand; any value other than 100 is treated as a login.
            if (FamilyApplication.WX_FLAG == 100) {
                //提现绑定微信
                FastJsonRequest request = new FastJsonRequest(HttpAddress.MONEY_BIND_WECHAT);
                request.add("uid", SPUtil.getString(this, "uid"));
                request.add("code", code);
                request(100, request, this, false, true);
            } else {
                //微信登录
                FastJsonRequest request = new FastJsonRequest(HttpAddress.WEIXIN_LOGIN);
                request.add("code", code);
                request(0, request, this, false, true);
            }
            // Skips finish so the activity stays alive until onSucceed or onFailed closes it.
            return;
        }
        // Any other error code closes the activity without a toast.
        if (resp.errCode == BaseResp.ErrCode.ERR_AUTH_DENIED) {
            ToastUtil.showToast(this, "用户拒绝授权");
        } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            ToastUtil.showToast(this, "用户取消授权");
        }
        finish();
    }

    @Override
    public void onSucceed(int what, Response<JSONObject> response) {
        JSONObject jsonObject = response.get();
        if ("2000".equals(jsonObject.getString("code"))) {
            if (what == 0) {
                JSONObject data = jsonObject.getJSONObject("data");
                // A non-empty uid means a known account: its mobile and uid are stored and the
                // main screen opens. Data without uid goes to WxLoginActivity as JSON text, and
                // null data just closes the activity.
                if (data != null && !StringUtil.isEmpty(data.getString("uid"))) {
                    //已绑定手机的用户
                    SPUtil.putString(this, "phone", data.getString("mobile"));
                    SPUtil.putString(this, "uid", data.getString("uid"));
                    startActivity(new Intent(this, MainActivity.class));
                } else if (data != null) {
                    Intent intent = new Intent(this, WxLoginActivity.class);
                    intent.putExtra("jsonObject", data.toJSONString());
                    startActivity(intent);
                }
            } else if (what == 100) {
                // Sent through LocalBroadcastManager, so only receivers registered with that
                // manager get it.
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("WX_BIND_SUCCESS_TiXian"));
            }
        } else {
            ToastUtil.showToast(this, jsonObject.getString("msg"));
        }
        finish();
    }

    @Override
    public void onFailed(int what, Response<JSONObject> response) {
        // A failed request closes the activity without telling the user.
        finish();
    }
}
