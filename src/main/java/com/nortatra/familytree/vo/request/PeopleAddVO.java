/*
 * Plain holder for name, sex, content, image and focus; it does not extend ReqBean.
 */
package com.nortatra.familytree.vo.request;

public class PeopleAddVO {
    private String name;
    /**
     * sex is an int and defaults to 0 when never set; the class gives no meaning to any value.
     */
    private int sex;
    private String content;
    private String image;
    /**
     * Because focus is a boolean, its getter follows the bean convention isFocus rather than
     * getFocus; it defaults to false.
     */
    private boolean focus;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public boolean isFocus() {
        return focus;
    }

    public void setFocus(boolean focus) {
        this.focus = focus;
    }
}
