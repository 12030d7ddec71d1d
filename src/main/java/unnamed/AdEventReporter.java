/*
 * Sends launch, resume and analytics events to the ad server and keeps a persistent queue of
 * failed events so they can be re-sent later. The instance send methods first wait for
 * AdSdkToken.initialize to complete. Launch and resume events then go out as a JSON-RPC
 * "app.fireInstall" call, analytics events as a plain POST, and the nested response handlers turn
 * failures into AdError types. The resend queue is a JSON array stored under one SharedPreferences
 * key, and the static methods that read or rewrite it are synchronized on the class so appends,
 * trims and the clear-before-resend step do not interleave. resendQueuedEvents drains that array
 * into ResendEventsTask, whose per-event callbacks put network failures back into the queue.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import jp.obtarel.sakasho.core.SakashoSystem;
import jp.obtarel.sakasho.core.ad.network.HttpRequest;
import jp.obtarel.sakasho.core.ad.network.MobageHttpClient;
import jp.obtarel.sakasho.core.ad.network.MobageJsonHttpResponseHandler;
import jp.obtarel.sakasho.core.ad.network.util.JsonEntity;

import org.apache.http.client.HttpResponseException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AdError.ErrorType;

public final class AdEventReporter
{
	/**
	 * Held weakly, so the context can be collected while requests are in flight; every use
	 * re-reads it through get().
	 */
	private WeakReference<Context> contextRef;
	
	/**
	 * Handles the reply to a launch request: a parsed reply clears the first-launch flag and hands
	 * the server's decision to the callback, and anything else becomes an AdError.
	 */
	static final class LaunchEventResponseHandler extends MobageJsonHttpResponseHandler
	{
		protected LaunchCallback callback;
		protected Context context;
		
		public LaunchEventResponseHandler(final Context context, final LaunchCallback callback)
		{
			this.context = context;
			this.callback = callback;
		}
		
		@Override
		public final void onSuccess(JSONObject response)
		{
			String message = "sendLaunchEvent - response from server:" + response;
			SakashoSystem.getLogger();
			// Both fields are required; if either is missing, getString or getBoolean throws, the
			// first-launch flag keeps its value and the caller gets INTERNAL_ERROR instead of a
			// result.
			try {
				String trackingUrl = response.getString("trackingUrl");
				boolean isLaunchBrowser = response.getBoolean("isLaunchBrowser");
				
				final SharedPreferences.Editor storageEditor = this.context.getSharedPreferences(SENT_LAUNCH_EVENTS_PREFIX,
						Context.MODE_PRIVATE).edit();
				// Written before the callback runs, so isFirstLaunch reports false from here on
				// and later launch requests send isFirstLaunch false; a failed commit leaves the
				// flag true but still delivers the result.
				final boolean result = storageEditor.putBoolean(IS_FIRST_LAUNCH_KEY, false).commit();
				if (!result) {
					SakashoSystem.getLogger();
				}
				
				this.callback.onLaunchResult(isLaunchBrowser, trackingUrl);
			} catch (JSONException e) {
				String failureMessage = "sendLaunchEvent - failed to parse response json: " + e.getMessage();
				SakashoSystem.getLogger();
				AdError error = new AdError(ErrorType.INTERNAL_ERROR, e);
				this.callback.onLaunchError(error);
			}
		}
		
		@Override
		public final void onFailure(Throwable e, String data)
		{
			String message = "sendLaunchEvent - request failure due to not connecting to the server: " + e.getMessage();
			SakashoSystem.getLogger();
			
			// An HTTP status error is reported as SERVER_ERROR with its status code. Anything
			// else, such as no connection, becomes NETWORK_ERROR, the one type that
			// EventSendState.notifyFailure puts back into the resend queue.
			if (e instanceof HttpResponseException) {
				this.callback.onLaunchError(new AdError(ErrorType.SERVER_ERROR, 
						((HttpResponseException) e).getStatusCode(), e.getMessage()));
			} else {
				AdError error = new AdError(ErrorType.NETWORK_ERROR, e);
				this.callback.onLaunchError(error);
			}
		}
		
		@Override
		public final void onError(HttpError error, JSONObject payload)
		{
			String message = "sendLaunchEvent - request failure" + error.errorCode 
					+ " - " + error.description;
			SakashoSystem.getLogger();
			this.callback.onLaunchError(new AdError(error));
		}
	}
	
	/**
	 * Handles the reply to a resume request; the reply body is not inspected, and any success
	 * counts as sent.
	 */
	static final class ResumeEventResponseHandler extends MobageJsonHttpResponseHandler
	{
		protected EventCallback callback;
		
		public ResumeEventResponseHandler(final EventCallback callback)
		{
			this.callback = callback;
		}
		
		@Override
		public final void onSuccess(JSONObject response)
		{
			String message = "sendResumeEvent - response from server:" + response;
			SakashoSystem.getLogger();
			this.callback.onEventSent();
		}
		
		@Override
		public final void onFailure(Throwable e, String data)
		{
			// Same split as the launch handler: status errors are SERVER_ERROR and everything else
			// is NETWORK_ERROR, which decides whether a queued resume event is re-enqueued.
			if (e instanceof HttpResponseException) {
				this.callback.onEventError(new AdError(ErrorType.SERVER_ERROR, 
						((HttpResponseException) e).getStatusCode(), e.getMessage()));
			} else {
				AdError error = new AdError(ErrorType.NETWORK_ERROR, e);
				this.callback.onEventError(error);
			}
		}
		
		@Override
		public final void onError(HttpError error, JSONObject payload)
		{
			String message = "sendResumeEvent - request failure" + error.errorCode
					+ " - " + error.description;
			SakashoSystem.getLogger();
			this.callback.onEventError(new AdError(error));
		}
	}
	
	public interface EventCallback
	{
		public void onEventSent();
		
		public void onEventError(final AdError error);
	}
	
	public interface LaunchCallback
	{
		public void onLaunchResult(final boolean isLaunchBrowser, final String url);
		
		public void onLaunchError(final AdError error);
	}

	/**
	 * Per-event bookkeeping for one resend pass: each event owns one count of the shared latch and
	 * reports into the shared results list, which ResendEventsTask hands to its
	 * QueueResultCallback once the latch reaches zero.
	 */
	static class EventSendState
	{
		protected TrackingEvent event = null;
		protected Context context = null;
		protected CountDownLatch latch = null;
		protected List<QueuedEventResult> results = null;
		
		public EventSendState(final TrackingEvent event, final Context context, 
				final CountDownLatch latch, final List<QueuedEventResult> results)
		{
			this.event = event;
			this.context = context;
			this.latch = latch;
			this.results = results;
		}
		
		public final void notifySuccess()
		{
			// A null error marks the result as a success.
			QueuedEventResult result = new QueuedEventResult(null, this.event.eventId, this.event);
			this.results.add(result);
			this.latch.countDown();
		}
		
		/**
		 * Network failures go back into the persistent queue for a later pass and are left out of
		 * results, while other errors are reported as failed results; in both cases the latch is
		 * counted down once per call.
		 */
		public final void notifyFailure(final AdError error)
		{
			if (error.type == ErrorType.NETWORK_ERROR) {
				enqueueEvent(this.context, this.event);
			} else {
				QueuedEventResult result = new QueuedEventResult(error, this.event.eventId, event);
				this.results.add(result);
			}
			this.latch.countDown();
		}
	}
	
	/**
	 * Adapts EventCallback to EventSendState so the ordinary send methods can be reused for queued
	 * events.
	 */
	static final class QueuedEventCallback extends EventSendState implements EventCallback
	{
		public QueuedEventCallback(final TrackingEvent event, final Context context, 
				final CountDownLatch latch, final List<QueuedEventResult> results) 
		{
			super(event, context, latch, results);
		}

		@Override
		public final void onEventSent()
		{
			notifySuccess();
		}

		@Override
		public final void onEventError(final AdError error)
		{
			notifyFailure(error);
		}
	}
	
	
	public interface QueueResultCallback
	{
		public void onEventsLoaded(final List<QueuedEventResult> results);
	}
	
	/**
	 * SENT_LAUNCH_EVENTS_PREFIX holds only the first-launch flag; the RESEND_ pair names an older
	 * queue store that resendQueuedEvents only deletes, while the V6_ pair holds the live queue.
	 */
	private static final String SENT_LAUNCH_EVENTS_PREFIX = "jp.obtarel.sakasho.core.ad.AdEventReporter.sentLaunchEvents";
	private static final String IS_FIRST_LAUNCH_KEY = "isFirstLaunch";
	private static final String RESEND_EVENTS_PREFIX = "jp.obtarel.sakasho.core.ad.AdEventReporter.resendEventQueue";
	private static final String RESEND_EVENTS_KEY = "RESEND_EVENTS_KEY";
	private static final String V6_RESEND_EVENTS_PREFIX = "jp.obtarel.sakasho.core.ad.AdEventReporter.v6ResendEventQueue";
	private static final String V6_RESEND_EVENTS_KEY = "jp.obtarel.sakasho.core.ad.AdEventReporter.resendEventQueue.events";
	
	/**
	 * Upper bound applied by trimResendQueue; the stored queue can exceed it between an append and
	 * the following trim.
	 */
	private static int maxQueueSize = 100;
	
	/**
	 * Counts the entries in the stored queue; a missing key reads as "[]" and an unparsable string
	 * counts as 0, so callers treat a corrupt queue as empty.
	 */
	private static synchronized int getResendQueueSize(final Context context)
	{
		int size = 0;
		String storedEvents = null;
		final SharedPreferences state = context.getSharedPreferences(V6_RESEND_EVENTS_PREFIX, Context.MODE_PRIVATE);
		
		storedEvents = state.getString(V6_RESEND_EVENTS_KEY, "[]");
		
		try {
			JSONArray eventArray = new JSONArray(storedEvents);
			size = eventArray.length();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return size;
	}
	
	/**
	 * Appends one event to the stored queue as {"event": <event JSON>, "type": <tag>}; the tag is
	 * what ResendEventsTask later uses to rebuild the matching event class.
	 */
	private static synchronized void enqueueEvent(final Context context, final TrackingEvent analyticsEvent)
	{
		if (context != null && analyticsEvent != null) {
			JSONObject eventJson = new JSONObject();
			try {
				JSONObject jsonBody = new JSONObject();
				analyticsEvent.writeToJson(jsonBody);
				eventJson.put("event", jsonBody);
				
				// Subtypes are checked before the AnalyticsEvent base case; LaunchEvent and
				// ResumeEvent are themselves AnalyticsEvents, so with the base check first they
				// would be tagged ANALYTICS.
				if (analyticsEvent instanceof CustomEvent) {
					eventJson.put("type", "CUSTOM");
				} else if (analyticsEvent instanceof ResumeEvent) {
					eventJson.put("type", "RESUME");
				} else if (analyticsEvent instanceof LaunchEvent) {
					String message = "enqueueEvent: The event, " + analyticsEvent.toString()
							+ ", of type, " + LaunchEvent.class.getCanonicalName() + ", cannot be enqueued.";
					SakashoSystem.getLogger();
					// A null eventJson skips the write below, so launch events and unrecognised
					// types are dropped.
					eventJson = null;
				} else if (analyticsEvent instanceof AnalyticsEvent) {
					eventJson.put("type", "ANALYTICS");
				} else {
					SakashoSystem.getLogger();
					eventJson = null;
				}
			} catch (JSONException e) {
				String message = "enqueueEvent: Could not enqueue the AdEvent " +
						"with the eventId[" + analyticsEvent.eventId + "].";
				SakashoSystem.getLogger();
				eventJson = null;
			}
			
			if (eventJson != null) {
				SharedPreferences state = context.getSharedPreferences(V6_RESEND_EVENTS_PREFIX, Context.MODE_PRIVATE);
				// Read-modify-write of the whole array; the class lock keeps concurrent enqueues
				// from overwriting each other's appends.
				String rawJson = state.getString(V6_RESEND_EVENTS_KEY, "[]");
				
				try {
					JSONArray eventArray = new JSONArray(rawJson);
					eventArray.put(eventJson);
					
					SharedPreferences.Editor editor = state.edit();
					editor.putString(V6_RESEND_EVENTS_KEY, eventArray.toString());
					if (!editor.commit()) {
						String message = "enqueueEvent: unable to save eventId[" 
								+ analyticsEvent.eventId + "]";
						SakashoSystem.getLogger();
					} else {
						String message = "enqueueEvent: saved eventId[" 
								+ analyticsEvent.eventId + "]";
						SakashoSystem.getLogger();
					}
				} catch (JSONException e) {
					String message = "enqueueEvent: unable to jsonify eventId[" 
							+ analyticsEvent.eventId + "]";
					SakashoSystem.getLogger();
				}
			}
		} else {
			SakashoSystem.getLogger();
		}
	}

	/**
	 * Public entry for failed sends: launch events are refused, and anything else is appended and
	 * the queue is then cut back to maxQueueSize.
	 */
	public static void enqueueUnsentEvent(final Context context, final TrackingEvent event)
	{
		if (context != null && event != null) {
			if (event instanceof LaunchEvent) {
				String message = "enqueueUnsentEvent: The event, " + event.toString()
						+ ", of type, " + LaunchEvent.class.getCanonicalName() + ", cannot be re-sent";
				SakashoSystem.getLogger();
			} else {
				enqueueEvent(context, event);
				trimResendQueue(context);
			}
		} else {
			SakashoSystem.getLogger();
		}
	}
	
	/**
	 * Acts only when the queue holds more than maxQueueSize entries; it sorts them by
	 * originalClientTs and rewrites the queue with the newest maxQueueSize of them.
	 */
	private static synchronized void trimResendQueue(final Context context)
	{
		if (context != null && getResendQueueSize(context) > maxQueueSize) {
			SharedPreferences state = context.getSharedPreferences(V6_RESEND_EVENTS_PREFIX, Context.MODE_PRIVATE);
			String rawJson = state.getString(V6_RESEND_EVENTS_KEY, "[]");
			JSONArray eventArray = null;
			
			try {
				eventArray = new JSONArray(rawJson);
			} catch (JSONException e) {
				SakashoSystem.getLogger();
			}
			
			// Now sort
			List<JSONObject> events = new ArrayList<JSONObject>();
			if (eventArray != null) {
				for (int i = 0; i < eventArray.length(); ++i) {
					try {
						// Entries that are not JSON objects are skipped and so disappear from the
						// rewritten queue.
						events.add(eventArray.getJSONObject(i));
					} catch (JSONException e) {
						SakashoSystem.getLogger();
					}
				}
				
				Collections.sort(events, new Comparator<JSONObject>() {

					public final int compare(JSONObject lhs, JSONObject rhs)
					{
						int val = 0;
						
						try {
							JSONObject lhsEvent = lhs.getJSONObject("event");
							JSONObject rhsEvent = rhs.getJSONObject("event");
							// Compares by originalClientTs, a missing one counting as oldest; entries
							// whose JSON fails to parse compare as equal and so keep no defined place.
							TrackingEvent analyticsLhsEvent = new TrackingEvent(lhsEvent);
							TrackingEvent analyticsRhsEvent = new TrackingEvent(rhsEvent);
							Long lhsTs = analyticsLhsEvent.originalClientTs;
							Long rhsTs = analyticsRhsEvent.originalClientTs;
							val = Long.valueOf(lhsTs != null ? lhsTs : 0L).compareTo(
									rhsTs != null ? rhsTs : 0L);
						} catch (JSONException e) {
							SakashoSystem.getLogger();
						}
						
						return val;
					}
					
				});
			}
			
			SharedPreferences.Editor editor = state.edit();
			if (events.size() > 0) {
				// Keep the newest events, newest first
				int i = events.size() - 1;
				JSONArray newEvents = new JSONArray();
				// Walks the ascending list from its end: with 105 entries and maxQueueSize 100, i
				// runs from 104 down to 5, so indices 0 to 4, the five oldest, are dropped and the
				// stored array starts with the newest event.
				for (int count = 0; count < maxQueueSize; ++count) {
					newEvents.put(events.get(i));
					--i;
				}
				
				editor.putString(V6_RESEND_EVENTS_KEY, newEvents.toString());
				if (editor.commit()) {
					String message = "trimResendQueue: Saved the trimmed list: " + newEvents.toString();
					SakashoSystem.getLogger();
				} else {
					SakashoSystem.getLogger();
				}
			} else {
				// Nothing could be parsed, so the queue is reset to an empty array.
				editor.putString(V6_RESEND_EVENTS_KEY, "[]");
				if (editor.commit()) {
					SakashoSystem.getLogger();
				} else {
					SakashoSystem.getLogger();
				}
			}
		}
	}
	/**
	 * Sends every queued event once more and reports through callback; when there is no context,
	 * nothing queued or no network, the callback gets an empty list at once on the calling thread.
	 */
	public static synchronized void resendQueuedEvents(final Context context, final QueueResultCallback callback)
	{		
		if (context == null || getResendQueueSize(context) <= 0 || !ClientFactory.isNetworkAvailable(context)) {
			if (callback != null) {
				List<QueuedEventResult> blankList = new ArrayList<QueuedEventResult>();
				callback.onEventsLoaded(blankList);
			}
		} else {
			// Remove the key from the resendEventQueue store
			SharedPreferences.Editor editor = context.getSharedPreferences(RESEND_EVENTS_PREFIX, Context.MODE_PRIVATE).edit();
			// Drops the older-format queue key outright; its contents are not read or re-sent.
			editor.remove(RESEND_EVENTS_KEY);
			editor.commit();
			
			SharedPreferences state = context.getSharedPreferences(V6_RESEND_EVENTS_PREFIX, Context.MODE_PRIVATE);
			editor = state.edit();
			
			List<QueuedEventResult> results = new ArrayList<QueuedEventResult>();
			
			// Create json array
			String rawJson = state.getString(V6_RESEND_EVENTS_KEY, "[]");
			JSONArray eventArray = null;
			
			try {
				eventArray = new JSONArray(rawJson);
			} catch (JSONException e) {
				SakashoSystem.getLogger();
			}
			
			// Clear the queue
			editor.putString(V6_RESEND_EVENTS_KEY, "[]");
			// The queue is emptied before sending, so events that fail again are appended afresh
			// by notifyFailure rather than duplicated; if this commit fails, the pass stops here
			// and callback is never called.
			if (!editor.commit()) {
				SakashoSystem.getLogger();
			} else if (eventArray == null || eventArray.length() <= 0) {
				if (callback != null) {
					// Success
					Handler handler = new Handler(context.getMainLooper());
					handler.post(new ResendResultNotifier(callback, results));
				}
			} else {
				// Sending happens off the calling thread; the task waits for every event and then
				// posts the results to the main thread.
				ResendEventsTask task = new ResendEventsTask(context, eventArray, results, callback);
				task.execute();
			}
		}
	}

	public AdEventReporter(final Context context)
	{
		this.contextRef = new WeakReference<Context>(context);
	}

	/**
	 * True until a launch reply has been parsed and committed by LaunchEventResponseHandler;
	 * nothing here sets it back to true.
	 */
	static boolean isFirstLaunch(final Context context)
	{
		final SharedPreferences storage = context.getSharedPreferences(SENT_LAUNCH_EVENTS_PREFIX,
				Context.MODE_PRIVATE);
		return storage.getBoolean(IS_FIRST_LAUNCH_KEY, true);
	}

	/**
	 * Waits for AdSdkToken initialization, then posts the launch event through fireInstall; each
	 * failure path here ends in onLaunchError with INTERNAL_ERROR or INVALID_REQUEST, and reply
	 * failures come from the response handler.
	 */
	public final void sendLaunchEvent(final LaunchEvent event, final LaunchCallback callback)
	{
		final AdManager manager = AdManager.getInstance(this.contextRef.get());
		if (manager == null) {
			callback.onLaunchError(new AdError(ErrorType.INTERNAL_ERROR));
			
		} else {		
			AdSdkToken.Callback tokenCallback = new AdSdkToken.Callback() {

				@Override
				public void onComplete()
				{
					// Re-checked after the token wait, since the weakly held context, and with it
					// the manager, may be gone by then.
					final AdManager manager = AdManager.getInstance(AdEventReporter.this.contextRef.get());
					if (manager == null) {
						callback.onLaunchError(new AdError(ErrorType.INTERNAL_ERROR));
					} else {
						try {
							// The launch event is built without a client timestamp, unlike resume
							// and analytics events.
							fireInstall(isFirstLaunch(AdEventReporter.this.contextRef.get()), 
									event.buildJson(AdEventReporter.this.contextRef.get(), null),
									new LaunchEventResponseHandler(AdEventReporter.this.contextRef.get(), callback));
						} catch (JSONException e) {
							callback.onLaunchError(new AdError(ErrorType.INVALID_REQUEST, e));
						} catch (AdRequestException e) {
							callback.onLaunchError(new AdError(ErrorType.INTERNAL_ERROR, e));
						}
					}
				}
			};

			AdSdkToken.initialize(tokenCallback);
		}
	}

	public final void sendResumeEvent(final ResumeEvent event, final EventCallback callback)
	{
		final AdManager manager = AdManager.getInstance(this.contextRef.get());
		if (manager == null) {
			callback.onEventError(new AdError(ErrorType.INTERNAL_ERROR));
		} else {		
			
			AdSdkToken.Callback tokenCallback = new AdSdkToken.Callback() {

				@Override
				public void onComplete()
				{
					final AdManager manager = AdManager.getInstance(AdEventReporter.this.contextRef.get());
					if (manager == null) {
						callback.onEventError(new AdError(ErrorType.INTERNAL_ERROR));
					} else {						
						try {
							// Stamped once, so a resume event re-sent from the queue keeps its
							// first timestamp; trimResendQueue orders entries by this value.
							if (event.originalClientTs == null) {
								event.originalClientTs = System.currentTimeMillis();
							}
							JSONObject eventJson = event.buildJson(AdEventReporter.this.contextRef.get(), event.originalClientTs);
							// Resume reports always go out with isFirstLaunch false.
							fireInstall(false, eventJson, new ResumeEventResponseHandler(callback));
						} catch (JSONException e) {
							callback.onEventError(new AdError(ErrorType.INVALID_REQUEST, e));
						} catch (AdRequestException e) {
							callback.onEventError(new AdError(ErrorType.INTERNAL_ERROR, e));
						}
					}
				}
			};
			
			AdSdkToken.initialize(tokenCallback);
		}
	}

	/**
	 * Wraps the event JSON in the app.fireInstall parameters with the app id and device info from
	 * AdManager; AdRequestException and JSONException are left to the callers, which map them to
	 * INTERNAL_ERROR and INVALID_REQUEST.
	 */
	private void fireInstall(final boolean isFirstLaunch, final JSONObject event, 
			final MobageJsonHttpResponseHandler callback) throws AdRequestException, JSONException
	{
		String appId = AdManager.getInstance(this.contextRef.get()).appId;
		String duid = AdManager.getInstance(this.contextRef.get()).deviceInfo;
		MobageHttpClient client = ClientFactory.getClient(this.contextRef.get(), true);
		
		JSONObject parameter = new JSONObject();
		parameter.put("appId", appId);
		parameter.put("duid", duid);
		parameter.put("deviceType", "androidNative");
		parameter.put("isFirstLaunch", isFirstLaunch);
		parameter.put("analytics", event);
		client.sendJsonRpcRequest("app.fireInstall", parameter, callback);
	}
	
	/**
	 * A ResumeEvent is routed to sendResumeEvent; otherwise the event's runtime class must be
	 * AnalyticsEvent itself or a supertype for isAssignableFrom to be true, so any other subclass,
	 * LaunchEvent included, throws IllegalArgumentException.
	 */
	public final void sendAnalyticsEvent(final AnalyticsEvent event, 
			final EventCallback callback)
	{
		if (event instanceof ResumeEvent) {
			sendResumeEvent((ResumeEvent) event, callback);
		} else if (event.getClass().isAssignableFrom(AnalyticsEvent.class)) {
			final AdManager manager = AdManager.getInstance(this.contextRef.get());
			if (manager == null) {
				callback.onEventError(new AdError(ErrorType.INTERNAL_ERROR));
			} else {				
				AdSdkToken.Callback tokenCallback = new AdSdkToken.Callback() {

					@Override
					public void onComplete()
					{
						if (AdManager.getInstance(AdEventReporter.this.contextRef.get()) == null) {
							callback.onEventError(new AdError(ErrorType.INTERNAL_ERROR));
						} else {
							if (event.originalClientTs == null) {
								event.originalClientTs = System.currentTimeMillis();
							}
							
							Context context = AdEventReporter.this.contextRef.get();
							final AdHttpClient client = new AdHttpClient();
							final AdManager manager = AdManager.getInstance(context);
							// Analytics events bypass the JSON-RPC client and go as a plain POST
							// of the event JSON to the event API root.
							final String url = manager.hostConfig.getEventApiUrl() + "/";
							client.setBaseURL(url);
							
							try {
								JSONObject eventJson = event.buildJson(AdEventReporter.this.contextRef.get(), event.originalClientTs);
								final AdHttpClient.ResponseCallback responseCallback = new AnalyticsSendCallback(AdEventReporter.this, callback);
								try {
									HttpRequest request = new HttpRequest();
									request.setBody(new JsonEntity(eventJson.toString()));
									request.setMethod("POST");
									client.sendRequest(request, new AdHttpClientResponseHandler(client, responseCallback));
								} catch (UnsupportedEncodingException e) {
									// A failure to encode the body is reported as BAD_REQUEST
									// through the same callback path as a server-side HTTP error.
									responseCallback.onHttpError(new HttpError(AdErrorCode.BAD_REQUEST));
								}
							} catch (JSONException e) {
								callback.onEventError(new AdError(ErrorType.INVALID_REQUEST, e));
							}
						}
					}
				};
				
				AdSdkToken.initialize(tokenCallback);
			}
		} else {
			throw new IllegalArgumentException("please call proper method: " 
					+ event.getClass().getCanonicalName());
		}
	}
	
	/**
	 * One outcome of a resend pass; a null error means the event was accepted by the server.
	 */
	public static final class QueuedEventResult
	{
		AdError error = null;
		TrackingEvent event = null;
		private String eventId = null;
		
		protected QueuedEventResult(final AdError error, final String eventId, 
				final TrackingEvent event)
		{
			this.error = error;
			this.eventId = eventId;
			this.event = event;
		}
	}
}
