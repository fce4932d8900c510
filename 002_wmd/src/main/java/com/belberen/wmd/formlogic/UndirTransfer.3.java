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
 * Form logic for undirected inventory transfers.
 */
public class UndirTransfer extends AFormLogic
{
    //////////////////////////////////////////////////////////////////////////
    // Form Entry field Variables
    //////////////////////////////////////////////////////////////////////////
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
    public IEntryField efPartialflg;
    public IEntryField efPrtClientId;
    public IEntryField efPurchDte;
    public IEntryField efRfdestflg;
    public IEntryField efSerNum;
    public IEntryField efSrcAdrId;
    public IEntryField efSrcColnam;
    public IEntryField efSrcId;
    public IEntryField efSrcLodnum;
    public IEntryField efSrcStoloc;
    public IEntryField efSrcUntqty;
    public IEntryField efUntqty;
    public IEntryField efWarrantyDte;
    
    //////////////////////////////////////////////////////////////////////////
    // Private Variables
    //////////////////////////////////////////////////////////////////////////
    
    private String whId;
    
    /**
     * Holds the operator's last answer to the new identifier level prompt: "L", "S" or "C".
     */
    public String respLodlvl;
    
    /**
     * When set, the destination location must be in a staging area.
     */
    private boolean isStageTransfer;
    
    /**
     * Doubles single quotes so the value stays a single quoted literal
     * inside a command.
     */
    private static String quoteLiteral(String value)
    {
        // A null value is returned as null. Every other value has each single quote doubled, so
        // "A'1" becomes "A''1" and stays inside the surrounding quotes.
        return value == null ? null : value.replace("'", "''");
    }
    
    //////////////////////////////////////////////////////////////////////////
    // Entry Field action classes
    //////////////////////////////////////////////////////////////////////////
    private class DstIdActions extends CWidgetActionAdapter
    {
        /**
         * Runs when the operator leaves the destination id field. It classifies the scanned id as
         * an existing location, load or sub, a serialized asset, or a new load or sub. It returns
         * true to accept the field; false or CMtfUtil.reenter keeps the operator on it.
         */
        public boolean onFieldExit(IInteractiveWidget widget)
            throws Exception
        {
            AFormLogic newFrm = null;
            // rs starts as the global results and is replaced by each command below.
            MocaResults rs = session.getGlobalMocaResults();
            // MOCA error code
            int retStatus = 0;
            // Set the value of the rf destination to true to use elsewhere
            // within this form
            efRfdestflg.setText("1");
            
            // Clear the col/sto/lod/sub values
            efDstColnam.clear();
            // Destination fields are cleared first so values from a previous scan cannot carry
            // into this one.
            efDstStoloc.clear();
            efDstLodnum.clear();
            efDstSubnum.clear();

            // Set the label on the form
            display.setVariable("LABEL_LOAD.lodnum",
                efDstId.getText());
            
            // Go through the destination processing when CMtfUtil.length
            // reports 1 for the destination id field.
            if (CMtfUtil.length(efDstId) == 1)
            {
                // Verify that the loads taking part in the consolidation
                // are not part of different hops.
                try
                {
                    rs = session.executeDSQL(
                        " validate rf loads for consolidation" +
                        "   where srcId ='" +
                        quoteLiteral(efSrcId.getText()) +
                        "'" +
                        "    and dstId ='"+
                        quoteLiteral(efDstId.getText()) +
                        "'" +
                        "    and wh_id ='" +
                        quoteLiteral(display.getVariable("global.wh_id")) + "'");
                    // Positions the result on its first row before totHop is read. When the
                    // command throws, retStatus is nonzero and the hop check is skipped.
                    rs.next();
                }
                catch (MocaException e)
                {
                    retStatus = e.getErrorCode();
                }
                if (retStatus == 0)
                {
                    // A totHop of 1 ends the exit with false.
                    if (rs.getInt("totHop") == 1)
                    {
                        display.beep();
                        frmMain.promptMessageAnyKey("errLoadsArePartOfDiffHops");
                        return false;
                    }
                }
                // Translate the destination id into an inventory identifier.
                try
                {
                    // rs and retStatus are reset before each call because retStatus is changed
                    // only in the catch block; a stale nonzero status would send the code down the
                    // wrong branch.
                    rs = null;
                    retStatus = 0;
                    rs = session.executeDSQL(
                        "get translated inventory identifier where id = '" +
                        quoteLiteral(efDstId.getText()) +
                        "'" +
                        "   and wh_id = '" +
                        quoteLiteral(display.getVariable("global.wh_id")) + "'");
                }
                catch (MocaException e)
                {
                    retStatus = e.getErrorCode();
                }
                // Error 10323: the id could not be translated, so it is
                // handled as a new destination or a serialized asset.
                if (retStatus == 10323)
                {
                    // When an asset move is in progress, the destination must be an id that can be
                    // translated.
                    if (CMtfUtil.verify(efAssetMove.getText(), "1") == 1)
                    {
                        display.beep();
                        frmMain.promptMessageAnyKey("errInvalidDestination");
                        return CMtfUtil.reenter("");
                    }

                    // Validate the destination id.  The destination could be
                    // a serialized asset.
                    try
                    {
                        rs = null;
                        retStatus = 0;
                        rs = session.executeDSQL(
                            "list serialized assets where asset_id = '" +
                            quoteLiteral(efDstId.getText()) +
                            "'" +
                            "   and wh_id = '" +
                            quoteLiteral(display.getVariable("global.wh_id")) + "'");
                    }
                    catch (MocaException e)
                    {
                        retStatus = e.getErrorCode();
                    }
                    if (retStatus == 0)
                    {
                        // The allowablity to select serialized asset
                        // destinations needs to be depenedent upon the value
                        // of the partial flag.  If this value is 1 (a complete
                        // transfer) don't allow serialized asset destinations.
                        if (CMtfUtil.verify(efPartialflg.getText(), "0") == 0)
                        {
                            display.beep();
                            frmMain.promptMessageAnyKey("errInvalidDestination");
                            return CMtfUtil.reenter("");
                        }
                        if (rs != null && retStatus == 0)
                        {
                            // getResults runs before rs is re-read from the session's global
                            // results, so the values read next come from that refreshed result
                            // set.
                            retStatus = CMtfUtil.getResults(display);
                            rs = session.getGlobalMocaResults();
                        }
                        efDstAssetId.setText(
                            CMtfUtil.getValue(rs, "asset_id"));
                        // If the asset has been scanned into the efDstId,
                        // move that asset to the destination location
                        efAssetMove.setText("1");
                    }
                    // The new-identifier prompt is shown only when no asset id was set. That
                    // happens when the serialized asset lookup failed or returned an empty
                    // asset_id.
                    if (CMtfUtil.length(efDstAssetId) == 0)
                    {
                        // Prompt the user for the level of the new
                        // inventory identifier
                        respLodlvl =
                            frmMain.promptMessage("dlgNewInvtidLvl", "L|S|C");
                        // "C" cancels and returns to the field. Any answer other than "L" or "C"
                        // takes the sub branch below.
                        if (respLodlvl.equals("C"))
                        {
                            return CMtfUtil.reenter("");
                        }
                        else
                        {
                            // Set the variables appropriately
                            efNewdst.setText("1");
                            efRfdestflg.setText("1");
                            // Two choices - load or sub
                            if (respLodlvl.equals("L"))
                            {
                                // create a new load number
                                efDstColnam.setText("lodnum");
                                // A new load takes the scanned id as its load number, and any sub
                                // number is dropped.
                                efDstLodnum.setText(efDstId.getText());
                                efDstSubnum.clear();
                                // prompt for identification if that is the
                                // setting in the policies
                                if (CMtfUtil.verify(
                                    display.getVariable(
                                        "INIT_POLICIES." +
                                        "inventory_asset_cat_enabled"), "0") == 0)
                                {
                                    // These variables are set before the form is created so that
                                    // ASSET_IDENTIFY starts from the current asset type and
                                    // client.
                                    display.setVariable("ASSET_IDENTIFY.mode",
                                        "IA");
                                    display.setVariable("ASSET_IDENTIFY.asset_typ",
                                        efDstAssetTyp.getText());
                                    display.setVariable(
                                        "ASSET_IDENTIFY.client_id",
                                        efPrtClientId.getText());
                                    
                                    newFrm = display.createFormLogic(
                                        "ASSET_IDENTIFY",
                                        MtfConstants.EFlow.SHOW_FORM);
                                    newFrm.run();
                                    // The values entered in the identification forms are copied
                                    // back after run(). The serialized asset details come from the
                                    // CAPTURE_SER_ASSET_INFORMATION variables, not from
                                    // ASSET_IDENTIFY.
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
                                    // The asset number follows the new load number set above.
                                    efAssetNum.setText(efDstLodnum.getText());
                                    // clear out the display variables
                                    display.clearField(
                                        "ASSET_IDENTIFY.asset_typ");
                                    display.clearField(
                                        "ASSET_IDENTIFY.src_adr_id");
                                    display.clearField(
                                        "ASSET_IDENTIFY.asset_stat");
                                    display.clearField(
                                        "ASSET_IDENTIFY.client_id");
                                    display.clearField(
                                        "ASSET_IDENTIFY.idnqty");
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
                                // Validate newly generated load number if
                                // this is controled by policy.  This must
                                // occur after the asset identification
                                // takes place because the load indicator may
                                // not necessarily be equal to the id value
                                // that is transmitted into the new destination.
                                if (CMtfUtil.verify(
                                    display.getVariable("INIT_POLICIES." +
                                        "valsscclod"), "1") == 1)
                                {
                                    try
                                    {
                                        rs = null;
                                        retStatus = 0;
                                        rs = session.executeDSQL(
                                            "validate new load number " +
                                            "where lodnum = '" +
                                            quoteLiteral(efDstLodnum.getText()) +
                                            "'" +
                                            " and wh_id = '" +
                                            quoteLiteral(display.getVariable("global.wh_id")) +
                                             "'");
                                    }
                                    catch (MocaException e)
                                    {
                                        // A failed load number check clears the scanned id so the
                                        // operator must scan again.
                                        frmMain.displayErrorMessage();
                                        display.beep();
                                        efDstId.clear();
                                        return CMtfUtil.reenter("");
                                    }
                                }
                            }
                            else if (!(respLodlvl.equals("L")))
                            {
                                // create a new sub number
                                efDstColnam.setText("subnum");
                                efDstSubnum.setText(efDstId.getText());
                                efDstLodnum.clear();
                            }
                        }
                    }
                }
                else
                {
                    // Every translation error other than 10323 is shown and the field is
                    // re-entered.
                    if (retStatus != 0)
                    {
                        display.beep();
                        frmMain.displayErrorMessage();
                        return CMtfUtil.reenter("");
                    }
                    if (retStatus == 0)
                    {
                        if (rs != null && retStatus == 0)
                        {
                            retStatus = CMtfUtil.getResults(display);
                            rs = session.getGlobalMocaResults();
                        }
                        // colnam tells which kind of inventory the id names. Only stoloc, lodnum
                        // and subnum are accepted below.
                        efDstColnam.setText(CMtfUtil.getValue(rs, "colnam"));
                        efDstStoloc.setText(CMtfUtil.getValue(rs, "stoloc"));
                        efDstLodnum.setText(CMtfUtil.getValue(rs, "lodnum"));
                        efDstSubnum.setText(CMtfUtil.getValue(rs, "subnum"));
                        // Scanning the source itself as the destination is refused with false
                        // rather than a re-enter.
                        if (efSrcColnam.getText().equals(efDstColnam.getText()) &&
                            efSrcId.getText().equals(efDstId.getText()))
                        {
                            display.beep();
                            frmMain.promptMessageAnyKey("errDstIdSameSrcId");
                            return false;
                        }
                        else
                        {
                            // Rejects any colnam other than stoloc, lodnum or subnum.
                            if (CMtfUtil.verify(efDstColnam.getText(), "stoloc") ==
                                0 &&
                                CMtfUtil.verify(efDstColnam.getText(), "lodnum") ==
                                    0 &&
                                CMtfUtil.verify(efDstColnam.getText(), "subnum") ==
                                    0)
                            {
                                display.beep();
                                frmMain.promptMessageAnyKey("errInvalidDestination");
                                return CMtfUtil.reenter("");
                            }
                            // If moving both the asset and load (or sub) or moving
                            // the asset only
                            if (CMtfUtil.verify(efAssetMove.getText(), "1") == 1)
                            {
                                // The asset can only be moved to a location
                                if (CMtfUtil.verify(efDstColnam.getText(),
                                    "stoloc") == 0)
                                {
                                    // prompt an error message
                                    display.beep();
                                    frmMain.promptMessageAnyKey("errInvalidDestination");
                                    return CMtfUtil.reenter("");
                                }
                                else
                                {
                                    // For an asset move, the destination asset id is the storage
                                    // location.
                                    efDstAssetId.setText(efDstStoloc.getText());
                                }
                            }
                            if (isStageTransfer)
                            {
                                // validate the location being selected is a
                                // staging area
                                try
                                {
                                    rs = null;
                                    // Stage transfers require the destination location's area to
                                    // have stgflg "1". When no row comes back, the location is
                                    // accepted. A MocaException is rethrown and ends the field
                                    // exit.
                                    rs = session.executeCommand(
                                        "[select stgflg " +
                                        "  from aremst " +
                                        " where wh_id =  '" +
                                        quoteLiteral(display.getVariable("global.wh_id")) +
                                        "'" +
                                        "    and arecod = (select arecod " +
                                        "                    from locmst " +
                                        "                   where stoloc = '" +
                                        quoteLiteral(efDstStoloc.getText()) +
                                        "'" +
                                        "                     and wh_id = '" +
                                        quoteLiteral(display.getVariable("global.wh_id")) + "')]");
                                }
                                catch (MocaException e)
                                {
                                    throw e;
                                }
                                if (rs != null)
                                {
                                    if (rs.next())
                                    {
                                        // Make sure that the location is a staging
                                        // location
                                        if (!rs.getString("stgflg").equals("1"))
                                        {
                                            // prompt and error message then re-enter
                                            // the field
                                            display.beep();
                                            frmMain.promptMessageAnyKey("err10437");
                                            return CMtfUtil.reenter("");
                                        }
                                    }
                                }
                            }
                            try
                            {
                                rs = null;
                                retStatus = 0;
                                // Counts the inventory records at the scanned id taken as a
                                // storage location; the count comes back as text, so "3" parses to
                                // 3.0 for the test below.
                                rs = session.executeDSQL(
                                    " [select count(*) numLods " +
                                    "    from invlod, " +
                                    "         invsub, " +
                                    "         invdtl " +
                                    "    where invlod.lodnum = invsub.lodnum " +
                                    "     and invsub.subnum = invdtl.subnum " +
                                    "     and invlod.stoloc = '" +
                                    quoteLiteral(efDstId.getText()) +
                                    "'" +
                                    "     and wh_id = '" +
                                    quoteLiteral(display.getVariable("global.wh_id")) + "']"
                                );
                            }
                            catch (MocaException e)
                            {
                                retStatus = e.getErrorCode();
                            }
                            if (rs.next())
                            {
                                // Reject a partial quantity transferred back to the
                                // source location when it holds more than one
                                // inventory record
                                if (Double.parseDouble(rs.getString("numLods")) > 1 &&
                                    efDstStoloc.getText().equals(
                                            efSrcStoloc.getText()) &&
                                    Long.parseLong(efUntqty.getText()) <
                                    Long.parseLong(efSrcUntqty.getText()))
                                {
                                    frmMain.promptMessageAnyKey("errTranserPartialLoad");
                                    efDstId.clear();
                                    return false;
                                }
                            }
                            // If the destination is a location, translate a yard
                            // location to its trailer location
                            if (CMtfUtil.verify(efDstColnam.getText(), "stoloc") ==
                                1)
                            {
                                // validate that the trailer location is valid
                                try
                                {
                                    rs = null;
                                    retStatus = 0;
                                    // The destination is looked up as a yard location with trailer
                                    // code STO and the ship dock flag set.
                                    rs = session.executeDSQL(
                                        "translate yard location to trailer location" +
                                        "    where stoloc = '" +
                                        quoteLiteral(efDstStoloc.getText()) +
                                        "'" +
                                        "      and wh_id  = '" +
                                        quoteLiteral(display.getVariable("global.wh_id")) + "'" +
                                        "      and trlr_cod = '" +
                                        "STO" +
                                        "'" +
                                        "      and shp_dck_flg = " + "1");

                                }
                                catch (MocaException e)
                                {
                                    retStatus = e.getErrorCode();
                                }
                                // If the lookup fails, efDstId keeps the scanned value.
                                if (retStatus == 0)
                                {

                                    if (rs != null && retStatus == 0)
                                    {
                                        retStatus = CMtfUtil.getResults(display);
                                        rs = session.getGlobalMocaResults();
                                    }
                                    // Only efDstId is replaced by the trailer location;
                                    // efDstStoloc keeps the scanned location, and the logical,
                                    // stranded and full checks below use that.
                                    efDstId.setText(CMtfUtil.getValue(rs, "stoloc"));
                                }
                            }
                            // validate the new logical location
                            try
                            {
                                rs = null;
                                retStatus = 0;
                                rs = session.executeDSQL(
                                    "validate inventory at logical location " +
                                    "  where srcloc = '" +
                                    quoteLiteral(efDstStoloc.getText()) +
                                    "'" +
                                    "     and wh_id = '" +
                                    quoteLiteral(display.getVariable("global.wh_id")) + "'");
                            }
                            catch (MocaException e)
                            {
                                retStatus = e.getErrorCode();
                            }
                            // Any error from the logical location check rejects the destination.
                            if (retStatus != 0)
                            {
                                display.beep();
                                frmMain.promptMessageAnyKey("errLogicalLocation");
                                return CMtfUtil.reenter("");
                            }
                            // check if the new location is a stranded location
                            try
                            {
                                rs = null;
                                retStatus = 0;
                                // This check uses whId rather than global.wh_id. It tests the
                                // source load with the entered quantity against the destination
                                // location.
                                rs = session.executeDSQL(
                                    "validate inventory pickable for area " +
                                    " where wh_id  = '" +
                                    quoteLiteral(whId) +
                                    "'" +
                                    "   and stoloc = '" +
                                    quoteLiteral(efDstStoloc.getText()) +
                                    "'" +
                                    "   and lodnum = '" +
                                    quoteLiteral(efSrcLodnum.getText()) +
                                    "'" +
                                    "   and inpqty = '" +
                                    quoteLiteral(efUntqty.getText()) +
                                    "'");
                            }
                            catch (MocaException e)
                            {
                                retStatus = e.getErrorCode();
                            }
                            if (retStatus != 0)
                            {
                                display.beep();
                                // a zero is returned from the prompt message if
                                // the user declines the stranded location
                                if (frmMain.promptMessageYN("dlgStrandedLoc") ==
                                    0)
                                {
                                    // if the user does not want to accept the
                                    // stranded location then reset the previous
                                    // message line and re-enter the field
                                    frmMain.resetMessageLine();
                                    return CMtfUtil.reenter("");
                                }
                            }
                            // if the efDstStoloc is a regular location
                            if (CMtfUtil.verify(efDstStoloc.getText(),
                                display.getVariable("global.devcod")) == 0)
                            {
                                // A regular location is a new destination that is not the device,
                                // so load and sub are cleared.
                                efNewdst.setText("1");
                                efRfdestflg.setText("0");
                                efDstLodnum.clear();
                                efDstSubnum.clear();
                            }
                            else if (CMtfUtil.verify(efDstStoloc.getText(),
                                display.getVariable("global.devcod")) == 1)
                            {
                                // When the destination is the device itself, only the lod and sub
                                // values that the column does not name are cleared.
                                efNewdst.setText("0");
                                efRfdestflg.setText("1");
                                // Check to see which column was set
                                // If efDstColnam is stoloc then set the lod and sub
                                // values equal to null
                                if (CMtfUtil.verify(efDstColnam.getText(),
                                    "stoloc") == 1)
                                {
                                    efDstLodnum.clear();
                                    efDstSubnum.clear();
                                }
                                // If efDstColnam is lodnum then it doesn't really
                                // matter what goes into efDstSubnum, simply clear it
                                if (CMtfUtil.verify(efDstColnam.getText(),
                                    "lodnum") == 1)
                                {
                                    efDstSubnum.clear();
                                }
                            }

                            try
                            {
                                // A false result or a MocaException from the trailer workflow
                                // check keeps the operator on the field.
                                if (!CNonInventoryWrkflw
                                    .chkIncTrlrWrkflwViaIdChkIgBadId(frmMain,
                                        display,
                                        session,
                                        efDstId.getText(),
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
                        }
                    }
                }
                // Warn the user when the destination location is full
                try
                {
                    rs = null;
                    retStatus = 0;
                    // The select returns a row only for a full location in an area with sigflg 1.
                    // On the new-identifier path efDstStoloc is still empty from the clear on
                    // entry.
                    rs = session.executeDSQL(
                        "[select 1 " +
                        "   from locmst, " +
                        "        aremst " +
                        "   where locmst.arecod = aremst.arecod " +
                        "   and locmst.wh_id  = aremst.wh_id " +
                        "   and aremst.sigflg = 1 " +
                        "   and locmst.stoloc = '" +
                        quoteLiteral(efDstStoloc.getText()) +
                        "'" +
                        "    and locmst.locsts = '" +
                        "F" +
                        "'" +
                        "    and locmst.wh_id  = '" +
                        quoteLiteral(display.getVariable("global.wh_id")) +
                        "']");
                }
                catch (MocaException e)
                {
                    // Any error here is ignored and rs stays null, so the full-location warning is
                    // shown only when the select succeeds.
                    ;
                }
                if (!(rs == null))
                {
                    if (retStatus == 0)
                    {
                        frmMain.promptMessageWParms(
                            "stsLocstsFull",
                            "Loc=" + efDstStoloc.getText());
                    }
                }
            }
            else if (CMtfUtil.length(efDstId) == 0)
            {
                // With no destination scanned, an asset move goes to the device code.
                if (CMtfUtil.verify(efAssetMove.getText(), "1") == 1)
                {
                    // Set the destination to be the device code
                    efDstAssetId.setText(display.getVariable("global.devcod"));
                }
            }
            // Reached when every check passes, and also when CMtfUtil.length reports neither 1 nor
            // 0.
            return true;
        }
    }
    
    
    
}
