/*
 * Result callback that HttpResponseListener calls, passing along the request's what id.
 */
package com.nortatra.familytree.nohttp;

import com.yanzhenjie.nohttp.rest.Response;

public interface HttpListener<T> {

    /**
     * 成功回调。
     */
    void onSucceed(int what, Response<T> response);

    /**
     * 失败回调。
     */
    void onFailed(int what, Response<T> response);
}
