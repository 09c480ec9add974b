/*
 * Request object with five independent strings, id, uid, hid, nid and p, layered on ReqBean. No
 * field depends on another, so a caller may fill any subset and the rest stay null.
 */
package com.nortatra.familytree.vo.request;

import com.nortatra.familytree.okhttp.https.bean.ReqBean;

public class NeedDetailReqBean extends ReqBean {
    private String id;
    private String uid;
    /**
     * NeedJoinBean exposes a String hid with the same name and type, so a value read there fits
     * this setter without conversion.
     */
    private String hid;
    private String nid;
    private String p;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getHid() {
        return hid;
    }

    public void setHid(String hid) {
        this.hid = hid;
    }

    public String getNid() {
        return nid;
    }

    public void setNid(String nid) {
        this.nid = nid;
    }

    public String getP() {
        return p;
    }

    public void setP(String p) {
        this.p = p;
    }
}
