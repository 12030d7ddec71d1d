/*
 * Holds one tracking event as an id, a retry count and two optional timestamps, and converts it to
 * and from a JSONObject under fixed m-prefixed keys. The public constructor validates the id and
 * records the creation time, while the JSON constructor restores a saved event through
 * readFromJson.
 */
package unnamed;

import android.text.TextUtils;

import java.io.Serializable;

import jp.obtarel.sakasho.core.SakashoSystem;

import org.json.JSONException;
import org.json.JSONObject;

public class TrackingEvent implements Serializable {
    private static final long serialVersionUID = 6941192720495724535L;

    String eventId;

    int retryCount = 0;

    Long originalClientTs = null;

    /**
     * Creation time in milliseconds.
     */
    Long createdTs = null;

    protected TrackingEvent() {

    }

    /**
     * TrackingEvent Constructor.
     */
    public TrackingEvent(final String eventId) {
        // TextUtils.isEmpty rejects both null and the empty string; ids that start with an
        // underscore are rejected next.
        if (TextUtils.isEmpty(eventId)) {
            throw new IllegalArgumentException("eventId has no content.");
        }
        if (eventId.startsWith("_")) {
            throw new IllegalArgumentException("eventId which starts with '_' is reserved by SDK");
        }
        this.eventId = eventId;
        this.createdTs = System.currentTimeMillis();
    }

    protected TrackingEvent(JSONObject json) throws JSONException {
        readFromJson(json);
    }

    protected void readFromJson(JSONObject json) throws JSONException {
        // mEventId and mRetryCount are required and throw JSONException when missing. A missing
        // timestamp only leaves its field as it was, which matches writeToJson omitting null
        // timestamps.
        eventId = json.getString("mEventId");
        retryCount = json.getInt("mRetryCount");
        try {
            originalClientTs = json.getLong("mOriginalClientTS");
        } catch (JSONException e) {
            SakashoSystem.getLogger();
        }
        try {
            createdTs = json.getLong("mCreatedTS");
        } catch (JSONException e) {
            SakashoSystem.getLogger();
        }
    }

    protected void writeToJson(JSONObject json) throws JSONException {
        json.put("mEventId", eventId);
        json.put("mRetryCount", retryCount);
        if (originalClientTs != null) {
            json.put("mOriginalClientTS", originalClientTs.longValue());
        }
        if (createdTs != null) {
            json.put("mCreatedTS", createdTs.longValue());
        }
    }
}
