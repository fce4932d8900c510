// Plain stand-in for the RF terminal framework, a host that can't be had: only the members the project calls.
package com.belberen.mtf.foundation.presentation;

import com.belberen.moca.MocaException;
import com.belberen.mtf.MtfConstants.EFlow;
import com.belberen.mtf.exceptions.XFailedRequest;
import com.belberen.mtf.exceptions.XFormAlreadyOnStack;
import com.belberen.mtf.exceptions.XInvalidArg;
import com.belberen.mtf.session.IFrameworkSession;

/** The terminal: forms, variables (FORM.field, global.x), the form stack. */
public interface IDisplay {
    IFrameworkSession getSession();

    IFrameworkSession getFrameworkSession();

    IForm createForm(String id);

    AFormLogic createFormLogic(String id) throws ClassNotFoundException, XFormAlreadyOnStack, XInvalidArg,
            XFailedRequest, MocaException;

    AFormLogic createFormLogic(String id, EFlow flow) throws ClassNotFoundException, XFormAlreadyOnStack, XInvalidArg,
            XFailedRequest, MocaException;

    IForm getCurrentFormOnStack();

    IForm getPreviousFormOnStack();

    IForm getFormOnStack(String id);

    IEntryField getEntryField(String name);

    String getVariable(String name);

    void setVariable(String name, String value);

    void clearField(String name);

    void beep();

    int getHeight();

    int getWidth();
}
