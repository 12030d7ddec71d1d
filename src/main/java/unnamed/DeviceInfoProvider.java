package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import jp.obtarel.sakasho.core.SakashoSystem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Describes the device for the X-Sakasho-UIID and X-Sakasho-Device-Data headers. The uiid is made
 * once per install and kept in the app's preferences.
 */
public class DeviceInfoProvider {
    private static final String PREFS = "sakasho_device_info";
    private static final String UIID_KEY = "uiid";

    private DeviceInfoProvider() {
    }

    /** Never null. */
    public static JSONObject collect(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String uiid = prefs.getString(UIID_KEY, null);
        // Later calls return the stored uiid, so it stays the same until the app's data is
        // cleared.
        if (uiid == null) {
            uiid = SakashoSystem.createUuid();
            prefs.edit().putString(UIID_KEY, uiid).apply();
        }
        JSONObject info = new JSONObject();
        try {
            info.put(UIID_KEY, uiid);
            info.put("os", "Android");
            info.put("os_version", Build.VERSION.RELEASE);
            info.put("model", Build.MODEL);
        } catch (JSONException e) {
            // On a put failure the partly filled object is still returned, which keeps the
            // never-null rule.
            SakashoSystem.getLogger();
        }
        return info;
    }
}
