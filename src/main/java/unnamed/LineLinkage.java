/*
 * Runs two-step LINE flows through one shared instance whose fields live between steps.
 * startLineLinkage or startLineLogin stores a flag and the delegate, then requests an authenticate
 * URL; on success the temporary token is saved and the URL is opened with a view intent. A later
 * call to linkWithLine or createPlayerFromLine sends the saved token and flag, and clearState
 * resets token and flags but keeps the delegate. unlinkLine and getLineLinkageStatus are single
 * requests tied to the step flows only through the "line" cache group.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;

import jp.obtarel.sakasho.core.SakashoSystem;
import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.http.CookedRequestBody;
import jp.obtarel.sakasho.core.network.SakashoRequest;

import org.json.JSONException;
import org.json.JSONObject;

public final class LineLinkage {

	// state
	private String temporaryToken;
	/**
	 * Boxed flags that start as null; clearState resets them to false, not null.
	 */
	private Boolean isOverwritable;
	private Boolean keepOtherPlayerDevices;
	/**
	 * Set by requestAuthenticateUrl and left in place by clearState; only clearCallback nulls it,
	 * so the completion step and error reports can still reach it.
	 */
	private ResponseCallback delegate;

	// instance
	private static LineLinkage instance = new LineLinkage();

	// constructor
	private LineLinkage() {
	}

	/**
	 * Drops cached status responses before a new link flow, then asks for the authenticate URL
	 * with request_type 0. The overwrite flag is only sent later, by linkWithLine.
	 */
	public static void startLineLinkage(final boolean isOverwritable, final ResponseCallback delegate) {
		ResponseCache.instance.removeGroup("line");
		instance.isOverwritable = isOverwritable;
		requestAuthenticateUrl(delegate, 0);
	}

	/**
	 * Also clears the "line" cache group, then sends method code 3 to the linkage path without
	 * touching the stored flow state.
	 */
	public static void unlinkLine(final ResponseCallback delegate) {
		ResponseCache.instance.removeGroup("line");
		String path = "/v1/line_linkage";
		SakashoRequest req = new SakashoRequest();
		req.apiPath = path;
		req.httpMethod = 3;
		req.send(new CookedResponseDelegate(delegate));
	}

	/**
	 * Completion step of the flow begun by startLineLogin. It needs both a stored delegate and a
	 * temporary token; otherwise the delegate gets LINE_TEMPORARY_PARAMS_MISSING and token and
	 * flags are reset.
	 */
	public static void createPlayerFromLine() {
		// the logger is fetched and log messages are built, but nothing is written
		SakashoSystem.getLogger();
		final String path = "/v1/token/line";

		if (!instance.hasTemporaryParams()) {
			SakashoSystem.getLogger();
			new StringBuilder("[callCreatePlayerFromLineAfterOAuth] Temporary params are not exist. temporary_token: ")
					.append(instance.temporaryToken).append(", delegate: ").append(instance.delegate);
			ErrorReporter.reportError(instance.delegate, ErrorCode.LINE_TEMPORARY_PARAMS_MISSING, null);
			instance.clearState();
			return;
		}

		final JSONObject parameters = new JSONObject();
		try {
			parameters.put("temporary_token", instance.temporaryToken);
			parameters.put("keep_other_player_devices", instance.keepOtherPlayerDevices);
		} catch (JSONException e) {
			ErrorReporter.reportError(instance.delegate, e.getMessage());
			return;
		}

		// State is cleared right after the hand-off, so the stored token is used for one login
		// attempt only.
		SakashoAuthApi.loginWithLine(parameters, instance.delegate);
		instance.clearState();
	}

	/**
	 * Completion step of the flow begun by startLineLinkage. It sends the stored token and
	 * overwrite flag as a JSON body with method code 1, under the same missing-parameter rule as
	 * createPlayerFromLine.
	 */
	public static void linkWithLine() {
		SakashoSystem.getLogger();
		final String path = "/v1/line_linkage";

		if (!instance.hasTemporaryParams()) {
			SakashoSystem.getLogger();
			new StringBuilder("[callLinkWithLineAfterOAuth] Temporary params are not exist. temporary_token: ")
					.append(instance.temporaryToken).append(", delegate: ").append(instance.delegate);
			ErrorReporter.reportError(instance.delegate, ErrorCode.LINE_TEMPORARY_PARAMS_MISSING, null);
			instance.clearState();
			return;
		}

		final JSONObject parameters = new JSONObject();
		try {
			parameters.put("temporary_token", instance.temporaryToken);
			parameters.put("is_overwritable", instance.isOverwritable);
		} catch (JSONException e) {
			ErrorReporter.reportError(instance.delegate, e.getMessage());
			instance.clearState();
			return;
		}

		// call /v1/line_linkage
		SakashoRequest req = new SakashoRequest();
		req.apiPath = path;
		req.httpMethod = 1;
		req.requestBody = new CookedRequestBody(parameters.toString());

		req.send(new CookedResponseDelegate(new ResponseCallback() {
			@Override
			public void onSuccess(final int statusCode, final HttpHeader[] headers, final byte[] bodyData) {
				// The shared delegate is read when the response arrives, so after clearCallback
				// the result is not forwarded and state is not cleared.
				if (instance.delegate != null) {
					instance.delegate.onSuccess(statusCode, headers, bodyData);
					instance.clearState();
				}
			}

			@Override
			public void onFailure(final int statusCode, final String message, final byte[] body) {
				if (instance.delegate != null) {
					instance.delegate.onFailure(statusCode, message, body);
					instance.clearState();
				}
			}

			@Override
			public int getCallId() {
				if (instance.delegate != null) {
					return instance.delegate.getCallId();
				}
				SakashoSystem.getLogger();
				return 0;
			}
		}));
	}

	/**
	 * Unlike clearState, also drops the delegate, so handlers that check it stop forwarding
	 * responses.
	 */
	public static void clearCallback() {
		SakashoSystem.getLogger();
		new StringBuilder("Call clearCallback ").append(instance.delegate);
		instance.clearState();
		instance.delegate = null;
	}

	/**
	 * Login counterpart of startLineLinkage: it uses request_type 1, stores keepOtherPlayerDevices
	 * instead, and leaves the cache as it is.
	 */
	public static void startLineLogin(final boolean keepOtherPlayerDevices, final ResponseCallback delegate) {
		instance.keepOtherPlayerDevices = keepOtherPlayerDevices;
		requestAuthenticateUrl(delegate, 1);
	}

	/**
	 * The delegate is stored before sending so it is in place for the completion step. For
	 * example, request type 1 gives the path /v1/line_linkage/authenticate_url?request_type=1.
	 */
	private static void requestAuthenticateUrl(final ResponseCallback delegate, int requestType) {
		// call /v1/line_linkage/authenticate_url
		instance.delegate = delegate;
		StringBuilder path = new StringBuilder();
		path.append("/v1/line_linkage/authenticate_url");
		path.append("?request_type=").append(requestType);

		SakashoRequest req = new SakashoRequest();
		req.apiPath = path.toString();
		req.httpMethod = 0;
		req.send(new CookedResponseDelegate(new ResponseCallback() {
			@Override
			public void onSuccess(final int statusCode, final HttpHeader[] headers, final byte[] bodyData) {
				final String rawResult = ByteUtil.asString(bodyData);
				JSONObject json;
				try {
					json = new JSONObject(rawResult);
					instance.temporaryToken = JsonHelper.getStringOrNull(json, "temporary_token");

					final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(JsonHelper.getStringOrNull(json,
							"authenticate_url")));
					// Opens the authenticate URL through the activity held by SakashoSystem.
					SakashoSystem.getActivity().startActivity(intent);
				} catch (JSONException e) {
					SakashoSystem.getLogger();
					new StringBuilder("Invalid JSON: ").append(rawResult);
					ErrorReporter.reportError(instance.delegate, ErrorCode.INVALID_JSON, null);
					instance.clearState();
				}
			}

			@Override
			public void onFailure(final int statusCode, final String message, final byte[] body) {
				if (instance.delegate != null) {
					instance.delegate.onFailure(statusCode, message, body);
					instance.clearState();
				}
			}

			@Override
			public int getCallId() {
				if (instance.delegate != null) {
					return instance.delegate.getCallId();
				}
				SakashoSystem.getLogger();
				return 0;
			}
		}));
	}

	// utility methods
	private Boolean hasTemporaryParams() {
		// Reads the shared instance directly; a completion step goes ahead only when both delegate
		// and token are set.
		return (instance.delegate != null) && (instance.temporaryToken != null);
	}

	/**
	 * Resets only token and flags; the delegate survives so later errors can still be reported to
	 * it.
	 */
	private void clearState() {
		SakashoSystem.getLogger();
		instance.temporaryToken = null;
		instance.isOverwritable = false;
		instance.keepOtherPlayerDevices = false;
	}

	public static void getLineLinkageStatus(final ResponseCallback delegate) {
		String path = "/v1/line_linkage";
		SakashoRequest req = new SakashoRequest();
		req.apiPath = path;
		req.httpMethod = 0;
		req.useCache = true;
		req.cacheName = "line";
		// Cached under "line", the group cleared by startLineLinkage and unlinkLine.
		req.send(new CookedResponseDelegate(new CommonResponseDelegate(delegate), true));
	}

}
