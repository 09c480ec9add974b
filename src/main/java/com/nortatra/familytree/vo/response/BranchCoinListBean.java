/*
 * Describes one coin entry; create_time is a long that defaults to 0, while amount and coin_num
 * stay strings.
 */
package com.nortatra.familytree.vo.response;

public class BranchCoinListBean {

    public String id;
    public String uid;
    public String bid;
    public String amount;
    public long create_time;
    public String name;
    public String coin_num;
}
