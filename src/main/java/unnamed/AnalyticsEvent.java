package unnamed;

import android.content.Context;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An analytics event with the tracking key, payload and launch URL that AdTracker attaches.
 */
public class AnalyticsEvent extends TrackingEvent {
    /**
     * Restored from mTrackingKey. A missing key reads back as null.
     */
    String trackingKey;

    /**
     * Never null. It has no initializer because readFromJson, run from the super constructor, fills it.
     */
    Map<String, String> payload;

    String launchUrl;

    /**
     * For the SDK's own events; the subclass sets a reserved eventId.
     */
    protected AnalyticsEvent() {
        this.payload = new HashMap<String, String>();
        // Set here explicitly at construction, in milliseconds since the epoch.
        this.createdTs = System.currentTimeMillis();
    }

    public AnalyticsEvent(String eventName) {
        super(eventName);
        this.payload = new HashMap<String, String>();
    }

    AnalyticsEvent(JSONObject json) throws JSONException {
        super(json);
    }

    /**
     * The event as it is sent to the server.
     */
    JSONObject buildJson(Context context, Long originalClientTs) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("eventId", eventId);
        // A null trackingKey, launchUrl or originalClientTs is left out of the JSON, since put
        // with null removes the key.
        json.put("trackingKey", trackingKey);
        json.put("payload", new JSONObject(payload));
        json.put("launchUrl", launchUrl);
        json.put("createdTs", createdTs);
        json.put("originalClientTs", originalClientTs);
        json.put("osVersion", AdManager.getOsVersion());
        json.put("cpuAbi", AdManager.getCpuAbi());
        json.put("sdkVersion", SdkInfo.sdkVersion);
        json.put("clientType", SdkInfo.clientType);
        return json;
    }

    @Override
    protected void readFromJson(JSONObject json) throws JSONException {
        super.readFromJson(json);
        // optString with a null fallback keeps a missing field null rather than an empty string.
        trackingKey = json.optString("mTrackingKey", null);
        launchUrl = json.optString("mLaunchUrl", null);
        // A missing mPayload gives an empty map, not null.
        payload = new HashMap<String, String>();
        JSONObject payloadJson = json.optJSONObject("mPayload");
        if (payloadJson != null) {
            for (Iterator<String> keys = payloadJson.keys(); keys.hasNext();) {
                String key = keys.next();
                payload.put(key, payloadJson.getString(key));
            }
        }
    }

    @Override
    protected void writeToJson(JSONObject json) throws JSONException {
        super.writeToJson(json);
        // These m-prefixed keys must match readFromJson. They are the stored form and differ from
        // the keys in buildJson.
        json.put("mTrackingKey", trackingKey);
        json.put("mPayload", new JSONObject(payload));
        json.put("mLaunchUrl", launchUrl);
    }
}
