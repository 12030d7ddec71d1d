/*
 * Completes a session login. It parses player_id, active_game_id, setting and
 * SAKASHO_CURRENT_DATE_TIME from a successful response, records the player and session through
 * SakashoRequest and SakashoLogin, and stores the server-time delta. It then empties the
 * ResponseCache and notifies settings listeners before forwarding the original response to the
 * delegate. Failures are passed through, a null delegate is skipped, and a malformed response is
 * reported as INVALID_RESPONSE before any state is changed.
 */
package unnamed;

import jp.obtarel.sakasho.core.SakashoSystem;
import jp.obtarel.sakasho.core.aoitsuru.SakashoLogin;
import jp.obtarel.sakasho.core.network.SakashoRequest;

import org.json.JSONException;
import org.json.JSONObject;

final class SessionResponseCallback implements ResponseCallback {
    final ResponseCallback delegate;

    SessionResponseCallback(ResponseCallback delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onFailure(int httpStatus, String status, byte[] body) {
        if (this.delegate != null) {
            this.delegate.onFailure(httpStatus, status, body);
        }
    }

    @Override
    public void onSuccess(int status, HttpHeader[] headers, byte[] data) {
        String json = ByteUtil.asString(data);
        SakashoSystem.getLogger();
        new StringBuilder("onSuccess: ").append(json);
        int playerId;
        String activeGameId;
        JSONObject setting;
        int serverTime;
        try {
            JSONObject response = new JSONObject(json);
            // All four fields are required; any one missing sends the flow to INVALID_RESPONSE
            // before player id, session or final game id are touched.
            playerId = response.getInt("player_id");
            activeGameId = response.getString("active_game_id");
            setting = response.getJSONObject("setting");
            serverTime = response.getInt("SAKASHO_CURRENT_DATE_TIME");
            // The game id is set only once the whole response has been read.
            SakashoSystem.setFinalGameId(activeGameId);
        } catch (JSONException e) {
            ErrorReporter.reportError(this.delegate, ErrorCode.INVALID_RESPONSE, "Can't parse response JSON: " + json);
            return;
        }
        SakashoRequest.updatePlayerId(playerId);
        String session = SakashoRequest.getSessionId();
        // The session id is read after SakashoRequest.updatePlayerId(playerId); a null id is reported as
        // INVALID_RESPONSE and the delegate never gets success.
        if (session == null) {
            ErrorReporter.reportError(this.delegate, ErrorCode.INVALID_RESPONSE, "Can't get session id");
        } else {
            SakashoSystem.getLogger();
            new StringBuilder("player_session_id=\"").append(session).append("\"");
            // The session id, boot time delta and cache clear are applied only on this non-null
            // branch.
            SakashoLogin.updateSessionId(session);
            SakashoSystem.saveBootTimeDelta(serverTime);
            // Every group is dropped, so responses cached before this session are no longer
            // returned by ResponseCache.get.
            ResponseCache.instance.clear();
            try {
                // A settings error is swallowed, and the delegate still gets success.
                SakashoSystem.notifyListeners(setting);
            } catch (JSONException ignored) {
                SakashoSystem.getLogger();
                new StringBuilder("Can't read settings from response: ").append(json);
            }
            if (this.delegate != null) {
                // The delegate receives the unmodified original status, headers and bytes.
                this.delegate.onSuccess(status, headers, data);
            }
        }
    }

    @Override
    public int getCallId() {
        // Returns the delegate's call id, or 0 when there is no delegate.
        return delegate != null ? delegate.getCallId() : 0;
    }
}
