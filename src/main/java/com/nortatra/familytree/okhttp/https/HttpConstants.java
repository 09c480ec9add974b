/*
 * Holds a package-visible debug switch, which is off by default, and a request timeout of 8000.
 */
package com.nortatra.familytree.okhttp.https;

public class HttpConstants {

    static boolean DEBUG = false;

    public static final int REQ_TIMEOUT = 8000;
}
