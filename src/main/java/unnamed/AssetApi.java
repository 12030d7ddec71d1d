package unnamed;

import java.util.HashMap;
import java.util.Map;

import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.network.SakashoRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asset API entry points, plus diffing two file-list JSON documents on the client.
 */
public final class AssetApi {

	public static void loadAssets(final String bundle_ver, final ResponseCallback delegate) {
		try {
			Validator.validate(bundle_ver);
		} catch (IllegalArgumentException e) {
			ErrorReporter.reportError(delegate, ErrorCode.INVALID_PARAMETER, null);
			return;
		}

		String path = "/v2/assets/" + StringCodec.urlEncode(bundle_ver);
		SakashoRequest req = new SakashoRequest();
		req.apiPath = path;
		req.send(new CookedResponseDelegate(delegate));
	}

	/**
	 * Returns {"files": [...], "removed_files": [...]}. "files" holds each entry of b that is new
	 * or changed; "removed_files" holds {"file": name} for each name found only in a. Example: a =
	 * x(h1), y and b = x(h2), z give files [x, z] and removed_files [{"file":"y"}]. Any parse
	 * failure is rethrown as IllegalArgumentException.
	 */
	static String diffFileLists(final String a_file_list, final String b_file_list)
			throws IllegalArgumentException {
		Map<String, JSONObject> a_files;
		try {
			a_files = parseFileList(a_file_list);
		} catch (JSONException e) {
			throw new IllegalArgumentException();
		}

		Map<String, JSONObject> b_files;
		try {
			b_files = parseFileList(b_file_list);
		} catch (JSONException e) {
			throw new IllegalArgumentException();
		}

		// Create a list of differences
		JSONArray diffFiles = new JSONArray();
		// HashMap iteration, so output order does not follow input order.
		for (String file_name : b_files.keySet()) {
			JSONObject b_file = b_files.get(file_name);
			JSONObject a_file = a_files.get(file_name);
			if (a_file == null) { // Missing file only in b file list
				diffFiles.put(b_file);
				continue;
			}

			// Remove from Map if the file is in both file lists for easier detection
			// of removed files.
			a_files.remove(file_name);

			// Check hash value to determine if the file has been updated.
			String a_hash = JsonHelper.optStringOr(a_file, "hash_value", null);
			String b_hash = JsonHelper.optStringOr(b_file, "hash_value", null);
			// A hash missing on either side counts as changed, so the b entry is always sent.
			if (a_hash != null && b_hash != null && a_hash.equals(b_hash)) {
				continue; // The file is the same.
			}
			diffFiles.put(b_file); // The file is different.
		}

		JSONArray removedFiles = new JSONArray();
		for (String file_name : a_files.keySet()) {
			JSONObject fileJson = new JSONObject();
			try {
				fileJson.put("file", file_name);
				removedFiles.put(fileJson);
			} catch (JSONException e) {
				throw new IllegalArgumentException();
			}
		}

		JSONObject result = new JSONObject();
		try {
			result.put("files", diffFiles);
			result.put("removed_files", removedFiles);
		} catch (JSONException e) {
			throw new IllegalArgumentException();
		}

		return result.toString();
	}

	/**
	 * Keyed by "file". A duplicate name keeps the last entry. A missing list, "files" array or
	 * "file" field throws JSONException.
	 */
	private static Map<String, JSONObject> parseFileList(String file_list_json)
			throws JSONException {
		if (file_list_json == null) {
			throw new JSONException("no file list");
		}
		JSONObject file_list = new JSONObject(file_list_json);
		JSONArray files = file_list.getJSONArray("files");
		if (files == null) {
			throw new JSONException("");
		}

		Map<String, JSONObject> file_map = new HashMap<String, JSONObject>();
		for (int i = 0; i < files.length(); i++) {
			JSONObject file = files.getJSONObject(i);
			file_map.put(file.getString("file"), file);
		}

		return file_map;
	}

}
