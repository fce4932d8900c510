// Plain stand-in for the command server that cannot be had.
package com.belberen.moca;

/**
 * No rows: error -1403, raised by a select or a command that finds nothing.
 */
public class NotFoundException extends MocaException {
    private static final long serialVersionUID = 1L;
    public static final int CODE = -1403;

    public NotFoundException() {
        super(CODE, "No rows found");
    }
}
