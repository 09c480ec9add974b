/*
 * Handles WeChat SDK callbacks after a payment and turns the result into app state and broadcasts.
 * initData lets FamilyApplication.mWxApi dispatch the intent to onReq or onResp. Only pay
 * responses are acted on, and the activity finishes in every path.
 */
package com.nortatra.familytree.wxapi;

import android.content.Intent;

import com.nortatra.familytree.FamilyApplication;
import com.nortatra.familytree.attre.Constant;
import com.nortatra.familytree.base.TopActivity;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import commonutils.SPUtil;

/**
 * 微信支付回调：礼物（wxPayType 3/4/5）通知送礼的界面，账本（1）记为已开通，家谱会员（2）记下标志由开通界面关闭，
 * 其余支付由商城订单、拓展、充值界面各自的广播接收
 */
public class WXPayEntryActivity extends TopActivity implements IWXAPIEventHandler {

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
        // Responses of other types do nothing except close the activity.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            //用后清零，不设 wxPayType 的界面付款时不会沿用上一次的
            int payType = FamilyApplication.wxPayType;
            FamilyApplication.wxPayType = 0;
            // For gift payments, failures and cancels send nothing, so the waiting screen hears
            // only about success.
            if (payType == 3 || payType == 4 || payType == 5) {
                //3 祠堂礼物 4 拜祖礼物 5 直播礼物
                if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                    sendBroadcast(new Intent(payType == 3 ? Constant.FINISH_CITANG_ACTIVITY
                            : payType == 4 ? Constant.FINISH_BAIZU_ACTIVITY : Constant.FINISH_LIVE_ACTIVITY));
                }
            } else if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                // Every other payType, including the cleared 0, sends both refresh broadcasts on
                // success after recording type 1 or 2.
                if (payType == 1) {
                    FamilyApplication.isOpenBook = true;
                } else if (payType == 2) {
                    SPUtil.putString(FamilyApplication.myApplication, "jiapu_wx_flag", "1");
                }
                // Sent with the Context sendBroadcast, not LocalBroadcastManager, so receivers
                // must register through a Context.
                sendBroadcast(new Intent("com.refresh.tuozhanpay"));
                sendBroadcast(new Intent(Constant.FINISH_CHARGE_ACTIVITY));
            } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                // Error codes other than cancel send no broadcast.
                sendBroadcast(new Intent("com.refresh.tuozhanpay_cancle"));
            }
        }
        finish();
    }
}
