/*
 * Returns one shared WmdLibInfo instance as this component library's MOCA library information.
 */
package com.belberen.wmd.util;

import com.belberen.moca.MocaLibInfo;
import com.belberen.wmd.WmdLibInfo;

public class ComponentLibrary 
{  
	public MocaLibInfo initialize()
    {
        return (_LIBINFO);
    }
    
    private static final MocaLibInfo _LIBINFO = new WmdLibInfo();
}
