/*
 * Tests the support-site calls that build URLs: each URL job asks the server for a fresh temporary
 * token and answers a URL made of the base URL from the system property sakasho.sssBaseUrl, the
 * page, the token and the app information. server.sssTokenAnswer replaces the server's token
 * answer for the failure cases, and the @After method resets it so a replaced answer never carries
 * into another test. JUnit creates a new instance for each test, so id restarts at 0, and activity
 * must be set by each test before call, check or appInfo run. Argument errors, external failures,
 * malformed token answers and the locale stored on the device are checked too.
 */
package jp.obtarel.sakasho.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Build;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashSet;
import java.util.TimeZone;

import jp.obtarel.sakasho.standin.Engine;
import jp.obtarel.sakasho.standin.GameServer;

import okhttp3.mockwebserver.MockResponse;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SupportSiteTest {
    private final GameServer server = GameServer.get();
    /**
     * Set at the start of each test; call, check and appInfo read it.
     */
    private Activity activity;
    /**
     * Incremented before each call, so ids within a test run 1, 2, 3 and so on.
     */
    private int id;

    @After
    public void noTokenAnswerLeft() {
        // Clears any replaced token answer so the next test gets the server's normal token.
        server.sssTokenAnswer = null;
    }

    private static String enc(String text) throws Exception {
        // URLEncoder writes a space as "+", "/" as %2F and "&" as %26, as the expected pages show.
        // String.valueOf turns a null version into "null" rather than throwing.
        return URLEncoder.encode(String.valueOf(text), "UTF-8");
    }

    /** The app information every support-site URL ends with. */
    private String appInfo() throws Exception {
        // versionName from the package manager is the app version expected in each URL.
        String version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        // Fixed order: version, os, os version, model; check compares the whole URL, so the engine
        // must keep this order.
        return "&_app_version=" + enc(version) + "&_os=android&_os_version=" + enc(Build.VERSION.RELEASE)
                + "&_model_name=" + enc(Build.MODEL);
    }

    private String call(String method, String json) throws Exception {
        // Waits for the answer to a fresh id.
        return Engine.callAndWait(activity, method, ++id, json);
    }

    /** A URL job: the support site's page with the token the server just gave, then the app information. */
    private void check(String method, String json, String page) throws Exception {
        // Counts token POSTs before the job, so a reused cached token would fail the next
        // assertion.
        int tokens = server.count("POST", "/v1/sss_token/temporary_token");
        JSONObject answer = Engine.ok(call(method, json));
        // Exactly one new token POST per job.
        assertEquals(method, tokens + 1, server.count("POST", "/v1/sss_token/temporary_token"));
        // The token joins the page with "?" when the page has no query and "&" otherwise:
        // "/campaigns" gets "?sss_temporary_token=", while
        // "/violation_reports?offender_player_id=7..." gets "&sss_temporary_token=".
        assertEquals(method, System.getProperty("sakasho.sssBaseUrl") + page + (page.contains("?") ? "&" : "?")
                + "sss_temporary_token=" + enc(answer.getString("sss_temporary_token")) + appInfo(), answer.getString("url_with_token"));
    }

    private static MockResponse externalFailure(String message) {
        // A 502 with error_code REQUEST_EXTERNAL_SERVER_FAILED; the message chooses the case
        // tested below.
        return new MockResponse().setResponseCode(502)
                .setBody("{\"error_code\":\"REQUEST_EXTERNAL_SERVER_FAILED\",\"message\":\"" + message + "\"}");
    }

    @Test
    public void urlJobsAnswerTheSupportSitePageWithAFreshToken() throws Exception {
        activity = Engine.initializeWithPlayer();
        check("sakashoSupportSiteGetInformationURL", "{}", "/information");
        check("sakashoSupportSiteGetInquiryURL", "{}", "/inquiries");
        check("sakashoSupportSiteGetOpinionURL", "{}", "/opinions/new");
        check("sakashoSupportSiteGetCampaignURL", "{}", "/campaigns");
        check("sakashoSupportSiteGetInviteCodeURL", "{}", "/invite_codes/new");
        check("sakashoSupportSiteGetMyInviteCodeURL", "{}", "/invite_codes");
        // The name is URL-encoded into the path, so "rules of play" becomes "rules+of+play".
        check("sakashoSupportSiteGetCommonTemplateURL", "{\"name\":\"rules of play\"}", "/templates/rules+of+play");
        // The ids are joined with commas in a single path segment.
        check("sakashoSupportSiteGetRemainingForCurrencyIdsURL", "{\"ids\":[1,2]}", "/payment/virtual_currencies/1,2/balances");
        check("sakashoSupportSiteGetConstrainedPlayerDataURL", "{}", "/player_saved_data");
        check("sakashoSupportSiteGetConstrainedPlayerDataEditURL", "{\"label\":\"profile\"}", "/player_saved_data/profile/edit");
        check("sakashoSupportSiteGetCustomizedInformationURL", "{}", "/customized_information");
        // "faq/1" stays one path segment because its slash is encoded as %2F.
        check("sakashoSupportSiteGetOriginalTemplateURL", "{\"name\":\"faq/1\"}", "/original_templates/faq%2F1");
        // Each argument becomes a snake_case query param, encoded as well.
        check("sakashoSupportSiteGetViolationReportURL",
                "{\"offenderPlayerId\":7,\"offenderPlayerName\":\"Taro Y\",\"violationContentExtra\":\"spam\"}",
                "/violation_reports?offender_player_id=7&offender_player_name=Taro+Y&violation_content_extra=spam");
        check("sakashoSupportSiteGetGuildBbsThreadURL", "{}", "/bbs_guild_threads");
        check("sakashoSupportSiteGetQuestionnaireListURL", "{}", "/questionnaires");
        check("sakashoSupportSiteGetQuestionnaireDetailURL", "{\"uniqueKey\":\"q1\"}", "/questionnaires/q1");
        // keyName is sent as unique_key, and its "&" is encoded as %26 so it cannot split the
        // query.
        check("sakashoSupportSiteGetInformationDetailURL", "{\"keyName\":\"news&events\"}", "/information/detail?unique_key=news%26events");
        check("sakashoSupportSiteGetInformationTopURL", "{}", "/information/top");
        check("sakashoSupportSiteGetHierarchicalCategoryOpinionURL", "{}", "/hierarchical_category_opinions/new");
    }

    @Test
    public void theTokenIsThePlayersAndBuildUrlAddsTheSessionParams() throws Exception {
        activity = Engine.initializeWithPlayer();
        int playerId = Engine.ok(call("sakashoUserTokenGetPlayerStatus", "{}")).getInt("player_id");
        String token = Engine.ok(call("sakashoSupportSiteGetToken", "{}")).getString("sss_temporary_token");
        assertEquals("POST", server.last("/v1/sss_token/temporary_token").getMethod());
        // The decoded token starts with the player's id and a colon, so the token is the signed-in
        // player's.
        assertTrue(new String(Base64.getDecoder().decode(token), StandardCharsets.UTF_8).startsWith(playerId + ":"));

        // BuildUrl takes a path and a lang and also adds locale and the device's default
        // time_zone.
        JSONObject built = Engine.ok(call("sakashoSupportSiteBuildUrl", "{\"path\":\"/inquiries\",\"lang\":\"en\"}"));
        String url = built.getString("url_with_token");
        assertEquals(System.getProperty("sakasho.sssBaseUrl") + "/inquiries?", url.substring(0, url.indexOf('?') + 1));
        String expected = "sss_temporary_token=" + enc(built.getString("sss_temporary_token")) + "&locale=en&time_zone="
                + TimeZone.getDefault().getID() + appInfo();
        // The params are compared as sets, so their order in the built URL does not matter but
        // none may be missing or extra.
        assertEquals(new HashSet<>(Arrays.asList(expected.split("&"))),
                new HashSet<>(Arrays.asList(url.substring(url.indexOf('?') + 1).split("&"))));
    }

    @Test
    public void badArgumentsAnswerInvalidParameterWithoutARequest() throws Exception {
        activity = Engine.initializeWithPlayer();
        // Every bad call below must fail before sending any request.
        int requests = server.requests.size();
        // Each case answers code 1002: a missing name, an empty name, no ids, no label, an
        // offender id of 0, no unique key, no key name, or a locale and time zone pair the engine
        // rejects.
        assertEquals(1002, Engine.error(call("sakashoSupportSiteGetCommonTemplateURL", "{}")).getInt("code"));
        assertEquals(1002, Engine.error(call("sakashoSupportSiteGetOriginalTemplateURL", "{\"name\":\"\"}")).getInt("code"));
        assertEquals(1002, Engine.error(call("sakashoSupportSiteGetRemainingForCurrencyIdsURL", "{}")).getInt("code"));
        assertEquals(1002, Engine.error(call("sakashoSupportSiteGetConstrainedPlayerDataEditURL", "{}")).getInt("code"));
        assertEquals(1002, Engine.error(call("sakashoSupportSiteGetViolationReportURL", "{\"offenderPlayerId\":0}")).getInt("code"));
        assertEquals(1002, Engine.error(call("sakashoSupportSiteGetQuestionnaireDetailURL", "{}")).getInt("code"));
        assertEquals(1002, Engine.error(call("sakashoSupportSiteGetInformationDetailURL", "{}")).getInt("code"));
        assertEquals(1002, Engine.error(call("sakashoSupportSiteSetLocaleAndTimeZone", "{\"locale\":\"fr\",\"timeZone\":\"JST\"}")).getInt("code"));
        assertEquals(requests, server.requests.size());
    }

    @Test
    public void anUnauthorizedExternalFailureFallsBackToTheGameTokenForCommonTemplatesOnly() throws Exception {
        activity = Engine.initializeWithPlayer();
        // Only an UNAUTHORIZED_REQUEST failure on the common template falls back: the engine then
        // posts for a game temporary token.
        server.sssTokenAnswer = externalFailure("UNAUTHORIZED_REQUEST");
        JSONObject answer = Engine.ok(call("sakashoSupportSiteGetCommonTemplateURL", "{\"name\":\"faq\"}"));
        assertEquals("POST", server.last("/v1/sss_token/game_temporary_token").getMethod());
        // The fallback URL carries game_temporary_token instead of sss_temporary_token.
        assertEquals(System.getProperty("sakasho.sssBaseUrl") + "/templates/faq?game_temporary_token="
                + enc(answer.getString("game_temporary_token")) + appInfo(), answer.getString("url_with_token"));

        int gameTokens = server.count("POST", "/v1/sss_token/game_temporary_token");
        server.sssTokenAnswer = externalFailure("UNAUTHORIZED_REQUEST");
        // For any other page the same failure answers 1033 instead of falling back.
        assertEquals(1033, Engine.error(call("sakashoSupportSiteGetInformationURL", "{}")).getInt("code"));
        // A TIMEOUT message answers 1033 even for the common template.
        server.sssTokenAnswer = externalFailure("TIMEOUT");
        assertEquals(1033, Engine.error(call("sakashoSupportSiteGetCommonTemplateURL", "{\"name\":\"faq\"}")).getInt("code"));
        // Neither failure asked for a game token.
        assertEquals(gameTokens, server.count("POST", "/v1/sss_token/game_temporary_token"));
    }

    @Test
    public void aTokenAnswerWithoutTheTokenIsInvalidJson() throws Exception {
        activity = Engine.initializeWithPlayer();
        // A success answer without the token answers 1003.
        server.sssTokenAnswer = new MockResponse().setBody("{}");
        assertEquals(1003, Engine.error(call("sakashoSupportSiteGetInquiryURL", "{}")).getInt("code"));
        // The replacement is set again before the second call.
        server.sssTokenAnswer = new MockResponse().setBody("{}");
        assertEquals(1003, Engine.error(call("sakashoSupportSiteBuildUrl", "{\"path\":\"/inquiries\",\"lang\":\"ja\"}")).getInt("code"));
    }

    @Test
    public void theLocalizationIsKeptOnTheDeviceAndAddedToTheUrls() throws Exception {
        activity = Engine.initialize();
        String choice = "{\"locale\":\"en\",\"timeZone\":\"UTC\"}";
        String english = "{\"locale\":\"en\",\"time_zone\":\"UTC\",\"is_default\":false}";
        // Before a login the game has no storage on the device, so the choice cannot be kept.
        assertEquals(1033, Engine.error(call("sakashoSupportSiteSetLocaleAndTimeZone", choice)).getInt("code"));
        // Creating a player gives the game its storage on the device.
        Engine.ok(call("sakashoUserTokenCreatePlayer", "{}"));
        // Before any choice, the answer is the default ja and JST with is_default true.
        assertEquals("{\"locale\":\"ja\",\"time_zone\":\"JST\",\"is_default\":true}", Engine.ok(call("sakashoSupportSiteGetLocaleAndTimeZone", "{}")).toString());
        int requests = server.requests.size();
        // Setting the choice answers it back with is_default false and sends no request.
        assertEquals(english, Engine.ok(call("sakashoSupportSiteSetLocaleAndTimeZone", choice)).toString());
        assertEquals(requests, server.requests.size());

        // A second initialize and a session login on the same device must still find the choice.
        activity = Engine.initialize();
        Engine.ok(call("sakashoUserTokenCreatePlayerSession", "{}"));
        assertEquals(english, Engine.ok(call("sakashoSupportSiteGetLocaleAndTimeZone", "{}")).toString());
        // The stored locale and time zone are added to the page's query before the token, so the
        // token then joins with "&".
        check("sakashoSupportSiteGetInformationURL", "{}", "/information?locale=en&time_zone=UTC");
        check("sakashoSupportSiteGetInformationDetailURL", "{\"keyName\":\"k\"}", "/information/detail?unique_key=k&locale=en&time_zone=UTC");
    }
}
