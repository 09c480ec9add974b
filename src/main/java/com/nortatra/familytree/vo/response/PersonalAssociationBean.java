/*
 * Plain record of fifteen public String fields, each initialized to an empty string so that a
 * value the source omits reads as empty, not null. It has no methods, so callers read and write
 * the fields directly.
 */
package com.nortatra.familytree.vo.response;

public class PersonalAssociationBean {

    /**
     * id :
     * union_user_id :
     * union_id :
     * uid :
     * name :
     * mobile :
     * image :
     * company_name :
     * company_shortname :
     * company_business :
     * product_desc :
     * source :
     * requirement :
     * create_time :
     * update_time :
     */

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
    /**
     * Both timestamps are kept as Strings, and this class does no date parsing.
     */
    public String create_time = "";
    public String update_time = "";

}
