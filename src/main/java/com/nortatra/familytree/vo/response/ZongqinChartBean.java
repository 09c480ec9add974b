/*
 * Nine String fields start empty. isPlay and is_self_talk are primitives, so they start at false
 * and 0.
 */
package com.nortatra.familytree.vo.response;

public class ZongqinChartBean {

    public String id = "";
    public String uid = "";
    public String nid = "";
    public String file_path = "";
    public String content = "";
    public String type = "";
    public String create_time = "";
    public String status = "";
    public String uid_avatar = "";

    public boolean isPlay;
    public int is_self_talk;
}
