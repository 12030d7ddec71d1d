/*
 * Receives GCM broadcasts and splits them by action. Registration results store the returned
 * registration ID through PushRegistration. Message broadcasts with non-empty extras and the plain
 * message type go to a listener, and the static active flag set through setActive picks its
 * foreground or background callback. When no listener was set, a PushNotificationReceiver is
 * created on the first message and kept. The static onNewIntent forwards only notification-tap
 * intents that carry the tap action and lack FLAG_ACTIVITY_NEW_TASK. All state is static, so it is
 * shared by every receiver instance the system creates.
 */
package jp.obtarel.sakasho.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import unnamed.PushNotificationReceiver;
import unnamed.PushRegistration;

/**
 * GCMからのプッシュ通知を受け取ります。<p>
 * 主な機能は以下です。<br>
 * <li>GCMへの登録結果の処理</li>
 * <li>プッシュ通知の受信インテント処理</li>
 */
public final class SakashoPushNotificationReceiver extends BroadcastReceiver {

    private static final String TAG = SakashoPushNotificationReceiver.class.getSimpleName();   // プッシュ用ログ識別
    private static final String REGISTRATION_ACTION_TYPE = "com.google.android.c2dm.intent.REGISTRATION";
    private static final String MESSAGE_ACTION_TYPE = "com.google.android.c2dm.intent.RECEIVE";
    /**
     * Starts false, so messages that arrive before the first SakashoSystem.resume go to the
     * background callback; SakashoSystem.pause and resume flip it.
     */
    private static volatile boolean active = false;

    /**
     * Static so that a listener set once applies to every receiver instance; handleMessage fills
     * it lazily when it is still null.
     */
    private static Listener _listener = null;

    /**
     * プッシュ通知のイベント処理ハンドラ.
     */
    public static interface Listener {
        /**
         * アプリがフォアグランドでプッシュ通知を受信した場合に呼ばれます。
         * @param context 処理を行うコンテキスト
         * @param intent 受信したインテント
         */
        void onForegroundReceived(Context context, Intent intent);

        /**
         * アプリがバックグランドでプッシュ通知を受信した場合に呼ばれます。
         * @param context 処理を行うコンテキスト
         * @param intent 受信したインテント
         */
        void onBackgroundReceived(Context context, Intent intent);

        /** nofitication tray からActivity起動された場合に呼ばれます。 */
        void onNewIntent(Intent intent);
    }

    /**
     * Nothing in this library reads this.
     */
    public static final int C2DM_BASE_RECEIVER_NOTIFICATION_ID = 1;

	/**
     * 結果通知用のブロードキャストアクション名を取得します。
     */
    public static String getBroadcastAction() {
        return SakashoPushNotificationReceiver.class.getCanonicalName() + ".Result";
    }

    public static String getTapEvent() {
    	// onNewIntent compares incoming actions against this exact string, the canonical class
    	// name plus the tap suffix.
    	return SakashoPushNotificationReceiver.class.getCanonicalName() + ".ACTION_TAP_ON_NOTIFICATION_AREA";
    }

    /**
     * インテントを受け取るレシーバです。
     */
    @Override
    public final void onReceive(Context context, Intent intent) {
        new StringBuilder("Received Intent: ").append(intent.toString());
        new StringBuilder("Received Intent type: ").append(intent.getAction());

        if (intent.getAction().equals(REGISTRATION_ACTION_TYPE)) {
            /** GCMの登録結果を処理する */
        	handleRegistration(context, intent);

        // プッシュを受信ぽいとき
        } else if (intent.getAction().equals(MESSAGE_ACTION_TYPE)) {
            Bundle extras = intent.getExtras();

            GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
            String messageType = gcm.getMessageType(intent);

            // Broadcasts with empty extras are ignored whatever their type, and the send-error and
            // deleted types never reach the listener.
            if (!extras.isEmpty()) {
                if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                	new StringBuilder("MESSAGE_TYPE_SEND_ERROR extras: ").append(extras.toString());

                } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                    String messages_num = extras.getString(GoogleCloudMessaging.MESSAGE_TYPE_DELETED);
                	new StringBuilder("deleted Intent, number: ").append(messages_num);

                } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
    	        	handleMessage(context, intent);

                }
            }
        }
    }

    /**
     * プッシュ通知のイベント処理ハンドラを設定します。<br/>
     * @param listener 設定するイベントハンドラ。
     */
    public static void setListener(final Listener listener) {
        _listener = listener;
    }

    /** GCMの登録結果を処理し、登録IDを保存する。 */
    private void handleRegistration(Context context, Intent intent) {
        String registrationID = intent.getStringExtra("registration_id");

        // Checked in this order: an error wins over an unregistered flag, and the registration ID
        // is stored only when neither is present and the ID is not null.
        if (intent.getStringExtra("error") != null) {
            // Registration failed
        	new StringBuilder("Error on registration:").append(intent.getStringExtra("error"));

        } else if (intent.getStringExtra("unregistered") != null) {
            // unregistration succeeded

        } else if (registrationID != null) {
        	new StringBuilder("registered in rceiver: ").append(registrationID);

            PushRegistration.storeRegistrationId(context, registrationID);

        }
    }

    private void handleMessage(Context context, Intent intent) {
        // The default listener is created at most once and then kept, and a later setListener call
        // replaces it.
        if (_listener == null) {
        	_listener = new PushNotificationReceiver();
        }

        if (active) {
        	_listener.onForegroundReceived(context, intent);
        } else {
        	_listener.onBackgroundReceived(context, intent);
        }
    }

    public static void onNewIntent(Intent intent) {
    	// FLAG_ACTIVITY_NEW_TASK が付いていないタップイベントのみ処理する
    	if (getTapEvent().equals(intent.getAction()) && (intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) == 0) {
    		new StringBuilder("handleTapOnNotificationArea kicked: ").append(intent);
    		// Unlike handleMessage, no default listener is created here, so taps are dropped while
    		// no listener is set.
    		if (_listener != null) _listener.onNewIntent(intent);
    	}
    }

    public static void setActive(boolean isActive) {
    	new StringBuilder("setActive(").append(isActive).append(") called");
		active = isActive;
	}
}
