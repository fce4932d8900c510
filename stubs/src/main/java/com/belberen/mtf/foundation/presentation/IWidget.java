// Plain stand-in for the RF terminal framework, a host that can't be had: only the members the project calls.
package com.belberen.mtf.foundation.presentation;

/** Anything shown on a form. */
public interface IWidget {
    String getIdentifier();

    String getUniqueId();

    boolean isVisible();

    void setVisible(boolean visible);

    boolean isEnabled();

    void setEnabled(boolean enabled);

    int getRow();

    void setRow(int row);

    void setColumn(int column);

    void refresh();
}
