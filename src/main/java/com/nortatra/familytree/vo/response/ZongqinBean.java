/*
 * Eleven Strings default to empty, and lat, lng and meter are text, so any numeric use needs
 * parsing. is_attention is an int that starts at zero.
 */
package com.nortatra.familytree.vo.response;

public class ZongqinBean {

    public String id = "";
    public String uid = "";
    public String other_uid = "";
    public String create_time = "";
    public String status = "";
    public String username = "";
    public String avatar = "";
    public String user_login = "";
    public String lat = "";
    public String lng = "";
    public String meter = "";
    public int is_attention;
}
