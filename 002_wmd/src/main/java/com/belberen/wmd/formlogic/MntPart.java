/*
 * Builds and drives a part-maintenance screen. The constructor lays out one segment of entry
 * fields, including hidden fields that carry translated part values and flags between handlers,
 * attaches a validator adapter to most fields, and binds two function keys. run() hands control to
 * the form's interact loop, during which the framework calls the entry and exit hooks. Most hooks
 * build a MOCA command from field texts and the global.wh_id variable, then either fill other
 * fields or answer with CMtfUtil.reenter. On form exit, after a yes/no prompt, one "change part"
 * command writes the edited values, and a new MNT_PART form logic is created and run.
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

/**
 * Handlers are inner classes that read the public field members directly, so each field must be
 * created in the constructor before the form interacts.
 */
public class MntPart extends AFormLogic
{

	/**
	 * Client ID and long description start hidden here; onFormEntry shows them and makes them
	 * required only under the "Y" 3PL policy.
	 */
	public MntPart(IDisplay _display) throws Exception
	{
		super(_display);

		frmMain = display.createForm("MNT_PART");
		actMntPart = (IWidgetActionValidator) new MntPartActions();
		frmMain.addWidgetAction(actMntPart);

		segDef = frmMain.createSegment("segDef", false);

		// These hidden fields hold the results of part translation and footprint lookup, and the
		// display flag, so that later handlers can read them.
		efTrnPrtnum = segDef.createEntryField("trn_prtnum");
		efTrnPrtnum.setVisible(false);

		efTrnPrtClientId = segDef.createEntryField("trn_prt_client_id");
		efTrnPrtClientId.setVisible(false);

		efTrnUnused = segDef.createEntryField("trn_unused");
		efTrnUnused.setVisible(false);

		efOldFtpcod = segDef.createEntryField("old_ftpcod");
		efOldFtpcod.setVisible(false);

		efDefftpFlg = segDef.createEntryField("defftp_flg");
		efDefftpFlg.setVisible(false);

		efDspflg = segDef.createEntryField("dspflg");
		efDspflg.setVisible(false);

		frmMain.setTitle("ttlMntPart");

		// Part number is the only required field regardless of policy; every query below keys on
		// its text.
		efPrtnum = segDef.createEntryField("prtnum", "Label2");
		efPrtnum.setEnabled(true);
		efPrtnum.setVisible(true);
		efPrtnum.setEntryRequired(true);
		actPrtnum = (IWidgetActionValidator) new PrtnumActions();
		efPrtnum.addWidgetAction(actPrtnum);

		efPrtClientId = segDef.createEntryField("prt_client_id", "Label3");
		efPrtClientId.setVisible(false);
		actPrtClientId = (IWidgetActionValidator) new PrtClientIdActions();
		efPrtClientId.addWidgetAction(actPrtClientId);

		efLngdsc = segDef.createEntryField("lngdsc", "Label4");
		efLngdsc.setVisible(false);
		actLngdsc = (IWidgetActionValidator) new LngdscActions();
		efLngdsc.addWidgetAction(actLngdsc);

		efPrtfam = segDef.createEntryField("prtfam", "Label5");
		efPrtfam.setEnabled(true);
		efPrtfam.setVisible(true);
		efPrtfam.setEntryRequired(false);
		actPrtfam = (IWidgetActionValidator) new PrtfamActions();
		efPrtfam.addWidgetAction(actPrtfam);

		// Footprint code is required because both the footprint exit hook and the stock UOM check
		// put its text in their where clause.
		efFtpcod = segDef.createEntryField("ftpcod", "Label9");
		efFtpcod.setEnabled(true);
		efFtpcod.setVisible(true);
		efFtpcod.setEntryRequired(true);
		actFtpcod = (IWidgetActionValidator) new FtpcodActions();
		efFtpcod.addWidgetAction(actFtpcod);

		efStkuom = segDef.createEntryField("stkuom", "Label10");
		efStkuom.setEnabled(true);
		efStkuom.setVisible(true);
		efStkuom.setEntryRequired(false);
		actStkuom = (IWidgetActionValidator) new StkuomActions();
		efStkuom.addWidgetAction(actStkuom);

		efVelzon = segDef.createEntryField("velzon", "Label6");
		efVelzon.setEnabled(true);
		efVelzon.setVisible(true);
		efVelzon.setEntryRequired(false);
		actVelzon = (IWidgetActionValidator) new VelzonActions();
		efVelzon.addWidgetAction(actVelzon);

		efRcvsts = segDef.createEntryField("rcvsts", "Label7");
		efRcvsts.setEnabled(true);
		efRcvsts.setVisible(true);
		efRcvsts.setEntryRequired(false);
		actRcvsts = (IWidgetActionValidator) new RcvstsActions();
		efRcvsts.addWidgetAction(actRcvsts);

		// No validator is attached to rcvflg, so its text reaches the final "change part" command
		// unchecked.
		efRcvflg = segDef.createEntryField("rcvflg", "Label8");
		efRcvflg.setEnabled(true);
		efRcvflg.setVisible(true);
		efRcvflg.setEntryRequired(false);

		// Indicator field is preset to "*" and hidden; setPrtnumIndicator shows it when the part
		// number is longer than its field.
		efPrtnumInd = segDef.createEntryField("PrtnumInd");
		efPrtnumInd.setEnabled(false);
		efPrtnumInd.setVisible(false);
		efPrtnumInd.setText("*");

		// The command is made invisible but still bound to the item-detail key, so the key works
		// without a visible label.
		cmdFkeyItmDtl = new FkeyItmDtlCommand();
		cmdFkeyItmDtl.setVisible(false);
		frmMain.bind(cmdFkeyItmDtl);
		cmdFkeyItmDtl.bind(WMDConstants.VK_FKEY_ITMDTL);

		// disable tools and cancel defaults
		frmMain.unbind(frmMain.getToolsCommand());
		frmMain.unbind(frmMain.getCancelCommand());

		// The back key is bound in place of the unbound cancel command.
		cmdFkeyBack = new FkeyBackCommand();
		cmdFkeyBack.setVisible(false);
		frmMain.bind(cmdFkeyBack);
		cmdFkeyBack.bind(MtfConstants.VK_FKEY_BACK);

	}

	/**
	 * All field and form hooks run from inside frmMain.interact(); this method adds nothing before
	 * or after it.
	 */
	@Override
	public void run() throws XInvalidState, XInvalidRequest, XInvalidArg, XFailedRequest,
			XFormAlreadyOnStack
	{

		frmMain.interact();

	}

	/**
	 * Handles the back key by returning to the previous form through frmMain.formBack().
	 */
	private class FkeyBackCommand extends ACommand
	{
		private static final long serialVersionUID = 0;

		public FkeyBackCommand()
		{
			super("cmdFkeyBack", "FkeyBack", "lblFkeyBack", '1');
		}

		@Override
		public void execute(IContainer _container) throws XFormAlreadyOnStack
		{
			frmMain.formBack();
		}

	}

	/**
	 * Opens ITEM_DETAIL for the current part, passing the part number and client ID through
	 * display variables named with the form name as prefix.
	 */
	private class FkeyItmDtlCommand extends ACommand
	{
		private static final long serialVersionUID = 0;

		public FkeyItmDtlCommand()
		{
			super("cmdFkeyItmDtl", "FkeyItmDtl", "lblFkeyItmDtl", '2');
		}

		@Override
		public void execute(IContainer _container) throws NullPointerException,
				ClassNotFoundException, XFormAlreadyOnStack, XInvalidState, XInvalidRequest,
				XInvalidArg, XFailedRequest, MocaException
		{

			final String FMENAM = "ITEM_DETAIL";

			// The variables are set after the form logic is created but before newForm.run(), so
			// the new form can read them once it runs; e.g. part text "A1" becomes
			// ITEM_DETAIL.prt_num = "A1".
			AFormLogic newForm = display.createFormLogic(FMENAM);
			display.setVariable(FMENAM + ".prt_num", efPrtnum.getText());
			display.setVariable(FMENAM + ".prt_client_id", efPrtClientId.getText());
			newForm.run();

		}

	}

	/**
	 * Compares text length with the field width: with width 10, a 12-character part shows the "*",
	 * and a 10-character part hides it.
	 */
	private void setPrtnumIndicator()
	{

		if (efPrtnum.getText().length() > efPrtnum.getWidth())
			efPrtnumInd.setVisible(true);
		else
			efPrtnumInd.setVisible(false);

	}

	// Doubles single quotes so a value cannot close its quoted literal in a command
	private static String escapeQuotes(Object value)
	{
		// String.valueOf turns a null value into the text "null", so a missing variable is sent as
		// that literal; "a'b" becomes "a''b".
		return String.valueOf(value).replace("'", "''");
	}

	/**
	 * On footprint exit, reads the part's current default footprint (defftp_flg = 1) into
	 * efOldFtpcod, and issues "change part footprint" only when CMtfUtil.verify of the old and
	 * entered codes returns 0.
	 */
	private class FtpcodActions extends CWidgetActionAdapter
	{
		public boolean onFieldExit(IInteractiveWidget _ef) throws Exception
		{
			MocaResults rs = session.getGlobalMocaResults();
			int retStatus = 0;

			try
			{
				rs = null;
				retStatus = 0;
				rs = session.executeDSQL("[select ftpcod" 
										   + " from prtftp" 
										   + " where" + " prtnum = '" 
										   + escapeQuotes(efPrtnum.getText()) 
										   + "' and wh_id = '" 
										   + escapeQuotes(display.getVariable("global.wh_id")) 
										   + "' and prt_client_id = '"
										   + escapeQuotes(efPrtClientId.getText()) 
										   + "'" + " and defftp_flg = 1" + "]");
			}
			catch (MocaException e)
			{
				retStatus = e.getErrorCode();
			}

			if (rs != null && retStatus == 0)
			{
				// CMtfUtil.getResults loads the rows into the session's global results, and rs is
				// reread from there, so getValue below reads the fetched row.
				retStatus = CMtfUtil.getResults(display);
				rs = session.getGlobalMocaResults();
			}
			efOldFtpcod.setText(CMtfUtil.getValue(rs, "ftpcod"));

			// The update runs only on a verify result of 0; any other result leaves the default
			// footprint unchanged and lets the field exit.
			if (CMtfUtil.verify(efOldFtpcod.getText(), efFtpcod.getText()) == 0)
			{
				try
				{
					rs = null;
					retStatus = 0;
					rs = session.executeDSQL("change part footprint" 
												+ " where" + " prtnum = '"
											    + escapeQuotes(efPrtnum.getText()) 
											    + "' and wh_id = '" 
											    + escapeQuotes(display.getVariable("global.wh_id")) 
											    + "' and prt_client_id = '"
												+ escapeQuotes(efPrtClientId.getText()) 
												+ "' and ftpcod = '"
												+ escapeQuotes(efFtpcod.getText()) 
												+ "' and defftp_flg = 1");
				}
				catch (MocaException e)
				{
					retStatus = e.getErrorCode();
				}

				// A failed footprint change shows the server error and answers the exit with
				// CMtfUtil.reenter instead of true.
				if (retStatus != 0)
				{
					frmMain.displayErrorMessage();
					return CMtfUtil.reenter("");
				}
			}

			return true;
		}
	}

	/**
	 * Refuses an empty long description; this matters only under the "Y" 3PL policy, where the
	 * field is enabled and shown.
	 */
	private class LngdscActions extends CWidgetActionAdapter
	{
		public boolean onFieldExit(IInteractiveWidget _ef) throws Exception
		{
			if (CMtfUtil.length(efLngdsc) == 0)
			{
				return CMtfUtil.reenter("");
			}
			return true;
		}
	}

	/**
	 * Client-ID hooks: entry may restart the form, and exit translates the typed part number
	 * within the typed client.
	 */
	private class PrtClientIdActions extends CWidgetActionAdapter
	{

		@Override
		public boolean onFieldEntry(IInteractiveWidget _ef) throws Exception
		{
			AFormLogic newFrm = null;
			// efDspflg is set to "Y" by the product-family entry hook, so after the part has been
			// loaded, re-entering this field starts a new MNT_PART form logic.
			if (CMtfUtil.verify(efDspflg.getText(), "Y") == 1)
			{

				newFrm = display.createFormLogic("MNT_PART");
				newFrm.run();
			}
			return true;
		}

		public boolean onFieldExit(IInteractiveWidget _ef) throws Exception
		{
			MocaResults rs = session.getGlobalMocaResults();
			int retStatus = 0;

			try
			{
				rs = null;
				retStatus = 0;
				// Unlike the part-number exit, this translation adds prt_client_id to its
				// criteria, so the same input resolves within the chosen client.
				rs = session.executeDSQL("get translated part number" 
											+ " where inpval = '"
										    + escapeQuotes(efPrtnum.getText()) 
										    + "' and prt_client_id = '"
									 	    + escapeQuotes(efPrtClientId.getText()) 
									 	    + "' and wh_id = '" 
									 	    + escapeQuotes(display.getVariable("global.wh_id")) 
									 	    + "'");
			}
			catch (MocaException e)
			{
				retStatus = e.getErrorCode();
			}

			// Any error code from the translation beeps, shows the part/client message and sends
			// the user back to the field.
			if (retStatus != 0)
			{
				display.beep();
				frmMain.promptMessageAnyKey(ERR_INV_PRTNUM_CLIENT);
				return CMtfUtil.reenter("");
			}

			if (rs != null && retStatus == 0)
			{
				retStatus = CMtfUtil.getResults(display);
				rs = session.getGlobalMocaResults();
			}
			efTrnUnused.setText(CMtfUtil.getValue(rs, "inpval"));
			efTrnPrtnum.setText(CMtfUtil.getValue(rs, "actprt"));
			efTrnPrtClientId.setText(CMtfUtil.getValue(rs, "prt_client_id"));
			efLngdsc.setText(CMtfUtil.getValue(rs, "lngdsc"));

			// The visible part number and client ID are overwritten with the translated actprt and
			// prt_client_id, so every later query uses the resolved part rather than the typed
			// input.
			efPrtnum.setText(efTrnPrtnum.getText());
			efPrtClientId.setText(efTrnPrtClientId.getText());

			return true;
		}

	}

	/**
	 * On product-family entry, loads the part master row joined to its default footprint for the
	 * current part, client and warehouse.
	 */
	private class PrtfamActions extends CWidgetActionAdapter
	{

		@Override
		public boolean onFieldEntry(IInteractiveWidget _ef) throws Exception
		{

			AFormLogic newFrm = null;
			MocaResults rs = session.getGlobalMocaResults();
			int retStatus = 0;

			try
			{
				rs = null;
				retStatus = 0;
				rs = session.executeDSQL("[select prtmst_view.prtnum, prtmst_view.prt_client_id, prtmst_view.prtfam," 
										   + " prtmst_view.velzon, prtmst_view.rcvsts," 
										   + " prtmst_view.rcvflg, prtmst_view.stkuom," +
									 	   " prtftp.ftpcod" 
									 	   + " into :prtnum, :prt_client_id, :prtfam, :velzon, :rcvsts, :rcvflg, :stkuom, :ftpcod" + 
									 	   " from prtmst_view, prtftp" 
									 	   + " where prtmst_view.prtnum = '" 
									 	   + escapeQuotes(efPrtnum.getText()) 
									 	   + "' and prtmst_view.wh_id = '" 
									 	   + escapeQuotes(display.getVariable("global.wh_id")) 
									 	   + "' and prtmst_view.prt_client_id = '"
									 	   + escapeQuotes(efPrtClientId.getText()) 
									 	   + "' and prtftp.prtnum = '" 
									 	   + escapeQuotes(efPrtnum.getText()) 
									 	   + "' and prtftp.prt_client_id = '" 
									 	   + escapeQuotes(efPrtClientId.getText()) 
									 	   + "' and prtftp.wh_id = '" 
									 	   + escapeQuotes(display.getVariable("global.wh_id")) 
									 	   + "' and prtftp.defftp_flg = 1]");
			}
			catch (MocaException e)
			{
				retStatus = e.getErrorCode();
			}

			// The rows are fetched through CMtfUtil.getResults; no field is set from them in this
			// method.
			if (rs != null && retStatus == 0)
			{
				retStatus = CMtfUtil.getResults(display);
				rs = session.getGlobalMocaResults();
			}

			// On any error the message is shown and a new MNT_PART form logic is created and run.
			if (retStatus != 0)
			{
				frmMain.promptMessageAnyKey(ERR_GET_PART);
				newFrm = display.createFormLogic("MNT_PART");
				newFrm.run();
			}

			// Set on both paths, this arms the entry hooks of the part-number and client-ID fields
			// to restart the form.
			efDspflg.setText("Y");

			return true;
		}
	}

	/**
	 * Part-number hooks: entry restarts the form once a part is loaded, and exit translates the
	 * input when client IDs are not in use.
	 */
	private class PrtnumActions extends CWidgetActionAdapter
	{
		@Override
		public boolean onFieldEntry(IInteractiveWidget _ef) throws Exception
		{

			AFormLogic newFrm = null;
			if (CMtfUtil.verify(efDspflg.getText(), "Y") == 1)
			{

				newFrm = display.createFormLogic("MNT_PART");
				newFrm.run();
			}
			return true;
		}

		public boolean onFieldExit(IInteractiveWidget _ef) throws Exception
		{

			MocaResults rs = session.getGlobalMocaResults();
			int retStatus = 0;

			// Translation without a client runs only when verify of the 3PL policy against "N"
			// returns 1; under the "Y" policy the client-ID exit does it with prt_client_id.
			if (CMtfUtil.verify(display.getVariable("INIT_POLICIES.is3plinstalled"), "N") == 1)
			{

				try
				{
					rs = null;
					retStatus = 0;
					rs = session.executeDSQL("get translated part number"
							+ " where inpval = '" + escapeQuotes(efPrtnum.getText())
							+ "' and wh_id = '"
							+ escapeQuotes(display.getVariable("global.wh_id")) + "'");
				}
				catch (MocaException e)
				{
					retStatus = e.getErrorCode();
				}

				// A failed translation beeps, shows the invalid-part message and keeps the user on
				// the field.
				if (retStatus != 0)
				{
					display.beep();
					frmMain.promptMessageAnyKey(ERR_INV_PRTNUM);
					return CMtfUtil.reenter("");
				}

				if (rs != null && retStatus == 0)
				{
					retStatus = CMtfUtil.getResults(display);
					rs = session.getGlobalMocaResults();
				}

				efTrnUnused.setText(CMtfUtil.getValue(rs, "inpval"));
				efTrnPrtnum.setText(CMtfUtil.getValue(rs, "actprt"));
				efTrnPrtClientId.setText(CMtfUtil.getValue(rs, "prt_client_id"));
				efLngdsc.setText(CMtfUtil.getValue(rs, "lngdsc"));

				// The translated part and client replace what was typed, as in the client-ID exit.
				efPrtnum.setText(efTrnPrtnum.getText());
				efPrtClientId.setText(efTrnPrtClientId.getText());
			}

			// Runs after translation because the replaced text may have a different length from
			// what was typed.
			setPrtnumIndicator();

			return true;

		}

	}

	/**
	 * Checks receiving status against codmst entries with colnam 'invsts'; any error code from the
	 * lookup is reported and the user must re-enter.
	 */
	private class RcvstsActions extends CWidgetActionAdapter
	{
		public boolean onFieldExit(IInteractiveWidget _ef) throws Exception
		{

			int retStatus = 0;
			try
			{
				retStatus = 0;
				session.executeDSQL("[select 'x' from codmst" 
										  + " where colnam = 'invsts'" 
										  + " and codval = '" 
										  + escapeQuotes(efRcvsts.getText()) + "']");
			}
			catch (MocaException e)
			{
				retStatus = e.getErrorCode();
			}

			if (retStatus != 0)
			{
				display.beep();
				frmMain.promptMessageAnyKey(ERR_INV_RCVSTS);
				return CMtfUtil.reenter("");
			}
			return true;
		}
	}

	/**
	 * Accepts a stock UOM only when prtftp_dtl has a row with stk_flg = 1 for this part, client,
	 * warehouse, footprint code and UOM, so the footprint field's text must already be set.
	 */
	private class StkuomActions extends CWidgetActionAdapter
	{
		public boolean onFieldExit(IInteractiveWidget _ef) throws Exception
		{
			int retStatus = 0;

			try
			{
				retStatus = 0;
				session.executeDSQL("[select * from prtftp_dtl" 
										  + " where prtnum = '" 
										  + escapeQuotes(efPrtnum.getText()) 
										  + "' and prt_client_id = '"
										  + escapeQuotes(efPrtClientId.getText()) 
										  + "' and wh_id = '"
										  + escapeQuotes(display.getVariable("global.wh_id")) 
										  + "' and ftpcod = '" 
										  + escapeQuotes(efFtpcod.getText()) 
										  + "' and uomcod = '" 
										  + escapeQuotes(efStkuom.getText()) 
										  + "' and stk_flg = 1]");
			}
			catch (MocaException e)
			{
				retStatus = e.getErrorCode();
			}

			// Unlike the code lookups, this failure shows its message without a beep.
			if (retStatus != 0)
			{
				frmMain.promptMessageAnyKey(ERR_INV_STKUOM);
				return CMtfUtil.reenter("");
			}
			return true;
		}
	}

	/**
	 * Same check as receiving status, against codmst rows with colnam 'velzon'.
	 */
	private class VelzonActions extends CWidgetActionAdapter
	{
		public boolean onFieldExit(IInteractiveWidget _ef) throws Exception
		{
			int retStatus = 0;

			try
			{
				retStatus = 0;
				session.executeDSQL("[select 'x' from codmst" 
										  + " where colnam = 'velzon'"
										  + " and codval = '" 
										  + escapeQuotes(efVelzon.getText()) + "']");
			}
			catch (MocaException e)
			{
				retStatus = e.getErrorCode();
			}

			if (retStatus != 0)
			{
				display.beep();
				frmMain.promptMessageAnyKey(ERR_INV_VELZON);
				return CMtfUtil.reenter("");
			}
			return true;
		}
	}

	/**
	 * Form-level hooks: entry resets the screen and applies the 3PL policy; exit confirms and
	 * saves.
	 */
	private class MntPartActions extends CWidgetActionAdapter
	{

		public boolean onFormEntry(IForm _frm) throws Exception
		{
			// The indicator text is set again right after clearForm, so the "*" is present for
			// setPrtnumIndicator to show or hide.
			frmMain.clearForm();
			efPrtnumInd.setText("*");

			// Under the "Y" policy, client ID and long description become enabled, visible and
			// required, which also brings their exit hooks into play.
			if (CMtfUtil.verify(display.getVariable("INIT_POLICIES.is3plinstalled"), "Y") == 1)
			{
				efPrtClientId.setEnabled(true);
				efPrtClientId.setVisible(true);
				efPrtClientId.setEntryRequired(true);

				efLngdsc.setEnabled(true);
				efLngdsc.setVisible(true);
				efLngdsc.setEntryRequired(true);
			}

			setPrtnumIndicator();
			return true;
		}

		public boolean onFormExit(IForm _frm) throws Exception
		{
			AFormLogic newFrm = null;
			int retStatus = 0;

			// Prompt user to continue or not
			if (frmMain.promptMessageYN("dlgOkToUpdate") == 0)
			{
				// Not confirmed, so redisplay screen
				newFrm = display.createFormLogic("MNT_PART");
				// Declining the prompt starts a new MNT_PART form logic and returns false.
				newFrm.run();
				return false;
			}

			try
			{
				retStatus = 0;
				// Sends every edited value plus the part, client and warehouse keys in one "change
				// part" command; each value is quote-escaped.
				session.executeDSQL("change part where prtfam = '" + escapeQuotes(efPrtfam.getText())
						+ "' and velzon = '" + escapeQuotes(efVelzon.getText()) + "' and rcvsts = '"
						+ escapeQuotes(efRcvsts.getText()) + "' and rcvflg = '" + escapeQuotes(efRcvflg.getText())
						+ "' and ftpcod = '" + escapeQuotes(efFtpcod.getText()) + "' and prtnum = '"
						+ escapeQuotes(efPrtnum.getText()) + "' and prt_client_id='" + escapeQuotes(efPrtClientId.getText())
						+ "' and wh_id = '" + escapeQuotes(display.getVariable("global.wh_id")) + "'");
			}
			catch (MocaException e)
			{
				retStatus = e.getErrorCode();
			}

			// On failure the server error is shown and the exit is answered with CMtfUtil.reenter
			// for this form's identifier.
			if (retStatus != 0)
			{
				frmMain.displayErrorMessage();
				return CMtfUtil.reenter(frmMain.getIdentifier());
			}

			// After a successful update, a status message is shown and a new MNT_PART form logic
			// is run, and the exit returns false.
			frmMain.promptMessageAnyKey("stsPartUpdated");
			newFrm = display.createFormLogic("MNT_PART");
			newFrm.run();

			return false;
		}
	}

	public IWidgetActionValidator actMntPart;

	public IFormSegment segDef;

	public IEntryField efDefftpFlg;

	/**
	 * Holds "Y" once the product-family entry hook has run; the part-number and client-ID entry
	 * hooks test it.
	 */
	public IEntryField efDspflg;

	public IEntryField efFtpcod;

	public IWidgetActionValidator actFtpcod;

	public IEntryField efLngdsc;

	public IWidgetActionValidator actLngdsc;

	/**
	 * Receives the default footprint code read by the footprint exit hook, which compares it with
	 * the entered code.
	 */
	public IEntryField efOldFtpcod;

	public IEntryField efPrtClientId;

	public IWidgetActionValidator actPrtClientId;

	public IEntryField efPrtfam;

	public IWidgetActionValidator actPrtfam;

	public IEntryField efPrtnum;

	/**
	 * Shows the "*" when the part number overflows its field; text is reset on every form entry.
	 */
	public IEntryField efPrtnumInd;

	public IWidgetActionValidator actPrtnum;

	public IEntryField efRcvflg;

	public IEntryField efRcvsts;

	public IWidgetActionValidator actRcvsts;

	public IEntryField efStkuom;

	public IWidgetActionValidator actStkuom;

	public IEntryField efTrnPrtClientId;

	public IEntryField efTrnPrtnum;

	public IEntryField efTrnUnused;

	public IEntryField efVelzon;

	public IWidgetActionValidator actVelzon;

	public ICommand cmdFkeyBack;

	public ICommand cmdFkeyItmDtl;

	/**
	 * These message keys are passed to promptMessageAnyKey by the validators when a lookup or
	 * translation fails.
	 */
	public static final String ERR_GET_PART = "errGetPartInfo";

	public static final String ERR_INV_PRTNUM = "errInvalidPrtnum";

	public static final String ERR_INV_PRTNUM_CLIENT = "errInvalidPrtnumClientid";

	public static final String ERR_INV_VELZON = "errInvalidVelzon";

	public static final String ERR_INV_RCVSTS = "errInvalidRcvsts";

	public static final String ERR_INV_STKUOM = "errInvalidStkuom";

}
