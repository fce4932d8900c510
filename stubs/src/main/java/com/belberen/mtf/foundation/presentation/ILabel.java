// Plain stand-in for the RF terminal framework, a host that can't be had: only the members the project calls.
package com.belberen.mtf.foundation.presentation;

/** The label shown before an entry field. */
public interface ILabel extends IWidget {
    String getText();

    void setText(String text);
}
