/*
 * Bundles a uid, an order time and an order fee as private strings with unchecked getters and
 * setters, on top of whatever ReqBean supplies.
 */
package com.nortatra.familytree.vo.request;

import com.nortatra.familytree.okhttp.https.bean.ReqBean;

public class LocalPayReq extends ReqBean {
   private String uid;
   private String order_time;
   /**
    * The fee stays text, so its number format is whatever the caller sets.
    */
   private String order_fee;

   public String getUid() {
      return uid;
   }

   public void setUid(String uid) {
      this.uid = uid;
   }

   public String getOrder_time() {
      return order_time;
   }

   public void setOrder_time(String order_time) {
      this.order_time = order_time;
   }

   public String getOrder_fee() {
      return order_fee;
   }

   public void setOrder_fee(String order_fee) {
      this.order_fee = order_fee;
   }
}
