/*
 * Static helpers for the opinion API: one fetches the categories and one posts a message with its
 * category id as JSON, and each replies through a CookedResponseDelegate wrapping the caller's
 * callback.
 */
package unnamed;

import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.http.CookedRequestBody;
import jp.obtarel.sakasho.core.network.SakashoRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class OpinionRequests {

  @SuppressWarnings("unused")
  private static final String TAG = OpinionRequests.class.getSimpleName();

  private OpinionRequests() {
  }

  /**
   * 意見・要望のカテゴリを取得します
   */
  public static void getOpinionCategories(ResponseCallback responseCallback) {
    StringBuilder uriBuilder = new StringBuilder();
    uriBuilder.append("/v1/opinion/categories");

    SakashoRequest request = new SakashoRequest();
    request.apiPath = uriBuilder.toString();

    ResponseCallback cookedCallback = new CookedResponseDelegate(responseCallback);
    request.send(cookedCallback);
  }

  /**
   * 意見・要望を送信します
   */
  public static void postOpinionMessage(Integer category_id, String msg, ResponseCallback responseCallback) {
    // No null checks are made here: JSONObject.put drops a null msg or category_id from the
    // payload. Unlike InquiryRequests, a JSONException is reported as "Can't make JSON." and stops
    // the request instead of being rethrown.
    JSONObject payload = new JSONObject();
    try {
      payload.put("message", msg);
      payload.put("category_id", category_id);
    } catch (JSONException e) {
      ErrorReporter.reportError(responseCallback, "Can't make JSON.");
      return;
    }

    StringBuilder uriBuilder = new StringBuilder();
    uriBuilder.append("/v1/opinion/messages");

    SakashoRequest request = new SakashoRequest();
    request.apiPath = uriBuilder.toString();
    // Uses httpMethod 1, the same value InquiryRequests uses to post an inquiry.
    request.httpMethod = 1;
    request.requestBody = new CookedRequestBody(payload.toString());

    ResponseCallback cookedCallback = new CookedResponseDelegate(responseCallback);
    request.send(cookedCallback);
  }

}
