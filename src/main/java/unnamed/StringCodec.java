/*
 * Static encoders for URL query text in UTF-8 and for Base64 through the Android codec; null input
 * gives null output.
 */
package unnamed;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public final class StringCodec {

    public static String urlEncode(String src) {
        try {
            // UTF-8 is always supported, so the catch only satisfies the checked exception;
            // URLEncoder turns a space into "+" and "&" into "%26".
            return src == null ? null : URLEncoder.encode(src, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Can't happen!", e);
        }
    }

    /**
     * Each element is encoded but the separator is not, so {"x y","z"} with "," gives "x+y,z"; a
     * null element appends the text "null".
     */
    public static String joinUrlEncoded(String[] src, String separator) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < src.length; i++) {
            if (i > 0) {
                builder.append(separator);
            }
            builder.append(urlEncode(src[i]));
        }
        return builder.toString();
    }

    public static String base64Encode(byte[] bytes) {
        // NO_WRAP keeps the output on one line with no line breaks.
        return (bytes == null ? null : Base64.encodeToString(bytes, Base64.NO_WRAP));
    }

    public static byte[] base64Decode(String str) {
        byte[] bytes;
        try {
            // Null input returns null, while input the decoder rejects returns an empty array, so
            // callers can tell the two apart.
            bytes = (str == null ? null : Base64.decode(str, Base64.DEFAULT));
        } catch (Throwable tr) {
            bytes = new byte[0];
        }
        return bytes;
    }

    public static byte[] base64DecodeRange(byte[] data, int offset, int length) {
        byte[] bytes;
        try {
            bytes = (data == null ? null : Base64.decode(data, offset, length, Base64.DEFAULT));
        } catch (Throwable tr) {
            bytes = new byte[0];
        }
        return bytes;
    }
}
