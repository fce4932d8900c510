/*
 * Drives the screen that completes a stop. On entry it loads the stop's name, seal, document
 * number and tracking number into form fields. On exit it marks the stop complete, handles the
 * stop's trailer when its status calls for it, and routes the user to the next screen. The
 * constructor builds one form whose hidden fields in segDef carry stop and trailer data between
 * the entry handler, the stop-name field handler and the exit handler. Every server command is
 * sent as text with its values passed through escapeQuotes, and the error code of each caught
 * exception becomes the status that picks the next branch.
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
 * Form logic for one stop whose id must already be in the stop_id field; shared display variables
 * under INIT_POLICIES, GET_SERVICES, GET_SERV_INV, CLOSE_TRLR and ASSIGN_WORK pass values to and
 * from the screens started from here.
 */
public class CompleteStop extends AFormLogic
{
	/**
	 * Form-level handler whose onFormEntry and onFormExit do the stop loading and the completion
	 * work.
	 */
	public IWidgetActionValidator actCompleteStop;
	/**
	 * Every field of the form, hidden and visible, is created on this one segment.
	 */
	public IFormSegment segDef;
	
	public IEntryField efCarcod;
	public IEntryField efDocNum;
	/**
	 * Holds "1" or "0". onFormEntry sets it to "1" on each entry, and the stop-name handler sets
	 * "0" when a number is required but capture is off, so its first condition fails until the
	 * next entry.
	 */
	public IEntryField efNeedDocnum;
	public IEntryField efStopId;
	public IEntryField efStopNam;
	public IWidgetActionValidator actStopNam;
	public IEntryField efStopSeal;
	public IEntryField efTrackNum;
	public IEntryField efTrlrCod;
	public IEntryField efTrlrId;
	public IEntryField efTrlrStat;
	public IEntryField efYardLoc;
	/**
	 * Seal values read from the trailer row just before the close command; a null column is stored
	 * as an empty string, so the command receives '' for it.
	 */
	public String trlrSeal1;
	public String trlrSeal2;
	public String trlrSeal3;
	public String trlrSeal4;
	
  public ICommand cmdFkeyBack;
	/**
	 * Keys passed by name to the form's prompt methods, one for the completion message and one for
	 * the close-trailer question.
	 */
	public static final String STS_STOP_COMPLETE      = "stsStopComplete";
	public static final String DLG_OK_CLOSE_TRAILER   = "dlgOkToCloseTrailer";

	public CompleteStop(IDisplay _display) throws Exception
	{
    super(_display);
    
		// The form must exist first, since every segment, field and command below is created on or
		// bound to frmMain.
		this.frmMain = this.display.createForm("COMPLETE_STOP");

		this.actCompleteStop = new CompleteStopActions();
		this.frmMain.addWidgetAction(this.actCompleteStop);

		/****************************************************************
		 * define buffer and local variables 
		 ****************************************************************/
		this.segDef = this.frmMain.createSegment("segDef", false);

		// Hidden fields are not shown but hold values for the handlers; for example, the trailer
		// fields are filled from the trailer query in onFormExit and then handed to CLOSE_TRLR.
		this.efTrlrId = this.segDef.createEntryField("trlr_id");
		this.efTrlrId.setVisible(false);

		this.efCarcod = this.segDef.createEntryField("carcod");
		this.efCarcod.setVisible(false);

		this.efTrlrStat = this.segDef.createEntryField("trlr_stat");
		this.efTrlrStat.setVisible(false);

		this.efTrlrCod = this.segDef.createEntryField("trlr_cod");
		this.efTrlrCod.setVisible(false);

		this.efDocNum = this.segDef.createEntryField("doc_num");
		this.efDocNum.setVisible(false);

		// onFormEntry checks this field first; when it is empty the user is sent to PICKUP_A or
		// back.
		this.efStopId = this.segDef.createEntryField("stop_id");
		this.efStopId.setVisible(false);

		this.efTrackNum = this.segDef.createEntryField("track_num");
		this.efTrackNum.setVisible(false);

		this.efNeedDocnum = this.segDef.createEntryField("need_docnum");
		this.efNeedDocnum.setVisible(false);

		this.efYardLoc = this.segDef.createEntryField("yard_loc");
		this.efYardLoc.setVisible(false);

		/****************************************************************
		 * Form Header
		 ****************************************************************/
		this.frmMain.setTitle("ttlCompleteStop");

		// Visible stop-name field; entering it fires StopNamActions, which may call the
		// document-number screen before disabling this field.
		this.efStopNam = this.segDef.createEntryField("stop_nam","LblStop");
		this.efStopNam.setEnabled(true);
		this.efStopNam.setVisible(true);
		this.efStopNam.setEntryRequired(false);
		
		this.actStopNam = new StopNamActions();
		this.efStopNam.addWidgetAction(this.actStopNam);

		// Whatever is typed here is sent as stop_seal in the write stop loaded command on exit.
		this.efStopSeal = this.segDef.createEntryField("stop_seal","LblSeal");
		this.efStopSeal.setEnabled(true);
		this.efStopSeal.setVisible(true);
		this.efStopSeal.setEntryRequired(false);

    // Tools and cancel are unbound from this form, so backing out uses cmdFkeyBack, bound below.
    this.frmMain.unbind(this.frmMain.getToolsCommand());
		this.frmMain.unbind(this.frmMain.getCancelCommand());
		
		// Hidden back command bound to the back function key
		this.cmdFkeyBack = new FkeyBackCommand();
		// Kept out of the visible command list; the user reaches it through the key bound on the
		// next statements.
		this.cmdFkeyBack.setVisible(false);
		this.frmMain.bind(this.cmdFkeyBack);
		
		this.cmdFkeyBack.bind(MtfConstants.VK_FKEY_BACK);
	}
		
	/**
	 * Hands control to the form; the handlers attached in the constructor run as the form is used.
	 */
	public void run() throws XInvalidState, XInvalidRequest, XInvalidArg, XFailedRequest, XFormAlreadyOnStack
	{
		frmMain.interact();
	}

	// Doubles single quotes so a value can be placed inside a quoted literal
	private static String escapeQuotes(String value)
	{
		// String.valueOf turns a null into the text "null" before replace runs; for example, dock
		// 'A' becomes dock ''A''.
		return String.valueOf(value).replace("'", "''");
	}
	
	/**
	 * Runs when the user enters the stop-name field: it either calls the document-number screen or
	 * picks up the numbers that screen left behind, then disables the field.
	 */
	private class StopNamActions extends CWidgetActionAdapter
	{
  	public boolean onFieldEntry(IInteractiveWidget _ef) throws Exception
  	{
  		AFormLogic newFrm = null;
  		
  	  /****************************************************************
       * If displaying make sure the doc_num is there                 *
       ****************************************************************/
  		if (CMtfUtil.length(CompleteStop.this.display.getEntryField("INIT_POLICIES.doc_num")) == 0)
  		{
  			// All three must match: this stop still needs a number, numbers are assigned at STOP
  			// level, and a number is required for paperwork.
  			if ((CMtfUtil.verify(CompleteStop.this.efNeedDocnum.getText(), "1") == 1) && (CMtfUtil.verify(CompleteStop.this.display.getVariable("INIT_POLICIES.docnumassignmentlevel"), "STOP") == 1) && (CMtfUtil.verify(CompleteStop.this.display.getVariable("INIT_POLICIES.docnumrqdforpaperwork"), "1") == 1))
  			{
  				if (CMtfUtil.verify(CompleteStop.this.display.getVariable("INIT_POLICIES.capturedocnum"), "1") == 1)
  				{
  					// Current numbers go into the shared variables before the call, so GET_DOCNUM
  					// starts from what the stop already has.
  					CompleteStop.this.display.setVariable("INIT_POLICIES.doc_num", CompleteStop.this.efDocNum.getText());
  					CompleteStop.this.display.setVariable("INIT_POLICIES.track_num", CompleteStop.this.efTrackNum.getText());
  					newFrm = CompleteStop.this.display.createFormLogic("GET_DOCNUM", MtfConstants.EFlow.CALL_FORM);
  					newFrm.run();
  				}
  				else if (CMtfUtil.verify(CompleteStop.this.display.getVariable("INIT_POLICIES.capturedocnum"), "1") == 0)
  				{
  					// With capture off, "0" makes the need_docnum test above fail on later entries
  					// until onFormEntry sets it back to "1".
  					CompleteStop.this.efNeedDocnum.setText("0");
  				}
  			}
  		}
  		else if (CMtfUtil.length(CompleteStop.this.display.getEntryField("INIT_POLICIES.doc_num")) == 1)
  		{
  			// Each shared variable is emptied right after its value is copied into the hidden
  			// field, so a later pass does not pick up the same number again.
  			CompleteStop.this.efDocNum.setText(com.belberen.wmd.formlogic.CompleteStop.this.display.getVariable("INIT_POLICIES.doc_num"));
  			CompleteStop.this.display.setVariable("INIT_POLICIES.doc_num", "");
  			CompleteStop.this.efTrackNum.setText(com.belberen.wmd.formlogic.CompleteStop.this.display.getVariable("INIT_POLICIES.track_num"));
  			CompleteStop.this.display.setVariable("INIT_POLICIES.track_num", "");
  		}

  	  /****************************************************************
       * Now set the field back to default.                           *
       ****************************************************************/
  		CompleteStop.this.efStopNam.setEnabled(false);
  		CompleteStop.this.efStopNam.setVisible(true);
  		CompleteStop.this.efStopNam.setEntryRequired(false);
  		return true;
  	}
	}

	/**
	 * Entry and exit logic for the whole form; both methods read and write the hidden fields and
	 * branch on the error status of each server command.
	 */
	private class CompleteStopActions extends CWidgetActionAdapter
	{
		/**
		 * Class - Form Entry
		 */
    public boolean onFormEntry(IForm _frm) throws Exception
    {
      AFormLogic newFrm = null;
      
      // This first value is replaced before it is read.
      MocaResults rs = session.getGlobalMocaResults();
      int retStatus = 0;

      /****************************************************************
       * CHECK THAT THE STOP ID PROPERLY PASSED BACK FROM PICKUP_A    *
       ****************************************************************/
      if (CMtfUtil.length(CompleteStop.this.efStopId) == 0)
      {
      	if (CMtfUtil.verify(display.getVariable("INIT_POLICIES.prvfrm"), "PICKUP_A") == 1)
      	{
      		newFrm = display.createFormLogic("PICKUP_A");
      		newFrm.run();
      	}
      	else if (CMtfUtil.verify(display.getVariable("INIT_POLICIES.prvfrm"), "PICKUP_A") == 0)
      	{
      		CompleteStop.this.frmMain.formBack();
      	}
      }

      /****************************************************************
       * Initialize the display fields                                *
       ****************************************************************/
      CompleteStop.this.efStopNam.setEnabled(true);
      CompleteStop.this.efStopNam.setVisible(true);
      CompleteStop.this.efStopNam.setEntryRequired(false);
      CompleteStop.this.efNeedDocnum.setText("1");
      CompleteStop.this.efDocNum.clear();
      CompleteStop.this.efTrackNum.clear();

      /****************************************************************
       * Retrieve the existing stop details                           *
       ****************************************************************/
      try
      {
        rs = null;
        retStatus = 0;
        // nvl puts stop_id in the name column when stop_nam is null, so the name field shows the
        // id for an unnamed stop; rs.next() moves to the first row before the reads.
        rs = session.executeDSQL("[select nvl(stop_nam, stop_id) stop_nam,        stop_seal,        doc_num,        track_num   from stop   where stop_id = '" + escapeQuotes(CompleteStop.this.efStopId.getText()) + "']");
  			rs.next();
  			CompleteStop.this.efStopNam.setText(rs.getString("stop_nam"));
  			CompleteStop.this.efStopSeal.setText(rs.getString("stop_seal"));
  			CompleteStop.this.efDocNum.setText(rs.getString("doc_num"));
  			CompleteStop.this.efTrackNum.setText(rs.getString("track_num"));
  		}
      catch(MocaException e)
      {
        // The error code replaces the zero status, so any nonzero value below means the command
        // failed.
        retStatus = e.getErrorCode();
      }
      // On failure the user hears a beep, sees the error and is sent back; the results step below
      // is skipped because retStatus is nonzero.
      if (retStatus != 0)
      {
        display.beep();
        CompleteStop.this.frmMain.displayErrorMessage();
        CompleteStop.this.frmMain.formBack();
      }
      if ((rs != null) && (retStatus == 0))
      {
         // The status from getResults replaces retStatus, and rs is reloaded from the session's
         // global results.
         retStatus = CMtfUtil.getResults(display);
         rs = session.getGlobalMocaResults();
      }
      return true;
		}

		/**
		 * Class - Form Exit
		 */
    public boolean onFormExit(IForm _frm) throws Exception
    {
    	// Exit runs in order: required-service check, stop update, trailer lookup, optional
    	// trailer close and dispatch, then routing. It returns early at two points: when a service
    	// is still required and when the seal lookup fails.
    	AFormLogic newFrm = null;  

    	MocaResults rs = session.getGlobalMocaResults();
      int retStatus = 0;

      /****************************************************************
       * Check to see if any services need invoking                   *
       ****************************************************************/
  		try
      {
        rs = null;
        retStatus = 0;
        // The warehouse id comes from the global display variables, not from a form field.
        rs = session.executeDSQL("validate rf required service for stop where stop_id = '" + escapeQuotes(CompleteStop.this.efStopId.getText()) + "' and wh_id = '" + escapeQuotes(display.getVariable("global.wh_id")) + "'");
  		}
      catch(MocaException e)
      {
  			retStatus = e.getErrorCode();
  		}
  		// A status of 0 means the validate command succeeded, and success here means a service is
  		// still required for this stop. This block returns after routing, so the stop update below
  		// is not reached.
  		if (retStatus == 0)
  		{
  			display.beep();
  			CompleteStop.this.frmMain.promptMessageAnyKey("errServiceRequired");
  			// The same two-way routing follows each failed step below: DIR_LOAD_TRLR goes to
  			// ASSIGN_WORK with asgflg "N", and any other previous screen is started again by its
  			// stored name.
  			if (CMtfUtil.verify(display.getVariable("INIT_POLICIES.prvfrm"), "DIR_LOAD_TRLR") == 1)
  			{
  				display.setVariable("ASSIGN_WORK.asgflg", "N");
  				newFrm = display.createFormLogic("ASSIGN_WORK");
  	      newFrm.run();
  			}
  			else if (CMtfUtil.verify(display.getVariable("INIT_POLICIES.prvfrm"), "DIR_LOAD_TRLR") == 0)
  			{
  				newFrm = display.createFormLogic(display.getVariable("INIT_POLICIES.prvfrm"));
  	      newFrm.run();
  			}
  			return false;
  		}

  		/****************************************************************
       * Determine if inbound - to update stop and if not, then not   *
       ****************************************************************/
  		try
      {
        rs = null;
        retStatus = 0;
        // Only the status is used here: zero when the shipment query for this stop succeeds,
        // nonzero when it raises an error.
        rs = session.executeDSQL("[select 'x' from shipment where stop_id = '" + escapeQuotes(CompleteStop.this.efStopId.getText()) + "']");
      }
      catch(MocaException e)
      {
  			retStatus = e.getErrorCode();
      }
  		// A nonzero shipment status leads to the plain completion flag update; a zero status leads
  		// to write stop loaded with the seal and the numbers.
  		if (retStatus != 0)
  		{
        /****************************************************************
         * Update the Stop Completed Flag                               *
         ****************************************************************/
      	try
        {
          rs = null;
          retStatus = 0;
          rs = session.executeDSQL("change stop where stop_cmpl_flg = 1 and stop_id = '" + escapeQuotes(CompleteStop.this.efStopId.getText()) + "' ");
        }
        catch(MocaException e)
        {
          retStatus = e.getErrorCode();
        }
        // After routing on failure the method does not return, so control goes on to the trailer
        // steps once the called screen's run returns.
        if (retStatus != 0)
        {
  				display.beep();
          CompleteStop.this.frmMain.displayErrorMessage();
  				if (CMtfUtil.verify(display.getVariable("INIT_POLICIES.prvfrm"), "DIR_LOAD_TRLR") == 1)
  	      {
  					display.setVariable("ASSIGN_WORK.asgflg", "N");
  					newFrm = display.createFormLogic("ASSIGN_WORK");
  	        newFrm.run();
  	      }
  				else if (CMtfUtil.verify(display.getVariable("INIT_POLICIES.prvfrm"), "DIR_LOAD_TRLR") == 0)
  	      {
  					newFrm = display.createFormLogic ( display.getVariable("INIT_POLICIES.prvfrm"));
  	        newFrm.run();
  	      }
        }
  			else if (retStatus == 0)
  		  {
  		  	CompleteStop.this.frmMain.promptMessageAnyKey(STS_STOP_COMPLETE);
  		  	// GET_SERV_INV is shown only when the exitpntstopcmpl policy is "1"; its stop id, exit
  		  	// point type and STOPCMPL exit point are set before the screen is created.
  		  	if (CMtfUtil.verify(display.getVariable("INIT_POLICIES.exitpntstopcmpl"), "1") == 1)
  		  	{
  		  		display.setVariable("GET_SERV_INV.stop_id", CompleteStop.this.efStopId.getText());
  		  		display.setVariable("GET_SERV_INV.exitpnt_typ", "SERVICE-OUTBOUND");
  		  		display.setVariable("GET_SERV_INV.exitpnt", "STOPCMPL");
  		  		newFrm = display.createFormLogic("GET_SERV_INV", MtfConstants.EFlow.SHOW_FORM);
  		  		newFrm.run();
  		  	}
  		  }
      }
  		else if (retStatus == 0)
  		{
        /****************************************************************
         * Outbound - Update Stop Details                               *
         ****************************************************************/
  		  try
        {
          rs = null;
          retStatus = 0;
          // Sends the seal, doc_num and track_num exactly as they stand in the fields, so numbers
          // taken back from GET_DOCNUM in the stop-name handler reach the server here.
          rs = session.executeDSQL("write stop loaded where stop_id = '" + escapeQuotes(CompleteStop.this.efStopId.getText()) + "' and stop_seal = '" + escapeQuotes(CompleteStop.this.efStopSeal.getText()) + "' and doc_num = '" + escapeQuotes(CompleteStop.this.efDocNum.getText()) + "' and track_num = '" + escapeQuotes(CompleteStop.this.efTrackNum.getText()) + "' and wh_id = '" + escapeQuotes(display.getVariable("global.wh_id")) + "'");
        }
        catch(MocaException e)
        {
          retStatus = e.getErrorCode();
        }
        if (retStatus != 0)
        {
  				display.beep();
          CompleteStop.this.frmMain.displayErrorMessage();	
  				if (CMtfUtil.verify(display.getVariable("INIT_POLICIES.prvfrm"), "DIR_LOAD_TRLR") == 1)
  	      {
  					display.setVariable("ASSIGN_WORK.asgflg", "N");
  					newFrm = display.createFormLogic("ASSIGN_WORK");
  					newFrm.run();
  	      }
  				else if (CMtfUtil.verify(display.getVariable("INIT_POLICIES.prvfrm"), "DIR_LOAD_TRLR") == 0)
  				{
  					newFrm = display.createFormLogic( display.getVariable("INIT_POLICIES.prvfrm"));
  	  	    newFrm.run();
  				}
        }
        else if (retStatus == 0)
        {
      	  CompleteStop.this.frmMain.promptMessageAnyKey(STS_STOP_COMPLETE);
      	  if (CMtfUtil.verify(display.getVariable("INIT_POLICIES.exitpntstopcmpl"), "1") == 1)
      	  {
      	  	display.setVariable("GET_SERV_INV.stop_id", CompleteStop.this.efStopId.getText());
      	  	display.setVariable("GET_SERV_INV.exitpnt_typ", "SERVICE-OUTBOUND");
      	  	display.setVariable("GET_SERV_INV.exitpnt", "STOPCMPL");
      	  	newFrm = display.createFormLogic("GET_SERV_INV", MtfConstants.EFlow.SHOW_FORM);
      	  	newFrm.run();
      	  }
        }
      }

  		/****************************************************************
       * Call the resetMessageLine Logic                              *
       ****************************************************************/
  		CompleteStop.this.frmMain.resetMessageLine();
  		// Reached on every path that did not return above, including those that already routed to
  		// another screen.
  		try
      {
        rs = null;
        retStatus = 0;
        // The trailer is found through the stop's car move: stop.car_move_id leads to car_move,
        // whose trlr_id leads to trlr.
        rs = session.executeDSQL("[select trlr.trlr_stat,                               car_move.trlr_id,                               trlr.trlr_cod,                               trlr.carcod,                               trlr.yard_loc                          from trlr,                               car_move,                               stop                         where stop.stop_id = '" + escapeQuotes(CompleteStop.this.efStopId.getText()) + "'                           and car_move.car_move_id = stop.car_move_id                          and trlr.trlr_id = car_move.trlr_id]");

  		}
      catch(MocaException e)
      {
        retStatus = e.getErrorCode();
      }
      if (retStatus != 0)
      {
        display.beep();
        CompleteStop.this.frmMain.displayErrorMessage();
        // formBack does not end the method; the hidden fields below are still filled from rs.
        CompleteStop.this.frmMain.formBack();
      }
      if ((rs != null) && (retStatus == 0))
      {
        /****************************************************************
         * update the form fields with Trailer Information         *
         ****************************************************************/
        retStatus = CMtfUtil.getResults(display);
        rs = session.getGlobalMocaResults();
      }

      // These hidden values drive the close decision below and are passed on to CLOSE_TRLR when
      // the user closes the trailer by hand.
      CompleteStop.this.efTrlrId.setText(CMtfUtil.getValue(rs, "trlr_id"));
  		CompleteStop.this.efTrlrCod.setText(CMtfUtil.getValue(rs, "trlr_cod"));
  		CompleteStop.this.efCarcod.setText(CMtfUtil.getValue(rs, "carcod"));
  		CompleteStop.this.efYardLoc.setText(CMtfUtil.getValue(rs, "yard_loc"));
  		CompleteStop.this.efTrlrStat.setText(CMtfUtil.getValue(rs, "trlr_stat"));

      /****************************************************************
       * Trailer is open.  Check if we should close it.               *
       ****************************************************************/
  		if (CMtfUtil.verify(CompleteStop.this.efTrlrStat.getText(), "L") == 1)
  		{
  			// With auto close on, seals are read and the trailer is closed without asking;
  			// otherwise the user is asked through the Y/N dialog in the else branch.
  			if (CMtfUtil.verify(display.getVariable("INIT_POLICIES.autoclosetrailer"), "1") == 1)
  			{
  				try
          {
            /****************************************************************
             * Get the Trailer Seals                           *
             ****************************************************************/
            rs = null;
            retStatus = 0;
            rs = session.executeDSQL("[select trlr.trlr_seal1,                                   trlr.trlr_seal2,                                   trlr.trlr_seal3,                                   trlr.trlr_seal4                              from trlr                             where trlr.trlr_id = '" + escapeQuotes(CompleteStop.this.efTrlrId.getText()) + "']");
          }
          catch(MocaException e)
          {
            retStatus = e.getErrorCode();
          }
          if (retStatus != 0)
          {
            display.beep();
            CompleteStop.this.frmMain.displayErrorMessage();
  					newFrm = display.createFormLogic( display.getVariable("INIT_POLICIES.prvfrm"));
  	  	    newFrm.run();
  	  	    // The seal lookup is the one trailer step that leaves the method early, after starting
  	  	    // the previous screen by name.
  	  	    return false;
          }
          if ((rs != null) && (retStatus == 0))
          {
             retStatus = CMtfUtil.getResults(display);
             rs = session.getGlobalMocaResults();
          }
          // Seals are read after the global results reload, so rs here is the session's result
          // set, not the one executeDSQL returned.
          CompleteStop.this.trlrSeal1 = rs.isNull("trlr_seal1") ? "" : rs.getString("trlr_seal1");
  				CompleteStop.this.trlrSeal2 = rs.isNull("trlr_seal2") ? "" : rs.getString("trlr_seal2");
  				CompleteStop.this.trlrSeal3 = rs.isNull("trlr_seal3") ? "" : rs.getString("trlr_seal3");
  				CompleteStop.this.trlrSeal4 = rs.isNull("trlr_seal4") ? "" : rs.getString("trlr_seal4");

          /****************************************************************
           * Close the trailer                                            *
           ****************************************************************/
          try
          {
            rs = null;
            retStatus = 0;
            // Sends the four seals plus the document and tracking numbers; for example, seals S1,
            // null, null, null go out as 'S1', '', '', ''.
            rs = session.executeDSQL("close trailer                            where trlr_id = '" + escapeQuotes(CompleteStop.this.efTrlrId.getText()) + "'                              and trlr_seal1 = '" + escapeQuotes(CompleteStop.this.trlrSeal1) + "'                              and trlr_seal2 = '" + escapeQuotes(CompleteStop.this.trlrSeal2) + "'                              and trlr_seal3 = '" + escapeQuotes(CompleteStop.this.trlrSeal3) + "'                              and trlr_seal4 = '" + escapeQuotes(CompleteStop.this.trlrSeal4) + "'                              and doc_num = '" + escapeQuotes(CompleteStop.this.efDocNum.getText()) + "'                             and track_num = '" + escapeQuotes(CompleteStop.this.efTrackNum.getText()) + "' ");
          }
          catch(MocaException e)
          {
            retStatus = e.getErrorCode();
          }
          if (retStatus != 0)
          {
          	display.beep();
          	CompleteStop.this.frmMain.displayErrorMessage();
          	CompleteStop.this.frmMain.formBack();
          }
          else if (retStatus == 0)
          {
          	/****************************************************************
             * Invoke the Service Transaction for the closed trailer        *
             ****************************************************************/
          	display.setVariable("GET_SERVICES.non_invtid", CompleteStop.this.efTrlrId.getText());
          	display.setVariable("GET_SERVICES.non_invtyp", "TRLR");
          	display.setVariable("GET_SERVICES.exitpnt_typ", "SERVICE-NONINVENTORY");
          	display.setVariable("GET_SERVICES.exitpnt", "TRLRCLOSED");
          	newFrm = display.createFormLogic("GET_SERVICES", MtfConstants.EFlow.SHOW_FORM);
          	newFrm.run();
          }

          /****************************************************************
           * Trlr_Cod = SHIP, so check if we need to dispatch trailer       *
           ****************************************************************/
          if (CMtfUtil.verify(CompleteStop.this.efTrlrCod.getText(), "SHIP") == 1 && CMtfUtil.verify(display.getVariable("INIT_POLICIES.autodispatchtrailer"), "1") == 1)
  			  {
  				  /****************************************************************
             * Invoke the Service Transaction for the dispatched trailer    *
             ****************************************************************/
  				  display.setVariable("GET_SERVICES.non_invtid", CompleteStop.this.efTrlrId.getText());
  				  display.setVariable("GET_SERVICES.non_invtyp", "TRLR");
  				  display.setVariable("GET_SERVICES.exitpnt_typ", "SERVICE-NONINVENTORY");
  				  display.setVariable("GET_SERVICES.exitpnt", "TRLRDISPATCHED");
  				  newFrm = display.createFormLogic("GET_SERVICES", MtfConstants.EFlow.SHOW_FORM);
  				  newFrm.run();

  				  /****************************************************************
             * Dispatch the Trailer                      *
             ****************************************************************/
  				  try
            {
              rs = null;
              retStatus = 0;
              rs = session.executeDSQL("process trailer dispatch                                 where trlr_id = '" + escapeQuotes(CompleteStop.this.efTrlrId.getText()) + "' ");
            }
            catch(MocaException e)
            {
              retStatus = e.getErrorCode();
            }
            // A dispatch failure only shows the error; the routing below still follows.
            if (retStatus != 0)
            {
              display.beep();
              CompleteStop.this.frmMain.displayErrorMessage();
            }                   
  			  }
        }
        else if (CompleteStop.this.frmMain.promptMessageYN(DLG_OK_CLOSE_TRAILER) == 1)
        {
          display.setVariable("CLOSE_TRLR.trlr_id", CompleteStop.this.efTrlrId.getText());
          display.setVariable("CLOSE_TRLR.trlr_cod", CompleteStop.this.efTrlrCod.getText());
          display.setVariable("CLOSE_TRLR.carcod", CompleteStop.this.efCarcod.getText());
          display.setVariable("CLOSE_TRLR.yard_loc", CompleteStop.this.efYardLoc.getText());
          // The form is cleared before CLOSE_TRLR runs, and again before the routing below.
          CompleteStop.this.frmMain.clearForm();
          newFrm = display.createFormLogic("CLOSE_TRLR");
          newFrm.run();
        }
      }

      /****************************************************************
       * Go to the form indicated by the INIT_POLICY                  *
       ****************************************************************/
      CompleteStop.this.frmMain.clearForm();
  		if (CMtfUtil.verify(display.getVariable("INIT_POLICIES.prvfrm"), "DIR_LOAD_TRLR") == 1)
  	  {
  			display.setVariable("ASSIGN_WORK.asgflg", "N");
  	    newFrm = display.createFormLogic("ASSIGN_WORK");
  	    newFrm.run();
  	  }
  		else if (CMtfUtil.verify(display.getVariable("INIT_POLICIES.prvfrm"), "DIR_LOAD_TRLR") == 0)
  	  {
  			if (CMtfUtil.verify(display.getVariable("INIT_POLICIES.prvfrm"), "PICKUP_A") == 1)
  	    {
  				newFrm = display.createFormLogic("PICKUP_A");
  	      newFrm.run();
  	    }
  			else if (CMtfUtil.verify(display.getVariable("INIT_POLICIES.prvfrm"), "PICKUP_A") == 0)
  	    {
  				if (CMtfUtil.verify(display.getVariable("INIT_POLICIES.prvfrm"), "LOOK_WORK") == 1)
  	      {
  					newFrm = display.createFormLogic("LOOK_WORK");
  	        newFrm.run();
  	      }
  				else if (CMtfUtil.verify(display.getVariable("INIT_POLICIES.prvfrm"), "LOOK_WORK") == 0)
  				{
  					CompleteStop.this.frmMain.formBack();
  				}
  	    }
  	  }

      return false;
		}
	}

	/**
	 * Back command bound to the back function key; executing it sends the form back without any of
	 * the exit steps above.
	 */
	private class FkeyBackCommand extends ACommand
	{
    private static final long serialVersionUID = 0L;
    
    public FkeyBackCommand()
    {
      super("cmdFkeyBack", "FkeyBack", "lblFkeyBack", '1');
    }
    
    @Override
    public void execute(IContainer container) throws XFormAlreadyOnStack
    {
      frmMain.formBack();
    }
	}
}
