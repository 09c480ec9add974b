/*
 * RspBean subclass of seven String fields with no initializers; listorder is stored as a String,
 * not a number.
 */
package com.nortatra.familytree.vo.response;

import com.nortatra.familytree.okhttp.https.bean.RspBean;

public class ShengHuoBean extends RspBean {

    public String id;
    public String image;
    public String name;
    public String status;
    public String link;
    public String create_time;
    public String listorder;
}
