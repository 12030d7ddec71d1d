/*
 * Drives the engine's API jobs by name through Engine.callAndWait against a GameServer that echoes
 * each request. Each job's check compares the method, path, query and body that reached the
 * server, or the error code and message returned. A fresh player-backed activity is set up before
 * every test. Beyond the request shapes, the tests check that optional values are left out and
 * that bad arguments get specific error codes. They also check that rejected calls send nothing,
 * by counting the server's recorded requests.
 */
package jp.obtarel.sakasho.core;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import java.util.Iterator;

import jp.obtarel.sakasho.standin.Engine;
import jp.obtarel.sakasho.standin.GameServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Friends, invite codes, message queues, rankings, regular rankings and achievements from the engine. */
@RunWith(RobolectricTestRunner.class)
public class FriendsRankingsAchievementsTest {
    /**
     * Records every request the engine sends; the tests read its request list and the latest
     * request matched by a path prefix.
     */
    private final GameServer server = GameServer.get();
    private Activity activity;
    /**
     * Starts at zero in each test, since JUnit makes a new instance per test method, and is raised
     * before every call so the ids run 1, 2, 3 and so on.
     */
    private int callbackId;

    @Before
    public void start() throws Exception {
        // Runs before every test; the returned activity is where each job is invoked.
        activity = Engine.initializeWithPlayer();
    }

    /** One job: the server's echo that reaches the engine is "METHOD path?query" and the body. */
    private void check(String name, String json, String request, String body) throws Exception {
        JSONObject echo = Engine.ok(Engine.callAndWait(activity, name, ++callbackId, json));
        StringBuilder got = new StringBuilder(echo.getString("method")).append(' ').append(echo.getString("path"));
        JSONObject query = echo.getJSONObject("query");
        String separator = "?";
        // The separator is updated only after the first pass, so the first key gets "?" and the
        // rest "&"; {page:1, ipp:20} becomes ?page=1&ipp=20, and the expected strings rely on keys
        // coming back in the order sent.
        for (Iterator<String> keys = query.keys(); keys.hasNext(); separator = "&") {
            String key = keys.next();
            got.append(separator).append(key).append('=').append(query.getString(key));
        }
        assertEquals(name, request, got.toString());
        // The body is compared as text, so a request without a body must echo as an empty string
        // and a JSON body as its compact form with keys in order.
        assertEquals(name, body, echo.get("body").toString());
    }

    /** The call is answered with the error code. */
    private void rejected(String name, String json, int code, String message) throws Exception {
        // The job name doubles as the assertion message, so a failure shows which job was rejected
        // wrongly.
        JSONObject error = Engine.error(Engine.callAndWait(activity, name, ++callbackId, json));
        assertEquals(name, code, error.getInt("code"));
        assertEquals(name, message, error.getString("message"));
    }

    /** After one more call that goes through, its request is the only one since the count was taken. */
    private void nothingElseSentSince(int sent) throws Exception {
        // A known-good ranking read serves as a marker: if the count grew by exactly one, from 12
        // to 13 say, none of the rejected calls before it reached the server.
        check("sakashoRankingGetRankings", "{}", "GET /v1/rankings", "");
        assertEquals(sent + 1, server.requests.size());
    }

    private String cdrfToken(String pathPrefix) {
        // The CDRF token travels as a request header, not in the body, so it is read back from the
        // recorded request.
        return server.last(pathPrefix).getHeader("X-Sakasho-CDRFToken");
    }

    @Test
    public void friendAndInviteCodeJobs() throws Exception {
        check("sakashoFriendGetFriends", "{\"page\":1,\"ipp\":20}", "GET /v1/friends?page=1&ipp=20", "");
        // autoAcception true becomes the query flag auto_acception=true on a POST with no body;
        // false leaves the query off.
        check("sakashoFriendSendFriendRequest", "{\"id\":42,\"autoAcception\":true}", "POST /v1/friend_requests/42?auto_acception=true", "");
        check("sakashoFriendGetReceivedRequests", "{\"page\":1,\"ipp\":10}", "GET /v1/friend_requests/received_request?page=1&ipp=10", "");
        check("sakashoFriendGetSentRequests", "{\"page\":2,\"ipp\":10}", "GET /v1/friend_requests/sent_request?page=2&ipp=10", "");
        check("sakashoFriendGetBlockedRequests", "{\"page\":1,\"ipp\":5}", "GET /v1/friend_requests/blocked_request?page=1&ipp=5", "");
        check("sakashoFriendAcceptFriendRequest", "{\"id\":42}", "PUT /v1/friend_requests/42/acception", "");
        check("sakashoFriendRefuseFriendRequest", "{\"id\":43}", "PUT /v1/friend_requests/43/refusal", "");
        check("sakashoFriendBlockFriendRequest", "{\"id\":44}", "PUT /v1/friend_requests/44/block", "");
        check("sakashoFriendUnblockFriendRequest", "{\"id\":44}", "PUT /v1/friend_requests/44/unblock", "");
        check("sakashoFriendDeleteFriendRequest", "{\"id\":45}", "DELETE /v1/friend_requests/45", "");
        check("sakashoFriendDeleteFriend", "{\"id\":46}", "DELETE /v1/friends/46", "");
        // Id arrays are joined with commas into the path, while the favorite value goes in the
        // body under the same name.
        check("sakashoFriendSetFriendsFavoriteValue", "{\"playerIds\":[3,8],\"favorite\":1}", "PUT /v1/friends/3,8/favorite", "{\"favorite\":1}");
        check("sakashoFriendRefuseFriendsRequest", "{\"playerIds\":[4,9]}", "PUT /v1/friend_requests/4,9/refusal", "");
        // camelCase fields from the engine become snake_case body keys: friendLimit is sent as
        // friend_limit.
        check("sakashoFriendSetFriendsLimit", "{\"friendLimit\":50}", "PUT /v1/friends/limit", "{\"friend_limit\":50}");
        check("sakashoFriendGetFriendsLimit", "{}", "GET /v1/friends/limit", "");
        // Names are URL-encoded, with a space turned into "+". playerData is a JSON string parsed
        // into player_saved_data. replace false selects PATCH while the next call's replace true
        // selects PUT, and dont_delete=true is sent either way.
        check("sakashoFriendSetFriendsLimitAndSave", "{\"names\":[\"slot 1\",\"b\"],\"playerData\":\"{\\\"lv\\\":3}\",\"replace\":false,\"limit\":60}",
                "PATCH /v1/player/slot+1,b/friends/limit?dont_delete=true", "{\"friend_limit\":60,\"player_saved_data\":{\"lv\":3}}");
        check("sakashoFriendSetFriendsLimitAndSave", "{\"names\":[\"b\"],\"playerData\":\"{}\",\"replace\":true,\"limit\":7}",
                "PUT /v1/player/b/friends/limit?dont_delete=true", "{\"friend_limit\":7,\"player_saved_data\":{}}");
        check("sakashoInviteCodeGetInviteCode", "{}", "GET /v1/invite_code", "");
        check("sakashoInviteCodeUseInviteCode", "{\"inviteCode\":\"ABC123\"}", "PUT /v1/invite_code", "{\"invite_code\":\"ABC123\"}");
    }

    @Test
    public void messageQueueJobs() throws Exception {
        check("sakashoMessageQueueGetMessageQueues", "{\"ipp\":20,\"label\":3}", "GET /v1/message_queues?ipp=20&label=3", "");
        // expiredAt and serverDeleteFlag become expired_at and server_delete_flag, and the id
        // array stays an array in the body.
        check("sakashoMessageQueueSendMessageQueues", "{\"playerIds\":[5,6],\"message\":\"hi\",\"label\":2,\"expiredAt\":\"2030-01-01\",\"serverDeleteFlag\":true}",
                "POST /v1/message_queues", "{\"player_ids\":[5,6],\"message\":\"hi\",\"label\":2,\"expired_at\":\"2030-01-01\",\"server_delete_flag\":true}");
        // The save variant moves to /v1/player/<names>/message_queues and sends playerSaveData
        // parsed under player_saved_data. Its token goes out as a header, checked on the next
        // line.
        check("sakashoMessageQueueSendMessageQueuesAndSave", "{\"playerIds\":[5],\"message\":\"gift\",\"serverDeleteFlag\":false,"
                + "\"names\":[\"slot1\"],\"playerSaveData\":\"{\\\"gold\\\":9}\",\"token\":\"cdrf-1\"}",
                "POST /v1/player/slot1/message_queues?dont_delete=true",
                "{\"player_ids\":[5],\"message\":\"gift\",\"server_delete_flag\":false,\"player_saved_data\":{\"gold\":9}}");
        assertEquals("cdrf-1", cdrfToken("/v1/player/slot1/message_queues"));
        check("sakashoMessageQueueDeleteMessageQueues", "{\"ids\":[11,12]}", "DELETE /v1/message_queues/11,12", "");
        // Here the body is the saved data itself, not wrapped under player_saved_data, and the
        // message ids join into the path.
        check("sakashoMessageQueueDeleteMessageQueuesAndSave", "{\"ids\":[13,14],\"names\":[\"slot1\"],\"playerSaveData\":\"{\\\"gold\\\":8}\",\"token\":\"cdrf-2\"}",
                "PUT /v1/player/slot1/message_queues/13,14?dont_delete=true", "{\"gold\":8}");
        assertEquals("cdrf-2", cdrfToken("/v1/player/slot1/message_queues/13,14"));
    }

    @Test
    public void rankingAndRegularRankingJobs() throws Exception {
        check("sakashoRankingGetRankings", "{}", "GET /v1/rankings", "");
        check("sakashoRankingGetRankingRecord", "{\"id\":7}", "GET /v1/rankings/7", "");
        // type 0 selects the around path and type 1 friend_around; from and to pass through
        // unchanged, negatives included.
        check("sakashoRankingGetRanksAroundSelf", "{\"id\":7,\"type\":0,\"from\":-2,\"to\":2}", "GET /v1/rankings/7/rank/around?from=-2&to=2", "");
        check("sakashoRankingGetRanksAroundSelf", "{\"id\":7,\"type\":1,\"from\":1,\"to\":3}", "GET /v1/rankings/7/rank/friend_around?from=1&to=3", "");
        // The same type switch picks top or friend_top, with page and ipp in the query.
        check("sakashoRankingGetTopRanks", "{\"id\":7,\"type\":0,\"page\":1,\"ipp\":10}", "GET /v1/rankings/7/rank/top?page=1&ipp=10", "");
        check("sakashoRankingGetTopRanks", "{\"id\":7,\"type\":1,\"page\":2,\"ipp\":5}", "GET /v1/rankings/7/rank/friend_top?page=2&ipp=5", "");
        // The score keeps its fraction in the body, and extra is sent as given.
        check("sakashoRankingUpdateRankingScore", "{\"id\":7,\"score\":123.5,\"extra\":\"stage 3\"}", "POST /v1/rankings/7", "{\"score\":123.5,\"extra\":\"stage 3\"}");
        check("sakashoRankingClaimRankingRewards", "{\"id\":7}", "PUT /v1/rankings/7/rewards", "");
        // Each key is encoded on its own, so a comma inside a key does not split it.
        check("sakashoRankingGetRankingRecordsByKeys", "{\"keys\":[\"weekly\",\"a,b\"]}", "GET /v1/ranking_masters/weekly,a%2Cb", "");
        // uniqueKeys is joined into the unique_keys query value, unlike the keys of the previous
        // call, which go in the path.
        check("sakashoRankingGetMyRanks", "{\"uniqueKeys\":[\"weekly\",\"daily\"]}", "GET /v1/multi_rankings/rank/self?unique_keys=weekly,daily", "");
        check("sakashoRegularRankingGetRegularRankingCategories", "{\"page\":1,\"ipp\":10}", "GET /v1/regular_ranking/categories?page=1&ipp=10", "");
        // categoryId is encoded as one path segment, so c/1 becomes c%2F1; sortOrderByTargetId 2,
        // 1 and 0 map to desc, asc and default in the three calls.
        check("sakashoRegularRankingGetRegularRankings", "{\"categoryId\":\"c/1\",\"sortOrderByTargetId\":2,\"page\":1,\"ipp\":10}",
                "GET /v1/regular_ranking/categories/c%2F1?page=1&ipp=10&sort_by_target_id=desc", "");
        check("sakashoRegularRankingGetRegularRankings", "{\"categoryId\":\"c1\",\"sortOrderByTargetId\":1,\"page\":1,\"ipp\":10}",
                "GET /v1/regular_ranking/categories/c1?page=1&ipp=10&sort_by_target_id=asc", "");
        check("sakashoRegularRankingGetRegularRankings", "{\"categoryId\":\"c1\",\"sortOrderByTargetId\":0,\"page\":1,\"ipp\":10}",
                "GET /v1/regular_ranking/categories/c1?page=1&ipp=10&sort_by_target_id=default", "");
        // targetId is encoded the same way, so t/1 becomes t%2F1.
        check("sakashoRegularRankingGetRegularRankingTopRanks", "{\"categoryId\":\"c1\",\"targetId\":\"t/1\",\"page\":1,\"ipp\":10}",
                "GET /v1/regular_ranking/categories/c1/t%2F1?page=1&ipp=10", "");
        // playerId becomes the player_id query value; leaving it out drops the parameter, as
        // optionalValuesAreLeftOutOfTheRequest shows.
        check("sakashoRegularRankingGetRegularRankingRanksAroundTarget", "{\"categoryId\":\"c1\",\"targetId\":\"t1\",\"from\":1,\"to\":5,\"playerId\":9}",
                "GET /v1/regular_ranking/categories/c1/t1/around?from=1&to=5&player_id=9", "");
    }

    @Test
    public void achievementAndRepeatedAchievementJobs() throws Exception {
        // Save fields shared by both save variants: one slot name and the player data as a JSON
        // string, which reaches the body parsed into an object.
        String save = "\"names\":[\"slot1\"],\"playerData\":\"{\\\"gems\\\":5}\"";
        check("sakashoAchievementGetAchievements", "{}", "GET /v1/achievements", "");
        // Keys are joined with commas and encoded, so "first win" becomes first+win.
        check("sakashoAchievementGetAchievementRecords", "{\"keys\":[\"first win\",\"ten\"]}", "GET /v1/achievements/first+win,ten", "");
        check("sakashoAchievementClaimAchievementPrizes", "{\"keys\":[\"ten\"]}", "PUT /v1/achievements/ten/prizes", "");
        // The save variant keeps the plain claim's path. replace true sends PUT, while replace
        // false in the repeated variant below switches to PATCH. names and as_received go in the
        // body, but replace does not.
        check("sakashoAchievementClaimAchievementPrizesAndSave", "{\"keys\":[\"ten\"]," + save + ",\"asReceived\":true,\"replace\":true}",
                "PUT /v1/achievements/ten/prizes", "{\"names\":[\"slot1\"],\"player_saved_data\":{\"gems\":5},\"as_received\":true}");
        check("sakashoRepeatedAchievementGetAchievements", "{}", "GET /v1/repeated_achievements", "");
        check("sakashoRepeatedAchievementGetAchievementRecords", "{\"keys\":[\"daily\"]}", "GET /v1/repeated_achievements/daily", "");
        check("sakashoRepeatedAchievementClaimAchievementPrizes", "{\"keys\":[\"daily\",\"quest\"]}", "PUT /v1/repeated_achievements/daily,quest/prizes", "");
        check("sakashoRepeatedAchievementClaimAchievementPrizesAndSave", "{\"keys\":[\"quest\"]," + save + ",\"asReceived\":false,\"replace\":false}",
                "PATCH /v1/repeated_achievements/quest/prizes", "{\"names\":[\"slot1\"],\"player_saved_data\":{\"gems\":5},\"as_received\":false}");
    }

    @Test
    public void optionalValuesAreLeftOutOfTheRequest() throws Exception {
        // autoAcception false leaves the whole query off the request.
        check("sakashoFriendSendFriendRequest", "{\"id\":42,\"autoAcception\":false}", "POST /v1/friend_requests/42", "");
        // A missing invite code still sends a body, but an empty object.
        check("sakashoInviteCodeUseInviteCode", "{}", "PUT /v1/invite_code", "{}");
        // Without label only ipp is in the query.
        check("sakashoMessageQueueGetMessageQueues", "{\"ipp\":5}", "GET /v1/message_queues?ipp=5", "");
        check("sakashoMessageQueueSendMessageQueues", "{\"playerIds\":[5],\"message\":\"hi\",\"serverDeleteFlag\":false}",
                "POST /v1/message_queues", "{\"player_ids\":[5],\"message\":\"hi\",\"server_delete_flag\":false}");
        // Without extra only the score is sent, and the whole number 10 is echoed without a
        // fraction.
        check("sakashoRankingUpdateRankingScore", "{\"id\":7,\"score\":10}", "POST /v1/rankings/7", "{\"score\":10}");
        check("sakashoRegularRankingGetRegularRankingRanksAroundTarget", "{\"categoryId\":\"c1\",\"targetId\":\"t1\",\"from\":1,\"to\":5}",
                "GET /v1/regular_ranking/categories/c1/t1/around?from=1&to=5", "");
    }

    @Test
    public void aRankTypeOtherThanZeroOrOneSendsNothing() throws Exception {
        int sent = server.requests.size();
        // Types other than 0 and 1 fail with 1000 and a message naming the type, for 2 and for -1
        // alike.
        rejected("sakashoRankingGetRanksAroundSelf", "{\"id\":7,\"type\":2,\"from\":1,\"to\":3}", 1000, "Type is not allowed: 2");
        rejected("sakashoRankingGetTopRanks", "{\"id\":7,\"type\":-1,\"page\":1,\"ipp\":10}", 1000, "Type is not allowed: -1");
        nothingElseSentSince(sent);
    }

    @Test
    public void missingOrEmptyListsAndIdsAreArgumentErrorsWithoutARequest() throws Exception {
        int sent = server.requests.size();
        // Friend and message queue jobs report a missing or empty id array, an empty name, or
        // missing names or ids as 1001 INVALID_ARGUMENT.
        rejected("sakashoFriendSetFriendsFavoriteValue", "{\"favorite\":1}", 1001, "INVALID_ARGUMENT");
        rejected("sakashoFriendRefuseFriendsRequest", "{\"playerIds\":[]}", 1001, "INVALID_ARGUMENT");
        rejected("sakashoFriendSetFriendsLimitAndSave", "{\"names\":[\"\"],\"playerData\":\"{}\",\"replace\":true,\"limit\":1}", 1001, "INVALID_ARGUMENT");
        rejected("sakashoMessageQueueDeleteMessageQueues", "{}", 1001, "INVALID_ARGUMENT");
        rejected("sakashoMessageQueueDeleteMessageQueuesAndSave", "{\"ids\":[1],\"playerSaveData\":\"{}\"}", 1001, "INVALID_ARGUMENT");
        rejected("sakashoMessageQueueDeleteMessageQueuesAndSave", "{\"ids\":[],\"names\":[\"s\"]}", 1001, "INVALID_ARGUMENT");
        rejected("sakashoMessageQueueSendMessageQueues", "{\"playerIds\":[],\"serverDeleteFlag\":true}", 1001, "INVALID_ARGUMENT");
        rejected("sakashoMessageQueueSendMessageQueuesAndSave", "{\"playerIds\":[1],\"serverDeleteFlag\":true,\"playerSaveData\":\"{}\"}", 1001, "INVALID_ARGUMENT");
        rejected("sakashoMessageQueueSendMessageQueuesAndSave", "{\"names\":[\"s\"],\"serverDeleteFlag\":true,\"playerSaveData\":\"{}\"}", 1001, "INVALID_ARGUMENT");
        // Ranking and regular ranking jobs report the same kinds of problems as 1002
        // INVALID_PARAMETER instead. These include empty keys, an empty unique key, a missing
        // category or target id, and a sort order of 3.
        rejected("sakashoRankingGetRankingRecordsByKeys", "{\"keys\":[]}", 1002, "INVALID_PARAMETER");
        rejected("sakashoRankingGetMyRanks", "{\"uniqueKeys\":[\"a\",\"\"]}", 1002, "INVALID_PARAMETER");
        rejected("sakashoRegularRankingGetRegularRankings", "{\"sortOrderByTargetId\":0,\"page\":1,\"ipp\":1}", 1002, "INVALID_PARAMETER");
        rejected("sakashoRegularRankingGetRegularRankings", "{\"categoryId\":\"c\",\"sortOrderByTargetId\":3,\"page\":1,\"ipp\":1}", 1002, "INVALID_PARAMETER");
        rejected("sakashoRegularRankingGetRegularRankingTopRanks", "{\"categoryId\":\"c\",\"page\":1,\"ipp\":1}", 1002, "INVALID_PARAMETER");
        rejected("sakashoRegularRankingGetRegularRankingRanksAroundTarget", "{\"targetId\":\"t\",\"from\":1,\"to\":2}", 1002, "INVALID_PARAMETER");
        // Achievement jobs return to 1001, including a save variant with its names or keys left
        // out.
        rejected("sakashoAchievementGetAchievementRecords", "{}", 1001, "INVALID_ARGUMENT");
        rejected("sakashoAchievementClaimAchievementPrizes", "{\"keys\":[\"\"]}", 1001, "INVALID_ARGUMENT");
        rejected("sakashoAchievementClaimAchievementPrizesAndSave", "{\"keys\":[\"k\"],\"playerData\":\"{}\",\"asReceived\":true,\"replace\":true}", 1001, "INVALID_ARGUMENT");
        rejected("sakashoRepeatedAchievementClaimAchievementPrizesAndSave", "{\"names\":[\"s\"],\"playerData\":\"{}\",\"asReceived\":true,\"replace\":true}", 1001, "INVALID_ARGUMENT");
        nothingElseSentSince(sent);
    }

    @Test
    public void playerDataThatIsNoJsonObjectIsInvalidPlayerDataAndMissingPlayerDataIsInvalidJson() throws Exception {
        int sent = server.requests.size();
        String names = "\"names\":[\"s\"],\"replace\":true,";
        // Player data that is a JSON array such as [1], or not JSON at all such as x, gives 1011
        // INVALID_PLAYER_DATA.
        rejected("sakashoFriendSetFriendsLimitAndSave", "{" + names + "\"playerData\":\"[1]\",\"limit\":1}", 1011, "INVALID_PLAYER_DATA");
        // Leaving the player data out entirely gives 1000 with "System error: Invalid JSON"
        // instead.
        rejected("sakashoFriendSetFriendsLimitAndSave", "{" + names + "\"limit\":1}", 1000, "System error: Invalid JSON");
        rejected("sakashoMessageQueueSendMessageQueuesAndSave", "{\"playerIds\":[1],\"serverDeleteFlag\":true,\"names\":[\"s\"],\"playerSaveData\":\"x\"}",
                1011, "INVALID_PLAYER_DATA");
        rejected("sakashoMessageQueueSendMessageQueuesAndSave", "{\"playerIds\":[1],\"serverDeleteFlag\":true,\"names\":[\"s\"]}",
                1000, "System error: Invalid JSON");
        rejected("sakashoAchievementClaimAchievementPrizesAndSave", "{\"keys\":[\"k\"]," + names + "\"playerData\":\"x\",\"asReceived\":true}",
                1011, "INVALID_PLAYER_DATA");
        rejected("sakashoRepeatedAchievementClaimAchievementPrizesAndSave", "{\"keys\":[\"k\"]," + names + "\"asReceived\":true}",
                1000, "System error: Invalid JSON");
        // None of the rejected calls above may have reached the server.
        nothingElseSentSince(sent);
    }
}
