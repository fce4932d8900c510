package com.belberen.wmd.formlogic;

import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.mtf.CMtfUtil;
import com.belberen.mtf.MtfConstants;
import com.belberen.mtf.foundation.presentation.AFormLogic;
import com.belberen.mtf.foundation.presentation.CWidgetActionAdapter;
import com.belberen.mtf.foundation.presentation.ICommand;
import com.belberen.mtf.foundation.presentation.IEntryField;
import com.belberen.mtf.foundation.presentation.IInteractiveWidget;
import com.belberen.wmd.mtfutil.CNonInventoryWrkflw;
import com.belberen.wmd.mtfutil.CWmdMtfUtil;
import com.belberen.wmd.mtfutil.FormUtils;

public class UndirTransfer extends AFormLogic
{
    public IEntryField efUomCod;

    public IEntryField efLotnum;
    
    public IEntryField efSupLotnum;

    public IEntryField efOrgcod;

    public IEntryField efSupnum;

    public IEntryField efUntqty;

    public IEntryField efLotflg;
    
    public IEntryField efSupLotflg;

    public IEntryField efRevflg;
    public IEntryField efOrgflg;
    
    public IEntryField efPartialflg;

    public IEntryField efInvsts;

    public ICommand cmdFkeyHold;

    public IEntryField efSrcBldgId;
    public IEntryField efSrcArecod;
    public IEntryField efSrcStoloc;
    public IEntryField efSrcLodnum;

    public IEntryField efSrcDistroId;

    public IEntryField efSrcAssetId;

    public IEntryField efPrtClientId;

    public IEntryField efRevlvl;

    public IEntryField efPrtnum;

    public IEntryField efAssetMove;

    public IEntryField efSrcId;

    public IEntryField efSrcIdTranslated;

    public IEntryField efWrkref;

    public IEntryField efSrcColnam;

    public IEntryField efSrcInvtid;

    public IEntryField efTrkCnsgCod;

    public IEntryField efCnsgPart;

    public IEntryField efPdflg;

    public IEntryField efPicksExist;

    public IEntryField efPrtnumInd;

    public IEntryField efDteCode;

    public IEntryField efManDte;

    public IEntryField efExpireDte;

    public IEntryField efPalletctlflg;

    public IEntryField efPalctlSrcId;

    public IEntryField efSrcUntqty;

    /**
     * The shared utility is read from the session's global object map when the form logic is
     * created.
     */
    public CWmdMtfUtil wmdMtf = (CWmdMtfUtil) session.getGlobalObjMap().get (
            "WMDMTF");

    public IEntryField efCatchCod;

    public IEntryField efSrcCatchQty;

    public IEntryField efJunk;
    
    /**
     * This is true when the source is in a staging area and has a pick movement. It is mirrored in
     * global.is_stage_xfr as "1" or "0".
     */
    private boolean isStageTransfer;

    /**
     * Doubles single quotes so a value can sit inside a single-quoted literal in a command string,
     * e.g. AB'C becomes AB''C. Null is returned unchanged.
     */
    private static String quoteValue(String value)
    {
        return (value == null) ? null : value.replace("'", "''");
    }

    
    private class PrtnumActions extends CWidgetActionAdapter
    {
        // ////////////////////////////////////////////////////////////////////////
        //
        // description: Without 3PL and with a part number entered, the
        // transfer source is validated; otherwise the part number indicator
        // is refreshed.
        //
        // ////////////////////////////////////////////////////////////////////////

        public boolean onFieldExit(IInteractiveWidget _ef) throws Exception
        {
            if (((CMtfUtil.verify(display.getVariable("INIT_POLICIES."
                    + "is3plinstalled"), "Y") == 0)) && ((CMtfUtil.length((efPrtnum)) == 1)))
            {

                // The source is validated here only when 3PL is not installed and a part number
                // was entered.
                return (validateRfTransferSource(_ef));

            }

            // Calls Part Number Indicator function to display indicator
            setPrtnumIndicator();

            return (true);
        }
    }

    private class EfActions extends CWidgetActionAdapter
    {
        // ////////////////////////////////////////////////////////////////////////
        //
        // description: Validates the transfer source when the field is left.
        //
        // ////////////////////////////////////////////////////////////////////////

        public boolean onFieldExit(IInteractiveWidget iw) throws Exception
        {
            return (validateRfTransferSource(iw));
        }
    }

    
    private class PrtClientIdActions extends CWidgetActionAdapter
    {
        // ////////////////////////////////////////////////////////////////////////
        //
        // description: Validate the client for the user.
        //
        // ////////////////////////////////////////////////////////////////////////

        public boolean onFieldExit(IInteractiveWidget _ef) throws Exception
        {

            // Executing the DSQL statement named:
            // validate client for user
            int retStatus = 0;
            try
            {
                retStatus = 0;
                // The client is validated for this warehouse and user before the source is checked
                // again.
                session.executeDSQL("validate client for user" +
                        "   where client_id='" +
                        quoteValue(efPrtClientId.getText()) + "'" + "     and wh_id='" +
                        display.getVariable("global.wh_id") + "'" +
                        "     and usr_id='" +
                        display.getVariable("global.usr_id") + "'");
            }
            catch (MocaException e)
            {
                retStatus = e.getErrorCode();
            }
            // If there is an error, display it and return to the form with a
            // reenter status.
            if (retStatus != 0)
            {
                frmMain.displayErrorMessage();
                return (CMtfUtil.reenter(""));
            }

            // The source is validated again so the chosen client is taken into account.
            return (validateRfTransferSource(_ef));

        }
    }

    

    
    private class SrcIdActions extends CWidgetActionAdapter
    {
        // ////////////////////////////////////////////////////////////
        //
        // Description: These Actions get the appropriate information on lpn
        // that was entered by the user.
        //
        // //////////////////////////////////////////////////////////

        public boolean onFieldExit(IInteractiveWidget _ef) throws Exception
        {

            // The widget identifier reaches loadInfo, which uses it only for the UDIA display.
            return (loadInfo(_ef.getIdentifier()));

        }
    }
    
    /**
     * Loads the entered source, validates it and fills the form. It then sets which fields are
     * shown, locked or required for a full, partial or asset move. The steps run in order, and a
     * later step may overwrite a field set by an earlier one. It returns false, or the reenter
     * result, to keep the user on the form.
     */
    public boolean loadInfo(String id) throws Exception
    {

        // Executing the DSQL statement named:
        // translate yard location to trailer location
        AFormLogic newFrm = null;
        MocaResults rs = session.getGlobalMocaResults();
        int retStatus = 0;
        try
        {
            rs = null;
            retStatus = 0;
            // A yard location given as the source is replaced by its trailer storage location.
            // When the lookup fails, the entered identifier is kept as typed.
            rs = session.executeDSQL("translate yard location to trailer location"
                    + "    where stoloc = '"
                    + quoteValue(efSrcId.getText())
                    + "'"
                    + "      and wh_id  = '"
                    + display.getVariable("global.wh_id")
                    + "'"
                    + "      and trlr_cod = '"
                    + "STO"
                    +
                    "'"
                    +
                    "      and shp_dck_flg = "
                    +
                    "1");
        }
        catch (MocaException e)
        {
            retStatus = e.getErrorCode();
        }

        if (retStatus == 0)
        {
            if (rs != null && ((retStatus == 0)))
            {

                retStatus = CMtfUtil.getResults(display);

                rs = session.getGlobalMocaResults();
            }

            efSrcId.setText((CMtfUtil.getValue(rs, "stoloc")));
        }

        // This holds the identifier after yard translation. Lines 1060 and 1065 overwrite it with
        // the location or load when the source column says which one applies.
        efSrcIdTranslated.setText(efSrcId.getText());

        // Executing the DSQL statement named:
        // validate rf transfer source

        try
        {
            rs = null;
            retStatus = 0;

            // After a threshold split, the source is also constrained by the work reference.
            // Supplier lot is then locked.
            if (CMtfUtil.verify(display
                    .getVariable("UNDIR_TRANSFER.prevForm"),
                    "THRESH_SPLIT") == 1)
            {

                rs = session
                        .executeDSQL("validate rf transfer source" +
                                "   where invtid = '" +
                                quoteValue(efSrcId.getText()) + "'" + "     and wrkref = '" +
                                quoteValue(efWrkref.getText()) + "'" +
                                "     and wh_id = '" +
                                display.getVariable("global.wh_id") + "'");

                efSupLotnum.setEnabled(false);

            }
            else
            {
                rs = session.executeDSQL("validate rf transfer source" +
                        "   where invtid = '" +
                        quoteValue(efSrcId.getText()) + "'" + "     and wh_id = '" +
                        display.getVariable("global.wh_id") + "'");

            }
        }
        catch (MocaException e)
        {
            retStatus = e.getErrorCode();
        }
        // If there is an error, display it and return to the form with a
        // reenter status.
        if (retStatus != 0)
        {
            display.beep();
            frmMain.displayErrorMessage();
            return (CMtfUtil.reenter(""));
        }
        if (rs != null && ((retStatus == 0)))
        {

            retStatus = CMtfUtil.getResults(display);

            // Results are re-read from the session after getResults, and the field values below
            // come from this set.
            rs = session.getGlobalMocaResults();
        }

        // Stop when the identifier fails the incomplete trailer workflow check
        try
        {
            // This runs before any field is filled, so a failed trailer workflow check leaves the
            // form as it was.
            if (!CNonInventoryWrkflw.chkIncTrlrWrkflwViaIdChkIgBadId(
                    frmMain,
                    display,
                    session,
                    efSrcId.getText(),
                    display.getVariable("global.wh_id")))
            {
                return false;
            }
        }
        catch (MocaException e)
        {
            frmMain.displayErrorMessage(e);
            return false;
        }

        efSrcColnam.setText((CMtfUtil.getValue(rs, "colnam")));
        efSrcBldgId.setText((CMtfUtil.getValue(rs, "bldg_id")));
        efSrcArecod.setText((CMtfUtil.getValue(rs, "arecod")));
        efSrcStoloc.setText((CMtfUtil.getValue(rs, "stoloc")));
        efSrcLodnum.setText((CMtfUtil.getValue(rs, "lodnum")));
        efSrcDistroId.setText((CMtfUtil.getValue(rs, "distro_id")));
        efSrcAssetId.setText((CMtfUtil.getValue(rs, "asset_id")));
        efInvsts.setText((CMtfUtil.getValue(rs, "invsts")));
        efLotnum.setText((CMtfUtil.getValue(rs, "lotnum")));
        efSupLotnum.setText(rs.getString("sup_lotnum"));
        efRevlvl.setText((CMtfUtil.getValue(rs, "revlvl")));
        efOrgcod.setText((CMtfUtil.getValue(rs, "orgcod")));
        efSupnum.setText((CMtfUtil.getValue(rs, "supnum")));

        // After a threshold split, the quantity already on the form is kept rather than replaced
        // by the inventory quantity.
        if (CMtfUtil.verify(display
                .getVariable("UNDIR_TRANSFER.prevForm"),
                "THRESH_SPLIT") == 0)
        {
            efUntqty.setText((CMtfUtil.getValue(rs, "untqty")));

        }

        efUomCod.setText((CMtfUtil.getValue(rs, "uomcod")));

        efLotflg.setText((CMtfUtil.getValue(rs, "lotflg")));
        efSupLotflg.setText(rs.getString("sup_lot_flg"));
        efRevflg.setText((CMtfUtil.getValue(rs, "revflg")));
        efOrgflg.setText((CMtfUtil.getValue(rs, "orgflg")));
        efCatchCod.setText((CMtfUtil.getValue(rs, "catch_cod")));

        efPartialflg.setText((CMtfUtil.getValue(rs, "partialflg")));

        if ((CMtfUtil.verify(display
                .getVariable("UNDIR_TRANSFER.prevForm"),
                "THRESH_SPLIT") == 1))
        {

            // A threshold split is always a partial move.
            efPartialflg.setText("1");
        }

        efPdflg.setText((CMtfUtil.getValue(rs, "pdflg")));
        efPicksExist.setText((CMtfUtil.getValue(rs, "picks_exist")));
        efPrtClientId.setText((CMtfUtil.getValue(rs, "prt_client_id")));
        efPrtnum.setText((CMtfUtil.getValue(rs, "prtnum")));

        // Calls Part Number Indicator function to display indicator
        setPrtnumIndicator();

        // The source quantity is always taken from the inventory, even when line 351 is skipped,
        // so it keeps the full on-hand amount.
        efSrcUntqty.setText((CMtfUtil.getValue(rs, "untqty")));

        efSrcCatchQty.setText((CMtfUtil.getValue(rs, "catch_qty")));

        efDteCode.setText(rs.getString("dte_code"));
        efManDte.setText(rs.getString("mandte"));
        efExpireDte.setText(rs.getString("expire_dte"));

        // The raw dates set above are replaced here with the custom display format. Only this
        // value remains.
        efManDte.setText(wmdMtf.getDateInCustomFormat("mandte",
                rs.getString("mandte"), "UNDIR_TRANSFER"));
        efExpireDte.setText(wmdMtf.getDateInCustomFormat("expire_dte",
                rs.getString("expire_dte"), "UNDIR_TRANSFER"));

        // Load the UDIA values from the results
        loadUdia(rs);

        

        try
        {
            rs = null;
            rs = session
                    .executeCommand("[select stgflg" +
                            "   from aremst" + "  where wh_id =  '" +
                            display.getVariable("global.wh_id") + "'" +
                            "    and arecod ='" +
                            quoteValue(efSrcArecod.getText()) +
                            "']");
        }
        catch (MocaException e)
        {
            throw e;
        }
        // If the area row is not found, neither the stage flag nor global.is_stage_xfr is changed,
        // so both keep their previous values.
        if (rs != null && (rs.next()))
        {

            // Only staging areas can give a stage transfer.
            if (rs.getString("stgflg").equals("1"))
            {
                try
                {
                    rs = null;
                    // The query finds the latest pick movement of the combination that holds the
                    // load, subload or detail. An exception means there is none.
                    rs = session
                            .executeCommand("[select 1" +
                                    "    from pckmov pm," +
                                    "        pckwrk_dtl pw," +
                                    "         invsub s," +
                                    "         invdtl dt" +
                                    "   where pm.seqnum = " +
                                    "(select max (seqnum)" +
                                    "                        from pckmov" +
                                    "                       where cmbcod = pm" +
                                    ".cmbcod)" +
                                    "     and pm.cmbcod = pw.cmbcod" +
                                    "     and pw" +
                                    ".wrkref = dt.wrkref" +
                                    "     and dt.subnum = s.subnum" +
                                    "     and ((s.subnum = '" +
                                    quoteValue(efSrcLodnum.getText()) + "')" +
                                    "          or (s.lodnum = '" +
                                    quoteValue(efSrcLodnum.getText()) + "')" +
                                    "          or (dt" +
                                    ".dtlnum = '" + quoteValue(efSrcLodnum.getText()) + "'))]");
                    isStageTransfer = true;
                    // The stage state is also published as a global variable so other forms can
                    // read it.
                    display.setVariable("global.is_stage_xfr", "1");
                }
                catch (MocaException ex)
                {
                    // no pick movement found for the load, so this is not a
                    // stage transfer
                    isStageTransfer = false;
                    display.setVariable("global.is_stage_xfr", "0");
                }

            }
            else
            {

                // the area is not a staging area
                isStageTransfer = false;
                display.setVariable("global.is_stage_xfr", "0");

            }
        }
        try
        {
            rs = null;
            retStatus = 0;
            rs = session
                    .executeDSQL("[select asnflg" +
                            "    from invdtl, invsub" +
                            "  where invdtl.subnum = invsub.subnum" +
                            "     and invsub.lodnum ='" +
                            quoteValue(efSrcLodnum.getText()) +
                            "']");
        }
        catch (MocaException e)
        {
            retStatus = e.getErrorCode();
        }

        // Only the first detail row of the load decides whether the ASN check applies.
        if ((rs != null) && (rs.next()))
        {
            if (rs.getString("asnflg").equals("1"))
            {
                try
                {
                    rs = null;
                    retStatus = 0;
                    // For an expected-receipt area, the receiving truck named by the source
                    // location must have a trailer. That trailer needs a yard location in this
                    // warehouse and a status outside L, C, EX and D. Only the last select has no
                    // catch, so a trailer that fails it raises the error below.
                    rs = session
                            .executeDSQL("[select expflg" +
                                    "    from aremst" +
                                    "   where arecod = '" +
                                    quoteValue(efSrcArecod.getText()) +
                                    "'" +
                                    "    and wh_id =  '" +
                                    display.getVariable("global.wh_id") + "'" +
                                    "]catch(-1403) |" +
                                    "if (@? = 0 and @expflg = 1) { " +
                                    "    [select trlr_id " +
                                    "       from rcvtrk " +
                                    "      where trknum = '" +
                                    quoteValue(efSrcStoloc.getText()) + "'" +
                                    "        and trlr_id is not null" +
                                    "        and wh_id = '" +
                                    display.getVariable("global.wh_id") + "'" +
                                    "    ]catch(-1403)" + "    |" +
                                    "    if (@? = 0)     { " +
                                    "        [select yard_loc " +
                                    "           from trlr " +
                                    "          where trlr_id = @trlr_id " +
                                    "            and yard_loc is not null" +
                                    "            and trlr_stat not in( '" +

                                    "L" + "','" + "C" + "','" + "EX" + "','" + "D" + "')" +
                                    "            and yard_loc_wh_id = '" +
                                    display.getVariable("global.wh_id") + "']" +
                                    "    } " + "} ");

                }
                catch (MocaException e)
                {
                    retStatus = e.getErrorCode();
                }
                if ((retStatus != 0))
                {
                    // The whole form is cleared and the entry is abandoned, not re-entered.
                    frmMain.promptMessageAnyKey("errInvalidTrlrStat");
                    frmMain.clearForm();
                    return (false);
                }

            }
        }

        try
        {
            rs = null;
            retStatus = 0;
            // With no load number, held inventory is looked up by storage location.
            if (!(efSrcLodnum.getText().equals("")))
            {

                rs = session.executeDSQL("list held inventory" +
                        "    where lodnum = '" +
                        quoteValue(efSrcLodnum.getText()) + "'" + "      and wh_id = '" +
                        display.getVariable("global.wh_id") + "'");

            }
            else
            {
                rs = session.executeDSQL("list held inventory" +
                        "    where stoloc = '" +
                        quoteValue(efSrcStoloc.getText()) + "'" + "      and wh_id = '" +
                        display.getVariable("global.wh_id") + "'");

            }
        }
        catch (MocaException e)
        {
            retStatus = e.getErrorCode();
        }
        // Held inventory found: offer the hold key.
        if (retStatus == 0)
        {
            cmdFkeyHold.setEnabled(true);
            cmdFkeyHold.setVisible(true);
            // The hold detail form is shown only when the policy flag is 1. It receives the source
            // identifier after yard translation.
            if ((CMtfUtil.verify(display
                    .getVariable("INIT_POLICIES.show_hold_dtl_flg"),
                    "1") == 1))
            {

                display.setVariable("HOLD_DETAIL.invtid",
                        efSrcId.getText());

                newFrm = display
                        .createFormLogic("HOLD_DETAIL", MtfConstants.EFlow.SHOW_FORM);
                newFrm.run();
            }
        }
        else
        {
            cmdFkeyHold.setEnabled(false);
            cmdFkeyHold.setVisible(false);
        }

        
        
        // Carrier move work is processed only in non-directed mode and only for a non-blank load.
        // A failure stops the entry without a reenter status.
        if (display.getVariable("global.directed_mode").equals("N") && efSrcLodnum.getText() != null && efSrcLodnum.getText().trim().length() > 0)
        {
            // Executing the DSQL statement named:
            // process work for carrier move assignments
            try
            {
                rs = null;
                retStatus = 0;
                rs = session
                        .executeDSQL("process work for carrier move assignments" +
                                "     where invtid = '" +
                                quoteValue(efSrcLodnum.getText()) + "'" +
                                "      and wh_id = '" +
                                display.getVariable("global.wh_id") + "'" +
                                "      and usr_id ='" +
                                display.getVariable("global.usr_id") +
                                "'");

            }
            catch (MocaException e)
            {
                display.beep();
                frmMain.displayErrorMessage(e);
                return (false);
            }
            
            
        }

        // The default of 0 applies when pallet control is not installed, so the check at line 652
        // is then always skipped.
        efPalletctlflg.setText("0");
        if ((CMtfUtil.verify(display
                .getVariable("INIT_POLICIES.ispalletctlinstalled"),
                "1") == 1)) {
            // The pallet-control identifier is the load number, or the location when the source
            // was identified by location and has no load.
            efPalctlSrcId.setText(efSrcLodnum.getText());

            if ((CMtfUtil.verify(efSrcColnam.getText(), "stoloc") == 1) && (CMtfUtil.length((efSrcLodnum)) == 0)) {
                efPalctlSrcId.setText(efSrcStoloc.getText());
            }

            try {
                rs = null;
                retStatus = 0;
                rs = session.executeDSQL("validate identifier for palletctl" +
                        "   where invtid = '" +
                        quoteValue(efPalctlSrcId.getText()) + "'" + "     and wh_id = '" +
                        display.getVariable("global.wh_id") + "'");

            } catch (MocaException e) {
                retStatus = e.getErrorCode();
            }
            // A failed pallet-control validation keeps the user on the field.
            if (retStatus != 0) {
                display.beep();
                frmMain.displayErrorMessage();

                return (CMtfUtil.reenter(""));
            }
            if (rs != null && ((retStatus == 0))) {

                retStatus = CMtfUtil.getResults(display);

                rs = session.getGlobalMocaResults();
            }
            efPalletctlflg.setText((CMtfUtil.getValue(rs, "palletctlflg")));

        }

        if ((CMtfUtil.verify(efPalletctlflg.getText(), "1") == 1)) {

            // A pallet-controlled location entered without a load is rejected, because the move
            // would have to name a load.
            if ((CMtfUtil.verify(efSrcColnam.getText(), "stoloc") == 1) && (CMtfUtil.length((efSrcLodnum)) == 0)) {
                frmMain.promptMessageAnyKey("errLocHasPltctlInv");
                return (CMtfUtil.reenter(""));
            }

            // Pallet-controlled inventory is always moved whole here, unless the menu parameter
            // below sets the partial flag again.
            efPartialflg.setText("0");
        }

        if ((CMtfUtil.verify(efPicksExist.getText(), "1") == 1)) {
            int resp = frmMain.promptMessageYN("dlgPicksExist");
            // A response of 0 clears the form and leaves the part indicator set to "*".
            if (resp == 0) {
                frmMain.clearForm();
                efPrtnumInd.setText("*");
                return (CMtfUtil.reenter(""));
            }

        }

        // The menu parameter is applied after the THRESH_SPLIT and pallet-control settings, so it
        // wins. For example, THRESH_SPLIT sets 1, pallet control sets 0, then PART_INV_MOVE sets
        // 1, so the final partial flag is 1.
        if (display.getVariable("UNDIR_MENU.exec_parm")
                .equals("FULL_INV_MOVE")) {
            efPartialflg.setText("0");
        } else if (display.getVariable("UNDIR_MENU.exec_parm")
                .equals("PART_INV_MOVE")) {
            efPartialflg.setText("1");
        }
        // Executing the DSQL statement named:
        // validate client for user
        rs = null;
        retStatus = 0;
        try {
            // The client is checked again because it now comes from the source inventory rather
            // than from user entry.
            rs = session.executeDSQL("validate client for user" +
                    "   where client_id='" +
                    quoteValue(efPrtClientId.getText()) + "'" + "     and wh_id='" +
                    display.getVariable("global.wh_id") + "'" +
                    "     and usr_id='" +
                    display.getVariable("global.usr_id") + "'");

        } catch (MocaException e) {
            retStatus = e.getErrorCode();
        }
        // If there is an error, display it and return to the form with a
        // reenter status.
        if (retStatus != 0) {

            frmMain.displayErrorMessage();

            return (CMtfUtil.reenter(""));
        }
        // With no asset, this is an ordinary inventory move. The load number is then used as the
        // asset identifier.
        if (CMtfUtil.length(efSrcAssetId) == 0) {
            efAssetMove.setText("0");
            efSrcAssetId.setText(efSrcLodnum.getText());
            // Full move: every value comes from the inventory, so each field is shown read-only
            // and not required.
            if ((CMtfUtil.verify(efPartialflg.getText(), "0") == 1))
            {
                // Part number is captured.
                efPrtnum.setEnabled(false);
                efPrtnum.setVisible(true);
                efPrtnum.setEntryRequired(false);
                
                // Client ID is captured.
                efPrtClientId.setEnabled(false);
                efPrtClientId.setVisible(true);
                efPrtClientId.setEntryRequired(false);
                
                // Status is captured.
                efInvsts.setEnabled(false);
                efInvsts.setVisible(true);
                efInvsts.setEntryRequired(false);
                
                // Supplier is captured.
                efSupnum.setEnabled(false);
                efSupnum.setVisible(true);
                efSupnum.setEntryRequired(false);
                
                // U/M is captured.
                efUomCod.setEnabled(false);
                efUomCod.setVisible(true);
                efUomCod.setEntryRequired(false);
                
                // Lot
                if (CMtfUtil.verify(efLotflg.getText(), "1") == 1)
                {
                    efLotnum.setEnabled(false);
                    efLotnum.setVisible(true);
                    efLotnum.setEntryRequired(false);
                }
                else if (CMtfUtil.verify(efLotflg.getText(), "1") == 0)
                {
                    efLotnum.setVisible(false);
                }

                // Supplier Lot
                if ("1".equals(efSupLotflg.getText()))
                {
                    efSupLotnum.setEnabled(false);
                    efSupLotnum.setVisible(true);
                    efSupLotnum.setEntryRequired(false);
                }
                else
                {
                    efSupLotnum.setVisible(false);
                }

                    
                // Revision
                if (CMtfUtil.verify(efRevflg.getText(), "1") == 1)
                {
                    efRevlvl.setEnabled(false);
                    efRevlvl.setVisible(true);
                    efRevlvl.setEntryRequired(false);
                }
                else if (CMtfUtil.verify(efRevflg.getText(), "1") == 0)
                {
                    efRevlvl.setVisible(false);
                }

                // Origin
                if (CMtfUtil.verify(efOrgflg.getText(), "1") == 1)
                {
                    efOrgcod.setEnabled(false);
                    efOrgcod.setVisible(true);
                    efOrgcod.setEntryRequired(false);
                }
                else if (CMtfUtil.verify(efOrgflg.getText(), "1") == 0)
                {
                    efOrgcod.setVisible(false);
                }

                // Quantity is captured.
                efUntqty.setEnabled(false);
                efUntqty.setVisible(true);
                efUntqty.setEntryRequired(false);
                
                
                if (efDteCode.getText().length() > 0)
                {
                    // Date code B shows both dates, M only the manufacture date, and E only the
                    // expiry date. An empty code hides both.
                    if (efDteCode.getText().equals("B")
                            || efDteCode.getText().equals("M"))
                    {
                        efManDte.setEnabled(false);
                        efManDte.setVisible(true);
                        efManDte.setEntryRequired(false);
                        if (efDteCode.getText().equals("M"))
                        {
                            efExpireDte.setVisible(false);
                        }
                    }

                    if (efDteCode.getText().equals("B")
                            || efDteCode.getText().equals("E"))
                    {
                        efExpireDte.setEnabled(false);
                        efExpireDte.setVisible(true);
                        efExpireDte.setEntryRequired(false);
                        if (efDteCode.getText().equals("E"))
                        {
                            efManDte.setVisible(false);
                        }
                    }
                }
                else
                {
                    efManDte.setVisible(false);
                    efExpireDte.setVisible(false);
                }
            }
            // Partial move - fields without a value can be entered.
            else if ((CMtfUtil.verify(efPartialflg.getText(), "0") == 0))
            {
                // Part number is captured.
                if ((CMtfUtil.length(efPrtnum) == 1))
                {
                    efPrtnum.setEnabled(false);
                    efPrtnum.setVisible(true);
                    efPrtnum.setEntryRequired(false);
                }
                else if ((CMtfUtil.length(efPrtnum) == 0))
                {
                    efPrtnum.setEnabled(true);
                    efPrtnum.setVisible(true);
                    efPrtnum.setEntryRequired(false);
                }
                
                // Client ID is captured.
                if ((CMtfUtil.verify(display
                    .getVariable("INIT_POLICIES.is3plinstalled"),
                    "Y") == 1))
                {
                    if ((CMtfUtil.length(efPrtClientId) == 1))
                    {
                        efPrtClientId.setEnabled(false);
                        efPrtClientId.setVisible(true);
                        efPrtClientId.setEntryRequired(false);
                    }
                    else if ((CMtfUtil
                        .length(efPrtClientId) == 0))
                    {
                        efPrtClientId.setEnabled(true);
                        efPrtClientId.setVisible(true);
                        efPrtClientId.setEntryRequired(false);
                    }
                }

                // Status is captured.
                if ((CMtfUtil.length(efInvsts) == 1))
                {
                    efInvsts.setEnabled(false);
                    efInvsts.setVisible(true);
                    efInvsts.setEntryRequired(false);
                }
                else if ((CMtfUtil.length(efInvsts) == 0))
                {
                    efInvsts.setEnabled(true);
                    efInvsts.setVisible(true);
                    efInvsts.setEntryRequired(false);
                }
                
                // U/M is captured.
                efUomCod.setEnabled(true);
                efUomCod.setVisible(true);
                efUomCod.setEntryRequired(true);
                
                // Lot
                if (CMtfUtil.verify(efLotflg.getText(), "1") == 1)
                {
                    if ((CMtfUtil.length(efLotnum) == 1))
                    {
                        efLotnum.setEnabled(false);
                        efLotnum.setVisible(true);
                        efLotnum.setEntryRequired(false);
                    }
                    else if ((CMtfUtil.length(efLotnum) == 0))
                    {
                        efLotnum.setEnabled(true);
                        efLotnum.setVisible(true);
                        efLotnum.setEntryRequired(false);
                    }
                }
                else if (CMtfUtil.verify(efLotflg.getText(), "1") == 0)
                {
                    // Values hidden by a flag of 0 are cleared in a partial move so that they are
                    // not carried into the transfer.
                    efLotnum.clear();
                    efLotnum.setVisible(false);
                }

                // Supplier Lot
                if ("1".equals(efSupLotflg.getText()))
                {
                    if (!isEntryFieldEmpty(efSupLotnum))
                    {
                        efSupLotnum.setEnabled(false);
                        efSupLotnum.setVisible(true);
                        efSupLotnum.setEntryRequired(false);
                    }
                    else
                    {
                        efSupLotnum.setEnabled(true);
                        efSupLotnum.setVisible(true);
                        efSupLotnum.setEntryRequired(false);
                    }
                    
                }
                else
                {
                    efSupLotnum.clear();
                    efSupLotnum.setVisible(false);
                }
                
                // Revision
                if (CMtfUtil.verify(efRevflg.getText(), "1") == 1)
                {
                    if ((CMtfUtil.length(efRevlvl) == 1))
                    {
                        efRevlvl.setEnabled(false);
                        efRevlvl.setVisible(true);
                        efRevlvl.setEntryRequired(false);
                    }
                    else if ((CMtfUtil.length(efRevlvl) == 0))
                    {
                        efRevlvl.setEnabled(true);
                        efRevlvl.setVisible(true);
                        efRevlvl.setEntryRequired(false);
                    }
                }
                else if (CMtfUtil.verify(efRevflg.getText(), "1") == 0)
                {
                    efRevlvl.clear();
                    efRevlvl.setVisible(false);
                }

                // Origin
                if (CMtfUtil.verify(efOrgflg.getText(), "1") == 1)
                {
                    if ((CMtfUtil.length(efOrgcod) == 1))
                    {
                        efOrgcod.setEnabled(false);
                        efOrgcod.setVisible(true);
                        efOrgcod.setEntryRequired(false);
                    }
                    else if ((CMtfUtil.length(efOrgcod) == 0))
                    {
                        efOrgcod.setEnabled(true);
                        efOrgcod.setVisible(true);
                        efOrgcod.setEntryRequired(false);
                    }
                }
                else if (CMtfUtil.verify(efOrgflg.getText(), "1") == 0)
                {
                    efOrgcod.clear();
                    efOrgcod.setVisible(false);

                }

                // Supplier is captured.
                if ((CMtfUtil.length(efSupnum) == 1))
                {
                    efSupnum.setEnabled(false);
                    efSupnum.setVisible(true);
                    efSupnum.setEntryRequired(false);
                }
                else if ((CMtfUtil.length(efSupnum) == 0))
                {
                    efSupnum.setEnabled(true);
                    efSupnum.setVisible(true);
                    efSupnum.setEntryRequired(false);
                }

                // Quantity is captured.
                efUntqty.setEnabled(true);
                efUntqty.setVisible(true);
                efUntqty.setEntryRequired(false);  
                
                

                performDateCodeActions();

            }

            // Look up the supplier consignment tracking code
            try
            {
                rs = null;
                retStatus = 0;
                // The outer join still returns the supplier row when there is no part-level
                // consignment override. The part number then comes back empty.
                rs = session
                        .executeDSQL("[select supmst.trk_cnsg_cod," +
                                "        sup_prt_cnsg_ovr.prtnum" +
                                "   into :trk_cnsg_cod," +
                                "        :cnsg_part" +
                                "   from supmst" +
                                " left outer join sup_prt_cnsg_ovr" +
                                " on sup_prt_cnsg_ovr.supnum = supmst.supnum" +
                                "    and sup_prt_cnsg_ovr.client_id = supmst.client_id" +
                                "    and sup_prt_cnsg_ovr.prtnum = '" +
                                quoteValue(efPrtnum.getText()) +
                                "'" +
                                "    and sup_prt_cnsg_ovr.prt_client_id = supmst.client_id" +
                                "    and sup_prt_cnsg_ovr.wh_id = '" +
                                display.getVariable("global.wh_id") +
                                "'" +
                                "  where supmst.supnum = '" +
                                quoteValue(efSupnum.getText()) + "'" +
                                "    and supmst.client_id = '" +
                                quoteValue(efPrtClientId.getText()) +
                                "']");

            }
            catch (MocaException e)
            {
                retStatus = e.getErrorCode();
            }
            if (rs != null && ((retStatus == 0)))
            {

                retStatus = CMtfUtil.getResults(display);
                rs = session.getGlobalMocaResults();
            }

            // Supplier is hidden for TRKNONE, for TRKPARTS without an override for this part, for
            // TRKPRTSEXPT with one, and whenever the lookup fails.
            if ((retStatus == 0))
            {
                if ((CMtfUtil
                        .verify(efTrkCnsgCod.getText(), "TRKNONE") == 1))
                {

                    efSupnum.setVisible(false);
                }
                if ((CMtfUtil.verify(efTrkCnsgCod.getText(), "TRKPARTS") == 1) &&
                    ((CMtfUtil.length(efCnsgPart) == 0)))
                {
                    
                    efSupnum.setVisible(false);
                }
                if ((CMtfUtil.verify(efTrkCnsgCod.getText(),
                        "TRKPRTSEXPT") == 1) &&
                    ((CMtfUtil.length(efCnsgPart) == 1)))
                {
                    
                    efSupnum.setVisible(false);
                }

            }
            else if ((retStatus != 0))
            {
                efSupnum.setVisible(false);
            }

            // The source column decides whether the invtid sent on is the location or the load
            // number.
            if ((CMtfUtil.verify(efSrcColnam.getText(), "stoloc") == 1))
            {
                efSrcInvtid.setText(efSrcStoloc.getText());
                efSrcIdTranslated.setText(efSrcStoloc.getText());
            }
            if ((CMtfUtil.verify(efSrcColnam.getText(), "lodnum") == 1))
            {
                efSrcInvtid.setText(efSrcLodnum.getText());
                efSrcIdTranslated.setText(efSrcLodnum.getText());

                if ((FormUtils.isDistroEnabled(session, display
                        .getVariable("global.wh_id"))))
                {
                    try
                    {
                        rs = null;
                        retStatus = 0;
                        rs = session
                                .executeDSQL("validate rf load for transfer" +
                                        "   where lodnum = '" +
                                        quoteValue(efSrcLodnum.getText()) +
                                        "'" +
                                        "     and wh_id = '" +
                                        display.getVariable("global.wh_id") +
                                        "' ");

                    }
                    catch (MocaException e)
                    {
                        retStatus = e.getErrorCode();
                    }

                    // A load that fails distribution validation restarts the transfer form.
                    if (retStatus != 0)
                    {

                        frmMain.displayErrorMessage();

                        newFrm = display
                                .createFormLogic("UNDIR_TRANSFER");
                        newFrm.run();
                    }
                }

                // The next-hop split is skipped after a threshold split.
                if (CMtfUtil.verify(display
                        .getVariable("UNDIR_TRANSFER.prevForm"),
                        "THRESH_SPLIT") == 0)
                {
                    try
                    {

                        rs = null;
                        retStatus = 0;
                        rs = session
                                .executeDSQL("process inventory move split for next hop" +
                                        "  where lodnum = '" +
                                        quoteValue(efSrcLodnum.getText()) +
                                        "'" +
                                        "    and wh_id = '" +
                                        display.getVariable("global.wh_id") +
                                        "'" +
                                        "   into :LOAD_SPLIT_DISPLAY.orglod," +
                                        "        :LOAD_SPLIT_DISPLAY.lodnum," +
                                        "        :LOAD_SPLIT_DISPLAY.srcloc," +
                                        "        :LOAD_SPLIT_DISPLAY.stoloc," +
                                        "        :LOAD_SPLIT_DISPLAY.prtnum," +
                                        "        :junk," +
                                        "        :junk," +
                                        "        :junk," +
                                        "        :junk," +
                                        "        :LOAD_SPLIT_DISPLAY.totqty ");

                    }
                    catch (MocaException e)
                    {
                        retStatus = e.getErrorCode();
                    }
                    if (rs != null && ((retStatus == 0)))
                    {

                        retStatus = CMtfUtil.getResults(display);

                        // A returned load number that differs from the original means the load was
                        // split, so the split details are shown first.
                        if (((CMtfUtil
                                .verify(display
                                        .getVariable("LOAD_SPLIT_DISPLAY.orglod"),
                                        display
                                                .getVariable("LOAD_SPLIT_DISPLAY.lodnum")) == 0)))
                        {
                            // The load was split; show the split details
                            display.setVariable("LOAD_SPLIT_DISPLAY.InitialRun","1");
                            // NumRows starts at 0 and InitialRun at 1 for the split display.
                            // prvfrm names this form as the one to return to.
                            display.setVariable("LOAD_SPLIT_DISPLAY.NumRows", "0");
                            display.setVariable("LOAD_SPLIT_DISPLAY.prvfrm", "UNDIR_TRANSFER");

                            newFrm = display
                                    .createFormLogic("LOAD_SPLIT_DISPLAY");
                            newFrm.run();
                        }
                    }
                    else if ((retStatus == 11159))
                    {
                        // This is not an actual error to give the user.
                        efJunk.clear();
                    }
                    else if ((retStatus != 0))
                    {
                        // Any other split failure is reported and restarts the transfer form.
                        frmMain
                                .promptMessageAnyKey("errSplitLoadforNextHop");
                        newFrm = display
                                .createFormLogic("UNDIR_TRANSFER");
                        newFrm.run();
                    }

                }
            }

            // A false result from the UDIA display ends the entry without the refresh below.
            if (!displayUdia(id)) {
                return (false);
            }

        } else if ((CMtfUtil.length(efSrcAssetId) == 1)) {
            efPrtnum.setEnabled(false);
            efPrtnum.setVisible(true);
            efPrtnum.setEntryRequired(false);
            
            efPrtClientId.setEnabled(false);
            efPrtClientId.setVisible(true);
            efPrtClientId.setEntryRequired(false);
            
            efInvsts.setVisible(false);
            efSupnum.setVisible(false);
            efLotnum.setVisible(false);
            efSupLotnum.setVisible(false);
            efRevlvl.setVisible(false);
            efOrgcod.setVisible(false);
            efSupnum.setVisible(false);
            efUntqty.setVisible(false);
            efUomCod.setVisible(false);
            efManDte.setVisible(false);
            efExpireDte.setVisible(false);

            // A value of 1 marks this transfer as an asset move.
            efAssetMove.setText("1");
        }

        // The form is redrawn so that every visibility and enabled change above takes effect.
        frmMain.refresh();
        return (true);

    }
    
}
