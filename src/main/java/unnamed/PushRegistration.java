/*
 * Holds the GCM registration state. Preferences store the registration id together with the app
 * version it was obtained under. Device storage keeps the local opt-in flag, the server-version
 * marker and the sender id. initializeGcm starts a background RegistrationTask when no id is
 * stored for the current version, and fetchRegistrationId waits up to 10 seconds on that task
 * before handing the id to a callback on the main thread. Because stored values are checked
 * against the current version code, an app update counts as unregistered and leads to a new id and
 * a new server registration.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import jp.obtarel.sakasho.core.SakashoSystem;

public class PushRegistration {
    static final String TAG = PushRegistration.class.getSimpleName();

    /**
     * Set by initializeGcm before it submits the registration task, which reads this field to
     * register.
     */
    static GoogleCloudMessaging gcm;

    /**
     * Null until initializeGcm submits a task; fetchRegistrationId waits on it only when no stored
     * id exists.
     */
    private static Future<String> registrationFuture;

    private PushRegistration() {
    }

    public interface RegistrationIdCallback {
        void onRegistrationIdReceived(String registrationId);
    }

    /**
     * Returns true on every path, including when there is no activity or Play services are
     * unavailable.
     */
    static boolean initializeGcm() {
        SakashoSystem.getLogger();

        final Activity activity = SakashoSystem.getActivity();
        if (activity == null) {
            SakashoSystem.getLogger();
            return true;
        }

        if (checkPlayServices()) {
            gcm = GoogleCloudMessaging.getInstance(activity);
            final String regId = getStoredRegistrationId();
            // A new single-thread executor is created for each submitted task, and the task shuts
            // it down when it finishes.
            if (regId.isEmpty()) {
                SakashoSystem.getLogger();
                final ExecutorService executor = Executors.newSingleThreadExecutor();
                registrationFuture = executor.submit(new RegistrationTask(executor));
            }
        } else {
            SakashoSystem.getLogger();
        }
        return true;
    }

    /**
     * プッシュ通知が有効かどうかを判定します。
     *
     * @return プッシュ通知が有効な場合はtrue、それ以外の場合はfalse
     */
    public static boolean isPlayerPushEnabled() {
        // Only the exact string "yes" counts as enabled; null, "" or any other value gives false.
        final String status = SakashoSystem.readFromDevice("sakasho_android_player_push_notification_key");

        if (status != null && status.equals("yes")) {
            return true;
        }
        return false;
    }

    /**
     * サーバーに登録したときのアプリのバージョンが現在のバージョンと一致するかどうか
     *
     * @return 一致する場合はtrue
     */
    public static boolean isServerVersionCurrent() {
        final Activity activity = SakashoSystem.getActivity();
        if (activity == null) {
            return false;
        }

        final String versionString = SakashoSystem
                .readFromDevice("sakasho_android_server_push_notification_version_key");
        // The stored marker is compared as a string with the current version code. For example,
        // "12" matches version 12, but after an update to 13 it no longer does and the check
        // reports the server as stale.
        if (versionString != null && versionString.equals(String.valueOf(getAppVersion(activity)))) {
            return true;
        }
        return false;
    }

    /**
     * Both failure branches return false, but with different side effects: a resolvable error
     * posts the Play services dialog to the main thread, while any other error finishes the
     * activity.
     */
    public static boolean checkPlayServices() {
        final Activity activity = SakashoSystem.getActivity();
        if (activity == null) {
            return false;
        }

        final int resultCode =
                GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                SakashoSystem.getLogger();
                SakashoSystem.runOnMainThread(new PlayServicesErrorDialog(resultCode));
            } else {
                SakashoSystem.getLogger();
                activity.finish();
            }
            return false;
        }
        return true;
    }

    public static void fetchRegistrationId(final RegistrationIdCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String registrationId = getStoredRegistrationId();
                // The wait happens only when no id is stored and a task was started. A timeout
                // after 10000 ms or a task failure is swallowed, and the callback receives "".
                if (registrationId.isEmpty() && registrationFuture != null) {
                    try {
                        registrationId = registrationFuture.get(10000,
                                TimeUnit.MILLISECONDS);
                    } catch (final Throwable error) {
                        SakashoSystem.getLogger();
                    }
                }
                final String result = registrationId;
                // The id is always delivered on the main thread, even though the lookup and wait
                // run on this helper thread.
                SakashoSystem.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onRegistrationIdReceived(result);
                    }
                });
            }
        }).start();

    }

    private static String getStoredRegistrationId() {
        // A missing or non-numeric stored version leaves -1, which is then compared with the
        // current version code like any other value.
        int versionCode = -1;
        try {
            versionCode = Integer.parseInt(SakashoSystem
                    .readPreference("sakasho_android_registration_id_app_version"));
        } catch (final Throwable error) {
            // can't parse integer
        }
        // With no activity there is no app version to compare, so no stored id is returned.
        final Activity activity = SakashoSystem.getActivity();
        if (activity == null || versionCode != getAppVersion(activity)) {
            SakashoSystem.getLogger();
            return "";
        }

        // 保存済みのregistration_idを取得する
        final String registrationId = SakashoSystem
                .readPreference("sakasho_android_registration_id");
        if (registrationId == null) {
            SakashoSystem.getLogger();
            return "";
        }

        return registrationId;
    }

    /**
     * registration idと現在のアプリのバージョンを保存します。
     *
     * @return 両方の保存に成功した場合はtrue
     */
    public static boolean storeRegistrationId(final Context context,
                                              final String regId) {
        SakashoSystem.getLogger();
        new StringBuilder("storeRegistrationId regId ").append(regId);
        // Because of &&, the version is saved only if saving the id succeeded; either failure
        // gives false.
        return SakashoSystem.savePreference(context, "sakasho_android_registration_id",
                regId)
                && SakashoSystem.savePreference(context,
                "sakasho_android_registration_id_app_version",
                String.valueOf(getAppVersion(context)));
    }

    /**
     * プッシュ通知を有効にします。
     */
    public static void enablePlayerPush() {
        SakashoSystem.saveToDevice("sakasho_android_player_push_notification_key", "yes");
    }

    /**
     * プッシュ通知を無効にします。
     */
    public static void disablePlayerPush() {
        SakashoSystem.removeFromDevice("sakasho_android_player_push_notification_key");
    }

    /**
     * @return Application's version code from the {@code PackageManager}.
     */
    private static int getAppVersion(final Context context) {
        try {
            final PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (final PackageManager.NameNotFoundException e) {
            // should never happen
            throw new RuntimeException("Can not happen, Could not get package name: " + e);
        }
    }

    /**
     * サーバーに登録したときのアプリのバージョンを保存
     */
    public static boolean storeServerVersion() {
        // Copies the version recorded with the registration id, not the live version code, so the
        // marker names the version under which the sent token was obtained.
        final String deviceVersion = SakashoSystem.readPreference(
                "sakasho_android_registration_id_app_version");
        return SakashoSystem.saveToDevice(
                "sakasho_android_server_push_notification_version_key", deviceVersion);
    }


    public static boolean storeSenderId(final String value) {
        return SakashoSystem.saveToDevice("sakasho_android_sender_id", value);
    }

    public static String getSenderId() {
        return SakashoSystem.readFromDevice("sakasho_android_sender_id");
    }

    /**
     * サーバーに登録したときのアプリのバージョンを削除
     */
    public static boolean clearServerVersion() {
        return SakashoSystem.removeFromDevice("sakasho_android_server_push_notification_version_key");
    }

    // プッシュ通知の登録情報を削除する（すべての項目を必ず評価する）
    public static boolean clearRegistration(final String gameId) {
        // Each removal runs before it is combined with && result, so every key is removed even
        // after an earlier failure; one false anywhere makes the result false.
        boolean result = SakashoSystem.removePreference("sakasho_android_registration_id");

        result = SakashoSystem.removePreference("sakasho_android_registration_id_app_version") && result;

        result = SakashoSystem.removePreferenceFrom(gameId, "sakasho_android_sender_id") && result;

        result = SakashoSystem.removePreferenceFrom(gameId, "sakasho_android_player_push_notification_key") && result;

        result = SakashoSystem.removePreferenceFrom(gameId, "sakasho_android_server_push_notification_version_key") && result;

        return result;
    }
}
