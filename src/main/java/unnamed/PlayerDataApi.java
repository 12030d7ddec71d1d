/*
 * Reads several players' saved data in one request. The player ids and the namespace names are
 * each joined with commas into the path. Validator first rejects an empty list, or for names an
 * empty element, and INVALID_ARGUMENT is reported with no request.
 */
package unnamed;

import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.network.SakashoRequest;

/**
 * Reads other players' saved data by player id and namespace.
 */
public class PlayerDataApi {

    private PlayerDataApi() {
    }

    public static void getPlayerData(int[] playerIds, String[] names, ResponseCallback callback) {
        try {
            Validator.validate(playerIds);
            Validator.validate(names);
        } catch (IllegalArgumentException e) {
            ErrorReporter.reportError(callback, ErrorCode.INVALID_ARGUMENT, null);
            return;
        }

        StringBuilder path = new StringBuilder();
        // Players [1, 2] and names ["a"] give /v1/players/1,2/a.
        path.append("/v1/players/").append(ByteUtil.join(playerIds, ","));
        path.append("/").append(StringCodec.joinUrlEncoded(names, ","));

        SakashoRequest request = new SakashoRequest();
        request.apiPath = path.toString();
        request.httpMethod = 0;
        request.send(new CookedResponseDelegate(callback));
    }
}
