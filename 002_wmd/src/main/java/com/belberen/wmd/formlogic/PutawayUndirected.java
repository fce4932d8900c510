/*
 * Drives the undirected putaway screen, which runs its whole flow when the form is entered and
 * shows no input of its own. On entry it takes the load and truck from PUTAWAY_LOAD variables and
 * may open GET_SERVICES at the pre- and post-receive exit points. It moves the load from its
 * source location to the device, updates the work queue in directed mode, and reads the truck's
 * label flag and device. It then routes to DEPOSIT_A or PUTAWAY_LOAD, prints pallet labels and
 * ends on LABEL_LOAD. State passes between screens through named display variables and the shared
 * WMDMTF utility object.
 */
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
import com.belberen.mtf.foundation.presentation.AFormLogic;
import com.belberen.mtf.foundation.presentation.CWidgetActionAdapter;
import com.belberen.mtf.foundation.presentation.IDisplay;
import com.belberen.mtf.foundation.presentation.IEntryField;
import com.belberen.mtf.foundation.presentation.IForm;
import com.belberen.mtf.foundation.presentation.IFormSegment;
import com.belberen.mtf.foundation.presentation.IWidgetActionValidator;
import com.belberen.wmd.WMDErrors;
import com.belberen.wmd.mtfutil.CVehLodLimit;
import com.belberen.wmd.mtfutil.CWmdMtfUtil;

/**
 * Owns the PUTAWAY_UNDIRECTED form and its hidden fields; all behaviour sits in the inner action
 * adapter's form-entry handler.
 */
public class PutawayUndirected extends AFormLogic
{
	
	public IWidgetActionValidator actPutawayUndirected;
	/**
	 * The segment defining the form
	 */
	public IFormSegment segDef;	
	public IEntryField efDevcod;	
	public IEntryField efLblflg;	
	public IEntryField efLodnum;	
	public IEntryField efTrknum;		
	
	/**
	 * Read from the session's global object map under the key WMDMTF when the instance is built,
	 * after the superclass constructor has set up the session; dekit, work-queue and
	 * work-in-progress state are all reached through it.
	 */
	public CWmdMtfUtil wmdMtf = (CWmdMtfUtil) session.getGlobalObjMap().get("WMDMTF");
	
	
	/**
	 * Message keys shown to the user and also stored as ERROR_LOGOUT.errstr before that screen
	 * runs.
	 */
	public static final String ERR_GET_RCVTRK = "errGetReceiveTruckInfo";
	public static final String ERR_PRD_PALLBL = "errProducePalletLabel";
	public static final String ERR_UPD_WRKQUE = "errUpdateWrkque";
	
	/**
	 * Manages wiring of a form definition to a form logic object.
	 * 
	 * @param _display component wrapping the display for this session
	 */
	public PutawayUndirected(IDisplay _display) throws Exception
	{
		super(_display);
		// The four entry fields are hidden carriers of load, device, label flag and truck values;
		// the tools command is unbound so the form offers no tools menu.
		frmMain = display.createForm("PUTAWAY_UNDIRECTED");
		actPutawayUndirected = new PutawayUndirectedActions();
		frmMain.addWidgetAction(actPutawayUndirected);
		segDef = frmMain.createSegment("segDef", false);
		efLodnum = segDef.createEntryField("lodnum");
		efLodnum.setVisible(false);		
		efDevcod = segDef.createEntryField("devcod");
		efDevcod.setVisible(false);		
		efLblflg = segDef.createEntryField("lblflg");
		efLblflg.setVisible(false);	
		efTrknum = segDef.createEntryField("trknum");
		efTrknum.setVisible(false);		
		frmMain.unbind(frmMain.getToolsCommand());                         
	}
	/**
	 * Runs this form.
	 * 
	 * @throws XInvalidState if state of entry fields is invalid
	 * @throws XInvalidRequest if invalid request issued
	 * @throws XInvalidArg if invalid argument specified
	 * @throws XFailedRequest if form interaction failure
	 * @throws XFormAlreadyOnStack if attempt to 'run' existing dialog
	 */
	@Override
	public void run() 
		throws XInvalidState, XInvalidRequest, XInvalidArg, 
		XFailedRequest, XFormAlreadyOnStack
	{
		frmMain.interact();
	}
	
	/**
	 * Doubles single quotes so the value stays inside a quoted command literal.
	 */
	private static String esc(String value)
	{
		// String.valueOf turns null into the text "null" rather than failing; a value such as A'B
		// becomes A''B, so it cannot close the surrounding quote early.
		return String.valueOf(value).replace("'", "''");
	}
	
	/**
	 * Helper class to manage interaction with the form.
	 */
	private class PutawayUndirectedActions extends CWidgetActionAdapter
	{
		/**
		 * Runs the full putaway on entry; each later screen is started with run() from inside this
		 * method, so the steps below carry on after that screen returns.
		 */
		public boolean onFormEntry(IForm _frm) throws Exception
		{
			AFormLogic newFrm = null;
			MocaResults rs = session.getGlobalMocaResults();
			int retStatus = 0;	
			
			frmMain.clearForm();
			
			// Defaults the active activity code to PUT_UNDR only when nothing has set it, and that
			// code is then passed to the inventory move.
			if(display.getVariable("INIT_POLICIES.active_actcod").length() == 0){
				display.setVariable("INIT_POLICIES.active_actcod", "PUT_UNDR");
			}
			
			efTrknum.setText(display.getVariable("PUTAWAY_LOAD.trknum"));
			efLodnum.setText(display.getVariable("PUTAWAY_LOAD.lodnum"));		
			String sourceLoc = null;
			// The temporary storage location takes precedence over the truck number as the move
			// source. If both are empty, sourceLoc stays null and the move below is skipped.
			if(display.getVariable("PUTAWAY_LOAD.tmpstoloc") != null && !display.getVariable("PUTAWAY_LOAD.tmpstoloc").isEmpty()){
				sourceLoc =  display.getVariable("PUTAWAY_LOAD.tmpstoloc");
			}else if(efTrknum.getText() != null && !efTrknum.getText().isEmpty()){
				sourceLoc = efTrknum.getText();
			}
		
			// Going by the dekit test further down, which treats a result of 0 as not in progress,
			// this block runs only when neither a dekit nor an undirected unpick is in progress.
			if(CMtfUtil.verify(wmdMtf.getDekit().getInProg(),"1") == 0 && CMtfUtil.verify(display.getVariable("UNDIR_UNPICK.inprog"),"1") == 0){
				
				// Asks for pre-receive services only when the load's inventory type differs from
				// the work-order type under the same test and the pre-receive exit point policy is
				// on.
				if(CMtfUtil.verify(display.getVariable("INIT_POLICIES.wko_invtyp"),display.getVariable("PUTAWAY_LOAD.invtyp")) == 0
					&& CMtfUtil.verify(display.getVariable("INIT_POLICIES.exitpntprereceive"),"1") == 1)
				{
					display.setVariable("GET_SERVICES.exitpnt_typ","SERVICE-INBOUND");
					display.setVariable("GET_SERVICES.exitpnt","PRE-RECEIVE");
					display.setVariable("GET_SERVICES.invtid",efLodnum.getText());
					display.setVariable("GET_SERVICES.trknum",efTrknum.getText());
					display.setVariable("GET_SERVICES.supnum",display.getVariable("PUTAWAY_LOAD.supnum"));
					display.setVariable("GET_SERVICES.invnum",display.getVariable("PUTAWAY_LOAD.invnum"));
					display.setVariable("GET_SERVICES.client_id",display.getVariable("PUTAWAY_LOAD.client_id"));
					
					newFrm = display.createFormLogic("GET_SERVICES",MtfConstants.EFlow.SHOW_FORM);
					newFrm.run();
				}
				try{					
					// The result and status are reset before each command so an error code from an
					// earlier call cannot decide this check.
					rs = null;
					retStatus = 0;
					rs = session.executeDSQL("list confirm inventory services where invtid = '"+esc(efLodnum.getText())+"' and serv_req_flg = 1 and cmpflg = 0");		  
				}
				catch(MocaException e){
					retStatus = e.getErrorCode();
				}
				// A call that returns without an error code is read as outstanding required
				// services, so the user is told and sent back to PUTAWAY_LOAD.
				if(retStatus == 0){					
					//Required services are not yet confirmed
					frmMain.promptMessageAnyKey("errServiceRequired");
					newFrm = display.createFormLogic("PUTAWAY_LOAD");	
					newFrm.run();

				}
				// True when the temporary storage location is not the device itself; in that case
				// the load still has to be moved onto the device.
				boolean hasStoLoc = !display.getVariable("PUTAWAY_LOAD.tmpstoloc").equals(display.getVariable("global.devcod"));
				if( sourceLoc != null && (hasStoLoc || !efTrknum.getText().isEmpty())){
					try{							
						  rs = null;
						  retStatus = 0;
						  // Moves the load from the chosen source onto the device: the device code
						  // is both the destination location and the device, together with user,
						  // activity, operator code from the work queue, and warehouse.
						  rs = session.executeDSQL("move inventory " +
						   	"where lodnum ='"+esc(efLodnum.getText())+"' and srcloc = '"+esc(sourceLoc)+"' and dstloc = '"+esc(display.getVariable("global.devcod"))+"' " +
						   	"and usr_id = '"+esc(display.getVariable("global.usr_id"))+"' and devcod = '"+esc(display.getVariable("global.devcod"))  +"' " +
						   	"and actcod = '"+ esc(display.getVariable("INIT_POLICIES.active_actcod")) +"' " +
						   	"and oprcod = '"+esc(wmdMtf.getWrkQue().getOprCod())+"' " +
						   	"and wh_id = '"+esc(display.getVariable("global.wh_id")) +"'");
						}
						catch(MocaException e){
						  retStatus = e.getErrorCode();
						}
						if(retStatus != 0){
							//Failed to move the load																		
							display.beep();
							frmMain.displayErrorMessage();
							// On the discrepancy error both the stored and current option
							// variables are cleared before the form backs out.
							if(retStatus == WMDErrors.eINT_UNABLE_TO_CLOSE_WITH_DISCREPANCIES){
								//clear out the storedOption
								display.setVariable("PUTAWAY_LOAD.storedOption", "");
								display.setVariable("PUTAWAY_LOAD.option", "");
							}
							frmMain.formBack();
						}					
					
				}
				if(CMtfUtil.verify(display.getVariable("INIT_POLICIES.wko_invtyp"),display.getVariable("PUTAWAY_LOAD.invtyp")) == 0
						&& CMtfUtil.verify(display.getVariable("INIT_POLICIES.exitpntpostreceive"),"1") == 1)
				{		
					display.setVariable("GET_SERVICES.exitpnt_typ","SERVICE-INBOUND");
					display.setVariable("GET_SERVICES.exitpnt","POST-RECEIVE");
					display.setVariable("GET_SERVICES.invtid",efLodnum.getText());
					display.setVariable("GET_SERVICES.trknum",efTrknum.getText());
					display.setVariable("GET_SERVICES.supnum",display.getVariable("PUTAWAY_LOAD.supnum"));
					display.setVariable("GET_SERVICES.invnum",display.getVariable("PUTAWAY_LOAD.invnum"));
					display.setVariable("GET_SERVICES.client_id",display.getVariable("PUTAWAY_LOAD.client_id"));
					
					newFrm = display.createFormLogic("GET_SERVICES",MtfConstants.EFlow.SHOW_FORM);
					newFrm.run();
				
				}
			}
			// The work queue is updated only in directed mode and only when the IDENTIFY_LOAD
			// lodnum field reports a length of 1.
			if(CMtfUtil.verify(wmdMtf.getDekit().getInProg(),"1") == 0 && CMtfUtil.verify(display.getVariable("UNDIR_UNPICK.inprog"),"0") == 0){
		      if(CMtfUtil.length(display.getEntryField("IDENTIFY_LOAD.lodnum")) == 1)
		      {
		        if(CMtfUtil.verify(display.getVariable("global.directed_mode"), "Y") == 1)
		        {
		          
		          // We need to update the work queue record with the lodnum we
		          // are now dealing with.
	
					try{				
					  rs = null;
					  retStatus = 0;
					  // Writes the current load onto the work-queue request; the request number is
					  // put in unquoted as a number.
					  rs = session.executeDSQL(
							  "[update wrkque " +
							  		"set lodnum = '" + 
							  			esc(efLodnum.getText()) + "' where reqnum = "  + 
							  			wmdMtf.getWrkQue().getReqNum() + 
									" ]");		  
					}
					catch(MocaException e){
					  retStatus = e.getErrorCode();
					}
					if(retStatus != 0){
						//Failed to update the work queue		
						
						display.beep();
						frmMain.promptMessageAnyKey(ERR_UPD_WRKQUE);
						display.setVariable("ERROR_LOGOUT.errstr", ERR_UPD_WRKQUE);	
						newFrm = display.createFormLogic("ERROR_LOGOUT");			
						newFrm.run();
					}
		        }
		      }
		    }
			
			// Flags work in progress before routing, and the previous-form variable set next is
			// chosen by whether an unpick is running.
			wmdMtf.setWorkInProgress("1");
		    if(CMtfUtil.verify(display.getVariable("UNDIR_UNPICK.inprog"),"1") == 1){
		    	display.setVariable("INIT_POLICIES.prvfrm","UNDIR_UNPICK");
		    }else if(CMtfUtil.verify(display.getVariable("UNDIR_UNPICK.inprog"),"1") == 0){
		    	// Without an unpick, IDENTIFY_LOAD becomes the previous form either when its
		    	// lodnum field is empty and RECEIVE_WITHOUT_ORDER is not on the stack, or when
		    	// that field reports length 1.
		    	if((CMtfUtil.length(display.getEntryField("IDENTIFY_LOAD.lodnum")) == 0) && display.getFormOnStack("RECEIVE_WITHOUT_ORDER") == null){
		    		display.setVariable("INIT_POLICIES.prvfrm","IDENTIFY_LOAD");
		    	}else if(CMtfUtil.length(display.getEntryField("IDENTIFY_LOAD.lodnum")) == 1){
		    		display.setVariable("INIT_POLICIES.prvfrm","IDENTIFY_LOAD");
		    	}
		    }
		    
		    // If we aren't dealing with a dekit load, we can proceed with the
			// stuff we usually do.
		    if(CMtfUtil.verify(wmdMtf.getDekit().getInProg(),"1") == 0){
		    	if(CMtfUtil.verify(display.getVariable("UNDIR_UNPICK.inprog"),"1") == 0){
		    		if(display.getFormOnStack("RECEIVE_WITHOUT_ORDER") == null){
		    			
		    			try{				
		  				  rs = null;
		  				  retStatus = 0;
		  				  // The select names lblflg and devcod as targets, the same names as the
		  				  // hidden fields read later for the label check and the label print.
		  				  rs = session.executeDSQL(
		  						  "[select lblflg, devcod into :lblflg, :devcod " +
		  						  		"from rcvtrk " +
		  						  		"where trknum = '" + 
		  						  			esc(efTrknum.getText()) + "' and wh_id = '"
		  							+esc(display.getVariable("global.wh_id"))+"']");		  
		  				}
		  				catch(MocaException e){
		  				  retStatus = e.getErrorCode();
		  				}
		  				// Results are taken up only after a successful call; a failure from that
		  				// step replaces retStatus and leads to the error logout below.
		  				if(rs != null && retStatus == 0){
		  					retStatus = CMtfUtil.getResults(display);
		  					rs = session.getGlobalMocaResults();			
		  				}
		  				if(retStatus != 0){
		  					//Failed to get the receive truck info																			
		  					display.beep();
		  					frmMain.promptMessageAnyKey(ERR_GET_RCVTRK);
		  					display.setVariable("ERROR_LOGOUT.errstr", ERR_GET_RCVTRK);	
		  					newFrm = display.createFormLogic("ERROR_LOGOUT");			
		  					newFrm.run();
		  				} 
		    		}
					// When the label flag does not match 1 under the verify test, the load is
					// handed to deposit and removed from the vehicle's load limit tracking.
					if(CMtfUtil.verify(efLblflg.getText(),"1") == 0){
						display.setVariable("DEPOSIT_A.lodnum", efLodnum.getText());
						CVehLodLimit.removeVehicleLoad(display,efLodnum.getText());
						// A no-rows-affected result from the unallocated-load check sends the user
						// to DEPOSIT_A with the stored option cleared; any other result returns to
						// PUTAWAY_LOAD.
						if(WMDErrors.eDB_NO_ROWS_AFFECTED == wmdMtf.checkUnallocatedLoads()){
							display.setVariable("PUTAWAY_LOAD.storedOption", "");
							newFrm = display.createFormLogic("DEPOSIT_A");										
							newFrm.run();
						}else{
							newFrm = display.createFormLogic("PUTAWAY_LOAD");										
							newFrm.run();
						}
						
					}
				}else if(CMtfUtil.verify(display.getVariable("UNDIR_UNPICK.inprog"),"1") == 1){
					// An unpick in progress skips the truck lookup and goes straight to deposit
					// with this load.
					display.setVariable("DEPOSIT_A.lodnum", efLodnum.getText());
				    // Go to the DEPOSIT_A logic.
					newFrm = display.createFormLogic("DEPOSIT_A");										
					newFrm.run();
				}
			}else if(CMtfUtil.verify(wmdMtf.getDekit().getInProg(),"1") == 1){
				// A dekit in progress also goes straight to deposit, passing over the truck lookup
				// and the label flag check.
				display.setVariable("DEPOSIT_A.lodnum", efLodnum.getText());
				newFrm = display.createFormLogic("DEPOSIT_A");										
				newFrm.run();
			}			
		

			try{				
				rs = null;
				retStatus = 0;
				// We have to perform a produce pallet label for this load. 
				rs = session.executeDSQL(
						"produce pallet label where lodnum = '"+esc(efLodnum.getText())+"' and lblqty = 2 and devcod = '" +
						esc(efDevcod.getText()) + "' and wh_id = '"+esc(display.getVariable("global.wh_id"))+"'");				
				
			}
			catch(MocaException e){
				retStatus = e.getErrorCode();
			}

			if(retStatus != 0){
				//Failed to produce the label		
				display.beep();
				frmMain.promptMessageAnyKey(ERR_PRD_PALLBL);
				display.setVariable("ERROR_LOGOUT.errstr", ERR_PRD_PALLBL);	
				newFrm = display.createFormLogic("ERROR_LOGOUT");			
				newFrm.run();
			} 


			// LABEL_LOAD gets the truck, load and device before it runs as the last step of the
			// entry flow.
			display.setVariable("LABEL_LOAD.trknum", efTrknum.getText());
			display.setVariable("LABEL_LOAD.lodnum", efLodnum.getText());
			display.setVariable("LABEL_LOAD.devcod", efDevcod.getText());

			newFrm = display.createFormLogic("LABEL_LOAD");										
			newFrm.run();

			
			return true;
		}

		public boolean onFormExit(IForm _frm) throws Exception
		{
			// No exit handling is done here; the value is always false.
			return false;
		}
	}

	
}
