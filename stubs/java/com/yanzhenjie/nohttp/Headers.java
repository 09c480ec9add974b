// Working replacement for NoHttp's Headers: the response code and headers of an answer, over okhttp3.Headers.
package com.yanzhenjie.nohttp;

public class Headers {

    private final int mResponseCode;
    private final okhttp3.Headers mHeaders;

    public Headers(int responseCode, okhttp3.Headers headers) {
        this.mResponseCode = responseCode;
        this.mHeaders = headers;
    }

    public int getResponseCode() {
        return mResponseCode;
    }

    public String getContentType() {
        return mHeaders.get("Content-Type");
    }
}
