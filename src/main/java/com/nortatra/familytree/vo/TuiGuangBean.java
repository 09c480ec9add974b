/*
 * RspBean subclass that holds a user's id, login name and avatar.
 */
package com.nortatra.familytree.vo;

import com.nortatra.familytree.okhttp.https.bean.RspBean;

public class TuiGuangBean extends RspBean {
    public String id;
    public String user_login;
    public String avatar;
}
