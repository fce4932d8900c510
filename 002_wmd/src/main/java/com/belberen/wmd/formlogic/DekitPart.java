/*
 * Drives the dekit identification form. The user scans an inventory identifier, and onFieldExit on
 * that field works out whether it names a load, a sub-load or a detail, then fills the part, lot
 * and quantity fields. onFormExit then moves that inventory onto the device location and hands
 * over to the IDENTIFY_LOAD form. Hidden entry fields act as shared state between the two
 * handlers, so the field exit must run before the form exit reads colnam, stoloc, lodnum, subnum
 * and dtlnum. Server commands are built as strings and run through the session; a failure is
 * detected by the MocaException error code kept in retStatus. Dekit progress is written to the
 * session-global WMDMTF object so later forms can see the original and current loads.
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
import com.belberen.mtf.foundation.presentation.CVirtualKey;
import com.belberen.mtf.foundation.presentation.CWidgetActionAdapter;
import com.belberen.mtf.foundation.presentation.ICommand;
import com.belberen.mtf.foundation.presentation.IContainer;
import com.belberen.mtf.foundation.presentation.IDisplay;
import com.belberen.mtf.foundation.presentation.IEntryField;
import com.belberen.mtf.foundation.presentation.IForm;
import com.belberen.mtf.foundation.presentation.IFormSegment;
import com.belberen.mtf.foundation.presentation.IInteractiveWidget;
import com.belberen.mtf.foundation.presentation.IVirtualKey;
import com.belberen.mtf.foundation.presentation.IWidgetActionValidator;
import com.belberen.wmd.WMDConstants;
import com.belberen.wmd.mtfutil.CWmdMtfUtil;

/**
 * Builds one form whose working values live in entry fields rather than Java fields; the inner
 * handler and command classes reach them through DekitPart.this.
 */
public class DekitPart extends AFormLogic {

	public IEntryField efPrtnum;
	public IEntryField efPrtnumInd;
	public IEntryField efUntqty;
	public IEntryField efClientId;
	public IEntryField efInvtid;
	public IEntryField efNewlod;
	public IEntryField efNewsub;
	public IEntryField efDtlnum;
	public IEntryField efSubnum;
	public IEntryField efLodnum;
	public IEntryField efStoloc;
	public IEntryField efColnam;
	public IEntryField efArecod;
	public IEntryField efSrclod;
	public IEntryField efLotnum;
	public IEntryField efSup_Lotnum;
	public IEntryField efOrgcod;
	public IEntryField efRevlvl;
	public IEntryField efJunk;
	public IEntryField efInvsts;
	public IEntryField efCommand;
	public IEntryField efLstprt;
	public IEntryField efSavlod;
	public IEntryField efAckflg;

	public ICommand cmdFkeyBack;
	public ICommand cmdFkeyCmpdsp;
	public ICommand cmdFkeyItmDtl;

	public IWidgetActionValidator actDekitPart;
	public IWidgetActionValidator actInvtid;
	public IFormSegment segDef;

	/**
	 * Field initializers run after super(_display) returns, so session must already be set by the
	 * superclass constructor. The dekit state read by the area check and written at form exit
	 * comes from this shared object.
	 */
	public CWmdMtfUtil wmdMtf = (CWmdMtfUtil)this.session.getGlobalObjMap().get("WMDMTF");

	public DekitPart(IDisplay _display) throws Exception {
		super(_display);

		// DEKIT_PART is also the form logic name that the error paths in onFormExit create to
		// start the screen over.
		this.frmMain = this.display.createForm("DEKIT_PART");
		// Form-level actions supply onFormEntry, which resets the screen, and onFormExit, which
		// performs the moves.
		this.actDekitPart = new DekitPartActions();
		this.frmMain.addWidgetAction(this.actDekitPart);

		this.segDef = this.frmMain.createSegment("segDef", false);

		// These hidden fields are not shown; they carry what the identifier lookup in onFieldExit
		// found (level, location, load, sub, detail, area) and the numbers generated in onFormExit
		// between steps.
		this.efDtlnum = this.segDef.createEntryField("dtlnum");
		this.efDtlnum.setVisible(false);
		this.efNewsub = this.segDef.createEntryField("newsub");
		this.efNewsub.setVisible(false);
		this.efLodnum = this.segDef.createEntryField("lodnum");
		this.efLodnum.setVisible(false);
		this.efNewlod = this.segDef.createEntryField("newlod");
		this.efNewlod.setVisible(false);
		this.efCommand = this.segDef.createEntryField("command");
		this.efCommand.setVisible(false);
		this.efLstprt = this.segDef.createEntryField("lstprt");
		this.efLstprt.setVisible(false);
		this.efStoloc = this.segDef.createEntryField("stoloc");
		this.efStoloc.setVisible(false);
		this.efSubnum = this.segDef.createEntryField("subnum");
		this.efSubnum.setVisible(false);
		this.efColnam = this.segDef.createEntryField("colnam");
		this.efColnam.setVisible(false);
		this.efSavlod = this.segDef.createEntryField("savlod");
		this.efSavlod.setVisible(false);
		this.efArecod = this.segDef.createEntryField("arecod");
		this.efArecod.setVisible(false);
		this.efJunk = this.segDef.createEntryField("junk");
		this.efJunk.setVisible(false);
		this.efInvsts = this.segDef.createEntryField("invsts");
		this.efInvsts.setVisible(false);
		this.efSrclod = this.segDef.createEntryField("srclod");
		this.efSrclod.setVisible(false);

		this.frmMain.setTitle("ttlDekit");

		// The identifier is the one required input; its validator InvtidActions fills the
		// read-only part, quantity, lot, origin and revision fields created below.
		this.efInvtid = this.segDef.createEntryField("invtid", "Label2");
		this.efInvtid.setEnabled(true);
		this.efInvtid.setVisible(true);
		this.efInvtid.setEntryRequired(true);
		this.actInvtid = new InvtidActions();
		this.efInvtid.addWidgetAction(this.actInvtid);

		this.efPrtnum = this.segDef.createEntryField("prtnum", "Label3");
		this.efPrtnum.setEnabled(false);
		this.efPrtnum.setVisible(true);
		this.efPrtnum.setEntryRequired(false);

		// Holds a fixed asterisk and stays hidden until setPrtnumIndicator finds the part number
		// longer than efPrtnum's width.
		this.efPrtnumInd = this.segDef.createEntryField("PrtnumInd");
		this.efPrtnumInd.setEnabled(false);
		this.efPrtnumInd.setVisible(false);
		this.efPrtnumInd.setText("*");

		this.efUntqty = this.segDef.createEntryField("untqty", "Label4");
		this.efUntqty.setEnabled(false);
		this.efUntqty.setVisible(true);
		this.efUntqty.setEntryRequired(false);

		// Starts hidden; onFormEntry shows it read-only when the is3plinstalled policy variable is
		// Y.
		this.efClientId = this.segDef.createEntryField("client_id", "Label5");
		this.efClientId.setVisible(false);

		this.efLotnum = this.segDef.createEntryField("lotnum", "Label6");
		this.efLotnum.setEnabled(false);
		this.efLotnum.setVisible(true);
		this.efLotnum.setEntryRequired(false);

		this.efSup_Lotnum = this.segDef.createEntryField("sup_lotnum", "Label7");
		this.efSup_Lotnum.setEnabled(false);
		this.efSup_Lotnum.setVisible(true);
		this.efSup_Lotnum.setEntryRequired(false);

		this.efOrgcod = this.segDef.createEntryField("orgcod", "Label8");
		this.efOrgcod.setEnabled(false);
		this.efOrgcod.setVisible(true);
		this.efOrgcod.setEntryRequired(false);

		this.efRevlvl = this.segDef.createEntryField("revlvl", "Label9");
		this.efRevlvl.setEnabled(false);
		this.efRevlvl.setVisible(true);
		this.efRevlvl.setEntryRequired(false);

		// ackflg is the only other enabled field, and an entry in it is not required.
		this.efAckflg = this.segDef.createEntryField("ackflg");
		this.efAckflg.setEnabled(true);
		this.efAckflg.setVisible(true);
		this.efAckflg.setEntryRequired(false);

		// The form's default cancel command is removed so the back key goes through
		// FkeyBackCommand, which may run the logout form before going back.
		this.frmMain.unbind(this.frmMain.getCancelCommand());

		// Each command is hidden, bound to the form and then bound to its virtual key, so it is
		// reached through that key.
		this.cmdFkeyBack = new FkeyBackCommand();
		this.cmdFkeyBack.setVisible(false);
		this.frmMain.bind(this.cmdFkeyBack);
		this.cmdFkeyBack.bind(MtfConstants.VK_FKEY_BACK);

		this.cmdFkeyCmpdsp = new FkeyCmpdspCommand();
		this.cmdFkeyCmpdsp.setVisible(false);
		this.frmMain.bind(this.cmdFkeyCmpdsp);
		// VK_FKEY_CMPDSP is this class's own constant, mapped to F4.
		this.cmdFkeyCmpdsp.bind(VK_FKEY_CMPDSP);

		this.cmdFkeyItmDtl = new FkeyItmDtlCommand();
		this.cmdFkeyItmDtl.setVisible(false);
		this.frmMain.bind(this.cmdFkeyItmDtl);
		this.cmdFkeyItmDtl.bind(WMDConstants.VK_FKEY_ITMDTL);
	}

	@Override
	public void run() throws XInvalidState, XInvalidRequest, XInvalidArg,
	XFailedRequest, XFormAlreadyOnStack {
		// Hands control to the form; its entry, field-exit and exit callbacks in the inner classes
		// do the rest.
		this.frmMain.interact();
	}

	private class DekitPartActions extends CWidgetActionAdapter {
		/**
		 * Runs on each entry to the form, so every new scan starts from an empty result.
		 */
		@SuppressWarnings("unused")
		public boolean onFormEntry(IForm _frm) throws Exception {
			// Clears the results of a previous scan so an old part, quantity or generated load
			// number does not carry into the next pass. efInvtid is not cleared, which lets the
			// check below copy it into savlod.
			DekitPart.this.efPrtnum.clear();
			DekitPart.this.efPrtnumInd.setVisible(false);
			DekitPart.this.efClientId.clear();
			DekitPart.this.efUntqty.clear();
			DekitPart.this.efSrclod.clear();
			DekitPart.this.efSubnum.clear();
			DekitPart.this.efDtlnum.clear();
			DekitPart.this.efLotnum.clear();
			DekitPart.this.efSup_Lotnum.clear();
			DekitPart.this.efOrgcod.clear();
			DekitPart.this.efRevlvl.clear();
			DekitPart.this.efNewlod.clear();
			DekitPart.this.efNewsub.clear();
			DekitPart.this.efSavlod.clear();

			// On a 3PL install the client id is shown but read-only, because onFieldExit fills it
			// from the inventory rather than from user input.
			if (1 == CMtfUtil.verify(DekitPart.this.display.getVariable("INIT_POLICIES.is3plinstalled"), "Y")) {
				DekitPart.this.efClientId.setEnabled(false);
				DekitPart.this.efClientId.setVisible(true);
				DekitPart.this.efClientId.setEntryRequired(false);
			}

			// When CMtfUtil.length reports 1 for the identifier field, its text is kept in savlod.
			// onFormExit uses it as the dekit default load if none is set yet.
			if (CMtfUtil.length(DekitPart.this.efInvtid) == 1) {
				DekitPart.this.efSavlod.setText(DekitPart.this.efInvtid.getText());
			}

			// IDNTFY_AJ is the same activity code passed as actcod to each move inventory command
			// in onFormExit.
			DekitPart.this.display.setVariable("INIT_POLICIES.active_actcod", "IDNTFY_AJ");

			return true;
		}

		/**
		 * Splits on where the inventory is. If stoloc equals global.devcod, the inventory is
		 * already at the device location, so only a sub or detail needs new containers there.
		 * Otherwise it is moved to the device. The result is a source load in srclod, which is
		 * stored as the dekit current load before IDENTIFY_LOAD runs.
		 */
		@SuppressWarnings("unused")
		public boolean onFormExit(IForm _frm) throws Exception {
			AFormLogic newFrm = null;
			MocaResults rs = DekitPart.this.session.getGlobalMocaResults();
			int retStatus = 0;

			// Beeps and shows the processing message before the server calls that follow.
			DekitPart.this.display.beep();
			DekitPart.this.frmMain.displayMessage("stsProcessing");

			try {
				rs = null;
				retStatus = 0;
				// The identifier is quote-escaped before it is placed inside the quoted literal.
				rs = DekitPart.this.session.executeDSQL("" +
						"get component template for dekit " +
						"  where invtid = '" + escapeQuotes(DekitPart.this.efInvtid.getText()) + "'" +
						"    and wh_id = '" + DekitPart.this.display.getVariable("global.wh_id") + "' ");
			} catch (MocaException e) {
				retStatus  = e.getErrorCode();
			}

			// A non-zero error code from the component template lookup shows errComponentsNotFound
			// and starts a fresh DEKIT_PART form logic.
			if (retStatus != 0) {
				DekitPart.this.display.beep();
				DekitPart.this.frmMain.promptMessageAnyKey("errComponentsNotFound");
				newFrm = DekitPart.this.display.createFormLogic("DEKIT_PART");
				newFrm.run();
			}

			if (1 == CMtfUtil.verify(DekitPart.this.efStoloc.getText(), DekitPart.this.display.getVariable("global.devcod"))) {
				// A whole load already at the device needs no move; its own number becomes the
				// source load.
				if (1 == CMtfUtil.verify(DekitPart.this.efColnam.getText(), "lodnum")) {
					DekitPart.this.efSrclod.setText(DekitPart.this.efLodnum.getText());
				}
				// For a sub-load, a fresh lodnum number is drawn into newlod, then the sub is
				// moved onto that new load at the device location with newdst=1. srclod takes the
				// dstlod returned by the move. Example: sub S1 with a drawn number N5 is moved
				// with dstlod N5.
				if (1 == CMtfUtil.verify(DekitPart.this.efColnam.getText(), "subnum")) {
					try {
						rs = null;
						retStatus = 0;
						rs = DekitPart.this.session.executeDSQL("" +
								" generate next number " +
								"  where numcod = 'lodnum' ");
						// Only the first row is read; the generated number is in column nxtnum.
						rs.next();
						DekitPart.this.efNewlod.setText(rs.getString("nxtnum"));
					} catch (MocaException e) {
						retStatus  = e.getErrorCode();
					}

					// Each failing step beeps, shows the server's error message and starts a fresh
					// DEKIT_PART form logic, the same pattern used after every call below.
					if (retStatus != 0) {
						DekitPart.this.display.beep();
						DekitPart.this.frmMain.displayErrorMessage();
						newFrm = DekitPart.this.display.createFormLogic("DEKIT_PART");
						newFrm.run();
					}

					// The move has to follow the number generation because it names efNewlod as
					// dstlod; run first, it would send an empty or stale destination load.
					try {
						rs = null;
						retStatus = 0;
						rs = DekitPart.this.session.executeDSQL("" +
								"move inventory " +
								"  where subnum = '" + DekitPart.this.efSubnum.getText() + "'" +
								"    and dstlod = '" + DekitPart.this.efNewlod.getText() + "'" +
								"    and dstloc = '" + DekitPart.this.display.getVariable("global.devcod") + "'" +
								"    and trknum='" + DekitPart.this.display.getVariable("PUTAWAY_LOAD.trknum") + "'" +
								"    and newdst=1 " +
								"    and usr_id = '" + DekitPart.this.display.getVariable("global.usr_id") + "'" +
								"    and devcod = '" + DekitPart.this.display.getVariable("global.devcod") + "'" +
								"    and wh_id = '" + DekitPart.this.display.getVariable("global.wh_id") + "' " +
								"    and actcod = '" + "IDNTFY_AJ" + "' ");
						rs.next();
						DekitPart.this.efSrclod.setText(rs.getString("dstlod"));
					} catch (MocaException e) {
						retStatus  = e.getErrorCode();
					}

					if (retStatus != 0) {
						DekitPart.this.display.beep();
						DekitPart.this.frmMain.displayErrorMessage();
						newFrm = DekitPart.this.display.createFormLogic("DEKIT_PART");
						newFrm.run();
					}
				}
				// A single detail needs both a new load and a new sub to sit in. Two numbers are
				// drawn, lodnum into newlod and then subnum into newsub, before the move names
				// them as dstlod and dstsub.
				if (1 == CMtfUtil.verify(DekitPart.this.efColnam.getText(), "dtlnum")) {
					try {
						rs = null;
						retStatus = 0;
						rs = DekitPart.this.session.executeDSQL("" +
								" generate next number " +
								"  where numcod = 'lodnum' ");
						rs.next();
						DekitPart.this.efNewlod.setText(rs.getString("nxtnum"));
					} catch (MocaException e) {
						retStatus  = e.getErrorCode();
					}

					if (retStatus != 0) {
						DekitPart.this.display.beep();
						DekitPart.this.frmMain.displayErrorMessage();
						newFrm = DekitPart.this.display.createFormLogic("DEKIT_PART");
						newFrm.run();
					}

					try {
						rs = null;
						retStatus = 0;
						rs = DekitPart.this.session.executeDSQL("" +
								" generate next number " +
								"  where numcod = 'subnum' ");
						rs.next();
						DekitPart.this.efNewsub.setText(rs.getString("nxtnum"));
					} catch (MocaException e) {
						retStatus  = e.getErrorCode();
					}

					if (retStatus != 0) {
						DekitPart.this.display.beep();
						DekitPart.this.frmMain.displayErrorMessage();
						newFrm = DekitPart.this.display.createFormLogic("DEKIT_PART");
						newFrm.run();
					}

					try {
						rs = null;
						retStatus = 0;
						// Moves the detail into the new sub on the new load at the device
						// location. The move's returned dstlod becomes srclod, just as in the
						// sub-load case.
						rs = DekitPart.this.session.executeDSQL("" +
								"move inventory " +
								"  where dtlnum = '" + DekitPart.this.efDtlnum.getText() + "'" +
								"    and dstsub = '" + DekitPart.this.efNewsub.getText() + "'" +
								"    and dstlod = '" + DekitPart.this.efNewlod.getText() + "'" +
								"    and dstloc = '" + DekitPart.this.display.getVariable("global.devcod") + "'" +
								"    and trknum='" + DekitPart.this.display.getVariable("PUTAWAY_LOAD.trknum") + "'" +
								"    and newdst=1 " +
								"    and usr_id = '" + DekitPart.this.display.getVariable("global.usr_id") + "'" +
								"    and devcod = '" + DekitPart.this.display.getVariable("global.devcod") + "'" +
								"    and wh_id = '" + DekitPart.this.display.getVariable("global.wh_id") + "' " +
								"    and actcod = '" + "IDNTFY_AJ" + "' ");
						rs.next();
						DekitPart.this.efSrclod.setText(rs.getString("dstlod"));
					} catch (MocaException e) {
						retStatus  = e.getErrorCode();
					}

					if (retStatus != 0) {
						DekitPart.this.display.beep();
						DekitPart.this.frmMain.displayErrorMessage();
						newFrm = DekitPart.this.display.createFormLogic("DEKIT_PART");
						newFrm.run();
					}
				}
			} else {
				// Not at the device: each level is first moved to the device location, using the
				// same number-drawing steps as the branch above for subs and details.
				if (0 == CMtfUtil.verify(DekitPart.this.efStoloc.getText(), DekitPart.this.display.getVariable("global.devcod"))) {
					// A whole load is moved to the device location under its own load number, with
					// no newdst flag and no new number drawn.
					if (1 == CMtfUtil.verify(DekitPart.this.efColnam.getText(), "lodnum")) {
						try {
							rs = null;
							retStatus = 0;
							rs = DekitPart.this.session.executeDSQL("" +
									"move inventory " +
									"  where lodnum = '" + DekitPart.this.efLodnum.getText() + "'" +
									"    and dstloc = '" + DekitPart.this.display.getVariable("global.devcod") + "'" +
									"    and trknum='" + DekitPart.this.display.getVariable("PUTAWAY_LOAD.trknum") + "'" +
									"    and usr_id = '" + DekitPart.this.display.getVariable("global.usr_id") + "'" +
									"    and devcod = '" + DekitPart.this.display.getVariable("global.devcod") + "'" +
									"    and wh_id = '" + DekitPart.this.display.getVariable("global.wh_id") + "' " +
									"    and actcod = '" + "IDNTFY_AJ" + "' ");
							rs.next();
							DekitPart.this.efSrclod.setText(rs.getString("dstlod"));
						} catch (MocaException e) {
							retStatus  = e.getErrorCode();
						}

						if (retStatus != 0) {
							DekitPart.this.display.beep();
							DekitPart.this.frmMain.displayErrorMessage();
							newFrm = DekitPart.this.display.createFormLogic("DEKIT_PART");
							newFrm.run();
						}

						// After the move, srclod is set to the load number itself, replacing the
						// dstlod value read inside the try.
						DekitPart.this.efSrclod.setText(DekitPart.this.efLodnum.getText());
					}

					// The sub-load move repeats the on-device steps: draw a new load number, then
					// move the sub onto it at the device location.
					if (1 == CMtfUtil.verify(DekitPart.this.efColnam.getText(), "subnum")) {
						try {
							rs = null;
							retStatus = 0;
							rs = DekitPart.this.session.executeDSQL("" +
									" generate next number " +
									"  where numcod = 'lodnum' ");
							rs.next();
							DekitPart.this.efNewlod.setText(rs.getString("nxtnum"));
						} catch (MocaException e) {
							retStatus  = e.getErrorCode();
						}

						if (retStatus != 0) {
							DekitPart.this.display.beep();
							DekitPart.this.frmMain.displayErrorMessage();
							newFrm = DekitPart.this.display.createFormLogic("DEKIT_PART");
							newFrm.run();
						}

						try {
							rs = null;
							retStatus = 0;
							rs = DekitPart.this.session.executeDSQL("" +
									"move inventory " +
									"  where subnum = '" + DekitPart.this.efSubnum.getText() + "'" +
									"    and dstlod = '" + DekitPart.this.efNewlod.getText() + "'" +
									"    and dstloc = '" + DekitPart.this.display.getVariable("global.devcod") + "'" +
									"    and trknum='" + DekitPart.this.display.getVariable("PUTAWAY_LOAD.trknum") + "'" +
									"    and newdst=1 " +
									"    and usr_id = '" + DekitPart.this.display.getVariable("global.usr_id") + "'" +
									"    and devcod = '" + DekitPart.this.display.getVariable("global.devcod") + "'" +
									"    and wh_id = '" + DekitPart.this.display.getVariable("global.wh_id") + "' " +
									"    and actcod = '" + "IDNTFY_AJ" + "' ");
							rs.next();
							DekitPart.this.efSrclod.setText(rs.getString("dstlod"));
						} catch (MocaException e) {
							retStatus  = e.getErrorCode();
						}

						if (retStatus != 0) {
							DekitPart.this.display.beep();
							DekitPart.this.frmMain.displayErrorMessage();
							newFrm = DekitPart.this.display.createFormLogic("DEKIT_PART");
							newFrm.run();
						}
					}
					// The detail move repeats the on-device steps: draw new load and sub numbers,
					// then move the detail into them at the device location.
					if (1 == CMtfUtil.verify(DekitPart.this.efColnam.getText(), "dtlnum")) {
						try {
							rs = null;
							retStatus = 0;
							rs = DekitPart.this.session.executeDSQL("" +
									" generate next number " +
									"  where numcod = 'lodnum' ");
							rs.next();
							DekitPart.this.efNewlod.setText(rs.getString("nxtnum"));
						} catch (MocaException e) {
							retStatus  = e.getErrorCode();
						}

						if (retStatus != 0) {
							DekitPart.this.display.beep();
							DekitPart.this.frmMain.displayErrorMessage();
							newFrm = DekitPart.this.display.createFormLogic("DEKIT_PART");
							newFrm.run();
						}

						try {
							rs = null;
							retStatus = 0;
							rs = DekitPart.this.session.executeDSQL("" +
									" generate next number " +
									"  where numcod = 'subnum' ");
							rs.next();
							DekitPart.this.efNewsub.setText(rs.getString("nxtnum"));
						} catch (MocaException e) {
							retStatus  = e.getErrorCode();
						}

						if (retStatus != 0) {
							DekitPart.this.display.beep();
							DekitPart.this.frmMain.displayErrorMessage();
							newFrm = DekitPart.this.display.createFormLogic("DEKIT_PART");
							newFrm.run();
						}

						try {
							rs = null;
							retStatus = 0;
							rs = DekitPart.this.session.executeDSQL("" +
									"move inventory " +
									"  where dtlnum = '" + DekitPart.this.efDtlnum.getText() + "'" +
									"   and dstsub = '" + DekitPart.this.efNewsub.getText() + "'" +
									"   and dstlod = '" + DekitPart.this.efNewlod.getText() + "'" +
									"   and dstloc = '" + DekitPart.this.display.getVariable("global.devcod") + "'" +
									"   and trknum='" + DekitPart.this.display.getVariable("PUTAWAY_LOAD.trknum") + "'" +
									"   and newdst=1 " +
									"   and usr_id = '" + DekitPart.this.display.getVariable("global.usr_id") + "'" +
									"   and devcod = '" + DekitPart.this.display.getVariable("global.devcod") + "'" +
									"   and wh_id = '" + DekitPart.this.display.getVariable("global.wh_id") + "' " +
									"   and actcod = '" + "IDNTFY_AJ" + "' ");
							rs.next();
							DekitPart.this.efSrclod.setText(rs.getString("dstlod"));
						} catch (MocaException e) {
							retStatus  = e.getErrorCode();
						}

						if (retStatus != 0) {
							DekitPart.this.display.beep();
							DekitPart.this.frmMain.displayErrorMessage();
							newFrm = DekitPart.this.display.createFormLogic("DEKIT_PART");
							newFrm.run();
						}
					}
				}
			}

			// Records the dekit as in progress, together with the scanned identifier, the original
			// load (lodnum) and the current load (srclod), for the forms that follow.
			DekitPart.this.wmdMtf.getDekit().setInProg("1");
			DekitPart.this.wmdMtf.getDekit().setInvtId(DekitPart.this.efInvtid.getText());
			DekitPart.this.wmdMtf.getDekit().setOrgLod(DekitPart.this.efLodnum.getText());
			DekitPart.this.wmdMtf.getDekit().setCurLod(DekitPart.this.efSrclod.getText());
			// Clears the lstprt display field on the dekit form before the next form runs.
			DekitPart.this.display.clearField("dekit.lstprt");
			// The default load is only set when it is empty. The first pass fixes it from savlod,
			// and later passes keep it; for example, an empty DefLod with savlod X becomes X and
			// stays X.
			if (0 == CMtfUtil.length(DekitPart.this.wmdMtf.getDekit().getDefLod())) {
				DekitPart.this.wmdMtf.getDekit().setDefLod(DekitPart.this.efSavlod.getText());
			}
			// first_flg is set to 1 before IDENTIFY_LOAD is created, so that form can read it when
			// it runs.
			DekitPart.this.display.setVariable("IDENTIFY_LOAD.first_flg", "1");

			// Chains straight into IDENTIFY_LOAD; this handler then returns false.
			newFrm = DekitPart.this.display.createFormLogic("IDENTIFY_LOAD");
			newFrm.run();

			return false;
		}
	}

	/**
	 * Validator on the identifier field that resolves the scan and fills both the visible and the
	 * hidden fields.
	 */
	private class InvtidActions extends CWidgetActionAdapter {
		/**
		 * Checks the identifier in stages, stopping at the first failure with a beep or error and
		 * CMtfUtil.reenter(""). The stages are: translate it to a level (colnam) and location;
		 * check that the user may handle that client's inventory; read part attributes for that
		 * level; and, for inventory not at the device, compare the area's expected flag with the
		 * dekit operation code. Returns true once every stage passes.
		 */
		public boolean onFieldExit(IInteractiveWidget _ef) throws Exception {
			MocaResults rs = DekitPart.this.session.getGlobalMocaResults();
			int retStatus = 0;

			try {
				rs = null;
				retStatus = 0;
				// The translation returns which column the identifier matched (colnam) plus its
				// location, area, load, sub, detail, part and client. onFormExit later relies on
				// these hidden values.
				rs = DekitPart.this.session.executeDSQL("" +
						"get translated inventory identifier " +
						"  where id = '" + escapeQuotes(DekitPart.this.efInvtid.getText()) + "'" +
						"    and wh_id = '" + DekitPart.this.display.getVariable("global.wh_id") + "' ");
				rs.next();

				DekitPart.this.efColnam.setText(rs.getString("colnam"));
				DekitPart.this.efArecod.setText(rs.getString("arecod"));
				DekitPart.this.efStoloc.setText(rs.getString("stoloc"));
				DekitPart.this.efLodnum.setText(rs.getString("lodnum"));
				DekitPart.this.efSubnum.setText(rs.getString("subnum"));
				DekitPart.this.efDtlnum.setText(rs.getString("dtlnum"));
				DekitPart.this.efPrtnum.setText(rs.getString("prtnum"));
				DekitPart.this.efClientId.setText(rs.getString("prt_client_id"));
				// The part number may exceed the field width, so the asterisk indicator is
				// refreshed right after it is set.
				setPrtnumIndicator();

			} catch (MocaException e) {
				retStatus  = e.getErrorCode();
			}

			if (retStatus != 0) {
				DekitPart.this.display.beep();
				DekitPart.this.frmMain.promptMessageAnyKey(ERR_INV_INVTID);
				return CMtfUtil.reenter("");
			}

			// UCC forms are folded into their plain level. Example: colnam subucc becomes subnum,
			// so the later query and move use the sub-load path.
			if (1 == CMtfUtil.verify(DekitPart.this.efColnam.getText(), "subucc")) {
				DekitPart.this.efColnam.setText("subnum");
			}

			if (1 == CMtfUtil.verify(DekitPart.this.efColnam.getText(), "loducc")) {
				DekitPart.this.efColnam.setText("lodnum");
			}

			// After folding, only lodnum, subnum and dtlnum are accepted; any other translated
			// level is reported as an invalid identifier.
			if (0 == CMtfUtil.verify(DekitPart.this.efColnam.getText(), "lodnum") &&
					0 == CMtfUtil.verify(DekitPart.this.efColnam.getText(), "subnum") &&
					0 == CMtfUtil.verify(DekitPart.this.efColnam.getText(), "dtlnum")) {
				DekitPart.this.display.beep();
				DekitPart.this.frmMain.promptMessageAnyKey(ERR_INV_INVTID);
				return CMtfUtil.reenter("");
			}

			// Builds the client check in efCommand with the level as the column name. Example:
			// wh_id W1, usr_id U1, colnam lodnum and identifier L'1 give "validate client for user
			// for inventory where wh_id='W1' and usr_id='U1' and lodnum='L''1'".
			DekitPart.this.efCommand.setText(
					"validate client for user for inventory " +
							"  where wh_id='" + DekitPart.this.display.getVariable("global.wh_id") + "'" +
							"    and usr_id='" + DekitPart.this.display.getVariable("global.usr_id") + "'" +
							"    and ");
			DekitPart.this.efCommand.setText(DekitPart.this.efCommand.getText() + DekitPart.this.efColnam.getText());
			DekitPart.this.efCommand.setText(DekitPart.this.efCommand.getText() + "='");
			DekitPart.this.efCommand.setText(DekitPart.this.efCommand.getText() + escapeQuotes(DekitPart.this.efInvtid.getText()));
			DekitPart.this.efCommand.setText(DekitPart.this.efCommand.getText() + "'");

			try {
				rs = null;
				retStatus = 0;
				rs = DekitPart.this.session.executeDSQL(DekitPart.this.efCommand.getText());
			} catch (MocaException e) {
				retStatus  = e.getErrorCode();
			}

			// A failed client check shows the server error and sends the user back to the field.
			if (retStatus != 0) {
				DekitPart.this.frmMain.displayErrorMessage();
				return CMtfUtil.reenter("");
			}

			// For a load, untqty is summed per part, client, status, lot, supplier lot, origin and
			// revision across all of its subs. Only the first group read by rs.next() reaches the
			// screen, so a load with several groups shows just one.
			if (1 == CMtfUtil.verify(DekitPart.this.efColnam.getText(), "lodnum")) {
				try {
					rs = null;
					retStatus = 0;
					rs = DekitPart.this.session.executeDSQL("" +
							"[select invdtl.prtnum, " +
							"        invdtl.prt_client_id, " +
							"        invsts, " +
							"        lotnum, " +
							"        sup_lotnum, " +
							"        orgcod, " +
							"        revlvl, " +
							"        sum(untqty) untqty " +
							"  from invsub, invdtl, prtmst_view, invlod " +
							"  where invsub.lodnum = '" + escapeQuotes(DekitPart.this.efInvtid.getText()) + "'" +
							"    and invlod.lodnum = invsub.lodnum " +
							"    and invlod.wh_id = prtmst_view.wh_id " +
							"    and invsub.subnum = invdtl.subnum " +
							"    and invdtl.prtnum = prtmst_view.prtnum " +
							"    and invdtl.prt_client_id = prtmst_view.prt_client_id " +
							"  group by invdtl.prtnum, invdtl.prt_client_id, invsts, lotnum, sup_lotnum, orgcod, revlvl]");
					rs.next();

					DekitPart.this.efPrtnum.setText(rs.getString("prtnum"));
					DekitPart.this.efClientId.setText(rs.getString("prt_client_id"));
					DekitPart.this.efInvsts.setText(rs.getString("invsts"));
					DekitPart.this.efLotnum.setText(rs.getString("lotnum"));
					DekitPart.this.efSup_Lotnum.setText(rs.getString("sup_lotnum"));
					DekitPart.this.efOrgcod.setText(rs.getString("orgcod"));
					DekitPart.this.efRevlvl.setText(rs.getString("revlvl"));
					DekitPart.this.efUntqty.setText(rs.getString("untqty"));
					setPrtnumIndicator();

				} catch (MocaException e) {
					retStatus  = e.getErrorCode();
				}
			} else if (0 == CMtfUtil.verify(DekitPart.this.efColnam.getText(), "lodnum")) {
				// For a sub-load, the same attributes and sum are taken from the details matching
				// invdtl.subnum.
				if (1 == CMtfUtil.verify(DekitPart.this.efColnam.getText(), "subnum")) {
					try {
						rs = null;
						retStatus = 0;
						rs = DekitPart.this.session.executeDSQL("" +
								"[select invdtl.prtnum, " +
								"        invdtl.prt_client_id, " +
								"        invsts, " +
								"        lotnum, " +
								"        sup_lotnum, " +
								"        orgcod, " +
								"        revlvl, " +
								"        sum(untqty) untqty " +
								"  from invdtl, prtmst_view, invlod, invsub " +
								" where invdtl.subnum = '" + escapeQuotes(DekitPart.this.efInvtid.getText()) + "'" +
								"   and invdtl.prtnum = prtmst_view.prtnum " +
								"   and invlod.wh_id = prtmst_view.wh_id " +
								"   and invlod.lodnum = invsub.lodnum " +
								"   and invsub.subnum = invdtl.subnum " +
								"   and invdtl.prt_client_id = prtmst_view.prt_client_id " +
								" group by invdtl.prtnum, invdtl.prt_client_id, invsts, lotnum, sup_lotnum, orgcod, revlvl]");
						rs.next();

						DekitPart.this.efPrtnum.setText(rs.getString("prtnum"));
						DekitPart.this.efClientId.setText(rs.getString("prt_client_id"));
						DekitPart.this.efInvsts.setText(rs.getString("invsts"));
						DekitPart.this.efLotnum.setText(rs.getString("lotnum"));
						DekitPart.this.efSup_Lotnum.setText(rs.getString("sup_lotnum"));
						DekitPart.this.efOrgcod.setText(rs.getString("orgcod"));
						DekitPart.this.efRevlvl.setText(rs.getString("revlvl"));
						DekitPart.this.efUntqty.setText(rs.getString("untqty"));
						setPrtnumIndicator();
					} catch (MocaException e) {
						retStatus  = e.getErrorCode();
					}
				} else if (0 == CMtfUtil.verify(DekitPart.this.efColnam.getText(), "subnum")) {
					try {
						rs = null;
						retStatus = 0;
						rs = DekitPart.this.session.executeDSQL("" +
								"[select invdtl.prtnum, " +
								"        invdtl.prt_client_id, " +
								"        invsts, " +
								"        lotnum, " +
								"        sup_lotnum, " +
								"        orgcod, " +
								"        revlvl, " +
								"        sum(untqty) untqty " +
								"  from invdtl, prtmst_view, invlod, invsub " +
								"  where invdtl.dtlnum = '" + escapeQuotes(DekitPart.this.efInvtid.getText()) + "'" +
								"    and invdtl.prtnum = prtmst_view.prtnum " +
								"    and invlod.wh_id = prtmst_view.wh_id " +
								"    and invlod.lodnum = invsub.lodnum " +
								"    and invsub.subnum = invdtl.subnum " +
								"    and invdtl.prt_client_id = prtmst_view.prt_client_id " +
								"  group by invdtl.prtnum, invdtl.prt_client_id, invsts, lotnum, sup_lotnum, orgcod, revlvl]");
						rs.next();

						DekitPart.this.efPrtnum.setText(rs.getString("prtnum"));
						DekitPart.this.efClientId.setText(rs.getString("prt_client_id"));
						DekitPart.this.efInvsts.setText(rs.getString("invsts"));
						DekitPart.this.efLotnum.setText(rs.getString("lotnum"));
						DekitPart.this.efSup_Lotnum.setText(rs.getString("sup_lotnum"));
						DekitPart.this.efOrgcod.setText(rs.getString("orgcod"));
						DekitPart.this.efRevlvl.setText(rs.getString("revlvl"));
						DekitPart.this.efUntqty.setText(rs.getString("untqty"));
						setPrtnumIndicator();
					} catch (MocaException e) {
						retStatus  = e.getErrorCode();
					}
				}
			}

			// retStatus here is the status of whichever attribute query ran.
			if (retStatus != 0) {
				DekitPart.this.display.beep();
				DekitPart.this.frmMain.displayErrorMessage();
				return CMtfUtil.reenter("");
			}

			// The received-state check is skipped for inventory already at the device location.
			if (0 == CMtfUtil.verify(DekitPart.this.efStoloc.getText(), DekitPart.this.display.getVariable("global.devcod"))) {
				try {
					rs = null;
					retStatus = 0;
					// Looks for the inventory's area among areas with expflg=1 in this warehouse.
					// Only the error code matters, since the rows are not read.
					rs = DekitPart.this.session.executeDSQL("" +
							"[select 1 " +
							"from aremst " +
							"  where expflg=1 " +
							"    and arecod='" + DekitPart.this.efArecod.getText() + "'" +
							"    and wh_id = '" + DekitPart.this.display.getVariable("global.wh_id") + "']");
				} catch (MocaException e) {
					retStatus  = e.getErrorCode();
				}

				// When the area lookup succeeds, a dekit operation code must already be present,
				// otherwise ERR_INV_NOT_RCVD. When it fails, CMtfUtil.length reporting 1 for the
				// operation code rejects the scan with ERR_INV_IS_RCVD.
				if (retStatus == 0) {
					if (0 == CMtfUtil.length(DekitPart.this.wmdMtf.getDekit().getOprCod())) {
						DekitPart.this.display.beep();
						DekitPart.this.frmMain.promptMessageAnyKey(ERR_INV_NOT_RCVD);
						return CMtfUtil.reenter("");
					}
				} else if (retStatus != 0) {
					if (1 == CMtfUtil.length(DekitPart.this.wmdMtf.getDekit().getOprCod())) {
						DekitPart.this.display.beep();
						DekitPart.this.frmMain.promptMessageAnyKey(ERR_INV_IS_RCVD);
						return CMtfUtil.reenter("");
					}
				}
			}

			return true;

		}
	}

	/**
	 * Back key handler that replaces the form's cancel command.
	 */
	private class FkeyBackCommand extends ACommand {

		private static final long serialVersionUID = 0;

		public FkeyBackCommand() {
			super("cmdFkeyBack", "FkeyBack", "lblFkeyBack", '1');
		}

		@Override
		public void execute(IContainer _container) throws NullPointerException,
		ClassNotFoundException, XFormAlreadyOnStack, XInvalidState,
		XInvalidRequest, XInvalidArg, XFailedRequest, MocaException {
			AFormLogic newFrm = null;

			// When the previous form was INIT_POLICIES, the logout form runs before the form goes
			// back.
			if (1 == CMtfUtil.verify(DekitPart.this.display.getVariable("INIT_POLICIES.prvfrm"), "INIT_POLICIES")) {
				newFrm = DekitPart.this.display.createFormLogic("LOGOUT_FORM");
				newFrm.run();
			}

			DekitPart.this.frmMain.formBack();
		}
	}

	/**
	 * F4 handler that opens the component display for the scanned identifier.
	 */
	private class FkeyCmpdspCommand extends ACommand {

		private static final long serialVersionUID = 0;

		public FkeyCmpdspCommand() {
			super("cmdFkeyCmpdsp", "FkeyCmpdsp", "lblFkeyCmpdsp", '4');
		}

		@Override
		public void execute(IContainer _container) throws NullPointerException,
		ClassNotFoundException, XFormAlreadyOnStack, XInvalidState,
		XInvalidRequest, XInvalidArg, XFailedRequest, MocaException {
			AFormLogic newFrm = null;

			// Does nothing unless CMtfUtil.length reports 1 for the identifier field.
			if (CMtfUtil.length(DekitPart.this.efInvtid) == 1) {
				try {
					// Errors from the template lookup are swallowed, so COMPONENT_DISPLAY opens
					// whether or not the lookup succeeded.
					DekitPart.this.session.executeDSQL("" +
							"get component template " +
							"  where invtid = '" + escapeQuotes(DekitPart.this.efInvtid.getText()) + "'" +
							"    and wh_id = '" + DekitPart.this.display.getVariable("global.wh_id") + "' ");
				} catch (MocaException e) {}

				// Opens COMPONENT_DISPLAY with the CALL_FORM flow.
				newFrm = DekitPart.this.display.createFormLogic("COMPONENT_DISPLAY", MtfConstants.EFlow.CALL_FORM);
				newFrm.run();
			}

		}

	}

	/**
	 * Item detail key handler for the part currently shown.
	 */
	private class FkeyItmDtlCommand extends ACommand {

		private static final long serialVersionUID = 0;

		public FkeyItmDtlCommand() {
			super("cmdFkeyItmDtl", "FkeyItmDtl", "lblFkeyItmDtl", '2');
		}

		@Override
		public void execute(IContainer _container) throws NullPointerException,
		ClassNotFoundException, XFormAlreadyOnStack, XInvalidState,
		XInvalidRequest, XInvalidArg, XFailedRequest, MocaException {
			final AFormLogic newFrm = DekitPart.this.display.createFormLogic("ITEM_DETAIL");
			// The part number is placed in ITEM_DETAIL.prt_num before run(), so the detail form
			// has it once it starts.
			DekitPart.this.display.setVariable("ITEM_DETAIL.prt_num",DekitPart.this.efPrtnum.getText());
			newFrm.run();
		}

	}

	/**
	 * Doubles single quotes so the value stays inside its quoted literal.
	 */
	private static String escapeQuotes(String value) {
		// Example: A'B becomes A''B; a null value is returned as null instead of throwing.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Sets the value of the Component Part No. indicator. If the prtnum is more
	 * than can be handled by entry field efPrtnum, the indicator is set to
	 * visible, thus an asterisk is displayed following the prtnum. This method
	 * should be called as needed throughout this FormLogic to ensure efPrtnumInd
	 * properly displays.
	 */
	private void setPrtnumIndicator() {
		// The comparison is strictly greater, so a 25-character part in a 20-wide field shows the
		// asterisk, while exactly 20 characters does not.
		if (efPrtnum.getText().length() > efPrtnum.getWidth()) {
			efPrtnumInd.setVisible(true);
		} else {
			efPrtnumInd.setVisible(false);
		}
	}

	/**
	 * Message keys for promptMessageAnyKey; onFormExit passes the same text as ERR_COMPS_NOT_FOUND
	 * as a literal.
	 */
	public final static String ERR_INV_INVTID = "errInvalidInvtid";
	public final static String ERR_MIXED_LOAD = "errMixedLoad";
	public final static String ERR_COMPS_NOT_FOUND = "errComponentsNotFound";
	public final static String ERR_INV_NOT_RCVD = "errInventoryNotReceived";
	public final static String ERR_INV_IS_RCVD = "errInventoryIsReceived";
	/**
	 * The component display command is bound to this key in the constructor.
	 */
	public final static IVirtualKey VK_FKEY_CMPDSP = CVirtualKey.VK_F4;
	public final static String FKEY_CMPDSP_CAPTION = "lblFkeyCmpdsp";
}
