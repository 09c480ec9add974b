/*
 * Describes a member entry with nineteen public string fields covering ids, personal and company
 * details, source, requirement, status and timestamps. No defaults are set, so any field left
 * unassigned is null, unlike the empty-string defaults in AssociationBean.
 */
package com.nortatra.familytree.vo.response;

public class AssociationMemberBean {

    public String id;
    public String union_user_id;
    public String union_id;
    public String uid;
    public String name;
    public String mobile;
    public String image;
    public String company_name;
    public String company_shortname;
    public String company_business;
    public String company_desc;
    public String product_desc;
    public String source;
    public String requirement;
    public String create_time;
    public String update_time;
    public String status;
    public String sort_time;
    /**
     * A string here, whereas AssociationBean keeps is_admin as an int.
     */
    public String is_admin;
}
