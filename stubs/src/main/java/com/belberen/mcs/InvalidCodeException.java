// Plain stand-in for the common services host that cannot be had.
package com.belberen.mcs;

import com.belberen.moca.exceptions.InvalidArgumentException;

/**
 * A value that is not a valid code for its column: the command server's invalid argument error.
 */
public class InvalidCodeException extends InvalidArgumentException {
    private static final long serialVersionUID = 1L;

    public InvalidCodeException(String colnam, String value) {
        super(colnam, value);
    }
}
