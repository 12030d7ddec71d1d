/*
 * Turns access-log entries into {"logs":[{"label":..,"json_data":..}]} and posts it to
 * /v1/access_logs, or to /v2/access_logs when useNewEndpoint is true.
 */
package unnamed;

import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.http.CookedRequestBody;
import jp.obtarel.sakasho.core.network.SakashoRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts access-log records; useNewEndpoint picks the newer log resource.
 */
public class LogSender {

    private LogSender() {
    }

    /**
     * A null list is sent as an empty one; null fields of an entry are left out.
     */
    public static void sendLogs(LogEntry[] logData, boolean useNewEndpoint, ResponseCallback callback) {
        JSONObject body = new JSONObject();
        try {
            JSONArray logs = new JSONArray();
            if (logData != null) {
                for (LogEntry entry : logData) {
                    JSONObject log = new JSONObject();
                    log.put("label", entry.label);
                    // org.json drops a key whose value is null, which is how null fields are left
                    // out; json_data goes as a string, not as nested JSON.
                    log.put("json_data", entry.jsonData);
                    logs.put(log);
                }
            }
            body.put("logs", logs);
        } catch (JSONException e) {
            // JSON failures become INTERNAL_ERROR with this text and stop before sending.
            ErrorReporter.reportError(callback, "Can't make JSON.");
            return;
        }

        SakashoRequest request = new SakashoRequest();
        request.apiPath = useNewEndpoint ? "/v2/access_logs" : "/v1/access_logs";
        request.httpMethod = 1;
        request.requestBody = new CookedRequestBody(body.toString());
        request.send(new CookedResponseDelegate(callback));
    }
}
