/*
 * Logging front end whose message methods take a format string plus arguments, with extra entry
 * points for JSON, XML and throwables. t returns a Printer, so a tag and method count can be set
 * and a log call chained in one expression. getSettings exposes its Settings.
 */
package com.nortatra.familytree.okhttp.utils.log;

import com.nortatra.familytree.okhttp.utils.ot.Settings;

public interface Printer {
    Printer t(String tag, int methodCount);

    Settings getSettings();

    void d(String message, Object... args);

    void e(String message, Object... args);

    void w(String message, Object... args);

    void i(String message, Object... args);

    void v(String message, Object... args);

    void wtf(String message, Object... args);

    void json(String json);

    void xml(String xml);

    void e(Throwable throwable, String message, Object... args);

    void e(Throwable throwable);

    void clear();
}
