// Working replacement for NoHttp's entry point: global setup over okhttp3, request queues and the download queue.
package com.yanzhenjie.nohttp;

import android.content.Context;

import com.yanzhenjie.nohttp.cache.DBCacheStore;
import com.yanzhenjie.nohttp.cookie.DBCookieStore;
import com.yanzhenjie.nohttp.download.DownloadQueue;
import com.yanzhenjie.nohttp.download.DownloadRequest;
import com.yanzhenjie.nohttp.rest.RequestQueue;

public class NoHttp {

    private static OkHttpNetworkExecutor sExecutor;
    private static DownloadQueue sDownloadQueue;

    /**
     * The Context and the Config's cache store are ignored, so no response is ever cached. NoHttp
     * keeps the context and can cache responses in the store given to it.
     */
    public static synchronized void initialize(Context context, Config config) {
        sExecutor = config.networkExecutor != null ? config.networkExecutor : new OkHttpNetworkExecutor();
        sExecutor.init(config.connectTimeout, config.readTimeout, config.cookieStore);
    }

    /**
     * The executor every queue sends through; a default one if initialize was never called.
     */
    public static synchronized OkHttpNetworkExecutor getNetworkExecutor() {
        if (sExecutor == null) {
            Config config = new Config();
            sExecutor = new OkHttpNetworkExecutor();
            sExecutor.init(config.connectTimeout, config.readTimeout, null);
        }
        return sExecutor;
    }

    public static RequestQueue newRequestQueue() {
        return new RequestQueue();
    }

    public static synchronized DownloadQueue getDownloadQueueInstance() {
        if (sDownloadQueue == null) {
            sDownloadQueue = new DownloadQueue();
        }
        return sDownloadQueue;
    }

    public static DownloadRequest createDownloadRequest(String url, String fileFolder, String filename,
                                                        boolean isRange, boolean isDeleteOld) {
        return new DownloadRequest(url, fileFolder, filename, isRange, isDeleteOld);
    }

    public static class Config {

        private int connectTimeout = 10 * 1000;
        private int readTimeout = 10 * 1000;
        private DBCacheStore cacheStore;
        private DBCookieStore cookieStore;
        private OkHttpNetworkExecutor networkExecutor;

        public Config setConnectTimeout(int connectTimeout) {
            this.connectTimeout = connectTimeout;
            return this;
        }

        public Config setReadTimeout(int readTimeout) {
            this.readTimeout = readTimeout;
            return this;
        }

        public Config setCacheStore(DBCacheStore cacheStore) {
            this.cacheStore = cacheStore;
            return this;
        }

        public Config setCookieStore(DBCookieStore cookieStore) {
            this.cookieStore = cookieStore;
            return this;
        }

        public Config setNetworkExecutor(OkHttpNetworkExecutor networkExecutor) {
            this.networkExecutor = networkExecutor;
            return this;
        }
    }
}
