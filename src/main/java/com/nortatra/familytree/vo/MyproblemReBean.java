/*
 * Request bean extending ReqBean with three string fields, uid, hid and oid, read and written
 * through plain accessors and null until set.
 */
package com.nortatra.familytree.vo;

import com.nortatra.familytree.okhttp.https.bean.ReqBean;

public class MyproblemReBean extends ReqBean {
    private String uid;
    private String hid;
    private String oid;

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

    public String getOid() {
        return oid;
    }

    public void setOid(String oid) {
        this.oid = oid;
    }
}
