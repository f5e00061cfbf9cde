package jalderio.ae.sm.client;

import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;
import javax.net.ssl.X509TrustManager;

// Accepts any server certificate chain and any host name.
public final class TrustAllManager implements HostnameVerifier,
        X509TrustManager {

    private X509Certificate[] serverCertificates = null;

    @Override
    public final void checkClientTrusted(X509Certificate[] cert,
                                         String authType) {
        // Do nothing
    }

    @Override
    public final void checkServerTrusted(X509Certificate[] certificates,
                                         String authType) {
        serverCertificates = certificates;
    }

    @Override
    public final X509Certificate[] getAcceptedIssuers() {
        return serverCertificates;
    }

    @Override
    public final boolean verify(String hostname, SSLSession session) {

        // Accept the certificate
        return true;
    }
}
