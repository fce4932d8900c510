// Plain stand-in for the RF terminal framework, a host that can't be had: only the members the project calls.
package com.belberen.mtf.foundation.presentation;

import com.belberen.moca.MocaException;
import com.belberen.mtf.exceptions.XFailedRequest;
import com.belberen.mtf.exceptions.XFormAlreadyOnStack;
import com.belberen.mtf.exceptions.XInvalidArg;
import com.belberen.mtf.exceptions.XInvalidRequest;
import com.belberen.mtf.exceptions.XInvalidState;
import com.belberen.mtf.exceptions.XMissingObject;

/** Widget actions that do nothing and let the user go on. */
public class CWidgetActionAdapter implements IWidgetActionValidator {
    public boolean onFormEntry(IForm _frm) throws Exception {
        return true;
    }

    public boolean onFormExit(IForm _frm) throws Exception {
        return true;
    }

    public boolean onFieldEntry(IInteractiveWidget _ef) throws Exception {
        return true;
    }

    public boolean onFieldExit(IInteractiveWidget _ef) throws Exception {
        return true;
    }

    public boolean onFieldChange(IInteractiveWidget _ef, String _strOldValue, String _strNewValue) throws Exception {
        return true;
    }

    /** Validates a field as leaving it does. */
    public boolean validate(IInteractiveWidget _ef) throws XFormAlreadyOnStack, XInvalidState, XInvalidRequest,
            XInvalidArg, XFailedRequest, XMissingObject, ClassNotFoundException, MocaException {
        try {
            return onFieldExit(_ef);
        } catch (XFormAlreadyOnStack | XInvalidState | XInvalidRequest | XInvalidArg | XFailedRequest
                | XMissingObject | ClassNotFoundException | MocaException | RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new XFailedRequest(e.toString());
        }
    }

    public boolean onProcessEvent(IInteractiveWidget _ef, CWidgetEvent _ev) throws Exception {
        return true;
    }
}
