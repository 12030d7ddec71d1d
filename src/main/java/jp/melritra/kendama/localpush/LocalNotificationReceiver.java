/*
 * Shows a status-bar notification when a broadcast arrives. It reads the message, the id and a
 * target package name from the intent's extras, and builds a tap action that opens that package's
 * launch activity. The notification is titled with this app's label and uses this app's drawable
 * named icon. It is posted under the given id, so a later broadcast with the same id replaces it.
 */
package jp.melritra.kendama.localpush;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

public class LocalNotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String message = intent.getStringExtra("LocalNotification_Message");
        // A missing id extra falls back to 0, so all such broadcasts share one notification slot.
        Integer notificationId = intent.getIntExtra("LocalNotification_Id", 0);
        String packageName = intent.getStringExtra("LocalNotification_PackageName");

        Intent launch = context.getPackageManager().getLaunchIntentForPackage(packageName);

        TaskStackBuilder taskStackBuilder = TaskStackBuilder.from(context);
        taskStackBuilder.addNextIntent(launch);
        // With request code 0 and FLAG_UPDATE_CURRENT, a matching earlier PendingIntent is updated
        // with the newest extras instead of a new one being created.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, launch, PendingIntent.FLAG_UPDATE_CURRENT);

        PackageManager pm = context.getPackageManager();
        String caption;
        try {
            ApplicationInfo app = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            caption = app.loadLabel(pm).toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // If this app's own package info can't be found, no notification is posted.
            return;
        }

        Resources res = context.getResources();
        // getIdentifier returns 0 when no drawable named icon exists in this package.
        int iconId = res.getIdentifier("icon", "drawable", context.getPackageName());

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setContentIntent(pendingIntent);
        builder.setTicker(message);
        builder.setSmallIcon(iconId);
        builder.setContentTitle(caption);
        builder.setContentText(message);
        builder.setWhen(System.currentTimeMillis());
        builder.setDefaults(Notification.DEFAULT_ALL);
        // Auto-cancel removes the notification once the user taps it.
        builder.setAutoCancel(true);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(notificationId, builder.getNotification());
    }
}
