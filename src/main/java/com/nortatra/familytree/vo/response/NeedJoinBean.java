/*
 * Plain holder of hid, content, coin, post_time and avatar strings; it does not extend ReqBean.
 */
package com.nortatra.familytree.vo.response;

public class NeedJoinBean {
    private String hid;
    private String content;
    /**
     * coin is text, so any sum or comparison must parse it first; this class does no conversion.
     */
    private String coin;
    /**
     * post_time holds whatever text was set; no date parsing or time zone handling happens here.
     */
    private String post_time;
    private String avatar;

    public String getHid() {
        return hid;
    }

    public void setHid(String hid) {
        this.hid = hid;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCoin() {
        return coin;
    }

    public void setCoin(String coin) {
        this.coin = coin;
    }

    public String getPost_time() {
        return post_time;
    }

    public void setPost_time(String post_time) {
        this.post_time = post_time;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
