package com.belberen.wmd;

import com.belberen.moca.MocaLibInfo;

/**
 * This class holds the library identifier for the WMD libraries.
 */
public class WmdLibInfo extends MocaLibInfo {

	private static final long serialVersionUID = 1L;

	/**
	 * Constructor for WmdLibInfo
	 */
    public WmdLibInfo() {
        // Changing this string changes the library identifier every WmdLibInfo reports.
        super("dcs");
    }

}
