/*
 * Carries uid, content, coin and a province/city/area location for a request on ReqBean. All are
 * strings stored unchanged by their setters.
 */
package com.nortatra.familytree.vo.request;

import com.nortatra.familytree.okhttp.https.bean.ReqBean;

public class SubmitNeedReqBean extends ReqBean {
    private String uid;
    private String content;
    /**
     * coin is text, not a number, so nothing here checks that it is positive or numeric; "10" and
     * "ten" are both accepted.
     */
    private String coin;
    /**
     * The three location parts are independent, and each may be null.
     */
    private String province;
    private String city;
    private String area;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCoin() {
        return coin;
    }

    public void setCoin(String coin) {
        this.coin = coin;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }
}
