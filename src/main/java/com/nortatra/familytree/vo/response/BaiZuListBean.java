/*
 * Holds thirteen public strings for one entry, covering name, image, description, live and online
 * status, recommendation flag, sort time and location, and extends ReqBean rather than RspBean.
 */
package com.nortatra.familytree.vo.response;

import com.nortatra.familytree.okhttp.https.bean.ReqBean;

public class BaiZuListBean extends ReqBean {

    public String id;
    public String name;
    public String image;
    public String desc;
    public String create_time;
    public String live_status;
    public String address;
    public String is_recommend;
    public String is_online;
    public String sort_time;
    public String province;
    public String city;
    public String area;
}
