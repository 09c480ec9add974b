/*
 * Holder for a post with a list of image strings and a nested list of comments. like_num and
 * comment_num are Strings, not counts taken from those lists.
 */
package com.nortatra.familytree.vo.response;

import java.util.List;

public class ZoneBean {

    public String id;
    public String avatar;
    public String content;
    public String user_login;
    public String uid;
    public String create_time;
    public List<String> image;
    public String time_string;
    public String like_num;
    public String like_name;
    public String comment_num;
    /**
     * Null until assigned; comment_num is stored separately, so nothing keeps it equal to this
     * list's size.
     */
    public List<CommentBean> comment;

    /**
     * Static nested comment type with eight String fields; it has circle_id where
     * SayingBean.CommentBean has hid.
     */
    public static class CommentBean {

        public String id;
        public String uid;
        public String comment_username;
        public String apply_username;
        public String content;
        public String circle_id;
        public String create_time;
        public String nid;
    }
}
