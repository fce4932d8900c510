package com.belberen.wmd.mcsi;

import com.belberen.moca.MocaLibInfo;
import com.belberen.wmd.WmdLibInfo;

/**
 * All libraries need to include an implementation of the MocaLibInfo interface.  This class is
 * responsible for initializing the library and returning a MocaLibInfo object for it.
 * This object is used by operations.factories to initialize and set up the individual classes
 * for the operations within this library.  This class is required in order to initialize and
 * expose annotations defined for your library at moca runtime.
 */
public class ComponentLibrary {

    /**
     * This method is implemented by all libraries and it must have this exact signature.
     * @return - MocaLibInfo object for this library
     */
    public MocaLibInfo initialize() {
        // Every call returns the same shared static WmdLibInfo instance, so nothing is re-created
        // per initialization.
        return _LIBINFO;
    }

    // Existing implementation class for the WMD Java SPI
    private static final MocaLibInfo _LIBINFO = new WmdLibInfo();
}
