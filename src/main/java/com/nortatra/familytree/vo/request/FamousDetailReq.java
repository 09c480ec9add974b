/*
 * Request object holding one cid string beyond ReqBean; the value is kept exactly as passed, null
 * included.
 */
package com.nortatra.familytree.vo.request;

import com.nortatra.familytree.okhttp.https.bean.ReqBean;

public class FamousDetailReq extends ReqBean {
    private String cid;

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }
}
