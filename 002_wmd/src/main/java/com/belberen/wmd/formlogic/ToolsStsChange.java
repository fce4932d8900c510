/*
 * Drives an RF form where an operator scans an inventory identifier, sees its current status and
 * description, and enters a new status and reason code. The constructor builds one segment of
 * hidden carrier fields plus visible fields and attaches three action adapters, and run hands
 * control to the form. On form entry the identifier can be prefilled from a put-to-store detail or
 * a putaway load. Otherwise, leaving the identifier field resolves it to a load, subload or
 * detail, checks the warehouse and reads statuses. Leaving the new status field validates it, and
 * form exit asks a yes/no question before opening PUT_TO_STORE, reentering this form or opening
 * CHANGE_RESULTS.
 */
package com.belberen.wmd.formlogic;

import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.NotFoundException;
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
import com.belberen.mtf.foundation.presentation.IStaticText;
import com.belberen.mtf.foundation.presentation.IWidgetActionValidator;

/**
 * Keeps every widget as a field so the inner action classes and the back command can read and
 * write them across handlers; the hidden fields carry values from one handler to the next.
 */
public class ToolsStsChange extends AFormLogic {

	/**
	 * Form-level adapter whose onFormEntry prefills the identifier and whose onFormExit picks the
	 * next form.
	 */
	public IWidgetActionValidator actToolsStsChange;
	public IFormSegment segDef;
	/**
	 * Holds "1" when the form is entered from put-to-store; the back command and onFormEntry
	 * branch on it, and both paths that open PUT_TO_STORE set it to "0" first.
	 */
	public IEntryField efComefromputtostore;
	private IStaticText labLblCursts;
	private IStaticText labLblInvtid;
	private IStaticText labLblNewsts;
	private IStaticText labLblReacod;
	/**
	 * Set to "1" only on the put-to-store entry path; onFormExit then returns to PUT_TO_STORE on a
	 * 0 answer instead of reentering this form.
	 */
	public IEntryField efProcessfordistroFlg;
	public IEntryField efPrtclientid;
	/**
	 * Shows the first status read for the scanned inventory, or "*" when a second distinct status
	 * is found.
	 */
	public IEntryField efCursts;
	public IEntryField efCurstsDsc;
	public IEntryField efDtlnum;
	public IEntryField efInvtid;
	public IWidgetActionValidator actInvtid;
	/**
	 * Column name from the identifier translation, rewritten to lodnum or subnum for the ucc
	 * values; its text selects which lookup branch runs in InvtidActions.
	 */
	public IEntryField efInvtidColnam;
	public IEntryField efLodnum;
	public IEntryField efMixedSts;
	public IEntryField efNewsts;
	public IWidgetActionValidator actNewsts;
	public IEntryField efNewstsDsc;
	public IEntryField efReacod;
	public IEntryField efSubnum;
	/**
	 * Compared against global.wh_id after each warehouse query; no code in this class assigns it
	 * directly.
	 */
	public IEntryField efWhId;
	public ICommand cmdFkeyBack;

	/**
	 * Builds the form, its segment, widgets, actions and the back command; no query runs until the
	 * form is shown.
	 */
	public ToolsStsChange(IDisplay _display) throws Exception {
		super(_display);

		/*
		 * Creates this instance's main form and registers it with the parent
		 * class.
		 */
		frmMain = display.createForm("TOOLS_STS_CHANGE");

		// Instantiate all widget actions.
		actToolsStsChange = new ToolsStsChangeActions();
		// Add widget actions to the Forms widget actions list.
		frmMain.addWidgetAction(actToolsStsChange);

		// Allocate Segments
		segDef = frmMain.createSegment("segDef", false);

		// Allocate Widgets
		// NOTE: dtlnum

		efDtlnum = segDef.createEntryField("dtlnum");
		// The hidden fields created below are filled by the handlers, never typed by the operator.
		efDtlnum.setVisible(false);

		// NOTE: lodnum

		efLodnum = segDef.createEntryField("lodnum");
		efLodnum.setVisible(false);

		// NOTE: mixed_sts

		efMixedSts = segDef.createEntryField("mixed_sts",
				"LblMixedSts");
		efMixedSts.setVisible(false);

		// NOTE: ComeFromPutToStore

		efComefromputtostore = segDef
				.createEntryField("ComeFromPutToStore");
		efComefromputtostore.setVisible(false);

		// NOTE: subnum

		efSubnum = segDef.createEntryField("subnum");
		efSubnum.setVisible(false);

		// NOTE: ProcessForDistro_flg

		efProcessfordistroFlg = segDef
				.createEntryField("ProcessForDistro_flg");
		efProcessfordistroFlg.setVisible(false);

		// NOTE: invtid_colnam

		efInvtidColnam = segDef.createEntryField("invtid_colnam");
		efInvtidColnam.setVisible(false);

		// NOTE: wh_id

		efWhId = segDef.createEntryField("wh_id");
		efWhId.setVisible(false);

		frmMain.setTitle("ttlToolsStsChange");

		// NOTE: Invtid

		labLblInvtid = segDef.createStaticText("LblInvtid");

		// The identifier is the only required entry at construction; onFormEntry may later lock it
		// when a value is prefilled.
		efInvtid = segDef.createEntryField("invtid");
		efInvtid.setEnabled(true);
		efInvtid.setVisible(true);
		efInvtid.setEntryRequired(true);

		actInvtid = new InvtidActions();
		// Add widget actions to the EntryField's Widget actions list
		efInvtid.addWidgetAction(actInvtid);

		// NOTE: Prt client id

		efPrtclientid = segDef.createEntryField("prt_client_id");
		// Kept hidden and disabled so the operator cannot edit the client id.
		efPrtclientid.setEnabled(false);
		efPrtclientid.setVisible(false);
		efPrtclientid.setEntryRequired(false);

		// NOTE: Current Status

		labLblCursts = segDef.createStaticText("LblCursts");

		// Current status and its description are display-only; InvtidActions and onFormEntry fill
		// them.
		efCursts = segDef.createEntryField("cursts");
		efCursts.setEnabled(false);
		efCursts.setVisible(true);
		efCursts.setEntryRequired(false);

		efCurstsDsc = segDef.createEntryField("cursts_dsc");
		efCurstsDsc.setEnabled(false);
		efCurstsDsc.setVisible(true);
		efCurstsDsc.setEntryRequired(false);

		// NOTE: New Status

		labLblNewsts = segDef.createStaticText("LblNewsts");

		// The new status is the main operator input; NewstsActions checks it on entry and exit.
		efNewsts = segDef.createEntryField("newsts");
		efNewsts.setEnabled(true);
		efNewsts.setVisible(true);
		efNewsts.setEntryRequired(false);

		actNewsts = new NewstsActions();
		// Add widget actions to the EntryField's Widget actions list
		efNewsts.addWidgetAction(actNewsts);

		efNewstsDsc = segDef.createEntryField("newsts_dsc");
		efNewstsDsc.setEnabled(false);
		efNewstsDsc.setVisible(true);
		efNewstsDsc.setEntryRequired(false);

		// NOTE: Reason code

		labLblReacod = segDef.createStaticText("LblReacod");

		// The reason code is optional and has no handler in this class.
		efReacod = segDef.createEntryField("reacod");
		efReacod.setEnabled(true);
		efReacod.setVisible(true);
		efReacod.setEntryRequired(false);

		/*
		 * Unbind the default Cancel command from the main form.
		 */
		frmMain.unbind(frmMain.getCancelCommand());

		// Instantiate all commands.
		//
		// Note: The cmdFkeyBack command is not displayed in the command bar;
		// it is reached through the key MtfConstants.VK_FKEY_BACK.
		cmdFkeyBack = new FkeyBackCommand();
		// Hidden from the command bar, so the bound key is the only way to trigger it.
		cmdFkeyBack.setVisible(false);
		// Add commands created to the form.
		frmMain.bind(cmdFkeyBack);

		// Binding VK_FKEY_BACK routes that key to FkeyBackCommand.execute.
		cmdFkeyBack.bind(MtfConstants.VK_FKEY_BACK);

	}

	@Override
	public void run() throws XInvalidState, XInvalidRequest, XInvalidArg,
			XFailedRequest, XFormAlreadyOnStack {
		// Hands control to the form; the action adapters and the back command do the work from
		// here.
		frmMain.interact();
	}

	// Doubles single quotes so a value stays inside its quoted literal.
	private static String escapeQuotes(String value) {
		// Example: A'B becomes A''B, so a scanned value cannot end the quoted literal early in the
		// DSQL strings below; null passes through as null.
		return value == null ? null : value.replace("'", "''");
	}

	// Custom Commands
	private class FkeyBackCommand extends ACommand {

		private static final long serialVersionUID = 0L;

		public FkeyBackCommand() {
			super("cmdFkeyBack", "FkeyBack", "lblFkeyBack", '1');
		}

		@Override
		public void execute(IContainer _container)
				throws NullPointerException, ClassNotFoundException,
				XFormAlreadyOnStack, XInvalidState, XInvalidRequest,
				XInvalidArg, XFailedRequest, MocaException {
			AFormLogic newFrm = null;

			// Returns to PUT_TO_STORE when entered from there, otherwise steps back one form.
			// Setting the flag to "0" first means a later entry takes the plain clear path in
			// onFormEntry unless something sets it again. If verify returns neither 1 nor 0,
			// nothing happens.
			if (CMtfUtil.verify(efComefromputtostore.getText(), "1") == 1) {
				efComefromputtostore.setText("0");
				newFrm = display.createFormLogic("PUT_TO_STORE");
				newFrm.run();
			} else if (CMtfUtil.verify(efComefromputtostore.getText(), "1") == 0) {
				frmMain.formBack();
			}
		}
	}

	// Widget Actions
	private class InvtidActions extends CWidgetActionAdapter {

		public boolean onFieldExit(IInteractiveWidget _ef) throws Exception {
			// The initial global results are never read here; rs is reassigned before each use.
			MocaResults rs = session.getGlobalMocaResults();
			int retStatus = 0;
			boolean mixed = false;

			// The lookups run only when length reports 1 for the identifier; any other value
			// leaves the fields untouched and accepts the exit.
			if (CMtfUtil.length(efInvtid) == 1) {
				// Cleared first because the description lookup at the end runs only when this
				// field is empty, so text from an earlier scan would otherwise remain.
				efCurstsDsc.clear();
				try {
					// Resetting rs and retStatus before each query means a thrown MocaException
					// leaves rs null, so the rs != null tests never act on an earlier result.
					rs = null;
					retStatus = 0;
					rs = session
							.executeDSQL("get translated inventory identifier where id = '"
									+ escapeQuotes(efInvtid.getText())
									+ "' and wh_id ='"
									+ escapeQuotes(display.getVariable("global.wh_id")) + "'");
				} catch (MocaException e) {
					retStatus = e.getErrorCode();
				}
				// getResults runs only on success, and its return value replaces retStatus, so a
				// failure there also ends in errInvalidInvtid.
				if (rs != null && retStatus == 0) {
					retStatus = CMtfUtil.getResults(display);
					rs = session.getGlobalMocaResults();
				}

				if (retStatus != 0) {
					display.beep();
					frmMain.promptMessageAnyKey("errInvalidInvtid");
					frmMain.resetMessageLine();
					// Each error path beeps, waits for a key, clears the message line and returns
					// through reenter with an empty identifier, leaving the fields below unset.
					return CMtfUtil.reenter("");
				}
				// The translated row supplies the column name and the load, subload and detail
				// numbers; the branches below take their query keys from these.
				efInvtidColnam.setText(CMtfUtil.getValue(rs, "colnam"));
				efLodnum.setText(CMtfUtil.getValue(rs, "lodnum"));
				efSubnum.setText(CMtfUtil.getValue(rs, "subnum"));
				efDtlnum.setText(CMtfUtil.getValue(rs, "dtlnum"));

				/*********************************************************************************************
				 * The get translated inventory identifier can return colnam
				 * loducc or subucc where it should be returning lodnum or
				 * subnum. In order to get around that, if loducc is returned,
				 * it will be changed to lodnum in this section.
				 ***********************************************************************************************/
				if (CMtfUtil.verify(efInvtidColnam.getText(), "loducc") == 1) {
					efInvtidColnam.setText("lodnum");
				}

				/*********************************************************************************************
				 * The get translated inventory identifier can return colnam
				 * loducc or subucc where it should be returning lodnum or
				 * subnum. In order to get around that, if subucc is returned,
				 * it will be changed to subnum in this section.
				 ***********************************************************************************************/
				if (CMtfUtil.verify(efInvtidColnam.getText(), "subucc") == 1) {
					efInvtidColnam.setText("subnum");
				}

				/********************************************************************************************
				 * If 'lodnum' is returned in field 'colnam,' get the
				 * corresponding warehouse id. If it doesn't match the selected
				 * warehouse in RF use it is an error. If the warehouse id
				 * matches the selected RF warehouse id, continue on to see the
				 * results of the invdtl table join.
				 ********************************************************************************************/
				if (CMtfUtil.verify(efInvtidColnam.getText(), "lodnum") == 1) {
					try {
						rs = null;
						retStatus = 0;
						rs = session
								.executeDSQL("[select wh_id into :wh_id from invlod where lodnum = '"
										+ escapeQuotes(efInvtid.getText()) + "']");
					} catch (MocaException e) {
						retStatus = e.getErrorCode();
					}
					if (rs != null && retStatus == 0) {
						retStatus = CMtfUtil.getResults(display);
						rs = session.getGlobalMocaResults();
					}
					if (retStatus != 0) {
						display.beep();
						frmMain.promptMessageAnyKey("errInvalidInvtid");
						frmMain.resetMessageLine();
						return CMtfUtil.reenter("");
					}
					// A warehouse that differs from global.wh_id stops the exit with
					// errInventoryNotInWarehouse; only a match reaches the status queries.
					if (retStatus == 0
							&& CMtfUtil.verify(efWhId.getText(),
									display.getVariable("global.wh_id")) == 0) {
						display.beep();
						frmMain.promptMessageAnyKey("errInventoryNotInWarehouse");
						frmMain.resetMessageLine();
						return CMtfUtil.reenter("");
					} else {
						try {
							rs = null;
							retStatus = 0;
							rs = session
									.executeDSQL("[select distinct id.invsts    from invdtl id,         invsub ivs"
											+ "   where id.subnum  = ivs.subnum     and ivs.lodnum = '"
											+ escapeQuotes(efLodnum.getText()) + "']");
						} catch (MocaException e) {
							retStatus = e.getErrorCode();
						}

						// The query is distinct on invsts. The first row is shown as the current
						// status, and a second row marks the status as mixed.
						if (rs != null && rs.next()) {
							efCursts.setText(rs.getString("invsts"));
							mixed = rs.next();
						}

						// The error check follows the row read; on an error rs is null, so that
						// read was skipped.
						if (retStatus != 0) {
							display.beep();
							frmMain.promptMessageAnyKey("errInvalidInvtid");
							frmMain.resetMessageLine();
							return CMtfUtil.reenter("");
						}
						try {
							rs = null;
							retStatus = 0;
							rs = session
									.executeDSQL("[select distinct id.prt_client_id    into :prt_client_id    from invdtl id,         invsub ivs   where id.subnum = ivs.subnum     and ivs.lodnum = '"
											+ escapeQuotes(efLodnum.getText()) + "']");
						} catch (MocaException e) {
							retStatus = e.getErrorCode();
						}
						// The client id result goes through getResults, and its status is left in
						// retStatus for the shared step after the branches.
						if (rs != null && retStatus == 0) {
							retStatus = CMtfUtil.getResults(display);
							rs = session.getGlobalMocaResults();
						}
					}
				}

				/********************************************************************************************
				 * If 'subnum' is returned in field 'colnam,' get the
				 * corresponding warehouse id. If it doesn't match the selected
				 * warehouse in RF use it is an error. If the warehouse id
				 * matches the selected RF warehouse id, continue on to see the
				 * results of the invdtl table join.
				 ********************************************************************************************/
				if (CMtfUtil.verify(efInvtidColnam.getText(), "subnum") == 1) {
					// Same flow for a subload: the warehouse comes through its parent load, then
					// statuses and client id come from invdtl for efSubnum.
					try {
						rs = null;
						retStatus = 0;
						rs = session
								.executeDSQL("[select lod.wh_id into :wh_id from invlod lod, invsub sub where sub.subnum = '"
										+ escapeQuotes(efInvtid.getText())
										+ "' and lod.lodnum = sub.lodnum]");
					} catch (MocaException e) {
						retStatus = e.getErrorCode();
					}
					if (rs != null && retStatus == 0) {
						retStatus = CMtfUtil.getResults(display);
						rs = session.getGlobalMocaResults();
					}
					if (retStatus != 0) {
						display.beep();
						frmMain.promptMessageAnyKey("errInvalidInvtid");
						frmMain.resetMessageLine();
						return CMtfUtil.reenter("");
					}
					if (retStatus == 0
							&& CMtfUtil.verify(efWhId.getText(),
									display.getVariable("global.wh_id")) == 0) {
						display.beep();
						frmMain.promptMessageAnyKey("errInventoryNotInWarehouse");
						frmMain.resetMessageLine();
						return CMtfUtil.reenter("");
					} else {
						try {
							rs = null;
							retStatus = 0;
							rs = session
									.executeDSQL("[select distinct id.invsts    from invdtl id   where id.subnum = '"
											+ escapeQuotes(efSubnum.getText()) + "']");
						} catch (MocaException e) {
							retStatus = e.getErrorCode();
						}

						// The first distinct invsts of the subload is shown. A second one marks it mixed.
						if (rs != null && rs.next()) {
							efCursts.setText(rs.getString("invsts"));
							mixed = rs.next();
						}

						if (retStatus != 0) {
							display.beep();
							frmMain.promptMessageAnyKey("errInvalidInvtid");
							frmMain.resetMessageLine();
							return CMtfUtil.reenter("");
						}
						try {
							rs = null;
							retStatus = 0;
							rs = session
									.executeDSQL("[select distinct id.prt_client_id    into :prt_client_id    from invdtl id   where id.subnum = '"
											+ escapeQuotes(efSubnum.getText()) + "']");
						} catch (MocaException e) {
							retStatus = e.getErrorCode();
						}
						if (rs != null && retStatus == 0) {
							retStatus = CMtfUtil.getResults(display);
							rs = session.getGlobalMocaResults();
						}
					}
				}

				/********************************************************************************************
				 * If 'dtlnum' is returned in field 'colnam,' get the
				 * corresponding warehouse id. If it doesn't match the selected
				 * warehouse in RF use it is an error. If the warehouse id
				 * matches the selected RF warehouse id, continue on to see the
				 * results of the invdtl table join.
				 ********************************************************************************************/
				if (CMtfUtil.verify(efInvtidColnam.getText(), "dtlnum") == 1) {
					// For a detail the status is read through into :cursts and getResults rather
					// than by iterating rows, so mixed stays false on this path.
					try {
						rs = null;
						retStatus = 0;
						rs = session
								.executeDSQL("[select lod.wh_id into :wh_id from invlod lod, invsub sub, invdtl dtl where lod.lodnum = sub.lodnum and sub.subnum = dtl.subnum and dtl.dtlnum = '"
										+ escapeQuotes(efInvtid.getText()) + "']");
					} catch (MocaException e) {
						retStatus = e.getErrorCode();
					}
					if (rs != null && retStatus == 0) {
						retStatus = CMtfUtil.getResults(display);
						rs = session.getGlobalMocaResults();
					}
					if (retStatus != 0) {
						display.beep();
						frmMain.promptMessageAnyKey("errInvalidInvtid");
						frmMain.resetMessageLine();
						return CMtfUtil.reenter("");
					}
					if (retStatus == 0
							&& CMtfUtil.verify(efWhId.getText(),
									display.getVariable("global.wh_id")) == 0) {
						display.beep();
						frmMain.promptMessageAnyKey("errInventoryNotInWarehouse");
						frmMain.resetMessageLine();
						return CMtfUtil.reenter("");
					} else {
						try {
							rs = null;
							retStatus = 0;
							rs = session
									.executeDSQL("[select distinct id.invsts into :cursts from invdtl id where id.dtlnum = '"
											+ escapeQuotes(efDtlnum.getText()) + "']");
						} catch (MocaException e) {
							retStatus = e.getErrorCode();
						}
						if (rs != null && retStatus == 0) {
							retStatus = CMtfUtil.getResults(display);
							rs = session.getGlobalMocaResults();
						}
						if (retStatus != 0) {
							display.beep();
							frmMain.promptMessageAnyKey("errInvalidInvtid");
							frmMain.resetMessageLine();
							return CMtfUtil.reenter("");
						}
						try {
							rs = null;
							retStatus = 0;
							rs = session
									.executeDSQL("[select distinct id.prt_client_id    into :prt_client_id    from invdtl id   where id.dtlnum = '"
											+ escapeQuotes(efDtlnum.getText()) + "']");
						} catch (MocaException e) {
							retStatus = e.getErrorCode();
						}
						if (rs != null && retStatus == 0) {
							retStatus = CMtfUtil.getResults(display);
							rs = session.getGlobalMocaResults();
						}
					}
				}
				// When the load or subload holds more than one status, the current status becomes "*"
				// and its description comes from the lblMixedInvsts text in the operator's locale.
				if (rs != null && retStatus == 0) {
					retStatus = CMtfUtil.getResults(display);
					rs = session.getGlobalMocaResults();
				}
				if (mixed) {
					efCursts.setText("*");
					try {
						rs = null;
						retStatus = 0;
						rs = session
								.executeDSQL("get mls text "
										+ "   where mls_id = 'lblMixedInvsts'      and locale_id = '"
										+ escapeQuotes(display.getVariable("global.locale_id"))
										+ "'" + "    and vartn = 'RF' "
										+ "     and prod_id='WM' ");
					} catch (MocaException e) {
						retStatus = e.getErrorCode();
					}
					if (rs != null && rs.next()) {
						efCurstsDsc.setText(rs.getString("mls_text"));
					}
				}
				// Runs when the status is not mixed, or when the mixed text was not found; in the
				// second case the lookup uses "*" as colval.
				if (efCurstsDsc.getLength() == 0) {
					try {
						rs = null;
						retStatus = 0;
						rs = session
								.executeDSQL("[select nvl(lngdsc, short_dsc) dsc    from dscmst   where colnam='invsts'     and colval = '"
										+ escapeQuotes(efCursts.getText())
										+ "'   and locale_id = '"
										+ escapeQuotes(display
												.getVariable("global.locale_id"))
										+ "']");
					} catch (MocaException e) {
						retStatus = e.getErrorCode();
					}
					if (rs != null && rs.next()) {
						efCurstsDsc.setText(rs.getString("dsc"));
					}
				}
			}
			// True is returned both after a full lookup and when length did not report 1.
			return true;
		}
	}

	private class NewstsActions extends CWidgetActionAdapter {

		@Override
		public boolean onFieldEntry(IInteractiveWidget _ef) throws Exception {
			// Entering the field with a value already present shows its description; a
			// NotFoundException clears the value and returns false, and any other MOCA error
			// propagates.
			if (efNewsts.getLength() > 0) {
				try {
					MocaResults rs = session
							.executeDSQL("[select nvl(lngdsc, short_dsc) dsc "
									+ "   from dscmst   where colnam    = 'invsts'     and colval    = '"
									+ escapeQuotes(efNewsts.getText())
									+ "' "
									+ "    and locale_id = '"
									+ escapeQuotes(display.getVariable("global.locale_id"))
									+ "']");

					if (rs != null && rs.next()) {
						efNewstsDsc.clear();
						efNewstsDsc.setText(rs.getString("dsc"));

					}
				} catch (NotFoundException nfEx) {
					efNewsts.clear();
					return false;
				}
			}
			return true;
		}

		public boolean onFieldExit(IInteractiveWidget _ef) throws Exception {
			MocaResults rs = session.getGlobalMocaResults();
			int retStatus = 0;

			try {
				rs = null;
				retStatus = 0;
				// Checks that the code exists in codmst for invsts; any MocaException here gives
				// errInvalidInvsts and keeps the operator in the field.
				rs = session
						.executeDSQL("[select colnam from codmst where colnam = 'invsts' and codval = '"
								+ escapeQuotes(efNewsts.getText()) + "']");
			} catch (MocaException e) {
				retStatus = e.getErrorCode();
			}
			if (retStatus != 0) {
				display.beep();
				frmMain.promptMessageAnyKey("errInvalidInvsts");
				return CMtfUtil.reenter("");
			}
			try {
				rs = null;
				retStatus = 0;
				rs = session
						.executeDSQL("[select nvl(lngdsc, short_dsc) dsc    from dscmst   where colnam    = 'invsts'     and colval    = '"
								+ escapeQuotes(efNewsts.getText())
								+ "'"
								+ "   and locale_id = '"
								+ escapeQuotes(display.getVariable("global.locale_id"))
								+ "']");
			} catch (MocaException e) {
				retStatus = e.getErrorCode();
			}
			// The description is best effort: a failed lookup leaves rs null and the field
			// unchanged.
			if (rs != null && rs.next()) {
				efNewstsDsc.setText(rs.getString("dsc"));
			}

			// Rejects a new status equal to the shown one; for a mixed load the comparison is made
			// against "*".
			if (CMtfUtil.verify(efCursts.getText(), efNewsts.getText()) == 1) {
				display.beep();
				frmMain.promptMessageAnyKey("stsStatusNotChanged");
				return CMtfUtil.reenter("");
			}
			return true;
		}
	}

	private class ToolsStsChangeActions extends CWidgetActionAdapter {

		public boolean onFormEntry(IForm _frm) throws Exception {
			MocaResults rs = session.getGlobalMocaResults();
			int retStatus = 0;

			// Both branches clear the form; the put-to-store branch then reloads the detail number
			// from PUT_TO_STORE.dtlnum and sets both flags to "1" after the clear.
			if (CMtfUtil.verify(efComefromputtostore.getText(), "1") == 0) {
				frmMain.clearForm();
			} else if (CMtfUtil.verify(efComefromputtostore.getText(), "1") == 1) {
				frmMain.clearForm();
				efDtlnum.setText(display.getVariable("PUT_TO_STORE.dtlnum"));
				efComefromputtostore.setText("1");
				efProcessfordistroFlg.setText("1");
			}

			// A prefilled detail locks the identifier and reads its status straight from invdtl;
			// colnam is set to dtlnum, the same value the translation branch uses.
			if (CMtfUtil.length(efDtlnum) == 1) {
				efInvtid.setText(efDtlnum.getText());
				efInvtid.setEnabled(false);
				efInvtid.setVisible(true);
				efInvtid.setEntryRequired(false);
				try {
					rs = null;
					retStatus = 0;
					rs = session
							.executeDSQL("[select invsts    from invdtl   where dtlnum = '"
									+ escapeQuotes(efInvtid.getText()) + "']");
				} catch (MocaException e) {
					retStatus = e.getErrorCode();
				}

				if (rs != null && rs.next()) {
					efCursts.setText(rs.getString("invsts"));
				}
				if (retStatus != 0) {
					frmMain.promptMessageAnyKey("errInvalidInvtid");
					frmMain.formBack();
				}
				if (efCurstsDsc.getLength() == 0) {
					try {
						rs = null;
						retStatus = 0;
						rs = session
								.executeDSQL("[select nvl(lngdsc, short_dsc) dsc    from dscmst where colnam = 'invsts'     and colval    = '"
										+ escapeQuotes(efCursts.getText())
										+ "'   and locale_id = '"
										+ escapeQuotes(display
												.getVariable("global.locale_id"))
										+ "']");
					} catch (MocaException e) {
						retStatus = e.getErrorCode();
					}
					if (rs != null && rs.next()) {
						efCurstsDsc.setText(rs.getString("dsc"));
					}
				}
				efInvtidColnam.setText("dtlnum");
			} else if (CMtfUtil.length(efDtlnum) == 0) {
				// With no detail, a putaway load number prefills and locks the identifier after
				// the warehouse checks; the length test uses its entry field while the value comes
				// from its variable.
				if (CMtfUtil.length(display
						.getEntryField("PUTAWAY_LOAD.lodnum")) == 1) {
					efInvtid.setText(display
							.getVariable("PUTAWAY_LOAD.lodnum"));
					try {
						rs = null;
						retStatus = 0;
						rs = session
								.executeDSQL("[select wh_id into :wh_id from invlod where lodnum = '"
										+ escapeQuotes(efInvtid.getText()) + "']");
					} catch (MocaException e) {
						retStatus = e.getErrorCode();
					}
					if (rs != null && retStatus == 0) {
						retStatus = CMtfUtil.getResults(display);
						rs = session.getGlobalMocaResults();
					}
					if (retStatus != 0) {
						frmMain.promptMessageAnyKey("errInvalidInvtid");
						frmMain.formBack();
					} else if (retStatus == 0
							&& CMtfUtil.verify(efWhId.getText(),
									display.getVariable("global.wh_id")) == 0) {
						frmMain.promptMessageAnyKey("errInventoryNotInWarehouse");
						frmMain.formBack();
					}

					efInvtid.setEnabled(false);
					efInvtid.setVisible(true);
					efInvtid.setEntryRequired(false);

					try {
						rs = null;
						retStatus = 0;
						// Reads invsts rows for the load without distinct and shows the first one;
						// this path does not check for a mixed status.
						rs = session
								.executeDSQL("[select invdtl.invsts    from invdtl,         invsub   where invsub.lodnum = '"
										+ escapeQuotes(efInvtid.getText())
										+ "'"
										+ "   and invdtl.subnum = invsub.subnum]");
					} catch (MocaException e) {
						retStatus = e.getErrorCode();
					}

					if (rs != null && rs.next()) {
						efCursts.setText(rs.getString("invsts"));
					}
					if (retStatus != 0) {
						frmMain.promptMessageAnyKey("errInvalidInvtid");
						frmMain.formBack();
					}
				} else if (CMtfUtil.length(display
						.getEntryField("PUTAWAY_LOAD.lodnum")) == 0) {
					// With no prefill at all, the operator must scan an identifier.
					efInvtid.setEnabled(true);
					efInvtid.setVisible(true);
					efInvtid.setEntryRequired(true);
				}
			}

			// The mixed status field is hidden again on every entry.
			efMixedSts.setVisible(false);
			return true;
		}

		public boolean onFormExit(IForm _frm) throws Exception {
			AFormLogic newFrm = null;

			// Only a 0 from the yes/no prompt takes the distro or reentry path. CHANGE_RESULTS
			// runs only on the other answer.
			if (frmMain.promptMessageYN("dlgOkToChangeStatus") == 0) {
				// Distro path: resets the entry flag, runs PUT_TO_STORE and returns false.
				if (CMtfUtil.verify(efProcessfordistroFlg.getText(), "1") == 1) {
					efComefromputtostore.setText("0");
					newFrm = display.createFormLogic("PUT_TO_STORE");
					newFrm.run();
					return false;
				} else if (CMtfUtil.verify(efProcessfordistroFlg.getText(), "1") == 0) {
					// Non-distro path on a 0 answer reenters this same form by its identifier.
					return CMtfUtil.reenter(frmMain.getIdentifier());
				}
			}

			newFrm = display.createFormLogic("CHANGE_RESULTS");
			newFrm.run();
			// Every path that reaches CHANGE_RESULTS returns false.
			return false;
		}
	}

}
