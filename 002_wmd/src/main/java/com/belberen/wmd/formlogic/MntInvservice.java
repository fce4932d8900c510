/*
 * Lets a user link an inventory identifier to a warehouse service and exit point, or remove that
 * link. The constructor builds one form segment with four visible required fields and four hidden
 * ones, then attaches a field-exit handler to three of the visible fields and a form-exit handler
 * to the form. The field handlers check each entry with a MOCA lookup, and the service lookup also
 * fills the hidden service type, load level and exit point type. On form exit, a query for a
 * matching inventory service decides between prompting to delete it and prompting to create it.
 * After that a new instance of the same form is created and run.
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

public class MntInvservice extends AFormLogic
{
	/**
	 * Form-level handler whose onFormExit performs the existing-record check and the create or
	 * remove that follows.
	 */
	public IWidgetActionValidator actMntInvservice;

	public IFormSegment segDef;

	private IStaticText labLblExitpnt;

	private IStaticText labLblExitpntTyp;

	private IStaticText labLblInvtid;

	private IStaticText labLblServId;

	private IStaticText labLblWhid;

	public IEntryField efArecod;

	public IEntryField efBldgId;

	public IEntryField efExitpnt;

	public IWidgetActionValidator actExitpnt;

	public IEntryField efExitpntTyp;

	public IEntryField efInvtid;

	public IWidgetActionValidator actInvtid;

	/**
	 * Hidden field that ServIdActions fills from the warehouse service's lodlvl column; its value
	 * is sent with both the create and the remove commands.
	 */
	public IEntryField efLodlvl;

	public IEntryField efServId;

	public IWidgetActionValidator actServId;

	/**
	 * Hidden field that ServIdActions fills with the service's serv_typ; that value decides what
	 * goes into efExitpntTyp and which services are rejected.
	 */
	public IEntryField efServTyp;

	public ICommand cmdFkeyBack;

	public MntInvservice(IDisplay _display) throws Exception
	{
		super(_display);

		// create the form
		this.frmMain = this.display.createForm("MNT_INVSERVICE");
		this.actMntInvservice = new MntInvserviceActions();
		this.frmMain.addWidgetAction(this.actMntInvservice);

		// create the segments
		this.segDef = this.frmMain.createSegment("segDef", false);

		// create the entry fields
		this.efLodlvl = this.segDef.createEntryField("lodlvl");
		// These hidden fields are created before the visible ones and hold values that handlers
		// set or send, not text the user types.
		this.efLodlvl.setVisible(false);

		this.efServTyp = this.segDef.createEntryField("serv_typ");
		this.efServTyp.setVisible(false);

		this.efBldgId = this.segDef.createEntryField("bldg_id");
		this.efBldgId.setVisible(false);

		this.efArecod = this.segDef.createEntryField("arecod");
		this.efArecod.setVisible(false);

		// create the title
		this.frmMain.setTitle("ttlMntInvService");

		// create the labels
		this.labLblInvtid = this.segDef.createStaticText("LblInvtid");

		// create the entry fields
		this.efInvtid = this.segDef.createEntryField("invtid");
		this.efInvtid.setEnabled(true);
		this.efInvtid.setVisible(true);
		// Each of the four visible fields is marked as required in the same way.
		this.efInvtid.setEntryRequired(true);
		this.actInvtid = new InvtidActions();
		this.efInvtid.addWidgetAction(this.actInvtid);

		// create the labels
		this.labLblServId = this.segDef.createStaticText("LblServId");

		// create the entry fields
		this.efServId = this.segDef.createEntryField("serv_id");
		this.efServId.setEnabled(true);
		this.efServId.setVisible(true);
		this.efServId.setEntryRequired(true);
		this.actServId = new ServIdActions();
		this.efServId.addWidgetAction(this.actServId);

		// create the labels
		this.labLblExitpntTyp = this.segDef.createStaticText("LblExitpntTyp");

		// create the entry fields
		this.efExitpntTyp = this.segDef.createEntryField("exitpnt_typ");
		// No action is attached here, so this field is not looked up on exit; ServIdActions may
		// overwrite it from the service type.
		this.efExitpntTyp.setEnabled(true);
		this.efExitpntTyp.setVisible(true);
		this.efExitpntTyp.setEntryRequired(true);

		// create the labels
		this.labLblExitpnt = this.segDef.createStaticText("LblExitpnt");

		// create the entry fields
		this.efExitpnt = this.segDef.createEntryField("exitpnt");
		this.efExitpnt.setEnabled(true);
		this.efExitpnt.setVisible(true);
		this.efExitpnt.setEntryRequired(true);
		this.actExitpnt = new ExitpntActions();
		this.efExitpnt.addWidgetAction(this.actExitpnt);

		// prevent the cancel command
		this.frmMain.unbind(this.frmMain.getCancelCommand());

		// create and assign the fkey back command
		this.cmdFkeyBack = new FkeyBackCommand();
		// Bound to the back function key rather than shown as a visible command.
		this.cmdFkeyBack.setVisible(false);
		this.frmMain.bind(this.cmdFkeyBack);
		this.cmdFkeyBack.bind(MtfConstants.VK_FKEY_BACK);
	}

	// doubles single quotes so a value cannot break out of a quoted command argument
	private static String escapeQuotes(Object value)
	{
		// Passing null through returns null, and Java string concatenation then writes the text
		// null into the command.
		if (value == null)
		{
			return null;
		}
		// Example: the input O'Neil becomes O''Neil, so the value stays inside its surrounding
		// single quotes.
		return value.toString().replace("'", "''");
	}

	@Override
	public void run() throws XInvalidState, XInvalidRequest, XInvalidArg,
			XFailedRequest, XFormAlreadyOnStack
	{
		// Shows the form; the handlers attached in the constructor react to user input during this
		// interaction.
		this.frmMain.interact();
	}

	private class FkeyBackCommand extends ACommand
	{
		private static final long serialVersionUID = 0L;

		public FkeyBackCommand()
		{
			super("cmdFkeyBack", "FkeyBack", "lblFkeyBack", '1');
		}

		@Override
		public void execute(IContainer _container) throws XFormAlreadyOnStack
		{
			// Entered values are cleared before the form is left through formBack.
			MntInvservice.this.frmMain.clearForm();
			MntInvservice.this.frmMain.formBack();
		}
	}

	private class ExitpntActions extends CWidgetActionAdapter
	{
		public boolean onFieldExit(IInteractiveWidget _ef) throws Exception
		{
			MocaResults rs = MntInvservice.this.session.getGlobalMocaResults();
			int retStatus = 0;
			// The lookup runs only when CMtfUtil.length reports 1 for the field; in any other case
			// the exit is accepted without a check.
			if (CMtfUtil.length(MntInvservice.this.efExitpnt) == 1)
			{
				try
				{
					// Resetting before the call means that a thrown MocaException leaves rs null,
					// so the results step below is skipped.
					rs = null;
					retStatus = 0;

					// Filters on the exit point, the exit point type already in efExitpntTyp, and
					// the warehouse from the display variable global.wh_id.
					rs = MntInvservice.this.session
							.executeDSQL("list exit points for service where exitpnt = '"
									+ escapeQuotes(MntInvservice.this.efExitpnt.getText())
									+ "' and exitpnt_typ = '"
									+ escapeQuotes(MntInvservice.this.efExitpntTyp
											.getText()) + "'"
									+ " and wh_id = '"
									+ escapeQuotes(MntInvservice.this.display
											.getVariable("global.wh_id"))
									+ "' ");
				}
				catch (MocaException e)
				{
					// The exception's error code becomes the status, and any non-zero value is
					// treated as an invalid entry.
					retStatus = e.getErrorCode();
				}
				if (rs != null && retStatus == 0)
				{
					// The status from getResults replaces the earlier zero, so a failure while
					// fetching also counts as invalid.
					retStatus = CMtfUtil
							.getResults(MntInvservice.this.display);
					rs = MntInvservice.this.session.getGlobalMocaResults();
				}
				// On failure the handler beeps, shows a message and returns the value of
				// CMtfUtil.reenter with an empty argument instead of true.
				if (retStatus != 0)
				{
					MntInvservice.this.display.beep();
					MntInvservice.this.frmMain
							.promptMessageAnyKey("errInvalidExitpnt");
					return CMtfUtil.reenter("");
				}
			}
			return true;
		}
	}

	private class InvtidActions extends CWidgetActionAdapter
	{
		@Override
		public boolean onFieldEntry(IInteractiveWidget _ef) throws Exception
		{
			// Clears any message left by an earlier prompt when the cursor enters this field.
			MntInvservice.this.frmMain.resetMessageLine();
			return true;
		}

		public boolean onFieldExit(IInteractiveWidget _ef) throws Exception
		{
			MocaResults rs = MntInvservice.this.session.getGlobalMocaResults();
			int retStatus = 0;
			if (CMtfUtil.length(MntInvservice.this.efInvtid) == 1)
			{
				try
				{
					rs = null;
					retStatus = 0;

					// The first lookup treats the entered text as a lodnum.
					rs = MntInvservice.this.session
							.executeDSQL("list inventory into :arecod, :bldg_id where lodnum = '"
									+ escapeQuotes(MntInvservice.this.efInvtid.getText())
									+ "' ");
				}
				catch (MocaException e)
				{
					retStatus = e.getErrorCode();
				}
				if (rs != null && retStatus == 0)
				{
					retStatus = CMtfUtil
							.getResults(MntInvservice.this.display);
					rs = MntInvservice.this.session.getGlobalMocaResults();
				}
				// If the lodnum lookup fails, the same text is tried as a subnum. The error is
				// shown only when both lookups fail; for example, a value that matches only a
				// subnum is accepted on the second query.
				if (retStatus != 0)
				{
					try
					{
						rs = null;
						retStatus = 0;

						rs = MntInvservice.this.session
								.executeDSQL("list inventory into :arecod, :bldg_id where subnum='"
										+ escapeQuotes(MntInvservice.this.efInvtid.getText())
										+ "'");
					}
					catch (MocaException e)
					{
						retStatus = e.getErrorCode();
					}
					if (rs != null && retStatus == 0)
					{
						retStatus = CMtfUtil
								.getResults(MntInvservice.this.display);
						rs = MntInvservice.this.session.getGlobalMocaResults();
					}
					if (retStatus != 0)
					{
						MntInvservice.this.display.beep();
						MntInvservice.this.frmMain
								.promptMessageAnyKey("errInvalidInvtid");
						return CMtfUtil.reenter("");
					}
				}
			}
			return true;
		}
	}

	private class ServIdActions extends CWidgetActionAdapter
	{
		public boolean onFieldExit(IInteractiveWidget _ef) throws Exception
		{
			MocaResults rs = MntInvservice.this.session.getGlobalMocaResults();
			int retStatus = 0;
			if (CMtfUtil.length(MntInvservice.this.efServId) == 1)
			{
				try
				{
					rs = null;
					retStatus = 0;

					// Looks up the warehouse service; the row it returns is the source for the
					// hidden fields set below.
					rs = MntInvservice.this.session
							.executeDSQL("list warehouse services "
									+ " where serv_id = '"
									+ escapeQuotes(MntInvservice.this.efServId.getText())
									+ "'");
				}
				catch (MocaException e)
				{
					retStatus = e.getErrorCode();
				}
				if (rs != null && retStatus == 0)
				{
					retStatus = CMtfUtil
							.getResults(MntInvservice.this.display);
					rs = MntInvservice.this.session.getGlobalMocaResults();
				}
				if (retStatus != 0)
				{
					MntInvservice.this.display.beep();
					MntInvservice.this.frmMain
							.promptMessageAnyKey("errInvalidWarehouseServ");
					return CMtfUtil.reenter("");
				}

				// The failure branch above always returns, so retStatus is always 0 at this point.
				if (retStatus == 0)
				{
					// Copies serv_typ and lodlvl from the result row into the hidden fields.
					MntInvservice.this.efServTyp.setText(CMtfUtil.getValue(rs,
							"serv_typ"));
					MntInvservice.this.efLodlvl.setText(CMtfUtil.getValue(rs,
							"lodlvl"));

					// INBSERV maps to SERVICE-INBOUND and OUBSERV maps to SERVICE-OUTBOUND.
					// NONINVSERV and BCKSERV are rejected. Any other type leaves efExitpntTyp
					// unchanged.
					if (CMtfUtil.compare(MntInvservice.this.efServTyp
							.getText(), "INBSERV") == 0)
					{
						MntInvservice.this.efExitpntTyp
								.setText("SERVICE-INBOUND");
					}
					if (CMtfUtil.compare(MntInvservice.this.efServTyp
							.getText(), "OUBSERV") == 0)
					{
						MntInvservice.this.efExitpntTyp
								.setText("SERVICE-OUTBOUND");
					}
					if (CMtfUtil.compare(MntInvservice.this.efServTyp
							.getText(), "NONINVSERV") == 0)
					{
						MntInvservice.this.frmMain
								.promptMessageAnyKey("errNotInbservOrOubserv");
						return CMtfUtil.reenter("");
					}
					if (CMtfUtil.compare(MntInvservice.this.efServTyp
							.getText(), "BCKSERV") == 0)
					{
						MntInvservice.this.frmMain
								.promptMessageAnyKey("errNotInbservOrOubserv");
						return CMtfUtil.reenter("");
					}
				}
			}
			return true;
		}
	}

	private class MntInvserviceActions extends CWidgetActionAdapter
	{
		public boolean onFormExit(IForm _frm) throws Exception
		{
			AFormLogic newFrm = null;
			MocaResults rs = MntInvservice.this.session.getGlobalMocaResults();
			int retStatus = 0;

			try
			{
				rs = null;
				retStatus = 0;

				// Looks for an inventory service that matches all four visible fields; wh_id is
				// not part of this filter.
				rs = MntInvservice.this.session
						.executeDSQL("list inventory services"
								+ " where invtid = '"
								+ escapeQuotes(MntInvservice.this.efInvtid.getText()) + "'"
								+ " and serv_id = '"
								+ escapeQuotes(MntInvservice.this.efServId.getText()) + "'"
								+ " and exitpnt_typ = '"
								+ escapeQuotes(MntInvservice.this.efExitpntTyp.getText())
								+ "'" + " and exitpnt = '"
								+ escapeQuotes(MntInvservice.this.efExitpnt.getText()) + "'");
			}
			catch (MocaException e)
			{
				retStatus = e.getErrorCode();
			}
			if (rs != null && retStatus == 0)
			{
				retStatus = CMtfUtil.getResults(MntInvservice.this.display);
				rs = MntInvservice.this.session.getGlobalMocaResults();
			}

			// Status 0 means a match exists, so deletion is offered. Any non-zero status,
			// including errors other than not-found, leads to the create prompt.
			if (retStatus == 0)
			{
				// Only a reply of 1 from the yes/no prompt goes on to the remove; any other reply
				// skips it.
				if (MntInvservice.this.frmMain
						.promptMessageYN("dlgOkToDeleteInvServ") == 1)
				{
					try
					{
						rs = null;
						retStatus = 0;

						// Unlike the query above, the remove also filters on the warehouse and the
						// hidden load level.
						rs = MntInvservice.this.session
								.executeDSQL("remove inventory service"
										+ " where wh_id = '"
										+ escapeQuotes(MntInvservice.this.display
												.getVariable("global.wh_id"))
										+ "'" + " and invtid = '"
										+ escapeQuotes(MntInvservice.this.efInvtid.getText())
										+ "'" + " and serv_id = '"
										+ escapeQuotes(MntInvservice.this.efServId.getText())
										+ "'" + " and lodlvl = '"
										+ escapeQuotes(MntInvservice.this.efLodlvl.getText())
										+ "'" + " and exitpnt_typ = '"
										+ escapeQuotes(MntInvservice.this.efExitpntTyp
												.getText()) + "'"
										+ " and exitpnt = '"
										+ escapeQuotes(MntInvservice.this.efExitpnt
												.getText()) + "'");
					}
					catch (MocaException e)
					{
						retStatus = e.getErrorCode();
					}

					// The remove's result set is not fetched here; only the status from the
					// exception decides between the error message and clearing the fields.
					if (retStatus != 0)
					{
						MntInvservice.this.display.beep();
						MntInvservice.this.frmMain.displayErrorMessage();
					}
					else
					{
						// The four entered fields are cleared after a successful remove.
						MntInvservice.this.efInvtid.clear();
						MntInvservice.this.efServId.clear();
						MntInvservice.this.efExitpntTyp.clear();
						MntInvservice.this.efExitpnt.clear();
					}
					// Runs after both the successful and the failed remove.
					CMtfUtil.reenter(MntInvservice.this.frmMain
							.getIdentifier());
				}
			}

			else if (retStatus != 0)
			{
				if (MntInvservice.this.frmMain
						.promptMessageYN("dlgOkToCreateInvServ") == 1)
				{
					try
					{
						rs = null;
						retStatus = 0;

						// Creates the record with the same six values the remove uses, plus
						// serv_req_flg set to 1.
						rs = MntInvservice.this.session
								.executeDSQL("create inventory service"
										+ " where wh_id = '"
										+ escapeQuotes(MntInvservice.this.display
												.getVariable("global.wh_id"))
										+ "'" + " and invtid = '"
										+ escapeQuotes(MntInvservice.this.efInvtid.getText())
										+ "'" + " and serv_id = '"
										+ escapeQuotes(MntInvservice.this.efServId.getText())
										+ "'" + "  and lodlvl = '"
										+ escapeQuotes(MntInvservice.this.efLodlvl.getText())
										+ "'" + " and exitpnt_typ = '"
										+ escapeQuotes(MntInvservice.this.efExitpntTyp
												.getText()) + "'"
										+ " and exitpnt = '"
										+ escapeQuotes(MntInvservice.this.efExitpnt
												.getText()) + "'"
										+ " and serv_req_flg = 1");
					}
					catch (MocaException e)
					{
						retStatus = e.getErrorCode();
					}
					if (rs != null && retStatus == 0)
					{
						retStatus = CMtfUtil
								.getResults(MntInvservice.this.display);
						rs = MntInvservice.this.session.getGlobalMocaResults();
					}
					// A failure beeps and shows the error; a successful create leaves the fields
					// filled.
					if (retStatus != 0)
					{
						MntInvservice.this.display.beep();
						MntInvservice.this.frmMain.displayErrorMessage();
						CMtfUtil.reenter(MntInvservice.this.frmMain
								.getIdentifier());
					}
				}
			}

			// Every path through this handler ends here: a fresh MNT_INVSERVICE form logic is
			// created and run, and false is returned from onFormExit.
			newFrm = MntInvservice.this.display
					.createFormLogic("MNT_INVSERVICE");
			newFrm.run();
			return false;
		}
	}
}
