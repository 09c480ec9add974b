/*
 * Holds thirteen strings tying a gift id, name and image to a uid, number, coin, money, order id,
 * ancestor id, room id and type, and extends ReqBean rather than RspBean.
 */
package com.nortatra.familytree.vo.response;

import com.nortatra.familytree.okhttp.https.bean.ReqBean;

public class LiWuListBean extends ReqBean {

    public String id;
    public String uid;
    public String gift_id;
    public String gift_name;
    public String gift_image;
    public String create_time;
    public String number;
    public String coin;
    public String money;
    public String order_id;
    public String ancestor_id;
    public String room_id;
    public String type;
}
