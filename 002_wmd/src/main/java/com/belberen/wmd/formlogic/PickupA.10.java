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
import com.belberen.wmd.mtfutil.CWmdMtfUtil;
import com.belberen.wmd.mtfutil.FormUtils;

public class PickupA extends AFormLogic {
    public IEntryField efCatchQty;
    public IEntryField efCatchqtybp;
    public IEntryField efCmpwrk;
    public IEntryField efDsploc;
    public IEntryField efDsplod;
    public IEntryField efDsplot;
    public IEntryField efDspprtcli;
    public IEntryField efDspqty;
    public IEntryField efDspuom;
    public IEntryField efDstlod;
    public IEntryField efDstlodp;
    public IEntryField efJunk;
    public IEntryField efTmpLotnum;
    public IEntryField efLodnum;
    public IEntryField efLodnumOrdinv;
    public IEntryField efLotnum;
    public IEntryField efLotnumbp;
    public IEntryField efMovdtl;
    public IEntryField efMovlod;
    public IEntryField efMovlvl;
    public IEntryField efMovprt;
    public IEntryField efMovprtcli;
    public IEntryField efMovqty;
    public IEntryField efMovsub;
    public IEntryField efNxtpckfrm;
    public IEntryField efParmList;
    public IEntryField efPrtflgpro;
    public IEntryField efPrtnum;
    public IEntryField efStoloc;
    public IEntryField efStolocp;
    public IEntryField efTotqty;
    public IEntryField efUntqty;
    public IEntryField efUntqtyp;
    public IEntryField efUomcod;
    public IEntryField efWrkref;
    public IEntryField efThreshflg;
    public IEntryField efClusterListPckFlg;
    public IEntryField efCplx_flg;

    public ICommand cmdFkeyHold;

    /**
     * Read once when the form logic is constructed, so the session must already hold the WMDMTF
     * entry at that point.
     */
    public CWmdMtfUtil wmdMtf = (CWmdMtfUtil) this.session
            .getGlobalObjMap().get("WMDMTF");

    private String mlsMxdLot = "";
    private Boolean phyflg = false;

    /**
     * Doubles each single quote so the value stays inside the quoted literal of the command text;
     * for example, "A'1" becomes "A''1". A null argument becomes the text "null" through
     * String.valueOf instead of throwing.
     */
    private static String quoteValue(String value)
    {
        return String.valueOf(value).replace("'", "''");
    }

    private class LodnumActions extends CWidgetActionAdapter {
        /**
         * Runs when the operator leaves the load field. The steps run in order: lost-inventory
         * recovery, pickup validation, date-controlled match, then hold, transfer and split
         * checks, then field states. A false or reenter result keeps the operator on the field;
         * true lets the form continue.
         */
        public boolean onFieldExit(IInteractiveWidget _ef) throws Exception
        {
            AFormLogic newFrm = null;
            MocaResults rs = session.getGlobalMocaResults();
            int retStatus = 0;
            MocaResults rsValidate = session.getGlobalMocaResults();
            int retStatusValidate = 0;
            boolean isMatched = false;
            boolean threshFlg = false;
            boolean ovrpckRplFlg = false;
            boolean lodValidate = false;
            String lotnumValidate = "";
            String lodHeld = "";

            // The recovery check is skipped when nothing was scanned.
            if (efLodnum.getText().length() > 0)
            {
                try
                {
                    rs = session.executeDSQL(
                            "validate inventory recoverable " +
                                "  where invtid = '" + quoteValue(efLodnum.getText()) + "' " +
                                "    and curloc = '" + quoteValue(efDsploc.getText()) + "' " +
                                "    and wh_id  = '" +
                                quoteValue(display.getVariable("global.wh_id")) + "' ");
                    rs.next();
                    // When the lost inventory's stored location differs from the display location,
                    // the operator confirms first and then the recover-from-lost form runs. The
                    // result set is rewound so that form reads it from the first row.
                    if (!rs.getString("stoloc").equals(efDsploc.getText()))
                    {
                        display.setVariable("RECOVER_FROM_LOST.lost_loc",
                                rs.getString("stoloc"));
                        // Display a message saying that the location passed in
                        // did not match the location for the lost inventory.
                        efParmList.setText("CURLOC=");
                        efParmList.setText(efParmList.getText() +
                                efDsploc.getText());

                        frmMain.promptMessageWParms("dlgCnfrmLocForLstInv",
                                efParmList.getText());
                        rs.reset();
                        wmdMtf.setRackQuizRS(rs);
                        newFrm = display.createFormLogic("RECOVER_FROM_LOST");
                        newFrm.run();
                    }
                }
                catch (MocaException e)
                {
                    // Status 11605 is ignored without a beep or message. Any other failure is
                    // shown, but processing still goes on to the pickup validation below.
                    if (e.getErrorCode() != 11605)
                    {
                        display.beep();
                        frmMain.displayErrorMessage();
                    }
                }
            }

            // This validation runs whether or not a load was scanned. On any failure the field is
            // cleared and false keeps the operator on it.
            try
            {
                rsValidate = null;
                retStatusValidate = 0;
                rsValidate = session.executeDSQL(
                        "validate rf pickup lodnum " +
                            "  where dsplod = '" + quoteValue(efDsplod.getText()) + "'" +
                            "   and lodid = '" + quoteValue(efLodnum.getText()) + "'" +
                            "   and wrkref = '" + quoteValue(efWrkref.getText()) + "'" +
                            "   and dsploc = '" + quoteValue(efDsploc.getText()) + "'" +
                            "   and wh_id = '" +
                            quoteValue(display.getVariable("global.wh_id")) + "'");

                // With several rows, each row overwrites the fields, so the values of the last row
                // remain.
                while (rsValidate.next())
                {
                    efMovlod.setText(rsValidate.getString("lodnum"));
                    efMovsub.setText(rsValidate.getString("subnum"));
                    efMovdtl.setText(rsValidate.getString("dtlnum"));
                    efMovlvl.setText(rsValidate.getString("lodlvl"));
                    efDsploc.setText(rsValidate.getString("stoloc"));
                    efMovprt.setText(rsValidate.getString("movprt"));
                    efMovprtcli.setText(rsValidate.getString("movprt_client_id"));
                    efMovqty.setText(rsValidate.getString("movqty"));
                    efCmpwrk.setText(rsValidate.getString("cmpflg"));
                    efUntqtyp.setText(rsValidate.getString("untqtypro"));
                    efStolocp.setText(rsValidate.getString("stolocpro"));
                    efPrtflgpro.setText(rsValidate.getString("prtnumpro"));
                    efDstlodp.setText(rsValidate.getString("dstlodpro"));
                    efCatchQty.setText(rsValidate.getString("catch_qty"));
                    efCatchqtybp.setText(rsValidate.getString("catch_qty_pro"));
                    efTmpLotnum.setText(rsValidate.getString("lotnum"));
                    phyflg = rsValidate.getBoolean("phyflg");
                    threshFlg = rsValidate.getBoolean("thresh_flg");
                    ovrpckRplFlg = rsValidate.getBoolean("ovrpck_rpl_flg");
                    //save for the lot comparison later
                    lotnumValidate = rsValidate.getString("lotnum");

                } // while loop
            }
            catch (MocaException e)
            {
                retStatusValidate = e.getErrorCode();
                display.beep();
                frmMain.displayErrorMessage();
                efLodnum.clear();
                return false;
            }

            // The load is valid when the validation returned at least one row
            if ((retStatusValidate == 0) && (rsValidate.getRowCount() >= 1))
            {
                lodValidate = true;
            }
            else
            {
                lodValidate = false;
            }

            // This check runs only when efLodnumOrdinv has text. It passes when any returned row
            // matches the moved load, sub or detail number, compared against the trimmed field
            // text. For example, efMovsub " S1 " matches a row with subnum "S1". If no rows come
            // back, isMatched stays false and the scan is rejected. An exception from
            // executeCommand is not caught here and leaves onFieldExit.
            if (!efLodnumOrdinv.getText().equals(""))
            {
                rs = session.executeCommand(
                        String.format(" get best date controlled inventory "
                            + "   where wh_id = '%s'"
                            + "      and wrkref = '%s' ",
                                quoteValue(display.getVariable("global.wh_id")),
                                quoteValue(efWrkref.getText())));
                while (rs.next())
                {
                    if (((rs.containsColumn("lodnum") && efMovlod.getText()
                            .trim().equals(rs.getString("lodnum"))) ||
                            (rs.containsColumn("subnum") && efMovsub.getText()
                                    .trim().equals(rs.getString("subnum"))) || (rs
                            .containsColumn("dtlnum") && efMovdtl.getText()
                            .trim().equals(rs.getString("dtlnum")))))
                    {
                        isMatched = true;
                        break;
                    }
                }
                if (!isMatched)
                {
                    frmMain.promptMessageAnyKey("err11327");
                    efLodnum.clear();
                    return false;
                }
            }

            if (CMtfUtil.length(efLodnum) == 1)
            {
                if (efMovlod.getLength() > 0)
                {
                    // The load resolved by validation takes precedence over the scanned text for
                    // the hold lookup.
                    lodHeld = efMovlod.getText();
                }
                else
                {
                    lodHeld = efLodnum.getText();
                }

                try
                {
                    rs = null;
                    retStatus = 0;
                    rs = session.executeDSQL("list held inventory " +
                            "  where lodnum = '" + quoteValue(lodHeld) + "' " +
                            "    and wh_id  = '" +
                            quoteValue(display.getVariable("global.wh_id")) + "'");
                }
                catch (MocaException e)
                {
                    retStatus = e.getErrorCode();
                }

                // A successful listing shows the hold key. Any failure hides it, including no rows
                // found.
                if (retStatus == 0)
                {
                    cmdFkeyHold.setEnabled(true);
                    cmdFkeyHold.setVisible(true);

                    while (rs.next())
                    {

                        // A non-shippable hold blocks the pickup only while a work reference is
                        // being worked. Without one, the hold is only shown.
                        if (rs.getInt("shpflg") == 0)
                        { // if is not shippable flag is 0
                            if (!efWrkref.getText().isEmpty())
                            {
                                frmMain.promptMessageAnyKey("errInvShpHldLodNum");
                                return false;
                            }
                        }
                    }

                    // The hold detail form appears only when the show_hold_dtl_flg policy variable
                    // is "1".
                    if (CMtfUtil.verify(display.getVariable("INIT_POLICIES.show_hold_dtl_flg"), "1") == 1)
                    {
                        // Set up and call the Hold Detail From
                        display.setVariable("HOLD_DETAIL.invtid", efLodnum.getText());
                        newFrm = display.createFormLogic("HOLD_DETAIL", MtfConstants.EFlow.SHOW_FORM);
                        newFrm.run();
                    }
                }
                else
                {
                    cmdFkeyHold.setEnabled(false);
                    cmdFkeyHold.setVisible(false);
                }

                // The transfer and load split checks run only for a scan without a work reference.
                if (CMtfUtil.length(efWrkref) == 0)
                {
                    if (FormUtils.isDistroEnabled(session, display
                            .getVariable("global.wh_id")))
                    {

                        try
                        {
                            rs = null;
                            retStatus = 0;
                            rs = session
                                    .executeDSQL(
                                            "validate rf load for transfer" +
                                            " where lodnum = '" + quoteValue(efLodnum.getText()) +
                                            "' and wh_id = '" + quoteValue(display.getVariable("global.wh_id")) + "' ");
                        }
                        catch (MocaException e)
                        {
                            retStatus = e.getErrorCode();
                        }

                        if (retStatus == 10845)
                        {
                            // Not a transfer load: continue with the normal process
                            efJunk.clear();
                        }
                        // If condition failed
                        else if (retStatus != 0)
                        {
                            display.beep();
                            frmMain.displayErrorMessage();
                            return CMtfUtil.reenter("");

                        }

                    } // end - if distro enabled
                    /*-------------------------------------------------------------------

                     Check if the scanned LPN is valid.
                     - display the error message if it is not.
                     - Process the Load Split if required.

                     -------------------------------------------------------------------
                     */
                    try
                    {
                        rs = null;
                        retStatus = 0;
                        rs = session.executeDSQL(
                                "validate rf pickup lodnum where dsplod = '" + quoteValue(efDsplod.getText()) +
                                "' and lodid = '" + quoteValue(efLodnum.getText()) +
                                "' and dsploc = '" + quoteValue(efDsploc.getText()) +
                                "' and wh_id = '" + quoteValue(display.getVariable("global.wh_id")) +
                                "'");
                    }
                    catch (MocaException e)
                    {
                        retStatus = e.getErrorCode();
                    }

                    // Status 10531 shows the server's message. Every other failure shows
                    // errInvalidLodnum instead.
                    if (retStatus == 10531)
                    {
                        display.beep();
                        frmMain.displayErrorMessage();
                        return CMtfUtil.reenter("");
                    }
                    else if (retStatus != 0)
                    {
                        display.beep();
                        frmMain.promptMessageAnyKey("errInvalidLodnum");
                        return CMtfUtil.reenter("");
                    }
                    else
                    {
                        /*--------------------------------------------
                         -- Check if a Load split is required for the scanned LPN
                         -- using process inventory move split for next hop.
                         -- The split display form runs when the original
                         -- load differs from the returned load.
                         --------------------------------------------*/
                        try
                        {
                            rs = null;
                            retStatus = 0;
                            // The into clause binds the returned columns by position: the first
                            // five go to LOAD_SPLIT_DISPLAY variables, the four :junk slots
                            // discard columns six to nine, and the tenth lands in
                            // LOAD_SPLIT_DISPLAY.totqty. Adding or removing a slot shifts every
                            // later binding.
                            rs = session.executeDSQL(
                                    "process inventory move split for next hop " +
                                        "where lodnum = '" + quoteValue(efLodnum.getText()) + "' " +
                                        "and wh_id = '" + quoteValue(display.getVariable("global.wh_id")) + "' " +
                                        "into :LOAD_SPLIT_DISPLAY.orglod, " +
                                        ":LOAD_SPLIT_DISPLAY.lodnum, " +
                                        ":LOAD_SPLIT_DISPLAY.srcloc, " +
                                        ":LOAD_SPLIT_DISPLAY.stoloc, " +
                                        ":LOAD_SPLIT_DISPLAY.prtnum, " +
                                        ":junk, " +
                                        ":junk, " +
                                        ":junk, " +
                                        ":junk, " +
                                        ":LOAD_SPLIT_DISPLAY.totqty ");
                        }
                        catch (MocaException e)
                        {
                            retStatus = e.getErrorCode();
                        }

                        if (rs != null && retStatus == 0)
                        {
                            // get the result set into display variables
                            retStatus = CMtfUtil.getResults(display);
                            if (CMtfUtil.verify(display
                                    .getVariable("LOAD_SPLIT_DISPLAY.orglod"),
                                    display.getVariable("LOAD_SPLIT_DISPLAY.lodnum")) == 0)
                            {
                                // These variables seed the split form's state and must be set
                                // before the form is created.
                                display.setVariable(
                                        "LOAD_SPLIT_DISPLAY.InitialRun", "1");
                                display.setVariable(
                                        "LOAD_SPLIT_DISPLAY.NumRows", "0");
                                display.setVariable(
                                        "LOAD_SPLIT_DISPLAY.prvfrm", "PICKUP_A");
                                newFrm = display
                                        .createFormLogic("LOAD_SPLIT_DISPLAY");
                                newFrm.run();
                            }

                        }
                        else if (retStatus == 10845)
                        {
                            // No action Required
                            efJunk.clear();
                        }
                        else if (retStatus == 11159)
                        {
                            // No action Required
                            efJunk.clear();
                        }
                        else if (retStatus != 0)
                        {
                            display.beep();
                            frmMain.displayErrorMessage();
                            return CMtfUtil.reenter("");
                        }
                    }
                }
            }

            // Load validated: check complex rule, threshold and picking uom quantity
            if (lodValidate)
            {
                // The complex rule attributes are checked only when the complex flag is "1".
                if (efCplx_flg.getText().equals("1") && !validateAttributeForComplexRule(false))
                {
                    frmMain.promptMessageAnyKey("errLodnumSatisfyRuleAttr");
                    efLodnum.clear();
                    return CMtfUtil.reenter("");
                }
                if (threshFlg)
                {
                    // Any answer other than 1 counts as declining the threshold pickup.
                    if (frmMain.promptMessageYN("dlgOkPickup") != 1)
                    {
                        efLodnum.clear();
                        return CMtfUtil.reenter("");
                    }
                }

                // The picking uom fit check runs only when a work reference is set.
                if (!(efWrkref.getText() == null || efWrkref.getText().equals("")))
                {
                    // check that the move quantity fits a picking uom
                    int checkStatus = 0;
                    try
                    {
                        session.executeDSQL(
                            "get quantity for picking uom " +
                            " where prtnum = '" + quoteValue(efMovprt.getText()) + "' " + 
                            "   and prt_client_id = '" + quoteValue(efMovprtcli.getText()) + "' " +
                            "   and stoloc = '" + quoteValue(efDsploc.getText()) + "' " +
                            "   and untqty = '" + quoteValue(efMovqty.getText()) + "' " +
                            "   and wrkref = '" + quoteValue(efWrkref.getText()) + "' " +
                            "   and wh_id = '" + quoteValue(display.getVariable("global.wh_id")) + "'");
                    }
                    catch (MocaException mocaErr) 
                    {
                        checkStatus = mocaErr.getErrorCode();
                    }
                    // Only statuses -1403 and 510 reject the quantity. Any other failure status is
                    // ignored and the pickup continues.
                    if (checkStatus == -1403 || checkStatus == 510)
                    {
                        // Display error, quantity did not match allowed
                        frmMain.promptMessageAnyKey("err10530");
                        efLodnum.clear();
                        return CMtfUtil.reenter("");
                    }
                }
            }

            if (retStatusValidate == 11318)
            {
                display.beep();
                frmMain.displayErrorMessage();
                return CMtfUtil.reenter("");
            }
            else if (retStatusValidate == 11319)
            {
                display.beep();
                frmMain.displayErrorMessage();
                return CMtfUtil.reenter("");
            }
            else if (retStatusValidate == 11493)
            {
                display.beep();
                frmMain.displayErrorMessage();
                return CMtfUtil.reenter("");
            }
            else if (retStatusValidate != 0)
            {
                // if advance through the complex rule, it continues
                // else when the status code is not 0, it's error
                if (!efCplx_flg.getText().equals("1"))
                {
                    display.beep();
                    frmMain.displayErrorMessage();
                    return CMtfUtil.reenter("");
                }
                else if (!validateAttributeForComplexRule(false))
                {
                    display.beep();
                    frmMain.displayErrorMessage();
                    return CMtfUtil.reenter("");
                }
            }

            // Verify that the destination lotnumb is the same as the source lotnumb
            // otherwise return an error message to the RF operator.
            if (!(efDsplot.getText().length() == 0 || 
                efDsplot.getText().compareTo(lotnumValidate) == 0 ||
                efTmpLotnum.getText().equals(mlsMxdLot) ||
                efDsplot.getText().equals(mlsMxdLot)))
            {
                display.beep();
                frmMain.promptMessageAnyKey("ERR_LOT_NOT_MATCH");
                return false;
            }

            // Lot entry is required when lotnumbp is "0" and either a work reference is set under
            // an operation code other than STO, or the complex flag is "1".
            if ((efLotnumbp.getText().equals("0") && !(wmdMtf
                    .getWrkQue().getOprCod().equals("STO"))
                    && efWrkref.getText().length() > 0) ||
                    (efCplx_flg.getText().equals("1") && efLotnumbp
                            .getText().equals("0")))
            {
                // Working a work reference
                efLotnum.setEnabled(true);
                // set lotnum entry field as required.
                efLotnum.setEntryRequired(true);
                defLotnumForSinglelot();
            } else
            {
                efLotnum.setEnabled(false);
                // lotnum is not a required entry here
                efLotnum.setEntryRequired(false);
            }
            
            // The field is cleared only after the lot comparison above has used it.
            efTmpLotnum.clear();
            // default total quantity to move qty
            efTotqty.setText(efMovqty.getText());

            // A catch quantity flag other than "0" makes catch quantity required on PICKUP_B and
            // routes the pick there.
            if (CMtfUtil.verify(efCatchqtybp.getText(), "0") == 1)
            {
                // untqty on LPN requires catch quantity
                setFieldState("PICKUP_B.catch_qty", true, true, true);
                efNxtpckfrm.setText("PICKUP_B");
            }

            // This must follow the catch quantity step so a cluster list pick turns catch quantity
            // off again. efNxtpckfrm keeps the value PICKUP_B set above.
            if (efClusterListPckFlg.getText().equals("1"))
            {
                setFieldState("PICKUP_B.catch_qty", false, false, false);
            }

            // A protected location stays visible but cannot be edited.
            if (CMtfUtil.verify(efStolocp.getText(), "1") == 1)
            {
                // Location on LPN is protected on RF
                // Set up the entry field attributes
                efStoloc.setEnabled(false);
                efStoloc.setVisible(true);
                efStoloc.setEntryRequired(false);
            }

            efUomcod.setEnabled(true);
            efUomcod.setVisible(true);
            efUomcod.setEntryRequired(false);

            // The move quantity is converted with the current uom code. efUntqty is lowered only
            // when the uom quantity is smaller; for example, uomqty 12 with untqty 24 leaves 12.
            // Integer.parseInt throws NumberFormatException if either value is empty or not
            // numeric.
            if (ovrpckRplFlg)
            {
                //preserve the smallest quantity
                MocaResults rs1 = null;
                int retStatus1 = 0;
                try
                {
                    rs1 = session.executeDSQL(
                        " get uom quantity by uomcod " +
                        "   where wrkref = '" + quoteValue(efWrkref.getText()) + "'" +
                        "     and untqty = '" + quoteValue(efMovqty.getText()) + "'" +
                        "     and uomcod = '" + quoteValue(efUomcod.getText()) + "'" +
                        "     and wh_id =  '" + quoteValue(display.getVariable("global.wh_id")) + "'");
                }
                catch (MocaException eovr)
                {
                        retStatus1 = eovr.getErrorCode();
                }
                if (rs1 != null && retStatus1 == 0)
                {
                    // publish the data...
                    retStatus1 = CMtfUtil.getResults(display);
                    // The uom quantity is read from the global results that getResults just
                    // published, not from rs1 as returned.
                    rs1 = session.getGlobalMocaResults();
                    if (Integer.parseInt(rs1.getString("uomqty")) < Integer.parseInt(efUntqty.getText()))
                    {
                        efUntqty.setText(rs1.getString("uomqty"));
                    }
                }
            }
            efUntqty.setEnabled(true);
            efUntqty.setVisible(true);
            efUntqty.setEntryRequired(false);

            // A protected unit quantity also protects the uom code.
            if (CMtfUtil.verify(efUntqtyp.getText(), "1") == 1)
            {

                efUntqty.setEnabled(false);
                efUntqty.setVisible(true);
                efUntqty.setEntryRequired(false);

                efUomcod.setEnabled(false);
                efUomcod.setVisible(true);
                efUomcod.setEntryRequired(false);

                /*
                 * Prepare for the uom conversion flow.
                 */
                /* Check if the operator needs the uom processing */
                if (CMtfUtil.verify(efDsploc.getText(), efLodnum.getText()) == 1)
                {
                    display.setVariable("PRCS_UOM.mode", "0");
                    newFrm = display.createFormLogic("PRCS_UOM",
                            MtfConstants.EFlow.SHOW_FORM);
                    newFrm.run();

                    // Set up execution for subsequent call to uom processing
                    display.setVariable("PRCS_UOM.mode", "1");
                    display.setVariable("PRCS_UOM.prtnum", efMovprt.getText());
                    display.setVariable("PRCS_UOM.prt_client_id", efMovprtcli.getText());
                    setQtyAndUomcod(efDspqty.getText(), efDspuom.getText());
                    display.setVariable("PRCS_UOM.wrkref", efWrkref.getText());


                    newFrm = display.createFormLogic("PRCS_UOM",
                            MtfConstants.EFlow.SHOW_FORM);
                    newFrm.run();

                    // Update the form variables with computed values
                    efMovqty.setText(display.getVariable("PRCS_UOM.untqty"));
                    efUntqty.setText(efDspqty.getText());
                    efUomcod.setText(efDspuom.getText());
                }
            }

            efPrtnum.setEnabled(true);
            efPrtnum.setVisible(true);
            efPrtnum.setEntryRequired(false);
            // The client field is shown only when the 3PL policy variable is "Y".
            if (CMtfUtil.verify(display.getVariable("INIT_POLICIES.is3plinstalled"), "Y") == 1)
            {
                efDspprtcli.setEnabled(true);
                efDspprtcli.setVisible(true);
                efDspprtcli.setEntryRequired(false);
            }

            if (CMtfUtil.verify(efPrtflgpro.getText(), "1") == 1)
            {
                // change prtnum to protected
                efPrtnum.setEnabled(false);
                efPrtnum.setVisible(true);
                efPrtnum.setEntryRequired(false);

                if (CMtfUtil.verify(display.getVariable("INIT_POLICIES.is3plinstalled"), "Y") == 1)
                {
                    efDspprtcli.setEnabled(false);
                    efDspprtcli.setVisible(true);
                    efDspprtcli.setEntryRequired(false);
                }
            }

            if (CMtfUtil.verify(efDstlodp.getText(), "1") == 1)
            {
                // Change dstlod to protected
                efDstlod.setEnabled(false);
                efDstlod.setVisible(true);
                efDstlod.setEntryRequired(false);
            }

            // This enables the destination load for an undirected cluster pick with a sub number,
            // unless it is a bulk pick.
            if (CMtfUtil.length(display.getEntryField("UNDIR_CLUSTER_PICK.subnum")) == 1 &&
                CMtfUtil.verify(display.getVariable("BULK_PICK_ENT.bulk_pick"), "1") == 0)
            {
                // Set up the entry field attributes
                efDstlod.setEnabled(true);
                efDstlod.setVisible(true);
                efDstlod.setEntryRequired(false);
            }

            // When the next form is PICKUP_B, this protects quantity, uom and destination load. It
            // overrides the enabling done above, including the cluster-pick enabling of efDstlod,
            // so it has to stay after those steps.
            if (CMtfUtil.verify(efNxtpckfrm.getText(), "PICKUP_B") == 1)
            {
                // Set up the entry field attributes
                efUntqty.setEnabled(false);
                efUntqty.setVisible(true);
                efUntqty.setEntryRequired(false);

                efUomcod.setEnabled(false);
                efUomcod.setVisible(true);
                efUomcod.setEntryRequired(false);

                efDstlod.setEnabled(false);
                efDstlod.setVisible(true);
                efDstlod.setEntryRequired(false);
            }

            /*
             * Format a new Display Lodnum from the move load
             * when no display lodnum is set yet.
             */
            if (CMtfUtil.length(display.getEntryField("UNDIR_CLUSTER_PICK.carton")) == 0 &&
                    CMtfUtil.length(display.getEntryField("CASE_CONFIRM.subnum")) == 0 &&
                    CMtfUtil.length(efDsplod) == 0)
            {
                // Lodnum Display field is empty
                efDsplod.setText(efMovlod.getText());
                if (efLodnumOrdinv.isVisible())
                {
                    efDsplod.setVisible(false);
                }
            }


            // If the threshold flag is 1, check the threshold pickup policy
            if (efThreshflg.getText().equals("1"))
            {
                try
                {
                    rs = null;
                    retStatus = 0;
                    rs = session.executeDSQL(
                        " [select 'X'" +
                        "     from poldat_view" +
                        "    where polcod = 'RDTALLOPR'" +
                        "     and polvar = 'TRANSFER'" +
                        "     and polval = 'CONF-THRESH-PICKUP'" +
                        "     and wh_id = '" + quoteValue(display.getVariable("global.wh_id")) + "' " +
                        "     and rtnum1 = 1]");
                }
                catch (MocaException e)
                {
                    retStatus = e.getErrorCode();
                }

                if (retStatus == 0)
                {
                    // enable efUntqty and efUomcod
                    efUntqty.setEnabled(true);
                    efUomcod.setEnabled(true);
                }
            }

            //protect quantity and uom code if an LPN is scanned without a work reference.
            if (efLodnum.getLength() > 0 && efWrkref.getLength() == 0)
            {
                // Set up the entry field attributes
                efUntqty.setEnabled(false);
                efUntqty.setVisible(true);
                efUntqty.setEntryRequired(false);
                efUomcod.setEnabled(false);
                efUomcod.setVisible(true);
                efUomcod.setEntryRequired(false);
            } 
            
            // Remember the load for the starter pallet of the list pick
            wmdMtf.pushLodInHashmapForStarterPallet(display.getVariable("UNDIR_LIST_PICK.list_id"),
                display.getVariable("UNDIR_LIST_PICK.wrkref"), efLodnum.getText());

            return true;
        } //end of onFieldExit method
    }
}
