/*
 * Adapts AdHttpClient responses for analytics posts to EventCallback: success becomes onEventSent
 * and an HTTP error keeps its code in an AdError. A thrown failure is SERVER_ERROR when it carries
 * a status code and NETWORK_ERROR otherwise, the split that decides whether a queued event is
 * re-enqueued.
 */
package unnamed;

import org.apache.http.client.HttpResponseException;

import unnamed.AdError.ErrorType;
import unnamed.AdEventReporter.EventCallback;
import unnamed.AdHttpClient.ResponseCallback;

final class AnalyticsSendCallback implements ResponseCallback {
    final AdEventReporter reporter;
    final EventCallback callback;

    AnalyticsSendCallback(final AdEventReporter reporter, final EventCallback callback) {
        this.reporter = reporter;
        this.callback = callback;
    }

    @Override
    public final void onSuccess() {
        this.callback.onEventSent();
    }

    @Override
    public final void onHttpError(final HttpError error) {
        this.callback.onEventError(new AdError(error));
    }

    @Override
    public final void onFailure(final Throwable e) {
        if ((e instanceof HttpResponseException)) {
            this.callback.onEventError(new AdError(ErrorType.SERVER_ERROR,
                    ((HttpResponseException) e).getStatusCode(), e.getMessage()));
        } else {
            this.callback.onEventError(new AdError(ErrorType.NETWORK_ERROR, e));
        }
    }
}
