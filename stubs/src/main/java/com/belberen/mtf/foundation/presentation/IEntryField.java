// Plain stand-in for the RF terminal framework, a host that can't be had: only the members the project calls.
package com.belberen.mtf.foundation.presentation;

/** An entry field; its text is the display variable FORM.field. */
public interface IEntryField extends IInteractiveWidget {
    enum EMtfDataType { STRING, BOOLEAN, INTEGER, DOUBLE }

    void addString(String text);

    ILabel getAssociatedLabel();

    String getGs1Value();

    boolean isGs1Enabled();

    int getLength();

    int getWidth();

    String getTag();

    ITranslation getTranslator();

    void setAutoTab(boolean autoTab);

    void setDataType(EMtfDataType type);
}
