// Plain stand-in for the RF terminal framework, a host that can't be had: only the members the project calls.
package com.belberen.mtf.exceptions;

public class XInvalidRequest extends Exception {
    private static final long serialVersionUID = 1L;

    public XInvalidRequest(String msg) {
        super(msg);
    }
}
