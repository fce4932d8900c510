/*
 * Drives the inventory adjustment reference screen: it shows the identifier under adjustment,
 * takes two reference texts and a reason code from the operator, and on leaving the form carries
 * out the adjustment selected by the hidden action code (C, U, D, YC, YU, YD or SU). Input comes
 * from display variables of other forms (INV_ADJUST, INV_ADJUST_IDENTIFY, IDENTIFY_PART,
 * CYCLE_COUNT, INIT_POLICIES and global) and goes out as MOCA commands and SQL text built by
 * concatenation and run through session.executeDSQL. Each call's error code is caught into a local
 * retStatus that decides the next step. onFormEntry fills the visible fields and two hidden flags,
 * onFormExit validates the reason and dispatches by action, and most paths finish by creating and
 * running another form logic. The field cstmsItmTyp carries a value from entry to the create path
 * on exit, and the back key command lets the operator abandon a pending create, update or delete.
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
import com.belberen.wmd.WMDErrors;
import com.belberen.wmd.mtfutil.CWmdMtfUtil;

/**
 * Hidden entry fields act as a scratch area between the entry handler, the exit handler and the
 * serial capture helpers, so a value written in one step (for example ser_lvl or userallowed) is
 * read back from the field in a later step instead of from a local variable.
 */
public class InvAdjustRefrnc extends AFormLogic
{
	/**
	 * Holds the adapter that receives this form's entry and exit events; it is created and
	 * registered on frmMain in the constructor, before any field exists.
	 */
	public IWidgetActionValidator	actInvAdjustRefrnc;
	public IFormSegment				segDef;
	/**
	 * Carries the action code (C, U, D, YC, YU, YD or SU) that selects which branch of
	 * onFormEntry, onFormExit and the back key command runs; it is hidden and never set in this
	 * class, so its value must be in place before the form is entered.
	 */
	public IEntryField				efAction;
	public IEntryField				efAdjRef1;
	public IEntryField				efAdjRef2;
	public IEntryField				efColnam;
	public IEntryField				efCstmsAdjflg;
	public IEntryField				efCstmsCnsgnmntId;
	public IEntryField				efCstmsBndFlg;
	public IEntryField				efDtyStmpFlg;
	/**
	 * Shows the load, subnum or detail identifier being adjusted; onFormEntry fills it from a
	 * different display variable depending on the action code.
	 */
	public IEntryField				efInvid;
	public IEntryField				efJunk;
	public IEntryField				efReacod;
	/**
	 * Set to "0" or "1" on every form entry from the reason code policy lookup, and tested on exit
	 * to decide whether an empty reason code blocks leaving the form.
	 */
	public IEntryField				efReacodReq;
	public IEntryField				efReturnFrm;
	public IEntryField				efSerLod;
	public IEntryField				efSerLvl;
	public IEntryField				efSerTyp;
	/**
	 * Read as the seradj_id argument of the serial explode commands; this class never calls
	 * setText on it, so its value comes from whatever fills the hidden seradj_id field after the
	 * preceding seradj_id lookup.
	 */
	public IEntryField				efSeradjId;
	/**
	 * Receives the userallowed column of a threshold validation result and is then tested against
	 * "1" or "0" to decide whether the rf_invadj row needs app_req_flg set; in the YU fallback
	 * path it also feeds the next threshold call as its quantity.
	 */
	public IEntryField				efUserallowed;
	/**
	 * When this hidden flag reads "0" on entry, onFormEntry clears it and goes straight to serial
	 * capture and the INV_ADJUST form without showing this screen's fields.
	 */
	public IEntryField              efReacodflg;

	/**
	 * Back key command; created in the constructor and bound to the back function key once the
	 * default cancel command has been removed.
	 */
	public ICommand					cmdFkeyBack;
	
	/**
	 * Java runs field initializers right after super(_display) returns, so the inherited session
	 * is read here only once the base constructor has finished; the cast fails with
	 * ClassCastException if the global map holds some other type under WMDMTF. Only the create
	 * path of onFormExit uses this helper.
	 */
	public CWmdMtfUtil         wmdMtf = (CWmdMtfUtil)session.getGlobalObjMap().get("WMDMTF");
	/**
	 * Item customs type found by onFormEntry; the create path in onFormExit only starts a customs
	 * consignment when it is non-null. It is not reset before the lookup, so when that query fails
	 * or is skipped, the value from an earlier entry stays in place.
	 */
	public String cstmsItmTyp = null;

	public InvAdjustRefrnc(IDisplay _display) throws Exception
	{
		// The base class must run first because it supplies display, session and frmMain, which
		// the rest of the constructor and the wmdMtf initializer use.
		super(_display);

		//
		// Initialize all widgets.
		//
		frmMain = display.createForm("INV_ADJUST_REFRNC");

		// The adapter is registered before the segment and fields exist; its handlers only touch
		// the fields when the form is entered or exited, by which time the constructor has
		// finished.
		actInvAdjustRefrnc = new InvAdjustRefrncActions();
		frmMain.addWidgetAction(actInvAdjustRefrnc);

		// Every field lives in this single segment, the hidden carrier fields as well as the four
		// labelled ones.
		segDef = frmMain.createSegment("segDef", false);

		// The hidden fields below are never shown to the operator; they only hold values (serial
		// levels, customs flags, approval state, the action code) that pass between the handlers
		// and into the MOCA commands.
		efSerLod = segDef.createEntryField("ser_lod");
		efSerLod.setVisible(false);
		efColnam = segDef.createEntryField("colnam");
		efColnam.setVisible(false);
		efCstmsAdjflg = segDef.createEntryField("cstms_adj_flg");
		efCstmsAdjflg.setVisible(false);
		efCstmsCnsgnmntId = segDef.createEntryField("cstms_cnsgnmnt_id");
		efCstmsCnsgnmntId.setVisible(false);
		efCstmsBndFlg = segDef.createEntryField("cstms_bond_flg");
		efCstmsBndFlg.setVisible(false);
		efDtyStmpFlg = segDef.createEntryField("dty_stmp_flg");
		efDtyStmpFlg.setVisible(false);
		efSerTyp = segDef.createEntryField("ser_typ");
		efSerTyp.setVisible(false);
		efJunk = segDef.createEntryField("junk");
		efJunk.setVisible(false);
		efReturnFrm = segDef.createEntryField("return_frm");
		efReturnFrm.setVisible(false);
		efSerLvl = segDef.createEntryField("ser_lvl");
		efSerLvl.setVisible(false);
		efUserallowed = segDef.createEntryField("userallowed");
		efUserallowed.setVisible(false);
		efSeradjId = segDef.createEntryField("seradj_id");
		efSeradjId.setVisible(false);
		efReacodReq = segDef.createEntryField("reacod_req");
		efReacodReq.setVisible(false);
		efAction = segDef.createEntryField("action");
		efAction.setVisible(false);

		frmMain.setTitle("ttlInvAdjustRefrnc");

		// The identifier is display only; the operator cannot edit it, and onFormEntry overwrites
		// it on each entry.
		efInvid = segDef.createEntryField("invid","Label2");
		efInvid.setEnabled(false);
		efInvid.setVisible(true);
		efInvid.setEntryRequired(false);

		// The two reference texts are optional free text; because the operator types them, every
		// command that uses them passes them through escapeQuotes first.
		efAdjRef1 = segDef.createEntryField("adj_ref1","Label3");
		efAdjRef1.setEnabled(true);
		efAdjRef1.setVisible(true);
		efAdjRef1.setEntryRequired(false);

		efAdjRef2 = segDef.createEntryField("adj_ref2","Label4");
		efAdjRef2.setEnabled(true);
		efAdjRef2.setVisible(true);
		efAdjRef2.setEntryRequired(false);

		// Reason code is not marked as required on the field itself; whether it may be empty is
		// decided at run time by the policy lookup in onFormEntry and enforced in onFormExit.
		efReacod = segDef.createEntryField("reacod","Label5");
		efReacod.setEnabled(true);
		efReacod.setVisible(true);
		efReacod.setEntryRequired(false);
		
		// A hidden, disabled flag that reuses the reason code label; it is only ever read, cleared
		// by onFormEntry, or tested for "0".
		efReacodflg = segDef.createEntryField("reacodflg","Label5");
		efReacodflg.setEnabled(false);
		efReacodflg.setVisible(false);
		efReacodflg.setEntryRequired(false);
		

		// Removing the default cancel command leaves the back key free for cmdFkeyBack, so leaving
		// the form backwards goes through the confirmation logic in FkeyBackCommand.
		frmMain.unbind(frmMain.getCancelCommand());

		// The command is bound to the form while hidden from the command list, and then bound to
		// the back function key, so the operator reaches it only through that key.
		cmdFkeyBack = new FkeyBackCommand();
		cmdFkeyBack.setVisible(false);
		frmMain.bind(cmdFkeyBack);
		cmdFkeyBack.bind(MtfConstants.VK_FKEY_BACK);

	}

	public void run() throws XInvalidState, XInvalidRequest, XInvalidArg, XFailedRequest, XFormAlreadyOnStack
	{
		// Hands control to the form; the InvAdjustRefrncActions adapter registered in the
		// constructor supplies the onFormEntry and onFormExit handling that does the actual work.
		frmMain.interact();
	}

	/**
	 * Doubles each single quote so a typed value can sit inside a quoted SQL or MOCA literal; for
	 * example AB'C becomes AB''C, and null is returned as null. Only the three operator-entered
	 * fields (adj_ref1, adj_ref2 and reacod) are passed through it.
	 */
	private static String escapeQuotes(String value)
	{
		return (value == null) ? null : value.replace("'", "''");
	}

	/**
	 * Back key handling: for a pending create, update or delete it asks the operator to confirm
	 * skipping it and, if they agree, starts the INV_ADJUST form; for action codes none of the
	 * three checks matches, execute does nothing.
	 */
	private class FkeyBackCommand extends ACommand
	{
		private static final long serialVersionUID = 0L;
		public FkeyBackCommand()
		{
			// Registers the command under the identifier cmdFkeyBack with the FkeyBack label key;
			// the last argument is passed to the base command as given.
			super("cmdFkeyBack", "FkeyBack", "lblFkeyBack", '1');
		}
		/**
		 * The three action checks are separate if statements rather than an else chain, so each
		 * one is tested in turn against the same efAction text.
		 */
		public void execute(IContainer _container) throws NullPointerException, ClassNotFoundException, XFormAlreadyOnStack,
				XInvalidState, XInvalidRequest, XInvalidArg, XFailedRequest, MocaException
		{
			AFormLogic newFrm = null;
			int retStatus = 0;


			// For a pending create, staging rows for this device, warehouse and load may already
			// be in rf_invasset_adj, so skipping the create also deletes them.
			if (CMtfUtil.verify(efAction.getText(),"C") == 1)
			{
				display.beep();
				if (frmMain.promptMessageYN("dlgOkToSkipCreate") == 1)
				{
					try
					{
						//DYNSQL
						retStatus = 0;
						// Removes the staging rows keyed by device code, warehouse and the load
						// number from INV_ADJUST_IDENTIFY; the catch(-1403) suffix belongs to the
						// command text and tells the command processor to catch that error code
						// itself, so it does not reach the Java catch below.
						session.executeDSQL("[delete from rf_invasset_adj                                     where devcod = '" + display.getVariable("global.devcod") + "'                                       and wh_id  = '" +
								                display.getVariable("global.wh_id") + "'                                      and lodnum   = '"  +
								                display.getVariable("INV_ADJUST_IDENTIFY.lodnum") + "'] catch(-1403)");
					}
					catch (MocaException e)
					{
						// Any MocaException other than the caught code lands here and is only
						// recorded; the method still goes on to the INV_ADJUST form after showing
						// the error.
						retStatus = e.getErrorCode();
					}
					if (retStatus != 0)
						frmMain.displayErrorMessage();

					// Navigation continues to INV_ADJUST whether or not the delete failed, so a
					// failed cleanup is reported but does not keep the operator on this screen.
					newFrm = display.createFormLogic("INV_ADJUST");
					newFrm.run();
				}
			}
			// Update and delete have nothing staged to clean up, so after confirmation they only
			// return to INV_ADJUST.
			if (CMtfUtil.verify(efAction.getText(),"U") == 1)
			{
				display.beep();
				if (frmMain.promptMessageYN("dlgOkToSkipUpdate") == 1)
				{
					newFrm = display.createFormLogic("INV_ADJUST");
					newFrm.run();
				}
			}
			if (CMtfUtil.verify(efAction.getText(),"D") == 1)
			{
				display.beep();
				if (frmMain.promptMessageYN("dlgOkToSkipDelete") == 1)
				{
					newFrm = display.createFormLogic("INV_ADJUST");
					newFrm.run();
				}
			}
		}
	}

	/**
	 * Holds the two event handlers and the two serial capture helpers; as an inner class it reads
	 * and writes the outer form's fields, cstmsItmTyp and session directly.
	 */
	private class InvAdjustRefrncActions extends CWidgetActionAdapter
	{
		/**
		 * Prepares the screen on each entry in a fixed order: clear the visible fields,
		 * short-circuit when the hidden reacodflg is "0", fill the identifier and references by
		 * action code, set cstms_adj_flg, set the SU identifier, and finally look up whether a
		 * reason code is required. It returns true on every path that reaches the end.
		 */
		public boolean onFormEntry(IForm _frm) throws Exception
		{
			AFormLogic newFrm = null;
			// The global result set is only a starting value; every query below resets rs to null
			// before reassigning it.
			MocaResults rs = session.getGlobalMocaResults();

			int retStatus = 0;


		     // Clearing first means fields the action branches below do not set stay empty instead
		     // of keeping text from a previous visit.
		     efInvid.clear();
		     efAdjRef1.clear();
		     efAdjRef2.clear();
		     efReacod.clear();
		     
		     // A "0" in reacodflg skips straight to serial capture and the INV_ADJUST form; the
		     // flag is cleared first so a later entry of this form does not take the same shortcut
		     // again.
		     if (CMtfUtil.verify(efReacodflg.getText(), "0") == 1)
		     {
		    	 efReacodflg.clear();
			     captureSerialNumbersForYC();
			     newFrm = display.createFormLogic("INV_ADJUST");
				 newFrm.run();
		     }
		     
			// For a create, the identifier shown is the load number entered on the identify form,
			// because no inventory identifier exists yet.
			if (CMtfUtil.verify(efAction.getText(),"C") == 1 ) /*Create*/
		     {
				efInvid.setText(display.getVariable("INV_ADJUST_IDENTIFY.lodnum"));
		     }
			// The two checks against "Y" form a pair: when verify matches, the identifier comes
			// from INV_ADJUST.invtid, otherwise from INV_ADJUST.invid, and in both cases the
			// references and reason code are taken from INV_ADJUST. A create therefore has its
			// identifier replaced here as well.
			if (CMtfUtil.verify(efAction.getText(),"Y") == 1 )
		     {
		    	efInvid.setText(display.getVariable("INV_ADJUST.invtid"));
		    	efAdjRef1.setText(display.getVariable("INV_ADJUST.adj_ref1"));
		    	efAdjRef2.setText(display.getVariable("INV_ADJUST.adj_ref2"));
		    	efReacod.setText(display.getVariable("INV_ADJUST.reacod"));
		     }
			else if (CMtfUtil.verify(efAction.getText(),"Y") == 0)
		     {
		    	efInvid.setText(display.getVariable("INV_ADJUST.invid"));
		    	efAdjRef1.setText(display.getVariable("INV_ADJUST.adj_ref1"));
		    	efAdjRef2.setText(display.getVariable("INV_ADJUST.adj_ref2"));
		    	efReacod.setText(display.getVariable("INV_ADJUST.reacod"));
		     }
			// Produces the hidden cstms_adj_flg, which is "2" whenever customs is not installed,
			// no customs item type is found, or the action is none of YC, YD or YU.
			if (display.getVariable("INIT_POLICIES.iscustomsinstalled").equals("Y"))
			{
				try
				{
					// rs and retStatus are reset before each call so that a result or error code
					// from an earlier step cannot be mistaken for this query's outcome.
					rs = null;
					retStatus = 0;
					rs = session.executeDSQL(
							"[select cstms_itm_typ "+
					"  from prtmst_view "+
			        " where prtnum = '" + display.getVariable("INV_ADJUST.prtnum") + "'" +
			        "    and prt_client_id = '" + display.getVariable("INV_ADJUST.prt_client_id") + "'" +
			        "    and wh_id = '" + display.getVariable("global.wh_id") + "']");
				}
				catch (MocaException e)
				{
					retStatus = e.getErrorCode();
				}
				// The first row's cstms_itm_typ becomes cstmsItmTyp; the null check below then
				// tells an item without a customs type apart from one that has one.
				if (rs != null && retStatus == 0)
				{
					rs.next();
					cstmsItmTyp = rs.getString("cstms_itm_typ");
				}
				if (cstmsItmTyp == null)
				{
					efCstmsAdjflg.setText("2");
				}
				else
				{
				  // YC sets "1" and YD sets "0"; YU decides by comparing quantities, and any other
				  // action falls through to "2".
				  if(efAction.getText().equals("YC"))
				  {
				    efCstmsAdjflg.setText("1");
				  }
				  else if(efAction.getText().equals("YD"))
				  {
					efCstmsAdjflg.setText("0");
				  }
				  else if(efAction.getText().equals("YU"))
				  {
					  // Both values are parsed as integers, so for example scanned 8 against a
					  // total of 10 gives "0", while 10 against 10 or 12 against 10 gives "1"; a
					  // non-numeric value in either variable throws NumberFormatException out of
					  // onFormEntry.
					  if (Integer.parseInt(display.getVariable("global.inv_adjust_scanned_qty")) < Integer.parseInt(display.getVariable("INV_ADJUST.tot_untqty")))
					  {
						  efCstmsAdjflg.setText("0");
					  }
					  else
					  {
						  efCstmsAdjflg.setText("1");
					  }
				  }
				  else
				  {
					  efCstmsAdjflg.setText("2");
				  }
				}
			} /*Customs installed */
			else
			{
				// Without customs installed the flag is "2" regardless of action and cstmsItmTyp
				// is left as it was.
				efCstmsAdjflg.setText("2");
			}
			// For a cycle count update the identifier shown comes from the CYCLE_COUNT form's load
			// number, overriding whatever the INV_ADJUST branches set above.
			if (CMtfUtil.verify(efAction.getText(),"SU") == 1) /*Cycle count : Update*/
			{
				efInvid.setText(display.getVariable("CYCLE_COUNT.lodnum"));
			}
			
			// The default is "not required"; only a successful policy query below switches it to
			// "1".
			efReacodReq.setText("0");
			
			try
			{
				rs = null;
				retStatus = 0;
				// Looks for the CNTAUDOPR / MISCELLANEOUS / REACOD-REQUIRED policy in this
				// warehouse with rtnum1 = 1; the query's rows are not read, only whether the call
				// raised an error.
				rs = session.executeDSQL (" list policies " +
												  "  where polcod = '" + "CNTAUDOPR" + "'" +
												  "    and wh_id = '" + display.getVariable("global.wh_id") + "'" +
												  "    and polvar = '" + "MISCELLANEOUS" + "'" +
												  "    and polval = '" + "REACOD-REQUIRED" + "'" +
												  "    and rtnum1 = 1");
			}
			catch (MocaException e)
			{
				retStatus = e.getErrorCode();
			}

			// Any error from the policy query, including one raised because no policy matched,
			// leaves reacod_req at "0", so the reason code stays optional.
			if (retStatus == 0) /*Policy row returned*/
			{
				efReacodReq.setText("1");
			}
			// Only the outcome of the shortcut path differs: when reacodflg was "0", the
			// INV_ADJUST form has already been run before this point is reached.
			return true;
		}

		/**
		 * Runs when the operator leaves the screen: it enforces the reason code rule and then
		 * executes every action branch whose check matches efAction. The branches are plain if
		 * statements, not an else chain, and most end by running another form logic; the method
		 * returns false at the end.
		 */
		public boolean onFormExit(IForm _frm) throws Exception
		{
			AFormLogic newFrm = null;
			MocaResults rs = session.getGlobalMocaResults();

			int retStatus = 0;
			String cstms_rcpt_typ = null;
			//
			// Verify that adjustment reason is entered if it is required
			//
			if ((CMtfUtil.verify(efReacodReq.getText(),"1") == 1) && (CMtfUtil.length(efReacod) == 0)) /* required and not entered, reenter*/
			{
				frmMain.promptMessageAnyKey("errReacodIsRequired");
				CMtfUtil.reenter(frmMain.getIdentifier());
			}

		     try
			 {
			  rs = null;
			  retStatus = 0;
			  // Runs a publish data command carrying the action code before any action branch; its
			  // result and retStatus are overwritten by the branch that follows.
			  rs = session.executeDSQL("publish data where action='" + efAction.getText() + "'");
			 }
			 catch (MocaException e)
			 {
				retStatus = e.getErrorCode();
			 }
			 // YC path: validate the adjustment threshold for the newly identified quantity,
			 // record the references (and request approval when the user is not allowed), then
			 // capture serial numbers and return to INV_ADJUST.
			 if (CMtfUtil.verify(efAction.getText(),"YC") == 1) /*Create*/
		      {
				   //DYNSQL
				  try
					{
					  rs = null;
					  retStatus = 0;
					  // Checks the identified part and quantity from INV_ADJUST_IDENTIFY against
					  // the current user's adjustment threshold; the quantity is inserted without
					  // quotes, so it must be numeric text.
					  rs = session.executeDSQL("validate inventory adjustment for threshold" +
	  	                												"     where wh_id  = '" + display.getVariable("global.wh_id") + "'" +
	  	                											    "     and prtnum = '" + display.getVariable("INV_ADJUST_IDENTIFY.prtnum") + "'" +
	  	                											    "     and prt_client_id = '" + display.getVariable("INV_ADJUST_IDENTIFY.prt_client_id") + "'" +
	  	                											    "     and inv_adj_qty = " + display.getVariable("INV_ADJUST_IDENTIFY.untqty") +
											                        "      and usr_id = '" + display.getVariable("global.usr_id") + "'");
					}
					catch (MocaException e)
					{
						retStatus = e.getErrorCode();
					}
					// On success the reply is loaded into the form through CMtfUtil.getResults,
					// whose return value becomes the new retStatus, and rs is then taken from the
					// session's global results so that userallowed can be read from it below.
					if (rs != null && retStatus == 0)
					{
						retStatus = CMtfUtil.getResults(display);
						rs = session.getGlobalMocaResults();
					}
					// A failed threshold check shows the error and starts this form again; if that
					// run returns, execution carries on to the serial capture and INV_ADJUST steps
					// further down.
					if (retStatus != 0) /*MOCA Error*/
					{
						frmMain.displayErrorMessage();
						newFrm = display.createFormLogic("INV_ADJUST_REFRNC");
						newFrm.run();
					}
					else if (retStatus == 0) /*row returned*/
					{
						// userallowed "1" means the references are simply stored on the rf_invadj
						// row; any other value stores them along with app_req_flg = 1.
						efUserallowed.setText(CMtfUtil.getValue(rs, "userallowed"));
						if (CMtfUtil.verify(efUserallowed.getText(),"1") == 1)
						{
							try
							{
								rs = null;
								retStatus = 0;
								// Matches the rf_invadj row by device, adjustment location,
								// operation code, warehouse, count batch, the identified load and
								// cnt_seq_num; a failure is recorded in retStatus but not shown.
								rs = session.executeDSQL("[update rf_invadj set adj_ref1='" +
								               escapeQuotes(efAdjRef1.getText()) + "', " +
								               "adj_ref2='" + escapeQuotes(efAdjRef2.getText()) + "', " + "reacod='" +
								               escapeQuotes(efReacod.getText()) + "' " +
								               "where devcod='" +
								               display.getVariable("global.devcod") + "' " +
								               "and stoloc='" +
								               display.getVariable("INV_ADJUST.invadjloc") + "' " +
								               "and oprcod='" +
								               display.getVariable("INV_ADJUST.oprcod") + "' " +
								               "and wh_id='" +
								               display.getVariable("global.wh_id") + "' " +
								               "and cntbat='" +
								               display.getVariable("INV_ADJUST.cntbat") + "' " +
								               "and lodnum='" +
								               display.getVariable("INV_ADJUST_IDENTIFY.lodnum") + "' " +
								               "and cnt_seq_num='" +
								               display.getVariable("INV_ADJUST.cnt_seq_num") + "'] ");
							}
							catch (MocaException e)
							{
								retStatus = e.getErrorCode();
							}
						}
						else if (CMtfUtil.verify(efUserallowed.getText(),"1") == 0)
						{
							try
							{
								rs = null;
								retStatus = 0;
								// This update also sets app_req_flg = 1. Unlike the previous
								// update it takes lodnum from INV_ADJUST rather than
								// INV_ADJUST_IDENTIFY and has no cnt_seq_num condition, so it can
								// match more than one row.
								rs = session.executeDSQL("[" +
			    					"update rf_invadj " +
			    					"    set app_req_flg = 1, " +
			    					"        adj_ref1 = '" +escapeQuotes(efAdjRef1.getText())+"', " +
			    					"        adj_ref2 = '" +escapeQuotes(efAdjRef2.getText())+"', " +
			    					"        reacod = '" +escapeQuotes(efReacod.getText())+"'" +
			    					"  where devcod = '" +display.getVariable("global.devcod")+"'" +
			    					"   and stoloc = '" +display.getVariable("INV_ADJUST.invadjloc")+"'" +
			    					"   and oprcod = '" +display.getVariable("INV_ADJUST.oprcod")+"'" +
        					        "   and wh_id = '" +display.getVariable("global.wh_id")+"'" +
        					        "   and cntbat = '" +display.getVariable("INV_ADJUST.cntbat")+"'" +
			    					"   and lodnum = '" +display.getVariable("INV_ADJUST.lodnum")+"']" +

	    					" ");
							}
							catch (MocaException e)
							{
								retStatus = e.getErrorCode();
							}
						}
					}
					// Serial capture runs after either update outcome and also after the error
					// path above if that form run returns.
					captureSerialNumbersForYC();
					newFrm = display.createFormLogic("INV_ADJUST");
					newFrm.run();
					
		      }
			 // YU path: first find out how the part is serialized; if that succeeds and the
			 // scanned quantity differs from the total, update rf_invadj and run the serial
			 // explode; if the serial check fails, write the adjustment through write rf inventory
			 // adjust instead.
			 if(CMtfUtil.verify(efAction.getText(),"YU") == 1)
			 {
				 /*Serial number capture */
				   try
					{
					  rs = null;
					  retStatus = 0;
					  // Uses the INV_ADJUST part with cur_frm_typ INBOUND; the error code from
					  // this call decides which of the two YU sub-paths runs.
					  rs = session.executeDSQL(" check serial number capture required " +
	   											   "  where prtnum = '" + display.getVariable("INV_ADJUST.prtnum") + "'" +
	   											   "    and prt_client_id = '" + display.getVariable("INV_ADJUST.prt_client_id") + "'" +
	   											   "   and cur_frm_typ = '" + "INBOUND" + "'" +
	   											   "    and wh_id = '" + display.getVariable("global.wh_id") + "'");
					}
					catch (MocaException e)
					{
						retStatus = e.getErrorCode();
					}
					// The first row supplies ser_lvl, ser_typ and lodlvl into the hidden fields
					// that the serial explode and captureSerialNumbersForYU read later.
					if (rs != null && retStatus == 0)
					{
						rs.next();
						efSerLvl.setText(rs.getString("ser_lvl"));
						efSerTyp.setText(rs.getString("ser_typ"));
						efSerLod.setText(rs.getString("lodlvl"));
					}
					// Reached only when the serial check succeeded; the matching else below
					// handles the case where it raised an error.
					if (retStatus == 0)
					{
				 /*Inventory adjustment*/
				
					if (!(display.getVariable("INV_ADJUST.tot_untqty").equals(display.getVariable("global.inv_adjust_scanned_qty"))))
					{
					  /*Qty is not matching*/
				        //DYNSQL
					  try
					  {
 						rs = null;
						retStatus = 0;
						// Same threshold check as YC but with the part and total unit quantity
						// from INV_ADJUST.
						rs = session.executeDSQL(	"validate inventory adjustment for threshold" +
						                                "     where wh_id = '" +display.getVariable("global.wh_id")+ "'" +
						                                "     and prtnum = '" +display.getVariable("INV_ADJUST.prtnum")+ "'" +
						                                "     and prt_client_id = '" +display.getVariable("INV_ADJUST.prt_client_id")+ "'" +
						                                "     and inv_adj_qty = " +display.getVariable("INV_ADJUST.tot_untqty")+
						                                "      and usr_id = '" +display.getVariable("global.usr_id")+ "'");
					  }
					  catch (MocaException e)
					  {
						retStatus = e.getErrorCode();
					  }
					if (rs != null && retStatus == 0)
					{
						retStatus = CMtfUtil.getResults(display);
						rs = session.getGlobalMocaResults();
					}
					// A threshold error shows the message and reruns this form; on success
					// userallowed decides which of the two updates below runs.
					if (retStatus != 0)			/*MOCA Error*/
					{
						frmMain.displayErrorMessage();
						newFrm = display.createFormLogic("INV_ADJUST_REFRNC");
						newFrm.run();
					}
					else if (retStatus == 0)	/*Row returned*/
					{
						efUserallowed.setText(CMtfUtil.getValue(rs, "userallowed"));
						if (CMtfUtil.verify(efUserallowed.getText(),"1") == 1)
						{
							try
							{
								rs = null;
								retStatus = 0;
								// The WHERE clause starts with the column named in
								// INV_ADJUST.colnam compared to actual_invid, so colnam must hold
								// a valid column name; null-able lot and supplier attributes are
								// compared through nvl with '----' so that null matches null.
								// INV_ADJUST.udiasqlclause is appended as extra SQL text.
								rs = session.executeDSQL("    [update rf_invadj " +
								               "        set cnt_seq_num='" +display.getVariable("INV_ADJUST.cnt_seq_num")+ "', " +
								               "            scanned_qty = " +display.getVariable("global.inv_adjust_scanned_qty")+ ", " +
								               "            scanned_ctch_qty = " +display.getVariable("INV_ADJUST.scanned_ctch_qty")+ ", " +
								               "            moddte = sysdate, mod_usr_id = '" +display.getVariable("global.usr_id")+ "', " +
								               "            adj_ref1 = '" +escapeQuotes(efAdjRef1.getText())+ "', " +
								               "            adj_ref2 = '" +escapeQuotes(efAdjRef2.getText())+ "', " +
								               "            reacod = '" +escapeQuotes(efReacod.getText())+ "' " +
								               "      where " +display.getVariable("INV_ADJUST.colnam")+ " = '" +display.getVariable("INV_ADJUST.actual_invid")+ "'" +
								               "       and prtnum = '" +display.getVariable("INV_ADJUST.prtnum")+ "'" +
								               "       and prt_client_id = '" +display.getVariable("INV_ADJUST.prt_client_id")+ "'" +
								               "       and invsts = '" +display.getVariable("INV_ADJUST.invsts")+ "'" +
								               "       and nvl(lotnum, '----')=nvl('" +display.getVariable("INV_ADJUST.lotnum")+ "', '----') " +
								               "        and nvl(sup_lotnum, '----')=nvl('" +display.getVariable("INV_ADJUST.sup_lotnum")+ "', '----') " +
								               "        and nvl(orgcod, '----')=nvl('" +display.getVariable("INV_ADJUST.orgcod")+ "', '----') " +
								               "        and nvl(revlvl, '----')=nvl('" +display.getVariable("INV_ADJUST.revlvl")+ "', '----') " +
								               "        and nvl(supnum, '----')=nvl('" +display.getVariable("INV_ADJUST.supnum")+ "', '----') " +
								               "        and untcas = " +display.getVariable("INV_ADJUST.untcas")+ "        and untpak = " +display.getVariable("INV_ADJUST.untpak")+ "        and stoloc = '" +display.getVariable("INV_ADJUST.invadjloc")+ "'" +
								               "       and wh_id = '" +display.getVariable("global.wh_id")+ "'" +
								               "       and devcod = '" +display.getVariable("global.devcod")+ "'" +
								               "       and oprcod = '" +display.getVariable("INV_ADJUST.oprcod")+ "' " +
								               display.getVariable("INV_ADJUST.udiasqlclause") + "]"); 
							}
							catch (MocaException e)
							{
								retStatus = e.getErrorCode();
							}

						}
						else if (CMtfUtil.verify(efUserallowed.getText(),"1") == 0)
						{
							try
							{
								rs = null;
								retStatus = 0;
								// The not-allowed variant stores the same counts and references
								// and also sets app_req_flg = 1; it does not append
								// INV_ADJUST.udiasqlclause.
								rs = session.executeDSQL("    [update rf_invadj " +
								               "        set cnt_seq_num='" +display.getVariable("INV_ADJUST.cnt_seq_num")+ "', " +
								               "            scanned_qty = " +display.getVariable("global.inv_adjust_scanned_qty")+ ", " +
								               "            scanned_ctch_qty = " +display.getVariable("INV_ADJUST.scanned_ctch_qty")+ ", " +
								               "            moddte = sysdate, " +
            								   "            mod_usr_id = '" +display.getVariable("global.usr_id")+ "', " +
      								           "            adj_ref1 = '" +escapeQuotes(efAdjRef1.getText())+ "', " +
								               "            adj_ref2 = '" +escapeQuotes(efAdjRef2.getText())+ "', " +
								               "            reacod = '" +escapeQuotes(efReacod.getText())+ "', " +
								               "            app_req_flg = 1 " +
								               "      where " +display.getVariable("INV_ADJUST.colnam")+ " = '" +display.getVariable("INV_ADJUST.actual_invid")+ "'" +
								               "       and prtnum = '" +display.getVariable("INV_ADJUST.prtnum")+ "'" +
								               "       and prt_client_id = '" +display.getVariable("INV_ADJUST.prt_client_id")+ "'" +
								               "       and invsts = '" +display.getVariable("INV_ADJUST.invsts")+ "'" +
								               "       and nvl(lotnum, '----')=nvl('" +display.getVariable("INV_ADJUST.lotnum")+ "', '----') " +
								               "        and nvl(sup_lotnum, '----')=nvl('" +display.getVariable("INV_ADJUST.sup_lotnum")+ "', '----') " +
								               "        and nvl(orgcod, '----')=nvl('" +display.getVariable("INV_ADJUST.orgcod")+ "', '----') " +
								               "        and nvl(revlvl, '----')=nvl('" +display.getVariable("INV_ADJUST.revlvl")+ "', '----') " +
								               "        and nvl(supnum, '----')=nvl('" +display.getVariable("INV_ADJUST.supnum")+ "', '----') " +
								               "        and untcas = " +display.getVariable("INV_ADJUST.untcas")+ "        and untpak = " +display.getVariable("INV_ADJUST.untpak")+ "        and stoloc = '" +display.getVariable("INV_ADJUST.invadjloc")+ "'" +
								               "       and wh_id = '" +display.getVariable("global.wh_id")+ "'" +
								               "       and devcod = '" +display.getVariable("global.devcod")+ "'" +
								               "       and oprcod = '" +display.getVariable("INV_ADJUST.oprcod")+ "']");
							}
							catch (MocaException e)
							{
								retStatus = e.getErrorCode();
							}

						}
					}
						/*Serial number capture*/
						try
						{
							rs = null;
							retStatus = 0;
							// Fetches the seradj_id of the rf_invadj row for this inventory,
							// limited to ids that also appear in rf_seradj for the same identifier
							// and location; the value reaches the form through CMtfUtil.getResults
							// below.
							rs = session.executeDSQL("[select seradj_id into :seradj_id " +
												 		"   from rf_invadj " +
												 		"  where " +display.getVariable("INV_ADJUST.colnam")+ " = '" +display.getVariable("INV_ADJUST.actual_invid")+"'" +
														"   and prtnum = '" +display.getVariable("INV_ADJUST.prtnum")+"'" +
														"   and prt_client_id = '" +display.getVariable("INV_ADJUST.prt_client_id")+"'" +
														"   and invsts = '" +display.getVariable("INV_ADJUST.invsts")+"'" +
														"   and nvl(lotnum, '----')=nvl('" +display.getVariable("INV_ADJUST.lotnum")+ "', '----') " +
														"    and nvl(sup_lotnum, '----')=nvl('" +display.getVariable("INV_ADJUST.sup_lotnum")+ "', '----') " +
														"    and nvl(orgcod, '----')=nvl('" +display.getVariable("INV_ADJUST.orgcod")+ "', '----') " +
														"    and nvl(revlvl, '----')=nvl('" +display.getVariable("INV_ADJUST.revlvl")+ "', '----') " +
														"    and nvl(supnum, '----')=nvl('" +display.getVariable("INV_ADJUST.supnum")+ "', '----') " +
														"    and untcas = " +display.getVariable("INV_ADJUST.untcas")+ "    and untpak = " +display.getVariable("INV_ADJUST.untpak")+ "    and stoloc = '" +display.getVariable("INV_ADJUST.invadjloc")+ "'" +
														"   and wh_id = '" +display.getVariable("global.wh_id")+"'" +
														"   and devcod = '" +display.getVariable("global.devcod")+"'" +
														"   and oprcod = '" +display.getVariable("INV_ADJUST.oprcod")+ "'" +
														"   and seradj_id in (select seradj_id " +
														"                        from rf_seradj " +
														"                       where " + display.getVariable("INV_ADJUST.colnam")+ " = '" +display.getVariable("INV_ADJUST.actual_invid")+"'" +
														"                        and stoloc = '" +display.getVariable("INV_ADJUST.invadjloc")+"')" +
														"]");

						}
						catch (MocaException e)
						{
							retStatus = e.getErrorCode();
						}
						if (rs != null && retStatus == 0)
						{
							retStatus = CMtfUtil.getResults(display);
							rs = session.getGlobalMocaResults();
						}
						try
						{
							rs = null;
							retStatus = 0;
							// The explode takes seradj_id, lodlvl and ser_lvl from the hidden
							// fields set above, together with both the total and the scanned
							// quantity, so those fields must be filled before this call.
							rs = session.executeDSQL("process rf explode for serial inventory adjustment" +
												  " where seradj_id = '" +efSeradjId.getText()+ "'" +
												  " and stoloc = '" +display.getVariable("INV_ADJUST.invadjloc")+ "'" +
												  " and newlod = '" +display.getVariable("INV_ADJUST.lodnum")+ "'" +
												  " and devcod = '" +display.getVariable("global.devcod")+ "'" +
												  " and lodlvl = '" +efSerLod.getText()+ "'" +
												  " and ser_lvl = '" +efSerLvl.getText()+ "'" +
												  " and prtnum = '" +display.getVariable("INV_ADJUST.prtnum")+ "'" +
												  " and prt_client_id = '" +display.getVariable("INV_ADJUST.prt_client_id")+ "'" +
												  " and untqty = " +display.getVariable("INV_ADJUST.tot_untqty")+
												  " and scanned_qty = " +display.getVariable("global.inv_adjust_scanned_qty")+
												  " and colnam = '" +display.getVariable("INV_ADJUST.colnam")+ "'" +
												  " and invid = '" +display.getVariable("INV_ADJUST.actual_invid")+ "'" +
												  " and wh_id = '" +display.getVariable("global.wh_id")+ "'");
						}
						catch (MocaException e)
						{
							retStatus = e.getErrorCode();
						}

						// Only the explode's error is checked here; the seradj_id lookup's status
						// was reset to 0 before the explode ran.
						if ((retStatus != 0))
									{
						   frmMain.promptMessageAnyKey("errUpdateRfInvadj");
						   newFrm = display.createFormLogic("INV_ADJUST");
						   newFrm.run();
									}
						// Runs after the explode even when the error path above reran INV_ADJUST
						// and that run returned.
						captureSerialNumbersForYU();
					}
					}
					  else if (retStatus != 0)
					  {
						// Serial check failed: record the adjustment with write rf inventory
						// adjust, then measure its size and check it against the threshold.
						try /*Write RF inventory adjust*/
						{
						  rs = null;
						  retStatus = 0;
						  // Passes every inventory attribute, both quantities, the escaped
						  // references, the customs values from INV_ADJUST and the extra
						  // INV_ADJUST.udiaclause text; quantities are sent as quoted strings
						  // here.
						  rs = session.executeDSQL("    write rf inventory adjust " +
						                "    where devcod='" +display.getVariable("global.devcod")+ "' " +
						                "    and stoloc='" +display.getVariable("INV_ADJUST.invadjloc")+ "' " +
						                "    and oprcod='" +display.getVariable("INV_ADJUST.oprcod")+ "' " +
						                "    and wh_id='" +display.getVariable("global.wh_id")+ "' " +
						                "    and cntbat='" +display.getVariable("INV_ADJUST.cntbat")+ "' " +
						                "    and lodnum='" +display.getVariable("INV_ADJUST.lodnum")+ "' " +
						                "    and subnum = '" +display.getVariable("INV_ADJUST.subnum")+ "' " +
						                "    and dtlnum = '" +display.getVariable("INV_ADJUST.dtlnum")+ "' " +
						                "    and prtnum='" +display.getVariable("INV_ADJUST.prtnum")+ "' " +
						                "    and prt_client_id='" + display.getVariable("INV_ADJUST.prt_client_id") + "' " +
						                "    and invsts='" + display.getVariable("INV_ADJUST.invsts") + "' " +
						                "    and lotnum='" + display.getVariable("INV_ADJUST.lotnum") + "' " +
						                "    and sup_lotnum='" + display.getVariable("INV_ADJUST.sup_lotnum") + "' " +
						                "    and orgcod='" + display.getVariable("INV_ADJUST.orgcod") + "' " +
						                "    and revlvl='" + display.getVariable("INV_ADJUST.revlvl") + "' " +
						                "    and supnum='" + display.getVariable("INV_ADJUST.supnum") + "' " +
						                "    and mandte = '" + display.getVariable("INV_ADJUST.moca_mandte") + "' " +
						                "    and expire_dte = '" + display.getVariable("INV_ADJUST.moca_expire_dte") + "' " +
						                "    and untcas='" + display.getVariable("INV_ADJUST.untcas") + "' " +
						                "    and untpak='" + display.getVariable("INV_ADJUST.untpak") + "' " +
										"    and untqty='" + display.getVariable("INV_ADJUST.tot_untqty") + "' " +
						                "    and catch_qty='" + display.getVariable("INV_ADJUST.catch_qty") + "' " +
						                "    and scanned_qty='" + display.getVariable("global.inv_adjust_scanned_qty") + "' " +
						                "    and scanned_ctch_qty='" + display.getVariable("INV_ADJUST.scanned_ctch_qty") + "' " +
				                        "    and adj_ref1='" + escapeQuotes(efAdjRef1.getText()) + "' " +
				                        "    and adj_ref2='" + escapeQuotes(efAdjRef2.getText()) + "' " +
						                "    and reacod='" + escapeQuotes(efReacod.getText()) + "' " +
						                "    and cnt_seq_num='" + display.getVariable("INV_ADJUST.cnt_seq_num") + "' " +
										"    and rttn_id = '" + display.getVariable("INV_ADJUST.rttn_id")+ "' " +
										"    and cstms_cnsgnmnt_id = '" + display.getVariable("INV_ADJUST.cstms_cnsgnmnt_id") + "' " +
										"    and cstms_bond_flg = '" + display.getVariable("INV_ADJUST.cstms_bond_flg") + "' " +
										"    and dty_stmp_flg = '" + display.getVariable("INV_ADJUST.dty_stmp_flg") + "' " +
						                display.getVariable("INV_ADJUST.udiaclause"));
						} /* try */
						catch (MocaException e)
						{
							retStatus = e.getErrorCode();
						}
						try
						  {
							  rs = null;
							  retStatus = 0;
							  // Computes the size of the adjustment as abs(scanned_qty - untqty)
							  // into :userallowed; for example 7 scanned against 10 on hand gives
							  // 3. Null lodnum, subnum and dtlnum are matched through nvl with
							  // 'qq'.
							  rs = session.executeDSQL("[select abs(scanned_qty - untqty) " +
													   "        into :userallowed " +
													   "    from rf_invadj " +
													   "  where devcod='" +display.getVariable("global.devcod")+ "'" +
													   "    and oprcod='" +display.getVariable("INV_ADJUST.oprcod")+ "'" +
													   "    and wh_id='" +display.getVariable("global.wh_id")+ "'" +
													   "    and cntbat='" +display.getVariable("INV_ADJUST.cntbat")+ "'" +
													   "    and nvl(lodnum, 'qq') = nvl('" +display.getVariable("INV_ADJUST.lodnum")+ "','qq') " +
													   "    and nvl(subnum, 'qq') = nvl('" +display.getVariable("INV_ADJUST.subnum")+ "','qq') " +
													   "    and nvl(dtlnum, 'qq') = nvl('" +display.getVariable("INV_ADJUST.dtlnum")+ "', 'qq') " +
													   "    and prtnum='" +display.getVariable("INV_ADJUST.prtnum")+ "'" +
													   "    and prt_client_id='" +display.getVariable("INV_ADJUST.prt_client_id")+ "' " +
													   "    and cnt_seq_num='" +display.getVariable("INV_ADJUST.cnt_seq_num")+ "']");
						  }
							catch (MocaException e)
							{
								retStatus = e.getErrorCode();
							}
						if (rs != null && retStatus == 0)
						{
							retStatus = CMtfUtil.getResults(display);
							rs = session.getGlobalMocaResults();
						}

						try
						  {
							  rs = null;
							  retStatus = 0;
							  // The adjustment quantity comes from efUserallowed, so this call
							  // depends on the preceding select having put the difference into
							  // that field.
							  rs = session.executeDSQL("validate inventory adjustment for threshold" +
				                						"     where wh_id = '" +display.getVariable("global.wh_id")+ "'" +
				                						"     and prtnum='" +display.getVariable("INV_ADJUST.prtnum")+ "'" +
				                						"     and prt_client_id='" +display.getVariable("INV_ADJUST.prt_client_id")+ "'" +
														"     and inv_adj_qty = " + efUserallowed.getText()+ "      and usr_id = '" +display.getVariable("global.usr_id")+ "'");
						  } /* try */
						catch (MocaException e)
						{
							retStatus = e.getErrorCode();
						}
					  if (rs != null && retStatus == 0)
					  {
						retStatus = CMtfUtil.getResults(display);
						rs = session.getGlobalMocaResults();
					  }
					  if (retStatus != 0)			/*MOCA Error*/
					  {
						frmMain.displayErrorMessage();
						newFrm = display.createFormLogic("INV_ADJUST_REFRNC");
						newFrm.run();
					  }
						else if (retStatus == 0) /*row returned*/
						{
						  efUserallowed.setText(CMtfUtil.getValue(rs, "userallowed"));
						  // Here userallowed "0" is the case that requests approval; any other
						  // value leaves the row unchanged.
						  if (CMtfUtil.verify(efUserallowed.getText(),"0") == 1)
						   {
						  try
						  {
							  rs = null;
							  retStatus = 0;
							  // Restricts the approval flag to the row with the highest
							  // cnt_seq_num among those matching the same device, operation,
							  // warehouse, count batch, identifiers and part, which is the row
							  // just written.
							  rs = session.executeDSQL(" [update rf_invadj " +
							  		 "     set app_req_flg = 1 " +
									 "   where devcod='" +display.getVariable("global.devcod")+ "'" +
									 "     and oprcod='" +display.getVariable("INV_ADJUST.oprcod")+ "'" +
									 "     and wh_id='" +display.getVariable("global.wh_id")+ "'" +
									 "     and cntbat='" +display.getVariable("INV_ADJUST.cntbat")+ "'" +
									 "     and nvl(subnum, 'qq') = nvl('" +display.getVariable("INV_ADJUST.subnum")+ "','qq')" +
									 "     and nvl(dtlnum, 'qq') = nvl('" +display.getVariable("INV_ADJUST.dtlnum")+ "', 'qq')" +
									 "     and nvl(lodnum, 'qq') = nvl('" +display.getVariable("INV_ADJUST.lodnum")+ "', 'qq')" +
									 "     and prtnum='" +display.getVariable("INV_ADJUST.prtnum")+ "'" +
									 "     and prt_client_id='" +display.getVariable("INV_ADJUST.prt_client_id")+ "'" +
									 "     and cnt_seq_num= (select max(cnt_seq_num) " +
									 "                         from rf_invadj" +
									 "                        where devcod='" +display.getVariable("global.devcod")+ "'" +
									 "                          and oprcod='" +display.getVariable("INV_ADJUST.oprcod")+ "'" +
									 "                          and wh_id='" +display.getVariable("global.wh_id")+ "'" +
									 "                          and cntbat='" +display.getVariable("INV_ADJUST.cntbat")+ "'" +
									 "                          and nvl(subnum, 'qq') = nvl('" +display.getVariable("INV_ADJUST.subnum")+ "','qq')" +
									 "                          and nvl(dtlnum, 'qq') = nvl('" +display.getVariable("INV_ADJUST.dtlnum")+ "', 'qq')" +
									 "                          and nvl(lodnum, 'qq') = nvl('" +display.getVariable("INV_ADJUST.lodnum")+ "', 'qq')" +
									 "                          and prtnum='" +display.getVariable("INV_ADJUST.prtnum")+ "'" +
									 "                          and prt_client_id='" +display.getVariable("INV_ADJUST.prt_client_id")+ "')]");
						  }
							catch (MocaException e)
							{
								retStatus = e.getErrorCode();
							}
						  }	/*update rf_invadj*/
						}
                        }
						// Every YU sub-path, including quantities that match, finishes by running
						// INV_ADJUST.
						newFrm = display.createFormLogic("INV_ADJUST");
						newFrm.run();
				}
			   // YD path: write the adjustment with zero scanned quantities, validate the removed
			   // quantity against the threshold, and request approval when userallowed is "0".
			   if (CMtfUtil.verify(efAction.getText(),"YD") == 1) /*Delete*/
				{
					/*Write rf inventory adjust*/
					try
					{
					  rs = null;
					  retStatus = 0;
					  // Same argument list as the YU write, except scanned_qty is '0' and
					  // scanned_ctch_qty is '0.0', recording that nothing was found.
					  rs = session.executeDSQL("    write rf inventory adjust " +
					                "    where devcod='" +display.getVariable("global.devcod")+ "' " +
					                "    and stoloc='" +display.getVariable("INV_ADJUST.invadjloc")+ "' " +
					                "    and oprcod='" +display.getVariable("INV_ADJUST.oprcod")+ "' " +
					                "    and wh_id='" +display.getVariable("global.wh_id")+ "' " +
					                "    and cntbat='" +display.getVariable("INV_ADJUST.cntbat")+ "' " +
					                "    and lodnum='" +display.getVariable("INV_ADJUST.lodnum")+ "' " +
					                "    and subnum = '" +display.getVariable("INV_ADJUST.subnum")+ "' " +
					                "    and dtlnum = '" +display.getVariable("INV_ADJUST.dtlnum")+ "' " +
					                "    and prtnum='" +display.getVariable("INV_ADJUST.prtnum")+ "' " +
					                "    and prt_client_id='" + display.getVariable("INV_ADJUST.prt_client_id") + "' " +
					                "    and invsts='" + display.getVariable("INV_ADJUST.invsts") + "' " +
					                "    and lotnum='" + display.getVariable("INV_ADJUST.lotnum") + "' " +
					                "    and sup_lotnum='" + display.getVariable("INV_ADJUST.sup_lotnum") + "' " +
					                "    and orgcod='" + display.getVariable("INV_ADJUST.orgcod") + "' " +
					                "    and revlvl='" + display.getVariable("INV_ADJUST.revlvl") + "' " +
					                "    and supnum='" + display.getVariable("INV_ADJUST.supnum") + "' " +
					                "    and mandte = '" + display.getVariable("INV_ADJUST.moca_mandte") + "' " +
					                "    and expire_dte = '" + display.getVariable("INV_ADJUST.moca_expire_dte") + "' " +
					                "    and untcas='" + display.getVariable("INV_ADJUST.untcas") + "' " +
					                "    and untpak='" + display.getVariable("INV_ADJUST.untpak") + "' " +
									"    and untqty='" + display.getVariable("INV_ADJUST.tot_untqty") + "' " +
					                "    and catch_qty='" + display.getVariable("INV_ADJUST.catch_qty") + "' " +
					                "    and scanned_qty='0' " +
					                "      and scanned_ctch_qty='0.0' " +
			                        "      and adj_ref1='" + escapeQuotes(efAdjRef1.getText()) + "' " +
			                        "    and adj_ref2='" + escapeQuotes(efAdjRef2.getText()) + "' " +
					                "    and reacod='" + escapeQuotes(efReacod.getText()) + "' " +
					                "    and cnt_seq_num='" + display.getVariable("INV_ADJUST.cnt_seq_num") + "' " +
									"    and rttn_id = '" + display.getVariable("INV_ADJUST.rttn_id")+ "' " +
									"    and cstms_cnsgnmnt_id = '" + display.getVariable("INV_ADJUST.cstms_cnsgnmnt_id") + "' " +
									"    and cstms_bond_flg = '" + display.getVariable("INV_ADJUST.cstms_bond_flg") + "' " +
									"    and dty_stmp_flg = '" + display.getVariable("INV_ADJUST.dty_stmp_flg") + "' " +
									display.getVariable("INV_ADJUST.udiaclause"));
					} /* try */
					catch (MocaException e)
					{
						retStatus = e.getErrorCode();
					}
					 try
					  {
						  rs = null;
						  retStatus = 0;
						  // The threshold quantity is the full total, because a delete removes
						  // everything on hand; for example a total of 25 is validated as an
						  // adjustment of 25.
						  rs = session.executeDSQL("validate inventory adjustment for threshold" +
											"     where wh_id = '" +display.getVariable("global.wh_id")+ "'" +
											"     and prtnum = '" +display.getVariable("INV_ADJUST.prtnum")+ "'" +
											"     and prt_client_id = '" +display.getVariable("INV_ADJUST.prt_client_id")+ "'" +
											"     and inv_adj_qty = " +display.getVariable("INV_ADJUST.tot_untqty")+
											"      and usr_id = '" +display.getVariable("global.usr_id")+ "'");
					  } /* try */
					 catch (MocaException e)
					 {
						retStatus = e.getErrorCode();
					 }
					 if (rs != null && retStatus == 0)
					 {
						retStatus = CMtfUtil.getResults(display);
						rs = session.getGlobalMocaResults();
					 }
					 if (retStatus != 0)    /*MOCA Error*/
					 {
						frmMain.displayErrorMessage();
					    newFrm = display.createFormLogic("INV_ADJUST_REFRNC");
					    newFrm.run();
					 }
						else if (retStatus == 0)    /*Row returned*/
						{
						  efUserallowed.setText(CMtfUtil.getValue(rs, "userallowed"));
						  // Only userallowed "0" sets the approval flag.
						  if (CMtfUtil.verify(efUserallowed.getText(),"0") == 1)
						  {
						  try
						  {
							  rs = null;
							  retStatus = 0;
							  // This approval update is not narrowed by load, subnum, detail or
							  // cnt_seq_num, so it marks every rf_invadj row for the device,
							  // location, operation, warehouse, count batch and part.
							  rs = session.executeDSQL("[update rf_invadj " +
					                                      "                         set app_req_flg = 1 " +
									                "                       where devcod='" +display.getVariable("global.devcod")+ "'" +
									                "                          and stoloc='" +display.getVariable("INV_ADJUST.invadjloc")+ "'" +
									                "                          and oprcod='" +display.getVariable("INV_ADJUST.oprcod")+ "'" +
									                "                          and wh_id='" +display.getVariable("global.wh_id")+ "'" +
									                "                          and cntbat='" +display.getVariable("INV_ADJUST.cntbat")+ "'" +
									                "                          and prtnum='" +display.getVariable("INV_ADJUST.prtnum")+ "'" +
									                "                          and prt_client_id='" +display.getVariable("INV_ADJUST.prt_client_id")+ "'" +
									                "                         ]");
						  }
							catch (MocaException e)
							{
								retStatus = e.getErrorCode();
							}
						  }/*update rf_invadj*/
					        }
					 // YD returns to INV_ADJUST after the write, the threshold check and any
					 // approval update.
					 newFrm = display.createFormLogic("INV_ADJUST");
			         newFrm.run();
				}
			   // C path: optionally confirm the create, set up customs consignment values, create
			   // the inventory through processAdjIdentify, turn any staged asset rows into assets,
			   // and return to INV_ADJUST.
			   if (CMtfUtil.verify(efAction.getText(),"C") == 1) /*Create*/
				{
					/*Ask the user to confirm creating the inventory*/
					if ((CMtfUtil.verify(display.getVariable("INIT_POLICIES.conf_create_inv_flg"), "Y") == 1) && (frmMain.promptMessageYN("dlgOkToCreateInventory") == 0))
					{
						// Confirmation is asked only when the conf_create_inv_flg policy is "Y"; a
						// "no" answer (0) deletes the staged asset rows and starts INV_ADJUST.
						try
						{
							//DYNSQL
							rs = null;
							retStatus = 0;
							// Same staged asset cleanup as the back key, keyed by device,
							// warehouse and the identified load, with the same catch(-1403)
							// suffix.
							rs = session.executeDSQL("[delete from rf_invasset_adj                                     where devcod   = '" +display.getVariable("global.devcod")+"'" +
											"                                       and wh_id    = '" +display.getVariable("global.wh_id")+"'" +
											"                                      and lodnum   = '" +display.getVariable("INV_ADJUST_IDENTIFY.lodnum")+"'] catch(-1403)");
						}
						catch (MocaException e)
						{
							retStatus = e.getErrorCode();
						}
						if (retStatus != 0)
							frmMain.displayErrorMessage();

						// If this run returns, the create steps below still execute.
						newFrm = display.createFormLogic("INV_ADJUST");
						newFrm.run();
					}
					
					// A consignment is created only when customs is installed and onFormEntry
					// found a customs item type for the part.
					if (display.getVariable("INIT_POLICIES.iscustomsinstalled").equalsIgnoreCase("Y") && (cstmsItmTyp != null))
					{
						try
						{
							rs = null;
							retStatus = 0;
							// The receipt type comes from the reacod row of the reason the
							// operator entered; if the lookup fails, cstms_rcpt_typ stays null and
							// that null is placed in the next command's text.
							rs = session.executeDSQL(
									"[select cstms_rcpt_typ " +
							"   from reacod " +
					        "          where reacod = '" + escapeQuotes(efReacod.getText()) + "']");
						}
						catch (MocaException e)
						{
							retStatus = e.getErrorCode();
						}
						if (rs != null && retStatus == 0)
						{
							rs.next();
							cstms_rcpt_typ = rs.getString("cstms_rcpt_typ");
						}
		                //DYNSQL
						try
						{
							rs = null;
							retStatus = 0;
							// A successful consignment call fills cstms_cnsgnmnt_id from its first
							// row and marks the bond flag "true"; on failure both hidden fields
							// keep their earlier values.
							rs = session.executeDSQL("create customs consignment " +
							                     "    where cstms_rcpt_typ = '" +cstms_rcpt_typ+"'" +
							                     "      and client_id = '" +display.getVariable("INV_ADJUST_IDENTIFY.prt_client_id")+"'" +
							                     "      and wh_id = '" +display.getVariable("global.wh_id")+"'");
						}
						catch (MocaException e)
						{
							retStatus = e.getErrorCode();
						}
						if (rs != null && retStatus == 0)
						{
							// efDtyStmpFlg is not written on this path, so it keeps whatever value
							// it already had.
							rs.next();
							efCstmsCnsgnmntId.setText(rs.getString("cstms_cnsgnmnt_id"));
							efCstmsBndFlg.setText("true");
						}
				  }
				  else
				  {
					  // Without customs, the consignment id is emptied, the bond flag is "false"
					  // and the duty stamp flag is "N", and these values are passed to
					  // processAdjIdentify below.
					  efCstmsCnsgnmntId.setText("");
					  efCstmsBndFlg.setText("false");
					  efDtyStmpFlg.setText("N");
				  }
				  // The beep and processing message come before the create call so the operator
				  // sees that work has started.
				  display.beep();
				  frmMain.displayMessage("stsProcessing");
					try
                    {
						rs = null;
						retStatus = 0;
					    // Creates the inventory through the shared helper, passing load, part,
					    // attribute, quantity, location, customs and load attribute values from
					    // the identify forms, plus the three entered fields unescaped; a
					    // MocaException sets retStatus.
					    wmdMtf.processAdjIdentify (display.getVariable("INV_ADJUST_IDENTIFY.lodlvl"),
					    		  display.getVariable("INV_ADJUST_IDENTIFY.lodnum"),
					    		  display.getVariable("INV_ADJUST_IDENTIFY.prtnum"),
					    		  display.getVariable("INV_ADJUST_IDENTIFY.prt_client_id"),
					    		  display.getVariable("IDENTIFY_PART.lotnum"),
					    		  display.getVariable("IDENTIFY_PART.sup_lotnum"),
					    		  display.getVariable("IDENTIFY_PART.orgcod"),
					    		  display.getVariable("IDENTIFY_PART.revlvl"),
					    		  display.getVariable("IDENTIFY_PART.supnum"),
					    		  display.getVariable("INV_ADJUST_IDENTIFY.wrkuntpal"),
					    		  display.getVariable("INV_ADJUST_IDENTIFY.wrkuntcas"),
					    		  display.getVariable("INV_ADJUST_IDENTIFY.wrkuntpak"),
					    		  display.getVariable("INV_ADJUST_IDENTIFY.rcvqty"),
					    		  display.getVariable("INV_ADJUST_IDENTIFY.rcvuom"),
					    		  display.getVariable("INV_ADJUST_IDENTIFY.lbluom"),
					    		  display.getVariable("INV_ADJUST_IDENTIFY.stoloc"),
					    		  display.getVariable("INV_ADJUST_IDENTIFY.ftpcod"),
					    		  display.getVariable("INV_ADJUST_IDENTIFY.invsts"),
					    		  display.getVariable("INV_ADJUST_IDENTIFY.oprcod"),
					    		  display.getVariable("INV_ADJUST_IDENTIFY.sesnum"),
					    		  display.getVariable("INV_ADJUST_IDENTIFY.age_pflnam"),
					    		  display.getVariable("INV_ADJUST_IDENTIFY.catch_cod"),
					    		  display.getVariable("IDENTIFY_PART.catch_qty"),
					    		  display.getVariable("global.devcod"),
					    		  display.getVariable("INV_ADJUST_IDENTIFY.cntbat"),
					    		  efAdjRef1.getText(),
					    		  efAdjRef2.getText(),
					    		  efReacod.getText(),
					    		  display.getVariable("IDENTIFY_PART.moca_mandte"),
					    		  display.getVariable("IDENTIFY_PART.moca_expire_dte"),
					    		  display.getVariable("global.wh_id"),
					    		  display.getVariable("INV_ADJUST_IDENTIFY.dst_asset_typ"),
					              display.getVariable("IDENTIFY_PART.udiaclause"),
					              efCstmsCnsgnmntId.getText(),
					              efCstmsBndFlg.getText(),
					              efDtyStmpFlg.getText(),
					    		  display.getVariable("INV_ADJUST_IDENTIFY.load_attr1_flg"),
					    		  display.getVariable("INV_ADJUST_IDENTIFY.load_attr2_flg"),
					    		  display.getVariable("INV_ADJUST_IDENTIFY.load_attr3_flg"),
					    		  display.getVariable("INV_ADJUST_IDENTIFY.load_attr4_flg"),
					    		  display.getVariable("INV_ADJUST_IDENTIFY.load_attr5_flg")
					    		  );
				    }
					catch (MocaException e)
					{
						retStatus = e.getErrorCode();
					}
					// A failed create clears the identified load number so the identify form
					// starts empty, then goes back to INV_ADJUST.
					if (retStatus != 0)
					{
						display.beep();
						frmMain.displayErrorMessage();
						display.clearField("INV_ADJUST_IDENTIFY.lodnum");
						newFrm = display.createFormLogic("INV_ADJUST");
						newFrm.run();
					}
					try
					{
						//DYNSQL
						rs = null;
						retStatus = 0;
						// The select is used only to learn whether any staged asset rows exist for
						// this load; retStatus 0 means the query did not raise an error.
						rs = session.executeDSQL("[select 1 " +
						                             "                             from rf_invasset_adj " +
						                            "                            where wh_id        = '" +display.getVariable("global.wh_id")+"'" +
						                              "                               and devcod       = '" +display.getVariable("global.devcod")+"'" +
						                              "                              and lodnum       = '" +display.getVariable("INV_ADJUST_IDENTIFY.lodnum")+"']");
					}
					catch (MocaException e)
					{
						retStatus = e.getErrorCode();
					}
					// When staging rows exist they are turned into assets in INV mode and then
					// deleted, so a later create for the same load does not find them again.
					if (retStatus == 0)			/*row returned*/
					{
						try
						{
							rs = null;
							retStatus = 0;
							// A failure here beeps, shows the error and asks for this form to be
							// re-entered; the staging delete below is still reached afterwards if
							// control returns.
							rs = session.executeDSQL("create rf asset for inventory " +
						                               "                               where wh_id        = '" +display.getVariable("global.wh_id")+"'" +
						                                   "                                  and devcod       = '" +display.getVariable("global.devcod")+"'" +
						                                   "                                  and lodnum       = '" +display.getVariable("INV_ADJUST_IDENTIFY.lodnum")+"'" +
						                                   "                                 and mode         = 'INV'");
						}
						catch (MocaException e)
						{
							retStatus = e.getErrorCode();
						}
						if (retStatus != 0)
						{
							display.beep();
							frmMain.displayErrorMessage();
							CMtfUtil.reenter(frmMain.getIdentifier());
						}
						try
						{
							//DYNSQL
							rs = null;
							retStatus = 0;
							// Removes the staging rows after the asset step; an error other than
							// the caught code is shown but does not stop the flow.
							rs = session.executeDSQL("[delete from rf_invasset_adj " +
							                "                                where devcod   = '" + display.getVariable("global.devcod") + "'" +
							                "                                   and wh_id    = '" + display.getVariable("global.wh_id") + "'" +
							                "                                  and lodnum   = '" + display.getVariable("INV_ADJUST_IDENTIFY.lodnum") + "'] catch(-1403)");
						}
						catch (MocaException e)
						{
							retStatus = e.getErrorCode();
						}
						if (retStatus != 0)
							frmMain.displayErrorMessage();

					}	/*new asset created*/
					// Clears the identified load number so the next identify step starts fresh,
					// then returns to INV_ADJUST.
					display.beep();
					display.clearField("INV_ADJUST_IDENTIFY.lodnum");
					newFrm = display.createFormLogic("INV_ADJUST");
					newFrm.run();
				}
			   // U path: after confirmation, update the scanned counts and references on the
			   // rf_invadj row, choosing the WHERE clause by the length reported for
			   // INV_ADJUST.actual_invid.
			   if (CMtfUtil.verify(efAction.getText(),"U") == 1)
				{
				  // Answering "no" starts INV_ADJUST; if that run returns, the update below still
				  // executes.
				  if (frmMain.promptMessageYN("dlgOkToUpdate") == 0) /*no*/
				{
					newFrm = display.createFormLogic("INV_ADJUST");
					newFrm.run();
				} /*if no*/
				  // The three length tests cover every result: 1 picks the update keyed by the
				  // column named in INV_ADJUST.colnam, 0 picks the update without an identifier
				  // condition, and any other value reaches the third branch, whose != 0 test is
				  // then already known to hold.
				  if (CMtfUtil.length(display.getEntryField ("INV_ADJUST.actual_invid")) == 1)/*valid identifier exists*/
				  {
					//DYNSQL
					try
					{
					  rs = null;
					  retStatus = 0;
					  // Dates are compared as text through to_char and to_date with nvl '----', so
					  // rows where both dates are null match; lotnum, sup_lotnum, orgcod, revlvl
					  // and supnum are compared directly with =, not through nvl.
					  rs = session.executeDSQL("    [update rf_invadj " +
			                        "        set scanned_qty = " + display.getVariable("global.inv_adjust_scanned_qty")+ ", " +
			                        "            scanned_ctch_qty = "+display.getVariable("INV_ADJUST.scanned_ctch_qty")+", " +
			                        "            moddte = sysdate, " + "            mod_usr_id = '"+display.getVariable("global.usr_id")+"', " +
			                        "            adj_ref1 = '" + escapeQuotes(efAdjRef1.getText())+ "', " +
						            "            adj_ref2 = '" + escapeQuotes(efAdjRef2.getText())+ "', " +
			                        "            reacod = '" + escapeQuotes(efReacod.getText()) + "'" +
			                        "     where "+display.getVariable("INV_ADJUST.colnam")+" = '" + display.getVariable("INV_ADJUST.actual_invid") + "'" +
			                        "       and prtnum = '"+display.getVariable("INV_ADJUST.prtnum")+"'" +
			                        "       and prt_client_id = '"+display.getVariable("INV_ADJUST.prt_client_id")+"'" +
			                        "       and invsts = '"+display.getVariable("INV_ADJUST.invsts")+"'" +
			                        "       and lotnum = '"+display.getVariable("INV_ADJUST.lotnum")+"'" +
			                        "       and sup_lotnum = '"+display.getVariable("INV_ADJUST.sup_lotnum")+"'" +
			                        "       and orgcod = '"+display.getVariable("INV_ADJUST.orgcod")+"'" +
			                        "       and revlvl = '"+display.getVariable("INV_ADJUST.revlvl")+"'" +
			                        "       and supnum = '"+display.getVariable("INV_ADJUST.supnum")+"'" +
			                        "       and nvl(to_char(mandte),'----') = " +
			                        "            nvl(to_char(to_date('"+display.getVariable("INV_ADJUST.moca_mandte")+"')),'----') " +
			                        "        and nvl(to_char(expire_dte),'----') = " +
			                        "            nvl(to_char(to_date('"+display.getVariable("INV_ADJUST.moca_expire_dte")+"')),'----') " +
			                        "        and untcas = "+display.getVariable("INV_ADJUST.untcas")+"        and untpak = "+display.getVariable("INV_ADJUST.untpak")+"        and stoloc = '"+display.getVariable("INV_ADJUST.invadjloc")+"'" +
			                        "       and wh_id = '"+display.getVariable("global.wh_id")+"'" + "        and devcod = '"+display.getVariable("global.devcod")+"'" +
			                        "       and oprcod = '"+display.getVariable("INV_ADJUST.oprcod")+"' " + display.getVariable("INV_ADJUST.udiasqlclause") + " ]");
					}
					catch (MocaException e)
					{
						retStatus = e.getErrorCode();
					}
				  }
				  else if (CMtfUtil.length(display.getEntryField ("INV_ADJUST.actual_invid")) == 0)/*valid identifier does not exist*/
				  {
					//DYNSQL
					try
					{
					  // Without an identifier the row is found by part, status, attributes, pack
					  // sizes, location, warehouse, device and operation alone, plus the appended
					  // udiasqlclause.
					  rs = null;
					  retStatus = 0;
					  rs = session.executeDSQL("    [update rf_invadj " +
                                               "        set scanned_qty = " +display.getVariable("global.inv_adjust_scanned_qty")+ ", " +
                                               "            scanned_ctch_qty = "+display.getVariable("INV_ADJUST.scanned_ctch_qty")+", " +
                                               "            moddte = sysdate, "+ "            mod_usr_id = '"+display.getVariable("global.usr_id")+"', " +
                                               "            adj_ref1 = '" + escapeQuotes(efAdjRef1.getText())+ "', " + "            adj_ref2 = '" + escapeQuotes(efAdjRef2.getText())+ "', " +
                                               "            reacod = '" + escapeQuotes(efReacod.getText()) + "'" +
                                               "     where prtnum = '"+display.getVariable("INV_ADJUST.prtnum")+"'" +
                                               "       and prt_client_id = '"+display.getVariable("INV_ADJUST.prt_client_id")+"'" + "       and invsts = '"+display.getVariable("INV_ADJUST.invsts")+"'" +
                                               "       and lotnum = '"+display.getVariable("INV_ADJUST.lotnum")+"'" + "       and sup_lotnum = '"+display.getVariable("INV_ADJUST.sup_lotnum")+"'" +
                                               "       and orgcod = '"+display.getVariable("INV_ADJUST.orgcod")+"'" + "       and revlvl = '"+display.getVariable("INV_ADJUST.revlvl")+"'" +
                                               "       and supnum = '"+display.getVariable("INV_ADJUST.supnum")+"'" +
                                               "       and nvl(to_char(mandte),'----') = " +
                                               "            nvl(to_char(to_date('"+display.getVariable("INV_ADJUST.moca_mandte")+"')),'----') " +
                                               "        and nvl(to_char(expire_dte),'----') = " +
                                               "            nvl(to_char(to_date('"+display.getVariable("INV_ADJUST.moca_expire_dte")+"')),'----') " +
                                               "        and untcas = "+display.getVariable("INV_ADJUST.untcas")+"        and untpak = "+display.getVariable("INV_ADJUST.untpak")+"        and stoloc = '"+display.getVariable("INV_ADJUST.invadjloc")+"'" +
                                               "       and wh_id = '"+display.getVariable("global.wh_id")+"'" + "       and devcod = '"+display.getVariable("global.devcod")+"'" +
                                               "       and oprcod = '"+display.getVariable("INV_ADJUST.oprcod")+"' " + display.getVariable("INV_ADJUST.udiasqlclause") + " ]");
					}
					catch (MocaException e)
					{
						retStatus = e.getErrorCode();
					}
				  }
				  else if (CMtfUtil.length(display.getEntryField ("INV_ADJUST.actual_invid")) != 0)/*invalid identifier*/
				  {
					    // An unexpected identifier length shows errUpdateRfInvadj and returns to
					    // INV_ADJUST without running any update.
					    frmMain.promptMessageAnyKey("errUpdateRfInvadj");
						newFrm = display.createFormLogic("INV_ADJUST");
						newFrm.run();
				  }
				// Every U path ends here in INV_ADJUST, so an update that ran on one of the
				// branches above is followed by this second form run as well.
				newFrm = display.createFormLogic("INV_ADJUST");
				newFrm.run();
			}
			// D path: after confirmation, call the delete command once for each identifier level
			// that matches INV_ADJUST.colnam, passing lodlvl L, S or D, or with no identifier when
			// colnam is empty.
			if (CMtfUtil.verify(efAction.getText(),"D") == 1)
			{
				/*Ask user if they wish to continue*/
				if (frmMain.promptMessageYN("dlgOkToDeleteInventory") == 0) /*no*/
				{
					newFrm = display.createFormLogic("INV_ADJUST");
					newFrm.run();
				} /*if no*/
				// The colnam tests are separate ifs, so each one is checked even after an earlier
				// one has run its delete and INV_ADJUST form.
				if (CMtfUtil.verify(display.getVariable("INV_ADJUST.colnam"),"lodnum") == 1)
				{
					//DYNSQL
					try
					{
						rs = null;
						retStatus = 0;
						// Passes the load level as 'L' and the identifier as lodnum, along with
						// the full attribute set, the escaped references and the customs values,
						// with INV_ADJUST.udiaclause appended as raw command text.
						rs = session.executeDSQL(" process rf inventory adjust delete inventory " +
						                             "  where dstloc = '" +display.getVariable("INV_ADJUST.dstloc")+ "'" +
						                             "    and lodnum = '" +display.getVariable("INV_ADJUST.actual_invid")+ "'" +
						                             "   and sesnum = '" +display.getVariable("INV_ADJUST.sesnum")+ "'" +
						                             "    and lodlvl = '" +"L"+ "'" +
						                             "    and devcod = '" +display.getVariable("global.devcod")+ "'" +
						                             "    and cntbat = '" +display.getVariable("INV_ADJUST.cntbat")+ "'" +
						                             "    and stoloc = '" +display.getVariable("INV_ADJUST.invadjloc")+ "'" +
						                             "    and oprcod = '" +display.getVariable("INV_ADJUST.oprcod")+ "'" +
						                             "    and prtnum = '" +display.getVariable("INV_ADJUST.prtnum")+ "'" +
						                             "    and prt_client_id = '" +display.getVariable("INV_ADJUST.prt_client_id")+ "'" +
						                             "   and invsts = '" +display.getVariable("INV_ADJUST.invsts")+ "'" +
						                             "    and lotnum = '" +display.getVariable("INV_ADJUST.lotnum")+ "'" +
						                             "    and sup_lotnum = '" +display.getVariable("INV_ADJUST.sup_lotnum")+ "'" +
						                             "   and orgcod = '" +display.getVariable("INV_ADJUST.orgcod")+ "'" +
						                             "    and revlvl = '" +display.getVariable("INV_ADJUST.revlvl")+ "'" +
						                             "    and supnum = '" +display.getVariable("INV_ADJUST.supnum")+ "'" +
						                             "    and mandte = '" +display.getVariable("INV_ADJUST.moca_mandte")+ "'" +
						                             "   and expire_dte = '" +display.getVariable("INV_ADJUST.moca_expire_dte")+ "'" +
						                             "   and untcas = '" +display.getVariable("INV_ADJUST.untcas")+ "'" +
						                             "    and untpak = '" +display.getVariable("INV_ADJUST.untpak")+ "'" +
						                             "    and adj_ref1 = '" +escapeQuotes(efAdjRef1.getText())+ "'" +
						                             "    and adj_ref2 = '" +escapeQuotes(efAdjRef2.getText())+ "'" +
						                             "    and reacod = '" +escapeQuotes(efReacod.getText())+ "'" +
						                             "    and untqty = '" +display.getVariable("INV_ADJUST.tot_untqty")+ "'" +
						                             "   and wh_id = '" +display.getVariable("global.wh_id")+ "'" +
						                             "    and rttn_id = '" +display.getVariable("INV_ADJUST.rttn_id")+ "'" +
						                             "    and cstms_cnsgnmnt_id = '" +display.getVariable("INV_ADJUST.cstms_cnsgnmnt_id") + "'" +
						                             "     and cstms_bond_flg = '" +display.getVariable("INV_ADJUST.cstms_bond_flg") + "'" +
						                             "   and dty_stmp_flg = '" +display.getVariable("INV_ADJUST.dty_stmp_flg") + "' " +
						                             display.getVariable("INV_ADJUST.udiaclause"));
					}
					catch (MocaException e)
					{
						retStatus = e.getErrorCode();
					}
					// A delete failure beeps and waits for a key before moving on to INV_ADJUST.
					if (retStatus != 0)
					{
						display.beep();
						frmMain.promptMessageAnyKey("errDeletingInventory");
					}
					// The form is run after each successful or failed delete and again at the end
					// of the D block.
					newFrm = display.createFormLogic("INV_ADJUST");
					newFrm.run();
				} /*lodnum*/
				// Subnum level: same command with subnum as the identifier and lodlvl 'S'.
				if (CMtfUtil.verify(display.getVariable("INV_ADJUST.colnam"),"subnum") == 1)
				{
					//DYNSQL
					try
					{
						rs = null;
						retStatus = 0;
						rs = session.executeDSQL(" process rf inventory adjust delete inventory " +
						                             " where dstloc = '" +display.getVariable("INV_ADJUST.dstloc")+ "'" +
						                             "  and subnum = '" +display.getVariable("INV_ADJUST.actual_invid")+ "'" +
						                             "  and sesnum = '" +display.getVariable("INV_ADJUST.sesnum")+ "'" +
						                             "  and lodlvl = '" +"S"+ "'" +
						                             "   and devcod = '" +display.getVariable("global.devcod")+ "'" +
						                             "  and cntbat = '" +display.getVariable("INV_ADJUST.cntbat")+ "'" +
						                             "  and stoloc = '" +display.getVariable("INV_ADJUST.invadjloc")+ "'" +
						                             "  and oprcod = '" +display.getVariable("INV_ADJUST.oprcod")+ "'" +
						                             "  and prtnum = '" +display.getVariable("INV_ADJUST.prtnum")+ "'" +
						                             "  and prt_client_id = '" +display.getVariable("INV_ADJUST.prt_client_id")+ "'" +
						                             "  and invsts = '" +display.getVariable("INV_ADJUST.invsts")+ "'" +
						                             "  and lotnum = '" +display.getVariable("INV_ADJUST.lotnum")+ "'" +
						                             "  and sup_lotnum = '" +display.getVariable("INV_ADJUST.sup_lotnum")+ "'" +
						                             "  and orgcod = '" +display.getVariable("INV_ADJUST.orgcod")+ "'" +
						                             "  and revlvl = '" +display.getVariable("INV_ADJUST.revlvl")+ "'" +
						                             "  and supnum = '" +display.getVariable("INV_ADJUST.supnum")+ "'" +
						                             "  and mandte = '" +display.getVariable("INV_ADJUST.moca_mandte")+ "'" +
						                             "  and expire_dte = '" +display.getVariable("INV_ADJUST.moca_expire_dte")+ "'" +
						                             "  and untcas = '" +display.getVariable("INV_ADJUST.untcas")+ "'" +
						                             "  and untpak = '" +display.getVariable("INV_ADJUST.untpak")+ "'" + "  and adj_ref1 = '" +escapeQuotes(efAdjRef1.getText())+ "'" +
						                             "  and adj_ref2 = '" +escapeQuotes(efAdjRef2.getText())+ "'" +
						                             "  and reacod = '" +escapeQuotes(efReacod.getText())+ "'" +
						                             "  and untqty = '" +display.getVariable("INV_ADJUST.tot_untqty")+ "'" + "  and wh_id = '" +display.getVariable("global.wh_id")+ "'" +
						                             "  and rttn_id = '" +display.getVariable("INV_ADJUST.rttn_id")+ "'" +
						                             "  and cstms_cnsgnmnt_id = '" +display.getVariable("INV_ADJUST.cstms_cnsgnmnt_id") + "'" +
						                             "  and cstms_bond_flg = '" +display.getVariable("INV_ADJUST.cstms_bond_flg") + "'" +
						                             "  and dty_stmp_flg = '" +display.getVariable("INV_ADJUST.dty_stmp_flg") + "' " +
						                             display.getVariable("INV_ADJUST.udiaclause"));
					}
					catch (MocaException e)
					{
						retStatus = e.getErrorCode();
					}
					if (retStatus != 0)
					{
						display.beep();
						frmMain.promptMessageAnyKey("errDeletingInventory");
					}
					newFrm = display.createFormLogic("INV_ADJUST");
					newFrm.run();
				}
				// Detail level: same command with dtlnum as the identifier and lodlvl 'D'.
				if (CMtfUtil.verify(display.getVariable("INV_ADJUST.colnam"),"dtlnum") == 1)
				{
					//DYNSQL
					try
					{
						rs = null;
						retStatus = 0;
						rs = session.executeDSQL(" process rf inventory adjust delete inventory " +
						                             " where dstloc = '" +display.getVariable("INV_ADJUST.dstloc")+ "'" +
						                             "  and dtlnum = '" +display.getVariable("INV_ADJUST.actual_invid")+ "'" +
						                             "  and sesnum = '" +display.getVariable("INV_ADJUST.sesnum")+ "'" +
						                             "  and lodlvl = '" +"D"+ "'" +
						                             "   and devcod = '" +display.getVariable("global.devcod")+ "'" +
						                             "  and cntbat = '" +display.getVariable("INV_ADJUST.cntbat")+ "'" +
						                             "  and stoloc = '" +display.getVariable("INV_ADJUST.invadjloc")+ "'" +
						                             "  and oprcod = '" +display.getVariable("INV_ADJUST.oprcod")+ "'" +
						                             "  and prtnum = '" +display.getVariable("INV_ADJUST.prtnum")+ "'" +
						                             "  and prt_client_id = '" +display.getVariable("INV_ADJUST.prt_client_id")+ "'" +
						                             "  and invsts = '" +display.getVariable("INV_ADJUST.invsts")+ "'" +
						                             "  and lotnum = '" +display.getVariable("INV_ADJUST.lotnum")+ "'" +
						                             "  and sup_lotnum = '" +display.getVariable("INV_ADJUST.sup_lotnum")+ "'" +
						                             "  and orgcod = '" +display.getVariable("INV_ADJUST.orgcod")+ "'" +
						                             "  and revlvl = '" +display.getVariable("INV_ADJUST.revlvl")+ "'" +
						                             "  and supnum = '" +display.getVariable("INV_ADJUST.supnum")+ "'" +
						                             "  and mandte = '" +display.getVariable("INV_ADJUST.moca_mandte")+ "'" +
						                             "  and expire_dte = '" +display.getVariable("INV_ADJUST.moca_expire_dte")+ "'" +
						                             "  and untcas = '" + display.getVariable("INV_ADJUST.untcas")+ "'" +
						                             "  and untpak = '" +display.getVariable("INV_ADJUST.untpak")+ "'" +
						                             "  and adj_ref1 = '" +escapeQuotes(efAdjRef1.getText())+ "'" +
						                             "  and adj_ref2 = '" +escapeQuotes(efAdjRef2.getText())+ "'" +
						                             "  and reacod = '" +escapeQuotes(efReacod.getText())+ "'" +
						                             "  and untqty = '" +display.getVariable("INV_ADJUST.tot_untqty")+ "'" +
						                             "  and wh_id = '" + display.getVariable("global.wh_id") + "'" +
						                             "  and rttn_id = '" + display.getVariable("INV_ADJUST.rttn_id") + "'" +
						                             "  and cstms_cnsgnmnt_id = '" + display.getVariable("INV_ADJUST.cstms_cnsgnmnt_id") + "'" +
						                             "  and cstms_bond_flg = '" + display.getVariable("INV_ADJUST.cstms_bond_flg") + "'" +
						                             "  and dty_stmp_flg = '" +display.getVariable("INV_ADJUST.dty_stmp_flg") + "' " +
						                             display.getVariable("INV_ADJUST.udiaclause"));
					}
					catch (MocaException e)
					{
						retStatus = e.getErrorCode();
					}
					if (retStatus != 0)
					{
						display.beep();
						frmMain.promptMessageAnyKey("errDeletingInventory");
					}
					newFrm = display.createFormLogic("INV_ADJUST");
					newFrm.run();
				}
				// An empty colnam entry field means no identifier column, so the delete is keyed
				// only by part, attributes, location and quantities.
				if (CMtfUtil.length(display.getEntryField ("INV_ADJUST.colnam")) == 0)
				{
					//DYNSQL
					try
					{
						rs = null;
						retStatus = 0;
						rs = session.executeDSQL("    process rf inventory adjust delete inventory " +
					                      "      where dstloc = '" +display.getVariable("INV_ADJUST.dstloc")+ "'" +
					                      "       and  sesnum = '" +display.getVariable("INV_ADJUST.sesnum")+ "'" +
					                      "       and devcod = '" +display.getVariable("global.devcod")+ "'" +
					                      "       and cntbat = '" +display.getVariable("INV_ADJUST.cntbat")+ "'" +
					                      "       and stoloc = '" +display.getVariable("INV_ADJUST.invadjloc")+ "'" +
					                      "       and oprcod = '" +display.getVariable("INV_ADJUST.oprcod")+ "'" +
					                      "       and prtnum = '" +display.getVariable("INV_ADJUST.prtnum")+ "'" +
					                      "       and prt_client_id = '" +display.getVariable("INV_ADJUST.prt_client_id")+ "'" +
					                      "       and invsts = '" +display.getVariable("INV_ADJUST.invsts")+ "'" +
					                      "       and lotnum = '" +display.getVariable("INV_ADJUST.lotnum")+ "'" +
					                      "       and sup_lotnum = '" +display.getVariable("INV_ADJUST.sup_lotnum")+ "'" +
					                      "       and orgcod = '" +display.getVariable("INV_ADJUST.orgcod")+ "'" +
					                      "       and revlvl = '" +display.getVariable("INV_ADJUST.revlvl")+ "'" +
					                      "       and supnum = '" +display.getVariable("INV_ADJUST.supnum")+ "'" +
					                      "       and mandte = '" +display.getVariable("INV_ADJUST.moca_mandte")+ "'" +
					                      "       and expire_dte = '" +display.getVariable("INV_ADJUST.moca_expire_dte")+ "'" +
					                      "       and untcas = '" +display.getVariable("INV_ADJUST.untcas")+ "'" +
					                      "       and untpak = '" +display.getVariable("INV_ADJUST.untpak")+ "'" +
					                      "       and untqty = '" +display.getVariable("INV_ADJUST.tot_untqty")+ "'" +
					                      "       and adj_ref1 = '" +escapeQuotes(efAdjRef1.getText())+ "'" +
					                      "       and adj_ref2 = '" +escapeQuotes(efAdjRef2.getText())+ "'" +
					                      "       and reacod = '" +escapeQuotes(efReacod.getText())+ "'" +
					                      "       and wh_id = '" +display.getVariable("global.wh_id") + "'" +
					                      "     and rttn_id = '" +display.getVariable("INV_ADJUST.rttn_id") + "'" +
					                      "     and cstms_cnsgnmnt_id = '" +display.getVariable("INV_ADJUST.cstms_cnsgnmnt_id") + "'" +
					                      "     and cstms_bond_flg = '" +display.getVariable("INV_ADJUST.cstms_bond_flg") + "'" +
					                      "     and dty_stmp_flg = '" +display.getVariable("INV_ADJUST.dty_stmp_flg") + "' " +
					                      display.getVariable("INV_ADJUST.udiaclause"));
					}
					catch (MocaException e)
					{
						retStatus = e.getErrorCode();
					}
					if (retStatus != 0)
					{
						display.beep();
						frmMain.promptMessageAnyKey("errDeletingInventory");
					}
					newFrm = display.createFormLogic("INV_ADJUST");
					newFrm.run();
				}
				// Closing fallback for D: reached after whichever delete ran, or when colnam
				// matched none of the cases above.
				newFrm = display.createFormLogic("INV_ADJUST");
				newFrm.run();
			}  /*if action is delete*/
			// SU path: store the references and reason on the cycle count rows for the CYCLE_COUNT
			// location, part and operation, then return to the CYCLE_COUNT form instead of
			// INV_ADJUST.
			if (CMtfUtil.verify(efAction.getText(),"SU") == 1)
			{
				//DYNSQL
				try
				{
					rs = null;
					retStatus = 0;
					// Also records the modifying user and time; the row is matched by CYCLE_COUNT
					// values for location, part, client and operation plus the global device and
					// warehouse.
					rs = session.executeDSQL("[update rf_invadj " +
			                                 "                  set moddte = sysdate, " +
			                                 "                      mod_usr_id = '" + display.getVariable("global.usr_id") + "'," +
			                                 "                       adj_ref1 = '" + escapeQuotes(efAdjRef1.getText())+ "'," +
											 "                       adj_ref2 = '" + escapeQuotes(efAdjRef2.getText())+ "'," +
			                                 "                       reacod = '" + escapeQuotes(efReacod.getText())+ "'" +
			                                 "                 where stoloc = '" + display.getVariable("CYCLE_COUNT.stoloc") + "'" +
			                                 "                   and prtnum = '" + display.getVariable("CYCLE_COUNT.prtnum") + "'" +
			                                 "                   and prt_client_id = '" + display.getVariable("CYCLE_COUNT.prt_client_id") + "'" +
			                                 "                   and oprcod = '" + display.getVariable("CYCLE_COUNT.oprcod") + "'" +
			                                 "                   and devcod = '" + display.getVariable("global.devcod") + "'" +
			                                 "                  and wh_id  = '" + display.getVariable("global.wh_id") + "']"
			                                     );
				}
				catch (MocaException e)
				{
					retStatus = e.getErrorCode();
				}
				if (retStatus != 0)
				{
					frmMain.displayErrorMessage();
				}
				// This is the only path in onFormExit that goes back to CYCLE_COUNT.
				newFrm = display.createFormLogic("CYCLE_COUNT");
				newFrm.run();
			}
			// Reached when control returns from the last form run or when no action branch
			// matched.
			return false;
		}
		/**
		 * After a YC create, works out whether the new load needs serial numbers and, if so,
		 * explodes the serial adjustment and opens the capture form for the serial level found.
		 * Nothing happens unless the serial check succeeds and efSerLod reads "L".
		 */
		private  void captureSerialNumbersForYC() throws Exception
		  {
		   AFormLogic newFrm = null;

		   MocaResults rs = null;
			int retStatus = 0;
			try
			{
			  rs = null;
			  retStatus = 0;
			  // Checks the part from INV_ADJUST_IDENTIFY for INBOUND serial capture; within this
			  // class only the YU branch writes efSerLod and efSerLvl with setText, so here their
			  // values come from the form after CMtfUtil.getResults.
			  rs = session.executeDSQL(" check serial number capture required " +
											   "  where prtnum = '" + display.getVariable("INV_ADJUST_IDENTIFY.prtnum") + "'" +
											   "    and prt_client_id = '" + display.getVariable("INV_ADJUST_IDENTIFY.prt_client_id") + "'" +
											   "   and cur_frm_typ = '" + "INBOUND" + "'" +
											   "    and wh_id = '" + display.getVariable("global.wh_id") + "'");
			} /* try */
			catch (MocaException e)
			{
				retStatus = e.getErrorCode();
			}
			if (rs != null && retStatus == 0)
			{
				retStatus = CMtfUtil.getResults(display);
				rs = session.getGlobalMocaResults();
			}	/* serial numbers required explode identifier */
			// An error from the check, or from loading its results, skips serial capture entirely.
			if (retStatus == 0)
			{
			  // Only load level serial requirements are handled here; any other lodlvl leaves the
			  // method without further work.
			  if (CMtfUtil.verify(efSerLod.getText(),"L") == 1)
			  {									/* serial required at load */
				  //DYNSQL
					try
					{
						rs = null;
						retStatus = 0;
						// Finds the rf_invadj row just written for the new load: zero on-hand
						// quantity, scanned quantity equal to the identified quantity, and the
						// current cnt_seq_num. This query matches the client through
						// INV_ADJUST_IDENTIFY.client_id, while the explode below uses
						// prt_client_id.
						rs = session.executeDSQL("[select seradj_id into :seradj_id " +
											 		"    from rf_invadj " +
											 		"   where devcod='" +display.getVariable("global.devcod")+ "'" +
													"   and stoloc='" +display.getVariable("INV_ADJUST.invadjloc")+ "'" +
													"   and oprcod='" +display.getVariable("INV_ADJUST.oprcod")+ "'" +
													"   and wh_id='" +display.getVariable("global.wh_id")+ "'" +
													"   and cntbat='" +display.getVariable("INV_ADJUST.cntbat")+ "'" +
													"   and lodnum='" +display.getVariable("INV_ADJUST_IDENTIFY.lodnum")+ "'" +
													"   and prtnum='" +display.getVariable("INV_ADJUST_IDENTIFY.prtnum")+ "'" +
													"   and prt_client_id='" +display.getVariable("INV_ADJUST_IDENTIFY.client_id")+ "'" +
													"   and invsts='" +display.getVariable("INV_ADJUST_IDENTIFY.invsts")+ "'" +
													"   and nvl(lotnum, '----')=nvl('" +display.getVariable("IDENTIFY_PART.lotnum")+ "', '----') " +
													"    and nvl(sup_lotnum, '----')=nvl('" +display.getVariable("IDENTIFY_PART.sup_lotnum")+ "', '----') " +
													"    and nvl(orgcod, '----')=nvl('" +display.getVariable("IDENTIFY_PART.orgcod")+ "', '----') " +
													"    and nvl(revlvl, '----')=nvl('" +display.getVariable("IDENTIFY_PART.revlvl")+ "', '----') " +
													"    and nvl(supnum, '----')=nvl('" +display.getVariable("IDENTIFY_PART.supnum")+ "', '----') " +
													"    and untcas='" +display.getVariable("INV_ADJUST_IDENTIFY.untcas")+ "'" +
													"   and untpak='" +display.getVariable("INV_ADJUST_IDENTIFY.untpak")+ "'" +
													"   and untqty=0 " +
													"    and catch_qty='" +display.getVariable("INV_ADJUST_IDENTIFY.catch_qty")+ "'" +
													"   and scanned_qty='" +display.getVariable("INV_ADJUST_IDENTIFY.untqty")+"'" +
													"   and scanned_ctch_qty='" +display.getVariable("INV_ADJUST_IDENTIFY.catch_qty")+ "'" +
													"   and cnt_seq_num = '" +display.getVariable("INV_ADJUST.cnt_seq_num")+ "']");

					}
					catch (MocaException e)
					{
						retStatus = e.getErrorCode();
					}
					if (rs != null && retStatus == 0)
					{
						retStatus = CMtfUtil.getResults(display);
						rs = session.getGlobalMocaResults();
					}
					try
					  {
						  rs = null;
						  retStatus = 0;
						  // The explode is given untqty 0 and the identified quantity as scanned,
						  // colnam fixed at 'lodnum', and the new load number as both newlod and
						  // invid.
						  rs = session.executeDSQL("process rf explode for serial inventory adjustment" +
											" where seradj_id = '" +efSeradjId.getText()+ "'" +
											" and stoloc = '" +display.getVariable("INV_ADJUST.invadjloc")+ "'" +
											" and newlod = '" +display.getVariable("INV_ADJUST_IDENTIFY.lodnum")+ "'" +
											" and devcod = '" +display.getVariable("global.devcod")+ "'" +
											" and lodlvl = '" +efSerLod.getText()+ "'" +
											" and ser_lvl = '" +efSerLvl.getText()+ "'" +
											" and prtnum = '" +display.getVariable("INV_ADJUST_IDENTIFY.prtnum")+ "'" +
											" and prt_client_id = '" +display.getVariable("INV_ADJUST_IDENTIFY.prt_client_id")+ "'" +
											" and untqty = 0" +
											" and scanned_qty = " +display.getVariable("INV_ADJUST_IDENTIFY.untqty")+
											" and colnam = 'lodnum'" +
											" and invid = '" +display.getVariable("INV_ADJUST_IDENTIFY.lodnum")+ "'" +
											" and wh_id = '" +display.getVariable("global.wh_id")+ "'");
					  }
					  catch (MocaException e)
					  {
						retStatus = e.getErrorCode();
					  }

					// WMDErrors.eDB_NO_ROWS_AFFECTED is accepted as success here; any other error
					// shows errUpdateRfInvadj and returns to INV_ADJUST, after which the capture
					// form selection below still runs if that run returns.
					if ((retStatus != 0) && (retStatus != WMDErrors.eDB_NO_ROWS_AFFECTED))
					{
				  frmMain.promptMessageAnyKey("errUpdateRfInvadj");
				  newFrm = display.createFormLogic("INV_ADJUST");
				  newFrm.run();
					}

				// The serial level picks the capture form: "D" for detail, "S" for subnum, "L" for
				// load; any other value opens none of them.
				if (CMtfUtil.verify(efSerLvl.getText(),"D") == 1) /*Lower ser lvl = 'D' for detail level*/
				{
			      display.setVariable("PRCS_SER_NUM_CAP_DTL.initialRun", "1");
				  display.setVariable("PRCS_SER_NUM_CAP_DTL.prtnum", display.getVariable("INV_ADJUST_IDENTIFY.prtnum"));
				  display.setVariable("PRCS_SER_NUM_CAP_DTL.prt_client_id", display.getVariable("INV_ADJUST_IDENTIFY.prt_client_id"));
				  display.setVariable("PRCS_SER_NUM_CAP_DTL.lodnum", display.getVariable("INV_ADJUST_IDENTIFY.lodnum"));
				  display.setVariable("PRCS_SER_NUM_CAP_DTL.seradd", "1");
				  // Each capture form gets a zero total and the identified quantity as scanned,
				  // matching the untqty 0 used above, plus action "U", the seradj_id and the
				  // adjustment location.
				  display.setVariable("INV_ADJUSTMENT_DTL.tot_untqty","0");
				  display.setVariable("INV_ADJUSTMENT_DTL.scanned_qty", display.getVariable("INV_ADJUST_IDENTIFY.untqty"));
				  display.setVariable("INV_ADJUSTMENT_REF.action", "U");
				  display.setVariable("INV_ADJUSTMENT_DSP.seradj_id", efSeradjId.getText());
				  display.setVariable("INV_ADJUSTMENT_DTL.invadjloc", display.getVariable("INV_ADJUST.invadjloc"));
				  newFrm = display.createFormLogic("PRCS_SER_NUM_CAP_DTL", MtfConstants.EFlow.SHOW_FORM);
				  newFrm.run();
				} /* PRCS SER NUM CAP DTL */
				else if (CMtfUtil.verify(efSerLvl.getText(),"S") == 1) /*Lower ser lvl = 'S' for Subnum level*/
				{
				  // The subnum form also receives INV_ADJUST.subnum, which the detail and load
				  // forms here do not get.
				  display.setVariable("PRCS_SER_NUM_CAP_SUB.initialRun", "1");
				  display.setVariable("PRCS_SER_NUM_CAP_SUB.prtnum", display.getVariable("INV_ADJUST_IDENTIFY.prtnum"));
				  display.setVariable("PRCS_SER_NUM_CAP_SUB.prt_client_id", display.getVariable("INV_ADJUST_IDENTIFY.prt_client_id"));
				  display.setVariable("PRCS_SER_NUM_CAP_SUB.lodnum", display.getVariable("INV_ADJUST_IDENTIFY.lodnum"));
				  display.setVariable("PRCS_SER_NUM_CAP_SUB.subnum", display.getVariable("INV_ADJUST.subnum"));
				  display.setVariable("PRCS_SER_NUM_CAP_SUB.seradd", "1");
				  display.setVariable("INV_ADJUSTMENT_DTL.tot_untqty", "0");
				  display.setVariable("INV_ADJUSTMENT_DTL.scanned_qty", display.getVariable("INV_ADJUST_IDENTIFY.untqty"));
				  display.setVariable("INV_ADJUSTMENT_REF.action", "U");
				  display.setVariable("INV_ADJUSTMENT_DSP.seradj_id", efSeradjId.getText());
				  display.setVariable("INV_ADJUSTMENT_DTL.invadjloc", display.getVariable("INV_ADJUST.invadjloc"));
				  newFrm = display.createFormLogic("PRCS_SER_NUM_CAP_SUB", MtfConstants.EFlow.SHOW_FORM);
				  newFrm.run();
				} /* PRCS SER NUM CAP */
				else if (CMtfUtil.verify(efSerLvl.getText(),"L") == 1) /*Lower ser lvl = 'L' for load level*/
				{
				  // The load level form takes the same values as the others, without a subnum.
				  display.setVariable("PRCS_SER_NUM_CAP_LOD.initialRun", "1");
				  display.setVariable("PRCS_SER_NUM_CAP_LOD.prtnum", display.getVariable("INV_ADJUST_IDENTIFY.prtnum"));
				  display.setVariable("PRCS_SER_NUM_CAP_LOD.prt_client_id", display.getVariable("INV_ADJUST_IDENTIFY.prt_client_id"));
				  display.setVariable("PRCS_SER_NUM_CAP_LOD.lodnum", display.getVariable("INV_ADJUST_IDENTIFY.lodnum"));
				  display.setVariable("PRCS_SER_NUM_CAP_LOD.seradd", "1");
				  display.setVariable("INV_ADJUSTMENT_DTL.tot_untqty","0");
				  display.setVariable("INV_ADJUSTMENT_DTL.scanned_qty", display.getVariable("INV_ADJUST_IDENTIFY.untqty"));
				  display.setVariable("INV_ADJUSTMENT_REF.action", "U");
				  display.setVariable("INV_ADJUSTMENT_DSP.seradj_id", efSeradjId.getText());
				  display.setVariable("INV_ADJUSTMENT_DTL.invadjloc", display.getVariable("INV_ADJUST.invadjloc"));
				  newFrm = display.createFormLogic("PRCS_SER_NUM_CAP_LOD", MtfConstants.EFlow.SHOW_FORM);
				  newFrm.run();
				} /* PRCS SER NUM CAP */
			   } /* serial required at load */
			 } /*retStatus */
		  }

		/**
		 * After a YU update, opens a serial capture form only when the serial level differs from
		 * the load level recorded by the YU serial check; both come from the hidden fields set in
		 * onFormExit.
		 */
		private  void captureSerialNumbersForYU() throws Exception
		  {
		   AFormLogic newFrm = null;
		   // Equal levels, for example lodlvl "L" and ser_lvl "L", need no extra capture and
		   // return at once; "L" against "D" falls through to the detail form.
		   if (CMtfUtil.verify(efSerLod.getText(),efSerLvl.getText()) == 1)
		   {
			 return; 	/*original serial required matches current serial required*/
		   }
		   else if (CMtfUtil.verify(efSerLvl.getText(),"D") == 1) /*Lower ser lvl = 'D' for detail level*/
		  {
			// Unlike the YC helper, these variables use the key seradj rather than seradd, and the
			// quantities come from INV_ADJUST's total and the global scanned quantity rather than
			// zero and the identified quantity.
			display.setVariable("PRCS_SER_NUM_CAP_DTL.initialRun", "1");
			display.setVariable("PRCS_SER_NUM_CAP_DTL.prtnum", display.getVariable("INV_ADJUST.prtnum"));
			display.setVariable("PRCS_SER_NUM_CAP_DTL.prt_client_id", display.getVariable("INV_ADJUST.prt_client_id"));
			display.setVariable("PRCS_SER_NUM_CAP_DTL.lodnum", display.getVariable("INV_ADJUST.lodnum"));
			display.setVariable("PRCS_SER_NUM_CAP_DTL.subnum", display.getVariable("INV_ADJUST.subnum"));
			display.setVariable("PRCS_SER_NUM_CAP_DTL.seradj", "1");
			// Passing both the old total and the new scanned quantity gives the capture form the
			// size of the change; for example 10 against 12 means two more units are scanned.
			display.setVariable("INV_ADJUSTMENT_DTL.tot_untqty",display.getVariable("INV_ADJUST.tot_untqty"));
			display.setVariable("INV_ADJUSTMENT_DTL.scanned_qty", display.getVariable("global.inv_adjust_scanned_qty"));
			display.setVariable("INV_ADJUSTMENT_REF.action", "U");
			display.setVariable("INV_ADJUSTMENT_DSP.seradj_id", efSeradjId.getText());
			display.setVariable("INV_ADJUSTMENT_DTL.invadjloc", display.getVariable("INV_ADJUST.invadjloc"));
		    newFrm = display.createFormLogic("PRCS_SER_NUM_CAP_DTL", MtfConstants.EFlow.SHOW_FORM);
			newFrm.run();
		} /* PRCS SER NUM CAP DTL */
		else if (CMtfUtil.verify(efSerLvl.getText(),"S") == 1) /*Lower ser lvl = 'S' for Subnum level*/
		{
			// Subnum level capture also receives INV_ADJUST.subnum, just as the detail branch
			// does.
			display.setVariable("PRCS_SER_NUM_CAP_SUB.initialRun", "1");
			display.setVariable("PRCS_SER_NUM_CAP_SUB.prtnum", display.getVariable("INV_ADJUST.prtnum"));
			display.setVariable("PRCS_SER_NUM_CAP_SUB.prt_client_id", display.getVariable("INV_ADJUST.prt_client_id"));
			display.setVariable("PRCS_SER_NUM_CAP_SUB.lodnum", display.getVariable("INV_ADJUST.lodnum"));
			display.setVariable("PRCS_SER_NUM_CAP_SUB.subnum", display.getVariable("INV_ADJUST.subnum"));
			display.setVariable("PRCS_SER_NUM_CAP_SUB.seradj", "1");
			display.setVariable("INV_ADJUSTMENT_DTL.tot_untqty", display.getVariable("INV_ADJUST.tot_untqty"));
			display.setVariable("INV_ADJUSTMENT_DTL.scanned_qty", display.getVariable("global.inv_adjust_scanned_qty"));
			display.setVariable("INV_ADJUSTMENT_REF.action", "U");
			display.setVariable("INV_ADJUSTMENT_DSP.seradj_id", efSeradjId.getText());
			display.setVariable("INV_ADJUSTMENT_DTL.invadjloc", display.getVariable("INV_ADJUST.invadjloc"));
			newFrm = display.createFormLogic("PRCS_SER_NUM_CAP_SUB", MtfConstants.EFlow.SHOW_FORM);
			newFrm.run();
		} /* PRCS SER NUM CAP */
		else if (CMtfUtil.verify(efSerLvl.getText(),"L") == 1) /*Lower ser lvl = 'L' for load level*/
		{
			// Load level capture gets no subnum; if ser_lvl is none of D, S or L the method ends
			// without opening any form.
			display.setVariable("PRCS_SER_NUM_CAP_LOD.initialRun", "1");
			display.setVariable("PRCS_SER_NUM_CAP_LOD.prtnum", display.getVariable("INV_ADJUST.prtnum"));
			display.setVariable("PRCS_SER_NUM_CAP_LOD.prt_client_id", display.getVariable("INV_ADJUST.prt_client_id"));
			display.setVariable("PRCS_SER_NUM_CAP_LOD.lodnum", display.getVariable("INV_ADJUST.lodnum"));
			display.setVariable("PRCS_SER_NUM_CAP_LOD.seradj", "1");
			display.setVariable("INV_ADJUSTMENT_DTL.tot_untqty", display.getVariable("INV_ADJUST.tot_untqty"));
			display.setVariable("INV_ADJUSTMENT_DTL.scanned_qty", display.getVariable("global.inv_adjust_scanned_qty"));
			display.setVariable("INV_ADJUSTMENT_REF.action", "U");
			display.setVariable("INV_ADJUSTMENT_DSP.seradj_id", efSeradjId.getText());
			display.setVariable("INV_ADJUSTMENT_DTL.invadjloc", display.getVariable("INV_ADJUST.invadjloc"));
			newFrm = display.createFormLogic("PRCS_SER_NUM_CAP_LOD", MtfConstants.EFlow.SHOW_FORM);
			newFrm.run();
		} /* PRCS SER NUM CAP */
	  }
	}
}
