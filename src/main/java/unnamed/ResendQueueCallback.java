/*
 * Logs each resend result, as an error with its description when it failed and as a debug line
 * with the event id when it succeeded. Events that were re-queued after a network error are absent
 * from the list and produce no line.
 */
package unnamed;

import java.util.List;

import jp.obtarel.sakasho.core.SakashoSystem;

import unnamed.AdEventReporter.QueueResultCallback;
import unnamed.AdEventReporter.QueuedEventResult;

final class ResendQueueCallback implements QueueResultCallback
{
	final AdTracker tracker;
	
	ResendQueueCallback(final AdTracker tracker)
	{
		this.tracker = tracker;
	}

	@Override
	public final void onEventsLoaded(final List<QueuedEventResult> results)
	{
		if (results.size() > 0) {
			for (QueuedEventResult result : results) {
				if (result.error != null) {
					SakashoSystem.getLogger().e("Error: Failed to resend event: " + result.error.description);
				} else {
					SakashoSystem.getLogger().d("Succesfully re-sent the " +
							"event with the id: " + result.event.eventId);
				}
			}
		} else {
			SakashoSystem.getLogger().v("There were no events saved for re-sending.");
		}
	}
}
