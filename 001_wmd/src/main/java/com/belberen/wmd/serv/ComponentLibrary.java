package com.belberen.wmd.serv;

import com.belberen.moca.MocaLibInfo;
import com.belberen.wmd.WmdLibInfo;

/**
 * Class to initialize the component's library.
 */
public class ComponentLibrary {
    /**
     * Every call hands back the same static library info instance, shared across all callers.
     */
    public MocaLibInfo initialize() {
        return _LIBINFO;
    }
    private static final MocaLibInfo _LIBINFO = new WmdLibInfo();
}
