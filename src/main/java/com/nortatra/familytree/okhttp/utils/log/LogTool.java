/*
 * Output target for log lines, with one method per Android log priority, each taking a tag and a
 * finished message rather than format arguments.
 */
package com.nortatra.familytree.okhttp.utils.log;

public interface LogTool {
    void d(String tag, String message);

    void e(String tag, String message);

    void w(String tag, String message);

    void i(String tag, String message);

    void v(String tag, String message);

    void wtf(String tag, String message);
}
