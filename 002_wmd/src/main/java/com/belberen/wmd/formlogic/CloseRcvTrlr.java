/*
 * Runs a handheld form that closes a receiving trailer, or closes a receive truck when no trailer
 * number is given, in the warehouse read from global.wh_id. The storage location, trailer number
 * and truck number fields each have a field-exit handler. Each handler looks up the entry with the
 * session's DSQL commands, fills in and locks related fields, and refuses the exit when a check
 * fails; trlrNumValidations and trkNumValidations hold the checks they share. The fields opt and
 * trlrId carry state from those handlers to the form-level actions. The form-level onFormExit
 * checks inventory and discrepancies, asks for confirmation and closes the truck or each matching
 * trailer. It returns false on every path and leaves through toFormFlow instead. The display
 * variable INIT_POLICIES.prvfrm picks the mode: only with UNDIR_MENU do the field handlers look
 * entries up, while other callers get the fields prefilled from the truck number on form entry.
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
import com.belberen.mtf.foundation.presentation.IInteractiveWidget;
import com.belberen.mtf.foundation.presentation.IWidgetActionValidator;
import com.belberen.wmd.WMDErrors;

import org.apache.log4j.Logger;

public class CloseRcvTrlr extends AFormLogic {
    private static final Logger log = Logger.getLogger(CloseRcvTrlr.class);
    /**
     * Form-level handler: its onFormEntry prefills or unlocks the fields, and its onFormExit
     * performs the actual close.
     */
    public IWidgetActionValidator actCloseRcvTrlr;
    public IFormSegment segDef;
    public IEntryField efStoloc;
    public IWidgetActionValidator actStoloc;
    /**
     * Hidden holder for the inpval column returned by the location translation in StolocActions.
     */
    public IEntryField efStolocInpval;
    /**
     * Hidden holder for the translated location; later lookups query by this value rather than by
     * the typed text in efStoloc.
     */
    public IEntryField efStolocTranslated;
    private IEntryField efTrknum;
    public IWidgetActionValidator actTrkNum;
    public IEntryField efTrlrStat;
    private IEntryField efTrlrNum;
    public IWidgetActionValidator actTrlrNum;
    private IEntryField efCarCod;
    private IEntryField efPrevForm;
    public ICommand cmdFkeyBack;
    /**
     * Location mode: 0 after each location exit in UNDIR_MENU mode, 1 when the location is a dock
     * door, 2 when it holds master receipts or when form entry found the truck at its receiving
     * location. Outside UNDIR_MENU, TrlrNumActions accepts a trailer exit only when this is 2.
     */
    public Integer opt;
    /**
     * Read once in the constructor and quoted into most queries below, so this instance keeps the
     * warehouse it was built with.
     */
    private String whId;
    /**
     * Trailer id of the current trailer. It is set by trlrNumValidations, by the dock-door branch
     * of StolocActions, by the truck/trailer join in TrknumActions and by onFormEntry, and
     * onFormExit uses it for the trailer discrepancy check.
     */
    private String trlrId;
    /**
     * Hidden status field: onFormEntry resets it to "0", and trlrToClose writes "1" to the display
     * variable CLOSE_RCV_TRLR.trlrmsgsts after each trailer it closes.
     */
    private IEntryField efTrlrMsgSts;

    public CloseRcvTrlr(IDisplay _display) throws Exception {
        super(_display);

        // The name CLOSE_RCV_TRLR is also the prefix of this form's display variables and is the
        // name toFormFlow uses to start a fresh copy of this form.
        this.frmMain = this.display.createForm("CLOSE_RCV_TRLR");
        this.frmMain.setTitle("ttlCloseRcvTrlr");

        this.actCloseRcvTrlr = new CloseRcvTrlr.CloseRcvTrlrActions();
        this.frmMain.addWidgetAction(this.actCloseRcvTrlr);
        this.segDef = this.frmMain.createSegment("segDef", false);
        // Hidden fields keep values for later steps without showing them to the operator.
        this.efTrlrStat = this.segDef.createEntryField("trlr_stat");
        this.efTrlrStat.setVisible(false);
        this.efStolocTranslated = this.segDef.createEntryField(
                "stoloc_translated");
        this.efStolocTranslated.setVisible(false);
        this.efStolocInpval = this.segDef.createEntryField("stoloc_inpval");
        this.efStolocInpval.setVisible(false);
        this.efTrlrMsgSts = this.segDef.createEntryField("trlrmsgsts");
        this.efTrlrMsgSts.setVisible(false);
        // The location field is editable and optional; its exit handler may lock it again once a
        // trailer or truck has fixed the location.
        this.efStoloc = this.segDef.createEntryField("stoloc", "LblStoloc");
        this.efStoloc.setEnabled(true);
        this.efStoloc.setVisible(true);
        this.efStoloc.setEntryRequired(false);
        this.actStoloc = new CloseRcvTrlr.StolocActions();
        this.efStoloc.addWidgetAction(this.actStoloc);
        this.efCarCod = this.segDef.createEntryField("carcod", "lblCarCod");
        // The carrier is display-only: lookups fill it and enableFields keeps it disabled.
        this.efCarCod.setEnabled(false);
        this.efCarCod.setVisible(true);
        this.efCarCod.setEntryRequired(false);
        this.efTrlrNum = this.segDef.createEntryField("trlr_num",
                "lblTrlrNum");
        this.efTrlrNum.setEnabled(true);
        this.efTrlrNum.setVisible(true);
        this.efTrlrNum.setEntryRequired(false);
        this.actTrlrNum = new CloseRcvTrlr.TrlrNumActions();
        this.efTrlrNum.addWidgetAction(this.actTrlrNum);
        this.efTrknum = this.segDef.createEntryField("trknum", "LblTrk");
        this.efTrknum.setEnabled(true);
        this.efTrknum.setVisible(true);
        this.efTrknum.setEntryRequired(false);
        this.actTrkNum = new CloseRcvTrlr.TrknumActions();
        this.efTrknum.addWidgetAction(this.actTrkNum);
        // Every query that filters by warehouse uses this value.
        this.whId = this.display.getVariable("global.wh_id");
        this.efPrevForm = this.segDef.createEntryField("prev_form");
        this.efPrevForm.setVisible(false);
        // The default cancel command is replaced by a hidden back command on the F-key, which
        // clears the form before stepping back.
        this.frmMain.unbind(this.frmMain.getCancelCommand());
        this.cmdFkeyBack = new CloseRcvTrlr.FkeyBackCommand();
        this.cmdFkeyBack.setVisible(false);
        this.frmMain.bind(this.cmdFkeyBack);
        this.cmdFkeyBack.bind(MtfConstants.VK_FKEY_BACK);
    }

    @Override
	public void run()
            throws XInvalidState, XInvalidRequest, XInvalidArg,
                   XFailedRequest, XFormAlreadyOnStack {
        // Hands control to the form loop; the widget actions registered in the constructor do all
        // further work.
        this.frmMain.interact();
    }

    /**
     * Back-key command: it records this form as the previous form, clears all fields and steps
     * back to the prior form.
     */
    private class FkeyBackCommand extends ACommand {
        private static final long serialVersionUID = 0L;

        public FkeyBackCommand() {
            super("cmdFkeyBack", "FkeyBack", "lblFkeyBack", '1');
        }

        @Override
        public void execute(IContainer _container)
                throws XFormAlreadyOnStack {
            // Stores this form's name under CLOSE_RCV_TRLR.prev_form before leaving, so the next
            // form can read which form it came from.
            CloseRcvTrlr.this.display.setVariable("CLOSE_RCV_TRLR.prev_form",
                    "CLOSE_RCV_TRLR");
            CloseRcvTrlr.this.frmMain.clearForm();
            CloseRcvTrlr.this.frmMain.formBack();
        }
    }

    /**
     * Checks the trailer whose number is in efTrlrNum, which the receiving-trailer lookup takes as
     * rcv_id, so callers must fill that field first. It returns false after showing a message when
     * the trailer is unknown, closed, shipping, has no yard location or has no truck. On success
     * it fills location, carrier and possibly truck, locks the trailer field, and requires the
     * trailer-close validation not to report inventory on the trailer.
     */
    public boolean trlrNumValidations()
            throws Exception {
        MocaResults rs = this.session.getGlobalMocaResults();
        int listRetStatus = 0;

        try {
            // rs is cleared before the call; a failed lookup is reported by the catch below, which
            // returns early.
            rs = null;
            rs = this.session.executeDSQL(
                    "get rf receiving trailer information   where rcv_id = '" +
                            escapeQuotes(this.efTrlrNum.getText()) + "'" +
                            "    and wh_id = '" + escapeQuotes(this.whId) + "'");
            rs.next();
            // trlrId is stored before the status checks, so a trailer rejected below still leaves
            // its id in trlrId.
            this.trlrId = rs.getString("trlr_id");
        } catch (MocaException e) {
            this.frmMain.promptMessageAnyKey("errInvalidTrlr_num");
            return false;
        }

        // The first matching condition wins. For example, a trailer with status C and code SHIP
        // gets only the closed-trailer message.
        if (rs.getString("trlr_stat").equals("C")) {
            this.frmMain.promptMessageAnyKey("errTrlrClosed");
            return false;
        } else if (rs.getString("trlr_cod").equals("SHIP")) {
            this.frmMain.promptMessageAnyKey("errTrlrIsShipping");
            return false;
        } else if (rs.getString("yard_loc") == null) {
            this.frmMain.promptMessageAnyKey("errTrlrNotAtLoc");
            return false;
        } else if (rs.getString("trknum") == null) {
            this.frmMain.promptMessageAnyKey("errNoTrknumForTrlr");
            return false;
        } else {
            // The trailer's yard location becomes the storage location and is locked; the carrier
            // is overwritten and locked only when the trailer has one.
            this.efStoloc.setText(rs.getString("yard_loc"));
            this.efStoloc.setEnabled(false);
            if (rs.getString("carcod") != null) {
                this.efCarCod.setText(rs.getString("carcod"));
                this.efCarCod.setEnabled(false);
            }

            // The truck is looked up only when the operator left the truck field empty; a typed
            // truck number is kept.
            if (this.efTrknum.getText().isEmpty()) {
                try {
                    listRetStatus = 0;
                    this.session.executeDSQL(" list rf remaining master receipts for unload " +
                            "  where trlr_id = '" + escapeQuotes(this.trlrId) + "'" +
                            "    and wh_id = '" + escapeQuotes(this.whId) + "'");
                } catch (MocaException e) {
                    // listRetStatus is 0 when the remaining-receipts list ran without error and
                    // otherwise holds the error code of the failure.
                    listRetStatus = e.getErrorCode();
                }

                // No remaining receipts to unload: take the truck still without a receiving location
                if (listRetStatus != 0) {
                    // Of the trucks on a trailer with this trailer number, the first one without a
                    // receiving location is put in the truck field.
                    try {
                        rs = null;
                        rs = this.session.executeDSQL(
                            "[select rcvtrk.trknum" +
                            "   from rcvtrk left outer" +
                            "   join trlr on rcvtrk.trlr_id = trlr.trlr_id" +
                            "  where trlr.trlr_num = '" +
                            escapeQuotes(this.efTrlrNum.getText()) + "'" +
                            "   and rcvtrk.rec_loc is null]");
                        rs.next();
                    } catch (MocaException e) {
                        // A failed truck query is ignored, which leaves rs null and the truck
                        // field unchanged.
                        ;
                    }

                    if (rs != null) {
                        this.efTrknum.setText(rs.getString("trknum"));
                    }
                }
            }

            // The trailer field is locked before the close check; only the inventory-on-trailer
            // failure below unlocks it again.
            this.efTrlrNum.setEnabled(false);

            try {
                this.session.executeDSQL(
                        "validate trailer close ok  where trlr_id = '" +
                        escapeQuotes(this.trlrId) + "'");
            } catch (MocaException e) {
                // 11128: inventory still on the trailer
                if (e.getErrorCode() == WMDErrors.eINV_EXISTS_ON_TRLR) {
                    // On inventory still on the trailer, the trailer, truck and location fields
                    // are all unlocked so the operator can pick another entry.
                    this.display.beep();
                    this.frmMain.promptMessageAnyKey(
                            "errInventoryExistsOnTrailer");
                    this.efTrknum.setEnabled(true);
                    this.efTrlrNum.setEnabled(true);
                    this.efStoloc.setEnabled(true);
                    return false;
                }
            }

            // Any other failure of the trailer-close validation is ignored, so the method still
            // refreshes the screen and passes.
            this.frmMain.refresh();
            return true;
        }
    }

    /**
     * Checks the truck number in efTrknum against rcvtrk. A truck that is unknown, has status C,
     * SUSP or EX, or has no receiving location is refused with a message, and its field is
     * cleared. On success the receiving location becomes the storage location, and both location
     * and trailer fields are locked.
     */
    public boolean trkNumValidations()
            throws Exception {
        MocaResults rs = this.session.getGlobalMocaResults();

        try {
            rs = null;
            rs = this.session.executeDSQL(
                    "[select rcvtrk_stat, trknum, rec_loc    from rcvtrk " +
                            " where trknum = '" + escapeQuotes(this.efTrknum.getText()) +
                            "']");
            rs.next();
        } catch (MocaException e) {
            this.frmMain.promptMessageAnyKey("errInvalidTrknum");
            this.efTrknum.clear();
            return false;
        }

        // Status checks run in order. For example, status SUSP gives errTrknumIsSuspended, and a
        // truck with status C never reaches the location check.
        if (rs.getString("rcvtrk_stat").equals("C")) {
            this.frmMain.promptMessageAnyKey("errTrknumIsClosed");
            this.efTrknum.clear();
            return false;
        } else if (rs.getString("rcvtrk_stat").equals("SUSP")) {
            this.frmMain.promptMessageAnyKey("errTrknumIsSuspended");
            this.efTrknum.clear();
            return false;
        } else if (rs.getString("rcvtrk_stat").equals("EX")) {
            this.frmMain.promptMessageAnyKey("errTrknumNotCi");
            this.efTrknum.clear();
            return false;
        } else if (rs.getString("rec_loc") == null) {
            this.frmMain.promptMessageAnyKey("errTrknumNotAtLoc");
            this.efTrknum.clear();
            return false;
        } else {
            // The trailer field is locked with whatever it holds, which may be empty when the
            // truck was entered alone.
            this.efStoloc.setText(rs.getString("rec_loc"));
            this.efStoloc.setEnabled(false);
            this.efTrlrNum.setEnabled(false);
            return true;
        }
    }

    /**
     * Clears only location and trailer number; the truck and carrier fields keep their text.
     */
    private void clearFields() {
        this.efStoloc.clear();
        this.efTrlrNum.clear();
    }

    /**
     * Doubles each single quote so a value fits between the quotes of the DSQL strings, for
     * example DOCK'1 becomes DOCK''1. A null value comes back as null, which string concatenation
     * then writes as the text null.
     */
    private static String escapeQuotes(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Location field exit. In UNDIR_MENU mode it translates the typed location and sorts it as a
     * dock door (opt 1) or a master-receipt location (opt 2). It then fills the trailer and truck
     * fields from that location. Outside UNDIR_MENU it accepts the exit without checks.
     */
    private class StolocActions extends CWidgetActionAdapter {
        @Override
		public boolean onFieldExit(IInteractiveWidget _ef)
                throws Exception {
            MocaResults rs = CloseRcvTrlr.this.session.getGlobalMocaResults();
            // opt is reset on every location exit so a mode from an earlier location is not
            // reused.
            CloseRcvTrlr.this.opt = 0;
            if (CloseRcvTrlr.this.display.getVariable("INIT_POLICIES.prvfrm")
                    .equals("UNDIR_MENU")) {
                // An empty location is allowed; the trailer field is opened so the operator can
                // start from a trailer instead.
                if (CloseRcvTrlr.this.efStoloc.getText().isEmpty()) {
                    CloseRcvTrlr.this.efTrlrNum.setEnabled(true);
                    return true;
                }

                try {
                    // The raw entry is copied first, so the translated field holds the typed text
                    // if the translation query fails.
                    CloseRcvTrlr.this.efStolocTranslated.setText(
                            CloseRcvTrlr.this.efStoloc.getText());
                    rs = null;
                    rs = CloseRcvTrlr.this.session.executeDSQL(
                            "get translated storage location " +
                            "  where inpval = '" +
                            CloseRcvTrlr.escapeQuotes(CloseRcvTrlr.this.efStoloc.getText()) + "'" +
                            "    and wh_id  = '" + CloseRcvTrlr.escapeQuotes(CloseRcvTrlr.this.whId) +
                            "'");
                    rs.next();
                    CloseRcvTrlr.this.efStolocInpval.setText(
                            rs.getString("inpval"));
                    CloseRcvTrlr.this.efStolocTranslated.setText(
                            rs.getString("actloc"));
                } catch (MocaException e) {
                    // A location that cannot be translated gets a message, but the exit is still
                    // accepted with opt left at 0.
                    CloseRcvTrlr.this.frmMain.promptMessageAnyKey(
                            "errInvalidLocnum");
                    return true;
                }

                CloseRcvTrlr.log.trace(
                        "Stoloc Translated:  '" + CloseRcvTrlr.this.
                                efStolocTranslated.getText() + "'");

                // opt 1: location is a dock door; opt 2: location holds master receipts
                try {
                    rs = null;
                    rs = CloseRcvTrlr.this.session.executeDSQL(
                            "list dock doors   where stoloc = '" +
                            CloseRcvTrlr.escapeQuotes(CloseRcvTrlr.this.efStolocTranslated.getText()) +
                            "'" + "    and wh_id  = '" +
                            CloseRcvTrlr.escapeQuotes(CloseRcvTrlr.this.whId) + "'");
                    rs.next();
                    // The dock-door lookup is tried first, so a location found by both queries is
                    // treated as opt 1.
                    CloseRcvTrlr.this.opt = 1;
                } catch (MocaException e1) {
                    try {
                        rs = null;
                        rs = CloseRcvTrlr.this.session.executeDSQL(
                            " list rf master receipts locations for close " +
                            "  where stoloc = '" +
                            CloseRcvTrlr.escapeQuotes(CloseRcvTrlr.this.efStolocTranslated.getText()) +
                            "'" + "      and wh_id = '" + CloseRcvTrlr.escapeQuotes(CloseRcvTrlr.this.
                                whId) + "'");
                        rs.next();
                        CloseRcvTrlr.this.opt = 2;
                    } catch (MocaException e2) {
                        // A location that is neither gets a message; opt stays 0 and the exit is
                        // accepted at the end.
                        CloseRcvTrlr.this.frmMain.promptMessageAnyKey(
                                "errInvalidLocnum");
                    }
                }

                if (CloseRcvTrlr.this.opt == 1) {
                    // At a dock door the trailer field is opened, because the trailer is taken
                    // from the door.
                    CloseRcvTrlr.this.efTrlrNum.setEnabled(true);

                    try {
                        rs = null;
                        rs = CloseRcvTrlr.this.session.executeDSQL(
                                "[select trlr_num," +
                                "        trlr_id " +
                                "  from trlr " +
                                "  where yard_loc = '" +
                                CloseRcvTrlr.escapeQuotes(CloseRcvTrlr.this.efStolocTranslated.getText()) +
                                "'" + "    and stoloc_wh_id = '" +
                                CloseRcvTrlr.escapeQuotes(CloseRcvTrlr.this.whId) + "'" +
                                "    and yard_loc_wh_id = '" +
                                CloseRcvTrlr.escapeQuotes(CloseRcvTrlr.this.whId) + "']");
                        // When several trailers share the yard location, the first row returned is
                        // used.
                        rs.next();
                    } catch (MocaException e) {
                        CloseRcvTrlr.this.frmMain.promptMessageAnyKey(
                                "errTrlrNotAtLoc");
                        return false;
                    }

                    // The trailer number is written before trlrNumValidations runs, because that
                    // method reads the trailer from the field.
                    CloseRcvTrlr.this.efTrlrNum.setText(
                            rs.getString("trlr_num"));
                    CloseRcvTrlr.this.trlrId = rs.getString("trlr_id");

                    // A trailer with no truck rows in rcvtrk is refused here, before the full
                    // trailer checks run.
                    try {
                        rs = null;
                        rs = CloseRcvTrlr.this.session.executeDSQL(
                                "[select trknum" +
                                "   from rcvtrk " +
                                "  where trlr_id = '" + CloseRcvTrlr.escapeQuotes(CloseRcvTrlr.this.
                                    trlrId) + "']");
                        rs.next();
                    } catch (MocaException e) {
                        CloseRcvTrlr.this.frmMain.promptMessageAnyKey(
                                "errNoTrknumForTrlr");
                        return false;
                    }

                    // On failure the trailer and truck fields are emptied so the next attempt
                    // starts from the location again.
                    if (CloseRcvTrlr.this.trlrNumValidations()) {
                        return true;
                    } else {
                        CloseRcvTrlr.this.efTrlrNum.setText("");
                        CloseRcvTrlr.this.efTrknum.setText("");
                        return false;
                    }
                } else if (CloseRcvTrlr.this.opt == 2) {
                    // At a master-receipt location the truck is taken from the trucks received
                    // there.
                    try {
                        rs = null;
                        rs = CloseRcvTrlr.this.session.executeDSQL(
                                "[select rcvtrk.trknum" +
                                 "    from rcvtrk " +
                                 "  where rcvtrk.rec_loc = '" +
                                     CloseRcvTrlr.escapeQuotes(CloseRcvTrlr.this.efStolocTranslated.getText()) +
                                 "']");
                        rs.next();
                    } catch (MocaException e) {
                        CloseRcvTrlr.this.frmMain.promptMessageAnyKey(
                                "errTrknumNotAtLoc");
                        return false;
                    }

                    // Trailer-less closing: the trailer field is emptied and locked, which sends
                    // onFormExit down the truck-close path.
                    CloseRcvTrlr.this.efTrlrNum.clear();
                    CloseRcvTrlr.this.efTrlrNum.setEnabled(false);
                    // The truck is filled only when exactly one truck uses this location. With two
                    // trucks at the location the field stays empty for the operator to choose.
                    if (rs.getRowCount() == 1) {
                        CloseRcvTrlr.this.efTrknum.setText(rs.getString("trknum"));
                    }
                }
                return true;
            }

            // Outside UNDIR_MENU the location exit is accepted unchanged.
            return true;
        }
    }

    /**
     * Trailer field exit. In UNDIR_MENU mode an empty trailer is accepted and a typed one must
     * pass trlrNumValidations. Outside that mode the exit is accepted only when opt is 2.
     */
    private class TrlrNumActions extends CWidgetActionAdapter {
        @Override
		public boolean onFieldExit(IInteractiveWidget _ef)
                throws Exception {
            if (CloseRcvTrlr.this.display.getVariable("INIT_POLICIES.prvfrm").equals("UNDIR_MENU")) {
                if (CloseRcvTrlr.this.efTrlrNum.getText().isEmpty()) {
                    return true;
                } else if (CloseRcvTrlr.this.trlrNumValidations()) {
                    return true;
                } else {
                    // Location and truck may have been filled by a previous trailer, so they are
                    // emptied along with the rejection.
                    CloseRcvTrlr.this.efStoloc.setText("");
                    CloseRcvTrlr.this.efTrknum.setText("");
                    return false;
                }
            } else if (CloseRcvTrlr.this.opt == 2) {
                // opt 2 means the location holds master receipts, where the trailer field is not
                // needed.
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Truck field exit. In UNDIR_MENU mode it validates the master receipt, then matches the
     * truck's receiving location or its trailer's yard location against the location field. It
     * finishes with trkNumValidations or trlrNumValidations. Outside UNDIR_MENU it clears location
     * and trailer and refuses the exit.
     */
    private class TrknumActions extends CWidgetActionAdapter {
        @Override
		public boolean onFieldExit(IInteractiveWidget _ef)
                throws Exception {
            MocaResults rs = CloseRcvTrlr.this.session.getGlobalMocaResults();
            int retStatus = 0;
            boolean hasTrlr = true;
            boolean isUnloaded = true;
            if (CloseRcvTrlr.this.display.getVariable("INIT_POLICIES.prvfrm").equals("UNDIR_MENU")) {
                // An empty truck needs a trailer number; with both empty the exit is refused with
                // a beep.
                if (CloseRcvTrlr.this.efTrknum.getText().isEmpty()) {
                    if (CloseRcvTrlr.this.efTrlrNum.getText().isEmpty()) {
                        CloseRcvTrlr.this.display.beep();
                        CloseRcvTrlr.this.frmMain.promptMessageAnyKey(
                                "errTrlrTrknumRqd");
                        return false;
                    }

                    // Passing trailer checks accept the exit, and they may also fill the truck
                    // field. If they fail, execution continues into the truck checks below with
                    // the current truck text.
                    if (CloseRcvTrlr.this.trlrNumValidations()) {
                        return true;
                    }
                }

                try {
                    rs = null;
                    retStatus = 0;
                    // The master-receipt validation must succeed before any further lookups; its
                    // failure clears the truck and shows the session's error.
                    rs = CloseRcvTrlr.this.session.executeDSQL(
                            "validate master receipt    where trknum = '" +
                            CloseRcvTrlr.escapeQuotes(CloseRcvTrlr.this.efTrknum.getText()) + "'" +
                            "        and wh_id =  '" + CloseRcvTrlr.escapeQuotes(CloseRcvTrlr.this.whId) +
                            "'");
                } catch (MocaException e) {
                    retStatus = e.getErrorCode();
                    CloseRcvTrlr.this.efTrknum.clear();
                    CloseRcvTrlr.this.frmMain.displayErrorMessage();
                    return false;
                }

                try {
                    rs = null;
                    rs = CloseRcvTrlr.this.session.executeDSQL(
                            "[select rcvtrk.rec_loc" +
                            "    from rcvtrk" +
                            "   where rcvtrk.trknum = '" +
                            CloseRcvTrlr.escapeQuotes(CloseRcvTrlr.this.efTrknum.getText()) + "']");
                    rs.next();
                } catch (MocaException e2) {
                    CloseRcvTrlr.this.frmMain.promptMessageAnyKey(
                            "errNoTrknumForTrlr");
                    // A truck missing from rcvtrk empties the trailer field as well.
                    CloseRcvTrlr.this.efTrlrNum.setText(null);
                    return false;
                }

                // isUnloaded is true only when the truck has a receiving location. That location
                // fills an empty location field or must equal the one typed: rec_loc DOOR1 against
                // a typed DOOR2 is refused.
                if (rs.getString("rec_loc") == null) {
                    isUnloaded = false;
                } else if (CloseRcvTrlr.this.efStoloc.getText().isEmpty()) {
                    CloseRcvTrlr.this.efStoloc.setText(rs.getString("rec_loc"));
                } else if (!rs.getString("rec_loc")
                        .equals(CloseRcvTrlr.this.efStoloc.getText())) {
                    CloseRcvTrlr.this.frmMain.promptMessageAnyKey(
                            "errTrknumNotAtLoc");
                    return false;
                }

                try {
                    rs = null;
                    retStatus = 0;
                    // Joins the truck with its trailer to get the trailer id, number, yard
                    // location and carrier.
                    rs = CloseRcvTrlr.this.session.executeDSQL(
                            "[select rcvtrk.trlr_id," +
                            "        rcvtrk.rec_loc," +
                            "         trlr.trlr_num," +
                            "         trlr.yard_loc," +
                            "         trlr.carcod" +
                            "    from rcvtrk," +
                            "         trlr" +
                            "   where rcvtrk.trknum = '" +
                            CloseRcvTrlr.escapeQuotes(CloseRcvTrlr.this.efTrknum.getText()) + "'" +
                            "    and trlr.trlr_id = rcvtrk.trlr_id " +
                            "    and wh_id = '" + CloseRcvTrlr.escapeQuotes(CloseRcvTrlr.this.whId) +
                            "']");
                    rs.next();
                    CloseRcvTrlr.this.trlrId = rs.getString("trlr_id");
                } catch (MocaException e1) {
                    retStatus = e1.getErrorCode();
                    // -1403 and 510: no rows found, the truck has no trailer
                    if (e1.getErrorCode() != WMDErrors.eDB_NO_ROWS_AFFECTED && e1.getErrorCode() != WMDErrors.eSRV_NO_ROWS_AFFECTED) {
                        CloseRcvTrlr.this.frmMain.promptMessageAnyKey(
                                "errTrknumNotAtLoc");
                        return false;
                    }

                    // A no-rows result means the truck has no trailer, which is allowed; any other
                    // error code was refused above.
                    hasTrlr = false;
                }

                // Only when the join found a trailer and the truck has no receiving location does
                // the trailer's yard location become the reference location. It fills the
                // location, trailer number and carrier fields.
                if (retStatus == 0 && !isUnloaded) {
                    if (CloseRcvTrlr.this.efStoloc.getText().isEmpty()) {
                        CloseRcvTrlr.this.efStoloc.setText(rs.getString("yard_loc"));
                    }

                    // A trailer whose yard location differs from the location field is refused and
                    // the truck cleared; an empty location field was filled just above, so it
                    // always matches.
                    if (!rs.getString("yard_loc").equals(CloseRcvTrlr.this.efStoloc.getText())) {
                        CloseRcvTrlr.this.efTrknum.clear();
                        CloseRcvTrlr.this.frmMain.promptMessageAnyKey(
                                "errTrknumNotAtLoc");
                        return false;
                    }

                    CloseRcvTrlr.this.efTrlrNum.setText(rs.getString("trlr_num"));
                    CloseRcvTrlr.this.efStoloc.setText(rs.getString("yard_loc"));
                    CloseRcvTrlr.this.efCarCod.setText(rs.getString("carcod"));
                }

                // Final check: a truck with a receiving location, or with neither a receiving
                // location nor a trailer, goes through trkNumValidations. A truck on a trailer
                // without a receiving location goes through trlrNumValidations. Every failure
                // clears location and trailer.
                if (!isUnloaded) {
                    if (!hasTrlr) {
                        if (CloseRcvTrlr.this.trkNumValidations()) {
                            return true;
                        } else {
                            CloseRcvTrlr.this.clearFields();
                            return false;
                        }
                    } else if (CloseRcvTrlr.this.trlrNumValidations()) {
                        return true;
                    } else {
                        CloseRcvTrlr.this.clearFields();
                        return false;
                    }
                } else {
                    if (CloseRcvTrlr.this.trkNumValidations()) {
                        return true;
                    }

                    CloseRcvTrlr.this.clearFields();
                    return false;
                }
            }

            // Outside UNDIR_MENU the truck exit is always refused after clearing location and
            // trailer.
            CloseRcvTrlr.this.clearFields();
			return false;
        }
    }

    /**
     * Form-level actions. Entry sets the fields up for the current mode, and exit performs the
     * close and routes to the next form through toFormFlow.
     */
    private class CloseRcvTrlrActions extends CWidgetActionAdapter {
        /**
         * Status passed to toFormFlow for every not-closed outcome; toFormFlow sets it back to 1
         * after use.
         */
        private int notToClose = 1;

        @Override
		public boolean onFormEntry(IForm _frm)
                throws Exception {
            MocaResults rs = CloseRcvTrlr.this.session.getGlobalMocaResults();
            // The hidden status is reset to "0" each time the form is entered.
            CloseRcvTrlr.this.efTrlrMsgSts.setText("0");
            if (CloseRcvTrlr.this.display.getVariable("INIT_POLICIES.prvfrm")
                    .equals("UNDIR_MENU")) {
                // In UNDIR_MENU mode the form starts empty, with location, trailer and truck
                // editable.
                CloseRcvTrlr.this.frmMain.clearForm();
                this.enableFields();
            } else {
                try {
                    rs = null;
                    // Outside UNDIR_MENU the truck field already holds a truck when the form is
                    // entered. If this lookup fails, rs stays null and the entry is accepted with
                    // the fields untouched.
                    rs = CloseRcvTrlr.this.session.executeDSQL(
                        " [select rec_loc " +
                            "    from rcvtrk " +
                            "    where trknum = '" + CloseRcvTrlr.escapeQuotes(CloseRcvTrlr.this.efTrknum.getText()) + "'" +
                            "       and wh_id = '" + CloseRcvTrlr.escapeQuotes(CloseRcvTrlr.this.whId) + "']");
                } catch (MocaException e) {
                    ;
                }

                if (rs != null && rs.next()) {
                // A truck without a receiving location is closed through its trailer, so trailer,
                // location, carrier and trlrId are filled from the joined trailer row.
                if (rs.getString("rec_loc") == null) {
                    try {
                        rs = null;
                        rs = CloseRcvTrlr.this.session.executeDSQL(
                            "[select rcvtrk.trlr_id," +
                                    "        trlr.trlr_num," +
                                    "         trlr.yard_loc," +
                                    "         trlr.carcod" +
                                    "    from rcvtrk," +
                                    "         trlr" +
                                    "   where rcvtrk.trknum = '" +
                                    CloseRcvTrlr.escapeQuotes(CloseRcvTrlr.this.efTrknum.getText()) + "'" +
                                    "    and trlr.trlr_id = rcvtrk.trlr_id ]");
                    } catch (MocaException e) {
                        // If the trailer join fails, the entry is accepted with the fields as they
                        // are.
                        return true;
                    }

                    rs.next();
                    CloseRcvTrlr.this.efTrlrNum.setText(rs.getString("trlr_num"));
                    CloseRcvTrlr.this.efTrlrNum.setEnabled(false);
                    CloseRcvTrlr.this.efStoloc.setText(rs.getString("yard_loc"));
                    CloseRcvTrlr.this.efStoloc.setEnabled(false);
                    CloseRcvTrlr.this.trlrId = rs.getString("trlr_id");
                    CloseRcvTrlr.this.efCarCod.setText(rs.getString("carcod"));
                    CloseRcvTrlr.this.efCarCod.setEnabled(false);
                    // All four visible fields are locked, so the operator can only confirm or
                    // cancel the close.
                    CloseRcvTrlr.this.efTrknum.setEnabled(false);

                    try {
                        // The receiving-trailer lookup uses rcv_id from UNDIR_IDENTIFY; a failure
                        // is ignored, and the fields keep the values set above.
                        rs = CloseRcvTrlr.this.session.executeDSQL(
                            "get rf receiving trailer information " +
                                    "    where rcv_id = '" + CloseRcvTrlr.escapeQuotes(CloseRcvTrlr.this.display.getVariable("UNDIR_IDENTIFY.rcv_id")) + "'" + "    and wh_id = '" +
                                    CloseRcvTrlr.escapeQuotes(CloseRcvTrlr.this.whId) + "'");
                    } catch (MocaException e) {
                        ;
                    }

                    rs.next();
                    return true;
                } else {
                    // A truck with a receiving location is closed without a trailer; opt 2 makes
                    // TrlrNumActions accept the locked, empty trailer field.
                    CloseRcvTrlr.this.efStoloc.setText(rs.getString("rec_loc"));
                    CloseRcvTrlr.this.efStoloc.setEnabled(false);
                    CloseRcvTrlr.this.efTrknum.setEnabled(false);
                    CloseRcvTrlr.this.efTrlrNum.setEnabled(false);
                    CloseRcvTrlr.this.opt = 2;
                    return true;
                }
                }
            }

            return true;
        }

        public void enableFields() throws Exception {
            CloseRcvTrlr.this.efTrknum.setEnabled(true);
            CloseRcvTrlr.this.efStoloc.setEnabled(true);
            CloseRcvTrlr.this.efTrlrNum.setEnabled(true);
            CloseRcvTrlr.this.efCarCod.setEnabled(false);
        }

        /**
         * Returns false on every path, so the framework's own form exit never proceeds; each
         * outcome reaches the next form through toFormFlow or clearForm instead.
         */
        @Override
		public boolean onFormExit(IForm _frm)
                throws Exception {
            MocaResults rs = CloseRcvTrlr.this.session.getGlobalMocaResults();
            if (!CloseRcvTrlr.this.efTrknum.getText().isEmpty()) {
                try {
                    rs = null;
                    // The truck number is matched against invlod.stoloc, and rownum < 2 stops
                    // after the first non-ASN detail found.
                    rs = CloseRcvTrlr.this.session.executeDSQL(
                            "[select 'x'" +
                            "   from invlod," +
                            "        invsub," +
                            "        invdtl" +
                            "  where invlod.stoloc = '" +
                            CloseRcvTrlr.escapeQuotes(CloseRcvTrlr.this.efTrknum.getText()) + "'" +
                            "    and invsub.lodnum = invlod.lodnum" +
                            "    and invsub.subnum = invdtl.subnum" +
                            "    and invdtl.asnflg != 1" +
                            "    and invlod.wh_id = '" + CloseRcvTrlr.escapeQuotes(CloseRcvTrlr.this.whId) +
                            "'" + "    and rownum < 2 ]");
                    rs.next();
                    // Any such row means inventory remains on the truck, so the close is refused
                    // and the form is routed as not closed.
                    CloseRcvTrlr.this.frmMain.promptMessageAnyKey(
                            "errReceiveTruckHasInventory");
                    this.toFormFlow(this.notToClose);
                    return false;
                } catch (MocaException e) {
                    // The exception from the query is taken as no inventory found, and the close
                    // goes on.
                    ;
                }
            }

            // Without a trailer number the truck alone is closed; otherwise the trailer identified
            // by trlrId is closed.
            if (CloseRcvTrlr.this.efTrlrNum.getText().isEmpty()) {
                try {
                    rs = null;
                    rs = CloseRcvTrlr.this.session.executeDSQL(
                            "check trailer receive discrepancies  where trknum ='" +
                            CloseRcvTrlr.escapeQuotes(CloseRcvTrlr.this.efTrknum.getText()) + "'" + "    and wh_id = '" +
                            CloseRcvTrlr.escapeQuotes(CloseRcvTrlr.this.whId) + "'" + "    and mode = 'INC-BLIND'");
                } catch (MocaException e) {
                    CloseRcvTrlr.this.display.beep();
                    CloseRcvTrlr.this.frmMain.displayErrorMessage(e);
                    this.toFormFlow(this.notToClose);
                    return false;
                }

                rs.next();
                // With result 1 and allow_discr_flg 1 the operator may confirm closing despite
                // discrepancies. With result 1 and the flag 0 the close is refused. With any other
                // result the normal confirmation follows.
                if (rs.getInt("result") == 1
                        && rs.getInt("allow_discr_flg") == 1) {
                    if (CloseRcvTrlr.this.frmMain.promptMessageYN(
                            "dlgOkToCloseDiscRcvTrk") != 1) {
                        this.toFormFlow(this.notToClose);
                        return false;
                    }

                    // mstrcpToClose chooses the next form itself, so nothing more follows here.
                    this.mstrcpToClose();
                    return false;
                } else if (rs.getInt("result") == 1) {
                    CloseRcvTrlr.this.frmMain.promptMessageAnyKey(
                            "errReceiveTruckHasDiscrepancies");
                    this.toFormFlow(this.notToClose);
                    return false;
                }

                // An answer of 1 means yes. After mstrcpToClose returns, toFormFlow also runs with
                // notToClose.
                if (CloseRcvTrlr.this.frmMain
                        .promptMessageYN("dlgOkToCloseMstRcp") == 1) {
                    this.mstrcpToClose();
                    this.toFormFlow(this.notToClose);
                    return false;
                } else {
                    this.toFormFlow(this.notToClose);
                    return false;
                }
            } else {
                // The trailer discrepancy check needs trlrId, which one of the field handlers or
                // form entry must have set.
                try {
                    rs = null;
                    rs = CloseRcvTrlr.this.session.executeDSQL(
                            "check trailer receive discrepancies  where trlr_id ='" +
                            CloseRcvTrlr.escapeQuotes(CloseRcvTrlr.this.trlrId) + "'" + "    and wh_id = '" +
                            CloseRcvTrlr.escapeQuotes(CloseRcvTrlr.this.whId) + "'" + "    and mode = 'INC-BLIND'");
                } catch (MocaException e) {
                    CloseRcvTrlr.this.display.beep();
                    CloseRcvTrlr.this.frmMain.displayErrorMessage(e);
                    this.toFormFlow(this.notToClose);
                    return false;
                }

                rs.next();
                if (rs.getInt("result") == 1
                        && rs.getInt("allow_discr_flg") == 1) {
                    if (CloseRcvTrlr.this.frmMain.promptMessageYN(
                            "dlgOkToCloseDiscRcvTrlr") != 1) {
                        this.toFormFlow(this.notToClose);
                        return false;
                    }

                    this.trlrToClose();
                    return false;
                } else if (rs.getInt("result") == 1) {
                    CloseRcvTrlr.this.frmMain.promptMessageAnyKey(
                            "errReceiveTrailerHasDiscrepancies");
                    this.toFormFlow(this.notToClose);
                    return false;
                }

                if (CloseRcvTrlr.this.frmMain
                        .promptMessageYN("dlgOkToCloseRcvTrlr") == 1) {
                    // trlrToClose already routed to the next form; the form is then cleared.
                    this.trlrToClose();
                    CloseRcvTrlr.this.frmMain.clearForm();
                    return false;
                } else {
                    this.toFormFlow(this.notToClose);
                    return false;
                }
            }
        }

        /**
         * Closes the truck in efTrknum. On failure it reports it and routes as not closed; on
         * success it reports, unlocks the fields and routes as closed.
         */
        public void mstrcpToClose()
                throws Exception {
            try {
                CloseRcvTrlr.this.session.executeDSQL(
                        " close receive truck    where wh_id = '" + CloseRcvTrlr.escapeQuotes(CloseRcvTrlr.this.whId) +
                                "'" +
                                "     and trknum = '" + CloseRcvTrlr.escapeQuotes(CloseRcvTrlr.this.efTrknum.getText()) +
                                "'");
            } catch (MocaException e) {
                CloseRcvTrlr.this.frmMain.promptMessageAnyKey("stsTrkNotClosed");
                this.toFormFlow(this.notToClose);
                return;
            }

            CloseRcvTrlr.this.frmMain.promptMessageAnyKey("stsTrkClosed");
            this.enableFields();
            this.toFormFlow(0);
        }

        /**
         * Closes every trailer with the entered trailer number (narrowed to the entered truck when
         * one is given) that is in this warehouse and not in status D. Each close is followed by
         * the GET_SERVICES form.
         */
        public void trlrToClose()
                throws Exception {
            MocaResults rs = CloseRcvTrlr.this.session.getGlobalMocaResults();
            AFormLogic newFrm = null;
            // With an empty trailer number nothing is closed, and the method goes straight to
            // toFormFlow(0).
            if (CloseRcvTrlr.this.efTrlrNum.getText().length() > 0) {
                try {
                    rs = null;
                    // The truck clause is added only when a truck is entered. For example, trailer
                    // T1 with truck K5 matches only trailer ids that T1 shares with K5; with no
                    // truck every T1 trailer id matches.
                    rs = CloseRcvTrlr.this.session.executeDSQL(
                            " [select distinct (rcvtrk.trlr_id)" +
                            "   from rcvtrk," +
                            "        trlr" +
                            "  where trlr.trlr_num = '" + CloseRcvTrlr.escapeQuotes(CloseRcvTrlr.this.
                                efTrlrNum.getText()) + "' " +
                            (CloseRcvTrlr.this.efTrknum.getText().isEmpty() ?
                                    "" :
                                    "   and rcvtrk.trknum = '" + CloseRcvTrlr.escapeQuotes(CloseRcvTrlr.
                                            this.efTrknum.getText()) + "' ") +
                            "   and trlr.trlr_id = rcvtrk.trlr_id " +
                            "   and trlr.trlr_stat != '" +
                            "D'" + "   and wh_id = '" + CloseRcvTrlr.escapeQuotes(CloseRcvTrlr.this.whId) +
                            "'" + "]");

                    // Each trailer id is closed on its own; a failure on one is reported and the
                    // loop goes on with the next row.
                    while (rs.next()) {
                        try {
                            // The exit point tells GET_SERVICES whether the trailer was closed
                            // normally or turned around.
                            String exitPoint = "TRLRCLOSED";
                            if (shouldTrailerTurnAround(rs.getString("trlr_id"))) {
                                exitPoint = "TRLRTURNARND";
                                CloseRcvTrlr.this.session.executeDSQL(
                                        "close trailer     where trlr_id  = '" +
                                                CloseRcvTrlr.escapeQuotes(rs.getString("trlr_id")) + "'" +
                                                "      and turn_flg = 1 ");
                            } else {
                                CloseRcvTrlr.this.session.executeDSQL(
                                        "close trailer     where trlr_id = '" +
                                                CloseRcvTrlr.escapeQuotes(rs.getString("trlr_id")) + "'");
                            }

                            // These display variables are the input for the GET_SERVICES form
                            // created next: trailer id, type TRLR, exit point type and exit point.
                            CloseRcvTrlr.this.display.setVariable(
                                    "GET_SERVICES.non_invtid",
                                    rs.getString("trlr_id"));
                            CloseRcvTrlr.this.display.setVariable(
                                    "GET_SERVICES.non_invtyp", "TRLR");
                            CloseRcvTrlr.this.display.setVariable(
                                    "GET_SERVICES.exitpnt_typ", "SERVICE-NONINVENTORY");
                            CloseRcvTrlr.this.display.setVariable(
                                    "GET_SERVICES.exitpnt", exitPoint);
                            newFrm = CloseRcvTrlr.this.display.createFormLogic(
                                    "GET_SERVICES", MtfConstants.EFlow.SHOW_FORM);
                            // The services form runs before the closed message is shown for this
                            // trailer.
                            newFrm.run();
                            CloseRcvTrlr.this.frmMain.promptMessageAnyKey(
                                    "stsTrlrClosed");
                            CloseRcvTrlr.this.display.setVariable(
                                    "CLOSE_RCV_TRLR.trlrmsgsts", "1");
                            this.enableFields();
                        } catch (MocaException e) {
                            CloseRcvTrlr.this.display.beep();
                            CloseRcvTrlr.this.frmMain.displayErrorMessage(e);
                            // After a failure this routes as not closed, yet the loop and the
                            // final toFormFlow(0) still run.
                            this.toFormFlow(this.notToClose);
                        }
                    }
                } catch (MocaException e) {
                    CloseRcvTrlr.this.display.beep();
                    CloseRcvTrlr.this.frmMain.displayErrorMessage(e);
                    this.toFormFlow(this.notToClose);
                }
            }

            // Runs on every path, including an empty trailer number and after failures.
            this.toFormFlow(0);
        }

        /**
         * True only when a carrier is set, the trailer is listed with turn_flg 1 and the operator
         * answers 1 to the turn-around prompt. In every other case the trailer is closed normally
         * without a prompt.
         */
        private boolean shouldTrailerTurnAround(String trlr_id) {
            // trim makes a carrier of only spaces count as blank.
            if (CloseRcvTrlr.this.efCarCod.getText().trim().isEmpty()) {
                return false;
            }
            try {
                // An exception here means the trailer is not listed with the turn flag.
                CloseRcvTrlr.this.session.executeDSQL(
                        "list trailers  where trlr_id  = '" + CloseRcvTrlr.escapeQuotes(trlr_id) + "'" +
                                "   and turn_flg = 1");
            } catch (MocaException e) {
                return false;
            }
            return CloseRcvTrlr.this.frmMain.promptMessageYN("dlgTurnTrailerAround") == 1;
        }

        // 0: closed, go on to the next form; 1: not closed, return or restart this form
        public void toFormFlow(int retStatus)
                throws Exception {
            AFormLogic newFrm = null;
            // Case 0 goes on after a close, and case 1 stays or goes back when the close did not
            // happen; where it goes depends on INIT_POLICIES.prvfrm.
            switch (retStatus) {
                case 0:
                    // Coming from UNDIR_MENU, a fresh CLOSE_RCV_TRLR form is started for the next
                    // close; otherwise UNDIR_IDENTIFY runs and this form is cleared after it.
                    if (CloseRcvTrlr.this.display.getVariable("INIT_POLICIES.prvfrm").equals("UNDIR_MENU")) {
                        CloseRcvTrlr.this.frmMain.clearForm();
                        newFrm = CloseRcvTrlr.this.display.createFormLogic("CLOSE_RCV_TRLR");
                        newFrm.run();
                    } else {
                        newFrm = CloseRcvTrlr.this.display.createFormLogic("UNDIR_IDENTIFY");
                        newFrm.run();
                        CloseRcvTrlr.this.frmMain.clearForm();
                    }
                    break;
                case 1:
                    // Unless the form was reached from UNDIR_IDENTIFY or IDENTIFY_LOAD, the form
                    // restarts empty; from those two it returns to the caller.
                    if (!CloseRcvTrlr.this.display.getVariable("INIT_POLICIES.prvfrm").equals("UNDIR_IDENTIFY") && !CloseRcvTrlr.this.display.getVariable("INIT_POLICIES.prvfrm").equals("IDENTIFY_LOAD")) {
                        CloseRcvTrlr.this.frmMain.clearForm();
                        newFrm = CloseRcvTrlr.this.display.createFormLogic("CLOSE_RCV_TRLR");
                        newFrm.run();
                    } else {
                        CloseRcvTrlr.this.frmMain.formReturn();
                    }

                    // Restores the not-closed status for the next call.
                    this.notToClose = 1;
                    break;
                // Any other status, for example 2, only clears the form.
                default:
                    CloseRcvTrlr.this.frmMain.clearForm();
            }

        }
    }
}
