/*
 * Extends RspBean with seventeen strings for one entry: title, content, name, time, image, number,
 * location, author, ancestor, hit and like counts, status, hot flag and link. Counts and flags are
 * text, so comparisons need parsing.
 */
package com.nortatra.familytree.vo.response;

import com.nortatra.familytree.okhttp.https.bean.RspBean;

public class FamilyBean extends RspBean {

    public String id;
    public String title;
    public String content;
    public String name;
    public String post_time;
    public String imgurl;
    public String number;
    public String province;
    public String city;
    public String area;
    public String author;
    public String ancestor;
    public String post_hits;
    public String post_like;
    public String post_status;
    public String is_hot;
    public String linkurl;
}
