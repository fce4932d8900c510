/*
 * Drives an undirected inventory transfer on a mobile device. The user scans a source id, may
 * adjust item attributes and quantity, and may scan a destination. Leaving the form moves the
 * inventory onto the device, or deposits it. It then routes to deposit, labeling, counting or back
 * to this screen. The constructor builds one segment of mostly hidden entry fields, which serve as
 * state shared by the widget action classes, the function-key commands and the form entry and exit
 * handlers. loadInfo fills that state from the source lookup, onFormEntry resets it, and
 * onFormExit reads it to build the move command. Data passes between screens through display
 * variables named after each form.
 */
package com.belberen.wmd.formlogic;
import com.belberen.mtf.MtfConstants;
import com.belberen.mtf.foundation.presentation.AFormLogic;
import com.belberen.mtf.foundation.presentation.CWidgetActionAdapter;
import com.belberen.mtf.foundation.presentation.ICommand;
import com.belberen.mtf.foundation.presentation.IDisplay;
import com.belberen.mtf.foundation.presentation.IEntryField;
import com.belberen.mtf.foundation.presentation.IFormSegment;
import com.belberen.mtf.foundation.presentation.IInteractiveWidget;
import com.belberen.mtf.foundation.presentation.IWidgetActionValidator;
import com.belberen.wmd.WMDConstants;
import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.mtf.CMtfUtil;
import com.belberen.mtf.exceptions.XFailedRequest;
import com.belberen.mtf.exceptions.XFormAlreadyOnStack;
import com.belberen.mtf.exceptions.XInvalidArg;
import com.belberen.mtf.exceptions.XInvalidRequest;
import com.belberen.mtf.exceptions.XInvalidState;
import com.belberen.mtf.foundation.presentation.ACommand;
import com.belberen.mtf.foundation.presentation.IContainer;
import com.belberen.wmd.mtfutil.CCarMovMaxUsers;
import com.belberen.wmd.mtfutil.CNonInventoryWrkflw;
import com.belberen.wmd.mtfutil.CWmdMtfUtil;
import com.belberen.wmd.mtfutil.FormUtils;
import com.belberen.mtf.foundation.presentation.IForm;
import com.belberen.wmd.WMDErrors;
import com.belberen.wmd.mtfutil.CVehLodLimit;
import org.apache.log4j.Logger;

/**
 * Form logic for the UNDIR_TRANSFER screen. The public entry fields are the widgets created in the
 * constructor. Most of them are hidden and hold values that the action classes write and
 * onFormExit reads when it builds its commands. All server work goes through session.executeDSQL
 * or executeCommand. A MocaException's error code is copied into a local retStatus and tested
 * afterwards rather than being allowed to propagate, except where a catch rethrows it.
 */
public class UndirTransfer extends AFormLogic
{

																			/**
																			 * Form-level handler, an UndirTransferActions
																			 * instance registered on frmMain by the constructor.
																			 * Its onFormEntry resets the screen on every entry,
																			 * and its onFormExit performs the transfer and
																			 * chooses the next form.
																			 */
																			public IWidgetActionValidator		actUndirTransfer				= null;

																			/**
																			 * The only segment of the form; every entry field is
																			 * created on it, so all of them share one set of
																			 * identifiers such as "prtnum" or "uomcod", which
																			 * loadFromResults and validateRfTransferSource reuse
																			 * as result column names and command argument names.
																			 */
																			public IFormSegment         segDef   				 					   	= null;
	// Begin property members of segDef
																			public IEntryField          efAdrId 						        = null;
																			public IEntryField          efAssetClientId 				        = null;
																			public IEntryField          efAssetId 	 						    = null;
																			/**
																			 * Holds "1" when the scan is handled as an asset
																			 * move. loadInfo sets it when the source has an
																			 * asset id, and DstIdActions sets it when the
																			 * destination is a serialized asset. onFormExit then
																			 * calls process inventory moves across assets, and
																			 * displayUdia skips attribute capture for it.
																			 */
																			public IEntryField          efAssetMove 					        = null;
																			public IEntryField          efAssetNum                        = null;
																			public IEntryField          efAssetStat                       = null;
																			public IEntryField          efAssetTag                        = null;
																			public IEntryField          efCatchCod 			                = null;
																			/**
																			 * Catch quantity entry. onFormEntry hides it, and
																			 * the quantity handlers make it required only for a
																			 * partial move whose catch code is "R". Its text is
																			 * copied into efSrcCatchQty at form exit and sent as
																			 * src_catch_qty.
																			 */
																			public IEntryField          efCatchQty  					        = null;
																			public IWidgetActionValidator actCatchQty 					    = null;
																			public IEntryField          efCnsgPart 						    = null;
																			public IEntryField          efCnzflg 					 		    = null;
																			/**
																			 * Read-only label for the current deposit mode. Its
																			 * text comes from INIT_POLICIES.lblmrgmod or
																			 * lblxfrmod depending on efMergeondep, and it is
																			 * cleared when no destination id is offered.
																			 */
																			public IEntryField          efDepMode 					 		    = null;
																			public IEntryField          efDstAssetId                      = null;
																			public IEntryField          efDstAssetTyp                     = null;
																			public IEntryField          efDstColnam 					        = null;
																			/**
																			 * Destination id typed or scanned by the user.
																			 * DstIdActions validates it and may replace it with
																			 * a translated trailer location; onFormExit passes
																			 * it to the deposit form, cluster pick removal and
																			 * serial number transfer.
																			 */
																			public IEntryField          efDstId 					           = null;
																			public IWidgetActionValidator actDstId 					       = null;
																			public IEntryField          efDstLodnum 						    = null;
																			public IEntryField          efDstStoloc 						    = null;
																			public IEntryField          efDstSubnum 						    = null;
																			public IEntryField          efDummy 						        = null;
																			public IEntryField          efFrmaftcnz 					 	    = null;
																			/**
																			 * Cleared at each form exit and set to
																			 * "NEVER-ATTACH" only when efRfdestflg is "0". It is
																			 * passed as glom_override to the serial number
																			 * confirmation form and to the inventory move.
																			 */
																			public IEntryField          efGlomOverride 					    = null;
																			public IEntryField          efIdnqty                          = null;
																			public IEntryField          efInlineCntOprcod 		            = null;
																			/**
																			 * Checked first in onFormEntry. "1" keeps the
																			 * current source, locks efSrcId and resets itself to
																			 * "0"; any other value clears the form for a new
																			 * scan.
																			 */
																			public IEntryField          efInprog                          = null;
																			public IEntryField          efInvtid 						        = null;
																			public IEntryField          efInvmovTyp 			                = null;
																			public IEntryField          efInvsts 						        = null;
																			public IEntryField          efJunk 						        = null;
																			public IEntryField          efLblLodnum 					        = null;
																			public IEntryField          efLotflg          		            = null;
																			public IEntryField          efSupLotflg          		        = null;
																			public IEntryField          efLotnum         		                = null;
																			public IEntryField          efSupLotnum         		        = null;
																			public IEntryField          efManId                           = null;
																			/**
																			 * Merge flag sent as mergeondep with the move,
																			 * holding "1" or "0". FkeyDepModeCommand toggles it,
																			 * and onFormEntry sets it from policy or forces it
																			 * to "1" when no destination id is offered.
																			 */
																			public IEntryField          efMergeondep                      = null;
																			public IEntryField          efModel 							    = null;
																			/**
																			 * Sent as newdst with the move. onFormEntry starts
																			 * it at "0". DstIdActions, the THRESH_SPLIT handling
																			 * and the partial-quantity rule in onFormExit set it
																			 * to "1" when the inventory should land on a new
																			 * load or sub.
																			 */
																			public IEntryField          efNewdst 						        = null;
																			/**
																			 * Name of the form that onFormExit runs as its last
																			 * step. The deposit and count branches set it, and
																			 * it is overridden to THRESH_SPLIT when that form
																			 * sent the user here.
																			 */
																			public IEntryField          efNxtfrm 						        = null;
																			public IEntryField          efOprcod 						        = null;
																			public IEntryField          efOrgcod 						        = null;
																			public IEntryField          efOrgflg 						        = null;
																			public IEntryField          efPalctlSrcId                     = null;
																			public IEntryField          efPalletctlflg                    = null;
																			/**
																			 * Full or partial marker, "0" for a full move and
																			 * "1" for a partial one. It is set from
																			 * UNDIR_MENU.exec_parm in loadInfo and from the
																			 * entered versus source quantity in the quantity
																			 * handlers. loadInfo uses it to decide which
																			 * attribute fields stay editable.
																			 */
																			public IEntryField          efPartialflg                      = null;
																			public IEntryField          efPdflg 						        = null;
																			public IEntryField          efPdsrcloc 					 	    = null;
																			public IEntryField          efPicksExist                      = null;
																			public IEntryField          efPrtClientId 	                   = null;
																			public IWidgetActionValidator actPrtClientId 				   = null;
																			public IEntryField          efPrtnum 						        = null;
																			public IWidgetActionValidator actPrtnum 					   = null;
																			/**
																			 * Indicator holding "*", made visible by
																			 * setPrtnumIndicator only when the part number is
																			 * longer than its field. clearForm empties it, so
																			 * each clearForm call in this class is followed by
																			 * setting the text back to "*".
																			 */
																			public IEntryField          efPrtnumInd                       = null;
																			public IEntryField          efPurchDte                        = null;
																			public IEntryField          efReqnum                          = null;
																			public IEntryField          efResDstdtl                       = null;
																			public IEntryField          efResDstlod                       = null;
																			public IEntryField          efResDstsub                       = null;
																			public IEntryField          efResDtlnum                       = null;
																			public IEntryField          efResLodnum                       = null;
																			public IEntryField          efResSubnum                       = null;
																			public IEntryField          efRevflg                          = null;
																			public IEntryField          efRevlvl                          = null;
																			/**
																			 * Destination kind. "1" keeps the inventory on the
																			 * device, and "0" means a deposit at a scanned
																			 * location. onFormExit uses it to choose
																			 * glom_override, the DEPOSIT_A variables and the
																			 * next form.
																			 */
																			public IEntryField          efRfdestflg                       = null;
																			public IEntryField          efSerNum 						    = null;
																			/**
																			 * Set to "0" just before the serial number
																			 * confirmation form runs. The inventory move in
																			 * onFormExit runs only while it still verifies as
																			 * "0". A "1" together with an empty result detail
																			 * makes the stage push use the destination load.
																			 */
																			public IEntryField          efSernumPrtlmov                   = null;
																			public IEntryField          efSrcAdrId                        = null;
																			public IEntryField          efSrcArecod 					        = null;
																			public IEntryField          efSrcAssetId                      = null;
																			public IEntryField          efSrcBldgId                       = null;
																			public IEntryField          efSrcCatchQty                     = null;
																			public IEntryField          efSrcColnam 					        = null;
																			public IEntryField          efSrcDistroId                     = null;
																			public IEntryField          efSrcDtlnum 					        = null;
																			public IEntryField          efSrcId 					           = null;
																			public IWidgetActionValidator actSrcId 					       = null;
																			/**
																			 * Source id after yard-to-trailer translation.
																			 * loadInfo later replaces it with the location or
																			 * load number when the source column is stoloc or
																			 * lodnum. onFormExit translates it again when
																			 * preparing a deposit.
																			 */
																			public IEntryField          efSrcIdTranslated 				    = null;
																			/**
																			 * Inventory id sent as invtid to the quantity and
																			 * source validations and to the inline count lookup.
																			 * loadInfo fills it from the location, the
																			 * translated id or the load number depending on
																			 * efSrcColnam.
																			 */
																			public IEntryField          efSrcInvtid                       = null;
																			public IEntryField          efSrcLodnum 					        = null;
																			public IEntryField          efSrcSubnum                       = null;
																			public IEntryField          efSrcStoloc 					        = null;
																			/**
																			 * Quantity found at the source by loadInfo. The
																			 * quantity handlers and onFormExit compare the
																			 * entered quantity against it to tell a full move
																			 * from a partial one.
																			 */
																			public IEntryField          efSrcUntqty 					        = null;
																			/**
																			 * Quantity sent as srcqty with the move. It is set
																			 * at form exit from efTotEntqty or efUntqty and
																			 * becomes "0" when the whole source quantity moves.
																			 * A "0" then enables the pick relocation checks near
																			 * the end of onFormExit.
																			 */
																			public IEntryField          efSrcqty                          = null;
																			public IEntryField          efSupnum                          = null;
																			public IEntryField          efTmploc                          = null;
																			public IEntryField          efTrkCnsgCod 					        = null;
																			/**
																			 * Reset to "0" at each form exit. The transfer
																			 * serial numbers command runs only when it verifies
																			 * as "1".
																			 */
																			public IEntryField          efTrnsfrsernum                    = null;
																			public IEntryField          efUntqty 						    = null;
																			public IWidgetActionValidator actUntqty 					   = null;
																			public IEntryField          efUomCod 						    = null;
																			public IWidgetActionValidator actUomCod 					   = null;
																			public IEntryField          efWarrantyDte                     = null;
																			public IEntryField          efWkoPick                         = null;
																			public IEntryField          efWrkref 						        = null;
																			public IEntryField          efWrksts                          = null;

																			/**
																			 * Hidden field with identifier "prevForm".
																			 * onFormEntry compares its text with THRESH_SPLIT,
																			 * and loadFromResults leaves the quantity untouched
																			 * when it holds that value.
																			 */
																			public IEntryField          efPrevform                     	= null;
																			public IEntryField          efDteCode   						= null;
																			public IEntryField          efManDte   						= null;
																			public IEntryField          efExpireDte   					    = null;
																			public IEntryField          efFtpcod   					 	    = null;
																		    /**
																		     * Quantity after unit conversion by UomCodActions,
																		     * as returned by get quantity by uom for part. It is
																		     * used as actqty in the quantity check and, after a
																		     * quantity capture, as srcqty.
																		     */
																		    public IEntryField          efTotEntqty                       = null;
																		    
	// Begin command members
																			public ICommand             cmdFkeyBack                       = null;
																			/**
																			 * Toggles the deposit mode. It is enabled only when
																			 * onFormEntry offers a destination id.
																			 */
																			public ICommand             cmdFkeyDepMode                    = null;
																			/**
																			 * Enabled only when onFormEntry finds a deposit load
																			 * or an asset waiting on this device; otherwise
																			 * disabled.
																			 */
																			public ICommand             cmdFkeyDone                       = null;
																			/**
																			 * Shown and enabled by loadInfo only when held
																			 * inventory is found for the source.
																			 */
																			public ICommand             cmdFkeyHold                       = null;
																			public ICommand             cmdFkeyItmDtl                     = null;
	// Begin variables and helpers
	private ICommand        cmdFkeyQtyCapture = null;
	/**
	 * Warehouse id read once in the constructor. Only the stranded-location check in DstIdActions
	 * uses it; every other command reads global.wh_id each time it runs.
	 */
	private String              whId                              = null;
	/**
	 * True when loadUdia found the UDIA fields both enabled and visible for the current source.
	 * displayUdia clears it before opening UDIA_DISPLAY so the form opens once per source, and
	 * onFormEntry resets it.
	 */
	private boolean             isUdiaCaptureNeeded               = false;
	/**
	 * True when the source sits in a staging area and has pick movement rows. It is set in
	 * loadInfo and read by DstIdActions for the staging destination check, and by onFormExit for
	 * the spcind clause and the stage pushes.
	 */
	private boolean             isStageTransfer                   = false;

    // Validates the entered source inventory attributes when leaving a field
    private class EfActions extends CWidgetActionAdapter
    {
        // ////////////////////////////////////////////////////////////////////////
        //
        // description: Validates the transfer source when the field is left.
        //
        // ////////////////////////////////////////////////////////////////////////

        public boolean onFieldExit(IInteractiveWidget iw) throws Exception
        {
            // Delegates to validateRfTransferSource with the field just left. That method returns
            // true at once for a blank field, and false after showing the error when the server
            // rejects the combination of values.
            return (validateRfTransferSource(iw));
        }
    }
	
	/**
	 * Exit handler attached only to efSrcId; leaving the source field runs the whole source lookup
	 * in loadInfo.
	 */
	private class SrcIdActions extends CWidgetActionAdapter
	{
        // ////////////////////////////////////////////////////////////
        //
        // Description: These Actions get the appropriate information on lpn
        // that was entered by the user.
        //
        // //////////////////////////////////////////////////////////

        public boolean onFieldExit(IInteractiveWidget _ef) throws Exception
        {

            // Passes the field identifier "src_id" on, so displayUdia can look for enabled fields
            // after the source in its ordered list before opening the UDIA form.
            return (loadInfo(_ef.getIdentifier()));

        }
	}
	/**
	 * Builds every widget the handlers rely on. The hidden state fields come first, then the
	 * labelled input fields with their exit handlers, then the function-key commands, which all
	 * start hidden. wmdMtf is already set when this body runs, because field initializers run
	 * right after super(_display) returns.
	 */
	public UndirTransfer( IDisplay _display  ) throws Exception
    {
    	super( _display );
		// The form name matches the prefix of the display variables this class reads, such as
		// UNDIR_TRANSFER.prevForm and UNDIR_TRANSFER.untqty.
		frmMain = display.createForm( "UNDIR_TRANSFER" );
		actUndirTransfer = new UndirTransferActions();
		frmMain.addWidgetAction( actUndirTransfer );
		segDef = frmMain.createSegment( "segDef", false );
		// One EfActions instance is shared by invsts, lotnum, sup_lotnum, orgcod, revlvl, mandte,
		// expire_dte and supnum. Each exit revalidates the source against the values entered so
		// far.
		EfActions efActions = new EfActions();

		// None of the hidden fields created below is made visible by this class. They carry values
		// between handlers and into the commands sent at form exit.
		efTrkCnsgCod                        = segDef.createEntryField( "trk_cnsg_cod" );
		efTrkCnsgCod.setVisible( false );
		efInlineCntOprcod                   = segDef.createEntryField( "inline_cnt_oprcod" );
		efInlineCntOprcod.setVisible( false );
		efSrcInvtid                         = segDef.createEntryField( "src_invtid" );
		efSrcInvtid.setVisible( false );
		efIdnqty                            = segDef.createEntryField( "idnqty" );
		efIdnqty.setVisible( false );
		efSrcUntqty                         = segDef.createEntryField( "src_untqty" );
		efSrcUntqty.setVisible( false );
		efPdflg                             = segDef.createEntryField( "pdflg" );
		efPdflg.setVisible( false );
		efLblLodnum                         = segDef.createEntryField( "lbl_lodnum" );
		efLblLodnum.setVisible( false );
		efAssetStat                        = segDef.createEntryField( "asset_stat" );
		efAssetStat.setVisible( false );
		efMergeondep                        = segDef.createEntryField( "mergeondep" );
		efMergeondep.setVisible( false );
		efOrgflg                            = segDef.createEntryField( "orgflg" );
		efOrgflg.setVisible( false );
		efDummy                             = segDef.createEntryField( "dummy" );
		efDummy.setVisible( false );
		efPicksExist                        = segDef.createEntryField( "picks_exist" );
		efPicksExist.setVisible( false );
		efAssetNum                        = segDef.createEntryField( "asset_num" );
		efAssetNum.setVisible( false );
		efRfdestflg                         = segDef.createEntryField( "rfdestflg" );
		efRfdestflg.setVisible( false );
		efModel                             = segDef.createEntryField( "model" );
		efModel.setVisible( false );
		efSrcAssetId                        = segDef.createEntryField( "src_asset_id" );
		efSrcAssetId.setVisible( false );
		efSrcLodnum                         = segDef.createEntryField( "src_lodnum" );
		efSrcLodnum.setVisible( false );
		efResSubnum                         = segDef.createEntryField( "res_subnum" );
		efResSubnum.setVisible( false );
		efResDstdtl                         = segDef.createEntryField( "res_dstdtl" );
		efResDstdtl.setVisible( false );
		efAssetTag                            = segDef.createEntryField( "asset_tag" );
		efAssetTag.setVisible( false );
		efSrcqty                            = segDef.createEntryField( "srcqty" );
		efSrcqty.setVisible( false );
		efResLodnum                         = segDef.createEntryField( "res_lodnum" );
		efResLodnum.setVisible( false );
		efGlomOverride                      = segDef.createEntryField( "glom_override" );
		efGlomOverride.setVisible( false );
		efResDstlod                         = segDef.createEntryField( "res_dstlod" );
		efResDstlod.setVisible( false );
		efJunk                              = segDef.createEntryField( "junk" );
		efJunk.setVisible( false );
		efNewdst                            = segDef.createEntryField( "newdst" );
		efNewdst.setVisible( false );
		efRevflg                            = segDef.createEntryField( "revflg" );
		efRevflg.setVisible( false );
		efSrcColnam                         = segDef.createEntryField( "src_colnam" );
		efSrcColnam.setVisible( false );
		efResDtlnum                         = segDef.createEntryField( "res_dtlnum" );
		efResDtlnum.setVisible( false );
		efReqnum                            = segDef.createEntryField( "reqnum" );
		efReqnum.setVisible( false );
		efAssetMove                        = segDef.createEntryField( "asset_move" );
		efAssetMove.setVisible( false );
		efWrksts                            = segDef.createEntryField( "wrksts" );
		efWrksts.setVisible( false );
		efManId                             = segDef.createEntryField( "man_id" );
		efManId.setVisible( false );
		efCatchCod                          = segDef.createEntryField( "catch_cod" );
		efCatchCod.setVisible( false );
		efPalctlSrcId                       = segDef.createEntryField( "palctl_src_id" );
		efPalctlSrcId.setVisible( false );
		efSrcArecod                         = segDef.createEntryField( "src_arecod" );
		efSrcArecod.setVisible( false );
		efFrmaftcnz                         = segDef.createEntryField( "frmaftcnz" );
		efFrmaftcnz.setVisible( false );
		efPalletctlflg                      = segDef.createEntryField( "palletctlflg" );
		efPalletctlflg.setVisible( false );
		efInvmovTyp                         = segDef.createEntryField( "invmov_typ" );
		efInvmovTyp.setVisible( false );
		efOprcod                            = segDef.createEntryField( "oprcod" );
		efOprcod.setVisible( false );
		efResDstsub                         = segDef.createEntryField( "res_dstsub" );
		efResDstsub.setVisible( false );
		efPdsrcloc                          = segDef.createEntryField( "pdsrcloc" );
		efPdsrcloc.setVisible( false );
		efLotflg                            = segDef.createEntryField( "lotflg" );
		efLotflg.setVisible( false );
		efSupLotflg                            = segDef.createEntryField( "sup_lot_flg" );
		efSupLotflg.setVisible( false );
		efSrcBldgId                         = segDef.createEntryField( "src_bldg_id" );
		efSrcBldgId.setVisible( false );
		efDstStoloc                         = segDef.createEntryField( "dst_stoloc" );
		efDstStoloc.setVisible( false );
		efSrcCatchQty                       = segDef.createEntryField( "src_catch_qty" );
		efSrcCatchQty.setVisible( false );
		efAssetClientId                         = segDef.createEntryField( "asset_client_id" );
		efAssetClientId.setVisible( false );
		efSerNum                            = segDef.createEntryField( "ser_num" );
		efSerNum.setVisible( false );
		efDstColnam                         = segDef.createEntryField( "dst_colnam" );
		efDstColnam.setVisible( false );
		efDstAssetId                        = segDef.createEntryField( "dst_asset_id" );
		efDstAssetId.setVisible( false );
		efWkoPick                           = segDef.createEntryField( "wko_pick" );
		efWkoPick.setVisible( false );
		efTrnsfrsernum                      = segDef.createEntryField( "trnsfrsernum" );
		efTrnsfrsernum.setVisible( false );
		efSrcStoloc                         = segDef.createEntryField( "src_stoloc" );
		efSrcStoloc.setVisible( false );
		efCnzflg                            = segDef.createEntryField( "cnzflg" );
		efCnzflg.setVisible( false );
		efTmploc                            = segDef.createEntryField( "tmploc" );
		efTmploc.setVisible( false );
		efSernumPrtlmov                     = segDef.createEntryField( "sernum_prtlmov" );
		efSernumPrtlmov.setVisible( false );
		efNxtfrm                            = segDef.createEntryField( "nxtfrm" );
		efNxtfrm.setVisible( false );
		efCnsgPart                          = segDef.createEntryField( "cnsg_part" );
		efCnsgPart.setVisible( false );
		efPurchDte                          = segDef.createEntryField( "purch_dte" );
		efPurchDte.setVisible( false );
		efDstSubnum                         = segDef.createEntryField( "dst_subnum" );
		efDstSubnum.setVisible( false );
		efDstLodnum                         = segDef.createEntryField( "dst_lodnum" );
		efDstLodnum.setVisible( false );
		efInprog                            = segDef.createEntryField( "inprog" );
		efInprog.setVisible( false );
		efSrcAdrId                          = segDef.createEntryField( "src_adr_id" );
		efSrcAdrId.setVisible( false );
		efAdrId                             = segDef.createEntryField( "adr_id" );
		efAdrId.setVisible( false );
		efSrcDistroId                       = segDef.createEntryField( "src_distro_id" );
		efSrcDistroId.setVisible( false );
		efSrcIdTranslated                   = segDef.createEntryField( "src_id_translated" );
		efSrcIdTranslated.setVisible( false );
		efWarrantyDte                       = segDef.createEntryField( "warranty_dte" );
		efWarrantyDte.setVisible( false );
		efAssetId                           = segDef.createEntryField( "asset_id" );
		efAssetId.setVisible( false );
		efDstAssetTyp                       = segDef.createEntryField( "dst_asset_typ" );
		efDstAssetTyp.setVisible( false );
		efPartialflg                        = segDef.createEntryField( "partialflg" );
		efPartialflg.setVisible( false );
		efDteCode                           = segDef.createEntryField( "dte_code" );
		efDteCode.setVisible( false );
		efSrcSubnum                         = segDef.createEntryField( "src_subnum" );
		efSrcSubnum.setVisible( false );
		efSrcDtlnum                         = segDef.createEntryField( "src_dtlnum" );
		efSrcDtlnum.setVisible( false );
		efWrkref                            = segDef.createEntryField( "wrkref" );
		efWrkref.setVisible( false );
		efInvtid                            = segDef.createEntryField( "invtid" );
		efInvtid.setVisible( false );
		efFtpcod                            = segDef.createEntryField( "ftpcod" );
		efFtpcod.setVisible( false );
		efTotEntqty                            = segDef.createEntryField( "tot_entqty" );
		// tot_entqty is also disabled and not required; only code writes it.
		efTotEntqty.setEnabled( false );
		efTotEntqty.setVisible( false );
		efTotEntqty.setEntryRequired( false );
		//end property segDef.tot_entqty 
		efDepMode                            = segDef.createEntryField( "dep_mode" );
		// dep_mode is visible but disabled, so the user sees the deposit-mode label without being
		// able to type into it.
		efDepMode.setEnabled( false );
		efDepMode.setVisible( true );
		efDepMode.setEntryRequired( false );

		frmMain.setTitle( "ttlTransfer" );
	    
		
	    // src_id is created enabled and entry-required, with the SrcIdActions exit handler that
	    // starts the source lookup. onFormEntry locks it when a transfer is already in progress.
	    efSrcId = segDef.createEntryField("src_id", "LblSrcid");
	    efSrcId.setEnabled(true);
	    efSrcId.setVisible(true);
	    efSrcId.setEntryRequired(true);
	    actSrcId = new SrcIdActions();
	    efSrcId.addWidgetAction(actSrcId);
		
		// prtnum, prt_client_id and the attribute fields that follow start editable. loadInfo
		// later locks the ones that already have a value, depending on whether the move is full,
		// partial or an asset move.
		efPrtnum = segDef.createEntryField( "prtnum", "LblPrtnum" );
		efPrtnum.setEnabled( true );
		efPrtnum.setVisible( true );
		efPrtnum.setEntryRequired( false );
		// PrtnumActions validates the source on exit only without is3plinstalled; with that policy
		// on, the client field's handler does the validation once the client is known.
		actPrtnum = new PrtnumActions();
		efPrtnum.addWidgetAction( actPrtnum );
		
		efPrtClientId = segDef.createEntryField( "prt_client_id", "LblPrtClientId" );
		efPrtClientId.setEnabled( true );
		efPrtClientId.setVisible( true );
		efPrtClientId.setEntryRequired( false );
		// PrtClientIdActions checks that the user may work with the client before it revalidates
		// the source.
		actPrtClientId = new PrtClientIdActions();
		efPrtClientId.addWidgetAction( actPrtClientId );
		
		efInvsts = segDef.createEntryField( "invsts", "LblInvsts" );
		efInvsts.setEnabled( true );
		efInvsts.setVisible( true );
		efInvsts.setEntryRequired( false );
		// invsts and the fields after it share efActions. Each exit revalidates the source with
		// all non-blank fields up to the one left.
		efInvsts.addWidgetAction(efActions );
		
		
		efLotnum = segDef.createEntryField( "lotnum", "LblLotnum" );
		efLotnum.setEnabled( true );
		efLotnum.setVisible( true );
		efLotnum.setEntryRequired( false );
		efLotnum.addWidgetAction( efActions );
		
		efSupLotnum = segDef.createEntryField( "sup_lotnum", "LblSup_lotnum" );
		efSupLotnum.setEnabled( true );
		efSupLotnum.setVisible( true );
		efSupLotnum.setEntryRequired( false );
		efSupLotnum.addWidgetAction( efActions );
		
		efOrgcod = segDef.createEntryField( "orgcod", "LblOrgcod" );
		efOrgcod.setEnabled( true );
		efOrgcod.setVisible( true );
		efOrgcod.setEntryRequired( false );
		efOrgcod.addWidgetAction( efActions );
		
		efRevlvl = segDef.createEntryField( "revlvl", "LblRevlvl" );
		efRevlvl.setEnabled( true );
		efRevlvl.setVisible( true );
		efRevlvl.setEntryRequired( false );
		efRevlvl.addWidgetAction( efActions );
		
		
		efManDte = segDef.createEntryField( "mandte", "LblManDte" );
		efManDte.setEnabled( true );
		efManDte.setVisible( true );
		efManDte.setEntryRequired( false );
		efManDte.addWidgetAction( efActions );
		
		efExpireDte = segDef.createEntryField( "expire_dte", "LblExpireDte" );
		efExpireDte.setEnabled( true );
		efExpireDte.setVisible( true );
		efExpireDte.setEntryRequired( false );
		efExpireDte.addWidgetAction( efActions );
		
		efSupnum = segDef.createEntryField( "supnum", "LblSupnum" );
		efSupnum.setEnabled( true );
		efSupnum.setVisible( true );
		efSupnum.setEntryRequired( false );
		efSupnum.addWidgetAction( efActions );
		
		efUntqty = segDef.createEntryField( "untqty", "LblUntqty" );
		efUntqty.setEnabled( true );
		efUntqty.setVisible( true );
		efUntqty.setEntryRequired( false );
		// UntqtyActions enables the quantity capture key while the field has focus and validates
		// the quantity on exit.
		actUntqty = new UntqtyActions();
		efUntqty.addWidgetAction( actUntqty );
		
		// uomcod is created without a label id and as entry-required. UomCodActions converts the
		// entered quantity when the field is left.
		efUomCod = segDef.createEntryField( "uomcod" );
		efUomCod.setEnabled( true );
		efUomCod.setVisible( true );
		efUomCod.setEntryRequired( true );
		actUomCod = new UomCodActions();
		efUomCod.addWidgetAction( actUomCod );
		
				
		// catch_qty starts visible here, but onFormEntry hides it again. It reappears only for
		// partial moves with catch code "R".
		efCatchQty = segDef.createEntryField( "catch_qty", "LblCatchQty" );
		efCatchQty.setEnabled( true );
		efCatchQty.setVisible( true );
		efCatchQty.setEntryRequired( false );
		actCatchQty = new CatchQtyActions();
		efCatchQty.addWidgetAction( actCatchQty );
				
		// dst_id starts optional. onFormEntry hides it or makes it required depending on the menu
		// option and the valsscclod and xferdstid policies.
		efDstId = segDef.createEntryField( "dst_id", "LblDstid" );
		efDstId.setEnabled( true );
		efDstId.setVisible( true );
		efDstId.setEntryRequired( false );
		actDstId = new DstIdActions();
		efDstId.addWidgetAction( actDstId );

		// prevForm is hidden; onFormEntry and loadFromResults compare its text with THRESH_SPLIT.
		efPrevform                         = segDef.createEntryField( "prevForm" );
		efPrevform.setVisible( false );

		efPrtnumInd = segDef.createEntryField("PrtnumInd");
		efPrtnumInd.setEnabled( false );
		efPrtnumInd.setVisible( false );
		// The "*" stays in the field text, and only its visibility changes, through
		// setPrtnumIndicator.
		efPrtnumInd.setText("*");


		// Read once here, so the stranded-location check keeps this value for the life of the
		// form.
		whId = display.getVariable("global.wh_id");
		// Each command follows the same steps: create, hide, bind to the form, then bind to its
		// key constant. The handlers later switch visibility or enablement.
		cmdFkeyItmDtl = new FkeyItmDtlCommand();
		cmdFkeyItmDtl.setVisible( false );
		frmMain.bind( cmdFkeyItmDtl );
		cmdFkeyItmDtl.bind( WMDConstants.VK_FKEY_ITMDTL );
		
		cmdFkeyDone = new FkeyDoneCommand();
		cmdFkeyDone.setVisible(false);
		frmMain.bind(cmdFkeyDone);
		cmdFkeyDone.bind(WMDConstants.VK_FKEY_DONE);
		
		// The form's default cancel command is unbound. FkeyBackCommand, bound next, releases
		// carrier move assignments for a scanned load before calling formBack.
		frmMain.unbind(frmMain.getCancelCommand());
		
		cmdFkeyBack = new FkeyBackCommand();
		cmdFkeyBack.setVisible( false );
		frmMain.bind( cmdFkeyBack );
		cmdFkeyBack.bind( MtfConstants.VK_FKEY_BACK );
		
		cmdFkeyDepMode =new FkeyDepModeCommand();
		cmdFkeyDepMode.setVisible( false );
		frmMain.bind( cmdFkeyDepMode );
		cmdFkeyDepMode.bind( WMDConstants.VK_FKEY_DEP_MODE);
		
		cmdFkeyHold = new FkeyHoldCommand();
		cmdFkeyHold.setVisible( false );
		frmMain.bind( cmdFkeyHold );
		cmdFkeyHold.bind( WMDConstants.VK_FKEY_HOLD);
		
		// The quantity capture key starts disabled and hidden. The quantity and unit fields enable
		// it on entry and disable it on exit.
		cmdFkeyQtyCapture = new FkeyUoMCommand();
		cmdFkeyQtyCapture.setEnabled(false);
		cmdFkeyQtyCapture.setVisible(false);
		frmMain.bind(cmdFkeyQtyCapture);
		cmdFkeyQtyCapture.bind(WMDConstants.VK_FKEY_UOM);
		
		// Both flags are set to false again here, the same values their declarations give them.
		isUdiaCaptureNeeded = false;
		isStageTransfer=false;
    }


    /**
     * Opens CATCH_QTY_CAP as soon as the catch quantity field gets focus. All CATCH_QTY_CAP
     * display variables are set before its form logic is created and run.
     */
    private class CatchQtyActions extends CWidgetActionAdapter {
        @Override
        public boolean onFieldEntry(IInteractiveWidget ef) throws Exception {
            AFormLogic newFrm = null;
            // Part, client and quantities come from the UNDIR_TRANSFER display variables, while
            // the capture unit is read straight from efUomCod.
            display.setVariable("CATCH_QTY_CAP.prt_client_id", display
                    .getVariable("UNDIR_TRANSFER.prt_client_id"));
            display.setVariable("CATCH_QTY_CAP.prtnum", display
                    .getVariable("UNDIR_TRANSFER.prtnum"));
            // current_num starts at "1" and barcod_flg at "0" on every entry.
            display.setVariable("CATCH_QTY_CAP.current_num", "1");
            display.setVariable("CATCH_QTY_CAP.barcod_flg", "0");
            display.setVariable("CATCH_QTY_CAP.untqty", display
                    .getVariable("UNDIR_TRANSFER.untqty"));
            display.setVariable("CATCH_QTY_CAP.capuom", efUomCod.getText());
            // totqty gets the same UNDIR_TRANSFER.untqty value that untqty got above.
            display.setVariable("CATCH_QTY_CAP.totqty", display
                    .getVariable("UNDIR_TRANSFER.untqty"));
            // orig_frm names this form as the caller of the capture form.
            display.setVariable("CATCH_QTY_CAP.orig_frm", "UNDIR_TRANSFER");

            // show catch quantity capture form
            newFrm = display.createFormLogic("CATCH_QTY_CAP",
                                             MtfConstants.EFlow.SHOW_FORM);
            // Nothing is read back after the capture form returns, and the field entry proceeds by
            // returning true.
            newFrm.run();
            return true;

        }

    }
    /**
     * Set by FkeyUoMCommand after QUANTITY_CAPTURE returns. onFormExit reads it to use efTotEntqty
     * rather than efUntqty as srcqty, then resets it.
     */
    private boolean             flagForQtyCapture   = false;

    @Override
    public void run() throws XInvalidState, XInvalidRequest, XInvalidArg,
        XFailedRequest, XFormAlreadyOnStack {
        // Hands control to the framework. interact shows the form, and the actions and commands
        // registered in the constructor do the rest.
        frmMain.interact();
    }

    private class FkeyBackCommand extends ACommand {
        private static final long serialVersionUID = 0L;

        public FkeyBackCommand() {
            // Registers the command with its identifiers and the key character '1'.
            super("cmdFkeyBack", "FkeyBack", "lblFkeyBack", '1');
        }

        @Override
        public void execute(IContainer _container) throws XFormAlreadyOnStack {
            // if this is not a directed move and a load has been scanned
            // release the carrier assignment
            if (display.getVariable("global.directed_mode").equals("N")
                && efSrcLodnum.getText() != null
                && efSrcLodnum.getText().trim().length() > 0) {
                try {
                    // Releases carrier move assignments only in undirected mode and only when a
                    // load was scanned. The three null arguments are passed as they stand, with
                    // the trimmed load and the warehouse last.
                    CCarMovMaxUsers.removeCarrierMoveAssignments(session,
                                                                 display
                                                                     .getVariable("global.devcod"),
                                                                 display
                                                                     .getVariable("global.usr_id"),
                                                                 null,
                                                                 null,
                                                                 null,
                                                                 efSrcLodnum.getText()
                                                                     .trim(),
                                                                 display
                                                                     .getVariable("global.wh_id"));
                }
                catch (MocaException e) {
                    // A failed release only beeps and shows the error; the command still goes back
                    // to the previous form afterwards.
                    UndirTransfer.this.display.beep();
                    frmMain.displayErrorMessage();
                }

            }
            // return to the previous form
            frmMain.formBack();
        }
    }

    private class FkeyDepModeCommand extends ACommand {
        private static final long serialVersionUID = 0L;

        public FkeyDepModeCommand() {
            // Registers the deposit mode toggle with key character '8'.
            super("cmdFkeyDepMode", "FkeyDepMode", "lblFkeyDepMode", '8');
        }

        @Override
        public void execute(IContainer _container) {
            // toggle between the transfer and merge deposit modes, updating
            // both the displayed mode label and the merge flag
            if (CMtfUtil.verify(efMergeondep.getText(), "1") == 1) {
                efDepMode.setText(display
                    .getVariable("INIT_POLICIES.lblxfrmod"));
                efMergeondep.setText("0");
            }
            else if (CMtfUtil.verify(efMergeondep.getText(), "1") == 0) {
                // The merge branch: a flag that does not verify as "1" becomes "1", and the label
                // switches to lblmrgmod.
                efDepMode.setText(display
                    .getVariable("INIT_POLICIES.lblmrgmod"));
                efMergeondep.setText("1");
            }
        }
    }

    private class FkeyDoneCommand extends ACommand {
        private static final long serialVersionUID = 0L;

        public FkeyDoneCommand() {
            // Registers the Done command with key character '6'.
            super("cmdFkeyDone", "FkeyDone", "lblFkeyDone", '6');

        }

        @Override
        public void execute(IContainer _container)
            throws NullPointerException, ClassNotFoundException,
            XFormAlreadyOnStack, XInvalidState, XInvalidRequest, XInvalidArg,
            XFailedRequest, MocaException {

            AFormLogic newFrm = null;
            // The initial global results are replaced before use. rs is set to null inside the
            // try, so a failed command leaves it null.
            MocaResults rs = session.getGlobalMocaResults();
            int retStatus = 0;

            try {
                rs = null;
                retStatus = 0;
                // get the next rf asset waiting for deposit
                rs = session.executeDSQL(("get rf next asset for deposit "
                    + "where devcod = '"
                    + escapeQuotes(display.getVariable("global.devcod"))
                    + "'" + "   and wh_id = '"
                    + escapeQuotes(display.getVariable("global.wh_id")) + "' "
                    + "catch(-1403) "));
            }
            catch (MocaException e) {
                // The command's error code decides between opening the deposit form and beeping
                // with the error message.
                retStatus = e.getErrorCode();
            }
            // With no error, CMtfUtil.getResults gives a second status, and DEPOSIT_ASSET runs
            // only if that is also 0. prevForm tells the deposit form that it was called from
            // here.
            if (retStatus == 0) {
                if (rs != null && retStatus == 0) {
                    retStatus = CMtfUtil.getResults(display);
                    rs = session.getGlobalMocaResults();
                }
                if (retStatus == 0) {
                    display.setVariable("DEPOSIT_ASSET.prevForm",
                                        "UNDIR_TRANSFER");
                    newFrm = display.createFormLogic("DEPOSIT_ASSET");
                    newFrm.run();
                }
            }
            else if (retStatus != 0) {
                // A failed lookup beeps and shows the error, but the label or split step below
                // still runs.
                UndirTransfer.this.display.beep();
                frmMain.displayErrorMessage();
            }

            // Whatever the deposit step did, the command goes on by policy. xferlabelload "1" runs
            // LABEL_LOAD; "0" clears the split form's load and runs LOAD_SPLIT_DISPLAY with
            // InitialRun and FlowToDeposit both "1".
            if (CMtfUtil.verify(display
                .getVariable("INIT_POLICIES.xferlabelload"), "1") == 1) {
                newFrm = display.createFormLogic("LABEL_LOAD");
                newFrm.run();
            }
            else if (CMtfUtil.verify(display
                .getVariable("INIT_POLICIES.xferlabelload"), "1") == 0) {

                // The split form's lodnum is cleared and its caller and flags are set before its
                // form logic is created.
                display.clearField("LOAD_SPLIT_DISPLAY.lodnum");
                display.setVariable("LOAD_SPLIT_DISPLAY.prvfrm",
                                    "UNDIR_TRANSFER");
                display.setVariable("LOAD_SPLIT_DISPLAY.InitialRun", "1");
                display.setVariable("LOAD_SPLIT_DISPLAY.FlowToDeposit", "1");
                newFrm = display.createFormLogic("LOAD_SPLIT_DISPLAY");
                newFrm.run();
            }
        }
    }

    private class FkeyHoldCommand extends ACommand {
        private static final long serialVersionUID = 0L;

        public FkeyHoldCommand() {
            // Registers the hold command with key character '4'.
            super("cmdFkeyHold", "FkeyHold", "lblFkeyHold", '4');
        }

        @Override
        public void execute(IContainer _container)
            throws NullPointerException, ClassNotFoundException,
            XFormAlreadyOnStack, XInvalidState, XInvalidRequest, XInvalidArg,
            XFailedRequest, MocaException {
            // show the hold detail screen for the scanned source id
            AFormLogic newFrm = null;
            // Passes the scanned source id as HOLD_DETAIL.invtid, the same key loadInfo uses when
            // it opens the hold detail on its own.
            display.setVariable("HOLD_DETAIL.invtid", efSrcId.getText());
            newFrm = display.createFormLogic("HOLD_DETAIL", MtfConstants.EFlow.SHOW_FORM);
            newFrm.run();
        }
    }

    private class FkeyItmDtlCommand extends ACommand {
        private static final long serialVersionUID = 0L;

        public FkeyItmDtlCommand() {
            // Registers the item detail command with key character '2'.
            super("cmdFkeyItmDtl", "FkeyItmDtl", "lblFkeyItmDtl", '2');
        }

        @Override
        public void execute(IContainer _container)
            throws NullPointerException, ClassNotFoundException,
            XFormAlreadyOnStack, XInvalidState, XInvalidRequest, XInvalidArg,
            XFailedRequest, MocaException {
            // show the item detail screen for the item number on this screen
            AFormLogic newForm = display.createFormLogic("ITEM_DETAIL");
            // The ITEM_DETAIL form logic is created before these variables are set; run comes only
            // after both are in place.
            display.setVariable("ITEM_DETAIL.prt_num", efPrtnum.getText());
            display.setVariable("ITEM_DETAIL.prt_client_id", efPrtClientId
                .getText());
            newForm.run();
        }
    }

    private class FkeyUoMCommand extends ACommand {
        private static final long serialVersionUID = 0L;

        public FkeyUoMCommand() {
            // Key character '9'; the identifier is cmdFkeyQtyCapture and the label is
            // lblFkeyQuantityCapture.
            super("cmdFkeyQtyCapture", "FkeyUoM", "lblFkeyQuantityCapture",
                '9');
        }

        /**
         * Copies the unit, quantity and footprint code left by QUANTITY_CAPTURE into the fields.
         * It also raises flagForQtyCapture, which onFormExit reads when choosing srcqty.
         */
        private void setFieldsFromQuantityCapture() {
            flagForQtyCapture = true;
            efUomCod.setText(display.getVariable("QUANTITY_CAPTURE.retuomcod"));
            efUntqty.setText(display.getVariable("QUANTITY_CAPTURE.retuntqty"));
            efFtpcod.setText(display.getVariable("QUANTITY_CAPTURE.ftpcod"));
        }

        @Override
        public void execute(IContainer container)
            throws NullPointerException, ClassNotFoundException,
            XFormAlreadyOnStack, XInvalidState, XInvalidRequest, XInvalidArg,
            XFailedRequest, MocaException {
            // set up the screen vars, then create the form and fill in
            // the returned values
            AFormLogic newFrm = null;
            // The initial global results are replaced by the lookup below.
            MocaResults rsLodStoloc = session.getGlobalMocaResults();

            try {
                // quote-escape the scanned id before putting it into the SQL text
                String srcId = escapeQuotes(efSrcId.getText());
                // Finds the load and location for the scanned id, which may be either a load or a
                // sub. rownum < 2 limits the result to one row, and both ids are quote-doubled
                // into the bracketed SQL.
                rsLodStoloc = session.executeDSQL(("[select invlod.lodnum, "
                    + "        invlod.stoloc     " + "from invlod    "
                    + "join invsub      on invlod.lodnum = invsub.lodnum   "
                    + "where (invlod.lodnum = '" + srcId + "' "
                    + "     or invsub.subnum = '" + srcId + "') "
                    + "    and invlod.wh_id = '"
                    + escapeQuotes(display.getVariable("global.wh_id")) + "' "
                    + "    and rownum < 2 ]"));
                rsLodStoloc.next();
                // lodnum and stoloc from the first row become the capture form's context.
                display.setVariable("QUANTITY_CAPTURE.lodnum", rsLodStoloc
                    .getString("lodnum"));
                display.setVariable("QUANTITY_CAPTURE.stoloc", rsLodStoloc
                    .getString("stoloc"));
            }
            catch (MocaException e) {
                // lookup failures leave lodnum and stoloc empty
                display.setVariable("QUANTITY_CAPTURE.lodnum", "");
                // Any lookup error leaves both context values empty, and the capture form still
                // runs.
                display.setVariable("QUANTITY_CAPTURE.stoloc", "");
            }
            // The current part, client, unit and quantity are passed, with the unit and quantity
            // also sent as the temp values the capture form starts from.
            display.setVariable("QUANTITY_CAPTURE.prtnum", efPrtnum.getText());
            display.setVariable("QUANTITY_CAPTURE.prt_client_id",
                                efPrtClientId.getText());
            display.setVariable("QUANTITY_CAPTURE.uomcod", efUomCod.getText());
            display.setVariable("QUANTITY_CAPTURE.tempqty", efUntqty.getText());
            display.setVariable("QUANTITY_CAPTURE.tempuomcod", efUomCod
                .getText());
            newFrm = display.createFormLogic("QUANTITY_CAPTURE",
                                             MtfConstants.EFlow.SHOW_FORM);
            // run returns when the capture form finishes, and its results are copied back right
            // away.
            newFrm.run();
            setFieldsFromQuantityCapture();
        }
    }

    private static String escapeQuotes(String value) {
        // Doubles each single quote so the value stays inside one quoted literal; for example,
        // AB'C becomes AB''C. null is returned as null, which string concatenation then writes as
        // the text null.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Shows the "*" indicator when the part number has more characters than getWidth reports, for
     * example a 20-character part in a field of width 15; otherwise it hides the indicator.
     */
    private void setPrtnumIndicator() {
        // if the part number is longer than the field width, show the
        // indicator, otherwise hide it
        if (efPrtnum.getText().length() > (efPrtnum.getWidth())) {
            efPrtnumInd.setVisible(true);
        }
        else {
            efPrtnumInd.setVisible(false);
        }

    }
    
    /**
     * Answer to the dlgNewInvtidLvl prompt ("L", "S" or "C"), or null when no prompt was given.
     * DstIdActions resets it on every exit, and onFormExit reads it to decide the phyflg clause.
     */
    public String respLodlvl;
    
    /**
     * Doubles single quotes so the value stays a single quoted literal
     * inside a command.
     */
    private static String quoteLiteral(String value)
    {
        // Same quote doubling as escapeQuotes; DstIdActions uses it.
        return value == null ? null : value.replace("'", "''");
    }
    
    //////////////////////////////////////////////////////////////////////////
    // Entry Field action classes
    //////////////////////////////////////////////////////////////////////////
    private class DstIdActions extends CWidgetActionAdapter
    {
        /**
         * Validates and classifies the scanned destination. A non-blank id gets a hop check and is
         * translated. An id that does not translate is tried as a serialized asset and otherwise
         * becomes a new load or sub. A translated id passes staging, partial-location, trailer,
         * logical-location, stranded-location and incomplete-trailer checks, and a full-location
         * warning follows. A blank id on an asset move targets the device.
         */
        public boolean onFieldExit(IInteractiveWidget widget)
            throws Exception
        {
            // newFrm is used only when the asset identification form has to run.
            AFormLogic newFrm = null;
            // rs is reassigned by each command below, and retStatus carries each command's error
            // code into the test that follows it.
            MocaResults rs = session.getGlobalMocaResults();
            // MOCA error code
            int retStatus = 0;
            // Set the value of the rf destination to true to use elsewhere
            // within this form
            efRfdestflg.setText("1");
            
            // Clear the col/sto/lod/sub values
            efDstColnam.clear();
            // The destination columns are cleared on every exit, so values from an earlier
            // destination cannot reach the move command.
            efDstStoloc.clear();
            efDstLodnum.clear();
            efDstSubnum.clear();
            // Cleared so that onFormExit's phyflg clause reflects only the answer given for this
            // destination.
            respLodlvl = null;

            // Clear the label's load: LABEL_LOAD takes the load the move puts on the device (lbl_lodnum)
            display.clearField("LABEL_LOAD.lodnum");
            
            // Go through the destination processing when CMtfUtil.length
            // reports 1 for the destination id field.
            if (CMtfUtil.length(efDstId) == 1)
            {
                // Verify that the loads taking part in the consolidation
                // are not part of different hops.
                try
                {
                    // Checks that the source and destination loads can be consolidated. A totHop
                    // of 1 means they belong to different hops, and the scan is refused.
                    rs = session.executeDSQL(
                        " validate rf loads for consolidation" +
                        "   where srcId ='" +
                        quoteLiteral(efSrcId.getText()) +
                        "'" +
                        "    and dstId ='"+
                        quoteLiteral(efDstId.getText()) +
                        "'" +
                        "    and wh_id ='" +
                        quoteLiteral(display.getVariable("global.wh_id")) + "'");
                    rs.next();
                }
                catch (MocaException e)
                {
                    // An error from the hop check only skips the totHop test; the translation
                    // below still runs.
                    retStatus = e.getErrorCode();
                }
                if (retStatus == 0)
                {
                    if (rs.getInt("totHop") == 1)
                    {
                        display.beep();
                        frmMain.promptMessageAnyKey("errLoadsArePartOfDiffHops");
                        // Returns false with the refused destination still in the field.
                        return false;
                    }
                }
                // Translate the destination id into an inventory identifier.
                try
                {
                    // rs is reset so that a failed translation leaves it null.
                    rs = null;
                    retStatus = 0;
                    rs = session.executeDSQL(
                        "get translated inventory identifier where id = '" +
                        quoteLiteral(efDstId.getText()) +
                        "'" +
                        "   and wh_id = '" +
                        quoteLiteral(display.getVariable("global.wh_id")) + "'");
                }
                catch (MocaException e)
                {
                    // The error code picks the branch below: the invalid-identifier code, another
                    // error, or success.
                    retStatus = e.getErrorCode();
                }
                // Error 10323: the id could not be translated, so it is
                // handled as a new destination or a serialized asset.
                if (retStatus == WMDErrors.eINT_INVALID_INVENTORY_IDENTIFIER)
                {
                    // An asset move cannot go to an id that did not translate, so the user must
                    // re-enter.
                    if (CMtfUtil.verify(efAssetMove.getText(), "1") == 1)
                    {
                        display.beep();
                        frmMain.promptMessageAnyKey("errInvalidDestination");
                        return CMtfUtil.reenter("");
                    }

                    // Validate the destination id.  The destination could be
                    // a serialized asset.
                    try
                    {
                        rs = null;
                        retStatus = 0;
                        // The untranslated id may be a serialized asset, so it is looked up by
                        // asset id.
                        rs = session.executeDSQL(
                            "list serialized assets where asset_id = '" +
                            quoteLiteral(efDstId.getText()) +
                            "'" +
                            "   and wh_id = '" +
                            quoteLiteral(display.getVariable("global.wh_id")) + "'");
                    }
                    catch (MocaException e)
                    {
                        // When no serialized asset matches, the error code skips the asset branch
                        // and the new-id prompt follows.
                        retStatus = e.getErrorCode();
                    }
                    if (retStatus == 0)
                    {
                        // The allowablity to select serialized asset
                        // destinations needs to be depenedent upon the value
                        // of the partial flag.  If this value is 1 (a complete
                        // transfer) don't allow serialized asset destinations.
                        if (CMtfUtil.verify(efPartialflg.getText(), "0") == 0)
                        {
                            // Reached when efPartialflg does not verify as "0"; a serialized asset
                            // destination is refused.
                            display.beep();
                            frmMain.promptMessageAnyKey("errInvalidDestination");
                            return CMtfUtil.reenter("");
                        }
                        // Inside this branch retStatus is already 0, so only rs decides whether
                        // the results are fetched.
                        if (rs != null && retStatus == 0)
                        {
                            retStatus = CMtfUtil.getResults(display);
                            rs = session.getGlobalMocaResults();
                        }
                        // The asset id comes from the results. Once it is set, the length test
                        // below skips the new-id prompt.
                        efDstAssetId.setText(
                            CMtfUtil.getValue(rs, "asset_id"));
                        // If the asset has been scanned into the efDstId,
                        // move that asset to the destination location
                        efAssetMove.setText("1");
                    }
                    // No asset matched, so the id is treated as a new inventory identifier and the
                    // user chooses its level.
                    if (CMtfUtil.length(efDstAssetId) == 0)
                    {
                        // Prompt the user for the level of the new
                        // inventory identifier
                        respLodlvl =
                            frmMain.promptMessage("dlgNewInvtidLvl", "L|S|C");
                        // C cancels the new destination, and the user re-enters the id.
                        if (respLodlvl.equals("C"))
                        {
                            return CMtfUtil.reenter("");
                        }
                        else
                        {
                            // Set the variables appropriately
                            efNewdst.setText("1");
                            // Both L and S answers mark the destination as new, with the rf
                            // destination flag "1".
                            efRfdestflg.setText("1");
                            // Two choices - load or sub
                            if (respLodlvl.equals("L"))
                            {
                                // create a new load number
                                efDstColnam.setText("lodnum");
                                // For a new load, the scanned id becomes the destination load
                                // number and any sub number is cleared.
                                efDstLodnum.setText(efDstId.getText());
                                efDstSubnum.clear();
                                // prompt for identification if that is the
                                // setting in the policies
                                if (CMtfUtil.verify(
                                    display.getVariable(
                                        "INIT_POLICIES." +
                                        "inventory_asset_cat_enabled"), "0") == 0)
                                {
                                    // ASSET_IDENTIFY gets mode IA plus the current asset type and
                                    // client. Afterwards, the values it leaves in its own display
                                    // variables and in the CAPTURE_SER_ASSET_INFORMATION ones are
                                    // copied into the hidden asset fields.
                                    display.setVariable("ASSET_IDENTIFY.mode",
                                        "IA");
                                    display.setVariable("ASSET_IDENTIFY.asset_typ",
                                        efDstAssetTyp.getText());
                                    display.setVariable(
                                        "ASSET_IDENTIFY.client_id",
                                        efPrtClientId.getText());
                                    
                                    newFrm = display.createFormLogic(
                                        "ASSET_IDENTIFY",
                                        MtfConstants.EFlow.SHOW_FORM);
                                    // Runs the identification form; the reads below happen after
                                    // it returns.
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
                                    // Serial asset details are read from the
                                    // CAPTURE_SER_ASSET_INFORMATION variables rather than from
                                    // ASSET_IDENTIFY.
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
                                    // The new load number also becomes the asset number sent to
                                    // create inventory asset at form exit.
                                    efAssetNum.setText(efDstLodnum.getText());
                                    // clear out the display variables
                                    display.clearField(
                                        "ASSET_IDENTIFY.asset_typ");
                                    // The copied display variables are cleared so the next
                                    // identification starts from empty values.
                                    display.clearField(
                                        "ASSET_IDENTIFY.src_adr_id");
                                    display.clearField(
                                        "ASSET_IDENTIFY.asset_stat");
                                    display.clearField(
                                        "ASSET_IDENTIFY.client_id");
                                    display.clearField(
                                        "ASSET_IDENTIFY.idnqty");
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
                                // Validate newly generated load number if
                                // this is controled by policy.  This must
                                // occur after the asset identification
                                // takes place because the load indicator may
                                // not necessarily be equal to the id value
                                // that is transmitted into the new destination.
                                if (CMtfUtil.verify(
                                    display.getVariable("INIT_POLICIES." +
                                        "valsscclod"), "1") == 1)
                                {
                                    // Runs only when valsscclod verifies as "1". It follows
                                    // identification because efDstLodnum is the number that gets
                                    // checked.
                                    try
                                    {
                                        rs = null;
                                        retStatus = 0;
                                        rs = session.executeDSQL(
                                            "validate new load number " +
                                            "where lodnum = '" +
                                            quoteLiteral(efDstLodnum.getText()) +
                                            "'" +
                                            " and wh_id = '" +
                                            quoteLiteral(display.getVariable("global.wh_id")) +
                                             "'");
                                    }
                                    catch (MocaException e)
                                    {
                                        // A rejected load number shows the server error, clears
                                        // the destination and asks for re-entry.
                                        frmMain.displayErrorMessage();
                                        display.beep();
                                        efDstId.clear();
                                        return CMtfUtil.reenter("");
                                    }
                                }
                            }
                            else if (!(respLodlvl.equals("L")))
                            {
                                // create a new sub number
                                efDstColnam.setText("subnum");
                                // Any answer other than C and L, such as S, makes the id a new sub
                                // number and clears the destination load.
                                efDstSubnum.setText(efDstId.getText());
                                efDstLodnum.clear();
                            }
                        }
                    }
                }
                else
                {
                    if (retStatus != 0)
                    {
                        // Any translation error other than the invalid-identifier code beeps,
                        // shows the server message and re-enters.
                        display.beep();
                        frmMain.displayErrorMessage();
                        return CMtfUtil.reenter("");
                    }
                    if (retStatus == 0)
                    {
                        if (rs != null && retStatus == 0)
                        {
                            retStatus = CMtfUtil.getResults(display);
                            rs = session.getGlobalMocaResults();
                        }
                        // The translated id is split into its column name and the location, load
                        // and sub it resolves to.
                        efDstColnam.setText(CMtfUtil.getValue(rs, "colnam"));
                        efDstStoloc.setText(CMtfUtil.getValue(rs, "stoloc"));
                        efDstLodnum.setText(CMtfUtil.getValue(rs, "lodnum"));
                        efDstSubnum.setText(CMtfUtil.getValue(rs, "subnum"));
                        // Refuses moving inventory onto itself: the same column name and the same
                        // scanned text for source and destination, for example one load id scanned
                        // twice.
                        if (efSrcColnam.getText().equals(efDstColnam.getText()) &&
                            efSrcId.getText().equals(efDstId.getText()))
                        {
                            display.beep();
                            frmMain.promptMessageAnyKey("errDstIdSameSrcId");
                            return false;
                        }
                        else
                        {
                            // Only a location, load or sub can be a destination; any other column
                            // name is refused.
                            if (CMtfUtil.verify(efDstColnam.getText(), "stoloc") ==
                                0 &&
                                CMtfUtil.verify(efDstColnam.getText(), "lodnum") ==
                                    0 &&
                                CMtfUtil.verify(efDstColnam.getText(), "subnum") ==
                                    0)
                            {
                                display.beep();
                                frmMain.promptMessageAnyKey("errInvalidDestination");
                                return CMtfUtil.reenter("");
                            }
                            // If moving both the asset and load (or sub) or moving
                            // the asset only
                            if (CMtfUtil.verify(efAssetMove.getText(), "1") == 1)
                            {
                                // The asset can only be moved to a location
                                if (CMtfUtil.verify(efDstColnam.getText(),
                                    "stoloc") == 0)
                                {
                                    // prompt an error message
                                    display.beep();
                                    // An asset move to a load or sub is refused, because only a
                                    // location is accepted.
                                    frmMain.promptMessageAnyKey("errInvalidDestination");
                                    return CMtfUtil.reenter("");
                                }
                                else
                                {
                                    // The destination location becomes the asset destination id.
                                    efDstAssetId.setText(efDstStoloc.getText());
                                }
                            }
                            // For a stage transfer, the destination location's area must have
                            // stgflg "1". No matching row lets the check pass, and a command error
                            // is rethrown to the framework.
                            if (isStageTransfer)
                            {
                                // validate the location being selected is a
                                // staging area
                                try
                                {
                                    rs = null;
                                    rs = session.executeCommand(
                                        "[select stgflg " +
                                        "  from aremst " +
                                        " where wh_id =  '" +
                                        quoteLiteral(display.getVariable("global.wh_id")) +
                                        "'" +
                                        "    and arecod = (select arecod " +
                                        "                    from locmst " +
                                        "                   where stoloc = '" +
                                        quoteLiteral(efDstStoloc.getText()) +
                                        "'" +
                                        "                     and wh_id = '" +
                                        quoteLiteral(display.getVariable("global.wh_id")) + "')]");
                                }
                                catch (MocaException e)
                                {
                                    throw e;
                                }
                                if (rs != null)
                                {
                                    if (rs.next())
                                    {
                                        // Make sure that the location is a staging
                                        // location
                                        if (!rs.getString("stgflg").equals("1"))
                                        {
                                            // prompt and error message then re-enter
                                            // the field
                                            display.beep();
                                            frmMain.promptMessageAnyKey("err10437");
                                            return CMtfUtil.reenter("");
                                        }
                                    }
                                }
                            }
                            try
                            {
                                rs = null;
                                retStatus = 0;
                                // Counts inventory rows, joining load, sub and detail, at the
                                // location named by the scanned destination id.
                                rs = session.executeDSQL(
                                    " [select count(*) numLods " +
                                    "    from invlod, " +
                                    "         invsub, " +
                                    "         invdtl " +
                                    "    where invlod.lodnum = invsub.lodnum " +
                                    "     and invsub.subnum = invdtl.subnum " +
                                    "     and invlod.stoloc = '" +
                                    quoteLiteral(efDstId.getText()) +
                                    "'" +
                                    "     and wh_id = '" +
                                    quoteLiteral(display.getVariable("global.wh_id")) + "']"
                                );
                            }
                            catch (MocaException e)
                            {
                                retStatus = e.getErrorCode();
                            }
                            // Example: numLods is 3, the destination location equals the source
                            // location, and 4 units are entered against 10 at the source. This
                            // partial move back into a multi-record location is refused and the
                            // destination is cleared.
                            if (rs.next())
                            {
                                // Reject a partial quantity transferred back to the
                                // source location when it holds more than one
                                // inventory record
                                if (Double.parseDouble(rs.getString("numLods")) > 1 &&
                                    efDstStoloc.getText().equals(
                                            efSrcStoloc.getText()) &&
                                    Long.parseLong(efUntqty.getText()) <
                                    Long.parseLong(efSrcUntqty.getText()))
                                {
                                    frmMain.promptMessageAnyKey("errTranserPartialLoad");
                                    efDstId.clear();
                                    return false;
                                }
                            }
                            // If the destination is a location, translate a yard
                            // location to its trailer location
                            if (CMtfUtil.verify(efDstColnam.getText(), "stoloc") ==
                                1)
                            {
                                // validate that the trailer location is valid
                                try
                                {
                                    rs = null;
                                    retStatus = 0;
                                    // Translates a yard location with trailer code STO and
                                    // shp_dck_flg 1. On success the destination id is replaced
                                    // with the trailer location; on failure it stays as scanned.
                                    rs = session.executeDSQL(
                                        "translate yard location to trailer location" +
                                        "    where stoloc = '" +
                                        quoteLiteral(efDstStoloc.getText()) +
                                        "'" +
                                        "      and wh_id  = '" +
                                        quoteLiteral(display.getVariable("global.wh_id")) + "'" +
                                        "      and trlr_cod = '" +
                                        "STO" +
                                        "'" +
                                        "      and shp_dck_flg = " + "1");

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
                                    efDstId.setText(CMtfUtil.getValue(rs, "stoloc"));
                                }
                            }
                            // validate the new logical location
                            try
                            {
                                rs = null;
                                retStatus = 0;
                                // The destination location must pass the logical-location
                                // validation; any error shows errLogicalLocation and re-enters.
                                rs = session.executeDSQL(
                                    "validate inventory at logical location " +
                                    "  where srcloc = '" +
                                    quoteLiteral(efDstStoloc.getText()) +
                                    "'" +
                                    "     and wh_id = '" +
                                    quoteLiteral(display.getVariable("global.wh_id")) + "'");
                            }
                            catch (MocaException e)
                            {
                                retStatus = e.getErrorCode();
                            }
                            if (retStatus != 0)
                            {
                                display.beep();
                                frmMain.promptMessageAnyKey("errLogicalLocation");
                                return CMtfUtil.reenter("");
                            }
                            // check if the new location is a stranded location
                            try
                            {
                                rs = null;
                                retStatus = 0;
                                // Checks whether the inventory could be picked from the
                                // destination. The warehouse comes from whId and the quantity from
                                // efUntqty.
                                rs = session.executeDSQL(
                                    "validate inventory pickable for area " +
                                    " where wh_id  = '" +
                                    quoteLiteral(whId) +
                                    "'" +
                                    "   and stoloc = '" +
                                    quoteLiteral(efDstStoloc.getText()) +
                                    "'" +
                                    "   and lodnum = '" +
                                    quoteLiteral(efSrcLodnum.getText()) +
                                    "'" +
                                    "   and inpqty = '" +
                                    quoteLiteral(efUntqty.getText()) +
                                    "'");
                            }
                            catch (MocaException e)
                            {
                                retStatus = e.getErrorCode();
                            }
                            if (retStatus != 0)
                            {
                                // A failed check is treated as a stranded location. The user
                                // confirms and continues, or declines (the prompt returns 0) and
                                // re-enters.
                                display.beep();
                                // a zero is returned from the prompt message if
                                // the user declines the stranded location
                                if (frmMain.promptMessageYN("dlgStrandedLoc") ==
                                    0)
                                {
                                    // if the user does not want to accept the
                                    // stranded location then reset the previous
                                    // message line and re-enter the field
                                    frmMain.resetMessageLine();
                                    return CMtfUtil.reenter("");
                                }
                            }
                            // if the efDstStoloc is a regular location
                            if (CMtfUtil.verify(efDstStoloc.getText(),
                                display.getVariable("global.devcod")) == 0)
                            {
                                // The location is not the device, so the move becomes a deposit
                                // (rfdestflg "0") to a new destination and the load and sub are
                                // cleared.
                                efNewdst.setText("1");
                                efRfdestflg.setText("0");
                                efDstLodnum.clear();
                                efDstSubnum.clear();
                            }
                            else if (CMtfUtil.verify(efDstStoloc.getText(),
                                display.getVariable("global.devcod")) == 1)
                            {
                                // The destination is the device itself, so the inventory stays
                                // there and only the sub, or the load and sub for a location scan,
                                // is cleared.
                                efNewdst.setText("0");
                                efRfdestflg.setText("1");
                                // Check to see which column was set
                                // If efDstColnam is stoloc then set the lod and sub
                                // values equal to null
                                if (CMtfUtil.verify(efDstColnam.getText(),
                                    "stoloc") == 1)
                                {
                                    efDstLodnum.clear();
                                    efDstSubnum.clear();
                                }
                                // If efDstColnam is lodnum then it doesn't really
                                // matter what goes into efDstSubnum, simply clear it
                                if (CMtfUtil.verify(efDstColnam.getText(),
                                    "lodnum") == 1)
                                {
                                    efDstSubnum.clear();
                                }
                            }

                            try
                            {
                                // The incomplete trailer workflow check runs on the final
                                // destination id; a false result or an error stops here with
                                // false.
                                if (!CNonInventoryWrkflw
                                    .chkIncTrlrWrkflwViaIdChkIgBadId(frmMain,
                                        display,
                                        session,
                                        efDstId.getText(),
                                        display.getVariable("global.wh_id")))
                                {
                                    return false;
                                }
                            }
                            catch (MocaException e)
                            {
                                frmMain.displayErrorMessage(e);
                                return false;
                            }
                        }
                    }
                }
                // Warn the user when the destination location is full
                try
                {
                    // Runs after every non-blank destination branch that did not return. A row
                    // means the location is in an area with sigflg 1 and has status F.
                    rs = null;
                    retStatus = 0;
                    rs = session.executeDSQL(
                        "[select 1 " +
                        "   from locmst, " +
                        "        aremst " +
                        "   where locmst.arecod = aremst.arecod " +
                        "   and locmst.wh_id  = aremst.wh_id " +
                        "   and aremst.sigflg = 1 " +
                        "   and locmst.stoloc = '" +
                        quoteLiteral(efDstStoloc.getText()) +
                        "'" +
                        "    and locmst.locsts = '" +
                        "F" +
                        "'" +
                        "    and locmst.wh_id  = '" +
                        quoteLiteral(display.getVariable("global.wh_id")) +
                        "']");
                }
                catch (MocaException e)
                {
                    // Errors are ignored: rs stays null, so no warning appears.
                    ;
                }
                if (!(rs == null))
                {
                    if (retStatus == 0)
                    {
                        // Only a warning, and the method still returns true. The parameter text is
                        // Loc= followed by the location.
                        frmMain.promptMessageWParms(
                            "stsLocstsFull",
                            "Loc=" + efDstStoloc.getText());
                    }
                }
            }
            else if (CMtfUtil.length(efDstId) == 0)
            {
                // A blank destination on an asset move sends the asset to the device code.
                if (CMtfUtil.verify(efAssetMove.getText(), "1") == 1)
                {
                    // Set the destination to be the device code
                    efDstAssetId.setText(display.getVariable("global.devcod"));
                }
            }
            // Reached by every path that did not refuse the destination.
            return true;
        }
    }

    /**
     * Looked up under "WMDMTF" in the session's global object map when the object is built. It
     * supplies date formatting, UDIA handling, the work queue and the receipt staging map.
     */
    public CWmdMtfUtil wmdMtf = (CWmdMtfUtil) session.getGlobalObjMap().get (
            "WMDMTF");

    private static String quoteValue(String value)
    {
        // Same quote doubling as escapeQuotes and quoteLiteral; the source handlers use it.
        return (value == null) ? null : value.replace("'", "''");
    }

    
    /**
     * Exit handler for the part number field.
     */
    private class PrtnumActions extends CWidgetActionAdapter
    {
        // ////////////////////////////////////////////////////////////////////////
        //
        // description: Without 3PL and with a part number entered, the
        // transfer source is validated; otherwise the part number indicator
        // is refreshed.
        //
        // ////////////////////////////////////////////////////////////////////////

        public boolean onFieldExit(IInteractiveWidget _ef) throws Exception
        {
            // Without is3plinstalled (verify against "Y" reports 0) and with a part number
            // present, the source is revalidated here. With the policy on, the client field's exit
            // does this once the client is known.
            if (((CMtfUtil.verify(display.getVariable("INIT_POLICIES."
                    + "is3plinstalled"), "Y") == 0)) && ((CMtfUtil.length((efPrtnum)) == 1)))
            {

                return (validateRfTransferSource(_ef));

            }

            // Calls Part Number Indicator function to display indicator
            setPrtnumIndicator();

            // When validation is skipped, the indicator is refreshed and the exit is allowed.
            return (true);
        }
    }

    
    /**
     * Exit handler for the client field.
     */
    private class PrtClientIdActions extends CWidgetActionAdapter
    {
        // ////////////////////////////////////////////////////////////////////////
        //
        // description: Validate the client for the user.
        //
        // ////////////////////////////////////////////////////////////////////////

        public boolean onFieldExit(IInteractiveWidget _ef) throws Exception
        {

            // Executing the DSQL statement named:
            // validate client for user
            int retStatus = 0;
            try
            {
                retStatus = 0;
                // The client is checked against the user and warehouse first; only the client id
                // is quote-doubled.
                session.executeDSQL("validate client for user" +
                        "   where client_id='" +
                        quoteValue(efPrtClientId.getText()) + "'" + "     and wh_id='" +
                        display.getVariable("global.wh_id") + "'" +
                        "     and usr_id='" +
                        display.getVariable("global.usr_id") + "'");
            }
            catch (MocaException e)
            {
                retStatus = e.getErrorCode();
            }
            // If there is an error, display it and return to the form with a
            // reenter status.
            if (retStatus != 0)
            {
                frmMain.displayErrorMessage();
                // A rejected client shows the error and re-enters without validating the source.
                return (CMtfUtil.reenter(""));
            }

            // On success the source is revalidated with the client included.
            return (validateRfTransferSource(_ef));

        }
    }
    
    /**
     * Loads everything about the scanned source. It translates a yard location and validates the
     * source, adding the work reference when THRESH_SPLIT is the caller. It copies the attributes
     * into fields and detects a stage transfer. It checks ASN trailer status, held inventory,
     * carrier move work, pallet control, existing picks and client access. It then sets which
     * attribute fields stay editable for a full, partial or asset move. The id is the widget just
     * left; onFormEntry passes "".
     */
    public boolean loadInfo(String id) throws Exception
    {

        // Executing the DSQL statement named:
        // translate yard location to trailer location
        AFormLogic newFrm = null;
        // rs and retStatus are reused by each command in turn.
        MocaResults rs = session.getGlobalMocaResults();
        int retStatus = 0;
        try
        {
            rs = null;
            retStatus = 0;
            // If the scanned source is a yard location, it is replaced by its trailer location; a
            // failed translation leaves the scanned text as it is.
            rs = session.executeDSQL("translate yard location to trailer location"
                    + "    where stoloc = '"
                    + quoteValue(efSrcId.getText())
                    + "'"
                    + "      and wh_id  = '"
                    + display.getVariable("global.wh_id")
                    + "'"
                    + "      and trlr_cod = '"
                    + "STO"
                    +
                    "'"
                    +
                    "      and shp_dck_flg = "
                    +
                    "1");
        }
        catch (MocaException e)
        {
            retStatus = e.getErrorCode();
        }

        if (retStatus == 0)
        {
            if (rs != null && ((retStatus == 0)))
            {

                retStatus = CMtfUtil.getResults(display);

                rs = session.getGlobalMocaResults();
            }

            // After getResults, the trailer location overwrites efSrcId.
            efSrcId.setText((CMtfUtil.getValue(rs, "stoloc")));
        }

        // Keeps the post-translation id. It is replaced later by the location or load when the
        // source column is stoloc or lodnum.
        efSrcIdTranslated.setText(efSrcId.getText());

        // Executing the DSQL statement named:
        // validate rf transfer source

        try
        {
            rs = null;
            retStatus = 0;

            // When called from THRESH_SPLIT, the work reference narrows the source lookup and the
            // supplier lot field is locked.
            if (CMtfUtil.verify(display
                    .getVariable("UNDIR_TRANSFER.prevForm"),
                    "THRESH_SPLIT") == 1)
            {

                rs = session
                        .executeDSQL("validate rf transfer source" +
                                "   where invtid = '" +
                                quoteValue(efSrcId.getText()) + "'" + "     and wrkref = '" +
                                quoteValue(efWrkref.getText()) + "'" +
                                "     and wh_id = '" +
                                display.getVariable("global.wh_id") + "'");

                efSupLotnum.setEnabled(false);

            }
            else
            {
                rs = session.executeDSQL("validate rf transfer source" +
                        "   where invtid = '" +
                        quoteValue(efSrcId.getText()) + "'" + "     and wh_id = '" +
                        display.getVariable("global.wh_id") + "'");

            }
        }
        catch (MocaException e)
        {
            retStatus = e.getErrorCode();
        }
        // If there is an error, display it and return to the form with a
        // reenter status.
        if (retStatus != 0)
        {
            display.beep();
            frmMain.displayErrorMessage();
            // A rejected source beeps, shows the error and re-enters the source field.
            return (CMtfUtil.reenter(""));
        }
        if (rs != null && ((retStatus == 0)))
        {

            // getResults loads the validated row, whose columns fill the fields below.
            retStatus = CMtfUtil.getResults(display);

            rs = session.getGlobalMocaResults();
        }

        // Stop when the identifier fails the incomplete trailer workflow check
        try
        {
            // The source id must pass the incomplete trailer workflow check; a false result or an
            // error ends the lookup with false.
            if (!CNonInventoryWrkflw.chkIncTrlrWrkflwViaIdChkIgBadId(
                    frmMain,
                    display,
                    session,
                    efSrcId.getText(),
                    display.getVariable("global.wh_id")))
            {
                return false;
            }
        }
        catch (MocaException e)
        {
            frmMain.displayErrorMessage(e);
            return false;
        }

        // Copies the source attributes, using getValue for most columns and getString directly for
        // a few.
        efSrcColnam.setText((CMtfUtil.getValue(rs, "colnam")));
        efSrcBldgId.setText((CMtfUtil.getValue(rs, "bldg_id")));
        efSrcArecod.setText((CMtfUtil.getValue(rs, "arecod")));
        efSrcStoloc.setText((CMtfUtil.getValue(rs, "stoloc")));
        efSrcLodnum.setText((CMtfUtil.getValue(rs, "lodnum")));
        efSrcDistroId.setText((CMtfUtil.getValue(rs, "distro_id")));
        efSrcAssetId.setText((CMtfUtil.getValue(rs, "asset_id")));
        efInvsts.setText((CMtfUtil.getValue(rs, "invsts")));
        efLotnum.setText((CMtfUtil.getValue(rs, "lotnum")));
        efSupLotnum.setText(rs.getString("sup_lotnum"));
        efRevlvl.setText((CMtfUtil.getValue(rs, "revlvl")));
        efOrgcod.setText((CMtfUtil.getValue(rs, "orgcod")));
        efSupnum.setText((CMtfUtil.getValue(rs, "supnum")));

        // From THRESH_SPLIT the entered quantity is kept; otherwise it starts as the source
        // quantity, which is a full move.
        if (CMtfUtil.verify(display
                .getVariable("UNDIR_TRANSFER.prevForm"),
                "THRESH_SPLIT") == 0)
        {
            efUntqty.setText((CMtfUtil.getValue(rs, "untqty")));

        }

        efUomCod.setText((CMtfUtil.getValue(rs, "uomcod")));

        efLotflg.setText((CMtfUtil.getValue(rs, "lotflg")));
        efSupLotflg.setText(rs.getString("sup_lot_flg"));
        efRevflg.setText((CMtfUtil.getValue(rs, "revflg")));
        efOrgflg.setText((CMtfUtil.getValue(rs, "orgflg")));
        efCatchCod.setText((CMtfUtil.getValue(rs, "catch_cod")));

        efPartialflg.setText((CMtfUtil.getValue(rs, "partialflg")));

        if ((CMtfUtil.verify(display
                .getVariable("UNDIR_TRANSFER.prevForm"),
                "THRESH_SPLIT") == 1))
        {

            // A THRESH_SPLIT caller forces a partial move, whatever the result said.
            efPartialflg.setText("1");
        }

        efPdflg.setText((CMtfUtil.getValue(rs, "pdflg")));
        efPicksExist.setText((CMtfUtil.getValue(rs, "picks_exist")));
        efPrtClientId.setText((CMtfUtil.getValue(rs, "prt_client_id")));
        efPrtnum.setText((CMtfUtil.getValue(rs, "prtnum")));

        // Calls Part Number Indicator function to display indicator
        setPrtnumIndicator();

        // Baseline quantity that entered quantities are compared against.
        efSrcUntqty.setText((CMtfUtil.getValue(rs, "untqty")));

        efSrcCatchQty.setText((CMtfUtil.getValue(rs, "catch_qty")));

        // The raw dates are set first, then replaced below by the custom display format from
        // wmdMtf.
        efDteCode.setText(rs.getString("dte_code"));
        efManDte.setText(rs.getString("mandte"));
        efExpireDte.setText(rs.getString("expire_dte"));

        efManDte.setText(wmdMtf.getDateInCustomFormat("mandte",
                rs.getString("mandte"), "UNDIR_TRANSFER"));
        efExpireDte.setText(wmdMtf.getDateInCustomFormat("expire_dte",
                rs.getString("expire_dte"), "UNDIR_TRANSFER"));

        // Load the UDIA values from the results
        loadUdia(rs);

        

        try
        {
            rs = null;
            // Checks whether the source area is a staging area; only stgflg "1" can make this a
            // stage transfer, and a command error is rethrown.
            rs = session
                    .executeCommand("[select stgflg" +
                            "   from aremst" + "  where wh_id =  '" +
                            display.getVariable("global.wh_id") + "'" +
                            "    and arecod ='" +
                            quoteValue(efSrcArecod.getText()) +
                            "']");
        }
        catch (MocaException e)
        {
            throw e;
        }
        if (rs != null && (rs.next()))
        {

            if (rs.getString("stgflg").equals("1"))
            {
                try
                {
                    rs = null;
                    // Looks for the latest pick movement of the source, matched as sub, load or
                    // detail. A result makes this a stage transfer, and global.is_stage_xfr holds
                    // the same flag as "1" or "0".
                    rs = session
                            .executeCommand("[select 1" +
                                    "    from pckmov pm," +
                                    "        pckwrk_dtl pw," +
                                    "         invsub s," +
                                    "         invdtl dt" +
                                    "   where pm.seqnum = " +
                                    "(select max (seqnum)" +
                                    "                        from pckmov" +
                                    "                       where cmbcod = pm" +
                                    ".cmbcod)" +
                                    "     and pm.cmbcod = pw.cmbcod" +
                                    "     and pw" +
                                    ".wrkref = dt.wrkref" +
                                    "     and dt.subnum = s.subnum" +
                                    "     and ((s.subnum = '" +
                                    quoteValue(efSrcLodnum.getText()) + "')" +
                                    "          or (s.lodnum = '" +
                                    quoteValue(efSrcLodnum.getText()) + "')" +
                                    "          or (dt" +
                                    ".dtlnum = '" + quoteValue(efSrcLodnum.getText()) + "'))]");
                    isStageTransfer = true;
                    display.setVariable("global.is_stage_xfr", "1");
                }
                catch (MocaException ex)
                {
                    // no pick movement found for the load, so this is not a
                    // stage transfer
                    isStageTransfer = false;
                    // Any error from the pick movement lookup leaves the transfer marked as not
                    // staged.
                    display.setVariable("global.is_stage_xfr", "0");
                }

            }
            else
            {

                // the area is not a staging area
                isStageTransfer = false;
                // A source outside a staging area is never a stage transfer.
                display.setVariable("global.is_stage_xfr", "0");

            }
        }
        try
        {
            rs = null;
            retStatus = 0;
            // Reads asnflg for the source load's details; only the first row is examined.
            rs = session
                    .executeDSQL("[select asnflg" +
                            "    from invdtl, invsub" +
                            "  where invdtl.subnum = invsub.subnum" +
                            "     and invsub.lodnum ='" +
                            quoteValue(efSrcLodnum.getText()) +
                            "']");
        }
        catch (MocaException e)
        {
            retStatus = e.getErrorCode();
        }

        if ((rs != null) && (rs.next()))
        {
            if (rs.getString("asnflg").equals("1"))
            {
                try
                {
                    rs = null;
                    retStatus = 0;
                    // For ASN inventory, the command chain checks the area's expflg and, when it
                    // is 1, the receiving truck's trailer and that trailer's yard location. Any
                    // error shows errInvalidTrlrStat, clears the form and ends the lookup.
                    rs = session
                            .executeDSQL("[select expflg" +
                                    "    from aremst" +
                                    "   where arecod = '" +
                                    quoteValue(efSrcArecod.getText()) +
                                    "'" +
                                    "    and wh_id =  '" +
                                    display.getVariable("global.wh_id") + "'" +
                                    "]catch(-1403) |" +
                                    "if (@? = 0 and @expflg = 1) { " +
                                    "    [select trlr_id " +
                                    "       from rcvtrk " +
                                    "      where trknum = '" +
                                    quoteValue(efSrcStoloc.getText()) + "'" +
                                    "        and trlr_id is not null" +
                                    "        and wh_id = '" +
                                    display.getVariable("global.wh_id") + "'" +
                                    "    ]catch(-1403)" + "    |" +
                                    "    if (@? = 0)     { " +
                                    "        [select yard_loc " +
                                    "           from trlr " +
                                    "          where trlr_id = @trlr_id " +
                                    "            and yard_loc is not null" +
                                    "            and trlr_stat not in( '" +

                                    "L" + "','" + "C" + "','" + "EX" + "','" + "D" + "')" +
                                    "            and yard_loc_wh_id = '" +
                                    display.getVariable("global.wh_id") + "']" +
                                    "    } " + "} ");

                }
                catch (MocaException e)
                {
                    retStatus = e.getErrorCode();
                }
                if ((retStatus != 0))
                {
                    frmMain.promptMessageAnyKey("errInvalidTrlrStat");
                    frmMain.clearForm();
                    return (false);
                }

            }
        }

        try
        {
            rs = null;
            retStatus = 0;
            // Held inventory is listed by load when there is one, and by source location
            // otherwise.
            if (!(efSrcLodnum.getText().equals("")))
            {

                rs = session.executeDSQL("list held inventory" +
                        "    where lodnum = '" +
                        quoteValue(efSrcLodnum.getText()) + "'" + "      and wh_id = '" +
                        display.getVariable("global.wh_id") + "'");

            }
            else
            {
                rs = session.executeDSQL("list held inventory" +
                        "    where stoloc = '" +
                        quoteValue(efSrcStoloc.getText()) + "'" + "      and wh_id = '" +
                        display.getVariable("global.wh_id") + "'");

            }
        }
        catch (MocaException e)
        {
            retStatus = e.getErrorCode();
        }
        // Held inventory found: offer the hold key.
        if (retStatus == 0)
        {
            // When held inventory is found, the hold key appears, and the hold detail opens at
            // once when show_hold_dtl_flg is "1".
            cmdFkeyHold.setEnabled(true);
            cmdFkeyHold.setVisible(true);
            if ((CMtfUtil.verify(display
                    .getVariable("INIT_POLICIES.show_hold_dtl_flg"),
                    "1") == 1))
            {

                display.setVariable("HOLD_DETAIL.invtid",
                        efSrcId.getText());

                newFrm = display
                        .createFormLogic("HOLD_DETAIL", MtfConstants.EFlow.SHOW_FORM);
                newFrm.run();
            }
        }
        else
        {
            // With no held inventory, or after an error, the hold key is hidden and disabled.
            cmdFkeyHold.setEnabled(false);
            cmdFkeyHold.setVisible(false);
        }

        
        
        // In undirected mode with a load, carrier move work is processed for the load; an error
        // stops the lookup with false.
        if (display.getVariable("global.directed_mode").equals("N") && efSrcLodnum.getText() != null && efSrcLodnum.getText().trim().length() > 0)
        {
            // Executing the DSQL statement named:
            // process work for carrier move assignments
            try
            {
                rs = null;
                retStatus = 0;
                rs = session
                        .executeDSQL("process work for carrier move assignments" +
                                "     where invtid = '" +
                                quoteValue(efSrcLodnum.getText()) + "'" +
                                "      and wh_id = '" +
                                display.getVariable("global.wh_id") + "'" +
                                "      and usr_id ='" +
                                display.getVariable("global.usr_id") +
                                "'");

            }
            catch (MocaException e)
            {
                display.beep();
                frmMain.displayErrorMessage(e);
                return (false);
            }
            
            
        }

        // Defaults to "0" and changes only when pallet control is installed.
        efPalletctlflg.setText("0");
        if ((CMtfUtil.verify(display
                .getVariable("INIT_POLICIES.ispalletctlinstalled"),
                "1") == 1)) {
            // The pallet control id is the load, or the location when a location was scanned
            // without a load.
            efPalctlSrcId.setText(efSrcLodnum.getText());

            if ((CMtfUtil.verify(efSrcColnam.getText(), "stoloc") == 1) && (CMtfUtil.length((efSrcLodnum)) == 0)) {
                efPalctlSrcId.setText(efSrcStoloc.getText());
            }

            try {
                rs = null;
                retStatus = 0;
                rs = session.executeDSQL("validate identifier for palletctl" +
                        "   where invtid = '" +
                        quoteValue(efPalctlSrcId.getText()) + "'" + "     and wh_id = '" +
                        display.getVariable("global.wh_id") + "'");

            } catch (MocaException e) {
                retStatus = e.getErrorCode();
            }
            if (retStatus != 0) {
                display.beep();
                frmMain.displayErrorMessage();

                // A failed pallet control validation beeps, shows the error and re-enters.
                return (CMtfUtil.reenter(""));
            }
            if (rs != null && ((retStatus == 0))) {

                retStatus = CMtfUtil.getResults(display);

                rs = session.getGlobalMocaResults();
            }
            // palletctlflg comes from the validation result.
            efPalletctlflg.setText((CMtfUtil.getValue(rs, "palletctlflg")));

        }

        // For pallet-controlled inventory, a location scan without a load is refused; otherwise
        // the move becomes full (partialflg "0").
        if ((CMtfUtil.verify(efPalletctlflg.getText(), "1") == 1)) {

            if ((CMtfUtil.verify(efSrcColnam.getText(), "stoloc") == 1) && (CMtfUtil.length((efSrcLodnum)) == 0)) {
                frmMain.promptMessageAnyKey("errLocHasPltctlInv");
                return (CMtfUtil.reenter(""));
            }

            efPartialflg.setText("0");
        }

        if ((CMtfUtil.verify(efPicksExist.getText(), "1") == 1)) {
            // When picks exist, the user may decline, which clears the form, restores the "*"
            // indicator text and re-enters.
            int resp = frmMain.promptMessageYN("dlgPicksExist");
            if (resp == 0) {
                frmMain.clearForm();
                efPrtnumInd.setText("*");
                return (CMtfUtil.reenter(""));
            }

        }

        // The menu option decides full versus partial last. For example, a THRESH_SPLIT caller set
        // partialflg to "1" above, but FULL_INV_MOVE resets it to "0" here.
        if (display.getVariable("UNDIR_MENU.exec_parm")
                .equals("FULL_INV_MOVE")) {
            efPartialflg.setText("0");
        } else if (display.getVariable("UNDIR_MENU.exec_parm")
                .equals("PART_INV_MOVE")) {
            efPartialflg.setText("1");
        }
        // Executing the DSQL statement named:
        // validate client for user
        rs = null;
        retStatus = 0;
        try {
            // Validates the client from the result for this user, even when the field was not
            // edited.
            rs = session.executeDSQL("validate client for user" +
                    "   where client_id='" +
                    quoteValue(efPrtClientId.getText()) + "'" + "     and wh_id='" +
                    display.getVariable("global.wh_id") + "'" +
                    "     and usr_id='" +
                    display.getVariable("global.usr_id") + "'");

        } catch (MocaException e) {
            retStatus = e.getErrorCode();
        }
        // If there is an error, display it and return to the form with a
        // reenter status.
        if (retStatus != 0) {

            frmMain.displayErrorMessage();

            return (CMtfUtil.reenter(""));
        }
        // No asset id means an inventory move. The load number stands in as the source asset id,
        // and the field states depend on full or partial.
        if (CMtfUtil.length(efSrcAssetId) == 0) {
            efAssetMove.setText("0");
            efSrcAssetId.setText(efSrcLodnum.getText());
            // Full move: every captured attribute is shown read-only, and the flag-controlled
            // fields are hidden when their flag is not "1".
            if ((CMtfUtil.verify(efPartialflg.getText(), "0") == 1))
            {
                // Part number is captured.
                efPrtnum.setEnabled(false);
                efPrtnum.setVisible(true);
                efPrtnum.setEntryRequired(false);
                
                // Client ID is captured.
                efPrtClientId.setEnabled(false);
                efPrtClientId.setVisible(true);
                efPrtClientId.setEntryRequired(false);
                
                // Status is captured.
                efInvsts.setEnabled(false);
                efInvsts.setVisible(true);
                efInvsts.setEntryRequired(false);
                
                // Supplier is captured.
                efSupnum.setEnabled(false);
                efSupnum.setVisible(true);
                efSupnum.setEntryRequired(false);
                
                // U/M is captured.
                efUomCod.setEnabled(false);
                efUomCod.setVisible(true);
                efUomCod.setEntryRequired(false);
                
                // Lot
                if (CMtfUtil.verify(efLotflg.getText(), "1") == 1)
                {
                    efLotnum.setEnabled(false);
                    efLotnum.setVisible(true);
                    efLotnum.setEntryRequired(false);
                }
                else if (CMtfUtil.verify(efLotflg.getText(), "1") == 0)
                {
                    efLotnum.setVisible(false);
                }

                // Supplier Lot
                if ("1".equals(efSupLotflg.getText()))
                {
                    efSupLotnum.setEnabled(false);
                    efSupLotnum.setVisible(true);
                    efSupLotnum.setEntryRequired(false);
                }
                else
                {
                    efSupLotnum.setVisible(false);
                }

                    
                // Revision
                if (CMtfUtil.verify(efRevflg.getText(), "1") == 1)
                {
                    efRevlvl.setEnabled(false);
                    efRevlvl.setVisible(true);
                    efRevlvl.setEntryRequired(false);
                }
                else if (CMtfUtil.verify(efRevflg.getText(), "1") == 0)
                {
                    efRevlvl.setVisible(false);
                }

                // Origin
                if (CMtfUtil.verify(efOrgflg.getText(), "1") == 1)
                {
                    efOrgcod.setEnabled(false);
                    efOrgcod.setVisible(true);
                    efOrgcod.setEntryRequired(false);
                }
                else if (CMtfUtil.verify(efOrgflg.getText(), "1") == 0)
                {
                    efOrgcod.setVisible(false);
                }

                // Quantity is captured.
                efUntqty.setEnabled(false);
                efUntqty.setVisible(true);
                efUntqty.setEntryRequired(false);
                
                
                // Date code rules: B shows both dates read-only, M shows only the manufacture
                // date, and E shows only the expiry date. A blank code hides both.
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
            // Partial move - fields without a value can be entered.
            else if ((CMtfUtil.verify(efPartialflg.getText(), "0") == 0))
            {
                // Part number is captured.
                if ((CMtfUtil.length(efPrtnum) == 1))
                {
                    // Partial move: a field that already has a value is locked, and an empty one
                    // is left editable but optional.
                    efPrtnum.setEnabled(false);
                    efPrtnum.setVisible(true);
                    efPrtnum.setEntryRequired(false);
                }
                else if ((CMtfUtil.length(efPrtnum) == 0))
                {
                    efPrtnum.setEnabled(true);
                    efPrtnum.setVisible(true);
                    efPrtnum.setEntryRequired(false);
                }
                
                // Client ID is captured.
                if ((CMtfUtil.verify(display
                    .getVariable("INIT_POLICIES.is3plinstalled"),
                    "Y") == 1))
                {
                    // The client field is adjusted only when is3plinstalled verifies as "Y".
                    if ((CMtfUtil.length(efPrtClientId) == 1))
                    {
                        efPrtClientId.setEnabled(false);
                        efPrtClientId.setVisible(true);
                        efPrtClientId.setEntryRequired(false);
                    }
                    else if ((CMtfUtil
                        .length(efPrtClientId) == 0))
                    {
                        efPrtClientId.setEnabled(true);
                        efPrtClientId.setVisible(true);
                        efPrtClientId.setEntryRequired(false);
                    }
                }

                // Status is captured.
                if ((CMtfUtil.length(efInvsts) == 1))
                {
                    efInvsts.setEnabled(false);
                    efInvsts.setVisible(true);
                    efInvsts.setEntryRequired(false);
                }
                else if ((CMtfUtil.length(efInvsts) == 0))
                {
                    efInvsts.setEnabled(true);
                    efInvsts.setVisible(true);
                    efInvsts.setEntryRequired(false);
                }
                
                // U/M is captured.
                efUomCod.setEnabled(true);
                // In a partial move the unit must be entered.
                efUomCod.setVisible(true);
                efUomCod.setEntryRequired(true);
                
                // Lot
                if (CMtfUtil.verify(efLotflg.getText(), "1") == 1)
                {
                    if ((CMtfUtil.length(efLotnum) == 1))
                    {
                        efLotnum.setEnabled(false);
                        efLotnum.setVisible(true);
                        efLotnum.setEntryRequired(false);
                    }
                    else if ((CMtfUtil.length(efLotnum) == 0))
                    {
                        efLotnum.setEnabled(true);
                        efLotnum.setVisible(true);
                        efLotnum.setEntryRequired(false);
                    }
                }
                else if (CMtfUtil.verify(efLotflg.getText(), "1") == 0)
                {
                    // When lots are not tracked, the lot is cleared as well as hidden.
                    efLotnum.clear();
                    efLotnum.setVisible(false);
                }

                // Supplier Lot
                if ("1".equals(efSupLotflg.getText()))
                {
                    // Uses isEntryFieldEmpty rather than CMtfUtil.length; there, text made of
                    // spaces counts as a value.
                    if (!isEntryFieldEmpty(efSupLotnum))
                    {
                        efSupLotnum.setEnabled(false);
                        efSupLotnum.setVisible(true);
                        efSupLotnum.setEntryRequired(false);
                    }
                    else
                    {
                        efSupLotnum.setEnabled(true);
                        efSupLotnum.setVisible(true);
                        efSupLotnum.setEntryRequired(false);
                    }
                    
                }
                else
                {
                    efSupLotnum.clear();
                    efSupLotnum.setVisible(false);
                }
                
                // Revision
                if (CMtfUtil.verify(efRevflg.getText(), "1") == 1)
                {
                    if ((CMtfUtil.length(efRevlvl) == 1))
                    {
                        efRevlvl.setEnabled(false);
                        efRevlvl.setVisible(true);
                        efRevlvl.setEntryRequired(false);
                    }
                    else if ((CMtfUtil.length(efRevlvl) == 0))
                    {
                        efRevlvl.setEnabled(true);
                        efRevlvl.setVisible(true);
                        efRevlvl.setEntryRequired(false);
                    }
                }
                else if (CMtfUtil.verify(efRevflg.getText(), "1") == 0)
                {
                    efRevlvl.clear();
                    efRevlvl.setVisible(false);
                }

                // Origin
                if (CMtfUtil.verify(efOrgflg.getText(), "1") == 1)
                {
                    if ((CMtfUtil.length(efOrgcod) == 1))
                    {
                        efOrgcod.setEnabled(false);
                        efOrgcod.setVisible(true);
                        efOrgcod.setEntryRequired(false);
                    }
                    else if ((CMtfUtil.length(efOrgcod) == 0))
                    {
                        efOrgcod.setEnabled(true);
                        efOrgcod.setVisible(true);
                        efOrgcod.setEntryRequired(false);
                    }
                }
                else if (CMtfUtil.verify(efOrgflg.getText(), "1") == 0)
                {
                    efOrgcod.clear();
                    efOrgcod.setVisible(false);

                }

                // Supplier is captured.
                if ((CMtfUtil.length(efSupnum) == 1))
                {
                    efSupnum.setEnabled(false);
                    efSupnum.setVisible(true);
                    efSupnum.setEntryRequired(false);
                }
                else if ((CMtfUtil.length(efSupnum) == 0))
                {
                    efSupnum.setEnabled(true);
                    efSupnum.setVisible(true);
                    efSupnum.setEntryRequired(false);
                }

                // Quantity is captured.
                efUntqty.setEnabled(true);
                efUntqty.setVisible(true);
                efUntqty.setEntryRequired(false);  
                
                

                // The date fields follow the same rule of a value locking the field; see
                // performDateCodeActions.
                performDateCodeActions();

            }

            // Look up the supplier consignment tracking code
            try
            {
                rs = null;
                retStatus = 0;
                // Reads the supplier's consignment tracking code and any part override into
                // trk_cnsg_cod and cnsg_part. The tests below read efTrkCnsgCod and efCnsgPart,
                // whose identifiers match those names.
                rs = session
                        .executeDSQL("[select supmst.trk_cnsg_cod," +
                                "        sup_prt_cnsg_ovr.prtnum" +
                                "   into :trk_cnsg_cod," +
                                "        :cnsg_part" +
                                "   from supmst" +
                                " left outer join sup_prt_cnsg_ovr" +
                                " on sup_prt_cnsg_ovr.supnum = supmst.supnum" +
                                "    and sup_prt_cnsg_ovr.client_id = supmst.client_id" +
                                "    and sup_prt_cnsg_ovr.prtnum = '" +
                                quoteValue(efPrtnum.getText()) +
                                "'" +
                                "    and sup_prt_cnsg_ovr.prt_client_id = supmst.client_id" +
                                "    and sup_prt_cnsg_ovr.wh_id = '" +
                                display.getVariable("global.wh_id") +
                                "'" +
                                "  where supmst.supnum = '" +
                                quoteValue(efSupnum.getText()) + "'" +
                                "    and supmst.client_id = '" +
                                quoteValue(efPrtClientId.getText()) +
                                "']");

            }
            catch (MocaException e)
            {
                retStatus = e.getErrorCode();
            }
            if (rs != null && ((retStatus == 0)))
            {

                retStatus = CMtfUtil.getResults(display);
                rs = session.getGlobalMocaResults();
            }

            // The supplier field is hidden for TRKNONE, for TRKPARTS without an override part, for
            // TRKPRTSEXPT with one, and whenever the lookup fails.
            if ((retStatus == 0))
            {
                if ((CMtfUtil
                        .verify(efTrkCnsgCod.getText(), "TRKNONE") == 1))
                {

                    efSupnum.setVisible(false);
                }
                if ((CMtfUtil.verify(efTrkCnsgCod.getText(), "TRKPARTS") == 1) &&
                    ((CMtfUtil.length(efCnsgPart) == 0)))
                {
                    
                    efSupnum.setVisible(false);
                }
                if ((CMtfUtil.verify(efTrkCnsgCod.getText(),
                        "TRKPRTSEXPT") == 1) &&
                    ((CMtfUtil.length(efCnsgPart) == 1)))
                {
                    
                    efSupnum.setVisible(false);
                }

            }
            else if ((retStatus != 0))
            {
                efSupnum.setVisible(false);
            }

            // The source column decides whether the invtid sent on is the location, the load
            // number, or the sub-load or detail scanned.
            if ((CMtfUtil.verify(efSrcColnam.getText(), "stoloc") == 1))
            {
                // For a location source, both the invtid and the translated id become the
                // location.
                efSrcInvtid.setText(efSrcStoloc.getText());
                efSrcIdTranslated.setText(efSrcStoloc.getText());
            }
            if ((CMtfUtil.verify(efSrcColnam.getText(), "subnum") == 1) || (CMtfUtil.verify(efSrcColnam.getText(), "dtlnum") == 1))
            {
                // For a sub or detail source, the invtid is the translated id.
                efSrcInvtid.setText(efSrcIdTranslated.getText());
            }
            if ((CMtfUtil.verify(efSrcColnam.getText(), "lodnum") == 1))
            {
                // For a load source, both become the load number.
                efSrcInvtid.setText(efSrcLodnum.getText());
                efSrcIdTranslated.setText(efSrcLodnum.getText());

                // With distribution enabled, the load must pass validate rf load for transfer. On
                // failure the error is shown and a fresh UNDIR_TRANSFER runs, after which this
                // method carries on.
                if ((FormUtils.isDistroEnabled(session, display
                        .getVariable("global.wh_id"))))
                {
                    try
                    {
                        rs = null;
                        retStatus = 0;
                        rs = session
                                .executeDSQL("validate rf load for transfer" +
                                        "   where lodnum = '" +
                                        quoteValue(efSrcLodnum.getText()) +
                                        "'" +
                                        "     and wh_id = '" +
                                        display.getVariable("global.wh_id") +
                                        "' ");

                    }
                    catch (MocaException e)
                    {
                        retStatus = e.getErrorCode();
                    }

                    if (retStatus != 0)
                    {

                        frmMain.displayErrorMessage();

                        newFrm = display
                                .createFormLogic("UNDIR_TRANSFER");
                        newFrm.run();
                    }
                }

                // Outside THRESH_SPLIT, the load is split for its next hop. The command writes
                // into LOAD_SPLIT_DISPLAY variables and discards four columns into junk.
                if (CMtfUtil.verify(display
                        .getVariable("UNDIR_TRANSFER.prevForm"),
                        "THRESH_SPLIT") == 0)
                {
                    try
                    {

                        rs = null;
                        retStatus = 0;
                        rs = session
                                .executeDSQL("process inventory move split for next hop" +
                                        "  where lodnum = '" +
                                        quoteValue(efSrcLodnum.getText()) +
                                        "'" +
                                        "    and wh_id = '" +
                                        display.getVariable("global.wh_id") +
                                        "'" +
                                        "   into :LOAD_SPLIT_DISPLAY.orglod," +
                                        "        :LOAD_SPLIT_DISPLAY.lodnum," +
                                        "        :LOAD_SPLIT_DISPLAY.srcloc," +
                                        "        :LOAD_SPLIT_DISPLAY.stoloc," +
                                        "        :LOAD_SPLIT_DISPLAY.prtnum," +
                                        "        :junk," +
                                        "        :junk," +
                                        "        :junk," +
                                        "        :junk," +
                                        "        :LOAD_SPLIT_DISPLAY.totqty ");

                    }
                    catch (MocaException e)
                    {
                        retStatus = e.getErrorCode();
                    }
                    if (rs != null && ((retStatus == 0)))
                    {

                        retStatus = CMtfUtil.getResults(display);

                        // When the original load differs from the resulting load (verify reports
                        // 0), a split happened and the split display form runs.
                        if (((CMtfUtil
                                .verify(display
                                        .getVariable("LOAD_SPLIT_DISPLAY.orglod"),
                                        display
                                                .getVariable("LOAD_SPLIT_DISPLAY.lodnum")) == 0)))
                        {
                            // The load was split; show the split details
                            display.setVariable("LOAD_SPLIT_DISPLAY.InitialRun","1");
                            display.setVariable("LOAD_SPLIT_DISPLAY.NumRows", "0");
                            display.setVariable("LOAD_SPLIT_DISPLAY.prvfrm", "UNDIR_TRANSFER");

                            newFrm = display
                                    .createFormLogic("LOAD_SPLIT_DISPLAY");
                            newFrm.run();
                        }
                    }
                    else if ((retStatus == WMDErrors.eINT_SPLIT_TRN_NOT_ALLOWED))
                    {
                        // This is not an actual error to give the user.
                        efJunk.clear();
                    }
                    else if ((retStatus != 0))
                    {
                        // Other split errors show errSplitLoadforNextHop and restart the form.
                        frmMain
                                .promptMessageAnyKey("errSplitLoadforNextHop");
                        newFrm = display
                                .createFormLogic("UNDIR_TRANSFER");
                        newFrm.run();
                    }

                }
            }

            // Opens UDIA capture when it is due; false means the user backed out of it.
            if (!displayUdia(id)) {
                return (false);
            }

        } else if ((CMtfUtil.length(efSrcAssetId) == 1)) {
            // For an asset source, part and client are shown read-only, the other attributes are
            // hidden, and the move is flagged as an asset move.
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

        // Redraws the form with the new values and field states.
        frmMain.refresh();
        return (true);

    }

	/**
	 * Unit-of-measure field handler: enables quantity capture on entry, and converts and validates
	 * the quantity on exit.
	 */
	private class UomCodActions extends CWidgetActionAdapter {
		@Override
		public boolean onFieldEntry(IInteractiveWidget ef) throws Exception {
			// Focus in the unit field enables the quantity capture key and the quantity field.
			cmdFkeyQtyCapture.setEnabled(true);
			efUntqty.setEnabled(true);

			return true;
		}

		/**
		 * Converts the entered quantity through get quantity by uom for part and switches the unit
		 * to the footprint's stocking unit. It then validates the converted quantity and updates
		 * the partial flag and catch quantity field.
		 */
		public boolean onFieldExit(IInteractiveWidget ef) throws Exception {
			MocaResults totQtyRes = null;
			int retStatus = 0;

			// The capture key works only while the field has focus.
			cmdFkeyQtyCapture.setEnabled(false);

			efUntqty.setEnabled(true);

			// Conversion needs a part number; without one, the entered quantity is used as it is.
			if (CMtfUtil.length(efPrtnum) > 0) {
				try {
					totQtyRes = null;
					retStatus = 0;

					totQtyRes = session.executeDSQL(" get quantity by uom for part "
							+ "  where prtnum = '"
							+ escapeQuotes(efPrtnum.getText())
							+ "'"
							+ "    and prt_client_id = '"
							+ escapeQuotes(efPrtClientId.getText())
							+ "'"
							+ "    and ftpcod = '"
							+ escapeQuotes(efFtpcod.getText())
							+ "'"
							+ "    and uomqty = '"
							+ escapeQuotes(efUntqty.getText())
							+ "'"
							+ "    and uomcod = '"
							+ escapeQuotes(efUomCod.getText())
							+ "'"
							+ "    and wh_id = '"
							+ display.getVariable("global.wh_id") + "'");

					totQtyRes.next();

					// Example: if the command returns untqty 24, then efTotEntqty, efSrcqty and
					// efUntqty all become 24, and the unit is switched to the stocking unit.
					if (totQtyRes.getInt("untqty") != 0) {
						efTotEntqty.setText(totQtyRes.getString("untqty"));
						efSrcqty.setText(totQtyRes.getString("untqty"));
						efUntqty.setText(totQtyRes.getString("untqty"));

						MocaResults rs = null;
						try {
							retStatus = 0;
							// The boolean is written into the command text as true or false and
							// chooses the branch: the given footprint, or the default footprint
							// (defftp_flg 1). Either way, the unit with stk_flg 1 is read.
							boolean hasFtpcod = !efFtpcod.getText().equals("");

							rs = session
									.executeDSQL(" if ("
											+ hasFtpcod
											+ ")"
											+ " { "
											+ "    [select uomcod "
											+ "       from prtftp_dtl "
											+ "      where prtnum = '"
											+ escapeQuotes(efPrtnum.getText())
											+ "'"
											+ "        and ftpcod = '"
											+ escapeQuotes(efFtpcod.getText())
											+ "'"
											+ "        and prt_client_id = '"
											+ escapeQuotes(efPrtClientId.getText())
											+ "'"
											+ "        and wh_id = '"
											+ display
													.getVariable("global.wh_id")
											+ "'"
											+ "        and stk_flg = '1'] "
											+ " } "
											+ " else "
											+ " { "
											+ "    [select ftpcod "
											+ "       from prtftp "
											+ "      where wh_id = '"
											+ display
													.getVariable("global.wh_id")
											+ "'"
											+ "        and prt_client_id = '"
											+ escapeQuotes(efPrtClientId.getText())
											+ "'"
											+ "        and prtnum ='"
											+ escapeQuotes(efPrtnum.getText())
											+ "'"
											+ "        and defftp_flg = '1'] "
											+ "     | "
											+ "     [select uomcod "
											+ "        from prtftp_dtl "
											+ "       where prtnum = '"
											+ escapeQuotes(efPrtnum.getText())
											+ "'"
											+ "        and ftpcod = @ftpcod "
											+ "        and prt_client_id = '"
											+ escapeQuotes(efPrtClientId.getText())
											+ "'"
											+ "        and wh_id = '"
											+ display
													.getVariable("global.wh_id")
											+ "'"
											+ "        and stk_flg = '1'] "
											+ " } ");
						} catch (MocaException e) {
							retStatus = e.getErrorCode();
						}

						// Only a successful lookup changes the unit; otherwise the entered unit
						// stays.
						if (retStatus == 0 && rs != null) {
							rs.next();
							efUomCod.setText(rs.getString("uomcod"));
						}

					} else {
						// A zero conversion sets the total and source quantity to "0" but leaves
						// the entered quantity and unit as they are.
						efTotEntqty.setText("0");
						efSrcqty.setText("0");
					}
				} catch (MocaException e) {
					// A conversion error stops with false after showing the error.
					display.beep();
					frmMain.displayErrorMessage();
					return false;
				}
			} else {
				// Without a part, the total entered quantity is the typed quantity.
				efTotEntqty.setText(efUntqty.getText());
			}

			try {
				retStatus = 0;
				// Validation uses efTotEntqty as actqty; the THRESH_SPLIT variant also passes the
				// work reference.
				if (CMtfUtil.verify(display
						.getVariable("UNDIR_TRANSFER.prevForm"),
						"THRESH_SPLIT") == 1) {
					session.executeDSQL("validate rf transfer quantity "
							+ "    where invtid = '" + escapeQuotes(efSrcInvtid.getText())
							+ "' " + "      and prtnum = '"
							+ escapeQuotes(efPrtnum.getText()) + "' "
							+ "      and prt_client_id = '"
							+ escapeQuotes(efPrtClientId.getText()) + "' "
							+ "      and invsts = '" + escapeQuotes(efInvsts.getText())
							+ "' " + "      and lotnum = '"
							+ escapeQuotes(efLotnum.getText()) + "' "
							+ "      and sup_lotnum = '"
							+ escapeQuotes(efSupLotnum.getText()) + "' "
							+ "      and revlvl = '" + escapeQuotes(efRevlvl.getText())
							+ "' " + "      and orgcod = '"
							+ escapeQuotes(efOrgcod.getText()) + "' " + "      and mandte = '"
							+ escapeQuotes(wmdMtf.getDateInStandardFormat("mandte",
									efManDte.getText(),
									"UNDIR_TRANSFER")) + "' "
							+ "      and expire_dte = '"
							+ escapeQuotes(wmdMtf.getDateInStandardFormat("expire_dte",
									efExpireDte.getText(),
									"UNDIR_TRANSFER")) + "' "
							+ "      and supnum = '" + escapeQuotes(efSupnum.getText()) + "' "
							+ "      and actqty = '" + escapeQuotes(efTotEntqty.getText())
							+ "' " + "      and wrkref = '"
							+ escapeQuotes(efWrkref.getText()) + "' "
							+ "      and wh_id = '"
							+ display.getVariable("global.wh_id") + "' ");
				} else {
					session.executeDSQL("validate rf transfer quantity "
							+ "    where invtid = '" + escapeQuotes(efSrcInvtid.getText())
							+ "' " + "      and prtnum = '"
							+ escapeQuotes(efPrtnum.getText()) + "' "
							+ "      and prt_client_id = '"
							+ escapeQuotes(efPrtClientId.getText()) + "' "
							+ "      and invsts = '" + escapeQuotes(efInvsts.getText())
							+ "' " + "      and lotnum = '"
							+ escapeQuotes(efLotnum.getText()) + "' "
							+ "      and sup_lotnum = '"
							+ escapeQuotes(efSupLotnum.getText()) + "' "
							+ "      and revlvl = '" + escapeQuotes(efRevlvl.getText())
							+ "' " + "      and orgcod = '"
							+ escapeQuotes(efOrgcod.getText()) + "' "
							+ "      and supnum = '" + escapeQuotes(efSupnum.getText()) + "' "
							+ "      and actqty = '" + escapeQuotes(efTotEntqty.getText())
							+ "' " + "      and wh_id = '"
							+ display.getVariable("global.wh_id") + "'  "
							+ "      and mandte = '"
							+ escapeQuotes(wmdMtf.getDateInStandardFormat("mandte",
									efManDte.getText(),
									"UNDIR_TRANSFER")) + "' "
							+ "      and expire_dte = '"
							+ escapeQuotes(wmdMtf.getDateInStandardFormat("expire_dte",
									efExpireDte.getText(),
									"UNDIR_TRANSFER")) + "'");
				}
			} catch (MocaException e) {
				retStatus = e.getErrorCode();

			}

			if (retStatus != 0) {
				display.beep();
				frmMain.displayErrorMessage();
				// Returns false here, where the quantity handler returns the reenter result
				// instead.
				return false;
			} else {
				efCatchQty.clear();
				// Example: a total of 6 against 10 at the source compares as -1, which is a
				// partial move, and catch code R then makes the catch quantity required. Equal
				// totals mean a full move. A total above the source leaves the flag as it was.
				if (CMtfUtil.compare(efTotEntqty.getText(),
						efSrcUntqty.getText()) == -1) {
					efPartialflg.setText("1");

					if (CMtfUtil.verify(efCatchCod.getText(), "R") == 1) {
						efCatchQty.setEnabled(true);
						efCatchQty.setVisible(true);
						efCatchQty.setEntryRequired(true);
					} else if (CMtfUtil.verify(efCatchCod.getText(), "R") == 0) {
						efCatchQty.setVisible(false);
					}

				} else if (CMtfUtil.compare(efTotEntqty.getText(),
						efSrcUntqty.getText()) == 0) {
					efPartialflg.setText("0");
					efCatchQty.setVisible(false);
				}
			}
			return true;
		}
	}

	/**
	 * Quantity field handler.
	 */
	private class UntqtyActions extends CWidgetActionAdapter {

		@Override
		public boolean onFieldEntry(IInteractiveWidget ef) throws Exception {
			// Focus in the quantity field enables the quantity capture key.
			cmdFkeyQtyCapture.setEnabled(true);

			return true;
		}

		/**
		 * Validates the entered quantity as actqty against the source and attributes. It then sets
		 * the partial flag the same way UomCodActions does, but from efUntqty.
		 */
		public boolean onFieldExit(IInteractiveWidget ef) throws Exception {
			int retStatus = 0;
			try {
				retStatus = 0;
				if (CMtfUtil.verify(display
						.getVariable("UNDIR_TRANSFER.prevForm"),
						"THRESH_SPLIT") == 1) {
					session.executeDSQL("validate rf transfer quantity "
							+ "    where invtid = '" + escapeQuotes(efSrcInvtid.getText())
							+ "' " + "      and prtnum = '"
							+ escapeQuotes(efPrtnum.getText()) + "' "
							+ "      and prt_client_id = '"
							+ escapeQuotes(efPrtClientId.getText()) + "' "
							+ "      and invsts = '" + escapeQuotes(efInvsts.getText())
							+ "' " + "      and lotnum = '"
							+ escapeQuotes(efLotnum.getText()) + "' "
							+ "      and sup_lotnum = '"
							+ escapeQuotes(efSupLotnum.getText()) + "' "
							+ "      and revlvl = '" + escapeQuotes(efRevlvl.getText())
							+ "' " + "      and orgcod = '"
							+ escapeQuotes(efOrgcod.getText()) + "' " + "      and mandte = '"
							+ escapeQuotes(wmdMtf.getDateInStandardFormat("mandte",
									efManDte.getText(),
									"UNDIR_TRANSFER")) + "' "
							+ "      and expire_dte = '"
							+ escapeQuotes(wmdMtf.getDateInStandardFormat("expire_dte",
									efExpireDte.getText(),
									"UNDIR_TRANSFER")) + "' "
							+ "      and supnum = '" + escapeQuotes(efSupnum.getText()) + "' "
							+ "      and actqty = '" + escapeQuotes(efUntqty.getText())
							+ "' " + "      and wrkref = '"
							+ escapeQuotes(efWrkref.getText()) + "' "
							+ "      and wh_id = '"
							+ display.getVariable("global.wh_id") + "' ");
				} else {
					session.executeDSQL("validate rf transfer quantity "
							+ "    where invtid = '" + escapeQuotes(efSrcInvtid.getText())
							+ "' " + "      and prtnum = '"
							+ escapeQuotes(efPrtnum.getText()) + "' "
							+ "      and prt_client_id = '"
							+ escapeQuotes(efPrtClientId.getText()) + "' "
							+ "      and invsts = '" + escapeQuotes(efInvsts.getText())
							+ "' " + "      and lotnum = '"
							+ escapeQuotes(efLotnum.getText()) + "' "
							+ "      and sup_lotnum = '"
							+ escapeQuotes(efSupLotnum.getText()) + "' "
							+ "      and revlvl = '" + escapeQuotes(efRevlvl.getText())
							+ "' " + "      and orgcod = '"
							+ escapeQuotes(efOrgcod.getText()) + "' "
							+ "      and supnum = '" + escapeQuotes(efSupnum.getText()) + "' "
							+ "      and actqty = '" + escapeQuotes(efUntqty.getText())
							+ "' " + "      and wh_id = '"
							+ display.getVariable("global.wh_id") + "'  "
							+ "      and mandte = '"
							+ escapeQuotes(wmdMtf.getDateInStandardFormat("mandte",
									efManDte.getText(),
									"UNDIR_TRANSFER")) + "' "
							+ "      and expire_dte = '"
							+ escapeQuotes(wmdMtf.getDateInStandardFormat("expire_dte",
									efExpireDte.getText(),
									"UNDIR_TRANSFER")) + "'");
				}
			} catch (MocaException e) {
				retStatus = e.getErrorCode();
			}

			if (retStatus != 0) {
				display.beep();
				frmMain.displayErrorMessage();
				// A rejected quantity re-enters the field, and the disabling line at the end is
				// skipped, so the capture key stays enabled.
				return CMtfUtil.reenter("");
			} else {
				efCatchQty.clear();

				if (CMtfUtil.compare(efUntqty.getText(), efSrcUntqty.getText()) == -1) {
					efPartialflg.setText("1");

					if (CMtfUtil.verify(efCatchCod.getText(), "R") == 1) {
						efCatchQty.setEnabled(true);
						efCatchQty.setVisible(true);
						efCatchQty.setEntryRequired(true);
					} else if (CMtfUtil.verify(efCatchCod.getText(), "R") == 0) {
						efCatchQty.setVisible(false);
					}

				} else if (CMtfUtil.compare(efUntqty.getText(),
						efSrcUntqty.getText()) == 0) {
					efPartialflg.setText("0");
					efCatchQty.setVisible(false);
				}
			}
			cmdFkeyQtyCapture.setEnabled(false);

			return true;
		}
	}

    /**
     * <b>Description:</b> Widget response class for all of this form's
     * widgets.
     */
    private class UndirTransferActions extends CWidgetActionAdapter
    {
        /**
         * <b>Description:</b> Form entry handling.
         * <br><b>Arguments:</b> _frm - the form being entered
         */
        @Override
        public boolean onFormEntry(IForm _frm) throws Exception
        {
            // Prepares the screen on each entry. It sets the title and activity code from the menu
            // option and keeps or clears the current source. It resets the editable fields and the
            // destination state. It enables Done when deposit work waits and configures the
            // destination id by policy. For a THRESH_SPLIT caller, it reloads the source and locks
            // every input.
            AFormLogic newFrm = null;
            MocaResults rs = session.getGlobalMocaResults();
            int retStatus = 0;

            efPrtnumInd.setVisible(false);

            /**
             * Set form name from menu option.
             */
            if (session.getGlobalVar("TERMINAL_TYPE").equalsIgnoreCase("vehicle"))
            {
                // Vehicle terminals use the ttl titles. FULL_INV_MOVE and PART_INV_MOVE also set
                // the activity code FL_XFR or PL_XFR, which the move command sends as actcod.
                if (display.getVariable("UNDIR_MENU.exec_parm").equals("FULL_INV_MOVE"))
                {
                    UndirTransfer.this.dynamicTitle = "ttlFullInvMove";
                    display.setVariable("INIT_POLICIES.active_actcod", "FL_XFR");
                }
                if (display.getVariable("UNDIR_MENU.exec_parm").equals("PART_INV_MOVE"))
                {
                    UndirTransfer.this.dynamicTitle = "ttlPartInvMove";
                    display.setVariable("INIT_POLICIES.active_actcod", "PL_XFR");
                }
                try
                {
                    rs = null;
                    // The title text comes from the catalog for the chosen id and the session
                    // locale; a MocaException leaves the title unchanged.
                    rs = session.executeDSQL("get rdt mls catalog  where mls_id   = ['" +
                        UndirTransfer.this.dynamicTitle + "']" +
                        "  and prod_id   = 'LES' " +
                        "  and addon_id  = '" +
                        display.getSession().
                                getGlobalVar("ADDON_ID") +
                        "'" +
                        "  and locale_id = '" +
                        display.getVariable("global.locale_id") +
                        "' " +
                        "  and appl_id   = 'LES' " +
                        "  and frm_id    = 'LES'"
                     );
                    rs.next();
                    _frm.setTitle(rs.getString("mls_text"));
                }
                catch(MocaException e)
                {
                    /**
                     * Don't do anything. There was no mls message
                     */
                }
            }
            else if (session.getGlobalVar("TERMINAL_TYPE").equalsIgnoreCase("handheld"))
            {
                // Handheld terminals take the title from the menu item text instead.
                if (
                    display.getVariable("UNDIR_MENU.exec_parm").equals(
                        "FULL_INV_MOVE"))
                {
                    UndirTransfer.this.dynamicTitle = "mtfoptFullInvMove";
                    display.setVariable("INIT_POLICIES.active_actcod", "FL_XFR");
                }
                if (
                    display.getVariable("UNDIR_MENU.exec_parm").equals(
                        "PART_INV_MOVE"))
                {
                    UndirTransfer.this.dynamicTitle = "mtfoptPartInvMove";
                    display.setVariable("INIT_POLICIES.active_actcod", "PL_XFR");
                }

                try
                {
                    rs = null;
                    rs = session.executeDSQL("list menu items  where mnu_itm    = '" +
                        UndirTransfer.this.dynamicTitle + "'" +
                        "  and locale_id = '" + display.getVariable("global.locale_id") + "' ");
                    rs.next();
                    _frm.setTitle(rs.getString("mls_text"));
                }
                catch(MocaException e)
                {
                    /**
                     * Don't do anything. There was no mls message
                     */
                }
            }

            // Back from THRESH_SPLIT with no transfer in progress and needshowsplitflg "1",
            // THRESH_SPLIT runs again before this screen is set up.
            if (CMtfUtil.verify(efInprog.getText(), "1") == 0
                && efPrevform.getText().equals("THRESH_SPLIT") && 
                    CMtfUtil.verify(display.getVariable("THRESH_SPLIT.needshowsplitflg"), "1") == 1)
            {
                newFrm = display.createFormLogic("THRESH_SPLIT");
                newFrm.run();
            }

            if (CMtfUtil.verify(efInprog.getText(), "1") == 1)
            {
                // In progress: the flag is consumed, and the scanned source is kept read-only.
                efInprog.setText("0");
                efSrcId.setEnabled(false);
                efSrcId.setVisible(true);
                efSrcId.setEntryRequired(false);
            }
            else if (CMtfUtil.verify(efInprog.getText(), "1") == 0)
            {
                // New transfer: the form is cleared, the "*" text is restored, and the source
                // becomes required again.
                frmMain.clearForm();
                efPrtnumInd.setText("*");
                efSrcId.setEnabled(true);
                efSrcId.setVisible(true);
                efSrcId.setEntryRequired(true);
            }
            
            isUdiaCaptureNeeded = false;
            
            // Clears values left in the UDIA form by a previous source.
            if (wmdMtf.getUdia().isUdiaCaptureNeeded())
            {
                wmdMtf.getUdia().clearForm(display, "UDIA_DISPLAY"); 
            }

            // All attribute fields start editable and optional, and loadInfo narrows this per
            // source.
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

            // Records this form as INIT_POLICIES.prvfrm.
            display.setVariable("INIT_POLICIES.prvfrm", "UNDIR_TRANSFER");

            efDstStoloc.setText(display.getVariable("global.devcod"));

            // The work queue operation code for this screen is UTR.
            wmdMtf.getWrkQue().setOprCod("UTR");

            // Default destination: not new, kept on the device (rfdestflg "1"), with no column or
            // ids. DstIdActions may change this.
            efNewdst.setText("0");
            efRfdestflg.setText("1");
            efDstColnam.clear();
            efDstStoloc.clear();
            efDstLodnum.clear();
            efDstSubnum.clear();

            // The catch quantity starts hidden and empty.
            efCatchQty.setVisible(false);
            efCatchQty.clear();

            if (CMtfUtil.verify(display.getVariable("INIT_POLICIES.is3plinstalled"), "Y") == 1)
            {
               efPrtClientId.setEnabled(true);
               efPrtClientId.setVisible(true);
               efPrtClientId.setEntryRequired(false);
            }
            else if (CMtfUtil.verify(display.getVariable("INIT_POLICIES.is3plinstalled"), "Y") == 0)
               efPrtClientId.setVisible(false);

            // Entered with no previous form, IDENTIFY_LOAD.oprcod is emptied.
            if (efPrevform.getText().isEmpty())
            {
                display.setVariable("IDENTIFY_LOAD.oprcod", "");
            }

            /**
             *  Determine if we are in deposit mode. If yes, need to make sure next asset
             *  is populated.
             */

            try
            {
                rs = null;
                retStatus = 0;
                // Done is enabled when a deposit load waits on the device; an error beeps, shows
                // the message and disables it.
                rs = session.executeDSQL("get rf next deposit load " +
                    "where devcod = '" + display.getVariable("global.devcod") + "'" +
                    "   and wh_id = '" + display.getVariable("global.wh_id") + "'"
                );
            }
            catch(MocaException e)
            {
                retStatus = e.getErrorCode();
            }

            if (retStatus != 0)
            {
                display.beep();
                frmMain.displayErrorMessage();
                cmdFkeyDone.setEnabled(false);
            }
            else if (retStatus == 0)
            {
                if (rs != null && retStatus == 0)
                {
                    retStatus = CMtfUtil.getResults(display);
                    rs = session.getGlobalMocaResults();
                }
                if (retStatus != 0)
                {
                    cmdFkeyDone.setEnabled(false);
                }
                else
                if (retStatus == 0)
                {
                    cmdFkeyDone.setEnabled(true);
                }
            }
            try
            {
                rs = null;
                retStatus = 0;
                // The asset lookup runs afterwards, and its outcome sets Done last. For example, a
                // deposit load found above followed by an error here leaves Done disabled.
                rs = session.executeDSQL("get rf next asset for deposit " +
                    "where devcod = '" + display.getVariable("global.devcod") + "'" +
                    "   and wh_id = '" + display.getVariable("global.wh_id") + "' "  +
                    "catch(-1403) "
                );
            }
            catch(MocaException e)
            {
                retStatus = e.getErrorCode();
            }
            /**
             * If success, an asset is pending deposit, so enable the done button.
             */
            if (retStatus == 0)
            {
               if (rs != null && retStatus == 0)
               {
                   retStatus = CMtfUtil.getResults(display);
                   rs = session.getGlobalMocaResults();
               }
               if (retStatus == 0)
               {
                   cmdFkeyDone.setEnabled(true);
               }
            }
            else if (retStatus != 0)
            {
                cmdFkeyDone.setEnabled(false);
            }

            // Destination id set-up, where the first match wins. FULL_INV_MOVE hides the field and
            // forces merge "1". valsscclod "1" makes it required, and xferdstid "1" makes it
            // optional; otherwise it is hidden. When shown, the merge flag and mode label come
            // from policy.
            if (display.getVariable("UNDIR_MENU.exec_parm").equals(
                    "FULL_INV_MOVE"))
            {
                efDstId.setEnabled(false);
                efDstId.setVisible(false);
                efDstId.setEntryRequired(false);
                cmdFkeyDepMode.setEnabled(false);
                efMergeondep.setText("1");
                efDepMode.clear();
            }
            else if (CMtfUtil.verify(display.getVariable("INIT_POLICIES.valsscclod"), "1") == 1)
            {
                efDstId.setEnabled(true);
                efDstId.setVisible(true);
                efDstId.setEntryRequired(true);
                cmdFkeyDepMode.setEnabled(true);
                efMergeondep.setText(display.getVariable("INIT_POLICIES.xfermergeondep"));
                if (CMtfUtil.verify(efMergeondep.getText(), "1") == 1)
                    efDepMode.setText(display.getVariable("INIT_POLICIES.lblmrgmod"));
                else if (CMtfUtil.verify(efMergeondep.getText(), "1") == 0)
                    efDepMode.setText(display.getVariable("INIT_POLICIES.lblxfrmod"));

            }
            else if (CMtfUtil.verify(display.getVariable("INIT_POLICIES.xferdstid"), "1") == 1)
            {
                efDstId.setEnabled(true);
                efDstId.setVisible(true);
                efDstId.setEntryRequired(false);
                cmdFkeyDepMode.setEnabled(true);
                efMergeondep.setText(display.getVariable("INIT_POLICIES.xfermergeondep"));
                if (CMtfUtil.verify(efMergeondep.getText(), "1") == 1)
                    efDepMode.setText(display.getVariable("INIT_POLICIES.lblmrgmod"));
                else if (CMtfUtil.verify(efMergeondep.getText(), "1") == 0)
                    efDepMode.setText(display.getVariable("INIT_POLICIES.lblxfrmod"));
            }
            else if (CMtfUtil.verify(display.getVariable("INIT_POLICIES.xferdstid"), "1") == 0)
            {
                efDstId.setVisible(false);
                cmdFkeyDepMode.setEnabled(false);
                efMergeondep.setText("1");
                efDepMode.clear();
            }

            if(CMtfUtil.verify(display.getVariable("UNDIR_TRANSFER.prevForm"), "THRESH_SPLIT") == 1 )
            {
                // For a THRESH_SPLIT caller, the destination id is taken as the destination load,
                // and the client comes from the split form.
                efDstLodnum.setText(efDstId.getText());
                efPrtClientId.setText(display.getVariable("THRESH_SPLIT.prt_client_id"));
                
                try
                {
                    rs = null;
                    retStatus = 0;
                    // An error listing the load makes it a new destination, and the asset may then
                    // be identified.
                    rs = session.executeDSQL("list inventory where lodnum = '"+escapeQuotes(efDstId.getText())+"'");
                }
                catch(MocaException e)
                {
                    retStatus = e.getErrorCode();
                }
                /*
                 * If load not present then identify the asset
                 */
                if (retStatus != 0)
                {
                    efNewdst.setText("1");
                    // Same identification sequence as in DstIdActions.
                    if(CMtfUtil.verify(display.getVariable("INIT_POLICIES.inventory_asset_cat_enabled"), "0") == 0)
                    {
                       display.setVariable("ASSET_IDENTIFY.mode", "IA");
                       display.setVariable("ASSET_IDENTIFY.asset_typ", efDstAssetTyp.getText());
                       display.setVariable("ASSET_IDENTIFY.client_id", efPrtClientId.getText());
                       newFrm = display.createFormLogic("ASSET_IDENTIFY", MtfConstants.EFlow.SHOW_FORM);
                       newFrm.run();
                       efDstAssetTyp.setText(display.getVariable("ASSET_IDENTIFY.asset_typ"));
                       efAssetClientId.setText(display.getVariable("ASSET_IDENTIFY.client_id"));
                       efAssetStat.setText(display.getVariable("ASSET_IDENTIFY.asset_stat"));
                       efAdrId.setText(display.getVariable("ASSET_IDENTIFY.adr_id"));
                       efSrcAdrId.setText(display.getVariable("ASSET_IDENTIFY.src_adr_id"));
                       efAdrId.setText(display.getVariable("ASSET_IDENTIFY.adr_id"));
                       efIdnqty.setText(display.getVariable("ASSET_IDENTIFY.idnqty"));
                       efAssetId.setText(display.getVariable("CAPTURE_SER_ASSET_INFORMATION.asset_id"));
                       efAssetTag.setText(display.getVariable("CAPTURE_SER_ASSET_INFORMATION.asset_tag"));
                       efSerNum.setText(display.getVariable("CAPTURE_SER_ASSET_INFORMATION.ser_num"));
                       efManId.setText(display.getVariable("CAPTURE_SER_ASSET_INFORMATION.man_id"));
                       efModel.setText(display.getVariable("CAPTURE_SER_ASSET_INFORMATION.model"));
                       efPurchDte.setText(display.getVariable("CAPTURE_SER_ASSET_INFORMATION.purch_dte"));
                       efWarrantyDte.setText(display.getVariable("CAPTURE_SER_ASSET_INFORMATION.warranty_dte"));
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
                /* 
                 * Load is present, so it is not a new destination
                 */
                else if (retStatus == 0)
                {
                    // An existing load is not a new destination.
                    efNewdst.setText("0");
                }
                // Reloads the source with an empty id, so displayUdia returns true without opening
                // the UDIA form.
                UndirTransfer.this.loadInfo("");
                // Every input, the destination included, is locked after the reload.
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
            
            // Refreshes the indicator for whatever part number is shown now.
            setPrtnumIndicator();
            
            return true;
        }

        // Form On Exit Action
        public boolean onFormExit (IForm _frm) throws Exception 
        {
            // Performs the transfer when the user leaves the form. It maps the device to the
            // source location and runs the asset move or the inventory move from the field values.
            // It records the results and handles pick release, stage pushes, deposit setup, inline
            // count routing, putaway recalculation and the vehicle load limit. Finally it runs the
            // form named in efNxtfrm. Error paths return a reenter result; the normal path returns
            // false.
            AFormLogic newFrm = null;
            MocaResults rs = session.getGlobalMocaResults();
            int retStatus = 0;
            String udiaClause = "";
            String spcindClause = "";
            String phyClause = "";
                      
            // The UDIA where-clause is built from UDIA_DISPLAY before that form is cleared, and it
            // is appended to the move command.
            if (wmdMtf.getUdia(). isUdiaCaptureNeeded()) 
            {
                udiaClause = wmdMtf.getUdia(). getUDIAWhereList (display, "UDIA_DISPLAY", false);
                wmdMtf.getUdia().clearForm(display, "UDIA_DISPLAY");
            }
            
            if(isStageTransfer)
            {
                // Stage transfers tag the non-THRESH_SPLIT move with spcind RDT-STG-XFR.
                spcindClause = " and spcind = 'RDT-STG-XFR'";
            }
            
            
            // Shows the processing status while the commands run.
            frmMain.displayMessage ("stsProcessing");
            
            // FOR MAPPING MOBILE DEVICE
            // ==========================
            // Map the device to the source location.
            try 
            {
                rs = null;
                retStatus = 0;
                // Maps the device to the source location. Its error code is overwritten by the
                // next command and never tested.
                rs = session.executeDSQL ( new StringBuilder("change rf device where devcod = '")
                          .append(escapeQuotes(display.getVariable("global.devcod")))
                          .append("'   and curstoloc = '") .append(escapeQuotes(efSrcStoloc.getText()))
                          .append("'   and wh_id = '") .append(escapeQuotes(display.getVariable("global.wh_id")))
                          .append("'")
                          .toString() );
            } catch (MocaException e) 
            { 
                retStatus = e.getErrorCode(); 
            }
            
            
            // Restrict the move to physical locations when not moving a whole load
            // and the destination id policy is on.
            if (respLodlvl != null && !respLodlvl.equals("L")) 
            {
                // Example: answer S with xferdstid "1" adds " and phyflg = 1". Answer L, no answer
                // (null), or another policy value adds a blank instead.
                if(display.getVariable("INIT_POLICIES.xferdstid").equals("1"))
                {
                    phyClause = " and phyflg = 1"; // PHYFLG
                }
                else
                {
                    phyClause = " ";
                }
            }
            else
            {
                phyClause = " ";    
            }
            
            // Move inventory across assets
            if (CMtfUtil.verify (efAssetMove.getText(), "1") == 1) 
            {
                // Asset move: a blank destination sends the asset to the device code.
                if (CMtfUtil.length (efDstId) == 0) 
                {
                    efDstAssetId.setText (display.getVariable("global.devcod"));
                }
                try 
                {
                    rs = null;
                    retStatus = 0;
                    // Moves the source asset to the destination asset id. An error re-enters;
                    // success runs a fresh UNDIR_TRANSFER and then continues with the steps below.
                    rs = session.executeDSQL ( new StringBuilder("process inventory moves across assets ")
                              .append(" where wh_id = '") .append(escapeQuotes(display.getVariable("global.wh_id"))).append("'")
                              .append("    and srcid = '") .append(escapeQuotes(efSrcAssetId.getText())).append("'")
                              .append("    and dstid = '") .append(escapeQuotes(efDstAssetId.getText())).append("' ")
                              .toString() );
                            
                } catch (MocaException e) 
                { 
                    retStatus = e.getErrorCode(); 
                }
                if (retStatus != 0) 
                {
                    // DISPLAY A GENERIC ERROR MESSAGE IN THE MESSAGE LINE OF THE SCREEN
                    display.beep();
                    frmMain.displayErrorMessage();
                    frmMain.resetMessageLine();
                    return CMtfUtil.reenter(frmMain.getIdentifier());
                } else if (retStatus == 0) 
                {
                    // RETURN TO UNDIRECTED TRANSFER
                    newFrm = display.createFormLogic("UNDIR_TRANSFER");
                    newFrm.run();
                }
            }
            
            //Initialize the source quantity field to either the total entered quantity or untqty. 
            if(flagForQtyCapture)
            {
                // After a quantity capture, the converted total becomes the source quantity, and
                // the flag is reset right after.
                efSrcqty.setText(efTotEntqty.getText());
            }
            else
            {
                efSrcqty.setText(efUntqty.getText());
            }
            flagForQtyCapture = false;
            // The catch quantity entered on this form goes out as src_catch_qty.
            efSrcCatchQty.setText(efCatchQty.getText());
            // GET THE UNIQUE WORK REFERENCE TO THROW TO VALIDATE SOURCE
            try 
            {
                rs = null;
                retStatus = 0;
                // Revalidates the source to read invmov_typ and wko_pick for the pick relocation
                // checks; an error leaves rs null and both fields unchanged.
                if (CMtfUtil.verify (display.getVariable("UNDIR_TRANSFER.prevForm"), "THRESH_SPLIT") == 1) 
                {
                    rs = session.executeDSQL ( new StringBuilder( "validate rf transfer source ")
                              .append(" where invtid = '") .append(escapeQuotes(efSrcInvtid.getText())).append("'")
                              .append("    and wrkref = '") .append(escapeQuotes(efWrkref.getText())).append("'")
                              .append("    and wh_id = '") .append(escapeQuotes(display.getVariable("global.wh_id"))).append("'")
                              .toString() );
                            
                } else 
                {
                    rs = session.executeDSQL ( new StringBuilder( "validate rf transfer source ")
                              .append(" where invtid = '") .append(escapeQuotes(efSrcInvtid.getText())).append("'")
                              .append("    and wh_id = '") .append(escapeQuotes(display.getVariable("global.wh_id"))).append("'")
                              .toString() );
                }
            } catch (MocaException e) 
            { 
                retStatus = e.getErrorCode(); 
            }
            if (rs != null) 
            {
                rs.next(); // move to the first and only row in rs
                
                efInvmovTyp.setText ( rs.getString("invmov_typ") );
                efWkoPick.setText ( rs.getString("wko_pick") );
            }
            
            // A load found by list permanent loads is sent with prmflg 1 and is excluded from the
            // partial-quantity rule below.
            boolean isPermanentLoad = checkPermanentLoad(efSrcLodnum.getText());
            // When moving from a load: a full move leaves nothing behind, a smaller
            // quantity goes to a new load. Permanent loads are left out of partial moves.
            if(CMtfUtil.verify(efSrcColnam.getText(), "stoloc") == 0 && 
               (display.getVariable ("UNDIR_MENU.exec_parm").equals("FULL_INV_MOVE") || 
                  (display.getVariable ("UNDIR_MENU.exec_parm").equals("PART_INV_MOVE") && !isPermanentLoad)))
            {
                // Example: 10 entered against 10 at the source sets srcqty "0", while 4 against 10
                // sets newdst "1". A location source, or a partial move of a permanent load, skips
                // this.
                if (CMtfUtil.compare (efUntqty.getText(), efSrcUntqty.getText()) == 0)
                {
                    efSrcqty.setText ("0"); //need all so set leftover qty to 0
                }
                else if (CMtfUtil.compare (efUntqty.getText(), efSrcUntqty.getText()) == -1)
                {
                    efNewdst.setText("1"); //new load
                }
            }
            // Assumes a count is needed ("1") until the inline count status says otherwise; an
            // error sets it to "0".
            efCnzflg.setText ("1");
            // Check whether an inline count is needed for the source location
            try 
            {
                rs = null;
                retStatus = 0;
                rs = session.executeDSQL ( new StringBuilder("get rf inline count status where ")
                          .append("invtid = '") .append(escapeQuotes(efSrcInvtid.getText())).append("'")
                          .append("   and stoloc = '") .append(escapeQuotes(efSrcStoloc.getText())).append("'")
                          .append("   and prtnum = '") .append(escapeQuotes(efPrtnum.getText())).append("'")
                          .append("   and prt_client_id = '") .append(escapeQuotes(efPrtClientId.getText())).append("'")
                          .append("   and untqty = '") .append(escapeQuotes(efUntqty.getText())).append("'")
                          .append("   and wh_id = '") .append(escapeQuotes(display.getVariable("global.wh_id"))).append("'")
                          .toString() );
            } catch (MocaException e) 
            { 
                retStatus = e.getErrorCode(); 
            }
            if (retStatus != 0) 
            {
                display.beep();
                frmMain.displayErrorMessage();
                efCnzflg.setText ("0");
            } else if (retStatus == 0) 
            {
                if (rs != null && retStatus == 0) 
                {
                    retStatus = CMtfUtil.getResults(display);
                    rs = session.getGlobalMocaResults();
                }
                // prf_cnt_flg from the result decides whether CNT_NEAR_ZERO comes next.
                efCnzflg.setText(CMtfUtil.getValue(rs, "prf_cnt_flg"));
            }
            
            
            // MERGE BOOLEAN DECISION
            // ===========================================================
            // We don't allow the picked load to merge on to the deposit
            // loads if it is a Never-Attach deposit destination.
            efGlomOverride.clear();
            // A deposit destination (rfdestflg "0") is marked NEVER-ATTACH.
            if (CMtfUtil.verify (efRfdestflg.getText(), "0") == 1) 
            {
                // We are entering a deposit location
                // Set the glom override so that we know whether or not
                // the pick can merge onto the set load.
                efGlomOverride.setText ("NEVER-ATTACH");
            }
            // RF PARTIALS MOVE FLAG CLEAR
            // ==========================
            // Clear the RF partials move flag which is used
            // later for processing.
            efSernumPrtlmov.setText ("0");
            
            
            
            // BEGIN: Move serial # logic
            // ----------------------------------------------------------------------------------      

            efTrnsfrsernum.setText ("0");

            // The serial number confirmation form receives the move details through its display
            // variables and runs before the move.
            display.setVariable( "PRCS_SER_NUM_CNFRM.lodnum", efSrcLodnum.getText()  );
            display.setVariable( "PRCS_SER_NUM_CNFRM.prtnum", efPrtnum.getText()  );
            display.setVariable( "PRCS_SER_NUM_CNFRM.prt_client_id", 
                efPrtClientId.getText()  );
            display.setVariable( "PRCS_SER_NUM_CNFRM.invsts", efInvsts.getText()  );
            display.setVariable( "PRCS_SER_NUM_CNFRM.lotnum", efLotnum.getText()  );
            display.setVariable( "PRCS_SER_NUM_CNFRM.sup_lotnum", 
                efSupLotnum.getText()  );
            display.setVariable( "PRCS_SER_NUM_CNFRM.revlvl", efRevlvl.getText()  );
            display.setVariable( "PRCS_SER_NUM_CNFRM.supnum", efSupnum.getText()  );
            display.setVariable( "PRCS_SER_NUM_CNFRM.orgcod", efOrgcod.getText()  );
            display.setVariable( "PRCS_SER_NUM_CNFRM.srcqty", 
                efSrcUntqty.getText()  );      // Partial move
            display.setVariable( "PRCS_SER_NUM_CNFRM.untqty", efUntqty.getText()  );
            display.setVariable( "PRCS_SER_NUM_CNFRM.dstlod", efDstLodnum.getText()  );
            display.setVariable( "PRCS_SER_NUM_CNFRM.dstsub", efDstSubnum.getText()  );
            display.setVariable( "PRCS_SER_NUM_CNFRM.newdst", efNewdst.getText()  );
            display.setVariable( "PRCS_SER_NUM_CNFRM.mergeondep", 
                efMergeondep.getText()  );
            display.setVariable( "PRCS_SER_NUM_CNFRM.glom_override", 
                efGlomOverride.getText()  );
            display.setVariable( "PRCS_SER_NUM_CNFRM.cur_frm_typ", "TRANSFER"  );
            display.setVariable( "PRCS_SER_NUM_CNFRM.newdst", 
                efNewdst.getText() );
            // prvfrm is set again right before the serial form runs.
            display.setVariable( "INIT_POLICIES.prvfrm", "UNDIR_TRANSFER");
            newFrm = display.createFormLogic( "PRCS_SER_NUM_CNFRM", MtfConstants.EFlow.SHOW_FORM );
            newFrm.run();

            // ---------------------------------------------------------------
            // CHECK THE RECEIPT STAGING FLAG, THEN PASS ON INFO TO DEPOSIT FORM
            try 
            {
                rs = null;
                retStatus = 0;
                // For a load in a receiving staging area, rcv_rescod is stored in wmdMtf, keyed by
                // the scanned source id.
                rs = session.executeDSQL ( new StringBuilder("[select rcv_rescod ")
                          .append("  from aremst, ") 
                          .append("       locmst, ") 
                          .append("       invlod ") 
                          .append(" where aremst.arecod = locmst.arecod ") 
                          .append("   and aremst.wh_id  = locmst.wh_id ") 
                          .append("    and locmst.stoloc = invlod.stoloc ") 
                          .append("   and locmst.wh_id  = invlod.wh_id ") 
                          .append("    and aremst.rcv_stgflg = 1 ") 
                          .append("    and invlod.lodnum = '") .append(escapeQuotes(efSrcId.getText())).append("'")
                          .append("    and invlod.wh_id = '") .append(escapeQuotes(display.getVariable("global.wh_id"))).append("']") 
                          .append("catch(-1403)")
                          .toString() );
            } catch (MocaException e) 
            { 
                retStatus = e.getErrorCode(); 
            }
            // Both a zero retStatus and a row are needed before the code is stored.
            if (retStatus == 0 && rs.next()) 
            {
                wmdMtf.setRcvRescodMap (efSrcId.getText(), 
                    rs.getString("rcv_rescod") );
            }
           
            // Process the inventory move unless the serial number
            // confirmation flagged a partial move.
            if (CMtfUtil.verify (efSernumPrtlmov.getText(), "0") == 1) 
            {
                try 
                {
                    rs = null;
                    retStatus = 0;
                    // THRESH_SPLIT move: the pick assigned inventory is first modified for the
                    // invtid when one is set, with errors ignored. The move then runs with the sub
                    // and detail ids and ign_restrict 1.
                    if ( CMtfUtil.verify (display.getVariable("UNDIR_TRANSFER.prevForm"), "THRESH_SPLIT") == 1)
                    {
                        if (CMtfUtil.length (efInvtid) == 1) 
                        {
                            try 
                            {
                                rs = null;
                                retStatus = 0;
                                rs = session.executeDSQL (new StringBuilder( "modify pick assigned inventory where origlod = '")
                                        .append(escapeQuotes(efSrcId.getText())).append("'")
                                        .append("   and invtid = '") .append(escapeQuotes(efInvtid.getText())) .append("' ")
                                        .toString() );
                            } catch (MocaException e) 
                            { 
                                retStatus = e.getErrorCode(); 
                            }
                        }
                        // Built from the hidden fields. srcqty and src_catch_qty go through
                        // numberOrLiteral, so "10" stays bare and an empty text becomes ''.
                        rs = session.executeDSQL ( new StringBuilder("process inventory move ")
                                .append("    where srcloc = '") .append(escapeQuotes(efSrcStoloc.getText())) .append("' ")
                                .append("      and srclod = '") .append(escapeQuotes(efSrcLodnum.getText())) .append("' ")
                                .append("      and srcsub = '") .append(escapeQuotes(efSrcSubnum.getText())) .append("' ")
                                .append("      and srcdtl = '") .append(escapeQuotes(efSrcDtlnum.getText())) .append("' ")
                                .append("      and prtnum = '") .append(escapeQuotes(efPrtnum.getText())) .append("' ")
                                .append("      and prt_client_id = '") .append(escapeQuotes(efPrtClientId.getText())) .append("' ")
                                .append("      and distro_id = '") .append(escapeQuotes(efSrcDistroId.getText())) .append("' ")
                                .append("      and invsts = '") .append(escapeQuotes(efInvsts.getText())) .append("' ")
                                .append("      and lotnum = '") .append(escapeQuotes(efLotnum.getText())) .append("' ")
                                .append("      and sup_lotnum = '") .append(escapeQuotes(efSupLotnum.getText())) .append("' ")
                                .append("      and revlvl = '") .append(escapeQuotes(efRevlvl.getText())) .append("' ")
                                .append("      and orgcod = '") .append(escapeQuotes(efOrgcod.getText())) .append("' ")
                                .append("      and supnum = '") .append(escapeQuotes(efSupnum.getText())) .append("' ")
                                .append("      and srcqty = ") .append(numberOrLiteral(efSrcqty.getText())) .append(" ")
                                .append("      and src_catch_qty = ") .append(numberOrLiteral(efSrcCatchQty.getText())) .append(" ")
                                .append("      and dstloc = '") .append(escapeQuotes(display.getVariable("global.devcod"))) .append("' ")
                                .append("      and dstlod = '") .append(escapeQuotes(efDstLodnum.getText())) .append("' ")
                                .append("      and dstsub = '") .append(escapeQuotes(efDstSubnum.getText())) .append("' ")
                                .append("      and actcod = '") .append(escapeQuotes(display.getVariable("INIT_POLICIES.active_actcod"))) .append("' ")
                                .append("      and newdst = '") .append(escapeQuotes(efNewdst.getText())) .append("' ")
                                .append("      and mergeondep = '") .append(escapeQuotes(efMergeondep.getText())) .append("' ")
                                .append("      and glom_override = '") .append(escapeQuotes(efGlomOverride.getText())) .append("' ")
                                .append("      and wh_id = '") .append(escapeQuotes(display.getVariable("global.wh_id"))) .append("' ")
                                .append("      and asset_typ = '") .append(escapeQuotes(efDstAssetTyp.getText())) .append("' ")
                                .append("      and ign_restrict = 1 ")
                                .append("      and mandte = '") .append(escapeQuotes(wmdMtf.getDateInStandardFormat("mandte", efManDte.getText(), "UNDIR_TRANSFER"))).append("' ")
                                .append("and prmflg = ").append(isPermanentLoad ? "1" : "0").append(" ")

                                .append("      and expire_dte = '") .append(escapeQuotes(wmdMtf.getDateInStandardFormat("expire_dte", efExpireDte.getText(), "UNDIR_TRANSFER"))) .append("' ")
                                .append(udiaClause).append(phyClause)
                                .toString() );
                        
                    } else 
                    {
                        // Normal move: like the THRESH_SPLIT variant but without the sub, detail
                        // and ign_restrict arguments, and with the stage-transfer spcind clause.
                        rs = session.executeDSQL ( new StringBuilder("process inventory move ")
                                .append("    where srcloc = '") .append(escapeQuotes(efSrcStoloc.getText())) .append("' ")
                                .append("      and srclod = '") .append(escapeQuotes(efSrcLodnum.getText())) .append("' ")
                                .append("      and prtnum = '") .append(escapeQuotes(efPrtnum.getText())) .append("' ")
                                .append("      and prt_client_id = '") .append(escapeQuotes(efPrtClientId.getText())) .append("' ")
                                .append("      and distro_id = '") .append(escapeQuotes(efSrcDistroId.getText())) .append("' ")
                                .append("      and invsts = '") .append(escapeQuotes(efInvsts.getText())) .append("' ")
                                .append("      and lotnum = '") .append(escapeQuotes(efLotnum.getText())) .append("' ")
                                .append("      and sup_lotnum = '") .append(escapeQuotes(efSupLotnum.getText())) .append("' ")
                                .append("      and revlvl = '") .append(escapeQuotes(efRevlvl.getText())) .append("' ")
                                .append("      and orgcod = '") .append(escapeQuotes(efOrgcod.getText())) .append("' ")
                                .append("      and supnum = '") .append(escapeQuotes(efSupnum.getText())) .append("' ")
                                .append("      and srcqty = ") .append(numberOrLiteral(efSrcqty.getText())) .append(" ")
                                .append("      and src_catch_qty = ") .append(numberOrLiteral(efSrcCatchQty.getText())) .append(" ")
                                .append("      and dstloc = '") .append(escapeQuotes(display.getVariable("global.devcod"))) .append("' ")
                                .append("      and dstlod = '") .append(escapeQuotes(efDstLodnum.getText())) .append("' ")
                                .append("      and dstsub = '") .append(escapeQuotes(efDstSubnum.getText())) .append("' ")
                                .append("      and actcod = '") .append(escapeQuotes(display.getVariable("INIT_POLICIES.active_actcod"))) .append("' ")
                                .append("      and newdst = '") .append(escapeQuotes(efNewdst.getText())) .append("' ")
                                .append("      and mergeondep = '") .append(escapeQuotes(efMergeondep.getText())) .append("' ")
                                .append("      and glom_override = '") .append(escapeQuotes(efGlomOverride.getText())) .append("' ")
                                .append("      and wh_id = '") .append(escapeQuotes(display.getVariable("global.wh_id"))) .append("' ")
                                .append("      and asset_typ = '") .append(escapeQuotes(efDstAssetTyp.getText())) .append("' ")
                                .append("      and mandte = '") .append(escapeQuotes(wmdMtf.getDateInStandardFormat("mandte", efManDte.getText(), "UNDIR_TRANSFER"))).append("' ")
                                .append("and prmflg = ").append(isPermanentLoad ? "1" : "0").append(" ")
                                .append("      and expire_dte = '") .append(escapeQuotes(wmdMtf.getDateInStandardFormat("expire_dte", efExpireDte.getText(), "UNDIR_TRANSFER"))) .append("' ")
                                .append(spcindClause)
                                .append(udiaClause).append(phyClause)
                                .toString() );
                    }


                } catch (MocaException e) 
                { 
                    retStatus = e.getErrorCode(); 
                }
                if (retStatus != 0) 
                {
                    // DISPLAY A GENERIC ERROR MESSAGE IN THE MESSAGE LINE OF THE SCREEN
                    display.beep();
                    frmMain.displayErrorMessage();
                    frmMain.resetMessageLine();
                    // A failed move shows the error and re-enters the form.
                    return CMtfUtil.reenter(frmMain.getIdentifier());
                }
                // if there was no error we want to keep track of what we moved (or created)
                if (rs != null && retStatus == 0) 
                {
                    // From here on, retStatus is the getResults status.
                    retStatus = CMtfUtil.getResults(display);
                    rs = session.getGlobalMocaResults();
                } 
                // The result ids are kept for the label load number, the stage pushes and the
                // deposit form.
                efResDstlod.setText(CMtfUtil.getValue(rs, "dstlod"));
                efResDstsub.setText(CMtfUtil.getValue(rs, "dstsub"));
                efResDstdtl.setText(CMtfUtil.getValue(rs, "dstdtl"));
                efResLodnum.setText(CMtfUtil.getValue(rs, "lodnum"));
                efResSubnum.setText(CMtfUtil.getValue(rs, "subnum"));
                efResDtlnum.setText(CMtfUtil.getValue(rs, "dtlnum"));
                
                // We stored the returned dstlod in the event that we need
                // to hold the load in the slot until the process work ack 
                // (like in the case where we "Partially Move".)
                if (efPartialflg.getText().equals("1"))
                {
                     // Partial move: the device context records the destination load with the
                     // prefix SrcLodSptFor|. This call has no catch, so an error leaves
                     // onFormExit.
                     session.executeCommand(new StringBuilder(" push device context value ")
                              .append("  where devcod = '") .append(escapeQuotes(display.getVariable("global.devcod"))).append("'")
                              .append("    and wh_id = '") .append(escapeQuotes(display.getVariable("global.wh_id"))).append("'")
                              .append("    and dev_varnam = 'SrcLod_Partially_Moved' ")
                              .append("    and value = 'SrcLodSptFor|") .append(escapeQuotes(efResDstlod.getText()))
                              .append("'")
                              .toString() );
                }
                
                // remove the consolidated cluster picks for this source and destination
                if (retStatus == 0) 
                {
                    try 
                    {
                        // A removal failure only beeps and shows the error.
                        session.executeDSQL ( new StringBuilder("remove rf consolidated cluster picks ")
                                .append(" where srcId = '" ) .append(escapeQuotes(efSrcId.getText())).append("'")
                                .append("   and dstId = '" ) .append(escapeQuotes(efDstId.getText())).append("'")
                                .append("   and wh_id = '" ) .append(escapeQuotes(display.getVariable("global.wh_id"))).append("'")
                                .toString() );

                    } catch (MocaException e) 
                    { 
                        display.beep();
                        frmMain.displayErrorMessage();
                    }
                }
                
                // A destination asset type means identification ran, so the asset is created with
                // the captured details. On failure the message is shown and processing goes on.
                if (CMtfUtil.length (efDstAssetTyp) == 1) 
                {
                    try 
                    {
                        rs = null;
                        retStatus = 0;
                        rs = session.executeDSQL ( new StringBuilder("create inventory asset where client_id = '" )
                                .append(escapeQuotes(efAssetClientId.getText())).append("'")
                                .append("   and wh_id = '") .append(escapeQuotes(display.getVariable("global.wh_id"))) .append("'")
                                .append("   and asset_typ = '" ) .append(escapeQuotes(efDstAssetTyp.getText())).append("'")
                                .append("   and asset_stat = '" ) .append(escapeQuotes(efAssetStat.getText())).append("'")
                                .append("   and asset_id = '" ) .append(escapeQuotes(efAssetId.getText())).append("'")
                                .append("   and asset_num = '" ) .append(escapeQuotes(efAssetNum.getText())).append("'")
                                .append("   and asset_tag = '" ) .append(escapeQuotes(efAssetTag.getText())).append("'")
                                .append("   and ser_num = '" ) .append(escapeQuotes(efSerNum.getText())).append("'")
                                .append("   and model = '" ) .append(escapeQuotes(efModel.getText())).append("'")
                                .append("   and man_id = '" ) .append(escapeQuotes(efManId.getText())).append("'")
                                .append("   and purch_dte = '" ) .append(escapeQuotes(efPurchDte.getText())).append("'")
                                .append("   and warranty_dte = '" ) .append(escapeQuotes(efWarrantyDte.getText())).append("'")
                                .toString() );
                    } catch (MocaException e) { retStatus = e.getErrorCode(); }
                    if (retStatus != 0) 
                    {
                        // DISPLAY A GENERIC ERROR MESSAGE IN THE MESSAGE LINE OF THE SCREEN
                        display.beep();
                        frmMain.displayErrorMessage();
                        CMtfUtil.reenter(frmMain.getIdentifier());
                    }
                }
                if (CMtfUtil.verify (efTrnsfrsernum.getText(), "1") == 1) 
                {
                    try 
                    {
                        rs = null;
                        retStatus = 0;
                        // Serial numbers move from the source load to the scanned destination id.
                        rs = session.executeDSQL ( new StringBuilder("transfer serial numbers ")
                                .append("  where srclod = '" ) .append(escapeQuotes(efSrcLodnum.getText())).append("'")
                                .append("     and dstlod = '" ) .append(escapeQuotes(efDstId.getText())).append("'")
                                .toString() );
                    } catch (MocaException e) { retStatus = e.getErrorCode(); }
                }
            }
            
            // --------------------------------------------------------------------------------
            // All of a pick was moved, so the pick is relocated.  
            //     Check the permission of work area for location
            // --------------------------------------------------------------------------------

            if (CMtfUtil.verify(efSrcqty.getText(), "0") == 1) //Moved all
            {
                // Everything moved, no work order pick, and a PICK movement: if the source
                // location is a processing area, the exit point service forms run according to
                // policy.
                if (CMtfUtil.verify(efWkoPick.getText(), "0") == 1) //The current inventory didn't have a wko
                {
                    if (CMtfUtil.verify(efInvmovTyp.getText(), "PICK") == 1) //It is a pick
                    {
                        try 
                        {
                            rs = null;
                            retStatus = 0;
                            rs = session.executeDSQL ( new StringBuilder("validate rf processing area for location ")
                                    .append("  where stoloc = '") .append(escapeQuotes(efSrcStoloc.getText())).append("'")
                                    .append("     and wh_id = '") .append(escapeQuotes(display.getVariable("global.wh_id"))) .append("'")
                                    .toString() );
                        } catch (MocaException e) { retStatus = e.getErrorCode(); }
                        if (retStatus == 0) //It is work area
                        {
                            if (CMtfUtil.verify(display.getVariable("INIT_POLICIES.exitpntmovfrmprcare"), "1") == 1) 
                            {
                                display.setVariable("GET_SERVICES.invtid", efSrcInvtid.getText());
                                display.setVariable("GET_SERVICES.stoloc", efSrcStoloc.getText());
                                display.setVariable("GET_SERVICES.exitpnt_typ", 
                                    "SERVICE-OUTBOUND");
                                display.setVariable("GET_SERVICES.exitpnt", "MOVEFRMPRCARE");
                                newFrm = display.createFormLogic("GET_SERVICES", MtfConstants.EFlow.SHOW_FORM);
                                newFrm.run();
                            }
                            if (CMtfUtil.verify(display.getVariable("INIT_POLICIES.exitpntmvlstfrmprcord"), "1") == 1) 
                            {
                                display.setVariable("GET_SERVICES.invtid", efSrcInvtid.getText());
                                display.setVariable("GET_SERVICES.stoloc", efSrcStoloc.getText());
                                display.setVariable("GET_SERVICES.exitpnt_typ", 
                                    "SERVICE-OUTBOUND");
                                display.setVariable("GET_SERVICES.exitpnt", "MVLSTFRMPRCORD");
                                newFrm = display.createFormLogic("GET_SERVICES", MtfConstants.EFlow.SHOW_FORM);
                                newFrm.run();
                            }

                        }
                    }
                }
            }
            
            if (CMtfUtil.length (efResDstlod) == 1) //We moved somewhere
            {
                // lbl_lodnum is the destination load when the move returned one, and the result
                // load otherwise.
                efLblLodnum.setText (efResDstlod.getText());
            } else if (CMtfUtil.length (efResDstlod) == 0)   // We deposited to an ID
            {
                efLblLodnum.setText (efResLodnum.getText());
            }

            // For a load source whose pdflg is not "0", the first pending PCK work at the source
            // location is acknowledged for this device.
            if (CMtfUtil.verify (efPdflg.getText(), "0") == 0
                    && CMtfUtil.verify (efSrcColnam.getText(), "lodnum") == 1) 
            {
                // RELEASE THE EXISTING PICK
                efOprcod.setText ("PCK");
                efWrksts.setText ("PEND");
                
                // Check to see if work for pick has been generated
                try 
                {
                    rs = null;
                    retStatus = 0;
                    rs = session.executeDSQL ( new StringBuilder("list work where srcloc = '")
                              .append(escapeQuotes(efSrcStoloc.getText())).append("'")
                              .append("   and oprcod = '") .append(escapeQuotes(efOprcod.getText())).append("'")
                              .append("   and wrksts = '") .append(escapeQuotes(efWrksts.getText())).append("'")
                              .append("   and rownum < 2")
                              .append("   and wh_id = '") .append(escapeQuotes(display.getVariable("global.wh_id"))).append("'")
                              .toString() );
                } catch (MocaException e) { retStatus = e.getErrorCode(); }
                if (rs != null && retStatus == 0) 
                {
                    retStatus = CMtfUtil.getResults(display);
                    rs = session.getGlobalMocaResults();
                }
                if (retStatus == 0) 
                {
                    // The work request number is used later to complete the work.
                    efReqnum.setText (CMtfUtil.getValue(rs, "reqnum"));
                    try 
                    {
                        rs = null;
                        retStatus = 0;
                        rs = session.executeDSQL ( new StringBuilder("process work ack ")
                                  .append(" where reqnum = '") .append(escapeQuotes(efReqnum.getText())).append("'")
                                  .append("    and ackdevcod = '") .append(escapeQuotes(display.getVariable("global.devcod"))).append("' ")
                                  .append("    and wh_id = '") .append(escapeQuotes(display.getVariable("global.wh_id"))).append("'")
                                  .toString() );
                    } catch (MocaException e) { retStatus = e.getErrorCode(); }
                }
            }
            
            // ----------------------------------------------------------------------------------
            //    STAGING AND DEPOSITING FOR PICK GOES HERE
            // ----------------------------------------------------------------------------------
            if (efRfdestflg.getText().equals("0") || isStageTransfer)
            {
                // Staging or deposit: a location source uses the result detail, and otherwise the
                // translated id's location decides.
                if (CMtfUtil.verify(efSrcColnam.getText(), "stoloc") == 1) 
                {
                    if (efRfdestflg.getText().equals("0")) 
                    {
                         display.setVariable("DEPOSIT_A.lodnum", efResDtlnum.getText() );
                    }
                    if (isStageTransfer) 
                    {
                    	pushXfrSrcStgLoad(efResDtlnum.getText());
                    }
                } else if (CMtfUtil.verify(efSrcColnam.getText(), "stoloc") == 0) 
                {
                    // Only use the translation mechanism when depositing as the ID will be certain to be trackable.
                    try 
                    {
                        rs = null;
                        retStatus = 0;
                        // A failed translation shows errErrorDeposit and runs a fresh
                        // UNDIR_TRANSFER, then continues.
                        rs = session.executeDSQL ( new StringBuilder("get translated inventory identifier where id = '")
                                    .append(escapeQuotes(efSrcIdTranslated.getText())).append("'")
                                    .append("   and wh_id = '") .append(escapeQuotes(display.getVariable("global.wh_id"))).append("'")
                                    .toString() );
                    } catch (MocaException e) { retStatus = e.getErrorCode(); } //get parent or child to be translated
                    if (retStatus != 0) 
                    {
                        display.beep();
                        frmMain.promptMessageAnyKey("errErrorDeposit");
                        newFrm = display.createFormLogic("UNDIR_TRANSFER");
                        newFrm.run();
                    }
                    if (rs != null && retStatus == 0) 
                    {
                        retStatus = CMtfUtil.getResults(display);
                        rs = session.getGlobalMocaResults();
                    } 
                    efTmploc.setText (CMtfUtil.getValue(rs, "stoloc"));
                    // If the inventory is still on the device, the translated id is used;
                    // otherwise the result detail is used.
                    if (CMtfUtil.verify (efTmploc.getText(), display.getVariable("global.devcod")) == 1) // inventory is on the device
                    {
                        // Only use the translated load when depositing 
                        if (efRfdestflg.getText().equals("0")) 
                        {
                            display.setVariable("DEPOSIT_A.lodnum", efSrcIdTranslated.getText() );
                        }
                        if (isStageTransfer) 
                        {
                        	pushXfrSrcStgLoad(efSrcIdTranslated.getText()); //id
                        }
                    } else if (CMtfUtil.verify (efTmploc.getText(), display.getVariable("global.devcod")) == 0)
                    {
                        if (efRfdestflg.getText().equals("0")) 
                        {
                            display.setVariable("DEPOSIT_A.lodnum", efResDtlnum.getText() );
                        }
                        if (isStageTransfer) 
                        {
                        	// For a serial partial move with no result detail, the destination
                        	// load is pushed instead.
                        	if(efSernumPrtlmov.getText().equals("1") && efResDtlnum.getText().length() <= 0){
                        		pushXfrSrcStgLoad(efDstLodnum.getText()); //load
                        	} else {
                        		pushXfrSrcStgLoad(efResDtlnum.getText());
                        	}
                        }
                    }
                }
            }
            if (CMtfUtil.verify (efRfdestflg.getText(), "0") == 1) 
            {
                // Deposit: DEPOSIT_A gets the destination id in both dstloc variables, plus the
                // merge flag.
                display.setVariable("DEPOSIT_A.dstloc", efDstId.getText() );
                display.setVariable("DEPOSIT_A.dstloc_translated", efDstId.getText() );
                display.setVariable("DEPOSIT_A.mergeondep", efMergeondep.getText() );
                
                // Determine to perform a cycle count or do a label
                if (CMtfUtil.verify (efCnzflg.getText(), "1") == 1) 
                {
                    try 
                    {
                        rs = null;
                        retStatus = 0;
                        // Reads the operation code of count type Z; the user must be allowed that
                        // code before the count message appears.
                        rs = session.executeDSQL ( "[select oprcod " +
                                  "   from cnttyp " +
                                  "  where cnttyp = 'Z']" );
                                        
                    } catch (MocaException e) { retStatus = e.getErrorCode(); }
                    if (retStatus == 0) 
                    {
                        if (rs != null && retStatus == 0) 
                        {
                            rs.next(); // move to the first and only row in rs
                            
                            efInlineCntOprcod.setText ( rs.getString("oprcod") );
                        }
        
                        // GO OFF AND DISPLAY THE INLINE CYCLE COUNT DIALOG
                        try 
                        {
                            rs = null;
                            retStatus = 0;
                            rs = session.executeDSQL ( new StringBuilder("validate user for operation code ")
                                      .append("  where wh_id = '") .append(escapeQuotes(display.getVariable("global.wh_id"))).append("'")
                                      .append("     and devcod = '") .append(escapeQuotes(display.getVariable("global.devcod"))).append("'")
                                      .append("     and usr_id = '") .append(escapeQuotes(display.getVariable("global.usr_id"))).append("'")
                                      .append("     and oprcod = '") .append(escapeQuotes(efInlineCntOprcod.getText())).append("'")
                                      .toString() );
                        } catch (MocaException e) { retStatus = e.getErrorCode(); }
                        if (retStatus == 0) 
                        {
                            frmMain.promptMessageAnyKey("stsCycleCountRequired");
                        }
                    } else if (retStatus != 0) 
                    {
                        // DISPLAY A GENERIC ERROR MESSAGE IN THE MESSAGE LINE OF THE SCREEN
                        display.beep();
                        frmMain.displayErrorMessage();
                    }
                    // With a count due, the next form is CNT_NEAR_ZERO, and efFrmaftcnz names the
                    // form that follows it.
                    efNxtfrm.setText("CNT_NEAR_ZERO");
                    
                    if ( CMtfUtil.verify (display.getVariable("INIT_POLICIES.xferlabelload"), "1") == 1) 
                    {
                        efFrmaftcnz.setText ("LABEL_LOAD");
                    } else if ( CMtfUtil.verify (display.getVariable("INIT_POLICIES.xferlabelload"), "1") == 0) 
                    {
                        efFrmaftcnz.setText ("DEPOSIT_A");
                    }
                } else if (CMtfUtil.verify (efCnzflg.getText(), "1") == 0) 
                {
                    // With no count, LABEL_LOAD or DEPOSIT_A comes next directly, according to
                    // xferlabelload.
                    if ( CMtfUtil.verify (display.getVariable("INIT_POLICIES.xferlabelload"), "1") == 1) 
                    {
                        efNxtfrm.setText ("LABEL_LOAD");
                    } else if ( CMtfUtil.verify (display.getVariable("INIT_POLICIES.xferlabelload"), "1") == 0) 
                    {
                        efNxtfrm.setText ("DEPOSIT_A");
                    }
                }
            } else if (CMtfUtil.verify (efRfdestflg.getText(), "0") == 0) 
            {
                
                // Determine to perform a cycle count or do a label
                if (CMtfUtil.verify (efCnzflg.getText(), "1") == 0) 
                {
                    // Not depositing and no count: back to this screen.
                    efNxtfrm.setText ("UNDIR_TRANSFER");
                } else if (CMtfUtil.verify (efCnzflg.getText(), "1") == 1) 
                {
                    try 
                    {
                        rs = null;
                        retStatus = 0;
                        rs = session.executeDSQL ( "[select oprcod " +
                                  "   from cnttyp " +
                                  "  where cnttyp = 'Z']" );
                                
                    } catch (MocaException e) { retStatus = e.getErrorCode(); }
                    if (retStatus == 0) 
                    {
                        if (rs != null && retStatus == 0) 
                        {
                            rs.next(); // move to the first and only row in rs
                
                            efInlineCntOprcod.setText ( rs.getString("oprcod") );
                        }
            
                        // GO OFF AND DISPLAY THE INLINE CYCLE COUNT DIALOG
                        try 
                        {
                            rs = null;
                            retStatus = 0;
                            rs = session.executeDSQL ( new StringBuilder("validate user for operation code ")
                                      .append("  where wh_id = '") .append(escapeQuotes(display.getVariable("global.wh_id"))).append("'")
                                      .append("     and devcod = '") .append(escapeQuotes(display.getVariable("global.devcod"))).append("'")
                                      .append("     and usr_id = '") .append(escapeQuotes(display.getVariable("global.usr_id"))).append("'")
                                      .append("     and oprcod = '") .append(escapeQuotes(efInlineCntOprcod.getText())).append("'")
                                      .toString() );
                        } catch (MocaException e) { retStatus = e.getErrorCode(); }
                        if (retStatus == 0) 
                        {
                            frmMain.promptMessageAnyKey("stsCycleCountRequired");
                        }
                    } else if (retStatus != 0) 
                    {
                        // DISPLAY A GENERIC ERROR MESSAGE IN THE MESSAGE LINE OF THE SCREEN
                        display.beep();
                        frmMain.displayErrorMessage();
                    }
                    efNxtfrm.setText("CNT_NEAR_ZERO");
                    
                    // After the count, the flow returns to this screen.
                    efFrmaftcnz.setText ("UNDIR_TRANSFER");
                }
            }
            
            // Complete the acknowledged work without moving inventory.
            if (CMtfUtil.compare (efReqnum.getText(), "0") == 1) 
            {
                try 
                {
                    rs = null;
                    retStatus = 0;
                    // Completes the acknowledged work with prcmod nomove; errors are ignored.
                    rs = session.executeDSQL ( new StringBuilder(" complete work ")
                              .append("  where reqnum = '") .append(escapeQuotes(efReqnum.getText())).append("'")
                              .append("    and prcmod = '") .append("nomove") .append("'")
                              .toString() );
                } catch (MocaException e) { retStatus = e.getErrorCode(); }
            }
            
            // ----------------------------------------------------------------------------------
            // Re-trigger putaway for a received load moved out of an area
            // that recalculates putaway.
            // ----------------------------------------------------------------------------------
            try 
            {
                rs = null;
                retStatus = 0;
                // Checks whether the source area recalculates putaway: praflg 0, or receiving
                // staging and staging flags both set, together with recalc_putaway 1.
                rs = session.executeDSQL ( new StringBuilder("[select 'x' ")
                          .append("  from aremst ") 
                          .append(" where arecod = '") .append(escapeQuotes(efSrcArecod.getText())).append("'")
                          .append("    and wh_id = '") .append(escapeQuotes(display.getVariable("global.wh_id"))).append("'")
                          .append("    and (praflg = 0 or ") 
                          .append("        (praflg = 1 and rcv_stgflg = 1 and stgflg = 1 )) ") 
                          .append("    and recalc_putaway =1]" )
                          .toString() );
            } catch (MocaException e) 
            { 
                retStatus = e.getErrorCode(); 
            }
            if (retStatus == 0) 
            {
                try 
                {
                    rs = null;
                    retStatus = 0;
                    // Only loads with an RCV movement get RE_PUTAWAY_LOAD.
                    rs = session.executeDSQL ( new StringBuilder("[select 'x' ")
                              .append("   from invmov ") 
                              .append("  where lodnum = '") .append(escapeQuotes(efSrcLodnum.getText())).append("'")
                              .append("    and invmov_typ = '") .append("RCV") .append("']")
                              .toString() );
                } catch (MocaException e) 
                { 
                    retStatus = e.getErrorCode(); 
                }
                if (retStatus == 0) 
                {
                    newFrm = display.createFormLogic("RE_PUTAWAY_LOAD", MtfConstants.EFlow.SHOW_FORM );
                    newFrm.run();
                }
            }
            
            //  IF PICK PARTIAL RIGHT THEN RETURN TO THRESHOLD SPLIT FORM:
            if (CMtfUtil.verify (display.getVariable("UNDIR_TRANSFER.prevForm"), "THRESH_SPLIT") == 1) 
            {
                // A THRESH_SPLIT caller is sent back to it, overriding the next form chosen above.
                display.setVariable("THRESH_SPLIT.prvfrm", "UNDIR_TRANSFER");
                efNxtfrm.setText("THRESH_SPLIT");
            }
            // Check the VEH_LOD_LIMIT policy. When the device has reached its load limit,
            // go on to labeling or splitting the load for deposit.
                
            if (efNxtfrm.getText().equals("UNDIR_TRANSFER")
            ||  efNxtfrm.getText().equals("CNT_NEAR_ZERO"))
            {
                // The load limit is checked only when the next form is this screen or the count; a
                // non-zero result moves on to labeling or load splitting.
                retStatus = CVehLodLimit.checkVehLoadLimit(
                    display.getVariable( "INIT_POLICIES.veh_lod_limit" ),
                    display.getVariable( "global.wh_id" ),
                    display.getVariable( "global.devcod" ),
                    session);
                    
                if (retStatus != 0)
                {
                    log.trace("The device has reached its load limit. Initiating product deposit");
                    // Example: the next form is CNT_NEAR_ZERO, the limit is reached and
                    // xferlabelload is "1". efFrmaftcnz becomes LABEL_LOAD, and CNT_NEAR_ZERO
                    // still runs.
                    if (efNxtfrm.getText().equals("CNT_NEAR_ZERO"))
                    {
                        if ( CMtfUtil.verify (display.getVariable("INIT_POLICIES.xferlabelload"), "1") == 1) 
                        {
                            efFrmaftcnz.setText ("LABEL_LOAD");
                        } else if ( CMtfUtil.verify (display.getVariable("INIT_POLICIES.xferlabelload"), "1") == 0) 
                        {
                            efFrmaftcnz.setText ("DEPOSIT_A");
                        }
                    }
                    else
                    {
                        // Otherwise the label or split form runs now, before the form named in
                        // efNxtfrm.
                        if ( CMtfUtil.verify (display.getVariable("INIT_POLICIES.xferlabelload"), "1") == 1)
                        {
                            newFrm = display.createFormLogic("LABEL_LOAD");
                            newFrm.run();
                        }
                        else 
                        {
                            display.clearField("LOAD_SPLIT_DISPLAY.lodnum");
                            display.setVariable("LOAD_SPLIT_DISPLAY.prvfrm", "UNDIR_TRANSFER");
                            display.setVariable("LOAD_SPLIT_DISPLAY.InitialRun", "1");
                            display.setVariable("LOAD_SPLIT_DISPLAY.FlowToDeposit", "1");
                            newFrm = display.createFormLogic("LOAD_SPLIT_DISPLAY");
                            newFrm.run();
                        } 
                    }
                }                    
            }
            
            // Runs the chosen next form.
            newFrm = display.createFormLogic(efNxtfrm.getText());
            newFrm.run();
            
            // Returns false once the next form has run.
            return false;
        }
    }
    /**
     * Message id for the title, chosen in onFormEntry from the menu option and terminal type; it
     * keeps its previous value when the option matches neither move type.
     */
    public String dynamicTitle;

    /**
     * Logger for trace and debug output, such as the load limit and the UDIA field walk.
     */
    private static final Logger log = Logger.getLogger(UndirTransfer.class);

    // Numbers are passed as they are, any other text as a quoted literal
    private static String numberOrLiteral(String value)
    {
        // Blank text becomes '' (a bare blank would leave the where-clause without a value). The
        // pattern takes an optional sign, optional digits and a dot, then at least one digit. "12",
        // "-3.5" and ".5" pass bare, while "5." and "1e3" become '5.' and '1e3'.
        if (value == null || value.trim().matches("[-+]?\\d*\\.?\\d+"))
        {
            // null is returned as null and then appended as the text null.
            return value;
        }
        // Example: "1,000" fails the pattern and goes out as '1,000'.
        return "'" + escapeQuotes(value) + "'";
    }
    
    /**
     * Partial-move date rules: a date with a value is read-only, and an empty one is editable. M
     * clears and hides the expiry date, E clears and hides the manufacture date, and B keeps both;
     * a blank code clears and hides both. Example: code E with no expiry date shows an editable
     * expiry date and hides the manufacture date.
     */
    private void performDateCodeActions() throws Exception {
        if (efDteCode.getText().length() > 0) {
            if (efDteCode.getText().equals("B") ||
                efDteCode.getText().equals("M")) {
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
                
                if (efDteCode.getText().equals("M")) {
                    efExpireDte.clear();
                    efExpireDte.setVisible(false);
                }
            }
            
            if (efDteCode.getText().equals("B") ||
                efDteCode.getText().equals("E")) {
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
                
                if (efDteCode.getText().equals("E")) {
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
       
    private static boolean isEntryFieldEmpty(IEntryField ef) {
        // Only null and "" count as empty; text of spaces does not, because nothing is trimmed.
        if ((ef.getText() == null) || (ef.getText().isEmpty())) {
            return true;
        }
        return false;
    }
    /**
     * Decides for each source whether UDIA capture is due, after the facility-wide check.
     */
    private void loadUdia(MocaResults rs) throws com.belberen.moca.MocaException {
        // reset the isUdiaCaptureNeeded flag
        isUdiaCaptureNeeded = false;
        
        // return if UDIA capture is not needed on the facility
        if (!wmdMtf.getUdia().isUdiaCaptureNeeded()) {
            return;
        }
        
        // get UDIA configs of each UDIA related field
        boolean udia_ena_vis_flags[] = {false, false};
        // The helper fills the two-element array, and both entries being true marks capture as
        // needed.
        wmdMtf.getUdia().loadUdiaDisplayForTransfer(display, rs, udia_ena_vis_flags);

        // if the UDIA fields are enabled and visible, then capture UDIA
        if (udia_ena_vis_flags[0] && 
            udia_ena_vis_flags[1]) {
            isUdiaCaptureNeeded = true;    
        } 
    }
    
    /**
     * Opens UDIA_DISPLAY for the current source once the user has left the last open field. It
     * returns false only when the user backed out of that form.
     */
    private boolean displayUdia(String id) throws Exception {
        if (isUdiaCaptureNeeded &&
            !efAssetMove.getText().equals("1")) {
            // An empty id, as passed by onFormEntry through loadInfo(""), does not open the form.
            if (id == null || id.isEmpty()) {
                return true;
            }
            
            // Fields in the order they are checked; the UDIA form waits until no enabled, visible
            // field follows the one just left.
            IEntryField fields[] = {
                efSrcId, efPrtnum, efPrtClientId, efInvsts, efLotnum,
                efSupLotnum, efOrgcod, efRevlvl, efManDte, efExpireDte,
                efSupnum
            };
     
            boolean foundCurrentField = false;
            for (IEntryField field : fields) {
                if (foundCurrentField) {
                    log.debug("~~~~ Checking: " + field.getIdentifier() + ": ena=" + field.isEnabled()
                              + ", vis=" + field.isVisible());
                    if (field.isEnabled() && field.isVisible()) {
                        return true;
                    }   
                }
                else if (field.getIdentifier().equals(id)) {
                    // If the id is not in the list, for example "uomcod", nothing follows it and
                    // the form opens at once.
                    foundCurrentField = true;
                }
            }  
            
            // Cleared before showing so that the form opens once per source.
            isUdiaCaptureNeeded = false;
            display.setVariable("UDIA_DISPLAY.prevForm", "UNDIR_TRANSFER");
            display.setVariable("UDIA_DISPLAY.invtid", efSrcInvtid.getText());
            display.setVariable("UDIA_DISPLAY.untqty", efUntqty.getText());
            display.setVariable("UDIA_DISPLAY.uomcod", efUomCod.getText());
            display.setVariable("UDIA_DISPLAY.prtnum", efPrtnum.getText());
            display.setVariable("UDIA_DISPLAY.prt_client_id", efPrtClientId.getText());
            display.setVariable("UDIA_DISPLAY.displayMode", "0");
            AFormLogic newFrm = display.createFormLogic("UDIA_DISPLAY", 
                                                        MtfConstants.EFlow.SHOW_FORM);
            newFrm.run();
            
            // Y means the user backed out of the UDIA form, which fails the current exit.
            String formBackExecuted = display.getVariable("UDIA_DISPLAY.formBackExecuted");
            if (formBackExecuted.equals("Y")) {
                return false;
            }
            else {
                return true;
            }
        }
        else {
            return true;
        }
    }
    
    /**
     * Sets a field's state from a boolean result column. When the flag is set, the field is shown,
     * locked if it has text and editable if empty. When the flag is null or false, the field is
     * cleared and hidden.
     */
    private void setFieldState(MocaResults rs, String flgnam, IEntryField ef) {
        if (!rs.isNull(flgnam) && rs.getBoolean(flgnam)) 
        {
            if(!ef.getText().isEmpty()) {
                ef.setEnabled(false);
                ef.setVisible(true);
                ef.setEntryRequired(false);
            }
            else {
                ef.setEnabled(true);
                ef.setVisible(true);  
                ef.setEntryRequired(false);
            }
        } 
        else {
            ef.clear();
            ef.setVisible(false);
        }
    }

    /**
     * Copies each listed field from the column with the same identifier, trimmed, with null
     * becoming empty, and then recomputes whether UDIA capture is due.
     */
    private void loadFromResults(MocaResults rs) throws Exception {
        IEntryField fields[] = {
            efPrtnum, efPrtClientId, efInvsts, efLotnum, efSupLotnum,
            efOrgcod, efRevlvl, efManDte, efExpireDte,
            efSupnum, efUntqty, efUomCod
        };
        
        for (IEntryField field : fields) {
            String id = field.getIdentifier();  
            
            String new_text = "";
    
            // The condition skips only untqty, and only when prevForm holds THRESH_SPLIT.
            if (!id.equals("untqty") || !efPrevform.getText().equals("THRESH_SPLIT")) {
                new_text = rs.getString(id);
                new_text = (new_text == null) ? "" : new_text.trim();
    
                field.setText(new_text);
            }
        }
        
        loadUdia(rs);
    }
    
    /**
     * Revalidates the source with the attribute values entered so far and reloads the fields from
     * the first matching row. Leaving part or client also resets the flag-controlled and date
     * fields. It may then open UDIA capture.
     */
    private boolean validateRfTransferSource(IInteractiveWidget iw) throws Exception {
        IEntryField ef = (IEntryField)iw;
        
        String efText = ef.getText();
        efText = (efText == null) ? "" : efText.trim();
        
        // A blank field is not validated.
        if (efText.isEmpty()) {
            return true;
        }
        
        String efId = ef.getIdentifier();
        
        IEntryField fields[] = {
            efPrtnum, efPrtClientId, efInvsts, efLotnum, efSupLotnum,
            efOrgcod, efRevlvl, efManDte, efExpireDte,
            efSupnum
        };
        
        // The source invtid is quote-doubled for the base command.
        String srcInvtid = efSrcInvtid.getText();
        srcInvtid = (srcInvtid == null) ? null : srcInvtid.replace("'", "''");
        
        String cmd;
        cmd = String.format("validate rf transfer source    where wh_id = '%s'      and invtid = '%s'",
            display.getVariable("global.wh_id"),
            srcInvtid);  
        
        // Appends every non-blank field up to and including the one left, in list order. For
        // example, leaving invsts with part P1, client C1 and status A adds prtnum, prt_client_id
        // and invsts clauses. Dates are converted to standard format first.
        for (IEntryField field : fields) {
            String id = field.getIdentifier();
            
            String text = field.getText();
            text = (text == null) ? "" : text.trim();
            
            if (!text.isEmpty()) {
                if (id.equals("mandte") || id.equals("expire_dte")) {
                    text = wmdMtf.getDateInStandardFormat(id, text, "UNDIR_TRANSFER");
                }
                // quotes in entered values are doubled so they stay inside the literal
                cmd += " and " + id + " = '" + (text == null ? null : text.replace("'", "''")) + "'";
            }
            
            // Stops after the field just left, so later fields do not narrow the lookup.
            if (id.equals(efId)) {
                break;
            }
        }
        
        try {
            MocaResults rs = session.executeDSQL(cmd);
            rs.next();
            // The first matching row overwrites the attribute fields, the quantity and the unit.
            loadFromResults(rs);
            
            // Leaving part or client also resets the flag-controlled fields and the date fields
            // for the item.
            if (efId.equals("prtnum") || efId.equals("prt_client_id")) {
                setFieldState(rs,"lotflg",efLotnum);
                setFieldState(rs,"sup_lot_flg",efSupLotnum);
                setFieldState(rs,"orgflg",efOrgcod);
                setFieldState(rs,"revflg",efRevlvl);
                
                efDteCode.setText(rs.getString("dte_code"));
                performDateCodeActions();
                
                frmMain.refresh();
            }
            
            rs.close();
            
            // May open the UDIA form once no later field is open.
            displayUdia(efId);
        }
        catch (MocaException e) {
            // Any rejection beeps, shows the error and fails the exit.
            display.beep();
            frmMain.displayErrorMessage();
            return false;
        }
        return true;
    }
    
    /**
     * Records the staged load in the device context under xrf_src_stg; errors propagate to the
     * caller.
     */
    private void pushXfrSrcStgLoad(String lodnum) throws MocaException {
        String cmd =
            " push device context value   where devcod = '" +
            display.getVariable("global.devcod") + "'" +
            "    and wh_id = '" +
            display.getVariable("global.wh_id") + "'" +
            "    and dev_varnam = '" +
            "xrf_src_stg" + "' " +
            "    and value = '" + (lodnum == null ? null : lodnum.replace("'", "''")) + "'";
        
        session.executeCommand(cmd);
    }
    
    /**
     * Returns true when list permanent loads succeeds for the load, and false on any
     * MocaException, so a lookup error counts as not permanent.
     */
    private boolean checkPermanentLoad(String lodnum) throws MocaException {
        try {
            String lodcmd =
                " list permanent loads      where lodnum = '" +
                (lodnum == null ? null : lodnum.replace("'", "''")) + "'" +
                "       and wh_id = '" +
                display.getVariable("global.wh_id") + "'";
            
            session.executeCommand(lodcmd);
            return true;
        }
        catch (MocaException e) {
            return false;
        }
    } 
}
