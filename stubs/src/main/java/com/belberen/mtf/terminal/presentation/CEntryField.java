// Plain stand-in for the RF terminal framework, a host that can't be had: only the members the project calls.
package com.belberen.mtf.terminal.presentation;

import java.math.BigDecimal;

import com.belberen.mtf.foundation.presentation.IContainer;
import com.belberen.mtf.foundation.presentation.IEntryField;
import com.belberen.mtf.foundation.presentation.ILabel;
import com.belberen.mtf.foundation.presentation.ITranslation;

/** An entry field. Its text is the display variable FORM.field, so it outlives the form logic. */
public class CEntryField extends AInteractiveWidget implements IEntryField {
    private final CLabel label;
    private int width = 20;

    public CEntryField(IContainer container, String formId, String identifier, String labelId, int tabIndex) {
        super(container, formId, identifier, tabIndex);
        label = new CLabel(container, formId, labelId == null ? identifier : labelId, labelId);
    }

    public String getText() {
        return container.getDisplay().getVariable(getUniqueId());
    }

    public void setText(String text) {
        container.getDisplay().setVariable(getUniqueId(), text);
    }

    /** Adds the number text to the field's number (counters, quantities: "-1" steps back). */
    public void addString(String text) {
        try {
            BigDecimal sum = new BigDecimal(getText().isEmpty() ? "0" : getText().trim()).add(new BigDecimal(text.trim()));
            setText(sum.stripTrailingZeros().toPlainString());
        } catch (NumberFormatException e) {
            setText(getText() + text);
        }
    }

    public ILabel getAssociatedLabel() {
        return label;
    }

    /** The scanned value as typed; no GS1 parsing in this stand-in. */
    public String getGs1Value() {
        return getText();
    }

    /**
     * Every field takes a GS1-128 scan: the screens parse it when the site has a bar code template
     * for it, else they validate the entry as typed.
     */
    public boolean isGs1Enabled() {
        return true;
    }

    public int getLength() {
        return getText().length();
    }

    public int getWidth() {
        return width;
    }

    public String getTag() {
        return identifier;
    }

    public ITranslation getTranslator() {
        return null;
    }

    public void setAutoTab(boolean autoTab) {
    }

    /** The terminal takes every entry as text. */
    public void setDataType(EMtfDataType type) {
    }
}
