/*
 * Holds a single news title as a plain value object whose title stays null until setTitle is
 * called.
 */
package com.nortatra.familytree.vo.response;

public class NewsBean {
    private String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
