// Plain stand-in for the command server that cannot be had.
package com.belberen.moca;

import java.util.ArrayList;
import java.util.List;

/**
 * An error with the server's error code, its message lookup arguments and, optionally, the
 * results that go with it.
 */
public class MocaException extends Exception {
    private static final long serialVersionUID = 1L;

    public MocaException(int errorCode) {
        this(errorCode, null, null);
    }

    public MocaException(int errorCode, String message) {
        this(errorCode, message, null);
    }

    public MocaException(int errorCode, String message, Throwable cause) {
        super(message, cause);
        _errorCode = errorCode;
    }

    public int getErrorCode() {
        return _errorCode;
    }

    /**
     * Adds a named argument for the message (^name^ in the text).
     */
    public void addLookupArg(String name, Object value) {
        _args.add(new MocaArgument(name, value));
    }

    public MocaArgument[] getArgList() {
        return _args.toArray(new MocaArgument[_args.size()]);
    }

    /**
     * There is no message catalog here: a message is never resolved from one.
     */
    public boolean isMessageResolved() {
        return false;
    }

    public void setResults(MocaResults results) {
        _results = results;
    }

    public MocaResults getResults() {
        return _results;
    }

    private final int _errorCode;
    private final List<MocaArgument> _args = new ArrayList<MocaArgument>();
    private MocaResults _results;
}
