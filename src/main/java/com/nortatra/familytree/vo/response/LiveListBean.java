/*
 * Holds fourteen strings for one live entry: uid, title, image, cover, ancestor id, push URL,
 * share URL, room number, status, time and three play URLs for HLS, FLV and RTMP, so a player can
 * take whichever format it supports.
 */
package com.nortatra.familytree.vo.response;

import com.nortatra.familytree.okhttp.https.bean.ReqBean;

public class LiveListBean extends ReqBean {

    public String id;
    public String uid;
    public String title;
    public String image;
    public String ancestor_id;
    public String push_url;
    public String cover;
    public String share_url;
    public String room_number;
    public String status;
    public String create_time;
    public String hls_play_url;
    public String flv_play_url;
    public String rtmp_play_url;

}
