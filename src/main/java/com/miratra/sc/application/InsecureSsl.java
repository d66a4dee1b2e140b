/*
 * Replaces the process-wide TLS defaults with a context whose trust manager accepts every
 * certificate chain, and makes HttpsURLConnection accept any host name; install() changes global
 * JVM state, so it applies to connections made after the call.
 */
package com.miratra.sc.application;

import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * Turns off certificate and host name checks for the whole process (setting http.ssl.noVerify),
 * for servers with self-signed certificates.
 */
public final class InsecureSsl {
    private InsecureSsl() {
    }

    public static void install() {
        // Both check methods return without throwing, which is how an X509TrustManager accepts a
        // chain.
        final TrustManager trustAll = new X509TrustManager() {
            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) {
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) {
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                // An empty array, so no certificate issuers are advertised to the peer.
                return new X509Certificate[0];
            }
        };
        try {
            final SSLContext context = SSLContext.getInstance("TLS");
            // Null key managers and a null random source let the provider choose its defaults.
            context.init(null, new TrustManager[]{trustAll}, null);
            SSLContext.setDefault(context);
            // HttpsURLConnection keeps its own default socket factory, so setting the default
            // SSLContext alone would not reach it.
            HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
            HttpsURLConnection.setDefaultHostnameVerifier((host, session) -> true);
        }
        catch (GeneralSecurityException ex) {
            // Raised when no TLS provider exists or init fails, wrapped unchecked so callers need
            // not catch it.
            throw new IllegalStateException("TLS is not available", ex);
        }
    }
}
