// Plain stand-in for the RF terminal framework, a host that can't be had: only the members the project calls.
package com.belberen.mtf.foundation.presentation;

/** A translation attached to an entry field (none in this stand-in). */
public interface ITranslation {
}
