/*
 * Data holder for one order line as an RspBean subclass. Amounts are boxed Double and the flags
 * are boxed Integer, so a missing value stays null instead of 0. Times are strings here, while
 * OrderDetailBean keeps them as Long.
 */
package com.nortatra.familytree.vo;

import com.nortatra.familytree.okhttp.https.bean.RspBean;

public class MyOrderItem extends RspBean {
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
    public String pay_time;
    public String trade_no;
    public Integer is_ship;
    public Integer is_receipt;
    public String complete_time;
    public String create_time;
    public String address_id;
    public String address;
    public String consignee;
    public String mobile;
    public String goods_name;
    public String goods_id;
    public String goods_image;
    /**
     * num is a String here, whereas OrderDetailBean uses Integer.
     */
    public String num;
}
