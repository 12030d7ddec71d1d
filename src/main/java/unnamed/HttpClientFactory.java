/*
 * Decides once per process which HTTP stack builds clients: the HttpURLConnection-based factory on
 * API levels above 21, or the AsyncHttpClient-based one on 21 and below. Each subclass turns
 * trust-store bytes into a configured HttpClient.
 */
package unnamed;

import android.content.Context;
import android.os.Build;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import jp.obtarel.sakasho.core.SakashoSystem;

public abstract class HttpClientFactory {
    private static final String TAG = HttpClientFactory.class.getSimpleName();

    private static HttpClientFactory instance;

    /**
     * Password both subclasses use to load the BKS trust store from the key bytes.
     */
    protected static final char[] keystorePassword = "KEYSTORE_PASSWORD".toCharArray();

    /**
     * Created on the first call and reused after that. SDK_INT 21, which equals LOLLIPOP, fails
     * the strict check and gets LegacyHttpClientFactory; 22 gets UrlConnectionClientFactory.
     */
    public static HttpClientFactory getInstance() {
        if (instance == null) {
            if (Build.VERSION_CODES.LOLLIPOP < Build.VERSION.SDK_INT) {
                SakashoSystem.getLogger();
                instance = new UrlConnectionClientFactory();
            } else {
                SakashoSystem.getLogger();
                instance = new LegacyHttpClientFactory();
            }
        }
        return instance;
    }

    public abstract HttpClient createClient(Context context, byte[] key) throws KeyManagementException,
            UnrecoverableKeyException, NoSuchAlgorithmException, KeyStoreException, CertificateException, IOException;
}
