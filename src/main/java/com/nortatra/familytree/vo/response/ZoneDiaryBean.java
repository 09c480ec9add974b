/*
 * Ten String fields with no defaults, no superclass and no methods, so each is null until
 * assigned.
 */
package com.nortatra.familytree.vo.response;

public class ZoneDiaryBean {

    public String id;
    public String avatar;
    public String user_login;
    public String title;
    public String content;
    public String imgurl;
    public String status;
    public String post_time;
    public String cate_name;
    public String post_status;
}
