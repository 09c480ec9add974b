// Working replacement for NoHttp's OkHttpNetworkExecutor: owns the okhttp3 client that NoHttp's queues send through.
package com.yanzhenjie.nohttp;

import com.yanzhenjie.nohttp.cookie.DBCookieStore;
import com.yanzhenjie.nohttp.error.NetworkError;
import com.yanzhenjie.nohttp.error.TimeoutError;
import com.yanzhenjie.nohttp.error.URLError;
import com.yanzhenjie.nohttp.error.UnKnownHostError;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * NoHttp's executor opens a connection for each request through an execute method. This one
 * instead hands out okhttp3 Calls and maps their exceptions for the queues.
 */
public class OkHttpNetworkExecutor {

    private OkHttpClient mClient;

    void init(int connectTimeout, int readTimeout, DBCookieStore cookieStore) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(connectTimeout, TimeUnit.MILLISECONDS)
                .readTimeout(readTimeout, TimeUnit.MILLISECONDS)
                .writeTimeout(readTimeout, TimeUnit.MILLISECONDS);
        if (cookieStore != null) {
            builder.cookieJar(cookieStore);
        }
        mClient = builder.build();
    }

    public Call newCall(Request request) {
        return mClient.newCall(request);
    }

    /**
     * Maps a transport failure to NoHttp's error classes; anything else is returned as it is.
     */
    public static Exception translate(Exception e) {
        String message = e.getMessage() == null ? e.getClass().getName() : e.getMessage();
        Exception error;
        if (e instanceof SocketTimeoutException) {
            error = new TimeoutError(message);
        } else if (e instanceof UnknownHostException) {
            error = new UnKnownHostError(message);
        } else if (e instanceof MalformedURLException) {
            error = new URLError(message);
        } else if (e instanceof IOException) {
            error = new NetworkError(message);
        } else {
            return e;
        }
        error.initCause(e);
        return error;
    }
}
