package jp.obtarel.sakasho.standin;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import okhttp3.HttpUrl;
import okhttp3.Protocol;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the game server: a MockWebServer over TLS on localhost that keeps players, tokens
 * and sessions in memory. Paths it does not know answer with a JSON echo of the request.
 */
public final class GameServer extends Dispatcher {
    private static GameServer instance;
    private static byte[] trustStore;

    public final List<RecordedRequest> requests = Collections.synchronizedList(new ArrayList<>());
    public String senderId = "1234567890";
    /** When set, answers the next support-site temporary-token request in place of a token. */
    public MockResponse sssTokenAnswer;
    private final Map<String, Integer> playerTokens = new HashMap<>();
    private final Map<String, Integer> sessions = new HashMap<>();
    private final Map<Integer, JSONObject> savedData = new HashMap<>();
    private int lastPlayerId;

    /** Starts the server once and points the API and support-site settings at it. */
    public static synchronized GameServer get() {
        if (instance == null) {
            try {
                HeldCertificate certificate = new HeldCertificate.Builder().addSubjectAlternativeName("localhost").build();
                KeyStore store = KeyStore.getInstance("BKS");
                store.load(null, null);
                store.setCertificateEntry("game-server", certificate.certificate());
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                store.store(out, "KEYSTORE_PASSWORD".toCharArray());
                trustStore = out.toByteArray();

                MockWebServer server = new MockWebServer();
                server.setProtocols(List.of(Protocol.HTTP_1_1));
                server.useHttps(new HandshakeCertificates.Builder().heldCertificate(certificate).build()
                        .sslSocketFactory(), false);
                instance = new GameServer();
                server.setDispatcher(instance);
                server.start(InetAddress.getByName("localhost"), 0);
                String base = "https://localhost:" + server.getPort();
                System.setProperty("sakasho.apiBaseUrl", base);
                System.setProperty("sakasho.sssBaseUrl", base + "/sss");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return instance;
    }

    static byte[] trustStore() {
        get();
        return trustStore;
    }

    /** The last request whose path starts with the prefix, or null. */
    public RecordedRequest last(String pathPrefix) {
        synchronized (requests) {
            for (int i = requests.size() - 1; i >= 0; i--) {
                if (requests.get(i).getRequestUrl().encodedPath().startsWith(pathPrefix)) {
                    return requests.get(i);
                }
            }
        }
        return null;
    }

    /** How many requests with this method and path have arrived. */
    public int count(String method, String path) {
        int n = 0;
        synchronized (requests) {
            for (RecordedRequest request : requests) {
                if (request.getMethod().equals(method) && request.getRequestUrl().encodedPath().equals(path)) {
                    n++;
                }
            }
        }
        return n;
    }

    /** Forgets every session, so the next request needs a new login. */
    public synchronized void expireSessions() {
        sessions.clear();
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        requests.add(request);
        HttpUrl url = request.getRequestUrl();
        String reqid = url.queryParameter("_reqid");
        MockResponse response;
        try {
            response = answer(request, url.encodedPath());
        } catch (JSONException e) {
            response = error(400, "INVALID_JSON", e.getMessage());
        }
        if (reqid != null) {
            response.setHeader("X-Sakasho-Reqid",
                    Base64.getEncoder().encodeToString(reqid.getBytes(StandardCharsets.UTF_8)));
        }
        return response;
    }

    private synchronized MockResponse answer(RecordedRequest request, String path) throws JSONException {
        String method = request.getHeader("X-HTTP-Method-Override") != null
                ? request.getHeader("X-HTTP-Method-Override") : request.getMethod();
        String gameId = request.getHeader("X-Sakasho-Active-Gameid") != null
                ? request.getHeader("X-Sakasho-Active-Gameid") : request.getHeader("X-Sakasho-Gameid");
        if (path.equals("/v1/token/player")) {
            return json(200, newToken(++lastPlayerId, gameId));
        }
        if (path.matches("/v[12]/token/(passphrase_with_player_id|facebook|twitter|line)")) {
            int playerId = body(request).optInt("original_player_id", 0);
            return json(200, newToken(playerId > 0 && playerId <= lastPlayerId ? playerId : ++lastPlayerId, gameId));
        }
        if (path.equals("/v3/token/session") || path.equals("/v3/token/activate_device")) {
            Integer playerId = null;
            JSONArray tokens = body(request).optJSONArray("player_tokens");
            for (int i = 0; tokens != null && i < tokens.length() && playerId == null; i++) {
                playerId = playerTokens.get(tokens.getJSONObject(i).optString("player_token"));
            }
            if (playerId == null) {
                // Not 401: the JDK's HttpURLConnection drops the body of a 401 to a streamed POST.
                return error(403, "DEVICE_CHANGED", "no player token for this device");
            }
            String sessionId = UUID.randomUUID().toString();
            sessions.put(sessionId, playerId);
            JSONObject setting = new JSONObject()
                    .put("android_game_base64_encoded_public_key", JSONObject.NULL)
                    .put("android_gms_sender_id", senderId != null ? senderId : JSONObject.NULL);
            JSONObject session = new JSONObject().put("player_id", playerId).put("player_account_status", 1)
                    .put("active_game_id", gameId).put("setting", setting)
                    .put("SAKASHO_CURRENT_DATE_TIME", System.currentTimeMillis() / 1000);
            return json(200, session).addHeader("Set-Cookie", "player_session_id=" + sessionId + "; Path=/");
        }
        if (path.matches("/v[12]/(twitter|line|facebook)_linkage/authenticate_url")) {
            return authenticateUrl(request, path);
        }
        Integer playerId = sessionPlayer(request);
        if (playerId == null) {
            return error(401, "NO_ACCESS_TOKEN", "no valid session");
        }
        if (path.matches("/v[12]/(twitter|line|facebook)_linkage") && method.equals("GET")) {
            return linkageStatus(request, path);
        }
        if (path.equals("/v1/common_response.json")) {
            return commonResponse();
        }
        if (path.startsWith("/v1/sss_token/")) {
            return sssToken(path, playerId);
        }
        if (path.equals("/v1/status")) {
            return json(200, new JSONObject().put("is_created", 1).put("player_id", playerId));
        }
        if (path.matches("/v1/player/[^/]+(/inventories/[^/]+)?")) {
            return playerData(request, method, path, playerId);
        }
        if (path.matches("/v2/assets/[^/]+") && method.equals("GET")) {
            return assetList(path);
        }
        if (path.equals("/v2/payment/transaction") && method.equals("POST")) {
            return paymentTransaction(request);
        }
        if (path.matches("/v4/master/[^/]+|/v2/masters_with_glob")) {
            return compressedMasters(request.getRequestUrl());
        }
        if (path.equals("/v1/ng_words")) {
            return ngWords();
        }
        return json(200, echo(request, method, path));
    }

    /**
     * Masters as the client asks for them (the names in the path, or those of items, stages and
     * story that match the glob q): X-Sakasho-Compression, and per master a depth-3
     * base64_gzipped_data holding its gzipped JSON records.
     */
    private static MockResponse compressedMasters(HttpUrl url) throws JSONException {
        String glob = url.queryParameter("q");
        JSONObject masters = new JSONObject();
        for (String name : glob != null ? new String[] {"items", "stages", "story"} : url.pathSegments().get(2).split(",")) {
            if (glob != null && !java.nio.file.FileSystems.getDefault().getPathMatcher("glob:" + glob)
                    .matches(java.nio.file.Paths.get(name))) {
                continue;
            }
            JSONArray records = new JSONArray().put(new JSONObject().put("id", 1).put("name", name + "-1"));
            ByteArrayOutputStream gzipped = new ByteArrayOutputStream();
            try (java.util.zip.GZIPOutputStream out = new java.util.zip.GZIPOutputStream(gzipped)) {
                out.write(records.toString().getBytes(StandardCharsets.UTF_8));
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
            masters.put(name, new JSONObject().put("base64_gzipped_data",
                    Base64.getEncoder().encodeToString(gzipped.toByteArray())));
        }
        return json(200, new JSONObject().put("masters", masters)).setHeader("X-Sakasho-Compression", "true");
    }

    /** The NG-word list, in the form the client-side validator is initialised with. */
    private static MockResponse ngWords() throws JSONException {
        return json(200, new JSONObject().put("ng_words", new JSONArray().put("baka").put("aho"))
                .put("ng_tokens", new JSONArray()));
    }

    /** Opens a store-billing transaction for the body's product_id: its id and the product's store sku. */
    private static MockResponse paymentTransaction(RecordedRequest request) throws JSONException {
        int productId = body(request).getInt("product_id");
        return json(200, new JSONObject().put("transaction_id", "tx-" + UUID.randomUUID())
                .put("platform_product_id", "jp.melritra.kendama.product" + productId));
    }

    /**
     * The player's saved data per namespace: PUT sets and PATCH merges the namespaces the body
     * names, DELETE drops them; every answer holds the named namespaces (and a token if asked).
     */
    private MockResponse playerData(RecordedRequest request, String method, String path, int playerId)
            throws JSONException {
        JSONObject saved = savedData.computeIfAbsent(playerId, id -> new JSONObject());
        JSONObject body = body(request);
        JSONObject answer = new JSONObject();
        for (String encoded : path.split("/")[3].split(",")) {
            String name = java.net.URLDecoder.decode(encoded, StandardCharsets.UTF_8);
            Object value = body.opt(name);
            if (method.equals("DELETE")) {
                saved.remove(name);
            } else if (method.equals("PATCH") && value instanceof JSONObject && saved.opt(name) instanceof JSONObject) {
                for (java.util.Iterator<String> keys = ((JSONObject) value).keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    saved.getJSONObject(name).put(key, ((JSONObject) value).get(key));
                }
            } else if (value != null && !method.equals("GET")) {
                saved.put(name, value);
            }
            answer.put(name, saved.has(name) ? saved.get(name) : JSONObject.NULL);
        }
        if ("1".equals(request.getRequestUrl().queryParameter("with_token"))) {
            answer.put("token", "cdrf-" + playerId);
        }
        return json(200, answer);
    }

    /** The asset list of a version: a shared file, and a stage file whose hash is the version. */
    private static MockResponse assetList(String path) throws JSONException {
        String version = java.net.URLDecoder.decode(path.substring("/v2/assets/".length()), StandardCharsets.UTF_8);
        JSONArray files = new JSONArray()
                .put(new JSONObject().put("file", "common.bundle").put("hash_value", "c0"))
                .put(new JSONObject().put("file", "stage.bundle").put("hash_value", "s" + version));
        return json(200, new JSONObject().put("files", files));
    }

    /** Browser sign-in start: a temporary token (and Twitter's oauth token) and the page the browser opens. */
    private static MockResponse authenticateUrl(RecordedRequest request, String path) throws JSONException {
        String service = path.substring(4, path.indexOf("_linkage"));
        String type = request.getRequestUrl().queryParameter("request_type");
        String token = service + "-" + type + "-" + UUID.randomUUID();
        HttpUrl.Builder page = request.getRequestUrl().newBuilder().encodedPath("/oauth/" + service).query(null)
                .addQueryParameter("temporary_token", "tmp-" + token);
        JSONObject answer = new JSONObject().put("temporary_token", "tmp-" + token);
        if (service.equals("twitter")) {
            answer.put("oauth_token", "oauth-" + token);
            page.addQueryParameter("oauth_token", "oauth-" + token);
        }
        return json(200, answer.put("authenticate_url", page.build().toString()));
    }

    /** Linkage status reads: the echo, cacheable for a minute. */
    private static MockResponse linkageStatus(RecordedRequest request, String path) throws JSONException {
        return json(200, echo(request, "GET", path)).setHeader("Cache-Control", "max-age=60");
    }

    /** The common values merged over cached answers. */
    private static MockResponse commonResponse() throws JSONException {
        return json(200, new JSONObject().put("SAKASHO_CURRENT_DATE_TIME", System.currentTimeMillis() / 1000));
    }

    /** Support-site tokens (Base64 of the session's player id and a random part), or sssTokenAnswer once. */
    private MockResponse sssToken(String path, int playerId) throws JSONException {
        MockResponse answer = sssTokenAnswer;
        if (answer != null && path.equals("/v1/sss_token/temporary_token")) {
            sssTokenAnswer = null;
            return answer;
        }
        String token = Base64.getEncoder().encodeToString((playerId + ":" + UUID.randomUUID()).getBytes(StandardCharsets.UTF_8));
        String name = path.equals("/v1/sss_token/game_temporary_token") ? "game_temporary_token" : "sss_temporary_token";
        return json(200, new JSONObject().put(name, token));
    }

    private JSONObject newToken(int playerId, String gameId) throws JSONException {
        String token = UUID.randomUUID().toString();
        playerTokens.put(token, playerId);
        return new JSONObject().put("player_token", token).put("active_game_id", gameId);
    }

    private Integer sessionPlayer(RecordedRequest request) {
        String cookies = request.getHeader("Cookie");
        if (cookies != null) {
            for (String cookie : cookies.split(";\\s*")) {
                if (cookie.startsWith("player_session_id=")) {
                    return sessions.get(cookie.substring("player_session_id=".length()));
                }
            }
        }
        return null;
    }

    static JSONObject body(RecordedRequest request) {
        try {
            return new JSONObject(request.getBody().clone().readUtf8());
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    private static JSONObject echo(RecordedRequest request, String method, String path) throws JSONException {
        HttpUrl url = request.getRequestUrl();
        JSONObject query = new JSONObject();
        for (String name : url.queryParameterNames()) {
            if (!name.equals("_reqid")) {
                query.put(name, url.queryParameter(name));
            }
        }
        String text = request.getBody().clone().readUtf8();
        Object body = text;
        if (text.startsWith("{")) {
            body = new JSONObject(text);
        }
        return new JSONObject().put("method", method).put("path", path).put("query", query).put("body", body);
    }

    static MockResponse json(int status, JSONObject body) {
        return new MockResponse().setResponseCode(status).setHeader("Content-Type", "application/json")
                .setBody(body.toString());
    }

    static MockResponse error(int status, String errorCode, String message) {
        try {
            return json(status, new JSONObject().put("error_code", errorCode).put("message", message));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
