/*
 * Reads the notification text and the extras JSON string from a received Intent once, at
 * construction, and returns them unchanged through the getters.
 */
package jp.obtarel.sakasho.api;

import android.content.Intent;

/**
 * プッシュ通知のペイロードです。受信したインテントの "message" と "extras"（JSON文字列）を保持します。
 */
public class SakashoPushNotificationPayload {

    private final String message;
    private final String extras;

    public SakashoPushNotificationPayload(final Intent intent) {
        // A key missing from the intent leaves its field null.
        this.message = intent.getStringExtra("message");
        this.extras = intent.getStringExtra("extras");
    }

    /** @return 通知の本文。ない場合は null */
    public String getMessage() {
        return message;
    }

    /** @return 送信時に指定された追加パラメータ（JSON文字列）。ない場合は null */
    public String getExtras() {
        return extras;
    }
}
