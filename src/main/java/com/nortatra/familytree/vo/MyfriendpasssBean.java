/*
 * Plain holder of four strings, other_uid, user_login, avatar and status, each with a getter and
 * setter; unlike the request beans it extends nothing, and all fields start null.
 */
package com.nortatra.familytree.vo;

public class MyfriendpasssBean {
    private String other_uid;
    private String user_login;
    private String avatar;
    private String status;

    public String getOther_uid() {
        return other_uid;
    }

    public void setOther_uid(String other_uid) {
        this.other_uid = other_uid;
    }

    public String getUser_login() {
        return user_login;
    }

    public void setUser_login(String user_login) {
        this.user_login = user_login;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
