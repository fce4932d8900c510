package com.belberen.wmd.tm;

import com.belberen.moca.MocaLibInfo;
import com.belberen.wmd.WmdLibInfo;

/**
 * Supplies the library information for the tm component library.
 */
public class ComponentLibrary 
{
    /**
     * Returns the single shared library info instance created when the class loads.
     */
    public MocaLibInfo initialize()
    {
        return _LIBINFO; 
    }
    
    private static final MocaLibInfo _LIBINFO = new WmdLibInfo(); 
}
