/*
 * Lazily created holder of the app's single OkHttpClient and of the configuration it was built
 * from. init applies the timeout, interceptors and debug flag. If init never ran, getOkHttpClient
 * builds a default configuration on first use. The common-param and header getters call it first,
 * so configuration is never null when they read it.
 */
package com.nortatra.familytree.okhttp.https;

import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

/**
 * The one okhttp client of HttpRequest and FormFileSubmit, set up by FamilyApplication.
 */
public class OkHttpFinal {

    private static OkHttpFinal instance;

    private OkHttpFinalConfiguration configuration;
    private OkHttpClient okHttpClient;

    public static synchronized OkHttpFinal getInstance() {
        if (instance == null) {
            instance = new OkHttpFinal();
        }
        return instance;
    }

    public synchronized void init(OkHttpFinalConfiguration configuration) {
        this.configuration = configuration;
        // Debug is a process-wide static flag that HttpTask reads for its logging.
        HttpConstants.DEBUG = configuration.isDebug();
        // The one timeout value bounds connect, read and write alike.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(configuration.getTimeout(), TimeUnit.MILLISECONDS)
                .readTimeout(configuration.getTimeout(), TimeUnit.MILLISECONDS)
                .writeTimeout(configuration.getTimeout(), TimeUnit.MILLISECONDS);
        for (Interceptor interceptor : configuration.getInterceptors()) {
            builder.addInterceptor(interceptor);
        }
        // Calling init again replaces the client; calls already created keep the old one.
        okHttpClient = builder.build();
    }

    /**
     * The client; one with the default settings if init was never called.
     */
    public synchronized OkHttpClient getOkHttpClient() {
        if (okHttpClient == null) {
            init(new OkHttpFinalConfiguration.Builder().build());
        }
        return okHttpClient;
    }

    public synchronized List<Part> getCommenParams() {
        getOkHttpClient();
        return configuration.getCommenParams();
    }

    public synchronized Headers getCommenHeaders() {
        getOkHttpClient();
        return configuration.getCommenHeaders();
    }
}
