/*
 * Bean extending ReqBean that carries uid, name, tel and introduce as strings with getters and
 * setters. All are null until set, and each setter stores its value as given, with no trimming or
 * checks.
 */
package com.nortatra.familytree.vo.request;

import com.nortatra.familytree.okhttp.https.bean.ReqBean;

public class ApplyRsp extends ReqBean {
    private String uid;
    private String name;
    private String tel;
    private String introduce;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getIntroduce() {
        return introduce;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }
}
