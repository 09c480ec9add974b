/*
 * Collects one request's form fields as Parts in the order they are added. HttpTask sends them
 * after OkHttpFinal's common params.
 */
package com.nortatra.familytree.okhttp.https;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The form fields of one request; a null value is left out.
 */
public class RequestParams {

    private final List<Part> parts = new ArrayList<Part>();

    public void addFormDataPart(String key, String value) {
        if (key != null && value != null) {
            parts.add(new Part(key, value));
        }
    }

    /**
     * Numbers and booleans become text through String.valueOf, e.g. 1.5f gives "1.5" and true
     * gives "true".
     */
    public void addFormDataPart(String key, int value) {
        addFormDataPart(key, String.valueOf(value));
    }

    public void addFormDataPart(String key, long value) {
        addFormDataPart(key, String.valueOf(value));
    }

    public void addFormDataPart(String key, float value) {
        addFormDataPart(key, String.valueOf(value));
    }

    public void addFormDataPart(String key, boolean value) {
        addFormDataPart(key, String.valueOf(value));
    }

    public void addFormDataPart(String key, File file) {
        if (key != null && file != null) {
            parts.add(new Part(key, file));
        }
    }

    /**
     * Returns the list itself, not a copy.
     */
    List<Part> getParts() {
        return parts;
    }
}
