/*
 * Carries one request's method, parsed URL, headers, body and callback from UrlConnectionClient to
 * openConnection and HttpRequestTask, through package-private fields.
 */
package unnamed;

import java.net.MalformedURLException;
import java.net.URL;

import jp.obtarel.sakasho.core.SakashoSystem;

public class UrlConnectionRequest {
    private static final String TAG = UrlConnectionRequest.class.getSimpleName();

    String method;
    URL url;
    HttpHeader[] headers;
    byte[] body;
    HttpResponseCallback callback;

    /**
     * Used for POST and PUT; a malformed URL is rethrown unchecked, so those calls fail at once in
     * the caller.
     */
    public UrlConnectionRequest(String url, HttpHeader[] headers, byte[] body, String method, HttpResponseCallback callback) {
        try {
            this.url = new URL(url);
        } catch (MalformedURLException e) {
            SakashoSystem.getLogger();
            throw new RuntimeException(e);
        }
        this.headers = headers;
        this.body = body;
        this.method = method;
        this.callback = callback;
    }

    /**
     * Used for GET and DELETE. The body stays null, and a malformed URL leaves url null, which
     * openConnection turns into onError with status 0.
     */
    public UrlConnectionRequest(String url, HttpHeader[] headers, String method, HttpResponseCallback callback) {
        try {
            this.url = new URL(url);
        } catch (MalformedURLException e) {
            SakashoSystem.getLogger();
        }
        this.headers = headers;
        this.method = method;
        this.callback = callback;
    }
}
