/*
 * Serializable record holding an association's ids, contact, names, logo, location, descriptions,
 * timestamps and code URL as strings, plus three int fields. Every string starts as an empty
 * string and every int as 0, so a freshly built instance has no null fields.
 */
package com.nortatra.familytree.vo.response;

import java.io.Serializable;

public class AssociationBean implements Serializable {

    public String id = "";
    public String uid = "";
    public String name = "";
    public String mobile = "";
    public String member_num = "";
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
    public String sort_time = "";
    /**
     * status, is_join and is_admin are ints; each reads 0 when nothing sets it.
     */
    public int status = 0;
    public int is_join = 0;
    public int is_admin = 0;
    public String code_url = "";
}
