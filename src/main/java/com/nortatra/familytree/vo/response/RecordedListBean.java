/*
 * ReqBean subclass with fourteen String fields and no defaults. start_time, stop_time and duration
 * are separate text values, and nothing here computes duration from the two times.
 */
package com.nortatra.familytree.vo.response;

import com.nortatra.familytree.okhttp.https.bean.ReqBean;

public class RecordedListBean extends ReqBean {

    public String id;
    public String ancestor_id;
    public String start_time;
    public String stop_time;
    public String duration;
    public String app;
    public String domain;
    public String stream;
    public String video;
    public String cover;
    public String uri;
    public String create_time;
    public String room_id;
    public String title;
}
