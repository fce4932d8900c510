// Plain stand-in for the command server that cannot be had.
package com.belberen.moca;

/**
 * A result set has no column of that name.
 */
public class ColumnNotFoundException extends MocaRuntimeException {
    private static final long serialVersionUID = 1L;
    public static final int CODE = 505;

    public ColumnNotFoundException(String column) {
        super(CODE, "Column not found: " + column);
    }
}
