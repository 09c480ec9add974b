/*
 * Holds fourteen strings with empty-string defaults plus an int status of 0; its fields match
 * AssociationBean minus member_num, sort_time, is_join, is_admin and code_url, so values can be
 * copied between the two by shared names.
 */
package com.nortatra.familytree.vo.response;

public class MyApplyBean {

    public String id = "";
    public String uid = "";
    public String name = "";
    public String mobile = "";
    public String union_name = "";
    public String logo_image = "";
    public String province = "";
    public String city = "";
    public String area = "";
    public String desc = "";
    public String development = "";
    public String user_introduce = "";
    public String create_time = "";
    public String update_time = "";
    public int status = 0;
}
