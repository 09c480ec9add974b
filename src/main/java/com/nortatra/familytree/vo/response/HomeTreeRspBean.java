/*
 * Groups a family-tree view: myinfo holds one uid, login and avatar, and nine lists hold related
 * entries. Seven nested classes declare the same seven string fields, and gaozu and xuansun reuse
 * GrandancestorsBean and GrandgrandchildrenBean rather than having their own types. Every list and
 * myinfo are null until assigned, so readers must check each one before use.
 */
package com.nortatra.familytree.vo.response;

import com.nortatra.familytree.okhttp.https.bean.RspBean;

import java.util.List;

public class HomeTreeRspBean extends RspBean {

    /**
     * A single object rather than a list; null until set.
     */
    public MyinfoBean myinfo;
    public List<CompeerBean> compeer;
    public List<AncestorsBean> ancestors;
    public List<ParentBean> parent;
    public List<GrandancestorsBean> grandancestors;
    public List<SonBean> son;
    public List<GrandchildrenBean> grandchildren;
    public List<GrandgrandchildrenBean> grandgrandchildren;
    /**
     * Reuses GrandancestorsBean, so its entries have the same type and fields as grandancestors
     * and the two lists can share entries.
     */
    public List<GrandancestorsBean> gaozu;
    /**
     * Reuses GrandgrandchildrenBean in the same way, so its entries can be shared with
     * grandgrandchildren.
     */
    public List<GrandgrandchildrenBean> xuansun;

    /**
     * Carries only uid, user_login and avatar, without the id, name, identity, type and
     * inherit_type fields of the other nested classes.
     */
    public static class MyinfoBean {

        public String uid;
        public String user_login;
        public String avatar;
    }

    /**
     * This class and the six after it declare identical fields but are distinct types, so a list
     * of one cannot be assigned to a field typed with another, and adding a field means editing
     * each class.
     */
    public static class CompeerBean {

        public String id;
        public String uid;
        public String name;
        public String avatar;
        /**
         * identity, type and inherit_type are strings in every nested class, so any comparison
         * must be done on text.
         */
        public String identity;
        public String type;
        public String inherit_type;
    }

    public static class AncestorsBean {

        public String id;
        public String uid;
        public String name;
        public String avatar;
        public String identity;
        public String type;
        public String inherit_type;
    }

    public static class ParentBean {

        public String id;
        public String uid;
        public String name;
        public String avatar;
        public String identity;
        public String type;
        public String inherit_type;
    }

    public static class GrandancestorsBean {

        public String id;
        public String uid;
        public String name;
        public String avatar;
        public String identity;
        public String type;
        public String inherit_type;
    }

    public static class SonBean {

        public String id;
        public String uid;
        public String name;
        public String avatar;
        public String identity;
        public String type;
        public String inherit_type;
    }

    public static class GrandchildrenBean {

        public String id;
        public String uid;
        public String name;
        public String avatar;
        public String identity;
        public String type;
        public String inherit_type;
    }

    public static class GrandgrandchildrenBean {

        public String id;
        public String uid;
        public String name;
        public String avatar;
        public String identity;
        public String type;
        public String inherit_type;
    }
}
