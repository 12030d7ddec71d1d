/*
 * Each cookie is mirrored as a JSON string in the "sakasho_cookies" preferences file, keyed by
 * domain, path and name. The constructor reloads unexpired entries into the in-memory store. add,
 * remove and removeAll update both copies, and reads use memory alone.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.net.CookieManager;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.List;

import jp.obtarel.sakasho.core.SakashoSystem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A cookie store kept in the Context's SharedPreferences, so that the session cookie survives a
 * restart. The cookies are served from memory; every change is written through.
 */
public class ContextCookieStore implements CookieStore {
    private static final String PREFS = "sakasho_cookies";

    private final CookieStore store = new CookieManager().getCookieStore();
    private final SharedPreferences prefs;

    public ContextCookieStore(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        long now = System.currentTimeMillis();
        // Each preference value holds one cookie's JSON. An entry that is not a String, fails to
        // parse, or cannot be rebuilt is skipped without stopping the load.
        for (Object saved : prefs.getAll().values()) {
            try {
                JSONObject json = new JSONObject((String) saved);
                long expiry = json.getLong("expiry");
                // expiry is absolute milliseconds, or -1 for a session cookie; a saved expiry
                // already reached is dropped.
                if (expiry >= 0 && expiry <= now) {
                    continue;
                }
                HttpCookie cookie = new HttpCookie(json.getString("name"), json.getString("value"));
                cookie.setDomain(json.optString("domain", null));
                cookie.setPath(json.optString("path", null));
                cookie.setSecure(json.getBoolean("secure"));
                // Converts to the remaining lifetime in whole seconds; for example, an expiry
                // 90,500 ms ahead gives a max-age of 90. -1 keeps the cookie a session cookie.
                cookie.setMaxAge(expiry < 0 ? -1 : (expiry - now) / 1000);
                store.add(new URI(json.getString("uri")), cookie);
            } catch (Exception e) {
                SakashoSystem.getLogger();
            }
        }
    }

    private static String keyOf(HttpCookie cookie) {
        // The same domain, path and name give the same key, so a newer cookie overwrites the saved
        // one.
        return cookie.getDomain() + "|" + cookie.getPath() + "|" + cookie.getName();
    }

    @Override
    public void add(URI uri, HttpCookie cookie) {
        store.add(uri, cookie);
        SharedPreferences.Editor editor = prefs.edit();
        // A max-age of 0 deletes the cookie, so its saved copy is removed instead of written.
        if (cookie.getMaxAge() == 0) {
            editor.remove(keyOf(cookie));
        } else {
            try {
                JSONObject json = new JSONObject();
                json.put("uri", uri.toString());
                json.put("name", cookie.getName());
                json.put("value", cookie.getValue());
                json.put("domain", cookie.getDomain());
                json.put("path", cookie.getPath());
                json.put("secure", cookie.getSecure());
                // Saved as absolute time so the reload can compute what remains; for example,
                // max-age 3600 saved at time t stores t + 3,600,000.
                json.put("expiry", cookie.getMaxAge() < 0 ? -1 : System.currentTimeMillis() + cookie.getMaxAge() * 1000);
                editor.putString(keyOf(cookie), json.toString());
            } catch (JSONException e) {
                SakashoSystem.getLogger();
            }
        }
        editor.apply();
    }

    @Override
    public List<HttpCookie> get(URI uri) {
        return store.get(uri);
    }

    @Override
    public List<HttpCookie> getCookies() {
        return store.getCookies();
    }

    @Override
    public List<URI> getURIs() {
        return store.getURIs();
    }

    @Override
    public boolean remove(URI uri, HttpCookie cookie) {
        prefs.edit().remove(keyOf(cookie)).apply();
        return store.remove(uri, cookie);
    }

    @Override
    public boolean removeAll() {
        // Clears every key in the preferences file, then empties memory.
        prefs.edit().clear().apply();
        return store.removeAll();
    }
}
