package com.belberen.wmd.lm;

import com.belberen.moca.MocaLibInfo;
import com.belberen.wmd.WmdLibInfo;

/**
 * Main entry point for all components in this product/library
 */
public class ComponentLibrary
{
    /**
     * Every call returns the same shared library info instance, created once per class load.
     */
    public MocaLibInfo initialize()
    {
        return _LIBINFO;
    }
    
    private static final MocaLibInfo _LIBINFO = new WmdLibInfo();
}
