/*
 * Requests the rendered form of a named template from /v1/template/<name>/rendered and replies
 * through a CookedResponseDelegate wrapping the caller's callback.
 */
package unnamed;

import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.network.SakashoRequest;

/**
 * テンプレートに対するサカショー APIを組み立てるクラス
 */
public class TemplateRequests {

  private static final String TAG = TemplateRequests.class.getSimpleName();

  private TemplateRequests() {
  }

  public static void renderTemplate(String name, ResponseCallback responseCallback) {
    // An invalid name is reported as INVALID_ARGUMENT and no request is sent; a valid name is
    // URL-encoded into the path.
    try {
      Validator.validate(name);
    } catch (IllegalArgumentException e) {
      ErrorReporter.reportError(responseCallback, ErrorCode.INVALID_ARGUMENT, null);
      return;
    }

    StringBuilder uriBuilder = new StringBuilder();
    uriBuilder.append("/v1/template/").append(StringCodec.urlEncode(name));
    uriBuilder.append("/rendered");

    SakashoRequest request = new SakashoRequest();
    request.apiPath = uriBuilder.toString();

    ResponseCallback cookedCallback = new CookedResponseDelegate(responseCallback);
    request.send(cookedCallback);
  }

}
