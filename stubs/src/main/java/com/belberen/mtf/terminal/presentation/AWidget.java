// Plain stand-in for the RF terminal framework, a host that can't be had: only the members the project calls.
package com.belberen.mtf.terminal.presentation;

import com.belberen.mtf.foundation.presentation.IContainer;
import com.belberen.mtf.foundation.presentation.IWidget;

/** A widget of a terminal form: its id, container, place and visibility. */
public abstract class AWidget implements IWidget {
    protected final String identifier;
    protected final String formId;
    protected final IContainer container;
    private boolean visible = true;
    private boolean enabled = true;
    private int row = -1;

    protected AWidget(IContainer container, String formId, String identifier) {
        this.container = container;
        this.formId = formId;
        this.identifier = identifier;
    }

    public String getIdentifier() {
        return identifier;
    }

    /** FORM.id, the widget's variable name. */
    public String getUniqueId() {
        return formId + "." + identifier;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public int getRow() {
        return row;
    }

    public void setRow(int row) {
        this.row = row;
    }

    /** The terminal prints one widget a line; the column is not kept. */
    public void setColumn(int column) {
    }

    /** The terminal prints the whole form at each interaction; nothing to redraw here. */
    public void refresh() {
    }
}
