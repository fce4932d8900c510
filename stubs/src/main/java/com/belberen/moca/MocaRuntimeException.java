// Plain stand-in for the command server that cannot be had.
package com.belberen.moca;

/**
 * An unchecked error with an error code.
 */
public class MocaRuntimeException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public MocaRuntimeException(int errorCode, String message) {
        this(errorCode, message, null);
    }

    public MocaRuntimeException(int errorCode, String message, Throwable cause) {
        super(message, cause);
        _errorCode = errorCode;
    }

    public int getErrorCode() {
        return _errorCode;
    }

    private final int _errorCode;
}
