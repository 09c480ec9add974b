/*
 * Groups the inputs of a transfer, namely a branch id, a paying uid, a receiving uid, an amount
 * and a pay password, as private strings with plain getters and setters on top of ReqBean. No
 * setter validates, trims or converts its argument, so the object holds exactly what the caller
 * passed, null included.
 */
package com.nortatra.familytree.vo.request;

import com.nortatra.familytree.okhttp.https.bean.ReqBean;

public class LocalMoneyTranseReq extends ReqBean {
   private String branch_id;
   private String pay_uid;
   private String payee_uid;
   /**
    * Kept as text with no parsing or range check, so a value such as "10.50" or "abc" is stored
    * unchanged.
    */
   private String amount;
   private String pay_pass;

   public String getBranch_id() {
      return branch_id;
   }

   public void setBranch_id(String branch_id) {
      this.branch_id = branch_id;
   }

   public String getPay_uid() {
      return pay_uid;
   }

   public void setPay_uid(String pay_uid) {
      this.pay_uid = pay_uid;
   }

   public String getPayee_uid() {
      return payee_uid;
   }

   public void setPayee_uid(String payee_uid) {
      this.payee_uid = payee_uid;
   }

   public String getAmount() {
      return amount;
   }

   public void setAmount(String amount) {
      this.amount = amount;
   }

   public String getPay_pass() {
      return pay_pass;
   }

   public void setPay_pass(String pay_pass) {
      this.pay_pass = pay_pass;
   }
}
