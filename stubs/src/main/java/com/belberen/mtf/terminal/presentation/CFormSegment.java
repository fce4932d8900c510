// Plain stand-in for the RF terminal framework, a host that can't be had: only the members the project calls.
package com.belberen.mtf.terminal.presentation;

import java.util.ArrayList;
import java.util.List;

import com.belberen.mtf.exceptions.XInvalidArg;
import com.belberen.mtf.exceptions.XMissingObject;
import com.belberen.mtf.foundation.presentation.IDisplay;
import com.belberen.mtf.foundation.presentation.IEntryField;
import com.belberen.mtf.foundation.presentation.IFormSegment;
import com.belberen.mtf.foundation.presentation.IStaticText;
import com.belberen.mtf.foundation.presentation.ITextSelection;
import com.belberen.mtf.foundation.presentation.IWidget;
import com.belberen.mtf.terminal.RfTerminal;

/** A segment of a form: its widgets in the order they were made (the tab order). */
public class CFormSegment implements IFormSegment {
    private final CForm form;
    private final String identifier;
    private final List<IWidget> widgets = new ArrayList<IWidget>();
    private boolean visible;

    public CFormSegment(CForm form, String identifier, boolean hidden) {
        this.form = form;
        this.identifier = identifier;
        this.visible = !hidden;
    }

    public String getIdentifier() {
        return identifier;
    }

    public IDisplay getDisplay() {
        return form.getDisplay();
    }

    public List<IWidget> getLstOfWidgets() {
        return widgets;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void refresh() {
    }

    public IEntryField createEntryField(String id) {
        return createEntryField(id, null);
    }

    public IEntryField createEntryField(String id, String label) {
        CEntryField ef = new CEntryField(this, form.getIdentifier(), id, label, form.nextTabIndex());
        widgets.add(ef);
        ((RfTerminal) form.getDisplay()).registerField(ef);
        return ef;
    }

    public IStaticText createStaticText(String text) {
        CStaticText st = new CStaticText(this, form.getIdentifier(), text);
        widgets.add(st);
        return st;
    }

    public ITextSelection createTextSelection(String id) {
        CTextSelection ts = new CTextSelection(this, form.getIdentifier(), id, form.nextTabIndex());
        widgets.add(ts);
        return ts;
    }

    /** The widget of that id; XInvalidArg for no id, XMissingObject when the segment has none. */
    public IWidget getWidget(String id) throws XInvalidArg, XMissingObject {
        if (id == null) {
            throw new XInvalidArg("no widget id");
        }
        for (IWidget w : widgets) {
            if (w.getIdentifier().equals(id)) {
                return w;
            }
        }
        throw new XMissingObject("no widget " + id + " in segment " + identifier);
    }
}
