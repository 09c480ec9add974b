/*
 * Ten String fields default to empty strings. status is an int, so it starts at zero when no value
 * is assigned.
 */
package com.nortatra.familytree.vo.response;

public class ShenHeBean {
    /**
     * id :
     * union_id :
     * uid :
     * name :
     * mobile :
     * company_desc :
     * business :
     * recommend_name :
     * source :
     * create_time :
     * status : 0
     */

    public String id = "";
    public String union_id = "";
    public String uid = "";
    public String name = "";
    public String mobile = "";
    public String company_desc = "";
    public String business = "";
    public String recommend_name = "";
    public String source = "";
    public String create_time = "";
    /**
     * Being an int, a missing status reads as 0, the same value the field list above shows.
     */
    public int status;
}
