package com.belberen.wmd.formlogic;

import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.mtf.CMtfUtil;
import com.belberen.mtf.exceptions.XFailedRequest;
import com.belberen.mtf.exceptions.XFormAlreadyOnStack;
import com.belberen.mtf.exceptions.XInvalidArg;
import com.belberen.mtf.exceptions.XInvalidRequest;
import com.belberen.mtf.exceptions.XInvalidState;
import com.belberen.mtf.foundation.presentation.ACommand;
import com.belberen.mtf.foundation.presentation.AFormLogic;
import com.belberen.mtf.foundation.presentation.IContainer;
import com.belberen.mtf.foundation.presentation.IEntryField;
import com.belberen.wmd.mtfutil.CWmdMtfUtil;

public class InvAdjust extends AFormLogic {
    
    public IEntryField efActualInvid;
    public IEntryField efAdjMthd;
    public IEntryField efAdjRef1;
    public IEntryField efAdjRef2;
    public IEntryField efAuditLvl;
    public IEntryField efCatchQty;
    public IEntryField efCntSeqNum;
    public IEntryField efCntbat; 
    public IEntryField efCntmod;
    public IEntryField efColnam;
    public IEntryField efCstmsCnsgnmntId;
    public IEntryField efCstmsBndFlg;
    public IEntryField efDtyStmpFlg;
    public IEntryField efDstloc;
    public IEntryField efInvStoloc;
    public IEntryField efInvadjloc;
    public IEntryField efInvsts;
    public IEntryField efLodnum;
    public IEntryField efLostloc;
    public IEntryField efLotnum;
    public IEntryField efSupLotnum;
    public IEntryField efMocaMandte;
    public IEntryField efMocaExpiredte;
    public IEntryField efOprcod;
    public IEntryField efOprtyp;
    public IEntryField efOrgcod;
    public IEntryField efPrtClientId;
    public IEntryField efPrtnum;
    public IEntryField efReacod;
    public IEntryField efRevlvl;
    public IEntryField efRttnId;
    public IEntryField efSesnum;
    public IEntryField efSubnum;
    public IEntryField efSupnum;
    public IEntryField efTotUntqty;
    public IEntryField efUntcas;
    public IEntryField efUntpak;

    /** UDIA Parameter List */
    public IEntryField efUdiaClause;
    /** UDIA Parameter SQL Clause */
    public IEntryField efUdiaSQLClause;  
    private String udiaMocaClause;
    private String udiaSQLClause;
    private String bondWhereClause;
    
    private final CWmdMtfUtil wmdMtf;
    
    //FUNCTION KEY COMMANDS
   private class FkeyDelCommand extends ACommand {
        private static final long serialVersionUID = 0;
        
        public FkeyDelCommand() {
            super("cmdFkeyDel","FkeyDel","lblFkeyDel",'4');
        }


        @Override
        public void execute(IContainer _container) throws MocaException,
                NullPointerException, ClassNotFoundException,
                XFormAlreadyOnStack, XInvalidState, XInvalidRequest,
                XInvalidArg, XFailedRequest {
            AFormLogic newFrm = null;
            int retStatus = 0;
            MocaResults rs = session.getGlobalMocaResults();
            
         // Build the UDIA where clauses
            udiaMocaClause = wmdMtf.getUdia().getUDIAWhereList( display, "UDIA_DISPLAY",false);
            udiaSQLClause = wmdMtf.getUdia().getUDIAWhereList( display, "UDIA_DISPLAY",true);
            efUdiaClause.setText(udiaMocaClause);
            efUdiaSQLClause.setText(udiaSQLClause);
            
            if (display.getVariable("INIT_POLICIES.iscustomsinstalled").equals("Y"))
            {
            	bondWhereClause = " and rttn_id " + 
            	(efRttnId.getText().isEmpty() ? " is NULL " : "= '" + efRttnId.getText() + "'") + 
            	"  and cstms_cnsgnmnt_id " + 
            	(efCstmsCnsgnmntId.getText().isEmpty() ? " is NULL " : "= '" + efCstmsCnsgnmntId.getText() + "'") + 
            	"  and cstms_bond_flg = '" + efCstmsBndFlg.getText() + 
            	"' and dty_stmp_flg = '" + efDtyStmpFlg.getText() + "'";
            }
            else
            {
            	bondWhereClause = " and rttn_id is NULL " +
            	" and cstms_cnsgnmnt_id is NULL " +
            	" and cstms_bond_flg = 0 " +
            	" and dty_stmp_flg = 0 ";
            }

            // Check whether re-SCAN
            if (CMtfUtil.verify(efCntmod.getText(),"2") == 1)
            {
                // Is LOD level enabled?
                if (CMtfUtil.length(efLodnum) == 1)
                {      //Check whether mode is Move?
                    if (CMtfUtil.verify(efAdjMthd.getText(),"M") == 1)
                    {
                       //Write inventory adjust refernce.                       
                        display.setVariable("INV_ADJUST_REFRNC.action","YD");
                        display.setVariable("INV_ADJUST_REFRNC.cstms_cnsgnmnt_id",efCstmsCnsgnmntId.getText());
                        display.setVariable("INV_ADJUST_REFRNC.csmts_bond_flg ",efCstmsBndFlg.getText());
                        display.setVariable("INV_ADJUST_REFRNC.dty_stmp_flg",efDtyStmpFlg.getText());
                        //Check whether reason is prompted flag set?
                        if (CMtfUtil.verify(display.getVariable("INV_ADJUST.rf_prmpt_rea_flg"),"1") == 1)
                        {
                         //Call Inv Adjust refernce form.                           
                            newFrm = display.createFormLogic("INV_ADJUST_REFRNC");
                            newFrm.run();
                        }
                    }
                    
                    display.setVariable("global.inv_adjust_scanned_qty","0");

                    try
                    {
                        rs = null;
                        retStatus = 0;
                        // Write the adjustment with a zero scanned quantity
                        rs = session.executeDSQL(
                           "write rf inventory adjust where " +
                           "devcod='"     + display.getVariable("global.devcod")  + "' and " +
                           "stoloc='"     + efInvadjloc.getText()   + "' and " +
                           "oprcod='"     + efOprcod.getText()      + "' and " +
                           "wh_id='"      + display.getVariable("global.wh_id") + "' and " +
                           "cntbat='"     + efCntbat.getText()      + "' and " +
                           "lodnum='"     + efLodnum.getText()      + "' and " +
                           "subnum='"     + efSubnum.getText()      + "' and " +
                           "prtnum='"     + efPrtnum.getText()      + "' and " +
                           "prt_client_id='" + efPrtClientId.getText()      + "' and " +
                           "invsts='"     + efInvsts.getText()      + "' and " +
                           "lotnum='"     + efLotnum.getText()      + "' and " +
                           "sup_lotnum='" + efSupLotnum.getText()   + "' and " +
                           "orgcod='"     + efOrgcod.getText()      + "' and " +
                           "revlvl='"     + efRevlvl.getText()      + "' and " +
                           "supnum='"     + efSupnum.getText()      + "' and " +
                           "mandte = '" + efMocaMandte.getText() + "' and " + 
                           "expire_dte = '" + efMocaExpiredte.getText() + "' and " + 
                           "untcas='"     + efUntcas.getText()      + "' and " +
                           "untpak='"     + efUntpak.getText()      + "' and " +
                           "mandte = '" + efMocaMandte.getText() + "' and " + 
                           "expire_dte = '" + efMocaExpiredte.getText() + "' and " +
                           "untqty='"     + efTotUntqty.getText()   + "' and " +
                           "catch_qty='"  + efCatchQty.getText()    + "' and " +
                           "scanned_qty='0' and " +
                           "scanned_ctch_qty='0.0' and " +
                           "audit_lvl='"  + efAuditLvl.getText()    + "' and " +
                           "adj_ref1='"   + efAdjRef1.getText()     + "' and " +
                           "adj_ref2='"   + efAdjRef2.getText()     + "' and " +
                           "reacod='"     + efReacod.getText()      + "' and " +
                           "cnt_seq_num='" + efCntSeqNum.getText()   + "' " +
                           udiaMocaClause + bondWhereClause);
                    }
                    catch (MocaException e)
                    {
                        retStatus = e.getErrorCode();
                    }
                }
                // Display inventory adj.
                newFrm = display.createFormLogic("INV_ADJUST");
                newFrm.run();
            }
            // Check whether operator type is audit?
            if (efOprtyp.getText().equals("AUDIT"))
            {
                efDstloc.setText("PERM-CNT-LOC");
                try
                {
                    rs = null;
                    retStatus = 0;
                    rs = session.executeDSQL(
                         "[select aremst.lost_loc into :lostloc " +
                         "from locmst, aremst " +
                         "where aremst.arecod = locmst.arecod and " +
                         "aremst.wh_id = locmst.wh_id and " +
                         "locmst.stoloc = '" + efInvStoloc.getText() + "' and " +
                         "locmst.wh_id = '" + display.getVariable("global.wh_id") + "']");
                }
                catch (MocaException e)
                {
                    retStatus = e.getErrorCode();
                }

                
                if (rs != null && retStatus == 0) {
                    retStatus = CMtfUtil.getResults(display);
                    rs = session.getGlobalMocaResults();
                }
                      
                // Report a failed lost location lookup
                if (retStatus != 0)
                {
                    display.beep();
                    frmMain.displayErrorMessage();
                    frmMain.resetMessageLine();
                    CMtfUtil.reenter(frmMain.getIdentifier());
                }
                
                if (CMtfUtil.length(efLostloc) == 1)
                {
                    efDstloc.setText(efLostloc.getText());
                }             
                  // Check the destination location against PERM-CNT-LOC
                if (CMtfUtil.verify(efDstloc.getText(),"PERM-CNT-LOC") == 1)
                {
                    // Calls inv adj refernce form
                	display.setVariable("INV_ADJUST_REFRNC.action","D");
                    display.setVariable("INV_ADJUST_REFRNC.cstms_cnsgnmnt_id",efCstmsCnsgnmntId.getText());
                    display.setVariable("INV_ADJUST_REFRNC.csmts_bond_flg ",efCstmsBndFlg.getText());
                    display.setVariable("INV_ADJUST_REFRNC.dty_stmp_flg",efDtyStmpFlg.getText());
                    newFrm = display.createFormLogic("INV_ADJUST_REFRNC");
                    newFrm.run();
                }
                else if (CMtfUtil.verify(efDstloc.getText(),"PERM-CNT-LOC") == 0)
                {
                    // Display yes or no message
                   if(frmMain.promptMessageYN("dlgOkToDeleteInventory") == 0)
                   {
                	   //Display inv adj form
                       newFrm = display.createFormLogic("INV_ADJUST");
                       newFrm.run();
                   }
                   // Check whether column name lodnum?
                   if (CMtfUtil.verify(efColnam.getText(),"lodnum") == 1)
                   {
                       try
                       {
                           rs = null;
                           retStatus = 0;
                           // Executes the process rf inventory adjust delete inventory
                           rs = session.executeDSQL(
                                        "process rf inventory adjust delete inventory   where "                         +
                                        "dstloc = '"      + efDstloc.getText()      + "'"                              +
                                        "    and lodnum = '"      + efActualInvid.getText() + "'"                      +
                                        "    and sesnum = '"      + efSesnum.getText()      + "'"                      +
                                        "    and lodlvl = '"      + "L"        + "'"                                   +
                                        "    and devcod = '"      + display.getVariable("global.devcod")      + "'"   +
                                        "    and cntbat = '"      + efCntbat.getText()      + "'"                      +
                                        "    and stoloc = '"      + efInvadjloc.getText()   + "'"                      +
                                        "    and oprcod = '"      + efOprcod.getText()      + "'"                      +
                                        "    and prtnum = '"      + efPrtnum.getText()      + "'"                      +
                                        "    and prt_client_id = '"      + efPrtClientId.getText()      + "'"                      +
                                        "    and invsts = '"      + efInvsts.getText()      + "'"                      +
                                        "    and lotnum = '"      + efLotnum.getText()      + "'"                      +
                                        "    and sup_lotnum = '"      + efSupLotnum.getText()   + "'"                      +
                                        "    and orgcod = '"      + efOrgcod.getText()      + "'"                      +
                                        "    and revlvl = '"      + efRevlvl.getText()      + "'"                      +
                                        "    and supnum = '"      + efSupnum.getText()      + "'"                      +
                                        "    and mandte = '"      + efMocaMandte.getText() + "'"                     +
                                        "    and expire_dte = '"      + efMocaExpiredte.getText() + "'"                  +
                                        "    and untcas = '"      + efUntcas.getText()      + "'"                      +
                                        "    and untpak = '"      + efUntpak.getText()      + "'"                      +
                                        "    and untqty = '"      + efTotUntqty.getText()   + "'"                      + 
                                        "    and wh_id = '"       + display.getVariable("global.wh_id")   + "' "                   +
                                        udiaMocaClause + bondWhereClause );    
                       }
                       catch (MocaException e)
                       {
                           retStatus = e.getErrorCode();
                       }
                       
                       if (retStatus != 0)
                       {
                           display.beep();
                           frmMain.promptMessageAnyKey("errDeletingInventory");
                       }
                   }

                   // Check whether column name subnum?
                   if (CMtfUtil.verify(efColnam.getText(),"subnum") == 1)
                   {
                       try
                       {
                           rs = null;
                           retStatus = 0;
                           rs = session.executeDSQL(
                                        "process rf inventory adjust delete inventory  where "                            +
                                        "dstloc = '"       + efDstloc.getText()      + "'"                               +
                                        "   and subnum = '"      + efActualInvid.getText() + "'"                         +
                                        "   and sesnum = '"      + efSesnum.getText()      + "'"                         +
                                        "   and lodlvl = '"      + "S"   + "'"                                         +
                                        "   and devcod = '"      + display.getVariable("global.devcod")      + "'"      +
                                        "   and cntbat = '"      + efCntbat.getText()      + "'"                         +
                                        "   and stoloc = '"      + efInvadjloc.getText()   + "'"                         +
                                        "   and oprcod = '"      + efOprcod.getText()      + "'"                         +
                                        "   and prtnum = '"      + efPrtnum.getText()      + "'"                         +
                                        "   and prt_client_id = '"      + efPrtClientId.getText()      + "'"                         +
                                        "   and invsts = '"      + efInvsts.getText()      + "'"                         +
                                        "   and lotnum = '"      + efLotnum.getText()      + "'"                         +
                                        "   and sup_lotnum = '"      + efSupLotnum.getText()   + "'"                         +
                                        "   and orgcod = '"      + efOrgcod.getText()      + "'"                         +
                                        "   and revlvl = '"      + efRevlvl.getText()      + "'"                         +
                                        "   and supnum = '"      + efSupnum.getText()      + "'"                         +
                                        "   and mandte = '"      + efMocaMandte.getText()      + "'"                         +
                                        "   and expire_dte = '"      + efMocaExpiredte.getText()      + "'"                         +
                                        "   and untcas = '"      + efUntcas.getText()      + "'"                         +
                                        "   and untpak = '"      + efUntpak.getText()      + "'"                         +
                                        "   and untqty = '"      + efTotUntqty.getText()   + "'"                         +
                                        "   and wh_id = '"       + display.getVariable("global.wh_id")   + "' "                      +
                                        udiaMocaClause + bondWhereClause);
                       }
                       catch (MocaException e)
                       {
                          retStatus = e.getErrorCode();
                       }
                       
                       if (retStatus != 0)
                       {
                          display.beep();
                          frmMain.promptMessageAnyKey("errDeletingInventory");
                       }
                   }
                   
                   // check whether column name dtlnum?
                   if (CMtfUtil.verify(efColnam.getText(),"dtlnum") == 1)
                   {
                       try
                       {
                          rs = null;
                          retStatus = 0;
                          rs = session.executeDSQL(
                                       "process rf inventory adjust delete inventory  where "                           +
                                       "dstloc = '"       + efDstloc.getText()      + "'"                              +
                                       "   and dtlnum = '"      + efActualInvid.getText() + "'"                        +
                                       "   and sesnum = '"      + efSesnum.getText()      + "'"                        +
                                       "   and lodlvl = '"      + "D"   + "'"                                        +
                                       "   and devcod = '"      + display.getVariable("global.devcod")      + "'"     +
                                       "   and cntbat = '"      + efCntbat.getText()      + "'"                        +
                                       "   and stoloc = '"      + efInvadjloc.getText()   + "'"                        +
                                       "   and oprcod = '"      + efOprcod.getText()      + "'"                        +
                                       "   and prtnum = '"      + efPrtnum.getText()      + "'"                        +
                                       "   and prt_client_id = '"      + efPrtClientId.getText()      + "'"                        +
                                       "   and invsts = '"      + efInvsts.getText()      + "'"                        +
                                       "   and lotnum = '"      + efLotnum.getText()      + "'"                        +
                                       "   and sup_lotnum = '"      + efSupLotnum.getText()   + "'"                        +
                                       "   and orgcod = '"      + efOrgcod.getText()      + "'"                        +
                                       "   and revlvl = '"      + efRevlvl.getText()      + "'"                        +
                                       "   and supnum = '"      + efSupnum.getText()      + "'"                        +
                                       "   and mandte = '"      + efMocaMandte.getText()      + "'"                        +
                                       "   and expire_dte = '"      + efMocaExpiredte.getText()      + "'"                        +
                                       "   and untcas = '"      + efUntcas.getText()      + "'"                        +
                                       "   and untpak = '"      + efUntpak.getText()      + "'"                        +
                                       "   and untqty = '"      + efTotUntqty.getText()   + "'"                        +
                                       "   and wh_id = '"       + display.getVariable("global.wh_id")  + "' "                      +
                                       udiaMocaClause + bondWhereClause);
                       }
                       catch (MocaException e)
                       {
                          retStatus = e.getErrorCode();
                       }
                       
                       if (retStatus != 0)
                       {
                          display.beep();
                          frmMain.promptMessageAnyKey("errDeletingInventory");
                       }
                   }
                   // Check whether the column name is empty?
                   if (CMtfUtil.length(efColnam) == 0)
                   {
                       try
                       {
                          rs = null;
                          retStatus = 0;
                          rs = session.executeDSQL(
                                       "process rf inventory adjust delete inventory where " +
                                       "dstloc = '"      + efDstloc.getText()       + "' and " +
                                       " sesnum = '"     + efSesnum.getText()       + "' and " +
                                       "devcod = '"      + display.getVariable("global.devcod")      + "' and " +
                                       "cntbat = '"      + efCntbat.getText()       + "' and " +
                                       "stoloc = '"      + efInvadjloc.getText()    + "' and " +
                                       "oprcod = '"      + efOprcod.getText()       + "' and " +
                                       "prtnum = '"      + efPrtnum.getText()       + "' and " +
                                       "prt_client_id = '"      + efPrtClientId.getText()       + "' and " +
                                       "invsts = '"      + efInvsts.getText()       + "' and " +
                                       "lotnum = '"      + efLotnum.getText()       + "' and " +
                                       "sup_lotnum = '"      + efSupLotnum.getText()    + "' and " +
                                       "orgcod = '"      + efOrgcod.getText()       + "' and " +
                                       "revlvl = '"      + efRevlvl.getText()       + "' and " + 
                                       "supnum = '"      + efSupnum.getText()       + "' and " + 
                                       "mandte = '"      + efMocaMandte.getText()       + "' and " + 
                                       "expire_dte = '"      + efMocaExpiredte.getText()       + "' and " +
                                       "untcas = '"      + efUntcas.getText()       + "' and " + 
                                       "untpak = '"      + efUntpak.getText()       + "' and " + 
                                       "untqty = '"      + efTotUntqty.getText()    + "' and " +
                                       "wh_id = '"       + display.getVariable("global.wh_id")   + "' " +
                                       udiaMocaClause + bondWhereClause);                            
                       }
                       catch (MocaException e)
                       {
                           retStatus = e.getErrorCode();
                       }
                  
                       if (retStatus != 0)
                       {
                           display.beep();
                           frmMain.promptMessageAnyKey("errDeletingInventory");
                       }
                   }
                }             
            }
            // Display inv adj.            
            newFrm = display.createFormLogic("INV_ADJUST");
            newFrm.run();  

        }
    }
   
   private class FkeyDoneCommand extends ACommand {
       private static final long serialVersionUID = 0;
       
       public FkeyDoneCommand() {
           super("cmdFkeyDone","FkeyDone","lblFkeyDone",'6');
       }
    }

}
