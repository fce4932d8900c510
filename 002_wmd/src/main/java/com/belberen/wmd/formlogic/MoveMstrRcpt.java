package com.belberen.wmd.formlogic;

import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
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

import org.apache.log4j.Logger;

// @@MACHINE_VALIDATION_OFF

public class MoveMstrRcpt extends AFormLogic {
	
	// Interactive Widget Action Definitions
	private IWidgetActionValidator actMoveMstrRcpt;
	
	// Segment Declarations
	private IFormSegment segDef;
	
	// Entry Field Declarations
	private IEntryField efRecLoc;
	private IEntryField efDstLoc;
	private IWidgetActionValidator actDstLoc;
	private IEntryField efTrkNum;
	public IWidgetActionValidator actTrkNum;
	
	// Command Declarations
	public ICommand cmdFkeyBack;
	
	private String Wh_id;
	
	public boolean formReturn; 
	
	private static final Logger log = Logger.getLogger(MoveMstrRcpt.class);
	
	/**
	 * Screen constructor.
	 */
	public MoveMstrRcpt(IDisplay dsp) throws Exception {
		super(dsp);

		// Create the form
		// @@MACHINE_GENERATED
		frmMain = display.createForm("MOVE_MSTR_RCPT");
		
		actMoveMstrRcpt = new MoveMstrRcptActions();
		frmMain.addWidgetAction(actMoveMstrRcpt);
		
		segDef = frmMain.createSegment("segDef" , false);
		
		// Title 
		frmMain.setTitle("ttlMoveMstrRcpt");
		
		// Dstloc Field
		// @@MACHINE_GENERATED <efdstloc>
		efDstLoc = segDef.createEntryField("dstloc" , "lblDstLoc");
		efDstLoc.setEnabled(true);
		efDstLoc.setVisible(true);
		efDstLoc.setEntryRequired(true);
		actDstLoc = new DstLocActions();
		efDstLoc.addWidgetAction(actDstLoc);
		
	
		// Stoloc Field
		// @@MACHINE_GENERATED <efstoloc>
		efRecLoc = segDef.createEntryField("rec_loc" , "lblSrcLoc");
		efRecLoc.setEnabled(false);
		efRecLoc.setVisible(true);
		efRecLoc.setEntryRequired(false);
		

		// TrkNum Field
		efTrkNum = segDef.createEntryField("trknum" , "lblTrkNum");
		efTrkNum.setEnabled(true);
		efTrkNum.setVisible(true);
		efTrkNum.setFocus();
		efTrkNum.setEntryRequired(true);
		actTrkNum = new TrkNumActions();
		efTrkNum.addWidgetAction(actTrkNum);
		
		// Unbind CANCEL Function
		// @@MACHINE_GENERATED <bindcancel>
		frmMain.unbind(frmMain.getCancelCommand());
		
		// FkeyBack Command
		// @@MACHINE_GENERATED
		cmdFkeyBack = new FkeyBackCommand();
		cmdFkeyBack.setVisible(false);
		frmMain.bind(cmdFkeyBack);
		// @@MACHINE_GENERATED
		cmdFkeyBack.bind(MtfConstants.VK_FKEY_BACK);

		// Retrieve Frequently Accessed Variables
		Wh_id = display.getVariable("global.wh_id");
		
		log.trace("Succesfully instantiated [" + this.getClass().getName() + "] form class.");
}
	
	/*----------------------------------------------------------------------
    |  Method run()
    +---------------------------------------------------------------------*/
	public void run() throws XInvalidState, XInvalidRequest, XInvalidArg,
	                         XFailedRequest, XFormAlreadyOnStack {
		frmMain.interact();
	}
	
	/***********************************************************************
	 * Form Commands
	 **********************************************************************/
	
	/***********************************************************************
	 * cmdFkeyBack (F1)
     * Exit form and return to Inventory Summary
	 ***********************************************************************/
	// @@MACHINE_GENERATED <fkeyback>
	private class FkeyBackCommand extends ACommand {
		private static final long serialVersionUID = 0L;

		// DO NOT EDIT MEMBERS ABOVE THIS LINE
		// ***************************************************************

		
		
	/**
	 * This member function constructs the FkeyBack command.
	 */
	public FkeyBackCommand() {
		super("cmdFkeyBack", // [0] The unique identifier for this object
				"FkeyBack", // [1] The API command string
				"lblFkeyBack", // [2] Text description for screen labels
				'1'); // [3] Operator's default hotkey
	}
			
	
	/*----------------------------------------------------------------------
    |  Method execute()
    +---------------------------------------------------------------------*/
	public void execute(IContainer container) throws XFormAlreadyOnStack {
		
		display.setVariable("INV_SUMMARY_DSP.prevform", "MOVE_MSTR_RCPT");
           frmMain.formBack();
	}
	
		
	}// End Class FkeyBackCommand
	// ********************************************************************
	// DO NOT EDIT MEMBERS BELOW THIS LINE
	
	/***********************************************************************
	 * Widget Actions
	 **********************************************************************/
	
	/***********************************************************************
	 * Class MoveMstrRcptActions
	 ***********************************************************************/
	private class MoveMstrRcptActions extends CWidgetActionAdapter {
		public boolean onFormEntry(IForm frm) throws Exception {
			
			// clear the form
			frmMain.clearForm();	

			// Make sure focus is on the TrkNum field
			efTrkNum.setFocus();
			
			return true;
		}
		
		public boolean onFormExit(IForm frm) throws Exception {
			frmMain.resetMessageLine();
			frmMain.clearForm();
			return true;
		}
	}// End class MoveMstrRcptActions
	
	
	
	/***********************************************************************
	 * Class DstLocActions
	 ***********************************************************************/
	private class DstLocActions extends CWidgetActionAdapter {

		public boolean onFieldExit(IInteractiveWidget _ef) throws Exception {
		 
			if (performDstLocValidations() == true){
				if (frmMain.promptMessageYN("dlgMstRcptMove") ==1){
					performMove();
				}
				frmMain.clearForm();
        	    efTrkNum.setFocus();
        	    return true;
			} else {
				efDstLoc.clear();
				return false;
			}
			
		}
	}
	
	
	/***********************************************************************
	 * Class TrkNumActions
	 ***********************************************************************/
	private class TrkNumActions extends CWidgetActionAdapter {

		public boolean onFieldExit(IInteractiveWidget _ef) throws Exception {
			
			//run the validations
        	if (validateTrkNum()==true){
        	    efDstLoc.setFocus();
        	    return true;
        	} else {
        	    frmMain.clearForm();
        	    efTrkNum.setFocus();
        	    return false;
        	}
		}
		
		
	}
	
	private boolean performDstLocValidations() throws Exception {
		
		// Is DstLoc a valid master receipt location?
		
		try{
			session.executeDSQL("list master receipt locations " +
					   "  where wh_id = '" + quoteText(Wh_id) + "'"+
					   "    and stoloc = '" + quoteText(efDstLoc.getText()) + "'" );    
			
			// valid DstLoc - return success
		}catch (MocaException e){
			// Error - DstLoc not valid
			efDstLoc.setText("");
			efDstLoc.setFocus();
			frmMain.promptMessageAnyKey("errInvalidStoloc");
			efDstLoc.clear();
			return false;
		}
		
		return true;
	}
	
	private boolean validateTrkNum() throws Exception {
		
        // Is trknum valid?
				
		// Setup MOCA Variables
        MocaResults rs = session.getGlobalMocaResults();
        String rcvtrkStat = "";
		
		try {
		    rs = null;
		    rs = session.executeDSQL("list rf locations for move master receipts " +
		                             "  where wh_id = '" + quoteText(Wh_id) + "'" +
		                             "    and trknum = '" + quoteText(efTrkNum.getText()) + "'");
		} 
		catch (MocaException e) {  // Error - TrkNum not valid
			// Invalid trknum - display message and return failure
			frmMain.promptMessageAnyKey("errInvalidTrknum");
			efTrkNum.clear();
			return false;
		}
		
		// valid trknum - check for certain rcvtrk_stat
		rs.next();
		rcvtrkStat = rs.getString("rcvtrk_stat");
		if(rcvtrkStat.equals("CI") != true) {
			frmMain.promptMessageAnyKey("errNoMoveMstrRcpt");
			frmMain.clearForm();
    	    efTrkNum.setFocus();
			return false;
		}
		
		// was able to look up the location in RcvTrk move function
		efRecLoc.setText(rs.getString("stoloc"));
		
		return true;
	}
	
	
	private boolean performMove() throws Exception {
		
		// Move the master receipt to DstLoc
		
		try{
			
			session.executeDSQL("process master receipt move " +
							    "   where wh_id  = '" + quoteText(Wh_id) + "'" +
							    "    and dstloc = '" + quoteText(efDstLoc.getText()) + "'" +
							    "    and stoloc = '" + quoteText(efRecLoc.getText()) + "'" +
							    "    and trknum = '" + quoteText(efTrkNum.getText()) + "'");
						
		}catch (MocaException e){
			// Error - move failed
			frmMain.displayErrorMessage();
			efDstLoc.clear();
			return false;
			
		}
    	return true;
    }
	
	private static String quoteText(String value) {
		return value == null ? null : value.replace("'", "''");
	}
	
	
}
