/*
 * Plain holder that pairs an image URL with a label id and a uid.
 */
package com.nortatra.familytree.vo;

public class ZonePhotoBean {
    public String label_id;
    public String uid;
    public String imgurl;
}
