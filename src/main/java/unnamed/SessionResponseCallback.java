package unnamed;

import jp.obtarel.sakasho.core.SakashoSystem;
import jp.obtarel.sakasho.core.aoitsuru.SakashoLogin;
import jp.obtarel.sakasho.core.network.SakashoRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Installs a session from a /v3/token/session response and resets cached responses for the new
 * player.
 */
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
        String json = ByteUtil.bytesToString(data);
        SakashoSystem.h();
        String tag = PlayerAuthApi.TAG;
        new StringBuilder("onSuccess: ").append(json);
        int playerId;
        String game_id;
        JSONObject currentDateJson;
        int bootTime;
        try {
            JSONObject After = new JSONObject(json);
            playerId = After.getInt("player_id");
            game_id = After.getString("active_game_id");
            currentDateJson = After.getJSONObject("setting");
            // The game id is set as soon as it is read, so a later parse failure still leaves the
            // new game id active.
            SakashoSystem.c(game_id);
            bootTime = After.getInt("SAKASHO_CURRENT_DATE_TIME");
        } catch (JSONException e) {
            ErrorReporter.reportErrorWithCode(this.delegate, ErrorCode2.INVALID_RESPONSE, "Can't parse response JSON: " + json);
            return;
        }
        SakashoRequest.a(playerId);
        String session = SakashoRequest.b();
        // The session id is read after SakashoRequest.a(playerId); a null id is reported as
        // INVALID_RESPONSE and the delegate never gets success.
        if (session == null) {
            ErrorReporter.reportErrorWithCode(this.delegate, ErrorCode2.INVALID_RESPONSE, "Can't get session id");
        } else {
            SakashoSystem.h();
            String TAG = PlayerAuthApi.TAG;
            new StringBuilder("player_session_id=\"").append(session).append("\"");
            SakashoLogin.updateSessionId(session);
            SakashoSystem.a(bootTime);
            // Cached responses belong to the previous session, so the whole cache is cleared.
            ResponseCache.instance.clear();
            try {
                SakashoSystem.a(currentDateJson);
            } catch (JSONException ignored) {
                SakashoSystem.h();
                String TAG2 = PlayerAuthApi.TAG;
                new StringBuilder("Can't read settings from response: ").append(json);
            }
            if (this.delegate != null) {
                this.delegate.onSuccess(status, headers, data);
            }
        }
    }

    @Override
    public int getTag() {
        return delegate != null ? delegate.getTag() : 0;
    }
}
