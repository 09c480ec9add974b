/*
 * Request bean extending ReqBean with a uid and many strings kept private behind getters and
 * setters: sex, birthday, province, city, their _old counterparts, user_login, address,
 * address_old, id_number and recommend_id. Five more strings, hobby, industry, requirement,
 * specialty and age, are public fields with no accessors, so code reads and writes them directly.
 * Every field starts null and is stored exactly as given.
 */
package com.nortatra.familytree.vo.request;

import com.nortatra.familytree.okhttp.https.bean.ReqBean;

public class EditInfoReBean extends ReqBean {
    private String uid;
    private String sex;
    private String birthday;
    private String province;
    private String city;
    /**
     * These are separate from province and city; setting one never changes the other, and the same
     * holds for address_old and address.
     */
    private String province_old;
    private String city_old;
    private String user_login;
    private String address;
    private String address_old;
    private String id_number;
    private String recommend_id;
    /**
     * From here on the fields are public with no getter or setter, so they are assigned directly.
     */
    public String hobby;
    public String industry;
    public String requirement;
    public String specialty;
    public String age;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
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

    public String getProvince_old() {
        return province_old;
    }

    public void setProvince_old(String province_old) {
        this.province_old = province_old;
    }

    public String getCity_old() {
        return city_old;
    }

    public void setCity_old(String city_old) {
        this.city_old = city_old;
    }

    public String getUser_login() {
        return user_login;
    }

    public void setUser_login(String user_login) {
        this.user_login = user_login;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAddress_old() {
        return address_old;
    }

    public void setAddress_old(String address_old) {
        this.address_old = address_old;
    }

    public String getId_number() {
        return id_number;
    }

    public void setId_number(String id_number) {
        this.id_number = id_number;
    }

    public String getRecommend_id() {
        return recommend_id;
    }

    public void setRecommend_id(String recommend_id) {
        this.recommend_id = recommend_id;
    }
}
