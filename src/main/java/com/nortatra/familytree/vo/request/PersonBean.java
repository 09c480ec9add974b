/*
 * Holds a set of account values, some as public fields and some behind getters and setters. The
 * public ones have no accessors and must be read directly, while the private ones can be reached
 * only through their methods. Each field is set and read on its own, and no method derives one
 * value from another.
 */
package com.nortatra.familytree.vo.request;

public class PersonBean {

    public String money;
    public String book;
    /**
     * Most of the is_ flags are ints, but is_vip and is_bind_wechat below are Strings, so each
     * must be tested with its own type.
     */
    public int is_fu;
    public int is_gui;
    public int is_show_dealer_mall;
    public String distribute_vip_name;
    public int is_book_vip;
    public int is_set_password;
    public String number;
    public String completion;
    /**
     * is_vip is a String, unlike the int flags above, so a value that looks numeric still compares
     * as text, not as a number.
     */
    public String is_vip;
    public String vip_name;
    public String is_bind_wechat;
    /**
     * Private with accessors, unlike the public flags above; an unset value reads as 0.
     */
    private int is_have_paypass;
    private String avatar;
    private String user_login;
    private String rnum;
    private String tnum;
    /**
     * coin is a String too, so this class does no arithmetic on it.
     */
    private String coin;
    private String usergid;

    public int getIs_have_paypass() {
        return is_have_paypass;
    }

    public void setIs_have_paypass(int is_have_paypass) {
        this.is_have_paypass = is_have_paypass;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getUser_login() {
        return user_login;
    }

    public void setUser_login(String user_login) {
        this.user_login = user_login;
    }

    public String getRnum() {
        return rnum;
    }

    public void setRnum(String rnum) {
        this.rnum = rnum;
    }

    public String getTnum() {
        return tnum;
    }

    public void setTnum(String tnum) {
        this.tnum = tnum;
    }

    public String getCoin() {
        return coin;
    }

    public void setCoin(String coin) {
        this.coin = coin;
    }

    public String getUsergid() {
        return usergid;
    }

    public void setUsergid(String usergid) {
        this.usergid = usergid;
    }
}
