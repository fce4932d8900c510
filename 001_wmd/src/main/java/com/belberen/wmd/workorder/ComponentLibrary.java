/*
 * Exposes the work order component library's metadata as a shared WmdLibInfo instance.
 */
package com.belberen.wmd.workorder;

import com.belberen.moca.MocaLibInfo;
import com.belberen.wmd.WmdLibInfo;

public class ComponentLibrary {

    public MocaLibInfo initialize()
    {
        return _LIBINFO;
    }

    private static final MocaLibInfo _LIBINFO = new WmdLibInfo();
    
}
