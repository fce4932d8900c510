package com.belberen.wmd.pm;

import com.belberen.moca.MocaLibInfo;
import com.belberen.wmd.WmdLibInfo;

/**
 * Defines the ComponentLibrary.
 *
 * ComponentLibrary object is found by reflection and the initialize method is
 * run to define the component library.  The container consists of component
 * read/write policies and functions.  The server consists of server level
 * interrupts/hooks.
 */
public class ComponentLibrary {

    /**
     * Defines the component library includes: component read/write policies and
     * functions and server level interrupts/hooks.
     *
     * @return      A listing of the component container and server areas
     */
    public MocaLibInfo initialize() {

        // Returns the same WmdLibInfo built once at class load, so repeated calls share one
        // object.
        return _LIBINFO;
    }

    /**
     * A list of all of the component policies and functions
     */
    private static final MocaLibInfo _LIBINFO;

    static {

        _LIBINFO = new WmdLibInfo();

    }

}
