/*
 * The link, unlink and status requests all go to /v1/facebook_linkage and differ in method code,
 * body and caching. The status read may be answered from ResponseCache group "facebook". The two
 * changing calls clear that group before sending, whether or not their request later succeeds.
 */
package unnamed;

import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.http.CookedRequestBody;
import jp.obtarel.sakasho.core.network.SakashoRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Facebook account link by access token (the browser flow is FacebookLinkage). The status read is
 * cached under "facebook", and link and unlink drop that cache.
 */
public final class FacebookLinkApi {

    private FacebookLinkApi() {
    }

    public static void unlinkFacebook(ResponseCallback callback) {
        ResponseCache.instance.removeGroup("facebook");

        SakashoRequest request = new SakashoRequest();
        request.apiPath = "/v1/facebook_linkage";
        request.httpMethod = 3;
        request.send(new CookedResponseDelegate(callback));
    }

    public static void getLinkageStatus(ResponseCallback callback) {
        SakashoRequest request = new SakashoRequest();
        request.apiPath = "/v1/facebook_linkage";
        request.httpMethod = 0;
        request.useCache = true;
        request.cacheName = "facebook";
        // Also wrapped in CommonResponseDelegate, and cached under the same group name that the
        // other two methods remove.
        request.send(new CookedResponseDelegate(new CommonResponseDelegate(callback), true));
    }

    public static void linkWithFacebook(String accessToken, boolean isOverwritable, ResponseCallback callback) {
        ResponseCache.instance.removeGroup("facebook");

        JSONObject body = new JSONObject();
        try {
            body.put("access_token", accessToken);
            body.put("is_overwritable", isOverwritable);
        } catch (JSONException e) {
            // A JSON failure reaches the callback as INTERNAL_ERROR carrying the exception's
            // message; nothing is sent.
            ErrorReporter.reportError(callback, e.getMessage());
            return;
        }

        SakashoRequest request = new SakashoRequest();
        request.apiPath = "/v1/facebook_linkage";
        request.httpMethod = 1;
        request.requestBody = new CookedRequestBody(body.toString());
        request.send(new CookedResponseDelegate(callback));
    }
}
