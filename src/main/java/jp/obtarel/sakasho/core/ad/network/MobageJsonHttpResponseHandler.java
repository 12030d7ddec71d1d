/*
 * Parses a response body as JSON and routes it to onSuccess(JSONObject), onSuccess(JSONArray) or
 * the abstract onError(HttpError, JSONObject). Subclasses override the onSuccess variant they
 * expect; the default variants report INVALID_DATA. Bodies flagged as errors by isError, and
 * transport failures handled by onFailure, both end in onError. onFinish forwards to the optional
 * handler object when it implements IFinishableResponseHandler.
 */
package jp.obtarel.sakasho.core.ad.network;

import java.net.HttpURLConnection;

import jp.obtarel.sakasho.core.SakashoSystem;
import jp.obtarel.sakasho.core.ad.network.util.IFinishableResponseHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import unnamed.AdErrorCode;
import unnamed.HttpError;

public abstract class MobageJsonHttpResponseHandler extends AsyncHttpResponseHandler {
  public static final String TAG = "MobageJsonHttpResponseHandler";
  /**
   * Stays null with the no-argument constructor, in which case onFinish does nothing.
   */
  private Object handler;

  public MobageJsonHttpResponseHandler(Object handler) {
    super();
    this.handler = handler;
  }

  public MobageJsonHttpResponseHandler() {
    super();
  }

  @Override
  public void onSuccess(String content) {
    SakashoSystem.getLogger();
    try {
      Object json = this.parseResponse(content);
      // Other top-level values, such as a string, a number or JSON null, trigger no callback;
      // empty content makes nextValue throw, so it goes to onFailure.
      if (json instanceof JSONObject) {
        JSONObject jsonObject = (JSONObject) json;
        if (isError(jsonObject)) {
          // Two error shapes are read: "error" (a code, or true for a server error) with
          // "error_msg", or an "Error" object with a string "Code" and "Message"; parse failures
          // here go to onFailure.
          if (jsonObject.has("error")) {
            // optInt falls back to SERVER_ERROR when "error" holds true rather than a number; a
            // numeric code is read here only when "success" is false, e.g.
            // {"success":false,"error":404,"error_msg":"x"} gives 404.
            int statusCode = jsonObject.optInt("error", AdErrorCode.SERVER_ERROR.code);
            String errorMessage = jsonObject.getString("error_msg");
            onError(new HttpError(statusCode, errorMessage), jsonObject);
          } else if (jsonObject.has("Error")) {
            JSONObject errObject = jsonObject.getJSONObject("Error");
            int statusCode = Integer.parseInt(errObject.getString("Code"));
            String errorMessage = errObject.getString("Message");
            onError(new HttpError(statusCode, errorMessage), jsonObject);
          } else {
            // Reached when "success" is false with neither error key; the whole object becomes the
            // message with status 0.
            onError(new HttpError(0, jsonObject.toString()), jsonObject);
          }
        } else {
          onSuccess(jsonObject);
        }
      } else if (json instanceof JSONArray) {
        onSuccess((JSONArray) json);
      }
    } catch (JSONException e) {
      String message = "fail to parse the response to JSON Object from the server response: "
          + content;
      SakashoSystem.getLogger();
      this.onFailure(e, content);
    }
  }

  /**
   * The default implementation reports any object reply as INVALID_DATA, so subclasses expecting
   * objects must override it.
   */
  public void onSuccess(JSONObject response) {
    SakashoSystem.getLogger();
    new RuntimeException("Unexpectedly received an object response");
    this.onError(new HttpError(AdErrorCode.INVALID_DATA), response);
  }

  public void onSuccess(JSONArray response) {
    SakashoSystem.getLogger();
    try {
      new RuntimeException("Unexpectedly received an object response");
      // The array is wrapped under "array" so onError still receives a JSONObject.
      this.onError(new HttpError(AdErrorCode.INVALID_DATA), new JSONObject().put("array", response));
    } catch (JSONException e) {
      new RuntimeException("Unexpectedly received an object response");
      this.onError(new HttpError(AdErrorCode.INVALID_DATA), new JSONObject());
    }
  }

  public abstract void onError(HttpError error, JSONObject jsonObject);

  /**
   * Reads a JSON-RPC error object's code and message and converts the code; the JSON passed on is
   * null. A null response produces no callback. A non-object "error" gives status 0 with a null
   * message.
   */
  public void onError(JSONObject response) {
    String message;
    int statusCode;
    if (response == null) {
      SakashoSystem.getLogger();
      return;
    }
    JSONObject error = response.optJSONObject("error");
    if (error != null) {
      statusCode = convertErrorCode(error.optInt("code"));
      message = error.optString("message");
    } else {
      statusCode = 0;
      message = null;
    }
    this.onError(new HttpError(statusCode, message), null);
  }

  // Maps a JSON-RPC error code to an HTTP status code; positive codes are kept.
  private int convertErrorCode(int statusCode) {
    if (statusCode > 0)
      return statusCode;
    else if (statusCode < 0) {
      // E.g. -32601 maps to 400, -32603 maps to 500, and any other negative code such as -32000
      // also maps to 400.
      switch (statusCode) {
      case -32700:
      case -32600:
      case -32601:
      case -32602:
        statusCode = HttpURLConnection.HTTP_BAD_REQUEST;
        break;
      case -32603:
        statusCode = HttpURLConnection.HTTP_INTERNAL_ERROR;
        break;
      default:
        statusCode = HttpURLConnection.HTTP_BAD_REQUEST;
        break;
      }
    } else {// statusCode == 0
      // treat as OK
      statusCode = HttpURLConnection.HTTP_OK;
    }
    return statusCode;
  }

  @Override
  public void onFailure(Throwable e, String content) {
    String message = "onFailure called with responseBody: " + content;
    SakashoSystem.getLogger();
    // With a body, the error is SERVER_ERROR with the parsed object, or an empty object if the
    // body is not a JSON object; with no body, it is NETWORK_UNAVAILABLE.
    if (content != null) {
      try {
        Object json = this.parseResponse(content);
        if (json instanceof JSONObject) {
          JSONObject jsonObject = (JSONObject) json;
          onError(new HttpError(AdErrorCode.SERVER_ERROR), jsonObject);
        } else {
          onError(new HttpError(AdErrorCode.SERVER_ERROR), new JSONObject());
        }
      } catch (JSONException parseError) {
        String parseErrorMessage = "fail to parse the response to JSON Object from the server response: "
            + content;
        SakashoSystem.getLogger();
        onError(new HttpError(AdErrorCode.SERVER_ERROR), new JSONObject());
      }
    } else {
      onError(new HttpError(AdErrorCode.NETWORK_UNAVAILABLE), new JSONObject());
    }
  }

  @Override
  public void onFinish() {
    if (handler instanceof IFinishableResponseHandler) {
      ((IFinishableResponseHandler) handler).onFinish();
    }
  }

  /**
   * "success" is checked first; "error" must be a boolean, e.g. {"error":true} is an error, while
   * a non-boolean value makes getBoolean throw, the catch swallows it, and the object counts as
   * success.
   */
  private boolean isError(JSONObject json) {
    try {
      if (json.has("success")) {
        return !json.getBoolean("success");
      } else if (json.has("error")) {
        return json.getBoolean("error");
      } else if (json.has("Error")) {
        return true;
      }
    } catch (JSONException e) {
    }
    return false;
  }

  /**
   * Returns the first JSON value in the content and ignores anything after it; a
   * NullPointerException for null content is turned into a JSONException, so callers handle null
   * like a parse error.
   */
  protected Object parseResponse(String content) throws JSONException {
    try {
      return new JSONTokener(content).nextValue();
    } catch (NullPointerException e) {
      throw new JSONException(content);
    }
  }

}
