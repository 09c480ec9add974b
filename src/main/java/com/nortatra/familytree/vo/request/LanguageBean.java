/*
 * Carries ten public string fields on top of ReqBean with no accessors, so callers read and write
 * them directly and any field never assigned stays null.
 */
package com.nortatra.familytree.vo.request;

import com.nortatra.familytree.okhttp.https.bean.ReqBean;

public class LanguageBean extends ReqBean {
    public String user_login;
    public String avatar;
    public String timer;
    public String content;
    public String province;
    public String city;
    public String area;
    public String file_url;
    public String post_time;
    public String hid;

}
