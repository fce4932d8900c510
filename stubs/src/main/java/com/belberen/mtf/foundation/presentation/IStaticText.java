// Plain stand-in for the RF terminal framework, a host that can't be had: only the members the project calls.
package com.belberen.mtf.foundation.presentation;

/** A line of text on a form. */
public interface IStaticText extends IWidget {
    String getText();

    void setText(String text);
}
