// Plain stand-in for the RF terminal framework, a host that can't be had: only the members the project calls.
package com.belberen.mtf.exceptions;

public class XMissingObject extends Exception {
    private static final long serialVersionUID = 1L;

    public XMissingObject(String msg) {
        super(msg);
    }
}
