/*
 * Extends RspBean with eleven strings for a collected item and its poster: ids, title,
 * description, like and hit counts, image URL, phone, count, login and avatar.
 */
package com.nortatra.familytree.vo.response;

import com.nortatra.familytree.okhttp.https.bean.RspBean;

public class CollectBean extends RspBean {
    public String eid;
    public String uid;
    public String title;
    public String desc;
    public String post_like;
    public String post_hits;
    public String imgurl;
    public String tel;
    public String count;
    public String user_login;
    public String avatar;
}
