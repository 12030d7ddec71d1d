/*
 * Holds one cached response: status code, headers, body, and the epoch-millisecond time at which
 * it stops being served.
 */
package unnamed;

public final class CacheEntry {
    public byte[] body;
    public HttpHeader[] headers;
    long expiresAt;
    public int statusCode;

    public CacheEntry(int statusCode, HttpHeader[] headers, byte[] body, long expiresAt) {
        this.statusCode = statusCode;
        this.headers = headers;
        this.body = body;
        this.expiresAt = expiresAt;
    }
}
