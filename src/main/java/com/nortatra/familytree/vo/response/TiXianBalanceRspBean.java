/*
 * RspBean subclass holding its amounts as Strings. Only status is an int, and it defaults to zero.
 */
package com.nortatra.familytree.vo.response;

import com.nortatra.familytree.okhttp.https.bean.RspBean;

public class TiXianBalanceRspBean extends RspBean{

    public String id;
    public String take_type;
    public String uid;
    public String total_num;
    public String real_num;
    public String fee_num;
    public int status;
    public String create_time;
    public String trans_time;
}
