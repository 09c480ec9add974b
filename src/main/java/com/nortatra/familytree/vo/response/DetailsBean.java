/*
 * Plain holder of a title and an answer string; it does not extend ReqBean, and both fields stay
 * null until set.
 */
package com.nortatra.familytree.vo.response;

public class DetailsBean {
    private String title;
    private String answer;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }
}
