/*
 * Holds the parameters of one family-list request on top of ReqBean: uid, p, and a province, city,
 * area and surname filter, all as text. Each setter stores its argument unchanged and each getter
 * returns it, so a field never set stays null.
 */
package com.nortatra.familytree.vo.request;

import com.nortatra.familytree.okhttp.https.bean.ReqBean;

/**
 * Has the same filter fields as FamousListReqBean, plus uid.
 */
public class FamilyListReq extends ReqBean {
    private String uid;
    private String p;
    private String province;
    private String city;
    private String area;
    private String surname;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getP() {
        return p;
    }

    public void setP(String p) {
        this.p = p;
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

    public String getSurname() {
        return surname;
    }

    public void setSurname(String surname) {
        this.surname = surname;
    }
}
