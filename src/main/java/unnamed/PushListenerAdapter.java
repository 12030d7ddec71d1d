/*
 * Adapts the push receiver's listener interface to the game's listener. Each of the three
 * callbacks wraps the raw Intent in a new SakashoPushNotificationPayload. It then forwards that
 * payload, with the Context where one is given, to the listener passed at construction.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import jp.obtarel.sakasho.api.SakashoPushNotification;
import jp.obtarel.sakasho.api.SakashoPushNotificationPayload;
import jp.obtarel.sakasho.app.SakashoPushNotificationReceiver;

/**
 * Hands the receiver's raw intents on to the game's listener as payloads.
 */
public class PushListenerAdapter implements SakashoPushNotificationReceiver.Listener {

    private final SakashoPushNotification.PushNotificationListener listener;

    public PushListenerAdapter(final SakashoPushNotification.PushNotificationListener listener) {
        this.listener = listener;
    }

    @Override
    public void onForegroundReceived(final Context context, final Intent intent) {
        listener.onForegroundReceived(context, new SakashoPushNotificationPayload(intent));
    }

    @Override
    public void onBackgroundReceived(final Context context, final Intent intent) {
        listener.onBackgroundReceived(context, new SakashoPushNotificationPayload(intent));
    }

    /**
     * No Context arrives with a new intent, so the payload is all that is forwarded.
     */
    @Override
    public void onNewIntent(final Intent intent) {
        listener.onNewIntent(new SakashoPushNotificationPayload(intent));
    }
}
