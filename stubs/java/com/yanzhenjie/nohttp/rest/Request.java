// Working replacement for NoHttp's Request: url, method and form fields of one call; subclasses parse the body.
package com.yanzhenjie.nohttp.rest;

import com.yanzhenjie.nohttp.FileBinary;
import com.yanzhenjie.nohttp.Headers;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.error.URLError;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public abstract class Request<T> {

    private final String mUrl;
    private final RequestMethod mMethod;
    /** Form fields in the order added; a value is a String or a FileBinary. */
    private final List<String> mKeys = new ArrayList<String>();
    private final List<Object> mValues = new ArrayList<Object>();
    private Object mCancelSign;
    private volatile boolean mCanceled;
    private volatile Call mCall;

    public Request(String url, RequestMethod method) {
        this.mUrl = url;
        this.mMethod = method;
    }

    public String url() {
        return mUrl;
    }

    public RequestMethod getRequestMethod() {
        return mMethod;
    }

    public void add(String key, String value) {
        addValue(key, value == null ? "" : value);
    }

    public void add(String key, int value) {
        addValue(key, Integer.toString(value));
    }

    public void add(String key, long value) {
        addValue(key, Long.toString(value));
    }

    public void add(String key, double value) {
        addValue(key, Double.toString(value));
    }

    public void add(String key, float value) {
        addValue(key, Float.toString(value));
    }

    public void add(String key, boolean value) {
        addValue(key, Boolean.toString(value));
    }

    public void add(String key, File file) {
        if (file != null) {
            addValue(key, new FileBinary(file));
        }
    }

    public void add(String key, FileBinary binary) {
        if (binary != null) {
            addValue(key, binary);
        }
    }

    private synchronized void addValue(String key, Object value) {
        mKeys.add(key);
        mValues.add(value);
    }

    public void setCancelSign(Object sign) {
        this.mCancelSign = sign;
    }

    Object getCancelSign() {
        return mCancelSign;
    }

    public void cancel() {
        mCanceled = true;
        Call call = mCall;
        if (call != null) {
            call.cancel();
        }
    }

    public boolean isCanceled() {
        return mCanceled;
    }

    void setCall(Call call) {
        mCall = call;
        if (mCanceled) {
            call.cancel();
        }
    }

    /**
     * Turns the answer of the server (any status) into the result; an exception delivers onFailed.
     */
    public abstract T parseResponse(Headers responseHeaders, byte[] responseBody) throws Exception;

    /**
     * GET sends the fields in the query; otherwise a form body, multipart/form-data when a file is among them.
     */
    synchronized okhttp3.Request buildRequest() throws URLError {
        HttpUrl httpUrl = mUrl == null ? null : HttpUrl.parse(mUrl);
        if (httpUrl == null) {
            throw new URLError("Malformed URL: " + mUrl);
        }
        // No custom headers reach the server, since this stub keeps none, while NoHttp's Request
        // has addHeader and setHeader.
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder();
        if (mMethod == RequestMethod.GET) {
            HttpUrl.Builder urlBuilder = httpUrl.newBuilder();
            for (int i = 0; i < mKeys.size(); i++) {
                if (mValues.get(i) instanceof String) {
                    urlBuilder.addQueryParameter(mKeys.get(i), (String) mValues.get(i));
                }
            }
            return builder.url(urlBuilder.build()).get().build();
        }
        boolean hasBinary = false;
        for (Object value : mValues) {
            if (value instanceof FileBinary) {
                hasBinary = true;
            }
        }
        RequestBody body;
        if (hasBinary) {
            MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (int i = 0; i < mKeys.size(); i++) {
                Object value = mValues.get(i);
                if (value instanceof FileBinary) {
                    FileBinary binary = (FileBinary) value;
                    multipart.addFormDataPart(mKeys.get(i), binary.getFileName(),
                            RequestBody.create(MediaType.parse(binary.getMimeType()), binary.getFile()));
                } else {
                    multipart.addFormDataPart(mKeys.get(i), (String) value);
                }
            }
            body = multipart.build();
        } else {
            FormBody.Builder form = new FormBody.Builder();
            for (int i = 0; i < mKeys.size(); i++) {
                form.add(mKeys.get(i), (String) mValues.get(i));
            }
            body = form.build();
        }
        return builder.url(httpUrl).post(body).build();
    }
}
