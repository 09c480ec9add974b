/*
 * Two logging levels, FULL and NONE; the private constructor adds nothing beyond an enum's
 * default.
 */
package com.nortatra.familytree.okhttp.utils.log;

public enum LogLevel {
    FULL,  NONE;

    private LogLevel() {
    }
}
