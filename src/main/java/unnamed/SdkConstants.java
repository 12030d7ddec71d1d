/*
 * Holds the two enums the ad SDK is configured with: the service region and the server mode, which
 * pairs an environment with a service or sandbox variant.
 */
package unnamed;

/**
 * Region and server mode of the ad SDK.
 */
public final class SdkConstants {
    private SdkConstants() {
    }

    public enum Region {
        JP,
        KR
    }

    public enum ServerMode {
        PRODUCTION_SERVICE,
        PRODUCTION_SANDBOX,
        PRODUCTION_SERVICE_NO_SSL,
        STAGING_SERVICE,
        STAGING_SANDBOX,
        TESTING_SERVICE,
        TESTING_SANDBOX,
        DEVELOPMENT_SERVICE,
        DEVELOPMENT_SANDBOX
    }
}
