/*
 * ReqBean subclass that carries a single string, codesms.
 */
package com.nortatra.familytree.vo;

import com.nortatra.familytree.okhttp.https.bean.ReqBean;

public class CodeBean extends ReqBean {
    public String codesms;
}
