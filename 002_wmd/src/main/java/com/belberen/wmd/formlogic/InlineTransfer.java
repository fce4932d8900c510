/*
 * Runs an RF transfer form that moves inventory, identified by location, load, subload, detail or
 * asset, onto the operator's device and then routes to deposit, labeling, counting or back to
 * itself. The constructor builds one segment whose hidden fields hold working state and whose
 * visible fields take entry, and it binds the function-key commands. Leaving src_id calls
 * loadInfo, which validates the source and sets field locks and the stage-transfer, hold and
 * pallet flags; later field exits re-validate through validateRfTransferSource, and leaving dst_id
 * resolves the destination. onFormExit posts the move through processInventoryMove and opens the
 * form named in efNxtfrm. Other forms exchange data through display variables named FORM.field.
 */
package com.belberen.wmd.formlogic;

import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.NotFoundException;
import com.belberen.mtf.MtfConstants;
import com.belberen.mtf.MtfConstants.EFlow;
import com.belberen.mtf.exceptions.XFailedRequest;
import com.belberen.mtf.exceptions.XFormAlreadyOnStack;
import com.belberen.mtf.exceptions.XInvalidArg;
import com.belberen.mtf.exceptions.XInvalidRequest;
import com.belberen.mtf.exceptions.XInvalidState;
import com.belberen.mtf.foundation.presentation.ACommand;
import com.belberen.mtf.foundation.presentation.AFormLogic;
import com.belberen.mtf.foundation.presentation.CWidgetActionAdapter;
import com.belberen.mtf.foundation.presentation.ICommand;
import com.belberen.mtf.foundation.presentation.IContainer;
import com.belberen.mtf.foundation.presentation.IDisplay;
import com.belberen.mtf.foundation.presentation.IEntryField;
import com.belberen.mtf.foundation.presentation.IForm;
import com.belberen.mtf.foundation.presentation.IFormSegment;
import com.belberen.mtf.foundation.presentation.IInteractiveWidget;
import com.belberen.mtf.foundation.presentation.IWidgetActionValidator;
import com.belberen.wmd.WMDConstants;
import com.belberen.wmd.WMDErrors;
import com.belberen.wmd.mtfutil.CCarMovMaxUsers;
import com.belberen.wmd.mtfutil.CNonInventoryWrkflw;
import com.belberen.wmd.mtfutil.CVehLodLimit;
import com.belberen.wmd.mtfutil.CWmdMtfUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Form logic for the INLINE_TRANSFER screen. Every IEntryField lives in segDef. Fields created
 * with setVisible(false) stay off screen unless code later shows them, as setPrtnumIndicator does
 * for the indicator, so they act as typed variables shared by the inner classes. Inner ACommand
 * classes handle function keys, and CWidgetActionAdapter subclasses handle entry to and exit from
 * fields and from the form. They all read and write the outer instance's fields directly, so the
 * order in which the framework fires them decides what each one sees.
 */
@SuppressWarnings("deprecation")
public class InlineTransfer extends AFormLogic {
    /**
     * Form-level handler. Its onFormEntry resets and configures the fields each time the form is
     * entered, and its onFormExit performs the move and chooses which form runs next.
     */
    private IWidgetActionValidator actInlineTransfer;
    /**
     * Single segment holding every field. The visible source fields are created in the same order
     * that the arrays in validateRfTransferSource and displayUdia use, and both methods treat that
     * order as the entry order.
     */
    private IFormSegment segDef;
    private IEntryField efAdrId;
    private IEntryField efAssetClientId;
    private IEntryField efAssetId;
    private IEntryField efAssetMove;
    private IEntryField efAssetNum;
    private IEntryField efAssetStat;
    private IEntryField efAssetTag;
    private IEntryField efCatchCod;
    private IEntryField efCatchQty;
    private IWidgetActionValidator actCatchQty;
    private IEntryField efCnsgPart;
    private IEntryField efCnzflg;
    private IEntryField efDepMode;
    private IEntryField efDstAssetId;
    private IEntryField efDstAssetTyp;
    private IEntryField efDstColnam;
    private IEntryField efDstId;
    private IWidgetActionValidator actDstId;
    private IEntryField efDstLodnum;
    private IEntryField efDstStoloc;
    private IEntryField efDstSubnum;
    private IEntryField efDummy;
    private IEntryField efFrmaftcnz;
    private IEntryField efGlomOverride;
    private IEntryField efIdnqty;
    private IEntryField efInlineCntOprcod;
    /**
     * Set to "1" when the form is re-entered in the middle of a transfer. onFormEntry then keeps
     * the data, locks src_id and resets this field to "0".
     */
    private IEntryField efInprog;
    private IEntryField efInvtid;
    /**
     * Movement type read back from the validation that runs in onFormExit. When it is "PICK" and
     * the whole quantity is moved, the processing-area exit-point step runs.
     */
    private IEntryField efInvmovTyp;
    private IEntryField efInvsts;
    private IEntryField efLblLodnum;
    private IEntryField efLotflg;
    private IEntryField efSupLotflg;
    private IEntryField efLotnum;
    private IEntryField efSupLotnum;
    private IEntryField efManId;
    private IEntryField efMergeondep;
    private IEntryField efModel;
    /**
     * "1" asks the move to build a new destination. DstIdActions sets it for a new load or subload
     * or for a non-device location, and onFormExit sets it when the quantity is partial.
     */
    private IEntryField efNewdst;
    /**
     * Name of the form that onFormExit runs last. It is chosen from the destination flag, the
     * near-zero count flag, the load limit and THRESH_SPLIT.
     */
    private IEntryField efNxtfrm;
    private IEntryField efOprcod;
    private IEntryField efOrgcod;
    private IEntryField efOrgflg;
    private IEntryField efPalctlSrcId;
    private IEntryField efPalletctlflg;
    /**
     * "1" marks a partial move. The quantity exits set it by comparing the entered quantity with
     * efSrcUntqty, and onFormExit then records the destination load in device context.
     */
    private IEntryField efPartialflg;
    private IEntryField efPdflg;
    private IEntryField efPdsrcloc;
    private IEntryField efPicksExist;
    private IEntryField efPrtClientId;
    private IWidgetActionValidator actPrtClientId;
    private IEntryField efPrtnum;
    private IWidgetActionValidator actPrtnum;
    private IEntryField efPrtnumInd;
    private IEntryField efPurchDte;
    private IEntryField efReqnum;
    private IEntryField efResDstdtl;
    /**
     * efResDstlod through efResDtlnum hold the result columns of processInventoryMove. They feed
     * the label load number, the partial-move device context and the deposit load choice.
     */
    private IEntryField efResDstlod;
    private IEntryField efResDstsub;
    private IEntryField efResDtlnum;
    private IEntryField efResLodnum;
    private IEntryField efResSubnum;
    private IEntryField efRevflg;
    private IEntryField efRevlvl;
    /**
     * "1" means the destination is the device itself and "0" means a separate destination to
     * deposit to. It decides the NEVER-ATTACH override, the DEPOSIT_A variables and the next form.
     */
    private IEntryField efRfdestflg;
    private IEntryField efSerNum;
    private IEntryField efSernumPrtlmov;
    private IEntryField efSrcAdrId;
    private IEntryField efSrcArecod;
    private IEntryField efSrcAssetId;
    private IEntryField efSrcBldgId;
    private IEntryField efSrcCatchQty;
    private IEntryField efSrcColnam;
    private IEntryField efSrcDistroId;
    private IEntryField efSrcDtlnum;
    private IEntryField efSrcId;
    private IWidgetActionValidator actSrcId;
    private IEntryField efSrcIdTranslated;
    private IEntryField efSrcInvtid;
    private IEntryField efSrcLodnum;
    private IEntryField efSrcSubnum;
    private IEntryField efSrcStoloc;
    private IEntryField efSrcUntqty;
    private IEntryField efSrcqty;
    private IEntryField efSupnum;
    private IEntryField efTmploc;
    private IEntryField efTrkCnsgCod;
    private IEntryField efTrnsfrsernum;
    /**
     * Entered quantity in the unit of measure in uomcod. It is compared as an integer with
     * efSrcUntqty, which holds the whole source quantity from validation.
     */
    private IEntryField efUntqty;
    private IWidgetActionValidator actUntqty;
    private IEntryField efUomCod;
    private IWidgetActionValidator actUomCod;
    private IEntryField efWarrantyDte;
    private IEntryField efWkoPick;
    private IEntryField efWrkref;
    private IEntryField efWrksts;
    private IEntryField efPrevform;
    private IEntryField efDteCode;
    private IEntryField efManDte;
    private IEntryField efExpireDte;
    private IEntryField efFtpcod;
    /**
     * Quantity in units returned by the unit-of-measure conversion in UomCodActions. onFormExit
     * uses it as the source quantity when quantity capture set flagForQtyCapture.
     */
    private IEntryField efTotEntqty;
    /**
     * Identifier appended to DEPOSIT_A.loadsinline after each move that stays on the device. The
     * list that results is what disables the back key.
     */
    private IEntryField efInlineLoads;

    /**
     * Function-key commands. They are created hidden in the constructor, and loadInfo and
     * onFormEntry enable the hold and done keys as data is found.
     */
    private ICommand cmdFkeyBack;
    private ICommand cmdFkeyDepMode;
    private ICommand cmdFkeyDone;
    private ICommand cmdFkeyHold;
    private ICommand cmdFkeyItmDtl;
    private ICommand cmdFkeyQtyCapture;

    /**
     * Initialised after the superclass constructor returns, so it reads the session set up there.
     * It is the shared helper that supplies the work queue operation code, UDIA handling, date
     * format conversion and the receive reason code map.
     */
    private CWmdMtfUtil wmdMtf = (CWmdMtfUtil) session.getGlobalObjMap()
            .get("WMDMTF");
    /**
     * Answer L, S or C from the new-identifier prompt in DstIdActions. It is null until that
     * prompt is shown, and when it is not "L" onFormExit may add phyflg to the move.
     */
    private String respLodlvl;
    /**
     * Working copy used in onFormExit to append one more identifier to the comma-separated
     * DEPOSIT_A.loadsinline list.
     */
    private String loadsInline = "";
    /**
     * Set by the quantity capture key. onFormExit then takes efTotEntqty rather than efUntqty as
     * the source quantity and clears the flag again.
     */
    private boolean flagForQtyCapture;
    /**
     * Set by loadUdia when UDIA fields are both enabled and visible for this source. displayUdia
     * consumes it and clears it before it opens UDIA_DISPLAY.
     */
    private boolean udiaNeeded;
    /**
     * True when the source sits in a staging area and belongs to a pick move. DstIdActions then
     * demands a staging destination, and onFormExit adds the RDT-STG-XFR indicator and pushes the
     * load to device context.
     */
    private boolean isStageTransfer;

    public InlineTransfer(IDisplay display) throws Exception {
        super(display);
        // The form name INLINE_TRANSFER also prefixes display variables that this class reads,
        // such as INLINE_TRANSFER.prevForm, INLINE_TRANSFER.prtnum and INLINE_TRANSFER.untqty, in
        // places where the same values also sit in fields.
        frmMain = display.createForm("INLINE_TRANSFER");

        // form actions

        actInlineTransfer = new InlineTransferActions();
        // The form-level action is registered before any field exists, so onFormEntry and
        // onFormExit cover the whole segment.
        frmMain.addWidgetAction(actInlineTransfer);
        segDef = frmMain.createSegment("segDef", false);
        // One EfActions instance is shared by invsts, lotnum, sup_lotnum, orgcod, revlvl, mandte,
        // expire_dte and supnum. Its handler uses the identifier of the widget that was left to
        // decide how far the validation clause reaches.
        EfActions efActions = new EfActions();
        // Hidden working fields. Their text carries flags and identifiers between loadInfo, the
        // destination handler and onFormExit, and several of them are copied into other forms'
        // display variables.
        efTrkCnsgCod = segDef.createEntryField("trk_cnsg_cod");
        efTrkCnsgCod.setVisible(false);
        efInlineCntOprcod = segDef.createEntryField("inline_cnt_oprcod");
        efInlineCntOprcod.setVisible(false);
        efSrcInvtid = segDef.createEntryField("src_invtid");
        efSrcInvtid.setVisible(false);
        efIdnqty = segDef.createEntryField("idnqty");
        efIdnqty.setVisible(false);
        efSrcUntqty = segDef.createEntryField("src_untqty");
        efSrcUntqty.setVisible(false);
        efPdflg = segDef.createEntryField("pdflg");
        efPdflg.setVisible(false);
        efLblLodnum = segDef.createEntryField("lbl_lodnum");
        efLblLodnum.setVisible(false);
        efAssetStat = segDef.createEntryField("asset_stat");
        efAssetStat.setVisible(false);
        efMergeondep = segDef.createEntryField("mergeondep");
        efMergeondep.setVisible(false);
        efOrgflg = segDef.createEntryField("orgflg");
        efOrgflg.setVisible(false);
        efDummy = segDef.createEntryField("dummy");
        efDummy.setVisible(false);
        efPicksExist = segDef.createEntryField("picks_exist");
        efPicksExist.setVisible(false);
        efAssetNum = segDef.createEntryField("asset_num");
        efAssetNum.setVisible(false);
        efRfdestflg = segDef.createEntryField("rfdestflg");
        efRfdestflg.setVisible(false);
        efModel = segDef.createEntryField("model");
        efModel.setVisible(false);
        efSrcAssetId = segDef.createEntryField("src_asset_id");
        efSrcAssetId.setVisible(false);
        efSrcLodnum = segDef.createEntryField("src_lodnum");
        efSrcLodnum.setVisible(false);
        efResSubnum = segDef.createEntryField("res_subnum");
        efResSubnum.setVisible(false);
        efResDstdtl = segDef.createEntryField("res_dstdtl");
        efResDstdtl.setVisible(false);
        efAssetTag = segDef.createEntryField("asset_tag");
        efAssetTag.setVisible(false);
        efSrcqty = segDef.createEntryField("srcqty");
        efSrcqty.setVisible(false);
        efResLodnum = segDef.createEntryField("res_lodnum");
        efResLodnum.setVisible(false);
        efGlomOverride = segDef.createEntryField("glom_override");
        efGlomOverride.setVisible(false);
        efResDstlod = segDef.createEntryField("res_dstlod");
        efResDstlod.setVisible(false);
        efNewdst = segDef.createEntryField("newdst");
        efNewdst.setVisible(false);
        efRevflg = segDef.createEntryField("revflg");
        efRevflg.setVisible(false);
        efSrcColnam = segDef.createEntryField("src_colnam");
        efSrcColnam.setVisible(false);
        efResDtlnum = segDef.createEntryField("res_dtlnum");
        efResDtlnum.setVisible(false);
        efReqnum = segDef.createEntryField("reqnum");
        efReqnum.setVisible(false);
        efAssetMove = segDef.createEntryField("asset_move");
        efAssetMove.setVisible(false);
        efWrksts = segDef.createEntryField("wrksts");
        efWrksts.setVisible(false);
        efManId = segDef.createEntryField("man_id");
        efManId.setVisible(false);
        efCatchCod = segDef.createEntryField("catch_cod");
        efCatchCod.setVisible(false);
        efPalctlSrcId = segDef.createEntryField("palctl_src_id");
        efPalctlSrcId.setVisible(false);
        efSrcArecod = segDef.createEntryField("src_arecod");
        efSrcArecod.setVisible(false);
        efFrmaftcnz = segDef.createEntryField("frmaftcnz");
        efFrmaftcnz.setVisible(false);
        efPalletctlflg = segDef.createEntryField("palletctlflg");
        efPalletctlflg.setVisible(false);
        efInvmovTyp = segDef.createEntryField("invmov_typ");
        efInvmovTyp.setVisible(false);
        efOprcod = segDef.createEntryField("oprcod");
        efOprcod.setVisible(false);
        efResDstsub = segDef.createEntryField("res_dstsub");
        efResDstsub.setVisible(false);
        efPdsrcloc = segDef.createEntryField("pdsrcloc");
        efPdsrcloc.setVisible(false);
        efLotflg = segDef.createEntryField("lotflg");
        efLotflg.setVisible(false);
        efSupLotflg = segDef.createEntryField("sup_lot_flg");
        efSupLotflg.setVisible(false);
        efSrcBldgId = segDef.createEntryField("src_bldg_id");
        efSrcBldgId.setVisible(false);
        efDstStoloc = segDef.createEntryField("dst_stoloc");
        efDstStoloc.setVisible(false);
        efSrcCatchQty = segDef.createEntryField("src_catch_qty");
        efSrcCatchQty.setVisible(false);
        efAssetClientId = segDef.createEntryField("asset_client_id");
        efAssetClientId.setVisible(false);
        efSerNum = segDef.createEntryField("ser_num");
        efSerNum.setVisible(false);
        efDstColnam = segDef.createEntryField("dst_colnam");
        efDstColnam.setVisible(false);
        efDstAssetId = segDef.createEntryField("dst_asset_id");
        efDstAssetId.setVisible(false);
        efWkoPick = segDef.createEntryField("wko_pick");
        efWkoPick.setVisible(false);
        efTrnsfrsernum = segDef.createEntryField("trnsfrsernum");
        efTrnsfrsernum.setVisible(false);
        efSrcStoloc = segDef.createEntryField("src_stoloc");
        efSrcStoloc.setVisible(false);
        efCnzflg = segDef.createEntryField("cnzflg");
        efCnzflg.setVisible(false);
        efTmploc = segDef.createEntryField("tmploc");
        efTmploc.setVisible(false);
        efSernumPrtlmov = segDef.createEntryField("sernum_prtlmov");
        efSernumPrtlmov.setVisible(false);
        efNxtfrm = segDef.createEntryField("nxtfrm");
        efNxtfrm.setVisible(false);
        efCnsgPart = segDef.createEntryField("cnsg_part");
        efCnsgPart.setVisible(false);
        efPurchDte = segDef.createEntryField("purch_dte");
        efPurchDte.setVisible(false);
        efDstSubnum = segDef.createEntryField("dst_subnum");
        efDstSubnum.setVisible(false);
        efDstLodnum = segDef.createEntryField("dst_lodnum");
        efDstLodnum.setVisible(false);
        efInprog = segDef.createEntryField("inprog");
        efInprog.setVisible(false);
        efSrcAdrId = segDef.createEntryField("src_adr_id");
        efSrcAdrId.setVisible(false);
        efAdrId = segDef.createEntryField("adr_id");
        efAdrId.setVisible(false);
        efSrcDistroId = segDef.createEntryField("src_distro_id");
        efSrcDistroId.setVisible(false);
        efSrcIdTranslated = segDef.createEntryField("src_id_translated");
        efSrcIdTranslated.setVisible(false);
        efWarrantyDte = segDef.createEntryField("warranty_dte");
        efWarrantyDte.setVisible(false);
        efAssetId = segDef.createEntryField("asset_id");
        efAssetId.setVisible(false);
        efDstAssetTyp = segDef.createEntryField("dst_asset_typ");
        efDstAssetTyp.setVisible(false);
        efPartialflg = segDef.createEntryField("partialflg");
        efPartialflg.setVisible(false);
        efDteCode = segDef.createEntryField("dte_code");
        efDteCode.setVisible(false);
        efSrcSubnum = segDef.createEntryField("src_subnum");
        efSrcSubnum.setVisible(false);
        efSrcDtlnum = segDef.createEntryField("src_dtlnum");
        efSrcDtlnum.setVisible(false);
        efWrkref = segDef.createEntryField("wrkref");
        efWrkref.setVisible(false);
        efInvtid = segDef.createEntryField("invtid");
        efInvtid.setVisible(false);
        efFtpcod = segDef.createEntryField("ftpcod");
        efFtpcod.setVisible(false);
        efInlineLoads = segDef.createEntryField("inlineloads");
        efInlineLoads.setVisible(false);
        // Disabled and hidden. It only holds the converted quantity and never takes keyboard
        // entry.
        efTotEntqty = segDef.createEntryField("tot_entqty");
        efTotEntqty.setEnabled(false);
        efTotEntqty.setVisible(false);
        efTotEntqty.setEntryRequired(false);
        // Visible but disabled, so it shows the merge or transfer deposit-mode label that
        // FkeyDepModeCommand and onFormEntry write into it.
        efDepMode = segDef.createEntryField("dep_mode");
        efDepMode.setEnabled(false);
        efDepMode.setVisible(true);
        efDepMode.setEntryRequired(false);

        // form properties

        frmMain.setTitle("ttlInlineTransfer");

        // cursor fields

        efSrcId = segDef.createEntryField("src_id", "LblSrcid");
        efSrcId.setEnabled(true);
        efSrcId.setVisible(true);
        efSrcId.setEntryRequired(true);

        actSrcId = new SrcIdActions();
        efSrcId.addWidgetAction(actSrcId);

        efPrtnum = segDef.createEntryField("prtnum", "LblPrtnum");
        efPrtnum.setEnabled(true);
        efPrtnum.setVisible(true);
        efPrtnum.setEntryRequired(false);

        // Part number exit validates only when 3PL is not installed. Otherwise the client field
        // exit performs the validation.
        actPrtnum = new PrtnumActions();
        efPrtnum.addWidgetAction(actPrtnum);

        efPrtClientId = segDef
                .createEntryField("prt_client_id", "LblPrtClientId");
        efPrtClientId.setEnabled(true);
        efPrtClientId.setVisible(true);
        efPrtClientId.setEntryRequired(false);

        actPrtClientId = new PrtClientIdActions();
        efPrtClientId.addWidgetAction(actPrtClientId);

        // These fields run the shared validation on exit, each adding its own value to the
        // validation clause.
        efInvsts = segDef.createEntryField("invsts", "LblInvsts");
        efInvsts.setEnabled(true);
        efInvsts.setVisible(true);
        efInvsts.setEntryRequired(false);
        efInvsts.addWidgetAction(efActions);

        efLotnum = segDef.createEntryField("lotnum", "LblLotnum");
        efLotnum.setEnabled(true);
        efLotnum.setVisible(true);
        efLotnum.setEntryRequired(false);
        efLotnum.addWidgetAction(efActions);

        efSupLotnum = segDef.createEntryField("sup_lotnum", "LblSup_lotnum");
        efSupLotnum.setEnabled(true);
        efSupLotnum.setVisible(true);
        efSupLotnum.setEntryRequired(false);
        efSupLotnum.addWidgetAction(efActions);

        efOrgcod = segDef.createEntryField("orgcod", "LblOrgcod");
        efOrgcod.setEnabled(true);
        efOrgcod.setVisible(true);
        efOrgcod.setEntryRequired(false);
        efOrgcod.addWidgetAction(efActions);

        efRevlvl = segDef.createEntryField("revlvl", "LblRevlvl");
        efRevlvl.setEnabled(true);
        efRevlvl.setVisible(true);
        efRevlvl.setEntryRequired(false);
        efRevlvl.addWidgetAction(efActions);

        efManDte = segDef.createEntryField("mandte", "LblManDte");
        efManDte.setEnabled(true);
        efManDte.setVisible(true);
        efManDte.setEntryRequired(false);
        efManDte.addWidgetAction(efActions);

        efExpireDte = segDef.createEntryField("expire_dte", "LblExpireDte");
        efExpireDte.setEnabled(true);
        efExpireDte.setVisible(true);
        efExpireDte.setEntryRequired(false);
        efExpireDte.addWidgetAction(efActions);

        efSupnum = segDef.createEntryField("supnum", "LblSupnum");
        efSupnum.setEnabled(true);
        efSupnum.setVisible(true);
        efSupnum.setEntryRequired(false);
        efSupnum.addWidgetAction(efActions);

        efUntqty = segDef.createEntryField("untqty", "LblUntqty");
        efUntqty.setEnabled(true);
        efUntqty.setVisible(true);
        efUntqty.setEntryRequired(false);

        actUntqty = new UntqtyActions();
        efUntqty.addWidgetAction(actUntqty);

        // Unit of measure has no label but is required. Its handler converts the entered quantity
        // to units and re-checks whether the move is partial.
        efUomCod = segDef.createEntryField("uomcod");
        efUomCod.setEnabled(true);
        efUomCod.setVisible(true);
        efUomCod.setEntryRequired(true);

        actUomCod = new UomCodActions();
        efUomCod.addWidgetAction(actUomCod);

        // Catch quantity starts visible here, but onFormEntry hides it. The quantity handlers show
        // it and make it required only for a partial move of a part whose catch code is R.
        efCatchQty = segDef.createEntryField("catch_qty", "LblCatchQty");
        efCatchQty.setEnabled(true);
        efCatchQty.setVisible(true);
        efCatchQty.setEntryRequired(false);

        actCatchQty = new CatchQtyActions();
        efCatchQty.addWidgetAction(actCatchQty);

        // Destination is optional here. onFormEntry makes it required, optional or hidden
        // according to the valsscclod and xferdstid policies.
        efDstId = segDef.createEntryField("dst_id", "LblDstid");
        efDstId.setEnabled(true);
        efDstId.setVisible(true);
        efDstId.setEntryRequired(false);

        actDstId = new DstIdActions();
        efDstId.addWidgetAction(actDstId);
        // Name of the calling form. THRESH_SPLIT in this field or in INLINE_TRANSFER.prevForm
        // switches validation to the work reference and locks the fields.
        efPrevform = segDef.createEntryField("prevForm");
        efPrevform.setVisible(false);

        // Holds "*" and is shown by setPrtnumIndicator when the part number is longer than the
        // field can show.
        efPrtnumInd = segDef.createEntryField("PrtnumInd");
        efPrtnumInd.setEnabled(false);
        efPrtnumInd.setVisible(false);
        efPrtnumInd.setText("*");

        // commands (and Items)
        cmdFkeyItmDtl = new FkeyItmDtlCommand();
        cmdFkeyItmDtl.setVisible(false);
        frmMain.bind(cmdFkeyItmDtl);
        cmdFkeyItmDtl.bind(WMDConstants.VK_FKEY_ITMDTL);

        cmdFkeyDone = new FkeyDoneCommand();
        cmdFkeyDone.setVisible(false);
        frmMain.bind(cmdFkeyDone);
        cmdFkeyDone.bind(WMDConstants.VK_FKEY_DONE);

        // The default cancel command is unbound, so the back key goes through FkeyBackCommand,
        // which can refuse to leave once loads are held inline.
        frmMain.unbind(frmMain.getCancelCommand());
        cmdFkeyBack = new FkeyBackCommand();
        cmdFkeyBack.setVisible(false);
        frmMain.bind(cmdFkeyBack);
        cmdFkeyBack.bind(MtfConstants.VK_FKEY_BACK);

        cmdFkeyDepMode = new FkeyDepModeCommand();
        cmdFkeyDepMode.setVisible(false);
        frmMain.bind(cmdFkeyDepMode);
        cmdFkeyDepMode.bind(WMDConstants.VK_FKEY_DEP_MODE);

        cmdFkeyHold = new FkeyHoldCommand();
        cmdFkeyHold.setVisible(false);
        frmMain.bind(cmdFkeyHold);
        cmdFkeyHold.bind(WMDConstants.VK_FKEY_HOLD);

        cmdFkeyQtyCapture = new FkeyUoMCommand();
        // Quantity capture starts disabled. Entering untqty or uomcod enables it and leaving
        // untqty or uomcod disables it, so the key only works while the cursor is on a quantity
        // field.
        cmdFkeyQtyCapture.setEnabled(false);
        cmdFkeyQtyCapture.setVisible(false);
        frmMain.bind(cmdFkeyQtyCapture);
        cmdFkeyQtyCapture.bind(WMDConstants.VK_FKEY_UOM);

        // Both flags start false. loadUdia and loadInfo set them for each source.
        udiaNeeded = false;
        isStageTransfer = false;
    }

    /**
     * Hands control to the framework, which blocks in interact while the widget actions and
     * commands drive the transfer.
     */
    @Override
    public final void run() throws XInvalidState, XInvalidRequest,
            XInvalidArg, XFailedRequest, XFormAlreadyOnStack {
        frmMain.interact();
    }

    // Event Definitions

    private class FkeyUoMCommand extends ACommand {
        private static final long serialVersionUID = 0L;

        public FkeyUoMCommand() {
            super("cmdFkeyQtyCapture", "FkeyUoM", "lblFkeyQuantityCapture", '9');
        }

        /*
         * Update screen fields from QUANTITY_CAPTURE fields
         */
        private void setFieldsFromQuantityCapture() {
            flagForQtyCapture = true;
            efUomCod.setText(display.getVariable("QUANTITY_CAPTURE.retuomcod"));
            efUntqty.setText(display.getVariable("QUANTITY_CAPTURE.retuntqty"));
            efFtpcod.setText(display.getVariable("QUANTITY_CAPTURE.ftpcod"));
        }

        /**
         * Finds the load and its location for the scanned source by matching it as a load number
         * or as a subload number within the warehouse. Only the first row is used, because of
         * rownum < 2.
         */
        public void execute(IContainer container) throws MocaException,
                XInvalidState, XInvalidRequest, XInvalidArg, XFailedRequest,
                NullPointerException, ClassNotFoundException,
                XFormAlreadyOnStack {

            // get the lodnum and stoloc
            try {
                MocaResults rsLodStoloc = session.executeDSQL(
                        "[select invlod.lodnum,"
                        + "         invlod.stoloc "
                        + "    from invlod   "
                        + " join invsub     "
                        + "      on invlod.lodnum = invsub.lodnum  "
                        + " where (invlod.lodnum = '"
                        + escapeQuotes(efSrcId.getText()) + "' "
                        + "     or invsub.subnum = '"
                        + escapeQuotes(efSrcId.getText()) + "') "
                        + "    and invlod.wh_id = '"
                        + escapeQuotes(display.getVariable("global.wh_id")) + "' "
                        + "    and rownum < 2 ]");
                // The single row found gives the load and location the capture form starts from.
                rsLodStoloc.next();
                display.setVariable("QUANTITY_CAPTURE.lodnum",
                        rsLodStoloc.getString("lodnum"));
                display.setVariable("QUANTITY_CAPTURE.stoloc",
                        rsLodStoloc.getString("stoloc"));
            } catch (NotFoundException nfe) {
                display.setVariable("QUANTITY_CAPTURE.lodnum", "");
                display.setVariable("QUANTITY_CAPTURE.stoloc", "");
            }

            // set other variables
            display.setVariable("QUANTITY_CAPTURE.prtnum", efPrtnum.getText());
            display.setVariable("QUANTITY_CAPTURE.prt_client_id",
                    efPrtClientId.getText());
            display.setVariable("QUANTITY_CAPTURE.uomcod", efUomCod.getText());
            // The current quantity and unit of measure are passed as temporary values the capture
            // form can start from.
            display.setVariable("QUANTITY_CAPTURE.tempqty", efUntqty.getText());
            display.setVariable("QUANTITY_CAPTURE.tempuomcod",
                    efUomCod.getText());

            // display quantity capture
            display.createFormLogic("QUANTITY_CAPTURE", EFlow.SHOW_FORM).run();

            // now set the screen fields from the quantity capture form
            setFieldsFromQuantityCapture();
        }
    }

    /**
     * F1 command that leaves the form, and in undirected mode first releases the device's carrier
     * move assignments on the source load.
     */
    private class FkeyBackCommand extends ACommand {
        private static final long serialVersionUID = 0L;

        public FkeyBackCommand() {
            super("cmdFkeyBack", "FkeyBack", "lblFkeyBack", '1');
        }

        public void execute(IContainer container) throws XFormAlreadyOnStack {
            // Once onFormExit has recorded at least one load in DEPOSIT_A.loadsinline, the back
            // key does nothing. Loads already held on the device cannot be abandoned from here.
            if (display.getVariable("DEPOSIT_A.loadsinline").length() != 0) {
                return;
            }

            // Assignments are removed only in undirected mode and only when a source load is
            // known; a blank or whitespace-only load skips the call.
            if ("N".equals(display
                    .getVariable("global.directed_mode"))
                    && efSrcLodnum.getText() != null
                    && efSrcLodnum.getText().trim().length() > 0) {
                try {
                    CCarMovMaxUsers.removeCarrierMoveAssignments(session,
                            display.getVariable("global.devcod"), display
                                    .getVariable("global.usr_id"), null, null,
                            null, efSrcLodnum.getText().trim(), display
                                    .getVariable("global.wh_id"));

                } catch (MocaException e) {
                    // A failure to remove assignments is shown to the operator, but the form still
                    // goes back.
                    display.beep();
                    frmMain.displayErrorMessage();
                }
            }

            frmMain.formBack();
        }
    }

    /**
     * F8 command that toggles mergeondep between "1" and "0" and shows the matching policy label.
     * Any value other than "1", including empty, counts as off and switches to merge.
     */
    private class FkeyDepModeCommand extends ACommand {
        private static final long serialVersionUID = 0L;

        public FkeyDepModeCommand() {
            super("cmdFkeyDepMode", "FkeyDepMode", "lblFkeyDepMode", '8');
        }

        public void execute(IContainer container) {
            if ("1".equals(efMergeondep.getText())) {
                efDepMode.setText(display.getVariable("INIT_POLICIES.lblxfrmod"));
                efMergeondep.setText("0");
            } else {
                efDepMode.setText(display.getVariable("INIT_POLICIES.lblmrgmod"));
                efMergeondep.setText("1");
            }
        }
    }

    /**
     * F6 command that ends the inline run. An asset waiting on the device is deposited first, then
     * the flow goes to load labeling or to the load split display that leads to deposit.
     */
    private class FkeyDoneCommand extends ACommand {
        private static final long serialVersionUID = 0L;

        public FkeyDoneCommand() {
            super("cmdFkeyDone", "FkeyDone", "lblFkeyDone", '6');
        }

        public void execute(IContainer container) throws MocaException,
                XInvalidState, XInvalidRequest, XInvalidArg, XFailedRequest,
                NullPointerException, ClassNotFoundException,
                XFormAlreadyOnStack {

            try {
                // If the device has a next asset to deposit, DEPOSIT_ASSET runs first. A
                // NotFoundException skips that step, while other errors propagate out of execute.
                session.executeDSQL("get rf next asset for deposit where devcod = '"
                                + display.getVariable("global.devcod") + "'"
                                + "   and wh_id = '"
                                + display.getVariable("global.wh_id") + "'");
                display.setVariable("DEPOSIT_ASSET.prevForm", "INLINE_TRANSFER");
                display.createFormLogic("DEPOSIT_ASSET").run();
            } catch (NotFoundException nfe) {
                // ignore
            }

            // With the xferlabelload policy set to "1" the operator labels the load next.
            // Otherwise LOAD_SPLIT_DISPLAY starts afresh and is flagged to continue to deposit.
            if ("1".equals(display.getVariable("INIT_POLICIES.xferlabelload"))) {
                display.createFormLogic("LABEL_LOAD").run();
            } else {
                // The load field is cleared so that LOAD_SPLIT_DISPLAY does not start from a load
                // left over from an earlier run.
                display.clearField("LOAD_SPLIT_DISPLAY.lodnum");
                display.setVariable("LOAD_SPLIT_DISPLAY.prvfrm",
                        "INLINE_TRANSFER");
                display.setVariable("LOAD_SPLIT_DISPLAY.InitialRun", "1");
                display.setVariable("LOAD_SPLIT_DISPLAY.FlowToDeposit", "1");
                display.createFormLogic("LOAD_SPLIT_DISPLAY").run();
            }

        }
    }

    /**
     * F4 command, made visible by loadInfo when held inventory is found, that shows the hold
     * detail for the scanned source identifier.
     */
    private class FkeyHoldCommand extends ACommand {
        private static final long serialVersionUID = 0L;

        public FkeyHoldCommand() {
            super("cmdFkeyHold", "FkeyHold", "lblFkeyHold", '4');
        }

        public void execute(IContainer container) throws XInvalidState,
                XInvalidRequest, XInvalidArg, XFailedRequest,
                NullPointerException, ClassNotFoundException,
                XFormAlreadyOnStack, MocaException {

            display.setVariable("HOLD_DETAIL.invtid", efSrcId.getText());
            display.createFormLogic("HOLD_DETAIL", EFlow.SHOW_FORM).run();
        }
    }

    /**
     * F2 command that opens ITEM_DETAIL for the part and client now on screen.
     */
    private class FkeyItmDtlCommand extends ACommand {
        private static final long serialVersionUID = 0L;

        public FkeyItmDtlCommand() {
            super("cmdFkeyItmDtl", "FkeyItmDtl", "lblFkeyItmDtl", '2');
        }

        public void execute(IContainer container) throws XInvalidState,
                XInvalidRequest, XInvalidArg, XFailedRequest,
                NullPointerException, ClassNotFoundException,
                XFormAlreadyOnStack, MocaException {

            display.setVariable("ITEM_DETAIL.prt_num", efPrtnum.getText());
            display.setVariable("ITEM_DETAIL.prt_client_id",
                    efPrtClientId.getText());
            display.createFormLogic("ITEM_DETAIL").run();
        }
    }

    // Widget Action Definitions

    private void setPrtnumIndicator() {
        if (efPrtnum.getText().length() > efPrtnum.getWidth()) {
            efPrtnumInd.setVisible(true);
        } else {
            efPrtnumInd.setVisible(false);
        }
    }

    /**
     * Entering the catch quantity field opens CATCH_QTY_CAP for one capture of the current part.
     * The entered unit quantity is passed as both untqty and totqty.
     */
    private class CatchQtyActions extends CWidgetActionAdapter {
        public boolean onFieldEntry(IInteractiveWidget iWidget) throws Exception {

            display.setVariable("CATCH_QTY_CAP.prt_client_id", display
                    .getVariable("INLINE_TRANSFER.prt_client_id"));
            display.setVariable("CATCH_QTY_CAP.prtnum", display
                    .getVariable("INLINE_TRANSFER.prtnum"));
            // The capture form starts at entry number 1 and without barcode capture.
            display.setVariable("CATCH_QTY_CAP.current_num", "1");
            display.setVariable("CATCH_QTY_CAP.barcod_flg", "0");
            display.setVariable("CATCH_QTY_CAP.untqty", display
                    .getVariable("INLINE_TRANSFER.untqty"));
            display.setVariable("CATCH_QTY_CAP.capuom", efUomCod.getText());
            display.setVariable("CATCH_QTY_CAP.totqty", display
                    .getVariable("INLINE_TRANSFER.untqty"));
            display.setVariable("CATCH_QTY_CAP.orig_frm", "INLINE_TRANSFER");
            display.createFormLogic("CATCH_QTY_CAP", EFlow.SHOW_FORM).run();

            // Returning true lets the cursor stay on the field after the capture form closes.
            return true;
        }
    }

    /**
     * Resolves and validates the destination when dst_id is left, and sets which destination
     * columns, new-destination flag and device flag the move will use.
     */
    private class DstIdActions extends CWidgetActionAdapter {

        /**
         * The work depends on the destination length. Longer than one character runs the full
         * validation; empty only matters for asset moves, which default to the device; a single
         * character returns true with the destination fields cleared. Returning false keeps the
         * cursor on dst_id.
         */
        public boolean onFieldExit(IInteractiveWidget widget) throws Exception {
            // Holds the error code from the identifier translation below. It stays 0 when
            // translation succeeds, and the new-identifier branch is chosen from it.
            int retStatus = 0;

            // Default is a device destination with no resolved column. The branches below
            // overwrite these values once the destination is known.
            efRfdestflg.setText("1");
            efDstColnam.clear();
            efDstStoloc.clear();
            efDstLodnum.clear();
            efDstSubnum.clear();
            // Clear the label's load: LABEL_LOAD takes the load the move puts on the device
            display.clearField("LABEL_LOAD.lodnum");

            if (efDstId.getLength() > 1) {

                try {
                    // Rejects consolidating the source and destination when the command reports
                    // totHop equal to 1. Errors from this check are swallowed, so a failed check
                    // does not block the move.
                    MocaResults rsValRf = session.executeDSQL(" validate rf loads for consolidation  "
                            + " where srcId ='"
                            + escapeQuotes(efSrcId.getText())
                            + "'"
                            + "    and dstId ='"
                            + escapeQuotes(efDstId.getText())
                            + "'"
                            + "    and wh_id ='"
                            + escapeQuotes(display.getVariable("global.wh_id")) + "'");
                    rsValRf.next();
                    if (rsValRf.getInt("totHop") == 1) {
                        display.beep();
                        frmMain.promptMessageAnyKey("errLoadsArePartOfDiffHops");
                        return false;
                    }
                } catch (MocaException e) {
                }

                // Translates the scanned destination into a column name (stoloc, lodnum or subnum)
                // and the matching location, load and subload. A failure falls to the outer catch,
                // which keeps the error code in retStatus.
                try {
                    MocaResults rsGetInv = session
                            .executeDSQL("get translated inventory identifier where id = '"
                                    + escapeQuotes(efDstId.getText())
                                    + "' "
                                    + "   and wh_id = '"
                                    + escapeQuotes(display.getVariable("global.wh_id"))
                                    + "'");

                    rsGetInv.next();

                    efDstColnam.setText(rsGetInv.getString("colnam"));
                    efDstStoloc.setText(rsGetInv.getString("stoloc"));
                    efDstLodnum.setText(rsGetInv.getString("lodnum"));
                    efDstSubnum.setText(rsGetInv.getString("subnum"));

                    // Only a location, load or subload can be a destination. Any other translated
                    // column is refused.
                    if (!"stoloc".equals(efDstColnam.getText())
                            && !"lodnum".equals(efDstColnam.getText())
                            && !"subnum".equals(efDstColnam.getText())) {
                        display.beep();
                        frmMain.promptMessageAnyKey("errInvalidDestination");
                        return false;
                    }

                    // For an asset move the destination has to be a location, and that location
                    // becomes the destination asset id.
                    if ("1".equals(efAssetMove.getText())) {
                        if (!"stoloc".equals(efDstColnam.getText())) {
                            display.beep();
                            frmMain.promptMessageAnyKey("errInvalidDestination");
                            return false;
                        }
                        efDstAssetId.setText(efDstStoloc.getText());
                    }

                    /*
                     * A stage transfer must go to a staging area
                     */
                    if (isStageTransfer) {
                        // The location's area must have stgflg set. If the location or area row is
                        // missing, the NotFoundException is ignored and the destination is
                        // accepted.
                        try {
                            MocaResults rsSel = session
                                    .executeCommand("[select stgflg "
                                            + "  from aremst "
                                            + " where wh_id =  '"
                                            + escapeQuotes(display.getVariable("global.wh_id"))
                                            + "'"
                                            + "    and arecod = (select arecod "
                                            + "                    from locmst "
                                            + "                   where stoloc = '"
                                            + escapeQuotes(efDstStoloc.getText())
                                            + "'"
                                            + "                     and wh_id = '"
                                            + escapeQuotes(display.getVariable("global.wh_id"))
                                            + "')]");
                            rsSel.next();
                            if (!rsSel.getBoolean("stgflg")) {
                                display.beep();
                                frmMain.promptMessageAnyKey("err10437");
                                return false;
                            }
                        } catch (NotFoundException nfe) {
                            // Ignore
                        }
                    }

                    // Counts joined load, subload and detail rows at the scanned location. A
                    // partial move back into the same location is refused when more than one row
                    // is there; for example, moving 4 of 10 units with 3 rows present clears
                    // dst_id and returns false.
                    try {
                        MocaResults rsSelc = session
                                .executeDSQL(" [select count(*) numLods "
                                        + "    from invlod, "
                                        + "         invsub, "
                                        + "         invdtl "
                                        + "    where invlod.lodnum = invsub.lodnum "
                                        + "     and invsub.subnum = invdtl.subnum "
                                        + "     and invlod.stoloc = '"
                                        + escapeQuotes(efDstId.getText()) + "'"
                                        + "     and wh_id = '"
                                        + escapeQuotes(display.getVariable("global.wh_id"))
                                        + "']");
                        rsSelc.next();
                        if ((Integer.parseInt(rsSelc.getString("numLods")) > 1)
                                && efDstStoloc.getText().equals(
                                        efSrcStoloc.getText())
                                && (Integer.parseInt(efUntqty.getText()) < Integer
                                        .parseInt(efSrcUntqty.getText()))) {
                            frmMain.promptMessageAnyKey("errTranserPartialLoad");
                            efDstId.clear();
                            return false;
                        }
                    } catch (NotFoundException nfe) {
                        // ignore
                    }

                    // Translate location
                    if ("stoloc".equals(efDstColnam.getText())) {
                        try {
                            MocaResults rsTraloc = session
                                    .executeDSQL("translate yard location to trailer location   where stoloc = '"
                                            + escapeQuotes(efDstStoloc.getText())
                                            + "'"
                                            + "     and wh_id  = '"
                                            + escapeQuotes(display.getVariable("global.wh_id"))
                                            + "'"
                                            + "     and trlr_cod = '"
                                            + "STO"
                                            + "'"
                                            + "     and shp_dck_flg = "
                                            + "1");
                            rsTraloc.next();
                            efDstId.setText(rsTraloc.getString("stoloc"));
                        } catch (MocaException e) {
                        }
                    }

                    // A destination that fails the logical-location check is refused outright.
                    try {
                        session.executeDSQL("validate inventory at logical location where srcloc = '"
                                        + escapeQuotes(efDstStoloc.getText())
                                        + "'"
                                        + "   and wh_id = '"
                                        + escapeQuotes(display.getVariable("global.wh_id")) + "'");
                    } catch (MocaException e) {
                        display.beep();
                        frmMain.promptMessageAnyKey("errLogicalLocation");
                        return false;
                    }

                    // A non-pickable area prompts the operator. A reply of 0 resets the message
                    // line and refuses the destination; any other reply continues.
                    try {
                        session.executeDSQL("validate inventory pickable for area where "
                                        + "wh_id  = '"
                                        + escapeQuotes(display.getVariable("global.wh_id"))
                                        + "' "
                                        + "and stoloc = '"
                                        + escapeQuotes(efDstStoloc.getText())
                                        + "' "
                                        + "and lodnum = '"
                                        + escapeQuotes(efSrcLodnum.getText()) + "'");
                    } catch (MocaException e) {
                        display.beep();
                        if (frmMain.promptMessageYN("dlgStrandedLoc") == 0) {
                            frmMain.resetMessageLine();
                            return false;
                        }
                    }

                    // A location other than the device becomes a new destination reached by
                    // deposit: the move still goes to the device, and onFormExit later sets
                    // DEPOSIT_A to carry the inventory to dst_id. Load and subload are cleared so
                    // that nothing is attached on the device.
                    if (!efDstStoloc.getText().equals(
                            display.getVariable("global.devcod"))) {
                        efNewdst.setText("1");
                        efRfdestflg.setText("0");
                        efDstLodnum.clear();
                        efDstSubnum.clear();
                    } else {
                        // A destination on the device keeps the resolved load or subload. A
                        // location keeps neither, and a load keeps only the load number.
                        efNewdst.setText("0");
                        efRfdestflg.setText("1");
                        if ("stoloc".equals(efDstColnam.getText())) {
                            efDstLodnum.clear();
                            efDstSubnum.clear();
                        } else if ("lodnum".equals(efDstColnam.getText())) {
                            efDstSubnum.clear();
                        }
                    }

                    // The non-inventory trailer workflow check can refuse the destination itself,
                    // and any MocaException it throws is shown and also refuses it.
                    try {
                        if (!CNonInventoryWrkflw
                                .chkIncTrlrWrkflwViaIdChkIgBadId(
                                        frmMain,
                                        display,
                                        session,
                                        efDstId.getText(),
                                        display.getVariable("global.wh_id"))) {
                            return false;
                        }
                    } catch (MocaException e) {
                        frmMain.displayErrorMessage(e);
                        return false;
                    }

                } catch (MocaException e) {
                    retStatus = e.getErrorCode();
                }

                // An identifier the translation does not know is either an existing serialized
                // asset or a new load or subload to be created.
                if (retStatus == WMDErrors.eINT_INVALID_INVENTORY_IDENTIFIER) {
                    if ("1".equals(efAssetMove.getText())) {
                        display.beep();
                        frmMain.promptMessageAnyKey("errInvalidDestination");
                        return false;
                    }

                    try {
                        // perform 'list serialized assets' validation
                        MocaResults rsLstSer = session
                                .executeDSQL("list serialized assets where asset_id = '"
                                        + escapeQuotes(efDstId.getText())
                                        + "'"
                                        + "   and wh_id = '"
                                        + escapeQuotes(display.getVariable("global.wh_id")) + "'");

                        rsLstSer.next();

                        // Moving into an existing serialized asset is only allowed for a move
                        // whose partial flag is "0".
                        if (!"0".equals(efPartialflg.getText())) {
                            display.beep();
                            frmMain.promptMessageAnyKey("errInvalidDestination");
                            return false;
                        }

                        // A matching asset turns this into an asset move into that asset. A
                        // NotFoundException leaves the destination asset id empty, and the
                        // operator is then asked for the level.
                        efDstAssetId.setText(rsLstSer.getString("asset_id"));
                        efAssetMove.setText("1");

                    } catch (NotFoundException nfe) {
                    }

                    if (efDstAssetId.getLength() == 0) {
                        // The operator picks L for a new load, S for a new subload or C to cancel.
                        // The answer is kept in respLodlvl for onFormExit.
                        respLodlvl = frmMain.promptMessage("dlgNewInvtidLvl",
                                "L|S|C");

                        if ("C".equals(respLodlvl)) {
                            return false;
                        }

                        efNewdst.setText("1");
                        efRfdestflg.setText("1");

                        // For a new load the scanned identifier becomes the destination load
                        // number, and asset capture runs when the asset category policy is not
                        // "0".
                        if ("L".equals(respLodlvl)) {
                            efDstColnam.setText("lodnum");
                            efDstLodnum.setText(efDstId.getText());

                            if (!"0".equals(display
                                    .getVariable("INIT_POLICIES.inventory_asset_cat_enabled"))) {
                                display.setVariable("ASSET_IDENTIFY.mode", "IA");
                                display.setVariable("ASSET_IDENTIFY.asset_typ",
                                        efDstAssetTyp.getText());
                                display.setVariable(
                                        "ASSET_IDENTIFY.client_id",
                                        efPrtClientId.getText());
                                // ASSET_IDENTIFY runs modally. Its results and those it gathers
                                // into CAPTURE_SER_ASSET_INFORMATION are copied into hidden
                                // fields, which onFormExit passes to the inventory asset creation
                                // when an asset type is set.
                                display.createFormLogic("ASSET_IDENTIFY",
                                        EFlow.SHOW_FORM).run();

                                efDstAssetTyp.setText(display
                                        .getVariable("ASSET_IDENTIFY.asset_typ"));
                                efAssetClientId.setText(display
                                        .getVariable("ASSET_IDENTIFY.client_id"));
                                efAssetStat.setText(display
                                        .getVariable("ASSET_IDENTIFY.asset_stat"));
                                efAdrId.setText(display
                                        .getVariable("ASSET_IDENTIFY.adr_id"));
                                efSrcAdrId
                                        .setText(display
                                                .getVariable("ASSET_IDENTIFY.src_adr_id"));
                                efAdrId.setText(display
                                        .getVariable("ASSET_IDENTIFY.adr_id"));
                                efIdnqty.setText(display
                                        .getVariable("ASSET_IDENTIFY.idnqty"));

                                efAssetId
                                        .setText(display
                                                .getVariable("CAPTURE_SER_ASSET_INFORMATION.asset_id"));
                                efAssetTag
                                        .setText(display
                                                .getVariable("CAPTURE_SER_ASSET_INFORMATION.asset_tag"));
                                efSerNum.setText(display
                                        .getVariable("CAPTURE_SER_ASSET_INFORMATION.ser_num"));
                                efManId.setText(display
                                        .getVariable("CAPTURE_SER_ASSET_INFORMATION.man_id"));
                                efModel.setText(display
                                        .getVariable("CAPTURE_SER_ASSET_INFORMATION.model"));
                                efPurchDte
                                        .setText(display
                                                .getVariable("CAPTURE_SER_ASSET_INFORMATION.purch_dte"));
                                efWarrantyDte
                                        .setText(display
                                                .getVariable("CAPTURE_SER_ASSET_INFORMATION.warranty_dte"));

                                // The asset number is the new destination load number.
                                efAssetNum.setText(efDstLodnum.getText());

                                // The shared display variables are cleared after copying, so that
                                // the next asset capture does not start from these values.
                                display.clearField("ASSET_IDENTIFY.asset_typ");
                                display.clearField("ASSET_IDENTIFY.src_adr_id");
                                display.clearField("ASSET_IDENTIFY.asset_stat");
                                display.clearField("ASSET_IDENTIFY.client_id");
                                display.clearField("ASSET_IDENTIFY.idnqty");

                                display.clearField("CAPTURE_SER_ASSET_INFORMATION.asset_id");
                                display.clearField("CAPTURE_SER_ASSET_INFORMATION.asset_tag");
                                display.clearField("CAPTURE_SER_ASSET_INFORMATION.ser_num");
                                display.clearField("CAPTURE_SER_ASSET_INFORMATION.model");
                                display.clearField("CAPTURE_SER_ASSET_INFORMATION.man_id");
                                display.clearField("CAPTURE_SER_ASSET_INFORMATION.purch_dte");
                                display.clearField("CAPTURE_SER_ASSET_INFORMATION.warranty_dte");
                            }

                            // With SSCC load validation on, the new load number must pass
                            // validation. On failure dst_id is cleared and the exit is refused.
                            if ("1".equals(display.getVariable("INIT_POLICIES.valsscclod"))) {
                                try {
                                    session.executeDSQL("validate new load number where lodnum = '"
                                                    + escapeQuotes(efDstLodnum.getText())
                                                    + "'"
                                                    + "     and wh_id = '"
                                                    + escapeQuotes(display.getVariable("global.wh_id")) + "'");
                                } catch (MocaException e) {
                                    frmMain.displayErrorMessage();
                                    display.beep();
                                    efDstId.clear();
                                    return false;
                                }
                            }
                        } else {
                            // Any answer other than L or C creates a new subload named by the
                            // scanned identifier, with no destination load.
                            if (!("L".equals(respLodlvl))) {
                                efDstColnam.setText("subnum");
                                efDstSubnum.setText(efDstId.getText());
                                efDstLodnum.clear();
                            }
                        }
                    }
                }

                // A full location in a sigflg area gets an informational message only. The exit
                // still succeeds, and no matching row means no message.
                try {
                    session.executeDSQL("[select 1"
                            + "    from locmst, "
                            + "         aremst "
                            + "    where locmst.arecod = aremst.arecod "
                            + "    and locmst.wh_id  = aremst.wh_id "
                            + "    and aremst.sigflg = 1 "
                            + "    and locmst.stoloc = '"
                            + escapeQuotes(efDstStoloc.getText())
                            + "'"
                            + "    and locmst.locsts = '"
                            + "F"
                            + "'"
                            + "    and locmst.wh_id  = '"
                            + escapeQuotes(display.getVariable("global.wh_id")) + "']");
                    frmMain.promptMessageWParms("stsLocstsFull", "Loc="
                            + efDstStoloc.getText());
                } catch (NotFoundException nfe) {
                    // ignore
                }
            } else if (efDstId.getLength() == 0) {
                // With no destination scanned, an asset move targets the device as the destination
                // asset.
                if ("1".equals(efAssetMove.getText())) {
                    efDstAssetId.setText(display
                            .getVariable("global.devcod"));
                }
            }

            return true;
        }
    }

    /**
     * Shared exit handler for the optional source fields. It re-validates the source with every
     * field up to and including the one just left.
     */
    private class EfActions extends CWidgetActionAdapter {
        public boolean onFieldExit(IInteractiveWidget iWidget) throws Exception {
            return validateRfTransferSource(iWidget);
        }
    }

    private class PrtClientIdActions extends CWidgetActionAdapter {
        /**
         * The user must be allowed to work with the entered client. validateClientForUser shows
         * its own error before the exit is refused.
         */
        public boolean onFieldExit(IInteractiveWidget iWidget) throws Exception {
            if (!validateClientForUser(efPrtClientId.getText(),
                    display.getVariable("global.wh_id"),
                    display.getVariable("global.usr_id"))) {
                return false;
            }
            return validateRfTransferSource(iWidget);
        }
    }

    private class PrtnumActions extends CWidgetActionAdapter {
        /**
         * Without 3PL, a part number longer than one character is validated here. With 3PL, or for
         * shorter text, only the overflow indicator is refreshed, and validation waits for the
         * client field.
         */
        public boolean onFieldExit(IInteractiveWidget iWidget) throws Exception {
            if (!"Y".equals(display
                    .getVariable("INIT_POLICIES.is3plinstalled"))
                    && efPrtnum.getLength() > 1) {
                return validateRfTransferSource(iWidget);
            }
            setPrtnumIndicator();
            return true;
        }
    }

    private class SrcIdActions extends CWidgetActionAdapter {
        /**
         * The identifier of the widget that was left (src_id) is passed on, so that displayUdia
         * can tell which fields come after it.
         */
        public boolean onFieldExit(IInteractiveWidget iWidget) throws Exception {
            return loadInfo(iWidget.getIdentifier());
        }
    }

    /**
     * Loads the scanned source and prepares the screen. It translates yard locations, validates
     * the source, copies attributes, sets the stage-transfer, ASN trailer, hold and pallet-control
     * state, checks client rights, locks fields that already have values, and handles load splits
     * and UDIA. It returns false when the source is refused and true after refreshing the form. An
     * empty inventoryId skips UDIA capture.
     */
    public final boolean loadInfo(String inventoryId) throws Exception {

        // The operation code UTR is stored on the shared work queue, and processInventoryMove
        // later sends it as oprcod.
        wmdMtf.getWrkQue().setOprCod("UTR"); // set operation code

        try {
            // A yard location scanned as the source is replaced by its trailer location. Any
            // MocaException keeps the scanned text.
            MocaResults rsTrayard = session.executeDSQL("translate yard location to trailer location   where stoloc = '"
                            + escapeQuotes(efSrcId.getText())
                            + "'"
                            + "     and wh_id  = '"
                            + escapeQuotes(display.getVariable("global.wh_id"))
                            + "'"
                            + "     and trlr_cod = '"
                            + "STO"
                            + "'"
                            + "     and shp_dck_flg = "
                            + "1");
            rsTrayard.next();
            efSrcId.setText(rsTrayard.getString("stoloc"));
        }  catch (MocaException e) {
        }

        // Starts as the scanned or yard-translated identifier. Location and load sources overwrite
        // it later with the resolved location or load.
        efSrcIdTranslated.setText(efSrcId.getText());

        try {
            // validate RF transfer source
            MocaResults rsValRf = null;
            // Coming from THRESH_SPLIT, validation is limited to the work reference and the
            // supplier lot stays locked.
            if (("THRESH_SPLIT".equals(display
                    .getVariable("INLINE_TRANSFER.prevForm")))) {
                rsValRf = execValidateRfTransferSource(efSrcId.getText(),
                        efWrkref.getText());
                efSupLotnum.setEnabled(false);
            } else {
                rsValRf = execValidateRfTransferSource(efSrcId.getText());
            }
            rsValRf.next();
            // A source already sitting on this device cannot be transferred again. The comparison
            // ignores case, and the source field is cleared.
            if (rsValRf.getString("stoloc").equalsIgnoreCase(
                    display.getVariable("global.devcod"))) {
                display.beep();
                frmMain.promptMessageAnyKey("errInvalidLodnum");
                efSrcId.clear();
                return false;
            }

            // When picks exist for the source, a reply of 0 clears the form and refuses the
            // source.
            if (rsValRf.getBoolean("picks_exist")) {
                if (frmMain.promptMessageYN("dlgPicksExist") == 0) {
                    frmMain.clearForm();
                    efPrtnumInd.setText("*");
                    return false;
                }
            }

            efSrcColnam.setText(rsValRf.getString("colnam"));
            efSrcBldgId.setText(rsValRf.getString("bldg_id"));
            efSrcArecod.setText(rsValRf.getString("arecod"));
            efSrcStoloc.setText(rsValRf.getString("stoloc"));
            efSrcLodnum.setText(rsValRf.getString("lodnum"));
            efSrcDistroId.setText(rsValRf.getString("distro_id"));
            efSrcAssetId.setText(rsValRf.getString("asset_id"));

            // Set the fields
            efInvsts.setText(rsValRf.getString("invsts"));
            efLotnum.setText(rsValRf.getString("lotnum"));
            efSupLotnum.setText(rsValRf.getString("sup_lotnum"));
            efRevlvl.setText(rsValRf.getString("revlvl"));
            efOrgcod.setText(rsValRf.getString("orgcod"));
            efSupnum.setText(rsValRf.getString("supnum"));
            // From THRESH_SPLIT the quantity keeps the value the split form set instead of the
            // full quantity.
            if (!("THRESH_SPLIT".equals(display
                    .getVariable("INLINE_TRANSFER.prevForm")))) {
                efUntqty.setText(rsValRf.getString("untqty"));
            }
            efUomCod.setText(rsValRf.getString("uomcod"));

            efLotflg.setText(rsValRf.getString("lotflg"));
            efSupLotflg.setText(rsValRf.getString("sup_lot_flg"));
            efRevflg.setText(rsValRf.getString("revflg"));
            efOrgflg.setText(rsValRf.getString("orgflg"));
            efCatchCod.setText(rsValRf.getString("catch_cod"));

            efPartialflg.setText(rsValRf.getString("partialflg"));
            // A THRESH_SPLIT move is treated as partial whatever the validation returned.
            if ("THRESH_SPLIT".equals(display
                    .getVariable("INLINE_TRANSFER.prevForm"))) {
                efPartialflg.setText("1");
            }
            efPdflg.setText(rsValRf.getString("pdflg"));
            efPicksExist.setText(rsValRf.getString("picks_exist"));

            efPrtClientId.setText(rsValRf.getString("prt_client_id"));
            efPrtnum.setText(rsValRf.getString("prtnum"));
            setPrtnumIndicator();
            // efSrcUntqty keeps the whole source quantity, which the quantity handlers and
            // onFormExit compare with the entered quantity.
            efSrcUntqty.setText(rsValRf.getString("untqty"));
            efSrcCatchQty.setText(rsValRf.getString("catch_qty"));
            efDteCode.setText(rsValRf.getString("dte_code"));

            efManDte.setText(rsValRf.getString("mandte")); // Mfg Date
            efExpireDte.setText(rsValRf.getString("expire_dte")); // Expire Date

            // Get the Manufacture date into the Custom format
            efManDte.setText(wmdMtf.getDateInCustomFormat(
                "mandte",rsValRf.getString("mandte"),"INLINE_TRANSFER"));
            // Get the Expire Date into the Custom format
            efExpireDte.setText(wmdMtf.getDateInCustomFormat(
                "expire_dte",rsValRf.getString("expire_dte"),"INLINE_TRANSFER"));

            // UDIA state comes from the same validation row.
            loadUdia(rsValRf);

        } catch (MocaException e) {
            display.beep();
            frmMain.displayErrorMessage();
            return false;
        }

        /*
         * Check if we are moving from a staged location
         */
        try {
            // An area with stgflg makes this a stage transfer only if the source matches, as a
            // subload, load or detail, a pick whose combination code has a latest pick move. The
            // result is also published as global.is_stage_xfr. If the area row is missing, both
            // flags keep their earlier values.
            MocaResults rsStg = session.executeCommand("[select stgflg "
                    + "  from aremst "
                    + " where wh_id = '" + escapeQuotes(display.getVariable("global.wh_id"))
                    + "'" + "    and arecod ='" + escapeQuotes(efSrcArecod.getText()) + "']");
            rsStg.next();
            if (rsStg.getBoolean("stgflg")) {
                /*
                 * It is a stage transfer only if the inventory belongs to
                 * a pick move.
                 */
                try {
                    session.executeCommand("[select 1 "
                            + "  from pckmov pm, "
                            + "       pckwrk_dtl pw,  "
                            + "        invsub s, "
                            + "        invdtl dt "
                            + " where pm.seqnum = (select max (seqnum) "
                            + "                       from pckmov "
                            + "                      where cmbcod = pm.cmbcod) "
                            + "    and pm.cmbcod = pw.cmbcod "
                            + "    and pw.wrkref = dt.wrkref "
                            + "    and dt.subnum = s.subnum "
                            + "    and ((s.subnum = '"
                            + escapeQuotes(efSrcLodnum.getText())
                            + "')"
                            + "         or (s.lodnum = '"
                            + escapeQuotes(efSrcLodnum.getText())
                            + "')"
                            + "         or (dt.dtlnum = '"
                            + escapeQuotes(efSrcLodnum.getText()) + "'))]");
                    isStageTransfer = true;
                    display.setVariable("global.is_stage_xfr", "1");
                } catch (NotFoundException nfe) {
                    isStageTransfer = false;
                    display.setVariable("global.is_stage_xfr", "0");
                }
            } else {
                isStageTransfer = false;
                display.setVariable("global.is_stage_xfr", "0");
            }
        } catch (NotFoundException nfe) {
            // Ignore
        }

        try {
            // Only the first detail row's asnflg is checked. For ASN inventory in an area with
            // expflg, the source location is looked up as a receiving truck to find its trailer.
            MocaResults rsSelAsn = session
                    .executeDSQL("[select asnflg "
                            + "   from invdtl, "
                            + "        invsub  "
                            + "  where invdtl.subnum = invsub.subnum "
                            + "    and invsub.lodnum ='"
                            + escapeQuotes(efSrcLodnum.getText())
                            + "']");
            rsSelAsn.next();
            if (rsSelAsn.getBoolean("asnflg")) {
                try {
                    MocaResults rsExp = session.executeDSQL("[select expflg "
                            + "   from aremst  "
                            + "  where arecod = '"
                            + escapeQuotes(efSrcArecod.getText())
                            + "'"
                            + "    and wh_id = '"
                            + escapeQuotes(display.getVariable("global.wh_id")) + "']");
                    rsExp.next();
                    if (rsExp.getBoolean("expflg")) {
                        try {
                            MocaResults rsTrlr = session
                                    .executeDSQL("[select trlr_id "
                                            + "    from rcvtrk  "
                                            + "   where trknum = '"
                                            + escapeQuotes(efSrcStoloc.getText())
                                            + "'"
                                            + "   and trlr_id "
                                            + "  is not null "
                                            + "    and wh_id = '"
                                            + escapeQuotes(display.getVariable(
                                                    "global.wh_id")) + "']");
                            rsTrlr.next();
                            try {
                                // The trailer must have a yard location in this warehouse and a
                                // status outside L, C, EX and D. Otherwise the operator is told,
                                // the form is cleared and the source refused.
                                session.executeDSQL(
                                    String.format("[select 1 "
                                            + "   from trlr "
                                            + "  where trlr_id = '%s' "
                                            + "    and yard_loc is not null "
                                            + "    and trlr_stat not in ('%s', '%s', '%s', '%s') "
                                            + "    and yard_loc_wh_id = '%s']",
                                            escapeQuotes(rsTrlr.getString("trlr_id")),
                                            "L",
                                            "C",
                                            "EX",
                                            "D",
                                            escapeQuotes(display.getVariable("global.wh_id"))));
                            } catch (NotFoundException nfEx) {
                                frmMain.promptMessageAnyKey("errInvalidTrlrStat");
                                frmMain.clearForm();
                                return false;
                            }
                        } catch (NotFoundException nfe) {
                            // ignore
                        }
                    }
                } catch (NotFoundException nfe) {
                    // ignore
                }
            }
        } catch (MocaException e) {
        }

        // If inventory is on hold, show it
        try {
            // Held inventory is looked up by load when one is known, otherwise by source location.
            MocaResults rsLstHld = null;
            if (efSrcLodnum.getText() != null
                    && efSrcLodnum.getText().length() > 0) {
                rsLstHld = session
                        .executeDSQL("list held inventory "
                                + "   where lodnum = '"
                                + escapeQuotes(efSrcLodnum.getText())
                                + "'"
                                + "     and wh_id = '"
                                + escapeQuotes(display.getVariable("global.wh_id")) + "'");
            } else {
                rsLstHld = session
                        .executeDSQL("list held inventory "
                                + "   where stoloc = '"
                                + escapeQuotes(efSrcStoloc.getText())
                                + "'"
                                + "     and wh_id = '"
                                + escapeQuotes(display.getVariable("global.wh_id")) + "'");
            }
            rsLstHld.next();
            // Finding held inventory shows the hold key, and with show_hold_dtl_flg set the hold
            // detail opens at once. Not finding any, or any other error, hides the key.
            cmdFkeyHold.setEnabled(true);
            cmdFkeyHold.setVisible(true);
            if ("1".equals(display
                    .getVariable("INIT_POLICIES.show_hold_dtl_flg"))) {
                display.setVariable("HOLD_DETAIL.invtid", efSrcId.getText());
                display.createFormLogic("HOLD_DETAIL", EFlow.SHOW_FORM).run();
            }

        } catch (MocaException e) {
            // DID NOT FIND ANY HELD INVENTORY
            cmdFkeyHold.setEnabled(false);
            cmdFkeyHold.setVisible(false);
        }
        // is pallet controlled?
        efPalletctlflg.setText("0");
        if ("1".equals(display.getVariable("INIT_POLICIES.ispalletctlinstalled"))) {
            efPalctlSrcId.setText(efSrcLodnum.getText());
            if ("stoloc".equals(efSrcColnam.getText())
                    && (efSrcLodnum.getLength() == 0)) {
                efPalctlSrcId.setText(efSrcStoloc.getText());
            }
            try {
                MocaResults rsValIdn = session
                        .executeDSQL("validate identifier for palletctl "
                                + "  where invtid = '"
                                + escapeQuotes(efPalctlSrcId.getText())
                                + "'"
                                + "    and wh_id = '"
                                + escapeQuotes(display.getVariable("global.wh_id")) + "'");
                rsValIdn.next();
                efPalletctlflg.setText(rsValIdn.getString("palletctlflg"));
            } catch (MocaException e) {
                display.beep();
                frmMain.displayErrorMessage();
                return false;
            }
        }

        // A pallet-controlled location scanned without a load is refused.
        if ("1".equals(efPalletctlflg.getText())) {
            if ("stoloc".equals(efSrcColnam.getText())
                    && (efSrcLodnum.getLength() == 0)) {
                frmMain.promptMessageAnyKey("errLocHasPltctlInv");
                return false;
            }
            efPartialflg.setText("0");
        }

        efPartialflg.setText("1");
        // Will validate the user permissions of this user to this client
        boolean valdtStatus = true;
        // The client of the source inventory must be allowed for this user. validateClientForUser
        // shows its own error.
        valdtStatus = validateClientForUser(efPrtClientId.getText(),
                display.getVariable("global.wh_id"),
                display.getVariable("global.usr_id"));
        if (valdtStatus == false) {
            return false;
        }

        // An empty source asset id means inventory rather than an asset. The load number is used
        // as the asset id, and each attribute field is locked when validation filled it and left
        // open when it is empty.
        if (efSrcAssetId.getLength() == 0) {
            efAssetMove.setText("0");

            efSrcAssetId.setText(efSrcLodnum.getText());

            if (!"0".equals(efPartialflg.getText())) {
                if (efPrtnum.getLength() > 0) {
                    efPrtnum.setEnabled(false);
                    efPrtnum.setVisible(true);
                    efPrtnum.setEntryRequired(false);
                } else {
                    efPrtnum.setEnabled(true);
                    efPrtnum.setVisible(true);
                    efPrtnum.setEntryRequired(false);
                }

                boolean is3plInstalled = "Y".equals(display
                        .getVariable("INIT_POLICIES.is3plinstalled"));
                if (is3plInstalled && (efPrtClientId.getLength() != 0)) {
                    efPrtClientId.setEnabled(false);
                    efPrtClientId.setVisible(true);
                    efPrtClientId.setEntryRequired(false);
                } else if (is3plInstalled) {
                    efPrtClientId.setEnabled(true);
                    efPrtClientId.setVisible(true);
                    efPrtClientId.setEntryRequired(false);
                }

                // An inventory status of exactly one character is locked; any other length stays
                // editable.
                if (efInvsts.getLength() == 1) {
                    efInvsts.setEnabled(false);
                    efInvsts.setVisible(true);
                    efInvsts.setEntryRequired(false);
                } else {
                    efInvsts.setEnabled(true);
                    efInvsts.setVisible(true);
                    efInvsts.setEntryRequired(false);
                }

                efUomCod.setEnabled(true);
                efUomCod.setVisible(true);
                efUomCod.setEntryRequired(true);

                // Lot, supplier lot, revision and origin follow the same pattern. With the
                // tracking flag set to "1" a filled value is locked and an empty one is open;
                // without it the field is cleared and hidden.
                boolean lotEnabled = "1".equals(efLotflg.getText());
                if (lotEnabled && (efLotnum.getText().length() != 0)) {
                    efLotnum.setEnabled(false);
                    efLotnum.setVisible(true);
                    efLotnum.setEntryRequired(false);
                } else if (lotEnabled) {
                    efLotnum.setEnabled(true);
                    efLotnum.setVisible(true);
                    efLotnum.setEntryRequired(false);
                } else {
                    efLotnum.clear();
                    efLotnum.setVisible(false);
                }

                boolean supLotEnabled = "1".equals(efSupLotflg.getText());
                if (supLotEnabled && (efSupLotnum.getText().length() != 0)) {
                    efSupLotnum.setEnabled(false);
                    efSupLotnum.setVisible(true);
                    efSupLotnum.setEntryRequired(false);
                } else if (supLotEnabled) {
                    efSupLotnum.setEnabled(true);
                    efSupLotnum.setVisible(true);
                    efSupLotnum.setEntryRequired(false);
                } else {
                    efSupLotnum.clear();
                    efSupLotnum.setVisible(false);
                }

                boolean revLvl = "1".equals(efRevflg.getText());
                if (revLvl && (efRevlvl.getText().length() != 0)) {
                    efRevlvl.setEnabled(false);
                    efRevlvl.setVisible(true);
                    efRevlvl.setEntryRequired(false);
                } else if (revLvl) {
                    efRevlvl.setEnabled(true);
                    efRevlvl.setVisible(true);
                    efRevlvl.setEntryRequired(false);
                } else {
                    efRevlvl.clear();
                    efRevlvl.setVisible(false);
                }

                boolean orgFlg = "1".equals(efOrgflg.getText());
                if (orgFlg && (efOrgcod.getText().length() != 0)) {
                    efOrgcod.setEnabled(false);
                    efOrgcod.setVisible(true);
                    efOrgcod.setEntryRequired(false);
                } else if (orgFlg) {
                    efOrgcod.setEnabled(true);
                    efOrgcod.setVisible(true);
                    efOrgcod.setEntryRequired(false);
                } else {
                    efOrgcod.clear();
                    efOrgcod.setVisible(false);
                }

                // A supplier longer than one character is locked and an empty one is open. A
                // single character leaves the field's earlier state.
                if (efSupnum.getLength() > 1) {
                    efSupnum.setEnabled(false);
                    efSupnum.setVisible(true);
                    efSupnum.setEntryRequired(false);
                } else if (efSupnum.getLength() == 0) {
                    efSupnum.setEnabled(true);
                    efSupnum.setVisible(true);
                    efSupnum.setEntryRequired(false);
                }

                efUntqty.setEnabled(true);
                efUntqty.setVisible(true);
                efUntqty.setEntryRequired(false);

                performDateCodeActions();
            }

            // Consignment tracking decides whether the supplier is shown. TRKNONE hides it;
            // TRKPARTS hides it when no part override row is joined; TRKPRTSEXPT hides it when an
            // override part longer than one character exists; no supplier row hides it.
            try {
                // perform supplier validation
                MocaResults rsSelSup = session
                        .executeDSQL("[select supmst.trk_cnsg_cod, "
                                + "       sup_prt_cnsg_ovr.prtnum "
                                + "  from supmst left outer join sup_prt_cnsg_ovr "
                                + "     on sup_prt_cnsg_ovr.supnum = supmst.supnum "
                                + "    and sup_prt_cnsg_ovr.client_id = supmst.client_id"
                                + "    and sup_prt_cnsg_ovr.prtnum = '"
                                + escapeQuotes(efPrtnum.getText())
                                + "'"
                                + "    and sup_prt_cnsg_ovr.prt_client_id = "
                                + "supmst.client_id "
                                + "    and sup_prt_cnsg_ovr.wh_id = '"
                                + escapeQuotes(display.getVariable("global.wh_id")) + "'"
                                + " where supmst.supnum = '"
                                + escapeQuotes(efSupnum.getText()) + "'"
                                + "   and supmst.client_id = '"
                                + escapeQuotes(efPrtClientId.getText()) + "']");

                rsSelSup.next();
                efTrkCnsgCod.setText(rsSelSup.getString("trk_cnsg_cod"));
                efCnsgPart.setText(rsSelSup.getString("prtnum"));

                if ("TRKNONE".equals(efTrkCnsgCod.getText())) {
                    efSupnum.setVisible(false);
                }

                if ("TRKPARTS".equals(efTrkCnsgCod.getText())) {
                    if (efCnsgPart.getLength() == 0) {
                        efSupnum.setVisible(false);
                    }
                }

                if ("TRKPRTSEXPT".equals(efTrkCnsgCod.getText())) {
                    if (efCnsgPart.getLength() > 1) {
                        efSupnum.setVisible(false);
                    }
                }
            } catch (NotFoundException nfe) {
                efSupnum.setVisible(false);
            }

            // The invtid used for later validation and counting is the location or load number,
            // depending on the column the source resolved to.
            if ("stoloc".equals(efSrcColnam.getText())) {
                efSrcInvtid.setText(efSrcStoloc.getText());
                efSrcIdTranslated.setText(efSrcStoloc.getText());
            }

            if ("lodnum".equals(efSrcColnam.getText())) {
                efSrcInvtid.setText(efSrcLodnum.getText());
                efSrcIdTranslated.setText(efSrcLodnum.getText());

                // A load that fails the transfer check shows the error and runs a nested
                // INLINE_TRANSFER. When that returns, this method carries on.
                try {
                    session.executeDSQL("validate rf load for transfer " + "   where lodnum = '"
                                    + escapeQuotes(efSrcLodnum.getText())
                                    + "'"
                                    + "     and wh_id = '"
                                    + escapeQuotes(display.getVariable("global.wh_id"))
                                    + "' ");
                } catch (MocaException e) {
                    frmMain.displayErrorMessage();
                    display.createFormLogic("INLINE_TRANSFER").run();
                }

                // Outside THRESH_SPLIT the load may be split for its next hop. When the resulting
                // load differs from the original, LOAD_SPLIT_DISPLAY shows the split.
                if (!("THRESH_SPLIT".equals(display
                        .getVariable("INLINE_TRANSFER.prevForm")))) {
                    try {
                        MocaResults rsSplit = session.executeDSQL(
                            "process inventory move split for next hop "
                                + " where lodnum = '"
                                + escapeQuotes(efSrcLodnum.getText())
                                + "'"
                                + "    and wh_id = '"
                                + escapeQuotes(display.getVariable("global.wh_id")) + "'");

                        rsSplit.next();

                        display.setVariable("LOAD_SPLIT_DISPLAY.orglod",
                            rsSplit.getString("inplod"));
                        display.setVariable("LOAD_SPLIT_DISPLAY.lodnum",
                            rsSplit.getString("lodnum"));
                        display.setVariable("LOAD_SPLIT_DISPLAY.srcloc",
                            rsSplit.getString("srcloc"));
                        display.setVariable("LOAD_SPLIT_DISPLAY.stoloc",
                            rsSplit.getString("stoloc"));
                        display.setVariable("LOAD_SPLIT_DISPLAY.prtnum",
                            rsSplit.getString("prtnum"));
                        display.setVariable("LOAD_SPLIT_DISPLAY.totqty",
                            rsSplit.getString("prcqty"));

                        if (!display.getVariable(
                            "LOAD_SPLIT_DISPLAY.orglod").equals(
                                display
                                .getVariable("LOAD_SPLIT_DISPLAY.lodnum"))) {
                            display.setVariable("LOAD_SPLIT_DISPLAY.InitialRun",
                                    "1");
                            display.setVariable("LOAD_SPLIT_DISPLAY.NumRows",
                                    "0");
                            display.setVariable("LOAD_SPLIT_DISPLAY.prvfrm",
                                    "INLINE_TRANSFER");
                            display.createFormLogic("LOAD_SPLIT_DISPLAY").run();
                        }
                    } catch (MocaException splitHopEx) {
                        // eINT_SPLIT_TRN_NOT_ALLOWED is accepted without a message. Other split
                        // errors prompt and run a nested INLINE_TRANSFER.
                        if (splitHopEx.getErrorCode() != WMDErrors.eINT_SPLIT_TRN_NOT_ALLOWED) {
                            frmMain.promptMessageAnyKey("errSplitLoadforNextHop");
                            display.createFormLogic("INLINE_TRANSFER").run();
                        }
                    }
                }
            }

            // Opens UDIA capture when needed. A back key inside it refuses the source.
            if (!displayUdia(inventoryId)) {
                return false;
            }

        } else if (efSrcAssetId.getLength() > 1) {
            efPrtnum.setEnabled(false);
            efPrtnum.setVisible(true);
            efPrtnum.setEntryRequired(false);

            efPrtClientId.setEnabled(false);
            efPrtClientId.setVisible(true);
            efPrtClientId.setEntryRequired(false);

            efInvsts.setVisible(false);
            efSupnum.setVisible(false);
            efLotnum.setVisible(false);
            efSupLotnum.setVisible(false);
            efRevlvl.setVisible(false);
            efOrgcod.setVisible(false);
            efSupnum.setVisible(false);
            efUntqty.setVisible(false);
            efUomCod.setVisible(false);
            efManDte.setVisible(false);
            efExpireDte.setVisible(false);
            efAssetMove.setText("1");
        }

        frmMain.refresh();
        return true;
    }

    /**
     * Quantity field handler. Entry makes quantity capture available, and exit validates the
     * quantity and recomputes the partial and catch-quantity state.
     */
    private class UntqtyActions extends CWidgetActionAdapter {
        @Override
        public boolean onFieldEntry(IInteractiveWidget widget) throws Exception {
            cmdFkeyQtyCapture.setEnabled(true);
            return true;
        }

        /**
         * Compares the entered quantity with the source quantity. For example, with 10 at the
         * source, entering 4 marks a partial move and requires a catch quantity when the catch
         * code is R; entering 10 clears the partial flag and hides the catch quantity. A quantity
         * above the source changes neither flag here.
         */
        public boolean onFieldExit(IInteractiveWidget iWidget) throws Exception {

            try {
                // THRESH_SPLIT validates against the work reference. A rejected quantity is shown
                // and keeps the cursor on the field.
                if ("THRESH_SPLIT".equals(display
                        .getVariable("INLINE_TRANSFER.prevForm"))) {
                    execValidateRfTransferQty(efUntqty, efWrkref.getText());
                } else {
                    execValidateRfTransferQty(efUntqty);
                }
            } catch (MocaException e) {
                display.beep();
                frmMain.displayErrorMessage();
                return false;
            }

            // Will do a lookup on catch_cod of order line and will
            // determine if a secondary quantity needs to be captured.
            efCatchQty.clear();
            if (Integer.parseInt(efUntqty.getText()) < Integer
                    .parseInt(efSrcUntqty.getText())) {
                efPartialflg.setText("1");
                if ("R".equals(efCatchCod.getText())) {
                    efCatchQty.setEnabled(true);
                    efCatchQty.setVisible(true);
                    efCatchQty.setEntryRequired(true);
                } else {
                    efCatchQty.setVisible(false);
                }
            } else if (Integer.parseInt(efUntqty.getText()) == Integer
                    .parseInt(efSrcUntqty.getText())) {
                efPartialflg.setText("0");
                efCatchQty.setVisible(false);
            }
            cmdFkeyQtyCapture.setEnabled(false);
            return true;
        }
    }

    /**
     * Unit-of-measure handler. Exit converts the entered quantity to units, validates that total
     * and recomputes the partial and catch-quantity state from it.
     */
    private class UomCodActions extends CWidgetActionAdapter {
        @Override
        public boolean onFieldEntry(IInteractiveWidget widget) throws Exception {

            // Enable the Quantity fields.
            cmdFkeyQtyCapture.setEnabled(true);
            efUntqty.setEnabled(true);
            return true;
        }


        public boolean onFieldExit(IInteractiveWidget iWidget) throws Exception {

            // Disable quantity capture
            cmdFkeyQtyCapture.setEnabled(false);
            // The quantity stays enabled after leaving, so the operator can still change it.
            efUntqty.setEnabled(true);

            if (efPrtnum.getLength() > 0) {
                try {
                    // The server converts the quantity in this unit of measure and footprint into
                    // units for the part. A result of zero is stored as "0", and both the total
                    // and the source quantity take the result.
                    MocaResults totQtyRes = session
                            .executeDSQL(" get quantity by uom for part  "
                                    + " where prtnum = '" + escapeQuotes(efPrtnum.getText())
                                    + "'" + "    and prt_client_id = '"
                                    + escapeQuotes(efPrtClientId.getText()) + "'"
                                    + "    and ftpcod = '" + escapeQuotes(efFtpcod.getText())
                                    + "'" + "    and uomqty = '"
                                    + escapeQuotes(efUntqty.getText()) + "'"
                                    + "    and uomcod = '" + escapeQuotes(efUomCod.getText())
                                    + "'" + "    and wh_id = '"
                                    + escapeQuotes(display.getVariable("global.wh_id")) + "'");
                    totQtyRes.next();

                    if (totQtyRes.getInt("untqty") != 0) {
                        efTotEntqty.setText(totQtyRes.getString("untqty"));
                        efSrcqty.setText(totQtyRes.getString("untqty"));
                    } else {
                        efTotEntqty.setText("0");
                        efSrcqty.setText("0");
                    }

                } catch (MocaException e) {
                    display.beep();
                    frmMain.displayErrorMessage();
                    return false;
                }
            } else {
                // With no part number the entered quantity is used unchanged as the total.
                efTotEntqty.setText(efUntqty.getText());
            }

            try {
                if ("THRESH_SPLIT".equals(display
                        .getVariable("INLINE_TRANSFER.prevForm"))) {
                    execValidateRfTransferQty(efTotEntqty, efWrkref.getText());
                } else {
                    execValidateRfTransferQty(efTotEntqty);
                }
            } catch (MocaException e) {
                display.beep();
                frmMain.displayErrorMessage();
                return false;
            }

            // Will do a lookup on catch_cod of order line and will
            // determine if it needs to be captured.
            efCatchQty.clear();
            // Same partial test as the quantity exit, but on the converted total. For example, a
            // total of 24 against a source of 24 clears the partial flag, while 12 against 24
            // marks it partial.
            if (Integer.parseInt(efTotEntqty.getText()) < Integer
                    .parseInt(efSrcUntqty.getText())) {
                efPartialflg.setText("1");
                if (efCatchCod.getText().equals("R")) {
                    efCatchQty.setEnabled(true);
                    efCatchQty.setVisible(true);
                    efCatchQty.setEntryRequired(true);
                } else {
                    efCatchQty.setVisible(false);
                }
            } else if (Integer.parseInt(efTotEntqty.getText()) == Integer
                    .parseInt(efSrcUntqty.getText())) {
                efPartialflg.setText("0");
                efCatchQty.setVisible(false);
            }
            return true;
        }
    }

    /**
     * Form-level entry and exit. Entry rebuilds the screen state for a new transfer or keeps it
     * for one in progress, and exit performs the transfer and chains to the next form.
     */
    private class InlineTransferActions extends CWidgetActionAdapter {
        public boolean onFormEntry(IForm frm) throws Exception {
            efPrtnumInd.setVisible(false);

            /* Check if we are coming from the Threshhold Split Form */
            if (!("1".equals(efInprog.getText()))
                    && ("THRESH_SPLIT".equals(efPrevform.getText()))
                    && "1".equals(display
                            .getVariable("THRESH_SPLIT.needshowsplitflg"))) {
                display.createFormLogic("THRESH_SPLIT").run();
            }

            // A transfer in progress keeps its data with the source locked. Otherwise the whole
            // form is cleared and the "*" indicator text, which clearForm removes, is restored.
            if ("1".equals(efInprog.getText())) {
                efInprog.setText("0");
                efSrcId.setEnabled(false);
                efSrcId.setVisible(true);
                efSrcId.setEntryRequired(false);
            } else {
                frmMain.clearForm();
                efPrtnumInd.setText("*");
                efSrcId.setEnabled(true);
                efSrcId.setVisible(true);
                efSrcId.setEntryRequired(true);
            }

            // UDIA capture is reset so that a new source decides it again.
            udiaNeeded = false;
            if (wmdMtf.getUdia().isUdiaCaptureNeeded()) {
                wmdMtf.getUdia().clearForm(display, "UDIA_DISPLAY");
            }

            // initial the form
            efPrtnum.setEnabled(true);
            efPrtnum.setVisible(true);
            efPrtnum.setEntryRequired(false);

            efPrtClientId.setEnabled(true);
            efPrtClientId.setVisible(true);
            efPrtClientId.setEntryRequired(false);

            efInvsts.setEnabled(true);
            efInvsts.setVisible(true);
            efInvsts.setEntryRequired(false);

            efLotnum.setEnabled(true);
            efLotnum.setVisible(true);
            efLotnum.setEntryRequired(false);

            efSupLotnum.setEnabled(true);
            efSupLotnum.setVisible(true);
            efSupLotnum.setEntryRequired(false);

            efRevlvl.setEnabled(true);
            efRevlvl.setVisible(true);
            efRevlvl.setEntryRequired(false);

            efManDte.setEnabled(true);
            efManDte.setVisible(true);
            efManDte.setEntryRequired(false);

            efExpireDte.setEnabled(true);
            efExpireDte.setVisible(true);
            efExpireDte.setEntryRequired(false);

            efOrgcod.setEnabled(true);
            efOrgcod.setVisible(true);
            efOrgcod.setEntryRequired(false);

            efSupnum.setEnabled(true);
            efSupnum.setVisible(true);
            efSupnum.setEntryRequired(false);

            efUntqty.setEnabled(true);
            efUntqty.setVisible(true);
            efUntqty.setEntryRequired(false);

            efUomCod.setEnabled(true);
            efUomCod.setVisible(true);
            efUomCod.setEntryRequired(false);

            efDstId.setEnabled(true);
            efDstId.setVisible(true);
            efDstId.setEntryRequired(false);

            frmMain.resetMessageLine();

            // Marks this form as the previous form for shared policy handling.
            display.setVariable("INIT_POLICIES.prvfrm", "INLINE_TRANSFER");

            efDstStoloc.setText(display.getVariable("global.devcod"));
            efNewdst.setText("0");
            efRfdestflg.setText("1");
            efDstColnam.clear();
            efDstStoloc.clear();
            efDstLodnum.clear();
            efDstSubnum.clear();

            efCatchQty.setVisible(false);
            efCatchQty.clear();

            // The client field is shown only when 3PL is installed.
            if ("Y".equals(display
                    .getVariable("INIT_POLICIES.is3plinstalled"))) {
                efPrtClientId.setEnabled(true);
                efPrtClientId.setVisible(true);
                efPrtClientId.setEntryRequired(false);
            } else {
                efPrtClientId.setVisible(false);
            }


            if (efPrevform.getText().isEmpty()) {
                display.setVariable("IDENTIFY_LOAD.oprcod", "");
            }

            // Done is enabled when the device holds a load to deposit. The asset check that
            // follows can only enable it further, never disable it.
            try {
                session.executeDSQL("get rf next deposit load "
                                + "  where devcod = '"
                                + display.getVariable("global.devcod") + "'"
                                + "    and wh_id = '"
                                + display.getVariable("global.wh_id") + "'");
                cmdFkeyDone.setEnabled(true);
            } catch (NotFoundException nfe) {
                cmdFkeyDone.setEnabled(false);
            } catch (MocaException e) {
                display.beep();
                frmMain.displayErrorMessage();
                cmdFkeyDone.setEnabled(false);
            }

            try {
                session.executeDSQL("get rf next asset for deposit where devcod = '"
                                + display.getVariable("global.devcod") + "'"
                                + "   and wh_id = '"
                                + display.getVariable("global.wh_id") + "'");
                cmdFkeyDone.setEnabled(true);
            } catch (NotFoundException nfe) {
                // ignore
            }

            // Destination policy: SSCC load validation makes dst_id required, xferdstid makes it
            // optional, and with neither it is hidden and merge on deposit is forced. In the first
            // two cases the deposit mode defaults from xfermergeondep.
            if ("1".equals(display.getVariable("INIT_POLICIES.valsscclod"))) {
                efDstId.setEnabled(true);
                efDstId.setVisible(true);
                efDstId.setEntryRequired(true);

                cmdFkeyDepMode.setEnabled(true);
                efMergeondep.setText(display.getVariable("INIT_POLICIES.xfermergeondep"));

                // it's ok to default this dep mode
                if ("1".equals(efMergeondep.getText())) {
                    efDepMode.setText(display.getVariable("INIT_POLICIES.lblmrgmod"));
                } else {
                    efDepMode.setText(display.getVariable("INIT_POLICIES.lblxfrmod"));
                }
            } else if ("1".equals(display.getVariable("INIT_POLICIES.xferdstid"))) {
                efDstId.setEnabled(true);
                efDstId.setVisible(true);
                efDstId.setEntryRequired(false);

                cmdFkeyDepMode.setEnabled(true);
                efMergeondep.setText(display.getVariable("INIT_POLICIES.xfermergeondep"));

                // it's ok to default this dep mode
                if ("1".equals(efMergeondep.getText())) {
                    efDepMode.setText(display.getVariable("INIT_POLICIES.lblmrgmod"));
                    // Under xferdstid the merge mode label is hidden.
                    efDepMode.setVisible(false);
                } else {
                    efDepMode.setText(display.getVariable("INIT_POLICIES.lblxfrmod"));
                }
            } else {
                efDstId.setVisible(false);
                cmdFkeyDepMode.setEnabled(false);
                efMergeondep.setText("1");
                efDepMode.clear();
            }

            // A THRESH_SPLIT arrival treats the destination id as the destination load. Existing
            // inventory makes it an existing destination; otherwise it is new, and asset capture
            // may run.
            if ("THRESH_SPLIT".equals(display.getVariable(
                "INLINE_TRANSFER.prevForm"))) {
                efDstLodnum.setText(efDstId.getText());
                efPrtClientId.setText(display.getVariable(
                    "THRESH_SPLIT.prt_client_id"));
                try {
                    session.executeDSQL("list inventory where lodnum = '"
                            + escapeQuotes(efDstId.getText()) + "'");
                    efNewdst.setText("0");
                } catch (MocaException invEx) {

                    efNewdst.setText("1");
                    if (!"0".equals(display
                            .getVariable("INIT_POLICIES.inventory_asset_cat_enabled"))) {
                        display.setVariable("ASSET_IDENTIFY.mode", "IA");
                        display.setVariable("ASSET_IDENTIFY.asset_typ",
                                efDstAssetTyp.getText());
                        display.setVariable("ASSET_IDENTIFY.client_id",
                                efPrtClientId.getText());
                        display.createFormLogic("ASSET_IDENTIFY",
                                EFlow.SHOW_FORM).run();

                        efDstAssetTyp
                                .setText(display
                                        .getVariable("ASSET_IDENTIFY.asset_typ"));
                        efAssetClientId
                                .setText(display
                                        .getVariable("ASSET_IDENTIFY.client_id"));
                        efAssetStat.setText(display
                                .getVariable("ASSET_IDENTIFY.asset_stat"));
                        efAdrId.setText(display
                                .getVariable("ASSET_IDENTIFY.adr_id"));
                        efSrcAdrId.setText(display
                                .getVariable("ASSET_IDENTIFY.src_adr_id"));
                        efAdrId.setText(display
                                .getVariable("ASSET_IDENTIFY.adr_id"));
                        efIdnqty.setText(display
                                .getVariable("ASSET_IDENTIFY.idnqty"));

                        efAssetId
                                .setText(display
                                        .getVariable("CAPTURE_SER_ASSET_INFORMATION.asset_id"));
                        efAssetTag
                                .setText(display
                                        .getVariable("CAPTURE_SER_ASSET_INFORMATION.asset_tag"));
                        efSerNum.setText(display
                                .getVariable("CAPTURE_SER_ASSET_INFORMATION.ser_num"));
                        efManId.setText(display
                                .getVariable("CAPTURE_SER_ASSET_INFORMATION.man_id"));
                        efModel.setText(display
                                .getVariable("CAPTURE_SER_ASSET_INFORMATION.model"));
                        efPurchDte
                                .setText(display
                                        .getVariable("CAPTURE_SER_ASSET_INFORMATION.purch_dte"));
                        efWarrantyDte
                                .setText(display
                                        .getVariable("CAPTURE_SER_ASSET_INFORMATION.warranty_dte"));

                        efAssetNum.setText(efDstLodnum.getText());

                        display.clearField("ASSET_IDENTIFY.asset_typ");
                        display.clearField("ASSET_IDENTIFY.src_adr_id");
                        display.clearField("ASSET_IDENTIFY.asset_stat");
                        display.clearField("ASSET_IDENTIFY.client_id");
                        display.clearField("ASSET_IDENTIFY.idnqty");

                        display.clearField("CAPTURE_SER_ASSET_INFORMATION.asset_id");
                        display.clearField("CAPTURE_SER_ASSET_INFORMATION.asset_tag");
                        display.clearField("CAPTURE_SER_ASSET_INFORMATION.ser_num");
                        display.clearField("CAPTURE_SER_ASSET_INFORMATION.model");
                        display.clearField("CAPTURE_SER_ASSET_INFORMATION.man_id");
                        display.clearField("CAPTURE_SER_ASSET_INFORMATION.purch_dte");
                        display.clearField("CAPTURE_SER_ASSET_INFORMATION.warranty_dte");
                    }
                }
                // The empty identifier makes displayUdia return at once. Afterwards every source
                // and destination field is locked, because the split form already decided them.
                loadInfo("");

                efSrcId.setEnabled(false);
                efPrtnum.setEnabled(false);
                efPrtClientId.setEnabled(false);
                efInvsts.setEnabled(false);
                efLotnum.setEnabled(false);
                efSupLotnum.setEnabled(false);
                efRevlvl.setEnabled(false);
                efOrgcod.setEnabled(false);
                efSupnum.setEnabled(false);
                efUntqty.setEnabled(false);
                efUomCod.setEnabled(false);
                efCatchQty.setEnabled(false);
                efDstId.setEnabled(false);
            }

            setPrtnumIndicator();
            return true;
        }

        /**
         * Performs the transfer. It builds the UDIA clause, updates the device location, moves
         * assets or inventory, records partial and stage loads in device context, acknowledges
         * pending work, chooses deposit, count or label flow, and runs the next form. Every path
         * returns false, because control passes to the next form by calling it directly.
         */
        public boolean onFormExit(IForm frm) throws Exception {
            // The UDIA clause has to be read before the UDIA form is cleared, because clearing
            // discards the entered values.
            String udiaClause = "";
            if (wmdMtf.getUdia().isUdiaCaptureNeeded()) {
                udiaClause = wmdMtf.getUdia().getUDIAWhereList(display,
                    "UDIA_DISPLAY", false);
                wmdMtf.getUdia().clearForm(display, "UDIA_DISPLAY");
            }

            frmMain.displayMessage("stsProcessing");

            // The device's current location becomes the source location. Failures are ignored.
            try {
                session.executeDSQL("change rf device   where devcod = '"
                                + escapeQuotes(display.getVariable("global.devcod")) + "'"
                                + "     and curstoloc = '"
                                + escapeQuotes(efSrcStoloc.getText()) + "'"
                                + "     and wh_id = '"
                                + escapeQuotes(display.getVariable("global.wh_id")) + "'");
            } catch (MocaException e) {

            }

            // An asset move goes to the destination asset, or to the device when none was scanned,
            // and then runs a nested INLINE_TRANSFER. When that returns, the steps below still
            // run.
            if ("1".equals(efAssetMove.getText())) {
                if (efDstId.getLength() == 0) {
                    efDstAssetId.setText(display.getVariable("global.devcod"));
                }

                try {
                    session.executeDSQL("process inventory moves across assets "
                            + "  where wh_id = '"
                            + escapeQuotes(display.getVariable("global.wh_id")) + "'"
                            + "    and srcid = '"
                            + escapeQuotes(efSrcAssetId.getText()) + "'"
                            + "    and dstid = '"
                            + escapeQuotes(efDstAssetId.getText()) + "' ");
                    display.createFormLogic("INLINE_TRANSFER").run();
                } catch (MocaException e) {
                    display.beep();
                    frmMain.displayErrorMessage();
                    frmMain.resetMessageLine();
                    return false;
                }

            }

            // The source quantity is the converted total after quantity capture and the entered
            // quantity otherwise.
            if (flagForQtyCapture) {
                efSrcqty.setText(efTotEntqty.getText());
            } else {
                efSrcqty.setText(efUntqty.getText());
            }

            flagForQtyCapture = false;

            efSrcCatchQty.setText(efCatchQty.getText());

            // Validating the source again gives the movement type and work-order pick flag. Errors
            // leave these fields with their earlier values.
            try {
                MocaResults resValRf = null;
                if (("THRESH_SPLIT".equals(display.getVariable(
                    "INLINE_TRANSFER.prevForm")))) {
                    resValRf = execValidateRfTransferSource(
                            efSrcInvtid.getText(), efWrkref.getText());
                } else {
                    resValRf = execValidateRfTransferSource(efSrcInvtid.getText());
                }
                resValRf.next();

                efInvmovTyp.setText(resValRf.getString("invmov_typ"));
                efWkoPick.setText(resValRf.getString("wko_pick"));
            } catch (MocaException e) {
            }



            // For load, subload or detail sources a full quantity is sent as srcqty "0" and a
            // partial one forces a new destination. For example, 10 of 10 gives "0", while 4 of 10
            // keeps 4 and sets newdst to "1". Location sources keep the quantity.
            if ("stoloc".equals(efSrcColnam.getText())) {
            } else {
                if (Integer.parseInt(efUntqty.getText()) == Integer
                        .parseInt(efSrcUntqty.getText())) {
                    efSrcqty.setText("0");
                } else if (Integer.parseInt(efUntqty.getText()) < Integer
                        .parseInt(efSrcUntqty.getText())) {
                    efNewdst.setText("1");
                }

            }

            // A permanent load keeps the entered quantity even on a full move.
            if ("lodnum".equals(efSrcColnam.getText())) {
                if (checkPermanentLoad(efSrcLodnum.getText())) {
                    efSrcqty.setText(efUntqty.getText());
                }
            }
            // Near-zero count defaults to required, takes prf_cnt_flg from the server, and falls
            // back to "0" when that call fails.
            efCnzflg.setText("1");

            try {
                MocaResults stsRes = session.executeDSQL("get rf inline count status "
                                + "  where invtid = '"
                                + escapeQuotes(efSrcInvtid.getText())
                                + "'"
                                + "     and stoloc = '"
                                + escapeQuotes(efSrcStoloc.getText())
                                + "'"
                                + "     and prtnum = '"
                                + escapeQuotes(efPrtnum.getText())
                                + "'"
                                + "     and prt_client_id = '"
                                + escapeQuotes(efPrtClientId.getText())
                                + "'"
                                + "     and untqty = '"
                                + escapeQuotes(efUntqty.getText())
                                + "'"
                                + "   and wh_id = '"
                                + escapeQuotes(display.getVariable("global.wh_id"))
                                + "'");
                stsRes.next();
                efCnzflg.setText(stsRes.getString("prf_cnt_flg"));
            } catch (MocaException e) {
                display.beep();
                frmMain.displayErrorMessage();
                efCnzflg.setText("0");
            }

            efGlomOverride.clear();

            // When the destination is not the device, NEVER-ATTACH tells the move not to merge
            // into inventory already on the device.
            if ("0".equals(efRfdestflg.getText())) {
                efGlomOverride.setText("NEVER-ATTACH");
            }

            // Both serial-number flags start at "0" before the confirmation form. The move block
            // below runs while sernum_prtlmov is still "0".
            efSernumPrtlmov.setText("0");
            efTrnsfrsernum.setText("0");

            // The serial-number confirmation form receives the source, attributes, quantities and
            // destination, and runs modally before the move.
            display.setVariable("PRCS_SER_NUM_CNFRM.lodnum",
                    efSrcLodnum.getText());

            display.setVariable("PRCS_SER_NUM_CNFRM.prtnum", efPrtnum.getText());
            display.setVariable("PRCS_SER_NUM_CNFRM.prt_client_id",
                    efPrtClientId.getText());
            display.setVariable("PRCS_SER_NUM_CNFRM.invsts", efInvsts.getText());
            display.setVariable("PRCS_SER_NUM_CNFRM.lotnum", efLotnum.getText());
            display.setVariable("PRCS_SER_NUM_CNFRM.sup_lotnum",
                    efSupLotnum.getText());
            display.setVariable("PRCS_SER_NUM_CNFRM.revlvl", efRevlvl.getText());
            display.setVariable("PRCS_SER_NUM_CNFRM.supnum", efSupnum.getText());
            display.setVariable("PRCS_SER_NUM_CNFRM.orgcod", efOrgcod.getText());

            display.setVariable("PRCS_SER_NUM_CNFRM.srcqty",
                    efSrcUntqty.getText());
            display.setVariable("PRCS_SER_NUM_CNFRM.untqty", efUntqty.getText());

            display.setVariable("PRCS_SER_NUM_CNFRM.dstlod",
                    efDstLodnum.getText());

            display.setVariable("PRCS_SER_NUM_CNFRM.dstsub",
                    efDstSubnum.getText());

            display.setVariable("PRCS_SER_NUM_CNFRM.newdst", efNewdst.getText());

            display.setVariable("PRCS_SER_NUM_CNFRM.mergeondep",
                    efMergeondep.getText());
            display.setVariable("PRCS_SER_NUM_CNFRM.glom_override",
                    efGlomOverride.getText());

            display.setVariable("PRCS_SER_NUM_CNFRM.cur_frm_typ", "TRANSFER");
            display.setVariable("PRCS_SER_NUM_CNFRM.newdst", efNewdst.getText());
            display.setVariable("INIT_POLICIES.prvfrm", "INLINE_TRANSFER");
            display.createFormLogic("PRCS_SER_NUM_CNFRM", EFlow.SHOW_FORM).run();
            try {
                // If the source id is a load in a receiving staging area, its receive reason code
                // is stored in the shared map under that id.
                MocaResults codRes = session
                        .executeDSQL("[select rcv_rescod "
                                + "  from aremst, "
                                + "       locmst, "
                                + "       invlod "
                                + " where aremst.arecod = locmst.arecod "
                                + "   and aremst.wh_id  = locmst.wh_id "
                                + "   and locmst.stoloc = invlod.stoloc "
                                + "   and locmst.wh_id  = invlod.wh_id "
                                + "   and aremst.rcv_stgflg = 1 "
                                + "   and invlod.lodnum = '"
                                + escapeQuotes(efSrcId.getText()) + "' "
                                + "   and invlod.wh_id  = '"
                                + escapeQuotes(display.getVariable("global.wh_id")) + "']");
                codRes.next();

                wmdMtf.setRcvRescodMap(efSrcId.getText(),
                        codRes.getString("rcv_rescod"));
            } catch (NotFoundException nfEx) {

            }

            if ("0".equals(efSernumPrtlmov.getText())) {
                try {
                    MocaResults rsProcInv = null;
                    Map<String,Object> movMap = new HashMap<String,Object>();
                    // A new subload, or any level other than L, adds phyflg when the xferdstid
                    // policy is on. respLodlvl is null when no prompt was shown, and then phyflg
                    // is not added.
                    if ((respLodlvl != null) && !("L".equals(respLodlvl))) {
                        if ("1".equals(display
                              .getVariable("INIT_POLICIES.xferdstid"))) {
                            movMap.put("phyflg", 1);
                        }
                    }

                    // A THRESH_SPLIT move first reassigns pick inventory from the original load,
                    // ignoring errors, then moves the given subload and detail with restrictions
                    // ignored. Its result row is not read, so the result fields keep their earlier
                    // values.
                    if ("THRESH_SPLIT".equals(display.getVariable(
                            "INLINE_TRANSFER.prevForm"))) {
                        if (efInvtid.getLength() > 1) {
                            try {
                                session.executeDSQL(
                                        "modify pick assigned inventory "
                                                + "  where origlod = '"
                                                + escapeQuotes(efSrcId.getText()) + "'"
                                                + "     and invtid = '"
                                                + escapeQuotes(efInvtid.getText()) + "' ");
                            } catch (MocaException ex) {

                            }
                        }
                        movMap.put("srcsub", efSrcSubnum.getText());
                        movMap.put("srcdtl", efSrcDtlnum.getText());
                        movMap.put("ign_restrict", 1);
                        rsProcInv = processInventoryMove(
                            movMap, udiaClause);
                    } else {

                        // A stage transfer is flagged with the special indicator RDT-STG-XFR, and
                        // the resulting load, subload and detail are kept for labeling and
                        // deposit.
                        if (isStageTransfer) {
                            movMap.put("spcind", "RDT-STG-XFR");
                        }
                        rsProcInv = processInventoryMove(
                            movMap, udiaClause);
                        rsProcInv.next();
                        efResDstlod.setText(rsProcInv.getString("dstlod"));
                        efResDstsub.setText(rsProcInv.getString("dstsub"));
                        efResLodnum.setText(rsProcInv.getString("lodnum"));
                        efResSubnum.setText(rsProcInv.getString("subnum"));
                        efResDtlnum.setText(rsProcInv.getString("dtlnum"));
                    }
                } catch (MocaException e) {
                    display.beep();
                    frmMain.displayErrorMessage();
                    frmMain.resetMessageLine();
                    return false;
                }

                // on a partial move, remember the destination load on the device
                if ("1".equals(efPartialflg.getText())) {
                    session.executeCommand(" push device context value "
                                    + "  where devcod = '" + display.getVariable(
                                        "global.devcod") + "'"
                                    + "    and wh_id = '" + display.getVariable(
                                        "global.wh_id") + "'"
                                    + "    and dev_varnam = "
                                    + "'SrcLod_Partially_Moved' "
                                    + "    and value = 'SrcLodSptFor|"
                                    + escapeQuotes(efResDstlod.getText()) + "'");
                }


                // Clearing consolidated cluster picks comes after the move. An error is shown but
                // the transfer goes on.
                try{
                // Clear consolidated picks for the load(s) that have been moved.
                session.executeDSQL("remove rf consolidated cluster picks "
                                + " where srcId = '" + escapeQuotes(efSrcId.getText()) + "' "
                                + "   and dstId = '" + escapeQuotes(efDstId.getText()) + "'"
                                + "   and wh_id = '"
                                + escapeQuotes(display.getVariable("global.wh_id")) + "'");
                }  catch(MocaException e) {
                    display.beep();
                    frmMain.displayErrorMessage();
                }

                // if the asset category is provided
                if (efDstAssetTyp.getLength() > 1) {
                    try {
                        session.executeDSQL("create inventory asset "
                                + "where client_id = '"
                                + escapeQuotes(efAssetClientId.getText())
                                + "'"
                                + "   and wh_id = '"
                                + escapeQuotes(display.getVariable("global.wh_id"))
                                + "'"
                                + "   and asset_typ = '"
                                + escapeQuotes(efDstAssetTyp.getText())
                                + "'"
                                + "   and asset_stat = '"
                                + escapeQuotes(efAssetStat.getText())
                                + "'"
                                + "   and asset_id = '"
                                + escapeQuotes(efAssetId.getText())
                                + "'"
                                + "   and asset_num = '"
                                + escapeQuotes(efAssetNum.getText())
                                + "'"
                                + "   and asset_tag = '"
                                + escapeQuotes(efAssetTag.getText())
                                + "'"
                                + "   and ser_num = '"
                                + escapeQuotes(efSerNum.getText())
                                + "'"
                                + "   and model = '"
                                + escapeQuotes(efModel.getText())
                                + "'"
                                + "   and man_id = '"
                                + escapeQuotes(efManId.getText())
                                + "'"
                                + "   and purch_dte = '"
                                + escapeQuotes(efPurchDte.getText())
                                + "'"
                                + "   and warranty_dte = '"
                                + escapeQuotes(efWarrantyDte.getText()) + "'");
                    } catch (MocaException e) {
                        frmMain.displayErrorMessage();
                        return false;
                    }

                }
                // Serial numbers follow the load to the destination when trnsfrsernum is "1".
                // Errors are ignored.
                if ("1".equals(efTrnsfrsernum.getText())) {
                    try {
                        session.executeDSQL("transfer serial numbers  "
                                + "where srclod = '" + escapeQuotes(efSrcLodnum.getText())
                                + "'" + "    and dstlod = '"
                                + escapeQuotes(efDstId.getText()) + "'");
                    } catch (MocaException e) {
                    }

                }

            }

            // A full move of non-work-order PICK inventory from a processing area may start a
            // service exit point. MOVEFRMPRCARE takes precedence over MVLSTFRMPRCORD, and errors,
            // including a location that is not a processing area, are ignored.
            if ("0".equals(efSrcqty.getText())
                    && "0".equals(efWkoPick.getText())
                    && "PICK".equals(efInvmovTyp.getText())) {
                try {
                    session.executeDSQL("validate rf processing area for location " + " where stoloc = '"
                                    + escapeQuotes(efSrcStoloc.getText())
                                    + "' "
                                    + "    and wh_id  = '"
                                    + escapeQuotes(display.getVariable("global.wh_id"))
                                    + "'");
                    String exitPoint = "";
                    // If inventory will be moved to a location where the pick is
                    // fulfilled
                    // execute the MOVEFRMPRCARE exit point
                    if ("1".equals(display.getVariable("INIT_POLICIES.exitpntmovfrmprcare"))) {
                        exitPoint = "MOVEFRMPRCARE";
                    }
                    // Otherwise if this was the last move to the order, get the services
                    // to be executed.
                    else if ("1".equals(display.getVariable("INIT_POLICIES.exitpntmvlstfrmprcord"))) {
                        exitPoint = "MVLSTFRMPRCORD";
                    }

                    if (!exitPoint.isEmpty()) {
                        // execute the get_services form
                        display.setVariable("GET_SERVICES.invtid", efSrcInvtid.getText());
                        display.setVariable("GET_SERVICES.stoloc", efSrcStoloc.getText());
                        display.setVariable("GET_SERVICES.exitpnt_typ", "SERVICE-OUTBOUND");
                        display.setVariable("GET_SERVICES.exitpnt",exitPoint);
                        display.createFormLogic("GET_SERVICES",EFlow.SHOW_FORM).run();
                    }
                } catch (MocaException procEx) {
                    // we don't care about gettings errors
                }
            }

            // The label uses the resulting destination load when it is longer than one character,
            // or the resulting source load when there is none. A one-character value leaves the
            // label load unchanged.
            if (efResDstlod.getLength() > 1) {
                efLblLodnum.setText(efResDstlod.getText());
            } else if (efResDstlod.getLength() == 0) {
                efLblLodnum.setText(efResLodnum.getText());
            }

            // Acknowledge pending pick work at the source location
            if (!("0".equals(efPdflg.getText()))) {
                if ("lodnum"
                        .equals(efSrcColnam
                                .getText())) {
                    efOprcod.setText("PCK");
                    efWrksts.setText("PEND");

                    try {
                        MocaResults rsLstWrk = session
                                .executeDSQL("list work "
                                        + " where srcloc = '"
                                        + escapeQuotes(efSrcStoloc.getText())
                                        + "' "
                                        + "      and oprcod = '"
                                        + efOprcod.getText()
                                        + "' "
                                        + "      and wrksts = '"
                                        + efWrksts.getText()
                                        + "' "
                                        + "      and wh_id  = '"
                                        + display
                                                .getVariable("global.wh_id")
                                        + "' "
                                        + "      and rownum < 2");

                        rsLstWrk.next();

                        efReqnum.setText(rsLstWrk.getString("reqnum"));

                        // process work ack
                        session.executeDSQL("process work ack  where reqnum    = '"
                                        + escapeQuotes(efReqnum.getText())
                                        + "' "
                                        + "    and ackdevcod = '"
                                        + display.getVariable("global.devcod")
                                        + "' "
                                        + "    and wh_id     = '"
                                        + display.getVariable("global.wh_id")
                                        + "'");

                    } catch (MocaException wrkEx) {

                    }
                }
            }

            // A deposit destination or a stage transfer needs to know which load now on the device
            // came from the source. It goes into DEPOSIT_A.lodnum for deposits, or into the
            // xrf_src_stg device context for stage transfers to the device.
            if ("0".equals(efRfdestflg.getText()) || isStageTransfer) {
                if ("stoloc".equals(efSrcColnam.getText())) {
                    if ("0".equals(efRfdestflg.getText())) {
                        display.setVariable("DEPOSIT_A.lodnum",
                                efResDtlnum.getText());
                    } else {
                        pushXfrSrcStgLoad(efResDtlnum.getText());
                    }
                } else {
                    try {
                        // Translating the source identifier again shows where it sits after the
                        // move. On failure the operator is told and a nested INLINE_TRANSFER runs.
                        MocaResults rsInvIdn = session
                                .executeDSQL("get translated inventory identifier where id = '"
                                        + escapeQuotes(efSrcIdTranslated.getText())
                                        + "'"
                                        + "   and wh_id = '"
                                        + escapeQuotes(display.getVariable("global.wh_id"))
                                        + "'");

                        rsInvIdn.next();

                        efTmploc.setText(rsInvIdn.getString("stoloc"));
                    } catch (MocaException e) {
                        display.beep();
                        frmMain.promptMessageAnyKey("errErrorDeposit");
                        display.createFormLogic("INLINE_TRANSFER").run();
                    }

                    // If the whole source is now on the device, the source identifier itself is
                    // recorded. Otherwise the resulting detail, or the destination load for a
                    // serial partial move with no detail, is recorded.
                    if (efTmploc.getText().equals(
                            display.getVariable("global.devcod"))) {
                        if ("0".equals(efRfdestflg.getText())) {
                            display.setVariable("DEPOSIT_A.lodnum",
                                    efSrcIdTranslated.getText());
                        } else {
                            pushXfrSrcStgLoad(efSrcIdTranslated.getText());
                        }
                    } else if ("0".equals(efRfdestflg.getText())) {
                        display.setVariable("DEPOSIT_A.lodnum",
                                efResDtlnum.getText());
                    } else {

                        if ("1".equals(efSernumPrtlmov.getText())
                                && (efResDtlnum.getText().length() <= 0)) {
                            pushXfrSrcStgLoad(efDstLodnum.getText());
                        } else {
                            pushXfrSrcStgLoad(efResDtlnum.getText());
                        }
                    }
                }
            }

            // A separate destination hands deposit details to DEPOSIT_A, then goes to the
            // near-zero count first when required and otherwise to labeling or deposit. A device
            // destination returns to this form, with the near-zero count first when required.
            if ("0".equals(efRfdestflg.getText())) {

                display.setVariable("DEPOSIT_A.dstloc", efDstId.getText());
                display.setVariable("DEPOSIT_A.dstloc_translated",
                        efDstId.getText());

                display.setVariable("DEPOSIT_A.mergeondep",
                        efMergeondep.getText());

                display.setVariable("DEPOSIT_A.dirtra", "true");

                if ("1".equals(efCnzflg.getText())) {

                    // look up the operation code of the near-zero count type
                    try {
                        // The near-zero count type Z gives the operation code. A user allowed that
                        // code is told a cycle count is required; a missing type shows an error,
                        // but the count form is still chosen.
                        MocaResults rsOpr = session
                                .executeDSQL("[select oprcod " + "    from cnttyp  "
                                        + "  where cnttyp = 'Z']");

                        rsOpr.next();
                        efInlineCntOprcod.setText(rsOpr.getString("oprcod"));

                        try {
                            session.executeDSQL("validate user for operation code "
                                            + " where wh_id = '"
                                            + display.getVariable("global.wh_id")
                                            + "'"
                                            + "     and devcod = '"
                                            + display.getVariable("global.devcod")
                                            + "'"
                                            + "     and usr_id = '"
                                            + display.getVariable("global.usr_id")
                                            + "'"
                                            + "     and oprcod = '"
                                            + efInlineCntOprcod.getText() + "'");

                            frmMain.promptMessageAnyKey("stsCycleCountRequired");
                        } catch (MocaException e) {

                        }
                    } catch (NotFoundException nfe) {
                        display.beep();
                        frmMain.displayErrorMessage();
                    }

                    efNxtfrm.setText("CNT_NEAR_ZERO");
                    if ("1".equals(display.getVariable("INIT_POLICIES.xferlabelload"))) {
                        efFrmaftcnz.setText("LABEL_LOAD");
                    } else {
                        efFrmaftcnz.setText("DEPOSIT_A");
                    }

                } else {
                    if ("1".equals(display.getVariable("INIT_POLICIES.xferlabelload"))) {
                        efNxtfrm.setText("LABEL_LOAD");
                    } else {
                        efNxtfrm.setText("DEPOSIT_A");
                    }
                }
            } else {
                if (!"1".equals(efCnzflg.getText())) {
                    efNxtfrm.setText("INLINE_TRANSFER");
                } else {

                    // look up the operation code of the near-zero count type
                    try {
                        MocaResults rsOprCod = session
                                .executeDSQL("[select oprcod " + "    from cnttyp  "
                                        + "  where cnttyp = 'Z']");

                        rsOprCod.next();
                        efInlineCntOprcod.setText(rsOprCod.getString("oprcod"));

                        try {
                            session.executeDSQL("validate user for operation code  "
                                            + "where wh_id = '"
                                            + display.getVariable("global.wh_id")
                                            + "'"
                                            + "     and devcod = '"
                                            + display.getVariable("global.devcod")
                                            + "'"
                                            + "     and usr_id = '"
                                            + display.getVariable("global.usr_id")
                                            + "'"
                                            + "     and oprcod = '"
                                            + efInlineCntOprcod.getText() + "'");

                            frmMain.promptMessageAnyKey("stsCycleCountRequired");
                        } catch (MocaException e) {

                        }
                    } catch (NotFoundException nfe) {
                        display.beep();
                        frmMain.displayErrorMessage();
                    }

                    efNxtfrm.setText("CNT_NEAR_ZERO");
                    efFrmaftcnz.setText("INLINE_TRANSFER");
                }
            }

            // Any request number other than exactly "0", empty included, is completed with nomove
            // processing, and errors are ignored.
            if (!("0".equals(efReqnum.getText()))) {
                try {
                    session.executeDSQL(" complete work   where reqnum = '"
                                    + escapeQuotes(efReqnum.getText()) + "'"
                                    + "    and prcmod = '"
                                    + "nomove" + "'");
                } catch (MocaException e) {
                }
            }

            // Both queries must find a row: the source area allows putaway recalculation, and the
            // source load has an RCV movement. Then RE_PUTAWAY_LOAD runs; a NotFoundException from
            // either skips it.
            try {

                session.executeDSQL("[select 'x' "
                                + "  from aremst "
                                + " where arecod = '"
                                + escapeQuotes(efSrcArecod.getText())
                                + "'"
                                + "    and wh_id = '"
                                + escapeQuotes(display.getVariable("global.wh_id"))
                                + "'"
                                + "    and (praflg = 0 or "
                                + "   (praflg = 1 and rcv_stgflg = 1 and stgflg = 1 )) "
                                + "    and recalc_putaway =1]");

                session.executeDSQL("[select 'x' "
                        + "   from invmov "
                        + "  where lodnum     = '" + escapeQuotes(efSrcLodnum.getText()) + "' "
                        + "    and invmov_typ = '"
                        + "RCV" + "']");

                display.createFormLogic("RE_PUTAWAY_LOAD", EFlow.SHOW_FORM).run();
            } catch (NotFoundException e) {
            }

            // Returning from a threshold split always goes back to THRESH_SPLIT, overriding the
            // next form chosen above.
            if ("THRESH_SPLIT".equals(display
                    .getVariable("INLINE_TRANSFER.prevForm"))) {
                display.setVariable("THRESH_SPLIT.prvfrm", "INLINE_TRANSFER");
                efNxtfrm.setText("THRESH_SPLIT");
            }
            
            // Each move that stays on the device appends the destination, or the source when none
            // was scanned, to a comma list. For example, "L1" then becomes "L1,L2".
            // FkeyBackCommand checks this list.
            if (!("0".equals(efRfdestflg.getText()))) {
                if (efDstId.getLength() > 0) {
                    efInlineLoads.setText(efDstId.getText());
                } else {
                    efInlineLoads.setText (efSrcId.getText());
                }
                    
                display.setVariable("DEPOSIT_A.prvfrm", "INLINE_TRANSFER");
                if (display.getVariable("DEPOSIT_A.loadsinline").length() == 0) {
                    display.setVariable("DEPOSIT_A.loadsinline",efInlineLoads.getText());
                } else {
                    loadsInline = display.getVariable("DEPOSIT_A.loadsinline");
                    loadsInline += ("," + efInlineLoads.getText());
                    efInlineLoads.setText(loadsInline);
                    display.setVariable("DEPOSIT_A.loadsinline",efInlineLoads.getText());
                 }
            }

            // When staying in the transfer loop, a device at its load limit is sent to deposit.
            // After a near-zero count the count's follow-up form is changed; otherwise LABEL_LOAD
            // or LOAD_SPLIT_DISPLAY runs before the next form.
            if ("INLINE_TRANSFER".equals(efNxtfrm.getText())
                    || "CNT_NEAR_ZERO".equals(efNxtfrm.getText())) {
                if (CVehLodLimit.checkVehLoadLimit(
                        display.getVariable("INIT_POLICIES.veh_lod_limit"),
                        display.getVariable("global.wh_id"),
                        display.getVariable("global.devcod"),
                        session) != 0) {

                    log.trace("The device has reached its load limit. Initiating product deposit");

                    if ("CNT_NEAR_ZERO".equals(efNxtfrm.getText())) {
                        if ("1".equals(display.getVariable(
                                "INIT_POLICIES.xferlabelload"))) {
                            efFrmaftcnz.setText("LABEL_LOAD");
                        } else {
                            efFrmaftcnz.setText("DEPOSIT_A");
                        }
                    } else if ("1".equals(display.getVariable(
                        "INIT_POLICIES.xferlabelload"))) {
                        display.createFormLogic("LABEL_LOAD").run();
                    } else {
                        display.clearField("LOAD_SPLIT_DISPLAY.lodnum");
                        display.setVariable("LOAD_SPLIT_DISPLAY.prvfrm",
                                "INLINE_TRANSFER");
                        display.setVariable("LOAD_SPLIT_DISPLAY.InitialRun", "1");
                        display.setVariable("LOAD_SPLIT_DISPLAY.FlowToDeposit",
                                "1");
                        display.createFormLogic("LOAD_SPLIT_DISPLAY").run();
                    }

                }
            }
            // The chosen form runs here, and false keeps the framework from leaving this form
            // normally.
            display.createFormLogic(efNxtfrm.getText()).run();
            return false;
        }
    }

    //Set up the date fields based on the date code
    private void performDateCodeActions() throws Exception {
        if (efDteCode.getText().length() > 0) {
            if ("B".equals(efDteCode.getText()) ||
                "M".equals(efDteCode.getText())) {
              if (efManDte.getText().length() > 0) {
                efManDte.setEnabled(false);
                efManDte.setVisible(true);
                efManDte.setEntryRequired(false);
              }
              else {
                efManDte.setEnabled(true);
                efManDte.setVisible(true);
                efManDte.setEntryRequired(false);
              }
              // For example, code M clears and hides the expiry date, while the manufacture date
              // stays shown.
              if ("M".equals(efDteCode.getText())) {
                efExpireDte.clear();
                efExpireDte.setVisible(false);
              }
            }

            if ("B".equals(efDteCode.getText()) ||
                "E".equals(efDteCode.getText())) {
              if (efExpireDte.getText().length() > 0) {
                efExpireDte.setEnabled(false);
                efExpireDte.setVisible(true);
                efExpireDte.setEntryRequired(false);
              }
              else {
                efExpireDte.setEnabled(true);
                efExpireDte.setVisible(true);
                efExpireDte.setEntryRequired(false);
              }
              if ("E".equals(efDteCode.getText())) {
                efManDte.clear();
                efManDte.setVisible(false);
              }
            }
        }
        else {
          efManDte.clear();
          efManDte.setVisible(false);
          efExpireDte.clear();
          efExpireDte.setVisible(false);
        }
    }

    /**
     * Resets udiaNeeded on every call and leaves it false when capture is switched off. The helper
     * fills the two-element array passed in, and both entries must be true for capture to be
     * needed.
     */
    private void loadUdia(MocaResults udiaRes) throws MocaException {
        udiaNeeded = false;
        if (!wmdMtf.getUdia().isUdiaCaptureNeeded()) {
            return;
        }

        boolean[] udiaEnaVisFlags = { false, false };


        wmdMtf.getUdia().loadUdiaDisplayForTransfer(display, udiaRes,
                udiaEnaVisFlags);

        /*
         * We need UDIA capture if: - The Enable Display of Serial Numbers and
         * UDI Data is set to Y - There are UDI fields that are enabled - There
         * are UDI fields that are visible
         */
        if (udiaEnaVisFlags[0] && udiaEnaVisFlags[1]) {
            udiaNeeded = true;
        }
    }

    /**
     * Opens UDIA_DISPLAY only after the operator leaves the last editable source field. Returns
     * true when capture is not needed, for asset moves, for an empty identifier, or while a later
     * field in the list is still enabled and visible. For example, leaving lotnum while supnum is
     * enabled and visible returns without the form. An identifier not in the list opens the form
     * at once.
     */
    private boolean displayUdia(String inventoryId) throws Exception {

        /*
         * We need UDIA capture if: - We determined it was needed in loadUdia()
         * and - It is not an Asset Move
         */
        if (!udiaNeeded || "1".equals(efAssetMove.getText())) {
            return true;
        }

        if (inventoryId == null || inventoryId.isEmpty()) {
            return true;
        }

        IEntryField[] fields = { efSrcId, efPrtnum, efPrtClientId, efInvsts,
                efLotnum, efSupLotnum, efOrgcod, efRevlvl, efManDte,
                efExpireDte, efSupnum };
        boolean foundCurrentField = false;
        for (IEntryField field : fields) {
            if (foundCurrentField) {
                log.debug("~~~~ Checking: " + field.getIdentifier() + ": ena="
                        + field.isEnabled() + "," + " vis=" + field.isVisible());
                if (field.isEnabled() && field.isVisible()) {
                    return true;
                }
            } else {
                if (field.getIdentifier().equals(inventoryId)) {
                    foundCurrentField = true;
                }
            }
        }

        // The flag is cleared before the form opens, so that capture is not offered twice for the
        // same source.
        udiaNeeded = false;
        display.setVariable("UDIA_DISPLAY.prevForm", "INLINE_TRANSFER");

        display.setVariable("UDIA_DISPLAY.invtid", efSrcInvtid.getText());

        display.setVariable("UDIA_DISPLAY.untqty", efUntqty.getText());
        display.setVariable("UDIA_DISPLAY.uomcod", efUomCod.getText());
        display.setVariable("UDIA_DISPLAY.prtnum", efPrtnum.getText());
        display.setVariable("UDIA_DISPLAY.prt_client_id", efPrtClientId.getText());
        display.setVariable("UDIA_DISPLAY.displayMode", "0");

        display.createFormLogic("UDIA_DISPLAY", EFlow.SHOW_FORM).run();
        String formBackExecuted = display.getVariable("UDIA_DISPLAY.formBackExecuted");
        // A back key inside UDIA_DISPLAY returns false, so the field exit is refused and the
        // operator stays on the field.
        if ("Y".equals(formBackExecuted)) {
            return false;
        }
        return true;
    }

    /**
     * A missing or false tracking flag clears and hides the field. A set flag shows it, locked
     * when it already holds a value and editable when empty.
     */
    private void setFieldState(MocaResults xferSrcRes, String flgnam,
            IEntryField eField) {
        if (xferSrcRes.isNull(flgnam) || !xferSrcRes.getBoolean(flgnam)) {
            eField.clear();
            eField.setVisible(false);
        } else {
            if (!eField.getText().isEmpty()) {
                eField.setEnabled(false);
                eField.setVisible(true);
                eField.setEntryRequired(false);
            } else {
                eField.setEnabled(true);
                eField.setVisible(true);
                eField.setEntryRequired(false);
            }
        }
    }

    /*
     * Use xferSrcRes to populate all fields associated with the transfer
     * source, including polymorphic fields and UDI results table.
     */
    private void loadFromResults(MocaResults xferSrcRes) throws Exception {
        IEntryField[] fields = { efPrtnum, efPrtClientId, efInvsts, efLotnum,
                efSupLotnum, efOrgcod, efRevlvl, efManDte, efExpireDte,
                efSupnum, efUntqty, efUomCod };
        for (IEntryField field : fields) {
            String fieldId = field.getIdentifier();
            String newText = "";

            // if we came from THRESH_SPLIT, then untqty is allowed to
            // be modified
            if (!("untqty".equals(fieldId) && "THRESH_SPLIT".equals(efPrevform
                    .getText()))) {
                newText = xferSrcRes.getString(fieldId);
                field.setText(newText);
            }
        }
        loadUdia(xferSrcRes);
    }

    /*
     * Validate and populate fields for the source of the RF Transfer (starting
     * with inventory, then other optional fields).
     * 
     * We specifically pass in the widget in order to gather all the
     * 'dependencies' on the fly as well as polymorphic fields.
     */
    private boolean validateRfTransferSource(IInteractiveWidget iWidget)
            throws Exception {
        StringBuilder builder = new StringBuilder();

        IEntryField eField = (IEntryField) iWidget;
        String efText = eField.getText();
        if (efText.isEmpty()) {
            return true;
        }
        String efId = eField.getIdentifier();

        IEntryField[] fields = { efPrtnum, efPrtClientId, efInvsts, efLotnum,
                efSupLotnum, efOrgcod, efRevlvl, efManDte, efExpireDte,
                efSupnum };

        String cmd = String.format("validate rf transfer source "
                + "   where wh_id = '%s' "
                + "     and invtid = '%s'",
                escapeQuotes(display.getVariable("global.wh_id")),
                escapeQuotes(efSrcInvtid.getText()));
        builder.append(cmd);

        for (IEntryField field : fields) {
            String fieldId = field.getIdentifier();
            String text = field.getText();
            if (!text.isEmpty()) {
                if ("mandte".equals(fieldId) || "expire_dte".equals(fieldId)) {
                    text=wmdMtf.getDateInStandardFormat(
                        fieldId,text,"INLINE_TRANSFER");
                } 
                builder.append(" and " + fieldId + " = '" + escapeQuotes(text) + "'");
            }
            // The loop stops at the field that was left, so values in later fields do not restrict
            // the validation.
            if (fieldId.equals(efId)) {
                break;
            }
        }

        try {
            // validate rf transfer source

            MocaResults xferSrcRes = session.executeDSQL(builder.toString());
            xferSrcRes.next();

            loadFromResults(xferSrcRes);
            // Leaving the part or client can change the tracking flags and date code, so
            // visibility is recomputed for lot, supplier lot, origin, revision and dates.
            if ("prtnum".equals(efId) || "prt_client_id".equals(efId)) {
                setFieldState(xferSrcRes, "lotflg", efLotnum);
                setFieldState(xferSrcRes, "sup_lot_flg", efSupLotnum);
                setFieldState(xferSrcRes, "orgflg", efOrgcod);
                setFieldState(xferSrcRes, "revflg", efRevlvl);
                // Forward the Date Code
                efDteCode.setText(xferSrcRes.getString("dte_code"));
                // Perform the Date Code Related Action
                performDateCodeActions();
                frmMain.refresh();
            }
            xferSrcRes.close();

            if (!displayUdia(efId)) {
                return false;
            }

        } catch (MocaException e) {
            display.beep();
            frmMain.displayErrorMessage();
            return false;
        }
        return true;
    }

    // Push the load as transferred from a staging location to the device context
    private void pushXfrSrcStgLoad(String lodnum) throws MocaException {

        session.executeCommand(" push device context value  "
                        + " where devcod = '" + escapeQuotes(display.getVariable("global.devcod"))
                        + "'" + "    and wh_id = '"
                        + escapeQuotes(display.getVariable("global.wh_id")) + "'"
                        + "    and dev_varnam = '" + "xrf_src_stg" + "' "
                        + "    and value = '" + escapeQuotes(lodnum) + "'");
    }

    /**
     * Any MocaException from the listing, not only NotFoundException, is treated as "not a
     * permanent load".
     */
    private boolean checkPermanentLoad(String lodnum) throws MocaException {
        try {
            session.executeCommand("  list permanent loads "
                    + "     where lodnum = '" + escapeQuotes(lodnum) + "'"
                    + "       and wh_id = '"
                    + escapeQuotes(display.getVariable("global.wh_id")) + "'");

            /*
             * The list command succeeded, so this is a permanent load
             */
            return true;
        } catch (MocaException e) {
            return false;
        }
    }

    /**
     * Returns false after showing the server's error when the user may not work with the client.
     */
    private boolean validateClientForUser(String prtClientId,
            String whId, String usrId)
            throws MocaException {
        boolean isValid = true;
        try {
            session.executeDSQL("validate client for user "
                            + "  where client_id = '" + escapeQuotes(prtClientId) + "'"
                            + "    and wh_id='" + escapeQuotes(whId) + "'"
                            + "    and usr_id='" + escapeQuotes(usrId) + "'");
        } catch (MocaException e) {
            frmMain.displayErrorMessage();
            isValid = false;
        }
        return isValid;
    }

    /**
     * Sends the inventory move from the source location and load to the device, with action INLMOV
     * and the operation code stored on the work queue. srcqty is sent unquoted. The UDIA clause
     * and the optional arguments are appended at the end.
     */
    private MocaResults processInventoryMove(Map<String,Object> optlArgs,
        String udiaClause)
            throws MocaException {
        String optlArgClause = getArgClause(optlArgs);

        return session.executeDSQL("process inventory move "
                + "  where srcloc        = '" + escapeQuotes(efSrcStoloc.getText()) + "' "
                + "    and srclod        = '" + escapeQuotes(efSrcLodnum.getText()) + "' "
                + "    and prtnum        = '" + escapeQuotes(efPrtnum.getText()) + "' "
                + "    and prt_client_id = '" + escapeQuotes(efPrtClientId.getText()) + "' "
                + "    and distro_id     = '" + escapeQuotes(efSrcDistroId.getText()) + "' "
                + "    and invsts        = '" + escapeQuotes(efInvsts.getText()) + "' "
                + "    and lotnum        = '" + escapeQuotes(efLotnum.getText()) + "' "
                + "    and sup_lotnum    = '" + escapeQuotes(efSupLotnum.getText()) + "' "
                + "    and revlvl        = '" + escapeQuotes(efRevlvl.getText()) + "' "
                + "    and orgcod        = '" + escapeQuotes(efOrgcod.getText()) + "' "
                + "    and supnum        = '" + escapeQuotes(efSupnum.getText()) + "' "
                + "    and srcqty        =  " + efSrcqty.getText() + " "
                + "    and src_catch_qty = '" + escapeQuotes(efSrcCatchQty.getText()) + "' "
                + "    and dstloc        = '"
                + escapeQuotes(display.getVariable("global.devcod")) + "' "
                + "    and dstlod        = '" + escapeQuotes(efDstLodnum.getText()) + "' "
                + "    and dstsub        = '" + escapeQuotes(efDstSubnum.getText()) + "' "
                + "    and actcod        = '" + "INLMOV" + "' "
                + "    and oprcod        = '" + escapeQuotes(wmdMtf.getWrkQue().getOprCod())
                + "' " + "    and newdst        = '" + escapeQuotes(efNewdst.getText()) + "' "
                + "    and mergeondep    = '" + escapeQuotes(efMergeondep.getText()) + "' "
                + "    and glom_override = '" + escapeQuotes(efGlomOverride.getText()) + "' "
                + "    and wh_id         = '" + escapeQuotes(display.getVariable(
                    "global.wh_id")) + "' "
                + "    and asset_typ     = '" + escapeQuotes(efDstAssetTyp.getText()) + "' "
                + "    and mandte        = '"
                + escapeQuotes(wmdMtf.getDateInStandardFormat(
                "mandte",efManDte.getText(),"INLINE_TRANSFER")) + "' "
                + "    and expire_dte    = '"
                + escapeQuotes(wmdMtf.getDateInStandardFormat(
                "expire_dte",efExpireDte.getText(),"INLINE_TRANSFER")) + "' "
                + udiaClause + " " + optlArgClause);
    }

    /**
     * Turns each map entry into an extra clause, and a null value becomes "is null". For example,
     * {phyflg=1} gives " and phyflg = '1' ". A HashMap does not fix the order of entries.
     */
    private String getArgClause(Map<String,Object> argMap) {
        StringBuilder builder = new StringBuilder();
        Iterator<String> mapIter = argMap.keySet().iterator();
        while (mapIter.hasNext()) {
            String key = mapIter.next();
            Object value = argMap.get(key);
            if (value != null) {
                builder.append(" and " + key + " = '"
                        + escapeQuotes(value.toString()) + "' ");
            } else {
                builder.append(" and " + key + " is null ");
            }
        }
        return builder.toString();
    }

    /**
     * Doubles single quotes so values can sit inside quoted command text. For example, A'B becomes
     * A''B, and null stays null.
     */
    private static String escapeQuotes(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    private MocaResults execValidateRfTransferSource(String inventoryId)
            throws MocaException {
        return execValidateRfTransferSource(inventoryId, null);
    }

    /**
     * The work reference is added only when it is non-null and non-empty. Callers read the first
     * row of the result.
     */
    private MocaResults execValidateRfTransferSource(String inventoryId,
            String workReference) throws MocaException {
        String workRefClause = "";
        if (workReference != null && !workReference.isEmpty()) {
            workRefClause = " and wrkref = '" + escapeQuotes(workReference) + "' ";
        }
        return session.executeDSQL(String
                .format("validate rf transfer source "
                        + "   where wh_id  = '%s' "
                        + "         and invtid = '%s' " + " %s",
                        escapeQuotes(display.getVariable("global.wh_id")),
                        escapeQuotes(inventoryId),
                        workRefClause));
    }

    private void execValidateRfTransferQty(IEntryField qtyField)
            throws MocaException {
        execValidateRfTransferQty(qtyField, null);
    }

    /**
     * Validates the quantity in qtyField as actqty, together with the current source attributes
     * and dates in standard format. A rejected quantity throws MocaException for the caller to
     * show.
     */
    private void execValidateRfTransferQty(IEntryField qtyField,
            String workReference) throws MocaException {
        String workRefClause = "";
        if (workReference != null && !workReference.isEmpty()) {
            workRefClause = " and wrkref = '" + escapeQuotes(workReference) + "' ";
        }
        session.executeDSQL(String.format("validate rf transfer quantity "
                        + "   where invtid        = '%s' "
                        + "     and prtnum        = '%s' "
                        + "     and prt_client_id = '%s' "
                        + "     and invsts        = '%s' "
                        + "     and lotnum        = '%s' "
                        + "     and sup_lotnum    = '%s' "
                        + "     and revlvl        = '%s' "
                        + "     and orgcod        = '%s' "
                        + "     and supnum        = '%s' "
                        + "     and actqty        = '%s' "
                        + "     and wh_id         = '%s' "
                        + "     and mandte        = '%s' "
                        + "     and expire_dte    = '%s' " + " %s",
                        escapeQuotes(efSrcInvtid.getText()), escapeQuotes(efPrtnum.getText()),
                        escapeQuotes(efPrtClientId.getText()), escapeQuotes(efInvsts.getText()),
                        escapeQuotes(efLotnum.getText()), escapeQuotes(efSupLotnum.getText()),
                        escapeQuotes(efRevlvl.getText()), escapeQuotes(efOrgcod.getText()),
                        escapeQuotes(efSupnum.getText()), escapeQuotes(qtyField.getText()),
                        escapeQuotes(display.getVariable("global.wh_id")),
                        escapeQuotes(wmdMtf.getDateInStandardFormat(
                        "mandte",efManDte.getText(),"INLINE_TRANSFER")),
                        escapeQuotes(wmdMtf.getDateInStandardFormat(
                        "expire_dte",efExpireDte.getText(),"INLINE_TRANSFER")),
                        workRefClause));
    }
    /**
     * Log4j logger used for the load-limit trace and the UDIA field checks.
     */
    private static final Logger log              = Logger.getLogger(InlineTransfer.class);
}
