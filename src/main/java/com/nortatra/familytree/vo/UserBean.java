/*
 * Serializable user record in which the int fields userType and userStatus read 0 when never set.
 */
package com.nortatra.familytree.vo;

import java.io.Serializable;

// 会员信息
public class UserBean implements Serializable {
    public String uid;
    public int userType;
    public int userStatus;
    public String is_first;
    public String mobile; // 手机号
}
