/*
 * Extends RspBean with four public String fields, all null until something assigns them.
 */
package com.nortatra.familytree.vo.response;

import com.nortatra.familytree.okhttp.https.bean.RspBean;

public class NeedDetailRspBean extends RspBean{

    public String other_uid;
    public String user_login;
    public String avatar;
    public String file_url;

}
