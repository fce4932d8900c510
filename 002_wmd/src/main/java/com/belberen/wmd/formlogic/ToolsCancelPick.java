/*
 * Lets an RF user cancel a pick, identified by its work reference, with a cancel code. The
 * constructor builds the form; several hidden entry fields are named to match the ":name" targets
 * of the DSQL queries, and the code reads them back after CMtfUtil.getResults. Opening the form
 * loads the work reference and location, either from a cluster list or from picking variables,
 * then checks them as the canpckinp policy directs and fills in the default cancel code.
 * Field-exit handlers check any typed reference and code. Leaving the form runs the cancel
 * command, then opens a fresh instance for the next cluster pick or goes back; the timer also goes
 * back.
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
import com.belberen.mtf.foundation.presentation.ATimerAction;
import com.belberen.mtf.foundation.presentation.CWidgetActionAdapter;
import com.belberen.mtf.foundation.presentation.ICommand;
import com.belberen.mtf.foundation.presentation.IContainer;
import com.belberen.mtf.foundation.presentation.IDisplay;
import com.belberen.mtf.foundation.presentation.IEntryField;
import com.belberen.mtf.foundation.presentation.IForm;
import com.belberen.mtf.foundation.presentation.IFormSegment;
import com.belberen.mtf.foundation.presentation.IInteractiveWidget;
import com.belberen.mtf.foundation.presentation.IStaticText;
import com.belberen.mtf.foundation.presentation.ITimerAction;
import com.belberen.mtf.foundation.presentation.IWidgetActionValidator;
import com.belberen.wmd.WMDErrors;
import com.belberen.wmd.mtfutil.CWmdMtfUtil;

/**
 * Form logic for the cancel-pick screen; all work happens in the inner action classes, which share
 * the entry fields, the session and rowCount.
 */
public class ToolsCancelPick
extends com.belberen.mtf.foundation.presentation.AFormLogic
{
    //
    //	Hold forms.
    //
    public  IWidgetActionValidator
        actToolsCancelPick;
    public  IFormSegment
        segDef;
    private IStaticText
        labLabel4;
    private IStaticText
        labLabel5;
    /**
     * Hidden; filled by the pckwrk_dtl query in onFormExit, which selects into :bto_dlv_seq, and
     * read into the reserve-space message parameters.
     */
    public  IEntryField
        efBtoDlvSeq;
    public  IEntryField
        efCodval;
    public  IWidgetActionValidator
        actCodval;
    public  IEntryField
        efErrflg;
    public  IEntryField
        efParmList;
    /**
     * Hidden; receives the pick quantity as text from the CANCEL-NO-REALLOC lookup in onFormExit.
     */
    public  IEntryField
        efPckqty;
    public  IEntryField
        efSrcloc;
    /**
     * Hidden; takes the source location from the work reference lookup, which is copied to
     * efSrcloc only after the pick passes the kit check.
     */
    public  IEntryField
        efTmpSrcloc;
    public  IEntryField
        efWrkref;
    public  IWidgetActionValidator
        actWrkref;
    /**
     * Hidden; holds the work type and is compared with "K" to reject kit picks.
     */
    public  IEntryField
        efWrktyp;
    
    public  ICommand
        cmdFkeyBack;
    public  ITimerAction
        timerForm;
    private String
    	whId;
    private String
		devCode;    
    //
    //	Translatable messages.
    //
    
    public static final String
        DLG_OK_TO_CANCEL          = "dlgOkToCancelPick",
        STS_PCK_CANCEL            = "stsPickCancel",
        STS_RESERV_SPACE          = "stsReserveSpaceForMeteredPicking",
        ERR_CAN_PICK              = "errCancelPick",
        ERR_ERR_LOCATION          = "errErrorLocation",
        ERR_INV_CODVAL          = "errInvalidCancod",
        ERR_KIT_PICK              = "errCannotCancelKitPick",
        ERR_NOT_AVAIL             = "errOnlyAvailableFromPicking",
        ERR_NOT_FOUND             = "errPickNotFound";
    
    /**
     * Fetched from the session's global map while the instance is built, after the superclass
     * constructor has run; onFormExit uses it to supply the operation code for the cancel pick
     * command.
     */
    public CWmdMtfUtil wmdMtf =
    (CWmdMtfUtil)session.getGlobalObjMap().get("WMDMTF");
    /**
     * Row count of the cluster list details, set only in the cluster branch of onFormEntry; a
     * value above 1 makes a successful cancel open another instance of this form.
     */
    public  int rowCount=0;
    
    //
    //	Create this form logic.
    //
    public ToolsCancelPick (IDisplay _display)
    throws Exception
    {
        super(_display);
        frmMain  = display.createForm("TOOLS_CANCEL_PICK");
        actToolsCancelPick = new ToolsCancelPickActions();
        frmMain.addWidgetAction(actToolsCancelPick);
        segDef = frmMain.createSegment("segDef",false);
        // Hidden holder fields are created first; their names match the targets of the "into
        // :name" queries below.
        efParmList = segDef.createEntryField("parm_list");
        efParmList.setVisible(false);
        efTmpSrcloc = segDef.createEntryField("tmp_srcloc");
        efTmpSrcloc.setVisible(false);
        efBtoDlvSeq = segDef.createEntryField("bto_dlv_seq");
        efBtoDlvSeq.setVisible(false);
        efPckqty = segDef.createEntryField("pckqty");
        efPckqty.setVisible(false);
        efWrktyp = segDef.createEntryField("wrktyp");
        efWrktyp.setVisible(false);
        
        
        frmMain.setTitle("ttlToolsCancelPick");
        // Starts read-only; onFormEntry enables it and makes it required when canpckinp is Y.
        efWrkref = segDef.createEntryField("wrkref","Label2");
        efWrkref.setEnabled(false);
        efWrkref.setVisible(true);
        efWrkref.setEntryRequired(false);
        actWrkref = new WrkrefActions();
        efWrkref.addWidgetAction(actWrkref);
        
        efSrcloc = segDef.createEntryField("srcloc","Label3");
        efSrcloc.setEnabled(false);
        efSrcloc.setVisible(true);
        efSrcloc.setEntryRequired(false);
        labLabel4     = segDef.createStaticText("Label4");
        efCodval = segDef.createEntryField("codval");
        efCodval.setEnabled(true);
        efCodval.setVisible(true);
        // The cancel code must be entered; CodvalActions checks it against the cancod table on
        // exit.
        efCodval.setEntryRequired(true);
        actCodval = new CodvalActions();
        efCodval.addWidgetAction(actCodval);
        
        labLabel5     = segDef.createStaticText("Label5");
        efErrflg = segDef.createEntryField("errflg");
        efErrflg.setEnabled(true);
        efErrflg.setVisible(true);
        efErrflg.setEntryRequired(false);
        // Removes the standard Tools and Cancel commands from this form, leaving the back key
        // bound below.
        frmMain.unbind(frmMain.getToolsCommand());
        frmMain.unbind(frmMain.getCancelCommand());
        //
        //	Keys present on only this form.
        //
        cmdFkeyBack = new FkeyBackCommand();
        cmdFkeyBack.setVisible(false);
        frmMain.bind(cmdFkeyBack);
        cmdFkeyBack.bind(MtfConstants.VK_FKEY_BACK);
        // Warehouse and device codes are captured once here for updateWrkzonForDevice; onFormExit
        // reads the same variables from the display again.
        this.whId = display.getVariable("global.wh_id");
		this.devCode = display.getVariable("global.devcod");      
        
        
        //
        //  Creates the timer and sets it to be the 
        //  default time for form manager.
        //
        timerForm = new FormTimerActions(30,true);
        frmMain.addTimerAction(timerForm);
    }
    
    //
    //	Entry to form.
    //
    public void run()
    throws XInvalidState, XInvalidRequest, XInvalidArg,
    XFailedRequest, XFormAlreadyOnStack
    {
        // The timer runs only while interact is in progress, so an expiry cannot send the user
        // back once this form has been left.
        timerForm.setEnabled(true);
        frmMain.interact();
        timerForm.setEnabled(false);
        
    }
    
    //
    //	Action triggered when a command key/soft key is pressed.
    //
    private class FkeyBackCommand
    extends com.belberen.mtf.foundation.presentation.ACommand {


		/**
		 * Generated serial
		 */
		private static final long serialVersionUID = 0L;

		public FkeyBackCommand () {
            super ("cmdFkeyBack", "FkeyBack", "lblFkeyBack", '1');
        }
        public void execute (IContainer _container)
        throws XFormAlreadyOnStack {
            // The back key returns to the previous form without running the cancel.
            frmMain.formBack();
        }
    }
    
    private class FormTimerActions
    extends com.belberen.mtf.foundation.presentation.ATimerAction {
        public FormTimerActions (int durSec, boolean actFlg) {
            super (durSec,actFlg);
        }
        public void onTimer (IForm _frm)
        throws Exception {
            // When the timer expires with no action, the form returns to the previous form.
            frmMain.formBack ();
        }
    }
    
    
    private class CodvalActions
    extends CWidgetActionAdapter
    {
        /**
         * Checks the typed cancel code on field exit.
         */
        public CodvalActions () {};
        public boolean onFieldExit (IInteractiveWidget _ef)
        throws Exception {
            int retStatus = 0;
            
            //
            // Verify the cancel code exists
            //
            try {
                retStatus = 0;
                // The code is accepted only when this query returns without throwing; an
                // exception's error code goes into retStatus and any nonzero value rejects the
                // entry. Quotes in the text are doubled before they are put into the statement.
                session.executeDSQL("[ select codval from cancod where rftflg=1 and codval='" + escapeQuotes(efCodval.getText()) + "' ]");
            } catch(MocaException e)
            {
                retStatus = e.getErrorCode();
            }
            
            if (retStatus != 0 )
            {
                display.beep();
                frmMain.displayMessage(ERR_INV_CODVAL);
                // Beeps, shows the invalid-code message and returns the result of CMtfUtil.reenter
                // instead of true.
                return CMtfUtil.reenter("");
            }
            // valid codval entered
            return(true);
            
        } // end onFieldExit
    }
    
    private class WrkrefActions
    extends CWidgetActionAdapter
    {
        public WrkrefActions () {};
        /**
         * Entering the field clears the location, so a location left from an earlier reference is
         * not shown next to a new one.
         */
        public boolean onFieldEntry (IInteractiveWidget _ef)
        throws Exception {
            // Every time this field is entered, it it always going to be be a different wrkref
            // therefore we need to clear a previous location that may still exist
            efSrcloc.clear();
            return true;
        }
        public boolean onFieldExit (IInteractiveWidget _ef)
        throws Exception {
            MocaResults rs = session.getGlobalMocaResults();
            int retStatus = 0;
            try {
                rs = null;
                retStatus = 0;
                // Selects the location into the hidden tmp_srcloc field rather than srcloc, so a
                // rejected kit pick never shows its location.
                rs = session.executeDSQL("[ select srcloc, wrktyp into :tmp_srcloc, :wrktyp from pckwrk_hdr where wrkref = '" + escapeQuotes(efWrkref.getText()) + "' ]");
            } catch(MocaException e) {
                retStatus = e.getErrorCode();
            }
            // Results are fetched into the fields only when the query returned a result set
            // without error; a failure from either step leaves retStatus nonzero.
            if (rs != null && retStatus == 0) {
                retStatus = CMtfUtil.getResults(display);
                rs = session.getGlobalMocaResults();
            }
            //	Pick not found.
            if (retStatus != 0) {
                display.beep();
                frmMain.promptMessageAnyKey(ERR_NOT_FOUND);
                return CMtfUtil.reenter("");
            }
            
            
            // For work type "K" the field is re-entered and efSrcloc stays cleared; otherwise the
            // looked-up location becomes visible.
            if (CMtfUtil.verify(efWrktyp.getText(),"K") == 1) {
                display.beep();
                frmMain.promptMessageAnyKey(ERR_KIT_PICK);
                return CMtfUtil.reenter("");
            } else {
                efSrcloc.setText(efTmpSrcloc.getText());
            }
            return(true);
        } // end onFieldExit
    }
    
    private class ToolsCancelPickActions
    extends CWidgetActionAdapter
    {
        public ToolsCancelPickActions () {}
        /**
         * Runs each time the form opens: it clears the fields, sets the timer, loads the pick,
         * checks it as the policy directs and fills in the default cancel code.
         */
        public boolean onFormEntry (IForm _frm)
        throws Exception {
            MocaResults rs = session.getGlobalMocaResults();
            int retStatus = 0;
            
            frmMain.clearForm();
            // The policy value must be an integer string, or parseInt throws NumberFormatException
            // and form entry fails.
            timerForm.setTimerDuration(
            				Integer.parseInt(display.getVariable(
											"INIT_POLICIES.shorttimer")));
            
            //
            // In case CANPCKINP allows it, make the wrkref entry field visible and active
            //
            if(CMtfUtil.verify(display.getVariable(  "INIT_POLICIES.canpckinp"),"Y") == 1)
            {
                efWrkref.setEnabled(true);
                efWrkref.setVisible(true);
                efWrkref.setEntryRequired(true);
            } else {
                if(CMtfUtil.verify(display.getVariable(  "INIT_POLICIES.canpckinp"),"Y") == 0)
                {
                    efWrkref.setEnabled(false);
                    efWrkref.setVisible(true);
                    efWrkref.setEntryRequired(false);
                }
            }
            
            // Cluster list picking: load the pick from the list details
            
            if (((display.getVariable("UNDIR_LIST_PICK.list_id") !=null)  && (display.getVariable("UNDIR_LIST_PICK.list_id").length() > 0)) && (display.getVariable("UNDIR_LIST_PICK.clusterListPckFlg").equals("1")))
    		{
            	try  
    			{
    				rs = null;     
    				rs = session.executeCommand(
					"get rf list details " +
					" where list_grp_id  = '" + escapeQuotes(display.getVariable("UNDIR_LIST_PICK.list_grp_id")) + "'" +
					"   and wh_id        = '" + escapeQuotes(display.getVariable("global.wh_id")) + "'  " +
					"   and srcloc       = '" + escapeQuotes(display.getVariable("PICKUP_A.dsploc")) + "'" );
        
    				// Only the first row is loaded into the form; rowCount records how many rows
    				// the command returned.
    				rs.next();   
        
    				efWrkref.setText   (rs.getString("wrkref"));
    				efSrcloc.setText   (rs.getString("srcloc"));    
    				rowCount=rs.getRowCount();
    				// Moves the device's current location to the trimmed source location of the
    				// pick being cancelled.
    				updateWrkzonForDevice(
					efSrcloc.getText().trim() 
					);   
    			}  
    			catch(MocaException e)  
    			{  
    				retStatus = e.getErrorCode();  
    			}
		}
		else
		{     
            // copy the wrkref and source location from Picking Panel
            efWrkref.setText   (display.getVariable("PICKUP_A.wrkref"));
            efSrcloc.setText   (display.getVariable("PICKUP_A.dsploc"));
		}
            
            
            
            //
            // Try to get the wrktyp only if CANPCKINP does not allow for input
            // That way if the indet does not exist and CANPCKINP allows for input
            // the screen wont kickout the user back until the form exit.
            //
            if(CMtfUtil.verify(display.getVariable(  "INIT_POLICIES.canpckinp"),"N") == 1)
            {
                // An empty work reference or location means the form was not reached from picking,
                // so it beeps, reports that and goes back.
                if (CMtfUtil.length(efWrkref)==0) {
                    display.beep();
                    frmMain.promptMessageAnyKey(ERR_NOT_AVAIL);
                    frmMain.formBack();
                }
                
                if (CMtfUtil.length(efSrcloc)==0) {
                    display.beep();
                    frmMain.promptMessageAnyKey(ERR_NOT_AVAIL);
                    frmMain.formBack();
                }
                // Get wrktyp
                try {
                    rs = null;
                    retStatus = 0;
                    // Only the work type is selected, into the hidden wrktyp field, for the kit
                    // check below.
                    rs = session.executeDSQL("[ select wrktyp into :wrktyp from pckwrk_hdr where wrkref = '" + escapeQuotes(efWrkref.getText()) + "']");
                } catch(MocaException e) {
                    retStatus = e.getErrorCode();
                }
                if (rs != null && retStatus == 0) {
                    retStatus = CMtfUtil.getResults(display);
                    rs = session.getGlobalMocaResults();
                }
                //	Pick not found.
                if (retStatus != 0) {
                    display.beep();
                    frmMain.promptMessageAnyKey(ERR_NOT_FOUND);
                    frmMain.formBack();
                }
                // Kit picks cannot be cancelled
                if (CMtfUtil.verify(efWrktyp.getText(),"K") == 1) {
                    display.beep();
                    frmMain.promptMessageAnyKey(ERR_KIT_PICK);
                    frmMain.formBack();
                }
                
                
            }
            
            // Get the default cancel code value
            try {
                rs = null;
                retStatus = 0;
                // Puts the default cancel code flagged for RF into the codval field; if the query
                // fails, retStatus is ignored and the field stays empty after clearForm.
                rs = session.executeDSQL("[ select codval into :codval from cancod where rftflg=1 and defflg=1 ]");
            } catch(MocaException e) {
                retStatus = e.getErrorCode();
            }
            if (rs != null && retStatus == 0) {
                retStatus = CMtfUtil.getResults(display);
                rs = session.getGlobalMocaResults();
            }

            // Records this form as the previous form in the policy variables.
            display.setVariable("INIT_POLICIES.prvfrm", "TOOLS_CANCEL_PICK");
            return(true);
        }
        
        /**
         * Runs when the user completes the form: it confirms, optionally errors the location,
         * warns about reserving space, cancels the pick and moves to the next cluster pick or
         * back.
         */
        public boolean onFormExit (IForm _frm)
        throws Exception {
            MocaResults rs = session.getGlobalMocaResults();
            int retStatus = 0;
            int snd_travel_time_flg=1 ;
            
            
            // A prompt result of 0 (the user declined) sends the user back without cancelling.
            if (frmMain.promptMessageYN(DLG_OK_TO_CANCEL) == 0) {
                frmMain.formBack();
            }
            //
            //	Process the canceled pick.
            //
            frmMain.displayMessage("stsProcessing");
            // With the error flag set to "1", the source location is put into error before the
            // cancel; a failure there beeps, reports it and goes back.
            if (CMtfUtil.verify(efErrflg.getText(), "1") == 1)
            {
                try {
                    rs = null;
                    retStatus = 0;
                    rs = session.executeDSQL("error location where stoloc = '" + escapeQuotes(efSrcloc.getText()) + "' and wh_id = '" + escapeQuotes(display.getVariable("global.wh_id")) + "'");
                } catch(MocaException e) {
                    retStatus = e.getErrorCode();
                }
                if (retStatus !=  0)
                {
                    display.beep();
                    frmMain.promptMessageAnyKey(ERR_ERR_LOCATION);
                    frmMain.formBack();
                }
            }                

            
            try {
                rs = null;
                retStatus = 0;
                // The reserve-space warning is considered only when the pick's detail has a
                // delivery sequence and this lookup does not throw.
                rs = session.executeDSQL("[ select bto_dlv_seq into :bto_dlv_seq from pckwrk_dtl where wrkref = '" + escapeQuotes(efWrkref.getText()) + "' and bto_dlv_seq is not null ]");
            } catch(MocaException e) {
                retStatus = e.getErrorCode();
            }
            if (retStatus == 0)
            {
                if (rs != null && retStatus == 0)
                {
                    retStatus = CMtfUtil.getResults(display);
                    rs = session.getGlobalMocaResults();
                }
                // The CANCEL-NO-REALLOC code triggers a reminder to reserve space, built from the
                // pick quantity and delivery sequence.
                if (CMtfUtil.verify(efCodval.getText(), "CANCEL-NO-REALLOC") ==1)
                {
                    // get pickquantity
                    try {
                        rs = null;
                        retStatus = 0;
                        rs = session.executeDSQL("[ select to_char(pckqty) into :pckqty from pckwrk_hdr where wrkref = '" + escapeQuotes(efWrkref.getText()) + "' ]");
                    } catch(MocaException e) {
                        retStatus = e.getErrorCode();
                    }
                    if (retStatus == 0)
                    {
                        if (rs != null && retStatus == 0)
                        {
                            retStatus = CMtfUtil.getResults(display);
                            rs = session.getGlobalMocaResults();
                        }
                    }
                    // Display message to reserve space
                    efParmList.setText("PCKQTY=");
                    // Builds the parameter string in parts; for a quantity of 12 and sequence 3 it
                    // becomes "PCKQTY=12|BTO_DLV_SEQ=3".
                    efParmList.setText(efParmList.getText() + efPckqty.getText());
                    efParmList.setText(efParmList.getText() + "|BTO_DLV_SEQ=");
                    efParmList.setText(efParmList.getText() + efBtoDlvSeq.getText());
                    frmMain.promptMessageWParms(STS_RESERV_SPACE, efParmList.getText());
                }
            }
            try {
                rs = null;
                // The replan check and the cancel run as one piped command, so a replan in
                // progress ends it with status 11496 before the pick is cancelled, and the catch
                // block reports err11496.
                rs = session.executeDSQL(
                
					// Fail with status 11496 if the pallet
					// is going through a replan process.
					"check palletctl replan in process " +
						"where wrkref = '" +
						escapeQuotes(efWrkref.getText()) + "' " +
						" and wh_id = '" +
						escapeQuotes(display.getVariable("global.wh_id")) + "' " +
						"| " +
					"if (@is_replan_in_process = 1) " +
					"{ " +
						" set return status " +
						" where status = 11496 " +
					"} " +
					"| " +
					// check ends here
                
					"cancel pick " +
					" where wrkref = '" + escapeQuotes(efWrkref.getText()) +
					"' and cancod = '" + escapeQuotes(efCodval.getText()) + "'" +
					"  and oprcod = '" + escapeQuotes(wmdMtf.getWrkQue().getOprCod()) + "'" +
					"  and devcod = '" + escapeQuotes(display.getVariable("global.devcod")) + "'" +
					"  and snd_travel_time_flg = " + snd_travel_time_flg);
				// Reaching this point means the piped command did not throw, so success is
				// announced.
				display.beep();
				frmMain.promptMessageAnyKey(STS_PCK_CANCEL);
				
				// More picks in the cluster list: reopen this form for the next one
				if (rowCount > 1 )
				{

					// A fresh instance of this form is created and run; its onFormEntry queries
					// the list details again and loads their first row.
					AFormLogic newFrm = display.createFormLogic("TOOLS_CANCEL_PICK");   
					newFrm.run();						    			
				}
				else
				{
					frmMain.formBack();
				}    
			} 
			catch (MocaException e) {
				display.beep();
				if(e.getErrorCode() == WMDErrors.eINT_INVALID_PALLETCTL_REPLAN_STATUS)
					frmMain.promptMessageAnyKey("err11496");
				else
				frmMain.promptMessageAnyKey(ERR_CAN_PICK);
				frmMain.formBack();
			}
            // The framework's own exit is refused; every path above leaves through formBack or the
            // new form instance instead.
            return false;	//	Do not allow the exit.
        }
    }
    /**
     * Doubles each single quote so a value can sit inside a quoted literal in a command, e.g. A'B
     * becomes A''B; null is returned as null, and string concatenation then writes it as the text
     * null.
     */
    private static String escapeQuotes(String value)
    {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Records the pick's location as the device's current location, using the warehouse and device
     * captured in the constructor; an empty location skips the update.
     */
    private void updateWrkzonForDevice(
			String srcLoc
			)
			throws Exception
	{
			MocaResults
			rs = null;
			int
			retStatus = 0;   
			// Update the device's current location

			if ( srcLoc.length() > 0 )
			{
				// Errors from the device update are caught and ignored, so they do not stop form
				// entry.
				try
				{
						session.executeDSQL(
								" change rf device " +
								"   where devcod = '" + escapeQuotes(devCode) + "'" +
								"     and curstoloc = '" + escapeQuotes(srcLoc) + "'" +
								"     and wh_id = '" + escapeQuotes(whId) + "'");
				}   
				catch(MocaException e)
				{
		
				}
			}
			
	}




} // end class ToolsCancelPick
