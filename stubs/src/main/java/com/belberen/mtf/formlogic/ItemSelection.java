// Plain stand-in for the RF terminal framework, a host that can't be had: only the members the project calls.
package com.belberen.mtf.formlogic;

/** The framework's item selection screen; the project only names the class (for a logger). */
public class ItemSelection {
}
