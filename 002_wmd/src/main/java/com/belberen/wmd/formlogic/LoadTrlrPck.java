/*
 * Runs the RF trailer-loading form: it builds the entry fields and function keys, and on form
 * entry it checks the device load limit and finds the trailer at the dock. It then shows the
 * expected pallet and up to four staging locations for the stop, and records trailer activity.
 * Leaving the load-number field runs performLodnumValidations, which chains server commands that
 * translate, check and locate the scanned load, then shows its pallet position when the stop uses
 * pallet control. On form exit the load is checked for serial capture, its stop, required services
 * and processing-area exit points, then moved from its staging lane onto the device, and LOAD_TRLR
 * is opened again. The steps share instance fields, notably sourceLocation, which validation sets
 * and the exit handler moves from, and efLodnum2, which holds the expected load number.
 */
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
import com.belberen.mtf.foundation.presentation.IStaticText;
import com.belberen.mtf.foundation.presentation.IWidgetActionValidator;
import com.belberen.wmd.WMDConstants;
import com.belberen.wmd.WMDErrors;
import com.belberen.wmd.mtfutil.CNonInventoryWrkflw;
import com.belberen.wmd.mtfutil.CValidateAssetsUtil;
import com.belberen.wmd.mtfutil.CVehLodLimit;
import com.belberen.wmd.mtfutil.CWmdMtfUtil;
import com.belberen.wmd.mtfutil.FormUtils;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * Form logic for LOAD_TRLR; the widget fields are created in the constructor and read by the inner
 * command and action classes, which run against this instance's state.
 */
public class LoadTrlrPck extends AFormLogic {
   
	public boolean formReturn;
	public IWidgetActionValidator actLoadTrlr;
	public IFormSegment segDef;
	public IStaticText labLabel1;
	public IStaticText labLabel2;
	public IStaticText labLabel3;
	public IStaticText labLabel4;
	public IStaticText labLabel5;
	public IEntryField efDock;
	public IEntryField efLodnum2;
	public IEntryField efLodnum;
	public IWidgetActionValidator actLodnum;
	public IEntryField efPalSlot;
	public IWidgetActionValidator actPalSlot;
	public IEntryField efStgln0;
	public IEntryField efStgln1;
	public IEntryField efStgln2;
	public IEntryField efStgln3;
	public IEntryField efStopId;
	public IEntryField efWaybil;
	public ICommand cmdFkeyBack;
	public ICommand cmdFkeyHold;
	public ICommand cmdFkeyDone;

	/**
	 * Taken from the session's global object map under "WMDMTF" when the instance is built;
	 * getNextPalletForStack uses it to fetch and acknowledge work, and onFormExit uses it to move
	 * inventory.
	 */
	public CWmdMtfUtil wmdMtf = (CWmdMtfUtil)session.getGlobalObjMap().get("WMDMTF");
	
	/**
	 * The first three are read once in the constructor from global variables; devCod is also used
	 * as a storage location, because loads carried by the device sit in invlod under that code.
	 * trailerID is set on form entry, and sourceLocation by performLodnumValidations.
	 */
	private String usrId, devCod, whId, trailerID, sourceLocation;
	/**
	 * PalSlotActions rejects an empty pallet slot only while this is true.
	 */
	private boolean palletSlotFlag = false;
	
	public LoadTrlrPck(IDisplay _display) throws Exception {
		super(_display);

		frmMain = display.createForm("LOAD_TRLR");	
		actLoadTrlr = new LoadTrlrActions();
		frmMain.addWidgetAction(actLoadTrlr);
		segDef = frmMain.createSegment("segDef", false);
		efStopId = segDef.createEntryField("stop_id");
		// Hidden, but holds the stop id that every stop-scoped command reads; onFormExit
		// overwrites it with the stop of the scanned load.
		efStopId.setVisible(false);
		frmMain.setTitle("ttlLoadTrlrPck");
		labLabel1 = segDef.createStaticText("Label1");
		efDock = segDef.createEntryField("dock");
		// Display-only fields are disabled so the user cannot type into them; their text is filled
		// on form entry.
		efDock.setEnabled(false);
		efDock.setVisible(true);
		efDock.setEntryRequired(false);
		labLabel2 = segDef.createStaticText("Label2");
		efWaybil= segDef.createEntryField("waybil");
		efWaybil.setEnabled(false);
		efWaybil.setVisible(true);
		efWaybil.setEntryRequired(false);
		labLabel3 = segDef.createStaticText("Label3");
		efStgln0 = segDef.createEntryField("stgln0");
		efStgln0.setEnabled(false);
		efStgln0.setVisible(true);
		efStgln0.setEntryRequired(false);
		efStgln2 = segDef.createEntryField("stgln2");
		efStgln2.setEnabled(false);
		efStgln2.setVisible(true);
		efStgln2.setEntryRequired(false);
		efStgln1 = segDef.createEntryField("stgln1");
		efStgln1.setEnabled(false);
		efStgln1.setVisible(true);
		efStgln1.setEntryRequired(false);
		efStgln3 = segDef.createEntryField("stgln3");
		efStgln3.setEnabled(false);
		efStgln3.setVisible(true);
		efStgln3.setEntryRequired(false);
		labLabel4 = segDef.createStaticText("Label4");
		efLodnum2 = segDef.createEntryField("lodnum2");
		// Hidden until getNextPalletForStack finds an expected load; while it is visible,
		// performLodnumValidations requires the scanned load to equal its text.
		efLodnum2.setVisible(false);
		efLodnum2.setEntryRequired(false);
		labLabel5 = segDef.createStaticText("Label5");
		efLodnum = segDef.createEntryField("lodnum");
		efLodnum.setEnabled(true);
		efLodnum.setVisible(true);
		// The only required entry field; LodnumActions validates it when the user leaves the
		// field.
		efLodnum.setEntryRequired(true);
		actLodnum = new LodnumActions();
		efLodnum.addWidgetAction(actLodnum);
		// Created hidden; form entry shows it only when pallet control is installed and a position
		// is found.
		efPalSlot = segDef.createEntryField("pal_slot", "Label7");
		efPalSlot.setVisible(false);
		actPalSlot = new PalSlotActions();
		efPalSlot.addWidgetAction(actPalSlot);
		
		// unbind cancel command
		frmMain.unbind(frmMain.getCancelCommand());
		
		// bind function keys
		cmdFkeyDone = new FkeyDoneCommand();
		// Each function key is created hidden, bound to the form and then to its key; only Hold is
		// later made visible, by performLodnumValidations when the load has held inventory.
		cmdFkeyDone.setVisible(false);
		frmMain.bind(cmdFkeyDone);
		cmdFkeyDone.bind(WMDConstants.VK_FKEY_DONE);
		
		cmdFkeyHold = new FkeyHoldCommand();
		cmdFkeyHold.setVisible(false);
		frmMain.bind(cmdFkeyHold);
		cmdFkeyHold.bind(WMDConstants.VK_FKEY_HOLD);
		
		cmdFkeyBack = new FkeyBackCommand();
		cmdFkeyBack.setVisible(false);
		frmMain.bind(cmdFkeyBack);
		cmdFkeyBack.bind(MtfConstants.VK_FKEY_BACK);

		// Cached once per instance; getNextPalletForStack reads global.devcod and global.wh_id
		// again directly for its picked-up query.
		usrId = display.getVariable("global.usr_id");	
		devCod = display.getVariable("global.devcod");
		whId = display.getVariable("global.wh_id");
	}

	public void run() throws XInvalidState,
			XInvalidRequest, XInvalidArg, XFailedRequest, XFormAlreadyOnStack {
		// Hands control to the form's interaction loop; LoadTrlrActions and the field actions do
		// the work on entry and exit.
		frmMain.interact();
	}

	/**
	 * Fills the staging-location fields. With pallet control installed and an expected load shown,
	 * only the first field gets that load's location; otherwise it lists the stop's inventory for
	 * loading. If both lookups fail, it sends the user to deposit what the device holds, or to
	 * work assignment or undirected loading when the device is empty.
	 */
	public void populateStagingLocationDsp() throws Exception {
		AFormLogic newFrm = null;
		MocaResults rs = null;
		int count = 0; 
		
		try {			
			if (display.getVariable("INIT_POLICIES.ispalletctlinstalled").equals("1")
					&& efLodnum2.getText().length() > 0) {
                rs = session.executeDSQL(
                        "list inventory where lodnum = '" + quoteLiteral(efLodnum2.getText()) +
                        "' and wh_id = '" + whId + "'");
                rs.next();
                efStgln0.setText(rs.getString("stoloc"));
			} else { 
				rs = session.executeDSQL(
                        "check inventory exists for trailer load " +
                        " where stop_id = '" + quoteLiteral(efStopId.getText()) +
                        "' and wh_id = '" + whId + "'");
				// rs.next() is evaluated before the count test, so one row past the fourth may be
				// read but is never shown. For example, with six rows, stgln0 to stgln3 get rows
				// one to four and the loop ends when count reaches 4.
				while (rs.next() && count < 4) {
					switch (count) {
					case 0:
						efStgln0.setText(rs.getString("stoloc"));
						break;
					case 1:
						efStgln1.setText(rs.getString("stoloc"));
						break;
					case 2:
						efStgln2.setText(rs.getString("stoloc"));
						break;
					case 3:
						efStgln3.setText(rs.getString("stoloc"));
						break;
					default:
						break;
					}
					count += 1;
				}
			}
		} catch (MocaException e) {
			log.trace("There's no inventory to load so far");
			try {				
				// A row here means the device still carries a load, and the call returns normally;
				// when no row exists it raises MocaException, and the inner catch takes over.
				session.executeDSQL(
                        "[select 'x' from invlod " +
                        "  where stoloc = '" + devCod + "'" +
                        "    and wh_id = '" + whId + "' ]");
				
			} catch (MocaException ex) {
				// the RF device is not holding any inventory either, so assign work (directed) or go to undirected loading
				if (display.getVariable("global.directed_mode").equals("Y")) {
					// Set before ASSIGN_WORK is created, so that form starts with asgflg at "N".
					display.setVariable("ASSIGN_WORK.asgflg", "N");
					newFrm = display.createFormLogic("ASSIGN_WORK");	
				} else {
					newFrm = display.createFormLogic("UNDIR_LOAD_TRAILER");
				}
				newFrm.run();
				// Returns so the deposit form below is not also opened.
				return;
			}
			
			// the RF device still holds inventory, deposit it first
			newFrm = display.createFormLogic("LOAD_TRLR_DEPOSIT");
			newFrm.run();
		}
	}
	
	/**
	 * Returns true only when every check passes; each failure shows a message and returns false.
	 * Order matters: the translation step replaces the scanned id with the full load number, which
	 * every later query uses.
	 */
	public boolean performLodnumValidations() throws Exception {
		AFormLogic newFrm = null;
		MocaResults rs = null;
		int retStatus = 0;
		
		// get the expanded lod number
    	try {
    		rs = session.executeDSQL(
                    "get translated inventory identifier " +
                    " where id = '" + quoteLiteral(efLodnum.getText()) + "'" +
                    " and wh_id = '" + whId + "'");	    		
    		rs.next();
    		// Set from the translation result, then overwritten below by the staging-lane lookup.
    		sourceLocation = rs.getString("stoloc");
    		efLodnum.setText(rs.getString("lodnum"));	    		
    	} catch (MocaException e) {
    		display.beep();
    		frmMain.promptMessageAnyKey("errInvalidLodnum");
    		return false;
    	}
    	
    	// Checked after translation, so an id that translates to an empty load number is also
    	// rejected.
    	if (efLodnum.getText().length() <= 0) {
    		display.beep();
    		frmMain.promptMessageAnyKey("errInvalidLodnum");  
    		return false;
    	} else if (efLodnum2.isVisible() 
                && !efLodnum.getText().equals(efLodnum2.getText())) {
    		display.beep();
    		frmMain.promptMessageAnyKey("errInvalidLodnum");    		
    		return false;
    	}


		// check if the load has held inventory
    	try {
    		
			rs = session.executeDSQL(
                    "list held inventory " +
                    " where lodnum = '" + quoteLiteral(efLodnum.getText()) + "'" +
                    " and wh_id = '" + whId + "'");
			
			// if we made it to here then this expanded lod number has held inventory
            	cmdFkeyHold.setEnabled(true);
            	cmdFkeyHold.setVisible(true);
                // By policy, the hold detail form opens at once instead of waiting for the Hold
                // key.
                if (display.getVariable("INIT_POLICIES.show_hold_dtl_flg").equals("1")) {
                    display.setVariable("HOLD_DETAIL.invtid", efLodnum.getText());
                	newFrm = display.createFormLogic("HOLD_DETAIL", MtfConstants.EFlow.SHOW_FORM);
                	newFrm.run();
                }			

    	} catch (MocaException e) {    		
       		// No held inventory: Hold is hidden and disabled so it cannot open hold detail for
       		// this load.
       		cmdFkeyHold.setEnabled(false);
    		cmdFkeyHold.setVisible(false);
    	}
    	
        try {
            // Requires the load to sit in a location whose area has stgflg = 1 and to be linked
            // through its details to a shipment line; when no row matches, the load is rejected.
            // sourceLocation becomes that staging location, and onFormExit later moves the load
            // from there.
            rs = session.executeDSQL(
                    "[select il.stoloc, " +
                    " sh.ship_id " +
                    " from shipment sh, " +
                    " shipment_line sl, " +
                    " stop st, " +
                    " invdtl id, " +
                    " invsub sb, " +
                    " invlod il, " +
                    " aremst ar, " +
                    " locmst lm " +
                    " where lm.arecod = ar.arecod " +
                    " and lm.wh_id = ar.wh_id " +
                    " and ar.stgflg = 1 " +
                    " and lm.stoloc = il.stoloc " +
                    " and lm.wh_id = il.wh_id " +
                    " and il.lodnum = '" + quoteLiteral(efLodnum.getText()) + "'" +
                    " and sl.ship_id = sh.ship_id " +
                    " and sh.stop_id = st.stop_id " +
                    " and sl.ship_line_id = id.ship_line_id " +
                    " and id.subnum = sb.subnum " +
                    " and sb.lodnum = il.lodnum]");
            rs.next();
            sourceLocation = rs.getString("stoloc");
        } catch (MocaException e) {
            display.beep();
            frmMain.promptMessageAnyKey("errInvalidLodnum");
            return false;
        }
    	
    	// validate that the expanded lod number can be loaded on the trailer
    	try {
    		// Stays 0 when the trailer-load check succeeds; otherwise the caught error code
    		// decides between a confirmable warning and a hard failure.
    		retStatus = 0;
    		rs = session.executeDSQL(
                    "check inventory for trailer load " +
                    " where invtid='" + quoteLiteral(efLodnum.getText()) + "'" +
                    " and oprcod='" + "LOAD" + "'" + 
                    " and wh_id = '" + whId + "'" +
    				" and stop_id = '" + quoteLiteral(efStopId.getText()) + "'");    		
    	} catch (MocaException e) {
    		retStatus = e.getErrorCode();
    	}

    	
    	// The load-order warning is the only error the user may override: a prompt result of 0
    	// stops validation, and any other answer continues.
    	if (retStatus == WMDErrors.eFOUND_SOME_INVENTORY_SHOULD_NOT_BE_LOAD_FIRST) {
    		display.beep();    		
        	if (frmMain.promptMessageYN("dlgLoadFBFRONTAfter") == 0)  {
        		return false;
        	}
    	} else if (retStatus != 0) {
    		display.beep();  		
        	frmMain.displayErrorMessage();
        	return false;
    	}
    	
    	// Its outcome is not checked here; the LOAD_PREPARATION.load_complete variable is read
    	// right after, and a value of "0" rejects the load.
    	CValidateAssetsUtil.validateAssets(display, display.getVariable("global.wh_id"), 
    			efLodnum.getText());
    	
       	if (display.getVariable("LOAD_PREPARATION.load_complete").equals("0")) {
    		// Prompt user if load is not complete.
    		frmMain.promptMessageAnyKey("errLoadNotCompleted");
    		return false;
    	}
    
   	
    	return true;
    	
	}
	
	/**
	 * Checks the device against the veh_lod_limit policy; a non-zero status opens the deposit
	 * form, then returns normally so form entry carries on.
	 */
	private void validateVehLodLimit () throws Exception {
		int retStatus = 0;
		AFormLogic newFrm = null;
		
		retStatus = CVehLodLimit.checkVehLoadLimit(
                display.getVariable("INIT_POLICIES.veh_lod_limit"),
                whId,
    			devCod,
                session);    		

        if (retStatus != 0) {
        	// if the RF gun has reached its load limit go to the Product Deposit form
        	log.trace("The device has reached its load limit. Initiating product deposit");
        	newFrm = display.createFormLogic("LOAD_TRLR_DEPOSIT");
        	newFrm.run();
        }
	}
	
	/**
	 * True only when device_context holds at least one veh_lod_limit_ovrd row for this device and
	 * warehouse; a zero count or any query error gives false.
	 */
	private boolean checkOverrideVehicleStackLimit() {
		MocaResults rs = null;
		
		try {
			rs = session.executeCommand(
			    "[select count(1) veh_lod_limit_ovrd " +
			    "   from device_context " +
			    "    where devcod = '" + devCod + "'" + 
			    "      and wh_id = '" + whId + "'" + 
			    "      and dev_varnam = 'veh_lod_limit_ovrd']");
			rs.next();
			if (rs.getInt("veh_lod_limit_ovrd") <= 0) {
			    return false;
			}
	
	    } catch (MocaException e) {
	        return false;
	    }
		return true;
	}
	
	// get the next pallet on the stack.
	private void getNextPalletForStack() throws Exception {
		AFormLogic newFrm = null;
        MocaResults rs = null, rsAssignedWork = null, rsPickedUpWork = null;

        // before we get the next pallet in the stack lets check if the one
        // we are working on is complete unless we override the vehicle stack limit
		try {
			// With an override, the stack-complete check is skipped.
			if (!checkOverrideVehicleStackLimit()) {
                rs = session.executeCommand(
                        "check palletctl stack complete on device " +
                        "    where devcod = '" + devCod  + "'" + 
                        "      and wh_id = '" + whId + "'");
                // Every row whose trlr_position is non-blank and whose stg_lod is 0 opens the
                // deposit form, so several such rows open it several times. Errors from this check
                // are swallowed, so the next-pallet lookup always follows.
                while (rs.next()) {
                    // check if there is something on the stack
                    if (!(rs.isNull("trlr_position")) && 
                            rs.getString("trlr_position").trim().length() > 0 &&
                            rs.getInt("stg_lod") == 0) {
                        // if there is something on the staging spot of the stack
                        // go deposit it first.
                        newFrm = display.createFormLogic("LOAD_TRLR_DEPOSIT");
                        newFrm.run();
                    }
                }
            }
        } catch (MocaException e)  {
		}		
		
        // Looks for loads already acknowledged by this user on this device. If none is found,
        // directed mode opens work assignment, and undirected mode returns with efLodnum2
        // unchanged.
        try {               
            /* get work assigned by WMD */
            boolean palletHasPickedup = false;
            // Stays empty when the first assigned row has a blank lodnum, and then efLodnum2 is
            // not touched.
            String nextLoadNumber = "";
            try {
                rsAssignedWork = session.executeCommand(
                        " [select lodnum " +
                        "    from wrkque " +
                        "   where ack_usr_id = '" + usrId + "'" +
                        "     and ackdevcod  = '" + devCod + "'" + 
                        "     and wh_id = '" + whId + "'" +
                        "     and wrksts = '" + "ACK" + "']");
            } catch (MocaException e) {    
                if (!display.getVariable("global.directed_mode").equals("Y")) {
                    return;
                }
                display.setVariable("ASSIGN_WORK.asgflg", "N");
                newFrm = display.createFormLogic("ASSIGN_WORK");
                newFrm.run();
                return;
            }
            rsAssignedWork.next();
            if (StringUtils.isNotBlank(rsAssignedWork.getString("lodnum"))) {
                /* get inventory that's been picked up */ 
                rsAssignedWork.reset();
                try {
                    rsPickedUpWork = session.executeCommand(
                            "[select lodnum from invlod " +
                            "  where stoloc = '" + display.getVariable("global.devcod") + "'" +
                            "    and wh_id = '" + display.getVariable("global.wh_id") + "' ] ");
                    
                    /* find the first lodnum in work assignments that hasn't been picked up */
                    while (rsAssignedWork.next()) {
                        palletHasPickedup = false;
                        while (rsPickedUpWork.next()) {
                            if (rsAssignedWork.getString("lodnum").equals(rsPickedUpWork.getString("lodnum"))) {
                                palletHasPickedup = true;
                                break;
                            }
                        }
                        if (!palletHasPickedup) {
                            nextLoadNumber = rsAssignedWork.getString("lodnum");
                            break;
                        } 
                        // Rewinds the picked-up list so each assigned load is compared against all
                        // of it.
                        rsPickedUpWork.reset();
                    }
                } catch (MocaException e) {
                    // nothing picked up on the device yet, take the first assigned work
                    rsAssignedWork.next();
                    // palletHasPickedup is still false here, so the first assigned load is shown.
                    nextLoadNumber = rsAssignedWork.getString("lodnum");
                }
                
                /* if all assigned work has been picked up throw no rows err */
                if (palletHasPickedup) {
                    throw new MocaException(WMDErrors.eDB_NO_ROWS_AFFECTED);
                }
                // Shows the expected load, which the scanned load must then match.
                efLodnum2.setVisible(true);
                efLodnum2.setText(nextLoadNumber);
            }
		} catch (MocaException e) {         
            // Reached when every acknowledged load is already on the device, or when reading the
            // results fails. The server assigns the stop's next pallet-control pickup to this
            // user, then that work is fetched and acknowledged.
            try {               		
                // assign the next load work for loading pickup to this user
    			rs = session.executeDSQL(
                        "assign palletctl next load work for loading pickup " +
                        "  where stop_id = '" + quoteLiteral(efStopId.getText()) + "'" +
                        "     and usr_id = '" + usrId + "'" +
                        "     and wh_id = '" + whId + "'");
            } catch (MocaException ex) {       
                /* no work could be assigned */
                display.beep();
                frmMain.displayErrorMessage(ex);
                frmMain.resetMessageLine();

                // No work could be assigned: the error is shown and efLodnum2 keeps its earlier
                // state.
                return;                
            } 			
            // there is no need to do anything with the result, just process work ack.
            try {
                // Fills wmdMtf's work queue, whose request number and load number are read next;
                // errors from the fetch are ignored.
                wmdMtf.getWork();
            } catch ( MocaException ex ) {
            }
            
            // Acknowledges the fetched request for this device.
            rs = session.executeDSQL(
                        "process work ack where reqnum = '" + wmdMtf.getWrkQue().getReqNum() +
                        "' and devcod = '" + devCod + "'" +
                        " and wh_id = '" + whId + "'");
			
			// show the load number of the acknowledged work
			efLodnum2.setVisible(true);
			efLodnum2.setText(wmdMtf.getWrkQue().getLodNum());

		}
	}

	/**
	 * Done key: always opens the deposit form for what the device carries.
	 */
	private class FkeyDoneCommand extends ACommand {

		private static final long serialVersionUID = 0L;
		
		public FkeyDoneCommand() {
			super(
				"cmdFkeyDone", //ID
				"FkeyDone",	//Short name				
				"lblFkeyDone", //Long name
				'6'); //ID
		}

		/**
		 * Event is handled by this container
		 */
		@Override
        public void execute(IContainer cn) throws NullPointerException,
				ClassNotFoundException, XFormAlreadyOnStack, XInvalidState,
				XInvalidRequest, XInvalidArg, XFailedRequest, MocaException  {
			
			AFormLogic newFrm = null;

			newFrm = display.createFormLogic("LOAD_TRLR_DEPOSIT");
			newFrm.run();
		}
	}
	
	/**
	 * Hold key: shows hold detail for the load in the entry field, the same form
	 * performLodnumValidations may open on its own.
	 */
	private class FkeyHoldCommand extends ACommand {
		private static final long serialVersionUID = 0L;

		public FkeyHoldCommand() {
			super(
				"cmdFkeyHold", //ID
				"FkeyHold", //Short name				
				"lblFkeyHold", //Long name
				'4'); //ID
		}

		/**
		 * Event is handled by this container
		 */
		@Override
        public void execute(IContainer cn) throws NullPointerException,
				ClassNotFoundException, XFormAlreadyOnStack, XInvalidState,
				XInvalidRequest, XInvalidArg, XFailedRequest, MocaException  {
			
			AFormLogic newFrm = null;	
			display.setVariable("HOLD_DETAIL.invtid", efLodnum.getText());
			newFrm = display.createFormLogic("HOLD_DETAIL", MtfConstants.EFlow.SHOW_FORM);
			newFrm.run();
		
		}
	}	
	
	/**
	 * Back key: first removes the trailer activity that form entry created. If the device still
	 * carries inventory, it sends the user to deposit it instead of going back.
	 */
	private class FkeyBackCommand extends ACommand {

		private static final long serialVersionUID = 0L;
		
		public FkeyBackCommand() {
			super(
				"cmdFkeyBack", //ID
				"FkeyBack", //Short name
				"lblFkeyBack", //Long name
				'1'); //ID
		}

		/**
		 * Event is handled by this container
		 */
		@Override
        public void execute(IContainer cn) throws NullPointerException,
				ClassNotFoundException, XFormAlreadyOnStack, XInvalidState,
				XInvalidRequest, XInvalidArg, XFailedRequest {
			
			AFormLogic newFrm = null;

			FormUtils.removeTrailerActivity(session, efDock.getText(), usrId, devCod, whId);

			try {				
				String command = ("[select 'x' from invlod " +
                                  "  where stoloc = '" + devCod + "'" +
                                  "    and wh_id  = '" + whId + "']");

				// Returns normally only when the device holds a load; with no row, MocaException
				// leads to formBack.
				session.executeCommand(command);
				frmMain.promptMessageAnyKey("errRFHasInventory");
				newFrm = display.createFormLogic("LOAD_TRLR_DEPOSIT");
				newFrm.run();
			} catch (MocaException e) {
				// no inventory on the device, go back to the previous form
				frmMain.formBack();
			}
		}
	}

	private class LodnumActions extends CWidgetActionAdapter {
		@Override
        public boolean onFieldEntry(IInteractiveWidget ef) throws Exception {
    		// Redraws the form each time the load-number field gets focus.
    		frmMain.refresh();
			return true;
		}

        @Override
        public boolean onFieldExit(IInteractiveWidget ef) throws Exception {
            MocaResults rs = null;
        	    	    	
        	// Only after the load passes validation does it ask which pallet system the stop uses.
        	// "PALLETCTL" shows the load's position read-only; any other non-blank value hides the
        	// slot; a null or empty value, or any error, leaves the slot as it was. Returns false
        	// when validation fails.
        	if (performLodnumValidations()) {
        		// validate if the pallet system is being used (pallet control or block stacking)
                try {
                    rs = session.executeDSQL(
                            "validate rf prompt for pallet position " +
                            " where stop_id = '" + quoteLiteral(efStopId.getText()) + "'" +
							" and wh_id = '" + whId + "'");
                    if (rs.next()) {
                        String PalletSystem = rs.getString("data");
                        if (PalletSystem != null && PalletSystem.length() > 0) {
                            if (PalletSystem.equals("PALLETCTL")) {
                            	try {
                            		rs = session.executeDSQL(
                                            "get pallet position " +
                                            " where lodnum = '" + quoteLiteral(efLodnum.getText()) + "'");
                            		rs.next();
                                    efPalSlot.setText(rs.getString("pallet_pos"));
                            		efPalSlot.setEnabled(false);
                            	    efPalSlot.setVisible(true);
                            	    efPalSlot.setEntryRequired(false);
                            	    frmMain.refresh();
                            	} catch (MocaException e) {
                            	    // No position recorded for the load, so the slot is hidden.
                            	    efPalSlot.setVisible(false);
                            	}
                            } else {
                                efPalSlot.setVisible(false);
                            }
                        }
                    }
                } catch (MocaException e) {
                }
                
                return true;
        	}        	
        	return false;
		}
	}
	
	private class PalSlotActions extends CWidgetActionAdapter {
		@Override
        public boolean onFieldExit(IInteractiveWidget ef) throws Exception {
			// An empty slot is rejected only while palletSlotFlag is set; null and zero-length
			// text are treated alike.
			if (palletSlotFlag && (efPalSlot.getText() == null || efPalSlot.getText().length() == 0)) {
				return false;
			}	
			
			return true;
		}
	}
		
	/**
	 * Handles form entry and exit for LOAD_TRLR.
	 */
	private class LoadTrlrActions extends CWidgetActionAdapter {
		/**
		 * Entry runs in a fixed order: clear the fields, check the load limit, find the trailer,
		 * show the expected pallet, fill the staging locations, check stop completion, show the
		 * trailer info, check trailer services, and record trailer activity. The last step's
		 * result is returned.
		 */
		public boolean onFormEntry(IForm frm) throws Exception {
			
			MocaResults rs = null;
			
			// clear all the fields
			efStgln0.clear();
			efStgln1.clear();
			efStgln2.clear();
			efStgln3.clear();
			efPalSlot.clear();
			frmMain.resetMessageLine();
			
			validateVehLodLimit();
			
			// get the trailer id from the dock door
			try {
				// Picks a shipping trailer at the dock that is not in status "D". On failure the
				// error is swallowed and trailerID keeps its value from an earlier entry, or null
				// on the first one.
				rs = session.executeDSQL(
                        "[select trlr_id " +
                        "   from trlr " +
                        "  where yard_loc = '" + quoteLiteral(efDock.getText()) + "'" +
                        "    and trlr_stat != '" + "D" + "'" +
                        "    and trlr_cod = '" + "SHIP" + "'" +
                        "    and yard_loc_wh_id = '" + whId + "']");
				
				rs.next();
				trailerID = rs.getString("trlr_id");	
			} catch (MocaException e) {}
			
			// if pallet control is installed show the pallet slot field
			if (display.getVariable("INIT_POLICIES.ispalletctlinstalled").equals("1")) {
				efPalSlot.setEnabled(false);
				efPalSlot.setVisible(true);	
				efPalSlot.setEntryRequired(false);
	
				// if we are directed
				if (display.getVariable("global.directed_mode").equals("Y")) {					
					/* get the next pallet on the stack and check whether it is under pallet control */
					try {
                        // getNextPalletForStack fills efLodnum2. A palletctlflg of 1 shows that
                        // load read-only; any other value hides it. Any error also hides the
                        // pallet slot.
                        getNextPalletForStack();
                        rs = session.executeDSQL(
                                "validate identifier for palletctl " +
                                " where invtid = '" + quoteLiteral(efLodnum2.getText()) + "'" +
								" and wh_id = '" + whId + "'");                        
                        rs.next();
                        if (rs.getInt("palletctlflg") == 1) {
                        	labLabel4.setVisible(true);
                        	efLodnum2.setEnabled(false);
                        } else {
                        	labLabel4.setVisible(false);
                        	efLodnum2.clear();
                            efLodnum2.setVisible(false);
                        }
                    } catch (MocaException e) {
                    	labLabel4.setVisible(false);
                		efLodnum2.clear();
                        efLodnum2.setVisible(false);
                        efPalSlot.clear();
                		efPalSlot.setVisible(false);
                    }	

				} else {  
                	labLabel4.setVisible(false);
            		efLodnum2.clear();
                    efLodnum2.setVisible(false);
				}
				
				// expect to find the pallet position if this has been set
				try {
					// Shows the stored pallet position of the expected load; on failure the slot
					// is cleared and hidden.
					rs = session.executeDSQL(
                            "get pallet position " +
                            " where lodnum = '" + quoteLiteral(efLodnum2.getText()) + "'");
					rs.next();
                    efPalSlot.setText(rs.getString("pallet_pos"));
					frmMain.refresh();
				} catch (MocaException e) {
					efPalSlot.clear();
			    	efPalSlot.setVisible(false);
				}
				
			} else {
				labLabel4.setVisible(false);
        		efLodnum2.clear();
                efLodnum2.setVisible(false);
 
				efLodnum.setEnabled(true);
			}
			
			populateStagingLocationDsp();
			
			try {
			    // A row means the stop is complete, and formBack is requested; the method still
			    // goes on with the remaining steps.
			    session.executeDSQL(
                        "[select stop_cmpl_flg " +
                        " from stop where stop_id = '" + quoteLiteral(efStopId.getText()) + "' and stop_cmpl_flg = 1]");
                frmMain.formBack();
			} catch (MocaException e) {}
			
			// Cleared so each entry starts with an empty scan.
			efLodnum.setText("");
			
			try {
				rs = session.executeDSQL(
                        "list RF trailer load information " +
                        " where stop_id = '" + quoteLiteral(efStopId.getText()) + "'");
				rs.next();
				efWaybil.setText(rs.getString("trailer_info"));				
			} catch (MocaException e) {}
			
			// check to see if there are any incomplete trailer services for the trailer currently at the
			// dock door
			try {
				// Resolves the trailer from the dock id again. A false result from the
				// trailer-services check, or any lookup error, sends the form back after any
				// message is shown.
				rs = session.executeDSQL(
                        "get trailer id from identifier "
                                + "    where wh_id = '" + whId + "'" + 
                                "      and id = '" + quoteLiteral(efDock.getText()) + "'");
				rs.next();
				
				if (!CNonInventoryWrkflw.checkIncompleteTrlrServices(frmMain, display, 
						session, rs.getString("trlr_id"), whId)) {
					frmMain.formBack();
				}				
			} catch (MocaException e) {
    			log.error("Could not find a trailer id associated with the dock door '" + efDock.getText() + 
    					"'. Exception: " + e);
    			display.beep();
    			frmMain.displayErrorMessage(e);

    			frmMain.formBack();
			}
			
			// Uses trailerID found earlier in this method; its result becomes onFormEntry's return
			// value.
			return FormUtils.createTrailerActivity(session, trailerID, usrId, devCod, whId, "Load");	
			
 		}

		/**
		 * Exit runs checks in order, and each failure throws XFormAlreadyOnStack with this form's
		 * identifier. When all pass, the load is moved onto the device, LOAD_TRLR is opened anew,
		 * and false is returned.
		 */
		@Override
        public boolean onFormExit(IForm frm) throws Exception {
        	AFormLogic newFrm = null;
        	MocaResults rs = null;
        	int retStatus;
			    		
			frmMain.displayMessage("stsProcessing");
			
			// clear the expected load number when exiting
			efLodnum2.clear();
			
			// validate that the pallet is correct for a fork lift being in directed mode
    		if (!efLodnum.isEnabled() && display.getVariable("INIT_POLICIES.ispalletctlinstalled").equals("1") &&
    				display.getVariable("global.directed_mode").equals("Y")) {
    			if (!performLodnumValidations()) {
    				throw new XFormAlreadyOnStack(frmMain.getIdentifier(), MtfConstants.EFlow.EXECUTE_FORM);
    			}
    		}
			
			// check if the serial numbers have been captured
			try {
				// reset all the variables
				rs = null;
				// A retStatus of 0 after the call means serial numbers are still waiting to be
				// captured, so the exit is blocked below.
				retStatus = 0;

				rs = session.executeDSQL(
                        " list serial numbers for capture " +
						"where lodnum = '" + quoteLiteral(efLodnum.getText()) + "'");	

			} catch (MocaException e) { 
				retStatus = e.getErrorCode();
        	}	
				
			if (retStatus == 0) {
				frmMain.promptMessageAnyKey("errSerialNumNotCaptured");   
				throw new XFormAlreadyOnStack(frmMain.getIdentifier(), MtfConstants.EFlow.EXECUTE_FORM);
			}
		
			// get the stop_id for the lodnum just scanned
	    	try {	 		
	    		// Replaces efStopId with the stop of the scanned load; when several stops match,
	    		// the first row is used.
	    		rs = session.executeDSQL(
                        "[select distinct stop.stop_id " +
                        "   from stop, " + 
                        "        shipment, " + 
                        "        shipment_line, " + 
                        "        invdtl, " +
                        "        invsub, " + 
                        "        invlod " +                          
                        "   where stop.stop_id = shipment.stop_id " +
                        "    and shipment.ship_id = shipment_line.ship_id " + 
                        "    and shipment_line.ship_line_id  = invdtl.ship_line_id " + 
                        "    and invdtl.subnum = invsub.subnum " + 
                        "    and invsub.lodnum = invlod.lodnum " +
                        "    and invlod.lodnum = '" + quoteLiteral(efLodnum.getText()) + "']");
	    		rs.next();
	    		efStopId.setText(rs.getString("stop_id"));				
	    	} catch (MocaException e) {
	    		display.beep();
	    		frmMain.displayErrorMessage();	            
	    		
				throw new XFormAlreadyOnStack(frmMain.getIdentifier(), MtfConstants.EFlow.EXECUTE_FORM);
	    	} 
	    	
	    	display.beep();
	    	
			try {
				// Any failure of the load-trailer validation blocks the exit.
				rs = session.executeDSQL(
                        "validate rf load trailer " + 
						"   where lodnum='" + quoteLiteral(efLodnum.getText()) + "'");
				rs.next();
			} catch (MocaException e) {
				display.beep();
				frmMain.displayErrorMessage();
				throw new XFormAlreadyOnStack(frmMain.getIdentifier(), MtfConstants.EFlow.EXECUTE_FORM);
			}	    	
	    		    	
	    	// check if there are any RF services that have to be performed
	    	try {
	    		// Success here means a service is still required. The XFormAlreadyOnStack thrown
	    		// next is not a MocaException, so it leaves the method; a MocaException only means
	    		// no service is needed.
	    		rs = session.executeDSQL(
                        "validate rf required service for load " +
                        "   where invtid = '" + quoteLiteral(efLodnum.getText()) + "'" +
						"     and wh_id = '" + whId + "'");
	    		display.beep();
    			frmMain.promptMessageAnyKey("errServiceRequired");
    			throw new XFormAlreadyOnStack(frmMain.getIdentifier(), MtfConstants.EFlow.EXECUTE_FORM);
	    	} catch (MocaException e) {}
	    	
	    	// call the GET_SERVICES form if the directed product exit points are set to 1
	    	// to see if there are any services that have to be performed on the inventory in the processing area
    		display.beep();
    		try {
				// Succeeds only when sourceLocation is a processing area. Each exit-point policy
				// set to "1" then opens GET_SERVICES with its own exit point, so both can run in
				// turn.
				session.executeDSQL(
                        "validate rf processing area for location " +
                        "   where stoloc = '" + sourceLocation + "'" +
								   "     and wh_id = '" + whId + "'");
				if (display.getVariable("INIT_POLICIES.exitpntmovfrmprcare").equals("1")) {
                display.setVariable("GET_SERVICES.invtid", efLodnum.getText());
				display.setVariable("GET_SERVICES.stoloc", sourceLocation);
				display.setVariable("GET_SERVICES.exitpnt_typ", "SERVICE-OUTBOUND");
				display.setVariable("GET_SERVICES.exitpnt", "MOVEFRMPRCARE");
				
				newFrm = display.createFormLogic("GET_SERVICES", MtfConstants.EFlow.SHOW_FORM);
				newFrm.run();
				}
				if (display.getVariable("INIT_POLICIES.exitpntmvlstfrmprcord").equals("1")) {
                display.setVariable("GET_SERVICES.invtid", efLodnum.getText());
				display.setVariable("GET_SERVICES.stoloc", sourceLocation);
				display.setVariable("GET_SERVICES.exitpnt_typ", "SERVICE-OUTBOUND");
				display.setVariable("GET_SERVICES.exitpnt", "MVLSTFRMPRCORD");
				
				newFrm = display.createFormLogic("GET_SERVICES", MtfConstants.EFlow.SHOW_FORM);
				newFrm.run();
				}
			} catch (MocaException e) {
				// no problem just means product is not in the processing area
			}
							
			try {
				// Moves the load from its staging location onto the device with reason TRLR_LOAD;
				// a failure blocks the exit.
				wmdMtf.moveInventoryFromStagingLane(
						efLodnum.getText(), sourceLocation, 
                        devCod, whId, "TRLR_LOAD");
			} catch (MocaException e) {
				display.beep();
				frmMain.displayErrorMessage(e);
				
				throw new XFormAlreadyOnStack(frmMain.getIdentifier(), MtfConstants.EFlow.EXECUTE_FORM);
			}
			
			// Opens LOAD_TRLR anew for the next pallet.
			newFrm = display.createFormLogic("LOAD_TRLR");	
			newFrm.run();
            return false;
        }
    }
    
    // doubles single quotes so the value stays inside its quoted literal
    private static String quoteLiteral(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    private static final Logger log = Logger.getLogger(LoadTrlrPck.class);

}
