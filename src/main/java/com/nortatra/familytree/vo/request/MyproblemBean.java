/*
 * Holds one post's content, time, coin, poster login, hid and place as public strings, plus a list
 * of nested ListBean entries that each carry their own poster, file, status and ids.
 */
package com.nortatra.familytree.vo.request;

import com.nortatra.familytree.okhttp.https.bean.ReqBean;

import java.util.List;

public class MyproblemBean extends ReqBean {

/**
 * Nested static entry type; isPlay is its only non-string field and defaults to false.
 */
public static class ListBean {

    public boolean isPlay;


    public String file_url;
    public String user_login;
    public String avatar;
    public String status;
    public String oid;
    public String other_uid;
    public String timer;
}


     public String content;
     public String post_time;
   public String coin;
    public String user_login;
    public String hid;
     public String city;
     public String province;
 /**
  * Null until assigned; the class never creates the list, so readers must check before iterating.
  */
 public List<ListBean> list;
}
