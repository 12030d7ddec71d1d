package unnamed;

import android.content.Context;

import java.util.Map;

/**
 * Abstraction over the two HTTP stacks; callers pick it through HttpClientFactory and only see
 * these calls and the ResponseCallback2 results.
 */
public interface HttpClient {
    void initCookies(Context ctx);

    void setUserAgent(String ua);

    void addHeader(String name, String value);

    void clearSession();

    String getSessionId();

    Object getCookieStore();

    void get(String url, Map<String, String> headers, ResponseCallback2 callback);

    void post(String url, Map<String, String> headers, RequestBody body, ResponseCallback2 callback);

    void put(String url, Map<String, String> headers, RequestBody body, ResponseCallback2 callback);

    void delete(String url, Map<String, String> headers, ResponseCallback2 callback);
}
