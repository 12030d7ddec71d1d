package unnamed;

/**
 * Receives the outcome of one request. getCallId is the engine's request id, which every wrapper
 * passes on from the callback it wraps.
 */
public interface ResponseCallback {
    void onSuccess(int statusCode, HttpHeader[] headers, byte[] body);

    void onFailure(int statusCode, String message, byte[] body);

    /**
     * The SakashoAuthApi wrappers return 0 when they have no callback to ask.
     */
    int getCallId();
}
