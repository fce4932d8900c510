/*
 * Lets an operator reopen a trailer, picked either by trailer number or by the dock door it sits
 * at, on a single form. The constructor builds the form and its hidden fields. The two field-exit
 * handlers look the trailer up and copy its id, status and code into those hidden fields. The
 * form-exit handler then reopens by the hidden trlr_id after a yes/no prompt. Every handler that
 * clears the dock field also copies it into dck_dr_translated, so the form-exit check and later
 * queries never see a stale translated door.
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
 * Form logic for the REOPEN_TRLR screen; every widget field below is created and wired in the
 * constructor before run shows the form.
 */
public class ReopenTrlr extends AFormLogic {

    // widgets
    public IWidgetActionValidator actReopenTrlr;

    /**
     * Single segment holding both the hidden trailer fields and the two visible entry fields.
     */
    public IFormSegment segDef;

    public IEntryField efDckDr;

    public IWidgetActionValidator actDckDr;

    /**
     * Hidden target named in the "into :dck_dr_inpval" clause of the storage-location translation.
     */
    public IEntryField efDckDrInpval;

    /**
     * Translated dock location; the dock-door and trailer queries and the form-exit emptiness
     * check read this field instead of the typed dock text.
     */
    public IEntryField efDckDrTranslated;

    public IEntryField efTrlrCod;

    public IEntryField efTrlrId;

    public IEntryField efTrlrNum;

    public IWidgetActionValidator actTrlrNum;

    public IEntryField efTrlrStat;

    public ICommand cmdFkeyBack;

    public ReopenTrlr(IDisplay _display) throws Exception {
        super(_display);

        // connect to widgets
        frmMain = display.createForm("REOPEN_TRLR");

        // setup form validations
        actReopenTrlr = new ReopenTrlrActions();
        frmMain.addWidgetAction(actReopenTrlr);

        segDef = frmMain.createSegment("segDef", false);

        // hidden fields
        efTrlrStat = segDef.createEntryField("trlr_stat");
        efTrlrStat.setVisible(false);
        efDckDrTranslated = segDef.createEntryField("dck_dr_translated");
        efDckDrTranslated.setVisible(false);
        efTrlrCod = segDef.createEntryField("trlr_cod");
        efTrlrCod.setVisible(false);
        efDckDrInpval = segDef.createEntryField("dck_dr_inpval");
        efDckDrInpval.setVisible(false);
        efTrlrId = segDef.createEntryField("trlr_id");
        efTrlrId.setVisible(false);

        // The title is a label key resolved by the display, like the message keys used further
        // down.
        frmMain.setTitle("ttlReopenTrlr");

        // setup entry field validations
        efTrlrNum = segDef.createEntryField("trlr_num", "LblTrlr");
        efTrlrNum.setEnabled(true);
        efTrlrNum.setVisible(true);
        // Trailer number is optional because the dock door is the required path until a trailer
        // lookup succeeds and relaxes that rule.
        efTrlrNum.setEntryRequired(false);
        actTrlrNum = new TrlrNumActions();
        efTrlrNum.addWidgetAction(actTrlrNum);
        efDckDr = segDef.createEntryField("dck_dr", "LblDock");
        efDckDr.setEnabled(true);
        efDckDr.setVisible(true);
        efDckDr.setEntryRequired(true);
        actDckDr = new DckDrActions();
        efDckDr.addWidgetAction(actDckDr);

        // setup form commands
        frmMain.unbind(frmMain.getCancelCommand());
        cmdFkeyBack = new FkeyBackCommand();
        cmdFkeyBack.setVisible(false);
        frmMain.bind(cmdFkeyBack);
        cmdFkeyBack.bind(MtfConstants.VK_FKEY_BACK);
    }

    @Override
    public void run() throws XInvalidState, XInvalidRequest, XInvalidArg,
            XFailedRequest, XFormAlreadyOnStack {
        // Blocks in the form's interaction loop; validation and the reopen happen inside the
        // registered action handlers.
        frmMain.interact();
    }

    /**
     * Doubles each single quote so a value can sit inside the quoted literals of the DSQL strings;
     * for example A'B becomes A''B, and null stays null.
     */
    private static String quoteText(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Leaves the screen by returning to the previous form on the stack, in place of the unbound
     * cancel command.
     */
    private class FkeyBackCommand extends ACommand {
        private static final long serialVersionUID = 0L;

        public FkeyBackCommand() {
            super("cmdFkeyBack", "FkeyBack", "lblFkeyBack", '1');
        }

        @Override
        public void execute(IContainer _container) throws XFormAlreadyOnStack {
            frmMain.formBack();
        }
    }

    /**
     * Validates the typed dock door and fills the hidden trailer fields from the trailer parked at
     * it.
     */
    private class DckDrActions extends CWidgetActionAdapter {

        @Override
        public boolean onFieldExit(IInteractiveWidget _ef) throws Exception {

            MocaResults rs = session.getGlobalMocaResults();
            int retStatus = 0;
            // The translated field is seeded with the raw entry, so it holds the typed text
            // whenever the field exits without running the lookup below.
            efDckDrTranslated.setText(efDckDr.getText());
            // The lookups run only when CMtfUtil.length reports 1 for the dock field; any other
            // value skips straight to returning true.
            if (CMtfUtil.length(efDckDr) == (short) 1) {
                try {

                    // retrieve storage location
                    rs = null;
                    retStatus = 0;
                    rs = session
                            .executeDSQL("get translated storage location "
                                    + "into :dck_dr_inpval, "
                                    + ":dck_dr_translated "
                                    + "where inpval = '"
                                    + quoteText(efDckDr.getText())
                                    + "' and wh_id = '"
                                    + display.getVariable("global.wh_id")
                                    + "' ");

                    // handle errors (with mocaexception)
                } catch (MocaException e) {
                    // The MOCA error code becomes the status; any nonzero code rejects the entry
                    // and keeps the cursor in the field.
                    retStatus = e.getErrorCode();
                }
                if (retStatus != 0) {
                    // display error message
                    frmMain.promptMessageAnyKey("errInvalidLocnum");
                    // automatically reenter the field
                    return CMtfUtil.reenter("");
                }

                // handle results
                if ((rs != null) && (retStatus == 0)) {
                    retStatus = CMtfUtil.getResults(display);
                    rs = session.getGlobalMocaResults();
                }

                // rs and retStatus are reset before each query, so a failure here cannot be
                // mistaken for the previous query's result.
                try {

                    // list dock door
                    rs = null;
                    retStatus = 0;
                    // Checks that the translated location is a shipment dock door in the current
                    // warehouse; only success or failure is used, not the rows.
                    rs = session.executeDSQL("list shipment dock doors "
                            + "where stoloc = '" + quoteText(efDckDrTranslated.getText())
                            + "' and wh_id = '"
                            + display.getVariable("global.wh_id") + "' ");

                    // handle errors (with mocaexception)
                } catch (MocaException e) {
                    retStatus = e.getErrorCode();
                }
                if (retStatus != 0) {
                    // play sound
                    display.beep();

                    // display error message
                    frmMain.promptMessageAnyKey("errInvalidDockDoor");
                    // The trailer number is cleared too, so a trailer from an earlier lookup is
                    // not left paired with a rejected door.
                    efTrlrNum.clear();
                    efDckDr.clear();
                    efDckDrTranslated.setText(efDckDr.getText());

                    // automatically reenter the field
                    return CMtfUtil.reenter("");
                }

                // dock door is valid, look up its trailer
                if (retStatus == 0) {
                    try {

                        // list trailer
                        rs = null;
                        retStatus = 0;
                        // Finds the trailer at the door in this warehouse, excluding trailer code
                        // RCV and status D.
                        rs = session
                                .executeDSQL("list trailers "
                                        + "  where yard_loc = '"
                                        + quoteText(efDckDrTranslated.getText())
                                        + "'"
                                        + "    and trlr_cod != '"
                                        + "RCV" + "'"
                                        + "    and trlr_stat != '"
                                        + "D" + "'"
                                        + "    and yard_loc_wh_id = '"
                                        + display.getVariable("global.wh_id")
                                        + "'");

                        // handle errors (with mocaexception)
                    } catch (MocaException e) {
                        retStatus = e.getErrorCode();
                    }
                    if (retStatus != 0) {
                        // play sound
                        display.beep();

                        // display error message
                        frmMain.promptMessageAnyKey("errNoTrlrAtDoor");
                        efDckDr.clear();
                        efDckDrTranslated.setText(efDckDr.getText());

                        // automatically reenter the field
                        return CMtfUtil.reenter("");

                    }

                    // handle results
                    if ((rs != null) && (retStatus == 0)) {
                        // After getResults, rs is re-read from the session's global results, and
                        // the hidden fields below are filled from that.
                        retStatus = CMtfUtil.getResults(display);
                        rs = session.getGlobalMocaResults();
                    }

                    // set fields to trailer information
                    efTrlrId.setText(CMtfUtil.getValue(rs, "trlr_id"));
                    efTrlrNum.setText(CMtfUtil.getValue(rs, "trlr_num"));
                    efTrlrCod.setText(CMtfUtil.getValue(rs, "trlr_cod"));
                    efTrlrStat.setText(CMtfUtil.getValue(rs, "trlr_stat"));

                    // validate trailer status
                    if (!efTrlrStat.getText().equals("C")
                            && !efTrlrStat.getText().equals("P")) {
                        // display error message
                        frmMain.promptMessageAnyKey("stsTrlrNotClosed");
                        efTrlrNum.clear();
                        efDckDr.clear();
                        efDckDrTranslated.setText(efDckDr.getText());

                        // automatically reenter the field
                        return CMtfUtil.reenter("");
                    }
                }
            }

            return true;
        }
    }

    /**
     * Lets the operator choose the trailer by number; success fills the dock door from the
     * trailer's yard location and makes the dock field optional.
     */
    private class TrlrNumActions extends CWidgetActionAdapter {

        public boolean onFieldExit(IInteractiveWidget _ef) throws Exception {

            // List Trailer
            MocaResults rs = session.getGlobalMocaResults();
            int retStatus = 0;
            // A length of 1 triggers the lookup and a length of 0 restores the required dock
            // field; any other value changes nothing.
            if (CMtfUtil.length(efTrlrNum) == (short) 1) {
                try {
                    rs = null;
                    retStatus = 0;
                    // Same filters as the dock-door path (not RCV, not status D, this warehouse)
                    // but keyed on trailer number.
                    rs = session.executeDSQL("list trailers "
                            + "  where trlr_num = '" + quoteText(efTrlrNum.getText())
                            + "'" + "    and trlr_cod != '"
                            + "RCV" + "'"
                            + "    and trlr_stat != '"
                            + "D" + "'"
                            + "    and yard_loc_wh_id = '"
                            + display.getVariable("global.wh_id") + "'");
                } catch (MocaException e) {
                    retStatus = e.getErrorCode();
                }

                if (retStatus != 0) {
                    // play sound
                    display.beep();

                    // display error message
                    frmMain.promptMessageAnyKey("errInvalidTrlr_num");
                    efTrlrNum.clear();

                    // automatically reenter the field
                    return CMtfUtil.reenter("");
                }

                // handle results
                if ((rs != null) && (retStatus == 0)) {
                    retStatus = CMtfUtil.getResults(display);
                    rs = session.getGlobalMocaResults();
                }

                // set fields to trailer information
                efTrlrId.setText(CMtfUtil.getValue(rs, "trlr_id"));
                efTrlrStat.setText(CMtfUtil.getValue(rs, "trlr_stat"));
                efTrlrCod.setText(CMtfUtil.getValue(rs, "trlr_cod"));
                // The dock field is filled from yard_loc and copied untranslated into
                // dck_dr_translated, so onFormExit sees a non-empty location.
                efDckDr.setText(CMtfUtil.getValue(rs, "yard_loc"));
                efDckDrTranslated.setText(efDckDr.getText());

                // validate trailer status
                if (!efTrlrStat.getText().equals("C")
                        && !efTrlrStat.getText().equals("P")) {
                    // display error message
                    frmMain.promptMessageAnyKey("stsTrlrNotClosed");
                    efTrlrNum.clear();
                    efDckDr.clear();
                    efDckDrTranslated.setText(efDckDr.getText());

                    // automatically reenter the field
                    return CMtfUtil.reenter("");
                }
                // Reached only with status C or P, because the check above has already returned
                // for every other status, so the dock field is always locked here.
                if (efTrlrStat.getText().equals("C")
                        || efTrlrStat.getText().equals("P")) {
                    // disable the dock field
                    efDckDr.setEnabled(false);
                    efDckDr.setVisible(true);
                    // With the trailer already known, the dock door is no longer required, and
                    // onFormExit accepts the trailer number alone.
                    efDckDr.setEntryRequired(false);
                }

            } else if (CMtfUtil.length(efTrlrNum) == (short) 0) {

                // enable the dock field
                efDckDr.setEnabled(true);
                efDckDr.setVisible(true);
                efDckDr.setEntryRequired(true);
            }

            return true;
        }
    }

    /**
     * Form-level handlers: clears the fields on entry, and on exit runs the reopen and keeps the
     * operator on the form for the next trailer.
     */
    private class ReopenTrlrActions extends CWidgetActionAdapter {

        @Override
        public boolean onFormEntry(IForm _frm) throws Exception {
            // Trailer number, dock door, its translated copy and status are cleared on each entry,
            // so no earlier trailer is shown.
            efTrlrNum.clear();
            efDckDr.clear();
            efDckDrTranslated.setText(efDckDr.getText());
            efTrlrStat.clear();

            return true;
        }

        @Override
        public boolean onFormExit(IForm _frm) throws Exception {

            int retStatus = 0;

            // if a trailer number or dock door is not entered prompt
            if ((CMtfUtil.length(efTrlrNum) == (short) 0)
                    && (CMtfUtil.length(efDckDrTranslated) == (short) 0)) {
                // play sound
                display.beep();

                // display error prompt
                frmMain.promptMessageAnyKey("errDockOrTrlrRqd");

                // reenter the form
                CMtfUtil.reenter(frmMain.getIdentifier());
                // Returning false keeps the form open after the reenter request.
                return false;
            }

            // prompt reopen the trailer
            if (frmMain.promptMessageYN("dlgOkToReopenTrlr") == 1) {
                try {

                    retStatus = 0;
                    // Reopens by the hidden trlr_id set by whichever field-exit lookup ran last,
                    // not by the typed number or door.
                    session.executeDSQL("reopen trailer where trlr_id = '"
                            + quoteText(efTrlrId.getText()) + "'");

                    // handle errors (with mocaexception)
                } catch (MocaException e) {
                    retStatus = e.getErrorCode();
                }

                // success display message
                if (retStatus == 0) {
                    // On success the visible fields are cleared and the form is reentered, ready
                    // for the next trailer.
                    frmMain.promptMessageAnyKey("stsTrlrOpen");
                    efTrlrNum.clear();
                    efDckDr.clear();
                    efDckDrTranslated.setText(efDckDr.getText());
                    // reenter the form
                    CMtfUtil.reenter(frmMain.getIdentifier());

                    // handle errors
                } else if (retStatus != 0) {
                    // On failure the fields are left as they were, so the operator can see which
                    // trailer failed before the form reenters.
                    frmMain.displayErrorMessage();
                    // reenter the form
                    CMtfUtil.reenter(frmMain.getIdentifier());
                }
            } else {
                efTrlrNum.clear();
                efDckDr.clear();
                efDckDrTranslated.setText(efDckDr.getText());
                CMtfUtil.reenter(frmMain.getIdentifier());
            }

            // do not exit the form
            return false;
        }
    }
}
