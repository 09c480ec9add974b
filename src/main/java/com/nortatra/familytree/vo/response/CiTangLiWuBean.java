/*
 * Item with name and two images; coin is an int defaulting to 0, and money starts as the text "0".
 */
package com.nortatra.familytree.vo.response;

public class CiTangLiWuBean {

    public String id;
    public String name;
    public String image;
    public int coin;
    public String money = "0";
    public String show_image;
}
