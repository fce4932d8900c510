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
  private String strDstlodTemp = "";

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
}
