/*
 * Extends RspBean with the same five string fields as FamilyBanner: id, image URL, link URL, title
 * and cate.
 */
package com.nortatra.familytree.vo.response;

import com.nortatra.familytree.okhttp.https.bean.RspBean;

public class HomeBannerBean extends RspBean {

    public String id;
    public String imgurl;
    public String linkurl;
    public String title;
    public String cate;
}
