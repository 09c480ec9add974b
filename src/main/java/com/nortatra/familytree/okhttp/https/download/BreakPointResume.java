/*
 * Downloads a file into the app's external files directory and can resume a partial copy. The
 * remote total length is stored in SPUtil under the file name. If the local file is shorter than
 * that total, down requests the remaining bytes with a Range header and writes them at that
 * offset. The work is blocking network I/O on the calling thread, while results are posted to the
 * owning Activity on its UI thread.
 */
package com.nortatra.familytree.okhttp.https.download;

import android.app.Activity;

import commonutils.SPUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 app 更新下载，支持断点续传
 远程文件总长度以文件名为键存入 SP，
 本地文件长度小于总长度时，用 Range 头从本地长度处继续下载
 */
public class BreakPointResume {
    /**
     * Total length to reach, set by each executeDownloadFile call from either SPUtil or the
     * server.
     */
    public long remoteFileSize = 0;
    /**
     * Set to the file's length only after a download attempt finishes; executeDownloadFile uses
     * its own local copy while deciding what to do.
     */
    public long localFileSize;
    private Activity activity;
    private String fileName;
    private File file;
    private BreakPointResumeCallBack callBack;

    public BreakPointResume(Activity activity) {
        this.activity = activity;
        // The activity must implement BreakPointResumeCallBack, or this cast throws
        // ClassCastException.
        callBack = (BreakPointResumeCallBack) activity;
    }

    public void executeDownloadFile(String filePath) {
        // The file name is the text after the last slash; for example, a url ending in /app/v2.apk
        // gives v2.apk. That name is used for both the local file and the SPUtil key.
        fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
        file = new File(activity.getExternalFilesDir(null) + "/" + fileName);

        // A stored 0 means no size is known, so the server is asked again. A failed lookup stores
        // 0, so the next call retries it.
        if (SPUtil.getLong(activity, fileName, 0) == 0) {//没有保存远程总文件大小或者为0
            remoteFileSize = getRemoteFileSize(filePath);
            SPUtil.putLong(activity, fileName, remoteFileSize);
        } else {
            remoteFileSize = SPUtil.getLong(activity, fileName);
        }

        if (file.exists()) {
            long localFileSize = file.length();
            // For example, with a stored total of 1000 and a local length of 400, the download
            // resumes from byte 400. A local length of 1000 or more counts as finished and reports
            // success.
            if (localFileSize < remoteFileSize) {//本地文件没下载完成
                down(filePath, localFileSize, activity.getExternalFilesDir(null) + "/" + fileName);
            } else {//本地文件下完了
                try {
                    runSuccess();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            try {
                // A new empty file is created so the download starts at offset 0.
                file.createNewFile();
                down(filePath, 0, activity.getExternalFilesDir(null) + "/" + fileName);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        localFileSize = file.length();
    }

    public void down(String s, long l, String name) {
        InputStream is = null;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(s).openConnection();
            connection.setRequestProperty("User-Agent", "NetFox");
            // bytes=l- asks for everything from offset l to the end of the file.
            connection.setRequestProperty("Range", "bytes=" + l
                    + "-");//告诉服务器从n位置开始下载，然后服务器会跳过n前面的字节
            is = connection.getInputStream();
            RandomAccessFile raf = new RandomAccessFile(name, "rw");
            // Writing starts at the resume offset, so the bytes already on disk are kept.
            raf.seek(l);//设置文件写入位置
            byte[] buffer = new byte[1024];
            int len = 0;
            // read returns -1 at the end of the stream, which ends the loop.
            while (0 < (len = is.read(buffer, 0, buffer.length))) {//从文件n开始写入
                raf.write(buffer, 0, len);
            }

            // Success requires the final length to equal the stored total exactly. A file that is
            // shorter or longer reports 下载失败.
            if (file.length() == remoteFileSize) {
                runSuccess();
            } else {
                runFail("下载失败");
            }
        } catch (Exception e) {
            // Any connection or write error reports failure on the UI thread. The partial file
            // stays in place, so a later call resumes from its length.
            runFail("下载异常");
            e.printStackTrace();
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (connection != null) {
                    connection.disconnect();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Returns the content length reported for the url. It returns -1 when the server gives none or
     * the length exceeds int range, and 0 when the request throws.
     */
    public long getRemoteFileSize(String filePath) {
        HttpURLConnection connection = null;

        long remoteFileSize = 0;
        try {
            connection = (HttpURLConnection) new URL(
                    filePath).openConnection();
            // 要求网络上的服务器，获得文件的大小(文件的长度)
            connection.setRequestMethod("GET");
            connection.setRequestProperty("Accept-Language", "zh-CN");
            connection.setRequestProperty("Charset", "UTF-8");
            // 获得的就是整个文件的大小
            remoteFileSize = connection.getContentLength();
            connection.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return remoteFileSize;
    }

    /**
     * Both report methods post to the activity's UI thread, so the callBack methods always run
     * there.
     */
    public void runSuccess() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callBack.downSuccess(file);
            }
        });
    }

    public void runFail(final String msg) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callBack.downFail(msg);
            }
        });
    }


    public interface BreakPointResumeCallBack {
        void downSuccess(File file);
        void downFail(String msg);
    }
}
