/*
 * Eight String fields start as empty strings, so an unset value reads as empty rather than null,
 * and is_free is an int that starts at zero.
 */
package com.nortatra.familytree.vo.response;

public class MyFenxiaoInfo {

    public String id = "";
    public String is_distribute_vip = "";
    public String distribute_vip_type = "";
    public String vip_stop_time = "";
    public String rid = "";
    public String recommend_name = "";
    public String rnumber = "";
    public String vip_name = "";
    public int is_free;
}
