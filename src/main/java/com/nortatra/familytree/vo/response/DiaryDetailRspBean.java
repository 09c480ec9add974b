/*
 * Extends RspBean with a diary entry's text, time, image, uid, status, default flag, pass, label,
 * post status and category strings; is_edit is the only int and defaults to 0.
 */
package com.nortatra.familytree.vo.response;

import com.nortatra.familytree.okhttp.https.bean.RspBean;

public class DiaryDetailRspBean extends RspBean {

    public String id;
    public String title;
    public String content;
    public String post_time;
    public String imgurl;
    public String uid;
    public String status;
    public String is_default;
    public String pass;


    public String label_id;


    public String post_status;
    public String cate_name;
    public int is_edit;
}
