// Working replacement for NoHttp's download queue: saves URLs to files on a background thread, reports on the main thread.
package com.yanzhenjie.nohttp.download;

import android.os.Handler;
import android.os.Looper;

import com.yanzhenjie.nohttp.Headers;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.OkHttpNetworkExecutor;
import com.yanzhenjie.nohttp.error.URLError;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.ResponseBody;

public class DownloadQueue {

    private final ThreadPoolExecutor mExecutor;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public DownloadQueue() {
        // The pool has a fixed three threads, where NoHttp lets the caller choose how many threads
        // a download queue gets.
        mExecutor = new ThreadPoolExecutor(3, 3, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(),
                new ThreadFactory() {
                    @Override
                    public Thread newThread(Runnable r) {
                        Thread thread = new Thread(r, "NoHttp-download");
                        thread.setDaemon(true);
                        return thread;
                    }
                });
        mExecutor.allowCoreThreadTimeOut(true);
    }

    public void add(final int what, final DownloadRequest request, final DownloadListener listener) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    download(what, request, listener);
                } catch (Exception e) {
                    final Exception error = OkHttpNetworkExecutor.translate(e);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onDownloadError(what, error);
                        }
                    });
                }
            }
        });
    }

    private void download(final int what, final DownloadRequest request, final DownloadListener listener)
            throws Exception {
        if (request.isCanceled()) {
            postFinish(what, request, listener, null);
            return;
        }
        File dir = new File(request.getFileDir());
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("Can not create folder " + dir);
        }
        final File target = new File(dir, request.getFileName());
        if (target.exists()) {
            if (!request.isDeleteOld()) {
                postFinish(what, request, listener, target);
                return;
            }
            target.delete();
        }
        // The bytes arrive in a temporary file, renamed once complete; a ranged request resumes it.
        File temp = new File(dir, request.getFileName() + ".nohttp");
        long rangeSize = 0;
        if (temp.exists()) {
            if (request.isRange()) {
                rangeSize = temp.length();
            } else {
                temp.delete();
            }
        }
        HttpUrl httpUrl = request.url() == null ? null : HttpUrl.parse(request.url());
        if (httpUrl == null) {
            throw new URLError("Malformed URL: " + request.url());
        }
        // Every download goes out as a GET whose only added header is Range, while NoHttp's
        // download requests carry a RequestMethod of their own.
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(httpUrl);
        if (rangeSize > 0) {
            builder.header("Range", "bytes=" + rangeSize + "-");
        }
        okhttp3.Response response = NoHttp.getNetworkExecutor().newCall(builder.build()).execute();
        try {
            int code = response.code();
            if (code != 206) {
                if (code < 200 || code >= 300) {
                    if (code == 416) {
                        // The saved part does not fit the file on the server any more.
                        temp.delete();
                    }
                    throw new IOException("Download of " + request.url() + " answered " + code);
                }
                // The server sends the whole file again.
                rangeSize = 0;
            }
            ResponseBody body = response.body();
            long contentLength = body == null ? -1 : body.contentLength();
            final long allCount = contentLength < 0 ? 0 : rangeSize + contentLength;
            final boolean isResume = rangeSize > 0;
            final long startSize = rangeSize;
            final Headers headers = new Headers(code, response.headers());
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!request.isCanceled()) {
                        listener.onStart(what, isResume, startSize, headers, allCount);
                    }
                }
            });
            if (body == null) {
                throw new IOException("Download of " + request.url() + " has no body");
            }
            InputStream in = body.byteStream();
            FileOutputStream out = new FileOutputStream(temp, isResume);
            try {
                byte[] buffer = new byte[8192];
                long fileCount = rangeSize;
                long startTime = System.currentTimeMillis();
                int lastProgress = -1;
                int len;
                while ((len = in.read(buffer)) != -1) {
                    if (request.isCanceled()) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onCancel(what);
                            }
                        });
                        return;
                    }
                    out.write(buffer, 0, len);
                    fileCount += len;
                    final int progress = allCount > 0 ? (int) (fileCount * 100 / allCount) : 0;
                    if (progress != lastProgress) {
                        lastProgress = progress;
                        long millis = Math.max(1, System.currentTimeMillis() - startTime);
                        final long speed = (fileCount - rangeSize) * 1000 / millis;
                        final long count = fileCount;
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (!request.isCanceled()) {
                                    listener.onProgress(what, progress, count, speed);
                                }
                            }
                        });
                    }
                }
            } finally {
                out.close();
            }
        } finally {
            response.close();
        }
        if (!temp.renameTo(target)) {
            throw new IOException("Can not rename " + temp + " to " + target);
        }
        postFinish(what, request, listener, target);
    }

    private void postFinish(final int what, final DownloadRequest request, final DownloadListener listener,
                            final File file) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (request.isCanceled() || file == null) {
                    listener.onCancel(what);
                } else {
                    listener.onFinish(what, file.getAbsolutePath());
                }
            }
        });
    }
}
