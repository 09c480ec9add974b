/*
 * Callback variant that sets its type to fastjson's JSONArray class, for responses that are JSON
 * arrays.
 */
package com.nortatra.familytree.okhttp.https;

import com.alibaba.fastjson.JSONArray;

public class JsonArrayHttpRequestCallback extends BaseHttpRequestCallback<JSONArray> {

    public JsonArrayHttpRequestCallback() {
        this.type = JSONArray.class;
    }
}
