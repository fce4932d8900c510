package com.belberen.wmd.intrinsic;

import com.belberen.moca.MocaLibInfo;
import com.belberen.wmd.WmdLibInfo;

public class ComponentLibrary
{
    /**
     * Returns the library information of this component library
     * 
     * @return the WMD Library Info
     */
    public MocaLibInfo initialize()
    {
        return _LIBINFO;
    }
    
    /**
     * Built once when the class loads; every initialize call returns this instance.
     */
    private final static MocaLibInfo _LIBINFO = new WmdLibInfo();
}
