package unnamed;

/**
 * The socket factory for one scheme, with its default port.
 */
public class SocketFactoryEntry {
    final TlsSocketFactory socketFactory;
    /**
     * Port used by default for this scheme.
     */
    final int port;

    public SocketFactoryEntry(TlsSocketFactory socketFactory, int port) {
        this.socketFactory = socketFactory;
        this.port = port;
    }
}
