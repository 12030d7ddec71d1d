/*
 * Each AsyncHttpClient success or failure is forwarded with only the headers converted, so status
 * codes, bodies and throwables reach the callback exactly as the library reports them.
 */
package unnamed;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

/**
 * Bridges AsyncHttpClient callbacks to HttpResponseCallback and converts the Apache headers into
 * HttpHeader.
 */
public final class ResponseHandlerAdapter extends AsyncHttpResponseHandler {
    /**
     * Must be non-null; neither forwarding method checks it.
     */
    private HttpResponseCallback handler;

    public ResponseHandlerAdapter(HttpResponseCallback callback) {
        this.handler = callback;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        handler.onResponse(statusCode, convertHeaders(headers), responseBody);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        handler.onError(statusCode, convertHeaders(headers), responseBody, error);
    }

    /**
     * Keeps order and length; a null array stays null rather than becoming empty.
     */
    private static HttpHeader[] convertHeaders(Header[] headers) {
        if (headers == null) return null;
        HttpHeader[] ret = new HttpHeader[headers.length];
        for (int i = 0; i < ret.length; i++) {
            ret[i] = new HttpHeader(headers[i].getName(), headers[i].getValue());
        }
        return ret;
    }
}
