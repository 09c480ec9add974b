/*
 * Request bean extending ReqBean with mobile, name and remark strings; it does no checking, so any
 * value, including empty or null, passes through as set.
 */
package com.nortatra.familytree.vo.request;

import com.nortatra.familytree.okhttp.https.bean.ReqBean;

public class BusinessCoopReq extends ReqBean {
    private String mobile;
    private String name;
    private String remark;

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
