/*
 * Extends RspBean with coin and money amounts, a take type and two times as strings; status alone
 * is an int, so it reads 0 when never set.
 */
package com.nortatra.familytree.vo.response;

import com.nortatra.familytree.okhttp.https.bean.RspBean;

public class CoinRspBean extends RspBean {

    public String id;
    public String uid;
    public String coin_num;
    public String money_num;
    public String create_time;
    public String take_type;
    public int status;
    public String trans_time;
}
