/*
 * Request bean extending ReqBean that adds one gid string; here gid is a String, while
 * AddFriendReBean keeps gid as an int.
 */
package com.nortatra.familytree.vo.request;

import com.nortatra.familytree.okhttp.https.bean.ReqBean;

public class FamilyDetailsReq extends ReqBean {
    private String gid;

    public String getGid() {
        return gid;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }
}
