/*
 * Offers a connectivity check and builds a MobageHttpClient from the shared AdManager's
 * credentials, app and carrier details and host config. getClient calls AdManager.getInstance on
 * every call, so each client reflects the manager's current session and HostConfig.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import jp.obtarel.sakasho.core.ad.network.MobageHttpClient;
import jp.obtarel.sakasho.core.ad.network.lang.InvalidCredentialsConfigurationException;

import unnamed.SdkConstants.ServerMode;

/**
 * Builds the signed JSON-RPC client of the ad server and checks the network.
 */
public final class ClientFactory {
    private ClientFactory() {
    }

    public static boolean isNetworkAvailable(Context context) {
        final ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and no active network both count as offline.
        final NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    /**
     * A client for the JSON-RPC endpoint at the HostConfig's PF API domain, signed with the AdManager's
     * credentials; https except in PRODUCTION_SERVICE_NO_SSL.
     */
    static MobageHttpClient getClient(Context context, boolean useAuthorizationHeader) throws AdRequestException {
        final AdManager manager = AdManager.getInstance(context);
        final MobageHttpClient client;
        try {
            client = new MobageHttpClient(manager.authSession.getCredentials(), null, MobageHttpClient.OAUTH_V1,
                    null, null, manager.appId, manager.appVersionName, SdkInfo.sdkVersion, manager.carrierName);
        } catch (InvalidCredentialsConfigurationException e) {
            // Credential problems reach the caller as AdRequestException, with the original
            // exception as the cause.
            throw new AdRequestException(e);
        }
        // A null server mode does not match PRODUCTION_SERVICE_NO_SSL, so it also gets https.
        final String scheme = manager.hostConfig.getServerMode() == ServerMode.PRODUCTION_SERVICE_NO_SSL ? "http" : "https";
        // The base URL is the scheme, "://", the PF API domain and a trailing slash; it is set
        // after construction and before the client is returned.
        client.setBaseURL(scheme + "://" + manager.hostConfig.getPfApiDomain() + "/");
        client.setContext(context);
        client.setUseAuthorizationHeader(useAuthorizationHeader);
        return client;
    }
}
