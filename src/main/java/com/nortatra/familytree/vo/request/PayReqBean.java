/*
 * Request object with uid, type, order_fee and order_time, all strings on ReqBean.
 */
package com.nortatra.familytree.vo.request;

import com.nortatra.familytree.okhttp.https.bean.ReqBean;

public class PayReqBean extends ReqBean {
    private String uid;
    private String type;
    /**
     * order_fee is text rather than a number, so no rounding or arithmetic happens here. For
     * example, "12.50" is stored and returned exactly as "12.50".
     */
    private String order_fee;
    /**
     * order_time is also text; no clock is read and no format is enforced.
     */
    private String order_time;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getOrder_fee() {
        return order_fee;
    }

    public void setOrder_fee(String order_fee) {
        this.order_fee = order_fee;
    }

    public String getOrder_time() {
        return order_time;
    }

    public void setOrder_time(String order_time) {
        this.order_time = order_time;
    }
}
