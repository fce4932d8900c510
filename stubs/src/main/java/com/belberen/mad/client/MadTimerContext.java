// Plain stand-in for the metrics host that cannot be had: the measurement is reported nowhere.
package com.belberen.mad.client;

public class MadTimerContext {

    private final long start;

    MadTimerContext(long start) {
        this.start = start;
    }

    /** Ends the measurement and returns the elapsed time in nanoseconds. */
    public long stop() {
        return System.nanoTime() - start;
    }
}
