/*
 * Form field that holds either a text value or a file, never both: each constructor leaves the
 * other null, and HttpTask tells them apart by whether getFile returns null.
 */
package com.nortatra.familytree.okhttp.https;

import java.io.File;

/**
 * One form field of a request: a text value or a file.
 */
public class Part {

    private final String key;
    private final String value;
    private final File file;

    public Part(String key, String value) {
        this.key = key;
        this.value = value;
        this.file = null;
    }

    public Part(String key, File file) {
        this.key = key;
        this.value = null;
        this.file = file;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public File getFile() {
        return file;
    }
}
