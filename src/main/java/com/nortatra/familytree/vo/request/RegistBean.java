/*
 * Serializable holder of four public strings for a uid, user status, user type and mobile number,
 * all null until set.
 */
package com.nortatra.familytree.vo.request;

import java.io.Serializable;

public class RegistBean implements Serializable {

    public String uid;
    public String userStatus;
    public String userType;
    public String mobile;
}
