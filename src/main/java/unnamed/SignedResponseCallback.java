/*
 * Bridges the HTTP layer's callback to a ResponseCallback. A success is forwarded with two extra
 * headers for this request's id and signature. An error becomes a failure carrying only the
 * throwable's message.
 */
package unnamed;

/**
 * Adds the request's reqid and signature to the response headers, where CookedResponseDelegate
 * reads them for the replay check.
 */
public class SignedResponseCallback implements HttpResponseCallback {
    private final ResponseCallback clientCallback;
    private final int reqId;
    private final String requestSignature;

    public SignedResponseCallback(ResponseCallback clientCallback, int reqId, String requestSignature) {
        this.clientCallback = clientCallback;
        this.reqId = reqId;
        this.requestSignature = requestSignature;
    }

    @Override
    public void onResponse(int statusCode, HttpHeader[] headers, byte[] responseBody) {
        // Null headers count as none, so there is always room for the two added entries; three
        // server headers give five, with the added ones at indexes 3 and 4.
        int count = headers != null ? headers.length : 0;
        HttpHeader[] signedHeaders = new HttpHeader[count + 2];
        if (count > 0) {
            System.arraycopy(headers, 0, signedHeaders, 0, count);
        }
        signedHeaders[count] = new HttpHeader("X-Sakasho-Request-Reqid", String.valueOf(reqId));
        signedHeaders[count + 1] = new HttpHeader("X-Sakasho-Request-Signature", requestSignature);
        clientCallback.onSuccess(statusCode, signedHeaders, responseBody);
    }

    @Override
    public void onError(int statusCode, HttpHeader[] headers, byte[] responseBody, Throwable error) {
        // The error's headers are dropped, and a null throwable gives a null message.
        clientCallback.onFailure(statusCode, error != null ? error.getMessage() : null, responseBody);
    }
}
