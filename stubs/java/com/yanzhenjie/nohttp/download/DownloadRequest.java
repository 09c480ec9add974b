// Working replacement for NoHttp's DownloadRequest: a URL to save as folder/fileName, resumable, cancelable.
package com.yanzhenjie.nohttp.download;

public class DownloadRequest {

    private final String mUrl;
    private final String mFileFolder;
    private final String mFileName;
    private final boolean mRange;
    private final boolean mDeleteOld;
    private volatile boolean mCanceled;

    /**
     * Unlike NoHttp's DownloadRequest, this one takes no RequestMethod.
     */
    public DownloadRequest(String url, String fileFolder, String fileName, boolean isRange, boolean isDeleteOld) {
        this.mUrl = url;
        this.mFileFolder = fileFolder;
        this.mFileName = fileName;
        this.mRange = isRange;
        this.mDeleteOld = isDeleteOld;
    }

    public String url() {
        return mUrl;
    }

    public String getFileDir() {
        return mFileFolder;
    }

    public String getFileName() {
        return mFileName;
    }

    public boolean isRange() {
        return mRange;
    }

    public boolean isDeleteOld() {
        return mDeleteOld;
    }

    public void cancel() {
        mCanceled = true;
    }

    public boolean isCanceled() {
        return mCanceled;
    }
}
