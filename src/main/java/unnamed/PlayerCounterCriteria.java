package unnamed;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One entry of a batch counter read: a counter master and the players whose counts are wanted.
 */
public class PlayerCounterCriteria {
    public String playerCounterMasterName;
    public int[] playerIds;

    /** Reads the same keys as the single read; a missing or non-array "playerIds" stays null. */
    public void parseJson(JSONObject json) throws JSONException {
        // A missing key leaves the master name null.
        playerCounterMasterName = JsonHelper.optStringOr(json, "playerCounterMasterName", null);
        JSONArray ids = json.optJSONArray("playerIds");
        // Reset first, so a reused instance never keeps ids from an earlier parse.
        playerIds = null;
        if (ids != null) {
            playerIds = new int[ids.length()];
            for (int i = 0; i < playerIds.length; i++) {
                // getInt throws JSONException for an element that is not a number, which leaves
                // playerIds assigned but only partly filled.
                playerIds[i] = ids.getInt(i);
            }
        }
    }
}
