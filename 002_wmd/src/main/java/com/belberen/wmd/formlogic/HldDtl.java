/*
 * Builds the HOLD_DETAIL form, a text selection list of held inventory for one inventory id. On
 * each entry the handler runs the MOCA command list rf held inventory with the invtid display
 * variable and the global.wh_id warehouse, then fills the list from the returned rows. The form's
 * cancel command is unbound, and a hidden command on the back function key clears the form and
 * returns. The hidden invtid entry field is created, but the query takes its id from the display
 * variable, not from that field.
 */
package com.belberen.wmd.formlogic;

import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.mtf.MtfConstants;
import com.belberen.mtf.exceptions.XFailedRequest;
import com.belberen.mtf.exceptions.XFormAlreadyOnStack;
import com.belberen.mtf.exceptions.XInvalidArg;
import com.belberen.mtf.exceptions.XInvalidRequest;
import com.belberen.mtf.exceptions.XInvalidState;
import com.belberen.mtf.foundation.presentation.ACommand;
import com.belberen.mtf.foundation.presentation.AFormLogic;
import com.belberen.mtf.foundation.presentation.CWidgetActionAdapter;
import com.belberen.mtf.foundation.presentation.ICommand;
import com.belberen.mtf.foundation.presentation.IContainer;
import com.belberen.mtf.foundation.presentation.IDisplay;
import com.belberen.mtf.foundation.presentation.IEntryField;
import com.belberen.mtf.foundation.presentation.IForm;
import com.belberen.mtf.foundation.presentation.IFormSegment;
import com.belberen.mtf.foundation.presentation.ITextSelection;
import com.belberen.mtf.foundation.presentation.IWidgetActionValidator;

public class HldDtl extends AFormLogic {

    // Declarations
    public IWidgetActionValidator actHldDtl;

    public IFormSegment segDef;

    private IWidgetActionValidator actlist;

    public ITextSelection tslist;

    public IEntryField efInvtid;

    public ICommand cmdFkeyBack;

    public HldDtl(IDisplay _display) throws Exception {
        super(_display);
        frmMain = display.createForm("HOLD_DETAIL");

        // Standard widget action
        actHldDtl = new HldDtlActions();
        frmMain.addWidgetAction(actHldDtl);
        // Create segments
        segDef = frmMain.createSegment("segDef", false);

        frmMain.setTitle("ttlHldInvDsp");

        // Create entry fields
        efInvtid = segDef.createEntryField("invtid");
        efInvtid.setVisible(false);
        // Create Text Selections
        tslist = segDef.createTextSelection("list");
        tslist.setEnabled(true);
        tslist.setVisible(true);
        tslist.setCompact(false);
        tslist.setShowSelection(false);
        tslist.setAutoAccept(true);
        

        // Unbinds
        frmMain.unbind(frmMain.getCancelCommand());
        

        // Create Commands
        cmdFkeyBack = new FkeyBackCommand();
        // Hidden, yet bound to VK_FKEY_BACK, so the key works without a visible label.
        cmdFkeyBack.setVisible(false);
        frmMain.bind(cmdFkeyBack);
        cmdFkeyBack.bind(MtfConstants.VK_FKEY_BACK);

    }

    public void run() throws XInvalidState, XInvalidRequest, XInvalidArg,
            XFailedRequest, XFormAlreadyOnStack {
        frmMain.interact();
    }

    private class FkeyBackCommand extends ACommand {
        private static final long serialVersionUID = 0L;

        public FkeyBackCommand() {
            super("cmdFkeyBack", "FkeyBack", "lblFkeyBack",
                    '1');
        }

        @Override
        public void execute(IContainer _container) throws XFormAlreadyOnStack {
            // Clears the form before formReturn, so list items are not left in place when the form
            // is shown again.
            frmMain.clearForm();
            frmMain.formReturn();
        }

    }

    /**
     * Takes any object, since display variables are passed straight in; String.valueOf then
     * doubles single quotes, e.g. LOT'7 becomes LOT''7, while a null stays null and prints as null
     * in the command.
     */
    private static String quoteLiteral(Object value) {
        return value == null ? null : String.valueOf(value).replace("'", "''");
    }

    private class HldDtlActions extends CWidgetActionAdapter {

        public boolean onFormEntry(IForm _frm) throws Exception {
            // Standard
            MocaResults rs = HldDtl.this.session.getGlobalMocaResults();
            int retStatus = 0;

            try {
                // Reset so a thrown MocaException leaves rs null and the list is not filled.
                rs = null;
                retStatus = 0;
                rs = HldDtl.this.session.executeCommand("list rf held inventory "
                        + "   where invtid = '"
                        + quoteLiteral(display.getVariable("invtid")) + "'"
                        + "      and wh_id = '"
                        + quoteLiteral(display.getVariable("global.wh_id")) + "'");
            }
            catch (MocaException e) {
                // The error code only blocks the fill below; no message is shown, and the handler
                // still returns true with an empty list.
                retStatus = e.getErrorCode();
            }

            if (rs != null && retStatus == 0) {
                // Each row of the result set becomes a list item, and setRetFields then names the
                // list column for the selection.
                tslist.addItemsMocaRs(rs);
                tslist.setRetFields("list");
            }

            return true;
        }

    }

}
