package com.nortatra.familytree.okhttp.https.bean;

import java.io.Serializable;

/**
 * req 基类: HttpRequest sends the fields of its subclasses as form fields
 */
public class ReqBean implements Serializable {

    // 标准序列号
    public static final long serialVersionUID = 1L;

}
