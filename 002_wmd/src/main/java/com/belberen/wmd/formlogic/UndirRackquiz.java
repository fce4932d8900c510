/*
 * Drives a handheld form where the user enters an inventory identifier and optional part
 * attributes, then looks up matching inventory and passes the result to a follow-on form. The
 * constructor builds the form, fields and function-key commands and attaches the action adapters,
 * and run shows the form. Exit actions on the part and client fields translate the part through
 * server commands and fill in the other field. On form exit or the goto key, undirRackQuizFormExit
 * turns the entered id into a column name and an actual id. It then stores a detailed or summary
 * result set in the shared utility object and runs RACKQUIZ or INV_SUMMARY_DSP, chosen by a policy
 * variable. The instance fields strColNam, strActualInvId and the load, sub and detail numbers are
 * state shared across that exit processing.
 */
package com.belberen.wmd.formlogic;

import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.NotFoundException;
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
import com.belberen.wmd.mtfutil.CWmdMtfUtil;

import org.apache.log4j.Logger;

/**
 * <p>
 * Undirected Rackquiz.
 * </p>
 **/
public class UndirRackquiz extends AFormLogic {

    // **************************************************
    // Action Objects
    // **************************************************
    private IWidgetActionValidator actUndirRackQuiz;

    // **************************************************
    // Segment Objects
    // **************************************************
    private IFormSegment  segDef;

    // **************************************************
    // Field Objects
    // **************************************************
    private IEntryField   efInvId;

    private IEntryField   efLotNum;

    private IEntryField   efSupLotNum;

    private IEntryField   efOrgCod;

    /**
     * Hidden when the form is built; onFormEntry decides on every entry whether it is shown, based
     * on the variable named by is3PLInstalled.
     */
    private IEntryField   efPrtClientId;
    private IWidgetActionValidator actPrtClientId;

    private IEntryField   efPrtNum;
    private IWidgetActionValidator actPrtNum;

    /**
     * A disabled marker field holding "*"; setPrtnumIndicator shows it only while the part number
     * text is longer than the part field's width.
     */
    private IEntryField   efPrtnumInd;

    private IEntryField   efRevLvl;

    private IEntryField   efSupNum;

    private IEntryField   efFtpCod;

    private IEntryField    efInvSts;

    private ICommand       cmdFkeyItmDtl;

    /**
     * Starts as the entered id text and is replaced by the translated stoloc column when
     * translation succeeds.
     */
    private String         strTrnsStoLoc;

    /**
     * Value sent as actual_invid in the detailed query; picked from the translated columns
     * according to strColNam.
     */
    private String         strActualInvId;

    /**
     * Column name returned by the id translation; stays empty when no id is entered, which lets
     * the lookup run on part attributes alone.
     */
    private String         strColNam;

    private String         strLodNum = "";

    private String         strSubNum;

    /**
     * Has no initial value and is set only by a successful id translation.
     */
    private String         strDtlNum;

    /**
     * Holds the name of a display variable, not its value; each check reads that variable afresh
     * and compares it with "Y".
     */
    private String         is3PLInstalled;

    /**
     * Read once in the constructor from the global variables and passed into every server command
     * of this form.
     */
    private String         whId;

    private String         usrId;

    private ICommand       cmdFkeyBack;

    /**
     * Bound to the done key; runs the same exit processing as leaving the form.
     */
    public ICommand        cmdFkeyGoto;
    
    /**
     * Utility object taken from the session's global object map; exit processing stores result
     * sets on it for the next form to read, so the "WMDMTF" entry must be present when this form
     * is built.
     */
    private final CWmdMtfUtil wmdMtf;

    /**
     * Log4j Logger
     */
    private static final Logger log = Logger.getLogger(UndirRackquiz.class);

    /**
     * <p>
     * Builds the undirected rackquiz form with its fields and commands.
     * </p>
     * 
     * @param dsp
     * @throws Exception
     */
    public UndirRackquiz(IDisplay dsp) throws Exception {
        // display, session and frmMain are not declared in this class, so they come from
        // AFormLogic after this call.
        super(dsp);
        strColNam = "";
        strActualInvId = "";
        strTrnsStoLoc = "";
        strSubNum = "";

        // Get local variables
        whId = display.getVariable("global.wh_id");
        usrId = display.getVariable("global.usr_id");

        frmMain = display.createForm("UNDIR_RACKQUIZ");
        frmMain.setTitle("ttlUndirRackQuiz");

        // The form-level adapter handles both form entry (reset and defaults) and form exit (the
        // inventory lookup).
        actUndirRackQuiz = new UndirRackquizActions();
        frmMain.addWidgetAction(actUndirRackQuiz);

        segDef = frmMain.createSegment("segDef", false);

        // Stores the variable key so onFormEntry and the part field action read the current
        // setting each time instead of a copy taken here.
        is3PLInstalled = "INIT_POLICIES.is3plinstalled";

        efInvId = segDef.createEntryField("invid", "lblInvtId");

        efPrtNum = segDef.createEntryField("prtnum", "lblPrtNum");
        actPrtNum = new PrtnumActions();
        efPrtNum.addWidgetAction(actPrtNum);

        efPrtClientId = segDef.createEntryField("prt_client_id", "lblClientId");
        efPrtClientId.setVisible(false);
        actPrtClientId = new PrtClientIdActions();
        efPrtClientId.addWidgetAction(actPrtClientId);

        efLotNum = segDef.createEntryField("lotnum", "lblLotNum");

        efSupLotNum = segDef.createEntryField("sup_lotnum", "lblSupLotNum");

        efOrgCod = segDef.createEntryField("orgcod", "lblOrgCod");

        efRevLvl = segDef.createEntryField("revlvl", "lblRevLvl");

        efSupNum = segDef.createEntryField("supnum", "lblSupNum");

        efInvSts = segDef.createEntryField("invsts", "lblInvSts");

        efFtpCod = segDef.createEntryField("ftpcod", "lblFtpCod");

        cmdFkeyGoto = new FkeyGotoCommand();
        cmdFkeyGoto.setVisible(false);
        frmMain.bind(cmdFkeyGoto);
        // Hidden but still bound, so the done key starts exit processing without a visible
        // command.
        cmdFkeyGoto.bind(WMDConstants.VK_FKEY_DONE);

        efPrtnumInd = segDef.createEntryField("PrtnumInd");
        efPrtnumInd.setEnabled(false);
        efPrtnumInd.setVisible(false);
        // The marker starts as "*" and is turned on or off only by setPrtnumIndicator and the part
        // field failure path.
        efPrtnumInd.setText("*");

        cmdFkeyItmDtl = new FkeyItmDtlCommand();
        cmdFkeyItmDtl.setVisible(false);
        frmMain.bind(cmdFkeyItmDtl);
        cmdFkeyItmDtl.bind(WMDConstants.VK_FKEY_ITMDTL);

        // The stock cancel command is removed and replaced by a back command on the back key,
        // which calls formBack.
        frmMain.unbind(frmMain.getCancelCommand());
        cmdFkeyBack = new FkeyBackCommand();
        cmdFkeyBack.setVisible(false);
        frmMain.bind(cmdFkeyBack);
        cmdFkeyBack.bind(MtfConstants.VK_FKEY_BACK);
        
        // Fetched once; later calls to setRackQuizRS and setSummaryDspRS go through this
        // reference.
        wmdMtf = (CWmdMtfUtil) session.getGlobalObjMap().get("WMDMTF");
        
        log.trace("Succesfully instantiated [" + this.getClass().getName()
                + "] form class.");
    }

    /**
     * Shows the form; the actions and commands attached in the constructor fire during this
     * interaction.
     */
    public void run() throws XInvalidState, XInvalidRequest, XInvalidArg,
        XFailedRequest, XFormAlreadyOnStack {
        frmMain.interact();
    }

    /**
     * Returns to the previous form through formBack instead of using the unbound cancel command.
     */
    private class FkeyBackCommand extends ACommand {
        private static final long serialVersionUID = 0L;
        
        public FkeyBackCommand()
        {
            super("cmdFkeyBack", "FkeyBack", "lblFkeyBack", '1');
        }

        @Override
        public void execute(IContainer container) throws XFormAlreadyOnStack {
            frmMain.formBack();
        }
    }

    /**
     * When the user leaves the client id field, a part and client pair is validated first, and
     * then the client alone is checked against the user's clients.
     */
    private class PrtClientIdActions extends CWidgetActionAdapter {

        public boolean onFieldExit(IInteractiveWidget ef) throws Exception {

            // initialize
            MocaResults rs = session.getGlobalMocaResults();

            // Runs only when both fields have text; the first returned row rewrites both fields
            // with the translated part number and client id.
            if ((efPrtNum.getText().length() > 0)
                && (efPrtClientId.getText().length() > 0)) {
                try {
                    rs = null;
                    rs =
                        session.executeDSQL(
                            "get translated part number "
                                + "    where inpval        = '"
                                + escapeQuotes(efPrtNum.getText())
                                + "'"
                                + "      and prt_client_id = '"
                                + escapeQuotes(efPrtClientId.getText())
                                + "'"
                                + "      and wh_id         = '"
                                + escapeQuotes(whId)
                                + "'");

                    rs.next();
                    efPrtNum.setText(rs.getString("inpval"));
                    efPrtClientId.setText(rs.getString("prt_client_id"));
                }
                catch (MocaException e) {
                    // Returning false keeps the user in the field after the prompt.
                    display.beep();
                    frmMain.promptMessageAnyKey("errInvalidPrtnumClientid");
                    return false;
                }
            }

            // Only a MocaException from this command matters; its rows are not read, so a client
            // the user may not use is rejected through the error path.
            if (efPrtClientId.getText().length() > 0) {
                try {
                    rs = null;
                    rs =
                        session.executeDSQL("list clients for user   "
                            + "where client_id = '"
                            + escapeQuotes(efPrtClientId.getText())
                            + "'" + "    and wh_id     = '"
                            + escapeQuotes(whId) + "'"
                            + "    and usr_id    = '" + escapeQuotes(usrId)
                            + "'");
                }
                catch (MocaException e) {
                    frmMain.displayErrorMessage();
                    return false;
                }
            }

            return true;
        }
    }

    /**
     * When the user leaves the part field, it enforces the forced-entry policy and, unless the 3PL
     * variable is "Y", fills the client id from the part translation.
     */
    private class PrtnumActions extends CWidgetActionAdapter {

        public boolean onFieldExit(IInteractiveWidget ef) throws Exception {

            // initialize
            MocaResults rs = session.getGlobalMocaResults();

            // With the policy at "1", leaving both the inventory id and the part number empty is
            // refused, so at least one search key reaches exit processing.
            if ((display.getVariable("INIT_POLICIES."
                + "inv_dsp_force_entry_enabled").equals("1"))
                && efInvId.getText().isEmpty()
                && efPrtNum.getText().isEmpty()) {
                frmMain.promptMessageAnyKey("errInvidPrtnumEmpty");

                return false;
            }

            // When the 3PL variable is not "Y" the client field is hidden, so the client id comes
            // from the first translated row instead of user input.
            if (!(display.getVariable(is3PLInstalled).equals("Y"))
                && (efPrtNum.getText().length() > 0)) {
                try {
                    rs = null;
                    rs =
                        session.executeDSQL("get translated part number "
                            + "    where inpval = '"
                            + escapeQuotes(efPrtNum.getText())
                            + "'" + "      and wh_id  = '"
                            + escapeQuotes(whId) + "'");
                    rs.next();
                    efPrtClientId.setText(rs.getString("prt_client_id"));
                }
                catch (MocaException e) {
                    display.beep();
                    frmMain.promptMessageAnyKey("errInvalidPrtnum");
                    // Hides the overflow marker because the rejected part text is no longer
                    // considered valid.
                    efPrtnumInd.setVisible(false);
                    return false;
                }

            }

            // Runs only on success, after any translation has replaced the field text.
            setPrtnumIndicator();

            return true;
        }

    }

    /**
     * Handles form entry and exit.
     */
    private class UndirRackquizActions extends CWidgetActionAdapter {

        public boolean onFormEntry(IForm frm) throws Exception {

            // Clears the fields, resets the marker and actual id, then fills the client id with
            // the INIT_POLICIES.client_id default.
            frmMain.clearForm();

            efPrtnumInd.setText("*");
            efPrtnumInd.setVisible(false);
            strActualInvId = "";

            efPrtClientId.setText(display.getVariable("INIT_POLICIES."
                + "client_id"));

            if (!(display.getVariable(is3PLInstalled).equals("Y"))) {
                efPrtClientId.setVisible(false);
            }
            else if (display.getVariable(is3PLInstalled).equals("Y")) {
                efPrtClientId.setEnabled(true);
                efPrtClientId.setVisible(true);
                efPrtClientId.setEntryRequired(false);
            }
            return true;
        }

        /**
         * Always returns false, whatever undirRackQuizFormExit returns.
         */
        public boolean onFormExit(IForm frm) throws Exception {
            undirRackQuizFormExit(frm);
            return false;
        }
    }

    /**
     * Starts the same lookup as leaving the form, using frmMain as the form argument.
     */
    private class FkeyGotoCommand extends ACommand {

        private static final long serialVersionUID = 1L;

        public FkeyGotoCommand() {
            super("cmdFkeyGotoCommand", "FkeyGotoCommand", "lblFkeyGoto", '6');
        }

        public void execute(IContainer _container) throws XInvalidState,
            XInvalidRequest, XInvalidArg, XFailedRequest, NullPointerException,
            ClassNotFoundException, XFormAlreadyOnStack, MocaException {
            undirRackQuizFormExit(frmMain);
        }
    }

    /**
     * Translates the entered id, then either runs an inventory display form or shows a message and
     * runs a fresh copy of this form; every path returns false.
     */
    public boolean undirRackQuizFormExit(IForm frm) throws NullPointerException,
        ClassNotFoundException, XFormAlreadyOnStack, XInvalidState,
        XInvalidRequest, XInvalidArg, XFailedRequest, MocaException {
        AFormLogic newFrm = null;
        MocaResults rs = session.getGlobalMocaResults();

        display.beep();
        frmMain.displayMessage("stsProcessing");

        // Resetting strColNam here means a blank id leaves it empty, which the later condition
        // accepts as a search on the attribute fields only.
        strColNam = "";
        strTrnsStoLoc = efInvId.getText();

        // Translation is attempted only when an id was typed.
        if (efInvId.getText().length() > 0) {
            try {
                rs = null;
                rs =
                    session.executeDSQL("get translated inventory identifier "
                        + "    where id    = '"
                        + escapeQuotes(efInvId.getText()) + "' "
                        + "      and wh_id = '" + escapeQuotes(whId) + "'");

                // Only the first row of the translation is read; all five columns are copied into
                // fields for the mapping below.
                rs.next();
                strColNam = rs.getString("colnam");
                strLodNum = rs.getString("lodnum");
                strSubNum = rs.getString("subnum");
                strDtlNum = rs.getString("dtlnum");
                strTrnsStoLoc = rs.getString("stoloc");

            }

            // invalid id provided to get translated inventory identifier
            catch (MocaException e) {
                // On a failed translation a fresh copy of this form is run. This method returns
                // once it closes.
                display.beep();
                frmMain.promptMessageAnyKey("stsNoRecsMatch");
                frmMain.resetMessageLine();
                newFrm = display.createFormLogic("UNDIR_RACKQUIZ");
                newFrm.run();
                return false;
            }

            // Resolve the actual inventory id from the translated column
            strActualInvId = efInvId.getText();

            if (strColNam.equals("subnum") || strColNam.equals("traknm")) {
                strActualInvId = strSubNum;
            }
            if (strColNam.equals("lodnum")) {
                strActualInvId = strLodNum;
            }
            if (strColNam.equals("dtlnum")) {
                strActualInvId = strDtlNum;
            }
            // UCC columns are changed to their base column so the later query searches by load or
            // sub number; for example colnam "loducc" becomes "lodnum" with the lodnum value as
            // the actual id.
            if (strColNam.equals("loducc")) {
                strColNam = "lodnum";
                strActualInvId = strLodNum;
            }
            if (strColNam.equals("subucc")) {
                strColNam = "subnum";
                strActualInvId = strSubNum;
            }
            if (strColNam.equals("stoloc")) {
                // strColNam Not changed yet
                strActualInvId = strTrnsStoLoc;
            }
        }

        // if the inventory id is a Yard Location, check the Trailer Location
        if (strColNam.equals("stoloc")) {

            // On success both the field text and the actual id become the trailer location. On
            // failure only a message is shown, and processing goes on with the stoloc value from
            // the first translation.
            try {

                rs = null;
                rs =
                    session.executeDSQL(" translate yard location to trailer "
                        + "location" + "      where stoloc = '"
                        + escapeQuotes(efInvId.getText()) + "' "
                        + "       and wh_id = '"
                        + escapeQuotes(whId) + "'");

                rs.next();
                efInvId.setText(rs.getString("stoloc"));
                strActualInvId = efInvId.getText();
            }
            catch (MocaException e) {
                frmMain.promptMessageAnyKey(e.getLocalizedMessage());
            }
        }

        // Accepts a blank id or one of the listed columns. Any other column falls to the else
        // branch; for example "traknm" sets the actual id to the sub number but keeps colnam
        // "traknm", so it ends in stsNoRecsMatch and a fresh form.
        if (efInvId.getText().isEmpty() || strColNam.equals("bldg_id")
            || strColNam.equals("arecod") || strColNam.equals("stoloc")
            || strColNam.equals("lodnum") || strColNam.equals("subnum")
            || strColNam.equals("dtlnum")) {
            try {

                // Any value of the summary policy other than "1" selects the detailed query, which
                // passes the resolved colnam and actual id together with every attribute field.
                if (!(display.getVariable("INIT_POLICIES."
                    + "inventory_summary_enabled").equals("1"))) {

                    rs =
                        session.executeDSQL("get inventory for display   "
                            + "where wh_id         = '" + escapeQuotes(whId)
                            + "'"
                            + "    and colnam        = '"
                            + escapeQuotes(strColNam) + "'"
                            + "    and actual_invid  = '"
                            + escapeQuotes(strActualInvId)
                            + "'" + "    and prtnum        = '"
                            + escapeQuotes(efPrtNum.getText()) + "'"
                            + "    and prt_client_id = '"
                            + escapeQuotes(efPrtClientId.getText()) + "'"
                            + "    and lotnum        = '"
                            + escapeQuotes(efLotNum.getText())
                            + "'" + "    and sup_lotnum    = '"
                            + escapeQuotes(efSupLotNum.getText()) + "'"
                            + "    and orgcod        = '"
                            + escapeQuotes(efOrgCod.getText())
                            + "'" + "    and revlvl        = '"
                            + escapeQuotes(efRevLvl.getText()) + "'"
                            + "    and supnum        = '"
                            + escapeQuotes(efSupNum.getText())
                            + "'" + "    and invsts        = '"
                            + escapeQuotes(efInvSts.getText()) + "'"
                            + "    and ftpcod        = '"
                            + escapeQuotes(efFtpCod.getText())
                            + "'" + "    and usr_id        = '"
                            + escapeQuotes(usrId) + "'");

                    // A max_rows_flg of 1 on the first row triggers the stsMaxRowsInvDisp prompt;
                    // reset then runs so the result set handed on is not left past its first row.
                    if (rs.next()) {
                        if (rs.getInt("max_rows_flg") == 1) {
                            frmMain.promptMessageAnyKey("stsMaxRowsInvDisp");
                        }
                        rs.reset();
                    }

                    frmMain.resetMessageLine();
                    // The result set must be stored before RACKQUIZ is created and run, because it
                    // is passed only through the shared utility object.
                    wmdMtf.setRackQuizRS(rs);
                    newFrm = display.createFormLogic("RACKQUIZ");
                    newFrm.run();
                    return false;
                }
                else {
                    // The summary branch sends the id field text as invtid instead of colnam and
                    // actual id; after a yard translation that text is already the trailer
                    // location.
                    MocaResults invsum_rs = null;

                    invsum_rs =
                        session.executeCommand("list rf inventory summary for "
                            + "display    where wh_id         = '"
                            + escapeQuotes(whId) + "'"
                            + "      and prt_client_id = '"
                            + escapeQuotes(efPrtClientId.getText()) + "'"
                            + "      and prtnum        = '"
                            + escapeQuotes(efPrtNum.getText()) + "'"
                            + "      and lotnum        = '"
                            + escapeQuotes(efLotNum.getText())
                            + "'" + "      and orgcod        = '"
                            + escapeQuotes(efOrgCod.getText()) + "'"
                            + "      and revlvl        = '"
                            + escapeQuotes(efRevLvl.getText())
                            + "'" + "      and supnum        = '"
                            + escapeQuotes(efSupNum.getText()) + "'"
                            + "      and sup_lotnum    = '"
                            + escapeQuotes(efSupLotNum.getText()) + "'"
                            + "      and ftpcod        = '"
                            + escapeQuotes(efFtpCod.getText())
                            + "'" + "      and invsts        = '"
                            + escapeQuotes(efInvSts.getText()) + "'"
                            + "      and invtid        = '"
                            + escapeQuotes(efInvId.getText())
                            + "'" + "      and usr_id        = '"
                            + escapeQuotes(usrId) + "'");
                    if (invsum_rs.next()) {
                        // Warns when the total reported by the server is larger than the rows
                        // returned; for example totrec 250 with 200 rows shows the prompt.
                        if (invsum_rs.getInt("totrec") > invsum_rs.getRowCount()) {
                            frmMain.promptMessageAnyKey("stsMaxRowsInvDisp");
                        }
                        // Rewound after the check, then stored for INV_SUMMARY_DSP before that
                        // form is created.
                        invsum_rs.reset();
                        wmdMtf.setSummaryDspRS(invsum_rs);
                        newFrm =
                            display.createFormLogic("INV_SUMMARY_DSP");
                        newFrm.run();
                        return false;
                    }
                    else {
                    	// No summary rows keeps the user on this form with the no-match message.
                    	frmMain.promptMessageAnyKey("stsNoRecsMatch");
                        return false;
                    }

                }
            }

            // invalid record in list inventory for display
            catch (NotFoundException e) {
                frmMain.promptMessageAnyKey("stsNoRecsMatch");
                return false;
            }
            catch (MocaException e) {
                frmMain.promptMessageAnyKey(e.getLocalizedMessage());
                return false;
            }
        }
        else {
            // Reached only for a typed id whose column is not handled; it runs a fresh copy of
            // this form, the same way a failed translation does.
            display.beep();
            frmMain.promptMessageAnyKey("stsNoRecsMatch");
            frmMain.resetMessageLine();
            newFrm = display.createFormLogic("UNDIR_RACKQUIZ");
            newFrm.run();

            return false;
        }

    }

    /**
     * Opens item detail for the part and client currently in the fields.
     */
    private class FkeyItmDtlCommand extends ACommand {

        private static final long serialVersionUID = 0L;

        public FkeyItmDtlCommand() {
            super("cmdFkeyItmDtl", "FkeyItmDtl", "lblFkeyItmDtl", '2');
        }

        public void execute(IContainer _container) throws NullPointerException,
            ClassNotFoundException, XFormAlreadyOnStack, XInvalidState,
            XInvalidRequest, XInvalidArg, XFailedRequest, MocaException {
            AFormLogic newForm = display.createFormLogic("ITEM_DETAIL");
            // The variables are set after the form object is created but before it runs.
            display.setVariable("ITEM_DETAIL.prt_num", efPrtNum.getText());
            display.setVariable("ITEM_DETAIL.prt_client_id",
                efPrtClientId.getText());
            newForm.run();
        }
    }

    /**
     * Doubles each single quote so the value stays inside its quoted literal, for example AB'C
     * becomes AB''C; null is returned unchanged.
     */
    private static String escapeQuotes(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Compares the text length with the field width; a 22-character part in a 20-wide field shows
     * the "*" marker, and 20 characters hides it.
     */
    private void setPrtnumIndicator() {
        if (efPrtNum.getText().length() > efPrtNum.getWidth()) {
            efPrtnumInd.setVisible(true);
        }
        else {
            efPrtnumInd.setVisible(false);
        }
    }
}
