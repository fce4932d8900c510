// Plain stand-in for the metrics host that cannot be had: its timers measure and report nowhere.
package com.belberen.mad.client;

public class MadMetrics {

    private static final MadMetrics FACTORY = new MadMetrics();

    public static MadMetrics getFactory() {
        return FACTORY;
    }

    /** The name goes nowhere: no timer reports. */
    public MadTimer newTimer(String name) {
        return new MadTimer();
    }
}
