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

public class UndirCaseTransfer extends AFormLogic
{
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
    public IEntryField efInvmovTyp;
    public IEntryField efInvsts;
    public IEntryField efLblLodnum;
    public IEntryField efLotnum;
    public IEntryField efSup_lotnum;
    public IEntryField efManId;
    public IEntryField efMergeondep;
    public IEntryField efModel;
    public IEntryField efNewdst;
    public IEntryField efNewlod;
    public IEntryField efNxtfrm;
    public IEntryField efOprcod;
    public IEntryField efOrgcod;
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
    public IEntryField efSrcAssetId;
    public IEntryField efSrcCatchQty;
    public IEntryField efSrcColnam;
    public IEntryField efSrcDistroId;
    public IEntryField efSrcDtlnum;
    public IEntryField efSrcId;
    public IEntryField efSrcInvtid;
    public IEntryField efSrcLodnum;
    public IEntryField efSrcStoloc;
    public IEntryField efSrcSubnum;
    public IEntryField efSrcUntqty;
    public IEntryField efSrcqty;
    public IEntryField efSupnum;
    public IEntryField efTmploc;
    public IEntryField efTrnsfrsernum;
    public IEntryField efUntqty;
    public IEntryField efWarrantyDte;
    public IEntryField efWkoPick;
    public IEntryField efWrksts;
    public IEntryField efManDte;
    public IEntryField efExpireDte;
    private IEntryField efTotEntqty;
    
    public CWmdMtfUtil wmdMtf = (CWmdMtfUtil)session.getGlobalObjMap().get("WMDMTF");
    
    private boolean isUdiaCaptureNeeded;
    private boolean isStageTransfer;
    
    private static final Logger log = Logger.getLogger(
        UndirCaseTransfer.class);

    private class UndirCaseTransferActions extends CWidgetActionAdapter 
    {

    public boolean onFormExit(IForm _frm) throws Exception
    {
        AFormLogic newFrm = null;
        MocaResults rs = session.getGlobalMocaResults();
        int retStatus = 0;
        String udiaClause = "";
        String spcindClause = "";
        
                frmMain.displayMessage("stsProcessing");
                
                if (wmdMtf.getUdia().isUdiaCaptureNeeded())
                {
                    udiaClause = wmdMtf.getUdia().getUDIAWhereList(display, "UDIA_DISPLAY", Boolean.valueOf(false));
                    wmdMtf.getUdia().clearForm(display, "UDIA_DISPLAY");
                }
                
                if(isStageTransfer)
                {
                	spcindClause = " and spcind = 'RDT-STG-XFR'";
                }

                try
                {
                    rs = null;
                    retStatus = 0;
                    
                    StringBuilder executeDSQLQuery = new StringBuilder();
                    executeDSQLQuery.append("change rf device where devcod = '")
                                     .append(display.getVariable("global.devcod"))
                                     .append("' and curstoloc = '")
                                     .append(efSrcStoloc.getText())
                                     .append("' and wh_id = '")
                                     .append(display.getVariable("global.wh_id"))
                                     .append("'");
                                  
                    rs = session.executeDSQL(executeDSQLQuery.toString());
                }

                catch (MocaException e)
                {
                    retStatus = e.getErrorCode();
                }

                if (CMtfUtil.verify(efAssetMove.getText(), "1") == 1)
                {
                    if(CMtfUtil.length(efDstId) == 0)
                    {
                        // Get current device - This is where we will create an asset
                        efDstAssetId.setText(display.getVariable("global.devcod"));
                    }

                    try
                    {
                        rs = null;
                        retStatus = 0;
                        
                        StringBuilder executeDSQLQuery = new StringBuilder();
                        executeDSQLQuery.append("process inventory moves across assets                                        where wh_id  = '")
                                        .append(display.getVariable("global.wh_id"))
                                        .append("'                                          and srcid  = '")
                                        .append(efSrcAssetId.getText())
                                        .append("'                                         and dstid  = '")
                                        .append(efDstAssetId.getText())
                                        .append("' ");
                                        
                        rs = session.executeDSQL(executeDSQLQuery.toString());
                    }

                    catch (MocaException e)
                    {
                        retStatus = e.getErrorCode();
                    }

                    if (retStatus != 0)
                    {
                        display.beep();
                        frmMain.displayErrorMessage();
                        frmMain.resetMessageLine();
                        CMtfUtil.reenter(frmMain.getIdentifier());
                    }

                    if (retStatus == 0)
                    {
                        // Create Form Logic Instance
                        newFrm = display.createFormLogic("UNDIR_CASE_TRANSFER");
                        newFrm.run();
                    }
                }

                efSrcqty.setText(efTotEntqty.getText());
                efSrcCatchQty.setText(efCatchQty.getText());

                try
                {
                    rs = null;
                    retStatus = 0;
                    
                    StringBuilder executeDSQLQuery = new StringBuilder();
                    executeDSQLQuery.append("validate rf transfer source")
                                     .append(" where invtid = '")
                                     .append(efSrcSubnum.getText())
                                     .append("'")
                                     .append(" and wh_id = '")
                                     .append(display.getVariable("global.wh_id"))
                                     .append("'")
                                     .append(" into :dummy, :dummy, :dummy, :dummy, :dummy, :dummy, :dummy, :dummy, :dummy, :dummy, :dummy, :dummy, :dummy, :dummy, :dummy, :dummy, :dummy, :dummy, :dummy, :dummy, :dummy, :invmov_typ, :wko_pick");

                   rs = session.executeDSQL(executeDSQLQuery.toString());
                }

                catch (MocaException e)
                {
                    retStatus = e.getErrorCode();
                }

                if (rs != null && retStatus == 0)
                {
                    retStatus = CMtfUtil.getResults(display);
                    rs = session.getGlobalMocaResults();
                }

                if (CMtfUtil.verify(efSrcColnam.getText(), "stoloc") == 0)
                {
                    if (CMtfUtil.compare(efUntqty.getText(), efSrcUntqty.getText()) == 0)
                    {
                        efSrcqty.setText("0");
                    }

                    else if (CMtfUtil.compare(efUntqty.getText(), efSrcUntqty.getText()) == -1)
                    {
                        efNewdst.setText("1");
                    }
                }

                efCnzflg.setText("1");

                try
                {
                    rs = null;
                    retStatus = 0;
                    
                    StringBuilder executeDSQLQuery = new StringBuilder();
                    executeDSQLQuery.append("get rf inline count status")
                                     .append(" where invtid = '")
                                     .append(efSrcInvtid.getText())
                                     .append("'")
                                     .append(" and stoloc = '")
                                     .append(efSrcStoloc.getText())
                                     .append("'")
                                     .append(" and prtnum = '")
                                     .append(efPrtnum.getText())
                                     .append("'")
                                     .append(" and prt_client_id = '")
                                     .append(efPrtClientId.getText())
                                     .append("'")
                                     .append(" and untqty = '")
                                     .append(efUntqty.getText())
                                     .append("'")
                                     .append(" and wh_id = '")
                                     .append(display.getVariable("global.wh_id"))
                                     .append("'");
                                     
                    rs = session.executeDSQL(executeDSQLQuery.toString());
                }

                catch (MocaException e)
                {
                    retStatus = e.getErrorCode();
                }

                if (retStatus != 0)
                {
                    display.beep();
                    frmMain.displayErrorMessage();
                    efCnzflg.setText("0");
                }

                if (retStatus == 0)
                {
                    if (rs != null && retStatus == 0)
                    {
                        retStatus = CMtfUtil.getResults(display);
                        rs = session.getGlobalMocaResults();
                    }

                    efCnzflg.setText(CMtfUtil.getValue(rs, "prf_cnt_flg"));
                }

                efGlomOverride.clear();

                if (CMtfUtil.verify(efRfdestflg.getText(), "0") == 1)
                {
                    efGlomOverride.setText("NEVER-ATTACH");
                }

                efSernumPrtlmov.setText("0");
                efTrnsfrsernum.setText("0");
        
                display.setVariable("PRCS_SER_NUM_CNFRM.lodnum", efSrcLodnum.getText());
                display.setVariable("PRCS_SER_NUM_CNFRM.subnum", efSrcSubnum.getText());
                display.setVariable("PRCS_SER_NUM_CNFRM.dtlnum", efSrcDtlnum.getText());
                display.setVariable("PRCS_SER_NUM_CNFRM.prtnum", efPrtnum.getText());
                display.setVariable("PRCS_SER_NUM_CNFRM.prt_client_id", efPrtClientId.getText());
                display.setVariable("PRCS_SER_NUM_CNFRM.invsts", efInvsts.getText());
                display.setVariable("PRCS_SER_NUM_CNFRM.lotnum", efLotnum.getText());
                display.setVariable("PRCS_SER_NUM_CNFRM.sup_lotnum", efSup_lotnum.getText());
                display.setVariable("PRCS_SER_NUM_CNFRM.revlvl", efRevlvl.getText());
                display.setVariable("PRCS_SER_NUM_CNFRM.orgcod", efOrgcod.getText());
                display.setVariable("PRCS_SER_NUM_CNFRM.supnum", efSupnum.getText());
                display.setVariable("PRCS_SER_NUM_CNFRM.untqty", efUntqty.getText());
                display.setVariable("PRCS_SER_NUM_CNFRM.srcqty", efSrcUntqty.getText());
                display.setVariable("PRCS_SER_NUM_CNFRM.dstlod", efDstLodnum.getText());
                display.setVariable("PRCS_SER_NUM_CNFRM.dstsub", efDstSubnum.getText());
                display.setVariable("PRCS_SER_NUM_CNFRM.newdst", efNewdst.getText());
                display.setVariable("PRCS_SER_NUM_CNFRM.mergeondep", efMergeondep.getText());
                display.setVariable("PRCS_SER_NUM_CNFRM.glom_override", efGlomOverride.getText());
                
                display.setVariable("PRCS_SER_NUM_CNFRM.cur_frm_typ", "TRANSFER");
                display.setVariable("INIT_POLICIES.prvfrm", "UNDIR_CASE_TRANSFER");

                newFrm = display.createFormLogic("PRCS_SER_NUM_CNFRM", MtfConstants.EFlow.SHOW_FORM);
                newFrm.run();

                try
                {
                    rs = null;
                    retStatus = 0;
                    
                    StringBuilder executeDSQLQuery = new StringBuilder();
                    executeDSQLQuery.append("[select rcv_rescod")
                                    .append("   from aremst,")
                                    .append("        locmst,")
                                    .append("        invlod,")
                                    .append("        invsub")
                                    .append("   where aremst.arecod = locmst.arecod")
                                    .append("    and aremst.wh_id  = locmst.wh_id")
                                    .append("     and locmst.stoloc = invlod.stoloc")
                                    .append("    and locmst.wh_id  = invlod.wh_id")
                                    .append("     and invlod.lodnum = invsub.lodnum")
                                    .append("    and aremst.rcv_stgflg = 1")
                                    .append("     and invsub.subnum = '")
                                    .append(efSrcId.getText())
                                    .append("'")
                                    .append("    and invlod.wh_id = '")
                                    .append(display.getVariable("global.wh_id"))
                                    .append("']catch(-1403)");
                                              
                    rs = session.executeDSQL(executeDSQLQuery.toString());
                }
                    
                catch (MocaException e)
                {
                    retStatus = e.getErrorCode();
                }
                        
                if (retStatus == 0)
                {
                    if (rs.next())
                    {
                        wmdMtf.setRcvRescodMap(efSrcId.getText(), rs.getString("rcv_rescod"));
                    }
                }
        
                if (CMtfUtil.verify(efSernumPrtlmov.getText(), "0") == 1)
                {
                    if (efNewlod.getText() != null && efNewlod.getText().trim().length() > 0)
                    {
                        efSrcLodnum.setText(efNewlod.getText());
                    }

                    try
                    {
                        rs = null;
                        retStatus = 0;
                        
                        StringBuilder executeDSQLQuery = new StringBuilder();
                        executeDSQLQuery.append("process inventory move ")
                                        .append("    where srcloc = '")
                                        .append(efSrcStoloc.getText())
                                        .append("' ")

                                        .append("      and srclod = '")
                                        .append(efSrcLodnum.getText())
                                        .append("' ")

                                        .append("      and srcsub = '")
                                        .append(efSrcSubnum.getText())
                                        .append("' ")

                                        .append("      and srcdtl = '")
                                        .append(efSrcDtlnum.getText())
                                        .append("' ")

                                        .append("      and distro_id = '")
                                        .append(efSrcDistroId.getText())
                                        .append("' ")

                                        .append("      and prtnum = '")
                                        .append(efPrtnum.getText())
                                        .append("' ")

                                        .append("      and prt_client_id = '")
                                        .append(efPrtClientId.getText())
                                        .append("' ")

                                        .append("      and invsts = '")
                                        .append(efInvsts.getText())
                                        .append("' ")

                                        .append("      and lotnum = '")
                                        .append(efLotnum.getText())
                                        .append("' ")

                                        .append("      and sup_lotnum = '")
                                        .append(efSup_lotnum.getText())
                                        .append("' ")

                                        .append("      and revlvl = '")
                                        .append(efRevlvl.getText())
                                        .append("' ")

                                        .append("      and orgcod = '")
                                        .append(efOrgcod.getText())
                                        .append("' ")

                                        .append("      and supnum = '")
                                        .append(efSupnum.getText())
                                        .append("' ")

                                        .append("      and srcqty = ")
                                        .append(efSrcqty.getText())
                                        .append(" ")

                                        .append("      and src_catch_qty = ")
                                        .append(efSrcCatchQty.getText())
                                        .append(" ")

                                        .append("      and dstloc = '")
                                        .append(display.getVariable("global.devcod"))
                                        .append("' ")

                                        .append("      and dstlod = '")
                                        .append(efDstLodnum.getText())
                                        .append("' ")

                                        .append("      and dstsub = '")
                                        .append(efDstSubnum.getText())
                                        .append("' ")

                                        .append("      and actcod = '")
                                        .append(display.getVariable("INIT_POLICIES.active_actcod"))
                                        .append("' ")

                                        .append("      and newdst = '")
                                        .append(efNewdst.getText())
                                        .append("' ")

                                        .append("      and mergeondep = '")
                                        .append(efMergeondep.getText())
                                        .append("' ")

                                        .append("      and glom_override = '")
                                        .append(efGlomOverride.getText())
                                        .append("' ")

                                        .append("      and wh_id = '")
                                        .append(display.getVariable("global.wh_id"))
                                        .append("' ")

                                        .append("      and asset_typ = '")
                                        .append(efDstAssetTyp.getText())
                                        .append("' ")

                                        .append("      and mandte = '")
                                        .append(wmdMtf.getDateInStandardFormat("mandte", efManDte.getText(), "UNDIR_TRANSFER"))
                                        .append("' ")

                                        .append("      and expire_dte = '")
                                        .append(wmdMtf.getDateInStandardFormat("expire_dte", efExpireDte.getText(), "UNDIR_TRANSFER"))
                                        .append("' ")
                                        
                                        .append(spcindClause)
                                        .append(udiaClause);
                                        
                                           
                        rs = session.executeDSQL(executeDSQLQuery.toString());
                    }

                    catch (MocaException e)
                    {
                        retStatus = e.getErrorCode();
                    }
                    
                    if(retStatus == 0)
                    {
                        try
                        {
                            session.executeDSQL(
                                    "remove rf consolidated cluster picks "
                                            + " where srcId = '"
                                            + efSrcSubnum.getText() + "'"
                                            + "   and dstId = '"
                                            + efDstId.getText() + "'"
                                            + "   and wh_id = '"
                                            + display.getVariable("global.wh_id")
                                            + "'");
                        }
                        catch(MocaException e)
                        {
                            display.beep();
                            frmMain.displayErrorMessage();
                        }
                    }
                    
                    if (retStatus != 0)
                    {
                        display.beep();
                        frmMain.displayErrorMessage();
                        frmMain.resetMessageLine();
                        moveTmpLodToOrigLod();
                        CMtfUtil.reenter(frmMain.getIdentifier());
                    }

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

                    if (CMtfUtil.length(efDstAssetTyp) == 1)
                    {
                        try
                        {
                            rs = null;
                            retStatus = 0;                            
                            
                            StringBuilder executeDSQLQuery = new StringBuilder();
                            executeDSQLQuery.append("create inventory asset                                 where client_id    = '")
                                            .append(efAssetClientId.getText())
                                            .append("'                                   and wh_id        = '")
                                            .append(display.getVariable("global.wh_id"))
                                            .append("'                                   and asset_typ    = '")
                                            .append(efDstAssetTyp.getText())
                                            .append("'                                   and asset_stat   = '")
                                            .append(efAssetStat.getText())
                                            .append("'                                   and asset_id     = '")
                                            .append(efAssetId.getText())
                                            .append("'                                   and asset_num    = '")
                                            .append(efAssetNum.getText())
                                            .append("'                                   and asset_tag    = '")
                                            .append(efAssetTag.getText())
                                            .append("'                                   and ser_num      = '")
                                            .append(efSerNum.getText())
                                            .append("'                                   and model        = '")
                                            .append(efModel.getText())
                                            .append("'                                   and man_id       = '")
                                            .append(efManId.getText())
                                            .append("'                                   and purch_dte    = '")
                                            .append(efPurchDte.getText())
                                            .append("'                                  and warranty_dte = '")
                                            .append(efWarrantyDte.getText())
                                            .append("'");
                                            
                            rs = session.executeDSQL(executeDSQLQuery.toString());
                        }

                        catch (MocaException e)
                        {
                            retStatus = e.getErrorCode();
                        }

                        if (retStatus != 0)
                        {
                            display.beep();
                            frmMain.displayErrorMessage();
                            CMtfUtil.reenter(frmMain.getIdentifier());
                        }
                    }

                    if (CMtfUtil.verify(efTrnsfrsernum.getText(), "1") == 1)
                    {
                        try
                        {
                            rs = null;
                            retStatus = 0;
                            
                            StringBuilder executeDSQLQuery = new StringBuilder();
                            executeDSQLQuery.append("transfer serial numbers")
                                            .append(" where srcsub = '")
                                            .append(efSrcSubnum.getText())
                                            .append("' and dstsub = '")
                                            .append(efDstId.getText())
                                            .append("'");
                                            
                            rs = session.executeDSQL(executeDSQLQuery.toString());
                        }

                        catch (MocaException e)
                        {
                            retStatus = e.getErrorCode();
                        }
                    }
                }

                if (CMtfUtil.verify(efSrcqty.getText(), "0") == 1
                    && CMtfUtil.verify(efWkoPick.getText(), "0") == 1
                    && CMtfUtil.verify(efInvmovTyp.getText(), "PICK") == 1)
                {
                    try
                    {
                        rs = null;
                        retStatus = 0;
                        
                        StringBuilder executeDSQLQuery = new StringBuilder();
                        executeDSQLQuery.append("validate rf processing area for location where stoloc = '")
                                         .append(efSrcStoloc.getText())
                                         .append("' and wh_id = '")
                                         .append(display.getVariable("global.wh_id"))
                                         .append("'");
                                         
                        rs = session.executeDSQL(executeDSQLQuery.toString());
                    }

                    catch (MocaException e)
                    {
                        retStatus = e.getErrorCode();
                    }

                    if (retStatus == 0)
                    {
                        if (CMtfUtil.verify(display.getVariable("INIT_POLICIES.exitpntmovfrmprcare"), "1") == 1)
                        {
                            display.setVariable("GET_SERVICES.invtid", efSrcSubnum.getText());
                            display.setVariable("GET_SERVICES.stoloc", efSrcStoloc.getText());
                            display.setVariable("GET_SERVICES.exitpnt_typ", "SERVICE-OUTBOUND");
                            display.setVariable("GET_SERVICES.exitpnt", "MOVEFRMPRCARE");
                            
                            newFrm = display.createFormLogic("GET_SERVICES", MtfConstants.EFlow.SHOW_FORM);
                            newFrm.run();
                        }

                        if (CMtfUtil.verify(display.getVariable("INIT_POLICIES.exitpntmvlstfrmprcord"), "1") == 1)
                        {
                            display.setVariable("GET_SERVICES.invtid", efSrcSubnum.getText());
                            display.setVariable("GET_SERVICES.stoloc", efSrcStoloc.getText());
                            display.setVariable("GET_SERVICES.exitpnt_typ", "SERVICE-OUTBOUND");
                            display.setVariable("GET_SERVICES.exitpnt", "MVLSTFRMPRCORD");
                            
                            newFrm = display.createFormLogic("GET_SERVICES", MtfConstants.EFlow.SHOW_FORM);
                            newFrm.run();
                        }
                    }
                }

                if (CMtfUtil.length(efResDstlod) == 1)
                {
                    efLblLodnum.setText(efResDstlod.getText());
                }

                else if (CMtfUtil.length(efResDstlod) == 0)
                {
                    efLblLodnum.setText(efResLodnum.getText());
                }

                if (CMtfUtil.verify(efPdflg.getText(), "0") == 0
                    && CMtfUtil.verify(efSrcColnam.getText(), "lodnum") == 1)
                {
                    efOprcod.setText("PCK");
                    efWrksts.setText("PEND");

                    try
                    {
                        rs = null;
                        retStatus = 0;
                        
                        StringBuilder executeDSQLQuery = new StringBuilder();
                        executeDSQLQuery.append("list work where srcloc = '")
                                         .append(efSrcStoloc.getText())
                                         .append("' and oprcod = '")
                                         .append(efOprcod.getText())
                                         .append("' and wrksts = '")
                                         .append(efWrksts.getText())
                                         .append("' and rownum < 2 and wh_id = '")
                                         .append(display.getVariable("global.wh_id"))
                                         .append("'");
                                         
                        rs = session.executeDSQL(executeDSQLQuery.toString());
                    }

                    catch (MocaException e)
                    {
                        retStatus = e.getErrorCode();
                    }

                    if (rs != null && retStatus == 0)
                    {
                        retStatus = CMtfUtil.getResults(display);
                        rs = session.getGlobalMocaResults();
                    }

                    if (retStatus == 0)
                    {
                        efReqnum.setText(CMtfUtil.getValue(rs, "reqnum"));

                        try
                        {
                            rs = null;
                            retStatus = 0;
                            
                            StringBuilder executeDSQLQuery = new StringBuilder();
                            executeDSQLQuery.append("process work ack where reqnum = '")
                                            .append(efReqnum.getText())
                                            .append("' and ackdevcod = '")
                                            .append(display.getVariable("global.devcod"))
                                            .append("' and wh_id = '")
                                            .append(display.getVariable("global.wh_id"))
                                            .append("'");
                                            
                            rs = session.executeDSQL(executeDSQLQuery.toString());                          
                        }

                        catch (MocaException e)
                        {
                            retStatus = e.getErrorCode();
                        }
                    }
                }

                if (efRfdestflg.getText().equals("0") || isStageTransfer)
                {
                    if (CMtfUtil.verify(efSrcColnam.getText(), "stoloc") == 1)
                    {
                    	if (efRfdestflg.getText().equals("0"))
                        {
                            display.setVariable("DEPOSIT_A.lodnum", efResDtlnum.getText());
                        }
                        if(isStageTransfer)
                        {
                        	pushXfrSrcStgLoad(efResDtlnum.getText());
                        }                      
                    }

                    else if (CMtfUtil.verify(efSrcColnam.getText(), "stoloc") == 0)
                    {
                        try
                        {
                            rs = null;
                            retStatus = 0;
                            
                            StringBuilder executeDSQLQuery = new StringBuilder();
                            executeDSQLQuery.append("get translated inventory identifier where id = '")
                                             .append(efSrcInvtid.getText())
                                             .append("' and wh_id = '")
                                             .append(display.getVariable("global.wh_id"))
                                             .append("'");
                                             
                            rs = session.executeDSQL(executeDSQLQuery.toString());
                        }

                        catch (MocaException e)
                        {
                            retStatus = e.getErrorCode();
                        }

                        if (retStatus != 0)
                        {
                            display.beep();
                            frmMain.promptMessageAnyKey("errErrorDeposit");

                            // Create Form Logic Instance
                            newFrm = display.createFormLogic("UNDIR_CASE_TRANSFER");
                            newFrm.run();
                        }

                        if (rs != null && retStatus == 0)
                        {
                            retStatus = CMtfUtil.getResults(display);
                            rs = session.getGlobalMocaResults();
                        }

                        efTmploc.setText(CMtfUtil.getValue(rs, "stoloc"));

                        if (CMtfUtil.verify(efTmploc.getText(), display.getVariable("global.devcod")) == 1)
                        {
                        	if (efRfdestflg.getText().equals("0"))
                            {
                                display.setVariable("DEPOSIT_A.lodnum", efSrcInvtid.getText());
                            }
                        	if(isStageTransfer)
                            {
                            	pushXfrSrcStgLoad(efSrcInvtid.getText());
                            }
                        }

                        else if (CMtfUtil.verify(efTmploc.getText(), display.getVariable("global.devcod")) == 0)
                        {
                        	if (efRfdestflg.getText().equals("0"))
                            {
                                display.setVariable("DEPOSIT_A.lodnum", efResDtlnum.getText());
                            }
                        	 if(isStageTransfer)
                             {
                        		 if(efSernumPrtlmov.getText().equals("1")&& efResDtlnum.getText().length()<=0)
                        		 {
                        			 pushXfrSrcStgLoad(efDstLodnum.getText());
                        		 }
                        		 else
                        		 {
                        			 pushXfrSrcStgLoad(efResDtlnum.getText());
                        		 }
                             }
                        }
                    }
                }

                if (CMtfUtil.verify(efRfdestflg.getText(), "0") == 1)
                {
                    display.setVariable("DEPOSIT_A.dstloc", efDstId.getText());
                    display.setVariable("DEPOSIT_A.dstloc_translated", efDstId.getText());
                    display.setVariable("DEPOSIT_A.mergeondep", efMergeondep.getText());

                    if (CMtfUtil.verify(efCnzflg.getText(), "1") == 1)
                    {
                        try
                        {
                            rs = null;
                            retStatus = 0;
                            
                            StringBuilder executeDSQLQuery = new StringBuilder();
                            executeDSQLQuery.append("[select oprcod")
                                            .append("    from cnttyp")
                                            .append("   where cnttyp = 'Z']");
                                            
                            rs = session.executeDSQL(executeDSQLQuery.toString());
                        }

                        catch (MocaException e)
                        {
                            retStatus = e.getErrorCode();
                        }

                        if (retStatus == 0)
                        {
                            if (rs != null && retStatus == 0)
                            {
                                rs.next();

                                efInlineCntOprcod.setText(rs.getString("oprcod"));
                                rs = session.getGlobalMocaResults();
                            }

                            try
                            {
                                rs = null;
                                retStatus = 0;
                                
                                StringBuilder executeDSQLQuery = new StringBuilder();
                                executeDSQLQuery.append("validate user for operation code                                       where wh_id = '")
                                                 .append(display.getVariable("global.wh_id"))
                                                 .append("'                                       and devcod = '")
                                                 .append(display.getVariable("global.devcod"))
                                                 .append("'                                       and usr_id = '")
                                                 .append(display.getVariable("global.usr_id"))
                                                 .append("'                                      and oprcod = '")
                                                 .append(efInlineCntOprcod.getText())
                                                 .append("'");
                                                 
                                rs = session.executeDSQL(executeDSQLQuery.toString());                               
                            }

                            catch (MocaException e)
                            {
                                retStatus = e.getErrorCode();
                            }

                            if (retStatus == 0)
                            {
                                frmMain.promptMessageAnyKey("stsCycleCountRequired");
                            }
                        }

                        else if (retStatus != 0)
                        {
                            display.beep();
                            frmMain.displayErrorMessage();
                        }

                        efNxtfrm.setText("CNT_NEAR_ZERO");

                        if (CMtfUtil.verify(display.getVariable("INIT_POLICIES.xferlabelload"), "1") == 1)
                        {
                            efFrmaftcnz.setText("LABEL_LOAD");
                        }

                        else if (CMtfUtil.verify(display.getVariable("INIT_POLICIES.xferlabelload"), "1") == 0)
                        {
                            efFrmaftcnz.setText("DEPOSIT_A");
                        }
                    }

                    else if (CMtfUtil.verify(efCnzflg.getText(), "1") == 0)
                    {
                        if (CMtfUtil.verify(display.getVariable("INIT_POLICIES.xferlabelload"), "1") == 1)
                        {
                            efNxtfrm.setText("LABEL_LOAD");
                        }

                        else if (CMtfUtil.verify(display.getVariable("INIT_POLICIES.xferlabelload"), "1") == 0)
                        {
                            efNxtfrm.setText("DEPOSIT_A");
                        }
                    }
                }

                else if (CMtfUtil.verify(efRfdestflg.getText(), "0") == 0)
                {
                    if (CMtfUtil.verify(efCnzflg.getText(), "1") == 0)
                    {
                        efNxtfrm.setText("UNDIR_CASE_TRANSFER");
                    }

                    else if (CMtfUtil.verify(efCnzflg.getText(), "1") == 1)
                    {
                        try
                        {
                            rs = null;
                            retStatus = 0;
                            
                            StringBuilder executeDSQLQuery = new StringBuilder();
                            executeDSQLQuery.append("[select oprcod    from cnttyp   where cnttyp = 'Z']");
                            
                            rs = session.executeDSQL(executeDSQLQuery.toString());
                        }

                        catch (MocaException e)
                        {
                            retStatus = e.getErrorCode();
                        }

                        if (retStatus == 0)
                        {
                            if (rs != null && retStatus == 0)
                            {
                                rs.next();

                                efInlineCntOprcod.setText(rs.getString("oprcod"));
                                rs = session.getGlobalMocaResults();
                            }

                            try
                            {
                                rs = null;
                                retStatus = 0;
                                
                                StringBuilder executeDSQLQuery = new StringBuilder();
                                executeDSQLQuery.append("validate user for operation code                                       where wh_id = '")
                                                 .append(display.getVariable("global.wh_id"))
                                                 .append("'                                       and devcod = '")
                                                 .append(display.getVariable("global.devcod"))
                                                 .append("'                                        and usr_id = '")
                                                 .append(display.getVariable("global.usr_id"))
                                                 .append("'                                      and oprcod = '")
                                                 .append(efInlineCntOprcod.getText())
                                                 .append("'");
                                                 
                                rs = session.executeDSQL(executeDSQLQuery.toString());                               
                            }

                            catch (MocaException e)
                            {
                                retStatus = e.getErrorCode();
                            }

                            if (retStatus == 0)
                            {
                                frmMain.promptMessageAnyKey("stsCycleCountRequired");
                            }
                        }

                        else if (retStatus != 0)
                        {
                            display.beep();
                            frmMain.displayErrorMessage();
                        }
                        
                        efNxtfrm.setText("CNT_NEAR_ZERO");
                        efFrmaftcnz.setText("UNDIR_CASE_TRANSFER");
                    }
                }

                if (CMtfUtil.compare(efReqnum.getText(), "0") == 1)
                {
                    try
                    {
                        rs = null;
                        retStatus = 0;
                        
                        StringBuilder executeDSQLQuery = new StringBuilder();
                        executeDSQLQuery.append("complete work")
                                         .append("   where reqnum = '")
                                         .append(efReqnum.getText())
                                         .append("'")
                                         .append("    and prcmod = '")
                                         .append("nomove")
                                         .append("'");
                                         
                          rs = session.executeDSQL(executeDSQLQuery.toString());
                    }

                    catch (MocaException e)
                    {
                        retStatus = e.getErrorCode();
                    }
                }
				if (efDstId.getText().length() == 0) 
				{
	                performReCalPutAway();
				}
				if (efNxtfrm.getText().equals("UNDIR_CASE_TRANSFER"))
				{
					retStatus = CVehLodLimit.checkVehLoadLimit(display.getVariable("INIT_POLICIES.veh_lod_limit"), 
	                											display.getVariable("global.wh_id"), 
	                											display.getVariable("global.devcod"),
	                											session);
					if (retStatus != 0)
	                {
	                   log.trace("The device has reached its load limit. Initiating product deposit");
                       display.setVariable("INIT_POLICIES.prvfrm", "UNDIR_CASE_TRANSFER");
                       newFrm = display.createFormLogic("DEPOSIT_A");
                       newFrm.run();
	                }
				}
                // Create Form Logic Instance            
                newFrm = display.createFormLogic(efNxtfrm.getText());
                newFrm.run();

                return(false);
        }
    }
}
