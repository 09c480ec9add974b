/*
 * Carries one address record in public fields (contact, region parts and an int default flag) as
 * an RspBean subclass.
 */
package com.nortatra.familytree.vo;

import com.nortatra.familytree.okhttp.https.bean.RspBean;

public class AddressVO extends RspBean {
    public String address;
    public String mobile;
    public String consignee;
    public String area;
    public String city;
    public String province;
    public int is_default;
    public String id;
}
