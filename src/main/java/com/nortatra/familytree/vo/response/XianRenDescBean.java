/*
 * Serializable ReqBean subclass that nests itself through son, forming a tree of entries. It also
 * carries two java.io.File references alongside the String fields.
 */
package com.nortatra.familytree.vo.response;

import com.nortatra.familytree.okhttp.https.bean.ReqBean;

import java.io.File;
import java.io.Serializable;
import java.util.List;

public class XianRenDescBean extends ReqBean implements Serializable {

    public String id;
    public String uid;
    public String name;
    public String birthday;
    public String image;
    public String dead_day;
    public String temple_id;
    public String desc;
    public String dead_image;
    public String pid;
    public String create_time;
    /**
     * Each child may hold its own son list, so code walking the tree must handle a null list at
     * any level.
     */
    public List<XianRenDescBean> son;
    public int number;

    /**
     * java.io.File implements Serializable, so these fields are written along with the object.
     */
    public File headFile;
    public File deadFile;

}
