/*
 * Returns a random UUID device id. It is created on the first request, then read back from the
 * app's SharedPreferences through one shared instance.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Per-install device id ("duid"), made once and kept in SharedPreferences.
 */
public final class DeviceIdProvider {
    private static final String PREFS_NAME = "jp.obtarel.sakasho.core.ad.DeviceIdProvider";
    private static final String DEVICE_ID_KEY = "duid";
    private static final DeviceIdProvider instance = new DeviceIdProvider();

    private DeviceIdProvider() {
    }

    public static DeviceIdProvider getInstance() {
        return instance;
    }

    /**
     * synchronized so two first calls cannot each create and store a different id; commit writes
     * synchronously before the id is returned.
     */
    public synchronized String getDeviceId(Context context) {
        final SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String deviceId = prefs.getString(DEVICE_ID_KEY, null);
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
            prefs.edit().putString(DEVICE_ID_KEY, deviceId).commit();
        }
        return deviceId;
    }
}
