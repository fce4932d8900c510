package com.belberen.wmd.formlogic;

import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.mtf.CMtfUtil;
import com.belberen.mtf.MtfConstants;
import com.belberen.mtf.foundation.presentation.AFormLogic;
import com.belberen.mtf.foundation.presentation.CWidgetActionAdapter;
import com.belberen.mtf.foundation.presentation.IEntryField;
import com.belberen.mtf.foundation.presentation.IInteractiveWidget;
import com.belberen.wmd.mtfutil.CNonInventoryWrkflw;

/**
 * Form logic for an undirected case transfer; the entry fields carry the source, the destination
 * and any asset data between the field handlers.
 */
public class UndirCaseTransfer extends AFormLogic {

    public IEntryField efAdrId;
    public IEntryField efAssetClientId;
    public IEntryField efAssetId;
    public IEntryField efAssetMove;
    public IEntryField efAssetNum;
    public IEntryField efAssetStat;
    public IEntryField efAssetTag;
    public IEntryField efDstAssetId;
    public IEntryField efDstAssetTyp;
    public IEntryField efDstColnam;
    public IEntryField efDstId;
    public IEntryField efDstLodnum;
    public IEntryField efDstStoloc;
    public IEntryField efDstSubnum;
    public IEntryField efIdnqty;
    public IEntryField efManId;
    public IEntryField efModel;
    public IEntryField efNewdst;
    public IEntryField efPrtClientId;
    public IEntryField efPrtnum;
    public IEntryField efPurchDte;
    public IEntryField efRfdestflg;
    public IEntryField efSerNum;
    public IEntryField efSrcAdrId;
    public IEntryField efSrcColnam;
    public IEntryField efSrcId;
    public IEntryField efSrcLodnum;
    public IEntryField efWarrantyDte;

    /**
     * When true, the destination location's area must have stgflg 1.
     */
    private boolean isStageTransfer;

    /**
     * Doubles each single quote so a value can sit inside the quoted literals of the MOCA commands
     * below, e.g. AB'C becomes AB''C; null passes through as null.
     */
    private static String escapeQuotes(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Validates and translates the destination identifier on field exit; returning false or a
     * reenter keeps the user on the field.
     */
    private class DstIdActions extends CWidgetActionAdapter {

        public boolean onFieldExit(IInteractiveWidget widget) throws Exception {

            AFormLogic newFrm = null;
            MocaResults rs = session.getGlobalMocaResults();
            int retStatus = 0;
            String respLodlvl = "";

            // Every exit starts from a clean destination: the flag is reset and translated columns
            // from an earlier entry are cleared so they cannot carry over.
            efRfdestflg.setText("1");
            efDstColnam.clear();
            efDstStoloc.clear();
            efDstLodnum.clear();
            efDstSubnum.clear();

            // The label variable gets the raw entry before any validation, including entries that
            // are later rejected.
            display.setVariable("LABEL_LOAD.lodnum", efDstId.getText());

            // All checks run only when CMtfUtil.length reports 1 for the destination field;
            // otherwise the method falls through and accepts the exit.
            if (CMtfUtil.length(efDstId) == 1) {
                try {
                    rs = session.executeDSQL(
                        " validate rf loads for consolidation " +
                        "  where srcId ='" + escapeQuotes(efSrcId.getText()) + "'" +
                        "    and dstId ='" + escapeQuotes(efDstId.getText()) + "'" +
                        "    and wh_id ='" +
                                                 escapeQuotes(display.getVariable(
                                                                 "global.wh_id")) +
                                                                               "'");
                    // Moves to the first row before totHop is read; when the command fails,
                    // retStatus is non-zero and the hop check is skipped.
                    rs.next();
                } catch (MocaException ex) {
                    retStatus = ex.getErrorCode();
                }

                if (retStatus == 0 && rs.getInt("totHop") == 1) {
                    display.beep();
                    frmMain.promptMessageAnyKey("errLoadsArePartOfDiffHops");
                    return false;
                }

                // check if the destination is translatable inventory identifier
                try {
                    // Reset before each command so that a result set or error code left over from
                    // the previous command is never read as this command's outcome.
                    rs = null;
                    retStatus = 0;
                    rs = session.executeDSQL("get translated inventory identifier where id = '" +
                                         escapeQuotes(efDstId.getText()) +
                                         "' and wh_id = '" +
                                         escapeQuotes(display.getVariable("global.wh_id")) +
                                         "'");
                } catch (MocaException ex) {
                    retStatus = ex.getErrorCode();
                }

                if (retStatus == 10323) { // return value is a serialized asset

                    // still validate that this serialized asset still exists
                    try {
                        rs = null;
                        retStatus = 0;
                        // The command's own catch clause absorbs that error, so a lookup that
                        // finds no asset can end here with status 0 and an empty asset_id, which
                        // the length check further down handles.
                        rs = session.executeDSQL("list serialized assets                                              " +
                                                 "where asset_id = '" +
                                             escapeQuotes(efDstId.getText()) +
                                             "'                                              " +
                                             "and wh_id = '" +
                                             escapeQuotes(display.getVariable("global.wh_id")) +
                                             "' catch(-1403)");
                    } catch (MocaException ex) {
                        retStatus = ex.getErrorCode();
                    }

                    // A failed asset lookup clears the field and asks for a new entry.
                    if (retStatus != 0){
                        frmMain.displayErrorMessage();
                        return CMtfUtil.reenter("");
                    }
                    
                    else if (retStatus == 0) {

                        if (rs != null && retStatus == 0)
                        {
                           // After loading the results, rs is re-read from the session's global
                           // results, and the fields below take their values from that set rather
                           // than from the one executeDSQL returned.
                           retStatus = CMtfUtil.getResults(display);
                           rs = session.getGlobalMocaResults();
                        }

                        efDstAssetId.setText(CMtfUtil.getValue(rs, "asset_id"));

                        if (CMtfUtil.length(efDstAssetId) == 1) {
                            efAssetMove.setText("1");
                        }
                    }

                    // With no asset found, the user chooses L for a new load, S for a new subload,
                    // or C to cancel and re-enter.
                    if (CMtfUtil.length(efDstAssetId) == 0) // no serialized asset found
                    {

                        // prompt user for new inventory identifier
                        respLodlvl = frmMain.promptMessage("dlgNewInvtidLvl", "L|S|C");

                        if (respLodlvl.equals("C")) {
                            return CMtfUtil.reenter("");
                        }

                        efNewdst.setText("1");
                        efRfdestflg.setText("1");

                        if (respLodlvl.equals("L")) {
                            efDstColnam.setText("lodnum");
                            efDstLodnum.setText(efDstId.getText());
                            efDstSubnum.clear();

                            // identify the asset for the new load
                            if (CMtfUtil.verify(display.getVariable(
                                 "INIT_POLICIES.inventory_asset_cat_enabled"),
                                 "0") == 0) {

                                display.setVariable("ASSET_IDENTIFY.mode",
                                                    "IA");
                                display.setVariable("ASSET_IDENTIFY.asset_typ",
                                             efDstAssetTyp.getText());
                                display.setVariable("ASSET_IDENTIFY.client_id",
                                             efPrtClientId.getText());
                                // The sub-form runs before its variables are read back, and those
                                // variables are cleared afterwards so a later call starts without
                                // stale values.
                                newFrm = display.createFormLogic("ASSET_IDENTIFY",
                                    MtfConstants.EFlow.SHOW_FORM);
                                newFrm.run();
                                efDstAssetTyp.setText(display.getVariable(
                                    "ASSET_IDENTIFY.asset_typ"));
                                efAssetClientId.setText(display.getVariable(
                                    "ASSET_IDENTIFY.client_id"));
                                efAssetStat.setText(display.getVariable(
                                    "ASSET_IDENTIFY.asset_stat"));
                                efAdrId.setText(display.getVariable(
                                    "ASSET_IDENTIFY.adr_id"));
                                efSrcAdrId.setText(display.getVariable(
                                    "ASSET_IDENTIFY.src_adr_id"));
                                efAdrId.setText(display.getVariable(
                                    "ASSET_IDENTIFY.adr_id"));
                                efIdnqty.setText(display.getVariable(
                                    "ASSET_IDENTIFY.idnqty"));
                                efAssetId.setText(display.getVariable(
                                    "CAPTURE_SER_ASSET_INFORMATION.asset_id"));
                                efAssetTag.setText(display.getVariable(
                                    "CAPTURE_SER_ASSET_INFORMATION.asset_tag"));
                                efSerNum.setText(display.getVariable(
                                    "CAPTURE_SER_ASSET_INFORMATION.ser_num"));
                                efManId.setText(display.getVariable(
                                    "CAPTURE_SER_ASSET_INFORMATION.man_id"));
                                efModel.setText(display.getVariable(
                                    "CAPTURE_SER_ASSET_INFORMATION.model"));
                                efPurchDte.setText(display.getVariable(
                                    "CAPTURE_SER_ASSET_INFORMATION.purch_dte"));
                                efWarrantyDte.setText(display.getVariable(
                                    "CAPTURE_SER_ASSET_INFORMATION.warranty_dte"));
                                // The new load's asset number is the load number just typed in.
                                efAssetNum.setText(efDstLodnum.getText());
                                display.clearField("ASSET_IDENTIFY.asset_typ");
                                display.clearField("ASSET_IDENTIFY.src_adr_id");
                                display.clearField("ASSET_IDENTIFY.asset_stat");
                                display.clearField("ASSET_IDENTIFY.client_id");
                                display.clearField("ASSET_IDENTIFY.idnqty");
                                display.clearField(
                                    "CAPTURE_SER_ASSET_INFORMATION.asset_id");
                                display.clearField(
                                    "CAPTURE_SER_ASSET_INFORMATION.asset_tag");
                                display.clearField(
                                    "CAPTURE_SER_ASSET_INFORMATION.ser_num");
                                display.clearField(
                                    "CAPTURE_SER_ASSET_INFORMATION.model");
                                display.clearField(
                                    "CAPTURE_SER_ASSET_INFORMATION.man_id");
                                display.clearField(
                                    "CAPTURE_SER_ASSET_INFORMATION.purch_dte");
                                display.clearField(
                                    "CAPTURE_SER_ASSET_INFORMATION.warranty_dte");
                            }

                            // validate the new load number
                            if (CMtfUtil.verify(display.getVariable(
                                 "INIT_POLICIES.inventory_asset_cat_enabled"),
                                 "1") == 0 &&
                                CMtfUtil.verify(display.getVariable(
                                    "INIT_POLICIES.valsscclod"), "1") == 1 &&
                                CMtfUtil.verify(efDstColnam.getText(), "lodnum") == 1) {

                                try {
                                    rs = null;
                                    retStatus = 0;
                                    rs = session.executeDSQL("validate new load number where lodnum = '" +
                                                         escapeQuotes(efDstLodnum.getText()) +
                                                         "' and wh_id = '" +
                                                         escapeQuotes(display.getVariable(
                                                                         "global.wh_id")) +
                                                                                       "'");
                                } catch (MocaException ex) {
                                    frmMain.displayErrorMessage();
                                    display.beep();
                                    efDstId.clear();
                                    return CMtfUtil.reenter("");
                                }
                            }
                        } else if (!respLodlvl.equals("L")) {
                            efDstColnam.setText("subnum");
                            efDstSubnum.setText(efDstId.getText());
                            efDstLodnum.clear();
                        }
                    }
                }

                else if (retStatus != 0){
                    
                    // beep and display message
                    display.beep();
                    frmMain.displayErrorMessage();

                    return CMtfUtil.reenter(""); // clear the field contents and reenter
                }

                else if (retStatus == 0){

                    if (rs != null && retStatus == 0)
                    {
                       retStatus = CMtfUtil.getResults(display);
                       rs = session.getGlobalMocaResults();
                    }

                    efDstColnam.setText(CMtfUtil.getValue(rs, "colnam"));
                    efDstStoloc.setText(CMtfUtil.getValue(rs, "stoloc"));
                    efDstLodnum.setText(CMtfUtil.getValue(rs, "lodnum"));
                    efDstSubnum.setText(CMtfUtil.getValue(rs, "subnum"));

                    // reset ucc cols to regular
                    if (CMtfUtil.verify(efDstColnam.getText(), "subucc") == 1) {
                        efDstColnam.setText("subnum");
                    }

                    if (CMtfUtil.verify(efDstColnam.getText(), "loducc") == 1) {
                        efDstColnam.setText("lodnum");
                    }

                   
                    // check if the destination was not translated
                    if (CMtfUtil.verify(efDstColnam.getText(), "stoloc") == 0 &&
                        CMtfUtil.verify(efDstColnam.getText(), "lodnum") == 0 &&
                        CMtfUtil.verify(efDstColnam.getText(), "subnum") == 0) {

                        display.beep();
                        frmMain.promptMessageAnyKey("errInvalidDestination");
                        return CMtfUtil.reenter("");
                    }

                    // Both the column and the identifier must match for the entry to count as the
                    // source itself, so the same text under a different column is still allowed.
                    if (efSrcColnam.getText().equals(efDstColnam.getText()) &&
                        efSrcId.getText().equals(efDstId.getText())) {

                        // beep and display message
                        display.beep();
                        frmMain.promptMessageAnyKey("errDstIdSameSrcId");
                        return CMtfUtil.reenter("");
                    }

                    // For an asset move the destination asset id is taken from whichever field the
                    // identifier translated into.
                    if (CMtfUtil.verify(efAssetMove.getText(), "1") == 1) {

                        if (CMtfUtil.verify(efDstColnam.getText(), "stoloc") == 1) {
                            efDstAssetId.setText(efDstStoloc.getText());
                        }

                        if (CMtfUtil.verify(efDstColnam.getText(), "lodnum") == 1) {
                            efDstAssetId.setText(efDstLodnum.getText());
                        }

                        if (CMtfUtil.verify(efDstColnam.getText(), "subnum") == 1) {
                            efDstAssetId.setText(efDstSubnum.getText());
                        }
                    }

                    // if src location is a stage location,
                    // check that the destination location is as well
                    if (isStageTransfer) {

                        try {
                            rs = null;
                            rs = session.executeCommand(
                                "[select stgflg   " +
                                "from aremst  " +
                                "where wh_id =  '" +
                                escapeQuotes(display.getVariable("global.wh_id")) + "'" +
                                "    and arecod = (select arecod " +
                                "                    from locmst " +
                                "                   where stoloc = '" +
                                escapeQuotes(efDstStoloc.getText()) + "'" +
                                "                     and wh_id = '" +
                                escapeQuotes(display.getVariable("global.wh_id")) +
                                "')]");
                        } catch (MocaException e) {
                            // A MOCA error from the staging check leaves onFieldExit as an
                            // exception instead of becoming a reenter like the other checks.
                            throw e;
                        }

                        // With no row for the destination location the staging rule is not applied
                        // and the transfer goes on.
                        if (rs != null && rs.next()) {
                            if (!rs.getString("stgflg").equals("1")) {
                                display.beep();
                                frmMain.promptMessageAnyKey("err10437");
                                return CMtfUtil.reenter("");
                            }
                        } 
                    }

                    // Only location destinations go through the yard-to-trailer translation; on
                    // success the typed identifier is replaced by the translated location, and on
                    // failure it is kept without a message.
                    if (CMtfUtil.verify(efDstColnam.getText(), "stoloc") == 1) {
                        try {
                            rs = null;
                            retStatus = 0;
                            rs = session.executeDSQL(
                                "translate yard location to trailer location " +
                                "   where stoloc = '" + escapeQuotes(efDstStoloc.getText()) +
                                "'" + "      and wh_id  = '" +
                                escapeQuotes(display.getVariable("global.wh_id")) + "'" +
                                "      and trlr_cod = '" +
                                "STO" + "'" +
                                "      and shp_dck_flg = " + "1");
                        } catch (MocaException ex) {
                            retStatus = ex.getErrorCode();
                        }

                        if (retStatus == 0) {

                            if (rs != null && retStatus == 0)
                            {
                               retStatus = CMtfUtil.getResults(display);
                               rs = session.getGlobalMocaResults();
                            }

                            efDstId.setText(CMtfUtil.getValue(rs, "stoloc"));
                        }
                    }

                    // The logical-location check and the pickability check both use the translated
                    // destination location, so they depend on the translation steps above.
                    try {
                        rs = null;
                        retStatus = 0;
                        rs = session.executeDSQL("validate inventory at logical location where srcloc = '" +
                                             escapeQuotes(efDstStoloc.getText()) +
                                             "' and wh_id = '" +
                                             escapeQuotes(display.getVariable("global.wh_id")) +
                                                                           "'");
                    } catch (MocaException ex) {
                       retStatus = ex.getErrorCode();
                    }

                    if (retStatus != 0) {

                        // beep and display message
                        display.beep();
                        frmMain.promptMessageAnyKey("errLogicalLocation");

                        return CMtfUtil.reenter(""); // clear the field contents and reenter
                    }

                    try {
                        rs = null;
                        retStatus = 0;
                        rs = session.executeDSQL(
                            "validate inventory pickable for area " +
                            "where wh_id  = '" + escapeQuotes(display.getVariable("global.wh_id")) +
                            "' and stoloc = '" + escapeQuotes(efDstStoloc.getText()) +
                            "' and lodnum = '" + escapeQuotes(efSrcLodnum.getText()) + "'");
                    } catch (MocaException ex){
                       retStatus = ex.getErrorCode();
                    }
                    // A non-pickable destination does not reject on its own; a 0 answer to the
                    // stranded-location prompt sends the user back, and any other answer keeps the
                    // destination.
                    if (retStatus != 0) {
                        // beep and display message
                        display.beep();
                        // prompt for stranded location
                        if (frmMain.promptMessageYN("dlgStrandedLoc") == 0) {

                            frmMain.resetMessageLine();
                            // clear the field contents and reenter
                            return CMtfUtil.reenter("");
                        }
                    }

                    // A destination equal to the device code is treated as a new destination with
                    // no load or subload; otherwise only the columns below the translated level
                    // are cleared.
                    if (CMtfUtil.verify(efDstStoloc.getText(),
                               display.getVariable("global.devcod")) == 0) {
                        efNewdst.setText("1");
                        efRfdestflg.setText("0");
                        efDstLodnum.clear();
                        efDstSubnum.clear();
                    } else if (CMtfUtil.verify(efDstStoloc.getText(),
                                      display.getVariable("global.devcod")) == 1) {

                        efNewdst.setText("0");
                        efRfdestflg.setText("1");

                        if (CMtfUtil.verify(efDstColnam.getText(), "stoloc") == 1) {
                            efDstLodnum.clear();
                            efDstSubnum.clear();
                        }

                        if (CMtfUtil.verify(efDstColnam.getText(), "lodnum") == 1) {
                            efDstSubnum.clear();
                        }
                    }
                    
                    /*
                     * Determine if the destination id example LPN, Container, Wave....
                     * has an inconsistent trailer assigned.
                     */
                    try{
                        // A false result keeps the cursor on the field without clearing it, unlike
                        // the reenter paths, and a MOCA error is shown and also rejects the exit.
                        if (!CNonInventoryWrkflw.chkIncTrlrWrkflwViaIdChkIgBadId(frmMain, display,
                                                   session, efDstId.getText(),
                                                   display.getVariable(
                                                                   "global.wh_id"))) {
                            return false;
                        }
                    }catch(MocaException e){
                        frmMain.displayErrorMessage(e);
                        return false;
                    }
                    
                    // ---------------
                    // determine if destination location is full
                    // ---------------
                    try {
                        rs = null;
                        retStatus = 0;
                        rs = session.executeDSQL(
                            "[select 1    from locmst,        aremst " +
                            " where locmst.arecod = aremst.arecod" +
                            "    and locmst.wh_id  = aremst.wh_id" +
                            "    and aremst.sigflg = 1" +
                            "    and locmst.stoloc = '" + escapeQuotes(efDstStoloc.getText()) +
                            "'" + "    and locmst.locsts = '" +
                            "F" + "'" +
                            "    and locmst.wh_id  = '" +
                            escapeQuotes(display.getVariable("global.wh_id")) + "']");
                    } catch (MocaException ex) {
                    }

                    // The catch above is empty and leaves rs null on error, so the full-location
                    // notice only shows when the query succeeded; it never blocks the transfer,
                    // and the method still returns true.
                    if (rs != null && retStatus == 0)
                    {
                       frmMain.promptMessageWParms("stsLocstsFull",
                                         "Loc=" + efDstStoloc.getText());
                    }
                }
            }
            return true;
        } // end of onFieldExit
    }

    /**
     * The source check's result decides whether leaving the client id field is accepted.
     */
    private class PrtClientIdActions extends CWidgetActionAdapter {

        public boolean onFieldExit(IInteractiveWidget widget) throws Exception {

            return validateRfCaseTransferSource(widget);

        } // end of onFieldExit
    }

    private class PrtnumActions extends CWidgetActionAdapter {

        public boolean onFieldExit(IInteractiveWidget widget) throws Exception {

            // When the 3PL policy is not Y the source is checked here once a part number is
            // present; otherwise the client id field's exit does it.
            if (CMtfUtil.verify(display.getVariable("INIT_POLICIES.is3plinstalled"),
                       "Y") == 0) {
                if (CMtfUtil.length(efPrtnum) == 1) {
                    validateRfCaseTransferSource(widget);
                }
            }
            // The indicator is refreshed on every exit, and the exit is always accepted whatever
            // the source check returned.
            setPrtnumIndicator();
            return true;
        }
    }
}
