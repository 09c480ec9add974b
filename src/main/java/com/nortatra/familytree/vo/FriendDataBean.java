/*
 * Holds a member's profile fields as strings on a ReqBean subclass.
 */
package com.nortatra.familytree.vo;

import com.nortatra.familytree.okhttp.https.bean.ReqBean;

public class FriendDataBean extends ReqBean {
    public String id;
    public String number;
    public String user_login;
    public String mobile;
    public String identity;
    public String sex;
    public String birthday;
    public String anniversary;
    public String avatar;
    public String province;
    public String city;
    public String power;
    /**
     * This is the only field with a default, so it reads as an empty string rather than null when
     * never set.
     */
    public String other_gid = "";
}
