/*
 * Hostname verifier whose verify method always returns true, so every host name is accepted
 * without checking.
 */
package com.nortatra.familytree.okhttp.https;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

/**
 * 接受任意主机名，不校验证书中的主机名
 */
public class SkirtHttpsHostnameVerifier implements HostnameVerifier {
    @Override
    public boolean verify(String s, SSLSession sslSession) {
        return true;
    }
}
