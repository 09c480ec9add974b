/*
 * RspBean subclass with a nested CommentBean type, so each instance can carry its own list of
 * comments. Most fields are null until set, but post_time starts empty, and the ints and the
 * boolean start at zero and false.
 */
package com.nortatra.familytree.vo.response;

import com.nortatra.familytree.okhttp.https.bean.RspBean;

import java.util.List;

public class SayingBean extends RspBean {
    public String area;

    public String avatar;
    public String hid;
    public String content;
    public String post_time = "";
    public int is_like;
    public String file_url;
    public int like_num;
    /**
     * Null unless a list was assigned, so check for null before iterating.
     */
    public List<CommentBean> comment;
    public String city;
    public String province;
    public String uid;
    public int timer;
    /**
     * A primitive boolean, so it is false by default.
     */
    public boolean isPlay;

    public String user_login;

    /**
     * Static nested, so it can be created without an enclosing SayingBean; all eight of its fields
     * are Strings with no defaults.
     */
    public static class CommentBean {

        public String id;
        public String nid;
        public String uid;
        public String comment_username;
        public String apply_username;
        public String content;
        public String hid;
        public String create_time;
    }
}
