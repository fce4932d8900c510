// Plain stand-in for the common services host that cannot be had.
package com.belberen.mcs;

/**
 * A command was called without an argument it needs: the command server's own error.
 */
public class MissingArgumentException extends com.belberen.moca.exceptions.MissingArgumentException {
    private static final long serialVersionUID = 1L;

    public MissingArgumentException(String argument) {
        super(argument);
    }
}
