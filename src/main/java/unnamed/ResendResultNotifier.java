/*
 * A Runnable that delivers a finished resend's results to a QueueResultCallback when run, so
 * whoever schedules it chooses the thread; the list is handed on as given.
 */
package unnamed;

import java.util.List;

import unnamed.AdEventReporter.QueueResultCallback;
import unnamed.AdEventReporter.QueuedEventResult;

/**
 * Hands the results of a resend to the callback.
 */
final class ResendResultNotifier implements Runnable {
    private final QueueResultCallback callback;
    private final List<QueuedEventResult> results;

    ResendResultNotifier(QueueResultCallback callback, List<QueuedEventResult> results) {
        this.callback = callback;
        this.results = results;
    }

    @Override
    public void run() {
        callback.onEventsLoaded(results);
    }
}
