/*
 * Seven String fields default to empty strings rather than null.
 */
package com.nortatra.familytree.vo.response;

public class NeedJoinDetailsBean {

    public String timer = "";
    public String oid = "";
    public String other_uid = "";
    public String status = "";
    public String user_login = "";
    public String avatar = "";
    public String file_url = "";

    /**
     * A primitive boolean, so it starts false until set.
     */
    public boolean isPlay;

}
