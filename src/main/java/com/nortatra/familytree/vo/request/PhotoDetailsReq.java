/*
 * Wraps a single label_id string with a getter and setter on top of ReqBean; the value is not
 * validated.
 */
package com.nortatra.familytree.vo.request;

import com.nortatra.familytree.okhttp.https.bean.ReqBean;

public class PhotoDetailsReq extends ReqBean {
    private String label_id;

    public String getLabel_id() {
        return label_id;
    }

    public void setLabel_id(String label_id) {
        this.label_id = label_id;
    }
}
