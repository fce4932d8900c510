// Plain stand-in for the command server that cannot be had.
package com.belberen.moca;

/**
 * A command was called without an argument it needs.
 */
public class RequiredArgumentException extends MocaException {
    private static final long serialVersionUID = 1L;
    public static final int CODE = 2005;

    public RequiredArgumentException(String verb, String noun, String argument) {
        super(CODE, "Cannot " + verb + " " + noun + ": " + argument + " is required");
        addLookupArg("verb", verb);
        addLookupArg("noun", noun);
        addLookupArg("argument", argument);
    }
}
