/*
 * Serves as both trust manager and host name verifier, with each server-side decision handed to
 * the platform defaults. Server chains are checked by the first manager of the default
 * TrustManagerFactory, and the last chain that passes is remembered. Client chains return with no
 * check, and host names go to the default HttpsURLConnection verifier.
 */
package jalderio.ae.sm.client;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

// Accepts a server certificate chain and a host name only where the platform's defaults do.
public final class TrustAllManager implements HostnameVerifier,
        X509TrustManager {

    /**
     * Null until a server chain passes checkServerTrusted, so getAcceptedIssuers returns null
     * before that.
     */
    private X509Certificate[] serverCertificates = null;

    @Override
    public final void checkClientTrusted(X509Certificate[] cert,
                                         String authType) {
        // Do nothing
    }

    @Override
    public final void checkServerTrusted(X509Certificate[] certificates,
                                         String authType) throws CertificateException {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the platform's default trust store.
            factory.init((KeyStore) null);
            ((X509TrustManager) factory.getTrustManagers()[0]).checkServerTrusted(certificates, authType);
        } catch (GeneralSecurityException e) {
            // A CertificateException is rethrown as it is; other security errors, such as a
            // missing algorithm, are wrapped in one.
            throw e instanceof CertificateException ? (CertificateException) e : new CertificateException(e);
        }
        // Reached only when validation has passed.
        serverCertificates = certificates;
    }

    @Override
    public final X509Certificate[] getAcceptedIssuers() {
        return serverCertificates;
    }

    @Override
    public final boolean verify(String hostname, SSLSession session) {

        // Only the platform's default verifier decides
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
    }
}
