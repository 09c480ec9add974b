/*
 * Data holder for a single order's details as an RspBean subclass. Unlike MyOrderItem, the pay,
 * complete and create times are Long and num is Integer. Goods data is nested as a ShopBean rather
 * than held in flat name and image fields.
 */
package com.nortatra.familytree.vo;

import com.nortatra.familytree.okhttp.https.bean.RspBean;

public class OrderDetailBean extends RspBean {

    public String id;
    public String uid;
    public String number;
    public String remark;
    public String express_name;
    public String express_remark;
    public Double money;
    public Double book;
    public Integer status;
    public Integer pay_status;
    public String pay_type;
    public Long pay_time;
    public String trade_no;
    public Integer is_ship;
    public Integer is_receipt;
    public Long complete_time;
    public Long create_time;
    public String address_id;
    public String address;
    public String consignee;
    public String mobile;
    /**
     * This is the only nested object here; it stays null when no goods data is set.
     */
    public ShopBean goods_info;
    public String goods_id;
    public Integer num;
}
