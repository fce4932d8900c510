// Plain stand-in for the command server that cannot be had.
package com.belberen.moca.exceptions;

import com.belberen.moca.MocaException;

/**
 * A command was called with an argument value it cannot take.
 */
public class InvalidArgumentException extends MocaException {
    private static final long serialVersionUID = 1L;
    public static final int CODE = 2004;

    public InvalidArgumentException(String argument) {
        super(CODE, "Invalid argument: " + argument);
        addLookupArg("argname", argument);
    }

    public InvalidArgumentException(String argument, String value) {
        super(CODE, "Invalid argument: " + argument + " = " + value);
        addLookupArg("argname", argument);
        addLookupArg("value", value);
    }
}
