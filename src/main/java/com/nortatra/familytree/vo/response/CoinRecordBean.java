/*
 * Holds a user's login, avatar, nicename and total coin as strings, all null until set.
 */
package com.nortatra.familytree.vo.response;

public class CoinRecordBean {

    public String user_login;
    public String avatar;
    public String total_coin;

    public String user_nicename;
}
