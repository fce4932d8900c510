// Plain stand-in for the command server that cannot be had.
package com.belberen.moca.exceptions;

import com.belberen.moca.MocaException;

/**
 * A command was called without an argument it needs.
 */
public class MissingArgumentException extends MocaException {
    private static final long serialVersionUID = 1L;
    public static final int CODE = 2005;

    public MissingArgumentException(String argument) {
        super(CODE, "Missing argument: " + argument);
        addLookupArg("argname", argument);
    }
}
