/*
 * Tests the player-side jobs: player data, inventories, locale, birthday, counters, blacklist,
 * assets, login bonuses, item sets and game-server linkage. logIn gives each test a logged-in
 * activity, and call numbers every job with an increasing id. The check helper rebuilds "METHOD
 * path?query body" from the echo the engine returns, so the expected strings describe what reached
 * the server. checkError asserts only the error code. Some tests instead read server.last with a
 * path prefix to inspect the recorded URL, method and headers directly. The save, load and delete
 * tests depend on their calls running in order, because each step reads what the previous one
 * stored.
 */
package jp.obtarel.sakasho.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.util.Iterator;

import jp.obtarel.sakasho.standin.Engine;
import jp.obtarel.sakasho.standin.GameServer;

import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Player data, inventory, locale, birthday, counters, blacklist, assets, login bonuses, item sets, game-server linkage. */
@RunWith(RobolectricTestRunner.class)
public class PlayerDataAndAssetsTest {
    /**
     * The instance is shared across tests and its request list only grows, so tests use last() or
     * a before-and-after size comparison.
     */
    private final GameServer server = GameServer.get();
    private Activity activity;
    /**
     * JUnit builds a new instance for every test, so ids restart at 1 in each test.
     */
    private int nextId = 1;

    @Before
    public void logIn() throws Exception {
        // Runs before every test, so each test works with a freshly initialized activity.
        activity = Engine.initializeWithPlayer();
    }

    private String call(String method, String json) throws Exception {
        return Engine.callAndWait(activity, method, nextId++, json);
    }

    /** The echo the engine got, as "METHOD path?query body"; the echo is what reached the server. */
    private void check(String method, String json, String expected) throws Exception {
        JSONObject echo = Engine.ok(call(method, json));
        StringBuilder text = new StringBuilder(echo.getString("method")).append(' ').append(echo.getString("path"));
        JSONObject query = echo.getJSONObject("query");
        String separator = "?";
        // The first parameter gets "?" and each later one gets "&" through the loop update. Keys
        // follow the echo's iteration order, so the expected strings fix that order. For example,
        // a query of page 1 and ipp 10 yields "?page=1&ipp=10", and an empty query leaves just the
        // path.
        for (Iterator<String> names = query.keys(); names.hasNext(); separator = "&") {
            String name = names.next();
            // getString turns numeric query values such as 1 into "1".
            text.append(separator).append(name).append('=').append(query.getString(name));
        }
        // get().toString() turns both an object body and a string body into text. An empty body
        // means no space is appended, as in "POST /v1/login_bonuses".
        String body = echo.get("body").toString();
        assertEquals(method, expected, body.isEmpty() ? text.toString() : text.append(' ').append(body).toString());
    }

    private void checkError(String method, String json, int code) throws Exception {
        assertEquals(method, code, Engine.error(call(method, json)).getInt("code"));
    }

    @Test
    public void eachJobSendsItsRequestAndHandsTheAnswerOn() throws Exception {
        // Booleans become 1 and names become namespaces. In these cases, order 5 produced
        // order_by_key=1&order_by_updated_at=1, order 10 produced both parameters set to 2, and
        // order 3 produced only order_by_key=1.
        check("sakashoPlayerDataSearchForPlayer", "{\"key\":\"level\",\"numberFrom\":3,\"numberTo\":9,\"onlyFriends\":true,"
                + "\"excludeAccountBan\":true,\"names\":[\"profile\"],\"order\":5,\"page\":1,\"ipp\":10}",
                "GET /v2/player_search?page=1&ipp=10&from=3&to=9&friend_only=1&exclude_account_ban=1&key=level"
                + "&namespaces=profile&order_by_key=1&order_by_updated_at=1");
        check("sakashoPlayerDataGetPlayerData", "{\"ids\":[7,8],\"names\":[\"profile\",\"deck\"]}", "GET /v1/players/7,8/profile,deck");
        check("sakashoPlayerDataLoadPlayerDataWithGlob", "{\"query\":\"stage_*\"}", "GET /v1/player?query=stage_*");
        check("sakashoInventoryGetInventoryRecords", "{\"ids\":[11,12]}", "GET /v1/inventories/11,12");
        check("sakashoInventoryReceiveVirtualCurrencyFromInventory", "{\"ids\":[13]}", "PUT /v1/inventories/13");
        // The non-empty types list is sent instead of type, and onlyUnreceived false is sent
        // explicitly. The fallback test shows that true is omitted.
        check("sakashoInventoryGetInventories", "{\"page\":1,\"ipp\":20,\"onlyUnreceived\":false,\"type\":1,\"types\":[2,3]}",
                "GET /v1/inventories?page=1&ipp=20&type=2,3&only_unreceived=false");
        check("sakashoPlayerLocaleSetLocale", "{\"country\":\"JP\",\"language\":\"ja\"}",
                "POST /v1/players/@me/player_locale {\"country\":\"JP\",\"language\":\"ja\"}");
        check("sakashoPlayerLocaleGetLocale", "{}", "GET /v1/players/@me/player_locale");
        check("sakashoBirthdaySetBirthday", "{\"year\":2000,\"month\":4}", "POST /v1/players/@me/birthday {\"year\":2000,\"month\":4}");
        check("sakashoBirthdayGetAgeZone", "{}", "GET /v1/players/@me/age_zone");
        check("sakashoBirthdayJudgeAgeMatching", "{\"playerIds\":[5,6]}", "GET /v1/players/@me/age_matching/5,6");
        check("sakashoPlayerCounterGetPlayerCounterMasters", "{\"label\":2,\"page\":1,\"ipp\":10}",
                "GET /v1/player_counter_masters?page=1&ipp=10&label=2");
        check("sakashoPlayerCounterGetPlayerCounters", "{\"playerCounterMasterName\":\"win\",\"playerIds\":[5,6]}",
                "GET /v1/player_counters/win?player_ids=5,6");
        check("sakashoPlayerCounterUpdatePlayerCounter", "{\"playerCounterMasterName\":\"win\",\"playerId\":5,\"countDelta\":2}",
                "POST /v1/player_counters {\"player_counter_master_name\":\"win\",\"player_id\":5,\"count_delta\":2}");
        // Nested keys are renamed too, e.g. playerCounterMasterName inside each criteria entry
        // becomes player_counter_master_name.
        check("sakashoPlayerCounterGetPlayersCounters", "{\"criteria\":[{\"playerCounterMasterName\":\"win\",\"playerIds\":[5]}]}",
                "POST /v1/player_counters/search {\"criteria\":[{\"player_counter_master_name\":\"win\",\"player_ids\":[5]}]}");
        check("sakashoPlayerCounterUpdatePlayerCounters", "{\"playerCounterInfo\":[{\"playerId\":5,\"countDelta\":1}]}",
                "POST /v1/player_counters/multiple {\"player_counter_info\":[{\"player_id\":5,\"count_delta\":1}]}");
        check("sakashoPlayerBlacklistGetBlacklist", "{\"page\":1,\"ipp\":10}", "GET /v1/player_blacklist?page=1&ipp=10");
        check("sakashoPlayerBlacklistIsBlacklisted", "{\"playerId\":5}", "GET /v1/player_blacklist/5");
        check("sakashoPlayerBlacklistIsOnBlacklistOf", "{\"playerId\":5}", "GET /v1/player_blacklist/reverse/5");
        check("sakashoPlayerBlacklistAddToBlacklist", "{\"playerIds\":[5,6]}", "POST /v1/player_blacklist/5,6");
        check("sakashoPlayerBlacklistRemoveFromBlacklist", "{\"playerIds\":[5,6]}", "DELETE /v1/player_blacklist/5,6");
        check("sakashoAssetGetBaseUrl", "{}", "GET /v2/assets/url/base");
        check("sakashoLoginBonusGetLoginBonuses", "{\"page\":1,\"ipp\":10}", "GET /v1/login_bonuses?page=1&ipp=10");
        check("sakashoLoginBonusIncrementLoginCount", "{}", "POST /v1/login_bonuses");
        check("sakashoLoginBonusGetLoginBonusStatuses", "{\"ids\":[1,2]}", "GET /v1/login_bonuses/statuses/1,2");
        check("sakashoLoginBonusIncrementLoginCountIntArray", "{\"ids\":[1,2]}", "POST /v1/login_bonuses/1,2");
        // allPrizes true is sent as start=head.
        check("sakashoLoginBonusGetLoginBonusRecord", "{\"id\":3,\"allPrizes\":true,\"page\":1,\"ipp\":5}",
                "GET /v1/login_bonuses/3?page=1&ipp=5&start=head");
        // The set name is form-encoded as gacha+1. Digit values 0 and 8 are accepted, while 9 and
        // -1 are refused in the bad-argument test.
        check("sakashoItemSetGetItemSetRecord", "{\"itemSetName\":\"gacha 1\",\"itemProbabilityDisplayDigit\":0,"
                + "\"groupKeyProbabilityDisplayDigit\":8}",
                "GET /v3/item_set/gacha+1/items?item_probability_display_digit=0&group_key_probability_display_digit=8");
        check("sakashoGameServerLinkageGetLinkagePlayerToken", "{}", "POST /v1/game_server_linkage/player_token");
    }

    @Test
    public void savedPlayerDataIsLoadedBackAndDeleted() throws Exception {
        // playerData is a JSON string keyed by the names. The answer is that data as a parsed
        // object.
        JSONObject saved = Engine.ok(call("sakashoPlayerDataSavePlayerData",
                "{\"names\":[\"profile\",\"deck one\"],\"playerData\":\"{\\\"profile\\\":{\\\"lv\\\":3},\\\"deck one\\\":[1,2]}\","
                + "\"replace\":true}"));
        assertEquals("{\"profile\":{\"lv\":3},\"deck one\":[1,2]}", saved.toString());

        JSONObject loaded = Engine.ok(call("sakashoPlayerDataLoadPlayerData", "{\"names\":[\"profile\",\"deck one\"],\"withToken\":true}"));
        // The space in "deck one" is sent as + in the path, and withToken true becomes
        // with_token=1.
        assertEquals("/v1/player/profile,deck+one", server.last("/v1/player/").getRequestUrl().encodedPath());
        assertEquals("1", server.last("/v1/player/").getRequestUrl().queryParameter("with_token"));
        // remove returns the token it takes out. Removing it lets the rest of the loaded data be
        // compared with what was saved.
        assertTrue(loaded.remove("token").toString().startsWith("cdrf-"));
        assertEquals(saved.toString(), loaded.toString());

        Engine.ok(call("sakashoPlayerDataDeletePlayerData", "{\"names\":[\"deck one\"]}"));
        assertEquals("DELETE", server.last("/v1/player/").getMethod());
        JSONObject after = Engine.ok(call("sakashoPlayerDataLoadPlayerData", "{\"names\":[\"profile\",\"deck one\"],\"withToken\":false}"));
        // A deleted name still comes back, with a null value rather than being absent.
        assertEquals("{\"profile\":{\"lv\":3},\"deck one\":null}", after.toString());
    }

    @Test
    public void saveSendsTheCdrfTokenAndReplacesWithPutOrMergesWithPatch() throws Exception {
        Engine.ok(call("sakashoPlayerDataSavePlayerData", "{\"names\":[\"profile\"],\"playerData\":\"{\\\"profile\\\":{\\\"lv\\\":1,\\\"hp\\\":5}}\","
                + "\"replace\":true,\"inventoryIds\":[3,7],\"token\":\"cdrf-9\"}"));
        RecordedRequest put = server.last("/v1/player/");
        // replace true is sent as PUT, with inventoryIds added as /inventories/3,7 plus
        // dont_delete=true. The regex strips everything from "&_reqid=" to the end, which only
        // works while _reqid comes after dont_delete.
        assertEquals("PUT /v1/player/profile/inventories/3,7?dont_delete=true", put.getMethod() + " " + put.getRequestUrl().encodedPath()
                + "?" + put.getRequestUrl().encodedQuery().replaceAll("&_reqid=.*", ""));
        // The token argument travels in the X-Sakasho-CDRFToken header, not in the URL or body.
        assertEquals("cdrf-9", put.getHeader("X-Sakasho-CDRFToken"));

        JSONObject merged = Engine.ok(call("sakashoPlayerDataSavePlayerData",
                "{\"names\":[\"profile\"],\"playerData\":\"{\\\"profile\\\":{\\\"lv\\\":2}}\",\"replace\":false}"));
        RecordedRequest patch = server.last("/v1/player/");
        // replace false is sent as POST with an X-HTTP-Method-Override of PATCH. No token was
        // given, so no token header is sent.
        assertEquals("POST PATCH /v1/player/profile", patch.getMethod() + " " + patch.getHeader("X-HTTP-Method-Override") + " "
                + patch.getRequestUrl().encodedPath());
        assertNull(patch.getHeader("X-Sakasho-CDRFToken"));
        // The merged answer keeps hp 5 from the earlier PUT and takes lv 2 from this call.
        assertEquals("{\"profile\":{\"lv\":2,\"hp\":5}}", merged.toString());
    }

    @Test
    public void badArgumentsAnswerAnErrorWithoutARequest() throws Exception {
        // All of the following calls fail locally, so the recorded-request count must be unchanged
        // at the end. In this test the load, save, delete, glob, inventory, locale and asset-list
        // failures report 1002, and the rest report 1001.
        int sent = server.requests.size();
        checkError("sakashoPlayerDataLoadPlayerData", "{\"withToken\":false}", 1002);
        checkError("sakashoPlayerDataSavePlayerData", "{\"names\":[\"\"],\"replace\":true}", 1002);
        checkError("sakashoPlayerDataDeletePlayerData", "{\"names\":[]}", 1002);
        checkError("sakashoPlayerDataLoadPlayerDataWithGlob", "{}", 1002);
        checkError("sakashoInventoryGetInventoryRecords", "{\"ids\":[]}", 1002);
        checkError("sakashoInventoryReceiveVirtualCurrencyFromInventory", "{}", 1002);
        checkError("sakashoPlayerLocaleSetLocale", "{\"country\":\"JP\"}", 1002);
        checkError("sakashoAssetGetAssetList", "{}", 1002);
        checkError("sakashoPlayerDataGetPlayerData", "{\"names\":[\"profile\"]}", 1001);
        checkError("sakashoBirthdayJudgeAgeMatching", "{\"playerIds\":[]}", 1001);
        checkError("sakashoPlayerCounterGetPlayerCounters", "{\"playerIds\":[5]}", 1001);
        checkError("sakashoPlayerCounterGetPlayersCounters", "{\"criteria\":[{\"playerCounterMasterName\":\"win\"}]}", 1001);
        checkError("sakashoPlayerCounterUpdatePlayerCounters", "{\"playerCounterInfo\":[]}", 1001);
        checkError("sakashoPlayerBlacklistAddToBlacklist", "{}", 1001);
        checkError("sakashoPlayerBlacklistRemoveFromBlacklist", "{\"playerIds\":[]}", 1001);
        checkError("sakashoLoginBonusGetLoginBonusStatuses", "{}", 1001);
        checkError("sakashoLoginBonusIncrementLoginCountIntArray", "{\"ids\":[]}", 1001);
        checkError("sakashoItemSetGetItemSetRecord", "{\"itemProbabilityDisplayDigit\":0,\"groupKeyProbabilityDisplayDigit\":0}", 1001);
        checkError("sakashoItemSetGetItemSetRecord", "{\"itemSetName\":\"g\",\"itemProbabilityDisplayDigit\":9,"
                + "\"groupKeyProbabilityDisplayDigit\":0}", 1001);
        checkError("sakashoItemSetGetItemSetRecord", "{\"itemSetName\":\"g\",\"itemProbabilityDisplayDigit\":0,"
                + "\"groupKeyProbabilityDisplayDigit\":-1}", 1001);
        assertEquals(sent, server.requests.size());
    }

    @Test
    public void playerSearchNeedsAKeyAndExactlyOneKindOfCondition() throws Exception {
        String flags = "\"onlyFriends\":false,\"excludeAccountBan\":false,\"page\":1,\"ipp\":5";
        // These three cases fail with 1002: a missing key, a key with no condition, and two
        // conditions (equalTo together with numberTo).
        checkError("sakashoPlayerDataSearchForPlayer", "{\"equalTo\":\"x\",\"order\":0," + flags + "}", 1002);
        checkError("sakashoPlayerDataSearchForPlayer", "{\"key\":\"k\",\"order\":0," + flags + "}", 1002);
        checkError("sakashoPlayerDataSearchForPlayer", "{\"key\":\"k\",\"equalTo\":\"x\",\"numberTo\":3,\"order\":0," + flags + "}", 1002);
        // equalTo is sent as query, and the echo shows the value decoded back to "a b".
        check("sakashoPlayerDataSearchForPlayer", "{\"key\":\"k\",\"equalTo\":\"a b\",\"order\":10," + flags + "}",
                "GET /v2/player_search?page=1&ipp=5&query=a b&key=k&order_by_key=2&order_by_updated_at=2");
        check("sakashoPlayerDataSearchForPlayer", "{\"key\":\"k\",\"stringStartsWith\":\"ab\",\"order\":3," + flags + "}",
                "GET /v2/player_search?page=1&ipp=5&starts_with=ab&key=k&order_by_key=1");
    }

    @Test
    public void inventoriesFallBackToTheSingleTypeAndSendOnlyUnreceivedOnlyWhenFalse() throws Exception {
        // An empty types list falls back to the single type 4, and onlyUnreceived true adds
        // nothing to the query.
        check("sakashoInventoryGetInventories", "{\"page\":1,\"ipp\":5,\"onlyUnreceived\":true,\"type\":4,\"types\":[]}",
                "GET /v1/inventories?page=1&ipp=5&type=4");
        // type -1 with no types list leaves type out of the query entirely.
        check("sakashoInventoryGetInventories", "{\"page\":1,\"ipp\":5,\"onlyUnreceived\":true,\"type\":-1}",
                "GET /v1/inventories?page=1&ipp=5");
    }

    @Test
    public void assetListsComeFromTheServerAndTheDifferenceIsTakenAgainstTheCurrentList() throws Exception {
        // The list's name becomes the last path segment, /v2/assets/1.0.
        JSONObject list = Engine.ok(call("sakashoAssetGetAssetList", "{\"name\":\"1.0\"}"));
        assertEquals("/v2/assets/1.0", server.last("/v2/assets/").getRequestUrl().encodedPath());
        assertEquals("s1.0", list.getJSONArray("files").getJSONObject(1).getString("hash_value"));

        JSONObject current = new JSONObject(list.toString());
        // The current list is a copy of version 1.0 with an extra old.bundle entry that version
        // 1.1 does not have.
        current.getJSONArray("files").put(new JSONObject().put("file", "old.bundle").put("hash_value", "o"));
        JSONObject diff = Engine.ok(call("sakashoAssetGetAssetListDifference",
                new JSONObject().put("name", "1.1").put("currentAssetList", current.toString()).toString()));
        assertEquals("/v2/assets/1.1", server.last("/v2/assets/").getRequestUrl().encodedPath());
        // The expected difference lists only stage.bundle, with its 1.1 hash, under files.
        // old.bundle, which exists only in the current list, comes back under removed_files.
        assertEquals("{\"files\":[{\"file\":\"stage.bundle\",\"hash_value\":\"s1.1\"}],\"removed_files\":[{\"file\":\"old.bundle\"}]}",
                diff.toString());

        // Omitting currentAssetList is refused with 1002.
        checkError("sakashoAssetGetAssetListDifference", "{\"name\":\"1.1\"}", 1002);
    }
}
