/*
 * Plain holder of id, type, title and status strings. Unlike most classes in this package it does
 * not extend ReqBean, so it carries none of ReqBean's members.
 */
package com.nortatra.familytree.vo.request;

public class MassageBean {
    private String id;
    private String type;
    private String title;
    /**
     * status is text, so any comparison against it must be by string equality, not by number.
     */
    private String status;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
