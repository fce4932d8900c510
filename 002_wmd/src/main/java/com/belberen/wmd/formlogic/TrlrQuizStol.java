/*
 * Lists the trailers parked at one yard location and opens the detail screen for the one the user
 * picks. On entry, the location passed in the TRLR_QUIZ display variables goes into the disabled
 * stoloc field and the hidden translated field, and a trlr query for that location and the session
 * warehouse fills the trllst list. Leaving the list splits the chosen entry into a trailer number
 * and a carrier code. A second query checks that such a trailer exists, and only then does
 * TRLR_QUIZ_TRLR run.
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
import com.belberen.mtf.foundation.presentation.ITextSelection;
import com.belberen.mtf.foundation.presentation.IWidgetActionValidator;

public class TrlrQuizStol extends AFormLogic
{
	public TrlrQuizStol(IDisplay _display) throws Exception
	{
		super(_display);
		
		frmMain = display.createForm("TRLR_QUIZ_STOL");
		
		actTrlrQuizStol = new TrlrQuizStolActions();
		frmMain.addWidgetAction(actTrlrQuizStol);
		
		segDef = frmMain.createSegment("segDef", false);
		efStolocTranslated = segDef.createEntryField("stoloc_translated");
		// The hidden fields carry values between the queries: the translated location, the split
		// trailer number and carrier code, and the result of the existence check.
		efStolocTranslated.setVisible(false);
		frmMain.setTitle("ttlTrlrQuizStol");
		labLabel2 = segDef.createStaticText("Label2");
		efTrlnum = segDef.createEntryField("trlnum");
		efTrlnum.setVisible(false);
		efStoloc = segDef.createEntryField("stoloc");
		efStoloc.setEnabled(false);
		efStoloc.setVisible(true);
		efStoloc.setEntryRequired(false);
		efTrllst = segDef.createTextSelection("trllst");
		actTrllst = new TrllstActions();
		efTrllst.addWidgetAction(actTrllst);
		efCarcod = segDef.createEntryField("carcod");
		efCarcod.setVisible(false);
		efDummyb = segDef.createEntryField("dummyb");
		efDummyb.setVisible(false);
		{
			// The default cancel command is unbound, and a hidden back command bound to
			// VK_FKEY_BACK takes its place, so that key leaves the form through formBack.
			frmMain.unbind(frmMain.getCancelCommand());
			cmdFkeyBack = new FkeyBackCommand();
			cmdFkeyBack.setVisible(false);
			frmMain.bind(cmdFkeyBack);
			cmdFkeyBack.bind(MtfConstants.VK_FKEY_BACK);
		}
	}
	
	@Override
	public void run() throws XInvalidState, XInvalidRequest, XInvalidArg,
			XFailedRequest, XFormAlreadyOnStack
	{
		frmMain.interact();
	}
	
	// Doubles single quotes so a value can sit inside a quoted SQL literal
	private static String escapeSql(String value)
	{
		// For example, O'Neil becomes O''Neil. A null stays null, and once concatenated into the
		// query text it appears as the word null.
		return value == null ? null : value.replace("'", "''");
	}
	
	private class TrlrQuizStolActions
		extends CWidgetActionAdapter
	{
		public boolean onFormEntry(IForm _frm)
			throws Exception
		{			
			MocaResults rs = session.getGlobalMocaResults();
  			int retStatus = 0;
			// The incoming location is copied only when verifyString returns 0; otherwise both
			// fields keep their earlier text.
			if (CMtfUtil.verifyString(display.getVariable("TRLR_QUIZ.stoloc"),"","20") == 0)
			{
				efStoloc.setText(display.getVariable("TRLR_QUIZ.stoloc"));
				efStolocTranslated.setText(display.getVariable("TRLR_QUIZ.stoloc_translated"));
			}
			// Clearing comes after the copy, so the query below still has the location through
			// efStolocTranslated.
			display.clearField("TRLR_QUIZ.stoloc");
			display.setVariable("TRLR_QUIZ.stoloc_translated",display.getVariable("TRLR_QUIZ.stoloc"));
  			efTrllst.clear();
  			CMtfUtil.setReturnColumn(efTrllst,"trllst"); 
  			try
  			{
	  			rs = null;
				retStatus = 0;
		        // Each row reads like 'T100 / ABC': the trimmed trailer number, then
		        // space-slash-space, then the carrier code, or a single space when carcod is null.
		        // The split in TrllstActions depends on this exact separator.
		        rs = session.executeDSQL(
				"[select rtrim(trlr_num)||' / '||nvl(carcod, ' ') trllst from trlr into :trllst where yard_loc='"+escapeSql(efStolocTranslated.getText())+"' and yard_loc_wh_id = '"+escapeSql(display.getVariable("global.wh_id"))+"' order by trlr_num asc ]");
			}
			catch(MocaException e)
			{
				// Normal return might be an MocaException
				retStatus = e.getErrorCode();			
			}
			// Results are pulled onto the display only when the query returned something and
			// raised no error code. The method returns true either way.
			if (rs != null && retStatus == 0)
			{
				retStatus = CMtfUtil.getResults(display);
				rs = session.getGlobalMocaResults();
			}
			return true;
		}
		
		public boolean onFormExit(IForm _frm)
			throws Exception
		{
			return false;
		}
	}
	
	private class TrllstActions
		extends CWidgetActionAdapter
	{

	    @Override
	    public boolean onFieldExit( final IInteractiveWidget _ef )
	        throws Exception
	    {
			AFormLogic newFrm = null;
			MocaResults rs = session.getGlobalMocaResults();
  			int retStatus = 0;
			// Both halves are cleared first, so a failed split cannot pass the previous
			// selection's values to the existence check.
			efTrlnum.clear();
			efCarcod.clear();
  			try
  			{
  				// For 'T100 / ABC', instr finds the slash at position 6. So trlnum is substr from
  				// 1 for 4 characters, 'T100', and carcod starts at 8 and takes up to 10
  				// characters, 'ABC'.
  				rs = null;
				retStatus = 0;
				// Splits the selected "trlr_num / carcod" entry into its two parts
		        rs = session.executeDSQL(
					"[select substr('"+escapeSql(display.getVariable("global.retstr"))+"', 1, instr ('"+escapeSql(display.getVariable("global.retstr"))+"', '/', 1)-2 ) trlnum, substr ('"+escapeSql(display.getVariable("global.retstr"))+"', instr ('"+escapeSql(display.getVariable("global.retstr"))+"', '/', 1)+2, 10) carcod into :trlnum, :carcod from dual]");
			}
			catch(MocaException e)
			{
				// Normal return might be an MocaException
				retStatus = e.getErrorCode();
			}
			if (rs != null && retStatus == 0)
			{
				retStatus = CMtfUtil.getResults(display);
				rs = session.getGlobalMocaResults();
			}
			// efDummyb is cleared so that it can only hold 'x' if the query below selects its row.
			// That happens only when a trailer with this number exists in the session warehouse
			// with a null carcod or the split carcod.
			efDummyb.clear();
			try
  			{
  				rs = null;
				retStatus = 0;
		        rs = session.executeDSQL(
					"[select 'x' from dual into :dummyb where exists (select trlr_num from trlr"+ " where trlr_num='"+escapeSql(efTrlnum.getText())+"' and (carcod is null"+ " or carcod='"+escapeSql(efCarcod.getText())+"')" +" and yard_loc_wh_id = '"+escapeSql(display.getVariable("global.wh_id"))+"')]");
			}
			catch(MocaException e)
			{
				// Normal return might be an MocaException
				retStatus = e.getErrorCode();
			}
			if (rs != null && retStatus == 0)
			{
				retStatus = CMtfUtil.getResults(display);
				rs = session.getGlobalMocaResults();
			}
			// TRLR_QUIZ_TRLR is run only when verifyString on efDummyb against 'x' returns 1. That
			// form falls back to TRLR_QUIZ_STOL.trlnum and .carcod when its other sources are
			// empty.
			if (CMtfUtil.verifyString(efDummyb.getText(), "x", "1") == 1)
			{
				efDummyb.clear();
				newFrm = display.createFormLogic("TRLR_QUIZ_TRLR");
				newFrm.run();
			}
	        return ( true );
	    }

	}
	
		private class FkeyBackCommand extends ACommand
		{
			public FkeyBackCommand(){
				super("cmdFkeyBack", "FkeyBack", "lblFkeyBack",
					'1');
			}
			
			@Override
			public void execute(IContainer _btn) throws XFormAlreadyOnStack
			{
				frmMain.formBack();
			}
			private static final long serialVersionUID = 0L;
		}

	public IWidgetActionValidator actTrlrQuizStol;
	public IFormSegment segDef;
	private IStaticText labLabel2;
	public IEntryField efCarcod;
	public IEntryField efDummyb;
	public IEntryField efStoloc;
	public IEntryField efStolocTranslated;
	public ITextSelection efTrllst;
	public IWidgetActionValidator actTrllst;
	public IEntryField efTrlnum;
	public ICommand cmdFkeyBack;
}
