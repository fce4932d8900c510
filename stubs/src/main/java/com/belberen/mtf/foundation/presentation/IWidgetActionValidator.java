// Plain stand-in for the RF terminal framework, a host that can't be had: only the members the project calls.
package com.belberen.mtf.foundation.presentation;

import com.belberen.moca.MocaException;
import com.belberen.mtf.exceptions.XFailedRequest;
import com.belberen.mtf.exceptions.XFormAlreadyOnStack;
import com.belberen.mtf.exceptions.XInvalidArg;
import com.belberen.mtf.exceptions.XInvalidRequest;
import com.belberen.mtf.exceptions.XInvalidState;
import com.belberen.mtf.exceptions.XMissingObject;

/** Widget actions; a false return stays where the user is (field or form). */
public interface IWidgetActionValidator {
    boolean onFormEntry(IForm _frm) throws Exception;

    boolean onFormExit(IForm _frm) throws Exception;

    boolean onFieldEntry(IInteractiveWidget _ef) throws Exception;

    boolean onFieldExit(IInteractiveWidget _ef) throws Exception;

    boolean onFieldChange(IInteractiveWidget _ef, String _strOldValue, String _strNewValue) throws Exception;

    boolean validate(IInteractiveWidget _ef) throws XFormAlreadyOnStack, XInvalidState, XInvalidRequest,
            XInvalidArg, XFailedRequest, XMissingObject, ClassNotFoundException, MocaException;

    boolean onProcessEvent(IInteractiveWidget _ef, CWidgetEvent _ev) throws Exception;
}
