/*
 * Builds one shared AdManager from the settings file sakasho_ad_config.xml in the app's assets.
 * getInstance reads that file through parseConfigXml into a name-to-text map and checks appId,
 * serverType and verifier. It maps serverType to a ServerMode and decrypts verifier into the
 * consumer secret. It then fills device, carrier, app version, credentials and a JpHostConfig, and
 * passes them to ConfigLoader.configure. The method is synchronized and builds only while instance
 * is null, so later calls return the stored object without rereading anything. Any exception
 * during the build resets instance to null, so the next call starts over.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Xml;
import android.webkit.CookieSyncManager;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.GeneralSecurityException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import jp.obtarel.sakasho.core.SakashoSystem;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import unnamed.SdkConstants.Region;
import unnamed.SdkConstants.ServerMode;

/**
 *
 * This class initializes AdSDK.
 *
 */
public final class AdManager {
	/**
	 * Auth session holding the consumer credentials
	 */
	public AuthSession authSession;

	/**
	 * App ID
	 */
	public String appId;

	/**
	 * Version code of the host application
	 */
	public int appVersionCode;

	/**
	 * Version name of the host application
	 */
	public String appVersionName;

	/**
	 * Carrier name received from TelephonyManager
	 */
	public String carrierName;

	/**
	 * Device identifier string
	 */
	public String deviceInfo;

	/**
	 * Object of HostConfig for host/API url management
	 */
	public HostConfig hostConfig;

	/**
	 * Region
	 */
	private Region region;

	/**
	 * Server mode parsed from serverType
	 */
	private ServerMode serverMode;

	/**
	 * Singleton instance of this object
	 */
	private static AdManager instance = null;

	/**
	 * True once sakasho_ad_config.xml was read and validated
	 */
	private boolean configured = false;

	/**
	 * True if initialized successfully
	 */
	private boolean initialized;

	/**
	 * Use getInstance to obtain the shared instance
	 */
	AdManager() {
		// Empty on purpose: getInstance assigns every field only after the configuration has been
		// read and validated.
		;
	}

	/**
	 * Initializes SDK and returns the singleton instance<br>
	 * Settings are read from sakasho_ad_config.xml in the app's assets
	 *
	 * @param context
	 *            application context
	 * @return the singleton instance, or null if initialization failed
	 */
	public synchronized static AdManager getInstance(Context context) {
		// Checked under the class lock, so only the first caller runs the setup below, or the
		// first caller after a failed build.
		if (instance == null) {
			// create instance
			Date startDate = new Date();
			// Assigned before setup starts; the catch block sets it back to null if any later step
			// throws.
			instance = new AdManager();
			// Kept in a local because the catch block clears instance but still reads serverMode
			// from this object to decide whether to show the toast.
			AdManager adManager = instance;

			try {
				Map<String, String> configurations;

				// Needs a context whose resources and assets both exist; if either is missing,
				// configurations is left null.
				boolean isPlatformAvailable = (context != null
						&& context.getResources() != null && context
						.getResources().getAssets() != null);
				if (isPlatformAvailable) {
					InputStream inputStream = null;
					try {
						inputStream = context.getResources().getAssets()
								.open("sakasho_ad_config.xml");

						configurations = parseConfigXml(inputStream);
					} catch (IOException e) {
						// I/O and XML parse failures are wrapped in SdkException with a readable
						// message, so both kinds reach the outer catch the same way.
						throw new SdkException(
								"Failed to read sakasho_ad_config.xml", e);
					} catch (XmlPullParserException e) {
						throw new SdkException(
								"Failed to parse sakasho_ad_config.xml", e);
					} finally {
						// Runs in finally whether parsing succeeded or not; an error while closing
						// is swallowed, so it cannot replace the parse result or the earlier
						// exception.
						if (inputStream != null) {
							try {
								inputStream.close();
							} catch (IOException e) {
							}
						}
					}
				} else {
					SakashoSystem.getLogger();
					configurations = null;
				}

				// The region is fixed to JP here, so the region check and every region switch
				// below take their JP branch.
				SdkConstants.Region region = SdkConstants.Region.JP;

				// read configurations from sakasho_ad_config.xml
				String appId = configurations.get("appId");
				String severType = configurations.get("serverType");
				// Built before the null check, so a missing appId gives the text sdk_app_id:null
				// here, but the check below throws before the key is used.
				String consumerKey = "sdk_app_id:" + appId;
				String verifier = configurations.get("verifier");

				// Check constants and throw exception if undefined
				if (appId == null) {
					throw new SdkException("appId is not found");
				}
				if (severType == null) {
					throw new SdkException("serverType is not found");
				}
				if (verifier == null) {
					throw new SdkException("verifier is not found");
				}
				if (region != Region.JP) {
					throw new RuntimeException("only JP region available");
				}

				// Convert severType(String) to serverMode(enum)
				ServerMode serverMode = null;
				// Matching uses equals, so it is case-sensitive, and two spellings can map to one
				// mode: both production and prod_service give PRODUCTION_SERVICE.
				if (severType.equals("production")
						|| severType.equals("prod_service")) {
					serverMode = ServerMode.PRODUCTION_SERVICE;
				} else if (severType.equals("sandbox")
						|| severType.equals("prod_sandbox")) {
					serverMode = ServerMode.PRODUCTION_SANDBOX;
				} else if (severType.equals("prod_service_nossl")) {
					serverMode = ServerMode.PRODUCTION_SERVICE_NO_SSL;
				} else if (severType.equals("stg_service"))
					serverMode = ServerMode.STAGING_SERVICE;
				else if (severType.equals("stg_sandbox")) {
					serverMode = ServerMode.STAGING_SANDBOX;
				} else if (severType.equals("test_service")) {
					serverMode = ServerMode.TESTING_SERVICE;
				} else if (severType.equals("test_sandbox")) {
					serverMode = ServerMode.TESTING_SANDBOX;
				} else if (severType.equals("dev_service")) {
					serverMode = ServerMode.DEVELOPMENT_SERVICE;
				} else if (severType.equals("dev_sandbox")) {
					serverMode = ServerMode.DEVELOPMENT_SANDBOX;
				} else {
					String message = "Unknown server mode: " + severType;
					SakashoSystem.getLogger();
				}

				// An unrecognized value leaves serverMode null and is rejected here; for example,
				// Production with a capital P fails.
				if (serverMode == null) {
					throw new SdkException("Unable to parse severType: "
							+ severType);
				}

				String consumerSecret;
				try {
					// Decrypts verifier into the consumer secret. A decryption failure becomes
					// SdkException, and an empty result is rejected right after.
					consumerSecret = Crypto.decrypt(verifier);
				} catch (GeneralSecurityException e) {
					throw new SdkException("Failed to decrypt verifier", e);
				}

				int consumerSecretLength = consumerSecret.length();
				if (consumerSecretLength == 0) {
					throw new SdkException("Consumer secret length is zero");
				}

				// These fields are written only after every check has passed; configured turns
				// true here even though the platform setup below can still fail.
				adManager.appId = appId;
				adManager.serverMode = serverMode;
				adManager.region = region;
				adManager.initialized = false; // ConfigLoader.configure()の終了後にtrueに設定する
				adManager.configured = true;

				// Load the optional development config
				JSONObject developmentConfig = ConfigLoader.load();
				// build type check, always false in release builds
				boolean isDebugBuild = "debug".equals("release");
				if (isDebugBuild) { // app is created for debug
					if (developmentConfig == null) {
						boolean isAppDebugEnabled = ConfigLoader
								.isDebugEnabled();
						if (isAppDebugEnabled) {
						}
					} else {
						developmentConfig.optBoolean(
								"DebugLogEnabled", false);
						developmentConfig.optBoolean(
								"VerboseLogEnabled", false);

					}
				} else { // native build config for release
					ConfigLoader.isDebugEnabled();
				}

				String message = "developmentConfig:" + developmentConfig;
				SakashoSystem.getLogger();

				if (region == Region.JP) {
					CookieSyncManager.createInstance(context);

					Resources resources = context.getResources();
					// A string resource with this name in the host app overrides the client type;
					// getIdentifier returns 0 when the resource is absent.
					int stringId = resources.getIdentifier("MobageSDKType",
							"string", context.getPackageName());
					if (stringId > 0) {
						// When the resource exists, clientType and clientTypeFull get the same
						// text. Without it, they become sakasho-ad and sakasho-ad-android.
						SdkInfo.clientTypeFull = SdkInfo.clientType = resources
								.getString(stringId);
					} else {
						SdkInfo.clientType = "sakasho-ad";
						SdkInfo.clientTypeFull = SdkInfo.clientType
								+ "-android";
					}

					stringId = resources.getIdentifier("MobageSDKVersion",
							"string", context.getPackageName());
					// The same lookup is used for the SDK version, with the literal below as the
					// fallback when the resource is absent.
					if (stringId > 0) {
						SdkInfo.sdkVersion = resources.getString(stringId);
					} else {
						SdkInfo.sdkVersion = "1.52.1";
					}

					switch (region) {
					case JP:
						break;
					default:
						message = "unknown region:" + region;
						SakashoSystem.getLogger();
					} // switch (region)

					// device identifier string
					adManager.deviceInfo = DeviceIdProvider.getInstance()
							.getDeviceId(context).toString();

					// Get carrier name
					TelephonyManager telephonyManager = (TelephonyManager) context
							.getSystemService(Context.TELEPHONY_SERVICE);
					String carrierName = telephonyManager
							.getNetworkOperatorName();
					// Null and empty operator names are both stored as unknown, so carrierName is
					// never empty after this step.
					if (carrierName != null && carrierName.length() > 0) {
						adManager.carrierName = carrierName;
					} else {
						adManager.carrierName = "unknown";
					}

					// Fills appVersionCode and appVersionName from the package manager; a lookup
					// failure is only logged and does not stop initialization.
					adManager.loadAppVersion(context);

					// Credentials are set once here and then set again for JP and KR in the switch
					// below, with the same key and secret.
					adManager.authSession = new AuthSession();
					adManager.authSession.setCredentials(consumerKey,
							consumerSecret);

					switch (region) {
					case JP:
						JpHostConfig jpHostConfig = new JpHostConfig();
						// Fills the JP hosts and URLs for the parsed mode before the config is
						// stored on the manager and handed to ConfigLoader.
						jpHostConfig.applyServerMode(serverMode);
						adManager.hostConfig = jpHostConfig;
						break;
					default:
						message = region.name() + " is not implemented yet.";
						SakashoSystem.getLogger();
					}

					switch (region) {
					case JP:
					case KR:
						adManager.authSession.setCredentials(consumerKey,
								consumerSecret);
						break;
					default:
						message = "Region:" + region.name()
								+ " is not implemented yet.";
						SakashoSystem.getLogger();
					}

					message = "Client Type:   " + SdkInfo.clientType;
					SakashoSystem.getLogger();

					message = "SDK Version:\t" + getSdkVersion();
					SakashoSystem.getLogger();

					message = "Build Hash:\t\t" + "(empty)";
					SakashoSystem.getLogger();

					message = "Server Mode:\t" + serverMode + "("
							+ serverMode.ordinal() + ")";
					SakashoSystem.getLogger();

					message = "App ID:\t\t\t" + appId;
					SakashoSystem.getLogger();

					SakashoSystem.getLogger();

					// Receives the host config and the optional development JSON; initialized
					// turns true only if this call returns without throwing.
					ConfigLoader.configure(adManager.hostConfig, region,
							serverMode, developmentConfig);

					adManager.initialized = true;
				} else {
					SakashoSystem.getLogger();
				}

			} catch (Exception e) { // initialization failed; the SDK stays unavailable
				// Reached by SdkException, RuntimeException and any other exception from the steps
				// above.
				SakashoSystem.getLogger();
				// clear instance, prevent illegal access
				instance = null;

				// The toast is skipped for PRODUCTION_SERVICE and when there is no context to show it
				// on. If the failure happened before serverMode was assigned, the field is still null
				// and the toast is shown.
				if (context != null && adManager.serverMode != ServerMode.PRODUCTION_SERVICE) {
					Toast.makeText(context,
							"Failed to initialize AdSDK: " + e.getMessage(),
							Toast.LENGTH_LONG).show();
				}
			}

			Date endDate = new Date();
			// Runs after the try block, so the elapsed time in milliseconds is measured for both
			// success and failure.
			long timeConsumption = endDate.getTime() - startDate.getTime();
			String completeMessage = "Initialize complete. Elapsed time: "
					+ timeConsumption + " ms";
			SakashoSystem.getLogger();
		}

		// Null after a failed build, otherwise the object built by the first successful call.
		return instance;
	}

	public static String getSdkVersion() {
		return SdkInfo.sdkVersion;
	}

	/**
	 * Reads the host app's version code and name from the package manager
	 */
	private void loadAppVersion(Context context) {
		// On NameNotFoundException, appVersionCode and appVersionName keep their current values,
		// which are 0 and null on a newly created manager.
		String packageName = context.getPackageName();
		String msg = "";
		msg = "calcAppVersion:Application's package name=" + packageName;
		SakashoSystem.getLogger();

		int mode = PackageManager.GET_META_DATA;
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(packageName, mode);
			appVersionCode = packageInfo.versionCode;
			appVersionName = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			msg = "AppVersion error:" + packageName;
			SakashoSystem.getLogger();
		}
		msg = "calcAppVersion:Application version=" + appVersionCode;
		SakashoSystem.getLogger();
	}

	public static String getCpuAbi() {
		// Returns the primary ABI string reported by the platform.
		return Build.CPU_ABI;
	}

	public static String getOsVersion() {
		String osVersion = Build.VERSION.RELEASE;
		return osVersion;
	}

	private static Map<String, String> parseConfigXml(InputStream inputStream)
			throws IOException, XmlPullParserException {
		// Collects elements of the form <string name="key">text</string> into a map. Each value is
		// trimmed, and a later element with the same name overwrites an earlier one.
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(new InputStreamReader(inputStream));

		final String elementName = "string";
		final String attrName = "name";
		String currentName = "";
		String keyValue = null;
		Map<String, String> map = new HashMap<String, String>();

		// Records the depth of the last string element that had a name attribute; text is accepted
		// only at exactly that depth.
		int defaultDepth = 0;

		for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser
				.next()) {
			switch (event) {
			case XmlPullParser.START_TAG:
				String tagName = parser.getName();
				if (tagName.equals(elementName)) {
					currentName = parser.getAttributeValue(null, attrName);
					if (currentName != null) {
						defaultDepth = parser.getDepth();
					}
				} else {
					// Any other tag clears currentName, so text directly inside it is skipped even
					// when its depth happens to match.
					currentName = null;
				}
				break;
			case XmlPullParser.TEXT:
				int textDepth = parser.getDepth();
				// A TEXT event reports the depth of its enclosing element. With <resources><string
				// name="appId">abc</string></resources>, both the string tag and its text are at
				// depth 2, so abc is stored under appId.
				if (textDepth == defaultDepth) {
					keyValue = parser.getText();
					keyValue = keyValue.trim();

					if (currentName == null
							|| currentName.trim().length() == 0) {
						// Text under a string tag with a blank name, or under another tag, is
						// ignored and never added to the map.
						continue;
					} else {
						String message = "new key-value:" + currentName + ":"
								+ keyValue;
						SakashoSystem.getLogger();
						map.put(currentName, keyValue);
					}
				}
				break;
			default:
			}
		}

		return map;
	}

}
