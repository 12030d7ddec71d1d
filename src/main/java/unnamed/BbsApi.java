/*
 * Builds and sends bulletin-board requests for threads, comments and comment marks. Each public
 * static method checks its arguments, assembles an API path and an optional JSON body, and hands a
 * SakashoRequest to a CookedResponseDelegate wrapping the caller's callback. Paths come from
 * threadPath and commentPath, which throw IllegalArgumentException on negative ids. Every public
 * caller turns that, and any other rejected argument, into an INVALID_ARGUMENT report on the
 * callback and returns without sending. Thread bodies come from buildThreadJson and comment bodies
 * from buildCommentJson, which skip arguments holding their unset value. Reads leave httpMethod
 * unassigned, while create, update and delete set methods 1, 2 and 3.
 */
package unnamed;

import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.http.CookedRequestBody;
import jp.obtarel.sakasho.core.network.SakashoRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BbsApi {

    private static final String TAG = BbsApi.class.getSimpleName();

    /**
     * Sentinel meaning "property not set" for the player-id arguments of createThread and
     * updateThread. putIntArray skips an array only when it has exactly one element equal to -1,
     * so callers may pass this array or any other {-1}.
     */
    public static final int unsetIds[] = {-1};

    private BbsApi() {
        // do nothing
    }

    /**
     * Ids of zero and above pass, so 0 is accepted as a path id; only negative values make
     * threadPath and commentPath throw.
     */
    private static boolean isValidId(int id) {
        return id >= 0;
    }

    /**
     * Mark indexes follow the same rule: 0 is the first valid mark type, and getCommentMarks and
     * postMark reject any negative value.
     */
    private static boolean isValidIndex(int index) {
        return index >= 0;
    }

    /**
     * Returns a builder rather than a string so callers can keep appending query parameters; for
     * threadId 12 the result is "/v1/bbs/threads/12".
     */
    private static StringBuilder threadPath(int threadId) throws IllegalArgumentException {
        if (!isValidId(threadId)) {
            throw new IllegalArgumentException();
        }
        return new StringBuilder("/v1/bbs").
                append("/threads/").
                append(threadId);
    }

    /**
     * Both ids are checked before anything is built; for threadId 12 and commentId 5 the result is
     * "/v1/bbs/threads/12/comments/5", and the mark calls append "/marks" to it.
     */
    private static StringBuilder commentPath(int threadId, int commentId) throws IllegalArgumentException {
        if (!isValidId(threadId) || !isValidId(commentId)) {
            throw new IllegalArgumentException();
        }
        return new StringBuilder("/v1/bbs").
                append("/threads/").
                append(threadId).
                append("/comments/").
                append(commentId);
    }

    /**
     * スレッド内の特定のコメントを取得します。
     * @param threadId スレッドのid
     * @param commentId コメントのid
     * @param delegate callback
     */
    public static void getComment(int threadId, int commentId, ResponseCallback delegate) {
        StringBuilder path;
        try {
            path = commentPath(threadId, commentId);
        } catch (IllegalArgumentException e) {
            // A bad id ends the call here: the callback gets the error report and no request is
            // sent.
            ErrorReporter.reportError(delegate, ErrorCode.INVALID_ARGUMENT, null);
            return;
        }

        // No httpMethod or body is assigned, so the comment is read with the request's unassigned
        // method.
        SakashoRequest request = new SakashoRequest();
        request.apiPath = path.toString();
        request.send(new CookedResponseDelegate(delegate));
    }

    /**
     * スレッド内のコメントの取得を行います。
     * @param threadId スレッドのid
     * @param writerId 特定のプレイヤーが書き込んだコメントのみへ絞り込む場合、そのidを指定します (0 の場合は絞り込みを行わない)
     * @param excludeDeleted 削除したコメントを除く場合true、含む場合はfalse
     * @param sortOrder 0：降順、1：昇順
     * @param page 取得したい検索結果のページ
     * @param itemsPerPage 1ページあたりの結果の数
     * @param delegate callback
     */
    public static void getComments(int threadId, int writerId, boolean excludeDeleted, int sortOrder, int page, int itemsPerPage, ResponseCallback delegate) {
        StringBuilder path;
        try {
            path = threadPath(threadId);
        } catch (IllegalArgumentException e) {
            ErrorReporter.reportError(delegate, ErrorCode.INVALID_ARGUMENT, null);
            return;
        }

        // page and itemsPerPage are appended without range checks; with page 2, itemsPerPage 20
        // and sortOrder 1 the query starts "?page=2&ipp=20&sort_order=asc".
        path.append("?page=")
                .append(page)
                .append("&ipp=")
                .append(itemsPerPage)
                .append("&sort_order=");
        // Any sortOrder other than 0 or 1 aborts after the query is partly built; the builder is
        // simply dropped because nothing is sent.
        if (sortOrder == 0) {
            path.append("desc");
        } else if (sortOrder == 1) {
            path.append("asc");
        } else {
            ErrorReporter.reportError(delegate, ErrorCode.INVALID_ARGUMENT, null);
            return;
        }

        // Only 0 means no writer filter, so a negative writerId is still sent as writer_id.
        if (writerId != 0) {
            path.append("&writer_id=").append(writerId);
        }
        // The flag is added only when true and false sends nothing, so threadId 3 with
        // excludeDeleted true ends in "...&sort_order=asc&exclude_deleted=1".
        if (excludeDeleted) {
            path.append("&exclude_deleted=1");
        }

        SakashoRequest request = new SakashoRequest();
        request.apiPath = path.toString();
        request.send(new CookedResponseDelegate(delegate));
    }

    /**
     * コメントのマーク済みのプレイヤーを取得します。
     * @param threadId スレッドのid
     * @param commentId コメントのid
     * @param markType マークのインデックス（0以上）
     * @param page 取得したい検索結果のページ
     * @param itemsPerPage 1ページあたりの結果の数
     * @param delegate callback
     */
    public static void getCommentMarks(int threadId, int commentId, int markType, int page, int itemsPerPage, ResponseCallback delegate) {
        StringBuilder path;
        // The mark index is checked before the path so that a negative markType reports the same
        // error without building a path.
        if (!isValidIndex(markType)) {
            ErrorReporter.reportError(delegate, ErrorCode.INVALID_ARGUMENT, null);
            return;
        }
        try {
            // Yields for example "/v1/bbs/threads/3/comments/5/marks/0", to which the paging query
            // is appended next without range checks.
            path = commentPath(threadId, commentId).append("/marks/").append(markType);
        } catch (IllegalArgumentException e) {
            ErrorReporter.reportError(delegate, ErrorCode.INVALID_ARGUMENT, null);
            return;
        }

        path.append("?page=")
                .append(page)
                .append("&ipp=")
                .append(itemsPerPage);

        SakashoRequest request = new SakashoRequest();
        request.apiPath = path.toString();
        request.send(new CookedResponseDelegate(delegate));
    }

    /**
     * スレッドの一覧を取得します。
     * @param filterOp 0：フィルター項目のすべての条件に該当することを要求します<br>
     * 1：フィルター項目のいずれかの条件に該当することを要求します
     * @param threadOwnerId 一致したプレイヤーを所有者とするスレッドへ絞り込む (0 の場合はプレイヤーでのフィルタリングを行わない)
     * @param threadGroup スレッドのグループが一致するスレッドへ絞り込む (null の場合はグループでのフィルタリングを行わない)
     * @param excludeBlockedThreads 閉塞中のスレッドを除く場合true、含む場合はfalse
     * @param sortBy <br>
     * 0：最終コメント書き込み日<br>
     * 1：最終コメント更新日<br>
     * 2：スレッド作成日<br>
     * 3：スレッドスコア
     * @param sortOrder 0：降順、 1：昇順
     * @param page 取得したい検索結果のページ
     * @param itemsPerPage 1ページあたりの結果の数
     * @param delegate callback
     */
    public static void getThreads(int filterOp, int threadOwnerId, String threadGroup, boolean excludeBlockedThreads, int sortBy, int sortOrder, int page, int itemsPerPage, ResponseCallback delegate) {
        // This list path needs no id, so it is built directly and every check is on query values.
        StringBuilder path = new StringBuilder();

        path.append("/v1/bbs/threads")
                .append("?page=")
                .append(page)
                .append("&ipp=")
                .append(itemsPerPage)
                .append("&filter_op=");

        // Three enumerations are checked in order: filterOp, then sortBy, then sortOrder. The
        // first one out of range reports INVALID_ARGUMENT and nothing is sent.
        if (filterOp == 0) {
            path.append("and");
        } else if (filterOp == 1) {
            path.append("or");
        } else {
            ErrorReporter.reportError(delegate, ErrorCode.INVALID_ARGUMENT, null);
            return;
        }

        // 0 disables the owner filter; any other value, including a negative one, is sent.
        if (threadOwnerId != 0 ) {
            path.append("&filter_by_thread_owner_id=").append(threadOwnerId);
        }
        // The group is free text placed in the query, so it is URL-encoded: a group "a b&c"
        // becomes "a+b%26c".
        if (threadGroup != null) {
            path.append("&filter_by_thread_group=")
                    .append(StringCodec.urlEncode(threadGroup));
        }
        if (excludeBlockedThreads) {
            path.append("&exclude_blocked_threads=1");
        }

        path.append("&sort_by=");
        // sortBy maps 0 to 3 onto field names. For example, filterOp 1, sortBy 3, sortOrder 0,
        // page 1 and itemsPerPage 10 give
        // "/v1/bbs/threads?page=1&ipp=10&filter_op=or&sort_by=thread_score&sort_order=desc".
        switch (sortBy) {
        case 0:
            path.append("last_comment_written_at");
            break;
        case 1:
            path.append("last_comment_updated_at");
            break;
        case 2:
            path.append("thread_created_at");
            break;
        case 3:
            path.append("thread_score");
            break;
        default:
            ErrorReporter.reportError(delegate, ErrorCode.INVALID_ARGUMENT, null);
            return;
        }

        path.append("&sort_order=");
        if (sortOrder == 0) {
            path.append("desc");
        } else if (sortOrder == 1) {
            path.append("asc");
        } else {
            ErrorReporter.reportError(delegate, ErrorCode.INVALID_ARGUMENT, null);
            return;
        }

        SakashoRequest request = new SakashoRequest();
        request.apiPath = path.toString();
        request.send(new CookedResponseDelegate(delegate));
    }

    /**
     * 新しい掲示板スレッドを作成します。
     * @param title スレッドのタイトル。 null は許可されない
     * @param detail スレッドの説明文（省略可）。 null の場合はこのプロパティを送信しません
     * @param threadGroup スレッドのグループ名（省略可）。 null の場合はこのプロパティを送信しません
     * @param extra スレッドに紐づける情報（省略可）。 null の場合はこのプロパティを送信しません
     * @param minCommentBytes 一つのコメントの最小の文字数。 負の場合はこのプロパティを送信しません
     * @param maxCommentBytes 一つのコメントの最大の文字数。 負の場合はこのプロパティを送信しません
     * @param maxComments スレッドの最大コメント数（省略可）。 負の場合はこのプロパティを送信しません
     * @param expireDays スレッドの有効期限を表す日数（省略可）。 負の場合はこのプロパティを送信しません
     * @param threadScore スレッド一覧のソートに使える点数。常に送信します
     * @param readPlayerIds 読み取りの許可を行ないたいプレイヤーのID。 null または {-1} の場合はこのプロパティを送信しません
     * @param writePlayerIds 書き込みの許可を行ないたいプレイヤーのID（省略可）。 null または {-1} の場合はこのプロパティを送信しません
     * @param updatePlayerIds スレッドの更新（コメントの削除・強制削除含む）を許可するプレイヤーのID（省略可）。 null または {-1} の場合はこのプロパティを送信しません
     * @param applyOwnerBlacklist プレイヤーブラックリストの適用を行なうか（0 で false、正の値で true）。 負の場合はこのプロパティを送信しません
     * @param delegate callback
     */
    public static void createThread(String title, String detail, String threadGroup, String extra, int minCommentBytes, int maxCommentBytes, int maxComments, int expireDays, int threadScore, int[] readPlayerIds, int[] writePlayerIds, int[] updatePlayerIds, int applyOwnerBlacklist, ResponseCallback delegate)
    {
        // A title is required only when creating; updateThread passes a null title through to
        // buildThreadJson, which then omits it.
        if (title == null) {
            ErrorReporter.reportError(delegate, ErrorCode.INVALID_ARGUMENT, null);
            return;
        }

        StringBuilder path = new StringBuilder();
        path.append("/v1/bbs/threads");

        JSONObject body;
        try {
            body = buildThreadJson(title, detail, threadGroup, extra,
                    minCommentBytes, maxCommentBytes, maxComments, expireDays, threadScore,
                    readPlayerIds, writePlayerIds, updatePlayerIds, applyOwnerBlacklist);
        } catch (JSONException e) {
            // JSON build failures are reported through the message-only reportError overload
            // rather than with an error code.
            ErrorReporter.reportError(delegate, "System error");
            return;
        }

        SakashoRequest request = new SakashoRequest();
        request.apiPath = path.toString();
        // Creation uses method 1 with a JSON body on the thread list path; updateThread sends the
        // same body shape to one thread's path with method 2.
        request.httpMethod = 1;
        request.requestBody = new CookedRequestBody(body.toString());
        request.send(new CookedResponseDelegate(delegate));
    }

    /**
     * Shared by createThread and updateThread so both send identical property names. Strings are
     * omitted when null and counts when negative, so 0 is a real value that is sent, and
     * threadScore is always sent. For example, minCommentBytes -1 and maxComments 0 give a body
     * with "max_comments":0 and no "min_comment_bytes".
     */
    private static JSONObject buildThreadJson(
            String title, String detail, String threadGroup, String extra,
            int minCommentBytes, int maxCommentBytes, int maxComments, int expireDays, int threadScore,
            int[] readPlayerIds, int[] writePlayerIds, int[] updatePlayerIds, int applyOwnerBlacklist)
            throws JSONException
    {
        // build json
        JSONObject body = new JSONObject();
        // This check matters only for updateThread, since createThread has already rejected a null
        // title.
        if (title != null) {
            body.put("title", title);
        }
        if (detail != null) {
            body.put("detail", detail);
        }
        if (threadGroup != null) {
            body.put("thread_group", threadGroup);
        }
        if (extra != null) {
            body.put("extra", extra);
        }
        if (minCommentBytes >= 0) {
            body.put("min_comment_bytes", minCommentBytes);
        }
        if (maxCommentBytes >= 0) {
            body.put("max_comment_bytes", maxCommentBytes);
        }
        if (maxComments >= 0) {
            body.put("max_comments", maxComments);
        }
        if (expireDays >= 0) {
            body.put("expire_days", expireDays);
        }
        body.put("thread_score", threadScore);
        putIntArray(readPlayerIds, "read_player_ids", body);
        putIntArray(writePlayerIds, "write_player_ids", body);
        putIntArray(updatePlayerIds, "update_player_ids", body);
        // Tri-state integer: a negative value omits the property, 0 sends false and any positive
        // value sends true, so 3 becomes "apply_owner_blacklist":true.
        if (applyOwnerBlacklist >= 0) {
            body.put("apply_owner_blacklist", applyOwnerBlacklist != 0);
        }
        return body;
    }

    /**
     * Writes the ids as a JSON array under key unless the array is null or the one-element {-1}
     * sentinel. The length test runs first, so list[0] is read only for one-element arrays, and an
     * empty array is sent as []. For {4, 9} the result is [4,9]; {-1, 5} is sent as is, because
     * only a single -1 counts as unset.
     */
    private static void putIntArray(int[] list, String key, JSONObject targetJson)
            throws JSONException
    {
        if (list == null) {
            return;
        } else if (list.length == unsetIds.length && list[0] == unsetIds[0]) {
            return;
        } else {
            JSONArray array = new JSONArray();
            for (int id : list) {
                array.put(id);
            }
            targetJson.put(key, array);
        }
    }

    /**
     * スレッド内のコメントの作成を行います。
     * @param threadId スレッドのid
     * @param content コメント本体。 null は許可されない
     * @param nickname コメントに紐づけるニックネーム（省略可）。 null の場合はこのプロパティを送信しません
     * @param extra コメントに紐づける情報（省略可）。 null の場合はこのプロパティを送信しません
     * @param replyTo 返信先コメントのid （省略可）。 0 の場合はこのプロパティを送信しません
     * @param sage sageにする場合は true、しない場合は false
     * @param delegate callback
     */
    public static void createComment(int threadId, String content, String nickname, String extra, int replyTo, boolean sage, ResponseCallback delegate) {
        // Content is required when creating; updateComment has no such check and lets
        // buildCommentJson omit a null content.
        if (content == null) {
            ErrorReporter.reportError(delegate, ErrorCode.INVALID_ARGUMENT, null);
            return;
        }
        StringBuilder path;
        try {
            // The new comment is posted with method 1 to the thread path itself, for example
            // "/v1/bbs/threads/3".
            path = threadPath(threadId);
        } catch (IllegalArgumentException e) {
            ErrorReporter.reportError(delegate, ErrorCode.INVALID_ARGUMENT, null);
            return;
        }

        JSONObject body;
        try {
            body = buildCommentJson(content, nickname, extra, replyTo, sage);
        } catch (JSONException e) {
            ErrorReporter.reportError(delegate, "System error");
            return;
        }

        SakashoRequest request = new SakashoRequest();
        request.apiPath = path.toString();
        request.httpMethod = 1;
        request.requestBody = new CookedRequestBody(body.toString());
        request.send(new CookedResponseDelegate(delegate));
    }

    /**
     * Shared by createComment and updateComment. Null strings and replyTo 0 are omitted, while any
     * other replyTo, negative included, is sent. sage is always written, so every update also sets
     * it. Content "hi", replyTo 7 and sage false give a body holding content "hi", reply_to 7 and
     * sage false.
     */
    private static JSONObject buildCommentJson(String content, String nickname, String extra, int replyTo, boolean sage)
            throws JSONException
    {
        // build json
        JSONObject body = new JSONObject();
        if (content != null) {
            body.put("content", content);
        }
        if (nickname != null) {
            body.put("nickname", nickname);
        }
        if (extra != null) {
            body.put("extra", extra);
        }
        if (replyTo != 0) {
            body.put("reply_to", replyTo);
        }
        body.put("sage", sage);
        return body;
    }

    /**
     * スレッドの更新を行います。
     * @param threadId スレッドのid
     * @param title スレッドのタイトル。 null の場合はこのプロパティを送信しません
     * @param detail スレッドの説明文（省略可）。 null の場合はこのプロパティを送信しません
     * @param threadGroup スレッドのグループ名（省略可）。 null の場合はこのプロパティを送信しません
     * @param extra スレッドに紐づける情報（省略可）。 null の場合はこのプロパティを送信しません
     * @param minCommentBytes 一つのコメントの最小の文字数。 負の場合はこのプロパティを送信しません
     * @param maxCommentBytes 一つのコメントの最大の文字数。 負の場合はこのプロパティを送信しません
     * @param maxComments スレッドの最大コメント数（省略可）。 負の場合はこのプロパティを送信しません
     * @param expireDays スレッドの有効期限を表す日数（省略可）。 負の場合はこのプロパティを送信しません
     * @param threadScore スレッド一覧のソートに使える点数。常に送信します
     * @param readPlayerIds 読み取りの許可を行ないたいプレイヤーのID（省略可）。 null または {-1} の場合はこのプロパティを送信しません
     * @param writePlayerIds 書き込みの許可を行ないたいプレイヤーのID（省略可）。 null または {-1} の場合はこのプロパティを送信しません
     * @param updatePlayerIds スレッドの更新（コメントの削除・強制削除含む）を許可するプレイヤーのID（省略可）。 null または {-1} の場合はこのプロパティを送信しません
     * @param applyOwnerBlacklist プレイヤーブラックリストの適用を行なうか（0 で false、正の値で true）。 負の場合はこのプロパティを送信しません
     * @param delegate callback
     */
    public static void updateThread(int threadId, String title, String detail, String threadGroup, String extra, int minCommentBytes, int maxCommentBytes, int maxComments, int expireDays, int threadScore, int[] readPlayerIds, int[] writePlayerIds, int[] updatePlayerIds, int applyOwnerBlacklist, ResponseCallback delegate)
    {
        StringBuilder path;
        try {
            // Only threadId is checked. Because buildThreadJson always writes thread_score, the
            // body is never empty even when every other argument holds its unset value.
            path = threadPath(threadId);
        } catch (IllegalArgumentException e) {
            ErrorReporter.reportError(delegate, ErrorCode.INVALID_ARGUMENT, null);
            return;
        }

        JSONObject body;
        try {
            body = buildThreadJson(title, detail, threadGroup, extra,
                    minCommentBytes, maxCommentBytes, maxComments, expireDays, threadScore,
                    readPlayerIds, writePlayerIds, updatePlayerIds, applyOwnerBlacklist);
        } catch (JSONException e) {
            ErrorReporter.reportError(delegate, "System error");
            return;
        }

        SakashoRequest request = new SakashoRequest();
        request.apiPath = path.toString();
        // Method 2 on the thread path updates it; deleteThread uses method 3 on the same path.
        request.httpMethod = 2;
        request.requestBody = new CookedRequestBody(body.toString());
        request.send(new CookedResponseDelegate(delegate));
    }

    /**
     * スレッド内のコメントの更新を行います。
     * @param threadId スレッドのid
     * @param commentId コメントのid
     * @param content コメント本体。 null の場合はこのプロパティを送信しません
     * @param nickname コメントに紐づけるニックネーム（省略可）。 null の場合はこのプロパティを送信しません
     * @param extra コメントに紐づける情報（省略可）。 null の場合はこのプロパティを送信しません
     * @param replyTo 返信先コメントのid （省略可）。 0 の場合はこのプロパティを送信しません
     * @param sage sageにする場合は true、しない場合は false
     * @param delegate callback
     */
    public static void updateComment(int threadId, int commentId, String content, String nickname, String extra, int replyTo, boolean sage, ResponseCallback delegate) {
        StringBuilder path;
        try {
            path = commentPath(threadId, commentId);
        } catch (IllegalArgumentException e) {
            ErrorReporter.reportError(delegate, ErrorCode.INVALID_ARGUMENT, null);
            return;
        }

        JSONObject body;
        try {
            body = buildCommentJson(content, nickname, extra, replyTo, sage);
        } catch (JSONException e) {
            ErrorReporter.reportError(delegate, "System error");
            return;
        }

        SakashoRequest request = new SakashoRequest();
        request.apiPath = path.toString();
        // Method 2 on the comment path, for example "/v1/bbs/threads/3/comments/5"; deleteComment
        // uses method 3 on the same path.
        request.httpMethod = 2;
        request.requestBody = new CookedRequestBody(body.toString());
        request.send(new CookedResponseDelegate(delegate));
    }

    /**
     * コメントにマークを付けます。
     * @param threadId スレッドのid
     * @param commentId コメントのid
     * @param markType マークのインデックス（0以上）
     * @param delegate callback
     */
    public static void addMark(int threadId, int commentId, int markType, ResponseCallback delegate) {
        // Adding and removing differ only in the property name postMark writes; both send method 2
        // to the same marks path.
        postMark(threadId, commentId, markType, "mark_type", delegate);
    }

    /**
     * コメントからマークを外します。
     * @param threadId スレッドのid
     * @param commentId コメントのid
     * @param markType マークのインデックス（0以上）
     * @param delegate callback
     */
    public static void removeMark(int threadId, int commentId, int markType, ResponseCallback delegate) {
        postMark(threadId, commentId, markType, "unmark_type", delegate);
    }

    /**
     * Checks the mark index first, then both ids. It then sends a one-property body such as
     * {"mark_type":2} or {"unmark_type":2} with method 2 to "/v1/bbs/threads/3/comments/5/marks".
     * Here the mark index travels in the body, whereas getCommentMarks puts it in the path.
     */
    private static void postMark(int threadId, int commentId, int markType, String propertyName, ResponseCallback delegate) {
        StringBuilder path;
        if (!isValidIndex(markType)) {
            ErrorReporter.reportError(delegate, ErrorCode.INVALID_ARGUMENT, null);
            return;
        }
        try {
            path = commentPath(threadId, commentId).append("/marks");
        } catch (IllegalArgumentException e) {
            ErrorReporter.reportError(delegate, ErrorCode.INVALID_ARGUMENT, null);
            return;
        }

        JSONObject body = new JSONObject();
        try {
            body.put(propertyName, markType);
        } catch (JSONException e) {
            ErrorReporter.reportError(delegate, "System error");
            return;
        }

        SakashoRequest request = new SakashoRequest();
        request.apiPath = path.toString();
        request.httpMethod = 2;
        request.requestBody = new CookedRequestBody(body.toString());
        request.send(new CookedResponseDelegate(delegate));
    }

    /**
     * @param threadId スレッドのid
     * @param delegate callback
     */
    public static void deleteThread(int threadId, ResponseCallback delegate) {
        StringBuilder path;
        try {
            path = threadPath(threadId);
        } catch (IllegalArgumentException e) {
            ErrorReporter.reportError(delegate, ErrorCode.INVALID_ARGUMENT, null);
            return;
        }

        SakashoRequest request = new SakashoRequest();
        request.apiPath = path.toString();
        // Method 3 with no body; the thread id in the path alone selects what is removed.
        request.httpMethod = 3;
        request.send(new CookedResponseDelegate(delegate));
    }

    /**
     * @param threadId スレッドのid
     * @param commentId コメントのid
     * @param delegate callback
     */
    public static void deleteComment(int threadId, int commentId, ResponseCallback delegate) {
        StringBuilder path;
        try {
            path = commentPath(threadId, commentId);
        } catch (IllegalArgumentException e) {
            ErrorReporter.reportError(delegate, ErrorCode.INVALID_ARGUMENT, null);
            return;
        }

        SakashoRequest request = new SakashoRequest();
        request.apiPath = path.toString();
        // Same method 3 as deleteThread, but on the comment path, so only the one comment is
        // targeted.
        request.httpMethod = 3;
        request.send(new CookedResponseDelegate(delegate));
    }
}
