// Plain stand-in for the command server that cannot be had.
package com.belberen.moca.exceptions;

import com.belberen.moca.MocaException;

/**
 * Wraps an error that is not a MocaException.
 */
public class UnexpectedException extends MocaException {
    private static final long serialVersionUID = 1L;
    public static final int CODE = 502;

    public UnexpectedException(Throwable cause) {
        super(CODE, "Unexpected error: " + cause, cause);
    }
}
