/*
 * Holds everything one form submission needs: the target URL, plain text fields, files, bitmaps, a
 * context and the FormFileSubmit callback. Apart from setTextMap, every member is a plain getter
 * or setter. FormRequest passes an instance to FormFileSubmit, which reads it on a pool thread.
 * setTextMap stamps the caller's text map with app and device fields, a timestamp and a request
 * code, so setActionUrl must run before it.
 */
package com.nortatra.familytree.okhttp.https.form;

import android.content.Context;
import android.graphics.Bitmap;

import com.nortatra.familytree.FamilyApplication;
import com.nortatra.familytree.attre.HttpAddress;

import commonutils.Md5Encryp;

import java.io.File;
import java.util.Map;
import java.util.Set;

public class FormParams{
    private FormFileSubmit.FormFileCallBack callback;
    private String actionUrl;
    private Set<Map.Entry<Object, Object>> params;
    private Map<Object, Object> textMap;  //非文件提交的参数
    private Map<String, File> map;  //文件提交的参数
    private Map<String,Bitmap> bitmapMap; //图片提交的参数
    private Context mcontext; //上下文
    private int paramsType;
    private Map<String ,String> fileNameMap;
    private String fileSuffix;

    public Map<String, String> getFileNameMap() {
        return fileNameMap;
    }

    public void setFileNameMap(Map<String, String> fileNameMap) {
        this.fileNameMap = fileNameMap;
    }

    public String getFileSuffix() {
        return fileSuffix;
    }

    public void setFileSuffix(String fileSuffix) {
        this.fileSuffix = fileSuffix;
    }

    public Map<String, Bitmap> getBitmapMap() {
        return bitmapMap;
    }

    public void setBitmapMap(Map<String, Bitmap> bitmapMap) {
        this.bitmapMap = bitmapMap;
    }

    public String getActionUrl() {
        return actionUrl;
    }

    public void setActionUrl(String actionUrl) {
        this.actionUrl = actionUrl;
    }

    public Set<Map.Entry<Object, Object>> getParams() {
        return params;
    }

    public void setParams(Set<Map.Entry<Object, Object>> params) {
        this.params = params;
    }

    public Map<String, File> getMap() {
        return map;
    }

    public void setMap(Map<String, File> map) {
        this.map = map;
    }

    public Context getMcontext() {
        return mcontext;
    }

    public void setMcontext(Context mcontext) {
        this.mcontext = mcontext;
    }

    public FormFileSubmit.FormFileCallBack getCallback() {
        return callback;
    }

    public void setCallback(FormFileSubmit.FormFileCallBack callback) {
        this.callback = callback;
    }

    public int getParamsType() {
        return paramsType;
    }

    public void setParamsType(int paramsType) {
        this.paramsType = paramsType;
    }

    public Map<Object, Object> getTextMap() {
        return textMap;
    }

    public void setTextMap(Map<Object, Object> textMap) {
        // The request code is derived from the action URL, so the URL must already be set;
        // otherwise replace is called on null and throws NullPointerException. The BASE_URL prefix
        // is stripped first, so for a URL of BASE_URL + "user/login" the joined text is "api" +
        // "user/login" + the fixed literal that follows.
        String tmpSececet= "api" + getActionUrl().replace(HttpAddress.BASE_URL,"") + "YOUR_API_SECRET" ;
        // The passed map is changed in place, so it must be mutable, and any caller entries under
        // these keys are overwritten.
        textMap.put("app_name", FamilyApplication.app_name);
        textMap.put("app_version", FamilyApplication.app_version);
        // Milliseconds since the epoch as a decimal string, so each call stores a new datetime
        // value.
        textMap.put("datetime", System.currentTimeMillis() + "");
        textMap.put("device_id", FamilyApplication.device_id);
        textMap.put("system_version", FamilyApplication.system_version);
        textMap.put("system", FamilyApplication.system);
        textMap.put("device_name", FamilyApplication.device_name);
        // The joined text goes into the map only as its Md5Encryp digest, never as plain text.
        textMap.put("code", Md5Encryp.encryption(tmpSececet));
        this.textMap = textMap;
    }
}
