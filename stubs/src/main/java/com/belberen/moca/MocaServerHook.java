// Plain stand-in for the command server that cannot be had.
package com.belberen.moca;

/**
 * A class the server tells when it restarts or stops.
 */
public interface MocaServerHook {
    void onRestart(boolean clean);
}
