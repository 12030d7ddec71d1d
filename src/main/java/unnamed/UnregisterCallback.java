/*
 * Receives the registration id while disabling push. It always sends the unregister request for
 * that id, clears the server-version marker only when the request succeeds, and passes every
 * outcome to the wrapped callback under that callback's call id.
 */
package unnamed;

final class UnregisterCallback implements PushRegistration.RegistrationIdCallback {

    final ResponseCallback callback;

    UnregisterCallback(final ResponseCallback responseCallback) {
        this.callback = responseCallback;
    }

    @Override
    public final void onRegistrationIdReceived(final String registrationId) {
        // registrationId may be "" if none was stored and registration did not finish in time;
        // Validator.validate then decides whether this becomes INVALID_DEVICE_TOKEN.
        DeviceTokenApi.unregisterDeviceToken(registrationId, new ResponseCallback() {

            @Override
            public final void onFailure(final int statusCode, final String reason,
                    final byte[] responseBody) {
                callback.onFailure(statusCode, reason, responseBody);
            }

            @Override
            public final void onSuccess(final int statusCode, final HttpHeader[] responseHeaders,
                    final byte[] responseBody) {
                // After a failed request the marker stays current while the flag is off, so
                // CheckStatusCallback will send the unregister request again.
                PushRegistration.clearServerVersion();
                callback.onSuccess(statusCode, responseHeaders, responseBody);
            }

            @Override
            public int getCallId() {
                return callback.getCallId();
            }
        });
    }
}
