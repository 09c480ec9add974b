/*
 * Data holder for one goods item as an RspBean subclass; OrderDetailBean nests it as goods_info.
 * The book and money fields are boxed Double and stay null when absent, and every other field is a
 * String.
 */
package com.nortatra.familytree.vo;

import com.nortatra.familytree.okhttp.https.bean.RspBean;

public class ShopBean extends RspBean {

    public String id;
    public String category_id;
    public String name;
    public Double book;
    public Double money;
    public String short_name;
    public String image;
    public String desc;
    public String status;
    public String is_online;
    public String is_recommend;
    public String number;
    public String sort_time;
    public String create_time;
    public String update_time;
}
