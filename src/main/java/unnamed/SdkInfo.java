package unnamed;

/**
 * Client type and version of the ad SDK, set by AdManager.
 */
public final class SdkInfo {
    public static final String SDK_NAME = "sakasho-ad";

    /**
     * These are null until set, and are plain static fields with no synchronization.
     */
    public static String clientType;
    public static String clientTypeFull;
    public static String sdkVersion;

    private SdkInfo() {
    }
}
