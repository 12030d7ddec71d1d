package unnamed;

import android.content.Context;

import java.net.HttpURLConnection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

import jp.obtarel.sakasho.core.SakashoSystem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The engine's entry to ad tracking (PlatformBridge's sakashoAd* methods). Each call works with a new
 * AdTracker on the current Activity; payloadJson, when given, is a JSON object of strings.
 */
public final class AdSdkCalls {
    private AdSdkCalls() {
    }

    public static void sendLaunchEvent(String payloadJson) throws JSONException {
        final AdTracker tracker = newTracker(payloadJson);
        // Resending starts before the new event is sent.
        resendQueuedEvents(tracker);
        // This flag is the only difference from sendLaunchEventWithoutBrowserTracking, which
        // passes false.
        tracker.sendLaunchEvent(true);
    }

    public static void sendLaunchEventWithoutBrowserTracking(String payloadJson) throws JSONException {
        final AdTracker tracker = newTracker(payloadJson);
        resendQueuedEvents(tracker);
        tracker.sendLaunchEvent(false);
    }

    /** Sends the launch event, then reports the conversion to the optional outside SDK. */
    public static void sendLaunchEventWithFOX(String payloadJson) throws JSONException {
        final AdTracker tracker = newTracker(payloadJson);
        resendQueuedEvents(tracker);
        // Unlike sendLaunchEvent, nothing is sent here directly. The tracker is handed to
        // LaunchOnTokenCallback.
        AdSdkToken.initialize(new LaunchOnTokenCallback(tracker));
    }

    public static void sendResumeEvent(String payloadJson) throws JSONException {
        final AdTracker tracker = newTracker(payloadJson);
        resendQueuedEvents(tracker);
        tracker.sendResumeEvent();
    }

    /** Sends the resume event, then hands the Activity's intent to the optional outside SDK. */
    public static void sendResumeEventWithFOX(String payloadJson) throws JSONException {
        final AdTracker tracker = newTracker(payloadJson);
        resendQueuedEvents(tracker);
        tracker.sendResumeEvent();
        // getIntent gives the intent that started the Activity unless setIntent has replaced it.
        tracker.trackReengagement(SakashoSystem.getActivity().getIntent());
    }

    public static void sendAnalyticsEvent(String eventId, String payloadJson) throws JSONException {
        // Unlike the launch and resume calls, this does not resend queued events.
        newTracker(payloadJson).trackEvent(eventId);
    }

    public static void setLaunchUrl(String url) {
        AdTracker.setLaunchUrl(url);
    }

    public static void setLaunchUrlWithFOX(String url) {
        AdTracker.setLaunchUrl(url);
    }

    /** Answers {"duid": ...}, or an error while the ad SDK is not set up. */
    public static void getDuid(ResponseCallback delegate) {
        final AdManager manager = AdManager.getInstance(SakashoSystem.getActivity());
        // When getInstance answers null, the caller gets an error instead of a duid.
        if (manager == null) {
            ErrorReporter.reportError(delegate, "AdManager is not initialized");
            return;
        }
        // Example answer: {"duid":"<deviceInfo>"} as bytes, with status 200 and no headers.
        final JSONObject json = new JSONObject(Collections.singletonMap("duid", manager.deviceInfo));
        delegate.onSuccess(HttpURLConnection.HTTP_OK, new HttpHeader[0], ByteUtil.toBytes(json.toString()));
    }

    private static AdTracker newTracker(String payloadJson) throws JSONException {
        // A new tracker for each call, so payloads do not carry over between calls.
        final AdTracker tracker = new AdTracker(SakashoSystem.getActivity(), null);
        // A null payloadJson leaves the tracker's payload unset. An empty object sets an empty
        // map.
        if (payloadJson != null) {
            final JSONObject json = new JSONObject(payloadJson);
            final HashMap<String, String> payload = new HashMap<String, String>();
            for (Iterator<String> keys = json.keys(); keys.hasNext();) {
                final String key = keys.next();
                // A value that getString rejects makes the whole call throw JSONException, and no
                // event is sent.
                payload.put(key, json.getString(key));
            }
            tracker.setPayload(payload);
        }
        return tracker;
    }

    /**
     * Sends the queued resume and analytics events. The resend runs on a worker thread, so it starts only
     * once AdManager is set up here.
     */
    private static void resendQueuedEvents(AdTracker tracker) {
        final Context context = tracker.context;
        // When AdManager is not set up for this context, nothing is resent now, and a later call
        // tries again.
        if (AdManager.getInstance(context) != null) {
            tracker.resendQueuedEvents();
        }
    }
}
