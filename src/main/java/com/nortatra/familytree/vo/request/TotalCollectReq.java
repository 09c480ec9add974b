/*
 * Carries three private strings, p, cate and ord, through plain getters and setters on top of
 * ReqBean; none is checked or defaulted, so an unset one reads as null.
 */
package com.nortatra.familytree.vo.request;

import com.nortatra.familytree.okhttp.https.bean.ReqBean;

public class TotalCollectReq extends ReqBean {
    private String p;
    private String cate;
    private String ord;

    public String getP() {
        return p;
    }

    public void setP(String p) {
        this.p = p;
    }

    public String getCate() {
        return cate;
    }

    public void setCate(String cate) {
        this.cate = cate;
    }

    public String getOrd() {
        return ord;
    }

    public void setOrd(String ord) {
        this.ord = ord;
    }
}
