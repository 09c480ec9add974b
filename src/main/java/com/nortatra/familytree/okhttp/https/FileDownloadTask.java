/*
 * Downloads one url into one file on OkHttpFinal's shared client and relays each stage to a
 * FileDownloadCallback on the main thread. execute posts onStart and enqueues the call. The okhttp
 * background callback then streams the body through save, which posts onProgress as it writes. The
 * run ends with onDone or onFailure. Every report goes through post, so all of them run on the
 * main looper in the order they were posted, and none run when the callback is null.
 */
package com.nortatra.familytree.okhttp.https;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Saves a url to a file through OkHttpFinal's client in the background, reporting to the callback
 * on the main thread.
 */
public class FileDownloadTask {

    private final String url;
    private final File file;
    private final FileDownloadCallback callback;
    /**
     * Bound to the main looper, so posted reports run on the UI thread whichever thread posts
     * them.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public FileDownloadTask(String url, File file, FileDownloadCallback callback) {
        this.url = url;
        this.file = file;
        this.callback = callback;
    }

    public void execute() {
        HttpUrl httpUrl = HttpUrl.parse(url);
        // An unparsable url fails before onStart and without any network call.
        if (httpUrl == null) {
            post(new Runnable() {
                @Override
                public void run() {
                    callback.onFailure();
                }
            });
            return;
        }
        // Posted before the call is enqueued, so on the main queue onStart always comes ahead of
        // any progress, done or failure report.
        post(new Runnable() {
            @Override
            public void run() {
                callback.onStart();
            }
        });
        Request request = new Request.Builder().url(httpUrl).build();
        OkHttpFinal.getInstance().getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful() || response.body() == null) {
                        throw new IOException("Download of " + url + " answered " + response.code());
                    }
                    save(response);
                    post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onDone();
                        }
                    });
                } catch (IOException e) {
                    // Deletes the target path, so a failed or refused download leaves no partial
                    // file behind.
                    file.delete();
                    post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure();
                        }
                    });
                } finally {
                    // Closing releases the connection on every path, whether the download
                    // succeeded or not.
                    response.close();
                }
            }
        });
    }

    private void save(Response response) throws IOException {
        File dir = file.getParentFile();
        // Creates missing parent directories first, because FileOutputStream cannot create them
        // and the download would end in onFailure.
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        // okhttp gives -1 when the length is unknown; percent then stays 0, and onProgress is
        // posted for every chunk with sumLength -1.
        final long sumLength = response.body().contentLength();
        InputStream in = response.body().byteStream();
        FileOutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int currentLength = 0;
            int lastPercent = -1;
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
                currentLength += len;
                // Example: sumLength 1,000,000 and 8192 bytes read give 819200 / 1,000,000 = 0
                // percent, which differs from the initial -1, so the first chunk always reports.
                // The 100L makes the product a long, so the multiplication does not overflow int.
                int percent = sumLength > 0 ? (int) (currentLength * 100L / sumLength) : 0;
                // One report per percent, or per chunk when the size is unknown.
                if (percent != lastPercent || sumLength <= 0) {
                    lastPercent = percent;
                    // Copied to a final local because the runnable runs later, after currentLength
                    // has moved on.
                    final int current = currentLength;
                    post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onProgress(current, sumLength);
                        }
                    });
                }
            }
        } finally {
            out.close();
        }
    }

    private void post(Runnable runnable) {
        if (callback != null) {
            handler.post(runnable);
        }
    }
}
