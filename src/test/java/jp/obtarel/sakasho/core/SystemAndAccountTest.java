/*
 * Tests the system and account calls made through Engine: initialization, player creation and
 * session login, status on a fresh device, a single resend after an expired session, passphrase
 * and Facebook-token logins, values stored per game, the server time over a reboot, cancelling and
 * finishing, the logger switch, and where pushes go on pause and resume. Each test starts its own
 * activity and reads requests from the GameServer as differences from counts taken earlier. The
 * server-time test reads and writes a stored value through private SakashoSystem methods by
 * reflection, and the logger test changes the sakasho.debugBuild system property and clears it
 * afterwards.
 */
package jp.obtarel.sakasho.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import java.lang.reflect.Method;
import java.util.List;

import jp.obtarel.sakasho.standin.Engine;
import jp.obtarel.sakasho.standin.GameServer;

import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import unnamed.ByteUtil;
import unnamed.DebugLogger;
import unnamed.PlatformLoggerImpl;
import unnamed.StringCodec;

@RunWith(RobolectricTestRunner.class)
public class SystemAndAccountTest {
    private final GameServer server = GameServer.get();

    @Test
    public void initializeRefusesServerMode1InADebugBuildAndThenStarts() throws Exception {
        Activity activity = Engine.start();
        // The same activity refuses server mode 1 with false and then accepts mode 0 with true.
        assertEquals(false, Engine.call(activity, "sakashoSystemInitialize", "1.0", "2.0", 1, "kendama", "key"));
        assertEquals(true, Engine.call(activity, "sakashoSystemInitialize", "1.0", "2.0", 0, "kendama", "key"));
        // The request handle the engine exposes is a java.net.CookieStore.
        assertTrue(Engine.call(activity, "getRequestHandle") instanceof java.net.CookieStore);
        // No game is connected before a player logs in.
        assertNull(Engine.call(activity, "sakashoSystemGetConnectingGameId"));
    }

    @Test
    public void createPlayerStoresTheTokenAndOpensASession() throws Exception {
        Activity activity = Engine.initialize();
        JSONObject player = Engine.ok(Engine.callAndWait(activity, "sakashoUserTokenCreatePlayer", 1, "{}"));
        assertTrue(player.getInt("player_id") > 0);
        // active_game_id is absent when no active game was set.
        assertFalse(player.has("active_game_id"));

        // The device_name sent with the player-token request must be the one in the first
        // player_tokens entry of the session login.
        String token = new JSONObject(server.last("/v1/token/player").getBody().clone().readUtf8()).getString("device_name");
        JSONObject session = new JSONObject(server.last("/v3/token/session").getBody().clone().readUtf8());
        assertEquals(token, session.getJSONArray("player_tokens").getJSONObject(0).getString("device_name"));
        // After the login the connecting game is the one given to initialize.
        assertEquals("kendama", Engine.call(activity, "sakashoSystemGetConnectingGameId"));

        JSONObject stored = Engine.ok(Engine.callAndWait(activity, "sakashoUserTokenGetUserToken", 2, "{\"gameId\":\"kendama\"}"));
        // The stored user token is the player_token the session login sent.
        assertEquals(session.getJSONArray("player_tokens").getJSONObject(0).getString("player_token"), stored.getString("user_token"));
        // A later session login signs in the same player.
        assertEquals(player.getInt("player_id"), Engine.ok(Engine.callAndWait(activity, "sakashoUserTokenCreatePlayerSession", 3, "{}")).getInt("player_id"));
    }

    @Test
    public void statusIsCreatedForAPlayerAndNewOnAFreshDevice() throws Exception {
        Activity activity = Engine.initialize();
        // A fresh device reports is_created 0.
        assertEquals(0, Engine.ok(Engine.callAndWait(activity, "sakashoUserTokenGetPlayerStatus", 1, "{}")).getInt("is_created"));

        Engine.callAndWait(activity, "sakashoUserTokenCreatePlayer", 2, "{}");
        assertEquals(1, Engine.ok(Engine.callAndWait(activity, "sakashoUserTokenGetPlayerStatus", 3, "{}")).getInt("is_created"));

        // Clearing the login data answers 0 at once, and status is then 0 again.
        assertEquals(0, Engine.call(activity, "sakashoUserTokenClearDeviceLoginData", 4, "{}"));
        assertEquals(0, Engine.ok(Engine.callAndWait(activity, "sakashoUserTokenGetPlayerStatus", 5, "{}")).getInt("is_created"));
    }

    @Test
    public void anExpiredSessionIsAnsweredByOneLoginAndOneResend() throws Exception {
        Activity activity = Engine.initializeWithPlayer();
        // The server rejects the current session, so the next call must log in again.
        server.expireSessions();
        int sessions = server.count("POST", "/v3/token/session");
        int statuses = server.count("GET", "/v1/status");
        // The status call still succeeds: one new session POST, and the status GET is sent twice,
        // once rejected and once resent.
        assertEquals(1, Engine.ok(Engine.callAndWait(activity, "sakashoUserTokenGetPlayerStatus", 1, "{}")).getInt("is_created"));
        assertEquals(sessions + 1, server.count("POST", "/v3/token/session"));
        assertEquals(statuses + 2, server.count("GET", "/v1/status"));
    }

    @Test
    public void activateDeviceLogsInAgainAndAnswersTheStatus() throws Exception {
        Activity activity = Engine.initializeWithPlayer();
        // activate_device logs in again and the call answers the status, is_created 1.
        assertEquals(1, Engine.ok(Engine.callAndWait(activity, "sakashoUserTokenActivateDevice", 1, "{}")).getInt("is_created"));
        JSONObject body = new JSONObject(server.last("/v3/token/activate_device").getBody().clone().readUtf8());
        // Exactly one player token is sent.
        assertEquals(1, body.getJSONArray("player_tokens").length());
    }

    @Test
    public void loginFromPassphraseAndFacebookTokenCreateAPlayerOnThisDevice() throws Exception {
        Activity activity = Engine.initializeWithPlayer();
        int original = Engine.ok(Engine.callAndWait(activity, "sakashoUserTokenGetPlayerStatus", 1, "{}")).getInt("player_id");

        // A fresh initialize, so the passphrase login signs the original player in on this device.
        activity = Engine.initialize();
        JSONObject player = Engine.ok(Engine.callAndWait(activity, "sakashoUserTokenCreatePlayerFromPassphraseWithPlayerId", 2,
                "{\"originalPlayerId\":" + original + ",\"passphrase\":\"kaze\",\"keepOtherPlayerDevices\":true}"));
        assertEquals(original, player.getInt("player_id"));
        RecordedRequest login = server.last("/v1/token/passphrase_with_player_id");
        assertEquals("PUT", login.getMethod());
        assertEquals("kaze", new JSONObject(login.getBody().clone().readUtf8()).getString("passphrase"));

        // The access token is sent as access_token to /v1/token/facebook.
        Engine.ok(Engine.callAndWait(activity, "sakashoUserTokenCreatePlayerFromFacebookToken", 3,
                "{\"accessToken\":\"fb-token\",\"keepOtherPlayerDevices\":false}"));
        assertEquals("fb-token", new JSONObject(server.last("/v1/token/facebook").getBody().clone().readUtf8()).getString("access_token"));
    }

    @Test
    public void debugDeviceNameAndUserTokenAreStoredPerGame() throws Exception {
        Activity activity = Engine.initialize();
        // The setters are not awaited; the getters called after them read the stored values.
        Engine.call(activity, "sakashoUserTokenSetDeviceName", 1, "{\"deviceName\":\"pad\",\"gameId\":\"kendama\"}");
        Engine.call(activity, "sakashoUserTokenSetUserToken", 1, "{\"userToken\":\"tok\",\"gameId\":\"kendama\"}");
        assertEquals("pad", Engine.ok(Engine.callAndWait(activity, "sakashoUserTokenGetDeviceName", 2, "{\"gameId\":\"kendama\"}")).getString("device_name"));
        assertEquals("tok", Engine.ok(Engine.callAndWait(activity, "sakashoUserTokenGetUserToken", 3, "{\"gameId\":\"kendama\"}")).getString("user_token"));
        // A different game id finds no device name, so the values are kept per game.
        assertTrue(Engine.ok(Engine.callAndWait(activity, "sakashoUserTokenGetDeviceName", 4, "{\"gameId\":\"other\"}")).isNull("device_name"));
    }

    @Test
    public void passphraseIsFetchedFromTheServer() throws Exception {
        Activity activity = Engine.initializeWithPlayer();
        JSONObject echo = Engine.ok(Engine.callAndWait(activity, "sakashoPassphraseGetPassphrase", 1, "{}"));
        assertEquals("GET", echo.getString("method"));
        assertEquals("/v1/passphrase", echo.getString("path"));
    }

    @Test
    public void activeGameIdIsSentWithTheTokenRequests() throws Exception {
        Activity activity = Engine.initialize();
        // The active game id must be set before the player is created.
        Engine.call(activity, "sakashoSystemSetActiveGameId", "other-game");
        Engine.ok(Engine.callAndWait(activity, "sakashoUserTokenCreatePlayer", 1, "{}"));
        // The session login carries the active game id in a header, and it becomes the connecting
        // game.
        assertEquals("other-game", server.last("/v3/token/session").getHeader("X-Sakasho-Active-Gameid"));
        assertEquals("other-game", Engine.call(activity, "sakashoSystemGetConnectingGameId"));
    }

    @Test
    public void serverTimeCarriesOnOverARebootSinceTheLastSession() throws Exception {
        Engine.initializeWithPlayer();
        // The server time is in seconds, as the assertion below shows.
        int serverTime = SakashoSystem.getServerTime();
        // The last session's boot is moved an hour back, as if the device had rebooted since.
        Method decipher = SakashoSystem.class.getDeclaredMethod("decipherText", byte[].class);
        Method encipher = SakashoSystem.class.getDeclaredMethod("encipherText", byte[].class);
        decipher.setAccessible(true);
        encipher.setAccessible(true);
        // The stored boot time is Base64 text of a ciphered string of milliseconds, so it is
        // decoded, deciphered and parsed.
        long bootTime = Long.parseLong((String) decipher.invoke(null, StringCodec.base64Decode(SakashoSystem.readFromDevice("sakasho_os_boot_time"))));
        // Stores a boot time 3600000 ms, one hour, earlier, ciphered and encoded the same way.
        SakashoSystem.saveToDevice("sakasho_os_boot_time",
                StringCodec.base64Encode((byte[]) encipher.invoke(null, ByteUtil.toBytes(String.valueOf(bootTime - 3600000L)))));
        // Moving the boot back 3600000 ms makes the server time 3600 s later, so the time counts
        // on from the stored boot.
        assertEquals(serverTime + 3600, SakashoSystem.getServerTime());
    }

    @Test
    public void aCancelledCallsResultDoesNotReachTheEngine() throws Exception {
        Activity activity = Engine.initializeWithPlayer();
        // Engine.call returns the request id of the started call.
        int requestId = (Integer) Engine.call(activity, "sakashoUserTokenGetPlayerStatus", 1, "{}");
        // Cancelling by that request id means the result never reaches engine id 1.
        Engine.call(activity, "sakashoSystemCancelAPICall", requestId);
        assertNull(Engine.await(1, 2000));
        // A later call on a new id still gets its answer.
        Engine.ok(Engine.callAndWait(activity, "sakashoUserTokenGetPlayerStatus", 2, "{}"));
    }

    @Test
    public void badJsonArgumentsReachTheEngineAsAnError() throws Exception {
        Activity activity = Engine.initialize();
        // Unparsable arguments answer code 1000 with the message "System error: Invalid JSON"
        // instead of throwing.
        JSONObject error = Engine.error(Engine.callAndWait(activity, "sakashoUserTokenCreatePlayerFromFacebookToken", 1, "not json"));
        assertEquals(1000, error.getInt("code"));
        assertEquals("System error: Invalid JSON", error.getString("message"));
    }

    @Test
    public void setLoggerSwitchesToThePlatformLoggerOnlyInADebugBuild() throws Exception {
        Activity activity = Engine.initialize();
        Engine.call(activity, "sakashoSystemSetLogger", true);
        // true switches to PlatformLoggerImpl, and false goes back to exactly DebugLogger.
        assertTrue(SakashoSystem.getLogger() instanceof PlatformLoggerImpl);
        Engine.call(activity, "sakashoSystemSetLogger", false);
        assertEquals(DebugLogger.class, SakashoSystem.getLogger().getClass());
        // With sakasho.debugBuild set to "false", true no longer switches; the finally clears the
        // property so later tests see a debug build again.
        System.setProperty("sakasho.debugBuild", "false");
        try {
            Engine.call(activity, "sakashoSystemSetLogger", true);
            assertFalse(SakashoSystem.getLogger() instanceof PlatformLoggerImpl);
        } finally {
            System.clearProperty("sakasho.debugBuild");
        }
    }

    @Test
    public void pauseSendsPushesToTheBackgroundAndResumeToTheForeground() throws Exception {
        Activity activity = Engine.initialize();
        // A push broadcast carrying the text "hello".
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "hello");
        Engine.call(activity, "sakashoSystemPause");
        // While paused, the push is posted as one notification; idleMainLooper runs the queued
        // receiver first.
        activity.sendBroadcast(push);
        ShadowLooper.idleMainLooper();
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        List<?> posted = org.robolectric.Shadows.shadowOf(notifications).getAllNotifications();
        assertEquals(1, posted.size());

        Engine.call(activity, "sakashoSystemResume");
        // After resume the same push is shown as a toast of its text.
        activity.sendBroadcast(push);
        ShadowLooper.idleMainLooper();
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void finishDropsTheResultsOfLaterCalls() throws Exception {
        Activity activity = Engine.initializeWithPlayer();
        // After finish, later calls get no answer.
        Engine.call(activity, "sakashoSystemFinish");
        Engine.call(activity, "sakashoUserTokenGetPlayerStatus", 1, "{}");
        assertNull(Engine.await(1, 2000));
    }
}
