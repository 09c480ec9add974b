/*
 * Callback variant that sets its type to fastjson's JSONObject class.
 */
package com.nortatra.familytree.okhttp.https;

import com.alibaba.fastjson.JSONObject;

public class HttpRequestCallback extends BaseHttpRequestCallback<JSONObject> {

    public HttpRequestCallback() {
        this.type = JSONObject.class;
    }
}
