package com.belberen.wmd.voc;

import com.belberen.moca.MocaLibInfo;
import com.belberen.wmd.WmdLibInfo;

public class ComponentLibrary {

    public MocaLibInfo initialize() {
        // Return the shared static 'MocaLibInfo' instance instead of
        // creating a new one on each call.

        return _LIBINFO;
    }

    /**
     * Created once at class load and shared by every initialize call.
     */
    private static final MocaLibInfo _LIBINFO = new WmdLibInfo();
}
