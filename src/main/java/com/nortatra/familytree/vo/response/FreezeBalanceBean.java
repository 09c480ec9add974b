/*
 * Pairs a text amount with stop_time as a long, which is 0 when unset.
 */
package com.nortatra.familytree.vo.response;

import com.nortatra.familytree.okhttp.https.bean.RspBean;

public class FreezeBalanceBean extends RspBean {
    public String amount;
    public long stop_time;
}
