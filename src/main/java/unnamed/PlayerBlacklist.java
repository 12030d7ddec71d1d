/*
 * Builds the requests for the player's blacklist and sends each one with the caller's callback
 * wrapped in CookedResponseDelegate, so results arrive on that callback. The reads put paging in
 * the query or one player id in the path. The add and remove calls first let Validator refuse a
 * null or empty id array, reporting INVALID_ARGUMENT with no request sent. They then join several
 * ids with commas into the path.
 */
package unnamed;

import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.network.SakashoRequest;

/**
 * The player's blacklist under /v1/player_blacklist.
 */
public class PlayerBlacklist {

    private PlayerBlacklist() {
    }

    /**
     * page and ipp go in unchecked; page 2 with ipp 20 gives /v1/player_blacklist?page=2&ipp=20.
     */
    public static void getBlacklist(int page, int ipp, ResponseCallback callback) {
        StringBuilder path = new StringBuilder();
        path.append("/v1/player_blacklist");
        path.append("?page=").append(page);
        path.append("&ipp=").append(ipp);

        SakashoRequest request = new SakashoRequest();
        request.apiPath = path.toString();
        request.send(new CookedResponseDelegate(callback));
    }

    /** Whether the given player is on this player's blacklist. */
    public static void isBlacklisted(int playerId, ResponseCallback callback) {
        SakashoRequest request = new SakashoRequest();
        request.apiPath = "/v1/player_blacklist/" + playerId;
        request.send(new CookedResponseDelegate(callback));
    }

    /** Whether this player is on the given player's blacklist. */
    public static void isOnBlacklistOf(int playerId, ResponseCallback callback) {
        SakashoRequest request = new SakashoRequest();
        request.apiPath = "/v1/player_blacklist/reverse/" + playerId;
        request.send(new CookedResponseDelegate(callback));
    }

    public static void addToBlacklist(int[] playerIds, ResponseCallback callback) {
        try {
            // Only a null or zero-length array is refused; the id values themselves are not
            // checked.
            Validator.validate(playerIds);
        } catch (IllegalArgumentException e) {
            ErrorReporter.reportError(callback, ErrorCode.INVALID_ARGUMENT, null);
            return;
        }

        SakashoRequest request = new SakashoRequest();
        // Ids [3, 8] give /v1/player_blacklist/3,8; removeFromBlacklist builds the same path and
        // differs only in httpMethod.
        request.apiPath = "/v1/player_blacklist/" + ByteUtil.join(playerIds, ",");
        request.httpMethod = 1;
        request.send(new CookedResponseDelegate(callback));
    }

    /** The ids go in the path, since a DELETE is sent without a body. */
    public static void removeFromBlacklist(int[] playerIds, ResponseCallback callback) {
        try {
            Validator.validate(playerIds);
        } catch (IllegalArgumentException e) {
            ErrorReporter.reportError(callback, ErrorCode.INVALID_ARGUMENT, null);
            return;
        }

        SakashoRequest request = new SakashoRequest();
        request.apiPath = "/v1/player_blacklist/" + ByteUtil.join(playerIds, ",");
        request.httpMethod = 3;
        request.send(new CookedResponseDelegate(callback));
    }
}
