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
import com.belberen.moca.MocaResults;
import com.belberen.mtf.CMtfUtil;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import com.belberen.mtf.foundation.presentation.IForm;
import com.belberen.wmd.mtfutil.FormUtils;
import com.belberen.mtf.foundation.presentation.CWidgetActionAdapter;
import com.belberen.mtf.foundation.presentation.IInteractiveWidget;
import com.belberen.wmd.WMDErrors;
import com.belberen.wmd.mtfutil.CUdia;

// Form logic for the inventory adjustment screen.
@SuppressWarnings("serial")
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

	/**
	 * Opens the item detail form for the part and client on screen.
	 */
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
	
	public boolean populateForm() throws Exception 
	{
		int retStatus = 0;
		String whereClause = "";
		MocaResults rs = session.getGlobalMocaResults();
		DateFormat def = new SimpleDateFormat("yyyyMMddHHmmss");

		if (efActualInvid.getText().length() > 0)
		{
			whereClause = " and " + efColnam.getText() + " = '" + escapeQuotes(efActualInvid.getText()) + "' ";
		}

		if (efPrtnum.getText().length() > 0)
		{
			whereClause += "and prtnum = '" + escapeQuotes(efPrtnum.getText()) + "' ";
		}

		if (efPrtClientId.getText().length() > 0)
		{
			whereClause += "and prt_client_id = '" + escapeQuotes(efPrtClientId.getText()) + "' ";
		}

		if (efLotnum.isEnabled() && efLotnum.getText().length() > 0) 
		{
			whereClause += " and lotnum = '" + escapeQuotes(efLotnum.getText()) + "' ";
		}

		if (efSupLotnum.isEnabled() && efSupLotnum.getText().length() > 0) 
		{
			whereClause += " and sup_lotnum = '" + escapeQuotes(efSupLotnum.getText()) + "' ";
		}

		if (efOrgcod.isEnabled() && efOrgcod.getText().length() > 0) 
		{
			whereClause += " and orgcod = '" + escapeQuotes(efOrgcod.getText()) + "' ";
		}

		if (efRevlvl.isEnabled() && efRevlvl.getText().length() > 0) 
		{
			whereClause += " and revlvl = '" + escapeQuotes(efRevlvl.getText()) + "' ";
		}

		if (efMandte.isEnabled() && efMandte.getText().length() > 0) 
		{
			whereClause += "and mandte = '" +  escapeQuotes(efMocaMandte.getText()) + "' ";
		}

		if ((skip_expiredte == false) && (efExpiredte.isEnabled()		)	
							  		  && (efExpiredte.getText().length() > 0))
		{                                                                    
			whereClause += "and expire_dte = '" + escapeQuotes(efMocaExpiredte.getText()) + "' ";
		} 

		// Check to see if the scanned inventory exists and list its attributes.
		try 
		{
			rs = null;
			retStatus = 0;

			rs = session.executeDSQL("  list inventory for rf adjustment "+
							"where stoloc = '" + escapeQuotes(efInvadjloc.getText()) + "' " + 
							" and devcod = '" + display.getVariable("global.devcod") + "' " +
							" and oprcod = '" + escapeQuotes(efOprcod.getText()) + "' " +
							whereClause);

		}
		catch (MocaException e) 
		{
			retStatus = e.getErrorCode();
		}
		
		if (retStatus == 0)
		{
			// Get the results from MOCA and store in form widgets 
			rs.next();
			

			lotflg = (rs.getString("lotflg").equals("1"));
			sup_lot_flg = rs.getString("sup_lot_flg").equals("1");
			orgflg = rs.getString("orgflg").equals("1");
			revflg = rs.getString("revflg").equals("1");
			
			efDteCod.setText(rs.getString("dte_code"));
			
			if (efDteCod.getText().length() > 0)
			{
				if (efDteCod.getText().equals("B"))
				{
					mandteflg = true;
					expire_dteflg = true;
				}
				else if (efDteCod.getText().equals("M"))
				{
					mandteflg = true;	
				}
				else if (efDteCod.getText().equals("E"))
				{
					expire_dteflg = true;
				}
			}
			efRttnId.setText(rs.getString("rttn_id"));
			
			efCstmsCnsgnmntId.setText(rs.getString("cstms_cnsgnmnt_id"));
			efCstmsBndFlg.setText(rs.getString("cstms_bond_flg"));
			efDtyStmpFlg.setText(rs.getString("dty_stmp_flg"));
			
			// Based on the inventory fetched, set the state of the fields.
			setFieldState();
			
			// Update fields for data entry based on the inventory attributes
			efLodnum.setText(rs.getString("lodnum"));
			efSubnum.setText(rs.getString("subnum"));
			efDtlnum.setText(rs.getString("dtlnum"));
			efPrtnum.setText(rs.getString("prtnum"));
			setPrtnumIndicator();
			efPrtClientId.setText(rs.getString("prt_client_id"));
			
			efInvsts.setText(rs.getString("invsts"));

			efLotnum.setText(rs.getString("lotnum"));
			efSupLotnum.setText(rs.getString("sup_lotnum"));
			efOrgcod.setText(rs.getString("orgcod"));
			// Only convert to database format when a date is present
			efMandte.setText(rs.getString("mandte"));
			if(rs.getString("mandte") != null && rs.getString("mandte").length() > 0)
				efMocaMandte.setText(def.format(rs.getDateTime("mandte"))); 
			efExpiredte.setText(rs.getString("expire_dte"));
			if(rs.getString("expire_dte") != null && rs.getString("expire_dte").length() > 0)
				efMocaExpiredte.setText(def.format(rs.getDateTime("expire_dte")));
			efRevlvl.setText(rs.getString("revlvl"));
			efSupnum.setText(rs.getString("supnum"));
			efUntcas.setText(rs.getString("untcas"));
			efUntpak.setText(rs.getString("untpak"));
			efTotUntqty.setText(rs.getString("untqty"));
			efCatchQty.setText(rs.getString("catch_qty"));
			display.setVariable("global.inv_adjust_scanned_qty", rs.getString("scanned_qty"));
			efScannedCtchQty.setText(rs.getString("scanned_ctch_qty"));
			efAuditLvl.setText(rs.getString("audit_lvl"));
			efAgePflnam.setText(rs.getString("age_pflnam"));
			efCatchCod.setText(rs.getString("catch_cod"));
			efCatchUnttyp.setText(rs.getString("catch_unttyp"));
			efAdjRef1.setText(rs.getString("adj_ref1"));
			efAdjRef2.setText(rs.getString("adj_ref2"));
			efReacod.setText(rs.getString("reacod"));

			// UDI Requisite Fields
			display.setVariable("UDIA_DISPLAY.inv_attr_str1", rs.getString("inv_attr_str1"));
			display.setVariable("UDIA_DISPLAY.inv_attr_str2", rs.getString("inv_attr_str2"));
			display.setVariable("UDIA_DISPLAY.inv_attr_str3", rs.getString("inv_attr_str3"));
			display.setVariable("UDIA_DISPLAY.inv_attr_str4", rs.getString("inv_attr_str4"));
			display.setVariable("UDIA_DISPLAY.inv_attr_str5", rs.getString("inv_attr_str5"));
			display.setVariable("UDIA_DISPLAY.inv_attr_str6", rs.getString("inv_attr_str6"));
			display.setVariable("UDIA_DISPLAY.inv_attr_str7", rs.getString("inv_attr_str7"));
			display.setVariable("UDIA_DISPLAY.inv_attr_str8", rs.getString("inv_attr_str8"));
			display.setVariable("UDIA_DISPLAY.inv_attr_str9", rs.getString("inv_attr_str9"));
			display.setVariable("UDIA_DISPLAY.inv_attr_str10", rs.getString("inv_attr_str10"));
			display.setVariable("UDIA_DISPLAY.inv_attr_str11", rs.getString("inv_attr_str11"));
			display.setVariable("UDIA_DISPLAY.inv_attr_str12", rs.getString("inv_attr_str12"));
			display.setVariable("UDIA_DISPLAY.inv_attr_str13", rs.getString("inv_attr_str13"));
			display.setVariable("UDIA_DISPLAY.inv_attr_str14", rs.getString("inv_attr_str14"));
			display.setVariable("UDIA_DISPLAY.inv_attr_str15", rs.getString("inv_attr_str15"));
			display.setVariable("UDIA_DISPLAY.inv_attr_str16", rs.getString("inv_attr_str16"));
			display.setVariable("UDIA_DISPLAY.inv_attr_str17", rs.getString("inv_attr_str17"));
			display.setVariable("UDIA_DISPLAY.inv_attr_str18", rs.getString("inv_attr_str18"));
			display.setVariable("UDIA_DISPLAY.inv_attr_int1", rs.getString("inv_attr_int1"));
			display.setVariable("UDIA_DISPLAY.inv_attr_int2", rs.getString("inv_attr_int2"));
			display.setVariable("UDIA_DISPLAY.inv_attr_int3", rs.getString("inv_attr_int3"));
			display.setVariable("UDIA_DISPLAY.inv_attr_int4", rs.getString("inv_attr_int4"));
			display.setVariable("UDIA_DISPLAY.inv_attr_int5", rs.getString("inv_attr_int5"));
			display.setVariable("UDIA_DISPLAY.inv_attr_flt1", rs.getString("inv_attr_flt1"));
			display.setVariable("UDIA_DISPLAY.inv_attr_flt2", rs.getString("inv_attr_flt2"));
			display.setVariable("UDIA_DISPLAY.inv_attr_flt3", rs.getString("inv_attr_flt3"));
			display.setVariable("UDIA_DISPLAY.inv_attr_dte1", rs.getString("inv_attr_dte1"));
			display.setVariable("UDIA_DISPLAY.inv_attr_dte2", rs.getString("inv_attr_dte2"));
			
			/* Format the expire date for display */
			try 
			{
				rs = null;
				retStatus = 0;	
				
				rs = session.executeDSQL("format rf expiration date" + 
						"     where expire_dte = '" + escapeQuotes(efMocaExpiredte.getText()) +  "'" +
						"     and wh_id = '" + display.getVariable("global.wh_id") +  "'" +
						"     and frm_id = '"+ "INV_ADJUST" +"'");
			}
			catch (MocaException e) 
			{
				retStatus = e.getErrorCode();
			}
		
			if (retStatus != 0)
			{
				display.beep();
				frmMain.displayErrorMessage();
			}
			else if (retStatus == 0)
			{
				if (rs != null)
				{
					retStatus = CMtfUtil.getResults(display);
					rs = session.getGlobalMocaResults();
				}

				efExpiredte.setText(rs.getString("fmt_expire_dte"));
			}
			
			/* Format the manufacture date for display */
			try
			{
				rs = null;
				retStatus = 0;

				rs = session.executeDSQL("format rf manufacturing date" +
						"     where mandte = '" + escapeQuotes(efMocaMandte.getText()) +  "'" +
						"     and wh_id = '" + display.getVariable("global.wh_id") +  "'" +
						"     and frm_id = '"+ "INV_ADJUST" + "'");
			}
			catch (MocaException e) 
			{
				retStatus = e.getErrorCode();
			}
			
			if (retStatus != 0)
			{
				display.beep();
				frmMain.displayErrorMessage();
			}
			else if (retStatus == 0)
			{
				if (rs != null && retStatus == 0)
				{
					retStatus = CMtfUtil.getResults(display);
					rs = session.getGlobalMocaResults();
				}

				efMandte.setText(rs.getString("fmt_mandte"));
			}

			return true;
		}
		else if (retStatus != 0)
		{
			return false;
		}
		else 
		{
			return true;
		}
	}
	

	@Override
	public void run() throws XInvalidState, XInvalidRequest,
			XInvalidArg, XFailedRequest, XFormAlreadyOnStack
	{
		frmMain.interact(); 
	}
	
	private boolean shouldReenterExistingCount() throws MocaException
	{
		String udiaClause = wmdMtf.getUdia().getUDIAWhereList(display, "UDIA_DISPLAY", true);
		String nullClause = createNulledClause();			

		try 
		{
			MocaResults rs = session.executeDSQL("[select scanned_qty "
					+ "   from rf_invadj "
					+ "where devcod='"+display.getVariable("global.devcod")+"' "
					+ "    and stoloc='"+escapeQuotes(efInvadjloc.getText())+"' "
					+ "    and oprcod='"+escapeQuotes(efOprcod.getText())+"' "
					+ "    and wh_id='"+display.getVariable("global.wh_id")+"' "
					+ "    and cntbat='"+escapeQuotes(efCntbat.getText())+"' "
					+ "    and (lodnum='" + escapeQuotes(efInvid.getText()) + "' "
					+ "         or subnum='" + escapeQuotes(efInvid.getText()) + "' "
					+ "         or dtlnum='" + escapeQuotes(efInvid.getText()) + "' "
					+ "         or (lodnum is null and subnum is null and dtlnum is null)) "
					+ "    and prtnum = '" + escapeQuotes(efPrtnum.getText()) + "' "
					+ "    and cnt_seq_num='"+escapeQuotes(efCntSeqNum.getText())+"' "
					+ "    and lotnum = '" + escapeQuotes(efLotnum.getText()) + "' "
					+ "    and orgcod = '" + escapeQuotes(efOrgcod.getText()) + "' "
					+ "    and revlvl = '" + escapeQuotes(efRevlvl.getText()) + "' "
					+ "    and nvl(to_char(mandte),'----') = "
					+ "        nvl(to_char(to_date('"+ escapeQuotes(efMocaMandte.getText()) + "')),'----') "
					+ "    and nvl(to_char(expire_dte),'----') = "
					+ "        nvl(to_char(to_date('"+ escapeQuotes(efMocaExpiredte.getText()) + "')),'----') "
					+ nullClause
					+ udiaClause
					+ "]");
			
			// Skip rows with nothing scanned or where the user declines; once the rows
			// run out, clear the existing count and reenter.
			do
			{
				if(!rs.next())
				{
					try 
					{
						rs=session.executeDSQL("[delete from rf_invadj "
								+ "  where devcod='"+display.getVariable("global.devcod")+"' "
								+ "    and stoloc='"+escapeQuotes(efInvadjloc.getText())+"' "
								+ "    and oprcod='"+escapeQuotes(efOprcod.getText())+"' "
								+ "    and wh_id='"+display.getVariable("global.wh_id")+"' "
								+ "    and cntbat='"+escapeQuotes(efCntbat.getText())+"' "
								+ "    and prtnum = '" + escapeQuotes(efPrtnum.getText()) + "' "
								+ "    and (lodnum='" + escapeQuotes(efInvid.getText()) + "' "
								+ "         or subnum='" + escapeQuotes(efInvid.getText()) + "' "
								+ "         or dtlnum='" + escapeQuotes(efInvid.getText()) + "' "
								+ "         or (lodnum is null and subnum is null and dtlnum is null)) "
								+ "    and cnt_seq_num='"+escapeQuotes(efCntSeqNum.getText())+"' "
								+ "    and lotnum = '" + escapeQuotes(efLotnum.getText()) + "' "
								+ "    and orgcod = '" + escapeQuotes(efOrgcod.getText()) + "' "
								+ "    and revlvl = '" + escapeQuotes(efRevlvl.getText()) + "' "
								+ "    and nvl(to_char(mandte),'----') = "
								+ "        nvl(to_char(to_date('"+ escapeQuotes(efMocaMandte.getText()) + "')),'----') "
								+ "    and nvl(to_char(expire_dte),'----') = "
								+ "        nvl(to_char(to_date('"+ escapeQuotes(efMocaExpiredte.getText()) + "')),'----') "
								+ nullClause
								+ udiaClause
								+ "]");
						return true;
					}
					catch (MocaException e) 
					{
						return true;
					}
				}
			} while(rs.getString("scanned_qty").equals("0") || frmMain.promptMessageYN(DLG_REENTER_COUNT) != 0);
			return false;
		} 
		catch (MocaException e) 
		{// swallowed; fall through and continue
		}
		return true;
	}


	private String createNulledClause() 
	{
		StringBuffer sb = new StringBuffer();
		
		sb.append(" and sup_lotnum ");
		if(efSupLotnum.getText().isEmpty())
		{
			sb.append("is null");
		}
		else
		{
			sb.append("= '");
			sb.append(escapeQuotes(efSupLotnum.getText()));
			sb.append("' ");
		}
		sb.append(" and supnum ");
		if(efSupnum.getText().isEmpty())
		{
			sb.append("is null");
		}
		else
		{
			sb.append("= '");
			sb.append(escapeQuotes(efSupnum.getText()));
			sb.append("' ");
		}
		return sb.toString();
	}

    /**
     * Doubles each single quote so that a value placed inside a quoted literal in the command text
     * cannot end the literal early, e.g. ab'c becomes ab''c. A null value is returned as null, and
     * Java string concatenation writes it as the text null.
     */
    private static String escapeQuotes(String value) {
        return value == null ? null : value.replace("'", "''");
    }

	private boolean processInvAdjust()
		throws Exception {
		// private variables
		AFormLogic newFrm = null;
		MocaResults rs = session.getGlobalMocaResults();
		int retStatus = 0;

		IForm frm = display.getPreviousFormOnStack();
		StringBuilder cmdStr = new StringBuilder();
		String cmdBuf;

		// if we were called from count audit
		if ((frm != null) && (frm.getIdentifier().equals("COUNT_AUDIT"))) {

			// check against original to see if there is discrepancy
			int sum_retry_flg = 0;
			String orig_untqty = "0";
			String orig_catch_qty = "0";
			boolean discrepancy_flg = false;
			cmdStr = new StringBuilder();

			// find out if this count type permits sum on retry
			try {
				rs = null;
				retStatus = 0;
				cmdBuf = "[select sum_retry_flg ";
				cmdBuf += "   from cnttyp, ";
				cmdBuf += "        cntwrk ";
				cmdBuf += "   where cnttyp.cnttyp = cntwrk.cnttyp ";
				cmdBuf += "    and cntgrp = '" + display.getVariable("COUNT_AUDIT.cntgrp") + "'] catch(-1403)";
				rs = session.executeCommand(cmdBuf);
				rs.next();
				sum_retry_flg = rs.getInt("sum_retry_flg");
			}
			catch(MocaException e) {
				retStatus = e.getErrorCode();
			}


			// if the count allows for sum on retry
			if (retStatus == 0 && sum_retry_flg == 1) {

				// get the original object count
				try {
					rs = null;
					retStatus = 0;						cmdStr.append("list inventory for rf adjustment ");
					cmdStr.append(" where stoloc = '").append(display.getVariable("COUNT_AUDIT.stoloc")).append("' ");
					cmdStr.append("   and ").append(efColnam.getText());
					cmdStr.append(" = '").append(efActualInvid.getText()).append("' ");
					rs = session.executeCommand(cmdStr.toString());

					rs.next();
					orig_untqty = rs.getString("untqty");
					orig_catch_qty = rs.getString("catch_qty");
				}
				catch(MocaException e) {
					retStatus = e.getErrorCode();
				}

				// if we weren't successful
				if (rs == null || retStatus != 0) {

					// nothing to compare against
				}
				else {

					// if it does not match the original then we flag discrepancy
					if (orig_untqty.equals(efScannedQty.getText()) == false) {

						// flag that it is a discrepancy
						discrepancy_flg = true;
					}

					// otherwise check for catch discrepancy
					else {

						// if the catchweight flg is on
						if (CMtfUtil.verify(efCatchCod.getText(),"R") == 1) {

							// if the catch qty doesn't match the original then we flag discrepancy
							if (orig_catch_qty.equals(efScannedCtchQty.getText()) == false) {

								// flag a discrep regardless
								discrepancy_flg = true;
							}
						}
					}

					// if we found a discrepancy
					if (discrepancy_flg) {

						// if it is a new entry or all the data does not match, then re-display
						if ((fieldScannedCtchQty == null) ||
							(fieldInvtid == null) ||
							(fieldPrtNum == null) ||
							(fieldScannedQty == null) ||
							(fieldPrtClientId == null) ||
							(fieldScannedCtchQty.equals(efScannedCtchQty.getText()) == false) ||
							(fieldInvtid.equals(efInvtid.getText()) == false) ||
							(fieldPrtNum.equals(efPrtnum.getText()) == false) ||
							(fieldScannedQty.equals(efScannedQty.getText()) == false) ||
							(fieldPrtClientId.equals(efPrtClientId.getText()) == false)) {
							display.beep();
							frmMain.promptMessageAnyKey("errUnexpectedEntry");
							// remember the entered values so a repeated identical entry is accepted
							fieldScannedCtchQty = efScannedCtchQty.getText();
							fieldInvtid = efInvtid.getText();
							fieldPrtNum = efPrtnum.getText();
							fieldScannedQty = efScannedQty.getText();
							fieldPrtClientId = efPrtClientId.getText();
							return(false);
						}

						// set the fields back for the next visit in
						else {
							fieldScannedQty = null;
							fieldScannedCtchQty = null;
							fieldInvtid = null;
							fieldPrtNum = null;
							fieldPrtClientId = null;
						}
					} // end if discrepancy
				}
			} // end if count allows for sum on retry
		} // end if called from count audit

		// if the cntmod is adjustment
		if (CMtfUtil.verify(efCntmod.getText(),"2") == 1) {

			if (CMtfUtil.verify(efAdjMthd.getText(),"M") == 1) {

				// check whether serial number capture is required
				cmdStr = new StringBuilder();
				try {
					rs = null;
					retStatus = 0;
					cmdStr.append(" check serial number capture required");
					cmdStr.append("   where prtnum = '").append(display.getVariable("INV_ADJUST.prtnum")).append("'");
					cmdStr.append("    and prt_client_id = '").append(display.getVariable("INV_ADJUST.prt_client_id")).append("'");
					cmdStr.append("   and cur_frm_typ = '").append("INBOUND").append("'");
					cmdStr.append("    and wh_id = '").append(display.getVariable("global.wh_id")).append("'");

					rs = session.executeDSQL(cmdStr.toString());
				}
				catch(MocaException e) {
					retStatus = e.getErrorCode();
				}

				// if the check returned results
				if (rs != null && retStatus == 0) {

					// execute
					retStatus = CMtfUtil.getResults(display);
					rs = session.getGlobalMocaResults();

				}

				// if the check succeeded
				if (retStatus == 0) {

					// if the quantities differ, prompt for the adjustment reference
					if (CMtfUtil.compare(efTotUntqty.getText(),efScannedQty.getText()) == -1) {
						display.setVariable("INV_ADJUST_REFRNC.action","YU");
						display.setVariable("INV_ADJUST_REFRNC.cstms_cnsgnmnt_id",
											efCstmsCnsgnmntId.getText());
						display.setVariable("INV_ADJUST_REFRNC.csmts_bond_flg ",
											efCstmsBndFlg.getText());
						display.setVariable("INV_ADJUST_REFRNC.dty_stmp_flg",
											efDtyStmpFlg.getText());
						newFrm = display.createFormLogic("INV_ADJUST_REFRNC");
						newFrm.run();
					}

					else if (CMtfUtil.compare(efTotUntqty.getText(),efScannedQty.getText()) == 1) {
						display.setVariable("INV_ADJUST_REFRNC.action","YU");
						display.setVariable("INV_ADJUST_REFRNC.cstms_cnsgnmnt_id",
											efCstmsCnsgnmntId.getText());
						display.setVariable("INV_ADJUST_REFRNC.csmts_bond_flg ",
											efCstmsBndFlg.getText());
						display.setVariable("INV_ADJUST_REFRNC.dty_stmp_flg",
											efDtyStmpFlg.getText());
						newFrm = display.createFormLogic("INV_ADJUST_REFRNC");
						newFrm.run();
					}

					// if the quantities match, update the scanned values
					else if (CMtfUtil.compare(efTotUntqty.getText(),efScannedQty.getText()) == 0) {
						try {
							rs = null;
							retStatus = 0;								cmdStr = new StringBuilder();
							cmdStr.append("[update rf_invadj set cnt_seq_num='");
							cmdStr.append(display.getVariable("INV_ADJUST.cnt_seq_num")).append("', ");
							cmdStr.append("scanned_qty = ").append(display.getVariable("INV_ADJUST.scanned_qty")).append(", ");
							cmdStr.append("scanned_ctch_qty = ").append(display.getVariable("INV_ADJUST.scanned_ctch_qty")).append(", ");
							cmdStr.append("moddte = sysdate, mod_usr_id = '").append(display.getVariable("global.usr_id")).append("' ");
							cmdStr.append("where ");
							cmdStr.append(display.getVariable("INV_ADJUST.colnam")).append(" = '").append(display.getVariable("INV_ADJUST.actual_invid")).append("' ");
							cmdStr.append("and prtnum = '").append(display.getVariable("INV_ADJUST.prtnum")).append("' ");
							cmdStr.append("and prt_client_id = '").append(display.getVariable("INV_ADJUST.prt_client_id")).append("' ");
							cmdStr.append("and invsts = '").append(display.getVariable("INV_ADJUST.invsts")).append("' ");
							cmdStr.append("and lotnum = '").append(display.getVariable("INV_ADJUST.lotnum")).append("' ");
							cmdStr.append("and orgcod = '").append(display.getVariable("INV_ADJUST.orgcod")).append("' ");
							cmdStr.append("and nvl(supnum, '----') = nvl('").append(efSupnum.getText()).append("', '----') ");
							cmdStr.append("and revlvl = '").append(display.getVariable("INV_ADJUST.revlvl")).append("' ");
							cmdStr.append("and nvl(to_char(mandte),'----') = nvl(to_char(to_date('").append(efMocaMandte.getText()).append("')),'----') ");
							cmdStr.append("and nvl(to_char(expire_dte),'----') = nvl(to_char(to_date('").append(efMocaExpiredte.getText()).append("')),'----')");
							cmdStr.append(" and untcas = ").append(display.getVariable("INV_ADJUST.untcas")).append(" ");
							cmdStr.append("and untpak = ").append(display.getVariable("INV_ADJUST.untpak")).append(" ");
							cmdStr.append("and stoloc = '").append(display.getVariable("INV_ADJUST.invadjloc")).append("' ");
							cmdStr.append("and wh_id = '").append(display.getVariable("global.wh_id")).append("' ");
							cmdStr.append("and devcod = '").append(display.getVariable("global.devcod")).append("' ");
							cmdStr.append("and oprcod = '").append(display.getVariable("INV_ADJUST.oprcod")).append("'");
							cmdStr.append(udiaSQLClause);
							cmdStr.append("]");

							rs = session.executeDSQL(cmdStr.toString());
						}
						catch(MocaException e) {
							retStatus = e.getErrorCode();
						}
						newFrm = display.createFormLogic("INV_ADJUST");
						newFrm.run();
					}
				}

				// if the check failed and the prompt for rea flg is on
				else if (retStatus != 0 && CMtfUtil.verify(efRfPrmptReaFlg.getText(), "1") == 1) {

					// if the quantities differ, prompt for the adjustment reference
					if (CMtfUtil.compare(efTotUntqty.getText(),efScannedQty.getText()) == -1) {
						display.setVariable("INV_ADJUST_REFRNC.action","YU");
						display.setVariable("INV_ADJUST_REFRNC.cstms_cnsgnmnt_id",
											efCstmsCnsgnmntId.getText());
						display.setVariable("INV_ADJUST_REFRNC.csmts_bond_flg ",
											efCstmsBndFlg.getText());
						display.setVariable("INV_ADJUST_REFRNC.dty_stmp_flg",
											efDtyStmpFlg.getText());
						newFrm = display.createFormLogic("INV_ADJUST_REFRNC");
						newFrm.run();
					}

					else if (CMtfUtil.compare(efTotUntqty.getText(),efScannedQty.getText()) == 1) {
						display.setVariable("INV_ADJUST_REFRNC.action","YU");
						display.setVariable("INV_ADJUST_REFRNC.cstms_cnsgnmnt_id",
											efCstmsCnsgnmntId.getText());
						display.setVariable("INV_ADJUST_REFRNC.csmts_bond_flg ",
											efCstmsBndFlg.getText());
						display.setVariable("INV_ADJUST_REFRNC.dty_stmp_flg",
											efDtyStmpFlg.getText());
						newFrm = display.createFormLogic("INV_ADJUST_REFRNC");
						newFrm.run();
					}

					// if the quantities match
					else if (CMtfUtil.compare(efTotUntqty.getText(),efScannedQty.getText()) == 0) {

						// check serial number capture again
						cmdStr = new StringBuilder();
						try {
							rs = null;
							retStatus = 0;
							cmdStr.append(" check serial number capture  required");
							cmdStr.append("   where prtnum = '").append(display.getVariable("INV_ADJUST.prtnum")).append("'");
							cmdStr.append("   and prt_client_id = '").append(display.getVariable("INV_ADJUST.prt_client_id")).append("'");
							cmdStr.append("   and wh_id = '").append(display.getVariable("global.wh_id")).append("'");
							cmdStr.append("   and cur_frm_typ = '").append("INBOUND").append("'");
							rs = session.executeDSQL(cmdStr.toString());
						}
						catch(MocaException e) {
							retStatus = e.getErrorCode();
						}

						// if the check succeeded, update the scanned values
						if (retStatus == 0) {
							try {
								rs = null;											retStatus = 0;
								cmdStr = new StringBuilder();
								cmdStr.append("[update rf_invadj set cnt_seq_num='");
								cmdStr.append(display.getVariable("INV_ADJUST.cnt_seq_num")).append("', ");
								cmdStr.append("scanned_qty = ").append(display.getVariable("INV_ADJUST.scanned_qty")).append(", ");
								cmdStr.append("scanned_ctch_qty = ").append(display.getVariable("INV_ADJUST.scanned_ctch_qty")).append(", ");
								cmdStr.append("moddte = sysdate, mod_usr_id = '").append(display.getVariable("global.usr_id")).append("' ");
								cmdStr.append("where ");
								cmdStr.append(display.getVariable("INV_ADJUST.colnam")).append(" = '").append(display.getVariable("INV_ADJUST.actual_invid")).append("' ");
								cmdStr.append("and prtnum = '").append(display.getVariable("INV_ADJUST.prtnum")).append("' ");
								cmdStr.append("and prt_client_id = '").append(display.getVariable("INV_ADJUST.prt_client_id")).append("' ");
								cmdStr.append("and invsts = '").append(display.getVariable("INV_ADJUST.invsts")).append("' ");
								cmdStr.append("and lotnum = '").append(display.getVariable("INV_ADJUST.lotnum")).append("' ");
								cmdStr.append("and orgcod = '").append(display.getVariable("INV_ADJUST.orgcod")).append("' ");
								cmdStr.append("and supnum = '").append(efSupnum.getText()).append("' ");
								cmdStr.append("and revlvl = '").append(display.getVariable("INV_ADJUST.revlvl")).append("'");
								cmdStr.append(" and nvl(to_char(mandte),'----') = nvl(to_char(to_date('").append(efMocaMandte.getText()).append("')),'----') ");
								cmdStr.append("and nvl(to_char(expire_dte),'----') = nvl(to_char(to_date('").append(efMocaExpiredte.getText()).append("')),'----')");
								cmdStr.append(" and untcas = ").append(display.getVariable("INV_ADJUST.untcas")).append(" ");
								cmdStr.append("and untpak = ").append(display.getVariable("INV_ADJUST.untpak")).append(" ");
								cmdStr.append("and stoloc = '").append(display.getVariable("INV_ADJUST.invadjloc")).append("' ");
								cmdStr.append("and wh_id = '").append(display.getVariable("global.wh_id")).append("' ");
								cmdStr.append("and devcod = '").append(display.getVariable("global.devcod")).append("' ");
								cmdStr.append("and oprcod = '").append(display.getVariable("INV_ADJUST.oprcod")).append("'");
								cmdStr.append(udiaSQLClause);
								cmdStr.append(bondWhereClause);
								cmdStr.append("]");

								rs = session.executeDSQL(cmdStr.toString());
							}
							catch(MocaException e) {
								retStatus = e.getErrorCode();
							}
							newFrm = display.createFormLogic("INV_ADJUST");
							newFrm.run();
						}
					}
				}
			} // end if adjustment method is M

			// write the inventory adjustment
			try {
				rs = null;
				retStatus = 0;
				cmdBuf = "write rf inventory adjust " +
						"where devcod='" + display.getVariable("global.devcod") + "' " +
						"and stoloc='" + escapeQuotes(efInvadjloc.getText()) + "' " +
						"and oprcod='" + escapeQuotes(efOprcod.getText()) + "' " +
						"and wh_id='" + display.getVariable("global.wh_id") + "' " +
						"and cntbat='" + escapeQuotes(efCntbat.getText()) + "' " +
						"and lodnum='" + escapeQuotes(efLodnum.getText()) + "' " +
						"and subnum='" + escapeQuotes(efSubnum.getText()) + "' " +
						"and dtlnum = '" + escapeQuotes(efDtlnum.getText()) + "' " +
						"and prtnum='" + escapeQuotes(efPrtnum.getText()) + "' " +
						"and prt_client_id='" + escapeQuotes(efPrtClientId.getText()) + "' " +
						"and invsts='" + escapeQuotes(efInvsts.getText()) + "' " +
						"and lotnum='" + escapeQuotes(efLotnum.getText()) + "' " +
						"and sup_lotnum='" + escapeQuotes(efSupLotnum.getText()) + "' " +
						"and orgcod='" + escapeQuotes(efOrgcod.getText()) + "' " +
						"and revlvl='" + escapeQuotes(efRevlvl.getText()) + "' " +
						"and supnum='" + escapeQuotes(efSupnum.getText()) + "' " +
						"and mandte = '" + escapeQuotes(efMocaMandte.getText()) + "' " +
						"and expire_dte = '" + escapeQuotes(efMocaExpiredte.getText()) + "' " +
						"and untcas='" + escapeQuotes(efUntcas.getText()) + "' " +
						"and untpak='" + escapeQuotes(efUntpak.getText()) + "' " +
						"and untqty='" + escapeQuotes(efTotUntqty.getText()) + "' " +
						"and catch_qty='" + escapeQuotes(efCatchQty.getText()) + "' " +
						"and scanned_qty='" + escapeQuotes(efScannedQty.getText()) + "' " +
						"and scanned_ctch_qty='" + escapeQuotes(efScannedCtchQty.getText()) + "' " +
						"and audit_lvl='" + escapeQuotes(efAuditLvl.getText()) + "' " +
						"and adj_ref1='" + escapeQuotes(efAdjRef1.getText()) + "' " +
						"and adj_ref2='" + escapeQuotes(efAdjRef2.getText()) + "' " +
						"and reacod='" + escapeQuotes(efReacod.getText()) + "' " +
						"and cnt_seq_num='" + escapeQuotes(efCntSeqNum.getText()) + "' " +
						udiaMocaClause + bondWhereClause;
				rs = session.executeDSQL(cmdBuf);
			}
			catch(MocaException e) {
				retStatus = e.getErrorCode();
			}
			newFrm = display.createFormLogic("INV_ADJUST");
			newFrm.run();
		} // end if cntmod is adjustment

		// if this is not an audit, prompt for the reference when the quantities differ
		if (efOprtyp.getText().equals("AUDIT") == false) {
			if (CMtfUtil.compare(efTotUntqty.getText(),efScannedQty.getText()) == -1) {
				display.setVariable("INV_ADJUST_REFRNC.action","U");
				display.setVariable("INV_ADJUST_REFRNC.cstms_cnsgnmnt_id",
									efCstmsCnsgnmntId.getText());
				display.setVariable("INV_ADJUST_REFRNC.csmts_bond_flg ",
									efCstmsBndFlg.getText());
				display.setVariable("INV_ADJUST_REFRNC.dty_stmp_flg",
									efDtyStmpFlg.getText());
				newFrm = display.createFormLogic("INV_ADJUST_REFRNC");
				newFrm.run();
			}
			else if (CMtfUtil.compare(efTotUntqty.getText(),efScannedQty.getText()) == 1) {
				display.setVariable("INV_ADJUST_REFRNC.action","U");
				display.setVariable("INV_ADJUST_REFRNC.cstms_cnsgnmnt_id",
									efCstmsCnsgnmntId.getText());
				display.setVariable("INV_ADJUST_REFRNC.csmts_bond_flg ",
									efCstmsBndFlg.getText());
				display.setVariable("INV_ADJUST_REFRNC.dty_stmp_flg",
									efDtyStmpFlg.getText());
				newFrm = display.createFormLogic("INV_ADJUST_REFRNC");
				newFrm.run();
			}
		}

		// if this is an audit
		else if (efOprtyp.getText().equals("AUDIT")) {

				// default the destination to the permanent count location
				efDstloc.setText("PERM-CNT-LOC");

				// get the lost+found loc, if it is found, it may change
				// INV_ADJUST.dstloc
				try {
					rs = null;
					retStatus = 0;						cmdBuf = "[select aremst.lost_loc into " +
							":lostloc from locmst, aremst " +
							"where aremst.arecod = locmst.arecod " +
							"and aremst.wh_id = locmst.wh_id " +
							"and locmst.stoloc = '" + efInvStoloc.getText() + "' " +
							"and locmst.wh_id = '" + display.getVariable("global.wh_id") + "']";
					rs = session.executeDSQL(cmdBuf);
				}
				catch(MocaException e) {
					retStatus = e.getErrorCode();
				}

				// if the query returned results, load them
				if (rs != null && retStatus == 0) {
					retStatus = CMtfUtil.getResults(display);
					rs = session.getGlobalMocaResults();
				}

				// if there was a problem
				if (retStatus != 0) {

					// get the error message
					display.beep();
					frmMain.displayErrorMessage();
					frmMain.resetMessageLine();
					return(CMtfUtil.reenter(""));
				}

				// if lost and found loc set, use it as the destination
				if (CMtfUtil.length(efLostloc) == 1) {
					efDstloc.setText(efLostloc.getText());
				}

				// if the destination is permanent count loc (will be if no lost+found ...)
				if (CMtfUtil.verify(efDstloc.getText(),"PERM-CNT-LOC") == 1) {

					// if the quantities differ, prompt for the adjustment reference
					if (CMtfUtil.compare(efTotUntqty.getText(),efScannedQty.getText()) == -1) {
						display.setVariable("INV_ADJUST_REFRNC.action","U");
						display.setVariable("INV_ADJUST_REFRNC.cstms_cnsgnmnt_id",
											efCstmsCnsgnmntId.getText());
						display.setVariable("INV_ADJUST_REFRNC.csmts_bond_flg ",
											efCstmsBndFlg.getText());
						display.setVariable("INV_ADJUST_REFRNC.dty_stmp_flg",
											efDtyStmpFlg.getText());
						newFrm = display.createFormLogic("INV_ADJUST_REFRNC");
						newFrm.run();
					}

					else if (CMtfUtil.compare(efTotUntqty.getText(),efScannedQty.getText()) == 1) {
						display.setVariable("INV_ADJUST_REFRNC.action","U");
						display.setVariable("INV_ADJUST_REFRNC.cstms_cnsgnmnt_id",
											efCstmsCnsgnmntId.getText());
						display.setVariable("INV_ADJUST_REFRNC.csmts_bond_flg ",
											efCstmsBndFlg.getText());
						display.setVariable("INV_ADJUST_REFRNC.dty_stmp_flg",
											efDtyStmpFlg.getText());
						newFrm = display.createFormLogic("INV_ADJUST_REFRNC");
						newFrm.run();
					}
				}

				// if the destination is not the permanent count loc
				else if (CMtfUtil.verify(efDstloc.getText(),"PERM-CNT-LOC") == 0) {

					// if the quantities differ, prompt for the adjustment reference
					if (CMtfUtil.compare(efTotUntqty.getText(),efScannedQty.getText()) == -1) {
						display.setVariable("INV_ADJUST_REFRNC.action","U");
						display.setVariable("INV_ADJUST_REFRNC.cstms_cnsgnmnt_id",
											efCstmsCnsgnmntId.getText());
						display.setVariable("INV_ADJUST_REFRNC.csmts_bond_flg ",
											efCstmsBndFlg.getText());
						display.setVariable("INV_ADJUST_REFRNC.dty_stmp_flg",
											efDtyStmpFlg.getText());
						newFrm = display.createFormLogic("INV_ADJUST_REFRNC");
						newFrm.run();
					}

					else if (CMtfUtil.compare(efTotUntqty.getText(),efScannedQty.getText()) == 1) {
						display.setVariable("INV_ADJUST_REFRNC.action","U");
						display.setVariable("INV_ADJUST_REFRNC.cstms_cnsgnmnt_id",
											efCstmsCnsgnmntId.getText());
						display.setVariable("INV_ADJUST_REFRNC.csmts_bond_flg ",
											efCstmsBndFlg.getText());
						display.setVariable("INV_ADJUST_REFRNC.dty_stmp_flg",
											efDtyStmpFlg.getText());
						newFrm = display.createFormLogic("INV_ADJUST_REFRNC");
						newFrm.run();
					}
				}
			} // end if audit

		// prompt for commit when the operation is not a recount
		if (CMtfUtil.verify(efOprcod.getText(),"RCNT") == 0) {
			if (frmMain.promptMessageYN("dlgOkToUpdate") == 0) {
				newFrm = display.createFormLogic("INV_ADJUST");
				newFrm.run();
			}
		}

		// always update the scanned qty
		// if we have an actual invid that matches the colnam
		if (CMtfUtil.length(efActualInvid) == 1) {

			// reset array and command
			cmdStr = new StringBuilder();
			try {
				rs = null;
				retStatus = 0;
				cmdStr.append("[update rf_invadj set ");
				cmdStr.append("scanned_qty = ").append(efScannedQty.getText()).append(", ");
				cmdStr.append("scanned_ctch_qty = ").append(efScannedCtchQty.getText()).append(", ");
				cmdStr.append("moddte = sysdate, mod_usr_id = '").append(display.getVariable("global.usr_id")).append("' ");
				cmdStr.append("where ");
				cmdStr.append(efColnam.getText()).append(" = '").append(efActualInvid.getText()).append("' ");
				cmdStr.append("and prtnum = '").append(efPrtnum.getText()).append("' ");
				cmdStr.append("and prt_client_id = '").append(efPrtClientId.getText()).append("' ");
				cmdStr.append("and invsts = '").append(efInvsts.getText()).append("' ");
				cmdStr.append("and lotnum = '").append(efLotnum.getText()).append("' ");
				cmdStr.append("and sup_lotnum = '").append(efSupLotnum.getText()).append("' ");
				cmdStr.append("and orgcod = '").append(efOrgcod.getText()).append("' ");
				cmdStr.append("and revlvl = '").append(efRevlvl.getText()).append("' ");
				cmdStr.append("and supnum = '").append(efSupnum.getText()).append("' ");
				cmdStr.append("and nvl(to_char(mandte),'----') = nvl(to_char(to_date('").append(efMocaMandte.getText()).append("')),'----') ");
				cmdStr.append("and nvl(to_char(expire_dte),'----') = nvl(to_char(to_date('").append(efMocaExpiredte.getText()).append("')),'----')");
				cmdStr.append(" and untcas = ").append(efUntcas.getText()).append(" ");
				cmdStr.append("and untpak = ").append(efUntpak.getText()).append(" ");
				cmdStr.append("and stoloc = '").append(efInvadjloc.getText()).append("' ");
				cmdStr.append("and devcod = '").append(display.getVariable("global.devcod")).append("' ");
				cmdStr.append("and oprcod = '").append(efOprcod.getText()).append("' ");
				cmdStr.append(udiaSQLClause).append(bondWhereClause);
				cmdStr.append("]");
				rs = session.executeDSQL(cmdStr.toString());
			}
			catch(MocaException e) {
				retStatus = e.getErrorCode();
			}
		} // end if actual invid length = 1

		// if actual_invid is blank then update on matching values, matching operator
		else if (CMtfUtil.length(efActualInvid) == 0) {

			// only update scanned on rows that match in prt and inv attrs
			cmdStr = new StringBuilder();
			try {
				rs = null;
				retStatus = 0;
				cmdStr.append("[update rf_invadj set ");
				cmdStr.append("scanned_qty = ").append(efScannedQty.getText()).append(", ");
				cmdStr.append("scanned_ctch_qty = ").append(efScannedCtchQty.getText()).append(" ");
				cmdStr.append("where ");
				cmdStr.append("prtnum = '").append(efPrtnum.getText()).append("' ");
				cmdStr.append("and prt_client_id = '").append(efPrtClientId.getText()).append("' ");
				cmdStr.append("and invsts = '").append(efInvsts.getText()).append("' ");
				cmdStr.append("and lotnum = '").append(efLotnum.getText()).append("' ");
				cmdStr.append("and sup_lotnum = '").append(efSupLotnum.getText()).append("' ");
				cmdStr.append("and orgcod = '").append(efOrgcod.getText()).append("' ");
				cmdStr.append("and revlvl = '").append(efRevlvl.getText()).append("' ");
				cmdStr.append("and supnum = '").append(efSupnum.getText()).append("' ");
				cmdStr.append("and nvl(to_char(mandte),'----') = nvl(to_char(to_date('").append(efMocaMandte.getText()).append("')),'----') ");
				cmdStr.append("and nvl(to_char(expire_dte),'----') = nvl(to_char(to_date('").append(efMocaExpiredte.getText()).append("')),'----')");
				cmdStr.append(" and untcas = ").append(efUntcas.getText()).append(" ");
				cmdStr.append("and untpak = ").append(efUntpak.getText()).append(" ");
				cmdStr.append("and stoloc = '").append(efInvadjloc.getText()).append("' ");
				cmdStr.append("and devcod = '").append(display.getVariable("global.devcod")).append("' ");
				cmdStr.append("and oprcod = '").append(efOprcod.getText()).append("' ");
				cmdStr.append(udiaSQLClause).append(bondWhereClause);
				cmdStr.append("]");
				rs = session.executeDSQL(cmdStr.toString());
			}
			catch(MocaException e) {
				retStatus = e.getErrorCode();
			}
		} // end if actual invid length = 0

		// otherwise we have the wrong number of characters in actual invid
		else if (CMtfUtil.length(efActualInvid) != 0) {
			frmMain.promptMessageAnyKey("errUpdateRfInvadj");
			return(CMtfUtil.reenter(""));
		}

		// go back to beginning if there is one row
		if (CMtfUtil.verify(efNumrows.getText(),"1") == 1) {
			newFrm = display.createFormLogic("INV_ADJUST");
			newFrm.run();
		}

		// if there are rows
		if (CMtfUtil.verify(efNumrows.getText(),"0") == 0) {

			// if numrows matches rownum then re-run
			if (CMtfUtil.verify(efNumrows.getText(),efRownum.getText()) == 1) {
				newFrm = display.createFormLogic("INV_ADJUST");
				newFrm.run();
			}

			// otherwise redisplay the screen from the bookmark
			else if (CMtfUtil.verify(efNumrows.getText(),efRownum.getText()) == 0) {

				// reset the book mark
				retStatus = CMtfUtil.restoreBookMark(display, "rfadj_bm");
				rs = session.getGlobalMocaResults();

				// clear invid, do not need it again
				efInvid.clear();

				// redisplay
				// if moca returns successfully
				if (rs != null && retStatus == 0) {

					// execute it
					retStatus = CMtfUtil.getResults(display);
					rs = session.getGlobalMocaResults();
				}

				// if it was successful
				if (retStatus == 0) {

					// set up the book mark again
					session.addBookMark("rfadj_bm", rs);

					// set rownum to 1
					efRownum.addString("1");

					// disable the next key
					cmdFkeyNext.setEnabled(false);

					// if rownum != numrows, set it back again
					if (CMtfUtil.verify(efNumrows.getText(),efRownum.getText()) == 0) {
						cmdFkeyNext.setEnabled(true);
					}

					// set the invid, the most detailed id set wins
					if (CMtfUtil.length(efLodnum) == 1) {
						efInvid.setText(efLodnum.getText());
					}
					if (CMtfUtil.length(efSubnum) == 1) {
						efInvid.setText(efSubnum.getText());
					}
					if (CMtfUtil.length(efDtlnum) == 1) {
						efInvid.setText(efDtlnum.getText());
					}

					// get the part description
					try {
						rs = null;
						retStatus = 0;
						cmdBuf = "get rf part description " +
							"into :prtdsc " +
							"where prtnum = '" + efPrtnum.getText() + "' " +
							"and prt_client_id = '" + efPrtClientId.getText() + "' " +
							"and wh_id = '" + display.getVariable("global.wh_id") + "'";
						rs = session.executeDSQL(cmdBuf);
					}
					catch(MocaException e) {
						retStatus = e.getErrorCode();
					}
					if (rs != null && retStatus == 0) {
						retStatus = CMtfUtil.getResults(display);
						rs = session.getGlobalMocaResults();
					}
					// set the catch fields if catch cod says to
					if (CMtfUtil.verify(efCatchCod.getText(),"R") == 1) {
						efCatchQty.setEnabled(false);
						efCatchQty.setVisible(true);
						efCatchQty.setEntryRequired(false);
						efScannedCtchQty.setEnabled(true);
						efScannedCtchQty.setVisible(true);
						efScannedCtchQty.setEntryRequired(false);
					}
					else if (CMtfUtil.verify(efCatchCod.getText(),"R") == 0) {
						efCatchQty.setVisible(false);
						efScannedCtchQty.setVisible(false);
					}
					efSavPrtnum.setText(efPrtnum.getText());
					efSavPrtClientId.setText(efPrtClientId.getText());
				}
			}
		}

		//Clear udia display and call clear udia for adjust
		//So users cannot scan udia more than once
		clearUDIADisplay();
		efUdiaClause.setText("");
		efUdiaSQLClause.setText("");
		udiaMocaClause = "";
		udiaSQLClause = "";
		lotflg = false;
		sup_lot_flg = false;
		orgflg = false;
		revflg = false;
		// reset the fields
		setFieldState();

		// all done
		return(true);
	}

    private void reenterQuantity() throws Exception {
        FormUtils.displayQuantityCaptureForm(display, efPrtnum.getText(),
            efPrtClientId.getText(),
            efInvStoloc.getText().isEmpty() ? efInvadjloc.getText()
                : efInvStoloc.getText(),
            efLodnum.getText());
        display.setVariable("global.inv_adjust_scanned_qty",
            display.getVariable("QUANTITY_CAPTURE.untqty"));
    }

    private class FkeyAddCommand extends ACommand {
        private static final long serialVersionUID = 0L;

        public FkeyAddCommand() {
            super("cmdFkeyAdd", "FkeyAdd", "lblFkeyAdd", '3');
        }

        @Override
        public void execute(IContainer _container)
            throws NullPointerException, ClassNotFoundException,
            XFormAlreadyOnStack, XInvalidState, XInvalidRequest,
            XInvalidArg, XFailedRequest, MocaException {
            AFormLogic newFrm = null;
            MocaResults rs = session.getGlobalMocaResults();
            int retStatus = 0;

            if (CMtfUtil.length(efLodnum.getText()) == 0) {
                display.setVariable("INV_ADJUST_IDENTIFY.lodnumgen", "1");
                display.setVariable("INV_ADJUST_IDENTIFY.numcod", "lodnum");
                try {
                    rs = null;
                    retStatus = 0;
                    rs = session.executeDSQL("generate next number into :lodnum where numcod='" +
                        display.getVariable("INV_ADJUST_IDENTIFY.numcod") + "'");
                } catch (MocaException e) {
                    retStatus = e.getErrorCode();
                }
                if (retStatus != 0) {
                    display.beep();
                    frmMain.promptMessageAnyKey("errGeneratingLoadNumber");
                    display.setVariable("ERROR_LOGOUT.errstr",
                        "errGeneratingLoadNumber");
                    efLodnum.clear();
                    newFrm = display.createFormLogic("ERROR_LOGOUT");
                    newFrm.run();
                }
                if ((rs != null) && (retStatus == 0)) {
                    retStatus = CMtfUtil.getResults(display);
                    rs = session.getGlobalMocaResults();
                }
                clearUDIADisplay();
                display.setVariable("INV_ADJUST_IDENTIFY.lodnum",
                    efLodnum.getText());
                display.setVariable("INV_ADJUST_IDENTIFY.savelodnum", "1");
                newFrm = display.createFormLogic("INV_ADJUST_IDENTIFY");
                newFrm.run();
            }
        }
    }

    private class FkeyBackCommand extends ACommand {
        private static final long serialVersionUID = 0L;

        public FkeyBackCommand() {
            super("cmdFkeyBack", "FkeyBack", "lblFkeyBack", '1');
        }

        @Override
        public void execute(IContainer _container)
            throws MocaException, NullPointerException,
            ClassNotFoundException, XFormAlreadyOnStack, XInvalidState,
            XInvalidRequest, XInvalidArg, XFailedRequest {
            AFormLogic newFrm = null;
            int retStatus = 0;

            // Inline count: release the location, drop the pending adjustments
            // and hand the work back before returning to the count form.
            if (CMtfUtil.verify(display.getVariable("CYCLE_COUNT.inline_cnt"),
                "1") == 1) {
                session.executeDSQL("[update locmst " +
                    "    set cipflg = 0 " +
                    "  where stoloc = '" +
                    escapeQuotes(display.getVariable("COUNT_AUDIT.stoloc")) + "'" +
                    "    and wh_id = '" + display.getVariable("global.wh_id") +
                    "']");
                try {
                    retStatus = 0;
                    session.executeDSQL("[delete from rf_invasset_adj                                 where devcod = '" +
                        display.getVariable("global.devcod") +
                        "'                                   and wh_id  = '" +
                        display.getVariable("global.wh_id") +
                        "'                                   and lodnum in (select lodnum                                                    from rf_invadj                                                   where devcod = '" +
                        display.getVariable("global.devcod") +
                        "'                                                     and stoloc = '" +
                        escapeQuotes(efInvadjloc.getText()) +
                        "'                                                     and wh_id  = '" +
                        display.getVariable("global.wh_id") +
                        "'                                                    and oprcod = '" +
                        escapeQuotes(efOprcod.getText()) + "')] catch(-1403)");
                } catch (MocaException e) {
                    retStatus = e.getErrorCode();
                }
                if (retStatus != 0) {
                    frmMain.displayErrorMessage();
                }
                try {
                    retStatus = 0;
                    session.executeDSQL("[delete from rf_invadj                                      where devcod = '" +
                        display.getVariable("global.devcod") +
                        "'                                               and stoloc = '" +
                        escapeQuotes(efInvadjloc.getText()) +
                        "'                                               and wh_id  = '" +
                        display.getVariable("global.wh_id") +
                        "'                                              and oprcod = '" +
                        escapeQuotes(efOprcod.getText()) + "'] ");
                } catch (MocaException e) {
                    retStatus = e.getErrorCode();
                }
                try {
                    retStatus = 0;
                    session.executeDSQL("process work nack  " +
                        " where reqnum =  " +
                        display.getVariable("COUNT_AUDIT.reqnum") +
                        "    and wh_id  = '" +
                        display.getVariable("global.wh_id") + "'");
                } catch (MocaException e) {
                    retStatus = e.getErrorCode();
                }
                if (!display.getVariable("UNDIR_MAN_COUNT.cyccnt").equals(
                    "MANSUM")) {
                    display.setVariable("UNDIR_CYCLE_COUNT.stoloc", "");
                    display.setVariable("UNDIR_CYCLE_COUNT.cntbat", "");
                    display.setVariable("UNDIR_CYCLE_COUNT.cntzon_id", "");
                } else if (display.getVariable("UNDIR_MAN_COUNT.cyccnt")
                    .equals("MANSUM")) {
                    display.clearField("UNDIR_MAN_COUNT.invid");
                }
                display.clearField("COUNT_AUDIT.reqnum");
                display.setVariable("COUNT_AUDIT.stoloc_t",
                    display.getVariable("COUNT_AUDIT.stoloc"));
                display.clearField("COUNT_AUDIT.stoloc");
                display.clearField("COUNT_AUDIT.cntbat");
                display.clearField("COUNT_AUDIT.cntbat_t");
                display.clearField("COUNT_AUDIT.sesnum");
                display.clearField("COUNT_AUDIT.oprcod");
                display.clearField("COUNT_AUDIT.sav_stoloc");
                display.clearField("COUNT_AUDIT.dspstoloc");
                if (CMtfUtil.verify(
                    display.getVariable("global.directed_mode"), "Y") == 1) {
                    display.setVariable("INIT_POLICIES.prvfrm", "INV_ADJUST");
                    display.clearField("CYCLE_COUNT.inline_cnt");
                    newFrm = display.createFormLogic("LOOK_WORK");
                    newFrm.run();
                } else if (CMtfUtil.verify(
                    display.getVariable("global.directed_mode"), "Y") == 0) {
                    if (!display.getVariable("UNDIR_MAN_COUNT.cyccnt").equals(
                        "MANSUM")) {
                        newFrm = display.createFormLogic("UNDIR_CYCLE_COUNT");
                        newFrm.run();
                    } else if (display.getVariable("UNDIR_MAN_COUNT.cyccnt")
                        .equals("MANSUM")) {
                        try {
                            retStatus = 0;
                            session.executeDSQL(" reset location status      where stoloc = '" +
                                escapeQuotes(efInvadjloc.getText()) +
                                "' " + "       and wh_id  = '" +
                                display.getVariable("global.wh_id") + "' ");
                        } catch (MocaException e) {
                            retStatus = e.getErrorCode();
                        }
                        if (retStatus != 0) {
                            frmMain.displayErrorMessage();
                        }
                        newFrm = display.createFormLogic("UNDIR_MAN_COUNT");
                        newFrm.run();
                    }
                }
            }
            if (CMtfUtil.verify(efCntmod.getText(), "3") == 1) {
                efCntmod.setText("0");
                try {
                    session.executeDSQL("[select *   from cntwrk  where stoloc = '" +
                        escapeQuotes(efInvadjloc.getText()) +
                        "'" +
                        "   and wh_id =  '" +
                        display.getVariable("global.wh_id") +
                        "'" +
                        "   and cnttyp = 'MAN'" +
                        "   and cntsts not in ('C', 'N')]" + " |" +
                        " cancel counts " +
                        "  where wh_id = @wh_id " +
                        "    and cntgrp = @cntgrp " +
                        "    and cntbat = @cntbat " +
                        "    and cnttyp = @cnttyp " +
                        "    and stoloc = @stoloc " +
                        "    and cntsts = @cntsts " + " | " +
                        " [delete from rf_invadj " +
                        "  where stoloc = '" +
                        escapeQuotes(efInvadjloc.getText()) +
                        "' " +
                        "    and cntbat = @cntbat " +
                        "    and devcod = '" +
                        display.getVariable("global.devcod") +
                        "'" +
                        "    and oprcod = '" +
                        escapeQuotes(efOprcod.getText()) +
                        "']catch(-1403)");
                } catch (MocaException e) {
                    retStatus = e.getErrorCode();
                }
                newFrm = display.createFormLogic("UNDIR_MAN_COUNT");
                newFrm.run();
            }
            efCntmod.setText("0");
            if (CMtfUtil.length(efOrigFrm) == 1) {
                if (CMtfUtil.verify(efOrigFrm.getText(), "COUNT_AUDIT") == 1) {
                    try {
                        retStatus = 0;
                        session.executeDSQL("[update locmst set cipflg = 0 where stoloc = '" +
                            escapeQuotes(display.getVariable("COUNT_AUDIT.stoloc")) +
                            "' and wh_id ='" +
                            display.getVariable("global.wh_id") + "']");
                    } catch (MocaException e) {
                        retStatus = e.getErrorCode();
                    }
                    try {
                        session.executeDSQL("reset count " +
                            " where cntbat = " + " '" + escapeQuotes(efCntbat.getText()) +
                            "'" + "   and cntsts = " + " '" +
                            "I" + "'" + "   and stoloc = " + " '" +
                            escapeQuotes(efInvadjloc.getText()) + "'" + "   and cntgrp = " +
                            " '" + escapeQuotes(display.getVariable("COUNT_AUDIT.cntgrp")) +
                            "'" + "   and wh_id  = " + " '" +
                            display.getVariable("global.wh_id") + "'" +
                            "   and cnttyp = " + " '" + escapeQuotes(efCnttyp.getText()) + "'");
                    } catch (MocaException e) {
                        retStatus = e.getErrorCode();
                    }
                    if (display.getVariable("global.directed_mode").equals("Y")) {
                        try {
                            session.executeCommand(String.format(" [select reqnum     from wrkque    where wrkque.srcloc = '%s'     and wrkque.oprcod = '%s'     and wrkque.cntgrp = '%s'     and wrkque.wh_id = '%s'] |  process work ack    where reqnum = @reqnum      and devcod = '%s'      and wh_id  = '%s'  |  [update wrkque      set ack_usr_id = '%s'    where reqnum = @reqnum      and wh_id = '%s']",
                                escapeQuotes(efInvadjloc.getText()),
                                escapeQuotes(efOprcod.getText()),
                                escapeQuotes(display.getVariable("COUNT_AUDIT.cntgrp")), display.getVariable("global.wh_id"),
                                display.getVariable("global.devcod"), display.getVariable("global.wh_id"),
                                display.getVariable("global.usr_id"), display.getVariable("global.wh_id")));
                        } catch (MocaException e) {
                            retStatus = e.getErrorCode();
                        }
                    }
                }
                try {
                    retStatus = 0;
                    session.executeDSQL("[delete from rf_invasset_adj                                 where devcod = '" +
                        display.getVariable("global.devcod") +
                        "'                                   and wh_id  = '" +
                        display.getVariable("global.wh_id") +
                        "'                                   and lodnum in (select lodnum                                                    from rf_invadj                                                   where devcod = '" +
                        display.getVariable("global.devcod") +
                        "'                                                     and stoloc = '" +
                        escapeQuotes(efInvadjloc.getText()) +
                        "'                                                     and wh_id  = '" +
                        display.getVariable("global.wh_id") +
                        "'                                                    and oprcod = '" +
                        escapeQuotes(efOprcod.getText()) + "')] catch(-1403)");
                } catch (MocaException e) {
                    retStatus = e.getErrorCode();
                }
                if (retStatus != 0) {
                    frmMain.displayErrorMessage();
                }
                try {
                    retStatus = 0;
                    session.executeDSQL("[delete from rf_invadj where devcod = '" +
                        display.getVariable("global.devcod") + "' and stoloc = '" +
                        escapeQuotes(efInvadjloc.getText()) + "' and wh_id  = '" +
                        display.getVariable("global.wh_id") + "' and oprcod = '" +
                        escapeQuotes(efOprcod.getText()) +
                        "'] catch (-1403); [delete from rf_seradj where devcod = '" +
                        display.getVariable("global.devcod") + "' and stoloc = '" +
                        escapeQuotes(efInvadjloc.getText()) + "' and wh_id = '" +
                        display.getVariable("global.wh_id") + "'] catch(-1403)");
                } catch (MocaException e) {
                    retStatus = e.getErrorCode();
                }
                if (CMtfUtil.verify(
                    display.getVariable("global.directed_mode"), "Y") == 0) {
                    if (CMtfUtil.compare(
                        display.getVariable("COUNT_AUDIT.reqnum"), "0") == 1) {
                        try {
                            retStatus = 0;
                            session.executeDSQL("process work nack  " +
                                " where reqnum =  " +
                                display.getVariable("COUNT_AUDIT.reqnum") +
                                "    and wh_id  = '" +
                                display.getVariable("global.wh_id") + "'");
                        } catch (MocaException e) {
                            retStatus = e.getErrorCode();
                        }
                        display.setVariable("COUNT_AUDIT.reqnum", "0");
                    }
                }
                newFrm = display.createFormLogic(efOrigFrm.getText());
                newFrm.run();
            }
        }
    }
    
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
                           "stoloc='"     + escapeQuotes(efInvadjloc.getText())   + "' and " +
                           "oprcod='"     + escapeQuotes(efOprcod.getText())      + "' and " +
                           "wh_id='"      + display.getVariable("global.wh_id") + "' and " +
                           "cntbat='"     + escapeQuotes(efCntbat.getText())      + "' and " +
                           "lodnum='"     + escapeQuotes(efLodnum.getText())      + "' and " +
                           "subnum='"     + escapeQuotes(efSubnum.getText())      + "' and " +
                           "prtnum='"     + escapeQuotes(efPrtnum.getText())      + "' and " +
                           "prt_client_id='" + escapeQuotes(efPrtClientId.getText())      + "' and " +
                           "invsts='"     + escapeQuotes(efInvsts.getText())      + "' and " +
                           "lotnum='"     + escapeQuotes(efLotnum.getText())      + "' and " +
                           "sup_lotnum='" + escapeQuotes(efSupLotnum.getText())   + "' and " +
                           "orgcod='"     + escapeQuotes(efOrgcod.getText())      + "' and " +
                           "revlvl='"     + escapeQuotes(efRevlvl.getText())      + "' and " +
                           "supnum='"     + escapeQuotes(efSupnum.getText())      + "' and " +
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
                           "adj_ref1='"   + escapeQuotes(efAdjRef1.getText())     + "' and " +
                           "adj_ref2='"   + escapeQuotes(efAdjRef2.getText())     + "' and " +
                           "reacod='"     + escapeQuotes(efReacod.getText())      + "' and " +
                           "cnt_seq_num='" + escapeQuotes(efCntSeqNum.getText())   + "' " +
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

    /**
     * Runs the whole completion sequence for the adjustment form. Each server call follows the
     * same pattern: clear rs and retStatus, run the command, and keep the error code instead of
     * rethrowing. Clearing retStatus first matters because the following branch tests it, and a
     * stale code from an earlier call would steer that branch.
     */
    private class FkeyDoneCommand extends ACommand {
       private static final long serialVersionUID = 0;
       
       public FkeyDoneCommand() {
           super("cmdFkeyDone","FkeyDone","lblFkeyDone",'6');
       }


        @Override
        public void execute(IContainer container) throws NullPointerException,
                ClassNotFoundException, XFormAlreadyOnStack, XInvalidState,
                XInvalidRequest, XInvalidArg, XFailedRequest, MocaException {

            AFormLogic newFrm = null;
            MocaResults rs = session.getGlobalMocaResults();
            int retStatus = 0;

            String cmd = "";

            // This block covers count type A outside count mode 3. Mode 3 is handled separately at
            // the mode 3 check further down, so no call to execute runs both.
            if (CMtfUtil.verify(efCnttyp.getText(), "A") == 1 && CMtfUtil.verify(efCntmod.getText(), "3") == 0)
            {
                //
                // Check whether the policy requiring a reason code is enabled.
                //
                try
                {
                    // Only the status is used from this call. A nonzero code, including the one
                    // for no matching policy row, skips the default reason code lookup.
                    rs = null;
                    retStatus = 0;
                    cmd = " list policies " +
                          "  where polcod = 'CNTAUDOPR'" +
                          "    and wh_id = '" + escapeQuotes(display.getVariable("global.wh_id")) + "'" +
                          "    and polvar = '" + "MISCELLANEOUS" + "'" +
                          "    and polval = '" + "REACOD-REQUIRED" + "'" +
                          "    and rtnum1 = 1";
                    rs = session.executeDSQL(cmd) ;
                }
                catch(MocaException e)
                {
                    retStatus = e.getErrorCode() ;
                }

                //
                // Look up a default reason code to use when none was entered.
                //
                if (retStatus == 0)
                {
                    try
                    {
                        rs = null;
                        retStatus = 0;
                        // The rownum < 2 condition limits the result to at most one row. Only
                        // rtstr1 of that row is read.
                        cmd = " [select rtstr1" +
                              "     from poldat_view" +
                              "    where wh_id = '" + escapeQuotes(display.getVariable("global.wh_id")) + "'" +
                              "     and polcod = '" + "CYCLE-COUNTING" + "'" +
                              "     and polvar = '" + "ZERO-COUNT" + "'" +
                              "     and polval = '" + "REACOD" + "'" +
                              "     and rtstr1 is not null " +
                              "     and rownum < 2 " +
                              "   order by srtseq desc]";
                        rs = session.executeDSQL(cmd) ;
                    }
                    catch(MocaException e)
                    {
                        retStatus = e.getErrorCode() ;
                    }
                    if (retStatus == 0 && rs != null)
                    {
                        if (rs.next())
                        {
                            // The default is applied only when the field is empty, so a reason
                            // code the user typed is kept. This must run before the max cntseq
                            // command, which filters on reacod.
                            if (efReacod.getText().equals(""))
                                efReacod.setText(rs.getString("rtstr1"));
                        }
                    }
                }

                //
                // Check for Approve/Disapprove
                //
                long maxCntSeqNum = 0;
                // The result supplies the cnt_seq_num used to pick the rows to check below. The
                // reason code from the field is part of the filter.
                cmd = "check rf invadj for max cntseq" +
                      "     where devcod = '" + escapeQuotes(display.getVariable("global.devcod")) + "' " +
                      "     and stoloc = '" + escapeQuotes(efInvadjloc.getText()) + "' " +
                      "     and wh_id  = '" + escapeQuotes(display.getVariable("global.wh_id")) + "' " +
                      "     and oprcod = '" + escapeQuotes(efOprcod.getText()) + "'" +
                      "     and cntbat = '" + escapeQuotes(efCntbat.getText()) + "'" +
                      "     and reacod = '" + escapeQuotes(efReacod.getText()) + "'";
                try {
                    rs = null;
                    retStatus = 0;
                    rs = session.executeDSQL(cmd);
                } catch (MocaException e) {
                    retStatus = e.getErrorCode();
                }

                // If the command fails, maxCntSeqNum stays 0 and the next query looks for rows
                // with sequence 0. The getInt value is widened from int to long.
                if (retStatus == 0 && rs != null) {
                    rs.next();
                    maxCntSeqNum = rs.getInt("cnt_seq_num");
                }

                // pendingAdjRs holds the pending-adjustment rows while the loop below reuses rs for each
                // threshold check. Sharing one variable would replace the rows being iterated with
                // the validation result partway through the loop.
                MocaResults pendingAdjRs = session.getGlobalMocaResults();
                try {
                    pendingAdjRs = null;
                    retStatus = 0;
                    // app_req_flg <> 1 limits the loop to rows not yet flagged for approval, so
                    // each pass flags only new rows.
                    cmd = "[select * from rf_invadj" +
                          "    where stoloc = '" + escapeQuotes(efInvadjloc.getText()) + "' " +
                          "   and cnt_seq_num = '" + maxCntSeqNum + "' " +
                          "   and wh_id     = '" +
                          escapeQuotes(display.getVariable("global.wh_id")) + "'    " +
                          "   and oprcod      = '" +
                          escapeQuotes(efOprcod.getText()) + "' " +
                          "   and devcod      = '" +
                          escapeQuotes(display.getVariable("global.devcod")) + "'" +
                          "   and app_req_flg  <> 1   ]";
                    pendingAdjRs = session.executeDSQL(cmd);
                } catch (MocaException e) {
                    retStatus = e.getErrorCode();
                }

                if (retStatus == 0 && pendingAdjRs != null) {
                    while (pendingAdjRs.next()) {
                        String prtClientId = "";
                        long invAdjQty = 0;

                        // The threshold check uses the size of the difference only, whether the
                        // count is over or under. For example, scanned 7 against untqty 10, or
                        // scanned 13 against 10, both give 3.
                        invAdjQty =
                                Math.abs(pendingAdjRs.getInt("scanned_qty") - pendingAdjRs.getInt("untqty"));
                        prtClientId = pendingAdjRs.getString("prt_client_id");

                        // Determine whether the user has permissions to approve the
                        // adjustment or whether the adjustment quantity is below the
                        // supervisor threshold
                        cmd =
                                "validate inventory adjustment for threshold" +
                                "     where wh_id = '" +
                                escapeQuotes(display.getVariable("global.wh_id")) + "'" +
                                "     and prtnum = '" + escapeQuotes(pendingAdjRs.getString("prtnum")) + "'" +
                                "     and prt_client_id = '" + escapeQuotes(prtClientId) + "'" +
                                "     and inv_adj_qty = " + invAdjQty + " " +
                                "     and usr_id = '" +
                                escapeQuotes(display.getVariable("global.usr_id")) + "'";

                        try {
                            rs = null;
                            retStatus = 0;
                            rs = session.executeDSQL(cmd);
                        } catch (MocaException e) {
                            retStatus = e.getErrorCode();
                        }

                        //
                        // If invadj threshold, get results from moca.
                        //
                        if (rs != null && retStatus == 0) {
                            // The validation command leaves its output in the session. getResults
                            // must run before the global results are reread, or rs would still
                            // hold the executeDSQL return value.
                            retStatus = CMtfUtil.getResults(display);
                            rs = session.getGlobalMocaResults();
                        }
                        // A failed threshold check reports the error and opens INV_ADJUST again.
                        // The loop then moves to the next row, and this row stays unflagged.
                        if (retStatus != 0) {
                            frmMain.displayErrorMessage();
                            newFrm = display.createFormLogic("INV_ADJUST");
                            newFrm.run();
                            continue;
                        }
                        else if (retStatus == 0) {
                            // The validation result comes from the global MOCA results read just
                            // above. When userallowed is 0 the row gets app_req_flg = 1. Rows with
                            // that flag are excluded from the cleanup deletes below and trigger
                            // the errInvAdjSupApp prompt.
                            if (CMtfUtil.verify(rs.getString("userallowed"), "0") == 1) {
                                try {
                                    // Update Adjustment
                                    rs = null;
                                    retStatus = 0;

                                    String subnumClause = "";
                                    String dtlnumClause = "";

                                    // The subnum and dtlnum conditions are added only when the row
                                    // has a value. A row with a null subnum or dtlnum is then
                                    // matched on the other keys alone, so all rows sharing those
                                    // keys are flagged together.
                                    if (pendingAdjRs.getString("subnum") != null) {
                                        subnumClause =
                                                " and subnum  =  '" + escapeQuotes(pendingAdjRs.getString("subnum")) + "' ";
                                    }
                                    if (pendingAdjRs.getString("dtlnum") != null) {
                                        dtlnumClause =
                                                " and dtlnum  =  '" + escapeQuotes(pendingAdjRs.getString("dtlnum")) + "' ";
                                    }

                                    // Only the row with the highest cnt_seq_num for the same
                                    // device, operation, warehouse, batch, part and client is
                                    // flagged. The subquery repeats subnumClause and dtlnumClause so
                                    // that the max is taken over the same row set as the outer
                                    // match.
                                    cmd =  "[update rf_invadj " +
                                            "            set app_req_flg = 1 " +
                                            "        where devcod='" +
                                            escapeQuotes(display.getVariable("global.devcod")) +
                                            "'   " +
                                            "   and oprcod='" +
                                            escapeQuotes(pendingAdjRs.getString("oprcod")) + "'  " +
                                            "   and wh_id='" +
                                            escapeQuotes(display.getVariable("global.wh_id")) +
                                            "'  " +
                                            "   and cntbat='" +
                                            escapeQuotes(pendingAdjRs.getString("cntbat")) +
                                            "'   " +
                                            subnumClause +
                                            dtlnumClause +
                                            "   and prtnum='" +
                                            escapeQuotes(pendingAdjRs.getString("prtnum")) + "'   " +
                                            "   and prt_client_id='" +
                                            escapeQuotes(pendingAdjRs.getString("prt_client_id")) +
                                            "' " +
                                            "   and cnt_seq_num= " +
                                            "(select max(cnt_seq_num) from rf_invadj " +
                                            " where devcod='" +
                                            escapeQuotes(display.getVariable("global.devcod")) +
                                            "'  " +
                                            "   and oprcod='" +
                                            escapeQuotes(pendingAdjRs.getString("oprcod")) + "' " +
                                            "   and wh_id='" +
                                            escapeQuotes(display.getVariable("global.wh_id")) +
                                            "' " +
                                            "   and cntbat='" +
                                            escapeQuotes(pendingAdjRs.getString("cntbat")) +
                                            "'   " +
                                            subnumClause +
                                            dtlnumClause +
                                            "   and prtnum='" +
                                            escapeQuotes(pendingAdjRs.getString("prtnum")) + "'   " +
                                            "   and prt_client_id='" +
                                            escapeQuotes(pendingAdjRs.getString("prt_client_id")) + "')" +
                                            "    " +
                                            " ]";

                                    rs = session.executeDSQL(cmd);
                                } catch (MocaException e) {
                                    retStatus = e.getErrorCode();
                                }
                            }
                        }
                    }
                }

                //
                // Check if any need to be approved
                //
                try
                {
                    rs = null;
                    retStatus = 0;
                    // A query that matches no row ends with an error code (the no-rows case that
                    // catch(-1403) absorbs elsewhere). So retStatus 0 here means at least one
                    // adjustment at this location is flagged with app_req_flg = 1.
                    cmd = "[select 'x' from rf_invadj                              where app_req_flg = 1                                and stoloc = '" +
                          escapeQuotes(efInvadjloc.getText()) +
                          "'                               and wh_id  = '" +
                          escapeQuotes(display.getVariable("global.wh_id")) + "']" ;
                    rs = session.executeDSQL(cmd) ;
                }
                catch(MocaException e)
                {
                    retStatus = e.getErrorCode() ;
                }
                // Any pending approval locks the location and suspends or nacks the work before
                // moving on to another form.
                if (retStatus == 0)
                {
                    frmMain.promptMessageAnyKey("errInvAdjSupApp");

                    //
                    // Change Status of Location
                    //
                    try
                    {
                        rs = null;
                        retStatus = 0;
                        // Sets locsts to L and cipflg to 1 for the counted location in this
                        // warehouse.
                        cmd = " [update locmst" +
                              "      set locsts = 'L'," +
                              "          cipflg = 1" +
                              "    where stoloc = '" + escapeQuotes(efInvadjloc.getText()) + "'" +
                              "     and wh_id  = '" + escapeQuotes(display.getVariable("global.wh_id")) + "']" ;
                        rs = session.executeDSQL(cmd) ;
                    }
                    catch(MocaException e)
                    {
                        retStatus = e.getErrorCode() ;
                    }
                    display.clearField("COUNT_AUDIT.stoloc");
                    display.clearField("COUNT_AUDIT.cntbat");
                    display.clearField("COUNT_AUDIT.dspstoloc");
                    if (display.getVariable("UNDIR_MAN_COUNT.cyccnt").equals("MANSUM"))
                    {
                        // An empty COUNT_AUDIT.reqnum skips the nack; otherwise it must be numeric
                        // text, because Integer.parseInt throws NumberFormatException on a
                        // non-numeric value. The work nack runs only for positive request numbers.
                        if (display.getVariable("COUNT_AUDIT.reqnum").length() > 0
                            && Integer.parseInt(display.getVariable("COUNT_AUDIT.reqnum")) > 0)
                        {
                            try
                            {
                                rs = null;
                                retStatus = 0;
                                // reqnum is placed into the command unquoted as a number. It is
                                // passed without escaping, so it must be numeric.
                                cmd = "process work nack " +
                                      "  where reqnum =  " + display.getVariable("COUNT_AUDIT.reqnum") +
                                      "    and wh_id  = '" + escapeQuotes(display.getVariable("global.wh_id")) + "'" ;
                                rs = session.executeDSQL(cmd) ;
                            }
                            catch(MocaException e)
                            {
                                retStatus = e.getErrorCode() ;
                            }
                        }
                        display.clearField("COUNT_AUDIT.reqnum");
                        display.setVariable("COUNT_AUDIT.stoloc_t", display.getVariable("COUNT_AUDIT.stoloc"));
                        display.clearField("COUNT_AUDIT.cntbat_t");
                        display.clearField("COUNT_AUDIT.sesnum");
                        display.clearField("COUNT_AUDIT.oprcod");
                        display.clearField("COUNT_AUDIT.sav_stoloc");
                        display.clearField("CYCLE_COUNT.inline_cnt");
                        newFrm = display.createFormLogic("UNDIR_MAN_COUNT") ;
                        newFrm.run() ;
                    }
                    else
                    {
                        String reqnum = "";
                        // A work queue request number of "0" means the queue has no request, so
                        // the COUNT_AUDIT value is used instead.
                        if (wmdMtf.getWrkQue().getReqNum().equals("0"))
                        {
                            reqnum = display.getVariable("COUNT_AUDIT.reqnum");
                        }
                        else
                        {
                            reqnum = wmdMtf.getWrkQue().getReqNum();
                        }
                        try
                        {
                            rs = session.executeDSQL("[update wrkque " +
                                                     "    set wrksts = 'SUSP' " +
                                                     " where reqnum = '" + escapeQuotes(reqnum) + "']") ;
                        }
                        catch(MocaException e)
                        {
                            retStatus = e.getErrorCode() ;
                        }
                        // In directed mode LOOK_WORK runs before COUNT_AUDIT.
                        if (display.getVariable("global.directed_mode").equals("Y"))
                        {
                            newFrm = display.createFormLogic("LOOK_WORK") ;
                            newFrm.run() ;
                        }
                        newFrm = display.createFormLogic("COUNT_AUDIT") ;
                        newFrm.run() ;
                    }
                }
            }

            //
            // Reset the location status for manual summary counts
            //
            if (display.getVariable("UNDIR_MAN_COUNT.cyccnt").equals("MANSUM"))
            {
                try
                {
                    rs = null;
                    retStatus = 0;
                    cmd = " reset location status " +
                          "     where stoloc = '" + escapeQuotes(efInvadjloc.getText()) + "' " +
                          "       and wh_id  = '" + escapeQuotes(display.getVariable("global.wh_id")) + "' ";
                    rs = session.executeDSQL(cmd) ;
                }
                catch(MocaException e)
                {
                    retStatus = e.getErrorCode() ;
                }
                if (retStatus != 0)
                {
                    frmMain.displayErrorMessage() ;
                }
            }

            // Count mode 0 only navigates. MANSUM takes precedence over the AUDIT process type.
            if (CMtfUtil.verify(efCntmod.getText(), "0") == 1)
            {
                if (display.getVariable("UNDIR_MAN_COUNT.cyccnt").equals("MANSUM"))
                {
                    display.clearField("COUNT_AUDIT.stoloc");
                    display.clearField("COUNT_AUDIT.cntbat");
                    display.clearField("COUNT_AUDIT.dspstoloc");
                    newFrm = display.createFormLogic("UNDIR_MAN_COUNT") ;
                    newFrm.run() ;
                }
                else if (display.getVariable("UNDIR_CYCLE_COUNT.process_typ").equals("AUDIT"))
                {
                    display.clearField("COUNT_AUDIT.stoloc");
                    display.clearField("COUNT_AUDIT.cntbat");
                    display.clearField("COUNT_AUDIT.dspstoloc");
                    newFrm = display.createFormLogic("UNDIR_CYCLE_COUNT") ;
                    newFrm.run() ;
                }
                else if (!display.getVariable("UNDIR_CYCLE_COUNT.process_typ").equals("AUDIT"))
                {
                    frmMain.formBack() ;
                }
            }

            // Count mode 3 compares the manual count, completes the count at the location, then
            // completes the batch's counts.
            if (CMtfUtil.verify(efCntmod.getText(), "3") == 1)
            {
                try
                {
                    rs = null;
                    retStatus = 0;
                    // oprcod is fixed to MANAUD, and cnttyp and cntmod come from UNDIR_MAN_COUNT
                    // variables rather than this form's fields. Both the count user and the
                    // modifying user are the current user.
                    cmd = " process manual count comparison " +
                          "  where cntbat = '" + escapeQuotes(efCntbat.getText()) + "'" +
                          "    and stoloc = '" + escapeQuotes(efInvadjloc.getText()) + "'" +
                          "    and wh_id = '" + escapeQuotes(display.getVariable("global.wh_id")) + "'" +
                          "    and end_loc_cnt = '" + escapeQuotes(display.getVariable("UNDIR_MAN_COUNT.end_loc_cnt")) + "'" +
                          "   and devcod = '" + escapeQuotes(display.getVariable("global.devcod")) + "'" +
                          "    and oprcod = '" + "MANAUD" + "'" +
                          "    and cnttyp = '" + escapeQuotes(display.getVariable("UNDIR_MAN_COUNT.cnttyp")) + "'" +
                          "    and cntmod = '" + escapeQuotes(display.getVariable("UNDIR_MAN_COUNT.cntmod")) + "'" +
                          "    and cnt_usr_id = '" + escapeQuotes(display.getVariable("global.usr_id")) + "'" +
                          "    and mod_usr_id = '" + escapeQuotes(display.getVariable("global.usr_id")) + "'" ;
                    rs = session.executeDSQL(cmd) ;
                }
                catch(MocaException e)
                {
                    retStatus = e.getErrorCode() ;
                }

                // A failed comparison is reported as stsDiscrepancyFound rather than as an error.
                // The count is still completed afterwards.
                if (retStatus != 0)
                    frmMain.promptMessageAnyKey("stsDiscrepancyFound") ;

                try
                {
                    rs = null;
                    retStatus = 0;
                    cmd = "complete count at location                                  where cntbat = '" +
                          escapeQuotes(efCntbat.getText()) +
                          "'                                    and stoloc = '" + escapeQuotes(efInvadjloc.getText()) +
                          "'                                    and usr_id = '" + escapeQuotes(display.getVariable("global.usr_id")) +
                          "'                                    and devcod = '" + escapeQuotes(display.getVariable("global.devcod")) +
                          "'                                    and cnttyp = '" + escapeQuotes(display.getVariable("UNDIR_MAN_COUNT.cnttyp")) +
                          "'                                   and wh_id  = '" + escapeQuotes(display.getVariable("global.wh_id")) + "' ";
                    rs = session.executeDSQL(cmd);
                }
                catch(MocaException e)
                {
                    retStatus = e.getErrorCode();
                }

                if (retStatus != 0)
                {
                    frmMain.displayErrorMessage() ;
                }
                else
                {
                    if (retStatus == 0)
                    {
                        try
                        {
                            rs = null;
                            retStatus = 0;
                            // reconcile_flg = 0 is part of the command. catch(-1403) makes a batch
                            // with nothing left to complete count as success.
                            cmd = "complete counts " +
                                  " where cntbat = '" + escapeQuotes(efCntbat.getText()) + "' and reconcile_flg = 0 catch(-1403)" ;
                            rs = session.executeDSQL(cmd) ;
                        }
                        catch(MocaException e)
                        {
                            retStatus = e.getErrorCode() ;
                        }
                        if (retStatus != 0)
                            frmMain.displayErrorMessage() ;
                    }
                }

                // These INV_ADJUST fields are cleared so that the next manual count starts without
                // the previous batch and location.
                display.clearField("INV_ADJUST.cntmod");
                display.clearField("INV_ADJUST.cntbat");
                display.clearField("INV_ADJUST.invadjloc");
                newFrm = display.createFormLogic("UNDIR_MAN_COUNT") ;
                newFrm.run() ;
            }

            //
            // Set Uncounted Loads As Zero Count
            //
            try
            {
                rs = null;
                retStatus = 0;
                // This runs on every path that reaches it, limited to the current count sequence
                // number from the form.
                cmd = "set uncounted loads as zero count                                   where cntbat      = '" +
                      escapeQuotes(efCntbat.getText()) +
                      "'                                     and stoloc      = '" + escapeQuotes(efInvadjloc.getText()) +
                      "'                                     and wh_id       = '" + escapeQuotes(display.getVariable("global.wh_id")) +
                      "'                                     and oprcod      = '" + escapeQuotes(efOprcod.getText()) +
                      "'                                     and devcod      = '" + escapeQuotes(display.getVariable("global.devcod")) +
                      "'                                    and cnt_seq_num = '" + escapeQuotes(efCntSeqNum.getText()) + "'";
                rs = session.executeDSQL(cmd);
            }
            catch(MocaException e)
            {
                retStatus = e.getErrorCode();
            }
            if (retStatus != 0)
            {
                frmMain.displayErrorMessage() ;
            }

            // Stores the 1-based position of the first M in the end-location-count text, or 0 when
            // there is none, because indexOf returns -1. For example, "ABM" gives 3 and "CT" gives
            // 0.
            efFndpos.setText(Integer.toString(efEndLocCnt.getText().indexOf("M",
                    Integer.parseInt("0")) + 1));

            // A nonzero position means an M was found. Answering 0 to the prompt returns here and
            // leaves the form as it is.
            if (CMtfUtil.verify(efFndpos.getText(), "0") == 0)
            {
                if (frmMain.promptMessageYN("dlgOkToCompleteAudit") == 0)
                {
                    return;
                }

                //
                // Perform Recount Comparison
                //
                try
                {
                    rs = null;
                    retStatus = 0;
                    // cnt_seq_num is sent as a quoted string taken from the form field.
                    cmd = "perform recount comparison where cntbat='" + escapeQuotes(efCntbat.getText()) + "' " +
                          "and stoloc='" + escapeQuotes(efInvadjloc.getText()) + "' and oprcod='" + escapeQuotes(efOprcod.getText()) + "' " +
                          "and devcod='" + escapeQuotes(display.getVariable("global.devcod")) + "' " +
                          "and cnt_seq_num='" + escapeQuotes(efCntSeqNum.getText()) + "' and " +
                          "wh_id='" + escapeQuotes(display.getVariable("global.wh_id")) + "'" ;
                    rs = session.executeDSQL(cmd) ;
                }
                catch(MocaException e)
                {
                    retStatus = e.getErrorCode() ;
                }
                // The completion steps below run only when the recount comparison ends with a
                // nonzero status. A zero status leaves this block without completing the count or
                // deleting anything.
                if (retStatus != 0)
                {
                    try
                    {
                        rs = null;
                        retStatus = 0;
                        // cnttyp comes from this form's field here, whereas the mode 3 completion
                        // takes it from UNDIR_MAN_COUNT.
                        cmd = "complete count at location where cntbat = '" + escapeQuotes(efCntbat.getText()) + "' " +
                              "and stoloc = '" + escapeQuotes(efInvadjloc.getText()) + "' and usr_id = '" +
                              escapeQuotes(display.getVariable("global.usr_id")) + "' and devcod = '" +
                              escapeQuotes(display.getVariable("global.devcod")) + "' and cnttyp = '" +
                              escapeQuotes(efCnttyp.getText()) + "' and wh_id = '" + escapeQuotes(display.getVariable("global.wh_id")) + "' ";
                        rs = session.executeDSQL(cmd) ;
                    }
                    catch(MocaException e)
                    {
                        retStatus = e.getErrorCode() ;
                    }
                    if (retStatus != 0)
                        frmMain.displayErrorMessage() ;
                    else
                    {
                        if (retStatus == 0)
                        {
                            try
                            {
                                rs = null;
                                retStatus = 0;
                                // This is a piped command. The first select feeds each pending
                                // rf_invadj row into the rf_seradj delete, where the @ values come
                                // from that row and @? is the status of the select. The second
                                // bracket then deletes the rf_invadj rows themselves. app_req_flg
                                // <> 1 keeps rows awaiting approval, cnt_seq_num != -1 keeps
                                // sequence -1 rows, and catch(-1403) turns the no-rows case into
                                // success.
                                cmd = "[select * from rf_invadj  where devcod = '" + escapeQuotes(display.getVariable("global.devcod")) +
                                      "'    and stoloc = '" + escapeQuotes(efInvadjloc.getText()) +
                                      "'    and wh_id  = '" + escapeQuotes(display.getVariable("global.wh_id")) +
                                      "'    and oprcod = '" + escapeQuotes(efOprcod.getText()) +
                                      "'    and app_req_flg <> 1     and cnt_seq_num != -1] catch (-1403)|" +
                                      "if (@? = 0){    [delete from rf_seradj      where devcod = @devcod         and stoloc = @stoloc        and wh_id = @wh_id         and lodnum = @lodnum         and subnum = @subnum         and dtlnum = @dtlnum        and seradj_id = @seradj_id] catch(-1403)};" +
                                      "[delete from rf_invadj  where devcod = '" + escapeQuotes(display.getVariable("global.devcod")) +
                                      "'     and stoloc = '" + escapeQuotes(efInvadjloc.getText()) +
                                      "'     and wh_id = '" + escapeQuotes(display.getVariable("global.wh_id")) +
                                      "'     and oprcod = '" + escapeQuotes(efOprcod.getText()) +
                                      "'     and app_req_flg <> 1     and cnt_seq_num != -1] catch (-1403)";
                                rs = session.executeDSQL(cmd);
                            }
                            catch(MocaException e)
                            {
                                retStatus = e.getErrorCode() ;
                            }
                            // Count mode is reset to 0 once the pending adjustments are cleared.
                            efCntmod.setText("0");
                            if (CMtfUtil.verify(display.getVariable("global.directed_mode"), "Y") == 1)
                            {
                                display.clearField("COUNT_AUDIT.stoloc");
                                display.clearField("COUNT_AUDIT.cntbat");
                                display.clearField("COUNT_AUDIT.dspstoloc");
                                // INV_ADJUST is recorded as the previous form before COMPLETE_WORK
                                // opens.
                                display.setVariable("INIT_POLICIES.prvfrm", "INV_ADJUST");
                                newFrm = display.createFormLogic("COMPLETE_WORK") ;
                                newFrm.run() ;
                            }
                            else if (CMtfUtil.verify(display.getVariable("global.directed_mode"), "Y") == 0)
                            {
                                // Outside both the AUDIT process type and MANSUM, the form goes
                                // back, opening COUNT_BACK first when its prvfrm field passes the
                                // length check.
                                if (!display.getVariable("UNDIR_CYCLE_COUNT.process_typ").equals("AUDIT") &&
                                    !display.getVariable("UNDIR_MAN_COUNT.cyccnt").equals("MANSUM"))
                                {
                                    if (!display.getVariable("UNDIR_CYCLE_COUNT.process_typ").equals("AUDIT"))
                                    {
                                        if (CMtfUtil.length(display.getEntryField("COUNT_BACK.prvfrm")) == 1)
                                        {
                                            newFrm = display.createFormLogic("COUNT_BACK") ;
                                            newFrm.run();
                                        }
                                        frmMain.formBack() ;
                                    }
                                }
                                else
                                {
                                    // The work request is completed with prcmod nomove only when
                                    // reqnum compares as different from "0". It is then set to "0"
                                    // so that a later pass does not complete it again.
                                    if (CMtfUtil.compare(display.getVariable("COUNT_AUDIT.reqnum"), "0") == 1)
                                    {
                                        try
                                        {
                                            rs = null;
                                            retStatus = 0;
                                            cmd = " complete work " +
                                                  "  where reqnum = " + display.getVariable("COUNT_AUDIT.reqnum") +
                                                  "    and prcmod = '" + "nomove" + "'" +
                                                  "    and wh_id =  '" + escapeQuotes(display.getVariable("global.wh_id")) + "'" +
                                                  "   and devcod =  '" + escapeQuotes(display.getVariable("global.devcod")) + "'" ;
                                            rs = session.executeDSQL(cmd) ;
                                        }
                                        catch(MocaException e)
                                        {
                                            retStatus = e.getErrorCode() ;
                                        }
                                        display.setVariable("COUNT_AUDIT.reqnum", "0");
                                    }
                                    display.clearField("COUNT_AUDIT.stoloc");
                                    display.clearField("COUNT_AUDIT.cntbat");
                                    display.clearField("COUNT_AUDIT.dspstoloc");
                                    if (CMtfUtil.length(display.getEntryField("COUNT_BACK.prvfrm")) == 1)
                                    {
                                        newFrm = display.createFormLogic("COUNT_BACK") ;
                                        newFrm.run();
                                    }
                                    if (display.getVariable("UNDIR_MAN_COUNT.cyccnt").equals("MANSUM"))
                                    {
                                        newFrm = display.createFormLogic("UNDIR_MAN_COUNT") ;
                                    }
                                    else
                                    {
                                        newFrm = display.createFormLogic("UNDIR_CYCLE_COUNT") ;
                                    }
                                    newFrm.run() ;
                                }
                            }
                        }
                    }
                }
            }

            // The adjustment method decides the rest: M writes the count and completes the audit,
            // and A completes the count at the location. The steps after these branches still run
            // on both paths.
            if (CMtfUtil.length(efAdjMthd) == 1)
            {
                if (CMtfUtil.verify(efAdjMthd.getText(), "M") == 1)
                {
                    if (frmMain.promptMessageYN("dlgOkToCompleteAudit") == 0)
                    {
                        // Answering 0 sends the user back into this form.
                        CMtfUtil.reenter(frmMain.getIdentifier());
                    }

                    try
                    {
                        rs = null;
                        retStatus = 0;
                        // Part, client and count group are part of the written count. cntgrp comes
                        // from COUNT_AUDIT.
                        cmd = "write count quantity for location " +
                              "    where devcod = '" + escapeQuotes(display.getVariable("global.devcod")) + "'" +
                              "     and cntbat = '" + escapeQuotes(efCntbat.getText()) + "'" +
                              "     and cnttyp = '" + escapeQuotes(efCnttyp.getText()) + "'" +
                              "     and stoloc = '" + escapeQuotes(efInvadjloc.getText()) + "'" +
                              "     and cnt_seq_num   = '" + escapeQuotes(efCntSeqNum.getText()) + "'" +
                              "     and oprcod        = '" + escapeQuotes(efOprcod.getText()) + "'" +
                              "     and cntgrp        = '" + escapeQuotes(display.getVariable("COUNT_AUDIT.cntgrp")) + "'" +
                              "     and usr_id        = '" + escapeQuotes(display.getVariable("global.usr_id")) + "'" +
                              "     and wh_id         = '" + escapeQuotes(display.getVariable("global.wh_id")) + "'" +
                              "     and prtnum        = '" + escapeQuotes(efPrtnum.getText()) + "'" +
                              "     and prt_client_id = '" + escapeQuotes(efPrtClientId.getText()) + "'" ;
                        rs = session.executeDSQL(cmd) ;
                    }
                    catch(MocaException e)
                    {
                        retStatus = e.getErrorCode() ;
                    }

                    if (retStatus != 0)
                    {
                        frmMain.displayErrorMessage() ;
                        CMtfUtil.reenter(frmMain.getIdentifier()) ;
                    }

                    // Any end-location-count value other than CT goes through the rf count audit
                    // completion.
                    if (CMtfUtil.verify(efEndLocCnt.getText(), "CT") == 0)
                    {
                        try
                        {
                            rs = null;
                            retStatus = 0;
                            cmd = " process rf count audit complete " +
                                  "  where devcod = '" + escapeQuotes(display.getVariable("global.devcod")) + "'" +
                                  "     and stoloc = '" + escapeQuotes(efInvadjloc.getText()) + "'" +
                                  "     and wh_id = '" + escapeQuotes(display.getVariable("global.wh_id")) + "'" +
                                  "    and cntbat = '" + escapeQuotes(efCntbat.getText()) + "'" +
                                  "     and oprcod = '" + escapeQuotes(efOprcod.getText()) + "'" +
                                  "    and cnttyp = '" + escapeQuotes(efCnttyp.getText()) + "'" +
                                  "     and sesnum = '" + escapeQuotes(display.getVariable("COUNT_AUDIT.sesnum")) + "' ";
                            rs = session.executeDSQL(cmd) ;
                        }
                        catch(MocaException e)
                        {
                            retStatus = e.getErrorCode() ;
                        }

                        // Error 11150 has its own path below. It discards the pending adjustments
                        // and suspends the work instead of re-entering the form. Any other nonzero
                        // status beeps, shows the error and re-enters.
                        if (retStatus != 0 && retStatus != 11150)
                        {
                            display.beep() ;
                            frmMain.displayErrorMessage() ;
                            CMtfUtil.reenter(frmMain.getIdentifier()) ;
                        }
                        // After the error is shown, the pending adjustments are removed, the work
                        // request is suspended, and COUNT_AUDIT opens again.
                        if (retStatus == 11150)
                        {
                            display.beep() ;
                            frmMain.displayErrorMessage() ;

                            try
                            {
                                rs = null;
                                retStatus = 0;
                                // Unlike the other cleanups in this method, this filter has no
                                // cnt_seq_num != -1 condition. Rows with sequence -1 are deleted
                                // here as well, and only rows with app_req_flg = 1 survive.
                                cmd = "[select * from rf_invadj  where devcod = '" + escapeQuotes(display.getVariable("global.devcod")) +
                                      "'    and stoloc = '" + escapeQuotes(efInvadjloc.getText()) +
                                      "'    and wh_id  = '" + escapeQuotes(display.getVariable("global.wh_id")) +
                                      "'    and oprcod = '" + escapeQuotes(efOprcod.getText()) +
                                      "'    and app_req_flg <> 1] catch (-1403)|" +
                                      "if (@? = 0){    [delete from rf_seradj      where devcod = @devcod         and stoloc = @stoloc        and wh_id = @wh_id         and lodnum = @lodnum         and subnum = @subnum         and dtlnum = @dtlnum        and seradj_id = @seradj_id] catch(-1403)};" +
                                      "[delete from rf_invadj  where devcod = '" + escapeQuotes(display.getVariable("global.devcod")) +
                                      "'     and stoloc = '" + escapeQuotes(efInvadjloc.getText()) +
                                      "'     and wh_id = '" + escapeQuotes(display.getVariable("global.wh_id")) +
                                      "'     and oprcod = '" + escapeQuotes(efOprcod.getText()) +
                                      "'     and app_req_flg <> 1] catch (-1403)";
                                rs = session.executeDSQL(cmd);
                            }
                            catch(MocaException e)
                            {
                                retStatus = e.getErrorCode() ;
                            }

                            String reqnum = "";
                            // Same request number choice as in the approval branch: the work queue
                            // value unless it is "0".
                            if (wmdMtf.getWrkQue().getReqNum().equals("0"))
                            {
                                reqnum = display.getVariable("COUNT_AUDIT.reqnum");
                            }
                            else
                            {
                                reqnum = wmdMtf.getWrkQue().getReqNum();
                            }
                            try
                            {
                                rs = session.executeDSQL("[update wrkque " +
                                                         "    set wrksts = 'SUSP' " +
                                                         " where reqnum = '" + escapeQuotes(reqnum) + "']") ;
                            }
                            catch(MocaException e)
                            {
                                retStatus = e.getErrorCode() ;
                            }
                            if (display.getVariable("global.directed_mode").equals("Y"))
                            {
                                newFrm = display.createFormLogic("LOOK_WORK") ;
                                newFrm.run() ;
                            }
                            newFrm = display.createFormLogic("COUNT_AUDIT") ;
                            newFrm.run() ;
                        }
                        else
                        {
                            frmMain.promptMessageAnyKey("stsAuditCompleted");
                        }
                    }

                    // For CT the count is completed at the location first. The recount check and
                    // the adjustment follow.
                    if (CMtfUtil.verify(efEndLocCnt.getText(), "CT") == 1)
                    {
                        try
                        {
                            rs = null;
                            retStatus = 0;
                            cmd = "complete count at location " +
                                  "  where cntbat = '" + escapeQuotes(efCntbat.getText()) + "' and stoloc = '" + escapeQuotes(efInvadjloc.getText()) + "' " +
                                  "  and usr_id = '" + escapeQuotes(display.getVariable("global.usr_id")) + "' and devcod = '" +
                                  escapeQuotes(display.getVariable("global.devcod")) + "' " +
                                  "  and cnttyp = '" + escapeQuotes(efCnttyp.getText()) + "' and wh_id = '" +
                                  escapeQuotes(display.getVariable("global.wh_id")) + "' ";
                            rs = session.executeDSQL(cmd) ;
                        }
                        catch(MocaException e)
                        {
                            retStatus = e.getErrorCode() ;
                        }
                        if (retStatus != 0)
                            frmMain.displayErrorMessage() ;

                        //
                        // Look for counts still waiting to be recounted
                        //
                        try
                        {
                            rs = null;
                            retStatus = 0;
                            cmd = " [Select 1 " +
                                  "    from cntwrk " +
                                  "   where cntbat = '" + escapeQuotes(efCntbat.getText()) + "' " +
                                  "     and stoloc = '" + escapeQuotes(efInvadjloc.getText()) + "' " +
                                  "     and wh_id = '" + escapeQuotes(display.getVariable("global.wh_id")) + "' " +
                                  "     and cntsts = 'R']" ;
                            rs = session.executeDSQL(cmd) ;
                        }
                        catch(MocaException e)
                        {
                            retStatus = e.getErrorCode() ;
                        }
                        // A nonzero status here normally means no cntwrk row at this location has
                        // status R. The inventory adjustment is posted only then; while a recount
                        // is still outstanding, no quantities are adjusted.
                        if (retStatus != 0)
                        {
                            try
                            {
                                rs = null;
                                retStatus = 0;
                                cmd = "adjust inventory quantities for count discrepancy " +
                                      "  where devcod = '" + escapeQuotes(display.getVariable("global.devcod")) + "' " +
                                      "and stoloc = '" + escapeQuotes(efInvadjloc.getText()) + "' " +
                                      "  and wh_id = '" + escapeQuotes(display.getVariable("global.wh_id")) + "' " +
                                      "and cntbat = '" + escapeQuotes(efCntbat.getText()) + "' " +
                                      "  and oprcod = '" + escapeQuotes(efOprcod.getText()) + "' " +
                                      "and sesnum = '" + escapeQuotes(display.getVariable("COUNT_AUDIT.sesnum")) + "'" ;
                                rs = session.executeDSQL(cmd) ;
                            }
                            catch(MocaException e)
                            {
                                retStatus = e.getErrorCode() ;
                            }
                            if (retStatus != 0)
                                frmMain.displayErrorMessage() ;
                        }
                    }

                    try
                    {
                        rs = null;
                        retStatus = 0;
                        // Rows flagged for approval survive this cleanup; rows of every other
                        // sequence number are removed.
                        cmd = "[select * from rf_invadj  where devcod = '" + escapeQuotes(display.getVariable("global.devcod")) +
                              "'    and stoloc = '" + escapeQuotes(efInvadjloc.getText()) +
                              "'    and wh_id  = '" + escapeQuotes(display.getVariable("global.wh_id")) +
                              "'    and oprcod = '" + escapeQuotes(efOprcod.getText()) +
                              "'    and app_req_flg <> 1] catch (-1403)|" +
                              "if (@? = 0){    [delete from rf_seradj      where devcod = @devcod         and stoloc = @stoloc        and wh_id = @wh_id         and lodnum = @lodnum         and subnum = @subnum         and dtlnum = @dtlnum        and seradj_id = @seradj_id] catch(-1403)};" +
                              "[delete from rf_invadj  where devcod = '" + escapeQuotes(display.getVariable("global.devcod")) +
                              "'     and stoloc = '" + escapeQuotes(efInvadjloc.getText()) +
                              "'     and wh_id = '" + escapeQuotes(display.getVariable("global.wh_id")) +
                              "'     and oprcod = '" + escapeQuotes(efOprcod.getText()) +
                              "'     and app_req_flg <> 1] catch (-1403)";
                        rs = session.executeDSQL(cmd);
                    }
                    catch(MocaException e)
                    {
                        retStatus = e.getErrorCode() ;
                    }
                    efCntmod.setText("0");
                    if (CMtfUtil.verify(display.getVariable("global.directed_mode"), "Y") == 1)
                    {
                        display.clearField("COUNT_AUDIT.reqnum");
                        display.clearField("COUNT_AUDIT.stoloc");
                        display.setVariable("COUNT_AUDIT.stoloc_t", display.getVariable("COUNT_AUDIT.stoloc"));
                        display.clearField("COUNT_AUDIT.cntbat");
                        display.clearField("COUNT_AUDIT.cntbat_t");
                        display.clearField("COUNT_AUDIT.sesnum");
                        display.clearField("COUNT_AUDIT.oprcod");
                        display.clearField("COUNT_AUDIT.sav_stoloc");
                        display.clearField("COUNT_AUDIT.dspstoloc");
                        display.clearField("CYCLE_COUNT.inline_cnt");
                        // A previous form of CNT_NEAR_ZERO is kept; any other value is replaced
                        // with INV_ADJUST.
                        if (! display.getVariable("INIT_POLICIES.prvfrm").equals("CNT_NEAR_ZERO"))
                        {
                            display.setVariable("INIT_POLICIES.prvfrm", "INV_ADJUST");
                        }

                        newFrm = display.createFormLogic("COMPLETE_WORK") ;
                        newFrm.run() ;
                    }
                    else if (CMtfUtil.verify(display.getVariable("global.directed_mode"), "Y") == 0)
                    {
                        // The back-out path applies only outside the AUDIT process type and when
                        // the form below this one on the stack is not COUNT_AUDIT.
                        if (!display.getVariable("UNDIR_CYCLE_COUNT.process_typ").equals("AUDIT") &&
                            !display.getPreviousFormOnStack().getIdentifier().equals("COUNT_AUDIT"))
                        {
                            if (!display.getVariable("UNDIR_CYCLE_COUNT.process_typ").equals("AUDIT"))
                            {
                                if (CMtfUtil.length(display.getEntryField("COUNT_BACK.prvfrm")) == 1)
                                {
                                    newFrm = display.createFormLogic("COUNT_BACK") ;
                                    newFrm.run();
                                }
                                frmMain.formBack() ;
                            }
                        }
                        else
                        {
                            // COMPLETE_WORK runs before reqnum is reset to "0", so it still sees
                            // the current request number.
                            if (CMtfUtil.compare(display.getVariable("COUNT_AUDIT.reqnum"), "0") == 1)
                            {
                                newFrm = display.createFormLogic("COMPLETE_WORK") ;
                                newFrm.run();
                                display.setVariable("COUNT_AUDIT.reqnum", "0");
                            }
                            // These UNDIR_CYCLE_COUNT values are set to empty strings, so the next
                            // cycle count starts with no location, batch or zone.
                            display.setVariable("UNDIR_CYCLE_COUNT.stoloc", "");
                            display.setVariable("UNDIR_CYCLE_COUNT.cntbat", "");
                            display.setVariable("UNDIR_CYCLE_COUNT.cntzon_id", "");
                            display.clearField("COUNT_AUDIT.reqnum");
                            display.clearField("COUNT_AUDIT.stoloc");
                            display.setVariable("COUNT_AUDIT.stoloc_t", display.getVariable("COUNT_AUDIT.stoloc"));
                            display.clearField("COUNT_AUDIT.cntbat");
                            display.clearField("COUNT_AUDIT.cntbat_t");
                            display.clearField("COUNT_AUDIT.sesnum");
                            display.clearField("COUNT_AUDIT.oprcod");
                            display.clearField("COUNT_AUDIT.sav_stoloc");
                            display.clearField("COUNT_AUDIT.dspstoloc");
                            display.clearField("CYCLE_COUNT.inline_cnt");
                            if (CMtfUtil.length(display.getEntryField("COUNT_BACK.prvfrm")) == 1)
                            {
                                newFrm = display.createFormLogic("COUNT_BACK") ;
                                newFrm.run() ;
                            }
                            frmMain.formBack() ;
                        }
                    }
                }

                // Method A completes the count at the location. Pending adjustments are deleted
                // only when that succeeds.
                if (CMtfUtil.verify(efAdjMthd.getText(), "A") == 1)
                {
                    try
                    {
                        rs = null;
                        retStatus = 0;
                        cmd = "complete count at location where cntbat = '" + escapeQuotes(efCntbat.getText()) + "' " +
                              "and stoloc = '" + escapeQuotes(efInvadjloc.getText()) + "' and usr_id = '" +
                              escapeQuotes(display.getVariable("global.usr_id")) + "' and devcod = '" + escapeQuotes(display.getVariable("global.devcod")) +
                              "' " +
                              "and cnttyp = '" + escapeQuotes(efCnttyp.getText()) + "' and wh_id = '" + escapeQuotes(display.getVariable("global.wh_id")) +
                              "' ";
                        rs = session.executeDSQL(cmd);
                    }
                    catch(MocaException e)
                    {
                        retStatus = e.getErrorCode() ;
                    }
                    if (retStatus != 0)
                    {
                        frmMain.displayErrorMessage() ;
                    }
                    else if (retStatus == 0)
                    {
                        try
                        {
                            rs = null;
                            retStatus = 0;
                            cmd = "[select * from rf_invadj  where devcod = '" + escapeQuotes(display.getVariable("global.devcod")) +
                                  "'    and stoloc = '" + escapeQuotes(efInvadjloc.getText()) +
                                  "'    and wh_id  = '" + escapeQuotes(display.getVariable("global.wh_id")) +
                                  "'    and oprcod = '" + escapeQuotes(efOprcod.getText()) +
                                  "'    and app_req_flg <> 1     and cnt_seq_num != -1] catch (-1403)|" +
                                  "if (@? = 0){    [delete from rf_seradj      where devcod = @devcod         and stoloc = @stoloc        and wh_id = @wh_id         and lodnum = @lodnum         and subnum = @subnum         and dtlnum = @dtlnum        and seradj_id = @seradj_id] catch(-1403)};" +
                                  "[delete from rf_invadj  where devcod = '" + escapeQuotes(display.getVariable("global.devcod")) +
                                  "'     and stoloc = '" + escapeQuotes(efInvadjloc.getText()) +
                                  "'     and wh_id = '" + escapeQuotes(display.getVariable("global.wh_id")) +
                                  "'     and oprcod = '" + escapeQuotes(efOprcod.getText()) +
                                  "'     and app_req_flg <> 1     and cnt_seq_num != -1] catch (-1403)";
                            rs = session.executeDSQL(cmd);
                        }
                        catch(MocaException e)
                        {
                            retStatus = e.getErrorCode() ;
                        }
                        efCntmod.setText("0");
                        if (CMtfUtil.verify(display.getVariable("global.directed_mode"), "Y") == 1)
                        {
                            display.clearField("COUNT_AUDIT.stoloc");
                            display.clearField("COUNT_AUDIT.cntbat");
                            display.clearField("COUNT_AUDIT.dspstoloc");
                            display.setVariable("INIT_POLICIES.prvfrm", "INV_ADJUST");
                            newFrm = display.createFormLogic("COMPLETE_WORK") ;
                            newFrm.run() ;
                        }
                        else if (CMtfUtil.verify(display.getVariable("global.directed_mode"), "Y") == 0)
                        {
                            if (!display.getVariable("COUNT_AUDIT.reqnum").equals("0"))
                            {
                                try
                                {
                                    rs = null;
                                    // A failure of complete work is swallowed, and retStatus is
                                    // not updated. The COUNT_AUDIT fields are cleared either way.
                                    cmd = " complete work " +
                                          "  where reqnum = " + display.getVariable("COUNT_AUDIT.reqnum") +
                                          " and prcmod = '" + "nomove" + "'" +
                                          " and wh_id = '" + escapeQuotes(display.getVariable("global.wh_id")) + "'" +
                                          " and devcod = '" + escapeQuotes(display.getVariable("global.devcod")) + "'" ;
                                    rs = session.executeDSQL(cmd) ;
                                }
                                catch(MocaException e)
                                {
                                }
                                display.clearField("COUNT_AUDIT.stoloc");
                                display.clearField("COUNT_AUDIT.cntbat");
                                display.clearField("COUNT_AUDIT.dspstoloc");
                            }
                            // MANSUM takes precedence; the process type is checked only when the
                            // count is not MANSUM.
                            if (display.getVariable("UNDIR_MAN_COUNT.cyccnt").equals("MANSUM"))
                            {
                                display.clearField("COUNT_AUDIT.stoloc");
                                display.clearField("COUNT_AUDIT.cntbat");
                                display.clearField("COUNT_AUDIT.dspstoloc");
                                newFrm = display.createFormLogic("UNDIR_MAN_COUNT") ;
                                newFrm.run() ;
                            }
                            else if (display.getVariable("UNDIR_CYCLE_COUNT.process_typ").equals("AUDIT"))
                            {
                                display.clearField("COUNT_AUDIT.stoloc");
                                display.clearField("COUNT_AUDIT.cntbat");
                                display.clearField("COUNT_AUDIT.dspstoloc");
                                if (CMtfUtil.length(display.getEntryField("COUNT_BACK.prvfrm")) == 1)
                                {
                                    newFrm = display.createFormLogic("COUNT_BACK") ;
                                    newFrm.run();
                                }
                                newFrm = display.createFormLogic("UNDIR_CYCLE_COUNT") ;
                                newFrm.run() ;
                            }
                            else if (!display.getVariable("UNDIR_CYCLE_COUNT.process_typ").equals("AUDIT"))
                            {
                                if (CMtfUtil.length(display.getEntryField("COUNT_BACK.prvfrm")) == 1)
                                {
                                    newFrm = display.createFormLogic("COUNT_BACK") ;
                                    newFrm.run();
                                }
                                frmMain.formBack() ;
                            }
                        }
                    }
                }
            }

            // The count quantity is written on every path that reaches this point. A failure
            // re-enters the form.
            try
            {
                rs = null;
                retStatus = 0;
                cmd = "write count quantity for location " +
                      "    where devcod = '" + escapeQuotes(display.getVariable("global.devcod")) + "'" +
                      "      and cntbat        = '" + escapeQuotes(efCntbat.getText()) + "'" +
                      "      and cnttyp        = '" + escapeQuotes(efCnttyp.getText()) + "'" +
                      "      and stoloc        = '" + escapeQuotes(efInvadjloc.getText()) + "'" +
                      "      and cnt_seq_num   = '" + escapeQuotes(efCntSeqNum.getText()) + "'" +
                      "      and oprcod        = '" + escapeQuotes(efOprcod.getText()) + "'" +
                      "      and cntgrp        = '" + escapeQuotes(display.getVariable("COUNT_AUDIT.cntgrp")) + "'" +
                      "      and usr_id        = '" + escapeQuotes(display.getVariable("global.usr_id")) + "'" +
                      "      and wh_id         = '" + escapeQuotes(display.getVariable("global.wh_id")) + "'" +
                      "      and prtnum        = '" + escapeQuotes(efPrtnum.getText()) + "'" +
                      "      and prt_client_id = '" + escapeQuotes(efPrtClientId.getText()) + "'" ;
                rs = session.executeDSQL(cmd) ;
            }
            catch(MocaException e)
            {
                retStatus = e.getErrorCode() ;
            }

            if (retStatus != 0)
            {
                frmMain.displayErrorMessage() ;
                CMtfUtil.reenter(frmMain.getIdentifier()) ;
            }

            // With no adjustment method, every rf_invadj row for this batch, device, location and
            // warehouse is deleted. Unlike the other cleanups, this delete filters on neither
            // oprcod nor app_req_flg.
            if (CMtfUtil.length(efAdjMthd) == 0)
            {
                try
                {
                    rs = null;
                    retStatus = 0;
                    cmd = "[delete from rf_invadj where cntbat = '" + escapeQuotes(efCntbat.getText()) + "' " +
                          "and devcod = '" + escapeQuotes(display.getVariable("global.devcod")) + "' " +
                          "and stoloc = '" + escapeQuotes(efInvadjloc.getText()) + "' " +
                          "and wh_id = '" + escapeQuotes(display.getVariable("global.wh_id")) + "' ]";
                    rs = session.executeDSQL(cmd) ;
                }
                catch(MocaException e)
                {
                    retStatus = e.getErrorCode() ;
                }
                if (retStatus != 0)
                {
                    frmMain.displayErrorMessage() ;
                }
                else if (retStatus == 0)
                {
                    efCntmod.setText("0");
                    if (CMtfUtil.verify(display.getVariable("global.directed_mode"), "Y") == 1)
                    {
                        display.clearField("COUNT_AUDIT.stoloc");
                        display.clearField("COUNT_AUDIT.cntbat");
                        display.clearField("COUNT_AUDIT.dspstoloc");
                        display.setVariable("INIT_POLICIES.prvfrm", "INV_ADJUST");
                        newFrm = display.createFormLogic("COMPLETE_WORK") ;
                        newFrm.run() ;
                    }
                    else if (CMtfUtil.verify(display.getVariable("global.directed_mode"), "Y") == 0)
                    {
                        if (!display.getVariable("COUNT_AUDIT.reqnum").equals("0"))
                        {
                            try
                            {
                                rs = null;
                                // reqnum is placed into the command unquoted. Any failure is
                                // ignored before the fields are cleared.
                                cmd = " complete work " +
                                      "  where reqnum = " + display.getVariable("COUNT_AUDIT.reqnum") +
                                      "    and prcmod = '" + "nomove" + "'" +
                                      "    and wh_id = '" + escapeQuotes(display.getVariable("global.wh_id")) + "'" +
                                      "   and devcod = '" + escapeQuotes(display.getVariable("global.devcod")) + "'" ;
                                rs = session.executeDSQL(cmd) ;
                            }
                            catch(MocaException e)
                            {
                            }
                            display.clearField("COUNT_AUDIT.stoloc");
                            display.clearField("COUNT_AUDIT.cntbat");
                            display.clearField("COUNT_AUDIT.dspstoloc");
                        }
                        // The AUDIT check below is not an else branch, so a MANSUM count can also
                        // run the AUDIT or the back-out navigation.
                        if (display.getVariable("UNDIR_MAN_COUNT.cyccnt").equals("MANSUM"))
                        {
                            display.clearField("COUNT_AUDIT.stoloc");
                            display.clearField("COUNT_AUDIT.cntbat");
                            display.clearField("COUNT_AUDIT.dspstoloc");
                            newFrm = display.createFormLogic("UNDIR_MAN_COUNT") ;
                            newFrm.run() ;
                        }
                        if (display.getVariable("UNDIR_CYCLE_COUNT.process_typ").equals("AUDIT"))
                        {
                            display.clearField("COUNT_AUDIT.stoloc");
                            display.clearField("COUNT_AUDIT.cntbat");
                            display.clearField("COUNT_AUDIT.dspstoloc");
                            if (CMtfUtil.length(display.getEntryField("COUNT_BACK.prvfrm")) == 1)
                            {
                                newFrm = display.createFormLogic("COUNT_BACK") ;
                                newFrm.run();
                            }
                            newFrm = display.createFormLogic("UNDIR_CYCLE_COUNT") ;
                            newFrm.run() ;
                        }
                        else if (!display.getVariable("UNDIR_CYCLE_COUNT.process_typ").equals("AUDIT"))
                        {
                            if (CMtfUtil.length(display.getEntryField("COUNT_BACK.prvfrm")) == 1)
                            {
                                newFrm = display.createFormLogic("COUNT_BACK") ;
                                newFrm.run();
                            }
                            frmMain.formBack() ;
                        }
                    }
                }
            }
        }
    }

	/**
	 * Advances to the next uncounted row. Position is kept in the "rfadj_bm" bookmark, so each
	 * press resumes where the last one stopped.
	 */
	private class FkeyNextCommand extends ACommand
	{
		private static final long serialVersionUID = 0L;

		public FkeyNextCommand()
		{
			super("cmdFkeyNext", "FkeyNext", "lblFkeyNext",'2');
		}

		@Override
		public void execute(IContainer _container)
		{
			MocaResults rs     = session.getGlobalMocaResults();
			MocaResults countedRs    = null;
			int         retStatus = 0;
			String      sql    = "";

			// Only a restore that returns 0 lets the loop run. The global results are read again
			// afterwards because the restore may replace them.
			retStatus = CMtfUtil.restoreBookMark(display, "rfadj_bm");
			rs = session.getGlobalMocaResults();
			DateFormat  df     = new SimpleDateFormat("yyyyMMddHHmmss");
			// Cleared first so no identifier from the previous row survives if no eligible row is
			// found.
			efInvid.clear();
			efSavPrtnum.clear();
			efSavPrtClientId.clear();
			if (rs != null && retStatus == 0)
			{
				while (rs.next())
				{
					// Rebuilt for each row. It holds only the load, subload and detail filters
					// that this row has.
					sql = "";
					if (rs.getString("lodnum") != null && rs.getString("lodnum").length() > 0)
					{
						efLodnum.setText(rs.getString("lodnum"));
						sql = sql + " and lodnum = '" + quoteLiteral(efLodnum.getText()) + "'";
					}
					else
					{
						efLodnum.clear();
					}
					if (rs.getString("subnum") != null && rs.getString("subnum").length() > 0)
					{
						efSubnum.setText(rs.getString("subnum"));
						sql = sql + " and subnum = '" + quoteLiteral(efSubnum.getText()) + "'";
					}
					else
					{
						efSubnum.clear();
					}
					if (rs.getString("dtlnum") != null && rs.getString("dtlnum").length() > 0)
					{
						efDtlnum.setText(rs.getString("dtlnum"));
						sql = sql + " and dtlnum = '" + quoteLiteral(efDtlnum.getText()) + "'";
					}
					else
					{
						efDtlnum.clear();
					}
					// Unlike the three identifiers above, these fields keep their earlier value
					// when the row's column is null or empty.
					if (rs.getString("prtnum") != null && rs.getString("prtnum").length() > 0)
					{
						efPrtnum.setText(rs.getString("prtnum"));
						setPrtnumIndicator();
					}
					if (rs.getString("prt_client_id") != null && rs.getString("prt_client_id").length() > 0)
					{
						efPrtClientId.setText(rs.getString("prt_client_id"));
					}
					if (rs.getString("invsts") != null && rs.getString("invsts").length() > 0)
					{
						efInvsts.setText(rs.getString("invsts"));
					}
					if (rs.getString("lotnum") != null && rs.getString("lotnum").length() > 0)
					{
						efLotnum.setText(rs.getString("lotnum"));
					}
					final String supLotnum = rs.getString("sup_lotnum");
					if (supLotnum != null && !supLotnum.isEmpty())
					{
					    efSupLotnum.setText(supLotnum);
					}
					if (rs.getString("orgcod") != null && rs.getString("orgcod").length() > 0)
					{
						efOrgcod.setText(rs.getString("orgcod"));
					}
					if (rs.getString("mandte") != null && rs.getString("mandte").length() > 0)
					{
						// The raw value is kept for display. The 14-digit yyyyMMddHHmmss form is
						// passed to to_date in the counted-row query.
						efMocaMandte.setText(df.format(rs.getDateTime("mandte")));
						efMandte.setText(rs.getString("mandte"));
					}
					if (rs.getString("expire_dte") != null && rs.getString("expire_dte").length() > 0)
					{
						efMocaExpiredte.setText(df.format(rs.getDateTime("expire_dte")));
						efExpiredte.setText(rs.getString("expire_dte"));
					}
					if (rs.getString("revlvl") != null && rs.getString("revlvl").length() > 0)
					{
						efRevlvl.setText(rs.getString("revlvl"));
					}
					if (rs.getString("untcas") != null && rs.getString("untcas").length() > 0)
					{
						efUntcas.setText(rs.getString("untcas"));
					}
					if (rs.getString("untpak") != null && rs.getString("untpak").length() > 0)
					{
						efUntpak.setText(rs.getString("untpak"));
					}
					if (rs.getString("untqty") != null && rs.getString("untqty").length() > 0)
					{
						efTotUntqty.setText(rs.getString("untqty"));
					}
					if (rs.getString("catch_qty") != null && rs.getString("catch_qty").length() > 0)
					{
						efCatchQty.setText(rs.getString("catch_qty"));
					}
					if (rs.getString("scanned_qty") != null && rs.getString("scanned_qty").length() > 0)
					{
						display.setVariable("global.inv_adjust_scanned_qty", rs.getString("scanned_qty"));
					}
					if (rs.getString("scanned_ctch_qty") != null && rs.getString("scanned_ctch_qty").length() > 0)
					{
						efScannedCtchQty.setText(rs.getString("scanned_ctch_qty"));
					}
					if (rs.getString("audit_lvl") != null && rs.getString("audit_lvl").length() > 0)
					{
						efAuditLvl.setText(rs.getString("audit_lvl"));
					}
					if (rs.getString("age_pflnam") != null && rs.getString("age_pflnam").length() > 0)
					{
						efAgePflnam.setText(rs.getString("age_pflnam"));
					}
					if (rs.getString("catch_cod") != null && rs.getString("catch_cod").length() > 0)
					{
						efCatchCod.setText(rs.getString("catch_cod"));
					}
					if (rs.getString("catch_unttyp") != null && rs.getString("catch_unttyp").length() > 0)
					{
						efCatchUnttyp.setText(rs.getString("catch_unttyp"));
					}
					if (rs.getString("dte_code") != null && rs.getString("dte_code").length() > 0)
					{
						efDteCod.setText(rs.getString("dte_code"));
					}
					if (rs.getString("adj_ref1") != null && rs.getString("adj_ref1").length() > 0)
					{
						efAdjRef1.setText(rs.getString("adj_ref1"));
					}
					if (rs.getString("adj_ref2") != null && rs.getString("adj_ref2").length() > 0)
					{
						efAdjRef2.setText(rs.getString("adj_ref2"));
					}
					if (rs.getString("reacod") != null && rs.getString("reacod").length() > 0)
					{
						efReacod.setText(rs.getString("reacod"));
					}
					try
					{
						// Reset so that a failed query leaves null rather than the previous row's
						// result. A failure is then treated as "not counted".
						countedRs = null;
						// Looks for an existing count (cnt_seq_num > 0) of this exact inventory by
						// this device and operator. The nvl to '----' makes two null dates compare
						// equal.
						countedRs = session.executeDSQL("[" +
							"select 'x'" +
							"   from rf_invadj" +
							"  where devcod='" + quoteLiteral(display.getVariable("global.devcod")) + "'" +
							"  and stoloc='" + quoteLiteral(efInvadjloc.getText()) + "'" +
							"  and oprcod='" + quoteLiteral(efOprcod.getText()) + "'" +
							"  and wh_id='" + quoteLiteral(display.getVariable("global.wh_id")) + "'" +
							"  and cntbat='" + quoteLiteral(efCntbat.getText()) + "'" +
							"  "+sql+"" +
							"  and prtnum = '" + quoteLiteral(efPrtnum.getText()) + "'" +
							" and cnt_seq_num > 0" +
							"  and lotnum = '"+quoteLiteral(efLotnum.getText())+"'"
							+ " and sup_lotnum = '"+quoteLiteral(efSupLotnum.getText())+"'"
							+ " and orgcod = '"+quoteLiteral(efOrgcod.getText())+"'"
							+" and revlvl = '"+quoteLiteral(efRevlvl.getText())+"'" +
						" and nvl(to_char(mandte),'----') = " +
						"      nvl(to_char(to_date('" + quoteLiteral(efMocaMandte.getText()) + "')),'----') " +
						"  and nvl(to_char(expire_dte),'----') = " +
						"      nvl(to_char(to_date('" + quoteLiteral(efMocaExpiredte.getText()) + "')),'----') ]");
					}
					catch (MocaException e)
					{
					}
					// An already counted row is skipped: the row number advances and the fields
					// and flags are cleared. If every remaining row is counted, retStatus stays
					// -1403 and nothing is shown.
					if (countedRs != null && countedRs.next() == true)
					{
						// The row is already counted: clear it and move on to the next one
						efRownum.addString("1");

						efActualInvid.clear();
						efInvid.clear();
						efPrtnum.clear();
						efPrtdsc.clear();
						efPrtClientId.clear();
						efLotnum.clear();
						efSupLotnum.clear();
						efOrgcod.clear();
						efRevlvl.clear();
						efInvsts.clear();
						efUntcas.clear();
						efUntpak.clear();
						efMandte.clear();
						efExpiredte.clear();
						efMocaMandte.clear();
						efMocaExpiredte.clear();
						efCatchQty.clear();
						efScannedCtchQty.clear();
						efTotUntqty.clear();

						lotflg         = false;
						sup_lot_flg          = false;
						orgflg         = false;
						revflg         = false;
						mandteflg      = false;
						expire_dteflg  = false;
						setFieldState();
						retStatus = WMDErrors.eDB_NO_ROWS_AFFECTED;
					}
					else
					{
						retStatus = 0;
						break;
					}
				}
			}
			// Reached only when a row was found or the loop never ran with an error status.
			if (retStatus == 0)
			{
				// Saves the cursor at this row so the next press continues after it.
				session.addBookMark("rfadj_bm", rs);
				efRownum.addString("1");
				// Later checks override earlier ones, so detail wins over subload, which wins over
				// load.
				if (CMtfUtil.length(efLodnum) == 1)
				{
					efInvid.setText(efLodnum.getText());
				}
				if (CMtfUtil.length(efSubnum) == 1)
				{
					efInvid.setText(efSubnum.getText());
				}
				if (CMtfUtil.length(efDtlnum) == 1)
				{
					efInvid.setText(efDtlnum.getText());
				}
				try
				{
					rs = null;
					retStatus = 0;
					rs = session.executeDSQL("get rf part description into :prtdsc" +
					" where prtnum = '" + quoteLiteral(efPrtnum.getText()) + "'" +
					" and prt_client_id = '" + quoteLiteral(efPrtClientId.getText()) + "'" +
					" and wh_id = '" + quoteLiteral(display.getVariable("global.wh_id")) + "'" );
				}
				catch (MocaException e)
				{
					// Keeping the error code prevents the description results from being read.
					retStatus = e.getErrorCode();
				}
				if (rs != null && retStatus == 0)
				{
					retStatus = CMtfUtil.getResults(display);
					rs = session.getGlobalMocaResults();
				}
				// Only the exact results 1 and 0 change field state. When the result is 1, the
				// catch quantity is shown read-only and the scanned catch quantity can be entered.
				// When it is 0, both are hidden.
				if (CMtfUtil.verify(efCatchCod.getText(), "R") == 1)
				{
					efCatchQty.setEnabled(false);
					efCatchQty.setVisible(true);
					efCatchQty.setEntryRequired(false);

					efScannedCtchQty.setEnabled(true);
					efScannedCtchQty.setVisible(true);
					efScannedCtchQty.setEntryRequired(false);
				}
				else if (CMtfUtil.verify(efCatchCod.getText(), "R") == 0)
				{
					efCatchQty.setVisible(false);
					efScannedCtchQty.setVisible(false);
				}
				// Remembers which part and client are on screen.
				efSavPrtnum.setText(efPrtnum.getText());
				efSavPrtClientId.setText(efPrtClientId.getText());
			}

			// Row number equal to row count means the list is used up. The uncounted inventory
			// (cnt_seq_num = 0) is then loaded again. The counts are compared as text, and "0"
			// means no list is loaded.
			if (efNumrows.getText().equals(efRownum.getText()) &&
			!efNumrows.getText().equals("0"))
			{
				efNumrows.setText("0");
				efRownum.setText("0");
				try
				{
					rs = null;
					retStatus = 0;
					rs = session.executeDSQL("list inventory for rf adjustment where stoloc = '" + quoteLiteral(efInvadjloc.getText()) + "' and devcod = '" + quoteLiteral(display.getVariable("global.devcod")) + "' and oprcod = '" + quoteLiteral(efOprcod.getText()) + "' and cnt_seq_num = 0 ");
				}
				catch (MocaException e)
				{
					retStatus = e.getErrorCode();
				}
				if (rs != null && retStatus == 0)
				{
					session.addBookMark("rfadj_bm", rs);
					// If the query fails, the count stays "0" and Next is disabled below.
					efNumrows.setText(Integer.toString(rs.getRowCount()));

				}
				if (!efNumrows.getText().equals("0"))
				{
					cmdFkeyNext.setEnabled(true);
				}
				else
				{
					cmdFkeyNext.setEnabled(false);
				}
			}

		}
	}

	/**
	* Shows the part number indicator when the part number is wider than its field.
	*/
	private void setPrtnumIndicator()
	{
		// Compares the character count with the field width in the same units the field reports.
		if (efPrtnum.getText().length() > efPrtnum.getWidth())
		{
			efPrtnumInd.setVisible(true);
		}
		else
		{
			efPrtnumInd.setVisible(false);
		}
	}

	/**
	* Doubles single quotes so the value can be placed inside a quoted literal.
	*/
	private static String quoteLiteral(Object value)
	{
		// Null becomes the text "null". For example, a'b becomes a''b.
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
                    if (e.getErrorCode() != WMDErrors.eINT_RECOVER_FROM_LOST_DISABLED) {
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

    // ========================================================================
    // ==============================Action classes============================
    // ========================================================================

    private class PrtClientIdActions extends CWidgetActionAdapter
    {

        /**
         * Returns true to accept the client id. Every rejection returns CMtfUtil.reenter("") so
         * the cursor stays on the field.
         */
        @Override
        public boolean onFieldExit(IInteractiveWidget ef) throws Exception
        {
            // process the part client id exit
            AFormLogic newFrm = null;

            MocaResults rs = session.getGlobalMocaResults();
            int retStatus = 0;
            String udiaclause = "";
            boolean result = false;

            // An empty part number rejects the client id as well and clears it. Only a length of 1
            // runs the translation block. Any other nonzero result skips to the adjustment flag
            // lookup.
            if (CMtfUtil.length(efPrtnum) == 0)
            {
                display.beep();
                frmMain.promptMessageAnyKey("errInvalidPrtnumClientid");
                display.clearField("prt_client_id");
                return CMtfUtil.reenter("");
            }

            if (CMtfUtil.length(efPrtnum) == 1)
            {

                // A client id that does not verify against the value saved on the last successful
                // exit forces a full reload, even when the part number is unchanged.
                if (CMtfUtil.verify(efPrtClientId.getText(), efSavPrtClientId.getText()) == 0)
                    efPrtnumchg.setText("1");

                // The translate, populate and duplicate logic runs only while efPrtnumchg verifies
                // as "1". Lines 559 and 572 set it back to "0", so leaving the field again with
                // the same part skips straight to the adjustment flag lookup.
                if (CMtfUtil.verify(efPrtnumchg.getText(), "1") == 1)
                {
                    // Translate part number to something IM understands
                    try
                    {
                        // rs and retStatus are reset before every call. A thrown MocaException
                        // then leaves rs null, and the stale result of an earlier query is never
                        // read as this one's.
                        rs = null;
                        retStatus = 0;

                        rs = session.executeDSQL("get translated part number into :tmpfld, "
                                + ":trn_prtnum, :trn_prt_client_id where inpval='"
                                + escapeQuotes(efPrtnum.getText()) +
                                "' and prt_client_id='" + escapeQuotes(efPrtClientId.getText())
                                + "' and wh_id = '" + escapeQuotes(display.getVariable("global.wh_id")) + "'");
                    }
                    catch (MocaException e)
                    {
                        retStatus = e.getErrorCode();
                    }
                    if (rs != null && retStatus == 0)
                    {
                        // efTrnPrtnum and efTrnPrtClientId are read right after this step, so they
                        // must be filled here from the translated row.
                        retStatus = CMtfUtil.getResults(display);
                        rs = session.getGlobalMocaResults();
                    }
                    if (retStatus != 0)
                    {
                        display.beep();
                        frmMain.promptMessageAnyKey("errInvalidPrtnumClientid");
                        return CMtfUtil.reenter("");
                    }

                    // successful part, so move translated part number to prtnum
                    efPrtnum.setText(efTrnPrtnum.getText());
                    setPrtnumIndicator();
                    efPrtClientId.setText(efTrnPrtClientId.getText());
                    // Row paging restarts at row 1 of 0 until the bookmark count below replaces
                    // numrows.
                    efNumrows.setText("0");
                    efRownum.setText("1");
                    efLotnum.clear();
                    efSupLotnum.clear();
                    efOrgcod.clear();
                    efRevlvl.clear();
                    efMandte.clear();
                    efExpiredte.clear();
                    // A false result means no inventory matched. The operator is then offered the
                    // identify form to add it, instead of the duplicate checks.
                    result = populateForm();
                    if (result)
                    {
                        // The same UDIA clause is appended to both the select and the delete, so
                        // both statements match the same rows.
                        udiaclause = wmdMtf.getUdia().getUDIAWhereList(display, "UDIA_DISPLAY", true);

                        // check to see any duplicates for this part
                        // already exist or not
                        try
                        {
                            rs = null;
                            retStatus = 0;
                            // This duplicate check keys on device, location, operation code,
                            // warehouse, count batch, part, sequence and every lot, origin,
                            // revision and date attribute. The scanned id may match the load, sub
                            // or detail column, or the row may carry none of the three. Both dates
                            // go through nvl with '----', so an empty date on the form matches a
                            // null date column.
                            rs = session.executeDSQL("[select 'x' from rf_invadj where devcod='"
                                    + escapeQuotes(display.getVariable("global.devcod"))
                                    + "' and stoloc='"
                                    + escapeQuotes(efInvadjloc.getText())
                                    + "' and oprcod='"
                                    + escapeQuotes(efOprcod.getText())
                                    + "' and wh_id='"
                                    + escapeQuotes(display.getVariable("global.wh_id"))
                                    + "' and cntbat='"
                                    + escapeQuotes(efCntbat.getText())
                                    + "' and (lodnum='"
                                    + escapeQuotes(efInvid.getText())
                                    + "' or subnum='"
                                    + escapeQuotes(efInvid.getText())
                                    + "' or dtlnum='"
                                    + escapeQuotes(efInvid.getText())
                                    + "' or (lodnum is null and subnum is null and dtlnum is null))"
                                    + " and prtnum = '"
                                    + escapeQuotes(efPrtnum.getText())
                                    + "' and cnt_seq_num='"
                                    + escapeQuotes(efCntSeqNum.getText())
                                    + "' and lotnum = '"
                                    + escapeQuotes(efLotnum.getText())
                                    + "' and sup_lotnum = '"
                                    + escapeQuotes(efSupLotnum.getText())
                                    + "' and orgcod = '"
                                    + escapeQuotes(efOrgcod.getText())
                                    + "' and revlvl = '"
                                    + escapeQuotes(efRevlvl.getText())
                                    + "' and nvl(to_char(mandte),'----') = nvl(to_char(to_date('"
                                    + escapeQuotes(efMocaMandte.getText())
                                    + "')),'----')"
                                    + " and nvl(to_char(expire_dte),'----') = nvl(to_char(to_date('"
                                    + escapeQuotes(efMocaExpiredte.getText())
                                    + "')),'----') "
                                    + udiaclause
                                    + " ]");
                        }
                        catch (MocaException e)
                        {
                            retStatus = e.getErrorCode();
                        }
                        // retStatus 0 means the select returned a row, so this part was already
                        // entered on this device. An error code, including not found, skips both
                        // the prompt and the delete.
                        if (retStatus == 0)
                        {
                            // A prompt result of 0 keeps the earlier entry and sends the cursor
                            // back. Any other answer deletes the earlier entry so the new count
                            // replaces it.
                            if (frmMain.promptMessageYN(DLG_REENTER_COUNT) == 0)
                                return CMtfUtil.reenter("");

                            // delete the current part as it has been already
                            // entered in the user screen
                            try
                            {
                                rs = null;
                                retStatus = 0;
                                // This where clause must stay identical to the duplicate select
                                // above, including udiaclause. Otherwise the delete removes
                                // different rows than the ones the operator agreed to recount.
                                rs = session.executeDSQL("[delete from rf_invadj where devcod='"
                                        + escapeQuotes(display.getVariable("global.devcod"))
                                        + "' and stoloc='"
                                        + escapeQuotes(efInvadjloc.getText())
                                        + "' and oprcod='"
                                        + escapeQuotes(efOprcod.getText())
                                        + "' and wh_id='"
                                        + escapeQuotes(display.getVariable("global.wh_id"))
                                        + "' and cntbat='"
                                        + escapeQuotes(efCntbat.getText())
                                        + "' and prtnum = '"
                                        + escapeQuotes(efPrtnum.getText())
                                        + "' and (lodnum='"
                                        + escapeQuotes(efInvid.getText())
                                        + "' or subnum='"
                                        + escapeQuotes(efInvid.getText())
                                        + "' or dtlnum='"
                                        + escapeQuotes(efInvid.getText())
                                        + "' or (lodnum is null and subnum is null and dtlnum is null)) "
                                        + "and cnt_seq_num='"
                                        + escapeQuotes(efCntSeqNum.getText())
                                        + "' and lotnum = '"
                                        + escapeQuotes(efLotnum.getText())
                                        + "' and sup_lotnum = '"
                                        + escapeQuotes(efSupLotnum.getText())
                                        + "' and orgcod = '"
                                        + escapeQuotes(efOrgcod.getText())
                                        + "' and revlvl = '"
                                        + escapeQuotes(efRevlvl.getText())
                                        + "' "
                                        + "and nvl(to_char(mandte),'----') = nvl(to_char(to_date('"
                                        + escapeQuotes(efMocaMandte.getText())
                                        + "')),'----')"
                                        + " and nvl(to_char(expire_dte),'----') = nvl(to_char(to_date('"
                                        + escapeQuotes(efMocaExpiredte.getText())
                                        + "')),'----') "
                                        + udiaclause
                                        + " ]");
                            }
                            catch (MocaException e)
                            {
                                retStatus = e.getErrorCode();
                            }
                        }

                        // Count mode "2" starts the scanned quantity at "0" for the newly loaded
                        // part.
                        if (CMtfUtil.verify(efCntmod.getText(), "2") == 1)
                            display.setVariable("global.inv_adjust_scanned_qty", "0");

                        // show or hide the catch quantity fields by catch code
                        if (CMtfUtil.verify(efCatchCod.getText(), "R") == 1)
                        {
                            efCatchQty.setEnabled(false);
                            efCatchQty.setVisible(true);
                            efCatchQty.setEntryRequired(false);
                            efScannedCtchQty.setEnabled(true);
                            efScannedCtchQty.setVisible(true);
                            efScannedCtchQty.setEntryRequired(false);
                        }
                        else if (CMtfUtil.verify(efCatchCod.getText(), "R") == 0)
                        {
                            efCatchQty.setVisible(false);
                            efScannedCtchQty.setVisible(false);
                        }

                        // Each audit-level rejection clears every identity, attribute and quantity
                        // field, the scanned quantity variable and the UDIA display, and resets
                        // all six attribute flags. setFieldState is called last so it sees the
                        // cleared form. All five copies of this reset must be kept in step.
                        if (CMtfUtil.verify(efAuditLvl.getText(), "2") == 1
                                && CMtfUtil.verify(efColnam.getText(), "lodnum") == 0)
                        {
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
                            display.setVariable("global.inv_adjust_scanned_qty", "");
                            clearUDIADisplay();

                            lotflg = false;
                            sup_lot_flg = false;
                            orgflg = false;
                            revflg = false;
                            mandteflg = false;
                            expire_dteflg = false;

                            setFieldState();
                            return CMtfUtil.reenter("");
                        }

                        // Audit level 3 accepts only a scanned sub number.
                        if (CMtfUtil.verify(efAuditLvl.getText(), "3") == 1
                                && CMtfUtil.verify(efColnam.getText(), "subnum") == 0)
                        {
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
                            return CMtfUtil.reenter("");
                        }

                        // Audit level 4 accepts only a scanned detail number. Once one is scanned,
                        // the part and client id stay visible but can no longer be edited.
                        if (CMtfUtil.verify(efAuditLvl.getText(), "4") == 1)
                        {
                            if (CMtfUtil.verify(efColnam.getText(), "dtlnum") == 0)
                            {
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
                                return CMtfUtil.reenter("");
                            }
                            else
                            {
                                // lock the part fields
                                efPrtnum.setEnabled(false);
                                efPrtnum.setVisible(true);
                                efPrtnum.setEntryRequired(false);
                                efPrtClientId.setEnabled(false);
                                efPrtClientId.setVisible(true);
                                efPrtClientId.setEntryRequired(false);
                            }
                        }

                        // Audit level 5 checks serial capture for the inbound form type. A load or
                        // sub serial level then requires that the matching column was scanned.
                        if (CMtfUtil.verify(efAuditLvl.getText(), "5") == 1)
                        {

                            // get the serial number level for a part number/prt_client_id
                            try
                            {
                                rs = null;
                                retStatus = 0;
                                rs = session.executeDSQL(" check serial number capture required"
                                        + "   where prtnum = '"
                                        + escapeQuotes(efPrtnum.getText())
                                        + "'"
                                        + "    and prt_client_id = '"
                                        + escapeQuotes(efPrtClientId.getText())
                                        + "'"
                                        + "    and cur_frm_typ = '"
                                        + "INBOUND"
                                        + "'"
                                        + "    and wh_id = '"
                                        + escapeQuotes(display.getVariable("global.wh_id"))
                                        + "'");
                            }
                            catch (MocaException e)
                            {
                                retStatus = e.getErrorCode();
                            }
                            // On a failed check, efSerLvl and efSerLod keep whatever text they
                            // held before.
                            if (rs != null && retStatus == 0)
                            {
                                rs.next();
                                efSerLvl.setText(rs.getString("ser_lvl"));
                                efSerLod.setText(rs.getString("ser_lod"));
                            }
                            if (CMtfUtil.verify(efSerLvl.getText(), "D") == 1)
                            {
                                // serial on lodnum level, check to make sure lodnum was scanned
                                if (CMtfUtil.verify(efSerLod.getText(), "L") == 1
                                        && CMtfUtil.verify(display.getVariable("INV_ADJUST.colnam"),
                                                "lodnum") == 0)
                                {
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
                                    display.setVariable("global.inv_adjust_scanned_qty", "");
                                    clearUDIADisplay();

                                    lotflg = false;
                                    sup_lot_flg = false;
                                    orgflg = false;
                                    revflg = false;
                                    mandteflg = false;
                                    expire_dteflg = false;

                                    setFieldState();
                                    return CMtfUtil.reenter("");
                                }
                                // serial on subnum level, check to make sure subnum was scanned
                                else if (CMtfUtil.verify(efSerLod.getText(),
                                        "S") == 1
                                        && CMtfUtil.verify(display.getVariable("INV_ADJUST.colnam"),
                                                "subnum") == 0)
                                {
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
                                    return CMtfUtil.reenter("");
                                }
                            }
                        }

                        // rs here holds whatever the most recent query in this block returned: the
                        // duplicate select, the delete if it ran, or the serial number check at
                        // audit level 5. It is null if that query threw. Moving or adding a query
                        // above this line changes what gets bookmarked and counted.
                        session.addBookMark("rfadj_bm", rs);

                        // A null result counts as 0 rows.
                        if (rs != null)
                            efNumrows.setText(Integer.toString(rs.getRowCount()));
                        else
                            efNumrows.setText(Integer.toString(0));

                        // Next is enabled only when numrows is not "1" and differs from rownum.
                        // For example, numrows "3" with rownum "1" enables it, while numrows "1"
                        // leaves it disabled.
                        cmdFkeyNext.setEnabled(false);
                        // enable Next when the row count is neither 1 nor the current row
                        if (CMtfUtil.verify(efNumrows.getText(), "1") == 0
                                && CMtfUtil.verify(efNumrows.getText(), efRownum.getText()) == 0)
                            cmdFkeyNext.setEnabled(true);

                        // get rf part description
                        try
                        {
                            rs = null;
                            retStatus = 0;

                            rs = session.executeDSQL("get rf part description into :prtdsc"
                                    + " where prtnum = '"
                                    + escapeQuotes(efPrtnum.getText())
                                    + "'"
                                    + " and prt_client_id = '"
                                    + escapeQuotes(efPrtClientId.getText())
                                    + "'"
                                    + " and wh_id = '"
                                    + escapeQuotes(display.getVariable("global.wh_id"))
                                    + "'");
                        }
                        catch (MocaException e)
                        {
                            retStatus = e.getErrorCode();
                        }
                        // A failed description lookup leaves prtdsc as it was and does not stop
                        // the exit.
                        if (rs != null && retStatus == 0)
                        {
                            retStatus = CMtfUtil.getResults(display);
                            rs = session.getGlobalMocaResults();
                        }

                        cmdFkeyDel.setEnabled(true);
                        // The saved part and client id are what the next exit compares against to
                        // decide whether to reload.
                        efSavPrtnum.setText(efPrtnum.getText());
                        efSavPrtClientId.setText(efPrtClientId.getText());
                        efPrtnumchg.setText("0");
                    }
                    else
                    {
                        display.beep();
                        // Only an answer of 1 opens the identify form. The part, the scanned id as
                        // lodnum and the client id are passed through display variables, which
                        // must be set before createFormLogic.
                        if (frmMain.promptMessageYN("dlgInvNoExistOkToAdd") != 1)
                            return CMtfUtil.reenter("");

                        display.setVariable("INV_ADJUST_IDENTIFY.prtnum", efPrtnum.getText());
                        display.setVariable("INV_ADJUST_IDENTIFY.lodnum", efInvid.getText());
                        display.setVariable("INV_ADJUST_IDENTIFY.prt_client_id", efPrtClientId.getText());
                        newFrm = display.createFormLogic("INV_ADJUST_IDENTIFY");
                        newFrm.run();
                        // This is reset after the identify form returns, so leaving the field
                        // again does not prompt a second time.
                        efPrtnumchg.setText("0");
                    }
                }
            }

            // This lookup runs on every exit with a non-empty part, whether or not the part
            // changed. Its failure keeps the cursor on the field.
            try
            {
                rs = null;
                retStatus = 0;
                rs = session.executeDSQL("[select prtadjflg into :adjflg from prtmst_view where wh_id = '"
                        + escapeQuotes(display.getVariable("global.wh_id"))
                        + "' and prtnum = '"
                        + escapeQuotes(efPrtnum.getText()) + "' and prt_client_id = '"
                        + escapeQuotes(efPrtClientId.getText()) + "']");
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
            if (retStatus != 0)
            {
                display.beep();
                frmMain.displayErrorMessage();
                frmMain.resetMessageLine();
                return CMtfUtil.reenter("");
            }

            try
            {
                rs = null;
                retStatus = 0;
                // invtid drives the Add/Delete rules below. A lookup error keeps the cursor on the
                // field.
                rs = session.executeDSQL("[select invtid into :invtid from cntwrk where cntbat = '"
                        + escapeQuotes(efCntbat.getText()) + "']");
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
            if (retStatus != 0)
            {
                display.beep();
                frmMain.displayErrorMessage();
                frmMain.resetMessageLine();
                return CMtfUtil.reenter("");
            }

            // enable or disable add/delete by count and adjustment flag
            if (retStatus == 0)
            {
                // retStatus is always 0 here, because both lookups above return early on error.
                // Add stays enabled only when invtid is empty and adjflg verifies as "1". Delete
                // is disabled only when invtid is present and adjflg does not verify as "1". For
                // example, invtid present with adjflg "1" disables Add and leaves Delete as it
                // was.
                if (CMtfUtil.length(efInvtid) == 1)
                {
                    if (CMtfUtil.verify(efAdjflg.getText(), "1") == 0)
                    {
                        cmdFkeyAdd.setEnabled(false);
                        cmdFkeyDel.setEnabled(false);
                    }
                    else
                    {
                        if (CMtfUtil.verify(efAdjflg.getText(), "1") == 1)
                            cmdFkeyAdd.setEnabled(false);
                    }
                }
                else
                {
                    if (CMtfUtil.length(efInvtid) == 0 && CMtfUtil.verify(efAdjflg.getText(), "1") == 0)
                        cmdFkeyAdd.setEnabled(false);
                }
            }
            // set the prtnum indicator
            setPrtnumIndicator();
            return true;
        }

        /**
         * Single quotes are doubled because every value is pasted into quoted command text. For
         * example, A'B becomes A''B. A null value comes back as null, and string concatenation
         * then writes the four letters null into the command.
         */
        private String escapeQuotes(String value)
        {
            return value == null ? null : value.replace("'", "''");
        }

    }

    private class LotnumActions extends CWidgetActionAdapter {

        public boolean onFieldExit(IInteractiveWidget _ef) throws Exception {

            // Try to populate the form with the lot number information
            AFormLogic newFrm = null;
            boolean result = false;
            result = populateForm();

            if (!result) {
                display.beep();
                // Only an answer of 1 opens the identify form; any other answer leaves the field
                // with the failed result.
                if (frmMain.promptMessageYN(
                        "dlgInvNoExistOkToAdd") == 1) {

                    // Supply variables for the next form
                    display.setVariable("INV_ADJUST_IDENTIFY.prtnum", efPrtnum
                            .getText());
                    // The efInvid text is passed to the identify form as its lodnum.
                    display.setVariable("INV_ADJUST_IDENTIFY.lodnum", efInvid
                            .getText());
                    display.setVariable("INV_ADJUST_IDENTIFY.prt_client_id",
                            efPrtClientId.getText());
                    // create the identify form
                    newFrm = display.createFormLogic("INV_ADJUST_IDENTIFY");
                    // The variables are set before the form is created and run, so they are
                    // already in place when it starts.
                    newFrm.run();
                }
            }

            // The failed populate result is returned even when the user chose to open the identify
            // form and ran it.
            return result;
        }
    }

    private class SupLotnumActions extends CWidgetActionAdapter {

        public boolean onFieldExit(IInteractiveWidget _ef) throws Exception {

            // Try to populate the form
            AFormLogic newFrm = null;
            boolean result = false;
            result = populateForm();

            if (!result) {
                display.beep();
                if (frmMain.promptMessageYN(
                        "dlgInvNoExistOkToAdd") == 1) {

                    // Supply variables for the next form
                    display.setVariable("INV_ADJUST_IDENTIFY.prtnum", efPrtnum
                            .getText());
                    display.setVariable("INV_ADJUST_IDENTIFY.lodnum", efInvid
                            .getText());
                    display.setVariable("INV_ADJUST_IDENTIFY.prt_client_id",
                            efPrtClientId.getText());
                    newFrm = display.createFormLogic("INV_ADJUST_IDENTIFY");
                    newFrm.run();
                }
            }

            return result;
        }
    }

    private class OrgcodActions extends CWidgetActionAdapter {

        public boolean onFieldExit(IInteractiveWidget _ef) throws Exception {

            // Try to populate the form
            AFormLogic newFrm = null;
            boolean result = false;
            result = populateForm();

            if (!result) {
                display.beep();
                if (frmMain.promptMessageYN(
                        "dlgInvNoExistOkToAdd") == 1) {

                    // Supply variables for the next form
                    display.setVariable("INV_ADJUST_IDENTIFY.prtnum", efPrtnum
                            .getText());
                    display.setVariable("INV_ADJUST_IDENTIFY.lodnum", efInvid
                            .getText());
                    display.setVariable("INV_ADJUST_IDENTIFY.prt_client_id",
                            efPrtClientId.getText());
                    newFrm = display.createFormLogic("INV_ADJUST_IDENTIFY");
                    newFrm.run();
                }
            }

            return result;
        }
    }

    private class RevlvlActions extends CWidgetActionAdapter {

        public boolean onFieldExit(IInteractiveWidget _ef) throws Exception {

            // Try to populate the form
            AFormLogic newFrm = null;
            boolean result = false;
            result = populateForm();

            if (!result) {
                display.beep();
                if (frmMain.promptMessageYN(
                        "dlgInvNoExistOkToAdd") == 1) {

                    // Supply variables for the next form
                    display.setVariable("INV_ADJUST_IDENTIFY.prtnum", efPrtnum
                            .getText());
                    display.setVariable("INV_ADJUST_IDENTIFY.lodnum", efInvid
                            .getText());
                    display.setVariable("INV_ADJUST_IDENTIFY.prt_client_id",
                            efPrtClientId.getText());
                    newFrm = display.createFormLogic("INV_ADJUST_IDENTIFY");
                    newFrm.run();
                }
            }

            return result;
        }
    }

    /**
     * Same flow as LotnumActions, except that the expiration date skip is limited to this field's
     * populate call.
     */
    private class MandteActions extends CWidgetActionAdapter {

        public boolean onFieldExit(IInteractiveWidget _ef) throws Exception {

            // Try to populate the form
            AFormLogic newFrm = null;
            boolean result = false;

            // Skip the expiration date only while populating from this field
            if (expire_dteflg)
                skip_expiredte = true;

            // skip_expiredte is true here only when expire_dteflg is set.
            result = populateForm();

            // Cleared whatever the result, so the skip does not carry over to populateForm calls
            // made from other fields.
            skip_expiredte = false;

            if (!result) {
                display.beep();
                if (frmMain.promptMessageYN(
                        "dlgInvNoExistOkToAdd") == 1) {

                    // Supply variables for the next form
                    display.setVariable("INV_ADJUST_IDENTIFY.prtnum", efPrtnum
                            .getText());
                    display.setVariable("INV_ADJUST_IDENTIFY.lodnum", efInvid
                            .getText());
                    display.setVariable("INV_ADJUST_IDENTIFY.prt_client_id",
                            efPrtClientId.getText());
                    newFrm = display.createFormLogic("INV_ADJUST_IDENTIFY");
                    newFrm.run();
                }
            }

            return result;
        }
    }

    /**
     * Unlike MandteActions, this handler leaves skip_expiredte as it is.
     */
    private class ExpiredteActions extends CWidgetActionAdapter {

        public boolean onFieldExit(IInteractiveWidget _ef) throws Exception {

            // Try to populate the form
            AFormLogic newFrm = null;
            boolean result = false;
            result = populateForm();

            if (!result) {
                display.beep();
                if (frmMain.promptMessageYN(
                        "dlgInvNoExistOkToAdd") == 1) {

                    // Supply variables for the next form
                    display.setVariable("INV_ADJUST_IDENTIFY.prtnum", efPrtnum
                            .getText());
                    display.setVariable("INV_ADJUST_IDENTIFY.lodnum", efInvid
                            .getText());
                    display.setVariable("INV_ADJUST_IDENTIFY.prt_client_id",
                            efPrtClientId.getText());
                    newFrm = display.createFormLogic("INV_ADJUST_IDENTIFY");
                    newFrm.run();
                }
            }

            return result;
        }
    }
	
	/**
	 * Doubles each single quote so the value can sit inside a quoted literal in the MOCA command
	 * text, e.g. AB'C becomes AB''C. A null stays null, and string concatenation then writes it as
	 * null.
	 */
	private static String quoteValue(String value)
	{
		return (value == null) ? null : value.replace("'", "''");
	}
	
	/**
	 * Field-exit handler for the part number. Returning the result of CMtfUtil.reenter keeps the
	 * user on the field. Returning true accepts the entry.
	 */
	private class PrtnumActions extends CWidgetActionAdapter
	{
		public boolean onFieldExit(IInteractiveWidget ef) throws Exception
		{
			AFormLogic newFrm = null;
			MocaResults rs = session.getGlobalMocaResults();

			int retstat = 0;
			
			//A part number was entered.
			if(CMtfUtil.length(efPrtnum) == 1)
			{
				//The user did not change the part number.
				if(CMtfUtil.verify(efPrtnum.getText(), efSavPrtnum.getText()) == 1)
				{
					//Part number did not change
					efPrtnumchg.setText("0");
				}
				else
				{
					//The user changed the prtnum field
					if(CMtfUtil.verify(display.getVariable("INIT_POLICIES.is3plinstalled"), "Y") == 1)
					{
						//Set the part number change indicator flag
						efPrtnumchg.setText("1");
					}
					else
					{
						// Translation runs only when the 3PL policy is not Y. With Y, only the
						// change flag is set.
						if(CMtfUtil.verify(display.getVariable("INIT_POLICIES.is3plinstalled"), "Y") == 0)
						{
							//Translate the part number using MOCA command
							//"get translated part number"
							try
							{ 
								rs=null; 
								retstat=0;
								rs=session.executeDSQL("get translated part number into :tmpfld, " +
											":trn_prtnum, " +
											":trn_prt_client_id " +
											"where inpval='" + quoteValue(efPrtnum.getText()) + "' " +
											" and wh_id = '" + quoteValue(display.getVariable("global.wh_id")) +"'"); 
							}
							catch(com.belberen.moca.MocaException mocaex) { retstat=mocaex.getErrorCode(); } 
									 
							if(rs!=null && (retstat==0 )) { 
									// getResults replaces retstat, so a failure while reading the
									// results also rejects the part below.
									retstat=CMtfUtil.getResults(display); 
									rs=session.getGlobalMocaResults();
							}
						

							// Any nonzero status, whether from the MOCA exception or from
							// getResults, rejects the entry.
							if(retstat != 0)
							{
								display.beep();
								frmMain.promptMessageAnyKey("errInvalidPrtnum");
								return(CMtfUtil.reenter(""));
							}
							else
							{
								//Reset prtnum
								efPrtnum.setText(efTrnPrtnum.getText());
								setPrtnumIndicator();
								//Set client id from the translated value
								efPrtClientId.setText(efTrnPrtClientId.getText());

								//Erase the size and current count of the array
								efNumrows.setText("0");
								// Row 1 of a fresh count, which the Next-key check further down
								// compares against numrows.
								efRownum.setText("1");	
								
								//
								//Erase lotnum, supplier_lot, orgcod, revlvl, mandte, 
								//and expire_dte.
								//
								efLotnum.clear();
								efSupLotnum.clear();
								efOrgcod.clear();
								efRevlvl.clear();
								efMandte.clear();
								efExpiredte.clear();
								
								//Populate all information.
								boolean result = populateForm();

								//
								//If mod is by count batch, set the variable scanned qty to 0 and 
								//set catch qty display fields as per catch capture required
								//
								if(result == true)
								{
									// Count mode 2 is count by batch, so the scanned quantity
									// restarts at zero for the new part.
									if(CMtfUtil.verify(efCntmod.getText(), "2") == 1)
									{
										//By count batch. Set variable [global.inv_adjust_scanned_qty] to 0
										display.setVariable("global.inv_adjust_scanned_qty" ,"0"); 
									}

									//If catch qty is required enable catch qty and scanned catch qty fields
									if(CMtfUtil.verify(efCatchCod.getText(), "R") == 1)
									{
										//A catch qty is required
										efCatchQty.setEnabled(false);
										efCatchQty.setVisible(true);
										efCatchQty.setEntryRequired(false);

										efScannedCtchQty.setEnabled(true);
										efScannedCtchQty.setVisible(true);
										efScannedCtchQty.setEntryRequired(false);	
										
									}
									else
									{
										if(CMtfUtil.verify(efCatchCod.getText(), "R") == 0)
										{
											//Catch qty is not required
											efCatchQty.setVisible(false);
											efScannedCtchQty.setVisible(false);
										}
									}
									
									// Audit levels 2, 3 and 4 require the identifier column to be
									// lodnum, subnum and dtlnum respectively. If it is not, the
									// whole entry is cleared, including the part, and the user
									// must start over.
									if(CMtfUtil.verify(efAuditLvl.getText(), "2") == 1 &&
													CMtfUtil.verify(efColnam.getText(), "lodnum") == 0)
									{
										//Lodnum capture required
										frmMain.promptMessageAnyKey("errLodnumRequired");
										
										// Everything is cleared, including prtnum, so the saved
										// part no longer matches and the next exit is treated as a
										// change.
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
										display.setVariable("global.inv_adjust_scanned_qty" ,""); 

										// The flags are reset before setFieldState so the field
										// state is rebuilt for an empty form.
										lotflg = false;
										sup_lot_flg = false;
										orgflg = false;
										revflg = false;
										mandteflg = false;
										expire_dteflg = false;

										setFieldState();

										return(CMtfUtil.reenter(""));
									}
									else
									{
										if(CMtfUtil.verify(efAuditLvl.getText(), "3") == 1 &&
														CMtfUtil.verify(efColnam.getText(), "subnum") == 0)
										{
											//Subnum capture required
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
											display.setVariable("global.inv_adjust_scanned_qty" ,""); 
											
											clearUDIADisplay();

											lotflg = false;
											sup_lot_flg = false;
											orgflg = false;
											revflg = false;
											mandteflg = false;
											expire_dteflg = false;

											setFieldState();

											return(CMtfUtil.reenter(""));
										}
										else
										{
											if(CMtfUtil.verify(efAuditLvl.getText(), "4") == 1)
											{
												if(CMtfUtil.verify(efColnam.getText(), "dtlnum") == 0)
												{
													//Dtlnum capture required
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

													display.setVariable("global.inv_adjust_scanned_qty" ,""); 

													clearUDIADisplay();

													lotflg = false;
													sup_lot_flg = false;
													orgflg = false;
													revflg = false;
													mandteflg = false;
													expire_dteflg = false;

													setFieldState();
												
													return(CMtfUtil.reenter(""));
												}
												else
												{
													//
													// Disable prtnum and prt_client_id
													//
													efPrtnum.setEnabled(false);
													efPrtnum.setVisible(true);
													efPrtnum.setEntryRequired(false);	
													
													efPrtClientId.setEnabled(false);
													efPrtClientId.setVisible(true);
													efPrtClientId.setEntryRequired(false);
												}
											}
										}
									}
									
									if(CMtfUtil.verify(efAuditLvl.getText(), "5") == 1)
									{
										//check if serial number capture required
										try
										{
											rs = null; 
											retstat =0;

											rs=session.executeDSQL("check serial number capture required " +
												"  where prtnum = '" + quoteValue(efPrtnum.getText()) + "'" +
												"    and prt_client_id = '" + quoteValue(efPrtClientId.getText()) + "'" +
												"    and cur_frm_typ = '" + "INBOUND" + "'" +
												"   and wh_id = '" + quoteValue(display.getVariable("global.wh_id")) +"'");
										}
										catch(com.belberen.moca.MocaException mocaex) { retstat=mocaex.getErrorCode(); }
			
										if(rs!=null && retstat == 0) 
										{
											// Only the first returned row supplies ser_lvl and
											// ser_lod.
											rs.next();
											efSerLvl.setText(rs.getString("ser_lvl"));
											efSerLod.setText(rs.getString("ser_lod"));
										}

										// Unlike the level 2 to 4 checks above, these checks read
										// colnam from the INV_ADJUST.colnam display variable, not
										// from efColnam.
										if(CMtfUtil.verify(efSerLvl.getText(), "D") == 1)
										{
											//Dummy serial number capture required
											if(CMtfUtil.verify(efSerLod.getText(), "L") == 1 &&
													 CMtfUtil.verify(display.getVariable("INV_ADJUST.colnam"), "lodnum") == 0)
											{	
												//Lodnum capture required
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
												display.setVariable("global.inv_adjust_scanned_qty" ,""); 

												clearUDIADisplay();

												lotflg = false;
												sup_lot_flg = false;
												orgflg = false;
												revflg = false;
												mandteflg = false;
												expire_dteflg = false;

												setFieldState();

												return(CMtfUtil.reenter(""));
											}
											else
											{
												if (CMtfUtil.verify(efSerLod.getText(), "S") == 1 &&
														 CMtfUtil.verify(display.getVariable("INV_ADJUST.colnam"), "subnum") == 0)
												{	
													//Subnum capture required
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
													efMocaMandte.clear();
													efMocaExpiredte.clear();
													efExpiredte.clear();
													efInvsts.clear();
													efUntcas.clear();
													efUntpak.clear();
													efCatchQty.clear();
													efScannedCtchQty.clear();
													efTotUntqty.clear();
													display.setVariable("global.inv_adjust_scanned_qty" ,""); 

													clearUDIADisplay();

													lotflg = false;
													sup_lot_flg = false;
													orgflg = false;
													revflg = false;
													mandteflg = false;
													expire_dteflg = false;

													setFieldState();

													return(CMtfUtil.reenter(""));
												}
											}
										}
									}
									
									// rs is whatever the last query above left. At audit level 5
									// that is the serial check result, or null if the check
									// failed. Otherwise it is the global results taken after the
									// part translation. The bookmark and numrows both come from
									// that value.
									session.addBookMark("rfadj_bm", rs);
									
									if (rs != null)
									{
										efNumrows.setText(rs.getRowCount() + "");
									}
									else
										efNumrows.setText(0 + "");
									
									//Disable next key.
									cmdFkeyNext.setEnabled(false);
									
									// Next is enabled only when numrows is neither 1 nor the
									// current row number. For example, 3 rows at row 1 enables it.
									if(CMtfUtil.verify(efNumrows.getText(), "1") == 0 &&
										CMtfUtil.verify(efNumrows.getText(), efRownum.getText()) == 0)
									{
										cmdFkeyNext.setEnabled(true);
									}

									//Get part description
									try
									{
										rs = null; 
										retstat =0;
										// The status of this lookup does not stop the exit. Del is
										// enabled and the part is saved either way.
										rs=session.executeDSQL("get rf part description into :prtdsc " +
												"where prtnum = '" + quoteValue(efPrtnum.getText()) + "'" +
													" and prt_client_id = '" + quoteValue(efPrtClientId.getText()) + "'" +
													" and wh_id = '" + quoteValue(display.getVariable("global.wh_id")) +"'");
									}
									catch(com.belberen.moca.MocaException mocaex) { retstat=mocaex.getErrorCode(); }

									if(rs!=null && retstat == 0) 
									{
										retstat=CMtfUtil.getResults(display); 
										rs=session.getGlobalMocaResults();
									}
									
									//Enable Del key.
									cmdFkeyDel.setEnabled(true);
									
									//Fills savprtnum user entered value
									efSavPrtnum.setText(efPrtnum.getText());
									// Keeping the accepted part and client lets the next exit see
									// an unchanged part through the verify against efSavPrtnum.
									efSavPrtClientId.setText(efPrtClientId.getText());
									
									//Clear prtnum changed indicator.
									efPrtnumchg.setText("0");
								}
								else
								{
									display.beep();
	
									// populateForm found no inventory for the part. Declining to
									// add keeps the user on the field.
									if(frmMain.promptMessageYN("dlgInvNoExistOkToAdd") != 1)
										return(CMtfUtil.reenter(""));
									
									//
									//Set part number into  Identify mode form
									//
									display.setVariable("INV_ADJUST_IDENTIFY.prtnum", efPrtnum.getText());
									//
									//Set lodnum into  Identify mode form
									//
									display.setVariable("INV_ADJUST_IDENTIFY.lodnum", efInvid.getText());
									//
									//Set prt_client_id into  Identify mode form
									//
									display.setVariable("INV_ADJUST_IDENTIFY.prt_client_id", efPrtClientId.getText());

									//
									//Run Identify mode
									//
									newFrm = display.createFormLogic("INV_ADJUST_IDENTIFY");
									// Identify mode runs as a nested form. When it returns, the
									// change flag is cleared so the part is not translated again.
									newFrm.run();
								
									//Set prt_num_chg to 0.
									efPrtnumchg.setText("0");
								}
							}
						}
					}	
				}
			}

			//
			//If client id was entered, get the part's adjust flag
			if(CMtfUtil.length(efPrtClientId) == 1)
			{
				try
				{ 
					rs = null; 
					retstat =0;
					// The adjust flag lookup runs whenever a client id is present, even if the
					// part was not changed.
					rs=session.executeDSQL("[select prtadjflg into :adjflg from prtmst_view where wh_id = '" + 
						quoteValue(display.getVariable("global.wh_id")) + "' and prtnum = '" + 
						quoteValue(efPrtnum.getText())+ "' and prt_client_id = '" + 
						quoteValue(efPrtClientId.getText()) + "']");
				}
				catch(com.belberen.moca.MocaException mocaex) { retstat=mocaex.getErrorCode(); }
				
				if(rs!=null && retstat == 0) 
				{
					retstat=CMtfUtil.getResults(display);
					rs=session.getGlobalMocaResults();
				}
				
				if(retstat != 0)
				{
					display.beep();
					frmMain.displayErrorMessage();
					frmMain.resetMessageLine();
					return(CMtfUtil.reenter(""));
				}
				
				//
				//Get the invtid that corresponds to cntbat
				//
				try
				{ 
					rs = null; 
					retstat =0;
					// This step looks up the count work tag id for the batch. A failure here
					// rejects the exit the same way the adjust flag lookup does.
					rs=session.executeDSQL("[select invtid into :invtid from cntwrk where cntbat = '" + 
						quoteValue(efCntbat.getText()) + "']");
				}
				catch(com.belberen.moca.MocaException mocaex) { retstat=mocaex.getErrorCode(); }
				
				if(rs!=null && retstat == 0) 
				{
					retstat=CMtfUtil.getResults(display);
					rs=session.getGlobalMocaResults();
				}
				
				if(retstat != 0)
				{
					display.beep();
					frmMain.displayErrorMessage();
					frmMain.resetMessageLine();
					return(CMtfUtil.reenter(""));
				}

				//
				//Set the Add and Del keys by tag id and adjust flag
				//
				if(retstat == 0)
				{
					// Tag-controlled with adjflg other than 1 disables both Add and Del.
					// Tag-controlled with adjflg 1 disables only Add. No tag with adjflg other
					// than 1 disables Add. Otherwise Add keeps its current state.
					if(CMtfUtil.length(efInvtid) == 1)
					{
						//Inv is tag id controlled
						if(CMtfUtil.verify(efAdjflg.getText(), "1") == 0)
						{
							//Adjust flag - no.
							cmdFkeyAdd.setEnabled(false);							
							cmdFkeyDel.setEnabled(false);
						}
						else
						{
							if(CMtfUtil.verify(efAdjflg.getText(), "1") == 1)
							{
								// Tag id cannot be added.
								cmdFkeyAdd.setEnabled(false);							
							}
						}
					}
					else
					{
						if(CMtfUtil.length(efInvtid) == 0 &&
							CMtfUtil.verify(efAdjflg.getText(), "1") == 0)
						{
							// Tag id cannot be added.
							cmdFkeyAdd.setEnabled(false);							
						}
					}
				}
			}
			
			// Runs on every path that accepts the exit, after the translated part and client have
			// been set.
			setPrtnumIndicator();
			
			return(true);
		}
	}
	private class NotesDspActions extends CWidgetActionAdapter {
		public boolean onFieldExit(IInteractiveWidget _ef) throws Exception {
			AFormLogic newFrm = null;
			Boolean displayUDIA = false;
			//first check if any of the UDIA fields have text
			CUdia udia = wmdMtf.getUdia();
			// One non-blank UDIA variable is enough to show the UDIA form.
			if (wmdMtf.getUdia().isUdiaCaptureNeeded()) {
				for (String var_nam : udia.getVarnamList()) {
					if (display.getVariable("UDIA_DISPLAY."+var_nam).trim().length() > 0) {
						displayUDIA = true;
						break;
					}
				}
			}

			if (displayUDIA){
				newFrm = display.createFormLogic("UDIA_DISPLAY", MtfConstants.EFlow.SHOW_FORM);
				display.setVariable("UDIA_DISPLAY.untqty", efCntqty.getText());
				display.setVariable("UDIA_DISPLAY.invtid", efInvid.getText());
				display.setVariable("UDIA_DISPLAY.prtnum", efPrtnum.getText());
				display.setVariable("UDIA_DISPLAY.prt_client_id", efPrtClientId.getText());
				display.setVariable("UDIA_DISPLAY.prevForm", "INV_ADJUST");
				display.setVariable("UDIA_DISPLAY.displayMode", "1");
				display.setVariable("UDIA_DISPLAY.inv_attr_dte1",wmdMtf.getDateInCustomFormat("inv_attr_dte1", display.getVariable("UDIA_DISPLAY.inv_attr_dte1"), "UDIA_DISPLAY"));
				display.setVariable("UDIA_DISPLAY.inv_attr_dte2",wmdMtf.getDateInCustomFormat("inv_attr_dte2", display.getVariable("UDIA_DISPLAY.inv_attr_dte2"), "UDIA_DISPLAY"));
				newFrm.run();
				// Read only after the UDIA form has run, so both clauses reflect the values it
				// leaves; false gives MOCA syntax, true gives SQL.
				udiaMocaClause = ((wmdMtf.getUdia()).getUDIAWhereList(display,"UDIA_DISPLAY",false));
				udiaSQLClause = ((wmdMtf.getUdia()).getUDIAWhereList(display,"UDIA_DISPLAY",true));
				efUdiaClause.setText(udiaMocaClause);
				efUdiaSQLClause.setText(udiaSQLClause);
			}				
			// Field exit always proceeds, whether or not the UDIA form was shown.
			return true;
		}
	}
	private class ScannedCtchQtyActions extends CWidgetActionAdapter {
		
		public boolean onFieldEntry(IInteractiveWidget _ef) throws Exception{
			// A scanned quantity of "0" sends the user back to quantity entry and refuses entry
			// here.
			if((display.getVariable("global.inv_adjust_scanned_qty")).equals("0")){
				reenterQuantity();
				return false;
			}
			
			AFormLogic newFrm = null;
			// The captured unit quantity is passed as both the unit and the total quantity for
			// catch quantity capture.
			efScannedQty.setText(display.getVariable("QUANTITY_CAPTURE.untqty"));
			display.setVariable("CATCH_QTY_CAP.prt_client_id", efPrtClientId.getText());
			display.setVariable("CATCH_QTY_CAP.prtnum", efPrtnum.getText());
			display.setVariable("CATCH_QTY_CAP.current_num", "1");
			display.setVariable("CATCH_QTY_CAP.barcod_flg", "0");
			display.setVariable("CATCH_QTY_CAP.scan_catchqty_flg", "1");
			display.setVariable("CATCH_QTY_CAP.untqty", efScannedQty.getText());
			display.setVariable("CATCH_QTY_CAP.totqty", efScannedQty.getText());
			display.setVariable("CATCH_QTY_CAP.orig_frm", "INV_ADJUST");
			newFrm = display.createFormLogic("CATCH_QTY_CAP",
					MtfConstants.EFlow.SHOW_FORM);
			newFrm.run();
			
			return true;
		}
		
		public boolean onFieldExit(IInteractiveWidget _ef) throws Exception{
			int retStatus = 0;
			
			try{
				// Stays 0 when validation succeeds, so only a MocaException changes it.
				retStatus = 0;
				session.executeDSQL(
					"validate tolerances for part " + 
					"  where prtnum = '" + quoteLiteral(efPrtnum.getText()) + "'" +
					"     and prt_client_id = '" + quoteLiteral(efPrtClientId.getText()) + "'" +
					"     and untqty = '" + quoteLiteral(efScannedQty.getText()) + "' " +
					"     and catch_qty = '" + quoteLiteral(efScannedCtchQty.getText()) + "'" +
					"     and wh_id = '" + quoteLiteral(display.getVariable("global.wh_id")) + "' ");
			} catch (MocaException E){
				retStatus = E.getErrorCode();
			}

			// catch quantity is outside the part's tolerance; let the user decide
			if(retStatus == WMDErrors.eINT_CATCH_QTY_NOT_WITHIN_TOLERANCES){ 
				display.beep();
				// A return of 0 keeps the user on this field; any other answer falls through to
				// the adjustment.
				if (frmMain.promptMessageYN("dlgCatchQtyToleranceNotMet") == 0) {
					return false;
				}
			}
			else if(retStatus != 0) {
				display.beep();
				frmMain.displayErrorMessage();
				return false;
			}
			return processInvAdjust();
	
		}
		
		/**
		 * Doubles single quotes so a field value cannot end the quoted MOCA literal early; null is
		 * returned as is.
		 */
		private String quoteLiteral(String value) {
			return value == null ? null : value.replace("'", "''");
		}
		
		
		
	}

    /**
     * Doubles each single quote so the value can sit inside a single-quoted literal in the
     * commands below; for example A'B becomes A''B. String.valueOf turns a null value into the
     * text "null".
     */
    private static String escapeQuotes(Object value) {
        return String.valueOf(value).replace("'", "''");
    }

    /* Action definition section ------------------------------------------- */
    private class InvAdjustActions extends CWidgetActionAdapter {

        /**
         * Runs each time the form is shown. It sets the title, clears state left from any earlier
         * pass and reloads policy values, then prepares the form according to the count mode.
         */
        @Override
        public boolean onFormEntry(final IForm _frm) throws Exception {

            AFormLogic newFrm = null;
            int retStatus = 0;
            MocaResults rs = session.getGlobalMocaResults();
            String title = "";

            // Choose the form title from the previous form.
            if (!display.getPreviousFormOnStack().getIdentifier().
                equals("UNDIR_CYCLE_COUNT")
                       && !display.getPreviousFormOnStack().getIdentifier().
                           equals("COUNT_AUDIT")
                       && !display.getPreviousFormOnStack().getIdentifier().
                           equals("UNDIR_MAN_COUNT")) {
                // Coming from any form other than the three count forms gives the adjustment
                // title; coming from one of them gives the count adjustment title.
                title = "ttlInvAdjust";
            } else {
                title = "ttlCntAdjust";
            }

            // Get the mls_text from Catalog
            try {
                // rs and retStatus are reset before each call. After a MocaException, rs stays
                // null and retStatus holds the error code; the checks that follow rely on both.
                rs = null;
                retStatus = 0;

                rs = session.executeDSQL("get rdt mls catalog  where mls_id = ['" +
                                               title +
                                               "']"
                                           +
                                           "  and prod_id = 'LES' "
                                           +
                                           "  and addon_id = '" +
                                           escapeQuotes(display.getSession().getGlobalVar(
                                               "ADDON_ID")) + "' "
                                           +
                                           "  and locale_id = '" +
                                           escapeQuotes(display.getVariable(
                                       "global.locale_id")) + "' "
                                           +
                                           "  and appl_id = 'LES' "
                                           + "  and frm_id = 'LES'");


            } catch (MocaException e) {
                retStatus = e.getErrorCode();
            }

            if (retStatus == 0) {
                // Runs only when the catalog call did not throw, and reads mls_text from the first
                // row. The title is one of the two constants above, so it is not passed through
                // escapeQuotes.
                rs.next();
                _frm.setTitle(rs.getString("mls_text"));
            }

            // Initialize local and global variables (both InvAdjust
            // and CountAudit); done just in case user comes back
            // from other session.

            efActualInvid.clear();
            efInvid.clear();
            efLodnum.clear();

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

            // Cleared here on every entry. Modes 2 and 3 set it back to "0" below.
            display.setVariable("global.inv_adjust_scanned_qty", "");

            efColnam.clear();
            efSavPrtnum.clear();
            efSavPrtClientId.clear();

            udiaSQLClause = "";
            udiaMocaClause = "";
            efUdiaClause.clear();
            efUdiaSQLClause.clear();

            /*
             * Initial policy entries.
             */

            efInvadjloc.setText(display.getVariable(
                        "INIT_POLICIES.cntaudloc"));
            // Policy values are loaded on every entry, replacing any values kept from an earlier
            // pass.
            efCntbat.setText(display.getVariable("INIT_POLICIES.cntbat"));
            efSesnum.setText(display.getVariable(
                                 "INIT_POLICIES.sesnum"));
            efOrigFrm.setText(display.getVariable(
                                  "INIT_POLICIES.orig_frm"));
            efOprtyp.setText(display.getVariable(
                                 "INIT_POLICIES.oprtyp"));
            efOprcod.setText(display.getVariable(
                                 "INIT_POLICIES.oprcod"));
            efCnttyp.setText(display.getVariable(
                                 "INIT_POLICIES.cnttyp"));
            // The entry-control flags are reset before setFieldState is called, so that call
            // always sees the cleared state, not one left from an earlier pass.
            lotflg = false;
            sup_lot_flg = false;
            orgflg = false;
            revflg = false;
            mandteflg = false;
            expire_dteflg = false;

            efRttnId.clear();
            efCstmsCnsgnmntId.clear();
            efCstmsBndFlg.clear();
            efDtyStmpFlg.clear();

            bondWhereClause = "";

            setFieldState();

            /*
             * Determine whether to enable reason code prompt.
             */
            if (CMtfUtil.verify(efCntmod.getText(), "3") ==
                    0) {
                /*
                 * Select prompt flag from cnttyp.
                 */
                try {
                    rs = null;
                    retStatus = 0;
                    // Runs when verify of the count mode against "3" returns 0; the manual count
                    // block further down uses a result of 1.
                    rs = session.executeDSQL(
                            "[select rf_prmpt_rea_flg                              from cnttyp                            where cnttyp = '" +
                            escapeQuotes(efCnttyp.getText()) + "']");
                } catch (MocaException e) {
                    retStatus = e.getErrorCode();
                }

                if (rs != null && retStatus == 0) {
                    // The values are copied by getResults, then rs is reloaded from the session's
                    // global results.
                    retStatus = CMtfUtil.getResults(display);
                    rs = session.getGlobalMocaResults();
                }

                // -1403: no rows found
                if (retStatus != 0 &&
                        retStatus != WMDErrors.eDB_NO_ROWS_AFFECTED) {
                    // -1403 (no rows) is not reported. In that case efRfPrmptReaFlg keeps whatever
                    // text it already had, because this method never clears it.
                    frmMain.displayErrorMessage();
                } else if (retStatus == 0) {
                    efRfPrmptReaFlg.setText(CMtfUtil.getValue(rs,
                                                              "rf_prmpt_rea_flg"));
                }

            }

            // The catch quantity fields start hidden on every entry; nothing in this method shows
            // them again.
            efCatchQty.setVisible(false);
            efScannedCtchQty.setVisible(false);

            /* Display 3PL field for 3PL Installation */
            if (CMtfUtil.verify(display.getVariable(
                                    "INIT_POLICIES.is3plinstalled"),
                                "Y") == 1) {
                // The client ID is shown and editable only for a 3PL installation, and even then
                // it is optional.
                efPrtClientId.setEnabled(true);
                efPrtClientId.setVisible(true);
                efPrtClientId.setEntryRequired(false);
            }

            if (CMtfUtil.length(display.getEntryField(
                                    "COUNT_AUDIT.lodnum")) == 1) {
                // Copies the load number into the inventory ID only when length returns 1 for that
                // field.
                efInvid.setText(display.getVariable("COUNT_AUDIT.lodnum"));
            }

            /*============================================
                     If Cycle Count - Location
             *============================================*/
            if (CMtfUtil.verify(efCntmod.getText(), "1") ==
                    1) {
                /*
                 * Get the adjust method and end location count
                 * of the count type.
                 */
                try {
                    rs = null;
                    retStatus = 0;
                    // The select writes into :adj_mthd and :end_loc_cnt. Those values are only
                    // copied to the form by the getResults call below, so efEndLocCnt must not be
                    // read before it.
                    rs = session.executeDSQL(
                            "[select cnttyp.adj_mthd, cnttyp.end_loc_cnt " +
                            "into :adj_mthd, :end_loc_cnt " +
                            "from cntwrk, cnttyp " +
                            "where cntwrk.cnttyp=cnttyp.cnttyp " +
                            "and cntwrk.cntbat='" + escapeQuotes(efCntbat.getText()) + "' " +
                            "and stoloc='" + escapeQuotes(efInvadjloc.getText()) + "' " +
                            "and cntwrk.cnttyp='" + escapeQuotes(efCnttyp.getText()) + "' " +
                            "and wh_id='" + escapeQuotes(display.getVariable(
                                    "global.wh_id")) + "'" + "]");
                } catch (MocaException e) {
                    retStatus = e.getErrorCode();
                }

                // Checking for unexpected errors.
                if (retStatus != 0) {
                    // Any non-zero status, including no matching cntwrk row, shows the error and
                    // goes back.
                    frmMain.displayErrorMessage();
                    frmMain.formBack();
                }


                // Replacing array values with SQL result variables
                if (rs != null && retStatus == 0) {
                    retStatus = CMtfUtil.getResults(display);
                    rs = session.getGlobalMocaResults();
                }

                // Find the position of the 'M' in EndLocCnt.
                efFndpos.setText(Integer.toString(efEndLocCnt.getText().
                                                  indexOf("M",
                                                          Integer.parseInt("0")) +
                                                  1));

                // Perform the recount comparison depending on the position found.
                if (CMtfUtil.verify(efFndpos.getText(), "0") == 0) {
                    // The recount comparison runs only when verify of the found position against
                    // "0" returns 0.
                    try {
                        rs = null;
                        retStatus = 0;
                        rs = session.executeDSQL(
                                "perform recount comparison where cntbat='" +
                                escapeQuotes(efCntbat.getText()) + "' and stoloc='" +
                                escapeQuotes(efInvadjloc.getText()) + "' and oprcod='" +
                                escapeQuotes(efOprcod.getText()) + "' and devcod='" +
                                escapeQuotes(display.getVariable("global.devcod")) +
                                "' and cnt_seq_num=0 and wh_id='" +
                                escapeQuotes(display.getVariable("global.wh_id")) +

                                "'");
                    } catch (MocaException e) {
                        retStatus = e.getErrorCode();
                    }

                    if (retStatus != 0) {
                        frmMain.displayErrorMessage();
                        // Count mode is set to 0 on a failed recount comparison.
                        efCntmod.setText("0");
                        frmMain.formBack();
                    }
                }
                /*
                 * Look for an earlier count with the same attributes.
                 */
                try {
                    // Looks for an earlier count (cnt_seq_num not 0) with the same batch,
                    // location, operation and lot attributes. nvl maps a missing date on either
                    // side to the same placeholder, so two missing dates compare equal; a plain =
                    // on nulls is never true.
                    rs = null;
                    retStatus = 0;
                    rs = session.executeDSQL(
                            "[select * from rf_invadj where cntbat = '" +
                            escapeQuotes(efCntbat.getText()) + "' " +
                            "and stoloc = '" + escapeQuotes(efInvadjloc.getText()) + "' " +
                            "and oprcod = '" + escapeQuotes(efOprcod.getText()) + "' " +
                            "and wh_id = '" + escapeQuotes(display.getVariable(
                                    "global.wh_id")) + "' " +
                            "and cnt_seq_num <> 0 " +
                            "and lotnum = '" + escapeQuotes(efLotnum.getText()) + "' " +
                            "and sup_lotnum = '" + escapeQuotes(efSupLotnum.getText()) +
                            "' " +
                            "and orgcod = '" + escapeQuotes(efOrgcod.getText()) + "' " +
                            "and revlvl = '" + escapeQuotes(efRevlvl.getText()) + "' " +
                            "and supnum = '" + escapeQuotes(efSupnum.getText()) + "' " +
                            "and nvl(to_char(mandte),'----') = nvl(to_char(to_date('" +
                            escapeQuotes(efMocaMandte.getText()) +
                            "')),'----') " +
                            "and nvl(to_char(expire_dte),'----') = nvl(to_char(to_date('" +
                            escapeQuotes(efMocaExpiredte.getText()) + "')),'----')" + "]");
                } catch (MocaException e) {
                    retStatus = e.getErrorCode();
                }
                /*
                 * A similar record exists, so increment the
                 * counted sequence number of the similar count.
                 */

                if (retStatus == 0) {
                    try {
                        rs = null;
                        retStatus = 0;
                        // This max query has no cnt_seq_num filter, unlike the lookup above. The
                        // value lands in :cnt_seq_num through getResults before "1" is added to
                        // the field.
                        rs = session.executeDSQL(
                                "[select max(cnt_seq_num) " +
                                "into :cnt_seq_num " +
                                "from rf_invadj where cntbat = '" +
                                escapeQuotes(efCntbat.getText()) + "' " +
                                "and stoloc = '" + escapeQuotes(efInvadjloc.getText()) + "' " +
                                "and oprcod = '" + escapeQuotes(efOprcod.getText()) + "' " +
                                "and wh_id = '" + escapeQuotes(display.getVariable(
                                        "global.wh_id")) + "' " +
                                "and lotnum = '" + escapeQuotes(efLotnum.getText()) + "' " +
                                "and sup_lotnum = '" + escapeQuotes(efSupLotnum.getText()) +
                                "' " +
                                "and orgcod = '" + escapeQuotes(efOrgcod.getText()) + "' " +
                                "and revlvl = '" + escapeQuotes(efRevlvl.getText()) + "' " +
                                "and supnum = '" + escapeQuotes(efSupnum.getText()) + "' " +
                                "and nvl(to_char(mandte),'----') = nvl(to_char(to_date('" +
                                escapeQuotes(efMocaMandte.getText()) + "')),'----') " +
                                "and nvl(to_char(expire_dte),'----') = nvl(to_char(to_date('" +
                                escapeQuotes(efMocaExpiredte.getText()) + "')),'----')" + "]");
                    } catch (MocaException e) {
                        retStatus = e.getErrorCode();
                    }

                    if (retStatus == 0) {
                        if (rs != null && retStatus == 0) {
                            retStatus = CMtfUtil.getResults(display);
                            rs = session.getGlobalMocaResults();
                        }
                        // After getResults has copied the max sequence into efCntSeqNum, "1" is
                        // added to it.
                        efCntSeqNum.addString("1");
                    }

                } else if (retStatus != 0) {
                    efCntSeqNum.setText("1");
                }

                // Initialize entry fields - number of rows and current
                // row to 0.
                efNumrows.setText("0");
                efRownum.setText("0");

                // Get list of part/locations and display in screen.
                // list inventory for Adjustments presentation list
                try {
                    rs = null;
                    retStatus = 0;

                    // Lists only the rows with sequence 0 for this location, device and operation.
                    rs = session.executeDSQL(
                            "list inventory for rf adjustment " +
                            "where stoloc = '" + escapeQuotes(efInvadjloc.getText()) + "' " +
                            "and devcod = '" + escapeQuotes(display.getVariable(
                                    "global.devcod")) + "' " +
                            "and oprcod = '" + escapeQuotes(efOprcod.getText()) + "' " +
                            "and cnt_seq_num = 0 ");
                } catch (MocaException e) {
                    retStatus = e.getErrorCode();
                }

                if (rs != null && retStatus == 0) {
                    // Check the policy for single or multi part areas.
                    try {
                        String singleOrMulti = "";
                        // Exactly one listed row selects the single-part-area policy. Zero rows or
                        // several rows select the multi-part one.
                        if (rs.getRowCount() == 1) {
                            singleOrMulti = "COUNT-MODE-IN-SNG-PART-AREAS";
                        } else {
                            singleOrMulti = "COUNT-MODE-IN-MUL-PART-AREAS";
                        }

                        try {
                            retStatus = 0;
                            // Only the status of this query is used; its result is not assigned.
                            // rs therefore still holds the inventory list read below. The query
                            // succeeds only when the policy row exists for this warehouse with
                            // rtnum1 = 0.
                            session.executeDSQL(" [select '1' " +
                                            "    from poldat_view " +
                                            "   where polcod = 'CYCLE-COUNTING' " +
                                            "    and polvar = 'MISCELLANEOUS' " +
                                            "    and polval = '" +
                                            singleOrMulti + "'" +
                                            "     and wh_id = '" +
                                            escapeQuotes(display.getVariable(
                                    "global.wh_id")) + "'" +
                                            "     and rtnum1 = 0 ]");

                        } catch (MocaException e) {
                            retStatus = e.getErrorCode();
                        }

                        if (retStatus == 0) {
                            // Moves to the first row before bookmarking and reading. The bookmark
                            // therefore holds the list positioned on that row, and the
                            // row-specific fields come from the first row only.
                            rs.next();
                            session.addBookMark("rfadj_bm", rs);
                            efNumrows.setText(Integer.toString(rs.getRowCount()));
                            efRttnId.setText(rs.getString(
                                                     "rttn_id"));
                            efCstmsCnsgnmntId.setText(rs.getString(
                                                               "cstms_cnsgnmnt_id"));
                            efCstmsBndFlg.setText(rs.getString(
                                                          "cstms_bond_flg"));
                            efDtyStmpFlg.setText(rs.getString(
                                                         "dty_stmp_flg"));
                            // If part not exist in inventory, then check exist part count in cntwrk
                        } else if (retStatus != 0) {

                            // Fallback when the policy row was not found. Statuses are grouped and
                            // sorted descending, and only the first row is checked. For example,
                            // with A and R present, R sorts first and preparation runs; any status
                            // sorting after R would be read instead and preparation would be
                            // skipped.
                            try {
                                rs = null;
                                retStatus = 0;
                                rs = session.executeDSQL(
                                        " [select cntsts " + "    from cntwrk" +
                                        "    where stoloc = '" +
                                        escapeQuotes(efInvadjloc.getText()) + "'" +
                                        "     and cnttyp != '" +
                                        "MAN" + "'" +
                                        "     and cntbat= '" + escapeQuotes(efCntbat.getText()) +
                                        "'" +
                                        "     and cntsts not in " + "(" + "'" +
                                        "I" +
                                        "','" + "C" +
                                        "') " +
                                        "     and wh_id = '" + escapeQuotes(display.getVariable(
                                        "global.wh_id")) + "'" + "   group by cntsts " + "   order by cntsts DESC ]");
                            } catch (MocaException e) {
                                retStatus = e.getErrorCode();
                            }

                            if (rs != null && retStatus == 0) {
                                // If released cycle count status exist in cntwrk then prepare the count
                                rs.next();
                                // Count preparation runs only when the first status read is R.
                                if (rs.getString("cntsts").equals(
                                            "R")) {
                                    try {
                                        rs = null;
                                        retStatus = 0;
                                        rs = session.executeDSQL(
                                                " process count preparation " +
                                                "  where stoloc = '" +
                                                escapeQuotes(efInvadjloc.getText()) + "' " +
                                                "    and cntbat = '" +
                                                escapeQuotes(efCntbat.getText()) + "' " +
                                                "    and wh_id = '" + escapeQuotes(display.getVariable(
                                                        "global.wh_id")) + "'");
                                    } catch (MocaException e) {
                                        retStatus = e.getErrorCode();
                                    }
                                    if (retStatus != 0) {
                                        // The error text must be set before ERROR_LOGOUT is
                                        // created and run, because that form reads
                                        // ERROR_LOGOUT.errstr.
                                        display.beep();

                                        display.setVariable(
                                                "ERROR_LOGOUT.errstr",
                                                "errPrepareCycleCount");
                                        newFrm = display.createFormLogic(
                                                "ERROR_LOGOUT");
                                        newFrm.run();
                                    }

                                }
                            }

                        }
                    } catch (MocaException e) {
                        // do nothing.  Continue on.
                    }
                } else { // no inventory listed
                    // With no inventory listed, the row count is 0, so Next is disabled below.
                    efNumrows.setText(Integer.toString(0));

                }

                // Enable/disable next button
                if (!efNumrows.getText().equals("0")) {
                    // Next is enabled only when at least one inventory row was listed.
                    cmdFkeyNext.setEnabled(true);
                } else {
                    cmdFkeyNext.setEnabled(false);
                }

                // Set into adjust mode
                efCntmod.setText("2");

            }

            // Reset some display object. also resetting this because
            // we need to scan the next lpn (count).
            if (CMtfUtil.verify(efCntmod.getText(),
                                "2") == 1) {
                // Modes 2 and 3 both start the scanned quantity at "0" rather than the empty text
                // set at entry, ready for the next scan.
                display.setVariable("global.inv_adjust_scanned_qty", "0");
                efTotUntqty.setVisible(false);
            }

            if (CMtfUtil.verify(efCntmod.getText(),
                                "0") == 1) {

                // Mode 0 shows the total quantity read-only, turns off Delete and Next, and zeroes
                // the row counters.
                efTotUntqty.setEnabled(false);
                efTotUntqty.setVisible(true);
                efTotUntqty.setEntryRequired(false);
                cmdFkeyDel.setEnabled(false);
                cmdFkeyNext.setEnabled(false);
                efNumrows.setText("0");
                efRownum.setText("0");

                // The originating form is filled in only when empty. An AUDIT operation returns to
                // COUNT_AUDIT; any other operation uses the previous form from the policies.
                if (CMtfUtil.length(efOrigFrm) == 0) {
                    if (efOprtyp.getText().equals("AUDIT")) {
                        efOrigFrm.setText("COUNT_AUDIT");
                    } else if (!efOprtyp.getText().equals("AUDIT")) {
                        efOrigFrm.setText(display.getVariable(
                                              "INIT_POLICIES.prvfrm"));
                    }
                }
            }

            /*============================================
            Reset the clear flag
            *============================================*/
            efClrflg.setText("0");

            /*============================================
            Set the clear flag from the count policies
            of the area's pick code
             *============================================*/
            if (CMtfUtil.verify(display.getVariable(
                                        "COUNT_AUDIT.pckcod"),
                                "S") == 1) {
                // Pick code S reads the single-part-area count policy and pick code M reads the
                // multi-part one. The clear flag stays "0" unless one of these verify calls
                // returns 1.
                if (CMtfUtil.verify(display.getVariable(
                        "INIT_POLICIES.bln_cnt_sng_prt_are"), 2) == 1) {
                    efClrflg.setText("1");
                } else if (CMtfUtil.verify(display.getVariable(
                    "INIT_POLICIES.bln_cnt_sng_prt_are"), 2) == 0) {
                    if (CMtfUtil.verify(display.getVariable(
                            "INIT_POLICIES.bln_cnt_sng_prt_are"), 3) == 1) {
                        efClrflg.setText("1");
                    }
                }
            }


            if (CMtfUtil.verify(display.getVariable(
                                        "COUNT_AUDIT.pckcod"),
                                "M") == 1) {
                if (CMtfUtil.verify(display.getVariable(
                        "INIT_POLICIES.bln_cnt_mul_prt_are"), 2) == 1) {
                    efClrflg.setText("1");
                } else if (CMtfUtil.verify(display.getVariable(
                        "INIT_POLICIES.bln_cnt_mul_prt_are"), 2) == 0) {
                    if (CMtfUtil.verify(display.getVariable(
                            "INIT_POLICIES.bln_cnt_mul_prt_are"), 3) == 1) {
                        efClrflg.setText("1");
                    }
                }
            }

            // Manual count mode
            if (CMtfUtil.verify(efCntmod.getText(),
                                "3") == 1) {
                // Manual count overrides the location, batch and operation code loaded from
                // INIT_POLICIES earlier, and always starts at sequence 0.
                efCntSeqNum.setText("0");
                efInvadjloc.setText(display.getVariable(
                                            "UNDIR_MAN_COUNT.stoloc"));
                efCntbat.setText(display.getVariable(
                                                     "UNDIR_MAN_COUNT.cntbat"));
                efOprcod.setText("MANAUD");
                display.setVariable("global.inv_adjust_scanned_qty", "0");
                efTotUntqty.setVisible(false);
                efPrtnum.setEnabled(true);
                efPrtnum.setVisible(true);
                efPrtnum.setEntryRequired(false);
                cmdFkeyDel.setEnabled(false);
                cmdFkeyNext.setEnabled(false);
            }

            // Clear the part fields when the clear flag is set.
            if (CMtfUtil.verify(efClrflg.getText(), "1") == 1) {
                // Runs after the count-mode blocks. A set clear flag therefore empties the part
                // fields even in manual mode, where the part number field was just enabled.
                efPrtnum.clear();
                efPrtdsc.clear();
                efPrtClientId.clear();

            }

            // Determine whether to perform error sublevel.
            if (display.getVariable("UNDIR_MAN_COUNT.cyccnt").equals(
                        "MANSUM")) {
                // If In summary mode, perform error sublevel.
                try {
                    rs = null;
                    retStatus = 0;
                    // Summary mode runs the error sublevel for the location. Its result and status
                    // are not used afterwards.
                    rs = session.executeDSQL(" error location " +
                                                   "     where stoloc = '" +
                                                   escapeQuotes(efInvadjloc.getText()) + "' " +
                                                   "       and wh_id  = '" +
                                                   escapeQuotes(display.getVariable(
                                                           "global.wh_id")) + "' ");
                } catch (MocaException e) {
                    retStatus = e.getErrorCode();
                }
            }

            // Always reports the entry as handled, including after the error paths above.
            return true;
        }


		@Override
		public boolean onFormExit(IForm _frm) throws Exception {
			AFormLogic newFrm = null;
			int retStatus;
			Boolean displayUDIA = false;
			CUdia udia = wmdMtf.getUdia();

			MocaResults rs = session.getGlobalMocaResults();

			retStatus = 0;

			if (wmdMtf.getUdia().isUdiaCaptureNeeded()) {
				for (String var_nam : udia.getVarnamList()) {
					if (display.getVariable("UDIA_DISPLAY." + var_nam).trim().length() >0){
						displayUDIA=true;
						break;
					}
				}
			}
			if (displayUDIA) {

				newFrm = display.createFormLogic("UDIA_DISPLAY", MtfConstants.EFlow.SHOW_FORM);

				display.setVariable("UDIA_DISPLAY.untqty", efCntqty.getText());
				display.setVariable("UDIA_DISPLAY.invtid", efInvid.getText());
				display.setVariable("UDIA_DISPLAY.prtnum", efPrtnum.getText());
				display.setVariable("UDIA_DISPLAY.prt_client_id",
						efPrtClientId.getText());
				display.setVariable("UDIA_DISPLAY.prevForm", "INV_ADJUST");
				display.setVariable("UDIA_DISPLAY.displayMode", "1");
				display.setVariable(
						"UDIA_DISPLAY.inv_attr_dte1",
						wmdMtf.getDateInCustomFormat(
								"inv_attr_dte1",
								display.getVariable("UDIA_DISPLAY.inv_attr_dte1"),
								"UDIA_DISPLAY"));

				display.setVariable(
						"UDIA_DISPLAY.inv_attr_dte2",
						wmdMtf.getDateInCustomFormat(
								"inv_attr_dte2",
								display.getVariable("UDIA_DISPLAY.inv_attr_dte2"),
								"UDIA_DISPLAY"));

				newFrm.run();
				udiaMocaClause = wmdMtf.getUdia().getUDIAWhereList(display,
						"UDIA_DISPLAY", false);
				udiaSQLClause = wmdMtf.getUdia().getUDIAWhereList(display,
						"UDIA_DISPLAY", true);
				efUdiaClause.setText(udiaMocaClause);
				efUdiaSQLClause.setText(udiaSQLClause);

			}
			if (shouldReenterExistingCount()) {
				FormUtils.displayQuantityCaptureForm(display, efPrtnum.getText(),
						efPrtClientId.getText(),
						(efInvStoloc.getText().isEmpty()) ? efInvadjloc.getText() : efInvStoloc.getText(),
								efLodnum.getText());

				display.setVariable("global.inv_adjust_scanned_qty",
						display.getVariable("QUANTITY_CAPTURE.untqty"));
				if (efAuditLvl.getText().equals("4")) {
					if ((!(display.getVariable(
							"global.inv_adjust_scanned_qty").equals("0")))
							&& (!(display.getVariable(
									"global.inv_adjust_scanned_qty")
									.equals("1")))) {
						FormUtils.showErrorDisplayForm(display,
						"errInvalidSrlDtlQty");
						reenterQuantity();
					}
				}
				display.beep();
				if (efPrtnum.getText() == null || efPrtnum.getLength() <= 0) {
					newFrm = display.createFormLogic("INV_ADJUST");
					newFrm.run();
				}
				/*
				 * Now check the difference between the INVID count and all the
				 * detail counts, the difference * should not exceed the invid
				 * quantity.
				 */
				if (efInvtid.getText() != null && efInvtid.getLength() > 0
						&& !(efAdjflg.getText().equals("1"))) {
					try {
						rs = null;
						rs = session
								.executeDSQL("[select "
										+ display
												.getVariable("global.inv_adjust_scanned_qty")
										+ " - untqty diff_qty"
										+ " from rf_invadj"
										+ "  where prtnum = '"
										+ efPrtnum.getText()
										+ "'"
										+ "   and prt_client_id = '"
										+ efPrtClientId.getText()
										+ "'"
										+ "   and devcod = '"
										+ display.getVariable("global.devcod")
										+ "'"
										+ "   and cntbat = '"
										+ efCntbat.getText() + "']");
						if (rs.next()) {
							efDiffQty.setText(rs.getString("diff_qty"));
						}
					} catch (MocaException mox) {
					}

					if (efDiffQty.getText().compareTo("0") > 0) {
						FormUtils.showErrorDisplayForm(display,
								"errInvalidAdjQty");
						reenterQuantity();
					}
				}
				nulledWhereClause = createNulledClause();
				if (display.getVariable("INIT_POLICIES.iscustomsinstalled")
						.equals("Y")) {
					bondWhereClause = (" and rttn_id "
							+ (efRttnId.getText().isEmpty() ? " is NULL "
									: "= '" + efRttnId.getText() + "'")
							+ "  and cstms_cnsgnmnt_id "
							+ (efCstmsCnsgnmntId.getText().isEmpty() ? " is NULL "
									: "= '"
											+ efCstmsCnsgnmntId.getText()
											+ "'")
							+ "  and cstms_bond_flg = '"
							+ efCstmsBndFlg.getText()
							+ "'"
							+ " and dty_stmp_flg = '"
							+ efDtyStmpFlg.getText() + "'");
				} else {
					bondWhereClause = " and rttn_id is NULL "
							+ " and cstms_cnsgnmnt_id is NULL "
							+ " and cstms_bond_flg = 0 "
							+ " and dty_stmp_flg = 0 ";
				}
				if (efCntmod.getText().equals("3")) {
					if (efDtlnum.getText().length() > 0) {
						try {
							rs = null;
							rs = session
									.executeDSQL("    [update rf_invadj "
											+ "        set scanned_qty = '"
											+ display
													.getVariable("global.inv_adjust_scanned_qty")
											+ "'"
											+ "     where devcod='"
											+ display
													.getVariable("global.devcod")
											+ "'"
											+ "       and stoloc='"
											+ efInvadjloc.getText()
											+ "'"
											+ "       and oprcod='"
											+ efOprcod.getText()
											+ "'"
											+ "       and wh_id = '"
											+ display
													.getVariable("global.wh_id")
											+ "'"
											+ "       and cntbat='"
											+ efCntbat.getText()
											+ "'"
											+ "       and lodnum "
											+ (efLodnum.getText().isEmpty() ? " is null "
													: "= '"
															+ efLodnum
																	.getText()
															+ "' ")
											+ "        and prtnum='"
											+ escapeQuotes(efPrtnum.getText())
											+ "'"
											+ "       and lotnum = '"
											+ escapeQuotes(efLotnum.getText())
											+ "'"
											+ "       and orgcod = '"
											+ efOrgcod.getText()
											+ "'"
											+ "       and revlvl = '"
											+ efRevlvl.getText()
											+ "'"
											+ "       and nvl(to_char(mandte),'----') = "
											+ "            nvl(to_char(to_date('"
											+ efMocaMandte.getText()
											+ "')),'----') "
											+ "        and nvl(to_char(expire_dte),'----') = "
											+ "            nvl(to_char(to_date('"
											+ efMocaExpiredte.getText()
											+ "')),'----')"
											+ "        and prt_client_id='"
											+ efPrtClientId.getText()
											+ "'"
											+ "       and scanned_qty = 0 "
											+ "        and subnum = '"
											+ efSubnum.getText()
											+ "'"
											+ "       and cnt_seq_num='"
											+ display
													.getVariable("UNDIR_MAN_COUNT.cnt_seq_num")
											+ "'"
											+ "       and dtlnum = '"
											+ efDtlnum.getText()
											+ "' "
											+ nulledWhereClause
											+ udiaSQLClause
											+ bondWhereClause + "]");
						} catch (MocaException ex) {
							FormUtils.showErrorDisplayForm(display,
									"errCompletedCount");
						}
						newFrm = display.createFormLogic("INV_ADJUST");
						newFrm.run();
					}
					if (efSubnum.getText().length() > 0) {
						try {
							rs = null;
							rs = session
									.executeDSQL("    [update rf_invadj "
											+ "        set scanned_qty = '"
											+ display
													.getVariable("global.inv_adjust_scanned_qty")
											+ "'"
											+ "     where devcod = '"
											+ display
													.getVariable("global.devcod")
											+ "'"
											+ "       and stoloc = '"
											+ efInvadjloc.getText()
											+ "'"
											+ "       and oprcod = '"
											+ efOprcod.getText()
											+ "'"
											+ "       and wh_id = '"
											+ display
													.getVariable("global.wh_id")
											+ "'"
											+ "       and cntbat = '"
											+ efCntbat.getText()
											+ "'"
											+ "       and lodnum "
											+ (efLodnum.getText().isEmpty() ? " is null "
													: "= '"
															+ efLodnum
																	.getText()
															+ "' ")
											+ "        and prtnum = '"
											+ efPrtnum.getText()
											+ "'"
											+ "       and lotnum = '"
											+ efLotnum.getText()
											+ "'"
											+ "       and orgcod = '"
											+ efOrgcod.getText()
											+ "'"
											+ "       and revlvl = '"
											+ efRevlvl.getText()
											+ "'"
											+ "       and nvl(to_char(mandte),'----') = "
											+ "            nvl(to_char(to_date('"
											+ efMocaMandte.getText()
											+ "')),'----') "
											+ "        and nvl(to_char(expire_dte),'----') = "
											+ "            nvl(to_char(to_date('"
											+ efMocaExpiredte.getText()
											+ "')),'----')"
											+ "        and prt_client_id = '"
											+ efPrtClientId.getText()
											+ "'"
											+ "       and scanned_qty = 0 "
											+ "        and subnum = '"
											+ efSubnum.getText()
											+ "'"
											+ "       and cnt_seq_num='"
											+ display
													.getVariable("UNDIR_MAN_COUNT.cnt_seq_num")
											+ "' " + nulledWhereClause
											+ udiaSQLClause + bondWhereClause
											+ "]");
						} catch (MocaException ex) {
							FormUtils.showErrorDisplayForm(display,
									"errCompletedCount");
						}
						newFrm = display.createFormLogic("INV_ADJUST");
						newFrm.run();
					}
					/* Adjusting at the loc/invtid level */
					try {
						rs = null;
						rs = session
								.executeDSQL("[update rf_invadj"
										+ "     set scanned_qty = '"
										+ display
												.getVariable("global.inv_adjust_scanned_qty")
										+ "' "
										+ "  where devcod='"
										+ display.getVariable("global.devcod")
										+ "' "
										+ "    and stoloc='"
										+ efInvadjloc.getText()
										+ "' "
										+ "    and oprcod='"
										+ efOprcod.getText()
										+ "' "
										+ "    and wh_id = '"
										+ display.getVariable("global.wh_id")
										+ "' "
										+ "    and cntbat='"
										+ efCntbat.getText()
										+ "' "
										+ "    and lodnum "
										+ (efLodnum.getText().isEmpty() ? " is null "
												: "= '" + efLodnum.getText()
												+ "' ")
												+ "    and prtnum='"
												+ efPrtnum.getText()
												+ "' "
												+ "    and lotnum = '"
												+ efLotnum.getText()
												+ "' "
												+ "    and orgcod = '"
												+ efOrgcod.getText()
												+ "' "
												+ "    and revlvl = '"
												+ efRevlvl.getText()
												+ "' "
												+ "    and nvl(to_char(mandte),'----') = "
												+ "        nvl(to_char(to_date('"
												+ efMocaMandte.getText()
												+ "')),'----')"
												+ "    and nvl(to_char(expire_dte),'----') = "
												+ "        nvl(to_char(to_date('"
												+ efMocaExpiredte.getText()
												+ "')),'----')"
												+ "    and prt_client_id='"
												+ efPrtClientId.getText()
												+ "' "
												+ "    and scanned_qty=0 "
												+ "    and cnt_seq_num='"
												+ display.getVariable("UNDIR_MAN_COUNT.cnt_seq_num")
												+ "' " + nulledWhereClause
												+ udiaSQLClause
												+ bondWhereClause + "]");
					} catch (MocaException ex) {
						FormUtils.showErrorDisplayForm(display,
								"errCompletedCount");
					}
					newFrm = display.createFormLogic("INV_ADJUST");
					newFrm.run();
				}

				try {
					rs = null;
					if (efColnam.getText().length() > 0) {
						rs = session
								.executeDSQL("    [select 'x'"
										+ "        from rf_invadj"
										+ "       where devcod = '"
										+ display.getVariable("global.devcod")
										+ "'"
										+ "       and stoloc = '"
										+ efInvadjloc.getText()
										+ "'"
										+ "       and wh_id  = '"
										+ display.getVariable("global.wh_id")
										+ "'"
										+ "       and oprcod = '"
										+ efOprcod.getText()
										+ "'"
										+ "       and "
										+ display
												.getVariable("INV_ADJUST.colnam")
										+ " = '"
										+ display
												.getVariable("INV_ADJUST.actual_invid")
										+ "'"
										+ "       and prtnum = '"
										+ efPrtnum.getText()
										+ "'"
										+ "       and lotnum = '"
										+ efLotnum.getText()
										+ "'"
										+ "       and orgcod = '"
										+ efOrgcod.getText()
										+ "'"
										+ "       and revlvl = '"
										+ efRevlvl.getText()
										+ "'"
										+ "       and nvl(to_char(mandte),'----') = "
										+ "            nvl(to_char(to_date('"
										+ efMocaMandte.getText()
										+ "')),'----') "
										+ "        and nvl(to_char(expire_dte),'----') = "
										+ "            nvl(to_char(to_date('"
										+ efMocaExpiredte.getText()
										+ "')),'----')"
										+ "        and scanned_qty > 0"
										+ nulledWhereClause + bondWhereClause
										+ "]");
					} else {
						rs = session
								.executeDSQL("    [select 'x'"
										+ "        from rf_invadj"
										+ "       where devcod = '"
										+ display.getVariable("global.devcod")
										+ "'"
										+ "       and stoloc = '"
										+ efInvadjloc.getText()
										+ "'"
										+ "       and wh_id  = '"
										+ display.getVariable("global.wh_id")
										+ "'"
										+ "       and oprcod = '"
										+ efOprcod.getText()
										+ "'"
										+ "       and prtnum = '"
										+ efPrtnum.getText()
										+ "'"
										+ "       and lotnum = '"
										+ efLotnum.getText()
										+ "'"
										+ "       and orgcod = '"
										+ efOrgcod.getText()
										+ "'"
										+ "       and revlvl = '"
										+ efRevlvl.getText()
										+ "'"
										+ "       and nvl(to_char(mandte),'----') = "
										+ "            nvl(to_char(to_date('"
										+ efMocaMandte.getText()
										+ "')),'----') "
										+ "        and nvl(to_char(expire_dte),'----') = "
										+ "            nvl(to_char(to_date('"
										+ efMocaExpiredte.getText()
										+ "')),'----')"
										+ "        and scanned_qty > 0"
										+ nulledWhereClause + bondWhereClause
										+ "]");
					}
					FormUtils.showErrorDisplayForm(display,
							"errUncompleteSerInv");
					reenterQuantity();
				} catch (MocaException ex) {
				}

				IForm frm = display.getPreviousFormOnStack();
				if (frm != null && frm.getIdentifier().equals("COUNT_AUDIT")) {
					int sum_retry_flg = 0;
					String orig_untqty = "0";
					String orig_catch_qty = "0";
					boolean discrepancy_flg = false;
					try {
						rs = null;
						rs = session
								.executeCommand("[select sum_retry_flg"
										+ "    from cnttyp, "
										+ "        cntwrk"
										+ "    where cnttyp.cnttyp = cntwrk.cnttyp "
										+ "    and cntgrp = '"
										+ display
												.getVariable("COUNT_AUDIT.cntgrp")
										+ "'] catch(-1403)");
						rs.next();
						sum_retry_flg = rs.getInt("sum_retry_flg");
						if (sum_retry_flg == 1) {
							try {
								rs = null;
								rs = session
										.executeCommand("list inventory for rf adjustment "
												+ " where stoloc = '"
												+ display
														.getVariable("COUNT_AUDIT.stoloc")
														+ "' "
														+ " and "
														+ efColnam.getText()
														+ " = '"
														+ efActualInvid
																.getText() + "' ");
								rs.next();
								orig_untqty = rs.getString("untqty");
								orig_catch_qty = rs.getString("catch_qty");
								if (!(orig_untqty
										.equals(display
												.getVariable("global.inv_adjust_scanned_qty")))) {
									discrepancy_flg = true;
								} else {
									if (efCatchCod.getText().equals("R")) {
										if (!(orig_catch_qty
												.equals(efScannedCtchQty
														.getText()))) {
											discrepancy_flg = true;
										}
									}
								}
								if (discrepancy_flg) {
									if (fieldScannedCtchQty == null
											|| fieldInvtid == null
											|| fieldPrtNum == null
											|| fieldScannedQty == null
											|| fieldPrtClientId == null
											|| !(fieldScannedCtchQty
													.equals(efScannedCtchQty
															.getText()))
															|| !(fieldInvtid
																	.equals(efInvtid
																			.getText()))
																			|| !(fieldPrtNum
																					.equals(efPrtnum
																							.getText()))
																							|| !(fieldScannedQty
																									.equals(display
																											.getVariable("global.inv_adjust_scanned_qty")))
																											|| !(fieldPrtClientId
																													.equals(efPrtClientId
																															.getText()))) {
										/*
										 * First discrepancy for these values:
										 * warn and remember them
										 */
										display.beep();
										FormUtils.showErrorDisplayForm(
												display,
										"errUnexpectedEntry");
										fieldScannedCtchQty = efScannedCtchQty
												.getText();
										fieldInvtid = efInvtid.getText();
										fieldPrtNum = efPrtnum.getText();
										fieldScannedQty = display
												.getVariable("global.inv_adjust_scanned_qty");
										fieldPrtClientId = efPrtClientId
												.getText();
										return false;
									} else {
										/*
										 * Same values entered again after the
										 * warning: accept them
										 */
										fieldScannedCtchQty = null;
										fieldInvtid = null;
										fieldPrtNum = null;
										fieldScannedQty = null;
										fieldPrtClientId = null;
									}
								}
							} catch (MocaException e) {
							}
						}
					} catch (MocaException e) {
					}
				}
				if (efCntmod.getText().equals("2")) {
					if (efAdjMthd.getText().equals("M")) {
						try {
							rs = null;
							rs = session
									.executeDSQL(" check serial number capture required "
											+ "  where prtnum = '"
											+ display
													.getVariable("INV_ADJUST.prtnum")
											+ "'"
											+ "   and prt_client_id = '"
											+ display
													.getVariable("INV_ADJUST.prt_client_id")
											+ "'"
											+ "    and cur_frm_typ = '"
											+ "INBOUND"
											+ "'"
											+ "    and wh_id = '"
											+ display.getVariable("global.wh_id")
											+ "'");
							if (!(efTotUntqty.getText().equals(display
									.getVariable("global.inv_adjust_scanned_qty")))) {
								display.setVariable(
										"INV_ADJUST_REFRNC.action", "YU");
								display.setVariable(
										"INV_ADJUST_REFRNC.cstms_cnsgnmnt_id",
										efCstmsCnsgnmntId.getText());
								display.setVariable(
										"INV_ADJUST_REFRNC.csmts_bond_flg ",
										efCstmsBndFlg.getText());
								display.setVariable(
										"INV_ADJUST_REFRNC.dty_stmp_flg",
										efDtyStmpFlg.getText());
								newFrm = display
										.createFormLogic("INV_ADJUST_REFRNC");
								newFrm.run();
							} else {
								try {
									rs = null;
									rs = session
											.executeDSQL("[update rf_invadj "
													+ "set cnt_seq_num='"
													+ display
															.getVariable("INV_ADJUST.cnt_seq_num")
													+ "'"
													+ ", scanned_qty = "
													+ display
															.getVariable("global.inv_adjust_scanned_qty")
													+ ", scanned_ctch_qty = "
													+ display
															.getVariable("INV_ADJUST.scanned_ctch_qty")
													+ ", moddte = sysdate"
													+ ", mod_usr_id = '"
													+ display
															.getVariable("global.usr_id")
															+ "'"
															+ " where "
															+ display
																	.getVariable("INV_ADJUST.colnam")
																	+ " = '"
																	+ display
																			.getVariable("INV_ADJUST.actual_invid")
																			+ "'"
																			+ " and prtnum = '"
																			+ display
																					.getVariable("INV_ADJUST.prtnum")
																					+ "'"
																					+ " and prt_client_id = '"
																					+ display
																							.getVariable("INV_ADJUST.prt_client_id")
																							+ "'"
																							+ " and invsts = '"
																							+ display
																									.getVariable("INV_ADJUST.invsts")
																									+ "'"
																									+ " and lotnum = '"
																									+ display
																											.getVariable("INV_ADJUST.lotnum")
																											+ "'"
																											+ " and orgcod = '"
																											+ display
																													.getVariable("INV_ADJUST.orgcod")
																													+ "'"
																													+ " and nvl(supnum, '----') = nvl('"
																													+ efSupnum
																															.getText()
																															+ "', '----') and revlvl = '"
																															+ display
																																	.getVariable("INV_ADJUST.revlvl")
																																	+ "' and nvl(to_char(mandte),'----') ="
																																	+ " nvl(to_char(to_date('"
																																	+ efMocaMandte
																																			.getText()
																																			+ "')),'----') and "
																																			+ "nvl(to_char(expire_dte),'----') = "
																																			+ "nvl(to_char(to_date('"
																																			+ efMocaExpiredte
																																					.getText()
																																					+ "')),'----')"
																																					+ " and untcas = "
																																					+ display
																																							.getVariable("INV_ADJUST.untcas")
																																							+ " and untpak = "
																																							+ display
																																									.getVariable("INV_ADJUST.untpak")
																																									+ " and stoloc = '"
																																									+ display
																																											.getVariable("INV_ADJUST.invadjloc")
																																											+ "'"
																																											+ " and wh_id = '"
																																											+ display
																																													.getVariable("global.wh_id")
																																													+ "'"
																																													+ " and devcod = '"
																																													+ display
																																															.getVariable("global.devcod")
																																															+ "'"
																																															+ " and oprcod = '"
																																															+ display
																																																	.getVariable("INV_ADJUST.oprcod")
																																																	+ "'"
																																																	+ udiaSQLClause
																																																	+ "]");
								} catch (MocaException ex) {
								}
								newFrm = display.createFormLogic("INV_ADJUST");
								newFrm.run();
							}
						} catch (MocaException mox) {
							/*
							 * ( serial number capture check failed: use the
							 * prompt-reason flag )
							 */
							if (efRfPrmptReaFlg.getText().equals("1")) {
								if (!(efTotUntqty
										.getText()
										.equals(display
												.getVariable("global.inv_adjust_scanned_qty")))) {
									display.setVariable(
											"INV_ADJUST_REFRNC.action", "YU");
									display.setVariable(
											"INV_ADJUST_REFRNC.cstms_cnsgnmnt_id",
											efCstmsCnsgnmntId.getText());
									display.setVariable(
											"INV_ADJUST_REFRNC.csmts_bond_flg ",
											efCstmsBndFlg.getText());
									display.setVariable(
											"INV_ADJUST_REFRNC.dty_stmp_flg",
											efDtyStmpFlg.getText());
									newFrm = display
											.createFormLogic("INV_ADJUST_REFRNC");
									newFrm.run();
								} else {
									try {
										rs = null;
										rs = session
												.executeDSQL(" check serial number capture required "
														+ "  where prtnum = '"
														+ display
																.getVariable("INV_ADJUST.prtnum")
														+ "'"
														+ "    and prt_client_id = '"
														+ display
																.getVariable("INV_ADJUST.prt_client_id")
														+ "'"
														+ "   and wh_id = '"
														+ display
																.getVariable("global.wh_id")
														+ "'"
														+ "    and cur_frm_typ = '"
														+ "INBOUND"
														+ "'");
										try {
											rs = null;
											rs = session
													.executeDSQL("[update rf_invadj "
															+ "set cnt_seq_num='"
															+ display
																	.getVariable("INV_ADJUST.cnt_seq_num")
															+ "'"
															+ ", scanned_qty = "
															+ display
																	.getVariable("global.inv_adjust_scanned_qty")
															+ ", scanned_ctch_qty = "
															+ display
																	.getVariable("INV_ADJUST.scanned_ctch_qty")
															+ ", moddte = sysdate, "
															+ "mod_usr_id = '"
															+ display
																	.getVariable("global.usr_id")
																	+ "'"
																	+ " where "
																	+ display
																			.getVariable("INV_ADJUST.colnam")
																			+ " = '"
																			+ display
																					.getVariable("INV_ADJUST.actual_invid")
																					+ "'"
																					+ " and prtnum = '"
																					+ display
																							.getVariable("INV_ADJUST.prtnum")
																							+ "'"
																							+ " and prt_client_id = '"
																							+ display
																									.getVariable("INV_ADJUST.prt_client_id")
																									+ "'"
																									+ " and invsts = '"
																									+ display
																											.getVariable("INV_ADJUST.invsts")
																											+ "'"
																											+ " and lotnum = '"
																											+ display
																													.getVariable("INV_ADJUST.lotnum")
																													+ "'"
																													+ " and orgcod = '"
																													+ display
																															.getVariable("INV_ADJUST.orgcod")
																															+ "'"
																															+ " and supnum = '"
																															+ efSupnum
																																	.getText()
																																	+ "'"
																																	+ " and revlvl = '"
																																	+ display
																																			.getVariable("INV_ADJUST.revlvl")
																																			+ "' "
																																			+ "and nvl(to_char(mandte),'----')"
																																			+ " = nvl(to_char(to_date('"
																																			+ efMocaMandte
																																					.getText()
																																					+ "')),'----') and "
																																					+ "nvl(to_char(expire_dte),'----')"
																																					+ " = nvl(to_char(to_date('"
																																					+ efMocaExpiredte
																																							.getText()
																																							+ "')),'----')"
																																							+ " and untcas = "
																																							+ display
																																									.getVariable("INV_ADJUST.untcas")
																																									+ " and untpak = "
																																									+ display
																																											.getVariable("INV_ADJUST.untpak")
																																											+ " and stoloc = '"
																																											+ display
																																													.getVariable("INV_ADJUST.invadjloc")
																																													+ "'"
																																													+ " and wh_id = '"
																																													+ display
																																															.getVariable("global.wh_id")
																																															+ "'"
																																															+ " and devcod = '"
																																															+ display
																																																	.getVariable("global.devcod")
																																																	+ "'"
																																																	+ " and oprcod = '"
																																																	+ display
																																																			.getVariable("INV_ADJUST.oprcod")
																																																			+ "'"
																																																			+ udiaSQLClause
																																																			+ bondWhereClause
																																																			+ "]");
										} catch (MocaException ex1) {
										}
										newFrm = display
												.createFormLogic("INV_ADJUST");
										newFrm.run();
									} catch (MocaException mox2) {
										/*
										 * ( 3. skip regulatory prompt flow )
										 */
									}
								}
							}
						}
					}
					/*
					 * ( write the counted quantity through the rf inventory adjust command )
					 */
					try {
						rs = null;
						rs = session
								.executeDSQL("write rf inventory adjust where devcod='"
										+ display
												.getVariable("global.devcod")
												+ "'"
												+ " and stoloc='"
												+ efInvadjloc.getText()
												+ "'"
												+ " and oprcod='"
												+ efOprcod.getText()
												+ "'"
												+ " and wh_id='"
												+ display
														.getVariable("global.wh_id")
														+ "'"
														+ " and cntbat='"
														+ efCntbat.getText()
														+ "'"
														+ " and lodnum='"
														+ efLodnum.getText()
														+ "'"
														+ " and subnum='"
														+ efSubnum.getText()
														+ "'"
														+ " and dtlnum = '"
														+ efDtlnum.getText()
														+ "'"
														+ " and prtnum='"
														+ efPrtnum.getText()
														+ "'"
														+ " and prt_client_id='"
														+ efPrtClientId
														.getText()
														+ "'"
														+ " and invsts='"
														+ efInvsts.getText()
														+ "'"
														+ " and lotnum='"
														+ efLotnum.getText()
														+ "'"
														+ " and sup_lotnum='"
														+ efSupLotnum.getText()
														+ "'"
														+ " and orgcod='"
														+ efOrgcod.getText()
														+ "'"
														+ " and revlvl='"
														+ efRevlvl.getText()
														+ "'"
														+ " and supnum='"
														+ efSupnum.getText()
														+ "'"
														+ " and mandte = '"
														+ efMocaMandte.getText()
														+ "'"
														+ " and expire_dte = '"
														+ efMocaExpiredte
														.getText()
														+ "'"
														+ " and untcas='"
														+ efUntcas.getText()
														+ "'"
														+ " and untpak='"
														+ efUntpak.getText()
														+ "'"
														+ " and untqty='"
														+ efTotUntqty.getText()
														+ "'"
														+ " and catch_qty='"
														+ efCatchQty.getText()
														+ "'"
														+ " and scanned_qty='"
														+ display
																.getVariable("global.inv_adjust_scanned_qty")
																+ "'"
																+ " and scanned_ctch_qty='"
																+ efScannedCtchQty.getText()
																+ "'"
																+ " and audit_lvl='"
																+ efAuditLvl.getText()
																+ "'"
																+ " and adj_ref1='"
																+ efAdjRef1.getText()
																+ "'"
																+ " and adj_ref2='"
																+ efAdjRef2.getText()
																+ "'"
																+ " and reacod='"
																+ efReacod.getText()
																+ "'"
																+ " and cnt_seq_num='"
																+ efCntSeqNum
																.getText()
																+ "' "
																+ udiaMocaClause
																+ bondWhereClause);
					} catch (MocaException ex) {
						display.beep();
						frmMain.displayErrorMessage();
						return false;
					}
					newFrm = display.createFormLogic("INV_ADJUST");
					newFrm.run();
				}
				if (!(efOprtyp.getText().equals("AUDIT"))) {
					/*
					 * ( prompt for adjustment reference if qty changed )
					 */
					if (!(efTotUntqty.getText().equals(display
							.getVariable("global.inv_adjust_scanned_qty")))) {
						display.setVariable("INV_ADJUST_REFRNC.action", "U");
						display.setVariable("INV_ADJUST_REFRNC.cstms_cnsgnmnt_id",
								efCstmsCnsgnmntId.getText());
						display.setVariable("INV_ADJUST_REFRNC.csmts_bond_flg ",
								efCstmsBndFlg.getText());
						display.setVariable("INV_ADJUST_REFRNC.dty_stmp_flg",
								efDtyStmpFlg.getText());
						newFrm = display.createFormLogic("INV_ADJUST_REFRNC");
						newFrm.run();
					}
				} else if (efOprtyp.getText().equals("AUDIT")) {
					efDstloc.setText("PERM-CNT-LOC");
					/*
					 * ( for audit count )
					 */
					try {
						rs = null;
						rs = session
								.executeDSQL("[select aremst.lost_loc lostloc"
										+ "    from locmst, aremst"
										+ "   where aremst.arecod = locmst.arecod "
										+ "    and aremst.wh_id = locmst.wh_id "
										+ "    and locmst.stoloc = '"
										+ efInvStoloc.getText()
										+ "'"
										+ " and locmst.wh_id = '"
										+ display
												.getVariable("global.wh_id")
												+ "']");
						if (rs.next()) {
							efLostloc.setText(rs.getString("lostloc"));
						}
					} catch (MocaException ex1) {
						display.beep();
						FormUtils.showErrorDisplayForm(display,
								ex1.getLocalizedMessage());
						frmMain.resetMessageLine();
						reenterQuantity();
					}
					if (efLostloc.getText() != null
							&& efLostloc.getLength() > 0) {
						efDstloc.setText(efLostloc.getText());
					}
					if (efDstloc.getText().equals("PERM-CNT-LOC")) {
						if (!(efTotUntqty
								.getText()
								.equals(display
										.getVariable("global.inv_adjust_scanned_qty")))) {
							display.setVariable("INV_ADJUST_REFRNC.action", "U");
							display.setVariable("INV_ADJUST_REFRNC.cstms_cnsgnmnt_id",
									efCstmsCnsgnmntId.getText());
							display.setVariable("INV_ADJUST_REFRNC.csmts_bond_flg ",
									efCstmsBndFlg.getText());
							display.setVariable("INV_ADJUST_REFRNC.dty_stmp_flg",
									efDtyStmpFlg.getText());
							newFrm = display.createFormLogic("INV_ADJUST_REFRNC");
							newFrm.run();
						}
					} else if (!(efDstloc.getText().equals("PERM-CNT-LOC"))) {
						if (!(efTotUntqty
								.getText()
								.equals(display
										.getVariable("global.inv_adjust_scanned_qty")))) {
							display.setVariable("INV_ADJUST_REFRNC.action", "U");
							display.setVariable("INV_ADJUST_REFRNC.cstms_cnsgnmnt_id",
									efCstmsCnsgnmntId.getText());
							display.setVariable("INV_ADJUST_REFRNC.csmts_bond_flg ",
									efCstmsBndFlg.getText());
							display.setVariable("INV_ADJUST_REFRNC.dty_stmp_flg",
									efDtyStmpFlg.getText());
							newFrm = display.createFormLogic("INV_ADJUST_REFRNC");
							newFrm.run();
						}
					}
				}
				if (!(efOprcod.getText().equals("RCNT"))) {
					if (frmMain
							.promptMessageYN("dlgOkToUpdate") == 0) {
						newFrm = display.createFormLogic("INV_ADJUST");
						newFrm.run();
					}
				}

				/*
				 * ( update rf_invadj for the actual invid entered )
				 */
				if (efActualInvid.getText() != null
						&& efActualInvid.getLength() > 0) {
					try {
						rs = null;
						rs = session
								.executeDSQL("[update rf_invadj"
										+ " set scanned_qty = "
										+ display
												.getVariable("global.inv_adjust_scanned_qty")
												+ "        , scanned_ctch_qty = "
												+ efScannedCtchQty.getText()
												+ ", moddte = sysdate"
												+ ", mod_usr_id = '"
												+ display
														.getVariable("global.usr_id")
														+ "'"
														+ " where "
														+ efColnam.getText()
														+ " = '"
														+ efActualInvid.getText()
														+ "'"
														+ "   and prtnum = '"
														+ efPrtnum.getText()
														+ "'"
														+ "   and prt_client_id = '"
														+ efPrtClientId.getText()
														+ "'"
														+ "   and invsts = '"
														+ efInvsts.getText()
														+ "'"
														+ "   and lotnum = '"
														+ efLotnum.getText()
														+ "'"
														+ "   and sup_lotnum = '"
														+ efSupLotnum.getText()
														+ "'"
														+ "   and orgcod = '"
														+ efOrgcod.getText()
														+ "'"
														+ "   and revlvl = '"
														+ efRevlvl.getText()
														+ "'"
														+ "   and supnum = '"
														+ efSupnum.getText()
														+ "'"
														+ "   and nvl(to_char(mandte),'----') = "
														+ "nvl(to_char(to_date('"
														+ efMocaMandte.getText()
														+ "')),'----')"
														+ " and nvl(to_char(expire_dte),'----')"
														+ " = nvl(to_char(to_date('"
														+ efMocaExpiredte
														.getText()
														+ "')),'----')"
														+ "    and untcas = "
														+ efUntcas.getText()
														+ "    and untpak = "
														+ efUntpak.getText()
														+ "    and stoloc = '"
														+ efInvadjloc.getText()
														+ "'"
														+ "   and devcod = '"
														+ display
																.getVariable("global.devcod")
																+ "'"
																+ "   and oprcod = '"
																+ efOprcod.getText()
																+ "' "
																+ udiaSQLClause
																+ bondWhereClause + "]");
					} catch (MocaException ex) {
						FormUtils.showErrorDisplayForm(display,
								"errUpdateRfInvadj");
						reenterQuantity();
					}
				} else if (efActualInvid.getText() == null
						|| efActualInvid.getLength() <= 0) {
					try {
						rs = null;
						rs = session
								.executeDSQL("[update rf_invadj"
										+ " set scanned_qty = "
										+ display
												.getVariable("global.inv_adjust_scanned_qty")
												+ "        , scanned_ctch_qty = "
												+ efScannedCtchQty.getText()
												+ "  where prtnum = '"
												+ efPrtnum.getText()
												+ "'"
												+ "   and prt_client_id = '"
												+ efPrtClientId.getText()
												+ "'"
												+ "   and invsts = '"
												+ efInvsts.getText()
												+ "'"
												+ "   and lotnum = '"
												+ efLotnum.getText()
												+ "'"
												+ "   and sup_lotnum = '"
												+ efSupLotnum.getText()
												+ "'"
												+ "   and orgcod = '"
												+ efOrgcod.getText()
												+ "'"
												+ "   and revlvl = '"
												+ efRevlvl.getText()
												+ "'"
												+ "   and supnum = '"
												+ efSupnum.getText()
												+ "'"
												+ "   and nvl(to_char(mandte),'----') = "
												+ "nvl(to_char(to_date('"
												+ efMocaMandte.getText()
												+ "')),'----')"
												+ " and nvl(to_char(expire_dte),'----')"
												+ " = nvl(to_char(to_date('"
												+ efMocaExpiredte.getText()
												+ "')),'----')"
												+ "    and untcas = "
												+ efUntcas.getText()
												+ "    and untpak = "
												+ efUntpak.getText()
												+ "    and stoloc = '"
												+ efInvadjloc.getText()
												+ "'"
												+ "   and devcod = '"
												+ display
														.getVariable("global.devcod")
														+ "'"
														+ "   and oprcod = '"
														+ efOprcod.getText()
														+ "' "
														+ udiaSQLClause
														+ bondWhereClause + "]");
					} catch (MocaException ex) {
						FormUtils.showErrorDisplayForm(display,
								"errUpdateRfInvadj");
						reenterQuantity();
					}
				}
				if (efNumrows.getText().equals("1")) {
					newFrm = display.createFormLogic("INV_ADJUST");
					newFrm.run();
				}
				if (!efNumrows.getText().equals("0")) {
					if (efNumrows.getText().equals(efRownum.getText())) {
						newFrm = display.createFormLogic("INV_ADJUST");
						newFrm.run();
					} else if (!(efNumrows.getText().equals(efRownum.getText()))) {
						/*
						 * ( restore the rfadj bookmark and fetch the next row )
						 */
						retStatus = CMtfUtil.restoreBookMark(display, "rfadj_bm");
						rs = session.getGlobalMocaResults();
						efInvid.clear();
						if (rs != null && retStatus == 0) {
							retStatus = CMtfUtil.getResults(display);
							rs = session.getGlobalMocaResults();
						}
						if (retStatus == 0) {
							session.addBookMark("rfadj_bm", rs);
							efRownum.addString("1");
							cmdFkeyNext.setEnabled(false);
							if (!(efNumrows.getText().equals(efRownum
									.getText())))
								cmdFkeyNext.setEnabled(true);
							if (efLodnum.getText() != null
									&& efLodnum.getLength() > 0) {
								efInvid.setText(efLodnum.getText());
							}
							if (efSubnum.getText() != null
									&& efSubnum.getLength() > 0) {
								efInvid.setText(efSubnum.getText());
							}
							if (efDtlnum.getText() != null
									&& efDtlnum.getLength() > 0) {
								efInvid.setText(efDtlnum.getText());
							}
							try {
								rs = null;
								rs = session
										.executeDSQL("get rf part description "
												+ " where prtnum = '"
												+ efPrtnum.getText()
												+ "' and prt_client_id = '"
												+ efPrtClientId.getText()
												+ "' and wh_id = '"
												+ display.getVariable("global.wh_id")
												+ "'");
								if (rs.next())
									efPrtdsc.setText(rs.getString("lngdsc"));
							} catch (MocaException ex) {
							}
							if (efCatchCod.getText().equals("R")) {
								efCatchQty.setEnabled(false);
								efCatchQty.setVisible(true);
								efCatchQty.setEntryRequired(false);
								efScannedCtchQty.setEnabled(true);
								efScannedCtchQty.setVisible(true);
								efScannedCtchQty.setEntryRequired(false);
							} else if (!(efCatchCod.getText().equals("R"))) {
								efCatchQty.setVisible(false);
								efScannedCtchQty.setVisible(false);
							}
							efSavPrtnum.setText(efPrtnum.getText());
							efSavPrtClientId.setText(efPrtClientId.getText());
						}
					}
				}
				clearUDIADisplay();
				efUdiaClause.setText("");
				efUdiaSQLClause.setText("");
				udiaMocaClause = "";
				udiaSQLClause = "";
				lotflg = false;
				sup_lot_flg = false;
				orgflg = false;
				revflg = false;
				setFieldState();
				mandteflg = false;
				expire_dteflg = false;

			} else {
				efInvid.setFocus();
			}
			return false;
		}

    }
}
