/*
 * Runs the case-confirm step of carton picking from a single scan field: the user scans a pick
 * identifier, and the form checks the carton, claims its pick for the user and device, and opens
 * the PICKUP_A form at the next pick location. The constructor builds one segment with one visible
 * entry field and many hidden ones. The hidden fields, named like the `into :name` targets of the
 * queries, hold the state that the handlers share. After `run` hands control to
 * `frmMain.interact`, three callbacks do the work. `InvtidActions.onFieldExit` checks a new scan
 * and starts the pick. `InvtidActions.onFieldEntry` uses the case number left by an earlier pass
 * to move to the next pick or to finish the carton. `FkeyBackCommand` either sends the user back
 * to a part-picked carton or releases the assignments and leaves the form.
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
import com.belberen.mtf.foundation.presentation.IFormSegment;
import com.belberen.mtf.foundation.presentation.IInteractiveWidget;
import com.belberen.mtf.foundation.presentation.IStaticText;
import com.belberen.mtf.foundation.presentation.IWidgetActionValidator;
import com.belberen.wmd.mtfutil.CWmdMtfUtil;

public class UndirCaseConfirm extends AFormLogic
{
    /**
     * The single segment on the form; every entry field and the static text below are created on
     * it.
     */
    public IFormSegment segDef;
    private IStaticText labLabel2;
    public IEntryField efAckdevcod;
    public IEntryField efAppqty;
    public IEntryField efClientId;
    public IEntryField efColnam;
    public IEntryField efCrekit;
    public IEntryField efInpval;
    public IEntryField efInvtid;
    /**
     * Validator on the identifier field whose entry and exit callbacks drive the whole pick flow.
     */
    public IWidgetActionValidator actInvtid;
    public IEntryField efJunk;
    public IEntryField efLodnum;
    public IEntryField efNxtloc;
    public IEntryField efPckqty;
    public IEntryField efPcksts;
    public IEntryField efPickIdWrkref;
    public IEntryField efReqnum;
    public IEntryField efSubnum;
    public IEntryField efTempCarton;
    public IEntryField efTotalAppqty;
    public IEntryField efWrkqueackdevcod;
    public IEntryField efWrkref;
    public ICommand cmdFkeyBack;
    /**
     * Read once for each instance from the session's global object map. Java runs field
     * initializers after `super(_display)` returns, so `session` must already be set by then. Used
     * only for labor logging at the end of `onFieldExit`.
     */
    public CWmdMtfUtil wmdMtf = (CWmdMtfUtil)(this.session.getGlobalObjMap().get("WMDMTF"));
    /**
     * Message identifiers passed to `promptMessageAnyKey` when a scan is rejected or a carton is
     * finished.
     */
    public static final String MSG_INV_SUBNUM = "stsInvalidCaseNumber";
    public static final String MSG_SUB_NOTPND = "stsNoPicksPending";
    public static final String MSG_SUB_NOTREL = "stsCaseNotReleased";
    public static final String MSG_SUB_PCKCMP = "stsConfirmComplete";
    /**
     * Identifiers for carton errors shown by the exit validation, such as another device working
     * the carton, wrong pick status or an unknown carton.
     */
    public static final String ERR_CARTON_IN_PROCESS = "errCartonInProcess";
    public static final String ERR_CARTON_NOT_REL = "errCartonPickNotReleased";
    public static final String ERR_CARTON_COMPLETE = "errCartonPickIsComplete";
    public static final String ERR_INV_CARTON = "errInvalidCarton";
    public static final String ERR_CMP_WRKREQ = "errCompleteWrkreq";
//==============================================================================
//!
//! ctor. Constructs objects but does not interact with them.
//!
//==============================================================================
public UndirCaseConfirm(IDisplay _display) throws Exception
{
    super(_display);
    // The form name given here is also written to `INIT_POLICIES.prvfrm` just before the deposit
    // form is opened, so the next form can tell where the user came from.
    frmMain = display.createForm("UNDIR_CASE_CONFIRM");
    segDef = frmMain.createSegment("segDef",false);
    // Each hidden field below is never shown. It exists as a named slot that query results and the
    // handlers read and write between callbacks.
    efNxtloc = segDef.createEntryField("nxtloc");
    efNxtloc.setVisible(false);
    efAckdevcod = segDef.createEntryField("ackdevcod");
    efAckdevcod.setVisible(false);
    efLodnum = segDef.createEntryField("lodnum");
    efLodnum.setVisible(false);
    efWrkqueackdevcod = segDef.createEntryField("wrkqueackdevcod");
    efWrkqueackdevcod.setVisible(false);
    efTempCarton = segDef.createEntryField("temp_carton");
    efTempCarton.setVisible(false);
    efColnam = segDef.createEntryField("colnam");
    efColnam.setVisible(false);
    efTotalAppqty = segDef.createEntryField("total_appqty");
    efTotalAppqty.setVisible(false);
    efInpval = segDef.createEntryField("inpval");
    efInpval.setVisible(false);
    efPickIdWrkref = segDef.createEntryField("pick_id_wrkref");
    efPickIdWrkref.setVisible(false);
    efJunk = segDef.createEntryField("junk");
    efJunk.setVisible(false);
    efReqnum = segDef.createEntryField("reqnum");
    efReqnum.setVisible(false);
    efAppqty = segDef.createEntryField("appqty");
    efAppqty.setVisible(false);
    efWrkref = segDef.createEntryField("wrkref");
    efWrkref.setVisible(false);
    efPckqty = segDef.createEntryField("pckqty");
    efPckqty.setVisible(false);
    efSubnum = segDef.createEntryField("subnum");
    efSubnum.setVisible(false);
    efClientId = segDef.createEntryField("client_id");
    efClientId.setVisible(false);
    efCrekit = segDef.createEntryField("crekit");
    efCrekit.setVisible(false);
    efPcksts = segDef.createEntryField("pcksts");
    efPcksts.setVisible(false);
    frmMain.setTitle("ttlUndirCaseConfirm");
    // The identifier field is the only visible input. Entry is required, and `InvtidActions` is
    // attached as its widget action, so every scan passes through `onFieldEntry` and
    // `onFieldExit`.
    labLabel2 = segDef.createStaticText("Label2");
    efInvtid = segDef.createEntryField("invtid");
    efInvtid.setEnabled(true);
    efInvtid.setVisible(true);
    efInvtid.setEntryRequired(true);
    actInvtid = new InvtidActions();
    efInvtid.addWidgetAction(actInvtid);
    // The form's own cancel command is unbound and replaced by a hidden command bound to the back
    // function key. Pressing back therefore runs the release logic in `FkeyBackCommand` rather
    // than a plain cancel.
    frmMain.unbind(frmMain.getCancelCommand());
    cmdFkeyBack = new FkeyBackCommand();
    cmdFkeyBack.setVisible(false);
    frmMain.bind(cmdFkeyBack);
    cmdFkeyBack.bind(MtfConstants.VK_FKEY_BACK);
}
//==============================================================================
//!
//! Interact with controls in the user interface.  Calling frmMain.interact() 
//! after hooking up widget action objects forces the entire form to do all the
//! work.  The run method is called by MTF when the form needs user interaction.
//!
//==============================================================================
public void run() throws XInvalidState, XInvalidRequest, XInvalidArg,
                         XFailedRequest, XFormAlreadyOnStack
{
    // All further work happens in the `InvtidActions` callbacks and `FkeyBackCommand.execute`
    // while the form interacts.
    frmMain.interact();
}
//==============================================================================
//!
//! Doubles single quotes so a value can be placed inside a quoted literal.
//!
//==============================================================================
private static String escapeLiteral(String value)
{
    // Example: `AB'C` becomes `AB''C`, so the value stays inside one quoted literal in a command
    // string. A null input returns null, and `StringBuilder.append` then writes the four
    // characters `null` into the command.
    return value == null ? null : value.replace("'", "''");
}
//=============================================================================
// EVENT AREA DEFINITION
//=============================================================================
private class InvtidActions extends CWidgetActionAdapter
{
    /**
     * Runs when the cursor enters the identifier field. If a case number is already held from an
     * earlier pass, the method looks up the carton's next open pick. With a pick left, it goes on
     * to PICKUP_A. With none left, it finishes the carton and opens the deposit form before
     * PICKUP_A. With no case number but a request number, it sends a work nack instead. Always
     * returns true.
     */
    public boolean onFieldEntry(IInteractiveWidget _ef) throws Exception
    {
        AFormLogic newFrm = null;
        MocaResults rs = UndirCaseConfirm.this.session.getGlobalMocaResults();
        int retStatus = 0;
        // `CMtfUtil.length` is used as a two-way test on the hidden case number, 1 here and 0 in
        // the final branch. Neither branch runs for any other result.
        if( CMtfUtil.length(UndirCaseConfirm.this.efSubnum) == 1 )
        {
            try
            {
                // Every server call below uses the same pattern. `rs` is set to null and
                // `retStatus` to 0 first, so a thrown `MocaException` leaves `rs` null and
                // `retStatus` holding the error code. The checks that follow depend on that reset.
                rs = null;
                retStatus = 0;
                rs = UndirCaseConfirm.this.session.executeDSQL(new StringBuilder()
                    .append("list inventory where invsub.subnum = '")
                    .append(UndirCaseConfirm.escapeLiteral(UndirCaseConfirm.this.efSubnum.getText()))
                    .append("'")
                    .toString() );
            }
            catch ( MocaException e )
            {
                retStatus = e.getErrorCode();
            }
            // When the inventory listing for the case fails, `crekit` is set to Y and a fresh load
            // number is generated into `lodnum`. When it succeeds, `crekit` is set to N. Both
            // values stay in the hidden fields for the rest of the flow.
            if( retStatus != 0 )
            {
                UndirCaseConfirm.this.efCrekit.setText("Y");
                try
                {
                    rs = null;
                    retStatus = 0;
                    rs = UndirCaseConfirm.this.session.executeDSQL(new StringBuilder()
                        .append("generate next number ")
                        .append("  where numcod = 'lodnum'")
                        .toString() );
                }
                catch ( MocaException e )
                {
                    retStatus = e.getErrorCode();
                }
                if( rs != null && retStatus == 0 )
                {
                    // Only the first row is read, and the return value of `next()` is not checked
                    // before the column is taken.
                    rs.next();
                    UndirCaseConfirm.this.efLodnum.setText(rs.getString("nxtnum"));
                    rs = UndirCaseConfirm.this.session.getGlobalMocaResults();
                }
            }
            else if(  retStatus == 0 )
            {
                UndirCaseConfirm.this.efCrekit.setText("N");
            }
            try
            {
                rs = null;
                retStatus = 0;
                // Finds this carton's next pick: type P, status R, approved quantity still below
                // pick quantity, joined to the lowest-sequence move for its combination code. Rows
                // are sorted by skip count first and then by location travel sequence. For
                // example, a pick with skip count 0 at travel sequence 20 comes before one with
                // skip count 1 at sequence 5.
                rs = UndirCaseConfirm.this.session.executeDSQL(new StringBuilder()
                    .append("[select pw.wrkref, ")
                    .append("       pm.stoloc ")
                    .append("  from pckmov pm, ")
                    .append("        pckwrk_view pw, ")
                    .append("       locmst lm ")
                    .append("  where pw.ctnnum = '")
                    .append(UndirCaseConfirm.escapeLiteral(UndirCaseConfirm.this.efSubnum.getText()))
                    .append("'")
                    .append("    and pw.srcloc = lm.stoloc")
                    .append("    and pw.wh_id = lm.wh_id")
                    .append("    and pw.appqty < pw.pckqty")
                    .append("    and pw.pcksts = '")
                    .append("R")
                    .append("'")
                    .append("    and pw.wrktyp = '")
                    .append("P")
                    .append("'")
                    .append("    and pm.cmbcod = pw.cmbcod")
                    .append("    and pm.seqnum = (")
                    .append("               select min(pmov.seqnum)")
                    .append("                 from pckmov pmov ")
                    .append("                where pmov.cmbcod = pw.cmbcod)")
                    .append("  order by pw.skip_cnt,")
                    .append("             lm.trvseq]")
                    .toString() );
            }
            catch ( MocaException e )
            {
                retStatus = e.getErrorCode();
            }
            // When a pick is found, its work reference and first move location go into `wrkref`
            // and `nxtloc` for the pickup form to use.
            if( rs != null && retStatus == 0 )
            {
                rs.next();
                UndirCaseConfirm.this.efWrkref.setText(rs.getString("wrkref"));
                UndirCaseConfirm.this.efNxtloc.setText(rs.getString("stoloc"));
                rs = UndirCaseConfirm.this.session.getGlobalMocaResults();
            }
            // A failed next-pick lookup is treated as the carton having no open picks. The block
            // below finishes the carton, opens the deposit form, and then falls through to the
            // prepack and PICKUP_A steps.
            if( retStatus != 0 )
            {
                try
                {
                    rs = null;
                    retStatus = 0;
                    // Checks for a released pick under the same number, this time matched on
                    // `subnum` rather than `ctnnum`. A failure only shows the server error.
                    // Completion is skipped, but the completion message and the deposit form still
                    // follow.
                    rs = UndirCaseConfirm.this.session.executeDSQL(new StringBuilder()
                        .append("[select 1  ")
                        .append("  from pckwrk_view ")
                        .append(" where subnum = '")
                        .append(UndirCaseConfirm.escapeLiteral(UndirCaseConfirm.this.efSubnum.getText()))
                        .append("'")
                        .append("    and pcksts = '")
                        .append("R")
                        .append("']")
                        .toString() );
                }
                catch ( MocaException e )
                {
                    retStatus = e.getErrorCode();
                }
                if( retStatus != 0 )
                {
                    UndirCaseConfirm.this.frmMain.displayErrorMessage();
                }
                else if( retStatus == 0 )
                {
                    try
                    {
                        rs = null;
                        retStatus = 0;
                        // Finishes the overpack kit for this case number under the current device
                        // code, taken from the `global.devcod` display variable.
                        rs = UndirCaseConfirm.this.session.executeDSQL(new StringBuilder()
                            .append("complete overpack kit where kitnum = '")
                            .append(UndirCaseConfirm.escapeLiteral(UndirCaseConfirm.this.efSubnum.getText()))
                            .append("' and devcod = '")
                            .append(UndirCaseConfirm.this.display.getVariable("global.devcod"))
                            .append("';")
                            .toString() );
                    }
                    catch ( MocaException e )
                    {
                        retStatus = e.getErrorCode();
                    }
                    // When kit completion fails, an error is shown only if a pick header still
                    // carries this carton number. If no such header exists, the failure passes
                    // silently.
                    if( retStatus != 0 )
                    {
                        try
                        {
                            rs = null;
                            retStatus = 0;
                            rs = UndirCaseConfirm.this.session.executeDSQL(new StringBuilder()
                                .append("[select 'x' ")
                                .append("from pckwrk_hdr ")
                                .append("where pckwrk_hdr.ctnnum = '")
                                .append(UndirCaseConfirm.escapeLiteral(UndirCaseConfirm.this.efSubnum.getText()))
                                .append("']")
                                .toString() );
                        }
                        catch ( MocaException e )
                        {
                            retStatus = e.getErrorCode();
                        }
                        if( retStatus == 0 )
                        {
                            UndirCaseConfirm.this.frmMain.displayErrorMessage();
                        }
                    }
                    try
                    {
                        rs = null;
                        retStatus = 0;
                        // Releases the device's case-confirm assignment for this case. If the
                        // release fails, the device beeps and the ERROR_LOGOUT form runs.
                        rs = UndirCaseConfirm.this.session.executeDSQL(new StringBuilder()
                            .append("deassign rf user from case confirm ")
                            .append("where devcod = '")
                            .append(UndirCaseConfirm.this.display.getVariable("global.devcod"))
                            .append("' and wh_id = '")
                            .append(UndirCaseConfirm.this.display.getVariable("global.wh_id"))
                            .append("' and subnum = '")
                            .append(UndirCaseConfirm.escapeLiteral(UndirCaseConfirm.this.efSubnum.getText()))
                            .append("'")
                            .toString() );
                    }
                    catch ( MocaException e )
                    {
                        retStatus = e.getErrorCode();
                    }
                    if( retStatus != 0 )
                    {
                        UndirCaseConfirm.this.display.beep();
                        newFrm = UndirCaseConfirm.this.display.createFormLogic("ERROR_LOGOUT");
                        newFrm.run();
                    }
                }
                // Optional follow-on form from policy. The form name is read from the
                // `INIT_POLICIES.cascnfnxtfrm` variable and run before the completion message.
                if( CMtfUtil.length(UndirCaseConfirm.this.display.getEntryField("INIT_POLICIES.cascnfnxtfrm")) == 1 )
                {
                    newFrm = UndirCaseConfirm.this.display.createFormLogic(UndirCaseConfirm.this.display.getVariable("INIT_POLICIES.cascnfnxtfrm"));
                    newFrm.run();
                }
                // When the carton-complete exit-point policy passes the same `verify` test against
                // "1", the GET_SERVICES form is loaded with the case number and the outbound
                // CRTNCMPL exit point and shown.
                if( CMtfUtil.verify(UndirCaseConfirm.this.display.getVariable("INIT_POLICIES.exitpntcrtncmpl"), "1") == 1 )
                {
                    UndirCaseConfirm.this.display.setVariable("GET_SERVICES.invtid", UndirCaseConfirm.this.efSubnum.getText());
                    UndirCaseConfirm.this.display.setVariable("GET_SERVICES.exitpnt_typ", "SERVICE-OUTBOUND");
                    UndirCaseConfirm.this.display.setVariable("GET_SERVICES.exitpnt", "CRTNCMPL");
                    newFrm = UndirCaseConfirm.this.display.createFormLogic("GET_SERVICES", MtfConstants.EFlow.SHOW_FORM);
                    newFrm.run();
                }
                // The completion message waits for a key. Clearing the case, identifier and
                // pick-id fields afterwards means the next entry into the field starts a fresh
                // scan instead of repeating this carton.
                UndirCaseConfirm.this.frmMain.promptMessageAnyKey(UndirCaseConfirm.MSG_SUB_PCKCMP);
                UndirCaseConfirm.this.efSubnum.clear();
                UndirCaseConfirm.this.efInvtid.clear();
                UndirCaseConfirm.this.efPickIdWrkref.clear();
                // Records this form as the previous one before the deposit form runs.
                UndirCaseConfirm.this.display.setVariable("INIT_POLICIES.prvfrm", "UNDIR_CASE_CONFIRM");
                newFrm = UndirCaseConfirm.this.display.createFormLogic("DEPOSIT_A");
                newFrm.run();
            }
            // Prepack exit point. GET_SERVICES is shown for the case and pick reference, and then
            // background prepack services run through `executeCommand`. A failure there beeps and
            // shows the exception, but the flow still continues to PICKUP_A.
            if( CMtfUtil.verify(UndirCaseConfirm.this.display.getVariable("INIT_POLICIES.exitpntprepack"), "1") == 1 )
            {
                UndirCaseConfirm.this.display.setVariable("GET_SERVICES.invtid", UndirCaseConfirm.this.efSubnum.getText());
                UndirCaseConfirm.this.display.setVariable("GET_SERVICES.wrkref", UndirCaseConfirm.this.efPickIdWrkref.getText());
                UndirCaseConfirm.this.display.setVariable("GET_SERVICES.exitpnt_typ", "SERVICE-OUTBOUND");
                UndirCaseConfirm.this.display.setVariable("GET_SERVICES.exitpnt", "PRE-PACK");
                newFrm = UndirCaseConfirm.this.display.createFormLogic("GET_SERVICES", MtfConstants.EFlow.SHOW_FORM);
                newFrm.run();
                try
                {
                    rs = null;
                    rs = UndirCaseConfirm.this.session.executeCommand(new StringBuilder()
                        .append("process prepack background services ")
                        .append("  where crtnid = '")
                        .append(UndirCaseConfirm.escapeLiteral(UndirCaseConfirm.this.efSubnum.getText()))
                        .append("'")
                        .append("    and wh_id = '")
                        .append(UndirCaseConfirm.this.display.getVariable("global.wh_id"))
                        .append("'")
                        .toString() );
                }
                catch( MocaException e )
                {
                        UndirCaseConfirm.this.display.beep();
                        UndirCaseConfirm.this.frmMain.displayErrorMessage(e);
                }
            }
            // Reached on every path through the case-number branch, including after the deposit
            // form returns.
            newFrm = UndirCaseConfirm.this.display.createFormLogic("PICKUP_A");
            newFrm.run();
        }
        else if( CMtfUtil.length(UndirCaseConfirm.this.efSubnum) == 0 &&
            CMtfUtil.compare(UndirCaseConfirm.this.efReqnum.getText(), "0") == 1)
        {
            try
            {
                rs = null;
                retStatus = 0;
                rs = UndirCaseConfirm.this.session.executeDSQL(new StringBuilder()
                    .append("process work nack where reqnum = '")
                    .append(UndirCaseConfirm.escapeLiteral(UndirCaseConfirm.this.efReqnum.getText()))
                    .append("' and wh_id = '")
                    .append(UndirCaseConfirm.this.display.getVariable("global.wh_id"))
                    .append("'")
                    .toString() );
            }
            catch ( MocaException e )
            {
                retStatus = e.getErrorCode();
            }
        }
        return(true);
    }
    /**
     * Checks a freshly scanned identifier and prepares its pick. The method translates the scan,
     * resolves the client, case number, work queue entry and pick header, and rejects the scan on
     * any failed check. It then assigns the user, locates the next pick, runs optional prepack
     * services, logs labor and opens PICKUP_A. Each rejection clears the identifier and case
     * number and returns `CMtfUtil.reenter("")` instead of true.
     */
    public boolean onFieldExit(IInteractiveWidget _ef) throws Exception
    {
        AFormLogic newFrm = null;
        MocaResults rs = UndirCaseConfirm.this.session.getGlobalMocaResults();
        int retStatus = 0;
        try
        {
            rs = null;
            retStatus = 0;
            // Translates the scanned value into `inpval`, `pick_id_wrkref` and `colnam`.
            // `CMtfUtil.getResults` copies the result row into the display. The status of this
            // call is overwritten by the next query and is not examined here.
            rs = UndirCaseConfirm.this.session.executeDSQL(new StringBuilder()
                .append("get translated pick identifier into :inpval, :pick_id_wrkref, :colnam ")
                .append("where inpval = '")
                .append(UndirCaseConfirm.escapeLiteral(UndirCaseConfirm.this.efInvtid.getText()))
                .append("' and wh_id='")
                .append(UndirCaseConfirm.this.display.getVariable("global.wh_id"))
                .append("'")
                .toString() );
        }
        catch ( MocaException e )
        {
            retStatus = e.getErrorCode();
        }
        if( rs != null && retStatus == 0 )
        {
            retStatus = CMtfUtil.getResults(UndirCaseConfirm.this.display);
            rs = UndirCaseConfirm.this.session.getGlobalMocaResults();
        }
        try
        {
            rs = null;
            retStatus = 0;
            // Loads the client of the scanned pick into `client_id`. The status left by this query
            // and its `getResults` call decides whether the client check below runs.
            rs = UndirCaseConfirm.this.session.executeDSQL(new StringBuilder()
                .append("[select client_id from pckwrk_hdr ")
                .append("into :client_id ")
                .append("where wrkref = '")
                .append(UndirCaseConfirm.escapeLiteral(UndirCaseConfirm.this.efPickIdWrkref.getText()))
                .append("']")
                .toString() );
        }
        catch ( MocaException e )
        {
            retStatus = e.getErrorCode();
        }
        if( rs != null && retStatus == 0 )
        {
            retStatus = CMtfUtil.getResults(UndirCaseConfirm.this.display);
            rs = UndirCaseConfirm.this.session.getGlobalMocaResults();
        }
        // Client validation runs only when the client lookup succeeded. A failed validation shows
        // the server error and keeps the user in the field.
        if( retStatus == 0 )
        {
            try
            {
                rs = null;
                retStatus = 0;
                rs = UndirCaseConfirm.this.session.executeDSQL(new StringBuilder()
                    .append("validate client for user ")
                    .append("where client_id='")
                    .append(UndirCaseConfirm.escapeLiteral(UndirCaseConfirm.this.efClientId.getText()))
                    .append("' and wh_id='")
                    .append(UndirCaseConfirm.this.display.getVariable("global.wh_id"))
                    .append("' and usr_id = '")
                    .append(UndirCaseConfirm.this.display.getVariable("global.usr_id"))
                    .append("'")
                    .toString() );
            }
            catch ( MocaException e )
            {
                retStatus = e.getErrorCode();
            }
            if( retStatus != 0 )
            {
                UndirCaseConfirm.this.frmMain.displayErrorMessage();
                return(CMtfUtil.reenter(""));
            }
        }
        // A translation column other than `subucc` means the scan is the case number itself. For
        // `subucc`, the case number is looked up in the pick detail by work reference and scanned
        // UCC, and a failed lookup leaves `subnum` unchanged.
        if( CMtfUtil.verify(UndirCaseConfirm.this.efColnam.getText(), "subucc") == 0 )
        {
            UndirCaseConfirm.this.efSubnum.setText(UndirCaseConfirm.this.efInvtid.getText());
        }
        else if( CMtfUtil.verify(UndirCaseConfirm.this.efColnam.getText(), "subucc") == 1 )
        {
            try
            {
                rs = null;
                retStatus = 0;
                rs = UndirCaseConfirm.this.session.executeDSQL(new StringBuilder()
                    .append("[select subnum")
                    .append("                     from pckwrk_dtl")
                    .append("                    where wrkref= '")
                    .append(UndirCaseConfirm.escapeLiteral(UndirCaseConfirm.this.efPickIdWrkref.getText()))
                    .append("'")
                    .append("                     and subucc = '")
                    .append(UndirCaseConfirm.escapeLiteral(UndirCaseConfirm.this.efInvtid.getText()))
                    .append("']")
                    .toString() );
                // `next()` and `getString` sit inside the same try as the query, so a failed
                // select skips setting the case number.
                rs.next();
                UndirCaseConfirm.this.efSubnum.setText(rs.getString("subnum"));
            }
            catch ( MocaException e )
            {
                retStatus = e.getErrorCode();
            }
        }
        try
        {
            rs = null;
            retStatus = 0;
            // Reads the work queue's request number and acknowledging device for the pick into
            // `reqnum` and `wrkqueackdevcod`.
            rs = UndirCaseConfirm.this.session.executeDSQL(new StringBuilder()
                .append("[select reqnum, ackdevcod from wrkque into :reqnum, :wrkqueackdevcod where wrkref = '")
                .append(UndirCaseConfirm.escapeLiteral(UndirCaseConfirm.this.efPickIdWrkref.getText()))
                .append("']")
                .toString() );
        }
        catch ( MocaException e )
        {
            retStatus = e.getErrorCode();
        }
        if( rs != null && retStatus == 0 )
        {
            retStatus = CMtfUtil.getResults(UndirCaseConfirm.this.display);
            rs = UndirCaseConfirm.this.session.getGlobalMocaResults();
        }
        if( retStatus == 0 )
        {
            // With no acknowledging device on the queue entry, the request is acknowledged for
            // this device. With one present that `verify` finds different from `global.devcod`,
            // for example `RF02` on the queue while this device is `RF01`, the scan is rejected as
            // a carton already in process.
            if( CMtfUtil.length(
                UndirCaseConfirm.this.efWrkqueackdevcod) == 0 )
            {
                try
                {
                    rs = null;
                    retStatus = 0;
                    rs = UndirCaseConfirm.this.session.executeDSQL(new StringBuilder()
                        .append("process work ack where reqnum = '")
                        .append(UndirCaseConfirm.escapeLiteral(UndirCaseConfirm.this.efReqnum.getText()))
                        .append("' and ackdevcod = '")
                        .append(UndirCaseConfirm.this.display.getVariable("global.devcod"))
                        .append("' ")
                        .append(" and wh_id = '")
                        .append(UndirCaseConfirm.this.display.getVariable("global.wh_id"))
                        .append("' ")
                        .toString() );
                }
                catch ( MocaException e )
                {
                    retStatus = e.getErrorCode();
                }
            }
            else if( CMtfUtil.length(UndirCaseConfirm.this.efWrkqueackdevcod) == 1)
            {
                if( CMtfUtil.verify(UndirCaseConfirm.this.efWrkqueackdevcod.getText(),
                    UndirCaseConfirm.this.display.getVariable("global.devcod")) == 0 )
                {
                    UndirCaseConfirm.this.frmMain.promptMessageAnyKey(UndirCaseConfirm.ERR_CARTON_IN_PROCESS);
                    UndirCaseConfirm.this.efInvtid.clear();
                    UndirCaseConfirm.this.efSubnum.clear();
                    return(CMtfUtil.reenter(""));
                }
            }
        }
        try
        {
            rs = null;
            retStatus = 0;
            // Loads status, quantities and acknowledging device from the pick header. Any failure
            // here, including in `getResults`, rejects the scan as an invalid carton.
            rs = UndirCaseConfirm.this.session.executeDSQL(new StringBuilder()
                .append("[select pcksts, pckqty, appqty, ackdevcod ")
                .append("from pckwrk_hdr pw ")
                .append("into :pcksts, :pckqty, :appqty, :ackdevcod ")
                .append("where pw.wrkref = '")
                .append(UndirCaseConfirm.escapeLiteral(UndirCaseConfirm.this.efPickIdWrkref.getText()))
                .append("']")
                .toString() );
        }
        catch ( MocaException e )
        {
            retStatus = e.getErrorCode();
        }
        if( rs != null && retStatus == 0 )
        {
            retStatus = CMtfUtil.getResults(UndirCaseConfirm.this.display);
            rs = UndirCaseConfirm.this.session.getGlobalMocaResults();
        }
        if( retStatus != 0 )
        {
            UndirCaseConfirm.this.display.beep();
            UndirCaseConfirm.this.frmMain.promptMessageAnyKey(UndirCaseConfirm.ERR_INV_CARTON);
            UndirCaseConfirm.this.efInvtid.clear();
            UndirCaseConfirm.this.efSubnum.clear();
            return(CMtfUtil.reenter(""));
        }
        // Status checks run in order: a complete pick (`C`) is rejected first, and then any status
        // that is not released (`R`). For example, a status of `P` gets the not-released message.
        if( CMtfUtil.verify(UndirCaseConfirm.this.efPcksts.getText(), "C") == 1 )
        {
            UndirCaseConfirm.this.frmMain.promptMessageAnyKey(UndirCaseConfirm.ERR_CARTON_COMPLETE);
            UndirCaseConfirm.this.efInvtid.clear();
            UndirCaseConfirm.this.efSubnum.clear();
            return(CMtfUtil.reenter(""));
        }
        if( CMtfUtil.verify(UndirCaseConfirm.this.efPcksts.getText(), "R") == 0 )
        {
            UndirCaseConfirm.this.frmMain.promptMessageAnyKey(UndirCaseConfirm.ERR_CARTON_NOT_REL);
            UndirCaseConfirm.this.efInvtid.clear();
            UndirCaseConfirm.this.efSubnum.clear();
            return(CMtfUtil.reenter(""));
        }
        // Second ownership check, this time against the acknowledging device stored on the pick
        // header rather than on the work queue entry.
        if( CMtfUtil.length(UndirCaseConfirm.this.efAckdevcod) == 1 )
        {
            if( CMtfUtil.verify(UndirCaseConfirm.this.efAckdevcod.getText(),
                UndirCaseConfirm.this.display.getVariable("global.devcod")) == 0 )
            {
                UndirCaseConfirm.this.frmMain.promptMessageAnyKey(UndirCaseConfirm.ERR_CARTON_IN_PROCESS);
                UndirCaseConfirm.this.efInvtid.clear();
                UndirCaseConfirm.this.efSubnum.clear();
                return(CMtfUtil.reenter(""));
            }
        }
        try
        {
            rs = null;
            retStatus = 0;
            // Assigns the current user to the pick. Failure shows the server error and rejects the
            // scan before any inventory or location work is done.
            rs = UndirCaseConfirm.this.session.executeDSQL(new StringBuilder()
                .append("assign user to pick where wrkref = '")
                .append(UndirCaseConfirm.escapeLiteral(UndirCaseConfirm.this.efPickIdWrkref.getText()))
                .append("' and wh_id = '")
                .append(UndirCaseConfirm.this.display.getVariable("global.wh_id"))
                .append("'")
                .toString() );
        }
        catch ( MocaException e )
        {
            retStatus = e.getErrorCode();
        }
        if( retStatus != 0 )
        {
            UndirCaseConfirm.this.frmMain.displayErrorMessage();
            UndirCaseConfirm.this.efInvtid.clear();
            UndirCaseConfirm.this.efSubnum.clear();
            return(CMtfUtil.reenter(""));
        }
        // Same inventory check, load number generation and next-pick lookup as in `onFieldEntry`,
        // applied to the case number resolved above.
        try
        {
            rs = null;
            retStatus = 0;
            rs = UndirCaseConfirm.this.session.executeDSQL(new StringBuilder()
                .append("list inventory where invsub.subnum = '")
                .append(UndirCaseConfirm.escapeLiteral(UndirCaseConfirm.this.efSubnum.getText()))
                .append("'")
                .toString() );
        }
        catch ( MocaException e )
        {
            retStatus = e.getErrorCode();
        }
        if( retStatus != 0 )
        {
            UndirCaseConfirm.this.efCrekit.setText("Y");
            try
            {
                rs = null;
                retStatus = 0;
                rs = UndirCaseConfirm.this.session.executeDSQL(new StringBuilder()
                    .append("generate next number ")
                    .append("  where numcod = 'lodnum'")
                    .toString() );
            }
            catch ( MocaException e )
            {
                retStatus = e.getErrorCode();
            }
            if( rs != null && retStatus == 0 )
            {
                rs.next();
                UndirCaseConfirm.this.efLodnum.setText(rs.getString("nxtnum"));
                rs = UndirCaseConfirm.this.session.getGlobalMocaResults();
            }
        }
        else if(  retStatus == 0 )
        {
            UndirCaseConfirm.this.efCrekit.setText("N");
        }
        try
        {
            rs = null;
            retStatus = 0;
            rs = UndirCaseConfirm.this.session.executeDSQL(new StringBuilder()
                .append("[select pw.wrkref, ")
                .append("        pm.stoloc ")
                .append("   from pckmov pm, ")
                .append("        pckwrk_view pw, ")
                .append("        locmst lm ")
                .append("  where pw.ctnnum = '")
                .append(UndirCaseConfirm.escapeLiteral(UndirCaseConfirm.this.efSubnum.getText()))
                .append("'")
                .append("    and pw.srcloc = lm.stoloc")
                .append("    and pw.wh_id = lm.wh_id")
                .append("    and pw.appqty < pw.pckqty")
                .append("    and pw.pcksts = '")
                .append("R")
                .append("'")
                .append("    and pw.wrktyp = '")
                .append("P")
                .append("'")
                .append("    and pm.cmbcod = pw.cmbcod")
                .append("    and pm.seqnum = (select min(pmov.seqnum)")
                .append("                       from pckmov pmov")
                .append("                      where pmov.cmbcod = pw.cmbcod)")
                .append("  order by pw.skip_cnt,")
                .append("             lm.trvseq]")
                .toString() );
        }
        catch ( MocaException e )
        {
            retStatus = e.getErrorCode();
        }
        if( rs != null && retStatus == 0 )
        {
            rs.next();
            UndirCaseConfirm.this.efWrkref.setText(rs.getString("wrkref"));
            UndirCaseConfirm.this.efNxtloc.setText(rs.getString("stoloc"));
            rs = UndirCaseConfirm.this.session.getGlobalMocaResults();
        }
        // No open pick was found. A pick header with this carton number means nothing is pending;
        // no header means the case number is invalid. Both outcomes reject the scan, so nothing
        // past this block runs without an open pick.
        if( retStatus != 0 )
        {
            try
            {
                rs = null;
                retStatus = 0;
                rs = UndirCaseConfirm.this.session.executeDSQL(new StringBuilder()
                    .append("[select wrkref, pcksts ")
                    .append("from pckwrk_hdr ")
                    .append("where ctnnum = '")
                    .append(UndirCaseConfirm.escapeLiteral(UndirCaseConfirm.this.efSubnum.getText()))
                    .append("']")
                    .toString() );
            }
            catch ( MocaException e )
            {
                retStatus = e.getErrorCode();
            }
            if( retStatus == 0 )
            {
                UndirCaseConfirm.this.display.beep();
                UndirCaseConfirm.this.frmMain.promptMessageAnyKey(UndirCaseConfirm.MSG_SUB_NOTPND);
                UndirCaseConfirm.this.efInvtid.clear();
                UndirCaseConfirm.this.efSubnum.clear();
                return(CMtfUtil.reenter(""));
            }
            if( retStatus != 0 )
            {
                UndirCaseConfirm.this.display.beep();
                UndirCaseConfirm.this.frmMain.promptMessageAnyKey(UndirCaseConfirm.MSG_INV_SUBNUM);
                UndirCaseConfirm.this.efInvtid.clear();
                UndirCaseConfirm.this.efSubnum.clear();
                return(CMtfUtil.reenter(""));
            }
        }
        // Requires at least one released pick under the case number. Otherwise the scan is
        // rejected as not released.
        try
        {
            rs = null;
            retStatus = 0;
            rs = UndirCaseConfirm.this.session.executeDSQL(new StringBuilder()
                .append("[select wrkref ")
                .append("   from pckwrk_view ")
                .append("  where subnum = '")
                .append(UndirCaseConfirm.escapeLiteral(UndirCaseConfirm.this.efSubnum.getText()))
                .append("'")
                .append("    and pcksts = '")
                .append("R")
                .append("']")
                .toString() );
        }
        catch ( MocaException e )
        {
            retStatus = e.getErrorCode();
        }
        if( retStatus != 0 )
        {
            UndirCaseConfirm.this.display.beep();
            UndirCaseConfirm.this.frmMain.promptMessageAnyKey(UndirCaseConfirm.MSG_SUB_NOTREL);
            UndirCaseConfirm.this.efInvtid.clear();
            UndirCaseConfirm.this.efSubnum.clear();
            return(CMtfUtil.reenter(""));
        }
        // Same prepack exit-point handling as in `onFieldEntry`. A service failure beeps and shows
        // the error without stopping the flow.
        if( CMtfUtil.verify(UndirCaseConfirm.this.display.getVariable("INIT_POLICIES.exitpntprepack"), "1") == 1 )
        {
            UndirCaseConfirm.this.display.setVariable("GET_SERVICES.invtid", UndirCaseConfirm.this.efSubnum.getText());
            UndirCaseConfirm.this.display.setVariable("GET_SERVICES.wrkref", UndirCaseConfirm.this.efPickIdWrkref.getText());
            UndirCaseConfirm.this.display.setVariable("GET_SERVICES.exitpnt_typ", "SERVICE-OUTBOUND");
            UndirCaseConfirm.this.display.setVariable("GET_SERVICES.exitpnt", "PRE-PACK");
            newFrm = UndirCaseConfirm.this.display.createFormLogic("GET_SERVICES", MtfConstants.EFlow.SHOW_FORM);
            newFrm.run();
            try
            {
                rs = null;
                rs = UndirCaseConfirm.this.session.executeCommand(new StringBuilder()
                    .append("process prepack background services ")
                    .append("  where crtnid = '")
                    .append(UndirCaseConfirm.escapeLiteral(UndirCaseConfirm.this.efSubnum.getText()))
                    .append("'")
                    .append("    and wh_id = '")
                    .append(UndirCaseConfirm.this.display.getVariable("global.wh_id"))
                    .append("'").toString() );
            }
            catch(MocaException e)
            {
                    UndirCaseConfirm.this.display.beep();
                    UndirCaseConfirm.this.frmMain.displayErrorMessage(e);
            }
        }
        try
        {
            // Labor logging for the carton pick. A failure is shown, but the pickup form still
            // opens.
            UndirCaseConfirm.this.wmdMtf.logLmProcedureForCartonPick(UndirCaseConfirm.this.display, true);
        }
        catch (MocaException e)
        {
            UndirCaseConfirm.this.display.beep();
            UndirCaseConfirm.this.frmMain.displayErrorMessage(e);
        }
        // Successful validation always ends by running PICKUP_A and returning true.
        newFrm = UndirCaseConfirm.this.display.createFormLogic("PICKUP_A");
        newFrm.run();
        return(true);
    }
}
    /**
     * Back-key command that replaces the form's cancel. Before leaving the form, it either
     * redirects the user to a carton this device has partly picked or undoes the pick assignments.
     */
    private class FkeyBackCommand extends ACommand
    {
        private static final long serialVersionUID = 0L;

        public FkeyBackCommand()
        {
            // Registers the command under its name, action and label, with `'1'` as the last
            // constructor argument.
            super("cmdFkeyBack","FkeyBack","lblFkeyBack",'1');
        }
        public void execute(IContainer _container) throws XFormAlreadyOnStack
        {
            MocaResults rs = UndirCaseConfirm.this.session.getGlobalMocaResults();
            int retStatus = 0;
            // With a pick reference held, the device's open cartons are checked first. With none
            // held, the fields are cleared and the form goes back without any server calls.
            if( CMtfUtil.length(UndirCaseConfirm.this.efPickIdWrkref) == 1 )
            {
                // `total_appqty` is reset to "0" so that a failed search below leaves a known
                // value for the later comparison.
                UndirCaseConfirm.this.efTotalAppqty.setText("0");
                try
                {
                    rs = null;
                    retStatus = 0;
                    // Groups this device's non-kit (`wrktyp != 'K'`) pick headers by carton and
                    // keeps cartons that are partly picked. For example, a carton with approved
                    // sums of 3 out of 10 is listed, while one at 0 or 10 is not. Only the first
                    // row is read.
                    rs = UndirCaseConfirm.this.session.executeDSQL(new StringBuilder()
                        .append("[select ctnnum, ")
                        .append("        sum(appqty) appqty ")
                        .append(" from pckwrk_hdr  ")
                        .append(" where ackdevcod = @@devcod ")
                        .append("    and wh_id = '")
                        .append(UndirCaseConfirm.this.display.getVariable("global.wh_id"))
                        .append("'")
                        .append("    and wrktyp != '")
                        .append("K")
                        .append("'")
                        .append(" group by ctnnum having sum(appqty) > 0 ")
                        .append("    and sum(appqty) < sum(pckqty)] ")
                        .toString()
                        );
                }
                catch ( MocaException e )
                {
                    retStatus = e.getErrorCode();
                }
                if( rs != null && retStatus == 0 )
                {
                    rs.next();
                    UndirCaseConfirm.this.efTempCarton.setText(rs.getString("ctnnum"));
                    UndirCaseConfirm.this.efTotalAppqty.setText(rs.getString("appqty"));
                    rs = UndirCaseConfirm.this.session.getGlobalMocaResults();
                }
                // A partly picked carton keeps the user on the form. Its number is put into both
                // the case number and the identifier field after the incomplete-carton prompt.
                if( retStatus == 0 )
                {
                    UndirCaseConfirm.this.frmMain.promptMessageAnyKey("errCartonIncomplete");
                    UndirCaseConfirm.this.efSubnum.setText(UndirCaseConfirm.this.efTempCarton.getText());
                    UndirCaseConfirm.this.efInvtid.setText(UndirCaseConfirm.this.efTempCarton.getText());
                }
                else if( retStatus != 0 )
                {
                    try
                    {
                        rs = null;
                        retStatus = 0;
                        // With no partly picked carton, the device's outbound PRE-PACK service is
                        // removed. The result of the removal does not affect the steps that
                        // follow.
                        rs = UndirCaseConfirm.this.session.executeDSQL(new StringBuilder()
                            .append("remove rf service for device ")
                            .append("  where devcod = '")
                            .append(UndirCaseConfirm.this.display.getVariable("global.devcod"))
                            .append("'")
                            .append("    and wh_id = '")
                            .append(UndirCaseConfirm.this.display.getVariable("global.wh_id"))
                            .append("'")
                            .append("    and exitpnt_typ = '")
                            .append("SERVICE-OUTBOUND")
                            .append("'")
                            .append("    and exitpnt = '")
                            .append("PRE-PACK")
                            .append("'")
                            .toString() );
                    }
                    catch ( MocaException e )
                    {
                        retStatus = e.getErrorCode();
                    }
                    // Runs only when comparing `total_appqty` against "0" gives 1. It sets the
                    // pick's approved quantity equal to its pick quantity, loads the detail's case
                    // number into `temp_carton`, and writes the pick reference onto that inventory
                    // sub-load. It then nacks the device's work and releases the case-confirm
                    // assignment.
                    if( CMtfUtil.compare(UndirCaseConfirm.this.efTotalAppqty.getText(), "0") == 1 )
                    {
                        try
                        {
                            rs = null;
                            retStatus = 0;
                            rs = UndirCaseConfirm.this.session.executeDSQL(new StringBuilder()
                                .append("[update pckwrk_hdr set appqty = pckqty ")
                                .append("where wrkref = '")
                                .append(UndirCaseConfirm.escapeLiteral(UndirCaseConfirm.this.efPickIdWrkref.getText()))
                                .append("']")
                                .toString() );
                        }
                        catch ( MocaException e )
                        {
                            retStatus = e.getErrorCode();
                        }
                        try
                        {
                            rs = null;
                            retStatus = 0;
                            rs = UndirCaseConfirm.this.session.executeDSQL(new StringBuilder()
                                .append("[select subnum ")
                                .append("from pckwrk_dtl ")
                                .append("into :temp_carton ")
                                .append("where wrkref = '")
                                .append(UndirCaseConfirm.escapeLiteral(UndirCaseConfirm.this.efPickIdWrkref.getText()))
                                .append("']")
                                .toString() );
                        }
                        catch ( MocaException e )
                        {
                            retStatus = e.getErrorCode();
                        }
                        if( rs != null && retStatus == 0 )
                        {
                            retStatus = CMtfUtil.getResults(UndirCaseConfirm.this.display);
                            rs = UndirCaseConfirm.this.session.getGlobalMocaResults();
                        }
                        try
                        {
                            rs = null;
                            retStatus = 0;
                            rs = UndirCaseConfirm.this.session.executeDSQL(new StringBuilder()
                                .append("[update invsub set wrkref = '")
                                .append(UndirCaseConfirm.escapeLiteral(UndirCaseConfirm.this.efPickIdWrkref.getText()))
                                .append("' ")
                                .append("where subnum = '")
                                .append(UndirCaseConfirm.escapeLiteral(UndirCaseConfirm.this.efTempCarton.getText()))
                                .append("']")
                                .toString() );
                        }
                        catch ( MocaException e )
                        {
                            retStatus = e.getErrorCode();
                        }
                        try
                        {
                            rs = null;
                            retStatus = 0;
                            rs = UndirCaseConfirm.this.session.executeDSQL(new StringBuilder()
                                .append("process work nack")
                                .append(" where devcod = '")
                                .append(UndirCaseConfirm.this.display.getVariable("global.devcod"))
                                .append("' and wh_id = '")
                                .append(UndirCaseConfirm.this.display.getVariable("global.wh_id"))
                                .append("'")
                                .toString() );
                        }
                        catch ( MocaException e )
                        {
                            retStatus = e.getErrorCode();
                        }
                        try
                        {
                            rs = null;
                            retStatus = 0;
                            rs = UndirCaseConfirm.this.session.executeDSQL(new StringBuilder()
                                .append("deassign rf user from case confirm ")
                                .append("where devcod = '")
                                .append(UndirCaseConfirm.this.display.getVariable("global.devcod"))
                                .append("' and wh_id = '")
                                .append(UndirCaseConfirm.this.display.getVariable("global.wh_id"))
                                .append("' and subnum = '")
                                .append(UndirCaseConfirm.escapeLiteral(UndirCaseConfirm.this.efSubnum.getText()))
                                .append("'")
                                .toString() );
                        }
                        catch ( MocaException e )
                        {
                            retStatus = e.getErrorCode();
                        }
                    }
                    // The case-confirm assignment is released here on every path through this
                    // branch, whatever the earlier calls returned.
                    try
                    {
                        rs = null;
                        retStatus = 0;
                        rs = UndirCaseConfirm.this.session.executeDSQL(new StringBuilder()
                            .append("deassign rf user from case confirm ")
                            .append("where devcod = '")
                            .append(UndirCaseConfirm.this.display.getVariable("global.devcod"))
                            .append("' and wh_id = '")
                            .append(UndirCaseConfirm.this.display.getVariable("global.wh_id"))
                            .append("' and subnum = '")
                            .append(UndirCaseConfirm.escapeLiteral(UndirCaseConfirm.this.efSubnum.getText()))
                            .append("'")
                            .toString() );
                    }
                    catch ( MocaException e )
                    {
                        retStatus = e.getErrorCode();
                    }
                    // Clears the pick, work reference and identifier fields so that reopening the
                    // form starts without a held pick, then goes back to the previous form.
                    UndirCaseConfirm.this.efPickIdWrkref.clear();
                    UndirCaseConfirm.this.efWrkref.clear();
                    UndirCaseConfirm.this.efInvtid.clear();
                    UndirCaseConfirm.this.frmMain.formBack();
                }
            }
            else if( CMtfUtil.length(UndirCaseConfirm.this.efPickIdWrkref) == 0 )
            {
                // No pick is held, so there is nothing to release: only the visible and
                // work-reference fields are cleared before going back.
                UndirCaseConfirm.this.efWrkref.clear();
                UndirCaseConfirm.this.efInvtid.clear();
                UndirCaseConfirm.this.frmMain.formBack();
            }
        }
    }
//FkeyBackCommand
}
