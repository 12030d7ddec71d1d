/*
 * Implements HttpClient on top of AsyncHttpClient. It turns header maps into Apache headers and
 * routes every reply through ResponseHandlerAdapter to the caller's callback. Cookies live in one
 * static store shared by all instances and set by initCookies. getSessionId, clearSession and
 * getCookieStore read that store, so initCookies must run first. clearSession also resets the
 * login session id and player id held outside this class.
 */
package unnamed;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import jp.obtarel.sakasho.core.SakashoSystem;
import jp.obtarel.sakasho.core.aoitsuru.SakashoLogin;
import jp.obtarel.sakasho.core.network.SakashoRequest;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.PersistentCookieStore;

import org.apache.http.Header;
import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.message.BasicHeader;

public class PersistentHttpClient implements HttpClient {
    private static final String TAG = PersistentHttpClient.class.getSimpleName();
    /**
     * Static, so a store set through one instance is seen by all of them; null until initCookies
     * runs.
     */
    private static CookieStore cookieStore;
    private AsyncHttpClient client;

    public PersistentHttpClient(AsyncHttpClient client) {
        this.client = client;
    }

    /**
     * Requires a non-null map. An empty map yields null rather than an empty array: {} gives null,
     * and {A=1} gives one BasicHeader.
     */
    private static Header[] toHeaders(Map<String, String> headers) {
        if (headers.size() > 0) {
            List<Header> tmp = new ArrayList<>();
            for (Map.Entry<String, String> e : headers.entrySet()) {
                tmp.add(new BasicHeader(e.getKey(), e.getValue()));
            }
            return tmp.toArray(new Header[0]);
        } else {
            return null;
        }
    }

    @Override
    public void initCookies(Context ctx) {
        // PersistentCookieStore keeps cookies in the context's shared preferences, so they outlive
        // the process.
        cookieStore = new PersistentCookieStore(ctx);
        client.setCookieStore(cookieStore);
    }

    @Override
    public void addHeader(String name, String value) {
        client.addHeader(name, value);
    }

    @Override
    public void get(String url, Map<String, String> headers, HttpResponseCallback callback) {
        client.get(null, url, toHeaders(headers), null, new ResponseHandlerAdapter(callback));
    }

    @Override
    public void post(String url, Map<String, String> headers, RequestBody body, HttpResponseCallback callback) {
        // The body bytes go out as a byte entity under the body's own content type; an EmptyBody
        // sends zero bytes.
        client.post(null, url, toHeaders(headers),
                new ByteArrayEntity(body.getBytes()), body.getContentType(), new ResponseHandlerAdapter(callback));
    }

    @Override
    public void put(String url, Map<String, String> headers, RequestBody body, HttpResponseCallback callback) {
        client.put(null, url, toHeaders(headers),
                new ByteArrayEntity(body.getBytes()), body.getContentType(), new ResponseHandlerAdapter(callback));
    }

    @Override
    public void delete(String url, Map<String, String> headers, HttpResponseCallback callback) {
        client.delete(null, url, toHeaders(headers), new ResponseHandlerAdapter(callback));
    }

    @Override
    public String getSessionId() {
        // Decodes the first player_session_id cookie found, so "a%3Db" becomes "a=b"; stays null
        // when no such cookie exists.
        String sessionId = null;
        List<Cookie> cookies = cookieStore.getCookies();
        for (Cookie cookie: cookies) {
            if ("player_session_id".equals(cookie.getName())) {
                try {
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
    public void clearSession() {
        // Only the first matching cookie is replaced. The expired copy keeps that cookie's domain
        // and path so it overwrites the same entry, and PersistentCookieStore drops cookies that
        // are already expired when added.
        List<Cookie> cookies = cookieStore.getCookies();
        for (Cookie cookie: cookies) {
            if ("player_session_id".equals(cookie.getName())) {
                SakashoSystem.getLogger();
                // Replace the session cookie with an already expired one
                BasicClientCookie removeCookie = new BasicClientCookie("player_session_id", "");
                removeCookie.setDomain(cookie.getDomain());
                removeCookie.setPath(cookie.getPath());
                removeCookie.setExpiryDate(new Date(0));
                cookieStore.addCookie(removeCookie);
                break;
            }
        }
        // Runs whether or not a cookie was found, so local session state is reset even when the
        // store is empty.
        SakashoLogin.updateSessionId("");
        SakashoRequest.updatePlayerId(0);
    }

    @Override
    public Object getCookieStore() {
        return cookieStore;
    }

    @Override
    public void setUserAgent(String ua) {
        client.setUserAgent(ua);
    }
}
