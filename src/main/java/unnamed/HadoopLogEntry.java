package unnamed;

import org.json.JSONObject;

/**
 * One log record for the analytics store, shaped {"eventId":..,"jsonData":..}.
 */
public class HadoopLogEntry {
    /**
     * Goes unchanged into the "logs" array that HadoopLogSender posts.
     */
    JSONObject data;

    public void setData(JSONObject data) {
        this.data = data;
    }
}
