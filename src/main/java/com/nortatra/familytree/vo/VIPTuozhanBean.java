/*
 * Plain holder that is not a bean subclass; every field starts as an empty string rather than
 * null.
 */
package com.nortatra.familytree.vo;

public class VIPTuozhanBean {
    public String id = "";
    public String user_login = "";
    public String distribute_vip_type = "";
    public String number = "";
    public String count = "";
    public String vip_name = "";
}
