/*
 * Builds achievement requests as SakashoRequest objects and sends each with a
 * CookedResponseDelegate wrapping the caller's callback. The public methods fix the resource to
 * /v1/achievements and pass it to package-level helpers that take any resource path. Key arrays
 * are validated first; a rejected array is reported to the callback as INVALID_ARGUMENT and
 * nothing is sent. The keys are URL-encoded and joined with commas into one path segment.
 */
package unnamed;

import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.http.CookedRequestBody;
import jp.obtarel.sakasho.core.network.SakashoRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One-shot achievements under /v1/achievements. The package-level helpers take the resource path,
 * so RepeatedAchievementApi sends the same calls for repeated achievements.
 */
public class AchievementApi {

    private static final String RESOURCE = "/v1/achievements";

    private AchievementApi() {
    }

    public static void getAchievements(ResponseCallback callback) {
        getAll(RESOURCE, callback);
    }

    public static void getAchievementRecords(String[] keys, ResponseCallback callback) {
        getByKeys(RESOURCE, keys, callback);
    }

    public static void claimAchievementPrizes(String[] keys, ResponseCallback callback) {
        claimPrizes(RESOURCE, keys, callback);
    }

    public static void claimAchievementPrizesAndSave(String[] keys, String[] names, String playerData,
            boolean asReceived, boolean replace, ResponseCallback callback) {
        claimPrizesAndSave(RESOURCE, keys, names, playerData, asReceived, replace, callback);
    }

    static void getAll(String resource, ResponseCallback callback) {
        SakashoRequest request = new SakashoRequest();
        request.apiPath = resource;
        request.httpMethod = 0;
        request.send(new CookedResponseDelegate(callback));
    }

    static void getByKeys(String resource, String[] keys, ResponseCallback callback) {
        try {
            Validator.validate(keys);
        } catch (IllegalArgumentException e) {
            ErrorReporter.reportError(callback, ErrorCode.INVALID_ARGUMENT, null);
            return;
        }

        SakashoRequest request = new SakashoRequest();
        // For example, keys {"a","b"} give the path /v1/achievements/a,b, so a single request
        // covers all the keys.
        request.apiPath = resource + "/" + StringCodec.joinUrlEncoded(keys, ",");
        request.httpMethod = 0;
        request.send(new CookedResponseDelegate(callback));
    }

    static void claimPrizes(String resource, String[] keys, ResponseCallback callback) {
        try {
            Validator.validate(keys);
        } catch (IllegalArgumentException e) {
            ErrorReporter.reportError(callback, ErrorCode.INVALID_ARGUMENT, null);
            return;
        }

        SakashoRequest request = new SakashoRequest();
        // Same key segment as getByKeys with /prizes appended, e.g. /v1/achievements/a,b/prizes;
        // this request carries no body.
        request.apiPath = resource + "/" + StringCodec.joinUrlEncoded(keys, ",") + "/prizes";
        request.httpMethod = 2;
        request.send(new CookedResponseDelegate(callback));
    }

    /**
     * replace saves with PUT, otherwise PATCH merges; playerData must be a JSON object text.
     */
    static void claimPrizesAndSave(String resource, String[] keys, String[] names, String playerData,
            boolean asReceived, boolean replace, ResponseCallback callback) {
        // Both arrays are checked before playerData is parsed, so bad keys or names report
        // INVALID_ARGUMENT even when playerData is also invalid.
        try {
            Validator.validate(keys);
            Validator.validate(names);
        } catch (IllegalArgumentException e) {
            ErrorReporter.reportError(callback, ErrorCode.INVALID_ARGUMENT, null);
            return;
        }

        JSONObject playerSavedJson;
        try {
            // Array text such as "[1]" or malformed text fails here and reports
            // INVALID_PLAYER_DATA instead of INVALID_ARGUMENT.
            playerSavedJson = new JSONObject(playerData);
        } catch (JSONException e) {
            ErrorReporter.reportError(callback, ErrorCode.INVALID_PLAYER_DATA, null);
            return;
        }

        // For example, names {"x"}, playerData "{"lv":3}" and asReceived true give the fields
        // names ["x"], player_saved_data {"lv":3} and as_received true.
        JSONObject body = new JSONObject();
        try {
            JSONArray namesJson = new JSONArray();
            for (String name : names) {
                namesJson.put(name);
            }
            body.put("names", namesJson);
            body.put("player_saved_data", playerSavedJson);
            body.put("as_received", asReceived);
        } catch (JSONException e) {
            // This failure is reported with a plain message, not an ErrorCode.
            ErrorReporter.reportError(callback, "Can't make JSON.");
            return;
        }

        SakashoRequest request = new SakashoRequest();
        request.apiPath = resource + "/" + StringCodec.joinUrlEncoded(keys, ",") + "/prizes";
        request.httpMethod = replace ? 2 : 4;
        request.requestBody = new CookedRequestBody(body.toString());
        request.send(new CookedResponseDelegate(callback));
    }
}
