/*
 * Extends RspBean with two double coordinates, x and y, which default to 0.0.
 */
package com.nortatra.familytree.vo.response;

import com.nortatra.familytree.okhttp.https.bean.RspBean;

public class BaiduPosBean extends RspBean {

    public double x;
    public double y;
}
