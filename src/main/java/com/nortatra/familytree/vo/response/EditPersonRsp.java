/*
 * Serializable profile of one user with thirty-nine public strings covering identity, contact,
 * location, interests, login history, coin, previous location values and edit limits. Every field
 * is a String, including lat, lng, age and the edit counts, so numeric use needs parsing, and any
 * field not set is null.
 */
package com.nortatra.familytree.vo.response;

import java.io.Serializable;

public class EditPersonRsp implements Serializable {

    public String uid;
    public String user_login;
    public String user_status;
    public String user_type;
    public String avatar;
    public String birthday;
    public String sex;
    public String province;
    public String city;
    public String area;
    public String mobile;
    public String id_number;
    public String industry;
    public String position;
    public String hobby;
    public String specialty;
    public String requirement;
    public String anniversary;
    public String surname;
    public String number;
    public String recommend_id;
    public String address;
    public String lat;
    public String lng;
    public String last_login_time;
    public String last_login_ip;
    public String tnum;
    public String rnum;
    public String completion;
    public String age;
    public String coin;
    /**
     * The _old fields sit beside province, city, area and address so both sets of values can be
     * held at once.
     */
    public String area_old;
    public String city_old;
    public String province_old;
    public String address_old;

    /**
     * Count and coin cost for surname edits, both kept as text.
     */
    public String edit_surname_num;
    public String edit_surname_num_need_coin;

    /**
     * The same count-and-cost pairing for login-name edits.
     */
    public String edit_user_login_num;
    public String edit_user_login_need_coin;
}
