/*
 * Nine String fields with no initializers; birthday and number are kept as text, not parsed types.
 */
package com.nortatra.familytree.vo.response;

public class ZongQinDetailsBean {

    public String id;
    public String user_login;
    public String avatar;
    public String sex;
    public String number;
    public String birthday;
    public String mobile;
    public String province;
    public String city;

}
