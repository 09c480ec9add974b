/*
 * Holds the settings that OkHttpFinal.init applies, built only through Builder. The Builder starts
 * from working defaults: no common params, an empty header set, HttpConstants.REQ_TIMEOUT, no
 * interceptors and debug off. Its setters ignore null, so a default is never replaced by null.
 * Lists are stored as given, not copied, so later changes the caller makes to them show in the
 * configuration.
 */
package com.nortatra.familytree.okhttp.https;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Headers;
import okhttp3.Interceptor;

/**
 * Settings of OkHttpFinal's client: common params and headers sent with every request, timeout,
 * interceptors and debug logging.
 */
public class OkHttpFinalConfiguration {

    private final List<Part> commenParams;
    private final Headers commenHeaders;
    private final long timeout;
    private final List<Interceptor> interceptors;
    private final boolean debug;

    private OkHttpFinalConfiguration(Builder builder) {
        this.commenParams = builder.commenParams;
        this.commenHeaders = builder.commenHeaders;
        this.timeout = builder.timeout;
        // OkHttpFinal.init adds the interceptors to the client in list order.
        this.interceptors = builder.interceptors;
        this.debug = builder.debug;
    }

    public List<Part> getCommenParams() {
        return commenParams;
    }

    public Headers getCommenHeaders() {
        return commenHeaders;
    }

    public long getTimeout() {
        return timeout;
    }

    public List<Interceptor> getInterceptors() {
        return interceptors;
    }

    public boolean isDebug() {
        return debug;
    }

    public static class Builder {

        private List<Part> commenParams = new ArrayList<Part>();
        private Headers commenHeaders = new Headers.Builder().build();
        private long timeout = HttpConstants.REQ_TIMEOUT;
        private List<Interceptor> interceptors = new ArrayList<Interceptor>();
        private boolean debug;

        /**
         * A null argument leaves the empty default in place, so getCommenParams never returns
         * null.
         */
        public Builder setCommenParams(List<Part> params) {
            if (params != null) {
                this.commenParams = params;
            }
            return this;
        }

        public Builder setCommenHeaders(Headers headers) {
            if (headers != null) {
                this.commenHeaders = headers;
            }
            return this;
        }

        /**
         * @param timeout connect, read and write timeout in milliseconds
         */
        public Builder setTimeout(long timeout) {
            // No range check here; OkHttpFinal.init passes the value straight to okhttp's connect,
            // read and write timeouts.
            this.timeout = timeout;
            return this;
        }

        public Builder setInterceptors(List<Interceptor> interceptors) {
            if (interceptors != null) {
                this.interceptors = interceptors;
            }
            return this;
        }

        public Builder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public OkHttpFinalConfiguration build() {
            return new OkHttpFinalConfiguration(this);
        }
    }
}
