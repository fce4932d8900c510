/*
 * Drives an undirected cycle-count screen. The user enters any of a count batch, a location or a
 * count zone, and the form finds the next released count work ('R' status) in the current
 * warehouse that this user may do. On form entry with a location already present, a
 * nearest-location query picks the work. On form exit, a query built from the entered filters
 * picks it. Either path then starts DIR_COUNT or COUNT_AUDIT, depending on the work's dtl_flg.
 * Widgets, form variables in display and the session's global MOCA results are the shared state
 * between the handlers. The back command restores the form saved in INIT_POLICIES.frmaftaud.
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
import com.belberen.mtf.foundation.presentation.IWidgetActionValidator;

import org.apache.log4j.Logger;

public class UndirCycleCount extends AFormLogic
{

    public boolean      formReturn;

    // form widgets:
    public IWidgetActionValidator actUndirCycleCount;

    public IFormSegment segDef;
    public IStaticText  labLblCntbat;
    public IStaticText  labLblCntzonId;
    public IStaticText  labLblStoloc;
    public IEntryField  efCntbat;
    public IWidgetActionValidator actCntbat;
    public IEntryField  efCntbatS;
    public IEntryField  efCntgrp;
    public IEntryField  efCnttyp;
    public IEntryField  efCntzonId;
    public IWidgetActionValidator actCntzonId;
    public IEntryField  efCommand;
    public IEntryField  efCommandExtraWhere;
    public IEntryField  efDtlFlg;
    public IEntryField  efNumrows;
    public IEntryField  efOprcod;
    public IEntryField  efProcessTyp;
    public IEntryField  efRownum;
    public IEntryField  efStoloc;
    public IWidgetActionValidator actStoloc;
    public IEntryField  efStolocS;
    public IEntryField  efSumRetryFlg;
    public IEntryField  efWhId;

    public ICommand     cmdFkeyBack;

    // Extra where clause restricting the next count to a count batch
    private String      cntbatArg  = "";

    /** Constructor for UndirCycleCount. <br>
     * 
     * This calls the super constructor and then builds the widgets of this
     * form.
     */
    public UndirCycleCount(IDisplay _display) throws Exception
    {
        // The display and session fields used throughout are not declared here, so they come from
        // AFormLogic through this call.
        super(_display);

        // Create the main form.
        frmMain = display.createForm("UNDIR_CYCLE_COUNT");

        // Form-level handler: its onFormEntry and onFormExit do all of the work selection and form
        // hand-off.
        actUndirCycleCount = new UndirCycleCountActions();
        frmMain.addWidgetAction(actUndirCycleCount);

        segDef = frmMain.createSegment("segDef", false);

        // The hidden fields below are never shown. They carry values between handlers: the built
        // query and its extra filters, the chosen work's type, group, opcode and detail flag, and
        // the process type.
        efRownum = segDef.createEntryField("rownum");
        efRownum.setVisible(false);

        efCommand = segDef.createEntryField("command");
        efCommand.setVisible(false);

        efStolocS = segDef.createEntryField("stoloc_s");
        efStolocS.setVisible(false);

        efCntgrp = segDef.createEntryField("cntgrp");
        efCntgrp.setVisible(false);

        efNumrows = segDef.createEntryField("numrows");
        efNumrows.setVisible(false);

        efProcessTyp = segDef.createEntryField("process_typ");
        efProcessTyp.setVisible(false);

        efDtlFlg = segDef.createEntryField("dtl_flg");
        efDtlFlg.setVisible(false);

        efCommandExtraWhere = segDef.createEntryField("command_extra_where");
        efCommandExtraWhere.setVisible(false);

        efOprcod = segDef.createEntryField("oprcod");
        efOprcod.setVisible(false);

        efCntbatS = segDef.createEntryField("cntbat_s");
        efCntbatS.setVisible(false);

        efSumRetryFlg = segDef.createEntryField("sum_retry_flg");
        efSumRetryFlg.setVisible(false);

        efWhId = segDef.createEntryField("wh_id");
        efWhId.setVisible(false);

        efCnttyp = segDef.createEntryField("cnttyp");
        efCnttyp.setVisible(false);

        frmMain.setTitle("ttlCycleCounting");

        // The three visible fields are each optional, but onFormExit restarts the form when all
        // three are empty. Each field gets its own field-exit check.
        labLblCntbat = segDef.createStaticText("LblCntbat");

        efCntbat = segDef.createEntryField("cntbat");
        efCntbat.setEnabled(true);
        efCntbat.setVisible(true);
        efCntbat.setEntryRequired(false);
        actCntbat = new CntbatActions();
        efCntbat.addWidgetAction(actCntbat);

        labLblStoloc = segDef.createStaticText("LblStoloc");

        efStoloc = segDef.createEntryField("stoloc");
        efStoloc.setEnabled(true);
        efStoloc.setVisible(true);
        efStoloc.setEntryRequired(false);
        actStoloc = new StolocActions();
        efStoloc.addWidgetAction(actStoloc);

        labLblCntzonId = segDef.createStaticText("LblCntzonId");

        efCntzonId = segDef.createEntryField("cntzon_id");
        efCntzonId.setEnabled(true);
        efCntzonId.setVisible(true);
        efCntzonId.setEntryRequired(false);
        actCntzonId = new CntzonIdActions();
        efCntzonId.addWidgetAction(actCntzonId);

        // Replace the default cancel command with the back command.
        frmMain.unbind(frmMain.getCancelCommand());

        // cancel command for this form
        cmdFkeyBack = new FkeyBackCommand();
        cmdFkeyBack.setVisible(false);
        frmMain.bind(cmdFkeyBack);
        cmdFkeyBack.bind(MtfConstants.VK_FKEY_BACK);

    }

    /** Enters this form. */
    @Override
    public void run() throws XInvalidState, XInvalidRequest, XInvalidArg,
            XFailedRequest, XFormAlreadyOnStack
    {
        // Hands control to the form; the entry, field-exit and exit handlers below then run from
        // its interaction.
        frmMain.interact();
    }

    /** Doubles single quotes so a field value can be embedded in a quoted literal. */
    private static String escapeQuotes(String value)
    {
        // A null value passes through as null. For example, O'Hare becomes O''Hare, so the quote
        // cannot end the surrounding SQL literal early.
        return value == null ? null : value.replace("'", "''");
    }

    /** Command performed when fkeyBack is trapped */
    private class FkeyBackCommand extends ACommand
    {
        private static final long serialVersionUID = 0L;

        public FkeyBackCommand()
        {
            super("cmdFkeyBack", "FkeyBack", "lblFkeyBack", '1');
        }

        /*
         * Invoked when user elects to end execution of this form.
         */
        @Override
        public void execute(IContainer _container) throws NullPointerException,
        ClassNotFoundException, XFormAlreadyOnStack, XInvalidState,
        XInvalidRequest, XInvalidArg, XFailedRequest, MocaException
        {

            AFormLogic newFrm = null;

            // frmaftaud was filled from prvfrm on entry, before an audit could overwrite prvfrm
            // with this form's name. Copying it back makes prvfrm point at the screen that started
            // this one again. Clearing it lets the next entry capture a fresh value.
            display.setVariable("INIT_POLICIES.prvfrm", display
                    .getVariable("INIT_POLICIES.frmaftaud"));
            display.clearField("INIT_POLICIES.frmaftaud");

            // Clear the entered values and go back to the previous form
            efProcessTyp.clear();
            efCntbat.clear();
            efStoloc.clear();
            efCntzonId.clear();
            // Also drops the CYCLE_COUNT.inline_cnt form value, so nothing from this pass carries
            // into the next form.
            display.clearField("CYCLE_COUNT.inline_cnt");
            // Builds the form logic named by the restored prvfrm and runs it, so control leaves
            // this form from inside the command.
            newFrm = display.createFormLogic(display
                    .getVariable("INIT_POLICIES.prvfrm"));

            newFrm.run();
        }
    }

    // Action for efCntbat
    private class CntbatActions extends CWidgetActionAdapter
    {

        /**
         * Runs when the batch field is left. The batch is looked up only when CMtfUtil.length
         * reports 1 for the field; any other result lets the exit go ahead unchecked.
         */
        public boolean onFieldExit(IInteractiveWidget _ef) throws Exception
        {

            int retStatus = 0;

            if (CMtfUtil.length(efCntbat) == 1)
            {

                try
                {
                    retStatus = 0;
                    // The returned rows are not used; only whether the lookup raises a
                    // MocaException matters. A thrown error's code becomes retStatus.
                    session.executeDSQL("[select 'X' from cntwrk "
                            + "where cntbat  = '" + escapeQuotes(efCntbat.getText()) + "']");
                }
                catch (MocaException e)
                {
                    retStatus = e.getErrorCode();
                }

                // A non-zero code beeps, shows the invalid-batch message, and returns what
                // CMtfUtil.reenter gives for an empty identifier instead of true.
                if (retStatus != 0)
                {
                    display.beep();
                    frmMain.promptMessageAnyKey("errInvaidCountBatch");
                    return CMtfUtil.reenter("");
                }

            }

            return true;
        }

    }

    // Action for efStoloc
    private class StolocActions extends CWidgetActionAdapter
    {

        /**
         * Runs when the location field is left. It replaces whatever the user typed with the
         * location that the server-side translation returns.
         */
        public boolean onFieldExit(IInteractiveWidget _ef) throws Exception
        {

            // The global results are only a starting value; they are replaced by the translation
            // result before use.
            MocaResults rs = session.getGlobalMocaResults();

            // An empty field skips translation and the exit proceeds.
            if (efStoloc.getText().length() > 0)
            {
                // Translate the entered location into the actual location
                try
                {
                    rs = null;

                    // The input and the current warehouse are passed to the translate command. The
                    // warehouse comes from the global.wh_id display variable.
                    rs = session
                            .executeDSQL("get translated storage location "
                                    + "  where inpval = '" + escapeQuotes(efStoloc.getText())
                                    + "'" + "    and wh_id  = '"
                                    + display.getVariable("global.wh_id")
                                    + "'");

                    // The first row's actloc replaces the field text. Later queries in onFormEntry
                    // and onFormExit therefore see the translated location, not the raw input.
                    rs.next();
                    efStoloc.setText(rs.getString("actloc"));

                }
                catch (MocaException e)
                {
                    // On a failed translation the message is shown, but true is still returned, so
                    // the exit goes ahead with the untranslated text.
                    frmMain.promptMessageAnyKey("errInvalidLocnum");
                    return true;
                }

                // Logged only after a successful translation, since the catch returns first.
                log.trace("Stoloc Translated:  '" + efStoloc.getText() + "'");
            }

            return true;
        }
    }

    // Action for efCntzonId
    private class CntzonIdActions extends CWidgetActionAdapter
    {

        /**
         * Runs when the count-zone field is left; it follows the same pattern as the batch check,
         * against the cntzon table.
         */
        public boolean onFieldExit(IInteractiveWidget _ef) throws Exception
        {
            int retStatus = 0;

            if (CMtfUtil.length(efCntzonId) == 1)
            {

                try
                {
                    retStatus = 0;
                    // Only the presence or absence of a MocaException is used; the result set is
                    // discarded.
                    session.executeDSQL("[select 'X' from cntzon where"
                            + " cntzon_id " + " = "

                            + "'" + escapeQuotes(efCntzonId.getText()) + "']");
                }
                catch (MocaException e)
                {
                    retStatus = e.getErrorCode();
                }

                // An error code here blocks the exit through CMtfUtil.reenter after the
                // invalid-zone message.
                if (retStatus != 0)
                {
                    display.beep();
                    frmMain.promptMessageAnyKey("errInvalidCountZone");
                    return CMtfUtil.reenter("");
                }
            }

            return true;
        }

    }

    // Action for UndirCycleCount
    private class UndirCycleCountActions extends CWidgetActionAdapter
    {

        /**
         * Runs each time the form is entered. When a location is already in the field, it picks
         * the nearest released count and starts the count or audit form for it; otherwise it only
         * records the warehouse and the return form.
         */
        public boolean onFormEntry(IForm _frm) throws Exception
        {

            AFormLogic newFrm = null;

            MocaResults rs = session.getGlobalMocaResults();
            int retStatus = 0;

            // Hidden copy of the current warehouse, refreshed on every entry.
            efWhId.setText(display.getVariable("global.wh_id"));
            // Remember the form to return to after the audit
            if (CMtfUtil.length(display
                    .getEntryField("INIT_POLICIES.frmaftaud")) == 0)
            {
                // This is only filled when empty, so re-entering this form, including after an
                // audit sets prvfrm to UNDIR_CYCLE_COUNT, keeps the first remembered form. The
                // back command then returns there.
                display.setVariable("INIT_POLICIES.frmaftaud", display
                        .getVariable("INIT_POLICIES.prvfrm"));
            }

            // The whole selection below runs only when CMtfUtil.length reports 1 for the location
            // field. That can happen, for instance, when the field still holds a value on
            // re-entry.
            if (CMtfUtil.length(efStoloc) == 1)
            {

                try
                {
                    rs = null;
                    retStatus = 0;

                    // Checks for released work in the entered batch at locations other than the
                    // entered one, within this warehouse.
                    rs = session.executeDSQL("[select 1 "
                            + "   from cntwrk " + "  where cntbat = '"
                            + escapeQuotes(efCntbat.getText()) + "' "
                            + "    and stoloc != '" + escapeQuotes(efStoloc.getText()) + "' "
                            + "    and cntsts = '" + "R" + "' "
                            + "    and wh_id  = '"
                            + display.getVariable("global.wh_id") + "' ]");
                }
                catch (MocaException e)
                {
                    retStatus = e.getErrorCode();
                }

                // No MocaException means the next search stays within the same batch. For example,
                // batch B1 gives cntbatArg " and cntbat = 'B1' ".
                if (retStatus == 0)
                {
                    cntbatArg = " and cntbat = '" + escapeQuotes(efCntbat.getText()) + "' ";
                }
                else
                {
                    // Otherwise the INIT_POLICIES.msgnxtcntbat policy decides. When it is "1" the
                    // user is asked whether to continue with the next batch; any other value
                    // widens the search silently.
                    if (display.getVariable("INIT_POLICIES.msgnxtcntbat")
                            .equals("1"))
                    {
                        // A prompt result of 0 clears the form and starts a fresh
                        // UNDIR_CYCLE_COUNT from inside this handler. Any other result widens the
                        // search to all batches.
                        if (frmMain.promptMessageYN("dlgOkToConinueCountsFromNextCntbat") == 0)
                        {
                            frmMain.clearForm();

                            newFrm = display
                                    .createFormLogic("UNDIR_CYCLE_COUNT");

                            newFrm.run();
                        }
                        else
                        {
                            cntbatArg = " and 1 = 1 ";
                        }
                    }
                    else
                    {
                        cntbatArg = " and 1 = 1 ";
                    }
                }

                try
                {
                    rs = null;
                    retStatus = 0;

                    // Asks the server for its database type and runs one of two equivalent
                    // queries. Each finds released count work in this warehouse, limited by
                    // cntbatArg and to count types whose opcode the user holds in usropr. It skips
                    // locations named by the user's own new or completed ('N', 'C') work in the
                    // same batch. That work must be of the same count type, or its type's next
                    // type must be the candidate's type when that type has diff_usr_flg 1.
                    rs = session

                    .executeDSQL("get db| if(@dbtype = 'MSSQL'){"
                            + "     [select lmst.stoloc, "
                            + "            cwk.cntbat, "
                            + "            cwk.cntgrp, "
                            + "            lmst.cntzon_id, "
                            + "            cwk.cnttyp "
                            + "       from cntwrk cwk, "
                            + "            locmst lmst, "
                            + "            cnttyp ctp "
                            + "      where cwk.stoloc = lmst.stoloc "
                            + "        and cwk.wh_id  = lmst.wh_id "
                            + "        and cwk.cntsts = '"
                            + "R"
                            + "' "
                            + "        and cwk.wh_id  = '"
                            + display.getVariable("global.wh_id")
                            + "' "
                            + "        and cwk.cnttyp = ctp.cnttyp "
                            + cntbatArg
                            + "        and cwk.stoloc not in ("
                            + "                       select stoloc "
                            + "                         from cntwrk c2,"
                            + "                              cnttyp ct1,"
                            + "                              cnttyp ct2 "
                            + "                        where cnt_usr_id = '"
                            + display.getVariable("global.usr_id")
                            + "'"
                            + "                        and cntbat = cwk.cntbat"
                            + "                      and (c2.cnttyp = cwk.cnttyp"
                            + "                     or (ct2.diff_usr_flg = 1 and"
                            + "                   cwk.cnttyp = ct1.nxt_cnttyp)) "
                            + "                        and cntsts in ('"
                            + "N"
                            + "','"
                            + "C"
                            + "'"
                            + "                                     ) "
                            + "                      and ct1.cnttyp = c2.cnttyp "
                            + "                      and ct2.cnttyp = cwk.cnttyp "
                            + "                      and wh_id  = '"
                            + display.getVariable("global.wh_id")
                            + "'"
                            + "                      and c2.cntbat = cwk.cntbat)"
                            + "        and ctp.oprcod in ("
                            + "                           select oprcod"
                            + "                             from usropr "
                            + "                            where usr_id = '"
                            + display.getVariable("global.usr_id")
                            + "'"
                            + "                              and wh_id = '"
                            + display.getVariable("global.wh_id") + "')"
                            + "        and rownum = 1"
                            + " order by abs(to_number( "
                            + "          (select nvl(cntseq, 0) cntseq "
                            + "             from locmst "
                            + "            where stoloc = '" + escapeQuotes(efStoloc.getText()) + "'"
                            + "              and wh_id = '"
                            + display.getVariable("global.wh_id")
                            + "'))"
                            + " - to_number(nvl(lmst.cntseq, 0))),"
                            + " nvl(lmst.trvseq,'0')]"
                            + "}"
                            + 
                            "else "
                            +
                            "{"
                            + "    [select stoloc,"
                            + "            cntbat, "
                            + "            cntgrp,"
                            + "            cntzon_id,"
                            + "            cnttyp "
                            + "       from ("
                            + "             select lmst.stoloc, "
                            + "                    cwk.cntbat, "
                            + "                    cwk.cntgrp, "
                            + "                    lmst.cntzon_id, "
                            + "                    cwk.cnttyp "
                            + "               from cntwrk cwk, "
                            + "                    locmst lmst, "
                            + "                    cnttyp ctp "
                            + "              where cwk.stoloc = lmst.stoloc "
                            + "                and cwk.wh_id  = lmst.wh_id "
                            + "                and cwk.cntsts = '"
                            + "R"
                            + "' "
                            + "                and cwk.wh_id  = '"
                            + display.getVariable("global.wh_id")
                            + "' "
                            + "                and cwk.cnttyp = ctp.cnttyp "
                            + cntbatArg
                            + "                and cwk.stoloc not in ("
                            + "                    select stoloc "
                            + "                      from cntwrk c2,"
                            + "                           cnttyp ct1,"
                            + "                           cnttyp ct2 "
                            + "                     where cnt_usr_id = '"
                            + display.getVariable("global.usr_id")
                            + "'"
                            + "                      and cntbat = cwk.cntbat "
                            + "                      and (c2.cnttyp = cwk.cnttyp"
                            + "                    or (ct2.diff_usr_flg = 1 and "
                            + "                    cwk.cnttyp = ct1.nxt_cnttyp))"
                            + "                      and cntsts in ('"
                            + "N"
                            + "','"
                            + "C"
                            + "'"
                            + "                                   ) "
                            + "                      and ct1.cnttyp = c2.cnttyp "
                            + "                      and ct2.cnttyp = cwk.cnttyp "
                            + "                      and wh_id  = '"
                            + display.getVariable("global.wh_id")
                            + "'"
                            + "                      and c2.cntbat  = cwk.cntbat)"
                            + "                and ctp.oprcod in ("
                            + "                                 select oprcod"
                            + "                                   from usropr "
                            + "                                 where usr_id = '"
                            + display.getVariable("global.usr_id")
                            + "'"
                            + "                                   and wh_id = '"
                            + display.getVariable("global.wh_id") + "')"
                            + " order by abs(to_number( "
                            + "          (select nvl(cntseq, 0) cntseq "
                            + "             from locmst "
                            + "            where stoloc = '" + escapeQuotes(efStoloc.getText()) + "'"
                            + "              and wh_id = '"
                            + display.getVariable("global.wh_id")
                            + "'))"
                            + " - to_number(nvl(lmst.cntseq, 0))),"
                            + " nvl(lmst.trvseq,'0'))"
                            + "      where rownum = 1]" + "}");
                }

                catch (MocaException e)
                {
                    // A failure, including finding no work, leaves a non-zero code. That leads to
                    // the no-more-counts branch at the end.
                    retStatus = e.getErrorCode();
                }

                if (retStatus == 0)
                {

                    if (rs != null && retStatus == 0)
                    {
                        // The chosen row's values are read from the session's global MOCA results
                        // after CMtfUtil.getResults, not from the local result set.
                        retStatus = CMtfUtil.getResults(display);

                        // retrieve results from global MOCA container
                        rs = session.getGlobalMocaResults();
                    }

                    // The chosen work overwrites all visible fields. Later lookups and the next
                    // form use these values.
                    efStoloc.setText(CMtfUtil.getValue(rs, "stoloc"));
                    efCntbat.setText(CMtfUtil.getValue(rs, "cntbat"));
                    efCntgrp.setText(CMtfUtil.getValue(rs, "cntgrp"));
                    efCntzonId.setText(CMtfUtil.getValue(rs, "cntzon_id"));
                    efCnttyp.setText(CMtfUtil.getValue(rs, "cnttyp"));

                    // For audit counts make this form the previous form
                    if (efCnttyp.getText().equals("A"))
                    {
                        display.clearField("COUNT_AUDIT.dspstoloc");
                        display.setVariable("INIT_POLICIES.prvfrm",
                                "UNDIR_CYCLE_COUNT");
                    }

                    try
                    {
                        rs = null;
                        retStatus = 0;

                        // Fetches the opcode and detail flag for exactly the chosen batch,
                        // location and type that are still released.
                        rs = session

                        .executeDSQL("[select oprcod, "
                                + "        dtl_flg "
                                + "   from cnttyp, "
                                + "        cntwrk "
                                + "  where cnttyp.cnttyp = cntwrk.cnttyp "
                                + "   and wh_id = '"
                                + display.getVariable("global.wh_id")
                                + "'"
                                + "   and cntwrk.cntbat = '"
                                + escapeQuotes(efCntbat.getText())
                                + "'"
                                + "   and cntwrk.stoloc = '"
                                + escapeQuotes(efStoloc.getText())
                                + "'"
                                + "   and cntwrk.cnttyp = '"
                                + escapeQuotes(efCnttyp.getText())
                                + "'"
                                + "   and "
                                + " cntsts = '"
                                + "R"
                                + "']");

                    }

                    catch (MocaException e)
                    {
                        retStatus = e.getErrorCode();
                    }

                    // On failure the framework's error message is shown and the handler returns
                    // without starting a follow-up form.
                    if (retStatus != 0)
                    {
                        frmMain.displayErrorMessage();
                        return true;
                    }

                    if (rs != null && retStatus == 0)
                    {

                        // The first row supplies the opcode and detail flag. Only these two hidden
                        // fields change here.
                        rs.next();
                        efOprcod.setText(rs.getString("oprcod"));
                        efDtlFlg.setText(rs.getString("dtl_flg"));
                        rs = session.getGlobalMocaResults();
                    }
                    // A verify result of 0 leads to DIR_COUNT and 1 leads to COUNT_AUDIT; any
                    // other result starts neither form. If the lookup above failed, the handler
                    // has already returned and neither form is started.
                    if (CMtfUtil.verify(efDtlFlg.getText(), "1") == 0)
                    {
                        // The count path passes only the batch through INIT_POLICIES and marks the
                        // process as COUNT.
                        display.setVariable("INIT_POLICIES.cntbat", efCntbat
                                .getText());
                        efProcessTyp.setText("COUNT");
                        newFrm = display.createFormLogic("DIR_COUNT");
                        newFrm.run();
                    }
                    else if (CMtfUtil.verify(efDtlFlg.getText(), "1") == 1)
                    {
                        // The audit path passes location, batch, type and opcode. It sets the
                        // INV_ADJUST count mode and records this form as orig_frm before
                        // COUNT_AUDIT runs.
                        display.setVariable("INIT_POLICIES.cntaudloc", efStoloc
                                .getText());
                        display.setVariable("INIT_POLICIES.cntbat", efCntbat
                                .getText());
                        display.setVariable("INIT_POLICIES.cnttyp", efCnttyp
                                .getText());
                        efProcessTyp.setText("AUDIT");
                        display.setVariable("INIT_POLICIES.oprcod", efOprcod
                                .getText());
                        display.setVariable("INV_ADJUST.cntmod", "1");
                        display.setVariable("INIT_POLICIES.orig_frm",
                                "UNDIR_CYCLE_COUNT");
                        newFrm = display.createFormLogic("COUNT_AUDIT");
                        newFrm.run();
                    }
                }
                else
                { // if (retStatus == 0)
                    // The inner test repeats the outer condition, so this always runs. It reports
                    // no more counts and empties the visible fields so the user can enter new
                    // criteria.
                    if (retStatus != 0)
                    {
                        frmMain.promptMessageAnyKey("errNoMoreCnt");
                        efStoloc.clear();
                        efCntbat.clear();
                        efCntzonId.clear();
                    }
                }
            }
            return true;
        }

        /**
         * Runs when the user leaves the form after entering criteria. It builds a query from the
         * non-empty fields, takes its first row, starts the count or audit form, and always
         * returns false.
         */
        public boolean onFormExit(IForm _frm) throws Exception
        {
            AFormLogic newFrm = null;
            MocaResults rs = session.getGlobalMocaResults();
            int retStatus = 0;

            // With all three fields empty, a message is shown and a new instance of this form is
            // run from here. Execution then continues below once that returns.
            if (CMtfUtil.length(efCntbat) == 0
                    && CMtfUtil.length(efStoloc) == 0
                    && CMtfUtil.length(efCntzonId) == 0)
            {
                frmMain.promptMessageAnyKey("errAtleastOneFldReq");
                newFrm = display.createFormLogic("UNDIR_CYCLE_COUNT");
                newFrm.run();
            }
            // Saves the location as entered before the query result overwrites the field.
            efStolocS.setText(efStoloc.getText());

            // Clear again or next run through the form will put extra where
            // on at end
            efCommandExtraWhere.setText("");

            // Set up extra where condition for the command thats run 
            if (CMtfUtil.length(efCntzonId) == 1)
            {
                // Each non-empty field adds one filter. For example, zone Z1 and batch B1 with no
                // location give " and locmst.cntzon_id = 'Z1' and cntwrk.cntbat = 'B1'".
                efCommandExtraWhere.setText(efCommandExtraWhere.getText()
                        + " and locmst.cntzon_id = '" + escapeQuotes(efCntzonId.getText())
                        + "'");
            }

            if (CMtfUtil.length(efCntbat) == 1)
            {
                efCommandExtraWhere.setText(efCommandExtraWhere.getText()
                        + " and cntwrk.cntbat = '" + escapeQuotes(efCntbat.getText()) + "'");
            }
            if (CMtfUtil.length(efStoloc) == 1)
            {
                efCommandExtraWhere.setText(efCommandExtraWhere.getText()
                        + " and locmst.stoloc = '" + escapeQuotes(efStoloc.getText()) + "'");
                // A location filter also repeats the cntwrk-to-locmst location join next to the
                // location match.
                efCommandExtraWhere.setText(efCommandExtraWhere.getText()
                        + " and cntwrk.stoloc = locmst.stoloc");
            }

            /*Builds the command using the different where conditions we added
             * above */

            efCommand
                    .setText("[select cntwrk.cntbat, "
                            + "        cntwrk.stoloc, "
                            + "        cnttyp.dtl_flg, "
                            + "        cnttyp.cnttyp, "
                            + "        cntwrk.cntgrp "
                            + "   from cntwrk, "
                            + "        locmst, "
                            + "        aremst, "
                            + "        cnttyp "
                            + "   where cntwrk.wh_id  = locmst.wh_id "
                            + "    and cntwrk.stoloc = locmst.stoloc "
                            + "    and locmst.arecod = aremst.arecod "
                            + "    and locmst.wh_id  = aremst.wh_id "
                            + "    and cntwrk.cnttyp = cnttyp.cnttyp "
                            + "    and cntwrk.cntsts = '"
                            + "R"
                            + "'"
                            + "    and cntwrk.wh_id = '"
                            + display.getVariable("global.wh_id")
                            + "'"
                            + "    and cntwrk.stoloc not in ("
                            + "           select stoloc "
                            + "             from cntwrk c2, "
                            + "                  cnttyp ct1, "
                            + "                  cnttyp ct2 "
                            + "             where c2.cnt_usr_id   = '"
                            + display.getVariable("global.usr_id")
                            + "'"
                            + "               and c2.cntbat = cntwrk.cntbat "
                            + "               and (c2.cnttyp = cntwrk.cnttyp "
                            + "                    or (ct2.diff_usr_flg = 1 "
                            + "                    and cntwrk.cnttyp = ct1.nxt_cnttyp)) "
                            + "               and c2.cntsts in ('"
                            + "N"
                            + "','"
                            + "C"
                            + "')"
                            + "               and ct1.cnttyp = c2.cnttyp "
                            + "               and ct2.cnttyp = cntwrk.cnttyp "
                            + "               and wh_id = '"
                            + display.getVariable("global.wh_id")
                            + "'"
                            + "               and c2.cntbat = cntwrk.cntbat) "
                            + "    and cnttyp.oprcod in ("
                            + "           select oprcod "
                            + "             from usropr "
                            + "            where usr_id = '"
                            + display.getVariable("global.usr_id")
                            + "'"
                            + "              and wh_id = '"
                            + display.getVariable("global.wh_id")
                            + "')"
                            + efCommandExtraWhere.getText()
                            + "  order by decode (locmst.cntseq, "
                            + "                   null, "
                            + "                   locmst.trvseq, "
                            + "                   locmst.cntseq), "

                            + "                   cnttyp.dtl_flg ]");

            try
            {
                rs = null;
                retStatus = 0;
                // Runs the text just stored, so the executed query matches efCommand exactly.
                rs = session.executeDSQL(efCommand.getText());
            }

            catch (MocaException e)
            {
                retStatus = e.getErrorCode();
            }

            // Any failure, including no matching work, starts a new instance of this form instead
            // of a count.
            if (retStatus != 0)
            {
                newFrm = display.createFormLogic("UNDIR_CYCLE_COUNT");
                newFrm.run();
            }
            else if (retStatus == 0)
            {

                // As on entry, the first row's values are read from the global MOCA results.
                if (rs != null && retStatus == 0)
                {
                    retStatus = CMtfUtil.getResults(display);

                    // retrieve results from global MOCA container
                    rs = session.getGlobalMocaResults();
                }

                // These values overwrite the user's criteria with the chosen work.
                efCntbat.setText(CMtfUtil.getValue(rs, "cntbat"));
                efStoloc.setText(CMtfUtil.getValue(rs, "stoloc"));
                efDtlFlg.setText(CMtfUtil.getValue(rs, "dtl_flg"));
                efCnttyp.setText(CMtfUtil.getValue(rs, "cnttyp"));
                efCntgrp.setText(CMtfUtil.getValue(rs, "cntgrp"));

                // Detail flag checks match the entry handler: the count path passes only the batch
                // and starts DIR_COUNT.
                if (CMtfUtil.verify(efDtlFlg.getText(), "1") == 0)
                {
                    display.setVariable("INIT_POLICIES.cntbat", efCntbat
                            .getText());
                    efProcessTyp.setText("COUNT");
                    newFrm = display.createFormLogic("DIR_COUNT");
                    newFrm.run();
                }
                else if (CMtfUtil.verify(efDtlFlg.getText(), "1") == 1)
                {
                    // The audit path needs the opcode, which this query did not return, so it is
                    // looked up for the chosen released work.
                    display.setVariable("INIT_POLICIES.cntaudloc", efStoloc
                            .getText());
                    display.setVariable("INIT_POLICIES.cntbat", efCntbat
                            .getText());
                    display.setVariable("INIT_POLICIES.cnttyp", efCnttyp
                            .getText());
                    efProcessTyp.setText("AUDIT");
                    try
                    {
                        rs = null;
                        retStatus = 0;
                        rs = session
                                .executeDSQL("[select oprcod "
                                        + "   from cnttyp, "
                                        + "        cntwrk "
                                        + "  where cnttyp.cnttyp = cntwrk.cnttyp "
                                        + "    and wh_id = '"
                                        + display.getVariable("global.wh_id")
                                        + "'"
                                        + "    and cntwrk.cntbat = '"
                                        + escapeQuotes(efCntbat.getText())
                                        + "'"
                                        + "   and cntwrk.stoloc = '"
                                        + escapeQuotes(efStoloc.getText())
                                        + "'"
                                        + "   and cntwrk.cnttyp = '"
                                        + escapeQuotes(efCnttyp.getText())
                                        + "'"
                                        + "   and "
                                        + " cntsts = '"
                                        + "R" + "']");

                    }
                    catch (MocaException e)
                    {
                        retStatus = e.getErrorCode();
                    }

                    // If the opcode lookup fails, the error is shown and the form is re-entered by
                    // its own identifier instead of starting the audit.
                    if (retStatus != 0)
                    {
                        frmMain.displayErrorMessage();
                        return CMtfUtil.reenter(frmMain.getIdentifier());
                    }

                    if (rs != null && retStatus == 0)
                    {

                        // The first row's opcode fills the hidden field that is passed on below.
                        rs.next();
                        efOprcod.setText(rs.getString("oprcod"));
                        rs = session.getGlobalMocaResults();
                    }

                    // The same variables as the entry handler's audit path are set before
                    // COUNT_AUDIT runs.
                    display.setVariable("INIT_POLICIES.oprcod", efOprcod
                            .getText());
                    display.setVariable("INV_ADJUST.cntmod", "1");
                    display.setVariable("INIT_POLICIES.orig_frm",
                            "UNDIR_CYCLE_COUNT");
                    newFrm = display.createFormLogic("COUNT_AUDIT");
                    newFrm.run();
                }
            }

            // Return false so that the form won't exit
            return false;
        }
    }

    /**
     * Used only for the trace of translated locations in the location exit handler.
     */
    private static final Logger log = Logger
                                            .getLogger(UndirCycleCount.class);
}
