// Plain stand-in for the RF terminal framework, a host that can't be had: only the members the project calls.
package com.belberen.mtf.exceptions;

public class XInvalidArg extends Exception {
    private static final long serialVersionUID = 1L;

    public XInvalidArg(String msg) {
        super(msg);
    }
}
