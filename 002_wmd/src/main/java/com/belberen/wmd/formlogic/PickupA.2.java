package com.belberen.wmd.formlogic;
import com.belberen.mtf.MtfConstants;
import com.belberen.mtf.foundation.presentation.AFormLogic;
import com.belberen.mtf.foundation.presentation.IDisplay;
import com.belberen.mtf.foundation.presentation.IEntryField;
import com.belberen.mtf.foundation.presentation.IFormSegment;
import com.belberen.mtf.foundation.presentation.IStaticText;
import com.belberen.mtf.foundation.presentation.IWidgetActionValidator;
import com.belberen.wmd.WMDConstants;

/**
 * Logic for the PICKUP_A form. The constructor builds the whole screen: one segment of mostly
 * hidden entry fields, a few display-only fields, the input fields with their actions, and the
 * function-key commands.
 */
public class PickupA extends AFormLogic
{
	/**
	 * Read once from global.wh_id at the end of the constructor. Later changes to that variable
	 * are not seen by this form.
	 */
	private String whId;
	/**
	 * Form-level action, attached to frmMain right after the form is created.
	 */
	public IWidgetActionValidator actPickupA;

	//Declarations for segment:segDef
	public IFormSegment segDef;
	public IStaticText labLabel3;
	public IStaticText labLabel4;
	public IStaticText labLabel5;
	public IStaticText labLabel7;
	public IStaticText labLabel9;

	

	/**
	 * All widget fields below are null until the constructor assigns them. Any use before
	 * construction finishes will fail.
	 */
	public IEntryField efAppqty;

	public IEntryField efAssetId;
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
	public IEntryField efCurpckrow;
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
	/**
	 * Attached to efDspprtcli, which is created hidden, so it only matters once that field is
	 * shown.
	 */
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
	/**
	 * Attached to efLotnum, which starts hidden and disabled.
	 */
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
	public IEntryField efPckrowcount;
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
	
	/**
	 * Attached to efStoloc, the one field on this form marked as entry required.
	 */
	public IWidgetActionValidator actStoloc;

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
}
