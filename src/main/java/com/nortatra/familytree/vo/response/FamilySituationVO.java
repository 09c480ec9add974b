/*
 * Holds ids, times and seniority as strings; nums is an int here, reading 0 when unset, while
 * AlgebraVO keeps nums as a string.
 */
package com.nortatra.familytree.vo.response;

public class FamilySituationVO {

    public String id;
    public String gid;
    public String aid;
    public String post_time;
    public String update_time;
    public int nums;
    public String seniority;
}
