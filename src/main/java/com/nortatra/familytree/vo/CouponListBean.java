/*
 * Data holder for one coupon entry as an RspBean subclass. Every field, ids and times included, is
 * a String, so callers parse any numbers or dates themselves.
 */
package com.nortatra.familytree.vo;

import com.nortatra.familytree.okhttp.https.bean.RspBean;

public class CouponListBean extends RspBean {
    public String id;
    public String coupon_name;
    public String uid;
    public String goods_id;
    public String order_id;
    public String status;
    public String expire_start_time;
    public String expire_end_time;
    public String dealer_id;
    public String use_time;
    public String create_time;
    public String dealer_name;
}
