// Plain stand-in for the RF terminal framework, a host that can't be had: only the members the project calls.
package com.belberen.mtf.terminal;

import org.apache.log4j.Logger;

import com.belberen.mtf.MtfConstants;
import com.belberen.mtf.exceptions.XFailedRequest;
import com.belberen.mtf.exceptions.XFormAlreadyOnStack;
import com.belberen.mtf.exceptions.XInvalidArg;
import com.belberen.mtf.exceptions.XInvalidRequest;
import com.belberen.mtf.exceptions.XInvalidState;
import com.belberen.mtf.exceptions.XMissingObject;
import com.belberen.mtf.foundation.presentation.AFormLogic;
import com.belberen.mtf.foundation.presentation.IDisplay;
import com.belberen.mtf.foundation.presentation.IFormSegment;

/**
 * A screen of the rest of the product that project screens open (DEPOSIT_A, IDENTIFY_LOAD, ...;
 * product-forms.def names them): it shows its id and the values handed to it (its variables
 * "ID.x" set before it runs) and goes back to its caller on any line or key. It does none of the
 * product screen's work.
 */
public class ProductForm extends AFormLogic {
    private static final Logger log = Logger.getLogger(ProductForm.class);
    protected final IFormSegment segDef;

    public ProductForm(IDisplay _display, String id) {
        super(_display);
        frmMain = display.createForm(id);
        frmMain.setTitle(id);
        segDef = frmMain.createSegment("segDef", false);
    }

    public void run() throws XInvalidState, XInvalidRequest, XInvalidArg, XFailedRequest, XFormAlreadyOnStack {
        // the values handed to it, each shown in a field that is not asked
        for (String name : ((RfTerminal) display).formVariables(frmMain.getIdentifier()).keySet()) {
            try {
                segDef.getWidget(name);
            } catch (XMissingObject e) {
                segDef.createEntryField(name).setEnabled(false);
            }
        }
        log.debug("product screen stand-in " + frmMain.getIdentifier());
        frmMain.interact();
        // it goes back to the screen that opened it (its prev_form, on the stack), telling it where it comes from:
        // that screen enters again
        String caller = display.getVariable(frmMain.getIdentifier() + ".prev_form");
        if (!caller.isEmpty() && ((RfTerminal) display).getFormOnStack(caller) != null) {
            display.setVariable(caller + ".prev_form", frmMain.getIdentifier());
            throw new XFormAlreadyOnStack(caller, MtfConstants.EFlow.EXECUTE_FORM);
        }
    }
}
