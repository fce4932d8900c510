// Plain stand-in for the RF terminal framework, a host that can't be had: only the members the project calls.
package com.belberen.mtf.terminal.presentation;

import java.util.ArrayList;
import java.util.List;

import com.belberen.mtf.foundation.presentation.IContainer;
import com.belberen.mtf.foundation.presentation.IInteractiveWidget;
import com.belberen.mtf.foundation.presentation.IWidgetActionValidator;

/** A widget the terminal asks for input, in tab order, with its widget actions. */
public abstract class AInteractiveWidget extends AWidget implements IInteractiveWidget {
    private final List<IWidgetActionValidator> actions = new ArrayList<IWidgetActionValidator>();
    private final int tabIndex;
    private boolean entryRequired = true;
    private boolean autoAccept;
    private boolean focus;

    protected AInteractiveWidget(IContainer container, String formId, String identifier, int tabIndex) {
        super(container, formId, identifier);
        this.tabIndex = tabIndex;
    }

    public int getTabIndex() {
        return tabIndex;
    }

    public void addWidgetAction(IWidgetActionValidator action) {
        actions.add(action);
    }

    public List<IWidgetActionValidator> getWidgetActions() {
        return actions;
    }

    public boolean isEntryRequired() {
        return entryRequired;
    }

    public void setEntryRequired(boolean required) {
        entryRequired = required;
    }

    public boolean isAutoAccept() {
        return autoAccept;
    }

    public void setAutoAccept(boolean autoAccept) {
        this.autoAccept = autoAccept;
    }

    /** Asks the form to go to this field next. */
    public void setFocus() {
        focus = true;
    }

    public void loseFocus() {
        focus = false;
    }

    /** True once after setFocus. */
    public boolean takeFocus() {
        boolean f = focus;
        focus = false;
        return f;
    }

    public IContainer getContainer() {
        return container;
    }

    public void clear() {
        setText("");
    }
}
