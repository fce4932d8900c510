// Plain stand-in for the RF terminal framework, a host that can't be had: only the members the project calls.
package com.belberen.mtf.foundation.presentation;

import com.belberen.mtf.exceptions.XInvalidArg;
import com.belberen.mtf.exceptions.XMissingObject;

/** A segment of a form; creates the form's widgets. */
public interface IFormSegment extends IContainer {
    IEntryField createEntryField(String id);

    IEntryField createEntryField(String id, String label);

    IStaticText createStaticText(String text);

    ITextSelection createTextSelection(String id);

    IWidget getWidget(String id) throws XInvalidArg, XMissingObject;

    void setVisible(boolean visible);
}
