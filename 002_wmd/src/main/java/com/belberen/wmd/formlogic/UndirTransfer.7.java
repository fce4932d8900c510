package com.belberen.wmd.formlogic;

import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.mtf.CMtfUtil;
import com.belberen.mtf.MtfConstants;
import com.belberen.mtf.foundation.presentation.AFormLogic;
import com.belberen.mtf.foundation.presentation.CWidgetActionAdapter;
import com.belberen.mtf.foundation.presentation.IEntryField;
import com.belberen.mtf.foundation.presentation.IForm;
import com.belberen.wmd.mtfutil.CVehLodLimit;
import com.belberen.wmd.mtfutil.CWmdMtfUtil;

import org.apache.log4j.Logger;

/**
 * Form logic for the undirected transfer. The exit action posts the inventory move,
 * sets up the serial number confirmation and chooses the next form.
 */
public class UndirTransfer extends AFormLogic
{
    // entry fields declared
    public IEntryField efAssetClientId;
    public IEntryField efAssetId;
    public IEntryField efAssetMove;
    public IEntryField efAssetNum;
    public IEntryField efAssetStat;
    public IEntryField efAssetTag;
    public IEntryField efCatchQty;
    public IEntryField efCnzflg;
    public IEntryField efDstAssetId;
    public IEntryField efDstAssetTyp;
    public IEntryField efDstId;
    public IEntryField efDstLodnum;
    public IEntryField efDstSubnum;
    public IEntryField efFrmaftcnz;
    public IEntryField efGlomOverride;
    public IEntryField efInlineCntOprcod;
    public IEntryField efInvtid;
    public IEntryField efInvmovTyp;
    public IEntryField efInvsts;
    public IEntryField efLblLodnum;
    public IEntryField efLotnum;
    public IEntryField efSupLotnum;
    public IEntryField efManId;
    public IEntryField efMergeondep;
    public IEntryField efModel;
    public IEntryField efNewdst;
    public IEntryField efNxtfrm;
    public IEntryField efOprcod;
    public IEntryField efOrgcod;
    public IEntryField efPartialflg;
    public IEntryField efPdflg;
    public IEntryField efPrtClientId;
    public IEntryField efPrtnum;
    public IEntryField efPurchDte;
    public IEntryField efReqnum;
    public IEntryField efResDstdtl;
    public IEntryField efResDstlod;
    public IEntryField efResDstsub;
    public IEntryField efResDtlnum;
    public IEntryField efResLodnum;
    public IEntryField efResSubnum;
    public IEntryField efRevlvl;
    public IEntryField efRfdestflg;
    public IEntryField efSerNum;
    public IEntryField efSernumPrtlmov;
    public IEntryField efSrcArecod;
    public IEntryField efSrcAssetId;
    public IEntryField efSrcCatchQty;
    public IEntryField efSrcColnam;
    public IEntryField efSrcDistroId;
    public IEntryField efSrcDtlnum;
    public IEntryField efSrcId;
    public IEntryField efSrcIdTranslated;
    public IEntryField efSrcInvtid;
    public IEntryField efSrcLodnum;
    public IEntryField efSrcSubnum;
    public IEntryField efSrcStoloc;
    public IEntryField efSrcUntqty;
    public IEntryField efSrcqty;
    public IEntryField efSupnum;
    public IEntryField efTmploc;
    public IEntryField efTrnsfrsernum;
    public IEntryField efUntqty;
    public IEntryField efWarrantyDte;
    public IEntryField efWkoPick;
    public IEntryField efWrkref;
    public IEntryField efWrksts;
    public IEntryField efManDte;
    public IEntryField efExpireDte;
    public IEntryField efTotEntqty;

    /**
     * Read from the session's global object map when this form logic is built, so WMDMTF must
     * already be in the map by then.
     */
    public CWmdMtfUtil wmdMtf = (CWmdMtfUtil)session.getGlobalObjMap().
            get("WMDMTF");

    /**
     * When non-null and not L, the physical-location restriction applies if the destination id
     * policy is 1.
     */
    public String respLodlvl;

    /**
     * When set, the source quantity comes from the total entered quantity for a single exit.
     * onFormExit clears it every time.
     */
    private boolean flagForQtyCapture = false;

    private boolean isUdiaCaptureNeeded;
    
    /**
     * Adds the staging special indicator to the non-threshold move and pushes the staged id after
     * the move.
     */
    private boolean isStageTransfer;

    private static final Logger log = Logger.getLogger(UndirTransfer.class);

    // Doubles embedded single quotes so that a value stays one quoted literal
    private static String escapeQuotes(String value)
    {
        // Example: a'b becomes a''b, so the value stays inside the quoted literal it is placed in.
        // Null comes back as null, which StringBuilder.append writes as the word null.
        return value == null ? null : value.replace("'", "''");
    }

    // Numbers are passed as they are, any other text as a quoted literal
    private static String numberOrLiteral(String value)
    {
        // Null or blank text comes back unchanged. The pattern takes an optional sign, optional
        // digits and a dot, then at least one digit. "12", "-3.5" and ".5" pass bare, while "5."
        // and "1e3" become '5.' and '1e3'.
        if (value == null || value.trim().length() == 0
                || value.trim().matches("[-+]?\\d*\\.?\\d+"))
        {
            return value;
        }
        return "'" + escapeQuotes(value) + "'";
    }
    
    // local class for Form Actions
    private class UndirTransferActions extends CWidgetActionAdapter
    {
        // Form On Exit Action
        public boolean onFormExit (IForm _frm) throws Exception 
        {
            // Order matters: device mapping, asset move, source validation, count status, serial
            // confirmation, inventory move, then choice of the next form. Each later step reads
            // fields set by the earlier ones.
            AFormLogic newFrm = null;
            MocaResults rs = session.getGlobalMocaResults();
            int retStatus = 0;
            String udiaClause = "";
            String spcindClause = "";
            String phyClause = "";
                      
            // The UDIA where clause is taken before its display area is cleared. It is added to
            // both move variants.
            if (wmdMtf.getUdia(). isUdiaCaptureNeeded()) 
            {
                udiaClause = wmdMtf.getUdia(). getUDIAWhereList (display, "UDIA_DISPLAY", false);
                wmdMtf.getUdia().clearForm(display, "UDIA_DISPLAY");
            }
            
            if(isStageTransfer)
            {
                // Leading space and "and" because it is appended after the other where terms. Only
                // the non-threshold move uses it.
                spcindClause = " and spcind = 'RDT-STG-XFR'";
            }
            
            
            frmMain.displayMessage ("stsProcessing");
            
            // FOR MAPPING MOBILE DEVICE
            // ==========================
            // Map the device to the source location.
            try 
            {
                rs = null;
                retStatus = 0;
                // The error code is only kept in retStatus, and the next call resets it, so the
                // exit carries on either way.
                rs = session.executeDSQL ( new StringBuilder("change rf device where devcod = '")
                          .append(escapeQuotes(display.getVariable("global.devcod")))
                          .append("'   and curstoloc = '") .append(escapeQuotes(efSrcStoloc.getText()))
                          .append("'   and wh_id = '") .append(escapeQuotes(display.getVariable("global.wh_id")))
                          .append("'")
                          .toString() );
            } catch (MocaException e) 
            { 
                retStatus = e.getErrorCode(); 
            }
            
            
            // Restrict the move to physical locations when not moving a whole load
            // and the destination id policy is on.
            if (respLodlvl != null && !respLodlvl.equals("L")) 
            {
                // The policy value must be exactly 1 to add the restriction.
                if(display.getVariable("INIT_POLICIES.xferdstid").equals("1"))
                {
                    phyClause = " and phyflg = 1"; // PHYFLG
                }
                else
                {
                    // A single space, so appending it to the move adds no condition.
                    phyClause = " ";
                }
            }
            else
            {
                phyClause = " ";    
            }
            
            // Move inventory across assets
            if (CMtfUtil.verify (efAssetMove.getText(), "1") == 1) 
            {
                if (CMtfUtil.length (efDstId) == 0) 
                {
                    // With no destination id, the destination asset is the device itself.
                    efDstAssetId.setText (display.getVariable("global.devcod"));
                }
                try 
                {
                    rs = null;
                    retStatus = 0;
                    rs = session.executeDSQL ( new StringBuilder("process inventory moves across assets ")
                              .append(" where wh_id = '") .append(escapeQuotes(display.getVariable("global.wh_id"))).append("'")
                              .append("    and srcid = '") .append(escapeQuotes(efSrcAssetId.getText())).append("'")
                              .append("    and dstid = '") .append(escapeQuotes(efDstAssetId.getText())).append("' ")
                              .toString() );
                            
                } catch (MocaException e) 
                { 
                    retStatus = e.getErrorCode(); 
                }
                if (retStatus != 0) 
                {
                    // DISPLAY A GENERIC ERROR MESSAGE IN THE MESSAGE LINE OF THE SCREEN
                    display.beep();
                    frmMain.displayErrorMessage();
                    frmMain.resetMessageLine();
                    CMtfUtil.reenter(frmMain.getIdentifier());
                } else if (retStatus == 0) 
                {
                    // RETURN TO UNDIRECTED TRANSFER
                    newFrm = display.createFormLogic("UNDIR_TRANSFER");
                    newFrm.run();
                }
            }
            
            //Initialize the source quantity field to either the total entered quantity or untqty. 
            if(flagForQtyCapture)
            {
                efSrcqty.setText(efTotEntqty.getText());
            }
            else
            {
                efSrcqty.setText(efUntqty.getText());
            }
            // Cleared on every exit, so the total entered quantity is used for one exit only.
            flagForQtyCapture = false;
            efSrcCatchQty.setText(efCatchQty.getText());
            // GET THE UNIQUE WORK REFERENCE TO THROW TO VALIDATE SOURCE
            try 
            {
                rs = null;
                retStatus = 0;
                // Coming back from the threshold split, the validation is narrowed by the work
                // reference as well.
                if (CMtfUtil.verify (display.getVariable("UNDIR_TRANSFER.prevForm"), "THRESH_SPLIT") == 1) 
                {
                    rs = session.executeDSQL ( new StringBuilder( "validate rf transfer source ")
                              .append(" where invtid = '") .append(escapeQuotes(efSrcInvtid.getText())).append("'")
                              .append("    and wrkref = '") .append(escapeQuotes(efWrkref.getText())).append("'")
                              .append("    and wh_id = '") .append(escapeQuotes(display.getVariable("global.wh_id"))).append("'")
                              .toString() );
                            
                } else 
                {
                    rs = session.executeDSQL ( new StringBuilder( "validate rf transfer source ")
                              .append(" where invtid = '") .append(escapeQuotes(efSrcInvtid.getText())).append("'")
                              .append("    and wh_id = '") .append(escapeQuotes(display.getVariable("global.wh_id"))).append("'")
                              .toString() );
                }
            } catch (MocaException e) 
            { 
                retStatus = e.getErrorCode(); 
            }
            // rs is set to null before the call and is replaced only when the call returns. A
            // non-null rs here therefore means validation succeeded. Its first row supplies the
            // move type and work-order pick flag that are checked after the move.
            if (rs != null) 
            {
                rs.next(); // move to the first and only row in rs
                
                efInvmovTyp.setText ( rs.getString("invmov_typ") );
                efWkoPick.setText ( rs.getString("wko_pick") );
            }
            
            // Computed once. It is used both to leave permanent loads out of the partial-move rule
            // below and as prmflg on the move.
            boolean isPermanentLoad = checkPermanentLoad(efSrcLodnum.getText());
            // When moving from a load: a full move leaves nothing behind, a smaller
            // quantity goes to a new load. Permanent loads are left out of partial moves.
            if(CMtfUtil.verify(efSrcColnam.getText(), "stoloc") == 0 && 
               (display.getVariable ("UNDIR_MENU.exec_parm").equals("FULL_INV_MOVE") || 
                  (display.getVariable ("UNDIR_MENU.exec_parm").equals("PART_INV_MOVE") && !isPermanentLoad)))
            {
                // Moving 10 of 10 sets the leftover source quantity to 0. Moving 4 of 10 asks for
                // a new destination load. A larger request changes neither.
                if (CMtfUtil.compare (efUntqty.getText(), efSrcUntqty.getText()) == 0)
                {
                    efSrcqty.setText ("0"); //need all so set leftover qty to 0
                }
                else if (CMtfUtil.compare (efUntqty.getText(), efSrcUntqty.getText()) == -1)
                {
                    efNewdst.setText("1"); //new load
                }
            }
            // Assume a count is needed. An error from the status lookup clears it to 0, and a
            // success takes prf_cnt_flg.
            efCnzflg.setText ("1");
            // Check whether an inline count is needed for the source location
            try 
            {
                rs = null;
                retStatus = 0;
                rs = session.executeDSQL ( new StringBuilder("get rf inline count status where ")
                          .append("invtid = '") .append(escapeQuotes(efSrcInvtid.getText())).append("'")
                          .append("   and stoloc = '") .append(escapeQuotes(efSrcStoloc.getText())).append("'")
                          .append("   and prtnum = '") .append(escapeQuotes(efPrtnum.getText())).append("'")
                          .append("   and prt_client_id = '") .append(escapeQuotes(efPrtClientId.getText())).append("'")
                          .append("   and untqty = '") .append(escapeQuotes(efUntqty.getText())).append("'")
                          .append("   and wh_id = '") .append(escapeQuotes(display.getVariable("global.wh_id"))).append("'")
                          .toString() );
            } catch (MocaException e) 
            { 
                retStatus = e.getErrorCode(); 
            }
            if (retStatus != 0) 
            {
                display.beep();
                frmMain.displayErrorMessage();
                // A failed status lookup turns the count off instead of stopping the exit.
                efCnzflg.setText ("0");
            } else if (retStatus == 0) 
            {
                if (rs != null && retStatus == 0) 
                {
                    // The values are read from the session's global results after getResults, not
                    // from the rs returned by executeDSQL.
                    retStatus = CMtfUtil.getResults(display);
                    rs = session.getGlobalMocaResults();
                }
                efCnzflg.setText(CMtfUtil.getValue(rs, "prf_cnt_flg"));
            }
            
            
            // MERGE BOOLEAN DECISION
            // ===========================================================
            // We don't allow the picked load to merge on to the deposit
            // loads if it is a Never-Attach deposit destination.
            efGlomOverride.clear();
            // rfdestflg 0 marks a deposit location. The override is cleared first so a value from
            // an earlier exit does not carry over. It is passed to the serial form and to the
            // move.
            if (CMtfUtil.verify (efRfdestflg.getText(), "0") == 1) 
            {
                // We are entering a deposit location
                // Set the glom override so that we know whether or not
                // the pick can merge onto the set load.
                efGlomOverride.setText ("NEVER-ATTACH");
            }
            // RF PARTIALS MOVE FLAG CLEAR
            // ==========================
            // Clear the RF partials move flag which is used
            // later for processing.
            efSernumPrtlmov.setText ("0");
            
            
            
            // BEGIN: Move serial # logic
            // ----------------------------------------------------------------------------------      

            efTrnsfrsernum.setText ("0");

            // Handed to the serial confirmation form before it runs. srcqty here is the source
            // unit quantity, not the leftover quantity held in efSrcqty.
            display.setVariable( "PRCS_SER_NUM_CNFRM.lodnum", efSrcLodnum.getText()  );
            display.setVariable( "PRCS_SER_NUM_CNFRM.prtnum", efPrtnum.getText()  );
            display.setVariable( "PRCS_SER_NUM_CNFRM.prt_client_id", 
                efPrtClientId.getText()  );
            display.setVariable( "PRCS_SER_NUM_CNFRM.invsts", efInvsts.getText()  );
            display.setVariable( "PRCS_SER_NUM_CNFRM.lotnum", efLotnum.getText()  );
            display.setVariable( "PRCS_SER_NUM_CNFRM.sup_lotnum", 
                efSupLotnum.getText()  );
            display.setVariable( "PRCS_SER_NUM_CNFRM.revlvl", efRevlvl.getText()  );
            display.setVariable( "PRCS_SER_NUM_CNFRM.supnum", efSupnum.getText()  );
            display.setVariable( "PRCS_SER_NUM_CNFRM.orgcod", efOrgcod.getText()  );
            display.setVariable( "PRCS_SER_NUM_CNFRM.srcqty", 
                efSrcUntqty.getText()  );      // Partial move
            display.setVariable( "PRCS_SER_NUM_CNFRM.untqty", efUntqty.getText()  );
            display.setVariable( "PRCS_SER_NUM_CNFRM.dstlod", efDstLodnum.getText()  );
            display.setVariable( "PRCS_SER_NUM_CNFRM.dstsub", efDstSubnum.getText()  );
            display.setVariable( "PRCS_SER_NUM_CNFRM.newdst", efNewdst.getText()  );
            display.setVariable( "PRCS_SER_NUM_CNFRM.mergeondep", 
                efMergeondep.getText()  );
            display.setVariable( "PRCS_SER_NUM_CNFRM.glom_override", 
                efGlomOverride.getText()  );
            display.setVariable( "PRCS_SER_NUM_CNFRM.cur_frm_typ", "TRANSFER"  );
            display.setVariable( "PRCS_SER_NUM_CNFRM.newdst", 
                efNewdst.getText() );
            // Tells the forms that follow that they were entered from the undirected transfer.
            display.setVariable( "INIT_POLICIES.prvfrm", "UNDIR_TRANSFER");
            newFrm = display.createFormLogic( "PRCS_SER_NUM_CNFRM", MtfConstants.EFlow.SHOW_FORM );
            newFrm.run();

            // ---------------------------------------------------------------
            // CHECK THE RECEIPT STAGING FLAG, THEN PASS ON INFO TO DEPOSIT FORM
            try 
            {
                rs = null;
                retStatus = 0;
                // Looks up the receipt staging reason for the area holding the source id as a
                // load. The catch(-1403) inside the command keeps that error code from raising
                // here, so whether a row came back decides.
                rs = session.executeDSQL ( new StringBuilder("[select rcv_rescod ")
                          .append("  from aremst, ") 
                          .append("       locmst, ") 
                          .append("       invlod ") 
                          .append(" where aremst.arecod = locmst.arecod ") 
                          .append("   and aremst.wh_id  = locmst.wh_id ") 
                          .append("    and locmst.stoloc = invlod.stoloc ") 
                          .append("   and locmst.wh_id  = invlod.wh_id ") 
                          .append("    and aremst.rcv_stgflg = 1 ") 
                          .append("    and invlod.lodnum = '") .append(escapeQuotes(efSrcId.getText())).append("'")
                          .append("    and invlod.wh_id = '") .append(escapeQuotes(display.getVariable("global.wh_id"))).append("']") 
                          .append("catch(-1403)")
                          .toString() );
            } catch (MocaException e) 
            { 
                retStatus = e.getErrorCode(); 
            }
            // Recorded only when a row came back, keyed by the source id.
            if (retStatus == 0 && rs.next()) 
            {
                wmdMtf.setRcvRescodMap (efSrcId.getText(), 
                    rs.getString("rcv_rescod") );
            }
           
            // Process the inventory move unless the serial number
            // confirmation flagged a partial move.
            if (CMtfUtil.verify (efSernumPrtlmov.getText(), "0") == 1) 
            {
                try 
                {
                    rs = null;
                    retStatus = 0;
                    // The threshold split variant also names the source subload and detail and
                    // sets ign_restrict, but it leaves out the staging clause. The other variant
                    // takes the staging clause and leaves those out.
                    if ( CMtfUtil.verify (display.getVariable("UNDIR_TRANSFER.prevForm"), "THRESH_SPLIT") == 1)
                    {
                        // Runs before the move, and only when an inventory id is present.
                        if (CMtfUtil.length (efInvtid) == 1) 
                        {
                            try 
                            {
                                rs = null;
                                retStatus = 0;
                                rs = session.executeDSQL (new StringBuilder( "modify pick assigned inventory where origlod = '")
                                        .append(escapeQuotes(efSrcId.getText())).append("'")
                                        .append("   and invtid = '") .append(escapeQuotes(efInvtid.getText())) .append("' ")
                                        .toString() );
                            } catch (MocaException e) 
                            { 
                                retStatus = e.getErrorCode(); 
                            }
                        }
                        // The device code is the destination location, so the inventory goes onto
                        // the device. Quantities pass through numberOrLiteral so numbers are sent
                        // bare. Dates are put into the standard format first. The UDIA and
                        // physical-location clauses come last.
                        rs = session.executeDSQL ( new StringBuilder("process inventory move ")
                                .append("    where srcloc = '") .append(escapeQuotes(efSrcStoloc.getText())) .append("' ")
                                .append("      and srclod = '") .append(escapeQuotes(efSrcLodnum.getText())) .append("' ")
                                .append("      and srcsub = '") .append(escapeQuotes(efSrcSubnum.getText())) .append("' ")
                                .append("      and srcdtl = '") .append(escapeQuotes(efSrcDtlnum.getText())) .append("' ")
                                .append("      and prtnum = '") .append(escapeQuotes(efPrtnum.getText())) .append("' ")
                                .append("      and prt_client_id = '") .append(escapeQuotes(efPrtClientId.getText())) .append("' ")
                                .append("      and distro_id = '") .append(escapeQuotes(efSrcDistroId.getText())) .append("' ")
                                .append("      and invsts = '") .append(escapeQuotes(efInvsts.getText())) .append("' ")
                                .append("      and lotnum = '") .append(escapeQuotes(efLotnum.getText())) .append("' ")
                                .append("      and sup_lotnum = '") .append(escapeQuotes(efSupLotnum.getText())) .append("' ")
                                .append("      and revlvl = '") .append(escapeQuotes(efRevlvl.getText())) .append("' ")
                                .append("      and orgcod = '") .append(escapeQuotes(efOrgcod.getText())) .append("' ")
                                .append("      and supnum = '") .append(escapeQuotes(efSupnum.getText())) .append("' ")
                                .append("      and srcqty = ") .append(numberOrLiteral(efSrcqty.getText())) .append(" ")
                                .append("      and src_catch_qty = ") .append(numberOrLiteral(efSrcCatchQty.getText())) .append(" ")
                                .append("      and dstloc = '") .append(escapeQuotes(display.getVariable("global.devcod"))) .append("' ")
                                .append("      and dstlod = '") .append(escapeQuotes(efDstLodnum.getText())) .append("' ")
                                .append("      and dstsub = '") .append(escapeQuotes(efDstSubnum.getText())) .append("' ")
                                .append("      and actcod = '") .append(escapeQuotes(display.getVariable("INIT_POLICIES.active_actcod"))) .append("' ")
                                .append("      and newdst = '") .append(escapeQuotes(efNewdst.getText())) .append("' ")
                                .append("      and mergeondep = '") .append(escapeQuotes(efMergeondep.getText())) .append("' ")
                                .append("      and glom_override = '") .append(escapeQuotes(efGlomOverride.getText())) .append("' ")
                                .append("      and wh_id = '") .append(escapeQuotes(display.getVariable("global.wh_id"))) .append("' ")
                                .append("      and asset_typ = '") .append(escapeQuotes(efDstAssetTyp.getText())) .append("' ")
                                .append("      and ign_restrict = 1 ")
                                .append("      and mandte = '") .append(escapeQuotes(wmdMtf.getDateInStandardFormat("mandte", efManDte.getText(), "UNDIR_TRANSFER"))).append("' ")
                                .append("and prmflg = ").append(isPermanentLoad ? "1" : "0").append(" ")

                                .append("      and expire_dte = '") .append(escapeQuotes(wmdMtf.getDateInStandardFormat("expire_dte", efExpireDte.getText(), "UNDIR_TRANSFER"))) .append("' ")
                                .append(udiaClause).append(phyClause)
                                .toString() );
                        
                    } else 
                    {
                        rs = session.executeDSQL ( new StringBuilder("process inventory move ")
                                .append("    where srcloc = '") .append(escapeQuotes(efSrcStoloc.getText())) .append("' ")
                                .append("      and srclod = '") .append(escapeQuotes(efSrcLodnum.getText())) .append("' ")
                                .append("      and prtnum = '") .append(escapeQuotes(efPrtnum.getText())) .append("' ")
                                .append("      and prt_client_id = '") .append(escapeQuotes(efPrtClientId.getText())) .append("' ")
                                .append("      and distro_id = '") .append(escapeQuotes(efSrcDistroId.getText())) .append("' ")
                                .append("      and invsts = '") .append(escapeQuotes(efInvsts.getText())) .append("' ")
                                .append("      and lotnum = '") .append(escapeQuotes(efLotnum.getText())) .append("' ")
                                .append("      and sup_lotnum = '") .append(escapeQuotes(efSupLotnum.getText())) .append("' ")
                                .append("      and revlvl = '") .append(escapeQuotes(efRevlvl.getText())) .append("' ")
                                .append("      and orgcod = '") .append(escapeQuotes(efOrgcod.getText())) .append("' ")
                                .append("      and supnum = '") .append(escapeQuotes(efSupnum.getText())) .append("' ")
                                .append("      and srcqty = ") .append(numberOrLiteral(efSrcqty.getText())) .append(" ")
                                .append("      and src_catch_qty = ") .append(numberOrLiteral(efSrcCatchQty.getText())) .append(" ")
                                .append("      and dstloc = '") .append(escapeQuotes(display.getVariable("global.devcod"))) .append("' ")
                                .append("      and dstlod = '") .append(escapeQuotes(efDstLodnum.getText())) .append("' ")
                                .append("      and dstsub = '") .append(escapeQuotes(efDstSubnum.getText())) .append("' ")
                                .append("      and actcod = '") .append(escapeQuotes(display.getVariable("INIT_POLICIES.active_actcod"))) .append("' ")
                                .append("      and newdst = '") .append(escapeQuotes(efNewdst.getText())) .append("' ")
                                .append("      and mergeondep = '") .append(escapeQuotes(efMergeondep.getText())) .append("' ")
                                .append("      and glom_override = '") .append(escapeQuotes(efGlomOverride.getText())) .append("' ")
                                .append("      and wh_id = '") .append(escapeQuotes(display.getVariable("global.wh_id"))) .append("' ")
                                .append("      and asset_typ = '") .append(escapeQuotes(efDstAssetTyp.getText())) .append("' ")
                                .append("      and mandte = '") .append(escapeQuotes(wmdMtf.getDateInStandardFormat("mandte", efManDte.getText(), "UNDIR_TRANSFER"))).append("' ")
                                .append("and prmflg = ").append(isPermanentLoad ? "1" : "0").append(" ")
                                .append("      and expire_dte = '") .append(escapeQuotes(wmdMtf.getDateInStandardFormat("expire_dte", efExpireDte.getText(), "UNDIR_TRANSFER"))) .append("' ")
                                .append(spcindClause)
                                .append(udiaClause).append(phyClause)
                                .toString() );
                    }


                } catch (MocaException e) 
                { 
                    retStatus = e.getErrorCode(); 
                }
                if (retStatus != 0) 
                {
                    // DISPLAY A GENERIC ERROR MESSAGE IN THE MESSAGE LINE OF THE SCREEN
                    display.beep();
                    frmMain.displayErrorMessage();
                    frmMain.resetMessageLine();
                    CMtfUtil.reenter(frmMain.getIdentifier());
                }
                // if there was no error we want to keep track of what we moved (or created)
                if (rs != null && retStatus == 0) 
                {
                    retStatus = CMtfUtil.getResults(display);
                    rs = session.getGlobalMocaResults();
                } 
                efResDstlod.setText(CMtfUtil.getValue(rs, "dstlod"));
                efResDstsub.setText(CMtfUtil.getValue(rs, "dstsub"));
                efResDstdtl.setText(CMtfUtil.getValue(rs, "dstdtl"));
                efResLodnum.setText(CMtfUtil.getValue(rs, "lodnum"));
                efResSubnum.setText(CMtfUtil.getValue(rs, "subnum"));
                efResDtlnum.setText(CMtfUtil.getValue(rs, "dtlnum"));
                
                // We stored the returned dstlod in the event that we need
                // to hold the load in the slot until the process work ack 
                // (like in the case where we "Partially Move".)
                if (efPartialflg.getText().equals("1"))
                {
                     session.executeCommand(new StringBuilder(" push device context value ")
                              .append("  where devcod = '") .append(escapeQuotes(display.getVariable("global.devcod"))).append("'")
                              .append("    and wh_id = '") .append(escapeQuotes(display.getVariable("global.wh_id"))).append("'")
                              .append("    and dev_varnam = 'SrcLod_Partially_Moved' ")
                              .append("    and value = 'SrcLodSptFor|") .append(escapeQuotes(efResDstlod.getText()))
                              .append("'")
                              .toString() );
                }
                
                // remove the consolidated cluster picks for this source and destination
                if (retStatus == 0) 
                {
                    try 
                    {
                        session.executeDSQL ( new StringBuilder("remove rf consolidated cluster picks ")
                                .append(" where srcId = '" ) .append(escapeQuotes(efSrcId.getText())).append("'")
                                .append("   and dstId = '" ) .append(escapeQuotes(efDstId.getText())).append("'")
                                .append("   and wh_id = '" ) .append(escapeQuotes(display.getVariable("global.wh_id"))).append("'")
                                .toString() );

                    } catch (MocaException e) 
                    { 
                        display.beep();
                        frmMain.displayErrorMessage();
                    }
                }
                
                // Only when a destination asset type was entered. The same type was passed as
                // asset_typ on the move.
                if (CMtfUtil.length (efDstAssetTyp) == 1) 
                {
                    try 
                    {
                        rs = null;
                        retStatus = 0;
                        rs = session.executeDSQL ( new StringBuilder("create inventory asset where client_id = '" )
                                .append(escapeQuotes(efAssetClientId.getText())).append("'")
                                .append("   and wh_id = '") .append(escapeQuotes(display.getVariable("global.wh_id"))) .append("'")
                                .append("   and asset_typ = '" ) .append(escapeQuotes(efDstAssetTyp.getText())).append("'")
                                .append("   and asset_stat = '" ) .append(escapeQuotes(efAssetStat.getText())).append("'")
                                .append("   and asset_id = '" ) .append(escapeQuotes(efAssetId.getText())).append("'")
                                .append("   and asset_num = '" ) .append(escapeQuotes(efAssetNum.getText())).append("'")
                                .append("   and asset_tag = '" ) .append(escapeQuotes(efAssetTag.getText())).append("'")
                                .append("   and ser_num = '" ) .append(escapeQuotes(efSerNum.getText())).append("'")
                                .append("   and model = '" ) .append(escapeQuotes(efModel.getText())).append("'")
                                .append("   and man_id = '" ) .append(escapeQuotes(efManId.getText())).append("'")
                                .append("   and purch_dte = '" ) .append(escapeQuotes(efPurchDte.getText())).append("'")
                                .append("   and warranty_dte = '" ) .append(escapeQuotes(efWarrantyDte.getText())).append("'")
                                .toString() );
                    } catch (MocaException e) { retStatus = e.getErrorCode(); }
                    if (retStatus != 0) 
                    {
                        // DISPLAY A GENERIC ERROR MESSAGE IN THE MESSAGE LINE OF THE SCREEN
                        display.beep();
                        frmMain.displayErrorMessage();
                        CMtfUtil.reenter(frmMain.getIdentifier());
                    }
                }
                // Serial numbers go from the source load to the destination id that was entered,
                // not to the load returned by the move.
                if (CMtfUtil.verify (efTrnsfrsernum.getText(), "1") == 1) 
                {
                    try 
                    {
                        rs = null;
                        retStatus = 0;
                        rs = session.executeDSQL ( new StringBuilder("transfer serial numbers ")
                                .append("  where srclod = '" ) .append(escapeQuotes(efSrcLodnum.getText())).append("'")
                                .append("     and dstlod = '" ) .append(escapeQuotes(efDstId.getText())).append("'")
                                .toString() );
                    } catch (MocaException e) { retStatus = e.getErrorCode(); }
                }
            }
            
            // --------------------------------------------------------------------------------
            // All of a pick was moved, so the pick is relocated.  
            //     Check the permission of work area for location
            // --------------------------------------------------------------------------------

            if (CMtfUtil.verify(efSrcqty.getText(), "0") == 1) //Moved all
            {
                if (CMtfUtil.verify(efWkoPick.getText(), "0") == 1) //The current inventory didn't have a wko
                {
                    if (CMtfUtil.verify(efInvmovTyp.getText(), "PICK") == 1) //It is a pick
                    {
                        try 
                        {
                            rs = null;
                            retStatus = 0;
                            rs = session.executeDSQL ( new StringBuilder("validate rf processing area for location ")
                                    .append("  where stoloc = '") .append(escapeQuotes(efSrcStoloc.getText())).append("'")
                                    .append("     and wh_id = '") .append(escapeQuotes(display.getVariable("global.wh_id"))) .append("'")
                                    .toString() );
                        } catch (MocaException e) { retStatus = e.getErrorCode(); }
                        if (retStatus == 0) //It is work area
                        {
                            // Each exit-point policy runs GET_SERVICES on its own, so both can run
                            // one after the other.
                            if (CMtfUtil.verify(display.getVariable("INIT_POLICIES.exitpntmovfrmprcare"), "1") == 1) 
                            {
                                display.setVariable("GET_SERVICES.invtid", efSrcInvtid.getText());
                                display.setVariable("GET_SERVICES.stoloc", efSrcStoloc.getText());
                                display.setVariable("GET_SERVICES.exitpnt_typ", 
                                    "SERVICE-OUTBOUND");
                                display.setVariable("GET_SERVICES.exitpnt", "MOVEFRMPRCARE");
                                newFrm = display.createFormLogic("GET_SERVICES", MtfConstants.EFlow.SHOW_FORM);
                                newFrm.run();
                            }
                            if (CMtfUtil.verify(display.getVariable("INIT_POLICIES.exitpntmvlstfrmprcord"), "1") == 1) 
                            {
                                display.setVariable("GET_SERVICES.invtid", efSrcInvtid.getText());
                                display.setVariable("GET_SERVICES.stoloc", efSrcStoloc.getText());
                                display.setVariable("GET_SERVICES.exitpnt_typ", 
                                    "SERVICE-OUTBOUND");
                                display.setVariable("GET_SERVICES.exitpnt", "MVLSTFRMPRCORD");
                                newFrm = display.createFormLogic("GET_SERVICES", MtfConstants.EFlow.SHOW_FORM);
                                newFrm.run();
                            }

                        }
                    }
                }
            }
            
            // The label load id is the destination load returned by the move. When that is empty,
            // the load number returned for an ID deposit is used instead.
            if (CMtfUtil.length (efResDstlod) == 1) //We moved somewhere
            {
                efLblLodnum.setText (efResDstlod.getText());
            } else if (CMtfUtil.length (efResDstlod) == 0)   // We deposited to an ID
            {
                efLblLodnum.setText (efResLodnum.getText());
            }

            // Only when pdflg is not 0 and the source column is lodnum. The first pending PCK work
            // at the source location is acknowledged, and its request number is completed further
            // down.
            if (CMtfUtil.verify (efPdflg.getText(), "0") == 0
                    && CMtfUtil.verify (efSrcColnam.getText(), "lodnum") == 1) 
            {
                // RELEASE THE EXISTING PICK
                efOprcod.setText ("PCK");
                efWrksts.setText ("PEND");
                
                // Check to see if work for pick has been generated
                try 
                {
                    rs = null;
                    retStatus = 0;
                    // rownum < 2 keeps the lookup to one row.
                    rs = session.executeDSQL ( new StringBuilder("list work where srcloc = '")
                              .append(escapeQuotes(efSrcStoloc.getText())).append("'")
                              .append("   and oprcod = '") .append(escapeQuotes(efOprcod.getText())).append("'")
                              .append("   and wrksts = '") .append(escapeQuotes(efWrksts.getText())).append("'")
                              .append("   and rownum < 2")
                              .append("   and wh_id = '") .append(escapeQuotes(display.getVariable("global.wh_id"))).append("'")
                              .toString() );
                } catch (MocaException e) { retStatus = e.getErrorCode(); }
                if (rs != null && retStatus == 0) 
                {
                    retStatus = CMtfUtil.getResults(display);
                    rs = session.getGlobalMocaResults();
                }
                if (retStatus == 0) 
                {
                    efReqnum.setText (CMtfUtil.getValue(rs, "reqnum"));
                    try 
                    {
                        rs = null;
                        retStatus = 0;
                        rs = session.executeDSQL ( new StringBuilder("process work ack ")
                                  .append(" where reqnum = '") .append(escapeQuotes(efReqnum.getText())).append("'")
                                  .append("    and ackdevcod = '") .append(escapeQuotes(display.getVariable("global.devcod"))).append("' ")
                                  .append("    and wh_id = '") .append(escapeQuotes(display.getVariable("global.wh_id"))).append("'")
                                  .toString() );
                    } catch (MocaException e) { retStatus = e.getErrorCode(); }
                }
            }
            
            // ----------------------------------------------------------------------------------
            //    STAGING AND DEPOSITING FOR PICK GOES HERE
            // ----------------------------------------------------------------------------------
            if (efRfdestflg.getText().equals("0") || isStageTransfer)
            {
                if (CMtfUtil.verify(efSrcColnam.getText(), "stoloc") == 1) 
                {
                    if (efRfdestflg.getText().equals("0")) 
                    {
                         display.setVariable("DEPOSIT_A.lodnum", efResDtlnum.getText() );
                    }
                    if (isStageTransfer) 
                    {
                    	pushXfrSrcStgLoad(efResDtlnum.getText());
                    }
                } else if (CMtfUtil.verify(efSrcColnam.getText(), "stoloc") == 0) 
                {
                    // Only use the translation mechanism when depositing as the ID will be certain to be trackable.
                    try 
                    {
                        rs = null;
                        retStatus = 0;
                        rs = session.executeDSQL ( new StringBuilder("get translated inventory identifier where id = '")
                                    .append(escapeQuotes(efSrcIdTranslated.getText())).append("'")
                                    .append("   and wh_id = '") .append(escapeQuotes(display.getVariable("global.wh_id"))).append("'")
                                    .toString() );
                    } catch (MocaException e) { retStatus = e.getErrorCode(); } //get parent or child to be translated
                    // On failure the error is shown and a fresh UNDIR_TRANSFER form is run.
                    if (retStatus != 0) 
                    {
                        display.beep();
                        frmMain.promptMessageAnyKey("errErrorDeposit");
                        newFrm = display.createFormLogic("UNDIR_TRANSFER");
                        newFrm.run();
                    }
                    if (rs != null && retStatus == 0) 
                    {
                        retStatus = CMtfUtil.getResults(display);
                        rs = session.getGlobalMocaResults();
                    } 
                    efTmploc.setText (CMtfUtil.getValue(rs, "stoloc"));
                    // When the translated id sits on this device, the translated id is used.
                    // Otherwise the detail number returned by the move is used.
                    if (CMtfUtil.verify (efTmploc.getText(), display.getVariable("global.devcod")) == 1) // inventory is on the device
                    {
                        // Only use the translated load when depositing 
                        if (efRfdestflg.getText().equals("0")) 
                        {
                            display.setVariable("DEPOSIT_A.lodnum", efSrcIdTranslated.getText() );
                        }
                        if (isStageTransfer) 
                        {
                        	pushXfrSrcStgLoad(efSrcIdTranslated.getText()); //id
                        }
                    } else if (CMtfUtil.verify (efTmploc.getText(), display.getVariable("global.devcod")) == 0)
                    {
                        if (efRfdestflg.getText().equals("0")) 
                        {
                            display.setVariable("DEPOSIT_A.lodnum", efResDtlnum.getText() );
                        }
                        if (isStageTransfer) 
                        {
                        	// When the serial confirmation flagged a partial move, the inventory
                        	// move was skipped and the result fields were not filled in this exit.
                        	// An empty result detail then falls back to the destination load.
                        	if(efSernumPrtlmov.getText().equals("1") && efResDtlnum.getText().length() <= 0){
                        		pushXfrSrcStgLoad(efDstLodnum.getText()); //load
                        	} else {
                        		pushXfrSrcStgLoad(efResDtlnum.getText());
                        	}
                        }
                    }
                }
            }
            // At a deposit location, the deposit form gets the entered destination id both as the
            // location and as the translated location.
            if (CMtfUtil.verify (efRfdestflg.getText(), "0") == 1) 
            {
                display.setVariable("DEPOSIT_A.dstloc", efDstId.getText() );
                display.setVariable("DEPOSIT_A.dstloc_translated", efDstId.getText() );
                display.setVariable("DEPOSIT_A.mergeondep", efMergeondep.getText() );
                
                // Determine to perform a cycle count or do a label
                if (CMtfUtil.verify (efCnzflg.getText(), "1") == 1) 
                {
                    // Count type Z gives the operation code for the inline count, and the user is
                    // then validated for it. The next form is CNT_NEAR_ZERO however these lookups
                    // end, and the form after the count follows the label policy.
                    try 
                    {
                        rs = null;
                        retStatus = 0;
                        rs = session.executeDSQL ( "[select oprcod " +
                                  "   from cnttyp " +
                                  "  where cnttyp = 'Z']" );
                                        
                    } catch (MocaException e) { retStatus = e.getErrorCode(); }
                    if (retStatus == 0) 
                    {
                        if (rs != null && retStatus == 0) 
                        {
                            // Assumes the lookup returned at least one row.
                            rs.next(); // move to the first and only row in rs
                            
                            efInlineCntOprcod.setText ( rs.getString("oprcod") );
                        }
        
                        // GO OFF AND DISPLAY THE INLINE CYCLE COUNT DIALOG
                        try 
                        {
                            rs = null;
                            retStatus = 0;
                            rs = session.executeDSQL ( new StringBuilder("validate user for operation code ")
                                      .append("  where wh_id = '") .append(escapeQuotes(display.getVariable("global.wh_id"))).append("'")
                                      .append("     and devcod = '") .append(escapeQuotes(display.getVariable("global.devcod"))).append("'")
                                      .append("     and usr_id = '") .append(escapeQuotes(display.getVariable("global.usr_id"))).append("'")
                                      .append("     and oprcod = '") .append(escapeQuotes(efInlineCntOprcod.getText())).append("'")
                                      .toString() );
                        } catch (MocaException e) { retStatus = e.getErrorCode(); }
                        if (retStatus == 0) 
                        {
                            frmMain.promptMessageAnyKey("stsCycleCountRequired");
                        }
                    } else if (retStatus != 0) 
                    {
                        // DISPLAY A GENERIC ERROR MESSAGE IN THE MESSAGE LINE OF THE SCREEN
                        display.beep();
                        frmMain.displayErrorMessage();
                    }
                    efNxtfrm.setText("CNT_NEAR_ZERO");
                    
                    // Only a policy value of exactly 1 sends the flow to labeling; anything else
                    // goes to deposit.
                    if ( CMtfUtil.verify (display.getVariable("INIT_POLICIES.xferlabelload"), "1") == 1) 
                    {
                        efFrmaftcnz.setText ("LABEL_LOAD");
                    } else if ( CMtfUtil.verify (display.getVariable("INIT_POLICIES.xferlabelload"), "1") == 0) 
                    {
                        efFrmaftcnz.setText ("DEPOSIT_A");
                    }
                } else if (CMtfUtil.verify (efCnzflg.getText(), "1") == 0) 
                {
                    if ( CMtfUtil.verify (display.getVariable("INIT_POLICIES.xferlabelload"), "1") == 1) 
                    {
                        efNxtfrm.setText ("LABEL_LOAD");
                    } else if ( CMtfUtil.verify (display.getVariable("INIT_POLICIES.xferlabelload"), "1") == 0) 
                    {
                        efNxtfrm.setText ("DEPOSIT_A");
                    }
                }
            } else if (CMtfUtil.verify (efRfdestflg.getText(), "0") == 0) 
            {
                
                // Determine to perform a cycle count or do a label
                if (CMtfUtil.verify (efCnzflg.getText(), "1") == 0) 
                {
                    efNxtfrm.setText ("UNDIR_TRANSFER");
                } else if (CMtfUtil.verify (efCnzflg.getText(), "1") == 1) 
                {
                    try 
                    {
                        rs = null;
                        retStatus = 0;
                        rs = session.executeDSQL ( "[select oprcod " +
                                  "   from cnttyp " +
                                  "  where cnttyp = 'Z']" );
                                
                    } catch (MocaException e) { retStatus = e.getErrorCode(); }
                    if (retStatus == 0) 
                    {
                        if (rs != null && retStatus == 0) 
                        {
                            rs.next(); // move to the first and only row in rs
                
                            efInlineCntOprcod.setText ( rs.getString("oprcod") );
                        }
            
                        // GO OFF AND DISPLAY THE INLINE CYCLE COUNT DIALOG
                        try 
                        {
                            rs = null;
                            retStatus = 0;
                            rs = session.executeDSQL ( new StringBuilder("validate user for operation code ")
                                      .append("  where wh_id = '") .append(escapeQuotes(display.getVariable("global.wh_id"))).append("'")
                                      .append("     and devcod = '") .append(escapeQuotes(display.getVariable("global.devcod"))).append("'")
                                      .append("     and usr_id = '") .append(escapeQuotes(display.getVariable("global.usr_id"))).append("'")
                                      .append("     and oprcod = '") .append(escapeQuotes(efInlineCntOprcod.getText())).append("'")
                                      .toString() );
                        } catch (MocaException e) { retStatus = e.getErrorCode(); }
                        if (retStatus == 0) 
                        {
                            frmMain.promptMessageAnyKey("stsCycleCountRequired");
                        }
                    } else if (retStatus != 0) 
                    {
                        // DISPLAY A GENERIC ERROR MESSAGE IN THE MESSAGE LINE OF THE SCREEN
                        display.beep();
                        frmMain.displayErrorMessage();
                    }
                    efNxtfrm.setText("CNT_NEAR_ZERO");
                    
                    efFrmaftcnz.setText ("UNDIR_TRANSFER");
                }
            }
            
            // Complete the acknowledged work without moving inventory.
            if (CMtfUtil.compare (efReqnum.getText(), "0") == 1) 
            {
                // Runs when reqnum compares above "0". In this method reqnum is only set from the
                // pending pick work found above. prcmod nomove closes the work without moving
                // inventory.
                try 
                {
                    rs = null;
                    retStatus = 0;
                    rs = session.executeDSQL ( new StringBuilder(" complete work ")
                              .append("  where reqnum = '") .append(escapeQuotes(efReqnum.getText())).append("'")
                              .append("    and prcmod = '") .append("nomove") .append("'")
                              .toString() );
                } catch (MocaException e) { retStatus = e.getErrorCode(); }
            }
            
            // ----------------------------------------------------------------------------------
            // Re-trigger putaway for a received load moved out of an area
            // that recalculates putaway.
            // ----------------------------------------------------------------------------------
            try 
            {
                rs = null;
                retStatus = 0;
                // Qualifies only an area that recalculates putaway and either has praflg 0 or has
                // praflg, rcv_stgflg and stgflg all set to 1.
                rs = session.executeDSQL ( new StringBuilder("[select 'x' ")
                          .append("  from aremst ") 
                          .append(" where arecod = '") .append(escapeQuotes(efSrcArecod.getText())).append("'")
                          .append("    and wh_id = '") .append(escapeQuotes(display.getVariable("global.wh_id"))).append("'")
                          .append("    and (praflg = 0 or ") 
                          .append("        (praflg = 1 and rcv_stgflg = 1 and stgflg = 1 )) ") 
                          .append("    and recalc_putaway =1]" )
                          .toString() );
            } catch (MocaException e) 
            { 
                retStatus = e.getErrorCode(); 
            }
            // Only a zero status from both lookups, the area and then an RCV move row for the
            // source load, leads to the re-putaway form.
            if (retStatus == 0) 
            {
                try 
                {
                    rs = null;
                    retStatus = 0;
                    rs = session.executeDSQL ( new StringBuilder("[select 'x' ")
                              .append("   from invmov ") 
                              .append("  where lodnum = '") .append(escapeQuotes(efSrcLodnum.getText())).append("'")
                              .append("    and invmov_typ = '") .append("RCV") .append("']")
                              .toString() );
                } catch (MocaException e) 
                { 
                    retStatus = e.getErrorCode(); 
                }
                if (retStatus == 0) 
                {
                    newFrm = display.createFormLogic("RE_PUTAWAY_LOAD", MtfConstants.EFlow.SHOW_FORM );
                    newFrm.run();
                }
            }
            
            //  IF PICK PARTIAL RIGHT THEN RETURN TO THRESHOLD SPLIT FORM:
            if (CMtfUtil.verify (display.getVariable("UNDIR_TRANSFER.prevForm"), "THRESH_SPLIT") == 1) 
            {
                // Overrides whatever next form was chosen above.
                display.setVariable("THRESH_SPLIT.prvfrm", "UNDIR_TRANSFER");
                efNxtfrm.setText("THRESH_SPLIT");
            }
            // Check the VEH_LOD_LIMIT policy. When the device has reached its load limit,
            // go on to labeling or splitting the load for deposit.
                
            if (efNxtfrm.getText().equals("UNDIR_TRANSFER")
            ||  efNxtfrm.getText().equals("CNT_NEAR_ZERO"))
            {
                retStatus = CVehLodLimit.checkVehLoadLimit(
                    display.getVariable( "INIT_POLICIES.veh_lod_limit" ),
                    display.getVariable( "global.wh_id" ),
                    display.getVariable( "global.devcod" ),
                    session);
                    
                if (retStatus != 0)
                {
                    log.trace("The device has reached its load limit. Initiating product deposit");
                    // With a count pending, only the form after the count changes, and the count
                    // still comes first.
                    if (efNxtfrm.getText().equals("CNT_NEAR_ZERO"))
                    {
                        if ( CMtfUtil.verify (display.getVariable("INIT_POLICIES.xferlabelload"), "1") == 1) 
                        {
                            efFrmaftcnz.setText ("LABEL_LOAD");
                        } else if ( CMtfUtil.verify (display.getVariable("INIT_POLICIES.xferlabelload"), "1") == 0) 
                        {
                            efFrmaftcnz.setText ("DEPOSIT_A");
                        }
                    }
                    else
                    {
                        if ( CMtfUtil.verify (display.getVariable("INIT_POLICIES.xferlabelload"), "1") == 1)
                        {
                            newFrm = display.createFormLogic("LABEL_LOAD");
                            newFrm.run();
                        }
                        else 
                        {
                            // The split form's lodnum is cleared and its flags are set before the
                            // form is created.
                            display.clearField("LOAD_SPLIT_DISPLAY.lodnum");
                            display.setVariable("LOAD_SPLIT_DISPLAY.prvfrm", "UNDIR_TRANSFER");
                            display.setVariable("LOAD_SPLIT_DISPLAY.InitialRun", "1");
                            display.setVariable("LOAD_SPLIT_DISPLAY.FlowToDeposit", "1");
                            newFrm = display.createFormLogic("LOAD_SPLIT_DISPLAY");
                            newFrm.run();
                        } 
                    }
                }                    
            }
            
            // The next form is whatever efNxtfrm holds after the deposit, count, threshold split
            // and load limit settings above.
            newFrm = display.createFormLogic(efNxtfrm.getText());
            newFrm.run();
            
            return false;
        }
    }

}
