/*
 * Drives a handheld form that completes a carton or pallet during distribution (put-to-store)
 * work, starting from an identifier the user scans. The constructor builds the form: hidden entry
 * fields carry values between processing steps and to the next form, and one required field takes
 * the identifier. Leaving that field runs CrtnIdActions.onFieldExit, which resolves the identifier
 * and reads area pack flags and receiving details. It then validates the destination, finds or
 * allocates a next location, closes the inventory and runs exit-point services. When the matching
 * pack flag is set, it also moves the inventory onto the device, records the location in
 * device_context and starts DEPOSIT_A. FkeyBackCommand and the form-entry handler both read the
 * ComeFromPutToStore hidden field to decide between returning to PUT_TO_STORE and going back
 * normally.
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
import com.belberen.wmd.WMDErrors;

public class PutstoreCartonComplete extends AFormLogic {
    
    //-------------------------------------------------------------------------
    //  Constructor
    //-------------------------------------------------------------------------
    public PutstoreCartonComplete(IDisplay _display) throws Exception {
        super(_display);
        this.frmMain =
                this.display.createForm("PUTSTORE_CARTON_COMPLETE");

        // Form-level handlers clear the form on entry and exit, keeping the ComeFromPutToStore
        // flag on entry.
        actPutstoreCartonComplete = new PutstoreCartonCompleteActions();
        this.frmMain.addWidgetAction(actPutstoreCartonComplete);

        // Every field in segDef except invid is hidden; these fields act as shared state between
        // the server-command steps in onFieldExit and the variables passed to GET_SERVICES and
        // DEPOSIT_A.
        segDef = this.frmMain.createSegment("segDef", false);
        {
            efDstloc = segDef.createEntryField("dstloc");
            efDstloc.setVisible(false);
        }
        {
            efSupnum = segDef.createEntryField("supnum");
            efSupnum.setVisible(false);
        }
        {
            efLodnum = segDef.createEntryField("lodnum");
            efLodnum.setVisible(false);
        }
        {
            efStoloc = segDef.createEntryField("stoloc");
            efStoloc.setVisible(false);
        }
        {
            efInvnum = segDef.createEntryField("invnum");
            efInvnum.setVisible(false);
        }
        {
            // Holds "1" or "0"; both the back key and onFormEntry branch on whether it verifies
            // against "1".
            efComefromputtostore =
                    segDef.createEntryField("ComeFromPutToStore");
            efComefromputtostore.setVisible(false);
        }
        {
            efTrknum = segDef.createEntryField("trknum");
            efTrknum.setVisible(false);
        }
        {
            efClientId = segDef.createEntryField("client_id");
            efClientId.setVisible(false);
        }
        {
            efNxtseq = segDef.createEntryField("nxtseq");
            efNxtseq.setVisible(false);
        }
        this.frmMain.setTitle("ttlCartonComplete"); //$NON-NLS-1$
        {
            // The only visible field; setEntryRequired makes the user supply the carton or pallet
            // identifier before the form moves on.
            efInvid = segDef.createEntryField("invid", "LblInvid"); //$NON-NLS-1$ //$NON-NLS-2$
            efInvid.setEnabled(true);
            efInvid.setVisible(true);
            efInvid.setEntryRequired(true);

            // Field-exit handler that runs the whole completion chain for the scanned identifier.
            actInvid = new CrtnIdActions();

            efInvid.addWidgetAction(actInvid);
        }
        // The standard cancel command is removed so that backing out goes only through
        // FkeyBackCommand, which knows whether to return to PUT_TO_STORE.
        this.frmMain.unbind(this.frmMain.getCancelCommand());

        // Hidden from the command list but still reachable through the F-key back key bound below.
        cmdFkeyBack = new FkeyBackCommand();
        cmdFkeyBack.setVisible(false);
        this.frmMain.bind(cmdFkeyBack);
        cmdFkeyBack.bind(MtfConstants.VK_FKEY_BACK); //$NON-NLS-1$
    }

    //-------------------------------------------------------------------------
    //  run
    //-------------------------------------------------------------------------
    public void run() throws XInvalidState, XInvalidRequest, XInvalidArg,
                             XFailedRequest, XFormAlreadyOnStack {
        // Hands control to the form; from here on, work happens only in the widget action and
        // command callbacks.
        this.frmMain.interact();
    }

    //-------------------------------------------------------------------------
    //  Command Class Definitions
    //-------------------------------------------------------------------------

    private class FkeyBackCommand extends ACommand {

        private static final long serialVersionUID = 0L;

        public FkeyBackCommand() {
            super("cmdFkeyBack", "FkeyBack", "lblFkeyBack", '1'); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        }

        /**
         * Picks where the back key leads. If the form was reached from put-to-store ("1"), the
         * flag is reset to "0" before a new PUT_TO_STORE form logic is started. This keeps the
         * next entry from treating the form as a put-to-store return. If the flag is "0", the form
         * simply steps back. Any other verify result does nothing.
         */
        public void execute(IContainer _container) throws NullPointerException,
                                                          ClassNotFoundException,
                                                          XFormAlreadyOnStack,
                                                          XInvalidState,
                                                          XInvalidRequest,
                                                          XInvalidArg,
                                                          XFailedRequest,
                                                          MocaException {
            AFormLogic newFrm = null;

            //Stack Formlogic or Continue based upon Selection
            if (CMtfUtil.verify(efComefromputtostore.getText(), "1") == 1) { //$NON-NLS-1$
                efComefromputtostore.setText("0"); //$NON-NLS-1$
                newFrm =
                        PutstoreCartonComplete.this.display.createFormLogic("PUT_TO_STORE"); //$NON-NLS-1$
                newFrm.run();
            }
            else if (CMtfUtil.verify(efComefromputtostore.getText(), "1") == 0) { //$NON-NLS-1$
                frmMain.formBack();
            }
        }
    }

    //-------------------------------------------------------------------------
    //  Widget Action Definitions
    //-------------------------------------------------------------------------

    private class PutstoreCartonCompleteActions extends CWidgetActionAdapter {

        /**
         * Both branches clear the form. When the flag verifies as "1", it is written back after
         * clearForm so that clearing does not lose the put-to-store origin that FkeyBackCommand
         * relies on. Always returns true.
         */
        public boolean onFormEntry(IForm _frm) throws Exception {
            if (CMtfUtil.verify(efComefromputtostore.getText(), "1") == 1) { //$NON-NLS-1$
                frmMain.clearForm();
                efComefromputtostore.setText("1"); //$NON-NLS-1$
            }
            else if (CMtfUtil.verify(efComefromputtostore.getText(), "1") == 0) { //$NON-NLS-1$
                frmMain.clearForm();
            }

            return true;
        }

        /**
         * Clears every field on exit, so stale identifiers and locations never carry over to the
         * next visit.
         */
        public boolean onFormExit(IForm _frm) throws Exception {
            frmMain.clearForm();

            return false;
        }
    }

    /**
     * Handles exit from the invid field. Each step calls a server command, catches MocaException
     * into retStatus instead of letting it propagate, and then decides from retStatus whether to
     * continue. Steps exchange data through the local strings, the pack flags and the hidden entry
     * fields.
     */
    private class CrtnIdActions extends CWidgetActionAdapter {

        /**
         * Returns true when the field may be left, or CMtfUtil.reenter("") after showing an error
         * or a prompt. Several steps run server commands that change data before the later checks,
         * so an error return can come after earlier steps have already taken effect.
         */
        public boolean onFieldExit(IInteractiveWidget _ef) throws Exception {
            AFormLogic newFrm = null;
            MocaResults rs = session.getGlobalMocaResults();
            int retStatus = 0;
            String strColnam = ""; //$NON-NLS-1$
            String strLodnum = ""; //$NON-NLS-1$
            String strSubnum = ""; //$NON-NLS-1$
            String strStoloc = ""; //$NON-NLS-1$
            // Area pack flags for pallets and cartons; both stay 0 unless the area lookup
            // succeeds, and they decide whether allocation and the device move happen.
            int dstr_pck_pal_flg = 0;
            int dstr_pck_ctn_flg = 0;
            // Set to 1 once an existing pending location is found, which skips allocating a new
            // one.
            int idHasPendingLoc = 0;
            // Becomes 1 when no receiving line is found for the inventory; that case skips the
            // GET_SERVICES exit-point form.
            int outbound_flg = 0;

            // The chain runs only when CMtfUtil.length reports 1 for the field; any other value
            // skips to return true with no server call.
            if (CMtfUtil.length(efInvid) == 1) {
                /*
                 * Validate Crtn_Id/Plt_Id and get all the required info to
                 * complete the Crtn/Plt
                 */
                try {
                    rs = null;
                    retStatus = 0;

                    // validate input and get the column name, location and
                    // pallet id for it
                    rs =
                            session.executeDSQL(" get translated inventory identifier "   //$NON-NLS-1$
                                                + "   where id = '" //$NON-NLS-1$
                                                + String.valueOf(efInvid.getText()).replace("'", "''") + "' "   //$NON-NLS-1$
                                                + "     and wh_id      = '" //$NON-NLS-1$
                                                + display.getVariable("global.wh_id") + "' "); //$NON-NLS-1$ //$NON-NLS-2$
                }
                catch (MocaException e) {
                    // A failure here leaves retStatus nonzero and skips the block below, which
                    // ends at the errInvalidInvtid prompt near the end of the method.
                    retStatus = e.getErrorCode();
                }

                if (rs != null && retStatus == 0) {
                    rs.next();
                    strColnam = rs.getString("colnam"); //$NON-NLS-1$
                    strStoloc = rs.getString("stoloc"); //$NON-NLS-1$
                    // The storage location and load are saved to hidden fields whatever kind of
                    // identifier was scanned. The stoloc feeds the area and destination queries,
                    // and the lodnum feeds the device_context row and DEPOSIT_A.
                    strLodnum = rs.getString("lodnum"); //$NON-NLS-1$
                    
                    efStoloc.setText(strStoloc);
                    efLodnum.setText(strLodnum);
                    
                    // Pallet ids keep the lodnum read above. Carton ids also capture the subnum,
                    // which the later steps use instead of the lodnum. Any other column is
                    // rejected, the field is cleared and the user must scan again.
                    if (strColnam.equals("lodnum")) { //$NON-NLS-1$
                        strLodnum = rs.getString("lodnum"); //$NON-NLS-1$
                    }
                    else if (strColnam.equals("subnum")) { //$NON-NLS-1$
                        strSubnum = rs.getString("subnum"); //$NON-NLS-1$
                    }
                    else {
                        //user input has to be a pallet ID or carton ID
                        display.beep();
                        frmMain.promptMessageAnyKey("errInvalidInvtid"); //$NON-NLS-1$
                        efInvid.clear();
                        return CMtfUtil.reenter(""); //$NON-NLS-1$
                    }
                    /*
                     * Retrieve pallet and carton pack request flags
                     */

                    try {
                        rs = null;
                        retStatus = 0;

                        // get the pack pallet flag and pack carton flag since
                        // value can be changed
                        rs =
                                session.executeDSQL(" [select aremst.dstr_pck_pal_flg, aremst.dstr_pck_ctn_flg"//$NON-NLS-1$
                                                    + "     from aremst, locmst" //$NON-NLS-1$
                                                    + "    where aremst.arecod = locmst.arecod" //$NON-NLS-1$
                                                    + "     and locmst.stoloc = '" //$NON-NLS-1$
                                                    + escapeQuotes(efStoloc.getText()) + "' " //$NON-NLS-1$
                                                    + "     and aremst.dstr_flg = 1 " //$NON-NLS-1$
                                                    + "     and locmst.wh_id  = '" //$NON-NLS-1$
                                                    + display.getVariable("global.wh_id") + "' ]"); //$NON-NLS-1$ //$NON-NLS-2$
                    }
                    catch (MocaException e) {
                        retStatus = e.getErrorCode();
                    }

                    // If the lookup throws, both flags stay 0 and processing continues without
                    // allocation or the device move.
                    if (rs != null && retStatus == 0) {
                        rs.next();
                        dstr_pck_pal_flg = rs.getInt("dstr_pck_pal_flg"); //$NON-NLS-1$
                        dstr_pck_ctn_flg = rs.getInt("dstr_pck_ctn_flg"); //$NON-NLS-1$
                    }
                    
                    /*******************************************************
                     * Retrieve ASN information to populate some fields
                     ******************************************************/
                    try {
                        rs = null;
                        retStatus = 0;

                        // Fetches one receiving line for the inventory: by lodnum for pallets, by
                        // subnum for cartons, and only for detail rows that carry a wrkref.
                        rs =
                                session.executeDSQL("[select rcvlin.trknum, rcvlin.supnum, rcvlin.invnum, rcvlin.client_id " //$NON-NLS-1$
                                                    + "    from invdtl, rcvlin ,invlod, invsub" //$NON-NLS-1$
                                                    + "   where invsub.lodnum = invlod.lodnum " //$NON-NLS-1$
                                                    + (strColnam.equals("lodnum")? (" and invlod.lodnum = '" + escapeQuotes(strLodnum) + "'"): (" and invdtl.subnum = '" + escapeQuotes(strSubnum) + "'"))
                                                    + "    and invdtl.subnum = invsub.subnum "    //$NON-NLS-1$
                                                    + "    and rcvlin.rcvkey = invdtl.rcvkey " //$NON-NLS-1$
                                                    + "    and invdtl.wrkref is not NULL " //$NON-NLS-1$
                                                    + "    and rownum < 2 " //$NON-NLS-1$
                                                    + "  order by invdtl.rcvkey]"); //$NON-NLS-1$
                    }
                    catch (MocaException e) {
                        retStatus = e.getErrorCode();
                    }

                    if (rs != null && retStatus == 0) {
                        retStatus = CMtfUtil.getResults(display); // Indicate
                                                                  // results
                                                                  // set
                        rs = session.getGlobalMocaResults();
                    }

                    // No rows is not an error here. It marks the inventory as outbound (no
                    // receiving line), which later suppresses the inbound exit-point form.
                    if (retStatus == WMDErrors.eDB_NO_ROWS_AFFECTED) {
                        outbound_flg = 1;
                    }

                    // Any other failure aborts. On success the four receiving values go to hidden
                    // fields for GET_SERVICES.
                    if (retStatus != 0 && retStatus != WMDErrors.eDB_NO_ROWS_AFFECTED) {
                        display.beep();
                        frmMain.displayErrorMessage();
                        return CMtfUtil.reenter(""); //$NON-NLS-1$
                    }
                    else {
                        if (retStatus == 0) {
                            efTrknum.setText(CMtfUtil.getValue(rs, "trknum")); //$NON-NLS-1$
                            efSupnum.setText(CMtfUtil.getValue(rs, "supnum")); //$NON-NLS-1$
                            efInvnum.setText(CMtfUtil.getValue(rs, "invnum")); //$NON-NLS-1$
                            efClientId.setText(CMtfUtil.getValue(rs, "client_id")); //$NON-NLS-1$
                        }
                    }
                    
                    /*******************************************************
                     * 
                     * validate the distribution destination
                     * 
                     ******************************************************/

                    try {
                        rs = null;
                        retStatus = 0;

                        // Cartons are validated by crtn_id and pallets by pallet_id, both against
                        // the saved stoloc.
                        if (strColnam.equals("subnum")) { //$NON-NLS-1$

                            rs =
                                    session.executeDSQL("validate rf destination for distribution" //$NON-NLS-1$
                                                        + " where crtn_id = '" //$NON-NLS-1$
                                                        + escapeQuotes(strSubnum) + "'" //$NON-NLS-1$
                                                        + " and wh_id = '" //$NON-NLS-1$
                                                        + display.getVariable("global.wh_id") + "'" //$NON-NLS-1$ //$NON-NLS-2$
                                                        + " and stoloc = '" + escapeQuotes(efStoloc.getText()) + "'"); //$NON-NLS-1$ //$NON-NLS-2$
                        }
                        else {
                            rs =
                                    session.executeDSQL("validate rf destination for distribution" //$NON-NLS-1$
                                                        + " where pallet_id = '" //$NON-NLS-1$
                                                        + escapeQuotes(strLodnum) + "'" //$NON-NLS-1$
                                                        + " and wh_id = '" //$NON-NLS-1$
                                                        + display.getVariable("global.wh_id") + "'" //$NON-NLS-1$ //$NON-NLS-2$
                                                        + " and stoloc = '" + escapeQuotes(efStoloc.getText()) + "'"); //$NON-NLS-1$ //$NON-NLS-2$
                        }
                    }
                    catch (MocaException e) {
                        retStatus = e.getErrorCode();
                    }

                    // Success and the two "already completed" codes all continue. Any other error
                    // goes to the else branch, which shows the error and makes the user re-enter.
                    if (retStatus == 0 || retStatus == WMDErrors.eINT_COMPLETED_CARTON
                        || retStatus == WMDErrors.eINT_COMPLETED_LOAD) {

                        // An already-completed carton or load continues only when the Yes/No
                        // prompt returns 1; any other answer clears the field and keeps the user
                        // on it.
                        if (retStatus != 0 && frmMain.promptMessageYN("stsCartonHasBeenCompleted") != 1) { //$NON-NLS-1$
                            efInvid.clear();
                            return CMtfUtil.reenter(""); //$NON-NLS-1$
                        }

                        /*******************************************************
                         * 
                         * check if allocation is needed
                         * 
                         ******************************************************/

                        if ((strColnam.equals("subnum") && dstr_pck_ctn_flg == 1) //$NON-NLS-1$
                            || (strColnam.equals("lodnum") && dstr_pck_pal_flg == 1)) { //$NON-NLS-1$

                            try {
                                rs = null;
                                retStatus = 0;

                                // Looks up a pending location for the load. If the query throws,
                                // idHasPendingLoc stays 0, so allocation runs below instead.
                                rs =
                                        session.executeDSQL("[select pndloc" //$NON-NLS-1$
                                                            + "    from nxtloc_view" //$NON-NLS-1$
                                                            + "   where lodnum = '" //$NON-NLS-1$
                                                            + escapeQuotes(strLodnum) + "'" //$NON-NLS-1$
                                                            + "    and wrkref is not null]"); //$NON-NLS-1$
                                rs.next();
                                efDstloc.setText(rs.getString("pndloc")); //$NON-NLS-1$
                                idHasPendingLoc = 1;
                            }
                            catch (MocaException e) {
                                retStatus = e.getErrorCode();
                            }

                        }

                        try {
                            rs = null;
                            retStatus = 0;

                            // Allocates only when a next location is needed and no pending one was
                            // found. Otherwise rs stays null and retStatus stays 0, so the result
                            // handling is skipped.
                            if (strColnam.equals("subnum") && dstr_pck_ctn_flg == 1 //$NON-NLS-1$
                                && idHasPendingLoc == 0)
                                rs =
                                        session.executeDSQL("allocate location where subnum = '" //$NON-NLS-1$
                                                            + escapeQuotes(strSubnum) + "'"); //$NON-NLS-1$
                            else if (strColnam.equals("lodnum") && dstr_pck_pal_flg == 1 //$NON-NLS-1$
                                     && idHasPendingLoc == 0)
                                rs =
                                        session.executeDSQL("allocate location where lodnum = '" //$NON-NLS-1$
                                                            + escapeQuotes(strLodnum) + "'"); //$NON-NLS-1$
                        }
                        catch (MocaException e) {
                            retStatus = e.getErrorCode();
                        }

                        if (rs != null && retStatus == 0) {
                            retStatus = CMtfUtil.getResults(display); // Indicate
                                                                      // results
                                                                      // set
                            rs = session.getGlobalMocaResults();
                        }

                        // An allocation failure stops the whole process before the inventory is
                        // closed.
                        if (retStatus != 0) {
                            display.beep();
                            frmMain.displayErrorMessage();
                            return CMtfUtil.reenter(""); //$NON-NLS-1$
                        }

                        // An allocated location is copied to the hidden destination field only
                        // when no pending location was found. A pending location was already
                        // stored when it was found.
                        if (retStatus == 0 && idHasPendingLoc == 0) {
                            efDstloc.setText(CMtfUtil.getValue(rs, "nxtloc")); //$NON-NLS-1$
                        }

                    }
                    else {
                        display.beep();
                        frmMain.displayErrorMessage();
                        return CMtfUtil.reenter(""); //$NON-NLS-1$
                    }

                    // complete the carton
                    try {
                        rs = null;
                        retStatus = 0;
                        
                        // Closes the pallet by lodnum or the carton by subnum, passing the
                        // matching column name so the server knows which one was given.
                        if (strColnam.equals("lodnum")) { //$NON-NLS-1$
                            rs =
                                    session.executeDSQL("process rf close inventory for distribution" //$NON-NLS-1$
                                                        + "  where invid = '" //$NON-NLS-1$
                                                        + escapeQuotes(strLodnum) + "'" //$NON-NLS-1$
                                                        + " and colnam = '" //$NON-NLS-1$
                                                        + escapeQuotes(strColnam) + "' "); //$NON-NLS-1$

                        } else {
                            rs =
                                    session.executeDSQL("process rf close inventory for distribution" //$NON-NLS-1$
                                                        + "  where invid = '" //$NON-NLS-1$
                                                        + escapeQuotes(strSubnum) + "'" //$NON-NLS-1$
                                                        + " and colnam = '" //$NON-NLS-1$
                                                        + escapeQuotes(strColnam) + "' "); //$NON-NLS-1$
                        }
                            
                    }
                    catch (MocaException e) {
                        retStatus = e.getErrorCode();
                    }

                    if (retStatus != 0) {
                        display.beep();
                        frmMain.displayErrorMessage();
                        return CMtfUtil.reenter(""); //$NON-NLS-1$
                    }

                    if (retStatus == 0) {
                        frmMain.promptMessageAnyKey("stsCartonCompleted"); //$NON-NLS-1$

                        // Inbound inventory (a receiving line was found) runs the INVCMPL exit
                        // point interactively through GET_SERVICES, passing the receiving values
                        // and the scanned identifier as form variables.
                        if (outbound_flg == 0) {
                            //go to exit point service
                            display.setVariable("GET_SERVICES.exitpnt_typ", "SERVICE-INBOUND"); //$NON-NLS-1$ //$NON-NLS-2$
                            display.setVariable("GET_SERVICES.exitpnt", "INVCMPL"); //$NON-NLS-1$ //$NON-NLS-2$
                            display.setVariable("GET_SERVICES.trknum", efTrknum.getText()); //$NON-NLS-1$
                            display.setVariable("GET_SERVICES.supnum", efSupnum.getText()); //$NON-NLS-1$
                            display.setVariable("GET_SERVICES.invnum", efInvnum.getText()); //$NON-NLS-1$
                            display.setVariable("GET_SERVICES.client_id", efClientId.getText()); //$NON-NLS-1$
                            display.setVariable("GET_SERVICES.invtid", efInvid.getText()); //$NON-NLS-1$
                            newFrm =
                                    display.createFormLogic("GET_SERVICES", MtfConstants.EFlow.SHOW_FORM); //$NON-NLS-1$
                            newFrm.run();
                        }

                        // Background services always run after a successful close and always use
                        // the lodnum, even for cartons. A failure here is shown to the user but
                        // does not stop the remaining steps.
                        try {
                            // evoke exitpoint INVCMPL
                            rs = null;
                            rs =
                                    session.executeCommand("process background services  " //$NON-NLS-1$
                                                           + " where lodnum = '"   //$NON-NLS-1$
                                                           + escapeQuotes(strLodnum) + "'" //$NON-NLS-1$
                                                           + "    and exitpnt = '" //$NON-NLS-1$
                                                           + "INVCMPL" + "'" //$NON-NLS-1$ //$NON-NLS-2$
                                                           + "    and wh_id = '" //$NON-NLS-1$
                                                           + display.getVariable("global.wh_id") + "'"); //$NON-NLS-1$ //$NON-NLS-2$
                        }
                        catch (MocaException e) {
                            display.beep();
                            frmMain.displayErrorMessage(e);
                        }

                        if (retStatus != 0) {
                            display.beep();
                            frmMain.displayErrorMessage();
                        }

                    }

                    /*******************************************************
                     * 
                     * save location to device context
                     * and issue move command
                     * 
                     ******************************************************/

                    if ((strColnam.equals("subnum") && dstr_pck_ctn_flg == 1) //$NON-NLS-1$
                        || (strColnam.equals("lodnum") && dstr_pck_pal_flg == 1)) { //$NON-NLS-1$

                        try {
                            rs = null;
                            retStatus = 0;

                            // Computes the next sort sequence for this device's
                            // split_trn_lod|nxtloc entries. For example, existing srtseq values 0
                            // and 1 give nxtseq 2. With no matching rows the grouped query returns
                            // nothing.
                            rs =
                                    session.executeDSQL("[select max(srtseq)+1 nxtseq into :nxtseq from device_context " //$NON-NLS-1$
                                                        + "where devcod = '" //$NON-NLS-1$
                                                        + display.getVariable("global.devcod") //$NON-NLS-1$
                                                        + "' and wh_id = '" //$NON-NLS-1$
                                                        + display.getVariable("global.wh_id") //$NON-NLS-1$
                                                        + "' and dev_varnam = 'split_trn_lod|nxtloc' " //$NON-NLS-1$
                                                        + "group by devcod, wh_id, dev_varnam" //$NON-NLS-1$
                                                        + " ]"); //$NON-NLS-1$
                        }
                        catch (MocaException e) {
                            retStatus = e.getErrorCode();
                        }

                        if (rs != null && retStatus == 0) {
                            retStatus = CMtfUtil.getResults(display); // Indicate
                                                                      // results
                                                                      // set
                            rs = session.getGlobalMocaResults();
                        }

                        // Special case: If no records exist in the device
                        // context, then set the nxtseq = 0
                        if (retStatus == WMDErrors.eDB_NO_ROWS_AFFECTED) {
                            efNxtseq.setText("0"); //$NON-NLS-1$
                        }

                        // Move the inventory onto the device
                        try {
                            rs = null;
                            retStatus = 0;
                            // Moves the pallet or carton to a location named by the device code,
                            // under activity code PUTSTOCMP, so the inventory ends up on the
                            // handheld's device.
                            if (strColnam.equals("lodnum")) { //$NON-NLS-1$
                                rs =
                                    session.executeDSQL(" move inventory " //$NON-NLS-1$
                                                        + "     where lodnum = '"   //$NON-NLS-1$
                                                        + escapeQuotes(strLodnum) + "' " //$NON-NLS-1$
                                                        + "       and dstloc = '" //$NON-NLS-1$
                                                        + display.getVariable("global.devcod") + "'" //$NON-NLS-1$ //$NON-NLS-2$
                                                        + "       and wh_id  = '" //$NON-NLS-1$
                                                        + display.getVariable("global.wh_id") + "'" //$NON-NLS-1$ //$NON-NLS-2$
                                                        + "       and actcod = '" //$NON-NLS-1$
                                                        + "PUTSTOCMP" + "'"); //$NON-NLS-1$ //$NON-NLS-2$
                            } else {
                                rs =
                                    session.executeDSQL(" move inventory " //$NON-NLS-1$
                                                        + "     where subnum = '"   //$NON-NLS-1$
                                                        + escapeQuotes(strSubnum) + "' " //$NON-NLS-1$
                                                        + "       and dstloc = '" //$NON-NLS-1$
                                                        + display.getVariable("global.devcod") + "'" //$NON-NLS-1$ //$NON-NLS-2$
                                                        + "       and wh_id  = '" //$NON-NLS-1$
                                                        + display.getVariable("global.wh_id") + "'" //$NON-NLS-1$ //$NON-NLS-2$
                                                        + "       and actcod = '" //$NON-NLS-1$
                                                        + "PUTSTOCMP" + "'"); //$NON-NLS-1$ //$NON-NLS-2$
                            }
                        }
                        catch (MocaException e) {
                            retStatus = e.getErrorCode();
                        }

                        if (retStatus != 0) {
                            display.beep();
                            frmMain.displayErrorMessage();
                            return CMtfUtil.reenter(""); //$NON-NLS-1$
                        }

                        //insert locations to device_context
                        try {
                            rs = null;
                            retStatus = 0;
                            // Stores the load and its destination as a single value joined by a
                            // pipe: load L1 with destination D1 becomes "L1|D1" at sequence
                            // nxtseq. The user id fills both audit columns.
                            rs =
                                    session.executeDSQL("[insert into device_context " //$NON-NLS-1$
                                                        + "(devcod, wh_id, dev_varnam, srtseq, value, ins_dt, last_upd_dt, ins_user_id, last_upd_user_id) " //$NON-NLS-1$
                                                        + "  values ('" //$NON-NLS-1$
                                                        + display.getVariable("global.devcod") //$NON-NLS-1$
                                                        + "', '" //$NON-NLS-1$
                                                        + display.getVariable("global.wh_id") //$NON-NLS-1$
                                                        + "', 'split_trn_lod|nxtloc', " //$NON-NLS-1$
                                                        + efNxtseq.getText()
                                                        + "  ,  '" + escapeQuotes(efLodnum.getText()) + "'||'|'||'" + escapeQuotes(efDstloc.getText()) //$NON-NLS-1$ //$NON-NLS-2$
                                                        + "', sysdate, sysdate, '" //$NON-NLS-1$
                                                        + display.getVariable("global.usr_id") //$NON-NLS-1$
                                                        + "', '" //$NON-NLS-1$
                                                        + display.getVariable("global.usr_id") //$NON-NLS-1$
                                                        + "')]"); //$NON-NLS-1$
                        }
                        catch (MocaException e) {
                            retStatus = e.getErrorCode();
                        }

                        if (retStatus != 0) {
                            display.beep();
                            frmMain.displayErrorMessage();
                            return CMtfUtil.reenter(""); //$NON-NLS-1$
                        }

                        // DEPOSIT_A gets the load and this form's name, so it knows which load to
                        // deposit and which form sent it.
                        if (retStatus == 0) {
                            display.setVariable("DEPOSIT_A.lodnum", efLodnum.getText()); //$NON-NLS-1$
                            display.setVariable("DEPOSIT_A.prvfrm", "PUTSTORE_CARTON_COMPLETE"); //$NON-NLS-1$ //$NON-NLS-2$
                            newFrm =
                                    display.createFormLogic("DEPOSIT_A"); //$NON-NLS-1$
                            newFrm.run();
                        }
                    }
                }

                // Reached with a nonzero status mainly when the identifier lookup failed. The user
                // sees the invalid-identifier message and the field is cleared for a new scan.
                if (retStatus != 0) {
                    display.beep();
                    frmMain.promptMessageAnyKey("errInvalidInvtid"); //$NON-NLS-1$
                    efInvid.clear();
                    return CMtfUtil.reenter(""); //$NON-NLS-1$
                }
            }
            return true;
        }
    }

    /**
     * Doubles each single quote so the value can sit inside a quoted literal in a command string;
     * for example, ab'c becomes ab''c. String.valueOf turns a null argument into the text "null".
     */
    private static String escapeQuotes(String value) {
        return String.valueOf(value).replace("'", "''"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    // Implementation Variables
    public IWidgetActionValidator actPutstoreCartonComplete;
    public IFormSegment segDef;
    /**
     * Put-to-store origin flag; see FkeyBackCommand and onFormEntry.
     */
    public IEntryField efComefromputtostore;
    public IEntryField efClientId;
    public IEntryField efInvid;
    public IWidgetActionValidator actInvid;
    /**
     * Next destination location, from either the pending location or a new allocation; it is
     * written into the device_context value.
     */
    public IEntryField efDstloc;
    public IEntryField efInvnum;
    /**
     * Load number from the identifier lookup; it goes to device_context and DEPOSIT_A.
     */
    public IEntryField efLodnum;
    /**
     * Sort sequence for the device_context insert.
     */
    public IEntryField efNxtseq;
    public IEntryField efStoloc;
    public IEntryField efSupnum;
    public IEntryField efTrknum;
    /**
     * Back command bound to the F-key back key in place of the standard cancel command.
     */
    public ICommand cmdFkeyBack;
}
