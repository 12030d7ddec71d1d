/*
 * Receives the registration id while enabling push. If the server-version marker does not match
 * the current app version, it switches the local opt-in flag on and registers the token, recording
 * the marker after a successful request. Otherwise it replies at once with a 200, no headers and
 * an empty body, without sending a request.
 */
package unnamed;

import java.net.HttpURLConnection;

final class RegisterCallback implements PushRegistration.RegistrationIdCallback {

    final ResponseCallback callback;

    RegisterCallback(final ResponseCallback responseCallback) {
        this.callback = responseCallback;
    }

    @Override
    public final void onRegistrationIdReceived(final String registrationId) {
        // The flag is set before the request, so it stays on even if registration fails, and
        // CheckStatusCallback will later retry the registration.
        if (!PushRegistration.isServerVersionCurrent()) {

            // プッシュ通知を有効にする
            PushRegistration.enablePlayerPush();

            // サーバーに、登録リクエストを送信
            DeviceTokenApi.registerDeviceToken(registrationId, new ResponseCallback() {
                @Override
                public final void onFailure(final int statusCode, final String reason,
                        final byte[] responseBody) {
                    callback.onFailure(statusCode, reason, responseBody);
                }

                @Override
                public final void onSuccess(final int statusCode,
                        final HttpHeader[] responseHeaders, final byte[] responseBody) {
                    PushRegistration.storeServerVersion();
                    callback.onSuccess(statusCode, responseHeaders, responseBody);
                }

                @Override
                public int getCallId() {
                    return callback.getCallId();
                }
            });
        } else {
            // 既に登録済の場合、空レスポンス
            callback.onSuccess(HttpURLConnection.HTTP_OK, new HttpHeader[0], ByteUtil.EMPTY);
        }
    }
}
