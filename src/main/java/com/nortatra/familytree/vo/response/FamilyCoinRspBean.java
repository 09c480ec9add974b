/*
 * Extends RspBean with seven strings linking an order id and uid to an amount, a coin figure, a
 * type and a creation time.
 */
package com.nortatra.familytree.vo.response;

import com.nortatra.familytree.okhttp.https.bean.RspBean;

public class FamilyCoinRspBean extends RspBean {

    public String id;
    public String order_id;
    public String uid;
    public String amount;
    public String coin;
    public String type;
    public String create_time;
}
