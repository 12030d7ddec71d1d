/*
 * Sends the voting requests: schedules (all, or by keys), total vote counts for one voting key
 * over a time range, the current player's counts, and casting votes. Each method that takes a key
 * validates it first. If validation fails, the method reports INVALID_ARGUMENT through the
 * callback and sends nothing. Keys placed in a URL are URL-encoded, while vote sends its keys as
 * plain strings inside a JSON body.
 */
package unnamed;

import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.http.CookedRequestBody;
import jp.obtarel.sakasho.core.network.SakashoRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class VotingApi {
    private static final String TAG = VotingApi.class.getSimpleName();

    // Utility class
    private VotingApi() {
    }

    /**
     * Takes no arguments and does no validation, so the request is always sent.
     */
    public static void getVotingSchedules(ResponseCallback callback) {
        StringBuilder path = new StringBuilder();
        path.append("/v1/voting/schedules");

        SakashoRequest request = new SakashoRequest();
        request.apiPath = path.toString();
        CookedResponseDelegate delegate = new CookedResponseDelegate(callback);
        request.send(delegate);
    }

    public static void getVotingSchedulesByKeys(String[] keys, final ResponseCallback callback) {
        // 引数チェック
        try {
            Validator.validate(keys);
        } catch (IllegalArgumentException e) {
            ErrorReporter.reportError(callback, ErrorCode.INVALID_ARGUMENT, null);
            return;
        }
        // StringCodec.joinUrlEncoded builds the unique_keys value with ',' as the separator, after
        // the whole array has passed validation.
        String uniqueKeys = StringCodec.joinUrlEncoded(keys, ",");

        String path = "/v1/voting/schedules?unique_keys=" + uniqueKeys;
        SakashoRequest request = new SakashoRequest();
        request.apiPath = path;
        CookedResponseDelegate delegate = new CookedResponseDelegate(callback);
        request.send(delegate);
    }

    /**
     * Only the voting key is validated. The two Unix timestamps go into the query unchecked, so a
     * range whose start is later than its end is still sent.
     */
    public static void getVoteCounts(String votingKey, int fromDateUnixtime,
                                     int toDateUnixtime, final ResponseCallback callback) {
        // 引数チェック
        try {
            Validator.validate(votingKey);
        } catch (IllegalArgumentException e) {
            ErrorReporter.reportError(callback, ErrorCode.INVALID_ARGUMENT, null);
            return;
        }

        StringBuilder path = new StringBuilder();
        path.append("/v1/voting/counts");
        path.append("?unique_key=");
        path.append(StringCodec.urlEncode(votingKey));
        path.append("&from_datetime_unixtime=");
        path.append(fromDateUnixtime);
        path.append("&to_datetime_unixtime=");
        path.append(toDateUnixtime);

        SakashoRequest request = new SakashoRequest();
        request.apiPath = path.toString();
        CookedResponseDelegate delegate = new CookedResponseDelegate(callback);
        request.send(delegate);
    }

    /**
     * Both keys must pass id validation. currencyId and numOfVotes are sent unchecked in the JSON body.
     */
    public static void vote(String votingKey, String boxKey, int currencyId, int numOfVotes, final ResponseCallback callback) {
        // 引数チェック
        try {
            Validator.validate(votingKey);
            Validator.validate(boxKey);
        } catch (IllegalArgumentException e) {
            ErrorReporter.reportError(callback, ErrorCode.INVALID_ARGUMENT, null);
            return;
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("unique_key", votingKey);
            jsonObject.put("box_key", boxKey);
            jsonObject.put("currency_id", currencyId);
            jsonObject.put("num_of_votes", numOfVotes);
        } catch (JSONException e) {
            // A JSONException here becomes an unchecked RuntimeException thrown to the caller,
            // unlike the validation failure above, which is reported through the callback.
            throw new RuntimeException("System error", e);
        }

        StringBuilder path = new StringBuilder();
        path.append("/v1/voting/vote");

        SakashoRequest request = new SakashoRequest();
        request.apiPath = path.toString();
        request.httpMethod = 1;
        request.requestBody = new CookedRequestBody(jsonObject.toString());
        CookedResponseDelegate delegate = new CookedResponseDelegate(callback);
        request.send(delegate);
    }

    /**
     * Same key validation and encoding as getVoteCounts, but without a time range.
     */
    public static void getMyVoteCounts(String votingKey, final ResponseCallback callback) {
        // 引数チェック
        try {
            Validator.validate(votingKey);
        } catch (IllegalArgumentException e) {
            ErrorReporter.reportError(callback, ErrorCode.INVALID_ARGUMENT, null);
            return;
        }

        StringBuilder path = new StringBuilder();
        path.append("/v1/voting/me/counts");
        path.append("?unique_key=");
        path.append(StringCodec.urlEncode(votingKey));

        SakashoRequest request = new SakashoRequest();
        request.apiPath = path.toString();
        CookedResponseDelegate delegate = new CookedResponseDelegate(callback);
        request.send(delegate);
    }
}
