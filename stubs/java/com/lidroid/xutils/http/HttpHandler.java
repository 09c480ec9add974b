// Working replacement for xUtils' HttpHandler: the handle of a running request, which can cancel it.
package com.lidroid.xutils.http;

import android.os.Handler;

import com.lidroid.xutils.http.callback.RequestCallBack;

import okhttp3.Call;

public class HttpHandler<T> {

    private final Call call;
    private final RequestCallBack<T> callBack;
    private final Handler mainHandler;
    private volatile boolean cancelled = false;

    public HttpHandler(Call call, RequestCallBack<T> callBack, Handler mainHandler) {
        this.call = call;
        this.callBack = callBack;
        this.mainHandler = mainHandler;
    }

    /**
     * Stops the request; onCancelled is delivered once, and no later result reaches the callback.
     */
    public void cancel() {
        synchronized (this) {
            if (cancelled) {
                return;
            }
            cancelled = true;
        }
        if (call != null) {
            call.cancel();
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onCancelled();
            }
        });
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
