package unnamed;

import jp.obtarel.sakasho.core.SakashoSystem;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.SdkConstants.Region;
import unnamed.SdkConstants.ServerMode;

/**
 * Optional development config of the ad SDK: the setting "sakasho.adDevConfig" holds a JSON object whose
 * keys replace hosts of the HostConfig (for example {"pfApiDomain":"localhost:8443",
 * "eventApiUrl":"https://localhost:8443"}). Without the setting nothing is replaced.
 */
public final class ConfigLoader {
    static final String DEV_CONFIG_PROPERTY = "sakasho.adDevConfig";

    private ConfigLoader() {
    }

    /** Returns the development config, or null when it is not set or not a JSON object. */
    static JSONObject load() {
        // The config is read from a JVM system property; a null value means it is not set.
        final String json = System.getProperty(DEV_CONFIG_PROPERTY);
        if (json == null) {
            return null;
        }
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            // Text that is not a JSON object is treated as if no development config were set.
            SakashoSystem.getLogger();
            return null;
        }
    }

    static boolean isDebugEnabled() {
        return SakashoSystem.isDebugBuild();
    }

    /**
     * Only a non-null development config changes hostConfig; with null, hostConfig is left as it
     * is.
     */
    static void configure(HostConfig hostConfig, Region region, ServerMode serverMode, JSONObject developmentConfig) {
        if (developmentConfig != null) {
            hostConfig.loadConfigFromJson(developmentConfig);
        }
    }
}
