package jp.obtarel.sakasho.standin;

import java.nio.charset.StandardCharsets;

import jp.obtarel.sakasho.core.SakashoSystem;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native half of SakashoSystem (libsakasho.so): settings for the build and the
 * hosts, and an XOR cipher under the common key.
 */
@Implements(SakashoSystem.class)
public class ShadowSakashoSystem {
    static byte[] commonKey = new byte[] {0};

    @Implementation
    protected static boolean isDebugBuild() {
        return Boolean.parseBoolean(System.getProperty("sakasho.debugBuild", "true"));
    }

    @Implementation
    protected static String getBuildId() {
        return "standin";
    }

    @Implementation
    protected static boolean isOnUnity() {
        return true;
    }

    @Implementation
    protected static void setCommonKey(String key) {
        commonKey = key == null || key.isEmpty() ? new byte[] {0} : key.getBytes(StandardCharsets.UTF_8);
    }

    static byte[] xor(byte[] data) {
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            out[i] = (byte) (data[i] ^ commonKey[i % commonKey.length]);
        }
        return out;
    }

    @Implementation
    protected static byte[] encipherText(byte[] utf8str) {
        return xor(utf8str);
    }

    @Implementation
    protected static String decipherText(byte[] str) {
        return new String(xor(str), StandardCharsets.UTF_8);
    }

    @Implementation
    protected static byte[] getEmojiMap(int connectServer) {
        return GameServer.trustStore();
    }

    @Implementation
    protected static String getApiBaseURL(int connectServer) {
        return System.getProperty("sakasho.apiBaseUrl");
    }

    @Implementation
    protected static String getSSSBaseURL(int connectServer) {
        return System.getProperty("sakasho.sssBaseUrl");
    }
}
