/*
 * Declares a request type that adds no fields and carries only what ReqBean itself defines.
 */
package com.nortatra.familytree.vo.request;

import com.nortatra.familytree.okhttp.https.bean.ReqBean;

public class SplashReq extends ReqBean {
}
