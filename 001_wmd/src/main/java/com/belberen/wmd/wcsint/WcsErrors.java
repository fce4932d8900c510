/*
 * Defines a numeric error code constant named for an invalid WCS configuration.
 */
package com.belberen.wmd.wcsint;

public class WcsErrors {
	public static final int eWCS_INVALID_CONFIGURATION = 11736;
}
