package com.belberen.wmd.formlogic;

import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.mtf.CMtfUtil;
import com.belberen.mtf.MtfConstants;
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

/**
 * UNDIR_INBOUND_QUALITY -- Undirected Inbound Quality 
 * 
 */
public class UndirInboundQuality extends AFormLogic
{
	public IWidgetActionValidator actUndirInboundQuality; /** actUndirInboundQuality */
	public IFormSegment segDef;
    public IEntryField efCarIbIssue; /** Carrier Inbound Issue */
	public IWidgetActionValidator actCarIbIssue; /** Carrier Inbound Issue */
	public IEntryField efCarInbqty; /** Inbound Qty */
    private IEntryField efCarCod;  /**  Carrier Code */
    private IWidgetActionValidator actCarCod;  /**  Carrier Code */
	public IEntryField efCarcodSetFlg; /** carcod set flag */
	public IEntryField efClientId; /** Client ID */
	public IWidgetActionValidator actClientId; /** Client Id */
    private IEntryField efTrlrNum;  /**  Trailer Number: */
    private IWidgetActionValidator actTrlrNum;  /**  Trailer Number: */
	public IEntryField efInvnum; /** Invoice Number */
	public IWidgetActionValidator actInvnum; /** Invoice Number */
	public IEntryField efInvtid; /** LPN */
	public IEntryField efJunk; /** junk */
	public IEntryField efPrtnum; /** Part Number */
    public IWidgetActionValidator actPrtnum; /** Part Number */
	public IEntryField efPrtnumInd; /** Part Number Indicator */
	public IEntryField efPrvfrm; /** prvfrm */
	public IEntryField efSupnum;  /**  supnum */
	public IEntryField efTermTypFld; /** Terminal Type */
    private IEntryField efTrkNum;  /**  Tracking Number: */
    private IWidgetActionValidator actTrkNum;  /**  Tracking Number: */
	public IEntryField efVndIbIssue; /** Vendor Inbound Issue */
	public IWidgetActionValidator actVndIbIssue; /** Vendor Inbound Issue */
	public IEntryField efVndInbqty; /** Vendor Inbound Qty */
	public ICommand cmdFkeyBack;  /** cmdFkeyBack */
	public ICommand cmdFkeyItmDtl;  /** cmdFkeyItmDtl */
	
	/**
	 * Initialize form and widgets
	 * @param _display The display object
	 * @throws Exception
	 */
	public UndirInboundQuality( IDisplay _display ) throws Exception
	{
		super( _display );

		// This name must stay the same as the one onFormExit passes to createFormLogic, which
		// reruns this same form after each issue is logged.
		frmMain = display.createForm( "UNDIR_INBOUND_QUALITY" );
		
        actUndirInboundQuality = new UndirInboundQualityActions();
        frmMain.addWidgetAction( actUndirInboundQuality );

//	Segment: segDef	
		segDef = frmMain.createSegment( "segDef", false );
		
//	Entry Field: efTermTypFld
		efTermTypFld = segDef.createEntryField( 
				"term_typ_fld" );
		{
			// Hidden fields stay on the form only to hold values the widget actions read and
			// write, never for the user to type into.
			efTermTypFld.setVisible( false );	
		}

//	Entry Field: efJunk
		efJunk = segDef.createEntryField(
				"junk" );
		{
			efJunk.setVisible( false );
		}

		
//	Entry Field: efPrvfrm
		efPrvfrm = segDef.createEntryField( 
				"prvfrm" );
		{
			efPrvfrm.setVisible( false );	
		}

		
//	Entry Field: efCarcodSetFlg
		efCarcodSetFlg = segDef.createEntryField( 
				"carcod_set_flg" );
		{
			// Holds "1" once a lookup has filled the carrier code and "0" after form entry.
			// CarIbIssueActions reads it to decide whether clearing the carrier issue also clears
			// the carrier code.
			efCarcodSetFlg.setVisible( false );
		}


//      Set the title of the form
		frmMain.setTitle("ttlInboundQuality");		
      
//	Entry Field: efClientId
		efClientId = segDef.createEntryField( "client_id",
				"LblClientId" );
		{
			// Starts disabled. onFormEntry then fills it from INIT_POLICIES or locks it, depending
			// on the previous form.
			efClientId.setEnabled( false );
			efClientId.setVisible( true );
			efClientId.setEntryRequired( false );
		}
		actClientId = new ClientIdActions();
		efClientId.addWidgetAction( actClientId );

//	Entry Field: efCarCod
		efCarCod = segDef.createEntryField( "carcod",
				"lblCarCod" );
		{
			efCarCod.setEnabled( true );
			efCarCod.setVisible( true );
			efCarCod.setEntryRequired( false );
		}
		actCarCod = new CarCodActions();
		efCarCod.addWidgetAction( actCarCod );

//	Entry Field: efTrlrNum
		efTrlrNum = segDef.createEntryField( "trlr_num", 
				"lblTrlrNum" );
		{
			efTrlrNum.setEnabled(true);
			efTrlrNum.setVisible(true);
			efTrlrNum.setEntryRequired(false);
		}
		actTrlrNum = new TrlrNumActions();
		efTrlrNum.addWidgetAction( actTrlrNum );
		
//	Entry Field:efTrkNum
		efTrkNum = segDef.createEntryField("trknum",
				"lblTrkNum" );
		{
			efTrkNum.setEnabled( true );
			efTrkNum.setVisible( true );
			// onFormEntry turns this flag off in both of its tracking-number branches, so it holds
			// only until then.
			efTrkNum.setEntryRequired( true );
		}
		actTrkNum = new TrkNumActions();
		efTrkNum.addWidgetAction( actTrkNum );

//	Entry Field: efInvnum
		efInvnum = segDef.createEntryField( "invnum",
				"LblInvnum" ); 
		{
			efInvnum.setEnabled( true );
			efInvnum.setVisible( true );
			// onFormEntry sets the invoice to not required whenever its length is 1 or 0.
			efInvnum.setEntryRequired( true );
		}
		actInvnum = new InvnumActions();
		efInvnum.addWidgetAction( actInvnum );

//	Entry Field: efPrtnum
		efPrtnum = segDef.createEntryField( "prtnum",
				"LblPrtnum" ); 
		{
			efPrtnum.setEnabled( true );
			efPrtnum.setVisible( true );
			efPrtnum.setEntryRequired( false );
		}
        actPrtnum = new PrtnumActions();
		efPrtnum.addWidgetAction( actPrtnum );
//	Entry Field: efPrtnumInd
		efPrtnumInd = segDef.createEntryField( 
				"PrtnumInd" );
		{
			efPrtnumInd.setEnabled( false );
			efPrtnumInd.setVisible( false );
			// The marker keeps this text while hidden. setPrtnumIndicator only changes whether it
			// is visible.
			efPrtnumInd.setText("*");
		}
		
//	Entry Field: efInvtid
		efInvtid = segDef.createEntryField( "invtid",
				"LblInvtid" ); 
		{
			efInvtid.setEnabled( true );
			efInvtid.setVisible( true );
			efInvtid.setEntryRequired( false );
		}

//	Entry Field: efCarIbIssue
		efCarIbIssue = segDef.createEntryField( "car_ib_issue",
				"LblCarIbIssue" ); 
		{
			efCarIbIssue.setEnabled( true );
			efCarIbIssue.setVisible( true );
			efCarIbIssue.setEntryRequired( false );
		}
		actCarIbIssue = new CarIbIssueActions();
		efCarIbIssue.addWidgetAction( actCarIbIssue );
		
//	Entry Field: efCarInbqty
		efCarInbqty = segDef.createEntryField( "car_inbqty",
				"LblCarInbqty" ); 
		{
			efCarInbqty.setEnabled( true );
			efCarInbqty.setVisible( true );
			efCarInbqty.setEntryRequired( false );
		}
		
//	Entry Field: efVndIbIssue
		efVndIbIssue = segDef.createEntryField( "vnd_ib_issue",
				"LblVndIbIssue" ); 
		{
			efVndIbIssue.setEnabled( true );
			efVndIbIssue.setVisible( true );
			efVndIbIssue.setEntryRequired( false );
		}
		actVndIbIssue = new VndIbIssueActions();
		efVndIbIssue.addWidgetAction( actVndIbIssue );
		
//	Entry Field: efSupnum
		efSupnum = segDef.createEntryField( "supnum",
				"LblSupnum" ); 
		{
			efSupnum.setEnabled( true );
			efSupnum.setVisible( true );
			efSupnum.setEntryRequired( false );
		}
		
//	Entry Field: efVndInbqty
		efVndInbqty = segDef.createEntryField( "vnd_inbqty",
				"LblVndInbqty" ); 
		{
			efVndInbqty.setEnabled( true );
			efVndInbqty.setVisible( true );
			efVndInbqty.setEntryRequired( false );
		}
		
        // The default cancel command is unbound, so leaving the form with the back key goes
        // through FkeyBackCommand, which clears the fields first.
        frmMain.unbind( frmMain.getCancelCommand() );
        
//      Define a command to return to previous screen
        cmdFkeyBack = new FkeyBackCommand();
        // The command is hidden from the screen but still fires on its key binding below.
        cmdFkeyBack.setVisible( false );
        frmMain.bind( cmdFkeyBack );
        cmdFkeyBack.bind( MtfConstants.VK_FKEY_BACK );
        
//      Define a command to run form ITEM DETAIL
        cmdFkeyItmDtl = new FkeyItmDtlCommand();
        // Hidden like the back command and reached only through its key.
        cmdFkeyItmDtl.setVisible( false );
        frmMain.bind( cmdFkeyItmDtl );
        cmdFkeyItmDtl.bind( WMDConstants.VK_FKEY_ITMDTL );
	}

	/**
	 * Runs this form.
	 * 
	 * @throws XInvalidState
	 * @throws XInvalidRequest
	 * @throws XInvalidArg
	 * @throws XFailedRequest
	 * @throws XFormAlreadyOnStack
	 */
	@Override
	public void run() throws 	XInvalidState, XInvalidRequest, 
								XInvalidArg, XFailedRequest, 
									XFormAlreadyOnStack
	{    
		// Hands control to the form. The widget and form actions registered in the constructor do
		// the work while it is shown.
		frmMain.interact();
	}

    /**
     * FkeyBackCommand class for returning to previous screen
     */
    private class FkeyBackCommand extends ACommand {

        private static final long serialVersionUID = 0L;
		
		/**
		 *
		 * Initializes the command of pressing the back function key.
		 */
		public FkeyBackCommand() 
		{
	            super( "cmdFkeyBack", "FkeyBack", "lblFkeyBack", '1' );
		}
		
		/**
		 * Executes the command.
		 * 
		 * @throws XFormAlreadyOnStack
		 *  
		 * @see ACommand#execute
		 */
		@Override
		public void execute(IContainer _container) throws XFormAlreadyOnStack 
		{
			/* Return to previous form */
			frmMain.clearForm();
			// Puts the marker text back after clearForm so it still reads "*" when this form is
			// shown again.
			efPrtnumInd.setText("*");
			frmMain.formReturn();
	    }
	}
    
    /**
     * FkeyItmDtlCommand class for running form ITEM DETAIL
     */
    private class FkeyItmDtlCommand extends ACommand {
        private static final long serialVersionUID = 0L;

        /**
         * Initializes the command of pressing the item detail function key.
         */
        public FkeyItmDtlCommand() {
            super("cmdFkeyItmDtl", "FkeyItmDtl", "lblFkeyItmDtl", '2');
        }

        /**
         * Executes the command.
         * 
         * @throws MocaException 
         * @throws XFormAlreadyOnStack
         * @throws XFailedRequest 
         * @throws XInvalidArg 
         * @throws XInvalidRequest 
         * @throws XInvalidState 
         * @throws ClassNotFoundException 
         * @throws NullPointerException 
         * 
         * @see ACommand#execute
         */
        @Override
        public void execute(IContainer _container) throws XFormAlreadyOnStack,
                NullPointerException, ClassNotFoundException, XInvalidState,
                XInvalidRequest, XInvalidArg, XFailedRequest, MocaException 
        {
            /*go to form ITEM DETAIL to show item detail information*/
            AFormLogic newForm = display.createFormLogic("ITEM_DETAIL");
            // Set before newForm.run() so the part number is already in place while the detail
            // form runs.
            display.setVariable("ITEM_DETAIL.prt_num", efPrtnum.getText());
            newForm.run();
        }
    }
	
/**
 * CarIbIssueActions class for widget actions on Carrier Inbound Issue
 */
private class CarIbIssueActions extends CWidgetActionAdapter {
	
	public boolean onFieldExit( IInteractiveWidget _ef) 
	throws Exception
	{
		/* proceed only if the field Carrier Inbound Issue has a single character */
		if (CMtfUtil.length(efCarIbIssue) == 1) {
//			if efCarCod is empty
			if (CMtfUtil.length(efCarCod) == 0) {
//				set efCarCod to enabled
				efCarCod.setEnabled(true);
//				set efCarCod to visible
				efCarCod.setVisible(true);
//				set efCarCod to required for entry on the screen
				efCarCod.setEntryRequired(true);
			}
			
//			set efCarInbqty to enabled
			efCarInbqty.setEnabled(true);
//			set efCarInbqty to visible
			efCarInbqty.setVisible(true);
//			set efCarInbqty to required for entry on the screen
			efCarInbqty.setEntryRequired(true);
			
		} else if (CMtfUtil.length(efCarIbIssue) == 0) {	
//			if verifying efCarcodSetFlg against "1" returns 0
			if (CMtfUtil.verify(efCarcodSetFlg.getText(),"1")
					== 0) {
//				clear efCarCod
				efCarCod.clear();
//				set efCarCod to disabled
				efCarCod.setEnabled(false);
//				set efCarCod to visible
				efCarCod.setVisible(true);
//				Make efCarCod entry not required on the screen
				efCarCod.setEntryRequired(false);
			}
			
//			clear efCarInbqty
			efCarInbqty.clear();
//			set efCarInbqty to disabled
			efCarInbqty.setEnabled(false);
//			set efCarInbqty to visible
			efCarInbqty.setVisible(true);
//			Make efCarInbqty entry not required on the screen
			efCarInbqty.setEntryRequired(false);
		}
		
		return true;
	}

} // CarIbIssueActions


/**
 * ClientIdActions class for widget actions while entering Client ID
 */
private class ClientIdActions extends CWidgetActionAdapter {
	
	public boolean onFieldExit( IInteractiveWidget _ef) 
	throws Exception
	{
		/* proceed only if the field Client Id has a single character */
		if (CMtfUtil.length(efClientId) == 1) {
            // set efInvnum to enabled
			efInvnum.setEnabled(true);
            // set efInvnum to visible
			efInvnum.setVisible(true);
            // make efInvnum entry not required on the screen
			efInvnum.setEntryRequired(false);
//			set efVndIbIssue to enabled
			efVndIbIssue.setEnabled(true);
//			set efVndIbIssue to visible
			efVndIbIssue.setVisible(true);
//			make efVndIbIssue entry not required on the screen
			efVndIbIssue.setEntryRequired(false);
//			set efSupnum to enabled
			efSupnum.setEnabled(true);
//			set efSupnum to visible
			efSupnum.setVisible(true);
//			make efSupnum entry not required on the screen
			efSupnum.setEntryRequired(false);
//			set efVndInbqty to enabled
			efVndInbqty.setEnabled(true);
//			set efVndInbqty to visible
			efVndInbqty.setVisible(true);
//			make efVndInbqty entry not required on the screen
			efVndInbqty.setEntryRequired(false);
		}
		
		return true;
	}

} // ClientIdActions


/**
 * InvnumActions class for widget actions while entering invoice number
 */
private class InvnumActions extends CWidgetActionAdapter {
	
	@Override
	public boolean onFieldEntry( IInteractiveWidget _ef) 
	throws Exception
	{
		/* proceed only if the field Invoice Number has a single character */
		if (CMtfUtil.length(efInvnum) == 1) {
//			check the previous form against form UNDIR_MENU
			if (CMtfUtil.verifyPreviousForm( display, "UNDIR_MENU")
					== 0) {
//				set efInvnum to disabled
				efInvnum.setEnabled(false);
//				set efInvnum to visible
				efInvnum.setVisible(true);
//				set efInvnum to be not required for entry on the screen
				efInvnum.setEntryRequired(false);
			}
			
		} else if (CMtfUtil.length(efInvnum) == 0) {
//			set efInvnum to enabled
			efInvnum.setEnabled(true);
//			set efInvnum to visible
			efInvnum.setVisible(true);
//			set efInvnum to be not required for entry on the screen
			efInvnum.setEntryRequired(false);
		}
		
		return true;
	}

	
	public boolean onFieldExit( IInteractiveWidget _ef) 
	throws Exception
	{

//      Initialize rs
		MocaResults rs = session.getGlobalMocaResults();
        int retStatus = 0;

        // proceed only if the field Invoice Number has a single character
		if (CMtfUtil.length(efInvnum) == 1) {
//          select supnum into :supnum from rcvinv where invnum = efInvnum
//                                                  and client_id = efClientId
//                                                  and wh_id = global.wh_id
            try {
                // Cleared before the call, so an exception leaves rs null and the success branch
                // below is skipped.
                rs = null;
                retStatus = 0;
                // Checks that the invoice exists in rcvinv for the entered client and the current
                // warehouse. Any server error, a thrown error code included, beeps, shows the
                // error and sends the cursor back into the field.
                rs = session.executeDSQL("[select supnum into :supnum " +
                                  "                                   from rcvinv " +
                                  "                                  where invnum = '" +
                                  escapeQuotes(efInvnum.getText()) + "' " +
                                  "                                   and client_id = '" +
                                  escapeQuotes(efClientId.getText()) + "' " +
                                  "                                   and wh_id = '" +
                                  escapeQuotes(display.getVariable("global.wh_id")) + "']");
            } catch (MocaException e) {
                retStatus = e.getErrorCode();

            }
            // retStatus is nonzero only when executeDSQL threw. A normal return always reaches the
            // getResults branch as long as rs is not null.
            if (!(retStatus == 0)) {
//           beep
                display.beep();
//          display a message saying to press any key to continue
                frmMain.displayErrorMessage();
//              re-enter the field
                return CMtfUtil.reenter("");
            } else if (rs != null && retStatus == 0) {
//              if rs is valid and not null
                retStatus = CMtfUtil.getResults(display);
                rs = session.getGlobalMocaResults();
            }
        }
		return true;
	}

	

} // InvnumActions

/**
 * CarCodActions class for widget actions while entering CarCod
 */
private class CarCodActions extends CWidgetActionAdapter {
	
	public boolean onFieldExit( IInteractiveWidget _ef) 
	throws Exception
	{

//		Initialize rs
		MocaResults rs = session.getGlobalMocaResults();

//		if efCarCod has some text
		if (efCarCod.getText().length() > 0) {
//			select rcvtrk.trknum, 
//		        trlr.trlr_num 
//		    from rcvtrk, 
//		         trlr 
//		   where trlr.carcod  = efCarCod
//		     and rcvtrk.wh_id = global.wh_id
//		     and trlr.trlr_id = rcvtrk.trlr_id
            try {
                rs = null;
                // Finds the trailer and tracking number for the entered carrier in the current
                // warehouse by joining trlr to rcvtrk on trlr_id.
                rs = session.executeDSQL("[select rcvtrk.trknum, " +
                                "        trlr.trlr_num " +
                                "    from rcvtrk, " +
                                "         trlr " +
                                "   where trlr.carcod  = '" +
                                escapeQuotes(efCarCod.getText()) + "' " +
                                "    and rcvtrk.wh_id = '" +
                                escapeQuotes(display.getVariable("global.wh_id")) + "' " +
                                "    and trlr.trlr_id = rcvtrk.trlr_id]");
                // Moves to the first row before any column is read. A lookup that raises no
                // exception is read only when it returns at most one row. With several rows, the
                // trailer and tracking fields are left as typed and stay editable, and the carrier
                // flag is not set.
                rs.next();
                
//             	if at most one row was found, fill in and lock the fields
                if (rs.getRowCount() <= 1) {
//             		set fld efTrlrNum contents to trlr_num
                    efTrlrNum.setText(rs.getString("trlr_num"));
//					set fld efTrkNum contents to trknum
                    efTrkNum.setText(rs.getString("trknum"));
//					set fld efCarcodSetFlg to 1
                    efCarcodSetFlg.setText("1");
//					set efCarCod to disabled
                    efCarCod.setEnabled(false);
//					set efCarCod to visible
                    efCarCod.setVisible(true);
//					set efCarCod to be not required for entry on the screen
                    efCarCod.setEntryRequired(false);
                    
//					set efTrlrNum to disabled
                    efTrlrNum.setEnabled(false);
//					set efTrlrNum to visible
                    efTrlrNum.setVisible(true);
//					set efTrlrNum to be not required for entry on the screen
                    efTrlrNum.setEntryRequired(false);
//					set efTrkNum to disabled
                    efTrkNum.setEnabled(false);
//					set efTrkNum to visible
                    efTrkNum.setVisible(true);
//					set efTrkNum to be not required for entry on the screen
                    efTrkNum.setEntryRequired(false);
                    
                    // Move the cursor to field efInvnum
                    efInvnum.setFocus();
                }
            } catch (MocaException e) {

                // Error code -1403 is answered with the errInvalidCarcod prompt. Any other code
                // shows the server's own error.
                if (e.getErrorCode() == WMDErrors.eDB_NO_ROWS_AFFECTED) {
//               message "errInvalidCarcod"
//					beep
                    display.beep();
//					display a message saying to press any key to continue
                    frmMain.promptMessageAnyKey("errInvalidCarcod");
                } else {
// beep
                    display.beep();
// display a message saying to press any key to continue
                    frmMain.displayErrorMessage(e);
                }
                // Returns false after the message, unlike the true returned when there is no
                // carrier code or the lookup succeeds.
                return false;
            }
        }
		return true;
	}

	
} // CarCodActions

/**
 * TrlrNumActions class for widget actions on Trlr Num
 */
private class TrlrNumActions extends CWidgetActionAdapter {
	
	public boolean onFieldExit( IInteractiveWidget _ef) 
	throws Exception
	{
//		Initialize rs
		MocaResults rs = session.getGlobalMocaResults();
//		initialize where clause
		String whereClause = "";

//		if efTrlrNum has some text
		if (efTrlrNum.getText().length() > 0) {
// 			select rcvtrk.trknum,
//         	   trlr.carcod 
//    		from rcvtrk, 
//         	   trlr
//  		where trlr.trlr_num = efTrlrNum
//    		and trlr.trlr_id  = rcvtrk.trlr_id
//    		and rcvtrk.wh_id = global.wh_id
//    		[and trlr.carcod = efCarCod]
			try {
				rs = null;
//				if efCarCod has some text
				if (efCarCod.getText().length() > 0) {
//					where clause = and trlr.carcod = efCarCod
					whereClause += " and trlr.carcod = '" + escapeQuotes(efCarCod.getText())
							+ "'";
				}
				// The optional carrier clause narrows the trailer match to the carrier already
				// entered. When no carrier was typed, any carrier's trailer with this number in
				// the warehouse matches.
				rs = session.executeDSQL("[select rcvtrk.trknum, " +
									"        trlr.carcod " +
									"    from rcvtrk, " +
									"         trlr " +
									"   where trlr.trlr_num = '" +
									escapeQuotes(efTrlrNum.getText()) + "' " +
									"    and trlr.trlr_id  = rcvtrk.trlr_id " +
									"    and rcvtrk.wh_id  = '" +
									escapeQuotes(display.getVariable("global.wh_id")) + "' " +
									whereClause + "]");
				rs.next();
				
//				if at most one row was found, fill in and lock the fields
				if (rs.getRowCount() <= 1) {
//					set fld efTrkNum contents to trknum
					efTrkNum.setText(rs.getString("trknum"));
//					set fld efCarCod contents to carcod
					efCarCod.setText(rs.getString("carcod"));
//					set fld efCarcodSetFlg to 1
					efCarcodSetFlg.setText("1");
//					set efCarCod to disabled
					efCarCod.setEnabled(false);
//					set efCarCod to visible
					efCarCod.setVisible(true);
//					set efCarCod to be not required for entry on the screen
					efCarCod.setEntryRequired(false);
					
//					set efTrlrNum to disabled
					efTrlrNum.setEnabled(false);
//					set efTrlrNum to visible
					efTrlrNum.setVisible(true);
//					set efTrlrNum to be not required for entry on the screen
					efTrlrNum.setEntryRequired(false);
//					set efTrkNum to disabled
					efTrkNum.setEnabled(false);
//					set efTrkNum to visible
					efTrkNum.setVisible(true);
//					set efTrkNum to be not required for entry on the screen
					efTrkNum.setEntryRequired(false);
					
					// Move the cursor to field efInvnum
					efInvnum.setFocus();

				}
			} catch (MocaException e) {

				// Error code -1403 maps to errInvalidTrlr_num. Other codes show the server's own
				// error.
				if (e.getErrorCode() == WMDErrors.eDB_NO_ROWS_AFFECTED) {
//				 message "errInvalidTrlr_num"
					// beep
					display.beep();
					// display a message saying to press any key to continue
					frmMain.promptMessageAnyKey("errInvalidTrlr_num");
				} else {
					// beep
					display.beep();
					// display a message saying to press any key to continue
					frmMain.displayErrorMessage(e);
				}

				return false;
			}
		}
		return true;	
	}

} // TrlrNumActions

/**
 * TrkNumActions class for widget actions while entering Tracking Number
 */
private class TrkNumActions extends CWidgetActionAdapter {
	
	public boolean onFieldExit( IInteractiveWidget _ef) 
	throws Exception
	{
//		Initialize rs
		MocaResults rs = session.getGlobalMocaResults();
//		initialize where clause
		String whereClause = "";
//		if efTrkNum has some text
		if (efTrkNum.getText().length() > 0) {
//           select trlr.carcod,
//                  trlr.trlr_num 
//             from trlr, 
//                  rcvtrk 
//            where trlr.trlr_id  = rcvtrk.trlr_id 
//              and rcvtrk.trknum = efTrkNum 
//              and rcvtrk.wh_id  = global.wh_id
//              [and trlr.carcod = efCarCod]
//              [and trlr.trlr_num = efTrlrNum]

//			if efCarCod has some text
			if (efCarCod.getText().length() > 0) {
//				where clause = and trlr.carcod = efCarCod
				whereClause += " and trlr.carcod = '" + escapeQuotes(efCarCod.getText())
						+ "'";
			}
			
//			if efTrlrNum has some text
			if (efTrlrNum.getText().length() > 0) {
//				where clause = and trlr.trlr_num = efTrlrNum
				whereClause += " and trlr.trlr_num = '"
						+ escapeQuotes(efTrlrNum.getText()) + "'";
			}
			
			try {
				rs = null;
				// Narrows by carrier and trailer only when those fields already hold text. For
				// example, a typed carrier adds "and trlr.carcod = '...'", and a typed trailer
				// adds a second clause after it.
				rs = session.executeDSQL("[select trlr.carcod, " +
										"        trlr.trlr_num " +
										"    from trlr, " +
										"         rcvtrk " +
										"   where trlr.trlr_id  = rcvtrk.trlr_id " +
										"    and rcvtrk.trknum = '" +
										escapeQuotes(efTrkNum.getText()) + "' "
										+ "    and rcvtrk.wh_id  = '" +
										escapeQuotes(display.getVariable("global.wh_id"))
										+ "' " + whereClause + "]");

				// There is no row-count check here, unlike the carrier and trailer lookups.
				// Carrier and trailer are taken from the first row however many rows match.
				rs.next();
				
//				set fld efTrlrNum contents to trlr_num
				efTrlrNum.setText(rs.getString("trlr_num"));
//				set fld efCarCod contents to carcod
				efCarCod.setText(rs.getString("carcod"));
//				set fld efCarcodSetFlg to 1
				efCarcodSetFlg.setText("1");
//				set efCarCod to disabled
				efCarCod.setEnabled(false);
//				set efCarCod to visible
				efCarCod.setVisible(true);
//				set efCarCod to be not required for entry on the screen
				efCarCod.setEntryRequired(false);
				
				efCarcodSetFlg.setText("1");
				
				
//				set efTrlrNum to disabled
				efTrlrNum.setEnabled(false);
//				set efTrlrNum to visible
				efTrlrNum.setVisible(true);
//				set efTrlrNum to be not required for entry on the screen
				efTrlrNum.setEntryRequired(false);
//				set efTrkNum to disabled
				efTrkNum.setEnabled(false);
//				set efTrkNum to visible
				efTrkNum.setVisible(true);
//				set efTrkNum to be not required for entry on the screen
				efTrkNum.setEntryRequired(false);
			} catch (MocaException e) {

				// Error code -1403 maps to errInvalidTrknum. Other codes show the server's own
				// error.
				if (e.getErrorCode() == WMDErrors.eDB_NO_ROWS_AFFECTED) {
//				 message "errInvalidTrknum"
					// beep
					display.beep();
					// display a message saying to press any key to continue
					frmMain.promptMessageAnyKey("errInvalidTrknum");
				} else {
					// beep
					display.beep();
					// display a message saying to press any key to continue
					frmMain.displayErrorMessage(e);
				}

				// Returns before the invoice field is unlocked, so a failed lookup leaves the
				// invoice field as it was.
				return false;
			}
			
//			if efClientId has some text
			if (efClientId.getText().length() > 0) {
//				set efInvnum to enabled
				efInvnum.setEnabled(true);
//				set efInvnum to visible
				efInvnum.setVisible(true);
//				set efInvnum to be not required for entry on the screen
				efInvnum.setEntryRequired(false);
			} else {
//				clear efInvnum
				efInvnum.clear();
//				set efInvnum to disabled
				efInvnum.setEnabled(false);
//				set efInvnum to visible
				efInvnum.setVisible(true);
//				set efInvnum to be not required for entry on the screen
				efInvnum.setEntryRequired(false);
			}
		} else {
//			clear efInvnum
			efInvnum.clear();
//			set efInvnum to disabled
			efInvnum.setEnabled(false);
//			set efInvnum to visible
			efInvnum.setVisible(true);
//			set efInvnum to be not required for entry on the screen
			efInvnum.setEntryRequired(false);
		}
		return true;
		
	}

} // TrkNumActions

/**
 * VndIbIssueActions class for widget actions on Vendor Inbound Issue
 */
private class VndIbIssueActions extends CWidgetActionAdapter {
	
	public boolean onFieldExit( IInteractiveWidget _ef) 
	throws Exception
	{
//		if efVndIbIssue is a single character
		if (CMtfUtil.length(efVndIbIssue) == 1) {
//			if efSupnum has a single character
			if (CMtfUtil.length(efSupnum) == 1) {
//				set efSupnum to disabled
				efSupnum.setEnabled(false);
//				set efSupnum to visible
				efSupnum.setVisible(true);
//				set efSupnum to be not required for entry on the screen
				efSupnum.setEntryRequired(false);
			} else if (CMtfUtil.length(efSupnum) == 0) {
//				set efSupnum to enabled
				efSupnum.setEnabled(true);
//				set efSupnum to visible
				efSupnum.setVisible(true);
//				set efSupnum to required for entry on the screen
				efSupnum.setEntryRequired(true);
			}
			
//			set efVndInbqty to enabled
			efVndInbqty.setEnabled(true);
//			set efVndInbqty to visible
			efVndInbqty.setVisible(true);
//			set efVndInbqty to required for entry on the screen
			efVndInbqty.setEntryRequired(true);
			
		} else if (CMtfUtil.length(efVndIbIssue) == 0) {
//			clear efSupnum
			efSupnum.clear();
//			clear efVndInbqty
			efVndInbqty.clear();
//			set efSupnum to disabled
			efSupnum.setEnabled(false);
//			set efSupnum to visible
			efSupnum.setVisible(true);
//			set efSupnum to make supnum not required for entry on the screen
			efSupnum.setEntryRequired(false);
//			set efVndInbqty to disabled
			efVndInbqty.setEnabled(false);
//			set efVndInbqty to visible
			efVndInbqty.setVisible(true);
//			set efVndInbqty to make vendor inbound qty not required for entry on the screen
			efVndInbqty.setEntryRequired(false);
		}
		
		return true;
	}

} // VndIbIssueActions

/**
 * PrtnumActions class for widget actions on Prtnum
 */
private class PrtnumActions extends CWidgetActionAdapter {
	
	public boolean onFieldExit( IInteractiveWidget _ef) 
	throws Exception
	{
        //set prtnum indicator if necessary
        setPrtnumIndicator();
		return true;
	}
    
} // PrtnumActions

/**
 * UndirInboundQualityActions class for form actions
 */
private class UndirInboundQualityActions extends CWidgetActionAdapter {
	
/**
 * Runs each time the form is shown. It decides which fields are locked from what is already filled
 * in. It resets the carrier flag and looks up carrier and trailer from a prefilled tracking
 * number. It then opens all the issue, quantity and supplier fields.
 */
public boolean onFormEntry( IForm _frm ) 
	throws Exception
	{
//         initialize rs
	       MocaResults rs = session.getGlobalMocaResults();
//         if efClientId has a single character
           if (CMtfUtil.length(efClientId) == 1) {
//             check the previous form against form UNDIR_MENU
               if (CMtfUtil.verifyPreviousForm( display, "UNDIR_MENU" )
                   == 0) {
                   // A prefilled client ID is locked only when verifyPreviousForm returns 0 for
                   // UNDIR_MENU. Otherwise it keeps whatever state it already had.
                   efClientId.setEnabled(false);
                   efClientId.setVisible(true);
                   efClientId.setEntryRequired(false);
               }
           }
//           else if efClientId is empty
           else if(CMtfUtil.length(efClientId) == 0) {
                /*Set initial values from INIT_POLICIES*/
                efClientId.setText(display.getVariable("INIT_POLICIES.client_id"));
//               check INIT_POLICIES.is3plinstalled against Y
                if (CMtfUtil.verify(display.getVariable("INIT_POLICIES.is3plinstalled"),"Y") == 0) {
                    // The client ID has just been filled from INIT_POLICIES.client_id. When verify
                    // returns 0 it is only hidden, so its value is still sent with the issue
                    // inserts.
                    efClientId.setVisible(false);
                }	
                else if (CMtfUtil.verify(display.getVariable("INIT_POLICIES.is3plinstalled"),"Y") == 1) {
//                   if INIT_POLICIES.client_id is a single character
                    if (CMtfUtil.length(display.getEntryField("INIT_POLICIES.client_id")) == 1) {
                        efClientId.setEnabled(false);
                        efClientId.setVisible(true);
                        efClientId.setEntryRequired(false);
                    }
//                   else if INIT_POLICIES.client_id is empty
                    else if (CMtfUtil.length(display.getEntryField("INIT_POLICIES.client_id")) ==0) {
//                           set efClientId to enabled
                            efClientId.setEnabled(true);
//                           set efClientId to visible
                            efClientId.setVisible(true);
//                           set efClientId to be not required for entry on the screen
                            efClientId.setEntryRequired(false);
                    }
                }
           }
           // Resets the hidden carrier flag to "0" on every entry. Only a successful
           // tracking-number lookup below, or a nonempty carrier code, sets it back to "1".
           efCarcodSetFlg.setText("0");
//          if efTrkNum has some text
            if(efTrkNum.getText().length() >= 1) {
//                set efTrkNum to disable
                  efTrkNum.setEnabled(false);
//                set efTrkNum to visible
                  efTrkNum.setVisible(true);
//                set efTrkNum to be not required for entry on the screen
                  efTrkNum.setEntryRequired(false);
//                select trlr.carcod, 
//                       trlr.trlr_num 
//                  from trlr, 
//                       rcvtrk 
//                 where trlr.trlr_id  = rcvtrk.trlr_id 
//                   and rcvtrk.trknum = efTrkNum 
//                   and rcvtrk.wh_id = global.wh_id
                  try {
                      rs = null;
                      // Unlike TrkNumActions, this lookup is not narrowed by carrier or trailer.
                      // It fills both from the first row found for the tracking number in the
                      // warehouse.
                      rs = session.executeDSQL("[select trlr.carcod, " +
                              "        trlr.trlr_num " +
                              "    from trlr, " +
                              "         rcvtrk " +
                              "   where trlr.trlr_id  = rcvtrk.trlr_id " +
                              "    and rcvtrk.trknum = '" +
                              escapeQuotes(efTrkNum.getText()) + "'" +
                              "    and rcvtrk.wh_id  = '" +
                              escapeQuotes(display.getVariable("global.wh_id")) + "']");

                      rs.next();
                     
//                     set fld efCarCod contents to carcod
                       efCarCod.setText(rs.getString("carcod"));
//                     set fld efCarcodSetFlg to 1
                       efCarcodSetFlg.setText("1");
//                     set fld efTrlrNum contents to trlr_num
                       efTrlrNum.setText(rs.getString("trlr_num"));
                  } catch (MocaException e) {

                      // Error code -1403 maps to errInvalidTrknum. Other codes show the server's
                      // own error.
                      if (e.getErrorCode() == WMDErrors.eDB_NO_ROWS_AFFECTED) {
//                       message "errInvalidTrknum"
                      // beep
                          display.beep();
                      // display a message saying to press any key to continue
                          frmMain.promptMessageAnyKey("errInvalidTrknum");
                      } else {
                      // beep
                          display.beep();
                      // display a message saying to press any key to continue
                          frmMain.displayErrorMessage(e);
                      }

                      // Returns from form entry before the remaining fields are set up, so the
                      // later enable and visibility steps do not run.
                      return false;
                  }
                  
//                 if efTrlrNum has some text
                   if (efTrlrNum.getText().length() >= 1) {
//                     set efTrlrNum to disable
                       efTrlrNum.setEnabled(false);
//                     set efTrlrNum to visible
                       efTrlrNum.setVisible(true);
//                     set efTrlrNum to be not required for entry on the screen
                       efTrlrNum.setEntryRequired(false);
                   }
//                 if efCarCod has some text
                   if (efCarCod.getText().length() >= 1) {
//                     Set efCarCod to disable
                       efCarCod.setEnabled(false);
//                     Set efCarCod to visible
                       efCarCod.setVisible(true);
//                     Set efCarCod to not required for entry on the screen
                       efCarCod.setEntryRequired(false);
                       
                       efCarcodSetFlg.setText("1");
//                     else
                     } else {
//                       set efCarCod to enabled
                         efCarCod.setEnabled(true);
//                       set efCarCod to visible
                         efCarCod.setVisible(true);
//                       set efCarCod to not required for entry on the screen
                         efCarCod.setEntryRequired(false);
                     }
                     
                   
                     if (CMtfUtil.verifyPreviousForm( display, "UNDIR_MENU" )
                             == 0) {
                             efTrkNum.setEnabled(false);
                             efTrkNum.setVisible(true);
                             efTrkNum.setEntryRequired(false);
                         }
            }
     //           else if efTrkNum is empty
                   else if(CMtfUtil.length(efTrkNum) == 0) {
                   //               set efTrkNum to enabled
                       efTrkNum.setEnabled(true);
                   //               set efTrkNum to visible
                       efTrkNum.setVisible(true);
                   //               set efTrkNum to not required for entry on the screen
                       efTrkNum.setEntryRequired(false);
                       // An empty tracking number also reopens carrier and trailer, which an
                       // earlier lookup may have disabled.
                       efCarCod.setEnabled(true);
                       efCarCod.setVisible(true);
                       efCarCod.setEntryRequired(false);
                       efTrlrNum.setEnabled(true);
                       efTrlrNum.setVisible(true);
                       efTrlrNum.setEntryRequired(false);
                   }
                   
//             if efInvnum has a single character
                   if (CMtfUtil.length(efInvnum) == 1) {
                   // check the previous form against form UNDIR_MENU
                       if (CMtfUtil.verifyPreviousForm( display, "UNDIR_MENU" )
                           == 0) {
                       //          set efInvnum to disabled
                           efInvnum.setEnabled(false);
                       //          set efInvnum to visible
                           efInvnum.setVisible(true);
                       //          set efInvnum to be not required for entry on the screen
                           efInvnum.setEntryRequired(false);
                       }
                       
                   } else if (CMtfUtil.length(efInvnum) == 0) {
                   //          set efInvnum to enabled
                       efInvnum.setEnabled(true);
                   //          set efInvnum to visible
                       efInvnum.setVisible(true);
                   //          set efInvnum to be not required for entry on the screen
                       efInvnum.setEntryRequired(false);
                   }
                   
//             set efCarInbqty to enabled
                   efCarInbqty.setEnabled(true);
//             set efCarInbqty to visible
                   efCarInbqty.setVisible(true);
//             set efCarInbqty to be not entry required on the screen
                   efCarInbqty.setEntryRequired(false);
                   
//             set efCarIbIssue to enabled
                   efCarIbIssue.setEnabled(true);
//             set efCarIbIssue to visible
                   efCarIbIssue.setVisible(true);
//             set efCarIbIssue to be not entry required on the screen
                   efCarIbIssue.setEntryRequired(false);
//             set efSupnum to enabled
                   efSupnum.setEnabled(true);
//             set efSupnum to visible
                   efSupnum.setVisible(true);
//             set efSupnum to be not entry required on the screen
                   efSupnum.setEntryRequired(false);
//             set efVndInbqty to enabled
                   efVndInbqty.setEnabled(true);
//             set efVndInbqty to visible
                   efVndInbqty.setVisible(true);
//             set efVndInbqty to be not entry required on the screen
                   efVndInbqty.setEntryRequired(false);
//             set efVndIbIssue to enabled
                   efVndIbIssue.setEnabled(true);
//             set efVndIbIssue to visible
                   efVndIbIssue.setVisible(true);
//             set efVndIbIssue to be not entry required on the screen
                   efVndIbIssue.setEntryRequired(false);
                   
                   // Refreshes the overflow marker for a part number that was already filled when
                   // the form opens.
                   setPrtnumIndicator();

		return true;
	}

	
	/**
	 * Runs when the form is left. It logs up to two issues: a carrier issue when the carrier issue
	 * field is filled, and a vendor issue when the vendor issue field is filled. If an insert
	 * fails, it shows the error and returns the reenter result so the entry can be corrected.
	 * Otherwise it clears the issue entry fields, starts a fresh UNDIR_INBOUND_QUALITY form and
	 * returns false.
	 */
	public boolean onFormExit( IForm _frm ) 
	throws Exception
	{

             AFormLogic newFrm = null;
             
             /* Status of the previous execution. */
             int retStatus = 0;
             
//           if efCarIbIssue has a single character
             if (CMtfUtil.length(efCarIbIssue) == 1) {
//               create inbound quality issue 
//				   where wh_id = global.wh_id
//          	       and client_id = efClientId
//          	       and invnum = efInvnum
//          	       and trknum = efTrkNum
//          	       and prtnum = efPrtnum
//          	       and invtid = efInvtid
//              	   and inbqty = efCarInbqty
//              	   and carcod = efCarCod
//	              	   and ib_sntflg = 0
//	              	   and ib_issue = efCarIbIssue
                 try {
                     retStatus = 0;
                     // The carrier issue records carcod but no supnum. The vendor issue below
                     // records supnum but no carcod. Both send inbqty as a quoted string and
                     // always send ib_sntflg 0.
                     session.executeDSQL("create inbound quality issue " +
                            "                            where wh_id = '" +
                    		escapeQuotes(display.getVariable("global.wh_id")) + "' " +
	                   		"                              and client_id = '" +
                            escapeQuotes(efClientId.getText()) + "' " +
                            "                              and invnum = '" +
                            escapeQuotes(efInvnum.getText()) + "' " +
                            "                              and trknum = '" +
                            escapeQuotes(efTrkNum.getText()) + "' " +
                            "                              and prtnum = '" +
                            escapeQuotes(efPrtnum.getText()) + "' " +
                            "                              and invtid = '" +
                            escapeQuotes(efInvtid.getText()) + "' " +
                            "                              and inbqty = '" +
                            escapeQuotes(efCarInbqty.getText()) + "' " +
                            "                              and carcod = '" +
                            escapeQuotes(efCarCod.getText()) + "' " +
                            "                              and ib_sntflg = 0 " +
                            "                             and ib_issue = '" +
                            escapeQuotes(efCarIbIssue.getText()) + "'");
                } catch (MocaException e) {
                    // Keeps the server error code so the status check below can choose between the
                    // error prompt and the stsQualityIssueLogged message. When no exception is
                    // thrown, retStatus stays 0.
                    retStatus = e.getErrorCode();
                }
//               if bad status
                if (!(retStatus == 0)) {
//                  beep
                    display.beep();
//                  display a message saying to press any key to continue
                    frmMain.displayErrorMessage();
//                  reenter the first modifiable field
                    return CMtfUtil.reenter( frmMain.getIdentifier() );
                } else if (retStatus == 0) {
//                   message "stsQualityIssueLogged"
                   frmMain.displayMessage("stsQualityIssueLogged");
//              endif
                }
//          endif
            }
            
//          if efVndIbIssue has a single character
            if (CMtfUtil.length(efVndIbIssue) == 1) {
//              create inbound quality issue 
//				   where wh_id = global.wh_id
//          	       and client_id = efClientId
//          	       and invnum = efInvnum
//          	       and trknum = efTrkNum
//          	       and prtnum = efPrtnum
//          	       and invtid = efInvtid
//              	   and inbqty = efVndInbqty
//              	   and supnum = efSupnum
//	              	   and ib_sntflg = 0
//	              	   and ib_issue = efVndIbIssue
                try {
                    retStatus = 0;
                    // Uses the same key fields as the carrier insert. The quantity comes from the
                    // vendor quantity field and the supplier from efSupnum.
                    session.executeDSQL("create inbound quality issue " +
                            "                            where wh_id = '" +
                            escapeQuotes(display.getVariable("global.wh_id")) + "' " +
                            "                              and client_id = '" +
                            escapeQuotes(efClientId.getText()) + "' " +
                            "                              and invnum = '" +
                            escapeQuotes(efInvnum.getText()) + "' " +
                            "                              and trknum = '" +
                            escapeQuotes(efTrkNum.getText()) + "' " +
                            "                              and prtnum = '" +
                            escapeQuotes(efPrtnum.getText()) + "' " +
                            "                              and invtid = '" +
                            escapeQuotes(efInvtid.getText()) + "' " +
                            "                              and inbqty = '" +
                            escapeQuotes(efVndInbqty.getText()) + "' " +
                            "                              and supnum = '" +
                            escapeQuotes(efSupnum.getText()) + "' " +
                            "                              and ib_sntflg = 0 " +
                            "                             and ib_issue = '" +
                            escapeQuotes(efVndIbIssue.getText()) + "'");
               } catch (MocaException e) {
                   retStatus = e.getErrorCode();
               }
               
//              if bad status 
                if (!(retStatus == 0)) {
//                  beep
                    display.beep();
//                  display a message saying to press any key to continue
                    frmMain.displayErrorMessage();
//                  reenter the first modifiable field
                    return CMtfUtil.reenter( frmMain.getIdentifier() );
                } else if (retStatus == 0) {
//                  message "stsQualityIssueLogged"
                    frmMain.displayMessage("stsQualityIssueLogged");
//              endif
                }
//          endif
            }
//          clear efCarCod
            efCarCod.clear();
//          clear efCarInbqty
            efCarInbqty.clear();
//          clear efCarIbIssue
            efCarIbIssue.clear();
//          clear efSupnum
            efSupnum.clear();
//          clear efVndInbqty
            efVndInbqty.clear();
//          clear efVndIbIssue
            efVndIbIssue.clear();
//          create form UNDIR_INBOUND_QUALITY
            newFrm = display.createFormLogic(
              "UNDIR_INBOUND_QUALITY");
//          run the new form
            newFrm.run();
        
            // Only the carrier code and the carrier and vendor issue, quantity and supplier fields
            // are cleared above. The client, invoice, tracking, trailer, part and LPN fields keep
            // their text.
            return false;
	}

} // UndirInboundQualityActions

/**
 * Doubles every single quote so an entered value cannot end the quoted literal it is placed in.
 * For example, AB'C becomes AB''C, and inside '...' the server reads that back as AB'C. A null
 * value is passed through as null. Java string concatenation then writes it into the command as
 * the text 'null'.
 */
private static String escapeQuotes(String value) {
    /*double single quotes so the value stays inside its string literal*/
    return value == null ? null : value.replace("'", "''");
}

/**
 * Shows the "*" marker when the part number holds more characters than the field's display width.
 * For example, width 10 with a 12-character part number shows the marker, and exactly 10
 * characters hides it.
 */
private void setPrtnumIndicator() {
    /*check prtnum length and set indicator if necessary*/
    if (efPrtnum.getText().length() > efPrtnum.getWidth()) {
        efPrtnumInd.setVisible(true);
    } else {
        efPrtnumInd.setVisible(false);
    }
}
} // UndirInboundQuality
