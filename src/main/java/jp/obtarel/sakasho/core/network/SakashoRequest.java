/*
 * Builds and sends signed API requests through one shared static HTTP client. initialize must
 * succeed first: it creates the client, sets the game, UIID and advertising-ID headers, stores the
 * Base64 device data and base URL, and installs a fresh response cache. Each request object holds
 * its own headers, method, path and body. send and sendRaw run later on the main thread. They sign
 * the path without a reqid to form the cache key, answer from the cache on a hit, and otherwise
 * sign the reqid path and dispatch by method. Only send wraps the callback in an AuthRetryDelegate
 * bound to the static player id.
 */
package jp.obtarel.sakasho.core.network;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.obtarel.sakasho.core.SakashoSystem;

import org.json.JSONObject;

import unnamed.AuthRetryDelegate;
import unnamed.ByteUtil;
import unnamed.CacheEntry;
import unnamed.CachingResponseHandler;
import unnamed.EmptyBody;
import unnamed.HttpClient;
import unnamed.HttpClientFactory;
import unnamed.HttpHeader;
import unnamed.JsonHelper;
import unnamed.RequestBody;
import unnamed.ResponseCache;
import unnamed.ResponseCallback;
import unnamed.HttpResponseCallback;
import unnamed.SignedResponseCallback;
import unnamed.StringCodec;

public class SakashoRequest {

	/**
	 * Maps the integer codes held in httpMethod to verb names; getName returns null for any code
	 * outside 0 to 4, such as -1 or 5.
	 */
	public static final class HttpMethod {
		// indexed by SakashoRequest.httpMethod
		public static final String[] NAMES = {
			"GET", "POST", "PUT", "DELETE", "PATCH"
		};

		public static String getName(int method) {
			if (method < 0 || method >= NAMES.length) {
				return null;
			}
			return NAMES[method];
		}
	}

	private static final String TAG = SakashoRequest.class.getSimpleName();

	// === static properties ===
	private static HttpClient httpClient = null;
	/**
	 * Joined directly in front of the reqid path, so it must carry the scheme and host; dispatch
	 * needs it to start with https.
	 */
	private static String baseUrl;

	private static final RequestBody emptyBody = new EmptyBody();

	/**
	 * Base64 of the device JSON set in initialize; setDeviceData copies it into a per-request
	 * header.
	 */
	private static String deviceData;
	/**
	 * Shared by every request and read only when send builds its AuthRetryDelegate, so an update
	 * affects sends that run after it.
	 */
	private static int playerId;

	// === properties ===
	private Map<String, String> headers = new HashMap<String, String>();
	/**
	 * Index into HttpMethod.NAMES: 0 GET, 1 POST, 2 PUT, 3 DELETE, 4 PATCH; other values have no
	 * name.
	 */
	public int httpMethod = 0;
	public String apiPath;
	/**
	 * Defaults to the shared empty body; send swaps a non-empty DELETE body back to this one.
	 */
	public RequestBody requestBody = emptyBody;
	/**
	 * When true, the response cache named by cacheName is checked before sending and filled from
	 * the response, keyed by the reqid-free signature.
	 */
	public boolean useCache = false;
	public String cacheName = "_default";

	/**
	 * If client creation throws, this returns at once and leaves baseUrl, deviceData, the cache
	 * and the headers as they were before the call.
	 */
	public static void initialize(Context ctx,
	                               String _gameId,
	                               String userAgent,
	                               JSONObject personalDeviceData,
	                               String _baseUrl,
	                               byte[] pinnedCrtBytes)
	{
		SakashoSystem.getLogger();
		new StringBuilder("initialize(").append(_gameId).append(", ").append(userAgent).append(", ").append(_baseUrl).append(")");
		try {
			if (SakashoSystem.isDebugBuild()) {
				SakashoSystem.getLogger();
			} else {
				SakashoSystem.getLogger();
			}
			httpClient = HttpClientFactory.getInstance().createClient(ctx, pinnedCrtBytes);
		} catch (Exception e) {
			SakashoSystem.getLogger();
			return;
		}

		httpClient.initCookies(ctx);
		httpClient.addHeader("X-Sakasho-Gameid", _gameId);
		String gameUiid = JsonHelper.optStringOr(personalDeviceData, "uiid", "");
		httpClient.addHeader("X-Sakasho-UIID", gameUiid);
		String advertisingId = SakashoSystem.getAdvertisingId();
		httpClient.addHeader("X-Sakasho-IDFA", advertisingId);
		httpClient.setUserAgent(userAgent);

		// Base64 of the device JSON text; personalDeviceData must be non-null by this point, since
		// toString is called on it.
		SakashoRequest.deviceData = StringCodec.base64Encode(ByteUtil.toBytes(personalDeviceData.toString()));
		SakashoRequest.baseUrl = _baseUrl;
		// A new cache instance drops every response cached before a re-initialize.
		ResponseCache.instance = new ResponseCache();
		httpClient.clearSession();
	}

	/**
	 * A null token is ignored and leaves any earlier value in place; like the other setters, this
	 * returns the request so calls can be chained.
	 */
	public final SakashoRequest setCdrfToken(String cdrfToken) {
		if (cdrfToken != null) {
			headers.put("X-Sakasho-CDRFToken", cdrfToken);
		}
		return this;
	}

	public final SakashoRequest setActiveGameId(String gameId) {
		if (gameId != null) {
			headers.put("X-Sakasho-Active-Gameid", gameId);
		}
		return this;
	}

	/**
	 * The header is added only when enabled, and before initialization its value is null.
	 */
	public final SakashoRequest setDeviceData(boolean enabled) {
		if (enabled) {
			headers.put("X-Sakasho-Device-Data", deviceData);
		}
		return this;
	}

	/**
	 * All work runs later on the main thread, so changes made to this request's fields before the
	 * runnable runs still reach the request.
	 */
	public final void send(final ResponseCallback responseCallback) {
		SakashoSystem.runOnMainThread(new Runnable() {
			@Override
			public final void run() {
				SakashoRequest request = SakashoRequest.this;
				// The retry delegate gets this request and the player id as it stands when the
				// runnable runs, not when send was called.
				ResponseCallback clientCallback = new AuthRetryDelegate(responseCallback, request, playerId);

				SakashoSystem.getLogger();
				// DELETE requests are sent without a body
				if (request.httpMethod == 3) {
					// The field itself is replaced, so the request stays bodiless for any later
					// use as well.
					byte[] bodyBytes = request.requestBody.getData();
					if (bodyBytes.length > 0) {
						SakashoSystem.getLogger();
						request.requestBody = emptyBody;
					}
				}

				// 1. 相手に渡す reqid と署名計算をする
				int reqId = SakashoSystem.getServerTime();
				// Appends the reqid as a query parameter: with reqid 1234, '/v1/ng_words' becomes
				// '/v1/ng_words?_reqid=1234' and '/a?x=1' becomes '/a?x=1&_reqid=1234'.
				String actualApiPath = request.apiPath + (request.apiPath.contains("?") ? "&" : "?") + "_reqid=" + reqId;
				SakashoSystem.getLogger();
				new StringBuilder("HttpMethod.name(httpMethod): ").append(HttpMethod.getName(request.httpMethod));
				SakashoSystem.getLogger();
				new StringBuilder("actualApiPath: ").append(actualApiPath);
				SakashoSystem.getLogger();
				new StringBuilder("requestBody.getContent() asString: ").append(ByteUtil.asString(request.requestBody.getBytes()));

				final String cachePath = request.apiPath;
				// This signature leaves out the reqid, so the same method, path and body give the
				// same cache key on every call even though the sent URL changes.
				String intendedRequestSig = request.signRequest(HttpMethod.getName(request.httpMethod), cachePath, request.requestBody.getData());
				if (request.useCache) {
					CacheEntry entry = ResponseCache.instance.get(request.cacheName, intendedRequestSig);
					if (entry != null) {
						SakashoSystem.getLogger();
						// The cached headers are copied into a new list with a marker header
						// added. Callers can then tell a cached reply apart, and the stored
						// entry's array is left as it was.
						HttpHeader[] responseHeaders = entry.headers;
						List<HttpHeader> newHeaders = new ArrayList<HttpHeader>();
						for (HttpHeader header : responseHeaders) {
							newHeaders.add(header);
						}
						newHeaders.add(new HttpHeader("X-Sakasho-Cached-Response", "true"));
						// A hit goes straight to the outer callback and returns without a network
						// call or SignedResponseCallback handling.
						clientCallback.onSuccess(entry.statusCode, newHeaders.toArray(new HttpHeader[0]), entry.body);
						return;
					}
				}

				// 2. 署名を再計算する
				String actualRequestSig = request.signRequest(HttpMethod.getName(request.httpMethod), actualApiPath, request.requestBody.getData());
				SakashoSystem.getLogger();
				new StringBuilder("X-Sakasho-Request-Signature: ").append(actualRequestSig);

				// 3. リクエストを送信する
				request.headers.put("X-Sakasho-Request-Signature", actualRequestSig);
				// The signature header set above covers exactly this reqid path, so the path must
				// not be altered after signing.
				String url = baseUrl + actualApiPath;
				// SignedResponseCallback gets this send's reqid and signature; with caching on,
				// CachingResponseHandler wraps it to store under the reqid-free key.
				HttpResponseCallback handler = new SignedResponseCallback(clientCallback, reqId, actualRequestSig);
				if (request.useCache) {
					handler = new CachingResponseHandler(request.cacheName, intendedRequestSig, handler);
				}
				SakashoSystem.getLogger();
				new StringBuilder("   url: ").append(url);
				SakashoSystem.getLogger();
				new StringBuilder("method: ").append(HttpMethod.getName(request.httpMethod));

				boolean isHttps = url.charAt(4) == 's';
				if (!isHttps) {
					// http
					SakashoSystem.getLogger();
					return;
				}

				switch (request.httpMethod) {
				case 0: // GET
					httpClient.get(url, request.headers, handler);
					break;
				case 1: // POST
					httpClient.post(url, request.headers, request.requestBody, handler);
					break;
				case 2: // PUT
					httpClient.put(url, request.headers, request.requestBody, handler);
					break;
				case 3: // DELETE
					httpClient.delete(url, request.headers, handler);
					break;
				case 4: // PATCH, sent as an overridden POST
					// The override header stays in this request's header map after the send.
					request.headers.put("X-HTTP-Method-Override", HttpMethod.getName(4));
					httpClient.post(url, request.headers, request.requestBody, handler);
					break;
				default:
					// Reached only for codes outside 0 to 4, and only after the cache lookup and
					// both signings have run.
					throw new RuntimeException("Unsupported http method: " + request.httpMethod);
				}
			}
		});
	}

	/**
	 * Follows the same steps as send, but hands the caller's callback over unwrapped, with no
	 * AuthRetryDelegate and no player id.
	 */
	public final void sendRaw(final ResponseCallback responseCallback) {
		SakashoSystem.runOnMainThread(new Runnable() {
			@Override
			public final void run() {
				SakashoRequest request = SakashoRequest.this;
				ResponseCallback clientCallback = responseCallback;

				SakashoSystem.getLogger();
				// DELETE requests are sent without a body
				if (request.httpMethod == 3) {
					byte[] bodyBytes = request.requestBody.getData();
					if (bodyBytes.length > 0) {
						SakashoSystem.getLogger();
						request.requestBody = emptyBody;
					}
				}

				// 1. 相手に渡す reqid と署名計算をする
				int reqId = SakashoSystem.getServerTime();
				String actualApiPath = request.apiPath + (request.apiPath.contains("?") ? "&" : "?") + "_reqid=" + reqId;
				SakashoSystem.getLogger();
				new StringBuilder("HttpMethod.name(httpMethod): ").append(HttpMethod.getName(request.httpMethod));
				SakashoSystem.getLogger();
				new StringBuilder("actualApiPath: ").append(actualApiPath);
				SakashoSystem.getLogger();
				new StringBuilder("requestBody.getContent() asString: ").append(ByteUtil.asString(request.requestBody.getBytes()));

				final String cachePath = request.apiPath;
				String intendedRequestSig = request.signRequest(HttpMethod.getName(request.httpMethod), cachePath, request.requestBody.getData());
				if (request.useCache) {
					CacheEntry entry = ResponseCache.instance.get(request.cacheName, intendedRequestSig);
					if (entry != null) {
						SakashoSystem.getLogger();
						HttpHeader[] responseHeaders = entry.headers;
						List<HttpHeader> newHeaders = new ArrayList<HttpHeader>();
						for (HttpHeader header : responseHeaders) {
							newHeaders.add(header);
						}
						newHeaders.add(new HttpHeader("X-Sakasho-Cached-Response", "true"));
						clientCallback.onSuccess(entry.statusCode, newHeaders.toArray(new HttpHeader[0]), entry.body);
						return;
					}
				}

				// 2. 署名を再計算する
				String actualRequestSig = request.signRequest(HttpMethod.getName(request.httpMethod), actualApiPath, request.requestBody.getData());
				SakashoSystem.getLogger();
				new StringBuilder("X-Sakasho-Request-Signature: ").append(actualRequestSig);

				// 3. リクエストを送信する
				request.headers.put("X-Sakasho-Request-Signature", actualRequestSig);
				String url = baseUrl + actualApiPath;
				// The signed and caching wrappers are applied just as in send; only the outermost
				// callback differs.
				HttpResponseCallback handler = new SignedResponseCallback(clientCallback, reqId, actualRequestSig);
				if (request.useCache) {
					handler = new CachingResponseHandler(request.cacheName, intendedRequestSig, handler);
				}
				SakashoSystem.getLogger();
				new StringBuilder("   url: ").append(url);
				SakashoSystem.getLogger();
				new StringBuilder("method: ").append(HttpMethod.getName(request.httpMethod));

				boolean isHttps = url.charAt(4) == 's';
				if (!isHttps) {
					// http
					SakashoSystem.getLogger();
					return;
				}

				switch (request.httpMethod) {
				case 0: // GET
					httpClient.get(url, request.headers, handler);
					break;
				case 1: // POST
					httpClient.post(url, request.headers, request.requestBody, handler);
					break;
				case 2: // PUT
					httpClient.put(url, request.headers, request.requestBody, handler);
					break;
				case 3: // DELETE
					httpClient.delete(url, request.headers, handler);
					break;
				case 4: // PATCH, sent as an overridden POST
					request.headers.put("X-HTTP-Method-Override", HttpMethod.getName(4));
					httpClient.post(url, request.headers, request.requestBody, handler);
					break;
				default:
					throw new RuntimeException("Unsupported http method: " + request.httpMethod);
				}
			}
		});
	}

	/**
	 * Base64-encodes the native signature over method, path and body; each send calls this twice,
	 * once for each form of the path.
	 */
	private String signRequest(String method, String path, byte[] body) {
		byte[] rawSignature = generateRequestSignature(method, path, body);
		return StringCodec.base64Encode(rawSignature);
	}

	private native byte[] generateRequestSignature(String method, String path, byte[] body);

	/**
	 * A plain static write with no lock; sends whose runnable runs afterwards pick up the new id.
	 */
	public static void updatePlayerId(int _playerId) {
		SakashoSystem.getLogger();
		new StringBuilder("updatePlayerId(").append(_playerId).append(")");
		playerId = _playerId;
	}

	public static int getPlayerId() {
		return playerId;
	}

	/**
	 * Needs a successful initialize; otherwise httpClient is null and this throws.
	 */
	public static String getSessionId() {
		return httpClient.getSessionId();
	}

	/**
	 * Clears the client's session; like getSessionId, it needs initialize to have created the
	 * client.
	 */
	public static void reset() {
		httpClient.clearSession();
	}

	public static Object getCookieStore() {
		return httpClient.getCookieStore();
	}
}
