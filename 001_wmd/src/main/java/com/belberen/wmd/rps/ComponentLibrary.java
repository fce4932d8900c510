package com.belberen.wmd.rps;

import com.belberen.moca.MocaLibInfo;
import com.belberen.wmd.WmdLibInfo;

/**
 * Every call to initialize returns the same shared library info instance.
 */
public class ComponentLibrary {
    /**
     * Return the MOCA library information for this library.
     * 
     * This method cannot throw any exceptions.
     */
    public MocaLibInfo initialize() {
        return _LIBINFO;
    }

    /**
     * The shared, global instance of a {@link MocaLibInfo}. 
     */
    private static final MocaLibInfo _LIBINFO =
            new WmdLibInfo();
}
