/*
 * Holds one shared request timeout constant, set to 15000, for other code to read.
 */
package com.nortatra.familytree.okhttp.https;

public class FrameConstants {

    public static final int REQ_TIMEOUT = 15000;
}
