// Plain stand-in for the RF terminal framework, a host that can't be had: only the members the project calls.
package com.belberen.mtf.foundation.presentation;

import com.belberen.moca.MocaResults;

/** A pick list: items shown by their display fields; the chosen item gives its return fields. */
public interface ITextSelection extends IInteractiveWidget {
    void addItem(String display, String value);

    void addItemsMocaRs(MocaResults rs);

    String getDisplayString(int index);

    int getSelectedIndex();

    String getSelectedItem();

    void selectItem(int index);

    void setCompact(boolean compact);

    void setDspFields(String fields);

    void setRetFields(String fields);

    void setItemLines(int lines);

    void setShowSelection(boolean show);
}
