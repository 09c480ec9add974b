/*
 * RspBean subclass with six String fields, all null until assigned; like_num is held as text.
 */
package com.nortatra.familytree.vo.response;

import com.nortatra.familytree.okhttp.https.bean.RspBean;

public class TempleBean extends RspBean{

    public String id;
    public String uid;
    public String message;
    public String temple_id;
    public String like_num;
    public String create_time;

}
