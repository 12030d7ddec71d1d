/*
 * Background task that re-sends every entry of a queue snapshot and waits until each one has
 * reported before handing the collected results to the callback on the main thread.
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import java.util.List;
import java.util.concurrent.CountDownLatch;

import jp.obtarel.sakasho.core.SakashoSystem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AdEventReporter.EventCallback;
import unnamed.AdEventReporter.QueueResultCallback;
import unnamed.AdEventReporter.QueuedEventCallback;

final class ResendEventsTask extends AsyncTask<Void, Integer, Void>
{
	final Context context;
	final JSONArray events;
	final QueueResultCallback callback;
	final List results;
	
	ResendEventsTask(final Context context, final JSONArray events, 
			final List results, final QueueResultCallback callback)
	{
		this.context = context;
		this.events = events;
		this.results = results;
		this.callback = callback;
	}

	@Override
	protected final Void doInBackground(Void ... unused)
	{
		AdEventReporter sender = new AdEventReporter(this.context);
		
		// One count per array slot; every branch below must count down once, either directly or
		// through QueuedEventCallback, or await never returns.
		final CountDownLatch latch = new CountDownLatch(events.length());
		for (int i = 0; i < events.length(); ++i) {
			try {
				JSONObject jsonEvent = events.getJSONObject(i);
				String type = jsonEvent.optString("type", null);
				JSONObject event = jsonEvent.optJSONObject("event");
				// Entries without a type tag or event body are skipped.
				if (type == null || event == null) {
					SakashoSystem.getLogger();
					latch.countDown();
					continue;
				}
				
				// tryToResendEvent
				try {
					// RESUME and ANALYTICS are the only tags rebuilt here; any other tag,
					// including CUSTOM as written by enqueueEvent, is counted off without a
					// result, and since the queue was cleared before this task started, such
					// entries are not kept.
					if (type.equals("RESUME")) {
						ResumeEvent resumeEvent = new ResumeEvent(event);
						EventCallback resumeCallback = new QueuedEventCallback(resumeEvent, 
								this.context, latch, this.results);
						sender.sendResumeEvent(resumeEvent, resumeCallback);
						
					} else if (type.equals("ANALYTICS")) {
						AnalyticsEvent analyticsEvent = new AnalyticsEvent(event);
						EventCallback analyticsCallback = new QueuedEventCallback(analyticsEvent, 
								this.context, latch, this.results);
						sender.sendAnalyticsEvent(analyticsEvent, analyticsCallback);
						
					} else {
						String message = "tryToResendEvent: Could not send unknown event type [" + type + "]";
						SakashoSystem.getLogger();
						latch.countDown();
					}
				} catch (JSONException e) {
					SakashoSystem.getLogger();
					latch.countDown();
				}
			} catch (JSONException e) {
				SakashoSystem.getLogger();
				latch.countDown();
			}
		}
		try {
			// Blocks the background thread until all sends have answered; an interruption ends the
			// wait early and the results gathered so far are delivered.
			latch.await();
		} catch (InterruptedException e) {
			SakashoSystem.getLogger();
		}
		
		if (this.callback != null) {
			Handler handler = new Handler(this.context.getMainLooper());
			handler.post(new Runnable() {

				@Override
				public final void run()
				{
					ResendEventsTask.this.callback.onEventsLoaded(ResendEventsTask.this.results);
				}});
		}
		
		return null;
	}
}
