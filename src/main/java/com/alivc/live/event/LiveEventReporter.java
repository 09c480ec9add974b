/*
 * Reports SDK usage and device load to a log service. Each report is a LogParams built from a
 * BaseParamGetCallback subclass. The subclass supplies the topic and topic parameters, along with
 * common fields read live from the engine: push URL, session and push ids, publishing state and
 * beauty mode. sendAsync collects the parameters on the calling thread and sends them under the
 * "alilive-log" name on a new thread for each report. Construction sends hardware info at once and
 * schedules a repeat every 10 seconds through the Handler, which continues until destory cancels
 * the pending message.
 */
package com.alivc.live.event;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.alivc.live.AliLiveBeautyManager;
import com.alivc.live.AliLiveEngine;
import com.alivc.live.event.core.LogParams;
import com.alivc.live.event.core.LogSender;
import com.alivc.live.event.core.ProcessCpuTracker;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * liveEventReporter
 */
public class LiveEventReporter {

    private Context mContext = null;

    /**
     * A random UUID fixed for this reporter's lifetime; mPushId also starts random, but
     * refreshPushId replaces it.
     */
    private String mSessionId = null;

    private String mPushId = null;

    /**
     * 引擎实例
     */
    private AliLiveEngine mLiveEngine = null;

    /**
     * 程序cpu使用率
     */
    private ProcessCpuTracker processCpuTracker = null;

    /**
     * Built without an explicit Looper, so it runs on the thread that created the reporter. Each
     * WHAT_10SEC message triggers sendHardwareInfo, which posts the next one, forming the
     * 10-second loop.
     */
    private Handler timer = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == WHAT_10SEC) {
                sendHardwareInfo();
            }

        }
    };

    /**
     * Message code for the loop, not the delay; the 10-second delay is set in sendHardwareInfo.
     */
    private int WHAT_10SEC = 1000;

    /**
     * Topic定义
     */
    public enum Topic {
        /**
         * 行为上报
         */
        action("action"),
        /**
         * 事件上报
         */
        event("event"),

        /**
         * 错误上报
         */
        error("error"),

        /**
         * 网络或rtc上报
         */
        alirtc("alirtc"),

        /**
         * 本地rtmp上报的事件
         */
        rtmpReport("rtmpReport");

        private String mValue;

        Topic(String value) {
            this.mValue = value;
        }

        public String getValue() {
            return mValue;
        }
    }

    /**
     * Defaults shared by all reports. Topic and topic parameters return null, and both report
     * kinds here override them. The remaining fields are read from the engine and from this
     * reporter each time they are called.
     */
    private class BaseParamGetCallback implements LogParams.OnParamGetCallback {

        @Override
        public String getTopic() {
            return null;
        }

        @Override
        public Map<String, String> getTopicParam() {
            return null;
        }

        @Override
        public String getPushUrl() {
            return mLiveEngine.getPublishUrl();
        }

        @Override
        public String getSessionId() {
            return mSessionId;
        }

        @Override
        public String getPushId() {
            return mPushId;
        }

        @Override
        public boolean isPush() {
            return mLiveEngine.isPublishing();
        }

        @Override
        public String beautyOpen() {
            String beautyOpen = "Off";

            // Any enable type other than Basic, including Off, reports "Off".
            AliLiveBeautyManager.EnableType enableType = mLiveEngine.getBeautyManager().getEnableType();
            if (enableType == AliLiveBeautyManager.EnableType.Off) {
                beautyOpen = "Off";
            } else if (enableType == AliLiveBeautyManager.EnableType.Basic) {
                beautyOpen = "Basic";
            }

            return beautyOpen;
        }

        @Override
        public Map<String, String> getExtraParam() {

            return getExtraParamImpl();
        }

        @Override
        public String getModule() {
            return "AliLiveSDK";
        }
    }

    public LiveEventReporter(Context context, AliLiveEngine aliLiveEngine) {
        mContext = context;
        mLiveEngine = aliLiveEngine;

        mSessionId = UUID.randomUUID().toString();
        mPushId = UUID.randomUUID().toString();

        processCpuTracker = new ProcessCpuTracker();

        sendHardwareInfo();
    }

    /**
     * Returns null when the config's extra is null or empty; otherwise it returns a one-entry map,
     * e.g. extra "abc" gives {extra=abc}.
     */
    private Map<String, String> getExtraParamImpl() {
        String extra = mLiveEngine.getAliLiveConfig().extra;

        if (null != extra && !extra.isEmpty()) {
            Map<String, String> extraParam = new HashMap<>();
            extraParam.put("extra", extra);
            return extraParam;
        }

        return null;
    }


    private void sendHardwareInfo() {
        sendAsync(new LogParams(mContext, new BaseParamGetCallback() {
            @Override
            public Map<String, String> getTopicParam() {
                Map<String, String> hardwareParams = new HashMap<>();
                hardwareParams.put("value", "hardwareInfo");

                // CPU usage is refreshed just before it is read.
                processCpuTracker.updateCpuUsages(mContext);
                hardwareParams.put("cpu", "" + processCpuTracker.getMyPicCpuPercent());

                // totalMemory is in bytes and is converted to MiB, e.g. 52428800 bytes becomes
                // 50.0.
                double mem = Runtime.getRuntime().totalMemory();
                hardwareParams.put("mem", "" + (float) (mem * 1.0 / (1024.0 * 1024.0)));
                return hardwareParams;
            }

            @Override
            public String getTopic() {
                return Topic.event.getValue();
            }
        }));

        // Dropping any pending message before posting keeps only one loop alive, even though
        // sendHardwareInfo is called both by the constructor and by the handler.
        timer.removeMessages(WHAT_10SEC);
        timer.sendEmptyMessageDelayed(WHAT_10SEC, 10 * 1000);
    }

    /**
     * Cancels the pending tick, which ends the hardware loop; reports already handed to sendAsync
     * still go out.
     */
    public void destory() {
        timer.removeMessages(WHAT_10SEC);
    }

    /**
     * Gives later reports a new push id while the session id stays the same.
     */
    public void refreshPushId() {
        mPushId = UUID.randomUUID().toString();
    }


    /**
     * 事件log
     *
     * @param topic 分类
     * @param param 参数
     */
    public void sendEvent(final Topic topic, final String action, final Map<String, String> param) {

        sendAsync(new LogParams(mContext, new BaseParamGetCallback() {
            @Override
            public String getTopic() {
                return topic.getValue();
            }

            @Override
            public Map<String, String> getTopicParam() {

                Map<String, String> topicParam = new HashMap<>();

                // The action is stored under "value" first, so a caller param with the key "value"
                // overwrites it.
                topicParam.put("value", action);

                if (null != param && !param.isEmpty()) {
                    topicParam.putAll(param);
                }

                return topicParam;
            }

            @Override
            public Map<String, String> getExtraParam() {

                return getExtraParamImpl();
            }
        }));
    }

    private void sendAsync(LogParams logParams) {

        // The parameters are collected here on the calling thread, so engine state is read at the
        // moment of the call. Only the send is moved to a new thread, one per report, and separate
        // threads carry no ordering between reports.
        final Map<String, String> commonParams = logParams.getLogPublicParams();

        Runnable sendRunnable = new Runnable() {
            @Override
            public void run() {
                LogSender.sendActually("alilive-log", commonParams);
            }
        };

        new Thread(sendRunnable).start();
    }
}
