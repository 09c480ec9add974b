/*
 * Carries a uid and a VIP amount as private strings with getters and setters on top of ReqBean;
 * the amount is text, so no number format or range is enforced here.
 */
package com.nortatra.familytree.vo.request;

import com.nortatra.familytree.okhttp.https.bean.ReqBean;

public class VipOpenReq extends ReqBean {
    private String uid;
    private String vip_amount;

    public String getVip_amount() {
        return vip_amount;
    }

    public void setVip_amount(String vip_amount) {
        this.vip_amount = vip_amount;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
