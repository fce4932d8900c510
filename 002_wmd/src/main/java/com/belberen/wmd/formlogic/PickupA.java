package com.belberen.wmd.formlogic;

import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.mtf.foundation.presentation.AFormLogic;
import com.belberen.mtf.foundation.presentation.ICommand;
import com.belberen.mtf.foundation.presentation.IEntryField;
import com.belberen.mtf.foundation.presentation.IFormSegment;
import com.belberen.mtf.foundation.presentation.IStaticText;
import com.belberen.mtf.foundation.presentation.IWidgetActionValidator;
import com.belberen.wmd.mtfutil.CWmdMtfUtil;

import java.text.SimpleDateFormat;
import com.belberen.mtf.MtfConstants;
import com.belberen.mtf.foundation.presentation.IDisplay;
import com.belberen.wmd.WMDConstants;
import com.belberen.moca.NotFoundException;
import com.belberen.mtf.CMtfUtil;
import com.belberen.mtf.exceptions.XFailedRequest;
import com.belberen.mtf.exceptions.XFormAlreadyOnStack;
import com.belberen.mtf.exceptions.XInvalidArg;
import com.belberen.mtf.exceptions.XInvalidRequest;
import com.belberen.mtf.exceptions.XInvalidState;
import com.belberen.wmd.mtfutil.CVehLodLimit;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import org.apache.log4j.Logger;
import com.belberen.mtf.foundation.presentation.ACommand;
import com.belberen.mtf.foundation.presentation.IContainer;
import com.belberen.wmd.mtfutil.CCarMovMaxUsers;
import com.belberen.wmd.mtfutil.COrderNotesDsp;
import com.belberen.mtf.foundation.presentation.CWidgetActionAdapter;
import com.belberen.mtf.foundation.presentation.IInteractiveWidget;
import com.belberen.wmd.mtfutil.FormUtils;
import com.belberen.wmd.mtfutil.gs1.CGs1Values;
import com.belberen.mtf.foundation.presentation.IForm;
import com.belberen.mtf.MtfConstants.EFlow;
import com.belberen.wmd.WMDErrors;
import com.belberen.wmd.mtfutil.CProductPutUtil;
import com.belberen.wmd.mtfutil.CValidateAssetsUtil;

/**
 * Form logic for the pickup form.
 */
public class PickupA extends AFormLogic 
{
  public static final String ERR_NO_LIST_ID = "errNoEligiblelist"; 
  public boolean formReturn;
  
  public IWidgetActionValidator actPickupA;
  public IFormSegment segDef; 
  public IEntryField efCurpckrow;
  public IStaticText labLabel3;
  public IStaticText labLabel4;
  public IStaticText labLabel5;
  public IStaticText labLabel7;
  public IStaticText labLabel9;
  public IEntryField efPckrowcount;
  public IEntryField efAppqty;
  public IEntryField efAssetId;
  public IEntryField efAssetLodnum;
  public IEntryField efBstqty;
  public IEntryField efBstuom;
  public IEntryField efBtoDlvSeq;
  public IEntryField efBtoLodnum;
  public IEntryField efCatchQty;
  public IEntryField efCatchqtybp;
  public IEntryField efClientId;
  public IEntryField efCmpwrk;
  public IEntryField efCntbckFlg;
  public IEntryField efCntDoneFlg;
  public IEntryField efCtncod;
  public IEntryField efDepositFlg;
  public IEntryField efDepositLoc;
  public IEntryField efDestCol;
  public IEntryField efDestLoc;
  public IEntryField efDestLod;
  public IEntryField efDestSub;
  public IEntryField efDspctn;
  public IEntryField efDspdtl;
  public IEntryField efDspfld;
  public IEntryField efDspftp;
  public IEntryField efDsploc;
  public IEntryField efDsplod;
  public IEntryField efDsplot;
  public IEntryField efDsplvl;
  public IEntryField efDspprt;
  public IEntryField efDspprtcli;

  public IWidgetActionValidator actDspprtcli;
  public IEntryField efDspqty;
  public IEntryField efDspsts;
  public IEntryField efDspsub;
  public IEntryField efDspuntcas;
  public IEntryField efDspuntpak;
  public IEntryField efDspuom;
  public IEntryField efDstAssetTyp;
  public IEntryField efDstlod;
  public IWidgetActionValidator actDstlod;
  public IEntryField efDstlodbp;
  public IEntryField efDstlodp;
  public IEntryField efDstsub;
  public IEntryField efDtlflgpro;
  public IEntryField efDummy;
  public IEntryField efFndpos;
  public IEntryField efIgnRestrict;
  public IEntryField efInlineCntOprcod;
  public IEntryField efInvmovTyp;
  public IEntryField efInvnum;
  public IEntryField efInvstsPrg;
  public IEntryField efInvtid;
  public IEntryField efInvtyp;
  public IEntryField efJunk;
  public IEntryField efTmpLotnum;
  public IEntryField efLblbat;
  public IEntryField efListId;
  public IEntryField efListGrpId;
  public IEntryField efLoadAttr1Flg;
  public IEntryField efLoadAttr2Flg;
  public IEntryField efLoadAttr3Flg;
  public IEntryField efLoadAttr4Flg;
  public IEntryField efLoadAttr5Flg;
  public IEntryField efLodnum;
  public IEntryField efLodnumOrdinv;

  public IWidgetActionValidator actLodnum;
  public IEntryField efLodnump;
  public IEntryField efLotflgpro;
  public IEntryField efLotnum;

  public IWidgetActionValidator actLotnum;
  public IEntryField efLotnumbp;
  public IEntryField efMovdtl;
  public IEntryField efMovlod;
  public IEntryField efMovlvl;
  public IEntryField efMovnewdst;
  public IEntryField efMovprt;
  public IEntryField efMovprtcli;
  public IEntryField efMovqty;
  public IEntryField efMovsub;
  public IEntryField efNxtcntfrm;
  public IEntryField efNxtpckfrm;
  public IEntryField efOrgcodbp;
  public IEntryField efOrgflgpro;
  public IEntryField efOrigFrm;
  public IEntryField efOubServAllowed;
  public IEntryField efPalletCtlFlg;
  public IEntryField efPalletId;
  public IEntryField efPalletLoc;
  public IEntryField efParmList;
  public IEntryField efPckCatchQty;
  public IEntryField efPcklst;
  public IEntryField efPckqty;
  public IEntryField efPcksQty;
  public IEntryField efPrfCntFlg;
  public IEntryField efPrtClientId;
  public IEntryField efPrtflgpro;
  public IEntryField efPrtflgprv;
  public IEntryField efPrtlotflg;
  public IEntryField efPartialpckflg;
  public IEntryField efPrtnum;
  public IEntryField efPrtnumInd;

  public IWidgetActionValidator actPrtnum;
  public IEntryField efRefloc;
  public IEntryField efResDtlnum;
  public IEntryField efRevflgpro;
  public IEntryField efRevlvlbp;
  public IEntryField efSuplotflgpro;
  public IEntryField efSupLotnumbp;
  public IEntryField efRfdestflg;
  public IEntryField efRpltyp;
  public IEntryField efSavloc;
  public IEntryField efSernumCancelFlg;
  public IEntryField efSernumOutcap;
  public IEntryField efSernumPrtlmov;
  public IEntryField efSernumSublmov;
  public IEntryField efStoloc;

  public IWidgetActionValidator actStoloc;
  public IEntryField efStarterPalletLod;
  public IEntryField efStolocp;
  public IEntryField efSubflgpro;
  public IEntryField efSupnum;
  public IEntryField efSupnumbp;
  public IEntryField efTmpdsplod;
  public IEntryField efTmpstoloc;
  public IEntryField efTmpwrkref;
  public IEntryField efTotPckqty;
  public IEntryField efTotqty;
  public IEntryField efTrknum;
  public IEntryField efUniquePalletId;
  public IEntryField efUntqty;

  public IWidgetActionValidator actUntqty;
  public IEntryField efUntqtybp;
  public IEntryField efUntqtyp;
  public IEntryField efUomCod;
  public IEntryField efUomcod;
  public IWidgetActionValidator actUomcod;
  public IEntryField efWkoPick;
  public IEntryField efWrkref;
  public IEntryField efWrkrefTemp;
  public IWidgetActionValidator actWrkref;
  public IEntryField efWrktyp;
  public IEntryField efThreshflg;
  public IEntryField efAssetPickedFlg;
  public IEntryField efClusterListPckFlg;
  public IEntryField efCplx_flg;
  public IEntryField efMandte_flg;
  public IEntryField efExpire_dte_flg;
  public IEntryField efRttnId_flg;
  public IEntryField efTmpUntpal;
  public IEntryField efTmpUntcas;
  public IEntryField efIndicator;
  public IEntryField efSkipPick;
  public IEntryField efValidateFail;
  public IEntryField efAllavailableInventory; 
  
  public ICommand cmdFkeyBack;
  public ICommand cmdFkeyDone;
  public ICommand cmdFkeyHold;
  public ICommand cmdFkeyCtnExp;
  public ICommand cmdFkeyEnaToId;
  public ICommand cmdFkeySkip;
  public ICommand cmdFkeySum;
  public ICommand cmdFkeyShowNotes;
  public ICommand cmdFkeyItmDtl;
  public ICommand cmdFkeyLocDisplay;
  public ICommand cmdFkeyLookListId;

  /**
   * Field initializers run after the AFormLogic constructor returns, so session must already be
   * set by then. The cast fails at construction if the "WMDMTF" entry is not a CWmdMtfUtil.
   */
  public CWmdMtfUtil wmdMtf = (CWmdMtfUtil) session.getGlobalObjMap().get("WMDMTF");
  /**
   * SimpleDateFormat keeps mutable state, so each form instance holds its own. The pattern yields
   * 14 digits, year first down to seconds, for example 8 date digits followed by 6 time digits.
   */
  private final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
  private String mlsMxdLot = "";
  private Boolean serialCaptured = false;
  
  /**
   * Both result fields are taken from session.getGlobalMocaResults() while the object is being
   * built, not when they are used.
   */
  public MocaResults rsInv = session.getGlobalMocaResults();
  public MocaResults tmpRes = session.getGlobalMocaResults(); 
  private String whId;
  private String devCode;
  private String usrId;
  private Boolean phyflg = false;
  private String cs_orvpck_qty;
  private boolean cs_ovrpck_flg = false;
  private boolean str_ovrpck_rpl_flg = false;
  private boolean str_cs_ovrpck_rpl_flg= false;
  private Boolean valflg = false;
  private Boolean prt_val_fail_flg = false;
  /**
   * There are 36 attribute tags, and callers that walk this array see them in exactly this order.
   */
  private static final String[] _PICKUP_B_TAGS =
    { "lotnum", "orgcod", "revlvl", "sup_lotnum", "mandte", 
      "expire_dte", "supnum", "inv_attr_str1", "inv_attr_str2",
      "inv_attr_str3", "inv_attr_str4", "inv_attr_str5",
      "inv_attr_str6", "inv_attr_str7", "inv_attr_str8",
      "inv_attr_str9", "inv_attr_str10", "inv_attr_str11",
      "inv_attr_str12", "inv_attr_str13", "inv_attr_str14",
      "inv_attr_str15", "inv_attr_str16", "inv_attr_str17",
      "inv_attr_str18", "inv_attr_int1",  "inv_attr_int2",
      "inv_attr_int3", "inv_attr_int4",  "inv_attr_int5",
      "inv_attr_flt1", "inv_attr_flt2", "inv_attr_flt3",
      "inv_attr_dte1", "inv_attr_dte2", "rttn_id"};
  
  private boolean toIdCaptionEnabled = false;
  
  private String strPrvfrm = "";
  private String cartonDstlod = "";

  private Boolean UseSrcWrkAreFlg = true;
    
  private boolean clrDstlocFlg = false;
  private boolean recalcPutaway = false;
  
  private boolean isCartonInListGroup;
  private boolean isMultiplePicks;
  
  private boolean dspcstinfo = false;
  private boolean wrkZoneChangCnfirm = false;
  private String preForm = ""; 
  /**
   * The stored value itself begins and ends with a double quote. Inside, six single-quoted codes
   * are separated by commas, so it can be inserted as one quoted argument.
   */
  public String exitpnt_lst = "\"'DEPTOPRCARE','PRE-PICK','POST-PICK'," +
  		"'MOVEFRMPRCARE','MVLSTFRMPRCORD','FST-LOD-PCK'\"";

  /**
   * Sets efUntqty from the picked part's footprint for the current process UOM. Call it only after
   * efDspprt, efDspprtcli, efDspftp, whId and PRCS_UOM are populated, because the lookup reads
   * them all.
   */
  private void resetQty()
    throws Exception
  {
    MocaResults rs = null;
    int retStatus = 0;

    try {
      // The query runs only when a footprint row matches the part, client, warehouse, footprint
      // code and the UOM held in display variable PRCS_UOM.uomcod. It also has to match either
      // load level S with the case flag set or load level D with the stock flag set.
      // String.valueOf turns a null field or a null whId into the text "null", which is then
      // matched literally. Each value has its single quotes doubled so it stays inside its quoted
      // SQL literal.
      rs = session.executeDSQL(
          " [select 1 " +
          "    from prtmst_view " +
          "    join prtftp_dtl " +
          "      on prtmst_view.prtnum = prtftp_dtl.prtnum " +
          "     and prtmst_view.prt_client_id = prtftp_dtl.prt_client_id " +
          "     and prtmst_view.wh_id = prtftp_dtl.wh_id " +
          "   where prtmst_view.prtnum = '" + String.valueOf(efDspprt.getText()).replace("'", "''") + "'" +
          "     and prtmst_view.prt_client_id = '" + String.valueOf(efDspprtcli.getText()).replace("'", "''") + "'" +
          "     and prtmst_view.wh_id = '" + String.valueOf(whId).replace("'", "''") + "'" +
          "     and prtftp_dtl.ftpcod = '" + String.valueOf(efDspftp.getText()).replace("'", "''") + "'" +
          "     and prtftp_dtl.uomcod = '" + 
          String.valueOf(display.getVariable("PRCS_UOM.uomcod")).replace("'", "''") + "'" +
          "     and ((prtmst_view.lodlvl = '" + "S" + "'" +
          "     and prtftp_dtl.cas_flg = 1) " +
          "        or (prtmst_view.lodlvl = '" + "D" + "'" +
          "     and prtftp_dtl.stk_flg = 1))] ");

    } 
    catch (MocaException e) {
      // Any MocaException is swallowed here and only its code is kept, so a failed lookup falls
      // back to the UOM quantity instead of aborting the form.
      retStatus = e.getErrorCode();
    }

    // a case (S) or stock (D) footprint for the UOM means one unit; otherwise use the UOM's unit quantity
    if((rs == null) || (retStatus != 0))
    {
      // The text is copied from the display variable as is. A missing variable is not replaced
      // with a default.
      efUntqty.setText(display.getVariable("PRCS_UOM.untqty"));
    } 
    else {
      // This runs whenever the query returned results without throwing. The row count is not
      // inspected.
      efUntqty.setText("1");
    }

  }

	//calls the super class with the reference to the display object
	public PickupA( IDisplay _display ) throws Exception
	{
		super( _display );
		// This needs the display set up by super(), and every widget created later hangs off this
		// form.
		frmMain = display.createForm( "PICKUP_A" );

		//Instantiate form level action(s) and add to widget:frmMain
		actPickupA = new PickupAActions();
		// Added before any segment or field exists, so it is the first action on the form.
		frmMain.addWidgetAction( actPickupA );

		//Instantiate segment
		segDef = frmMain.createSegment( "segDef", false );

		//segment controls
		efInlineCntOprcod = segDef.createEntryField( "inline_cnt_oprcod" );
		// From here to the title, each field is created hidden. The string passed in is the
		// field's name within the segment, so changing it renames the field.
		efInlineCntOprcod.setVisible( false );

		// These two names are camelCase, unlike the lower-case names around them. Keep them
		// exactly as written.
		efAssetPickedFlg = segDef.createEntryField( "assetPickedFlg");

		efAssetPickedFlg.setVisible( false );
		
		efClusterListPckFlg = segDef.createEntryField( "clusterListPckFlg");

		efClusterListPckFlg.setVisible( false );

		efRevflgpro = segDef.createEntryField( "revflgpro" );
		efRevflgpro.setVisible( false );

		efSuplotflgpro = segDef.createEntryField( "sup_lot_flgpro" );
		efSuplotflgpro.setVisible( false );

		efLotnumbp = segDef.createEntryField( "lotnumBP" );
		efLotnumbp.setVisible( false );

		efParmList = segDef.createEntryField( "parm_list" );
		efParmList.setVisible( false );

		efListId = segDef.createEntryField( "list_id" );
		efListId.setVisible( false );

		efListGrpId = segDef.createEntryField( "list_grp_id" );
		efListGrpId.setVisible( false );

		efDspdtl = segDef.createEntryField( "dspdtl" );
		efDspdtl.setVisible( false );

		efSupnum = segDef.createEntryField( "supnum" );
		efSupnum.setVisible( false );

		efDspsts = segDef.createEntryField( "dspsts" );
		efDspsts.setVisible( false );

		efDestSub = segDef.createEntryField( "dest_sub" );
		efDestSub.setVisible( false );

		efInvtyp = segDef.createEntryField( "invtyp" );
		efInvtyp.setVisible( false );

		efOrgflgpro = segDef.createEntryField( "orgflgpro" );
		efOrgflgpro.setVisible( false );

		efMovqty = segDef.createEntryField( "movqty" );
		efMovqty.setVisible( false );

		efUntqtybp = segDef.createEntryField( "untqtyBP" );
		efUntqtybp.setVisible( false );

		efUntqtyp = segDef.createEntryField( "untqtyP" );
		efUntqtyp.setVisible( false );

		efBtoLodnum = segDef.createEntryField( "bto_lodnum" );
		efBtoLodnum.setVisible( false );

		efSernumSublmov = segDef.createEntryField( "sernum_sublmov" );
		efSernumSublmov.setVisible( false );

		efDstlodp = segDef.createEntryField( "dstlodP" );
		efDstlodp.setVisible( false );

		efDummy = segDef.createEntryField( "dummy" );
		efDummy.setVisible( false );

		efIndicator = segDef.createEntryField( "indicator" );
		efIndicator.setVisible( false );

		// The second argument names a label. "Client" is also used by dspprtcli further down.
		efPrtClientId = segDef.createEntryField( "prt_client_id", "Client" );
		efPrtClientId.setVisible( false );

		efInvnum = segDef.createEntryField( "invnum" );
		efInvnum.setVisible( false );

		efRfdestflg = segDef.createEntryField( "rfdestflg" );
		efRfdestflg.setVisible( false );

		efMovdtl = segDef.createEntryField( "movdtl" );
		efMovdtl.setVisible( false );

		efDsplvl = segDef.createEntryField( "dsplvl" );
		efDsplvl.setVisible( false );

		efMovsub = segDef.createEntryField( "movsub" );
		efMovsub.setVisible( false );

		efPrtflgprv = segDef.createEntryField( "prtflgprv" );
		efPrtflgprv.setVisible( false );

		efBtoDlvSeq = segDef.createEntryField( "bto_dlv_seq" );
		efBtoDlvSeq.setVisible( false );

		efDspuntpak = segDef.createEntryField( "dspuntpak" );
		efDspuntpak.setVisible( false );

		efOrgcodbp = segDef.createEntryField( "orgcodBP" );
		efOrgcodbp.setVisible( false );

		efPalletId = segDef.createEntryField( "pallet_id" );
		efPalletId.setVisible( false );
		
		efAllavailableInventory = segDef.createEntryField( "allAvailableInventory" );
		efAllavailableInventory.setVisible( false );

		efJunk = segDef.createEntryField( "junk" );
		efJunk.setVisible( false );

		efTmpLotnum = segDef.createEntryField( "tmplotnum" );
		efTmpLotnum.setVisible( false );

		efNxtcntfrm = segDef.createEntryField( "nxtcntfrm" );
		efNxtcntfrm.setVisible( false );

		efTotPckqty = segDef.createEntryField( "tot_pckqty" );
		efTotPckqty.setVisible( false );

		efMovprtcli = segDef.createEntryField( "movprtcli" );
		efMovprtcli.setVisible( false );

		efResDtlnum = segDef.createEntryField( "res_dtlnum" );
		efResDtlnum.setVisible( false );

		efUniquePalletId = segDef.createEntryField( "unique_pallet_id" );
		efUniquePalletId.setVisible( false );

		efBstqty = segDef.createEntryField( "bstqty" );
		efBstqty.setVisible( false );

		efCntbckFlg = segDef.createEntryField( "cntbck_flg" );
		efCntbckFlg.setVisible( false );

		efAppqty = segDef.createEntryField( "appqty" );
		efAppqty.setVisible( false );

		efDepositLoc = segDef.createEntryField( "deposit_loc" );
		efDepositLoc.setVisible( false );

		efCatchQty = segDef.createEntryField( "catch_qty" );
		efCatchQty.setVisible( false );

		efRpltyp = segDef.createEntryField( "rpltyp" );
		efRpltyp.setVisible( false );

		efTmpdsplod = segDef.createEntryField( "tmpdsplod" );
		efTmpdsplod.setVisible( false );

		efPalletLoc = segDef.createEntryField( "pallet_loc" );
		efPalletLoc.setVisible( false );

		efDepositFlg = segDef.createEntryField( "deposit_flg" );
		efDepositFlg.setVisible( false );

		efDestLoc = segDef.createEntryField( "dest_loc" );
		efDestLoc.setVisible( false );

		efCmpwrk = segDef.createEntryField( "cmpwrk" );
		efCmpwrk.setVisible( false );

		efMovnewdst = segDef.createEntryField( "movnewdst" );
		efMovnewdst.setVisible( false );

		efCatchqtybp = segDef.createEntryField( "catchqtyBP" );
		efCatchqtybp.setVisible( false );

		efSupnumbp = segDef.createEntryField( "supnumBP" );
		efSupnumbp.setVisible( false );

		efPrtlotflg = segDef.createEntryField( "prtlotflg" );
		efPrtlotflg.setVisible( false );

		efOrigFrm = segDef.createEntryField( "orig_frm" );
		efOrigFrm.setVisible( false );

		efLblbat = segDef.createEntryField( "lblbat" );
		efLblbat.setVisible( false );

		efInvmovTyp = segDef.createEntryField( "invmov_typ" );
		efInvmovTyp.setVisible( false );

		efDspsub = segDef.createEntryField( "dspsub" );
		efDspsub.setVisible( false );

		efPckqty = segDef.createEntryField( "pckqty" );
		efPckqty.setVisible( false );

		efDstlodbp = segDef.createEntryField( "dstlodBP" );
		efDstlodbp.setVisible( false );

		efPcksQty = segDef.createEntryField( "pcks_qty" );
		efPcksQty.setVisible( false );

		efTotqty = segDef.createEntryField( "totqty" );
		efTotqty.setVisible( false );

		efTrknum = segDef.createEntryField( "trknum" );
		efTrknum.setVisible( false );

		efDestLod = segDef.createEntryField( "dest_lod" );
		efDestLod.setVisible( false );

		efSavloc = segDef.createEntryField( "savloc" );
		efSavloc.setVisible( false );

		efLodnump = segDef.createEntryField( "lodnumP" );
		efLodnump.setVisible( false );

		efIgnRestrict = segDef.createEntryField( "ign_restrict" );
		efIgnRestrict.setVisible( false );

		efInvstsPrg = segDef.createEntryField( "invsts_prg" );
		efInvstsPrg.setVisible( false );

		efPrtflgpro = segDef.createEntryField( "prtflgpro" );
		efPrtflgpro.setVisible( false );

		efOubServAllowed = segDef.createEntryField( "oub_serv_allowed" );
		efOubServAllowed.setVisible( false );

		efClientId = segDef.createEntryField( "client_id" );
		efClientId.setVisible( false );

		efDstsub = segDef.createEntryField( "dstsub" );
		efDstsub.setVisible( false );

		efWkoPick = segDef.createEntryField( "wko_pick" );
		efWkoPick.setVisible( false );

		efStolocp = segDef.createEntryField( "stolocP" );
		efStolocp.setVisible( false );

		efTmpwrkref = segDef.createEntryField( "tmpwrkref" );
		efTmpwrkref.setVisible( false );

		efMovlod = segDef.createEntryField( "movlod" );
		efMovlod.setVisible( false );

		efLotflgpro = segDef.createEntryField( "lotflgpro" );
		efLotflgpro.setVisible( false );

		efDtlflgpro = segDef.createEntryField( "dtlflgpro" );
		efDtlflgpro.setVisible( false );

		efBstuom = segDef.createEntryField( "bstuom" );
		efBstuom.setVisible( false );

		efNxtpckfrm = segDef.createEntryField( "nxtpckfrm" );
		efNxtpckfrm.setVisible( false );

		efSernumPrtlmov = segDef.createEntryField( "sernum_prtlmov" );
		efSernumPrtlmov.setVisible( false );

		efRevlvlbp = segDef.createEntryField( "revlvlBP" );
		efRevlvlbp.setVisible( false );

		efSupLotnumbp = segDef.createEntryField( "suplotnumBP" );
		efSupLotnumbp.setVisible( false );

		efDspuntcas = segDef.createEntryField( "dspuntcas" );
		efDspuntcas.setVisible( false );

		efCtncod = segDef.createEntryField( "ctncod" );
		efCtncod.setVisible( false );

		efInvtid = segDef.createEntryField( "invtid" );
		efInvtid.setVisible( false );

		efFndpos = segDef.createEntryField( "fndpos" );
		efFndpos.setVisible( false );

		efMovprt = segDef.createEntryField( "movprt" );
		efMovprt.setVisible( false );

		efSernumCancelFlg = segDef.createEntryField( "sernum_cancel_flg" );
		efSernumCancelFlg.setVisible( false );

		efSernumOutcap = segDef.createEntryField( "sernum_outcap" );
		efSernumOutcap.setVisible( false );

		// PckRowCount and CurPckRow use mixed case. Keep them as written, because the name is the
		// field's identity.
		efPckrowcount = segDef.createEntryField( "PckRowCount" );
		efPckrowcount.setVisible( false );

		efTmpstoloc = segDef.createEntryField( "tmpstoloc" );
		efTmpstoloc.setVisible( false );

		efRefloc = segDef.createEntryField( "refloc" );
		efRefloc.setVisible( false );

		efMovlvl = segDef.createEntryField( "movlvl" );
		efMovlvl.setVisible( false );

		efWrktyp = segDef.createEntryField( "wrktyp" );
		efWrktyp.setVisible( false );

		efCurpckrow = segDef.createEntryField( "CurPckRow" );
		efCurpckrow.setVisible( false );

		efDestCol = segDef.createEntryField( "dest_col" );
		efDestCol.setVisible( false );

		efDspftp = segDef.createEntryField( "dspftp" );
		efDspftp.setVisible( false );

		efUomCod = segDef.createEntryField( "uom_cod" );
		efUomCod.setVisible( false );

		// Besides being hidden, this field is disabled and not required, so it never takes input.
		// It shares label Label11 with dstlod.
		efAssetId = segDef.createEntryField( "asset_id", "Label11" );
		efAssetId.setEnabled( false );
		efAssetId.setEntryRequired( false );
		efAssetId.setVisible( false );

		efPrfCntFlg = segDef.createEntryField( "prf_cnt_flg" );
		efPrfCntFlg.setVisible( false );

		efCntDoneFlg = segDef.createEntryField( "cnt_done_flg" );
		efCntDoneFlg.setVisible( false );

		efDstAssetTyp = segDef.createEntryField( "dst_asset_typ" );
		efDstAssetTyp.setVisible( false );

		efSubflgpro = segDef.createEntryField( "subflgpro" );
		efSubflgpro.setVisible( false );
		
		efPalletCtlFlg = segDef.createEntryField( "palletctlflg" );
		efPalletCtlFlg.setVisible( false );
		
		efMandte_flg = segDef.createEntryField( "mandte_flg" );
		efMandte_flg.setVisible( false );
		
		efExpire_dte_flg = segDef.createEntryField( "expire_dte_flg" );
		efExpire_dte_flg.setVisible( false );
		
		efRttnId_flg = segDef.createEntryField( "rttn_id_flg" );
		efRttnId_flg.setVisible( false );
		
		efTmpUntpal = segDef.createEntryField( "tmpuntpal" );
		efTmpUntpal.setVisible( false );
		
		efTmpUntcas = segDef.createEntryField( "tmpuntcas" );
		efTmpUntcas.setVisible( false );
		
		efPartialpckflg = segDef.createEntryField( "partial_pck_flg" );
		efPartialpckflg.setVisible( false );
		
		efStarterPalletLod = segDef.createEntryField("starter_pallet_lod");
		efStarterPalletLod.setVisible( false );

		
		// Visible fields created after this point make up what the user sees. Before it, only
		// hidden fields are created.
		frmMain.setTitle( "ttlPickupA" );
		// Pick list is shown but disabled, so it can only be displayed, never edited.
		efPcklst = segDef.createEntryField( "pcklst" );
		efPcklst.setEnabled( false );
		efPcklst.setVisible( true );
		efPcklst.setEntryRequired( false );

		efCplx_flg = segDef.createEntryField( "cplxflg" );
		efCplx_flg.setVisible( false );

		// wrkref and wrkreftemp both use label Label2 and are both hidden.
		efWrkref = segDef.createEntryField( "wrkref", "Label2" );
		efWrkref.setVisible( false );
		
		efWrkrefTemp = segDef.createEntryField( "wrkreftemp", "Label2" );
		efWrkrefTemp.setVisible( false );
		
		labLabel3 = segDef.createStaticText( "Label3" );
		
		
		// Quantity and unit of measure are display-only, just like pcklst.
		efDspqty = segDef.createEntryField( "dspqty" );
		efDspqty.setEnabled( false );
		efDspqty.setVisible( true );
		efDspqty.setEntryRequired( false );

		efDspuom = segDef.createEntryField( "dspuom" );
		efDspuom.setEnabled( false );
		efDspuom.setVisible( true );
		efDspuom.setEntryRequired( false );

		labLabel4 = segDef.createStaticText( "Label4" );
		
		
		// Uses label Label4, the same name as the static text created just above.
		efDsplod = segDef.createEntryField( "dsplod", "Label4" );
		efDsplod.setEnabled( false );
		efDsplod.setVisible( true );
		efDsplod.setEntryRequired( false );

		efDspprt = segDef.createEntryField( "dspprt", "Label6" );
		efDspprt.setEnabled( false );
		efDspprt.setVisible( true );
		efDspprt.setEntryRequired( false );

		labLabel5 = segDef.createStaticText( "Label5" );
	
		
		// dsplot is created before dsploc, but its enabled, visible and required settings are only
		// applied after dsploc is set up. If you move this creation, keep those later lines in
		// step.
		efDsplot = segDef.createEntryField( "dsplot", "Label12" );
		
		efDsploc = segDef.createEntryField( "dsploc" );
		efDsploc.setEnabled( false );
		efDsploc.setVisible( true );
		efDsploc.setEntryRequired( false );

		efDsplot.setEnabled( false );
		efDsplot.setVisible( true );
		efDsplot.setEntryRequired( false );
		

		efDspfld = segDef.createEntryField( "dspfld" );
		efDspfld.setEnabled( false );
		efDspfld.setVisible( true );
		efDspfld.setEntryRequired( false );

		labLabel7 = segDef.createStaticText( "Label7" );
		
		
		// Load number is editable but optional. Its entry is handled by LodnumActions.
		efLodnum = segDef.createEntryField( "lodnum" );
		efLodnum.setEnabled( true );
		efLodnum.setVisible( true );
		efLodnum.setEntryRequired( false );
		actLodnum = new LodnumActions();
		efLodnum.addWidgetAction( actLodnum );

		labLabel9 = segDef.createStaticText( "Label9" );
		
		
		// Hidden and disabled, with no action attached.
		efLodnumOrdinv = segDef.createEntryField( "lodnumOrdinv" );
		efLodnumOrdinv.setEnabled( false );
		efLodnumOrdinv.setVisible( false );

		// This is the only field here with entry required set to true. The user must fill it
		// before the form accepts input.
		efStoloc = segDef.createEntryField( "stoloc" );
		efStoloc.setEnabled( true );
		efStoloc.setVisible( true );
		efStoloc.setEntryRequired( true );
		actStoloc = new StolocActions();
		efStoloc.addWidgetAction( actStoloc );

		// Part number is editable and optional. PrtnumActions handles its entry.
		efPrtnum = segDef.createEntryField( "prtnum", "Label10" );
		efPrtnum.setEnabled( true );
		efPrtnum.setVisible( true );
		efPrtnum.setEntryRequired( false );
		actPrtnum = new PrtnumActions();
		efPrtnum.addWidgetAction( actPrtnum );

		// Hidden and disabled, but preset to "*" at construction, so it never starts empty.
		efPrtnumInd = segDef.createEntryField( "PrtnumInd" );
		efPrtnumInd.setEnabled( false );
		efPrtnumInd.setVisible( false );
		efPrtnumInd.setText( "*" );

		//Instantiating the efDspprtcli control.
		efDspprtcli = segDef.createEntryField( "dspprtcli", "Client" );
		efDspprtcli.setVisible( false );
		//Add action to the field
		actDspprtcli = new DspprtcliActions();
		efDspprtcli.addWidgetAction( actDspprtcli );

		
		// Starts hidden and disabled with an action already attached, so it stays out of the flow
		// until something enables it.
		efLotnum = segDef.createEntryField( "lotnum", "Label13" );
		efLotnum.setEnabled( false );
		efLotnum.setVisible( false );
		efLotnum.setEntryRequired( false );
		actLotnum = new LotnumActions();
		efLotnum.addWidgetAction( actLotnum );

			// Quantity and unit-of-measure code are visible, editable and optional. Each has its
			// own action.
			efUntqty = segDef.createEntryField( "untqty", "Label8" );
		efUntqty.setEnabled( true );
		efUntqty.setVisible( true );
		efUntqty.setEntryRequired( false );
		actUntqty = new UntqtyActions();
		efUntqty.addWidgetAction( actUntqty );

		efUomcod = segDef.createEntryField( "uomcod" );
		efUomcod.setEnabled( true );
		efUomcod.setVisible( true );
		efUomcod.setEntryRequired( false );
		actUomcod = new UomcodActions();
		efUomcod.addWidgetAction( actUomcod );

		// Destination load is editable and optional. It shares label Label11 with the hidden
		// asset_id field.
		efDstlod = segDef.createEntryField( "dstlod", "Label11" );
		efDstlod.setEnabled( true );
		efDstlod.setVisible( true );
		efDstlod.setEntryRequired( false );
		actDstlod = new DstlodActions();
		efDstlod.addWidgetAction( actDstlod );

		
		// Catch quantity is shown but disabled.
		efPckCatchQty = segDef.createEntryField( "pck_catch_qty", "LblPckCatchQty" );
		efPckCatchQty.setEnabled( false );
		efPckCatchQty.setVisible( true );
		efPckCatchQty.setEntryRequired( false );

		/*
		TRACEABILITY variables
		*/
		//threshold pick flag
		efThreshflg = segDef.createEntryField( "thresh_pck_flg" );
		efThreshflg.setVisible( false );
		//load attribute flags 1 to 5
		efLoadAttr1Flg = segDef.createEntryField( "load_attr1_flg" );
		efLoadAttr1Flg.setVisible( false );
		efLoadAttr2Flg = segDef.createEntryField( "load_attr2_flg" );
		efLoadAttr2Flg.setVisible( false );
		efLoadAttr3Flg = segDef.createEntryField( "load_attr3_flg" );
		efLoadAttr3Flg.setVisible( false );
		efLoadAttr4Flg = segDef.createEntryField( "load_attr4_flg" );
		efLoadAttr4Flg.setVisible( false );
		efLoadAttr5Flg = segDef.createEntryField( "load_attr5_flg" );
		efLoadAttr5Flg.setVisible(false);
		
		//force skip pick flag
		efSkipPick = segDef.createEntryField("force_skip_pick");
		efSkipPick.setVisible(false);
		
		// Hidden field created without a label.
		efValidateFail = segDef.createEntryField("ValidateFail");
		efValidateFail.setVisible(false);

		// Hidden and disabled, with no required flag set.
		efDspctn = segDef.createEntryField( "dspctn", "Label14" );
		efDspctn.setEnabled( false );
		efDspctn.setVisible( false );

		//function keys
		//----------------------------------------------------
		//command:cmdFkeyLookListId
		//----------------------------------------------------
		cmdFkeyLookListId = new  FkeyRequestNextListIdCommand();
		// Each command follows the same steps: create it, set its visibility, bind it to the form,
		// then bind it to its key. Hidden commands are still bound to their keys.
		cmdFkeyLookListId.setVisible( false );
		frmMain.bind( cmdFkeyLookListId );
		cmdFkeyLookListId.bind( WMDConstants.VK_FKEY_REQ_NEXT_LIST_ID );
		//----------------------------------------------------
		//command:cmdFkeyItmDtl
		//----------------------------------------------------

		cmdFkeyItmDtl = new  FkeyItmDtlCommand();
		cmdFkeyItmDtl.setVisible( false );
		frmMain.bind( cmdFkeyItmDtl );
		cmdFkeyItmDtl.bind( WMDConstants.VK_FKEY_ITMDTL );
		//----------------------------------------------------
		//command:cmdFkeyDone
		//----------------------------------------------------

		cmdFkeyDone = new  FkeyDoneCommand();
		cmdFkeyDone.setVisible( false );
		frmMain.bind( cmdFkeyDone );
		cmdFkeyDone.bind( WMDConstants.VK_FKEY_DONE );
		//DISABLED COMMAND control:cmdCancel

		frmMain.unbind( frmMain.getCancelCommand() );

		//command:cmdFkeyBack
		cmdFkeyBack = new FkeyBackCommand();
		cmdFkeyBack.setVisible( false );
		frmMain.bind( cmdFkeyBack );
		cmdFkeyBack.bind( MtfConstants.VK_FKEY_BACK );

		//----------------------------------------------------
		//command:cmdFkeyHold
		//----------------------------------------------------
		cmdFkeyHold = new  FkeyHoldCommand();
		cmdFkeyHold.setVisible( false );
		frmMain.bind( cmdFkeyHold );
		cmdFkeyHold.bind( WMDConstants.VK_FKEY_HOLD );
		//----------------------------------------------------
		//command:cmdFkeyCtnExp
		//----------------------------------------------------
		cmdFkeyCtnExp = new  FkeyCtnExpCommand();
		cmdFkeyCtnExp.setVisible( false );
		frmMain.bind( cmdFkeyCtnExp );
		cmdFkeyCtnExp.bind( WMDConstants.VK_CARTON_EXCEPTION );
	//----------------------------------------------------
		//command:cmdFkeySkip
		//----------------------------------------------------
		cmdFkeySkip = new  FkeySkipCommand();
		cmdFkeySkip.setVisible( false );
		frmMain.bind( cmdFkeySkip );
		cmdFkeySkip.bind( WMDConstants.VK_FKEY_SKIP );
	    //----------------------------------------------------
		//command:cmdFkeySum
		//----------------------------------------------------
		cmdFkeySum = new  FkeySumCommand();
		// Sum is one of only two commands made visible and enabled. The other is location display.
		cmdFkeySum.setVisible( true );
		cmdFkeySum.setEnabled( true );
		frmMain.bind( cmdFkeySum );
		cmdFkeySum.bind( WMDConstants.VK_FKEY_SUM );

		//----------------------------------------------------
		//command:cmdFkeyEnaToId
		//----------------------------------------------------
		cmdFkeyEnaToId = new  FkeyEnaToIdCommand();
		cmdFkeyEnaToId.setVisible( false );
		frmMain.bind( cmdFkeyEnaToId );
		cmdFkeyEnaToId.bind( WMDConstants.VK_FKEY_ENA_TO_ID );
		
		//----------------------------------------------------
		//command:cmdFkeyShowNotes
		//----------------------------------------------------
		cmdFkeyShowNotes = new  FkeyShowNotesCommand();
		// Show notes starts both hidden and disabled, unlike the other hidden commands, which are
		// only hidden.
		cmdFkeyShowNotes.setVisible( false );
		cmdFkeyShowNotes.setEnabled( false );
		frmMain.bind( cmdFkeyShowNotes );
		cmdFkeyShowNotes.bind( WMDConstants.VK_FKEY_SHOW_NOTES );
		//----------------------------------------------------
		//command:cmdFkeyLocDisplay
		//----------------------------------------------------
		cmdFkeyLocDisplay = new FkeyLocDisplayCommand();
		cmdFkeyLocDisplay.setVisible( true );
		cmdFkeyLocDisplay.setEnabled( true );
		frmMain.bind( cmdFkeyLocDisplay );
		cmdFkeyLocDisplay.bind( WMDConstants.VK_FKEY_LOCATION_DISPLAY );

		//DISABLED COMMAND: next number
		frmMain.unbind( frmMain.getNextNumberCommand() );

		//Retrievs control:whId and caches the value
		this.whId = display.getVariable( "global.wh_id" );
		//Retrievs control:devCode and caches the value
		devCode =  display.getVariable( "global.devcod" );
		//Retrievs control:usrId and caches the value
		usrId = display.getVariable( "global.usr_id" );
		// This runs only if every step above succeeded. Any exception before it leaves this
		// message unlogged.
		log.trace( "Succesfully instantiated [" + this.getClass().getName() +
				"] form class." );
	}
    
    private final static Logger log = Logger.getLogger(PickupA.class);

    /**
     * This method executes when the toForm Add method is invoked by its
     * frmFrom form.
     *
     * @throws XInvalidRequest
     * @throws XInvalidState
     * @throws XInvalidArg
     * @throws XFailedRequest
     * @throws XFormAlreadyOnStack 
     *
     */
    @Override
    public void run() throws XInvalidState, XInvalidRequest, XInvalidArg,
                             XFailedRequest, XFormAlreadyOnStack
    {
        frmMain.interact();

    }
    
    private String getListGroupId()
    {
        String listGroupId = this.efListGrpId.getText();
        
        // The display variable is used when the field is null or empty. The result may still be
        // null.
        if (listGroupId == null || listGroupId.isEmpty())
        {
            listGroupId = this.display.getVariable("UNDIR_LIST_PICK.list_grp_id");
        }
        
        return listGroupId;
    }
    
    public final boolean isUserClusterListPicking()
    {
        // Cluster list picking is inferred from the to-ID function key being disabled.
        return !this.cmdFkeyEnaToId.isEnabled();
    }
    
    private boolean isSingleList()
    {
        String listCountValue = "";
        boolean singleList = true;
        
        //Get list count value - we came into this logic, so we will either have 1 or multiple lists
        listCountValue = this.display.getVariable("UNDIR_LIST_PICK.listCount");
        
        if (listCountValue != null && !listCountValue.isEmpty())
        {
            int count = 0;
            
            try
            {
                // The value is parsed as a double and truncated, so "2" and "2.0" both count as
                // two lists, while "1.9" counts as one. A non-numeric value leaves the result as a
                // single list.
                count = (int)Double.parseDouble(listCountValue);
                if (count > 1)
                {
                    singleList = false;
                }                
            } catch (NumberFormatException nfEx)
            {
                PickupA.log.trace(nfEx.toString());
                PickupA.log.trace("Cannot get listCount value from form variables, assuming this list picking effort is for a single  list only.");
            }
        }
        
        return singleList;
    }
    
    private boolean isProductPutRequired()
    {
        boolean productPutRequired = false;
        
        // A product put is needed when the carton is in the list group or there are multiple
        // picks.
        if (this.isCartonInListGroup || this.isMultiplePicks)
        {
            productPutRequired = true;
        }
        
        return productPutRequired;
    }
    
    private boolean isAutoPopulate(String listId) throws MocaException
    {
        //Determine whether or not toId or posId field should be auto-populated
        boolean autoPopulate = false;
        
        if (this.toIdCaptionEnabled)
        {
            //the to id caption is enabled, so the field is always populated
            autoPopulate = true;
        }
        else if (!this.isUserClusterListPicking())
        {
            // auto-population is used only when the list group resolves to a single to ID
            // and a single position ID
            
            boolean multipleToIds = false;
            boolean multiplePosIds = false;
            
            // isSingleList is read again in the else-if. A single list with at most one to ID
            // leaves multipleToIds false.
            if (this.isSingleList() && this.wmdMtf.getNumberOfToIds(listId) > 1) //an order pick list may not have a 1 to 1 relationship order to toId, ie 2 orders going to the same toId
            {
                multipleToIds = true;
            }
            else if (!this.isSingleList())
            {
                //we know we are working with multiple lists within the list group
                
                boolean multiUse = false;
                
                //check if any destination/tote ids will be reused in different lists
                List<String> allListIds = this.wmdMtf.getCollectiveListIds();
                Iterator<String> iter = allListIds.iterator();
                String nextListId;
                
                while (iter.hasNext())
                {
                    nextListId = iter.next();
                    
                    // The loop stops at the first list that shares a to ID with this list, since
                    // one overlap is enough.
                    if (this.wmdMtf.containsOverlappingToIds(listId, nextListId)) //will be multiple picks with the same tote/toId for multiple lists within the list group
                    {
                        multiUse = true;
                        break;
                    }
                }
                
                //tote reuse amongst lists, or more than one toId for this list, means multiple to ids
                if (multiUse || this.wmdMtf.getNumberOfToIds(listId) > 1)
                {
                    multipleToIds = true;
                }
            }
            
            //check whether the list group picks from more than one position id
            
            if (!multipleToIds)
            {
                try
                {
                    MocaResults posRes = this.session.executeDSQL( String.format(
                    
                    "[select distinct pos_id " +
                        "               from pckwrk_view " +
                    "                  where wh_id        = '%s' " +
                        "            and list_grp_id  = '%s' " +
                        "            and wrktyp      in ('%s', '%s')]", 
                    
                    
                    quoteText(this.display.getVariable("global.wh_id")),
                    quoteText(this.getListGroupId()),
                    "P",
                    "B") );
                    
                    // More than one distinct position for the list group's pick work rules out
                    // auto-population.
                    if (posRes.getRowCount() > 1)
                    {
                        multiplePosIds = true;
                    }
                } catch (NotFoundException noPosEx)
                {
                    // With no rows found, multiplePosIds stays false, so auto-population then
                    // depends only on the to-ID checks above.
                    PickupA.log.trace("No position id values found for given list group, assuming no auto-populate for id field.");
                }
            }
            
            if (!multipleToIds && !multiplePosIds)
            {
                autoPopulate = true;
            }
        }
        
        //if we still have the toid caption showing, record the destination load as the to id mapping for this list
        if (this.toIdCaptionEnabled)
        {
            this.toIdCaptionEnabled = false;
            this.wmdMtf.setToIdMap(listId, this.efDstlod.getText());
        }      
        
        return autoPopulate;
    }

    
    /**
     * Method "validateVehLodLimit".
     */
    private void validateVehLodLimit() throws Exception
    {
        int retStatus = 0;
        AFormLogic newFrm = null;

        // A nonzero status means the device has reached its load limit and triggers the deposit
        // flow below.
        retStatus = CVehLodLimit.checkVehLoadLimit( this.display.getVariable("INIT_POLICIES.veh_lod_limit"), 
                                                    this.display.getVariable("global.wh_id"), 
                                                    this.display.getVariable("global.devcod"), this.session );
        
        if (retStatus != 0)
        {
            // The work is completed as no-move only in directed mode when arriving from
            // ASSIGN_WORK.
            if ( ( this.display.getVariable("global.directed_mode")).equals("Y") && 
                  ( this.display.getVariable("INIT_POLICIES.prvfrm")).equals("ASSIGN_WORK") )
            {
                // we are in directed work, need to set the work to NMV

                // check if the work has been acknowledged or not.
                // If it's already been Acknowledged then there is no reason to
                // complete it.  We only do this for assigned work.
                MocaResults rs = null;
                try
                { 
                    retStatus = 0;
                    String cmd = " [select reqnum " +
                                 "    from wrkque " +
                                 "   where wrkque.reqnum = '" + quoteText(this.wmdMtf.getWrkQue().getReqNum()) + "' " +
                                 "     and wrkque.wrksts = '" + "ACK" + "']";
                                 
                    rs = this.session.executeDSQL(cmd);  
                }                        
                catch (MocaException e)
                {
                    retStatus = e.getErrorCode();                        
                }

                // Work is completed only when the ACK query returned without error. Any
                // MocaException from that query leaves rs null or sets retStatus, and the
                // completion is skipped.
                if (rs != null && retStatus == 0)
                {
                    try
                    { 
                        rs = null;
                        retStatus = 0;                  
                        String cmd = "complete work " +
                                     "    where reqnum = '" + quoteText(this.wmdMtf.getWrkQue().getReqNum()) + "' " +
                                     "      and prcmod = '" + "nomove" + "'" +
                                     "      and usr_id = '" + quoteText(this.display.getVariable("global.usr_id")) + "' " +
                                     "      and devcod = '" + quoteText(this.display.getVariable("global.devcod")) + "'";
                        rs = this.session.executeDSQL(cmd);   
                    }                        
                    catch (MocaException e)
                    {
                        // A failed completion beeps and prompts, but control still passes to the
                        // load split display below.
                        retStatus = e.getErrorCode();  
                        this.display.beep();                      
                        this.frmMain.promptMessageAnyKey("errCompleteWrkreq");
                    }
                }
            }
            // control is passed to Load Split Display
            PickupA.log.trace("The device has reached its load limit. Initiating product deposit");
            // These variables must be set before createFormLogic, so the new form reads them.
            // prvfrm names this form as the one to return to.
            this.display.setVariable("INIT_POLICIES.prvfrm", "PICKUP_A");
            this.display.setVariable("DEPOSIT_A.lodnum", "");
            this.display.setVariable("LOAD_SPLIT_DISPLAY.InitialRun", "1");            
            this.display.setVariable("LOAD_SPLIT_DISPLAY.prvfrm", "PICKUP_A");
            newFrm = this.display.createFormLogic("LOAD_SPLIT_DISPLAY");
            newFrm.run();
        }
    }

    /**
     * Method "performReCalPutAway".
     */
    private void performReCalPutAway() throws Exception
    {
        MocaResults rs = null;
        AFormLogic newFrm = null;

        // Nothing is done unless a putaway recalculation was requested.
        if (this.recalcPutaway == false)
            return;
            
        // With no load on the field, take the first load stored at the device location, ordered by
        // movement sequence. The left outer join keeps loads that have no invmov row.
        if (CMtfUtil.length(this.efDsplod) == 0)
        {
            try
            { 
                String cmd =  "[select invlod.lodnum " +
                              "   from invlod " +
                              "   left outer join invmov " +
                              "     on (invlod.lodnum = invmov.lodnum) " +
                              " where invlod.stoloc = '" +
                               quoteText(this.display.getVariable("global.devcod")) + "'" +
                              "   and invlod.wh_id = '" + 
                               quoteText(this.display.getVariable("global.wh_id")) + "' " +
                              " order by invmov.seqnum]";
                rs = this.session.executeDSQL(cmd);
            }                        
            catch (MocaException e)
            {
                // Any query error here abandons the whole recalculation without a prompt.
                return;
            }

            if (rs != null && rs.next())
            {
                this.efDsplod.setText(rs.getString("lodnum"));
            }
        }                
        
        // Only the outcome of this check matters. An error, such as no RCV movement for the load,
        // returns before work is completed.
        if (this.clrDstlocFlg == false)
        {
            try
            {
                String cmd = " [select 'x' "  +
                             "    from invmov " +
                             "   where lodnum = '" + quoteText(this.efDsplod.getText()) + "' " +
                             "   and invmov_typ = '" + "RCV" + "'] ";

                rs = this.session.executeDSQL(cmd);
            }                        
            catch (MocaException e)
            {
                return;
            }
        }

        try
        {
            // catch(-1403) turns a missing wrkque row into a status instead of an error, and @? is
            // 0 only when the row was found. So work is completed only while the request still
            // exists in the work queue.
            String cmd = "[select 'x' " +
                         "   from wrkque " +
                         "  where reqnum = '" + quoteText(this.wmdMtf.getWrkQue().getReqNum()) + "'" +
                         "] catch(-1403) " +
                         "|" +
                         "if (@? = 0) " +
                         "{" +
                         "    complete work " +
                         " where reqnum = '" + quoteText(this.wmdMtf.getWrkQue().getReqNum()) + "'" +
                         " and prcmod = '" + "nomove" + "'" +
                         " and usr_id = '" + quoteText(this.display.getVariable("global.usr_id")) + "'" +
                         " and devcod = '" + quoteText(this.display.getVariable("global.devcod")) + "'" +
                         "}";
            rs = this.session.executeDSQL(cmd);
        }                        
        catch (MocaException e)
        {
            // The re-putaway form is still shown after a failed completion, once the user has
            // acknowledged the prompt.
            this.display.beep();                      
            this.frmMain.promptMessageAnyKey("errCompleteWrkreq");
        }

        newFrm = this.display.createFormLogic("RE_PUTAWAY_LOAD",
                 MtfConstants.EFlow.SHOW_FORM);
        newFrm.run();
    }


    /**
     * Method "executeListInventory".
     */
    public void executeListInventory()
    {
        try
        {
            // Cleared first, so a failed query leaves rsInv null rather than holding the previous
            // results.
            this.rsInv = null;
    
            this.rsInv = this.session.executeDSQL("list available inventory for pick in location where wrkref = '" +
                                                  quoteText(this.efWrkref.getText()) +
                                                  "' and wh_id = '" + quoteText(this.display.getVariable("global.wh_id")) + "'");    
        }
        catch (MocaException e)
        {
            
        }
        
    }
    
    /**
     * Method "executeRemoveListGrp".
     */
    public void executeRemoveListGrp()
    {
        try
        {
            this.session.executeDSQL(" remove lists from pick list group "
                                            + "  where list_grp_id = '"
                                            + quoteText(this.display.getVariable("UNDIR_LIST_PICK.list_grp_id"))
                                            + "'" + "    and wh_id = '"
                                            + quoteText(this.whId) + "'");
        }
        catch (MocaException e)
        {
            
        }
    }
    
    
   /********************************************************
    ** This methods used to set PICKUP_B field attributes **
    ********************************************************/
    
    /**
    * Sets the attributes of pickup_B Entry and Display Fields
    * 
    * 
    */
    private void setFieldState(String tag, boolean enabled, boolean visible,
                               boolean required)
    {
    
        IEntryField ef = display.getEntryField(tag);
        // Tags with no matching field on the display are ignored rather than failing.
        if (ef != null)
        {
            ef.setEnabled(enabled);
            ef.setVisible(visible);
            ef.setEntryRequired(required);
        }
    
    }
    
    /**
    * Sets the values of pickup_B Entry and Display fields
    * 
    * 
    */
    private void setFieldValue(String tag, String value)
    {
    
        IEntryField ef = display.getEntryField(tag);
        if (ef != null)
         ef.setText(value);
    
    }
    
    /**
    * Get the display field tag depending the entry field name for invdtl attributes
    * 
    * 
    */
    
    private String getDsptag(String tag)
    {
        // The listed tags have irregular display names. Any other tag gets a "dsp_" prefix, so
        // "inv_attr_str1" becomes "dsp_inv_attr_str1".
        if (tag.equals("lotnum"))
            return "dsplot";
        else if (tag.equals("orgcod"))
            return "dsporg";
        else if (tag.equals("revlvl"))
            return "dsprev";
        else if (tag.equals("sup_lotnum"))
            return "dspsuplot";
        else if (tag.equals("mandte"))
            return "dspman";
        else if (tag.equals("expire_dte"))
            return "dspexpire";
        else if (tag.equals("supnum"))
            return "dspsup";
        else if (tag.equals("rttn_id"))
            return "dsprttn_id";
        else
            return "dsp_" + tag;
    }
    
    /**
    * Get the flag name depending the entry field name for invdtl attributes
    * 
    * 
    */
    
    private String getFlgnam(String tag)
    {
        // The default strips the first "inv_" found anywhere in the tag, not only a leading one.
        // For example, "inv_attr_str1" becomes "attr_str1_flg".
        if (tag.equals("lotnum"))
            return "lotflg";
        else if (tag.equals("orgcod"))
            return "orgflg";
        else if (tag.equals("revlvl"))
            return "revflg";
        else if (tag.equals("sup_lotnum"))
            return "sup_lot_flg";
        else if (tag.equals("mandte"))
            return "mandte_flg";
        else if (tag.equals("expire_dte"))
            return "expire_dte_flg";
        else if (tag.equals("supnum"))
            return "supflg";
        else if (tag.equals("rttn_id"))
            return "rttn_id_flg";
        else
            return tag.replaceFirst("inv_", "") + "_flg";
    }
    
    /**
    * Enable the visibility of Pickup_B invdtl attributes fields 
    * 
    * 
    */
    private void setupPickupB() throws MocaException
    {
        String cmd = ("get pick attributes for verification " +
                "   where wrkref = '" + quoteText(this.efWrkref.getText()) + "'");
                
        MocaResults rs = session.executeDSQL(cmd);
        // Only the first returned row is used for all fields.
        rs.next();
        setFieldValue("PICKUP_B.wrkref", rs.getString("wrkref"));
        setFieldValue("PICKUP_B.stoloc", rs.getString("stoloc"));
        setFieldValue("PICKUP_B.prtnum", rs.getString("prtnum"));
        setFieldValue("PICKUP_B.prt_client_id", rs.getString("prt_client_id"));
    
        // _PICKUP_B_TAGS is a static array which stores all the attributes of pickup_B form.
        for (String tag : _PICKUP_B_TAGS) 
        {
        String dsptag = getDsptag(tag);
        String pb_eftag = "PICKUP_B." + tag;
        String pb_dftag = "PICKUP_B." + dsptag;
        String flgnam = getFlgnam(tag);
        int flg = rs.getInt(flgnam);
        
            // A zero flag hides, disables and empties both the entry field and the display field.
            if (flg == 0)
            {
                setFieldState(pb_eftag, false, false, false);
                setFieldState(pb_dftag, false, false, false);
                setFieldValue(pb_eftag,"");
                setFieldValue(pb_dftag,"");
            }
            else
            {
                // If attribute is Return Request Id , enable it only when
                // customs is installed
                if (tag.equals("rttn_id") || dsptag.equals("dsprttn_id"))
                {    
                    // The return request id is shown only when the customs policy is exactly "Y".
                    // Otherwise it stays hidden even with a nonzero flag.
                    if (display.getVariable("INIT_POLICIES.iscustomsinstalled").equals("Y"))
                    {
                        setFieldState(pb_eftag, true, true, false);
                        setFieldState(pb_dftag, true, true, false);
                    }
                    else
                    {
                        setFieldState(pb_eftag, false, false, false);
                        setFieldState(pb_dftag, false, false, false);
                    }
                }
                else
                {
                    setFieldState(pb_eftag,true,true,false);
                    setFieldState(pb_dftag,true,true,false);
                }
                
                // Format the date fields in the custom date format
                Object entval = rs.getValue(tag);
                Object dspval = rs.getValue(dsptag);
                
                // Dates are first rendered as a fourteen-digit yyyyMMddHHmmss string, then
                // converted to the form's custom date format.
                if ( entval instanceof Date )
                {
                    entval = sdf.format(entval);
                    entval = wmdMtf.getDateInCustomFormat(tag, (String)
                    entval, "PICKUP_B");
                }
                
                if ( dspval instanceof Date )
                {
                    dspval = sdf.format(dspval);
                    dspval = wmdMtf.getDateInCustomFormat(tag, (String)
                    dspval, "PICKUP_B");
                }
                
                // Null values become empty strings, so the fields are never given null text.
                entval = (entval == null) ? "" : entval.toString();
                dspval = (dspval == null) ? "" : dspval.toString();
                
                setFieldValue(pb_eftag,(String)entval);
                setFieldValue(pb_dftag,(String)dspval);
            } // else
        } // for
    }
    
    /**
    * Get the new quantity when switching pick uom. 
    * 
    * 
    */
    private void setQuantityForPickingUom()
    {
        MocaResults rs = null;
        try
        {      
            rs = null;
            // BigDecimal checks and normalises the quantity, because it goes into the command
            // without quotes. For example, " 12 " becomes "12" and "1E+1" becomes "10". A
            // non-numeric value raises NumberFormatException and clears the form.
            String untqty = new java.math.BigDecimal(this.efUntqty.getText().trim()).toPlainString();
            String cmd = "get quantity for picking uom " +
                         "   where prtnum = '" + quoteText(this.efDspprt.getText()) +"' " +
                         "     and prt_client_id = '" + quoteText(this.efPrtClientId.getText()) + "' " +
                         "     and stoloc = '" + quoteText(this.efDsploc.getText()) + "' " +
                         "     and untqty = " + untqty +
                         "     and wh_id = '" + quoteText(this.display.getVariable("global.wh_id")) + "' " +
                         "     and wrkref = '" + quoteText(this.efWrkref.getText()) + "' " +
                         "     and ftpcod = '" + quoteText(this.efDspftp.getText()) + "'";

            rs = this.session.executeDSQL(cmd);
            rs.next();
            this.efDspqty.setText(rs.getString("uomqty"));
            this.efDspuom.setText(rs.getString("uomcod"));
            // Fill these fields for processing
            this.efUntqty.setText(this.efDspqty.getText());
            this.efUomcod.setText(this.efDspuom.getText());
        }
        catch (MocaException e)
        {
            this.frmMain.clearForm();
        }  
        catch (NumberFormatException e)
        {
            this.frmMain.clearForm();
        }  
    }  

    /**
    * Doubles single quotes so a value can be placed inside a quoted
    * MOCA/SQL string literal.
    */
    private static String quoteText(Object value)
    {
        // Quotes are doubled, so a'b becomes a''b. A null value becomes the text "null".
        return String.valueOf(value).replace("'", "''");
    }
  
    /**
    * Validate REQNUM, WRKREF
    * 
    * 
    */
    private MocaResults validateWorkReference(final String reqNum,
            final String devCod, final String wrkRef, final String whId)
                    throws MocaException
    {
        return this.session.executeCommand(
            "validate rf wrkref"
            + "     where reqnum = '"
            + quoteText(reqNum)
            + "'"
            + "      and devcod = '"
            + quoteText(devCod)
            + "'"
            + "      and wrkref = '"
            + quoteText(wrkRef)
            + "'"
            + "      and wh_id  = '" + quoteText(whId) + "'");
    }

  /**
   * Doubles every single quote so the value can sit inside a quoted literal in the command text,
   * e.g. ab'c becomes ab''c; String.valueOf turns a null into the text "null".
   */
  private static String quoteEscaped(Object value)
  {
    return String.valueOf(value).replace("'", "''");
  }

  /**
   * Returns true only when the work reference validates and setupPickupB succeeds; the work
   * reference comes from LOCATION_DISPLAY, from the cluster list lookup, or from whatever efWrkref
   * already holds.
   */
  private boolean areFieldsSetForValidWorkReference()
  {
    MocaResults rs = null;
    int retStatus = 0;
    // Reset on every call so a carton from an earlier pick does not carry over; only a list detail
    // row with a carton sets it again.
    cartonDstlod = "";
    String loc;

    // A work reference handed back by LOCATION_DISPLAY takes precedence over cluster list picking.
    if(display.getPreviousFormOnStack().toString().equals(
    "LOCATION_DISPLAY") && 
    (display.getVariable("LOCATION_DISPLAY.wrkref").length() > 0))
    {
      efWrkref.setText(display.getVariable("LOCATION_DISPLAY.wrkref"));
      efClusterListPckFlg.setText("0");
    }
    else if(display.getVariable("UNDIR_LIST_PICK.clusterListPckFlg").equals("1"))
    {
      log.trace("We are in Cluster List Picking");

      // let's get all the relevant information from one of the picks from this
      // list pick...
      
      try
      {
        rs = null;
        retStatus = 0; 
        rs = session.executeDSQL("get rf list picks for cluster " +
            "    where list_grp_id = '" + 
            quoteEscaped(display.getVariable("UNDIR_LIST_PICK.list_grp_id")) + "'");
        rs.next();
      }
      catch (MocaException e)
      {
        retStatus = e.getErrorCode();
      }
      
      // retStatus is tested first because rs is still null when the command threw.
      if(retStatus != 0 || rs.getRowCount() < 1)
      {
        efClusterListPckFlg.setText("0");
        return false;
      }
      
      loc = rs.getString("srcloc");
      
      // Runs before efDsploc is overwritten, so the old display location is released as the last
      // location and the list's source becomes the next one.
      releaseLocInWrkque(efDsploc.getText(), loc);
      
      efClusterListPckFlg.setText("1");
      efDsploc.setText(rs.getString("srcloc"));
      efPrtClientId.setText(rs.getString("prt_client_id"));
      efDspprt.setText(rs.getString("prtnum"));
      
      setPrtnumIndicator();
      
      efDspprtcli.setText(rs.getString("prt_client_id"));
      efDsplot.setText(rs.getString("lotnum"));
      efDspftp.setText(rs.getString("ftpcod"));
      efDspsts.setText(rs.getString("invsts"));
      efUntqty.setText(rs.getString("pckqty"));
      
      try
      {
        rs = null;
        retStatus = 0; 
        rs = session.executeDSQL(
            " get rf list details " +
        "   where list_grp_id  = '" + 
        quoteEscaped(display.getVariable("UNDIR_LIST_PICK.list_grp_id"))  + 
        "'" +
        "   and wh_id        = '" + 
        quoteEscaped(display.getVariable("global.wh_id")) +  
        "'" + 
        "   and prtnum       = '" + 
        quoteEscaped(efDspprt.getText()) + 
        "'" +
        "   and srcloc       = '" + 
        quoteEscaped(efDsploc.getText()) +
        "'");
        rs.next();
        efWrkref.setText(rs.getString("wrkref"));
        efListId.setText(rs.getString("list_id"));


        // A carton means a single pick to a fixed destination, so the To ID key is disabled and
        // the destination load is forced to the carton.
        String cartonNumber  = rs.getString("ctnnum");
        if(cartonNumber != null && !cartonNumber.isEmpty())
        {//We have cartonNumber, this means that destination is fixed
          //and that this is the case of a single pick from this location
          cmdFkeyEnaToId.setEnabled(false);
          efDsplod.setText(cartonNumber);
          efDstlod.setText(cartonNumber);
          cartonDstlod = cartonNumber;
          isCartonInListGroup=true;
        }
        else
        { //cartonNumber is empty, this means that we have 
          //multiple picks from same source location, then
          //we can change the destination to any other container
          cmdFkeyEnaToId.setEnabled(true);
          efDsplod.clear();
          efDstlod.clear();
          if(rs.getRowCount() >= 2)
          {
            // Nothing in this class sets it back to false, so it stays true for later calls once
            // set.
            isMultiplePicks = true;
          }
        }
      
        //this allow us to choose the carton when the pick is for a load and there are more than
        //one subload on it.
        if(CMtfUtil.length(display.getEntryField("UNDIR_CLUSTER_PICK.carton")) == 1)
        {
          display.setVariable("UNDIR_CLUSTER_PICK.dspsub", cartonNumber );
          efDstlod.setText(cartonNumber);          
        }

      }
      catch (MocaException e)
      {
        retStatus = e.getErrorCode();
      }
    }
    else
    {
      efClusterListPckFlg.setText("0");
    }
    
    try
    {
      rs = null;
      rs = validateWorkReference(wmdMtf.getWrkQue().getReqNum(),
                                 devCode,
                                 efWrkref.getText(),
                                 whId);

      if (rs == null || !rs.next())
      {
        return false;
      }

      efWrkref.setText(rs.getString("wrkref"));
      
      // For cluster list picks the location and quantity were already set from the list, so only
      // the picking unit quantity is recomputed here.
      if(efClusterListPckFlg.getText().equals("0"))
      {
        efDspqty.setText(rs.getString("pckqty"));
        efUntqty.setText(rs.getString("untqty"));
        efDsplod.setText(rs.getString("lodnum"));
        efDspsub.setText(rs.getString("subnum"));
        efDspdtl.setText(rs.getString("dtlnum"));
        efDsplvl.setText(rs.getString("lodlvl"));
        efDsploc.setText(rs.getString("srcloc"));
        efDspuom.setText(rs.getString("UOMCOD"));
      }
      else
      {
        setQuantityForPickingUom();
      }
      
      efDspuntcas.setText(rs.getString("untcas"));
      efDspuntpak.setText(rs.getString("untpak"));
      efPrtClientId.setText(rs.getString("srcprt_client_id"));
      efDspprt.setText(rs.getString("srcprt"));

      setPrtnumIndicator();

      efDspprtcli.setText(rs.getString("srcprt_client_id"));
      efDsplot.setText(rs.getString("srclot"));
      efDspftp.setText(rs.getString("srcftp"));
      efDspsts.setText(rs.getString("srcsts"));
      efLblbat.setText(rs.getString("lblbat"));
      efStolocp.setText(rs.getString("locflg"));
      efLodnump.setText(rs.getString("lodflg"));
      efSubflgpro.setText(rs.getString("subflg"));
      efDtlflgpro.setText(rs.getString("dtlflg"));
      efPrtflgpro.setText(rs.getString("prtflg"));
      efLotnumbp.setText(rs.getString("lotflg"));
      efOrgcodbp.setText(rs.getString("orgflg"));
      efRevlvlbp.setText(rs.getString("revflg"));
      efSupLotnumbp.setText(rs.getString("sup_lot_flg"));
      efSupnumbp.setText(rs.getString("supflg"));
      efUntqtyp.setText(rs.getString("qtyflg"));
      efUntqtybp.setText(rs.getString("qtyBflg"));
      efDstlodp.setText(rs.getString("dstflg"));
      efDstlodbp.setText(rs.getString("dstBflg"));
      efNxtpckfrm.setText(rs.getString("nxtpckfrm"));
      efRefloc.setText(rs.getString("refloc"));
      efInvstsPrg.setText(rs.getString("invsts_prg"));
      efCatchqtybp.setText(rs.getString("catch_qty_flg"));
      efTotPckqty.setText(rs.getString("tot_pckqty"));
      efPckCatchQty.setText(rs.getString("pck_catch_qty"));
      efPrtlotflg.setText(rs.getString("prt_lotflg"));
      efMandte_flg.setText(rs.getString("mandte_flg"));
      efExpire_dte_flg.setText(rs.getString("expire_dte_flg"));
      efRttnId_flg.setText(rs.getString("rttn_id_flg"));
      efCplx_flg.setText(rs.getString("cplx_flg"));

      // On failure the fields filled above stay populated, but the caller gets false.
      try
      {
        setupPickupB();
      }
      catch (MocaException me)
      {
        return false;
      }
    }
    catch (MocaException e)
    {
      efWrkref.clear();
      return false;
    }
    
    // this is for dircted mode  - since source location is source work area for
    // drop/pick directed mode, release the location so that next pick can come in.
    if (display.getVariable("global.directed_mode").equals("Y"))
    {
      try
      {
        rs = null;
        //get the flag that checks whether to use source work area or not.
        rs = session.executeDSQL(
            "[select use_src_flg " +
            "  from wrkopr_view " + 
            " where oprcod =  '" +
            quoteEscaped(wmdMtf.getWrkQue().getOprCod()) + "' " + 
            "    and wh_id = '" +
            quoteEscaped(whId) +
            "']");
        rs.next();
        // If this lookup fails the flag keeps its earlier value, which is true on the first call.
        UseSrcWrkAreFlg = rs.getBoolean("use_src_flg");
      }
      catch (MocaException e)
      {
      }
      
      if (!UseSrcWrkAreFlg)
      {
        try
        {
          rs = null;
          rs = session.executeDSQL("[select dstloc" +
              "    from wrkque " +
              "  where reqnum =  '" +
              quoteEscaped(wmdMtf.getWrkQue().getReqNum()) + "' " +
              "    and wrkref = '" +
              quoteEscaped(efWrkref.getText()) + "' " +
              "    and wrksts = " +
              " '" +
              "ACK" + "' " +
              "    and wh_id = '" +
              quoteEscaped(whId) + "']");
          rs.next();
          efDestLoc.setText(rs.getString("dstloc"));
        }
        catch(MocaException e)
        {
        }
        
        // When the source work area is not used, the destination of the acknowledged work becomes
        // the next location to release against.
        releaseLocInWrkque(efDsploc.getText(), efDestLoc.getText());
        // Cleared so the looked-up destination is used only for this release.
        efDestLoc.clear();
      }
      else
      {
        releaseLocInWrkque(efDsploc.getText(), efDsploc.getText());
      }
    }
    else
    {
      releaseLocInWrkque(efDsploc.getText(), efDsploc.getText());
    }

    return true;
  }
  
  /**
   * Defaults the lot only when policy defpckattr is Y, efLotnumbp is "0" and no lot is entered
   * yet. The global result set read first is replaced by the query result.
   */
  private void defLotnumForSinglelot()
  {
    MocaResults rs = session.getGlobalMocaResults();
    int retStatus = 0;
    
    //default lotnum if it's single value
		if (display.getVariable("INIT_POLICIES.defpckattr").equals("Y") && 
        efLotnumbp.getText().equals("0") && efLotnum.getText().equals(""))
    {
      try
      {
        rs = null;
        retStatus = 0;
        rs = session.executeDSQL("list rf inventory attributes " +
            " where lodnum = '" + quoteEscaped(efLodnum.getText()) + "'" +
        		" and wh_id = '" +
            quoteEscaped(display.getVariable("global.wh_id"))+"'");
        rs.next();
      }
      catch (MocaException e)
      {
        retStatus = e.getErrorCode();
      }
      
      // Zero or several lots on the load leave the lot blank for the user to enter.
      if (rs != null && retStatus == 0 && rs.getRowCount() == 1)
      {
         efLotnum.setText(rs.getString("lotnum"));
      }
      else
      {
        efLotnum.setText("");
      }
    }
    return; 
	}

  /**
   * Returns true only when the list has the drop-at-work-zone-change rule, the first matching
   * pick's zone differs from the device's current zone, and the list group is already on the
   * device. Any lookup error returns false.
   */
  private boolean needToChangeWrkzone(String listId)
  {

    MocaResults rs = null;
    int retStatus = 0;
    String curDevWrkZon= "";

    // lets check if we have any pick in the list that is not on the current devcie workzone.
    // the picks are in the same list as this pick
    try
    {
      rs = null;
      retStatus = 0; 
      rs = session.executeDSQL("get pick list rule from pick list "+
          "where drop_at_wrkzone_change = 1 " +
          "and list_id = '" + quoteEscaped(listId) + "'");
    }
    catch (MocaException e)
    {
      retStatus = e.getErrorCode();
    }

    // we have list rule "drop at wrkzone"
    if(retStatus == 0)
    {
      // Reset whenever the rule applies so a "1" from an earlier pick cannot force a drop.
      display.setVariable("DEPOSIT_A.drop_at_wrkzon_change","0");

      try
      {
        rs = null;
        retStatus = 0; 
        rs = session.executeDSQL(
            "[select curwrkzon " + 
            "  from rftmst ," +
            "       locmst , " +
            "       aremst " +
            "  where rftmst.devcod = '" + quoteEscaped(devCode) + "'" +
            "   and rftmst.wh_id = '" + quoteEscaped(whId) + "'" +
            "   and rftmst.curstoloc = locmst.stoloc " +
            "   and locmst.arecod = aremst.arecod " +
            "   and aremst.pdflg != 1 " +
            "   and aremst.fwiflg != 0 ] ");
      }
      catch (MocaException e)
      {
        retStatus = e.getErrorCode();
      }

      if(retStatus == 0)
      {
        // Stays empty when the device location is not in a qualifying area, which skips the zone
        // lookup.
        if (rs.next())
          curDevWrkZon = rs.getString("curwrkzon");
      }

      //do we have picks for the device warkzon in the list ?
      if(curDevWrkZon.length() > 0)
      {
        try
        {
          rs = null;
          retStatus = 0; 
          
          // Matches kit picks (wrktyp K) through the carton first; if that query throws, the
          // fallback matches pick work by list group directly.
          rs = session.executeDSQL(
              "[select distinct locmst.wrkzon, " + 
              "       pw2.list_grp_id " +
              "   from pckwrk_view pw1, " +
              "       pckwrk_view pw2, " +
              "       locmst " +
              "  where pw1.srcloc = locmst.stoloc " +
              "    and pw1.wh_id  = locmst.wh_id " +
              "    and pw1.srcloc = '" + quoteEscaped(efDsploc.getText()) + "' " +
              "    and pw1.ctnnum = pw2.subnum " +
              "    and pw2.wrktyp = '" + "K" +"'" +
              "    and pw2.list_grp_id = '" + 
              quoteEscaped(display.getVariable("UNDIR_LIST_PICK.list_grp_id")) + "'" +
              "    and pw1.wh_id  = '" + 
              quoteEscaped(display.getVariable("global.wh_id")) + 
              "']");
        }
        catch (MocaException e)
        {
          try
          {
            rs = null;
            retStatus = 0; 
            
            rs = session.executeDSQL(
                "[select distinct locmst.wrkzon, " + 
                "       pckwrk_view.list_grp_id " +
                "   from pckwrk_view," +
                "locmst " +
                "  where pckwrk_view.srcloc = locmst.stoloc " +
                "    and pckwrk_view.wh_id  = locmst.wh_id " +
                "    and pckwrk_view.srcloc = '" + quoteEscaped(efDsploc.getText()) + "' " +
                "    and pckwrk_view.list_grp_id = '" + 
                quoteEscaped(display.getVariable("UNDIR_LIST_PICK.list_grp_id")) + "'" +
                "    and pckwrk_view.wh_id  = '" + 
                quoteEscaped(display.getVariable("global.wh_id")) + 
            "']");
          }
          catch (MocaException e2)
          {
            retStatus = e2.getErrorCode();
          }
        }
      }// curDevWrkZon

      if(retStatus == 0)
      {
        // Only the first returned zone is compared with the device zone.
        if(rs.next())
        {
          if(!rs.getString("wrkzon").equals(curDevWrkZon))
          {                 
            if(validatePickOnDevice(rs.getString("list_grp_id")))
            {
              display.setVariable("DEPOSIT_A.drop_at_wrkzon_change","1");
              return true;
            }              
            else if(preForm.equals("TOOLS_CANCEL_PICK"))
            {
              frmMain.promptMessageAnyKey("errWorkzoneChange");
              wrkZoneChangCnfirm=true;
              return false;
              
            } // cancel pick
          }

        }//rs.next
      }//retStatus
    }// list_rule on drop at workzone change

    return false;
  }

  /**
   * Only the status matters: the rows are discarded, and any error, including no row found,
   * returns false. The three branches match inventory on the device tied to the list group, a
   * move_cmplt device context naming a load on the device, and kit carton inventory for the list
   * group.
   */
  private boolean validatePickOnDevice(String listGrpId)
  {

    int retStatus = 0;

    //this select statement checks that this list exist not on
    //the forklift fisically or virtually. If it exists
    //it gets retStatus == 0
    try
    {
      retStatus = 0;
      session.executeDSQL("[select 'X' " +
          "  from  invsub," +
          "        invlod," +
          "        invdtl," +
          "        pckwrk_view " +
          "  where invlod.lodnum = invsub.lodnum " +
          "    and invlod.wh_id  = pckwrk_view.wh_id " +
          "    and invsub.subnum = invdtl.subnum " +
          "    and invdtl.wrkref = pckwrk_view.wrkref " +
          "    and invlod.stoloc = '" + 
          quoteEscaped(display.getVariable("global.devcod")) + "'" +
          "    and invlod.wh_id  = '" + 
          quoteEscaped(display.getVariable("global.wh_id")) +  "'" +
          "    and pckwrk_view.list_grp_id = '" + 
          quoteEscaped(listGrpId) + "'" +
          " union " +
          " select 'x' " + 
          "   from device_context " +
          "  where devcod = '" + 
          quoteEscaped(display.getVariable("global.devcod")) + "'" +
          "   and wh_id = '" + 
          quoteEscaped(display.getVariable("global.wh_id")) + "'" +
          "    and dev_varnam = 'move_cmplt' " +
          "    and value  in " +
          "        (select lodnum " +
          "           from invlod " +
          "           where wh_id = '" + 
          quoteEscaped(display.getVariable("global.wh_id")) + "'" +
          "              and stoloc = '" + 
          quoteEscaped(display.getVariable("global.devcod")) + "')" +
          " union " +
          " select 'X' " +
          "   from invsub,"+
          "        invlod,"+
          "        invdtl,"+
          "        pckwrk_view pw1,"+
          "        pckwrk_view pw2 " +
          "  where invlod.lodnum = invsub.lodnum " +
          "    and invlod.wh_id  = pw1.wh_id " +
          "    and invsub.subnum = invdtl.subnum " +
          "    and invdtl.subnum = pw2.subnum " +
          "    and invdtl.subnum = pw1.ctnnum " +
          "    and pw1.ctnnum    = pw2.subnum " +
          "    and pw2.wrktyp    = '" + "K" + "'" +
          "    and invlod.stoloc = '" + 
          quoteEscaped(display.getVariable("global.devcod")) + "'" +
          "    and invlod.wh_id  = '" + 
          quoteEscaped(display.getVariable("global.wh_id")) +  "'" +
          "    and pw2.list_grp_id = '" + 
          quoteEscaped(listGrpId) + 
          "']");
    }
    catch (MocaException e)
    {
      retStatus = e.getErrorCode();
    }

    if (retStatus == 0)
    {
      return true;
    }
    return false;

  }
  
  /**
   * With a list group, the previous location is released only when its picks are processed or it
   * was the last pick skipped, and release is by list_id; without one, release is by label batch;
   * with neither, nothing happens. Errors are swallowed here.
   */
  private void releaseLocInWrkque(String lastLoc, String nextLoc)
  {
    int retStatus = 0;
    if ( display.getVariable("UNDIR_LIST_PICK.list_grp_id").length() > 0 )
    {
      // make sure the picks at the previous location are processed
      try
      {
        retStatus = 0;
        session.executeDSQL(" check pick processed in previous location " +
            "     where list_grp_id = '" + 
            quoteEscaped(display.getVariable("UNDIR_LIST_PICK.list_grp_id")) + "'" +
            "       and lastLoc = '" + quoteEscaped(lastLoc) + "'" +
            "       and wh_id   = '" + 
            quoteEscaped(display.getVariable("global.wh_id")) + "'");
      }
      catch (MocaException e)
      {
        retStatus = e.getErrorCode();
      }
      
      // Allow to release location for last pick skipped
      // if retstatus is not 0 then there is chance that location could hve skipped picks
      if (retStatus != 0)
      {
        // Folds the skip check into the same status, 0 allowing the release below.
        retStatus = (lastPickSkip(lastLoc) ? 0 : 1);
      }
      
      if (retStatus == 0)
      {
        try
        {
       // location can be released since picks processed in the previous loc
          retStatus = 0;
          session.executeDSQL(" process wrkque to release last location " +
              "     where list_id = '" + 
              quoteEscaped(display.getVariable("UNDIR_LIST_PICK.list_id")) + "'" +
              "       and nextLoc = '" + quoteEscaped(nextLoc) + "'" + 
              "       and devcod = '" + quoteEscaped(display.getVariable("global.devcod")) + "'" +
              "       and wh_id   = '" + 
              quoteEscaped(display.getVariable("global.wh_id"))+"'");
        }
        catch (MocaException e)
        {
          retStatus = e.getErrorCode();
        }
      }
    }
    else if ( efLblbat.getText().length() > 0)
    {
      try
      {
        retStatus = 0;
        session.executeDSQL(" process wrkque to release last location " +
            "     where lblbat = '" + 
            quoteEscaped(efLblbat.getText()) + "'" +
            "       and nextLoc = '" + quoteEscaped(nextLoc) + "'" + 
            "       and devcod = '" + quoteEscaped(display.getVariable("global.devcod")) + "'" +
            "       and wh_id   = '" + 
            quoteEscaped(display.getVariable("global.wh_id"))+"'");
      }
      catch (MocaException e)
      {
        retStatus = e.getErrorCode();
      }      
    }
  }
  
  // find if last pick was skipped
  private boolean lastPickSkip(String lastLoc)
  {
    try
    {
      session.executeDSQL(" check last location skipped in list " +
          "     where list_grp_id = '" + 
          quoteEscaped(display.getVariable("UNDIR_LIST_PICK.list_grp_id")) + "'" +
          "       and lastLoc = '" + quoteEscaped(lastLoc) + "'" +
          "       and wh_id   = '" + 
          quoteEscaped(display.getVariable("global.wh_id"))+"'");
      return true;  // last location of list was skipped
    }
    catch (MocaException e)
    {
      return false; // location not last in list skipped
    }
  }

  /**
   * F8 command that requests the next pick list. It acts only in directed mode while a list id is
   * set on either list pick form.
   */
  private class FkeyRequestNextListIdCommand extends ACommand
  {
    private static final long serialVersionUID = 0;

    public FkeyRequestNextListIdCommand()
    {
      super("cmdFkeyLookListId", "FkeyLookListId", "lblReqNextListId", '8');
    }

    @Override
    public void execute(IContainer _container) throws NullPointerException,
        ClassNotFoundException, XFormAlreadyOnStack, XInvalidState,
        XInvalidRequest, XInvalidArg, XFailedRequest, MocaException
    {
      MocaResults rs = session.getGlobalMocaResults();
      int retStatus = 0;
      AFormLogic newFrm = null;
      
      if (display.getVariable("global.directed_mode").equals("Y"))
      {
        if ((display.getVariable("UNDIR_LIST_PICK.list_id").length() > 0) ||
            (display.getVariable("DIR_LIST_PICK.list_id").length() > 0))
        {
          try
          {
            retStatus = 0;
            rs = null;
            // Any pending work on a pick list that is unassigned or assigned to this user counts
            // as available.
            rs = session.executeDSQL(
                "[select reqnum " + 
                "   from wrkque,pcklst " +
                "  where pcklst.list_id = wrkque.list_id " +
                "    and wrkque.wrksts = 'PEND'" +
                "    and (wrkque.asg_usr_id is null or " +
                "         wrkque.asg_usr_id = '" + quoteEscaped(usrId) + "') " +
                "    and wrkque.wh_id = '" + quoteEscaped(whId) + "' ]");
          }
          catch (MocaException e)
          {
            retStatus = e.getErrorCode();
          }
  
          // a pending list is available for this user
          if (rs != null && retStatus == 0)
          {
            // Flag and cleared To ID are set before LOOK_WORK runs so that form starts a fresh
            // list.
            wmdMtf.setIsRequestNextListId("Y");
            display.clearField("UNDIR_LIST_PICK.to_id");
            display.setVariable("UNDIR_LIST_PICK.assetPickedFlg", "0");
  
            newFrm = display.createFormLogic("LOOK_WORK");
            newFrm.run();
          }
          
          // The error prompt shows only when the lookup threw.
          if(retStatus != 0)
          {
            frmMain.promptMessageAnyKey(ERR_NO_LIST_ID);
          }
          
          log.trace("Clearing ToId ");
          // Cleared again after LOOK_WORK returns, whatever the outcome.
          display.setVariable("UNDIR_LIST_PICK.to_id","");
        }
      }
    }
  }

    private static String quoteLiteral(String value)
    {
        return value == null ? null : value.replace("'", "''");
    }

    private class FkeyBackCommand extends ACommand
    {
        private static final long serialVersionUID = 0L;

        public FkeyBackCommand()
        {
            super("cmdFkeyBack", "FkeyBack", "lblFkeyBack", '1');
        }
        public void execute(IContainer _container)
            throws  NullPointerException,
                    ClassNotFoundException,
                    XFormAlreadyOnStack,
                    XInvalidState,
                    XInvalidRequest,
                    XInvalidArg,
                    XFailedRequest,
                    MocaException
        {
            AFormLogic newFrm = null;
            MocaResults rs = session.getGlobalMocaResults();
            int retStatus = 0;

            display.setVariable("UNDIR_CASE_CONFIRM.subnum", "");
            display.setVariable("CASE_CONFIRM.subnum", "");
            display.setVariable("UNDIR_PICKUP.wrkref", "");

            if(efDstlod.getLength() > 0)
            {
                try
                {
                    rs = null;
                    retStatus = 0;
                    rs = session.executeDSQL
                        ("list inventory where lodnum = '" + quoteLiteral(efDstlod.getText()) +
                         "' and invlod.wh_id = '" + display.getVariable("global.wh_id") + "'");
                }
                catch(MocaException e)
                {
                    retStatus = e.getErrorCode();
                }
                if (retStatus != 0)
                {
                    rs = null;
                    retStatus = 0;
                    try
                    {
                        // Remove the empty load, or move a permanent load back to its home location
                        rs = session.executeDSQL("" +
                        "       list permanent loads " +
                        "         where lodnum = '" + quoteLiteral(efDstlod.getText()) + "'" +
                        "           and invlod.wh_id = '" + display.getVariable("global.wh_id") + "' catch(-1403)" +
                        "       | " +
                        "       if(@? = -1403 or (@? = 0 and @hmeloc is null)) " +
                        "       { " +
                        "           [delete from invlod " +
                        "               where lodnum = '" + quoteLiteral(efDstlod.getText()) + "'" +
                        "                 and invlod.wh_id = '" + display.getVariable("global.wh_id") + "']" +
                        "       } " +
                        "       else if(@? = 0 and @hmeloc is not null) " +
                        "       { " +
                        "           move permanent load " +
                        "              where lodnum = '" + quoteLiteral(efDstlod.getText()) + "'" +
                        "                and stoloc = @hmeloc " +
                        "       } ");
                    }
                    catch(MocaException e)
                    {
                        retStatus = e.getErrorCode();
                    }
                    if (retStatus != 0)
                    {
                        retStatus = 0;
                    }
                }
            }

            //  Verify that In-line Last RPM Pick should be canceled

            if (display.getPreviousFormOnStack().getIdentifier().
                equals("LOCATION_DISPLAY")
                &&
                display.getVariable("LOCATION_DISPLAY.inlin_rpl_stg").equals("RPLPCK") )
            {
                if (frmMain.promptMessageYN("dlgOkToExitInLineReplen") != 1)
                {
                    return;
                }
                display.setVariable("LOCATION_DISPLAY.inlin_rpl_stg", "RPLPCK");
            }

            if (display.getPreviousFormOnStack().getIdentifier().
                equals("UNDIR_LIST_PICK"))
            {
                display.setVariable("UNDIR_LIST_PICK.assetPickedFlg", "0");
            }

            if (CMtfUtil.length(display.getEntryField("UNDIR_LIST_PICK.wrkref")) ==
                1 || CMtfUtil.verifyPreviousForm(display, "UNDIR_CLUSTER_PICK") == 1)
            {
                try
                {
                    rs = null;
                    retStatus = 0;
                    rs = session.executeDSQL("[select 1 from pckwrk_hdr where " +
                        "ackdevcod = '" + display.getVariable("global.devcod") +
                        "' and ctnnum is not null " +
                        "and wh_id = '" + display.getVariable("global.wh_id") + "' " +
                        "group by ctnnum " +
                        "having sum(appqty) > 0 and sum(appqty) < sum(pckqty)]");
                }
                catch(MocaException e)
                {
                    retStatus = e.getErrorCode();
                }
                if(retStatus == 0)
                {
                    frmMain.promptMessageAnyKey("errCartonIncomplete");
                    newFrm = display.createFormLogic("PICKUP_A");
                    newFrm.run();
                }

                if (display.getVariable("UNDIR_LIST_PICK.wrkref").length() == 0
                    ||
                    retStatus ==  WMDErrors.eDB_NO_ROWS_AFFECTED)
                {
                    display.setVariable("UNDIR_CLUSTER_PICK.subnum", "");
                    display.setVariable("UNDIR_CLUSTER_PICK.pckmod", "0");
                    display.clearField("UNDIR_CLUSTER_PICK.wrkref");
                    display.clearField("UNDIR_CLUSTER_PICK.carton");
                }
                try
                {
                    rs = null;
                    retStatus = 0;
                    rs = session.executeDSQL("deassign user from picks where devcod = '" +
                        display.getVariable("global.devcod") + "' " +
                        "and wh_id = '" + display.getVariable("global.wh_id") +"'");
                }
                catch(MocaException e)
                {
                    retStatus = e.getErrorCode();
                }

                try
                {
                    rs = null;
                    retStatus = 0;
                    rs = session.executeDSQL
                    ("deassign rf user from carton where devcod = '" +
                    display.getVariable("global.devcod") + "' " +
                    "and wh_id = '" + display.getVariable("global.wh_id") +"'");
                }
                catch(MocaException e)
                {
                    retStatus = e.getErrorCode();
                }
                display.clearField("UNDIR_CLUSTER_PICK.subnum");
                display.clearField("UNDIR_CLUSTER_PICK.msgflda");
                display.clearField("UNDIR_CLUSTER_PICK.msgfldb");
                display.setVariable("UNDIR_LIST_PICK.pckmod", "0");

                //remove list group id

                if (CMtfUtil.length(display.getEntryField("UNDIR_LIST_PICK.wrkref")) ==
                    1)
                {
                    try
                    {
                        rs = null;
                        retStatus = 0;
                        rs = session.executeDSQL(
                             " [select * " +
                             "    from pckwrk_hdr" +
                             "    where pcksts = 'R' " +
                             "    and appqty < pckqty " +
                             "     and list_id = '" +
                             display.getVariable("UNDIR_LIST_PICK.list_id") + "'" +
                             "    and ackdevcod != '" + devCode + "'" +
                             "    and ackdevcod is not null " +
                             "     and wh_id = '" + whId + "']");
                    }
                    catch(MocaException e)
                    {
                        retStatus = e.getErrorCode();
                    }
                    //returns -1403 if not found
                    if (retStatus == WMDErrors.eDB_NO_ROWS_AFFECTED)
                    {
                        try
                        {
                            rs = null;
                            retStatus = 0;
                            rs = session.executeDSQL(
                                 " change pick list " +
                                 "     where list_id = '" +
                                 display.getVariable("UNDIR_LIST_PICK.list_id") + "' " +
                                 "     and list_sts = '" + "R" + "'");
                        }
                        catch(MocaException e)
                        {
                            retStatus = e.getErrorCode();
                        }
                    }
                    else
                    if (retStatus != 0)
                    {
                        display.beep();
                        frmMain.displayErrorMessage();
                    }

                    String reqnum = wmdMtf.getWrkQue().getReqNum();
                    if (reqnum.equals("0"))
                    {
                        try
                        {
                            rs = null;
                            rs = session.executeDSQL(
                                 "[select reqnum " +
                                 "   from wrkque " +
                                 "  where list_id = '" + display.getVariable("UNDIR_LIST_PICK.list_id") + "'" +
                                 "    and wrksts = '" + "ACK" + "' " +
                                 "    and wh_id = '" + whId + "']");
                        }
                        catch(MocaException e)
                        {
                            // There is no work
                        }
                        if (rs != null && rs.next())
                        {
                            reqnum =  rs.getString("reqnum");
                        }
                    }

                    try
                    {
                        rs = null;
                        retStatus = 0;
                        rs = session.executeDSQL(
                             " [select 1 " +
                             "    from invlod, " +
                             "        invsub, " +
                             "        invdtl, " +
                             "        pckwrk_hdr pkwh " +
                             "   where invlod.stoloc = '" + devCode + "'" +
                             "     and invlod.lodnum = invsub.lodnum " +
                             "     and invsub.subnum = invdtl.subnum " +
                             "     and invdtl.wrkref = pkwh.wrkref " +
                             "     and pkwh.wh_id = invlod.wh_id " +
                             "     and pkwh.wh_id = '" + whId + "'" +
                             "     and pkwh.list_grp_id = '" + display.getVariable("UNDIR_LIST_PICK.list_grp_id") + "']");
                    }
                    catch(MocaException e)
                    {
                        retStatus = e.getErrorCode();
                    }
                    //returns -1403 if not found
                    if (retStatus != 0)
                    {
                        try
                        {
                            rs = null;
                            rs = session.executeDSQL(
                                 " process work nack " +
                                 "  where reqnum = '" + reqnum + "'" +
                                 "    and wh_id  = '" + whId + "'");
                        }
                        catch(MocaException e)
                        {
                            //no need to do anything
                        }
                    }
                    else
                    {
                    executeRemoveListGrp();

                    display.setVariable("UNDIR_LIST_PICK.pckmod", "0");
                    display.setVariable("DEPOSIT_A.lodnum", efLodnum.getText());
                    display.setVariable("DEPOSIT_A.prvfrm",
                        display.getVariable("UNDIR_LIST_PICK.back_form"));
                    frmMain.clearForm();
                    efPrtnumInd.setText("*");
                    newFrm = display.createFormLogic("DEPOSIT_A");
                    newFrm.run();
                    }
                    executeRemoveListGrp();

                    display.clearField("UNDIR_LIST_PICK.wrklst_id");
                    // clear out the field for the prv. list
                    display.clearField("UNDIR_LIST_PICK.list_id");
                    display.clearField("UNDIR_LIST_PICK.list_id_list");
                    display.clearField("UNDIR_LIST_PICK.wrkref");
                    display.clearField("UNDIR_LIST_PICK.to_id");
                    //clear out the To ID map
                    wmdMtf.clearToIdMap();
                    // Clear out all entries from the work area
                    wmdMtf.clearWorkArea();

                    // Set back form to pckmod
                    display.setVariable("UNDIR_LIST_PICK.pckmod", "0");
                    frmMain.clearForm();
                    efPrtnumInd.setText("*");
                    newFrm = display.createFormLogic(display.getVariable("UNDIR_LIST_PICK.back_form"));
                    newFrm.run();

                }
            }

            //Unassign vehicle move on front end when user bails out of pick
            if(display.getVariable("UNDIR_PICKUP.wrkref") != null && display.getVariable("UNDIR_PICKUP.wrkref").trim().length() > 0)
            {
                try
                {
                    CCarMovMaxUsers.removeCarrierMoveAssignments(session,
                                display.getVariable("global.devcod"),
                                display.getVariable("global.usr_id"),
                                null,
                                null,
                                display.getVariable("UNDIR_PICKUP.wrkref").trim(),
                                null,
                                display.getVariable("global.wh_id"));
                }
                catch (MocaException e)
                {
                    display.beep();
                    frmMain.displayErrorMessage();
                }
            }
            //Check to see if this is the case pick form
            if (CMtfUtil.length(display.getEntryField("DIR_CASE_CONFIRM.subnum")) == 1)
            {
                display.setVariable("DIR_CASE_CONFIRM.subnum", "");
                newFrm = display.createFormLogic("ASSIGN_WORK");
                newFrm.run();
            }
            else if (CMtfUtil.length(display.getEntryField("DIR_CASE_CONFIRM.subnum")) == 0)
            {
                if (CMtfUtil.verify(display.getVariable("BULK_PICK_ENT.bulk_pick"), "1") == 1)
                {
                    display.setVariable("BULK_PICK_ENT.bulk_pick", "0");
                    display.setVariable("BULK_PICK_ENT.pckqty", "0");
                    newFrm = display.createFormLogic("UNDIR_CLUSTER_PICK");
                    newFrm.run();
                }
                else if (CMtfUtil.verify(display.getVariable("BULK_PICK_ENT.bulk_pick"), "1") == 0)
                {
                    if(display.getVariable("UNDIR_PICKUP.wrkref").length() > 0)
                    {
                        //if the source form is UNDIR_PICKUP_ we need to clear the wrkref for cluster picks
                        if(display.getVariable("INIT_POLICIES.prvfrm").equals("UNDIR_PICKUP"))
                        {
                            display.setVariable("UNDIR_PICKUP.wrkref", "");
                        }
                    }
                    //set the INIT_POLICIES previous form to PICKUP_A and go back
                    display.setVariable("INIT_POLICIES.prvfrm", "PICKUP_A");
                    frmMain.clearForm();
                    efPrtnumInd.setText("*");
                    // to indicate where we went back to - the cluster screen
                    session.setGlobalVar("clust_back_flg", "1");
                    frmMain.formBack();
                }
            }
        }
    }

    private class FkeyHoldCommand extends ACommand
    {
        private static final long serialVersionUID = 0L;

        public FkeyHoldCommand()
        {
            super("cmdFkeyHold", "FkeyHold", "lblFkeyHold", '4');
        }
        public void execute(IContainer _container)
            throws  NullPointerException,
                    ClassNotFoundException,
                    XFormAlreadyOnStack,
                    XInvalidState,
                    XInvalidRequest,
                    XInvalidArg,
                    XFailedRequest,
                    MocaException
        {
            AFormLogic newFrm = null;

            display.setVariable("HOLD_DETAIL.invtid", efLodnum.getText());

            newFrm = display.createFormLogic("HOLD_DETAIL", MtfConstants.EFlow.SHOW_FORM);
            newFrm.run();
        }
    }

    private class FkeyCtnExpCommand extends ACommand
    {
        private static final long serialVersionUID = 0L;

        public FkeyCtnExpCommand()
        {
            super("cmdFkeyCtnExp", "FkeyCtnExp", "lblCtnExp", '8');
        }
        public void execute(IContainer _container)
            throws NullPointerException,
                   ClassNotFoundException,
                   XFormAlreadyOnStack,
                   XInvalidState,
                   XInvalidRequest,
                   XInvalidArg,
                   XFailedRequest,
                   MocaException
        {
           AFormLogic newFrm = null;
           MocaResults rs = session.getGlobalMocaResults();
           int retStatus = 0;
           String ctnNum = "";
           //Let the carton exception screen know where it is being called from so that it can call the corresponding back form
           if (CMtfUtil.length(efLodnum) == 1)
           {
                display.setVariable("CARTON_EXCEPTION.ctnnum", efLodnum.getText());
               ctnNum = efLodnum.getText();
                 try
                 {
                     rs = null;
                     retStatus = 0;
                     rs = session.executeDSQL
                     ("[select ctncod into :ctncod from pckwrk_view where subnum = '" +
                     quoteLiteral(efLodnum.getText()) + "']");
                 }
                 catch(MocaException e)
                 {
                     retStatus = e.getErrorCode();
                 }
                 if (rs != null && retStatus == 0)
                 {
                    retStatus = CMtfUtil.getResults(display);
                    rs = session.getGlobalMocaResults();
                 }
           }
           else
           {
                if (CMtfUtil.verifyPreviousForm(display, "UNDIR_CLUSTER_PICK")
                    == 1)
                {
                    display.setVariable("CARTON_EXCEPTION.ctnnum",
                        display.getVariable("UNDIR_CLUSTER_PICK.subnum"));
                    ctnNum = display.getVariable("UNDIR_CLUSTER_PICK.subnum");
                    try
                    {
                        rs = null;
                        retStatus = 0;
                        rs = session.executeDSQL
                        ("[select ctncod into :ctncod from pckwrk_view where subnum = '" +
                        quoteLiteral(display.getVariable("UNDIR_CLUSTER_PICK.subnum")) + "']");
                    }
                    catch(MocaException e)
                    {
                        retStatus = e.getErrorCode();
                    }
                }
                else
                {
                    display.setVariable("CARTON_EXCEPTION.prvfrm",
                         display.getPreviousFormOnStack().getIdentifier());
                    display.setVariable("CARTON_EXCEPTION.ctnnum",
                         efDsplod.getText());
                    ctnNum = efDsplod.getText();
                    try
                    {
                         rs = null;
                         retStatus = 0;
                         rs = session.executeDSQL
                         ("[select ctncod into :ctncod from pckwrk_view where subnum = '" +
                         quoteLiteral(efDsplod.getText()) + "']");
                    }
                    catch(MocaException e)
                    {
                         retStatus = e.getErrorCode();
                    }
                }
                if (rs != null && retStatus == 0)
                {
                    retStatus = CMtfUtil.getResults(display);
                    rs = session.getGlobalMocaResults();
                }
           }

           if (retStatus == 0)
           {
                display.setVariable("CARTON_EXCEPTION.ctncod", efCtncod.getText());
               try
               {
                    rs = null;
                    retStatus = 0;
                    rs = session.executeDSQL
                    ("[select sum(appqty)as appqty from pckwrk_hdr where ctnnum = '" +
                    quoteLiteral(ctnNum) + "' and wh_id ='" + display.getVariable("global.wh_id") + "']");
               }
               catch(MocaException e)
               {
                    retStatus = e.getErrorCode();
               }
               if (rs != null && retStatus == 0)
               {
                    rs.next();
                    if(rs.getInt("appqty") > 0)
                    {
                        display.setVariable("CARTON_EXCEPTION.optLoadedflg", "0");
                        display.setVariable("CARTON_EXCEPTION.count", "0");
                    }
               }
                 newFrm = display.createFormLogic("CARTON_EXCEPTION", MtfConstants.EFlow.SHOW_FORM);
                 newFrm.run();
           }
        }
    }

   /**
    * Doubles embedded single quotes so the value can be placed inside a
    * quoted string literal of a MOCA command.
    */
   private static String quoted(final String value) {
      // A null value stays null, so concatenating it into a command gives the text "null".
      // Otherwise each single quote is doubled; for example O'Neil becomes O''Neil.
      return value == null ? null : value.replace("'", "''");
   }
   
   /**
    * 
    * COMMAND INNER CLASSES FOLLOW.
    * 
    */

   private class FkeyDoneCommand extends ACommand {

      /**
       * Serialization version.
       */
      private static final long serialVersionUID = 0L;

      /**
       * Creates a new instance of the FkeyDone Command Class
       */
      public FkeyDoneCommand() {
         super("cmdFkeyDone", "FkeyDone", "lblFkeyDone", '6');
      }
      
      /*
       * (non-Javadoc)
       * @see
       * com.belberen.mtf.foundation.presentation.ACommand#execute(com.belberen
       * .mtf.foundation.presentation.IContainer)
       */
      @Override
      public void execute(final IContainer _container)
            throws NullPointerException, ClassNotFoundException,
            XFormAlreadyOnStack, XInvalidState, XInvalidRequest, XInvalidArg,
            XFailedRequest, MocaException {

         AFormLogic newFrm = null;
         // The status starts at 0 and the results start as the session's global results. Each
         // query below resets both before it runs, so a result from an earlier step never counts.
         MocaResults rs = session.getGlobalMocaResults();
         int retStatus = 0;
         // refuse to finish while the carton still has unpicked work
         if (display.getVariable("UNDIR_CASE_CONFIRM.invtid").length() > 0
               || display.getVariable("UNDIR_CLUSTER_PICK.subnum").length() > 0) {
            // Only a query that succeeds stops completion. Any MocaException leaves a non-zero
            // status and the flow continues. Pick work of type 'K' is excluded, and so is work
            // where appqty has reached pckqty. Both carton values go into the IN list even when
            // one of them is blank.
            try {
               rs = null;
               retStatus = 0;
               rs = session
                     .executeDSQL(" [select 'x'  "
                           + "   from pckwrk_hdr   "
                           + " where ackdevcod = @@devcod     "
                           + "   and wh_id = '"
                           + quoted(display.getVariable("global.wh_id"))
                           + "'"
                           + "    and wrktyp != '"
                           + "K"
                           + "'"
                           + "    and appqty < pckqty"
                           + "    and ctnnum in ('"
                           + quoted(display.getVariable("UNDIR_CASE_CONFIRM.invtid"))
                           + "', '"
                           + quoted(display.getVariable("UNDIR_CLUSTER_PICK.subnum"))
                           + "')"
                           + "]");
            } catch (MocaException e) {
               retStatus = e.getErrorCode();
            }
            if (rs != null && retStatus == 0) {
               // The status from getResults replaces the query status, so the carton only counts
               // as incomplete if that step also returns 0.
               retStatus = CMtfUtil.getResults(display);
            }
            if (retStatus == 0) {
               frmMain.promptMessageAnyKey("errCartonIncomplete");
               return;
            }
         }
         
         // if pass on / flow to bulk then flow to prcs_uom
         if (CMtfUtil.verify(display.getVariable("BULK_PICK_ENT.bulk_pick"),
               "1") == 1) {
            // PRCS_UOM runs twice, first in mode 0 and then in mode 1. The wrkref, quantity and
            // UOM are set between the two runs, so only the second run sees them. Swapping the
            // order would ask for the case quantity without that context.
            display.setVariable("PRCS_UOM.mode", "0");
            newFrm = display.createFormLogic("PRCS_UOM", MtfConstants.EFlow.SHOW_FORM);
            newFrm.run();
            // for bulk pick, the display user will enter the number of cases and
            // then once done, the prcs_uom will be called with mode 1 to let the
            // user enter the case qty.
            display.setVariable("PRCS_UOM.wrkref",
                  efWrkref.getText());
            // This uses the unit quantity and UOM from this form as input to the mode 1 run of
            // PRCS_UOM.
            setQtyAndUomcod(efUntqty.getText(), efUomcod.getText());
            // Now flow to the prcs_uom in mode 1 to ask for case qty.
            display.setVariable("PRCS_UOM.mode", "1");
            newFrm = display.createFormLogic("PRCS_UOM", MtfConstants.EFlow.SHOW_FORM);
            newFrm.run();
            // the qty that came out of the process uom form are going to be passed
            // to bulk pick ent
            display.setVariable("BULK_PICK_ENT.pckqty", display
                  .getVariable("PRCS_UOM.untqty"));
         }
         // undirected mode
         if (CMtfUtil.verify(
               display.getVariable("global.directed_mode"),
               "Y") == 0) {
            // label load - if the policy INIT_POLICIES.lbllodund=y then
            // flow to the label load form
            if (CMtfUtil.verify(display
                  .getVariable("INIT_POLICIES.lbllodund"), "Y") == 1) {
               newFrm = display.createFormLogic("LABEL_LOAD");
               newFrm.run();
            }
            // The length tests check for 1 and for 0 separately, so a result other than these
            // skips both branches.
            if (CMtfUtil.length(display.getEntryField("UNDIR_CLUSTER_PICK.subnum")) == 1) {
               if (CMtfUtil.length(display.getEntryField("INIT_POLICIES.pcknpassautodrploc")) == 1) {
                  // call the move to deposit location MOCA command
                  try {
                     rs = null;
                     retStatus = 0;
                     // The carton is moved to the auto drop location only when that policy is set.
                     // A failed move is reported, but the validation and the return to cluster
                     // pick still happen.
                     rs = session.executeDSQL("move rf carton to location where devcod = '"
                           + quoted(display.getVariable("global.devcod"))
                           + "' and dstloc = '"
                           + quoted(display.getVariable("INIT_POLICIES.pcknpassautodrploc"))
                           + "' and wh_id = '" + quoted(display.getVariable("global.wh_id")) + "'");
                  } catch (MocaException e) {
                     retStatus = e.getErrorCode();
                  }
                  if (retStatus != 0) {
                     if (rs != null && retStatus == 0) {
                        retStatus = CMtfUtil.getResults(display);
                        rs = session.getGlobalMocaResults();
                     }
                     // The error is shown, but the flow does not stop here.
                     display.beep();
                     frmMain.displayErrorMessage();
                  }
                  // validate the drop location as a processing area
                  try {
                     rs = null;
                     retStatus = 0;
                     rs = session.executeDSQL("validate rf processing area for location where "
                           + "stoloc = '"
                           + quoted(display.getVariable("INIT_POLICIES.pcknpassautodrploc"))
                           + "' and wh_id = '"
                           + quoted(display.getVariable("global.wh_id")) + "'");
                  } catch (MocaException e) {
                     retStatus = e.getErrorCode();
                  }
                  // check whether deposit to prcare exitpnt is defined.
                  if ((retStatus == 0)
                        && (CMtfUtil.verify(display.getVariable(
                              "INIT_POLICIES.exitpntdeptoprcare"), "1") == 1)) {
                     display.setVariable("GET_SERVICES.invtid", display.getVariable(
                           "UNDIR_CLUSTER_PICK.subnum"));
                     display.setVariable("GET_SERVICES.stoloc", display.getVariable(
                           "INIT_POLICIES.pcknpassautodrploc"));
                     display.setVariable("GET_SERVICES.exitpnt_typ", "SERVICE-OUTBOUND");
                     display.setVariable("GET_SERVICES.exitpnt", "DEPTOPRCARE");
                     newFrm = display.createFormLogic("GET_SERVICES", MtfConstants.EFlow.SHOW_FORM);
                     newFrm.run();
                  }
                  // Mode and subnum are reset before UNDIR_CLUSTER_PICK is entered again, so it
                  // opens with no current subnum and pckmod 0.
                  display.setVariable("UNDIR_CLUSTER_PICK.pckmod", "0");
                  display.setVariable("UNDIR_CLUSTER_PICK.subnum", "");
                  newFrm = display.createFormLogic("UNDIR_CLUSTER_PICK");
                  newFrm.run();
               } else if (CMtfUtil.length(display.getEntryField(
                     "INIT_POLICIES.pcknpassautodrploc")) == 0) {
                  // grab the value of pckqty and appqty from pckwrk_hdr so we can
                  // do the analysis below
                  try {
                     rs = null;
                     retStatus = 0;
                     // This branch runs only when no auto drop location is set. In that case
                     // cluster pick is re-entered, and depflg may be raised first.
                     rs = session.executeDSQL("[select pckqty, appqty "
                           + "from pckwrk_hdr pw into :pckqty, :appqty, where "
                           + "pw.wrkref = '" + quoted(efWrkref.getText()) + "'" + "]");
                  } catch (MocaException e) {
                     retStatus = e.getErrorCode();
                  }
                  if (rs != null && retStatus == 0) {
                     retStatus = CMtfUtil.getResults(display);
                     rs = session.getGlobalMocaResults();
                  }
                  // if the qty picked in the task is less than the qty to pick (pckqty)
                  // then set the depflg to 1 so the cluster pick flow can manage it
                  if ((retStatus == 0) && 
                        (CMtfUtil.compare(efAppqty.getText(), efPckqty.getText()) == -1)) {
                     display.setVariable("UNDIR_CLUSTER_PICK.depflg", "1");
                  }
                  newFrm = display.createFormLogic("UNDIR_CLUSTER_PICK");
                  newFrm.run();
               }
            } else if (CMtfUtil.length(display.getEntryField(
                  "UNDIR_CLUSTER_PICK.subnum")) == 0) {
               // With no cluster carton, the flow goes to LOAD_SPLIT_DISPLAY with deposit flow on.
               // prvfrm records PICKUP_A for that form's navigation.
               display.setVariable("LOAD_SPLIT_DISPLAY.prvfrm", "PICKUP_A");
               display.setVariable("LOAD_SPLIT_DISPLAY.InitialRun", "1");
               display.setVariable("LOAD_SPLIT_DISPLAY.FlowToDeposit", "1");
               newFrm = display.createFormLogic("LOAD_SPLIT_DISPLAY");
               newFrm.run();
            }
         } else if (CMtfUtil.verify(display.getVariable("global.directed_mode"), "Y") == 1) {
            // Directed mode always goes to LOAD_SPLIT_DISPLAY. Unlike the undirected path, it also
            // clears assetPickedFlg.
            display.setVariable("LOAD_SPLIT_DISPLAY.prvfrm", "PICKUP_A");
            display.setVariable("LOAD_SPLIT_DISPLAY.InitialRun", "1");
            display.setVariable("LOAD_SPLIT_DISPLAY.FlowToDeposit", "1");
            display.setVariable("UNDIR_LIST_PICK.assetPickedFlg", "0");
            newFrm = display.createFormLogic("LOAD_SPLIT_DISPLAY");
            newFrm.run();
         }
      } // end execute
   }// FkeyDoneCommand class
   
   /**
    * prs_to_id_caption key (F5). Enables the to-id caption
    */
   private class FkeyEnaToIdCommand extends ACommand {
      /**
       * Serialization version.
       */
      private static final long serialVersionUID = 0L;

      /**
       * Creates a new instance of the FkeyEnaToId Command Class
       */
      public FkeyEnaToIdCommand() {
         super("cmdFkeyEnaToId", "FkeyEnaToId", "lblFkeyEnaToId", '5');
      }

      /*
       * (non-Javadoc)
       * @see
       * com.belberen.mtf.foundation.presentation.ACommand#execute(
       * com.belberen.mtf.foundation.presentation.IContainer)
       */
      @Override
      public void execute(final IContainer _container) {

         // Only allow the to-id caption to be enabled if we have a present wrkref
         if (CMtfUtil.length(efWrkref) == 1) {

            // clear the to-id field and make it a required entry
            efDstlod.clear();
            // The to-id field is cleared, shown and made required, so the user must enter a to-id
            // before continuing.
            efDstlod.setEnabled(true);
            efDstlod.setVisible(true);
            efDstlod.setEntryRequired(true);
            display.setVariable("UNDIR_LIST_PICK.to_id", "");
            // The flag and the cleared to_id variable are set only when a wrkref is present.
            // Without one, the key just beeps and shows an error.
            toIdCaptionEnabled = true;
         }
         else if (CMtfUtil.length(efWrkref) == 0) {
            display.beep();
            frmMain.displayErrorMessage();
         }
      } // execute()
   } // FkeyEnaToIdCommand class

   /**
    * prs_skip key (F4) class
    */
   private class FkeySkipCommand extends ACommand {

      /**
       * Serialization version.
       */
      private static final long serialVersionUID = 0L;

      /**
       * Creates a new instance of the FkeySkip Command Class
       */
      public FkeySkipCommand() {
         super("cmdFkeySkip", "FkeySkip", "lblFkeySkip", '4');
      }
      
      /*
       * (non-Javadoc)
       * @see
       * com.belberen.mtf.foundation.presentation.ACommand#execute(com.belberen
       * .mtf.foundation.presentation.IContainer)
       */
      @Override
      public void execute(final IContainer _container)
            throws NullPointerException, ClassNotFoundException,
            XFormAlreadyOnStack, XInvalidState, XInvalidRequest, XInvalidArg,
            XFailedRequest, MocaException {

         AFormLogic newFrm = null;
         int retStatus = 0;
         int snd_travel_time_flg = 0;
         String prvForm = "";

         // Reserve space is prompted only when btodlvseq has a value. PRCS_UOM first runs in mode
         // 0 for the quantity already picked, then in mode 2 with the total pick quantity.
         if (CMtfUtil.length(efBtoDlvSeq) == 1) {
            // prompt for the quantity already picked
            display.setVariable("PRCS_UOM.mode", "0");
            newFrm = display.createFormLogic("PRCS_UOM", MtfConstants.EFlow.SHOW_FORM);
            newFrm.run();
            // now prompt for the no. of cases picked
            display.setVariable("PRCS_UOM.untqty", efTotPckqty.getText());
            display.setVariable("PRCS_UOM.wrkref", efWrkref.getText());
            display.setVariable("PRCS_UOM.prtnum", efDspprt.getText());
            display.setVariable("PRCS_UOM.prt_client_id", efDspprtcli.getText());
            display.setVariable("PRCS_UOM.ftpcod", efDspftp.getText());
            display.setVariable("PRCS_UOM.mode", "2");
            newFrm = display.createFormLogic("PRCS_UOM", MtfConstants.EFlow.SHOW_FORM);
            newFrm.run();

            // build the parameter list for the reserve space prompt
            efBstqty.setText(display.getVariable("PRCS_UOM.untqty"));
            // The parameter list is built as BSTQTY=..|BSTUOM=..|PRTNUM=..|BTO_DLV_SEQ=.. in this
            // order. For example, 12 CS of part P1 with sequence 3 gives
            // "BSTQTY=12|BSTUOM=CS|PRTNUM=P1|BTO_DLV_SEQ=3".
            efBstuom.setText(display.getVariable("PRCS_UOM.uomcod"));
            efParmList.clear();
            efParmList.setText("BSTQTY=");
            efParmList.setText(efParmList.getText() + efBstqty.getText());
            efParmList.setText(efParmList.getText() + "|BSTUOM=");
            efParmList.setText(efParmList.getText() + efBstuom.getText());
            efParmList.setText(efParmList.getText() + "|PRTNUM=");
            efParmList.setText(efParmList.getText() + efDspprt.getText());
            efParmList.setText(efParmList.getText() + "|BTO_DLV_SEQ=");
            efParmList.setText(efParmList.getText() + efBtoDlvSeq.getText());
            frmMain.promptMessageWParms("errReserveSpace", efParmList
                  .getText());
         }

         if (CMtfUtil.verify(
               display.getVariable("global.directed_mode"),
               "Y") == 1) {
            // The travel time flag is 1 only in directed mode. It is added to the command as a
            // bare number, without quotes.
            snd_travel_time_flg = 1;
         }

         // process the skip
         try {
            retStatus = 0;
            // The operation code, source location and destination location come from the current
            // work queue entry. They are quoted like the form values.
            session.executeDSQL("process rf skip pick "
                  + "    where wrkref = '"
                  + quoted(efWrkref.getText())
                  + "'"
                  + "      and devcod = '"
                  + quoted(display.getVariable("global.devcod"))
                  + "'"
                  + "      and bulk_cluster_flg = '"
                  + quoted(display.getVariable("BULK_PICK_ENT.bulk_pick"))
                  + "'"
                  + "      and wh_id = '"
                  + quoted(display.getVariable("global.wh_id"))
                  + "'"
                  + "      and reacod = '"
                  + "MANUAL_SKIP"
                  + "'"
                  + "      and snd_travel_time_flg = "
                  + snd_travel_time_flg
                  + "      and oprcod = '"
                  + quoted(wmdMtf.getWrkQue().getOprCod()) 
                  + "'"
                  + "      and srcloc = '"
                  + quoted(wmdMtf.getWrkQue().getSrcLoc()) 
                  + "'"
                  + "      and dstloc = '"
                  + quoted(wmdMtf.getWrkQue().getDstLoc()) 
                  + "'"
                  );
         } catch (MocaException e) {
            retStatus = e.getErrorCode();
         }

         // A failed skip is reported, but the navigation below still runs, so the user leaves this
         // form either way.
         if (retStatus != 0) {
            display.beep();
            frmMain.displayErrorMessage();
         }

         // For bulk picks, a pick quantity other than "0" is reset to "0" after a skip.
         if ((CMtfUtil.verify(display.getVariable("BULK_PICK_ENT.bulk_pick"),
               "1") == 1)
               && (CMtfUtil.verify(display.getVariable("BULK_PICK_ENT.pckqty"),
                     "0") == 0)) {
            display.setVariable("BULK_PICK_ENT.pckqty", "0");
         }

         // if list grp id is not blank then go to list_pick or
         // cluster pick, depending on the policy
         if (display.getVariable("UNDIR_LIST_PICK.list_grp_id").length() > 0) {
            // move forward to list pick with pckmod, set to 1, depending on the
            // list_pick or cluster pick policy
            display.setVariable("UNDIR_LIST_PICK.pckmod", "1");
            // The lstpck_to_clstpck policy chooses the form. A value of "1" goes to cluster pick,
            // and any other value goes to list pick.
            if (CMtfUtil.verify(display
                  .getVariable("UNDIR_LIST_PICK.lstpck_to_clstpck"), "1") == 1) {
               newFrm = display.createFormLogic("UNDIR_CLUSTER_PICK");
               newFrm.run();
            } else if (CMtfUtil.verify(display
                  .getVariable("UNDIR_LIST_PICK.lstpck_to_clstpck"), "1") == 0) {
               newFrm = display.createFormLogic("UNDIR_LIST_PICK");
               newFrm.run();
            }
         }
         if (CMtfUtil.length(display.getEntryField("UNDIR_CLUSTER_PICK.wrkref")) == 1) {
            newFrm = display.createFormLogic("UNDIR_CLUSTER_PICK");
            newFrm.run();
         }
         // Control goes back to the previous form only when it is one of the two case confirm
         // forms. Otherwise no further form is started.
         prvForm = display.getPreviousFormOnStack().toString();
         log.trace("prvForm = " + prvForm);

         if ("CASE_CONFIRM".equals(prvForm) ||
             "UNDIR_CASE_CONFIRM".equals(prvForm)) {
            newFrm = display.createFormLogic(prvForm);
            newFrm.run();
         }

      } // execute
   } // prs_skip class



   /**
    * prs_sum key (F9) class
    */
   private class FkeySumCommand extends ACommand {

      /**
       * Serialization version.
       */
      private static final long serialVersionUID = 0L;

      /**
       * Creates a new instance of the FkeySum Command Class
       */
      public FkeySumCommand() {
         super("cmdFkeySum", "FkeySum", "lblFkeySum", '9');
      }
      
      /*
       * (non-Javadoc)
       * @see
       * com.belberen.mtf.foundation.presentation.ACommand#execute(com.belberen
       * .mtf.foundation.presentation.IContainer)
       */
      @Override
      public void execute(final IContainer _container)
            throws NullPointerException, ClassNotFoundException,
            XFormAlreadyOnStack, XInvalidState, XInvalidRequest, XInvalidArg,
            XFailedRequest, MocaException {

         AFormLogic newFrm = null;
         MocaResults rs = session.getGlobalMocaResults();
         int retStatus = 0;
         // Get the list group id
         efListGrpId.setText(display.getVariable("UNDIR_LIST_PICK.list_grp_id"));
         // If the list group id is not empty get the list in the group
         if (!efListGrpId.getText().equals("")) {
            try {
               rs = null;
               retStatus = 0;
               rs = session
                     .executeDSQL("[select list_id from pckwrk_view where list_grp_id = '"
                           + quoted(efListGrpId.getText()) + "']");
            } catch (MocaException e) {
               retStatus = e.getErrorCode();
            }
            if (rs != null && retStatus == 0) {
               retStatus = CMtfUtil.getResults(display);
               rs = session.getGlobalMocaResults();
            }
            // Bring up the list pick summary form if the list group exists
            if (retStatus == 0) {
               // needsRefresh is set before the summary form runs so that form sees it.
               display.setVariable("UNDIR_PICK_LIST_SUMMARY.needsRefresh", "1");
               // forward to a list pick summary form
               newFrm = display.createFormLogic("UNDIR_PICK_LIST_SUMMARY");
               newFrm.run();
            } else if (retStatus != 0) {
               display.beep();
               frmMain.displayErrorMessage();
            }
         }
      }
   }

   /**
    * FKEY_SHOW_NOTES - 1
    */
   private class FkeyShowNotesCommand extends ACommand { 
      /**
       * Serialization version.
       */
      private static final long serialVersionUID = 0L;

      /**
       * Creates a new instance of the FkeyShowNotes Command Class
       */
      public FkeyShowNotesCommand() {
         super("cmdFkeyShowNotes", "FkeyShowNotes", "lblFkeyShowNotes", '1');
      }

      /*
       * (non-Javadoc)
       * @see com.belberen.mtf.foundation.presentation.ACommand#execute
       * (com.belberen.mtf.foundation.presentation.IContainer)
       */
      @Override
      public void execute(final IContainer _container)
            throws XInvalidState, XInvalidRequest, XInvalidArg, XFailedRequest,
            NullPointerException, ClassNotFoundException, XFormAlreadyOnStack,
            MocaException {

         // mantriggerflg is set before either display opens, so both paths see it.
         display.setVariable("ORD_DTLS_DSP.mantriggerflg", "1");

         // dspcstinfo picks the order notes display over the order details display. Only the
         // details path passes the indicator.
         if (dspcstinfo) {
        	 COrderNotesDsp.showOrderNotDsp(frmMain, display, session, 
                     exitpnt_lst, efInvtid.getText(), efWrkref.getText(),
                     efStoloc.getText(), "", "");
		} else {
			display.setVariable("ORD_DTLS_DSP.indicator", efIndicator.getText());
			showOrderDtlsDsp(display, exitpnt_lst, efInvtid.getText(), 
                    efWrkref.getText(), efStoloc.getText(), "", "");
		}
      }
   } // FkeyShowNotesCommand
   
 
   /**
    * FKEY_LOC_DISPLAY - 3
    */
   private class FkeyLocDisplayCommand extends ACommand { 
      /**
       * Serialization version.
       */
      private static final long serialVersionUID = 0L;

      /**
       * Creates a new instance of the FkeyLocDisplay Command Class
       */
      public FkeyLocDisplayCommand() {
         super("cmdFkeyLocDisplay", "FkeyLocDisplay", "lblFkeyLocDisplay",
               '3');
      }

      /*
       * (non-Javadoc)
       * @see com.belberen.mtf.foundation.presentation.ACommand#execute
       * (com.belberen.mtf.foundation.presentation.IContainer)
       */
      @Override
      public void execute(final IContainer _container)
            throws NullPointerException, ClassNotFoundException,
            XFormAlreadyOnStack, XInvalidState, XInvalidRequest, XInvalidArg,
            XFailedRequest, MocaException {

         MocaResults rs = session.getGlobalMocaResults();
         int retStatus = 0;

         AFormLogic LocDisplayForm = null;

         // get the dstloc for the selected pckwrk
         try {
            rs = null;
            retStatus = 0;
            rs = session.executeDSQL("[select dstloc from pckwrk_dtl where wrkref = '"
                  + quoted(efWrkref.getText()) + "']");
         } catch (MocaException e) {
            retStatus = e.getErrorCode();
         }
         // dstloc is read from the first row for the wrkref. If the query fails,
         // LOCATION_DISPLAY.stoloc keeps whatever value it already had.
         if (rs != null && retStatus == 0) {
            // move to the first row of the result set
            rs.next();
            // store the dstloc value in the variable for the display...
            display.setVariable("LOCATION_DISPLAY.stoloc", rs
                  .getString("dstloc"));
         }

         // store the name of the previous form in the variable to control
         // navigation from the new form
         display.setVariable("INIT_POLICIES.prvfrm", "PICKUP_A");

         // display the location for the task selected by pushing the location
         // display to the stack.
         LocDisplayForm = display
               .createFormLogic("LOCATION_DISPLAY");
         // The staging mode is set after the form is created but before it runs, so the location
         // display opens in DISPLAY mode.
         display.setVariable("LOCATION_DISPLAY.inlin_rpl_stg", "DISPLAY");
         LocDisplayForm.run();

      } // execute()

   } // FkeyLocDisplayCommand
    
    /**
     * Doubles single quotes so the value stays inside a quoted MOCA string.
     */
    private static String quoteText(String value) {
        // A null value stays null. An example is "AB'C" becoming "AB''C".
        return value == null ? null : value.replace("'", "''");
    }
    
    /**
     * Widget action adapter for the part client id field.
     */
    private class DspprtcliActions extends CWidgetActionAdapter {
        /**
         * This runs when the client id field is exited. It resolves the part, then prompts for the
         * quantity to move.
         */
        public boolean onFieldExit(IInteractiveWidget ef) throws Exception {
            AFormLogic newFrm = null;
            MocaResults rs = session.getGlobalMocaResults();
            int retStatus = 0;
            
            // Get the translated part number
            if (CMtfUtil.length(efWrkref) == 1) {
                try {
                    // Clearing rs first means an exception leaves it null rather than holding the
                    // earlier global results.
                    rs = null;
                    retStatus = 0;
                    rs = session.executeDSQL(
                      "get translated part number where inpval = '" + quoteText(efPrtnum.getText()) + 
                      "' and matprt = '" + quoteText(efDspprt.getText()) + "' and prt_client_id = '" + 
                      quoteText(efDspprtcli.getText()) + "' and wh_id = '" + 
                      quoteText(display.getVariable("global.wh_id")) + 
                      "' into :dummy, :prtnum, :prt_client_id ");
                }
                catch (MocaException e) {
                    retStatus = e.getErrorCode();
                }
                
                // Results are read only when the call returned a result set with status zero. A
                // null result with no exception leaves the status at 0, so it counts as success
                // without reading results.
                if ((rs != null) && (retStatus == 0)) {
                    retStatus = CMtfUtil.getResults(display);
                    rs = session.getGlobalMocaResults();
                }
                // On any nonzero status the operator hears a beep and sees a message. The exit
                // then returns through CMtfUtil.reenter instead of true.
                if (retStatus != 0) {
                    display.beep();
                    frmMain.promptMessageAnyKey("stsInvalidPrtnum");
                    return CMtfUtil.reenter("");
                }
            }
            else if (CMtfUtil.length(efWrkref) == 0) {
                // Get the part number and client id
                try {
                    rs = null;
                    retStatus = 0;
                    rs = session.executeDSQL(
                      "validate rf pickup prtnum where invtid = '" + 
                      quoteText(efLodnum.getText()) + "' and prtnum = '" + 
                      quoteText(efPrtnum.getText()) + "' and prt_client_id = '" +
                      quoteText(efDspprtcli.getText()) + "' and wh_id = '" + 
                      quoteText(display.getVariable("global.wh_id")) + 
                      "' into :dummy, :dummy, :prtnum, :prt_client_id ");
                }
                catch (MocaException e) {
                    retStatus = e.getErrorCode();
                }                
                if ((rs != null) && (retStatus == 0)) {
                    retStatus = CMtfUtil.getResults(display);
                    rs = session.getGlobalMocaResults();
                }
                if (retStatus != 0) {
                    display.beep();
                    frmMain.displayErrorMessage();
                    return CMtfUtil.reenter("");
                }
            }
            
            // Get the quantity to move
            efMovprt.setText(efPrtnum.getText());
            efMovprtcli.setText(efPrtClientId.getText());
            display.setVariable("PRCS_UOM.mode", "0");
            newFrm = display.createFormLogic("PRCS_UOM", MtfConstants.EFlow.SHOW_FORM);
            
            newFrm.run();
            // PRCS_UOM runs twice: first in mode 0, then in mode 1 with the part, client,
            // quantity, unit and work reference set. Each variable must be set before the form is
            // created and run, or the form sees the earlier values.
            display.setVariable("PRCS_UOM.mode", "1");
            display.setVariable("PRCS_UOM.prtnum", efDspprt.getText());
            display.setVariable("PRCS_UOM.prt_client_id", efDspprtcli.getText());
            setQtyAndUomcod(efUntqty.getText(), efUomcod.getText());
            display.setVariable("PRCS_UOM.wrkref", efWrkref.getText());
            newFrm = display.createFormLogic("PRCS_UOM", MtfConstants.EFlow.SHOW_FORM);
            newFrm.run();
            // The move quantity is taken from what the second PRCS_UOM run leaves in
            // PRCS_UOM.untqty.
            efMovqty.setText(display.getVariable("PRCS_UOM.untqty"));

            return true;
        }
    }
    
    /**
     * Command that shows the item detail form.
     */
    private class FkeyItmDtlCommand extends ACommand {
        private static final long serialVersionUID = 0; // For Serialization
        
        /**
         * Constructor for this class.
         */
        public FkeyItmDtlCommand() {
            super("cmdFkeyItmDtl", "FkeyItmDtl", "lblFkeyItmDtl", '2');
        }
        
        /**
         * Execute method that really handles the command.
         * @param container The container that initiated the command.
         */
        @Override
        public void execute(IContainer container) throws NullPointerException,
                ClassNotFoundException, XFormAlreadyOnStack,
                XInvalidState, XInvalidRequest, XInvalidArg, 
                XFailedRequest, MocaException {
            AFormLogic newForm = display.createFormLogic("ITEM_DETAIL");
            // The item detail variables are set before run() so the form sees this part and
            // client.
            display.setVariable("ITEM_DETAIL.prt_num", efDspprt.getText());
            display.setVariable("ITEM_DETAIL.prt_client_id", efPrtClientId.getText());
            newForm.run();
        }
    }  

	
	
	/**
	 * Field actions whose exit handler checks the scan in efDstlod against pallet, slot deposit,
	 * carton and destination rules. The handler then fills the efDest* and flag fields from the
	 * result.
	 */
	private class DstlodActions extends CWidgetActionAdapter {

		@Override
		public boolean onFieldEntry(IInteractiveWidget field) throws Exception {
			// retStatus stays 0 only when the query raised no MocaException. Otherwise it holds
			// that exception's error code.
			int retStatus = 0;
			boolean ok = true;

			// Find out if the last item is being pick, if not show the place inventory message
			try {
				retStatus = 0;
				// The query matches this wrkref only if its bto_dlv_seq is lower than the highest
				// sequence among unconfirmed, fully allocated picks on the same list.
				session
						.executeDSQL("[select 'X' from pckwrk_view where wrkref = '"
								+ sqlLiteral(efWrkref.getText())
								+ "' and list_id = '"
								+ sqlLiteral(display.getVariable("UNDIR_LIST_PICK.list_id"))
								+ "' and bto_dlv_seq < (select max(bto_dlv_seq) from pckwrk_view where list_conf_flg = 0 and appqty >= pckqty and list_id = '"
								+ sqlLiteral(display.getVariable("UNDIR_LIST_PICK.list_id"))
								+ "' and bto_dlv_seq is not null)]");
			} catch (MocaException e) {
				retStatus = e.getErrorCode();
			}
			
			// The message is shown only when the query succeeded, so a failing query never blocks
			// entry.
			if (retStatus == 0) {
				// Clear first so the parameter text is not appended to a previous value. For
				// example, a sequence of 3 gives "BTO_DLV_SEQ=3".
				efParmList.clear();
				efParmList.setText("BTO_DLV_SEQ=");
				efParmList.setText(efParmList.getText() + efBtoDlvSeq.getText());
				frmMain.promptMessageWParms(
						"errPlaceInventory",
						efParmList.getText());
			}
			// Entry is never refused; the message is informational only.
			return ok;
		}
		
		@Override
		public boolean onFieldExit(IInteractiveWidget field) throws Exception {
			boolean		ok = true;
			AFormLogic	newFrm = null;
			MocaResults	rs = session.getGlobalMocaResults();
			int retStatus = 0;
			
			// Reset the destination outputs before any check, so values from an earlier exit never
			// carry over. The defaults are not-new-destination with the RF flag set.
			efMovnewdst.setText("0");
			efRfdestflg.setText("1");
			efDestCol.clear();
			efDestLoc.clear();
			efDestLod.clear();
			efDestSub.clear();
			
			// Verify that the pallet id scanned matched the load number
			if ((CMtfUtil.verify(display.getVariable("INIT_POLICIES.ispalletctlinstalled"),"1") == 1)	&& 
				(CMtfUtil.length(efPalletId) == 1)) {
				// With pallet control on, a non-empty pallet id must equal the scanned load.
				ok = (CMtfUtil.verify(efPalletId.getText(),efDstlod.getText())==1);
				if(!ok) {
					frmMain.promptMessageAnyKey("errInvalidPalletId");
					return CMtfUtil.reenter("");
				}
			}
			
			// Verify that the suggested load number to move to matched the scanned one
			if (CMtfUtil.verify(display.getVariable("SLOT_DEPOSIT.slotdep_flg"), "1") == 1) {
				if (CMtfUtil.length(efBtoLodnum) == 1) {
					// Deposit flag has not been initialized.
					if (CMtfUtil.verify(efDepositFlg.getText(), "1") == 0) {
						// Grab the current deposit load number and compare.
						efBtoLodnum.setText(display.getVariable("SLOT_DEPOSIT.lodnum"));
					}
					ok = (CMtfUtil.verify(efDstlod.getText(),efBtoLodnum.getText()) == 1);
					if(!ok){
						frmMain.promptMessageAnyKey("errLoadNotMatch");
						return CMtfUtil.reenter("");
					}
				}
			}
			
			// This block also appears for CASE_CONFIRM and UNDIR_CASE_CONFIRM, each with its own
			// wrkref variable. It runs only when that form has a subnum and the scan differs from
			// efDsplod.
			if ((CMtfUtil.length(display.getEntryField("UNDIR_CLUSTER_PICK.subnum"))==1) &&
				(CMtfUtil.length(efDsplod)==1)&&
				(CMtfUtil.verify(efDsplod.getText(),efDstlod.getText()) == 0)) {
				retStatus = 0;
				rs = null;

				try {
					rs = session.executeDSQL("get translated pick identifier into :dummy, :tmpwrkref where inpval='"+
							sqlLiteral(efDstlod.getText())+
							"' and wh_id='"+
							sqlLiteral(display.getVariable("global.wh_id"))+
							"'");
				} catch (MocaException e) {
					retStatus = e.getErrorCode();
				}
				if (rs != null && retStatus == 0) {
					// getResults must run before efTmpwrkref is read below. Otherwise the
					// comparison uses the value from an earlier exit.
					retStatus = CMtfUtil.getResults(display);
					rs = session.getGlobalMocaResults();
				}
				if  (retStatus != 0) {
					display.beep();
					frmMain.promptMessageAnyKey("errInvalidCarton");
					return CMtfUtil.reenter("");
				}
				else {
					// The translated pick must be the same one the cluster pick is working on.
					if (CMtfUtil.verify(efTmpwrkref.getText(),display.getVariable("UNDIR_CLUSTER_PICK.kit_wrkref"))==0) {
						display.beep();
						frmMain.promptMessageAnyKey("errInvalidCarton");
						return CMtfUtil.reenter("");
					}
				}
			}
			
			if (CMtfUtil.length(display.getEntryField("CASE_CONFIRM.subnum"))==1 &&
				(CMtfUtil.length(efDsplod)==1)&&
				(CMtfUtil.verify(efDsplod.getText(),efDstlod.getText()) == 0)) {
				retStatus = 0;
				rs = null;
				try {
					rs = session.executeDSQL("get translated pick identifier into :dummy, :tmpwrkref where inpval='"+
							sqlLiteral(efDstlod.getText())+ "' and wh_id='"+ sqlLiteral(display.getVariable("global.wh_id"))+"'");
				} catch (MocaException e) {
					retStatus = e.getErrorCode();
				}

				if (rs != null && retStatus == 0) {
					retStatus = CMtfUtil.getResults(display);
					rs = session.getGlobalMocaResults();
				}
				if  (retStatus != 0) {
					display.beep();
					frmMain.promptMessageAnyKey("errInvalidCarton");
					return CMtfUtil.reenter("");
				}
				else {
					if (CMtfUtil.verify(efTmpwrkref.getText(),display.getVariable("CASE_CONFIRM.wrkref"))==0) {
						display.beep();
						frmMain.promptMessageAnyKey("errInvalidCarton");
						return CMtfUtil.reenter("");
					}
				}
			}

			if (CMtfUtil.length(display.getEntryField("UNDIR_CASE_CONFIRM.subnum"))==1 &&
					(CMtfUtil.length(efDsplod)==1)&&
					(CMtfUtil.verify(efDsplod.getText(),efDstlod.getText()) == 0)) {
					retStatus = 0;
					rs = null;
					try {
						rs = session.executeDSQL("get translated pick identifier into :dummy, :tmpwrkref where inpval='"+
								sqlLiteral(efDstlod.getText())+ "' and wh_id='"+ sqlLiteral(display.getVariable("global.wh_id"))+"'");
					} catch (MocaException e) {
						retStatus = e.getErrorCode();
					}

					if (rs != null && retStatus == 0) {
						retStatus = CMtfUtil.getResults(display);
						rs = session.getGlobalMocaResults();
					}
					if  (retStatus != 0) {
						display.beep();
						frmMain.promptMessageAnyKey("errInvalidCarton");
						return CMtfUtil.reenter("");
					}
					else {
						if (CMtfUtil.verify(efTmpwrkref.getText(),display.getVariable("UNDIR_CASE_CONFIRM.pick_id_wrkref"))==0) {
							display.beep();
							frmMain.promptMessageAnyKey("errInvalidCarton");
							return CMtfUtil.reenter("");
						}
					}
				}

			// Any value other than "0" counts as a bulk pick. An empty destination is then
			// accepted unless slot deposit expects a load.
			if(!display.getVariable("BULK_PICK_ENT.bulk_pick").equals("0")) {
				if (CMtfUtil.length(efDstlod) == 0
						&& CMtfUtil.verify(display
								.getVariable("SLOT_DEPOSIT.slotdep_flg"), "1") == 1
						&& CMtfUtil.length(efTmpdsplod) == 1) {
					display.beep();
					frmMain.promptMessageAnyKey("errInvalidLodnum");
					return CMtfUtil.reenter("");
				}
			}
			else {			
				if (CMtfUtil.length(efDstlod) == 1) {
					// The destination may not be the load being picked from.
					if (efDstlod.getText().equals(efLodnum.getText())) {
						display.beep();						
						frmMain.promptMessageAnyKey("errInvDstLod");
						return false;
					}
					retStatus = 0;
					rs = null;
					// Destination is scanned - Resolve the identifier
					try {
						// The into list binds eight columns. Only positions 1, 4, 5 and 8 are
						// kept: the kind of id matched, then location, load and subload.
						rs = session
								.executeDSQL("get translated inventory identifier where id = '"
										+ sqlLiteral(efDstlod.getText())
										+ "' and wh_id = '"
										+ sqlLiteral(display
												.getVariable("global.wh_id"))
										+ "' into :dest_col, "
										+ ":dummy, :dummy, :dest_loc, :dest_lod, :dummy, :dummy, :dest_sub");
					} catch (MocaException e) {
						retStatus = e.getErrorCode();
					}
	
					if (rs != null && retStatus == 0) {
						retStatus = CMtfUtil.getResults(display);
						rs = session.getGlobalMocaResults();
					}
	
					// An unresolved id is treated as a new load. At load move level that is
					// refused.
					if (retStatus != 0) {
						// Id is not being resolved - Might be a new load
						if (CMtfUtil.verify(efMovlvl.getText(), "L") == 1) {
							display.beep();
							frmMain.promptMessageAnyKey("errInvDestLoadToNewLoad");
							return CMtfUtil.reenter("");
						}
						// This branch runs for any policy value other than "0". The else branch
						// acts only when the value is exactly "0".
						if (CMtfUtil.verify(display
								.getVariable("INIT_POLICIES.inventory_asset_cat_enabled"),
								"0") == 0) {
							// If inventory asset category is not enabled, take the move
							// level from the pick
							try {
								retStatus = 0;
								rs = null;
								rs = session
										.executeDSQL("[select lodlvl "
												+ "   from pckwrk_hdr "
												+ "  where wrkref = '"
												+ sqlLiteral(efWrkref.getText()) + "']");
							} catch (MocaException e) {
								retStatus = e.getErrorCode();
							}
	
							if (rs != null && retStatus == 0) {
								rs.next();
								efMovlvl.setText(rs.getString("lodlvl"));
							}
	
							// Do not ask for the case type if the pick is clustered and the
							// container is being dropped to the system
							if ((display
									.getVariable("UNDIR_CLUSTER_PICK.subnum") == null || display
									.getVariable("UNDIR_CLUSTER_PICK.subnum")
									.length() == 0)
									|| (!efMovlvl.getText().equals("S") && !efMovlvl
											.getText().equals("D"))) {
								// Only ask for the asset type if none is known yet
								if (CMtfUtil.length(efDstAssetTyp) == 0) {
									try {
										rs = null;
										retStatus = 0;
										// The default asset type comes from the footprint of the
										// pick's part in the current warehouse.
										rs = session
												.executeDSQL(
												"[select prtftp.def_asset_typ                                              from prtmst_view,                                                   prtftp,                                                   pckwrk_hdr                                             where prtftp.ftpcod = pckwrk_hdr.ftpcod                                               and prtftp.prtnum = prtmst_view.prtnum                                              and prtftp.prt_client_id = prtmst_view.prt_client_id                                       and prtftp.wh_id = prtmst_view.wh_id                                               and prtmst_view.prtnum = pckwrk_hdr.prtnum                                               and prtmst_view.prt_client_id = pckwrk_hdr.prt_client_id                                        and pckwrk_hdr.wrkref = '"
												+ sqlLiteral(efWrkref.getText())
												+ "'                                              and prtmst_view.wh_id = '"
												+ sqlLiteral(display
														.getVariable("global.wh_id"))
												+ "']");
									} catch (MocaException e) {
										retStatus = e.getErrorCode();
									}
	
									if (retStatus == 0) {
										if (rs != null && retStatus == 0) {
											retStatus = CMtfUtil.getResults(display);
											rs = session.getGlobalMocaResults();
										}
										efDstAssetTyp.setText(CMtfUtil
												.getValue(rs, "def_asset_typ"));
										display.setVariable("ASSET_IDENTIFY.asset_typ",
												efDstAssetTyp.getText());
									}
	
									// Mode and previous form are set before ASSET_IDENTIFY runs,
									// because that form is run from here.
									display.setVariable("ASSET_IDENTIFY.mode", "AA");
									// If did not came from a list pick we need to ask the asset type
									if (CMtfUtil
											.verifyPreviousForm(display, "UNDIR_LIST_PICK") == 0) {
										// Ask for the asset only if there is no BTO load
										if (CMtfUtil.length(efBtoLodnum) == 0) {
											display.setVariable("INIT_POLICIES.prvfrm",
													"PICKUP_A");
											// Display asset_identify screen
											newFrm = display.createFormLogic(
													"ASSET_IDENTIFY",
													MtfConstants.EFlow.SHOW_FORM);
											newFrm.run();
										}
									} else {
										// Only ask if the destination for the list pick is
										// different from the destination the first time
										if (CMtfUtil.verifyPreviousForm(display,
												"UNDIR_LIST_PICK") == 1) {
											if (CMtfUtil.verify(efDstlod.getText(),
													display.getVariable("UNDIR_LIST_PICK.to_id")) == 0) {
												// Display asset_identify screen
												newFrm = display.createFormLogic(
														"ASSET_IDENTIFY", MtfConstants.EFlow.SHOW_FORM);
												newFrm.run();
												// Recording the new destination means a later list
												// pick to the same id skips the asset form.
												display.setVariable(
														"UNDIR_LIST_PICK.to_id", efDstlod
																.getText());
											}
										}
									}
	
									// Take back whatever asset type ASSET_IDENTIFY left, which may
									// be the default set above.
									efDstAssetTyp.setText(display
											.getVariable("ASSET_IDENTIFY.asset_typ"));
									if (CMtfUtil.length(efDstAssetTyp) == 1) {
										// Save the asset id, so that the movepoloc does not
										// ask the same data
										if (CMtfUtil
												.length(display
														.getEntryField("CAPTURE_SER_ASSET_INFORMATION.asset_id")) == 1) {
											efAssetId
													.setText(display
															.getVariable("CAPTURE_SER_ASSET_INFORMATION.asset_id"));
											display
													.clearField("CAPTURE_SER_ASSET_INFORMATION.asset_id");
										}
	
										// Make sure to not ask for asset data twice
										display.clearField("ASSET_IDENTIFY.asset_typ");
										display.clearField("ASSET_IDENTIFY.asset_stat");
										display.clearField("ASSET_IDENTIFY.client_id");
										display.clearField("ASSET_IDENTIFY.idnqty");
									}
								}
							}
						} else {
							// Inventory asset category is enabled
							if (CMtfUtil.verify(display
									.getVariable("INIT_POLICIES.inventory_asset_cat_enabled"),
									"0") == 1) {
								// If not coming from CLuster Pick
								if (CMtfUtil
										.verifyPreviousForm(display, "UNDIR_CLUSTER_PICK") == 0) {
									// Validate the new load
									try {
										// A failed validation clears the scan and shows the
										// session's error message before re-prompting.
										rs = session
												.executeDSQL("validate new load number "
														+ "   where lodnum='"
														+ sqlLiteral(efDstlod.getText())
														+ "'"
														+ "     and wh_id = '"
														+ sqlLiteral(display
																.getVariable("global.wh_id"))
														+ "'");
									} catch (MocaException mocaError) {
										frmMain.displayErrorMessage();
										display.beep();
										efDstlod.clear();
										return CMtfUtil.reenter("");
									}
								}
	
								// Store the case destination for the list pick
								if (CMtfUtil
										.length(display
												.getEntryField("UNDIR_LIST_PICK.wrkref")) == 1) {
									// Remember the case destination so later list picks can
									// compare against it.
									display.setVariable("UNDIR_LIST_PICK.to_id",
											efDstlod.getText());
								}
	
							}
						}
	
						// Remember the destination of the list pick if it has changed
						if (CMtfUtil.length(display
								.getEntryField("UNDIR_LIST_PICK.wrkref")) == 1) {
							if (CMtfUtil.verify(efDstlod.getText(), display
									.getVariable("UNDIR_LIST_PICK.to_id")) == 0) {
								display.setVariable("UNDIR_LIST_PICK.to_id", efDstlod
										.getText());
							}
						}
	
						// A new load: the scanned id becomes the destination load with no subload.
						efRfdestflg.setText("1");
						efMovnewdst.setText("1");
						efDestLod.setText(efDstlod.getText());
						efDestSub.clear();
					} else {
						if (retStatus == 0) {
							// The id resolved, but not to a location, load or subload, so it
							// cannot be a destination.
							if (CMtfUtil.verify(efDestCol.getText(), "stoloc") == 0
									&& CMtfUtil.verify(efDestCol.getText(), "lodnum") == 0
									&& CMtfUtil.verify(efDestCol.getText(), "subnum") == 0) {
								display.beep();
								frmMain.promptMessageAnyKey("errInvalidDestination");
								return CMtfUtil.reenter("");
							} else {
								// if one of these then flag a as new destination
								if (CMtfUtil.verify(efDestLoc.getText(), display
										.getVariable("global.devcod")) == 0) {
									// A scan of the device's own location is treated as a new
									// destination with the RF flag off.
									efMovnewdst.setText("1");
									efRfdestflg.setText("0");
									// clear the fields
									efDestLod.clear();
									efDestSub.clear();
								} else {
									// if not user id then set rf flag to one and set the old
									// flag to zero
									if (CMtfUtil.verify(efDestLoc.getText(), display
											.getVariable("global.devcod")) == 1) {
										efMovnewdst.setText("0");
										efRfdestflg.setText("1");
	
										// Keep only the level that was scanned. A location clears
										// load and subload; a load clears subload.
										if (CMtfUtil.verify(efDestCol.getText(), "stoloc") == 1) {
											efDestLod.clear();
											efDestSub.clear();
										}
										if (CMtfUtil.verify(efDestCol.getText(), "lodnum") == 1) {
											efDestSub.clear();
										}
	
									}
								}
							}
						}
					}
					// Under slot deposit, the destination must be the expected deposit load
					// whenever one is known.
					if (CMtfUtil.verify(display
							.getVariable("SLOT_DEPOSIT.slotdep_flg"), "1") == 1 &&
							CMtfUtil.length(efTmpdsplod) == 1 && 
							CMtfUtil.verify(efTmpdsplod.getText(), efDstlod.getText()) == 0) 
					{
						display.beep();
						frmMain.promptMessageAnyKey("errInvalidLodnum");
						return CMtfUtil.reenter("");
					}
				}
					
			}
			
			// Metered pick validation runs last, after every destination path including bulk pick.
			// It applies only when a delivery sequence is present.
			if(CMtfUtil.length(efBtoDlvSeq) == 1) {
				try {
					rs = null;
					retStatus = 0;

					rs = session.executeDSQL("validate load number for metered pick"
							+ " where wrkref = '" + sqlLiteral(efWrkref.getText()) 
							+ "' and lodnum = '" + sqlLiteral(efDstlod.getText()) + "'");
				} catch (MocaException e) {
					retStatus = e.getErrorCode();
				}
				
				if(retStatus != 0) {
					frmMain.displayErrorMessage();
					display.beep();
					return CMtfUtil.reenter("");
				}
			}
			// ok is true here, because every check that sets it false returns immediately.
			return ok;
		}
	}

	/**
	 * Doubles single quotes so the value stays inside the quoted literal of the DSQL text. For
	 * example, O'Neil becomes O''Neil. A null comes back as null, which string concatenation
	 * writes as the text "null".
	 */
	private static String sqlLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}

  // Matches the entered identifier and lot against the rows of rsInv and
  // fills the untpal and untcas fields; reloads rsInv once if nothing matches.
  // A failed listing leaves rsInv null, which matches nothing.

  private boolean validateAttributeForComplexRule(final boolean recur_call) {
    MocaResults rs = session.getGlobalMocaResults();
    boolean matchFound = false;
    String colName = "";
    int retStatus = 0;

    if (rsInv != null && rsInv.getRowCount() > 0) {
      // Rewind so the scan starts from the first row even if rsInv was read before.
      rsInv.reset();
      colName = "";
      // With no identifier entered, no translation is done and every row passes the identifier
      // check.
      if (efLodnum.getText().length() > 0) {
        try {
          rs = null;
          retStatus = 0;
          // Single quotes are doubled so the entered text stays inside the quoted literal.
          rs = session
              .executeDSQL("get translated inventory identifier "
                  + " where id = '"
                  + efLodnum.getText().replace("'", "''")
                  + "' and wh_id = '"
                  + display
                      .getVariable("global.wh_id").replace("'", "''") + "' ");
        } catch (MocaException e) {
          retStatus = e.getErrorCode();
        }
        // If the lookup fails, colName stays empty and only the lot filter below applies.
        if (rs != null && retStatus == 0) {
          rs.next();
          colName = rs.getString("colnam");
        }
      }

      // The loop never breaks, so when several rows match, the untpal and untcas fields end up
      // holding the values from the last matching row.
      while (rsInv.next()) {
        if (colName.length() > 0 && colName.length() > 0) {
          if (colName.equals("lodnum")) {
            if (!rsInv.getString("lodnum").equals(efLodnum.getText())) {
              continue;
            }
          } else if (colName.equals("subnum")) {
            try {
              retStatus = 0;
              tmpRes = session
                  .executeDSQL("[select 1" + "    from invdtl," + "         invsub"
                      + "   where invsub.subnum = invdtl.subnum"
                      + "     and invsub.lodnum = '"
                      + rsInv.getString("lodnum").replace("'", "''")
                      + "'" + "    and invsub.subnum = '"
                      + efLodnum.getText().replace("'", "''")
                      + "'" + "    and invdtl.lotnum = '"
                      + rsInv.getString("lotnum").replace("'", "''")
                      + "']");
            } catch (MocaException e) {
              retStatus = e.getErrorCode();
            }
            // Only "no rows" codes -1403 and 510 skip the row; any other query error leaves it as
            // a candidate.
            if (retStatus != 0
                && (retStatus == WMDErrors.eDB_NO_ROWS_AFFECTED || retStatus == WMDErrors.eSRV_NO_ROWS_AFFECTED)) {
              continue;
            }
          } else if (colName.equals("dtlnum")) {
            try {
              retStatus = 0;
              tmpRes = session
                  .executeDSQL("[select 1" + "    from invdtl," + "         invsub"
                      + "   where invsub.subnum = invdtl.subnum"
                      + "     and invsub.lodnum = '"
                      + rsInv.getString("lodnum").replace("'", "''")
                      + "'" + "    and invdtl.dtlnum = '"
                      + efLodnum.getText().replace("'", "''")
                      + "'" + "    and invdtl.lotnum = '"
                      + rsInv.getString("lotnum").replace("'", "''")
                      + "']");
            } catch (MocaException e) {
              retStatus = e.getErrorCode();
            }
            if (retStatus != 0
                && (retStatus == WMDErrors.eDB_NO_ROWS_AFFECTED || retStatus == WMDErrors.eSRV_NO_ROWS_AFFECTED)) {
              continue;
            }
          }
        }
        // An empty lot field matches any lot.
        if (efLotnum.getText().length() > 0) {
          if (!rsInv.getString("lotnum").equals(efLotnum.getText())) {
            continue;
          }
        }
        matchFound = true;
        efTmpUntpal.setText(rsInv.getString("untpal"));
        efTmpUntcas.setText(rsInv.getString("untcas"));
      }
    }
    // Only the outer call retries, and the retry passes true, so a second miss returns false
    // instead of recursing again.
    if (!recur_call) {
      if (!matchFound) {
        // reload rsInv and try again
        if (rsInv != null) {
          rsInv.close();
        }
        executeListInventory();
        matchFound = validateAttributeForComplexRule(true);
      }
    }
    return matchFound;

  } 

  private static void showOrderDtlsDsp(final IDisplay display,
      final String exitPointList, final String invtId, final String wrkRef,
      final String stoLoc,
      final String shipId, final String trlrId)
  throws NullPointerException, ClassNotFoundException,
      XFormAlreadyOnStack, XInvalidState, XInvalidRequest,
      XInvalidArg, XFailedRequest, MocaException {
    AFormLogic newFrm = null;
		newFrm = display.createFormLogic("ORD_DTLS_DSP");
		// Variables are set before run() so the new form can read them under its ORD_DTLS_DSP
		// prefix.
		display.setVariable("ORD_DTLS_DSP.exitpnt_lst",exitPointList);
    display.setVariable("ORD_DTLS_DSP.invtid",invtId);
    display.setVariable("ORD_DTLS_DSP.wrkref",wrkRef);
    display.setVariable("ORD_DTLS_DSP.stoloc",stoLoc);
    display.setVariable("ORD_DTLS_DSP.ship_id",shipId);
    display.setVariable("ORD_DTLS_DSP.trlr_id",trlrId);
    newFrm.run();
    
  }

    /**
     * Doubles each single quote so the value stays inside the quoted literal of the command text;
     * for example, "A'1" becomes "A''1". A null argument becomes the text "null" through
     * String.valueOf instead of throwing.
     */
    private static String quoteValue(String value)
    {
        return String.valueOf(value).replace("'", "''");
    }

    private class LodnumActions extends CWidgetActionAdapter {
        /**
         * Runs when the operator leaves the load field. The steps run in order: lost-inventory
         * recovery, pickup validation, date-controlled match, then hold, transfer and split
         * checks, then field states. A false or reenter result keeps the operator on the field;
         * true lets the form continue.
         */
        public boolean onFieldExit(IInteractiveWidget _ef) throws Exception
        {
            AFormLogic newFrm = null;
            MocaResults rs = session.getGlobalMocaResults();
            int retStatus = 0;
            MocaResults rsValidate = session.getGlobalMocaResults();
            int retStatusValidate = 0;
            boolean isMatched = false;
            boolean threshFlg = false;
            boolean ovrpckRplFlg = false;
            boolean lodValidate = false;
            String lotnumValidate = "";
            String lodHeld = "";

            // The recovery check is skipped when nothing was scanned.
            if (efLodnum.getText().length() > 0)
            {
                try
                {
                    rs = session.executeDSQL(
                            "validate inventory recoverable " +
                                "  where invtid = '" + quoteValue(efLodnum.getText()) + "' " +
                                "    and curloc = '" + quoteValue(efDsploc.getText()) + "' " +
                                "    and wh_id  = '" +
                                quoteValue(display.getVariable("global.wh_id")) + "' ");
                    rs.next();
                    // When the lost inventory's stored location differs from the display location,
                    // the operator confirms first and then the recover-from-lost form runs. The
                    // result set is rewound so that form reads it from the first row.
                    if (!rs.getString("stoloc").equals(efDsploc.getText()))
                    {
                        display.setVariable("RECOVER_FROM_LOST.lost_loc",
                                rs.getString("stoloc"));
                        // Display a message saying that the location passed in
                        // did not match the location for the lost inventory.
                        efParmList.setText("CURLOC=");
                        efParmList.setText(efParmList.getText() +
                                efDsploc.getText());

                        frmMain.promptMessageWParms("dlgCnfrmLocForLstInv",
                                efParmList.getText());
                        rs.reset();
                        wmdMtf.setRackQuizRS(rs);
                        newFrm = display.createFormLogic("RECOVER_FROM_LOST");
                        newFrm.run();
                    }
                }
                catch (MocaException e)
                {
                    // Status 11605 is ignored without a beep or message. Any other failure is
                    // shown, but processing still goes on to the pickup validation below.
                    if (e.getErrorCode() != WMDErrors.eINT_RECOVER_FROM_LOST_DISABLED)
                    {
                        display.beep();
                        frmMain.displayErrorMessage();
                    }
                }
            }

            // This validation runs whether or not a load was scanned. On any failure the field is
            // cleared and false keeps the operator on it.
            try
            {
                rsValidate = null;
                retStatusValidate = 0;
                rsValidate = session.executeDSQL(
                        "validate rf pickup lodnum " +
                            "  where dsplod = '" + quoteValue(efDsplod.getText()) + "'" +
                            "   and lodid = '" + quoteValue(efLodnum.getText()) + "'" +
                            "   and wrkref = '" + quoteValue(efWrkref.getText()) + "'" +
                            "   and dsploc = '" + quoteValue(efDsploc.getText()) + "'" +
                            "   and wh_id = '" +
                            quoteValue(display.getVariable("global.wh_id")) + "'");

                // With several rows, each row overwrites the fields, so the values of the last row
                // remain.
                while (rsValidate.next())
                {
                    efMovlod.setText(rsValidate.getString("lodnum"));
                    efMovsub.setText(rsValidate.getString("subnum"));
                    efMovdtl.setText(rsValidate.getString("dtlnum"));
                    efMovlvl.setText(rsValidate.getString("lodlvl"));
                    efDsploc.setText(rsValidate.getString("stoloc"));
                    efMovprt.setText(rsValidate.getString("movprt"));
                    efMovprtcli.setText(rsValidate.getString("movprt_client_id"));
                    efMovqty.setText(rsValidate.getString("movqty"));
                    efCmpwrk.setText(rsValidate.getString("cmpflg"));
                    efUntqtyp.setText(rsValidate.getString("untqtypro"));
                    efStolocp.setText(rsValidate.getString("stolocpro"));
                    efPrtflgpro.setText(rsValidate.getString("prtnumpro"));
                    efDstlodp.setText(rsValidate.getString("dstlodpro"));
                    efCatchQty.setText(rsValidate.getString("catch_qty"));
                    efCatchqtybp.setText(rsValidate.getString("catch_qty_pro"));
                    efTmpLotnum.setText(rsValidate.getString("lotnum"));
                    phyflg = rsValidate.getBoolean("phyflg");
                    threshFlg = rsValidate.getBoolean("thresh_flg");
                    ovrpckRplFlg = rsValidate.getBoolean("ovrpck_rpl_flg");
                    //save for the lot comparison later
                    lotnumValidate = rsValidate.getString("lotnum");

                } // while loop
            }
            catch (MocaException e)
            {
                retStatusValidate = e.getErrorCode();
                display.beep();
                frmMain.displayErrorMessage();
                efLodnum.clear();
                return false;
            }

            // The load is valid when the validation returned at least one row
            if ((retStatusValidate == 0) && (rsValidate.getRowCount() >= 1))
            {
                lodValidate = true;
            }
            else
            {
                lodValidate = false;
            }

            // This check runs only when efLodnumOrdinv has text. It passes when any returned row
            // matches the moved load, sub or detail number, compared against the trimmed field
            // text. For example, efMovsub " S1 " matches a row with subnum "S1". If no rows come
            // back, isMatched stays false and the scan is rejected. An exception from
            // executeCommand is not caught here and leaves onFieldExit.
            if (!efLodnumOrdinv.getText().equals(""))
            {
                rs = session.executeCommand(
                        String.format(" get best date controlled inventory "
                            + "   where wh_id = '%s'"
                            + "      and wrkref = '%s' ",
                                quoteValue(display.getVariable("global.wh_id")),
                                quoteValue(efWrkref.getText())));
                while (rs.next())
                {
                    if (((rs.containsColumn("lodnum") && efMovlod.getText()
                            .trim().equals(rs.getString("lodnum"))) ||
                            (rs.containsColumn("subnum") && efMovsub.getText()
                                    .trim().equals(rs.getString("subnum"))) || (rs
                            .containsColumn("dtlnum") && efMovdtl.getText()
                            .trim().equals(rs.getString("dtlnum")))))
                    {
                        isMatched = true;
                        break;
                    }
                }
                if (!isMatched)
                {
                    frmMain.promptMessageAnyKey("err11327");
                    efLodnum.clear();
                    return false;
                }
            }

            if (CMtfUtil.length(efLodnum) == 1)
            {
                if (efMovlod.getLength() > 0)
                {
                    // The load resolved by validation takes precedence over the scanned text for
                    // the hold lookup.
                    lodHeld = efMovlod.getText();
                }
                else
                {
                    lodHeld = efLodnum.getText();
                }

                try
                {
                    rs = null;
                    retStatus = 0;
                    rs = session.executeDSQL("list held inventory " +
                            "  where lodnum = '" + quoteValue(lodHeld) + "' " +
                            "    and wh_id  = '" +
                            quoteValue(display.getVariable("global.wh_id")) + "'");
                }
                catch (MocaException e)
                {
                    retStatus = e.getErrorCode();
                }

                // A successful listing shows the hold key. Any failure hides it, including no rows
                // found.
                if (retStatus == 0)
                {
                    cmdFkeyHold.setEnabled(true);
                    cmdFkeyHold.setVisible(true);

                    while (rs.next())
                    {

                        // A non-shippable hold blocks the pickup only while a work reference is
                        // being worked. Without one, the hold is only shown.
                        if (rs.getInt("shpflg") == 0)
                        { // if is not shippable flag is 0
                            if (!efWrkref.getText().isEmpty())
                            {
                                frmMain.promptMessageAnyKey("errInvShpHldLodNum");
                                return false;
                            }
                        }
                    }

                    // The hold detail form appears only when the show_hold_dtl_flg policy variable
                    // is "1".
                    if (CMtfUtil.verify(display.getVariable("INIT_POLICIES.show_hold_dtl_flg"), "1") == 1)
                    {
                        // Set up and call the Hold Detail From
                        display.setVariable("HOLD_DETAIL.invtid", efLodnum.getText());
                        newFrm = display.createFormLogic("HOLD_DETAIL", MtfConstants.EFlow.SHOW_FORM);
                        newFrm.run();
                    }
                }
                else
                {
                    cmdFkeyHold.setEnabled(false);
                    cmdFkeyHold.setVisible(false);
                }

                // The transfer and load split checks run only for a scan without a work reference.
                if (CMtfUtil.length(efWrkref) == 0)
                {
                    if (FormUtils.isDistroEnabled(session, display
                            .getVariable("global.wh_id")))
                    {

                        try
                        {
                            rs = null;
                            retStatus = 0;
                            rs = session
                                    .executeDSQL(
                                            "validate rf load for transfer" +
                                            " where lodnum = '" + quoteValue(efLodnum.getText()) +
                                            "' and wh_id = '" + quoteValue(display.getVariable("global.wh_id")) + "' ");
                        }
                        catch (MocaException e)
                        {
                            retStatus = e.getErrorCode();
                        }

                        if (retStatus == WMDErrors.eINT_INVALID_LOAD_NUMBER)
                        {
                            // Not a transfer load: continue with the normal process
                            efJunk.clear();
                        }
                        // If condition failed
                        else if (retStatus != 0)
                        {
                            display.beep();
                            frmMain.displayErrorMessage();
                            return CMtfUtil.reenter("");

                        }

                    } // end - if distro enabled
                    /*-------------------------------------------------------------------

                     Check if the scanned LPN is valid.
                     - display the error message if it is not.
                     - Process the Load Split if required.

                     -------------------------------------------------------------------
                     */
                    try
                    {
                        rs = null;
                        retStatus = 0;
                        rs = session.executeDSQL(
                                "validate rf pickup lodnum where dsplod = '" + quoteValue(efDsplod.getText()) +
                                "' and lodid = '" + quoteValue(efLodnum.getText()) +
                                "' and dsploc = '" + quoteValue(efDsploc.getText()) +
                                "' and wh_id = '" + quoteValue(display.getVariable("global.wh_id")) +
                                "'");
                    }
                    catch (MocaException e)
                    {
                        retStatus = e.getErrorCode();
                    }

                    // Status 10531 shows the server's message. Every other failure shows
                    // errInvalidLodnum instead.
                    if (retStatus == WMDErrors.ePAL_SRCLOC_NOTMATCH_PICK_SRCLOC)
                    {
                        display.beep();
                        frmMain.displayErrorMessage();
                        return CMtfUtil.reenter("");
                    }
                    else if (retStatus != 0)
                    {
                        display.beep();
                        frmMain.promptMessageAnyKey("errInvalidLodnum");
                        return CMtfUtil.reenter("");
                    }
                    else
                    {
                        /*--------------------------------------------
                         -- Check if a Load split is required for the scanned LPN
                         -- using process inventory move split for next hop.
                         -- The split display form runs when the original
                         -- load differs from the returned load.
                         --------------------------------------------*/
                        try
                        {
                            rs = null;
                            retStatus = 0;
                            // The into clause binds the returned columns by position: the first
                            // five go to LOAD_SPLIT_DISPLAY variables, the four :junk slots
                            // discard columns six to nine, and the tenth lands in
                            // LOAD_SPLIT_DISPLAY.totqty. Adding or removing a slot shifts every
                            // later binding.
                            rs = session.executeDSQL(
                                    "process inventory move split for next hop " +
                                        "where lodnum = '" + quoteValue(efLodnum.getText()) + "' " +
                                        "and wh_id = '" + quoteValue(display.getVariable("global.wh_id")) + "' " +
                                        "into :LOAD_SPLIT_DISPLAY.orglod, " +
                                        ":LOAD_SPLIT_DISPLAY.lodnum, " +
                                        ":LOAD_SPLIT_DISPLAY.srcloc, " +
                                        ":LOAD_SPLIT_DISPLAY.stoloc, " +
                                        ":LOAD_SPLIT_DISPLAY.prtnum, " +
                                        ":junk, " +
                                        ":junk, " +
                                        ":junk, " +
                                        ":junk, " +
                                        ":LOAD_SPLIT_DISPLAY.totqty ");
                        }
                        catch (MocaException e)
                        {
                            retStatus = e.getErrorCode();
                        }

                        if (rs != null && retStatus == 0)
                        {
                            // get the result set into display variables
                            retStatus = CMtfUtil.getResults(display);
                            if (CMtfUtil.verify(display
                                    .getVariable("LOAD_SPLIT_DISPLAY.orglod"),
                                    display.getVariable("LOAD_SPLIT_DISPLAY.lodnum")) == 0)
                            {
                                // These variables seed the split form's state and must be set
                                // before the form is created.
                                display.setVariable(
                                        "LOAD_SPLIT_DISPLAY.InitialRun", "1");
                                display.setVariable(
                                        "LOAD_SPLIT_DISPLAY.NumRows", "0");
                                display.setVariable(
                                        "LOAD_SPLIT_DISPLAY.prvfrm", "PICKUP_A");
                                newFrm = display
                                        .createFormLogic("LOAD_SPLIT_DISPLAY");
                                newFrm.run();
                            }

                        }
                        else if (retStatus == WMDErrors.eINT_INVALID_LOAD_NUMBER)
                        {
                            // No action Required
                            efJunk.clear();
                        }
                        else if (retStatus == WMDErrors.eINT_SPLIT_TRN_NOT_ALLOWED)
                        {
                            // No action Required
                            efJunk.clear();
                        }
                        else if (retStatus != 0)
                        {
                            display.beep();
                            frmMain.displayErrorMessage();
                            return CMtfUtil.reenter("");
                        }
                    }
                }
            }

            // Load validated: check complex rule, threshold and picking uom quantity
            if (lodValidate)
            {
                // The complex rule attributes are checked only when the complex flag is "1".
                if (efCplx_flg.getText().equals("1") && !validateAttributeForComplexRule(false))
                {
                    frmMain.promptMessageAnyKey("errLodnumSatisfyRuleAttr");
                    efLodnum.clear();
                    return CMtfUtil.reenter("");
                }
                if (threshFlg)
                {
                    // Any answer other than 1 counts as declining the threshold pickup.
                    if (frmMain.promptMessageYN("dlgOkPickup") != 1)
                    {
                        efLodnum.clear();
                        return CMtfUtil.reenter("");
                    }
                }

                // The picking uom fit check runs only when a work reference is set.
                if (!(efWrkref.getText() == null || efWrkref.getText().equals("")))
                {
                    // check that the move quantity fits a picking uom
                    int checkStatus = 0;
                    try
                    {
                        session.executeDSQL(
                            "get quantity for picking uom " +
                            " where prtnum = '" + quoteValue(efMovprt.getText()) + "' " + 
                            "   and prt_client_id = '" + quoteValue(efMovprtcli.getText()) + "' " +
                            "   and stoloc = '" + quoteValue(efDsploc.getText()) + "' " +
                            "   and untqty = '" + quoteValue(efMovqty.getText()) + "' " +
                            "   and wrkref = '" + quoteValue(efWrkref.getText()) + "' " +
                            "   and wh_id = '" + quoteValue(display.getVariable("global.wh_id")) + "'");
                    }
                    catch (MocaException mocaErr) 
                    {
                        checkStatus = mocaErr.getErrorCode();
                    }
                    // Only statuses -1403 and 510 reject the quantity. Any other failure status is
                    // ignored and the pickup continues.
                    if (checkStatus == WMDErrors.eDB_NO_ROWS_AFFECTED || checkStatus == WMDErrors.eSRV_NO_ROWS_AFFECTED)
                    {
                        // Display error, quantity did not match allowed
                        frmMain.promptMessageAnyKey("err10530");
                        efLodnum.clear();
                        return CMtfUtil.reenter("");
                    }
                }
            }

            if (retStatusValidate == WMDErrors.eINT_INVALID_SUB_SRC_ID)
            {
                display.beep();
                frmMain.displayErrorMessage();
                return CMtfUtil.reenter("");
            }
            else if (retStatusValidate == WMDErrors.eINT_INVALID_DTL_SRC_ID)
            {
                display.beep();
                frmMain.displayErrorMessage();
                return CMtfUtil.reenter("");
            }
            else if (retStatusValidate == WMDErrors.eINT_INVALID_IDENTIFIER)
            {
                display.beep();
                frmMain.displayErrorMessage();
                return CMtfUtil.reenter("");
            }
            else if (retStatusValidate != 0)
            {
                // if advance through the complex rule, it continues
                // else when the status code is not 0, it's error
                if (!efCplx_flg.getText().equals("1"))
                {
                    display.beep();
                    frmMain.displayErrorMessage();
                    return CMtfUtil.reenter("");
                }
                else if (!validateAttributeForComplexRule(false))
                {
                    display.beep();
                    frmMain.displayErrorMessage();
                    return CMtfUtil.reenter("");
                }
            }

            // Verify that the destination lotnumb is the same as the source lotnumb
            // otherwise return an error message to the RF operator.
            if (!(efDsplot.getText().length() == 0 || 
                efDsplot.getText().compareTo(lotnumValidate) == 0 ||
                efTmpLotnum.getText().equals(mlsMxdLot) ||
                efDsplot.getText().equals(mlsMxdLot)))
            {
                display.beep();
                frmMain.promptMessageAnyKey("ERR_LOT_NOT_MATCH");
                return false;
            }

            // Lot entry is required when lotnumbp is "0" and either a work reference is set under
            // an operation code other than STO, or the complex flag is "1".
            if ((efLotnumbp.getText().equals("0") && !(wmdMtf
                    .getWrkQue().getOprCod().equals("STO"))
                    && efWrkref.getText().length() > 0) ||
                    (efCplx_flg.getText().equals("1") && efLotnumbp
                            .getText().equals("0")))
            {
                // Working a work reference
                efLotnum.setEnabled(true);
                // set lotnum entry field as required.
                efLotnum.setEntryRequired(true);
                defLotnumForSinglelot();
            } else
            {
                efLotnum.setEnabled(false);
                // lotnum is not a required entry here
                efLotnum.setEntryRequired(false);
            }
            
            // The field is cleared only after the lot comparison above has used it.
            efTmpLotnum.clear();
            // default total quantity to move qty
            efTotqty.setText(efMovqty.getText());

            // A catch quantity flag other than "0" makes catch quantity required on PICKUP_B and
            // routes the pick there.
            if (CMtfUtil.verify(efCatchqtybp.getText(), "0") == 1)
            {
                // untqty on LPN requires catch quantity
                setFieldState("PICKUP_B.catch_qty", true, true, true);
                efNxtpckfrm.setText("PICKUP_B");
            }

            // This must follow the catch quantity step so a cluster list pick turns catch quantity
            // off again. efNxtpckfrm keeps the value PICKUP_B set above.
            if (efClusterListPckFlg.getText().equals("1"))
            {
                setFieldState("PICKUP_B.catch_qty", false, false, false);
            }

            // A protected location stays visible but cannot be edited.
            if (CMtfUtil.verify(efStolocp.getText(), "1") == 1)
            {
                // Location on LPN is protected on RF
                // Set up the entry field attributes
                efStoloc.setEnabled(false);
                efStoloc.setVisible(true);
                efStoloc.setEntryRequired(false);
            }

            efUomcod.setEnabled(true);
            efUomcod.setVisible(true);
            efUomcod.setEntryRequired(false);

            // The move quantity is converted with the current uom code. efUntqty is lowered only
            // when the uom quantity is smaller; for example, uomqty 12 with untqty 24 leaves 12.
            // Integer.parseInt throws NumberFormatException if either value is empty or not
            // numeric.
            if (ovrpckRplFlg)
            {
                //preserve the smallest quantity
                MocaResults rs1 = null;
                int retStatus1 = 0;
                try
                {
                    rs1 = session.executeDSQL(
                        " get uom quantity by uomcod " +
                        "   where wrkref = '" + quoteValue(efWrkref.getText()) + "'" +
                        "     and untqty = '" + quoteValue(efMovqty.getText()) + "'" +
                        "     and uomcod = '" + quoteValue(efUomcod.getText()) + "'" +
                        "     and wh_id =  '" + quoteValue(display.getVariable("global.wh_id")) + "'");
                }
                catch (MocaException eovr)
                {
                        retStatus1 = eovr.getErrorCode();
                }
                if (rs1 != null && retStatus1 == 0)
                {
                    // publish the data...
                    retStatus1 = CMtfUtil.getResults(display);
                    // The uom quantity is read from the global results that getResults just
                    // published, not from rs1 as returned.
                    rs1 = session.getGlobalMocaResults();
                    if (Integer.parseInt(rs1.getString("uomqty")) < Integer.parseInt(efUntqty.getText()))
                    {
                        efUntqty.setText(rs1.getString("uomqty"));
                    }
                }
            }
            efUntqty.setEnabled(true);
            efUntqty.setVisible(true);
            efUntqty.setEntryRequired(false);

            // A protected unit quantity also protects the uom code.
            if (CMtfUtil.verify(efUntqtyp.getText(), "1") == 1)
            {

                efUntqty.setEnabled(false);
                efUntqty.setVisible(true);
                efUntqty.setEntryRequired(false);

                efUomcod.setEnabled(false);
                efUomcod.setVisible(true);
                efUomcod.setEntryRequired(false);

                /*
                 * Prepare for the uom conversion flow.
                 */
                /* Check if the operator needs the uom processing */
                if (CMtfUtil.verify(efDsploc.getText(), efLodnum.getText()) == 1)
                {
                    display.setVariable("PRCS_UOM.mode", "0");
                    newFrm = display.createFormLogic("PRCS_UOM",
                            MtfConstants.EFlow.SHOW_FORM);
                    newFrm.run();

                    // Set up execution for subsequent call to uom processing
                    display.setVariable("PRCS_UOM.mode", "1");
                    display.setVariable("PRCS_UOM.prtnum", efMovprt.getText());
                    display.setVariable("PRCS_UOM.prt_client_id", efMovprtcli.getText());
                    setQtyAndUomcod(efDspqty.getText(), efDspuom.getText());
                    display.setVariable("PRCS_UOM.wrkref", efWrkref.getText());


                    newFrm = display.createFormLogic("PRCS_UOM",
                            MtfConstants.EFlow.SHOW_FORM);
                    newFrm.run();

                    // Update the form variables with computed values
                    efMovqty.setText(display.getVariable("PRCS_UOM.untqty"));
                    efUntqty.setText(efDspqty.getText());
                    efUomcod.setText(efDspuom.getText());
                }
            }

            efPrtnum.setEnabled(true);
            efPrtnum.setVisible(true);
            efPrtnum.setEntryRequired(false);
            // The client field is shown only when the 3PL policy variable is "Y".
            if (CMtfUtil.verify(display.getVariable("INIT_POLICIES.is3plinstalled"), "Y") == 1)
            {
                efDspprtcli.setEnabled(true);
                efDspprtcli.setVisible(true);
                efDspprtcli.setEntryRequired(false);
            }

            if (CMtfUtil.verify(efPrtflgpro.getText(), "1") == 1)
            {
                // change prtnum to protected
                efPrtnum.setEnabled(false);
                efPrtnum.setVisible(true);
                efPrtnum.setEntryRequired(false);

                if (CMtfUtil.verify(display.getVariable("INIT_POLICIES.is3plinstalled"), "Y") == 1)
                {
                    efDspprtcli.setEnabled(false);
                    efDspprtcli.setVisible(true);
                    efDspprtcli.setEntryRequired(false);
                }
            }

            if (CMtfUtil.verify(efDstlodp.getText(), "1") == 1)
            {
                // Change dstlod to protected
                efDstlod.setEnabled(false);
                efDstlod.setVisible(true);
                efDstlod.setEntryRequired(false);
            }

            // This enables the destination load for an undirected cluster pick with a sub number,
            // unless it is a bulk pick.
            if (CMtfUtil.length(display.getEntryField("UNDIR_CLUSTER_PICK.subnum")) == 1 &&
                CMtfUtil.verify(display.getVariable("BULK_PICK_ENT.bulk_pick"), "1") == 0)
            {
                // Set up the entry field attributes
                efDstlod.setEnabled(true);
                efDstlod.setVisible(true);
                efDstlod.setEntryRequired(false);
            }

            // When the next form is PICKUP_B, this protects quantity, uom and destination load. It
            // overrides the enabling done above, including the cluster-pick enabling of efDstlod,
            // so it has to stay after those steps.
            if (CMtfUtil.verify(efNxtpckfrm.getText(), "PICKUP_B") == 1)
            {
                // Set up the entry field attributes
                efUntqty.setEnabled(false);
                efUntqty.setVisible(true);
                efUntqty.setEntryRequired(false);

                efUomcod.setEnabled(false);
                efUomcod.setVisible(true);
                efUomcod.setEntryRequired(false);

                efDstlod.setEnabled(false);
                efDstlod.setVisible(true);
                efDstlod.setEntryRequired(false);
            }

            /*
             * Format a new Display Lodnum from the move load
             * when no display lodnum is set yet.
             */
            if (CMtfUtil.length(display.getEntryField("UNDIR_CLUSTER_PICK.carton")) == 0 &&
                    CMtfUtil.length(display.getEntryField("CASE_CONFIRM.subnum")) == 0 &&
                    CMtfUtil.length(efDsplod) == 0)
            {
                // Lodnum Display field is empty
                efDsplod.setText(efMovlod.getText());
                if (efLodnumOrdinv.isVisible())
                {
                    efDsplod.setVisible(false);
                }
            }


            // If the threshold flag is 1, check the threshold pickup policy
            if (efThreshflg.getText().equals("1"))
            {
                try
                {
                    rs = null;
                    retStatus = 0;
                    rs = session.executeDSQL(
                        " [select 'X'" +
                        "     from poldat_view" +
                        "    where polcod = 'RDTALLOPR'" +
                        "     and polvar = 'TRANSFER'" +
                        "     and polval = 'CONF-THRESH-PICKUP'" +
                        "     and wh_id = '" + quoteValue(display.getVariable("global.wh_id")) + "' " +
                        "     and rtnum1 = 1]");
                }
                catch (MocaException e)
                {
                    retStatus = e.getErrorCode();
                }

                if (retStatus == 0)
                {
                    // enable efUntqty and efUomcod
                    efUntqty.setEnabled(true);
                    efUomcod.setEnabled(true);
                }
            }

            //protect quantity and uom code if an LPN is scanned without a work reference.
            if (efLodnum.getLength() > 0 && efWrkref.getLength() == 0)
            {
                // Set up the entry field attributes
                efUntqty.setEnabled(false);
                efUntqty.setVisible(true);
                efUntqty.setEntryRequired(false);
                efUomcod.setEnabled(false);
                efUomcod.setVisible(true);
                efUomcod.setEntryRequired(false);
            } 
            
            // Remember the load for the starter pallet of the list pick
            wmdMtf.pushLodInHashmapForStarterPallet(display.getVariable("UNDIR_LIST_PICK.list_id"),
                display.getVariable("UNDIR_LIST_PICK.wrkref"), efLodnum.getText());

            return true;
        } //end of onFieldExit method
    }
    
    // ActionAdapter for the Lotnum field.               
    private class LotnumActions extends CWidgetActionAdapter {
        
        @Override
        public boolean onFieldEntry(IInteractiveWidget _ef) throws Exception {
            // Check if GS1-128 key information exists in the session
            // and load it into a CGs1Values variable if it does.
        CGs1Values gs1Values = (CGs1Values) session.getGlobalObjMap().get("gs1Key");

        // The flag is reset to "0" before GS1 processing resumes, so a later entry to this field
        // does not resume it again.
        if (display.getVariable("global.fromGs1Component") != null &&
            display.getVariable("global.fromGs1Component").equals("1"))
        {
            // If the global variable indicates that the field has already completed GS1-128 processing,
            //  reset the flag and continue GS1-128 processing.
            display.setVariable("global.fromGs1Component","0");
            
            // As long as the GS1-128 key exists, continue the GS1-128 process.
            if (gs1Values != null)
                gs1Values.continueGs1(frmMain,segDef, false); 
            
            // If validation failed, reset the flag and re-enable the field.
            if (efValidateFail.getText().equals("1"))
            {
                display.setVariable("PICKUP_A.ValidateFail","0"); 
                // The lot field is re-enabled only when the quantity field is disabled.
                if(!efUntqty.isEnabled())
                	efLotnum.setEnabled(true);
            }

            return true;
        }
        else
        {
            return true;
        }
            
        }
        
        public boolean onFieldExit(IInteractiveWidget _ef) throws Exception {            
            // Returns once without validating when the GS1 component in the B flow has already set
            // the field. The flag is reset to "0" so the next exit validates again.
            if (display.getVariable("global.fromGs1ComponentInB") != null &&
                display.getVariable("global.fromGs1ComponentInB").equals("1")) {
                display.setVariable("global.fromGs1ComponentInB","0"); 
                return true;
               }
            
            MocaResults rs = session.getGlobalMocaResults();
            // The following block of code is used for Direct GS1-128 data entry, 
            // entering the entire string in the field and pressing next.
            if (efLotnum.isGs1Enabled())
            {
                // A failed template lookup is ignored. rs then still holds the session's global
                // results, and those decide the branch below.
                try
                {
                    // Determine if a barcode template ID is listed for this field.
                    rs = session.executeDSQL(CWmdMtfUtil.getBarCodeTemplateCmd(display));
                }
                catch (MocaException e) 
                { }
                
                // If the result set has a record, then a GS1-128 template ID exists for the field,
                //  so invoke GS1-128 processing.
                if (rs.hasNext())
                {
                    rs.next();
                    CGs1Values gs1 = new CGs1Values(frmMain,segDef,efLotnum.getGs1Value(),rs.getString("bar_code_tmpl_id"));
                    // If the result object is null (no template ID or the template ID has no string segments), 
                    //  then do not perform GS1-128 processing.
                    if (gs1.isNothing())
                    {
                        return validate(_ef);
                    }
                    
                    // Save the fields GS1-128 values in the session information.
                    session.setGlobalObjMap("gs1Key",gs1);
                    // Continue with the GS1-128 processing.
                    if (!gs1.continueGs1(frmMain,segDef,false))
                    {
                        // GS1-128 processing failed, so clear the saved values
                        //  from the session information and exit the method.
                        session.setGlobalObjMap("gs1Key",null);
                        return false;
                    }
                             // After GS1 processing, a pending validation failure is acknowledged.
                             // Auto-accept is turned off so the operator must confirm the lot.
                             if (efValidateFail.getText().equals("1"))
                    {
                        display.setVariable("PICKUP_A.ValidateFail","0");  
                        efLotnum.setAutoAccept(false);       
                    }
                    return true;
                }
                
                
            return validate(_ef);
            }
        return validate(_ef); 
        }   


        @Override
        public boolean validate(IInteractiveWidget _ef) throws XFormAlreadyOnStack {
            int retStatus = 0;
            // With the complex flag at "1", the attribute rule alone decides the lot. The
            // displayed-lot and pick-attribute checks are skipped.
            if (efCplx_flg.getText().equals("1")) {
                if (! validateAttributeForComplexRule(false)) {
                    if ((display.getVariable("global.fromGs1Component") != null) &&
                            display.getVariable("global.fromGs1Component").equals("1")){
                        display.setVariable("global.fromGs1Component","0");
                        // Clear the saved values and exit method.
                        session.setGlobalObjMap("gs1Key",null);  
                        return false;
                    }                   
                    else {
                        frmMain.promptMessageAnyKey("errInvalidLotnum");
                        session.setGlobalObjMap("gs1Key",null);
                        return false;
                    }
                } else  {    
                    return true;
                }
            } else if (CMtfUtil.length(efDsplot) != 0 && 
                    (!efDsplot.getText().equals(mlsMxdLot))) {
                // A lot that fails verification against the displayed lot is rejected. From GS1
                // the rejection is silent; typed entry prompts the operator and asks for re-entry.
                if (CMtfUtil.verify(efDsplot.getText(),
                        efLotnum.getText()) == 0) {
                    if ((display.getVariable("global.fromGs1Component") != null) &&
                            display.getVariable("global.fromGs1Component").equals("1")){                        
                        
                        display.setVariable("global.fromGs1Component","0");
                        // If the value is not valid and the field is set by GS1-128,
                        //  clear the saved values and exit method.
                        session.setGlobalObjMap("gs1Key",null);  
                        return false;
                    } else {
                        frmMain.promptMessageAnyKey("errInvalidLotnum");
                        session.setGlobalObjMap("gs1Key",null);
                        return CMtfUtil.reenter("");
                    }
                }  
            } else {
                //-- Validate Attrib
                try {
                    retStatus = 0;
                    String cmd = CWmdMtfUtil.getValidatePickAttributesCmd(display);
                    // The entered lot is added as an extra condition to the pick-attribute
                    // command. Quotes are doubled so the value stays inside its literal.
                    cmd += " and lotnum = '" + quoteText(efLotnum.getText()) + "'";
                    session.executeDSQL(cmd);
                } catch (MocaException _e) {
                    retStatus = _e.getErrorCode();
                }

                if (retStatus != 0) {
                    if ((display.getVariable("global.fromGs1Component") != null) &&
                            display.getVariable("global.fromGs1Component").equals("1")){
                        
                        display.setVariable("global.fromGs1Component","0");
                        // If the value is not valid and the field is set by GS1-128,
                        //  exit method.
                        return false;
                    }  else {
                        frmMain.promptMessageAnyKey("errInvalidLotnum");
                        session.setGlobalObjMap("gs1Key",null);
                        efLotnum.setFocus();
                        return false;
                    }
                }  
            }
        return true;
        }   
    }
    // ActionAdapter for the Untqty field.     
    private class UntqtyActions extends CWidgetActionAdapter {
        
        public boolean onFieldExit(IInteractiveWidget _ef) throws Exception {
           try {
               // Whole numbers of 1 or more pass. Zero or negatives prompt an invalid-quantity
               // message. Text that is not an int, such as "2.5", "abc" or a value beyond int
               // range, is rejected without a message.
               int input = Integer.parseInt(efUntqty.getText());
               if (input >= 1) {
                   return true;
               } else {
                   frmMain.promptMessageAnyKey("errInvalidQty");
                   return false;
               }
           } catch (NumberFormatException e) {
               return false;  
           }
        }   
    }
    // ActionAdapter for the Prtnum field.    
    private class PrtnumActions extends CWidgetActionAdapter {
        
      @Override
      public boolean onFieldEntry(IInteractiveWidget _ef) throws Exception {
          // Check if GS1-128 key information exists in the session
          // and load it into a CGs1Values variable if it does.     

          CGs1Values gs1Values = (CGs1Values) session.getGlobalObjMap().get("gs1Key");

          if (display.getVariable("global.fromGs1ComponentInB") != null &&
                  display.getVariable("global.fromGs1ComponentInB").equals("1")) {
              display.setVariable("global.fromGs1Component","0"); 
              if (gs1Values != null)                
                  gs1Values.continueGs1(frmMain,segDef, false); 

          } 
          if (efValidateFail.getText().equals("1"))
          {
              display.setVariable("PICKUP_A.ValidateFail","0");  
              // The part field is re-enabled only when both the lot and quantity fields are
              // disabled.
              if(!efLotnum.isEnabled() &&
                      !efUntqty.isEnabled())
              {
                  efPrtnum.setEnabled(true);
              }
          }
            return true;
        }
        
        public boolean onFieldExit(IInteractiveWidget _ef) throws Exception {            
            MocaResults rs = session.getGlobalMocaResults();
            boolean retFlg = true;
            // The following block of code is used for Direct GS1-128 data entry, 
            // entering the entire string in the field and pressing next.
            if (efPrtnum.isGs1Enabled())
            {
                try
                {
                    // Determine if a barcode template ID is listed for this field.
                    rs = session.executeDSQL(CWmdMtfUtil.getBarCodeTemplateCmd(display));
                }
                catch (MocaException e) 
                { }
                
                // If the result set has a record, then a GS1-128 template ID exists for the field,
                //  so invoke GS1-128 processing.
                if (rs.hasNext())
                {
                    rs.next();
                    CGs1Values gs1 = new CGs1Values(frmMain,segDef,efPrtnum.getGs1Value(),rs.getString("bar_code_tmpl_id"));
                    // If the result object is null (no template ID or the template ID has no string segments), 
                    //  then do not perform GS1-128 processing.
                    if (gs1.isNothing())
                    {
                        return validate(_ef);
                    }
                    
                    // Save the fields GS1-128 values in the session information.
                    session.setGlobalObjMap("gs1Key",gs1);
                    // Continue with the GS1-128 processing.
                    if (!gs1.continueGs1(frmMain,segDef,false))
                    {
                        // GS1-128 processing failed, so clear the saved values
                        //  from the session information.
                        session.setGlobalObjMap("gs1Key",null);
                        retFlg = false;
                    }
               
                    if (efValidateFail.getText().equals("1"))
                    {
                        display.setVariable("PICKUP_A.ValidateFail","0"); 
                        efPrtnum.setAutoAccept(false);
                    }
                    
                    if(!valflg)
                        retFlg = validate(_ef);
                    
                    if(valflg && prt_val_fail_flg)
                        retFlg = false;
                    
                    if(retFlg == false)
                        retFlg = false;
                    
                    return retFlg;
                   }
                return validate(_ef);
               }
            return validate(_ef); 
        }
       
      @Override
        public boolean validate(IInteractiveWidget _ef)     throws XFormAlreadyOnStack, 
                                                                          NullPointerException, 
                                                                          ClassNotFoundException, 
                                                                          XInvalidState, 
                                                                          XInvalidRequest, 
                                                                          XInvalidArg, 
                                                                          XFailedRequest, 
                                                                          MocaException {
          
            // A part already handled by the GS1 component in the B flow passes once. The flag is
            // reset so the next validation runs in full.
            if (display.getVariable("global.fromGs1ComponentInB") != null &&
                    display.getVariable("global.fromGs1ComponentInB").equals("1")) {
                    display.setVariable("global.fromGs1ComponentInB","0");
                    return true;
                }
            
            AFormLogic newFrm = null;
            MocaResults rs = session.getGlobalMocaResults();            
            int retStatus = 0;
            
            Boolean skipOver = false;
            String enteredPrtClientId = null;
            
            // Records that part validation has run, so a GS1 exit in onFieldExit does not call
            // validate again.
            valflg = true;
            
            if(display.getVariable("INIT_POLICIES.is3plinstalled").equals("Y")){                
            enteredPrtClientId = efDspprtcli.getText();
            try {
                rs = null;
                retStatus = 0;
                rs = session.executeDSQL("list rf client count for part where prtnum = '" + quoteText(efPrtnum.getText()) + "' and " +
                                          "wh_id = '" + quoteText(display.getVariable("global.wh_id")) + "'");
             } catch (MocaException _e) {
                 // Sets prt_val_fail_flg so a GS1 exit that has already validated still reports
                 // failure.
                 prt_val_fail_flg = true;
                 display.beep();
                 frmMain.promptMessageAnyKey("stsInvalidPrtnum");
                 return false;
             }
            rs.next();
                
            // A part that the lookup ties to a client fixes the client field, locks it and allows
            // the checks below. With no client found, the operator must enter one, and the earlier
            // text is put back.
            if(!rs.isNull("prt_client_id") && !(rs.getString("prt_client_id").isEmpty())){
                skipOver = true;
                efDspprtcli.setEnabled(false);
                efDspprtcli.setVisible(true);
                efDspprtcli.setEntryRequired(false);
                efDspprtcli.setText(rs.getString("prt_client_id"));
            }
            else{
                skipOver = false;
                efDspprtcli.setEnabled(true);
                efDspprtcli.setVisible(true);
                efDspprtcli.setEntryRequired(true);
                efDspprtcli.setText(enteredPrtClientId);

            }}
           
            // Part checks and UOM processing run only when 3PL is reported as "N" or the client
            // was resolved above. Otherwise validation passes without them.
            if (CMtfUtil.verify(display.getVariable("INIT_POLICIES.is3plinstalled"), "N")  == 1 || 
                    skipOver ) {                        
                
                // The translated-part check runs when CMtfUtil.length of Wrkref is 1, and the
                // pickup-prtnum check when it is 0. Any other value skips both and goes straight
                // to UOM processing.
                if (CMtfUtil.length (efWrkref) == 1) {
                          
                    //Validate translated part number 
                    try {
                        rs = null;
                        retStatus = 0;
                        rs = session.executeDSQL("get translated part number " + 
                                                  "where inpval = '" + quoteText(efPrtnum.getText()) + "' " + 
                                                  "and matprt = '" + quoteText(efDspprt.getText()) + "' " +
                                                  "and prt_client_id = '" + quoteText(efDspprtcli.getText()) + "' " +
                                                  "and wh_id = '" + quoteText(display.getVariable("global.wh_id")) + "' " + 
                                                  "into :dummy, :prtnum, :prt_client_id " );
                                                   
                    } catch (MocaException _e) {
                        retStatus = _e.getErrorCode();
                    }
                    // When the command succeeded, the status from getResults replaces retStatus. A
                    // failure in either step rejects the part.
                    if (rs != null) {
                        if (retStatus == 0) {
                            retStatus = CMtfUtil.getResults(display);
                            rs = session.getGlobalMocaResults();
                        }
                    }
                    
                    if(retStatus != 0){
                        prt_val_fail_flg = true;
                        display.beep();
                        frmMain.promptMessageAnyKey("stsInvalidPrtnum");
                        return CMtfUtil.reenter(""); 
                     }  

                }
                else if(CMtfUtil.length(efWrkref) == 0){
                    
                    try {
                        rs = null;
                        retStatus = 0;

                        rs = session.executeDSQL("validate rf pickup prtnum " +
                                                 "where invtid = '" + quoteText(efLodnum.getText()) + "'" + 
                                                 " and prtnum = '" + quoteText(efPrtnum.getText()) + "'" +
                                                 " and prt_client_id = '" + quoteText(efDspprtcli.getText()) + "'" +
                                                 " and wh_id = '" + quoteText(display.getVariable("global.wh_id")) + "' " + 
                                                 "into :dummy, :dummy, :prtnum, :prt_client_id ");
                                                   
                    } catch (MocaException _e) {
                        retStatus = _e.getErrorCode();
                    }
                    if (rs != null) {
                        if (retStatus == 0) {
                            retStatus = CMtfUtil.getResults(display);
                            rs = session.getGlobalMocaResults();
                        }
                    }
                    
                    if(retStatus != 0){
                        display.beep();
                        frmMain.displayErrorMessage();
                        return CMtfUtil.reenter(""); 
                    }
                } 
                
                // The moved part client is taken from PrtClientId, not from the displayed client
                // field set above.
                efMovprt.setText(efPrtnum.getText()); 
                efMovprtcli.setText(efPrtClientId.getText());  

                // PRCS_UOM runs twice in this order. Mode 0 runs first. Mode 1 runs only after
                // prtnum, client, quantity, unit and wrkref are set. The converted quantity is
                // then read back from PRCS_UOM.untqty. Setting the variables after the second run
                // would leave it working on stale values.
                display.setVariable("PRCS_UOM.mode", "0");
                newFrm = display.createFormLogic("PRCS_UOM",MtfConstants.EFlow.SHOW_FORM);            
                newFrm.run();  
  
                display.setVariable("PRCS_UOM.mode","1");
                display.setVariable("PRCS_UOM.prtnum", efPrtnum.getText());
                display.setVariable("PRCS_UOM.prt_client_id", efDspprtcli.getText());
                setQtyAndUomcod(efUntqty.getText(), efUomcod.getText());
                display.setVariable("PRCS_UOM.wrkref", efWrkref.getText());
                newFrm = display.createFormLogic("PRCS_UOM",
                              MtfConstants.EFlow.SHOW_FORM); 
                newFrm.run();
                efMovqty.setText(display.getVariable("PRCS_UOM.untqty"));
            }
        return true;
        }   
    }
    // ActionAdapter for the Stoloc field.   
    private class StolocActions extends CWidgetActionAdapter {
        
        public boolean onFieldExit(IInteractiveWidget _ef) throws Exception {
            MocaResults rs = session.getGlobalMocaResults();
            int retStatus = 0;
            // Only when a display location (Dsploc) is set
            if (CMtfUtil.verify(efDsploc.getText(),"") == 0) {
                 //Check if value in field is valid location
                 try {
                     rs = null;
                     retStatus = 0;
                     rs = session.executeDSQL("get translated storage location " + 
                                              "where matloc='" + quoteText(efDsploc.getText()) + "'" + 
                                              " and inpval='" + quoteText(efStoloc.getText()) + "'" +
                                              " and wh_id = '" + quoteText(display.getVariable("global.wh_id")) + "'");
                 } catch (MocaException _e) {
                     retStatus = _e.getErrorCode();
                 }
                 if (rs != null) {
                     if (retStatus == 0) {
                         retStatus = CMtfUtil.getResults(display);
                         rs = session.getGlobalMocaResults();
                     }
                 }

                 if (retStatus != 0) {
                     display.beep();
                     frmMain.promptMessageAnyKey("errInvalidLocnum");
                     return CMtfUtil.reenter("");
                 }                 
                // Update the device's current storage location
                 try {
                     rs = null;
                     retStatus = 0;
                     // The device update's status is not checked. Leaving the field succeeds once
                     // the location has been validated.
                     rs = session.executeDSQL("change rf device " + 
                                              "where devcod = '" + quoteText(display.getVariable("global.devcod")) + "'" + 
                                              " and curstoloc = '" + quoteText(efDsploc.getText()) + "'" + 
                                              " and wh_id = '" + quoteText(display.getVariable("global.wh_id")) + "'");
                 } catch (MocaException _e) {
                     retStatus = _e.getErrorCode();
                 }   
            }
            return true;      
        }   
    }

    // ActionAdapter for the Uomcod field.      
    private class UomcodActions extends CWidgetActionAdapter {
        
        public boolean onFieldExit(IInteractiveWidget _ef) throws Exception {
            AFormLogic newFrm = null;
            MocaResults rs = session.getGlobalMocaResults();
            int retStatus = 0;
                
            // Quantity and unit validation, and the bulk-pick conversion, run only when
            // CMtfUtil.length of Wrkref is 1. The over-pick and zero checks below run either way.
            if (CMtfUtil.length(efWrkref) == 1) {
                try {
                    //-- Validate untqty
                    rs = null;
                    retStatus = 0;
                    rs = session.executeDSQL("validate rf untqty " + 
                                             "where lodnum = '" + quoteText(efLodnum.getText()) + "' and " + 
                                             " dspqty = '" + quoteText(efDspqty.getText()) + "' and" + 
                                             " dspuom = '" + quoteText(efDspuom.getText()) + "' and" + 
                                             " untqty = '" + quoteText(efUntqty.getText()) + "' and" + 
                                             " uomcod = '" + quoteText(efUomcod.getText()) + "' and" + 
                                             " wrkref = '" + quoteText(efWrkref.getText()) + "' and" + 
                                             " movqty = '" + quoteText(efMovqty.getText()) + "' and" + 
                                             " dspftp = '" + quoteText(efDspftp.getText()) + "' " + 
                                             "into :movqty, :cmpwrk");
                } catch (MocaException _e) {
                    retStatus = _e.getErrorCode();
                }
                if (rs != null) {
                        if (retStatus == 0) {
                            retStatus = CMtfUtil.getResults(display);
                            rs = session.getGlobalMocaResults();
                        }
                }
                // Error code 11131 is reported as an invalid unit of measure. Any other nonzero
                // status is reported as an invalid quantity.
                if (retStatus == WMDErrors.eINVALID_UOMCOD_FOR_CYCLE_COUNT) {
                    display.beep();
                    frmMain.promptMessageAnyKey("errInvalidUomcod");
                    return CMtfUtil.reenter(""); 
                } else if (retStatus != 0) {
                    display.beep();
                    frmMain.promptMessageAnyKey("errInvalidQty");
                    return CMtfUtil.reenter(""); 
                }  
                
                // The flag is only ever raised here, never lowered. It stays set until the prompt
                // below clears it.
                if (rs.getBoolean("ovrpck_rpl_flg"))
                    cs_ovrpck_flg = rs.getBoolean("ovrpck_rpl_flg");
                // Keeps the movqty returned by validation so it can replace Movqty if the operator
                // accepts the over-pick.
                cs_orvpck_qty = rs.getString("movqty");
                 
                // For bulk picks, the same two-pass PRCS_UOM conversion runs. The result becomes
                // BULK_PICK_ENT.pckqty.
                if (CMtfUtil.verify(display.getVariable("BULK_PICK_ENT.bulk_pick"), "1")  == 1) {
                   
                    display.setVariable("PRCS_UOM.mode", "0");
                    newFrm = display.createFormLogic("PRCS_UOM",MtfConstants.EFlow.SHOW_FORM);            
                    newFrm.run(); 
                    
                    display.setVariable("PRCS_UOM.mode","1"); 
                    display.setVariable("PRCS_UOM.wrkref", efWrkref.getText());
                    setQtyAndUomcod(efUntqty.getText(), efUomcod.getText());
                    
                    newFrm = display.createFormLogic("PRCS_UOM", MtfConstants.EFlow.SHOW_FORM);
                    newFrm.run();
                
                    display.setVariable("BULK_PICK_ENT.pckqty", display.getVariable("PRCS_UOM.untqty"));
                }
            } 
        // Builds the prompt parameters in the form NAME=value|NAME=value. For example, Dspqty 12
        // and Dspuom CS give "PKCQTY=12|PKCUOM=CS". Clearing the field first keeps an earlier
        // prompt's text out of it.
        if (cs_ovrpck_flg) {
            efParmList.clear();
            efParmList.setText(efParmList.getText() + "PKCQTY=");
            efParmList.setText(efParmList.getText() + efDspqty.getText()); 
            efParmList.setText(efParmList.getText() + "|PKCUOM=");
            efParmList.setText(efParmList.getText() + efDspuom.getText());
           // Any answer other than 1 refuses the over-pick. The flag is then dropped, the quantity
           // goes back to the displayed quantity, and the operator re-enters it. Accepting clears
           // the flag too, so the prompt only comes back after a new validation sets it.
           if (frmMain.promptMessageYNWParms("dlgOkToOverReplenishmentCase", efParmList.getText()) != 1) {
                cs_ovrpck_flg = false;
                efUntqty.setText(efDspqty.getText()); 
                efUntqty.setFocus(); 
                return CMtfUtil.reenter(""); 
           }            
           efMovqty.setText(cs_orvpck_qty); 
           cs_ovrpck_flg = false;
           str_cs_ovrpck_rpl_flg = true;
        }
           // A quantity of "0" is refused even after the over-pick prompt.
           if( CMtfUtil.verify(efUntqty.getText(), "0") == 1) {
                display.beep();
                frmMain.promptMessageAnyKey("errInvalidQty");
                return CMtfUtil.reenter(""); 
           } 
        return true;
        }   
    }
	/**
	 * Doubles single quotes so the value stays inside a quoted string literal.
	 */
	private static String escapeQuotes(String value)
	{
		// O'Brien becomes O''Brien; null stays null.
		return value == null ? null : value.replace("'", "''");
	}
	
	/**
	 * Widget actions for this form; the entry handler below sets up every field before the
	 * operator confirms the pick.
	 */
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

                    // Without the slot deposit check the pick cannot go on.
                    if (retStatus != 0)
                    {
                        frmMain.displayErrorMessage();
                        return false;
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

                    // Without the slot deposit check the pick cannot go on.
                    if (retStatus != 0)
                    {
                        frmMain.displayErrorMessage();
                        return false;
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
                    if (cartonDstlod.length() == 0)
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

		/**
		 * Loads the work reference from the calling form (entry_form_id + ".wrkref") and sets up
		 * pallet, client, unit and destination fields. When a check fails it re-runs the entry
		 * form given by entry_form_id.
		 */
		private void processEntryAction(String entry_form_id) throws Exception 
		{
			AFormLogic newFrm = null;
			MocaResults rs = session.getGlobalMocaResults();
			
			int retStatus = 0;
	
			efWrkref.setText(display.getVariable(entry_form_id + ".wrkref"));
			setActcod();
			
			// Use the unique pallet id functionality.
			if (CMtfUtil.verify(display.getVariable("INIT_POLICIES.ispalletctlinstalled"),
					"1") == 1) 
			{
				// Verify the pallet list of the work reference.
				try
				{
					// rs and retStatus are reset before every command so each status check
					// reflects only the command just run and not an earlier one.
					rs = null;	
					retStatus = 0;        
					rs = session.executeDSQL("validate pallet list wrkref     where wrkref = '" + 
							quoteValue(efWrkref.getText()) + "'" +	
							"      and wh_id  = '" + quoteValue(display.getVariable("global.wh_id")) + "'");
				}
				catch(MocaException e)
				{
					// The MOCA error code becomes the status that all of the branching below
					// reads.
					retStatus = e.getErrorCode();
				}
				
				// Only code 10807 leads to the specific-pallet lookup; any other nonzero code goes
				// back to the entry form, and 0 takes the unique pallet path further down.
				if (retStatus == WMDErrors.eINT_PEND_REPL_WITH_PRIOR_SEQ_EXISTS_IN_LIST)
				{
					// The message for 10807 is shown even though processing goes on to look up the
					// pallet.
					frmMain.displayErrorMessage();
					// Get the specific pallet for this work reference.
					try
					{
						rs = null;	
						retStatus = 0;        
						rs = session.executeDSQL("get pallet list pick pallet     where wrkref = '" + 
								quoteValue(efWrkref.getText()) + "'" +	
								"      and wh_id  = '" + quoteValue(display.getVariable("global.wh_id")) + "'");
					}
					catch(MocaException e)
					{
						retStatus = e.getErrorCode();
					}
											
					if (retStatus != 0)
					{
						display.beep();
						frmMain.displayErrorMessage();
						
						newFrm = display.createFormLogic(entry_form_id);
						newFrm.run();
					}
					else if (retStatus == 0)
					{
						// Select was successful
						if (rs != null && retStatus == 0)
						{
							// The status from getResults replaces the command status. rs is
							// re-read from the session's global results, so getValue below reads
							// those rows.
							retStatus = CMtfUtil.getResults(display);
							rs = session.getGlobalMocaResults();
						}
		
						efPalletId.setText(CMtfUtil.getValue(rs, "pallet_id"));
						// Continues only when the lookup put a value into efPalletId.
						if (CMtfUtil.length(efPalletId) == 1)
						{
							// Place the location of the pallet within the entry field
							// efPalletLoc.
							
							try
							{
								rs = null;	
								retStatus = 0;        
								// The catch(-1403) clause is handled inside the MOCA command, so
								// that code never reaches the catch block here and the location
								// can come back empty.
								rs = session.executeDSQL("[select stoloc"					+
									"                                              from invlod"		+
									"                                             where lodnum = '" + quoteValue(efPalletId.getText()) + "']"		+
									"                                                  catch(-1403)");
							}
							catch(MocaException e)
							{
								retStatus = e.getErrorCode();
							}
																					
							if (retStatus != 0)
							{
								display.beep();
								frmMain.displayErrorMessage();
								
								newFrm = display.createFormLogic(entry_form_id);
								newFrm.run();
							}
							else if (retStatus == 0)
							{
								// Select was successful
								if (rs != null && retStatus == 0)
								{
									retStatus = CMtfUtil.getResults(display);
									rs = session.getGlobalMocaResults();
								}
				
								efPalletLoc.setText(CMtfUtil.getValue(rs, "stoloc"));
								
								// If the pallet is on the device, proceed to the deposit screen.
								if (CMtfUtil.verify(efPalletLoc.getText(), 
										display.getVariable("global.devcod"))==1)
								{
									newFrm = display.createFormLogic("DEPOSIT_A");
									newFrm.run();					
								}						
							}
						}
					
					}
					// After any 10807 outcome the main form is entered again.
					CMtfUtil.reenter(frmMain.getIdentifier());
				}	
				else if (retStatus != 0)
				{
					display.beep();
					frmMain.displayErrorMessage();
					
					newFrm = display.createFormLogic(entry_form_id);
					newFrm.run();
				}
				else if (retStatus == 0)
				{
					// Select was successful
					if (rs != null && retStatus == 0)
					{
						retStatus = CMtfUtil.getResults(display);
						rs = session.getGlobalMocaResults();
					}
	
					// Pallet list validation succeeded; the unique pallet id, location and
					// activity code all come from the same result set.
					efUniquePalletId.setText(CMtfUtil.getValue(rs, "unique_pallet_id"));
					
					// Place the location of the pallet within the entry field
					// efPalletLoc.
					efPalletLoc.setText(CMtfUtil.getValue(rs, "stoloc"));
	
					// Set the activity code within the display variables
					display.setVariable("INIT_POLICIES.active_actcod", rs.getString("actcod"));
					
					// With a unique pallet id, put the pallet id into the pallet field
					if (CMtfUtil.length(efUniquePalletId) == 1)
					{
						efPalletId.setText(CMtfUtil.getValue(rs, "pallet_id"));
	
						if (CMtfUtil.length(efPalletId) == 1)
						{
							// If the pallet is not on the device, pick up the pallet first.
							if (CMtfUtil.verify(efPalletLoc.getText(), 
									display.getVariable("global.devcod"))==0)
							{
								// LOAD_PICKUP reads its pallet from these display variables, so
								// they have to be set before the form is created.
								display.setVariable("LOAD_PICKUP.pallet_id", efPalletId.getText());
								display.setVariable("LOAD_PICKUP.pallet_loc", efPalletLoc.getText());
								
								newFrm = display.createFormLogic("LOAD_PICKUP", MtfConstants.EFlow.SHOW_FORM);
								newFrm.run();
								
								// Get the current location of the pallet and clear the pallet
								// fields if it is not on the device.
								try
								{
									// Queried again after LOAD_PICKUP because that form may have
									// moved the pallet onto the device.
									rs = null;	
									retStatus = 0;        
									rs = session.executeDSQL("[select stoloc"					+ 
								    	"     from invlod"					+
									    "    where lodnum = '" + quoteValue(efPalletId.getText()) + "'] catch(-1403)");
								}
								catch(MocaException e)
								{
									retStatus = e.getErrorCode();
								}
																						
								if (retStatus != 0)
								{
									display.beep();
									frmMain.displayErrorMessage();
									
									newFrm = display.createFormLogic(entry_form_id);
									newFrm.run();
								}
								else if (retStatus == 0)
								{
									// Select was successful
									if (rs != null && retStatus == 0)
									{
										retStatus = CMtfUtil.getResults(display);
										rs = session.getGlobalMocaResults();
									}
					
									efPalletLoc.setText(CMtfUtil.getValue(rs, "stoloc"));
									
									if (CMtfUtil.verify(efPalletLoc.getText(), 
											display.getVariable("global.devcod"))==0)
									{
										// When the pallet still is not on the device, both fields
										// are cleared so nothing later treats it as picked up.
										efPalletId.clear();
										efPalletLoc.clear();
									}
								}						
							}
							
							// Make the destination load available
							efDstlod.setEnabled(true);
							efDstlod.setVisible(true);
							efDstlod.setEntryRequired(false);
						}	
					}
				}
			}
		
			// Validate the client to ensure that it is legal for the user.
			try
			{
				rs = null;	
				retStatus = 0;        
				// The client validation below reads efClientId, so it relies on this lookup's
				// results reaching that field.
				rs = session.executeDSQL("[select client_id from pckwrk_hdr"									+			
									     "     into :client_id"							+
									     "    where wrkref = '" + quoteValue(efWrkref.getText()) + "']");
			}
			catch(MocaException e)
			{
				retStatus = e.getErrorCode();
			}
									
			if (rs != null && retStatus == 0)
			{
				retStatus = CMtfUtil.getResults(display);
				rs = session.getGlobalMocaResults();
			}
	
			// The user check runs only when the client lookup succeeded.
			if (retStatus == 0)
			{
				try
				{
					rs = null;	
					retStatus = 0;        
					rs = session.executeDSQL("validate client for user"					+
								    	     "     where client_id = '" + 
											quoteValue(efClientId.getText()) + "'"	 	+
								    	     "      and wh_id  = '" + 
											quoteValue(display.getVariable("global.wh_id")) + "'" 	+
								    	     "      and usr_id = '" + 
											quoteValue(display.getVariable("global.usr_id")) + "'");
				}
				catch(MocaException e)
				{
					retStatus = e.getErrorCode();
				}
				if (retStatus != 0)
				{
					frmMain.displayErrorMessage();
					
					newFrm = display.createFormLogic(entry_form_id);
					newFrm.run();
				}
			}
			
			// Get the load level of the work reference
			try
			{
				rs = null;	
				retStatus = 0;        
				// Looks up the load level of the work reference into :movlvl.
				rs = session.executeDSQL("[select lodlvl from pckwrk_hdr"									+			
									     "     into :movlvl"							+
									     "    where wrkref = '" + quoteValue(efWrkref.getText()) + "']");
			}
			catch(MocaException e)
			{
				retStatus = e.getErrorCode();
			}
									
			if (rs != null && retStatus == 0)
			{
				retStatus = CMtfUtil.getResults(display);
				rs = session.getGlobalMocaResults();
			}
			
			// make these visible and optional
			efStoloc.setEnabled(true);
			efStoloc.setVisible(true);
			efStoloc.setEntryRequired(false);
			efLodnum.setEnabled(true);
			efLodnum.setVisible(true);
			efLodnum.setEntryRequired(false);
			
			if (CMtfUtil.length(efWrkref) == 1)
			{
				// make the quantity, unit and part fields visible and optional
				efUntqty.setEnabled(true);
				efUntqty.setVisible(true);
				efUntqty.setEntryRequired(false);
				efUomcod.setEnabled(true);
				efUomcod.setVisible(true);
				efUomcod.setEntryRequired(false);
				efPrtnum.setEnabled(true);
				efPrtnum.setVisible(true);
				efPrtnum.setEntryRequired(false);
				
				if (CMtfUtil.verify(display.getVariable("INIT_POLICIES.is3plinstalled"),"Y")==1)
				{
					efDspprtcli.setEnabled(true);
					efDspprtcli.setVisible(true);
					efDspprtcli.setEntryRequired(false);
				}
							
				efUntqty.setEnabled(true);
				efUntqty.setVisible(true);
				efUntqty.setEntryRequired(false);
				efUomcod.setEnabled(true);
				efUomcod.setVisible(true);
				efUomcod.setEntryRequired(false);						
			}
	
			// Outside a bulk pick the destination load can be entered but is not required.
			if (CMtfUtil.verify(display.getVariable("BULK_PICK_ENT.bulk_pick"), "1")==0)
			{
				efDstlod.setEnabled(true);
				efDstlod.setVisible(true);
				efDstlod.setEntryRequired(false);
			}
			
			// check to see if user has entered or scanned a work reference
			if (efWrkref.getLength() > 0)
			{
				if (!areFieldsSetForValidWorkReference())
				{
					newFrm = display.createFormLogic(entry_form_id);
					newFrm.run();
				}
											
				// A complex pick (flag "1") lists inventory before the lot rules are applied.
				if (efCplx_flg.getText().equals("1"))
				{
					executeListInventory();
				}
				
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
				
				// Lot entry is required when the lot bypass flag is "0" and either the work queue
				// operation is not STO with a work reference present, or the pick is complex.
				if (((efLotnumbp.getText().equals("0")) && 
					(!wmdMtf.getWrkQue().getOprCod().equals("STO")) && 
					(efWrkref.getText().length() > 0)) ||
					(efCplx_flg.getText().equals("1") && 
					efLotnumbp.getText().equals("0")))
				{
					// the lot number has to be entered
					efLotnum.setEnabled(true);
					efLotnum.setEntryRequired(true);			
				}
				else
				{
					efLotnum.setEnabled(false);
					efLotnum.setEntryRequired(false);
					
				}
				
				// A catch quantity of "0" hides the field; any other value shows it read-only.
				if (CMtfUtil.verify(efPckCatchQty.getText(), "0")==1)
				{
					efPckCatchQty.setVisible(false);			
				}
				else if (CMtfUtil.verify(efPckCatchQty.getText(), "0")==0)
				{
					efPckCatchQty.setEnabled(false);
					efPckCatchQty.setVisible(true);
					efPckCatchQty.setEntryRequired(false);
				}
			
				//default the dspuom and uomcod
				if (CMtfUtil.verify(display.getVariable("BULK_PICK_ENT.bulk_pick"), "1")==1)
				{
					//set the value of untqty/uomcod from bulk pick
					display.setVariable("PRCS_UOM.mode", "0");
					// PRCS_UOM is driven only through display variables: mode 0 runs first, then
					// mode 2 with the work reference and quantity. The result is read back from
					// PRCS_UOM.untqty and PRCS_UOM.uomcod, so the variables must be set before
					// each createFormLogic.
					newFrm = display.createFormLogic("PRCS_UOM", MtfConstants.EFlow.SHOW_FORM);
					newFrm.run();
				
					display.setVariable("PRCS_UOM.mode", "2");
					display.setVariable("PRCS_UOM.wrkref", efWrkref.getText());
					display.setVariable("PRCS_UOM.untqty", display.getVariable("BULK_PICK_ENT.pckqty"));
					newFrm = display.createFormLogic("PRCS_UOM", MtfConstants.EFlow.SHOW_FORM);
					newFrm.run();
					
					efDspqty.setText(display.getVariable("PRCS_UOM.untqty"));
					efDspuom.setText(display.getVariable("PRCS_UOM.uomcod"));
					efUomcod.setText(display.getVariable("PRCS_UOM.uomcod"));
					efTotPckqty.setText(display.getVariable("BULK_PICK_ENT.pckqty"));
					
					// efUntqty takes the PRCS_UOM quantity only when it does not already hold "0".
					if (CMtfUtil.verify(efUntqty.getText(), "0")==0)
					{
						efUntqty.setText(display.getVariable("PRCS_UOM.untqty"));
					}
				}
				else if (CMtfUtil.verify(display.getVariable("BULK_PICK_ENT.bulk_pick"),  "1")==0)
				{
					// The non-bulk path uses the total pick quantity. The mode 2 run supplies the
					// display quantity and unit, and the mode 3 run that follows supplies the unit
					// code.
					display.setVariable("PRCS_UOM.mode", "0");
					newFrm = display.createFormLogic("PRCS_UOM", MtfConstants.EFlow.SHOW_FORM);
					newFrm.run();
					display.setVariable("PRCS_UOM.mode", "2");
					display.setVariable("PRCS_UOM.wrkref", efWrkref.getText());
					display.setVariable("PRCS_UOM.untqty", efTotPckqty.getText());
					newFrm = display.createFormLogic("PRCS_UOM", MtfConstants.EFlow.SHOW_FORM);
					newFrm.run();
				
					efDspqty.setText(display.getVariable("PRCS_UOM.untqty"));
					efDspuom.setText(display.getVariable("PRCS_UOM.uomcod"));			
						
					display.setVariable("PRCS_UOM.mode", "3");
					display.setVariable("PRCS_UOM.wrkref", efWrkref.getText());
					display.setVariable("PRCS_UOM.untqty", efTotPckqty.getText());
					newFrm = display.createFormLogic("PRCS_UOM", MtfConstants.EFlow.SHOW_FORM);
					newFrm.run();
					
					efUomcod.setText(display.getVariable("PRCS_UOM.uomcod"));	
					resetQty();
				}
			
				if (CMtfUtil.length(efDspprt) == 1)
				{
					try
					{
						rs = null;	
						retStatus = 0;        						
						rs = session.executeDSQL("get rf pickup display information"		+
								"     where prtnum = '" + quoteValue(efDspprt.getText()) + "'"	+
								"      and prt_client_id = '" + quoteValue(efDspprtcli.getText()) 	+ "'" +
								"      and wrkref = '" + quoteValue(efWrkref.getText()) + "'" 		+
								"      and wh_id = '" + quoteValue(display.getVariable("global.wh_id")) + "'");
					}
					catch(MocaException e)
					{
						retStatus = e.getErrorCode();
					}
									
					if (retStatus == 0)
					{
						// Select was successful
						if (rs != null && retStatus == 0)
						{
							retStatus = CMtfUtil.getResults(display);
							rs = session.getGlobalMocaResults();
						}
						
						efDspfld.setText(CMtfUtil.getValue(rs, "pickup_dspval"));
						
						// Passes the display text to PICKUP_B's prtdsc field.
						setFieldValue("PICKUP_B" + '.' + "prtdsc", efDspfld.getText());
					}
				}
		
				// A display quantity of "0" means this work reference has nothing left to pick, so
				// the operator is sent back to the entry form.
				if (CMtfUtil.verify(efDspqty.getText(), "0")==1)
				{
					// If wrkref already used return to same line input form
					display.beep();
					frmMain.promptMessageAnyKey("errWrkrefAlreadyPicked");
					newFrm = display.createFormLogic(entry_form_id);
					newFrm.run();
				}
				//protect the fields whose protect flags are set
				if (CMtfUtil.verify(efStolocp.getText(), "1")==1)
				{
					efStoloc.setEnabled(false);
					efStoloc.setVisible(true);
					efStoloc.setEntryRequired(false);
				}
				
				if (CMtfUtil.verify(efLodnump.getText(), "1")==1)
				{
					efLodnum.setEnabled(false);
					efLodnum.setVisible(true);
					efLodnum.setEntryRequired(false);					
				}
				else if (CMtfUtil.verify(efLodnump.getText(), "1")==0 &&
					CMtfUtil.verify(efDspprt.getText(), "KITPART")==1)
				{
					// For kit parts always force the defaulted lodnum to the dsp sub.
					efLodnum.setText(efDspsub.getText());
					efLodnum.setEnabled(false);
					efLodnum.setVisible(true);
					efLodnum.setEntryRequired(false);		
				}
				
				if (CMtfUtil.verify(efUntqtyp.getText(), "1")==1)
				{
					efUntqty.setEnabled(false);
					efUntqty.setVisible(true);
					efUntqty.setEntryRequired(false);
						
					efUomcod.setEnabled(false);
					efUomcod.setVisible(true);
					efUomcod.setEntryRequired(false);
				}
				
				// An unprotected quantity runs PRCS_UOM in the order 0, 1, 0, 3. setQtyAndUomcod
				// runs between the first two, and the unit code is read after mode 3.
				if (CMtfUtil.verify(efUntqtyp.getText(), "1")==0)
				{
					display.setVariable("PRCS_UOM.mode", "0");
					newFrm = display.createFormLogic("PRCS_UOM", MtfConstants.EFlow.SHOW_FORM);
					newFrm.run();
					
					setQtyAndUomcod(efUntqty.getText(),efUomcod.getText());
									
					display.setVariable("PRCS_UOM.wrkref", efWrkref.getText());
					display.setVariable("PRCS_UOM.mode", "1");
					
					newFrm = display.createFormLogic("PRCS_UOM", MtfConstants.EFlow.SHOW_FORM);
					newFrm.run();
					
					display.setVariable("PRCS_UOM.mode", "0");
					
					newFrm = display.createFormLogic("PRCS_UOM", MtfConstants.EFlow.SHOW_FORM);
					newFrm.run();
					
					display.setVariable("PRCS_UOM.wrkref", efWrkref.getText());
					display.setVariable("PRCS_UOM.untqty", efTotPckqty.getText());
					display.setVariable("PRCS_UOM.mode", "3");
					
					newFrm = display.createFormLogic("PRCS_UOM", MtfConstants.EFlow.SHOW_FORM);
					newFrm.run();
					
					efUomcod.setText(display.getVariable("PRCS_UOM.uomcod"));	
					resetQty();
				}
				
				if (CMtfUtil.verify(efPrtflgpro.getText(), "1")==1)
				{
					efPrtnum.setEnabled(false);
					efPrtnum.setVisible(true);
					efPrtnum.setEntryRequired(false);
				
					// With a protected load, the load, part and client of the work reference are
					// read into :movlod, :movprt and :movprtcli.
					if (CMtfUtil.verify(efLodnump.getText(), "1")==1)
					{
						// Get the load, part and client of the work reference
						try
						{
							rs = null;	
							retStatus = 0;        
							rs = session.executeDSQL("[select lodnum,"						+
											    	 "        prtnum,"						+
											    	 "        prt_client_id"					+
											     "    from pckwrk_hdr"							+
											     "    into :movlod,"							+
											     "         :movprt,"						+
											     "         :movprtcli"					+
											     "   where wrkref = '" + quoteValue(efWrkref.getText()) + "'"	+
											     "    and wh_id = '" + 
												 quoteValue(display.getVariable("global.wh_id")) + "' ]");
						}
						catch(MocaException e)
						{
							retStatus = e.getErrorCode();
						}
						if (rs != null && retStatus == 0)
						{
							retStatus = CMtfUtil.getResults(display);
							rs = session.getGlobalMocaResults();
						}
					}
		
					if (CMtfUtil.verify(display.getVariable("INIT_POLICIES.is3plinstalled"),"Y")==1)
					{
						efDspprtcli.setEnabled(false);
						efDspprtcli.setVisible(true);
						efDspprtcli.setEntryRequired(false);
					}	
				}
				
				if (CMtfUtil.verify(efDstlodp.getText(), "1")==1)
				{
					efDstlod.setEnabled(false);
					efDstlod.setVisible(true);
					efDstlod.setEntryRequired(false);
				}
				
				if (CMtfUtil.verify(efUntqtybp.getText(), "1")==1)
				{
					// When the PICKUP_B bypass flags are "1", the matching PICKUP_B fields get all
					// three state flags set to false.
					setFieldState("PICKUP_B" + '.' + "untqty", false, false, false);
					setFieldState("PICKUP_B" + '.' + "uomcod", false, false, false);
				}
				
				if (CMtfUtil.verify(efDstlodbp.getText(), "1")==1)
				{
					setFieldState("PICKUP_B" + '.' + "dstlod", false, false, false);
				}
				
				if (CMtfUtil.verify(efCatchqtybp.getText(), "1")==1)
				{
					setFieldState("PICKUP_B" + '.' + "catch_qty", false, false, false);
				}
				
				// PICKUP_B reads the work reference and display quantity and unit from these
				// variables.
				display.setVariable("PICKUP_B.wrkref", efWrkref.getText());
				display.setVariable("PICKUP_B.dspqty", efDspqty.getText());
				display.setVariable("PICKUP_B.dspuom", efDspuom.getText());
				
				// With no carton entered and the pckdstlod policy set to "N", the destination load
				// is hidden and the form redrawn.
				if (CMtfUtil.length(display.getEntryField("UNDIR_CLUSTER_PICK.carton"))==0 && 
					CMtfUtil.verify(display.getVariable("INIT_POLICIES.pckdstlod"), "N")==1)
				{
					efDstlod.setVisible(false);
					frmMain.refresh();
				}
				
				// A non-empty reference location replaces the displayed deposit location; the
				// original is kept in efSavloc.
				if (CMtfUtil.verify(efRefloc.getText(), "")==0)
				{
					// Save the intended deposit location and show the
					// reference location instead.
					efSavloc.setText(efDsploc.getText());
					efDsploc.setText(efRefloc.getText());
				}
				
				//if using cartons and asking for them
				if (CMtfUtil.length(display.getEntryField("UNDIR_CLUSTER_PICK.carton"))==1)
				{
					if (CMtfUtil.verify(display.getVariable("BULK_PICK_ENT.bulk_pick"), "1")==0)
					{
						//In this case the dspsub is a carton #
						efDsplod.setText(display.getVariable("UNDIR_CLUSTER_PICK.dspsub"));
					}
					else if (CMtfUtil.verify(display.getVariable("BULK_PICK_ENT.bulk_pick"), "1")==1)
					{
						efDsplod.clear();
					}
				}
				
				//if a case confirm subload is given use it as the destination load
				if (CMtfUtil.length(display.getEntryField("CASE_CONFIRM.subnum"))==1)
				{
					// A case confirm subload becomes both the display and destination load and is
					// locked. The undirected subload below, when present, overrides it.
					efDsplod.setText(display.getVariable("CASE_CONFIRM.subnum"));
					efDstlod.setText(display.getVariable("CASE_CONFIRM.subnum"));
					
					efDstlod.setEnabled(false);
					efDstlod.setVisible(true);
					efDstlod.setEntryRequired(false);
				}
				
				//if an undirected case confirm subload is given use it as the destination load
				if (CMtfUtil.length(display.getEntryField("UNDIR_CASE_CONFIRM.subnum"))==1)
				{
					efDsplod.setText(display.getVariable("UNDIR_CASE_CONFIRM.subnum"));
					efDstlod.setText(display.getVariable("UNDIR_CASE_CONFIRM.subnum"));
					
					efDstlod.setEnabled(false);
					efDstlod.setVisible(true);
					efDstlod.setEntryRequired(false);
				}
							
				// SLOT_DEPOSIT reads the work reference from this variable.
				display.setVariable("SLOT_DEPOSIT.wrkref" , efWrkref.getText());
				try
				{
					rs = null;	
					retStatus = 0;        		
					rs = session.executeDSQL("check slot deposit"				+
							"     where wrkref = '" + quoteValue(efWrkref.getText()) + "' "	+
							"      and is_pickup = 1 ");
				}
				catch(MocaException e)
				{
					retStatus = e.getErrorCode();
				}
									
				// Without the slot deposit check the pick goes back to the entry form.
				if (retStatus != 0)
				{
					display.beep();
					frmMain.displayErrorMessage();
					
					newFrm = display.createFormLogic(entry_form_id);
					newFrm.run();
					return;
				}
									
				if (rs != null && retStatus == 0)
					rs.next();
								
				display.setVariable("SLOT_DEPOSIT.slotdep_flg", rs.getString("slotdep"));
				display.setVariable("SLOT_DEPOSIT.asset_slotdep_flg", rs.getString("asset_slotdep"));
	
				efTmpdsplod.setText(rs.getString("lodnum"));
				
				// Slot deposit is active only when the flag read above is "1".
				if (display.getVariable("SLOT_DEPOSIT.slotdep_flg").equals("1"))
				{
					try
					{
						rs = null;	
						retStatus = 0;        
						rs = session.executeDSQL("get slot load"				+
							    	 "     where wrkref = '" + quoteValue(efWrkref.getText()) + "'" 	+
							    	 "      and devcod = '" + quoteValue(display.getVariable("global.devcod")) + "'" 	+
							    	 "      and is_pickup = 1");
					}
					catch(MocaException e)
					{
						retStatus = e.getErrorCode();
					}
									
					if (retStatus == 0)
					{
						// Select was successful
						if (rs != null && retStatus == 0)
						{
							retStatus = CMtfUtil.getResults(display);
							rs = session.getGlobalMocaResults();
						}
						
						efBtoLodnum.setText(CMtfUtil.getValue(rs, "lodnum"));
						efDepositFlg.setText(CMtfUtil.getValue(rs, "deposit_flg"));
		
						if (CMtfUtil.length(efBtoLodnum)==1)
						{
							// Deposit flag "1" uses the slot load; any other value falls back to
							// SLOT_DEPOSIT.lodnum. An empty slot load clears the temporary load.
							if (CMtfUtil.verify(efDepositFlg.getText(), "1")==1)
							{
								efTmpdsplod.setText(efBtoLodnum.getText());
							}
							else if (CMtfUtil.verify(efDepositFlg.getText(), "1")==0)
							{
								efTmpdsplod.setText(display.getVariable("SLOT_DEPOSIT.lodnum"));
							}
						}
						else if (CMtfUtil.length(efBtoLodnum)==0)
						{
							efTmpdsplod.clear();
						}
					}
		
					// efDsplod is overwritten only when a temporary load was found.
					if (CMtfUtil.length(efTmpdsplod)==1)
					{
						efDsplod.setText(efTmpdsplod.getText());
					}
					
					// In slot deposit, an unprotected destination load becomes required.
					if (CMtfUtil.verify(efDstlodp.getText(), "1")==0)
					{
						efDstlod.setEnabled(true);
						efDstlod.setVisible(true);
						efDstlod.setEntryRequired(true);
					}
				}
			}
	
		}


		@Override
        public boolean onFormExit(IForm _frm) throws Exception
        {
            AFormLogic newFrm = null;
            MocaResults rs = session.getGlobalMocaResults();
            int retStatus = 0;
            String buffer = "noop";
            FormUtils.createTrailerActivity(session, efDsploc
                    .getText(), usrId, devCode, whId, "Receive");
          
            if (efDstlod.getText().equals(
                    display.getVariable("UNDIR_LIST_PICK.to_id"))
                    && "1".equals(display
                            .getVariable("INIT_POLICIES.inventory_asset_cat_enabled")))
            {
                efDstAssetTyp.setText(display
                        .getVariable("UNDIR_LIST_PICK.dst_asset_typ"));
                efAssetId.setText(display
                        .getVariable("UNDIR_LIST_PICK.asset_id"));
                display.setVariable("PICKUP_B.dst_asset_typ", efDstAssetTyp
                        .getText());
                display.setVariable("PICKUP_B.asset_id", efAssetId.getText());
            }
           
            if (efCplx_flg.getText().equals("1")
                    && (efLotnumbp.getText().equals("0") || !efLodnum.getText()
                            .isEmpty()))
            {
                buffer = "process inventory attribute change for pick";
                buffer += "     where wrkref = '" + efWrkref.getText()
                        + "'and wh_id = '"
                        + display.getVariable("global.wh_id") + "'";
                if (efLodnum.getText().length() > 0)
                {
                    buffer += " and invtid = '" + escapeQuotes(efLodnum.getText()) + "'";
                }
                if (efLotnum.getText().length() > 0)
                {
                    buffer += " and lotnum = '" + escapeQuotes(efLotnum.getText()) + "'";
                }
            }
            if (CMtfUtil.length(display
                    .getEntryField("UNDIR_LIST_PICK.wrkref")) == 1
                    || efClusterListPckFlg.getText().equals("1"))
            {
                efDestLod.setText(display
                        .getVariable("UNDIR_LIST_PICK.to_id"));
                try
                {
                    rs = null;
                    retStatus = 0;
                    rs = session
                            .executeDSQL("get translated inventory identifier where id = '"
                                    + efDestLod.getText()
                                    + "' and wh_id = '"
                                    + display
                                            .getVariable("global.wh_id")
                                    + "' into :dest_col, :dummy, :dummy, :dest_loc, "
                                    + ":dest_lod, :dummy, :dummy, :dest_sub");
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
                    efRfdestflg.setText("1");
                    efMovnewdst.setText("1");
                }
                else if (retStatus == 0)
                {
                    if (CMtfUtil.verify(efDestCol.getText(), "stoloc") == 0
                            && CMtfUtil
                                    .verify(efDestCol.getText(), "lodnum") == 0
                            && CMtfUtil
                                    .verify(efDestCol.getText(), "subnum") == 0)
                    {
                        display.beep();
                        frmMain.promptMessageAnyKey("errInvalidDestination");
                        CMtfUtil.reenter(frmMain.getIdentifier());
                    }
                    if (CMtfUtil
                            .verify(efDestLoc.getText(), display
                                    .getVariable("global.devcod")) == 0)
                    {
                        efMovnewdst.setText("1");
                        efRfdestflg.setText("0");
                        efDestLod.clear();
                        efDestSub.clear();
                    }
                    else if (CMtfUtil.verify(efDestLoc.getText(), display
                            .getVariable("global.devcod")) == 1)
                    {
                        efMovnewdst.setText("0");
                        efRfdestflg.setText("1");
                        if (CMtfUtil.verify(efDestCol.getText(), "stoloc") == 1)
                        {
                            efDestLod.clear();
                            efDestSub.clear();
                        }
                        if (CMtfUtil.verify(efDestCol.getText(), "lodnum") == 1)
                        {
                            efDestSub.clear();
                        }
                    }
                }
                else
                {
                    efMovnewdst.setText("1");
                }
            }
            if (CMtfUtil.verify(efDsploc.getText(), "") == 0)
            {
                try
                {
                    rs = null;
                    retStatus = 0;
                    rs = session
                            .executeDSQL("change rf device where devcod = '"
                                    + display
                                            .getVariable("global.devcod")
                                    + "' and curstoloc = '"
                                    + efDsploc.getText()
                                    + "' and wh_id = '"
                                    + display
                                            .getVariable("global.wh_id")
                                    + "' ");
                }
                catch (MocaException e)
                {
                    retStatus = e.getErrorCode();
                }
            }
            efCntbckFlg.setText("0");
            if (CMtfUtil.length(efWrkref) == 1)
            {
                try
                {
                    rs = null;
                    retStatus = 0;
                    rs = session
                            .executeDSQL("check count back required for pick where wrkref='"
                                    + efWrkref.getText()
                                    + "' and usr_id='"
                                    + display.getVariable("global.usr_id")
                                    + "'");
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
                    newFrm = display.createFormLogic("PICKUP_A");
                    newFrm.run();
                }
                efCntbckFlg.setText(CMtfUtil.getValue(rs, "cntbck_flg"));
            }
            if (efNxtpckfrm.getText().length() > 0)
            {
                if (efNxtpckfrm.getText().equals("PICKUP_B"))
                {
                    display.setVariable("PICKUP_B.wrkref", efWrkref
                            .getText());
                }
                if (display.getVariable("global.directed_mode")
                        .equals("Y")
                        && efWrkref.getLength() > 0)
                {
                    if (efUntqtybp.getText().equals("0"))
                    {
                        setFieldState("PICKUP_B.untqty", true, true, false);
                        setFieldState("PICKUP_B.uomcod", true, true, false);
                    }
                    if (efDstlodbp.getText().equals("0"))
                    {
                        setFieldState("PICKUP_B.dstlod", true, true, false);
                    }
                    if (efCatchqtybp.getText().equals("0"))
                    {
                        setFieldState("PICKUP_B.catch_qty", true, true, false);
                    }
                    if (display.getVariable("UNDIR_LIST_PICK.list_grp_id")
                            .length() > 0
                            && efClusterListPckFlg.getText().equals("1"))
                    {
                        setFieldState("PICKUP_B.catch_qty", false, false, false);
                    }
                }
                if (display.getVariable("UNDIR_LIST_PICK.list_grp_id")
                        .length() > 0)
                {
                    try
                    {
                        rs = null;
                        retStatus = 0;
                        rs = session
                                .executeDSQL("[select count(distinct list_id) listCount"
                                        + "     from pckwrk_hdr"
                                        + "    where list_grp_id = '"
                                        + display
                                                .getVariable("UNDIR_LIST_PICK.list_grp_id")
                                        + "']");
                    }
                    catch (MocaException e)
                    {
                        retStatus = e.getErrorCode();
                    }
                    if (rs.next()
                            && (int) Double.parseDouble(rs.getString("listCount")) == 1)
                    {
                        display
                                .setVariable(
                                        "PICKUP_B.dstlod",
                                        wmdMtf
                                                .getToIdMap(display
                                                        .getVariable("UNDIR_LIST_PICK.list_id")));
                        setFieldState("PICKUP_B.dstlod", false, true, false);
                    }
                    else
                    {
                        setFieldState("PICKUP_B.dstlod", false, false,
                                false);
                    }
                }
                newFrm = display.createFormLogic(efNxtpckfrm.getText());
                newFrm.run();
            }
            if (CMtfUtil.verify(efCntbckFlg.getText(), "1") == 1)
            {
                if (efLodnum.getText().isEmpty())
                {
                    try
                    {
                        rs = null;
                        retStatus = 0;
                        rs = session
                                .executeDSQL("validate rf source for pick"
                                        + "    where srcloc = '"
                                        + efDsploc.getText()
                                        + "'"
                                        + "     and srclod = '"
                                        + escapeQuotes(efMovlod.getText())
                                        + "'"
                                        + "     and srcsub = '"
                                        + efMovsub.getText()
                                        + "'"
                                        + "     and srcdtl = '"
                                        + efMovdtl.getText()
                                        + "'"
                                        + "     and prtnum = '"
                                        + efMovprt.getText()
                                        + "'"
                                        + "     and prt_client_id = '"
                                        + efMovprtcli.getText()
                                        + "'"
                                        + "     and srcqty = '"
                                        + efMovqty.getText()
                                        + "'"
                                        + "     and src_catch_qty = '"
                                        + efCatchQty.getText()
                                        + "'"
                                        + "     and srcref = '"
                                        + efWrkref.getText()
                                        + "'"
                                        + "     and usr_id = '"
                                        + display.getVariable("global.usr_id")
                                        + "'"
                                        + "     and wh_id = '"
                                        + display.getVariable("global.wh_id")
                                        + "'"
                                        + "     and lotnum = '"
                                        + escapeQuotes(efLotnum.getText()) + "'");
                    }
                    catch (MocaException e)
                    {
                        retStatus = e.getErrorCode();
                        frmMain.displayErrorMessage(e);
                    }
                    if (retStatus != 0)
                    {
                        if (retStatus == WMDErrors.eINT_REQUIRED_SCANNING_INVTID)
                        {
                            handleRequiredScanningInvtId();
                            return false;
                        }
                        newFrm = display.createFormLogic("PICKUP_A");
                        newFrm.run();
                    }
                }
                display.setVariable("COUNT_BACK.prvfrm", "PICKUP_A");
                newFrm = display.createFormLogic("COUNT_BACK",
                        EFlow.SHOW_FORM);
                newFrm.run();
            }
            if (CMtfUtil.verify(efRefloc.getText(), "") == 0)
            {
                efDsploc.setText(efSavloc.getText());
            }
            efOubServAllowed.setText("0");
            efWkoPick.setText("0");
            display.setVariable("PRCS_UOM.mode", "0");
            newFrm = display.createFormLogic("PRCS_UOM",
                    EFlow.SHOW_FORM);
            newFrm.run();
            display.setVariable("PRCS_UOM.mode", "1");
            display.setVariable("PRCS_UOM.prtnum", efDspprt.getText());
            display.setVariable("PRCS_UOM.prt_client_id", efDspprtcli
                    .getText());
            setQtyAndUomcod(efUntqty.getText(), efUomcod.getText());
            display.setVariable("PRCS_UOM.wrkref", efWrkref.getText());
            newFrm = display.createFormLogic("PRCS_UOM",
                    EFlow.SHOW_FORM);
            newFrm.run();
            efMovqty.setText(display.getVariable("PRCS_UOM.untqty"));
            try
            {
                rs = null;
                retStatus = 0;
                rs = session
                        .executeDSQL("[select lodflg, subflg, dtlflg, lodlvl, wrktyp "
                                + "into :PRCS_SER_NUM_CAP.lodflg, "
                                + ":PRCS_SER_NUM_CAP.subflg, "
                                + ":PRCS_SER_NUM_CAP.dtlflg, "
                                + ":PRCS_SER_NUM_CAP.pcklvl, :wrktyp "
                                + "from pckwrk_hdr where wrkref= '"
                                + efWrkref.getText()
                                + "' and wh_id = '"
                                + display.getVariable("global.wh_id") + "']");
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
            try
            {
                rs = null;
                retStatus = 0;
                rs = session
                        .executeDSQL("validate rf pickup lodnum where dsplod = '"
                                + efDsplod.getText()
                                + "' and lodid = '"
                                + escapeQuotes(efLodnum.getText())
                                + "' and wrkref = '"
                                + efWrkref.getText()
                                + "' and dsploc = '"
                                + efDsploc.getText()
                                + "' and wh_id = '"
                                + display.getVariable("global.wh_id") + "'");
            }
            catch (MocaException e)
            {
                retStatus = e.getErrorCode();
            }
            if (rs != null && retStatus == 0)
            {
                rs.next();
                display.setVariable("PRCS_SER_NUM_CAP.lodnum", rs
                        .getString("lodnum"));
                display.setVariable("PRCS_SER_NUM_CAP.subnum", rs
                        .getString("subnum"));
                display.setVariable("PRCS_SER_NUM_CAP.dtlnum", rs
                        .getString("dtlnum"));

                str_ovrpck_rpl_flg = rs.getBoolean("ovrpck_rpl_flg");
                log.trace("Overpick flag is " + str_ovrpck_rpl_flg
                        + " For destination area.");
                if (rs.getBoolean("ovrpck_rpl_flg")
                        && Integer.parseInt(rs.getString("untqty_ovrpck")) > Integer
                                .parseInt(efTotPckqty.getText()))
                {
                    MocaResults rsovr = null;
                    int retStatusovr = 0;
                    try
                    {
                        rsovr = session
                                .executeDSQL(" get rf quantities for overpick message where wrkref = '"
                                        + efWrkref.getText()
                                        + "' and wh_id = '"
                                        + display
                                                .getVariable("global.wh_id")
                                        + "' and prtnum = '"
                                        + efDspprt.getText()
                                        + "' and untqty = '"
                                        + rs.getString("untqty_ovrpck") + "'");
                    }
                    catch (MocaException eovr)
                    {
                        retStatusovr = eovr.getErrorCode();
                    }
                    if (rsovr != null
                            && retStatusovr == 0)
                    {
                        retStatusovr = CMtfUtil.getResults(display);
                        rsovr = session.getGlobalMocaResults();
                    }
                    // Without the quantities the overpick cannot be confirmed: the fields are asked again.
                    if (retStatusovr != 0)
                    {
                        frmMain.displayErrorMessage();
                        return CMtfUtil.reenter("");
                    }
                    efParmList.clear();
                    efParmList.setText("UNTQTY=");
                    efParmList.setText(efParmList.getText()
                            + rsovr.getInt("lodcon"));
                    efParmList.setText(efParmList.getText() + "|UOMCOD=");
                    efParmList.setText(efParmList.getText()
                            + rsovr.getString("loduom"));
                    efParmList.setText(efParmList.getText() + "|CSQTY=");
                    efParmList.setText(efParmList.getText()
                            + rsovr.getInt("cscon"));
                    efParmList.setText(efParmList.getText() + "|CSUOM=");
                    efParmList.setText(efParmList.getText()
                            + rsovr.getString("csuom"));
                    efParmList.setText(efParmList.getText() + "|PCKQTY=");
                    efParmList.setText(efParmList.getText()
                            + rsovr.getInt("lodexp"));
                    efParmList.setText(efParmList.getText() + "|PCKUOM=");
                    efParmList.setText(efParmList.getText()
                            + rsovr.getString("lodexpuom"));
                    efParmList.setText(efParmList.getText() + "|PCSQTY=");
                    efParmList.setText(efParmList.getText()
                            + rsovr.getInt("csexp"));
                    efParmList.setText(efParmList.getText() + "|PCSUOM=");
                    efParmList.setText(efParmList.getText()
                            + rsovr.getString("csexpuom"));
                    if (frmMain.promptMessageYNWParms(
                            "dlgOkToOverReplenishment", efParmList
                                    .getText()) != 1)
                    {
                        efLodnum.clear();
                        efLodnum.setFocus();
                        return CMtfUtil.reenter("");
                    }
                    else
                    {
                        efMovqty.setText(rs.getString("untqty_ovrpck"));
                    }
                }
                else if (efMovlvl.getText().equals("L"))
                {
                    efMovqty.setText(rs.getString("movqty"));
                }
            }
            display.setVariable("PRCS_SER_NUM_CAP.prtnum", efDspprt
                    .getText());
            display.setVariable("PRCS_SER_NUM_CAP.prt_client_id",
                    efDspprtcli.getText());
            if (CMtfUtil.length(efWrkref) == 1)
            {
                efRpltyp.setText("MRTGED");
                efFndpos.setText(Integer.toString(efRpltyp.getText()
                        .indexOf(efWrktyp.getText()) + 1));
                if (CMtfUtil.verify(efFndpos.getText(), "0") == 0)
                {
                    display.setVariable(
                            "PRCS_SER_NUM_CAP.cur_frm_typ", "TRANSFER");
                }
                else
                if (CMtfUtil.verify(efFndpos.getText(), "0") == 1)
                {
                    display.setVariable(
                            "PRCS_SER_NUM_CAP.cur_frm_typ", "OUTBOUND");
                    display.setVariable("PRODUCT_PUT.cur_frm_typ",
                            "OUTBOUND");
                }
            }
            display.setVariable("PRCS_SER_NUM_CAP.dtlnum", efMovdtl
                    .getText());
            display.setVariable("PRCS_SER_NUM_CAP.untcas", efDspuntcas
                    .getText());
            display.setVariable("PRCS_SER_NUM_CAP.untpak", efDspuntpak
                    .getText());
            display.setVariable("PRCS_SER_NUM_CAP.wrkref", efWrkref
                    .getText());
            display.setVariable("PRCS_SER_NUM_CAP.dstlod", efDstlod
                    .getText());
            display.setVariable("PRCS_SER_NUM_CAP.cmpwrk", efCmpwrk
                    .getText());
            display.setVariable("PRCS_SER_NUM_CAP.srcloc", efDsploc
                    .getText());
            display.setVariable("PRCS_SER_NUM_CAP.invsts", efDspsts
                    .getText());
            display.setVariable("PRCS_SER_NUM_CAP.newdst", efMovnewdst
                    .getText());
            efSernumPrtlmov.setText("0");
            efSernumOutcap.setText("0");
            efSernumSublmov.setText("0");
            efSernumCancelFlg.setText("0");
            display.setVariable("INIT_POLICIES.prvfrm", "PICKUP_A");
            if (CMtfUtil.verify(display
                    .getVariable("PRCS_SER_NUM_CAP.subflg"), "0") == 1)
            {
                if (CMtfUtil
                        .length(display
                                .getEntryField("UNDIR_CASE_CONFIRM.subnum")) == 1)
                {
                    display
                            .setVariable(
                                    "PRCS_SER_NUM_CAP.subnum",
                                    display
                                            .getVariable("UNDIR_CASE_CONFIRM.subnum"));
                }
                else
                if (CMtfUtil
                        .length(display
                                .getEntryField("UNDIR_CASE_CONFIRM.subnum")) == 0
                        && CMtfUtil
                                .length(display
                                        .getEntryField("UNDIR_CLUSTER_PICK.subnum")) == 1
                        && CMtfUtil.verify(display
                                .getVariable("BULK_PICK_ENT.bulk_pick"), "1") == 0)
                {
                    display.setVariable("PRCS_SER_NUM_CAP.subnum",
                            display
                                    .getVariable("UNDIR_CLUSTER_PICK.subnum"));
                }
            }
            if (CMtfUtil.compare(efDspqty.getText(), "0") == 1)
            {
                display.setVariable("PRCS_UOM.mode", "0");
                newFrm = display.createFormLogic("PRCS_UOM",
                        EFlow.SHOW_FORM);
                newFrm.run();
                display.setVariable("PRCS_UOM.mode", "1");
                display.setVariable("PRCS_UOM.prtnum", efDspprt.getText());
                display.setVariable("PRCS_UOM.prt_client_id", efDspprtcli
                        .getText());
                setQtyAndUomcod(efDspqty.getText(), efDspuom.getText());
                display.setVariable("PRCS_UOM.wrkref", efWrkref.getText());
                newFrm = display.createFormLogic("PRCS_UOM",
                        EFlow.SHOW_FORM);
                newFrm.run();
                display.setVariable("PRCS_SER_NUM_CAP.pckqty", display
                        .getVariable("PRCS_UOM.untqty"));
            }
            else if (CMtfUtil.compare(efDspqty.getText(), "0") == 0)
            {
                display.setVariable("PRCS_SER_NUM_CAP.pckqty", efMovqty
                        .getText());
            }
            if (CMtfUtil.verify(display
                    .getVariable("PRCS_SER_NUM_CAP.subflg"), "1") == 1)
            {
                if (CMtfUtil.verify(efMovqty.getText(), "0") == 1)
                {
                    if (CMtfUtil
                            .compare(
                                    display
                                            .getVariable("PRCS_SER_NUM_CAP.pckqty"),
                                    efDspuntcas.getText()) == 0)
                    {
                        display.setVariable(
                                "PRCS_SER_NUM_CAP.pckqty",
                                efDspuntcas.getText());
                    }
                    else
                    if (CMtfUtil
                            .compare(
                                    display
                                            .getVariable("PRCS_SER_NUM_CAP.pckqty"),
                                    efDspuntcas.getText()) == 1)
                    {
                        display.setVariable(
                                "PRCS_SER_NUM_CAP.pckqty",
                                efDspuntcas.getText());
                    }
                }
                else if (CMtfUtil.verify(efMovqty.getText(), "0") == 0)
                {
                    display.setVariable("PRCS_SER_NUM_CAP.pckqty", efMovqty
                            .getText());
                }
            }
            if (CMtfUtil.verify(display
                    .getVariable("PRCS_SER_NUM_CAP.dtlflg"), "1") == 1)
            {
                display.setVariable("PRCS_SER_NUM_CAP.pckqty", "1");
            }
            if (CMtfUtil.verify(display
                    .getVariable("PRCS_SER_NUM_CAP.subflg"), "0") == 1
                    && CMtfUtil.verify(display
                            .getVariable("PRCS_SER_NUM_CAP.dtlflg"), "0") == 1)
            {
                if (CMtfUtil.verify(display
                        .getVariable("PRCS_SER_NUM_CAP.lodflg"), "0") == 1)
                {
                    display.setVariable("PRCS_SER_NUM_CAP.pckqty", efMovqty
                            .getText());
                }
                else
                if (CMtfUtil.verify(display
                        .getVariable("PRCS_SER_NUM_CAP.lodflg"), "0") == 0
                        && CMtfUtil.verify(efMovlvl.getText(), "L") == 0)
                {
                    display.setVariable("PRCS_SER_NUM_CAP.pckqty", efMovqty
                            .getText());
                }
            }

            try
            {
                rs = session
                        .executeDSQL("check for confirm subucc "
                                + "    where wrkref = '" + efWrkref.getText()
                                + "' "
                                + "      and wh_id  = '" + whId + "'"
                                + "      and srcloc = '" + efDsploc.getText()
                                + "' "
                                + "      and prtnum = '" + efDspprt.getText()
                                + "' ");
                rs.next();

                display.setVariable("SUBUCC_CONFIRM.wrkref", efWrkref
                        .getText());
                display
                        .setVariable("SUBUCC_CONFIRM.lodnum", efLodnum.getText());
                display
                        .setVariable("SUBUCC_CONFIRM.dsplod", efDsplod.getText());
                display
                        .setVariable("SUBUCC_CONFIRM.prtnum", efDspprt.getText());
                display.setVariable("SUBUCC_CONFIRM.list_id", display
                        .getVariable("UNDIR_LIST_PICK.list_id"));
                display.setVariable("SUBUCC_CONFIRM.list_grp_id", display
                        .getVariable("UNDIR_LIST_PICK.list_grp_id"));
                display.setVariable("SUBUCC_CONFIRM.srcloc", efDsploc
                        .getText());
                display.setVariable("SUBUCC_CONFIRM.untqty", efUntqty
                        .getText());
                display.setVariable("SUBUCC_CONFIRM.uomcod", efUomcod
                        .getText());
                newFrm = display.createFormLogic("SUBUCC_CONFIRM",
                        EFlow.SHOW_FORM);
                newFrm.run();
            }
            catch (NotFoundException nfEx)
            {
                log.trace("NotFoundException with code: "
                        + nfEx.getErrorCode() + " and message: "
                        + nfEx.getMessage());
            }
            if (CMtfUtil.verify(display
                    .getVariable("BULK_PICK_ENT.bulk_pick"), "1") == 0 && efClusterListPckFlg.getText().equals("0"))
            {
                serialCaptured = true;
                newFrm = display.createFormLogic("PRCS_SER_NUM_CAP",
                        EFlow.SHOW_FORM);
                newFrm.run();
                // The capture forms set the previous form to their own id; the next form is PICKUP_A's
                display.setVariable("INIT_POLICIES.prvfrm", "PICKUP_A");
            }
            if (CMtfUtil.verify(display
                    .getVariable("SLOT_DEPOSIT.slotdep_flg"), "1") == 1)
            {

                efPckrowcount.setText("0");
                efCurpckrow.setText("0");

                try
                {
                    rs = null;
                    retStatus = 0;
                    rs = session
                            .executeDSQL("get combined pick information "
                                    + "into :SLOT_DEPOSIT.wrkref "
                                    + "where wrkref = '" + efWrkref.getText()
                                    + "'");
                }
                catch (MocaException e)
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

                    if (rs != null)
                    {
                        efPckrowcount.setText(Integer.toString(rs
                                .getRowCount()));
                    }
                    else
                    {
                        efPckrowcount.setText(Integer.toString(0));
                    }

                    session.addBookMark("pck_bm", rs);

                    do
                    {
                        if (CMtfUtil.verify(efCurpckrow.getText(), "0") == 0)
                        {
                            retStatus = CMtfUtil.restoreBookMark(display,
                                    "pck_bm");
                            rs = session.getGlobalMocaResults();
                            if (rs != null && retStatus == 0)
                            {
                                retStatus = CMtfUtil.getResults(display);
                                rs = session.getGlobalMocaResults();
                            }
                            if (retStatus == 0)
                            {
                                session.addBookMark("pck_bm", rs);
                            }
                            else if (retStatus != 0)
                            {
                                efCurpckrow.setText(efPckrowcount.getText());
                            }
                        }
                        newFrm = display.createFormLogic("SLOT_DEPOSIT",
                                EFlow.SHOW_FORM);
                        newFrm.run();
                        efCurpckrow.addString("1");
                    }
                    while (CMtfUtil.compare(efCurpckrow.getText(),
                            efPckrowcount.getText()) == -1);
                }

                efDestLod.clear();
                try
                {
                    rs = null;
                    retStatus = 0;
                    rs = session
                            .executeDSQL("get slot subload where wrkref = '"
                                    + efWrkref.getText()
                                    + "' and devcod = '"
                                    + display
                                            .getVariable("global.devcod")
                                    + "' and is_pickup = 1");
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
                    efDestSub.setText(CMtfUtil.getValue(rs, "subnum"));
                    efMovnewdst.setText(CMtfUtil.getValue(rs, "newsub_flg"));
                }
            }
            else if (display.getVariable("SLOT_DEPOSIT.asset_slotdep_flg")
                    .equals("1"))
            {
                try
                {
                    rs = null;
                    retStatus = 0;
                    rs = session
                            .executeDSQL(" get rf list details for slots"
                                    + "  where list_grp_id  = '"
                                    + display
                                            .getVariable("UNDIR_LIST_PICK.list_grp_id")
                                    + "'"
                                    + "   and wh_id        = '"
                                    + display.getVariable("global.wh_id")
                                    + "'"
                                    + "   and prtnum       = '"
                                    + efDspprt.getText()
                                    + "'"
                                    + "   and srcloc       = '"
                                    + efDsploc.getText() + "'");
                }
                catch (MocaException e)
                {
                    retStatus = e.getErrorCode();
                }
                int totalQty = 0;
                boolean endSlotDepositFlag = false;
                while (rs.next())
                {
                    int slotDepositQty;
                    if (totalQty + rs.getInt("pckqty") >= Integer
                            .parseInt(efMovqty.getText()))
                    {
                        slotDepositQty = Integer.parseInt(efMovqty.getText())
                                - totalQty;
                        endSlotDepositFlag = true;

                    }
                    else
                    {
                        slotDepositQty = rs.getInt("pckqty");
                    }
                    display.setVariable("SLOT_DEPOSIT.slot_asset_typ", rs
                            .getString("asset_typ"));
                    display.setVariable("SLOT_DEPOSIT.assetslot", rs
                            .getString("asset_slot"));
                    display.setVariable("SLOT_DEPOSIT.pckqty", Integer
                            .toString(slotDepositQty));
                    totalQty += slotDepositQty;
                    display.setVariable("SLOT_DEPOSIT.wrkref_lst", rs
                            .getString("wrkref_lst"));
                    newFrm = display.createFormLogic("SLOT_DEPOSIT",
                            EFlow.SHOW_FORM);
                    newFrm.run();
                    if (endSlotDepositFlag)
                    {
                        break;
                    }
                }
            }
            frmMain.displayMessage("stsProcessing");
            efLodnum.clear();
            if (CMtfUtil.verify(efSernumCancelFlg.getText(), "1") == 1)
            {
                newFrm = display.createFormLogic("PICKUP_A");
                newFrm.run();
            }
            try
            {
                rs = null;
                retStatus = 0;
                rs = session
                        .executeDSQL("validate rf pickup lodnum where dsplod = '"
                                + efDsplod.getText()
                                + "' and lodid = '"
                                + escapeQuotes(efLodnum.getText())
                                + "' and wrkref = '"
                                + efWrkref.getText()
                                + "' and dsploc = '"
                                + efDsploc.getText()
                                + "' and wh_id = '"
                                + display.getVariable("global.wh_id")
                                + "'"
                                + " into :dummy, :dummy, :dummy, :dummy, :dummy, :dummy, :dummy, :dummy, :dummy, :dummy, :dummy, :dummy, :dummy, :dummy, :dummy, :invmov_typ, :wko_pick");
            }
            catch (MocaException e)
            {
                if (retStatus != WMDErrors.eINT_INVALID_IDENTIFIER)
                {
                    retStatus = e.getErrorCode();
                }
            }
            if (rs != null && retStatus == 0)
            {
                retStatus = CMtfUtil.getResults(display);
                rs = session.getGlobalMocaResults();
            }

            String oprCode;
            if (display.getVariable("UNDIR_LIST_PICK.list_id").length() > 0
                    || display.getVariable("DIR_LIST_PICK.list_id").length() > 0)
            {
                oprCode = "LPCK";
            }
            else
            {

                oprCode = wmdMtf.getWrkQue().getOprCod();
            }

            try
            {
                rs = null;
                retStatus = 0;
                rs = session
                        .executeDSQL("validate rf outbound service allowed into :oub_serv_allowed where oprcod = '"
                                + oprCode
                                + "' and wrkref = '"
                                + efWrkref.getText() + "'");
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
            if (CMtfUtil.length(efMovsub) == 1)
            {
                efInvtid.setText(efMovsub.getText());
            }
            else
            if (CMtfUtil.length(efMovsub) == 0)
            {
                if (CMtfUtil.length(efMovlod) == 1)
                {
                    efInvtid.setText(efMovlod.getText());
                }
                else
                if (CMtfUtil.length(efMovlod) == 0)
                {
                    efInvtid.setText(efWrkref.getText());
                }
            }
            if (CMtfUtil.verify(efCmpwrk.getText(), "1") == 0)
            {
                if (CMtfUtil
                        .length(display.getEntryField("CASE_CONFIRM.subnum")) == 1)
                {
                    if (CMtfUtil.verify(efSernumPrtlmov.getText(), "0") == 1)
                    {
                        if (CMtfUtil.length(efMovprt) == 0)
                        {
                            efMovprt.setText(efDspprt.getText());
                        }
                        if (CMtfUtil.length(efMovprtcli) == 0)
                        {
                            efMovprtcli.setText(efDspprtcli.getText());
                        }
                        try
                        {
                            rs = null;
                            retStatus = 0;
                            display.setVariable(
                                    "INIT_POLICIES.active_actcod", "CASPCK");
                            rs = session
                                    .executeDSQL(buffer
                                            + ";"
                                            + "process carton pick "
                                            + "  where crekit = '"
                                            + display
                                                    .getVariable("CASE_CONFIRM.crekit")
                                            + "'"
                                            + "    and crelod = '"
                                            + display
                                                    .getVariable("CASE_CONFIRM.crekit")
                                            + "'"
                                            + "    and actcod = '"
                                            + display
                                                    .getVariable("INIT_POLICIES.active_actcod")
                                            + "'"
                                            + "    and oprcod = '"
                                            + wmdMtf.getWrkQue().getOprCod()
                                            + "'"
                                            + "    and stoloc = '"
                                            + display
                                                    .getVariable("global.devcod")
                                            + "'"
                                            + "    and lodnum = '"
                                            + display
                                                    .getVariable("CASE_CONFIRM.lodnum")
                                            + "'"
                                            + "    and kitnum = '"
                                            + display
                                                    .getVariable("CASE_CONFIRM.subnum")
                                            + "'"
                                            + "    and srcloc = '"
                                            + efDsploc.getText()
                                            + "'"
                                            + "    and lotnum = '"
                                            + escapeQuotes(efLotnum.getText())
                                            + "'"
                                            + "    and srclod = '"
                                            + escapeQuotes(efMovlod.getText())
                                            + "'"
                                            + "    and srcsub = '"
                                            + efMovsub.getText()
                                            + "'"
                                            + "    and srcdtl = '"
                                            + efMovdtl.getText()
                                            + "'"
                                            + "    and prtnum = '"
                                            + efMovprt.getText()
                                            + "'"
                                            + "    and prt_client_id = '"
                                            + efMovprtcli.getText()
                                            + "'"
                                            + "    and srcqty = '"
                                            + efMovqty.getText()
                                            + "'"
                                            + "    and src_catch_qty = '"
                                            + efCatchQty.getText()
                                            + "'"
                                            + "    and dstloc = '"
                                            + display
                                                    .getVariable("global.devcod")
                                            + "'"
                                            + "    and dstsub = '"
                                            + display
                                                    .getVariable("CASE_CONFIRM.subnum")
                                            + "'"
                                            + "    and untcas = '"
                                            + efDspuntcas.getText()
                                            + "'"
                                            + "    and wrkref = '"
                                            + efWrkref.getText()
                                            + "'"
                                            + "    and usr_id = '"
                                            + display
                                                    .getVariable("global.usr_id")
                                            + "'"
                                            + "    and devcod = '"
                                            + display
                                                    .getVariable("global.devcod")
                                            + "'"
                                            + "    and sernum_outcap = '"
                                            + efSernumOutcap.getText()
                                            + "'"
                                            + "    and sernum_sublmov = '"
                                            + efSernumSublmov.getText()
                                            + "'"
                                            + "    and wh_id = '"
                                            + display
                                                    .getVariable("global.wh_id")
                                            + "'"
                                            + "    and asset_typ = '"
                                            + efDstAssetTyp.getText()
                                            + "' "
                                            + "    and load_attr1_flg = '"
                                            + efLoadAttr1Flg.getText()
                                            + "'"
                                            + "    and load_attr2_flg = '"
                                            + efLoadAttr2Flg.getText()
                                            + "'"
                                            + "    and load_attr3_flg = '"
                                            + efLoadAttr3Flg.getText()
                                            + "'"
                                            + "    and load_attr4_flg = '"
                                            + efLoadAttr4Flg.getText()
                                            + "'" + "    and load_attr5_flg = '"
                                            + efLoadAttr5Flg.getText() + "'");
                        }
                        catch (MocaException e)
                        {
                            retStatus = e.getErrorCode();
                        }
                        if (retStatus != 0)
                        {
                            frmMain.displayErrorMessage();
                            if (serialCaptured)
                            {
                                CWmdMtfUtil.rollbackOubSerialCapture(display,
                                        efDsploc.getText(), "",
                                        efMovsub.getText(), efMovlod.getText(),
                                        efLodnump.getText(),
                                        efFndpos.getText(), efDspprt.getText(),
                                        efDspprtcli.getText(),
                                        efDspsts.getText(), efDsplot.getText(),
                                        display
                                                .getVariable("PICKUP_B.orgcod"),
                                        display
                                                .getVariable("PICKUP_B.revlvl"),
                                        efSupnum.getText(),
                                        efDspuntcas.getText(),
                                        efDspuntpak.getText());
                                serialCaptured = false;
                            }
                            if (retStatus == 0
                                    && serialCaptured)
                            {
                                CWmdMtfUtil.deleteDevConOfSerial(display);
                            }
                            newFrm = display.createFormLogic("PICKUP_A");
                            newFrm.run();
                        }
                    }
                    if (CMtfUtil.length(efAssetId) == 1)
                    {
                        try
                        {
                            rs = null;
                            retStatus = 0;
                            rs = session
                                    .executeDSQL("process asset for pick "
                                            + "                                       where asset_id = '"
                                            + efAssetId.getText()
                                            + "' "
                                            + "                                        and newlod   = '"
                                            + efDstlod.getText() + "'");
                        }
                        catch (MocaException e)
                        {
                            retStatus = e.getErrorCode();
                        }
                        if (retStatus != 0)
                        {
                            frmMain.displayErrorMessage();
                        }
                    }
                    if (display.getVariable(
                            "UNDIR_LIST_PICK.assetPickedFlg").equals("1"))
                    {
                        try
                        {
                            rs = null;
                            retStatus = 0;
                            rs = session
                                    .executeDSQL(" [update pckwrk_hdr"
                                            + "     set pck_to_id = '"
                                            + efDestLod.getText() + "'"
                                            + "   where pcksts  = '" + "R"
                                            + "'"
                                            + "     and ctnnum = '"
                                            + display
                                                    .getVariable("UNDIR_LIST_PICK.subnum")
                                            + "'"
                                            + "     and wh_id   = '"
                                            + display
                                                    .getVariable("global.wh_id")
                                            + "'"
                                            + "     and wrkref  = '"
                                            + efWrkref.getText() + "']");
                        }
                        catch (MocaException e)
                        {
                            retStatus = e.getErrorCode();
                        }
                        display.clearField("PICKUP_B.dst_asset_typ");
                        display.clearField("PICKUP_B.asset_id");
                    }
                    efDstAssetTyp.clear();
                    efAssetId.clear();
                    processInlineCountRequired("CASE_CONFIRM");
                    newFrm = display.createFormLogic("CASE_CONFIRM");
                    newFrm.run();
                }
                if (CMtfUtil.length(display
                        .getEntryField("UNDIR_CASE_CONFIRM.subnum")) == 1)
                {
                    if (CMtfUtil.verify(efSernumPrtlmov.getText(), "0") == 1)
                    {
                        if (CMtfUtil.length(efMovprt) == 0)
                        {
                            efMovprt.setText(efDspprt.getText());
                        }
                        if (CMtfUtil.length(efMovprtcli) == 0)
                        {
                            efMovprtcli.setText(efDspprtcli.getText());
                        }
                        try
                        {
                            rs = null;
                            retStatus = 0;
                            display.setVariable(
                                    "INIT_POLICIES.active_actcod", "CASPCK");
                            rs = session
                                    .executeDSQL(buffer
                                            + ";"
                                            + "process carton pick"
                                            + "    where crekit         = '"
                                            + display
                                                    .getVariable("UNDIR_CASE_CONFIRM.crekit")
                                            + "'"
                                            + "      and crelod         = '"
                                            + display
                                                    .getVariable("UNDIR_CASE_CONFIRM.crekit")
                                            + "'"
                                            + "      and actcod         = '"
                                            + display
                                                    .getVariable("INIT_POLICIES.active_actcod")
                                            + "'"
                                            + "      and oprcod         = '"
                                            + wmdMtf.getWrkQue().getOprCod()
                                            + "'"
                                            + "      and stoloc         = '"
                                            + display
                                                    .getVariable("global.devcod")
                                            + "'"
                                            + "      and lodnum         = '"
                                            + display
                                                    .getVariable("UNDIR_CASE_CONFIRM.lodnum")
                                            + "'"
                                            + "      and kitnum         = '"
                                            + display
                                                    .getVariable("UNDIR_CASE_CONFIRM.subnum")
                                            + "'"
                                            + "      and srcloc         = '"
                                            + efDsploc.getText()
                                            + "'"
                                            + "      and srclod         = '"
                                            + escapeQuotes(efMovlod.getText())
                                            + "'"
                                            + "      and srcsub         = '"
                                            + efMovsub.getText()
                                            + "'"
                                            + "      and srcdtl         = '"
                                            + efMovdtl.getText()
                                            + "'"
                                            + "      and prtnum         = '"
                                            + efMovprt.getText()
                                            + "'"
                                            + "      and prt_client_id  = '"
                                            + efMovprtcli.getText()
                                            + "'"
                                            + "      and srcqty         = '"
                                            + efMovqty.getText()
                                            + "'"
                                            + "      and src_catch_qty  = '"
                                            + efCatchQty.getText()
                                            + "'"
                                            + "      and dstloc         = '"
                                            + display
                                                    .getVariable("global.devcod")
                                            + "'"
                                            + "      and dstsub         = '"
                                            + display
                                                    .getVariable("UNDIR_CASE_CONFIRM.subnum")
                                            + "'"
                                            + "      and untcas         = '"
                                            + efDspuntcas.getText()
                                            + "'"
                                            + "      and wrkref         = '"
                                            + efWrkref.getText()
                                            + "'"
                                            + "      and usr_id         = '"
                                            + display
                                                    .getVariable("global.usr_id")
                                            + "'"
                                            + "      and devcod         = '"
                                            + display
                                                    .getVariable("global.devcod")
                                            + "'"
                                            + "      and sernum_outcap  = '"
                                            + efSernumOutcap.getText()
                                            + "'"
                                            + "      and sernum_sublmov = '"
                                            + efSernumSublmov.getText()
                                            + "'"
                                            + "      and wh_id          = '"
                                            + display
                                                    .getVariable("global.wh_id")
                                            + "'"
                                            + "      and asset_typ      = '"
                                            + efDstAssetTyp.getText()
                                            + "'"
                                            + "      and lotnum         = '"
                                            + escapeQuotes(efLotnum.getText())
                                            + "'"
                                            + "      and load_attr1_flg = '"
                                            + efLoadAttr1Flg.getText()
                                            + "'"
                                            + "      and load_attr2_flg = '"
                                            + efLoadAttr2Flg.getText()
                                            + "'"
                                            + "      and load_attr3_flg = '"
                                            + efLoadAttr3Flg.getText()
                                            + "'"
                                            + "      and load_attr4_flg = '"
                                            + efLoadAttr4Flg.getText()
                                            + "'" + "      and load_attr5_flg = '"
                                            + efLoadAttr5Flg.getText() + "'");
                        }
                        catch (MocaException e)
                        {
                            retStatus = e.getErrorCode();
                        }
                        if (retStatus != 0)
                        {
                            frmMain.displayErrorMessage();
                            if (serialCaptured)
                            {
                                CWmdMtfUtil.rollbackOubSerialCapture(display,
                                        efDsploc.getText(), "",
                                        efMovsub.getText(), efMovlod.getText(),
                                        efLodnump.getText(),
                                        efFndpos.getText(), efDspprt.getText(),
                                        efDspprtcli.getText(),
                                        efDspsts.getText(), efDsplot.getText(),
                                        display
                                                .getVariable("PICKUP_B.orgcod"),
                                        display
                                                .getVariable("PICKUP_B.revlvl"),
                                        efSupnum.getText(),
                                        efDspuntcas.getText(),
                                        efDspuntpak.getText());
                                serialCaptured = false;
                            }
                            if (retStatus == 0
                                    && serialCaptured)
                            {
                                CWmdMtfUtil.deleteDevConOfSerial(display);
                            }
                            newFrm = display.createFormLogic("PICKUP_A");
                            newFrm.run();
                        }
                    }
                    if (CMtfUtil.length(efAssetId) == 1
                            && display.getVariable("ASSET_IDENTIFY.ser_flg")
                                    .equals("1"))
                    {
                        try
                        {
                            rs = null;
                            retStatus = 0;
                            rs = session
                                    .executeDSQL("process asset for pick "
                                            + "                                       where asset_id = '"
                                            + efAssetId.getText()
                                            + "' "
                                            + "                                         and newlod   = '"
                                            + efDstlod.getText() + "'");
                        }
                        catch (MocaException e)
                        {
                            retStatus = e.getErrorCode();
                        }
                        if (retStatus != 0)
                        {
                            frmMain.displayErrorMessage();
                        }
                    }
                    if (display.getVariable(
                            "UNDIR_LIST_PICK.assetPickedFlg").equals("1"))
                    {
                        try
                        {
                            rs = null;
                            retStatus = 0;
                            rs = session
                                    .executeDSQL(" [update pckwrk_hdr"
                                            + "     set pck_to_id = '"
                                            + efDestLod.getText() + "'"
                                            + "   where pcksts  = '" + "R"
                                            + "'"
                                            + "     and ctnnum = '"
                                            + display
                                                    .getVariable("UNDIR_LIST_PICK.subnum")
                                            + "'"
                                            + "     and wh_id   = '"
                                            + display
                                                    .getVariable("global.wh_id")
                                            + "'"
                                            + "     and wrkref  = '"
                                            + efWrkref.getText() + "']");
                        }
                        catch (MocaException e)
                        {
                            retStatus = e.getErrorCode();
                        }
                        display.clearField("PICKUP_B.dst_asset_typ");
                        display.clearField("PICKUP_B.asset_id");
                    }
                    efDstAssetTyp.clear();
                    efAssetId.clear();
                    processInlineCountRequired("UNDIR_CASE_CONFIRM");
                    newFrm = display.createFormLogic("UNDIR_CASE_CONFIRM");
                    newFrm.run();
                }
                if (CMtfUtil.length(display
                        .getEntryField("UNDIR_CLUSTER_PICK.subnum")) == 1)
                {

                    if (CMtfUtil.verify(efSernumPrtlmov.getText(), "0") == 1)
                    {
                        if (CMtfUtil.verify(display
                                .getVariable("BULK_PICK_ENT.bulk_pick"), "1") == 0)
                        {
                            if (CMtfUtil.length(efMovprt) == 0)
                            {
                                efMovprt.setText(efDspprt.getText());
                            }
                            if (CMtfUtil.length(efMovprtcli) == 0)
                            {
                                efMovprtcli.setText(efDspprtcli.getText());
                            }
                            if (efClusterListPckFlg.getText().equals("1"))
                            {
                                display.setVariable("PRODUCT_PUT.srcloc",
                                        efDsploc.getText());
                                if (!isAutoPopulate(display
                                        .getVariable("UNDIR_LIST_PICK.list_id"))
                                        && isProductPutRequired())
                                {
                                    display.setVariable("PRODUCT_PUT.movqty",
                                            efMovqty.getText());
                                    newFrm = display.createFormLogic("PRODUCT_PUT");
                                    newFrm.run();
                                }
                                else
                                {
                                    CProductPutUtil pUtil = new CProductPutUtil(frmMain, display, "PICKUP_A",
                                            wmdMtf.getToIdMap(display
                                                    .getVariable("UNDIR_LIST_PICK.list_id")), Integer
                                                    .parseInt(efMovqty.getText()));

                                    if (pUtil.processListPick())
                                    {
                                        String theNextForm = "UNDIR_LIST_PICK";
                                        if (CWmdMtfUtil
                                                .isMorePickWorkToPerform(
                                                        display,
                                                        display
                                                                .getVariable("global.wh_id"),
                                                        display
                                                                .getVariable("UNDIR_LIST_PICK.list_grp_id")))
                                        {
                                            display.setVariable("UNDIR_CLUSTER_PICK.crelod", "N");
                                            display.setVariable("UNDIR_LIST_PICK.pckmod", "1");
                                        }
                                        else
                                        {
                                            theNextForm = "DEPOSIT_A";
                                            String thePreviousForm = "UNDIR_LIST_PICK";
                                            if ("Y".equals(display
                                                    .getVariable("global.directed_mode")))
                                            {
                                                thePreviousForm = "LOOK_WORK";
                                            }
                                            display.setVariable(
                                                    "INIT_POLICIES.prvfrm",
                                                    thePreviousForm);
                                        }
                                        newFrm = display.createFormLogic(theNextForm);
                                        newFrm.run();
                                    }
                                }
                            }
                            try
                            {
                                rs = null;
                                retStatus = 0;
                                display.setVariable(
                                        "INIT_POLICIES.active_actcod", "KITPCK");
                                rs = session
                                        .executeDSQL(buffer
                                                + ";"
                                                + "process carton pick "
                                                + "  where crelod = '"
                                                + display
                                                        .getVariable("UNDIR_CLUSTER_PICK.crelod")
                                                + "'"
                                                + "    and crekit = '"
                                                + display
                                                        .getVariable("UNDIR_CLUSTER_PICK.crekit")
                                                + "'"
                                                + "    and actcod = '"
                                                + display
                                                        .getVariable("INIT_POLICIES.active_actcod")
                                                + "'"
                                                + "    and oprcod = '"
                                                + wmdMtf.getWrkQue().getOprCod()
                                                + "'"
                                                + "    and stoloc = '"
                                                + display
                                                        .getVariable("global.devcod")
                                                + "'"
                                                + "    and lodnum = '"
                                                + display
                                                        .getVariable("UNDIR_CLUSTER_PICK.lodnum")
                                                + "'"
                                                + "    and kitnum = '"
                                                + display
                                                        .getVariable("UNDIR_CLUSTER_PICK.subnum")
                                                + "'"
                                                + "    and srcloc = '"
                                                + efDsploc.getText()
                                                + "'"
                                                + "    and lotnum = '"
                                                + escapeQuotes(efLotnum.getText())
                                                + "'"
                                                + "    and srclod = '"
                                                + escapeQuotes(efMovlod.getText())
                                                + "'"
                                                + "    and srcsub = '"
                                                + efMovsub.getText()
                                                + "'"
                                                + "    and srcdtl = '"
                                                + efMovdtl.getText()
                                                + "'"
                                                + "    and prtnum = '"
                                                + efMovprt.getText()
                                                + "'"
                                                + "    and prt_client_id = '"
                                                + efMovprtcli.getText()
                                                + "'"
                                                + "    and srcqty = '"
                                                + efMovqty.getText()
                                                + "'"
                                                + "    and src_catch_qty = '"
                                                + efCatchQty.getText()
                                                + "'"
                                                + "    and dstloc = '"
                                                + display
                                                        .getVariable("global.devcod")
                                                + "'"
                                                + "    and dstsub = '"
                                                + display
                                                        .getVariable("UNDIR_CLUSTER_PICK.subnum")
                                                + "'"
                                                + "    and untcas = '"
                                                + efDspuntcas.getText()
                                                + "'"
                                                + "    and wrkref = '"
                                                + efWrkref.getText()
                                                + "'"
                                                + "    and usr_id = '"
                                                + display
                                                        .getVariable("global.usr_id")
                                                + "'"
                                                + "    and devcod = '"
                                                + display
                                                        .getVariable("global.devcod")
                                                + "'"
                                                + "    and sernum_outcap = '"
                                                + efSernumOutcap.getText()
                                                + "'"
                                                + "    and sernum_sublmov = '"
                                                + efSernumSublmov.getText()
                                                + "'"
                                                + "    and wh_id = '"
                                                + display
                                                        .getVariable("global.wh_id")
                                                + "'"
                                                + "    and asset_typ = '"
                                                + efDstAssetTyp.getText()
                                                + "'"
                                                + "    and load_attr1_flg = '"
                                                + efLoadAttr1Flg.getText()
                                                + "'"
                                                + "    and load_attr2_flg = '"
                                                + efLoadAttr2Flg.getText()
                                                + "'"
                                                + "    and load_attr3_flg = '"
                                                + efLoadAttr3Flg.getText()
                                                + "'"
                                                + "    and load_attr4_flg = '"
                                                + efLoadAttr4Flg.getText()
                                                + "'"
                                                + "    and load_attr5_flg = '"
                                                + efLoadAttr5Flg.getText()
                                                + "'");
                            }
                            catch (MocaException e)
                            {
                                retStatus = e.getErrorCode();
                            }
                            if (retStatus != 0)
                            {
                                frmMain.displayErrorMessage();
                                if (serialCaptured)
                                {
                                    CWmdMtfUtil.rollbackOubSerialCapture(
                                            display, efDsploc.getText(), "",
                                            efMovsub.getText(),
                                            efMovlod.getText(),
                                            efLodnump.getText(),
                                            efFndpos.getText(),
                                            efDspprt.getText(),
                                            efDspprtcli.getText(),
                                            efDspsts.getText(),
                                            efDsplot.getText(), display
                                                    .getVariable("PICKUP_B.orgcod"),
                                            display
                                                    .getVariable("PICKUP_B.revlvl"),
                                            efSupnum.getText(),
                                            efDspuntcas.getText(),
                                            efDspuntpak.getText());
                                    serialCaptured = false;
                                }
                                if (retStatus == 0
                                        && serialCaptured)
                                {
                                    CWmdMtfUtil.deleteDevConOfSerial(display);
                                }
                                newFrm = display.createFormLogic("PICKUP_A");
                                newFrm.run();
                            }
                            if (CMtfUtil.length(efAssetId) == 1
                                    && display.getVariable(
                                            "ASSET_IDENTIFY.ser_flg").equals("1"))
                            {
                                try
                                {
                                    rs = null;
                                    retStatus = 0;
                                    rs = session
                                            .executeDSQL("process asset for pick "
                                                    + "                                               where asset_id = '"
                                                    + efAssetId.getText()
                                                    + "' "
                                                    + "                                                 and newlod   = '"
                                                    + efDestLod.getText()
                                                    + "'");
                                }
                                catch (MocaException e)
                                {
                                    retStatus = e.getErrorCode();
                                }
                                if (retStatus != 0)
                                {
                                    frmMain.displayErrorMessage();
                                }
                            }
                            if (display.getVariable(
                                    "UNDIR_LIST_PICK.assetPickedFlg").equals(
                                    "1"))
                            {
                                try
                                {
                                    rs = null;
                                    retStatus = 0;
                                    rs = session
                                            .executeDSQL(" [update pckwrk_hdr"
                                                    + "     set pck_to_id = '"
                                                    + efDestLod.getText()
                                                    + "'"
                                                    + "   where pcksts  = '"
                                                    + "R"
                                                    + "'"
                                                    + "     and ctnnum = '"
                                                    + display
                                                            .getVariable("UNDIR_CLUSTER_PICK.subnum")
                                                    + "'"
                                                    + "     and wh_id   = '"
                                                    + display
                                                            .getVariable("global.wh_id")
                                                    + "'"
                                                    + "     and wrkref  = '"
                                                    + efWrkref.getText() + "']");
                                }
                                catch (MocaException e)
                                {
                                    retStatus = e.getErrorCode();
                                }
                                display.clearField("PICKUP_B.dst_asset_typ");
                                display.clearField("PICKUP_B.asset_id");
                            }
                            efDstAssetTyp.clear();
                            efAssetId.clear();
                            processInlineCountRequired("UNDIR_CLUSTER_PICK");
                        }
                        else
                        if (CMtfUtil.verify(display
                                .getVariable("BULK_PICK_ENT.bulk_pick"), "1") == 1)
                        {
                            try
                            {
                                rs = null;
                                retStatus = 0;
                                rs = session
                                        .executeDSQL("validate rf pickup lodnum where dsplod = '"
                                                + display
                                                        .getVariable("UNDIR_CLUSTER_PICK.lodnum")
                                                + "' and lodid = '"
                                                + display
                                                        .getVariable("UNDIR_CLUSTER_PICK.lodnum")
                                                + "' and wrkref = '"
                                                + efWrkref.getText()
                                                + "' and dsploc = '"
                                                + efDsploc.getText()
                                                + "' and wh_id = '"
                                                + display
                                                        .getVariable("global.wh_id")
                                                + "'"
                                                + " into :movlod, :movsub, :movdtl, :movlvl, :dsploc, :movprt, :movprtcli, :movqty, :cmpwrk, :junk, :junk, :junk, :junk, :catch_qty, :junk");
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
                            display.setVariable("BULK_PICK_ENT.wrkref",
                                    efWrkref.getText());
                            display.setVariable("BULK_PICK_ENT.dsploc",
                                    efDsploc.getText());
                            display.setVariable("BULK_PICK_ENT.movlod",
                                    efMovlod.getText());
                            display.setVariable("BULK_PICK_ENT.movsub",
                                    efMovsub.getText());
                            display.setVariable("BULK_PICK_ENT.movdtl",
                                    efMovdtl.getText());
                            display.setVariable("BULK_PICK_ENT.movprt",
                                    efMovprt.getText());
                            display.setVariable("BULK_PICK_ENT.movprtcli",
                                    efMovprtcli.getText());
                            display.setVariable("BULK_PICK_ENT.catch_qty",
                                    efCatchQty.getText());

                        }
                        newFrm = display.createFormLogic("UNDIR_CLUSTER_PICK");
                        newFrm.run();
                    }
                }
                if (wmdMtf.getWrkQue().getOprCod().equals("STO")
                        || wmdMtf.getWrkQue().getOprCod().equals("PUTDIR"))
                {
                    try
                    {
                        rs = null;
                        retStatus = 0;
                        rs = session
                                .executeDSQL("list confirm inventory services "
                                        + "where invtid = '" + escapeQuotes(efMovlod.getText())
                                        + "' and serv_req_flg = 1 and cmpflg = 0"
                                        + " and wh_id = '"
                                        + display.getVariable("global.wh_id")
                                        + "'");
                    }
                    catch (MocaException e)
                    {
                        retStatus = e.getErrorCode();
                    }
                    if (retStatus == 0)
                    {
                        frmMain.promptMessageAnyKey("errServiceRequired");
                        newFrm = display.createFormLogic("PICKUP_A");
                        newFrm.run();
                    }
                }
                if (CMtfUtil.verify(efOubServAllowed.getText(), "1") == 1
                        && CMtfUtil.verify(display
                                .getVariable("INIT_POLICIES.exitpntprepick"), "1") == 1)
                {
                    display.setVariable("GET_SERVICES.invtid", efInvtid
                            .getText());
                    display.setVariable("GET_SERVICES.wrkref", efWrkref
                            .getText());
                    display.setVariable("GET_SERVICES.untqty", efMovqty
                            .getText());
                    display.setVariable("GET_SERVICES.exitpnt_typ",
                            "SERVICE-OUTBOUND");
                    display.setVariable("GET_SERVICES.exitpnt", "PRE-PICK");
                    newFrm = display.createFormLogic("GET_SERVICES",
                            EFlow.SHOW_FORM);
                    newFrm.run();
                    try
                    {
                        rs = null;
                        retStatus = 0;
                        rs = session
                                .executeDSQL("list confirm outbound inventory services "
                                        + "where invtid = '" + efInvtid.getText()
                                        + "' and serv_req_flg = 1 and cmpflg = 0"
                                        + " and wh_id = '"
                                        + display.getVariable("global.wh_id")
                                        + "'");
                    }
                    catch (MocaException e)
                    {
                        retStatus = e.getErrorCode();
                    }
                    if (retStatus == 0)
                    {
                        frmMain.promptMessageAnyKey("errServiceRequired");
                        newFrm = display.createFormLogic("PICKUP_A");
                        newFrm.run();
                    }
                }
                if (CMtfUtil.verify(efOubServAllowed.getText(), "1") == 1
                        && CMtfUtil
                                .verify(
                                        display
                                                .getVariable("INIT_POLICIES.exitpntfstloadpick"),
                                        "1") == 1)
                {
                    try
                    {
                        rs = null;
                        retStatus = 0;
                        rs = session
                                .executeDSQL("check for first pick of order line "
                                        + "where wrkref = '"
                                        + efWrkref.getText()
                                        + "' and wh_id = '"
                                        + display.getVariable("global.wh_id")
                                        + "'");
                    }
                    catch (MocaException e)
                    {
                        retStatus = e.getErrorCode();
                    }
                    if (retStatus == WMDErrors.eDB_NO_ROWS_AFFECTED)
                    {
                        display.setVariable("GET_SERVICES.invtid", efInvtid
                                .getText());
                        display.setVariable("GET_SERVICES.wrkref", efWrkref
                                .getText());
                        display.setVariable("GET_SERVICES.untqty", efMovqty
                                .getText());
                        display.setVariable("GET_SERVICES.exitpnt_typ",
                                "SERVICE-OUTBOUND");
                        display.setVariable("GET_SERVICES.exitpnt",
                                "FST-LOD-PCK");
                        newFrm = display.createFormLogic("GET_SERVICES",
                                EFlow.SHOW_FORM);
                        newFrm.run();
                        try
                        {
                            rs = null;
                            retStatus = 0;
                            rs = session
                                    .executeDSQL("list confirm outbound inventory services "
                                            + "where invtid = '"
                                            + efInvtid.getText()
                                            + "' and serv_req_flg = 1 and cmpflg = 0"
                                            + " and wh_id = '"
                                            + display
                                                    .getVariable("global.wh_id")
                                            + "'");
                        }
                        catch (MocaException e)
                        {
                            retStatus = e.getErrorCode();
                        }
                        if (retStatus == 0)
                        {
                            frmMain.promptMessageAnyKey("errServiceRequired");
                            newFrm = display.createFormLogic("PICKUP_A");
                            newFrm.run();
                        }
                    }
                }
                if (CMtfUtil.verify(efSernumPrtlmov.getText(), "0") == 1)
                {
                    if (efMovprt.getText().length() == 0)
                    {
                        efMovprt.setText(efDspprt.getText());
                    }
                    if (efMovprtcli.getText().length() == 0)
                    {
                        efMovprtcli.setText(efDspprtcli.getText());
                    }
                    efIgnRestrict.setText("0");
                    if (CMtfUtil.verify(display
                            .getVariable("global.directed_mode"), "Y") == 1)
                    {
                        try
                        {
                            rs = null;
                            retStatus = 0;
                            rs = session
                                    .executeDSQL("[select a.stgflg into :ign_restrict "
                                            + "from aremst a, locmst l "
                                            + "where a.arecod = l.arecod "
                                            + "and a.wh_id = l.wh_id and l.stoloc = '"
                                            + efDsploc.getText()
                                            + "'" + " and l.wh_id = '"
                                            + display.getVariable("global.wh_id")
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
                    }
                    try
                    {
                        rs = null;
                        retStatus = 0;
                        String thresh_buffer = "";
                        if (efThreshflg.getText().equals("1")
                                && efDestLod.getLength() == 0)
                        {
                            try
                            {
                                rs = null;
                                retStatus = 0;
                                rs = session
                                        .executeDSQL("[select invlod.lodnum "
                                                + "   from invlod, "
                                                + "        invsub, "
                                                + "        invdtl "
                                                + "  where stoloc = '"
                                                + display
                                                        .getVariable("global.devcod")
                                                + "' "
                                                + "   and invdtl.wrkref = '"
                                                + efWrkref.getText() + "'"
                                                + "   and invsub.lodnum = invlod.lodnum "
                                                + "   and invdtl.subnum = invsub.subnum "
                                                + "   and rownum <2 "
                                                + " order by invlod.lstmov desc ] ");
                            }
                            catch (MocaException e)
                            {
                                retStatus = e.getErrorCode();
                            }
                            if (rs != null && retStatus == 0)
                            {
                                rs.next();
                                efDestLod.setText(rs.getString("lodnum"));
                                thresh_buffer = "mergeondep = 1 and ";
                            }
                        }
                        rs = null;
                        retStatus = 0;
                        if (!buffer.equals("noop"))
                        {
                            buffer = buffer + " and qty = " + efMovqty.getText();
                        }
                        if (wmdMtf.getWrkQue().getOprCod().equals("STN"))
                        {
                            try
                            {
                                rs = session
                                        .executeDSQL("[select dtlnum "
                                                + "   from invdtl "
                                                + "  where wrkref = '"
                                                + efWrkref.getText() + "'] ");
                            }
                            catch (MocaException e)
                            {
                                retStatus = e.getErrorCode();
                            }
                            if (rs != null && retStatus == 0)
                            {
                                rs.next();
                                efMovdtl.setText(rs.getString("dtlnum"));
                            }
                        }
                        try
                        {
                            rs = null;
                            rs = session
                                    .executeDSQL("[select untqty "
                                            + "   from inventory_view "
                                            + "  where stoloc = '"
                                            + efDsploc.getText()
                                            + "'"
                                            + "    and (lodnum = '"
                                            + escapeQuotes(efMovlod.getText())
                                            + "'"
                                            + "     or subnum = '"
                                            + efMovsub.getText()
                                            + "'"
                                            + "     or dtlnum = '"
                                            + efMovdtl.getText() + "')]");
                        }
                        catch (MocaException e)
                        {
                            retStatus = e.getErrorCode();
                        }
                        if (rs != null && retStatus == 0)
                        {
                            rs.next();
                            if (str_ovrpck_rpl_flg)
                            {
                                if (efDestLod.getText().equals(""))
                                {
                                    if (Integer.parseInt(efMovqty.getText()) <= rs
                                            .getInt("untqty"))
                                    {
                                        try
                                        {
                                            rs = null;
                                            rs = session
                                                    .executeDSQL("[select lodnum, subnum "
                                                            + "   from inventory_view "
                                                            + "  where wh_id  = '"
                                                            + display
                                                                    .getVariable("global.wh_id")
                                                            + "'"
                                                            + "    and stoloc = '"
                                                            + display
                                                                    .getVariable("global.devcod")
                                                            + "'"
                                                            + "    and wrkref = '"
                                                            + efWrkref.getText()
                                                            + "']");
                                        }
                                        catch (MocaException e)
                                        {
                                            retStatus = e.getErrorCode();
                                        }
                                        if (rs != null
                                                && retStatus == 0)
                                        {
                                            rs.next();
                                            if (rs.getRowCount() >= 2)
                                            {
                                                efDestLod.setText(rs
                                                        .getString("lodnum"));
                                                String dstSub = "";
                                                dstSub = rs.getString("subnum");
                                                if (efMovsub.getLength() > 0)
                                                {
                                                    try
                                                    {
                                                        rs = null;
                                                        rs = session
                                                                .executeDSQL("[select sum(untqty) untqty "
                                                                        + "   from inventory_view "
                                                                        + "  where stoloc = '"
                                                                        + efDsploc.getText()
                                                                        + "'"
                                                                        + "     and subnum = '"
                                                                        + efMovsub.getText()
                                                                        + "']");

                                                    }
                                                    catch (MocaException e)
                                                    {
                                                        retStatus = e.getErrorCode();
                                                    }
                                                    if (rs != null
                                                            && retStatus == 0)
                                                    {
                                                        rs.next();
                                                        if (Integer
                                                                .parseInt(efMovqty
                                                                        .getText()) < rs
                                                                .getInt("untqty"))
                                                        {
                                                            efDestSub.setText(dstSub);
                                                        }
                                                    }
                                                }
                                            }
                                        } else if (str_cs_ovrpck_rpl_flg
                                                && retStatus != 0)
                                        {
                                            efMovsub.clear();
                                        }
                                    }
                                }
                            }
                        }
                        try
                        {
                            rs = null;
                            rs = session
                                    .executeDSQL("[select 'x' "
                                            + "   from pckwrk_view "
                                            + "  where wrkref = '"
                                            + efWrkref.getText()
                                            + "'"
                                            + "   and start_pal_flg = 1 "
                                            + "   and list_id is not null "
                                            + "   and wh_id = '"
                                            + display.getVariable("global.wh_id")
                                            + "']");
                        }
                        catch (MocaException ee)
                        {
                            if (efClusterListPckFlg.getText().equals("1"))
                            {
                                try
                                {
                                    rs = null;
                                    rs = session
                                            .executeCommand("[select list_id "
                                                    + "   from pckwrk_hdr "
                                                    + "  where wrkref = '"
                                                    + efWrkref.getText() + "']");
                                }
                                catch (MocaException e)
                                {
                                    retStatus = e.getErrorCode();
                                }
                                rs.next();
                                display.setVariable("PRODUCT_PUT.list_id",
                                        rs.getString("list_id"));
                                display.setVariable("PRODUCT_PUT.phyflg",
                                        phyflg.toString());
                                display.setVariable("PRODUCT_PUT.srcloc",
                                        efDsploc.getText());
                                if (!isAutoPopulate(rs.getString("list_id"))
                                        && isProductPutRequired())
                                {
                                    display.setVariable("PRODUCT_PUT.movqty",
                                            efMovqty.getText());
                                    newFrm = display.createFormLogic("PRODUCT_PUT");
                                    newFrm.run();
                                }
                                else
                                {
                                    CProductPutUtil pUtil = new CProductPutUtil(frmMain, display, "PICKUP_A",
                                            wmdMtf.getToIdMap(rs.getString("list_id")), Integer
                                                    .parseInt(efMovqty.getText()));

                                    if (pUtil.processListPick())
                                    {
                                        String theNextForm = "UNDIR_LIST_PICK";
                                        if (CWmdMtfUtil
                                                .isMorePickWorkToPerform(
                                                        display,
                                                        display
                                                                .getVariable("global.wh_id"),
                                                        display
                                                                .getVariable("UNDIR_LIST_PICK.list_grp_id")))
                                        {
                                            display.setVariable("UNDIR_CLUSTER_PICK.crelod", "N");
                                            display.setVariable("UNDIR_LIST_PICK.pckmod", "1");
                                        }
                                        else
                                        {
                                            theNextForm = "DEPOSIT_A";
                                            String thePreviousForm = "UNDIR_LIST_PICK";
                                            if ("Y".equals(display
                                                    .getVariable("global.directed_mode")))
                                            {
                                                thePreviousForm = "LOOK_WORK";
                                            }
                                            display.setVariable(
                                                    "INIT_POLICIES.prvfrm",
                                                    thePreviousForm);
                                        }
                                        newFrm = display.createFormLogic(theNextForm);
                                        newFrm.run();
                                    }
                                    else
                                    {
                                        newFrm = display.createFormLogic("PICKUP_A");
                                        newFrm.run();
                                    }
                                }
                            }
                        }
                        rs = null;
                        retStatus = 0;
                        rs = session
                                .executeDSQL(buffer
                                        + "; "
                                        + "reset asset type for pick "
                                        + "    where wrkref = '"
                                        + efWrkref.getText()
                                        + "'"
                                        + "      and lodnum = '"
                                        + escapeQuotes(efMovlod.getText())
                                        + "'"
                                        + "      and wh_id = '"
                                        + display.getVariable("global.wh_id")
                                        + "'"
                                        + "|"
                                        + "process inventory move "
                                        + "    where "
                                        + thresh_buffer
                                        + " srcloc = '"
                                        + efDsploc.getText()
                                        + "'"
                                        + "      and srclod = '"
                                        + escapeQuotes(efMovlod.getText())
                                        + "'"
                                        + "      and srcsub = '"
                                        + efMovsub.getText()
                                        + "'"
                                        + "      and srcdtl = '"
                                        + efMovdtl.getText()
                                        + "'"
                                        + "      and prtnum = '"
                                        + efMovprt.getText()
                                        + "'"
                                        + "      and prt_client_id = '"
                                        + efMovprtcli.getText()
                                        + "'"
                                        + "      and srcqty = '"
                                        + efMovqty.getText()
                                        + "'"
                                        + "      and src_catch_qty = '"
                                        + efCatchQty.getText()
                                        + "'"
                                        + "      and dstloc = '"
                                        + display.getVariable("global.devcod")
                                        + "'"
                                        + "      and dstlod = '"
                                        + efDestLod.getText()
                                        + "'"
                                        + "      and dstsub = '"
                                        + efDestSub.getText()
                                        + "'"
                                        + "      and newdst = '"
                                        + efMovnewdst.getText()
                                        + "'"
                                        + "      and untcas = '"
                                        + efDspuntcas.getText()
                                        + "'"
                                        + "      and untpak = '"
                                        + efDspuntpak.getText()
                                        + "'"
                                        + "      and srcref = '"
                                        + efWrkref.getText()
                                        + "'"
                                        + "      and usr_id = '"
                                        + display.getVariable("global.usr_id")
                                        + "'"
                                        + "      and devcod = '"
                                        + display.getVariable("global.devcod")
                                        + "'"
                                        + "      and actcod = '"
                                        + display
                                                .getVariable("INIT_POLICIES.active_actcod")
                                        + "'"
                                        + "      and oprcod = '"
                                        + wmdMtf.getWrkQue().getOprCod()
                                        + "'"
                                        + "      and sernum_outcap = '"
                                        + efSernumOutcap.getText()
                                        + "'"
                                        + "      and sernum_sublmov = '"
                                        + efSernumSublmov.getText()
                                        + "'"
                                        + "      and wh_id = '"
                                        + display.getVariable("global.wh_id")
                                        + "'"
                                        + "      and asset_typ = '"
                                        + efDstAssetTyp.getText()
                                        + "'"
                                        + "      and ign_restrict = '"
                                        + efIgnRestrict.getText()
                                        + "'"
                                        + "      and lotnum = '"
                                        + escapeQuotes(efLotnum.getText())
                                        + "'"
                                        + "      and uomcod = '"
                                        + efUomcod.getText()
                                        + "'"
                                        + "      and ftpcod = '"
                                        + efDspftp.getText()
                                        + "'"
                                        + "      and phyflg = "
                                        + (phyflg ? "1" : "0"));

                    }
                    catch (MocaException e)
                    {
                        retStatus = e.getErrorCode();
                        frmMain.displayErrorMessage(e);
                    }
                    if (retStatus != 0)
                    {
                        if (retStatus == WMDErrors.eINT_REQUIRED_SCANNING_INVTID)
                        {
                            handleRequiredScanningInvtId();
                            return false;
                        }
                        if (serialCaptured)
                        {
                            CWmdMtfUtil.rollbackOubSerialCapture(display,
                                    efDsploc.getText(), efDsplod.getText(),
                                    efMovsub.getText(), efMovlod.getText(),
                                    efLodnump.getText(), efFndpos.getText(),
                                    efDspprt.getText(), efDspprtcli.getText(),
                                    efDspsts.getText(), efDsplot.getText(),
                                    display.getVariable("PICKUP_B.orgcod"),
                                    display.getVariable("PICKUP_B.revlvl"),
                                    efSupnum.getText(), efDspuntcas.getText(),
                                    efDspuntpak.getText());
                            serialCaptured = false;
                        }
                        try
                        {
                            rs = null;
                            retStatus = 0;
                            rs = session
                                    .executeDSQL("remove rf confirm inventory service "
                                            + "    where invtid      = '"
                                            + efInvtid.getText()
                                            + "'"
                                            + "      and exitpnt_typ = '"
                                            + "SERVICE-OUTBOUND"
                                            + "'"
                                            + "      and exitpnt     = '"
                                            + "PRE-PICK"
                                            + "'"
                                            + "      and wh_id       = '"
                                            + display
                                                    .getVariable("global.wh_id")
                                            + "'");
                        }
                        catch (MocaException e)
                        {
                            retStatus = e.getErrorCode();
                        }
                        newFrm = display.createFormLogic("PICKUP_A");
                        newFrm.run();
                    }
                    else
                    if (display.getVariable("INIT_POLICIES.loadPreparation")
                            .equals("P")
                            || display.getVariable(
                                    "INIT_POLICIES.loadPreparation")
                                    .equals("B"))
                    {
                        rs.next();
                        CValidateAssetsUtil.validateAssets(display, display.getVariable("global.wh_id"),
                        		(null!= rs.getString("dstlod") && !rs.getString("dstlod").isEmpty())?rs.getString("dstlod"):rs.getString("lodnum"));
                    }
                    if (rs != null && retStatus == 0)
                    {
                        if (serialCaptured)
                        {
                            CWmdMtfUtil.deleteDevConOfSerial(display);
                        }
                        retStatus = CMtfUtil.getResults(display);
                        rs = session.getGlobalMocaResults();
                        if (display.getVariable("UNDIR_LIST_PICK.list_id")
                                .length() > 0
                                || display
                                        .getVariable("DIR_LIST_PICK.list_id")
                                        .length() > 0)
                        {

                            efStarterPalletLod
                                    .setText(wmdMtf.getLodnumForStarterPalletList(efMovprt
                                            .getText(), efMovprtcli.getText(),
                                            efWrkref.getText(), display
                                                    .getVariable("UNDIR_LIST_PICK.list_id"), display
                                                    .getVariable("UNDIR_LIST_PICK.list_grp_id")));
                        }
                        if (efStarterPalletLod.getText().length() > 0)
                        {
                            if (CWmdMtfUtil.isMorePickWorkToPerform(display,
                                    display.getVariable("global.wh_id"),
                                    display
                                            .getVariable("UNDIR_LIST_PICK.list_grp_id")))
                            {
                                display.setVariable("UNDIR_CLUSTER_PICK.crelod", "N");
                                display.setVariable("UNDIR_LIST_PICK.pckmod", "1");
                            }

                            wmdMtf
                                    .pushLodInHashmapForStarterPallet(
                                            display
                                                    .getVariable("UNDIR_LIST_PICK.list_id"),
                                            efWrkref.getText(),
                                            efStarterPalletLod.getText());
                        }
                    }
                    efResDtlnum.setText(CMtfUtil.getValue(rs, "dtlnum"));
                    efDestLod.setText(CMtfUtil.getValue(rs, "dstlod"));
                    if (CMtfUtil.length(efAssetId) == 1
                            && display.getVariable("ASSET_IDENTIFY.ser_flg")
                                    .equals("1"))
                    {
                        try
                        {
                            rs = null;
                            retStatus = 0;
                            rs = session
                                    .executeDSQL("process asset for pick "
                                            + "                                      where asset_id = '"
                                            + efAssetId.getText()
                                            + "' "
                                            + "                                        and newlod   = '"
                                            + efDestLod.getText() + "'");
                        }
                        catch (MocaException e)
                        {
                            retStatus = e.getErrorCode();
                        }
                        if (retStatus != 0)
                        {
                            frmMain.displayErrorMessage();
                        }
                    }
                    if (display.getVariable("UNDIR_LIST_PICK.assetPickedFlg")
                            .equals("1"))
                    {
                        try
                        {
                            rs = null;
                            retStatus = 0;
                            rs = session
                                    .executeDSQL("[update pckwrk_hdr"
                                            + "    set pck_to_id = '"
                                            + efDestLod.getText() + "'"
                                            + " where pcksts  = '" + "R" + "'"
                                            + "   and list_id = '"
                                            + display
                                                    .getVariable("UNDIR_LIST_PICK.list_id")
                                            + "'"
                                            + "   and wh_id   = '"
                                            + display
                                                    .getVariable("global.wh_id")
                                            + "'"
                                            + "   and wrkref  = '"
                                            + efWrkref.getText() + "']");
                        }
                        catch (MocaException e)
                        {
                            retStatus = e.getErrorCode();
                        }
                        display.clearField("PICKUP_B.dst_asset_typ");
                        display.clearField("PICKUP_B.asset_id");
                    }
                    efDstAssetTyp.clear();
                    efAssetId.clear();
                    try
                    {
                        rs = null;
                        retStatus = 0;
                        if (efDestLod.getLength() > 0)
                        {
                            rs = session
                                    .executeDSQL("transfer serial numbers where srclod = '"
                                            + escapeQuotes(efMovlod.getText())
                                            + "' and dstlod = '"
                                            + efDestLod.getText() + "'");
                        }
                        else
                        {
                            rs = session
                                    .executeDSQL("transfer serial numbers where srclod = '"
                                            + escapeQuotes(efMovlod.getText())
                                            + "' and dstlod = '"
                                            + escapeQuotes(efLodnum.getText()) + "'");
                        }
                    }
                    catch (MocaException e)
                    {
                        retStatus = e.getErrorCode();
                    }
                }
                if (CMtfUtil.verify(efOubServAllowed.getText(), "1") == 1
                        && CMtfUtil.verify(display
                                .getVariable("INIT_POLICIES.exitpntpostpick"),
                                "1") == 1)
                {
                    if (efDestLod.getLength() > 0)
                    {
                        display.setVariable("GET_SERVICES.invtid", efDestLod
                                .getText());
                    }
                    else
                    {
                        display.setVariable("GET_SERVICES.invtid", efInvtid
                                .getText());
                    }
                    display.setVariable("GET_SERVICES.wrkref", efWrkref
                            .getText());
                    display.setVariable("GET_SERVICES.untqty", efMovqty
                            .getText());
                    display.setVariable("GET_SERVICES.exitpnt_typ",
                            "SERVICE-OUTBOUND");
                    display.setVariable("GET_SERVICES.exitpnt", "POST-PICK");
                    newFrm = display.createFormLogic("GET_SERVICES",
                            EFlow.SHOW_FORM);
                    newFrm.run();
                    if (CMtfUtil.verify(efWkoPick.getText(), "0") == 1
                            && efInvmovTyp.getText().equals("PICK"))
                    {
                        if (CMtfUtil
                                .verify(efInvtid.getText(), efMovdtl.getText()) == 0)
                        {
                            try
                            {
                                rs = null;
                                retStatus = 0;
                                rs = session
                                        .executeDSQL("validate rf processing area for location "
                                                + "where stoloc = '"
                                                + efDsploc.getText()
                                                + "' "
                                                + "and wh_id = '"
                                                + display
                                                        .getVariable("global.wh_id")
                                                + "'");
                            }
                            catch (MocaException e)
                            {
                                retStatus = e.getErrorCode();
                            }
                            if (retStatus == 1)
                            {
                                if (CMtfUtil.verify(display
                                        .getVariable("INIT_POLICIES.exitpntmovfrmprcare"),
                                        "1") == 1)
                                {
                                    if (efDestLod.getLength() > 0)
                                    {
                                        display.setVariable("GET_SERVICES.invtid",
                                                efDestLod.getText());
                                    }
                                    else
                                    {
                                        display.setVariable("GET_SERVICES.invtid",
                                                efInvtid.getText());
                                    }
                                    display.setVariable("GET_SERVICES.stoloc",
                                            efDsploc.getText());
                                    display.setVariable("GET_SERVICES.exitpnt_typ",
                                            "SERVICE-OUTBOUND");
                                    display.setVariable("GET_SERVICES.exitpnt",
                                            "MOVEFRMPRCARE");
                                    newFrm = display.createFormLogic("GET_SERVICES",
                                            EFlow.SHOW_FORM);
                                    newFrm.run();
                                }
                                if (CMtfUtil.verify(display
                                        .getVariable("INIT_POLICIES.exitpntmvlstfrmprcord"),
                                        "1") == 1)
                                {
                                    if (efDestLod.getLength() > 0)
                                    {
                                        display.setVariable("GET_SERVICES.invtid",
                                                efDestLod.getText());
                                    }
                                    else
                                    {
                                        display.setVariable("GET_SERVICES.invtid",
                                                efInvtid.getText());
                                    }
                                    display.setVariable("GET_SERVICES.stoloc",
                                            efDsploc.getText());
                                    display.setVariable("GET_SERVICES.exitpnt_typ",
                                            "SERVICE-OUTBOUND");
                                    display
                                            .setVariable("GET_SERVICES.exitpnt",
                                                    "MVLSTFRMPRCORD");
                                    newFrm = display.createFormLogic("GET_SERVICES",
                                            EFlow.SHOW_FORM);
                                    newFrm.run();
                                }
                            }
                        }
                    }
                }
                wmdMtf.setWorkInProgress("1");
                if (efCmpwrk.getText().equals("0")
                        && efDsplod.getText().equals("")
                        && efWrkref.getText().equals("") && !recalcPutaway
                        && strPrvfrm.equals("DIR_PICKUP"))
                {
                    try
                    {
                        rs = null;
                        rs = session
                                .executeCommand(String
                                        .format(
                                                " [select 'x'"
                                                        + "     from wrkque"
                                                        + "    where reqnum = '%s'"
                                                        + "      and oprcod != 'PUTDIR'"
                                                        + "    and oprcod != 'STO'"
                                                        + "    and wh_id = '%s'"
                                                        + "      and ack_usr_id = '%s'"
                                                        + "      and list_id is null"
                                                        + "      and lodnum is null"
                                                        + "      and wrkref is null]",
                                                wmdMtf.getWrkQue().getReqNum(),
                                                display
                                                        .getVariable("global.wh_id"),
                                                display
                                                        .getVariable("global.usr_id")));
                    }
                    catch (MocaException e)
                    {
                        retStatus = e.getErrorCode();
                    }
                    if (rs != null && retStatus == 0)
                    {
                        try
                        {
                            rs = null;
                            rs = session
                                    .executeCommand(String
                                            .format(
                                                    " complete work"
                                                            + "      where reqnum = '%s'"
                                                            + "        and prcmod = '%s'"
                                                            + "        and usr_id = '%s'"
                                                            + "        and devcod = '%s'",
                                                    wmdMtf.getWrkQue().getReqNum(),
                                                    "nomove",
                                                    display
                                                            .getVariable("global.usr_id"),
                                                    display
                                                            .getVariable("global.devcod")));
                        }
                        catch (MocaException e)
                        {
                            retStatus = e.getErrorCode();
                            display.beep();
                            frmMain.promptMessageAnyKey("errCompleteWrkreq");
                        }
                    }
                }
                if (efWrkref.getLength() > 0)
                {
                    try
                    {
                        rs = null;
                        retStatus = 0;
                        rs = session
                                .executeDSQL("[select 'x'"
                                        + "    from pckwrk_hdr"
                                        + "   where wrkref = '"
                                        + efWrkref.getText()
                                        + "' "
                                        + "    and appqty >= pckqty "
                                        + "    and thresh_pck_flg =1]");
                    }
                    catch (MocaException e)
                    {
                        retStatus = e.getErrorCode();
                    }
                    if (retStatus == 0)
                    {
                        try
                        {
                            rs = null;
                            rs = session
                                    .executeCommand("validate threshold pick post to storage configuration"
                                            + "    where wrkref = '"
                                            + efWrkref.getText()
                                            + "'"
                                            + "     and wh_id = '"
                                            + display
                                                    .getVariable("global.wh_id")
                                            + "'");
                            rs.next();
                            if (rs.getString("post_deposit").equals("0"))
                            {
                                newFrm = display.createFormLogic(
                                        "THRESH_SPLIT", EFlow.SHOW_FORM);
                                newFrm.run();
                            }
                        }
                        catch (MocaException e)
                        {
                            // no threshold configuration: nothing to split
                        }
                    }
                }
                if (CMtfUtil.length(display
                        .getEntryField("UNDIR_CLUSTER_PICK.wrkref")) == 1)
                {
                    if (CMtfUtil.verify(efCntDoneFlg.getText(), "1") == 0)
                    {
                        processInlineCountRequired("UNDIR_CLUSTER_PICK");
                    }
                    else
                    {
                        efCntDoneFlg.setText("");
                    }
                    newFrm = display.createFormLogic("UNDIR_CLUSTER_PICK");
                    newFrm.run();
                }
                if (CMtfUtil.length(display
                        .getEntryField("MANUAL_REPLEN.wrkref")) == 1)
                {
                    efRfdestflg.setText("0");
                }
                if (CMtfUtil.verify(efRfdestflg.getText(), "0") == 1)
                {
                    log.trace("Destination Loc: " + efDestLoc.getText());
                    log.trace("Destination Column: " + efDestCol.getText());
                    if (efDestCol.getText().equals("stoloc")
                            && efDestLoc.getText().length() > 0)
                    {
                        display.setVariable("DEPOSIT_A.dstloc", efDestLoc
                                .getText());
                        display.setVariable("DEPOSIT_A.dstloc_translated",
                                efDestLoc.getText());
                    }
                    if (CMtfUtil.length(efLodnum) == 0)
                    {
                        display.setVariable("DEPOSIT_A.lodnum", efResDtlnum
                                .getText());
                    }
                    else if (CMtfUtil.length(efLodnum) == 1)
                    {
                        try
                        {
                            rs = null;
                            retStatus = 0;
                            rs = session
                                    .executeDSQL("get translated inventory identifier where id = '"
                                            + efDestLod.getText()
                                            + "' and wh_id = '"
                                            + display
                                                    .getVariable("global.wh_id")
                                            + "'");
                        }
                        catch (MocaException e)
                        {
                            retStatus = e.getErrorCode();
                        }
                        if (retStatus != 0)
                        {
                            display.beep();
                            frmMain.promptMessageAnyKey("errErrorDeposit");
                            newFrm = display.createFormLogic("PICKUP_A");
                            newFrm.run();
                        }
                        if (rs != null && retStatus == 0)
                        {
                            retStatus = CMtfUtil.getResults(display);
                            rs = session.getGlobalMocaResults();
                        }
                        efTmpstoloc.setText(CMtfUtil.getValue(rs, "stoloc"));
                        if (CMtfUtil.verify(efTmpstoloc.getText(), display
                                .getVariable("global.devcod")) == 1)
                        {
                            display.setVariable("DEPOSIT_A.lodnum", efLodnum
                                    .getText());
                        }
                        else if (CMtfUtil.verify(efTmpstoloc.getText(), display
                                .getVariable("global.devcod")) == 0)
                        {
                            display.setVariable("DEPOSIT_A.lodnum",
                                    efResDtlnum.getText());
                        }
                    }
                    if (CMtfUtil.verify(efCntDoneFlg.getText(), "1") == 0)
                    {
                        String nextForm = "";
                        if (!display.getVariable("global.directed_mode")
                                .equals("Y"))
                        {
                            if (display.getVariable("INIT_POLICIES.lbllodund")
                                    .equals("Y"))
                            {
                                nextForm = "LABEL_LOAD";
                            }
                            else if (!display.getVariable(
                                    "INIT_POLICIES.lbllodund").equals("Y"))
                            {
                                nextForm = "DEPOSIT_A";
                            }
                        }
                        else if (display.getVariable("global.directed_mode")
                                .equals("Y"))
                        {
                            nextForm = "DEPOSIT_A";
                        }
                        processInlineCountRequired(nextForm);
                    }
                    else
                    {
                        efCntDoneFlg.setText("");
                    }
                    if (CMtfUtil.verify(display
                            .getVariable("global.directed_mode"), "Y") == 0)
                    {
                        if (CMtfUtil.verify(display
                                .getVariable("INIT_POLICIES.lbllodund"), "Y") == 1)
                        {
                            newFrm = display.createFormLogic("LABEL_LOAD");
                            newFrm.run();
                        }
                        else if (CMtfUtil.verify(display
                                .getVariable("INIT_POLICIES.lbllodund"), "Y") == 0)
                        {
                            newFrm = display.createFormLogic("DEPOSIT_A");
                            newFrm.run();
                        }
                    }
                    else if (CMtfUtil.verify(display
                            .getVariable("global.directed_mode"), "Y") == 1)
                    {
                        newFrm = display.createFormLogic("DEPOSIT_A");
                        newFrm.run();
                    }
                }
                if (CMtfUtil.verify(efCntDoneFlg.getText(), "1") == 0)
                {
                    efLodnum.clear();
                    String nextForm = "PICKUP_A";
                    if (display.getVariable("UNDIR_LIST_PICK.wrkref")
                            .length() > 1)
                    {
                        nextForm = "UNDIR_LIST_PICK";
                    }
                    processInlineCountRequired(nextForm);
                }
                else
                {
                    efCntDoneFlg.setText("");
                }
                if (!wmdMtf.getWrkQue().getOprCod().equals("STO")
                        && !wmdMtf.getWrkQue().getOprCod().equals("PUTDIR"))
                {
                    if (strPrvfrm.equals("DIR_PICKUP")
                            && display.getVariable("global.directed_mode")
                                    .equals("Y")
                            && !wmdMtf.getWrkQue().getOprCod().equals("PCK")
                            && !wmdMtf.getWrkQue().getOprCod().equals("CPK")
                            && !wmdMtf.getWrkQue().getOprCod().equals("PPK")
                            && !wmdMtf.getWrkQue().getOprCod().equals("LPCK")
                            && !wmdMtf.getWrkQue().getOprCod().equals("BPCK")
                            && !wmdMtf.getWrkQue().getOprCod().equals("TBPCK")
                            && !wmdMtf.getWrkQue().getOprCod().equals("TPCK")
                            && !wmdMtf.getWrkQue().getOprCod().equals("PIARPL")
                            && !wmdMtf.getWrkQue().getOprCod().equals("STG")
                            && !wmdMtf.getWrkQue().getOprCod().equals("CRP")
                            && !wmdMtf.getWrkQue().getOprCod().equals("TRN")
                            && !isReplenishment() && isPicksCompletedForWork())
                    {
                        try
                        {
                            retStatus = 0;
                            rs = session
                                    .executeCommand(String
                                            .format(
                                                    " [select reqnum"
                                                            + "     from wrkque"
                                                            + "    where reqnum = '%s'"
                                                            + "     and wrksts = 'ACK']",
                                                    wmdMtf.getWrkQue().getReqNum()));
                            rs = session
                                    .executeCommand(String
                                            .format(
                                                    "[select wrkref"
                                                            + "    from wrkque"
                                                            + "   where reqnum = '%s'"
                                                            + "    and wrksts = 'ACK']"
                                                            + "|if (@wrkref is not null)"
                                                            + "{"
                                                            + "    [select 'x' from dual"
                                                            + "      where not exists"
                                                            + "       (select 'x'"
                                                            + "       from pckwrk_view pv1,"
                                                            + "            pckwrk_view pv2"
                                                            + "       where pv1.srcloc = pv2.srcloc"
                                                            + "         and pv1.prtnum = pv2.prtnum"
                                                            + "         and pv1.prt_client_id ="
                                                            + "             pv2.prt_client_id"
                                                            + "         and pv1.wh_id = pv2.wh_id"
                                                            + "         and pv1.subucc is not null"
                                                            + "         and pv2.subucc is not null"
                                                            + "        and pv1.pckqty > pv1.appqty"
                                                            + "        and pv2.wrkref = @wrkref)]"
                                                            + "}",
                                                    wmdMtf.getWrkQue().getReqNum()));
                        }
                        catch (MocaException e)
                        {
                            retStatus = e.getErrorCode();
                        }
                        if (rs != null && retStatus == 0)
                        {
                            rs = null;
                            try
                            {
                                retStatus = 0;
                                rs = session
                                        .executeCommand(String
                                                .format(
                                                        "complete work"
                                                                + "     where reqnum = '%s'"
                                                                + "      and prcmod = '%s'"
                                                                + "      and usr_id = '%s'"
                                                                + "      and devcod = '%s'",
                                                        wmdMtf.getWrkQue().getReqNum(),
                                                        "nomove",
                                                        display
                                                                .getVariable("global.usr_id"),
                                                        display
                                                                .getVariable("global.devcod")));
                            }
                            catch (MocaException e)
                            {
                                retStatus = e.getErrorCode();
                                display.beep();
                                frmMain.promptMessageAnyKey("errCompleteWrkreq");
                            }
                        }
                        performReCalPutAway();
                        validateVehLodLimit();
                        display.setVariable("INIT_POLICIES.prvfrm", "PICKUP_A");
                        try
                        {
                            rs = null;
                            retStatus = 0;
                            rs = session
                                    .executeCommand(String
                                            .format(
                                                    "get rf work form name"
                                                            + "   where prvfrmnam = '%s'"
                                                            + "    and oprcod = '%s'"
                                                            + "    and wh_id = '%s'",
                                                    display
                                                            .getVariable("INIT_POLICIES.prvfrm"),
                                                    wmdMtf.getWrkQue().getOprCod(),
                                                    display
                                                            .getVariable("global.wh_id")));
                        }
                        catch (MocaException e)
                        {
                            retStatus = e.getErrorCode();
                        }
                        if (rs != null && rs.next())
                        {
                            display.setVariable("INIT_POLICIES.nxtfrm", rs
                                    .getString("nxtfrm"));
                            newFrm = display.createFormLogic(display
                                    .getVariable("INIT_POLICIES.nxtfrm"));
                        }
                    }
                }
                else
                {
                    try
                    {
                        rs = null;
                        retStatus = 0;
                        rs = session
                                .executeDSQL("[select rcvinv.trknum, rcvinv.invtyp, rcvlin.invnum, rcvlin.supnum, rcvlin.client_id "
                                        + "into :trknum, :invtyp, :invnum, :supnum, :client_id "
                                        + "from rcvinv, rcvlin, invdtl, invsub "
                                        + "where rcvinv.trknum = rcvlin.trknum "
                                        + "and rcvinv.wh_id = rcvlin.wh_id "
                                        + "and rcvinv.invnum = rcvlin.invnum "
                                        + "and rcvinv.supnum = rcvlin.supnum "
                                        + "and rcvinv.client_id = rcvlin.client_id "
                                        + "and rcvlin.rcvkey = invdtl.rcvkey "
                                        + "and invdtl.subnum = invsub.subnum "
                                        + "and invsub.lodnum = '"
                                        + escapeQuotes(efMovlod.getText())
                                        + "' and rownum < 2]");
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
                        if (CMtfUtil.verify(display
                                .getVariable("INIT_POLICIES.wko_invtyp"),
                                efInvtyp.getText()) == 0)
                        {
                            if (CMtfUtil.verify(display
                                    .getVariable("INIT_POLICIES.exitpntpostreceive"),
                                    "1") == 1)
                            {
                                display.setVariable("GET_SERVICES.exitpnt_typ",
                                        "SERVICE-INBOUND");
                                display.setVariable("GET_SERVICES.exitpnt",
                                        "POST-RECEIVE");
                                display.setVariable("GET_SERVICES.invtid",
                                        efMovlod.getText());
                                display.setVariable("GET_SERVICES.trknum",
                                        efTrknum.getText());
                                display.setVariable("GET_SERVICES.supnum",
                                        efSupnum.getText());
                                display.setVariable("GET_SERVICES.invnum",
                                        efInvnum.getText());
                                display.setVariable("GET_SERVICES.client_id",
                                        efClientId.getText());
                                efLodnum.setEnabled(false);
                                efLodnum.setVisible(true);
                                efLodnum.setEntryRequired(false);
                                newFrm = display.createFormLogic(
                                        "GET_SERVICES", EFlow.SHOW_FORM);
                                newFrm.run();
                                performReCalPutAway();
                                validateVehLodLimit();
                                newFrm = display.createFormLogic("PICKUP_A");
                                newFrm.run();
                            }
                            else if (CMtfUtil.verify(display
                                    .getVariable("INIT_POLICIES.exitpntpostreceive"),
                                    "1") == 0)
                            {
                                performReCalPutAway();
                                validateVehLodLimit();
                                newFrm = display.createFormLogic("PICKUP_A");
                                newFrm.run();
                            }
                        }
                        else if (CMtfUtil.verify(display
                                .getVariable("INIT_POLICIES.wko_invtyp"),
                                efInvtyp.getText()) == 1)
                        {
                            performReCalPutAway();
                            validateVehLodLimit();
                            newFrm = display.createFormLogic("PICKUP_A");
                            newFrm.run();
                        }
                    }
                    else if (retStatus != 0)
                    {
                        performReCalPutAway();
                        validateVehLodLimit();
                        newFrm = display.createFormLogic("PICKUP_A");
                        newFrm.run();
                    }
                }
                if (CMtfUtil.length(display
                        .getEntryField("UNDIR_LIST_PICK.wrkref")) == 1)
                {
                    efWrkrefTemp.setText(display
                            .getVariable("UNDIR_LIST_PICK.wrkref"));
                    efWrkref.clear();
                    if (efPalletCtlFlg.getText().equals("0"))
                    {
                        performReCalPutAway();
                        validateVehLodLimit();
                    }
                    newFrm = display.createFormLogic("UNDIR_LIST_PICK");
                    newFrm.run();
                }
                if (display.getVariable("LOCATION_DISPLAY.wrkref").length() > 0)
                {
                    newFrm = display.createFormLogic("LOCATION_DISPLAY");
                    newFrm.run();
                }
                performReCalPutAway();
                validateVehLodLimit();
                newFrm = display.createFormLogic("PICKUP_A");
                newFrm.run();
            }
            else if (CMtfUtil.verify(efCmpwrk.getText(), "1") == 1)
            {
                if (CMtfUtil.verify(efOubServAllowed.getText(), "1") == 1
                        && CMtfUtil.verify(display
                                .getVariable("INIT_POLICIES.exitpntprepick"),
                                "1") == 1)
                {
                    display.setVariable("GET_SERVICES.invtid", efInvtid
                            .getText());
                    display.setVariable("GET_SERVICES.wrkref", efWrkref
                            .getText());
                    display.setVariable("GET_SERVICES.exitpnt_typ",
                            "SERVICE-OUTBOUND");
                    display.setVariable("GET_SERVICES.exitpnt", "PRE-PICK");
                    newFrm = display.createFormLogic("GET_SERVICES",
                            EFlow.SHOW_FORM);
                    newFrm.run();
                    try
                    {
                        rs = null;
                        retStatus = 0;
                        rs = session
                                .executeDSQL("list confirm outbound inventory services "
                                        + "where invtid = '" + efInvtid.getText()
                                        + "' and serv_req_flg = 1 and cmpflg = 0"
                                        + " and wh_id = '"
                                        + display.getVariable("global.wh_id")
                                        + "'");
                    }
                    catch (MocaException e)
                    {
                        retStatus = e.getErrorCode();
                    }
                    if (retStatus == 0)
                    {
                        frmMain.promptMessageAnyKey("errServiceRequired");
                        newFrm = display.createFormLogic("PICKUP_A");
                        newFrm.run();
                    }
                }
                if (CMtfUtil.verify(efSernumPrtlmov.getText(), "0") == 1)
                {
                    if (efMovprt.getText().length() == 0)
                    {
                        efMovprt.setText(efDspprt.getText());
                    }
                    if (efMovprtcli.getText().length() == 0)
                    {
                        efMovprtcli.setText(efDspprtcli.getText());
                    }
                    efIgnRestrict.setText("0");
                    if (CMtfUtil.verify(display
                            .getVariable("global.directed_mode"), "Y") == 1)
                    {
                        try
                        {
                            rs = null;
                            retStatus = 0;
                            rs = session
                                    .executeDSQL("[select a.stgflg into :ign_restrict "
                                            + "from aremst a, locmst l "
                                            + "where a.arecod = l.arecod "
                                            + "and a.wh_id = l.wh_id and l.stoloc = '"
                                            + efDsploc.getText()
                                            + "' "
                                            + "and l.wh_id = '"
                                            + display
                                                    .getVariable("global.wh_id")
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
                    }
                    try
                    {
                        rs = null;
                        retStatus = 0;
                        String thresh_buffer = "";
                        if (efThreshflg.getText().equals("1")
                                && efDstlod.getLength() == 0)
                        {
                            try
                            {
                                rs = null;
                                retStatus = 0;
                                rs = session
                                        .executeDSQL("[select invlod.lodnum "
                                                + "   from invlod, "
                                                + "        invsub, "
                                                + "        invdtl "
                                                + "  where stoloc = '"
                                                + display
                                                        .getVariable("global.devcod")
                                                + "' "
                                                + "   and invdtl.wrkref = '"
                                                + efWrkref.getText() + "'"
                                                + "   and invsub.lodnum = invlod.lodnum "
                                                + "   and invdtl.subnum = invsub.subnum "
                                                + "   and rownum <2 "
                                                + "  order by invlod.lstmov desc ]");
                            }
                            catch (MocaException e)
                            {
                                retStatus = e.getErrorCode();
                            }
                            if (rs != null && retStatus == 0)
                            {
                                rs.next();
                                efDstlod.setText(rs.getString("lodnum"));
                                thresh_buffer = "mergeondep = 1 and ";
                            }
                        }
                        rs = null;
                        retStatus = 0;
                        if (!buffer.equals("noop"))
                        {
                            buffer = buffer + " and qty = " + efMovqty.getText();
                        }
                        rs = session
                                .executeDSQL(buffer
                                        + ";"
                                        + "reset asset type for pick"
                                        + "    where wrkref         = '"
                                        + efWrkref.getText()
                                        + "'"
                                        + "      and lodnum         = '"
                                        + escapeQuotes(efMovlod.getText())
                                        + "'"
                                        + "      and wh_id          = '"
                                        + display.getVariable("global.wh_id")
                                        + "'"
                                        + "|"
                                        + "process inventory move"
                                        + "    where "
                                        + thresh_buffer
                                        + "           srcloc         = '"
                                        + efDsploc.getText()
                                        + "'"
                                        + "      and srclod         = '"
                                        + escapeQuotes(efMovlod.getText())
                                        + "'"
                                        + "      and srcsub         = '"
                                        + efMovsub.getText()
                                        + "'"
                                        + "      and srcdtl         = '"
                                        + efMovdtl.getText()
                                        + "'"
                                        + "      and prtnum         = '"
                                        + efMovprt.getText()
                                        + "'"
                                        + "      and prt_client_id  = '"
                                        + efMovprtcli.getText()
                                        + "'"
                                        + "      and srcqty         = '"
                                        + efMovqty.getText()
                                        + "'"
                                        + "      and src_catch_qty  = '"
                                        + efCatchQty.getText()
                                        + "'"
                                        + "      and dstloc         = '"
                                        + display.getVariable("global.devcod")
                                        + "'"
                                        + "      and dstlod         = '"
                                        + efDstlod.getText()
                                        + "'"
                                        + "      and newdst         = '"
                                        + efMovnewdst.getText()
                                        + "'"
                                        + "      and srcref         = '"
                                        + efWrkref.getText()
                                        + "'"
                                        + "      and untcas         = '"
                                        + efDspuntcas.getText()
                                        + "'"
                                        + "      and untpak         = '"
                                        + efDspuntpak.getText()
                                        + "'"
                                        + "      and usr_id         = '"
                                        + display.getVariable("global.usr_id")
                                        + "'"
                                        + "      and devcod         = '"
                                        + display.getVariable("global.devcod")
                                        + "'"
                                        + "      and sernum_outcap  = '"
                                        + efSernumOutcap.getText()
                                        + "'"
                                        + "      and sernum_sublmov = '"
                                        + efSernumSublmov.getText()
                                        + "'"
                                        + "      and ign_restrict   = '"
                                        + efIgnRestrict.getText()
                                        + "'"
                                        + "      and phyflg         = "
                                        + (phyflg ? "1" : "0")
                                        + ";"
                                        + "complete work"
                                        + "    where reqnum         = "
                                        + wmdMtf.getWrkQue().getReqNum()
                                        + "      and prcmod         = '"
                                        + "nomove"
                                        + "'"
                                        + "      and devcod         = '"
                                        + display.getVariable("global.devcod")
                                        + "'"
                                        + "      and actcod         = '"
                                        + display
                                                .getVariable("INIT_POLICIES.active_actcod")
                                        + "'"
                                        + "      and oprcod         = '"
                                        + wmdMtf.getWrkQue().getOprCod()
                                        + "'"
                                        + "      and wh_id          = '"
                                        + display.getVariable("global.wh_id")
                                        + "'"
                                        + "      and asset_typ      = '"
                                        + efDstAssetTyp.getText()
                                        + "'"
                                        + "      and lotnum         = '"
                                        + escapeQuotes(efLotnum.getText())
                                        + "'"
                                        + "      and uomcod         = '"
                                        + efUomcod.getText()
                                        + "'"
                                        + "      and ftpcod         = '"
                                        + efDspftp.getText() + "'");
                    }
                    catch (MocaException e)
                    {
                        retStatus = e.getErrorCode();
                        frmMain.displayErrorMessage(e);
                    }
                    if (retStatus == 0 && serialCaptured)
                    {
                        CWmdMtfUtil.deleteDevConOfSerial(display);
                    }
                    if (retStatus != 0)
                    {
                        if (retStatus == WMDErrors.eINT_REQUIRED_SCANNING_INVTID)
                        {

                            try
                            {
                                rs = null;
                                rs = session
                                        .executeCommand(String
                                                .format(
                                                        "[select lodlvl "
                                                                + "   from prtmst_view "
                                                                + "  where prtnum = '%s' "
                                                                + "   and prt_client_id = '%s' "
                                                                + "   and wh_id_tmpl = '%s']",
                                                        efMovprt.getText(),
                                                        efMovprtcli.getText(),
                                                        display
                                                                .getVariable("global.wh_id")));
                                rs.next();
                                session.executeCommand(String
                                        .format(
                                                " [update pckwrk_hdr "
                                                        + "    set lodflg = decode('%s', 'L', 1, 0), "
                                                        + "         subflg = decode('%s', 'S', 1, 0), "
                                                        + "         dtlflg = decode('%s', 'D', 1, 0) "
                                                        + "   where wrkref = '%s']",
                                                rs.getString("lodlvl"), rs
                                                        .getString("lodlvl"), rs
                                                        .getString("lodlvl"),
                                                efWrkref.getText()));
                            }
                            catch (MocaException e)
                            {
                            
                            }
                            efLodnum.setEnabled(true);
                            efLodnum.setVisible(true);
                            efLodnum.setEntryRequired(false);
                            efLodnum.setFocus();
                            return false;
                        }
                        if (serialCaptured)
                        {
                            CWmdMtfUtil.rollbackOubSerialCapture(display,
                                    efDsploc.getText(), efDsplod.getText(),
                                    efMovsub.getText(), efMovlod.getText(),
                                    efLodnump.getText(), efFndpos.getText(),
                                    efDspprt.getText(), efDspprtcli.getText(),
                                    efDspsts.getText(), efDsplot.getText(),
                                    display.getVariable("PICKUP_B.orgcod"),
                                    display.getVariable("PICKUP_B.revlvl"),
                                    efSupnum.getText(), efDspuntcas.getText(),
                                    efDspuntpak.getText());
                            serialCaptured = false;
                        }
                        try
                        {
                            rs = null;
                            retStatus = 0;
                            rs = session
                                    .executeDSQL("remove rf confirm inventory service "
                                            + "    where invtid      = '"
                                            + efInvtid.getText()
                                            + "'"
                                            + "      and exitpnt_typ = '"
                                            + "SERVICE-OUTBOUND"
                                            + "'"
                                            + "      and exitpnt     = '"
                                            + "PRE-PICK"
                                            + "'"
                                            + "      and wh_id       = '"
                                            + display
                                                    .getVariable("global.wh_id")
                                            + "'");
                        }
                        catch (MocaException e)
                        {
                            retStatus = e.getErrorCode();
                        }
                        newFrm = display.createFormLogic("PICKUP_A");
                        newFrm.run();
                    }
                    else
                    if (display.getVariable("INIT_POLICIES.loadPreparation")
                            .equals("P")
                            || display.getVariable(
                                    "INIT_POLICIES.loadPreparation")
                                    .equals("B"))
                    {
                        rs.next();
                        CValidateAssetsUtil.validateAssets(display, display.getVariable("global.wh_id"),
                        		(null!= rs.getString("dstlod") && !rs.getString("dstlod").isEmpty())?rs.getString("dstlod"):rs.getString("lodnum"));
                    }
                    try
                    {
                        rs = null;
                        retStatus = 0;
                        rs = session
                                .executeDSQL("transfer serial numbers where srclod = '"
                                        + escapeQuotes(efMovlod.getText())
                                        + "' and dstlod = '"
                                        + efDestLod.getText() + "'");
                    }
                    catch (MocaException e)
                    {
                        retStatus = e.getErrorCode();
                    }
                }
                if (CMtfUtil.verify(efOubServAllowed.getText(), "1") == 1
                        && CMtfUtil.verify(display
                                .getVariable("INIT_POLICIES.exitpntpostpick"),
                                "1") == 1)
                {
                    display.setVariable("GET_SERVICES.invtid", efInvtid
                            .getText());
                    display.setVariable("GET_SERVICES.wrkref", efWrkref
                            .getText());
                    display.setVariable("GET_SERVICES.untqty", efMovqty
                            .getText());
                    display.setVariable("GET_SERVICES.exitpnt_typ",
                            "SERVICE-OUTBOUND");
                    display.setVariable("GET_SERVICES.exitpnt", "POST-PICK");
                    newFrm = display.createFormLogic("GET_SERVICES",
                            EFlow.SHOW_FORM);
                    newFrm.run();
                    if (CMtfUtil.verify(efWkoPick.getText(), "0") == 1
                            && efInvmovTyp.getText().equals("PICK"))
                    {
                        if (CMtfUtil.verify(efInvtid.getText(), efMovdtl
                                .getText()) == 0)
                        {
                            try
                            {
                                rs = null;
                                retStatus = 0;
                                rs = session
                                        .executeDSQL("validate rf processing area for location "
                                                + "where stoloc = '"
                                                + efDsploc.getText() + "'");
                            }
                            catch (MocaException e)
                            {
                                retStatus = e.getErrorCode();
                            }
                            if (retStatus == 1)
                            {
                                if (CMtfUtil.verify(display
                                        .getVariable("INIT_POLICIES.exitpntmovfrmprcare"),
                                        "1") == 1)
                                {
                                    display.setVariable("GET_SERVICES.invtid",
                                            efInvtid.getText());
                                    display.setVariable("GET_SERVICES.stoloc",
                                            efDsploc.getText());
                                    display.setVariable(
                                            "GET_SERVICES.exitpnt_typ",
                                            "SERVICE-OUTBOUND");
                                    display.setVariable("GET_SERVICES.exitpnt",
                                            "MOVEFRMPRCARE");
                                    newFrm = display.createFormLogic(
                                            "GET_SERVICES", EFlow.SHOW_FORM);
                                    newFrm.run();
                                }
                                if (CMtfUtil.verify(display
                                        .getVariable("INIT_POLICIES.exitpntmvlstfrmprcord"),
                                        "1") == 1)
                                {
                                    display.setVariable("GET_SERVICES.invtid",
                                            efInvtid.getText());
                                    display.setVariable("GET_SERVICES.stoloc",
                                            efDsploc.getText());
                                    display.setVariable(
                                            "GET_SERVICES.exitpnt_typ",
                                            "SERVICE-OUTBOUND");
                                    display
                                            .setVariable("GET_SERVICES.exitpnt",
                                                    "MVLSTFRMPRCORD");
                                    newFrm = display.createFormLogic(
                                            "GET_SERVICES", EFlow.SHOW_FORM);
                                    newFrm.run();
                                }
                            }
                        }
                    }
                }
            }
            try
            {
                rs = null;
                retStatus = 0;
                rs = session
                        .executeDSQL("get rf work form name where prvfrmnam = '"
                                + display.getVariable("INIT_POLICIES.prvfrm")
                                + "' and oprcod = '"
                                + wmdMtf.getWrkQue().getOprCod()
                                + "' and wh_id = '"
                                + display.getVariable("global.wh_id")
                                + "' into :INIT_POLICIES.nxtfrm");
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
                if (CMtfUtil.length(display
                        .getEntryField("INIT_POLICIES.nxtfrm")) == 1)
                {
                    processInlineCountRequired(display
                            .getVariable("INIT_POLICIES.nxtfrm"));
                    newFrm = display.createFormLogic(display
                            .getVariable("INIT_POLICIES.nxtfrm"));
                    newFrm.run();
                }
            }
            else if (retStatus != 0)
            {
                display.beep();
                frmMain.promptMessageAnyKey("errExeFormEntry");
                display.setVariable("ERROR_LOGOUT.errstr", "errExeFormEntry");
                newFrm = display.createFormLogic("ERROR_LOGOUT");
                newFrm.run();
            }
            return false;
        }
    }

   /*
* set the pick work flags from the item's load level and enable the license plate field
*/
	private void handleRequiredScanningInvtId()
   {
		MocaResults rs = session.getGlobalMocaResults();
		try
		{
			rs = null;
			rs = session.executeCommand(String.format("[select lodlvl" +
				"    from prtmst_view " +
				" where prtnum = '%s'" +
				"    and prt_client_id = '%s'" +
				"    and wh_id_tmpl = '%s']",
				escapeQuotes(efMovprt.getText()), escapeQuotes(efMovprtcli.getText()),
				escapeQuotes(display.getVariable("global.wh_id"))));
			rs.next();
			// Exactly one flag becomes 1 for lodlvl L, S or D; for lodlvl 'S', lodflg = 0, subflg
			// = 1 and dtlflg = 0. If either command throws, no flag is changed, but the license
			// plate field below is still enabled.
			session.executeCommand(String.format(" [update pckwrk_hdr" +
				"      set lodflg = decode('%s', 'L', 1, 0),"+
				"          subflg = decode('%s', 'S', 1, 0),"+
				"          dtlflg = decode('%s', 'D', 1, 0)"+
				"    where wrkref = '%s']",
				rs.getString("lodlvl"), rs.getString("lodlvl"),
				rs.getString("lodlvl"), escapeQuotes(efWrkref.getText())));
		}
		catch (MocaException e) { }	//Do not handle

		efLodnum.setEnabled(true);
		efLodnum.setVisible(true);
		// The field is shown and focused, but the user may leave it blank.
		efLodnum.setEntryRequired(false);
		efLodnum.setFocus();
   }

	/*
* to set up indicator at end of part number
   */
	private void setPrtnumIndicator()
	{
		// The indicator marks a truncated part number, for example 20 characters in a field 18
		// wide.
		if (efDspprt.getText().length() > efDspprt.getWidth())
		{
			efPrtnumInd.setVisible(true);
		}
		else
		{
			efPrtnumInd.setVisible(false);
		}
	}

	/**
	 * Set up quantity and unit of measure.
	 */
	private void setQtyAndUomcod(String defQty, String defUomcod)
	{
		MocaResults rs = null;

		// move quantity is below a full load or a full case
		boolean useStkUom =
			(efCplx_flg.getText().equals("1") && efMovlvl.getText().equals("L") &&
				(efMovqty.getText() != null && efMovqty.getText().length() > 0) &&
				(efTmpUntpal.getText() != null && efTmpUntpal.getText().length() > 0) &&
				(Integer.parseInt(efMovqty.getText()) < Integer.parseInt(efTmpUntpal.getText())))
			||
			(efMovlvl.getText().equals("S") &&
				(efMovqty.getText() != null && efMovqty.getText().length() > 0) &&
				(efTmpUntcas.getText() != null && efTmpUntcas.getText().length() > 0) &&
				(Integer.parseInt(efMovqty.getText()) < Integer.parseInt(efTmpUntcas.getText())));

		// Stocking UOM is used only below a full unit. With case level S, untcas 12 and movqty 5,
		// it applies; with movqty 12, the defaults apply. Load level also needs cplx_flg "1".
		// Non-numeric quantity text throws NumberFormatException out of this method.
		if (useStkUom)
		{
			// show move quantity and stocking unit of measure
			display.setVariable("PRCS_UOM.untqty", efMovqty.getText());
			try
			{
				rs = session.executeDSQL("[select uomcod " +
					"  from prtftp_dtl " +
					" where prtnum = '" + escapeQuotes(efDspprt.getText()) + "'" +
					"    and prt_client_id = '" + escapeQuotes(efDspprtcli.getText()) + "'" +
					"    and ftpcod = '" + escapeQuotes(efDspftp.getText()) + "'" +
					"    and wh_id = '" + escapeQuotes(display.getVariable("global.wh_id")) + "'" +
					"    and stk_flg = 1 ]");
			}
			catch (MocaException e)
			{
				// rs stays null here, so the check below keeps "EA". If the query succeeds with no
				// row, PRCS_UOM.uomcod keeps its earlier value.
				display.setVariable("PRCS_UOM.uomcod", "EA");
			}

			if (rs != null && rs.next())
			{
				display.setVariable("PRCS_UOM.uomcod", rs.getString("uomcod"));
			}
		}
		else
		{
			// show default quantity and default unit of measure
			display.setVariable("PRCS_UOM.untqty", defQty);
			display.setVariable("PRCS_UOM.uomcod", defUomcod);
		}
	}

/*
* call procedure to process prompting for inline item count
*/
	private void processInlineCountRequired(String nxtForm) throws Exception
	{
		MocaResults rs = null;
		AFormLogic newFrm = null;

		try
		{
			rs = null;
			rs = session.executeDSQL("get count near zero status " +
				" where stoloc = '" + escapeQuotes(efDsploc.getText()) + "'"+
				" and prtnum = '" + escapeQuotes(efDspprt.getText()) + "'"+
				" and prt_client_id = '" + escapeQuotes(efDspprtcli.getText()) + "'"+
				" and lodnum = '" + escapeQuotes(efLodnum.getText()) + "'"+
				" and wh_id ='" + escapeQuotes(display.getVariable("global.wh_id")) + "'");

			rs.next();
			efPrfCntFlg.setText(rs.getString("prf_cnt_flg"));

			// Only prf_cnt_flg "1" starts an inline count; a failing status lookup means no count
			// at all.
			if (efPrfCntFlg.getText().equals("1"))
			{
				try
				{
					rs = null;
					rs = session.executeDSQL("[select oprcod " +
						"   from cnttyp " +
						"  where cnttyp = 'Z']");
					rs.next();
					efInlineCntOprcod.setText(rs.getString("oprcod"));

					try
					{
						rs = null;
						rs = session.executeDSQL(" validate user for operation code " +
							"   where wh_id = '" + escapeQuotes(display.getVariable("global.wh_id")) + "'" +
							" and devcod = '" + escapeQuotes(display.getVariable("global.devcod")) + "'" +
							" and usr_id = '" + escapeQuotes(display.getVariable("global.usr_id")) + "'" +
							" and oprcod = '" + escapeQuotes(efInlineCntOprcod.getText()) + "'");

						// The message appears only if the user is validated for the count
						// operation code. A failed validation is silent, and the count form still
						// runs.
						frmMain.promptMessageAnyKey("stsCycleCountRequired");
					}
					catch (MocaException mx) { }
				}
				catch(MocaException e)
				{
					display.beep();
					frmMain.displayErrorMessage();
				}
				// The pick work reference is cleared and the return form is stored before the
				// count form runs, so the count form can come back to nxtForm.
				efWrkref.clear();
				efNxtcntfrm.setText(nxtForm);
				newFrm = display.createFormLogic("CNT_NEAR_ZERO");
				newFrm.run();
			}
		}
		catch (MocaException e) { }
	}

	private void processPreValidation(String workRefernce) throws Exception
	{
		AFormLogic newFrm = null;
		MocaResults rs = session.getGlobalMocaResults();
		int retStatus = 0;
		int valRetStatus = 0;
		String valErrStr = "";
		String reacod = "";
		String nextForm = "";
		String singlePck_clause = "";

		// Determine next form based on linked pick variables
		if (display.getVariable("UNDIR_LIST_PICK.wrkref").length() > 0)
		{
			if (display.getVariable("UNDIR_LIST_PICK.lstpck_to_clstpck").equals("1"))
			{
				nextForm = "UNDIR_CLUSTER_PICK";
			}
			else if (display.getVariable("UNDIR_LIST_PICK.lstpck_to_clstpck").endsWith("0"))
			{
				nextForm = "UNDIR_LIST_PICK";
			}
		}
		else if (display.getVariable("UNDIR_CLUSTER_PICK.wrkref").length() > 0)
		{
			// Goto next Linked Pick (UNDIR_CLUSTER_PICK)
			nextForm = "UNDIR_CLUSTER_PICK";
		}
		else if (display.getVariable("UNDIR_CASE_CONFIRM.invtid").length() > 0)
		{
			nextForm = "UNDIR_CASE_CONFIRM";
		}

		else if (display.getVariable("MANUAL_REPLEN.stoloc").length() > 0)
		{
			nextForm = "MANUAL_REPLEN";
		}
		// If UNDIR_PICKUP attribute in screen, then skip to UNDIR_PICKUP
		else if (display.getVariable("UNDIR_PICKUP.wrkref").length() > 0)
		{
			nextForm = "UNDIR_PICKUP";
		}
		// In directed mode, hand the single pick over to LOOK_WORK
		else if (display.getVariable("global.directed_mode").equals("Y"))
		{
			nextForm = "LOOK_WORK";
			singlePck_clause = " and single_pck = 1 ";
		}

		// With no next form, the pick is neither validated nor skipped.
		if (nextForm.length() == 0)
		{
			// There is no link or next activity return
			return;
		}

		boolean ifSkip = false;
		String infoLevel = null;
		String actionCode = null;

		// validate the current rf pick task is in commitable state or not
		try
		{
			rs = null;
			valRetStatus = 0;
			valErrStr = "";
			rs = session.executeDSQL(" validate rf location for pick work " +
				"    where wrkref = '" + escapeQuotes(workRefernce) + "'");
		}
		catch (MocaException e)
		{
			// The validation error code and text are later sent as excp_code and cmnt of the skip.
			valRetStatus = e.getErrorCode();
			valErrStr = e.getLocalizedMessage();
		}

		if (valRetStatus != 0)
		{
			//Check pre-validation configuration for auto skip
			try
			{
				rs = null;
				retStatus = 0;
				rs = session.executeDSQL(" get pick pre validation configuration "+
					"    where wrkref = '" + escapeQuotes(workRefernce) + "' " +
					"      and wh_id  = '" + escapeQuotes(display.getVariable("global.wh_id")) + "'");
			}
			catch (MocaException e)
			{
				retStatus = e.getErrorCode();
			}

			// If the configuration lookup fails, the pick is not skipped.
			if (retStatus == 0)
			{
				rs.next();
				infoLevel = rs.getString("info_cd");
				actionCode  = rs.getString("action_cd");

				// NOTIFY shows a message and auto-skips, PROMPT skips only on a yes answer (1),
				// NO-PROMPT skips silently, and any other level does not skip.
				if (infoLevel.equals("NOTIFY"))
				{
					String msg = "";
					if (actionCode.equals("C"))
					{
						// cancel pick message
						msg = session.getMlsCatalogEntry("dlgNotifyCancelPick");
					}
					else
					{
						// skip pick message
						msg = session.getMlsCatalogEntry("dlgNotifySkipPick");
					}

					// ^SRCLOC^ in the catalog text is replaced by the source location.
					msg = msg.replace("^SRCLOC^", efDsploc.getText());
					frmMain.promptMessageAnyKey(msg);
					ifSkip = true;
					reacod = "AUTO_SKIP";
				}
				else  if (infoLevel.equals("PROMPT"))
				{
					String dlg = "";
					if (actionCode.equals("C"))
					{
						dlg = session.getMlsCatalogEntry("dlgPromptCancelPick");
					}
					else
					{
						dlg = session.getMlsCatalogEntry("dlgPromptSkipPick");
					}
					dlg = dlg.replace("^SRCLOC^", efDsploc.getText());

					if (frmMain.promptMessageYN(dlg) == 1)
					{
						ifSkip = true;
						reacod = "MANUAL_SKIP";
					}
				}
				else if (infoLevel.equals("NO-PROMPT"))
				{
					ifSkip = true;
					reacod = "AUTO_SKIP";
				}
				else
				{
					ifSkip = false;
				}
			}
		}

		 // skip the pick if applicable
		if (ifSkip)
		{

			// Work already applied is taken off the pick quantity, for example pckqty 10 and
			// appqty 4 become pckqty 6 and appqty 0. Work type P is left untouched. The
			// catch(-1403) clause keeps a no-match update from counting as a failure.
			try
			{
				rs = null;
				retStatus = 0;

						/* Reduce pckqty of the pick work to the quantity
						 * that was actually picked before the skip-pick is processed.
						 */
						rs = session.executeDSQL(" [update pckwrk_hdr" +
								"      set pckqty =  pckqty - appqty," +
								"          appqty = 0" +
								"    where wrkref = '" + escapeQuotes(workRefernce) + "' " +
								"     and wrktyp != '" + "P" + "'" +
								"     and wh_id  = '" + escapeQuotes(display.getVariable("global.wh_id")) + "']" +
								" catch(-1403) ");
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

			if(display.getVariable("BULK_PICK_ENT.bulk_pick").equals("1") &&
					display.getVariable("BULK_PICK_ENT.pckqty").equals("0"))
			{
				display.setVariable("BULK_PICK_ENT.pckqty", "0");
			}

                        try
                        {
                                rs = null;
                                retStatus = 0;
				rs = session.executeDSQL(" process rf skip pick" +
                                        "    where wrkref = '" + escapeQuotes(workRefernce) + "' " +
				   	"     and bulk_cluster_flg = '"+escapeQuotes(display.getVariable("BULK_PICK_ENT.bulk_pick"))+"'" +
                                        "     and reqnum = '" + wmdMtf.getWrkQue().getReqNum() + "' "+
                                        "     and wh_id  = '" + escapeQuotes(display.getVariable("global.wh_id")) + "' " +
                                        "     and excp_code = '" + valRetStatus + "' " +
                                        "     and cmnt = '" + escapeQuotes(valErrStr) + "' " +
                                        "     and reacod = '" + reacod + "' " +
                                        singlePck_clause);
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
			// The next form runs even when the skip command reported an error.
			newFrm = display.createFormLogic(nextForm);
			newFrm.run();
		}
	}

	/**
	 * Returns true if the work being processed is a replenishment.
	 */
	private boolean isReplenishment() throws Exception
	{
		MocaResults rs = session.getGlobalMocaResults();

		try
		{
			rs = session.executeDSQL("[select 'x' " +
				"  from pckwrk_hdr " +
				" where wrkref = '" + escapeQuotes(efWrkref.getText()) + "' " +
				"    and wh_id = '" + escapeQuotes(whId) + "' " +
				"    and wrktyp in ('" + "T" + "', " +
				"'" + "E" + "')]");
			// Only work types T and E count; a query error is treated as not a replenishment.
			if (rs.getRowCount() > 0)
			{
				log.trace("isReplenishment is true ");
				return true;
			}
		}
		catch (MocaException me)
		{
			log.trace("This is not a Replenishment");
		}

		return false;
	}

	/**
	 * Determines whether all picks of the current label batch have been completed.
	 * @return true if no pick of the label batch is still open.
	 */
	private boolean isPicksCompletedForWork() throws Exception
	{
		// An empty label batch counts as completed.
		if (efLblbat.getText().length() > 0)
		{
			MocaResults rs = null;
			// Check to see if all other picks on this label batch are completed
			try
			{
				rs = session.executeDSQL("[select 'x' " +
					"  from pckwrk_hdr " +
					" where lblbat = '" + escapeQuotes(efLblbat.getText()) + "'" +
					"    and wh_id = '" + escapeQuotes(whId) + "'" +
					"    and pckqty > appqty]");

				// A row with pckqty > appqty is an open pick, so any row means the batch is not
				// complete.
				if (rs.getRowCount() <= 0)
				{
					return true;
				}
				log.trace("isPicksCompletedByWork is false ");
				return false;
			}
			catch (MocaException me)
			{
				// A query error also counts as completed.
				return true;
			}
		}

		return true;
	}
}
