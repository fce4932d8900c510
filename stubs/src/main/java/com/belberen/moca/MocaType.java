// Plain stand-in for the command server that cannot be had.
package com.belberen.moca;

import java.util.Date;

/**
 * Column and argument types.
 */
public enum MocaType {
    STRING,
    INTEGER,
    INTEGER_REF,
    DOUBLE,
    DOUBLE_REF,
    DATETIME,
    BOOLEAN,
    OBJECT,
    UNKNOWN;

    /**
     * The type a value of this class is held as; null is UNKNOWN.
     */
    public static MocaType forValue(Object value) {
        if (value == null) {
            return UNKNOWN;
        }
        if (value instanceof String || value instanceof Character) {
            return STRING;
        }
        if (value instanceof Integer || value instanceof Short || value instanceof Byte
                || value instanceof Long) {
            return INTEGER;
        }
        if (value instanceof Number) {
            return DOUBLE;
        }
        if (value instanceof Date) {
            return DATETIME;
        }
        if (value instanceof Boolean) {
            return BOOLEAN;
        }
        return OBJECT;
    }
}
