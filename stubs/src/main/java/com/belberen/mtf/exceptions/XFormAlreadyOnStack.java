// Plain stand-in for the RF terminal framework, a host that can't be had: only the members the project calls.
package com.belberen.mtf.exceptions;

import com.belberen.mtf.MtfConstants.EFlow;

/** Thrown when a form is already on the form stack; callers also throw it to unwind the stack to a form. */
public class XFormAlreadyOnStack extends Exception {
    private static final long serialVersionUID = 1L;
    private final String formId;

    public XFormAlreadyOnStack(String formId, EFlow flow) {
        super("form " + formId + " already on stack (" + flow + ")");
        this.formId = formId;
    }

    public String getFormId() {
        return formId;
    }
}
