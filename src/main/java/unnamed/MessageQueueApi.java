/*
 * Builds the message-queue requests: plain send and delete, and variants that also save player
 * data under /v1/player/{names} with dont_delete=true and a token. Each method validates its id
 * and name arrays first, then builds any body (sends go through messageBody), then the path, and
 * sends with a CookedResponseDelegate. Any validation or JSON failure is reported to the callback,
 * and nothing is sent.
 */
package unnamed;

import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.http.CookedRequestBody;
import jp.obtarel.sakasho.core.network.SakashoRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Message-box calls: send to players and delete by id, each also in a form that saves player data
 * in the same call (under /v1/player/{names}, with the CDRF token header).
 */
public class MessageQueueApi {

    private MessageQueueApi() {
    }

    public static void deleteMessageQueues(int[] ids, ResponseCallback callback) {
        try {
            // An IllegalArgumentException from Validator.validate becomes INVALID_ARGUMENT with
            // its default message.
            Validator.validate(ids);
        } catch (IllegalArgumentException e) {
            ErrorReporter.reportError(callback, ErrorCode.INVALID_ARGUMENT, null);
            return;
        }

        SakashoRequest request = new SakashoRequest();
        // The ids are comma-joined into the path; for example {7,9} gives /v1/message_queues/7,9.
        request.apiPath = "/v1/message_queues/" + ByteUtil.join(ids, ",");
        request.httpMethod = 3;
        request.send(new CookedResponseDelegate(callback));
    }

    /**
     * A DELETE would lose the body, so this is a PUT; the save data goes out as the raw body.
     */
    public static void deleteMessageQueuesAndSave(int[] ids, String[] names, String playerSaveData, String token,
            ResponseCallback callback) {
        try {
            // Both arrays are checked in one try, so a failure in either gives the same
            // INVALID_ARGUMENT report.
            Validator.validate(ids);
            Validator.validate(names);
        } catch (IllegalArgumentException e) {
            ErrorReporter.reportError(callback, ErrorCode.INVALID_ARGUMENT, null);
            return;
        }

        StringBuilder path = new StringBuilder();
        // The names are joined by StringCodec.joinUrlEncoded; with ids {7,9}, the path then ends
        // in /message_queues/7,9?dont_delete=true.
        path.append("/v1/player/").append(StringCodec.joinUrlEncoded(names, ","));
        path.append("/message_queues/").append(ByteUtil.join(ids, ","));
        path.append("?dont_delete=true");

        SakashoRequest request = new SakashoRequest();
        request.apiPath = path.toString();
        request.httpMethod = 2;
        request.setCdrfToken(token);
        // playerSaveData is sent as given, without the JSON check that sendMessageQueuesAndSave
        // performs.
        request.requestBody = new CookedRequestBody(playerSaveData);
        request.send(new CookedResponseDelegate(callback));
    }

    public static void sendMessageQueues(int[] playerIds, String message, Integer label, String expiredAt,
            boolean serverDeleteFlag, ResponseCallback callback) {
        try {
            Validator.validate(playerIds);
        } catch (IllegalArgumentException e) {
            ErrorReporter.reportError(callback, ErrorCode.INVALID_ARGUMENT, null);
            return;
        }

        JSONObject body;
        try {
            // Validation runs first, so messageBody never sees an array that Validator rejected.
            body = messageBody(playerIds, message, label, expiredAt, serverDeleteFlag);
        } catch (JSONException e) {
            ErrorReporter.reportError(callback, "Can't make JSON.");
            return;
        }

        SakashoRequest request = new SakashoRequest();
        request.apiPath = "/v1/message_queues";
        request.httpMethod = 1;
        request.requestBody = new CookedRequestBody(body.toString());
        request.send(new CookedResponseDelegate(callback));
    }

    /**
     * playerSaveData must be a JSON object text; it goes in the body as "player_saved_data".
     */
    public static void sendMessageQueuesAndSave(int[] playerIds, String message, Integer label, String expiredAt,
            boolean serverDeleteFlag, String[] names, String playerSaveData, String token, ResponseCallback callback) {
        try {
            Validator.validate(playerIds);
            Validator.validate(names);
        } catch (IllegalArgumentException e) {
            ErrorReporter.reportError(callback, ErrorCode.INVALID_ARGUMENT, null);
            return;
        }

        JSONObject playerSavedJson;
        try {
            // Parsed here so the data nests in the body as a JSON object, not as a quoted string.
            // Text that is not a JSON object is reported as INVALID_PLAYER_DATA.
            playerSavedJson = new JSONObject(playerSaveData);
        } catch (JSONException e) {
            ErrorReporter.reportError(callback, ErrorCode.INVALID_PLAYER_DATA, null);
            return;
        }

        JSONObject body;
        try {
            body = messageBody(playerIds, message, label, expiredAt, serverDeleteFlag);
            // Places the parsed save data beside the message fields, as
            // {"player_ids":[..],"message":..,"server_delete_flag":..,"player_saved_data":{..}}.
            body.put("player_saved_data", playerSavedJson);
        } catch (JSONException e) {
            ErrorReporter.reportError(callback, "Can't make JSON.");
            return;
        }

        StringBuilder path = new StringBuilder();
        path.append("/v1/player/").append(StringCodec.joinUrlEncoded(names, ","));
        // Unlike the delete variant, no ids go into the path; the recipients travel in the body.
        path.append("/message_queues?dont_delete=true");

        SakashoRequest request = new SakashoRequest();
        request.apiPath = path.toString();
        request.httpMethod = 1;
        request.setCdrfToken(token);
        request.requestBody = new CookedRequestBody(body.toString());
        request.send(new CookedResponseDelegate(callback));
    }

    /** Null label and expiredAt are left out. */
    private static JSONObject messageBody(int[] playerIds, String message, Integer label, String expiredAt,
            boolean serverDeleteFlag) throws JSONException {
        JSONArray ids = new JSONArray();
        // Each id becomes a JSON number; for example {2,5} gives "player_ids":[2,5].
        for (int id : playerIds) {
            ids.put(id);
        }
        JSONObject body = new JSONObject();
        body.put("player_ids", ids);
        // A null message is dropped by org.json the same way as a null label or expiredAt, since
        // put with null removes the key.
        body.put("message", message);
        if (label != null) {
            body.put("label", label);
        }
        if (expiredAt != null) {
            body.put("expired_at", expiredAt);
        }
        // Always sent, whether true or false.
        body.put("server_delete_flag", serverDeleteFlag);
        return body;
    }
}
