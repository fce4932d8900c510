// Plain stand-in for the RF terminal framework, a host that can't be had: only the members the project calls.
package com.belberen.mtf.terminal.presentation;

import com.belberen.mtf.foundation.presentation.IContainer;
import com.belberen.mtf.foundation.presentation.IStaticText;

/** A line of text (a message id or plain text) on a form. */
public class CStaticText extends AWidget implements IStaticText {
    private String text;

    public CStaticText(IContainer container, String formId, String text) {
        super(container, formId, text);
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
