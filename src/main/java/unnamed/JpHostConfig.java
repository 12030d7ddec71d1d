/*
 * Holds the JP host names and API URLs for one server mode. applyServerMode fills the four fields
 * from a fixed table keyed by ServerMode. loadConfigFromJson can then overwrite any of them with
 * values from a JSON object, and the getters return whatever values are current. Before either
 * method runs, the fields are null and serverMode is PRODUCTION_SANDBOX.
 */
package unnamed;

import jp.obtarel.sakasho.core.SakashoSystem;

import org.json.JSONObject;

import unnamed.SdkConstants.Region;
import unnamed.SdkConstants.ServerMode;

/**
 * JPリージョンのホスト情報を管理するクラス.
 *
 */
public final class JpHostConfig extends HostConfig {

    /**
     * Default value until applyServerMode runs; AdManager calls that method right after
     * constructing the object.
     */
    protected ServerMode serverMode = ServerMode.PRODUCTION_SANDBOX;

    /**
     * SP WebのURLドメイン情報
     */
    protected String spWebDomain = null;

    /**
     * IAP APIのURL情報
     */
    protected String iapApiUrl = null;

    /**
     * PF API ドメイン情報
     */
    protected String pfApiDomain = null;

    /**
     * Event API URL.
     */
    protected String eventApiUrl = null;

    /**
     * Stores the mode first, then sets all four fields for each listed mode. Calling it again
     * therefore replaces any values loaded from JSON earlier.
     */
    public final void applyServerMode(ServerMode mode) {
        serverMode = mode;
        switch (mode) {
            case PRODUCTION_SERVICE:
                spWebDomain = "web.adplatform.example";
                iapApiUrl = "https://billing.adplatform.example";
                pfApiDomain = "api.adplatform.example";
                eventApiUrl = "https://events.adplatform.example";
                break;
            case PRODUCTION_SANDBOX:
                spWebDomain = "sandbox-web.adplatform.example";
                iapApiUrl = "http://sandbox-billing.adplatform.example";
                pfApiDomain = "sandbox-api.adplatform.example";
                eventApiUrl = "https://sandbox-events.adplatform.example";
                break;
            // Gets exactly the same four values as PRODUCTION_SERVICE, including the https URLs.
            case PRODUCTION_SERVICE_NO_SSL:
                spWebDomain = "web.adplatform.example";
                iapApiUrl = "https://billing.adplatform.example";
                pfApiDomain = "api.adplatform.example";
                eventApiUrl = "https://events.adplatform.example";
                break;
            // Differs from PRODUCTION_SERVICE only in spWebDomain; the billing, API and event
            // values are the production ones.
            case STAGING_SERVICE:
                spWebDomain = "staging-web.adplatform.example";
                iapApiUrl = "https://billing.adplatform.example";
                pfApiDomain = "api.adplatform.example";
                eventApiUrl = "https://events.adplatform.example";
                break;
            case STAGING_SANDBOX:
                spWebDomain = "staging-sandbox-web.adplatform.example";
                iapApiUrl = "http://sandbox-billing.adplatform.example";
                pfApiDomain = "sandbox-api.adplatform.example";
                eventApiUrl = "https://sandbox-events.adplatform.example";
                break;
            case TESTING_SERVICE:
                spWebDomain = "test-web.adplatform.example";
                iapApiUrl = "http://dev-billing.adplatform.example";
                pfApiDomain = "dev-api.adplatform.example";
                eventApiUrl = "https://dev-events.adplatform.example";
                break;
            // Shares the test web host and the dev billing and API hosts with TESTING_SERVICE, and
            // differs only in eventApiUrl.
            case TESTING_SANDBOX:
                spWebDomain = "test-web.adplatform.example";
                iapApiUrl = "http://dev-billing.adplatform.example";
                pfApiDomain = "dev-api.adplatform.example";
                eventApiUrl = "https://dev-sandbox-events.adplatform.example";
                new RuntimeException(mode.name() + " in " + Region.JP.name()
                        + " is not implemented yet. "
                        + " REPLACED WITH TESTING_SERVICE.");
                break;
            case DEVELOPMENT_SERVICE:
                spWebDomain = "dev-web.adplatform.example";
                iapApiUrl = "http://dev-billing.adplatform.example";
                pfApiDomain = "dev-api.adplatform.example";
                eventApiUrl = "https://dev-events.adplatform.example";
                break;
            case DEVELOPMENT_SANDBOX:
                spWebDomain = "dev-sandbox-web.adplatform.example";
                iapApiUrl = "http://dev-sandbox-billing.adplatform.example";
                pfApiDomain = "dev-sandbox-api.adplatform.example";
                eventApiUrl = "https://dev-sandbox-events.adplatform.example";
                break;
            // For modes not listed above, only serverMode changes; all four fields keep their
            // previous values.
            default:
                new RuntimeException(mode.name() + " in " + Region.JP.name() + " is not implemented yet.");
                break;
        }
    }

    /** {@inheritDoc} */
    @Override
    public final ServerMode getServerMode() {
        return serverMode;
    }

    @Override
    public final String getPfApiDomain() {
        return pfApiDomain;
    }

    @Override
    public final String getEventApiUrl() {
        return eventApiUrl;
    }

    /** {@inheritDoc} */
    @Override
    public final void loadConfigFromJson(JSONObject json) {
        // With null as the fallback, an absent key yields null, and each field below is replaced
        // only when its value is non-null.
        String spWebDomainFromJson = json.optString("spWebDomain", null);
        String spWebSslUrl = json.optString("spWebSSLUrl", null);
        String pfApiDomainFromJson = json.optString("pfApiDomain", null);
        String eventApiUrlFromJson = json.optString("eventApiUrl", null);
        // The key iapApiUrlV takes precedence; iapApiUrl is read only when iapApiUrlV is absent.
        // If both are present, the iapApiUrlV value wins.
        String iapApiUrlFromJson = json.optString("iapApiUrlV", null);
        if (iapApiUrlFromJson == null) {
            iapApiUrlFromJson = json.optString("iapApiUrl", null);
        }

        // Becomes true when any recognized key is present. If it stays false, the method ends with
        // only the no-effect logging step.
        boolean hasChanged = false;

        if (spWebDomainFromJson != null) {
            String infoMsg;
            infoMsg = "Replacing spWebDomain:" + spWebDomain;
            SakashoSystem.getLogger();
            spWebDomain = spWebDomainFromJson;
            infoMsg = "New spWebDomain:" + spWebDomain;
            SakashoSystem.getLogger();
            hasChanged = true;
        }
        // spWebSSLUrlの値は使われず、変更の有無にのみ反映される.
        if (spWebSslUrl != null) {
            hasChanged = true;
        }

        if (pfApiDomainFromJson != null) {
            String infoMsg;
            infoMsg = "Replacing pfApiDomain:" + pfApiDomain;
            SakashoSystem.getLogger();
            pfApiDomain = pfApiDomainFromJson;
            infoMsg = "New pfApiDomain:%s" + pfApiDomain;
            SakashoSystem.getLogger();
            hasChanged = true;
        }

        // Replaced like the other fields, but without the before-and-after logging they get.
        if (eventApiUrlFromJson != null) {
            eventApiUrl = eventApiUrlFromJson;
            hasChanged = true;
        }

        if (iapApiUrlFromJson != null) {
            String infoMsg;
            infoMsg = "Replacing iapApiUrl:" + iapApiUrl;
            SakashoSystem.getLogger();
            iapApiUrl = iapApiUrlFromJson;
            infoMsg = "New iapApiUrl:" + iapApiUrl;
            SakashoSystem.getLogger();
            hasChanged = true;
        }

        if (!hasChanged) {
            String infoMsg;
            infoMsg = "Mobage::JPHostConfig::loadConfigFromJson(" + json.toString() + ") has no effect.";
            SakashoSystem.getLogger();
        }

    }
}
