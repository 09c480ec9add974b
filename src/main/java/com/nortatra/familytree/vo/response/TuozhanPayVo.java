/*
 * Plain holder with no superclass; its two booleans start false.
 */
package com.nortatra.familytree.vo.response;

public class TuozhanPayVo {
    public String money;
    public int vip_type;
    public String vip_name;
    public boolean isSelcted;
    public boolean canNotSelect;
}
