/*
 * Brings the player's local push opt-in flag in line with the server-version marker once
 * PushRegistration.fetchRegistrationId hands over a registration id. If the player opted in but
 * the marker does not match the current app version, the token is registered; if the player opted
 * out but the marker still matches, the token is unregistered. If neither case applies, an
 * immediate 200 with no headers and an empty body is passed on. After a request succeeds, the
 * marker is written or cleared before the wrapped callback's onSuccess runs, so a later check sees
 * the new state.
 */
package unnamed;

import java.net.HttpURLConnection;

final class CheckStatusCallback implements PushRegistration.RegistrationIdCallback {

    /**
     * The caller's callback; both nested requests report through it and give its call id as their
     * own.
     */
    final ResponseCallback callback;

    CheckStatusCallback(final ResponseCallback responseCallback) {
        this.callback = responseCallback;
    }

    @Override
    public final void onRegistrationIdReceived(final String registrationId) {
        if (PushRegistration.isPlayerPushEnabled() && !PushRegistration.isServerVersionCurrent()) {
            // 登録済だがサーバーに転送していない場合、サーバーに登録リクエストを送る
            DeviceTokenApi.registerDeviceToken(registrationId, new ResponseCallback() {
                @Override
                public final void onFailure(final int statusCode, final String reason,
                        final byte[] responseBody) {
                    callback.onFailure(statusCode, reason, responseBody);
                }

                @Override
                public final void onSuccess(final int statusCode,
                        final HttpHeader[] responseHeaders, final byte[] responseBody) {
                    // The marker is written only after the server accepts the token, so a failed
                    // request leaves it stale and the next status check sends the registration
                    // again.
                    PushRegistration.storeServerVersion();
                    callback.onSuccess(statusCode, responseHeaders, responseBody);
                }

                @Override
                public int getCallId() {
                    return callback.getCallId();
                }
            });
        } else if (!PushRegistration.isPlayerPushEnabled() && PushRegistration.isServerVersionCurrent()) {
            // 未登録だが、サーバーに登録されている場合、サーバーから削除するリクエストを送る
            DeviceTokenApi.unregisterDeviceToken(registrationId, new ResponseCallback() {
                @Override
                public final void onFailure(final int statusCode, final String reason,
                        final byte[] responseBody) {
                    callback.onFailure(statusCode, reason, responseBody);
                }

                @Override
                public final void onSuccess(final int statusCode,
                        final HttpHeader[] responseHeaders, final byte[] responseBody) {
                    // The marker is cleared only after a successful unregister, so after a failure
                    // it still matches and the next check retries the removal.
                    PushRegistration.clearServerVersion();
                    callback.onSuccess(statusCode, responseHeaders, responseBody);
                }

                @Override
                public int getCallId() {
                    return callback.getCallId();
                }
            });
        } else {
            // 整合性が取れている場合、空のレスポンスを転送
            callback.onSuccess(HttpURLConnection.HTTP_OK, new HttpHeader[0], ByteUtil.EMPTY);
        }
    }
}
