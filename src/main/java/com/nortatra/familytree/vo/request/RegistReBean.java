/*
 * Holds mobile, user_pass, user_pass2 and codesms strings for a request on ReqBean. Each setter
 * stores its value unchanged.
 */
package com.nortatra.familytree.vo.request;

import com.nortatra.familytree.okhttp.https.bean.ReqBean;

public class RegistReBean extends ReqBean {
    /**
     * mobile is text, so formatting such as spaces or a leading plus sign passes through
     * untouched.
     */
    private String mobile;
    private String user_pass;
    /**
     * user_pass2 is a separate field. This class never compares it with user_pass, so a mismatch
     * is not detected here.
     */
    private String user_pass2;
    private String codesms;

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

    public String getUser_pass2() {
        return user_pass2;
    }

    public void setUser_pass2(String user_pass2) {
        this.user_pass2 = user_pass2;
    }

    public String getCodesms() {
        return codesms;
    }

    public void setCodesms(String codesms) {
        this.codesms = codesms;
    }
}
