package unnamed;

/**
 * Hands the store-billing product list on to the caller's callback as the server sent it.
 */
final class ProductsCallback extends ResponseDelegate {

    /**
     * There is no handling of its own: both outcomes reach callback with the same arguments.
     */
    ProductsCallback(ResponseCallback callback) {
        super(callback);
    }

    @Override
    protected void onResponse(int statusCode, HttpHeader[] headers, byte[] body) {
        callback.onSuccess(statusCode, headers, body);
    }

    @Override
    protected void onError(int statusCode, String message, byte[] body) {
        callback.onFailure(statusCode, message, body);
    }
}
