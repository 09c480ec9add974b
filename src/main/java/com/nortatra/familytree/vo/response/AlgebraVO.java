/*
 * Extends RspBean with eight public strings; name starts as an empty string while the others start
 * null, so only name can be read without a null check.
 */
package com.nortatra.familytree.vo.response;

import com.nortatra.familytree.okhttp.https.bean.RspBean;

public class AlgebraVO extends RspBean{

    public String id;
    public String aid;
    public String gid;
    public String name = "";
    public String seniority;
    public String nums;
    public String update_time;
    public String post_time;
}
