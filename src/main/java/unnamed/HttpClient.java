package unnamed;

import android.content.Context;

import java.util.Map;

/**
 * Abstraction over the two HTTP stacks; callers pick it through HttpClientFactory and only see
 * these calls and the HttpResponseCallback results.
 */
public interface HttpClient {
    void initCookies(Context ctx);

    void setUserAgent(String ua);

    void addHeader(String name, String value);

    void clearSession();

    String getSessionId();

    Object getCookieStore();

    void get(String url, Map<String, String> headers, HttpResponseCallback callback);

    void post(String url, Map<String, String> headers, RequestBody body, HttpResponseCallback callback);

    void put(String url, Map<String, String> headers, RequestBody body, HttpResponseCallback callback);

    void delete(String url, Map<String, String> headers, HttpResponseCallback callback);
}
