/*
 * Request bean extending ReqBean with seven strings: gid, uid, contacts, tel, address, note and
 * type, each private with a getter and setter. Nothing is checked or converted: every value, null
 * included, is kept exactly as set, and all start null.
 */
package com.nortatra.familytree.vo.request;

import com.nortatra.familytree.okhttp.https.bean.ReqBean;

public class FamilyDownloadReq extends ReqBean {
    private String gid;
    private String uid;
    private String contacts;
    private String tel;
    private String address;
    private String note;
    /**
     * type is free text in this class, which enforces no set of allowed values.
     */
    private String type;

    public String getGid() {
        return gid;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getContacts() {
        return contacts;
    }

    public void setContacts(String contacts) {
        this.contacts = contacts;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
