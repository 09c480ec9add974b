/*
 * Request object with eid and uid strings on ReqBean. Each is stored unchanged, and either may be
 * left null.
 */
package com.nortatra.familytree.vo.request;

import com.nortatra.familytree.okhttp.https.bean.ReqBean;

public class ThumbCollectReq extends ReqBean {
    private String eid;
    private String uid;

    public String getEid() {
        return eid;
    }

    public void setEid(String eid) {
        this.eid = eid;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
