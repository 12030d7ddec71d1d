/*
 * Mutable name/value pair for one header; the name may be null.
 */
package unnamed;

public final class HttpHeader {
    public String name;
    public String value;

    public HttpHeader(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
