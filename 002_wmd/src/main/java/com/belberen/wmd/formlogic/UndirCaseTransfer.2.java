package com.belberen.wmd.formlogic;
import com.belberen.mtf.MtfConstants;
import com.belberen.mtf.exceptions.XFailedRequest;
import com.belberen.mtf.exceptions.XFormAlreadyOnStack;
import com.belberen.mtf.exceptions.XInvalidArg;
import com.belberen.mtf.exceptions.XInvalidRequest;
import com.belberen.mtf.exceptions.XInvalidState;
import com.belberen.mtf.foundation.presentation.AFormLogic;
import com.belberen.mtf.foundation.presentation.CWidgetActionAdapter;
import com.belberen.mtf.foundation.presentation.ICommand;
import com.belberen.mtf.foundation.presentation.IDisplay;
import com.belberen.mtf.foundation.presentation.IEntryField;
import com.belberen.mtf.foundation.presentation.IFormSegment;
import com.belberen.mtf.foundation.presentation.IInteractiveWidget;
import com.belberen.mtf.foundation.presentation.IWidgetActionValidator;
import com.belberen.wmd.WMDConstants;

/**
 * Form logic for the UNDIR_CASE_TRANSFER screen. The constructor builds every field, action and
 * function-key command on a single segment, and run then passes control to the form.
 */
@SuppressWarnings("squid:S2095")
public class UndirCaseTransfer extends AFormLogic {

	// Actions
	// ---------------------------------------------------------------------------------------------
	public IWidgetActionValidator actUndirCaseTransfer;

	// Segment
	// ---------------------------------------------------------------------------------------------
	public IFormSegment segDef;

	// Entry Fields
	// ---------------------------------------------------------------------------------------------
	public IEntryField efAdrId;
	public IEntryField efAssetClientId;
	public IEntryField efAssetId;
	public IEntryField efAssetMove;
	public IEntryField efAssetNum;
	public IEntryField efAssetStat;
	public IEntryField efAssetTag;
	public IEntryField efCatchCod;
	public IEntryField efCatchQty;
	public IWidgetActionValidator actCatchQty;
	public IEntryField efCnsgPart;
	public IEntryField efCnzflg;
	public IEntryField efDepMode;
	public IEntryField efDstAssetId;
	public IEntryField efDstAssetTyp;
	public IEntryField efDstColnam;
	public IEntryField efDstId;
	public IWidgetActionValidator actDstId;
	public IEntryField efDstLodnum;
	public IEntryField efDstStoloc;
	public IEntryField efDstSubnum;
	public IEntryField efDummy;
	public IEntryField efFrmaftcnz;
	public IEntryField efGlomOverride;
	public IEntryField efIdnqty;
	public IEntryField efInlineCntOprcod;
	public IEntryField efInvmovTyp;
	public IEntryField efInvsts;
	public IEntryField efLblLodnum;
	public IEntryField efLotflg;
	public IEntryField efSup_lot_flg;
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
	public IEntryField efOrgflg;
	public IEntryField efPalletctlflg;
	public IEntryField efPartialflg;
	public IEntryField efPdflg;
	public IEntryField efPdsrcloc;
	public IEntryField efPrtClientId;
	public IWidgetActionValidator actPrtClientId;
	public IEntryField efPrtnum;
	public IEntryField efPrtnumInd;
	public IWidgetActionValidator actPrtnum;
	public IEntryField efPurchDte;
	public IEntryField efReqnum;
	public IEntryField efResDstdtl;
	public IEntryField efResDstlod;
	public IEntryField efResDstsub;
	public IEntryField efResDtlnum;
	public IEntryField efResLodnum;
	public IEntryField efResSubnum;
	public IEntryField efRevflg;
	public IEntryField efRevlvl;
	public IEntryField efRfdestflg;
	public IEntryField efSerNum;
	public IEntryField efSernumPrtlmov;
	public IEntryField efSrcAdrId;
	public IEntryField efSrcArecod;
	public IEntryField efSrcAssetId;
	public IEntryField efSrcBldgId;
	public IEntryField efSrcCatchQty;
	public IEntryField efSrcColnam;
	public IEntryField efSrcDistroId;
	public IEntryField efSrcDtlnum;
	public IEntryField efSrcId;
	public IWidgetActionValidator actSrcId;
	public IEntryField efSrcInvtid;
	public IEntryField efSrcLodnum;
	public IEntryField efSrcStoloc;
	public IEntryField efSrcSubnum;
	public IEntryField efSrcUntqty;
	public IEntryField efSrcqty;
	public IEntryField efSubrows;
	public IEntryField efSupnum;
	public IEntryField efTmploc;
	public IEntryField efTrkCnsgCod;
	public IEntryField efTrnsfrsernum;
	public IEntryField efUntqty;
	public IWidgetActionValidator actUntqty;
	public IEntryField efWarrantyDte;
	public IEntryField efWkoPick;
	public IEntryField efWrksts;
	public IEntryField efDteCode;
	public IEntryField efManDte;
	public IEntryField efExpireDte;
	
	// Hidden EF's
	private IEntryField efFtpcod;
	/**
	 * The hidden quantity and code fields are private, so only this class can reach them.
	 */
	private IEntryField efTotEntqty;

	private IEntryField efUomcod;
	private IWidgetActionValidator actUomcod;	
	
	// Commands
	// ---------------------------------------------------------------------------------------------
	public ICommand cmdFkeyBack;
	public ICommand cmdFkeyDepMode;
	public ICommand cmdFkeyDone;
	public ICommand cmdFkeyHold;
	public ICommand cmdFkeyItmDtl;
	
	private ICommand cmdFkeyQtyCapture;	

	private boolean isUdiaCaptureNeeded;
	
	private boolean isStageTransfer;

	/**
	 * One instance of this class is shared by invsts, lotnum, sup_lotnum, revlvl, orgcod, mandte,
	 * expire_dte and supnum. Leaving any of them reruns validateRfCaseTransferSource, and its
	 * result is returned as the exit result, so one check governs all eight fields.
	 */
	private class EfActions extends CWidgetActionAdapter {
		@Override
		public boolean onFieldExit(IInteractiveWidget iw) throws Exception {

			return validateRfCaseTransferSource(iw);
		}
	}

	/**
	 * Same body as EfActions, but a separate instance is kept in actPrtClientId and attached only
	 * to prt_client_id.
	 */
	private class PrtClientIdActions extends CWidgetActionAdapter {
		@Override
		public boolean onFieldExit(IInteractiveWidget _ef) throws Exception {
			return validateRfCaseTransferSource(_ef);
		}
	}

	@SuppressWarnings("squid:S3776")
	public UndirCaseTransfer(IDisplay _display) throws Exception {

		super(_display);

		// The form has to exist first, because the segment, every field and every command are
		// attached to frmMain.
		frmMain = display.createForm("UNDIR_CASE_TRANSFER");
		actUndirCaseTransfer = new UndirCaseTransferActions();
		frmMain.addWidgetAction(actUndirCaseTransfer);
		// Every field, hidden or shown, is created on this one segment.
		segDef = frmMain.createSegment("segDef", false);

		EfActions efActions = new EfActions();

		// Hidden fields are created with no label and made invisible. They hold values for the
		// form's logic without being shown to the user.
		this.efFtpcod = segDef.createEntryField("ftpcod");
		this.efFtpcod.setVisible(false);
		// Unlike the other hidden fields, tot_entqty is also disabled and marked not required, so
		// it takes no input and may stay empty.
		this.efTotEntqty = segDef.createEntryField("tot_entqty");
		this.efTotEntqty.setEnabled(false);
		this.efTotEntqty.setVisible(false);
		this.efTotEntqty.setEntryRequired(false);
		this.efInlineCntOprcod = segDef.createEntryField("inline_cnt_oprcod");
		this.efInlineCntOprcod.setVisible(false);
		this.efTrkCnsgCod = segDef.createEntryField("trk_cnsg_cod");
		this.efTrkCnsgCod.setVisible(false);
		this.efSrcInvtid = segDef.createEntryField("src_invtid");
		this.efSrcInvtid.setVisible(false);
		this.efIdnqty = segDef.createEntryField("idnqty");
		this.efIdnqty.setVisible(false);
		this.efSrcUntqty = segDef.createEntryField("src_untqty");
		this.efSrcUntqty.setVisible(false);
		this.efPdflg = segDef.createEntryField("pdflg");
		this.efPdflg.setVisible(false);
		this.efNewlod = segDef.createEntryField("newlod");
		this.efNewlod.setVisible(false);
		this.efLblLodnum = segDef.createEntryField("lbl_lodnum");
		this.efLblLodnum.setVisible(false);
		this.efAssetStat = segDef.createEntryField("asset_stat");
		this.efAssetStat.setVisible(false);
		this.efMergeondep = segDef.createEntryField("mergeondep");
		this.efMergeondep.setVisible(false);
		this.efOrgflg = segDef.createEntryField("orgflg");
		this.efOrgflg.setVisible(false);
		this.efDummy = segDef.createEntryField("dummy");
		this.efDummy.setVisible(false);
		this.efAssetNum = segDef.createEntryField("asset_num");
		this.efAssetNum.setVisible(false);
		this.efRfdestflg = segDef.createEntryField("rfdestflg");
		this.efRfdestflg.setVisible(false);
		this.efModel = segDef.createEntryField("model");
		this.efModel.setVisible(false);
		this.efSrcAssetId = segDef.createEntryField("src_asset_id");
		this.efSrcAssetId.setVisible(false);
		this.efSrcLodnum = segDef.createEntryField("src_lodnum");
		this.efSrcLodnum.setVisible(false);
		this.efResSubnum = segDef.createEntryField("res_subnum");
		this.efResSubnum.setVisible(false);
		this.efResDstdtl = segDef.createEntryField("res_dstdtl");
		this.efResDstdtl.setVisible(false);
		this.efAssetTag = segDef.createEntryField("asset_tag");
		this.efAssetTag.setVisible(false);
		this.efSrcqty = segDef.createEntryField("srcqty");
		this.efSrcqty.setVisible(false);
		this.efResLodnum = segDef.createEntryField("res_lodnum");
		this.efResLodnum.setVisible(false);
		this.efGlomOverride = segDef.createEntryField("glom_override");
		this.efGlomOverride.setVisible(false);
		this.efResDstlod = segDef.createEntryField("res_dstlod");
		this.efResDstlod.setVisible(false);
		this.efNewdst = segDef.createEntryField("newdst");
		this.efNewdst.setVisible(false);
		this.efRevflg = segDef.createEntryField("revflg");
		this.efRevflg.setVisible(false);
		this.efSrcColnam = segDef.createEntryField("src_colnam");
		this.efSrcColnam.setVisible(false);
		this.efResDtlnum = segDef.createEntryField("res_dtlnum");
		this.efResDtlnum.setVisible(false);
		this.efReqnum = segDef.createEntryField("reqnum");
		this.efReqnum.setVisible(false);
		this.efAssetMove = segDef.createEntryField("asset_move");
		this.efAssetMove.setVisible(false);
		this.efWrksts = segDef.createEntryField("wrksts");
		this.efWrksts.setVisible(false);
		this.efManId = segDef.createEntryField("man_id");
		this.efManId.setVisible(false);
		this.efCatchCod = segDef.createEntryField("catch_cod");
		this.efCatchCod.setVisible(false);
		this.efSrcSubnum = segDef.createEntryField("src_subnum");
		this.efSrcSubnum.setVisible(false);
		this.efSrcArecod = segDef.createEntryField("src_arecod");
		this.efSrcArecod.setVisible(false);
		this.efFrmaftcnz = segDef.createEntryField("frmaftcnz");
		this.efFrmaftcnz.setVisible(false);
		this.efPalletctlflg = segDef.createEntryField("palletctlflg");
		this.efPalletctlflg.setVisible(false);
		this.efInvmovTyp = segDef.createEntryField("invmov_typ");
		this.efInvmovTyp.setVisible(false);
		this.efOprcod = segDef.createEntryField("oprcod");
		this.efOprcod.setVisible(false);
		this.efResDstsub = segDef.createEntryField("res_dstsub");
		this.efResDstsub.setVisible(false);
		this.efPdsrcloc = segDef.createEntryField("pdsrcloc");
		this.efPdsrcloc.setVisible(false);
		this.efLotflg = segDef.createEntryField("lotflg");
		this.efLotflg.setVisible(false);
		this.efSup_lot_flg = segDef.createEntryField("sup_lot_flg");
		this.efSup_lot_flg.setVisible(false);
		this.efSrcBldgId = segDef.createEntryField("src_bldg_id");
		this.efSrcBldgId.setVisible(false);
		this.efDstStoloc = segDef.createEntryField("dst_stoloc");
		this.efDstStoloc.setVisible(false);
		this.efSrcCatchQty = segDef.createEntryField("src_catch_qty");
		this.efSrcCatchQty.setVisible(false);
		this.efAssetClientId = segDef.createEntryField("asset_client_id");
		this.efAssetClientId.setVisible(false);
		this.efSerNum = segDef.createEntryField("ser_num");
		this.efSerNum.setVisible(false);
		this.efDstColnam = segDef.createEntryField("dst_colnam");
		this.efDstColnam.setVisible(false);
		this.efDstAssetId = segDef.createEntryField("dst_asset_id");
		this.efDstAssetId.setVisible(false);
		this.efSubrows = segDef.createEntryField("subrows");
		this.efSubrows.setVisible(false);
		this.efWkoPick = segDef.createEntryField("wko_pick");
		this.efWkoPick.setVisible(false);
		this.efTrnsfrsernum = segDef.createEntryField("trnsfrsernum");
		this.efTrnsfrsernum.setVisible(false);
		this.efSrcStoloc = segDef.createEntryField("src_stoloc");
		this.efSrcStoloc.setVisible(false);
		this.efCnzflg = segDef.createEntryField("cnzflg");
		this.efCnzflg.setVisible(false);
		this.efTmploc = segDef.createEntryField("tmploc");
		this.efTmploc.setVisible(false);
		this.efSernumPrtlmov = segDef.createEntryField("sernum_prtlmov");
		this.efSernumPrtlmov.setVisible(false);
		this.efNxtfrm = segDef.createEntryField("nxtfrm");
		this.efNxtfrm.setVisible(false);
		this.efCnsgPart = segDef.createEntryField("cnsg_part");
		this.efCnsgPart.setVisible(false);
		this.efPurchDte = segDef.createEntryField("purch_dte");
		this.efPurchDte.setVisible(false);
		this.efDstSubnum = segDef.createEntryField("dst_subnum");
		this.efDstSubnum.setVisible(false);
		this.efDstLodnum = segDef.createEntryField("dst_lodnum");
		this.efDstLodnum.setVisible(false);
		this.efSrcDtlnum = segDef.createEntryField("src_dtlnum");
		this.efSrcDtlnum.setVisible(false);
		this.efSrcAdrId = segDef.createEntryField("src_adr_id");
		this.efSrcAdrId.setVisible(false);
		this.efAdrId = segDef.createEntryField("adr_id");
		this.efAdrId.setVisible(false);
		this.efSrcDistroId = segDef.createEntryField("src_distro_id");
		this.efSrcDistroId.setVisible(false);
		this.efWarrantyDte = segDef.createEntryField("warranty_dte");
		this.efWarrantyDte.setVisible(false);
		this.efAssetId = segDef.createEntryField("asset_id");
		this.efAssetId.setVisible(false);
		this.efDstAssetTyp = segDef.createEntryField("dst_asset_typ");
		this.efDstAssetTyp.setVisible(false);
		this.efDteCode = segDef.createEntryField("dte_code");
		this.efDteCode.setVisible(false);
		this.efPartialflg = segDef.createEntryField("partialflg");
		this.efPartialflg.setVisible(false);

		// dep_mode is visible but disabled and optional, so it only displays a value.
		this.efDepMode = segDef.createEntryField("dep_mode");
		this.efDepMode.setEnabled(false);
		this.efDepMode.setVisible(true);
		this.efDepMode.setEntryRequired(false);
		frmMain.setTitle("ttlCaseTransfer");
		// src_id is one of three required fields, together with untqty and uomcod. It has its own
		// action class, not the shared EfActions.
		this.efSrcId = segDef.createEntryField("src_id", "LblSrcid");
		this.efSrcId.setEnabled(true);
		this.efSrcId.setVisible(true);
		this.efSrcId.setEntryRequired(true);
		this.actSrcId = new SrcIdActions();
		this.efSrcId.addWidgetAction(this.actSrcId);

		this.efPrtnum = segDef.createEntryField("prtnum", "LblPrtnum");
		this.efPrtnum.setEnabled(true);
		this.efPrtnum.setVisible(true);
		// prtnum is visible but optional. Like src_id, it has its own action instead of the shared
		// one.
		this.efPrtnum.setEntryRequired(false);
		this.actPrtnum = new PrtnumActions();
		this.efPrtnum.addWidgetAction(this.actPrtnum);
			
		this.efPrtClientId = segDef.createEntryField("prt_client_id", 
				"LblPrtClientId");
		this.efPrtClientId.setEnabled(true);
		this.efPrtClientId.setVisible(true);
		this.efPrtClientId.setEntryRequired(false);
		this.actPrtClientId = new PrtClientIdActions();
		this.efPrtClientId.addWidgetAction(this.actPrtClientId);

		this.efInvsts = segDef.createEntryField("invsts", "LblInvsts");
		this.efInvsts.setEnabled(true);
		this.efInvsts.setVisible(true);
		this.efInvsts.setEntryRequired(false);
		// From invsts through supnum, every field gets the same EfActions instance, so they all
		// share one exit check.
		this.efInvsts.addWidgetAction(efActions);

		this.efLotnum = segDef.createEntryField("lotnum", "LblLotnum");
		this.efLotnum.setEnabled(true);
		this.efLotnum.setVisible(true);
		this.efLotnum.setEntryRequired(false);
		this.efLotnum.addWidgetAction(efActions);
		
		this.efSup_lotnum = segDef.createEntryField("sup_lotnum",
                "lblSupLotNum");
        this.efSup_lotnum.setEnabled(true);
        this.efSup_lotnum.setVisible(true);
        this.efSup_lotnum.setEntryRequired(false);
        this.efSup_lotnum.addWidgetAction(efActions);
        
		this.efRevlvl = segDef.createEntryField("revlvl", "LblRevlvl");
		this.efRevlvl.setEnabled(true);
		this.efRevlvl.setVisible(true);
		this.efRevlvl.setEntryRequired(false);
		this.efRevlvl.addWidgetAction(efActions);

		this.efOrgcod = segDef.createEntryField("orgcod", "LblOrgcod");
		this.efOrgcod.setEnabled(true);
		this.efOrgcod.setVisible(true);
		this.efOrgcod.setEntryRequired(false);
		this.efOrgcod.addWidgetAction(efActions);

		this.efManDte = segDef.createEntryField("mandte", "LblManDte");
		this.efManDte.setEnabled(true);
		this.efManDte.setVisible(true);
		this.efManDte.setEntryRequired(false);
		this.efManDte.addWidgetAction(efActions);

		this.efExpireDte = segDef.createEntryField("expire_dte", "LblExpireDte");
		this.efExpireDte.setEnabled(true);
		this.efExpireDte.setVisible(true);
		this.efExpireDte.setEntryRequired(false);
		this.efExpireDte.addWidgetAction(efActions);

		this.efSupnum = segDef.createEntryField("supnum", "LblSupnum");
		this.efSupnum.setEnabled(true);
		this.efSupnum.setVisible(true);
		this.efSupnum.setEntryRequired(false);
		this.efSupnum.addWidgetAction(efActions);

		// untqty is required and has its own action, separate from the shared source check.
		this.efUntqty = segDef.createEntryField("untqty", "LblUntqty");
		this.efUntqty.setEnabled(true);
		this.efUntqty.setVisible(true);
		this.efUntqty.setEntryRequired(true);
		this.actUntqty = new UntqtyActions();
		this.efUntqty.addWidgetAction(this.actUntqty);

		// Unlike the other visible fields, uomcod is created without a label key, yet it is
		// visible and required.
		this.efUomcod = segDef.createEntryField("uomcod");
		this.efUomcod.setEnabled(true);
		this.efUomcod.setVisible(true);
		this.efUomcod.setEntryRequired(true);
		this.actUomcod = new UomcodActions();
		this.efUomcod.addWidgetAction(this.actUomcod);
		
        // catch_qty is optional and is checked by its own action class.
        this.efCatchQty = segDef.createEntryField("catch_qty", "LblCatchQty");
        this.efCatchQty.setEnabled(true);
        this.efCatchQty.setVisible(true);
        this.efCatchQty.setEntryRequired(false);
        this.actCatchQty = new CatchQtyActions();
        this.efCatchQty.addWidgetAction(this.actCatchQty);
		
		// dst_id is optional in the field setup. Its action is attached separately from the shared
		// EfActions.
		this.efDstId = segDef.createEntryField("dst_id",
				"LblDstid");
		this.efDstId.setEnabled(true);
		this.efDstId.setVisible(true);
		this.efDstId.setEntryRequired(false);
		this.actDstId = new DstIdActions();
		this.efDstId.addWidgetAction(this.actDstId);

		// This field is hidden, disabled and preset to "*", and the constructor never makes it
		// visible.
		this.efPrtnumInd = segDef.createEntryField("PrtnumInd");
		this.efPrtnumInd.setEnabled(false);
		this.efPrtnumInd.setVisible(false);
		this.efPrtnumInd.setText("*");

		// Every function-key command starts hidden. Each one is bound to the form first and then
		// to its key constant.
		this.cmdFkeyItmDtl = new FkeyItmDtlCommand();
		this.cmdFkeyItmDtl.setVisible(false);
		frmMain.bind(this.cmdFkeyItmDtl);
		this.cmdFkeyItmDtl.bind(WMDConstants.VK_FKEY_ITMDTL);

		this.cmdFkeyHold = new FkeyHoldCommand();
		this.cmdFkeyHold.setVisible(false);
		frmMain.bind(this.cmdFkeyHold);
		this.cmdFkeyHold.bind(WMDConstants.VK_FKEY_HOLD);

		this.cmdFkeyDone = new FkeyDoneCommand();
		this.cmdFkeyDone.setVisible(false);
		frmMain.bind(this.cmdFkeyDone);
		this.cmdFkeyDone.bind(WMDConstants.VK_FKEY_DONE);

		// The form's default cancel command is unbound before the back command is bound, so the
		// back key is handled by FkeyBackCommand and not by the form's own cancel command.
		frmMain.unbind(frmMain.getCancelCommand());
		
		this.cmdFkeyBack = new FkeyBackCommand();
		this.cmdFkeyBack.setVisible(false);
		frmMain.bind(this.cmdFkeyBack);
		this.cmdFkeyBack.bind(MtfConstants.VK_FKEY_BACK);

		this.cmdFkeyDepMode = new FkeyDepModeCommand();
		this.cmdFkeyDepMode.setVisible(false);
		frmMain.bind(this.cmdFkeyDepMode);
		this.cmdFkeyDepMode.bind(WMDConstants.VK_FKEY_DEP_MODE);

		// Starts both disabled and hidden, unlike the other function-key commands, which are only
		// hidden. It stays inactive on its key until it is enabled.
		this.cmdFkeyQtyCapture = new FkeyUoMCommand();
		this.cmdFkeyQtyCapture.setEnabled(false);
		this.cmdFkeyQtyCapture.setVisible(false);
		frmMain.bind(this.cmdFkeyQtyCapture);
		this.cmdFkeyQtyCapture.bind(WMDConstants.VK_FKEY_UOM);
		
		// Both flags start false for each new instance of this form.
		this.isUdiaCaptureNeeded = false;
		this.isStageTransfer = false;
	}

	/**
	 * run only hands control to the form. All behaviour comes from the widget actions and commands
	 * set up in the constructor.
	 */
	@Override
	public void run() throws XInvalidState, XInvalidRequest, XInvalidArg, XFailedRequest, XFormAlreadyOnStack {
		this.frmMain.interact();
	}

}
