/*
 * Returns one shared WmdLibInfo instance from initialize, created once at class load.
 */
package com.belberen.wmd.job;

import com.belberen.moca.MocaLibInfo;
import com.belberen.wmd.WmdLibInfo;

public class ComponentLibrary {
    public MocaLibInfo initialize() {
        return _LIBINFO;
    }
    
    private static final MocaLibInfo _LIBINFO =
        new WmdLibInfo();
}
