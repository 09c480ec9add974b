/*
 * Eleven String fields on an RspBean subclass, none initialized. total_coin and coin_num are
 * Strings, so any sum or comparison needs parsing first.
 */
package com.nortatra.familytree.vo.response;

import com.nortatra.familytree.okhttp.https.bean.RspBean;

public class SortBranchBean extends RspBean {

    public String id;
    public String uid;
    public String total_coin;
    public String coin_num;
    public String create_time;
    public String status;
    public String city;
    public String province;
    public String area;
    public String address;
    public String name;
}
