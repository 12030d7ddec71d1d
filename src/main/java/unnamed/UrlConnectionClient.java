/*
 * Implements HttpClient over HttpURLConnection. Each call packs url, headers, body and callback
 * into an UrlConnectionRequest; openConnection configures a connection from it, and an
 * HttpRequestTask runs it off the main thread and reports to the callback. Headers added through
 * addHeader or setUserAgent apply to every request from this instance. Cookies live in static
 * fields set by initCookies, which also installs the process-wide CookieHandler through which
 * HttpURLConnection stores and sends them. clearSession, getSessionId and getCookieStore read that
 * same store, so initCookies must run first.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import java.io.UnsupportedEncodingException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import jp.obtarel.sakasho.core.SakashoSystem;
import jp.obtarel.sakasho.core.aoitsuru.SakashoLogin;
import jp.obtarel.sakasho.core.network.SakashoRequest;

public class UrlConnectionClient implements HttpClient {
    private static final String TAG = UrlConnectionClient.class.getSimpleName();
    private static CookieManager cookieManager;
    /**
     * Static and shared by all instances; null until initCookies runs.
     */
    private static CookieStore cookieStore;
    /**
     * Map from scheme to factory entry, filled by UrlConnectionClientFactory; only the "https"
     * entry is read.
     */
    private Map<String, SocketFactoryEntry> sslFactories;
    /**
     * Default headers added once and sent on every request from this instance; repeated names are
     * kept as separate values.
     */
    private List<HttpHeader> headers;

    public UrlConnectionClient(Map<String, SocketFactoryEntry> sslFactories) {
        this.headers = new ArrayList<>();
        this.sslFactories = sslFactories;
    }

    /**
     * Unlike the PersistentHttpClient version, an empty map gives an empty array; the map itself
     * must not be null.
     */
    private static HttpHeader[] toHeaders(Map<String, String> headers) {
        List<HttpHeader> tmp = new ArrayList<>();
        for (Map.Entry<String, String> e : headers.entrySet()) {
            tmp.add(new HttpHeader(e.getKey(), e.getValue()));
        }
        return tmp.toArray(new HttpHeader[0]);
    }

    @Override
    public void initCookies(Context ctx) {
        cookieStore = new ContextCookieStore(ctx);
        // ACCEPT_ORIGINAL_SERVER takes cookies only for the host that sent them. setDefault makes
        // this handler apply to all HttpURLConnection use in the process, not just to this client.
        cookieManager = new CookieManager(cookieStore, CookiePolicy.ACCEPT_ORIGINAL_SERVER);
        CookieHandler.setDefault(cookieManager);
    }

    @Override
    public void addHeader(String name, String value) {
        headers.add(new HttpHeader(name, value));
    }

    @Override
    public void get(String url, Map<String, String> headers, HttpResponseCallback callback) {
        UrlConnectionRequest requestParams = new UrlConnectionRequest(url, toHeaders(headers), "GET", callback);
        executeRequest(requestParams, url, null);
    }

    @Override
    public void post(String url, Map<String, String> headers, RequestBody body, HttpResponseCallback callback) {
        // A malformed url throws RuntimeException here, before any callback runs, whereas get and
        // delete report it through onError with status 0.
        UrlConnectionRequest requestParams = new UrlConnectionRequest(url, toHeaders(headers), body.getBytes(), "POST", callback);
        executeRequest(requestParams, url, body.getContentType());
    }

    @Override
    public void put(String url, Map<String, String> headers, RequestBody body, HttpResponseCallback callback) {
        UrlConnectionRequest requestParams = new UrlConnectionRequest(url, toHeaders(headers), body.getBytes(), "PUT", callback);
        executeRequest(requestParams, url, body.getContentType());
    }

    @Override
    public void delete(String url, Map<String, String> headers, HttpResponseCallback callback) {
        UrlConnectionRequest requestParams = new UrlConnectionRequest(url, toHeaders(headers), "DELETE", callback);
        executeRequest(requestParams, url, null);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void executeRequest(UrlConnectionRequest requestParams, String url, String contentType) {
        SakashoSystem.getLogger();
        new StringBuilder("requestParams=").append(requestParams).append(", url=").append(url)
                .append(", contentType=").append(contentType);
        // A null connection means an unsupported scheme or a setup failure. The callback then gets
        // onError(0, request headers, null, null) synchronously, on the calling thread.
        HttpURLConnection connection = openConnection(requestParams, contentType);
        if (connection != null) {
            HttpRequestTask task = new HttpRequestTask(connection, requestParams);
            // From API 11 on, plain execute() runs tasks one at a time, so the thread pool
            // executor lets requests overlap; older levels use execute().
            if (Build.VERSION_CODES.HONEYCOMB <= Build.VERSION.SDK_INT) {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                task.execute();
            }
        } else {
            requestParams.callback.onError(0, requestParams.headers, null, null);
        }
    }

    private HttpURLConnection openConnection(UrlConnectionRequest params, String contentType) {
        try {
            String method = params.method;
            URL url = params.url;
            HttpURLConnection conn;
            // Only http and https are accepted; an ftp URL, for example, returns null.
            if (url.getProtocol().equals("https")) {
                HttpsURLConnection sconn = (HttpsURLConnection) params.url.openConnection();
                SocketFactoryEntry factoryEntry = sslFactories.get("https");
                // Uses the TLS context of the TlsSocketFactory stored under "https"; if that entry
                // is absent, this line throws and the request fails through the catch.
                sconn.setSSLSocketFactory(factoryEntry.socketFactory.sslContext.getSocketFactory());
                conn = sconn;
            } else if (url.getProtocol().equals("http")) {
                conn = (HttpURLConnection) params.url.openConnection();
            } else {
                return null;
            }
            conn.setConnectTimeout(10000);
            conn.setRequestMethod(params.method);
            conn.setInstanceFollowRedirects(true);

            // Set before the headers, so a per-request Content-Type header replaces it.
            if (contentType != null) {
                conn.setRequestProperty("Content-Type", contentType);
            }

            // Defaults use addRequestProperty and per-request headers use setRequestProperty, so a
            // per-request header replaces every default value of the same name; for example, a
            // per-request User-Agent overrides the one from setUserAgent.
            for (HttpHeader header : headers) {
                conn.addRequestProperty(header.name, header.value);
            }
            HttpHeader[] requestHeaders = params.headers;
            if (requestHeaders != null) {
                for (HttpHeader e : requestHeaders) {
                    conn.setRequestProperty(e.name, e.value);
                }
            }

            // HttpRequestTask writes only when getDoOutput is true, so an EmptyBody POST sends no
            // body. A chunk length of 0 selects the default chunk size, so the body length need
            // not be declared.
            if (method == "POST" || method == "PUT") {
                byte[] data = params.body;
                if (data != null && !(data.length == 0)) {
                    conn.setDoOutput(true);
                    conn.setChunkedStreamingMode(0);
                }
            }
            return conn;
        } catch (Throwable e) {
            SakashoSystem.getLogger();
            return null;
        }
    }

    @Override
    public void setUserAgent(String ua) {
        addHeader("User-Agent", ua);
    }

    @Override
    public void clearSession() {
        List<HttpCookie> cookies = cookieStore.getCookies();
        for (int i = 0; i < cookies.size(); ++i) {
            HttpCookie cookie = cookies.get(i);
            if ("player_session_id".equals(cookie.getName())) {
                SakashoSystem.getLogger();
                // Replace the session cookie with an already expired one
                HttpCookie removeCookie = new HttpCookie("player_session_id", "");
                removeCookie.setDomain(cookie.getDomain());
                removeCookie.setPath(cookie.getPath());
                removeCookie.setMaxAge(0);
                try {
                    String deletedCookie = (removeCookie.getSecure() ? "https://" : "http://");
                    deletedCookie += removeCookie.getDomain();
                    deletedCookie += removeCookie.getPath();
                    SakashoSystem.getLogger();
                    new StringBuilder("Remove cookie. url: ").append(deletedCookie);
                    cookieStore.add(new URI(deletedCookie), removeCookie);
                } catch (URISyntaxException e) {
                    SakashoSystem.getLogger();
                }
                break;
            }
        }
        SakashoLogin.updateSessionId("");
        SakashoRequest.updatePlayerId(0);
    }

    @Override
    public String getSessionId() {
        String sessionId = null;
        List<HttpCookie> cookies = cookieStore.getCookies();
        for (int i = 0; i < cookies.size(); ++i) {
            HttpCookie cookie = cookies.get(i);
            if ("player_session_id".equals(cookie.getName())) {
                try {
                    // Decodes the first player_session_id value, so "a%3Db" gives "a=b"; stays
                    // null when no such cookie exists.
                    sessionId = URLDecoder.decode(cookie.getValue(), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    throw new RuntimeException("Can't happen!", e);
                }
                break;
            }
        }
        return sessionId;
    }

    @Override
    public Object getCookieStore() {
        return cookieStore;
    }
}
