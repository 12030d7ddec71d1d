package unnamed;

import org.json.JSONObject;

import unnamed.SdkConstants.ServerMode;

/**
 * Hosts and API URLs of the ad server for one region.
 */
public abstract class HostConfig {
    public abstract ServerMode getServerMode();

    public abstract String getPfApiDomain();

    public abstract String getEventApiUrl();

    /**
     * ConfigLoader.configure calls this with the development config object.
     */
    public abstract void loadConfigFromJson(JSONObject json);
}
