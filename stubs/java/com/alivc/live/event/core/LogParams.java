// Stand-in for the Alivc live SDK's LogParams: gathers the fields of one report from its callback.
package com.alivc.live.event.core;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class LogParams {

    public interface OnParamGetCallback {
        String getTopic();

        Map<String, String> getTopicParam();

        String getPushUrl();

        String getSessionId();

        String getPushId();

        boolean isPush();

        String beautyOpen();

        Map<String, String> getExtraParam();

        String getModule();
    }

    private Context mContext;
    private OnParamGetCallback mCallback;

    public LogParams(Context context, OnParamGetCallback callback) {
        mContext = context;
        mCallback = callback;
    }

    /**
     * Reads every field from the callback now, on the calling thread. Topic and extra params are
     * merged in last.
     */
    public Map<String, String> getLogPublicParams() {
        Map<String, String> params = new HashMap<>();
        params.put("app_id", mContext.getPackageName());
        params.put("module", mCallback.getModule());
        params.put("topic", mCallback.getTopic());
        params.put("session_id", mCallback.getSessionId());
        params.put("push_id", mCallback.getPushId());
        params.put("push_url", mCallback.getPushUrl());
        params.put("is_push", String.valueOf(mCallback.isPush()));
        params.put("beauty", mCallback.beautyOpen());
        Map<String, String> topicParam = mCallback.getTopicParam();
        if (topicParam != null) {
            params.putAll(topicParam);
        }
        Map<String, String> extraParam = mCallback.getExtraParam();
        if (extraParam != null) {
            params.putAll(extraParam);
        }
        return params;
    }
}
