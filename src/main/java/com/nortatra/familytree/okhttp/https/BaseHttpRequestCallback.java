/*
 * Base callback that HttpTask fills in: HttpTask reads type to choose how the body is parsed, then
 * calls onSuccess or onFailure with the requestFlag given to the request.
 */
package com.nortatra.familytree.okhttp.https;

import java.lang.reflect.Type;

import okhttp3.Headers;

/**
 * The answer of an HttpRequest, delivered on the main thread. type is what the body parses to:
 * String (or null) for the text itself, JSONArray, JSONObject or a bean class.
 */
public class BaseHttpRequestCallback<T> {

    protected Type type;

    protected void onSuccess(Headers headers, T t, int requestFlag) {
    }

    /**
     * @param errorCode the HTTP status, or HttpTask.ERROR_NETWORK / ERROR_PARSE
     */
    public void onFailure(int errorCode, String msg, int requestFlag) {
    }
}
