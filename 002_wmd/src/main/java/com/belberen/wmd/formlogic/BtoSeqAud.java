/*
 * Runs a handheld form that audits an outbound load. The operator confirms a load number, and the
 * server creates an audit of type BTOMETAUD or BTOSEQAUD. A BTOMETAUD audit checks part, quantity
 * and unit for each delivery sequence; a BTOSEQAUD audit checks the slot and sequence number for
 * each slot. Each check is recorded as an audit detail. Hidden entry fields hold the state that
 * the handlers share, and their names match the :name targets of the DSQL into clauses. The
 * load-confirm exit must run first, because it creates the audit and fills btoaud_id, which every
 * later command uses. Part entry then fetches bto_dlv_seq, which the part and unit exits require.
 * The Done key completes or marks the audit, and it and many error paths restart by clearing the
 * form and running a fresh BTO_SEQ_AUD.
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
import com.belberen.mtf.foundation.presentation.IInteractiveWidget;
import com.belberen.mtf.foundation.presentation.IWidgetActionValidator;
import com.belberen.wmd.WMDConstants;
import com.belberen.wmd.WMDErrors;

public class BtoSeqAud extends AFormLogic {

	/**
	 * Form-level handler; its onFormEntry decides which fields are shown and reset each time the
	 * form is entered.
	 */
	public IWidgetActionValidator actBtoSeqAud;
	public IFormSegment segDef;
	public IEntryField efAssetTyp;
	public IEntryField efBtoDlvSeq;
	public IEntryField efBtoSeqnum;
	public IWidgetActionValidator actBtoSeqnum;
	public IEntryField efBtoaudDtlSts;
	public IEntryField efBtoaudId;
	public IEntryField efBtoaudTyp;
	public IEntryField efContinueAudFlg;
	public IEntryField efEmptySlotFlg;
	/**
	 * Starts as the hidden focused_field entry. Each onFieldEntry handler then points it at the
	 * visible field just entered, and restart paths set it to null. Only the reference is used,
	 * never its text.
	 */
	public IEntryField efFocusedField;
	/**
	 * Receives result columns the form does not read, such as the first column of create bto audit
	 * and the first four columns of list orders for bto sequence load.
	 */
	public IEntryField efJunk;
	public IEntryField efLodnum;
	public IWidgetActionValidator actLodnum;
	public IEntryField efLodnumConfirm;
	public IWidgetActionValidator actLodnumConfirm;
	public IEntryField efOrdSeqnum;
	public IEntryField efParmList;
	public IEntryField efPckCmpFlg;
	public IEntryField efPrevForm;
	public IEntryField efPrtClientId;
	public IEntryField efPrtdsc;
	public IEntryField efPrtnum;
	public IWidgetActionValidator actPrtnum;
	/**
	 * Holds the marker "*", which setPrtnumIndicator shows only when the part number is longer
	 * than the part field's width.
	 */
	public IEntryField efPrtnumInd;
	public IEntryField efSlot;
	public IWidgetActionValidator actSlot;
	public IEntryField efStoloc;
	public IEntryField efTranSlot;
	public IEntryField efUnConsecutive;
	public IEntryField efUntqty;
	public IWidgetActionValidator actUntqty;
	public IEntryField efUomcod;
	public IWidgetActionValidator actUomcod;
	public IEntryField efWrkref;
	/**
	 * Set by every onFieldEntry handler and consumed once by onFormEntry, so focus is restored at
	 * most once per form entry.
	 */
	public boolean bFocusField;
	public ICommand cmdFkeyBack;
	public ICommand cmdFkeyDone;
	public ICommand cmdFkeyItmDtl;

	/**
	 * Constructor for the BtoSeqAud form
	 * @param _display
	 * @throws Exception
	 */
	public BtoSeqAud(IDisplay _display) throws Exception {
		// display and frmMain are not declared in this class, so they come from AFormLogic;
		// frmMain must be created before any segment or widget is added to it.
		super(_display);

		frmMain = display.createForm("BTO_SEQ_AUD");

		actBtoSeqAud = new BtoSeqAudActions();
		frmMain.addWidgetAction(actBtoSeqAud);
		segDef = frmMain.createSegment("segDef", false);
		// The hidden fields below carry state between handlers. Their names pair with :name
		// targets in the into clauses (parm_list excepted, which is built in code), and each
		// handler reads them after CMtfUtil.getResults. A rename must therefore change both the
		// field name and the DSQL text.
		efParmList = segDef.createEntryField("parm_list");
		efParmList.setVisible(false);

		// Holds the slot as used by the audit-detail commands, which can differ from the scanned
		// efSlot text after the asset_slot lookup in SlotActions.
		efTranSlot = segDef.createEntryField("tran_slot");
		efTranSlot.setVisible(false);

		// Filled by process bto metered audit; BTODTLPASS means the scanned part or quantity
		// matched the current delivery sequence.
		efBtoaudDtlSts = segDef.createEntryField("btoaud_dtl_sts");
		efBtoaudDtlSts.setVisible(false);

		efBtoDlvSeq = segDef.createEntryField("bto_dlv_seq");
		efBtoDlvSeq.setVisible(false);

		efEmptySlotFlg = segDef.createEntryField("empty_slot_flg");
		efEmptySlotFlg.setVisible(false);

		efJunk = segDef.createEntryField("junk");
		efJunk.setVisible(false);

		efOrdSeqnum = segDef.createEntryField("ord_seqnum");
		efOrdSeqnum.setVisible(false);

		efAssetTyp = segDef.createEntryField("asset_typ");
		efAssetTyp.setVisible(false);

		// Read at the end of the Done command: "0" restarts the form, and "1" leaves the current
		// audit on screen for the operator to continue.
		efContinueAudFlg = segDef.createEntryField("continue_aud_flg");
		efContinueAudFlg.setVisible(false);

		// Filled with the delivery sequence by the part-entry lookup; "1" triggers the
		// missing-sequence dialog there.
		efUnConsecutive = segDef.createEntryField("un_consecutive");
		efUnConsecutive.setVisible(false);

		efBtoaudId = segDef.createEntryField("btoaud_id");
		efBtoaudId.setVisible(false);

		efBtoaudTyp = segDef.createEntryField("btoaud_typ");
		efBtoaudTyp.setVisible(false);

		efPrevForm = segDef.createEntryField("prev_form");
		efPrevForm.setVisible(false);

		efPckCmpFlg = segDef.createEntryField("pck_cmp_flg");
		efPckCmpFlg.setVisible(false);

		efPrtClientId = segDef.createEntryField("prt_client_id");
		efPrtClientId.setVisible(false);

		efFocusedField = segDef.createEntryField("focused_field");
		efFocusedField.setVisible(false);

		efWrkref = segDef.createEntryField("wrkref");
		efWrkref.setVisible(false);

		frmMain.setTitle("ttlBtoSeqAudit");

		// Display only; in directed mode the lodnum exit query fills it through its into :stoloc
		// target.
		efStoloc = segDef.createEntryField("stoloc", "LblStoloc");
		efStoloc.setEnabled(false);
		efStoloc.setVisible(true);
		efStoloc.setEntryRequired(false);

		// In directed mode onFormEntry disables this field, and the confirm exit requires both
		// load numbers to match. Otherwise onFormEntry hides it and only the confirm field is
		// used.
		efLodnum = segDef.createEntryField("lodnum", "LblLodnum");
		efLodnum.setEnabled(true);
		efLodnum.setVisible(true);
		efLodnum.setEntryRequired(true);
		actLodnum = new LodnumActions();
		efLodnum.addWidgetAction(actLodnum);

		// The confirm exit is where the audit is created and the metered or sequence layout is
		// chosen; after that it disables itself until the form restarts.
		efLodnumConfirm = segDef.createEntryField("lodnum_confirm", "LblLodnumConfirm");
		efLodnumConfirm.setEnabled(true);
		efLodnumConfirm.setVisible(true);
		efLodnumConfirm.setEntryRequired(true);
		actLodnumConfirm = new LodnumConfirmActions();
		efLodnumConfirm.addWidgetAction(actLodnumConfirm);

		// Part, quantity and unit are used only by BTOMETAUD audits, while slot and sequence
		// number are used only by BTOSEQAUD audits. The load-confirm exit hides whichever group
		// does not apply.
		efPrtnum = segDef.createEntryField("prtnum", "LblPrtnum");
		efPrtnum.setEnabled(true);
		efPrtnum.setVisible(true);
		efPrtnum.setEntryRequired(true);
		actPrtnum = new PrtnumActions();
		efPrtnum.addWidgetAction(actPrtnum);

		efSlot = segDef.createEntryField("slot", "LblSlot");
		efSlot.setEnabled(true);
		efSlot.setVisible(true);
		efSlot.setEntryRequired(true);
		actSlot = new SlotActions();
		efSlot.addWidgetAction(actSlot);

		efPrtdsc = segDef.createEntryField("prtdsc");
		efPrtdsc.setEnabled(false);
		efPrtdsc.setVisible(true);
		efPrtdsc.setEntryRequired(false);

		efBtoSeqnum = segDef.createEntryField("bto_seqnum", "LblBtoSeqnum");
		efBtoSeqnum.setEnabled(true);
		efBtoSeqnum.setVisible(true);
		efBtoSeqnum.setEntryRequired(true);
		actBtoSeqnum = new BtoSeqnumActions();
		efBtoSeqnum.addWidgetAction(actBtoSeqnum);

		efUntqty = segDef.createEntryField("untqty", "LblUntqty");
		efUntqty.setEnabled(true);
		efUntqty.setVisible(true);
		efUntqty.setEntryRequired(true);
		actUntqty = new UntqtyActions();
		efUntqty.addWidgetAction(actUntqty);

		// Starts optional. The metered layout makes it required, and the part and quantity exits
		// make it optional again after loading a default unit.
		efUomcod = segDef.createEntryField("uomcod");
		efUomcod.setEnabled(true);
		efUomcod.setVisible(true);
		efUomcod.setEntryRequired(false);
		actUomcod = new UomcodActions();
		efUomcod.addWidgetAction(actUomcod);

		bFocusField = false;

		// Created hidden with "*". Every clearForm call in this class is followed by setting "*"
		// again.
		efPrtnumInd = segDef.createEntryField("PrtnumInd");
		efPrtnumInd.setEnabled(false);
		efPrtnumInd.setVisible(false);
		efPrtnumInd.setText("*");

		// The three commands are created hidden and bound to function keys. Their handlers are the
		// inner ACommand classes below.
		cmdFkeyItmDtl = new FkeyItmDtlCommand();
		cmdFkeyItmDtl.setVisible(false);
		frmMain.bind(cmdFkeyItmDtl);
		cmdFkeyItmDtl.bind(WMDConstants.VK_FKEY_ITMDTL);

		cmdFkeyDone = new FkeyDoneCommand();
		cmdFkeyDone.setVisible(false);
		frmMain.bind(cmdFkeyDone);
		cmdFkeyDone.bind(WMDConstants.VK_FKEY_DONE);

		// The default cancel command is unbound so that the back key goes only through
		// FkeyBackCommand, which clears the form before leaving.
		frmMain.unbind(frmMain.getCancelCommand());
		cmdFkeyBack = new FkeyBackCommand();
		cmdFkeyBack.setVisible(false);
		frmMain.bind(cmdFkeyBack);
		cmdFkeyBack.bind(MtfConstants.VK_FKEY_BACK);
	}

	/**
	 * run
	 */
	@Override
	public void run() throws XInvalidState, XInvalidRequest, XInvalidArg, XFailedRequest,
			XFormAlreadyOnStack {
		// All work happens in the widget actions and commands registered in the constructor, which
		// interact calls as the operator moves through the form.
		frmMain.interact();
	}

	private class FkeyBackCommand extends ACommand  {
		private static final long serialVersionUID = 0L;

		public FkeyBackCommand() {
	        super("cmdFkeyBack", "FkeyBack", "lblFkeyBack", '1');
        }

	    @Override
		public void execute(IContainer _container) throws XFormAlreadyOnStack {
	    	// Clears entered data and restores the indicator marker before returning to the
	    	// previous form.
	    	frmMain.clearForm();
			efPrtnumInd.setText("*");
			frmMain.formBack();
	    }

    }

	private class FkeyDoneCommand extends ACommand  {
		private static final long serialVersionUID = 0L;

		public FkeyDoneCommand() {
	        super("cmdFkeyDone", "FkeyDone", "lblFkeyDone", '6');
        }

		@Override
		public void execute(IContainer _container) throws NullPointerException,
		        ClassNotFoundException,
		        XFormAlreadyOnStack,
		        XInvalidState,
		        XInvalidRequest,
		        XInvalidArg,
		        XFailedRequest,
		        MocaException
		{
			AFormLogic newFrm = null;
			int retStatus = 0;

			// Starts as "0" (restart the form at the end); the branches below set "1" only when
			// the operator chooses to keep auditing.
			efContinueAudFlg.setText("0");

			// Decides by two values: whether a load was confirmed, and the pck_cmp_flg the confirm
			// exit fetched. An unfinished pick marks the audit BTOAUDINCMP. A finished pick
			// completes the audit if one exists. With no load, or no audit id, the operator is
			// asked whether to leave.
			if (CMtfUtil.length(efLodnumConfirm) == 1) {
				// The operator was already warned on the confirm field, and this branch still
				// records the audit as incomplete before restarting.
				if (CMtfUtil.verify(efPckCmpFlg.getText(), "1") == 0) {
					frmMain.promptMessageAnyKey("errPickingIncompleteForLoad");
					try {
						retStatus = 0;
						session.executeDSQL(
								"change bto audit " +
								"where btoaud_id = '" + escapeQuotes(efBtoaudId.getText()) + "' " +
								"and lodnum = '" + escapeQuotes(efLodnumConfirm.getText()) + "' " +
								"and btoaud_sts = 'BTOAUDINCMP'");
					}
					catch (MocaException e) {
						// Server failures are turned into a status code instead of propagating, so
						// the message can be shown and the flow can go on; every DSQL call in this
						// class uses this catch-and-record pattern.
						retStatus = e.getErrorCode();
					}
					if (retStatus != 0) {
						frmMain.displayErrorMessage();
					}
					frmMain.clearForm();
					efPrtnumInd.setText("*");
					// Dropping the reference makes the focus restore in onFormEntry skip, so the
					// fresh form starts on its first field.
					efFocusedField = null;
					newFrm = display.createFormLogic("BTO_SEQ_AUD");
					newFrm.run();
				} else if (CMtfUtil.verify(efPckCmpFlg.getText(), "1") == 1) {
					// An audit id exists only after the confirm exit's create bto audit succeeded;
					// complete bto audit reports the outcome through the error codes tested below.
					if (CMtfUtil.length(efBtoaudId) == 1) {
						try {
							retStatus = 0;
							session.executeDSQL("complete bto audit " +
									"where btoaud_id = '" + escapeQuotes(efBtoaudId.getText()) + "' " +
									"and lodnum = '" + escapeQuotes(efLodnumConfirm.getText()) + "' " +
									"and wh_id = '" + escapeQuotes(display.getVariable("global.wh_id")) + "'");
						}
						catch (MocaException e) {
							retStatus = e.getErrorCode();
						}
						// On a prompt answer of 1 the audit is stored as BTOAUDINCMP. Any other
						// answer sets the continue flag, so the form is not restarted and scanning
						// can resume.
						if (retStatus == WMDErrors.eINT_NOT_ALL_SLOT_SCANNED) {
							if (frmMain.promptMessageYN("dlgAuditIncomplete") == 1) {
								try {
									retStatus = 0;
									session.executeDSQL("change bto audit " +
											"where btoaud_id = '" + escapeQuotes(efBtoaudId.getText()) + "' " +
											"and lodnum = '" + escapeQuotes(efLodnumConfirm.getText()) + "' " +
											"and btoaud_sts = 'BTOAUDINCMP'");
								}
								catch (MocaException e) {
									retStatus = e.getErrorCode();
								}
								if (retStatus != 0) {
									frmMain.displayErrorMessage();
								}
							} else {
								efContinueAudFlg.setText("1");
							}
						}
						else if (retStatus == WMDErrors.eINT_MISSING_PARTS) {
							if (frmMain.promptMessageYN("dlgAuditIncomplete") == 1) {
								try {
									retStatus = 0;
									session.executeDSQL("change bto audit " +
											"where btoaud_id = '" + escapeQuotes(efBtoaudId.getText()) + "' " +
											"and lodnum = '" + escapeQuotes(efLodnumConfirm.getText()) + "' " +
											"and btoaud_sts = 'BTOAUDINCMP'");
								}
								catch (MocaException e) {
									retStatus = e.getErrorCode();
								}
								if (retStatus != 0) {
									frmMain.displayErrorMessage();
								}
							} else {
								efContinueAudFlg.setText("1");
							}
						}
						else if (retStatus == WMDErrors.eINT_BTO_AUDIT_FAILED) {
							frmMain.promptMessageAnyKey("errBtoAudFailed");
							try {
								retStatus = 0;
								session.executeDSQL("change bto audit " +
										"where btoaud_id = '" + escapeQuotes(efBtoaudId.getText()) + "' " +
										"and lodnum = '" + escapeQuotes(efLodnumConfirm.getText()) + "' " +
										"and btoaud_sts = 'BTOAUDFAILED'");
							}
							catch (MocaException e) {
								retStatus = e.getErrorCode();
							}
							if (retStatus != 0) {
								frmMain.displayErrorMessage();
							}
						}
						else if (retStatus == 0) {
							frmMain.promptMessageAnyKey("stsAuditCompleted");
							frmMain.clearForm();
							efPrtnumInd.setText("*");
							efFocusedField = null;
							newFrm = display.createFormLogic("BTO_SEQ_AUD");
							newFrm.run();
						}
						// Runs after every outcome of the complete call. It passes the exit point
						// and the load number to GET_SERVICES.
						display.setVariable("GET_SERVICES.exitpnt_typ", "SERVICE-OUTBOUND");
						display.setVariable("GET_SERVICES.exitpnt", "BTOAUDCOMP");
						display.setVariable("GET_SERVICES.invtid", efLodnumConfirm.getText());
						newFrm = display.createFormLogic("GET_SERVICES", MtfConstants.EFlow.SHOW_FORM);
						newFrm.run();
					} else if (CMtfUtil.length(efBtoaudId) == 0) {
						if (frmMain.promptMessageYN("dlgAuditIncomplete") == 0) {
							efContinueAudFlg.setText("1");
						}
					}
				}
			} else if (CMtfUtil.length(efLodnumConfirm) == 0) {
				if (frmMain.promptMessageYN("dlgAuditIncomplete") == 0) {
					efContinueAudFlg.setText("1");
				}
			}
			// Every path that left the flag at "0" ends with a cleared form and a new BTO_SEQ_AUD
			// run.
			if (CMtfUtil.verify(efContinueAudFlg.getText(), "0") == 1) {
				frmMain.clearForm();
				efPrtnumInd.setText("*");
				efFocusedField = null;
				newFrm = display.createFormLogic("BTO_SEQ_AUD");
				newFrm.run();
			}
		}

	}

	private class FkeyItmDtlCommand extends ACommand {

		private static final long serialVersionUID = 0L;

		public FkeyItmDtlCommand() {
	        super("cmdFkeyItmDtl", "FkeyItmDtl", "lblFkeyItmDtl", '2');
        }

	    @Override
	    public void execute(IContainer _container) throws NullPointerException,
	            ClassNotFoundException,
	            XFormAlreadyOnStack,
	            XInvalidState,
	            XInvalidRequest,
	            XInvalidArg,
	            XFailedRequest,
	            MocaException
	    {
	    	// The item-detail form gets the current part, client and description through display
	    	// variables, all set before run is called.
	    	AFormLogic newForm = display.createFormLogic("ITEM_DETAIL");
			display.setVariable("ITEM_DETAIL.prt_num", efPrtnum.getText());
			display.setVariable("ITEM_DETAIL.prt_client_id", efPrtClientId.getText());
			display.setVariable("ITEM_DETAIL.prt_desc", efPrtdsc.getText());
			newForm.run();
	    }

    }

	/*
	 * Form action
	 */
	private class BtoSeqAudActions extends CWidgetActionAdapter {
		@Override
		public boolean onFormEntry(IForm _frm) throws Exception {
			// Directed mode shows the location and the expected load read-only. Outside directed
			// mode both are hidden, and the load is entered only in the confirm field.
			if (CMtfUtil.verify(display.getVariable("global.directed_mode"), "Y") == 1) {
				efStoloc.setEnabled(false);
				efStoloc.setVisible(true);
				efStoloc.setEntryRequired(false);
				efLodnum.setEnabled(false);
				efLodnum.setVisible(true);
				efLodnum.setEntryRequired(false);
			} else if (CMtfUtil.verify(display.getVariable("global.directed_mode"), "Y") == 0) {
				efStoloc.setVisible(false);
				efLodnum.setVisible(false);
			}

			// Entries from any form other than TOOLS_MENU start with every audit-detail field
			// hidden; the load-confirm exit later shows the group that fits the audit type.
			if (CMtfUtil.verify(efPrevForm.getText(), "TOOLS_MENU") == 0) {
				efSlot.setVisible(false);
				efBtoSeqnum.setVisible(false);
				efPrtnum.setVisible(false);
				efPrtnumInd.setVisible(false);
				efUntqty.setVisible(false);
				efUomcod.setVisible(false);
			}

			// Same condition as above: resets all audit inputs and the delivery sequence, and
			// reopens the confirm field, which its own exit disables.
			if (CMtfUtil.verify(efPrevForm.getText(), "TOOLS_MENU") == 0) {
				efLodnumConfirm.clear();
				efSlot.clear();
				efBtoSeqnum.clear();
				efPrtnum.clear();
				efPrtdsc.clear();
				efUntqty.clear();
				efUomcod.clear();
				efBtoDlvSeq.clear();
				efLodnumConfirm.setEnabled(true);
				efLodnumConfirm.setVisible(true);
				efLodnumConfirm.setEntryRequired(true);
				// Re-enabled here because the confirm exit disables the back key while a load is
				// being validated.
				cmdFkeyBack.setEnabled(true);
			}

			// Restores focus to the last field entered, once per form entry. Each field's
			// onFieldEntry sets the flag and the field; a finished audit clears the field.
			if (bFocusField && efFocusedField != null) {
				bFocusField = false;
				efFocusedField.setFocus();
			}
			return true;
		}

		@Override
		public boolean onFormExit(IForm _frm) throws Exception {
			return false;
		}
	}

	private class LodnumActions extends CWidgetActionAdapter {
		@Override
		public boolean onFieldEntry(IInteractiveWidget _ef) throws Exception {
			// Like each onFieldEntry in this class, records this widget for the one-time focus
			// restore in onFormEntry.
			bFocusField = true;
			efFocusedField = efLodnum;

			return true;
		}

		@Override
		public boolean onFieldExit(IInteractiveWidget _ef) throws Exception {
			// rs only shows whether executeDSQL returned. The fields named in the into clause are
			// read after CMtfUtil.getResults, and rs is then refreshed from the session's global
			// results.
			MocaResults rs = session.getGlobalMocaResults();
			int retStatus = 0;

			try {
				rs = null;
				retStatus = 0;
				// Matches the scan against either lodnum or loducc, so either label on the load is
				// accepted; it supplies stoloc and the asset_typ that SlotActions needs.
				rs = session.executeDSQL(
						"[select stoloc, asset_typ " +
						"into :stoloc, :asset_typ " +
						"from invlod " +
						"where lodnum = '" + escapeQuotes(efLodnum.getText()) + "' " +
						"or loducc = '" + escapeQuotes(efLodnum.getText()) + "']");
			}
			catch (MocaException e) {
				retStatus = e.getErrorCode();
			}
			if (retStatus == 0) {
				if (rs != null && retStatus == 0) {
					retStatus = CMtfUtil.getResults(display);
					rs = session.getGlobalMocaResults();
				}
			} else {
				// -1403: no rows found
				if (retStatus == WMDErrors.eDB_NO_ROWS_AFFECTED) {
					display.beep();
					frmMain.promptMessageAnyKey("errInvalidLodnum");
					efStoloc.clear();
					efLodnum.clear();
					return CMtfUtil.reenter("");
				}
				// Other errors are shown, but the field is still accepted.
				if (retStatus != 0) {
					frmMain.displayErrorMessage();
				}
			}
			return true;
		}
	}

	private class LodnumConfirmActions extends CWidgetActionAdapter {

		@Override
		public boolean onFieldEntry(IInteractiveWidget _ef) throws Exception {
			// Cleared so that the flag checked below, and later by the Done key, comes only from
			// this load's picking check; if that check fails, the flag stays empty and counts as
			// not "1".
			efPckCmpFlg.clear();
			bFocusField = true;
			efFocusedField = efLodnumConfirm;

			return true;
		}

		@Override
		public boolean onFieldExit(IInteractiveWidget _ef) throws Exception {
			AFormLogic newFrm = null;
			MocaResults rs = session.getGlobalMocaResults();
			int retStatus = 0;

			// Back stays disabled while the load is validated and the audit is created; each path
			// that makes the operator re-enter the field enables it again.
			cmdFkeyBack.setEnabled(false);
			try {
				rs = null;
				retStatus = 0;
				// Sets pck_cmp_flg. If the call fails, the prompt below is skipped and validation
				// continues.
				rs = session.executeDSQL(
						"validate rf sequence load picking complete " +
						"into :pck_cmp_flg " +
						"where lodnum = '" + escapeQuotes(efLodnumConfirm.getText()) + "'");
			}
			catch (MocaException e) {
				retStatus = e.getErrorCode();
			}
			if (retStatus == 0) {
				if (rs != null && retStatus == 0) {
					retStatus = CMtfUtil.getResults(display);
					rs = session.getGlobalMocaResults();
				}
				if (CMtfUtil.verify(efPckCmpFlg.getText(), "1") == 0) {
					// An answer of 0 rejects the load. An answer of 1 proceeds even though picking
					// is unfinished, and the Done key later handles that case.
					if (frmMain.promptMessageYN("dlgPickingIncompleteForLoad") == 0) {
						cmdFkeyBack.setEnabled(true);
						efLodnumConfirm.clear();
						return CMtfUtil.reenter("");
					}
				}
			}

			// In directed mode the confirmed load must equal the load shown in efLodnum. For
			// example, a confirmed "L2" against "L1" beeps and clears only the confirm field.
			if (CMtfUtil.verify(display.getVariable("global.directed_mode"), "Y") == 1) {
				if (CMtfUtil.verify(efLodnumConfirm.getText(), efLodnum.getText()) == 0) {
					cmdFkeyBack.setEnabled(true);
					display.beep();
					frmMain.promptMessageAnyKey("errInvalidLodnum");
					efLodnumConfirm.clear();
					return CMtfUtil.reenter("");
				}
			}

			try {
				rs = null;
				retStatus = 0;
				// A status of 0 means at least one completed (BTOAUDCMP) audit exists for this
				// load; a no-rows error or any other error falls through to auditing.
				rs = session.executeDSQL(
						"list bto audits " +
						"where lodnum = '" + escapeQuotes(efLodnumConfirm.getText()) + "' " +
						"and btoaud_sts = 'BTOAUDCMP'");
			}
			catch (MocaException e) {
				retStatus = e.getErrorCode();
			}
			if (retStatus == 0) {
				frmMain.promptMessageAnyKey("errAuditedLod");
				if (CMtfUtil.verify(display.getVariable("global.directed_mode"), "Y") == 1) {
					// Directed mode leaves for the form named in INIT_POLICIES.prvfrm instead of
					// asking for another load.
					newFrm = display.createFormLogic(display.getVariable("INIT_POLICIES.prvfrm"));
					newFrm.run();
				} else if (CMtfUtil.verify(display.getVariable("global.directed_mode"), "Y") == 0) {
					cmdFkeyBack.setEnabled(true);
					efLodnumConfirm.clear();
					return CMtfUtil.reenter("");
				}
			}

			try {
				rs = null;
				retStatus = 0;
				// The audit type chosen here decides the screen layout and the type of audit
				// created below.
				rs = session.executeDSQL(
						"get bto audit type " +
						"into :btoaud_typ " +
						"where lodnum = '" + escapeQuotes(efLodnumConfirm.getText()) + "'");
			}
			catch (MocaException e) {
				retStatus = e.getErrorCode();
			}
			if (retStatus == 0) {
				if (rs != null && retStatus == 0) {
					retStatus = CMtfUtil.getResults(display);
					rs = session.getGlobalMocaResults();
				}
				// Metered layout: part, quantity and unit are required, and slot and sequence
				// fields are hidden.
				if (CMtfUtil.verify(efBtoaudTyp.getText(), "BTOMETAUD") == 1) {
					efPrtnum.setEnabled(true);
					efPrtnum.setVisible(true);
					setPrtnumIndicator();
					efPrtnum.setEntryRequired(true);
					efUntqty.setEnabled(true);
					efUntqty.setVisible(true);
					efUntqty.setEntryRequired(true);
					efUomcod.setEnabled(true);
					efUomcod.setVisible(true);
					efUomcod.setEntryRequired(true);
					efSlot.setVisible(false);
					efBtoSeqnum.setVisible(false);
				} else if (CMtfUtil.verify(efBtoaudTyp.getText(), "BTOMETAUD") == 0) {
					efPrtnum.setVisible(false);
					efPrtnumInd.setVisible(false);
					efUntqty.setVisible(false);
					efUomcod.setVisible(false);
					efSlot.setEnabled(true);
					efSlot.setVisible(true);
					efSlot.setEntryRequired(true);
					efBtoSeqnum.setEnabled(true);
					efBtoSeqnum.setVisible(true);
					efBtoSeqnum.setEntryRequired(true);
					// Outside directed mode the lodnum exit never ran, so asset_typ is fetched
					// here. SlotActions needs it to translate slot codes.
					if (CMtfUtil.verify(display.getVariable("global.directed_mode"), "Y") == 0) {
						try {
							rs = null;
							retStatus = 0;
							rs = session.executeDSQL(
									"[select asset_typ " +
									"into :asset_typ " +
									"from invlod " +
									"where lodnum = '" + escapeQuotes(efLodnumConfirm.getText()) + "' " +
									"or loducc = '" + escapeQuotes(efLodnumConfirm.getText()) + "']");
						}
						catch (MocaException e) {
							retStatus = e.getErrorCode();
						}
						if (retStatus == 0) {
							if (rs != null && retStatus == 0) {
								retStatus = CMtfUtil.getResults(display);
								rs = session.getGlobalMocaResults();
							}
						} else {
							if (retStatus == WMDErrors.eDB_NO_ROWS_AFFECTED) {
								cmdFkeyBack.setEnabled(true);
								display.beep();
								frmMain.promptMessageAnyKey("errInvalidLodnum");
								efLodnumConfirm.clear();
								return CMtfUtil.reenter("");
							}
							if (retStatus != 0) {
								frmMain.displayErrorMessage();
							}
						}
					}
				}
			} else if (retStatus != 0) {
				frmMain.displayErrorMessage();
				newFrm = display.createFormLogic("BTO_SEQ_AUD");
				newFrm.run();
			}

			// Cleared before the create call so that a failed create cannot leave a previous
			// audit's id for later commands.
			efBtoaudId.clear();
			if (CMtfUtil.verify(efBtoaudTyp.getText(), "BTOMETAUD") == 1) {
				try {
					rs = null;
					retStatus = 0;
					// The second result column fills btoaud_id, which every later audit command
					// and the Done key use.
					rs = session.executeDSQL(
							"create bto audit " +
							"into :junk, :btoaud_id " +
							"where lodnum = '" + escapeQuotes(efLodnumConfirm.getText()) + "' " +
							"and btoaud_typ = 'BTOMETAUD'");
				}
				catch (MocaException e) {
					retStatus = e.getErrorCode();
				}
				if (retStatus == 0) {
					if (rs != null && retStatus == 0) {
						retStatus = CMtfUtil.getResults(display);
						rs = session.getGlobalMocaResults();
					}
				} else if (retStatus != 0) {
					frmMain.displayErrorMessage();
					newFrm = display.createFormLogic("BTO_SEQ_AUD");
					newFrm.run();
				}
				// Clears part and quantity so that the first part for this audit starts empty.
				efPrtnum.clear();
				efUntqty.clear();
			} else if (CMtfUtil.verify(efBtoaudTyp.getText(), "BTOMETAUD") == 0) {
				try {
					rs = null;
					retStatus = 0;
					rs = session.executeDSQL(
							"create bto audit " +
							"into :junk, :btoaud_id " +
							"where lodnum = '" + escapeQuotes(efLodnumConfirm.getText()) + "' " +
							"and btoaud_typ = 'BTOSEQAUD'");
				}
				catch (MocaException e) {
					retStatus = e.getErrorCode();
				}
				if (retStatus == 0) {
					if (rs != null && retStatus == 0) {
						retStatus = CMtfUtil.getResults(display);
						rs = session.getGlobalMocaResults();
					}
				} else if (retStatus != 0) {
					frmMain.displayErrorMessage();
					newFrm = display.createFormLogic("BTO_SEQ_AUD");
					newFrm.run();
				}
				// Clears the slot so that the first slot for this audit starts empty.
				efSlot.clear();
			}
			// Locks the confirmed load for the rest of the audit; it is reopened only by
			// onFormEntry or a restart.
			efLodnumConfirm.setEnabled(false);
			efLodnumConfirm.setVisible(true);
			efLodnumConfirm.setEntryRequired(false);
			return true;
		}
	}

	private class PrtnumActions extends CWidgetActionAdapter {

		@Override
        public boolean onFieldEntry(IInteractiveWidget _ef) throws Exception {
			AFormLogic newFrm = null;
			MocaResults rs = session.getGlobalMocaResults();
			int retStatus = 0;

			bFocusField = true;
			efFocusedField = efPrtnum;

			// Clears part, description, quantity and unit on every entry unless the form came from
			// TOOLS_MENU.
			if (CMtfUtil.verify(efPrevForm.getText(), "TOOLS_MENU") == 0) {
				efPrtnum.clear();
				efPrtdsc.clear();
				efUntqty.clear();
				efUomcod.clear();
			}

			// Defaults to "0" so that the flag value from the previous part cannot trigger the
			// missing-sequence dialog if the lookup leaves it unset.
			efUnConsecutive.setText("0");
			try {
				rs = null;
				retStatus = 0;
				// Fetches the next delivery sequence to audit for this load and audit, and whether
				// it is out of order.
				rs = session.executeDSQL(
						"get delivery sequence for metered audit " +
						"into :bto_dlv_seq, :un_consecutive " +
						"where lodnum = '" + escapeQuotes(efLodnumConfirm.getText()) + "' " +
						"and btoaud_id = '" + escapeQuotes(efBtoaudId.getText()) + "'");
			}
			catch (MocaException e) {
				retStatus = e.getErrorCode();
			}
			if (retStatus != 0) {
				frmMain.displayErrorMessage();
			} else if (retStatus == 0) {
				if (rs != null && retStatus == 0) {
					retStatus = CMtfUtil.getResults(display);
					rs = session.getGlobalMocaResults();
				}

				// The parameter list is built as "BTO_DLV_SEQ=" followed by the sequence; a
				// sequence of 7 gives "BTO_DLV_SEQ=7" for the message text.
				if (CMtfUtil.verify(efUnConsecutive.getText(), "1") == 1) {
					efParmList.setText("BTO_DLV_SEQ=");
					efParmList.setText(efParmList.getText() + efBtoDlvSeq.getText());
					frmMain.promptMessageWParms("dlgSeqMissingToContinue", efParmList.getText());
					// On 1, a BTODTLPASS detail is recorded for the sequence and the field is
					// re-entered. Otherwise a BTODTLFAIL detail is recorded and the form restarts.
					if (frmMain.promptMessageYN("dlgOkToContinueAudit") == 1) {
						try {
							rs = null;
							retStatus = 0;
							rs = session.executeDSQL(
									" create bto audit detail " +
									" where btoaud_id = '" + escapeQuotes(efBtoaudId.getText()) + "'" +
									"    and bto_dlv_seq = '" + escapeQuotes(efBtoDlvSeq.getText()) + "' " +
									"    and lodnum = '" + escapeQuotes(efLodnumConfirm.getText()) + "' " +
									"    and btoaud_dtl_sts = '" + "BTODTLPASS" + "' ");
						}
						catch (MocaException e) {
							retStatus = e.getErrorCode();
						}
						if (retStatus != 0) {
							frmMain.displayErrorMessage();
						}
						return CMtfUtil.reenter("");
					}
					try {
						rs = null;
						retStatus = 0;
						rs = session.executeDSQL(
								" create bto audit detail " +
								" where btoaud_id = '" + escapeQuotes(efBtoaudId.getText()) + "' " +
								"    and bto_dlv_seq = '" + escapeQuotes(efBtoDlvSeq.getText()) + "' " +
								"    and lodnum = '" + escapeQuotes(efLodnumConfirm.getText()) + "' " +
								"    and btoaud_dtl_sts = '" + "BTODTLFAIL" + "' ");
					}
					catch (MocaException e) {
						retStatus = e.getErrorCode();
					}
					if (retStatus != 0) {
						frmMain.displayErrorMessage();
					}
					frmMain.clearForm();
					efPrtnumInd.setText("*");
					efFocusedField = null;
					newFrm = display.createFormLogic("BTO_SEQ_AUD");
					newFrm.run();
				}
			}

			return true;
		}

		@Override
		public boolean onFieldExit(IInteractiveWidget _ef) throws Exception {
			AFormLogic newFrm = null;
			MocaResults rs = session.getGlobalMocaResults();
			int retStatus = 0;

			// bto_dlv_seq comes from the part-entry lookup. If it is empty the form restarts, and
			// an empty part number does nothing.
			if (CMtfUtil.length(efBtoDlvSeq) == 1) {
				if (CMtfUtil.length(efPrtnum) == 1) {
					try {
						rs = null;
						retStatus = 0;
						rs = session.executeDSQL(
								"process bto metered audit " +
								"into :btoaud_dtl_sts " +
								"where btoaud_id = '" + escapeQuotes(efBtoaudId.getText()) + "' " +
								"and lodnum = '" + escapeQuotes(efLodnumConfirm.getText()) + "' " +
								"and bto_dlv_seq = '" + escapeQuotes(efBtoDlvSeq.getText()) + "' " +
								"and prtnum = '" + escapeQuotes(efPrtnum.getText()) + "'");
					}
					catch (MocaException e) {
						retStatus = e.getErrorCode();
					}
					// A server error discards the part and asks for it again.
					if (retStatus != 0) {
						frmMain.displayErrorMessage();
						efPrtnum.clear();
						return CMtfUtil.reenter("");
					} else if (retStatus == 0) {
						if (rs != null && retStatus == 0) {
							retStatus = CMtfUtil.getResults(display);
							rs = session.getGlobalMocaResults();
						}
						// BTODTLPASS moves the operator on to the quantity. Any other status shows
						// which delivery sequence the part does not belong to, then clears the
						// part for a rescan.
						if (CMtfUtil.verify(efBtoaudDtlSts.getText(), "BTODTLPASS") == 1) {
							efUntqty.setFocus();
						} else if (CMtfUtil.verify(efBtoaudDtlSts.getText(), "BTODTLPASS") == 0) {
							efParmList.setText("BTO_DLV_SEQ=");
							efParmList.setText(efParmList.getText() + efBtoDlvSeq.getText());
							frmMain.promptMessageWParms("errInvPrtnumForBtoDlvSeq", efParmList.getText());
							efPrtnum.clear();
							return CMtfUtil.reenter("");
						}
					}

					// Cleared first so that a join with no rows cannot leave the previous part's
					// work reference and client, which feed the description and unit lookups
					// below.
					efWrkref.clear();
					efPrtClientId.clear();
					try {
						rs = null;
						retStatus = 0;
						// Follows load to subload to detail to pick work, keeping only the pick
						// for this part and delivery sequence, to get the work reference and part
						// client.
						rs = session.executeDSQL(
								"[select pckwrk_view.wrkref, " +
								"       pckwrk_view.prt_client_id " +
								"  into :wrkref, " +
								"       :prt_client_id " +
								"  from invlod " +
								"  join invsub " +
								"    on invlod.lodnum = invsub.lodnum " +
								"  join invdtl " +
								"    on invsub.subnum = invdtl.subnum " +
								"  join pckwrk_view " +
								"    on invdtl.wrkref = pckwrk_view.wrkref " +
								" where invlod.lodnum = '" + escapeQuotes(efLodnumConfirm.getText()) + "' " +
								"   and pckwrk_view.prtnum = '" + escapeQuotes(efPrtnum.getText()) + "' " +
								"   and pckwrk_view.bto_dlv_seq='" + escapeQuotes(efBtoDlvSeq.getText()) + "']");
					}
					catch (MocaException e) {
						retStatus = e.getErrorCode();
					}
					if (retStatus == 0) {
						if (rs != null && retStatus == 0) {
							retStatus = CMtfUtil.getResults(display);
							rs = session.getGlobalMocaResults();
						}
						try {
							rs = null;
							retStatus = 0;
							// The description is fetched only when the pick lookup succeeded; a
							// failure here makes the operator re-enter the part.
							rs = session.executeDSQL(
									"get rf part description " +
									"into :prtdsc " +
									"where prtnum = '" + escapeQuotes(efPrtnum.getText()) + "' " +
									"and prt_client_id = '" + escapeQuotes(efPrtClientId.getText()) + "' " +
									"and wh_id = '" + escapeQuotes(display.getVariable("global.wh_id")) + "'");
						}
						catch (MocaException e) {
							retStatus = e.getErrorCode();
						}
						if (retStatus != 0) {
							frmMain.displayErrorMessage();
							return CMtfUtil.reenter("");
						}
						if (rs != null && retStatus == 0) {
							retStatus = CMtfUtil.getResults(display);
							rs = session.getGlobalMocaResults();
						}
						
					}
					try {
						rs = null;
						retStatus = 0;
						// Default unit for the pick's work reference; uomcod is filled from the
						// second result column.
						rs = session.executeDSQL(
								"get default uom for metered audit "+
								"into :junk, :uomcod " +
								"where wrkref = '" + escapeQuotes(efWrkref.getText()) + "' "+
								"and btoaud_id = '" + escapeQuotes(efBtoaudId.getText()) + "' ");
					}
					catch (MocaException e) {
						retStatus = e.getErrorCode();
					}
					if (retStatus != 0) {
						frmMain.displayErrorMessage();
					} else if (retStatus == 0) {
						if (rs != null && retStatus == 0) {
							retStatus = CMtfUtil.getResults(display);
							rs = session.getGlobalMocaResults();
						}
					}
					
					// The unit stays editable but optional, and the quantity is cleared for fresh
					// entry.
					efUomcod.setEnabled(true);
					efUomcod.setVisible(true);
					efUomcod.setEntryRequired(false);
					efUntqty.clear();
				}
			} else if (CMtfUtil.length(efBtoDlvSeq) == 0) {
				frmMain.promptMessageAnyKey("errInvalidBtoDlvSeq");
				frmMain.clearForm();
				efPrtnumInd.setText("*");
				efFocusedField = null;
				newFrm = display.createFormLogic("BTO_SEQ_AUD");
				newFrm.run();
			}
			// Runs on every exit, so the "*" marker tracks the current length of the part number.
			setPrtnumIndicator();
			return true;
		}

	}

	private class SlotActions extends CWidgetActionAdapter {

		@Override
        public boolean onFieldEntry(IInteractiveWidget _ef) throws Exception {
			bFocusField = true;
			efFocusedField = efSlot;
			return true;
		}

		@Override
		public boolean onFieldExit(IInteractiveWidget _ef) throws Exception {
			MocaResults rs = session.getGlobalMocaResults();
			int retStatus = 0;

			// Defaults to the scanned text. The asset_slot lookup below replaces it only when the
			// load has an asset type.
			efTranSlot.setText(efSlot.getText());

			// A row with a slot_code matches only on that code, and a row without one matches on
			// the slot itself. So if a row has slot_code A1 and slot 3, scanning A1 matches it but
			// scanning 3 does not.
			if (CMtfUtil.length(efAssetTyp) == 1) {
				try {
					rs = null;
					retStatus = 0;
					rs = session.executeDSQL(
							"[select slot " +
							"into :tran_slot " +
							"from asset_slot " +
							"where asset_typ = '" + escapeQuotes(efAssetTyp.getText()) + "' " +
							"and ((slot_code = '" + escapeQuotes(efSlot.getText()) + "' " +
							"and slot_code is not null) " +
							"or (slot = '" + escapeQuotes(efSlot.getText()) + "' " +
							"and slot_code is null))]");
				}
				catch (MocaException e) {
					retStatus = e.getErrorCode();
				}
				if (retStatus == 0) {
					if (rs != null && retStatus == 0) {
						retStatus = CMtfUtil.getResults(display);
						rs = session.getGlobalMocaResults();
					}
				} else {
					// A no-rows status means the scanned code is not a slot of this asset type, so
					// the slot is rejected.
					if (retStatus == WMDErrors.eDB_NO_ROWS_AFFECTED) {
						display.beep();
						frmMain.promptMessageAnyKey("errInvalidSlot");
						efSlot.clear();
						return CMtfUtil.reenter("");
					}
					if (retStatus != 0) {
						frmMain.displayErrorMessage();
					}
				}
			}

			try {
				rs = null;
				retStatus = 0;
				// A status of 0 means a BTODTLPASS detail already exists for this slot in this
				// audit, so it is refused. No rows is the normal case, and any other error is
				// shown before going on.
				rs = session.executeDSQL(
						" list bto audit details  " +
						" where btoaud_id = '" + escapeQuotes(efBtoaudId.getText()) + "' " +
						"    and slot = '" + escapeQuotes(efTranSlot.getText()) + "' " +
						"    and btoaud_dtl_sts = '" + "BTODTLPASS" + "' ");
			}
			catch (MocaException e) {
				retStatus = e.getErrorCode();
			}
			if (retStatus == 0) {
				frmMain.promptMessageAnyKey("errAuditedSlot");
				efSlot.clear();
				return CMtfUtil.reenter("");
			} else if (retStatus != WMDErrors.eDB_NO_ROWS_AFFECTED) {
				frmMain.displayErrorMessage();
			}

			// Defaults to "0" so that a missing flag makes the sequence number required.
			efEmptySlotFlg.setText("0");
			try {
				rs = null;
				retStatus = 0;
				rs = session.executeDSQL(
						"validate bto slot for load " +
						"into :empty_slot_flg " +
						"where lodnum = '" + escapeQuotes(efLodnumConfirm.getText()) + "' " +
						"and slot = '" + escapeQuotes(efTranSlot.getText()) + "'");
			}
			catch (MocaException e) {
				retStatus = e.getErrorCode();
			}
			if (retStatus == 0) {
				if (rs != null && retStatus == 0) {
					retStatus = CMtfUtil.getResults(display);
					rs = session.getGlobalMocaResults();
				}
				// empty_slot_flg "1" makes the sequence number optional; any other value makes it
				// required.
				if (CMtfUtil.verify(efEmptySlotFlg.getText(), "1") == 0) {
					efBtoSeqnum.setEnabled(true);
					efBtoSeqnum.setVisible(true);
					efBtoSeqnum.setEntryRequired(true);
				} else if (CMtfUtil.verify(efEmptySlotFlg.getText(), "1") == 1) {
					efBtoSeqnum.setEnabled(true);
					efBtoSeqnum.setVisible(true);
					efBtoSeqnum.setEntryRequired(false);
				}
			} else {
				// The server rejects slots that do not belong to the load, and slots whose picking
				// is not complete. Other error codes fall through, and the slot is accepted.
				if (retStatus == WMDErrors.eINT_INVALID_LODNUM_SLOT) {
					display.beep();
					frmMain.promptMessageAnyKey("errInvalidSlot");
					efSlot.clear();
					return CMtfUtil.reenter("");
				} else if (retStatus == WMDErrors.eINT_PICKING_NOT_CMP_FOR_SLOT) {
					display.beep();
					frmMain.promptMessageAnyKey("errPickNotCmpForSlot");
					efSlot.clear();
					return CMtfUtil.reenter("");
				}
			}
			return true;
		}

	}

	private class BtoSeqnumActions extends CWidgetActionAdapter {
		@Override
		public boolean onFieldEntry(IInteractiveWidget _ef) throws Exception {
			bFocusField = true;
			efFocusedField = efBtoSeqnum;
			// Cleared on each entry so that every slot gets a fresh sequence scan.
			efBtoSeqnum.clear();

			return true;
		}

		@Override
		public boolean onFieldExit(IInteractiveWidget _ef) throws Exception {
			MocaResults rs = session.getGlobalMocaResults();
			int retStatus = 0;

			// Cleared so that a failed or empty order lookup does not compare the scan against the
			// previous slot's expected number.
			efOrdSeqnum.clear();
			try {
				rs = null;
				retStatus = 0;
				// Only the fifth result column is used; it gives the expected sequence number for
				// this load and slot.
				rs = session.executeDSQL(
						"list orders for bto sequence load " +
						"into :junk, :junk, :junk, :junk, :ord_seqnum " +
						"where lodnum = '" + escapeQuotes(efLodnumConfirm.getText()) + "' " +
						"and slot = '" + escapeQuotes(efTranSlot.getText()) + "'");
			}
			catch (MocaException e) {
				retStatus = e.getErrorCode();
			}
			if (retStatus == 0) {
				if (rs != null && retStatus == 0) {
					retStatus = CMtfUtil.getResults(display);
					rs = session.getGlobalMocaResults();
				}

				// A mismatch records a BTODTLFAIL detail with both numbers, then asks again. For
				// example, expected 12 and scanned 21 store exp_btoseqnum 12 and scanned_btoseqnum
				// 21.
				if (CMtfUtil.verify(efOrdSeqnum.getText(), efBtoSeqnum.getText()) == 0) {
					frmMain.promptMessageAnyKey("errInvalidBtoSeqnum");
					try {
						rs = null;
						retStatus = 0;
						rs = session.executeDSQL(
								" create bto audit detail  " +
								" where btoaud_id = '" + escapeQuotes(efBtoaudId.getText()) + "' " +
								"    and lodnum = '" + escapeQuotes(efLodnumConfirm.getText()) + "' " +
								"    and slot = '" + escapeQuotes(efTranSlot.getText()) + "' " +
								"    and exp_btoseqnum = '" + escapeQuotes(efOrdSeqnum.getText()) + "' " +
								"    and scanned_btoseqnum = '" + escapeQuotes(efBtoSeqnum.getText()) + "' " +
								"    and btoaud_dtl_sts = '" + "BTODTLFAIL" + "' ");
						}
					catch (MocaException e) {
						retStatus = e.getErrorCode();
					}
					if (retStatus != 0) {
						frmMain.displayErrorMessage();
					}
					return CMtfUtil.reenter("");
				}
			} else if (retStatus != 0) {
				frmMain.displayErrorMessage();
			}

			try {
				rs = null;
				retStatus = 0;
				// A match is recorded as BTODTLPASS, with the scanned number stored as both the
				// expected and the scanned value.
				rs = session.executeDSQL(
						" create bto audit detail  " +
						" where btoaud_id = '" + escapeQuotes(efBtoaudId.getText()) + "' " +
						"    and lodnum = '" + escapeQuotes(efLodnumConfirm.getText()) + "' " +
						"    and slot = '" + escapeQuotes(efTranSlot.getText()) + "' " +
						"    and exp_btoseqnum = '" + escapeQuotes(efBtoSeqnum.getText()) + "' " +
						"    and scanned_btoseqnum = '" + escapeQuotes(efBtoSeqnum.getText()) + "' " +
						"    and btoaud_dtl_sts = '" + "BTODTLPASS" + "' ");
			}
			catch (MocaException e) {
				retStatus = e.getErrorCode();
			}
			if (retStatus != 0) {
				frmMain.displayErrorMessage();
			}
			// Clears the slot and sequence and returns focus to the slot, so each slot is a
			// slot-then-sequence loop until Done.
			efBtoSeqnum.clear();
			efSlot.clear();
			efTranSlot.clear();
			efSlot.setFocus();
			return true;
		}
	}

	private class UntqtyActions extends CWidgetActionAdapter {

		@Override
        public boolean onFieldEntry(IInteractiveWidget _ef) throws Exception {
			bFocusField = true;
			efFocusedField = efUntqty;
			return true;
		}
	}

	private class UomcodActions extends CWidgetActionAdapter {

		@Override
        public boolean onFieldEntry(IInteractiveWidget _ef) throws Exception {
			bFocusField = true;
			efFocusedField = efUomcod;
			return true;
		}

		@Override
        public boolean onFieldExit(IInteractiveWidget _ef) throws Exception {
			AFormLogic newFrm = null;
			MocaResults rs = session.getGlobalMocaResults();
			int retStatus = 0;

			// Both a delivery sequence and a quantity are needed; with no quantity the exit does
			// nothing. With no sequence the form restarts.
			if (CMtfUtil.length(efBtoDlvSeq) == 1) {
				if (CMtfUtil.length(efUntqty) == 1) {
				
					// PRCS_UOM runs twice: first with mode "0", then with mode "1" and the entered
					// quantity, unit, work reference, part and client.
					display.setVariable("PRCS_UOM.mode", "0");
					newFrm = display.createFormLogic("PRCS_UOM", MtfConstants.EFlow.SHOW_FORM);
					newFrm.run();
					
					display.setVariable("PRCS_UOM.mode", "1");
					display.setVariable("PRCS_UOM.untqty", efUntqty.getText());
					display.setVariable("PRCS_UOM.uomcod", efUomcod.getText());
					display.setVariable("PRCS_UOM.wrkref", efWrkref.getText());
					display.setVariable("PRCS_UOM.prtnum", efPrtnum.getText());
					display.setVariable("PRCS_UOM.prt_client_id", efPrtClientId.getText());
					newFrm = display.createFormLogic("PRCS_UOM", MtfConstants.EFlow.SHOW_FORM);
					newFrm.run();
					// The quantity sent to the server below is the one PRCS_UOM returned, not the
					// typed text.
					efUntqty.setText(display.getVariable("PRCS_UOM.untqty"));
					
					try {
						rs = null;
						retStatus = 0;
						// Checks the quantity for this part and delivery sequence; the result
						// status fills btoaud_dtl_sts.
						rs = session.executeDSQL(
								"process bto metered audit " +
								"into :btoaud_dtl_sts " +
								"where btoaud_id = '" + escapeQuotes(efBtoaudId.getText()) + "' " +
								"and lodnum = '" + escapeQuotes(efLodnumConfirm.getText()) + "' " +
								"and bto_dlv_seq = '" + escapeQuotes(efBtoDlvSeq.getText()) + "' " +
								"and prtnum = '" + escapeQuotes(efPrtnum.getText()) + "' " +
								"and untqty = '" + escapeQuotes(efUntqty.getText()) + "'");
					}
					catch (MocaException e) {
						retStatus = e.getErrorCode();
					}
					// On a server error the quantity and unit are cleared, and focus goes back to
					// the part.
					if (retStatus != 0) {
						frmMain.displayErrorMessage();
						efUntqty.clear();
						efUomcod.clear();
						efPrtnum.setFocus();
					} else if (retStatus == 0) {
						if (rs != null && retStatus == 0) {
							retStatus = CMtfUtil.getResults(display);
							rs = session.getGlobalMocaResults();
						}
						// BTODTLPASS finishes this sequence. Clearing bto_dlv_seq with the part
						// fields means the next part entry must fetch a new sequence.
						if (CMtfUtil.verify(efBtoaudDtlSts.getText(), "BTODTLPASS") == 1) {
							efPrtnum.clear();
							efPrtnum.setFocus();
							efPrtdsc.clear();
							efUntqty.clear();
							efBtoDlvSeq.clear();
							efUomcod.clear();
						} else if (CMtfUtil.verify(efBtoaudDtlSts.getText(), "BTODTLPASS") == 0) {
							efParmList.setText("BTO_DLV_SEQ=");
							efParmList.setText(efParmList.getText() + efBtoDlvSeq.getText());
							frmMain.promptMessageWParms("errInvUntqtyForBtoDlvSeq", efParmList.getText());
							efUntqty.clear();
							efUomcod.clear();
							
							try {
								rs = null;
								retStatus = 0;
								rs = session.executeDSQL(
										"get default uom for metered audit "+
										"into :junk, :uomcod " +
										"where wrkref = '" + escapeQuotes(efWrkref.getText()) + "' "+
										"and btoaud_id = '" + escapeQuotes(efBtoaudId.getText()) + "' ");
							}
							catch (MocaException e) {
								retStatus = e.getErrorCode();
							}
							if (retStatus != 0) {
								frmMain.displayErrorMessage();
							} else if (retStatus == 0) {
								if (rs != null && retStatus == 0) {
									retStatus = CMtfUtil.getResults(display);
									rs = session.getGlobalMocaResults();
								}
							}
							
							efUomcod.setEnabled(true);
							efUomcod.setVisible(true);
							efUomcod.setEntryRequired(false);
							efUntqty.setFocus();
						}
					}
				}
			} else if (CMtfUtil.length(efBtoDlvSeq) == 0) {
				frmMain.promptMessageAnyKey("errInvalidBtoDlvSeq");
				frmMain.clearForm();
				efPrtnumInd.setText("*");
				efFocusedField = null;
				newFrm = display.createFormLogic("BTO_SEQ_AUD");
				newFrm.run();
			}

			return true;
		}
	}

	/**
	 * Doubles every single quote so the value can sit inside a quoted DSQL literal; for example,
	 * AB'C becomes AB''C. String.valueOf turns null into the text null.
	 */
	private static String escapeQuotes(String value) {
		return String.valueOf(value).replace("'", "''");
	}

	/**
	 * Compares the text length with the field width. For example, a 12-character part number in a
	 * field of width 10 shows the "*" marker, and 10 characters or fewer hide it.
	 */
	private void setPrtnumIndicator(){
		if (efPrtnum.getText().length() > efPrtnum.getWidth()) {
			efPrtnumInd.setVisible(true);
		} else {
			efPrtnumInd.setVisible(false);
		}
	}
}
