/*
 * Extends RspBean with ten strings for one post: poster login and avatar, timer, content, hid,
 * time, location and a file URL; LanguageBean declares the same ten names as public fields.
 */
package com.nortatra.familytree.vo.response;

import com.nortatra.familytree.okhttp.https.bean.RspBean;

public class HomeSayDetailsRsp extends RspBean {

    public String user_login;
    public String timer;
    public String avatar;
    public String content;
    public String hid;
    public String post_time;
    public String province;
    public String city;
    public String area;

    public String file_url;
}
