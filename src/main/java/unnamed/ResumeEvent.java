package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The resume event; it is queued for resend when sending fails.
 */
public class ResumeEvent extends AnalyticsEvent {
    private static final long serialVersionUID = 1L;

    public ResumeEvent() {
        this.eventId = "_resume";
    }

    ResumeEvent(JSONObject json) throws JSONException {
        super(json);
    }
}
