// Plain stand-in for the metrics host that cannot be had.
package com.belberen.mad.client;

public class MadUtil {

    /** Joins the parts of a metric name with dots. */
    public static String name(String group, String type, String name) {
        return group + "." + type + "." + name;
    }
}
