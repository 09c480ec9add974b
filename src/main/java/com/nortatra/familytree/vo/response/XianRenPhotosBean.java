/*
 * RspBean subclass with four String fields, none initialized, so each starts null.
 */
package com.nortatra.familytree.vo.response;

import com.nortatra.familytree.okhttp.https.bean.RspBean;

public class XianRenPhotosBean extends RspBean {

    public String id;
    public String image;
    public String album_id;
    public String create_time;

}
