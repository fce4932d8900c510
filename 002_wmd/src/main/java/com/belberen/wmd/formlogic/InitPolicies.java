/*
 * Loads warehouse and device policy settings into hidden fields of the INIT_POLICIES form, then
 * routes the RF device into whichever recovery or work form its leftover server-side state calls
 * for. The constructor builds the form, one segment and its hidden entry fields, and caches the
 * warehouse, device, user and locale from display variables; run() then hands control to the
 * form's interaction loop. The work happens in the inner action class on form entry: for most
 * settings it writes a default, runs a query or server command built from the cached identifiers,
 * and overwrites the default only when that call succeeds, swallowing MocaException otherwise.
 * Step order matters, because later branches read fields filled earlier, such as the 3PL flag, the
 * count-back flag and the device load number. After the settings it clears device-held leftovers
 * and launches follow-on forms such as DEPOSIT_TRLR, COUNT_BACK, UNDIR_CLUSTER_PICK,
 * DEPOSIT_ASSET, THRESH_SPLIT and LOAD_SPLIT_DISPLAY.
 */
package com.belberen.wmd.formlogic;

import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.mtf.MtfConstants;
import com.belberen.mtf.exceptions.XFailedRequest;
import com.belberen.mtf.exceptions.XFormAlreadyOnStack;
import com.belberen.mtf.exceptions.XInvalidArg;
import com.belberen.mtf.exceptions.XInvalidRequest;
import com.belberen.mtf.exceptions.XInvalidState;
import com.belberen.mtf.foundation.presentation.AFormLogic;
import com.belberen.mtf.foundation.presentation.CWidgetActionAdapter;
import com.belberen.mtf.foundation.presentation.IDisplay;
import com.belberen.mtf.foundation.presentation.IEntryField;
import com.belberen.mtf.foundation.presentation.IForm;
import com.belberen.mtf.foundation.presentation.IFormSegment;
import com.belberen.mtf.foundation.presentation.IWidgetActionValidator;
import com.belberen.wmd.mtfutil.FormUtils;

import org.apache.log4j.Logger;

/**
 * Relies on the inherited frmMain, display and session members: the constructor assigns frmMain,
 * and the entry handler uses display for variables and navigation and session for every server
 * call.
 */
public class InitPolicies extends AFormLogic {

	/**
	 * Shared by the outer class and the inner actions class; used only at trace level, for
	 * construction, form entry, form exit and one policy lookup's error code.
	 */
	private static final Logger log = Logger.getLogger(InitPolicies.class);

	/**
	 * Holds the InitPoliciesActions instance attached to frmMain in the constructor; its
	 * onFormEntry does all the policy loading and recovery routing.
	 */
	private IWidgetActionValidator actInitPolicies;
	/**
	 * The only segment on the form; every entry field below is created in it and hidden, so the
	 * form shows messages but takes no input.
	 */
	private IFormSegment segDef;

	/**
	 * Hidden entry fields, each created in the constructor under its own name in segDef;
	 * onFormEntry fills many of them from policy rows, and several are only cleared by clearForm
	 * and never written here.
	 */
	private IEntryField efActiveActCod;
	private IEntryField efAddSts;
	private IEntryField efAddTrk;
	private IEntryField efAllowRcvTrlrChkin;
	private IEntryField efAllowRvsAfterClosed;
	private IEntryField efAllowPutBeforeDtyProcCmpl;
	private IEntryField efAllowCstCnsgnCreateAtRcpt;
	private IEntryField efAssignFltr;
	private IEntryField efAutCmpSng;
	private IEntryField efAutoCloseTrailer;
	private IEntryField efAutoCompleteStop;
	private IEntryField efAutoDispatchTrailer;
	private IEntryField efBlnCntMulPrtAre;
	private IEntryField efBlnCntSngPrtAre;
	private IEntryField efCanPckInp;
	private IEntryField efCaptureDocNum;
	private IEntryField efCasCnfNxtFrm;
	private IEntryField efCasIdnFlg;
	private IEntryField efCasIdntLodFlg;
	private IEntryField efClientId;
	private IEntryField efClrAssetDtl;
	private IEntryField efClsStrategy;
	private IEntryField efClsOnRfUsrConf;
	private IEntryField efCntAdjLoc;
	private IEntryField efCntAudLoc;
	private IEntryField efCntBat;
	private IEntryField efCntBckCmplFlg;
	private IEntryField efCntTyp;
	private IEntryField efConfCreateInvFlg;
	private IEntryField efCurBldgId;
	private IEntryField efDefPckAttr;
	private IEntryField efDefUomForGTIN;
	private IEntryField efDepositByLodNum;
	private IEntryField efDocNum;
	private IEntryField efDocNumAssignmentLevel;
	private IEntryField efDocNumRqdForPaperwork;
	private IEntryField efDspSubUcc;
	private IEntryField efExitPntCrtnCmpl;
	private IEntryField efExitPntDeptOprCare;
	private IEntryField efExitPntDockDoorOpr;
	private IEntryField efExitPntIdentManfstCrtn;
	private IEntryField efExitPntLoadTrlr;
	private IEntryField efExitPntManfstCrtn;
	private IEntryField efExitPntMnfstLstCrtNoRd;
	private IEntryField efExitPntMovFrmPrCare;
	private IEntryField efExitPntMvLstFrmPrcOrd;
	private IEntryField efExitPntOutTrlrClosed;
	private IEntryField efExitPntPostIdentify;
	private IEntryField efExitPntPostPick;
	private IEntryField efExitPntPostReceive;
	private IEntryField efExitPntPreDeposit;
	private IEntryField efExitPntPreIdentify;
	private IEntryField efExitPntPrePack;
	private IEntryField efExitPntPrePick;
	private IEntryField efExitPntPreReceive;
	private IEntryField efExitPntPreCtnPick;
	private IEntryField efExitPntRcvDeposit;
	private IEntryField efExitPntShipStg;
	private IEntryField efExitPntStopCmpl;
	private IEntryField efExitPntTrlrPreLdUnld;
	private IEntryField efExitPntFstLoadTrlr;
	private IEntryField efExitPntFstLoadPick;
	private IEntryField efForceInvDepVisFlg;
	private IEntryField efFrmAftAdj;
	private IEntryField efFrmAftAud;
	private IEntryField efIdLbl;
	private IEntryField efInvAlw;
	private IEntryField efInventoryAssetCatEnabled;
	private IEntryField efInventorySummaryEnabled;
	private IEntryField efInvDspForceEntryEnabled;
	private IEntryField efInvRcv;
	private IEntryField efIs3plInstalled;
	private IEntryField efIsCustomsInstalled;
	private IEntryField efIsPalletCtlInstalled;
	private IEntryField efIsSglScnLodEnabled;
	private IEntryField efLblLodUnd;
	private IEntryField efLblMrgMod;
	private IEntryField efLblXfrMod;
	private IEntryField efLmsInstalled;
	private IEntryField efLoadAttributeEnabled;
	private IEntryField efLoadAttribute1;
	private IEntryField efLoadAttribute2;
	private IEntryField efLoadAttribute3;
	private IEntryField efLoadAttribute4;
	private IEntryField efLoadAttribute5;
	private IEntryField efLoadPreparation;
	private IEntryField efLodMax;
	private IEntryField efLodMin;
	private IEntryField efLoopTimer;
	private IEntryField efNxtFrm;
	private IEntryField efOprCod;
	private IEntryField efOprTyp;
	private IEntryField efOrigFrm;
	private IEntryField efOverCon;
	private IEntryField efPalCtlStackabilityFactor;
	private IEntryField efPckDstLod;
	private IEntryField efPckNPassAutoDrpLoc;
	private IEntryField efPcknPassAutoDrpWkZon;
	private IEntryField efPckWrkRef;
	private IEntryField efPromptPdDep;
	private IEntryField efPrvFrm;
	private IEntryField efPrdOvrRcvNone;
	private IEntryField efRFIDPollEnabled;
	private IEntryField efRFIDPollTimer;
	private IEntryField efRowCount;
	private IEntryField efRecoveryMode;
	private IEntryField efSesNum;
	private IEntryField efShortTimer;
	private IEntryField efShowDstlocInOvrdLoc;
	private IEntryField efShowHoldDtlFlg;
	private IEntryField efSplitShipment;
	private IEntryField efSubloadAssetCatEnabled;
	private IEntryField efTimerLength;
	private IEntryField efTmpLoc;
	private IEntryField efTmpLod;
	private IEntryField efTrackNum;
	private IEntryField efTransferByWrkRef;
	private IEntryField efTrlrPckRecovery;
	private IEntryField efDspCustInfo;
	private IEntryField efValSSCCLod;
	private IEntryField efVehLodLimit;
	private IEntryField efWkoInvTyp;
	private IEntryField efWorkTimer;
	private IEntryField efXdkLodNumEnabled;
	private IEntryField efXferDstId;
	private IEntryField efXferLabelLoad;
	private IEntryField efXferMergeOnDep;
	private IEntryField efMsgContNxtZon;
	private IEntryField efMsgNxtCntBat;
	private IEntryField efPromptForEod;
	
	
	/**
	 * Cached once in the constructor from global.wh_id and spliced into most queries, so a later
	 * change to that display variable is seen only by the three receiving-close lookups that
	 * reread it.
	 */
	private String whId;
	/**
	 * Cached from global.usr_id; filters the serial-capture device context, the client list and
	 * the count-back check.
	 */
	private String usrId;
	/**
	 * Used both as a device key (device_context, rf_invadj, pckwrk_hdr.ackdevcod) and as a storage
	 * location value in invlod, where the device's own load is recorded.
	 */
	private String devCod;
	/**
	 * Used only by the two label-text lookups for the merge and transfer deposit prompts.
	 */
	private String localeId;
	
	/**
	 * Builds the form and reads the display globals but makes no server calls, so policy failures
	 * surface only later, inside onFormEntry.
	 */
	public InitPolicies(IDisplay dsply) throws Exception {
		
		super(dsply);

		// The same identifier is written into the prvfrm field during form entry.
		frmMain = display.createForm("INIT_POLICIES");
		// The adapter is attached here in the constructor, so its handlers are in place before
		// run() calls interact().
		actInitPolicies = new InitPoliciesActions();
		frmMain.addWidgetAction(actInitPolicies);

		// Every entry field in this class is created in this one segment.
		segDef = frmMain.createSegment("segDef", false);

		// Create EntryField defs
		efRFIDPollEnabled = segDef.createEntryField("rfid_poll_enabled");
		// The string passed to createEntryField is the field's name in segDef and does not always
		// match the Java variable: efDspCustInfo is dspcstinfo, efLoadAttribute1 is
		// load_attribute1_enabled, efAllowPutBeforeDtyProcCmpl is alwputbefdtypprccmpl.
		efRFIDPollEnabled.setVisible(false);
		efLblMrgMod = segDef.createEntryField("lblmrgmod");
		efLblMrgMod.setVisible(false);
		// Despite its name this field receives the rtnum1 flag of the pallet-control
		// ENABLE-STACKABILITY policy, with default "0".
		efPalCtlStackabilityFactor = segDef.createEntryField("palctlStackabilityFactor");
		efPalCtlStackabilityFactor.setVisible(false);
		efShortTimer = segDef.createEntryField("shorttimer");
		efShortTimer.setVisible(false);
		efWkoInvTyp = segDef.createEntryField("wko_invtyp");
		efWkoInvTyp.setVisible(false);
		efIsPalletCtlInstalled = segDef.createEntryField("ispalletctlinstalled");
		efIsPalletCtlInstalled.setVisible(false);
		efIsSglScnLodEnabled = segDef.createEntryField("issglscnlodenabled");
		efIsSglScnLodEnabled.setVisible(false);
		efRFIDPollTimer = segDef.createEntryField("rfid_poll_timer");
		efRFIDPollTimer.setVisible(false);
		efDspSubUcc = segDef.createEntryField("dspsubucc");
		efDspSubUcc.setVisible(false);
		efSubloadAssetCatEnabled = segDef.createEntryField("subload_asset_cat_enabled");
		efSubloadAssetCatEnabled.setVisible(false);
		efTransferByWrkRef = segDef.createEntryField("transferbywrkref");
		efTransferByWrkRef.setVisible(false);
		efTrlrPckRecovery = segDef.createEntryField("trlrpckrecovery");
		efTrlrPckRecovery.setVisible(false);
		// lodmin and lodmax hold the bounds read from the LODNUM-MIN-AND-MAX policy, with defaults
		// 1 and 30 when the row is missing.
		efLodMin = segDef.createEntryField("lodmin");
		efLodMin.setVisible(false);
		efAllowRvsAfterClosed = segDef.createEntryField("allowrvsafterclosed");
		efAllowRvsAfterClosed.setVisible(false);
		efOverCon = segDef.createEntryField("overcon");
		efOverCon.setVisible(false);
		efSesNum = segDef.createEntryField("sesnum");
		efSesNum.setVisible(false);
		efCntAdjLoc = segDef.createEntryField("cntadjloc");
		efCntAdjLoc.setVisible(false);
		efPcknPassAutoDrpWkZon = segDef.createEntryField("pcknpassautodrpwkzon");
		efPcknPassAutoDrpWkZon.setVisible(false);
		efMsgContNxtZon = segDef.createEntryField("msgcontnxtzon");
		efMsgContNxtZon.setVisible(false);
		efMsgNxtCntBat = segDef.createEntryField("msgnxtcntbat");
		efMsgNxtCntBat.setVisible(false);
		efCaptureDocNum = segDef.createEntryField("capturedocnum");
		efCaptureDocNum.setVisible(false);
		// addsts receives rtstr2 of the CREATE-TRUCKS row and falls back to "EX" when that comes
		// back empty.
		efAddSts = segDef.createEntryField("addsts");
		efAddSts.setVisible(false);
		efCasCnfNxtFrm = segDef.createEntryField("cascnfnxtfrm");
		efCasCnfNxtFrm.setVisible(false);
		efTmpLod = segDef.createEntryField("tmplod");
		efTmpLod.setVisible(false);
		efAutoCloseTrailer = segDef.createEntryField("autoclosetrailer");
		efAutoCloseTrailer.setVisible(false);
		efLblLodUnd = segDef.createEntryField("lbllodund");
		efLblLodUnd.setVisible(false);
		efDepositByLodNum = segDef.createEntryField("depositbylodnum");
		efDepositByLodNum.setVisible(false);
		efExitPntPostPick = segDef.createEntryField("exitpntpostpick");
		efExitPntPostPick.setVisible(false);
		efExitPntPostReceive = segDef.createEntryField("exitpntpostreceive");
		efExitPntPostReceive.setVisible(false);
		efExitPntPreIdentify = segDef.createEntryField("exitpntpreidentify");
		efExitPntPreIdentify.setVisible(false);
		efBlnCntMulPrtAre = segDef.createEntryField("bln_cnt_mul_prt_are");
		efBlnCntMulPrtAre.setVisible(false);
		efDocNum = segDef.createEntryField("doc_num");
		efDocNum.setVisible(false);
		efCntBat = segDef.createEntryField("cntbat");
		efCntBat.setVisible(false);
		efFrmAftAud = segDef.createEntryField("frmaftaud");
		efFrmAftAud.setVisible(false);
		efCurBldgId = segDef.createEntryField("cur_bldg_id");
		efCurBldgId.setVisible(false);
		efAutoDispatchTrailer = segDef.createEntryField("autodispatchtrailer");
		efAutoDispatchTrailer.setVisible(false);
		efCanPckInp = segDef.createEntryField("canpckinp");
		efCanPckInp.setVisible(false);
		efExitPntDeptOprCare = segDef.createEntryField("exitpntdeptoprcare");
		efExitPntDeptOprCare.setVisible(false);
		efLodMax = segDef.createEntryField("lodmax");
		efLodMax.setVisible(false);
		efPckNPassAutoDrpLoc = segDef.createEntryField("pcknpassautodrploc");
		efPckNPassAutoDrpLoc.setVisible(false);
		efExitPntShipStg = segDef.createEntryField("exitpntshipstg");
		efExitPntShipStg.setVisible(false);
		efCntAudLoc = segDef.createEntryField("cntaudloc");
		efCntAudLoc.setVisible(false);
		efAssignFltr = segDef.createEntryField("assign_fltr");
		efAssignFltr.setVisible(false);
		efConfCreateInvFlg = segDef.createEntryField("conf_create_inv_flg");
		efConfCreateInvFlg.setVisible(false);
		efPckWrkRef = segDef.createEntryField("pckwrkref");
		efPckWrkRef.setVisible(false);
		efExitPntPreReceive = segDef.createEntryField("exitpntprereceive");
		efExitPntPreReceive.setVisible(false);
		efAutoCompleteStop = segDef.createEntryField("autocompletestop");
		efAutoCompleteStop.setVisible(false);
		efExitPntPrePick = segDef.createEntryField("exitpntprepick");
		efExitPntPrePick.setVisible(false);
		efActiveActCod = segDef.createEntryField("active_actcod");
		efActiveActCod.setVisible(false);
		efXferMergeOnDep = segDef.createEntryField("xfermergeondep");
		efXferMergeOnDep.setVisible(false);
		efPrvFrm = segDef.createEntryField("prvfrm");
		efPrvFrm.setVisible(false);
		efExitPntLoadTrlr = segDef.createEntryField("exitpntloadtrlr");
		efExitPntLoadTrlr.setVisible(false);
		efWorkTimer = segDef.createEntryField("worktimer");
		efWorkTimer.setVisible(false);
		efShowHoldDtlFlg = segDef.createEntryField("show_hold_dtl_flg");
		efShowHoldDtlFlg.setVisible(false);
		efLblXfrMod = segDef.createEntryField("lblxfrmod");
		efLblXfrMod.setVisible(false);
		// rowcount holds the number of clients listed for the user when 3PL is installed, and it
		// decides whether client_id is filled in.
		efRowCount = segDef.createEntryField("rowcount");
		efRowCount.setVisible(false);
		efPckDstLod = segDef.createEntryField("pckdstlod");
		efPckDstLod.setVisible(false);
		efOrigFrm = segDef.createEntryField("orig_frm");
		efOrigFrm.setVisible(false);
		efFrmAftAdj = segDef.createEntryField("frmaftadj");
		efFrmAftAdj.setVisible(false);
		efOprCod = segDef.createEntryField("oprcod");
		efOprCod.setVisible(false);
		efDocNumRqdForPaperwork = segDef.createEntryField("docnumrqdforpaperwork");
		efDocNumRqdForPaperwork.setVisible(false);
		efPromptPdDep = segDef.createEntryField("promptpddep");
		efPromptPdDep.setVisible(false);
		efInvRcv = segDef.createEntryField("invrcv");
		efInvRcv.setVisible(false);
		efExitPntMovFrmPrCare = segDef.createEntryField("exitpntmovfrmprcare");
		efExitPntMovFrmPrCare.setVisible(false);
		efExitPntPrePack = segDef.createEntryField("exitpntprepack");
		efExitPntPrePack.setVisible(false);
		efExitPntPreDeposit = segDef.createEntryField("exitpntpredeposit");
		efExitPntPreDeposit.setVisible(false);
		efExitPntPreCtnPick = segDef.createEntryField("exitpntprectnpick");
		efExitPntPreCtnPick.setVisible(false);
		efAddTrk = segDef.createEntryField("addtrk");
		efAddTrk.setVisible(false);
		efXferLabelLoad = segDef.createEntryField("xferlabelload");
		efXferLabelLoad.setVisible(false);
		efTrackNum = segDef.createEntryField("track_num");
		efTrackNum.setVisible(false);
		efClientId = segDef.createEntryField("client_id");
		efClientId.setVisible(false);
		efClrAssetDtl = segDef.createEntryField("clr_asset_dtl");
		efClrAssetDtl.setVisible(false);
		efLoopTimer = segDef.createEntryField("looptimer");
		efLoopTimer.setVisible(false);
		efAutCmpSng = segDef.createEntryField("autcmpsng");
		efAutCmpSng.setVisible(false);
		efDefUomForGTIN = segDef.createEntryField("defuomforgtin");
		efDefUomForGTIN.setVisible(false);
		efIs3plInstalled = segDef.createEntryField("is3plinstalled");
		efIs3plInstalled.setVisible(false);
		efXferDstId = segDef.createEntryField("xferdstid");
		efXferDstId.setVisible(false);
		efInvAlw = segDef.createEntryField("invalw");
		efInvAlw.setVisible(false);
		efCntBckCmplFlg = segDef.createEntryField("cntbck_cmpl_flg");
		efCntBckCmplFlg.setVisible(false);
		efDocNumAssignmentLevel = segDef.createEntryField("docnumassignmentlevel");
		efDocNumAssignmentLevel.setVisible(false);
		efIdLbl = segDef.createEntryField("idlbl");
		efIdLbl.setVisible(false);
		efInventoryAssetCatEnabled = segDef.createEntryField("inventory_asset_cat_enabled");
		efInventoryAssetCatEnabled.setVisible(false);
		efLoadAttributeEnabled = segDef.createEntryField("load_attribute_enabled");
		efLoadAttributeEnabled.setVisible(false);
		efLoadAttribute1 = segDef.createEntryField("load_attribute1_enabled");
		efLoadAttribute1.setVisible(false);
		efLoadAttribute2 = segDef.createEntryField("load_attribute2_enabled");
		efLoadAttribute2.setVisible(false);
		efLoadAttribute3 = segDef.createEntryField("load_attribute3_enabled");
		efLoadAttribute3.setVisible(false);
		efLoadAttribute4 = segDef.createEntryField("load_attribute4_enabled");
		efLoadAttribute4.setVisible(false);
		efLoadAttribute5 = segDef.createEntryField("load_attribute5_enabled");
		efLoadAttribute5.setVisible(false);
		efInventorySummaryEnabled = segDef.createEntryField("inventory_summary_enabled");
		efInventorySummaryEnabled.setVisible(false);
		efInvDspForceEntryEnabled = segDef.createEntryField("inv_dsp_force_entry_enabled");
		efInvDspForceEntryEnabled.setVisible(false);
		efExitPntStopCmpl = segDef.createEntryField("exitpntstopcmpl");
		efExitPntStopCmpl.setVisible(false);
		efCasIdnFlg = segDef.createEntryField("casidn_flg");
		efCasIdnFlg.setVisible(false);
		efDefPckAttr = segDef.createEntryField("defpckattr");
		efDefPckAttr.setVisible(false);
		efTmpLoc = segDef.createEntryField("tmploc");
		efTmpLoc.setVisible(false);
		efNxtFrm = segDef.createEntryField("nxtfrm");
		efNxtFrm.setVisible(false);
		efOprTyp = segDef.createEntryField("oprtyp");
		efOprTyp.setVisible(false);
		efExitPntCrtnCmpl = segDef.createEntryField("exitpntcrtncmpl");
		efExitPntCrtnCmpl.setVisible(false);
		efBlnCntSngPrtAre = segDef.createEntryField("bln_cnt_sng_prt_are");
		efBlnCntSngPrtAre.setVisible(false);
		efExitPntPostIdentify = segDef.createEntryField("exitpntpostidentify");
		efExitPntPostIdentify.setVisible(false);
		efExitPntMvLstFrmPrcOrd = segDef.createEntryField("exitpntmvlstfrmprcord");
		efExitPntMvLstFrmPrcOrd.setVisible(false);
		efXdkLodNumEnabled = segDef.createEntryField("xdklodnumenabled");
		efXdkLodNumEnabled.setVisible(false);
		efTimerLength = segDef.createEntryField("timerlength");
		efTimerLength.setVisible(false);
		efExitPntRcvDeposit = segDef.createEntryField("exitpntrcvdeposit");
		efExitPntRcvDeposit.setVisible(false);
		efExitPntIdentManfstCrtn = segDef.createEntryField("exitpntidentmanfstcrtn");
		efExitPntIdentManfstCrtn.setVisible(false);
		efExitPntManfstCrtn = segDef.createEntryField("exitpntmanfstcrtn");
		efExitPntManfstCrtn.setVisible(false);
		efCntTyp = segDef.createEntryField("cnttyp");
		efCntTyp.setVisible(false);
		efCasIdntLodFlg = segDef.createEntryField("casidntlod_flg");
		efCasIdntLodFlg.setVisible(false);
		efExitPntMnfstLstCrtNoRd = segDef.createEntryField("exitpntmnfstlstcrtnord");
		efExitPntMnfstLstCrtNoRd.setVisible(false);
		efAllowRcvTrlrChkin = segDef.createEntryField("allowrcvtrlrchkin");
		efAllowRcvTrlrChkin.setVisible(false);
		efLmsInstalled = segDef.createEntryField("lmsinstalled");
		efLmsInstalled.setVisible(false);
		efSplitShipment = segDef.createEntryField("splitshipment");
		efSplitShipment.setVisible(false);
		efVehLodLimit = segDef.createEntryField("veh_lod_limit");
		efVehLodLimit.setVisible(false);
		efDspCustInfo = segDef.createEntryField("dspcstinfo");
		efDspCustInfo.setVisible(false);
		efValSSCCLod = segDef.createEntryField("valsscclod");
		efValSSCCLod.setVisible(false);
		efForceInvDepVisFlg = segDef.createEntryField("forceinvdepvisflg");
		efForceInvDepVisFlg.setVisible(false);
		efExitPntOutTrlrClosed = segDef.createEntryField("exitpntouttrlrclosed");
		efExitPntOutTrlrClosed.setVisible(false);
		efExitPntDockDoorOpr = segDef.createEntryField("exitpntdockdooropr");
		efExitPntDockDoorOpr.setVisible(false);
		efExitPntTrlrPreLdUnld = segDef.createEntryField("exitpnttrlrpreldunld");
		efExitPntTrlrPreLdUnld.setVisible(false);
		efExitPntFstLoadTrlr = segDef.createEntryField("exitpntfstloadtrlr");
		efExitPntFstLoadTrlr.setVisible(false);
		efExitPntFstLoadPick = segDef.createEntryField("exitpntfstloadpick");
		efExitPntFstLoadPick.setVisible(false);
		efIsCustomsInstalled = segDef.createEntryField("iscustomsinstalled");
		efIsCustomsInstalled.setVisible(false);
		// These two names match the column aliases of the customs receiving queries, which fill
		// them only when the customs add-on row exists.
		efAllowPutBeforeDtyProcCmpl = segDef.createEntryField("alwputbefdtypprccmpl");
		efAllowPutBeforeDtyProcCmpl.setVisible(false);
		efAllowCstCnsgnCreateAtRcpt = segDef.createEntryField("alwcstcnsgncreateatrcpt");
		efAllowCstCnsgnCreateAtRcpt.setVisible(false);
		efIsCustomsInstalled = segDef.createEntryField("iscustomsinstalled");
		efIsCustomsInstalled.setVisible(false);
		
		// These names use mixed case, unlike most others in the segment; the lookups in
		// onFormEntry write into them by field reference, not by name.
		efLoadPreparation = segDef.createEntryField("loadPreparation");
		efLoadPreparation.setVisible(false);
		efClsStrategy = segDef.createEntryField("clsStrategy");
		efClsStrategy.setVisible(false);
		efClsOnRfUsrConf = segDef.createEntryField("clsOnRfUsrConf");
		efClsOnRfUsrConf.setVisible(false);
		
		efPrdOvrRcvNone = segDef.createEntryField("prdOvrRcvNone");
		efPrdOvrRcvNone.setVisible(false);
		efShowDstlocInOvrdLoc = segDef.createEntryField("showDstlocInOvrdLoc");
		efShowDstlocInOvrdLoc.setVisible(false);
		// promptforeod has no default written in onFormEntry; it gets a value only when the
		// end-of-day policy query succeeds.
		efPromptForEod = segDef.createEntryField("promptforeod");
		efPromptForEod.setVisible(false);
		// Set to "0" at the start of onFormEntry and to "1" just before the device-load recovery
		// checks near its end.
		efRecoveryMode = segDef.createEntryField("recoveryMode");
		efRecoveryMode.setVisible(false);
		

		// Don't display the Tools menu in this form
		frmMain.unbind(frmMain.getToolsCommand());
		
		// Retrieve the warehouse from the display variables
		whId = display.getVariable("global.wh_id");
		// Retrieve the device code
		devCod = display.getVariable("global.devcod");
		// No display variable is validated here; a missing global simply leaves the cached string
		// as whatever getVariable returns.
		usrId = display.getVariable("global.usr_id");
		// Retrieve the locale from the display variables
		localeId = display.getVariable("global.locale_id");


		
		// Reached only if every createEntryField and getVariable call above returned normally; any
		// exception propagates out of the constructor to the caller.
		log.trace("Succesfully instantiated [" + getClass().getName() + "] form class.");
	
	}

	/**
	 * All policy loading lives in the adapter's onFormEntry, not here; frmMain must already be
	 * built and the adapter attached by the constructor.
	 */
	@Override
	public void run() throws XInvalidState, XInvalidRequest, XInvalidArg, XFailedRequest, XFormAlreadyOnStack {

		//
		// Render the form and go into interact mode
		//
		frmMain.interact();
	}

	
	// The system action class for the "INIT_POLICIES" form
	//
	private class InitPoliciesActions extends CWidgetActionAdapter {

		/**
		 * Runs the whole sequence top to bottom and returns true. Most server calls sit in their
		 * own try block catching MocaException, so one missing policy row does not stop the rest,
		 * but exceptions of other types, for example from a follow-on form's run(), propagate out
		 * of this method.
		 */
		public boolean onFormEntry(IForm frm) throws Exception {
	
			// The initial value from getGlobalMocaResults is never read; rs is set to null before
			// most calls so a failed call leaves it null, which the load-attribute block relies
			// on.
			MocaResults rs		= session.getGlobalMocaResults();
			// Stays 0 unless the reverse explode call throws, in which case it takes that
			// exception's error code and blocks the device_context delete.
			int retStatus 		= 0;
			// These seven strings start empty and are filled from the pipe-delimited
			// serial-capture context value, if one exists for this device and user.
			String stoloc 		= "";
			String prtnum 		= "";
			String new_lodnum	= "";
			String org_lodnum 	= "";
			String orig_subnum 	= "";
			String lodflg		= "";
			String prt_client_id= "";
			// Reused for every follow-on form; each run() returns control here, and the method
			// continues with the next check afterward.
			AFormLogic		newFrm;

		
			log.trace("Starting onFormEntry() action of [" + frmMain.getIdentifier() + "] form");
			
			// Clear all fields
			//
			frmMain.clearForm();
			// The loading message shown here stays up until the resetMessageLine call partway
			// through, after the RFID polling lookup; later lookups run with the line cleared.
			display.beep();
			frmMain.displayMessage("stsLoadingPoliciesWait");
			
			//
			// Check whether the confirm create inventory option is set to Y
			//
			efConfCreateInvFlg.setText("Y");
			
			// Starts as "0"; the recovery section near the end sets it to "1".
			efRecoveryMode.setText("0");
			
			try {
			
				rs = null;
									
				// decode maps rtnum1 = 1 to Y and any other value, null included, to N, so a
				// present row with rtnum1 = 0 turns the Y default into N.
				rs = session.executeDSQL(" [select decode(rtnum1, 1, 'Y', 'N')          conf_create_inv_flg " +
				   "   from poldat_view " +
				   "   where polcod = 'RDTALLOPR' " +
				   "    and polvar = 'MISCELLANEOUS' " +
				   "    and polval = 'CONFIRM-CREATE-INVENTORY' " +
				   "    and wh_id  = '" + whId +"']");
					
				// Only the first row of the result is read, here and in every lookup that follows.
				rs.next();
				
				efConfCreateInvFlg.setText(rs.getString("conf_create_inv_flg"));
					
			} catch (MocaException e) {}
			
			//
			// Disable serial number capture by default
			//
			efCasIdnFlg.setText("0");
			efCasIdntLodFlg.setText("0");
			
			//
			// Show a part's special instructions on its putaway
			// (SPECIAL_INSTRUCTIONS clears the flag once it has shown them)
			//
			display.setVariable("SPECIAL_INSTRUCTIONS.dspflg", "1");
			
			
			//
			// Get device specific RF policy variables
			//
			try {
			
				rs = null;
								
				// A server command rather than bracketed SQL; it receives the device and warehouse
				// as named arguments.
				rs = session.executeDSQL("load rf policies " +
								    "     where devcod = '" + devCod + "' " +
								    "      and wh_id  = '" + whId + "'");
					
				rs.next();
				
				// Written as a display variable instead of a field, so when the command fails the
				// variable keeps whatever value it already had.
				display.setVariable("global.auto_acknowledge", rs.getString("autack"));
				
			} catch (MocaException e) {}
			
			//
			// If a serial number capture left its context on this device,
			// reverse explode the inventory based on that context and
			// then clear the context
			//
			try {
			
				rs = null;
									
				// The dev_varnam literal, with its leading pipe and the space before the closing
				// quote, must match the stored key exactly, and both the inserting and
				// last-updating user must be the current user.
				rs = session.executeDSQL("[select * " +
				   "   from device_context " +
				   "  where devcod = '" + devCod + "'" +
				   "    and wh_id = '" + whId + "'" +
				   "    and dev_varnam = '" + "|ex_org_lodnum|stoloc|prtnum|new_lodnum|prt_client_id|lodflg|orig_subnum| " + "'" +
				   "    and ins_user_id = '" + usrId + "' " +
				   "    and last_upd_user_id = '" + usrId + "']");
					
				rs.next();
				
				// An empty dev_varnam leaves the whole recovery block with nothing done.
				if (rs.getString("dev_varnam").equals("") || rs.getString("dev_varnam") == null) {}
				else
				{
					
					MocaResults invRs	= null;
					// The value is read in the same order as the names in the dev_varnam key. For
					// "|L1|LOC|P1|L2|C1|Y|S1" split gives "", L1, LOC, P1, L2, C1, Y, S1, so index
					// 0 is the empty piece before the leading pipe and index 1 is the original
					// load.
					String [] value = rs.getString("value").split("\\|");
					org_lodnum 			= value[1];
					stoloc				= value[2];
					prtnum 				= value[3];
					new_lodnum			= value[4];
					prt_client_id		= value[5];
					lodflg				= value[6];
					orig_subnum			= value[7];
					
					// The load number is preferred over the sub-load as the lookup key when both
					// are present.
					if (org_lodnum != null && !org_lodnum.isEmpty())
					{
						try {
							
							invRs = null;
												
							invRs = session.executeDSQL(" list inventory " +
									   "   where lodnum = '" + org_lodnum + "'" +
									   "     and wh_id  = '" + whId + "'");
							invRs.next();
							if (orig_subnum == null || orig_subnum.isEmpty())
							{
								// Only an empty sub-load is back-filled, taking the first
								// inventory row of the original load; a sub-load from the context
								// is kept as given.
								orig_subnum = invRs.getString("subnum");
							}
						}
						catch (MocaException e) {}
					}
					else if (orig_subnum != null && !orig_subnum.isEmpty())
					{
						try {
								
							invRs = null;
												
							// Used only when the context carried no original load but did carry a
							// sub-load; it back-fills org_lodnum from the first matching row.
							invRs = session.executeDSQL(" list inventory " +
							   "   where subnum = '" + orig_subnum + "'" +
							   "     and wh_id  = '" + whId + "'");
							invRs.next();
							if (org_lodnum == null || org_lodnum.isEmpty())
							{
								org_lodnum = invRs.getString("lodnum");
							}		
						}
						catch (MocaException e) {}
					}
					// invRs stays null when neither identifier was known or when the lookup call
					// itself threw before assigning, and then the reverse explode is skipped.
					if( invRs != null )
					{
						try {
							
							rs = null;
				
							// Mixes the context values (source location, loads, part, client,
							// lodflg) with attributes from the first inventory row; a null supnum
							// is sent as an empty string instead of the text of a null.
							rs = session.executeDSQL(
										"    process reverse explode for outbound serial number capture" +
										"       where lodlvl = '" + invRs.getString("lodlvl") + "'" +
										"       and ser_lvl = '" + invRs.getString("ser_lvl") + "'" +
										"       and srcloc = '" + stoloc + "'" +
										"       and orig_lodnum = '" + org_lodnum + "'" +
										"       and orig_subnum = '" + orig_subnum + "'" +
										"       and new_lodnum = '" + new_lodnum + "'" +
										"       and prtnum = '" + prtnum + "'" +
										"       and prt_client_id ='" + prt_client_id + "'" +
										"       and invsts = '" + invRs.getString("invsts") + "'" +
										"       and lotnum = '" + invRs.getString("lotnum") + "'" +
										"       and orgcod = '" + invRs.getString("orgcod") + "'" +
										"       and revlvl = '" + invRs.getString("revlvl") + "'" +
										"       and supnum = '" + (invRs.isNull("supnum")?"":invRs.getString("supnum")) + "'" +
										"       and untcas = '" + invRs.getString("untcas") + "'" +
										"       and untpak = '" + invRs.getString("untpak") + "'" +
										"       and lodflg = '" + lodflg + "'" +
										"       and wh_id  = '" + whId + "'");
						} catch (MocaException e) {
							// Any failure is recorded rather than swallowed, so the delete below
							// can be skipped.
							retStatus = e.getErrorCode();
						}
							
						// When the explode fails the context row is left in place, so the same
						// lookup finds it again on the next entry into this form. The delete
						// matches device, warehouse and key but not the user columns.
						if (retStatus == 0)
						{
							try {
								session.executeDSQL("[delete " +
											"   from device_context " +
											"  where devcod = '" + devCod + "' " +
											"   and wh_id    = '" + whId + "' " +
											"   and dev_varnam = '" + "|ex_org_lodnum|stoloc|prtnum|new_lodnum|prt_client_id|lodflg|orig_subnum| " + "']");
							} catch (MocaException e) {}
						}
					}
				}

			} catch (MocaException e) {}
			
			//
			// Check for configured exit point devices
			//
			try {
						
				rs = null;
									
				// A server command returning one row with one integer column per exit point,
				// several with hyphenated names.
				rs = session.executeDSQL("check for configured exit points" +
								    "     where wh_id  = '" + whId + "' " +
								    "      and devcod = '" + devCod + "'");
					
				rs.next();
				
				// Each count is stored as decimal text through Integer.toString; when the command
				// fails, every exit-point field keeps whatever clearForm left.
				efExitPntPreIdentify.setText(Integer.toString(rs.getInt("pre-identify")));
				efExitPntPostIdentify.setText(Integer.toString(rs.getInt("post-identify")));
				efExitPntPreReceive.setText(Integer.toString(rs.getInt("pre-receive")));
				efExitPntPostReceive.setText(Integer.toString(rs.getInt("post-receive")));
				efExitPntRcvDeposit.setText(Integer.toString(rs.getInt("rcv-deposit")));
				efExitPntPrePick.setText(Integer.toString(rs.getInt("pre-pick")));
				efExitPntPostPick.setText(Integer.toString(rs.getInt("post-pick")));
				efExitPntPrePack.setText(Integer.toString(rs.getInt("pre-pack")));
				efExitPntPreDeposit.setText(Integer.toString(rs.getInt("pre-deposit")));
				efExitPntCrtnCmpl.setText(Integer.toString(rs.getInt("crtncmpl")));
				efExitPntMovFrmPrCare.setText(Integer.toString(rs.getInt("movefrmprcare")));
				efExitPntMvLstFrmPrcOrd.setText(Integer.toString(rs.getInt("mvlstfrmprcord")));
				efExitPntDeptOprCare.setText(Integer.toString(rs.getInt("deptoprcare")));
				efExitPntLoadTrlr.setText(Integer.toString(rs.getInt("loadtrlr")));
				efExitPntShipStg.setText(Integer.toString(rs.getInt("shipstg")));
				efExitPntStopCmpl.setText(Integer.toString(rs.getInt("stopcmpl")));
				efExitPntIdentManfstCrtn.setText(Integer.toString(rs.getInt("identmanfstcrtn")));
				efExitPntManfstCrtn.setText(Integer.toString(rs.getInt("manfstcrtn")));
				efExitPntMnfstLstCrtNoRd.setText(Integer.toString(rs.getInt("mnfstlstcrtnord")));
				efExitPntPreCtnPick.setText(Integer.toString(rs.getInt("pre-ctn-pick")));
				efExitPntDockDoorOpr.setText(Integer.toString(rs.getInt("dockdooropr")));
				efExitPntTrlrPreLdUnld.setText(Integer.toString(rs.getInt("trlrpreldunld")));
				efExitPntFstLoadTrlr.setText(Integer.toString(rs.getInt("fstloadtrlr")));
				efExitPntFstLoadPick.setText(Integer.toString(rs.getInt("fst-lod-pck")));
				efExitPntOutTrlrClosed.setText(Integer.toString(rs.getInt("outtrlrclosed")));
					
			} catch (MocaException e) {}
			
			//
			// By default set the previous form field to this form
			//
			efPrvFrm.setText("INIT_POLICIES");
			
			//
			// Is third party logistics installed?
			//
			efIs3plInstalled.setText("N");
			
			try {
			
				rs = null;
				// This result drives the client-id branch further down, so the lookup has to run
				// before it.
				rs = session.executeDSQL(" [select decode(rtnum1, 1, 'Y', 'N')          is3plinstalled " +
						   "   from poldat_view " +
						   "   where polcod = 'THIRD-PARTY-LOGISTICS' " +
						   "     and polvar = 'INSTALLED' " +
						   "     and polval = 'INSTALLED' " +
						   "     and wh_id  = '" + whId + "']");
				
				rs.next();
					
				efIs3plInstalled.setText(rs.getString("is3plinstalled"));
				
			} catch (MocaException e) {}
			
			//
			// Is the inventory summary display enabled for RDT?
			//
			efInventorySummaryEnabled.setText("0");
			try
			{
				// Unlike the decode lookups, this stores rtnum1 as a number rendered to text, for
				// example 1 becomes "1".
				rs = session.executeDSQL(" [select rtnum1 " +
										 "    from poldat_view " + 
										 "   where polcod = 'RDTALLOPR' " +
										 "     and polvar = 'INVSUMDSP' " +
										 "     and polval = 'ENABLED' " +
										 "     and wh_id  = '" + whId + "']");
										 
				 rs.next();
					
				 efInventorySummaryEnabled.setText(Integer.toString(rs.getInt("rtnum1")));
			}
			catch (MocaException e) {}
			
			//
			// Is force entry enabled for the inventory display?
			//
			efInvDspForceEntryEnabled.setText("0");
			try
			{
				// Same pattern as the summary flag, keyed by INVDSP-FORCE-ENTRY; default "0".
				rs = session.executeDSQL("[select rtnum1 " +
										 " from poldat_view " +
										 "where polcod = 'RDTALLOPR' " +
										 "and polvar = 'INVDSP-FORCE-ENTRY' " +
										 "and polval = 'ENABLED' " +
										 "and wh_id  = '" + whId + "']");
					
				 rs.next();
					
				 efInvDspForceEntryEnabled.setText(Integer.toString(rs.getInt("rtnum1")));
			}
			catch (MocaException e) {}
			
			//
			// Should asset details be cleared when flowing to asset identify?
			//
			efClrAssetDtl.setText("0");
			try
			{
				// The polvar filter string has no space before the closing quote, while polval is
				// CLR-ASSET-ENABLED; default "0" when no row matches.
				rs = session.executeDSQL(" [select rtnum1 " +
										 "   from poldat_view " +
										 "  where polcod = 'RDTALLOPR' " +
										 "    and polvar = 'CLR-ASSET-DTL-ON-FLW-TO-ASSET-IDENTIFY'" +
										 "   and polval = 'CLR-ASSET-ENABLED' " +
										 "    and wh_id  = '" + whId + "']");
	   
				rs.next();
				
				efClrAssetDtl.setText(Integer.toString(rs.getInt("rtnum1")));
			}
			catch (MocaException e) {}
			
			//
			// Which load preparation option is configured?
			//
			efLoadPreparation.setText("");
			try
			{
				// rtstr1 is copied as text exactly as stored; an empty default means no load
				// preparation value.
				rs = session.executeDSQL(" [select rtstr1 " +
										 "   from poldat_view " +
										 "  where polcod = 'RDTALLOPR' " +
										 "    and polvar = 'LOAD-PREPARATION'" +
										 "    and polval = 'TRANSFER-INVENTORY' " +
										 "    and wh_id  = '" + whId + "']");
				
				rs.next();
				
				efLoadPreparation.setText(rs.getString("rtstr1"));
			}
			catch (MocaException e) {}
			
			//
			// Is asset tracking enabled for the inventory category 
			// for this warehouse?
			//
			efInventoryAssetCatEnabled.setText("0");
			try
			{
				rs = null;
				// A server command keyed by asset category INV; its ena_flg column is copied as
				// text.
				rs = session.executeDSQL(" check asset category enabled configuration " +
						    "    where asset_cat = 'INV' " +
						    "    and wh_id = '" + whId + "' ");

				rs.next();
				efInventoryAssetCatEnabled.setText(rs.getString("ena_flg"));
			}
			catch (MocaException e) {}
			
			//
			// Which load attributes are enabled?
			//
			efLoadAttributeEnabled.setText("0");
			try
			{
				rs = null;
				// Only the call sits inside the try; rs was nulled beforehand so that a failed
				// command can be detected by the null check below.
				rs = session.executeDSQL("get load attribute configurations " +
										 "    where wh_id = '" + whId + "' ");
			}
			catch (MocaException e) {}

			// Skipping on null keeps the per-attribute fields from being read when the command
			// failed.
			if (rs != null)
			{
				rs.next();
				// Each of the five named flags is copied as text into its own hidden field.
				efLoadAttribute1.setText(rs.getString("load_attr1_ena_flg"));
				efLoadAttribute2.setText(rs.getString("load_attr2_ena_flg"));
				efLoadAttribute3.setText(rs.getString("load_attr3_ena_flg"));
				efLoadAttribute4.setText(rs.getString("load_attr4_ena_flg"));
				efLoadAttribute5.setText(rs.getString("load_attr5_ena_flg"));
				// Scans the first five result columns by position and copies the text of the first
				// one that reads as true into the summary flag, then stops; if none reads as true,
				// the flag ends as "0".
				for (int i = 0; i < 5; i++)
				{
					if (rs.getBoolean(i))
					{
						efLoadAttributeEnabled.setText(rs.getString(i));
						break;
					}
					else 
					{
						efLoadAttributeEnabled.setText("0"); 
					}
				}
			}
			
			//
			// Is asset tracking enabled for sub-loads?
			//
			efSubloadAssetCatEnabled.setText("0");
			try
			{
				rs = null;
				// Keyed by ASSET-TRACKING and ENABLE_SUB_ASSETS; default "0".
				rs = session.executeDSQL(" [ select rtnum1 " +
										 "  from poldat_view " + 
										 " where polcod = 'ASSET-TRACKING' " +
										 "  and polvar = 'ENABLE_SUB_ASSETS' " +
										 "  and polval = 'ENABLED' " +
										 "  and wh_id  = '" + whId + "']");
				
				rs.next();
				
				efSubloadAssetCatEnabled.setText(Integer.toString(rs.getInt("rtnum1")));
			}
			catch (MocaException e) {}

			//
			// What is the load limit for the user's vehicle type?
			//
			efVehLodLimit.setText("0");
			try
			{
				rs = null;
				// Uses executeCommand instead of executeDSQL, and takes the vehicle type from the
				// LOGIN_WORK_INFO.vehtyp display variable at call time; default limit "0".
				rs = session.executeCommand("[select veh_lod_limit " +
											" from vehtyp " +
										    "where vehtyp_id = '" + display.getVariable("LOGIN_WORK_INFO.vehtyp")+ "']");
												
				rs.next();
				efVehLodLimit.setText(Integer.toString(rs.getInt("veh_lod_limit")));
			}
			catch (MocaException e) {}
			
			//
			// Should SSCC load numbers be validated?
			//
			efValSSCCLod.setText("0");
			try
			{
				rs = null;
				// A server command returning a cached policy row rather than a direct poldat_view
				// query; rtnum1 is stored as a number rendered to text.
				rs = session.executeDSQL(" get cached policy " +
										 "   where polcod = 'IDENTIFY' " +
										 "   and polvar = 'MISCELLANEOUS' " +
										 "   and wh_id  = '" + whId + "' " +
										 "   and polval = '" + "VALIDATE-SSCC-LOAD" + "' ");
				rs.next();
					
				efValSSCCLod.setText(Integer.toString(rs.getInt("rtnum1")));
			}
			catch (MocaException e) {}
			
			//
			// Should customer information be displayed while picking?
			//
			efDspCustInfo.setText("N");
			try
			{
				rs = null;
				
				// This lookup alone traces the error code on failure; the N default still stands.
				rs = session.executeDSQL("[select decode(rtnum1, 1, 'Y', 'N') dspcstinfo " +
										 "   from poldat_view " +
										 "  where polcod = 'RDTALLOPR' " +
										 "   and polvar = 'MISCELLANEOUS' " +
										 "   and polval = 'DISPLAY-CUST-INFO-PICKING' " +
										 "   and wh_id  = '" + whId + "']");
										 
				rs.next();
					
				efDspCustInfo.setText(rs.getString("dspcstinfo"));
			}
			catch (MocaException e) {log.trace("Exception Error Code: " + e.getErrorCode());}
			
			
			//
			// Are assignment filters enabled for this warehouse?
			//
			efAssignFltr.setText("N");
			try
			{
				rs = null;
				
				// The catch clause inside the command string names an error code for the server
				// command itself; the Java catch still handles any MocaException that escapes.
				rs = session.executeDSQL(" [select decode(rtnum1, 1, 'Y', 'N') assign_fltr " +
								   "  from poldat_view " +
								   " where polcod = 'RDTALLOPR' " +
								   "  and polvar = 'MISCELLANEOUS' " +
								   "  and polval = 'ASSIGNMENT-FILTERS-ENABLED' " +
								   "  and wh_id  = '" + whId + "'] catch(-1403)");
				rs.next();
				
				efAssignFltr.setText(rs.getString("assign_fltr"));
			}
			catch (MocaException e) {}
			
			//
			// Is the Labor Management system installed?
			//
			efLmsInstalled.setText("N");
			
			try
			{
				rs = null;
				
				// Keyed by LABOR-MANAGEMENT-SYSTEM / INSTALLED; decode gives Y only for rtnum1 =
				// 1.
				rs = session.executeDSQL(" [select decode(rtnum1, 1, 'Y', 'N') lmsinstalled" +
								   "  from poldat_view" +
								   " where polcod = 'LABOR-MANAGEMENT-SYSTEM'" +
								   "  and polvar = 'INSTALLED'" +
								   "  and wh_id  = '" + whId + "'" +
								   "  and polval = '" + "INSTALLED" + "']"); 
				
				rs.next();
					
				efLmsInstalled.setText(rs.getString("lmsinstalled"));
			}
			catch (MocaException e) {}
			
			//
			// Does the count mode for single part areas need to be retrieved?
			//
			efBlnCntSngPrtAre.setText("1");
			try
			{
				rs = null;
							 
				// Default is "1" here, unlike most numeric flags, so a missing row counts as the
				// mode being on.
				rs = session.executeDSQL(" [select rtnum1 " +
								   "  from poldat_view " +
								   " where polcod = 'CYCLE-COUNTING' " +
								   "  and polvar = 'MISCELLANEOUS' " +
								   "  and wh_id  = '" + whId + "'" +
								   "  and polval = '" + "COUNT-MODE-IN-SNG-PART-AREAS" + "']"); 
				 
				rs.next();
					
				efBlnCntSngPrtAre.setText(Integer.toString(rs.getInt("rtnum1")));
			}
			catch (MocaException e) {}
		
			//
			// Does the count mode for multiple part areas need to be retrieved?
			//
			efBlnCntMulPrtAre.setText("1");
			try
			{
				rs = null;
				
				// Same as the single-part lookup, keyed by COUNT-MODE-IN-MUL-PART-AREAS with
				// default "1".
				rs = session.executeDSQL(" [select rtnum1 " +
								   "  from poldat_view " +
								   " where polcod = 'CYCLE-COUNTING' " +
								   "  and polvar = 'MISCELLANEOUS' " +
								   "  and wh_id  = '" + whId + "'" +
								   "  and polval = '" + "COUNT-MODE-IN-MUL-PART-AREAS" + "']"); 
				rs.next();
					
				efBlnCntMulPrtAre.setText(Integer.toString(rs.getInt("rtnum1")));
			}
			catch (MocaException e) {}
		
			//
			// Does the auto-complete auto count complete policy need to be retrieved?
			//
			efAutCmpSng.setText("N");
			try
			{
				rs = null;
				
				// Y only when rtnum1 = 1; default N.
				rs = session.executeDSQL(" [select decode(rtnum1, 1, 'Y', 'N') autcmpsng " +
								   "  from poldat_view " +
								   " where polcod = 'CYCLE-COUNTING' " +
								   "  and polvar = 'MISCELLANEOUS' " +
								   "  and wh_id  = '" + whId + "'" +
								   "  and polval = '" + "AUTO-COMPLETE-IN-SNG-PART-AREA" + "']"); 
				
				rs.next();
					
				efAutCmpSng.setText(rs.getString("autcmpsng"));
			}
			catch (MocaException e) {}
			
			//
			// Does the load number assignment facility need to be queried?
			//
			efLodMin.setText("1");
			// The defaults 1 and 30 stand only if the query fails; on success both bounds come
			// from the same row, for example rtnum1 = 10 and rtnum2 = 20 give "10" and "20".
			efLodMax.setText(Integer.toString(30));
			try
			{
				rs = null;
				
				rs = session.executeDSQL(" [select rtnum1, " +
								   "         rtnum2 " +
								   "  from poldat_view " +
								   " where polcod = 'IDENTIFY' " +
								   "  and polvar = 'MISCELLANEOUS' " +
								   "  and wh_id  = '" + whId + "'" +
								   "  and polval = '" + "LODNUM-MIN-AND-MAX" + "']"); 
				
				rs.next();
					
				efLodMin.setText(Integer.toString(rs.getInt("rtnum1")));
				efLodMax.setText(Integer.toString(rs.getInt("rtnum2")));
			}
			catch (MocaException e) {}
		
			//
			// Does the receiving form support the creation of multiple 
			// trucks in the same task? The same policy also holds the
			// status for added trucks.
			//
			efAddTrk.setText("N");
			try
			{
				rs = null;
			
				// The decode output is aliased back to rtnum1, so getString("rtnum1") reads Y or N
				// rather than the number.
				rs = session.executeDSQL(" [select decode(rtnum1, 1, 'Y', 'N') rtnum1, " +
						   "         rtstr2 " +
						   "  from poldat_view " +
						   " where polcod = 'RDTALLOPR' " +
						   "  and polvar = 'MISCELLANEOUS' " +
						   "  and wh_id = '" + whId + "'" +
						   "  and polval = '" + "CREATE-TRUCKS" + "']"); 
			
				rs.next();
					
				// Both fields are written only when the query succeeds; the status keeps its
				// cleared value otherwise.
				efAddTrk.setText(rs.getString("rtnum1"));
					
				efAddSts.setText(rs.getString("rtstr2"));
			}
			catch (MocaException e) {}
			
			// Covers both a failed lookup and an empty rtstr2, so the status field is never left
			// empty.
			if (efAddSts.getText().isEmpty())
				efAddSts.setText("EX");
			

			//
			// Does the receiving form support pallet receiving with 
			// invoice tracking?
			//
			efInvRcv.setText("N");
			try
			{
				rs = null;
			
				// Y only for rtnum1 = 1; default N.
				rs = session.executeDSQL(" [select decode(rtnum1, 1, 'Y', 'N') invrcv " +
						   "  from poldat_view " +
						   " where polcod = 'RDTALLOPR' " +
						   "  and polvar = 'MISCELLANEOUS' " +
						   "  and wh_id  = '" + whId + "'" +
						   "  and polval = '" + "INVOICE-RECEIVING" + "']"); 
			
				rs.next();
					
				efInvRcv.setText(rs.getString("invrcv"));
			}
			catch (MocaException e) {}

			//
			// Does the trucking operator allow unexpected part receipts?
			//
			efInvAlw.setText("N");
			try
			{
				rs = null;
			
				// Tests the string column rtstr1 against 'Y' instead of a numeric rtnum1; any
				// other text or null gives N.
				rs = session.executeDSQL(" [select decode(rtstr1, 'Y', 'Y', 'N') invalw " +
						   "  from poldat_view " +
						   " where polcod = 'RCVTRKOPR' " +
						   "  and polvar = 'MISCELLANEOUS' " +
						   "  and wh_id  = '" + whId + "'" +
						   "  and polval = '" + "ALLOW-UNEXPECTED-PART" + "']"); 
			
				rs.next();
					
				efInvAlw.setText(rs.getString("invalw"));
			}
			catch (MocaException e) {}

			//
			// Does label printing need to be enabled after receipt identification?
			//
			efIdLbl.setText("N");
			try
			{
				rs = null;
			
				// Y only when rtnum1 = 1; default N.
				rs = session.executeDSQL(" [select decode(rtnum1, 1, 'Y', 'N') idlbl " +
								   "  from poldat_view " +
								   " where polcod = 'RDTALLOPR' " +
								   "  and polvar = 'MISCELLANEOUS' " +
								   "  and wh_id  = '" + whId + "'" +
								   "  and polval = '" + "LABELS-AFTER-IDENTIFY" + "']"); 
			
				rs.next();
					
				efIdLbl.setText(rs.getString("idlbl"));
			}
			catch (MocaException e) {}
			
			//
			// Does label printing need to be enabled after an undirected load pick?
			//
			efLblLodUnd.setText("N");
			try
			{
				rs = null;
			
				// Keyed by LABEL-LOAD-AFTER-UNDIR-PICK; default N.
				rs = session.executeDSQL(" [select decode(rtnum1, 1, 'Y', 'N') lbllodund " +
										"  from poldat_view " +
										" where polcod = 'RDTALLOPR' " +
										"  and polvar = 'MISCELLANEOUS' " +
										"  and wh_id  = '" + whId + "'" +
										"  and polval = '" + "LABEL-LOAD-AFTER-UNDIR-PICK" + "']"); 
			
				rs.next();
					
				efLblLodUnd.setText(rs.getString("lbllodund"));
			}
			catch (MocaException e) {}			
			
			//
			// Is the work reference field on the pickup form enabled?
			//
			efPckWrkRef.setText("Y");
			try
			{
				rs = null;
			
				// Default Y, so only a present row with rtnum1 other than 1 turns it off.
				rs = session.executeDSQL(" [select decode(rtnum1, 1, 'Y', 'N') pckwrkref " +
						   "  from poldat_view " +
						   " where polcod = 'RDTALLOPR' " +
						   "  and wh_id  = '" + whId + "'" +
						   "  and polvar = '" + "MISCELLANEOUS" + "'" +
						   "  and polval = '" + "PICKUP-FORM-WRKREF-ENABLED" + "']"); 
			
				rs.next();
					
				efPckWrkRef.setText(rs.getString("pckwrkref"));
			}
			catch (MocaException e) {}
			
			//
			// Is the destination load enabled on the pickup form?
			//
			efPckDstLod.setText("Y");
			try
			{
				rs = null;
			
				// Same opt-out pattern as the work reference flag: default Y, N only from a row.
				rs = session.executeDSQL(" [select decode(rtnum1, 1, 'Y', 'N') pckdstlod " +
						   "  from poldat_view " +
						   " where polcod = 'RDTALLOPR' " +
						   "  and wh_id  = '" + whId + "'" +
						   "  and polvar = '" + "MISCELLANEOUS" + "'" +
						   "  and polval = '" + "PICKUP-FORM-DEST-ENABLED" + "']"); 
			
				rs.next();
					
				efPckDstLod.setText(rs.getString("pckdstlod"));
			}
			catch (MocaException e) {}

			//
			// Is the destination identifier enabled for transfers?
			//
			efXferDstId.setText("1");
			try
			{
				rs = null;
			
				// rtnum1 is read with getString here, not getInt, so the field gets the text the
				// server returns for the number.
				rs = session.executeDSQL(" [select rtnum1 " +
						   "  from poldat_view " +
						   " where polcod = 'RDTALLOPR' " +
						   "  and polvar = 'TRANSFER' " +
						   "  and wh_id  = '" + whId + "'" +
						   "  and polval = '" + "DST-ID-ENABLED" + "']"); 
			
				rs.next();
					
				efXferDstId.setText(rs.getString("rtnum1"));
			}
			catch (MocaException e) {}
		
			//
			// Is load labeling enabled for transfers?
			//
			efXferLabelLoad.setText("1");
			try
			{
				rs = null;
			
				// Same getString read of rtnum1, with default "1".
				rs = session.executeDSQL(" [select rtnum1 " +
						   "  from poldat_view " +
						   " where polcod = 'RDTALLOPR' " +
						   "  and polvar = 'TRANSFER' " +
						   "  and wh_id  = '" + whId + "'" +
						   "  and polval = '" + "LABEL-LOAD" + "']"); 
			
				rs.next();
					
				efXferLabelLoad.setText(rs.getString("rtnum1"));
			}
			catch (MocaException e) {}
			
			//
			// Does the transfer allow merge on deposit?
			//
			efXferMergeOnDep.setText("1");
			try
			{
				rs = null;
			
				// Same getString read of rtnum1 for MERGE-ON-DEPOSIT, with default "1".
				rs = session.executeDSQL(" [select rtnum1 " +
						   "  from poldat_view " +
						   " where polcod = 'RDTALLOPR' " +
						   "  and polvar = 'TRANSFER' " +
						   "  and wh_id  = '" + whId + "'" +
						   "  and polval = '" + "MERGE-ON-DEPOSIT" + "']"); 
			
				rs.next();
					
				efXferMergeOnDep.setText(rs.getString("rtnum1"));
			}
			catch (MocaException e) {}
			
			//
			// Get label text for the merge on deposit prompt
			//
			efLblMrgMod.setText("mrg");
			
			try
			{
				rs = null;
			
				// Fetches the localized label from the message text table for the cached locale;
				// the literal default stands when no text exists for it.
				rs = session.executeDSQL("   get mls text " +
						    "  where mls_id    = 'lblMergeDep' " +
						    "   and locale_id = '" + localeId + "' " +
						    "   and vartn     = 'RF' " +
						    "   and prod_id   = 'WM'" );
			
				rs.next();
					
				efLblMrgMod.setText(rs.getString("mls_text"));
			}
			catch (MocaException e) {}
			
			//
			// Get label text for the transfer on deposit prompt
			//
			efLblXfrMod.setText("xfr");
			
			try
			{
				rs = null;
					
				// Same text lookup for lblXferDep; default "xfr".
				rs = session.executeDSQL("   get mls text " +
						    "  where mls_id    = 'lblXferDep' " +
						    "   and locale_id = '" + localeId + "' " +
						    "   and vartn     = 'RF' " +
						    "   and prod_id   = 'WM'" );
					
				rs.next();
					
				efLblXfrMod.setText(rs.getString("mls_text"));
			}
			catch (MocaException e) {}
			
			//
			// Is canceling picks by work reference enabled?
			//
			efCanPckInp.setText("N");
			try
			{
				rs = null;
			
				// Y only for rtnum1 = 1; default N.
				rs = session.executeDSQL(" [select decode(rtnum1, 1, 'Y', 'N') canpckinp " +
						   "  from poldat_view " +
						   " where polcod = 'RDTALLOPR' " +
						   "  and polvar = 'MISCELLANEOUS' " +
						   "  and wh_id  = '" + whId + "'" +
						   "  and polval = '" + "CANCEL-PICK-WRKREF-ENABLED" + "']");
			
				rs.next();
					
				efCanPckInp.setText(rs.getString("canpckinp"));
			}
			catch (MocaException e) {}
			
			
			//
			// Which form should follow case confirmation?
			//
			efCasCnfNxtFrm.setText("");
			try
			{
				rs = null;
			
				// rtstr1 is taken as a form name as stored; an empty default means none
				// configured.
				rs = session.executeDSQL(" [select rtstr1 " +
						   "  from poldat_view " +
						   " where polcod = 'RDTALLOPR' " +
						   "  and polvar = 'MISCELLANEOUS' " +
						   "  and wh_id  = '" + whId + "'" +
						   "  and polval = '" + "CASE-CONFIRM-FORM-AFTER-CMP" + "']"); 
			
				rs.next();
					
				efCasCnfNxtFrm.setText(rs.getString("rtstr1"));
			}
			catch (MocaException e) {}

			
			//
			//  Get whether transfer form should inquire by work reference
			//
			efTransferByWrkRef.setText("Y");
			try
			{
				rs = null;
			
				// Default Y; a present row with rtnum1 other than 1 turns it to N.
				rs = session.executeDSQL(" [select decode(rtnum1, 1, 'Y', 'N') transferbywrkref " +
						   "  from poldat_view " +
						   " where polcod = 'RDTALLOPR' " +
						   "  and polvar = 'MISCELLANEOUS' " +
						   "  and wh_id  = '" + whId + "'" +
						   "  and polval = '" + "TRANSFER-WRKREF-ENABLED" + "']"); 
			
				rs.next();
					
				efTransferByWrkRef.setText(rs.getString("transferbywrkref"));
			}
			catch (MocaException e) {}


			//
			// Get whether the deposit form should inquire by load number
			//
			efDepositByLodNum.setText("Y");
			try
			{
				rs = null;
			
				// Default Y, with the same opt-out decode as the transfer flag.
				rs = session.executeDSQL(" [select decode(rtnum1, 1, 'Y', 'N') depositbylodnum " +
						   "  from poldat_view " +
						   " where polcod = 'RDTALLOPR' " +
						   "  and polvar = 'MISCELLANEOUS' " +
						   "  and wh_id  = '" + whId + "'" +
						   "  and polval = '" + "DEPOSIT-LODNUM-ENABLED" + "']"); 
			
				rs.next();
					
				efDepositByLodNum.setText(rs.getString("depositbylodnum"));
			}
			catch (MocaException e) {}
			
			//
			// Are default picking attributes enabled?
			//
			efDefPckAttr.setText("N");
			try
			{
				rs = null;
			
				// Y only when rtnum1 = 1; default N.
				rs = session.executeDSQL(" [select decode(rtnum1, 1, 'Y', 'N') defpckattr " +
						   "  from poldat_view " +
						   " where polcod = 'RDTALLOPR' " +
						   "  and polvar = 'MISCELLANEOUS' " +
						   "  and wh_id  = '" + whId + "'" +
						   "  and polval = '" + "DEFAULT-PICKING-ATTRIBUTES" + "']"); 
			
				rs.next();
					
				efDefPckAttr.setText(rs.getString("defpckattr"));
			}
			catch (MocaException e) {}
			
			//
			// Should the form display the sub-UCC field when depositing inventory?
			//
			efDspSubUcc.setText("N");
			try
			{
				rs = null;
			
				// Y only when rtnum1 = 1; default N.
				rs = session.executeDSQL(" [select decode(rtnum1, 1, 'Y', 'N') dspsubucc " +
						   "  from poldat_view " +
						   " where polcod = 'RDTALLOPR' " +
						   "  and polvar = 'MISCELLANEOUS' " +
						   "  and wh_id  = '" + whId + "'" +
						   "  and polval = '" + "DISPLAY-DEPOSIT-SUBUCC-IDENTIFIER" + "']"); 
			
				rs.next();
					
				efDspSubUcc.setText(rs.getString("dspsubucc"));
			}
			catch (MocaException e) {}

			
			//
			// Should the user be prompted to confirm the deposit
			// of a P&D load?
			//
			efPromptPdDep.setText("Y");
			try
			{
				rs = null;
			
				// Default Y, so the confirmation prompt stays on unless a row says otherwise.
				rs = session.executeDSQL(" [select decode(rtnum1, 1, 'Y', 'N') promptpddep " +
						   "  from poldat_view " +
						   " where polcod = 'RDTALLOPR' " +
						   "  and polvar = 'MISCELLANEOUS' " +
						   "  and wh_id  = '" + whId + "'" +
						   "  and polval = '" + "CONFIRM-PD-LOAD-DEPOSIT" + "']");
			
				rs.next();
					
				efPromptPdDep.setText(rs.getString("promptpddep"));
			}
			catch (MocaException e) {}
			
			//
			// Should the load number be captured when crossdocking?
			//
			efXdkLodNumEnabled.setText("N");
			try
			{
				rs = null;
			
				// Y only when rtnum1 = 1; default N.
				rs = session.executeDSQL(" [select decode(rtnum1, 1, 'Y', 'N') xdklodnumenabled " +
						   "  from poldat_view " +
						   " where polcod = 'RDTALLOPR' " +
						   "  and polvar = 'MISCELLANEOUS' " +
						   "  and wh_id  = '" + whId + "'" +
						   "  and polval = '" + "CROSSDOCK-LODNUM-ENABLED" + "']"); 
			
				rs.next();
					
				efXdkLodNumEnabled.setText(rs.getString("xdklodnumenabled"));
			}
			catch (MocaException e) {}
			
			
			
			// This and the next two lookups read the LOADING group (AUTO-CLOSE-TRAILER,
			// AUTO-DISPATCH-TRAILER, AUTO-COMPLETE-STOP), each storing rtnum1 as text with default
			// "0".
			efAutoCloseTrailer.setText("0");
			try
			{
				rs = null;
			
				rs = session.executeDSQL(" [select rtnum1 " +
						   "  from poldat_view " +
						   " where polcod = 'RDTALLOPR' " +
						   "  and polvar = 'LOADING' " +
						   "  and wh_id  = '" + whId + "'" +
						   "  and polval = '" + "AUTO-CLOSE-TRAILER" + "']"); 
			
				rs.next();
					
				efAutoCloseTrailer.setText(Integer.toString(rs.getInt("rtnum1")));
			}
			catch (MocaException e) {}
			
			// Dispatch flag from the same LOADING group; independent of the close flag above.
			efAutoDispatchTrailer.setText("0");
			try
			{
				rs = null;
			
				rs = session.executeDSQL(" [select rtnum1 " +
						   "  from poldat_view " +
						   " where polcod = 'RDTALLOPR' " +
						   "  and polvar = 'LOADING' " +
						   "  and wh_id  = '" + whId + "'" +
						   "  and polval = '" + "AUTO-DISPATCH-TRAILER" + "']"); 
			
				rs.next();
					
				efAutoDispatchTrailer.setText(Integer.toString(rs.getInt("rtnum1")));
			}
			catch (MocaException e) {}
			
			// Stop-completion flag from the LOADING group; default "0".
			efAutoCompleteStop.setText("0");
			try
			{
				rs = null;
			
				rs = session.executeDSQL(" [select rtnum1 " +
						   "  from poldat_view " +
						   " where polcod = 'RDTALLOPR' " +
						   "  and polvar = 'LOADING' " +
						   "  and wh_id = '" + whId + "'" +
						   "  and polval = '" + "AUTO-COMPLETE-STOP" + "']"); 
			
				rs.next();
					
				efAutoCompleteStop.setText(Integer.toString(rs.getInt("rtnum1")));
			}
			catch (MocaException e) {}
			
			//
			// How many documents need to be entered and tracked for paperwork?
			//
			efDocNumRqdForPaperwork.setText("0");
			try
			{
				rs = null;
			
				// Stores the required document count from rtnum1 as decimal text; default "0".
				rs = session.executeDSQL(" [select rtnum1 " +
						   "  from poldat_view " +
						   " where polcod = 'SHIPPING' " +
						   "  and polvar = 'MISCELLANEOUS' " +
						   "  and wh_id  = '" + whId + "'" +
						   "  and polval = '" + "DOCNUM-REQUIRED-FOR-PAPERWORK" + "']"); 
			
				rs.next();
					
				efDocNumRqdForPaperwork.setText(Integer.toString(rs.getInt("rtnum1")));
			}
			catch (MocaException e) {}
			
			// The default stands only when the DOCNUM-ASSIGNMENT-LEVELS row cannot be read;
			// otherwise rtstr1 replaces it as stored.
			efDocNumAssignmentLevel.setText("qq");
			try
			{
				rs = null;
			
				rs = session.executeDSQL(" [select rtstr1 " +
						   "  from poldat_view " +
						   " where polcod = 'SHIPPING' " +
						   "  and polvar = 'MISCELLANEOUS' " +
						   "  and wh_id  = '" + whId + "'" +
						   "  and polval = '" + "DOCNUM-ASSIGNMENT-LEVELS" + "']"); 
			
				rs.next();
					
				efDocNumAssignmentLevel.setText(rs.getString("rtstr1"));
			}
			catch (MocaException e) {}
			
			//
			// Should the load form prompt for a document number?
			//
			efCaptureDocNum.setText("0");
			try
			{
				rs = null;
			
				// rtnum1 as text; default "0".
				rs = session.executeDSQL(" [ select rtnum1 " +
								   " from poldat_view " +
								   "where polcod = 'RDTALLOPR' " +
								   " and polvar = 'LOADING' " +
								   " and wh_id  = '" + whId + "'" +
								   " and polval = '" + "CAPTURE-DOCUMENT-NUMBER" + "']"); 
			
				rs.next();
					
				efCaptureDocNum.setText(Integer.toString(rs.getInt("rtnum1")));
			}
			catch (MocaException e) {}
		
			 
			//
			// Does this warehouse allow splitting of the same
			// shipment across multiple trucks?
			//
			efSplitShipment.setText("0");
			try
			{
				rs = null;
			
				// rtnum1 as text; default "0".
				rs = session.executeDSQL(" [select rtnum1 " +
						   "  from poldat_view " +
						   " where polcod = 'SHIPPING' " +
						   "  and polvar = 'MISCELLANEOUS' " +
						   "  and wh_id  = '" + whId + "'" +
						   "  and polval = '" + "ALLOW-LTL-SHIPMENT-SPLIT" + "']"); 
			
				rs.next();
					
				efSplitShipment.setText(Integer.toString(rs.getInt("rtnum1")));
			}
			catch (MocaException e) {}
			
			//
			// Is reversing receipts allowed even after the
			// receipt is closed?
			//
			efAllowRvsAfterClosed.setText("0");
			try
			{
				rs = null;
			
				// Keyed by RECEIVE-INVENTORY / UNDO-RECEIPTS; default "0".
				rs = session.executeDSQL(" [select rtnum1 " +
						   "  from poldat_view " +
						   " where polcod = 'RECEIVE-INVENTORY' " +
						   "  and wh_id  = '" + whId + "'" +
						   "  and polvar = '" + "UNDO-RECEIPTS" + "'" +
						   "  and polval = '" + "ALLOW-REVERSE-AFTER-CLOSE" + "']"); 
			
				rs.next();
					
				efAllowRvsAfterClosed.setText(Integer.toString(rs.getInt("rtnum1")));
			}
			catch (MocaException e) {}
			
			//
			// Is receiving trailer check in allowed?
			//
			efAllowRcvTrlrChkin.setText("0");
			try
			{
				rs = null;
			
				// rtnum1 as text; default "0".
				rs = session.executeDSQL(" [select rtnum1 " +
						   "  from poldat_view " +
						   " where polcod = 'RDTALLOPR' " +
						   "  and polvar = 'MISCELLANEOUS' " +
						   "  and wh_id  = '" + whId + "'" +
						   "  and polval = '" + "ALLOW-RCV-TRLR-CHECKIN" + "']"); 
			
				rs.next();
					
				efAllowRcvTrlrChkin.setText(Integer.toString(rs.getInt("rtnum1")));
			}
			catch (MocaException e) {}
			
			
			//
			// Is automatically dropping inventory at all locations
			// within a zone enabled?
			//
			efPcknPassAutoDrpWkZon.setText("0");
			try
			{
				rs = null;
			
				// Keyed by the CLUSTER-PICK group, like the auto-drop location lookup further
				// down; default "0".
				rs = session.executeDSQL(" [select rtnum1 " +
						   "  from poldat_view " +
						   " where polcod = 'RDTALLOPR' " +
						   "  and polvar = 'CLUSTER-PICK' " +
						   "  and wh_id  = '" + whId + "'" +
						   "  and polval = '" + "PICK-N-PASS-AUTO-DROP-WRKZON" + "']"); 
			
				rs.next();
					
				efPcknPassAutoDrpWkZon.setText(Integer.toString(rs.getInt("rtnum1")));
			}
			catch (MocaException e) {}
		
			//
			// Should the cluster pick form show a message to continue
			// in the next zone?
			//
			efMsgContNxtZon.setText("0");
			try
			{
				rs = null;
			
				// CLUSTER-PICK group again; default "0".
				rs = session.executeDSQL(" [select rtnum1 " +
						   "  from poldat_view " +
						   " where polcod = 'RDTALLOPR' " +
						   "  and polvar = 'CLUSTER-PICK' " +
						   "  and wh_id  = '" + whId + "'" +
						   "  and polval = '" + "MSG-CONTINUE-NEXT-ZONE" + "']"); 
			
				rs.next();
					
				efMsgContNxtZon.setText(Integer.toString(rs.getInt("rtnum1")));
			}
			catch (MocaException e) {}
			
			//
			// Should a message be shown to continue with the next
			// count batch?
			//
			efMsgNxtCntBat.setText("0");
			try
			{
				rs = null;
			
				// Stored under the CYCLE-COUNTING code, not RDTALLOPR; default "0".
				rs = session.executeDSQL(" [select rtnum1 " +
						   "  from poldat_view " +
						   " where polcod = 'CYCLE-COUNTING' " +
						   "  and polvar = 'MISCELLANEOUS' " +
						   "  and wh_id  = '" + whId + "'" +
						   "  and polval = '" + "MSG-CONTINUE-NEXT-CNTBAT" + "']"); 
			
				rs.next();
					
				efMsgNxtCntBat.setText(Integer.toString(rs.getInt("rtnum1")));
			}
			catch (MocaException e) {}
			
			//
			// Is the pallet control application installed?  
			//
			efIsPalletCtlInstalled.setText("0");
			try
			{
				rs = null;
			
				// rtnum1 of the pallet-control INSTALLED row; default "0".
				rs = session.executeDSQL(" [select rtnum1 " +
								   " from poldat_view " +
								   "where polcod = 'PALLETCTL' " +
								   " and polvar = 'INSTALLED' " +
								   " and polval = 'INSTALLED' " +
								   " and wh_id  = '" + whId + "']");
			
				rs.next();
					
				efIsPalletCtlInstalled.setText(Integer.toString(rs.getInt("rtnum1")));
			}
			catch (MocaException e) {}
			
			//
			// Is the single scan load form policy enabled?  
			//
			efIsSglScnLodEnabled.setText("0");
			try
			{
				rs = null;
			
				// Keyed by SINGLE-SCAN-LOADING under the LOADING group; default "0".
				rs = session.executeDSQL(" [select rtnum1 " +
								   " from poldat_view " +
								   "where polcod = 'RDTALLOPR' " +
								   " and polvar = 'LOADING' " +
								   " and polval = 'SINGLE-SCAN-LOADING' " +
								   " and wh_id  = '" + whId + "']");
			
				rs.next();
					
				efIsSglScnLodEnabled.setText(Integer.toString(rs.getInt("rtnum1")));
			}
			catch (MocaException e) {}
			
			//
			// Is stackability enabled for pallet control?
			// 
			efPalCtlStackabilityFactor.setText("0");
			try
			{
				rs = null;
			
				// Reads rtnum1 of ENABLE-STACKABILITY into the stackability field; default "0".
				rs = session.executeDSQL(" [select rtnum1 " +
								   " from poldat_view " +
								   "where polcod = 'PALLETCTL' " +
								   " and polvar = 'CONFIGURATION' " +
								   " and polval = 'ENABLE-STACKABILITY' " +
								   " and wh_id  = '" + whId + "']");
			
				rs.next();
					
				efPalCtlStackabilityFactor.setText(Integer.toString(rs.getInt("rtnum1")));
			}
			catch (MocaException e) {}
			
			
			//
			// Is inventory deposit visibility forced?
			//
			efForceInvDepVisFlg.setText("0");
			try
			{
				rs = null;
			
				// Keyed by FORCE-INV-DEP-VIS under CONFIGURATION; default "0".
				rs = session.executeDSQL(" [select rtnum1 " +
						   "  from poldat_view " +
						   " where polcod = 'RDTALLOPR' " +
						   "  and polvar = 'CONFIGURATION' " +
						   "  and polval = 'FORCE-INV-DEP-VIS' " +
						   "  and wh_id  = '" + whId + "']"); 
			
				rs.next();
					
				efForceInvDepVisFlg.setText(Integer.toString(rs.getInt("rtnum1")));
			}
			catch (MocaException e) {}
			
			//
			// Should a default UOM be used for GTINs?
			//
			efDefUomForGTIN.setText("0");
			try
			{
				rs = null;
			
				// Keyed by IDENTIFY / DEFAULT-UOM-FOR-GTIN; default "0".
				rs = session.executeDSQL(" [select rtnum1 " +
						   "  from poldat_view " +
						   " where polcod = 'IDENTIFY' " +
						   "  and polvar = 'MISCELLANEOUS' " +
						   "  and polval = 'DEFAULT-UOM-FOR-GTIN' " +
						   "  and wh_id  = '" + whId + "']"); 
			
				rs.next();
					
				efDefUomForGTIN.setText(Integer.toString(rs.getInt("rtnum1")));
			}
			catch (MocaException e) {}

			 
			
			//
			// Obtain the configured location that work should be
			// automatically dropped in
			//
			efPckNPassAutoDrpLoc.setText("");
			try
			{
				rs = null;
			
				// The policy names the location in rtstr1, but a row comes back only if that
				// location exists in this warehouse and lies in an area with pdflg = 1; otherwise
				// the field stays "".
				rs = session.executeDSQL("[select l.stoloc " +
							 "   from aremst a, " +
							 "        locmst l, " +
							 "        poldat_view p " +
				  			 "   where a.pdflg  = 1 " +
				  			 "    and a.wh_id  = l.wh_id " +
				  			 "    and a.arecod = l.arecod " +
							 "    and p.rtstr1 = l.stoloc " +
							 "    and l.wh_id  = p.wh_id " +
							 "    and l.wh_id  = '" + whId + "'" +
							 "   and p.polvar = '" +  "CLUSTER-PICK"  + "'" + 
							 "   and p.polval = '" +  "PICK-N-PASS-AUTO-DROP-LOCATION" + "'" +
							 "   and p.polcod = '" +  "RDTALLOPR"  +  "']");
											
				rs.next();
					
				efPckNPassAutoDrpLoc.setText(rs.getString("stoloc"));
			}
			catch (MocaException e) {}

			//
			// Clear the current building
			//
			efCurBldgId.setText("");
			

			// Depends on the 3PL lookup above having run; when 3PL is not installed the client id
			// is set to a fixed literal instead of being queried.
			if (efIs3plInstalled.getText().equals("Y")) {

				//
				// Retrieve the client ID
				//
				efClientId.setText("");

				try {

					rs = null;
					// Get the list of clients assigned to this user.
					// If the user has exactly one client, set it on the form.
					//
					rs = session.executeDSQL("list clients for user " +
						"    where usr_id = '" + usrId + "' " +
						"     and wh_id  = '" + whId + "'");

					rs.next();
					// The row count is stored as text and then compared as text; for example a
					// user with two clients gives "2", and client_id stays "".
					efRowCount.setText(Integer.toString(rs.getRowCount()));

					if (efRowCount.getText().equals("1"))
						efClientId.setText(rs.getString("client_id"));

				}
				catch (MocaException e) {
					// A failed list call leaves client_id empty and records zero clients.
					efRowCount.setText(Integer.toString(0));
				}

			}
			else
				efClientId.setText("----");

			//
			// What is the timer length for RF messages?
			//
			efTimerLength.setText(Integer.toString(300));
			try
			{
				rs = null;
			
				// Default 300 when the row is missing; rtnum1 is taken as seconds per the polval
				// name.
				rs = session.executeDSQL(" [select rtnum1 " +
						   "  from poldat_view " +
							" where polcod = 'RDTALLOPR' " +
							"  and polvar = 'MISCELLANEOUS' " +
							"  and wh_id  = '" + whId + "'" +
							"  and polval = '" + "RF-TIMER-LENGTH-IN-SECONDS" + "']"); 
			
				rs.next();
					
				efTimerLength.setText(Integer.toString(rs.getInt("rtnum1")));
			}
			catch (MocaException e) {}

			//
			// What is the timer length for RF short timings?
			//
			efShortTimer.setText(Integer.toString(30));
			try
			{
				rs = null;
			
				// Default 30 when the row is missing.
				rs = session.executeDSQL(" [select rtnum1 " +
						   "  from poldat_view " +
							" where polcod = 'RDTALLOPR' " +
							"  and polvar = 'MISCELLANEOUS' " +
							"  and wh_id  = '" + whId + "'" +
							"  and polval = '" + "RF-SHORT-TIMER-LENGTH-IN-SECONDS" + "']"); 
			
				rs.next();
					
				efShortTimer.setText(Integer.toString(rs.getInt("rtnum1")));
			}
			catch (MocaException e) {}

			//
			// What is the RF loop timer length?
			//
			efLoopTimer.setText(Integer.toString(5));
			try
			{
				rs = null;
			
				// Default 5 when the row is missing.
				rs = session.executeDSQL(" [select rtnum1 " +
						   "  from poldat_view " +
						   "where polcod = 'RDTALLOPR' " +
						   "  and polvar = 'MISCELLANEOUS' " +
						   "  and wh_id  = '" + whId + "'" +
						   "  and polval = '" + "RF-LOOP-TIMER-LENGTH-IN-SECONDS" + "']"); 
			
				rs.next();
					
				efLoopTimer.setText(Integer.toString(rs.getInt("rtnum1")));
			}
			catch (MocaException e) {}
			
			//
			// What is the timeout for looking for work?
			//
			 efWorkTimer.setText(Integer.toString(60));
			try
			{
				 rs = null;
				
				 // Default 60 when the row is missing.
				 rs = session.executeDSQL(" [select rtnum1 " +
										  "    from poldat_view " + 
										  "   where polcod = 'RDTALLOPR' " +
										  "     and polvar = 'MISCELLANEOUS' " +
										  "     and wh_id  = '" + whId + "'" +
										  "     and polval = '" + "RF-LOOK-WORK-TIMEOUT" + "']");
				 
				 
				 rs.next(); 
				 
				 efWorkTimer.setText(Integer.toString(rs.getInt("rtnum1")));
			}
			catch (MocaException e) {}
			 
			//
			// Should hold details be shown on RF?
			//
			efShowHoldDtlFlg.setText("");
			try
			{
				rs = null;
			
				// The default is an empty string rather than "0", so a missing row leaves the
				// field blank.
				rs = session.executeDSQL(" [select rtnum1 " +
								   " from poldat_view " +
								   " where polcod = 'RDTALLOPR' " +
								   " and polvar = 'CONFIGURATION' " +
								   " and wh_id  = '" + whId + "'" +
								   " and polval = '" + "SHOW-HOLD-DTL-ON-RF" + "']"); 
			
				rs.next();
					
				efShowHoldDtlFlg.setText(Integer.toString(rs.getInt("rtnum1")));
			}
			catch (MocaException e) {}
			
			//
			// What is the default inventory type for work order receiving?
			//
			efWkoInvTyp.setText("");
			try
			{
				rs = null;
			
				// Filters on the fixed wh_id literal '----' rather than the session warehouse, and
				// on rtstr1 = 'invtyp' to pick the row; rtstr2 is the value kept.
				rs = session.executeDSQL(" [select rtstr2 " +
						   "  from poldat_view " +
						   " where polcod = 'WORK-ORDER-PROCESSING' " +
						   "  and polvar = 'MISCELLANEOUS' " +
						   "  and polval = 'RECEIVING-DEFAULTS' " +
						   "  and rtstr1 = 'invtyp' " +
						   "  and wh_id  = '----']"); 
			
				rs.next();
					
				efWkoInvTyp.setText(rs.getString("rtstr2"));
			}
			catch (MocaException e) {}
			
			//
			// Here we will be determining whether or not the customs is installed
			//
			efIsCustomsInstalled.setText("N");
			try
			{
				rs = null;
			
				// rownum < 2 caps the result at one row; only the presence of that row matters.
				rs = session.executeDSQL(" [select * " +
						   "  from poldat_view " +
						   " where polcod = 'SYSTEM-INFORMATION' " +
						   "  and polvar = 'MISCELLANEOUS' " +
						   "  and polval = 'ADDON_ID' " +
						   "  and rtstr1 = 'CUSTOMS' " +
						   "  and wh_id = '" + whId + "'" +
						   "  and rownum < 2 ]");

				// When no row comes back, the two customs receiving fields are not written and
				// keep whatever clearForm left.
				if (rs.next() == true) {
				  //If the above query returns a row, then customs must be installed
					efIsCustomsInstalled.setText("Y");
					
					// Is putaway allowed before duty processing is complete?
					efAllowPutBeforeDtyProcCmpl.setText("");
					// Both fields are blanked before their lookups, so a failed nested query
					// leaves "" rather than a stale value.
					efAllowCstCnsgnCreateAtRcpt.setText("");
					
					try {
						rs = null;

						// Y only when rtnum1 = 1; a failure here does not stop the consignment
						// lookup that follows.
						rs = session.executeDSQL(" [select decode(rtnum1, 1, 'Y', 'N') " +
								"         alwputbefdtypprccmpl " +
								"  from poldat_view " +
								" where polcod = 'RCVTRKOPR' " +
								" and polvar = 'MISCELLANEOUS' " +
								" and polval = 'ALLOW-PUTAWAY-BEFORE-DUTYPROC-COMPL'" +
								"    and wh_id  = '" + whId + "']");

						rs.next();

						efAllowPutBeforeDtyProcCmpl.setText(rs.getString("alwputbefdtypprccmpl"));
					}
					catch (MocaException e) {}
					
					// Can a customs consignment be created at receipt?
					try {
						rs = null;

						// Same decode pattern for the consignment policy, with its own catch.
						rs = session.executeDSQL(" [select decode(rtnum1, 1, 'Y', 'N') " +
								"         alwcstcnsgncreateatrcpt " +
								"  from poldat_view " +
								" where polcod = 'RCVTRKOPR' " +
								" and polvar = 'MISCELLANEOUS' " +
								" and polval = 'ALLOW-CSTMS-CNSGN-CREATE-AT-RCPT'" +
								"    and wh_id  = '" + whId + "']");

						rs.next();

						efAllowCstCnsgnCreateAtRcpt.setText(rs.getString("alwcstcnsgncreateatrcpt"));
					}
					catch (MocaException e) {}
				}
			}
			catch (MocaException e) {}
			
			//
			// Is background RFID polling enabled for the RF forms?
			//
			efRFIDPollEnabled.setText("0");
			//
			// How frequently should it poll?
			//
			efRFIDPollTimer.setText("5");
			try
			{
				rs = null;
			
				// One row supplies both values: rtnum1 turns polling on and rtnum2 is the
				// interval, with defaults "0" and "5".
				rs = session.executeDSQL(" [select rtnum1, " +
						   "         rtnum2 " +
						   "  from poldat_view " +
						   " where polcod = 'RFID-YARD' " +
						   "  and polvar = 'RFID-FORMS' " +
						   "  and polval = 'BACKGROUND-POLL-MTF' " +
						   "  and wh_id  = '" + whId + "']"); 
			
				rs.next();
					
				efRFIDPollEnabled.setText(Integer.toString(rs.getInt("rtnum1")));

				efRFIDPollTimer.setText(Integer.toString(rs.getInt("rtnum2")));				
			}
			catch (MocaException e) {}
			
			// Clears the loading message shown at the start; the remaining lookups and recovery
			// steps run after this.
			frmMain.resetMessageLine();
			display.beep();

		
			//
			// Is over/under consumption allowed for work order processing?
			//
			efOverCon.setText("0");
			try
			{
				rs = null;
			
				// Keyed by WORK-ORDER-PROCESSING / ALLOW-OVERUNDER-CONSUME; default "0".
				rs = session.executeDSQL("[select rtnum1 " +
							 "   from poldat_view " +
							 "  where polcod = 'WORK-ORDER-PROCESSING' " +
							 "   and polvar = 'MISCELLANEOUS' " +
							 "   and wh_id  = '" + whId + "'" +
							 "   and polval = '" + "ALLOW-OVERUNDER-CONSUME" + "']");
			
				rs.next();
			
				efOverCon.setText(Integer.toString(rs.getInt("rtnum1")));
			}
			catch (MocaException e) {}
			
			//
			// Is the location to which the inventory was to be
			// dropped going to be displayed on RF?
			// 
			efShowDstlocInOvrdLoc.setText("0");
			try
			{
				rs = null;
			
				// Keyed by SHOW-LOC-ON-RF-OVRLOC; default "0".
				rs = session.executeDSQL(" [select rtnum1 " +
						   "  from poldat_view " +
						   " where polcod = 'RDTALLOPR' " +
						   "  and polvar = 'CONFIGURATION' " +
						   "  and polval = 'SHOW-LOC-ON-RF-OVRLOC' " +
						   "  and wh_id  = '" + whId + "']"); 
			
				rs.next();
					
				efShowDstlocInOvrdLoc.setText(Integer.toString(rs.getInt("rtnum1")));
			}
			catch (MocaException e) {}
			
			//
			// What is the truck close strategy?
			//
			efClsStrategy.setText("");
			try
			{
				rs = null;
			
				// This lookup and the next two reread global.wh_id from the display at call time
				// instead of using the cached whId.
				rs = session.executeDSQL(" [select rtstr1 " +
						   "  from poldat_view " +
						   " where polcod = 'RECEIVE-INVENTORY' " +
						   "  and polvar = 'AUTO-CLOSE-TRUCKS' " +
						   "  and wh_id  = '" + display.getVariable("global.wh_id") + "'" +
						   "  and polval = '" + "CLOSE-STRATEGY" + "']"); 
			
				rs.next();
					
			   efClsStrategy.setText(rs.getString("rtstr1"));
			}
			catch (MocaException e) {}
			
			//
			// Should trucks be closed on RF user confirmation?
			//
			efClsOnRfUsrConf.setText("0");
			try
			{
				rs = null;
			
				// Same receiving group as the close strategy; rtnum1 as text, default "0".
				rs = session.executeDSQL(" [select rtnum1 " +
						   "  from poldat_view " +
						   " where polcod = 'RECEIVE-INVENTORY' " +
						   "  and polvar = 'AUTO-CLOSE-TRUCKS' " +
						   "  and wh_id  = '" + display.getVariable("global.wh_id") + "'" +
						   "  and polval = '" + "CLOSE-ON-RF-USER-CONF" + "']"); 
			
				rs.next();
					
				efClsOnRfUsrConf.setText(Integer.toString(rs.getInt("rtnum1")));
			}
			catch (MocaException e) {}
			
			//
			// Is product over-receipt set to none?
			//
			efPrdOvrRcvNone.setText("0");
			try
			{
				rs = null;
			
				// Keyed by PRODUCT-OVERRECEIPT / NONE; default "0".
				rs = session.executeDSQL(" [select rtnum1 " +
						   "  from poldat_view " +
						   " where polcod = 'PRODUCT-OVERRECEIPT' " +
						   "  and polvar = 'NONE' " +
						   "  and wh_id  = '" + display.getVariable("global.wh_id") + "'" +
						   "  and polval = '" + "NONE" + "']"); 
			
				rs.next();
					
				efPrdOvrRcvNone.setText(Integer.toString(rs.getInt("rtnum1")));
			}
			catch (MocaException e) {}

			//
			// Delete this device's inventory adjustment records that don't
			// require approval, and serial adjustments that have no
			// approval-required inventory adjustment
			//
			try
			{
				rs = null;
		 			
				// Two deletes in one command: first this device's UAUD, CNTAUD and INVADJ rows
				// that do not need approval, then this device's serial rows with no
				// approval-required adjustment left on the same load and serial id, so the second
				// delete also sees what the first removed.
				rs = session.executeDSQL(" [delete " +
						   " from rf_invadj " +
						   " where oprcod in ('UAUD', 'CNTAUD', 'INVADJ') " +
						   "  and app_req_flg != 1 " +
						   "  and devcod = '" + devCod + "'" +
						   "  and wh_id  = '" + whId + "'] catch(-1403); " +
						   
						   " [delete " +
						   "   from rf_seradj " +
						   "  where not exists (select 'x' " +
						   "            from rf_invadj " +
						   "            where rf_invadj.lodnum      = rf_seradj.lodnum " +
						   "             and rf_invadj.app_req_flg = 1 " +
						   "             and rf_invadj.seradj_id   = rf_seradj.seradj_id) " +
						   "  and devcod = '" + devCod + "'" + 
						   "  and wh_id  = '" + whId + "']" +
						   "catch(-1403) ");
							  
			}
			catch (MocaException e) {}
			
			//
			// Check if we're doing trailer pick recovery or not
			//
			efTrlrPckRecovery.setText("0");
			try
			{
				rs = null;
				
				// A non-null in_transit_trlr_id in device_context means the device left off mid
				// trailer pick.
				rs = session.executeDSQL("[select value " +
						"   from device_context " +
						"  where devcod = '" + devCod + "' " +
						"    and wh_id  = '" + whId + "'" +
						"    and dev_varnam = 'in_transit_trlr_id']");

				rs.next();

				// The recovery form gets the trailer id through DEPOSIT_TRLR.trlr_id, which is set
				// before that form is created.
				if (!rs.isNull("value")) {

					frmMain.promptMessageAnyKey("stsRecoveryMode");
					display.setVariable("DEPOSIT_TRLR.trlr_id", rs.getString("value"));
					efTrlrPckRecovery.setText("1");

					// After DEPOSIT_TRLR returns, this method carries on with the count-back
					// check.
					newFrm = display.createFormLogic("DEPOSIT_TRLR", 
							MtfConstants.EFlow.SHOW_FORM);
					newFrm.run();

				}

			}
			catch (MocaException e) {}
			
			//
			// Is the count back complete? 
			//
			try
			{
				rs = null;
			
				// No default is written for the count-back flag first, so unless this command
				// succeeds the field holds what clearForm left, and the count-back branch below
				// runs only when it reads "0".
				rs = session.executeDSQL("check rf count back complete " +
					" where usr_id = '" + usrId + "'"); 
						 
				rs.next();
							
				efCntBckCmplFlg.setText(Integer.toString(rs.getInt("cntbck_cmpl_flg")));
			}
			catch (MocaException e) {}
			
			//
			// Should labor management prompt for end of day?
			//
			try
			{
				rs = null;
			
				rs = session.executeDSQL(" [select poldat_view.* " +
						   " from poldat_view " +
						   "where wh_id = '" + whId + "'" +
						   "  and polcod = '" + "LABOR-MANAGEMENT-SYSTEM" + "'" +
						   "  and polvar = '" +  "CONFIGURATION" + "'" +
						   "  and polval = '" +  "PROMPT-FOR-EOD" + "']");
						 
				rs.next();
							
				efPromptForEod.setText(Integer.toString(rs.getInt("rtnum1")));
			}
			catch (MocaException e) {}
			
			//
			// Are we in recovery mode - if so then let's go to the count back form
			//
			if (efCntBckCmplFlg.getText().equals("0"))
			{
				frmMain.promptMessageAnyKey("stsRecoveryMode");
					
				efPrvFrm.setText("INIT_POLICIES");
					
				// Set before COUNT_BACK is created, so that form can read it on entry.
				display.setVariable("COUNT_BACK.cycflg", "1");				
				
				newFrm = display.createFormLogic("COUNT_BACK", 
						MtfConstants.EFlow.SHOW_FORM);
				newFrm.run();
			}
			
			
			try
			{
				rs = null;
				
				// Finds the load whose location is this device; the outer join keeps loads without
				// movement rows, so stoloc may come back null, and ordering by seqnum makes the
				// first row the earliest movement.
				rs = session.executeDSQL("[select invlod.lodnum,         invmov.stoloc " +
										 "   from invlod    " +
										 "   left outer join invmov on         (invlod.lodnum = invmov.lodnum) " +
										 "  where invlod.stoloc  = '" + devCod + "' " +
										 "    and invlod.wh_id   = '" + whId + "' " +
									     " order by invmov.seqnum]");
				
				rs.next();
				
				// The device load number stored here is what the empty-asset and threshold-pick
				// checks below query by.
				efTmpLod.setText(rs.getString("lodnum"));
				efTmpLoc.setText(rs.getString("stoloc"));
				
				rs = null;
				
				// A pipeline: for each load at the device location, check whether it still has any
				// sub-load with detail, and delete the load header when it has none.
				rs = session.executeDSQL("[select lodnum " +
										 "   from invlod " +
										 "  where stoloc = '" + devCod + "' " +
										 "] catch(-1403) " +
										 "| " + 
										 "if(@? = 0) " +
										 "{ " +
										 "   [select invlod.lodnum " +
										 "      from invlod, " +
										 "           invsub, " +
										 "           invdtl " +
										 "     where invlod.lodnum = @lodnum " +
										 "       and invsub.lodnum = invlod.lodnum " +
										 "       and invdtl.subnum = invsub.subnum " +
										 "       and invlod.wh_id = '" + whId + "' " +
										 "   ] catch(-1403) " +
										 "   | " +
										 "   if(@? = -1403) " +
										 "   { " +
										 "       [delete " +
										 "        invlod " +
										 "         where lodnum = @lodnum" + "]" +
										 "   } " +
										 "}");
			
				rs.next();
			}
			catch (MocaException e) {
					
				// Reached when either device-load query throws; undirected mode clears trailer
				// activity and opens UNDIR_MENU, any other mode opens CHANGE_MODE_DIR, and the
				// method then continues with the checks below.
				if(display.getVariable("global.directed_mode").equals("N"))
				{
					FormUtils.removeTrailerActivity(session, devCod, whId);
					newFrm = display.createFormLogic("UNDIR_MENU");
					newFrm.run();
				}
				else
				{
					newFrm = display.createFormLogic("CHANGE_MODE_DIR");
					newFrm.run();	
				}
				
					
			}

			
			try 
			{
				rs = null;

				// Finds cartons acknowledged by this device that still have unpicked quantity and
				// whose sub-load sits on a load at the device location.
				rs = session.executeDSQL("[select distinct ctnnum subnum " +
										 "   from pckwrk_hdr " +
										 "  where ackdevcod = '" + devCod + "' " +
										 "    and ctnnum is not null " +
										 "    and exists(select 'x' " +
										 "                 from pckwrk_view kit" +
										 "                where kit.appqty < kit.pckqty" +
										 "                  and kit.subnum = pckwrk_hdr.ctnnum )" +
										 "    and exists (select 'x' " +
										 "                  from invlod il, invsub ib " +
										 "                 where il.lodnum = ib.lodnum " +
										 "                   and il.stoloc = '" + devCod + "'" +
										 "                   and ib.subnum = pckwrk_hdr.ctnnum )]");


				rs.next();

				// Re-marks the acknowledged device before the recovery form opens; only the first
				// carton from the query is handed to UNDIR_CLUSTER_PICK.
				session.executeDSQL("set acknowledged device for cluster carton " + " where devcod = '" + devCod + "'" + "    and wh_id = '" +whId + "'");

				frmMain.promptMessageAnyKey("stsRecoveryMode");

				// These three variables must be set before the form is created so
				// UNDIR_CLUSTER_PICK can read the carton and mode.
				display.setVariable("UNDIR_CLUSTER_PICK.subnum", rs.getString("subnum"));
				display.setVariable("BULK_PICK_ENT.bulk_cluster_flg", "1");
				display.setVariable("UNDIR_CLUSTER_PICK.pckmod", "1");

				efPrvFrm.setText("INIT_POLICIES");

				newFrm = display.createFormLogic("UNDIR_CLUSTER_PICK");
				newFrm.run();
			}
			catch (MocaException e) {

				try {

					// When no carton was recovered, cartons acknowledged by this device with
					// unpicked quantity have ackdevcod, clst_seq and assign_grp blanked, which
					// releases them from this device.
					session.executeDSQL("[select distinct ctnnum " +
										"   from pckwrk_hdr " +
										"  where ackdevcod = '" + devCod + "' " +
										"    and ctnnum is not null " +
										"    and exists(select 'x' " +
										"                 from pckwrk_view kit" +
										"                where kit.appqty < kit.pckqty" +
										"                  and kit.subnum = pckwrk_hdr.ctnnum )]" +
										"|" +
										"[update pckwrk_hdr " +
										"    set pckwrk_hdr.ackdevcod = '', " +
										"        pckwrk_hdr.clst_seq = '', " +
										"        pckwrk_hdr.assign_grp = '' " +
										"  where ctnnum = @ctnnum ]");
				}
				catch (MocaException e1) {} 
			}
			
			//
			// Enter recovery mode and check whether the device load
			// holds an empty asset part
			//
			frmMain.promptMessageAnyKey("stsRecoveryMode");
					
			// The prompt, prvfrm and recovery flag here are written each time the method reaches
			// this point, whatever the earlier checks found.
			efPrvFrm.setText("INIT_POLICIES");
			
			efRecoveryMode.setText("1");

				
			try
			{
				rs = null;
				
				// Matches any sub-load on the device load holding EMPTYPART detail; a returned row
				// leads to DEPOSIT_ASSET.
				rs = session.executeDSQL("[select 1 " +
									 	"   from invsub, " +
										"        invdtl " +
										"  where invsub.subnum = invdtl.subnum " +
										"    and invsub.lodnum = '" + efTmpLod.getText() + "'" +
										"    and invdtl.prtnum = '" + "EMPTYPART" + "']");
								
				rs.next();
				
				newFrm = display.createFormLogic("DEPOSIT_ASSET");
				newFrm.run();
				
			}
			catch (MocaException e) {}
			

			
			//
			// Catch any threshold picks on the device load that have
			// not been separated yet
			//
			
			try {

				// Check for a completed threshold pick on the load that
				// shares it with details without a work reference

				rs = null;
				
				// Needs a completed threshold pick (appqty equal to pckqty) and another detail on
				// the same load with no work reference; a row leads to THRESH_SPLIT.
				rs = session.executeDSQL("[select 'x' " +
					 	"   from invlod, " +
						"        invsub, " +
						"        invdtl, " +
						"        pckwrk_hdr, " +
						"        invsub sub2, " +
						"        invdtl dtl2 " +
						"  where invsub.lodnum  = invlod.lodnum " +
						"    and invsub.subnum  = invdtl.subnum " +
						"    and invlod.lodnum  = '" + efTmpLod.getText() + "'" +
						"    and pckwrk_hdr.wrkref  = invdtl.wrkref " +
						"    and pckwrk_hdr.appqty  = pckwrk_hdr.pckqty " +
						"    and thresh_pck_flg = 1 " +
						"    and sub2.lodnum    = invlod.lodnum " +
						"    and sub2.subnum    = dtl2.subnum " +
						"    and dtl2.wrkref is null ]");
												
				rs.next();
				
				newFrm = display.createFormLogic("THRESH_SPLIT");
				newFrm.run();



			}
			catch (MocaException e) {}


				//
				// Show the load split display form
				//
				
				display.setVariable("LOAD_SPLIT_DISPLAY.InitialRun", "1");
				// Both variables are set before LOAD_SPLIT_DISPLAY is created; this form runs
				// without a preceding check, after all the others.
				display.setVariable("LOAD_SPLIT_DTL_DISPLAY.nxtfrm", "DEPOSIT_A");
				newFrm = display.createFormLogic("LOAD_SPLIT_DISPLAY");
				newFrm.run();
			

			//
			// Return success
			//
			return true;
		}

		/*---------------------------------------------------------------------
		 * onFormExit()
		 */
		public boolean onFormExit(IForm frm) throws Exception {

			
			// Only traces the event.
			log.trace("Entering onFormExit action...");
			
			// No fields or variables are touched on exit; the false result goes back to the
			// adapter's caller.
			return false;
		}

	}
}
