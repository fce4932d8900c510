package com.belberen.wmd.formlogic;

import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.mtf.CMtfUtil;
import com.belberen.mtf.MtfConstants;
import com.belberen.mtf.exceptions.XFormAlreadyOnStack;
import com.belberen.mtf.foundation.presentation.AFormLogic;
import com.belberen.mtf.foundation.presentation.CWidgetActionAdapter;
import com.belberen.mtf.foundation.presentation.ICommand;
import com.belberen.mtf.foundation.presentation.IEntryField;
import com.belberen.mtf.foundation.presentation.IInteractiveWidget;

/**
 * Form logic for inventory adjustment during a count. Most of its rules sit in the field-exit
 * handler for the scanned identifier.
 */
public class InvAdjust extends AFormLogic {

    public ICommand cmdFkeyAdd;

    public ICommand cmdFkeyDel;

    /**
     * These six flags are cleared together with their fields whenever a scan is rolled back.
     */
    private boolean lotflg;

    private boolean sup_lot_flg;

    private boolean orgflg;

    private boolean revflg;

    private boolean mandteflg;

    private boolean expire_dteflg;

    /**
     * Both doubled and undoubled quotes matter here: each single quote is doubled so the value
     * stays inside its quoted literal in the MOCA command, e.g. O'B-1 becomes O''B-1.
     * String.valueOf turns a null value into the four-letter text null instead of throwing.
     */
    private static String escapeQuotes(String value) {
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * Field-exit handler for the identifier. Returning through CMtfUtil.reenter keeps the cursor
     * on the field. Returning true lets it move on.
     */
    private class InvidActions extends CWidgetActionAdapter {

        @Override
        public boolean onFieldExit(IInteractiveWidget _ef) throws Exception {

            AFormLogic newFrm = null;
            MocaResults rs = session.getGlobalMocaResults();
            int retStatus = 0;
            // This stays empty unless the previous form is COUNT_AUDIT or UNDIR_MAN_COUNT. In that
            // case the recoverable lookup uses curloc = '' and no destination is passed on.
            String storageLocation = "";

            // Take the storage location from the calling count form

            if (display.getPreviousFormOnStack().getIdentifier().equals(
                    "COUNT_AUDIT")) {
                storageLocation = display
                        .getVariable("COUNT_AUDIT.stoloc_t");
            }
            else if (display.getPreviousFormOnStack().getIdentifier()
                    .equals("UNDIR_MAN_COUNT")) {
                storageLocation = display
                        .getVariable("UNDIR_MAN_COUNT.stoloc");
            }

            // All identifier checks run only when CMtfUtil.length reports 1 for the scanned field.
            if (CMtfUtil.length(efInvid) == 1) {

                // <OVERRIDE>
                try {
                    rs = session
                            .executeDSQL("validate inventory recoverable "
                                    + "where invtid = '" + escapeQuotes(efInvid.getText())
                                    + "' " + "  and curloc = '"
                                    + escapeQuotes(storageLocation) + "' "
                                    + "  and wh_id = '"
                                    + escapeQuotes(display.getVariable("global.wh_id"))
                                    + "' ");
                    rs.next();

                    // Recovery is offered only when the inventory's recorded location differs from
                    // the counted location.
                    if (!(rs.getString("stoloc").equals(storageLocation))) {
                        String dlg = session
                                .getMlsCatalogEntry("dlgOkToMoveLostInv");
                        dlg = dlg.replace("^STOLOC^", rs.getString("stoloc"));
                        dlg = dlg.replace("^INVTID^", efInvid.getText());
                        // Rewinds the results after the location has been read into the prompt
                        // text.
                        rs.reset();
                        // A return of 0 declines the move. The scan is cleared and
                        // XFormAlreadyOnStack is thrown for this form with EXECUTE_FORM, so
                        // nothing below runs for this exit.
                        if (frmMain.promptMessageYN(dlg) == 0) {
                            efInvid.clear();
                            // The field is cleared before the throw, so the form comes back with
                            // it empty.
                            throw new XFormAlreadyOnStack(frmMain.getIdentifier(),
                                    MtfConstants.EFlow.EXECUTE_FORM);
                        }
                        else {
                            // These variables are set before createFormLogic, so they are already
                            // in place when RECOVER_FROM_LOST runs. The destination is set only
                            // when a count form supplied a location.
                            display.setVariable(
                                    "RECOVER_FROM_LOST.move_authorized", "1");

                            if (!(storageLocation.equals(""))) {
                                display.setVariable("RECOVER_FROM_LOST.dstloc",
                                        storageLocation);
                            }
                            newFrm = display
                                    .createFormLogic("RECOVER_FROM_LOST");
                            newFrm.run();
                        }
                    }
                }
                catch (MocaException e) {
                    // Error 11605 is passed over with no beep or message. Every other MOCA error
                    // is shown, but processing still continues to the identifier lookup below.
                    if (e.getErrorCode() != 11605) {
                        display.beep();
                        frmMain.displayErrorMessage();
                    }
                }
                // </OVERRIDE>

                // Get Column Name, Inv Location and Identifier
                try {
                    // Both are reset before each command so a status or result set left by an
                    // earlier step cannot leak in. If executeDSQL throws, rs stays null and the
                    // results step is skipped.
                    rs = null;
                    retStatus = 0;
                    rs = session
                            .executeDSQL("get translated inventory identifier "
                                    + "where id = '"
                                    + escapeQuotes(efInvid.getText())
                                    + "' "
                                    + "and wh_id = '"
                                    + escapeQuotes(display.getVariable("global.wh_id"))
                                    + "' ");
                    rs.next();
                    efColnam.setText(rs.getString("colnam"));
                    efInvStoloc.setText(rs.getString("stoloc"));
                    // <OVERRIDE>
                    efLodnum.setText(rs.getString("lodnum"));
                    efSubnum.setText(rs.getString("subnum"));
                    efDtlnum.setText(rs.getString("dtlnum"));
                    // </OVERRIDE>
                }
                catch (MocaException e) {
                    retStatus = e.getErrorCode();
                }
                // Results are published only after a successful command. The status from
                // getResults then replaces retStatus, so a failure there still leads to the add
                // prompt.
                if (rs != null && retStatus == 0) {
                    retStatus = CMtfUtil.getResults(display);
                    rs = session.getGlobalMocaResults();
                }

                // Offer to add the identifier when it is not found
                if (retStatus != 0) {
                    display.beep();
                    clearUDIADisplay();
                    // Any answer other than 1 (yes) re-enters the field without adding.
                    if (frmMain.promptMessageYN("dlgInvNoExistOkToAdd") != 1) {
                        return (CMtfUtil.reenter(""));
                    }
                    // The scanned identifier becomes the load number of the inventory to be added.
                    efLodnum.setText(efInvid.getText());

                    // Get the parameters to the add function from the parent
                    // screen
                    display.setVariable("INV_ADJUST_IDENTIFY.prtnum", efPrtnum.getText());
                    display.setVariable("INV_ADJUST_IDENTIFY.lodnum", efInvid.getText());
                    display.setVariable("INV_ADJUST_IDENTIFY.prt_client_id", efPrtClientId.getText());
                    display.setVariable("INV_ADJUST_IDENTIFY.savelodnum", "1");

                    // Execute the add function to add the license plate
                    newFrm = display
                            .createFormLogic("INV_ADJUST_IDENTIFY");
                    newFrm.run();
                }

                // Inventory must be on the device or at the adjustment
                // location
                if (!(efInvStoloc.getText()
                        .equals(display.getVariable("global.devcod")))
                        && CMtfUtil.verify(efInvStoloc.getText(),
                                efInvadjloc.getText()) == 0) {
                    display.beep();
                    efParmList.setText("STOLOC=");
                    efParmList.setText(efParmList.getText()
                            + efInvStoloc.getText());
                    frmMain.promptMessageWParms("errInvAtWrongLoc",
                            efParmList.getText());
                    return (CMtfUtil.reenter(""));
                }

                // Display original package values
                efActualInvid.setText(efInvid.getText());

                // This mapping must run before the column check below, or loducc and subucc would
                // be rejected. The actual identifier becomes the internal load or sub number, not
                // the scanned UCC.
                if (CMtfUtil.verify(efColnam.getText(), "loducc") == 1) {
                    efColnam.setText("lodnum");
                    efActualInvid.setText(efLodnum.getText());
                }
                if (CMtfUtil.verify(efColnam.getText(), "subucc") == 1) {
                    efColnam.setText("subnum");
                    efActualInvid.setText(efSubnum.getText());
                }

                // Only lodnum, subnum and dtlnum, after the UCC mapping above, are accepted.
                if (CMtfUtil.verify(efColnam.getText(), "lodnum") == 0
                        && CMtfUtil.verify(efColnam.getText(), "subnum") == 0
                        && CMtfUtil.verify(efColnam.getText(), "dtlnum") == 0) {
                    frmMain.promptMessageAnyKey("errInvalidIdentifier");
                    return (CMtfUtil.reenter(""));
                }

                populateForm();

                // The clear flag is tested again further down, after the audit-level and catch
                // settings have been applied.
                if (CMtfUtil.verify(efClrflg.getText(), "1") == 1) {
                    efPrtnum.clear();
                    efPrtdsc.clear();
                    efPrtClientId.clear();
                }

                // If qty audit mode set scanned quantity to zero
                if (CMtfUtil.verify(efCntmod.getText(), "2") == 1) {
                    display.setVariable("global.inv_adjust_scanned_qty", "0");
                }

                // <OVERRIDE>
                // Error on bad LPN hierarchy: if the scanned identifier is not
                // at the level the audit level requires, roll back all fields
                // and reenter on this invid field.

                // -- First, ensure that AuditLevel = LPN LEVEL
                if (CMtfUtil.verify(efAuditLvl.getText(), "2") == 1) {

                    // -- Second, if the inv. being scanned on the form is
                    // already at the LPN level, we're good to go.
                    // But, if inv. at sub level (or any level below lpn),
                    // error.

                    if (CMtfUtil.verify(efColnam.getText(), "lodnum") == 0) {
                        // Rollback: every scanned and derived field, the scanned quantity and the
                        // six attribute flags are reset, then setFieldState runs, and the exit
                        // re-enters on this field. The same sequence is repeated for each
                        // audit-level failure, so a change to it must be made in all five copies.
                        frmMain.promptMessageAnyKey("errLodnumRequired");
                        efActualInvid.clear();
                        efInvid.clear();
                        efPrtnum.clear();
                        efPrtdsc.clear();
                        efPrtClientId.clear();
                        efLotnum.clear();
                        efSupLotnum.clear();
                        efOrgcod.clear();
                        efRevlvl.clear();
                        efSupnum.clear();
                        efMandte.clear();
                        efExpiredte.clear();
                        efMocaMandte.clear();
                        efMocaExpiredte.clear();
                        efInvsts.clear();
                        efUntcas.clear();
                        efUntpak.clear();
                        efCatchQty.clear();
                        efScannedCtchQty.clear();
                        efTotUntqty.clear();
                        // This becomes an empty string here, while quantity audit mode sets it to
                        // 0 above.
                        display.setVariable("global.inv_adjust_scanned_qty", "");
                        clearUDIADisplay();
                        lotflg = false;
                        sup_lot_flg = false;
                        orgflg = false;
                        revflg = false;
                        mandteflg = false;
                        expire_dteflg = false;
                        setFieldState();

                        return (CMtfUtil.reenter(""));
                    }
                }

                // -- Third, ensure that AuditLevel = SUB LEVEL
                if (CMtfUtil.verify(efAuditLvl.getText(), "3") == 1) {

                    // -- Fourth, if the inv. being scanned on the form is
                    // already at the SUB level, we're good to go.
                    // Otherwise, error.

                    // if LPN hierarchy isnt met, throw error and enter on inv
                    // field.
                    if (CMtfUtil.verify(efColnam.getText(), "subnum") == 0) {
                        frmMain.promptMessageAnyKey("errSubnumRequired");
                        efActualInvid.clear();
                        efInvid.clear();
                        efPrtnum.clear();
                        efPrtdsc.clear();
                        efPrtClientId.clear();
                        efLotnum.clear();
                        efSupLotnum.clear();
                        efOrgcod.clear();
                        efRevlvl.clear();
                        efSupnum.clear();
                        efMandte.clear();
                        efExpiredte.clear();
                        efMocaMandte.clear();
                        efMocaExpiredte.clear();
                        efInvsts.clear();
                        efUntcas.clear();
                        efUntpak.clear();
                        efCatchQty.clear();
                        efScannedCtchQty.clear();
                        efTotUntqty.clear();
                        display.setVariable("global.inv_adjust_scanned_qty", "");
                        clearUDIADisplay();
                        lotflg = false;
                        sup_lot_flg = false;
                        orgflg = false;
                        revflg = false;
                        mandteflg = false;
                        expire_dteflg = false;
                        setFieldState();

                        return (CMtfUtil.reenter(""));
                    }
                }

                // -- Fifth, ensure that AuditLevel = DTL level
                if (CMtfUtil.verify(efAuditLvl.getText(), "4") == 1) {

                    // -- Sixth, if the inv. being scanned on the form is
                    // already at the DTL level, we're good to go.
                    // Otherwise, error.

                    // if Detail hierarchy isnt met, throw error and enter on
                    // inv field.
                    if (CMtfUtil.verify(efColnam.getText(), "dtlnum") == 0) {
                        frmMain.promptMessageAnyKey("errDtlnumRequired");
                        efActualInvid.clear();
                        efInvid.clear();
                        efPrtnum.clear();
                        efPrtdsc.clear();
                        efPrtClientId.clear();
                        efLotnum.clear();
                        efSupLotnum.clear();
                        efOrgcod.clear();
                        efRevlvl.clear();
                        efSupnum.clear();
                        efMandte.clear();
                        efExpiredte.clear();
                        efMocaMandte.clear();
                        efMocaExpiredte.clear();
                        efInvsts.clear();
                        efUntcas.clear();
                        efUntpak.clear();
                        efCatchQty.clear();
                        efScannedCtchQty.clear();
                        efTotUntqty.clear();
                        display.setVariable("global.inv_adjust_scanned_qty", "");
                        clearUDIADisplay();
                        lotflg = false;
                        sup_lot_flg = false;
                        orgflg = false;
                        revflg = false;
                        mandteflg = false;
                        expire_dteflg = false;
                        setFieldState();

                        return (CMtfUtil.reenter(""));
                    }
                }

                // -- Seventh, ensure that AuditLevel = SERIAL level
                if (CMtfUtil.verify(efAuditLvl.getText(), "5") == 1) {

                    // -- Eigth, if 'serial number capture' attribute has
                    // serials needing captured at either lod lvl
                    // or sub lvl, ensure that we're scanning at this lvl.
                    // If not, error.

                    // first check the part for a serial number capture of L or
                    // S
                    try {
                        rs = null;
                        retStatus = 0;
                        rs = session.executeDSQL(
                                " check serial number capture required "
                                + "  where prtnum = '"
                                + escapeQuotes(efPrtnum.getText()) + "'"
                                + "    and prt_client_id = '"
                                + escapeQuotes(efPrtClientId.getText()) + "'"
                                + "    and cur_frm_typ = '"
                                + "INBOUND" + "'"
                                + "    and wh_id = '"
                                + escapeQuotes(display.getVariable("global.wh_id"))
                                + "'");
                    }
                    catch (MocaException e) {
                        retStatus = e.getErrorCode();
                    }
                    // If the serial command fails, efSerLvl and efSerLod keep whatever values they
                    // held before this exit.
                    if (rs != null && retStatus == 0) {
                        rs.next();
                        efSerLvl.setText(rs.getString("ser_lvl"));
                        efSerLod.setText(rs.getString("ser_lod"));
                    }

                    if (CMtfUtil.verify(efSerLvl.getText(), "D") == 1) {
                        // This check reads the INV_ADJUST.colnam variable rather than efColnam. An
                        // L load setting requires lodnum and an S setting requires subnum, and
                        // both apply only when ser_lvl is D.
                        if (CMtfUtil.verify(efSerLod.getText(), "L") == 1
                                && CMtfUtil.verify(display
                                        .getVariable("INV_ADJUST.colnam"),
                                        "lodnum") == 0) {
                            frmMain.promptMessageAnyKey("errLodnumRequired");
                            efActualInvid.clear();
                            efInvid.clear();
                            efPrtnum.clear();
                            efPrtdsc.clear();
                            efPrtClientId.clear();
                            efLotnum.clear();
                            efSupLotnum.clear();
                            efOrgcod.clear();
                            efRevlvl.clear();
                            efSupnum.clear();
                            efMandte.clear();
                            efExpiredte.clear();
                            efMocaMandte.clear();
                            efMocaExpiredte.clear();
                            efInvsts.clear();
                            efUntcas.clear();
                            efUntpak.clear();
                            efCatchQty.clear();
                            efScannedCtchQty.clear();
                            efTotUntqty.clear();
                            display.setVariable("global.inv_adjust_scanned_qty",
                                    "");
                            clearUDIADisplay();
                            lotflg = false;
                            sup_lot_flg = false;
                            orgflg = false;
                            revflg = false;
                            mandteflg = false;
                            expire_dteflg = false;
                            setFieldState();

                            return (CMtfUtil.reenter(""));

                        }
                        else if (CMtfUtil.verify(efSerLod.getText(), "S") == 1
                                && CMtfUtil.verify(display
                                        .getVariable("INV_ADJUST.colnam"),
                                        "subnum") == 0) {
                            frmMain.promptMessageAnyKey("errSubnumRequired");
                            efActualInvid.clear();
                            efInvid.clear();
                            efPrtnum.clear();
                            efPrtdsc.clear();
                            efPrtClientId.clear();
                            efLotnum.clear();
                            efSupLotnum.clear();
                            efOrgcod.clear();
                            efRevlvl.clear();
                            efSupnum.clear();
                            efMandte.clear();
                            efExpiredte.clear();
                            efMocaMandte.clear();
                            efMocaExpiredte.clear();
                            efInvsts.clear();
                            efUntcas.clear();
                            efUntpak.clear();
                            efCatchQty.clear();
                            efScannedCtchQty.clear();
                            efTotUntqty.clear();
                            display.setVariable("global.inv_adjust_scanned_qty",
                                    "");
                            clearUDIADisplay();
                            lotflg = false;
                            sup_lot_flg = false;
                            orgflg = false;
                            revflg = false;
                            mandteflg = false;
                            expire_dteflg = false;
                            setFieldState();

                            return (CMtfUtil.reenter(""));
                        }
                    }
                }

                // </OVERRIDE>

                // Show the catch quantity fields only when the catch code is R
                if (CMtfUtil.verify(efCatchCod.getText(), "R") == 1) {
                    efCatchQty.setEnabled(false);
                    efCatchQty.setVisible(true);
                    efCatchQty.setEntryRequired(false);
                    efScannedCtchQty.setEnabled(true);
                    efScannedCtchQty.setVisible(true);
                    efScannedCtchQty.setEntryRequired(false);
                }
                else if (CMtfUtil.verify(efCatchCod.getText(), "R") == 0) {
                    efCatchQty.setVisible(false);
                    efScannedCtchQty.setVisible(false);
                }

                // At detail audit level the part fields are display-only
                if (CMtfUtil.verify(efAuditLvl.getText(), "4") == 1) {
                    efPrtnum.setEnabled(false);
                    efPrtnum.setVisible(true);
                    efPrtnum.setEntryRequired(false);
                    efPrtClientId.setEnabled(false);
                    efPrtClientId.setVisible(true);
                    efPrtClientId.setEntryRequired(false);
                }

                // Clear part description and number
                // when the clear flag is set
                if (CMtfUtil.verify(efClrflg.getText(), "1") == 1) {
                    efPrtnum.clear();
                    efPrtdsc.clear();
                    efPrtClientId.clear();
                }

                // Get Part Description from the Part Entered
                try {
                    rs = null;
                    retStatus = 0;
                    rs = session
                            .executeDSQL("get rf part description into :prtdsc "
                                    + "where prtnum = '"
                                    + escapeQuotes(efPrtnum.getText())
                                    + "' and prt_client_id = '"
                                    + escapeQuotes(efPrtClientId.getText())
                                    + "' and wh_id = '"
                                    + escapeQuotes(display.getVariable("global.wh_id"))
                                    + "'");
                }
                catch (MocaException e) {
                    retStatus = e.getErrorCode();
                }
                if (rs != null && retStatus == 0) {
                    retStatus = CMtfUtil.getResults(display);
                    rs = session.getGlobalMocaResults();
                }
                // Delete is enabled after every pass that reaches this point, even when the part
                // lookup above failed. The saved part and client keep the values that were current
                // here.
                cmdFkeyDel.setEnabled(true);
                efSavPrtnum.setText(efPrtnum.getText());
                efSavPrtClientId.setText(efPrtClientId.getText());

            } // end if length of invid scanned = 1

            // This block is separate from the identifier block. It runs whenever both part and
            // client are present, including when no identifier was scanned.
            if (CMtfUtil.length(efPrtnum) == 1
                    && CMtfUtil.length(efPrtClientId) == 1) {

                // Get part adjustment flag from prtmst
                try {
                    rs = null;
                    retStatus = 0;
                    // The flag tested below is read from efAdjflg. Any error here, including a
                    // missing part, beeps and re-enters the field.
                    rs = session.executeDSQL("[select prtadjflg into :adjflg "
                            + "from prtmst_view "
                            + "where wh_id = '"
                            + escapeQuotes(display.getVariable("global.wh_id")) + "' "
                            + "and prtnum = '" + escapeQuotes(efPrtnum.getText()) + "' "
                            + "and prt_client_id = '" + escapeQuotes(efPrtClientId.getText()) + "']");
                }
                catch (MocaException e) {
                    retStatus = e.getErrorCode();
                }
                if (rs != null && retStatus == 0) {
                    retStatus = CMtfUtil.getResults(display);
                    rs = session.getGlobalMocaResults();
                }
                if (retStatus != 0) {
                    display.beep();
                    frmMain.displayErrorMessage();
                    frmMain.resetMessageLine();
                    return (CMtfUtil.reenter(""));
                }

                // See if adding inventory to count batch or not
                try {
                    rs = null;
                    retStatus = 0;
                    // The batch lookup feeds efInvtid. Whether it is empty decides which function
                    // keys stay enabled.
                    rs = session
                            .executeDSQL("[select invtid into :invtid from cntwrk where "
                                    + "cntbat = '" + escapeQuotes(efCntbat.getText()) + "']");
                }
                catch (MocaException e) {
                    retStatus = e.getErrorCode();
                }
                if (rs != null && retStatus == 0) {
                    retStatus = CMtfUtil.getResults(display);
                    rs = session.getGlobalMocaResults();
                }
                if (retStatus != 0) {
                    display.beep();
                    frmMain.displayErrorMessage();
                    frmMain.resetMessageLine();
                    return (CMtfUtil.reenter(""));
                }
                else if (CMtfUtil.length(efInvtid) == 1) {

                    // Part not adjustable: disable add and delete
                    if (CMtfUtil.verify(efAdjflg.getText(), "1") == 0) {
                        cmdFkeyAdd.setEnabled(false);
                        cmdFkeyDel.setEnabled(false);
                    }
                    else if (CMtfUtil.verify(efAdjflg.getText(), "1") == 1) {
                        cmdFkeyAdd.setEnabled(false);
                    }
                }
                else if (CMtfUtil.length(efInvtid) == 0
                        && CMtfUtil.verify(efAdjflg.getText(), "1") == 0) {
                    // Part not adjustable: disable add
                    cmdFkeyAdd.setEnabled(false);
                }

            } // end if part entered
            // Accepts the field exit once every check has passed or been skipped.
            return true;
        }
    }

	public IEntryField efActualInvid;

	public IEntryField efAdjflg;

	public IEntryField efAuditLvl;

	public IEntryField efCatchCod;

	public IEntryField efCatchQty;

	public IEntryField efClrflg;

	public IEntryField efCntbat;

	public IEntryField efCntmod;

	public IEntryField efColnam;

	public IEntryField efDtlnum;

	public IEntryField efInvStoloc;

	public IEntryField efInvadjloc;

	public IEntryField efInvid;

	public IEntryField efInvsts;

	public IEntryField efInvtid;

	public IEntryField efLodnum;

	public IEntryField efLotnum;

	public IEntryField efSupLotnum;

	public IEntryField efMandte;

	public IEntryField efExpiredte;

	public IEntryField efMocaMandte;

	public IEntryField efMocaExpiredte;

	public IEntryField efOrgcod;

	public IEntryField efParmList;

	public IEntryField efPrtClientId;

	public IEntryField efPrtdsc;

	public IEntryField efPrtnum;

	public IEntryField efRevlvl;

	public IEntryField efSavPrtClientId;

	public IEntryField efSavPrtnum;

	public IEntryField efScannedCtchQty;

	public IEntryField efSerLod;

	public IEntryField efSerLvl;

	public IEntryField efSubnum;

	public IEntryField efSupnum;

	public IEntryField efTotUntqty;

	public IEntryField efUntcas;

	public IEntryField efUntpak;
}
