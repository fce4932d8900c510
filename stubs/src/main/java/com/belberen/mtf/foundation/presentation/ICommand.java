// Plain stand-in for the RF terminal framework, a host that can't be had: only the members the project calls.
package com.belberen.mtf.foundation.presentation;

import com.belberen.moca.MocaException;
import com.belberen.mtf.exceptions.XFailedRequest;
import com.belberen.mtf.exceptions.XFormAlreadyOnStack;
import com.belberen.mtf.exceptions.XInvalidArg;
import com.belberen.mtf.exceptions.XInvalidRequest;
import com.belberen.mtf.exceptions.XInvalidState;
import com.belberen.mtf.exceptions.XMissingObject;

/** A function-key command of a form. */
public interface ICommand {
    String getCommandId();

    void setVisible(boolean visible);

    boolean isEnabled();

    void setEnabled(boolean enabled);

    void bind(IVirtualKey key);

    void execute(IContainer _container) throws NullPointerException, ClassNotFoundException,
            XFormAlreadyOnStack, XInvalidState, XInvalidRequest, XInvalidArg, XFailedRequest,
            MocaException, XMissingObject;
}
