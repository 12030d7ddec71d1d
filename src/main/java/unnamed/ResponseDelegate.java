package unnamed;

/**
 * A callback that handles the outcome in its own hooks before handing it on to the callback it
 * wraps.
 */
public abstract class ResponseDelegate implements ResponseCallback {
    /**
     * getCallId dereferences this, so it must not be null.
     */
    protected final ResponseCallback callback;

    protected ResponseDelegate(ResponseCallback callback) {
        this.callback = callback;
    }

    protected abstract void onResponse(int statusCode, HttpHeader[] headers, byte[] body);

    protected abstract void onError(int statusCode, String message, byte[] body);

    /**
     * Final, so subclasses act only through onResponse and onError. A hook that never calls
     * callback ends the outcome there.
     */
    @Override
    public final void onSuccess(int statusCode, HttpHeader[] headers, byte[] body) {
        onResponse(statusCode, headers, body);
    }

    @Override
    public final void onFailure(int statusCode, String message, byte[] body) {
        onError(statusCode, message, body);
    }

    @Override
    public int getCallId() {
        return callback.getCallId();
    }
}
