/*
 * RspBean subclass carrying five String fields, each null until assigned.
 */
package com.nortatra.familytree.vo.response;

import com.nortatra.familytree.okhttp.https.bean.RspBean;

public class ViedoBean extends RspBean{

    public String vid;
    public String video_path;
    public String img_path;
    public String create_time;
    public String intro;

}
