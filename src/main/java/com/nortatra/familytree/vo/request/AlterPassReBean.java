/*
 * Request bean extending ReqBean with a uid and two separate sets of password strings:
 * old_password, new_password and new_password2, and oldPass, newPass and newPass2.
 */
package com.nortatra.familytree.vo.request;

import com.nortatra.familytree.okhttp.https.bean.ReqBean;

public class AlterPassReBean extends ReqBean {
    private String uid;
    private String old_password;
    private String new_password;
    private String new_password2;
    /**
     * These three are independent of the snake_case fields above: setting old_password leaves
     * oldPass untouched, so each set has to be filled on its own. Every setter stores its value as
     * given, with no comparison between the new password and its repeat.
     */
    private String oldPass;
    private String newPass;
    private String newPass2;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getOld_password() {
        return old_password;
    }

    public void setOld_password(String old_password) {
        this.old_password = old_password;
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

    public String getOldPass() {
        return oldPass;
    }

    public void setOldPass(String oldPass) {
        this.oldPass = oldPass;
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
