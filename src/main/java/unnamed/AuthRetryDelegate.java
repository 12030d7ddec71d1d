/*
 * Wraps a response callback so that an HTTP 401 failure triggers a fresh login and then one resend
 * of the stored request, instead of failing at once. Successes and all other failures go straight
 * to the wrapped delegate. If the login fails, or the resend also returns 401, the outcome becomes
 * an error report on the wrapped delegate. It is reported as NO_ACCESS_TOKEN when the resolved
 * message equals that code's message, and otherwise as AUTHENTICATION_FAILED. Every callback
 * created here takes its call id from the wrapped delegate, so replies to the retry are matched to
 * the original call.
 */
package unnamed;

import java.net.HttpURLConnection;

import jp.obtarel.sakasho.core.SakashoSystem;
import jp.obtarel.sakasho.core.network.SakashoRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthRetryDelegate implements ResponseCallback {
	private static final String LOG_TAG = AuthRetryDelegate.class.getSimpleName();

	/**
	 * Receives every final outcome, whether it came from the first attempt, the login or the
	 * resend.
	 */
	ResponseCallback delegate;
	private int playerId;
	/**
	 * Resent unchanged after a successful re-login, so it must be the same request whose failure
	 * arrives in onFailure.
	 */
	private SakashoRequest request;

	public AuthRetryDelegate(ResponseCallback delegate, SakashoRequest request, int playerId) {
		this.delegate = delegate;
		this.request = request;
		this.playerId = playerId;
	}

	@Override
	public final void onSuccess(int statusCode, HttpHeader[] headers, byte[] body) {
		// A first-try success needs no retry and is forwarded as is.
		deliverResponse(statusCode, headers, body);
	}

    public final void onFailure(int statusCode, String message, byte[] response) {
		// Only status 401 starts the login-and-resend path; any other code falls through to the
		// plain forward below.
		if (isUnauthorized(statusCode)) {
			// Log in again, then resend the original request
			ResponseCallback callback = new ResponseCallback() {
				public final void onSuccess(int statusCode, HttpHeader[] headers, byte[] body) {
					SakashoSystem.getLogger();
					// The resend reports through a plain callback rather than another
					// AuthRetryDelegate, so a second 401 is reported as an error instead of
					// starting another login.
					AuthRetryDelegate.this.request.sendRaw(new ResponseCallback() {
						public final void onSuccess(int statusCode, HttpHeader[] headers, byte[] body) {
							AuthRetryDelegate.this.deliverResponse(statusCode, headers, body);
						}

                        public final void onFailure(int statusCode, String message, byte[] response) {
							if (AuthRetryDelegate.isUnauthorized(statusCode)) {
								String errorMessage = ResponseParser.resolveErrorCode(message, response);
								if (errorMessage.equals(ErrorCode.NO_ACCESS_TOKEN.message)) {
									SakashoSystem.getLogger();
									ErrorReporter.reportError(AuthRetryDelegate.this.delegate, ErrorCode.NO_ACCESS_TOKEN, errorMessage);
								} else {
									try {
										// The parsed error body is passed on with its "message"
										// replaced by the resolved message, together with the
										// params parsed from the same body.
										JSONObject errorJson = ResponseParser.parseJson(response);
										errorJson.put("message", errorMessage);
										ErrorReporter.reportErrorJson(AuthRetryDelegate.this.delegate, ErrorCode.AUTHENTICATION_FAILED, errorJson, JsonHelper.parseSakashoParams(response));
									} catch (JSONException e1) {
										SakashoSystem.getLogger();
										ErrorReporter.reportError(AuthRetryDelegate.this.delegate, ErrorCode.AUTHENTICATION_FAILED, errorMessage);
									}
								}
								return;
							}
							// Non-401 failures of the resend reach the caller unchanged.
							AuthRetryDelegate.this.delegate.onFailure(statusCode, message, response);
                        }

                        public final int getCallId() {
                            return AuthRetryDelegate.this.delegate.getCallId();
                        }
					});
				}
				
                // A failed login is reported with no check of its status code, and the original
                // request is then never resent.
                public final void onFailure(int statusCode, String message, byte[] response) {
                    String errorMessage = ResponseParser.resolveErrorCode(message, response);
                    if (errorMessage.equals(ErrorCode.NO_ACCESS_TOKEN.message)) {
                        SakashoSystem.getLogger();
                        ErrorReporter.reportError(AuthRetryDelegate.this.delegate, ErrorCode.NO_ACCESS_TOKEN, errorMessage);
                    } else {
                        try {
                            JSONObject errorJson = ResponseParser.parseJson(response);
                            errorJson.put("message", errorMessage);
                            ErrorReporter.reportErrorJson(AuthRetryDelegate.this.delegate, ErrorCode.AUTHENTICATION_FAILED, errorJson, JsonHelper.parseSakashoParams(response));
                        } catch (JSONException e) {
                            SakashoSystem.getLogger();
                            ErrorReporter.reportError(AuthRetryDelegate.this.delegate, ErrorCode.AUTHENTICATION_FAILED, errorMessage);
                        }
                    }
                }

                public final int getCallId() {
                    return AuthRetryDelegate.this.delegate.getCallId();
                }
			};

			SakashoSystem.getLogger();
			// The resend is started only from the login callback's onSuccess, so it always runs
			// after a successful login.
			SakashoAuthApi.authenticateSakashoLogin(callback);
			return;
		}
		delegate.onFailure(statusCode, message, response);
    }

	public final int getCallId() {
		return delegate.getCallId();
	}
	
	/**
	 * Static, so that the nested callbacks can share the same 401 test.
	 */
	static boolean isUnauthorized(int statusCode) {
		return statusCode == HttpURLConnection.HTTP_UNAUTHORIZED;
	}
	
	/**
	 * Single route to the delegate's onSuccess, used by both the first response and the resent
	 * one.
	 */
	final void deliverResponse(int statusCode, HttpHeader[] headers, byte[] body) {
		delegate.onSuccess(statusCode, headers, body);
	}
}
