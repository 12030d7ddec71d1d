package unnamed;

/**
 * Writes nothing; the logger of a release build.
 */
public class ReleaseLogger implements Logger {
    /**
     * All three levels drop the message, so nothing is written at any level.
     */
    @Override
    public void e(String message) {
    }

    @Override
    public void d(String message) {
    }

    @Override
    public void v(String message) {
    }
}
