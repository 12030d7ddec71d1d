/*
 * Sends login-bonus status reads and count-ups for a list of bonus ids. Ids that Validator refuses
 * are reported as INVALID_ARGUMENT before any request.
 */
package unnamed;

import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.network.SakashoRequest;

/**
 * Login-bonus calls that name the bonuses by id.
 */
public class LoginBonusApi {

    private LoginBonusApi() {
    }

    public static void getLoginBonusStatuses(int[] ids, ResponseCallback callback) {
        try {
            // An IllegalArgumentException from Validator.validate is reported with
            // INVALID_ARGUMENT's own message.
            Validator.validate(ids);
        } catch (IllegalArgumentException e) {
            ErrorReporter.reportError(callback, ErrorCode.INVALID_ARGUMENT, null);
            return;
        }

        SakashoRequest request = new SakashoRequest();
        // The ids are comma-joined into the path; for example {1,4} ends the path with
        // /statuses/1,4.
        request.apiPath = "/v1/login_bonuses/statuses/" + ByteUtil.join(ids, ",");
        request.httpMethod = 0;
        request.send(new CookedResponseDelegate(callback));
    }

    /**
     * Counts up only the given bonuses; no body, like the count-up of all bonuses.
     */
    public static void incrementLoginCount(int[] ids, ResponseCallback callback) {
        try {
            Validator.validate(ids);
        } catch (IllegalArgumentException e) {
            ErrorReporter.reportError(callback, ErrorCode.INVALID_ARGUMENT, null);
            return;
        }

        SakashoRequest request = new SakashoRequest();
        request.apiPath = "/v1/login_bonuses/" + ByteUtil.join(ids, ",");
        // No requestBody is set; the id list in the path is the whole input.
        request.httpMethod = 1;
        request.send(new CookedResponseDelegate(callback));
    }
}
