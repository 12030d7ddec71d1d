/*
 * Runs the engine's ad calls under Robolectric and checks the resend queue they save in shared
 * preferences. Each test starts a fresh engine activity, sends calls through Engine.call, and
 * reads back the JSON array stored under one key of one preferences file, so every assertion rests
 * on what the reporter wrote there. The send helper expects a call that accepts its input at once
 * and never posts a result, while the error tests wait for a result and read its code and message.
 * The last test calls AdEventReporter.resendQueuedEvents directly, switching the shadowed network
 * between none and Wi-Fi and running async work inline.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.List;

import jp.obtarel.sakasho.standin.Engine;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * The ad jobs as far as the hidden consumer secret allows: the ad SDK never initialises, so launch
 * events are only logged and resume and analytics events wait in the resend queue.
 */
@RunWith(RobolectricTestRunner.class)
public class AdTrackingTest {
    /**
     * Key of the single string that holds the whole queue as a JSON array; it lives in the
     * preferences file opened in start, not in the activity's default preferences.
     */
    private static final String QUEUE_KEY = "jp.obtarel.sakasho.core.ad.AdEventReporter.resendEventQueue.events";

    private Activity activity;
    private SharedPreferences queueStore;

    @Before
    public void start() throws Exception {
        // The queue file is opened from the same activity the engine was started with, so the test
        // reads the store the reporter writes.
        activity = Engine.initialize();
        queueStore = activity.getSharedPreferences("jp.obtarel.sakasho.core.ad.AdEventReporter.v6ResendEventQueue",
                Context.MODE_PRIVATE);
    }

    private JSONArray queue() throws Exception {
        // A missing key reads as an empty array, so a test that queued nothing sees length 0
        // rather than a parse error.
        return new JSONArray(queueStore.getString(QUEUE_KEY, "[]"));
    }

    /** An ad call that answers nothing: it returns 0 and sends the engine no result. */
    private void send(int callbackId, String method, String json) throws Exception {
        // A return of 0 marks a call that accepts its input but answers nothing; the 20 ms await
        // must then return null, showing no result was posted under callbackId.
        assertEquals(0, Engine.call(activity, method, callbackId, json));
        assertNull(Engine.await(callbackId, 20));
    }

    private static void check(JSONObject queued, String type, String eventId, String launchUrl, String payload)
            throws Exception {
        // Each queued entry is an object with a type and an event; optString with a null default
        // lets an expected null launch URL match an event that has no mLaunchUrl, and the payload
        // is compared as its toString form, so member order matters.
        JSONObject event = queued.getJSONObject("event");
        assertEquals(type, queued.getString("type"));
        assertEquals(eventId, event.getString("mEventId"));
        assertEquals(launchUrl, event.optString("mLaunchUrl", null));
        assertEquals(payload, event.getJSONObject("mPayload").toString());
    }

    @Test
    public void deviceIdIsAnErrorSinceTheAdSdkStopsAtTheHiddenSecret() throws Exception {
        // A positive return marks a call whose answer comes later under its callback id, unlike
        // the 0 that send expects; the 10-second await waits for that answer.
        assertTrue((Integer) Engine.call(activity, "sakashoAdGetDUID", 1201, "{}") > 0);
        JSONObject error = Engine.error(Engine.await(1201, 10000));
        assertEquals(1000, error.getInt("code"));
        assertEquals("AdManager is not initialized", error.getString("message"));
        // The latest toast carries the reason the ad SDK setup failed.
        assertEquals("Failed to initialize AdSDK: Failed to decrypt verifier", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSetupThatBreaksOnAMissingContextKeepsNoHalfBuiltInstance() throws Exception {
        // Both a null context and a real activity give null, so a failed setup leaves no instance
        // for a later call to pick up.
        assertNull(AdManager.getInstance(null));
        assertNull(AdManager.getInstance(activity));
    }

    @Test
    public void resumeAndAnalyticsEventsAreQueuedWithTheLaunchUrlSetBefore() throws Exception {
        // Each launch URL, whether set by the plain or the FOX setter, is stored on the next
        // resume event; the analytics event gets none.
        send(1211, "sakashoAdSetLaunchURL", "{\"url\":\"kendama://ad/spring\"}");
        // The payload arrives as a JSON string in payloadJson and is stored parsed; a call with no
        // payloadJson stores the empty object {}.
        send(1212, "sakashoAdSendResumeEvent", "{\"payloadJson\":\"{\\\"stage\\\":\\\"2\\\"}\"}");
        send(1213, "sakashoAdSetLaunchURLWithFOX", "{\"url\":\"kendama://ad/summer\"}");
        send(1214, "sakashoAdSendResumeEventWithFOX", "{}");
        send(1215, "sakashoAdSendAnalyticsEvent", "{\"eventId\":\"tutorial_done\",\"payloadJson\":\"{\\\"step\\\":\\\"3\\\"}\"}");
        JSONArray queue = queue();
        assertEquals(3, queue.length());
        check(queue.getJSONObject(0), "RESUME", "_resume", "kendama://ad/spring", "{\"stage\":\"2\"}");
        check(queue.getJSONObject(1), "RESUME", "_resume", "kendama://ad/summer", "{}");
        check(queue.getJSONObject(2), "ANALYTICS", "tutorial_done", null, "{\"step\":\"3\"}");
    }

    @Test
    public void launchEventsAreNotQueuedAndDoNotResendTheQueue() throws Exception {
        send(1221, "sakashoAdSendResumeEvent", "{}");
        // Snapshot of the queue after one resume event, compared as a string after the launch
        // calls.
        String queued = queue().toString();
        send(1222, "sakashoAdSendLaunchEvent", "{\"payloadJson\":\"{\\\"stage\\\":\\\"1\\\"}\"}");
        send(1223, "sakashoAdSendLaunchEventWithoutBrowserTracking", "{}");
        send(1224, "sakashoAdSendLaunchEventWithFOX", "{}");
        // The queue is unchanged, so the launch calls neither add entries nor start a resend that
        // would empty it.
        assertEquals(queued, queue().toString());
    }

    @Test
    public void reservedOrEmptyEventIdsAndBadPayloadsAreRefused() throws Exception {
        // Method and argument pairs read two at a time, so the callback ids are 1231, 1233 and
        // 1235: an empty event id, the reserved id _launch, and a payload that is an array instead
        // of an object.
        String[] calls = {
            "sakashoAdSendAnalyticsEvent", "{\"eventId\":\"\"}",
            "sakashoAdSendAnalyticsEvent", "{\"eventId\":\"_launch\"}",
            "sakashoAdSendResumeEvent", "{\"payloadJson\":\"[1]\"}",
        };
        for (int i = 0; i < calls.length; i += 2) {
            JSONObject error = Engine.error(Engine.callAndWait(activity, calls[i], 1231 + i, calls[i + 1]));
            assertEquals(1000, error.getInt("code"));
            assertEquals("System error: Invalid JSON", error.getString("message"));
        }
        // None of the refused calls left an entry in the queue.
        assertEquals(0, queue().length());
    }

    @Test
    public void theQueueKeepsTheHundredNewestEvents() throws Exception {
        // i runs from 0 to 100 inclusive, so 101 events are sent, all under callback id 1241; the
        // single await after the loop shows none posted a result.
        for (int i = 0; i <= 100; i++) {
            Engine.call(activity, "sakashoAdSendAnalyticsEvent", 1241, "{\"eventId\":\"e" + i + "\"}");
        }
        assertNull(Engine.await(1241, 20));
        JSONArray queue = queue();
        // Of 101 events only 100 remain: e0 is gone, and the array reads e100 at index 0 down to
        // e1 at index 99.
        assertEquals(100, queue.length());
        assertEquals("e100", queue.getJSONObject(0).getJSONObject("event").getString("mEventId"));
        assertEquals("e1", queue.getJSONObject(99).getJSONObject("event").getString("mEventId"));
    }

    @Test
    public void resendWaitsForTheNetworkThenEmptiesTheQueueAndDropsWhatItCannotRebuild() throws Exception {
        // Three stored entries: a CUSTOM one, one with no type, and a RESUME entry whose event is
        // empty.
        String stored = "[{\"type\":\"CUSTOM\",\"event\":{\"mEventId\":\"c\",\"mRetryCount\":0}},"
                + "{\"event\":{\"mEventId\":\"t\",\"mRetryCount\":0}},{\"type\":\"RESUME\",\"event\":{}}]";
        queueStore.edit().putString(QUEUE_KEY, stored).commit();
        List<List<AdEventReporter.QueuedEventResult>> results = new ArrayList<>();
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);

        shadowOf(connectivity).setActiveNetworkInfo(null);
        // With no active network the resend leaves the stored string untouched.
        AdEventReporter.resendQueuedEvents(activity, results::add);
        assertEquals(stored, queueStore.getString(QUEUE_KEY, null));

        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Makes AsyncTask background work run on the calling thread; idleMainLooper then delivers
        // what it posted before the asserts.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        AdEventReporter.resendQueuedEvents(activity, results::add);
        ShadowLooper.idleMainLooper();
        // The queue is emptied even though none of the three entries produced a result, and the
        // listener receives two empty lists across the two resend calls.
        assertEquals(0, queue().length());
        assertEquals(2, results.size());
        assertTrue(results.get(0).isEmpty() && results.get(1).isEmpty());
    }
}
