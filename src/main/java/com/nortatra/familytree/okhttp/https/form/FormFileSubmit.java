/*
 * run makes a blocking call on OkHttpFinal's shared client, so it belongs on a background thread.
 * buildBody adds every text field before any file part. Every failure, from a bad action url to a
 * read error, ends in one of three fixed onFail messages. The callback is looked up from params
 * each time a report is made.
 */
package com.nortatra.familytree.okhttp.https.form;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.nortatra.familytree.okhttp.https.OkHttpFinal;

import java.io.File;
import java.net.URLConnection;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 描述：表单加文件提交。Posts the text fields and files of FormParams as multipart/form-data and
 * reports on the main thread: onSuccess with the body when a 2xx answer is a JSON object, onFail
 * with a message otherwise.
 */
public class FormFileSubmit implements Runnable {

    private final FormParams params;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public FormFileSubmit(FormParams params) {
        this.params = params;
    }

    @Override
    public void run() {
        Response response = null;
        try {
            // A malformed action url throws here and is reported like a network failure by the
            // catch below.
            Request request = new Request.Builder().url(params.getActionUrl()).post(buildBody()).build();
            response = OkHttpFinal.getInstance().getOkHttpClient().newCall(request).execute();
            // The body is read in full while the connection is open; the finally block closes the
            // response on every path.
            String body = response.body() == null ? "" : response.body().string();
            if (!response.isSuccessful()) {
                deliverFail("服务器错误(" + response.code() + ")");
            } else if (isJsonObject(body)) {
                deliverSuccess(body);
            } else {
                deliverFail("数据解析失败");
            }
        } catch (Exception e) {
            // Catches every exception, so run never throws to the thread that runs it.
            deliverFail("网络请求失败");
        } finally {
            if (response != null) {
                response.close();
            }
        }
    }

    /**
     * A file goes under the name from getFileNameMap when it has one, else its own name ending in
     * getFileSuffix when that is set.
     */
    private RequestBody buildBody() {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (params.getTextMap() != null) {
            for (Map.Entry<Object, Object> entry : params.getTextMap().entrySet()) {
                // Keys and values may be any objects and are sent as their String.valueOf text; an
                // entry with a null key or value is skipped.
                if (entry.getKey() != null && entry.getValue() != null) {
                    builder.addFormDataPart(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
                }
            }
        }
        if (params.getMap() != null) {
            Map<String, String> fileNameMap = params.getFileNameMap();
            String suffix = params.getFileSuffix();
            for (Map.Entry<String, File> entry : params.getMap().entrySet()) {
                File file = entry.getValue();
                if (entry.getKey() == null || file == null) {
                    continue;
                }
                String fileName;
                // Example: key avatar with file img01, suffix .jpg and no name-map entry is sent
                // as img01.jpg. A file already named img01.jpg is left as it is, and a name-map
                // entry wins over both.
                if (fileNameMap != null && fileNameMap.get(entry.getKey()) != null) {
                    fileName = fileNameMap.get(entry.getKey());
                } else {
                    fileName = file.getName();
                    if (suffix != null && !fileName.endsWith(suffix)) {
                        fileName = fileName + suffix;
                    }
                }
                // Guessed from the final name, so an added suffix also decides the media type;
                // unknown names fall back to application/octet-stream.
                String type = URLConnection.guessContentTypeFromName(fileName);
                builder.addFormDataPart(entry.getKey(), fileName, RequestBody.create(
                        MediaType.parse(type == null ? "application/octet-stream" : type), file));
            }
        }
        return builder.build();
    }

    private static boolean isJsonObject(String body) {
        try {
            // Only a JSON object passes: a JSON array, a bare value, or text that does not parse
            // all give false.
            return JSON.parse(body) instanceof JSONObject;
        } catch (RuntimeException e) {
            return false;
        }
    }

    private void deliverSuccess(final String result) {
        final FormFileCallBack callback = params.getCallback();
        if (callback == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(result);
            }
        });
    }

    private void deliverFail(final String msg) {
        final FormFileCallBack callback = params.getCallback();
        if (callback == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onFail(msg);
            }
        });
    }

    /**
     * Called on the main thread, with the raw body on success or a fixed message on failure.
     */
    public interface FormFileCallBack {
        void onSuccess(String result);

        void onFail(String msg);
    }
}
