/*
 * Presents a deposit-option menu and records the user's choice in the display variable
 * DEPOSIT_A.deposit_opt_flg before returning to the calling form. On entry, the form action sets
 * flag "2" and returns at once when LOCATION_DISPLAY.setdown_flg is "1". Otherwise it loads up to
 * two menu rows from a MOCA query into hidden and read-only fields, and if exactly one row is
 * loaded, that row's exec_nam picks the flag and the form returns without input. When the menu
 * stays open, the option field's exit validator accepts 1 or 2, and the hidden back key handles
 * option 0 with a yes/no prompt. The three handlers share state only through the entry fields and
 * display variables.
 */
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
import com.belberen.mtf.foundation.presentation.IWidgetActionValidator;

public class DepositOptions extends AFormLogic 
{

	/**
	 * Form-level validator whose onFormEntry decides whether the menu is shown at all or the form
	 * returns straight away.
	 */
	public IWidgetActionValidator actDepositOptions;

	public IFormSegment segDef;

	/**
	 * Hidden counter: after each loaded row its text selects the display slot for that row, and
	 * onFormEntry later compares it with "1" to detect a single-option menu.
	 */
	public IEntryField efCount;

	public IEntryField efExecNam;

	public IEntryField efItmDesc;

	public IEntryField efJunk;

	public IEntryField efNumrows;

	public IEntryField efNxtfrm;

	/**
	 * Hidden flag; when its text is "1", onFormEntry skips the query and keeps whatever the option
	 * slots already hold.
	 */
	public IEntryField efOptloadedflg;

	public IEntryField efOptdsc1;

	public IEntryField efOptdsc2;
	
	private IEntryField efOptdsc3;
	
	private IEntryField efOptdsc4;

	/**
	 * Hidden; holds the exec_nam of the first menu row, which is compared with VEH_FULL and
	 * SET_DOWN when it is the only option.
	 */
	public IEntryField efOptfrm1;

	public IEntryField efOptfrm2;

	/**
	 * The only field the user types into; both OptionActions and FkeyBackCommand read its text.
	 */
	public IEntryField efOption;

	public IWidgetActionValidator actOption;

	public IEntryField efOptnum1;

	public IEntryField efOptnum2;

	public IEntryField efPrvFrm;

	public IEntryField efSrtSeq;

	public IEntryField efSubrows;

	public ICommand cmdFkeyBack;


    /**
     * Constant declaration: Error message; invalid option.
     */
    public static final String ERR_INV_OPTION   = "errInvalidOption";

	/**
	 * 
	 * Constructs Deposit_optionsForm. Initializes presentation elements for
	 * Deposit_options screen.
	 * 
	 * @param _display
	 *            IDisplay
	 * @throws Exception
	 */
	public DepositOptions(IDisplay _display) throws Exception 
	{
		super(_display);

		frmMain = display.createForm("DEPOSIT_OPTIONS");

		actDepositOptions = new DepositOptionsActions();
		frmMain.addWidgetAction(actDepositOptions);

		segDef = frmMain.createSegment("segDef", false);

		// set title key
		frmMain.setTitle("ttlDepositOpt");

		// add entry fields
		efOptfrm2 = segDef.createEntryField("optfrm2");
		// Bookkeeping fields are hidden so they can carry query results between handlers without
		// appearing on screen.
		efOptfrm2.setVisible(false);

		efCount = segDef.createEntryField("count");
		efCount.setVisible(false);

		efItmDesc = segDef.createEntryField("itm_desc");
		efItmDesc.setVisible(false);

		efSrtSeq = segDef.createEntryField("srt_seq");
		efSrtSeq.setVisible(false);

		efJunk = segDef.createEntryField("junk");
		efJunk.setVisible(false);

		efNumrows = segDef.createEntryField("numrows");
		efNumrows.setVisible(false);

		efOptfrm1 = segDef.createEntryField("optfrm1");
		efOptfrm1.setVisible(false);

		efOptloadedflg = segDef.createEntryField("optLoadedflg");
		efOptloadedflg.setVisible(false);

		efSubrows = segDef.createEntryField("subrows");
		efSubrows.setVisible(false);

		efExecNam = segDef.createEntryField("exec_nam");
		efExecNam.setVisible(false);

		efNxtfrm = segDef.createEntryField("nxtfrm");
		efNxtfrm.setVisible(false);

		// The two number/description pairs are read-only display slots that onFormEntry fills from
		// query rows one and two.
		efOptnum1 = segDef.createEntryField("optnum1");
		efOptnum1.setEnabled(false);
		efOptnum1.setVisible(true);
		efOptnum1.setEntryRequired(false);
		
		efOptdsc1 = segDef.createEntryField("optdsc1");
		efOptdsc1.setEnabled(false);
		efOptdsc1.setVisible(true);
		efOptdsc1.setEntryRequired(false);
		
		efOptnum2 = segDef.createEntryField("optnum2");
		efOptnum2.setEnabled(false);
		efOptnum2.setVisible(true);
		efOptnum2.setEntryRequired(false);
		
		efOptdsc2 = segDef.createEntryField("optdsc2");
		efOptdsc2.setEnabled(false);
		efOptdsc2.setVisible(true);
		efOptdsc2.setEntryRequired(false);

		efOption = segDef.createEntryField("option", "Label1");
		efOption.setAutoTab(true);
		
		actOption = new OptionActions();
		efOption.addWidgetAction(actOption);

		efPrvFrm = segDef.createEntryField("prvfrm");
		efPrvFrm.setVisible(false);
		

		// remove cancel binding
		frmMain.unbind(frmMain.getCancelCommand());

		// add FKEY back
		cmdFkeyBack = new FkeyBackCommand();
		// The back command is bound to VK_FKEY_BACK but not shown; it does anything only when
		// option 0 has been typed.
		cmdFkeyBack.setVisible(false);
		frmMain.bind(cmdFkeyBack);
		cmdFkeyBack.bind(MtfConstants.VK_FKEY_BACK);

	}

	/**
	 * 
	 * @throws XInvalidState
	 * @throws XInvalidRequest
	 * @throws XInvalidArg
	 * @throws XFailedRequest
	 * @throws XFormAlreadyOnStack
	 * 
	 * @see com.belberen.mtf.foundation.presentation.ICallableLogic#run()
	 * 
	 * Run Deposit_optionsForm. Display the Deposit_options.
	 * 
	 */
	public void run() throws XInvalidState, XInvalidRequest, XInvalidArg,
			XFailedRequest, XFormAlreadyOnStack {
		frmMain.interact();
	}

	// widget actions ---> start

	// command actions ----> start

	/**
	 * Class for fkey back command. Returns to the previous screen when the
	 * option is 0.
	 * 
	 */
	private class FkeyBackCommand extends ACommand 
	{
		private static final long serialVersionUID = 0L;

		/**
		 * Constructs FkeyBackCommand.
		 * 
		 */
		public FkeyBackCommand() 
		{
			super("cmdFkeyBack", "FkeyBack", "lblFkeyBack", '1');
		}

		/**
		 * Returns to previous screen
		 * 
		 * @see com.belberen.mtf.foundation.presentation.ACommand#execute(IContainer)
		 */
		public void execute(IContainer _container) throws XFormAlreadyOnStack 
		{
			// Any other option text makes the key a no-op and the form stays open. For example,
			// typing "1" and then pressing back does nothing.
			if (efOption.getText().equals("0") )
			{
				// A yes answer (1) sets the flag to "1", and any other answer clears it to an
				// empty string. In both cases the form returns.
				if (frmMain.promptMessageYN("dlgOkToDepDefVehFullOpt")== 1 )
				{
					display.setVariable("DEPOSIT_A.deposit_opt_flg", "1");
				}
				else
				{
					display.setVariable("DEPOSIT_A.deposit_opt_flg", "");
				}
					
					frmMain.formReturn();
			}
		}
	}

	// command actions ---> end

	// interactive widget actions ---> start

	/**
	 * 
	 * Class for option widget actions.
	 * 
	 */
	private class OptionActions extends CWidgetActionAdapter 
	{
		/**
		 * Validate the option value and return to the appropriate screen.
		 * 
		 * @param _ef
		 * @return true if the option is valid, false otherwise
		 * @throws Exception
		 * @see com.belberen.mtf.foundation.presentation.IWidgetActionValidator#onFieldExit(IInteractiveWidget)
		 */
		public boolean onFieldExit(IInteractiveWidget _ef) throws Exception 
		{
			// Only the exact texts "1" and "2" pass, so "01" or " 1" fall into the error branch.
			// The flag is set to the typed digit itself, whichever exec_nam that slot held.
			if (efOption.getText().compareTo("1") == 0 
					|| efOption.getText().compareTo("2") == 0) 
			{
				if (efOption.getText().equals("1")) 
				{
					display.setVariable("DEPOSIT_A.deposit_opt_flg","1");
				}
				if (efOption.getText().equals("2")) 
				{
					display.setVariable("DEPOSIT_A.deposit_opt_flg","2");
				}
				frmMain.formReturn();
				return true;
			}
			else
			{
				// On rejection the option is cleared and false is returned so the field exit is
				// refused and the user must re-enter.
				display.beep();
				frmMain.promptMessageAnyKey(ERR_INV_OPTION);
				efOption.clear();
				return false;
			}
		}
	}

	/**
	 * 
	 * Class for Deposit_options form actions.
	 * 
	 */
	private class DepositOptionsActions extends CWidgetActionAdapter 
	{
		/**
		 * Check if warehouse is in setdown mode and direct to setdown mode
		 * 
		 * @param _frm
		 * @return true always
		 * @throws Exception
		 * @see com.belberen.mtf.foundation.presentation.IFormActionValidator#onFormEntry(IForm)
		 */
		public boolean onFormEntry(IForm _frm) throws Exception 
		{
			MocaResults rs = session.getGlobalMocaResults();
			int retStatus = 0;

			// Runs first on every entry, before the set-down check and the load.
			frmMain.clearForm();

			// In set-down mode the menu is bypassed entirely: flag "2" is set and the form returns
			// before any query runs.
			if (display.getVariable("LOCATION_DISPLAY.setdown_flg").equals("1")) 
			{
				display.setVariable("DEPOSIT_A.deposit_opt_flg", "2");
				frmMain.formReturn();
				return true;
			}
			if (!efOptloadedflg.getText().equals("1")) 
			{
				try 
				{
					// Reset to null so that only a successful query is iterated; the global
					// results fetched above are never read.
					rs = null;

					retStatus = 0;

					// Lists menu entries of group mtfmnuDeppckLst with option type 'O' for the
					// current user and locale, both concatenated from display variables.
					rs = session
							.executeDSQL("get addon_id catch(-1403) | list mtf menu config    where usr_id = '" + 
									display.getVariable("global.usr_id") + "'" +
									"      and locale_id = '" +
								display.getVariable("global.locale_id") + "'" +
								"      and mnu_grp = 'mtfmnuDeppckLst' " +
								"      and opt_typ = 'O'");

				} catch (MocaException e) 
				{
					// A failed query leaves retStatus non-zero, so the loop below is skipped and
					// no error is shown.
					retStatus = e.getErrorCode();
				}

				// Check for results
				if ((rs != null) && (retStatus == 0)) 
				{
					// List Deposit Options into Deposit Options Wizard for
					// later selection
					while (rs.next()) 
					{
						// After this call the count field's text decides the slot: "1" fills slot
						// one and "2" fills slot two. Rows that leave any other text are not
						// displayed.
						efCount.addString("1");
						if(efCount.getText().equals("1"))
						{
							efOptnum1.setText(efCount.getText());
							efOptdsc1.setText(rs.getString("itm_desc"));
							efOptfrm1.setText(rs.getString("exec_nam"));
						}
						if(efCount.getText().equals("2"))
						{
							efOptnum2.setText(efCount.getText());
							efOptdsc2.setText(rs.getString("itm_desc"));
							efOptfrm2.setText(rs.getString("exec_nam"));
						}
					}
				}
			}
			// One loaded option needs no choice: VEH_FULL gives flag "1", SET_DOWN gives "2", and
			// any other exec_nam leaves the flag unchanged. The form then returns without input.
			// With two rows the count reads "2", and the form stays open for the option field.
			if (efCount.getText().compareTo("1") == 0)
			{
				if( efOptfrm1.getText().equals("VEH_FULL"))
				{
					display.setVariable("DEPOSIT_A.deposit_opt_flg", "1");
				}
				else if( efOptfrm1.getText().equals("SET_DOWN"))
				{
					display.setVariable("DEPOSIT_A.deposit_opt_flg", "2");
				}
				frmMain.formReturn();
			}
			
				// True in every branch, including after formReturn.
				return true;
		}

		/**
		 * 
		 * @param _frm
		 * @return false always
		 * @throws Exception
		 * @see com.belberen.mtf.foundation.presentation.IFormActionValidator#onFormExit(IForm)
		 */
		public boolean onFormExit(IForm _frm) throws Exception 
		{
			return false;
		}
	}
	// form actions ---> end
	// widget actions ---> end
}
/* vim:ts=4:set shiftwidth=4
 */
