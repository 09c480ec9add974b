// Working replacement for NoHttp's NetworkError: no connection or the transfer broke off.
package com.yanzhenjie.nohttp.error;

public class NetworkError extends Exception {

    public NetworkError(String message) {
        super(message);
    }
}
