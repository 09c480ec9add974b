/*
 * Empty hook methods that a download caller overrides to hear about the start, progress,
 * completion and failure of a file download.
 */
package com.nortatra.familytree.okhttp.https;

public class FileDownloadCallback {

    public void onStart() {
    }

    public void onProgress(int currentLength, long sumLength) {
    }

    public void onDone() {
    }

    public void onFailure() {
    }

}
