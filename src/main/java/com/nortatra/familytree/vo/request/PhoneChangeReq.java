/*
 * Request object with uid, mobile and codesms strings on ReqBean.
 */
package com.nortatra.familytree.vo.request;

import com.nortatra.familytree.okhttp.https.bean.ReqBean;

public class PhoneChangeReq extends ReqBean {
    private String uid;
    private String mobile;
    /**
     * codesms is only carried; nothing here ties it to mobile or checks that either one is set.
     */
    private String codesms;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getCodesms() {
        return codesms;
    }

    public void setCodesms(String codesms) {
        this.codesms = codesms;
    }
}
