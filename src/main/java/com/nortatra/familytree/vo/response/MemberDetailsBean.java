/*
 * Holds fifteen member and company strings, each starting as an empty string, so display code can
 * read them without null checks. It matches AssociationMemberBean but lacks company_desc, status,
 * sort_time and is_admin, and its defaults are empty strings instead of null.
 */
package com.nortatra.familytree.vo.response;

public class MemberDetailsBean {

    public String id = "";
    public String union_user_id = "";
    public String union_id = "";
    public String uid = "";
    public String name = "";
    public String mobile = "";
    public String image = "";
    public String company_name = "";
    public String company_shortname = "";
    public String company_business = "";
    public String product_desc = "";
    public String source = "";
    public String requirement = "";
    public String create_time = "";
    public String update_time = "";
}
