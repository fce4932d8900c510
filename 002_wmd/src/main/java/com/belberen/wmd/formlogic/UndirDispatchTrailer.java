/*
 * Runs a handheld screen that dispatches one trailer. The constructor builds one segment of entry
 * fields and attaches actions, and run() shows the form. On entry the form either prefills the
 * trailer from the previous unload-receipt screen's truck number or leaves yard location and
 * trailer number open for the user. Leaving the yard location, trailer number or carrier move
 * field runs the same "list rf trailers for dispatch" lookup, and a single-row result is copied
 * into shared fields. Form exit checks the asset-tag confirmation, asks for consent, runs a
 * services form, then issues "process trailer dispatch" and opens the next form. Hidden entry
 * fields carry trailer id, trailer code, temperature flag, asset tag and row count between these
 * handlers.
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

/**
 * All handlers are inner classes, so they read and write the entry fields below directly. The
 * fields are the only state shared between form entry, the three field exits and form exit.
 */
public class UndirDispatchTrailer extends AFormLogic {

    // Fields
    public IEntryField efAssetTag;
    /**
     * Shown and enabled when the menu group is shipping or a looked-up row has trailer code SHIP.
     * It is hidden for receiving or any other code.
     */
    public IEntryField efCarMoveId;
    private IStaticText labLblYardLoc;
    /**
     * Disabled, so it changes only when a lookup row fills it.
     */
    public IEntryField efCarcod;
    /**
     * Starts disabled. The handlers enable it only when an asset tag is present and the
     * temperature flag is "1". In that case onFormExit requires its text to match efAssetTag.
     */
    public IEntryField efCnfrmAssetTag;
    /**
     * Sent as is to the dispatch command in onFormExit, together with the driver name and tractor
     * number.
     */
    public IEntryField efDriverLicNum;
    public IEntryField efDriverNam;
    /**
     * Hidden. Holds the row count of the last field-exit lookup as text, for example "3". The
     * lookup's fields are copied only when this equals "1".
     */
    public IEntryField efNumrows;
    /**
     * Hidden. A value of "1" turns on the asset-tag confirmation on entry, on the field exits and
     * in onFormExit.
     */
    public IEntryField efTempFlg;
    public IEntryField efTractorNum;
    /**
     * Hidden. Holds SHIP or RCV, from the menu group or from a lookup row. It decides carrier-move
     * visibility and which required-field check the field exits apply.
     */
    public IEntryField efTrlrCod;
    /**
     * Hidden key for the trailer. It is passed to GET_SERVICES and to the dispatch command, and an
     * empty value makes the RCV and SHIP required checks fail.
     */
    public IEntryField efTrlrId;
    public IEntryField efTrlrNum;
    public IEntryField efYardLoc;

    // Validators
    public IWidgetActionValidator actUndirDispatchTrailer;
    /**
     * Each of these is attached to one field in the constructor. Its onFieldExit runs when the
     * user leaves that field.
     */
    public IWidgetActionValidator actCarMoveId;
    public IWidgetActionValidator actTrlrNum;
    public IWidgetActionValidator actYardLoc;

    // Commands
    public ICommand cmdFkeyBack;

    // Segments
    public IFormSegment segDef;

    /**
     * Constructor for UndirDispatchTrailer.
     * @param _display Display this is all
     * associated with.
     * @throws Exception If I cannot create.
     */
    public UndirDispatchTrailer(IDisplay _display) throws Exception {
        // frmMain, display and session are not declared in this class, so they come from
        // AFormLogic. Every handler below relies on them.
        super(_display);
        
        // The same identifier is used in onFormExit to open a fresh copy of this screen for the
        // next trailer.
        frmMain = display.createForm("UNDIR_DISPATCH_TRAILER");

        // Form-level actions: onFormEntry fills the fields and onFormExit performs the dispatch.
        actUndirDispatchTrailer = new UndirDispatchTrailerActions();
        frmMain.addWidgetAction(actUndirDispatchTrailer);

        // The first five fields are hidden and never shown. They only carry lookup results between
        // handlers.
        segDef = frmMain.createSegment("segDef", false);
        efTrlrCod = segDef.createEntryField("trlr_cod");
        efTrlrCod.setVisible(false);
        efTempFlg = segDef.createEntryField("temp_flg");
        efTempFlg.setVisible(false);
        efTrlrId = segDef.createEntryField("trlr_id");
        efTrlrId.setVisible(false);
        efAssetTag = segDef.createEntryField("asset_tag");
        efAssetTag.setVisible(false);
        efNumrows = segDef.createEntryField("numrows");
        efNumrows.setVisible(false);

        frmMain.setTitle("ttlUndirDispatchTrlr");

        //Create widgets
        labLblYardLoc = segDef.createStaticText("LblYardLoc");

        // Unlike the visible fields after it, this field is created without a label key. The
        // LblYardLoc static text is created just before it.
        efYardLoc = segDef.createEntryField("yard_loc");
        // Set User properties
        efYardLoc.setEnabled(true);
        efYardLoc.setVisible(true);
        efYardLoc.setEntryRequired(false);

        // set actions
        actYardLoc = new YardLocActions();
        // On exit this field runs a lookup keyed by yard location. A single hit fills the whole
        // trailer record.
        efYardLoc.addWidgetAction(actYardLoc);

        efTrlrNum = segDef.createEntryField("trlr_num", "LblTrlrnum");
        // Set User properties
        efTrlrNum.setEnabled(true);
        efTrlrNum.setVisible(true);
        efTrlrNum.setEntryRequired(false);

        // set actions
        actTrlrNum = new TrlrNumActions();
        // On exit this field looks the trailer up by number and fills the record on a single hit.
        // For trailer code RCV it also insists that a trailer id was found.
        efTrlrNum.addWidgetAction(actTrlrNum);

        // Disabled because it is only ever filled from lookup rows.
        efCarcod = segDef.createEntryField("carcod", "LblCarcod");
        // Set User properties
        efCarcod.setEnabled(false);
        efCarcod.setVisible(true);
        efCarcod.setEntryRequired(false);

        efCarMoveId = segDef.createEntryField("car_move_id", "LblCarmov");
        // Set User properties
        efCarMoveId.setEnabled(true);
        efCarMoveId.setVisible(true);
        efCarMoveId.setEntryRequired(false);

        // set actions
        actCarMoveId = new CarMoveIdActions();
        // On exit this field looks up by carrier move id. For trailer code SHIP it insists that a
        // trailer id was found.
        efCarMoveId.addWidgetAction(actCarMoveId);

        efTractorNum = segDef.createEntryField("tractor_num", "LblTrcnum");
        // Set User properties
        efTractorNum.setEnabled(true);
        efTractorNum.setVisible(true);
        efTractorNum.setEntryRequired(false);

        efDriverLicNum = segDef.createEntryField("driver_lic_num", "LblDrvlicnum");
        // Set User properties
        efDriverLicNum.setEnabled(true);
        efDriverLicNum.setVisible(true);
        efDriverLicNum.setEntryRequired(false);

        efDriverNam = segDef.createEntryField("driver_nam", "LblDrvnamTag");
        // Set User properties
        efDriverNam.setEnabled(true);
        efDriverNam.setVisible(true);
        efDriverNam.setEntryRequired(false);

        efCnfrmAssetTag = segDef.createEntryField("cnfrm_asset_tag", "LblCnfrmAssetTag");
        // Set User properties
        efCnfrmAssetTag.setEnabled(false);
        efCnfrmAssetTag.setVisible(true);
        // It stays visible but disabled here; the entry and field-exit handlers decide when it can
        // be typed into.
        efCnfrmAssetTag.setEntryRequired(false);


//------------------------------------------------------------------
// F KEY BINDINGS
//------------------------------------------------------------------
        // initialize the built-in commands
        frmMain.unbind(frmMain.getCancelCommand());

        // back
        cmdFkeyBack = new FkeyBackCommand();
        // The command is invisible but stays bound to the back key, so the key still returns to
        // the previous form.
        cmdFkeyBack.setVisible(false);
        frmMain.bind(cmdFkeyBack);
        cmdFkeyBack.bind(MtfConstants.VK_FKEY_BACK);

        //-----------------------------------------------------------------

    }

    /**
     * Shows the form and hands control to the user. The actions registered in the constructor fire
     * during this interaction.
     */
    public void run() throws XInvalidState,
            XInvalidRequest, XInvalidArg, XFailedRequest, XFormAlreadyOnStack {
        frmMain.interact();
    }

    /**
     * Doubles each single quote so that a value can sit inside '...' in the command text. For
     * example, O'Neil becomes O''Neil. A null value comes back as null.
     */
    private static String escapeLiteral(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    //-----------------------------------------------------------------

    // Widget Actions
    private class UndirDispatchTrailerActions extends CWidgetActionAdapter {

        /**
         * @see com.belberen.mtf.foundation.presentation.CWidgetActionAdapter#onFormEntry(com.belberen.mtf.foundation.presentation.IForm)
         */
        public boolean onFormEntry(IForm _frm) throws Exception {
            // Starts from the session's global results. Each query below replaces it, and only the
            // step that succeeds fills fields.
            MocaResults rs =
                session.getGlobalMocaResults();
            int retStatus = 0;

            // Clears the fields before filling them, because each dispatch opens a new instance of
            // this form.
            UndirDispatchTrailer.this.frmMain.clearForm();

            // Coming from the unload-receipt form, three lookups run in sequence. Each runs only
            // if the previous one left retStatus at 0, so one failure leaves the remaining fields
            // empty.
            if (CMtfUtil.verifyPreviousForm(
                    UndirDispatchTrailer.this.display, "UNLOAD_MASTER_RECEIPT") != 0) {
                try {
                    rs =
                        null;
                    retStatus =
                        0;
                    // Finds the trailer id for the receipt form's truck number in the current
                    // warehouse. Only the first row is read.
                    rs =
                        session.executeDSQL(
                            " [ select trlr_id     from rcvtrk    where trknum = '"
                                    + escapeLiteral(display.getVariable(
                                            "UNLOAD_MASTER_RECEIPT.trknum")) +
                                    "'" +
                                    "     and wh_id = '" +
                                    escapeLiteral(display.getVariable("global.wh_id")) +
                                    "']");
                    rs.next();
                }
                catch (MocaException e) {
                    // A nonzero error code here skips the trailer and dispatch lookups that
                    // follow.
                    retStatus = e.getErrorCode();
                }
                if (retStatus == 0) {
                    efTrlrId.setText(rs.getString("trlr_id"));
                }
                if (retStatus == 0) {
                    try {
                        rs =
                            null;
                        retStatus =
                            0;
                        // Reads the trailer's number and yard location by id, leaving out rows
                        // whose status is D, within the warehouse.
                        rs =
                            session.executeDSQL(
                                " [ select trlr_num,           yard_loc      from trlr     where trlr_id = '"
                                        + escapeLiteral(efTrlrId.getText()) +
                                        "'" +
                                        "      and trlr_stat !=  '" +
                                        "D" +
                                        "'" +
                                        "     and stoloc_wh_id = '" +
                                        escapeLiteral(display.getVariable("global.wh_id")) +
                                        "']");
                        rs.next();
                    }
                    catch (MocaException e) {
                        retStatus = e.getErrorCode();
                    }
                }
                if (retStatus == 0) {
                    efYardLoc.setText(rs.getString("yard_loc"));
                    efTrlrNum.setText(rs.getString("trlr_num"));
                    // The trailer comes from the receipt, so yard location and trailer number are
                    // locked against edits, and their exit lookups are not needed.
                    efYardLoc.setEnabled(false);
                    efTrlrNum.setEnabled(false);
                    try {
                        rs =
                            null;
                        retStatus =
                            0;
                        // Same dispatch lookup the field exits use, keyed by trailer number. It
                        // supplies carrier move, carrier, trailer code, asset tag and temperature
                        // flag.
                        rs =
                            session.executeDSQL(
                                " list rf trailers for dispatch " +
                                        "  where trlr_num = '" +
                                    escapeLiteral(efTrlrNum.getText()) + "'" +
                                    "   and wh_id    = '" +
                                    escapeLiteral(display.getVariable("global.wh_id")) + "'"
                            );
                        rs.next();
                    }
                    catch (MocaException e) {
                        retStatus = e.getErrorCode();
                    }
                    if (retStatus == 0) {
                        efCarMoveId.setText(rs.getString("car_move_id"));
                        efCarcod.setText(rs.getString("carcod"));
                        efTrlrCod.setText(rs.getString("trlr_cod"));
                        efAssetTag.setText(rs.getString("asset_tag"));
                        efTempFlg.setText(rs.getString("temp_flg"));
                        // When an asset tag is present and the temperature flag is "1", the user
                        // must retype the tag in the confirmation field.
                        if (CMtfUtil.length(efAssetTag) == 1 &&
                                CMtfUtil.verify(
                                            efTempFlg.getText(),
                                            "1") ==
                                    1) {
                            efCnfrmAssetTag.setEnabled(true);
                            efCnfrmAssetTag.setVisible(true);
                            efCnfrmAssetTag.setEntryRequired(false);
                        }
                    }
                }
            }
            else {
                // Not from the receipt screen: both lookup fields are enabled again only when the
                // user came from UNDIR_MENU.
                if (CMtfUtil.verifyPreviousForm(
                                    UndirDispatchTrailer.this.display, "UNDIR_MENU") != 0) {
                    efYardLoc.setEnabled(true);
                    efTrlrNum.setEnabled(true);
                }
            }
            // Runs after the branches above, so a matching menu group overwrites the trailer code
            // that the third lookup may have set. The shipping group sets SHIP and shows the
            // carrier move field.
            if (CMtfUtil.verify(UndDispTrlrFields.STR_MNU_SHIPPING,
                    display.getVariable("UNDIR_MENU.current_menu_grp")) ==
                    1) {
                efTrlrCod.setText(UndDispTrlrFields.SHIP);
                efCarMoveId.setEnabled(true);
                efCarMoveId.setVisible(true);
                efCarMoveId.setEntryRequired(false);
            }
            // The receiving group sets RCV and hides the carrier move field. This menu name is
            // written inline rather than taken from UndDispTrlrFields.
            if (CMtfUtil.verify(
                        "mtfmnuReceiving",
                        display.getVariable(
                            "UNDIR_MENU.current_menu_grp")) ==
                    1) {
                efTrlrCod.setText(UndDispTrlrFields.RCV);
                efCarMoveId.setVisible(false);
            }
            // This runs on every entry path, after the branches above, so entry ends with the
            // confirm field enabled only when an asset tag with temperature flag "1" was read.
            // The field-exit lookups can enable it later.
            efCnfrmAssetTag.setEnabled(CMtfUtil.length(efAssetTag) == 1 &&
                    CMtfUtil.verify(efTempFlg.getText(), "1") == 1);
            efCnfrmAssetTag.setVisible(true);
            efCnfrmAssetTag.setEntryRequired(false);

            return true;
        }

        /**
         * @see com.belberen.mtf.foundation.presentation.CWidgetActionAdapter#onFormExit(com.belberen.mtf.foundation.presentation.IForm)
         */
        public boolean onFormExit(IForm _frm) throws Exception {

            AFormLogic newFrm = null;
            MocaResults rs =
                session.getGlobalMocaResults();
            int retStatus = 0;

            // The check applies only when the temperature flag is "1". If the confirmed tag
            // differs from efAssetTag (for example A100 typed as A101), the mismatch message is
            // shown and reentry of the form is requested.
            if ((CMtfUtil.verify(
                            efTempFlg.getText(),
                            "1") ==
                    1) &&
                (CMtfUtil.verify(
                        efCnfrmAssetTag.getText(),
                        efAssetTag.getText()) !=
                    1)) {
                    frmMain.promptMessageAnyKey(
                                UndDispTrlrPrompt.ERR_ASSET_TAG_MISMATCH);
                    CMtfUtil.reenter(frmMain.getIdentifier());
            }


            // A result of 0 from the yes/no dialog leads to a reentry request instead of
            // dispatching.
            if (frmMain.promptMessageYN(UndDispTrlrPrompt.DLG_OK_TO_DISPATCH_TRLR) ==
                    0) {
                    CMtfUtil.reenter(frmMain.getIdentifier());
            }

            // These variables are set before GET_SERVICES is created and run, so that form gets
            // the trailer id with type TRLR and exit point TRLRDISPATCHED.
            display.setVariable("GET_SERVICES.non_invtid", efTrlrId.getText());
            display.setVariable("GET_SERVICES.non_invtyp",
                "TRLR");
            display.setVariable("GET_SERVICES.exitpnt_typ",
                "SERVICE-NONINVENTORY");
            display.setVariable("GET_SERVICES.exitpnt", "TRLRDISPATCHED");
            newFrm = display.createFormLogic("GET_SERVICES", MtfConstants.EFlow.SHOW_FORM);
            // The services form runs to completion before the dispatch command is sent.
            newFrm.run();
            try {
                rs =
                    null;
                retStatus =
                    0;
                // Sends the trailer id, driver name, licence, tractor number and asset tag. Empty
                // fields go through as empty quoted values.
                rs =
                    session.executeDSQL(
                        "process trailer dispatch " +
                                "where trlr_id = '" + escapeLiteral(efTrlrId.getText()) + "' " +
                                "and driver_nam = '" +
                            escapeLiteral(efDriverNam.getText()) + "' " +
                            "and driver_lic_num = '" +
                            escapeLiteral(efDriverLicNum.getText()) + "' " +
                            "and tractor_num    = '" +
                            escapeLiteral(efTractorNum.getText()) + "' " +
                            "and asset_tag = '" +
                            escapeLiteral(efAssetTag.getText()) + "'" +
                            ""
                    );
            }
            catch (MocaException e) {
                retStatus = e.getErrorCode();
            }
            // After a successful command, CMtfUtil.getResults supplies the final status, and the
            // global results replace rs.
            if ((rs != null) && (retStatus == 0)) {
                retStatus = CMtfUtil.getResults(display);
                rs =
                    session.getGlobalMocaResults();
            }
            // Any failure shows the current error message and requests reentry of this form.
            if (retStatus != 0) {
                frmMain.displayErrorMessage();
                CMtfUtil.reenter(frmMain.getIdentifier());
            }

            // After dispatch, the user returns to a new unload-receipt form when it was the
            // previous screen. Otherwise a new instance of this form opens for the next trailer.
            // Both paths return false.
            if (CMtfUtil.verifyPreviousForm(
                        UndirDispatchTrailer.this.display, "UNLOAD_MASTER_RECEIPT") ==
                    1) {
                newFrm =
                    display.createFormLogic("UNLOAD_MASTER_RECEIPT");
                newFrm.run();
                return false;
            }
            else {
                newFrm =
                    display.createFormLogic("UNDIR_DISPATCH_TRAILER");
                newFrm.run();
                return false;
            }
        }
    }

    // Widget Actions
    private class YardLocActions extends CWidgetActionAdapter {

        /**
         * @see com.belberen.mtf.foundation.presentation.CWidgetActionAdapter#onFieldExit(com.belberen.mtf.foundation.presentation.IInteractiveWidget)
         */
        public boolean onFieldExit(IInteractiveWidget _ef) throws Exception {
            // Runs when the user leaves the yard location field, and looks up a trailer at that
            // location.
            MocaResults rs =
                session.getGlobalMocaResults();
            int retStatus = 0;

            // Only when CMtfUtil.length reports 1 for the field. Otherwise no lookup runs and the
            // exit returns true.
            if (CMtfUtil.length(efYardLoc) == 1) {
                try {
                    rs =
                        null;
                    retStatus =
                        0;
                    // Lists dispatchable trailers at the typed yard location in the current
                    // warehouse.
                    rs =
                        session.executeDSQL(
                            "list rf trailers for dispatch                                   where yard_loc = '" +
                                escapeLiteral(efYardLoc.getText()) +
                                "'                                    and wh_id    = '" +
                                escapeLiteral(display.getVariable("global.wh_id")) + "'"
                        );
                }
                catch (MocaException e) {
                    retStatus = e.getErrorCode();
                }
                // Status from the command is refined by CMtfUtil.getResults, and rs is reloaded
                // from the session's global results.
                if ((rs != null) && (retStatus == 0)) {
                    retStatus = CMtfUtil.getResults(display);
                    rs =
                        session.getGlobalMocaResults();
                }
                // A failed lookup shows the invalid-location message and returns the result of
                // CMtfUtil.reenter(""), keeping the user on this step.
                if (retStatus != 0) {
                    frmMain.promptMessageAnyKey(
                                UndDispTrlrPrompt.ERR_INVALID_LOCNUM);
                    return (CMtfUtil.reenter(""));
                }
                else {
                    // The row count is stored as text, and a null result is recorded as 0.
                    if (rs != null) {
                        efNumrows.setText(Integer.toString(rs.getRowCount()));
                    }
                    else {
                        efNumrows.setText(Integer.toString(0));
                    }
                }
                // Fields are copied only for exactly one row. With 3 rows the fields keep their
                // current values and focus does not move.
                if (CMtfUtil.verify(efNumrows.getText(), "1") ==
                        1) {
                    // Each copied column overwrites what was typed or filled before, including the
                    // hidden trailer id, code, asset tag and flag.
                    efYardLoc.setText(CMtfUtil.getValue(rs, "yard_loc"));
                    efCarMoveId.setText(CMtfUtil.getValue(rs, "car_move_id"));
                    efCarcod.setText(CMtfUtil.getValue(rs, "carcod"));
                    efTrlrNum.setText(CMtfUtil.getValue(rs, "trlr_num"));
                    efTrlrId.setText(CMtfUtil.getValue(rs, "trlr_id"));
                    efTrlrCod.setText(CMtfUtil.getValue(rs, "trlr_cod"));
                    efAssetTag.setText(CMtfUtil.getValue(rs, "asset_tag"));
                    efTempFlg.setText(CMtfUtil.getValue(rs, "temp_flg"));
                    // Same rule as on form entry: an asset tag with temperature flag "1" enables
                    // the confirmation field.
                    if (CMtfUtil.length(efAssetTag) == 1 &&
                            CMtfUtil.verify(
                                        efTempFlg.getText(),
                                        "1") ==
                                1) {
                        efCnfrmAssetTag.setEnabled(true);
                        efCnfrmAssetTag.setVisible(true);
                        efCnfrmAssetTag.setEntryRequired(false);
                    }
                    // A SHIP trailer shows the carrier move field. Any other code hides it.
                    if (CMtfUtil.verify(
                                UndDispTrlrFields.SHIP,
                                efTrlrCod.getText()) ==
                            1) {
                        efCarMoveId.setEnabled(true);
                        efCarMoveId.setVisible(true);
                        efCarMoveId.setEntryRequired(false);
                    }
                    else {
                        efCarMoveId.setVisible(false);
                    }
                    // Focus jumps to the tractor number, past the fields the lookup filled.
                    efTractorNum.setFocus();
                }
            }
            return true;
        }
    }

    // Widget Actions
    private class TrlrNumActions extends CWidgetActionAdapter {

        /**
         * @see com.belberen.mtf.foundation.presentation.CWidgetActionAdapter#onFieldExit(com.belberen.mtf.foundation.presentation.IInteractiveWidget)
         */
        public boolean onFieldExit(IInteractiveWidget _ef) throws Exception {
            // Runs when the user leaves the trailer number field, and looks up a dispatchable
            // trailer by that number.
            MocaResults rs =
                session.getGlobalMocaResults();
            int retStatus = 0;

            // Only when CMtfUtil.length reports 1 for the field. The RCV check further down still
            // runs either way.
            if (CMtfUtil.length(efTrlrNum) == 1) {
                try {
                    rs =
                        null;
                    retStatus =
                        0;
                    // Lists dispatchable trailers with the typed trailer number in the current
                    // warehouse.
                    rs =
                        session.executeDSQL(
                            "list rf trailers for dispatch                                   where trlr_num = '" +
                                escapeLiteral(efTrlrNum.getText()) +
                                "'                                    and wh_id    = '" +
                                escapeLiteral(display.getVariable("global.wh_id")) + "'"
                        );
                }
                catch (MocaException e) {
                    retStatus = e.getErrorCode();
                }
                if ((rs != null) && (retStatus == 0)) {
                    retStatus = CMtfUtil.getResults(display);
                    rs =
                        session.getGlobalMocaResults();
                }
                // A failed lookup shows the invalid trailer number message and keeps the user on
                // the field.
                if (retStatus != 0) {
                    frmMain.promptMessageAnyKey(
                                UndDispTrlrPrompt.ERR_INVALID_TRLR_NUM);
                    return (CMtfUtil.reenter(""));
                }
                else {
                    if (rs != null) {
                        efNumrows.setText(Integer.toString(rs.getRowCount()));
                    }
                    else {
                        efNumrows.setText(Integer.toString(0));
                    }
                }
                // Exactly one matching row fills all the trailer fields. Otherwise they keep their
                // values.
                if (CMtfUtil.verify(efNumrows.getText(), "1") ==
                        1) {
                    efYardLoc.setText(CMtfUtil.getValue(rs, "yard_loc"));
                    efCarMoveId.setText(CMtfUtil.getValue(rs, "car_move_id"));
                    efCarcod.setText(CMtfUtil.getValue(rs, "carcod"));
                    efTrlrNum.setText(CMtfUtil.getValue(rs, "trlr_num"));
                    efTrlrId.setText(CMtfUtil.getValue(rs, "trlr_id"));
                    efTrlrCod.setText(CMtfUtil.getValue(rs, "trlr_cod"));
                    efAssetTag.setText(CMtfUtil.getValue(rs, "asset_tag"));
                    efTempFlg.setText(CMtfUtil.getValue(rs, "temp_flg"));
                    if (CMtfUtil.length(efAssetTag) == 1 &&
                            CMtfUtil.verify(
                                        efTempFlg.getText(),
                                        "1") ==
                                1) {
                        efCnfrmAssetTag.setEnabled(true);
                        efCnfrmAssetTag.setVisible(true);
                        efCnfrmAssetTag.setEntryRequired(false);
                    }
                    // For a SHIP trailer the carrier move field is shown and receives focus. Other
                    // codes hide it and move focus to the tractor number.
                    if (CMtfUtil.verify(
                                UndDispTrlrFields.SHIP,
                                efTrlrCod.getText()) ==
                            1) {
                        efCarMoveId.setEnabled(true);
                        efCarMoveId.setVisible(true);
                        efCarMoveId.setEntryRequired(false);
                        efCarMoveId.setFocus();
                    }
                    else {
                        efCarMoveId.setVisible(false);
                        efTractorNum.setFocus();
                    }
                }
            }
            // For RCV a trailer id must exist after this exit, whether or not a lookup ran.
            // Leaving the field empty with no trailer id gives the required-field message. The
            // check compares with equals instead of CMtfUtil.verify.
            if (UndDispTrlrFields.RCV.equals(efTrlrCod.getText()) &&
                    CMtfUtil.length(efTrlrId) == 0) {
                frmMain.promptMessageAnyKey(
                            UndDispTrlrPrompt.ERR_TRLR_NUM);
                return (CMtfUtil.reenter(""));
            }
            return true;
        }
    }

    // Widget Actions
    private class CarMoveIdActions extends CWidgetActionAdapter {

        /**
         * @see com.belberen.mtf.foundation.presentation.CWidgetActionAdapter#onFieldExit(com.belberen.mtf.foundation.presentation.IInteractiveWidget)
         */
        public boolean onFieldExit(IInteractiveWidget _ef) throws Exception {
            // Runs when the user leaves the carrier move field, and looks up a trailer by carrier
            // move id.
            MocaResults rs =
                session.getGlobalMocaResults();
            int retStatus = 0;

            // Only when CMtfUtil.length reports 1 for the field. The SHIP check below still runs
            // either way.
            if (CMtfUtil.length(efCarMoveId) == 1) {
                try {
                    rs =
                        null;
                    retStatus =
                        0;
                    // Lists dispatchable trailers for the typed carrier move id in the current
                    // warehouse.
                    rs =
                        session.executeDSQL(
                            "list rf trailers for dispatch                                   where car_move_id = '" +
                                escapeLiteral(efCarMoveId.getText()) +
                                "'                                    and wh_id    = '" +
                                escapeLiteral(display.getVariable("global.wh_id")) + "'"
                        );
                }
                catch (MocaException e) {
                    retStatus = e.getErrorCode();
                }
                if ((rs != null) && (retStatus == 0)) {
                    retStatus = CMtfUtil.getResults(display);
                    rs =
                        session.getGlobalMocaResults();
                }
                // A failed lookup shows the invalid carrier move message and keeps the user on the
                // field.
                if (retStatus != 0) {
                    frmMain.promptMessageAnyKey(
                                UndDispTrlrPrompt.ERR_INVALID_CAR_MOVE_ID);
                    return (CMtfUtil.reenter(""));
                }
                else {
                    if (rs != null) {
                        efNumrows.setText(Integer.toString(rs.getRowCount()));
                    }
                    else {
                        efNumrows.setText(Integer.toString(0));
                    }
                }
                // One row fills the fields, as in the other two exits. Carrier move visibility is
                // left unchanged here.
                if (CMtfUtil.verify(efNumrows.getText(), "1") ==
                        1) {
                    efYardLoc.setText(CMtfUtil.getValue(rs, "yard_loc"));
                    efCarMoveId.setText(CMtfUtil.getValue(rs, "car_move_id"));
                    efCarcod.setText(CMtfUtil.getValue(rs, "carcod"));
                    efTrlrNum.setText(CMtfUtil.getValue(rs, "trlr_num"));
                    efTrlrId.setText(CMtfUtil.getValue(rs, "trlr_id"));
                    efTrlrCod.setText(CMtfUtil.getValue(rs, "trlr_cod"));
                    efAssetTag.setText(CMtfUtil.getValue(rs, "asset_tag"));
                    efTempFlg.setText(CMtfUtil.getValue(rs, "temp_flg"));
                    if (CMtfUtil.length(efAssetTag) == 1 &&
                        CMtfUtil.verify(
                                    efTempFlg.getText(),
                                    "1") ==
                            1) {
                        efCnfrmAssetTag.setEnabled(true);
                        efCnfrmAssetTag.setVisible(true);
                        efCnfrmAssetTag.setEntryRequired(false);
                    }
                    efTractorNum.setFocus();
                }
            }
            // For SHIP a trailer id is required. If none was found by any lookup, the message asks
            // for a location, trailer number or carrier move.
            if (CMtfUtil.verify(
                        UndDispTrlrFields.SHIP,
                        efTrlrCod.getText()) ==
                    1 &&
                    CMtfUtil.length(efTrlrId) == 0) {
                frmMain.promptMessageAnyKey(
                            UndDispTrlrPrompt.ERR_LOC_OR_TRLR_NUM_OR_CAR_MOV_REQ);
                return (CMtfUtil.reenter(""));
            }
            return true;
        }
    }

    /*
     * BACK
     */
    private class FkeyBackCommand extends ACommand {
        /**
         * Set because ACommand instances are serializable.
         */
        private static final long serialVersionUID =
            0L;

        /**
         * Registers the command name with label keys from UndDispTrlrLabel.
         */
        public FkeyBackCommand() {
            super("cmdFkeyBack", UndDispTrlrLabel.FKEY_BACK, 
                UndDispTrlrLabel.LBL_FKEY_BACK, '1');
        }

        public void execute(IContainer _container)
                throws XFormAlreadyOnStack {

            // Returns to the form that opened this one, with no dispatch.
            frmMain.formBack();
        }
    }

    // Inner Classes
    private class UndDispTrlrFields {
        /**
         * This is a private constructor, you should NEVER be instantiating this
         */
        private UndDispTrlrFields() {}

        /**
         * Trailer codes compared with efTrlrCod. SHIP shows the carrier move field and RCV hides
         * it, and each code has its own required-field check.
         */
        private static final String SHIP = "SHIP";
        
        private static final String RCV = "RCV";

        /**
         * Menu group name compared with UNDIR_MENU.current_menu_grp on form entry.
         */
        private static final String STR_MNU_SHIPPING = "mtfmnuShipping";
    } //End class UndDispTrlrFields.


    // Inner Classes
    private class UndDispTrlrPrompt {
        /**
         * This is a private constructor, you should NEVER be instantiating this
         */
        private UndDispTrlrPrompt() {}

        // PROMPTS
        public static final String ERR_TRLR_NUM = "errLocOrTrlrNumRequired";
        /**
         * Message keys passed to the form's prompt methods.
         */
        public static final String ERR_INVALID_CAR_MOVE_ID = "errInvalidCarMoveId";
        public static final String ERR_LOC_OR_TRLR_NUM_OR_CAR_MOV_REQ =
                "errLocOrTrlrNumOrCarMovRequired";
        public static final String DLG_OK_TO_DISPATCH_TRLR =
                "dlgOkToDispatchTrlr";
        public static final String ERR_INVALID_LOCNUM = "errInvalidLocnum";
        public static final String ERR_INVALID_TRLR_NUM = "errInvalidTrlr_num";
        /**
         * Shown in onFormExit when the confirmed asset tag does not match.
         */
        public static final String ERR_ASSET_TAG_MISMATCH = "err11292";
    } //End class UndDispTrlrPrompt.


    // Inner Classes
    private class UndDispTrlrLabel {
        /**
         * This is a private constructor, you should NEVER be instantiating this
         */
        private UndDispTrlrLabel() {}

        // Labels
        public static final String LBL_FKEY_BACK = "lblFkeyBack";
        /**
         * Command key passed to ACommand together with LBL_FKEY_BACK.
         */
        public static final String FKEY_BACK = "FkeyBack";
    } //End class UndDispTrlrLabel.


    public static final String STS_TRLR_DISPATCHED = "stsTrlrDispatched";
}
