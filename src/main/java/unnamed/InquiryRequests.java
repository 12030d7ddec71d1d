/*
 * Static helpers build request paths and JSON bodies under /v1/inquiry and send them as
 * SakashoRequest objects; each reply goes back through a CookedResponseDelegate wrapping the given
 * callback. Argument checks run first and report INVALID_ARGUMENT through ErrorReporter without
 * sending anything. The flag update and the delete call share sendInquiryFlag and differ only in
 * the flag value they pass.
 */
package unnamed;

import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.http.CookedRequestBody;
import jp.obtarel.sakasho.core.network.SakashoRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Inquiry APIに対するサカショー APIを組み立てるクラス
 */
public class InquiryRequests {

  @SuppressWarnings("unused")
  private static final String TAG = InquiryRequests.class.getSimpleName();

  private InquiryRequests() {
  }

  /**
   * ユーザ問い合わせ用APIを呼び出す。
   * 
   * @param page ページ数
   * @param ipp 1ページに表示する件数
   */
  public static void getInquiryPage(int page, int ipp, ResponseCallback responseCallback) {
    // Builds a path such as /v1/inquiry?page=2&ipp=20; neither number is range-checked here.
    StringBuilder uriBuilder = new StringBuilder();
    uriBuilder.append("/v1/inquiry");
    uriBuilder.append("?page=").append(page);
    uriBuilder.append("&ipp=").append(ipp);

    SakashoRequest request = new SakashoRequest();
    request.apiPath = uriBuilder.toString();

    ResponseCallback cookedCallback = new CookedResponseDelegate(responseCallback);
    request.send(cookedCallback);
  }

  /**
   * ユーザ問い合わせ詳細用APIを呼び出す
   * 
   * @param inquiryId 問い合わせのID
   */
  public static void getInquiry(int inquiryId, ResponseCallback responseCallback) {
    StringBuilder uriBuilder = new StringBuilder();
    uriBuilder.append("/v1/inquiry");
    uriBuilder.append('/').append(inquiryId);

    SakashoRequest request = new SakashoRequest();
    request.apiPath = uriBuilder.toString();

    ResponseCallback cookedCallback = new CookedResponseDelegate(responseCallback);
    request.send(cookedCallback);
  }

  /**
   * ユーザ問い合わせ状態更新用APIを呼び出す
   * 
   * @param inquiryId 問い合わせのID
   * @param flag 問い合わせの状態 (0 または 1)
   */
  public static void updateInquiryFlag(int inquiryId, int flag, ResponseCallback responseCallback) {
    // Any flag other than 0 or 1 is rejected without a request; the value 2 can be sent only
    // through deleteInquiry.
    if (flag == 0 || flag == 1) {
      sendInquiryFlag(inquiryId, flag, responseCallback);
    } else {
      ErrorReporter.reportError(responseCallback, ErrorCode.INVALID_ARGUMENT, null);
    }
  }

  /**
   * ユーザ問い合わせ状態更新用APIを状態 2 で呼び出す
   * 
   * @param inquiryId 問い合わせのID
   */
  public static void deleteInquiry(int inquiryId, ResponseCallback responseCallback) {
    sendInquiryFlag(inquiryId, 2, responseCallback);
  }

  /**
   * Sends {"flag": n} to /v1/inquiry/<id> with httpMethod 2; updateInquiryFlag calls it with 0 or
   * 1 and deleteInquiry calls it with 2.
   */
  private static void sendInquiryFlag(int inquiryId, int flag, ResponseCallback responseCallback) {
    StringBuilder uriBuilder = new StringBuilder();
    uriBuilder.append("/v1/inquiry");
    uriBuilder.append('/').append(inquiryId);

    JSONObject payload = new JSONObject();
    try {
      // A JSONException from put is rethrown as a RuntimeException instead of being reported to
      // the callback.
      payload.put("flag", flag);
    } catch (JSONException e) {
      throw new RuntimeException("System error", e);
    }

    SakashoRequest request = new SakashoRequest();
    request.apiPath = uriBuilder.toString();
    request.httpMethod = 2;
    request.requestBody = new CookedRequestBody(payload.toString());

    ResponseCallback cookedCallback = new CookedResponseDelegate(responseCallback);
    request.send(cookedCallback);
  }

  /**
   * 問い合わせを送信する
   * 
   * @param subject 件名
   * @param body 本文
   */
  public static void postInquiry(String subject, String body, Integer uid, ResponseCallback responseCallback) {
    // A null subject or body is rejected before any request is made; empty strings are sent as
    // they are.
    if (subject == null || body == null) {
      ErrorReporter.reportError(responseCallback, ErrorCode.INVALID_ARGUMENT, null);
      return;
    }

    JSONObject payload = new JSONObject();
    try {
      // uid is optional: when it is null the key is left out of the payload rather than sent as
      // null.
      if (uid != null) {
        payload.put("uid", uid.intValue());
      }
      payload.put("subject", subject);
      payload.put("body", body);
    } catch (JSONException e) {
      throw new RuntimeException("System error", e);
    }

    SakashoRequest request = new SakashoRequest();
    request.apiPath = "/v1/inquiry";
    // Posts to the collection path with httpMethod 1, unlike the value 2 that the flag update
    // uses.
    request.httpMethod = 1;
    request.requestBody = new CookedRequestBody(payload.toString());

    ResponseCallback cookedCallback = new CookedResponseDelegate(responseCallback);
    request.send(cookedCallback);
  }

  /**
   * Builds /v1/inquiry/num_replies?search_query=<query>, validating the query first and
   * URL-encoding it before it is appended.
   */
  public static void getInquiryReplyCount(String searchQuery, ResponseCallback responseCallback) {
    try {
      Validator.validate(searchQuery);
    } catch (IllegalArgumentException e) {
      ErrorReporter.reportError(responseCallback, ErrorCode.INVALID_ARGUMENT, null);
      return;
    }

    StringBuilder uri = new StringBuilder();
    uri.append("/v1/inquiry");
    uri.append("/num_replies");
    uri.append("?search_query=").append(StringCodec.urlEncode(searchQuery));

    SakashoRequest request = new SakashoRequest();
    request.apiPath = uri.toString();

    ResponseCallback cookedCallback = new CookedResponseDelegate(responseCallback);
    request.send(cookedCallback);
  }

}
