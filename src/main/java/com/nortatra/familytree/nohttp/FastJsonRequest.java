/*
 * Sends a request whose answer is decoded into a fastjson JSONObject. parseResponse decodes the
 * body in the charset named by Content-Type, falling back to UTF-8. It then returns the object,
 * throws on a 200 whose body is not an object, or returns null for any other status.
 */
package com.nortatra.familytree.nohttp;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.yanzhenjie.nohttp.Headers;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;

import java.nio.charset.Charset;

/**
 * A NoHttp request whose answer is a fastjson JSONObject; sent as POST unless a method is given.
 */
public class FastJsonRequest extends Request<JSONObject> {

    public FastJsonRequest(String url) {
        this(url, RequestMethod.POST);
    }

    public FastJsonRequest(String url, RequestMethod requestMethod) {
        super(url, requestMethod);
    }

    /**
     * A 200 whose body is not a JSON object fails the request (onFailed), so no screen gets a null
     * object in onSucceed; any other status gives null, which HttpResponseListener hands to onFailed.
     */
    @Override
    public JSONObject parseResponse(Headers responseHeaders, byte[] responseBody) throws Exception {
        String body = new String(responseBody, charsetOf(responseHeaders.getContentType()));
        Object json = null;
        try {
            // Parse errors are swallowed so that the status code, not the exception, decides the
            // outcome; a JSON array also falls through.
            json = JSON.parse(body);
        } catch (RuntimeException e) {
            // Not JSON: decided below.
        }
        if (json instanceof JSONObject) {
            return (JSONObject) json;
        }
        if (responseHeaders.getResponseCode() == 200) {
            throw new JSONException("The answer of " + url() + " is not a JSON object");
        }
        // For example, a 500 with an HTML page gives null, while a 404 whose body is a JSON object
        // still returns that object.
        return null;
    }

    private static Charset charsetOf(String contentType) {
        if (contentType != null) {
            for (String param : contentType.split(";")) {
                String[] pair = param.trim().split("=", 2);
                if (pair.length == 2 && "charset".equalsIgnoreCase(pair[0].trim())) {
                    try {
                        // Quotes are stripped, so charset="GBK" and charset=GBK both select GBK;
                        // an unknown or malformed name ends the search and UTF-8 is used.
                        return Charset.forName(pair[1].trim().replace("\"", ""));
                    } catch (Exception e) {
                        break;
                    }
                }
            }
        }
        return Charset.forName("UTF-8");
    }
}
