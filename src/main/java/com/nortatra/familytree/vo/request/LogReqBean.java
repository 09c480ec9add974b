/*
 * Holds a mobile number and two credential fields, user_pass and verify_code, for a request built
 * on ReqBean.
 */
package com.nortatra.familytree.vo.request;

import com.nortatra.familytree.okhttp.https.bean.ReqBean;

public class LogReqBean extends ReqBean {
    private String mobile;
    /**
     * user_pass and verify_code are independent and either may be null. This class does not
     * require either one, so which one gets filled is decided by the caller.
     */
    private String user_pass;
    private String verify_code;

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getUser_pass() {
        return user_pass;
    }

    public void setUser_pass(String user_pass) {
        this.user_pass = user_pass;
    }

    public String getVerify_code() {
        return verify_code;
    }

    public void setVerify_code(String verify_code) {
        this.verify_code = verify_code;
    }
}
