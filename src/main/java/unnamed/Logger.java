/*
 * Logging interface with three methods, each taking one message string; DebugLogger implements it.
 */
package unnamed;

public interface Logger {
    void e(String message);

    void d(String message);

    void v(String message);
}
