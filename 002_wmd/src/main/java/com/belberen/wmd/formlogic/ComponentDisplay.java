/*
 * Shows one component record at a time as a read-only form, filling its fields from the session's
 * global MOCA result set. The constructor builds the form, its hidden and visible fields and two
 * function-key commands, and run() hands control to the form. On each form entry the action
 * adapter advances the shared result cursor by one row and copies that row into the fields. When
 * no row is left it jumps to DEKIT_PART, and each form exit starts a new instance, which moves on
 * to the next row.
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
import com.belberen.mtf.foundation.presentation.IStaticText;
import com.belberen.mtf.foundation.presentation.IWidgetActionValidator;
import com.belberen.wmd.WMDConstants;

public class ComponentDisplay extends AFormLogic
{
	/**
	 * Holds the adapter whose onFormEntry and onFormExit hooks load each row and move to the next
	 * one.
	 */
	public IWidgetActionValidator actComponentDisplay;
	
	public IFormSegment segDef;
	
	// Private Static Text Fields
	private IStaticText labLabel10;
	
	// Entry Fields
	public IEntryField efAckflg;
	public IEntryField efDtlnum;
	public IEntryField efInvsts;
	public IEntryField efInvtid;
	public IEntryField efLotnum;
	public IEntryField efSup_Lotnum;
	public IEntryField efOrgcod;
	public IEntryField efPrtClientId;
	public IEntryField efPrtnum;
	/**
	 * Holds an asterisk that is shown only when the part number is longer than its field can
	 * display, as decided in setPrtnumIndicator.
	 */
	public IEntryField efPrtnumInd;
	public IEntryField efRevlvl;
	public IEntryField efSubnum;
	public IEntryField efUntqty;
	
	// Commands
	public ICommand cmdFkeyBack;
	public ICommand cmdFkeyItmDtl;
	
	// Constants
	public static final String STS_LST_LINE = "stsLastComponentDisplayed";
	
	// Constructor
	public ComponentDisplay(IDisplay _display) throws Exception
	{
		super(_display);

		// Form Declaration
		frmMain = display.createForm("COMPONENT_DISPLAY");
		
		// The adapter has to be registered on the form before interact() runs, or the entry and
		// exit hooks never fire.
		actComponentDisplay = new ComponentDisplayActions();
		frmMain.addWidgetAction(actComponentDisplay);
		
		segDef = frmMain.createSegment("segDef", false);

		// dtlnum
		efDtlnum = segDef.createEntryField("dtlnum");
		// The dtlnum and subnum fields stay hidden and are used only as sources for the inventory
		// id in onFormEntry.
		efDtlnum.setVisible(false);
		
		// subnum
		efSubnum = segDef.createEntryField("subnum");
		efSubnum.setVisible(false);
		
		// Form Options
		frmMain.setTitle("ttlCompDisplay");
		
		// prtnum
		efPrtnum = segDef.createEntryField("prtnum", "Label3");
		efPrtnum.setEnabled(false);
		efPrtnum.setVisible(true);
		efPrtnum.setEntryRequired(false);
		
		// prtnumInd
		efPrtnumInd = segDef.createEntryField("PrtnumInd");
		efPrtnumInd.setEnabled(false);
		efPrtnumInd.setVisible(false);
		
		// prt_client_id
		efPrtClientId = segDef.createEntryField("prt_client_id", "Label2");
		// The client id is hidden by default and is shown read-only on entry only when the
		// INIT_POLICIES.is3plinstalled check passes.
		efPrtClientId.setVisible(false);
		
		// lotnum
		efLotnum = segDef.createEntryField("lotnum", "Label4");
		efLotnum.setEnabled(false);
		efLotnum.setVisible(true);
		efLotnum.setEntryRequired(false);
		
		// sup_lotnum
		efSup_Lotnum = segDef.createEntryField("sup_lotnum", "Label5");
		efSup_Lotnum.setEnabled(false);
		efSup_Lotnum.setVisible(true);
		efSup_Lotnum.setEntryRequired(false);
		
		// orgcod
		efOrgcod = segDef.createEntryField("orgcod", "Label6");
		efOrgcod.setEnabled(false);
		efOrgcod.setVisible(true);
		efOrgcod.setEntryRequired(false);
		
		// revlvl
		efRevlvl = segDef.createEntryField("revlvl", "Label7");
		efRevlvl.setEnabled(false);
		efRevlvl.setVisible(true);
		efRevlvl.setEntryRequired(false);
		
		// invtid
		efInvtid = segDef.createEntryField("invtid", "Label11");
		efInvtid.setEnabled(false);
		efInvtid.setVisible(true);
		efInvtid.setEntryRequired(false);
		
		// invsts
		efInvsts = segDef.createEntryField("invsts", "Label8");
		efInvsts.setEnabled(false);
		efInvsts.setVisible(true);
		efInvsts.setEntryRequired(false);
		
		// untqty
		efUntqty = segDef.createEntryField("untqty", "Label9");
		efUntqty.setEnabled(false);
		efUntqty.setVisible(true);
		efUntqty.setEntryRequired(false);
		
		// ackflg
		efAckflg = segDef.createEntryField("ackflg");
		// Of all the fields, only ackflg is left enabled, so every other visible field is
		// display-only.
		efAckflg.setEnabled(true);
		efAckflg.setVisible(true);
		efAckflg.setEntryRequired(false);
		
		labLabel10 = segDef.createStaticText("Label10");
		
		// FKeys for the form
		frmMain.unbind(frmMain.getToolsCommand());
		frmMain.unbind(frmMain.getCancelCommand());
		
		cmdFkeyBack = new FkeyBackCommand();
		cmdFkeyBack.setVisible(false);
		frmMain.bind(cmdFkeyBack);
		cmdFkeyBack.bind(MtfConstants.VK_FKEY_BACK);
		
		cmdFkeyItmDtl = new FkeyItmDtlCommand();
		cmdFkeyItmDtl.setVisible(false);
		frmMain.bind(cmdFkeyItmDtl);
		cmdFkeyItmDtl.bind(WMDConstants.VK_FKEY_ITMDTL);
	}

	@Override
	public void run() throws XInvalidState, XInvalidRequest, XInvalidArg, XFailedRequest, XFormAlreadyOnStack
	{
		// The entry hook fills the fields once interaction begins, and leaving the form triggers
		// onFormExit.
		frmMain.interact();
	}

	// Private commands
	private class FkeyBackCommand extends ACommand
	{
		private static final long serialVersionUID = 0L;

		public FkeyBackCommand()
		{
			super("cmdFkeyBack", "FkeyBack", "lblFkeyBack", '1'); //$NON-NLS-1$
		}

		public void execute(IContainer _container) throws XFormAlreadyOnStack
		{
			frmMain.formBack();
		}
	}
	
	// Private commands
	private class FkeyItmDtlCommand extends ACommand
	{
		private static final long serialVersionUID = 0L;

		public FkeyItmDtlCommand()
		{
			super("cmdFkeyItmDtl", "FkeyItmDtl", "lblFkeyItmDtl", '2'); //$NON-NLS-1$
		}

		public void execute(IContainer _container) throws NullPointerException, ClassNotFoundException, XFormAlreadyOnStack, XInvalidState, XInvalidRequest, XInvalidArg, XFailedRequest, MocaException
		{
			
			// The ITEM_DETAIL variables are set after its logic is created but before run(), so
			// the new form can read the current part and client.
			AFormLogic newForm = display.createFormLogic("ITEM_DETAIL");
			display.setVariable("ITEM_DETAIL.prt_num",efPrtnum.getText());
			display.setVariable("ITEM_DETAIL.prt_client_id",efPrtClientId.getText());
			newForm.run();
		}
	}
	
	private class ComponentDisplayActions extends CWidgetActionAdapter
	{
		public boolean onFormEntry(IForm _frm) throws Exception
		{
			AFormLogic newFrm = null;
			// This result set is shared through the session, so every ComponentDisplay instance
			// reads from the same cursor, and each entry uses up one row.
			MocaResults rs = session.getGlobalMocaResults();

			// Clearing first keeps values from an earlier row from lingering, for example when rs
			// is null and no new values are written.
			frmMain.clearForm();
			
			efPrtnumInd.setText("*");
			
			if (CMtfUtil.verify(display.getVariable("INIT_POLICIES.is3plinstalled"), "Y") == 1)
			{
				efPrtClientId.setEnabled(false);
				efPrtClientId.setVisible(true);
				efPrtClientId.setEntryRequired(false);
			}

			if (rs != null)
			{
				// When the cursor is exhausted, the user hears a beep and sees the status message,
				// DEKIT_PART is run, and false is returned to decline this form entry.
				if (!rs.next())
				{
					display.beep();
					frmMain.promptMessageAnyKey(ComponentDisplay.STS_LST_LINE);
					newFrm = display.createFormLogic("DEKIT_PART");
					newFrm.run();
					return false;
				}
				
				efPrtnum.setText(rs.getString("prtnum"));
				// This has to come after prtnum is set, because it compares the length of the new
				// text with the field width.
				setPrtnumIndicator();
				efPrtClientId.setText(rs.getString("prt_client_id"));
				efLotnum.setText(rs.getString("lotnum"));
				efSup_Lotnum.setText(rs.getString("sup_lotnum"));
				efOrgcod.setText(rs.getString("orgcod"));
				efRevlvl.setText(rs.getString("revlvl"));
				efUntqty.setText(rs.getString("untqty"));
				efInvsts.setText(rs.getString("invsts"));
				efSubnum.setText(rs.getString("subnum"));
				efDtlnum.setText(rs.getString("dtlnum"));
			}
			
			// The beep happens on every successful entry, including when there is no result set.
			display.beep();
			
			if (CMtfUtil.length(efDtlnum) == 1 && CMtfUtil.verify(efDtlnum.getText(), "----") == 0)
			{
				efInvtid.setText(efDtlnum.getText());
			}
			
			if (CMtfUtil.length(efInvtid) == 0 && CMtfUtil.length(efSubnum) == 1 && CMtfUtil.verify(efSubnum.getText(), "----") == 0)
			{
				efInvtid.setText(efSubnum.getText());
			}
			
			return true;
		}
		
		public boolean onFormExit(IForm _frm) throws Exception
		{
			AFormLogic newFrm = null;
			// Exiting starts a fresh COMPONENT_DISPLAY, whose entry hook reads the next row from
			// the shared results, and false is returned to this form.
			newFrm = display.createFormLogic("COMPONENT_DISPLAY");
			newFrm.run();
			return false;
		}
	}
	
	// Shows the indicator when the part number is longer than its field
	private void setPrtnumIndicator()
	{
		// For example, a 20-character part number in a field 16 wide shows the indicator, while a
		// 12-character one hides it.
		if (efPrtnum.getLength() > efPrtnum.getWidth())
		{
			efPrtnumInd.setVisible(true);
		}
		else
		{
			efPrtnumInd.setVisible(false);
		}
	}
}
