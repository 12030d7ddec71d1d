/*
 * Tests that the Twitter, LINE and Facebook linkage calls open a browser sign-in, send the page's
 * temporary params once after OAuth, and reach the game server for unlink, status and token links.
 * start makes the engine call, then polls the activity's started intents until a VIEW intent
 * appears, and returns that page's URI. link and create then run an after-OAuth step and check
 * that every query param of the page was sent in the request body. Request counts on the server
 * are read before and after each step and compared as differences, because earlier steps have
 * already recorded requests.
 */
package jp.obtarel.sakasho.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import jp.obtarel.sakasho.api.SakashoFacebookWithBrowser;
import jp.obtarel.sakasho.api.SakashoTwitter;
import jp.obtarel.sakasho.standin.Engine;
import jp.obtarel.sakasho.standin.GameServer;

import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class SocialLinkageTest {
    /**
     * Records every request the engine sends; tests read it through last(path), count(method,
     * path) and the requests list.
     */
    private final GameServer server = GameServer.get();

    /**
     * Lets an after-OAuth action that throws a checked exception be passed as a lambda or method
     * reference, which Runnable would not allow.
     */
    private interface Step {
        void run() throws Exception;
    }

    /** Starts a browser sign-in: the page it opened on the game's activity; the start call gets no answer yet. */
    private Uri start(Activity activity, int id, String method, String json, String linkagePath, int requestType) throws Exception {
        // Starts the call under id; its answer is read later with Engine.await(id, ...), in this
        // method or in the caller.
        Engine.call(activity, method, id, json);
        // Polls up to 500 times with a wait of 20 on each, then fails the test if no browser
        // intent was started.
        for (int i = 0; i < 500; i++) {
            Intent intent = Shadows.shadowOf(activity).getNextStartedActivity();
            if (intent != null) {
                assertEquals(Intent.ACTION_VIEW, intent.getAction());
                // The authenticate_url request must already be recorded when the browser opens;
                // request_type is 0 for a link and 1 for a create-player sign-in, as link and
                // create pass them.
                RecordedRequest asked = server.last(linkagePath + "/authenticate_url");
                assertEquals(String.valueOf(requestType), asked.getRequestUrl().queryParameter("request_type"));
                // The intent's data is the sign-in page, whose query params assertParams later
                // compares with the body sent.
                return intent.getData();
            }
            // Each empty poll also asserts that the start call has not answered, so an answer
            // before the browser opens fails here.
            assertNull(Engine.await(id, 20));
        }
        throw new AssertionError("no browser opened by " + method);
    }

    /** The temporary params of the page (temporary_token, and Twitter's oauth_token) must be in the body sent. */
    private static void assertParams(Uri page, JSONObject body) throws Exception {
        // getString throws if the body lacks a param, so every param of the page must be in the
        // body, not just the ones named in the Javadoc.
        for (String name : page.getQueryParameterNames()) {
            // The param name is the assertion message, so a failure says which param differed.
            assertEquals(name, page.getQueryParameter(name), body.getString(name));
        }
    }

    /** A link: start, browser, after-OAuth step, and the link POST's answer for the start's caller. */
    private JSONObject link(Activity activity, int id, String method, String linkagePath, Step afterOAuth) throws Exception {
        // The engine takes camelCase JSON and sends snake_case: isOverwritable true must arrive as
        // is_overwritable true.
        Uri page = start(activity, id, method, "{\"isOverwritable\":true}", linkagePath, 0);
        afterOAuth.run();
        // The answer only comes after the after-OAuth step sends the link POST; the answer echoes
        // that request's method, path and body.
        JSONObject echo = Engine.ok(Engine.await(id, 10000));
        // Method and path are joined into one string such as "POST /v1/line_linkage", so a
        // mismatch shows both parts.
        assertEquals("POST " + linkagePath, echo.getString("method") + " " + echo.getString("path"));
        JSONObject body = echo.getJSONObject("body");
        assertParams(page, body);
        assertTrue(body.getBoolean("is_overwritable"));
        return body;
    }

    /** A create-player sign-in: start, browser, after-OAuth step, the token PUT, and the new player's session. */
    private JSONObject create(Activity activity, int id, String method, String linkagePath, String tokenPath, Step afterOAuth)
            throws Exception {
        // keepOtherPlayerDevices must arrive as keep_other_player_devices; request_type 1 marks
        // the create-player flow.
        Uri page = start(activity, id, method, "{\"keepOtherPlayerDevices\":true}", linkagePath, 1);
        afterOAuth.run();
        // The start call's answer carries the id of the player just signed in.
        int playerId = Engine.ok(Engine.await(id, 10000)).getInt("player_id");
        // The token PUT is not echoed, so its body is read from the recorded request.
        RecordedRequest login = server.last(tokenPath);
        assertEquals("PUT", login.getMethod());
        // clone() reads a copy of the Okio buffer, so reading it does not empty the recorded body
        // for later reads.
        JSONObject body = new JSONObject(login.getBody().clone().readUtf8());
        assertParams(page, body);
        assertTrue(body.getBoolean("keep_other_player_devices"));
        // Using id + 100 keeps the status call off the id of the start call; the status must
        // report the new player's id, so the session now belongs to that player.
        assertEquals(playerId, Engine.ok(Engine.callAndWait(activity, "sakashoUserTokenGetPlayerStatus", id + 100, "{}")).getInt("player_id"));
        return body;
    }

    /**
     * Checks a plain call twice: the echoed answer and the last recorded request must both match
     * expected, such as "GET /v1/twitter_linkage".
     */
    private JSONObject check(Activity activity, int id, String method, String json, String expected) throws Exception {
        JSONObject echo = Engine.ok(Engine.callAndWait(activity, method, id, json));
        assertEquals(method, expected, echo.getString("method") + " " + echo.getString("path"));
        // Takes the last request to any path, so the echoed request must also be the final one the
        // call sent.
        RecordedRequest last = server.requests.get(server.requests.size() - 1);
        // encodedPath leaves out any query string, so only method and path are compared.
        assertEquals(method, expected, last.getMethod() + " " + last.getRequestUrl().encodedPath());
        return echo;
    }

    @Test
    public void browserLinksPostTheTemporaryParamsOnceAfterOAuth() throws Exception {
        Activity a = Engine.initializeWithPlayer();
        // Each after-OAuth call returns 0 at once; the link's answer goes to the start's id, here
        // 11.
        link(a, 11, "sakashoTwitterLinkWithTwitter", "/v1/twitter_linkage",
                () -> assertEquals(0, Engine.call(a, "sakashoTwitterCallLinkWithTwitterAfterOAuth", 0, "{}")));
        link(a, 12, "sakashoLineLinkWithLine", "/v1/line_linkage",
                () -> assertEquals(0, Engine.call(a, "sakashoLineCallLinkWithLineAfterOAuth", 0, "{}")));
        // The code given to Facebook's after-OAuth step is sent as code_hash, so "code-13" comes
        // back in the body.
        assertEquals("code-13", link(a, 13, "sakashoFacebookWithBrowserLinkWithFacebook", "/v2/facebook_linkage",
                () -> SakashoFacebookWithBrowser.callLinkWithFacebookAfterOAuth("code-13")).getString("code_hash"));

        // The params are used up: a second after-OAuth call reports to the start's caller and sends nothing.
        int sent = server.requests.size();
        // Each of the five late calls below answers the id of its service's earlier link start
        // (11, 12 or 13) with an error.
        SakashoTwitter.callLinkWithTwitterAfterOAuth();
        // A second Twitter after-OAuth call answers 1030 to id 11.
        assertEquals(1030, Engine.error(Engine.await(11, 10000)).getInt("code"));
        // Twitter's create-player after-OAuth call also finds no params and answers 1030 to id 11.
        Engine.call(a, "sakashoTwitterCallCreatePlayerFromTwitterAfterOAuth", 0, "{}");
        assertEquals(1030, Engine.error(Engine.await(11, 10000)).getInt("code"));
        Engine.call(a, "sakashoLineCallCreatePlayerFromLineAfterOAuth", 0, "{}");
        // LINE reports 1032 to id 12.
        assertEquals(1032, Engine.error(Engine.await(12, 10000)).getInt("code"));
        Engine.call(a, "sakashoFacebookWithBrowserCallLinkWithFacebookAfterOAuth", 0, "{\"codeHash\":\"again\"}");
        // Facebook reports 1031 to id 13, for both the link and the create-player after-OAuth
        // calls.
        assertEquals(1031, Engine.error(Engine.await(13, 10000)).getInt("code"));
        SakashoFacebookWithBrowser.callCreatePlayerFromFacebookAfterOAuth("again");
        assertEquals(1031, Engine.error(Engine.await(13, 10000)).getInt("code"));
        // None of the five late calls sent a request.
        assertEquals(sent, server.requests.size());
    }

    @Test
    public void createPlayerFromEachServiceSignsInThroughTheBrowser() throws Exception {
        // initialize without a player, so each create signs in a player through the browser.
        Activity a = Engine.initialize();
        create(a, 21, "sakashoUserTokenCreatePlayerFromTwitter", "/v1/twitter_linkage", "/v1/token/twitter",
                SakashoTwitter::callCreatePlayerFromTwitterAfterOAuth);
        create(a, 22, "sakashoUserTokenCreatePlayerFromLine", "/v1/line_linkage", "/v1/token/line",
                () -> Engine.call(a, "sakashoLineCallCreatePlayerFromLineAfterOAuth", 0, "{}"));
        // For Facebook the codeHash passed to the after-OAuth call becomes code_hash in the token
        // PUT body.
        assertEquals("code-23", create(a, 23, "sakashoUserTokenCreatePlayerFromFacebook", "/v2/facebook_linkage", "/v2/token/facebook",
                () -> Engine.call(a, "sakashoFacebookWithBrowserCallCreatePlayerFromFacebookAfterOAuth", 0, "{\"codeHash\":\"code-23\"}"))
                .getString("code_hash"));
    }

    @Test
    public void unlinkStatusAndAccessTokenLinkReachTheServer() throws Exception {
        Activity a = Engine.initializeWithPlayer();
        check(a, 31, "sakashoTwitterUnlinkTwitter", "{}", "DELETE /v1/twitter_linkage");
        check(a, 32, "sakashoTwitterGetTwitterLinkageStatus", "{}", "GET /v1/twitter_linkage");
        check(a, 33, "sakashoLineUnlinkLine", "{}", "DELETE /v1/line_linkage");
        check(a, 34, "sakashoLineGetLineLinkageStatus", "{}", "GET /v1/line_linkage");
        check(a, 35, "sakashoFacebookWithBrowserUnlinkFacebook", "{}", "DELETE /v2/facebook_linkage");
        check(a, 36, "sakashoFacebookWithBrowserGetFacebookLinkageStatus", "{}", "GET /v2/facebook_linkage");
        // The access-token Facebook calls use /v1/facebook_linkage, while the browser Facebook
        // calls use /v2.
        check(a, 37, "sakashoFacebookUnlinkFacebook", "{}", "DELETE /v1/facebook_linkage");
        check(a, 38, "sakashoFacebookGetFacebookLinkageStatus", "{}", "GET /v1/facebook_linkage");
        // An access-token link opens no browser: the call posts the token at once.
        JSONObject linked = check(a, 39, "sakashoFacebookLinkWithFacebook", "{\"accessToken\":\"fb-token\",\"isOverwritable\":false}",
                "POST /v1/facebook_linkage");
        // The body must be exactly these two keys in this order; any extra field fails the test.
        assertEquals("{\"access_token\":\"fb-token\",\"is_overwritable\":false}", linked.getJSONObject("body").toString());
    }

    @Test
    public void aCachedStatusIsAnsweredWithoutASecondRequestUntilAnUnlink() throws Exception {
        Activity a = Engine.initializeWithPlayer();
        // Unlinking first means the next status read must go to the server; the unlink presumably
        // clears any cached status.
        Engine.ok(Engine.callAndWait(a, "sakashoLineUnlinkLine", 41, "{}"));
        Engine.ok(Engine.callAndWait(a, "sakashoLineGetLineLinkageStatus", 42, "{}"));
        // Baselines after one fresh status read.
        int reads = server.count("GET", "/v1/line_linkage");
        int commons = server.count("GET", "/v1/common_response.json");

        // The third status call is answered from the cache: the linkage GET count stays the same.
        JSONObject cached = Engine.ok(Engine.callAndWait(a, "sakashoLineGetLineLinkageStatus", 43, "{}"));
        assertEquals(reads, server.count("GET", "/v1/line_linkage"));
        assertEquals("/v1/line_linkage", cached.getString("path"));
        // The fresh common values are merged over the cached answer.
        assertEquals(commons + 1, server.count("GET", "/v1/common_response.json"));
        assertTrue(cached.has("SAKASHO_CURRENT_DATE_TIME"));

        // An unlink drops the cached status, so the next status call sends one more GET.
        Engine.ok(Engine.callAndWait(a, "sakashoLineUnlinkLine", 44, "{}"));
        Engine.ok(Engine.callAndWait(a, "sakashoLineGetLineLinkageStatus", 45, "{}"));
        assertEquals(reads + 1, server.count("GET", "/v1/line_linkage"));
    }

    @Test
    public void clearCallbackDropsTheAnswerOfAPendingLink() throws Exception {
        Activity a = Engine.initializeWithPlayer();
        // Three link starts are left pending on ids 51, 52 and 53.
        start(a, 51, "sakashoTwitterLinkWithTwitter", "{\"isOverwritable\":false}", "/v1/twitter_linkage", 0);
        start(a, 52, "sakashoLineLinkWithLine", "{\"isOverwritable\":false}", "/v1/line_linkage", 0);
        start(a, 53, "sakashoFacebookWithBrowserLinkWithFacebook", "{\"isOverwritable\":false}", "/v2/facebook_linkage", 0);
        // Baseline of link POSTs before the after-OAuth calls send them.
        int links = server.count("POST", "/v1/twitter_linkage") + server.count("POST", "/v1/line_linkage") + server.count("POST", "/v2/facebook_linkage");
        Engine.call(a, "sakashoTwitterCallLinkWithTwitterAfterOAuth", 0, "{}");
        Engine.call(a, "sakashoLineCallLinkWithLineAfterOAuth", 0, "{}");
        Engine.call(a, "sakashoFacebookWithBrowserCallLinkWithFacebookAfterOAuth", 0, "{\"codeHash\":\"c\"}");
        // Each ClearCallback call returns 0 at once.
        assertEquals(0, Engine.call(a, "sakashoTwitterClearCallback", 0, "{}"));
        assertEquals(0, Engine.call(a, "sakashoLineClearCallback", 0, "{}"));
        assertEquals(0, Engine.call(a, "sakashoFacebookWithBrowserClearCallback", 0, "{}"));

        // The first wait is long enough for the posts to answer; the next two are shorter because
        // that time has already passed.
        assertNull(Engine.await(51, 2000));
        assertNull(Engine.await(52, 200));
        assertNull(Engine.await(53, 200));
        // All three link POSTs still reached the server; only the answers to the callers were
        // dropped.
        assertEquals(links + 3, server.count("POST", "/v1/twitter_linkage") + server.count("POST", "/v1/line_linkage") + server.count("POST", "/v2/facebook_linkage"));
    }
}
