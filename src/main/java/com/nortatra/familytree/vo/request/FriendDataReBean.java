/*
 * Request object naming two parties by uid and other_uid, both strings kept as set. The class does
 * not check that they differ or that either one is present.
 */
package com.nortatra.familytree.vo.request;

import com.nortatra.familytree.okhttp.https.bean.ReqBean;

public class FriendDataReBean extends ReqBean {
    private String uid;
    private String other_uid;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getOther_uid() {
        return other_uid;
    }

    public void setOther_uid(String other_uid) {
        this.other_uid = other_uid;
    }
}
