/*
 * Pairs an image source string with an id; both are null until set.
 */
package com.nortatra.familytree.vo.response;

public class BannerBean{

    public String src;
    public String id;

}
