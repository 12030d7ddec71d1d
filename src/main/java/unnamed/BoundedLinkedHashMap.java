/*
 * Insertion-ordered map that caps its size by dropping the oldest inserted entry whenever a put
 * pushes the count past maxSize.
 */
package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

public final class BoundedLinkedHashMap<K, V> extends LinkedHashMap<K, V> {
    private static final long serialVersionUID = 1L;
    private int maxSize;

    public BoundedLinkedHashMap(final int maxSize) {
        super();
        this.maxSize = maxSize;
    }

    @Override
    protected final boolean removeEldestEntry(final Map.Entry<K, V> entry) {
        return this.size() > this.maxSize;
    }
}
