// Plain stand-in for the RF terminal framework, a host that can't be had: only the members the project calls.
package com.belberen.mtf.terminal;

import com.belberen.mtf.exceptions.XFailedRequest;
import com.belberen.mtf.exceptions.XFormAlreadyOnStack;
import com.belberen.mtf.exceptions.XInvalidArg;
import com.belberen.mtf.exceptions.XInvalidRequest;
import com.belberen.mtf.exceptions.XInvalidState;
import com.belberen.mtf.foundation.presentation.AFormLogic;
import com.belberen.mtf.foundation.presentation.CWidgetActionAdapter;
import com.belberen.mtf.foundation.presentation.IDisplay;
import com.belberen.mtf.foundation.presentation.IEntryField;
import com.belberen.mtf.foundation.presentation.IForm;
import com.belberen.mtf.foundation.presentation.IInteractiveWidget;

/**
 * The product's undirected menu (UNDIR_MENU) as a stand-in: it asks for a registered form id, a
 * menu option's parameter after a space if any ("UNDIR_TRANSFER FULL_INV_MOVE" sets
 * UNDIR_MENU.exec_parm), opens that form (INIT_POLICIES.prvfrm UNDIR_MENU) and asks again when it
 * comes back; F1 goes back to its caller.
 */
public class ProductMenu extends ProductForm {
    private final IEntryField efFrmId;

    public ProductMenu(IDisplay _display, String id) {
        super(_display, id);
        efFrmId = segDef.createEntryField("frmid", "lblFrmId");
        efFrmId.setEntryRequired(true);
        efFrmId.addWidgetAction(new CWidgetActionAdapter() {
            public boolean onFieldExit(IInteractiveWidget _ef) throws Exception {
                if (!((RfTerminal) display).isRegistered(formId())) {
                    display.beep();
                    frmMain.promptMessageAnyKey("errInvalidFormId");
                    efFrmId.setText("");
                    return false;
                }
                return true;
            }
        });
        frmMain.addWidgetAction(new CWidgetActionAdapter() {
            public boolean onFormExit(IForm _frm) throws Exception {
                String entry = efFrmId.getText().trim();
                String id = formId();
                display.setVariable(frmMain.getIdentifier() + ".exec_parm",
                        entry.indexOf(' ') > 0 ? entry.substring(entry.indexOf(' ') + 1).trim() : "");
                efFrmId.setText("");
                // as the product's menu, it is the previous form of the form it opens
                display.setVariable("INIT_POLICIES.prvfrm", frmMain.getIdentifier());
                AFormLogic newFrm = display.createFormLogic(id);
                newFrm.run();
                return false;
            }
        });
    }

    /** The menu is handed nothing: its exec_parm is what it gives the form it opens. */
    public void run() throws XInvalidState, XInvalidRequest, XInvalidArg, XFailedRequest, XFormAlreadyOnStack {
        frmMain.interact();
    }

    private String formId() {
        return efFrmId.getText().trim().split(" ")[0];
    }
}
