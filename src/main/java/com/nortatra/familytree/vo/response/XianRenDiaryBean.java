/*
 * ReqBean subclass of nine Strings plus img, an ArrayList of strings; all of them stay null until
 * assigned.
 */
package com.nortatra.familytree.vo.response;

import com.nortatra.familytree.okhttp.https.bean.ReqBean;

import java.util.ArrayList;

public class XianRenDiaryBean extends ReqBean {
    public String id;
    public String uid;
    public String image;
    public String temple_id;
    public String title;
    public String content;
    public String member_id;
    public String create_time;
    public String name;
    public ArrayList<String>img;
}
