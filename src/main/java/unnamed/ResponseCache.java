/*
 * Stores cached responses in two levels, mapping a group name to a per-group map from cache key to
 * CacheEntry, and caps each group at 100 entries with oldest-inserted eviction. Body arrays are
 * copied on put and again on get, so callers never hold the stored body array. Expired entries are
 * dropped lazily when read. The public methods synchronize on the instance.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

public final class ResponseCache {
    public static ResponseCache instance;
    private Map<String, Map<String, CacheEntry>> entries;

    public ResponseCache() {
        super();
        this.entries = new HashMap<>();
    }

    public final synchronized CacheEntry get(final String group, final String cacheKey) {
        CacheEntry value = null;
        // A null key returns a miss before any lookup.
        if (cacheKey == null) {
            return null;
        }
        // Checking containsKey first keeps a read from creating an empty group as a side effect of
        // getOrCreateGroup.
        if (this.entries.containsKey(group)) {
            final Map<String, CacheEntry> map = this.getOrCreateGroup(group);
            value = map.get(cacheKey);
            // Expiry is inclusive: an entry whose expiresAt equals the current time is removed and
            // treated as a miss.
            if (value != null && value.expiresAt <= System.currentTimeMillis()) {
                map.remove(cacheKey);
                value = null;
            }
        }
        if (value != null) {
            final byte[] body = value.body;
            final byte[] copy = new byte[body.length];
            System.arraycopy(body, 0, copy, 0, body.length);
            value = new CacheEntry(value.statusCode, value.headers, copy, value.expiresAt);
        }
        return value;
    }

    public final synchronized void put(final String group, final String cacheKey, final int statusCode,
                                      final HttpHeader[] headers, final byte[] body, final long expiresAt) {
        final byte[] copy = new byte[body.length];
        System.arraycopy(body, 0, copy, 0, body.length);
        this.getOrCreateGroup(group).put(cacheKey, new CacheEntry(statusCode, headers, copy, expiresAt));
    }

    public final synchronized void removeGroup(final String group) {
        this.entries.remove(group);
    }

    public final synchronized void clear() {
        this.entries.clear();
    }

    private Map<String, CacheEntry> getOrCreateGroup(final String group) {
        Map<String, CacheEntry> map;
        if ((map = this.entries.get(group)) == null) {
            // Each new group gets its own 100-entry cap; putting a 101st distinct key into a group
            // evicts that group's first-inserted key.
            map = new BoundedLinkedHashMap<>(100);
            this.entries.put(group, map);
        }
        return map;
    }
}
