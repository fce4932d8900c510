/*
 * Runs a return-truck arrival screen: it builds the RETURN_TRUCK form with three hidden
 * bookkeeping fields and six visible entry fields, then hands control to the form through run().
 * Widget actions drive the flow. On entry the form is reset and the client ID field is shaped by
 * the INIT_POLICIES.is3plinstalled variable. Leaving the RMA field either generates a number or
 * loads an existing return header into the other fields and checks the client for the current
 * user. Leaving the carrier field checks the carrier with a lookup. Exiting the form runs the
 * RETURN_ARRIVAL form.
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

/**
 * Return Truck Arrival Screen
 */

public class ReturnTruck extends AFormLogic
{
	// Form components
	public IWidgetActionValidator actReturnTruck;
	
	public IFormSegment segDef;
	public IEntryField efCarcod;
	public IWidgetActionValidator actCarcod;
	public IEntryField efClientId;
	public IEntryField efCstnum;
	public IEntryField efDocNum;
	public IEntryField efJunk;
	public IEntryField efNumcod;
	public IEntryField efRmanum;
	public IWidgetActionValidator actRmanum;
	public IEntryField efRmanumgen;
	public IEntryField efTrackNum;
	public ICommand cmdFkeyBack;
	
	/**
	 * Create form with action handlers
	 */
	public ReturnTruck(IDisplay _display) throws Exception
	{
		super(_display);

		frmMain = display.createForm("RETURN_TRUCK");
		actReturnTruck = new ReturnTruckActions();
		frmMain.addWidgetAction(actReturnTruck);
		// Every field below is created in this one segment, so their display order follows the
		// order of these calls.
		segDef = frmMain.createSegment("segDef", false);

		efJunk = segDef.createEntryField("junk");
		efJunk.setVisible(false);

		efNumcod = segDef.createEntryField("numcod");
		efNumcod.setVisible(false);

		efRmanumgen = segDef.createEntryField("rmanumgen");
		efRmanumgen.setVisible(false);

		frmMain.setTitle("ttlReturnTruck");
		efRmanum = segDef.createEntryField("rmanum", "LblRmanum");
		efRmanum.setEnabled(true);
		efRmanum.setVisible(true);
		efRmanum.setEntryRequired(false);
		actRmanum = new RmanumActions();
		efRmanum.addWidgetAction(actRmanum);
		efCstnum = segDef.createEntryField("cstnum", "LblCstnum");
		efCstnum.setEnabled(true);
		efCstnum.setVisible(true);
		efCstnum.setEntryRequired(false);
		efClientId = segDef.createEntryField("client_id", "LblClientId");
		efClientId.setEnabled(true);
		efClientId.setVisible(true);
		efClientId.setEntryRequired(false);
		efCarcod = segDef.createEntryField("carcod", "LblCarcod");
		efCarcod.setEnabled(true);
		efCarcod.setVisible(true);
		efCarcod.setEntryRequired(false);
		actCarcod = new CarcodActions();
		efCarcod.addWidgetAction(actCarcod);
		efDocNum = segDef.createEntryField("doc_num", "LblDocNum");
		efDocNum.setEnabled(true);
		efDocNum.setVisible(true);
		efDocNum.setEntryRequired(false);
		efTrackNum = segDef.createEntryField("track_num", "LblTrackNum");
		efTrackNum.setEnabled(true);
		efTrackNum.setVisible(true);
		efTrackNum.setEntryRequired(false);
		// The form's default cancel binding is removed, so backing out goes through cmdFkeyBack
		// below.
		frmMain.unbind(frmMain.getCancelCommand());

		// Create customized commands
		cmdFkeyBack = new FkeyBackCommand();
		// The command is hidden but still bound to the back function key, so the key works without
		// a visible entry.
		cmdFkeyBack.setVisible(false);
		frmMain.bind(cmdFkeyBack);
		cmdFkeyBack.bind(MtfConstants.VK_FKEY_BACK);
		
	}

	/**
	 * Doubles single quotes so a value can be placed inside a quoted command literal
	 */
	private static String sqlQuote(String value)
	{
		// A null value passes through unchanged; otherwise each quote is doubled, for example
		// O'Neil becomes O''Neil.
		if (value == null)
			return null;

		return value.replace("'", "''");
	}

	/**
	 * Interact with form
	 */
	public void run() throws XInvalidState, XInvalidRequest, XInvalidArg,
	XFailedRequest, XFormAlreadyOnStack
	{
		frmMain.interact();
	}

	/**
	 * Back command
	 */
	private class FkeyBackCommand extends ACommand
	{
		private static final long serialVersionUID = 0L;

		public FkeyBackCommand()
		{
			super("cmdFkeyBack", "FkeyBack", "lblFkeyBack", '1');
		}

		public void execute(IContainer _container) throws XFormAlreadyOnStack
		{
			frmMain.formBack();
		}
		
	}

	/**
	 * Form Actions
	 */
	private class ReturnTruckActions extends CWidgetActionAdapter
	{
		public boolean onFormEntry(IForm _frm) throws Exception
		{
			// Clear the form
			frmMain.clearForm();
			// The hidden rmanumgen flag is set to "0" here and whenever a header is found; it is
			// set to "1" when a number is generated or no header matches.
			efRmanumgen.setText("0");

			// Client ID becomes either a hidden placeholder of "----" or a cleared, required
			// field, depending on what CMtfUtil.verify returns for the policy variable; any other
			// result leaves the field as clearForm left it.
			if (CMtfUtil.verify(display.getVariable("INIT_POLICIES.is3plinstalled"), "N") == 1)
			{
				efClientId.setText("----");
				efClientId.setVisible(false);
			}
			else if (CMtfUtil.verify(display.getVariable("INIT_POLICIES.is3plinstalled"), "N") == 0)
			{
				efClientId.clear();
				efClientId.setEnabled(true);
				efClientId.setVisible(true);
				efClientId.setEntryRequired(true);
			}

			efCstnum.setEnabled(true);
			efCstnum.setVisible(true);
			efCstnum.setEntryRequired(true);

			return true;
		}

		public boolean onFormExit(IForm _frm) throws Exception
		{
			AFormLogic newFrm = null;

			// The next form is created and run from inside the exit handler, so this method
			// returns false only after that form's run() returns.
			newFrm = display.createFormLogic("RETURN_ARRIVAL",MtfConstants.EFlow.SHOW_FORM);
			newFrm.run();

			return false;
		}
	}

	/**
	 * Validate Rma number
	 */
	private class RmanumActions extends CWidgetActionAdapter
	{
		public boolean onFieldExit(IInteractiveWidget _ef) throws Exception
		{
			AFormLogic newFrm = null;
			// rs starts as the session's global results and is replaced in whichever branch runs
			// below.
			MocaResults rs = session.getGlobalMocaResults();
			int retStatus = 0;

			if (CMtfUtil.length(efRmanum) == 0 )
			{
				efRmanumgen.setText("1");
				// numcod is set first because the generate command reads it back from this hidden
				// field.
				efNumcod.setText("rmanum");

				try
				{
					rs = null;
					retStatus = 0;

					rs = session.executeDSQL("generate next number into :rmanum " +
							"where numcod='" + efNumcod.getText() + "'");
				}
				catch (MocaException e)
				{
					retStatus = e.getErrorCode();
				}

				// A generation failure beeps, shows the message, stores the same message key in
				// ERROR_LOGOUT.errstr and then runs the ERROR_LOGOUT form.
				if (retStatus != 0)
				{
					display.beep();

					frmMain.promptMessageAnyKey("errGeneratingLoadNumber");

					display.setVariable("ERROR_LOGOUT.errstr","errGeneratingLoadNumber");
					newFrm = display.createFormLogic("ERROR_LOGOUT");
					newFrm.run();
				}

				if (rs != null && retStatus == 0)
				{
					// CMtfUtil.getResults processes the command's results through the display,
					// after which rs is reloaded from the session's global results.
					retStatus = CMtfUtil.getResults(display);
					rs = session.getGlobalMocaResults();
				}

			}

			// This check runs after the generation branch, so it sees whatever the field holds by
			// then.
			if (CMtfUtil.length(efRmanum) == 1)
			{
				try
				{
					rs = null;
					retStatus = 0;

					rs = session.executeDSQL("list return headers " +
							"where rmanum = '" + sqlQuote(efRmanum.getText()) +"' " +
							"and wh_id = '" + display.getVariable("global.wh_id") + "'");
				}
				catch (MocaException e)
				{
					retStatus = e.getErrorCode();
				}

				if (retStatus == 0)
				{
					efRmanumgen.setText("0");

					if (rs != null && retStatus == 0)
					{
						retStatus = CMtfUtil.getResults(display);
						rs = session.getGlobalMocaResults();
					}

					// The six header columns overwrite the visible fields, including the RMA
					// number itself.
					efRmanum.setText(CMtfUtil.getValue(rs,"rmanum"));
					efCstnum.setText(CMtfUtil.getValue(rs,"cstnum"));
					efClientId.setText(CMtfUtil.getValue(rs,"client_id"));
					efCarcod.setText(CMtfUtil.getValue(rs,"carcod"));
					efDocNum.setText(CMtfUtil.getValue(rs,"doc_num"));
					efTrackNum.setText(CMtfUtil.getValue(rs,"track_num"));

					try
					{
						rs = null;
						retStatus = 0;

						// The client check uses the client ID just copied from the header,
						// together with the user and warehouse from global variables.
						rs = session.executeDSQL("validate client for user " +
								"where usr_id = '" + display.getVariable("global.usr_id") + "' " +
								"and client_id = '" + sqlQuote(efClientId.getText()) + "' " +
								"and wh_id = '" + display.getVariable("global.wh_id") + "' ");
					}
					catch (MocaException e)
					{
						retStatus = e.getErrorCode();
					}

					if (retStatus != 0)
					{
						display.beep();

						frmMain.displayErrorMessage();
						// On a failed client check the error is shown and the user must re-enter
						// the RMA field.
						return CMtfUtil.reenter("");
					}
				}
				else if (retStatus != 0)
				{
					// No matching header: the flag marks the number as new, and the header-derived
					// fields are cleared while the typed RMA number is kept.
					efRmanumgen.setText("1");
					efCstnum.clear();
					efCarcod.clear();
					efDocNum.clear();
					efTrackNum.clear();

					// Client ID is cleared only when CMtfUtil.verify returns 1 for "Y", so in the
					// other policy case its "----" placeholder survives.
					if (CMtfUtil.verify(display.getVariable("INIT_POLICIES.is3plinstalled"), "Y") == 1)
					{
						efClientId.clear();
					}
				}
			}

			// An RMA field that is still empty at this point forces re-entry rather than letting
			// the cursor move on.
			if (CMtfUtil.length(efRmanum) == 0 )
				return CMtfUtil.reenter("");

			return true;
		}
	}

	/**
	 * Validate Carrier code.
	 */
	private class CarcodActions extends CWidgetActionAdapter
	{
		public boolean onFieldExit(IInteractiveWidget _ef) throws Exception
		{
			int retStatus = 0;

			// The lookup runs only when CMtfUtil.length returns 1; for any other length the field
			// is accepted as it is.
			if (CMtfUtil.length(efCarcod) == 1)
			{
				try
				{
					retStatus = 0;

					// Only success or failure of the lookup matters; its returned results are not
					// kept.
					session.executeDSQL("list carriers where carcod = '" + sqlQuote(efCarcod.getText()) + "'");
				}
				catch (MocaException e)
				{
					retStatus = e.getErrorCode();
				}

				if (retStatus != 0)
				{
					display.beep();

					// An unknown carrier is cleared before re-entry, so the user starts from an
					// empty field.
					efCarcod.clear();
					return CMtfUtil.reenter("");
				}
			}

			return true;
		}
	}
}
