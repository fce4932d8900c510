package com.belberen.wmd.pick;

import com.belberen.moca.MocaLibInfo;
import com.belberen.wmd.WmdLibInfo;

public class ComponentLibrary{
    
    /**
     * <i>initialize</i> function.
     * 
     * Returns the MocaLibInfo object describing this library.
     *
     * @return the libInfo instance defining the classes
     */
    public MocaLibInfo initialize() {
        return _LIBINFO;
    }
    
    /**
     * Created once when the class loads; every initialize call returns this same instance.
     */
    private static final MocaLibInfo _LIBINFO
        = new WmdLibInfo();


}
