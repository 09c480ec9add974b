/*
 * Extends HttpRequestCallback so that every finished request, successful or failed, first runs the
 * base handling and then dismisses the given TopActivity's progress dialog. On failure it also
 * shows a toast saying the server did not respond or the connection failed. If the activity is
 * null, both UI steps are skipped.
 */
package com.nortatra.familytree.callback;

import com.alibaba.fastjson.JSONObject;
import com.nortatra.familytree.base.TopActivity;
import com.nortatra.familytree.okhttp.https.HttpRequestCallback;

import customviews.ToastUtil;

import okhttp3.Headers;

public class HttpCallBack extends HttpRequestCallback {

    private TopActivity activity;

    public HttpCallBack(TopActivity activity){

        this.activity=activity;
    }


    @Override
    protected void onSuccess(Headers headers, JSONObject jsonObject, int code) {
        super.onSuccess(headers, jsonObject, code);
        if(activity!=null) {
            activity.dismissProgressDialog();
        }
    }

    @Override
    public void onFailure(int code, String e, int type) {
        super.onFailure(code, e, type);
        if(activity!=null) {
            activity.dismissProgressDialog();
            ToastUtil.showToast(activity,"服务器无响应或连接异常");
        }
    }
}
