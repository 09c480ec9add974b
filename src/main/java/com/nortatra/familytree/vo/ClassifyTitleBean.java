/*
 * Data holder for a category entry as an RspBean subclass; every field, listorder included, is a
 * String.
 */
package com.nortatra.familytree.vo;

import com.nortatra.familytree.okhttp.https.bean.RspBean;

public class ClassifyTitleBean extends RspBean {

    public String id;
    public String name;
    public String description;
    public String parent;
    public String status;
    public String listorder;
    public String create_time;

}
