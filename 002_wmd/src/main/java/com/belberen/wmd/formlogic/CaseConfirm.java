/*
 * Confirms a case pick on a form named CASE_CONFIRM, whose one visible field is subnum; the other
 * fields are hidden holders for values read or derived from MOCA commands. The constructor builds
 * the form and wires two action objects: SubnumActions checks the scanned value when the field is
 * left, and CaseConfirmActions completes the kit when the form is entered and CMtfUtil.length
 * reports 1 for subnum. Both use the hidden fields as shared state, so pcksts and wrktyp are set
 * to R and P before the pick-work query that filters on them. crekit, set from an inventory
 * lookup, decides whether a load number is generated and whether the back command removes the
 * pre-pack service. Other forms (PICKUP_A, GET_SERVICES, ERROR_LOGOUT, LOOK_WORK) are run in-line,
 * with their inputs passed as display variables set just before each run.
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

/**
 * The public widget fields are created once in the constructor and are then read and written by
 * the inner action and command classes through the enclosing instance.
 */
public class CaseConfirm extends AFormLogic
{
    // **********************************************************************
    // Integral Widgets
    // **********************************************************************

    public IWidgetActionValidator actCaseConfirm;

    // **********************************************************************
    // Segments and Fields and their Actions
    // **********************************************************************

    public IFormSegment segDef;

    /**
     * Hidden flag set to Y when the inventory lookup for subnum returns an error code and to N
     * when it succeeds; Y leads to load-number generation and makes the back command remove the
     * pre-pack service.
     */
    public IEntryField efCrekit;

    /**
     * Hidden; receives nxtnum from generate next number with numcod lodnum, and only when crekit
     * is Y and that command succeeds.
     */
    public IEntryField efLodnum;

    /**
     * Hidden; the pick-work queries select pm.stoloc into :nxtloc, the name this field is created
     * with, and its reported length chooses whether kit completion also moves the inventory.
     */
    public IEntryField efNxtloc;

    /**
     * Hidden; first compared with R after the status lookup, then set to R so the pick-work query
     * filters on pcksts R.
     */
    public IEntryField efPcksts;

    /**
     * The only visible field; its text is used as subnum, ctnnum, kitnum, invtid and crtnid in the
     * commands below.
     */
    public IEntryField efSubnum;

    /**
     * Attached to efSubnum in the constructor, so leaving that field runs
     * SubnumActions.onFieldExit.
     */
    public IWidgetActionValidator actSubnum;

    /**
     * Hidden; the pick-work queries select pw.wrkref into :wrkref, this field's name, and its text
     * is forwarded as GET_SERVICES.wrkref; the back command clears it.
     */
    public IEntryField efWrkref;

    /**
     * Hidden; set to P before the pick-work query so only work type P is matched.
     */
    public IEntryField efWrktyp;

    // **********************************************************************
    // ButtonMenu
    // **********************************************************************

    public ICommand cmdFkeyBack;

    // **********************************************************************
    // LocalizationStrings
    // **********************************************************************

    public static final String STS_PCK_COMPLETE = "stsCasePickComplete";
    /**
     * Shown and forwarded as ERROR_LOGOUT.errstr when either kit-completion command returns a
     * nonzero status.
     */
    public static final String ERR_CMP_KIT = "errCompleteKit";
    /**
     * Shown and forwarded as ERROR_LOGOUT.errstr when load-number generation fails, in both action
     * classes.
     */
    public static final String ERR_GEN_LODNUM = "errGeneratingLoadNumber";
    /**
     * Shown when the pcksts lookup for the scanned subnum, or the getResults call after it,
     * reports a nonzero status.
     */
    public static final String ERR_INV_SUBNUM = "errInvalidSubnum";
    /**
     * Shown when no pick work is found with status R, type P, this carton number and applied
     * quantity below pick quantity.
     */
    public static final String ERR_CASE_NOT_FOUND = "errCasePickNotFound";
    /**
     * Shown when the pcksts read for the subnum does not verify as R.
     */
    public static final String ERR_NOT_RELEASED = "errCasePickNotReleased";

    /**
	 * 
	 * Class constructor
	 * 
	 * @param _display A handle to the display
	 */
	public CaseConfirm(IDisplay _display) throws Exception
    {
        // frmMain, display and session are not declared in this class; they come from AFormLogic.
        super(_display);
        // Create Form
        frmMain = display.createForm("CASE_CONFIRM");

        // Create Form Actions
        actCaseConfirm = new CaseConfirmActions();

        // Add Form Actions
        frmMain.addWidgetAction(actCaseConfirm);

        // Create Segments
        segDef = frmMain.createSegment("segDef", false);

        // Create Fields
        efNxtloc = segDef.createEntryField("nxtloc");
        // The six hidden fields carry values between the queries and the actions without being
        // shown to the user.
        efNxtloc.setVisible(false);
        efLodnum = segDef.createEntryField("lodnum");
        efLodnum.setVisible(false);
        efWrktyp = segDef.createEntryField("wrktyp");
        efWrktyp.setVisible(false);
        efPcksts = segDef.createEntryField("pcksts");
        efPcksts.setVisible(false);
        efCrekit = segDef.createEntryField("crekit");
        efCrekit.setVisible(false);
        efWrkref = segDef.createEntryField("wrkref");
        efWrkref.setVisible(false);
        frmMain.setTitle("ttlCaseConfirm"); // Form Title
        // subnum is the one entry the user makes; it is enabled, visible and marked as required.
        efSubnum = segDef.createEntryField("subnum", "Label2");
        efSubnum.setEnabled(true);
        efSubnum.setVisible(true);
        efSubnum.setEntryRequired(true);

        // The validator is added to the field, not the form, so its onFieldExit runs when the user
        // leaves subnum.
        actSubnum = new SubnumActions();
        efSubnum.addWidgetAction(actSubnum);

        // Modify Buttonmenu
        // Disable Button Stack Explore
        frmMain.unbind(frmMain.getToolsCommand());
        // Disable Button Quit

        frmMain.unbind(frmMain.getCancelCommand());
        // Create Command Buttons
        cmdFkeyBack = new FkeyBackCommand();
        // Menu Item Invisible
        cmdFkeyBack.setVisible(false);
        // Add Command to Form
        frmMain.bind(cmdFkeyBack);
        // Bind Hotkey to Command
        cmdFkeyBack.bind(MtfConstants.VK_FKEY_BACK);
    }

    /**
     * 
     * Runs and interacts with this form
     * 
     * @throws com.belberen.mtf.exceptions.XInvalidState
     * @throws com.belberen.mtf.exceptions.XInvalidArg
     * @throws com.belberen.mtf.exceptions.XInvalidRequest
     * @throws com.belberen.mtf.exceptions.XFailedRequest
     * @throws com.belberen.mtf.exceptions.XFormAlreadyOnStack during an
     *             interact if you attempt to run one of your children again
     */
    @Override
	public void run() throws
            XInvalidState, XInvalidRequest, XInvalidArg, XFailedRequest,
            XFormAlreadyOnStack
    {
        // run and interact with the form.
        frmMain.interact();
    }

    /**
     * Doubles single quotes so a value can be placed inside a quoted literal
     * of a command string.
     */
    private static String escapeQuotes(String value)
    {
        // Null returns null; otherwise, for example, AB'C becomes AB''C, so the quote stays inside
        // the quoted literal it is placed in.
        return value == null ? null : value.replace("'", "''");
    }

    // **********************************************************************
    // Command
    // **********************************************************************

    /**
     * 
     * Class FkeyBackCommand
     */
    private class FkeyBackCommand extends ACommand
    {
        /**
         * Fixed serialization id for this command class.
         */
        private static final long serialVersionUID = 0L;

        /**
		 * Class constructor
		 */
		public FkeyBackCommand()
        {
            // Only the argument values are fixed here; the form constructor hides this command and
            // binds it to VK_FKEY_BACK, so it is reached by that key and not by a visible menu
            // item.
            super("cmdFkeyBack", "FkeyBack", "lblFkeyBack", '1');
        }

        /**
         * 
         * Executes a CommandPushed by a Command or Hotkey.
         * 
         * @param container IContainer to which this action is added
         * @exception XFormAlreadyOnStack during an
         *                interact if you attempt to run one of your children
         *                again.
         */
        @Override
		public void execute(IContainer container)
                throws XFormAlreadyOnStack
        {
            // When crekit is Y, the confirm-inventory service for the SERVICE-OUTBOUND exit point
            // PRE-PACK and invtid subnum is removed before going back.
            if (CMtfUtil.verify(efCrekit.getText(), "Y") == 1) 
            {
                try
                {
                    // A MocaException from the removal is caught and discarded, so going back
                    // still proceeds if the command fails.
                    session.executeDSQL(" remove rf confirm inventory service "
                        + "  where invtid = '" + escapeQuotes(efSubnum.getText()) + "'" +
                            "    and exitpnt_typ = 'SERVICE-OUTBOUND' " +
                        "    and exitpnt = 'PRE-PACK' ");
                }
                catch (MocaException e) 
                {}
            }

            // Clearing subnum and wrkref before formBack keeps this scan's values from carrying
            // into the next use of the form.
            efSubnum.clear();
            efWrkref.clear();
            frmMain.formBack();
        }
    }

    // **********************************************************************
    // Actions
    // **********************************************************************

    /**
     * 
     * Class SubnumActions
     */
    private class SubnumActions extends CWidgetActionAdapter
    {
        /**
		 * Limits the field entry to certain values
		 * 
		 * @param w The widget that was exited
		 * @throws Exception
		 */
		public boolean onFieldExit(IInteractiveWidget w)
                throws Exception
        {
            AFormLogic newFrm = null;
            // This initial value is overwritten before it is ever read.
            MocaResults rs=session.getGlobalMocaResults();
            // Holds 0 for success, otherwise a MOCA error code or the status from
            // CMtfUtil.getResults; each step resets it.
            int retStatus = 0;

            // 'CVal efSubnum, 0'
            try
            {
                // Resetting rs and retStatus before each command keeps the previous step's outcome
                // from being taken as this one's.
                rs=null; retStatus = 0;
                // Looks up pcksts for the scanned subnum; the into clause names the column pcksts,
                // the same name efPcksts was created with.
                rs = session.executeDSQL(
                    "[ select pcksts into :pcksts" 
                    + "    from pckwrk_view"
                    + "   where subnum = '" + escapeQuotes(efSubnum.getText()) +"']");
            }
            catch (MocaException e)
            {
                // On an exception rs stays null and the error code is kept, so the block below
                // skips getResults.
                retStatus = e.getErrorCode();
            }

            // Only after a successful call is CMtfUtil.getResults run; its status replaces
            // retStatus and rs is refreshed from the session's global results.
            if (rs != null && retStatus == 0 )
            {
                retStatus = CMtfUtil.getResults(display);
                rs=session.getGlobalMocaResults();
            }
            // Any nonzero status here, from the command or from getResults, rejects the scan:
            // beep, message, clear the field and return the value of CMtfUtil.reenter instead of
            // true.
            if (retStatus != 0)
            {
                display.beep();
                frmMain.promptMessageAnyKey(ERR_INV_SUBNUM);
                efSubnum.clear();
                return CMtfUtil.reenter("");
            }
            // 'CMCmp efPcksts, 'R'
            if (CMtfUtil.verify(efPcksts.getText(), "R") == 0)
            {
                // Reached when efPcksts does not verify as R, so only picks with status R go on.
                display.beep();
                frmMain.promptMessageAnyKey(ERR_NOT_RELEASED);
                efSubnum.clear();
                return CMtfUtil.reenter("");
            }
            // 'CSetField efPcksts, 'R'
            efPcksts.setText("R");
            // 'CSetField efWrktyp, 'P'
            efWrktyp.setText("P");
            // Joins pick work to its first pick move (the lowest seqnum for the same cmbcod) and
            // to its source location, keeps rows whose applied quantity is below the pick quantity
            // for status R, type P and ctnnum subnum, and orders them by travel sequence.
            try
            {
                rs=null; retStatus = 0;
                rs = session.executeDSQL(
                    "[ select pw.wrkref, " +
                    "        pm.stoloc " +
                    "   into :wrkref, " +
                    "        :nxtloc "
                    + "   from pckwrk_view pw,"
                    + "         pckmov pm,"
                    + "         locmst lm "
                    + "  where pw.cmbcod = pm.cmbcod "
                    + "    and pw.srcloc = lm.stoloc "
                    + "    and pw.appqty < pw.pckqty "
                    + "    and pw.pcksts = '"
                    + escapeQuotes(efPcksts.getText())
                    + "'"
                    + "     and pw.wrktyp = '"
                    + escapeQuotes(efWrktyp.getText())
                    + "'"
                    + "     and pw.ctnnum = '"
                    + escapeQuotes(efSubnum.getText()) + "'" +
                    "     and pm.seqnum = (select min (pmov.seqnum)" +
                    "                        from pckmov pmov" +
                    "                       where pmov.cmbcod = pw.cmbcod)" +
                    "   order by lm.trvseq ]");
            }
            catch (MocaException e)
            {
                // As above, an exception leaves rs null and keeps the error code for the check
                // below.
                retStatus = e.getErrorCode();
            }

            if (rs != null && retStatus == 0)
            {
                retStatus = CMtfUtil.getResults(display);
                rs=session.getGlobalMocaResults();
            }

            // A failed query or getResults status means no open case pick for this carton; for
            // example, a pick with appqty 5 and pckqty 5 fails the appqty < pckqty filter.
            if (retStatus != 0)
            {
                display.beep();
                frmMain.promptMessageAnyKey(ERR_CASE_NOT_FOUND);
                efSubnum.clear();
                return CMtfUtil.reenter("");
            }
          
            // Inventory for the subnum is listed only to set crekit; the returned rows are not
            // read.
            try
            {
                rs=null; retStatus = 0;
                rs = session.executeDSQL(
                    "list inventory where invsub.subnum = '"
                    + escapeQuotes(efSubnum.getText()) + "'");
            }
            catch (MocaException e)
            {
                // Any error code, not one particular code, makes crekit Y below; success makes it
                // N.
                retStatus = e.getErrorCode();
            }

            // If Moca Status != NO ERROR
            if (retStatus != 0)
            {
                // 'CSetField efCrekit, 'Y'
                efCrekit.setText("Y");
            }
            else if (retStatus == 0)
            {
                // 'CSetField efCrekit, 'N'
                efCrekit.setText("N");
            }
            // 'CCmp efCrekit, 'Y'
            if (CMtfUtil.verify(efCrekit.getText(), "Y") == 1)
            {

                // 'CSAct "GENERATE NEXT NUMBER WHERE numcod = 'lodnum' "'
                try
                {
                    // Asks for the next lodnum value; on success the first row's nxtnum becomes
                    // the hidden load number.
                    rs=null; retStatus = 0;
                    rs = session.executeDSQL(
                        " generate next number "
                            + "  where numcod = 'lodnum' ");
                }
                catch (MocaException e)
                {
                    retStatus = e.getErrorCode();
                }

                if (rs != null && retStatus == 0)
                {

                    // rs.next moves to the first row before getString reads nxtnum from it.
                    rs.next();
                    // 'CSetField efLodnum, nxtnum'
                    efLodnum.setText(rs.getString("nxtnum"));
                }

                // If Moca Status != NO ERROR
                if (retStatus != 0)
                {

                    // Generation failure beeps, shows ERR_GEN_LODNUM, forwards the same key as
                    // ERROR_LOGOUT.errstr and runs ERROR_LOGOUT; once that run returns, control
                    // still goes on to PICKUP_A.
                    display.beep();
                    frmMain
                        .promptMessageAnyKey(ERR_GEN_LODNUM);

                    // 'CFwd "ERROR_LOGOUT.errstr", errGeneratingLoadNumber'
                    display.setVariable("ERROR_LOGOUT.errstr",
                        ERR_GEN_LODNUM);
                    // 'CCreate_Form  "ERROR_LOGOUT"'
                    newFrm = display
                        .createFormLogic("ERROR_LOGOUT");
                    
                    newFrm.run();
                }
            }

            // 'CCreate_Form  "PICKUP_A"'
            newFrm = display.createFormLogic("PICKUP_A");

            // PICKUP_A runs on every path that passed the two lookups, whether or not a load
            // number was needed or generated, unless an exception propagates.
            newFrm.run();

            // Returning true lets the exit from subnum complete.
            return true;
        }
    }

    /**
     * 
     * Class CaseConfirmActions
     */
    private class CaseConfirmActions extends CWidgetActionAdapter
    {
        /**
		 * Called whenever this action's form is entered
		 * 
		 * @param frm The form this action is bound to
		 * @throws Exception
		 */
		public boolean onFormEntry(IForm frm)
                throws Exception
        {
            AFormLogic newFrm = null;
            // This initial value is overwritten before it is read.
            MocaResults rs=session.getGlobalMocaResults();
            int retStatus = 0;

            // 'COmit efSubnum'
            if (CMtfUtil.length(efSubnum) == 1)
            {
                // This block runs only when CMtfUtil.length reports 1 for efSubnum; with any other
                // result the entry does nothing and returns true.
                try
                {
                    // Same inventory lookup as in onFieldExit; only its success or failure is
                    // used, to set crekit.
                    rs=null; retStatus = 0;
                    rs = session.executeDSQL(
                            "list inventory where invsub.subnum = '"
                            + escapeQuotes(efSubnum.getText()) + "'");
                }
                catch (MocaException e)
                {
                    retStatus = e.getErrorCode();
                }

                // If Moca Status != NO ERROR
                if (retStatus != 0)
                {
                    // 'CSetField efCrekit, 'Y'
                    efCrekit.setText("Y");
                }
                else if (retStatus == 0)
                {
                    // 'CSetField efCrekit, 'N'
                    efCrekit.setText("N");
                }
                // 'CCmp efCrekit, 'Y'
                if (CMtfUtil.verify(efCrekit.getText(), "Y") == 1)
                {
                    // 'CSAct "GENERATE NEXT NUMBER WHERE numcod = 'lodnum' "'
                    try
                    {
                        // Same load-number generation as in onFieldExit, run only when crekit is
                        // Y.
                        rs=null; retStatus = 0;
                        rs = session.executeDSQL(
                                " generate next number "
                                + "  where numcod = 'lodnum' ");
                    }
                    catch (MocaException e)
                    {
                        retStatus = e.getErrorCode();
                    }

                    if (rs != null && retStatus == 0)
                    {
                        // Moves to the first row before nxtnum is read.
                        rs.next();
                        // 'CSetField efLodnum, nxtnum'
                        efLodnum.setText(rs.getString("nxtnum"));
                    }

                    // If Moca Status != NO ERROR
                    if (retStatus != 0)
                    {
                        // Same failure handling as in onFieldExit; after ERROR_LOGOUT returns,
                        // processing continues with the pick-work query.
                        display.beep();
                        frmMain
                            .promptMessageAnyKey(ERR_GEN_LODNUM);

                        // 'CFwd "ERROR_LOGOUT.errstr", errGeneratingLoadNumber'
                        display.setVariable("ERROR_LOGOUT.errstr",
                            ERR_GEN_LODNUM);
                        // 'CCreate_Form  "ERROR_LOGOUT"'
                        newFrm = display
                            .createFormLogic("ERROR_LOGOUT");
                        
                        newFrm.run();
                    }
                }
                // 'CSetField efPcksts, 'R'
                efPcksts.setText("R");
                // 'CSetField efWrktyp, 'P'
                efWrktyp.setText("P");
                // Same pick-work query as in onFieldExit, but ordered by skip_cnt first, then
                // travel sequence, then wrkref, so rows with lower skip_cnt come first.
                try
                {
                    rs=null; retStatus = 0;
                    rs = session.executeDSQL(
                        "[ select pw.wrkref, " + 
                        "        pm.stoloc " +
                        "   into :wrkref, " +
                        "        :nxtloc "
                        + "   from pckwrk_view pw,"
                        + "         pckmov pm,"
                        + "         locmst lm "
                        + "  where pw.cmbcod = pm.cmbcod "
                        + "    and pw.srcloc = lm.stoloc "
                        + "    and pw.appqty < pw.pckqty "
                        + "    and pw.pcksts = '"
                        + escapeQuotes(efPcksts.getText())
                        + "'"
                        + "     and pw.wrktyp = '"
                        + escapeQuotes(efWrktyp.getText())
                        + "'"
                        + "     and pw.ctnnum = '"
                        + escapeQuotes(efSubnum.getText())
                        + "'"
                        + "     and pm.seqnum = (select min (pmov.seqnum)"
                        + "                        from pckmov pmov "
                        + "                       where pmov.cmbcod = pw.cmbcod) "
                        + "   order by pw.skip_cnt,"
                        + "            lm.trvseq,"
                        + "            pw.wrkref ]");
                }
                catch (MocaException e)
                {
                    // An exception keeps its error code; rs stays null so getResults is skipped.
                    retStatus = e.getErrorCode();
                }

                if (rs != null && retStatus == 0)
                {
                    retStatus = CMtfUtil.getResults(display);
                    rs=session.getGlobalMocaResults();
                }

                // A nonzero status here skips the pre-pack service step and PICKUP_A but not the
                // kit completion below.
                if (retStatus == 0)
                {
                    // 'CCmp init_policies.exitpntprepack, 1'
                    if (CMtfUtil.verify(display
                        .getVariable("INIT_POLICIES.exitpntprepack"), "1") == 1)
                    {

                        // 'CFwd "GET_SERVICES.invtid", efSubnum'
                        display.setVariable("GET_SERVICES.invtid", efSubnum
                            .getText());
                        // 'CFwd "GET_SERVICES.wrkref", efWrkref'
                        display.setVariable("GET_SERVICES.wrkref", efWrkref
                            .getText());
                        // 'CFwd "GET_SERVICES.exitpnt_typ", 'SERVICE-OUTBOUND'
                        display.setVariable("GET_SERVICES.exitpnt_typ",
                                "SERVICE-OUTBOUND");
                        // 'CFwd "GET_SERVICES.exitpnt", 'PRE-PACK'
                        display.setVariable("GET_SERVICES.exitpnt",
                                "PRE-PACK");
                        // 'CCreate_Form  "GET_SERVICES"' , 'SHOW_FORM'
                        newFrm = display.createFormLogic(
                            "GET_SERVICES", MtfConstants.EFlow.SHOW_FORM);
                        
                        // The four GET_SERVICES variables are set before this run so the form,
                        // shown with SHOW_FORM, can read them.
                        newFrm.run();
                        // 'CSAct "list confirm inventory services where" '
                        try
                        {
                            rs=null; retStatus = 0;
                            
                            // Lists pre-pack services for this subnum that still have cmpflg 0;
                            // the rows are not read, only whether the call raises an error.
                            rs = session.executeDSQL(
                                    " list confirm inventory services " +
                                    "  where invtid = '" + escapeQuotes(efSubnum.getText()) + "' " +
                                    "    and exitpnt_typ = 'SERVICE-OUTBOUND'" +
                                    "    and exitpnt = 'PRE-PACK'" +
                                    "    and cmpflg = 0 ");
                        }
                        catch (MocaException e)
                        {
                            retStatus = e.getErrorCode();
                        }

                        // A successful listing is taken as services still pending: the user sees
                        // errServiceRequired and the method returns CMtfUtil.reenter with this
                        // form's identifier, skipping kit completion.
                        if (retStatus == 0)
                        {
                            frmMain.promptMessageAnyKey("errServiceRequired");
                            return CMtfUtil.reenter(frmMain.getIdentifier());
                        }

                        // 'CSAct "process prepack background services"'
                        try
                        {
                            rs = null;
                            // Run through executeCommand with crtnid subnum and the global
                            // warehouse id; a failure is shown with displayErrorMessage(e) but
                            // does not stop the flow, and retStatus is left as the services
                            // listing set it.
                            rs = session.executeCommand(
                                    "process prepack background services " +
                                    "  where crtnid = '" + escapeQuotes(efSubnum.getText()) + "'" +
                                    "    and wh_id = '" + escapeQuotes(display.getVariable("global.wh_id")) + "'");
                        }
                        catch (MocaException e)
                        {
                            display.beep();
                            frmMain.displayErrorMessage(e);
                        }

                    }
                    // 'CCreate_Form  "PICKUP_A"'
                    newFrm = display.createFormLogic("PICKUP_A");

                    // PICKUP_A runs only when the pick-work query and getResults succeeded.
                    newFrm.run();
                }
                // 'CCmp efNxtloc'
                if (CMtfUtil.length(efNxtloc) == 0)
                {
                    // 'CSAct "complete overpack kit" , UncommitParentRecord'
                    try
                    {
                        // The completion chain without a move is used when CMtfUtil.length reports
                        // 0 for efNxtloc.
                        rs=null; retStatus = 0;
                        // Three chained steps, where ';' sequences and '|' pipes rows. The kit is
                        // completed, then each pckwrk_dtl pckqty for the carton is fed as @pckqty
                        // into change pick work as the header applied quantity. A failure shows
                        // ERR_CMP_KIT and runs ERROR_LOGOUT.
                        rs = session.executeDSQL(
                            " complete overpack kit " + 
                            "  where kitnum = '" + escapeQuotes(efSubnum.getText()) + "' " +
                            "    and devcod = '" + escapeQuotes(display.getVariable("global.devcod")) + "' " +
                            ";" +
                            " [select pckqty " +
                            "    from pckwrk_dtl " +
                            "   where subnum = '" + escapeQuotes(efSubnum.getText()) + "'] " +
                            "|" +
                            " change pick work" + 
                            "  where filter_columns = 'subnum'" +
                            "    and filter_values  = '" + escapeQuotes(efSubnum.getText()) + "' " + 
                            "    and pcksts = 'R' " + 
                            "    and hdr_appqty = @pckqty ");
                    }
                    catch (MocaException e)
                    {
                        retStatus = e.getErrorCode();
                    }
                }
                else if (CMtfUtil.length(efNxtloc) == 1)
                {
                    // 'CSAct "complete overpack kit" , space, UncommitParentRecord'
                    try
                    {
                        rs=null; retStatus = 0;
                        // When efNxtloc's length is reported as 1, the same chain gets a third
                        // step that moves the subnum to dstloc nxtloc in the global warehouse.
                        rs = session.executeDSQL(
                            " complete overpack kit " + 
                            " where kitnum = '" + escapeQuotes(efSubnum.getText()) + "'" +
                            "    and devcod = '" + escapeQuotes(display.getVariable("global.devcod")) + "'" +
                            ";" +
                            " [select pckqty" + 
                            "    from pckwrk_dtl" +
                            "   where subnum = '" + escapeQuotes(efSubnum.getText()) + "'] " +
                            "|" +
                            " change pick work" +
                            "  where filter_columns = 'subnum'" +
                            "    and filter_values  = '" + escapeQuotes(efSubnum.getText()) + "'" +
                            "    and pcksts = 'R' " +
                            "    and hdr_appqty = @pckqty" +
                            ";" +
                            " move inventory " + 
                            "  where subnum = '" + escapeQuotes(efSubnum.getText()) + "'" +
                            "    and dstloc = '" + escapeQuotes(efNxtloc.getText()) + "'" +
                            "    and wh_id = '" + escapeQuotes(display.getVariable("global.wh_id")) + "'");
                    }
                    catch (MocaException e)
                    {
                        // An exception from any step of the chain keeps its code here.
                        retStatus = e.getErrorCode();
                    }
                }

                // Either branch above completes the kit; a failure shows ERR_CMP_KIT and runs
                // ERROR_LOGOUT.
                if (retStatus != 0)
                {
                    // retStatus is reset to 0 only inside the two branches above;
                    // displayErrorMessage() without an argument runs before the ERR_CMP_KIT
                    // prompt, and the steps below still run after ERROR_LOGOUT returns.
                    display.beep();
                    frmMain.displayErrorMessage();
                    frmMain.promptMessageAnyKey(ERR_CMP_KIT);

                    // 'CFwd "ERROR_LOGOUT.errstr", errCompleteKit'
                    display.setVariable("ERROR_LOGOUT.errstr", ERR_CMP_KIT);
                    // 'CCreate_Form  "ERROR_LOGOUT"'
                    newFrm = display.createFormLogic("ERROR_LOGOUT");

                    newFrm.run();
                }

                // INIT_POLICIES.cascnfnxtfrm is checked as an entry field; when its length is
                // reported as 1, its variable value is used as the name of a further form to run.
                if (CMtfUtil.length(display
                    .getEntryField("INIT_POLICIES.cascnfnxtfrm")) == 1)
                {
                    newFrm = display
                        .createFormLogic(display
                            .getVariable("INIT_POLICIES.cascnfnxtfrm"));
                    
                    newFrm.run();
                }
                // 'CCmp init_policies.exitpntcrtncmpl, 1'
                if (CMtfUtil.verify(display
                    .getVariable("INIT_POLICIES.exitpntcrtncmpl"), "1") == 1)
                {
                    // 'CFwd "GET_SERVICES.invtid", efSubnum'
                    display.setVariable("GET_SERVICES.invtid", efSubnum
                        .getText());
                    // 'CFwd "GET_SERVICES.exitpnt_typ", 'SERVICE-OUTBOUND'
                    display.setVariable("GET_SERVICES.exitpnt_typ",
                            "SERVICE-OUTBOUND");
                    // 'CFwd "GET_SERVICES.exitpnt", 'CRTNCMPL'
                    display.setVariable("GET_SERVICES.exitpnt",
                            "CRTNCMPL");
                    // 'CCreate_Form  "GET_SERVICES"' , 'SHOW_FORM'
                    newFrm = display.createFormLogic(
                        "GET_SERVICES",MtfConstants.EFlow.SHOW_FORM);
                    
                    // Carton-complete services use exit point CRTNCMPL; unlike the pre-pack call,
                    // GET_SERVICES.wrkref is not set before this run.
                    newFrm.run();

                }
                // Shown unless the services check returned early or an exception propagated,
                // including after ERROR_LOGOUT has run.
                frmMain.promptMessageAnyKey(STS_PCK_COMPLETE);

                // Clearing subnum before LOOK_WORK keeps the finished scan out of the next entry
                // of this form.
                efSubnum.clear();

                // 'CCreate_Form "LOOK_WORK"'
                newFrm = display.createFormLogic("LOOK_WORK");
               
                // LOOK_WORK is the last form run from this entry.
                newFrm.run();
            }

            // true is returned whether or not the block ran.
            return true;
        }

        /**
		 * Called whenever this action's form is exited
		 * 
		 * @param frm The form this action is bound to
		 * @throws Exception
		 */
		public boolean onFormExit(IForm frm)
                throws Exception
        {
            // Returns false on every exit; nothing is done when the form is left.
            return false;
        }
    }

}
