/*
 * Runs the handheld form that finishes a receipt made without an order: it shows the load,
 * collects two adjustment references and a reason code, then creates the inventory and passes on
 * to serial capture and putaway. The constructor builds the form with hidden state fields and
 * swaps the cancel command for a back command, and run shows it. On entry the fields are filled
 * from display variables, and the customs item type and the reason-code policy are looked up. On
 * exit the quantity threshold is checked, a customs consignment may be created, processRcvWoOrd is
 * called, staged asset rows become assets, the load is pushed into device context and the vehicle
 * load limit decides the next form. The back command either removes the new load or runs serial
 * capture; cstmsItmTyp links entry to exit, and stoLocFlg links exit to chkVehLoadLimitForRcv.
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
import com.belberen.mtf.foundation.presentation.ACommand;
import com.belberen.mtf.foundation.presentation.AFormLogic;
import com.belberen.mtf.foundation.presentation.CWidgetActionAdapter;
import com.belberen.mtf.foundation.presentation.ICommand;
import com.belberen.mtf.foundation.presentation.IContainer;
import com.belberen.mtf.foundation.presentation.IDisplay;
import com.belberen.mtf.foundation.presentation.IEntryField;
import com.belberen.mtf.foundation.presentation.IForm;
import com.belberen.mtf.foundation.presentation.IFormSegment;
import com.belberen.mtf.foundation.presentation.IWidgetActionValidator;
import com.belberen.mtf.session.IFrameworkSession;
import com.belberen.wmd.mtfutil.CVehLodLimit;
import com.belberen.wmd.mtfutil.CWmdMtfUtil;

import org.apache.log4j.Logger;

public class ReceiveWithoutOrderRef extends AFormLogic {

	private static final Logger LOG = Logger.getLogger(ReceiveWithoutOrderRef.class);

	// Class members
	public boolean                    formReturn;

	// actReceiveWithoutOrderRef
	public IWidgetActionValidator     actReceiveWithoutOrderRef;

	// segDef
	public IFormSegment               segDef;
	public IEntryField                efAction;
	public IEntryField                efPrtClientId;
	public IEntryField                efAdjRef1;
	public IEntryField                efAdjRef2;
	public IEntryField                efColnam;
	public IEntryField                efCstmsAdjflg;
	public IEntryField                efCstmsCnsgnmntId;
	public IEntryField                efCstmsBndFlg;
	public IEntryField                efDtyStmpFlg;
	public IEntryField                efInvid;
	public IEntryField                efJunk;
	public IEntryField                efPrevForm;
	public IEntryField                efReacod;
	public IEntryField                efReacodReq;
	public IEntryField                efReturnFrm;
	public IEntryField                efSerLod;
	public IEntryField                efSerLvl;
	public IEntryField                efSerTyp;
	public IEntryField                efUserallowed;

	// Function Key
	public ICommand cmdFkeyBack;

	/**
	 * Field initializers run right after super(_display), so this lookup relies on session having
	 * been set by the base-class constructor.
	 */
	public CWmdMtfUtil wmdMtf = (CWmdMtfUtil)session.getGlobalObjMap().get("WMDMTF");
	/**
	 * Set in onFormEntry and read in onFormExit; a non-null value is what sends the exit down the
	 * customs consignment path.
	 */
	public String cstmsItmTyp = null;
	/**
	 * Set in onFormExit from a comparison of the device code with the receiving location, and sent
	 * as the string 'true' or 'false' by chkVehLoadLimitForRcv.
	 */
	public boolean stoLocFlg = false;
	/**
	 * Captured once in the constructor and read only by the back command, so later changes to
	 * global.wh_id are not seen there.
	 */
	private String whId;
	private String devCode;
	
	/**
	 * Handles the form's entry and exit events. onFormEntry prepares the hidden flags that
	 * onFormExit later reads, so entry must have run before exit.
	 */
	private class ReceiveWithoutOrderRefActions extends CWidgetActionAdapter {
		public boolean onFormEntry (IForm _frm) throws Exception { 
			MocaResults rs = session.getGlobalMocaResults ();
			int retStatus = 0;

			// Visible and hidden fields are cleared first so that values from an earlier pass
			// through the form do not leak into this receipt.
			efInvid.clear ();
			efAdjRef1.clear ();
			efAdjRef2.clear ();
			efReacod.clear ();
			efSerLvl.clear ();
			efSerTyp.clear ();
			efPrtClientId.clear ();

			efInvid.setText (display.getVariable("RECEIVE_WITHOUT_ORDER.lodnum"));
			efPrtClientId.setText (display.getVariable("RECEIVE_WITHOUT_ORDER.prt_client_id"));
			
   			// Getting customs_itm_typ
			if (display.getVariable("INIT_POLICIES.iscustomsinstalled").equals("Y")) {
				// The customs item type comes from the item master for the part, client and
				// warehouse; cstmsItmTyp stays as it was if the query fails.
				String prtnumStr = "";
				prtnumStr = display.getVariable("RECEIVE_WITHOUT_ORDER.prtnum");

				try {
					rs = null;
					retStatus = 0;
					rs = session.executeDSQL("[select cstms_itm_typ" +
											"   from prtmst_view " +
											" where prtnum = '" + prtnumStr + "'" +
											"    and prt_client_id = '" + efPrtClientId.getText() + "'" +
											"    and wh_id = '" + display.getVariable("global.wh_id") + "']");
				} 
				catch (MocaException e) {
					retStatus = e.getErrorCode ();
				}

				if ((rs != null) && (retStatus == 0)) {
					// Only the first row is read; a null column leaves cstmsItmTyp null, which
					// later selects the non-customs path.
					rs.next ();
					cstmsItmTyp = rs.getString ("cstms_itm_typ");
				}

				// cstms_adj_flg becomes "2" when there is no customs type or customs is not
				// installed, and "1" when a customs type exists and the action is "C"; with any
				// other action it keeps its cleared value.
				if (cstmsItmTyp == null) {
					efCstmsAdjflg.setText("2");
				} 
				else { 
					if (efAction.getText().equals("C") ) {
						efCstmsAdjflg.setText("1");
					}

				}
			}
			else {
				efCstmsAdjflg.setText("2");
			}
		
			// Defaults to "not required". The policy query filters on rtnum1 = 1, so it returns
			// without error only when the REACOD-REQUIRED policy is switched on; any error,
			// including no rows, leaves "0".
			efReacodReq.setText("0");

			try {
				rs = null;
				retStatus = 0;
				rs = session.executeDSQL (" list policies " +
										"  where polcod = 'INVADJOPR'" +
										"    and wh_id = '" + display.getVariable("global.wh_id") + "'" +
										"    and polvar = '" + "MISCELLANEOUS" + "'" +
										"    and polval = '" + "REACOD-REQUIRED" + "'" +
										"    and rtnum1 = 1 ");
			}
			catch (MocaException e) {
				retStatus = e.getErrorCode ();
			}

			if (retStatus == 0) {
				// Reason Codes required by policy
				efReacodReq.setText("1");
			}
			return true;
		}

		/**
		 * Completes the receipt when the user leaves the form. Returning false after an error
		 * hands control to the return form or the error path, and returning true means a follow-on
		 * form was started.
		 */
		public boolean onFormExit (IForm _frm) throws Exception {
			AFormLogic newFrm = null;
			MocaResults rs = session.getGlobalMocaResults ();
			int retStatus = 0;
			String udiaMocaClause = "";
			String cstms_rcpt_typ = null;
			
			// The load number is copied into a hidden field so the back command can later remove
			// or serialize this same load.
			efSerLod.setText(display.getVariable("RECEIVE_WITHOUT_ORDER.lodnum"));
			
			 //Validate that a reason code has been entered
            if (efReacodReq.getText().equals("1") && (CMtfUtil.length(efReacod)) == 0){
		        // Runs only when entry set reacod_req to "1" and the reason-code field is empty.
		        frmMain.promptMessageAnyKey("errReacodIsRequired");
    	        CMtfUtil.reenter(frmMain.getIdentifier());
            }      
            
	        // Check if Capture UDIA is needed for receipt
	        if (wmdMtf.getUdia().isUdiaCaptureNeeded()) {
	
		    	//Append the udia data to the moca command being built
	        	udiaMocaClause = wmdMtf.getUdia().getUDIAWhereList(display, "UDIA_DISPLAY", false);
	        }
	            
	        // Clear the UDIA values regardless
	        if (wmdMtf.getUdia().isUdiaCaptureNeeded()) {

		        // clear UDIA data from the display stack
		        for (String var_nam : wmdMtf.getUdia().getVarnamList()) {
		        	// The UDIA where-clause has already been built into udiaMocaClause, so
		        	// clearing the display variables here does not lose the values sent with this
		        	// receipt, and the next receipt starts empty.
		        	display.setVariable("UDIA_DISPLAY." + var_nam, "");
		        }
	        }

			
			try {
				 rs = null;
				 retStatus = 0;
				 // Asks whether this user may adjust untqty units of the part without approval;
				 // untqty is placed into the command unquoted as a number.
				 rs = session.executeDSQL(" validate inventory adjustment for threshold " +
										" where wh_id = '" + display.getVariable("global.wh_id") + "'" +
										"   and prtnum = '" + display.getVariable("RECEIVE_WITHOUT_ORDER.prtnum") + "'" +
										"   and prt_client_id = '" + display.getVariable("RECEIVE_WITHOUT_ORDER.prt_client_id") + "'" +
										"   and inv_adj_qty = " + display.getVariable("RECEIVE_WITHOUT_ORDER.untqty") +
										"" +
										"   and usr_id = '" + display.getVariable("global.usr_id") + "'");
				
			}
			catch (MocaException e) {
				retStatus = e.getErrorCode ();
			}

			if (rs != null && retStatus == 0) {
				// On success, the status from getResults replaces retStatus and rs is reloaded
				// from the session's global results before userallowed is read.
				retStatus = CMtfUtil.getResults (display);
				// Get the data returned for further processing
				rs = session.getGlobalMocaResults ();
			}

			if (retStatus == 0) {
				// Only set when the threshold check succeeded; otherwise the hidden field keeps
				// its cleared or earlier value for the test below.
				efUserallowed.setText(CMtfUtil.getValue (rs, "userallowed"));
			}

			// A quantity above the user's adjustment threshold needs a supervisor: no inventory is made
			if (CMtfUtil.verify(efUserallowed.getText(), "0") == 1) {
				// The user is told supervisor approval is needed, the form named in return_frm
				// runs, and exit reports false.
				display.beep ();
				frmMain.promptMessageAnyKey("errInvAdjSupApp");
				newFrm = display.createFormLogic (efReturnFrm.getText ());
				newFrm.run ();
				return false;
			}
			
			// When the policy asks for confirmation and the prompt returns 0, staged asset rows
			// for this device, warehouse and load are deleted, the return form runs and the form
			// goes back.
			if (CMtfUtil.verify(display.getVariable("INIT_POLICIES.conf_create_inv_flg"), "Y") == 1) {
				if (frmMain.promptMessageYN("dlgOkToCreateInventory") == 0) {
					
					try {
						rs = null;
						retStatus = 0;
						// catch(-1403) lets the delete succeed when there are no matching rows.
						rs = session.executeDSQL (" [delete from rf_invasset_adj" +
													"   where devcod = '" + display.getVariable("global.devcod") + "'" +
													"    and wh_id = '" + display.getVariable("global.wh_id") + "'" +
													"    and lodnum = '" + display.getVariable("RECEIVE_WITHOUT_ORDER.lodnum") + "'" +
													"] catch(-1403)");
					}
					catch (MocaException e) {
						retStatus = e.getErrorCode ();
					}
					if (retStatus != 0) {
						frmMain.displayErrorMessage();
					}
					
					newFrm = display.createFormLogic (efReturnFrm.getText ());
					newFrm.run ();
					
					frmMain.formBack ();
				}
			}
			
			display.beep ();
			frmMain.displayMessage("stsProcessing");
								

			// Check if process latent customs adjustments is supported and if 
			// current item is a customs item
			if (display.getVariable("INIT_POLICIES.iscustomsinstalled").equalsIgnoreCase("Y") &&
				(cstmsItmTyp != null)) {
				
				// Customs path: the reason code's receipt type is used to create a consignment,
				// whose id and a bond flag of "true" are passed to processRcvWoOrd.
				try {
					rs = null;
					retStatus = 0;
					// escapeQuotes doubles any single quote in the user-entered reason code before
					// it is placed inside the quoted literal.
					rs = session.executeDSQL (" [select cstms_rcpt_typ " +
												"   from reacod " +
												"  where reacod = '" + escapeQuotes(efReacod.getText()) + "']");
				}
				catch (MocaException e) {
					retStatus = e.getErrorCode ();
				}

				if (rs != null && retStatus == 0) {
					rs.next();
					cstms_rcpt_typ = rs.getString("cstms_rcpt_typ");

				}
				
                //Customs Functionality Changes
				try {
					rs = null;
					retStatus = 0;
					rs = session.executeDSQL (" create customs consignment " +
											" where cstms_rcpt_typ = '" + cstms_rcpt_typ + "'" +
											"    and client_id = '" + display.getVariable("RECEIVE_WITHOUT_ORDER.prt_client_id") + "'" +
											"    and wh_id = '" + display.getVariable("global.wh_id") + "'");
				}
				catch (MocaException e) {
					retStatus = e.getErrorCode ();
				}
				
				if (rs != null && retStatus == 0) {
					rs.next();
					efCstmsCnsgnmntId.setText(rs.getString("cstms_cnsgnmnt_id"));
					
					efCstmsBndFlg.setText("true");
				}
				
				// The duty stamp flag is taken from the form the user came through; with any other
				// previous form the field keeps its value.
				if (efPrevForm.getText().equals ("RECEIVE_WITHOUT_ORDER_PART")) {
					  efDtyStmpFlg.setText(display.getVariable("IDENTIFY_PART.dty_stmp_flg"));
			   } 
				else if (efPrevForm.getText().equals ("RECEIVE_WITHOUT_ORDER")) {
					  efDtyStmpFlg.setText(display.getVariable("RECEIVE_WITHOUT_ORDER.dty_stmp_flg"));
				}
			}
			else {
				// Non-customs defaults: no consignment, bond flag "false" and duty stamp "N".
				efCstmsCnsgnmntId.setText("");
				efCstmsBndFlg.setText("false");
				efDtyStmpFlg.setText("N");
			}
			
			try {
				rs = null;
				retStatus = 0;

				// The arguments are positional and must follow the parameter order of
				// processRcvWoOrd exactly; the return value is not used, and only a MocaException
				// sets retStatus.
				wmdMtf.processRcvWoOrd(display.getVariable("RECEIVE_WITHOUT_ORDER.lodlvl"), 
									display.getVariable("RECEIVE_WITHOUT_ORDER.lodnum"),
									display.getVariable("RECEIVE_WITHOUT_ORDER.prtnum"), 
									display.getVariable("RECEIVE_WITHOUT_ORDER.prt_client_id"), 
									display.getVariable("IDENTIFY_PART.lotnum"), 
									display.getVariable("IDENTIFY_PART.sup_lotnum"),
									display.getVariable("IDENTIFY_PART.orgcod"), 
									display.getVariable("IDENTIFY_PART.revlvl"),
									display.getVariable("IDENTIFY_PART.supnum"), 
									display.getVariable("RECEIVE_WITHOUT_ORDER.wrkuntpal"),
									display.getVariable("RECEIVE_WITHOUT_ORDER.wrkuntcas"), 							
									display.getVariable("RECEIVE_WITHOUT_ORDER.wrkuntpak"),
									display.getVariable("RECEIVE_WITHOUT_ORDER.rcvqty"), 
									display.getVariable("RECEIVE_WITHOUT_ORDER.rcvuom"), 
									display.getVariable("RECEIVE_WITHOUT_ORDER.lbluom"),
									display.getVariable("RECEIVE_WITHOUT_ORDER.stoloc"), 				
									display.getVariable("RECEIVE_WITHOUT_ORDER.ftpcod"),
									display.getVariable("RECEIVE_WITHOUT_ORDER.invsts"), 
									display.getVariable("RECEIVE_WITHOUT_ORDER.oprcod"), 
									display.getVariable("INIT_POLICIES.sesnum"), // sesnum
									display.getVariable("RECEIVE_WITHOUT_ORDER.age_pflnam"), 
									display.getVariable("RECEIVE_WITHOUT_ORDER.catch_cod"),
									display.getVariable("IDENTIFY_PART.catch_qty"), 					
									display.getVariable("global.devcod"),
									display.getVariable("RECEIVE_WITHOUT_ORDER.cntbat"),
									efAdjRef1.getText(), 
									efAdjRef2.getText(), 
									efReacod.getText(), 
									display.getVariable("IDENTIFY_PART.moca_mandte"),
									display.getVariable("IDENTIFY_PART.moca_expire_dte"),
									display.getVariable("global.wh_id"),
									display.getVariable("RECEIVE_WITHOUT_ORDER.dst_asset_typ"),
									// UDIA's
									udiaMocaClause,
		            			    efCstmsCnsgnmntId.getText(),
		            			    efCstmsBndFlg.getText(),
		            			    efDtyStmpFlg.getText(),
		            				"IDNTFY_UNXP",
									display.getVariable("RECEIVE_WITHOUT_ORDER.load_attr1_flg"), 
									display.getVariable("RECEIVE_WITHOUT_ORDER.load_attr2_flg"), 
									display.getVariable("RECEIVE_WITHOUT_ORDER.load_attr3_flg"), 
									display.getVariable("RECEIVE_WITHOUT_ORDER.load_attr4_flg"), 
									display.getVariable("RECEIVE_WITHOUT_ORDER.load_attr5_flg"));

			}
			catch (MocaException e) {

				retStatus = e.getErrorCode ();
			}

			// On failure the load number is cleared from the display so the return form does not
			// reuse it, and exit reports false.
			if (retStatus != 0) {
				display.beep ();
				frmMain.displayErrorMessage ();
				display.clearField("RECEIVE_WITHOUT_ORDER.lodnum");
				
				newFrm = display.createFormLogic (efReturnFrm.getText ());
				newFrm.run ();
				return false;
			}

			// Check if rf_invasset_adj needs to be cleaned up
			try {
				rs = null;
				retStatus = 0;
				// This query succeeds only if staged asset rows exist for the load; then assets
				// are created from them and the staging rows are deleted.
				rs = session.executeDSQL (" [select 1 " +
										" from rf_invasset_adj " +
										" where wh_id = '" + display.getVariable("global.wh_id") + "'" +
										" 	and devcod = '" + display.getVariable("global.devcod") + "'" +
										" 	and lodnum = '" + display.getVariable("RECEIVE_WITHOUT_ORDER.lodnum") 
										+ "']");
			}
			catch (MocaException e) {
				retStatus = e.getErrorCode ();
			}
					

			if (retStatus == 0) {
				
				try {
					rs = null;
					retStatus = 0;

					rs = session.executeDSQL (" create rf asset for inventory " +
											" where wh_id = '" + display.getVariable("global.wh_id") + "'" +
											"   and devcod = '" + display.getVariable("global.devcod") + "'" +
											"   and lodnum = '" + display.getVariable("RECEIVE_WITHOUT_ORDER.lodnum") + "'" +

											"   and mode = 'INV'");
				}
				catch (MocaException e) {
					retStatus = e.getErrorCode ();
				}

				// A failed asset creation shows the error and asks the framework to re-enter this
				// form.
				if (retStatus != 0) {
					display.beep ();
					frmMain.displayErrorMessage ();
					CMtfUtil.reenter (frmMain.getIdentifier ());
				}
		
				try {
					rs = null;
					retStatus = 0;
					// The staging rows for this device, warehouse and load are removed;
					// catch(-1403) tolerates there being none.
					rs = session.executeDSQL (" [delete from rf_invasset_adj " +
											" where devcod = '" + display.getVariable("global.devcod") + "'" +
											" 	and wh_id  = '" + display.getVariable("global.wh_id") + "'" +
											" 	and lodnum   = '" + display.getVariable("RECEIVE_WITHOUT_ORDER.lodnum") + "'" + 
											"] catch(-1403)");
				}
				catch (MocaException e) {
					retStatus = e.getErrorCode ();
				}
				
				if (retStatus != 0) {
					frmMain.displayErrorMessage ();
				}
		
			}
				

			 // Set up the variables required for Process serial numbers module 
			display.setVariable ("PRCS_SER_NUM_CAP.lodlvl", display.getVariable("RECEIVE_WITHOUT_ORDER.lodlvl"));
            display.setVariable ("PRCS_SER_NUM_CAP.lodnum", display.getVariable("RECEIVE_WITHOUT_ORDER.lodnum"));
            display.setVariable ("PRCS_SER_NUM_CAP.prtnum", display.getVariable("RECEIVE_WITHOUT_ORDER.prtnum"));
            display.setVariable ("PRCS_SER_NUM_CAP.prt_client_id", display.getVariable("RECEIVE_WITHOUT_ORDER.prt_client_id"));
            display.setVariable ("PRCS_SER_NUM_CAP.cur_frm_typ", "INBOUND");
            display.setVariable ("PRCS_SER_NUM_CAP.untpal", display.getVariable("RECEIVE_WITHOUT_ORDER.wrkuntpal"));	
            display.setVariable ("PRCS_SER_NUM_CAP.untcas", display.getVariable("RECEIVE_WITHOUT_ORDER.wrkuntcas"));
            display.setVariable ("PRCS_SER_NUM_CAP.untpak", display.getVariable("RECEIVE_WITHOUT_ORDER.wrkuntpak"));
            display.setVariable ("PRCS_SER_NUM_CAP.catch_qty", display.getVariable("RECEIVE_WITHOUT_ORDER.catch_qty"));
            // The serial form's rcvqty is fed from untqty, the same quantity used in the threshold
            // check, not from the rcvqty passed to processRcvWoOrd.
            display.setVariable ("PRCS_SER_NUM_CAP.rcvqty", display.getVariable("RECEIVE_WITHOUT_ORDER.untqty"));
            
			// The subnum value is captured at the following options
			if ((CMtfUtil.verify(display.getVariable("RECEIVE_WITHOUT_ORDER.lodlvl"), "S") == 1)) {
				display.setVariable ("PRCS_SER_NUM_CAP.subnum", 
										display.getVariable("IDENTIFY_SUB.subnum"));
			}
			        
			if ((CMtfUtil.verify(display.getVariable("RECEIVE_WITHOUT_ORDER.lodlvl"), "D") == 1)) {
				display.setVariable ("PRCS_SER_NUM_CAP.subnum", 
			            				display.getVariable("IDENTIFY_DTL.subnum"));
	            
	            display.setVariable ("PRCS_SER_NUM_CAP.dtlnum",
	            						display.getVariable("IDENTIFY_DTL.dtlnum"));
			}
		 
			// fire the process Serial number command
			newFrm = display.createFormLogic ("PRCS_SER_NUM_CAP", MtfConstants.EFlow.SHOW_FORM);
			newFrm.run ();
		 
			display.beep();
			frmMain.resetMessageLine();
			
			/****** Recieve without Order is complete *****/
			
		        String whId = null;
		        String lodNumFld = null;
		        String devCode = null;
		        String lodNum = null;
		        
		        // Default the putaway location to the receiving location when none is set.
		        if (display.getVariable("PUTAWAY_LOAD.tmpstoloc") == null || display.getVariable("PUTAWAY_LOAD.tmpstoloc").isEmpty()) {
	            	display.setVariable ("PUTAWAY_LOAD.tmpstoloc", display.getVariable("RECEIVE_WITHOUT_ORDER.stoloc"));
	            }			        
		        
		        //Storing the storage location
		        if (!display.getVariable("global.devcod").equals(display.getVariable("RECEIVE_WITHOUT_ORDER.stoloc"))) {
		        	// The device context is keyed by the receiving location when it differs from
		        	// the device code. For example, devcod RF01 with stoloc DOCK1 gives devCode
		        	// DOCK1 and stoLocFlg true, while stoloc RF01 gives RF01 and false.
		        	devCode = display.getVariable("RECEIVE_WITHOUT_ORDER.stoloc");
		        	stoLocFlg = true;
	            } else {
	            	devCode = display.getVariable("global.devcod");
	            	stoLocFlg = false;
	            }			      

		        
		        whId = display.getVariable("global.wh_id");
		        // lodNumFld is used only in the trace message below.
		        lodNumFld = "lodnum";
		        lodNum = display.getVariable("RECEIVE_WITHOUT_ORDER.lodnum");

		        // An existing device entry for this load is removed first, so the push below does
		        // not record the load twice.
		        checkDeviceContextExists(session, lodNum);
		        LOG.trace("Starting the insert of device context for load: [wh_id: " + whId + "]; [trlr_id: " + lodNumFld + "]; [devcod: " + devCode + "]; [lodnum: " + lodNum + "]");
		        try{
		        	// A failure here shows the error and ends exit with false, before the
		        	// load-limit check runs.
		        	session.executeCommand(" push device context value " +
		                    "      where devcod = '" + devCode + "'" +
		                    "       and wh_id = '" + display.getVariable("global.wh_id") + "'" +
		                    "       and dev_varnam = 'lodnum' " +
		                    "       and value = '" + lodNum + "'");

		        } catch(MocaException e) {
		            LOG.error("Failed to insert a new record in  device_context table. " + e.getErrorCode() +  ": " + e.getMessage());
		            display.beep ();
		            frmMain.displayErrorMessage ();
		            return false;
		        }
		       
		        
		        //Location Vehicle Load Limit Changes
		        
		        if (!display.getVariable("PRCS_SER_NUM_CAP.cancel_flg").equals("1")) {//The serial capture was not cancelled (none needed, or provided)
		    		try {
		    			
		    			// A MocaException from this check is treated as the limit being reached,
		    			// which sends the user to PUTAWAY_LOAD; otherwise receiving resumes if
		    			// RECEIVE_WITHOUT_ORDER is still on the form stack. Both branches return
		    			// true.
		    			chkVehLoadLimitForRcv(display.getVariable("INIT_POLICIES.veh_lod_limit"), whId, session);
		    			
		    			if (display.getFormOnStack("RECEIVE_WITHOUT_ORDER") != null) {
		    				newFrm = display.createFormLogic ("RECEIVE_WITHOUT_ORDER");
		    		        newFrm.run ();
		    			}
		    		
		    			return true;
		    		} catch (MocaException e) {
		    			LOG.trace("The number of loads on device has reached the Vehicle Load Limit.");
		    			newFrm = display.createFormLogic ("PUTAWAY_LOAD");
		    			newFrm.run ();
		    			return true;
		    		}
		    	}
			/****** End of Recieve without Order completion*****/
		     
			return false;
		}
		
		/**
		 * The list call throws when no device context row holds this load number, which is caught
		 * and logged. Only when it returns without error is the earlier vehicle load removed, and
		 * its result rows are not otherwise used.
		 */
		private void checkDeviceContextExists(IFrameworkSession session, String lodNum) {
	    	try{   
	            session.executeDSQL(
	                  "list device context values " +
	                  "    where wh_id      = '" + display.getVariable("global.wh_id") + "' " +
	                  "      and dev_varnam = 'lodnum' " +
	                  "      and value      = '" + lodNum + "'");
	    		// If already exists, remove the previous device entry
	            CVehLodLimit.removeVehicleLoad(display, lodNum);

	        }catch (MocaException e){		        	
	            // This is fine, means no rows were returned and we can continue
	            LOG.trace(e.getErrorCode() + e.getMessage());
	        }		
		}
						
		
	}
	
	/**
	 * Doubles single quotes so a value fits inside a quoted command literal, for example O'NEIL
	 * becomes O''NEIL; null is returned unchanged.
	 */
	private static String escapeQuotes(String value) {
		return value == null ? null : value.replace("'", "''");
	}
	
	/**
	 * Sends the device code, stoLocFlg as 'true' or 'false', and the limit unquoted as a number.
	 * Callers read a thrown MocaException as the limit being reached.
	 */
	private void chkVehLoadLimitForRcv(String vehLodLimit, String whId, IFrameworkSession session) throws MocaException{
        

        session.executeCommand(" check vehicle load limit with location " + 
								"    where devcod        = '" +  display.getVariable("global.devcod") + "'" +
								"      and StolocFlg = '" + stoLocFlg + "'" +
								"      and veh_lod_limit = " +  vehLodLimit + 
								"      and wh_id         = '" + whId + "'");
		
	}
	
	
	
	// Function Key Commands
	//    
	//   CommandName
	//   Action
	//   LabelName
	//   Shortcut key
	// 
																				
	private class FkeyBackCommand extends ACommand {
		private static final long serialVersionUID = 0L;

		/**
		 * Registers the command name, action, label key and shortcut key '1'.
		 */
		public FkeyBackCommand () {
			super ("cmdFkeyBack", "FkeyBack", "lblFkeyBack", '1');
		}

		/**
		 * Back key behaviour: when the prompt returns 1, the new load is removed and the form goes
		 * back; otherwise serial numbers are captured if any are pending, then the load limit
		 * decides the next form.
		 */
		@Override
		public void execute (IContainer _container) throws XFormAlreadyOnStack, NullPointerException, ClassNotFoundException, XInvalidState, XInvalidRequest, XInvalidArg, XFailedRequest, MocaException {
			display.beep ();
			
			MocaResults rs = null;
			AFormLogic newFrm = null;
			int serialCount = 0;
			String supnum = " ";
			
			if( (frmMain.promptMessageYN("dlgOkToSkipCreate"))== 1){
				
				try {
					// The move to PERM-ADJ-LOC with activity INVDEL and the purge are joined with
					// "|" into one command, so the purge runs on the same load after the move.
					session.executeDSQL(" move inventory " +
										"    where prtnum = '" + display.getVariable("RECEIVE_WITHOUT_ORDER.prtnum") + "'" +
										"     and prt_client_id = '" + display.getVariable("RECEIVE_WITHOUT_ORDER.prt_client_id") + "'" +
										"     and  actcod = '" + "INVDEL" + "'" +
										"     and wh_id = '" + whId + "'" +
										"     and srclod ='" + efSerLod.getText() + "'" +
										"     and dstloc = '" + "PERM-ADJ-LOC" + "'" +
										"|" +
										"purge load " +
										"  where lodnum = '" + efSerLod.getText() + "'");

					// Uses the constructor-captured device code, not the receiving-location code
					// that onFormExit may have pushed the load under.
					session.executeCommand("pop device context value " + 
		  					"  where devcod = '" + devCode + "' " +  
		  					"    and wh_id = '" + whId + "' " +
		  					"    and dev_varnam = 'lodnum' catch(-1403)"); 
				}
				catch (MocaException e) {
					// stay on the form when the inventory could not be removed
					frmMain.displayErrorMessage ();
					// If any step fails, the error is shown and the form stays open; formBack is
					// reached only after both commands succeed.
					return;
				}
				
				frmMain.formBack ();
			}
			else{
			
				// Checking to see if there is a serial number to capture
				try {
					// The first supplier found for the client is the default; a non-empty supplier
					// captured on the part form overrides it, so a captured supplier always wins.
					rs = session.executeDSQL("[select supnum " +
											"  from  supmst " +
											" where client_id = '" + display.getVariable("RECEIVE_WITHOUT_ORDER.prt_client_id") + "']");

					rs.next();
					supnum = rs.getString("supnum");
					String capturedSupnum = display.getVariable("IDENTIFY_PART.supnum");
					if (capturedSupnum != null && capturedSupnum.length() > 0) {
						supnum = capturedSupnum;
					}
					rs = null;

					rs = session.executeDSQL("list serial numbers for capture " + 
											"  where lodnum = '" + efSerLod.getText() + "'" +
											"   and supnum = '" + supnum + "'" +
											"   and client_id = '" + display.getVariable("RECEIVE_WITHOUT_ORDER.prt_client_id") + "'");

					rs.next();
					// Any MocaException, including no rows, leaves serialCount at 0, which leads
					// straight to formBack.
					serialCount = rs.getRowCount();
				}
				catch(MocaException e) {
					// No rows, then no serial numbers to capture, leave with serialCount as 0
				}

				if(serialCount>0){
					// Set up the variables required for the serial number capture form
					display.setVariable ("PRCS_SER_NUM_CAP.lodlvl", display.getVariable("RECEIVE_WITHOUT_ORDER.lodlvl"));
		            display.setVariable ("PRCS_SER_NUM_CAP.lodnum", efSerLod.getText());
					display.setVariable ("PRCS_SER_NUM_CAP.prtnum", display.getVariable("RECEIVE_WITHOUT_ORDER.prtnum"));
		            display.setVariable ("PRCS_SER_NUM_CAP.prt_client_id", display.getVariable("RECEIVE_WITHOUT_ORDER.prt_client_id"));
		            display.setVariable ("PRCS_SER_NUM_CAP.cur_frm_typ", "INBOUND");
					display.setVariable ("PRCS_SER_NUM_CAP.untpal", display.getVariable("RECEIVE_WITHOUT_ORDER.wrkuntpal"));	
		            display.setVariable ("PRCS_SER_NUM_CAP.untcas", display.getVariable("RECEIVE_WITHOUT_ORDER.wrkuntcas"));
		            display.setVariable ("PRCS_SER_NUM_CAP.untpak", display.getVariable("RECEIVE_WITHOUT_ORDER.wrkuntpak"));
		            display.setVariable ("PRCS_SER_NUM_CAP.catch_qty", display.getVariable("RECEIVE_WITHOUT_ORDER.catch_qty"));
		            display.setVariable ("PRCS_SER_NUM_CAP.rcvqty", display.getVariable("RECEIVE_WITHOUT_ORDER.untqty"));
					
		            // Same level mapping as on exit, here compared with equals directly.
		            if ((display.getVariable("RECEIVE_WITHOUT_ORDER.lodlvl")).equals("S")) {
						display.setVariable ("PRCS_SER_NUM_CAP.subnum", 
						display.getVariable("IDENTIFY_SUB.subnum"));							
					}
			        
					if ((display.getVariable("RECEIVE_WITHOUT_ORDER.lodlvl")).equals("D")) {
						display.setVariable ("PRCS_SER_NUM_CAP.subnum", 
				            				display.getVariable("IDENTIFY_DTL.subnum"));
			            
			            display.setVariable ("PRCS_SER_NUM_CAP.dtlnum",
			            						display.getVariable("IDENTIFY_DTL.dtlnum"));
					}
					 
					// fire the process Serial number command
					newFrm = display.createFormLogic ("PRCS_SER_NUM_CAP", MtfConstants.EFlow.SHOW_FORM);
					newFrm.run ();
					
					//Location Vehicle Load Limit Changes
			        if (!display.getVariable("PRCS_SER_NUM_CAP.cancel_flg").equals("1")) {//The serial capture was not cancelled (none needed, or provided)
			    		try {
			    			chkVehLoadLimitForRcv(display.getVariable("INIT_POLICIES.veh_lod_limit"), display.getVariable("global.wh_id"), session);
			    			
			    			if (display.getFormOnStack("RECEIVE_WITHOUT_ORDER") != null) {
			    				newFrm = display.createFormLogic ("RECEIVE_WITHOUT_ORDER");
			    		        newFrm.run ();
			    			}
			    		} catch (MocaException e) {
			    			LOG.trace("The number of loads on device has reached the Vehicle Load Limit.");
			    			newFrm = display.createFormLogic ("PUTAWAY_LOAD");
			    			newFrm.run ();
			    			frmMain.formBack ();
			    		}
			    	}
					
				}//PRCS_SER_NUM
				else {
					frmMain.formBack();
					
				}
			}//end of else
		}//end of execute function key cmd 
		
	
	}//end of FKEYBACK command

	/**Constructor
	 */
	public ReceiveWithoutOrderRef(IDisplay _display) throws Exception {
		// Builds the form, attaches the entry and exit actions, and creates every field in one
		// segment before the back command and the warehouse and device values are set.
		super(_display);

		frmMain = display.createForm ("RECEIVE_WITHOUT_ORDER_REF"); 

		actReceiveWithoutOrderRef = new ReceiveWithoutOrderRefActions ();
		frmMain.addWidgetAction (actReceiveWithoutOrderRef);

		// Form variables
		segDef = frmMain.createSegment ("segDef", false);

		// Hidden fields carry state between onFormEntry, onFormExit and the back command; they are
		// never shown to the user.
		efSerLod = segDef.createEntryField("ser_lod");
		efSerLod.setVisible (false);
		efColnam = segDef.createEntryField("colnam");
		efColnam.setVisible (false);
		efSerTyp = segDef.createEntryField("ser_typ");
		efSerTyp.setVisible (false);
		efJunk = segDef.createEntryField("junk");
		efJunk.setVisible (false);
		efReturnFrm = segDef.createEntryField("return_frm");
		efReturnFrm.setVisible (false);
		efSerLvl = segDef.createEntryField("ser_lvl");
		efSerLvl.setVisible (false);
		efUserallowed = segDef.createEntryField("userallowed");
		efUserallowed.setVisible (false);
		efReacodReq = segDef.createEntryField("reacod_req");
		efReacodReq.setVisible (false);
		efAction = segDef.createEntryField("action");
		efAction.setVisible (false);
		efPrtClientId = segDef.createEntryField("prt_client_id");
		efPrtClientId.setVisible (false);
		efPrevForm = segDef.createEntryField("prev_form");
		efPrevForm.setVisible (false);
		efCstmsAdjflg = segDef.createEntryField("cstms_adj_flg");
		efCstmsAdjflg.setVisible (false);
		efCstmsCnsgnmntId = segDef.createEntryField("cstms_cnsgnmnt_id");
		efCstmsCnsgnmntId.setVisible (false);
		efCstmsBndFlg = segDef.createEntryField("cstms_bond_flg");
		efCstmsBndFlg.setVisible (false);
		efDtyStmpFlg = segDef.createEntryField("dty_stmp_flg");
		efDtyStmpFlg.setVisible (false);

		// Form title info
		frmMain.setTitle ("ttlRcvWoOrdRef");

		// Field information
		efInvid = segDef.createEntryField("invid", "Label2");
		// Shows the load number read-only; it is filled from RECEIVE_WITHOUT_ORDER.lodnum on
		// entry.
		efInvid.setEnabled (false);
		efInvid.setVisible (true);
		efInvid.setEntryRequired (false);
		
		efAdjRef1 = segDef.createEntryField("adj_ref1", "Label3");
		efAdjRef1.setEnabled (true);
		efAdjRef1.setVisible (true);
		efAdjRef1.setEntryRequired (false);
		
		efAdjRef2 = segDef.createEntryField("adj_ref2", "Label4");
		efAdjRef2.setEnabled (true);
		efAdjRef2.setVisible (true);
		efAdjRef2.setEntryRequired (false);
		
		// Entry is optional at field level; when the policy requires a reason code, that is
		// enforced in onFormExit instead.
		efReacod = segDef.createEntryField("reacod", "Label5");
		efReacod.setEnabled (true);
		efReacod.setVisible (true);
		efReacod.setEntryRequired (false);

        // Overwrite Form cancel command to perform different action.
		frmMain.unbind (frmMain.getCancelCommand ());
		
		// The back command takes the place of the unbound cancel command, stays hidden and is
		// triggered by the back function key.
		cmdFkeyBack = new FkeyBackCommand ();
		cmdFkeyBack.setVisible (false);
		frmMain.bind (cmdFkeyBack);
		cmdFkeyBack.bind (MtfConstants.VK_FKEY_BACK);

		// Read once at construction for the back command; onFormExit reads the globals again
		// itself.
		whId = display.getVariable("global.wh_id");
        devCode = display.getVariable("global.devcod");
	}
	
	@Override
	public void run () throws XInvalidState, XInvalidRequest, XInvalidArg, XFailedRequest, XFormAlreadyOnStack {
		// Hands control to the form; the entry, exit and back-key handlers do all the work.
		frmMain.interact ();	
	}
} // ReceiveWithoutOrderRef
