// Plain stand-in for the command server that cannot be had.
package com.belberen.moca.components.crud;

import com.belberen.moca.MocaException;

/**
 * A column was given a value it cannot take.
 */
public class InvalidValueException extends MocaException {
    private static final long serialVersionUID = 1L;
    public static final int CODE = 2004;

    public InvalidValueException(String column, String value) {
        super(CODE, "Invalid value for " + column + ": " + value);
        addLookupArg("colnam", column);
        addLookupArg("value", value);
    }
}
