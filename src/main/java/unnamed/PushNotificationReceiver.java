/*
 * Shows push messages on arrival. In the foreground it shows a long centred toast; in the
 * background it posts a status-bar notification that opens the app's launch activity with the
 * message and extras attached. The background path picks a small icon from a fallback chain, reads
 * an optional channel id from the extras JSON, and derives the notification id from the collapse
 * key. It then either posts at once or first downloads a large icon on an AsyncTask.
 */
package unnamed;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Toast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import jp.obtarel.sakasho.app.SakashoPushNotificationReceiver;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * プッシュ通知を受け取るためのレシーバークラスです。
 *
 */
public class PushNotificationReceiver implements SakashoPushNotificationReceiver.Listener {

    private static final String TAG = PushNotificationReceiver.class.getSimpleName();

    /**
     * Counter shared by all notifications that have no collapse key; it is changed only inside the
     * synchronized method below.
     */
    private static int notificationCounter = 0;

    /**
     * With a collapse key the id is always 0, so posting again with the same tag replaces the
     * earlier notification. Without one, each call takes the next counter value (1, 2, 3, …) so
     * the notifications stack.
     */
    private static synchronized int nextNotificationId(final String collapseKey) {
        if (collapseKey != null) {
            return 0;
        }

        return ++notificationCounter;
    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    @Override
    public void onForegroundReceived(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        Toast toast = Toast.makeText(context, bundle.getString("message"),
                Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    @Override
    public void onBackgroundReceived(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        Intent notificationIntent = context.getPackageManager()
                .getLaunchIntentForPackage(context.getPackageName())
                .putExtra("message", bundle.getString("message"))
                .putExtra("extras", bundle.getString("extras"));
        // The millisecond clock is cut to an int so that each notification's PendingIntent has its
        // own request code, and FLAG_UPDATE_CURRENT then does not overwrite the extras of an
        // earlier, still-pending one. Two messages in the same millisecond would share a code.
        Integer requestCode = (int) System.currentTimeMillis();

        PendingIntent contentIntent = PendingIntent.getActivity(context, requestCode,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        int iconId = 0;

        // getIdentifier returns 0 when no such resource exists. Each fallback below runs only if
        // the one before missed, in the order: named small icon, "icon", "app_icon",
        // "ic_launcher". If all miss, 0 is used.
        if (bundle.getString("small_icon_name") != null) {
            iconId = context.getResources().getIdentifier(bundle.getString("small_icon_name"),
                    "drawable", context.getPackageName());
        }

        if (iconId == 0) {
            iconId = context.getResources().getIdentifier("icon", "drawable",
                    context.getPackageName());
        }

        if (iconId == 0) {
            iconId = context.getResources().getIdentifier("app_icon", "drawable",
                    context.getPackageName());
        }

        if (iconId == 0) {
            iconId = context.getResources().getIdentifier("ic_launcher", "drawable",
                    context.getPackageName());
        }

        showNotification(context, iconId, bundle, contentIntent, notificationManager);
    }

    @TargetApi(Build.VERSION_CODES.O)
    private void showNotification(final Context context, final int iconId, final Bundle bundle,
                                  final PendingIntent contentIntent, final NotificationManager notificationManager) {
        String channelId = null;
        // The channel id comes from the extras JSON; unparsable extras leave it null, which
        // selects the constructor without a channel.
        if (bundle.getString("extras") != null) {
            try {
                JSONObject json = new JSONObject(bundle.getString("extras"));
                channelId = JsonHelper.getStringOrNull(json, "channel_id");
                new StringBuilder("parsed channleId=").append(channelId);
            } catch (JSONException e) {
                new StringBuilder("Can't parse response json: ").append(bundle.getString("extras"));
            }
        }

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder = null;

        // A channel is passed only on Android 8.0 or later and only if the channel already exists;
        // in every other case the builder is created without a channel.
        if (channelId != null && Build.VERSION_CODES.O <= Build.VERSION.SDK_INT) {
            // Notification Channel が作成済みの場合
            if (nm.getNotificationChannel(channelId) != null) {
                // 第二引数に channelId を設定して builder を作成
                builder = new Notification.Builder(context, channelId);
            } else {
                // チャンネルが未作成の場合は普通に builder を作成
                builder = new Notification.Builder(context);
            }
        } else {
            // SDKが 26未満 か channelId が null の場合
            builder = new Notification.Builder(context);
        }

        builder.setWhen(System.currentTimeMillis())
                .setSmallIcon(iconId)
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL)
                .setTicker(bundle.getString("message"))
                .setContentIntent(contentIntent)
                .setContentTitle(bundle.getString("message_title"))
                .setContentText(bundle.getString("message"));

        new StringBuilder("raw collapse key=").append(bundle.getString("collapse_key"));

        // The normalized key serves as both the notify tag and the input for the id, so
        // "do_not_collapse" gives a null tag and a fresh counter id.
        final String collapseKey = PushApi.normalizeCollapseKey(bundle.getString("collapse_key"));
        final int notificationId = nextNotificationId(collapseKey);

        new StringBuilder("normalized collapse key=").append(collapseKey).append(", notificationId=").append(notificationId);

        // builder is assigned more than once above and so cannot be captured by the inner class;
        // this final copy can.
        final Notification.Builder largeIconBuilder = builder;
        // With a URL, the notification is posted from onPostExecute after the download; a failed
        // download gives a null bitmap, and the notification is still posted without a large icon.
        if (bundle.getString("large_icon_url") != null) {
            (new AsyncTask() {

                @Override
                protected Object doInBackground(Object[] params) {
                    return downloadBitmap(bundle.getString("large_icon_url"));
                }

                @Override
                protected void onPostExecute(Object result) {
                    Bitmap bitmap = (Bitmap) result;
                    largeIconBuilder.setLargeIcon(bitmap);
                    notificationManager.notify(collapseKey, notificationId,
                            largeIconBuilder.build());
                }
            }).execute(new Void[0]);
        } else {
            // A named large icon is used only when no URL was given. A missing drawable gives id
            // 0, which is passed to the decoder as is.
            if (bundle.getString("large_icon_name") != null) {
                int largeIconId = context.getResources().getIdentifier(
                        bundle.getString("large_icon_name"), "drawable",
                        context.getPackageName());
                builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                        largeIconId));
            }

            notificationManager.notify(collapseKey, notificationId, builder.build());
        }
    }

    /**
     * Fetches and decodes an image on the calling thread. A malformed URL or any other exception
     * gives null instead of throwing.
     */
    private static Bitmap downloadBitmap(String url) {
        Bitmap bitmap = null;
        try {
            URL aURL = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) aURL.openConnection();
            conn.setDoInput(true);
            conn.connect();
            InputStream is = conn.getInputStream();
            bitmap = BitmapFactory.decodeStream(is);
        } catch (MalformedURLException e) {
            // 不正なURLの場合はnullを返す
        } catch (Exception e) {
            new StringBuilder("Error").append(e.getMessage());
            bitmap = null;
        }
        return bitmap;
    }
}
