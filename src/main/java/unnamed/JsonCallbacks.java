/*
 * Holds ResultCallback, which receives one JSONObject result and whose handler may throw
 * JSONException.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSONオブジェクトを受け取るコールバックをまとめたクラスです。
 */
public class JsonCallbacks {
  private static final String TAG = JsonCallbacks.class.getSimpleName();

  private JsonCallbacks() {
  }

  /**
   * JSONオブジェクトを受け取るコールバックです。 JSON の Exception を throw できます。
   */
  public static interface ResultCallback {
    public abstract void onResult(JSONObject result) throws JSONException;
  }

}
