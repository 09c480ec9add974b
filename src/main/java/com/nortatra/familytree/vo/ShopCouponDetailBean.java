/*
 * Holds one issued coupon record with its holder's login and avatar as an RspBean subclass; the
 * ids, status and times are all kept as strings.
 */
package com.nortatra.familytree.vo;

import com.nortatra.familytree.okhttp.https.bean.RspBean;

public class ShopCouponDetailBean extends RspBean {
    public String id;
    public String uid;
    public String user_login;
    public String avatar;
    public String goods_id;
    public String order_id;
    public String status;
    public String expire_start_time;
    public String expire_end_time;
    public String dealer_id;
    public String use_time;
    public String create_time;
}
