/*
 * Builds tokenized URLs for SSS pages. Most public methods validate input, build a path and call
 * requestUrlWithToken, which fetches a temporary token, appends the stored locale query, the token
 * and appInfoQuery to the SSS base URL, and returns the token response with an added
 * url_with_token field. initAppInfo fills the app, OS and model fields that every URL carries, so
 * it has to run before any URL is built. Localization is stored on the device under
 * "sss_localization" by setLocalization and read back by getLocalization and appendLocaleQuery.
 * requestWithSessionParams builds its query from a map using the caller's locale and the device
 * time zone.
 */
package unnamed;

import android.app.Activity;
import android.os.Build;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import jp.obtarel.sakasho.core.SakashoSystem;
import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.network.SakashoRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class SssApi {

	private static final String TAG = SssApi.class.getSimpleName();

	// App information
	private static String appVersion; // ex) "2.4"
	private static String osVersion; // ex) "4.3.1"
	private static String modelName; // ex) "HT-03E"
	/**
	 * Starts with "&" because it is always appended after the token parameter, which already has
	 * its own separator.
	 */
	private static String appInfoQuery; // ex)
										// "&_app_version=1.0&_os=android&_os_version=4.3.1&_model_name=HT-03E"

	private SssApi() {
	}

	/**
	 *
	 * @param actForName activity for get Package name
	 * @return always true
	 */
	public static boolean initAppInfo(Activity actForName) {
		// Each value is URL encoded before being joined into appInfoQuery, while the os value is
		// the literal android.
		appVersion = SakashoSystem.getAppVersionName(actForName);
		osVersion = Build.VERSION.RELEASE;
		modelName = android.os.Build.MODEL;
		appInfoQuery = "&_app_version=" + StringCodec.urlEncode(appVersion) + "&_os="
				+ "android" + "&_os_version=" + StringCodec.urlEncode(osVersion)
				+ "&_model_name=" + StringCodec.urlEncode(modelName);
		return true;
	}

	/**
	 * The public entry never uses the game token fallback.
	 */
	public static void requestTemporaryToken(final ResponseCallback tokenCallback) {
		SssApi.requestTemporaryTokenWith(false, tokenCallback);
	}

	private static void requestTemporaryTokenWith(final boolean callFallback,
			final ResponseCallback tokenCallback) {
		// Without fallback the response goes straight to the callback; with fallback one specific
		// failure triggers a second request for a game token.
		if (callFallback == false) {
			// send request
			SakashoRequest req = new SakashoRequest();
			req.apiPath = "/v1/sss_token/temporary_token";
			req.httpMethod = 1;
			req.send(new CookedResponseDelegate(tokenCallback));
		} else {
			// send request
			SakashoRequest req = new SakashoRequest();
			req.apiPath = "/v1/sss_token/temporary_token";
			req.httpMethod = 1;
			req.send(new CookedResponseDelegate(new ResponseCallback() {
				@Override
				public void onSuccess(final int responseCode, final HttpHeader[] headers,
						final byte[] bodyData) {
					if (tokenCallback != null) {
						tokenCallback.onSuccess(responseCode, headers, bodyData);
					}
				}

				@Override
				public void onFailure(final int responseCode, final String eCode, final byte[] bodyData) {
					final String code = ResponseParser.resolveErrorCode(eCode, bodyData);
					final String cause = JsonHelper.optStringOr(ResponseParser.parseJson(bodyData), "message", null);
					// the logger is fetched and the message is built, but nothing is written
					SakashoSystem.getLogger();
					new StringBuilder("3-legged token failed: eCode:").append(code).append(", cause:").append(cause);

					// Falls back only when the resolved code equals the external server failure
					// message and the body's "message" equals the unauthorized message. For
					// example, an unauthorized cause with any other code is passed on to the
					// callback as a plain failure.
					if (code.equals(
							ErrorCode.REQUEST_EXTERNAL_SERVER_FAILED.message)
							&&
							ErrorCode.UNAUTHORIZED_REQUEST.message.equals(
									cause)) {
						// request game token
						SakashoRequest req = new SakashoRequest();
						req.apiPath = "/v1/sss_token/game_temporary_token";
						req.httpMethod = 1;
						// Sent with sendRaw, and its response reaches tokenCallback directly;
						// requestUrlWithToken then finds no sss_temporary_token and switches to
						// game_temporary_token.
						req.sendRaw(new CookedResponseDelegate(tokenCallback));
					} else if (tokenCallback != null) {
						tokenCallback.onFailure(responseCode, eCode, bodyData);
					}
				}

				@Override
				public int getCallId() {
					return (tokenCallback != null ? tokenCallback.getCallId() : 0);
				}
			}));
		}
	}

	/**
	 * Of the callers shown, only getTemplate passes true for callGameFallback; every other method
	 * uses the sakasho token alone.
	 */
	private static void requestUrlWithToken(final String targetPath,
			final boolean callGameFallback, final ResponseCallback urlWithTokenCallback) {
		SssApi.requestTemporaryTokenWith(callGameFallback, new ResponseCallback() {
			@Override
			public void onSuccess(final int responseCode, final HttpHeader[] headers,
					final byte[] bodyData) {
				final String rawResult = ByteUtil.asString(bodyData);
				JSONObject result;
				try {
					result = new JSONObject(rawResult);

					// Determine token type
					String tokenName = "sss_temporary_token";
					// The token name switches only when fallback was allowed and the response
					// lacks sss_temporary_token; otherwise the sakasho token is used even if
					// missing.
					if (callGameFallback) {
						if (!result.has("sss_temporary_token")) {
							// use game token
							tokenName = "game_temporary_token";
						}
					}

					// Locale parameters are added before the token, so the token separator is
					// chosen after them. For example, "/information" with a stored non-default
					// ja/UTC setting becomes "/information?locale=ja&time_zone=UTC" and then takes
					// "&".
					String query = appendLocaleQuery(targetPath);

					// "?" or "&"
					char joinStr = '&';
					if (query.indexOf('?') == -1) {
						joinStr = '?';
					}
					// For example, "/campaigns" with default localization gives base URL +
					// "/campaigns?sss_temporary_token=" + encoded token +
					// "&_app_version=...&_os=android...".
					final String urlWithToken = SakashoSystem.getSssBaseUrl() + query + joinStr + tokenName + '='
							+ StringCodec.urlEncode(JsonHelper.getStringOrNull(result, tokenName)) + appInfoQuery;

					// The token response is returned with url_with_token added, keeping all its
					// other fields.
					result.put("url_with_token", urlWithToken);

					if (urlWithTokenCallback != null) {
						final byte[] transformedBodyData = ByteUtil.toBytes(result.toString());
						urlWithTokenCallback.onSuccess(responseCode, headers, transformedBodyData);
					}
				} catch (JSONException e) {
					SakashoSystem.getLogger();
					new StringBuilder("Invalid JSON: ").append(rawResult);
					ErrorReporter.reportError(urlWithTokenCallback, ErrorCode.INVALID_JSON, null);
				}
			}

			@Override
			public void onFailure(final int responseCode, final String eCode, final byte[] bodyData) {
				// Failures, including those of the game token request after fallback, are
				// forwarded unchanged.
				if (urlWithTokenCallback != null) {
					urlWithTokenCallback.onFailure(responseCode, eCode, bodyData);
				}
			}

			@Override
			public int getCallId() {
				return (urlWithTokenCallback != null ? urlWithTokenCallback.getCallId() : 0);
			}

		});
	}

	public static void getInformation(final ResponseCallback urlWithTokenCallback) {
		requestUrlWithToken("/information", false, urlWithTokenCallback);
	}

	public static void getCustomizedInformation(final ResponseCallback urlWithTokenCallback) {
		final String path = "/customized_information";
		requestUrlWithToken(path, false, urlWithTokenCallback);
	}

	public static void getInquiries(final ResponseCallback urlWithTokenCallback) {
		requestUrlWithToken("/inquiries", false, urlWithTokenCallback);
	}

	public static void postOpinion(final ResponseCallback urlWithTokenCallback) {
		requestUrlWithToken("/opinions/new", false, urlWithTokenCallback);
	}

	public static void getCampaigns(final ResponseCallback urlWithTokenCallback) {
		requestUrlWithToken("/campaigns", false, urlWithTokenCallback);
	}

	public static void createInviteCode(final ResponseCallback urlWithTokenCallback) {
		final String path = "/invite_codes/new";
		requestUrlWithToken(path, false, urlWithTokenCallback);
	}

	public static void getInviteCodes(final ResponseCallback urlWithTokenCallback) {
		final String path = "/invite_codes";
		requestUrlWithToken(path, false, urlWithTokenCallback);
	}

	/**
	 * get template content. Attempt to use game token when no sakasho token.
	 * 
	 * @param fileName
	 * @param urlWithTokenCallback
	 */
	public static void getTemplate(final String fileName, final ResponseCallback urlWithTokenCallback) {
		// Input rejected by Validator is reported as INVALID_PARAMETER, and no token request is
		// sent.
		try {
			Validator.validate(fileName);
		} catch (IllegalArgumentException e) {
			ErrorReporter.reportError(urlWithTokenCallback, ErrorCode.INVALID_PARAMETER, null);
			return;
		}

		StringBuilder path = new StringBuilder();

		final String encFileName = StringCodec.urlEncode(fileName);
		// The file name is URL encoded before it becomes part of the path under /templates/.
		path.append("/templates/").append(encFileName);
		// append params(time_zone, locale)
		requestUrlWithToken(path.toString(), true, urlWithTokenCallback);
	}

	/**
	 * get original template content. Attempt to use sakasho token.
	 * 
	 * @param fileName
	 * @param urlWithTokenCallback
	 */
	public static void getOriginalTemplate(final String fileName,
			final ResponseCallback urlWithTokenCallback) {
		try {
			Validator.validate(fileName);
		} catch (IllegalArgumentException e) {
			ErrorReporter.reportError(urlWithTokenCallback, ErrorCode.INVALID_PARAMETER, null);
			return;
		}

		final StringBuilder path = new StringBuilder();
		final String encFileName = StringCodec.urlEncode(fileName);
		path.append("/original_templates/").append(encFileName);
		// append params(time_zone, locale)
		requestUrlWithToken(path.toString(), false, urlWithTokenCallback);
	}

	public static void reportViolation(final int offenderPlayerId, final String offenderPlayerName,
			final String violationContentExtra, final ResponseCallback urlWithTokenCallback) {
		// Only positive ids are accepted; zero or negative ids fail with INVALID_PARAMETER before
		// any request.
		if (offenderPlayerId <= 0) {
			ErrorReporter.reportError(urlWithTokenCallback, ErrorCode.INVALID_PARAMETER, null);
			return;
		}

		final StringBuilder path = new StringBuilder();
		// The path already holds "?", so the locale and token steps join with "&". Name and extra
		// are added only when non-null and non-empty, each URL encoded.
		path.append("/violation_reports?offender_player_id=").append(offenderPlayerId);

		if ((offenderPlayerName != null) && offenderPlayerName.length() > 0) {
			final String encoded_name = StringCodec.urlEncode(offenderPlayerName);
			path.append("&offender_player_name=").append(encoded_name);
		}

		if ((violationContentExtra != null) && (violationContentExtra.length() > 0)) {
			final String encoded_extra = StringCodec.urlEncode(violationContentExtra);
			path.append("&violation_content_extra=").append(encoded_extra);
		}

		// append params(time_zone, locale)
		requestUrlWithToken(path.toString(), false, urlWithTokenCallback);
	}

	public static void getVirtualCurrencyBalances(final int[] currencyIds,
			final ResponseCallback urlWithTokenCallback) {
		try {
			Validator.validate(currencyIds);
		} catch (IllegalArgumentException e) {
			ErrorReporter.reportError(urlWithTokenCallback, ErrorCode.INVALID_PARAMETER, null);
			return;
		}

		// The joined ids form the part between /payment/virtual_currencies/ and /balances.
		final String joinedIdsString = ByteUtil.join(currencyIds, ",");
		final String path = "/payment/virtual_currencies/" + joinedIdsString + "/balances";
		requestUrlWithToken(path, false, urlWithTokenCallback);
	}

	public static void getPlayerSavedData(final ResponseCallback urlWithTokenCallback) {
		final String path = "/player_saved_data";
		requestUrlWithToken(path, false, urlWithTokenCallback);
	}

	public static void editPlayerSavedData(final String playerDataKey,
			final ResponseCallback urlWithTokenCallback) {
		try {
			Validator.validate(playerDataKey);
		} catch (IllegalArgumentException e) {
			ErrorReporter.reportError(urlWithTokenCallback, ErrorCode.INVALID_PARAMETER, null);
			return;
		}

		final StringBuilder path = new StringBuilder();
		path.append("/player_saved_data/");
		// The key is URL encoded and followed by /edit, so the page path ends in
		// .../player_saved_data/<key>/edit.
		path.append(StringCodec.urlEncode(playerDataKey)).append("/edit");
		requestUrlWithToken(path.toString(), false, urlWithTokenCallback);
	}

	public static void getBbsGuildThreads(final ResponseCallback urlWithTokenCallback) {
		requestUrlWithToken("/bbs_guild_threads", false, urlWithTokenCallback);
	}

	public static void setLocalization(final String locale, final String timeZone,
			final ResponseCallback delegate) {
		// Accepts only ja or en with JST, UTC or PST and stores the choice on the device. For
		// example, ("en", "PST") is saved, while ("en", "EST") gets INVALID_PARAMETER.
		if ((locale.equals("ja") || locale.equals("en")) &&
				(timeZone.equals("JST") || timeZone.equals("UTC") || timeZone.equals("PST"))) {
			// Not call SSS
			final JSONObject localization = new JSONObject();
			try {
				localization.put("locale", locale);
				localization.put("time_zone", timeZone);
				// is_default false is what makes appendLocaleQuery add locale and time zone to
				// later URLs.
				localization.put("is_default", false);

				boolean result = SakashoSystem.saveToDevice("sss_localization", localization.toString());
				// A failed device save is reported with the external server failure code, and
				// onSuccess is not called.
				if (!result) {
					ErrorReporter.reportError(delegate, ErrorCode.REQUEST_EXTERNAL_SERVER_FAILED, null);
					return;
				}
			} catch (JSONException e) {
				ErrorReporter.reportError(delegate, ErrorCode.INVALID_JSON, null);
			}
			byte[] response = ByteUtil.toBytes(localization.toString());
			// Success is reported locally with status 200, an empty header array and the saved
			// JSON as body.
			delegate.onSuccess(HttpURLConnection.HTTP_OK, new HttpHeader[] {}, response);
		} else {
			ErrorReporter.reportError(delegate, ErrorCode.INVALID_PARAMETER, null);
		}
	}

	/**
	 * Answers from the device store, or from the ja/JST default, without any network request.
	 */
	public static void getLocalization(final ResponseCallback delegate) {
		final JSONObject localization = loadLocalization();
		byte[] response = ByteUtil.toBytes(localization.toString());
		delegate.onSuccess(HttpURLConnection.HTTP_OK, new HttpHeader[] {}, response);
	}

	private static JSONObject loadLocalization() {
		final String localizationFile = "sss_localization";
		final String jsonString = SakashoSystem.readFromDevice(localizationFile);

		JSONObject localization = new JSONObject();

		// Stored text that fails to parse leaves an empty object; appendLocaleQuery then treats it
		// as default, because reading is_default fails.
		if (jsonString != null) {
			try {
				localization = new JSONObject(jsonString);
			} catch (JSONException e) {
				// ignore
			}
		} else {
			// With nothing stored, the default is ja and JST marked is_default true, so no locale
			// query is added.
			try {
				localization.put("locale", "ja");
				localization.put("time_zone", "JST");
				localization.put("is_default", true);
			} catch (JSONException e) {
				// ignore
			}
		}
		return localization;
	}

	private static String appendLocaleQuery(final String originalPath) {
		JSONObject localization = loadLocalization();

		StringBuilder query = new StringBuilder();
		query.append(originalPath);

		boolean isDefault = true;
		try {
			isDefault = localization.getBoolean("is_default");
		} catch (JSONException e) {
			// ignore. default is true.
		}
		if (!isDefault) {
			// For example, "/templates/a" with a stored en/PST setting becomes
			// "/templates/a?locale=en&time_zone=PST".
			char joinStr = (originalPath.indexOf('?') != -1) ? '&' : '?';
			try {
				final String locale = localization.getString("locale");
				final String timeZone = localization.getString("time_zone");

				query.append(joinStr);
				query.append("locale=").append(locale);
				query.append("&time_zone=").append(timeZone);
			} catch (JSONException e) {
				// ignore
			}
		}

		return query.toString();
	}

	public static void getQuestionnaires(final ResponseCallback delegate) {
		requestUrlWithToken("/questionnaires", false, delegate);
	}

	public static void getQuestionnaire(final String questionnaireId, final ResponseCallback delegate) {
		try {
			Validator.validate(questionnaireId);
		} catch (IllegalArgumentException e) {
			ErrorReporter.reportError(delegate, ErrorCode.INVALID_PARAMETER, null);
			return;
		}
		String path = "/questionnaires/" + questionnaireId;
		requestUrlWithToken(path, false, delegate);
	}

	public static void getInformationDetail(final String uniqueKey, final ResponseCallback delegate) {
		try {
			Validator.validate(uniqueKey);
		} catch (IllegalArgumentException e) {
			ErrorReporter.reportError(delegate, ErrorCode.INVALID_PARAMETER, null);
			return;
		}

		final StringBuilder path = new StringBuilder();
		final String encoded_key = StringCodec.urlEncode(uniqueKey);
		// The key goes in the query string, so the locale and token steps both join with "&".
		path.append("/information/detail?unique_key=").append(encoded_key);
		requestUrlWithToken(path.toString(), false, delegate);
	}

	public static void getInformationTop(final ResponseCallback delegate) {
		requestUrlWithToken("/information/top", false, delegate);
	}

	public static void createHierarchicalCategoryOpinion(final ResponseCallback delegate) {
		requestUrlWithToken("/hierarchical_category_opinions/new", false, delegate);
	}

	/**
	 * Unlike requestUrlWithToken, it takes the locale from the caller and the time zone from the
	 * device default, never falls back to the game token, and leaves out the stored localization.
	 */
	public static void requestWithSessionParams(final String targetPath, final String locale,
			final ResponseCallback delegate) {
		SssApi.requestTemporaryTokenWith(false, new ResponseCallback() {
			@Override
			public void onSuccess(final int responseCode, final HttpHeader[] headers, final byte[] bodyData) {
				final String rawResult = ByteUtil.asString(bodyData);
				try {
					JSONObject result;
					result = new JSONObject(rawResult);
					final String tokenValue = JsonHelper.getStringOrNull(result, "sss_temporary_token");
					final String timeZone = TimeZone.getDefault().getID();
					// HashMap keeps no fixed order, so the parameter order in the URL can vary
					// between runs.
					Map<String, String> params = new HashMap<String, String>();
					params.put("sss_temporary_token", StringCodec.urlEncode(tokenValue));
					params.put("locale", locale);
					params.put("time_zone", timeZone);
					params.put("_app_version", StringCodec.urlEncode(appVersion));
					params.put("_os", "android");
					params.put("_os_version", StringCodec.urlEncode(osVersion));
					params.put("_model_name", StringCodec.urlEncode(modelName));
					StringBuffer paramstr = new StringBuffer();
					for (Map.Entry<String, String> e : params.entrySet()) {
						paramstr.append(e.getKey() + "=" + e.getValue() + "&");
					}
					String sessionParams = paramstr.toString();
					// Removes the trailing "&" left after the last pair; the map always holds
					// seven pairs, so the string is never empty here.
					sessionParams = sessionParams.substring(0, sessionParams.length() - 1);

					// "?" or "&"
					char joinStr = '&';
					if (targetPath.indexOf('?') == -1) {
						joinStr = '?';
					}
					// For example, a path without "?" gives base URL + path + "?" + the seven
					// joined pairs.
					final String urlWithParams = SakashoSystem.getSssBaseUrl() + targetPath + joinStr + sessionParams;

					result.put("url_with_token", urlWithParams);

					if (delegate != null) {
						final byte[] transformedBodyData = ByteUtil.toBytes(result.toString());
						delegate.onSuccess(responseCode, headers, transformedBodyData);
					}
				} catch (JSONException e) {
					SakashoSystem.getLogger();
					new StringBuilder("Invalid JSON: ").append(rawResult);
					ErrorReporter.reportError(delegate, ErrorCode.INVALID_JSON, null);
				}
			}

			@Override
			public void onFailure(final int responseCode, final String eCode, final byte[] bodyData) {
				if (delegate != null) {
					delegate.onFailure(responseCode, eCode, bodyData);
				}
			}

			@Override
			public int getCallId() {
				return (delegate != null ? delegate.getCallId() : 0);
			}
		});
	}
}
