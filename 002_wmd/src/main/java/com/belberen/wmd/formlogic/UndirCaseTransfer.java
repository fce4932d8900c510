/*
 * Moves inventory from a scanned source id onto the device, or toward a scanned destination, by
 * building command strings and running them through session.executeDSQL and executeCommand. The
 * constructor creates the form and its single segment, then creates dozens of hidden entry fields
 * that act as shared state between handlers and feed later commands. It also binds the visible
 * fields and the function keys to inner action classes, and run hands control to the form.
 * onFormEntry resets the screen; the source-id exit handler looks up the inventory and decides
 * which attributes stay editable; other field handlers revalidate the source, the quantity or the
 * destination; onFormExit performs the move and runs the next form by name. Other forms are driven
 * by writing display variables under their form prefix, creating their form logic and calling run,
 * then reading their variables back.
 */
package com.belberen.wmd.formlogic;

import com.belberen.mtf.foundation.presentation.AFormLogic;
import com.belberen.mtf.foundation.presentation.ICommand;
import com.belberen.mtf.foundation.presentation.IEntryField;
import com.belberen.mtf.foundation.presentation.IFormSegment;
import com.belberen.mtf.foundation.presentation.IWidgetActionValidator;
import com.belberen.wmd.mtfutil.CWmdMtfUtil;
import com.belberen.mtf.MtfConstants;
import com.belberen.mtf.exceptions.XFailedRequest;
import com.belberen.mtf.exceptions.XFormAlreadyOnStack;
import com.belberen.mtf.exceptions.XInvalidArg;
import com.belberen.mtf.exceptions.XInvalidRequest;
import com.belberen.mtf.exceptions.XInvalidState;
import com.belberen.mtf.foundation.presentation.CWidgetActionAdapter;
import com.belberen.mtf.foundation.presentation.IDisplay;
import com.belberen.mtf.foundation.presentation.IInteractiveWidget;
import com.belberen.wmd.WMDConstants;
import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.mtf.CMtfUtil;
import com.belberen.mtf.foundation.presentation.ACommand;
import com.belberen.mtf.foundation.presentation.IContainer;
import com.belberen.wmd.mtfutil.CCarMovMaxUsers;
import org.apache.log4j.Logger;
import com.belberen.wmd.mtfutil.CNonInventoryWrkflw;
import com.belberen.mtf.foundation.presentation.IForm;
import com.belberen.wmd.WMDErrors;
import com.belberen.wmd.mtfutil.CVehLodLimit;

// Form logic for the undirected case transfer screen: return flag, segment,
// entry fields, action validators, command keys, the utility handle and a few
// private state flags.
@SuppressWarnings("squid:S2095")
public class UndirCaseTransfer extends AFormLogic
{
  public boolean formReturn;

  /**
   * Form-level handler whose onFormEntry and onFormExit carry the screen's reset and the transfer
   * itself; it takes effect once the constructor registers it on frmMain.
   */
  public IWidgetActionValidator actUndirCaseTransfer;

  /**
   * The one segment that owns every entry field, hidden or shown; all createEntryField calls in
   * the constructor go through it.
   */
  public IFormSegment segDef;

  //
  // Entry fields:
  //
  public IEntryField efAdrId,efAssetClientId,efAssetId,efAssetMove,efAssetNum,efAssetStat,efAssetTag,efCatchCod,efCatchQty,efCnsgPart,efCnzflg,efDepMode,efDstAssetId,
    efDstAssetTyp,efDstColnam,efDstId,efDstLodnum,efDstStoloc,efDstSubnum,efDummy,efFrmaftcnz,efGlomOverride,efIdnqty,efInlineCntOprcod,efInvmovTyp,efInvsts,efLblLodnum,efLotflg,efSup_lot_flg,efLotnum,efSup_lotnum,efManId,efMergeondep,
    efModel,efNewdst,efNewlod,efNxtfrm,efOprcod,efOrgcod,efOrgflg,efPalletctlflg,efPartialflg,efPdflg,efPdsrcloc,efPrtClientId,efPrtnum,efPrtnumInd,efPurchDte,efReqnum,efResDstdtl,efResDstlod,efResDstsub,efResDtlnum,efResLodnum,
    efResSubnum,efRevflg,efRevlvl,efRfdestflg,efSerNum,efSernumPrtlmov,efSrcAdrId,efSrcArecod,efSrcAssetId,efSrcBldgId,efSrcCatchQty,efSrcColnam,efSrcDistroId,efSrcDtlnum,efSrcId,efSrcInvtid,efSrcLodnum,efSrcStoloc,efSrcSubnum,
    efSrcUntqty,efSrcqty,efSubrows,efSupnum,efTmploc,efTrkCnsgCod,efTrnsfrsernum,efUntqty,efWarrantyDte,efWkoPick,efWrksts,efDteCode,efManDte,efMocaManDte,efExpireDte,efMocaExpireDte;
  /**
   * efFtpcod receives the ftpcod value back from QUANTITY_CAPTURE and is sent to the unit
   * conversion; efTotEntqty is filled only in code with the quantity in stock units; efUomcod
   * holds the unit of measure, defaulted by the source lookup to the part's stkuom.
   */
  private IEntryField efFtpcod,efTotEntqty,efUomcod;

  /**
   * Per-field handlers for the visible fields. Only some are assigned in the constructor; the
   * attribute fields such as invsts, lotnum and supnum get the shared EfActions instance instead,
   * so the matching fields here stay null.
   */
  public IWidgetActionValidator actCatchQty,actDstId,actInvsts,actLotnum,actSup_lotnum,actOrgcod,actPrtClientId,actPrtnum,actRevlvl,actSrcId,actSupnum,actUntqty,actManDte,actExpireDte; //NOSONAR
  /**
   * Handler for the unit-of-measure field: enables the quantity-capture key on entry and, on exit,
   * converts the entered quantity and revalidates it.
   */
  private IWidgetActionValidator actUomcod;

  /**
   * Function-key commands. The constructor creates each one hidden; the source-id handler shows
   * the hold key when held inventory is found, and onFormEntry decides whether Done and the
   * dep-mode key are enabled.
   */
  public ICommand cmdFkeyBack,cmdFkeyDepMode,cmdFkeyDone,cmdFkeyHold,cmdFkeyItmDtl; //NOSONAR

  // Utility object taken from the session's global object map.
  public CWmdMtfUtil wmdMtf = (CWmdMtfUtil)session.getGlobalObjMap().get("WMDMTF");

  /**
   * Quantity-capture command. The quantity and unit fields enable it in their entry handlers and
   * disable it in their exit handlers, so it only works while one of those fields has focus.
   */
  private ICommand cmdFkeyQtyCapture;

  /**
   * Set by loadUdia when the UDIA setup reports both of its flags for the scanned source.
   * displayUdia clears it before opening UDIA_DISPLAY, so the display opens at most once per
   * source scan; onFormEntry also resets it.
   */
  private boolean isUdiaCaptureNeeded;

  /**
   * True when the source area's stgflg is 1, as decided in the source-id handler. It makes the
   * destination handler require a staging destination and makes onFormExit tag the move with a
   * spcind clause and push the staging load onto the device context. Only the constructor and a
   * successful area lookup change it.
   */
  private boolean isStageTransfer;

	/**
	 * Shared exit handler for the attribute fields (status, lot, supplier lot, revision, orgcod,
	 * both dates, supplier). It keeps no state, so one instance serves them all; each exit
	 * revalidates the source with the values typed up to that field.
	 */
	private class EfActions extends CWidgetActionAdapter {
		@Override
		public boolean onFieldExit(IInteractiveWidget iw) throws Exception {

			return validateRfCaseTransferSource(iw);
		}
	}

	/**
	 * Behaves like EfActions but is kept as its own type for the client-id field. Passing this
	 * widget lets validateRfCaseTransferSource stop at prt_client_id and then re-derive the lot,
	 * revision and date field states.
	 */
	private class PrtClientIdActions extends CWidgetActionAdapter {
		@Override
		public boolean onFieldExit(IInteractiveWidget _ef) throws Exception {
			return validateRfCaseTransferSource(_ef);
		}
	}

	/**
	 * Builds the UNDIR_CASE_TRANSFER form, creates every field with its enabled, visible and
	 * required state and handler, and binds the function keys. Nothing is read from the server
	 * here; onFormEntry and the field handlers fill in the values. Hidden fields come first and
	 * only ever carry values between handlers and into command strings.
	 */
	@SuppressWarnings("squid:S3776")
	public UndirCaseTransfer(IDisplay _display) throws Exception {

		// The superclass constructor has to run first, because it provides the display and session
		// that the rest of the constructor and the field initializers use.
		super(_display);

		frmMain = display.createForm("UNDIR_CASE_TRANSFER");
		actUndirCaseTransfer = new UndirCaseTransferActions();
		// Without this registration onFormEntry and onFormExit would never fire, and the screen
		// would neither reset nor perform the move.
		frmMain.addWidgetAction(actUndirCaseTransfer);
		segDef = frmMain.createSegment("segDef", false);

		// A single instance is enough because EfActions has no fields; every attribute field below
		// is given this same object.
		EfActions efActions = new EfActions();

		// From here until dep_mode, every field is hidden. None of them is ever typed into;
		// lookups, flags and command results are written to them and read back later.
		this.efFtpcod = segDef.createEntryField("ftpcod");
		this.efFtpcod.setVisible(false);
		// tot_entqty is filled only by the unit-of-measure exit handler, with the quantity
		// converted to stock units. onFormExit prefers it over the typed quantity when it has
		// text.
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
		// newlod holds the temporary load created when a sub is split off a load with several
		// subs; moveTmpLodToOrigLod and onFormExit read it.
		this.efNewlod = segDef.createEntryField("newlod");
		this.efNewlod.setVisible(false);
		this.efLblLodnum = segDef.createEntryField("lbl_lodnum");
		this.efLblLodnum.setVisible(false);
		this.efAssetStat = segDef.createEntryField("asset_stat");
		this.efAssetStat.setVisible(false);
		// mergeondep holds "1" or "0" and is flipped by the dep-mode key; onFormEntry fills it
		// from policy, and it goes out with the move and to DEPOSIT_A.
		this.efMergeondep = segDef.createEntryField("mergeondep");
		this.efMergeondep.setVisible(false);
		this.efOrgflg = segDef.createEntryField("orgflg");
		this.efOrgflg.setVisible(false);
		this.efDummy = segDef.createEntryField("dummy");
		this.efDummy.setVisible(false);
		this.efAssetNum = segDef.createEntryField("asset_num");
		this.efAssetNum.setVisible(false);
		// rfdestflg 1 means the inventory stays on the device; the destination handler sets it to
		// 0 for a different location, and onFormExit then takes the deposit path.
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
		// newdst is sent with the move; the destination handler sets it to 1 for a new load or sub
		// or for a different location, and onFormExit sets it when only part of the source
		// quantity moves.
		this.efNewdst = segDef.createEntryField("newdst");
		this.efNewdst.setVisible(false);
		this.efRevflg = segDef.createEntryField("revflg");
		this.efRevflg.setVisible(false);
		// src_colnam is the column the source scan resolved to (stoloc, lodnum, subnum, traknm or
		// dtlnum); most later branches in the source handler and in onFormExit depend on it.
		this.efSrcColnam = segDef.createEntryField("src_colnam");
		this.efSrcColnam.setVisible(false);
		this.efResDtlnum = segDef.createEntryField("res_dtlnum");
		this.efResDtlnum.setVisible(false);
		this.efReqnum = segDef.createEntryField("reqnum");
		this.efReqnum.setVisible(false);
		// asset_move "1" sends onFormExit down the asset branch; a source with an asset id or a
		// destination that resolves to a serialized asset sets it.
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
		// frmaftcnz names the form that follows CNT_NEAR_ZERO when a count is needed after the
		// move.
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
		// cnzflg is set in onFormExit from the inline count status and decides whether
		// CNT_NEAR_ZERO runs next.
		this.efCnzflg = segDef.createEntryField("cnzflg");
		this.efCnzflg.setVisible(false);
		this.efTmploc = segDef.createEntryField("tmploc");
		this.efTmploc.setVisible(false);
		this.efSernumPrtlmov = segDef.createEntryField("sernum_prtlmov");
		this.efSernumPrtlmov.setVisible(false);
		// nxtfrm names the form that onFormExit runs last.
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

		// dep_mode is shown but read-only; it shows the merge or transfer label that matches
		// mergeondep.
		this.efDepMode = segDef.createEntryField("dep_mode");
		this.efDepMode.setEnabled(false);
		this.efDepMode.setVisible(true);
		this.efDepMode.setEntryRequired(false);
		frmMain.setTitle("ttlCaseTransfer");
		// src_id is the first required entry; its exit handler does nearly all of the setup for a
		// transfer.
		this.efSrcId = segDef.createEntryField("src_id", "LblSrcid");
		this.efSrcId.setEnabled(true);
		this.efSrcId.setVisible(true);
		this.efSrcId.setEntryRequired(true);
		this.actSrcId = new SrcIdActions();
		this.efSrcId.addWidgetAction(this.actSrcId);

		// The part field is optional here; the source handler later locks it when the source
		// lookup supplied a part.
		this.efPrtnum = segDef.createEntryField("prtnum", "LblPrtnum");
		this.efPrtnum.setEnabled(true);
		this.efPrtnum.setVisible(true);
		this.efPrtnum.setEntryRequired(false);
		this.actPrtnum = new PrtnumActions();
		this.efPrtnum.addWidgetAction(this.actPrtnum);
			
		// Client id is optional; onFormEntry hides it when is3plinstalled does not match Y.
		this.efPrtClientId = segDef.createEntryField("prt_client_id", 
				"LblPrtClientId");
		this.efPrtClientId.setEnabled(true);
		this.efPrtClientId.setVisible(true);
		this.efPrtClientId.setEntryRequired(false);
		this.actPrtClientId = new PrtClientIdActions();
		this.efPrtClientId.addWidgetAction(this.actPrtClientId);

		// From invsts onward the attribute fields share efActions, so leaving any of them resends
		// the source validation with the attributes entered up to that field.
		this.efInvsts = segDef.createEntryField("invsts", "LblInvsts");
		this.efInvsts.setEnabled(true);
		this.efInvsts.setVisible(true);
		this.efInvsts.setEntryRequired(false);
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

		// untqty is required; its handler validates the quantity against the source and decides
		// whether catch quantity is asked for.
		this.efUntqty = segDef.createEntryField("untqty", "LblUntqty");
		this.efUntqty.setEnabled(true);
		this.efUntqty.setVisible(true);
		this.efUntqty.setEntryRequired(true);
		this.actUntqty = new UntqtyActions();
		this.efUntqty.addWidgetAction(this.actUntqty);

		// The unit field has no label key, unlike its neighbours; it is required and converts the
		// entered quantity on exit.
		this.efUomcod = segDef.createEntryField("uomcod");
		this.efUomcod.setEnabled(true);
		this.efUomcod.setVisible(true);
		this.efUomcod.setEntryRequired(true);
		this.actUomcod = new UomcodActions();
		this.efUomcod.addWidgetAction(this.actUomcod);
		
        // The catch-quantity field opens CATCH_QTY_CAP as soon as it gets focus; the untqty exit
        // handler decides whether it is shown and required.
        this.efCatchQty = segDef.createEntryField("catch_qty", "LblCatchQty");
        this.efCatchQty.setEnabled(true);
        this.efCatchQty.setVisible(true);
        this.efCatchQty.setEntryRequired(false);
        this.actCatchQty = new CatchQtyActions();
        this.efCatchQty.addWidgetAction(this.actCatchQty);
		
		// dst_id is optional at construction; onFormEntry makes it required, optional or hidden
		// from the valsscclod and xferdstid policies.
		this.efDstId = segDef.createEntryField("dst_id",
				"LblDstid");
		this.efDstId.setEnabled(true);
		this.efDstId.setVisible(true);
		this.efDstId.setEntryRequired(false);
		this.actDstId = new DstIdActions();
		this.efDstId.addWidgetAction(this.actDstId);

		// PrtnumInd holds an asterisk and is never editable; setPrtnumIndicator only toggles its
		// visibility when the part number is wider than its field.
		this.efPrtnumInd = segDef.createEntryField("PrtnumInd");
		this.efPrtnumInd.setEnabled(false);
		this.efPrtnumInd.setVisible(false);
		this.efPrtnumInd.setText("*");

		// Every command follows the same order: create it, hide it, bind it to the form, then bind
		// it to its virtual key code from the constants classes.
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

		// Unbinding the form's default cancel command leaves the back key as the way out, and that
		// key also undoes carrier move assignments and any temporary load.
		frmMain.unbind(frmMain.getCancelCommand());
		
		this.cmdFkeyBack = new FkeyBackCommand();
		this.cmdFkeyBack.setVisible(false);
		frmMain.bind(this.cmdFkeyBack);
		this.cmdFkeyBack.bind(MtfConstants.VK_FKEY_BACK);

		this.cmdFkeyDepMode = new FkeyDepModeCommand();
		this.cmdFkeyDepMode.setVisible(false);
		frmMain.bind(this.cmdFkeyDepMode);
		this.cmdFkeyDepMode.bind(WMDConstants.VK_FKEY_DEP_MODE);

		// Starts disabled as well as hidden; only the quantity and unit fields enable it while
		// they have focus.
		this.cmdFkeyQtyCapture = new FkeyUoMCommand();
		this.cmdFkeyQtyCapture.setEnabled(false);
		this.cmdFkeyQtyCapture.setVisible(false);
		frmMain.bind(this.cmdFkeyQtyCapture);
		this.cmdFkeyQtyCapture.bind(WMDConstants.VK_FKEY_UOM);
		
		// Neither flag depends on any lookup until a source is scanned.
		this.isUdiaCaptureNeeded = false;
		this.isStageTransfer = false;
	}

	/**
	 * Hands control to the form; from here on, everything happens in the handlers registered in
	 * the constructor.
	 */
	@Override
	public void run() throws XInvalidState, XInvalidRequest, XInvalidArg, XFailedRequest, XFormAlreadyOnStack {
		this.frmMain.interact();
	}

    private static final Logger log = Logger.getLogger(UndirCaseTransfer.class);

    /**
     * Quantity-capture command: opens QUANTITY_CAPTURE with the part, the current quantity and
     * unit, the source location and the source's load, then copies the returned unit, quantity and
     * ftpcod back into this form.
     */
    private class FkeyUoMCommand extends ACommand
    {
        private static final long serialVersionUID = 0L;

        public FkeyUoMCommand()
        {
            super("cmdFkeyQtyCapture", "FkeyUoM", "lblFkeyQuantityCapture", '9');
        }

        /**
         * Called only after the capture form's run has returned, so it reads the values that form
         * left in its variables.
         */
        private void setFieldsFromQuantityCapture()
        {
            efUomcod.setText(display.getVariable("QUANTITY_CAPTURE.retuomcod"));

            efUntqty.setText(display.getVariable("QUANTITY_CAPTURE.retuntqty"));

            efFtpcod.setText(display.getVariable("QUANTITY_CAPTURE.ftpcod"));
        }

        @Override
        public void execute(IContainer container) throws NullPointerException,
            ClassNotFoundException, XFormAlreadyOnStack, XInvalidState,
            XInvalidRequest, XInvalidArg, XFailedRequest, MocaException
        {
            // lodnum defaults to the empty string, which is what QUANTITY_CAPTURE.lodnum gets when
            // the lookup below fails.
            AFormLogic newFrm = null;
            MocaResults lodRes;
            String lodnum = "";

            try
            {
                // Quotes in the scanned id are doubled so they stay inside the SQL literal.
                String srcId = efSrcId.getText() == null ? null :
                    efSrcId.getText().replace("'", "''");

                // Finds the load that holds the scanned id, matched either as a detail or as a sub
                // in the current warehouse; rownum < 2 keeps at most one row. Example: scanning a
                // sub id returns that sub's load.
                lodRes = session.executeDSQL(
                    "[select invlod.lodnum " +
                    "   from invlod, " +
                    "       invsub, " +
                    "       invdtl " +
                    "  where invlod.lodnum = invsub.lodnum " +
                    "    and invsub.subnum = invdtl.subnum " +
                    "    and (invdtl.dtlnum = '" + srcId + "' " +
                    "     or invsub.subnum = '" + srcId + "') " +
                    "    and invlod.wh_id = '" +
                    display.getVariable("global.wh_id") + "' " +
                    "    and rownum < 2 ]");

                lodRes.next();
                lodnum = lodRes.getString("lodnum");
            }
            catch (MocaException e)
            {
            }

            // prev_form tells QUANTITY_CAPTURE which form launched it.
            display.setVariable("QUANTITY_CAPTURE.prev_form",
                "UNDIR_CASE_TRANSFER");

            display.setVariable("QUANTITY_CAPTURE.prtnum", efPrtnum.getText());

            display.setVariable("QUANTITY_CAPTURE.prt_client_id",
                efPrtClientId.getText());

            // The typed quantity and unit go out as temporary values, so the capture form starts
            // from what the user already entered.
            display.setVariable("QUANTITY_CAPTURE.tempqty", efUntqty.getText());
            display.setVariable("QUANTITY_CAPTURE.tempuomcod", efUomcod.getText());
            display.setVariable("QUANTITY_CAPTURE.stoloc", efSrcStoloc.getText());
            display.setVariable("QUANTITY_CAPTURE.lodnum", lodnum);

            log.info("quantity capture:");

            // The SHOW_FORM flow is used; setFieldsFromQuantityCapture runs only once run comes
            // back.
            newFrm = display.createFormLogic("QUANTITY_CAPTURE",
                MtfConstants.EFlow.SHOW_FORM);
            newFrm.run();

            setFieldsFromQuantityCapture();
        }
    }

    /**
     * Hold command: shows HOLD_DETAIL for the scanned source id. The source-id handler makes it
     * visible and enabled only when the held-inventory listing succeeds.
     */
    private class FkeyHoldCommand extends ACommand
    {
        private static final long serialVersionUID = 0L;

        public FkeyHoldCommand()
        {
            super("cmdFkeyHold", "FkeyHold", "lblFkeyHold", '4');
        }

        @Override
        public void execute(IContainer container) throws NullPointerException,
            ClassNotFoundException, XFormAlreadyOnStack, XInvalidState,
            XInvalidRequest, XInvalidArg, XFailedRequest, MocaException
        {
            AFormLogic newFrm = null;

            // HOLD_DETAIL needs its invtid before run, so the variable is set first.
            display.setVariable("HOLD_DETAIL.invtid", efSrcId.getText());

            newFrm =
                display.createFormLogic("HOLD_DETAIL", MtfConstants.EFlow.SHOW_FORM);
            newFrm.run();
        }

    }


    /**
     * Back command: leaves the form after undoing the work tied to the current source.
     */
    private class FkeyBackCommand extends ACommand
    {

        private static final long serialVersionUID = 0L;

        public FkeyBackCommand()
        {
            super("cmdFkeyBack", "FkeyBack", "lblFkeyBack", '1');
        }

        @Override
        public void execute(IContainer container) throws XFormAlreadyOnStack
        {
            // The cleanup runs only outside directed mode and only when a source sub is known; the
            // source handler runs the carrier-move processing under the same mode check.
            if (display.getVariable("global.directed_mode").equals("N") &&
               (efSrcSubnum.getText() != null && efSrcSubnum.getText().trim().length() > 0))
            {
                // Outside directed mode the carrier move assignments
                // for the source sub are removed here.

                try
                {
                    // Removes the device's and user's carrier move assignments for the source sub
                    // in this warehouse.
                    CCarMovMaxUsers.removeCarrierMoveAssignments(session,
                        display.getVariable("global.devcod"),
                        display.getVariable("global.usr_id"),
                        null,
                        null,
                        null,
                        efSrcSubnum.getText().trim(),
                        display.getVariable("global.wh_id"));
                }
                catch (MocaException e1)
                {
                    // A failure only beeps and shows the message; the temporary load is still
                    // moved back and the form is still left.
                    display.beep();
                    frmMain.displayErrorMessage();
                }

            }


            // Moves stock parked on the temporary load newlod back to the original load; this does
            // nothing when newlod is empty.
            moveTmpLodToOrigLod();

            frmMain.formBack();
        }

    }


    /**
     * Dep-mode command: toggles mergeondep and shows the matching label. Example: mergeondep "1"
     * becomes "0" and dep_mode shows INIT_POLICIES.lblxfrmod; "0" becomes "1" with lblmrgmod.
     */
    private class FkeyDepModeCommand extends ACommand
    {
        private static final long serialVersionUID = 0L;

        public FkeyDepModeCommand()
        {
            super("cmdFkeyDepMode", "FkeyDepMode", "lblFkeyDepMode", '8');
        }

        @Override
        public void execute(IContainer container)
        {
            // The label and the flag are changed together, so dep_mode always names the mode that
            // the move will be sent with.
            if (CMtfUtil.verify(efMergeondep.getText(), "1") == 1)
            {
                efDepMode.setText(display.getVariable("INIT_POLICIES.lblxfrmod"));
                efMergeondep.setText("0");
            }
            else if (CMtfUtil.verify(efMergeondep.getText(), "1") == 0)
            {
                efDepMode.setText(display.getVariable("INIT_POLICIES.lblmrgmod"));
                efMergeondep.setText("1");
            }
        }
    }

    /**
     * Done command: deposits what is already on the device. It asks for the next asset to deposit
     * and runs DEPOSIT_ASSET when the lookup and getResults succeed, then, whatever happened
     * there, runs LABEL_LOAD or LOAD_SPLIT_DISPLAY depending on INIT_POLICIES.xferlabelload.
     */
    private class FkeyDoneCommand extends ACommand
    {
        private static final long serialVersionUID = 0L;

        public FkeyDoneCommand()
        {
            super("cmdFkeyDone", "FkeyDone", "lblFkeyDone", '6');
        }

        @Override
        public void execute(IContainer container) throws NullPointerException,
            ClassNotFoundException, XFormAlreadyOnStack, XInvalidState,
            XInvalidRequest, XInvalidArg, XFailedRequest, MocaException
        {
            AFormLogic newFrm = null;
            // rs starts as the session's global results, so the null check below only fails if the
            // command itself hands back null.
            MocaResults rs = session.getGlobalMocaResults();

            int retStatus = 0;

            try
            {
                rs = session.executeDSQL("get rf next asset for deposit " +
                                         "   where devcod = '" +
                                         display.getVariable("global.devcod") + "' " +
                                         "    and wh_id = '" +
                                             display.getVariable("global.wh_id") + "'" +
                                                 "catch(-1403)");
            }
            catch (MocaException e)
            {
                retStatus = e.getErrorCode();
            }

            // Only a successful command reaches getResults; a nonzero status from getResults skips
            // DEPOSIT_ASSET without a message.
            if (retStatus == 0)
            {
                if (rs != null)
                {
                    retStatus = CMtfUtil.getResults(display);

                    rs = session.getGlobalMocaResults();
                }

                if (retStatus == 0)
                {
                    // DEPOSIT_ASSET is told it came from this form before it runs.
                    display.setVariable("DEPOSIT_ASSET.prevForm",
                        "UNDIR_CASE_TRANSFER");

                    newFrm = display.createFormLogic("DEPOSIT_ASSET");
                    newFrm.run();
                }
            }
            else
            {
                // Only a failing command beeps and shows its message; the label or split step
                // below still runs.
                display.beep();
                frmMain.displayErrorMessage();
            }

            // Label load or load split display, depending on the policy
            if (CMtfUtil.verify(display.getVariable(
                "INIT_POLICIES.xferlabelload"), "1") == 1)
            {
                newFrm = display.createFormLogic("LABEL_LOAD");
                newFrm.run();
            }
            else if (CMtfUtil.verify(display.getVariable(
                "INIT_POLICIES.xferlabelload"), "1") == 0)
            {
                // LOAD_SPLIT_DISPLAY reads these variables when it runs, so its lodnum is cleared
                // and InitialRun, FlowToDeposit and prvfrm are set before createFormLogic and run.
                display.clearField("LOAD_SPLIT_DISPLAY.lodnum");

                display.setVariable("LOAD_SPLIT_DISPLAY.prvfrm",
                    "UNDIR_CASE_TRANSFER");

                display.setVariable("LOAD_SPLIT_DISPLAY.InitialRun", "1");

                display.setVariable("LOAD_SPLIT_DISPLAY.FlowToDeposit", "1");

                newFrm = display.createFormLogic("LOAD_SPLIT_DISPLAY");
                newFrm.run();
            }
        }

    }

    /**
     * Item-detail command: shows ITEM_DETAIL for the part and client on screen.
     */
    private class FkeyItmDtlCommand extends ACommand
    {
        private static final long serialVersionUID = 0L;

        public FkeyItmDtlCommand()
        {
            super("cmdFkeyItmDtl", "FkeyItmDtl", "lblFkeyItmDtl", '2');
        }

        @Override
        public void execute(IContainer container) throws NullPointerException,
            ClassNotFoundException, XFormAlreadyOnStack, XInvalidState,
            XInvalidRequest, XInvalidArg, XFailedRequest, MocaException
        {
            AFormLogic newForm =
                display.createFormLogic("ITEM_DETAIL");

            // The variables are set after the form logic is created but before run, so ITEM_DETAIL
            // sees the current part and client.
            display.setVariable("ITEM_DETAIL.prt_num", efPrtnum.getText());

            display.setVariable("ITEM_DETAIL.prt_client_id",
                efPrtClientId.getText());

            newForm.run();
        }
    }
    
    /**
     * Shows the part number indicator when the part number is wider than its field.
     */
    private void setPrtnumIndicator()
    {
        // Example: a 14-character part number in a 10-wide field shows the indicator; exactly 10
        // characters hides it.
        if(efPrtnum.getText().length() > efPrtnum.getWidth())
        {
            efPrtnumInd.setVisible(true);
        }
        else
        {
            efPrtnumInd.setVisible(false);
        }
    }

    /**
     * Opens CATCH_QTY_CAP as soon as the catch-quantity field gets focus, passing the part, client
     * and quantity read from this form's own display variables, then disables the field.
     */
    private class CatchQtyActions extends CWidgetActionAdapter
    {
        @Override
        public boolean onFieldEntry(IInteractiveWidget ef) throws Exception
        {
            AFormLogic newFrm = null;
            String catchQty;

            display.setVariable("CATCH_QTY_CAP.prt_client_id",
                                display.getVariable("UNDIR_CASE_TRANSFER.prt_client_id"));
            display.setVariable("CATCH_QTY_CAP.prtnum",
                                display.getVariable("UNDIR_CASE_TRANSFER.prtnum"));
            // current_num 1, barcod_flg 0 and capuom PA are fixed; untqty and totqty both take the
            // typed unit quantity.
            display.setVariable("CATCH_QTY_CAP.current_num", "1");
            display.setVariable("CATCH_QTY_CAP.barcod_flg", "0");
            display.setVariable("CATCH_QTY_CAP.untqty", 
                                display.getVariable("UNDIR_CASE_TRANSFER.untqty"));
            display.setVariable("CATCH_QTY_CAP.capuom", "PA");
            display.setVariable("CATCH_QTY_CAP.totqty", 
                                display.getVariable("UNDIR_CASE_TRANSFER.untqty"));
            display.setVariable("CATCH_QTY_CAP.orig_frm", "UNDIR_CASE_TRANSFER");
            newFrm = display.createFormLogic("CATCH_QTY_CAP", MtfConstants.EFlow.SHOW_FORM);
            newFrm.run();

            // The field is reached by its qualified name through the display. Once it has lost
            // focus and been disabled, its entry handler cannot fire again until the untqty exit
            // handler re-enables it for catch_cod R.
            catchQty = "UNDIR_CASE_TRANSFER.catch_qty";
            ((IInteractiveWidget)display.getEntryField(catchQty)).loseFocus();
            display.getEntryField(catchQty).setEnabled(false);
            return true;
        }
    }

	/**
	 * Doubles single quotes so a value can sit inside a quoted literal in a command string.
	 * Example: AB'C becomes AB''C. Null stays null.
	 */
	private static String escapeQuotes( String value )
	{
		return value == null ? null : value.replace( "'", "''" );
	}

    /**
     * Resolves the scanned destination into dst_colnam, dst_stoloc, dst_lodnum and dst_subnum,
     * plus the newdst, rfdestflg and asset_move flags that onFormExit sends with the move. It
     * checks consolidation hops, translates the id, falls back to a serialized asset or a
     * brand-new load or sub, then runs location checks. Returning false or reenter keeps the user
     * on the field.
     */
    private class DstIdActions extends CWidgetActionAdapter {

        public boolean onFieldExit(IInteractiveWidget widget) throws Exception {

            AFormLogic newFrm = null;
            MocaResults rs = session.getGlobalMocaResults();
            int retStatus = 0;
            String respLodlvl = "";

            // Each exit starts from a clean destination, so nothing from an earlier scan leaks
            // into the move; rfdestflg defaults to 1.
            efRfdestflg.setText("1");
            efDstColnam.clear();
            efDstStoloc.clear();
            efDstLodnum.clear();
            efDstSubnum.clear();

            // The label's load is cleared: LABEL_LOAD takes the load the move puts on the device (lbl_lodnum).
            display.clearField("LABEL_LOAD.lodnum");

            // Everything below runs only when dst_id has text; an empty destination keeps the
            // reset values and returns true.
            if (CMtfUtil.length(efDstId) == 1) {
                try {
                    // Consolidation check between the source and destination ids. A failing check
                    // is not itself an error here; only a successful one that reports totHop 1 is
                    // refused.
                    rs = session.executeDSQL(
                        " validate rf loads for consolidation " +
                        "  where srcId ='" + escapeQuotes(efSrcId.getText()) + "'" +
                        "    and dstId ='" + escapeQuotes(efDstId.getText()) + "'" +
                        "    and wh_id ='" +
                                                 escapeQuotes(display.getVariable(
                                                                 "global.wh_id")) +
                                                                               "'");
                    rs.next();
                } catch (MocaException ex) {
                    retStatus = ex.getErrorCode();
                }

                if (retStatus == 0 && rs.getInt("totHop") == 1) {
                    display.beep();
                    frmMain.promptMessageAnyKey("errLoadsArePartOfDiffHops");
                    return false;
                }

                // check if the destination is translatable inventory identifier
                try {
                    // Translates the scan into a column name and values. The error code checked
                    // next is the one failure that does not reject the scan outright.
                    rs = null;
                    retStatus = 0;
                    rs = session.executeDSQL("get translated inventory identifier where id = '" +
                                         escapeQuotes(efDstId.getText()) +
                                         "' and wh_id = '" +
                                         escapeQuotes(display.getVariable("global.wh_id")) +
                                         "'");
                } catch (MocaException ex) {
                    retStatus = ex.getErrorCode();
                }

                // On the invalid-identifier code the id is tried as a serialized asset first; if
                // none is found the user is offered a brand-new load or sub.
                if (retStatus == WMDErrors.eINT_INVALID_INVENTORY_IDENTIFIER) { // return value is a serialized asset

                    // still validate that this serialized asset still exists
                    try {
                        rs = null;
                        retStatus = 0;
                        // An error thrown here rejects the scan; a run that finds no asset leaves
                        // asset_id empty and leads to the new-identifier prompt.
                        rs = session.executeDSQL("list serialized assets                                              " +
                                                 "where asset_id = '" +
                                             escapeQuotes(efDstId.getText()) +
                                             "'                                              " +
                                             "and wh_id = '" +
                                             escapeQuotes(display.getVariable("global.wh_id")) +
                                             "' catch(-1403)");
                    } catch (MocaException ex) {
                        retStatus = ex.getErrorCode();
                    }

                    if (retStatus != 0){
                        frmMain.displayErrorMessage();
                        return CMtfUtil.reenter("");
                    }
                    
                    else if (retStatus == 0) {

                        // getResults publishes the asset row and returns its status; rs is then
                        // re-read from the session's global results, which getValue reads from.
                        if (rs != null && retStatus == 0)
                        {
                           retStatus = CMtfUtil.getResults(display);
                           rs = session.getGlobalMocaResults();
                        }

                        efDstAssetId.setText(CMtfUtil.getValue(rs, "asset_id"));

                        // A found asset marks the transfer as an asset move, which sends
                        // onFormExit down the asset branch.
                        if (CMtfUtil.length(efDstAssetId) == 1) {
                            efAssetMove.setText("1");
                        }
                    }

                    // Still empty when the asset lookup found nothing.
                    if (CMtfUtil.length(efDstAssetId) == 0) // no serialized asset found
                    {

                        // prompt user for new inventory identifier
                        respLodlvl = frmMain.promptMessage("dlgNewInvtidLvl", "L|S|C");

                        // The dialog offers L, S or C: C puts the user back on the field, L makes
                        // the scan a new load, and any other answer makes it a new sub.
                        if (respLodlvl.equals("C")) {
                            return CMtfUtil.reenter("");
                        }

                        // newdst 1 tells the move command to create the destination.
                        efNewdst.setText("1");
                        efRfdestflg.setText("1");

                        if (respLodlvl.equals("L")) {
                            efDstColnam.setText("lodnum");
                            efDstLodnum.setText(efDstId.getText());
                            efDstSubnum.clear();

                            // identify the asset for the new load
                            if (CMtfUtil.verify(display.getVariable(
                                 "INIT_POLICIES.inventory_asset_cat_enabled"),
                                 "0") == 0) {

                                // Reached only when inventory_asset_cat_enabled does not match
                                // "0". ASSET_IDENTIFY runs in mode IA with the current asset type
                                // and client, and then the type, client, status, addresses, idnqty
                                // and the captured serialized-asset details are copied into hidden
                                // fields. onFormExit sends them to create inventory asset when an
                                // asset type was chosen.
                                display.setVariable("ASSET_IDENTIFY.mode",
                                                    "IA");
                                display.setVariable("ASSET_IDENTIFY.asset_typ",
                                             efDstAssetTyp.getText());
                                display.setVariable("ASSET_IDENTIFY.client_id",
                                             efPrtClientId.getText());
                                newFrm = display.createFormLogic("ASSET_IDENTIFY",
                                    MtfConstants.EFlow.SHOW_FORM);
                                newFrm.run();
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
                                // asset_num takes the new load number just set from the scan.
                                efAssetNum.setText(efDstLodnum.getText());
                                // The identify and capture variables are cleared right after
                                // copying, so the next run of those forms does not start from this
                                // asset's values.
                                display.clearField("ASSET_IDENTIFY.asset_typ");
                                display.clearField("ASSET_IDENTIFY.src_adr_id");
                                display.clearField("ASSET_IDENTIFY.asset_stat");
                                display.clearField("ASSET_IDENTIFY.client_id");
                                display.clearField("ASSET_IDENTIFY.idnqty");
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

                            // validate the new load number
                            if (CMtfUtil.verify(display.getVariable(
                                 "INIT_POLICIES.inventory_asset_cat_enabled"),
                                 "1") == 0 &&
                                CMtfUtil.verify(display.getVariable(
                                    "INIT_POLICIES.valsscclod"), "1") == 1 &&
                                CMtfUtil.verify(efDstColnam.getText(), "lodnum") == 1) {

                                try {
                                    rs = null;
                                    retStatus = 0;
                                    // Runs only when asset categories match "0", valsscclod
                                    // matches "1" and the destination is a load, so it and the
                                    // identify step above are mutually exclusive when the policy
                                    // is 0 or 1. A failure clears dst_id and asks for a rescan.
                                    rs = session.executeDSQL("validate new load number where lodnum = '" +
                                                         escapeQuotes(efDstLodnum.getText()) +
                                                         "' and wh_id = '" +
                                                         escapeQuotes(display.getVariable(
                                                                         "global.wh_id")) +
                                                                                       "'");
                                } catch (MocaException ex) {
                                    frmMain.displayErrorMessage();
                                    display.beep();
                                    efDstId.clear();
                                    return CMtfUtil.reenter("");
                                }
                            }
                        } else if (!respLodlvl.equals("L")) {
                            // The new sub takes the scanned id, and the load part is cleared.
                            efDstColnam.setText("subnum");
                            efDstSubnum.setText(efDstId.getText());
                            efDstLodnum.clear();
                        }
                    }
                }

                else if (retStatus != 0){
                    
                    // beep and display message
                    display.beep();
                    // Any other translation error beeps, shows the message and sends the user back
                    // to re-scan.
                    frmMain.displayErrorMessage();

                    return CMtfUtil.reenter(""); // clear the field contents and reenter
                }

                else if (retStatus == 0){

                    if (rs != null && retStatus == 0)
                    {
                       // Normal translation: getResults publishes the colnam, stoloc, lodnum and
                       // subnum that the next four lines copy.
                       retStatus = CMtfUtil.getResults(display);
                       rs = session.getGlobalMocaResults();
                    }

                    efDstColnam.setText(CMtfUtil.getValue(rs, "colnam"));
                    efDstStoloc.setText(CMtfUtil.getValue(rs, "stoloc"));
                    efDstLodnum.setText(CMtfUtil.getValue(rs, "lodnum"));
                    efDstSubnum.setText(CMtfUtil.getValue(rs, "subnum"));

                    // reset ucc cols to regular
                    if (CMtfUtil.verify(efDstColnam.getText(), "subucc") == 1) {
                        // subucc and loducc are mapped to subnum and lodnum, so the checks below
                        // only deal with stoloc, lodnum and subnum. Example: colnam subucc becomes
                        // subnum.
                        efDstColnam.setText("subnum");
                    }

                    if (CMtfUtil.verify(efDstColnam.getText(), "loducc") == 1) {
                        efDstColnam.setText("lodnum");
                    }

                   
                    // check if the destination was not translated
                    if (CMtfUtil.verify(efDstColnam.getText(), "stoloc") == 0 &&
                        CMtfUtil.verify(efDstColnam.getText(), "lodnum") == 0 &&
                        CMtfUtil.verify(efDstColnam.getText(), "subnum") == 0) {

                        // Any column other than the three plain ones is refused as a destination.
                        display.beep();
                        frmMain.promptMessageAnyKey("errInvalidDestination");
                        return CMtfUtil.reenter("");
                    }

                    // Refuses the source itself as a destination: same column and same id text.
                    if (efSrcColnam.getText().equals(efDstColnam.getText()) &&
                        efSrcId.getText().equals(efDstId.getText())) {

                        // beep and display message
                        display.beep();
                        frmMain.promptMessageAnyKey("errDstIdSameSrcId");
                        return CMtfUtil.reenter("");
                    }

                    // In an asset move, the destination asset is whichever identifier the scan
                    // resolved to.
                    if (CMtfUtil.verify(efAssetMove.getText(), "1") == 1) {

                        if (CMtfUtil.verify(efDstColnam.getText(), "stoloc") == 1) {
                            efDstAssetId.setText(efDstStoloc.getText());
                        }

                        if (CMtfUtil.verify(efDstColnam.getText(), "lodnum") == 1) {
                            efDstAssetId.setText(efDstLodnum.getText());
                        }

                        if (CMtfUtil.verify(efDstColnam.getText(), "subnum") == 1) {
                            efDstAssetId.setText(efDstSubnum.getText());
                        }
                    }

                    // if src location is a stage location,
                    // check that the destination location is as well
                    if (isStageTransfer) {

                        try {
                            rs = null;
                            // For a staging-source transfer the destination location's area must
                            // also have stgflg 1. Errors from this lookup leave the handler, and a
                            // lookup with no row lets the scan through.
                            rs = session.executeCommand(
                                "[select stgflg   " +
                                "from aremst  " +
                                "where wh_id =  '" +
                                escapeQuotes(display.getVariable("global.wh_id")) + "'" +
                                "    and arecod = (select arecod " +
                                "                    from locmst " +
                                "                   where stoloc = '" +
                                escapeQuotes(efDstStoloc.getText()) + "'" +
                                "                     and wh_id = '" +
                                escapeQuotes(display.getVariable("global.wh_id")) +
                                "')]");
                        } catch (MocaException e) {
                            throw e;
                        }

                        if (rs != null && rs.next()) {
                            if (!rs.getString("stgflg").equals("1")) {
                                display.beep();
                                frmMain.promptMessageAnyKey("err10437");
                                return CMtfUtil.reenter("");
                            }
                        } 
                    }

                    if (CMtfUtil.verify(efDstColnam.getText(), "stoloc") == 1) {
                        try {
                            rs = null;
                            retStatus = 0;
                            // A location destination goes through the yard-to-trailer translation
                            // with trlr_cod STO and shp_dck_flg 1. On success dst_id is replaced
                            // by the translated location; a failure keeps the scanned id.
                            rs = session.executeDSQL(
                                "translate yard location to trailer location " +
                                "   where stoloc = '" + escapeQuotes(efDstStoloc.getText()) +
                                "'" + "      and wh_id  = '" +
                                escapeQuotes(display.getVariable("global.wh_id")) + "'" +
                                "      and trlr_cod = '" +
                                "STO" + "'" +
                                "      and shp_dck_flg = " + "1");
                        } catch (MocaException ex) {
                            retStatus = ex.getErrorCode();
                        }

                        if (retStatus == 0) {

                            if (rs != null && retStatus == 0)
                            {
                               retStatus = CMtfUtil.getResults(display);
                               rs = session.getGlobalMocaResults();
                            }

                            efDstId.setText(CMtfUtil.getValue(rs, "stoloc"));
                        }
                    }

                    try {
                        rs = null;
                        retStatus = 0;
                        // Any error from this validation refuses the destination with
                        // errLogicalLocation.
                        rs = session.executeDSQL("validate inventory at logical location where srcloc = '" +
                                             escapeQuotes(efDstStoloc.getText()) +
                                             "' and wh_id = '" +
                                             escapeQuotes(display.getVariable("global.wh_id")) +
                                                                           "'");
                    } catch (MocaException ex) {
                       retStatus = ex.getErrorCode();
                    }

                    if (retStatus != 0) {

                        // beep and display message
                        display.beep();
                        frmMain.promptMessageAnyKey("errLogicalLocation");

                        return CMtfUtil.reenter(""); // clear the field contents and reenter
                    }

                    try {
                        rs = null;
                        retStatus = 0;
                        // Checks that the source load is pickable at the destination. A failure is
                        // only a warning: when promptMessageYN returns 0 the user is sent back,
                        // and any other answer continues.
                        rs = session.executeDSQL(
                            "validate inventory pickable for area " +
                            "where wh_id  = '" + escapeQuotes(display.getVariable("global.wh_id")) +
                            "' and stoloc = '" + escapeQuotes(efDstStoloc.getText()) +
                            "' and lodnum = '" + escapeQuotes(efSrcLodnum.getText()) + "'");
                    } catch (MocaException ex){
                       retStatus = ex.getErrorCode();
                    }
                    if (retStatus != 0) {
                        // beep and display message
                        display.beep();
                        // prompt for stranded location
                        if (frmMain.promptMessageYN("dlgStrandedLoc") == 0) {

                            frmMain.resetMessageLine();
                            // clear the field contents and reenter
                            return CMtfUtil.reenter("");
                        }
                    }

                    // A destination location other than this device means a new destination
                    // elsewhere: newdst 1, rfdestflg 0, and only the location is kept. The device
                    // itself keeps rfdestflg 1 and drops the levels below the scanned one.
                    // Example: a load scanned on the device keeps dst_lodnum and clears
                    // dst_subnum.
                    if (CMtfUtil.verify(efDstStoloc.getText(),
                               display.getVariable("global.devcod")) == 0) {
                        efNewdst.setText("1");
                        efRfdestflg.setText("0");
                        efDstLodnum.clear();
                        efDstSubnum.clear();
                    } else if (CMtfUtil.verify(efDstStoloc.getText(),
                                      display.getVariable("global.devcod")) == 1) {

                        efNewdst.setText("0");
                        efRfdestflg.setText("1");

                        if (CMtfUtil.verify(efDstColnam.getText(), "stoloc") == 1) {
                            efDstLodnum.clear();
                            efDstSubnum.clear();
                        }

                        if (CMtfUtil.verify(efDstColnam.getText(), "lodnum") == 1) {
                            efDstSubnum.clear();
                        }
                    }
                    
                    /*
                     * Determine if the destination id example LPN, Container, Wave....
                     * has an inconsistent trailer assigned.
                     */
                    try{
                        // A false result or any error from the trailer workflow check leaves the
                        // handler with false, so the destination is not accepted.
                        if (!CNonInventoryWrkflw.chkIncTrlrWrkflwViaIdChkIgBadId(frmMain, display,
                                                   session, efDstId.getText(),
                                                   display.getVariable(
                                                                   "global.wh_id"))) {
                            return false;
                        }
                    }catch(MocaException e){
                        frmMain.displayErrorMessage(e);
                        return false;
                    }
                    
                    // ---------------
                    // determine if destination location is full
                    // ---------------
                    try {
                        rs = null;
                        retStatus = 0;
                        // The full-location lookup never blocks the destination; at most it shows
                        // stsLocstsFull with the location as its parameter.
                        rs = session.executeDSQL(
                            "[select 1    from locmst,        aremst " +
                            " where locmst.arecod = aremst.arecod" +
                            "    and locmst.wh_id  = aremst.wh_id" +
                            "    and aremst.sigflg = 1" +
                            "    and locmst.stoloc = '" + escapeQuotes(efDstStoloc.getText()) +
                            "'" + "    and locmst.locsts = '" +
                            "F" + "'" +
                            "    and locmst.wh_id  = '" +
                            escapeQuotes(display.getVariable("global.wh_id")) + "']");
                    } catch (MocaException ex) {
                    }

                    if (rs != null && retStatus == 0)
                    {
                       frmMain.promptMessageWParms("stsLocstsFull",
                                         "Loc=" + efDstStoloc.getText());
                    }
                }
            }
            return true;
        } // end of onFieldExit
    }

    /**
     * On leaving the part field, revalidates the source only when is3plinstalled does not match Y
     * and a part was typed; with the policy on, the client-id exit does the validation. The width
     * indicator is refreshed either way.
     */
    private class PrtnumActions extends CWidgetActionAdapter {

        public boolean onFieldExit(IInteractiveWidget widget) throws Exception {

            if (CMtfUtil.verify(display.getVariable("INIT_POLICIES.is3plinstalled"),
                       "Y") == 0) {
                if (CMtfUtil.length(efPrtnum) == 1) {
                    validateRfCaseTransferSource(widget);
                }
            }
            setPrtnumIndicator();
            return true;
        }
    }

    /**
     * Source ID field exit action.
     */
    private class SrcIdActions extends CWidgetActionAdapter
    {
        /**
         * Replaces the outer escapeQuotes inside this handler. String.valueOf turns a null into
         * the four letters null instead of returning null. Example: A'B becomes A''B.
         */
        private String escapeQuotes(String value)
        {
            return String.valueOf(value).replace("'", "''");
        }

        /**
         * Does the main setup for a scanned source. It validates the scan and fills the hidden and
         * visible attribute fields from the result. It then loads the stock unit, the stage flag
         * and the hold status and runs the carrier-move, pallet-control and client checks. Last it
         * decides field enablement, consignment visibility, load and sub splits and the UDIA
         * display. Returns true when the scan is accepted; reenter or false keeps the user on the
         * field.
         */
        public boolean onFieldExit(IInteractiveWidget widget) throws Exception
        {
            AFormLogic newFrm = null;
            MocaResults rs = session.getGlobalMocaResults();
            int retStatus = 0;

            try
            {
                rs = null;
                retStatus = 0;
                // Returns one row describing the scanned id; any error rejects the scan.
                rs = session.executeDSQL("validate rf case transfer source where invtid = '"
                        + escapeQuotes(efSrcId.getText())
                        + "' and wh_id = '"
                        + escapeQuotes(display.getVariable("global.wh_id")) + "'");
            }
            catch (MocaException e)
            {
                retStatus = e.getErrorCode();
            }

            if (retStatus != 0)
            {
                display.beep();
                frmMain.displayErrorMessage();
                return CMtfUtil.reenter("");
            }

            if (rs != null && retStatus == 0)
            {
                // getResults publishes the row, then rs is re-read from the session's global
                // results so the getValue and getString calls below read that row.
                retStatus = CMtfUtil.getResults(display);
                rs = session.getGlobalMocaResults();
            }

            // Check the incomplete trailer workflow for this identifier.
            try
            {
                // A false result or any error from the trailer workflow check rejects the source
                // with false.
                if (!CNonInventoryWrkflw.chkIncTrlrWrkflwViaIdChkIgBadId(
                        frmMain, display, session, efSrcId.getText(), display
                                .getVariable("global.wh_id")))
                    return false;
            }
            catch (MocaException e)
            {
                frmMain.displayErrorMessage(e);
                return false;
            }

            // Fields are filled from the validation row. untqty goes to the editable untqty and
            // also to src_untqty, which keeps the original quantity for later comparisons.
            efSrcColnam.setText(CMtfUtil.getValue(rs, "colnam"));
            efSrcBldgId.setText(CMtfUtil.getValue(rs, "bldg_id"));
            efSrcArecod.setText(CMtfUtil.getValue(rs, "arecod"));
            efSrcStoloc.setText(CMtfUtil.getValue(rs, "stoloc"));
            efSrcLodnum.setText(CMtfUtil.getValue(rs, "lodnum"));
            efSrcSubnum.setText(CMtfUtil.getValue(rs, "subnum"));
            efSrcDtlnum.setText(CMtfUtil.getValue(rs, "dtlnum"));
            efSrcDistroId.setText(CMtfUtil.getValue(rs, "distro_id"));
            efSrcAssetId.setText(CMtfUtil.getValue(rs, "asset_id"));
            efPrtnum.setText(CMtfUtil.getValue(rs, "prtnum"));
            // Run after prtnum is set, so the indicator reflects the new part number.
            setPrtnumIndicator();

            // Retrieve the part client id and set it on the screen.
            efPrtClientId.setText(CMtfUtil.getValue(rs, "prt_client_id"));

            efInvsts.setText(CMtfUtil.getValue(rs, "invsts"));
            // Set the supplier lot number here as well
            efLotnum.setText(CMtfUtil.getValue(rs, "lotnum"));
            efSup_lotnum.setText(rs.getString("sup_lotnum"));
            efRevlvl.setText(CMtfUtil.getValue(rs, "revlvl"));
            efOrgcod.setText(CMtfUtil.getValue(rs, "orgcod"));
            efSupnum.setText(CMtfUtil.getValue(rs, "supnum"));
            efUntqty.setText(CMtfUtil.getValue(rs, "untqty"));
            efLotflg.setText(CMtfUtil.getValue(rs, "lotflg"));
            efSup_lot_flg.setText(rs.getString("sup_lot_flg"));
            efRevflg.setText(CMtfUtil.getValue(rs, "revflg"));
            efOrgflg.setText(CMtfUtil.getValue(rs, "orgflg"));
            efCatchCod.setText(CMtfUtil.getValue(rs, "catch_cod"));
            // Populating correct values for catch qty and unit quantity.
            efPartialflg.setText(CMtfUtil.getValue(rs, "partialflg"));
            efPdflg.setText(CMtfUtil.getValue(rs, "pdflg"));
            efSrcUntqty.setText(CMtfUtil.getValue(rs, "untqty"));
            efSrcCatchQty.setText(CMtfUtil.getValue(rs, "catch_qty"));
            efDteCode.setText(rs.getString("dte_code"));
            // Dates arrive in the stored format and are shown in the custom format under the
            // UNDIR_TRANSFER key; onFormExit and the validators convert them back with
            // getDateInStandardFormat.
            efManDte.setText(wmdMtf.getDateInCustomFormat(
                    "mandte", rs.getString("mandte"), "UNDIR_TRANSFER"));
            efExpireDte.setText(wmdMtf.getDateInCustomFormat(
                    "expire_dte", rs.getString("expire_dte"), "UNDIR_TRANSFER"));

            // loadUdia reads the same result row to decide whether UDIA capture will be needed for
            // this source.
            loadUdia(rs);

            // Look up the stock unit of measure for the part.
            try
            {
                MocaResults uomRes = null;
                // The part's stkuom becomes the default unit of measure; if the lookup fails the
                // unit field keeps its current text.
                uomRes = session.executeDSQL("list parts  "
                        + " where prtnum = '" + escapeQuotes(efPrtnum.getText()) + "' "
                        + " and prt_client_id=" + "'" + escapeQuotes(efPrtClientId.getText())
                        + "' " + " and wh_id = '"
                        + escapeQuotes(display.getVariable("global.wh_id")) + "'");
                uomRes.next();
                efUomcod.setText(uomRes.getString("stkuom"));

            }
            catch (MocaException e)
            {
                // Just eat the error message
            }

            // Support for staging transfer mode
            try
            {
                rs = null;
                // The source area's stgflg chooses between a staging transfer and a plain
                // undirected one, recorded in isStageTransfer and in global.is_stage_xfr for other
                // forms. With no row both keep their earlier values; a command error leaves the
                // handler.
                rs = session.executeCommand("[select stgflg "
                        + "  from aremst " + " where wh_id =  '"
                        + escapeQuotes(display.getVariable("global.wh_id")) + "'"
                        + "    and arecod ='" + escapeQuotes(efSrcArecod.getText()) + "']");
            }
            catch (MocaException e)
            {
                throw e;
            }
            if (rs != null && rs.next())
            {
                if (rs.getString("stgflg").equals("1"))
                {
                    isStageTransfer = true;
                    // set stage xfr flag to 1 to indicate stage xfr
                    display.setVariable("global.is_stage_xfr", "1");
                }
                else
                {
                    isStageTransfer = false;
                    // set stage xfr flag to 0 to indicate undirected xfr
                    display.setVariable("global.is_stage_xfr", "0");
                }
            }

            // Hold Icon Processing
            //
            // There is a hold function key that gets enabled when
            // there is a hold on inventory.
            try
            {
                rs = null;
                retStatus = 0;
                // The hold lookup uses the most specific key known: the source load if any, else
                // part and client, else the location. Example: a sub scan that resolved a load
                // checks that whole load.
                if (!efSrcLodnum.getText().equals(""))
                    rs = session
                            .executeDSQL("list held inventory "
                                    + "where lodnum = '"
                                    + escapeQuotes(efSrcLodnum.getText())
                                    + "' and wh_id = '"
                                    + escapeQuotes(display.getVariable("global.wh_id"))
                                    + "'");
                else if (!efPrtnum.getText().equals(""))
                    rs = session.executeDSQL("list held inventory "
                            + "where prtnum = '" + escapeQuotes(efPrtnum.getText())
                            + "' and prt_client_id='"
                            + escapeQuotes(efPrtClientId.getText()) + "' "
                            + "and wh_id = '"
                            + escapeQuotes(display.getVariable("global.wh_id")) + "'");
                else
                    rs = session.executeDSQL("list held inventory "
                            + "where stoloc = '" + escapeQuotes(efSrcStoloc.getText())
                            + "' and wh_id = '"
                            + escapeQuotes(display.getVariable("global.wh_id")) + "'");
            }
            catch (MocaException e)
            {
                retStatus = e.getErrorCode();
            }

            // A successful listing shows the hold key; when show_hold_dtl_flg matches 1,
            // HOLD_DETAIL also opens right away. Any error hides and disables the key.
            if (retStatus == 0)
            {
                cmdFkeyHold.setEnabled(true);
                cmdFkeyHold.setVisible(true);
                String showHoldDtlFlg = "";
                showHoldDtlFlg = display.getVariable("INIT_POLICIES.show_hold_dtl_flg");
                int flagMatches;
                flagMatches = CMtfUtil.verify(showHoldDtlFlg, "1");
                if (flagMatches == 1)
                {
                    // there is inventory on hold, bring up the
                    // Hold Details form to show it
                    display
                            .setVariable("HOLD_DETAIL.invtid",
                                    efSrcId.getText());
                    newFrm = display.createFormLogic(
                            "HOLD_DETAIL",
                            MtfConstants.EFlow.SHOW_FORM);
                    newFrm.run();
                }
            }
            else
            {
                cmdFkeyHold.setEnabled(false);
                cmdFkeyHold.setVisible(false);
            }

            if (display.getVariable("global.directed_mode").equals("N"))
            {
                // Execute a "process work for carrier move assignments"
                // command to cancel carrier move for existing labels, if any.

                try
                {
                    rs = null;
                    retStatus = 0;
                    // Unlike most lookups here, an error from this processing fails the scan with
                    // false rather than reenter.
                    rs = session
                            .executeDSQL("process work for carrier move assignments "
                                    + "    where invtid = '"
                                    + escapeQuotes(efSrcSubnum.getText())
                                    + "'"
                                    + "      and wh_id = '"
                                    + escapeQuotes(display.getVariable("global.wh_id"))
                                    + "'"
                                    + "      and usr_id ='"
                                    + escapeQuotes(display.getVariable("global.usr_id"))
                                    + "'");
                }
                catch (MocaException e)
                {
                    display.beep();
                    frmMain.displayErrorMessage(e);
                    return false;
                }

            }

            // Check for the pallet being controlled and
            // do not allow moves when the pallet is being controlled.
            // start with palletctlflg false
            efPalletctlflg.setText("0");

            // Runs only when ispalletctlinstalled matches 1; palletctlflg was set to 0 just
            // before, so it reads 0 whenever the check is skipped. A controlled pallet (flag 1)
            // blocks the move.
            if (CMtfUtil.verify(display
                    .getVariable("INIT_POLICIES.ispalletctlinstalled"), "1") == 1)
            {
                // get palletctlflg
                try
                {
                    rs = null;
                    retStatus = 0;
                    rs = session
                            .executeDSQL("validate identifier for palletctl                                   where invtid = '"
                                    + escapeQuotes(efSrcLodnum.getText())
                                    + "'                                    and wh_id  = '"
                                    + escapeQuotes(display.getVariable("global.wh_id"))
                                    + "'");
                }
                catch (MocaException e)
                {
                    retStatus = e.getErrorCode();
                }

                if (retStatus != 0)
                {
                    display.beep();
                    frmMain.displayErrorMessage();
                    return CMtfUtil.reenter("");
                }
                else if (rs != null && retStatus == 0)
                {
                    retStatus = CMtfUtil.getResults(display);
                    rs = session.getGlobalMocaResults();
                }

                efPalletctlflg.setText(CMtfUtil.getValue(rs, "palletctlflg"));
                // if pallet is controlled,
                // then do not allow move
                if (CMtfUtil.verify(efPalletctlflg.getText(), "1") == 1)
                {
                    frmMain
                            .promptMessageAnyKey("errCantMovInvOutofPal");
                    return CMtfUtil.reenter("");
                }

                // end check for pallet being controlled.
            }

            //
            // Check that the user may work with the part's client
            // in this warehouse.
            //
            try
            {
                rs = null;
                retStatus = 0;
                // The user must be valid for the part's client in this warehouse; otherwise the
                // scan is rejected.
                rs = session
                        .executeDSQL("validate client for user "
                                + "where client_id='"
                                + escapeQuotes(efPrtClientId.getText()) + "' " + "and wh_id='"
                                + escapeQuotes(display.getVariable("global.wh_id"))
                                + "' and " + "usr_id = '"
                                + escapeQuotes(display.getVariable("global.usr_id")) + "'");
            }
            catch (MocaException e)
            {
                retStatus = e.getErrorCode();
            }

            if (retStatus != 0)
            {
                frmMain.displayErrorMessage();
                return CMtfUtil.reenter("");
            }

            //
            // Check flags for valid data and set the
            // enablement of entry fields accordingly.
            //
            if (CMtfUtil.length(efSrcAssetId) == 0)
            {

                // No source asset, so this is an inventory transfer. partialflg "0" locks every
                // attribute at its looked-up value; any other value opens empty attributes for
                // entry.
                if (CMtfUtil.verify(efPartialflg.getText(), "0") == 1)
                {
                    // Case or Pallet level.
                    efPrtnum.setEnabled(false);
                    efPrtnum.setVisible(true);
                    efPrtnum.setEntryRequired(false);

                    efPrtClientId.setEnabled(false);
                    efPrtClientId.setVisible(true);
                    efPrtClientId.setEntryRequired(false);

                    efInvsts.setEnabled(false);
                    efInvsts.setVisible(true);
                    efInvsts.setEntryRequired(false);
                    efSupnum.setEnabled(false);
                    efSupnum.setVisible(true);
                    efSupnum.setEntryRequired(false);
                    // Lot, supplier lot, revision and orgcod follow their flags: shown read-only
                    // when the flag is 1, hidden when 0.
                    if (CMtfUtil.verify(efLotflg.getText(), "1") == 1)
                    {

                        // Lot Number is required
                        efLotnum.setEnabled(false);
                        efLotnum.setVisible(true);
                        efLotnum.setEntryRequired(false);
                    }
                    else if (CMtfUtil.verify(efLotflg.getText(), "1") == 0)
                    {
                        efLotnum.setVisible(false);
                    }

                    if (efSup_lot_flg.getText().equals("1"))
                    {

                        // Supplier Lot Number is required
                        efSup_lotnum.setEnabled(false);
                        efSup_lotnum.setVisible(true);
                        efSup_lotnum.setEntryRequired(false);
                    }
                    else if (efSup_lot_flg.getText().equals("0"))
                    {
                        efSup_lotnum.setVisible(false);
                    }

                    if (CMtfUtil.verify(efRevflg.getText(), "1") == 1)
                    {

                        // Revision Required
                        efRevlvl.setEnabled(false);
                        efRevlvl.setVisible(true);
                        efRevlvl.setEntryRequired(false);
                    }
                    else if (CMtfUtil.verify(efRevflg.getText(), "1") == 0)
                    {
                        efRevlvl.setVisible(false);
                    }
                    if (CMtfUtil.verify(efOrgflg.getText(), "1") == 1)
                    {

                        // Originator Code Required
                        efOrgcod.setEnabled(false);
                        efOrgcod.setVisible(true);
                        efOrgcod.setEntryRequired(false);
                    }
                    else if (CMtfUtil.verify(efOrgflg.getText(), "1") == 0)
                    {
                        efOrgcod.setVisible(false);
                    }
                    // The quantity is locked too, so the whole looked-up quantity moves.
                    efUntqty.setEnabled(false);
                    efUntqty.setVisible(true);
                    efUntqty.setEntryRequired(false);

                    // dte_code B shows both dates read-only, M only the manufacture date, E only
                    // the expiry date; an empty code hides both. Unlike performDateCodeActions,
                    // this locked branch hides the unused date without clearing it.
                    if (efDteCode.getText().length() > 0)
                    {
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

                else if (CMtfUtil.verify(efPartialflg.getText(), "0") == 0)
                {
                    // Partial case removal

                    if (CMtfUtil.length(efPrtnum) == 1)
                    {
                        // In the partial branch each attribute is locked when the lookup filled it
                        // and left open, but not required, when it is empty, so the user supplies
                        // only what the source did not fix. A flag of 0 clears and hides its
                        // attribute.
                        efPrtnum.setEnabled(false);
                        efPrtnum.setVisible(true);
                        efPrtnum.setEntryRequired(false);
                    }
                    else if (CMtfUtil.length(efPrtnum) == 0)
                    {
                        efPrtnum.setEnabled(true);
                        efPrtnum.setVisible(true);
                        efPrtnum.setEntryRequired(false);
                    }

                    // The client id is only changed when is3plinstalled matches Y; otherwise it
                    // keeps the state onFormEntry gave it.
                    if(CMtfUtil.verify(display.
                            getVariable("INIT_POLICIES.is3plinstalled"),"Y") == 1)
                    {
                        // The user can enter the client_id.
                        if (CMtfUtil.length(efPrtClientId) == 1)
                        {
                            efPrtClientId.setEnabled(false);
                            efPrtClientId.setVisible(true);
                            efPrtClientId.setEntryRequired(false);
                        }
                        else if (CMtfUtil.length(efPrtClientId) == 0)
                        {
                            efPrtClientId.setEnabled(true);
                            efPrtClientId.setVisible(true);
                            // Set required to false to allow space.
                            efPrtClientId.setEntryRequired(false);
                        }
                    }

                    if (CMtfUtil.length(efInvsts) == 1)
                    {
                        efInvsts.setEnabled(false);
                        efInvsts.setVisible(true);
                        efInvsts.setEntryRequired(false);
                    }
                    else if (CMtfUtil.length(efInvsts) == 0)
                    {
                        efInvsts.setEnabled(true);
                        efInvsts.setVisible(true);
                        // Set required to false to allow space.
                        efInvsts.setEntryRequired(false);
                    }
                    if (CMtfUtil.verify(efLotflg.getText(), "1") == 1)
                    {

                        // Lot Number is required
                        if (CMtfUtil.length(efLotnum) == 1)
                        {
                            efLotnum.setEnabled(false);
                            efLotnum.setVisible(true);
                            efLotnum.setEntryRequired(false);
                        }
                        else if (CMtfUtil.length(efLotnum) == 0)
                        {
                            efLotnum.setEnabled(true);
                            efLotnum.setVisible(true);
                            // Set required to false to allow space.
                            efLotnum.setEntryRequired(false);
                        }
                    }
                    else if (CMtfUtil.verify(efLotflg.getText(), "1") == 0)
                    {
                        efLotnum.clear();
                        efLotnum.setVisible(false);
                    }

                    if (efSup_lot_flg.getText().equals("1"))
                    {
                        // Supplier Lot Number is required
                        if (efSup_lotnum.getText().length() > 0)
                        {
                            efSup_lotnum.setEnabled(false);
                            efSup_lotnum.setVisible(true);
                            efSup_lotnum.setEntryRequired(false);
                        }
                        else if (efSup_lotnum.getText().isEmpty())
                        {
                            efSup_lotnum.setEnabled(true);
                            efSup_lotnum.setVisible(true);
                            efSup_lotnum.setEntryRequired(false);
                        }
                    }
                    else if (efSup_lot_flg.getText().equals("0"))
                    {
                        efSup_lotnum.clear();
                        efSup_lotnum.setVisible(false);
                    }

                    if (CMtfUtil.verify(efRevflg.getText(), "1") == 1)
                    {

                        // Revision Required
                        if (CMtfUtil.length(efRevlvl) == 1)
                        {
                            efRevlvl.setEnabled(false);
                            efRevlvl.setVisible(true);
                            efRevlvl.setEntryRequired(false);
                        }
                        else if (CMtfUtil.length(efRevlvl) == 0)
                        {
                            efRevlvl.setEnabled(true);
                            efRevlvl.setVisible(true);
                            // Set required to false to allow space.
                            efRevlvl.setEntryRequired(false);
                        }
                    }
                    else if (CMtfUtil.verify(efRevflg.getText(), "1") == 0)
                    {
                        efRevlvl.clear();
                        efRevlvl.setVisible(false);
                    }
                    if (CMtfUtil.verify(efOrgflg.getText(), "1") == 1)
                    {

                        // Originator Code Required
                        if (CMtfUtil.length(efOrgcod) == 1)
                        {
                            efOrgcod.setEnabled(false);
                            efOrgcod.setVisible(true);
                            efOrgcod.setEntryRequired(false);
                        }
                        else if (CMtfUtil.length(efOrgcod) == 0)
                        {
                            efOrgcod.setEnabled(true);
                            efOrgcod.setVisible(true);
                            // Set required to false to allow space.
                            efOrgcod.setEntryRequired(false);
                        }
                    }
                    else if (CMtfUtil.verify(efOrgflg.getText(), "1") == 0)
                    {
                        efOrgcod.clear();
                        efOrgcod.setVisible(false);
                    }
                    if (CMtfUtil.length(efSupnum) == 1)
                    {
                        efSupnum.setEnabled(false);
                        efSupnum.setVisible(true);
                        efSupnum.setEntryRequired(false);
                    }
                    else if (CMtfUtil.length(efSupnum) == 0)
                    {
                        efSupnum.setEnabled(true);
                        efSupnum.setVisible(true);
                        // Set required to false to allow space.
                        efSupnum.setEntryRequired(false);
                    }

                    // The quantity is always editable in the partial branch.
                    efUntqty.setEnabled(true);
                    efUntqty.setVisible(true);
                    efUntqty.setEntryRequired(false);

                    // Applies the same lock-or-open rule to the two dates, driven by dte_code.
                    performDateCodeActions();

                }

                // Determine consignment tracking for the supplier and part.
                try
                {
                    rs = null;
                    retStatus = 0;
                    // Looks up the supplier's consignment tracking code and whether the part has a
                    // supplier override. The into clause names trk_cnsg_cod and cnsg_part, and
                    // those fields are read right after getResults with no other assignment.
                    rs = session
                            .executeDSQL("[select supmst.trk_cnsg_cod, "
                                    + "sup_prt_cnsg_ovr.prtnum into :trk_cnsg_cod, :cnsg_part "
                                    + "from supmst left outer join sup_prt_cnsg_ovr on "
                                    + "sup_prt_cnsg_ovr.supnum = supmst.supnum and "
                                    + "sup_prt_cnsg_ovr.client_id = supmst.client_id and "
                                    + "sup_prt_cnsg_ovr.prtnum = '"
                                    + escapeQuotes(efPrtnum.getText())
                                    + "' and "
                                    + "sup_prt_cnsg_ovr.prt_client_id = "
                                    + "supmst.client_id and "
                                    + "sup_prt_cnsg_ovr.wh_id = '"
                                    + escapeQuotes(display.getVariable("global.wh_id"))
                                    + "' "
                                    + "where supmst.supnum = '"
                                    + escapeQuotes(efSupnum.getText())
                                    + "' "
                                    + "and supmst.client_id = '"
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

                if (retStatus == 0)
                {
                    // TRKNONE hides supplier entry, TRKPARTS hides it when the part has no
                    // override, and TRKPRTSEXPT hides it when the part has one; a failed lookup
                    // hides it as well.
                    if (CMtfUtil.verify(efTrkCnsgCod.getText(), "TRKNONE") == 1)
                    {
                        // there is no tracking, ignore supnum entry
                        efSupnum.setVisible(false);
                    }
                    if (CMtfUtil
                            .verify(efTrkCnsgCod.getText(), "TRKPARTS") == 1)
                    {
                        if (CMtfUtil.length(efCnsgPart) == 0)
                        {
                            // we are tracking by part number, but don't
                            // know this part number, so ignore entry
                            // field
                            efSupnum.setVisible(false);
                        }
                    }
                    // Check for inbound part consignment exception
                    if (CMtfUtil.verify(efTrkCnsgCod.getText(), "TRKPRTSEXPT") == 1)
                    {
                        if (CMtfUtil.length(efCnsgPart) == 1)
                        {
                            efSupnum.setVisible(false);
                        }
                    }
                }
                else if (retStatus != 0)
                {
                    // not able to determine tracking status, ignore
                    // entry field
                    efSupnum.setVisible(false);
                }

                // src_asset_id becomes the source sub, which onFormExit sends as srcid if the
                // destination turns out to be an asset.
                efSrcAssetId.setText(efSrcSubnum.getText());
                // src_invtid follows the column the scan resolved to: location, load, sub (or
                // traknm) or detail. The later validation, count and UDIA steps use it.
                if (CMtfUtil.verify(efSrcColnam.getText(), "stoloc") == 1)
                {
                    efSrcInvtid.setText(efSrcStoloc.getText());
                }
                if (CMtfUtil.verify(efSrcColnam.getText(), "lodnum") == 1)
                {
                    efSrcInvtid.setText(efSrcLodnum.getText());

                    // Split the load and only for the next hop.

                    try
                    {
                        rs = null;
                        retStatus = 0;
                        // For a load source, the next-hop split writes the original and the
                        // resulting load, the locations, part and total quantity into
                        // LOAD_SPLIT_DISPLAY variables; the unused outputs go to dummy.
                        rs = session
                            .executeDSQL
                            ("process inventory move split for next hop "
                            + "where lodnum = '"+ escapeQuotes(efSrcLodnum.getText())
                            + "' "+ "and wh_id = '"
                            + escapeQuotes(display.getVariable("global.wh_id"))
                            + "' into :LOAD_SPLIT_DISPLAY.orglod, "
                            + ":LOAD_SPLIT_DISPLAY.lodnum, "
                            + ":LOAD_SPLIT_DISPLAY.srcloc, "
                            + ":LOAD_SPLIT_DISPLAY.stoloc, "
                            + ":LOAD_SPLIT_DISPLAY.prtnum, "
                            + ":dummy, :dummy, :dummy, :dummy, "
                            + ":LOAD_SPLIT_DISPLAY.totqty ");
                    }
                    catch (MocaException e)
                    {
                        retStatus = e.getErrorCode();
                    }

                    if (rs != null && retStatus == 0)
                    {
                        retStatus = CMtfUtil.getResults(display);

                        // If we split to move to new location, display the
                        // load split dialog and create the new load
                        if (CMtfUtil
                                .verify(display
                                        .getVariable("LOAD_SPLIT_DISPLAY.orglod"),
                                        display
                                                .getVariable("LOAD_SPLIT_DISPLAY.lodnum")) == 0)
                        {
                            display.setVariable(
                                "LOAD_SPLIT_DISPLAY.InitialRun", "1");
                            display.setVariable(
                                "LOAD_SPLIT_DISPLAY.NumRows", "0");
                            display.setVariable(
                                "LOAD_SPLIT_DISPLAY.prvfrm",
                                "UNDIR_TRANSFER");
                            newFrm = display
                                    .createFormLogic("LOAD_SPLIT_DISPLAY");
                            newFrm.run();
                        }
                    }
                    else if (retStatus == WMDErrors.eINT_INVALID_LOAD_NUMBER) /* No lock found... */
                    {
                        // All cool, just continue
                        efDummy.clear();
                    }
                    else if (retStatus == WMDErrors.eINT_SPLIT_TRN_NOT_ALLOWED)
                    {
                        // Not found or not valid for immediate use
                        efDummy.clear();
                    }
                    else if (retStatus != 0)
                    {
                        // More significant problem, display the
                        // error message and reset the screen
                        frmMain.promptMessageAnyKey("errSplitLoadforNextHop");
                        newFrm = display
                                .createFormLogic("UNDIR_CASE_TRANSFER");
                        newFrm.run(); // self call
                    }
                }

                //  Allow the split subnum function without having to
                //  also split the lodnum from which it was derived.

                if (CMtfUtil.verify(efSrcColnam.getText(),
                        "subnum") == 1 ||
                        efSrcColnam.getText().equals("traknm"))
                {
                    // Sub and traknm sources are split only when the source area has split_trn 1;
                    // a failing area lookup skips the split steps.
                    efSrcInvtid.setText(efSrcSubnum.getText());
                    // Only split when the area allows split transactions.

                    try
                    {
                        rs = null;
                        retStatus = 0;
                        rs = session.executeDSQL("[select 'x' "
                                + "from aremst where arecod = '"
                                + escapeQuotes(efSrcArecod.getText()) +
                                "' and wh_id = '"
                                + escapeQuotes(display.getVariable("global.wh_id"))
                                + "' and split_trn = 1]");
                    }
                    catch (MocaException e)
                    {
                        retStatus = e.getErrorCode();
                    }

                    if (retStatus == 0)
                    {
                        // Check to see if the load is split to subs.
                        // If not split, move inventory into a new load
                        // and then split.
                        // If load has more than one sub, then display
                        // the
                        // split sub form. If the original load contains
                        // only one sub, then it's new load is called
                        // newlod.

                        try
                        {

                            rs = null;
                            retStatus = 0;
                            // Counts the subs on the source sub's load into subrows. Example: a
                            // load holding 3 subs gives 3, so the sub is first moved onto a new
                            // load; a lone sub gives 1 and its own load becomes newlod.
                            rs = session
                                    .executeDSQL("[select count(a.subnum) into :subrows "
                                            + "from invsub a, invsub b "
                                            + "where a.lodnum = "
                                            + "b.lodnum and b.subnum = '"
                                            + escapeQuotes(efSrcSubnum.getText()) + "']");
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
                            frmMain.displayErrorMessage();
                            efSrcId.clear();

                            return CMtfUtil.reenter("");

                        }

                        if (retStatus == 0)
                        {

                            if (CMtfUtil.verify(efSubrows.getText(), "1") == 0)
                            {
                                try
                                {
                                    rs = null;
                                    retStatus = 0;
                                    // A new load number is generated and the sub is moved onto it
                                    // at the same location with newdst 1; moveTmpLodToOrigLod
                                    // moves it back when the transfer is backed out of or the move
                                    // fails.
                                    rs = session
                                            .executeDSQL("generate next number   "
                                                    + "where numcod = "
                                                    + "'lodnum'");
                                }
                                catch (MocaException e)
                                {
                                    retStatus = e.getErrorCode();
                                }
                                if (rs != null && retStatus == 0)
                                {
                                    rs.next();
                                    efNewlod.setText(rs.getString("nxtnum"));
                                    rs = session.getGlobalMocaResults();
                                }

                                // A numbering failure only shows a message, and the move onto a
                                // new load is then skipped.
                                if (retStatus != 0)
                                {
                                    frmMain.displayErrorMessage();
                                }

                                if (retStatus == 0)
                                {
                                    try
                                    {
                                        rs = null;
                                        retStatus = 0;
                                        rs = session
                                                .executeDSQL("move inventory "
                                                        + "where subnum = '"
                                                        + escapeQuotes(efSrcSubnum.getText())
                                                        + "'"
                                                        + " and dstlod = '"
                                                        + escapeQuotes(efNewlod.getText())
                                                        + "'"
                                                        + " and dstloc = '"
                                                        + escapeQuotes(efSrcStoloc.getText())
                                                        + "' and newdst = 1"
                                                        + " and wh_id = '"
                                                        + escapeQuotes(display
                                                                .getVariable("global.wh_id"))
                                                        + "'");
                                    }
                                    catch (MocaException e)
                                    {
                                        retStatus = e.getErrorCode();
                                    }

                                    if (retStatus != 0)
                                    {
                                        frmMain.displayErrorMessage();
                                        efSrcId.clear();

                                        return CMtfUtil.reenter("");
                                    }
                                }
                            }

                            else if (CMtfUtil.verify(efSubrows.getText(),
                                    "1") == 1)
                            {
                                try
                                {
                                    rs = null;
                                    retStatus = 0;
                                    // The lone sub's own load number goes into newlod through the
                                    // into clause and getResults.
                                    rs = session
                                            .executeDSQL("[select lodnum into "
                                                    + ":newlod "
                                                    + "from invsub where subnum"
                                                    + " = '"
                                                    + escapeQuotes(efSrcSubnum.getText())
                                                    + "']");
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
                                    frmMain.displayErrorMessage();
                                }
                            }

                            // Split the new load for the next hop.
                            try
                            {
                                rs = null;
                                retStatus = 0;
                                // The load now holding the sub is split for the next hop, as for a
                                // load source; the display is also given the sub and subDspFlg 1
                                // because it handles subs as well.
                                rs = session
                                        .executeDSQL
                                        ("process inventory move split for next hop "
                                        + "where lodnum = '"
                                        + escapeQuotes(efNewlod.getText())
                                        + "' "
                                        + "and wh_id = '"
                                        + escapeQuotes(display.getVariable("global.wh_id"))
                                        + "' into :LOAD_SPLIT_DISPLAY.orglod, "
                                        + ":LOAD_SPLIT_DISPLAY.lodnum, "
                                        + ":LOAD_SPLIT_DISPLAY.srcloc, "
                                        + ":LOAD_SPLIT_DISPLAY.stoloc, "
                                        + ":LOAD_SPLIT_DISPLAY.prtnum, "
                                        + ":dummy, :dummy, :dummy, :dummy, "
                                        + ":LOAD_SPLIT_DISPLAY.totqty ");
                            }
                            catch (MocaException e)
                            {
                                retStatus = e.getErrorCode();
                            }

                            if (rs != null && retStatus == 0)
                            {
                                retStatus = CMtfUtil.getResults(display);
                                // If we split to move to new location,
                                // display the
                                // load split dialog and create the new load
                                if (CMtfUtil
                                        .verify(
                                                display
                                                        .getVariable("LOAD_SPLIT_DISPLAY.orglod"),
                                                display
                                                        .getVariable("LOAD_SPLIT_DISPLAY.lodnum")) == 0)
                                {
                                    display.setVariable(
                                        "LOAD_SPLIT_DISPLAY.InitialRun", "1");
                                    display.setVariable(
                                        "LOAD_SPLIT_DISPLAY.NumRows", "0");
                                    display.setVariable(
                                        "LOAD_SPLIT_DISPLAY.prvfrm",
                                        "UNDIR_CASE_TRANSFER");
                                    // This screen is also used to handle subs
                                    // so set the variable correctly.
                                    display.setVariable(
                                        "LOAD_SPLIT_DISPLAY.subnum",
                                        efSrcSubnum.getText());
                                    display.setVariable(
                                        "LOAD_SPLIT_DISPLAY.subDspFlg",
                                        "1");
                                    newFrm = display
                                            .createFormLogic("LOAD_SPLIT_DISPLAY");
                                    newFrm.run();
                                }
                            }
                            else if (retStatus == WMDErrors.eINT_INVALID_LOAD_NUMBER) /* No lock found. */
                            {
                                // All cool, just continue
                                efDummy.clear();
                            }
                            else if (retStatus == WMDErrors.eINT_SPLIT_TRN_NOT_ALLOWED)
                            {
                                // Not found or not valid for immediate use
                                efDummy.clear();
                            }
                            else if (retStatus != 0)
                            {
                                // More significant problem, display the
                                // error message and reset the screen.
                                frmMain.
                                        promptMessageAnyKey(
                                                "errSplitLoadforNextHop");
                                newFrm = display
                                        .createFormLogic(
                                                "UNDIR_CASE_TRANSFER");
                                newFrm.run(); // self call
                            }

                        }
                    }
                }

                if (CMtfUtil.verify(efSrcColnam.getText(), "dtlnum") == 1)
                {
                    // A detail source uses the detail number as its identifier.
                    efSrcInvtid.setText(efSrcDtlnum.getText());
                }


                // displayUdia may open UDIA_DISPLAY now if no later editable field is left;
                // backing out of it rejects the scan with false.
                if (!displayUdia(widget.getIdentifier()))
                {
                    return false;
                }

            }
            else if (CMtfUtil.length(efSrcAssetId) == 1)
            {
                // Asset xfer.

                efPrtnum.setEnabled(false);
                // A source with an asset id moves as a whole asset: part and client are shown
                // read-only, every other attribute and the quantity and unit fields are hidden,
                // and asset_move 1 sends onFormExit down the asset branch.
                efPrtnum.setVisible(true);
                efPrtnum.setEntryRequired(false);

                efPrtClientId.setEnabled(false);
                efPrtClientId.setVisible(true);
                efPrtClientId.setEntryRequired(false);
                efInvsts.setVisible(false);

                efSupnum.setVisible(false);
                efLotnum.setVisible(false);
                efSup_lotnum.setVisible(false);
                efRevlvl.setVisible(false);
                efOrgcod.setVisible(false);
                efSupnum.setVisible(false);
                efUntqty.setVisible(false);
                efManDte.setVisible(false);
                efExpireDte.setVisible(false);
                efUomcod.setVisible(false);
                efAssetMove.setText("1");
            }
            // Redraws the form so all the enable and visibility changes above show at once.
            frmMain.refresh();
            return true;
        }
    }

	/**
	 * Form-level handler: onFormEntry resets the screen for a new transfer, and onFormExit carries
	 * the transfer out.
	 */
	private class UndirCaseTransferActions extends com.belberen.mtf.foundation.presentation.CWidgetActionAdapter
	{
		/**
		 * Runs each time the form is entered, including the fresh instances created after a
		 * transfer. It clears fields, restores editable defaults, checks for pending deposits to
		 * enable Done, and sets up the destination field and merge mode from policy.
		 */
		public boolean onFormEntry( IForm frm ) throws Exception

        {
			MocaResults rs = session.getGlobalMocaResults( );
			int retStatus = 0;
			
			frmMain.clearForm( );
			//Setting form policies to default
			efPrtnumInd.setText( "*" );
			// The asterisk is set again after clearForm and the indicator starts hidden.
			efPrtnumInd.setEnabled( false );
			efPrtnumInd.setVisible( false );
			isUdiaCaptureNeeded = false;
			
			// The UDIA form is cleared only when the UDIA setup says capture is active.
			if ( wmdMtf.getUdia().isUdiaCaptureNeeded() )
			{
				wmdMtf.getUdia().clearForm( display, "UDIA_DISPLAY" );
			}
			// Every attribute, the quantity and the destination are made editable and optional
			// again, undoing any locking from the previous source.
			efPrtnum.setEnabled( true );
			efPrtnum.setVisible( true );
			efPrtnum.setEntryRequired( false );
			efPrtClientId.setEnabled( true );
			efPrtClientId.setVisible( true );
			efPrtClientId.setEntryRequired( false );
			efInvsts.setEnabled( true );
			efInvsts.setVisible( true );
			efInvsts.setEntryRequired( false );
			efLotnum.setEnabled( true );
			efLotnum.setVisible( true );
			efLotnum.setEntryRequired( false );
			efSup_lotnum.setEnabled( true );
			efSup_lotnum.setVisible( true );
			efSup_lotnum.setEntryRequired( false );
			efRevlvl.setEnabled( true );
			efRevlvl.setVisible( true );
			efRevlvl.setEntryRequired( false );
			efOrgcod.setEnabled( true );
			efOrgcod.setVisible( true );
			efOrgcod.setEntryRequired( false );
			efSupnum.setEnabled( true );
			efSupnum.setVisible( true );
			efSupnum.setEntryRequired( false );
			efManDte.setEnabled( true );
			efManDte.setVisible( true );
			efManDte.setEntryRequired( false );
			efExpireDte.setEnabled( true );
			efExpireDte.setVisible( true );
			efExpireDte.setEntryRequired( false );
			efUntqty.setEnabled( true );
			efUntqty.setVisible( true );
			efUntqty.setEntryRequired( false );
			efDstId.setEnabled( true );
			efDstId.setVisible( true );
			efDstId.setEntryRequired( false );
			

			frmMain.resetMessageLine( );
			// prvfrm and active_actcod CS_XFR are shared with other forms; onFormExit sends
			// active_actcod as actcod with the move.
			display.setVariable( "INIT_POLICIES.prvfrm", "UNDIR_CASE_TRANSFER" );
			display.setVariable( "INIT_POLICIES.active_actcod", "CS_XFR" );
			efDstStoloc.setText( display.getVariable( "global.devcod" ) );
			
			//Initializing work queue class with the operation code
			wmdMtf.getWrkQue().setOprCod( "UCT" );

			// Destination defaults: no new destination, rfdestflg 1 (the device), destination
			// parts empty, catch quantity hidden and empty until the quantity handler asks for it.
			efNewdst.setText( "0" );
			efRfdestflg.setText( "1" );
			efDstColnam.clear( );
			efDstStoloc.clear( );
			efDstLodnum.clear( );
			efDstSubnum.clear( );
			efCatchQty.setVisible( false );
			efCatchQty.clear( );

			// If 3PL is not installed, the prt_client_id field should not be displayed in the screen

			if ( CMtfUtil.verify( display.getVariable( "INIT_POLICIES.is3plinstalled" ), "Y" ) == 1 )
			{
				efPrtClientId.setEnabled( true );
				efPrtClientId.setVisible( true );
				efPrtClientId.setEntryRequired( false );
			}
			else if ( CMtfUtil.verify( display.getVariable( "INIT_POLICIES.is3plinstalled" ), "Y" ) == 0 )
			{
				efPrtClientId.setVisible( false );
			}
			//
			// Check if the user has any Work currently on the Dock.
			//
	
			try
			{
				rs = null;
				retStatus = 0;
				// Done is enabled when the device has a load waiting to be deposited; an error
				// disables it and shows the message.
				rs = session.executeDSQL( "get rf next deposit load where devcod = '" + escapeQuotes( display.getVariable( "global.devcod" ) ) + "' and wh_id = '"
						+ escapeQuotes( display.getVariable( "global.wh_id" ) ) + "'" );
			}
			catch ( MocaException e )
			{
				retStatus = e.getErrorCode( );
			}
	
			if ( retStatus != 0 )
			{
				display.beep( );
				frmMain.displayErrorMessage( );
				cmdFkeyDone.setEnabled( false );
			}
			else if ( retStatus == 0 )
			{
				if ( rs != null && retStatus == 0 )
				{
					retStatus = CMtfUtil.getResults( display );
					rs = session.getGlobalMocaResults( );
				}
				if ( retStatus != 0 )
				{
					cmdFkeyDone.setEnabled( false );
				}
				else if ( retStatus == 0 )
				{
					cmdFkeyDone.setEnabled( true );
				}
			}
			// Check for an asset waiting to be deposited
			try
			{
				rs = null;
				retStatus = 0;
				// The asset check runs in every case: an asset found enables Done, and an error
				// disables it, even when the load check above has just enabled it.
				rs = session.executeDSQL( "get rf next asset for deposit                             where devcod = '" + escapeQuotes( display.getVariable( "global.devcod" ) )
						+ "'                              and wh_id = '" + escapeQuotes( display.getVariable( "global.wh_id" ) ) + "'catch(-1403)" );
			}
			catch ( MocaException e )
			{
				retStatus = e.getErrorCode( );
			}
	
			if ( retStatus == 0 )
			{
				if ( rs != null && retStatus == 0 )
				{
					retStatus = CMtfUtil.getResults( display );
					rs = session.getGlobalMocaResults( );
				}
				if ( retStatus == 0 )
				{
					cmdFkeyDone.setEnabled( true );
				}
			}
			else if ( retStatus != 0 )
			{
				cmdFkeyDone.setEnabled( false );
			}

			// valsscclod 1 makes dst_id required; otherwise xferdstid 1 shows it as optional, and
			// xferdstid 0 hides it with mergeondep forced to 1 and the dep-mode key disabled. In
			// the first two cases mergeondep comes from xfermergeondep and the label follows it.
			if ( CMtfUtil.verify( display.getVariable( "INIT_POLICIES.valsscclod" ), "1" ) == 1 )
			{
				efDstId.setEnabled( true );
				efDstId.setVisible( true );
				efDstId.setEntryRequired( true );
				cmdFkeyDepMode.setEnabled( true );

				efMergeondep.setText( display.getVariable( "INIT_POLICIES.xfermergeondep" ) );

				if ( CMtfUtil.verify( efMergeondep.getText( ), "1" ) == 1 )
					efDepMode.setText( display.getVariable( "INIT_POLICIES.lblmrgmod" ) );
				else if ( CMtfUtil.verify( efMergeondep.getText( ), "1" ) == 0 )
					efDepMode.setText( display.getVariable( "INIT_POLICIES.lblxfrmod" ) );
			}
			else if ( CMtfUtil.verify( display.getVariable( "INIT_POLICIES.xferdstid" ), "1" ) == 1 )
			{
				efDstId.setEnabled( true );
				efDstId.setVisible( true );
				efDstId.setEntryRequired( false );
				cmdFkeyDepMode.setEnabled( true );

				efMergeondep.setText( display.getVariable( "INIT_POLICIES.xfermergeondep" ) );

				if ( CMtfUtil.verify( efMergeondep.getText( ), "1" ) == 1 )
					efDepMode.setText( display.getVariable( "INIT_POLICIES.lblmrgmod" ) );
				else if ( CMtfUtil.verify( efMergeondep.getText( ), "1" ) == 0 )
					efDepMode.setText( display.getVariable( "INIT_POLICIES.lblxfrmod" ) );
			}
			else if ( CMtfUtil.verify( display.getVariable( "INIT_POLICIES.xferdstid" ), "1" ) == 0 )
			{
				efDstId.setVisible( false );
				cmdFkeyDepMode.setEnabled( false );

				efMergeondep.setText( "1" );

				efDepMode.clear( );
			}

			return true;
	
        }


    /**
     * Carries out the transfer after the form is accepted. It records the device location, handles
     * asset moves, works out full or partial quantity, checks inline counts, opens the
     * serial-number confirm form and runs process inventory move with every attribute. Then it
     * handles asset creation, serial transfer, exit points, work acknowledgement and the deposit
     * or count setup, and last runs the form named in nxtfrm. A failed move or asset step returns
     * reenter to stay on the form.
     */
    public boolean onFormExit(IForm _frm) throws Exception
    {
        AFormLogic newFrm = null;
        MocaResults rs = session.getGlobalMocaResults();
        int retStatus = 0;
        String udiaClause = "";
        String spcindClause = "";
        
                frmMain.displayMessage("stsProcessing");
                
                // The UDIA where-clause is taken and the UDIA form cleared before the move, so the
                // clause can be appended to process inventory move below.
                if (wmdMtf.getUdia().isUdiaCaptureNeeded())
                {
                    udiaClause = wmdMtf.getUdia().getUDIAWhereList(display, "UDIA_DISPLAY", Boolean.valueOf(false));
                    wmdMtf.getUdia().clearForm(display, "UDIA_DISPLAY");
                }
                
                if(isStageTransfer)
                {
                	// Staging transfers tag the move with spcind RDT-STG-XFR.
                	spcindClause = " and spcind = 'RDT-STG-XFR'";
                }

                try
                {
                    rs = null;
                    retStatus = 0;
                    
                    StringBuilder executeDSQLQuery = new StringBuilder();
                    // Sets the device's current location to the source location; an error here
                    // does not stop the transfer.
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

                // Asset move: with no destination scanned, the device becomes the destination
                // asset. An error stays on the form; on success a fresh UNDIR_CASE_TRANSFER runs,
                // and once it returns this method goes on with the steps below.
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
                        return CMtfUtil.reenter(frmMain.getIdentifier());
                    }

                    if (retStatus == 0)
                    {
                        // Create Form Logic Instance
                        newFrm = display.createFormLogic("UNDIR_CASE_TRANSFER");
                        newFrm.run();
                    }
                }

                // srcqty starts as the stock-unit quantity from the unit handler, and the entered
                // catch quantity becomes the source catch quantity.
                efSrcqty.setText(efTotEntqty.getText());
                efSrcCatchQty.setText(efCatchQty.getText());

                try
                {
                    rs = null;
                    retStatus = 0;
                    
                    StringBuilder executeDSQLQuery = new StringBuilder();
                    // Only invmov_typ and wko_pick are kept from this validation; the leading
                    // outputs go to dummy. The two values gate the processing-area exit points
                    // further down.
                    executeDSQLQuery.append("validate rf transfer source")
                                     .append(" where invtid = '")
                                     .append(escapeQuotes(efSrcSubnum.getText()))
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

                // For anything but a location source, entering the full source quantity sets
                // srcqty to 0, and entering less sets newdst 1. Example: source 10 and entered 10
                // gives srcqty 0; entered 4 gives newdst 1 and srcqty stays at the converted 4.
                if (CMtfUtil.verify(efSrcColnam.getText(), "stoloc") == 0)
                {
                    // Compared in stock units, as the source quantity: the unit field's conversion,
                    // else (that field passed, an asset move) the quantity as shown.
                    String entqty = CMtfUtil.length(efTotEntqty) == 1 ? efTotEntqty.getText() : efUntqty.getText();
                    if (CMtfUtil.compare(entqty, efSrcUntqty.getText()) == 0)
                    {
                        efSrcqty.setText("0");
                    }

                    else if (CMtfUtil.compare(entqty, efSrcUntqty.getText()) == -1)
                    {
                        efNewdst.setText("1");
                    }
                }

                // cnzflg starts at 1 and becomes the prf_cnt_flg from the inline count status, or
                // 0 when that lookup fails; it later decides whether CNT_NEAR_ZERO comes next.
                efCnzflg.setText("1");

                try
                {
                    rs = null;
                    retStatus = 0;
                    
                    StringBuilder executeDSQLQuery = new StringBuilder();
                    executeDSQLQuery.append("get rf inline count status")
                                     .append(" where invtid = '")
                                     .append(escapeQuotes(efSrcInvtid.getText()))
                                     .append("'")
                                     .append(" and stoloc = '")
                                     .append(escapeQuotes(efSrcStoloc.getText()))
                                     .append("'")
                                     .append(" and prtnum = '")
                                     .append(escapeQuotes(efPrtnum.getText()))
                                     .append("'")
                                     .append(" and prt_client_id = '")
                                     .append(escapeQuotes(efPrtClientId.getText()))
                                     .append("'")
                                     .append(" and untqty = '")
                                     .append(escapeQuotes(efUntqty.getText()))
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

                // glom_override is NEVER-ATTACH when rfdestflg is 0 and empty otherwise; it goes
                // to the confirm form and to the move.
                efGlomOverride.clear();

                if (CMtfUtil.verify(efRfdestflg.getText(), "0") == 1)
                {
                    efGlomOverride.setText("NEVER-ATTACH");
                }

                // The move below runs only while sernum_prtlmov is still 0 after
                // PRCS_SER_NUM_CNFRM returns; trnsfrsernum 1 afterwards triggers the serial-number
                // transfer.
                efSernumPrtlmov.setText("0");
                efTrnsfrsernum.setText("0");
        
                // PRCS_SER_NUM_CNFRM receives every attribute of the move, with cur_frm_typ
                // TRANSFER, before it runs.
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
                    // If the source sub sits in an area with rcv_stgflg 1, its rcv_rescod is
                    // stored in wmdMtf against the source id.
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
                                    .append(escapeQuotes(efSrcId.getText()))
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
                    // When the source handler set newlod, the move's source load is that load.
                    if (efNewlod.getText() != null && efNewlod.getText().trim().length() > 0)
                    {
                        efSrcLodnum.setText(efNewlod.getText());
                    }

                    try
                    {
                        rs = null;
                        retStatus = 0;
                        
                        StringBuilder executeDSQLQuery = new StringBuilder();
                        // process inventory move carries every attribute, the source quantity
                        // worked out above, the device as destination location, the dates
                        // converted back to standard format, and the staging and UDIA clauses
                        // appended at the end.
                        executeDSQLQuery.append("process inventory move ")
                                        .append("    where srcloc = '")
                                        .append(escapeQuotes(efSrcStoloc.getText()))
                                        .append("' ")

                                        .append("      and srclod = '")
                                        .append(escapeQuotes(efSrcLodnum.getText()))
                                        .append("' ")

                                        .append("      and srcsub = '")
                                        .append(escapeQuotes(efSrcSubnum.getText()))
                                        .append("' ")

                                        .append("      and srcdtl = '")
                                        .append(escapeQuotes(efSrcDtlnum.getText()))
                                        .append("' ")

                                        .append("      and distro_id = '")
                                        .append(escapeQuotes(efSrcDistroId.getText()))
                                        .append("' ")

                                        .append("      and prtnum = '")
                                        .append(escapeQuotes(efPrtnum.getText()))
                                        .append("' ")

                                        .append("      and prt_client_id = '")
                                        .append(escapeQuotes(efPrtClientId.getText()))
                                        .append("' ")

                                        .append("      and invsts = '")
                                        .append(escapeQuotes(efInvsts.getText()))
                                        .append("' ")

                                        .append("      and lotnum = '")
                                        .append(escapeQuotes(efLotnum.getText()))
                                        .append("' ")

                                        .append("      and sup_lotnum = '")
                                        .append(escapeQuotes(efSup_lotnum.getText()))
                                        .append("' ")

                                        .append("      and revlvl = '")
                                        .append(escapeQuotes(efRevlvl.getText()))
                                        .append("' ")

                                        .append("      and orgcod = '")
                                        .append(escapeQuotes(efOrgcod.getText()))
                                        .append("' ")

                                        .append("      and supnum = '")
                                        .append(escapeQuotes(efSupnum.getText()))
                                        .append("' ")

                                        .append("      and srcqty = '")
                                        .append(escapeQuotes(efSrcqty.getText()))
                                        .append("' ")

                                        .append("      and src_catch_qty = '")
                                        .append(escapeQuotes(efSrcCatchQty.getText()))
                                        .append("' ")

                                        .append("      and dstloc = '")
                                        .append(display.getVariable("global.devcod"))
                                        .append("' ")

                                        .append("      and dstlod = '")
                                        .append(escapeQuotes(efDstLodnum.getText()))
                                        .append("' ")

                                        .append("      and dstsub = '")
                                        .append(escapeQuotes(efDstSubnum.getText()))
                                        .append("' ")

                                        .append("      and actcod = '")
                                        .append(display.getVariable("INIT_POLICIES.active_actcod"))
                                        .append("' ")

                                        .append("      and newdst = '")
                                        .append(escapeQuotes(efNewdst.getText()))
                                        .append("' ")

                                        .append("      and mergeondep = '")
                                        .append(escapeQuotes(efMergeondep.getText()))
                                        .append("' ")

                                        .append("      and glom_override = '")
                                        .append(escapeQuotes(efGlomOverride.getText()))
                                        .append("' ")

                                        .append("      and wh_id = '")
                                        .append(display.getVariable("global.wh_id"))
                                        .append("' ")

                                        .append("      and asset_typ = '")
                                        .append(escapeQuotes(efDstAssetTyp.getText()))
                                        .append("' ")

                                        .append("      and mandte = '")
                                        .append(escapeQuotes(wmdMtf.getDateInStandardFormat("mandte", efManDte.getText(), "UNDIR_TRANSFER")))
                                        .append("' ")

                                        .append("      and expire_dte = '")
                                        .append(escapeQuotes(wmdMtf.getDateInStandardFormat("expire_dte", efExpireDte.getText(), "UNDIR_TRANSFER")))
                                        .append("' ")
                                        
                                        .append(spcindClause)
                                        .append(udiaClause);
                                        
                                           
                        rs = session.executeDSQL(executeDSQLQuery.toString());
                    }

                    catch (MocaException e)
                    {
                        retStatus = e.getErrorCode();
                    }
                    
                    // Consolidated cluster picks for the source sub and destination id are removed
                    // only after a successful move; a failure there only beeps and shows the
                    // message.
                    if(retStatus == 0)
                    {
                        try
                        {
                            session.executeDSQL(
                                    "remove rf consolidated cluster picks "
                                            + " where srcId = '"
                                            + escapeQuotes(efSrcSubnum.getText()) + "'"
                                            + "   and dstId = '"
                                            + escapeQuotes(efDstId.getText()) + "'"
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
                    
                    // A failed move shows the error, moves the sub back from any temporary load,
                    // and keeps the user on the form.
                    if (retStatus != 0)
                    {
                        display.beep();
                        frmMain.displayErrorMessage();
                        frmMain.resetMessageLine();
                        moveTmpLodToOrigLod();
                        return CMtfUtil.reenter(frmMain.getIdentifier());
                    }

                    if (rs != null && retStatus == 0)
                    {
                        retStatus = CMtfUtil.getResults(display);
                        rs = session.getGlobalMocaResults();
                    }

                    // The move's result names the destination and source records. res_dstlod, or
                    // else res_lodnum, becomes lbl_lodnum, and res_dtlnum is what gets deposited
                    // or pushed below.
                    efResDstlod.setText(CMtfUtil.getValue(rs, "dstlod"));
                    efResDstsub.setText(CMtfUtil.getValue(rs, "dstsub"));
                    efResDstdtl.setText(CMtfUtil.getValue(rs, "dstdtl"));
                    efResLodnum.setText(CMtfUtil.getValue(rs, "lodnum"));
                    efResSubnum.setText(CMtfUtil.getValue(rs, "subnum"));
                    efResDtlnum.setText(CMtfUtil.getValue(rs, "dtlnum"));

                    // A non-empty asset type means the user identified an asset for a new load in
                    // the destination handler; it is created now with the captured details, and a
                    // failure stays on the form.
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
                            return CMtfUtil.reenter(frmMain.getIdentifier());
                        }
                    }

                    if (CMtfUtil.verify(efTrnsfrsernum.getText(), "1") == 1)
                    {
                        try
                        {
                            rs = null;
                            retStatus = 0;
                            
                            StringBuilder executeDSQLQuery = new StringBuilder();
                            // Serial numbers move from the source sub to the scanned destination
                            // id; errors here do not stop the rest.
                            executeDSQLQuery.append("transfer serial numbers")
                                            .append(" where srcsub = '")
                                            .append(escapeQuotes(efSrcSubnum.getText()))
                                            .append("' and dstsub = '")
                                            .append(escapeQuotes(efDstId.getText()))
                                            .append("'");
                                            
                            rs = session.executeDSQL(executeDSQLQuery.toString());
                        }

                        catch (MocaException e)
                        {
                            retStatus = e.getErrorCode();
                        }
                    }
                }

                // Exit points run only when the whole source was taken (srcqty 0), wko_pick is 0,
                // the movement type is PICK, and the source location passes the processing-area
                // validation. Each of the two policies opens GET_SERVICES with its own exit point.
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

                // The label load is the move's destination load when there is one, otherwise its
                // result load.
                if (CMtfUtil.length(efResDstlod) == 1)
                {
                    efLblLodnum.setText(efResDstlod.getText());
                }

                else if (CMtfUtil.length(efResDstlod) == 0)
                {
                    efLblLodnum.setText(efResLodnum.getText());
                }

                // For a load source whose pdflg does not match 0, the first pending PCK work at
                // the source location is acknowledged by this device; its reqnum is completed with
                // prcmod nomove further down.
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

                // For rfdestflg 0 the load to deposit goes into DEPOSIT_A.lodnum, and for a
                // staging transfer the same load is pushed onto the device context. A location
                // source uses res_dtlnum; otherwise the source id is translated, and its location
                // decides which id is used.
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
                                             .append(escapeQuotes(efSrcInvtid.getText()))
                                             .append("' and wh_id = '")
                                             .append(display.getVariable("global.wh_id"))
                                             .append("'");
                                             
                            rs = session.executeDSQL(executeDSQLQuery.toString());
                        }

                        catch (MocaException e)
                        {
                            retStatus = e.getErrorCode();
                        }

                        // A translation failure prompts errErrorDeposit and runs a fresh
                        // UNDIR_CASE_TRANSFER from here; this method continues once that form
                        // returns.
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

                        // Source still on the device: the source id itself is deposited or pushed.
                        // Otherwise res_dtlnum is used, or, for a staging transfer after a serial
                        // partial move with no result detail, the destination load.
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

                // rfdestflg 0: DEPOSIT_A gets the scanned destination and the merge mode. With
                // cnzflg 1, CNT_NEAR_ZERO runs next, followed by LABEL_LOAD or DEPOSIT_A as
                // xferlabelload decides; without a count that form runs directly.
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
                            // The count operation code comes from cnttyp Z; the
                            // stsCycleCountRequired message appears only when the user is valid
                            // for that operation on this device.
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

                        // The count form runs first, and frmaftcnz names the form that follows it.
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
                    // Inventory stays on the device: without a count the next form is a fresh
                    // UNDIR_CASE_TRANSFER; with one, CNT_NEAR_ZERO runs and then returns to this
                    // form.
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

                // Completes the work acknowledged above when a reqnum compares greater than "0";
                // errors are not reported.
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
				// With no destination scanned, performReCalPutAway may open RE_PUTAWAY_LOAD.
				if (efDstId.getText().length() == 0) 
				{
	                performReCalPutAway();
				}
				// Before looping back to this form, the vehicle load limit is checked; a nonzero
				// status runs DEPOSIT_A first, and the next form still runs afterwards.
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

	/**
	 * Handles the unit field: converts the entered quantity and unit to stock units, stores the
	 * result in tot_entqty and srcqty, and revalidates the quantity against the source.
	 */
	private class UomcodActions extends com.belberen.mtf.foundation.presentation.CWidgetActionAdapter
    {
		public boolean onFieldEntry( IInteractiveWidget ef ) throws Exception
        {
			// enable qty capture F-key onentry
			cmdFkeyQtyCapture.setEnabled( true);
			
			return true;
        }

        
        public boolean onFieldExit( IInteractiveWidget ef ) throws Exception
        {
			int untqtyRetStatus = 0;
			String convertedUntqty = "";
			
			// disable qty capture F-key onexit
			cmdFkeyQtyCapture.setEnabled( false );
			//enable the untqty field
			efUntqty.setEnabled( true );
			
			
			// With a part number, the conversion result's untqty is the entered quantity in stock
			// units and fills convertedUntqty, tot_entqty and srcqty. Without one, tot_entqty
			// simply takes the typed quantity.
			if (CMtfUtil.length( efPrtnum ) > 0) 
			{
				try
				{
					MocaResults rsTotqty = null;
					
					rsTotqty = session.executeDSQL( " get quantity by uom for part " +
													"  where prtnum = '" + escapeQuotes( efPrtnum.getText( ) ) + "'" +
					                                "    and prt_client_id = '" + escapeQuotes( efPrtClientId.getText( ) ) + "'" + 
					                                "    and ftpcod = '" + escapeQuotes( efFtpcod.getText( ) ) + "'" +
					                                "    and uomqty = '" + escapeQuotes( efUntqty.getText( ) ) + "'" + 
					                                "    and uomcod = '" + escapeQuotes( efUomcod.getText( ) ) + "'" + 
					                                "    and wh_id = '" +  escapeQuotes( display.getVariable( "global.wh_id" ) ) + "'" );
					
					rsTotqty.next( );
					
					convertedUntqty = rsTotqty.getString( "untqty" );
					
					String untqty = rsTotqty.getString( "untqty" );
					efTotEntqty.setText( untqty );
					efSrcqty.setText( untqty );				
				}
				catch ( MocaException e )
				{
					// A failed conversion keeps focus on the unit field by returning false.
					display.beep( );
					frmMain.displayErrorMessage( );
					return false;
				}
			}
			else
				efTotEntqty.setText( efUntqty.getText( ) );
		
			//
			// validate inventory - a quantity change is a major inventory change
			//
			
			try
			{
				// Unlike UntqtyActions, this sends the converted quantity from the UOM lookup as
				// actqty. When no part number was entered, convertedUntqty is still "", so actqty goes
				// out as an empty string.
				session.executeDSQL( "validate rf case transfer quantity " + 
									 "    where invtid = '" + escapeQuotes( efSrcInvtid.getText( ) ) + "' " +
									 "      and prtnum = '" + escapeQuotes( efPrtnum.getText( ) ) + "' " +
									 "      and prt_client_id = '" + escapeQuotes( efPrtClientId.getText( ) ) + "' " +
									 "      and invsts = '" + escapeQuotes( efInvsts.getText( ) ) + "' " +
									 "      and lotnum = '" + escapeQuotes( efLotnum.getText( ) ) + "' " +
									 "      and sup_lotnum = '" + escapeQuotes( efSup_lotnum.getText( ) ) + "' " +
									 "      and revlvl = '" + escapeQuotes( efRevlvl.getText( ) ) + "' " +
									 "      and orgcod = '" + escapeQuotes( efOrgcod.getText( ) ) + "' " +
									 "      and supnum = '" + escapeQuotes( efSupnum.getText( ) ) + "' " +
									 "      and actqty = '" + escapeQuotes( convertedUntqty ) + "' " +
									 "      and wh_id = '" +  escapeQuotes( display.getVariable( "global.wh_id" ) ) + "' " +
									 "      and mandte = '" + escapeQuotes( wmdMtf.getDateInStandardFormat("mandte",efManDte.getText(),"UNDIR_CASE_TRANSFER") ) + "' " +
									 "      and expire_dte = '" + escapeQuotes( wmdMtf.getDateInStandardFormat("expire_dte",efExpireDte.getText(),"UNDIR_CASE_TRANSFER") ) + "' "
				 );
			}
			catch ( MocaException e )
			{
				untqtyRetStatus = e.getErrorCode( );
			}
			// A rejected quantity keeps the user on the unit field.
			if ( untqtyRetStatus != 0 )
			{
				display.beep( );
				frmMain.displayErrorMessage( );
				return false;
			}
			
			return true;
        }
        
    }

	/**
	 * Validates the typed quantity as actqty against the source, then decides whether catch
	 * quantity is asked for.
	 */
	private class UntqtyActions extends com.belberen.mtf.foundation.presentation.CWidgetActionAdapter
    {
		public boolean onFieldEntry( IInteractiveWidget ef ) throws Exception
        {
			// enable qty capture F-key onentry
			cmdFkeyQtyCapture.setEnabled( true );
			
			return true;
        }

        
        public boolean onFieldExit( IInteractiveWidget _ef ) throws Exception
        {
			int retStatus = 0;
			retStatus = 0;
			try
			{
				session.executeDSQL( "validate rf case transfer quantity "+	
									 "    where invtid = '" + escapeQuotes( efSrcInvtid.getText( ) ) + "' " +
									 "      and prtnum = '" + escapeQuotes( efPrtnum.getText( ) ) + "' " +
									 "      and prt_client_id = '" + escapeQuotes( efPrtClientId.getText( ) ) + "' " +
									 "      and invsts = '" + escapeQuotes( efInvsts.getText( ) ) + "' " +
									 "      and lotnum = '" + escapeQuotes( efLotnum.getText( ) ) + "' " +
									 "      and sup_lotnum = '" + escapeQuotes( efSup_lotnum.getText( ) ) + "' " +
									 "      and revlvl = '" + escapeQuotes( efRevlvl.getText( ) ) + "' " +
									 "      and orgcod = '" + escapeQuotes( efOrgcod.getText( ) ) + "' " +
									 "      and supnum = '" + escapeQuotes( efSupnum.getText( ) ) + "' " +
									 "      and actqty = '" + escapeQuotes( efUntqty.getText( ) ) + "' " +
									 "      and wh_id = '" +  escapeQuotes( display.getVariable( "global.wh_id" ) ) + "' " +
									 "      and mandte = '" + escapeQuotes( wmdMtf.getDateInStandardFormat("mandte",efManDte.getText(),"UNDIR_CASE_TRANSFER") ) + "' " +
									 "      and expire_dte = '" + escapeQuotes( wmdMtf.getDateInStandardFormat("expire_dte",efExpireDte.getText(),"UNDIR_CASE_TRANSFER") ) + "' "
				);
			}
			catch ( MocaException e )
			{
				retStatus = e.getErrorCode( );
			}
	
			// A rejected quantity returns false before the catch-quantity logic and before the key
			// is disabled.
			if ( retStatus != 0 )
			{
				display.beep( );
				frmMain.displayErrorMessage( );
				return false;
			}
	
			// Any earlier catch quantity is cleared on every accepted quantity.
			efCatchQty.clear( );
	
			// Taking less than the source quantity asks for catch quantity only when catch_cod is
			// R; taking the full quantity hides it. Example: source 10, typed 6 with catch_cod R
			// makes catch_qty visible and required; typed 10 hides it. More than the source leaves
			// its visibility as it was.
			if ( CMtfUtil.compare( efUntqty.getText( ), efSrcUntqty.getText( ) ) == -1 )
			{
				if ( CMtfUtil.verify( efCatchCod.getText( ), "R" ) == 1 )
				{
					efCatchQty.setEnabled( true );
					efCatchQty.setVisible( true );
					efCatchQty.setEntryRequired( true );
				}
				else if ( CMtfUtil.verify( efCatchCod.getText( ), "R" ) == 0 )
				{
					efCatchQty.setVisible( false );
				}
			}
			else if ( CMtfUtil.compare( efUntqty.getText( ), efSrcUntqty.getText( ) ) == 0 )
			{
				efCatchQty.setVisible( false );
			}
			
			// disable qty capture F-key onexit
			
			cmdFkeyQtyCapture.setEnabled(false);
			
			return true;
        }
    }
	
	/***************************************************************
	 * 
	 * Load private member to determine whether UDIA Display code 
	 *   is needed or not.
	 *   
	 * @param	rs MocaResults
	 *   
	 * @return	none 
	 * 
	 ***************************************************************/
	private	void loadUdia(MocaResults rs) throws MocaException	{
		// Reset first, so a source without UDIA never keeps the flag from an earlier scan.
		isUdiaCaptureNeeded = false;

		if (!wmdMtf.getUdia().isUdiaCaptureNeeded())	
			return;
		else	{
			//	Load UDIA static data just incase UDIA_DISPLAY is called.
			boolean [] udia_ena_vis_flags = { false, false };
			
			// The call fills the two-element flag array from the source row; capture is needed
			// only when both come back true.
			wmdMtf.getUdia().loadUdiaDisplayForCaseTransfer(display, rs, udia_ena_vis_flags);
			
			if (udia_ena_vis_flags[0] &&
				udia_ena_vis_flags[1])
				isUdiaCaptureNeeded = true;
		}
	}

	/***************************************************************
	 * 
	 * Call UDIA Display.
	 * 
	 * @param:	id - ID Field to check for
	 *   
	 * @return	false - the UDIA form was backed out of
	 * 			true  - otherwise
	 * 
	 ***************************************************************/
	private	boolean displayUdia(String id) throws Exception	{		
		//	If NOT initialized, no need to display
		if (!isUdiaCaptureNeeded)	
			return	true;
		// Asset moves skip UDIA.
		if (efAssetMove.getText().equals("1"))	
			return true;

		boolean	foundCurrentField = false;

		if (id == null || id.isEmpty())	return	true;

		//	An enabled, visible field after the current one postpones the display.
		IEntryField [] fields = {efSrcId, efPrtnum,     efPrtClientId,
								 efInvsts,efLotnum,     efSup_lotnum,
								 efOrgcod,efRevlvl,    
								efManDte,efExpireDte, efSupnum};

		// Example: leaving prtnum while invsts is enabled and visible returns true without showing
		// UDIA; leaving supnum, the last entry, shows it. An id that is not in the list checks no
		// field, so the form opens.
		for (IEntryField field : fields)	{

			if (foundCurrentField)	{
				log.debug ("~~~~ Checking: " + field.getIdentifier() + ": " +
						   "ena=" + field.isEnabled()   + ", " +
						   "vis=" + field.isVisible());

				if (field.isEnabled() && field.isVisible())
					return	true;
			}
			else if (field.getIdentifier().equals(id) )	{		
				foundCurrentField = true;
			}
		}	//	end-for fields:

		//	Capture is done once; turn it off before showing the form.
		isUdiaCaptureNeeded = false;	

		// UDIA_DISPLAY reads these variables when it runs: the source identifier, quantity, part,
		// client and displayMode 0.
		display.setVariable("UDIA_DISPLAY.prevForm", "UNDIR_CASE_TRANSFER");
		display.setVariable("UDIA_DISPLAY.invtid", efSrcInvtid.getText());
		display.setVariable("UDIA_DISPLAY.untqty", efUntqty.getText());
		display.setVariable("UDIA_DISPLAY.prtnum", efPrtnum.getText());
		display.setVariable("UDIA_DISPLAY.prt_client_id", efPrtClientId.getText());
		display.setVariable("UDIA_DISPLAY.displayMode", "0");

		AFormLogic newFrm = display.createFormLogic("UDIA_DISPLAY",
				MtfConstants.EFlow.SHOW_FORM);
		newFrm.run();
		String formBackExecuted = display.getVariable(
				"UDIA_DISPLAY.formBackExecuted");

		// formBackExecuted Y means the user backed out of UDIA_DISPLAY, and the source handler
		// then rejects its field.
		if(formBackExecuted.equals("Y"))	return	false;

		return	true;
	}
	/**
	 * Applies a result flag column to one field. A null or 0 flag clears and hides the field; a
	 * set flag with text already present locks it read-only; otherwise the field is shown and
	 * open. Example: lotflg 1 with lotnum empty leaves lotnum editable.
	 */
	private void setFieldState(MocaResults rs, String flgnam, IEntryField ef)	{

		if (rs.isNull(flgnam) || rs.getInt(flgnam) == 0)	{

			ef.clear();
			ef.setVisible(false);
		}
		else if (!ef.getText().isEmpty())	{	//	value already set, lock it.
			ef.setEnabled(false);
			ef.setVisible(true);
			ef.setEntryRequired(false);
		}
		else	{
			ef.setEnabled(true);
			ef.setVisible(true);
			ef.setEntryRequired(false);
		}		

	}
	/**
	 * Overwrites every listed field, quantity included, with the column named by the field's
	 * identifier. Each value is trimmed and null becomes empty, then UDIA is rechecked. The
	 * identifiers must match the result's column names.
	 */
	private void loadFromResults(MocaResults rs) throws Exception	{
		IEntryField [] fields = {	efPrtnum,		efPrtClientId,   efInvsts,
									efLotnum,		efSup_lotnum,    efOrgcod,		
									efRevlvl,		efManDte,		 efExpireDte, 
									efSupnum,		efUntqty		 };

		for (IEntryField field : fields)  {

			String id = field.getIdentifier();
			String new_text = "";		
			new_text = rs.getString (id);
			new_text = (new_text == null) ? "" : new_text.trim();
			field.setText (new_text);
		}	//	end-for

		//	Also check for UDIA field initialization
		loadUdia(rs);
		
	}	//	end-loadFromResults
	/**
	 * Revalidates the source with the attributes entered so far. The command always carries the
	 * warehouse and src_invtid and adds each non-empty field from the list in order, stopping
	 * after the field being left. On success every listed field and untqty are overwritten from
	 * the returned row; on error the user stays on the field.
	 */
	private boolean validateRfCaseTransferSource(IInteractiveWidget iw)
		throws Exception
	{
		IEntryField ef = (IEntryField) iw;

		String efText = ef.getText();
		efText = (efText == null) ? "" : efText.trim();
		// An empty field is accepted without a server call.
		if (efText.isEmpty()) return true;

		String	efId = ef.getIdentifier();

		IEntryField [] fields = {efPrtnum,		efPrtClientId,   efInvsts,
								 efLotnum,		efSup_lotnum,    efOrgcod,		
								 efRevlvl,		efManDte,		 efExpireDte, efSupnum};

		// Load variable data of validate command

		String cmd = String.format(
			"validate rf case transfer source    "   +
			"where wh_id = '%s'      "   +
			"and invtid = '%s'", 
			escapeQuotes(display.getVariable("global.wh_id")),
			escapeQuotes(efSrcInvtid.getText()));

		// Example: leaving lotnum with prtnum P1, invsts A and lotnum L9 sends those three values
		// and ignores orgcod, revlvl, the dates and supnum even if they are filled.
		for (IEntryField field : fields)  {	

			String id = field.getIdentifier();
			String text = field.getText();
			text = (text == null)? "" : text.trim();

			if (!text.isEmpty()) {

				// Manufacture or Expire Date Code
				if (id.equals ("mandte") || id.equals ("expire_dte") )	
					text = wmdMtf.getDateInStandardFormat (id, text, "UNDIR_TRANSFER");
				cmd += " and " + id + " = '" + escapeQuotes(text) + "'";
			}

			// The break comes after the append, so the value of the field being left is part of
			// the check.
			if (id.equals (efId))	break;
		}

		try	{

			//	If we get through the validation, the data entered works.

			MocaResults rs = session.executeDSQL (cmd);
			rs.next();

			loadFromResults (rs);

			//	Determine whether additional checks should be made.
			if (efId.equals ("prtnum") || efId.equals ("prt_client_id"))	{

				setFieldState (rs, "lotflg",      efLotnum);
				setFieldState (rs, "sup_lot_flg", efSup_lotnum);
				setFieldState (rs, "orgflg",      efOrgcod);
				setFieldState (rs, "revflg",      efRevlvl);

				efDteCode.setText(rs.getString("dte_code"));

				performDateCodeActions();
				
				frmMain.refresh();
			}
			
			// The result is closed only after its flag columns have been read.
			rs.close();

			//	Allow UDIA to perform its' action
			displayUdia (efId);			

		}
		catch (MocaException e) {
			
			display.beep();
			frmMain.displayErrorMessage();
			return false;
		}
		return true;
	}
	/**
	 * Shows the dates the date code calls for: B both, M manufacture only, E expiry only. A date
	 * that is already filled is locked, an empty one opens for entry, and the unused one is
	 * cleared and hidden. An empty code clears and hides both; any other code leaves both
	 * unchanged.
	 */
	private void performDateCodeActions() throws Exception	{

		if (efDteCode.getText().length() > 0)
        {
            if (efDteCode.getText().equals("B") || efDteCode.getText().equals("M"))
            {
                // Manufacture Date is active
                if (efManDte.getText().length() > 0)
                {
                    efManDte.setEnabled(false);
                    efManDte.setVisible(true);
                    efManDte.setEntryRequired(false);
                }
                else
                {
                    efManDte.setEnabled(true);
                    efManDte.setVisible(true);
                    efManDte.setEntryRequired(false);
                }
                if (efDteCode.getText().equals("M"))
                {
                    // Date Code is manufacture, so clear other date code
                    efExpireDte.clear();
                    efExpireDte.setVisible(false);
                }
            }
            if (efDteCode.getText().equals("B") || efDteCode.getText().equals("E"))
            {
                // Expiration Date is active
                if (efExpireDte.getText().length() > 0)
                {
                    efExpireDte.setEnabled(false);
                    efExpireDte.setVisible(true);
                    efExpireDte.setEntryRequired(false);
                }
                else
                {
                    efExpireDte.setEnabled(true);
                    efExpireDte.setVisible(true);
                    efExpireDte.setEntryRequired(false);
                }
                if (efDteCode.getText().equals("E"))
                {
                    // Date Code is expire, so clear other date code
                    efManDte.clear();
                    efManDte.setVisible(false);
                }
            }
        }
        else
        {
            // No date code is active
            efManDte.clear();
            efManDte.setVisible(false);
            efExpireDte.clear();
            efExpireDte.setVisible(false);
        }
		
	}

	/*
	 *  moveTmpLodToOrigLod -- moves inventory from the temporary
	 *                         load back to the original load.
	 */
	public void moveTmpLodToOrigLod()
	{
		// newlod is filled only by the sub-split path in the source handler; when it is empty
		// there is nothing to move back. Errors from the move are ignored.
		if(efNewlod.getText().length() > 0) {
			log.trace("Moving the inventory from temporary load "
					+ efNewlod.getText()
					+ " to original load " 
					+ efSrcLodnum.getText() + "");
			try{
				session.executeDSQL("move inventory"
						+ "     where subnum = '" + escapeQuotes(efSrcSubnum.getText()) + "'"
						+ "      and srclod = '"  + escapeQuotes(efNewlod.getText()) + "'"
						+ "      and dstlod = '"  + escapeQuotes(efSrcLodnum.getText()) + "'"
						+ "      and dstloc = '"  + escapeQuotes(efSrcStoloc.getText()) + "'"
						+ "      and wh_id = '" 
						+ escapeQuotes(display.getVariable("global.wh_id")) + "'");
			}
			catch (MocaException e) {
	              // No further action needed.
	        }
		}
	}
	
	/**
	 * Records the staging load under dev_varnam xrf_src_stg in the device context; errors from the
	 * command reach onFormExit.
	 */
	private void pushXfrSrcStgLoad(String lodnum) throws MocaException
	{
		// Push the source staging load number onto the 
		// device context stack.
		session.executeCommand("push device context value" 
							+ "   where devcod = '" 
							+ escapeQuotes(display.getVariable("global.devcod")) + "'" 
							+ "    and wh_id = '" 
							+ escapeQuotes(display.getVariable("global.wh_id")) + "'"
							+ "    and dev_varnam = '"
							+ "xrf_src_stg" + "'"
							+ "    and value = '" + escapeQuotes(lodnum) + "'");
	}

	/**
	 * Opens RE_PUTAWAY_LOAD when the source area has recalc_putaway 1 with praflg 0, or with
	 * praflg 1 plus rcv_stgflg and stgflg both 1, and the source load, sub or detail has an RCV
	 * movement. Any query error counts as no match.
	 */
	private void performReCalPutAway() throws Exception {
		AFormLogic newFrm = null;
		MocaResults rs = null;

		// Check the aremst for recalc_putaway flg
		try {
			rs = null;
			rs = session.executeDSQL("[select 'x'"
						  + "   from aremst"
						  + "  where arecod = '" + escapeQuotes(efSrcArecod.getText()) 
						  + "'"
						  + "    and wh_id = '" 
						  + escapeQuotes(display.getVariable("global.wh_id")) + "'"
						  + "    and (praflg = 0 or "
						  + "        (praflg = 1 and rcv_stgflg = 1 and stgflg = 1 )) "
						  + "    and recalc_putaway =1]");
		} catch (MocaException e) {
			// Treated as recalc not requested.
		}
		
		// Check to see if this is a Recalc load
		if (rs != null && rs.next()) {
			try {
				// Check whether the inventory has an RCV movement.
				rs = null;
			    // Matches movements recorded against the source load, its subs or its details, so
			    // a receipt made at any of those levels counts.
			    rs = session.executeDSQL("[select 'x'"
						  +"    from invmov"
						  +"   where lodnum in"
						  +"      (select lodnum"
 					      +"         from invsub"
						  +"        where lodnum = '" + escapeQuotes(efSrcLodnum.getText()) + "'"
						  +"          or subnum = '" + escapeQuotes(efSrcSubnum.getText()) + "'"
						  +"      union "
						  +"      select subnum "
						  +"        from invsub "
						  +"       where lodnum = '" + escapeQuotes(efSrcLodnum.getText()) + "'"
						  +"          or subnum = '" + escapeQuotes(efSrcSubnum.getText()) + "'"
						  +"      union "
						  +"      select dtlnum "
						  +"        from invdtl "
						  +"       where subnum = '" + escapeQuotes(efSrcSubnum.getText()) + "'"
						  +"          or dtlnum = '" + escapeQuotes(efSrcDtlnum.getText()) + "')"
						  +"    and invmov_typ = '" + "RCV" + "']");
			} catch (MocaException e) {
				// No RCV movement found, do nothing.
			}
			if (rs != null && rs.next()) {
				// Launch the Re_Putaway form
				newFrm = display.createFormLogic("RE_PUTAWAY_LOAD", 
						MtfConstants.EFlow.SHOW_FORM);
			    newFrm.run();
			}
		}
	}

}
