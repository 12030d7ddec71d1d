/*
 * Each call builds its own SakashoRequest under /v1/players/@me and sends it through a
 * CookedResponseDelegate wrapping the caller's callback. The calls share no state. A failure that
 * happens before sending goes to the callback through ErrorReporter, and then no request is made.
 */
package unnamed;

import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.http.CookedRequestBody;
import jp.obtarel.sakasho.core.network.SakashoRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The player's birth month, the age zone the server derives from it, and whether other players
 * are in a matching age zone.
 */
public class BirthdayApi {

    private BirthdayApi() {
    }

    /**
     * Year and month are sent as given; the server judges their range.
     */
    public static void setBirthday(int year, int month, ResponseCallback callback) {
        JSONObject body = new JSONObject();
        try {
            body.put("year", year);
            body.put("month", month);
        } catch (JSONException e) {
            // Reported as INTERNAL_ERROR with this text, so the request below is never built.
            ErrorReporter.reportError(callback, "Can't make JSON.");
            return;
        }

        SakashoRequest request = new SakashoRequest();
        request.apiPath = "/v1/players/@me/birthday";
        request.httpMethod = 1;
        // The body is the JSON text holding "year" and "month" exactly as passed in.
        request.requestBody = new CookedRequestBody(body.toString());
        request.send(new CookedResponseDelegate(callback));
    }

    public static void getAgeZone(ResponseCallback callback) {
        SakashoRequest request = new SakashoRequest();
        request.apiPath = "/v1/players/@me/age_zone";
        request.httpMethod = 0;
        request.send(new CookedResponseDelegate(callback));
    }

    public static void judgeAgeMatching(int[] playerIds, ResponseCallback callback) {
        // An IllegalArgumentException from Validator.validate is reported as INVALID_ARGUMENT with
        // that code's own message, and nothing is sent.
        try {
            Validator.validate(playerIds);
        } catch (IllegalArgumentException e) {
            ErrorReporter.reportError(callback, ErrorCode.INVALID_ARGUMENT, null);
            return;
        }

        SakashoRequest request = new SakashoRequest();
        // The ids are comma-joined into the path; for example {12,34} ends the path with
        // /age_matching/12,34.
        request.apiPath = "/v1/players/@me/age_matching/" + ByteUtil.join(playerIds, ",");
        request.httpMethod = 0;
        request.send(new CookedResponseDelegate(callback));
    }
}
