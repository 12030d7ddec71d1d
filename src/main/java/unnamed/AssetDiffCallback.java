/*
 * Wraps a caller's callback so that a successful response body, read as a file list, is replaced
 * by its difference from a local file list before being passed on. Failures and the call id go
 * straight through to the wrapped callback.
 */
package unnamed;

public final class AssetDiffCallback implements ResponseCallback {
	final String localFileList;
	final ResponseCallback delegate;

	public AssetDiffCallback(final String localFileList, final ResponseCallback delegate) {
		this.localFileList = localFileList;
		this.delegate = delegate;
	}

	@Override
	public void onSuccess(final int responseCode, final HttpHeader[] headers, final byte[] bodyData) {
		try {
			// The local list is passed as the first list, so entries found only in the response
			// body count as new and names found only locally land in "removed_files".
			final String packageFileList = ByteUtil.asString(bodyData);
			// If either list is missing or fails to parse, the delegate gets INVALID_PARAMETER
			// instead of the diff.
			final String diffFileList = AssetApi.diffFileLists(localFileList, packageFileList);
			final byte[] transformedBodyData = ByteUtil.toBytes(diffFileList);
			delegate.onSuccess(responseCode, headers, transformedBodyData);
		} catch (IllegalArgumentException e) {
			ErrorReporter.reportError(delegate, ErrorCode.INVALID_PARAMETER, null);
		}
	}

	@Override
	public void onFailure(final int responseCode, final String eCode, final byte[] bodyData) {
		delegate.onFailure(responseCode, eCode, bodyData);
	}

	@Override
	public int getCallId() {
		return delegate.getCallId();
	}
}
