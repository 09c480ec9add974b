/*
 * Holds seventeen public strings for one list entry, covering name, image, access, status, uid,
 * number, address, type, description, from, location and recommendation flag, and extends ReqBean
 * rather than RspBean. Nothing has a default, so unset fields are null.
 */
package com.nortatra.familytree.vo.response;

import com.nortatra.familytree.okhttp.https.bean.ReqBean;

public class CiTangListBean extends ReqBean {

    public String id;
    public String name;
    public String image;
    public String access;
    public String sort_time;
    public String create_time;
    public String status;
    public String uid;
    public String number;
    public String address;
    public String type;
    public String desc;
    public String from;
    public String city;
    public String area;
    public String province;
    public String is_recommend;

}
