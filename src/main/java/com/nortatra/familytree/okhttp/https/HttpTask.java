/*
 * Runs one HTTP request on OkHttpFinal's shared client and turns its answer into a callback on the
 * main thread. execute builds the Request, registers the Call with OkHttpCallManager under the url
 * and enqueues it. okhttp's background callback then unregisters the call, reads the body, checks
 * the status, parses the body according to the callback's type and hands the result to
 * deliverSuccess or deliverFailure. Both post to a main-looper Handler and pass requestFlag back
 * unchanged, so one callback can tell several requests apart.
 */
package com.nortatra.familytree.okhttp.https;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Sends one request through OkHttpFinal's client in the background and hands the answer to the
 * callback on the main thread: onSuccess for a 2xx whose body parses to the callback's type,
 * onFailure otherwise.
 */
public class HttpTask {

    /** No answer: unreachable host, timeout, broken connection or malformed url. */
    public static final int ERROR_NETWORK = 1001;
    /** A 2xx answer whose body does not parse to the callback's type. */
    public static final int ERROR_PARSE = 1002;

    private static final String TAG = "OkHttpFinal";

    private final Method method;
    private final String url;
    private final RequestParams params;
    /**
     * Raw type: parse decides at run time what the body becomes, so the result travels as Object.
     */
    private final BaseHttpRequestCallback callback;
    /**
     * Opaque here; it is only handed back to the callback with each answer.
     */
    private final int requestFlag;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public HttpTask(Method method, String url, RequestParams params, BaseHttpRequestCallback callback,
                    int requestFlag) {
        this.method = method;
        this.url = url;
        this.params = params;
        this.callback = callback;
        this.requestFlag = requestFlag;
    }

    public void execute() {
        Request request;
        try {
            request = buildRequest();
        } catch (IllegalArgumentException e) {
            // A malformed url reaches the caller as ERROR_NETWORK through the callback, not as a
            // thrown exception.
            deliverFailure(ERROR_NETWORK, e.getMessage());
            return;
        }
        final Call call = OkHttpFinal.getInstance().getOkHttpClient().newCall(request);
        // Registered before enqueue, so a cancel by url can reach the call even before it starts.
        OkHttpCallManager.getInstance().addCall(url, call);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // The two-argument remove leaves the entry alone if a later request to the same
                // url has replaced it.
                OkHttpCallManager.getInstance().removeCall(url, call);
                if (HttpConstants.DEBUG) {
                    Log.d(TAG, method + " " + url + " failed: " + e);
                }
                // A call canceled through HttpRequest.cancel reports nothing.
                if (!call.isCanceled()) {
                    deliverFailure(ERROR_NETWORK, e.getMessage());
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                OkHttpCallManager.getInstance().removeCall(url, call);
                try {
                    // The whole body is read before the status check, so debug logging also shows
                    // error bodies. An IOException while reading counts as ERROR_NETWORK.
                    String body = response.body() == null ? "" : response.body().string();
                    if (HttpConstants.DEBUG) {
                        Log.d(TAG, method + " " + url + " -> " + response.code() + " " + body);
                    }
                    if (!response.isSuccessful()) {
                        // A non-2xx answer reports its HTTP status and reason text, and its body
                        // is never parsed.
                        deliverFailure(response.code(), response.message());
                        return;
                    }
                    Object result = null;
                    try {
                        result = parse(body);
                    } catch (RuntimeException e) {
                        // Left null: reported as ERROR_PARSE below.
                    }
                    // A thrown parse error and a null result both end here. For a String or
                    // untyped callback the raw body, even an empty one, always counts as success.
                    if (result == null) {
                        deliverFailure(ERROR_PARSE, "Unparsable answer from " + url);
                    } else {
                        deliverSuccess(response.headers(), result);
                    }
                } catch (IOException e) {
                    deliverFailure(ERROR_NETWORK, e.getMessage());
                } finally {
                    response.close();
                }
            }
        });
    }

    /**
     * GET and HEAD send the fields in the query; the others a form body, multipart/form-data when a
     * file is among them. The common params and headers of OkHttpFinal go first.
     */
    private Request buildRequest() {
        HttpUrl httpUrl = HttpUrl.parse(url);
        if (httpUrl == null) {
            throw new IllegalArgumentException("Malformed url: " + url);
        }
        // Common params come first, then this request's. Example: GET with common a=1 and request
        // b=2 sends ?a=1&b=2, and a key present in both is sent twice.
        List<Part> parts = new ArrayList<Part>(OkHttpFinal.getInstance().getCommenParams());
        if (params != null) {
            parts.addAll(params.getParts());
        }
        // headers sets the builder's headers to exactly the common set; no per-request headers are
        // added here.
        Request.Builder builder = new Request.Builder().headers(OkHttpFinal.getInstance().getCommenHeaders());
        if (method == Method.GET || method == Method.HEAD) {
            HttpUrl.Builder urlBuilder = httpUrl.newBuilder();
            for (Part part : parts) {
                // File parts have a null value, so GET and HEAD leave them out.
                if (part.getValue() != null) {
                    urlBuilder.addQueryParameter(part.getKey(), part.getValue());
                }
            }
            // GET and HEAD get a null body, which okhttp requires for those methods.
            return builder.url(urlBuilder.build()).method(method.name(), null).build();
        }
        boolean hasFile = false;
        for (Part part : parts) {
            if (part.getFile() != null) {
                hasFile = true;
            }
        }
        RequestBody body;
        if (hasFile) {
            MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Part part : parts) {
                File file = part.getFile();
                if (file != null) {
                    // The media type is guessed from the file name, e.g. photo.png gives
                    // image/png, with application/octet-stream when the name says nothing.
                    String type = URLConnection.guessContentTypeFromName(file.getName());
                    multipart.addFormDataPart(part.getKey(), file.getName(), RequestBody.create(
                            MediaType.parse(type == null ? "application/octet-stream" : type), file));
                } else {
                    multipart.addFormDataPart(part.getKey(), part.getValue());
                }
            }
            body = multipart.build();
        } else {
            FormBody.Builder form = new FormBody.Builder();
            for (Part part : parts) {
                form.add(part.getKey(), part.getValue());
            }
            body = form.build();
        }
        return builder.url(httpUrl).method(method.name(), body).build();
    }

    private Object parse(String body) {
        // With no callback there is no type, so the body passes through as text.
        Type type = callback == null ? null : callback.type;
        if (type == null || type == String.class) {
            return body;
        }
        if (type == JSONArray.class) {
            // JSONArray gets parseArray; JSONObject, bean classes and any other type go through
            // parseObject with that type.
            return JSON.parseArray(body);
        }
        return JSON.parseObject(body, type);
    }

    private void deliverSuccess(final Headers headers, final Object result) {
        if (callback == null) {
            return;
        }
        // Posted to the main looper, so onSuccess runs on the UI thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(headers, result, requestFlag);
            }
        });
    }

    private void deliverFailure(final int errorCode, final String msg) {
        if (callback == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(errorCode, msg, requestFlag);
            }
        });
    }
}
