/*
 * Turns a Serializable object into text by Java-serializing it to a byte array and Base64-encoding
 * that through StringCodec. deserialize reverses the two steps. Both methods wrap any checked
 * failure in an unchecked IllegalStateException.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Java serialization to and from a single-line Base64 string.
 */
public final class ObjectSerializer {
    private ObjectSerializer() {
    }

    public static String serialize(Serializable object) {
        try {
            final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            final ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(object);
            // Closing flushes the data the object stream still buffers; taking the array before
            // this could leave out the tail.
            out.close();
            return StringCodec.base64Encode(bytes.toByteArray());
        } catch (IOException e) {
            throw new IllegalStateException("Unable to serialize " + object, e);
        }
    }

    /**
     * The result is untyped and left for the caller to cast; a class absent from the classpath
     * surfaces as ClassNotFoundException and is wrapped like an I/O error.
     */
    public static Object deserialize(String serialized) {
        try {
            final ObjectInputStream in = new ObjectInputStream(
                    new ByteArrayInputStream(StringCodec.base64Decode(serialized)));
            try {
                return in.readObject();
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new IllegalStateException("Unable to deserialize", e);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("Unable to deserialize", e);
        }
    }
}
