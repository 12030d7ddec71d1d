/*
 * Runs the browser-based Facebook link and login flows, plus the status read and the unlink. A
 * start call stores the callback and flag on the shared INSTANCE, asks the server for an
 * authenticate URL, keeps the returned temporary_token and opens the URL in a browser. After the
 * browser step, linkWithFacebook or createPlayerFromFacebook sends that token, the code hash and
 * the stored flag. These calls must come in that order. Starting a new flow before the current one
 * finishes replaces the callback and token. A missing token or callback is reported as
 * TEMPORARY_PARAMS_MISSING. The linkage status is read through the "facebookWithBrowser" cache
 * group, which both link and unlink remove.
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

public final class FacebookLinkage {
	/**
	 * Holds the flow state across the browser round trip, which spans separate static calls.
	 */
	private static FacebookLinkage INSTANCE = new FacebookLinkage();

	/**
	 * Set from the authenticate-URL reply; it is null before that reply and after every
	 * clearTemporaryParams.
	 */
	private String temporaryToken;
	/**
	 * Only clearCallback resets this; clearing the temporary params leaves it set.
	 */
	private ResponseCallback callback;
	
	/**
	 * Boxed flags are null until a start or a clear sets them; clearTemporaryParams resets both to
	 * false.
	 */
	private Boolean overwritable;
	private Boolean keepOtherDevices;

	private FacebookLinkage() {
	}

	public static void startFacebookLink(boolean overwritable, ResponseCallback callback) {
		// The cached linkage result is dropped first so a later cached read cannot return the
		// state from before this link.
		ResponseCache.instance.removeGroup("facebookWithBrowser");

		INSTANCE.overwritable = overwritable;
		// Request type 0 starts a link and type 1 a login.
		requestAuthenticateUrl(callback, 0);
	}

	public static void startFacebookLogin(boolean keepOtherPlayerDevices, ResponseCallback callback) {
		// Used only by createPlayerFromFacebook, which sends it as keep_other_player_devices.
		INSTANCE.keepOtherDevices = keepOtherPlayerDevices;
		requestAuthenticateUrl(callback, 1);
	}

	public static void createPlayerFromFacebook(String codeHash) {
		SakashoSystem.getLogger();
		new StringBuilder().append("/v2/token/facebook");
		// A token is missing when no start ran, when its reply had no temporary_token, or when an
		// earlier completion or failure cleared it.
		if (!INSTANCE.hasTemporaryParams()) {
			SakashoSystem.getLogger();
			new StringBuilder("[callCreatePlayerFromFacebookAfterOAuth] Temporary params are not exist. temporary_token: ")
					.append(INSTANCE.temporaryToken).append(", codeHash: ").append(codeHash)
					.append(", delegate: ").append(INSTANCE.callback);
			ErrorReporter.reportError(INSTANCE.callback, ErrorCode.TEMPORARY_PARAMS_MISSING, null);
			INSTANCE.clearTemporaryParams();
			return;
		}

		JSONObject jsonBody = new JSONObject();
		try {
			jsonBody.put("temporary_token", INSTANCE.temporaryToken);
			jsonBody.put("code_hash", codeHash);
			jsonBody.put("keep_other_player_devices", INSTANCE.keepOtherDevices);
		} catch (JSONException e) {
			ErrorReporter.reportError(INSTANCE.callback, e.getMessage());
			return;
		}

		// The login reply goes straight to the stored callback, not through a wrapper that clears
		// params.
		SakashoAuthApi.loginWithFacebookV2(jsonBody, INSTANCE.callback);
		// The params are cleared as soon as the request is sent, so the token can be used once
		// only; the callback stays set.
		INSTANCE.clearTemporaryParams();
	}

	public static void linkWithFacebook(String codeHash) {
		SakashoSystem.getLogger();
		if (!INSTANCE.hasTemporaryParams()) {
			SakashoSystem.getLogger();
			new StringBuilder("[callLinkWithFacebookAfterOAuth] Temporary params are not exist. temporary_token: ")
					.append(INSTANCE.temporaryToken).append(", codeHash: ").append(codeHash)
					.append(", delegate: ").append(INSTANCE.callback);
			ErrorReporter.reportError(INSTANCE.callback, ErrorCode.TEMPORARY_PARAMS_MISSING, null);
			INSTANCE.clearTemporaryParams();
			return;
		}

		JSONObject jsonBody = new JSONObject();
		try {
			jsonBody.put("temporary_token", INSTANCE.temporaryToken);
			jsonBody.put("code_hash", codeHash);
			jsonBody.put("is_overwritable", INSTANCE.overwritable);
		} catch (JSONException e) {
			ErrorReporter.reportError(INSTANCE.callback, e.getMessage());
			INSTANCE.clearTemporaryParams();
			return;
		}
		// Unlike login, link clears the params only when the reply arrives, in the callback below.
		SakashoRequest request = new SakashoRequest();
        request.apiPath = "/v2/facebook_linkage";
        request.httpMethod = 1;
		request.requestBody = new CookedRequestBody(jsonBody.toString());
		request.send(new CookedResponseDelegate(new ResponseCallback() {
			public final void onSuccess(int statusCode, HttpHeader[] headers, byte[] body) {
				// If clearCallback ran before the reply arrived, the reply is dropped and nothing
				// is cleared.
				if (INSTANCE.callback != null) {
					INSTANCE.callback.onSuccess(statusCode, headers, body);
					INSTANCE.clearTemporaryParams();
				}
			}

            public final void onFailure(int statusCode, String message, byte[] response) {
				if (INSTANCE.callback != null) {
					INSTANCE.callback.onFailure(statusCode, message, response);
					INSTANCE.clearTemporaryParams();
				}
            }

            // With no callback left, the call id falls back to 0.
            public final int getCallId() {
                if (INSTANCE.callback != null) {
                    return INSTANCE.callback.getCallId();
                }
                SakashoSystem.getLogger();
                return 0;
            }
		}));
	}

	/**
	 * Also drops the callback, so replies still pending from the link or authenticate-URL requests
	 * are not delivered to anyone.
	 */
	public static void clearCallback() {
		SakashoSystem.getLogger();
		new StringBuilder("Call clearCallback ").append(INSTANCE.callback);
		INSTANCE.clearTemporaryParams();
		INSTANCE.callback = null;
	}

	private static void requestAuthenticateUrl(final ResponseCallback callback, int requestType) {
		// The callback is stored before sending, so a failure of this very request already reaches
		// it.
		INSTANCE.callback = callback;

		StringBuilder url = new StringBuilder();
		url.append("/v2/facebook_linkage/authenticate_url");
		// For example, request type 1 gives
		// "/v2/facebook_linkage/authenticate_url?request_type=1".
		url.append("?request_type=").append(requestType);

		SakashoRequest request = new SakashoRequest();
        request.apiPath = url.toString();
        request.httpMethod = 0;

		request.send(new CookedResponseDelegate(new ResponseCallback() {
			public final void onSuccess(int statusCode, HttpHeader[] headers, byte[] body) {
				String jsonText = ByteUtil.asString(body);
				try {
					JSONObject json = new JSONObject(jsonText);
					// A reply without temporary_token leaves this null, so the later link or login
					// reports TEMPORARY_PARAMS_MISSING; a successful reply here never calls the
					// caller's callback.
					INSTANCE.temporaryToken = JsonHelper.getStringOrNull(json, "temporary_token");
					// Open the authentication page in the browser
					Intent intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse(JsonHelper.getStringOrNull(json, "authenticate_url")));
					SakashoSystem.getActivity().startActivity(intent);
				} catch (JSONException e) {
					SakashoSystem.getLogger();
					new StringBuilder("Invalid JSON: ").append(jsonText);
					ErrorReporter.reportError(INSTANCE.callback, ErrorCode.INVALID_RESPONSE_JSON, null);
					INSTANCE.clearTemporaryParams();
					return;
				}
			}

            public final void onFailure(int statusCode, String message, byte[] response) {
				if (INSTANCE.callback != null) {
					INSTANCE.callback.onFailure(statusCode, message, response);
					INSTANCE.clearTemporaryParams();
				}
            }

            public final int getCallId() {
                if (INSTANCE.callback != null) {
                    return INSTANCE.callback.getCallId();
                }
                SakashoSystem.getLogger();
                return 0;
            }
		}));
	}

	/**
	 * Both parts are required because the later request needs the token and its result needs
	 * somewhere to go.
	 */
	private Boolean hasTemporaryParams() {
		return callback != null && temporaryToken != null;
	}

	private void clearTemporaryParams() {
		SakashoSystem.getLogger();
		this.temporaryToken = null;
		this.overwritable = Boolean.valueOf(false);
		this.keepOtherDevices = Boolean.valueOf(false);
	}

	public static void getFacebookLinkageStatus(ResponseCallback callback) {
		String urlPath = "/v2/facebook_linkage";
		SakashoRequest request = new SakashoRequest();
        request.apiPath = urlPath;
        request.httpMethod = 0;
        request.useCache = true;
        request.cacheName = "facebookWithBrowser";
		// Read through the same cache group that link and unlink remove, and wrapped in
		// CommonResponseDelegate, so a cached reply gets fresh common keys merged in.
		CookedResponseDelegate delegate = new CookedResponseDelegate(new CommonResponseDelegate(callback), true);
		request.send(delegate);
	}

	public static void unlinkFacebook(ResponseCallback callback) {
		// The cache group is cleared before this unlink so that the next cached read refetches.
		ResponseCache.instance.removeGroup("facebookWithBrowser");

		final String urlPath = "/v2/facebook_linkage";
		SakashoRequest request = new SakashoRequest();
        request.apiPath = urlPath;
        request.httpMethod = 3;
		CookedResponseDelegate delegate = new CookedResponseDelegate(callback);
		request.send(delegate);
	}
}
