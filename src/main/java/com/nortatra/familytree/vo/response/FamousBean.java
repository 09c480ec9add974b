/*
 * Extends RspBean with an id, title, description and image URL, all strings.
 */
package com.nortatra.familytree.vo.response;

import com.nortatra.familytree.okhttp.https.bean.RspBean;

public class FamousBean extends RspBean {

    public String id;
    public String title;
    public String desc;
    public String imgurl;
}
