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
import com.belberen.wmd.WMDErrors;

/**
 * Trailer inquiry form logic.
 */
public class TrlrQuiz extends AFormLogic
{

	// Form Widgets
	public IWidgetActionValidator actTrlrQuiz;
	public IFormSegment segDef;
	private IStaticText labLabel2;
	private IStaticText labLabel3;
	private IStaticText labLabel4;
	public IEntryField efCarcod;
	public IWidgetActionValidator actCarcod;
	public IEntryField efDummya;
	public IEntryField efDummyb;
	public IEntryField efDummys;
	public IEntryField efStoloc;
	public IWidgetActionValidator actStoloc;
	public IEntryField efStolocInpval;
	public IEntryField efStolocTranslated;
	public IEntryField efTrlnum;
	public IWidgetActionValidator actTrlnum;
	public ICommand cmdFkeyBack;
	
	// Form Constants
	public static final String MSG_CARRIER = "stsEnterCarcod";
	public static final String MSG_INVCARR = "errInvalidCarcod";

	public static final String MSG_INV_LOC = "errInvalidLocnum";
	
	/**
	 * Doubles single quotes so the value can be placed inside a quoted
	 * literal of a MOCA command.
	 */
	private static String quoteLiteral(String value)
	{
		return value == null ? null : value.replace("'", "''");
	}
	

	/**
	 * Creates the form and its widgets.
	 * 
	 * @throws Exception
	 */
	public TrlrQuiz(IDisplay _display) throws Exception
	{
		super(_display);

		// The widget names created below ("stoloc", "trlr_num", "carcod", "dummya", and so on) are
		// the field names that the MOCA commands in this class read from and write to with :name.
		frmMain = display.createForm("TRLR_QUIZ");

		// Create the form's widget actions
		actTrlrQuiz = new TrlrQuizActions();
		frmMain.addWidgetAction(actTrlrQuiz);

		// Create the form's widgets.
		segDef = frmMain.createSegment("segDef", false);
		
		// The hidden fields carry values between the handlers: stoloc_translated holds the
		// location that is checked, dummya holds the trailer count, and dummyb holds the carrier
		// match flag.
		efStolocInpval = segDef.createEntryField("stoloc_inpval");
		efStolocInpval.setVisible(false);
		efDummys = segDef.createEntryField("dummys");
		efDummys.setVisible(false);
		efStolocTranslated = segDef.createEntryField("stoloc_translated");
		efStolocTranslated.setVisible(false);

		frmMain.setTitle(("ttlTrlrQuiz"));
		
		labLabel2 = segDef.createStaticText("Label2");
		efStoloc = segDef.createEntryField("stoloc");
		efStoloc.setEnabled(true);
		efStoloc.setVisible(true);
		efStoloc.setEntryRequired(false);		
		actStoloc = new StolocActions();
		efStoloc.addWidgetAction(actStoloc);

		
		labLabel3 = segDef.createStaticText("Label3");
		efTrlnum = segDef.createEntryField("trlr_num");
		efTrlnum.setEnabled(true);
		efTrlnum.setVisible(true);
		efTrlnum.setEntryRequired(true);		
		actTrlnum = new TrlnumActions();
		efTrlnum.addWidgetAction(actTrlnum);
		
		labLabel4 = segDef.createStaticText("Label4");
		efCarcod = segDef.createEntryField("carcod");
		actCarcod = new CarcodActions();
		efCarcod.addWidgetAction(actCarcod);
		
		efDummya = segDef.createEntryField("dummya");
		efDummya.setVisible(false);
		
		efDummyb = segDef.createEntryField("dummyb");
		efDummyb.setVisible(false);
				
		// Cancel is unbound, so the back function key bound below is the only exit command left on
		// this form.
		frmMain.unbind(frmMain.getCancelCommand());
		
		cmdFkeyBack = new FkeyBackCommand();
		cmdFkeyBack.setVisible(false);
		frmMain.bind(cmdFkeyBack);
		cmdFkeyBack.bind(MtfConstants.VK_FKEY_BACK);
		
	}

	public void run() throws XInvalidState, XInvalidRequest, XInvalidArg,
			XFailedRequest, XFormAlreadyOnStack
	{
		frmMain.interact();
	}
	
	/**
	 * <pre>
	 * On form entry the translated location is synchronized with the
	 * entered location. Exiting the form is not allowed.
	 * </pre>
	 */
	private class TrlrQuizActions extends CWidgetActionAdapter
	{
		public boolean onFormEntry(IForm _frm) throws Exception
		{
			// The lookups in StolocActions read the translated field, so it must match the
			// location shown whenever the form is entered.
			efStolocTranslated.setText(efStoloc.getText());
			return true;
		}

		public boolean onFormExit(IForm _frm) throws Exception
		{
			// Every exit that goes through this hook is refused. Leaving the form is done by
			// FkeyBackCommand calling formBack.
			return false;
		}
	}
	
	/**
	 * <pre>
	 * This widget is responsible for validating the data on the Location LOV. 
	 * </pre>
	 */	
	private class StolocActions extends CWidgetActionAdapter
	{	
		/**
		 * Gets the location number entered by the user and executes a set of two
		 * RDCString SQLs that confirm if such location represents a dock yard location
		 * and the location contains a trailer. If any of the SQLs fail, an appropriate
		 * message is displayed to notify of the condition.
		 * 
		 * If both SQLs succeed, the code will then run 
		 * TrlrQuizStoloc in order to list 
		 * all the trailers and their loads at the specified location.
		 * 
		 */
		public boolean onFieldExit(IInteractiveWidget _ef) throws Exception
		{
			AFormLogic newFrm = null;
			MocaResults rs = session.getGlobalMocaResults();
			int retStatus = 0;
			
			// A new location search starts a new inquiry, so the trailer, carrier and count left
			// from an earlier trailer lookup are cleared first.
			efTrlnum.clear();
			efCarcod.clear();
			efDummya.clear();

			// This seeds the translated field with the raw entry. The translation command names
			// stoloc_translated as an output, and the dock yard check below reads only the
			// translated field.
			efStolocTranslated.setText(efStoloc.getText());

			if (CMtfUtil.length(efStoloc) == 1)
			{
				String _querySql = "get translated storage location into :stoloc_inpval, :stoloc_translated where inpval = '" + 
							quoteLiteral(efStoloc.getText()) + "' and wh_id = '" + quoteLiteral(display.getVariable("global.wh_id")) + "' ";
				
				try
				{
					rs = null;
					retStatus = 0;
					rs = session.executeDSQL(_querySql);
				}
				catch (MocaException e)
				{
					// A MOCA failure is reduced to its error code, and 0 is left to mean success
					// for the checks that follow.
					retStatus = e.getErrorCode();
				}
				// Any failure to translate, including no match, is reported as an invalid
				// location, and the user re-enters it.
				if (retStatus != 0 )
				{
					frmMain.promptMessageAnyKey(MSG_INV_LOC);
					return CMtfUtil.reenter("");
				}

				// Update NEXUS results after successful moca command
				if (rs != null && retStatus == 0)
				{ 
						retStatus = CMtfUtil.getResults(display);
						rs = session.getGlobalMocaResults();
				}
			}

			if(CMtfUtil.length(efStolocTranslated) == 1)			
			{
				// check if its a dock yard loc
				try
				{
					rs = null;
					retStatus = 0;
					rs = session.executeDSQL("list rf dock yard locations where stoloc = '" +
						quoteLiteral(efStolocTranslated.getText()) + "' and wh_id = '" + quoteLiteral(display.getVariable("global.wh_id")) + "'");
				}
				catch (MocaException e)
				{
					retStatus = e.getErrorCode();
				}

				if(retStatus == 0)
				{
					// Confirm there is a trailer in the yard
					try
					{
						rs = null;
						retStatus = 0;
						// Only yard slots that hold a trailer (non-empty trlr_id) and whose locsts
						// is not E count as a trailer at this location.
						rs = session.executeDSQL("list yard locations and trailers " +
							"  where yard_loc = '" + quoteLiteral(efStolocTranslated.getText()) + "'" +
							"    and trlr_id != '' " +
							"    and locsts != '" + "E" + "'");
					}
					catch (MocaException e)
					{
						retStatus = e.getErrorCode();
					}

					if (rs != null && retStatus == 0) {
						// The location listing opens on success. This handler returns true only
						// after that form's run call returns.
						newFrm = display.createFormLogic("TRLR_QUIZ_STOL");
						newFrm.run();
						return true;
					}
					else {
						frmMain.displayMessage("errTrlrNotAtLoc");
						// When no trailer is found, the whole form is cleared and false is
						// returned instead of re-entering the field.
						frmMain.clearForm();
						return false;
					}	
				}
				else if(retStatus == WMDErrors.eDB_NO_ROWS_AFFECTED)
				{
					frmMain.promptMessageAnyKey(MSG_INV_LOC);
					efStoloc.clear();
					efStolocTranslated.setText(efStoloc.getText());
		    		return CMtfUtil.reenter("");
				}
				else if (retStatus != 0)
				{
					frmMain.displayErrorMessage();
					efStoloc.clear();
					efStolocTranslated.setText(efStoloc.getText());
		    		return CMtfUtil.reenter("");
				}
			}
			// This is also reached when the location field is blank, and then no lookup is made.
			return true;
		}
	}
	
	/**
	 * <pre>
	 * This widget is responsible for validating the data on the Trlr Num LOV. 
	 * </pre>
	 */
	private class TrlnumActions extends CWidgetActionAdapter
	{		
		/**
		 * Gets the data entered by the user on the Trlr Num LOV and
		 * executes a RDCString MOCA SQL that counts the matching trailers
		 * in the yard of the current warehouse.
		 * <p>
		 * Then checks for a count equals to zero (not found in database).
		 * <p>
		 * If more than one trailer then will display message to enter carrier.
		 * <p>
		 * In the last case, if only one trailer, the carrier of the trailer is
		 * fetched and the Trlr Quiz Trlr form is run.
		 */
		public boolean onFieldExit(IInteractiveWidget _ef) throws Exception
		{
			AFormLogic newFrm = null;
			MocaResults rs = session.getGlobalMocaResults();
			int retStatus = 0;
			
			if (CMtfUtil.length(efTrlnum) == 1){
				// Searching by trailer drops any location entered before, keeping the translated
				// copy equal to the now-empty location.
				efDummya.clear();
				efStoloc.clear();
				efStolocTranslated.setText(efStoloc.getText());
				// This counts only trailers with this number that have a yard location in the
				// current warehouse, and writes the count into the hidden dummya field.
				String _querySql = "[select count(trlr_num) from trlr into :dummya where trlr_num = '" + 
							quoteLiteral(efTrlnum.getText()) + "' and yard_loc is not null and yard_loc_wh_id = '" + 
							quoteLiteral(display.getVariable("global.wh_id")) + "']";
				try{
					rs = null;
					retStatus = 0;
					rs = session.executeDSQL(_querySql);
				}
				catch (MocaException e)
				{
					retStatus = e.getErrorCode();
				}
				// Update NEXUS results after successful moca command
				if (rs != null && retStatus == 0)
				{ 
						retStatus = CMtfUtil.getResults(display);
						rs = session.getGlobalMocaResults();
				}
		
				if (retStatus != 0)
				{
					frmMain.displayErrorMessage();
		    		return CMtfUtil.reenter("");
				}
				// Count equals to zero, no trailer found.
				if (CMtfUtil.compare(efDummya.getText(), "0") == 0){
					display.beep();
					frmMain.promptMessageAnyKey("errInvalidTrlr_num");
					efDummya.clear();
		    		return CMtfUtil.reenter("");
				}
				
				//more than one trailer 
				if (CMtfUtil.compare(efDummya.getText(), "1") == 1){
					frmMain.displayMessage(MSG_CARRIER);
					efDummya.clear();
					efCarcod.setEnabled(true);
					efCarcod.setVisible(true);
					
					efCarcod.setEntryRequired(true);

				}
				//Only one trailer
				else if(CMtfUtil.compare(efDummya.getText(), "1") == 0){
					// This branch is for a single match. The trailer's carrier is written into the
					// carcod field before TRLR_QUIZ_TRLR opens.
					_querySql = "[select carcod from trlr into :carcod where trlr_num='" + 
								quoteLiteral(efTrlnum.getText()) + "' and yard_loc_wh_id = '" + 
								quoteLiteral(display.getVariable("global.wh_id")) + "']";
					try
					{
						rs = null;
						retStatus = 0;
						rs = session.executeDSQL(_querySql);
					}
					catch (MocaException e)
					{
						retStatus = e.getErrorCode();
					}
					// Update NEXUS results after successful moca command
					if (rs != null && retStatus == 0)
					{ 
							retStatus = CMtfUtil.getResults(display);
							rs = session.getGlobalMocaResults();
					}
					
					newFrm = display.createFormLogic("TRLR_QUIZ_TRLR");
					newFrm.run();
				}
			}
			return true;
		}
	}
	

	/**
	 * <pre>
	 * This widget is responsible for validating the data on the Carcod LOV. 
	 * </pre>
	 */
	private class CarcodActions extends CWidgetActionAdapter
	{
		/**
		 * Data entered by the user is obtained and a RDCString SQL is executed to 
		 * confirm that such trailer belongs to the given carrier code.
		 * If the trailer does exist and it does contain said carrier, then 
		 * TrlrQuizTrlr is executed.
		 * 
		 */
		public boolean onFieldExit(IInteractiveWidget _ef) throws Exception
		{

			AFormLogic newFrm = null;
			MocaResults rs = session.getGlobalMocaResults();
			int retStatus = 0;
			
			// dummyb is cleared first so an 'x' left from an earlier check cannot make this check
			// pass.
			efDummyb.clear();
			
			// This yields one row with 'x' into dummyb only when a trailer with this number and
			// carrier exists in the current warehouse. Otherwise no row is returned and dummyb
			// stays empty.
			String _querySql = 
				"[select 'x' from dual into :dummyb where exists (select trlr_num from trlr where " + 
				"trlr_num='" + quoteLiteral(efTrlnum.getText()) + "' and carcod='" + 
				quoteLiteral(efCarcod.getText()) + "' and yard_loc_wh_id = '" + 
				quoteLiteral(display.getVariable("global.wh_id")) + "')]";
			try
			{
				rs = null;
				retStatus = 0;
				rs = session.executeDSQL(_querySql);
			}
			catch (MocaException e)
			{
				retStatus = e.getErrorCode();
			}
			// Update NEXUS results after successful moca command
			if (rs != null && retStatus == 0)
			{ 
					retStatus = CMtfUtil.getResults(display);
					rs = session.getGlobalMocaResults();
			}
			
			if (CMtfUtil.verifyString(efDummyb.getText(), "x", "1")==1){
				efDummyb.clear();
				newFrm = display.createFormLogic("TRLR_QUIZ_TRLR");
				newFrm.run();
			}
			else if(CMtfUtil.verifyString(efDummyb.getText(), "x", "1") == 0){
				frmMain.promptMessageAnyKey(MSG_INVCARR);
			}
			// The method returns true whether or not the carrier matched. A mismatch only shows
			// the invalid carrier message.
			return true;
			
		}
	}
	
	/**
	 * <pre>
	 * This command is bound to the back function key. When pressed,
	 * this command goes back to the previous form.
	 * </pre>
	 */
	private class FkeyBackCommand extends ACommand
	{
		private static final long serialVersionUID = 0L;

		public FkeyBackCommand()
		{
			super("cmdFkeyBack", "FkeyBack", "lblFkeyBack", '1');
		}

		/**
		 * Back out of the form.
		 */
		public void execute(IContainer _container) throws XFormAlreadyOnStack
		{
			frmMain.formBack();
		}
	}
	
}
