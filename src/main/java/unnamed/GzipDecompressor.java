/*
 * Inflates gzip data into a caller-supplied byte array at a moving write position, and reads a
 * little-endian 32-bit integer from the last four bytes of an array.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

import jp.obtarel.sakasho.core.SakashoSystem;

public class GzipDecompressor {

    private static final String TAG = GzipDecompressor.class.getSimpleName();

    private GzipDecompressor() {
        // do nothing
    }

    /**
     * 引数に渡されたgzipデータを展開し、out に書き込みます。
     *
     * @param out gzipデータを展開した結果を出力する領域
     * @param sizeParam sizeParam[0] に out への書き込み開始位置を指定します。
     *                  書き込んだバイト数分、sizeParam[0] が進みます。
     * @param gzipData gzip形式のデータ
     * @throws IOException 展開に失敗した場合、または out の容量を超える場合
     */
    public static void gunzipInto(byte[] out, int[] sizeParam, byte[] gzipData) throws IOException {

        ByteArrayInputStream input = null;
        GZIPInputStream ungzip = null;
        int totalLen = 0;
        try {

            input = new ByteArrayInputStream(gzipData);
            ungzip = new GZIPInputStream(input);

            // Data is inflated in 16 KiB chunks, and each chunk is bounds-checked before it is
            // copied, so out is never written past its end.
            byte[] buf = new byte[1024 * 16];
            while (true) {
                int len = ungzip.read(buf);
                if (len == -1)
                    break;
                totalLen += len;
                // sizeParam[0] is both the start offset and the running end. With out.length 100,
                // offset 90 and a 20-byte chunk, 110 exceeds 100 and "Buffer overflow: 100 < 110"
                // is thrown, leaving sizeParam[0] after the bytes already copied.
                if (sizeParam[0] + len > out.length) {
                    throw new IOException("Buffer overflow: " + out.length + " < " + (len + sizeParam[0]));
                }
                System.arraycopy(buf, 0, out, sizeParam[0], len);
                sizeParam[0] += len;
            }
            SakashoSystem.getLogger();

        } finally {
            // Closing the gzip stream also closes the byte array stream beneath it; a failure
            // while closing is ignored so it cannot replace an exception from the loop.
            if (ungzip != null) {
                try {
                    ungzip.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Combines the last four bytes lowest first, masking each with 0xFF to undo sign extension, so
     * trailing bytes 0x10 0x27 0x00 0x00 give 10000. A null array or one shorter than four bytes
     * returns -1.
     */
    public static int readLastInt32(byte[] bb) {
        int result = -1;
        if (bb != null && bb.length >= 4) {
            result = (
                        ((0x000000FF & bb[bb.length - 1]) << 24)
                    |   ((0x000000FF & bb[bb.length - 2]) << 16)
                    |   ((0x000000FF & bb[bb.length - 3]) << 8)
                    |   (0x000000FF & bb[bb.length - 4])
                    );
        } else {
            result = -1;
        }
        return result;
    }
}
