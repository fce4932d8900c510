// Plain stand-in for the RF terminal framework, a host that can't be had: only the members the project calls.
package com.belberen.mtf.foundation.presentation;

/** A function key; its name is what the terminal shows and reads ("F1"). */
public interface IVirtualKey {
    String getName();
}
