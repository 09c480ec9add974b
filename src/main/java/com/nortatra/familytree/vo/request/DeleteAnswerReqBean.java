/*
 * Request bean extending ReqBean with hid, uid and oid strings, the same three fields
 * MyproblemReBean holds, each null until its setter runs.
 */
package com.nortatra.familytree.vo.request;

import com.nortatra.familytree.okhttp.https.bean.ReqBean;

public class DeleteAnswerReqBean extends ReqBean {
    private String hid;
    private String uid;
    private String oid;

    public String getHid() {
        return hid;
    }

    public void setHid(String hid) {
        this.hid = hid;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getOid() {
        return oid;
    }

    public void setOid(String oid) {
        this.oid = oid;
    }
}
