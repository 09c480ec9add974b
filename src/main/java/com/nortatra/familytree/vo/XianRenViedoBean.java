/*
 * ReqBean subclass that carries title, img and video strings plus the ids that link an entry to a
 * user, a temple and a member.
 */
package com.nortatra.familytree.vo;

import com.nortatra.familytree.okhttp.https.bean.ReqBean;

public class XianRenViedoBean extends ReqBean {
    public String id;
    public String uid;
    public String title;
    public String temple_id;
    public String img;
    public String video;
    public String create_time;
    public String member_id;
}
