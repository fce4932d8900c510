// Plain stand-in for the metrics host that cannot be had: the timer measures and reports nowhere.
package com.belberen.mad.client;

public class MadTimer {

    /** Starts one measurement. */
    public MadTimerContext time() {
        return new MadTimerContext(System.nanoTime());
    }
}
