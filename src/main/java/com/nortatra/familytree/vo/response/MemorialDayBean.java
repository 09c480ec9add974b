/*
 * Extends RspBean with six strings for a named memorial day, its uid, creation time and status,
 * each starting as an empty string instead of null.
 */
package com.nortatra.familytree.vo.response;

import com.nortatra.familytree.okhttp.https.bean.RspBean;

public class MemorialDayBean extends RspBean {


    public String id = "";
    public String uid = "";
    public String name = "";
    public String memorial_day = "";
    public String create_time = "";
    public String status = "";
}
