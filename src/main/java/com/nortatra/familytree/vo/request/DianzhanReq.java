/*
 * Request bean extending ReqBean with uid and hid strings, each kept as set with no checks and
 * null by default.
 */
package com.nortatra.familytree.vo.request;

import com.nortatra.familytree.okhttp.https.bean.ReqBean;

public class DianzhanReq extends ReqBean {
    private String uid;
    private String hid;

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
}
