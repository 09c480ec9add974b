/*
 * Extends RspBean and is Serializable, holding a story's text, location, like count, creation time
 * and poster as strings that all start empty, plus an int status and a list of image strings.
 * Unlike the strings, image starts null and its setter stores the given list itself, so callers
 * must check for null and will see later changes made through the original reference.
 */
package com.nortatra.familytree.vo.response;

import com.nortatra.familytree.okhttp.https.bean.RspBean;

import java.io.Serializable;
import java.util.List;

public class FamilyStoryVO extends RspBean implements Serializable {

    public String id = "";
    public String uid = "";
    public String content = "";
    public String province = "";
    public String city = "";
    public String area = "";
    public String like_num = "";
    public String create_time = "";
    public String user_login = "";
    public String avatar = "";
    public int status;
    public List<String> image;

    public List<String> getImage() {
        return image;
    }

    public void setImage(List<String> image) {
        this.image = image;
    }
}
