/*
 * Holds six public String fields on a ReqBean subclass; none is initialized, so each reads null
 * until set.
 */
package com.nortatra.familytree.vo.response;

import com.nortatra.familytree.okhttp.https.bean.ReqBean;

public class NeedHallRspBean extends ReqBean{

    public String coin;
    public String user_login;
    public String avatar;
    public String hid;
    public String content;
    public String post_time;

}
