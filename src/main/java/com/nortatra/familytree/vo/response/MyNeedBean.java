/*
 * Response holder extending RspBean with seven public String fields; none has an initializer, so
 * each is null until assigned.
 */
package com.nortatra.familytree.vo.response;

import com.nortatra.familytree.okhttp.https.bean.RspBean;

public class MyNeedBean extends RspBean {

    public String coin;
    public String user_login;
    public String avatar;
    public String hid;
    public String content;
    public String post_time;
    public String status;
}
