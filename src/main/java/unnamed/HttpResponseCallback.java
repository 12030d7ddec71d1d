/*
 * Outcome of one request: onResponse on success, onError otherwise, where onError's arguments may
 * be null or zero.
 */
package unnamed;

public interface HttpResponseCallback {
    void onResponse(int statusCode, HttpHeader[] headers, byte[] responseBody);

    void onError(int statusCode, HttpHeader[] headers, byte[] responseBody, Throwable error);
}
