// Plain stand-in for the command server that cannot be had.
package com.belberen.moca;

/**
 * A bad argument.
 */
public class MocaArgumentException extends MocaException {
    private static final long serialVersionUID = 1L;
    public static final int CODE = 2004;

    public MocaArgumentException(String message) {
        super(CODE, message);
    }
}
