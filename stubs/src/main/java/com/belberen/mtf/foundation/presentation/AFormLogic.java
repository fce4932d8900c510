// Plain stand-in for the RF terminal framework, a host that can't be had: only the members the project calls.
package com.belberen.mtf.foundation.presentation;

import com.belberen.mtf.exceptions.XFailedRequest;
import com.belberen.mtf.exceptions.XFormAlreadyOnStack;
import com.belberen.mtf.exceptions.XInvalidArg;
import com.belberen.mtf.exceptions.XInvalidRequest;
import com.belberen.mtf.exceptions.XInvalidState;
import com.belberen.mtf.session.IFrameworkSession;

/**
 * Base of every screen's form logic. The constructor sets display and session before the
 * subclass's field initialisers run; the subclass creates frmMain and runs it in run().
 */
public abstract class AFormLogic {
    protected IDisplay display;
    protected IForm frmMain;
    protected IFrameworkSession session;

    public AFormLogic(IDisplay _display) {
        display = _display;
        session = _display.getFrameworkSession();
    }

    public abstract void run() throws XInvalidState, XInvalidRequest, XInvalidArg,
            XFailedRequest, XFormAlreadyOnStack;
}
