package unnamed;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.TrustManager;

import jp.obtarel.sakasho.external.http.MySSLSocketFactory;

/**
 * Replaces the SSL context set up by the parent with one that checks peers through
 * KeyStoreTrustManager over the given store.
 */
public class TrustingSocketFactory extends MySSLSocketFactory {
    private static final String TAG = TrustingSocketFactory.class.getSimpleName();

    public TrustingSocketFactory(KeyStore truststore)
            throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException {
        super(truststore);
        TrustManager tm = new KeyStoreTrustManager(truststore);
        // A null key manager means no client certificate is offered here.
        sslContext.init(null, new TrustManager[]{tm}, null);
    }
}
