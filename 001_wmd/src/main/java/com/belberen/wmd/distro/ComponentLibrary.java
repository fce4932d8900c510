package com.belberen.wmd.distro;

import com.belberen.moca.MocaLibInfo;
import com.belberen.wmd.WmdLibInfo;

/**
 * Class that contains information about a library file in MOCA.
 */
public class ComponentLibrary {

    /**
     * Method object for which to identify with the lib file.
     */
    public MocaLibInfo initialize() {
        // Every call returns the same WmdLibInfo instance, created once when the class loads.
        return _LIBINFO;
    }
    
    /**
     * Lib file information
     */
    private static final MocaLibInfo _LIBINFO = new WmdLibInfo();

}
