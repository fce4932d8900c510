/*
 * Shows a read-only confirmation screen for a service step and sends the value the user keys in to
 * the server. The constructor builds the form, its hidden and read-only fields and two
 * function-key commands, and run() then shows it. On entry, CnfrmServValActions fills the fields
 * from display variables under CONFIRM_SERV and CONFIRM_SERV_INS and picks a layout from
 * GET_SERVICES.exitpnt_typ. It returns at once if no label is set. On exit, it sends the keyed
 * value with the service ids and sets CONFIRM_SERV_INS.serv_act_result to PASS, or turns a PASS
 * into FAIL on error.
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
import com.belberen.wmd.WMDConstants;

public class CnfrmServVal extends AFormLogic
{
	/**
	 * The constructor creates these widget handles once. The inner command and action classes read
	 * them, so changing a field's text or visibility here changes what the form shows.
	 */
	public IWidgetActionValidator actCnfrmServVal;
	public ICommand cmdFkeyBack;
	public IFormSegment segDef;
	public ICommand cmdFkeyItmDtl;
	public IEntryField efAltIdn;
	public IEntryField efCarcod;
	public IEntryField efFldlblLen;
	public IEntryField efInval1;
	public IEntryField efInvtid;
	public IEntryField efJunk;
	public IEntryField efLblid1;
	public IEntryField efLngdsc;
	public IEntryField efNonInvtid;
	public IEntryField efPrtClientId;
	public IEntryField efPrtdsc;
	public IEntryField efPrtnum;
	public IEntryField efPrtnumInd;
	public IEntryField efTrlrNum;
	public IEntryField efUntqty;
	/**
	 * Width passed to lpad when the label is shortened on vehicle terminals. It is written into
	 * efFldlblLen as text on entry, and the query reads it from there.
	 */
	public static final int INVLBL_LEN = 20;

	
	
	public CnfrmServVal(IDisplay _display) throws Exception
	{
		super(_display );
		// The form must exist before any segment, field or command is created, since each one is
		// attached through frmMain.
		frmMain = display.createForm("CNFRM_SERV_VAL");

		actCnfrmServVal = new CnfrmServValActions();
		frmMain.addWidgetAction(actCnfrmServVal);
		segDef = frmMain.createSegment("segDef", false);
		// junk and fldlbl_len are hidden helpers. fldlbl_len carries INVLBL_LEN into the
		// label-width query on entry.
		efJunk = segDef.createEntryField("junk");
		efJunk.setVisible(false);
		efFldlblLen = segDef.createEntryField("fldlbl_len");
		efFldlblLen.setVisible(false);
		frmMain.setTitle("ttlCnfrmServVal");
		efInvtid = segDef.createEntryField("invtid", "LblInvtid");
		efInvtid.setEnabled(false);
		efInvtid.setVisible(true);
		efInvtid.setEntryRequired(false);
		efNonInvtid = segDef.createEntryField("non_invtid", "LblNoninvtid");
		efNonInvtid.setEnabled(false);
		efNonInvtid.setVisible(true);
		efNonInvtid.setEntryRequired(false);
		efAltIdn = segDef.createEntryField("alt_idn", "LblAltIdn");
		efAltIdn.setEnabled(false);
		efAltIdn.setVisible(true);
		efAltIdn.setEntryRequired(false);
		efTrlrNum = segDef.createEntryField("trlr_num", "LblTrlrnum");
		efTrlrNum.setEnabled(false);
		efTrlrNum.setVisible(true);
		efTrlrNum.setEntryRequired(false);
		efUntqty = segDef.createEntryField("untqty", "LblUntqty");
		efUntqty.setEnabled(false);
		efUntqty.setVisible(true);
		efUntqty.setEntryRequired(false);
		efPrtnum = segDef.createEntryField("prtnum", "LblPrtnum");
		efPrtnum.setEnabled(false);
		efPrtnum.setVisible(true);
		efPrtnum.setEntryRequired(false);
		// Hidden marker beside the part number. setPrtnumIndicator shows it when the text is
		// longer than the field width.
		efPrtnumInd = segDef.createEntryField("PrtnumInd");
		efPrtnumInd.setEnabled(false);
		efPrtnumInd.setVisible(false);
		efPrtnumInd.setText("*");
		efCarcod = segDef.createEntryField("carcod", "LblCarcod");
		efCarcod.setEnabled(false);
		efCarcod.setVisible(true);
		efCarcod.setEntryRequired(false);
		efPrtClientId = segDef.createEntryField("prt_client_id",
				"LblPrtClientId");
		efPrtClientId.setVisible(false);
		efPrtdsc = segDef.createEntryField("prtdsc");
		efPrtdsc.setVisible(false);
		efLngdsc = segDef.createEntryField("lngdsc");
		efLngdsc.setEnabled(false);
		efLngdsc.setVisible(true);
		efLngdsc.setEntryRequired(false);
		efLblid1 = segDef.createEntryField("lblid1");
		efLblid1.setEnabled(false);
		efLblid1.setVisible(true);
		efLblid1.setEntryRequired(false);
		// inval1 is the only field that is later enabled for typing. It starts hidden and is shown
		// on entry when a label is present.
		efInval1 = segDef.createEntryField("inval1");
		efInval1.setVisible(false);

		// The tools and cancel commands are unbound, which leaves the back and item-detail keys
		// bound below.
		frmMain.unbind(frmMain.getToolsCommand());
		frmMain.unbind(frmMain.getCancelCommand());

		cmdFkeyBack = new FkeyBackCommand();
		// Both commands are hidden but bound to a function key.
		cmdFkeyBack.setVisible(false);
		frmMain.bind(cmdFkeyBack);
		cmdFkeyBack.bind(MtfConstants.VK_FKEY_BACK);

		cmdFkeyItmDtl = new FkeyItmDtlCommand();
		cmdFkeyItmDtl.setVisible(false);
		frmMain.bind(cmdFkeyItmDtl);
		cmdFkeyItmDtl.bind(WMDConstants.VK_FKEY_ITMDTL);

	}

	public void run() throws XInvalidState, XInvalidRequest, XInvalidArg, 
			XFailedRequest, XFormAlreadyOnStack
	{
		// interact() drives the form. The entry and exit logic runs from the CnfrmServValActions
		// callbacks.
		frmMain.interact();
	}

	private class FkeyBackCommand extends ACommand
	{
		private static final long serialVersionUID = 0;

		public FkeyBackCommand()
		{
			super("cmdFkeyBack", "FkeyBack", "lblFkeyBack", '1');
		}

		public void execute(IContainer _container) throws 
				XFormAlreadyOnStack
		{
			// Going back turns a PASS result into FAIL, so leaving this way does not keep a pass.
			// Other values are left as they are.
			if (display.getVariable("CONFIRM_SERV_INS.serv_act_result").equals(
					"PASS"))
			{
				display.setVariable("CONFIRM_SERV_INS.serv_act_result", "FAIL");
			}

			frmMain.formReturn();
		}
	}

	private class FkeyItmDtlCommand extends ACommand
	{
		private static final long serialVersionUID = 0;

		public FkeyItmDtlCommand()
		{
			super("cmdFkeyItmDtl", "FkeyItmDtl", "lblFkeyItmDtl", '2');
		}

		public void execute(IContainer _container) throws 
				NullPointerException, ClassNotFoundException, 
				XFormAlreadyOnStack, XInvalidState, XInvalidRequest, 
				XInvalidArg, XFailedRequest, MocaException
		{
			// The item-detail variables are set after the form logic is created and before run(),
			// so the new form gets the part number and client id shown here.
			AFormLogic newFrm = display.createFormLogic("ITEM_DETAIL");
			display.setVariable("ITEM_DETAIL.prt_num", efPrtnum.getText());
			display.setVariable("ITEM_DETAIL.prt_client_id", 
					efPrtClientId.getText());
			newFrm.run();
		}
	}

	private class CnfrmServValActions extends CWidgetActionAdapter
	{
		public boolean onFormEntry(IForm _frm) throws Exception
		{
			int retStatus = 0;
			MocaResults rs = session.getGlobalMocaResults();
			// The fields are cleared first so values from an earlier entry do not linger, then
			// refilled from display variables.
			frmMain.clearForm();
			// Puts back the marker text set in the constructor, since clearForm ran just before.
			efPrtnumInd.setText("*");
			efLngdsc.setText(display.getVariable("CONFIRM_SERV_INS.serv_ins_lngdsc"));
			efInvtid.setText(display.getVariable("CONFIRM_SERV.invtid"));
			efAltIdn.setText(display.getVariable("CONFIRM_SERV.alt_idn"));
			efUntqty.setText(display.getVariable("CONFIRM_SERV.untqty"));
			efPrtnum.setText(display.getVariable("CONFIRM_SERV.prtnum"));
			setPrtnumIndicator();
			efPrtClientId.setText(display.getVariable(
					"CONFIRM_SERV.prt_client_id"));
			efPrtdsc.setText(display.getVariable("CONFIRM_SERV.prtdsc"));
			efNonInvtid.setText(display.getVariable("CONFIRM_SERV.non_invtid"));
			efTrlrNum.setText(display.getVariable("CONFIRM_SERV.trlr_num"));
			efCarcod.setText(display.getVariable("CONFIRM_SERV.carcod"));
		// When verify returns 1 for non-inventory, the trailer, carrier and non-inventory id are
		// shown, the inventory and part fields are hidden, and the back key is disabled. A result
		// of 0 selects the inventory layout. Any other result keeps the visibility left from
		// before.
		if (CMtfUtil.verify(display.getVariable("GET_SERVICES.exitpnt_typ"), 
				"SERVICE-NONINVENTORY") == 1)
		{
			efNonInvtid.setEnabled(false);
			efNonInvtid.setVisible(true);
			efNonInvtid.setEntryRequired(false);
			efTrlrNum.setEnabled(false);
			efTrlrNum.setVisible(true);
			efTrlrNum.setEntryRequired(false);
			efCarcod.setEnabled(false);
			efCarcod.setVisible(true);
			efCarcod.setEntryRequired(false);
			efInvtid.setVisible(false);
			efAltIdn.setVisible(false);
			efUntqty.setVisible(false);
			efPrtnum.setVisible(false);
			efPrtnumInd.setVisible(false);
			efPrtClientId.setVisible(false);
			efPrtdsc.setVisible(false);
			cmdFkeyBack.setEnabled(false);
		}
		else if (CMtfUtil.verify(display.getVariable("GET_SERVICES.exitpnt_typ"), 
				"SERVICE-NONINVENTORY") == 0)
		{
			efNonInvtid.setVisible(false);
			efTrlrNum.setVisible(false);
			efCarcod.setVisible(false);
			cmdFkeyBack.setEnabled(true);
			efInvtid.setEnabled(false);
			efInvtid.setVisible(true);
			efInvtid.setEntryRequired(false);
			efAltIdn.setEnabled(false);
			efAltIdn.setVisible(true);
			efAltIdn.setEntryRequired(false);
			efUntqty.setEnabled(false);
			efUntqty.setVisible(true);
			efUntqty.setEntryRequired(false);
			efPrtnum.setEnabled(false);
			efPrtnum.setVisible(true);
			efPrtnum.setEntryRequired(false);
			efPrtClientId.setEnabled(false);
			efPrtClientId.setVisible(true);
			efPrtClientId.setEntryRequired(false);
			efPrtdsc.setEnabled(false);
			efPrtdsc.setVisible(true);
			efPrtdsc.setEntryRequired(false);
			// Recomputed because the part number was just made visible. The empty check below still hides both when
			// the part number is empty.
			setPrtnumIndicator();
		}

		// The label id comes from rf_field, and whether it is empty decides if the form is used at
		// all.
		efLblid1.setText(display.getVariable("CONFIRM_SERV_INS.rf_field"));

		efFldlblLen.setText(Integer.toString(INVLBL_LEN));
		// With no label the form returns at once and asks for no value. A PASS is turned into
		// FAIL, as the back key does.
		if (CMtfUtil.length(efLblid1) == 0)
		{
			if (display.getVariable("CONFIRM_SERV_INS.serv_act_result").equals(
					"PASS"))
			{
				display.setVariable("CONFIRM_SERV_INS.serv_act_result", "FAIL");
			}

			frmMain.formReturn();
		}
		else if (CMtfUtil.length(efLblid1) == 1)
		{
			// The label id is replaced by its catalog text before any shortening.
			efLblid1.setText(session.getMlsCatalogEntry(efLblid1.getText()));

			// Only vehicle terminals get the label cut to INVLBL_LEN characters by the query
			// below.
			if (session.getGlobalVar("TERMINAL_TYPE")
					.equalsIgnoreCase("vehicle"))
			{
				try
				{
					rs = null;
					retStatus = 0;

					// Quotes in the label are doubled so it stays one literal. lpad to the width
					// from efFldlblLen (INVLBL_LEN, set above) cuts longer text, and the trims
					// strip the padding. A 25-character label comes back as its first 20
					// characters; an 8-character one comes back unchanged.
					rs = session.executeDSQL("[ select rtrim(ltrim(lpad ('"
							+ efLblid1.getText().replace("'", "''") + "', "
							+ efFldlblLen.getText()
							+ " ))) into :lblid1 from dual ]");
				}
				catch (MocaException exception)
				{
					// rs stays null here, since it was cleared before the call.
					retStatus = exception.getErrorCode();
				}

				// Results are fetched only when the query ran without error. Otherwise the label
				// keeps the catalog text set above.
				if (rs != null && retStatus == 0)
				{
					retStatus = CMtfUtil.getResults(display);
					rs = session.getGlobalMocaResults();
				}
			}

			// The input field is enabled and shown only when a label exists. It is not marked
			// required, because onFormExit checks for an empty value itself.
			efInval1.setEnabled(true);
			
			efInval1.setVisible(true);
			efInval1.setEntryRequired(false);
		}

		// Each field that is still empty after loading is hidden. This runs after the layout was
		// chosen, so a field that one branch made visible can still disappear.
		if (CMtfUtil.length(efLngdsc) == 0)
		{
			efLngdsc.setVisible(false);
		}

		if (CMtfUtil.length(efInvtid) == 0)
		{
			efInvtid.setVisible(false);
		}

		if (CMtfUtil.length(efAltIdn) == 0)
		{
			efAltIdn.setVisible(false);
		}

		// Quantity is hidden when verify against "0" returns 1, the same result used above to pick
		// the non-inventory layout.
		if (CMtfUtil.verify(efUntqty.getText(), "0") == 1)
		{
			efUntqty.setVisible(false);
		}

		// An empty part number also hides its overflow marker, whatever setPrtnumIndicator
		// decided.
		if (CMtfUtil.length(efPrtnum) == 0)
		{
			efPrtnum.setVisible(false);
			efPrtnumInd.setVisible(false);
		}

		if (CMtfUtil.length(efPrtClientId) == 0)
		{
			efPrtClientId.setVisible(false);
		}

		if (CMtfUtil.length(efPrtdsc) == 0)
		{
			efPrtdsc.setVisible(false);
		}

		if (CMtfUtil.length(efNonInvtid) == 0)
		{
			efNonInvtid.setVisible(false);
		}

		if (CMtfUtil.length(efTrlrNum) == 0)
		{
			efTrlrNum.setVisible(false);
		}

		if (CMtfUtil.length(efCarcod) == 0)
		{
			efCarcod.setVisible(false);
		}

		// Runs last so it overrides the client id being shown above.
		if (CMtfUtil.verify(display.getVariable("INIT_POLICIES.is3plinstalled"), "Y") == 1)
		{
			efPrtClientId.setVisible(false);
		}
			
			
			// Returns true on every path, including after the early formReturn for an empty label.
			return true;
		}

		/**
		 * Sends the keyed value with the service ids and sequence number read from display
		 * variables, then returns from the form. An empty value prompts the user and re-enters the
		 * form instead.
		 */
		public boolean onFormExit(IForm _frm) throws Exception
		{
			int retStatus = 0;
			if (CMtfUtil.length(efInval1) == 1)
			{
				try
				{
					retStatus = 0;
					// quotes in the quoted values are doubled so each stays a single literal
					session.executeDSQL("process rf confirm service value "
					+ "    where cnfrm_serv_id = '"
					+ display.getVariable("CONFIRM_SERV.cnfrm_serv_id")
							.replace("'", "''") + "'"
					+ "      and serv_ins_id = '"
					+ display.getVariable("CONFIRM_SERV_INS.serv_ins_id")
							.replace("'", "''") + "'"
					+ "      and serv_action_typ = '"
					+ display.getVariable("CONFIRM_SERV_INS.serv_action_typ")
							.replace("'", "''")
					+ "'" + "      and serv_action_cod = '"
					+ display.getVariable("CONFIRM_SERV_INS.serv_action_cod")
							.replace("'", "''")
					+ "'" + "      and seqnum = "
					+ display.getVariable("CONFIRM_SERV_INS.seqnum")
					+ "      and cnfrm_serv_val = '"
					+ efInval1.getText().replace("'", "''")
					+ "' ");
				}
				catch (MocaException exception)
				{
					retStatus = exception.getErrorCode();
				}
				// Any nonzero error code counts as a failure: PASS becomes FAIL, the terminal
				// beeps, the error is shown and the form returns.
				if (retStatus != 0)
				{
					if (display.getVariable("CONFIRM_SERV_INS.serv_act_result")
							.equals("PASS"))
					{
						display.setVariable("CONFIRM_SERV_INS.serv_act_result",
								"FAIL");
					}

					display.beep();
					frmMain.displayErrorMessage();
					frmMain.formReturn();
				}
				
				else if (retStatus == 0)
				{
					// Success sets PASS outright, whatever the value was before.
					display.setVariable("CONFIRM_SERV_INS.serv_act_result",
							"PASS");
					frmMain.formReturn();
				}		
			}
			else if (CMtfUtil.length(efInval1) == 0)
			{
				// An empty value shows a prompt and re-enters this form instead of returning.
				frmMain.promptMessageAnyKey("errMustInputConfirmValue");
				CMtfUtil.reenter(frmMain.getIdentifier());
			}
				// Returns false on every path. Leaving the form is done by the formReturn or
				// reenter calls above.
				return false;
		}
	}

	/**
	 * Shows the marker when the part number has more characters than the field is wide. For
	 * example, with width 10 a 12-character part number shows it and a 10-character one hides it.
	 * Called on entry after the part number is loaded, and again after the inventory layout makes
	 * the field visible.
	 */
	private void setPrtnumIndicator()
	{
		if (efPrtnum.getText().length() > efPrtnum.getWidth())
		{
			efPrtnumInd.setVisible(true);
		}
		else
		{
			efPrtnumInd.setVisible(false);
		}
	}
}
