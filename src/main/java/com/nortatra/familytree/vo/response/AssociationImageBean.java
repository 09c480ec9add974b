/*
 * Serializable image record whose strings all start as empty strings; type is an int that defaults
 * to 0.
 */
package com.nortatra.familytree.vo.response;

import java.io.Serializable;

public class AssociationImageBean implements Serializable {

    public String id = "";
    public String image = "";
    public String uid = "";
    public String union_id = "";
    public String union_user_id = "";
    public String create_time = "";
    public int type;
}
