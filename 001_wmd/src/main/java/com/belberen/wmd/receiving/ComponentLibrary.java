/*
 * Hands out one shared WmdLibInfo instance, built once at class load, from initialize.
 */
package com.belberen.wmd.receiving;

import com.belberen.moca.MocaLibInfo;
import com.belberen.wmd.WmdLibInfo;

public class ComponentLibrary 
{
    
    public MocaLibInfo initialize() {
        return _LIBINFO;
    }
    
    private static final MocaLibInfo _LIBINFO = new WmdLibInfo();
}
