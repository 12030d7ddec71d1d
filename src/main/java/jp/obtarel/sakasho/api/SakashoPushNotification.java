package jp.obtarel.sakasho.api;

import android.content.Context;
import android.content.Intent;

import unnamed.PushApi;
import unnamed.PushListenerAdapter;

/**
 * プッシュ通知の受信設定を管理します。<br/>
 */
public class SakashoPushNotification {

	/**
	 * Static entry points only; never instantiated.
	 */
	private SakashoPushNotification() {}

	/** 
	 * プッシュ通知の受信を処理するハンドラ 
	 */
	public static interface PushNotificationListener {

	    /**
		 * アプリがフォアグランドでプッシュ通知を受信した場合に呼ばれます。<br/>
		 * @param context 処理を行うコンテキスト
	     * @param payload プッシュ通知のペイロード
	     */
	    void onForegroundReceived(Context context, SakashoPushNotificationPayload payload);

	    /**
		 * アプリがバックグランドでプッシュ通知を受信した場合に呼ばれます。<br/>
		 * @param context 処理を行うコンテキスト
	     * @param payload プッシュ通知のペイロード
	     */
	    void onBackgroundReceived(Context context, SakashoPushNotificationPayload payload);

	    /**
		 * プッシュ通知の通知エリアをタップしてアプリが起動した場合に呼ばれます。<br/>
		 * @param payload プッシュ通知のペイロード
	     */
	    void onNewIntent(SakashoPushNotificationPayload payload);
	}

    /**
     * プッシュ通知のイベント処理ハンドラを設定します。<br/>
     * @param listener 新しいイベントハンドラ。
     */
    public static void setListener(final PushNotificationListener listener) {
    	// The listener is wrapped in an adapter before it is installed, so PushApi only ever holds
    	// the adapter.
    	PushListenerAdapter pushListener = new PushListenerAdapter(listener);
    	// This replaces any listener set before; only one is active at a time.
    	PushApi.setPushListener(pushListener);
    }

    /**
     * nofitication tray からの呼び出しを処理します。
     * @param newIntent 受信したインテント
     */
	public static void onNewIntent(Intent newIntent) {
		// Call this from the activity's onNewIntent so that taps on the notification tray reach
		// the listener.
		PushApi.handleNewIntent(newIntent);
	}

}
