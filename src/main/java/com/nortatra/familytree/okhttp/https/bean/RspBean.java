package com.nortatra.familytree.okhttp.https.bean;

import java.io.Serializable;

/**
 * rsp 基类
 */
public class RspBean implements Serializable {

    // 标准序列号
    public static final long serialVersionUID = 1L;

}
