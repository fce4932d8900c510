// Plain stand-in for the common services host that cannot be had.
package com.belberen.mcs.util;

import com.belberen.mcs.MissingArgumentException;

public class MCSUtils {

    /** Throws MissingArgumentException when the value is null or empty. */
    public static void assertArgumentExists(String name, String value) throws MissingArgumentException {
        if (value == null || value.isEmpty()) {
            throw new MissingArgumentException(name);
        }
    }
}
