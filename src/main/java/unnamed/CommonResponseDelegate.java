/*
 * Passes responses through to a wrapped callback, except when a success carries the
 * "X-Sakasho-Cached-Response" header. In that case it first fetches /v1/common_response.json and
 * merges that reply's top-level keys into the cached body. The merged body is then delivered with
 * the cached response's original status code and headers. Failures and call ids are forwarded
 * unchanged. A body of either response that does not parse as a JSON object is reported as
 * RESPONSE_PARSE_FAILED.
 */
package unnamed;

import java.util.Iterator;

import jp.obtarel.sakasho.core.SakashoSystem;
import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.network.SakashoRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonResponseDelegate implements ResponseCallback {
	private static final String LOG_TAG = CommonResponseDelegate.class.getSimpleName();

	private ResponseCallback delegate;

	public CommonResponseDelegate(ResponseCallback delegate) {
		this.delegate = delegate;
	}

	public final void onSuccess(int statusCode, HttpHeader[] headers, byte[] body) {
		boolean cachedHeader = false;
		// The header name must match exactly, case included, and the scan stops at the first
		// match.
		for (HttpHeader header : headers) {
			if ("X-Sakasho-Cached-Response".equals(header.name)) {
				cachedHeader = true;
				break;
			}
		}
		if (!cachedHeader) {
			SakashoSystem.getLogger();
			// Fresh responses need no merge, so they are forwarded at once.
			delegate.onSuccess(statusCode, headers, body);
		} else {
			SakashoSystem.getLogger();
			// This callback keeps the outer statusCode, headers and body, because the merged
			// result has to look like the cached response and not like the common-values fetch.
			ResponseCallback callback = new ResponseCallback() {
				// Merges the common key values into the cached response and passes it on with the original status and headers
				public final void onSuccess(int commonStatusCode, HttpHeader[] commonHeaders, byte[] commonBody) {
					try {
						String commonKeyValuesResponse = ByteUtil.asString(body);
						SakashoSystem.getLogger();
						new StringBuilder("UpdateCommonKeyValuesDelegate: BEFORE: ").append(commonKeyValuesResponse);
						JSONObject cachedJson = new JSONObject(commonKeyValuesResponse);
						JSONObject commonJson = new JSONObject(ByteUtil.asString(commonBody));
						Iterator<String> keys = commonJson.keys();
						while (keys.hasNext()) {
							String key = keys.next();
							// A key present in both objects takes the common value; for example,
							// cached {"a":1,"b":2} merged with common {"b":3} gives {"a":1,"b":3}.
							cachedJson.put(key, commonJson.get(key));
						}
						commonKeyValuesResponse = cachedJson.toString();
						SakashoSystem.getLogger();
						new StringBuilder("UpdateCommonKeyValuesDelegate: AFTER: ").append(commonKeyValuesResponse);
						delegate.onSuccess(statusCode, headers, ByteUtil.toBytes(commonKeyValuesResponse));
					} catch (JSONException e) {
						ErrorReporter.reportError(delegate, ErrorCode.RESPONSE_PARSE_FAILED, "Can't parse response JSON");
					}
				}
				
				// If the common fetch fails, its failure is what the caller sees, and the cached
				// body is discarded.
				public final void onFailure(int statusCode, String message, byte[] response) {
					delegate.onFailure(statusCode, message, response);
				}

				public final int getCallId() {
					return delegate.getCallId();
				}
			};
			SakashoRequest request = new SakashoRequest();
			request.apiPath = "/v1/common_response.json";
			request.send(new CookedResponseDelegate(callback));
		}
	}

	public final void onFailure(int statusCode, String message, byte[] response) {
		delegate.onFailure(statusCode, message, response);
	}

	public final int getCallId() {
		return delegate.getCallId();
	}
}
