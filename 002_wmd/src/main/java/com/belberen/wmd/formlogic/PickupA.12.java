package com.belberen.wmd.formlogic;

import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.mtf.CMtfUtil;
import com.belberen.mtf.MtfConstants;
import com.belberen.mtf.foundation.presentation.AFormLogic;
import com.belberen.mtf.foundation.presentation.CWidgetActionAdapter;
import com.belberen.mtf.foundation.presentation.ICommand;
import com.belberen.mtf.foundation.presentation.IEntryField;
import com.belberen.mtf.foundation.presentation.IForm;
import com.belberen.wmd.mtfutil.COrderNotesDsp;
import com.belberen.wmd.mtfutil.CWmdMtfUtil;

import java.text.SimpleDateFormat;

import org.apache.log4j.Logger;

public class PickupA extends AFormLogic 
{
    public IEntryField efAssetId;
    public IEntryField efBtoLodnum;
    public IEntryField efCatchqtybp;
    public IEntryField efClientId;
    public IEntryField efCmpwrk;
    public IEntryField efDepositFlg;
    public IEntryField efDestCol;
    public IEntryField efDestLoc;
    public IEntryField efDestLod;
    public IEntryField efDestSub;
    public IEntryField efDspctn;
    public IEntryField efDspfld;
    public IEntryField efDsploc;
    public IEntryField efDsplod;
    public IEntryField efDsplot;
    public IEntryField efDspprt;
    public IEntryField efDspprtcli;
    public IEntryField efDspqty;
    public IEntryField efDspuom;
    public IEntryField efDstlod;
    public IEntryField efDstlodbp;
    public IEntryField efDstlodp;
    public IEntryField efInvnum;
    public IEntryField efInvtid;
    public IEntryField efInvtyp;
    public IEntryField efTmpLotnum;
    public IEntryField efListId;
    public IEntryField efLodnum;
    public IEntryField efLodnumOrdinv;
    public IEntryField efLodnump;
    public IEntryField efLotnum;
    public IEntryField efLotnumbp;
    public IEntryField efMovdtl;
    public IEntryField efMovlod;
    public IEntryField efMovnewdst;
    public IEntryField efMovprt;
    public IEntryField efMovprtcli;
    public IEntryField efMovqty;
    public IEntryField efMovsub;
    public IEntryField efNxtpckfrm;
    public IEntryField efOrigFrm;
    public IEntryField efPalletCtlFlg;
    public IEntryField efPalletId;
    public IEntryField efPalletLoc;
    public IEntryField efPckCatchQty;
    public IEntryField efPcklst;
    public IEntryField efPckqty;
    public IEntryField efPrtflgpro;
    public IEntryField efPrtlotflg;
    public IEntryField efPartialpckflg;
    public IEntryField efPrtnum;
    public IEntryField efPrtnumInd;
    public IEntryField efRefloc;
    public IEntryField efRfdestflg;
    public IEntryField efSavloc;
    public IEntryField efStoloc;
    public IEntryField efStolocp;
    public IEntryField efSupnum;
    public IEntryField efTmpdsplod;
    public IEntryField efTotPckqty;
    public IEntryField efTrknum;
    public IEntryField efUniquePalletId;
    public IEntryField efUntqty;
    public IEntryField efUntqtybp;
    public IEntryField efUntqtyp;
    public IEntryField efUomcod;
    public IEntryField efWrkref;
    public IEntryField efThreshflg;
    public IEntryField efClusterListPckFlg;
    public IEntryField efCplx_flg;
    public IEntryField efIndicator; 
    public IEntryField efSkipPick;
    public IEntryField efAllavailableInventory;

    public ICommand cmdFkeyDone;
    public ICommand cmdFkeyCtnExp;
    public ICommand cmdFkeySkip;
    public ICommand cmdFkeySum;
    public ICommand cmdFkeyShowNotes;
    public ICommand cmdFkeyLocDisplay;
    
    public CWmdMtfUtil wmdMtf = (CWmdMtfUtil)session.getGlobalObjMap().get("WMDMTF");

    private String mlsMxdLot = "";
    private String whId;
    private String devCode;
    private String strPrvfrm = "";
    private String strDstlodTemp = "";
    private boolean clrDstlocFlg = false;
    private boolean recalcPutaway = false;
    private boolean isCartonInListGroup;
    private boolean isMultiplePicks;
    private boolean dspcstinfo = false;
    private boolean wrkZoneChangCnfirm = false;
    private String preForm = ""; // caching previous form
    
    public String exitpnt_lst = "\"'DEPTOPRCARE','PRE-PICK','POST-PICK','MOVEFRMPRCARE',"
        + "'MVLSTFRMPRCORD','FST-LOD-PCK'\"";

    private static final Logger log = Logger.getLogger(PickupA.class);

    // Doubles single quotes so a value stays inside its quoted literal
    private static String escapeQuotes(String value)
    {
        return value == null ? null : value.replace("'", "''");
    }

    private class PickupAActions extends CWidgetActionAdapter
    {
        @Override
        public boolean onFormEntry(IForm theForm)
            throws Exception 
        {
            AFormLogic newFrm = null;
            MocaResults rs = session.getGlobalMocaResults();
            int retStatus = 0;
            
            // Save the previous form for later use
            preForm = display.getVariable("INIT_POLICIES.prvfrm");
            isCartonInListGroup = false; 
            isMultiplePicks = false;
            
            if (display.getVariable("INIT_POLICIES.prvfrm").
                    equals("DIR_PICKUP"))
            {
                strPrvfrm = "DIR_PICKUP";
            }
            
            //Clearing SKIP FIELD
            efSkipPick.clear();
            
            // Blanking fields
            efPrtnumInd.setVisible(false);
            efAllavailableInventory.clear();

            efMovprt.clear();
            efMovprtcli.clear();
            efMovqty.clear();

            efBtoLodnum.clear();
            efDepositFlg.setText("0");
            
            // Default the operation code
            if (CMtfUtil.length(wmdMtf.getWrkQue().getOprCod()) == 0)
                wmdMtf.getWrkQue().setOprCod("UPK");
            
            // Initialize pallet id field and pallet location field
            efPalletId.clear();
            efPalletLoc.clear();
            
            // Clear unique pallet id for initialization
            efUniquePalletId.clear();    
            
            // Get the clear dest loc flag now
            try
            {
                rs = session.executeDSQL
                    (" [select clr_dstloc_flg,          recalc_putaway "
                     + "    from aremst,         locmst,          wrkque "
                     + "   where aremst.arecod = locmst.arecod "
                     + "    and aremst.wh_id = locmst.wh_id "
                     + "     and locmst.stoloc = wrkque.srcloc "
                     + "     and locmst.wh_id = wrkque.wh_id "
                     + "     and wrkque.reqnum= '" 
                     + wmdMtf.getWrkQue().getReqNum() + "'"
                     + "    and (aremst.praflg = 0 or "
                     + "         (aremst.praflg = 1 and aremst.rcv_stgflg = 1 and "
                     + "          aremst.stgflg = 1 ))] ");
                rs.next();
                if (strPrvfrm.equals("DIR_PICKUP"))
                {
                    clrDstlocFlg = rs.getInt("clr_dstloc_flg") == 1;
                    recalcPutaway = rs.getInt("recalc_putaway") == 1;
                }
            }
            catch (com.belberen.moca.MocaException e)
            {
            }
            
            // If the work reference already has been assigned but the previous
            // form was not undirected pickup, pop up the undirected pickup 
            // screen.
            if (display.getVariable("UNDIR_PICKUP.wrkref").length() > 0 && (!display
                    .getVariable("INIT_POLICIES.prvfrm").equals("UNDIR_PICKUP")))
            {
                try
                {
                    rs = null;
                    retStatus = 0;
                    rs = validateWorkReference
                    (
                        wmdMtf.getWrkQue().getReqNum(),
                        devCode, 
                        efWrkref.getText(),
                        whId
                    );
                    rs.next();
                    if (rs.getInt("pckqty") <= 0)
                    {
                        performReCalPutAway(); 
                        validateVehLodLimit();
                        
                        /* To Pop up Undirected Pickup screen */
                        newFrm = display.createFormLogic("UNDIR_PICKUP");
                        newFrm.run();                       
                    }
                }
                catch (com.belberen.moca.MocaException e)
                {
                    retStatus = e.getErrorCode();
                }           
                
                if (retStatus != 0)
                {
                    newFrm = display.createFormLogic("UNDIR_PICKUP");
                    newFrm.run();                       
                }
            }
            
            // Get the mixed lot number text for an input validation
            try
            {
                rs = null;
                retStatus = 0;
                rs = session.executeDSQL
                    (
                       "get mls text " +
                       "    where mls_id = 'lbl_mixed_lot' " + 
                       "     and locale_id = @@locale_id"
                    );
            }
            catch (com.belberen.moca.MocaException e)
            {
                retStatus = e.getErrorCode();
            }

            if (retStatus == 0 && rs != null)
            {
                rs.next();
                mlsMxdLot = rs.getString("mls_text");
            }

            // For Directed Canceling Work
            if (CMtfUtil.verify(display.getVariable("INIT_POLICIES.prvfrm"),
                    "TOOLS_CANCEL_PICK") == 0)
            {
                if (display.getVariable("INIT_POLICIES.prvfrm").
                    equals("UNDIR_LIST_PICK") || 
                    display.getVariable("INIT_POLICIES.prvfrm").
                    equals("UNDIR_CLUSTER_PICK"))
                {
                    if (display.getVariable("UNDIR_LIST_PICK.to_id").
                            length() != 0 || 
                        !display.getVariable("UNDIR_LIST_PICK.assetPickedFlg").
                            equals("0") ||
                            efPartialpckflg.getText().equals("1"))
                    {
                        efDestLod.clear();
                        efDestLoc.clear();
                        
                        efPrtnum.clear();
                        efPrtnumInd.setVisible(false);
                        efLotnum.clear();
                        efUntqty.clear();
                        efUomcod.clear();

                        efDstlod.clear();
                        efStoloc.clear();

                        efMovlod.clear();
                        efMovsub.clear();
                        efMovdtl.clear();
                        efLodnum.clear();
                    }
                    else
                    {
                        // Initialize all fields
                        frmMain.clearForm();
                        efPrtnumInd.setText("*");
                    }
                }
                else
                {
                    frmMain.clearForm();
                    efPrtnumInd.setText("*");
                }
                efOrigFrm.setText(display.getVariable("INIT_POLICIES.prvfrm"));
                
                // Return to originating mode
                if (efOrigFrm.getText().equals("UNDIR_PICKUP"))
                {
                    display.setVariable("INIT_POLICIES.prvfrm", "UNDIR_PICKUP");
                }
                else
                {
                    display.setVariable("INIT_POLICIES.prvfrm", "PICKUP_A");
                }
            }
            else if (CMtfUtil.verify(display.getVariable(
                    "INIT_POLICIES.prvfrm"), "TOOLS_CANCEL_PICK") == 1)
            {
                // Clear bulk pick quantity
                if (display.getVariable("BULK_PICK_ENT.bulk_pick").equals("1"))
                {
                    display.setVariable("BULK_PICK_ENT.pckqty", "0");
                }
             
                if (efWrkref.getLength() > 0)
                {
                    
                    display.setVariable("PRCS_UOM.mode", "0");
                    newFrm = display.createFormLogic("PRCS_UOM",
                            MtfConstants.EFlow.SHOW_FORM);
                    newFrm.run();
                    
                    if (areFieldsSetForValidWorkReference())
                    { 
                        
                        if (efCplx_flg.getText().equals("1"))
                        {
                            executeListInventory();
                        }
                    
                        // Show the pick catch quantity only when it is set
                        efPckCatchQty.setText(CMtfUtil.getValue(rs, "pck_catch_qty"));
                        
                        if((CMtfUtil.verify(efPckCatchQty.getText(),"0") == 1))
                        {
                            efPckCatchQty.setVisible(false);
                        }
                        else if((CMtfUtil.verify(efPckCatchQty.getText(),"0") == 0))
                        {
                            efPckCatchQty.setEnabled(false);
                            efPckCatchQty.setVisible(true);
                            efPckCatchQty.setEntryRequired(false);
                        }

                        display.setVariable("PRCS_UOM.untqty", 
                                efDspqty.getText());
                        display.setVariable("PRCS_UOM.uomcod", 
                                efDspuom.getText());
                        display.setVariable("PRCS_UOM.wrkref", 
                                efWrkref.getText());
                        display.setVariable("PRCS_UOM.mode", "1");
                        
                        newFrm = display.createFormLogic("PRCS_UOM",
                                MtfConstants.EFlow.SHOW_FORM);
                        newFrm.run();
                        
                        efPckqty.setText(display.getVariable("PRCS_UOM.untqty"));

                        if (CMtfUtil.compare(efPckqty.getText(), "0") == 0)
                        {
                            // Return to work lookup if started from there
                            if (CMtfUtil.verify(efOrigFrm.getText(), "LOOK_WORK") == 1)
                            {
                                newFrm = display.createFormLogic("LOOK_WORK");
                                newFrm.run();
                            }

                            // Initialize all fields
                            frmMain.clearForm();

                            efOrigFrm.setText(display.getVariable("INIT_POLICIES.prvfrm"));

                            // Return to originating mode
                            display.setVariable("INIT_POLICIES.prvfrm", "PICKUP_A");
                            // If a list group is in use, go back to the list pick screen
                            if (display.getVariable("UNDIR_LIST_PICK.list_grp_id").length() > 0)
                            {
                                newFrm = display
                                        .createFormLogic("UNDIR_LIST_PICK");
                                newFrm.run();
                            }
                            if (CMtfUtil.length(display.getEntryField("UNDIR_CLUSTER_PICK.wrkref")) == 1)
                            {
                                newFrm = display.createFormLogic("UNDIR_CLUSTER_PICK");
                                newFrm.run();
                            }

                            // Go back UNDIR_CLUSTER_PICK screen
                            if (CMtfUtil.length(display.getEntryField("UNDIR_CLUSTER_PICK.subnum")) == 1)
                            {
                                newFrm = display.createFormLogic("UNDIR_CLUSTER_PICK");
                                newFrm.run();
                            }
                            //If full pickup was cancelled from DIR_CASE_CONFIRM
                            if (CMtfUtil.length(display.getEntryField("DIR_CASE_CONFIRM.subnum")) == 1)
                            {
                                newFrm = display.createFormLogic("ASSIGN_WORK");
                                newFrm.run();
                            }
                            //If full pickup was cancelled from UNDIR_CASE_CONFIRM
                            if (CMtfUtil.length(display.getEntryField("UNDIR_CASE_CONFIRM.wrkref")) == 1)
                            {
                                newFrm = display.createFormLogic("UNDIR_CASE_CONFIRM");
                                newFrm.run();
                            }
                        }
                        else if (CMtfUtil.compare(efPckqty.getText(), "0") == 1)
                        {
                            // If partially canceled, initialize the fields 
                            // and then stay 
                            frmMain.clearForm();
                            efPrtnumInd.setText("*");

                            efOrigFrm.setText(display.getVariable("INIT_POLICIES.prvfrm"));

                            // Return to originating mode 
                            display.setVariable("INIT_POLICIES.prvfrm", "PICKUP_A");
                        }
                        
                    }
                    // If the field settings are invalid
                    else
                    {
                        // Return to work lookup if started from there
                        if (CMtfUtil.verify(efOrigFrm.getText(), "LOOK_WORK") == 1)
                        {
                            newFrm = display.createFormLogic("LOOK_WORK");
                            newFrm.run();
                        }

                        // Initialize all fields
                        frmMain.clearForm();
                        efPrtnumInd.setText("*");

                        efOrigFrm.setText(display.getVariable("INIT_POLICIES.prvfrm"));

                        // Return to originating mode
                        display.setVariable("INIT_POLICIES.prvfrm", "PICKUP_A");

                        // If a list group is in use, go back to the list pick screen
                        if (display.getVariable("UNDIR_LIST_PICK.list_grp_id").length() > 0)
                        {
                            newFrm = display.createFormLogic("UNDIR_LIST_PICK");
                            newFrm.run();
                        }
                        if (CMtfUtil.length(display.getEntryField("UNDIR_CLUSTER_PICK.wrkref")) == 1)
                        {
                            newFrm = display.createFormLogic("UNDIR_CLUSTER_PICK");
                            newFrm.run();
                        }

                        // Go back UNDIR_CLUSTER_PICK screen
                        if (CMtfUtil.length(display.getEntryField("UNDIR_CLUSTER_PICK.subnum")) == 1)
                        {
                            newFrm = display.createFormLogic("UNDIR_CLUSTER_PICK");
                            newFrm.run();
                        }
                        //If full pickup was cancelled from DIR_CASE_CONFIRM
                        if (CMtfUtil.length(display.getEntryField("DIR_CASE_CONFIRM.subnum")) == 1)
                        {
                            newFrm = display.createFormLogic("ASSIGN_WORK");
                            newFrm.run();
                        }
                        //If full pickup was cancelled from UNDIR_CASE_CONFIRM
                        if (CMtfUtil.length(display.getEntryField("UNDIR_CASE_CONFIRM.wrkref")) == 1)
                        {
                            newFrm = display.createFormLogic("UNDIR_CASE_CONFIRM");
                            newFrm.run();
                        }
                        
                    }
                }
                else if (CMtfUtil.length(efWrkref) == 0)
                {
                    // Return to work lookup if started from there
                    if (CMtfUtil.verify(efOrigFrm.getText(),"LOOK_WORK") == 1)
                    {
                        newFrm = display.createFormLogic("LOOK_WORK");
                        newFrm.run();
                    }

                    // Initialize all fields
                    frmMain.clearForm();
                    efPrtnumInd.setText("*");

                    efOrigFrm.setText(display.getVariable("INIT_POLICIES.prvfrm"));

                    // Return to originating mode                   
                    display.setVariable("INIT_POLICIES.prvfrm", "PICKUP_A");

                    // If this flow is from a list pickup without work reference 
                    // then go back to list
                    if (CMtfUtil.length(display.getEntryField("UNDIR_LIST_PICK.wrkref")) == 1)
                    {
                        newFrm = display.createFormLogic("UNDIR_LIST_PICK");
                        newFrm.run();
                    }
                    if (CMtfUtil.length(display.getEntryField("UNDIR_CLUSTER_PICK.wrkref")) == 1)
                    {
                        newFrm = display.createFormLogic("UNDIR_CLUSTER_PICK");
                        newFrm.run();
                    }

                    // Go back UNDIR_CLUSTER_PICK screen
                    if (CMtfUtil.length(display.getEntryField("UNDIR_CLUSTER_PICK.subnum")) == 1)
                    {
                        newFrm = display.createFormLogic("UNDIR_CLUSTER_PICK");
                        newFrm.run();
                    }
                    //If full pickup was cancelled from UNDIR_CASE_CONFIRM
                    if (CMtfUtil.length(display.getEntryField("UNDIR_CASE_CONFIRM.wrkref")) == 1)
                    {
                        newFrm = display.createFormLogic("UNDIR_CASE_CONFIRM");
                        newFrm.run();
                    }
                }
            }
            //To Update the Pickquantity if it is Bulkpick 
            if (CMtfUtil.verify(display.getVariable("BULK_PICK_ENT.bulk_pick"),"1") == 1)
            {
                try
                {
                    rs = null;
                    retStatus = 0;
                    rs = session.executeDSQL
                    ("validate rf bulk cluster quantity where devcod = '"+
                     display.getVariable("global.devcod")+"' and wrkref = '"+escapeQuotes(display.getVariable("UNDIR_CLUSTER_PICK.wrkref"))+"' and wh_id = '"+display.getVariable("global.wh_id")+"' into :BULK_PICK_ENT.pckqty");
                }
                catch (com.belberen.moca.MocaException e)
                {
                    retStatus = e.getErrorCode();
                }
                //This block is written to set results in the global.
                if(rs != null && retStatus == 0)
                {
                    retStatus = CMtfUtil.getResults(display);
                    rs = session.getGlobalMocaResults();
                }
                if (retStatus != 0)
                {
                    frmMain.displayErrorMessage();
                }
                else if (retStatus == 0)
                {
                    efDspqty.setText(display.getVariable("BULK_PICK_ENT.pckqty"));
                    efDstlod.clear();
                    efDstlod.setEnabled(false);
                    efDstlod.setVisible(true);
                    efDstlod.setEntryRequired(false);
                }
            }
            else if (CMtfUtil.verify(display.getVariable("BULK_PICK_ENT.bulk_pick"),"1") == 0) 
            {
                efDstlod.setEnabled(true);
                efDstlod.setVisible(true);
                efDstlod.setEntryRequired(false);
            }

            // Reset Destination Information
            efMovnewdst.setText("0");
            efRfdestflg.setText("1");
            efDestCol.clear();
            efDestLoc.clear();
            efDestLod.clear();
            efDestSub.clear();
            // Reset the message line
            frmMain.resetMessageLine();
            cmdFkeyDone.setEnabled(true);
            
            // If prvfrm is not CLUSTER_PICK then Destination Carton ID should be invisible
            if ((CMtfUtil.length(display.getEntryField("UNDIR_CLUSTER_PICK.carton")) == 0) 
                && (CMtfUtil.verify(display.getVariable("INIT_POLICIES.pckdstlod"),"N") == 1))
            {
                efDstlod.setVisible(false);
            }

            try
            {
                rs = null;
                retStatus = 0;
                rs = session.executeDSQL("[select invlod.lodnum, invmov.stoloc "
                        + "from invlod left outer join invmov "
                        + "on (invlod.lodnum = invmov.lodnum) where invlod.stoloc = '"
                        + display.getVariable("global.devcod")
                        + "' and invlod.wh_id = '"
                        + display.getVariable("global.wh_id")
                        + "' order by invmov.seqnum]");
            }
            catch (com.belberen.moca.MocaException e)
            {
                retStatus = e.getErrorCode(); 
            }

            if (retStatus != 0)
            {
                // Disable Done since there is no inventory carried
                cmdFkeyDone.setEnabled(false);
            }

            if (CMtfUtil.verify(display.getVariable("INIT_POLICIES.is3plinstalled"),
                                "Y") == 1)
            {
                efDspprtcli.setEnabled(true);
                efDspprtcli.setVisible(true);
                efDspprtcli.setEntryRequired(false);
            }

            efLodnum.setEnabled(true);
            efLodnum.setVisible(true);
            efLodnum.setEntryRequired(false);
            
            efCmpwrk.setText("0");

            if (display.getVariable("INIT_POLICIES.prvfrm").equals("UNDIR_PICKUP"))
            {
                efCmpwrk.setText("0");
            }
            else if (!display.getVariable("CASE_CONFIRM.subnum").isEmpty()) 
            {
                efCmpwrk.setText("0");
            }             
            else if (display.getVariable("CASE_CONFIRM.subnum").isEmpty())
            {
                try
                {
                    rs = null;
                    retStatus = 0;
                    rs = session.executeDSQL
                        (
                            "get rf work pickup information where " + 
                            "reqnum ='" + wmdMtf.getWrkQue().getReqNum() + "' and "+
                            "wh_id = '"+ display.getVariable("global.wh_id") +"'" +
                            " into :wrkref, :lblbat, :dsplod, :dsplvl, :dsploc, :cmpwrk"
                        );
                }
                catch (com.belberen.moca.MocaException e)
                {
                    retStatus = e.getErrorCode();
                }
                
                // This block is written to set results in the global.
                if (rs != null && retStatus == 0)
                {
                    retStatus = CMtfUtil.getResults(display);
                    rs = session.getGlobalMocaResults();
                }
                
                if (retStatus == 0)
                {
                    // For list picking, don't complete work while picks
                    // remain for the list group
                    if ((display.getVariable("global.directed_mode").equals("Y")) &&
                        (display.getVariable("UNDIR_LIST_PICK.list_grp_id").length() > 0))
                    {
                        try
                        {
                            rs = session.executeDSQL("[select 'x' " +  
                                "   from pckwrk_view " + 
                                "   where list_grp_id = '" + display.getVariable("UNDIR_LIST_PICK.list_grp_id") + "'" +             
                                "    and list_id is not null" + 
                                " having sum(pckqty) > sum(appqty)" +
                                "    and sum(appqty) != 0]");                        
                        }
                        catch (com.belberen.moca.MocaException e)
                        {
                            retStatus = e.getErrorCode();
                        }
                        
                        if (rs != null && retStatus == 0)
                        {
                            // More work needs to be performed, 
                            // don't complete work
                            efCmpwrk.setText("0");
                        }
                        
                    }
                    
                    if (CMtfUtil.verify(efCmpwrk.getText(),"1") == 1)
                    {
                        performReCalPutAway(); 
                        validateVehLodLimit();
                        // If work type is STO or PUTDIR, run the post-receive services
                        if ((wmdMtf.getWrkQue().getOprCod().equals("STO")) || 
                            (wmdMtf.getWrkQue().getOprCod().equals("PUTDIR")))
                        {
                            try
                            {
                                rs = null;
                                retStatus = 0;
                                rs = session.executeDSQL("[select rcvinv.trknum,                                               rcvinv.invtyp,                                               rcvlin.invnum,                                               rcvlin.supnum,                                               rcvlin.client_id                                          from rcvinv,                                               rcvlin,                                               invdtl,                                               invsub                                         where rcvinv.trknum = rcvlin.trknum                                           and rcvinv.wh_id = rcvlin.wh_id                                           and rcvinv.invnum = rcvlin.invnum                                           and rcvinv.supnum = rcvlin.supnum                                           and rcvinv.client_id = rcvlin.client_id                                           and rcvlin.rcvkey = invdtl.rcvkey                                           and invdtl.subnum = invsub.subnum                                           and invsub.lodnum = '"
                                        + escapeQuotes(efDsplod.getText())
                                        + "'                                          and rownum < 2]");
                            }
                            catch (com.belberen.moca.MocaException e)
                            {
                                retStatus = e.getErrorCode(); 
                            }

                            // This block is written to set results in the global.
                            if (rs != null && retStatus == 0)
                            {
                                retStatus = CMtfUtil.getResults(display);
                                rs = session.getGlobalMocaResults();
                            }
                            
                            if (retStatus == 0)
                            {
                                efTrknum.setText(CMtfUtil.getValue(rs, "trknum"));
                                efInvtyp.setText(CMtfUtil.getValue(rs, "invtyp"));
                                efInvnum.setText(CMtfUtil.getValue(rs, "invnum"));
                                efSupnum.setText(CMtfUtil.getValue(rs, "supnum"));
                                efClientId.setText(CMtfUtil.getValue(rs, "client_id"));
                                
                                if (CMtfUtil.verify(display.getVariable("INIT_POLICIES.wko_invtyp"), 
                                        efInvtyp.getText()) == 0 
                                    && CMtfUtil.verify(display.getVariable("INIT_POLICIES.exitpntpostreceive"),
                                                       "1") == 1)
                                {
                                    // Variables needed by the GET_SERVICES form
                                    display.setVariable("GET_SERVICES.exitpnt_typ", "SERVICE-INBOUND");
                                    display.setVariable("GET_SERVICES.exitpnt", "POST-RECEIVE");
                                    display.setVariable("GET_SERVICES.invtid", efDsplod.getText());
                                    display.setVariable("GET_SERVICES.trknum", efTrknum.getText());
                                    display.setVariable("GET_SERVICES.supnum", efSupnum.getText());
                                    display.setVariable("GET_SERVICES.invnum", efInvnum.getText());
                                    display.setVariable("GET_SERVICES.client_id", efClientId.getText());

                                    newFrm = display.createFormLogic("GET_SERVICES", MtfConstants.EFlow.SHOW_FORM);
                                    newFrm.run();
                                }
                            }
                        }
                        // Complete the request
                        newFrm = display.createFormLogic("COMPLETE_WORK");
                        newFrm.run();
                    }

                    if (efCmpwrk.getText().equals("0") &&
                         efDsplod.getText().equals("") &&
                         efWrkref.getText().equals("") &&
                         recalcPutaway == false &&
                        !strPrvfrm.equals("DIR_PICKUP")) 
                    {
                        try
                        {
                            rs = null;
                            rs = session.executeCommand(
                                String.format(
                                    " [select 'x' " +
                                    "    from wrkque " +
                                    "   where reqnum = '%s' " +
                                    "     and oprcod != 'PUTDIR' " +
                                    "   and oprcod != 'STO' " +
                                    "   and wh_id = '%s' " +
                                    "     and ack_usr_id = '%s' " +
                                    "     and list_id is null " +
                                    "     and lodnum is null " +
                                    "     and wrkref is null]",
                                    wmdMtf.getWrkQue().getReqNum(),
                                    display.getVariable("global.wh_id"),
                                    display.getVariable("global.usr_id")
                                    ));
                        }
                        catch (MocaException exc)
                        {
                            retStatus = exc.getErrorCode();
                        }

                        if (rs != null && retStatus == 0)
                        {
                            try
                            {
                                rs = null;
                                rs = session.executeCommand(
                                    String.format(
                                    " complete work " +
                                    "     where reqnum = '%s' "+
                                    "       and prcmod = '%s' "+
                                    "       and usr_id = '%s' "+
                                    "       and devcod = '%s'",
                                     wmdMtf.getWrkQue().getReqNum(),
                                     "nomove", display.getVariable("global.usr_id"),
                                     display.getVariable("global.devcod")));
                            }
                            catch (MocaException e)
                            {
                                retStatus = e.getErrorCode(); 
                                display.beep();
                                frmMain.promptMessageAnyKey("errCompleteWrkreq");     
                            }
                        }
                    }

                }
                else if (retStatus != 0)
                {
                    if (efOrigFrm.getText().equals("LOOK_WORK") || ("PICKUP_A".equals(efOrigFrm.getText()) && CMtfUtil.verify(display.getVariable("global.directed_mode"),"Y") == 1))
                    {
                        newFrm = display.createFormLogic("LOOK_WORK");
                        newFrm.run();
                    }
                }
            }
            
            // if have work reference - may need to get destination information
            if (CMtfUtil.length(display.getEntryField("CASE_CONFIRM.subnum")) == 1
                    && CMtfUtil.length(efWrkref) == 0)
            {
                efWrkref.setText(display.getVariable("CASE_CONFIRM.wrkref"));
            }
            //UNDIR_CASE_CONFIRM
            if (CMtfUtil.length(display.getEntryField("UNDIR_CASE_CONFIRM.subnum")) == 1
                    && CMtfUtil.length(efWrkref) == 0)
            {
                efWrkref.setText(display.getVariable("UNDIR_CASE_CONFIRM.wrkref"));
            }
            
            if (CMtfUtil.length(display
                    .getEntryField("UNDIR_CLUSTER_PICK.wrkref")) == 1
                    && CMtfUtil.length(efWrkref) == 0)
            {
                efWrkref.setText(display
                        .getVariable("UNDIR_CLUSTER_PICK.wrkref"));
                // If there is a Carton for pick list processing
                if (CMtfUtil.length(display
                        .getEntryField("UNDIR_CLUSTER_PICK.carton")) == 1)
                {
                    if (CMtfUtil.verify(display.getVariable
                            ("BULK_PICK_ENT.bulk_pick"),"1") == 0)
                    {
                        efDsplod.setText((display.getVariable
                                ("UNDIR_CLUSTER_PICK.dspsub")));
                    }
                    else if (CMtfUtil.verify(display.getVariable
                            ("BULK_PICK_ENT.bulk_pick"),"1") == 1)
                    {
                        efDsplod.clear();
                    }
                }
            }

            // If there is a Pick List Processing
            if (display.getVariable("UNDIR_LIST_PICK.list_grp_id").length() > 0 &&  
                !display.getPreviousFormOnStack().toString().equals("LOCATION_DISPLAY"))
            {
                // For Cluster
                if (CMtfUtil.verify(display
                        .getVariable("UNDIR_LIST_PICK.lstpck_to_clstpck"), "1") == 1)
                {
                    efWrkref.setText((display
                            .getVariable("UNDIR_CLUSTER_PICK.wrkref")));
                    
                    // Disable Skip option for Cluster
                    cmdFkeySkip.setEnabled(false);
                }
                else
                {
                    efWrkref.setText((display.getVariable("UNDIR_LIST_PICK.wrkref")));
                    cmdFkeySkip.setEnabled(true);
                }
                
                // Get the pick list label
                try
                {
                    rs = null;
                    retStatus = 0;
                    rs = session.executeDSQL("get mls text into :pcklst" +
                            " where mls_id = 'pcklst'" +
                            " and locale_id = '" + display.getVariable("global.locale_id") + "'");
                }
                catch(MocaException e)
                {
                    retStatus = e.getErrorCode();
                }
                
                if (retStatus == 0)
                {                    
                    if (rs != null && retStatus == 0) 
                    {
                       retStatus = CMtfUtil.getResults(display);
                       rs = session.getGlobalMocaResults();
                    }
                    
                    // If retrieval fails, set message to default value
                    if (retStatus != 0)
                    {
                       efPcklst.setText("L");
                    }
                }
                else if (retStatus != 0)
                {
                    // If the lookup fails, set the label to the default value
                    efPcklst.setText("L");
                }
                
                // Set variables for Pick List set to 
                // show list on working screen
                cmdFkeySum.setEnabled(true);
                efPcklst.setEnabled(false);
                efPcklst.setVisible(true);
                efPcklst.setEntryRequired(false);
            }
            else if (!display.getPreviousFormOnStack().toString().equals("LOCATION_DISPLAY"))
            {
                // Set variables for Cluster
                if (CMtfUtil.length(display.getEntryField("UNDIR_CLUSTER_PICK.wrkref")) == 1)
                {
                    if (efWrkref.getText().length() == 0)
                    {
                        efWrkref.setText((display.getVariable("UNDIR_CLUSTER_PICK.wrkref")));
                    }
                    
                    cmdFkeySkip.setEnabled(true);
                }
                else if (CMtfUtil.length(display.getEntryField("UNDIR_CLUSTER_PICK.wrkref")) == 0)
                {
                    // Enable skip pick only when the previous form is UNDIR_CASE_CONFIRM
                    if (display.getPreviousFormOnStack().toString().equals("UNDIR_CASE_CONFIRM"))
                        cmdFkeySkip.setEnabled(true);
                    else
                        cmdFkeySkip.setEnabled(false);
                    efPcklst.setVisible(false);
                }
            }

            //enable/disable ctnexp option
            try
            {
                rs = null;
                retStatus = 0;
                // Disabled unless the menu option is configured for the user
                cmdFkeyCtnExp.setEnabled(false);
                rs = session.executeDSQL(
                     "list mtf menu config " +
                     "    where opt_typ = 'O' " + 
                     "      and mnu_grp = 'mtfmnuCtnFull' " +
                     "      and locale_id = '"+display.getVariable("global.locale_id")+"'" +
                     "      and usr_id = '"+display.getVariable("global.usr_id")+"' ");  
            }
            catch (com.belberen.moca.MocaException e)
            {
                retStatus = e.getErrorCode();
            }
            
            if (retStatus == 0)
            {
                cmdFkeyCtnExp.setEnabled(true);
            }
            
            log.trace("Check if its is Cluster List Picking");
            if (display.getVariable("UNDIR_LIST_PICK.clusterListPckFlg").equals("1")){
                if(!areFieldsSetForValidWorkReference())
                    return false;   
            }
            if(efClusterListPckFlg.getText().equals("1"))
            {
                
                display.setVariable("DEPOSIT_A.drop_at_wrkzon_change","0");
                if(needToChangeWrkzone(display.getVariable("UNDIR_LIST_PICK.list_id"))){
                    CWmdMtfUtil.deleteDevConForMovCmplt(display);
                    frmMain.promptMessageAnyKey("errDropAtWrkzonChange");
                    display.setVariable("UNDIR_LIST_PICK.assetPickedFlg", "0");
                    // To call deposit_A
                    newFrm = display.createFormLogic("DEPOSIT_A");
                    newFrm.run();   
                }
                
                if(wrkZoneChangCnfirm){
                    wrkZoneChangCnfirm = false;  
                    String reqNum = wmdMtf.getWrkQue().getReqNum();
                    String list_grp_id = display.getVariable("UNDIR_LIST_PICK.list_grp_id");

                    wmdMtf.clearToIdMap();
                    // After drop at work zone change, cancel pick (in-work sts->ready sts)
                    if(reqNum.equals("0"))
                    {
                        try
                        {
                            rs = null;
                            rs = session.executeDSQL(" [select reqnum " +
                                 "    from wrkque " +
                                 "   where list_id = '" +
                                 display.getVariable("UNDIR_LIST_PICK.list_id") + "'" +
                                 "     and wrksts  = '" + "ACK" + "' " +
                                 "     and wh_id = '" + whId + "']");
                        }
                        catch (MocaException e){}
                       
                        if (rs != null && rs.next())
                        {
                            reqNum = rs.getString("reqnum");
                        }
                    }
                    try
                    { 
                        session.executeDSQL(
                            "process work nack " + 
                            "  where reqnum = '" + reqNum + "'" +
                            "    and wh_id  = '" + whId + "'");
                    } 
                    catch (MocaException e) {}
                    
                    try
                    {
                        retStatus = 0;
                        // Check for in-work lists of the group for this device
                        session.executeDSQL
                          (
                            "[ select 1 " +
                            "    from pcklst, " +
                            "         pckwrk_hdr " +
                            "   where pckwrk_hdr.list_grp_id = '" + list_grp_id + "'" +
                            "     and pcklst.list_sts = '" + "I" + "'" +
                            "     and pcklst.list_id = pckwrk_hdr.list_id " +
                            "     and pckwrk_hdr.wh_id = '" +whId +"'"+
                            "     and (pckwrk_hdr.ackdevcod = '" + devCode + "'" +
                            "          or pckwrk_hdr.ackdevcod is null )]");
                    }
                    catch (com.belberen.moca.MocaException e)
                    {
                        retStatus = e.getErrorCode();
                    }
                    if (retStatus == 0)
                    {
                        try
                        {
                            session.executeDSQL
                                (
                                 "change pick list  where list_grp_id = '"+ list_grp_id + "'" +
                                 "   and list_sts = '" + "R" + "'"
                                );
                        }
                        catch (MocaException e)
                        {
                        }
                    }
                    // Remove all the pick lists from the group
                    try
                    {
                        session.executeDSQL("remove lists from pick list group "+  
                                            "  where list_grp_id = '"+ list_grp_id + "'"+
                                            "    and wh_id = '"+ whId +"'");
                    }
                    catch (MocaException e)
                    {
                    }
                    try
                    {
                        session.executeDSQL("deassign user from picks " + 
                                            "   where devcod = '"+devCode+"'"+
                                            "     and wh_id = '"+whId+"'");
                    }
                    catch (MocaException e)
                    {
                    }
                     
                    // Now reset to list_id values
                    display.clearField("UNDIR_LIST_PICK.wrklst_id");
                    display.clearField("UNDIR_LIST_PICK.list_id");
                    display.clearField("UNDIR_LIST_PICK.list_id_list");
                    display.clearField("UNDIR_LIST_PICK.wrkref");
                    display.clearField("UNDIR_LIST_PICK.to_id");
                    // Change pick mode 
                    display.setVariable("UNDIR_LIST_PICK.pckmod", "0");
                    // Initialize all fields
                    efPrtnumInd.setText("*");
                    if ("Y".equals(display.getVariable("global.directed_mode")))
                    {
                        newFrm = display.createFormLogic("LOOK_WORK");
                        newFrm.run();
                    }
                    else
                    {
                        // To call undir_list_pick
                        newFrm = display.createFormLogic("UNDIR_LIST_PICK");
                        newFrm.run();
                    }
                }
                // Picks remaining for the List Pick Group
                if (CWmdMtfUtil.isMorePickWorkToPerform(display,whId,display.getVariable("UNDIR_LIST_PICK.list_grp_id")))
                {
                    display.setVariable("UNDIR_CLUSTER_PICK.crelod","N");
                    display.setVariable("UNDIR_LIST_PICK.pckmod","1");
                }
                // No more pick work to perform, Goto deposit_A
                else
                {
                    String thePreviousForm = "UNDIR_LIST_PICK";
                    if ("Y".equals(display.getVariable("global.directed_mode")))
                    {
                        thePreviousForm = "LOOK_WORK";
                    }
                    display.setVariable("INIT_POLICIES.prvfrm",thePreviousForm);
                    // To call deposit_A
                    newFrm = display.createFormLogic("DEPOSIT_A");
                    newFrm.run();
                }
            }
            if (CMtfUtil.verify(display.getVariable("global.directed_mode"),"Y") == 1)
            {                 
                // Set the active activity code
                setActcod();    
                
                // Enable the skip pick button when the previous form is CASE_CONFIRM.
                if(display.getPreviousFormOnStack().toString().equals("CASE_CONFIRM"))
                    cmdFkeySkip.setEnabled(true);
                
                //Only wrkref before do the pck
                if (CMtfUtil.length(efWrkref) == 0 && CMtfUtil.length(efDsplod) == 1)
                {
                    try
                    {
                       rs = null;
                       retStatus = 0;
                       rs = session.executeDSQL("[select wrkref from pckwrk_hdr into :wrkref " +
                               "where appqty < pckqty " +
                               "and lodnum = '" + escapeQuotes(efDsplod.getText()) + "'] " +
                               "catch(-1403)"); 
                    }
                    catch (com.belberen.moca.MocaException e)
                    {
                       retStatus = e.getErrorCode();
                    }
                
                    if (rs != null && retStatus == 0)
                    {
                       retStatus = CMtfUtil.getResults(display);
                       rs = session.getGlobalMocaResults();
                    }
                }
                
                if (efWrkref.getLength() > 0 )
                {   
                    efStoloc.setEnabled(true);
                    efStoloc.setVisible(true);
                    efStoloc.setEntryRequired(false);
                    
                    efLodnum.setEnabled(true);
                    efLodnum.setVisible(true);
                    efLodnum.setEntryRequired(false);
                    
                    efUntqty.setEnabled(true);
                    efUntqty.setVisible(true);
                    efUntqty.setEntryRequired(false);
                    
                    efUomcod.setEnabled(true);
                    efUomcod.setVisible(true);
                    efUomcod.setEntryRequired(false);
                    
                    efPrtnum.setEnabled(true);
                    efPrtnum.setVisible(true);
                    efPrtnum.setEntryRequired(false);
                    
                    if (CMtfUtil.verify(display.getVariable("INIT_POLICIES.is3plinstalled"),"Y") == 1)
                    {
                        efDspprtcli.setEnabled(true);
                        efDspprtcli.setVisible(true);
                        efDspprtcli.setEntryRequired(false);
                    }
                    
                    if (CMtfUtil.verify(display.getVariable("BULK_PICK_ENT.bulk_pick"),"1") == 0)
                    {
                        efDstlod.setEnabled(true);
                        efDstlod.setVisible(true);
                        efDstlod.setEntryRequired(false);
                    }

                    if (!areFieldsSetForValidWorkReference())
                       return false;
                    
                    if (efCplx_flg.getText().equals("1"))
                    {
                      executeListInventory();
                    }
                    //Checking for the flag print_lot_flg  
                    if (efPrtlotflg.getText().equals("0"))
                    {
                        efDsplot.setVisible(false);
                        efLotnum.setVisible(false);
                    }
                    else
                    {
                        efDsplot.setVisible(true);
                        efLotnum.setVisible(true);
                    }
                    if( ( (efLotnumbp.getText().equals("0")) && ( !wmdMtf.getWrkQue().getOprCod().equals("STO")) )
                             && ( efWrkref.getText().length() > 0  ) ||
                             ( (efCplx_flg.getText().equals("1")) && ( efLotnumbp.getText().equals("0") ) ) )
                    {
                        efLotnum.setEnabled(true);
                        efLotnum.setEntryRequired(true);
                    }
                    else
                    {
                        efLotnum.setEnabled(false);
                        efLotnum.setEntryRequired(false);
                    }
                    
                    // Show the pick catch quantity only when it is set
                    if((CMtfUtil.verify(efPckCatchQty.getText(),"0") == 1))
                    {
                        efPckCatchQty.setVisible(false);
                    }
                    else if((CMtfUtil.verify(efPckCatchQty.getText(),"0") == 0))
                    {
                        efPckCatchQty.setEnabled(false);
                        efPckCatchQty.setVisible(true);
                        efPckCatchQty.setEntryRequired(false);
                    }
                    
                    // Protect the load field when only one load is at the pick location
                    if (CMtfUtil.verify(efLodnump.getText(),"1") == 1)
                    {
                        try
                        {
                            rs = session.executeDSQL(
                                "[select count(distinct invlod.lodnum) load_count " +
                                "   from invlod, " +
                                "        invsub, " +
                                "        invdtl, " +
                                "         pckwrk_hdr " +
                                "   where pckwrk_hdr.wrkref = '"+escapeQuotes(efWrkref.getText()) + "'" +
                                "    and pckwrk_hdr.wh_id = '"+ display.getVariable("global.wh_id")+"'" +
                                "    and invlod.wh_id = pckwrk_hdr.wh_id " + 
                                "    and invlod.stoloc = pckwrk_hdr.srcloc " +
                                "    and invdtl.prtnum = pckwrk_hdr.prtnum " +
                                "    and invdtl.prt_client_id = pckwrk_hdr.prt_client_id " +
                                "    and invlod.lodnum = invsub.lodnum " +
                                "    and invsub.subnum = invdtl.subnum] ");
                            rs.next();
                            if (rs.getInt("load_count") == 1)
                            {
                                efLodnum.setEnabled(false);
                                efLodnum.setVisible(true);
                                efLodnum.setEntryRequired(false);
                            }
                        }
                        catch (MocaException sem) {}
                    }
                    
                    if (display.getVariable("BULK_PICK_ENT.bulk_pick").equals("1")) // bulk pick
                    {
                        // get units picked
                        display.setVariable("PRCS_UOM.mode", "0");
                        newFrm = display.createFormLogic("PRCS_UOM",
                                MtfConstants.EFlow.SHOW_FORM);
                        newFrm.run();
                        
                        display.setVariable("PRCS_UOM.mode", "2");
                        display.setVariable("PRCS_UOM.wrkref", efWrkref.getText());
                        display.setVariable("PRCS_UOM.untqty", 
                                display.getVariable("BULK_PICK_ENT.pckqty"));

                        newFrm = display.createFormLogic("PRCS_UOM",
                                MtfConstants.EFlow.SHOW_FORM);
                        newFrm.run();
                        
                        efDspqty.setText(display.getVariable("PRCS_UOM.untqty"));
                        efDspuom.setText(display.getVariable("PRCS_UOM.uomcod"));
                        efUomcod.setText(display.getVariable("PRCS_UOM.uomcod"));
                        efTotPckqty.setText(display.getVariable("BULK_PICK_ENT.pckqty"));

                        if (efUntqty.getText().equals("0"))
                        {
                            efUntqty.setText(display.getVariable("PRCS_UOM.untqty"));
                        }
                    }
                    else if (efClusterListPckFlg.getText().equals("0")) 
                    {
                        display.setVariable("PRCS_UOM.mode", "0");
                        newFrm = display.createFormLogic("PRCS_UOM",
                                MtfConstants.EFlow.SHOW_FORM);
                        newFrm.run();
                        
                        // Set in units first
                        display.setVariable("PRCS_UOM.mode", "2");
                        display.setVariable("PRCS_UOM.wrkref", efWrkref.getText());
                        display.setVariable("PRCS_UOM.untqty", efTotPckqty.getText());
                        newFrm = display.createFormLogic("PRCS_UOM",
                                MtfConstants.EFlow.SHOW_FORM);
                        newFrm.run();
                    
                        efDspqty.setText(display.getVariable("PRCS_UOM.untqty"));
                        efDspuom.setText(display.getVariable("PRCS_UOM.uomcod"));
                        display.setVariable("PRCS_UOM.mode", "3");
                        display.setVariable("PRCS_UOM.wrkref", efWrkref.getText());
                        display.setVariable("PRCS_UOM.untqty", efTotPckqty.getText());
                        newFrm = display.createFormLogic("PRCS_UOM",
                                MtfConstants.EFlow.SHOW_FORM);
                        newFrm.run();
                        efUomcod.setText(display.getVariable("PRCS_UOM.uomcod"));

                        resetQty();
                    }
                    
                    if (efStolocp.getText().equals("1"))
                    {
                        efStoloc.setEnabled(false);
                        efStoloc.setVisible(true);
                        efStoloc.setEntryRequired(false);
                    }

                    if (efLodnump.getText().equals("1"))
                    {
                        efLodnum.setEnabled(false);
                        efLodnum.setVisible(true);
                        efLodnum.setEntryRequired(false);
                    }

                    if (efUntqtyp.getText().equals("1"))
                    {
                        efUntqty.setEnabled(false);
                        efUntqty.setVisible(true);
                        efUntqty.setEntryRequired(false);
                        efUomcod.setEnabled(false);
                        efUomcod.setVisible(true);
                        efUomcod.setEntryRequired(false);
                    }

                    if (efUntqtyp.getText().equals("0") && 
                        efClusterListPckFlg.getText().equals("0")) 
                    {
                        display.setVariable("PRCS_UOM.mode", "0");
                        newFrm = display.createFormLogic("PRCS_UOM",
                                MtfConstants.EFlow.SHOW_FORM);
                        newFrm.run();

                        display.setVariable("PRCS_UOM.mode", "1");
                        display.setVariable("PRCS_UOM.wrkref", efWrkref.getText());
                        setQtyAndUomcod(efUntqty.getText(), efUomcod.getText());

                        newFrm = display.createFormLogic("PRCS_UOM",MtfConstants.EFlow.SHOW_FORM);
                        newFrm.run();

                        display.setVariable("PRCS_UOM.mode", "0");
                        newFrm = display.createFormLogic("PRCS_UOM",MtfConstants.EFlow.SHOW_FORM);
                        newFrm.run();

                        display.setVariable("PRCS_UOM.mode", "3");
                        display.setVariable("PRCS_UOM.wrkref", efWrkref.getText());
                        display.setVariable("PRCS_UOM.untqty", efTotPckqty.getText());
                        newFrm = display.createFormLogic("PRCS_UOM",MtfConstants.EFlow.SHOW_FORM);
                        newFrm.run();

                        efUomcod.setText(display.getVariable("PRCS_UOM.uomcod"));
                        resetQty();
                    }

                    if (efPrtflgpro.getText().equals("1"))
                    {
                        efPrtnum.setEnabled(false);
                        efPrtnum.setVisible(true);
                        efPrtnum.setEntryRequired(false);
                        if (display.getVariable("INIT_POLICIES.is3plinstalled").equals("Y"))
                        {
                            efDspprtcli.setEnabled(false);
                            efDspprtcli.setVisible(true);
                            efDspprtcli.setEntryRequired(false);
                        }
                    }

                    if (efDstlodp.getText().equals("1"))
                    {
                        efDstlod.setEnabled(false);
                        efDstlod.setVisible(true);
                        efDstlod.setEntryRequired(false);
                    }
                }
            }
                
            // Undirected mode
            if (CMtfUtil.verify(display.getVariable("global.directed_mode"),"Y") == 0)
            {
                if (CMtfUtil.length(display.getEntryField("UNDIR_CLUSTER_PICK.wrkref")) == 1)
                {
                    efStoloc.setEnabled(true);
                    efStoloc.setVisible(true);
                    efStoloc.setEntryRequired(false);

                    efPrtnum.setEnabled(true);
                    efPrtnum.setVisible(true);
                    efPrtnum.setEntryRequired(false);
                    
                    if (CMtfUtil.verify(display.getVariable("BULK_PICK_ENT.bulk_pick"),"1") == 0)
                    {
                        efDstlod.setEnabled(true);
                        efDstlod.setVisible(true);
                        efDstlod.setEntryRequired(false);
                    }

                    setFieldState("PICKUP_B.untqty", true, true, false);
                    setFieldState("PICKUP_B.uomcod", true, true, false);
                    setFieldState("PICKUP_B.dstlod", true, true, false);
                    setFieldState("PICKUP_B.catch_qty", true, true, true);

                    if (!areFieldsSetForValidWorkReference())
                       return false;
                    
                    //------------------------------------------//
                    //          For Complex flag                //
                    //------------------------------------------//
                    if (efCplx_flg.getText().equals("1"))
                    {
                      executeListInventory();
                    }
                    
                    //Checking for the flag print_lot_flg  
                    if (efPrtlotflg.getText().equals("0"))
                    {
                        efDsplot.setVisible(false);
                        efLotnum.setVisible(false);
                    }
                    else
                    {
                        efDsplot.setVisible(true);
                        efLotnum.setVisible(true);
                    }
                    if( ( (efLotnumbp.getText().equals("0")) && ( !wmdMtf.getWrkQue().getOprCod().equals("STO")) )
                         && ( efWrkref.getText().length() > 0  ) ||
                         ( (efCplx_flg.getText().equals("1")) && ( efLotnumbp.getText().equals("0") ) ) )
                    {
                        efLotnum.setEnabled(true);
                        efLotnum.setEntryRequired(true);
                    }
                    else
                    {
                        efLotnum.setEnabled(false);
                        efLotnum.setEntryRequired(false);
                    }
                    
                    // Show the pick catch quantity only when it is set
                    if((CMtfUtil.verify(efPckCatchQty.getText(),"0") == 1))
                    {
                        efPckCatchQty.setVisible(false);
                    }
                    else if((CMtfUtil.verify(efPckCatchQty.getText(),"0") == 0))
                    {
                        efPckCatchQty.setEnabled(false);
                        efPckCatchQty.setVisible(true);
                        efPckCatchQty.setEntryRequired(false);
                    }
                    
                    if ((CMtfUtil.verify(display.getVariable("BULK_PICK_ENT.bulk_pick"),"1") == 1))
                    {
                        // Get units picked
                        display.setVariable("PRCS_UOM.mode", "0");
                        newFrm = display.createFormLogic("PRCS_UOM",
                                MtfConstants.EFlow.SHOW_FORM);
                        newFrm.run();

                        display.setVariable("PRCS_UOM.mode", "2");
                        display.setVariable("PRCS_UOM.wrkref", efWrkref.getText());
                        display.setVariable("PRCS_UOM.untqty",
                                display.getVariable("BULK_PICK_ENT.pckqty"));

                        newFrm = display.createFormLogic("PRCS_UOM",
                                MtfConstants.EFlow.SHOW_FORM);
                        newFrm.run();
                        
                        efDspqty.setText(display.getVariable("PRCS_UOM.untqty"));
                        efDspuom.setText(display.getVariable("PRCS_UOM.uomcod"));
                        efUomcod.setText(display.getVariable("PRCS_UOM.uomcod"));
                        efTotPckqty.setText(display.getVariable("BULK_PICK_ENT.pckqty"));

                        if (CMtfUtil.verify(efUntqty.getText(), "0") == 0)
                        {
                            efUntqty.setText(display.getVariable("PRCS_UOM.untqty"));
                        }
                    }
                    else if ((CMtfUtil.verify(display.getVariable("BULK_PICK_ENT.bulk_pick"),"1") == 0)
                            && (efClusterListPckFlg.getText().equals("0")))
                    {
                        // Get units picked
                        display.setVariable("PRCS_UOM.mode", "0");
                        newFrm = display.createFormLogic("PRCS_UOM",
                                MtfConstants.EFlow.SHOW_FORM);
                        newFrm.run();

                        // Set in units first
                        display.setVariable("PRCS_UOM.mode", "2");
                        display.setVariable("PRCS_UOM.wrkref", efWrkref.getText());
                        display.setVariable("PRCS_UOM.untqty", efTotPckqty.getText());
                        newFrm = display.createFormLogic("PRCS_UOM",
                                MtfConstants.EFlow.SHOW_FORM);
                        newFrm.run();
                    
                        efDspqty.setText(display.getVariable("PRCS_UOM.untqty"));
                        efDspuom.setText(display.getVariable("PRCS_UOM.uomcod"));
                        display.setVariable("PRCS_UOM.mode", "3");
                        display.setVariable("PRCS_UOM.wrkref", efWrkref.getText());
                        display.setVariable("PRCS_UOM.untqty", efTotPckqty.getText());
                        newFrm = display.createFormLogic("PRCS_UOM",
                                MtfConstants.EFlow.SHOW_FORM);
                        newFrm.run();
                        efUomcod.setText(display.getVariable("PRCS_UOM.uomcod"));
                        resetQty();
                    }
                    
                    if (CMtfUtil.verify(efStolocp.getText(),"1") == 1)
                    {
                        efStoloc.setEnabled(false);
                        efStoloc.setVisible(true);
                        efStoloc.setEntryRequired(false);
                    }

                    if (CMtfUtil.verify(efLodnump.getText(),"1") == 1)
                    {
                        efLodnum.setEnabled(false);
                        efLodnum.setVisible(true);
                        efLodnum.setEntryRequired(false);
                    }

                    if (CMtfUtil.verify(efUntqtyp.getText(),"1") == 1)
                    {
                        efUntqty.setEnabled(false);
                        efUntqty.setVisible(true);
                        efUntqty.setEntryRequired(false);
                        efUomcod.setEnabled(false);
                        efUomcod.setVisible(true);
                        efUomcod.setEntryRequired(false);
                    }

                    if (CMtfUtil.verify(efUntqtyp.getText(),"1") == 0 &&  
                        efClusterListPckFlg.getText().equals("0")) 
                    {
                        // Get units picked
                        display.setVariable("PRCS_UOM.mode", "0");
                        newFrm = display.createFormLogic("PRCS_UOM",
                                MtfConstants.EFlow.SHOW_FORM);
                        newFrm.run();
                    
                        display.setVariable("PRCS_UOM.mode", "1");
                        display.setVariable("PRCS_UOM.wrkref", efWrkref.getText());
                        
                        setQtyAndUomcod(efUntqty.getText(), efUomcod.getText());

                        newFrm = display.createFormLogic("PRCS_UOM",
                                MtfConstants.EFlow.SHOW_FORM);
                        newFrm.run();

                        display.setVariable("PRCS_UOM.mode", "0");
                        newFrm = display.createFormLogic("PRCS_UOM",
                                MtfConstants.EFlow.SHOW_FORM);
                        newFrm.run();

                        display.setVariable("PRCS_UOM.mode", "3");
                        display.setVariable("PRCS_UOM.wrkref", efWrkref.getText());
                        display.setVariable("PRCS_UOM.untqty", efTotPckqty.getText());
                        newFrm = display.createFormLogic("PRCS_UOM",
                                MtfConstants.EFlow.SHOW_FORM);
                        newFrm.run();

                        efUomcod.setText(display.getVariable("PRCS_UOM.uomcod"));
                        resetQty();
                    }

                    if (CMtfUtil.verify(efPrtflgpro.getText(),"1") == 1)
                    {
                        efPrtnum.setEnabled(false);
                        efPrtnum.setVisible(true);
                        efPrtnum.setEntryRequired(false);
                        if (CMtfUtil.verify(display.getVariable("INIT_POLICIES.is3plinstalled"),"Y") == 1)
                        {
                            efDspprtcli.setEnabled(false);
                            efDspprtcli.setVisible(true);
                            efDspprtcli.setEntryRequired(false);
                        }
                    }

                    if (CMtfUtil.verify(efDstlodp.getText(),"1") == 1)
                    {
                        efDstlod.setEnabled(false);
                        efDstlod.setVisible(true);
                        efDstlod.setEntryRequired(false);
                    }
                    
                    if (CMtfUtil.verify(efUntqtybp.getText(),"1") == 1)
                    {
                        setFieldState("PICKUP_B.untqty", false, false, false);
                        setFieldState("PICKUP_B.uomcod", false, false, false);
                    }

                    if (CMtfUtil.verify(efDstlodbp.getText(),"1") == 1)
                    {
                        setFieldState("PICKUP_B.dstlod", false, false, false);
                    }
                    
                    if (CMtfUtil.verify(efCatchqtybp.getText(),"1") == 1)
                    {
                        setFieldState("PICKUP_B.catch_qty", false, false, false);
                    }

                    display.setVariable("PICKUP_B.wrkref", efWrkref.getText());
                    display.setVariable("PICKUP_B.dspqty", efDspqty.getText());
                    display.setVariable("PICKUP_B.dspuom", efDspuom.getText());
                }
                else if (CMtfUtil.length(display.getEntryField("UNDIR_CLUSTER_PICK.wrkref")) == 0
                        && (CMtfUtil.length(display.getEntryField("UNDIR_CASE_CONFIRM.wrkref")) == 1 || 
                        display.getVariable("MANUAL_REPLEN.stoloc").length() > 0))
                {
                    efStoloc.setEnabled(true);
                    efStoloc.setVisible(true);
                    efStoloc.setEntryRequired(false);

                    efPrtnum.setEnabled(true);
                    efPrtnum.setVisible(true);
                    efPrtnum.setEntryRequired(false);
                    
                    efDstlod.setEnabled(true);
                    efDstlod.setVisible(true);
                    efDstlod.setEntryRequired(false);

                    setFieldState("PICKUP_B.untqty", true, true, false);
                    setFieldState("PICKUP_B.uomcod", true, true, false);
                    setFieldState("PICKUP_B.dstlod", true, true, false);
                    setFieldState("PICKUP_B.catch_qty", true, true, true);
                    
                    if (CMtfUtil.length(display.getEntryField("UNDIR_CASE_CONFIRM.wrkref")) == 1 && 
                        display.getEntryField("PICKUP_B.dstsub") != null)
                    {
                         display.getEntryField("PICKUP_B.dstsub").setVisible(false);
                    }
                    
                    if (!areFieldsSetForValidWorkReference())
                       return false;
                    
                    // Checking for the flag print_lot_flg  
                    if (efPrtlotflg.getText().equals("0"))
                    {
                        efDsplot.setVisible(false);
                        efLotnum.setVisible(false);
                    }
                    else
                    {
                        efDsplot.setVisible(true);
                        efLotnum.setVisible(true);
                    }
                    if( ( (efLotnumbp.getText().equals("0")) && ( !wmdMtf.getWrkQue().getOprCod().equals("STO")) )
                         && ( efWrkref.getText().length() > 0  ) ||
                         ( (efCplx_flg.getText().equals("1")) && ( efLotnumbp.getText().equals("0") ) ) )
                    {
                        efLotnum.setEnabled(true);
                        efLotnum.setEntryRequired(true);
                    }
                    else
                    {
                        efLotnum.setEnabled(false);
                        efLotnum.setEntryRequired(false);
                    }
                    
                    // Show the pick catch quantity only when it is set
                    if((CMtfUtil.verify(efPckCatchQty.getText(),"0") == 1))
                    {
                        efPckCatchQty.setVisible(false);
                    }
                    else if((CMtfUtil.verify(efPckCatchQty.getText(),"0") == 0))
                    {
                        efPckCatchQty.setEnabled(false);
                        efPckCatchQty.setVisible(true);
                        efPckCatchQty.setEntryRequired(false);
                    }
                    
                    if ((CMtfUtil.verify(display.getVariable("BULK_PICK_ENT.bulk_pick"),"1") == 1))
                    {
                        // Get units picked
                        display.setVariable("PRCS_UOM.mode", "0");
                        newFrm = display.createFormLogic("PRCS_UOM",
                                MtfConstants.EFlow.SHOW_FORM);
                        newFrm.run();

                        display.setVariable("PRCS_UOM.mode", "2");
                        display.setVariable("PRCS_UOM.wrkref", efWrkref.getText());
                        display.setVariable("PRCS_UOM.untqty", 
                                display.getVariable("BULK_PICK_ENT.pckqty"));

                        newFrm = display.createFormLogic("PRCS_UOM",
                                MtfConstants.EFlow.SHOW_FORM);
                        newFrm.run();
                        
                        efDspqty.setText(display.getVariable("PRCS_UOM.untqty"));
                        efDspuom.setText(display.getVariable("PRCS_UOM.uomcod"));
                        efUomcod.setText(display.getVariable("PRCS_UOM.uomcod"));
                        efTotPckqty.setText(display.getVariable("BULK_PICK_ENT.pckqty"));

                        if (CMtfUtil.verify(efUntqty.getText(), "0") == 0)
                        {
                            efUntqty.setText(display.getVariable("PRCS_UOM.untqty"));
                        }
                    }
                    else if ((CMtfUtil.verify(display.getVariable("BULK_PICK_ENT.bulk_pick"),"1") == 0)
                            && (efClusterListPckFlg.getText().equals("0")))
                    {
                        // Get units picked
                        display.setVariable("PRCS_UOM.mode", "0");
                        newFrm = display.createFormLogic("PRCS_UOM",
                                MtfConstants.EFlow.SHOW_FORM);
                        newFrm.run();

                        // Set in units first
                        display.setVariable("PRCS_UOM.mode", "2");
                        display.setVariable("PRCS_UOM.wrkref", efWrkref.getText());
                        display.setVariable("PRCS_UOM.untqty", efTotPckqty.getText());
                        newFrm = display.createFormLogic("PRCS_UOM",
                                MtfConstants.EFlow.SHOW_FORM);
                        newFrm.run();
                    
                        efDspqty.setText(display.getVariable("PRCS_UOM.untqty"));
                        efDspuom.setText(display.getVariable("PRCS_UOM.uomcod"));
                        display.setVariable("PRCS_UOM.mode", "3");
                        display.setVariable("PRCS_UOM.wrkref", efWrkref.getText());
                        display.setVariable("PRCS_UOM.untqty", efTotPckqty.getText());
                        newFrm = display.createFormLogic("PRCS_UOM",
                                MtfConstants.EFlow.SHOW_FORM);
                        newFrm.run();
                        efUomcod.setText(display.getVariable("PRCS_UOM.uomcod"));
                        efUntqty.setText(display.getVariable("PRCS_UOM.untqty"));
                    }
                    
                    if (CMtfUtil.verify(efStolocp.getText(),"1") == 1)
                    {
                        efStoloc.setEnabled(false);
                        efStoloc.setVisible(true);
                        efStoloc.setEntryRequired(false);
                    }

                    if (CMtfUtil.verify(efLodnump.getText(),"1") == 1)
                    {
                        efLodnum.setEnabled(false);
                        efLodnum.setVisible(true);
                        efLodnum.setEntryRequired(false);
                    }

                    if (CMtfUtil.verify(efUntqtyp.getText(),"1") == 1)
                    {
                        efUomcod.setEnabled(false);
                        efUomcod.setVisible(true);
                        efUomcod.setEntryRequired(false);
                        efUntqty.setEnabled(false);
                        efUntqty.setVisible(true);
                        efUntqty.setEntryRequired(false);
                    }

                    if (CMtfUtil.verify(efUntqtyp.getText(),"1") == 0 &&  
                        efClusterListPckFlg.getText().equals("0")) 
                    {
                        // Get units picked
                        display.setVariable("PRCS_UOM.mode", "0");
                        newFrm = display.createFormLogic("PRCS_UOM",
                                MtfConstants.EFlow.SHOW_FORM);
                        newFrm.run();

                        display.setVariable("PRCS_UOM.mode", "1");
                        display.setVariable("PRCS_UOM.wrkref", efWrkref.getText());
                        
                        setQtyAndUomcod(efUntqty.getText(), efUomcod.getText());

                        newFrm = display.createFormLogic("PRCS_UOM",
                                MtfConstants.EFlow.SHOW_FORM);
                        newFrm.run();

                        display.setVariable("PRCS_UOM.mode", "0");
                        newFrm = display.createFormLogic("PRCS_UOM",
                                MtfConstants.EFlow.SHOW_FORM);
                        newFrm.run();

                        display.setVariable("PRCS_UOM.mode", "3");
                        display.setVariable("PRCS_UOM.wrkref", efWrkref.getText());
                        display.setVariable("PRCS_UOM.untqty", efTotPckqty.getText());
                        newFrm = display.createFormLogic("PRCS_UOM",
                                MtfConstants.EFlow.SHOW_FORM);
                        newFrm.run();

                        efUomcod.setText(display.getVariable("PRCS_UOM.uomcod"));
                        efUntqty.setText(display.getVariable("PRCS_UOM.untqty"));
                    }
    
                    if (CMtfUtil.verify(efPrtflgpro.getText(),"1") == 1)
                    {
                        efPrtnum.setEnabled(false);
                        efPrtnum.setVisible(true);
                        efPrtnum.setEntryRequired(false);
                        if (CMtfUtil.verify(display.getVariable("INIT_POLICIES.is3plinstalled"),"Y") == 1)
                        {
                            efDspprtcli.setEnabled(false);
                            efDspprtcli.setVisible(true);
                            efDspprtcli.setEntryRequired(false);
                        }
                    }

                    if (CMtfUtil.verify(efDstlodp.getText(),"1") == 1)
                    {
                        efDstlod.setEnabled(false);
                        efDstlod.setVisible(true);
                        efDstlod.setEntryRequired(false);
                    }
                    
                    if (CMtfUtil.verify(efUntqtybp.getText(),"1") == 1)
                    {
                        setFieldState("PICKUP_B.untqty", false, false, false);
                        setFieldState("PICKUP_B.uomcod", false, false, false);
                    }

                    if (CMtfUtil.verify(efDstlodbp.getText(),"1") == 1)
                    {
                        setFieldState("PICKUP_B.dstlod", false, false, false);
                    }
                    
                    if (CMtfUtil.verify(efCatchqtybp.getText(),"1") == 1)
                    {
                        setFieldState("PICKUP_B.catch_qty", false, false, false);
                    }                    
                    
                    display.setVariable("PICKUP_B.wrkref", efWrkref.getText());
                    display.setVariable("PICKUP_B.dspqty", efDspqty.getText());
                    display.setVariable("PICKUP_B.dspuom", efDspuom.getText());
                }
                
                // Coming in from undirected list pickup
                if (display.getVariable("UNDIR_LIST_PICK.list_grp_id").length() > 0)
                {
                    efStoloc.setEnabled(true);
                    efStoloc.setVisible(true);
                    efStoloc.setEntryRequired(false);

                    efPrtnum.setEnabled(true);
                    efPrtnum.setVisible(true);
                    efPrtnum.setEntryRequired(false);
                    
                    efDstlod.setEnabled(false);
                    efDstlod.setVisible(true);
                    efDstlod.setEntryRequired(false);

                    setFieldState("PICKUP_B.untqty", true, true, false);
                    setFieldState("PICKUP_B.uomcod", true, true, false);
                    setFieldState("PICKUP_B.dstlod", true, true, false);
                    setFieldState("PICKUP_B.catch_qty", true, true, true);
                    if (!areFieldsSetForValidWorkReference())
                       return false;
                    
                    //------------------------------------------//
                    //          For Complex flag                //
                    //------------------------------------------//
                    if (efCplx_flg.getText().equals("1"))
                    {
                      executeListInventory();
                    }
                    
                    //Checking for the flag print_lot_flg  
                    if (efPrtlotflg.getText().equals("0"))
                    {
                        efDsplot.setVisible(false);
                        efLotnum.setVisible(false);
                    }
                    else
                    {
                        efDsplot.setVisible(true);
                        efLotnum.setVisible(true);
                    }
                    if( ( (efLotnumbp.getText().equals("0")) && ( !wmdMtf.getWrkQue().getOprCod().equals("STO")) )
                        && ( efWrkref.getText().length() > 0  ) ||
                        ( (efCplx_flg.getText().equals("1")) && ( efLotnumbp.getText().equals("0") ) ) )
                    {
                        efLotnum.setEnabled(true);
                        efLotnum.setEntryRequired(true);
                    }
                    else
                    {
                        efLotnum.setEnabled(false);
                        efLotnum.setEntryRequired(false);
                    }

                    // Show the pick catch quantity only when it is set
                    if((CMtfUtil.verify(efPckCatchQty.getText(),"0") == 1))
                    {
                        efPckCatchQty.setVisible(false);
                    }
                    else if((CMtfUtil.verify(efPckCatchQty.getText(),"0") == 0))
                    {
                        efPckCatchQty.setEnabled(false);
                        efPckCatchQty.setVisible(true);
                        efPckCatchQty.setEntryRequired(false);
                    }
                    
                    if (CMtfUtil.verify(efStolocp.getText(),"1") == 1)
                    {
                        efStoloc.setEnabled(false);
                        efStoloc.setVisible(true);
                        efStoloc.setEntryRequired(false);
                    }

                    if (CMtfUtil.verify(efLodnump.getText(),"1") == 1)
                    {
                        efLodnum.setEnabled(false);
                        efLodnum.setVisible(true);
                        efLodnum.setEntryRequired(false);
                    }

                    if (CMtfUtil.verify(efUntqtyp.getText(),"1") == 1)
                    {
                        efUomcod.setEnabled(false);
                        efUomcod.setVisible(true);
                        efUomcod.setEntryRequired(false);
                        efUntqty.setEnabled(false);
                        efUntqty.setVisible(true);
                        efUntqty.setEntryRequired(false);
                    }
                    
                    if (CMtfUtil.verify(efPrtflgpro.getText(),"1") == 1)
                    {
                        efPrtnum.setEnabled(false);
                        efPrtnum.setVisible(true);
                        efPrtnum.setEntryRequired(false);
                        if (CMtfUtil.verify(display.getVariable("INIT_POLICIES.is3plinstalled"),"Y") == 1)
                        {
                            efDspprtcli.setEnabled(false);
                            efDspprtcli.setVisible(true);
                            efDspprtcli.setEntryRequired(false);
                        }
                    }

                    if (CMtfUtil.verify(efDstlodp.getText(),"1") == 1)
                    {
                        efDstlod.setEnabled(false);
                        efDstlod.setVisible(true);
                        efDstlod.setEntryRequired(false);
                    }
                    
                    if (CMtfUtil.verify(efUntqtybp.getText(),"1") == 1)
                    {
                        setFieldState("PICKUP_B.untqty", false, false, false);
                        setFieldState("PICKUP_B.uomcod", false, false, false);
                    }

                    if (CMtfUtil.verify(efDstlodbp.getText(),"1") == 1)
                    {
                        setFieldState("PICKUP_B.dstlod", false, false, false);
                    }
                    
                    if (efCatchqtybp.getText().equals("1") ||
                        display.getVariable("PICKUP_A.clusterListPckFlg").equals("1"))
                        setFieldState("PICKUP_B.catch_qty", false, false, false);                    

                    display.setVariable("PICKUP_B.wrkref", efWrkref.getText());
                    display.setVariable("PICKUP_B.dspqty", efDspqty.getText());
                    display.setVariable("PICKUP_B.dspuom", efDspuom.getText());

                    try
                    {
                       rs = null;
                       retStatus = 0;
                       rs = session.executeDSQL("[select pckqty, bto_dlv_seq " +
                               "into :pckqty, :bto_dlv_seq from pckwrk_dtl " +
                               "where wrkref = '" + escapeQuotes(efWrkref.getText()) + "']"); 
                    }
                    catch (com.belberen.moca.MocaException e)
                    {
                       retStatus = e.getErrorCode();
                    }
                    
                    if (retStatus == 0)
                    {                   
                        if (rs != null && retStatus == 0)
                        {
                           retStatus = CMtfUtil.getResults(display);
                           rs = session.getGlobalMocaResults();
                        }
                    }
                    
                }
                
                if (CMtfUtil.length(display.getEntryField("UNDIR_CLUSTER_PICK.carton")) == 1)
                {
                    // Do not default anything into destlod if it is bulk pick
                    if (CMtfUtil.verify(display.getVariable
                            ("BULK_PICK_ENT.bulk_pick"),"1") == 0)
                    {
                        efDsplod.setText((display.getVariable
                                ("UNDIR_CLUSTER_PICK.dspsub")));
                    }
                    else if (CMtfUtil.verify(display.getVariable
                            ("BULK_PICK_ENT.bulk_pick"),"1") == 1)
                    {
                        efDsplod.clear();
                    }
                }
                
                if (CMtfUtil.length(display.getEntryField("CASE_CONFIRM.subnum")) == 1)
                {
                    efDsplod.setText(display.getVariable("CASE_CONFIRM.subnum"));
                }
                
                // for UNDIR_CASE_CONFIRM
                if (CMtfUtil.length(display.getEntryField("UNDIR_CASE_CONFIRM.subnum")) == 1)
                {
                    efDsplod.setText(display.getVariable("UNDIR_CASE_CONFIRM.subnum"));
                }
                //This is for slot deposit 
                if (CMtfUtil.length(efWrkref) == 1 )
                {
                    display.setVariable("SLOT_DEPOSIT.wrkref",
                            efWrkref.getText());

                    // need to re-validate to see if slot deposit
                    try
                    {
                        rs = null;
                        retStatus = 0;
                        rs = session.executeDSQL
                        (
                             "check slot deposit where wrkref = '"+ escapeQuotes(efWrkref.getText()) + 
                             "' and is_pickup = 1 "
                        );
                    }
                    catch (com.belberen.moca.MocaException e)
                    {
                        retStatus = e.getErrorCode();
                    }

                    if (rs != null && retStatus == 0)
                    {
                        rs.next();                   
                    }

                    display.setVariable("SLOT_DEPOSIT.slotdep_flg", rs.getString("slotdep"));
                    display.setVariable("SLOT_DEPOSIT.asset_slotdep_flg", rs.getString("asset_slotdep"));
                   
                    efTmpdsplod.setText(rs.getString("lodnum"));

                    // Get the load to move to slotted location
                    if (display.getVariable("SLOT_DEPOSIT.slotdep_flg").equals("1"))
                    {
                        try
                        {
                            rs = null;
                            retStatus = 0;
                            rs = session.executeDSQL
                                (
                                    "get slot load where wrkref = '" + 
                                    escapeQuotes(efWrkref.getText()) + 
                                    "' and devcod = '" + 
                                    display.getVariable("global.devcod") + 
                                    "' and is_pickup = 1"
                                 );

                        }
                        catch (com.belberen.moca.MocaException e)
                        {
                            retStatus = e.getErrorCode();
                        }

                        if (retStatus == 0)
                        {                   
                            if (rs != null && retStatus == 0)
                            {
                                retStatus = CMtfUtil.getResults(display);
                                rs = session.getGlobalMocaResults();
                            }

                            efBtoLodnum.setText(CMtfUtil.getValue(rs, "lodnum"));
                            efDepositFlg.setText(CMtfUtil.getValue(rs, "deposit_flg"));
                            
                            if (CMtfUtil.length(efBtoLodnum) == 1)
                            {
                                if (CMtfUtil.verify(efDepositFlg.getText(),"1") == 1)
                                {
                                    efTmpdsplod.setText(efBtoLodnum.getText());
                                }
                                else if (CMtfUtil.verify(efDepositFlg.getText(),"1") == 0)
                                {
                                    efTmpdsplod.setText(display.getVariable("SLOT_DEPOSIT.lodnum"));
                                }
                            }
                            else if (CMtfUtil.length(efBtoLodnum) == 0)
                            {
                                efTmpdsplod.clear();
                            }
                        }                         
                        if (CMtfUtil.length(efTmpdsplod) == 1)
                        {
                            efDsplod.setText(efTmpdsplod.getText());
                        }
                        if (CMtfUtil.verify(efDstlodp.getText(),"1") == 0)
                        {
                            efDstlod.setEnabled(true);
                            efDstlod.setVisible(true);
                            efDstlod.setEntryRequired(true);
                        }
                    }
                } 
                if (CMtfUtil.verify(efUntqtyp.getText(),"1") == 0) 
                {
                    efUntqty.setEnabled(true);
                    efUntqty.setVisible(true);
                    efUntqty.setEntryRequired(false);
                    efUomcod.setEnabled(true);
                    efUomcod.setVisible(true);
                    efUomcod.setEntryRequired(false);
                }
            }
            else if (CMtfUtil.verify(display.getVariable("global.directed_mode"),"Y") == 1) 
            {
                if (efPrtflgpro.getText().equals("1"))
                {
                    efPrtnum.setEnabled(false);
                    efPrtnum.setVisible(true);
                    efPrtnum.setEntryRequired(false);
    
                    if (display.getVariable("INIT_POLICIES.is3plinstalled").equals("Y"))
                    {
                        efDspprtcli.setEnabled(false);
                        efDspprtcli.setVisible(true);
                        efDspprtcli.setEntryRequired(false);
                    }
                }
                else
                {
                    if (display.getVariable("INIT_POLICIES.is3plinstalled").equals("Y"))
                    {
                        efDspprtcli.setEnabled(true);
                        efDspprtcli.setVisible(true);
                        efDspprtcli.setEntryRequired(false);
                    }
                }  
            
                if (efWrkref.getLength() > 0)
                {
                    // When pick work is not kept with the user
                    if (CMtfUtil.verify(display
                            .getVariable("INIT_POLICIES.pckwrkref"), "N") == 1) 
                    {
                        efStoloc.setEnabled(true);
                        efStoloc.setVisible(true);
                        efStoloc.setEntryRequired(false);
    
                        efPrtnum.setEnabled(true);
                        efPrtnum.setVisible(true);
                        efPrtnum.setEntryRequired(false);
    
                        if (CMtfUtil.verify(display.
                                getVariable("BULK_PICK_ENT.bulk_pick"),"1") == 0)
                        {
                            efDstlod.setEnabled(true);
                            efDstlod.setVisible(true);
                            efDstlod.setEntryRequired(false);
                        }

                        // Clear lot numbers when coming back from pickup screen b
                        if (display.getVariable("INIT_POLICIES.prvfrm").equals("PICKUP_B"))
                        {
                            efLotnum.clear();              
                            efLotnumbp.clear();
                            efTmpLotnum.clear();
                        }

                        setFieldState("PICKUP_B.untqty", true, true, false);
                        setFieldState("PICKUP_B.uomcod", true, true, false);
                        setFieldState("PICKUP_B.dstlod", true, true, false);
                        setFieldState("PICKUP_B.catch_qty", true, true, true);
                        
                        if (!areFieldsSetForValidWorkReference())
                           return false;
                        
                        //------------------------------------------//
                        //          For Complex flag                //
                        //------------------------------------------//
                        if (efCplx_flg.getText().equals("1"))
                        {
                          executeListInventory();
                        }
                        
                        //Checking for the flag print_lot_flg  
                        if (efPrtlotflg.getText().equals("0"))
                        {
                            efDsplot.setVisible(false);
                            efLotnum.setVisible(false);
                        }
                        else
                        {
                            efDsplot.setVisible(true);
                            efLotnum.setVisible(true);
                        }
                        if( ( (efLotnumbp.getText().equals("0")) && ( !wmdMtf.getWrkQue().getOprCod().equals("STO")) )
                                && ( efWrkref.getText().length() > 0  ) ||
                                ( (efCplx_flg.getText().equals("1")) && ( efLotnumbp.getText().equals("0") ) ) )
                        {
                            efLotnum.setEnabled(true);
                            efLotnum.setEntryRequired(true);
                        }
                        else
                        {
                            efLotnum.setEnabled(false);
                            efLotnum.setEntryRequired(false);
                        }
                        
                        // Show the pick catch quantity only when it is set
                        if((CMtfUtil.verify(efPckCatchQty.getText(),"0") == 1))
                        {
                            efPckCatchQty.setVisible(false);
                        }
                        else if((CMtfUtil.verify(efPckCatchQty.getText(),"0") == 0))
                        {
                            efPckCatchQty.setEnabled(false);
                            efPckCatchQty.setVisible(true);
                            efPckCatchQty.setEntryRequired(false);
                        }
        
                        if (display.getVariable("UNDIR_LIST_PICK.list_grp_id").length() > 0 
                                && efClusterListPckFlg.getText().equals("1"))
                            setFieldState("PICKUP_B.catch_qty", false, false, false);   
                        
                        // get units picked Bulk Pick Quantity
                        if (CMtfUtil.verify(display
                                .getVariable("BULK_PICK_ENT.bulk_pick"),"1") == 1)
                        {
                            // get units picked
                            display.setVariable("PRCS_UOM.mode", "0");
                            newFrm = display.createFormLogic("PRCS_UOM",
                                    MtfConstants.EFlow.SHOW_FORM);
                            newFrm.run();

                            display.setVariable("PRCS_UOM.mode", "2");

                            display.setVariable("PRCS_UOM.wrkref", efWrkref.getText());
                            display.setVariable("PRCS_UOM.untqty", 
                                    display.getVariable("BULK_PICK_ENT.pckqty"));

                            newFrm = display.createFormLogic("PRCS_UOM",
                                    MtfConstants.EFlow.SHOW_FORM);
                            newFrm.run();                            
                            efDspqty.setText(display.getVariable("PRCS_UOM.untqty"));
                            efDspuom.setText(display.getVariable("PRCS_UOM.uomcod"));
                            efUomcod.setText(display.getVariable("PRCS_UOM.uomcod"));
                            efTotPckqty.setText(display.getVariable("BULK_PICK_ENT.pckqty"));

                            if (CMtfUtil.verify(efUntqty.getText(), "0") == 0)
                            {
                                efUntqty.setText(display.getVariable("PRCS_UOM.untqty"));
                            }
                        }
                        else if (CMtfUtil.verify(display
                                .getVariable("BULK_PICK_ENT.bulk_pick"),"1") == 0
                                && efClusterListPckFlg.getText().equals("0"))
                        {
                            // Get units picked
                            display.setVariable("PRCS_UOM.mode", "0");
                            newFrm = display.createFormLogic("PRCS_UOM",
                                    MtfConstants.EFlow.SHOW_FORM);
                            newFrm.run();

                            // Set in units first
                            display.setVariable("PRCS_UOM.mode", "2");
                            display.setVariable("PRCS_UOM.wrkref", efWrkref.getText());
                            display.setVariable("PRCS_UOM.untqty", efTotPckqty.getText());
                            newFrm = display.createFormLogic("PRCS_UOM",
                                    MtfConstants.EFlow.SHOW_FORM);
                            newFrm.run();
                        
                            efDspqty.setText(display.getVariable("PRCS_UOM.untqty"));
                            efDspuom.setText(display.getVariable("PRCS_UOM.uomcod"));
                            display.setVariable("PRCS_UOM.mode", "3");
                            display.setVariable("PRCS_UOM.wrkref", efWrkref.getText());
                            display.setVariable("PRCS_UOM.untqty", efTotPckqty.getText());
                            newFrm = display.createFormLogic("PRCS_UOM",
                                    MtfConstants.EFlow.SHOW_FORM);
                            newFrm.run();
                            efUomcod.setText(display.getVariable("PRCS_UOM.uomcod"));
                            efUntqty.setText(display.getVariable("PRCS_UOM.untqty"));
                        }
                        
                        if (CMtfUtil.verify(efStolocp.getText(),"1") == 1)
                        {
                            efStoloc.setEnabled(false);
                            efStoloc.setVisible(true);
                            efStoloc.setEntryRequired(false);
                        }

                        if (CMtfUtil.verify(efLodnump.getText(),"1") == 1)
                        {
                            efLodnum.setEnabled(false);
                            efLodnum.setVisible(true);
                            efLodnum.setEntryRequired(false);
                        }

                        if (CMtfUtil.verify(efUntqtyp.getText(),"1") == 1)
                        {
                            efUomcod.setEnabled(false);
                            efUomcod.setVisible(true);
                            efUomcod.setEntryRequired(false);
                            efUntqty.setEnabled(false);
                            efUntqty.setVisible(true);
                            efUntqty.setEntryRequired(false);
                        }

                        if (CMtfUtil.verify(efUntqtyp.getText(),"1") == 0 &&
                            efClusterListPckFlg.getText().equals("0")) 
                        {
                            // Get units picked
                            display.setVariable("PRCS_UOM.mode", "0");
                            newFrm = display.createFormLogic("PRCS_UOM",
                                    MtfConstants.EFlow.SHOW_FORM);
                            newFrm.run();
                        
                            display.setVariable("PRCS_UOM.mode", "1");
                            display.setVariable("PRCS_UOM.wrkref", efWrkref.getText());

                            setQtyAndUomcod(efUntqty.getText(), efUomcod.getText());
                            
                            newFrm = display.createFormLogic("PRCS_UOM",
                                    MtfConstants.EFlow.SHOW_FORM);
                            newFrm.run();

                            display.setVariable("PRCS_UOM.mode", "0");
                            newFrm = display.createFormLogic("PRCS_UOM",
                                    MtfConstants.EFlow.SHOW_FORM);
                            newFrm.run();

                            display.setVariable("PRCS_UOM.mode", "3");
                            display.setVariable("PRCS_UOM.wrkref", efWrkref.getText());
                            display.setVariable("PRCS_UOM.untqty", efTotPckqty.getText());
                            newFrm = display.createFormLogic("PRCS_UOM",
                                    MtfConstants.EFlow.SHOW_FORM);
                            newFrm.run();
                            
                            resetQty();
                            efUomcod.setText(display.getVariable("PRCS_UOM.uomcod"));
                        }

                        if (CMtfUtil.verify(efPrtflgpro.getText(),"1") == 1)
                        {
                            efPrtnum.setEnabled(false);
                            efPrtnum.setVisible(true);
                            efPrtnum.setEntryRequired(false);
                            if (CMtfUtil.verify(display.getVariable("INIT_POLICIES.is3plinstalled"),"Y") == 1)
                            {
                                efDspprtcli.setEnabled(false);
                                efDspprtcli.setVisible(true);
                                efDspprtcli.setEntryRequired(false);
                            }
                        }

                        if (CMtfUtil.verify(efDstlodp.getText(),"1") == 1)
                        {
                            efDstlod.setEnabled(false);
                            efDstlod.setVisible(true);
                            efDstlod.setEntryRequired(false);
                        }
                        
                        if (CMtfUtil.verify(efUntqtybp.getText(),"1") == 1)
                        {
                            setFieldState("PICKUP_B.untqty", false, false, false);
                            setFieldState("PICKUP_B.uomcod", false, false, false);
                        }

                        if (CMtfUtil.verify(efDstlodbp.getText(),"1") == 1)
                        {
                            setFieldState("PICKUP_B.dstlod", false, false, false);
                        }
                        
                        if (CMtfUtil.verify(efCatchqtybp.getText(),"1") == 1)
                        {
                            setFieldState("PICKUP_B.catch_qty", false, false, false);
                        }
                        display.setVariable("PICKUP_B.wrkref", efWrkref.getText());
                        display.setVariable("PICKUP_B.dspqty", efDspqty.getText());
                        display.setVariable("PICKUP_B.dspuom", efDspuom.getText());
                        
                        if ((CMtfUtil.length(display.getEntryField("UNDIR_CLUSTER_PICK.carton")) == 0) && 
                           (CMtfUtil.verify(display.getVariable("INIT_POLICIES.pckdstlod"),"N") == 1))
                        {
                            efDstlod.setVisible(false);
                        }
                        
                        if (CMtfUtil.verify(efRefloc.getText(),"") == 0)
                        {
                            // Flip locations for SLAP pickup
                            efSavloc.setText(efDsploc.getText());
                            efDsploc.setText(efRefloc.getText());
                        }
                        
                        if (CMtfUtil.length(display.getEntryField("UNDIR_CLUSTER_PICK.carton")) == 1)
                        {
                            // Do not default anything into destlod if it is bulk pick
                            if (CMtfUtil.verify(display.
                                    getVariable("BULK_PICK_ENT.bulk_pick"),"1") == 0)
                            {
                                efDsplod.setText((display.getVariable
                                        ("UNDIR_CLUSTER_PICK.dspsub")));
                            }
                            else if (CMtfUtil.verify(display.getVariable
                                    ("BULK_PICK_ENT.bulk_pick"),"1") == 1)
                            {
                                efDsplod.clear();
                            }
                        }
                        
                        if (CMtfUtil.length(display.getEntryField("CASE_CONFIRM.subnum")) == 1)
                        {
                            efDsplod.setText(display.getVariable("CASE_CONFIRM.subnum"));
                        }
                        
                        // for UNDIR_CASE_CONFIRM
                        if (CMtfUtil.length(display.getEntryField("UNDIR_CASE_CONFIRM.subnum")) == 1)
                        {
                            efDsplod.setText(display.getVariable("UNDIR_CASE_CONFIRM.subnum"));
                        }
                    
                    }
                    
                    if (efCatchqtybp.getText().equals("0"))
                    {
                        //catch_qty is always enabled
                        setFieldState("PICKUP_B.catch_qty", true, true, true);

                    }
                    // weight catch is by passed
                    if (CMtfUtil.verify(efCatchqtybp.getText(),"1") == 1)
                    {
                        setFieldState("PICKUP_B.catch_qty", false, false, false);
                    }
                 
                    // This is for slot deposit 
                    display.setVariable("SLOT_DEPOSIT.wrkref", efWrkref.getText());

                    // need to re-validate to see if slot deposit
                    try
                    {
                        rs = null;
                        retStatus = 0;
                        rs = session.executeDSQL
                        (
                             "check slot deposit where wrkref = '"+ 
                             escapeQuotes(efWrkref.getText()) + 
                             "' and is_pickup = 1 "
                        );
                    }
                    catch (com.belberen.moca.MocaException e)
                    {
                        retStatus = e.getErrorCode();
                    }

                    if (rs != null && retStatus == 0)
                    {
                        rs.next();                   
                    }

                    display.setVariable("SLOT_DEPOSIT.slotdep_flg", rs.getString("slotdep"));
                    display.setVariable("SLOT_DEPOSIT.asset_slotdep_flg", rs.getString("asset_slotdep"));
                   
                    efTmpdsplod.setText(rs.getString("lodnum"));

                    // Get the load to move to slotted location
                    if (display.getVariable("SLOT_DEPOSIT.slotdep_flg").equals("1"))
                    {
                        try
                        {
                            rs = null;
                            retStatus = 0;
                            rs = session.executeDSQL
                                (
                                    "get slot load where wrkref = '" + 
                                    escapeQuotes(efWrkref.getText()) + 
                                    "' and devcod = '" + 
                                    display.getVariable("global.devcod") + 
                                    "' and is_pickup = 1"
                                 );

                        }
                        catch (com.belberen.moca.MocaException e)
                        {
                            retStatus = e.getErrorCode();
                        }

                        if (retStatus == 0)
                        {                   
                            if (rs != null && retStatus == 0)
                            {
                                retStatus = CMtfUtil.getResults(display);
                                rs = session.getGlobalMocaResults();
                            }

                            efBtoLodnum.setText(CMtfUtil.getValue(rs, "lodnum"));
                            efDepositFlg.setText(CMtfUtil.getValue(rs, "deposit_flg"));
                            
                            if (CMtfUtil.length(efBtoLodnum) == 1)
                            {
                                if (CMtfUtil.verify(efDepositFlg.getText(),"1") == 1)
                                {
                                    efTmpdsplod.setText(efBtoLodnum.getText());
                                }
                                else if (CMtfUtil.verify(efDepositFlg.getText(),"1") == 0)
                                {
                                    efTmpdsplod.setText(display.getVariable("SLOT_DEPOSIT.lodnum"));
                                }
                            }
                            else if (CMtfUtil.length(efBtoLodnum) == 0)
                            {
                                efTmpdsplod.clear();
                            }
                        }                         
                        if (CMtfUtil.length(efTmpdsplod) == 1)
                        {
                            efDsplod.setText(efTmpdsplod.getText());
                        }
                        if (CMtfUtil.verify(efDstlodp.getText(),"1") == 0)
                        {
                            efDstlod.setEnabled(true);
                            efDstlod.setVisible(true);
                            efDstlod.setEntryRequired(true);
                        }
                    }
                }
                else if (CMtfUtil.length(efWrkref) == 0)
                {
                    // If NO work reference 
                    efStoloc.setEnabled(true);
                    efStoloc.setVisible(true);
                    efStoloc.setEntryRequired(false);

                    efLodnum.setEnabled(true);
                    efLodnum.setVisible(true);
                    efLodnum.setEntryRequired(false);

                    efDstlod.setEnabled(true);
                    efDstlod.setVisible(true);
                    efDstlod.setEntryRequired(false);

                    efLotnum.setEnabled(false);
                    efLotnum.setVisible(false);
                    efLotnum.setEntryRequired(false);

                    setFieldState("PICKUP_B.untqty", true, true, false);
                    setFieldState("PICKUP_B.uomcod", true, true, false);
                    setFieldState("PICKUP_B.dstlod", true, true, false);
                    setFieldState("PICKUP_B.catch_qty", true, true, false);
                }
            }
        
            // field will be set in the header with product description
            if (CMtfUtil.length(efDspprt) == 1)     
            {
                // Get the product description for the header
                try
                {
                    rs = null;
                    retStatus = 0;
                    rs = session.executeDSQL
                    (
                        "get rf pickup display information where prtnum = '" + 
                         escapeQuotes(efDspprt.getText()) + 
                         "' and prt_client_id = '" + 
                         escapeQuotes(efDspprtcli.getText()) + 
                         "' and wrkref = '" + 
                         escapeQuotes(efWrkref.getText()) + 
                         "' and wh_id = '" +  
                         display.getVariable("global.wh_id") + "'"
                    );                    
                }
                catch (com.belberen.moca.MocaException e)
                {
                    retStatus = e.getErrorCode();
                }
                
                if (retStatus == 0)
                {
                    if (rs != null && retStatus == 0) 
                    {
                        retStatus = CMtfUtil.getResults(display);
                        rs = session.getGlobalMocaResults();
                    }

                    efDspfld.setText(CMtfUtil.getValue(rs, "pickup_dspval"));
                    setFieldValue("PICKUP_B.prtdsc", efDspfld.getText());
                }
            }

            // If pallet control is installed
            if (CMtfUtil.verify(display.getVariable("INIT_POLICIES.ispalletctlinstalled"), "1") == 1)
            {
                if (CMtfUtil.verifyLastForm(display, "UNDIR_LIST_PICK") == 0
                        && CMtfUtil.length(display.getEntryField("UNDIR_LIST_PICK.pallet_id")) == 1)
                {
                    efPalletId.setText(display.getVariable("UNDIR_LIST_PICK.pallet_id"));
                    efDstlod.setEnabled(true);
                    efDstlod.setVisible(true);
                    efDstlod.setEntryRequired(false);
                }

                if (CMtfUtil.length(efWrkref) == 1)
                {
                    try
                    {
                        rs = null;
                        retStatus = 0;
                        rs = session.executeDSQL
                                ("[select 1                                   from pckwrk_hdr                                  where wrkref           = '"
                                 + escapeQuotes(efWrkref.getText())
                                 + "'                                    and wh_id            = '"
                                 + display.getVariable("global.wh_id")
                                 + "'                                   and unique_pallet_id is not null]");
                    }
                    catch (com.belberen.moca.MocaException e)
                    {
                        retStatus = e.getErrorCode();
                    }

                    if (retStatus == 0)
                    {
                        efPalletCtlFlg.setText("1");
                        // If the stackability factor must be met, skipping is not allowed
                        if (CMtfUtil.verify(display.getVariable("INIT_POLICIES.palctlStackabilityFactor"), "1") == 1)
                        {
                            cmdFkeySkip.setEnabled(false);
                        }
                    }
                    else
                    {
                        efPalletCtlFlg.setText("0");
                    }
                }
            }
            
            IForm form = display.getPreviousFormOnStack();
            if (form != null)
            {
                String entry_form_id = form.getIdentifier();
                
                if (entry_form_id.equals("UNDIR_PICKUP"))
                {
                    cmdFkeyLocDisplay.setEnabled(true);
                    processEntryAction(entry_form_id);
                }
                else if (entry_form_id.equals("LOCATION_DISPLAY")
                        && !(display.getVariable("LOCATION_DISPLAY.wrkref").length() == 0))
                {                
                    // Disabling showing location display from PICKUP_B
                    cmdFkeyLocDisplay.setEnabled(false);
                    processEntryAction(entry_form_id);
                }
            }

            if (display.getVariable("UNDIR_LIST_PICK.list_grp_id").length() > 0 &&
                display.getVariable("LOCATION_DISPLAY.wrkref").length() == 0)
            {
                efDstlod.setEnabled(false);
                
                try
                {
                    rs = null;
                    retStatus = 0;
                    rs = session.executeDSQL
                        (
                            "[select count(distinct list_id) listCount " +
                            "    from pckwrk_hdr " +
                            "   where list_grp_id = '" + display.getVariable
                                    ("UNDIR_LIST_PICK.list_grp_id") + "']"
                        );
                }
                catch (com.belberen.moca.MocaException e)
                {
                    retStatus = e.getErrorCode(); 
                }
                // If the list pick group has 1 list, take the to id for the list
                if (rs.next() && (int) Double.parseDouble(rs.getString("listCount")) == 1)
                {
                    if (strDstlodTemp.length() == 0)
                    {
                        display.setVariable("PICKUP_A.dstlod", wmdMtf
                            .getToIdMap(display
                                    .getVariable("UNDIR_LIST_PICK.list_id")));
                    }
                }
                else if (!isProductPutRequired())
                {
                    display.setVariable("PICKUP_A.dstlod", wmdMtf
                            .getToIdMap(efListId.getText()));
                }
                else
                {
                    efDstlod.setVisible(false);
                }
            }
            
            // Set the form title unless this is a threshold pick
            if (efWrkref.getLength() > 0)
            {
                try
                {
                    rs = null;
                    retStatus = 0;
                    rs = session.executeDSQL
                     (
                         "[select thresh_pck_flg from pckwrk_hdr  " + 
                         "where wrkref  = '" + 
                         escapeQuotes(efWrkref.getText()) + 
                         "']"
                     );
                }
                catch (com.belberen.moca.MocaException e)
                {
                    retStatus = e.getErrorCode();
                }
                
                if (retStatus == 0)
                {
                   rs.next();
                   efThreshflg.setText(rs.getString("thresh_pck_flg"));
                   
                   if (!efThreshflg.getText().equals("1"))
                   {
                      // Get the adhoc title
                      try
                      {
                          rs = null;
                          retStatus = 0;
                          rs = session.executeDSQL
                              (
                                 "get rf title for pickup  where wrkref  = '" + 
                                 escapeQuotes(efWrkref.getText()) + "'" + 
                                    " and addon_id = '" + display.getSession().getGlobalVar("ADDON_ID") + "' " +
                                    " and locale_id = '" + display.getVariable("global.locale_id") + "'"
                              );
                      }
                      catch (com.belberen.moca.MocaException e)
                      {
                          retStatus = e.getErrorCode();
                      }

                      if (retStatus == 0)
                      {
                          rs.next();
                          theForm.setTitle(rs.getString("mls_text")); 
                      }          
                   }                          
                }
                
                processPreValidation(efWrkref.getText());
            }
            
            // Show indicator based on exitpoint and check for any cust instr
            // or delivery instr on location level
            if (efWrkref.getText() != null &&
                !efWrkref.getText().isEmpty())
            {
                if (display.getVariable("INIT_POLICIES.dspcstinfo")
                        .equals("Y"))
                {
                    if (COrderNotesDsp.checkOrderNotConfig(frmMain, display,
                            session, exitpnt_lst, efInvtid.getText(), efWrkref
                                    .getText(), efStoloc.getText(), "", ""))
                    {
                        efIndicator.setVisible(true);
                        efIndicator.setText("*");
                    }
                    else
                    {
                        efIndicator.setVisible(false);
                        efIndicator.clear();
                    }

                    efIndicator.setEnabled(false);
                    cmdFkeyShowNotes.setVisible(true);
                    cmdFkeyShowNotes.setEnabled(true);
                }
                else
                {
                    if (COrderNotesDsp.checkOrderNotConfig(frmMain, display,
                            session, exitpnt_lst, efInvtid.getText(), efWrkref
                                    .getText(), efStoloc.getText(), "", ""))
                    {
                        efIndicator.setVisible(true);                    
                        efIndicator.setText("*");
                        efIndicator.setEnabled(false);
                        cmdFkeyShowNotes.setVisible(true);
                        cmdFkeyShowNotes.setEnabled(true);
                        dspcstinfo = true;
                    }
                    else
                    {
                        efIndicator.setVisible(false);
                        efIndicator.clear();
                        efIndicator.setEnabled(false);
                        cmdFkeyShowNotes.setVisible(false);
                        cmdFkeyShowNotes.setEnabled(false);
                    }
                }
            }
            // display ordinv
            {
                try
                {
                    rs = null;
                    retStatus = 0;
                    rs = session.executeCommand
                    (
                      String.format 
                      (
                          "  check for date controlled inventory " +
                          "  where wh_id = '%s' " +
                          "    and wrkref = '%s'",
                          display.getVariable("global.wh_id"),
                          escapeQuotes(efWrkref.getText())
                      )
                    );
                }
                catch (com.belberen.moca.MocaException exc)
                {
                    retStatus = exc.getErrorCode();
                }
                
                if (retStatus == 0 && rs.next() && rs.getString("ordinv") != null
                    && display.getVariable("UNDIR_CLUSTER_PICK.carton").length() == 0)
                {
                    String inventoryID = "";
                    boolean ordinv = false;
                    boolean ordinvCount = false;
                    StringBuffer availableInventory = new StringBuffer();
                    efDsplod.setVisible(false);
                    efLodnumOrdinv.setEnabled(false);
                    efLodnumOrdinv.setVisible(true);
                    efLodnumOrdinv.clear();

                    if (rs.getString("ordinv").contains("FEFO-ORDER-BY")
                        || rs.getString("ordinv").contains("LEFO-ORDER-BY"))
                    {
                        ordinv = true;
                    }

                    rs = session.executeCommand
                    (
                      String.format 
                      (
                          " get best date controlled inventory " +
                          "   where wh_id = '%s' " +
                          "     and wrkref = '%s'",
                          display.getVariable("global.wh_id"),
                          escapeQuotes(efWrkref.getText())
                      )
                    );
                    while (rs.next())
                    {
                        if (ordinv && ((rs.containsColumn("dtlnum") && rs
                            .getString("dtlnum") != null) || (rs.containsColumn
                            ("subnum") && rs.getString("subnum") != null))
                            && !ordinvCount)
                        {
                            MocaResults rs1 = null;
                            try
                            {
                                rs1 = session.executeDSQL(
                                    "list inventory " +
                                    "    where lodnum = " +
                                    " '" + rs.getString("lodnum") + "'" + 
                                    "      and expire_dte = '" + 
                                    new SimpleDateFormat("yyyyMMddHHmmss")
                                        .format(rs.getDateTime("expire_dte")) +
                                    "'" + "      and wh_id = '" +
                                    display.getVariable("global.wh_id") + "'");
                                if (rs1.getRowCount() > 1)
                                {
                                    ordinvCount = true;
                                    break;
                                }
                            }
                            catch (MocaException e)
                            {
                                frmMain.displayErrorMessage(e);
                            }
                        }
                        if (efLodnumOrdinv.getText().length() == 0
                            && !ordinvCount)
                        {
                            if (rs.containsColumn("dtlnum")
                                && rs.getString("dtlnum") != null)
                            {
                                inventoryID = rs.getString("dtlnum");
                            }
                            else if (rs.containsColumn("subnum")
                                && rs.getString("subnum") != null)
                            {
                                inventoryID = rs.getString("subnum");
                            }
                            else
                            {
                                inventoryID = rs.getString("lodnum");
                            }

                            efLodnumOrdinv.setText(inventoryID);
                        }

                        if ((rs.getDateTime("expire_dte") != null))
                        {
                            availableInventory.append(
                                    new SimpleDateFormat("yyyyMMddHHmmss")
                                            .format(rs.getDateTime("expire_dte")))
                                    .append(',');
                        }
                    }

                    if (availableInventory.length() > 0)
                    {
                        efAllavailableInventory.setText(availableInventory
                                .toString());
                    }
                }
                else
                {
                    efLodnumOrdinv.setVisible(false);
                    efDsplod.setVisible(true);
                }

                // Coming to PICKUP_B with the unit quantity not bypassed: make the
                // quantity and UOM fields editable
                if (efNxtpckfrm.getText().equals("PICKUP_B") && efUntqtybp.getText().equals("0") 
                    && efUntqtyp.getText().equals("1") )  
                {
                    setFieldState("PICKUP_B.untqty", true, true, false);
                    setFieldState("PICKUP_B.uomcod", true, true, false);
                }
             
                // To display Kit BOX LPN ID as TO LPN ID
                try
                {
                    rs = null;
                    retStatus = 0;
                    rs = session.executeDSQL
                        (  "[select subnum    from pckwrk_view   " + 
                           "where wrkref = '" + escapeQuotes(efWrkref.getText()) + "'" + 
                           "    and wh_id  = '" + display.getVariable("global.wh_id") + "'" + 
                           "    and pcksts = '" + "R" + "'" + 
                           "    and prtnum = '" + "KITPART" + "'" + 
                           "    and wrktyp = '" + "P" + "'" + 
                           " ]"); 
                    rs.next();
                    efDsploc.setVisible(false);
                    efDspctn.setVisible(true);
                    efDspctn.setText(rs.getString("subnum"));
                    efDsplod.getAssociatedLabel().setText(
                        session.getMlsCatalogEntry("box_id"));
                }
                catch (com.belberen.moca.MocaException e)
                {
                    retStatus = e.getErrorCode();
                }
            }
            
            // Asset ID validation 
            if (preForm != null && preForm.equals("UNDIR_LIST_PICK") && checkAssetIdWithLodnum())
            {
                efAssetId.setVisible(true);
                efDstlod.setVisible(false);
            } else
            {
                efAssetId.setVisible(false);
                efDstlod.setVisible(true);
            }
            
            return true;
        }
    
        private boolean checkAssetIdWithLodnum()
        {
            boolean assetIdBelongsToLodnum = false;

            // check if asset id belongs to lodnum
            if (efDstlod.getText() != null 
                    && efDstlod.getText().length() > 0 
                    && efAssetId.getText() != null
                    && efAssetId.getText().length() > 0)
            {
                MocaResults ms = null;
                // to check if ser_asset contains the asset_id for the
                // asset_typ of the lodnum
                try
                {
                    ms = session
                            .executeDSQL(
                                new StringBuilder()
                                    .append(
                                        "[select * from invlod, ser_asset "
                                            + "     where invlod.lodnum = '")
                                    .append(escapeQuotes(efDstlod.getText()))
                                    .append("' ")
                                    .append(
                                        "       and invlod.asset_typ = ser_asset.asset_typ ")
                                    .append("       and ser_asset.asset_id = '")
                                    .append(escapeQuotes(efAssetId.getText())).append("']")
                                    .toString());
                    ms.next();
                    assetIdBelongsToLodnum = true;
                } catch (MocaException ex)
                {
                    log.trace("cannot find any asset id belongs to lodnum's asset type");
                }
            }
            return assetIdBelongsToLodnum;
        }

        // Look up the activity code for the work reference
        private void setActcod() throws Exception
        {
            MocaResults rs = session.getGlobalMocaResults();
            try
            {
                rs = null;
                rs = session.executeCommand(String.format(
                    "[select decode(wrktyp,            '%s',             decode (list_id,                     NULL,                     decode(lodlvl, '%s', '%s',                                    '%s', '%s',                                    '%s', '%s', '%s'),                     '%s'),             '%s', '%s',             '%s',             decode(lodlvl, '%s', '%s',                            '%s', '%s', '%s'),             '%s', '%s',             '%s') actcod    from pckwrk_view  where wrkref = '%s']",
                    "P", "L", "PALPCK", "S", "CASPCK", "D", "PCEPCK", "OTRPCK", "LSTPCK", "K", "KITPCK", "R", "L",
                    "PALRPL", "S", "CASRPL", "OTHRPL", "B", "BPCK", "OTHRPL", escapeQuotes(efWrkref.getText())));
                rs.next();
                display.setVariable("INIT_POLICIES.active_actcod", rs.getString("actcod"));
            }
            catch (MocaException e)
            {
            }
        }
    }
}
