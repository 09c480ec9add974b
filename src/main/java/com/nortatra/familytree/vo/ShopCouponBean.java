/*
 * Coupon offer summary for a goods item, in which all six fields, counts and limit included, are
 * strings.
 */
package com.nortatra.familytree.vo;

import com.nortatra.familytree.okhttp.https.bean.RspBean;

public class ShopCouponBean extends RspBean {
    public String coupon_limit;
    public String coupon_number;
    public String coupon_name;
    public String goods_id;
    public String take_coupon_number;
    public String total;
}
