// Plain stand-in for the RF terminal framework, a host that can't be had: only the members the project calls.
package com.belberen.mtf.foundation.presentation;

import java.util.List;

/** A form or a form segment holding widgets. */
public interface IContainer {
    IDisplay getDisplay();

    List<IWidget> getLstOfWidgets();

    void refresh();
}
