/*
 * Request bean extending ReqBean with uid and pid strings, each kept as set with no checks and
 * null by default.
 */
package com.nortatra.familytree.vo.request;

import com.nortatra.familytree.okhttp.https.bean.ReqBean;

public class DelOnePhotoReqBean extends ReqBean {
    private String uid;
    private String pid;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }
}
