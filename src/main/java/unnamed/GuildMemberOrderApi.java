/*
 * Sends a guild member reordering request. It validates the id array, puts the ids in their given
 * order together with an index into a JSON body, and sends that body with method 2 to
 * "/v1/guild/member/order".
 */
package unnamed;

import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.http.CookedRequestBody;
import jp.obtarel.sakasho.core.network.SakashoRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class GuildMemberOrderApi {

    public static void updateMemberOrder(int[] orderTargetMemberIds, int index, ResponseCallback delegate) {
        try {
            // Any IllegalArgumentException from Validator.validate becomes an INVALID_ARGUMENT
            // report and nothing is sent.
            Validator.validate(orderTargetMemberIds);
        } catch (IllegalArgumentException e) {
            ErrorReporter.reportError(delegate, ErrorCode.INVALID_ARGUMENT, null);
            return;
        }

        StringBuilder apiPath = new StringBuilder();
        apiPath.append("/v1/guild/member/order");

        JSONObject body = new JSONObject();
        try {
            JSONArray array = new JSONArray();
            // The JSON array keeps the caller's order: {4, 7} with index 1 gives member_player_ids
            // [4,7] and index 1.
            for (int i = 0; i < orderTargetMemberIds.length; ++i) {
                array.put(orderTargetMemberIds[i]);
            }
            body.put("member_player_ids", array);
            // The index is sent unchecked, so its range is left to the server.
            body.put("index", index);
        } catch (JSONException e) {
            ErrorReporter.reportError(delegate, "Can't make JSON.");
            return;
        }

        SakashoRequest request = new SakashoRequest();
        request.apiPath = apiPath.toString();
        request.httpMethod = 2;
        request.requestBody = new CookedRequestBody(body.toString());
        request.send(new CookedResponseDelegate(delegate));
    }
}
