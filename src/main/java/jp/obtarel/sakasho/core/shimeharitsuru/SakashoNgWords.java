/*
 * Handles NG-word checks in two ways. fetchNgWords and validateTargets send server requests
 * through SakashoRequest with a CookedResponseDelegate. initialize, validate, shutdown and
 * reportInitialized instead drive a native validator from the sakasho library. Every call into
 * that validator holds the class lock, so setup, checks, shutdown and status reads never overlap.
 * Results reach the callback as onSuccess with status 200 or as an ErrorReporter error code;
 * shutdown alone reports nothing.
 */
package jp.obtarel.sakasho.core.shimeharitsuru;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.Map;

import jp.obtarel.sakasho.core.SakashoSystem;
import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.http.CookedRequestBody;
import jp.obtarel.sakasho.core.network.SakashoRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ByteUtil;
import unnamed.ErrorCode;
import unnamed.ErrorReporter;
import unnamed.HttpHeader;
import unnamed.ResponseCallback;
import unnamed.Validator;

public class SakashoNgWords {

	private static final String TAG = SakashoNgWords.class.getSimpleName();

	static {
		try {
			System.loadLibrary("sakasho");
		} catch (UnsatisfiedLinkError e) {
			SakashoSystem.getLogger();
		}
	}

	private SakashoNgWords() {
		// prevent instantiation
	}

	/**
	 * Uses the default GET method with no body.
	 */
	public static void fetchNgWords(ResponseCallback responseCallback) {
		SakashoRequest req = new SakashoRequest();
		req.apiPath = "/v1/ng_words";
		ResponseCallback delegate = new CookedResponseDelegate(responseCallback);

		req.send(delegate);
	}

	public static void validateTargets(Map<String, String> targets, ResponseCallback responseCallback) {
		// A null or empty map fails before any JSON or network work.
		if (targets == null || targets.size() == 0) {
			ErrorReporter.reportError(responseCallback, ErrorCode.INVALID_ARGUMENT, null);
			return;
		}

		// build body json
		JSONObject json = new JSONObject();
		// Each entry becomes a string field under 'targets'; for example, {name=abc} yields
		// {"targets":{"name":"abc"}}.
		JSONObject targetsJson = new JSONObject(targets);
		try {
			json.put("targets", targetsJson);
		} catch (JSONException e) {
			ErrorReporter.reportError(responseCallback, "System error");
			return;
		}

		// prepare request
		SakashoRequest req = new SakashoRequest();
		req.apiPath = "/v1/ng_word_validation";
		req.httpMethod = 1; // POST
		// send signs the plain JSON bytes from getData, while getBytes yields the natively cooked
		// form.
		req.requestBody = new CookedRequestBody(json.toString());
		ResponseCallback delegate = new CookedResponseDelegate(responseCallback);

		// send
		req.send(delegate);
	}

	private native static boolean isInitialized();

	private native static void initializeValidator(String systemDicPath, String userDicPath, String[] bannedWords, String[] excludeTargets) throws Exception;

	/**
	 * responseCallback has following different responses
	 * <ul>
	 *     <li>responseCallback.onSuccess(200, [], "") - success</li>
	 *     <li>INVALID_ARGUMENT - systemDicPath or ngWordsJson is rejected by Validator, a dictionary path cannot be used, or ngWordsJson cannot be parsed</li>
	 *     <li>INTERNAL_ERROR - the validator failed to initialize</li>
	 * </ul>
	 *
	 * @param systemDicPath		path of the system dictionary directory
	 * @param userDic			path of the user dictionary file, may be null or empty
	 * @param ngWordsJson	Json in format "{ "ng_words" : [ "apple", "orange" ], "ng_tokens" : [ "テスト", "参照先", "参照元" ] }"
	 * @param responseCallback	callback object to return response
	 */
	public static void initialize(String systemDicPath, String userDic, String ngWordsJson, ResponseCallback responseCallback) {
		try {
			Validator.validate(systemDicPath);
			Validator.validate(ngWordsJson);
		}
		catch (IllegalArgumentException e) {
			ErrorReporter.reportError(responseCallback, ErrorCode.INVALID_ARGUMENT, null);
			return;
		}

		// The checks run in the order canRead, exists, then the type check, and stop at the first
		// failure with that check's message.
		File systemDicDir = new File(systemDicPath);
		if (!systemDicDir.canRead()) {
			ErrorReporter.reportError(responseCallback, ErrorCode.INVALID_ARGUMENT, "systemDic: Cannot read");
			return;
		} else if (!systemDicDir.exists()) {
			ErrorReporter.reportError(responseCallback, ErrorCode.INVALID_ARGUMENT, "systemDic: Directory not found");
			return;
		} else if (!systemDicDir.isDirectory()) {
			ErrorReporter.reportError(responseCallback, ErrorCode.INVALID_ARGUMENT, "systemDic MUST be directory");
			return;
		}

		// An empty path counts the same as null, so the native initializer gets null when there is
		// no user dictionary.
		if (userDic != null && userDic.length() > 0) {
			File userDicFile = new File(userDic);
			if (!userDicFile.canRead()) {
				ErrorReporter.reportError(responseCallback, ErrorCode.INVALID_ARGUMENT, "userDic: Cannot read");
				return;
			} else if (!userDicFile.exists()) {
				ErrorReporter.reportError(responseCallback, ErrorCode.INVALID_ARGUMENT, "userDic: File not found");
				return;
			} else if (!userDicFile.isFile()) {
				ErrorReporter.reportError(responseCallback, ErrorCode.INVALID_ARGUMENT, "userDic MUST be file");
				return;
			}
		} else {
			userDic = null;
		}

		try {
			JSONObject ngWordsJsonObject = new JSONObject(ngWordsJson);

			String[] ngWords;
			// A missing or JSON-null ng_words gives an empty list, while a present value that is
			// not an array is reported as INVALID_ARGUMENT.
			if (ngWordsJsonObject.isNull("ng_words")) {
				ngWords = new String[0];
			} else {
				Object ngWordsObj = ngWordsJsonObject.opt("ng_words");
				if (!(ngWordsObj instanceof JSONArray)) {
					ErrorReporter.reportError(responseCallback, ErrorCode.INVALID_ARGUMENT, null);
					return;
				}
				JSONArray ngWordsArray = ngWordsJsonObject.getJSONArray("ng_words");
				ngWords = new String[ngWordsArray.length()];
				for (int i = 0; i < ngWords.length; i++) {
					ngWords[i] = ngWordsArray.getString(i);
				}
			}

			// Unlike ng_words, ng_tokens is required: if it is missing or not an array,
			// getJSONArray throws JSONException, which ends as INVALID_ARGUMENT.
			JSONArray excludeTargetsArray = ngWordsJsonObject.getJSONArray("ng_tokens");
			String[] excludeTargets = new String[excludeTargetsArray.length()];
			for (int i = 0; i < excludeTargets.length; i++) {
				excludeTargets[i] = excludeTargetsArray.getString(i);
			}


			synchronized (SakashoNgWords.class) {
				initializeValidator(systemDicPath, userDic, ngWords, excludeTargets);
			}
		} catch (JSONException e) {
			ErrorReporter.reportError(responseCallback, ErrorCode.INVALID_ARGUMENT, null);
			return;
		} catch (Exception e) {
			// Any other exception, including one from the native initializer, becomes
			// INTERNAL_ERROR with its message.
			ErrorReporter.reportError(responseCallback, ErrorCode.INTERNAL_ERROR, e.getMessage());
			return;
		}

		// Reached only after every check and the native initialization have passed.
		responseCallback.onSuccess(HttpURLConnection.HTTP_OK, new HttpHeader[0], ByteUtil.EMPTY);
	}

	private native static boolean validateWithValidator(String target) throws Exception;

	/**
	 * responseCallback has following different responses
	 * <ul>
	 *     <li>responseCallback.onSuccess(200, [], "") - success</li>
	 *     <li>INVALID_ARGUMENT - target is null</li>
	 *     <li>NG_WORD_FOUND - ng words found in target</li>
	 *     <li>VALIDATOR_NOT_INITIALIZED - validator not initialized</li>
	 *     <li>INTERNAL_ERROR - validation failed</li>
	 * </ul>
	 *
	 * @param target			string targeted to validate
	 * @param responseCallback	callback object to return response
	 */
	public static void validate(String target, ResponseCallback responseCallback) {
		if (target == null) {
			ErrorReporter.reportError(responseCallback, ErrorCode.INVALID_ARGUMENT, null);
			return;
		}

		try {
			boolean isValid;
			synchronized (SakashoNgWords.class) {
				isValid = validateWithValidator(target);
			}
			if (isValid) {
				responseCallback.onSuccess(HttpURLConnection.HTTP_OK, new HttpHeader[0], ByteUtil.EMPTY);
			} else {
				ErrorReporter.reportError(responseCallback, ErrorCode.NG_WORD_FOUND, null);
			}
		} catch (Exception e) {
			// The native side marks an uninitialized validator with an exception whose message
			// equals this code's message. Any other message, including null, is passed on as
			// INTERNAL_ERROR.
			ErrorCode errorCode = ErrorCode.VALIDATOR_NOT_INITIALIZED;
			String message = null;
			if (!errorCode.message.equals(e.getMessage())) {
				errorCode = ErrorCode.INTERNAL_ERROR;
				message = e.getMessage();
			}
			ErrorReporter.reportError(responseCallback, errorCode, message);
		}
	}

	private native static void finishValidator();

	/**
	 * Stops the native validator under the class lock and reports nothing; shutdownWithResponse
	 * adds the success callback.
	 */
	public static void shutdown() {
		synchronized (SakashoNgWords.class) {
			finishValidator();
		}
	}

	public static void shutdownWithResponse(ResponseCallback responseCallback) {
		shutdown();
		responseCallback.onSuccess(HttpURLConnection.HTTP_OK, new HttpHeader[0], ByteUtil.EMPTY);
	}

	public static void reportInitialized(ResponseCallback responseCallback) {
		boolean isInitialized;

		// The callback runs while the class lock is held, so no other validator call can change
		// the state until it returns; the body looks like {"is_initialized":true}.
		synchronized (SakashoNgWords.class) {
			isInitialized = isInitialized();
			JSONObject jsonBody = new JSONObject();
			try {
				jsonBody.put("is_initialized", isInitialized);
				responseCallback.onSuccess(HttpURLConnection.HTTP_OK, new HttpHeader[0], ByteUtil.toBytes(jsonBody.toString()));
			} catch (JSONException e) {
				ErrorReporter.reportError(responseCallback, ErrorCode.JSON_ERROR, null);
			}
		}
	}
}
