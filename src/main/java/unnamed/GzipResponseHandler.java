/*
 * Checks a successful response for an X-Sakasho-Compression header whose trimmed value is "true"
 * and, if it is found, puts GzipJsonResponseHandler between a CookedResponseDelegate and the
 * caller's callback; failures skip that handler. GzipJsonResponseHandler scans the JSON twice with
 * one JsonScanner. The first pass base64-decodes each "base64_gzipped_data" string at depth 3,
 * stores it by value offset and totals the exact output size. The second pass copies everything
 * else into a buffer of that size, writing "data" as the key and the gunzipped bytes as the value.
 */
package unnamed;

import android.util.SparseArray;

import java.io.IOException;

import jp.obtarel.sakasho.core.SakashoSystem;
import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;

/**
 * GZip圧縮されたレスポンスを、デコード後のデータに差し替えるレスポンスハンドラです。
 */
public class GzipResponseHandler implements ResponseCallback {

  public static final class GzipJsonResponseHandler extends ResponseDelegate {

    /**
     * Keys include their quotes because JsonScanner reports key ranges from the opening quote to
     * the closing quote.
     */
    private static final byte[] GZIPPED_DATA_KEY = ByteUtil.toBytes("\"base64_gzipped_data\"");
    private static final byte[] DATA_KEY = ByteUtil.toBytes("\"data\"");

    public GzipJsonResponseHandler(ResponseCallback delegate) {
      super(delegate);
    }

    @Override
    protected final void onResponse(int status, HttpHeader[] responseHeaders, byte[] originalData) {
      // 処理の概要:
      //  1. JSON レスポンスをスキャンして、 base64_gzipped_data メンバを見つける。
      //  2. base64_gzipped_data を base64 デコードし、 gzip 展開後のデータサイズを取得する。
      //  3. 新しい出力バッファを確保する。サイズは元の長さからキーと値の長さを引き、
      //     data キーの長さと gzip 展開後のサイズを足したもの。
      //  4. 出力に JSON をコピーする。ただし、 base64_gzipped_data は data に置き換えて、
      //     データは gzip 展開したものを埋め込む。

      final JsonScanner scanner = new JsonScanner(originalData);
      try {
        final int[] totalLength = { originalData.length };
        final SparseArray<byte[]> gzippedParts = new SparseArray<byte[]>();

        // 1.
        scanner.parse(new JsonScanner.MemberCallback() {
          @Override
          public final void onMember(byte[] data, int keyBegin, int keyEnd, int valueBegin, int valueEnd,
              int depth) {
            // Depth counts enclosing objects only, so depth 3 is a member of the innermost object
            // in {"a":{"b":{"base64_gzipped_data":"…"}}}; the same key at any other depth is
            // copied unchanged.
            final boolean isGzippedDataMember = depth == 3 && matchesGzippedDataKey(data, keyBegin, keyEnd);
            if (!isGzippedDataMember) {
              return;
            }

            // 2.
            byte[] gzippedData = null;
            // Only a quoted value is decoded, and without its quotes: a value at bytes 10 to 19
            // (valueEnd 20) decodes bytes 11 to 18, which is offset 11 and length 8.
            if (data[valueBegin] == '"' && data[valueEnd - 1] == '"') {
              final int inputBegin = valueBegin + 1;
              byte[] candidate = StringCodec.base64DecodeRange(data, inputBegin, valueEnd - 1 - inputBegin);
              if (candidate.length != 0) {
                gzippedData = candidate;
              }
            }
            int gunzippedLength = GzipDecompressor.readLastInt32(gzippedData);
            SakashoSystem.getLogger();
            new StringBuilder("gunzipped data length=").append(gunzippedLength);
            // A value that is not a string, decodes to nothing or gives a length of -1 throws out
            // of parse and ends in the outer catch.
            if (gzippedData == null || gunzippedLength == -1) {
              throw new IllegalArgumentException("Cannot get gunzipped data length");
            }

            // 3.
            totalLength[0] -= keyEnd - keyBegin;
            totalLength[0] += DATA_KEY.length;
            totalLength[0] -= valueEnd - valueBegin;
            totalLength[0] += gunzippedLength;

            // Both passes scan the same bytes from position 0, so the second pass finds this entry
            // again by the same valueBegin.
            gzippedParts.put(valueBegin, gzippedData);
          }
        });

        // 4.

        final byte[] outputData = new byte[totalLength[0]];
        // cursor is the next write offset in outputData; lastPosition is the first original byte
        // not yet copied.
        final int[] cursor = new int[] { 0 };
        final int[] lastPosition = new int[] { 0 };

        scanner.parse(new JsonScanner.MemberCallback() {
          @Override
          public final void onMember(byte[] data, int keyBegin, int keyEnd, int valueBegin, int valueEnd,
              int depth) {
            final boolean isGzippedDataMember = depth == 3 && matchesGzippedDataKey(data, keyBegin, keyEnd);
            if (!isGzippedDataMember) {
              return;
            }

            // Copies the gap up to the key, then "data", then the ':' and any whitespace between
            // key and value, then the decoded bytes in place of the quoted value.
            try {
              // lastPosition からここまでをコピー
              appendBytes(outputData, cursor, data, lastPosition[0], keyBegin);

              // キーを書き換え
              appendBytes(outputData, cursor, DATA_KEY, 0, DATA_KEY.length);

              // 値より前までをコピー
              appendBytes(outputData, cursor, data, keyEnd, valueBegin);

              // 値を gzip 展開して書き込む
              byte[] gzippedData = gzippedParts.get(valueBegin);
              if (gzippedData == null) {
                throw new IOException("May logic error: gzipped data not found");
              }
              GzipDecompressor.gunzipInto(outputData, cursor, gzippedData);
            } catch (IOException e) {
              // onMember cannot throw IOException, so it is wrapped to escape parse and reach the
              // outer catch.
              throw new RuntimeException(e);
            }

            lastPosition[0] = valueEnd;
          }
        });

        // Copies the tail after the last replaced value; with no match lastPosition is 0 and the
        // whole body is copied.
        appendBytes(outputData, cursor, originalData, lastPosition[0], originalData.length);

        callback.onSuccess(status, responseHeaders, outputData);
      } catch (Exception e) {
        SakashoSystem.getLogger();
        // Any failure in either pass, including an overflow in appendBytes, reports an error
        // instead of calling onSuccess.
        ErrorReporter.reportError(callback, "Can't parse JSON");
      }
    }

    @Override
    protected final void onError(int status, String message, byte[] body) {
      callback.onFailure(status, message, body);
    }

    private static boolean matchesGzippedDataKey(byte[] data, int keyBegin, int keyEnd) {
      if (GZIPPED_DATA_KEY.length != keyEnd - keyBegin) {
        return false;
      }
      for (int i = 0; i < GZIPPED_DATA_KEY.length; i++) {
        if (GZIPPED_DATA_KEY[i] != data[keyBegin + i]) {
          return false;
        }
      }
      return true;
    }

    /**
     * Copies input[begin, end) at the cursor and advances it; for example, a 30-byte buffer at
     * cursor 25 rejects a 6-byte copy with IOException.
     */
    private static void appendBytes(byte[] data, int[] cursor, byte[] input, int begin, int end)
        throws IOException {
      final int size = end - begin;
      if (cursor[0] + size > data.length) {
        throw new IOException("Buffer overflow: " + data.length + " < " + (size + cursor[0]));
      }
      System.arraycopy(input, begin, data, cursor[0], size);
      cursor[0] += size;
    }

  }

  private static final String TAG = GzipResponseHandler.class.getSimpleName();

  private static final HttpHeader[] DEFAULT_HEADERS = new HttpHeader[] {
      new HttpHeader("X-Sakasho-Compression", "true"),
  };

  private ResponseCallback delegate;

  public GzipResponseHandler(ResponseCallback delegate) {
    this.delegate = delegate;
  }

  @Override
  public final void onSuccess(int code, HttpHeader[] responseHeaders, byte[] data) {
    boolean useCompression = false;
    if (responseHeaders != null) {
      for (HttpHeader header : responseHeaders) {
        // Names match case-insensitively but the trimmed value must be exactly "true", so "TRUE"
        // leaves compression off.
        if ("X-Sakasho-Compression".equalsIgnoreCase(header.name)
            && "true".equals(header.value.trim())) {
          useCompression = true;
          break;
        }
      }
    }

    ResponseCallback target = delegate;
    if (useCompression) {
      SakashoSystem.getLogger();
      target = new GzipJsonResponseHandler(target);
    } else {
      SakashoSystem.getLogger();
    }
    ResponseCallback cookedDelegate = new CookedResponseDelegate(target);
    cookedDelegate.onSuccess(code, responseHeaders, data);
  }

  @Override
  public final void onFailure(int code, String message, byte[] data) {
    ResponseCallback cookedDelegate = new CookedResponseDelegate(delegate);
    cookedDelegate.onFailure(code, message, data);
  }

  @Override
  public final int getCallId() {
    return delegate.getCallId();
  }

}
