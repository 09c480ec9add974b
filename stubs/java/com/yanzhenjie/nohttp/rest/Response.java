// Working replacement for NoHttp's Response: the outcome of one request (parsed result or the failure).
package com.yanzhenjie.nohttp.rest;

import com.yanzhenjie.nohttp.Headers;

public class Response<T> {

    private final Request<T> mRequest;
    private final int mResponseCode;
    private final Headers mHeaders;
    private final T mResult;
    private final Exception mException;

    Response(Request<T> request, int responseCode, Headers headers, T result, Exception exception) {
        this.mRequest = request;
        this.mResponseCode = responseCode;
        this.mHeaders = headers;
        this.mResult = result;
        this.mException = exception;
    }

    public Request<T> request() {
        return mRequest;
    }

    /**
     * The HTTP status, or 0 when no answer arrived.
     */
    public int responseCode() {
        return mResponseCode;
    }

    public Headers getHeaders() {
        return mHeaders;
    }

    public boolean isSucceed() {
        return mException == null;
    }

    public T get() {
        return mResult;
    }

    public Exception getException() {
        return mException;
    }
}
