package com.belberen.wmd.formlogic;

import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.mtf.CMtfUtil;
import com.belberen.mtf.foundation.presentation.AFormLogic;
import com.belberen.mtf.foundation.presentation.CWidgetActionAdapter;
import com.belberen.mtf.foundation.presentation.ICommand;
import com.belberen.mtf.foundation.presentation.IEntryField;
import com.belberen.mtf.foundation.presentation.IForm;
import com.belberen.mtf.foundation.presentation.IInteractiveWidget;
import com.belberen.wmd.mtfutil.CWmdMtfUtil;

/**
 * Form logic for an undirected case transfer. Each entry field is bound to the form variable named
 * in its trailing comment.
 */
public class UndirCaseTransfer extends AFormLogic
{

	public IEntryField 				efCatchCod;  //:catch_cod  
	public IEntryField 				efCatchQty;  //:catch_qty  
	public IEntryField 				efDepMode;  //:dep_mode  
	public IEntryField 				efDstColnam;  //:dst_colnam  
	public IEntryField 				efDstId;  //:dst_id  
	public IEntryField 				efDstLodnum;  //:dst_lodnum  
	public IEntryField 				efDstStoloc;  //:dst_stoloc  
	public IEntryField 				efDstSubnum;  //:dst_subnum
	public IEntryField				efInvsts; //: invsts
	public IEntryField 				efLotnum;  // :lotnum
	public IEntryField 				efSup_lotnum;  //: sup_lotnum	
	public IEntryField 				efMergeondep;  //:mergeondep  
	public IEntryField 				efNewdst;  //:newdst  
	public IEntryField 				efOrgcod;  //:orgcod  
	public IEntryField 				efPrtClientId;  //:prt_client_id  
	public IEntryField 				efPrtnum;  //:prtnum  
	public IEntryField 				efPrtnumInd;  //:prtnum_ind 
	public IEntryField 				efRevlvl;  //:revlvl  
	public IEntryField 				efRfdestflg;  //:rfdestflg  
	public IEntryField 				efSrcInvtid;  //:src_invtid  
	public IEntryField 				efSrcUntqty;  //:src_untqty  
	public IEntryField 				efSrcqty;  //:srcqty  
	public IEntryField 				efSupnum;  //:supnum  
	public IEntryField 				efUntqty;  //:untqty  
	public IEntryField 				efManDte;
	public IEntryField 				efExpireDte;
	
	public ICommand 				cmdFkeyDepMode;
	public ICommand 				cmdFkeyDone;
	
	//WmdMtf class
	public CWmdMtfUtil wmdMtf = (CWmdMtfUtil)session.getGlobalObjMap().get("WMDMTF");
	
	private IEntryField 			efFtpcod;  //:ftpcod  
	private IEntryField 			efTotEntqty;  //:tot_entqty  
	private IEntryField 			efUomcod;  //:uomcod  
	private ICommand 				cmdFkeyQtyCapture;	
	private boolean isUdiaCaptureNeeded;

	/**
	 * Doubles single quotes so a value can sit inside the single-quoted literals of the DSQL
	 * commands, e.g. AB'C becomes AB''C. Null is passed through unchanged, and string
	 * concatenation then renders it as null.
	 */
	private static String escapeQuotes( String value )
	{
		return value == null ? null : value.replace( "'", "''" );
	}

	/**
	 * On entry, this resets field policies, checks for a pending deposit load and asset to decide
	 * whether Done is allowed, then applies the destination-id policy.
	 */
	private class UndirCaseTransferActions extends com.belberen.mtf.foundation.presentation.CWidgetActionAdapter
	{
		public boolean onFormEntry( IForm frm ) throws Exception

        {
			MocaResults rs = session.getGlobalMocaResults( );
			int retStatus = 0;
			
			// The form is cleared first so the field policies below start from a blank form.
			frmMain.clearForm( );
			//Setting form policies to default
			efPrtnumInd.setText( "*" );
			efPrtnumInd.setEnabled( false );
			efPrtnumInd.setVisible( false );
			isUdiaCaptureNeeded = false;
			
			// The UDIA display is cleared only when UDIA capture applies.
			if ( wmdMtf.getUdia().isUdiaCaptureNeeded() )
			{
				wmdMtf.getUdia().clearForm( display, "UDIA_DISPLAY" );
			}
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
			// Records this form and the CS_XFR activity code in the INIT_POLICIES variables on
			// every entry.
			display.setVariable( "INIT_POLICIES.prvfrm", "UNDIR_CASE_TRANSFER" );
			display.setVariable( "INIT_POLICIES.active_actcod", "CS_XFR" );
			efDstStoloc.setText( display.getVariable( "global.devcod" ) );
			
			//Initializing work queue class with the operation code
			wmdMtf.getWrkQue().setOprCod( "UCT" );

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
				// Both values are reset before each query so that a result or status left by an
				// earlier call is never read as this call's outcome.
				rs = null;
				retStatus = 0;
				rs = session.executeDSQL( "get rf next deposit load where devcod = '" + escapeQuotes( display.getVariable( "global.devcod" ) ) + "' and wh_id = '"
						+ escapeQuotes( display.getVariable( "global.wh_id" ) ) + "'" );
			}
			catch ( MocaException e )
			{
				retStatus = e.getErrorCode( );
			}
	
			// A failed deposit-load lookup is reported to the user and blocks Done. The asset
			// check below still runs and may re-enable it.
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
					// Results are only fetched when the query returned a result set. A nonzero
					// status from that step disables Done.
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
				// The catch(-1403) clause is part of the command text itself, so only error codes
				// it does not cover reach the catch block below.
				rs = session.executeDSQL( "get rf next asset for deposit                             where devcod = '" + escapeQuotes( display.getVariable( "global.devcod" ) )
						+ "'                              and wh_id = '" + escapeQuotes( display.getVariable( "global.wh_id" ) ) + "'catch(-1403)" );
			}
			catch ( MocaException e )
			{
				retStatus = e.getErrorCode( );
			}
	
			// This check runs after the deposit-load check and sets cmdFkeyDone again, so its
			// outcome always decides the final state of the Done key.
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

			// The valsscclod policy takes precedence over xferdstid; only under valsscclod is a
			// destination id required.
			if ( CMtfUtil.verify( display.getVariable( "INIT_POLICIES.valsscclod" ), "1" ) == 1 )
			{
				efDstId.setEnabled( true );
				efDstId.setVisible( true );
				efDstId.setEntryRequired( true );
				cmdFkeyDepMode.setEnabled( true );

				efMergeondep.setText( display.getVariable( "INIT_POLICIES.xfermergeondep" ) );

				// The deposit-mode label follows mergeondep, which was copied from the
				// xfermergeondep policy just above.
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

				// With the destination id hidden, mergeondep is forced to 1 and the deposit-mode
				// label is left empty.
				efMergeondep.setText( "1" );

				efDepMode.clear( );
			}

			return true;
	
        }

        
	}

	/**
	 * Handles the UOM field: converts the entered quantity by UOM and validates it against the
	 * source inventory.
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
			String tmpUntqty = "";
			
			// disable qty capture F-key onexit
			cmdFkeyQtyCapture.setEnabled( false );
			//enable the untqty field
			efUntqty.setEnabled( true );
			
			
			// With a part number, the total comes from the server by treating efUntqty as a count
			// in the chosen UOM. Without one, the entered quantity is taken as the total
			// unchanged.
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
					
					tmpUntqty = rsTotqty.getString( "untqty" );
					
					String untqty = rsTotqty.getString( "untqty" );
					efTotEntqty.setText( untqty );
					// The converted quantity also becomes the source quantity.
					efSrcqty.setText( untqty );				
				}
				catch ( MocaException e )
				{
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
				// actqty. When no part number was entered, tmpUntqty is still "", so actqty goes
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
									 "      and actqty = '" + escapeQuotes( tmpUntqty ) + "' " +
									 "      and wh_id = '" +  escapeQuotes( display.getVariable( "global.wh_id" ) ) + "' " +
									 "      and mandte = '" + escapeQuotes( wmdMtf.getDateInStandardFormat("mandte",efManDte.getText(),"UNDIR_CASE_TRANSFER") ) + "' " +
									 "      and expire_dte = '" + escapeQuotes( wmdMtf.getDateInStandardFormat("expire_dte",efExpireDte.getText(),"UNDIR_CASE_TRANSFER") ) + "' "
				 );
			}
			catch ( MocaException e )
			{
				untqtyRetStatus = e.getErrorCode( );
			}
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
	 * Handles the quantity field: validates the entered quantity and decides whether a catch
	 * quantity must be captured.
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
	
			if ( retStatus != 0 )
			{
				display.beep( );
				frmMain.displayErrorMessage( );
				return false;
			}
	
			// Cleared on every successful exit so that a catch quantity from an earlier entry
			// never carries over.
			efCatchQty.clear( );
	
			// Catch quantity is asked for only on a partial transfer (less than the source
			// quantity) with catch code R. An equal quantity hides it. A larger one leaves its
			// visibility as it was, though still cleared.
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
	
}
