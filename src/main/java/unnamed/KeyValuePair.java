package unnamed;

import java.io.Serializable;

/**
 * A key and a value (query and OAuth parameters).
 */
public class KeyValuePair<K, V> implements Serializable {
    /**
     * Both fields are final, and neither key nor value is checked for null.
     */
    public final K key;
    public final V value;

    public KeyValuePair(K key, V value) {
        this.key = key;
        this.value = value;
    }
}
