// Plain stand-in for the command server that cannot be had.
package com.belberen.moca.server;

/**
 * The server's view of the current request.
 */
public class ServerUtils {
    private ServerUtils() {
    }

    public static ServerUtils getCurrentContext() {
        return INSTANCE;
    }

    /**
     * There is no message catalog here: there is no resolver.
     */
    public Object getMessageResolver() {
        return null;
    }

    private static final ServerUtils INSTANCE = new ServerUtils();
}
