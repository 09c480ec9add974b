// Working replacement for NoHttp's RequestMethod: the HTTP methods the app sends.
package com.yanzhenjie.nohttp;

public enum RequestMethod {
    /**
     * Only GET and POST exist here; NoHttp's RequestMethod also has PUT, DELETE, HEAD and more.
     */
    GET, POST
}
