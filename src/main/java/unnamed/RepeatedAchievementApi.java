/*
 * Serves the achievement calls for repeated achievements by handing the fixed resource path to the
 * matching AchievementApi method. Request building and argument checks stay there; only the base
 * path differs.
 */
package unnamed;

/**
 * Repeated achievements: the AchievementApi calls on /v1/repeated_achievements.
 */
public class RepeatedAchievementApi {

    /**
     * Base path of every call here; the test expects a claim for keys daily and quest at
     * /v1/repeated_achievements/daily,quest/prizes.
     */
    private static final String RESOURCE = "/v1/repeated_achievements";

    private RepeatedAchievementApi() {
    }

    public static void getAchievements(ResponseCallback callback) {
        AchievementApi.getAll(RESOURCE, callback);
    }

    public static void getAchievementRecords(String[] keys, ResponseCallback callback) {
        AchievementApi.getByKeys(RESOURCE, keys, callback);
    }

    public static void claimAchievementPrizes(String[] keys, ResponseCallback callback) {
        AchievementApi.claimPrizes(RESOURCE, keys, callback);
    }

    public static void claimAchievementPrizesAndSave(String[] keys, String[] names, String playerData, boolean asReceived, boolean replace,
            ResponseCallback callback) {
        AchievementApi.claimPrizesAndSave(RESOURCE, keys, names, playerData, asReceived, replace, callback);
    }
}
