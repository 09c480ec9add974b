/*
 * Extends RspBean with the detail of one item: thirteen public strings plus a private list of
 * strings reached through a getter and setter. The setter stores the caller's list reference
 * itself, so later changes made through that reference show up in getArrayList.
 */
package com.nortatra.familytree.vo.response;

import com.nortatra.familytree.okhttp.https.bean.RspBean;

import java.util.ArrayList;

public class CollectDetilRsp extends RspBean {
    public String uid;
    public String title;
    public String desc;
    public String post_like;
    public String post_hits;
    public String post_time;
    public String avatar;
    public String mobile;
    public String user_login;
    public String favorites;
    public String eid;
    public String province;
    public String city;
    /**
     * Null until setArrayList is called, so callers must check before iterating.
     */
    private ArrayList<String> arrayList;

    public ArrayList<String> getArrayList() {
        return arrayList;
    }

    public void setArrayList(ArrayList<String> arrayList) {
        this.arrayList = arrayList;
    }
}
