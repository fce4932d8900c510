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
import com.belberen.wmd.mtfutil.CValidateAssetsUtil;
import com.belberen.wmd.mtfutil.CVehLodLimit;
import com.belberen.wmd.mtfutil.CWmdMtfUtil;

import org.apache.log4j.Logger;

/**
 * 	Shows the staging lanes to pick from and lets the user enter or scan
 * 	the load to move for LTL trailer loading.
 *
 */
public class LoadLtlTrlrPck extends AFormLogic {

	/**
	 * ctor
	 * @param _display
	 * @throws Exception
	 */
	public LoadLtlTrlrPck(IDisplay _display) throws Exception {

		// Assign the incoming display to this form
		super(_display);

		// Create the main form...
		frmMain = display.createForm("LOAD_LTL_TRLR");

		// Associate our widget actions object with it
		actLoadLtlTrlr = new LoadLtlTrlrActions();
		frmMain.addWidgetAction(actLoadLtlTrlr);

		// Add segDef segment
		segDef = frmMain.createSegment("segDef", false);

		// Fields
		efPreferredDstloc = segDef
		.createEntryField("preferred_dstloc");
		efPreferredDstloc.setVisible(false);

		// Set Screen Tittle
		frmMain.setTitle("ttlLoadTrlrPck");

		// Add the pick-to static text label to the segment
		labLblPickto = segDef.createStaticText("LblPickto");

		// Add field definitions
		efStgln0 = segDef
		.createEntryField("stgln0");
		efStgln0.setEnabled(false);
		efStgln0.setVisible(true);
		efStgln0.setEntryRequired(false);

		efStgln2 = segDef
		.createEntryField("stgln2");
		efStgln2.setEnabled(false);
		efStgln2.setVisible(true);
		efStgln2.setEntryRequired(false);

		efStgln1 = segDef
		.createEntryField("stgln1");
		efStgln1.setEnabled(false);
		efStgln1.setVisible(true);
		efStgln1.setEntryRequired(false);

		efStgln3 = segDef
		.createEntryField("stgln3");
		efStgln3.setEnabled(false);
		efStgln3.setVisible(true);
		efStgln3.setEntryRequired(false);

		// Add field definition
		efLodnum = segDef.createEntryField("lodnum",
		"LblLodnum");
		efLodnum.setEnabled(true);
		efLodnum.setVisible(true);
		efLodnum.setEntryRequired(true);

		// Associate field behavior
		actLodnum = new LodnumActions();
		efLodnum.addWidgetAction(actLodnum);
		
		// Add field definition
		efDock = segDef.createEntryField("dock",
		"lblDpsitDck");
		efDock.setEnabled(false);
		efDock.setVisible(true);
		efDock.setEntryRequired(false);

		// Add field definition
		efCarcod = segDef.createEntryField("carcod",
		"LblCarcod");
		efCarcod.setEnabled(false);
		efCarcod.setVisible(true);
		efCarcod.setEntryRequired(false);

		
		
		
		// Add the Done command and set to invisible as it is for instant
		// execution
		cmdFkeyDone = (ICommand) new FkeyDoneCommand();
		cmdFkeyDone.setVisible(false);
		frmMain.bind(cmdFkeyDone);
		cmdFkeyDone.bind(WMDConstants.VK_FKEY_DONE);

		// Exclude the default exit command from this form.
		frmMain.unbind(frmMain.getCancelCommand());

		// Use the back key to go back
		cmdFkeyBack = new FkeyBackCommand();
		cmdFkeyBack.setVisible(false);
		frmMain.bind(cmdFkeyBack);
		cmdFkeyBack.bind(MtfConstants.VK_FKEY_BACK);
		devCod = display.getVariable("global.devcod");
    	whId = display.getVariable("global.wh_id");

	}

	/**
	 * Handles the interactive portion of this form.
	 * 
	 */
	public void run() throws XInvalidState, XInvalidRequest, XInvalidArg,
	XFailedRequest, XFormAlreadyOnStack {

		frmMain.interact();
	}

	/**
	 * Doubles single quotes so that a value stays inside its quoted literal.
	 * @param value
	 * @return
	 */
	private static String quoteLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * method to populate the staging location display screen.
	 * @throws Exception
	 */
	public void populateStagingLocationDsp() throws Exception{
		AFormLogic newFrm = null;
		MocaResults rs = null;

		try {
			rs = session.executeDSQL ("check inventory exists for ltl trailer load "
					+ "where carcod = '" + efCarcod.getText() + "'"
					+ "  and wh_id = '" + whId + "'"
					+ "  and bldg_id = '" + buildingOfDock + "'");

			// Fill at most the four staging lane fields
			for (int i = 0; i <= 3 && rs.next(); i++) {
				IEntryField StageLane = display
				.getEntryField("stgln" + i);
				if (StageLane != null)
					StageLane.setText(rs.getString("stoloc"));
			}
		} catch (MocaException e) {
			log.trace("There's no inventory to load so far");
			try {
				session.executeDSQL("[select 'x' from invlod   "
						+ "where stoloc = '" + display.getVariable("global.devcod") + "'"
						+ "    and wh_id = '" + display.getVariable("global.wh_id") +"' ]");

			} catch (MocaException ex) {
				newFrm = display.createFormLogic("UNDIR_LOAD_LTL");
				newFrm.run();
				return;
			}
			newFrm = display.createFormLogic("LOAD_LTL_TRLR_DEPOSIT");
			newFrm.run();

		}
	}
	
	/**
	 * Method which performs validations like whether lodnum is built or not
	 * and if the order selected is inventory is planned against is right 
	 * or wrong.
	 * @return
	 * @throws Exception
	 */
	public boolean performLodnumValidations() throws Exception{
		MocaResults rs = null;
		String buildingOfload = ""; 

		try{
			rs = session.executeCommand(
					"get translated inventory identifier where id = '"
					+ quoteLiteral(efLodnum.getText()) + "'"
					+ "  and wh_id = '" + whId + "'");

			rs.next();
			buildingOfload = rs.getString("bldg_id");
			efLodnum.setText(rs.getString("lodnum"));
			sourceLocation = rs.getString("stoloc");
			if (efLodnum.getText() == null || efLodnum.getText().length() == 0) {
				display.beep();
				frmMain.promptMessageAnyKey("errInvalidLodnum");
				return false;
			}
		} catch (MocaException e) {
			display.beep();
			frmMain.promptMessageAnyKey("errInvalidLodnum");
			return false;
		}
		if(!buildingOfload.equals("") 
				&& !buildingOfload.equals(buildingOfDock))
		{
			display.beep();
			frmMain.promptMessageAnyKey("errInvalidLodnum");
			return false;


		}
		try {

			String stagedLtlLoadCmd = " [select il.stoloc," +
			"          sh.ship_id " +
			"    from cardtl," +
			"          shipment sh," +
			"          shipment_line sl," +
			"         invdtl id," +
			"          invsub sb," +
			"          invlod il," +
			"          aremst ar," +
			"          locmst lm" +
			"    where cardtl.carcod = sh.carcod" +
			"      and cardtl.srvlvl = sh.srvlvl" +
			"      and cardtl.cartyp = 'L'" +
			"     and lm.arecod = ar.arecod" +
			"      and lm.wh_id = ar.wh_id" +
			"      and ar.stgflg = 1" +
			"      and ar.wh_id = '" + whId + "'" +
			"     and lm.stoloc = il.stoloc " +
			"     and lm.wh_id = il.wh_id " +
			"     and il.lodnum = '"+ quoteLiteral(efLodnum.getText()) + "'" +
			"     and cardtl.carcod = '" + quoteLiteral(efCarcod.getText()) + "'" +
			"     and sl.ship_id = sh.ship_id " +
			"     and sl.ship_line_id = id.ship_line_id " +
			"     and id.subnum = sb.subnum " +
			"     and sb.lodnum = il.lodnum]";
				
			session.executeCommand(stagedLtlLoadCmd);

		}
		catch (MocaException e) {
			display.beep();
			frmMain.promptMessageAnyKey("errInvalidLodnum");
			return false;
		}
		try{
			rs = session.executeDSQL(
					"check inventory for trailer load where invtid='" + quoteLiteral(efLodnum.getText())
					+ "'" + "  and oprcod='" + "LOD"
					+ "'" + "  and wh_id = '" + whId + "'");

		} catch (MocaException e) {
			display.beep();
			frmMain.promptMessageAnyKey("errInvalidLodnum");
			return false;
		}
	
		
		CValidateAssetsUtil.validateAssets(display, display.getVariable("global.wh_id"), efLodnum.getText());
		
		if (display.getVariable("LOAD_PREPARATION.load_complete").equals("0")){
			frmMain.promptMessageAnyKey("errLoadNotCompleted");
			return false;
		}
		return true ;
		
	}

	/**
	 * <li> This method is used to calculate the total quantity that has been 
	 * interleaved in staging lane and checking their vehicle load limit is 
	 * equal or greater than that of veh_lod_limit in policy.</li>
	 * <li> If the total quantity has exceeded limit, then he has to deposit his 
	 * product and do his next job elsewhere</li>
	 *
	 */
	private void validateVehLodLimit() throws Exception{
		AFormLogic newFrm = null;
		int retStatus = 0;
		
		retStatus = CVehLodLimit.checkVehLoadLimit(display.getVariable("INIT_POLICIES.veh_lod_limit"), whId, devCod, session);
		if (retStatus != 0) {
			log.trace("The device has reached its load limit. Initiating product deposit");
			newFrm = display.createFormLogic("LOAD_LTL_TRLR_DEPOSIT");
			newFrm.run();
		}
	}
	/**
	 * List trailers for which inventory has to be loaded, limited to the
	 * preferred dock door if one is set.
	 * @throws Exception
	 */
	private void listTrailersForLtlLoading() throws Exception{
		MocaResults rs = null;
		try {
			if (efPreferredDstloc.getText() != null 
					&& efPreferredDstloc.getText().length() > 0){

				rs = session.executeDSQL (
						"list available trailers for ltl loading "
						+ "where carcod = '" + efCarcod.getText() + "'"
						+ "  and wh_id = '" + whId + "'"
						+ "  and yard_loc = '" + efPreferredDstloc.getText() + "'");

			} else {
				rs = session.executeDSQL (
						"list available trailers for ltl loading "
						+ "where carcod = '" + efCarcod.getText() + "'"
						+ "  and wh_id = '" + whId + "'");
			}
			rs.next();
			efDock.setText(rs.getString("yard_loc"));
			display.setVariable("LOAD_LTL_TRLR_DEPOSIT.dock", rs.getString("yard_loc"));		
			display.setVariable("LOAD_LTL_TRLR_DEPOSIT.trlr_num", rs.getString("trlr_num"));
			rs = session.executeDSQL("list shipment dock doors  where stoloc = '" + efDock.getText() + "' "
					+ "   and wh_id = '" + display.getVariable("global.wh_id") + "' ");
			rs.next();
			buildingOfDock = rs.getString("bldg_id");

		} catch (MocaException e) {
			display.beep();
			frmMain.promptMessageAnyKey("errInvalidDockDoor");
			frmMain.resetMessageLine();
		}
	}
	// --------------------- Begin Widget Action Classes
	// --------------------------------------

	/**
	 * Widget actions for the form
	 * 
	 */
	private class LoadLtlTrlrActions extends CWidgetActionAdapter {
		public LoadLtlTrlrActions() {
			super();
		}

		/**
		 * Form entry processing method.
		 */
		@Override
		public boolean onFormEntry(IForm _frm) throws Exception {
			// Clear all relevant fields
			efStgln0.clear();
			efStgln1.clear();
			efStgln2.clear();
			efStgln3.clear();
			frmMain.resetMessageLine();

			validateVehLodLimit();
			listTrailersForLtlLoading();
			populateStagingLocationDsp();
			// Clear "Enter Lodnum"
			efLodnum.clear();
			return true;
		}

		/**
		 * Form exit processing method.
		 */
		@Override
		public boolean onFormExit(IForm _frm) throws Exception {
			AFormLogic newFrm = null;

			try {
				// call util which actually moves the inventory from staging to destination
				wmdMtf.moveInventoryFromStagingLane(efLodnum.getText(), sourceLocation,devCod,whId,"TRLR_LOAD");
			} catch (MocaException e) {
				display.beep();
				frmMain.displayErrorMessage(e);
			
				// have the framework execute this form again
				throw new XFormAlreadyOnStack(frmMain.getIdentifier(), MtfConstants.EFlow.EXECUTE_FORM);
			}
			
			
			// now prompt to retrieve the next product from staging lane
			newFrm = display.createFormLogic("LOAD_LTL_TRLR");
			newFrm.run();
			
			return false;
		}
	}

	// -------------------- End Widget Action Classes ---------------------------------------------

	// --------------------- Begin Command Classes
	// --------------------------------------

	/**
	 * Done
	 * 
	 */
	private class FkeyDoneCommand extends ACommand {

		private static final long serialVersionUID = 0L;

		public FkeyDoneCommand() {
			super("cmdFkeyDone", "FkeyDone", "lblFkeyDone", '6');
		}

		@Override
		public void execute(IContainer _container)
		throws NullPointerException, ClassNotFoundException,
		XFormAlreadyOnStack, XInvalidState, XInvalidRequest,
		XInvalidArg, XFailedRequest, MocaException {

			
			AFormLogic newFrm = null;
			
			newFrm = display.createFormLogic("LOAD_LTL_TRLR_DEPOSIT");
			newFrm.run();

		}
	}

	/**
	 * FkeyBack
	 * 
	 */
	private class FkeyBackCommand extends ACommand {

		private static final long serialVersionUID = 0L;

		public FkeyBackCommand() {
			super("cmdFkeyBack", "FkeyBack", "lblFkeyBack", '1');
		}

		@Override
		public void execute(IContainer _container)
		throws NullPointerException, ClassNotFoundException,
		XFormAlreadyOnStack, XInvalidState, XInvalidRequest,
		XInvalidArg, XFailedRequest {

			String command;
			AFormLogic newFrm = null;
			try {
				command = "[select 'x' from invlod  "
					+ " where stoloc = '" + devCod + "'"
					+ "    and wh_id  = '" + whId  + "']";
				session.executeCommand(command);

				// user has inventory
				frmMain.promptMessageAnyKey("errRFHasInventory");

				// launch 'depositing product is
				// required' screen
				newFrm = display
					.createFormLogic("LOAD_LTL_TRLR_DEPOSIT");
				newFrm.run();
			} catch (MocaException e) {
				frmMain.formBack();
			}
		}
	}
	// -------------------- End Command Classes ---------------------------------------------

	// --------------------- Begin Field Action Classes --------------------------------------------
	/**
	 * Field actions for the LodnumEF
	 * 
	 */
	private class LodnumActions extends CWidgetActionAdapter {

		@Override
		public boolean onFieldExit(IInteractiveWidget _ef) throws Exception{
			return performLodnumValidations();
		}
 
	}

	// -------------------- End Field Action Classes ---------------------------------------------
	
	// Forms
	public IWidgetActionValidator actLoadLtlTrlr;

	// Segments
	public IFormSegment segDef;

	// Labels
	public IStaticText labLblPickto;

	// Entry Fields
	public IEntryField efCarcod;
	public IEntryField efDock;

	public IEntryField efLodnum;
	public IWidgetActionValidator actLodnum;

	public IEntryField efPreferredDstloc;
	public IEntryField efStgln0;
	public IEntryField efStgln1;
	public IEntryField efStgln2;
	public IEntryField efStgln3;

	// Commands
	public ICommand cmdFkeyBack;
	public ICommand cmdFkeyDone;

	// Other Variables
	public  CWmdMtfUtil wmdMtf = (CWmdMtfUtil)session.getGlobalObjMap().get("WMDMTF");
	private String buildingOfDock;
	private String devCod;
	private String whId;
	private String sourceLocation;
	
	public boolean formReturn;
	
	private static final Logger log = Logger.getLogger(LoadLtlTrlrPck.class);

}
