/*
 * Request object with a uid string and an int p on ReqBean.
 */
package com.nortatra.familytree.vo.request;

import com.nortatra.familytree.okhttp.https.bean.ReqBean;

public class MyVoiceRep extends ReqBean {
    private String uid;
    /**
     * Unlike the String p in sibling requests, this p is an int, so it defaults to 0 rather than
     * null.
     */
    private int p;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public int getP() {
        return p;
    }

    public void setP(int p) {
        this.p = p;
    }
}
