/*
 * Holds seven public strings for a video entry, including ancestor_id and play_num; play_num is
 * text, so counting or sorting by it needs parsing.
 */
package com.nortatra.familytree.vo.response;

import com.nortatra.familytree.okhttp.https.bean.ReqBean;

public class BaiZuVideoListBean extends ReqBean {

    public String id;
    public String image;
    public String video;
    public String ancestor_id;
    public String title;
    public String create_time;
    public String play_num;
}
