/*
 * Asks the server whether the current user, identified by the uid saved in SPUtil, may enter
 * family data, and reports the result through onCheckListener. On code "2000", an is_pay or
 * is_free value of 1 calls onSuccess. Otherwise a warning dialog offers paid opening, which calls
 * onGoOpen. Unless is_free is 2, the dialog also offers a free trial: that button sends a second
 * request and calls onSuccess when it also returns "2000". Any other code shows the server's msg
 * as a toast, and request failures produce no callback at all.
 */
package com.nortatra.familytree.manager;

import com.alibaba.fastjson.JSONObject;
import com.nortatra.familytree.attre.HttpAddress;
import com.nortatra.familytree.base.TopActivity;
import com.nortatra.familytree.nohttp.FastJsonRequest;
import com.nortatra.familytree.nohttp.HttpListener;
import com.nortatra.familytree.nohttp.ToastUtil;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import commonutils.SPUtil;

import customviews.CstWarnDialog;

/**
 * @Title: CheckFamilyIntroManager
 * @Package com.nortatra.familytree.manager
 */
public class CheckFamilyIntroManager
{
    /**
     * onSuccess means entry is allowed, either at once or after free-trial registration succeeds.
     * onGoOpen means the user chose the paid-opening button.
     */
    public interface onCheckListener {
        void onSuccess();

        void onGoOpen();
    }


    /**
     * 检查家族是否允许存入数据
     *
     * @param mActivity
     * @param listener
     */
    public static void check(final TopActivity mActivity, final onCheckListener listener)
    {
        Request request = new FastJsonRequest(HttpAddress.CHECK_INTRO);
        request.add("uid", SPUtil.getString(mActivity, "uid"));
        mActivity.request(0, request, new HttpListener()
        {
            @Override
            public void onSucceed(int what, Response response) {
                if (response.isSucceed()) {
                    JSONObject json = (JSONObject) response.get();
                    String msg = json.getString("msg");
                    if ("2000".equals(json.getString("code"))) {
                        JSONObject data = json.getJSONObject("data");
                        // Both flags are unboxed to int. The check below passes when either flag
                        // is 1; for example, is_pay 0 with is_free 1 allows entry without a
                        // dialog.
                        final int is_free = data.getInteger("is_free");
                        int availtion = data.getInteger("is_pay");
                        if (1 == availtion || 1 == is_free) {
                            //允许填写
                            if (listener != null)
                                listener.onSuccess();
                        } else {
                            //不允许填写
                            CstWarnDialog warnDialog = new CstWarnDialog(mActivity);
                            // The dialog text comes from the server's "message". The second button
                            // reads "取消" when is_free is 2; with that value, cancelAction does
                            // nothing. Any other value labels the button "免费体验" and registers a
                            // free trial.
                            warnDialog.showDialogAndSureOrCancel(data.getString("message"), 0, "付费开通", is_free == 2 ? "取消" : "免费体验", new CstWarnDialog.DialogAction()
                            {
                                @Override
                                public void sureAndCancleAction(int type) {
                                    if (listener != null)
                                        listener.onGoOpen();
                                }

                                @Override
                                public void cancelAction() {
                                    // The free-trial request is sent only when is_free is not 2,
                                    // and it uses the same stored uid as the first request.
                                    if (is_free != 2) {
                                        //注册免费用户
                                        Request request = new FastJsonRequest(HttpAddress.FREE_USE_GENEALOGY);
                                        request.add("uid", SPUtil.getString(mActivity, "uid"));
                                        mActivity.request(0, request, new HttpListener() {
                                            @Override
                                            public void onSucceed(int what, Response response) {
                                                if (response.isSucceed()) {
                                                    JSONObject json = (JSONObject) response.get();
                                                    String msg = json.getString("msg");
                                                    // The server's msg is toasted on both outcomes, but
                                                    // only code "2000" goes on to onSuccess, so a
                                                    // refused trial leaves the caller without any
                                                    // callback.
                                                    if ("2000".equals(json.getString("code"))) {
                                                        ToastUtil.showToast(msg);
                                                        if (listener != null)
                                                            listener.onSuccess();
                                                    }else{
                                                        ToastUtil.showToast(msg);
                                                    }
                                                }
                                            }

                                            @Override
                                            public void onFailed(int what, Response response) {
                                            }
                                        }, false, true);
                                    }

                                }

                                // Left empty, so this dialog action has no effect here.
                                @Override
                                public void sureAction() {
                                }
                            });
                        }
                    } else {
                        ToastUtil.showToast(msg);
                    }
                }
            }

            // A failed request calls neither listener method, so callers must not wait for one.
            @Override
            public void onFailed(int what, Response response) {

            }
        }, false, true);
    }
}
