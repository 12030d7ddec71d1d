/*
 * Runs a Twitter OAuth flow across several calls through one shared instance.
 * requestLinkAuthentication or requestCreatePlayerAuthentication stores a flag and the caller's
 * callback; requestAuthenticateUrl then fetches two tokens and an authentication URL and opens
 * that URL in a browser. After the browser step, linkWithTwitter or createPlayerFromTwitter sends
 * the stored tokens, clears them and answers the stored callback. Called before the tokens exist,
 * they report OAUTH_PARAMS_MISSING instead. getTwitterLinkageStatus and unlinkTwitter are
 * independent single requests.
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

/**
 Twitter リンク API
 リンク状態の確認・登録・解除・プレイヤー生成を行う。
 */
public final class TwitterLinkage {

    /**
     * Eagerly created single instance. Every static method reads and writes the flow state through
     * it, so only one authentication flow can be in progress at a time.
     */
    private static TwitterLinkage instance = new TwitterLinkage();

    /**
     * Both tokens are filled from the authenticate_url response, sent back by linkWithTwitter or
     * createPlayerFromTwitter, and reset to null by clearTemporaryParams.
     */
    private String temporaryToken;

    private String oauthToken;

    /**
     * Set by requestAuthenticateUrl and kept across the browser step so the later link or create
     * call can answer the original caller; only clearCallback sets it back to null.
     */
    private ResponseCallback callback;

    /**
     * Each flag is set by its matching request call and reset to false by clearTemporaryParams at
     * the end of a flow.
     */
    private Boolean keepOtherPlayerDevices;

    private Boolean isOverwritable;
    
    private TwitterLinkage() {
    }

    /**
     * Twitter連携登録用のURLの取得を行います。
     * @param isOverwritable 連携時に上書きを許可するか
     * @param delegate 連携結果を受け取るコールバック
     */
    public static void requestLinkAuthentication(
            boolean isOverwritable,
            ResponseCallback delegate) {
        // Clears the cached linkage status first, so getTwitterLinkageStatus asks the server again
        // after linking.
        ResponseCache.instance.removeGroup("twitter");

        TwitterLinkage.instance.isOverwritable = isOverwritable;
        // Request type 0 asks for a link URL; requestCreatePlayerAuthentication uses 1.
        requestAuthenticateUrl(delegate, 0);
    }

    /**
     * /v1/twitter_linkage に対してリクエストを行います。
     * リクエスト前に Twitter のキャッシュを削除します。
     * @param delegate callback
     */
    public static void unlinkTwitter(ResponseCallback delegate) {
        // The cache group is cleared before the request is sent, so a later status read goes to
        // the server even if unlinking fails.
        ResponseCache.instance.removeGroup("twitter");

        String apiPath = "/v1/twitter_linkage";
        SakashoRequest request = new SakashoRequest();
        request.apiPath = apiPath;
        request.httpMethod = 3;
        request.send(new CookedResponseDelegate(delegate));
    }

    /**
     * OAuth認証後のTwitterアカウントを使ってプレイヤーの生成を行います。
     */
    public static void createPlayerFromTwitter() {
        SakashoSystem.getLogger();
        String apiPath = "/v1/token/twitter";

        // Needs a stored callback and both tokens, that is, a completed
        // requestCreatePlayerAuthentication; otherwise OAUTH_PARAMS_MISSING goes to whatever
        // callback is stored.
        if (!instance.hasTemporaryParams()) {
            SakashoSystem.getLogger();
            ErrorReporter.reportError(instance.callback, ErrorCode.OAUTH_PARAMS_MISSING, null);
            instance.clearTemporaryParams();
            return;
        }

        JSONObject body = new JSONObject();
        try {
            body.put("temporary_token", instance.temporaryToken);
            body.put("oauth_token", instance.oauthToken);
            body.put("keep_other_player_devices", instance.keepOtherPlayerDevices);
        } catch (JSONException e) {
            ErrorReporter.reportError(instance.callback, e.getMessage());
            return;
        }

        // The tokens are cleared right after the body is handed over, without waiting for the
        // answer; the callback stays stored.
        SakashoAuthApi.loginWithTwitter(body, instance.callback);
        instance.clearTemporaryParams();
    }

    /**
     * Twitterと連携を行います。
     * OAuth認証後のTwitterアカウントと現在のプレイヤーとのリンクを行います。
     */
    public static void linkWithTwitter() {
        SakashoSystem.getLogger();
        String apiPath = "/v1/twitter_linkage";

        // Same precondition as createPlayerFromTwitter, normally met by a completed
        // requestLinkAuthentication.
        if (!instance.hasTemporaryParams()) {
            SakashoSystem.getLogger();
            ErrorReporter.reportError(instance.callback, ErrorCode.OAUTH_PARAMS_MISSING, null);
            instance.clearTemporaryParams();
            return;
        }

        JSONObject body = new JSONObject();
        try {
            body.put("temporary_token", instance.temporaryToken);
            body.put("oauth_token", instance.oauthToken);
            body.put("is_overwritable", instance.isOverwritable);
        } catch (JSONException e) {
            ErrorReporter.reportError(instance.callback, e.getMessage());
            instance.clearTemporaryParams();
            return;
        }

        SakashoRequest request = new SakashoRequest();
        request.apiPath = apiPath;
        request.httpMethod = 1;
        request.requestBody = new CookedRequestBody(body.toString());
        // The stored callback is wrapped so the tokens are cleared once the server answers. If
        // clearCallback ran in the meantime, the answer is dropped and getCallId reports 0.
        request.send(new CookedResponseDelegate(new ResponseCallback() {
            @Override
            public void onSuccess(int statusCode, HttpHeader[] headers, byte[] data) {
                if (instance.callback != null) {
                    instance.callback.onSuccess(statusCode, headers, data);
                    instance.clearTemporaryParams();
                }
            }

            @Override
            public void onFailure(int statusCode, String message, byte[] data) {
                if (instance.callback != null) {
                    instance.callback.onFailure(statusCode, message, data);
                    instance.clearTemporaryParams();
                }
            }

            @Override
            public int getCallId() {
                if (instance.callback != null) {
                    return instance.callback.getCallId();
                } else {
                    SakashoSystem.getLogger();
                    return 0;
                }
            }
        }));
    }

    /**
     * Abandons a flow: tokens, flags and callback are all reset, so a later link or create call
     * fails its precondition check.
     */
    public static void clearCallback() {
        SakashoSystem.getLogger();
        instance.clearTemporaryParams();
        instance.callback = null;
    }

    /**
     * Twitterからのプレイヤー生成用の認証URLの取得を行います。
     * @param keepOtherPlayerDevices 他の端末のプレイヤーを残すか
     * @param delegate プレイヤー生成結果を受け取るコールバック
     */
    public static void requestCreatePlayerAuthentication(boolean keepOtherPlayerDevices, ResponseCallback delegate) {
        // Unlike requestLinkAuthentication, this does not clear the "twitter" cache group.
        instance.keepOtherPlayerDevices = keepOtherPlayerDevices;
        requestAuthenticateUrl(delegate, 1);
    }

    /**
     * 各リクエストで共通の処理を行います。
     * OAuth認証のURLをリクエストで取得し、ブラウザ経由でOAuth認証を行わせます。
     * @param delegate 以降の結果を受け取るコールバック
     * @param requestType request_type パラメータの値
     */
    private static void requestAuthenticateUrl(ResponseCallback delegate, int requestType) {
        // Stored before sending so the wrappers below can reach it; a new request replaces any
        // earlier callback.
        instance.callback = delegate;

        StringBuilder apiPath = new StringBuilder();
        apiPath.append("/v1/twitter_linkage/authenticate_url");
        // Request type 1 gives "/v1/twitter_linkage/authenticate_url?request_type=1".
        apiPath.append("?request_type=").append(requestType);

        SakashoRequest request = new SakashoRequest();
        request.apiPath = apiPath.toString();
        request.httpMethod = 0;
        request.send(new CookedResponseDelegate(new ResponseCallback() {
            @Override
            public void onSuccess(int statusCode, HttpHeader[] headers, byte[] data) {
                String dataString = ByteUtil.asString(data);
                JSONObject json;
                try {
                    json = new JSONObject(dataString);
                    // On success the caller's callback is not invoked: the tokens are kept and the
                    // URL is opened with an ACTION_VIEW intent from the system activity, and the
                    // flow resumes at linkWithTwitter or createPlayerFromTwitter. A missing key
                    // makes getStringOrNull throw, which is reported as INVALID_RESPONSE.
                    instance.oauthToken = JsonHelper.getStringOrNull(json, "oauth_token");
                    instance.temporaryToken = JsonHelper.getStringOrNull(json, "temporary_token");

                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(JsonHelper.getStringOrNull(json, "authenticate_url")));
                    SakashoSystem.getActivity().startActivity(intent);
                } catch (JSONException e) {
                    SakashoSystem.getLogger();
                    ErrorReporter.reportError(instance.callback, ErrorCode.INVALID_RESPONSE, null);
                    instance.clearTemporaryParams();
                }
            }

            @Override
            public void onFailure(int statusCode, String message, byte[] data) {
                if (instance.callback != null) {
                    instance.callback.onFailure(statusCode, message, data);
                    instance.clearTemporaryParams();
                }
            }

            @Override
            public int getCallId() {
                if (instance.callback != null) {
                    return instance.callback.getCallId();
                } else {
                    SakashoSystem.getLogger();
                    return 0;
                }
            }
        }));
    }

    /**
     * @return 各 private 変数がセットされていれば true
     */
    private Boolean hasTemporaryParams() {
        // The callback is part of the check, so clearCallback alone makes a pending flow fail.
        return (this.callback != null)
                && (this.oauthToken != null)
                && (this.temporaryToken != null);
    }

    /**
     * Leaves callback untouched so a later failure can still be reported to the caller.
     */
    private void clearTemporaryParams() {
        SakashoSystem.getLogger();
        oauthToken = null;
        temporaryToken = null;
        isOverwritable = false;
        keepOtherPlayerDevices = false;
    }

    /**
     * Twitterのリンク状態の確認を行います。結果はキャッシュを利用します。
     * @param delegate callback
     */
    public static void getTwitterLinkageStatus(ResponseCallback delegate) {
        // Same path as unlinkTwitter, but read with method 0 and with cached results allowed.
        String apiPath = "/v1/twitter_linkage";
        SakashoRequest request = new SakashoRequest();
        request.apiPath = apiPath;
        request.httpMethod = 0;
        // Unlike unlinkTwitter, this read may be answered from the "twitter" cache group,
        // which requestLinkAuthentication and unlinkTwitter clear.
        request.useCache = true;
        request.cacheName = "twitter";
        request.send(new CookedResponseDelegate(new CommonResponseDelegate(delegate), true));
    }

}
