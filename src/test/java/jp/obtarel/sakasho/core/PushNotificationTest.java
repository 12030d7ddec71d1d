/*
 * Robolectric tests drive the push-notification jobs through Engine calls and check both what the
 * engine gets back and what GameServer recorded. A job is sent by name with a callback id and JSON
 * arguments, and Engine.ok or Engine.error unwraps the answer. The request count, or the last
 * request for a path, shows whether anything was sent. Other tests fire Android broadcasts
 * (registration, incoming push, local notification) and read the results from the shadow
 * NotificationManager, from saved tap intents or from a listener. Tests that change process-wide
 * state (a system property, the push listener) undo it in finally blocks.
 */
package jp.obtarel.sakasho.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import jp.melritra.kendama.R;
import jp.melritra.kendama.localpush.LocalNotificationReceiver;
import jp.obtarel.sakasho.api.SakashoPushNotification;
import jp.obtarel.sakasho.api.SakashoPushNotificationPayload;
import jp.obtarel.sakasho.app.SakashoPushNotificationReceiver;
import jp.obtarel.sakasho.standin.Engine;
import jp.obtarel.sakasho.standin.EngineActivity;
import jp.obtarel.sakasho.standin.GameServer;

import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {
    /**
     * Token the tests expect the registration started at login to yield: the first accept posts it
     * as device_token, and block puts it in the DELETE path.
     */
    private static final String TOKEN = "gcm-token-1234567890";
    /**
     * Server whose requests list and last(path) are read after each job to see what went out.
     */
    private final GameServer server = GameServer.get();

    private static JSONObject body(RecordedRequest request) throws Exception {
        // Reads a copy of the recorded body: okio's Buffer.readUtf8 consumes what it reads, so
        // without clone() a second read of the same request would find nothing to parse.
        return new JSONObject(request.getBody().clone().readUtf8());
    }

    private static NotificationManager notifications(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Builds an intent with the receive action that the tests broadcast as an incoming push;
     * callers add payload extras such as message_title, collapse_key and extras.
     */
    private static Intent push(String message) {
        return new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", message);
    }

    private static void broadcast(Activity activity, Intent intent) {
        activity.sendBroadcast(intent);
        // Runs the main looper's pending tasks so that receivers have handled the broadcast before
        // the caller asserts on notifications or listener calls.
        ShadowLooper.idleMainLooper();
    }

    /** Sends one push job and checks the body that reached POST /v1/push_notification and the echo the engine got. */
    private void check(Activity activity, String method, int id, String json, String expectedBody) throws Exception {
        JSONObject echo = Engine.ok(Engine.callAndWait(activity, method, id, json));
        assertEquals(method, "POST", echo.getString("method"));
        assertEquals(method, "/v1/push_notification", echo.getString("path"));
        // Both sides go through JSONObject.toString, so spacing in expectedBody does not matter;
        // this line checks the echo the engine received, the next one the body the server actually
        // recorded.
        assertEquals(method, new JSONObject(expectedBody).toString(), echo.getJSONObject("body").toString());
        assertEquals(method, new JSONObject(expectedBody).toString(), body(server.last("/v1/push_notification")).toString());
    }

    private void checkError(Activity activity, String method, int id, String json, int code) throws Exception {
        // Counting requests before the call lets the last assertion prove the job was refused
        // locally: a refused job must leave server.requests unchanged.
        int before = server.requests.size();
        assertEquals(method, code, Engine.error(Engine.callAndWait(activity, method, id, json)).getInt("code"));
        assertEquals(method, before, server.requests.size());
    }

    @Test
    public void acceptRegistersTheGcmTokenFromTheSessionsSenderIdOnce() throws Exception {
        Activity activity = Engine.initializeWithPlayer();
        JSONObject echo = Engine.ok(Engine.callAndWait(activity, "sakashoPushNotificationAcceptPushNotifications", 1, "{}"));
        assertEquals("POST", echo.getString("method"));
        assertEquals("/v1/push_notification/device_token", echo.getString("path"));
        assertEquals(TOKEN, body(server.last("/v1/push_notification/device_token")).getString("device_token"));
        // is_accepted reads 1 right after a successful accept.
        assertEquals(1, Engine.ok(Engine.callAndWait(activity, "sakashoPushNotificationGetPushNotificationStatus", 2, "{}")).getInt("is_accepted"));

        // A second accept still answers with an "ok " string but sends exactly one request,
        // /v1/status, so the registered token is not posted again.
        int before = server.requests.size();
        assertTrue(Engine.callAndWait(activity, "sakashoPushNotificationAcceptPushNotifications", 3, "{}").startsWith("ok "));
        assertEquals(before + 1, server.requests.size());
        assertEquals("/v1/status", server.requests.get(before).getRequestUrl().encodedPath());
    }

    @Test
    public void blockUnregistersTheTokenAndStatusFollows() throws Exception {
        Activity activity = Engine.initializeWithPlayer();
        Engine.ok(Engine.callAndWait(activity, "sakashoPushNotificationAcceptPushNotifications", 1, "{}"));
        JSONObject echo = Engine.ok(Engine.callAndWait(activity, "sakashoPushNotificationBlockPushNotifications", 2, "{}"));
        assertEquals("DELETE", echo.getString("method"));
        // Block carries the same token in the path of a DELETE rather than in a body.
        assertEquals("/v1/push_notification/device_token/" + TOKEN, echo.getString("path"));
        assertEquals(0, Engine.ok(Engine.callAndWait(activity, "sakashoPushNotificationGetPushNotificationStatus", 3, "{}")).getInt("is_accepted"));
    }

    @Test
    public void acceptAndBlockBeforeThePlayerExistsSendNoToken() throws Exception {
        Activity activity = Engine.initialize();
        // Remembered so that the final assertSame can show no push request to this path was
        // recorded while no player exists.
        RecordedRequest last = server.last("/v1/push_notification");
        // Without a player, accept and block both answer an empty object, and status stays 0.
        assertEquals("{}", Engine.ok(Engine.callAndWait(activity, "sakashoPushNotificationAcceptPushNotifications", 1, "{}")).toString());
        assertEquals("{}", Engine.ok(Engine.callAndWait(activity, "sakashoPushNotificationBlockPushNotifications", 2, "{}")).toString());
        assertEquals(0, Engine.ok(Engine.callAndWait(activity, "sakashoPushNotificationGetPushNotificationStatus", 3, "{}")).getInt("is_accepted"));
        assertSame(last, server.last("/v1/push_notification"));
    }

    @Test
    public void sendJobsPostTheMessageToTheirRecipients() throws Exception {
        Activity activity = Engine.initializeWithPlayer();
        // The recipient ids [3,17] go out joined as the string "3,17", the extras string is parsed
        // into a nested object, and the iOS and android prefixes are dropped from the keys:
        // iOSBadgeNumber becomes badge and androidCollapseKey becomes collapse_key.
        check(activity, "sakashoPushNotificationSendPushNotification", 1,
                "{\"recipientIds\":[3,17],\"message\":\"hi\",\"timeToLive\":60,\"iOSCategory\":\"c\",\"iOSBadgeNumber\":2,"
                + "\"iOSSoundPath\":\"s\",\"androidMessageTitle\":\"T\",\"androidCollapseKey\":\"k\",\"androidLargeIconName\":\"l\","
                + "\"androidLargeIconUrl\":\"u\",\"androidSmallIconName\":\"i\",\"extras\":\"{\\\"channel_id\\\":\\\"news\\\"}\"}",
                "{\"recipient_id\":\"3,17\",\"message\":\"hi\",\"time_to_live\":60,\"extras\":{\"channel_id\":\"news\"},\"category\":\"c\","
                + "\"badge\":2,\"sound\":\"s\",\"message_title\":\"T\",\"collapse_key\":\"k\",\"large_icon_url\":\"u\","
                + "\"large_icon_name\":\"l\",\"small_icon_name\":\"i\"}");
        // The friends and all-users jobs take no ids and send the fixed recipients @friends and
        // @all; the empty iOSSoundPath is left out of the body rather than sent as sound.
        check(activity, "sakashoPushNotificationSendPushNotificationToFriends", 2,
                "{\"message\":\"hi friends\",\"iOSSoundPath\":\"\"}", "{\"recipient_id\":\"@friends\",\"message\":\"hi friends\"}");
        check(activity, "sakashoPushNotificationSendPushNotificationToAllUsers", 3,
                "{\"message\":\"hi all\",\"androidCollapseKey\":\"news\"}", "{\"recipient_id\":\"@all\",\"message\":\"hi all\",\"collapse_key\":\"news\"}");
    }

    @Test
    public void badRecipientsAndExtrasAreRefusedWithoutARequest() throws Exception {
        Activity activity = Engine.initializeWithPlayer();
        // Builds the 1001 ids 1,2,...,1001 for the first refusal, which expects code 1051.
        StringBuilder ids = new StringBuilder("1");
        for (int i = 2; i <= 1001; i++) {
            ids.append(',').append(i);
        }
        checkError(activity, "sakashoPushNotificationSendPushNotification", 1, "{\"recipientIds\":[" + ids + "],\"message\":\"m\"}", 1051);
        // Missing or empty recipientIds, and an extras string that is not JSON, each answer 1002.
        checkError(activity, "sakashoPushNotificationSendPushNotification", 2, "{\"message\":\"m\"}", 1002);
        checkError(activity, "sakashoPushNotificationSendPushNotification", 3, "{\"recipientIds\":[],\"message\":\"m\"}", 1002);
        checkError(activity, "sakashoPushNotificationSendPushNotificationToAllUsers", 4, "{\"message\":\"m\",\"extras\":\"not json\"}", 1002);
        // A non-numeric id with no message answers 1000 instead.
        checkError(activity, "sakashoPushNotificationSendPushNotification", 5, "{\"recipientIds\":[\"x\"]}", 1000);
    }

    @Test
    public void withoutPlayServicesEveryPushJobFailsAndTheActivityIsFinished() throws Exception {
        Activity activity = Engine.initializeWithPlayer();
        // System properties are shared by the whole JVM, so the finally block clears gms.status
        // for the tests that follow.
        System.setProperty("gms.status", "1");
        try {
            // With gms.status set to 1, every job tried here, status included, answers 1050 and
            // sends nothing.
            checkError(activity, "sakashoPushNotificationAcceptPushNotifications", 1, "{}", 1050);
            checkError(activity, "sakashoPushNotificationBlockPushNotifications", 2, "{}", 1050);
            checkError(activity, "sakashoPushNotificationGetPushNotificationStatus", 3, "{}", 1050);
            checkError(activity, "sakashoPushNotificationSendPushNotificationToFriends", 4, "{\"message\":\"m\"}", 1050);
            // The activity is left finishing after these failures.
            assertTrue(activity.isFinishing());
        } finally {
            System.clearProperty("gms.status");
        }
    }

    @Test
    public void aRegistrationBroadcastStoresTheTokenThatAcceptSends() throws Exception {
        Activity activity = Engine.initializeWithPlayer();
        // The status call waits for the registration that the login started, so it cannot overwrite the broadcast's token.
        assertEquals(0, Engine.ok(Engine.callAndWait(activity, "sakashoPushNotificationGetPushNotificationStatus", 1, "{}")).getInt("is_accepted"));
        // A REGISTRATION broadcast carrying registration_id replaces the stored token.
        broadcast(activity, new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "from-broadcast"));
        // A registration broadcast that also carries an error is ignored, so its registration_id
        // never reaches the server.
        broadcast(activity, new Intent("com.google.android.c2dm.intent.REGISTRATION")
                .putExtra("registration_id", "ignored").putExtra("error", "SERVICE_NOT_AVAILABLE"));
        Engine.ok(Engine.callAndWait(activity, "sakashoPushNotificationAcceptPushNotifications", 2, "{}"));
        assertEquals("from-broadcast", body(server.last("/v1/push_notification/device_token")).getString("device_token"));
    }

    @Test
    public void aDeviceTokenFromTheEngineIsTheOneAcceptSends() throws Exception {
        Activity activity = Engine.initializeWithPlayer();
        // Awaiting status first puts the login's registration before the token set below, for the
        // same reason as in the previous test.
        Engine.ok(Engine.callAndWait(activity, "sakashoPushNotificationGetPushNotificationStatus", 1, "{}"));
        // Engine.call answers 0 at once; the token it stores is the one the following accept
        // posts.
        assertEquals(0, Engine.call(activity, "sakashoPushNotificationSetPushNotificationDeviceTokenInternal", 2, "{\"deviceToken\":\"from-engine\"}"));
        Engine.ok(Engine.callAndWait(activity, "sakashoPushNotificationAcceptPushNotifications", 3, "{}"));
        assertEquals("from-engine", body(server.last("/v1/push_notification/device_token")).getString("device_token"));
    }

    @Test
    public void aBackgroundPushPostsANotificationOnTheCreatedChannel() throws Exception {
        Activity activity = Engine.initialize();
        // Importance 4 equals NotificationManager.IMPORTANCE_HIGH, which the created channel is
        // checked against.
        assertEquals(0, Engine.call(activity, "sakashoPushNotificationCreateNotificationChannel", 1,
                "{\"id\":\"news\",\"name\":\"News\",\"importance\":4}"));
        NotificationChannel channel = notifications(activity).getNotificationChannel("news");
        assertEquals("News", channel.getName());
        assertEquals(NotificationManager.IMPORTANCE_HIGH, channel.getImportance());
        // A channel with only an id is refused: Engine.await waits for callback 2 with a limit of
        // 2000 and gets error 1000, and no channel named other exists afterwards.
        Engine.call(activity, "sakashoPushNotificationCreateNotificationChannel", 2, "{\"id\":\"other\"}");
        assertEquals(1000, Engine.error(Engine.await(2, 2000)).getInt("code"));
        assertNull(notifications(activity).getNotificationChannel("other"));

        // After the pause, the next push is handled as a background push, which posts a
        // notification while no listener is set.
        Engine.call(activity, "sakashoSystemPause");
        broadcast(activity, push("hello").putExtra("message_title", "Kendama news").putExtra("collapse_key", "daily")
                .putExtra("small_icon_name", "no_such_icon").putExtra("extras", "{\"channel_id\":\"news\"}"));
        // The notification is looked up by the tag daily, which is the collapse_key, and id 0.
        Notification notification = shadowOf(notifications(activity)).getNotification("daily", 0);
        assertEquals("Kendama news", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("hello", notification.extras.getString(Notification.EXTRA_TEXT));
        // The unknown small_icon_name no_such_icon falls back to the app's R.drawable.icon.
        assertEquals(R.drawable.icon, notification.getSmallIcon().getResId());
        // The channel comes from channel_id inside the extras JSON.
        assertEquals("news", notification.getChannelId());
        // Tapping opens EngineActivity with the message and the raw extras string.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(EngineActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("hello", tap.getStringExtra("message"));
        assertEquals("{\"channel_id\":\"news\"}", tap.getStringExtra("extras"));
    }

    @Test
    public void aGameListenerGetsThePushesAndTheTapInsteadOfTheDefaults() throws Exception {
        Activity activity = Engine.initialize();
        final List<String> got = new ArrayList<>();
        // The listener records each callback as text, so both order and contents can be compared
        // at the end.
        SakashoPushNotification.setListener(new SakashoPushNotification.PushNotificationListener() {
            @Override
            public void onForegroundReceived(Context context, SakashoPushNotificationPayload payload) {
                got.add("foreground " + payload.getMessage() + " " + payload.getExtras());
            }

            @Override
            public void onBackgroundReceived(Context context, SakashoPushNotificationPayload payload) {
                got.add("background " + payload.getMessage());
            }

            @Override
            public void onNewIntent(SakashoPushNotificationPayload payload) {
                got.add("tap " + payload.getMessage());
            }
        });
        try {
            // After resume, a push reaches onForegroundReceived together with its extras string;
            // after the pause, onBackgroundReceived gets it instead.
            Engine.call(activity, "sakashoSystemResume");
            broadcast(activity, push("one").putExtra("extras", "{\"a\":1}"));
            Engine.call(activity, "sakashoSystemPause");
            broadcast(activity, push("two"));
            // A push whose message_type is deleted_messages produces no callback.
            broadcast(activity, push("deleted").putExtra("message_type", "deleted_messages"));
            String tap = SakashoPushNotificationReceiver.getTapEvent();
            // The plain tap intent reaches onNewIntent, but the one with FLAG_ACTIVITY_NEW_TASK
            // adds nothing to got.
            SakashoPushNotification.onNewIntent(new Intent(tap).putExtra("message", "three"));
            SakashoPushNotification.onNewIntent(new Intent(tap).putExtra("message", "new task").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            assertEquals(List.of("foreground one {\"a\":1}", "background two", "tap three"), got);
            // While a listener is set, the default handling posts no notification.
            assertTrue(shadowOf(notifications(activity)).getAllNotifications().isEmpty());
        } finally {
            // Clearing the listener in finally keeps it out of later tests even when an assertion
            // fails.
            SakashoPushNotificationReceiver.setListener(null);
        }
    }

    @Test
    public void aLocalNotificationShowsTheAppLabelAndIcon() throws Exception {
        Activity activity = Engine.start();
        // The broadcast names LocalNotificationReceiver explicitly and carries the message, id 7
        // and the package name.
        broadcast(activity, new Intent(activity, LocalNotificationReceiver.class).putExtra("LocalNotification_Message", "stamina full")
                .putExtra("LocalNotification_Id", 7).putExtra("LocalNotification_PackageName", activity.getPackageName()));
        // The notification is posted under id 7, titled with the app label Kendama and shown with
        // the app icon.
        Notification notification = shadowOf(notifications(activity)).getNotification(7);
        assertNotNull(notification);
        assertEquals("Kendama", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("stamina full", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.icon, notification.getSmallIcon().getResId());
        assertEquals(EngineActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
