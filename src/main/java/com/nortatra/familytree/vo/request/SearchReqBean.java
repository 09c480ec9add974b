/*
 * Request object with uid and telornum strings on ReqBean.
 */
package com.nortatra.familytree.vo.request;

import com.nortatra.familytree.okhttp.https.bean.ReqBean;

public class SearchReqBean extends ReqBean {
    private String uid;
    /**
     * telornum is a single text field, and the class does not tell apart the kinds of value it may
     * hold.
     */
    private String telornum;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getTelornum() {
        return telornum;
    }

    public void setTelornum(String telornum) {
        this.telornum = telornum;
    }
}
