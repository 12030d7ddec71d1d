package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The resume event; it is queued for resend when sending fails.
 */
public class ResumeEvent extends AnalyticsEvent {
    public ResumeEvent() {
        // The public constructor fixes the id; the JSON constructor leaves it to AnalyticsEvent.
        this.eventId = "_resume";
    }

    ResumeEvent(JSONObject json) throws JSONException {
        super(json);
    }
}
