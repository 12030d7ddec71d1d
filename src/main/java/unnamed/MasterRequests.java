/*
 * Static helpers build master and schedule request paths and send them as SakashoRequest objects.
 * getMasters and searchMasters ask for with_compression=true and wrap the callback in
 * GzipResponseHandler, which expands compressed members when the response carries the compression
 * header. The other methods wrap the callback in CookedResponseDelegate only. Arguments are
 * validated first, and a failure is reported as INVALID_ARGUMENT without sending a request.
 */
package unnamed;

import jp.obtarel.sakasho.core.SakashoSystem;
import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.network.SakashoRequest;

public class MasterRequests {
  private static final String TAG = MasterRequests.class.getSimpleName();

  private MasterRequests() {
  }

  /**
   * 指定したマスタを圧縮付きで取得する
   */
  public static void getMasters(String[] names, ResponseCallback responseCallback) {
    SakashoSystem.getLogger();

    try {
      Validator.validate(names);
    } catch (IllegalArgumentException e) {
      ErrorReporter.reportError(responseCallback, ErrorCode.INVALID_ARGUMENT, null);
      return;
    }

    StringBuilder uriBuilder = new StringBuilder();
    // The joined names form one path segment, and the compression flag is the only query
    // parameter.
    uriBuilder.append("/v4/master/").append(StringCodec.joinUrlEncoded(names, ","));
    uriBuilder.append("?with_compression=true");

    SakashoRequest request = new SakashoRequest();
    request.apiPath = uriBuilder.toString();

    // GzipResponseHandler is passed here instead of CookedResponseDelegate because it adds the
    // cooked wrapper itself after deciding whether to unpack gzipped data.
    ResponseCallback gzipCallback = new GzipResponseHandler(responseCallback);
    request.send(gzipCallback);
  }

  /**
   * 指定したIDのマスタを1件取得する
   */
  @SuppressWarnings("unused")
  public static void getSingleMaster(String name, int id, ResponseCallback responseCallback) {
    try {
      Validator.validate(name);
    } catch (IllegalArgumentException e) {
      ErrorReporter.reportError(responseCallback, ErrorCode.INVALID_ARGUMENT, null);
      return;
    }

    StringBuilder uriBuilder = new StringBuilder();
    uriBuilder.append("/v4/master");
    uriBuilder.append('/').append(StringCodec.urlEncode(name));
    // Builds /v4/master/<encoded name>/single/<id>; id is not validated, so any int is sent as it
    // is.
    uriBuilder.append("/single/").append(id);

    SakashoRequest request = new SakashoRequest();
    request.apiPath = uriBuilder.toString();

    ResponseCallback cookedCallback = new CookedResponseDelegate(responseCallback);
    request.send(cookedCallback);
  }

  /**
   * 指定したIDのマスタを複数件取得する
   */
  @SuppressWarnings("all")
  public static void getMultipleMasters(String name, int[] ids, ResponseCallback responseCallback) {
    try {
      Validator.validate(name);
      Validator.validate(ids);
    } catch (IllegalArgumentException e) {
      ErrorReporter.reportError(responseCallback, ErrorCode.INVALID_ARGUMENT, null);
      return;
    }

    StringBuilder uriBuilder = new StringBuilder();
    uriBuilder.append("/v4/master");
    uriBuilder.append('/').append(StringCodec.urlEncode(name)).append("/multiple/");
    // Ids are joined with commas and no trailing separator; for example, {3, 7, 12} gives
    // /multiple/3,7,12.
    for (int i = 0; i < ids.length; ++i) {
      if (i > 0) {
        uriBuilder.append(',');
      }
      uriBuilder.append(ids[i]);
    }

    SakashoRequest request = new SakashoRequest();
    request.apiPath = uriBuilder.toString();

    ResponseCallback cookedCallback = new CookedResponseDelegate(responseCallback);
    request.send(cookedCallback);
  }

  /**
   * スケジュールを取得する。 label を指定した場合は label パラメータを付与する。
   */
  @SuppressWarnings("unused")
  public static void getSchedules(Integer label, ResponseCallback responseCallback) {

    StringBuilder uriBuilder = new StringBuilder();
    uriBuilder.append("/v2/schedules");
    // Without a label the path has no query string at all.
    if (label != null) {
      uriBuilder.append("?label=").append(label);
    }

    SakashoRequest request = new SakashoRequest();
    request.apiPath = uriBuilder.toString();

    ResponseCallback cookedCallback = new CookedResponseDelegate(responseCallback);
    request.send(cookedCallback);
  }

  /**
   * glob パターン q に一致するマスタを圧縮付きで取得する。
   * onlyPermitted が true の場合は only_permitted=true を付与する。
   */
  public static void searchMasters(String q, Boolean onlyPermitted, ResponseCallback responseCallback) {
    try {
      Validator.validate(q);
    } catch (IllegalArgumentException e) {
      ErrorReporter.reportError(responseCallback, ErrorCode.INVALID_ARGUMENT, null);
      return;
    }

    StringBuilder uriBuilder = new StringBuilder();
    uriBuilder.append("/v2/masters_with_glob?q=").append(StringCodec.urlEncode(q));
    uriBuilder.append("&with_compression=true");
    // When false or null, the parameter is left out of the URL entirely rather than sent as false.
    if (Boolean.TRUE.equals(onlyPermitted)) {
      uriBuilder.append("&only_permitted=true");
    }

    SakashoRequest request = new SakashoRequest();
    request.apiPath = uriBuilder.toString();

    ResponseCallback gzipCallback = new GzipResponseHandler(responseCallback);
    request.send(gzipCallback);
  }

}
