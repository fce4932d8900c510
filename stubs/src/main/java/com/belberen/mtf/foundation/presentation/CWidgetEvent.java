// Plain stand-in for the RF terminal framework, a host that can't be had: only the members the project calls.
package com.belberen.mtf.foundation.presentation;

/** An event of a widget, named by its code. */
public class CWidgetEvent {
    private final String code;

    public CWidgetEvent(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
