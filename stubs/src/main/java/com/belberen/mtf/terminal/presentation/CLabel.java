// Plain stand-in for the RF terminal framework, a host that can't be had: only the members the project calls.
package com.belberen.mtf.terminal.presentation;

import com.belberen.mtf.foundation.presentation.IContainer;
import com.belberen.mtf.foundation.presentation.ILabel;

/** The label of an entry field: a message id, or text set later. */
public class CLabel extends AWidget implements ILabel {
    private String text;

    public CLabel(IContainer container, String formId, String identifier, String text) {
        super(container, formId, identifier);
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
