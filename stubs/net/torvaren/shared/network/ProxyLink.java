// Stand-in for TorvarenCore (small working replacement)
package net.torvaren.shared.network;

/** The link to the proxy, which carries its messages through a connected player. */
public final class ProxyLink {

    private ProxyLink() {
    }

    /** Thrown when no connected player can carry a message to the proxy. */
    public static final class NoRouteException extends RuntimeException {
        public NoRouteException(String message) {
            super(message);
        }
    }

    /** True when the error (or one of its causes) says there was no route to the proxy. */
    public static boolean noRoute(Throwable error) {
        for (Throwable cause = error; cause != null; cause = cause.getCause()) {
            if (cause instanceof NoRouteException) {
                return true;
            }
        }
        return false;
    }
}
