/*
 * RspBean subclass that mixes String fields with one int, is_pay, and one boolean, goneFL.
 */
package com.nortatra.familytree.vo.response;

import com.nortatra.familytree.okhttp.https.bean.RspBean;

public class WenHuaViedo extends RspBean {

    public String id;
    public String title;
    public String desc;
    public String img_path;
    public String is_online;
    public String video_path;
    public String play_num;
    public String is_recommend;
    public String status;
    public int is_pay;
    public String coin_num;
    public String create_time;
    public String update_time;
    public String sort_time;
    /**
     * is_free is a String while is_pay is an int, so the two flags are read differently.
     */
    public String is_free;
    /**
     * A primitive boolean, so it starts false.
     */
    public boolean goneFL;
}
