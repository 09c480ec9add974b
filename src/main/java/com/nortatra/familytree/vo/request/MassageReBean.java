/*
 * Request object with uid and p strings on ReqBean. Its fields match FriendReBean and
 * MineCollectReq, though the three types are not related.
 */
package com.nortatra.familytree.vo.request;

import com.nortatra.familytree.okhttp.https.bean.ReqBean;

public class MassageReBean extends ReqBean {
    private String uid;
    private String p;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getP() {
        return p;
    }

    public void setP(String p) {
        this.p = p;
    }
}
