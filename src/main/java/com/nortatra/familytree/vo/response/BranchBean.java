/*
 * Holds eleven public strings for a branch, covering uid, name, location, creation time, code URL,
 * status and coin count; coin_num is text, so arithmetic on it needs parsing first.
 */
package com.nortatra.familytree.vo.response;

import com.nortatra.familytree.okhttp.https.bean.ReqBean;

public class BranchBean extends ReqBean {

    public String id;
    public String uid;
    public String name;
    public String province;
    public String city;
    public String area;
    public String address;
    public String create_time;
    public String code_url;
    public String status;
    public String coin_num;
}
