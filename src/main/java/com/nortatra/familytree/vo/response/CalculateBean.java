/*
 * Extends RspBean with seven strings tying an order id and uid to an order money, an amount, a
 * creation time and a type.
 */
package com.nortatra.familytree.vo.response;

import com.nortatra.familytree.okhttp.https.bean.RspBean;

public class CalculateBean extends RspBean {

    public String id;
    public String order_id;
    public String uid;
    public String order_money;
    public String amount;
    public String create_time;
    public String type;
}
