/*
 * Request body holding a JSON string, converted once by ByteUtil.toBytes and sent as
 * application/json.
 */
package unnamed;

import jp.obtarel.sakasho.core.SakashoSystem;

public class JsonBody implements RequestBody {
    private static final String TAG = JsonBody.class.getSimpleName();

    private byte[] body;

    public JsonBody(String json) {
        SakashoSystem.getLogger();
        new StringBuilder("body=").append(json);
        this.body = ByteUtil.toBytes(json);
    }

    @Override
    public byte[] getBytes() {
        // Both getters hand out the same stored array, not a copy.
        return body;
    }

    @Override
    public byte[] getData() {
        return body;
    }

    @Override
    public String getContentType() {
        return "application/json";
    }
}
