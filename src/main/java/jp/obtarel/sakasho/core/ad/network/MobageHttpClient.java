/*
 * Extends HttpClient to authorize requests with OAuth and to make JSON-RPC 2.0 calls. Version 1
 * authorization comes from an OAuthSigner built from the credentials; version 2 sends a bearer
 * token set through setOAuth2Token. sendRequest either places the signature in an Authorization
 * header, with an Accept-Language header, or lets the signer sign the request itself, depending on
 * useAuthorizationHeader, and then hands off to HttpClient.sendRequest. addHeaders adds
 * analytics-session and store-visit headers when those ids are set. sendJsonRpcRequest wraps a
 * method and params in a JSON-RPC envelope, posts it, and unwraps the reply's "result" or "error"
 * before calling the caller's handler.
 */
package jp.obtarel.sakasho.core.ad.network;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import jp.obtarel.sakasho.core.SakashoSystem;
import jp.obtarel.sakasho.core.ad.network.lang.InvalidCredentialsConfigurationException;
import jp.obtarel.sakasho.core.ad.network.util.JsonEntity;

import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ClientFactory;
import unnamed.AdErrorCode;
import unnamed.HttpError;
import unnamed.KeyValuePair;
import unnamed.OAuthCredentials;
import unnamed.OAuthSigner;
import unnamed.SdkInfo;

public class MobageHttpClient extends HttpClient {
  public static final int OAUTH_V1 = 1;
  public static final int OAUTH_V2 = 2;
  private static final String TAG = "MobageHttpClient";
  /**
   * Rebuilt from cred at the start of every sendRequest.
   */
  private OAuthSigner oauth;
  private String oauth2Token;
  /**
   * Any value other than OAUTH_V2 is treated as version 1 and reset to OAUTH_V1 the first time a
   * header is built.
   */
  private int oauthVersion;
  /**
   * True means the signature goes into the Authorization header; false lets
   * OAuthSigner.signRequest sign the request itself.
   */
  private boolean useAuthorizationHeader = true;

  private String analyticsSessionId;
  private String bankStoreVisitId;
  private String mobileCarrier;
  private OAuthCredentials cred;

  /**
   * This constructor sets no credentials, so cred and oauth stay null.
   */
  protected MobageHttpClient(int oauthVersion, String analyticsSessionId, String bankStoreVisitId,
      String appId, String appVersion, String sdkVersion, String mobileCarrier) {
    this.setUserAgent(getUserAgent(appId, appVersion, sdkVersion));
    this.oauthVersion = oauthVersion;
    this.analyticsSessionId = analyticsSessionId;
    this.bankStoreVisitId = bankStoreVisitId;
    this.mobileCarrier = mobileCarrier;
  }

  public MobageHttpClient(OAuthCredentials cred, CookieStore cookieStore, int oauthVersion,
      String analyticsSessionId, String bankStoreVisitId, String appId, String appVersion,
      String sdkVersion, String mobileCarrier) throws InvalidCredentialsConfigurationException {
    // Passes only when cred is non-null and both consumerKey and consumerSecret are non-empty; the
    // token fields are optional.
    if (!validate(cred))
      throw new InvalidCredentialsConfigurationException();

    this.cred = cred;
    this.oauth = new OAuthSigner(cred);
    this.analyticsSessionId = analyticsSessionId;
    // A null store leaves the client's own cookie store in place.
    if (cookieStore != null) {
      this.setCookieStore(cookieStore);
    }

    if (oauthVersion == OAUTH_V2) {
      throw new RuntimeException("Not implemented yet.");
    }
    this.setUserAgent(getUserAgent(appId, appVersion, sdkVersion));
    this.oauthVersion = oauthVersion;
    this.bankStoreVisitId = bankStoreVisitId;

    this.mobileCarrier = mobileCarrier;
  }

  protected MobageHttpClient(OAuthCredentials cred, int oauthVersion, String analyticsSessionId,
      String bankStoreVisitId, String appId, String appVersion, String sdkVersion,
      String mobileCarrier) throws InvalidCredentialsConfigurationException {
    this(cred, null, oauthVersion, analyticsSessionId, bankStoreVisitId, appId, appVersion,
        sdkVersion, mobileCarrier);
  }

  protected String getUserAgent(String mAppId, String mAppVersion, String mSdkVersion) {
    String UA = SdkInfo.SDK_NAME + "-android/" + "1.52.1";
    return UA;
  }

  private boolean validate(OAuthCredentials cred) {
    return cred != null && (cred.consumerKey != null || cred.consumerSecret != null
        || cred.token != null && cred.token.length() != 0
        || cred.tokenSecret != null && cred.tokenSecret.length() != 0)
        && cred.consumerKey.length() != 0 && cred.consumerSecret.length() != 0;
  }

  private String getOAuthorizationV2(HttpRequest httpRequest) {
    return oauth2Token;
  }

  /**
   * Builds the parameter list that is signed: a copy of the query parameters, so the request's own
   * list is left unchanged, plus the URL-encoded mobile carrier, plus any form-body fields.
   */
  private String getOAuthorization(HttpRequest httpRequest) {
    ArrayList<KeyValuePair<String, String>> params = new ArrayList<KeyValuePair<String, String>>(
        httpRequest.getQueryParams());
    try {
      // UTF-8 is always supported by the platform, so the empty catch does not run in practice.
      params.add(new KeyValuePair<String, String>("xoauth_mobile_carrier", URLEncoder.encode(
          this.mobileCarrier, "UTF-8")));
    } catch (UnsupportedEncodingException e) {
    }
    // Only URL-encoded form bodies add their fields to the signed parameters; other bodies, such
    // as JSON, reach the signer only as the body argument.
    if (httpRequest.getBody() != null && httpRequest.getBody() instanceof UrlEncodedFormEntity) {
      UrlEncodedFormEntity body = (UrlEncodedFormEntity) httpRequest.getBody();
      try {
        for (NameValuePair bodyParam : URLEncodedUtils.parse(body)) {
          // A form field with no value is signed as an empty string.
          params.add(new KeyValuePair<String, String>(bodyParam.getName(), bodyParam.getValue() == null ? ""
              : bodyParam.getValue()));
        }
      } catch (IOException e) {
        throw new RuntimeException("Unable to read request body", e);
      }
    }

    // The URL signed is base URL plus path without the query string; the query parameters are
    // passed separately in params.
    return oauth.buildAuthorizationHeader(httpRequest.getMethod(), getBaseURL() + httpRequest.getPath(), params, httpRequest.getBody());
  }

  public String getOAuthHeader(HttpRequest httpRequest) {
    String oauthHeader;
    if (oauthVersion == OAUTH_V2) {
      oauthHeader = "bearer: " + getOAuthorizationV2(httpRequest);
    } else {
      if (this.oauthVersion != OAUTH_V1) {
        SakashoSystem.getLogger();
        oauthVersion = OAUTH_V1;
      }
      oauthHeader = getOAuthorization(httpRequest);
    }
    return oauthHeader;
  }

  public void setOAuth2Token(String token) {
    this.oauth2Token = token;
  }

  @Override
  void addHeaders(HttpUriRequest httpRequest) {
    super.addHeaders(httpRequest);
    if (this.analyticsSessionId != null) {
      httpRequest.addHeader("X-Stat-Session", this.analyticsSessionId);
    }
    if (this.bankStoreVisitId != null) {
      SakashoSystem.getLogger();
      httpRequest.addHeader("X-Bank-StoreVisitId", this.bankStoreVisitId);
    }
  }

  public boolean isUseAuthorizationHeader() {
    return useAuthorizationHeader;
  }

  public void setUseAuthorizationHeader(boolean useAuthorizationHeader) {
    this.useAuthorizationHeader = useAuthorizationHeader;
  }

  @Override
  public void sendRequest(HttpRequest httpRequest, AsyncHttpResponseHandler responseHandler) {
    // A fresh signer for each request, built from the credentials kept at construction.
    oauth = new OAuthSigner(this.cred);
    if (this.useAuthorizationHeader) {
      String header = getOAuthHeader(httpRequest);
      // setHeader replaces any Authorization header left from an earlier send of the same
      // HttpRequest object.
      httpRequest.setHeader("Authorization", header);
      SakashoSystem.getLogger();

      String language = Locale.getDefault().getLanguage();
      SakashoSystem.getLogger();

      // The default locale can have an empty language code, e.g. the root locale, in which case
      // "en" is sent.
      if (language.length() == 0) {
        language = "en";
        SakashoSystem.getLogger();
      }

      httpRequest.setHeader("Accept-Language", language);
    } else {
      // In this mode the signer receives the full URL and the request and signs it itself.
      oauth.signRequest(this.getBaseURL() + httpRequest.getPath(), httpRequest);
    }
    super.sendRequest(httpRequest, responseHandler);
  }

  public void sendJsonRpcRequest(String method, JSONObject params,
      final MobageJsonHttpResponseHandler responseHandler) {
    // The offline check runs only when a context is set; when offline, the handler gets
    // NETWORK_UNAVAILABLE with an empty object and no request is made.
    if (this.context != null && !ClientFactory.isNetworkAvailable(this.context)) {
      responseHandler.onError(new HttpError(AdErrorCode.NETWORK_UNAVAILABLE), new JSONObject());
      return;
    }

    JSONObject requestBody = new JSONObject();
    try {
      requestBody.put("jsonrpc", "2.0");
      requestBody.put("method", method);

      // The id is the current Unix time in seconds as a string, so two calls in the same second
      // share an id.
      requestBody.put("id", Long.toString(new Date().getTime() / 1000));
      requestBody.put("params", params);

      HttpRequest httpRequest = new HttpRequest();
      // No path is set, so the call goes to the base URL; a JsonEntity encoding failure is
      // reported as BAD_REQUEST below.
      httpRequest.setBody(new JsonEntity(requestBody.toString()));
      httpRequest.setMethod(HttpRequest.POST);

      SakashoSystem.getLogger();

      this.sendRequest(httpRequest, new MobageJsonHttpResponseHandler() {
        @Override
        public void onSuccess(JSONObject jsonObject) {
          if (jsonObject.has("result")) {
            // A JSON null result is delivered as a null JSONObject.
            if (jsonObject.isNull("result")) {
              responseHandler.onSuccess((JSONObject) null);
            } else {
              JSONObject result = jsonObject.optJSONObject("result");
              if (result != null) {
                responseHandler.onSuccess(result);
              } else {
                // When the result is not an object, e.g. a number or array, the whole envelope is
                // delivered instead.
                responseHandler.onSuccess(jsonObject);
              }
            }
          } else if (jsonObject.has("error")) {
            SakashoSystem.getLogger();
            responseHandler.onError(jsonObject);
          } else {
            responseHandler.onError(new HttpError(0, "no result"), null);
          }
        }

        @Override
        public void onError(HttpError httpError, JSONObject jsonObject) {
          responseHandler.onError(httpError, jsonObject);
        }

        @Override
        public void onFinish() {
          // super.onFinish notifies the wrapper's own handler, which is unset here, before the
          // caller's handler is finished.
          super.onFinish();
          responseHandler.onFinish();
        }
      });
    } catch (JSONException e) {
      responseHandler.onError(new HttpError(AdErrorCode.BAD_REQUEST), null);
    } catch (UnsupportedEncodingException e) {
      responseHandler.onError(new HttpError(AdErrorCode.BAD_REQUEST), null);
    }
  }

}
