/*
 * Callback variant that sets its type to String, for plain-text responses.
 */
package com.nortatra.familytree.okhttp.https;

public class StringHttpRequestCallback extends BaseHttpRequestCallback<String> {

    public StringHttpRequestCallback() {
        this.type = String.class;
    }
}
