/*
 * RspBean subclass with fifteen Strings initialized empty, plus isPlay and is_self_talk. Its
 * fields include every field of NeedJoinDetailsBean and, apart from content and type, every field
 * of ZongqinChartBean.
 */
package com.nortatra.familytree.vo.response;

import com.nortatra.familytree.okhttp.https.bean.RspBean;

public class YuYinHuiDaRspBean extends RspBean{

    /**
     * other_uid :
     * timer :
     * oid :
     * status :
     * user_login :
     * avatar :
     * file_url :
     * id :
     * hid :
     * uid :
     * nid :
     * file_path :
     * create_time :
     * uid_avatar :
     * nid_avatar :
     */

    public String other_uid = "";
    public String timer = "";
    public String oid = "";
    public String status = "";
    public String user_login = "";
    public String avatar = "";
    public String file_url = "";
    public String id = "";
    public String hid = "";
    public String uid = "";
    public String nid = "";
    public String file_path = "";
    public String create_time = "";
    public String uid_avatar = "";
    public String nid_avatar = "";

    /**
     * isPlay and is_self_talk are missing from the field list above; as primitives they start as
     * false and 0.
     */
    public boolean isPlay;
    public int is_self_talk;
}
