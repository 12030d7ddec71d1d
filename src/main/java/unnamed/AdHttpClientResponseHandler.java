package unnamed;

import jp.obtarel.sakasho.core.ad.network.AsyncHttpResponseHandler;

/**
 * Passes the outcome of an analytics POST to an AdHttpClient.ResponseCallback; the response body is
 * not read.
 */
class AdHttpClientResponseHandler extends AsyncHttpResponseHandler {
    private final AdHttpClient.ResponseCallback callback;

    AdHttpClientResponseHandler(AdHttpClient client, AdHttpClient.ResponseCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onSuccess(String content) {
        callback.onSuccess();
    }

    /**
     * Every failure, an HTTP status included, reaches onFailure as the Throwable. The content is
     * dropped.
     */
    @Override
    public void onFailure(Throwable e, String content) {
        callback.onFailure(e);
    }
}
