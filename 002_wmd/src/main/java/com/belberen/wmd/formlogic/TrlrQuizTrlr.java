/*
 * Shows the details of one trailer, read-only. onFormEntry takes the trailer number and carrier
 * code from the TRLR_QUIZ variables, falling back to the TRLR_QUIZ_CHNG_QUAL and then the
 * TRLR_QUIZ_STOL ones. It then clears the first two sets and queries trlr joined to car_move in
 * the session warehouse to fill the disabled fields. The constructor binds two hidden key
 * commands: one runs the TRLR_QUIZ_CHNG_QUAL form, and the other replaces cancel with formBack.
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

public class TrlrQuizTrlr extends AFormLogic
{
	public TrlrQuizTrlr(IDisplay _display) throws Exception
	{
		super(_display);
		frmMain = display.createForm("TRLR_QUIZ_TRLR");
		actTrlrQuizTrlr = new TrlrQuizTrlrActions();
		frmMain.addWidgetAction(actTrlrQuizTrlr);
		segDef = frmMain.createSegment("segDef", false);
		frmMain.setTitle("ttlTrlrQuizTrlr");
		labLabel2 = segDef.createStaticText("Label2");
		efTrlnum = segDef.createEntryField("trlnum");
		// Every detail field is disabled but visible, so the screen only displays values. The
		// exception is trlr_id, which is hidden and filled from the same query.
		efTrlnum.setEnabled(false);
		efTrlnum.setVisible(true);
		efTrlnum.setEntryRequired(false);
		labLabel3 = segDef.createStaticText("Label3");
		efCarcod = segDef.createEntryField("carcod");
		efCarcod.setEnabled(false);
		efCarcod.setVisible(true);
		efCarcod.setEntryRequired(false);
		labLabel4 = segDef.createStaticText("Label4");
		efTrlcod = segDef.createEntryField("trlcod");
		efTrlcod.setEnabled(false);
		efTrlcod.setVisible(true);
		efTrlcod.setEntryRequired(false);
		labLabel5 = segDef.createStaticText("Label5");
		efTrlsiz = segDef.createEntryField("trlsiz");
		efTrlsiz.setEnabled(false);
		efTrlsiz.setVisible(true);
		efTrlsiz.setEntryRequired(false);
		labLabel6 = segDef.createStaticText("Label6");
		efYrdsts = segDef.createEntryField("yrdsts");
		efYrdsts.setEnabled(false);
		efYrdsts.setVisible(true);
		efYrdsts.setEntryRequired(false);
		labLabel7 = segDef.createStaticText("Label7");
		efStoloc = segDef.createEntryField("stoloc");
		efStoloc.setEnabled(false);
		efStoloc.setVisible(true);
		efStoloc.setEntryRequired(false);
		labLabel8 = segDef.createStaticText("Label8");
		efWaybil = segDef.createEntryField("waybil");
		efWaybil.setEnabled(false);
		efWaybil.setVisible(true);
		efWaybil.setEntryRequired(false);
		efTrlrId = segDef.createEntryField("trlr_id");
		efTrlrId.setVisible(false);
		{
			// The change-qualifier command is not shown, but it is bound to VK_FKEY_CHNGQUAL, so
			// it is reached through that key.
			cmdFkeyChngQual = new FkeyChngQualCommand();
			cmdFkeyChngQual.setVisible(false);
			frmMain.bind(cmdFkeyChngQual);
			cmdFkeyChngQual.bind(WMDConstants.VK_FKEY_CHNGQUAL);
			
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
		// query it appears as the word null.
		return value == null ? null : value.replace("'", "''");
	}
	
	private class TrlrQuizTrlrActions
		extends CWidgetActionAdapter
	{
		public boolean onFormEntry(IForm _frm)
			throws Exception
		{
			MocaResults rs = session.getGlobalMocaResults();
  			int retStatus = 0;
			
			// The sources are tried in order, and each later one is used only when verifyString on
			// the current text returns 1: TRLR_QUIZ.trlr_num, then TRLR_QUIZ_CHNG_QUAL.trlnum,
			// then TRLR_QUIZ_STOL.trlnum. The carrier code below follows the same order, passing
			// '10' where this passes '20'.
			efTrlnum.setText(display.getVariable("TRLR_QUIZ.trlr_num"));
			if (CMtfUtil.verifyString(efTrlnum.getText(),"","20") == 1)
			{
				efTrlnum.setText(display.getVariable("TRLR_QUIZ_CHNG_QUAL.trlnum"));
			}
			if (CMtfUtil.verifyString(efTrlnum.getText(),"","20") == 1)
			{
				efTrlnum.setText(display.getVariable("TRLR_QUIZ_STOL.trlnum"));
			}
			
			efCarcod.setText(display.getVariable("TRLR_QUIZ.carcod"));
			if (CMtfUtil.verifyString(efCarcod.getText(),"","10") == 1)
			{
				efCarcod.setText(display.getVariable("TRLR_QUIZ_CHNG_QUAL.carcod"));
			}
			if (CMtfUtil.verifyString(efCarcod.getText(),"","10") == 1)
			{
				efCarcod.setText(display.getVariable("TRLR_QUIZ_STOL.carcod"));
			}
			// Only the TRLR_QUIZ and TRLR_QUIZ_CHNG_QUAL values are cleared. The TRLR_QUIZ_STOL
			// values stay set, so a later entry with the other two empty falls back to the trailer
			// last picked from the location list.
			display.clearField("TRLR_QUIZ_CHNG_QUAL.trlnum");
			display.clearField("TRLR_QUIZ_CHNG_QUAL.carcod");
			display.clearField("TRLR_QUIZ.trlr_num");
			display.clearField("TRLR_QUIZ.carcod");
			 
			// The carrier-code check chooses the query: a result of 1 matches trailers whose
			// carcod is null, and 0 matches the exact carcod. For any other result, neither query
			// runs, retStatus stays 0, and rs still holds the global results fetched at the top,
			// which the block below then reads.
			if (CMtfUtil.verifyString(efCarcod.getText(),"","10") == 1)
			{
				try
	  			{
		  			rs = null;
					retStatus = 0;
			        // The left outer join keeps trailers that have no car_move row, leaving
			        // doc_num null. Rows with trlr_stat D are excluded. Several car_move rows for
			        // one trailer give several result rows.
			        rs = session.executeDSQL(
						"[select t.trlr_cod," +
						"        t.trlr_size," +
						"        t.trlr_stat," +
						"        t.yard_loc," +
						"        c.doc_num," +
						"        t.trlr_id" +
						"    from trlr t " +
						" left outer join car_move c " +
						"     on t.trlr_id = c.trlr_id " +
						"  where t.trlr_num = '"+escapeSql(efTrlnum.getText())+"'" +
						"    and t.carcod is null" +
						"    and t.trlr_stat != '"+"D"+"'" +
						"    and t.yard_loc_wh_id = '"+escapeSql(display.getVariable("global.wh_id"))+"']");
				}
				catch(MocaException e)
				{
					// Normal return might be an MocaException
					retStatus = e.getErrorCode();
				}
			}
			else if (CMtfUtil.verifyString(efCarcod.getText(),"","10") == 0)
			{
				try
	  			{
		  			rs = null;
					retStatus = 0;
			        rs = session.executeDSQL(
			        	"[select t.trlr_cod," +
						"        t.trlr_size," +
						"        t.trlr_stat," +
						"        t.yard_loc," +
						"        c.doc_num," +
						"        t.trlr_id" +
						"    from trlr t " +
						"  left outer join car_move c " +
						"     on t.trlr_id = c.trlr_id " +
						"  where t.trlr_num = '"+escapeSql(efTrlnum.getText())+"'" +
						"    and t.carcod = '"+escapeSql(efCarcod.getText())+"'" +
						"    and t.trlr_stat != '"+"D"+"'" +
						"    and t.yard_loc_wh_id = '"+escapeSql(display.getVariable("global.wh_id"))+"']");
				}
				catch(MocaException e)
				{
					// Normal return might be an MocaException
					retStatus = e.getErrorCode();
				}
			}
			
			// Only the first row fills the fields, and any further rows from the join are ignored.
			// When a query raised an error code, this block is skipped and the fields keep their
			// previous text.
			if (rs != null && retStatus == 0)
			{
				rs.next();
				efTrlcod.setText(rs.getString("trlr_cod"));
				efTrlsiz.setText(rs.getString("trlr_size"));
				efYrdsts.setText(rs.getString("trlr_stat"));
				efStoloc.setText(rs.getString("yard_loc"));
				efWaybil.setText(rs.getString("doc_num"));
				efTrlrId.setText(rs.getString("trlr_id"));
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
	
	private class FkeyChngQualCommand
	extends ACommand
	{
		public FkeyChngQualCommand(){
			super("cmdFkeyChngQual", "FkeyChngQual", "lblFkeyChngQual",
				'4');
		}
		
		@Override
		public void execute(IContainer _btn) throws NullPointerException,
				ClassNotFoundException, XFormAlreadyOnStack, XInvalidState,
				XInvalidRequest, XInvalidArg, XFailedRequest, MocaException
		{
			// The new form's TRLR_QUIZ_CHNG_QUAL.trlnum and .carcod variables are the second
			// source that onFormEntry reads for the trailer number and carrier code.
			AFormLogic newForm = display.createFormLogic("TRLR_QUIZ_CHNG_QUAL");
			newForm.run();
		}
		private static final long serialVersionUID = -6514364946436219131L;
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

	public IWidgetActionValidator actTrlrQuizTrlr;
	public IFormSegment segDef;
	private IStaticText labLabel2;
	private IStaticText labLabel3;
	private IStaticText labLabel4;
	private IStaticText labLabel5;
	private IStaticText labLabel6;
	private IStaticText labLabel7;
	private IStaticText labLabel8;
	public IEntryField efCarcod;
	public IEntryField efTrlcod;
	public IEntryField efStoloc;
	public IEntryField efTrlnum;
	public IEntryField efTrlsiz;
	public IEntryField efWaybil;
	public IEntryField efYrdsts;
	public IEntryField efTrlrId;
	public ICommand cmdFkeyChngQual;
	public ICommand cmdFkeyBack;
}
