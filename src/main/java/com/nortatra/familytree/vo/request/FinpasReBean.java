/*
 * Gathers a mobile number, an SMS code field and new password fields for a request built on
 * ReqBean. Two pairs of password fields sit side by side, new_password/new_password2 and
 * newPass/newPass2. They are separate fields, so setting one pair leaves the other null.
 */
package com.nortatra.familytree.vo.request;

import com.nortatra.familytree.okhttp.https.bean.ReqBean;

public class FinpasReBean extends ReqBean {
    private String mobile;
    private String codesms;
    /**
     * The accessors keep the underscore spelling, so by JavaBean convention the property name is
     * new_password, which is distinct from newPass below.
     */
    private String new_password;
    private String new_password2;
    /**
     * Nothing in this class compares newPass with newPass2 or links either of them to the
     * underscore pair.
     */
    private String newPass;
    private String newPass2;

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

    public String getNew_password() {
        return new_password;
    }

    public void setNew_password(String new_password) {
        this.new_password = new_password;
    }

    public String getNew_password2() {
        return new_password2;
    }

    public void setNew_password2(String new_password2) {
        this.new_password2 = new_password2;
    }

    public String getNewPass() {
        return newPass;
    }

    public void setNewPass(String newPass) {
        this.newPass = newPass;
    }

    public String getNewPass2() {
        return newPass2;
    }

    public void setNewPass2(String newPass2) {
        this.newPass2 = newPass2;
    }
}
