/*
 * Request object carrying uid, status and p strings on ReqBean.
 */
package com.nortatra.familytree.vo.request;

import com.nortatra.familytree.okhttp.https.bean.ReqBean;

public class MyNeedReq extends ReqBean {
    private String uid;
    /**
     * status is held as text and passed through unchanged; the class defines no allowed values for
     * it.
     */
    private String status;
    private String p;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getP() {
        return p;
    }

    public void setP(String p) {
        this.p = p;
    }
}
