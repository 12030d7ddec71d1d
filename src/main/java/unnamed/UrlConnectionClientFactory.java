/*
 * Builds the HttpURLConnection-based client used above API 21. The key bytes are loaded as a BKS
 * trust store and wrapped in a TlsSocketFactory, stored under "https" with port 443. Debug builds
 * also add an "http" entry with no factory and port 80.
 */
package unnamed;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.HashMap;
import java.util.Map;

import jp.obtarel.sakasho.core.SakashoSystem;

public class UrlConnectionClientFactory extends HttpClientFactory {
    private static final String TAG = UrlConnectionClientFactory.class.getSimpleName();

    /**
     * Holds the most recently created client; each createClient call replaces it.
     */
    private HttpClient client;

    @Override
    public HttpClient createClient(Context context, byte[] key) throws KeyManagementException, UnrecoverableKeyException,
            NoSuchAlgorithmException, KeyStoreException, CertificateException, IOException {
        ByteArrayInputStream bis= new ByteArrayInputStream(key);
        KeyStore trustStore  = KeyStore.getInstance("BKS");
        // Throws IOException if the bytes are not a BKS store or the password does not match.
        trustStore.load(bis, keystorePassword);
        Map<String, SocketFactoryEntry> factories = new HashMap<>();
        TlsSocketFactory tsf = new TlsSocketFactory(trustStore);
        factories.put("https", new SocketFactoryEntry(tsf, 443));
        if (SakashoSystem.isDebugBuild()) {
            factories.put("http", new SocketFactoryEntry(null, 80));
        }

        client = new UrlConnectionClient(factories);
        return client;
    }
}
