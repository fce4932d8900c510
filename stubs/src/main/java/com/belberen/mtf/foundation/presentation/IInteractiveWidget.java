// Plain stand-in for the RF terminal framework, a host that can't be had: only the members the project calls.
package com.belberen.mtf.foundation.presentation;

import java.util.List;

/** A widget that takes input and carries widget actions. */
public interface IInteractiveWidget extends IWidget {
    String getText();

    void setText(String text);

    void clear();

    void addWidgetAction(IWidgetActionValidator action);

    List<IWidgetActionValidator> getWidgetActions();

    boolean isEntryRequired();

    void setEntryRequired(boolean required);

    boolean isAutoAccept();

    void setAutoAccept(boolean autoAccept);

    void setFocus();

    void loseFocus();

    IContainer getContainer();
}
