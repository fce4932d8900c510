/*
 * Shows a selectable list of unscanned inventory awaiting adjustment at one storage location for
 * the current device and the COUNT_AUDIT operation code. Each time the form is entered, the list
 * is filled from the server, using a terminal-type code taken from the session's TERMINAL_TYPE.
 * When a single-character return value is selected, the entry for that line is requested and
 * INV_ADJUST_DTL_DSP is opened. The back key clears the form and returns to COUNT_AUDIT.
 */
package com.belberen.wmd.formlogic;

import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.mtf.CMtfUtil;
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
import com.belberen.mtf.foundation.presentation.IInteractiveWidget;
import com.belberen.mtf.foundation.presentation.IStaticText;
import com.belberen.mtf.foundation.presentation.ITextSelection;
import com.belberen.mtf.foundation.presentation.IWidgetActionValidator;

public class InvAdjustDsp extends AFormLogic {
    
    public IWidgetActionValidator actInvAdjustDsp;
    public IFormSegment segDef;
    private IStaticText labLabel2;
    public ITextSelection efList;
    public IWidgetActionValidator actList;
    public IEntryField efStoloc;
    /**
     * Hidden terminal-type code sent as term_typ: "N" for a handheld and "W" for a vehicle
     * terminal; any other type leaves it as it was.
     */
    public IEntryField efTermTypFld;
    public ICommand cmdFkeyBack;
    
    public InvAdjustDsp(IDisplay _display) throws Exception {
        super(_display);
        frmMain = display.createForm("INV_ADJUST_DSP");
        actInvAdjustDsp = new InvAdjustDspActions();
        frmMain.addWidgetAction(actInvAdjustDsp);
        segDef = frmMain.createSegment("segDef", false);
        efTermTypFld = segDef.createEntryField("term_typ_fld");
        efTermTypFld.setVisible(false);
        frmMain.setTitle("ttlInvAdjustDsp");
        labLabel2 = segDef.createStaticText("Label2");
        efStoloc = segDef.createEntryField("stoloc");
        efStoloc.setEnabled(false);
        efStoloc.setVisible(true);
        efStoloc.setEntryRequired(false);
        efList = segDef.createTextSelection("list");
        efList.setEnabled(true);
        efList.setVisible(true);
        efList.setCompact(false);
        efList.setShowSelection(false);
        // Auto-accept lets a selection finish the field at once, which runs
        // ListActions.onFieldExit.
        efList.setAutoAccept(true);
        actList = new ListActions();
        efList.addWidgetAction(actList);
        // The tools and cancel commands are removed, so the back key is the only way out of this
        // form besides a selection.
        frmMain.unbind(frmMain.getToolsCommand());
        frmMain.unbind(frmMain.getCancelCommand());
        cmdFkeyBack = new FkeyBackCommand();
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
            super("cmdFkeyBack", "FkeyBack", "lblFkeyBack", '1');
        }

        public void execute(IContainer _container) 
                            throws NullPointerException, ClassNotFoundException, 
                                   XFormAlreadyOnStack, XInvalidState, 
                                   XInvalidRequest, XInvalidArg, 
                                   XFailedRequest, MocaException {
            AFormLogic newFrm = null;
            // The location and list are cleared before COUNT_AUDIT opens, so nothing remains on
            // the next visit.
            efStoloc.clear();
            efList.clear();
            newFrm = InvAdjustDsp.this.display.createFormLogic("COUNT_AUDIT");
            newFrm.run();
        }
    }

    /**
     * Doubles each single quote so the value stays inside its quoted literal, e.g. AB'C becomes
     * AB''C; a null is turned into the text "null".
     */
    private static String quote(String value) {
        return String.valueOf(value).replace("'", "''");
    }

    private class ListActions extends CWidgetActionAdapter {
        public boolean onFieldExit(IInteractiveWidget _ef) throws Exception {
            AFormLogic newFrm = null;
             // Continues only when the selection's return string, set through the lincnt_txt
             // return column, is exactly one character long; otherwise the field exits without
             // further action.
             if (CMtfUtil.length(display.getVariable("global.retstr")) == 1) {
                try {
                     // Requests the selected line by its line count, together with the location,
                     // warehouse, device and operation code; a server error beeps, shows the
                     // message and keeps the operator in the list.
                     session.executeDSQL("list rf unscanned adjust inventory where " +
                                         "lincnt = '" + 
                                         quote(display.getVariable("global.retstr")) + "'" +
                                         " and stoloc = '" + quote(efStoloc.getText()) +
                                         "'" + " and wh_id = '" + 
                                         quote(display.getVariable("global.wh_id")) + "'" +
                                         " and devcod = '" + 
                                         quote(display.getVariable("global.devcod")) + "'" +
                                         " and oprcod = '" + 
                                         quote(display.getVariable("COUNT_AUDIT.oprcod")) + 
                                         "'");
                } catch (MocaException e) {
                    display.beep();
                    frmMain.displayErrorMessage();
                    return false;
                }

                // INV_ADJUST_DTL_DSP is opened only when the command above succeeded.
                newFrm =
                        display.createFormLogic("INV_ADJUST_DTL_DSP");
                newFrm.run();

            }
            return true;
        }
    }

    private class InvAdjustDspActions extends CWidgetActionAdapter {
        public boolean onFormEntry(IForm _frm) throws Exception {
            MocaResults rs = session.getGlobalMocaResults();
            int retStatus = 0;
            // The comparison ignores case, so "Handheld" and "VEHICLE" are matched as well.
            if (session.getGlobalVar("TERMINAL_TYPE").equalsIgnoreCase("handheld")) {
                efTermTypFld.setText("N");
            }
            if (session.getGlobalVar("TERMINAL_TYPE").equalsIgnoreCase("vehicle")) {
                efTermTypFld.setText("W");

            }

            // A selected row returns its lincnt_txt column, which ListActions reads from
            // global.retstr.
            CMtfUtil.setReturnColumn(efList, "lincnt_txt");
            // The list is filled anew each time the form is entered
            efList.clear();
            try {
                rs = null;
                retStatus = 0;
                // The rows are written into the list widget through the ":list" target, filtered
                // by location, warehouse, terminal type, device and operation code.
                rs =
 session.executeDSQL("list rf unscanned adjust inventory where stoloc = '" +
                        quote(efStoloc.getText()) + "'" + " and wh_id = '" +
                        quote(display.getVariable("global.wh_id")) + "'" +
                        " and term_typ = '" + quote(efTermTypFld.getText()) +
                        "'" + " and devcod = '" +
                        quote(display.getVariable("global.devcod")) + "'" +
                        " and oprcod = '" +
                        quote(display.getVariable("COUNT_AUDIT.oprcod")) +
                        "'" + " into :list");
            } catch (MocaException e) {
                retStatus = e.getErrorCode();
            }
            // Any server error, including when no rows are found, is reported as no remaining
            // inventory, and the form steps back.
            if (retStatus != 0) {
                frmMain.promptMessageAnyKey("errNoRemInventoryToScan");
                frmMain.formBack();
            }
            // On success the results go through CMtfUtil.getResults, and rs is read again from the
            // session's global results.
            if (rs != null && retStatus == 0) {
                retStatus = CMtfUtil.getResults(display);
                rs = session.getGlobalMocaResults();
            }
            return true;
        }

        public boolean onFormExit(IForm _frm) throws Exception {
            // Returning false from form exit keeps the form from closing through the normal exit;
            // leaving it goes through the list selection or the back key.
            return false;
        }
    }
}
