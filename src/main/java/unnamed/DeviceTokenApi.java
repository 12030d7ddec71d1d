/*
 * Adds the push device token on the server or removes it. Both paths first validate the token and,
 * if validation throws, report INVALID_DEVICE_TOKEN through the callback without sending any
 * request. Registering sends a JSON body holding the token to the fixed device-token path, while
 * unregistering puts the token in the path and sends no body. The server's response reaches the
 * caller's callback through CookedResponseDelegate.
 */
package unnamed;

import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.http.CookedRequestBody;
import jp.obtarel.sakasho.core.network.SakashoRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * プッシュ通知用APIをサポートします。
 * 
 */
public final class DeviceTokenApi {

    /**
     * デバイストークンをサーバーに登録します。
     * @param deviceToken GCMから取得したデバイストークン
     * @param callback レスポンスコールバック
     */
    public static void registerDeviceToken(final String deviceToken,
            final ResponseCallback callback) {
        try {
            Validator.validate(deviceToken);
        } catch (final IllegalArgumentException e) {
            ErrorReporter.reportError(callback, ErrorCode.INVALID_DEVICE_TOKEN, null);
            return;
        }

        final StringBuilder sb = new StringBuilder();
        sb.append("/v1/push_notification/device_token");
        final String path = sb.toString();

        final String sendData;
        final JSONObject json = new JSONObject();
        try {
            // If the body cannot be built, a message is reported instead of an error code and no
            // request goes out.
            json.put("device_token", deviceToken);
            sendData = json.toString();
        } catch (final JSONException e) {
            ErrorReporter.reportError(callback, "Can't make JSON.");
            return;
        }

        final SakashoRequest request = new SakashoRequest();
        request.apiPath = path;
        request.httpMethod = 1;
        request.requestBody = new CookedRequestBody(sendData);
        request.send(new CookedResponseDelegate(callback));
    }

    /**
     * デバイストークンをサーバーから登録解除します。
     * @param deviceToken GCMから取得したデバイストークン
     * @param callback レスポンスコールバック
     */
    public static void unregisterDeviceToken(final String deviceToken,
            final ResponseCallback callback) {
        try {
            Validator.validate(deviceToken);
        } catch (final IllegalArgumentException e) {
            ErrorReporter.reportError(callback, ErrorCode.INVALID_DEVICE_TOKEN, null);
            return;
        }

        final StringBuilder sb = new StringBuilder();
        sb.append("/v1/push_notification/device_token");
        sb.append('/');
        // The token is URL-encoded and becomes the last path segment, so the path is the fixed
        // prefix, a slash, then the encoded token.
        sb.append(StringCodec.urlEncode(deviceToken));
        final String path = sb.toString();

        final SakashoRequest request = new SakashoRequest();
        request.apiPath = path;
        request.httpMethod = 3;
        request.send(new CookedResponseDelegate(callback));
    }
}
