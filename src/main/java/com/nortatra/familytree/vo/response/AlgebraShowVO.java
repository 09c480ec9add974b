/*
 * Plain holder of ten public fields with no superclass; sex is the only int, so it reads 0 when
 * unset while every string starts null.
 */
package com.nortatra.familytree.vo.response;

public class AlgebraShowVO {
    public String gid;
    public String grid;
    public String name;
    public String id;
    public String update_time;
    public String status;
    public String post_time;
    public String image;
    public int sex;
    public String content;
}
