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

/**
 * Form logic for the UNDIR_TRANSFER form. All widgets live in one segment, segDef: a large set of
 * hidden value carriers, then the visible entry fields, then the function-key commands.
 */
public class UndirTransfer extends AFormLogic
{

																			/**
																			 * Form-wide action, attached to frmMain in the
																			 * constructor before any segment or field exists.
																			 */
																			public IWidgetActionValidator		actUndirTransfer				= null;

																			/**
																			 * This segment and every entry field below stay null
																			 * until the constructor creates them. Code reading
																			 * them before construction finishes sees null.
																			 */
																			public IFormSegment         segDef   				 					   	= null;
	// Begin property members of segDef
																			public IEntryField          efAdrId 						        = null;
																			public IEntryField          efAssetClientId 				        = null;
																			public IEntryField          efAssetId 	 						    = null;
																			public IEntryField          efAssetMove 					        = null;
																			public IEntryField          efAssetNum                        = null;
																			public IEntryField          efAssetStat                       = null;
																			public IEntryField          efAssetTag                        = null;
																			public IEntryField          efCatchCod 			                = null;
																			public IEntryField          efCatchQty  					        = null;
																			/**
																			 * Each act* member holds the action attached to the
																			 * entry field declared just above it.
																			 */
																			public IWidgetActionValidator actCatchQty 					    = null;
																			public IEntryField          efCnsgPart 						    = null;
																			public IEntryField          efCnzflg 					 		    = null;
																			public IEntryField          efDepMode 					 		    = null;
																			public IEntryField          efDstAssetId                      = null;
																			public IEntryField          efDstAssetTyp                     = null;
																			public IEntryField          efDstColnam 					        = null;
																			public IEntryField          efDstId 					           = null;
																			public IWidgetActionValidator actDstId 					       = null;
																			public IEntryField          efDstLodnum 						    = null;
																			public IEntryField          efDstStoloc 						    = null;
																			public IEntryField          efDstSubnum 						    = null;
																			public IEntryField          efDummy 						        = null;
																			public IEntryField          efFrmaftcnz 					 	    = null;
																			public IEntryField          efGlomOverride 					    = null;
																			public IEntryField          efIdnqty                          = null;
																			public IEntryField          efInlineCntOprcod 		            = null;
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
																			public IEntryField          efMergeondep                      = null;
																			public IEntryField          efModel 							    = null;
																			public IEntryField          efNewdst 						        = null;
																			public IEntryField          efNxtfrm 						        = null;
																			public IEntryField          efOprcod 						        = null;
																			public IEntryField          efOrgcod 						        = null;
																			public IEntryField          efOrgflg 						        = null;
																			public IEntryField          efPalctlSrcId                     = null;
																			public IEntryField          efPalletctlflg                    = null;
																			public IEntryField          efPartialflg                      = null;
																			public IEntryField          efPdflg 						        = null;
																			public IEntryField          efPdsrcloc 					 	    = null;
																			public IEntryField          efPicksExist                      = null;
																			public IEntryField          efPrtClientId 	                   = null;
																			public IWidgetActionValidator actPrtClientId 				   = null;
																			public IEntryField          efPrtnum 						        = null;
																			public IWidgetActionValidator actPrtnum 					   = null;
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
																			public IEntryField          efRfdestflg                       = null;
																			public IEntryField          efSerNum 						    = null;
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
																			public IEntryField          efSrcIdTranslated 				    = null;
																			public IEntryField          efSrcInvtid                       = null;
																			public IEntryField          efSrcLodnum 					        = null;
																			public IEntryField          efSrcSubnum                       = null;
																			public IEntryField          efSrcStoloc 					        = null;
																			public IEntryField          efSrcUntqty 					        = null;
																			public IEntryField          efSrcqty                          = null;
																			public IEntryField          efSupnum                          = null;
																			public IEntryField          efTmploc                          = null;
																			public IEntryField          efTrkCnsgCod 					        = null;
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
																			 * Hidden carrier created late in the constructor,
																			 * after the visible fields.
																			 */
																			public IEntryField          efPrevform                     	= null;
																			public IEntryField          efDteCode   						= null;
																			public IEntryField          efManDte   						= null;
																			public IEntryField          efExpireDte   					    = null;
																			public IEntryField          efFtpcod   					 	    = null;
																		    public IEntryField          efTotEntqty                       = null;
																		    
	// Begin command members
																			public ICommand             cmdFkeyBack                       = null;
																			public ICommand             cmdFkeyDepMode                    = null;
																			public ICommand             cmdFkeyDone                       = null;
																			public ICommand             cmdFkeyHold                       = null;
																			public ICommand             cmdFkeyItmDtl                     = null;
	// Begin variables and helpers
	private ICommand        cmdFkeyQtyCapture = null;
	/**
	 * Copied from the display variable global.wh_id during construction.
	 */
	private String              whId                              = null;
	/**
	 * Reset to false at the end of the constructor.
	 */
	private boolean             isUdiaCaptureNeeded               = false;
	private boolean             isStageTransfer                   = false;

    // Validates the entered source inventory attributes when leaving a field
    private class EfActions extends CWidgetActionAdapter
    {
            /**
             * The result of validateRfTransferSource is passed straight back as the field-exit
             * outcome, for whichever of the fields sharing this adapter was left.
             */
            public boolean onFieldExit(IInteractiveWidget iw) throws Exception {
                    return validateRfTransferSource(iw);
            }
    }
	
	/**
	 * This handler is attached only to src_id.
	 */
	private class SrcIdActions extends CWidgetActionAdapter
	{
		public boolean onFieldExit(IInteractiveWidget _ef) throws Exception
		{
			// loadInfo receives the widget's identifier, not its entered text, so it is told which
			// field triggered the exit. Its result is returned unchanged as the field-exit
			// outcome.
			return loadInfo(_ef.getIdentifier());
		}
	}
	public UndirTransfer( IDisplay _display  ) throws Exception
    {
    	super( _display );
		// Every segment, field and command below hangs off frmMain, so the form must be created
		// before anything else.
		frmMain = display.createForm( "UNDIR_TRANSFER" );
		actUndirTransfer = new UndirTransferActions();
		// The form-level action is attached before any segment or field exists.
		frmMain.addWidgetAction( actUndirTransfer );
		// segDef has to exist before any createEntryField call below.
		segDef = frmMain.createSegment( "segDef", false );
		// A single adapter instance is shared by invsts, lotnum, sup_lotnum, orgcod, revlvl,
		// mandte, expire_dte and supnum. Any state it held would be common to all of them.
		EfActions efActions = new EfActions();

		// These fields are created and hidden at once. They carry values on the form without ever
		// being shown by this constructor.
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
		// tot_entqty is disabled, hidden and not required, so it can only be filled by code.
		efTotEntqty                            = segDef.createEntryField( "tot_entqty" );
		efTotEntqty.setEnabled( false );
		efTotEntqty.setVisible( false );
		efTotEntqty.setEntryRequired( false );
		//end property segDef.tot_entqty 
		efDepMode                            = segDef.createEntryField( "dep_mode" );
		efDepMode.setEnabled( false );
		efDepMode.setVisible( true );
		efDepMode.setEntryRequired( false );

		// The title is given as a key, ttlTransfer, rather than literal text.
		frmMain.setTitle( "ttlTransfer" );
	    
		
	    // src_id is one of only two required fields, the other being uomcod. It is the only field
	    // that triggers loadInfo when left.
	    efSrcId = segDef.createEntryField("src_id", "LblSrcid");
	    efSrcId.setEnabled(true);
	    efSrcId.setVisible(true);
	    efSrcId.setEntryRequired(true);
	    actSrcId = new SrcIdActions();
	    efSrcId.addWidgetAction(actSrcId);
		
		// prtnum is optional, with its own action attached.
		efPrtnum = segDef.createEntryField( "prtnum", "LblPrtnum" );
		efPrtnum.setEnabled( true );
		efPrtnum.setVisible( true );
		efPrtnum.setEntryRequired( false );
		actPrtnum = new PrtnumActions();
		efPrtnum.addWidgetAction( actPrtnum );
		
		// prt_client_id is optional, with its own action attached.
		efPrtClientId = segDef.createEntryField( "prt_client_id", "LblPrtClientId" );
		efPrtClientId.setEnabled( true );
		efPrtClientId.setVisible( true );
		efPrtClientId.setEntryRequired( false );
		actPrtClientId = new PrtClientIdActions();
		efPrtClientId.addWidgetAction( actPrtClientId );
		
		// This field and the seven after it share efActions, so leaving any of them runs the same
		// source validation.
		efInvsts = segDef.createEntryField( "invsts", "LblInvsts" );
		efInvsts.setEnabled( true );
		efInvsts.setVisible( true );
		efInvsts.setEntryRequired( false );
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
		
		// untqty is optional, but its own validator runs on it through UntqtyActions.
		efUntqty = segDef.createEntryField( "untqty", "LblUntqty" );
		efUntqty.setEnabled( true );
		efUntqty.setVisible( true );
		efUntqty.setEntryRequired( false );
		actUntqty = new UntqtyActions();
		efUntqty.addWidgetAction( actUntqty );
		
		// Unlike the other visible fields, uomcod is created without a label key. It is required
		// even though untqty above is not.
		efUomCod = segDef.createEntryField( "uomcod" );
		efUomCod.setEnabled( true );
		efUomCod.setVisible( true );
		efUomCod.setEntryRequired( true );
		actUomCod = new UomCodActions();
		efUomCod.addWidgetAction( actUomCod );
		
				
		// catch_qty is optional and has its own CatchQtyActions handler.
		efCatchQty = segDef.createEntryField( "catch_qty", "LblCatchQty" );
		efCatchQty.setEnabled( true );
		efCatchQty.setVisible( true );
		efCatchQty.setEntryRequired( false );
		actCatchQty = new CatchQtyActions();
		efCatchQty.addWidgetAction( actCatchQty );
				
		// dst_id is optional, and its handler runs when the field is left.
		efDstId = segDef.createEntryField( "dst_id", "LblDstid" );
		efDstId.setEnabled( true );
		efDstId.setVisible( true );
		efDstId.setEntryRequired( false );
		actDstId = new DstIdActions();
		efDstId.addWidgetAction( actDstId );

		// prevForm is hidden and created after the visible fields.
		efPrevform                         = segDef.createEntryField( "prevForm" );
		efPrevform.setVisible( false );

		// This field is disabled and hidden but preset to "*". It is the only field given a value
		// while the form is built.
		efPrtnumInd = segDef.createEntryField("PrtnumInd");
		efPrtnumInd.setEnabled( false );
		efPrtnumInd.setVisible( false );
		efPrtnumInd.setText("*");


		// The warehouse id is read once, when the form is built. A later change to global.wh_id is
		// not seen by this instance.
		whId = display.getVariable("global.wh_id");
		// Every command is created invisible, bound to the form and then bound to its key. The
		// same three steps are repeated for each command below.
		cmdFkeyItmDtl = new FkeyItmDtlCommand();
		cmdFkeyItmDtl.setVisible( false );
		frmMain.bind( cmdFkeyItmDtl );
		cmdFkeyItmDtl.bind( WMDConstants.VK_FKEY_ITMDTL );
		
		cmdFkeyDone = new FkeyDoneCommand();
		cmdFkeyDone.setVisible(false);
		frmMain.bind(cmdFkeyDone);
		cmdFkeyDone.bind(WMDConstants.VK_FKEY_DONE);
		
		// The form's own cancel command is unbound here, so that key no longer acts on this form.
		// Leaving the screen is left to the back command bound just below.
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
		
		// This is the only command created disabled as well as hidden, so its key has no effect
		// until the command is enabled. It is also the only command kept private, unlike the
		// public command members above.
		cmdFkeyQtyCapture = new FkeyUoMCommand();
		cmdFkeyQtyCapture.setEnabled(false);
		cmdFkeyQtyCapture.setVisible(false);
		frmMain.bind(cmdFkeyQtyCapture);
		cmdFkeyQtyCapture.bind(WMDConstants.VK_FKEY_UOM);
		
		// Both flags start false for every new instance of this form.
		isUdiaCaptureNeeded = false;
		isStageTransfer=false;
    }
}
