/*
 * Holds fourteen public String fields with no initializers, so each is null until set. Values such
 * as post_time and length are Strings, so any numeric use needs parsing first.
 */
package com.nortatra.familytree.vo.response;

public class PhotosListBean {

    public String name;
    public String is_admin;
    public String desc;
    public String imgurl;
    public String post_like;
    public String label_id;
    public String post_time;
    public String post_hits;
    public String status;
    public String is_default;
    public String post_status;
    public String uid;
    public String length;
    public String is_up;
}
