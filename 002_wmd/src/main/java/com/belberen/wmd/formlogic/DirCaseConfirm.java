/*
 * Shows the subload number of the current work request next to an acknowledge field, and routes
 * the operator onward when the form is entered. The constructor builds the form, its single
 * segment and fields, replaces the cancel command with a hidden back command and registers a
 * timeout timer. run enables that timer only while frmMain.interact() is running. On entry,
 * DirCaseConfirmActions resets the current load to "1", runs "get rf work subload number" for the
 * request number of wmdMtf's work queue and copies the results into the form. It then checks in
 * turn for a lookup error, an empty subload, a complete flag and auto-acknowledge, and starts
 * ERROR_LOGOUT, LOOK_WORK, COMPLETE_WORK or ASSIGN_WORK for each. On exit it logs the labor
 * procedure for the carton pick, then runs ASSIGN_WORK.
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
import com.belberen.mtf.foundation.presentation.IStaticText;
import com.belberen.mtf.foundation.presentation.ITimerAction;
import com.belberen.mtf.foundation.presentation.IWidgetActionValidator;
import com.belberen.wmd.mtfutil.CWmdMtfUtil;

//********************************************************************
//  class DirCaseConfirm                                                                  
//********************************************************************
/**
=head1 DESCRIPTION

Confirm to Acknowledge Pick on Cartonization

=cut
**/
public class DirCaseConfirm extends AFormLogic
{
//  Interface Constants...
    
    public IWidgetActionValidator actDirCaseConfirm;
    /**
     * Only segment of the form; every field and the static text below are created in it.
     */
    public IFormSegment segDef;
    private IStaticText labLabel3;
    /**
     * Only entry field the operator can type in; it is enabled but not required, so the form can
     * be left without entering a value.
     */
    public IEntryField efAckflg;
    /**
     * Hidden holder for the "cmpflg" column of the subload lookup; when CMtfUtil.verify of its
     * text against "1" returns 1, onFormEntry runs COMPLETE_WORK.
     */
    public IEntryField efCmpflg;
    /**
     * Read-only display of the "subnum" column; an empty value after the lookup sends the operator
     * to LOOK_WORK, and its text is copied to CASE_CONFIRM.subnum.
     */
    public IEntryField efSubnum;
    /**
     * Stands in for the unbound cancel command and is reached only through the back key.
     */
    public ICommand cmdFkeyBack;
    /**
     * Timeout policy, enabled and disabled by run around the interaction.
     */
    public ITimerAction timerForm;

    //******************************************************************                                  
    //  Data Members...
    //******************************************************************
    public CWmdMtfUtil wmdMtf = (CWmdMtfUtil)session.getGlobalObjMap().get("WMDMTF");
    
    /**
     * One message key serves two purposes: it is the prompt shown on a failed subload lookup and
     * the errstr handed to ERROR_LOGOUT.
     */
    public static final String ERR_GET_WRK_SUB = "errGetWorkSubloadNumber";
    

    //******************************************************************                                  
    //  public DirCaseConfirm(IDisplay)                                                                  
    //******************************************************************
    /**
     * =head2 DirCaseConfirm(IDisplay)
     * 
     * =over
     * 
     * This constructor finishes the creation of the widgets on the frm_obj.
     * 
     * =back
     **/
    public DirCaseConfirm(IDisplay _display) throws Exception
    {
        super(_display);
        
        // The form name matches the value later stored in INIT_POLICIES.prvfrm, so a following
        // form can find its way back here.
        frmMain = display.createForm("DIR_CASE_CONFIRM");
        // The action adapter holds onFormEntry and onFormExit; registering it on frmMain links
        // those handlers to this form.
        actDirCaseConfirm = new DirCaseConfirmActions();
        frmMain.addWidgetAction(actDirCaseConfirm);

        //******************************************************************                                  
        //  Create all of the segments and build the normal segment...
        //******************************************************************
        segDef = frmMain.createSegment("segDef", false);

        //******************************************************************
        //  Create all of the fields in this form...
        //******************************************************************
        efCmpflg=segDef.createEntryField("cmpflg");
        // cmpflg only carries lookup data, so it is kept hidden.
        efCmpflg.setVisible(false);
        frmMain.setTitle("ttlDirCaseConfirm");
        // subnum is disabled, so the operator can read the subload number but not change it.
        efSubnum=segDef.createEntryField("subnum", "Label2");
        efSubnum.setEnabled(false);
        efSubnum.setVisible(true);
        efSubnum.setEntryRequired(false);
        // Label3 is a fixed text between the subload display and the acknowledge field.
        labLabel3 = segDef.createStaticText("Label3");
        efAckflg=segDef.createEntryField("ackflg");
        efAckflg.setEnabled(true);
        efAckflg.setVisible(true);
        efAckflg.setEntryRequired(false);

        //******************************************************************
        // Unbind the frmMain Cancel Command and bind a hidden back command...
        //******************************************************************                            
        frmMain.unbind(frmMain.getCancelCommand());
        // The back command replaces the cancel command unbound just above. It is hidden and bound
        // to VK_FKEY_BACK, so that key leads to the undirected mode form rather than cancelling.
        cmdFkeyBack = new FkeyBackCommand();
        cmdFkeyBack.setVisible(false);
        frmMain.bind(cmdFkeyBack);
        cmdFkeyBack.bind(MtfConstants.VK_FKEY_BACK);

        //******************************************************************
        //  Set any MTF Policies...
        //******************************************************************
        timerForm = new FormTimerActions(300, true);
        // The 300 seconds set here are only a starting value, because onFormEntry overwrites the
        // duration from INIT_POLICIES.timerlength each time the form is entered.
        frmMain.addTimerAction(timerForm);
        
    }
 
    //******************************************************************                                  
    //  public void run                                                                  
    //******************************************************************
    /**
     * =head2 run
     * 
     * =over
     * 
     * This method processes the logic for this form.
     * 
     * =back
     **/
    @Override
    public void run()
        throws XInvalidState, XInvalidRequest, XInvalidArg, XFailedRequest,
               XFormAlreadyOnStack
    {
        //  Start timeout policy...
        timerForm.setEnabled(true);

        //  Run the form...
        frmMain.interact();
            
        //  Disable timeout policy...
        timerForm.setEnabled(false);
    }
    
    
    //******************************************************************                     
    //  private class FkeyBackCommand extends ACommand                         
    //******************************************************************
    private class FkeyBackCommand extends ACommand
    {
        //**************************************************************
        //  private class FkeyBackCommand.constructor
        //**************************************************************
        private static final long serialVersionUID = 0L;
        
        public FkeyBackCommand()
        {
            // Passes the command name, a text key, the label key "lblFkeyBack" and a key character
            // to ACommand.
            super("cmdFkeyBack", "FkeyBack", "lblFkeyBack", '1');
        }
        
        //****************************************************************************
        //  private class FkeyBackCommand.execute
        //****************************************************************************
        @Override
        public void execute(IContainer _container)
            throws NullPointerException, ClassNotFoundException,
                   XFormAlreadyOnStack, XInvalidState, XInvalidRequest,
                   XInvalidArg, XFailedRequest, MocaException
        {
            AFormLogic newFrm = null;

            // Clears both the field and the CASE_CONFIRM.subnum variable stored by onFormEntry, so
            // the subload does not linger once the operator leaves for CHANGE_MODE_UNDIR.
            efSubnum.clear();
            display.clearField("CASE_CONFIRM.subnum");
            newFrm = display.createFormLogic("CHANGE_MODE_UNDIR");
            newFrm.run();
        }
    }  
 

    //******************************************************************                     
    //  private class FormTimerActions extends ATimerAction                         
    //******************************************************************                     
    private class FormTimerActions extends ATimerAction
    {
        // *************************************************************
        // private class FormTimerActions.constructor
        // *************************************************************
        public FormTimerActions(int durSec, boolean actFlg)
        {
            // *********************************************************
            // Set the time out value and turn the timer policy on...
            // *********************************************************
            super(durSec, actFlg);
        }

        // *************************************************************
        //  private class FormTimerActions.onTimer
        // *************************************************************
        public void onTimer(IForm _frm) throws Exception
        {
            //  Create local variables...
            AFormLogic newFrm = null;
            
            //  Create and run a new form...
            newFrm = display.createFormLogic("TIMED_OUT");
            // Runs when the timer expires while the form is waiting for input.
            newFrm.run();
        }
    }
    
    //Holds the widget action methods for this form
    private class DirCaseConfirmActions extends CWidgetActionAdapter
    {
        //**************************************************************
        //  private class DirCaseConfirmActions.onFormEntry
        //**************************************************************
        public boolean onFormEntry(IForm _frm)
            throws Exception
        {
            //***********************************************************
            //  Define local variables...
            //***********************************************************
            AFormLogic newFrm = null;
            // Starts from the session's global results, but the try block below replaces the value
            // before it is read.
            MocaResults rs = session.getGlobalMocaResults();
     
            int retStatus = 0;
            
            //***********************************************************
            //  Clear the form before processing...
            //***********************************************************
            frmMain.clearForm();
            
            //***********************************************************
            //  Set the timeout from the timer length policy...
            //***********************************************************
            timerForm.
                setTimerDuration(Integer.parseInt(display.
                     getVariable("INIT_POLICIES.timerlength")));
                
            //Reset the current load
            wmdMtf.setCurLod("1");
            
            // rs and retStatus are reset before the call. If executeDSQL throws, rs stays null and
            // retStatus holds the MocaException code, so both checks below see the failure.
            try
            {
                rs = null;
                retStatus = 0;
                // The request number is put inside a quoted literal through escapeQuotes; for
                // example, AB'1 is sent as AB''1.
                rs = session.executeDSQL(
                    "get rf work subload number into :subnum, :cmpflg where reqnum = '" + 
                    escapeQuotes(wmdMtf.getWrkQue().getReqNum()) + "'");
            }
            catch(MocaException e)
            {
                // Any nonzero code from the exception leads to the beep, the prompt and
                // ERROR_LOGOUT below.
                retStatus = e.getErrorCode();
            }
            //***********************************************************
            //  If the moca command succeeded...
            //***********************************************************
            if((rs != null) && (retStatus == 0))
            {

                //*******************************************************
                //  Copy the data from the results stack to the form
                //*******************************************************
                retStatus = CMtfUtil.getResults(display);        
                // Reloaded after getResults has copied the lookup columns into subnum and cmpflg.
                rs = session.getGlobalMocaResults();
            }

            //***********************************************************
            //  If the moca command errored...
            //***********************************************************
            if(retStatus != 0)
            {
                //*******************************************************
                //  Beep to notify the operator of the error...
                //*******************************************************
                display.beep();

                //*******************************************************
                //  Display the error message...
                //*******************************************************
                frmMain.promptMessageAnyKey(ERR_GET_WRK_SUB);
     
                //*******************************************************
                //  Log the user out...
                //*******************************************************
                display.setVariable("ERROR_LOGOUT.errstr",
                    ERR_GET_WRK_SUB);
                    // ERROR_LOGOUT gets its message through the ERROR_LOGOUT.errstr variable set
                    // just above.
                    newFrm = display.createFormLogic("ERROR_LOGOUT");
                    newFrm.run();
            }

           
            //***********************************************************
            //  If there are no subload details left....
            //***********************************************************
            if (CMtfUtil.length(efSubnum) == 0)    // Look for more work
            {
                // Both navigation variables are cleared before LOOK_WORK, so no previous or next
                // form is carried over from this request.
                display.clearField("INIT_POLICIES.prvfrm");
                display.clearField("INIT_POLICIES.nxtfrm");
                newFrm = display.createFormLogic("LOOK_WORK");
                newFrm.run();

            }
            

            //***********************************************************
            //  If the subload is complete...
            //  Go finish the work
            //***********************************************************
            if(CMtfUtil.verify(efCmpflg.getText(), "1") == 1)
            {
                // The subload is flagged complete, so the operator is sent to finish the work.
                newFrm = display.createFormLogic("COMPLETE_WORK");
                newFrm.run();
            }
            
            //***********************************************************
            //  Set the previous form so we can get back here...
            //***********************************************************
            display.setVariable("CASE_CONFIRM.subnum", efSubnum.getText());
            // Marks this form as the previous form, and the line above saves the shown subload
            // under CASE_CONFIRM.subnum, which the back command clears.
            display.setVariable("INIT_POLICIES.prvfrm", "DIR_CASE_CONFIRM");
            
            //***********************************************************
            //  If the acknowledge work is set to Y, move to
            //  the verify next assignment
            //***********************************************************
            if(CMtfUtil.verify(display.getVariable("global.auto_acknowledge"),
                              "Y") == 1)
            {
                // With auto-acknowledge on, the form moves straight to ASSIGN_WORK without waiting
                // for anything in ackflg.
                newFrm = display.createFormLogic("ASSIGN_WORK");
                newFrm.run();
     
            }
            // Always returns true once every check above has run.
            return (true);

        }
   
        //**************************************************************
        //  private class DirCaseConfirmActions.onFormExit                                   
        //**************************************************************
        public boolean onFormExit(IForm _frm) throws Exception
        {
            //***********************************************************
            //  Create local variables...
            //***********************************************************
            AFormLogic newFrm = null;
            // Log the labor management procedure for the carton pick
            try
            {
                // Called with true, and the failure case is handled here. A MocaException is not
                // rethrown: it beeps and shows the error, and the exit still goes on to
                // ASSIGN_WORK.
                wmdMtf.logLmProcedureForCartonPick(display, true);
            }
            catch(MocaException exception)
            {
                display.beep();
                frmMain.displayErrorMessage(exception);
            }

            // Every exit from this form leads to ASSIGN_WORK, whether the labor log succeeded or
            // not.
            newFrm = display.createFormLogic("ASSIGN_WORK");
            newFrm.run();

            // Unlike onFormEntry, the exit handler always returns false.
            return(false);
        }
    }

    // Doubles single quotes so a value stays inside its quoted literal
    private static String escapeQuotes(String value)
    {
        // A null value is returned as null. Otherwise each single quote is doubled, so "a'b"
        // becomes "a''b" and the value cannot end the surrounding quoted literal early.
        return (value == null) ? null : value.replace("'", "''");
    }
}
