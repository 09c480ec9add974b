/*
 * Request bean extending ReqBean with id, uid and union_id strings, each read and written only
 * through its getter and setter and null until set.
 */
package com.nortatra.familytree.vo.request;

import com.nortatra.familytree.okhttp.https.bean.ReqBean;

public class DiaryDetailsReqBean extends ReqBean {
    private String id;
    private String uid;
    private String union_id;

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

    public String getUnion_id() {
        return union_id;
    }

    public void setUnion_id(String union_id) {
        this.union_id = union_id;
    }
}
