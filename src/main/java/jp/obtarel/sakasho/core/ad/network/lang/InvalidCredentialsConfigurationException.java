package jp.obtarel.sakasho.core.ad.network.lang;

/**
 * The OAuth credentials are missing or empty.
 */
public class InvalidCredentialsConfigurationException extends Exception {
}
