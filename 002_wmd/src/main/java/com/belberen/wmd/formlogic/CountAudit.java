/*
 * Runs an inventory audit form. Its visible fields take a location, count batch or load, and many
 * hidden entry fields carry state between handlers and into the MOCA command text built here. The
 * constructor lays out one segment, binds three function-key commands and an inactivity timer, and
 * run shows the form with the timer enabled. On entry, CountAuditActions picks a layout from
 * display variables left by the calling form. The field-exit handlers validate input, reserve or
 * release work and load an adjustment list. On exit, processCount flags the location and opens
 * CYCLE_COUNT or INV_ADJUST, while the back and done keys release or complete work, reset the
 * hidden fields and route onward.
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
import com.belberen.mtf.foundation.presentation.ATimerAction;
import com.belberen.mtf.foundation.presentation.CWidgetActionAdapter;
import com.belberen.mtf.foundation.presentation.ICommand;
import com.belberen.mtf.foundation.presentation.IContainer;
import com.belberen.mtf.foundation.presentation.IDisplay;
import com.belberen.mtf.foundation.presentation.IEntryField;
import com.belberen.mtf.foundation.presentation.IForm;
import com.belberen.mtf.foundation.presentation.IFormSegment;
import com.belberen.mtf.foundation.presentation.IInteractiveWidget;
import com.belberen.mtf.foundation.presentation.IStaticText;
import com.belberen.mtf.foundation.presentation.ITimerAction;
import com.belberen.mtf.foundation.presentation.IWidgetActionValidator;
import com.belberen.wmd.WMDConstants;
import com.belberen.wmd.WMDErrors;
import com.belberen.wmd.mtfutil.CWmdMtfUtil;

/**
 * Form logic for the audit screen. Each handler reads and writes the shared entry fields below, so
 * a value set in one handler (for example efReqnum or efDiraudinproc) steers later handlers and
 * the function keys.
 */
public class CountAudit extends AFormLogic
{
    /**
     * Form-level handler that receives onFormEntry and onFormExit for frmMain.
     */
    public  IWidgetActionValidator              actCountAudit;

    public  IFormSegment                        segDef;
    private IStaticText                         labLblCntbat;

    /**
     * Filled from wrkque lookups. Its length decides whether the work row is treated as already
     * taken by a device, which stops the audit, or is acknowledged here for this device.
     */
    public  IEntryField                         efAckdevcod;
    public  IEntryField                         efAllowUser;
    public  IEntryField                         efCntStoloc;
    /**
     * Visible batch field. CntbatActions checks it on exit, and StolocActions adds its text to the
     * lookup filter when its length is 1.
     */
    public  IEntryField                         efCntbat;
    public  IWidgetActionValidator              actCntbat;

    /**
     * Hidden batch value used by most queries and by processCount. It is set from display
     * variables on entry or from the single row StolocActions finds, and is copied into efCntbat
     * when that field is shown.
     */
    public  IEntryField                         efCntbatT;
    /**
     * Group taken from the cntwrk lookups. processCount passes it on as DIR_COUNT.cntgrp and
     * filters wrkque by it, and onFormExit sends it to the user check.
     */
    public  IEntryField                         efCntgrp;
    /**
     * Count type from the lookups. processCount filters its cntwrk query by it and passes it to
     * INV_ADJUST as INIT_POLICIES.cnttyp.
     */
    public  IEntryField                         efCnttyp;
    /**
     * Holds the full lookup statement that StolocActions assembles piece by piece, so the text
     * passed to executeDSQL is exactly this field's content at that moment.
     */
    public  IEntryField                         efCommand;
    public  IEntryField                         efCommandExtraWhere;
    /**
     * Compared with global.devcod after the rf_invadj device lookups in StolocActions and
     * LodnumActions, to tell whether another device already holds adjustment rows.
     */
    public  IEntryField                         efDevcod;
    /**
     * Set to "1" only in the DIR_COUNT_AUDIT_ACK entry branch and to "0" on the other entry paths
     * that set it. StolocActions, LodnumActions and the back and done keys branch on it, and the
     * keys reset it to "0" before opening ASSIGN_WORK.
     */
    public  IEntryField                         efDiraudinproc;
    public  IEntryField                         efDsplodnum;
    /**
     * Read-only location shown on directed and post-cycle-count entries. onFormEntry runs its
     * layout setup only while this field has length 0.
     */
    public  IEntryField                         efDspstoloc;
    /**
     * dtl_flg stored as text. StolocActions fills it from its lookup row, and processCount
     * replaces it when its own lookup succeeds, then branches on it.
     */
    public  IEntryField                         efDtlFlg;
    public  IEntryField                         efJunk;
    /**
     * Visible load entry. On directed entry with an invtid it becomes required and must match
     * efDsplodnum, and processCount may fill it from cntwrk.invtid.
     */
    public  IEntryField                         efLodnum;
    public  IWidgetActionValidator              actLodnum;

    /**
     * Row count of the StolocActions lookup, kept as text so it can go through CMtfUtil.compare
     * against "1".
     */
    public  IEntryField                         efNumrows;
    /**
     * Operation code used to filter rf_invadj, wrkque and the adjustment list. Depending on the
     * path it is UAUD, CNTAUD, the work queue's code or the value from a cntwrk lookup.
     */
    public  IEntryField                         efOprcod;
    public  IEntryField                         efPckcod;
    /**
     * Set to UNDIR_COUNT on the undirected entry path. It is cleared on directed entry without an
     * invtid and by the back key's reset.
     */
    public  IEntryField                         efProcessTyp;
    /**
     * Compared against COUNT_BACK to pick the return route. The keys clear it before opening
     * COUNT_BACK.
     */
    public  IEntryField                         efPrvfrm;
    /**
     * Work request number. The nack and complete commands, and processCount's ack, are sent only
     * when CMtfUtil.compare of this text against "0" returns 1; processCount stores "0" when no
     * wrkque row exists.
     */
    public  IEntryField                         efReqnum;
    /**
     * Location accepted by the previous StolocActions exit. It is compared with a newly entered
     * location, and together with efOprcod it selects this device's rf_invadj rows when an audit
     * is abandoned.
     */
    public  IEntryField                         efSavStoloc;
    /**
     * Session number generated by "generate next number" only when this field has length 0, so one
     * number is reused until a key handler clears it.
     */
    public  IEntryField                         efSesnum;
    /**
     * Typed location, and the only field both visible and required at construction. onFormEntry
     * clears it at its end, so each entry leaves it empty for the user.
     */
    public  IEntryField                         efStoloc;
    public  IWidgetActionValidator              actStoloc;

    /**
     * Location value the queries use. StolocActions copies efStoloc here before translating it,
     * LodnumActions overwrites it with efDspstoloc, and onFormExit goes back when its length is 0.
     */
    public  IEntryField                         efStolocT;
    /**
     * Function-key commands, each created hidden and bound in the constructor. The done key is
     * enabled by onFormEntry and by the location and load exits.
     */
    public  ICommand                            cmdFkeyBack;
    public  ICommand                            cmdFkeyDone;
    public  ICommand                            cmdFkeyUnscaninv;

    /**
     * Inactivity timer that sends the form back when it fires. Its duration is 300 at
     * construction, 7200 after onFormEntry, and INIT_POLICIES.timerlength after the back or done
     * keys reset state.
     */
    public  ITimerAction                        timerForm;
    /**
     * Read from the session's global object map under "WMDMTF" during field initialization, which
     * Java runs after super(_display) returns, so session must already be set by then. The cast
     * throws ClassCastException if another type is stored there. getWrkQue supplies the operation
     * code and request number on directed entry.
     */
    public  CWmdMtfUtil                         wmdMtf = (CWmdMtfUtil) session
                                                        .getGlobalObjMap()
                                                        .get("WMDMTF");

    /**
     * Warehouse id captured once in the constructor. Only the invtid lookup in processCount uses
     * it; the other queries read global.wh_id at each call.
     */
    private String                                 whId;
    
    /**
     * Creates the form, its one segment and all fields in display order, then attaches the field
     * handlers, function-key commands and timer. No MOCA command runs here; all data loading waits
     * for onFormEntry and the field exits.
     */
    public CountAudit(IDisplay _display) throws Exception
    {
        super(_display);
        frmMain = display.createForm("COUNT_AUDIT");
        actCountAudit = new CountAuditActions();
        frmMain.addWidgetAction(actCountAudit);
        segDef = frmMain.createSegment("segDef", false);
        // These fields stay hidden, and no handler in this class makes them visible. The handlers
        // use them as named slots for values that must survive between field exits, such as the
        // translated location, the batch and the session number.
        efProcessTyp = segDef.createEntryField("process_typ");
        efProcessTyp.setVisible(false);
        efPrvfrm = segDef.createEntryField("prvfrm");
        efPrvfrm.setVisible(false);
        efDtlFlg = segDef.createEntryField("dtl_flg");
        efDtlFlg.setVisible(false);
        efDevcod = segDef.createEntryField("devcod");
        efDevcod.setVisible(false);
        efPckcod = segDef.createEntryField("pckcod");
        efPckcod.setVisible(false);
        efCntStoloc = segDef.createEntryField("cnt_stoloc");
        efCntStoloc.setVisible(false);
        efCommandExtraWhere = segDef.createEntryField("command_extra_where");
        efCommandExtraWhere.setVisible(false);
        efSavStoloc = segDef.createEntryField("sav_stoloc");
        efSavStoloc.setVisible(false);
        efOprcod = segDef.createEntryField("oprcod");
        efOprcod.setVisible(false);
        efDiraudinproc = segDef.createEntryField("diraudinproc");
        efDiraudinproc.setVisible(false);
        efAckdevcod = segDef.createEntryField("ackdevcod");
        efAckdevcod.setVisible(false);
        efJunk = segDef.createEntryField("junk");
        efJunk.setVisible(false);
        efStolocT = segDef.createEntryField("stoloc_t");
        efStolocT.setVisible(false);
        efReqnum = segDef.createEntryField("reqnum");
        efReqnum.setVisible(false);
        efCnttyp = segDef.createEntryField("cnttyp");
        efCnttyp.setVisible(false);
        efCommand = segDef.createEntryField("command");
        efCommand.setVisible(false);
        efSesnum = segDef.createEntryField("sesnum");
        efSesnum.setVisible(false);
        efCntbatT = segDef.createEntryField("cntbat_t");
        efCntbatT.setVisible(false);
        efCntgrp = segDef.createEntryField("cntgrp");
        efCntgrp.setVisible(false);
        efAllowUser = segDef.createEntryField("allow_user");
        efAllowUser.setVisible(false);
        efNumrows = segDef.createEntryField("numrows");
        efNumrows.setVisible(false);
        frmMain.setTitle("ttlCountAudit");
        // efDspstoloc, efCntbat, efDsplodnum and efLodnum start hidden. onFormEntry decides, per
        // entry path, which of them to show and which to make read-only.
        efDspstoloc = segDef.createEntryField("dspstoloc", "Label2");
        efDspstoloc.setVisible(false);
        labLblCntbat = segDef.createStaticText("LblCntbat");
        efCntbat = segDef.createEntryField("cntbat");
        efCntbat.setVisible(false);
        actCntbat = new CntbatActions();
        efCntbat.addWidgetAction(actCntbat);
        efStoloc = segDef.createEntryField("stoloc", "Label3");
        efStoloc.setEnabled(true);
        efStoloc.setVisible(true);
        // Required at construction, but every onFormEntry path that changes this field's entry
        // flag sets it to false.
        efStoloc.setEntryRequired(true);
        actStoloc = new StolocActions();
        efStoloc.addWidgetAction(actStoloc);
        efDsplodnum = segDef.createEntryField("dsplodnum", "Label4");
        efDsplodnum.setVisible(false);
        efLodnum = segDef.createEntryField("lodnum", "Label5");
        efLodnum.setVisible(false);
        actLodnum = new LodnumActions();
        efLodnum.addWidgetAction(actLodnum);

        whId = display.getVariable("global.wh_id");

        // Each command is created hidden, bound to the form and then bound to its key constant.
        cmdFkeyDone = new FkeyDoneCommand();
        cmdFkeyDone.setVisible(false);
        frmMain.bind(cmdFkeyDone);
        cmdFkeyDone.bind(WMDConstants.VK_FKEY_DONE);
        // The framework's cancel command is unbound from this form, which leaves cmdFkeyBack, with
        // its rf_invadj and work cleanup, as the bound way back.
        frmMain.unbind(frmMain.getCancelCommand());

        cmdFkeyBack = new FkeyBackCommand();
        cmdFkeyBack.setVisible(false);
        frmMain.bind(cmdFkeyBack);
        cmdFkeyBack.bind(MtfConstants.VK_FKEY_BACK);

        cmdFkeyUnscaninv = new FkeyUnscaninvCommand();
        cmdFkeyUnscaninv.setVisible(false);
        frmMain.bind(cmdFkeyUnscaninv);
        cmdFkeyUnscaninv.bind(WMDConstants.VK_FKEY_UNSCANINV);
        // Created with duration 300 and flag true, then attached. run toggles it around interact,
        // and onFormEntry raises the duration to 7200.
        timerForm = new FormTimerActions(300,true);
        frmMain.addTimerAction(timerForm);
    }

    /**
     * Enables the timer just before the form interacts and disables it once interact returns.
     */
    public void run() throws XInvalidState, XInvalidRequest, XInvalidArg,
            XFailedRequest, XFormAlreadyOnStack
    {
        this.timerForm.setEnabled(true);
        this.frmMain.interact();
        this.timerForm.setEnabled(false);
    }

    /**
     * Doubles each single quote so a value can sit inside a quoted literal in the command text.
     * For example, A'12 becomes A''12. null is returned as null, which string concatenation then
     * writes as the text "null".
     */
    private static String escapeQuotes(String value)
    {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Called from onFormExit and, for MANSUM entries, from onFormEntry. It flags the location,
     * reads the operation code and dtl_flg for the batch, then opens CYCLE_COUNT for one verify
     * outcome, or sets the INIT_POLICIES and INV_ADJUST variables and opens INV_ADJUST for the
     * other. It reads efStolocT, efCntbatT, efCnttyp, efCntgrp and efSesnum, so those must be
     * filled first.
     */
    private void processCount() throws Exception
    {
        AFormLogic              newFrm = null;

        // The initial global results are replaced before use. Each step resets rs to null and
        // retStatus to 0, so a failure in one command does not leave a stale result for the next
        // check.
        MocaResults             rs = session.getGlobalMocaResults();
        int                     retStatus = 0;

        // Sets cipflg to 1 on this location's locmst row. On a MOCA failure the error code is
        // kept, the form's error message is shown and reenter is called for the form.
        try
        {
            rs = null;
            retStatus = 0;
            rs = session.executeDSQL
            (
                " [update locmst" +
                "      set cipflg = 1" +
                "    where stoloc = '" + escapeQuotes(efStolocT.getText()) +
                "'" +
                "    and wh_id ='" +
                display.getVariable("global.wh_id") +
                "']"
                );
        }
        catch(MocaException e)
        {
            retStatus = e.getErrorCode();
        }
        if(retStatus != 0)
        {
            frmMain.displayErrorMessage();
            CMtfUtil.reenter(frmMain.getIdentifier());
        }

        // Joins cnttyp to cntwrk for the batch, location and type with cntsts R to get oprcod and
        // dtl_flg. Only one row is read below.
        try
        {
            rs = null;
            retStatus = 0;
            rs = session.executeDSQL
            (
                " [select oprcod, dtl_flg" +
                "     from cnttyp, " +
                "         cntwrk" +
                "    where cnttyp.cnttyp = " +
                "cntwrk.cnttyp " +
                "     and wh_id = '" + display.getVariable("global.wh_id") +
                "'" +
                "    and cntwrk.cntbat='" + escapeQuotes(efCntbatT.getText()) +
                "'" +
                "    and cntwrk.stoloc='" + escapeQuotes(efStolocT.getText()) +
                "'" +
                "    and cntwrk.cnttyp = '" + efCnttyp.getText() +
                "'" +
                "    and cntsts='" + "R" +
                "']"
                );
        }
        catch(MocaException e)
        {
            retStatus = e.getErrorCode();
        }

        if(rs != null && retStatus == 0)
        {
            // next() positions on a row before reading. dtl_flg is read as an int and stored as
            // text, so 1 becomes "1" for the verify that follows.
            rs.next();
            efOprcod.setText(rs.getString("oprcod"));
            efDtlFlg.setText(Integer.toString(rs.getInt("dtl_flg")));
        }

        // Both branches test the same verify of efDtlFlg against "1". Result 0 opens CYCLE_COUNT
        // with location and group passed in DIR_COUNT variables; result 1 opens INV_ADJUST.
        if (CMtfUtil.verify (efDtlFlg.getText () ,
                             "1") == 0)
        {

            display.setVariable("DIR_COUNT.stoloc",
                                            efStolocT.getText());
            display.setVariable("DIR_COUNT.cntgrp",
                                            efCntgrp.getText());

            newFrm = display.createFormLogic("CYCLE_COUNT");
            newFrm.run();
        }
        else if (CMtfUtil.verify (efDtlFlg.getText () ,
                                  "1") == 1)
        {

            // Passes the audit context to INV_ADJUST through INIT_POLICIES variables, with
            // orig_frm COUNT_AUDIT and oprtyp AUDIT, and sets INV_ADJUST.cntmod to "1" before that
            // form is created.
            display.setVariable("INIT_POLICIES.cntaudloc",
                                            efStolocT.getText());
            display.setVariable("INIT_POLICIES.cntbat",
                                            efCntbatT.getText());
            display.setVariable("INIT_POLICIES.sesnum",
                                            efSesnum.getText());
            display.setVariable("INIT_POLICIES.orig_frm",
                                            "COUNT_AUDIT");
            display.setVariable("INIT_POLICIES.oprtyp",
                                            "AUDIT");
            display.setVariable("INIT_POLICIES.oprcod",
                                            efOprcod.getText());
            display.setVariable("INIT_POLICIES.cnttyp",
                                            efCnttyp.getText());
            display.setVariable("INV_ADJUST.cntmod","1");

            // The work queue is consulted and acknowledged only for verify result 0 of
            // global.directed_mode against "Y".
            if (CMtfUtil.verify (display.getVariable("global.directed_mode") ,
                                 "Y") == 0)

            {
                // Finds the wrkque row for this location, operation code and group. On success
                // getResults is called, and its status replaces retStatus, before rs is re-read
                // from the session's global results.
                try
                {
                    rs = null;
                    retStatus = 0;
                    rs = session.executeDSQL
                    (
                        " [select reqnum, " +
                        "         ackdevcod  " +
                        "   from wrkque " +
                        "   where wrkque.srcloc = '" + escapeQuotes(efStolocT.getText()) +
                        "'" +
                        "    and wrkque.oprcod = '" + efOprcod.getText() +
                        "'" +
                        "    and wrkque.cntgrp = '" + efCntgrp.getText() +
                        "'" +
                        "    and wrkque.wh_id = '" +
                        display.getVariable("global.wh_id") +
                        "']"
                        );
                }
                catch(MocaException e)
                {
                    retStatus = e.getErrorCode();
                }

                if(rs != null && retStatus == 0)
                {
                    retStatus = CMtfUtil.getResults (display);
                    rs = session.getGlobalMocaResults();
                }
                if (retStatus == 0)
                {
                    efReqnum.setText(CMtfUtil.getValue (rs,"reqnum"));
                    efAckdevcod.setText(CMtfUtil.getValue (rs,"ackdevcod"));
                }
                else if (retStatus == WMDErrors.eDB_NO_ROWS_AFFECTED)
                {
                    efReqnum.setText("0");
                }
                else if (retStatus != 0)
                {
                    frmMain.displayErrorMessage();
                }

                // Acknowledges the request for this device when compare of efReqnum against "0"
                // returns 1.
                if (CMtfUtil.compare (efReqnum.getText () ,
                                      "0") == 1)
                {
                    try
                    {
                        rs = null;
                        retStatus = 0;
                        rs = session.executeDSQL
                        (
                            "process work ack " +
                            "  where reqnum    =  " + efReqnum.getText() +
                            "    and ackdevcod = '" +
                            display.getVariable("global.devcod") +
                            "' " +
                            "    and wh_id     = '" +
                            display.getVariable("global.wh_id") +
                            "'"
                            );
                    }
                    catch(MocaException e)
                    {
                        retStatus = e.getErrorCode();
                    }
                }
            }
            // Looks up cntwrk.invtid for the batch and location. A usable value is handed to
            // INV_ADJUST as invid and shown in efLodnum.
            try
            {
                rs = null;
                retStatus = 0;
                rs = session.executeDSQL
                (
                    " [select invtid" +
                    "     from cntwrk" +
                    "    where cntbat = '" + escapeQuotes(efCntbatT.getText()) +
                    "'" +
                    "    and stoloc = '" + escapeQuotes(efStolocT.getText()) +
                    "'" +
                    "    and wh_id = '" + whId + "']"
                    );
            }
            catch(MocaException e)
            {
                retStatus = e.getErrorCode();
            }

            if(rs != null && retStatus == 0)
            {
                // Requires a row from next() and an invtid that is neither null nor empty;
                // otherwise the variable and efLodnum keep their previous values.
                if (rs.next() && rs.getString("invtid") != null && !rs.getString("invtid").isEmpty()) {

                    display.setVariable ("INV_ADJUST.invid",
                            rs.getString("invtid"));

                    efLodnum.setText(rs.getString("invtid"));
                }
            }
            else if (retStatus != 0)
            {
                // A failed lookup clears efLodnum, while a successful lookup with no usable invtid
                // leaves it unchanged.
                efLodnum.setText("");
            }


            // INV_ADJUST opens whatever the outcome of the acknowledgement and invtid steps above.
            newFrm = display.createFormLogic("INV_ADJUST");
            newFrm.run();
        }
    }

    /**
     * Back key, created with ACommand's identifiers and the character '1' and bound to
     * MtfConstants.VK_FKEY_BACK.
     */
    private class FkeyBackCommand extends ACommand
    {
        private static final long serialVersionUID = 0L;

        public FkeyBackCommand()
        {
            super("cmdFkeyBack",  "FkeyBack",  "lblFkeyBack",  '1');
        }
        /**
         * First asks whether rf_invadj has rows with scanned_qty above 0 for this operation code
         * at efSavStoloc. With such rows, it routes away at once if this device has rows needing
         * approval, then asks whether to discard the incomplete audit. Without them, or on any
         * error, it deletes this device's rows outright. The discard paths nack the work when the
         * reqnum guard passes, reset the shared fields and open ASSIGN_WORK, the form named in
         * INIT_POLICIES.frmaftaud, or COUNT_BACK.
         */
        public void execute(IContainer _container)
                throws NullPointerException, ClassNotFoundException,
                XFormAlreadyOnStack, XInvalidState, XInvalidRequest,
                        XInvalidArg, XFailedRequest, MocaException

        {
            AFormLogic              newFrm = null;
            MocaResults             rs = session.getGlobalMocaResults();
            int                     retStatus = 0;

            // These three variables are emptied before any query, so they are cleared on every
            // path through this command.
            display.setVariable("UNDIR_CYCLE_COUNT.stoloc","");
            display.setVariable("UNDIR_CYCLE_COUNT.cntbat","");
            display.setVariable("UNDIR_CYCLE_COUNT.cntzon_id","");

            try
            {
                rs = null;
                retStatus = 0;
                rs = session.executeDSQL
                (
                    "[select 'x'" +
                    " from rf_invadj" +
                    " where oprcod = '" + efOprcod.getText() +
                    "' and stoloc = '" + escapeQuotes(efSavStoloc.getText()) +
                    "' and wh_id =  '" + display.getVariable("global.wh_id") +
                    "' and scanned_qty > 0]"
                );
            }
            catch(MocaException e)
            {
                retStatus = e.getErrorCode();
            }
            // retStatus 0 here means the scanned-rows query completed without a MOCA error; any
            // raised error takes the outer else branch.
            if (retStatus == 0)
            {
                // Checks for rows with app_req_flg 1 for this device, location and operation code.
                // The command text carries its own catch(-1403) clause.
                try
                {
                    rs = null;
                    retStatus = 0;
                    rs = session.executeDSQL
                    (
                        "[select 'x'" +
                        "   from rf_invadj" +
                        "   where app_req_flg = 1 " +
                        "    and devcod = '" +
                        display.getVariable("global.devcod") +
                        "'" +
                        "    and stoloc = '" + escapeQuotes(efSavStoloc.getText()) +
                        "'" +
                        "    and wh_id  = '" +
                        display.getVariable("global.wh_id") +
                        "'" +
                        "    and oprcod = '" + efOprcod.getText() +
                        "'] catch(-1403)"
                    );
                }
                catch(MocaException e)
                {
                    retStatus = e.getErrorCode();
                }
                // When that check succeeds, state is reset and the user is routed on at once,
                // before the discard prompt that follows.
                if(rs != null && retStatus == 0)
                {
                    // efStoloc is cleared before its text is copied, so efStolocT takes the
                    // cleared value too. The same reset sequence recurs in the other back and done
                    // paths.
                    efReqnum.clear();
                    efStoloc.clear();
                    efStolocT.setText(efStoloc.getText());
                    efCntbat.clear();
                    efCntbatT.clear();
                    efSesnum.clear();
                    efOprcod.clear();
                    efSavStoloc.clear();
                    efDspstoloc.clear();
                    efProcessTyp.setText("");
                    // INIT_POLICIES.timerlength must hold a decimal integer; otherwise
                    // Integer.parseInt throws NumberFormatException out of execute.
                    timerForm.setTimerDuration(Integer.parseInt(display.getVariable("INIT_POLICIES.timerlength")));
                    if (CMtfUtil.verify (efPrvfrm.getText () ,
                                         "COUNT_BACK") == 0)
                    {
                        // The return form is copied from frmaftaud into prvfrm before frmaftaud is
                        // cleared, then created by the name now in prvfrm. Reversing these steps
                        // would lose the name.
                        display.setVariable("INIT_POLICIES.prvfrm", display.getVariable("INIT_POLICIES.frmaftaud"));
                        display.clearField(("INIT_POLICIES.frmaftaud"));
                        newFrm = display.createFormLogic(display.getVariable("INIT_POLICIES.prvfrm"));
                        newFrm.run();
                    }
                    else if (CMtfUtil.verify (efPrvfrm.getText () ,
                                              "COUNT_BACK") == 1)
                    {
                        // For the other verify outcome, efPrvfrm is cleared first and COUNT_BACK
                        // opened.
                        efPrvfrm.clear();

                        newFrm = display.createFormLogic("COUNT_BACK");
                        newFrm.run();
                    }
                }
                // Asks whether to drop the incomplete audit; only a reply of 1 deletes rows and
                // nacks the work.
                if (frmMain.promptMessageYN("stsAuditIncomplete") == 1)
                {
                    // Sends two commands in one text. The first deletes this device's rows at the
                    // location whose app_req_flg differs from 1. The second deletes this device's
                    // rf_seradj rows whose lodnum no longer has any rf_invadj row. Each carries
                    // catch(-1403).
                    try
                    {
                        rs = null;
                        retStatus = 0;
                        rs = session.executeDSQL
                        (
                            "[delete from rf_invadj" +
                            " where app_req_flg <> 1" +
                            " and devcod = '" + display.getVariable("global.devcod") +
                            "'" +
                            " and stoloc = '" + escapeQuotes(efSavStoloc.getText()) +
                            "'" +
                            " and wh_id  = '" + display.getVariable("global.wh_id") +
                            "'" +
                            " and oprcod = '" + efOprcod.getText() +
                            "']                                     catch (-1403); " +
                            "[delete from rf_seradj" +
                            " where not exists (select 'x'" +
                            " from rf_invadj" +
                            " where rf_invadj.lodnum = rf_seradj.lodnum)" +
                            " and devcod = '" + display.getVariable("global.devcod") +
                            "'" +
                            " and stoloc = '" + escapeQuotes(efSavStoloc.getText()) +
                            "'" +
                            " and wh_id = '" + display.getVariable("global.wh_id") +
                            "' ] catch(-1403)"
                        );
                    }
                    catch(MocaException e)
                    {
                        retStatus = e.getErrorCode();
                    }

                    if(rs != null && retStatus == 0)
                    {
                        retStatus = CMtfUtil.getResults (display);
                        rs = session.getGlobalMocaResults();
                    }
                    // The nack runs after the deletes and only when the reqnum guard passes.
                    if (CMtfUtil.compare (efReqnum.getText () ,
                                          "0") == 1)
                    {
                        try
                        {
                            rs = null;
                            retStatus = 0;
                            rs = session.executeDSQL
                            (
                                "process work nack " +
                                "  where reqnum =  " + efReqnum.getText() +
                                "    and wh_id  = '" +
                                display.getVariable("global.wh_id") + "'"
                                );
                        }
                        catch(MocaException e)
                        {
                            retStatus = e.getErrorCode();
                        }
                    }

                    efReqnum.clear();
                    efStoloc.clear();
                    efStolocT.setText(efStoloc.getText());
                    efCntbat.clear();
                    efCntbatT.clear();
                    efSesnum.clear();
                    efOprcod.clear();
                    efSavStoloc.clear();
                    efDspstoloc.clear();
                    efProcessTyp.setText("");
                    timerForm.setTimerDuration(Integer.parseInt(display.getVariable("INIT_POLICIES.timerlength")));
                    // For verify result 1 of efDiraudinproc against "1", the flag is reset,
                    // frmaftaud cleared and ASSIGN_WORK opened with asgflg N. For result 0,
                    // routing follows efPrvfrm as in the earlier block.
                    if (CMtfUtil.verify (efDiraudinproc.getText () ,
                                         "1") == 1)
                    {
                        efDiraudinproc.setText("0");

                        display.clearField(("INIT_POLICIES.frmaftaud"));

                        display.setVariable("ASSIGN_WORK.asgflg", "N");

                        newFrm = display.createFormLogic("ASSIGN_WORK");
                        newFrm.run();
                    }
                    else if (CMtfUtil.verify (efDiraudinproc.getText () ,
                                               "1") == 0)
                    {
                        if (CMtfUtil.verify (efPrvfrm.getText () ,
                                            "COUNT_BACK") == 0)
                        {
                            display.setVariable("INIT_POLICIES.prvfrm",display.getVariable("INIT_POLICIES.frmaftaud"));

                            display.clearField(("INIT_POLICIES.frmaftaud"));

                            newFrm = display.createFormLogic(display.getVariable("INIT_POLICIES.prvfrm"));
                            newFrm.run();
                        }
                        else if (CMtfUtil.verify (efPrvfrm.getText () ,
                                                  "COUNT_BACK") == 1)
                        {
                            efPrvfrm.clear();

                            newFrm = display.createFormLogic("COUNT_BACK");
                            newFrm.run();
                        }
                    }
                }
            }
            else if (retStatus != 0)
            {
                try
                {
                    rs = null;
                    retStatus = 0;
                    rs = session.executeDSQL
                    (
                        "[delete from rf_invadj" +
                        " where devcod = '" + display.getVariable("global.devcod") + "'" +
                        " and stoloc = '" + escapeQuotes(efSavStoloc.getText()) + "'" +
                        " and wh_id =  '" + display.getVariable("global.wh_id") + "'" +
                        " and oprcod = '" + efOprcod.getText() + "']"
                    );
                }
                catch(MocaException e)
                {
                    retStatus = e.getErrorCode();
                }

                if (CMtfUtil.compare (efReqnum.getText () ,
                                      "0") == 1)
                {
                    try
                    {
                        rs = null;
                        retStatus = 0;
                        rs = session.executeDSQL
                        (
                            "process work nack " +
                            "  where reqnum =  " + efReqnum.getText() +
                            "    and wh_id  = '" +
                            display.getVariable("global.wh_id") + "'"
                        );
                    }
                    catch(MocaException e)
                    {
                        retStatus = e.getErrorCode();
                    }
                }

                efReqnum.clear();
                efStoloc.clear();
                efStolocT.setText(efStoloc.getText());
                efCntbat.clear();
                efCntbatT.clear();
                efSesnum.clear();
                efOprcod.clear();
                efSavStoloc.clear();
                efDspstoloc.clear();
                efProcessTyp.setText("");
                timerForm.setTimerDuration(Integer.parseInt(display.getVariable("INIT_POLICIES.timerlength")));
                if (CMtfUtil.verify (efDiraudinproc.getText () ,
                                     "1") == 1)
                {
                    efDiraudinproc.setText("0");

                    display.clearField(("INIT_POLICIES.frmaftaud"));

                    display.setVariable("ASSIGN_WORK.asgflg", "N");

                    newFrm = display.createFormLogic("ASSIGN_WORK");
                    newFrm.run();
                }
                else if (CMtfUtil.verify (efDiraudinproc.getText () ,
                                         "1") == 0)
                {
                    if (CMtfUtil.verify (efPrvfrm.getText () ,
                                        "COUNT_BACK") == 0)
                    {
                        display.setVariable("INIT_POLICIES.prvfrm", display.getVariable("INIT_POLICIES.frmaftaud"));
                        display.clearField(("INIT_POLICIES.frmaftaud"));

                        newFrm = display.createFormLogic(display.getVariable("INIT_POLICIES.prvfrm"));
                        newFrm.run();
                    }
                    else if (CMtfUtil.verify (efPrvfrm.getText () ,
                                              "COUNT_BACK") == 1)
                    {
                        efPrvfrm.clear();

                        newFrm = display.createFormLogic("COUNT_BACK");
                        newFrm.run();
                    }
                }
            }

        }
    }


    /**
     * Done key, created with the character '6' and bound to WMDConstants.VK_FKEY_DONE. It finishes
     * without any prompt.
     */
    private class FkeyDoneCommand extends ACommand
    {
        private static final long serialVersionUID = 0L;

        public FkeyDoneCommand()
        {
            super("cmdFkeyDone",  "FkeyDone",  "lblFkeyDone",  '6');
        }

        /**
         * Completes the request in nomove mode for this device when the reqnum guard passes, then
         * resets the shared fields and routes on. Unlike the back key, it leaves efProcessTyp as
         * it is. For verify result 0 of efPrvfrm against COUNT_BACK, it opens a fresh COUNT_AUDIT
         * instead of the frmaftaud form.
         */
        public void execute(IContainer _container)
                throws NullPointerException, ClassNotFoundException,
                XFormAlreadyOnStack, XInvalidState, XInvalidRequest,
                        XInvalidArg, XFailedRequest, MocaException
        {

            AFormLogic              newFrm = null;

            if (CMtfUtil.compare (efReqnum.getText () ,
                                  "0") == 1)
            {
                try
                {
                    session.executeDSQL
                    (
                        " complete work " +
                        "  where reqnum = " + efReqnum.getText() + " " +
                        "    and prcmod = '" + "nomove" + "' " +
                        "    and devcod = '" +
                        display.getVariable("global.devcod") +
                        "' " + "    and wh_id = '" +
                        display.getVariable("global.wh_id") +
                        "'"
                        );
                }
                catch(MocaException e)
                {
                    // a failed completion does not stop leaving the form
                }
            }
            efReqnum.clear();
            efStoloc.clear();
            efStolocT.setText(efStoloc.getText());
            efCntbat.clear();
            efCntbatT.clear();
            efSesnum.clear();
            efOprcod.clear();
            efSavStoloc.clear();
            efDspstoloc.clear();
            timerForm.setTimerDuration(Integer.parseInt(display.getVariable("INIT_POLICIES.timerlength")));
            if (CMtfUtil.verify (efDiraudinproc.getText () ,
                                 "1") == 1)
            {
                efDiraudinproc.setText("0");

                display.setVariable("ASSIGN_WORK.asgflg", "N");

                newFrm = display.createFormLogic("ASSIGN_WORK");
                newFrm.run();
            }
            else if (CMtfUtil.verify (efDiraudinproc.getText () ,
                                      "1") == 0)
            {
                if (CMtfUtil.verify (efPrvfrm.getText () ,
                                    "COUNT_BACK") == 0)
                {
                    newFrm = display.createFormLogic("COUNT_AUDIT");
                    newFrm.run();
                }
                else if (CMtfUtil.verify (efPrvfrm.getText () ,
                                         "COUNT_BACK") == 1)
                {
                    efPrvfrm.clear();

                    newFrm = display.createFormLogic("COUNT_BACK");

                    newFrm.run();
                }
            }

        }
    }

    /**
     * Key '4'. Opens INV_ADJUST_DSP for the current translated location, passed through
     * INV_ADJUST_DSP.stoloc, and changes no field of this form.
     */
    private class FkeyUnscaninvCommand extends ACommand
    {
        private static final long serialVersionUID = 0L;

        public FkeyUnscaninvCommand()
        {
            super("cmdFkeyUnscaninv",  "FkeyUnscaninv",
                  "lblFkeyUnscannedInv",  '4');
        }
        public void execute(IContainer _container)
                throws NullPointerException,
                       ClassNotFoundException,
                       XFormAlreadyOnStack, XInvalidState,
                       XInvalidRequest, XInvalidArg,
                       XFailedRequest, MocaException
        {

            AFormLogic              newFrm = null;

            display.setVariable("INV_ADJUST_DSP.stoloc",efStolocT.getText());

            newFrm = display.createFormLogic("INV_ADJUST_DSP");
            newFrm.run();

        }
    }

    /**
     * Form-level adapter. onFormEntry lays out fields and preloads data for the calling context;
     * onFormExit checks the user and hands off to processCount.
     */
    private class CountAuditActions extends CWidgetActionAdapter
    {
        public CountAuditActions()
        {
            super();
        }
        /**
         * Chooses a layout from INIT_POLICIES.prvfrm, efPrvfrm, the COMPLETE_CYCLE_COUNT and
         * inline count variables, and UNDIR_CYCLE_COUNT.process_typ, but only while efDspstoloc
         * has length 0. It then publishes the typed location for RECOVER_FROM_LOST, sets which
         * keys are enabled, clears efStoloc and sets the timer to 7200 before returning true.
         */
        public boolean onFormEntry(IForm _frm) throws Exception
        {

            AFormLogic              newFrm = null;

            MocaResults             rs = session.getGlobalMocaResults();
            int                     retStatus = 0;

            // Records the calling form as the form to return to after the audit, unless frmaftaud
            // already has length 1. The back key later reads it.
            if (CMtfUtil.length (display.getEntryField(
                ("INIT_POLICIES.frmaftaud")))== 0)
            {
                display.setVariable("INIT_POLICIES.frmaftaud",
                                     display.getVariable("INIT_POLICIES.prvfrm"));
            }
            // This length test gates all setup, so an entry after efDspstoloc was filled keeps the
            // existing layout and data.
            if (CMtfUtil.length (efDspstoloc) == 0)
            {
                // Verify result 1 against DIR_COUNT_AUDIT_ACK: batch and location come from that
                // form's variables, and the operation code and request number come from wmdMtf's
                // work queue.
                if (CMtfUtil.verify
                    (
                        display.getVariable("INIT_POLICIES.prvfrm") ,
                        "DIR_COUNT_AUDIT_ACK"
                    ) == 1)
                {
                    efPckcod.setText(display.getVariable("DIR_COUNT_AUDIT_ACK.pckcod"));

                    // Finds type and group for the batch and location, limited to operation codes
                    // listed in usropr for this user. efStolocT is read here and only assigned
                    // further down in this branch.
                    try
                    {
                        rs = null;
                        retStatus = 0;
                        rs = session.executeDSQL
                        (
                            " [select cntwrk.cnttyp, " +
                            "         cntwrk.cntgrp " +
                            "    from cntwrk, " +
                            "        cnttyp" +
                            "   where cntwrk.wh_id  = '" +
                            display.getVariable("global.wh_id") +
                            "'" +
                            "     and cntwrk.cntsts in ('" + "R" +
                            "')" +
                            "     and cntwrk.cnttyp = cnttyp.cnttyp" +
                            "     and cntwrk.cntbat = '" +
                            escapeQuotes(display.getVariable("DIR_COUNT_AUDIT_ACK.cntbat")) +
                            "'" +
                            "     and cntwrk.stoloc = '" +
                            escapeQuotes(efStolocT.getText()) +
                            "'" +
                            "     and cnttyp.oprcod in (select oprcod" +
                            "                             from usropr" +
                            "                            where usr_id = '" +
                            display.getVariable("global.usr_id") +
                            "'" + "                              and wh_id  = '" +
                            display.getVariable("global.wh_id") +
                            "'" + "                       )] catch (-1403)"
                            );
                    }
                    catch(MocaException e)
                    {
                        retStatus = e.getErrorCode();
                    }

                    // Type and group are copied only after a successful lookup. getValue reads
                    // from rs as re-fetched from the global results.
                    if(retStatus == 0)
                    {
                        if(rs != null && retStatus == 0)
                        {
                            retStatus = CMtfUtil.getResults (display);
                            rs = session.getGlobalMocaResults();
                        }
                        efCnttyp.setText(CMtfUtil.getValue (rs,"cnttyp"));
                        efCntgrp.setText(CMtfUtil.getValue (rs,"cntgrp"));
                    }

                    // Length 1 of the invtid variable selects the load-level layout. Location,
                    // batch and expected load are shown read-only, efLodnum becomes required, and
                    // efStoloc is hidden.
                    if (CMtfUtil.length (display.getEntryField(
                                         ("DIR_COUNT_AUDIT_ACK.invtid"))) == 1)
                    {

                        efDspstoloc.setText(display.getVariable("DIR_COUNT_AUDIT_ACK.stoloc"));
                        efStolocT.setText(display.getVariable("DIR_COUNT_AUDIT_ACK.stoloc"));
                        efCntbatT.setText(display.getVariable("DIR_COUNT_AUDIT_ACK.cntbat"));
                        efOprcod.setText(wmdMtf.getWrkQue().getOprCod());
                        efReqnum.setText(wmdMtf.getWrkQue().getReqNum());
                        efDiraudinproc.setText("1");

                        efStoloc.setVisible(false);

                        efDspstoloc.setEnabled(false);
                        efDspstoloc.setVisible(true);
                        efDspstoloc.setEntryRequired(false);

                        efCntbat.setEnabled(false);
                        efCntbat.setVisible(true);
                        efCntbat.setEntryRequired(false);

                        if (CMtfUtil.length (efCntbatT) == 1)
                        {
                            efCntbat.setText(efCntbatT.getText());
                        }

                        efDsplodnum.setText(display.getVariable("DIR_COUNT_AUDIT_ACK.invtid"));

                        efDsplodnum.setEnabled(false);
                        efDsplodnum.setVisible(true);
                        efDsplodnum.setEntryRequired(false);

                        efLodnum.setEnabled(true);

                        efLodnum.setVisible(true);
                        efLodnum.setEntryRequired(true);
                    }
                    else if (CMtfUtil.length (display.getEntryField(
                            ("DIR_COUNT_AUDIT_ACK.invtid"))) == 0)
                    {

                        // Length 0 selects the location-level layout. Batch and location are
                        // read-only, the load fields are hidden and the process type is cleared.
                        efDspstoloc.setText(display.getVariable("DIR_COUNT_AUDIT_ACK.stoloc"));
                        efStolocT.setText(display.getVariable("DIR_COUNT_AUDIT_ACK.stoloc"));
                        efCntbatT.setText(display.getVariable("DIR_COUNT_AUDIT_ACK.cntbat"));
                        efOprcod.setText(wmdMtf.getWrkQue().getOprCod());
                        efReqnum.setText(wmdMtf.getWrkQue().getReqNum());
                        efDiraudinproc.setText("1");

                        if (CMtfUtil.length (efCntbatT) == 1)
                        {
                            efCntbat.setText(efCntbatT.getText());
                        }

                        efCntbat.setEnabled(false);
                        efCntbat.setVisible(true);
                        efCntbat.setEntryRequired(false);

                        efDspstoloc.setEnabled(false);
                        efDspstoloc.setVisible(true);
                        efDspstoloc.setEntryRequired(false);
                        efDsplodnum.setVisible(false);
                        efLodnum.setVisible(false);
                        efProcessTyp.clear();
                    }
                }
                else if (CMtfUtil.verify (display.getVariable(
                    "INIT_POLICIES.prvfrm") ,"DIR_COUNT_AUDIT_ACK") == 0)
                {
                    // Verify result 1 of efPrvfrm against COUNT_BACK: undirected audit with
                    // operation code UAUD, the load prefilled from COUNT_BACK.lodnum and editable
                    // but not required, and location entry hidden.
                    if (CMtfUtil.verify (efPrvfrm.getText () ,
                                         "COUNT_BACK") == 1)
                    {
                        efOprcod.setText("UAUD");
                        efDiraudinproc.setText("0");

                        efCntbat.setEnabled(false);
                        efCntbat.setVisible(true);
                        efCntbat.setEntryRequired(false);

                        efDspstoloc.setVisible(false);

                        efStoloc.setVisible(false);
                        if (CMtfUtil.length (efCntbatT) == 1)
                        {
                            efCntbat.setText(efCntbatT.getText());
                        }

                        efDsplodnum.setVisible(false);

                        efLodnum.setText(display.getVariable("COUNT_BACK.lodnum"));

                        efLodnum.setEnabled(true);

                        efLodnum.setVisible(true);
                        efLodnum.setEntryRequired(false);
                    }
                    else if (CMtfUtil.verify (efPrvfrm.getText () ,
                                              "COUNT_BACK") == 0)
                    {
                        // Verify result 1 against COMPLETE_CYCLE_COUNT, combined with inline_cnt
                        // result 1, continues the audit from CYCLE_COUNT's location and batch
                        // under operation code CNTAUD.
                        if (CMtfUtil.verify (display.getVariable(
                                ("INIT_POLICIES.prvfrm")) ,
                            "COMPLETE_CYCLE_COUNT") == 1)
                        {
                            efPckcod.setText(display.getVariable("DIR_COUNT_ACK.pckcod"));
                            if (CMtfUtil.verify (display.getVariable(
                                ("CYCLE_COUNT.inline_cnt")) ,
                                "1") == 1)
                            {
                                // UNDIR_MAN_COUNT.cyccnt must be set, because equals is called on
                                // it. For any value other than MANSUM,
                                // UNDIR_CYCLE_COUNT.process_typ is set to AUDIT.
                                if (!display.getVariable("UNDIR_MAN_COUNT.cyccnt").equals("MANSUM"))
                                {
                                    display.setVariable
                                    (
                                        "UNDIR_CYCLE_COUNT.process_typ",
                                        "AUDIT"
                                    );
                                }
                                // Uses the fixed code CNTAUD and shows location and batch
                                // read-only, copying each into both its visible field and its
                                // hidden field.
                                efOprcod.setText("CNTAUD");
                                efDiraudinproc.setText("0");

                                efCntbat.setEnabled(false);
                                efCntbat.setVisible(true);
                                efCntbat.setEntryRequired(false);

                                efDspstoloc.setEnabled(false);
                                efDspstoloc.setVisible(true);
                                efDspstoloc.setEntryRequired(false);
                                efDsplodnum.setVisible(false);
                                efLodnum.setVisible(false);
                                efDspstoloc.setText(display.getVariable("CYCLE_COUNT.stoloc"));
                                efStolocT.setText(efDspstoloc.getText());
                                efStoloc.setText(efDspstoloc.getText());
                                efCntbatT.setText(display.getVariable("CYCLE_COUNT.cntbat"));
                                efCntbat.setText(efCntbatT.getText());
                                efStoloc.setEnabled(false);
                                efStoloc.setVisible(true);
                                efStoloc.setEntryRequired(false);

                                // Re-validates the batch and location against cntwrk and usropr.
                                // On failure it beeps, shows errInvalidAuditLocation and runs
                                // CYCLE_COUNT, after which this method carries on.
                                try
                                {
                                    rs = null;
                                    retStatus = 0;
                                    rs = session.executeDSQL
                                    (
                                        " [select cntwrk.cnttyp, " +
                                        "         cntwrk.cntgrp " +
                                        "    from cntwrk, " +
                                        "        cnttyp" +
                                        "   where cntwrk.wh_id  = '" +
                                        display.getVariable("global.wh_id") +
                                        "'" +
                                        "     and cntwrk.cntsts " +
                                        "in ('" + "R" + "')" +
                                        "     and cntwrk.cnttyp " +
                                        "       = cnttyp.cnttyp" +
                                        "     and cntwrk.cntbat = '" +
                                        escapeQuotes(efCntbat.getText()) +
                                        "'" +
                                        "     and cntwrk.stoloc = '" +
                                        escapeQuotes(efStolocT.getText()) +
                                        "'" +
                                        "     and cnttyp.oprcod in" +
                                        " (select oprcod" +
                                        "    from usropr" +
                                        "   where usr_id = '" +
                                        display.getVariable("global.usr_id") +
                                        "'" +
                                        "     and wh_id = '" +
                                        display.getVariable("global.wh_id") +
                                        "')]"
                                    );
                                }
                                catch(MocaException e)
                                {
                                    retStatus = e.getErrorCode();
                                }
                                if (retStatus != 0)
                                {
                                    display.beep();
                                    frmMain.promptMessageAnyKey(("errInvalidAuditLocation"));
                                    newFrm = display.createFormLogic("CYCLE_COUNT");
                                    newFrm.run();
                                }
                                if(rs != null && retStatus == 0)
                                {
                                    retStatus = CMtfUtil.getResults (display);
                                    rs = session.getGlobalMocaResults();
                                }
                                efCnttyp.setText(CMtfUtil.getValue (rs,"cnttyp"));
                                efCntgrp.setText(CMtfUtil.getValue (rs,"cntgrp"));
                                // Looks for the CNTAUD wrkque row at this location so it can be
                                // reserved for this device.
                                try
                                {
                                    rs = null;
                                    retStatus = 0;
                                    rs = session.executeDSQL
                                    (
                                        " [select reqnum, " +
                                        "         ackdevcod " +
                                        "    from wrkque   " +
                                        "   where srcloc =  '" + escapeQuotes(efStolocT.getText()) +
                                        "' " + "     and oprcod = '" +
                                        "CNTAUD" + "' " + "     and wh_id = '" +
                                        display.getVariable("global.wh_id") +
                                        "']"
                                        );
                                }
                                catch(MocaException e)
                                {
                                    retStatus = e.getErrorCode();
                                }
                                if(rs != null && retStatus == 0)
                                {
                                    retStatus = CMtfUtil.getResults (display);
                                    rs = session.getGlobalMocaResults();
                                }
                                if (retStatus == 0)
                                {
                                    efReqnum.setText(CMtfUtil.getValue (rs,"reqnum"));
                                    efAckdevcod.setText(CMtfUtil.getValue (rs,"ackdevcod"));

                                    // Length 1 of efAckdevcod is treated as an audit in process:
                                    // the message is shown, the location and batch fields are
                                    // cleared and the form goes back. Length 0 acknowledges the
                                    // request for global.devcod.
                                    if (CMtfUtil.length (efAckdevcod) == 1)
                                    {
                                        frmMain.promptMessageAnyKey(("errCountAuditInprocess"));
                                        efStoloc.clear();
                                        efStolocT.setText(efStoloc.getText());
                                        efSavStoloc.clear();
                                        efCntbatT.clear();
                                        frmMain.formBack();
                                    }
                                    else if (CMtfUtil.length (efAckdevcod) == 0)
                                    {
                                        try
                                        {
                                            rs = null;
                                            retStatus = 0;
                                            rs = session.executeDSQL
                                            (
                                                "process work ack " +
                                                "  where reqnum    =  " +
                                                efReqnum.getText() + "    and ackdevcod = '" +
                                                display.getVariable("global.devcod") + "' " +
                                                "    and wh_id     = '" +
                                                display.getVariable("global.wh_id") + "'"
                                            );
                                        }
                                        catch(MocaException e)
                                        {
                                            retStatus = e.getErrorCode();
                                        }
                                    }
                                    // A session number is generated only while efSesnum has length
                                    // 0. If generation fails, the user is told and the form goes
                                    // back.
                                    if (CMtfUtil.length (efSesnum) == 0)
                                    {
                                        try
                                        {
                                            rs = null;
                                            retStatus = 0;
                                            rs = session.executeDSQL
                                            (
                                                " generate next number " +
                                                "  where numcod = 'sesnum'"
                                                );
                                        }
                                        catch(MocaException e)
                                        {
                                            retStatus = e.getErrorCode();
                                        }
                                        if(rs != null && retStatus == 0)
                                        {
                                            rs.next();
                                            efSesnum.setText(rs.getString("nxtnum"));
                                        }
                                        if (retStatus != 0)
                                        {
                                            display.beep();
                                            frmMain.promptMessageAnyKey
                                                    (
                                                        ("errGenSesnum")
                                                    );
                                            frmMain.formBack();
                                        }
                                    }
                                    // Builds the adjustment list for this location, device and
                                    // batch under CNTAUD. A failure is reported and the form goes
                                    // back.
                                    try
                                    {
                                        rs = null;
                                        retStatus = 0;
                                        rs = session.executeDSQL
                                        (
                                            " process rf inventory adjust " +
                                            "inventory list " +
                                            " where stoloc = '" + escapeQuotes(efStolocT.getText()) +
                                            "'" + "   and wh_id =  '" +
                                            display.getVariable("global.wh_id") +
                                            "'" + "   and oprcod = '" +
                                            "CNTAUD" + "'" +
                                            "   and devcod = '" +
                                            display.getVariable("global.devcod") +
                                            "'" +
                                            "   and cntbat = '" +
                                            escapeQuotes(efCntbatT.getText()) + "'"
                                            );
                                    }
                                    catch(MocaException e)
                                    {
                                        retStatus = e.getErrorCode();
                                    }
                                    if (retStatus != 0)
                                    {
                                        frmMain.promptMessageAnyKey
                                                (
                                                    ("errLoadingAdjustInvList")
                                                );
                                        frmMain.formBack();
                                    }
                                }
                                else
                                {
                                    // When the wrkque lookup fails, LOOK_WORK is opened instead of
                                    // reserving work.
                                    newFrm = display.createFormLogic("LOOK_WORK");
                                    newFrm.run();
                                }
                                // For MANSUM, processCount runs straight from entry instead of
                                // waiting for the form exit.
                                if (display.getVariable("UNDIR_MAN_COUNT.cyccnt").equals("MANSUM"))
                                {
                                    processCount();
                                }
                            }
                        }
                        else if (CMtfUtil.verify (display.getVariable(
                            ("INIT_POLICIES.prvfrm")) ,
                            "COMPLETE_CYCLE_COUNT") == 0)
                        {
                            // Verify result 1 of process_typ against AUDIT shows
                            // UNDIR_CYCLE_COUNT's location and batch read-only and leaves efStoloc
                            // enabled but not required.
                            if (CMtfUtil.verify
                                (
                                    display.getVariable
                                    (
                                        ("UNDIR_CYCLE_COUNT.process_typ")
                                    ) ,
                                    "AUDIT"
                                ) == 1)
                            {
                                efDspstoloc.setText(display.getVariable("UNDIR_CYCLE_COUNT.stoloc"));

                                efCntbat.setText(display.getVariable("UNDIR_CYCLE_COUNT.cntbat"));
                                efStoloc.setEnabled(true);
                                efStoloc.setVisible(true);
                                efStoloc.setEntryRequired(false);

                                efDspstoloc.setEnabled(false);
                                efDspstoloc.setVisible(true);
                                efDspstoloc.setEntryRequired(false);

                                efCntbat.setEnabled(false);
                                efCntbat.setVisible(true);
                                efCntbat.setEntryRequired(false);
                            }
                            else if (CMtfUtil.verify
                                (
                                    display.getVariable
                                    (
                                        ("UNDIR_CYCLE_COUNT.process_typ")
                                    ) ,
                                    "AUDIT"
                                ) == 0)
                            {
                                // For result 0, the undirected path defaults the operation code to
                                // UAUD only when none is set, marks process type UNDIR_COUNT, and
                                // lets the user type a batch or a location.
                                if (CMtfUtil.length (efOprcod) == 0)
                                {
                                    efOprcod.setText("UAUD");
                                }
                                efDiraudinproc.setText("0");
                                efProcessTyp.setText("UNDIR_COUNT");

                                efCntbat.setEnabled(true);
                                efCntbat.setVisible(true);
                                efCntbat.setEntryRequired(false);

                                efDspstoloc.setVisible(false);

                                efStoloc.setEnabled(true);

                                efStoloc.setVisible(true);
                                efStoloc.setEntryRequired(false);

                                efDsplodnum.setVisible(false);
                                efLodnum.setVisible(false);
                            }
                        }
                    }
                }
            }
            // Published before efStoloc is cleared below, so RECOVER_FROM_LOST.dstloc receives the
            // value set during this entry.
            display.setVariable
            (
                ("RECOVER_FROM_LOST.dstloc"),
                efStoloc.getText()
            );
            // The done key is enabled when location or load has length 1; the unscanned-inventory
            // key is enabled only when a location has length 1.
            if (CMtfUtil.length (efStoloc) == 0)
            {
                if (CMtfUtil.length (efLodnum) == 1)
                {
                    cmdFkeyDone.setEnabled(true);

                }
                else if (CMtfUtil.length (efLodnum) == 0)
                {
                    cmdFkeyDone.setEnabled(false);
                }
                cmdFkeyUnscaninv.setEnabled(false);

            }
            else if (CMtfUtil.length (efStoloc) == 1)
            {
                cmdFkeyDone.setEnabled(true);
                cmdFkeyUnscaninv.setEnabled(true);
            }
            // Cleared only after its value was published and used for key state.
            efStoloc.clear();
            // Replaces the 300 given at construction for the time the user spends on this form.
            timerForm.setTimerDuration(Integer.parseInt("7200"));
            return true;
        }
        /**
         * Runs when the form is exited. It goes back when efStolocT has length 0, then runs "check
         * user for count audit" for the group, user and location and stores allow_user. On verify
         * result 0 against "1" it prompts and calls reenter, and it finally runs processCount and
         * returns false.
         */
        public boolean onFormExit(IForm _frm) throws Exception
        {

            MocaResults             rs = session.getGlobalMocaResults();
            int                     retStatus = 0;

            if (CMtfUtil.length (efStolocT) == 0)
            {
                frmMain.formBack();
            }
            try
            {
                rs = null;
                retStatus = 0;
                rs = session.executeDSQL
                (
                    "check user for count audit " +
                    " where cntgrp = '" +
                    efCntgrp.getText() + "' " + "   and usr_id = '" +
                    display.getVariable("global.usr_id") + "' " +
                    "   and stoloc = '" +
                    escapeQuotes(efStolocT.getText()) + "' " +
                    "   and wh_id    = '" +
                    display.getVariable("global.wh_id") + "'"
                );
            }
            catch(MocaException e)
            {
                retStatus = e.getErrorCode();
            }
            if(rs != null && retStatus == 0)
            {
                retStatus = CMtfUtil.getResults (display);
                rs = session.getGlobalMocaResults();
            }

            // On failure efAllowUser keeps its earlier text, and the check below uses that value.
            if (retStatus == 0)
            {
                efAllowUser.setText(CMtfUtil.getValue (rs,"allow_user"));
            }

            if (CMtfUtil.verify (efAllowUser.getText () ,
                                 "1") == 0)
            {
                frmMain.promptMessageAnyKey("errInvalidUserAuditatLocation");
                CMtfUtil.reenter(frmMain.getIdentifier());
            }
            processCount();
            return false;

        }
    }

    private class CntbatActions extends CWidgetActionAdapter
    {
        public CntbatActions()
        {
            super();
        }
        /**
         * For a batch of length 1, succeeds only if cntwrk has a row with it; otherwise it beeps,
         * shows errInvaidCountBatch and returns reenter's result. A batch of length 0 passes
         * without a query.
         */
        public boolean onFieldExit(IInteractiveWidget _ef) throws Exception
        {
            int                     retStatus = 0;
            if (CMtfUtil.length (efCntbat) == 1)
            {
                try
                {
                    retStatus = 0;
                    session.executeDSQL
                    (
                        "[select 'X'" +
                        " from cntwrk" +
                        " where cntbat  = '" + escapeQuotes(efCntbat.getText()) + "']"
                        );
                }
                catch(MocaException e)
                {
                    retStatus = e.getErrorCode();
                }
                if (retStatus != 0)
                {
                    display.beep();
                    frmMain.promptMessageAnyKey(("errInvaidCountBatch"));
                    return CMtfUtil.reenter((""));
                }
            }
            return true;
        }
    }

    private class StolocActions extends CWidgetActionAdapter
    {
        public StolocActions()
        {
            super();
        }
        /**
         * Validates the location in stages, and each stage can stop with reenter: a
         * committed-inventory warning, translation, cleanup of the previously accepted location, a
         * directed-location match, and a cntwrk lookup that must yield one row. It then checks
         * that no other device holds rf_invadj rows before reserving CNTAUD work, a session number
         * and the adjustment list. On success it saves the location in efSavStoloc and enables the
         * done key.
         */
        public boolean onFieldExit(IInteractiveWidget _ef) throws Exception
        {
            AFormLogic              newFrm = null;

            MocaResults             rs = session.getGlobalMocaResults();
            int                     retStatus = 0;

            // Succeeds when the location has an invsum row with comqty above 0 in this warehouse,
            // so retStatus 0 means committed inventory is present.
            try
            {
                rs = null;
                retStatus = 0;
                rs = session.executeDSQL
                (
                    "[select 'x' from dual where exists " +
                    "  (select 'x'" +
                    " from invsum" +
                    " where stoloc = '" + escapeQuotes(efStoloc.getText()) + "'" +
                    " and comqty>0" +
                    " and wh_id =  '" +
                    display.getVariable("global.wh_id") + "') ]"
                );
            }
            catch(MocaException e)
            {
                retStatus = e.getErrorCode();
            }
            if (retStatus == 0)
            {
                // global.directed_mode must be set, because equals is called on it. In directed
                // mode a reply of 1 suspends the work and opens LOOK_WORK; in undirected mode a
                // reply of 0 refuses the location by returning false.
                if (display.getVariable("global.directed_mode").equals("Y"))
                {
                    if (frmMain.promptMessageYN("dlgOkToCntComLocDirMod") == 1)
                    {

                        // Two commands piped with "|": change work sets the request to SUSP, then
                        // the update nulls ackdevcod and ack_usr_id for the same request.
                        try
                        {
                            session.executeDSQL
                            (
                                "change work " +
                                " where reqnum = " + efReqnum.getText() +
                                "   and wrksts = '" + "SUSP" + "'" +
                                "   and wh_id = '" +
                                display.getVariable("global.wh_id") + "'" +
                                "|" +
                                "[update wrkque " +
                                "   set ackdevcod = null, " +
                                "       ack_usr_id = null " +
                                " where reqnum = " + efReqnum.getText() +
                                "   and wrksts = '" + "SUSP" + "'" +
                                "   and wh_id = '" +
                                display.getVariable("global.wh_id") + "']"
                            );
                        }
                        catch(MocaException e)
                        {
                            retStatus = e.getErrorCode();
                        }
                        newFrm = display.createFormLogic("LOOK_WORK");
                        newFrm.run();
                    }
                }
                else if (display.getVariable("global.directed_mode").equals("N"))
                {
                    if (frmMain.promptMessageYN("dlgOkToCntComLoc") == 0)
                    {
                        return false;
                    }
                }
            }
            // With process_typ verify result 1 for AUDIT, a location is mandatory, and length 0
            // shows RDT_ENTREQ and reenters.
            if (CMtfUtil.verify (display.getVariable("UNDIR_CYCLE_COUNT.process_typ") ,
                                 "AUDIT") == 1)
            {
                if (CMtfUtil.length (efStoloc) == 0)
                {
                    frmMain.promptMessageAnyKey("RDT_ENTREQ");
                    return CMtfUtil.reenter("");
                }
            }
            // The raw input is copied before translation, so efStolocT holds the typed text even
            // when no translation runs.
            efStolocT.setText(efStoloc.getText());
            if (CMtfUtil.length (efStoloc) == 1)
            {
                // Translation runs only for a location of length 1. A failure shows
                // errInvalidAuditLocation and reenters.
                try
                {
                    rs = null;
                    retStatus = 0;
                    rs = session.executeDSQL
                    (
                        "get translated storage location" +
                        " into :junk, :stoloc_t" +
                        " where inpval = '" + escapeQuotes(efStoloc.getText()) +
                        "' and wh_id =  '" +
                        display.getVariable("global.wh_id") + "' "
                        );
                }
                catch(MocaException e)
                {
                    retStatus = e.getErrorCode();
                }
                if (retStatus != 0)
                {
                    frmMain.promptMessageAnyKey(("errInvalidAuditLocation"));
                    return CMtfUtil.reenter((""));
                }
            }
            if (rs != null && retStatus == 0)
            {
                retStatus = CMtfUtil.getResults (display);
                rs = session.getGlobalMocaResults();
            }
            // For efDiraudinproc verify result 1 against "0", a saved location whose verify
            // against efStolocT returns 0 is cleaned up first. Scanned rows raise the
            // stsAuditIncomplete prompt, where any reply but 1 reenters and 1 deletes, nacks and
            // clears. Without scanned rows, the rows are deleted and the work nacked silently.
            if (CMtfUtil.verify (efDiraudinproc.getText () , "0") == 1)
            {
                // The inner if has no braces, so that single if statement and its else are the
                // whole body of this length test.
                if (CMtfUtil.length (efSavStoloc) == 1)
                    if (CMtfUtil.verify (efStolocT.getText () , efSavStoloc.getText ()) == 0)
                    {
                        try
                        {
                            rs = null;
                            retStatus = 0;
                            rs = session.executeDSQL
                            (
                                "[select 'x'" +
                                " from rf_invadj" +
                                " where oprcod = '" + efOprcod.getText() +
                                "' and stoloc = '" + escapeQuotes(efSavStoloc.getText()) +
                                "' and  wh_id = '" +
                                display.getVariable("global.wh_id") +
                                "' and scanned_qty > 0]"
                            );
                        }
                        catch(MocaException e)
                        {
                            retStatus = e.getErrorCode();
                        }
                        if (retStatus == 0)
                        {
                            if (frmMain.promptMessageYN("stsAuditIncomplete") != 1)
                            {
                                return CMtfUtil.reenter("");
                            }
                            else
                            {
                                try
                                {
                                    rs = null;
                                    retStatus = 0;
                                    rs = session.executeDSQL
                                    (
                                        "[delete from rf_invadj" +
                                        " where devcod = '" +
                                        display.getVariable("global.devcod") +
                                        "' and stoloc =  '" +
                                        escapeQuotes(efSavStoloc.getText()) +
                                        "'" + " and wh_id = '" +
                                        display.getVariable("global.wh_id") +
                                        "' and oprcod = '" +
                                        efOprcod.getText() + "']"
                                    );
                                }
                                catch(MocaException e)
                                {
                                    retStatus = e.getErrorCode();
                                }
                                if (CMtfUtil.compare (efReqnum.getText () , "0") ==
                                    1)
                                {
                                    try
                                    {
                                        rs = null;
                                        retStatus = 0;
                                        rs = session.executeDSQL
                                        (
                                            "process " +
                                            "work " +
                                            "nack " +
                                            "  where reqnum =  " + efReqnum.getText() +
                                            "    and wh_id  = '" +
                                            display.getVariable("global.wh_id") + "'"
                                            );
                                    }
                                    catch(MocaException e)
                                    {
                                        retStatus = e.getErrorCode();
                                    }
                                }
                                efReqnum.clear();
                                efSavStoloc.clear();
                                efDspstoloc.clear();
                                efCntbatT.clear();
                            }
                        }
                        else if (retStatus != 0)
                        {
                            try
                            {
                                rs = null;
                                retStatus = 0;
                                rs = session.executeDSQL
                                (
                                    "[delete from rf_invadj" +
                                    " where devcod ='" +
                                    display.getVariable("global.devcod") +
                                    "' and stoloc = '" +
                                    escapeQuotes(efSavStoloc.getText()) +
                                    "'" + " and  wh_id = '" +
                                    display.getVariable("global.wh_id") +
                                    "' and oprcod = '" +
                                    efOprcod.getText() + "']"
                                );
                            }
                            catch(MocaException e)
                            {
                                retStatus = e.getErrorCode();
                            }

                            if (CMtfUtil.compare (efReqnum.getText () ,
                                                  "0") == 1)
                            {
                                try
                                {
                                    rs = null;
                                    retStatus = 0;
                                    rs = session.executeDSQL
                                    (
                                        "process work nack " +
                                        "  where reqnum =  " + efReqnum.getText() +
                                        "    and wh_id  = '" +
                                        display.getVariable("global.wh_id") + "'"
                                        );
                                }
                                catch(MocaException e)
                                {
                                    retStatus = e.getErrorCode();
                                }
                            }
                            efReqnum.clear();
                            efSavStoloc.clear();
                            efDspstoloc.clear();
                            efCntbatT.clear();
                        }
                    }
            }
            // For efDiraudinproc verify result 1 against "1", efStolocT must pass verify against
            // efDspstoloc; otherwise errInvalidDirAuditLoc is shown and the field is reentered.
            if (CMtfUtil.verify (efDiraudinproc.getText () , "1") == 1)
            {
                if (CMtfUtil.verify (efStolocT.getText () ,
                                     efDspstoloc.getText ()) == 0)
                {
                    frmMain.promptMessageAnyKey(("errInvalidDirAuditLoc"));
                    return CMtfUtil.reenter((""));
                }
            }
            // Reset first so clauses from an earlier exit do not pile up. For example, batch B7
            // and location L-01 yield " and cntwrk.cntbat = 'B7' and cntwrk.stoloc = 'L-01'".
            efCommandExtraWhere.setText("");
            if (CMtfUtil.length (efCntbat) == 1)
            {
                efCommandExtraWhere.setText
                (
                    efCommandExtraWhere.getText() +
                    " and cntwrk.cntbat = '" +
                    escapeQuotes(efCntbat.getText()) + "'"
                );
            }
            if (CMtfUtil.length (efStolocT) == 1)
            {
                efCommandExtraWhere.setText
                (
                    efCommandExtraWhere.getText() +
                    " and cntwrk.stoloc = '" +
                    escapeQuotes(efStolocT.getText()) + "'"
                );
            }
            efCntStoloc.clear();
            // The finished statement selects distinct batch, type, group, oprcod, dtl_flg and
            // location from cntwrk joined to cnttyp. It is limited to status R, the filter above,
            // and operation codes in usropr for this warehouse and user.
            efCommand.setText("[select distinct cntwrk.cntbat, cntwrk.cnttyp, ");
            efCommand.setText(efCommand.getText() + " cntwrk.cntgrp, cnttyp.oprcod" +
                    " , cnttyp.dtl_flg, cntwrk.stoloc");
            efCommand.setText(efCommand.getText() +  " from cntwrk, cnttyp ");
            efCommand.setText(efCommand.getText() + " where cntwrk.wh_id = '" +
                    display.getVariable("global.wh_id") + "'");
            efCommand.setText(efCommand.getText() + " and cntwrk.cntsts in ('"
                    + "R" + "')");
            efCommand.setText(efCommand.getText() + " and cntwrk.cnttyp = cnttyp.cnttyp");
            efCommand.setText(efCommand.getText() + efCommandExtraWhere.getText());
            efCommand.setText(efCommand.getText() + " and cnttyp.oprcod in (select oprcod ");
            efCommand.setText(efCommand.getText() + "                         from usropr ");
            efCommand.setText(efCommand.getText() + "                        where wh_id = '"
                    + display.getVariable("global.wh_id") + "'");
            efCommand.setText(efCommand.getText() + "                          and usr_id = '"
                    + display.getVariable("global.usr_id") + "')]");

            try
            {
                rs = null;
                retStatus = 0;
                rs = session.executeDSQL(efCommand.getText());
            }
            catch(MocaException e)
            {
                retStatus = e.getErrorCode();
            }

            if(rs != null && retStatus == 0)
            {
                retStatus = CMtfUtil.getResults (display);
                rs = session.getGlobalMocaResults();
            }

            // The row count becomes text for compare, and a null rs counts as 0.
            if (retStatus == 0)
            {
                if(rs != null)
                {
                    efNumrows.setText(Integer.toString(rs.getRowCount()));
                }
                else
                {
                    efNumrows.setText(Integer.toString(0));
                }

                // compare of the count against "1" returning 1 rejects the entry with
                // errNoMultipleCounts and clears the entry and query fields. A result of 0 takes
                // values from the current row.
                if (CMtfUtil.compare (efNumrows.getText () ,
                                      "1") == 1)
                {
                    display.beep();
                    frmMain.promptMessageAnyKey(("errNoMultipleCounts"));
                    efStoloc.clear();
                    efStolocT.setText(efStoloc.getText());
                    efCommand.clear();
                    efCommandExtraWhere.clear();
                    efCntbat.clear();
                    efCntbatT.clear();
                    return CMtfUtil.reenter((""));
                }
                else if (CMtfUtil.compare (efNumrows.getText () ,
                                           "1") == 0)
                {
                    // dtl_flg is read as an int and stored as text, as in processCount.
                    efCntbatT.setText(rs.getString("cntbat"));
                    efCnttyp.setText(rs.getString("cnttyp"));
                    efCntgrp.setText(rs.getString("cntgrp"));
                    efOprcod.setText(rs.getString("oprcod"));
                    efDtlFlg.setText(Integer.toString(rs.getInt("dtl_flg")));
                    efCntStoloc.setText(rs.getString("stoloc"));

                    // When efStolocT has length 0, meaning only a batch was entered, the row's
                    // location fills both location fields. A row without one gives
                    // ERR_ATLEAST_ONE_FLD_REQ.
                    if (CMtfUtil.length (efStolocT) == 0)
                    {
                        if (CMtfUtil.length (efCntStoloc) == 1)
                        {
                            efStoloc.setText(efCntStoloc.getText());
                            efStolocT.setText(efCntStoloc.getText());
                        }
                        else if (CMtfUtil.length (efCntStoloc) == 0)
                        {
                            frmMain.promptMessageAnyKey(("ERR_ATLEAST_ONE_FLD_REQ"));
                            return CMtfUtil.reenter((""));
                        }
                    }
                }

                // Falls back to the work queue's operation code when nothing above has set
                // efOprcod.
                if (efOprcod.getText().equals("") && CMtfUtil.length(wmdMtf.getWrkQue().getOprCod()) == 1)
                {
                    efOprcod.setText(wmdMtf.getWrkQue().getOprCod());
                }

                // Lists the devices holding rf_invadj rows at this location, leaving out rows with
                // cnt_seq_num -3.
                try
                {
                    rs = null;
                    retStatus = 0;
                    rs = session.executeDSQL
                    (
                        "[select devcod into :devcod" +
                        " from rf_invadj" +
                        " where stoloc = '" + escapeQuotes(efStolocT.getText()) + "'" +
                        " and wh_id =  '" +
                        display.getVariable("global.wh_id") + "'" +
                        " and cnt_seq_num <> -3" +
                        " group by devcod]"
                    );
                }
                catch(MocaException e)
                {
                    retStatus = e.getErrorCode();
                }

                if(rs != null && retStatus == 0)
                {
                    retStatus = CMtfUtil.getResults (display);
                    rs = session.getGlobalMocaResults();
                }

                // Worked case: a successful query where verify of efDevcod against global.devcod
                // returns 1 sets retStatus to eDB_NO_ROWS_AFFECTED, so the block below runs as if
                // nothing were found. Verify 0 reports errCountAuditInprocess and reenters.
                if (retStatus == 0)
                {
                    if (CMtfUtil.verify (efDevcod.getText () ,
                                         display.getVariable("global.devcod")) == 0)
                    {
                        display.beep();
                        frmMain.promptMessageAnyKey(("errCountAuditInprocess"));
                        efStoloc.clear();
                        efStolocT.setText(efStoloc.getText());
                        efCntbatT.clear();
                        efCommand.clear();
                        efCommandExtraWhere.clear();
                        return CMtfUtil.reenter((""));
                    }
                    else
                    {
                        retStatus = WMDErrors.eDB_NO_ROWS_AFFECTED;
                    }
                }
                // Reached after any lookup error or the override above; it sets up the work, the
                // session number and the adjustment list.
                if(retStatus != 0)
                {
                    // Only for efDiraudinproc verify result 1 against "0" is CNTAUD work at the
                    // location reserved here.
                    if (CMtfUtil.verify (efDiraudinproc.getText () ,
                                         "0") == 1)
                    {
                        try
                        {
                            rs = null;
                            retStatus = 0;
                            rs = session.executeDSQL
                            (
                                " [select reqnum," +
                                " ackdevcod " +
                                "    from wrkque" +
                                "   where srcloc = '" +
                                escapeQuotes(efStolocT.getText()) + "'" +
                                "     and oprcod = '" +
                                "CNTAUD" + "'" +
                                "     and wh_id = '" +
                                display.getVariable("global.wh_id") + "']"
                                );
                        }
                        catch(MocaException e)
                        {
                            retStatus = e.getErrorCode();
                        }
                        // reqnum is read as an int here, so 42 is stored as "42", while the entry
                        // path reads it through getValue.
                        if(rs != null && retStatus == 0)
                        {
                            rs.next();
                            efReqnum.setText(Integer.toString(rs.getInt("reqnum")));
                            efAckdevcod.setText(rs.getString("ackdevcod"));
                        }
                        if (retStatus == 0)
                        {
                            // Length 1 of efAckdevcod reports errCountAuditInprocess, clears the
                            // location and batch fields and reenters. Length 0 acknowledges the
                            // request for this device.
                            if (CMtfUtil.length (efAckdevcod) == 1)
                            {
                                frmMain.promptMessageAnyKey(("errCountAuditInprocess"));
                                efStoloc.clear();
                                efStolocT.setText(efStoloc.getText());
                                efSavStoloc.clear();
                                efCntbatT.clear();
                                return CMtfUtil.reenter((""));
                            }
                            else if (CMtfUtil.length (efAckdevcod) == 0)
                            {
                                try
                                {
                                    rs = null;
                                    retStatus = 0;
                                    rs = session.executeDSQL
                                    (
                                        "process work ack " +
                                        "  where reqnum    =  " +
                                        efReqnum.getText() +
                                        "    and ackdevcod = '" +
                                        display.getVariable("global.devcod") + "' " +
                                        "    and wh_id     = '" +
                                        display.getVariable("global.wh_id") +
                                        "'"
                                    );
                                }
                                catch(MocaException e)
                                {
                                    retStatus = e.getErrorCode();
                                }
                            }
                        }
                    }

                    // Same rule as on entry: a number is generated only while efSesnum has length
                    // 0, and a failure sends the form back.
                    if (CMtfUtil.length (efSesnum) == 0)
                    {
                        try
                        {
                            rs = null;
                            retStatus = 0;
                            rs = session.executeDSQL
                            (
                                " generate next number " +
                                "  where numcod = 'sesnum'"
                            );
                        }
                        catch(MocaException e)
                        {
                            retStatus = e.getErrorCode();
                        }
                        if(rs != null && retStatus == 0)
                        {
                            rs.next();
                            efSesnum.setText(rs.getString("nxtnum"));
                        }
                        if (retStatus != 0)
                        {
                            display.beep();
                            frmMain.promptMessageAnyKey
                            (
                                ("errGenSesnum")
                            );
                            frmMain.formBack();
                        }
                    }
                    // Loads the adjustment list with whichever operation code the entry path or
                    // the lookup stored in efOprcod. A failure is reported and the form goes back.
                    try
                    {
                        rs = null;
                        retStatus = 0;
                        rs = session.executeDSQL
                        (
                            "process rf inventory adjust " +
                            "inventory list where stoloc = '" +
                            escapeQuotes(efStolocT.getText()) +
                            "' and wh_id =  '" +
                            display.getVariable("global.wh_id") +
                            "' and oprcod = '" +
                            efOprcod.getText() +
                            "' and devcod = '" +
                            display.getVariable("global.devcod") +
                            "' and cntbat = '" +
                            escapeQuotes(efCntbatT.getText()) + "'"
                            );
                    }
                    catch(MocaException e)
                    {
                        retStatus = e.getErrorCode();
                    }
                    if (retStatus != 0)
                    {
                        frmMain.promptMessageAnyKey
                        (
                            ("errLoadingAdjustInvList")
                        );
                        frmMain.formBack();
                    }
                }
            }
            else if (retStatus != 0)
            {
                // The cntwrk lookup itself failed, so the location is rejected, the location and
                // batch fields are cleared and the field is reentered.
                display.beep();
                frmMain.promptMessageAnyKey(("errInvalidAuditLocation"));
                efStoloc.clear();
                efCntbat.clear();
                efStolocT.setText(efStoloc.getText());
                efCntbatT.clear();
                return CMtfUtil.reenter((""));
            }
            // Saved so the next exit can compare a new location with this one and clean up its
            // rows; the done key then becomes available.
            efSavStoloc.setText(efStolocT.getText());
            cmdFkeyDone.setEnabled(true);
            return true;
        }
    }

    private class LodnumActions extends CWidgetActionAdapter
    {
        public LodnumActions()
        {
            super();
        }
        /**
         * Checks a load on exit. For efDiraudinproc verify result 1 it must pass verify against
         * efDsplodnum; for result 0 it becomes the displayed load. The batch must then resolve in
         * cntwrk, and no other device may hold rf_invadj rows for the load. The adjustment list is
         * then built.
         */
        public boolean onFieldExit(IInteractiveWidget _ef) throws Exception
        {
            MocaResults             rs = session.getGlobalMocaResults();
            int                     retStatus = 0;

            if (CMtfUtil.verify (efDiraudinproc.getText () , "1") == 1)
            {
                if (CMtfUtil.verify (efLodnum.getText () ,
                                     efDsplodnum.getText ()) == 0)
                {
                    frmMain.promptMessageAnyKey(("errInvalidAuditLoad"));
                    return CMtfUtil.reenter((""));
                }
            }
            else if (CMtfUtil.verify (efDiraudinproc.getText () , "1") == 0)
            {
                efDsplodnum.setText(efLodnum.getText());
            }
            // The into clause names oprcod, dspstoloc, cnttyp and cntgrp for the batch. A failure
            // gives errInvaidCountBatch and reentry.
            try
            {
                rs = null;
                retStatus = 0;
                rs = session.executeDSQL
                (
                    "[select cnttyp.oprcod, " +
                    "        cntwrk.stoloc, " +
                    "        cntwrk.cnttyp, " +
                    "        cntwrk.cntgrp " +
                    "   into :oprcod, :dspstoloc, :cnttyp, :cntgrp " +
                    "   from cnttyp, cntwrk " +
                    "  where cnttyp.cnttyp = cntwrk.cnttyp " +
                    "    and cntwrk.cntbat = '" + escapeQuotes(efCntbat.getText()) +
                    "'" +
                    "   and cntwrk.wh_id = '" +
                    display.getVariable("global.wh_id") + "']"
                );
            }
            catch(MocaException e)
            {
                retStatus = e.getErrorCode();
            }

            if (rs != null && retStatus == 0)
            {
                retStatus = CMtfUtil.getResults (display);
                rs = session.getGlobalMocaResults();
            }
            if (retStatus != 0)
            {
                display.beep();
                frmMain.promptMessageAnyKey(("errInvaidCountBatch"));
                return CMtfUtil.reenter((""));
            }
            try
            {
                rs = null;
                retStatus = 0;
                rs = session.executeDSQL
                (
                    "[select devcod into :devcod" +
                    " from rf_invadj" +
                    " where lodnum = '" +
                    escapeQuotes(efLodnum.getText()) + "'" +
                    " and wh_id = '" +
                    display.getVariable("global.wh_id") + "'" +
                    " and cnt_seq_num <> '-3'" +
                    " group by devcod]"
                );
            }
            catch(MocaException e)
            {
                retStatus = e.getErrorCode();
            }
            if(rs != null && retStatus == 0)
            {
                retStatus = CMtfUtil.getResults (display);
                rs = session.getGlobalMocaResults();
            }
            // Same override as the location check: verify result 1 forces retStatus to
            // eDB_NO_ROWS_AFFECTED so setup continues, and result 0 clears load and batch and
            // reenters.
            if (retStatus == 0)
            {
                if (CMtfUtil.verify (efDevcod.getText () ,
                                    display.getVariable("global.devcod")) == 0)
                {
                    display.beep();
                    frmMain.promptMessageAnyKey(("errCountAuditInprocess"));
                    efLodnum.clear();
                    efCntbat.clear();
                    return CMtfUtil.reenter((""));
                }
                else
                {
                    retStatus = WMDErrors.eDB_NO_ROWS_AFFECTED;
                }
            }
            if(retStatus != 0)
            {
                // A session number is generated only while efSesnum has length 0. A failure is
                // reported and the form goes back.
                if (CMtfUtil.length (efSesnum) == 0)
                {
                    try
                    {
                        rs = null;
                        retStatus = 0;
                        rs = session.executeDSQL
                        (
                            " generate next number " +
                            "  where numcod='sesnum'"
                            );
                    }
                    catch(MocaException e)
                    {
                        retStatus = e.getErrorCode();
                    }
                    if (retStatus != 0)
                    {
                        display.beep();
                        frmMain.promptMessageAnyKey
                        (
                            ("errGenSesnum")
                        );
                        frmMain.formBack();
                    }
                    if(rs != null && retStatus == 0)
                    {
                        rs.next();
                        efSesnum.setText(rs.getString("nxtnum"));
                    }
                }
                // Built from efDspstoloc and efDsplodnum rather than the typed fields, together
                // with the operation code, device and efCntbat.
                try
                {
                    rs = null;
                    retStatus = 0;
                    rs = session.executeDSQL
                    (
                        "process rf inventory adjust " +
                        "inventory list where stoloc = '" +
                        escapeQuotes(efDspstoloc.getText()) + "' and lodnum = '" +
                        escapeQuotes(efDsplodnum.getText()) + "' and wh_id = '" +
                        display.getVariable("global.wh_id") +
                        "' and oprcod = '" + efOprcod.getText() +
                        "' and devcod = '" +
                        display.getVariable("global.devcod") +
                        "' and cntbat = '" +
                        escapeQuotes(efCntbat.getText()) + "'"
                    );
                }
                catch(MocaException e)
                {
                    retStatus = e.getErrorCode();
                }
                if (retStatus != 0)
                {
                    frmMain.promptMessageAnyKey
                    (
                        ("errLoadingAdjustInvList")
                    );
                    frmMain.formBack();
                }
            }
            // Points efStolocT at the displayed location, so onFormExit and processCount work with
            // that value.
            efStolocT.setText(efDspstoloc.getText());
            cmdFkeyDone.setEnabled(true);
            return true;
        }
    }
    
    /**
     * Timer whose firing sends the form back; the duration and enabled flag go straight to
     * ATimerAction.
     */
    private class FormTimerActions extends ATimerAction
    {
        public FormTimerActions(int durSec, boolean actFlg)
        {
            super(durSec, actFlg);
        }
        
        public void onTimer(IForm _frm) throws Exception
        {
            frmMain.formBack();
        }
    }

}
