/*
 * Public entry points for push notifications. Enable, disable and status calls each first check
 * Play services, then work through an asynchronous chain. Enable and disable ask the server
 * whether the player record exists (is_created), then fetch the registration id and hand it to
 * RegisterCallback or UnregisterCallback. The status call fetches the id through
 * CheckStatusCallback, which syncs server state first. The send methods build a recipient id
 * (comma-joined user ids, "@friends" or "@all") and post one JSON payload through a shared private
 * helper. Channel creation and the stored-data cleanup delegate to Android and to
 * PushRegistration.
 */
package unnamed;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;

import jp.obtarel.sakasho.app.SakashoPushNotificationReceiver;
import jp.obtarel.sakasho.core.SakashoSystem;
import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.http.CookedRequestBody;
import jp.obtarel.sakasho.core.network.SakashoRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * プッシュ通知のAPIをサポートします。
 * 
 */
public class PushApi {

    private static final String TAG = PushApi.class.getSimpleName();

    private PushApi() {
    }

    /**
     * プッシュ通知を使用可能かどうかを返します。常にtrueです。
     *
     * @return 使用可能の場合はtrue
     */
    public static boolean isAvailable() {
        return true;
    }

    /**
     * Builds a result handler for a JSON object carrying the GCM sender id. The id is stored
     * before initializeGcm runs because the registration task started there reads the sender id
     * back from storage.
     */
    public static JsonCallbacks.ResultCallback createSenderIdCallback() {
        return new JsonCallbacks.ResultCallback() {
            @Override
            public final void onResult(final JSONObject object) throws JSONException {
                final String senderId = JsonHelper.getStringOrNull(object, "android_gms_sender_id");
                // The getLogger call and the unused StringBuilder have no effect on state and can be
                // removed without changing behaviour.
                SakashoSystem.getLogger();
                new StringBuilder("Get sender id :").append(senderId);
                // If the key is absent, any sender id stored earlier stays, and GCM is not
                // initialized from this result.
                if (senderId != null) {
                    PushRegistration.storeSenderId(senderId);
                    PushRegistration.initializeGcm();
                }
            }
        };
    }

    /**
     * Maps the reserved value "do_not_collapse" to null so the receiver treats it as having no
     * collapse key. Null and any other value pass through unchanged; for example "news" stays
     * "news". The literal is the receiver of equals, so a null argument does not throw.
     */
    public static String normalizeCollapseKey(final String collapseKey) {
        return "do_not_collapse".equals(collapseKey) ? null : collapseKey;
    }

    /**
     * プッシュ通知レシーバーを設定します。
     *
     * @param listener プッシュ通知レシーバー
     */
    public static void setPushListener(final SakashoPushNotificationReceiver.Listener listener) {
        // The listener is held by the receiver class, which decides how arriving messages are
        // shown.
        SakashoPushNotificationReceiver.setListener(listener);
    }

    /**
     * 受け取ったIntentをプッシュ通知レシーバーに渡します。
     *
     * @param intent Activityが受け取ったintent
     */
    public static void handleNewIntent(final Intent intent) {
        SakashoPushNotificationReceiver.onNewIntent(intent);
    }

    /**
     * プッシュ通知を無効にします。
     *
     * @param callback {@link ResponseCallback onSuccess() }
     *        には、そのレスポンスとして "{}" が 渡されます。
     */
    public static void disablePushNotification(final ResponseCallback callback) {

        // Play Servicesの利用可能かチェック
        if (!PushRegistration.checkPlayServices()) {
            // A failed check may also have shown the Play services dialog or finished the activity
            // as a side effect of checkPlayServices.
            ErrorReporter.reportError(callback, ErrorCode.PLAY_SERVICES_UNAVAILABLE, null);
            return;
        }

        // The server's player status decides whether there is anything to disable; the wrapper
        // turns its JSON body into that decision.
        SakashoAuthApi.checkStatusKeepingData(new ResponseCallback() {
            @Override
            public final void onFailure(final int statusCode, final String reason,
                    final byte[] responseBody) {
                callback.onFailure(statusCode, reason, responseBody);
            }

            @Override
            public final void onSuccess(final int statusCode, final HttpHeader[] responseHeaders,
                    final byte[] responseBody) {
                // The body is decoded and parsed as a JSON object; anything that is not one is
                // reported as INVALID_RESPONSE.
                final String responseBodyString = ByteUtil.asString(responseBody);
                final JSONObject json;
                try {
                    json = new JSONObject(responseBodyString);
                } catch (final JSONException e) {
                    SakashoSystem.getLogger();
                    new StringBuilder("Can't parse response json: ").append(responseBodyString);
                    ErrorReporter.reportError(callback, ErrorCode.INVALID_RESPONSE, null);
                    return;
                }

                // Only an is_created value of exactly 1 counts as a created player; 0 or any other
                // number ends here with a "{}" body and the original status and headers.
                final int value = JsonHelper.getIntegerOrNull(json, "is_created").intValue();
                if (value != 1) {
                    // 未登録の場合、"{}" を返すだけ
                    callback.onSuccess(statusCode, responseHeaders, ByteUtil.toBytes("{}"));
                    return;
                }

                // 登録済の場合のみ、プッシュ通知の無効化リクエストを送る
                PushRegistration.disablePlayerPush();
                // The local opt-in flag is already cleared at this point, so it stays off even if
                // the later unregister request fails. UnregisterCallback then removes the token on
                // the server and clears the server-version marker on success.
                PushRegistration.fetchRegistrationId(new UnregisterCallback(callback));
            }

            @Override
            public int getCallId() {
                // The call id comes from the caller's callback, so the engine gets the response
                // under its own id.
                return callback.getCallId();
            }
        });
    }

    /**
     * プッシュ通知を有効にします。
     *
     * @param callback {@link ResponseCallback onSuccess() }
     *        には、そのレスポンスとして "{}" が 渡されます。
     */
    public static void enablePushNotification(final ResponseCallback callback) {

        // Play Servicesの利用可能かチェック
        if (!PushRegistration.checkPlayServices()) {
            // Same Play services gate as disabling, with the same possible dialog or activity
            // finish.
            ErrorReporter.reportError(callback, ErrorCode.PLAY_SERVICES_UNAVAILABLE, null);
            return;
        }

        // The same created-player check as disabling decides whether to go on to registration.
        SakashoAuthApi.checkStatusKeepingData(new ResponseCallback() {
            @Override
            public final void onFailure(final int statusCode, final String reason,
                    final byte[] responseBody) {
                callback.onFailure(statusCode, reason, responseBody);
            }

            @Override
            public final void onSuccess(final int statusCode, final HttpHeader[] responseHeaders,
                    final byte[] responseBody) {
                final String responseBodyString = ByteUtil.asString(responseBody);
                final JSONObject json;
                try {
                    json = new JSONObject(responseBodyString);
                } catch (final JSONException e) {
                    SakashoSystem.getLogger();
                    new StringBuilder("Can't parse response json: ").append(responseBodyString);
                    ErrorReporter.reportError(callback, ErrorCode.INVALID_RESPONSE, null);
                    return;
                }

                final int value = JsonHelper.getIntegerOrNull(json, "is_created").intValue();
                if (value != 1) {
                    // 未登録の場合、"{}" を返すだけ
                    callback.onSuccess(statusCode, responseHeaders, ByteUtil.toBytes("{}"));
                    return;
                }
                // The opt-in flag is not set here. RegisterCallback sets it only when the
                // server-version marker is stale; otherwise it answers with an empty 200 and
                // leaves the flag as it was.
                PushRegistration.fetchRegistrationId(new RegisterCallback(callback));
            }

            @Override
            public int getCallId() {
                return callback.getCallId();
            }
        });
    }

    /**
     * プッシュ通知が有効かどうかを確認します。
     *
     * @param callback レスポンスコールバック 成功時は{ "is_accepted": 有効な場合 1, 無効な場合 0}
     *        というJSONが渡されます。
     */
    public static void checkPushStatus(final ResponseCallback callback) {

        // Play Servicesの利用可能かチェック
        if (!PushRegistration.checkPlayServices()) {
            ErrorReporter.reportError(callback, ErrorCode.PLAY_SERVICES_UNAVAILABLE, null);
            return;
        }

        // Runs after CheckStatusCallback has synced the server. It ignores the body it is given
        // and replaces it with is_accepted built from the local opt-in flag, keeping the status
        // code and headers.
        final ResponseCallback statusCallback = new ResponseCallback() {

            @Override
            public void onSuccess(final int statusCode, final HttpHeader[] responseHeaders,
                    final byte[] responseBody) {
                final JSONObject object = new JSONObject();

                try {
                    // 登録状態チェック
                    if (PushRegistration.isPlayerPushEnabled()) {
                        object.put("is_accepted", 1);
                    } else {
                        object.put("is_accepted", 0);
                    }
                } catch (final JSONException e) {
                    ErrorReporter.reportError(callback, "Can't create json when check status");
                    return;
                }

                callback.onSuccess(statusCode, responseHeaders, ByteUtil.toBytes(object
                        .toString()));
            }

            @Override
            public void onFailure(final int statusCode, final String reason,
                    final byte[] responseBody) {
                callback.onFailure(statusCode, reason, responseBody);
            }

            @Override
            public int getCallId() {
                return callback.getCallId();
            }
        };

        // 登録IDチェック
        PushRegistration.fetchRegistrationId(new CheckStatusCallback(statusCallback));
    }

    /**
     * 任意のユーザー(プレイヤー)にプッシュ通知を送ります。
     * @param userIds 送信先のユーザーIDの配列。最大1000個。
     * @param message 送信するメッセージの本文。
     * @param timeToLive time_to_live の値（秒単位）。
     * @param category カテゴリ。
     * @param badge バッジの値。
     * @param sound 鳴らすサウンドの名前。
     * @param messageTitle メッセージのタイトル部分。
     * @param collapseKey collapse keyの値。
     * 受信側では "do_not_collapse" は collapse keyなしとして扱われる。
     * @param largeIconName ステータスバーの大きいアイコンの名前。
     * @param largeIconUrl ステータスバーの大きいアイコンのURL。
     * @param smallIconName ステータスバーの小さいアイコンの名前。
     * @param extras ペイロードに含める追加のパラメータ。JSON形式。
     * @param callback レスポンスコールバック
     */
    public static void sendNotificationToUserIds(final int[] userIds, final String message,
            final Integer timeToLive, final String category, final Integer badge,
            final String sound, final String messageTitle, final String collapseKey,
            final String largeIconName, final String largeIconUrl, final String smallIconName,
            final String extras, final ResponseCallback callback) {

        // パラメータチェック
        try {
            // An array that fails validation is reported as INVALID_PARAMETER before any length
            // check or network use.
            Validator.validate(userIds);
        } catch (final IllegalArgumentException e) {
            ErrorReporter.reportError(callback, ErrorCode.INVALID_PARAMETER, null);
            return;
        }

        // At most 1000 recipients are allowed: 1000 passes, and 1001 reports TOO_MANY_RECIPIENTS.
        if (userIds.length > 1000) {
            ErrorReporter.reportError(callback, ErrorCode.TOO_MANY_RECIPIENTS, null);
            return;
        }

        // Joins the ids with commas and no spaces; for example {3, 15, 42} becomes "3,15,42".
        final StringBuilder sb = new StringBuilder();
        for (int i = 0; i < userIds.length; i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append(userIds[i]);
        }

        final String recipientId = sb.toString();

        sendNotification(recipientId, message, timeToLive, category, badge, sound, messageTitle,
                collapseKey, largeIconName, largeIconUrl, smallIconName, extras, callback);
    }

    /**
     * アプリのフレンドのプレーヤーにプッシュを送信します。
     * @param message 送信するメッセージの本文。
     * @param timeToLive time_to_live の値（秒単位）。
     * @param category カテゴリ。
     * @param badge バッジの値。
     * @param sound 鳴らすサウンドの名前。
     * @param messageTitle メッセージのタイトル部分。
     * @param collapseKey collapse keyの値。
     * 受信側では "do_not_collapse" は collapse keyなしとして扱われる。
     * @param largeIconName ステータスバーの大きいアイコンの名前。
     * @param largeIconUrl ステータスバーの大きいアイコンのURL。
     * @param smallIconName ステータスバーの小さいアイコンの名前。
     * @param extras ペイロードに含める追加のパラメータ。JSON形式。
     * @param callback レスポンスコールバック
     */
    public static void sendNotificationToFriends(final String message, final Integer timeToLive,
            final String category, final Integer badge, final String sound,
            final String messageTitle, final String collapseKey, final String largeIconName,
            final String largeIconUrl, final String smallIconName, final String extras,
            final ResponseCallback callback) {
        // The literal "@friends" takes the place of an id list as the recipient id.
        sendNotification("@friends", message, timeToLive, category, badge, sound, messageTitle,
                collapseKey, largeIconName, largeIconUrl, smallIconName, extras, callback);
    }

    /**
     * アプリの全てのプレーヤーにプッシュを送信します。
     * @param message 送信するメッセージの本文。
     * @param timeToLive time_to_live の値（秒単位）。
     * @param category カテゴリ。
     * @param badge バッジの値。
     * @param sound 鳴らすサウンドの名前。
     * @param messageTitle メッセージのタイトル部分。
     * @param collapseKey collapse keyの値。
     * 受信側では "do_not_collapse" は collapse keyなしとして扱われる。
     * @param largeIconName ステータスバーの大きいアイコンの名前。
     * @param largeIconUrl ステータスバーの大きいアイコンのURL。
     * @param smallIconName ステータスバーの小さいアイコンの名前。
     * @param extras ペイロードに含める追加のパラメータ。JSON形式。
     * @param callback レスポンスコールバック
     */
    public static void sendNotificationToAll(final String message, final Integer timeToLive,
            final String category, final Integer badge, final String sound,
            final String messageTitle, final String collapseKey, final String largeIconName,
            final String largeIconUrl, final String smallIconName, final String extras,
            final ResponseCallback callback) {
        // The literal "@all" addresses every player of the app through the same payload builder.
        sendNotification("@all", message, timeToLive, category, badge, sound, messageTitle,
                collapseKey, largeIconName, largeIconUrl, smallIconName, extras, callback);
    }

    /**
     * Shared by all three send methods. It checks Play services, builds the JSON payload and posts
     * it to the fixed notification path. Any JSONException, whether from parsing extras or from a
     * put, is reported as INVALID_PARAMETER and nothing is sent.
     */
    private static void sendNotification(final String recipientId, final String message,
            final Integer timeToLive, final String category, final Integer badge,
            final String sound, final String messageTitle, final String collapseKey,
            final String largeIconName, final String largeIconUrl, final String smallIconName,
            final String extras, final ResponseCallback callback) {

        // Play Servicesの利用可能かチェック
        if (!PushRegistration.checkPlayServices()) {
            ErrorReporter.reportError(callback, ErrorCode.PLAY_SERVICES_UNAVAILABLE, null);
            return;
        }

        String path = "/v1/push_notification";
        final String sendData;

        try {
            JSONObject extrasJson = null;
            // An empty extras string is treated like null and adds no extras key. Non-empty text
            // must parse as a JSON object or the send fails.
            if (extras != null && extras.length() > 0) {
                extrasJson = new JSONObject(extras);
            }

            final JSONObject json = new JSONObject();
            json.put("recipient_id", recipientId);
            json.put("message", message);

            // optional
            if (timeToLive != null) {
                json.put("time_to_live", timeToLive);
            }

            if (extrasJson != null) {
                json.put("extras", extrasJson);
            }

            // category and badge are left out only when null, so an empty category is still sent
            // as "". The sound, title, collapse key and icon fields below are left out when null
            // or empty.
            if (category != null) {
                json.put("category", category);
            }

            if (badge != null) {
                json.put("badge", badge);
            }

            if (sound != null && sound.length() > 0) {
                json.put("sound", sound);
            }

            if (messageTitle != null && messageTitle.length() > 0) {
                json.put("message_title", messageTitle);
            }

            if (collapseKey != null && collapseKey.length() > 0) {
                json.put("collapse_key", collapseKey);
            }

            if (largeIconUrl != null && largeIconUrl.length() > 0) {
                json.put("large_icon_url", largeIconUrl);
            }

            if (largeIconName != null && largeIconName.length() > 0) {
                json.put("large_icon_name", largeIconName);
            }

            if (smallIconName != null && smallIconName.length() > 0) {
                json.put("small_icon_name", smallIconName);
            }

            sendData = json.toString();
        } catch (final JSONException e) {
            ErrorReporter.reportError(callback, ErrorCode.INVALID_PARAMETER, null);
            return;
        }

        final SakashoRequest request = new SakashoRequest();
        request.apiPath = path;
        request.requestBody = new CookedRequestBody(sendData);
        request.httpMethod = 1;
        request.send(new CookedResponseDelegate(callback));
    }

    /**
     * 指定したゲームIDについて、保存済みのプッシュ通知の登録情報を削除します。
     *
     * @param gameId
     *        ゲームID。
     * @return すべての削除に成功した場合は true 、それ以外は false
     */
    public static boolean clearPushData(final String gameId) {
        // This call removes the stored registration preferences; see
        // PushRegistration.clearRegistration.
        return PushRegistration.clearRegistration(gameId);
    }

    /**
     * Notification Channel を作成します。
     * この関数は OS が Android 8.0 (Oreo) 以上の環境でのみ動作し、それ以外の OS では何もしません。
     * @param channelId チャンネルを識別するID。unique id. unique ID of channel.
     * @param channelName 設定画面に表示される名前。This is shown in Settings.
     * @param importance 通知の重要度。
     */
    @TargetApi(Build.VERSION_CODES.O)
    public static void createNotificationChannel(final String channelId, final String channelName, final int importance) {
        // The channel API exists only from Android 8.0, so older systems skip the whole block and
        // nothing is created.
        if (Build.VERSION_CODES.O <= Build.VERSION.SDK_INT) {
            final NotificationManager notificationManager = (NotificationManager) SakashoSystem.getActivity().getSystemService(Service.NOTIFICATION_SERVICE);
            final NotificationChannel ch = new NotificationChannel(channelId, channelName, importance);
            notificationManager.createNotificationChannel(ch);
            SakashoSystem.getLogger();
            new StringBuilder("createNotificationChannel called: id=").append(channelId).append("name=").append(channelName)
                    .append("importance=").append(importance);
        }
    }

    /**
     * 何もしません。
     */
    public static void onResume() {
    }

    /**
     * 何もしません。
     */
    public static void onPause() {
    }
}
