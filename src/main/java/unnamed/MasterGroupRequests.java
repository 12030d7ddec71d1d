/*
 * Static helpers request either all master groups or only the named ones from /v1/master_groups,
 * and deliver the reply through a CookedResponseDelegate wrapping the caller's callback.
 */
package unnamed;

import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.network.SakashoRequest;

public class MasterGroupRequests {
  private static final String TAG = MasterGroupRequests.class.getSimpleName();

  private MasterGroupRequests() {
  }

  /**
   * マスタグループの一覧を取得する
   */
  public static void getMasterGroups(ResponseCallback responseCallback) {
    SakashoRequest request = new SakashoRequest();
    request.apiPath = "/v1/master_groups";

    ResponseCallback cookedCallback = new CookedResponseDelegate(responseCallback);
    request.send(cookedCallback);
  }

  /**
   * 指定した名前のマスタグループを取得する
   */
  @SuppressWarnings("all")
  public static void getMasterGroupsByNames(String[] names, ResponseCallback responseCallback) {
    // Names that fail validation are reported as INVALID_ARGUMENT and no request is sent.
    try {
      Validator.validate(names);
    } catch (IllegalArgumentException e) {
      ErrorReporter.reportError(responseCallback, ErrorCode.INVALID_ARGUMENT, null);
      return;
    }

    StringBuilder uriBuilder = new StringBuilder();
    uriBuilder.append("/v1/master_groups");
    // The names go through joinUrlEncoded with a ',' separator to form a single path segment after
    // the slash.
    uriBuilder.append('/').append(StringCodec.joinUrlEncoded(names, ","));

    SakashoRequest request = new SakashoRequest();
    request.apiPath = uriBuilder.toString();

    ResponseCallback cookedCallback = new CookedResponseDelegate(responseCallback);
    request.send(cookedCallback);
  }

}
