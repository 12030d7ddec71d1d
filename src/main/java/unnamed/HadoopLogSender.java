/*
 * Gathers each entry's data object into {"logs":[...]} and posts it to /v1/hadoop_logs. JSON
 * failures go to the callback instead of a request.
 */
package unnamed;

import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.http.CookedRequestBody;
import jp.obtarel.sakasho.core.network.SakashoRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts log records for the analytics store.
 */
public class HadoopLogSender {

    private HadoopLogSender() {
    }

    /**
     * A null list is sent as an empty one.
     */
    public static void send(HadoopLogEntry[] logData, ResponseCallback responseCallback) {
        JSONObject payload = new JSONObject();
        try {
            JSONArray logs = new JSONArray();
            if (logData != null) {
                for (HadoopLogEntry entry : logData) {
                    // Each record is the entry's own data object, so its keys form the record;
                    // empty or null logData gives {"logs":[]}.
                    logs.put(entry.data);
                }
            }
            payload.put("logs", logs);
        } catch (JSONException e) {
            // Reported as INTERNAL_ERROR with this text; no request is made.
            ErrorReporter.reportError(responseCallback, "Can't make JSON.");
            return;
        }

        SakashoRequest request = new SakashoRequest();
        request.apiPath = "/v1/hadoop_logs";
        request.httpMethod = 1;
        request.requestBody = new CookedRequestBody(payload.toString());

        ResponseCallback cookedCallback = new CookedResponseDelegate(responseCallback);
        request.send(cookedCallback);
    }
}
