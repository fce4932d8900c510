package com.belberen.wmd.rf;

import com.belberen.moca.MocaLibInfo;
import com.belberen.wmd.WmdLibInfo;

/**
 * Entry point for the RF component library. It supplies the static library
 * information for the commands in this package.
 */
public class ComponentLibrary {

    /**
     * Every call returns the same shared instance, created once when the class loads.
     */
    public MocaLibInfo initialize() {
        return _LIBINFO;
    }

    // initialize the static library information
    private static final MocaLibInfo _LIBINFO = new WmdLibInfo();
}
