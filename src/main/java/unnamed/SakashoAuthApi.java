/*
 * Provides static entry points for player authentication: status checks, token requests, session
 * login, logins through several linked accounts, device activation, and per-game local storage of
 * the player token and device name. Most flows chain asynchronous steps through callbacks. A login
 * or status check runs first, its onSuccess builds a JSON body whose player_tokens come from
 * stored preferences, and a SakashoRequest is sent with a result callback. PlayerTokenCallback
 * stores a returned token and device name and then runs authenticateSakashoLogin, which ends in
 * SessionResponseCallback. StatusResponseCallback turns certain authentication failures of
 * /v1/status into a filtered success carrying is_created.
 */
package unnamed;

import java.net.HttpURLConnection;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import jp.obtarel.sakasho.core.SakashoSystem;
import jp.obtarel.sakasho.core.aoitsuru.SakashoLogin;
import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.network.SakashoRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SakashoAuthApi {
    static final String TAG = SakashoAuthApi.class.getSimpleName();
    // "is_created" values reported by StatusResponseCallback
    private static int createdCodeExisting = 2;
    /**
     * This default is also what a DEVICE_CHANGED status reports, because only
     * AUTHENTICATION_FAILED switches to createdCodeExisting.
     */
    private static int createdCodeNew = 0;

    /**
     * Never instantiated; every method is static and the callbacks are nested classes.
     */
    private SakashoAuthApi() {
    }

    /**
     * When the status reply is AUTHENTICATION_FAILED, this variant deletes the stored data of the
     * reported active game before replying with is_created 2.
     */
    public static void checkStatus(ResponseCallback responseCallback) {
        SakashoRequest sakashoRequest = new SakashoRequest();
        sakashoRequest.apiPath = "/v1/status";
        sakashoRequest.send(new CookedResponseDelegate(new StatusResponseCallback(responseCallback, false)));
    }

    /**
     * Same /v1/status request, but skipDataCleanup is set, so an AUTHENTICATION_FAILED reply
     * leaves the active game's stored data in place.
     */
    public static void checkStatusKeepingData(ResponseCallback responseCallback) {
        SakashoRequest sakashoRequest = new SakashoRequest();
        sakashoRequest.apiPath = "/v1/status";
        sakashoRequest.send(new CookedResponseDelegate(new StatusResponseCallback(responseCallback, true)));
    }

    /**
     * Asks the server for a new player token under a freshly generated device name;
     * PlayerTokenCallback receives that same name and saves it together with the returned token.
     */
    public static void requestPlayerToken(final ResponseCallback responseCallback) {
        SakashoSystem.getLogger();
        // A new UUID is generated on every call; unlike postAuthRequest, no stored device name is
        // reused here.
        final String generatedDeviceName = SakashoSystem.createUuid();
        final JSONObject object = new JSONObject();
        try {
            object.put("device_name", generatedDeviceName);
            object.put("player_tokens", buildPlayerTokensJson(SakashoSystem.getGameId()));
            // Calls buildPlayerTokensJson with an empty string; what that yields depends on
            // SakashoSystem.getGameIds(String).
            object.put("previous_game_version_info", buildPlayerTokensJson(""));
        } catch (final JSONException e) {
            // When the body cannot be built, the error goes to the caller and no request is sent.
            ErrorReporter.reportError(responseCallback, "Can't build json object: " + e.getMessage());
            return;
        }
        SakashoRequest sakashoRequest = new SakashoRequest();
        sakashoRequest.apiPath = "/v1/token/player";
        // The account id is passed as the request's active game id, and device data is attached.
        sakashoRequest.setActiveGameId(SakashoSystem.getAccountId()).setDeviceData(true);
        sakashoRequest.httpMethod = 1;
        sakashoRequest.requestBody = new JsonBody(object.toString());
        // Unlike checkStatus, the callback is handed to sendRaw directly without a
        // CookedResponseDelegate wrapper, and PlayerTokenCallback parses the raw body itself.
        sakashoRequest.sendRaw(new PlayerTokenCallback(responseCallback, generatedDeviceName));
    }

    /**
     * Runs SakashoLogin first, and only when it succeeds sends the stored player tokens to
     * /v3/token/session. SessionResponseCallback then records the session and forwards to
     * responseCallback. A null responseCallback is tolerated by the call id and by the login
     * failure path.
     */
    public static void authenticateSakashoLogin(final ResponseCallback responseCallback) {
        SakashoSystem.getLogger();
        SakashoLogin.loginAndRespond(new ResponseCallback() {
            @Override
            public int getCallId() {
                // Returns the caller's call id, or 0 when there is no caller callback; the same
                // fallback recurs in the other wrappers below.
                return responseCallback != null ? responseCallback.getCallId() : 0;
            }

            @Override
            public void onSuccess(int statusCode, HttpHeader[] headers, byte[] body) {
                JSONObject json = new JSONObject();
                try {
                    // A game lacking either a stored token or a device name is simply absent from
                    // player_tokens, so the session request may carry an empty array.
                    json.put("player_tokens", SakashoAuthApi.buildPlayerTokensJson(SakashoSystem.getGameId()));
                }
                catch (JSONException e) {
                    ErrorReporter.reportError(responseCallback, "Can't build json object: " + e.getMessage());
                    return;
                }
                SakashoRequest sakashoRequest = new SakashoRequest();
                sakashoRequest.apiPath = "/v3/token/session";
                sakashoRequest.setActiveGameId(SakashoSystem.getAccountId()).setDeviceData(true);
                sakashoRequest.httpMethod = 1;
                sakashoRequest.requestBody = new JsonBody(json.toString());
                sakashoRequest.sendRaw(new SessionResponseCallback(responseCallback));
            }

            @Override
            public void onFailure(int statusCode, String message, byte[] body) {
                // A login failure is forwarded unchanged; with no caller callback it is dropped.
                if (responseCallback != null) {
                    responseCallback.onFailure(statusCode, message, body);
                }
            }
        });
    }

    /**
     * Builds only the passphrase part of the body; postAuthRequest adds device_name and
     * player_tokens after its status check succeeds.
     */
    public static void loginWithPassphrase(int playerId, String passphrase, boolean keepOtherPlayerDevices, ResponseCallback responseCallback) {
        try {
            JSONObject jObject = new JSONObject();
            jObject.put("passphrase", passphrase);
            jObject.put("original_player_id", playerId);
            jObject.put("keep_other_player_devices", keepOtherPlayerDevices);
            postAuthRequest(jObject, "/v1/token/passphrase_with_player_id", responseCallback);
        } catch (JSONException e) {
            ErrorReporter.reportError(responseCallback, "Can't build json object: " + e.getMessage());
            return;
        }
    }

    /**
     * Same flow as loginWithPassphrase, with an access token in place of the passphrase and player
     * id.
     */
    public static void loginWithFacebookToken(String accessToken, boolean keepOtherPlayerDevices, ResponseCallback responseCallback) {
        try {
            JSONObject jObject = new JSONObject();
            jObject.put("access_token", accessToken);
            jObject.put("keep_other_player_devices", keepOtherPlayerDevices);
            postAuthRequest(jObject, "/v1/token/facebook", responseCallback);
        } catch (JSONException e) {
            ErrorReporter.reportError(responseCallback, "Can't build json object: " + e.getMessage());
            return;
        }

    }

    public static void loginWithTwitterLinkage(boolean keepOtherPlayerDevices, final ResponseCallback responseCallback) {
        TwitterLinkage.requestCreatePlayerAuthentication(keepOtherPlayerDevices, responseCallback);
    }

    /**
     * Posts a caller-built body to its own token path through postAuthRequest; the caller's object
     * itself receives device_name and player_tokens before it is sent.
     */
    public static void loginWithTwitter(final JSONObject object, final ResponseCallback responseCallback) {
        SakashoSystem.getLogger();
        new StringBuilder("requestBody ").append(object.toString());
        final String pathname = "/v1/token/twitter";
        postAuthRequest(object, pathname, responseCallback);
    }

    public static void loginWithLineLinkage(final boolean keepOtherPlayerDevices, final ResponseCallback responseCallback) {
        LineLinkage.startLineLogin(keepOtherPlayerDevices, responseCallback);
    }

    public static void loginWithLine(final JSONObject object, final ResponseCallback responseCallback) {
        SakashoSystem.getLogger();
        new StringBuilder("requestBody ").append(object.toString());
        final String path = "/v1/token/line";
        postAuthRequest(object, path, responseCallback);
    }

    public static void loginWithFacebookLinkage(final boolean keepOtherPlayerDevices, final ResponseCallback responseCallback) {
        FacebookLinkage.startFacebookLogin(keepOtherPlayerDevices, responseCallback);
    }

    public static void loginWithFacebookV2(final JSONObject object, final ResponseCallback responseCallback) {
        SakashoSystem.getLogger();
        new StringBuilder("requestBody ").append(object.toString());
        final String path = "/v2/token/facebook";
        postAuthRequest(object, path, responseCallback);
    }

    /**
     * Shared path for the token login endpoints. It first runs a /v1/status check through
     * checkStatus; when that check succeeds it sends the caller's object, with device_name and
     * player_tokens added, to path and answers through PlayerTokenCallback. The status check's
     * success body is never read, so when StatusResponseCallback turns an AUTHENTICATION_FAILED or
     * DEVICE_CHANGED failure into onSuccess, the login proceeds in the same way.
     */
    private static void postAuthRequest(final JSONObject object, final String path, final ResponseCallback responseCallback) {
        try {
            // org.json's toString yields null when serialization fails; that case is reported as
            // INVALID_ARGUMENT before any network call.
            if (object.toString() == null) {
                throw new IllegalArgumentException("string validate error, string is null");
            }
        }
        catch (IllegalArgumentException ex) {
            ErrorReporter.reportError(responseCallback, ErrorCode.INVALID_ARGUMENT, null);
            return;
        }
        checkStatus(new ResponseCallback() {
            @Override
            public int getCallId() {
                return (responseCallback != null) ? responseCallback.getCallId() : 0;
            }

            @Override
            public void onSuccess(int statusCode, final HttpHeader[] headers, final byte[] body) {
                SakashoSystem.getLogger();
                new StringBuilder("createPlayerFrom() requestBody: ").append(object.toString());
               String deviceName = null;
               boolean generateName=true;
                // A stored device name is reused only when a final game id is already set and a
                // name is stored on the device; otherwise a fresh UUID is used. For example, a
                // login with no final game id yet always gets a new UUID.
                if (SakashoSystem.getFinalGameId() != null) {
                    final String storedName = SakashoSystem.readFromDevice("sakasho_random_uuid");
                    if (storedName != null){
                        deviceName = storedName;
                        generateName = false;
                    }
                }
                if (generateName) {
                    deviceName = SakashoSystem.createUuid();
                }

                try {
                    // put replaces any device_name or player_tokens the caller may already have
                    // placed in the object.
                    object.put("device_name", deviceName);
                    object.put("player_tokens", SakashoAuthApi.buildPlayerTokensJson(SakashoSystem.getGameId()));
                }
                catch (JSONException e) {
                    ErrorReporter.reportError(responseCallback, "Can't build json object: " + e.getMessage());
                    return;
                }
                final SakashoRequest sakashoRequest = new SakashoRequest();
                sakashoRequest.apiPath = path;
                sakashoRequest.setActiveGameId(SakashoSystem.getAccountId()).setDeviceData(true);
                // This path uses httpMethod 2, while requestPlayerToken and the session and
                // activation requests use 1.
                sakashoRequest.httpMethod = 2;
                sakashoRequest.requestBody = new JsonBody(object.toString());
                // The chosen deviceName travels on to PlayerTokenCallback, so the value saved with
                // the returned token is the one sent here.
                sakashoRequest.sendRaw(new PlayerTokenCallback(responseCallback,deviceName));
            }

            @Override
            public void onFailure(int statusCode, String message, byte[] body) {
                if (responseCallback != null) {
                    responseCallback.onFailure(statusCode, message, body);
                }
            }
        });
    }

    /**
     * One entry per game id from SakashoSystem.getGameIds(namespace); a game lacking either a token or a device
     * name is skipped, so the array may be empty.
     */
    private static JSONArray buildPlayerTokensJson(String namespace) throws JSONException {
        JSONArray jsonArray = new JSONArray();
        for (String gameId : SakashoSystem.getGameIds(namespace)) {
            final String playerToken = SakashoSystem.readPreferenceFrom(gameId, "SAKASHO_TOKEN_KEY");
            final String deviceName = SakashoSystem.readPreferenceFrom(gameId, "sakasho_random_uuid");
            SakashoSystem.getLogger();
            new StringBuilder("gameId=").append(gameId).append(", playerToken=").append(playerToken).append(", deviceName=").append(deviceName);
            if (playerToken != null && deviceName != null) {
                JSONObject entry = new JSONObject();
                entry.put("game_id", gameId);
                entry.put("player_token", playerToken);
                entry.put("device_name", deviceName);
                jsonArray.put(entry);
            }
        }
        return jsonArray;
    }

    /**
     * Moves the live token and device name of gameId into .backup keys and removes the live keys,
     * returning true only if every attempted step succeeded. An existing backup is never
     * overwritten. If either .backup key is already present, no copying happens at all and the
     * live values are simply removed.
     */
    public static boolean backupPlayerData(String gameId) {
        boolean success = true;
        final String tokenBackup = SakashoSystem.readPreferenceFrom(gameId, "SAKASHO_TOKEN_KEY.backup");
        boolean hasBackup = false;
        if (tokenBackup != null || SakashoSystem.readPreferenceFrom(gameId, "sakasho_random_uuid.backup") != null) {
            hasBackup = true;
        }
        if (!hasBackup) {
            final boolean tokenSaved = SakashoSystem.savePreferenceForActivity(gameId, "SAKASHO_TOKEN_KEY.backup", SakashoSystem.readPreferenceFrom(gameId, "SAKASHO_TOKEN_KEY"));
            final boolean nameSaved = SakashoSystem.savePreferenceForActivity(gameId, "sakasho_random_uuid.backup", SakashoSystem.readPreferenceFrom(gameId, "sakasho_random_uuid"));
            // If either copy fails, the live keys stay in place and false is returned.
            success = (tokenSaved && nameSaved);
        }
        if (success) {
            success = SakashoSystem.removePreferenceFrom(gameId, "SAKASHO_TOKEN_KEY");
            // The device-name removal is evaluated before success, so it runs even when the token
            // removal failed; true needs both removals to succeed.
            if (SakashoSystem.removePreferenceFrom(gameId, "sakasho_random_uuid") && success) {
                success = true;
            }
            else {
                success = false;
            }
        }
        return success;
    }

    /**
     * Deletes all stored game data first, then starts a fresh SakashoLogin whose outcome is
     * discarded. Its callback has call id 0 and empty handlers, so the caller learns nothing of
     * it.
     */
    public static void logout() {
        SakashoSystem.clearAllGameData();
        SakashoSystem.getLogger();
        SakashoLogin.loginAndRespond(new ResponseCallback() {
            @Override
            public int getCallId() {
                return 0;
            }

            @Override
            public void onFailure(int statusCode, String message, byte[] body) {
            }

            @Override
            public final void onSuccess(int statusCode, HttpHeader[] headers, byte[] body) {
            }
        });
    }

    /**
     * Replies synchronously without any request, sending 200, no headers and the body
     * {"device_name": value}. A name that was never stored becomes JSON null. responseCallback is
     * called without a null check, so it must be non-null.
     */
    public static void sendDeviceName(final String gameId, final ResponseCallback responseCallback) {
        Object deviceName = SakashoSystem.readPreferenceFrom(gameId, "sakasho_random_uuid");
        if (deviceName == null) {
            // JSONObject.NULL keeps the key present with a JSON null value, since org.json's put
            // with a Java null removes the key instead.
            deviceName = JSONObject.NULL;
        }
        try {
            final JSONObject jsonObject = new JSONObject();
            jsonObject.put("device_name", deviceName);
            responseCallback.onSuccess(HttpURLConnection.HTTP_OK, new HttpHeader[0], ByteUtil.toBytes(jsonObject.toString()));
        }
        catch (JSONException ex) {
            ErrorReporter.reportError(responseCallback, ErrorCode.JSON_ERROR, null);
        }
    }

    /**
     * Same synchronous reply as sendDeviceName, read from SAKASHO_TOKEN_KEY and returned under
     * user_token.
     */
    public static void sendUserToken(final String gameId, final ResponseCallback responseCallback) {
        Object userToken = SakashoSystem.readPreferenceFrom(gameId, "SAKASHO_TOKEN_KEY");
        if (userToken == null) {
            userToken = JSONObject.NULL;
        }
        try {
            final JSONObject jsonObject = new JSONObject();
            jsonObject.put("user_token", userToken);
            responseCallback.onSuccess(HttpURLConnection.HTTP_OK, new HttpHeader[0], ByteUtil.toBytes(jsonObject.toString()));
        }
        catch (JSONException ex) {
            ErrorReporter.reportError(responseCallback, ErrorCode.JSON_ERROR, null);
        }
    }

    /**
     * The argument order is value then gameId, the reverse of savePreferenceForActivity's
     * gameId-first order, and the save result is discarded.
     */
    public static void saveDeviceName(final String deviceName, final String gameId) {
        SakashoSystem.savePreferenceForActivity(gameId, "sakasho_random_uuid", deviceName);
    }

    /**
     * Same argument order as saveDeviceName, with the save result likewise discarded.
     */
    public static void saveUserToken(final String userToken, final String gameId) {
        SakashoSystem.savePreferenceForActivity(gameId, "SAKASHO_TOKEN_KEY", userToken);
    }

    /**
     * A failed login step is passed on to responseCallback; the login callback's getCallId is
     * always 0.
     */
    public static void activateDevice(final ResponseCallback responseCallback) {
        SakashoSystem.getLogger();
        // PushRegistration's server version is cleared here before login and again after the final
        // status check succeeds.
        PushRegistration.clearServerVersion();
        // The chain runs SakashoLogin, then sends player_tokens to /v3/token/activate_device, then
        // runs checkStatus. The caller's onSuccess receives the status check's result, not the
        // activation response.
        SakashoLogin.loginAndRespond(new ResponseCallback() {
            @Override
            public int getCallId() {
                return 0;
            }

            @Override
            public void onSuccess(int statusCode, HttpHeader[] headers, byte[] body) {
                final JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("player_tokens", SakashoAuthApi.buildPlayerTokensJson(SakashoSystem.getGameId()));
                }
                catch (JSONException ex) {
                    ErrorReporter.reportError(responseCallback, "Can't build json object: " + ex.getMessage());
                    return;
                }
                final SakashoRequest sakashoRequest = new SakashoRequest();
                sakashoRequest.apiPath = "/v3/token/activate_device";
                sakashoRequest.setActiveGameId(SakashoSystem.getAccountId()).setDeviceData(true);
                sakashoRequest.httpMethod = 1;
                sakashoRequest.requestBody = new JsonBody(jsonObject.toString());
                sakashoRequest.sendRaw(new ResponseCallback() {
                    @Override
                    public final int getCallId() {
                        // These inner callbacks call responseCallback without a null check, so
                        // activation requires a non-null callback.
                        return responseCallback.getCallId();
                    }

                    @Override
                    public final void onSuccess(final int statusCode, final HttpHeader[] headers, final byte[] body) {
                        // Because checkStatus runs with cleanup enabled, an AUTHENTICATION_FAILED
                        // status here deletes the active game's data and then arrives as a success
                        // with is_created 2.
                        SakashoAuthApi.checkStatus(new ResponseCallback() {
                            @Override
                            public final int getCallId() {
                                return (responseCallback != null) ? responseCallback.getCallId() : 0;
                            }

                            @Override
                            public final void onSuccess(final int statusCode, final HttpHeader[] headers, final byte[] body) {
                                PushRegistration.clearServerVersion();
                                responseCallback.onSuccess(statusCode, headers, body);
                            }

                            @Override
                            public final void onFailure(final int statusCode, final String message, final byte[] body) {
                                if (responseCallback != null) {
                                    responseCallback.onFailure(statusCode, message, body);
                                }
                            }
                        });
                    }

                    @Override
                    public final void onFailure(final int statusCode, final String message, final byte[] body) {
                        responseCallback.onFailure(statusCode, message, body);
                    }
                });
            }

            @Override
            public void onFailure(int statusCode, String message, byte[] body) {
                if (responseCallback != null) {
                    responseCallback.onFailure(statusCode, message, body);
                }
            }
        });
    }

    /**
     * Adapts /v1/status replies. Success passes straight through. Failures are classified, and
     * AUTHENTICATION_FAILED or DEVICE_CHANGED become a success whose body is trimmed to SAKASHO_
     * keys plus is_created.
     */
    static final class StatusResponseCallback implements ResponseCallback {
        private ResponseCallback delegate;
        /**
         * Set only by checkStatusKeepingData; it suppresses deleting the active game's data on
         * AUTHENTICATION_FAILED.
         */
        private boolean skipDataCleanup;

        public StatusResponseCallback(ResponseCallback delegate, boolean skipDataCleanup) {
            this.delegate = delegate;
            this.skipDataCleanup = skipDataCleanup;
        }

        @Override
        public int getCallId() {
            return this.delegate != null ? this.delegate.getCallId() : 0;
        }

        @Override
        public void onSuccess(int httpStatus, HttpHeader[] headers, byte[] body) {
            if (this.delegate != null) {
                this.delegate.onSuccess(httpStatus, headers, body);
            }
        }

        @Override
        public void onFailure(int httpStatus, String status, byte[] body) {
            if (this.delegate == null)
                return;

            // The resolved string is compared below against ErrorCode message values, not against
            // HTTP codes.
            String responseStatus = ResponseParser.resolveErrorCode(status, body);
            int createdCode = SakashoAuthApi.createdCodeNew;
            final JSONObject responseJson = ResponseParser.parseJson(body);
            // A generic AUTH_ERROR is refined by the body's message field. For example, a message
            // equal to DEVICE_CHANGED's message yields DEVICE_CHANGED, and a missing or unmatched
            // message yields UNRECOGNIZED_AUTH_ERROR.
            if (responseStatus.equals(ErrorCode.AUTH_ERROR.message)) {
                final String message = JsonHelper.optStringOr(responseJson, "message", null);
                ErrorCode errorCode = ErrorCode.AUTHENTICATION_FAILED;
                if (!(errorCode.message).equals(message)) {
                    errorCode = ErrorCode.DEVICE_CHANGED;
                    if (!(errorCode.message).equals(message)) {
                        errorCode = ErrorCode.GAME_CHANGED;
                        if (!(errorCode.message).equals(message)) {
                            errorCode = ErrorCode.UNRECOGNIZED_AUTH_ERROR;
                        }
                    }
                }
                // Both the HTTP status and the status text are replaced with the refined
                // ErrorCode's code and message, so the delegate sees those values rather than the
                // server's.
                httpStatus = errorCode.code;
                responseStatus = errorCode.message;
            }
            // Every other outcome, including GAME_CHANGED and UNRECOGNIZED_AUTH_ERROR, is
            // forwarded as a failure.
            if (!responseStatus.equals(ErrorCode.AUTHENTICATION_FAILED.message) && !responseStatus.equals(ErrorCode.DEVICE_CHANGED.message)) {
                this.delegate.onFailure(httpStatus, responseStatus, body);
            } else {
                if (responseStatus.equals(ErrorCode.AUTHENTICATION_FAILED.message)) {
                    // AUTHENTICATION_FAILED reports is_created 2; DEVICE_CHANGED keeps the default
                    // 0 and skips the data cleanup below.
                    createdCode = SakashoAuthApi.createdCodeExisting;
                    final String gameId = JsonHelper.optStringOr(responseJson, "active_game_id", null);
                    if (gameId == null) {
                        // Without active_game_id there is no game whose data could be cleared, so
                        // the reply is rejected as INVALID_RESPONSE.
                        ErrorReporter.reportError(this.delegate, ErrorCode.INVALID_RESPONSE, "Illegal JSON response: " + ByteUtil.asString(body));
                        return;
                    }
                    // With skipDataCleanup set (checkStatusKeepingData) the stored data for the active
                    // game is kept; otherwise a failed delete aborts with an error.
                    if (!this.skipDataCleanup && !SakashoSystem.clearGameData(gameId)) {
                        ErrorReporter.reportError(this.delegate, "Unable to delete previous user's data");
                        return;
                    }
                }
                // From here the failure body reaches the delegate as a success.
                this.filterResponse(body, createdCode);
            }
        }

        /**
         * Keeps only keys starting with SAKASHO_, adds is_created, and replies with 200 and no
         * headers. For example, {"SAKASHO_CURRENT_DATE_TIME":1,"message":"x"} with value 2 becomes
         * {"SAKASHO_CURRENT_DATE_TIME":1,"is_created":2}.
         */
        private void filterResponse(final byte[] bytes, final int value) {
            final String raw = ByteUtil.asString(bytes);
            try {
                final JSONObject json = new JSONObject(raw);
                // names() returns a separate array, so removing keys from json inside the loop
                // does not disturb the iteration.
                final JSONArray keys = json.names();
                for (int i = 0; i < keys.length(); ++i) {
                    final String key = keys.getString(i);
                    if (!key.startsWith("SAKASHO_")) {
                        json.remove(key);
                    }
                }
                json.put("is_created", value);
                this.delegate.onSuccess(HttpURLConnection.HTTP_OK, new HttpHeader[0], ByteUtil.toBytes(json.toString()));
            }
            catch (JSONException ex) {
                // A body that is not a JSON object is reported as INVALID_RESPONSE.
                ErrorReporter.reportError(this.delegate, ErrorCode.INVALID_RESPONSE, "Can't create JSON: " + raw);
            }
        }
    }

    /**
     * Finishes a token request. It stores the returned token and the chosen device name, then logs
     * in and opens a session, and forwards the session reply with its body filtered against
     * PRESERVED_KEYS.
     */
    static final class PlayerTokenCallback implements ResponseCallback {
        /**
         * Key set handed to JsonHelper.filterJson when building the final reply to the delegate.
         */
        private static final Set<String> PRESERVED_KEYS = Collections.unmodifiableSet(
            new HashSet<String>(
                Arrays.asList(
                    new String[]{
                        "player_id",
                        "player_account_status",
                    }
                )
            )
        );
        private ResponseCallback delegate;
        private String deviceName;

        public PlayerTokenCallback(ResponseCallback delegate, String deviceName) {
            this.delegate = delegate;
            this.deviceName = deviceName;
        }

        @Override
        public int getCallId() {
            return this.delegate != null ? this.delegate.getCallId() : 0;
        }

        @Override
        public void onFailure(int httpStatus, String status, byte[] body) {
            if (this.delegate != null) {
                this.delegate.onFailure(httpStatus, status, body);
            }
        }

        @Override
        public void onSuccess(int httpStatus, HttpHeader[] headers, byte[] body) {
            final String json = ByteUtil.asString(body);
            SakashoSystem.getLogger();
            new StringBuilder("onSuccess: ").append(json);
            String playerToken;
            String activeGameId;
            try {
                JSONObject jObject = new JSONObject(json);
                // Both player_token and active_game_id are required; if either is missing,
                // INVALID_RESPONSE is reported before any state changes.
                playerToken = jObject.getString("player_token");
                activeGameId = jObject.getString("active_game_id");
            } catch (JSONException e) {
                ErrorReporter.reportError(this.delegate, ErrorCode.INVALID_RESPONSE, "Can't parse response JSON: " + json);
                return;
            }
            // The final game id is set before clearing and saving, and it stays set even if those
            // later steps fail.
            SakashoSystem.setFinalGameId(activeGameId);
            // Old data for the active game is cleared before the new token is written; a failed
            // clear stops the flow with nothing saved.
            if (!SakashoSystem.clearGameData(activeGameId)) {
                ErrorReporter.reportError(this.delegate, "Can't clear old player values");
                return;
            }
            // If the token save fails, the device-name save is skipped by short-circuit; both keys
            // are then removed, so no half-written pair remains.
            if (!SakashoSystem.saveToDevice("SAKASHO_TOKEN_KEY", playerToken) || !SakashoSystem.saveToDevice("sakasho_random_uuid", this.deviceName)) {
                SakashoSystem.removeFromDevice("SAKASHO_TOKEN_KEY");
                SakashoSystem.removeFromDevice("sakasho_random_uuid");
                ErrorReporter.reportError(this.delegate, "Can't store player token or device name: " + playerToken + ", " + this.deviceName);
                return;
            }

            // The session login runs only once both values are stored; its failure is forwarded
            // and its success is filtered.
            SakashoAuthApi.authenticateSakashoLogin(new ResponseCallback() {
                @Override
                public int getCallId() {
                    return PlayerTokenCallback.this.delegate != null ? PlayerTokenCallback.this.delegate.getCallId() : 0;
                }

                @Override
                public void onSuccess(int httpStatus, HttpHeader[] headers, byte[] body) {
                    if (PlayerTokenCallback.this.delegate != null) {
                        String text = ByteUtil.asString(body);
                        try {
                            JSONObject response = new JSONObject(text);
                            response = JsonHelper.filterJson(response, PRESERVED_KEYS, true);
                            PlayerTokenCallback.this.delegate.onSuccess(httpStatus, headers,
                                ByteUtil.toBytes(response.toString()));
                        } catch (JSONException e) {
                            // By this point SessionResponseCallback has already recorded the
                            // session, so an unparsable body is reported even though the session
                            // is in place.
                            ErrorReporter.reportError(PlayerTokenCallback.this.delegate, "Can't parse response json: " + text);
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, String message, byte[] body) {
                    if (PlayerTokenCallback.this.delegate != null) {
                        PlayerTokenCallback.this.delegate.onFailure(statusCode, message, body);
                    }
                }
            });

        }
    }
}
