/*
 * Drives a handheld form that unloads inventory from a trailer into a warehouse location, and
 * optionally onto a destination LPN, by running server commands through the session and copying
 * their results into hidden form fields. Scanning the inventory id validates it and the trailer,
 * then proposes or asks for a destination location and decides whether a destination LPN may be
 * scanned. Confirming the form runs the unload and records a per-device "UNLOAD" context entry.
 * Against the vehicle load limit, that entry can send the user to the unpick form. Shared state is
 * the form's fields plus lodnum, pushContext and the INIT_POLICIES.prvfrm variable, which tells
 * this form whether it was reached from directed trailer unload.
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
import com.belberen.wmd.WMDErrors;
import com.belberen.wmd.mtfutil.CNonInventoryWrkflw;
import com.belberen.wmd.mtfutil.CVehLodLimit;

import org.apache.log4j.Logger;

public class UndirUnloadTrailer extends AFormLogic {
    public boolean formReturn;

    public IWidgetActionValidator actUndirUnloadTrailer;

    public IFormSegment segDef;

    public IEntryField efAllocDstlocFlg;

    public IEntryField efColnam;

    public IEntryField efDstloc;

    public IWidgetActionValidator actDstloc;

    public IEntryField efDstlocInpval;

    public IEntryField efDstlocTranslated;

    public IEntryField efDummy;

    public IEntryField efInvtid;

    public IWidgetActionValidator actInvtid;

    public IEntryField efToInvtid;

    public IWidgetActionValidator actToInvtid;

    public IEntryField efTrlrId;

    public IEntryField efUnldtrlrFld1;

    public IEntryField efUnldtrlrFld2;

    public IEntryField efUnldtrlrFld3;

    public ICommand cmdFkeyBack;

    public ICommand cmdFkeyDone;

    /**
     * Warehouse, device, locale and user ids are read once in the constructor; several queries
     * instead re-read global.wh_id from the display on every call.
     */
    private String whId;

    private String devCod;

    private String localeId;

    private String usrId;

    /**
     * Also set from the lodnum column on inventory exit; whichever of the two exits ran last wins,
     * and it is set to null after the device context push.
     */
    private String lodnum; // used to set the value from to_invtid

    /**
     * Raw policy text; the string "0" turns context pushing off, and the same text is passed to
     * CVehLodLimit and shown in the limit message.
     */
    private String vehLodLimit;

    /**
     * Decides whether each confirmed unload is recorded as an UNLOAD device context entry and
     * checked against the load limit; set from the policy here and recomputed on every form entry
     * outside directed unload.
     */
    private boolean pushContext;

    private static final Logger log = Logger
    .getLogger(UndirUnloadTrailer.class);

    /**
     * Prompt id for the yes/no confirmation asked at form exit before the unload is processed.
     */
    public static final String DLG_OK_TO_UNLOAD = "dlgOkToUnloadTrlr";

    /**
     * Builds the widgets in display order and attaches the action objects; the hidden fields must
     * exist before any command's into list can write to them.
     */
    public UndirUnloadTrailer(IDisplay _display) throws Exception {
        super(_display);

        frmMain = display.createForm("UNDIR_UNLOAD_TRAILER");
        actUndirUnloadTrailer = new UndirUnloadTrailerActions();
        frmMain.addWidgetAction(actUndirUnloadTrailer);

        segDef = frmMain.createSegment("segDef", false);

        // Hidden fields hold values between steps: the into lists of server commands fill them by
        // name, which is how colnam, trlr_id and dstloc_inpval get values without a setText call
        // here.
        efDummy = segDef.createEntryField("dummy");
        efDummy.setVisible(false);

        efColnam = segDef.createEntryField("colnam");
        efColnam.setVisible(false);

        efDstlocInpval = segDef.createEntryField("dstloc_inpval");
        efDstlocInpval.setVisible(false);

        efAllocDstlocFlg = segDef.createEntryField("alloc_dstloc_flg");
        efAllocDstlocFlg.setVisible(false);

        efTrlrId = segDef.createEntryField("trlr_id");
        efTrlrId.setVisible(false);

        efDstlocTranslated = segDef.createEntryField("dstloc_translated");
        efDstlocTranslated.setVisible(false);

        frmMain.setTitle("ttlUndirUnloadTrlr");

        // Only the inventory id is required at first; the dependent fields are cleared and
        // configured by its entry and exit actions.
        efInvtid = segDef.createEntryField("invtid", "LblInvtid");
        efInvtid.setEnabled(true);
        efInvtid.setVisible(true);
        efInvtid.setEntryRequired(true);
        actInvtid = new InvtidActions();
        efInvtid.addWidgetAction(actInvtid);

        // The three trailer unload fields are display-only; they are filled by the into list of
        // the trailer unload listing on inventory exit.
        efUnldtrlrFld1 = segDef.createEntryField("unldtrlr_fld1",
        "LblUnldtrlrFld1");
        efUnldtrlrFld1.setEnabled(false);
        efUnldtrlrFld1.setVisible(true);
        efUnldtrlrFld1.setEntryRequired(false);

        efUnldtrlrFld2 = segDef.createEntryField("unldtrlr_fld2",
        "LblUnldtrlrFld2");
        efUnldtrlrFld2.setEnabled(false);
        efUnldtrlrFld2.setVisible(true);
        efUnldtrlrFld2.setEntryRequired(false);

        efUnldtrlrFld3 = segDef.createEntryField("unldtrlr_fld3",
        "LblUnldtrlrFld3");
        efUnldtrlrFld3.setEnabled(false);
        efUnldtrlrFld3.setVisible(true);
        efUnldtrlrFld3.setEntryRequired(false);

        // Destination location starts optional; inventory exit makes it required when no location
        // can be proposed, or disables it when one is filled in.
        efDstloc = segDef.createEntryField("dstloc", "LblDstloc");
        efDstloc.setEnabled(true);
        efDstloc.setVisible(true);
        efDstloc.setEntryRequired(false);
        actDstloc = new DstlocActions();
        efDstloc.addWidgetAction(actDstloc);

        // Stays disabled until inventory exit finds a scan below load level, the only case where a
        // destination LPN may be entered.
        efToInvtid = segDef.createEntryField("to_invtid", "LblToInvtid");
        efToInvtid.setEnabled(false);
        efToInvtid.setVisible(true);
        efToInvtid.setEntryRequired(false);
        actToInvtid = new ToInvtidActions();
        efToInvtid.addWidgetAction(actToInvtid);

        whId = display.getVariable("global.wh_id");
        devCod = display.getVariable("global.devcod");
        localeId = display.getVariable("global.locale_id");
        usrId = display.getVariable("global.usr_id");
        vehLodLimit = display.getVariable("INIT_POLICIES.veh_lod_limit");
        // Example: policy "0" gives false, any other text gives true; onFormEntry may override
        // this from device context.
        pushContext = vehLodLimit.equals("0") ? false : true;
        lodnum = "";

        // Done starts hidden; onFormEntry enables it, and makes it visible only outside directed
        // unload.
        cmdFkeyDone = new FkeyDoneCommand();
        cmdFkeyDone.setVisible(false);
        frmMain.bind(cmdFkeyDone);
        cmdFkeyDone.bind(WMDConstants.VK_FKEY_DONE);

        // The framework cancel command is replaced by a back command so that leaving the form also
        // clears the device context.
        frmMain.unbind(frmMain.getCancelCommand());
        cmdFkeyBack = new FkeyBackCommand();
        cmdFkeyBack.setVisible(false);
        frmMain.bind(cmdFkeyBack);
        cmdFkeyBack.bind(MtfConstants.VK_FKEY_BACK);
    }

    @Override
    public void run() throws XInvalidState, XInvalidRequest, XInvalidArg,
    XFailedRequest, XFormAlreadyOnStack {
        // From here the widget and form actions drive the whole flow; confirming the form starts a
        // fresh instance of this form rather than returning.
        frmMain.interact();

    }

    private class FkeyBackCommand extends ACommand {
        private static final long serialVersionUID = 0L;

        public FkeyBackCommand() {
            super("cmdFkeyBack", "FkeyBack", "lblFkeyBack", '1');
        }

        public void execute(IContainer _container) throws XFormAlreadyOnStack {
            // Deletes this device's UNLOAD context entries before leaving, so the unloads recorded
            // here no longer count toward unpick.
            popDevContext();
            frmMain.formBack();
        }
    }

    /**
     * Done either continues the directed trailer unload flow or, in the undirected flow, offers
     * unpick for what this device has unloaded.
     */
    private class FkeyDoneCommand extends ACommand {
        private static final long serialVersionUID = 0L;

        public FkeyDoneCommand() {
            super("cmdFkeyDone", "FkeyDone", "lblFkeyDone", '6');
        }

        public void execute(IContainer _container) throws NullPointerException,
        ClassNotFoundException, XFormAlreadyOnStack,
        XInvalidState, XInvalidRequest, XInvalidArg,
        XFailedRequest, MocaException {
            AFormLogic newFrm = null;
            int retStatus = 0;

            // Coming from directed unload, prvfrm is switched to this form first, so the next
            // entry into this form behaves as undirected.
            if (display.getVariable("INIT_POLICIES.prvfrm").equals(
            "DIR_TRLR_UNLD")) {
                // just completed directed trailer unload. need to go to complete
                // work form
                display.setVariable("INIT_POLICIES.prvfrm",
                "UNDIR_UNLOAD_TRAILER");
                // Only the exact values "1" and "0" lead anywhere; any other delivery flag leaves
                // Done with no further form.
                if (display.getVariable("DIR_TRLR_UNLD.delv_flg").equals("1")) {
                    // delivery related trailer
                    efTrlrId.setText(display.getVariable("DIR_TRLR_UNLD.trlr_id"));
                    /*
                     * check if the trailer unload is complete execute
                     * validateDeliveryUnloadComplete
                     */
                    try {
                        // The unload-complete check signals its answer through the error code: a
                        // normal return leaves 0, a failure leaves its code.
                        retStatus = 0;
                        session
                        .executeDSQL(" validate delivery unload complete " + "   where trlr_id = '"
                                + escapeQuotes(efTrlrId.getText()) + "'");
                        // trlr unload not complete - go to unload trlr form
                    } catch (MocaException e) {
                        retStatus = e.getErrorCode();
                    }

                    // Code eDB_NO_ROWS_AFFECTED leads to complete work, 0 reopens this form, and
                    // any other error code falls through with no next form.
                    if (retStatus == WMDErrors.eDB_NO_ROWS_AFFECTED) {
                        // trlr unload complete - go to complete work form
                        newFrm = display.createFormLogic("COMPLETE_WORK");
                        newFrm.run();
                    } else if (retStatus == 0) {
                        // trlr unload not complete - go to undir unload trlr
                        // form
                        newFrm = display.createFormLogic("UNDIR_UNLOAD_TRAILER");
                        newFrm.run();
                    }

                } else if (display.getVariable("DIR_TRLR_UNLD.delv_flg")
                        .equals("0")) {
                    // non delivery related trailer - go back to complete work
                    newFrm = display.createFormLogic("COMPLETE_WORK");
                    newFrm.run();
                }

            } else {

                // Unpick is offered when this device has an UNLOAD context entry, or when the
                // unpick form set backToUnload to "1".
                if (validateDevContextForUnpick("UNLOAD")
                        || display.getVariable("UNDIR_UNPICK.backToUnload")
                        .equals("1")) {
                    // The context is removed before the authorization check; validateUsrForUnpick
                    // removes it again when it returns false.
                    popDevContext();
                    // Only an authorized user who answers yes reaches unpick; otherwise Done ends
                    // here and the context is already gone.
                    if (validateUsrForUnpick()) {
                        display.setVariable("INIT_POLICIES.prvfrm",
                        "UNDIR_UNLOAD_TRAILER");
                        newFrm = display.createFormLogic("UNDIR_UNPICK");
                        newFrm.run();
                    }
                }
            }
        }
    }

    /**
     * Turns the entered destination into a full location and validates it for trailer unload,
     * keeping the user in the field on failure.
     */
    private class DstlocActions extends CWidgetActionAdapter {
        @Override
        public boolean onFieldExit(IInteractiveWidget _ef) throws Exception {
            MocaResults rs = session.getGlobalMocaResults();
            int retStatus = 0;

            // The raw entry is copied first so that entries longer than one character are
            // validated as typed, and a short entry still has a value if translation returns
            // nothing.
            efDstlocTranslated.setText(efDstloc.getText());

            // Check whether user has entered a numeric digit
            // This means only the digits corresponding to the last 'x' position
            // after the aisle, position and level are entered
            // E.g. User enters only 1, 2 or 3 for Location 001-001-001
            if (CMtfUtil.length(efDstloc) == 1) {
                // The one-character entry is translated on the server; its into list overwrites
                // dstloc_translated with the full location.
                try {
                    rs = null;
                    retStatus = 0;
                    rs = session
                    .executeDSQL("get translated storage location into :dstloc_inpval,"
                            + " :dstloc_translated where inpval='"
                            + escapeQuotes(efDstloc.getText())
                            + "' and wh_id='"
                            + escapeQuotes(display.getVariable("global.wh_id")) + "'");
                } catch (MocaException e) {
                    retStatus = e.getErrorCode();
                }

                // A failed translation shows a fixed invalid-location message rather than the
                // server's error text.
                if (retStatus != 0) {
                    // Error retrieving the location - location entered is
                    // invalid
                    frmMain.promptMessageAnyKey("errInvalidLocnum");
                    // Returning reenter keeps the cursor in the destination field.
                    return CMtfUtil.reenter("");
                } else if (rs != null && retStatus == 0) {
                    retStatus = CMtfUtil.getResults(display);
                    rs = session.getGlobalMocaResults();
                }
            }
            // The location check always uses dstloc_translated, which onFormExit later sends as
            // dstloc.
            try {
                rs = null;
                retStatus = 0;
                rs = session
                .executeDSQL("validate location for trailer unload where stoloc = '"
                        + escapeQuotes(efDstlocTranslated.getText())
                        + "' and wh_id = '"
                        + escapeQuotes(display.getVariable("global.wh_id")) + "'");
            } catch (MocaException e) {
                retStatus = e.getErrorCode();
            }

            // Any error code from the location check shows the server error and sends the user
            // back into the field.
            if (retStatus != 0) {
                display.beep();
                frmMain.displayErrorMessage();
                return CMtfUtil.reenter("");
            }

            return true;
        }
    }

    /**
     * Validates a scanned inventory id, fills the trailer and destination information, and decides
     * which later fields the user must complete.
     */
    private class InvtidActions extends CWidgetActionAdapter {
        @Override
        public boolean onFieldEntry(IInteractiveWidget _ef) throws Exception {

            // Clearing every dependent field on entry means a rescan never keeps the location, LPN
            // or trailer data from the previous inventory.
            efUnldtrlrFld1.clear();
            efUnldtrlrFld2.clear();
            efUnldtrlrFld3.clear();
            efDstloc.clear();
            efDstlocTranslated.clear();
            efToInvtid.clear();
            return true;
        }

        @Override
        public boolean onFieldExit(IInteractiveWidget _ef) throws Exception {
            // Each step below resets rs and retStatus, so each command's outcome is judged on its
            // own code.
            MocaResults rs = session.getGlobalMocaResults();
            int retStatus = 0;

            // validate inventory for trailer unload
            // This commands returns the column and the value to search in the
            // appropriate table. column can be lodnum, loducc, subnum or subucc.
            try {
                // The into list fills colnam with the column the scan matched, which later decides
                // whether a destination LPN may be entered.
                rs = null;
                retStatus = 0;
                rs = session
                .executeDSQL("validate inventory for trailer unload into :colnam, :dummy, :dummy, :dummy,"
                        + " :dummy, :dummy, :dummy where invtid = '"
                        + escapeQuotes(efInvtid.getText())
                        + "' and wh_id='"
                        + escapeQuotes(display.getVariable("global.wh_id")) + "'");
            } catch (MocaException e) {
                retStatus = e.getErrorCode();
            }

            // Results are copied into the form only on success; getResults then supplies the
            // status used by the check that follows.
            if (rs != null && retStatus == 0) {
                retStatus = CMtfUtil.getResults(display);
                rs = session.getGlobalMocaResults();
                // Keeps the load number of the scanned inventory; for a loducc scan it becomes the
                // load recorded in the device context.
                lodnum = rs.getString("lodnum");
            }

            // An invalid inventory id beeps, shows the server message and keeps the user in the
            // inventory field.
            if (retStatus != 0) {
                display.beep();
                frmMain.displayErrorMessage();
                return CMtfUtil.reenter("");
            } else {
                // The trailer fields are reset to display-only before the listing fills them.
                efUnldtrlrFld1.setEnabled(false);
                efUnldtrlrFld1.setVisible(true);
                efUnldtrlrFld1.setEntryRequired(false);
                efUnldtrlrFld2.setEnabled(false);
                efUnldtrlrFld2.setVisible(true);
                efUnldtrlrFld2.setEntryRequired(false);
                efUnldtrlrFld3.setEnabled(false);
                efUnldtrlrFld3.setVisible(true);
                efUnldtrlrFld3.setEntryRequired(false);

                // get the trailer unload information, including the trailer id
                try {
                    // The listing's into list fills trlr_id, which the trailer check, the service
                    // check and the location lookup below all use.
                    rs = null;
                    retStatus = 0;
                    rs = session
                    .executeDSQL("list trailer unload information into :unldtrlr_fld1, :unldtrlr_fld2,"
                            + " :unldtrlr_fld3, :trlr_id, :dummy, :dummy, :dummy, :dummy "
                            + "where invtid = '"
                            + escapeQuotes(efInvtid.getText())
                            + "' and wh_id = '"
                            + escapeQuotes(display.getVariable("global.wh_id")) + "'");
                } catch (MocaException e) {
                    retStatus = e.getErrorCode();
                }

                if (rs != null && retStatus == 0) {
                    retStatus = CMtfUtil.getResults(display);
                    rs = session.getGlobalMocaResults();
                }
            }

            // retStatus is reset here, so the trailer check's code is the one tested next, not the
            // listing's.
            try {
                rs = null;
                retStatus = 0;
                rs = session
                .executeDSQL("validate trailer for trailer unload into :dummy, :dummy, :dummy, :dummy,"
                        + " :dummy where trlr_id = '"
                        + escapeQuotes(efTrlrId.getText())
                        + "'");
            } catch (MocaException e) {
                retStatus = e.getErrorCode();
            }

            if (rs != null && retStatus == 0) {
                retStatus = CMtfUtil.getResults(display);
                rs = session.getGlobalMocaResults();
            }

            // A trailer that fails validation sends the user back to the inventory field.
            if (retStatus != 0) {
                display.beep();
                frmMain.displayErrorMessage();
                return CMtfUtil.reenter("");
            }

            // validate requirements for non-inventory operation
            if (!CNonInventoryWrkflw.checkIncompleteTrlrServices(frmMain,
                    display, session, efTrlrId.getText(), display
                    .getVariable("global.wh_id"))) {
                // When CNonInventoryWrkflw reports incomplete trailer services, false is returned
                // directly with no reenter.
                return false;
            }

            // Get destination location for trailer unload
            try {
                // A successful lookup fills dstloc through its into list; a failure means no
                // location could be proposed.
                rs = null;
                retStatus = 0;
                rs = session
                .executeDSQL("get location for trailer unload into :dummy,"
                        + " :dstloc where invtid = '"
                        + escapeQuotes(efInvtid.getText())
                        + "' and wh_id = '"
                        + escapeQuotes(display.getVariable("global.wh_id"))
                        + "' and trlr_id = '"
                        + escapeQuotes(efTrlrId.getText()) + "'");
            } catch (MocaException e) {
                retStatus = e.getErrorCode();
            }

            if (rs != null && retStatus == 0) {
                retStatus = CMtfUtil.getResults(display);
                rs = session.getGlobalMocaResults();
            }

            if (retStatus != 0) {
                // no destination location returned - the user has to enter one
                efDstloc.setEnabled(true);
                efDstloc.setVisible(true);
                efDstloc.setEntryRequired(true);
                // Flag "0" tells the unload command that the user chose the location; "1" below
                // means the system proposed it.
                efAllocDstlocFlg.setText("0");
            } else if (retStatus == 0) {
                // destination location was returned
                efDstloc.setEnabled(false);
                efDstloc.setVisible(true);
                efDstloc.setEntryRequired(false);
                efDstlocTranslated.setText(efDstloc.getText());
                // The proposed location is copied to dstloc_translated because the destination
                // field's exit action will not run while the field is disabled.
                efAllocDstlocFlg.setText("1");
            }

            // now check if the user needs to enter an inventory id
            if (CMtfUtil.verify(efColnam.getText(), "lodnum") == 1) {
                // Example: colnam "lodnum" or "loducc" means the whole load was scanned, so the
                // LPN field stays disabled; a sub-level value such as "subnum" enables it without
                // making it required.
                efToInvtid.setEnabled(false);
                efToInvtid.setVisible(true);
                efToInvtid.setEntryRequired(false);
            } else if (CMtfUtil.verify(efColnam.getText(), "lodnum") == 0) {
                if (CMtfUtil.verify(efColnam.getText(), "loducc") == 1) {
                    efToInvtid.setEnabled(false);
                    efToInvtid.setVisible(true);
                    efToInvtid.setEntryRequired(false);
                } else if (CMtfUtil.verify(efColnam.getText(), "loducc") == 0) {
                    efToInvtid.setEnabled(true);
                    efToInvtid.setVisible(true);
                    efToInvtid.setEntryRequired(false);
                }
            }

            // Every path that reaches here has passed the inventory and trailer checks.
            return true;
        }
    }

    /**
     * Validates the optional destination LPN and takes its load number from the first returned
     * row.
     */
    private class ToInvtidActions extends CWidgetActionAdapter {
        @Override
        public boolean onFieldExit(IInteractiveWidget _ef) throws Exception {

            int retStatus = 0;
            // rs is only read after a successful call; any error code returns before it is used.
            MocaResults rs = session.getGlobalMocaResults();
            try {
                retStatus = 0;
                rs = session
                .executeDSQL(" validate destination lpn for trailer unload " + "   where invtid = '"
                        + escapeQuotes(efToInvtid.getText()) + "' " + "     and wh_id  = '" + escapeQuotes(whId) + "' ");
            } catch (MocaException e1) {
                retStatus = e1.getErrorCode();
            }

            // An invalid LPN shows the server error and keeps the user in the LPN field.
            if (retStatus != 0) {
                display.beep();
                frmMain.displayErrorMessage();
                return CMtfUtil.reenter("");
            }

            // When the command returns no rows, lodnum keeps the value set on inventory exit.
            if (rs.hasNext()) {
                rs.next();
                lodnum = rs.getString("lodnum");
            }
            return true;
        }
    }

    /**
     * Class has methods associated with the actions on the form level
     *
     */
    private class UndirUnloadTrailerActions extends CWidgetActionAdapter {
        /**
         * Resets the form and sets up the Done command and the context rule for this visit; it
         * runs again for each new instance started after an unload.
         */
        @Override
        public boolean onFormEntry(IForm _frm) throws Exception {

            // Clearing the form removes the previous unload's values, including the hidden colnam
            // and trlr_id.
            frmMain.clearForm();
            if (CMtfUtil
                    .verify(display.getVariable("INIT_POLICIES.prvfrm"),
                    "DIR_TRLR_UNLD") == 1) {
                // In the directed flow Done is only enabled; it stays hidden from the constructor.
                cmdFkeyDone.setEnabled(true);

                // validate requirements for trailer.
                if(! CNonInventoryWrkflw.checkIncompleteTrlrServices(frmMain, display,
                        session,display.getVariable("DIR_TRLR_UNLD.trlr_id"),
                        display.getVariable("global.wh_id"))){

                // go back one level
                frmMain.formBack();
                }

            } else if (!display.getVariable("INIT_POLICIES.prvfrm").equals(
            "DIR_TRLR_UNLD")) // not flowed to from directed trailer unload
            {
                // allow direct unpick
                cmdFkeyDone.setEnabled(true);
                cmdFkeyDone.setVisible(true);

                // Checked in order: an override entry, then an UNLOAD entry with value
                // VEHICLE_UNLIMITED, then a policy of "0"; any of them turns context pushing off.
                if (validateDevContextForUnpick("veh_lod_limit_ovrd")) {
                    pushContext = false;
                } else if (validateDevContextForUnpick("VEHICLE_UNLIMITED")) {
                    pushContext = false;
                } else if (display.getVariable("INIT_POLICIES.veh_lod_limit")
                        .equals("0"))
                    // vehicle load limit is zero
                {
                    pushContext = false;
                } else {
                    pushContext = true;
                }
            }

            // reset the allocate destination location flag - it is populated
            // on invtid exit.
            efAllocDstlocFlg.setText("0");

            // alloc_dstloc_flg starts at "0" so an unload with no proposed location is sent as
            // user-chosen.
            return true;
        }

        /**
         * Confirms and processes the unload, records it in device context, checks the load limit,
         * then opens a fresh instance of this form; returning false keeps this instance from
         * completing normally.
         */
        @Override
        public boolean onFormExit(IForm _frm) throws Exception {

            // confirm action
            AFormLogic newFrm = null;
            int retStatus = 0;
            MocaResults rs = session.getGlobalMocaResults();
            // oldStoloc and subLoad stay empty unless the lookup below runs and returns a row.
            String oldStoloc = "";
            String oldValue = "";
            String newValue = "";
            String subLoad = "";

            // Answer 0 to the confirmation keeps the user on the form with nothing processed.
            if (frmMain.promptMessageYN(DLG_OK_TO_UNLOAD)==0){
                return CMtfUtil.reenter(frmMain.getIdentifier());
            }

            /* when the scan is not at the load level, look up the current
             * location and load of the to inventory
             */
            if (!efColnam.getText().equals("lodnum") && !efColnam.getText().equals("loducc")){
                // The lookup runs before the unload is processed, so it records where the
                // destination LPN was beforehand; it only runs for sub-level scans when context
                // pushing is on outside directed unload.
                if (pushContext){
                    if (!display.getVariable("INIT_POLICIES.prvfrm").equals("DIR_TRLR_UNLD"))
                    {
                        // The script looks the scanned LPN up as a load; if that lookup ends with
                        // status -1403 it looks it up as a sub-load instead, and in both cases
                        // publishes stoloc and lodnum.
                        try{
                            rs = null;
                            rs = session.executeDSQL(" publish data "
                                    + "   where  invtid = '" + escapeQuotes(efToInvtid.getText()) + "' "
                                    + "     and wh_id = '" + escapeQuotes(whId) + "' " +
                            " |" +
                            " [select stoloc,lodnum " +
                            "    from invlod "+
                            "   where lodnum = @invtid "+
                            "     and wh_id = @wh_id] catch(-1403)" +
                            " |" +
                            " if (@? = -1403) "+
                            " { "+
                            "     [select invsub.lodnum,stoloc "+
                            "        from invsub,invlod "+
                            "       where invsub.lodnum = invlod.lodnum "+
                            "         and invsub.subnum = @invtid "+
                            "         and invlod.wh_id = @wh_id "+
                            "     ] catch(-1403)"+
                            " } "+
                            " else"+
                            " { "+
                            "     publish data "+
                            "         where stoloc = @stoloc " +
                            "           and lodnum = @lodnum "+
                            " }");
                            // Only the first row is used; subLoad receives the load that holds the
                            // LPN.
                            if (rs.hasNext()){
                                rs.next();
                                oldStoloc = rs.getString("stoloc");
                                subLoad = rs.getString ("lodnum");
                            }
                        }
                        catch(MocaException e){
                            // A failed lookup leaves oldStoloc empty, so the context entry later
                            // records only the new value.
                            oldStoloc = "";
                        }
                    }
                }
            }

            // dstloc is sent from dstloc_translated, which the destination field's exit or the
            // proposed-location step has filled.
            try {
                retStatus = 0;

                rs = null;
                retStatus = 0;
                session
                .executeDSQL("process trailer unload where invtid = '"
                        + escapeQuotes(efInvtid.getText())
                        + "' and dstloc = '"
                        + escapeQuotes(efDstlocTranslated.getText())
                        + "' and to_invtid = '"
                        + escapeQuotes(efToInvtid.getText())
                        + "' and alloc_dstloc_flg = '"
                        + escapeQuotes(efAllocDstlocFlg.getText())
                        + "' and wh_id = '"
                        + escapeQuotes(display.getVariable("global.wh_id")) + "'");
            } catch (MocaException e) {
                retStatus = e.getErrorCode();
            }

            // A failed unload shows the server error and keeps the user on the form; no context is
            // pushed.
            if (retStatus != 0) {
                display.beep();
                frmMain.displayErrorMessage();
                return CMtfUtil.reenter(frmMain.getIdentifier());
            }

            // Context entries are written only outside directed unload, with one entry per
            // confirmed unload.
            if (pushContext) {
                if (!display.getVariable("INIT_POLICIES.prvfrm").equals(
                "DIR_TRLR_UNLD"))
                    // the form is not being flowed to from directed trailer
                    // unload
                {
                    // Push a Device context for "Unload"
                    try {
                        // Values have the form "load|location"; for example, colnam lodnum, invtid
                        // L1 and dstloc A-01 give new value "L1|A-01" with an empty old value.
                        if (efColnam.getText().equals("lodnum") ||
                                efColnam.getText().equals("loducc")){
                            // Entire load was unloaded - record source of load, destination of load
                            newValue = (efColnam.getText().equals("loducc")?
                                    lodnum: efInvtid.getText()) + "|" + efDstlocTranslated.getText();
                        }
                        else{
                            // Source location and to lpn could have changed depending
                            // on the level of unload.

                            if (oldStoloc.isEmpty()){
                                // With no prior location known, only the destination side is
                                // recorded.
                                oldValue = "";
                                newValue = (efColnam.getText().equals("subucc")?
                                        lodnum:efToInvtid.getText()) +
                                        "|" +
                                        efDstlocTranslated.getText();
                            }
                            else{
                                // Example: colnam subnum, LPN T9 previously at B-02 and dstloc
                                // A-01 give old "T9|B-02" and new "T9|A-01"; for dtlnum the
                                // holding load subLoad is used, and for subucc lodnum.
                                oldValue = (efColnam.getText().equals("dtlnum")?
                                        subLoad:
                                            (efColnam.getText().equals("subucc")?
                                                lodnum:
                                                    efToInvtid.getText()))
                                                    + "|" +oldStoloc;

                                newValue = (efColnam.getText().equals("dtlnum")?
                                        subLoad :
                                            (efColnam.getText().equals("subucc")?
                                                lodnum:
                                                    efToInvtid.getText()))
                                                    + "|" +efDstlocTranslated.getText();
                            }
                        }

                        // A failed push is ignored, so the unload stands even when it is not
                        // recorded.
                        session
                        .executeDSQL(" push device context for unload trailer" +
                                "   where devcod = '" + escapeQuotes(devCod)+"' "+
                                "     and wh_id = '" + escapeQuotes(whId) + "' " +
                                "     and dev_varnam = '" + "UNLOAD" + "' " +
                                "     and old_value = '" + escapeQuotes(oldValue) +"' " +
                                "     and new_value = '" + escapeQuotes(newValue) +"' " +
                                "     and colnam = '" + escapeQuotes(efColnam.getText()) +"' ");
                    } catch (MocaException e) {
                    }

                    // to ensure we don't accidentally pass in a stale number
                    lodnum = null;

                    // check if the device has reached its load limit. if so, call
                    // unpick
                    if (CVehLodLimit.checkVehLoadLimit(vehLodLimit, whId,
                            devCod, session) == WMDErrors.eINT_LOD_LIMIT_EXCEEDED) {

                        // the device has reached its load limit. prompt for
                        // unpick if authorized
                        String loadList = "numlods" + "=" + vehLodLimit;
                        // The message receives the policy limit as its numlods parameter.
                        frmMain.promptMessageWParms("stsVehLimit", loadList);
                        log.trace("The device has reached its load limit. Checking whether user is authorized to perform unpick.");
                        // When the user is not authorized or declines, validateUsrForUnpick has
                        // already removed the context and the flow continues to a new form
                        // instance.
                        if ((validateUsrForUnpick())) {
                            log.trace("User has required authorization for Unpick. Flowing to unpick form.");
                            // The context is cleared before unpick starts, and prvfrm lets the
                            // unpick side know where it came from.
                            popDevContext();
                            display.setVariable("INIT_POLICIES.prvfrm",
                            "UNDIR_UNLOAD_TRAILER");
                            newFrm = display.createFormLogic("UNDIR_UNPICK");
                            newFrm.run();

                        }
                    }
                }
            }
            // if pushContext is false, the value 'VEHICLE_UNLIMITED' is
            // recorded for the device

            else if (!validateDevContextForUnpick("VEHICLE_UNLIMITED")
                    && !display.getVariable("INIT_POLICIES.prvfrm").equals(
                    "DIR_TRLR_UNLD"))
                // the variable 'VEHICLE_UNLIMITED' not found and form not
                // flowed to from directed trailer unload
            {
                // Writing UNLOAD with value VEHICLE_UNLIMITED makes later form entries keep
                // pushContext false through validateDevContextForUnpick; it is skipped when that
                // entry already exists.
                try {
                    log
                    .trace("The Vehicle load limit is zero "
                            + " Setting the value of UNLOAD dev_varnam as VEHICLE_UNLIMITED");
                    // hard code 'UNLOAD' as dev_varnam for mtf form
                    session.executeDSQL(" push device context value" +
                            "    where devcod = '" + escapeQuotes(devCod)+"' "+
                            "     and wh_id = '" + escapeQuotes(whId) + "' " +
                            "     and dev_varnam = '" + "UNLOAD" + "' " +
                            "     and value = '" + "VEHICLE_UNLIMITED"+"' ");
                } catch (MocaException e1) {
                    // do nothing
                }
            }
            // A new instance of this form is started for the next scan, reached both after a
            // normal unload and after a return from unpick.
            newFrm = display.createFormLogic("UNDIR_UNLOAD_TRAILER");
            newFrm.run();

            return false;
        }
    }

    /* Check if the user is authorized to perform Unpick */
    public boolean validateUsrForUnpick() {

        // results stays null when the menu query fails, so the loop is skipped and the user is
        // treated as not authorized.
        MocaResults results = null;

        // Authorization is read from the user's picking menu options for the current locale, with
        // option type "O".
        try {
            results = session.executeDSQL(" list mtf menu config"
                    + "   where usr_id = '" + escapeQuotes(usrId) + "' "
                    + "    and locale_id = '" + escapeQuotes(localeId) + "' "
                    + "    and opt_typ = '" + "O" + "' "
                    + "    and mnu_grp = '" + "mtfmnuPicking" + "' ");
        } catch (MocaException e) {
            // no menu configuration - the user is treated as not authorized
        }

        // Rows are read until one has option mtfoptUnpick and the user answers 1 to the unpick
        // prompt.
        while (results != null && results.next()) {
            if (results.getString("opt_nam").equals("mtfoptUnpick")
                    && frmMain.promptMessageYN("dlgOkToUnpick") == 1) {
                return true;
            }
        }
        // On any false result the UNLOAD context is deleted here, a side effect that callers rely
        // on.
        popDevContext();
        return false;
    }

    /**
     * Removes every UNLOAD context row for this device and warehouse; errors are swallowed, so
     * callers cannot tell whether anything was deleted.
     */
    public void popDevContext() {
        try {
            session.executeDSQL("[delete from device_context " + " where devcod = '"
                    + escapeQuotes(devCod) + "' "
                    + "    and dev_varnam = '" + "UNLOAD" + "' "
                    + "    and wh_id = '" + escapeQuotes(whId) + "' " + "]");
        } catch (MocaException e) {
        }
    }

    /**
     * Answers whether a device context row exists for this device and warehouse; the result rows
     * are never read, so the answer rests only on whether executeDSQL throws.
     */
    public boolean validateDevContextForUnpick(String devVarnam) {
        String whereClause = "";
        // "VEHICLE_UNLIMITED" is a special argument matching UNLOAD rows whose value is
        // VEHICLE_UNLIMITED; any other argument matches on dev_varnam alone.
        if (devVarnam.equals("VEHICLE_UNLIMITED")) {
            whereClause = " value = 'VEHICLE_UNLIMITED' "
                + " and dev_varnam = 'UNLOAD' ";
        } else {
            whereClause = " dev_varnam = '" + escapeQuotes(devVarnam) + "' ";
        }
        // rownum < 2 limits the select to at most one row, since only existence matters.
        try {
            session
            .executeDSQL("[select 'x' "
                    + "   from device_context "
                    + "  where devcod     = '" + escapeQuotes(devCod) + "' "
                    + "    and wh_id      = '" + escapeQuotes(whId) + "' "
                    + "    and "
                    + whereClause
                    + "    and rownum < 2 "
                    + "]");
            // Reached only when the query completes without a MocaException.
            return true;
        } catch (MocaException e) {
        }
        // Any MocaException, whatever its cause, gives false.
        return false;
    }

    /* Doubles single quotes so a value stays within its quoted literal */
    private static String escapeQuotes(String value) {
        // Example: A'B becomes A''B; a null value stays null, which string concatenation then
        // writes as the text null.
        return value == null ? null : value.replace("'", "''");
    }
}
