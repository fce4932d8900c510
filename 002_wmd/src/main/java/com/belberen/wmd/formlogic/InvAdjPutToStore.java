/*
 * Drives a handheld form for changing the quantity of one inventory detail reached from the
 * put-to-store flow. On form entry it looks up the subload and detail for PUT_TO_STORE.src_id and
 * copies the part, description and quantity from PUT_TO_STORE variables. On the first entry into
 * the new-quantity field it checks that the part permits adjustment, and on leaving that field it
 * keeps the value within range. On form exit it asks for confirmation and posts the adjustment.
 * Hidden entry fields carry state between these handlers, and the failure, no-change and
 * completion paths open PUT_TO_STORE or this form again.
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
import com.belberen.mtf.foundation.presentation.IWidgetActionValidator;
import com.belberen.wmd.WMDConstants;

public class InvAdjPutToStore extends AFormLogic {
    
    public IWidgetActionValidator actInvAdjPutToStore;
    public IFormSegment segDef;
    public IEntryField efAdjRef1;
    public IEntryField efAdjRef2;
    /**
     * Hidden detail number, filled from the identifier lookup in onFormEntry and sent as dtlnum
     * when the adjustment is posted.
     */
    public IEntryField efDtlnum;
    /**
     * Hidden once-per-visit switch: onFormEntry sets it to "1", and the first entry into the
     * new-quantity field sets it to "0" after the part check.
     */
    public IEntryField efFirstentryflg;
    public IEntryField efLngdsc;
    public IEntryField efNewqty;
    public IWidgetActionValidator actNewqty;
    public IEntryField efPrtClientId;
    /**
     * Hidden copy of the part's prtadjflg read by the part lookup; a value of "0" stops the
     * adjustment.
     */
    public IEntryField efPrtadjflg;
    public IEntryField efPrtnum;
    /**
     * Hidden "*" marker that setPrtnumIndicator shows when the part number is longer than its
     * field.
     */
    public IEntryField efPrtnumInd;
    public IEntryField efReacod;
    public IEntryField efSubnum;
    public IEntryField efUntqty;
    public ICommand cmdFkeyBack;
    public ICommand cmdFkeyItmDtl;
    
    public InvAdjPutToStore(IDisplay _display) throws Exception {
        super(_display);
        frmMain = display.createForm("INV_ADJ_PUT_TO_STORE");
        actInvAdjPutToStore = new InvAdjPutToStoreActions();
        frmMain.addWidgetAction(actInvAdjPutToStore);
        segDef = frmMain.createSegment("segDef", false);
        // These four fields are never shown; they only hold values that the handlers below pass to
        // one another and to the server commands.
        efDtlnum = segDef.createEntryField("dtlnum");
        efDtlnum.setVisible(false);
        efPrtClientId = segDef.createEntryField("prt_client_id");
        efPrtClientId.setVisible(false);
        efFirstentryflg = segDef.createEntryField("firstEntryflg");
        efFirstentryflg.setVisible(false);
        efPrtadjflg = segDef.createEntryField("prtadjflg");
        efPrtadjflg.setVisible(false);
        frmMain.setTitle("ttlInvAdjustPutToStore");
        efSubnum = segDef.createEntryField("subnum", "LblSubnum");
        efSubnum.setEnabled(false);
        efSubnum.setVisible(true);
        efSubnum.setEntryRequired(false);
        efPrtnum = segDef.createEntryField("prtnum", "LblPrtnum");
        efPrtnum.setEnabled(false);
        efPrtnum.setVisible(true);
        efPrtnum.setEntryRequired(false);
        efLngdsc = segDef.createEntryField("lngdsc");
        efLngdsc.setEnabled(false);
        efLngdsc.setVisible(true);
        efLngdsc.setEntryRequired(false);
        efUntqty = segDef.createEntryField("untqty", "LblQty");
        efUntqty.setEnabled(false);
        efUntqty.setVisible(true);
        efUntqty.setEntryRequired(false);
        // New quantity is the only enabled quantity field, and its handlers do the range checks.
        efNewqty = segDef.createEntryField("newqty", "LblNewqty");
        efNewqty.setEnabled(true);
        efNewqty.setVisible(true);
        efNewqty.setEntryRequired(false);
        actNewqty = new NewqtyActions();
        efNewqty.addWidgetAction(actNewqty);
        efAdjRef1 = segDef.createEntryField("adj_ref1", "LblRef1");
        efAdjRef1.setEnabled(true);
        efAdjRef1.setVisible(true);
        efAdjRef1.setEntryRequired(false);
        efAdjRef2 = segDef.createEntryField("adj_ref2", "LblRef2");
        efAdjRef2.setEnabled(true);
        efAdjRef2.setVisible(true);
        efAdjRef2.setEntryRequired(false);
        efReacod = segDef.createEntryField("reacod", "LblReason");
        efReacod.setEnabled(true);
        efReacod.setVisible(true);
        efReacod.setEntryRequired(false);
        efPrtnumInd = segDef.createEntryField("PrtnumInd");
        efPrtnumInd.setEnabled(false);
        efPrtnumInd.setVisible(false);
        efPrtnumInd.setText("*");
        cmdFkeyItmDtl = new FkeyItmDtlCommand();
        cmdFkeyItmDtl.setVisible(false);
        frmMain.bind(cmdFkeyItmDtl);
        cmdFkeyItmDtl.bind(WMDConstants.VK_FKEY_ITMDTL);
        // The standard cancel command is removed, so leaving this form goes through the back key,
        // which opens PUT_TO_STORE.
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
            // Going back opens PUT_TO_STORE without posting anything entered on this form.
            newFrm = InvAdjPutToStore.this.display.createFormLogic("PUT_TO_STORE");
            newFrm.run();
        }
    }

    private class FkeyItmDtlCommand extends ACommand {
    	private static final long serialVersionUID = 0L;

        public FkeyItmDtlCommand() {
            super("cmdFkeyItmDtl", "FkeyItmDtl", "lblFkeyItmDtl", '2');
        }

        public void execute(IContainer _container) 
                            throws NullPointerException, ClassNotFoundException, 
                                   XFormAlreadyOnStack, XInvalidState, 
                                   XInvalidRequest, XInvalidArg, 
                                   XFailedRequest, MocaException {
        AFormLogic newForm = display.createFormLogic("ITEM_DETAIL");
        
        // The item-detail variables are set before run() so that the opened form can read the part
        // and client.
        display.setVariable("ITEM_DETAIL.prt_num", efPrtnum.getText());
        display.setVariable("ITEM_DETAIL.prt_client_id", efPrtClientId.getText());
        newForm.run();

        }
    }
    
    /**
     * Doubles each single quote so the value stays inside its quoted literal in the command text,
     * e.g. AB'C becomes AB''C; a null is turned into the text "null" by String.valueOf.
     */
    private static String quote(String value) {
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * Parses the trimmed text as a BigDecimal and prints it without exponent, e.g. " 12.50 " gives
     * 12.50 and "1e2" gives 100; text that is not a number, including null, throws
     * NumberFormatException.
     */
    private static String toNumber(String value) {
        return new java.math.BigDecimal(String.valueOf(value).trim()).toPlainString();
    }

    /**
     * Example: a 14-character part number in a field 10 wide shows the "*" marker, and a
     * 10-character part number hides it.
     */
    private void setPrtnumIndicator() {
        // Show the overflow marker when the part number is wider than its field.
        if (efPrtnum.getText().length() > efPrtnum.getWidth()) {
            efPrtnumInd.setVisible(true);
        } else {
            efPrtnumInd.setVisible(false);
        }
    }

    private class NewqtyActions extends CWidgetActionAdapter {
        public boolean onFieldEntry(IInteractiveWidget _ef) throws Exception {
            AFormLogic newFrm = null;
            MocaResults rs = session.getGlobalMocaResults();
            int retStatus = 0;
            // The part check runs only while the flag still holds "1", so re-entering the field
            // during the same visit skips the lookup.
            if (CMtfUtil.verify(efFirstentryflg.getText(), "1") == 1) {
                efFirstentryflg.setText("0");
                try {
                    rs = null;
                    retStatus = 0;
                    // Looks up the part by number, client and the session warehouse to read its
                    // adjustment flag.
                    rs =
 session.executeDSQL("list parts where prtnum = '" + quote(efPrtnum.getText()) +
                        "' and prt_client_id = '" + quote(efPrtClientId.getText()) +
                        "' and wh_id = '" + quote(display.getVariable("global.wh_id")) +
                        "'");
                } catch (MocaException e) {
                    retStatus = e.getErrorCode();
                }
                // A failed lookup shows the server error, clears bookmarks and opens PUT_TO_STORE.
                if (retStatus != 0) {
                    frmMain.displayErrorMessage();
                    session.clearAllBookMarks();
                    newFrm =
                            display.createFormLogic("PUT_TO_STORE");
                    newFrm.run();
                }
                // On success the results go through CMtfUtil.getResults, and rs is read again from
                // the session's global results.
                if (rs != null && retStatus == 0) {
                    retStatus = CMtfUtil.getResults(display);
                    rs = session.getGlobalMocaResults();
                }
                // prtadjflg is taken from whichever result set rs holds at this point.
                efPrtadjflg.setText(CMtfUtil.getValue(rs, "prtadjflg"));
                // A flag of "0" means the part may not be adjusted, so the operator is warned and
                // sent back to PUT_TO_STORE.
                if (CMtfUtil.verify(efPrtadjflg.getText(), "0") == 1) {
                    display.beep();
                    frmMain.promptMessageAnyKey("errAdjNotAllowed");
                    newFrm =
                            display.createFormLogic("PUT_TO_STORE");
                    newFrm.run();
                }
            }
            return true;
        }

        public boolean onFieldExit(IInteractiveWidget _ef) throws Exception {
            AFormLogic newFrm = null;
           
            // When compare gives 1 for the new quantity against the current one (the exceeded
            // case), the field is reset to the current quantity and the operator must enter it
            // again; e.g. current 10 and new 12 resets to 10.
            if (CMtfUtil.compare(efNewqty.getText(), efUntqty.getText()) == 1) {
                frmMain.promptMessageAnyKey("errNewQtyExceeded");
                display.beep();
                efNewqty.setText(efUntqty.getText());
                return CMtfUtil.reenter("");
            } 

            // An unchanged quantity has nothing to adjust, so the flow returns to PUT_TO_STORE.
            if (CMtfUtil.compare(efNewqty.getText(), efUntqty.getText()) == 0) {
                newFrm =
                        display.createFormLogic("PUT_TO_STORE");
                newFrm.run();
            }

            // A result of -1 against "0" marks a negative quantity; the field is reset to the
            // current quantity and must be entered again.
            if (CMtfUtil.compare(efNewqty.getText(), "0") == -1) {
                frmMain.promptMessageAnyKey("errQtyMustBePostive");
                display.beep();
                efNewqty.setText(efUntqty.getText());
                return CMtfUtil.reenter("");
            }
            return true;
        }
    }

    private class InvAdjPutToStoreActions extends CWidgetActionAdapter {
        public boolean onFormEntry(IForm _frm) throws Exception {
            AFormLogic newFrm = null;
            MocaResults rs = session.getGlobalMocaResults();
           // The form is cleared and the marker reset on every entry, so values from an earlier
           // visit do not remain.
           frmMain.clearForm();
            efPrtnumInd.setText("*");
            efPrtnumInd.setVisible(false);
           try {
                rs = null;
                // Resolves PUT_TO_STORE.src_id in the session warehouse to its subload and detail
                // numbers, which are read from the first row.
                rs =
 session.executeDSQL(" get translated inventory identifier  where wh_id = '" +
                        quote(display.getVariable("global.wh_id")) + "'" +
                        " and id = '" +
                        quote(display.getVariable("PUT_TO_STORE.src_id")) + "'");
                rs.next();
                efSubnum.setText(rs.getString("subnum"));
                efDtlnum.setText(rs.getString("dtlnum"));
                // The part, description, quantity and client come from variables that PUT_TO_STORE
                // sets, not from the lookup.
                efPrtnum.setText(display.getVariable("PUT_TO_STORE.prtnum"));
                setPrtnumIndicator();
                efLngdsc.setText(display.getVariable("PUT_TO_STORE.lngdsc"));
                efUntqty.setText(display.getVariable("PUT_TO_STORE.untqty"));
                efPrtClientId.setText(display.getVariable("PUT_TO_STORE.prt_client_id"));
                // The new quantity starts equal to the current quantity, so leaving it unchanged
                // matches the no-change case in onFieldExit.
                efNewqty.setText(efUntqty.getText());
                // Arms the one-time part check in NewqtyActions.onFieldEntry.
                efFirstentryflg.setText("1");
           } catch (MocaException e) {
                // Any server error during the lookup sends the operator back to PUT_TO_STORE.
                display.beep();
                frmMain.displayErrorMessage();
                newFrm =
                        display.createFormLogic("PUT_TO_STORE");
                newFrm.run();
           }
            return true;
        }

        public boolean onFormExit(IForm _frm) throws Exception {
            AFormLogic newFrm = null;
            int retStatus = 0;
            // A prompt result of 0 opens this form again instead of posting.
            if (frmMain.promptMessageYN("dlgOkToPlayAdjustment") == 0) {
                newFrm =
                        display.createFormLogic("INV_ADJ_PUT_TO_STORE");
                newFrm.run();
            }
            try {
                retStatus = 0;
                // Posts the adjustment with the warehouse, detail, new quantity as a bare number,
                // part, client, user, source subload, PUT_TO_STORE.stoloc, both references and the
                // reason code; every text value goes through quote.
                session.executeDSQL("process put to store inventory adjustment " +
                                    " where wh_id = '" + 
                                    quote(display.getVariable("global.wh_id")) + "'" +
                                    " and dtlnum = '" + quote(efDtlnum.getText()) + 
                                    "'" + " and newqty = " + 
                                    toNumber(efNewqty.getText()) + 
                                    " and prtnum = '" + quote(efPrtnum.getText()) + 
                                    "'" + " and prt_client_id = '" + 
                                    quote(efPrtClientId.getText()) + "'" + 
                                    " and usr_id = '" + 
                                    quote(display.getVariable("global.usr_id")) + 
                                    "'" + " and srcsub = '" + 
                                    quote(efSubnum.getText()) + "'" + 
                                    " and stoloc = '" + 
                                    quote(display.getVariable("PUT_TO_STORE.stoloc")) + 
                                    "'" + " and adj_ref1 = '" + 
                                    quote(efAdjRef1.getText()) + "'" + 
                                    " and adj_ref2 = '" + 
                                    quote(efAdjRef2.getText()) + "'" + 
                                    " and reacod = '" + 
                                    quote(efReacod.getText()) + "'");
            } catch (MocaException e) {
                retStatus = e.getErrorCode();
            } catch (NumberFormatException e) {
                // A new quantity that toNumber cannot parse is handled like a server failure, with
                // status -1.
                retStatus = -1;
            }
            // After a failure the error is shown, bookmarks are cleared and this form is opened
            // again.
            if (retStatus != 0) {
                frmMain.displayErrorMessage();
                session.clearAllBookMarks();
                newFrm =
                        display.createFormLogic("INV_ADJ_PUT_TO_STORE");
                newFrm.run();
            }
          // After a successful post the operator acknowledges completion and is returned to
          // PUT_TO_STORE.
          frmMain.promptMessageAnyKey("stsAdjustmentCompleted");
            newFrm =
                    display.createFormLogic("PUT_TO_STORE");
            newFrm.run();
            return false;
        }
    }
}
