/*
 * Groups message category, handling-status and read-status codes as strings; the same values
 * appear in several groups, so a code only means something within its own group.
 */
package com.nortatra.familytree.attre;

public class MessageType {

    public static  String ZONGQIN_MESSAGE="2";

    public static  String SYSTEM_MESSAGE="2";

    public static  String FRIEND_MESSAGE="1";


    public static  String NOEXE_MESSAGE="0";//未操作
    public static  String ACCEPT_MESSAGE="1";//已接受
    public static  String REFUSE_MESSAGE="2";//已拒绝


    public static  String READ_MESSAGE="1";//已读
    public static  String UNREAD_MESSAGE="0";//未读
}
