// Working replacement for NoHttp's RequestQueue: runs requests on background threads and delivers on the main thread.
package com.yanzhenjie.nohttp.rest;

import android.os.Handler;
import android.os.Looper;

import com.yanzhenjie.nohttp.Headers;
import com.yanzhenjie.nohttp.Logger;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.OkHttpNetworkExecutor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;

public class RequestQueue {

    private final ThreadPoolExecutor mExecutor;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<Request<?>> mRequests = new ArrayList<Request<?>>();

    public RequestQueue() {
        // The pool has a fixed three threads, where NoHttp lets the caller choose how many threads
        // a request queue gets.
        mExecutor = new ThreadPoolExecutor(3, 3, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(),
                new ThreadFactory() {
                    @Override
                    public Thread newThread(Runnable r) {
                        Thread thread = new Thread(r, "NoHttp-request");
                        thread.setDaemon(true);
                        return thread;
                    }
                });
        mExecutor.allowCoreThreadTimeOut(true);
    }

    public <T> void add(final int what, final Request<T> request, final OnResponseListener<T> listener) {
        synchronized (mRequests) {
            mRequests.add(request);
        }
        try {
            mExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        perform(what, request, listener);
                    } finally {
                        synchronized (mRequests) {
                            mRequests.remove(request);
                        }
                    }
                }
            });
        } catch (RejectedExecutionException e) {
            // The queue was stopped: the request is dropped.
            synchronized (mRequests) {
                mRequests.remove(request);
            }
        }
    }

    private <T> void perform(final int what, final Request<T> request, final OnResponseListener<T> listener) {
        if (request.isCanceled()) {
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!request.isCanceled()) {
                    listener.onStart(what);
                }
            }
        });
        final Response<T> response = execute(request);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Nothing reaches a listener once its request is canceled.
                if (request.isCanceled()) {
                    return;
                }
                if (response.isSucceed()) {
                    listener.onSucceed(what, response);
                } else {
                    listener.onFailed(what, response);
                }
                listener.onFinish(what);
            }
        });
    }

    private <T> Response<T> execute(Request<T> request) {
        int code = 0;
        Headers headers = null;
        okhttp3.Response okResponse = null;
        try {
            // No cache is read or written on this path, unlike NoHttp, whose requests can follow a
            // CacheMode.
            Call call = NoHttp.getNetworkExecutor().newCall(request.buildRequest());
            request.setCall(call);
            okResponse = call.execute();
            code = okResponse.code();
            headers = new Headers(code, okResponse.headers());
            byte[] body = okResponse.body() == null ? new byte[0] : okResponse.body().bytes();
            Logger.d(request.getRequestMethod() + " " + request.url() + " -> " + code);
            return new Response<T>(request, code, headers, request.parseResponse(headers, body), null);
        } catch (Exception e) {
            Logger.d(request.getRequestMethod() + " " + request.url() + " failed: " + e);
            return new Response<T>(request, code, headers, null, OkHttpNetworkExecutor.translate(e));
        } finally {
            if (okResponse != null) {
                okResponse.close();
            }
        }
    }

    public void cancelBySign(Object sign) {
        synchronized (mRequests) {
            for (Request<?> request : mRequests) {
                if (sign != null && sign.equals(request.getCancelSign())) {
                    request.cancel();
                }
            }
        }
    }

    public void cancelAll() {
        synchronized (mRequests) {
            for (Request<?> request : mRequests) {
                request.cancel();
            }
        }
    }

    public void stop() {
        cancelAll();
        mExecutor.shutdown();
    }
}
