/*
 * Posts a message to a shared resource. It validates the message and names, parses the player's
 * saved data as a JSON object, and sends message_value, names and player_saved_data together in
 * one body to the resource's messages path.
 */
package unnamed;

import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.http.CookedRequestBody;
import jp.obtarel.sakasho.core.network.SakashoRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SharedResourceApi {

    public static void postSharedMessage(
            int sharedResourceId,
            String messageValue,
            String[] names,
            String playerSavedData,
            boolean replace,
            ResponseCallback delegate)
    {
        // A Validator.validate failure on either argument becomes INVALID_ARGUMENT.
        // sharedResourceId is not checked and goes into the path as given, so 7 gives
        // "/v1/shared_resources/7/messages".
        try {
            Validator.validate(messageValue);
            Validator.validate(names);
        } catch (IllegalArgumentException e) {
            ErrorReporter.reportError(delegate, ErrorCode.INVALID_ARGUMENT, null);
            return;
        }

        StringBuilder apiPath = new StringBuilder();

        apiPath.append("/v1/shared_resources")
                .append("/" + sharedResourceId)
                .append("/messages");

        JSONObject playerDataJObj;
        try {
            // The saved data must be a JSON object string and is embedded as a nested object
            // rather than as text; text that fails to parse is reported as INVALID_JSON instead of
            // as an argument error.
            playerDataJObj = new JSONObject(playerSavedData);
        } catch (JSONException e) {
            ErrorReporter.reportError(delegate, ErrorCode.INVALID_JSON, null);
            return;
        }

        JSONObject body = new JSONObject();
        try {
            body.put("message_value", messageValue);
            JSONArray array = new JSONArray();
            // Names keep their array order in the JSON array.
            for (int i = 0; i < names.length; i++) {
                array.put(names[i]);
            }
            body.put("names", array);
            body.put("player_saved_data", playerDataJObj);
        } catch (JSONException e) {
            ErrorReporter.reportError(delegate, "Can't make JSON.");
            return;
        }

        SakashoRequest request = new SakashoRequest();
        request.apiPath = apiPath.toString();
        // replace selects method 2, otherwise method 4; the body is the same in both cases.
        request.httpMethod = replace ? 2 : 4;
        request.requestBody = new CookedRequestBody(body.toString());
        request.send(new CookedResponseDelegate(delegate));
    }
}
