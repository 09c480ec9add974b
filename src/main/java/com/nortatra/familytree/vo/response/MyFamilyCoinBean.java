/*
 * Extends RspBean with a coin entry's id, coin, description, time and is_add flag, all strings, so
 * is_add must be compared as text.
 */
package com.nortatra.familytree.vo.response;

import com.nortatra.familytree.okhttp.https.bean.RspBean;

public class MyFamilyCoinBean extends RspBean {

    public String id;
    public String coin;
    public String description;
    public String post_time;
    public String is_add;
}
