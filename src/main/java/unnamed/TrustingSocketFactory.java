/*
 * TLS socket factory for the AsyncHttpClient stack. It passes the trust store to the library
 * superclass, then builds its own SSLContext that trusts through KeyStoreTrustManager. Both
 * socket-creating methods are overridden so that sockets come from this context rather than the
 * superclass's.
 */
package unnamed;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import com.loopj.android.http.MySSLSocketFactory;

public class TrustingSocketFactory extends MySSLSocketFactory {
    private static final String TAG = TrustingSocketFactory.class.getSimpleName();
    private final SSLContext sslContext = SSLContext.getInstance("TLS");

    public TrustingSocketFactory(KeyStore truststore)
            throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException {
        super(truststore);
        TrustManager tm = new KeyStoreTrustManager(truststore);
        // Unlike TlsSocketFactory, no key managers are passed, so the trust manager is the only
        // material taken from the store.
        sslContext.init(null, new TrustManager[]{tm}, null);
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
    }

    @Override
    public Socket createSocket() throws IOException {
        return sslContext.getSocketFactory().createSocket();
    }
}
