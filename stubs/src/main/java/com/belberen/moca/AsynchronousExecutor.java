// Plain stand-in for the command server that cannot be had.
package com.belberen.moca;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;

/**
 * Runs work on the server's thread pool.
 */
public interface AsynchronousExecutor {
    <V> Future<V> executeAsynchronously(Callable<V> callable);
}
