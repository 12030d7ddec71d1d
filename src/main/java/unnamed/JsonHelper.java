/*
 * Small org.json helpers: null-tolerant getters for strings and integers, and two functions that
 * copy selected keys into a new JSONObject while keeping any key that starts with "SAKASHO_".
 */
package unnamed;

import java.util.Iterator;
import java.util.Set;

import jp.obtarel.sakasho.core.SakashoSystem;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonHelper {

    private static final String TAG = JsonHelper.class.getSimpleName();

    private JsonHelper() {
        // do nothing
    }

    /**
     * isNull is true both for a missing key and for JSON null, so either yields defaultValue; any
     * other value comes back through optString as text, so 5 becomes "5".
     */
    public static String optStringOr(JSONObject json, String name, String defaultValue) {
        return json.isNull(name) ? defaultValue : json.optString(name);
    }

    public static String getStringOrNull(JSONObject json, String name)
            throws JSONException
    {
        // Only a present key holding JSON null returns null; a missing key reaches getString,
        // which throws JSONException.
        if (json.has(name) && json.isNull(name)) {
            return null;
        } else {
            return json.getString(name);
        }
    }

    /**
     * A missing key and JSON null both return null, while a value optInt cannot read as a number
     * comes back as 0 rather than null.
     */
    public static Integer getIntegerOrNull(JSONObject json, String name) {
        if (json.isNull(name)) {
            return null;
        } else {
            return json.optInt(name);
        }
    }

    /**
     * Never returns null. Null or empty data, or text that does not parse as a JSON object, gives
     * an empty object; a parsed object contributes only its "SAKASHO_"-prefixed keys.
     */
    public static JSONObject parseSakashoParams(byte[] data) {

        JSONObject sakashoParams = new JSONObject();
        if (data == null || data.length <= 0) {
            return sakashoParams;
        }

        String dataString = ByteUtil.asString(data);
        JSONObject json;
        try {
            json = new JSONObject(dataString);

            Iterator<String> it = json.keys();
            while (it.hasNext()) {
                String name = it.next();
                if (name.startsWith("SAKASHO_")) {
                    sakashoParams.put(name, json.get(name));
                }
            }
        } catch (JSONException e) {
            SakashoSystem.getLogger();
        }

        return sakashoParams;
    }

    /**
     * filterKeys に含まれるキーと SAKASHO_ で始まるキーだけを残した JSONObject を返す。
     * @param originalJson 元の JSONObject
     * @param filterKeys 残したいキーの集合
     * @param keepSystemKeys 未使用（SAKASHO_ で始まるキーは常に残る）
     * @return 元の Json オブジェクトから filterKeys と SAKASHO_ に関する情報を抜いた JSONObject
     * @throws JSONException
     */
    public static JSONObject filterJson(JSONObject originalJson, Set<String> filterKeys, boolean keepSystemKeys)
            throws JSONException
    {
        JSONObject result = new JSONObject();
        Iterator<String> it = originalJson.keys();
        while (it.hasNext()) {
            String key = it.next();
            // A key survives if filterKeys contains it or it has the prefix, so
            // {"a":1,"SAKASHO_X":2,"b":3} filtered by {"a"} gives {"a":1,"SAKASHO_X":2}.
            if (filterKeys.contains(key)
                    || key.startsWith("SAKASHO_")) {
                result.put(key, originalJson.get(key));
            }
        }
        return result;
    }
}
