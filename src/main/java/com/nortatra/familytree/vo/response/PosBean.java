/*
 * Ten String fields each default to an empty string. deal_money and deal_date stay text, so
 * arithmetic or date logic must parse them first.
 */
package com.nortatra.familytree.vo.response;

public class PosBean {

    public String pos_number = "";
    public String id = "";
    public String uid = "";
    public String type = "";
    public String create_time = "";
    public String status = "";
    public String dealer_id = "";
    public String self_bind_uid = "";
    public String deal_money = "";
    public String deal_date = "";
}
