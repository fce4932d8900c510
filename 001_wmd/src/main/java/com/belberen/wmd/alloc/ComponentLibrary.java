/*
 * Returns the same library-info object on every initialize call, created once when the class
 * loads.
 */
package com.belberen.wmd.alloc;

import com.belberen.moca.MocaLibInfo;
import com.belberen.wmd.WmdLibInfo;

public class ComponentLibrary 
{
    public MocaLibInfo initialize()
    {
        return _LIBINFO;
    }
    
    private static final MocaLibInfo _LIBINFO = new WmdLibInfo();
}
