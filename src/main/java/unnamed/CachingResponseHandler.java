/*
 * Wraps another HttpResponseCallback so that a response carrying a Cache-Control max-age is stored
 * in the shared ResponseCache under cacheGroup and cacheKey before it is passed on. Errors go
 * straight to the delegate without caching. onResponse always forwards to the delegate once,
 * whether or not anything was cached.
 */
package unnamed;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.obtarel.sakasho.core.SakashoSystem;

public class CachingResponseHandler implements HttpResponseCallback {
    private static final String TAG = CachingResponseHandler.class.getSimpleName();
    private static final Pattern MAX_AGE_PATTERN;

    private String cacheGroup;
    private String cacheKey;
    private HttpResponseCallback delegate;

    static {
        // Captures the digit run after max-age=; for "public, max-age=60", group 1 is "60".
        MAX_AGE_PATTERN = Pattern.compile("max-age=(\\d+)");
    }

    public CachingResponseHandler(final String cacheGroup, final String cacheKey, final HttpResponseCallback delegate) {
        super();
        this.cacheGroup = cacheGroup;
        this.cacheKey = cacheKey;
        this.delegate = delegate;
    }

    @Override
    public final void onError(final int statusCode, final HttpHeader[] headers, final byte[] data, final Throwable throwable) {
        this.delegate.onError(statusCode, headers, data, throwable);
    }

    @Override
    public final void onResponse(final int statusCode, final HttpHeader[] headers, final byte[] body) {
        // A null cacheKey turns caching off for this handler, so the response is only forwarded.
        if (this.cacheKey != null) {
            // Only the first header named exactly Cache-Control, with a case-sensitive match, is
            // examined; the loop breaks after it whether or not a max-age was found.
            for (final HttpHeader header : headers) {
                if ("Cache-Control".equals(header.name)) {
                    final String value = header.value;
                    Long maxAge;
                    try {
                        final Matcher matcher = CachingResponseHandler.MAX_AGE_PATTERN.matcher(value);
                        if (!matcher.find()) {
                            maxAge = null;
                        } else {
                            maxAge = Long.valueOf(matcher.group(1));
                        }
                        if (maxAge == null) {
                            break;
                        }
                    } catch (NumberFormatException ex) {
                        SakashoSystem.getLogger();
                        new StringBuilder("Invalid Cache-Control header: ").append(value);
                        // A digit run too long for a long makes Long.valueOf throw, and the
                        // response is then forwarded without being cached.
                        break;
                    }
                    // For max-age=60 read at time T, expiresAt is T + 60000 ms; max-age=0 gives T,
                    // which ResponseCache.get already treats as expired.
                    final long expiresAt = System.currentTimeMillis() + maxAge * 1000L;
                    ResponseCache.instance.put(this.cacheGroup, this.cacheKey, statusCode, headers, body, expiresAt);
                    break;
                }
            }
        }
        this.delegate.onResponse(statusCode, headers, body);
    }
}
