/*
 * Carries id, uid, gid, aid, seniority and character strings for a request on ReqBean. Each setter
 * stores its value without checks.
 */
package com.nortatra.familytree.vo.request;

import com.nortatra.familytree.okhttp.https.bean.ReqBean;

public class PeopleAddOrEditReq extends ReqBean {
    /**
     * No field here selects between adding and editing; id is passed through like every other
     * value.
     */
    private String id;
    private String uid;
    private String gid;
    private String aid;
    private String seniority;
    /**
     * character is an ordinary String field. getCharacter is a plain accessor for it and has no
     * link to java.lang.Character.
     */
    private String character;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getGid() {
        return gid;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public String getAid() {
        return aid;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public String getSeniority() {
        return seniority;
    }

    public void setSeniority(String seniority) {
        this.seniority = seniority;
    }

    public String getCharacter() {
        return character;
    }

    public void setCharacter(String character) {
        this.character = character;
    }
}
