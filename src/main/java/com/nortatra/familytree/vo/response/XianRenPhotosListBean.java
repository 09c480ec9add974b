/*
 * RspBean subclass of nine String fields, all null until set; number is held as text, not an int.
 */
package com.nortatra.familytree.vo.response;

import com.nortatra.familytree.okhttp.https.bean.RspBean;

public class XianRenPhotosListBean extends RspBean {

    public String id;
    public String temple_id;
    public String name;
    public String number;
    public String create_time;
    public String image;
    public String uid;
    public String desc;
    public String member_id;

}
