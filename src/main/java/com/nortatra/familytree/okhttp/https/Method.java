/*
 * HTTP verbs that HttpRequest passes to HttpTask, including HEAD.
 */
package com.nortatra.familytree.okhttp.https;

/**
 * 请求方式
 */
enum Method {

    GET,
    POST,
    PUT,
    DELETE,
    HEAD,
    PATCH

}
