/*
 * Builds the AsyncHttpClient-based client used on API 21 and below. The key bytes become a BKS
 * trust store that backs TrustingSocketFactory for https on port 443. Debug builds also register
 * plain http on port 80, while release builds register no http scheme. The configured
 * AsyncHttpClient is wrapped in PersistentHttpClient.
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

import jp.obtarel.sakasho.core.SakashoSystem;
import com.loopj.android.http.AsyncHttpClient;

import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;

public class LegacyHttpClientFactory extends HttpClientFactory {
    private static final String TAG = LegacyHttpClientFactory.class.getSimpleName();
    /**
     * Holds the most recently created client; each createClient call replaces it.
     */
    private HttpClient client;

    @Override
    public HttpClient createClient(Context context, byte[] key) throws KeyManagementException, UnrecoverableKeyException,
            NoSuchAlgorithmException, KeyStoreException, CertificateException, IOException {
        ByteArrayInputStream bis= new ByteArrayInputStream(key);
        KeyStore trustStore = KeyStore.getInstance("BKS");
        // load throws IOException when the bytes are not a BKS store or the password does not
        // match; a null key fails earlier, in the ByteArrayInputStream constructor.
        trustStore.load(bis, keystorePassword);
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        TrustingSocketFactory tsf = new TrustingSocketFactory(trustStore);
        schemeRegistry.register(new Scheme("https", tsf, 443));
        if (SakashoSystem.isDebugBuild()) {
            PlainSocketFactory psf = PlainSocketFactory.getSocketFactory();
            schemeRegistry.register(new Scheme("http", psf, 80));
        }

        AsyncHttpClient innerClient = new AsyncHttpClient(schemeRegistry);
        client = new PersistentHttpClient(innerClient);
        return client;
    }
}
