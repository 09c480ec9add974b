/*
 * Builds and sends form-based HTTP requests through HttpTask, and starts file downloads through
 * FileDownloadTask. There are two ways to send. The verb shortcuts send the given url and params
 * exactly as they are. Alternatively, callers fill in the url, type, params and a ReqBean and then
 * call start. start first adds the bean's fields, a code digest and device details as form parts,
 * then sends from a thread pool. Every request carries this instance's requestFlag. The static
 * cancel method finds a running call by its tag in OkHttpCallManager.
 */
package com.nortatra.familytree.okhttp.https;

import com.nortatra.familytree.FamilyApplication;
import com.nortatra.familytree.attre.HttpAddress;
import com.nortatra.familytree.okhttp.https.bean.BeanFieldsGetter;
import com.nortatra.familytree.okhttp.https.bean.ReqBean;

import commonutils.Md5Encryp;
import commonutils.StringUtil;
import commonutils.ThreadUtil;

import java.io.File;
import java.util.Map;

import okhttp3.Call;

public class HttpRequest {
    /**
     * Secret appended to the path or action text before it is hashed into the code form part, so
     * changing it changes every code the server receives.
     */
    private final static String severKey = "YOUR_SERVER_KEY";
    /**
     * 请求类型
     */
    private RequestType requestType;
    /**
     * 请求url
     */
    private String url;
    /**
     * 请求action
     */
    private String action;
    /**
     * 请求参数
     */
    private RequestParams params;
    /**
     * Passed to every HttpTask this instance creates, so set it before sending.
     */
    private int requestFlag;// 请求标识
    private ReqBean reqBean;
    /**
     * 接口参数类
     */
    private RequestParams requestParams;

    public ReqBean getReqBean() {
        return reqBean;
    }

    public void setReqBean(ReqBean reqBean) {
        this.reqBean = reqBean;
    }

    /**
     * get，post等请求类型枚举
     */
    public enum RequestType {
        GET_REQUEST, POST_REQUEST, PUT_REQUEST, DELETE_REQUEST, PATCH_REQUEST
    }

    /**
     * New requests default to POST, so start sends a POST unless setRequestType is called first.
     */
    public static HttpRequest getInstance() {
        HttpRequest request = new HttpRequest();
        request.setRequestType(RequestType.POST_REQUEST);
        return request;
    }

    /**
     * The verb shortcuts pass null for any missing params or callback, and they send the url
     * argument rather than the url field. They skip addParams, so no code or device parts are
     * added.
     */
    public void get(String url) {
        get(url, null, null);
    }

    public void get(String url, RequestParams params) {
        get(url, params, null);
    }

    public void get(String url, BaseHttpRequestCallback callback) {
        get(url, null, callback);
    }

    public void get(String url, RequestParams params, BaseHttpRequestCallback callback) {
        executeRequest(Method.GET, url, params, callback);
    }

    public void post(String url) {
        post(url, null, null);
    }

    public void post(String url, RequestParams params) {
        post(url, params, null);
    }

    public void post(String url, BaseHttpRequestCallback callback) {
        post(url, null, callback);
    }

    public void post(String url, RequestParams params, BaseHttpRequestCallback callback) {
        executeRequest(Method.POST, url, params, callback);
    }

    public void put(String url) {
        put(url, null, null);
    }

    public void put(String url, RequestParams params) {
        put(url, params, null);
    }

    public void put(String url, BaseHttpRequestCallback callback) {
        put(url, null, callback);
    }

    public void put(String url, RequestParams params, BaseHttpRequestCallback callback) {
        executeRequest(Method.PUT, url, params, callback);
    }

    public void delete(String url) {
        delete(url, null, null);
    }

    public void delete(String url, RequestParams params) {
        delete(url, params, null);
    }

    public void delete(String url, BaseHttpRequestCallback callback) {
        delete(url, null, callback);
    }

    public void delete(String url, RequestParams params, BaseHttpRequestCallback callback) {
        executeRequest(Method.DELETE, url, params, callback);
    }

    /**
     * HEAD can only be reached through these overloads, because RequestType has no HEAD value and
     * start cannot choose it.
     */
    public void head(String url) {
        head(url, null, null);
    }

    public void head(String url, RequestParams params) {
        head(url, params, null);
    }

    public void head(String url, BaseHttpRequestCallback callback) {
        head(url, null, callback);
    }

    public void head(String url, RequestParams params, BaseHttpRequestCallback callback) {
        executeRequest(Method.HEAD, url, params, callback);
    }

    public void patch(String url) {
        patch(url, null, null);
    }

    public void patch(String url, RequestParams params) {
        patch(url, params, null);
    }

    public void patch(String url, BaseHttpRequestCallback callback) {
        patch(url, null, callback);
    }

    public void patch(String url, RequestParams params, BaseHttpRequestCallback callback) {
        executeRequest(Method.PATCH, url, params, callback);
    }

    /**
     * 取消Okhttp请求
     *
     * @param tag
     */
    public static void cancel(String tag) {
        // An empty tag is ignored. Otherwise the entry is removed from OkHttpCallManager even when
        // no call was found under it.
        if (!StringUtil.isEmpty(tag)) {
            Call call = OkHttpCallManager.getInstance().getCall(tag);
            if (call != null) {
                call.cancel();
            }
            OkHttpCallManager.getInstance().removeCall(tag);
        }
    }

    /**
     * 下载文件
     *
     * @param url
     * @param file
     */
    public void download(String url, File file) {
        download(url, file, null);
    }

    /**
     * 下载文件
     *
     * @param url
     * @param file
     * @param callback
     */
    public void download(String url, File file, FileDownloadCallback callback) {
        // Nothing happens, and the callback is never told, when url is empty or file is null.
        if (!StringUtil.isEmpty(url) && file != null) {
            new FileDownloadTask(url, file, callback).execute();
        }
    }

    private void executeRequest(Method method, String url, RequestParams params,
                                BaseHttpRequestCallback callback) {
        // An empty url drops the request silently with no callback. Otherwise the instance's
        // requestFlag is sent along with it.
        if (!StringUtil.isEmpty(url)) {
            new HttpTask(method, url, params, callback, requestFlag).execute();
        }
    }

    /* ----------------------- 统一请求处理 ----------------------- */

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public int getRequestFlag() {
        return requestFlag;
    }

    public void setRequestFlag(int requestFlag) {
        this.requestFlag = requestFlag;
    }

    public RequestType getRequestType() {
        return requestType;
    }

    public void setRequestType(RequestType requestType) {
        this.requestType = requestType;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public RequestParams getParams() {
        return params;
    }

    public void setParams(RequestParams params) {
        this.params = params;
    }

    /**
     * Adds a code part hashed from the upper-cased action plus severKey; for example, action login
     * is hashed as LOGIN followed by severKey. params must already be set, or this throws. Note
     * that start adds its own code part, built from the path instead.
     */
    public void setActionKey() {
        if (!StringUtil.isEmpty(getAction())) {
            params.addFormDataPart("code", Md5Encryp.encryption(action.toUpperCase() + severKey));
        }
    }

    private boolean showDialog;

    public boolean isShowDialog() {
        return showDialog;
    }

    public void setShowDialog(boolean showDialog) {
        this.showDialog = showDialog;
    }

    /**
     * addParams runs on the calling thread before the task is queued. The queued task reads the
     * type, url and params fields only when it runs, so changing them after start can change what
     * is sent.
     */
    public void start(final BaseHttpRequestCallback callback) {
        addParams();
        ThreadUtil.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                // A null type sends nothing, and the callback never fires.
                if (RequestType.GET_REQUEST == getRequestType()) {
                    executeRequest(Method.GET, url, params, callback);
                } else if (RequestType.POST_REQUEST == getRequestType()) {
                    executeRequest(Method.POST, url, params, callback);
                } else if (RequestType.PUT_REQUEST == getRequestType()) {
                    executeRequest(Method.PUT, url, params, callback);
                } else if (RequestType.DELETE_REQUEST == getRequestType()) {
                    executeRequest(Method.DELETE, url, params, callback);
                } else if (RequestType.PATCH_REQUEST == getRequestType()) {
                    executeRequest(Method.PATCH, url, params, callback);
                }
            }
        });
    }

    private void addParams() {
        // Creates params on demand so that start works without setParams; any parts the caller
        // already added are kept.
        if (params == null) {
            params = new RequestParams();
        }
        try {
            ReqBean reqBean = getReqBean();
            String key = severKey;
            // The code digest is built from the path. For example, if url is HttpAddress.BASE_URL
            // plus user/login, action becomes apiuser/login and the hashed text is apiuser/login
            // followed by severKey. A null url throws here; the exception is caught below, so no
            // parts are added.
            String action = "api" + url.replace(HttpAddress.BASE_URL, "");
            key = action + key;
            // The bean's fields come back as a map from name to value, and each value is added as
            // a typed form part.
            Map<String, Object> map = BeanFieldsGetter.testReflect(reqBean);
            for (Map.Entry entry : map.entrySet()) {
                Object value = entry.getValue();
                String keyName = (String) entry.getKey();
                // Only String, Integer, Float, Boolean, Long and File values become parts. Nulls
                // and any other type, such as Double, are skipped without notice.
                if (value instanceof String) {
                    params.addFormDataPart(keyName, (String) value);
                } else if (value instanceof Integer) {
                    params.addFormDataPart(keyName, (int) value);
                } else if (value instanceof Float) {
                    params.addFormDataPart(keyName, (float) value);
                } else if (value instanceof Boolean) {
                    params.addFormDataPart(keyName, (boolean) value);
                } else if (value instanceof Long) {
                    params.addFormDataPart(keyName, (long) value);
                } else if (value instanceof File) {
                    params.addFormDataPart(keyName, (File) value);
                }

            }
            // code and the common device parts are added after the bean fields. datetime is the
            // current time in milliseconds, as text.
            params.addFormDataPart("code", Md5Encryp.encryption(key));
            //add common params
            params.addFormDataPart("app_name", FamilyApplication.app_name);// 应用名称
            params.addFormDataPart("app_version", FamilyApplication.app_version);// app版本
            params.addFormDataPart("datetime", System.currentTimeMillis() + "");// 时间戳
            params.addFormDataPart("device_id", FamilyApplication.device_id);// device_id
            params.addFormDataPart("system_version", FamilyApplication.system_version);// 操作系统版本
            params.addFormDataPart("system", FamilyApplication.system);// 操作系统
            params.addFormDataPart("device_name", FamilyApplication.device_name);// 设备名称
        } catch (Exception e) {
            // Any failure stops adding parts at that point, but start still sends the request with
            // whatever params already holds.
            e.printStackTrace();
        }
    }

}
