/*
 * Extends RspBean with eight public strings for one diary list row: id, title, content, name,
 * time, image, status and avatar.
 */
package com.nortatra.familytree.vo.response;

import com.nortatra.familytree.okhttp.https.bean.RspBean;

public class DiaryListBean extends RspBean {

    public String id;
    public String title;
    public String content;
    public String name;
    public String post_time;
    public String imgurl;
    public String status;
    public String avatar;
}
