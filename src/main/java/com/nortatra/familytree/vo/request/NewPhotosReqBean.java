/*
 * Carries uid, label_id, title, desc and status strings for a request on ReqBean. Each setter
 * stores its value unchanged.
 */
package com.nortatra.familytree.vo.request;

import com.nortatra.familytree.okhttp.https.bean.ReqBean;

public class NewPhotosReqBean extends ReqBean {
    private String uid;
    /**
     * The accessors keep the underscore, so the bean property is label_id, not labelId.
     */
    private String label_id;
    private String title;
    private String desc;
    /**
     * status is free text here; the class defines no allowed values and does no checking.
     */
    private String status;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getLabel_id() {
        return label_id;
    }

    public void setLabel_id(String label_id) {
        this.label_id = label_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
