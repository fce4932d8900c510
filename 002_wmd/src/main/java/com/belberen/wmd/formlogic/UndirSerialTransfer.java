/*
 * Drives a handheld screen that gathers scanned serial numbers onto one transfer load. On form
 * entry the load number is generated or checked, and the activity and operation codes are set.
 * Each exit from the serial field then validates the scan, moves the matching detail or sub onto
 * the load, records the count and runs the same form again for the next scan. Hidden entry fields
 * carry the load, source, count and cycle count state between these steps and into later forms.
 * The Done key hands off to the deposit form or to a near-zero count form, and Back clears the
 * shared work area and leaves.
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
import com.belberen.mtf.foundation.presentation.IStaticText;
import com.belberen.mtf.foundation.presentation.IWidgetActionValidator;
import com.belberen.wmd.WMDConstants;
import com.belberen.wmd.mtfutil.CWmdMtfUtil;

/**
 * Form logic whose handlers are inner classes that read and write the fields declared below, so
 * those fields are the state passed between form entry, scan handling and key handling.
 */
public class UndirSerialTransfer extends AFormLogic
{
	public IWidgetActionValidator actUndirSerialTransfer;
	public IFormSegment segDef;
	private IStaticText labLabel2;
	/**
	 * Near-zero cycle count flag. It is set from prf_cnt_flg after each move, and the Done command
	 * tests it against "1" to choose between the deposit form and the count form.
	 */
	public IEntryField efCnzflg;
	/**
	 * Running count of scans on the current load. Back resets it to "0", and each successful move
	 * calls addString("1") on it. Its text is shown as the total and passed to the deposit form.
	 */
	public IEntryField efCountqty;
	/**
	 * Destination sub for a detail-level move. It is cleared on form entry and again before each
	 * lookup, so its length check only sees the value found or generated for the current scan.
	 */
	public IEntryField efDstSubnum;
	public IEntryField efInlineCntOprcod;
	public IEntryField efInvtid;
	public IWidgetActionValidator actInvtid;
	/**
	 * Transfer load number. It is used as dstlod in every move, and Back clears it so the next
	 * form entry generates a fresh one.
	 */
	public IEntryField efLodnum;
	public IEntryField efMsgflda;
	public IEntryField efMsgfldb;
	public IEntryField efMsgfldc;
	public IEntryField efMsgfldd;
	/**
	 * Holds "1" when the destination sub was generated for this scan and "0" otherwise. Only with
	 * "1" is the sub marked physical and processed as a completed case.
	 */
	public IEntryField efNewdstsubflg;
	public IEntryField efPrtClientId;
	public IEntryField efPrtnum;
	public IEntryField efSrcColnam;
	public IEntryField efSrcDtlnum;
	public IEntryField efSrcLodnum;
	public IEntryField efSrcStoloc;
	public IEntryField efSrcSubnum;
	public IEntryField efUntqty;
	public ICommand cmdFkeyBack;
	public ICommand cmdFkeyDone;
	
	// store the reference to the wmdMtf util object.
	public CWmdMtfUtil wmdMtf = (CWmdMtfUtil) session.getGlobalObjMap()
		.get("WMDMTF");

	/*
	 * The constructor method is used to code the creation and interconnection of 
	 * the form, form segments, widgets, and widget actions that are part of this 
	 * presentation object.
	 */
	public UndirSerialTransfer(IDisplay _display) throws Exception
	{
		super(_display);
		// Every field below is created in segDef. The hidden ones are never shown but carry lookup
		// results and counts between handlers and into later forms.
		frmMain = display.createForm("UNDIR_SERIAL_TRANSFER");
		actUndirSerialTransfer = new UndirSerialTransferActions();
		frmMain.addWidgetAction(actUndirSerialTransfer);
		segDef = frmMain.createSegment("segDef",false);
		efInlineCntOprcod = segDef.createEntryField("inline_cnt_oprcod");
		efInlineCntOprcod.setVisible(false);
		efLodnum = segDef.createEntryField("lodnum");
		efLodnum.setVisible(false);
		efPrtClientId = segDef.createEntryField("prt_client_id");
		efPrtClientId.setVisible(false);
		efSrcLodnum = segDef.createEntryField("src_lodnum");
		efSrcLodnum.setVisible(false);
		efNewdstsubflg = segDef.createEntryField("newdstsubflg");
		efNewdstsubflg.setVisible(false);
		efSrcColnam = segDef.createEntryField("src_colnam");
		efSrcColnam.setVisible(false);
		efSrcSubnum = segDef.createEntryField("src_subnum");
		efSrcSubnum.setVisible(false);
		efCountqty = segDef.createEntryField("countqty");
		efCountqty.setVisible(false);
		efPrtnum = segDef.createEntryField("prtnum");
		efPrtnum.setVisible(false);
		efUntqty = segDef.createEntryField("untqty");
		efUntqty.setVisible(false);
		efSrcStoloc = segDef.createEntryField("src_stoloc");
		efSrcStoloc.setVisible(false);
		efCnzflg = segDef.createEntryField("cnzflg");
		efCnzflg.setVisible(false);
		efDstSubnum = segDef.createEntryField("dst_subnum");
		efDstSubnum.setVisible(false);
		efSrcDtlnum = segDef.createEntryField("src_dtlnum");
		efSrcDtlnum.setVisible(false);
		frmMain.setTitle("ttlUndirSerialTransfer");
		labLabel2 = segDef.createStaticText("Label2");
		// The serial field is the only enabled, visible entry. It is required, and its
		// InvtidActions handler does all validation and moving when the user leaves it.
		efInvtid = segDef.createEntryField("invtid");
		efInvtid.setEnabled(true);
		efInvtid.setVisible(true);
		efInvtid.setEntryRequired(true);
		actInvtid = new InvtidActions();
		efInvtid.addWidgetAction(actInvtid);
		// The four message fields are display-only. They are filled after each successful scan
		// with the serial, two catalog texts and the total count.
		efMsgflda = segDef.createEntryField("msgflda");
		efMsgflda.setEnabled(false);
		efMsgflda.setVisible(true);
		efMsgflda.setEntryRequired(false);
		efMsgfldb = segDef.createEntryField("msgfldb");
		efMsgfldb.setEnabled(false);
		efMsgfldb.setVisible(true);
		efMsgfldb.setEntryRequired(false);
		efMsgfldc = segDef.createEntryField("msgfldc");
		efMsgfldc.setEnabled(false);
		efMsgfldc.setVisible(true);
		efMsgfldc.setEntryRequired(false);
		efMsgfldd = segDef.createEntryField("msgfldd");
		efMsgfldd.setEnabled(false);
		efMsgfldd.setVisible(true);
		efMsgfldd.setEntryRequired(false);
		// Done and Back are hidden commands reached through their bound function keys.
		cmdFkeyDone = new FkeyDoneCommand();
		cmdFkeyDone.setVisible(false);
		frmMain.bind(cmdFkeyDone);
		cmdFkeyDone.bind(WMDConstants.VK_FKEY_DONE);
		// The form's cancel command is unbound, so backing out goes through FkeyBack, which also
		// clears the work area and resets the count.
		frmMain.unbind(frmMain.getCancelCommand());
		cmdFkeyBack = new FkeyBackCommand();
		cmdFkeyBack.setVisible(false);
		frmMain.bind(cmdFkeyBack);
		cmdFkeyBack.bind(MtfConstants.VK_FKEY_BACK);
	}

	/*
	 * The run method shows the form and lets the user interact with it.
	 */
	@Override
	public void run()
	throws XInvalidState, XInvalidRequest, XInvalidArg, 
		XFailedRequest, XFormAlreadyOnStack
	{
		// Form entry, field exit and the Done and Back keys are handled by the inner classes bound
		// in the constructor while the form interacts.
		frmMain.interact();
	}

	/*
	 * Doubles single quotes so a value can be embedded in a quoted command literal.
	 */
	private static String escapeQuotes(String value)
	{
		// Example: a serial typed as AB'1 becomes AB''1, so it stays inside the quoted literal of
		// the command. A null value returns null, and Java string concatenation then inserts it as
		// the text null.
		return value == null ? null : value.replace("'", "''");
	}

	private class FkeyBackCommand extends ACommand
	{
		//
		//Implements the bound fkey_back command.
		//
		private static final long serialVersionUID = 0;
		public FkeyBackCommand()
		{

			super("cmdFkeyBack","FkeyBack","lblFkeyBack",
			'1');
		}
		@Override
		public void execute(IContainer _container) throws XFormAlreadyOnStack
		{
			// Clearing the message fields, resetting the count to "0" and clearing lodnum mean
			// that the next form entry finds an empty load field and generates a new load.
			efMsgflda.setText("");
			efMsgfldb.setText("");
			efMsgfldc.setText("");
			efMsgfldd.setText("");
			efCountqty.setText("0");
			efLodnum.clear();

			// Clear the work area
			wmdMtf.clearWorkArea();
			wmdMtf.setWorkInProgress("0");
			
			// Navigation comes last, so the work area is already cleared and the work in progress
			// already reset when control leaves.
			frmMain.formBack();
		}
	}
	private class FkeyDoneCommand extends ACommand
	{
		//
		//Implements the bound fkey_done command.
		//
		private static final long serialVersionUID = 0;
		public FkeyDoneCommand()
		{

			super("cmdFkeyDone","FkeyDone","lblFkeyDone",
			'6');
		}
		@Override
		public void execute(IContainer _container)
		throws NullPointerException,ClassNotFoundException,
			 XFormAlreadyOnStack,XInvalidState,XInvalidRequest,XInvalidArg,
			 XFailedRequest,MocaException
		{
			AFormLogic newFrm = null;
			MocaResults rs = session.getGlobalMocaResults();
			int retStatus = 0;
			efMsgflda.setText("");
			efMsgfldb.setText("");
			// The count is handed to the deposit form before the branch, so it is set whichever
			// form opens next.
			display.setVariable("UNDIR_SERIAL_DEPOSIT.countqty",efCountqty.getText());
			/*
			 * If the cycle count near zero flag is not set go directly to the UNDIR_SERIAL_DEPOSIT screen.
			 */
			if (CMtfUtil.verify(efCnzflg.getText(),"1")==0)
			{
				// Deposit path: passes the transfer load and clears the destination id, so the
				// deposit form starts without an earlier destination.
				display.setVariable("UNDIR_SERIAL_DEPOSIT.trns_lodnum",efLodnum.getText());
				display.clearField("UNDIR_SERIAL_DEPOSIT.dst_id");
				// The next form is created and run inside this key handler, so execute returns
				// only after that form's run returns.
				newFrm = display.createFormLogic("UNDIR_SERIAL_DEPOSIT");
				newFrm.run();
			} else
			if (CMtfUtil.verify(efCnzflg.getText(),"1")==1)
			{
				// Near-zero path, taken when verify returns 1. The flag is cleared first so it
				// does not carry over. If verify returns any value other than 0 or 1, neither form
				// is opened.
				efCnzflg.clear();
				try
				{
					rs = null;
					retStatus = 0;
					// Looks up the operation code of count type 'Z' into inline_cnt_oprcod. On
					// success getResults reads it back, and the next command sends
					// efInlineCntOprcod.
					rs = session.executeDSQL(
					
						"[select oprcod into :inline_cnt_oprcod from cnttyp where cnttyp = 'Z']"
					);
				} catch (MocaException e)
				{
					retStatus = e.getErrorCode();
				}
				if (retStatus == 0)
				{
					if ( rs != null && retStatus == 0 )
					{
						retStatus = CMtfUtil.getResults(display);
						rs = session.getGlobalMocaResults();
					}
					try
					{
						rs = null;
						retStatus = 0;
						// Checks that this user, device and warehouse may perform that operation.
						// The cycle count required prompt appears only when the check succeeds. A
						// failure here gives no message, and the flow still reaches the count
						// form.
						rs = session.executeDSQL(
							"validate user for operation code                                      where wh_id = '" + display.getVariable("global.wh_id") +
							"'                                          and devcod = '" + display.getVariable("global.devcod") +
							"'                                        and usr_id = '" + display.getVariable("global.usr_id") +
							"'                                       and oprcod = '" + escapeQuotes(efInlineCntOprcod.getText()) + "'"
						);
					} catch (MocaException e)
					{
						retStatus = e.getErrorCode();
					}
					if(retStatus==0)
					{
						frmMain.promptMessageAnyKey("stsCycleCountRequired");
					}
				}
				else
				if (retStatus != 0)
				{
					// Reached only when the operation code lookup failed. The error is shown, but
					// the count form is still opened below.
					display.beep();
					frmMain.displayErrorMessage();
				}
				// Both outcomes of the lookup end here, so the count form runs, with SHOW_FORM
				// flow, whenever the near-zero branch is taken.
				newFrm = display.createFormLogic("CNT_NEAR_ZERO",MtfConstants.EFlow.SHOW_FORM);
				newFrm.run();
			}
		}
	}
	private class InvtidActions extends CWidgetActionAdapter
	{
		/**
		 * Runs in a fixed order: source lookup, client access check, duplicate and serial level
		 * checks for the source level, the move, the message fields, then a rerun of this form.
		 * Each rejection shows a message and returns CMtfUtil.reenter(""). The path through the
		 * move and the rerun returns true.
		 */
		public boolean onFieldExit(IInteractiveWidget _ef) throws Exception
		{
			AFormLogic newFrm = null;
			MocaResults rs = session.getGlobalMocaResults();
			int retStatus = 0;
			/*
			 * Verify the serial number and retrieve the required information.
			 */
			try
			{
				rs = null;
				retStatus = 0;
				// The source lookup must succeed before anything else. Its colnam column tells
				// whether the serial is held at detail or sub level, and that drives every later
				// branch.
				rs = session.executeDSQL(
					"validate rf case transfer source                               where invtid = '" + escapeQuotes(efInvtid.getText()) +
					"'                                and wh_id = '" + display.getVariable("global.wh_id") + "'"
				);
			} catch (MocaException e)
			{
				retStatus = e.getErrorCode();
			}
			if (retStatus != 0)
			{
				display.beep();
				frmMain.promptMessageAnyKey("errInvalidDtlTrnSernum");
				efInvtid.clear();
				return CMtfUtil.reenter("");
			}
			else if ( rs != null && retStatus == 0 )
			{
				retStatus = CMtfUtil.getResults(display);
				rs = session.getGlobalMocaResults();
			}
			// The source columns are copied into hidden fields because later commands read them
			// from there, while rs is overwritten by each command.
			efSrcColnam.setText(CMtfUtil.getValue(rs,"colnam"));
			efSrcLodnum.setText(CMtfUtil.getValue(rs,"lodnum"));
			efSrcSubnum.setText(CMtfUtil.getValue(rs,"subnum"));
			efSrcDtlnum.setText(CMtfUtil.getValue(rs,"dtlnum"));
			efSrcStoloc.setText(CMtfUtil.getValue(rs,"stoloc"));
			efPrtnum.setText(CMtfUtil.getValue(rs,"prtnum"));
			efPrtClientId.setText(CMtfUtil.getValue(rs,"prt_client_id"));
			efUntqty.setText(CMtfUtil.getValue(rs,"untqty"));
			/*
			 * Verify the user can access the client.
			 */
			try
			{
				rs = null;
				retStatus = 0;
				// A failed client check shows the error and returns without clearing the serial
				// field.
				rs = session.executeDSQL(
					"validate client for user where client_id='" + escapeQuotes(efPrtClientId.getText()) + "' and " +
					"wh_id='" + display.getVariable("global.wh_id") + "' and usr_id='" + display.getVariable("global.usr_id") + "'"
				);
			} catch (MocaException e)
			{
				retStatus = e.getErrorCode();
			}
			if (retStatus != 0)
			{
				frmMain.displayErrorMessage();
				return CMtfUtil.reenter("");
			}
			/*
			 * Perform a dtlnum or subnum level validation.  The transfer form does not
			 * support the transfer of a complete load.
			 */
			if (CMtfUtil.verify(efSrcColnam.getText(),"dtlnum")==1)
			{
				/*
				 * The dtlnum exists in the transfer load, and therefore may not be
				 * entered twice.
				 */
				try
				{
					rs = null;
					retStatus = 0;
					// Success means rejection here: a row found means the detail is already on the
					// transfer load. Any non-zero code, not only a no-rows result, lets the scan
					// continue.
					rs = session.executeDSQL(
					
						"[select 'x' from invdtl, invsub                                  where invdtl.subnum = invsub.subnum                                    and invsub.lodnum = '" + escapeQuotes(efLodnum.getText()) +
						"'                                   and invdtl.dtlnum = '" + escapeQuotes(efSrcDtlnum.getText()) + "']"
					);
				} catch (MocaException e)
				{
					retStatus = e.getErrorCode();
				}
				if (retStatus == 0)
				{
					display.beep();
					frmMain.promptMessageAnyKey("errSernumScanned");
					efInvtid.clear();
					return CMtfUtil.reenter("");
				}
				/* 
				 * The item must be serial number tracked at the detail level.
				 */
				try
				{
					rs = null;
					retStatus = 0;
					// Also inverted: a row found means the item's serial level is not 'D', so the
					// detail-level scan is rejected.
					rs = session.executeDSQL(
					
						"[select 'x' " +
  						"   from prtmst_view " +
  						" where prtnum = '" + escapeQuotes(efPrtnum.getText()) + "' " + 
  						"  and prt_client_id = '" + escapeQuotes(efPrtClientId.getText()) + "' " + 
  						"  and ser_lvl != '" + "D" + "' " +
  						"  and wh_id = '" + display.getVariable("global.wh_id") + "']"
  					);
				} catch (MocaException e)
				{
					retStatus = e.getErrorCode();
				}
				if (retStatus == 0)
				{
					display.beep();
					frmMain.promptMessageAnyKey("errInvalidDtlTrnSernum");
					efInvtid.clear();
					return CMtfUtil.reenter("");
				}
			}
			else
			if (CMtfUtil.verify(efSrcColnam.getText(),"subnum")==1)
			{
				/*
				 * The transfer load already holds a subnum.
				 */
				try
				{
					rs = null;
					retStatus = 0;
					// For a sub-level scan the load must hold no subs at all. Any sub already on
					// the load, from either level, rejects it, so after one sub-level move later
					// sub-level scans onto the same load are refused.
					rs = session.executeDSQL(
					
						"[select 'x' " +
						"from invsub " +
						" where invsub.lodnum = '" + escapeQuotes(efLodnum.getText()) + "']"
					);
				} catch (MocaException e)
				{
					retStatus = e.getErrorCode();
				}
				if (retStatus == 0)
				{
					display.beep();
					frmMain.promptMessageAnyKey("errSernumScanned");
					efInvtid.clear();
					return CMtfUtil.reenter("");
				}
				/* 
				 * The item must be serial number tracked at the subnum level.
				 */
				try
				{
					rs = null;
					retStatus = 0;
					// Rejects when the item's serial level is not 'S', mirroring the detail-level
					// check.
					rs = session.executeDSQL(
					
						"[select 'x' " +
						"   from prtmst_view " +
                        " where prtnum = '" + escapeQuotes(efPrtnum.getText()) + "' " +
                        "  and prt_client_id = '" + escapeQuotes(efPrtClientId.getText()) + "' " +
                        "  and ser_lvl != '" + "S" + "' " +
                        "  and wh_id = '" + display.getVariable("global.wh_id") + "']"
					);
				} catch (MocaException e)
				{
					retStatus = e.getErrorCode();
				}
				if (retStatus == 0)
				{
					display.beep();
					frmMain.promptMessageAnyKey("errInvalidDtlTrnSernum");
					efInvtid.clear();
					return CMtfUtil.reenter("");
				}
			}
			/*
			 * Move the inventory onto the transfer load.
			 */
			if (CMtfUtil.verify(efSrcColnam.getText(),"dtlnum")==1)
			{
				// When the lookup below leaves dst_subnum empty, a sub number is generated and the
				// flag becomes "1". When the lookup returns a sub, the flag stays "0" and the
				// detail joins that sub.
				efDstSubnum.clear();
				efNewdstsubflg.setText("0");
				/*
				 * If a destination subnum has been created use it, otherwise generate the next subnum.
				 */
				try
				{
					rs = null;
					retStatus = 0;
					// The length check that follows reads efDstSubnum, so it depends on this
					// result reaching that field through getResults.
					rs = session.executeDSQL(
					
						"get rf subnum for serial transfer                                         into :dst_subnum                                       where lodnum = '" + escapeQuotes(efLodnum.getText()) + "'"
					);
				} catch (MocaException e)
				{
					retStatus = e.getErrorCode();
				}
				if ( rs != null && retStatus == 0 )
				{
					retStatus = CMtfUtil.getResults(display);
					rs = session.getGlobalMocaResults();
				}
				if (CMtfUtil.length(efDstSubnum)==0)
				{
					try
					{
						rs = null;
						retStatus = 0;
						rs = session.executeDSQL(
						
							"generate next number                                             into :dst_subnum                                           where numcod = 'subnum'"
						);
					} catch (MocaException e)
					{
						retStatus = e.getErrorCode();
					}
					if ( rs != null && retStatus == 0 )
					{
						retStatus = CMtfUtil.getResults(display);
						rs = session.getGlobalMocaResults();
					}
					efNewdstsubflg.setText("1");
				}
				/*
				 * Retrieve the cycle count status.
				 */
				efCnzflg.setText("0");
				try
				{
					rs = null;
					retStatus = 0;
					// The serial's dtlnum is sent as invtid. A failed status lookup only beeps,
					// shows the error and leaves the flag "0"; it does not stop the move.
					rs = session.executeDSQL(
					
						"get rf inline count status                                        where invtid = '" + escapeQuotes(efSrcDtlnum.getText()) +
						"'                                          and stoloc = '" + escapeQuotes(efSrcStoloc.getText()) +
						"'                                          and prtnum = '" + escapeQuotes(efPrtnum.getText()) +
						"'                                              and prt_client_id = '" + escapeQuotes(efPrtClientId.getText()) +
						"'                                          and untqty = '" + escapeQuotes(efUntqty.getText()) +
						"'                                         and wh_id = '" + display.getVariable("global.wh_id") + "'"
					);
				} catch (MocaException e)
				{
					retStatus = e.getErrorCode();
				}
				if (retStatus != 0 )
				{
					display.beep();
					frmMain.displayErrorMessage();
					efCnzflg.setText("0");
				}
				else if (retStatus == 0)
				{
					if ( rs != null && retStatus == 0 )
					{
						retStatus = CMtfUtil.getResults(display);
						rs = session.getGlobalMocaResults();
					}
					// prf_cnt_flg becomes the near-zero flag that the Done key later tests against
					// "1".
					efCnzflg.setText(CMtfUtil.getValue(rs,"prf_cnt_flg"));
				}
				try
				{
					rs = null;
					retStatus = 0;


					// Moves the source detail to the device location, onto the transfer load and
					// destination sub. It uses the activity code and operation code set in
					// onFormEntry, so form entry must run first. A failure returns for reentry
					// before the count changes.
					rs = session.executeDSQL(
					
						"process inventory move                                                          where srcdtl = '" + escapeQuotes(efSrcDtlnum.getText()) +
						"'                                                    and dstloc = '" + display.getVariable("global.devcod") +
						"'                                                 and dstlod = '" + escapeQuotes(efLodnum.getText()) +
						"'                                                        and dstsub = '" + escapeQuotes(efDstSubnum.getText()) +
						"'                                                    and newdst = '1'                                                              and oprcod = '" + wmdMtf.getWrkQue().getOprCod() +
						"'                                                 and actcod = '" + display.getVariable("INIT_POLICIES.active_actcod") +
						"'                                   and wh_id = '" + display.getVariable("global.wh_id") + "'"
					);
				} catch (MocaException e)
				{
					retStatus = e.getErrorCode();
				}
				if (retStatus != 0)
				{
					display.beep();
					frmMain.displayErrorMessage();
					frmMain.resetMessageLine();
					return CMtfUtil.reenter("");
				} 
				else
				if (CMtfUtil.verify(efNewdstsubflg.getText(),"1")==1)
				{
					try
					{
						rs = null;
						retStatus = 0;
						// Runs only for a sub generated by this scan: it marks the sub physical,
						// and a failure returns before the case is processed.
						rs = session.executeDSQL(
						
							"[update invsub set phyflg = '1'                                       where subnum = '" + escapeQuotes(efDstSubnum.getText()) + "']"
						);
					} catch (MocaException e)
					{
						retStatus = e.getErrorCode();
					}
					if (retStatus != 0)
					{
						display.beep();
						frmMain.displayErrorMessage();
						frmMain.resetMessageLine();
						return CMtfUtil.reenter("");
					}
					/* 
					 * Process the completed transfer case for the new destination subnum.
					 */
					try
					{
						rs = null;
						retStatus = 0;
						// An error from processSerTrnCase is caught and stored in retStatus but
						// not tested, so the scan is still counted.
						wmdMtf.processSerTrnCase(efDstSubnum.getText());
					} catch (MocaException e)
					{
						retStatus = e.getErrorCode();
					}
				}
				// Reached only after the move succeeded.
				efCountqty.addString("1");
			}
			/*
			 * The transfer is performed at the subnum level.
			 */
			else
			if (CMtfUtil.verify(efSrcColnam.getText(),"subnum")==1)
			{
				// The sub-level path repeats the count status lookup with the same detail-based
				// filters. It then moves the whole source sub onto the load without naming a
				// destination sub.
				efCnzflg.setText("0");
				try
				{
					rs = null;
					retStatus = 0;
					rs = session.executeDSQL(
					
						" get rf inline count status " +
									 " where invtid = '" + escapeQuotes(efSrcDtlnum.getText()) + "' " +
									  " and stoloc = '" + escapeQuotes(efSrcStoloc.getText()) + "' " +
									  " and prtnum = '" + escapeQuotes(efPrtnum.getText()) + "' " +
									  " and prt_client_id = '" + escapeQuotes(efPrtClientId.getText()) + "' " +
									  " and untqty = '" + escapeQuotes(efUntqty.getText()) + "' " +
									 " and wh_id = '" + display.getVariable("global.wh_id") + "'"
					);
				} catch (MocaException e)
				{
					retStatus = e.getErrorCode();
				}
				if (retStatus != 0 )
				{
					display.beep();
					frmMain.displayErrorMessage();
					efCnzflg.setText("0");
				}
				else if (retStatus == 0)
				{
					if ( rs != null && retStatus == 0 )
					{
						retStatus = CMtfUtil.getResults(display);
						rs = session.getGlobalMocaResults();
					}
					efCnzflg.setText(CMtfUtil.getValue(rs,"prf_cnt_flg"));
				}
				try
				{
					rs = null;
					retStatus = 0;
					rs = session.executeDSQL(
					
						" process inventory move " +
									 " where srcsub = '" + escapeQuotes(efSrcSubnum.getText()) + "' " +
									  " and dstloc = '" + display.getVariable("global.devcod") + "' " +
									  " and dstlod = '" + escapeQuotes(efLodnum.getText()) + "' " +
									  " and newdst = '" + "1" + "' " +
									   "   and oprcod = '" + wmdMtf.getWrkQue().getOprCod() + "' " +
									  " and actcod = '" + display.getVariable("INIT_POLICIES.active_actcod") + "' " +
									 " and wh_id = '" + display.getVariable("global.wh_id") + "'"
					);
				} catch (MocaException e)
				{
					retStatus = e.getErrorCode();
				}
				if (retStatus != 0)
				{
					display.beep();
					frmMain.displayErrorMessage();
					frmMain.resetMessageLine();
					return CMtfUtil.reenter("");
				}
				// As on the detail path, counted only after a successful move.
				efCountqty.addString("1");
			}
			/*
			 * Any other source level is not supported.
			 */
			else
			if (CMtfUtil.verify(efSrcColnam.getText(),"subnum")==0)
			{
				// Reached when colnam is neither dtlnum nor subnum, so such a source is refused
				// and the serial field cleared.
				display.beep();
				frmMain.promptMessageAnyKey("errInvalidDtlTrnSernum");
				efInvtid.clear();
				return CMtfUtil.reenter("");
			}
			// Message lines: the serial in a, the added-to-batch text in b, the total count label
			// in c and the count itself in d.
			efMsgflda.setText(efInvtid.getText());
			efMsgfldb.setText(session.getMlsCatalogEntry("stsAddedToBatch"));
			try
			{
				rs = null;
				retStatus = 0;
				// Selects the count text from dual into :msgfldd, so the count reaches msgfldd
				// through getResults.
				rs = session.executeDSQL(
				
		"[select '" + escapeQuotes(efCountqty.getText()) +
		"' result                          from dual] into :msgfldd"
				);
			} catch (MocaException e)
			{
				retStatus = e.getErrorCode();
			}
			if ( rs != null && retStatus == 0 )
			{
				retStatus = CMtfUtil.getResults(display);
				rs = session.getGlobalMocaResults();
			}
			efMsgfldc.setText(session.getMlsCatalogEntry("stsTotalCount"));
			efInvtid.clear();
			/*
			 * The serial transfer was performed successfully.  Call the form again to process the
			 * next transfer.
			 */
			newFrm = display.createFormLogic("UNDIR_SERIAL_TRANSFER");
			newFrm.run();
			return true;
		}
	}
	private class UndirSerialTransferActions extends CWidgetActionAdapter
	{
		@Override
		public boolean onFormEntry(IForm _frm) throws Exception
		{
			MocaResults rs = session.getGlobalMocaResults();
			int retStatus = 0;
			efInvtid.clear();
			efDstSubnum.clear();
			/*
			 * If the load number is empty generate the next lodnum, otherwise validate that
			 * the load exists.
			 */
			if (CMtfUtil.length(efLodnum)==0)
			{
				try
				{
					rs = null;
					retStatus = 0;
					// An empty load field gets a newly generated load number into :lodnum. On this
					// path the Done key's enabled state is not touched.
					rs = session.executeDSQL(
					
						"generate next number                                     into :lodnum                                       where numcod = 'lodnum'"
					);
				} catch (MocaException e)
				{
					retStatus = e.getErrorCode();
				}
				if ( rs != null && retStatus == 0 )
				{
					retStatus = CMtfUtil.getResults(display);
					rs = session.getGlobalMocaResults();
				}
			}
			else
			if (CMtfUtil.length(efLodnum)==1)
			{
				try
				{
					rs = null;
					retStatus = 0;
					// Taken only when CMtfUtil.length returns 1. Done is enabled when the load is
					// found in invlod and disabled on any error, so the deposit handoff needs a
					// known load.
					rs = session.executeDSQL(
					
						"[select 'x' from invlod where lodnum = '" + escapeQuotes(efLodnum.getText()) + "']"
					);
				} catch (MocaException e)
				{
					retStatus = e.getErrorCode();
				}
				if ( rs != null && retStatus == 0 )
				{
					retStatus = CMtfUtil.getResults(display);
					rs = session.getGlobalMocaResults();
				}
				if (retStatus != 0 )
				{
					cmdFkeyDone.setEnabled(false);
				}
				else
				if (retStatus==0)
				{
					cmdFkeyDone.setEnabled(true);
				}
			}
			
			/* the variables for UNDIR_SERIAL_TRANSFER have to be set
			 * for UNDIR_SERIAL_DEPOSIT when we are moving to it through
			 * this one. */
			display.setVariable("INIT_POLICIES.prvfrm", "UNDIR_SERIAL_TRANSFER");
            // These values must be set before any scan, because each move reads the active
            // activity code and the work queue operation code.
            display.setVariable("INIT_POLICIES.active_actcod", "SER_XFR");
			wmdMtf.getWrkQue().setOprCod("UST");
			
			return true;
		}
		@Override
		public boolean onFormExit(IForm _frm) throws Exception
		{
			// Returns false on every exit. Cleanup and navigation are done by the Back and Done
			// commands.
			return false;
		}
	}
}
