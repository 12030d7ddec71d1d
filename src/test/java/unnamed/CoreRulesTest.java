/*
 * Tests response handling and asset helpers that need no running engine: the gzip JSON rewriter,
 * the in-memory response cache and the asset file list diff. Inputs are built inline, and the
 * Result recorder stands at the end of each callback chain, keeping the body given to onSuccess or
 * the message given to onFailure so a test can tell which path was taken.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayOutputStream;
import java.util.Base64;
import java.util.zip.GZIPOutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest {

    /** Records what reaches the end of a callback chain. */
    static final class Result implements ResponseCallback {
        /**
         * Stays null unless onSuccess is reached; failure likewise stays null unless onFailure is.
         */
        byte[] body;
        String failure;

        @Override
        public void onSuccess(int statusCode, HttpHeader[] headers, byte[] data) {
            body = data;
        }

        @Override
        public void onFailure(int statusCode, String message, byte[] data) {
            failure = message;
        }

        @Override
        public int getCallId() {
            return 0;
        }
    }

    /**
     * The try block closes the gzip stream before the bytes are read, which writes the gzip
     * trailer; reading inside the block would give an incomplete stream.
     */
    private static String gzipBase64(String text) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
            gzip.write(text.getBytes("UTF-8"));
        }
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }

    @Test
    public void gzipRewriteReplacesOnlyDepthThreeMembers() throws Exception {
        // The packed member sits three levels deep, under masters and items; a second member with
        // the same name sits at the top level.
        String packed = gzipBase64("{\"rows\":[1,2]}");
        String input = "{\"masters\":{\"items\":{\"base64_gzipped_data\":\"" + packed + "\"}},"
                + "\"base64_gzipped_data\":\"kept\"}";
        Result result = new Result();
        new GzipResponseHandler.GzipJsonResponseHandler(result).onSuccess(200, new HttpHeader[0], ByteUtil.toBytes(input));

        JSONObject json = new JSONObject(ByteUtil.asString(result.body));
        // The deep member is replaced by a member named data holding the parsed JSON, here an
        // object whose rows array is [1,2].
        assertEquals("[1,2]", json.getJSONObject("masters").getJSONObject("items").getJSONObject("data")
                .getJSONArray("rows").toString());
        // The top-level member of the same name is left as the string kept, so only that depth is
        // rewritten.
        assertEquals("kept", json.getString("base64_gzipped_data"));
    }

    @Test
    public void gzipRewriteRejectsAMemberThatIsNotGzip() {
        Result result = new Result();
        // The member is valid Base64 whose bytes are not a gzip stream.
        String input = "{\"masters\":{\"items\":{\"base64_gzipped_data\":\"bm90IGd6aXA=\"}}}";
        new GzipResponseHandler.GzipJsonResponseHandler(result).onSuccess(200, new HttpHeader[0], ByteUtil.toBytes(input));
        // The handler passes no body on and reports Can't parse JSON through onFailure instead.
        assertNull(result.body);
        assertEquals("Can't parse JSON", result.failure);
    }

    @Test
    public void responseCacheExpiresCopiesAndKeepsAHundredPerGroup() {
        ResponseCache cache = new ResponseCache();
        byte[] body = {1, 2};
        cache.put("twitter", "key", 200, new HttpHeader[0], body, System.currentTimeMillis() + 60000);
        // Changing the caller's array after put does not reach the cache, and changing a returned
        // body does not either, so each side holds its own copy.
        body[0] = 9;
        CacheEntry entry = cache.get("twitter", "key");
        assertArrayEquals(new byte[] {1, 2}, entry.body);
        entry.body[1] = 9;
        assertArrayEquals(new byte[] {1, 2}, cache.get("twitter", "key").body);
        // Entries are keyed by group and key together; the same key in another group misses.
        assertNull(cache.get("line", "key"));

        cache.put("twitter", "old", 200, new HttpHeader[0], body, System.currentTimeMillis());
        // An expiry time of now has already passed by the time get runs, so the entry reads as
        // missing.
        assertNull(cache.get("twitter", "old"));

        // One hundred more entries in the same group push out key, the oldest one still live,
        // while the newest, k99, stays.
        for (int i = 0; i < 100; i++) {
            cache.put("twitter", "k" + i, 200, new HttpHeader[0], body, System.currentTimeMillis() + 60000);
        }
        assertNull(cache.get("twitter", "key"));
        assertEquals(200, cache.get("twitter", "k99").statusCode);
    }

    @Test
    public void assetDiffListsNewChangedAndRemovedFiles() throws Exception {
        // x changes hash, y disappears, z is new and has no hash, and same keeps its hash.
        String a = "{\"files\":[{\"file\":\"x\",\"hash_value\":\"h1\"},{\"file\":\"y\",\"hash_value\":\"h\"},"
                + "{\"file\":\"same\",\"hash_value\":\"s\"}]}";
        String b = "{\"files\":[{\"file\":\"x\",\"hash_value\":\"h2\"},{\"file\":\"z\"},"
                + "{\"file\":\"same\",\"hash_value\":\"s\"}]}";
        JSONObject diff = new JSONObject(AssetApi.diffFileLists(a, b));
        // files holds the two entries for x and z; y appears in removed_files with only its file
        // name.
        assertEquals(2, diff.getJSONArray("files").length());
        assertEquals("[{\"file\":\"y\"}]", diff.getJSONArray("removed_files").toString());
    }

    /**
     * A list with no files member, here the first argument, is refused with
     * IllegalArgumentException.
     */
    @Test(expected = IllegalArgumentException.class)
    public void assetDiffRejectsAListWithoutFiles() {
        AssetApi.diffFileLists("{}", "{\"files\":[]}");
    }
}
