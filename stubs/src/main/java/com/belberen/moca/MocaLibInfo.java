// Plain stand-in for the command server that cannot be had.
package com.belberen.moca;

import java.io.Serializable;

/**
 * What a component library's initialize() returns: the library's identifier.
 */
public class MocaLibInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public MocaLibInfo(String name) {
        _name = name;
    }

    private final String _name;
}
