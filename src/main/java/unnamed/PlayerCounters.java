/*
 * Sends player counter requests: paged reads of counter masters, reads of one master's counts for
 * a set of players, and single or batch updates that add a delta. getPlayerCounters,
 * getPlayersCounters and updatePlayerCounters check their arguments first. When a check fails they
 * report INVALID_ARGUMENT through ErrorReporter without any request. Every method then sends its
 * request with the caller's callback wrapped in CookedResponseDelegate. The single read carries
 * the master name in the path and the ids in the query. The batch read and both updates send JSON
 * bodies under snake_case keys.
 */
package unnamed;

import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.http.CookedRequestBody;
import jp.obtarel.sakasho.core.network.SakashoRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Player counters: masters under /v1/player_counter_masters, counts under /v1/player_counters.
 */
public class PlayerCounters {

    private PlayerCounters() {
    }

    /** A null label is left out of the query. */
    public static void getPlayerCounterMasters(Integer label, int page, int ipp, ResponseCallback callback) {
        StringBuilder path = new StringBuilder();
        path.append("/v1/player_counter_masters");
        path.append("?page=").append(page);
        path.append("&ipp=").append(ipp);
        // With label 3, page 1 and ipp 10 the path becomes
        // /v1/player_counter_masters?page=1&ipp=10&label=3.
        if (label != null) {
            path.append("&label=").append(label);
        }

        SakashoRequest request = new SakashoRequest();
        request.apiPath = path.toString();
        request.send(new CookedResponseDelegate(callback));
    }

    public static void getPlayerCounters(String playerCounterMasterName, int[] playerIds, ResponseCallback callback) {
        try {
            Validator.validate(playerCounterMasterName);
            Validator.validate(playerIds);
        } catch (IllegalArgumentException e) {
            ErrorReporter.reportError(callback, ErrorCode.INVALID_ARGUMENT, null);
            return;
        }

        StringBuilder path = new StringBuilder();
        // The master name is URL-encoded as a path segment while the ids are joined as plain
        // numbers; master "wins" with [1, 2] gives /v1/player_counters/wins?player_ids=1,2.
        path.append("/v1/player_counters/").append(StringCodec.urlEncode(playerCounterMasterName));
        path.append("?player_ids=").append(ByteUtil.join(playerIds, ","));

        SakashoRequest request = new SakashoRequest();
        request.apiPath = path.toString();
        request.send(new CookedResponseDelegate(callback));
    }

    /** A null master name is left out of the body. */
    public static void updatePlayerCounter(String playerCounterMasterName, int playerId, int countDelta, ResponseCallback callback) {
        JSONObject body = new JSONObject();
        try {
            // org.json drops a key whose value is put as null, which is how the null name ends up
            // absent.
            body.put("player_counter_master_name", playerCounterMasterName);
            body.put("player_id", playerId);
            body.put("count_delta", countDelta);
        } catch (JSONException e) {
            // A JSON build failure is reported as a plain message rather than an error code, and
            // nothing is sent.
            ErrorReporter.reportError(callback, "Can't make JSON.");
            return;
        }

        SakashoRequest request = new SakashoRequest();
        request.apiPath = "/v1/player_counters";
        request.httpMethod = 1;
        request.requestBody = new CookedRequestBody(body.toString());
        request.send(new CookedResponseDelegate(callback));
    }

    /** The batch form of getPlayerCounters; the criteria need a body, so this read is a POST. */
    public static void getPlayersCounters(PlayerCounterCriteria[] criterias, ResponseCallback callback) {
        try {
            // An empty batch is turned into an exception here so it lands in the same catch as the
            // Validator checks and gets INVALID_ARGUMENT too.
            if (criterias == null || criterias.length == 0) {
                throw new IllegalArgumentException("empty list");
            }
            // Every criterion must pass before any JSON is built; one empty name or id list
            // rejects the whole batch.
            for (PlayerCounterCriteria criteria : criterias) {
                Validator.validate(criteria.playerCounterMasterName);
                Validator.validate(criteria.playerIds);
            }
        } catch (IllegalArgumentException e) {
            ErrorReporter.reportError(callback, ErrorCode.INVALID_ARGUMENT, null);
            return;
        }

        // Two criteria give
        // {"criteria":[{"player_counter_master_name":"wins","player_ids":[1,2]},{...}]}, one
        // object per criterion in array order.
        JSONObject body = new JSONObject();
        try {
            JSONArray array = new JSONArray();
            for (PlayerCounterCriteria criteria : criterias) {
                JSONArray ids = new JSONArray();
                for (int i = 0; i < criteria.playerIds.length; ++i) {
                    ids.put(criteria.playerIds[i]);
                }
                JSONObject item = new JSONObject();
                item.put("player_counter_master_name", criteria.playerCounterMasterName);
                item.put("player_ids", ids);
                array.put(item);
            }
            body.put("criteria", array);
        } catch (JSONException e) {
            ErrorReporter.reportError(callback, "Can't make JSON.");
            return;
        }

        SakashoRequest request = new SakashoRequest();
        request.apiPath = "/v1/player_counters/search";
        request.httpMethod = 1;
        request.requestBody = new CookedRequestBody(body.toString());
        request.send(new CookedResponseDelegate(callback));
    }

    /** The batch form of updatePlayerCounter; a null master name is left out of its entry. */
    public static void updatePlayerCounters(PlayerCounterUpdate[] updates, ResponseCallback callback) {
        // Only a null or empty array is refused; unlike the batch read, the entries themselves are
        // not validated here.
        if (updates == null || updates.length == 0) {
            ErrorReporter.reportError(callback, ErrorCode.INVALID_ARGUMENT, null);
            return;
        }

        JSONObject body = new JSONObject();
        try {
            JSONArray array = new JSONArray();
            for (PlayerCounterUpdate update : updates) {
                JSONObject item = new JSONObject();
                item.put("player_id", update.playerId);
                item.put("player_counter_master_name", update.playerCounterMasterName);
                item.put("count_delta", update.countDelta);
                array.put(item);
            }
            // One update adding 5 to player 9's "wins" gives
            // {"player_counter_info":[{"player_id":9,"player_counter_master_name":"wins","count_delta":5}]}.
            body.put("player_counter_info", array);
        } catch (JSONException e) {
            ErrorReporter.reportError(callback, "Can't make JSON.");
            return;
        }

        SakashoRequest request = new SakashoRequest();
        request.apiPath = "/v1/player_counters/multiple";
        request.httpMethod = 1;
        request.requestBody = new CookedRequestBody(body.toString());
        request.send(new CookedResponseDelegate(callback));
    }
}
