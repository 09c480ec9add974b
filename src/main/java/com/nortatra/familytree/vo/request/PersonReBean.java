/*
 * Has the same single uid field as PersonFragmentReBean on ReqBean, with the value stored
 * unchanged.
 */
package com.nortatra.familytree.vo.request;

import com.nortatra.familytree.okhttp.https.bean.ReqBean;

public class PersonReBean extends ReqBean {
    private String uid;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
