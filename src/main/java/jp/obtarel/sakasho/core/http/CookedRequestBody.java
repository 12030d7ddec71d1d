/*
 * Stores a string request body as bytes. getData returns those stored bytes, while getBytes passes
 * them through the native cookRequest on each call, so the two give different results. The content
 * type is always an octet stream.
 */
package jp.obtarel.sakasho.core.http;

import jp.obtarel.sakasho.core.SakashoSystem;

import unnamed.ByteUtil;
import unnamed.RequestBody;

public class CookedRequestBody implements RequestBody {

	private static final String TAG = CookedRequestBody.class.getSimpleName();
	private byte[] data;

	static {
		try {
			System.loadLibrary("sakasho");
		} catch (UnsatisfiedLinkError e) {
			SakashoSystem.getLogger();
		}
	}

	public CookedRequestBody(String rawData) {
		SakashoSystem.getLogger();
		new StringBuilder("CookedRequestBody:rawData=").append(rawData);
		data = ByteUtil.toBytes(rawData);
	}

	@Override
	public final String getContentType() {
		return "application/octet-stream";
	}

	@Override
	public final byte[] getBytes() {
		// The native transform runs again on every call, and its output is not kept, so callers
		// that need it twice should hold on to the result.
		return cookRequest(data);
	}

	@Override
	public final byte[] getData() {
		return data;
	}

	private native byte[] cookRequest(byte[] rawData);
}
