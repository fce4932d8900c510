package com.belberen.wmd.formlogic;

import com.belberen.moca.MocaException;
import com.belberen.mtf.MtfConstants;
import com.belberen.mtf.exceptions.XFailedRequest;
import com.belberen.mtf.exceptions.XFormAlreadyOnStack;
import com.belberen.mtf.exceptions.XInvalidArg;
import com.belberen.mtf.exceptions.XInvalidRequest;
import com.belberen.mtf.exceptions.XInvalidState;
import com.belberen.mtf.foundation.presentation.ACommand;
import com.belberen.mtf.foundation.presentation.AFormLogic;
import com.belberen.mtf.foundation.presentation.ICommand;
import com.belberen.mtf.foundation.presentation.IContainer;
import com.belberen.mtf.foundation.presentation.IDisplay;
import com.belberen.mtf.foundation.presentation.IEntryField;
import com.belberen.mtf.foundation.presentation.IFormSegment;
import com.belberen.mtf.foundation.presentation.IStaticText;
import com.belberen.mtf.foundation.presentation.IWidgetActionValidator;
import com.belberen.wmd.WMDConstants;
import com.belberen.wmd.mtfutil.CWmdMtfUtil;

// Form logic for the inventory adjustment screen.
public class InvAdjust extends AFormLogic
{
    /**
     * Form-level validator, attached to the whole form in the constructor. The per-field
     * validators below are attached to single entry fields.
     */
    public IWidgetActionValidator actInvAdjust;

    // Main Form Segments
    public IFormSegment segDef;
    private IStaticText labLabel4;
    public IEntryField efActualInvid; // ActualInvId
    public IEntryField efAdjMthd; // adj_mthd
    public IEntryField efAdjRef1; // adj_ref1
    public IEntryField efAdjRef2; // adj_ref2
    public IEntryField efAdjflg; // adjflg
    public IEntryField efAgePflnam; // age_pflnam
    public IEntryField efAuditLvl; // audit_lvl
    public IEntryField efCatchCod; // catch_cod
    public IEntryField efCatchQty; // catch_qty
    public IEntryField efCatchUnttyp; // catch_unttyp
    public IEntryField efClrflg; // clrflg
    public IEntryField efCntSeqNum; // cnt_seq_num
    public IEntryField efCntbat; // cntbat
    public IEntryField efCntmod; // cntmod
    public IEntryField efCntqty; // cntqty
    public IEntryField efCnttyp; // cnttyp
    public IEntryField efColnam; // colnam
    public IEntryField efCstmsCnsgnmntId; //cstms_cnsgnmnt_id 
    public IEntryField efCstmsBndFlg;//cstms_bond_flg
    public IEntryField efDtyStmpFlg;//dty_stmp_flg
    public IEntryField efDiffQty; // diff_qty
    public IEntryField efDstloc; // dstloc
    public IEntryField efDteCod; // dte_code
    public IEntryField efDtlnum; // dtlnum
    public IEntryField efEndLocCnt; // end_loc_cnt
    public IEntryField efFndpos; // fndpos
    public IEntryField efInvStoloc; // inv_stoloc
    public IEntryField efInvadjloc; // invadjloc
    public IEntryField efInvid; // invid
    public IWidgetActionValidator actInvid; // invid
    public IEntryField efInvsts; // invsts
    public IEntryField efInvtid; // invtid
    public IEntryField efJunk; // junk
    public IEntryField efLodnum; // lodnum
    public IEntryField efLostloc; // lostloc
    public IEntryField efLotnum; // lotnum
    public IWidgetActionValidator actLotnum; // lotnum action
    public IEntryField efSupLotnum; // sup_lotnum
    public IWidgetActionValidator actSupLotnum; // sup_lotnum action
    public IEntryField efMandte; // mandte display field
    public IWidgetActionValidator actMandte; //mandte action
    public IEntryField efExpiredte; //expire_dte display field
    public IWidgetActionValidator actExpiredte; //expire_dte action    
    public IEntryField efMocaMandte; //holds mandte in moca format
    public IEntryField efMocaExpiredte; //holds expire_dte in moca format
    public IEntryField efNumrows; // numrows
    public IEntryField efOprcod; // oprcod
    public IEntryField efOprtyp; // oprtyp
    public IEntryField efOrgcod; // orgcod
    public IWidgetActionValidator actOrgcod; // orgcod action
    public IEntryField efOrigFrm; // orig_frm
    public IEntryField efParmList; // parm_list
    public IEntryField efPckcod; // pckcod
    public IEntryField efPrtClientId; // prt_client_id
    public IWidgetActionValidator actPrtClientId;
    public IEntryField efPrtdsc; // prtdsc
    public IEntryField efPrtnum; // prtnum
    public IEntryField efPrtnumInd; // PrtnumInd
    public IWidgetActionValidator actPrtnum; // prtnum action
    public IEntryField efPrtnumchg; // prtnumchg
    public IEntryField efReacod; // reacod
    public IEntryField efRevlvl; // revlvl
    public IWidgetActionValidator actRevlvl; //revlvl action
    public IEntryField efRfPrmptReaFlg; // rf_prmpt_rea_flg
    public IEntryField efRownum; // rownum
    public IEntryField efRttnId; // rttn_id
    public IEntryField efSavPrtClientId; // sav_prt_client_id
    public IEntryField efSavPrtnum; // sav_prtnum
    public IEntryField efScannedCtchQty;
    public IWidgetActionValidator actScannedCtchQty;
    public IEntryField efScannedQty; // scanned_qty
    public IEntryField efSerLod; // ser_lod
    public IEntryField efSerLvl; // ser_lvl
    public IEntryField efSesnum; // sesnum
    public IEntryField efSubnum; // subnum
    public IEntryField efSupnum; // supnum
    public IEntryField efTmpfld; // tmpfld
    public IEntryField efTotUntqty; // tot_untqty
    public IEntryField efTotqty; // totqty
    public IEntryField efTrnPrtClientId; // trn_prt_client_id
    public IEntryField efTrnPrtnum; // trn_prtnum
    public IEntryField efUntcas; // untcas
    public IEntryField efUntpak; // untpak
    public IEntryField efUdiaClause; // UDIA moca clause
    public IEntryField efUdiaSQLClause; // UDIA sql clause
    // Main Form Commands
    public ICommand cmdFkeyAdd; // add
    public ICommand cmdFkeyBack; // back
    public ICommand cmdFkeyItmDtl; // itm_dtl
    public ICommand cmdFkeyDel; // del
    public ICommand cmdFkeyDone; // done
    public ICommand cmdFkeyNext; // next
    
    /**
     * The constant's name and its value differ. The dialog that is shown is the one with the id
     * errUnexpectedUntQty.
     */
    public static final String DLG_ANOTHER_COUNT = "errUnexpectedUntQty";
    public static final String DLG_REENTER_COUNT = "dlgReenterCount";
    
    private String fieldInvtid;
    private String fieldPrtNum;
    private String fieldScannedQty;
    private String fieldScannedCtchQty;
    private String fieldPrtClientId;
    // UDIA Moca/SQL clauses
    private String udiaMocaClause;
    private String udiaSQLClause;
    private String nulledWhereClause;
    private String bondWhereClause;
    /**
     * All the enable flags default to false, so the optional fields stay disabled until the flags
     * are set.
     */
    private boolean lotflg; //Used to enable/disable lotnum field on the form.
	private boolean sup_lot_flg; //Used to enable/disable sup_lotnum field on the form.
	private boolean orgflg; //Used to enable/disable orgcod field on the form.
	private boolean revflg; //Used to enable/disable revlvl field on the form.
	private boolean mandteflg; //Used to enable/disable mandte field on the form.
	private boolean expire_dteflg; //Used to enable/disable expire_dte field on the form.
	private boolean skip_expiredte;
	/**
	 * Final and assigned as the last step of the constructor, so it is set before any method of
	 * this form can be called.
	 */
	private final CWmdMtfUtil wmdMtf;

    private class FkeyItmDtlCommand extends ACommand
    {
        private static final long serialVersionUID = 0L;
        
        public FkeyItmDtlCommand()
        {
            super("cmdFkeyItmDtl", "FkeyItmDtl", "lblFkeyItmDtl", '2');
        }
        
        /**
         * Opens the item detail form for the part currently on this screen.
         */
        @Override
        public void execute(IContainer _container) throws NullPointerException,
                                                  ClassNotFoundException,
                                                  XFormAlreadyOnStack,
                                                  XInvalidState,
                                                  XInvalidRequest,
                                                  XInvalidArg,
                                                  XFailedRequest,
                                                  MocaException
        {
            // The two ITEM_DETAIL variables are set after the form logic is created and before
            // run(), so they are in place when the item detail form starts. They take the part and
            // client text as it stands at the moment of the keypress, even when empty.
            AFormLogic newForm = display.createFormLogic("ITEM_DETAIL");
            display.setVariable("ITEM_DETAIL.prt_num", efPrtnum.getText());
            display.setVariable("ITEM_DETAIL.prt_client_id",
                                efPrtClientId.getText());
            newForm.run();
        }
    }

    // Enable or disable the optional fields according to their flags
    public void setFieldState()
    {
        
        efLotnum.setEnabled(lotflg);
        efSupLotnum.setEnabled(sup_lot_flg);
        efOrgcod.setEnabled(orgflg);
        efRevlvl.setEnabled(revflg);
        efMandte.setEnabled(mandteflg);
        efExpiredte.setEnabled(expire_dteflg);
    }
    
    public InvAdjust(IDisplay _display) throws Exception
    {
        super (_display);
        
        // The form and its form-level action must exist before the segment and its fields are
        // created on it.
        frmMain = display.createForm("INV_ADJUST");
        actInvAdjust = new InvAdjustActions();
        frmMain.addWidgetAction(actInvAdjust);

        segDef = frmMain.createSegment("segDef", false);
        
        // These hidden entry fields hold values for the form logic and are never shown to the
        // operator. Their names are the variable names the form reads and writes.
        efTrnPrtnum = segDef.createEntryField("trn_prtnum");
        efTrnPrtnum.setVisible(false);
        efRownum = segDef.createEntryField("rownum");
        efRownum.setVisible(false);
        efDtlnum = segDef.createEntryField("dtlnum");
        efDtlnum.setVisible(false);
        efParmList = segDef.createEntryField("parm_list");
        efParmList.setVisible(false);
        efDstloc = segDef.createEntryField("dstloc");
        efDstloc.setVisible(false);
        efReacod = segDef.createEntryField("reacod");
        efReacod.setVisible(false);
        efLodnum = segDef.createEntryField("lodnum");
        efLodnum.setVisible(false);
        efSerLod = segDef.createEntryField("ser_lod");
        efSerLod.setVisible(false);
        efSavPrtClientId = segDef.createEntryField("sav_prt_client_id");
        efSavPrtClientId.setVisible(false);
        efSesnum = segDef.createEntryField("sesnum");
        efSesnum.setVisible(false);
        efTrnPrtClientId = segDef.createEntryField("trn_prt_client_id");
        efTrnPrtClientId.setVisible(false);
        efAdjRef1 = segDef.createEntryField("adj_ref1");
        efAdjRef1.setVisible(false);
        efColnam = segDef.createEntryField("colnam");
        efColnam.setVisible(false);
        efActualInvid = segDef.createEntryField("actual_invid");
        efActualInvid.setVisible(false);
        efDteCod = segDef.createEntryField("dte_code");
        efDteCod.setVisible(false);
        efTmpfld = segDef.createEntryField("tmpfld");
        efTmpfld.setVisible(false);
        efPckcod = segDef.createEntryField("pckcod");
        efPckcod.setVisible(false);
        efInvadjloc = segDef.createEntryField("invadjloc");
        efInvadjloc.setVisible(false);
        efInvStoloc = segDef.createEntryField("inv_stoloc");
        efInvStoloc.setVisible(false);
        efPrtnumchg = segDef.createEntryField("prtnumchg");
        efPrtnumchg.setVisible(false);
        efJunk = segDef.createEntryField("junk");
        efJunk.setVisible(false);
        efCntbat = segDef.createEntryField("cntbat");
        efCntbat.setVisible(false);
        efAgePflnam = segDef.createEntryField("age_pflnam");
        efAgePflnam.setVisible(false);
        efSavPrtnum = segDef.createEntryField("sav_prtnum");
        efSavPrtnum.setVisible(false);
        efSerLvl = segDef.createEntryField("ser_lvl");
        efSerLvl.setVisible(false);
        efAdjMthd = segDef.createEntryField("adj_mthd");
        efAdjMthd.setVisible(false);
        efClrflg = segDef.createEntryField("clrflg");
        efClrflg.setVisible(false);
        efNumrows = segDef.createEntryField("numrows");
        efNumrows.setVisible(false);
        efCatchCod = segDef.createEntryField("catch_cod");
        efCatchCod.setVisible(false);
        efAuditLvl = segDef.createEntryField("audit_lvl");
        efAuditLvl.setVisible(false);
        efCntmod = segDef.createEntryField("cntmod");
        efCntmod.setVisible(false);
        efOrigFrm = segDef.createEntryField("orig_frm");
        efOrigFrm.setVisible(false);
        efOprcod = segDef.createEntryField("oprcod");
        efOprcod.setVisible(false);
        efRfPrmptReaFlg = segDef.createEntryField("rf_prmpt_rea_flg");
        efRfPrmptReaFlg.setVisible(false);
        efTotqty = segDef.createEntryField("totqty");
        efTotqty.setVisible(false);
        efAdjflg = segDef.createEntryField("adjflg");
        efAdjflg.setVisible(false);
        efSubnum = segDef.createEntryField("subnum");
        efSubnum.setVisible(false);
        efLostloc = segDef.createEntryField("lostloc");
        efLostloc.setVisible(false);
        efCntSeqNum = segDef.createEntryField("cnt_seq_num");
        efCntSeqNum.setVisible(false);
        efAdjRef2 = segDef.createEntryField("adj_ref2");
        efAdjRef2.setVisible(false);
        efCntqty = segDef.createEntryField("cntqty");
        efCntqty.setVisible(false);
        efDiffQty = segDef.createEntryField("diff_qty");
        efDiffQty.setVisible(false);
        efOprtyp = segDef.createEntryField("oprtyp");
        efOprtyp.setVisible(false);
        efInvtid = segDef.createEntryField("invtid");
        efInvtid.setVisible(false);
        efFndpos = segDef.createEntryField("fndpos");
        efFndpos.setVisible(false);
        efCnttyp = segDef.createEntryField("cnttyp");
        efCnttyp.setVisible(false);
        efEndLocCnt = segDef.createEntryField("end_loc_cnt");
        efEndLocCnt.setVisible(false);
        efCatchUnttyp = segDef.createEntryField("catch_unttyp");
        efCatchUnttyp.setVisible(false);
        efRttnId = segDef.createEntryField("rttn_id");
        efRttnId.setVisible(false);
        efCstmsCnsgnmntId = segDef.createEntryField("cstms_cnsgnmnt_id");
        efCstmsCnsgnmntId.setVisible(false);
        efCstmsBndFlg = segDef.createEntryField("cstms_bond_flg");
        efCstmsBndFlg.setVisible(false);
        efDtyStmpFlg = segDef.createEntryField("dty_stmp_flg");
        efDtyStmpFlg.setVisible(false);
        // The UDIA moca and SQL clauses go in hidden fields so they are kept with the form's other
        // values.
        efUdiaClause = segDef.createEntryField("udiaclause");
        efUdiaClause.setVisible(false);
        efUdiaSQLClause = segDef.createEntryField("udiasqlclause");
        efUdiaSQLClause.setVisible(false);
        
   
        frmMain.setTitle("ttlInvAdjust");
        
        // Main Segment
        efInvid = segDef.createEntryField("invid","Label2");
        efInvid.setEnabled(true);
        efInvid.setVisible(true);
        efInvid.setEntryRequired(false);
        actInvid = new InvidActions();
        efInvid.addWidgetAction(actInvid);
        
        // Untpak, untcas, tot_untqty, supnum and invsts are shown but disabled: they display
        // values and take no input.
        efUntpak = segDef.createEntryField("untpak","Label9");
        efUntpak.setEnabled(false);
        efUntpak.setVisible(true);
        efUntpak.setEntryRequired(false);
        
        efPrtnum = segDef.createEntryField("prtnum", "Label3");
        efPrtnum.setEnabled(true);
        efPrtnum.setVisible(true);
        efPrtnum.setEntryRequired(false);
        actPrtnum = new PrtnumActions();
        efPrtnum.addWidgetAction(actPrtnum);
       
        
        efUntcas = segDef.createEntryField("untcas","Label10");
        efUntcas.setEnabled(false);
        efUntcas.setVisible(true);
        efUntcas.setEntryRequired(false);
        
        // Created without a label and disabled, so it only displays the part description.
        efPrtdsc = segDef.createEntryField("prtdsc");
        efPrtdsc.setEnabled(false);
        efPrtdsc.setVisible(true);
        efPrtdsc.setEntryRequired(false);
        
        labLabel4 = segDef.createStaticText("Label4");
        
        // Hidden, but it still carries a validator, so a client id set on it is checked like
        // operator input.
        efPrtClientId = segDef.createEntryField("prt_client_id");
        efPrtClientId.setVisible(false);
        actPrtClientId = new PrtClientIdActions();
        efPrtClientId.addWidgetAction(actPrtClientId);
        
        efCatchQty = segDef.createEntryField("catch_qty","Label13");
        efCatchQty.setVisible(false);
        
        // Lotnum, sup_lotnum, mandte, expire_dte, orgcod and revlvl start disabled. setFieldState
        // turns each one on from its flag.
        efLotnum = segDef.createEntryField("lotnum","Label5");
        efLotnum.setEnabled(false);
        efLotnum.setVisible(true);
        efLotnum.setEntryRequired(false);
        actLotnum = new LotnumActions();
        efLotnum.addWidgetAction(actLotnum);
        
        efSupLotnum = segDef.createEntryField("sup_lotnum", "LblSup_lotnum");
        efSupLotnum.setEnabled(false);
        efSupLotnum.setVisible(true);
        efSupLotnum.setEntryRequired(false);
        actSupLotnum = new SupLotnumActions();
        efSupLotnum.addWidgetAction(actSupLotnum);
        
        efMandte = segDef.createEntryField("mandte", "LblMandte");
        efMandte.setEnabled(false);
        efMandte.setVisible(true);
        efMandte.setEntryRequired(false);
        actMandte = new MandteActions();
        efMandte.addWidgetAction(actMandte);
        
        efExpiredte = segDef.createEntryField("expire_dte", "LblExpiredte");
        efExpiredte.setEnabled(false);
        efExpiredte.setVisible(true);
        efExpiredte.setEntryRequired(false);
        actExpiredte = new ExpiredteActions();
        efExpiredte.addWidgetAction(actExpiredte);
        
        // The moca_ fields keep the dates in moca format, apart from the mandte and expire_dte
        // fields the operator sees, so each date is held twice.
        efMocaMandte = segDef.createEntryField("moca_mandte");
        efMocaMandte.setVisible(false);
        
        efMocaExpiredte = segDef.createEntryField("moca_expire_dte");
        efMocaExpiredte.setVisible(false);
                
        efOrgcod = segDef.createEntryField("orgcod", "Label6");
        efOrgcod.setEnabled(false);
        efOrgcod.setVisible(true);
        efOrgcod.setEntryRequired(false);
        actOrgcod = new OrgcodActions();
        efOrgcod.addWidgetAction(actOrgcod);
        
        efTotUntqty = segDef.createEntryField("tot_untqty","Label11");
        efTotUntqty.setEnabled(false);
        efTotUntqty.setVisible(true);
        efTotUntqty.setEntryRequired(false);
        
        efRevlvl = segDef.createEntryField("revlvl", "Label7");
        efRevlvl.setEnabled(false);
        efRevlvl.setVisible(true);
        efRevlvl.setEntryRequired(false);
        actRevlvl = new RevlvlActions();
        efRevlvl.addWidgetAction(actRevlvl);
        
        efSupnum = segDef.createEntryField("supnum", "lblSupnum");
        efSupnum.setEnabled(false);
        efSupnum.setVisible(true);
        efSupnum.setEntryRequired(false);
        
        efInvsts = segDef.createEntryField("invsts", "Label8");
        efInvsts.setEnabled(false);
        efInvsts.setVisible(true);
        efInvsts.setEntryRequired(false);
       
        // Hidden and disabled, with its text preset to "*" at construction.
        efPrtnumInd = segDef.createEntryField("PrtnumInd");
        efPrtnumInd.setEnabled(false);
        efPrtnumInd.setVisible(false);
        efPrtnumInd.setText("*");
        
        // Hidden at construction, with its validator already attached for when the field is used.
        efScannedCtchQty = segDef.createEntryField("scanned_ctch_qty","Label14");
        efScannedCtchQty.setVisible(false);
        actScannedCtchQty = new ScannedCtchQtyActions();
        efScannedCtchQty.addWidgetAction(actScannedCtchQty);
        
        // Hidden and disabled, so scanned_qty only ever holds a value the logic puts there.
        efScannedQty = segDef.createEntryField("scanned_qty");
        efScannedQty.setEnabled(false);
        efScannedQty.setVisible(false);
        
        // Main Form Commands
        cmdFkeyItmDtl = new FkeyItmDtlCommand();
        // Every function-key command starts hidden. Each is bound to the form first and then to
        // its key.
        cmdFkeyItmDtl.setVisible(false);
        frmMain.bind(cmdFkeyItmDtl);
        cmdFkeyItmDtl.bind(WMDConstants.VK_FKEY_ITMDTL);
        // Removes the framework's tools command from this form. Item detail on its own key takes
        // its place.
        frmMain.unbind(frmMain.getToolsCommand());
        
        cmdFkeyDone = new FkeyDoneCommand();
        cmdFkeyDone.setVisible(false);
        frmMain.bind(cmdFkeyDone);
        cmdFkeyDone.bind(WMDConstants.VK_FKEY_DONE);
    
        cmdFkeyNext = new FkeyNextCommand();
        cmdFkeyNext.setVisible(false);
        frmMain.bind(cmdFkeyNext);
        cmdFkeyNext.bind(WMDConstants.VK_FKEY_NEXT);
        // The standard cancel command is removed. Leaving the form goes through the back command
        // bound below.
        frmMain.unbind(frmMain.getCancelCommand());
        
        cmdFkeyBack = new FkeyBackCommand();
        cmdFkeyBack.setVisible(false);
        frmMain.bind(cmdFkeyBack);
        // Back uses the key constant from MtfConstants, while the other commands use WMDConstants
        // keys.
        cmdFkeyBack.bind(MtfConstants.VK_FKEY_BACK);
        
        cmdFkeyAdd = new FkeyAddCommand();
        cmdFkeyAdd.setVisible(false);
        frmMain.bind(cmdFkeyAdd);
        cmdFkeyAdd.bind(WMDConstants.VK_FKEY_ADD);
        
        cmdFkeyDel = new FkeyDelCommand();
        cmdFkeyDel.setVisible(false);
        frmMain.bind(cmdFkeyDel);
        cmdFkeyDel.bind(WMDConstants.VK_FKEY_DEL);
        
		// clearUDIADisplay dereferences wmdMtf without a null check, so the session's global map
		// must hold a CWmdMtfUtil under "WMDMTF" before this form is built. An object of another
		// type stops construction here with a ClassCastException.
		wmdMtf = (CWmdMtfUtil) session.getGlobalObjMap()
										.get("WMDMTF");
        
    }
    /**
     * Blanks every UDIA_DISPLAY variable named by the UDIA helper, so values from an earlier
     * adjustment don't show again. Nothing changes when UDIA capture isn't needed or the name list
     * is empty.
     */
    public void clearUDIADisplay(){
    	
		if (wmdMtf.getUdia().isUdiaCaptureNeeded())
		{
	        // Names come from the UDIA helper's variable list, and each one is prefixed with
	        // "UDIA_DISPLAY." to form the display variable.
	        for (String var_nam : wmdMtf.getUdia().getVarnamList())
	        {
	            display.setVariable("UDIA_DISPLAY." + var_nam, "");
	        }
		}
		
	}
}
