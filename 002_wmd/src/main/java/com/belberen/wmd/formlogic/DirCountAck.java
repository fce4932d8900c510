/*
 * Shows the area code of the current count work's source location next to an acknowledge field,
 * and routes the operator onward when the form is entered. The constructor builds hidden pckcod
 * and cntgrp fields, a read-only arecod field and an editable ackflg field. It replaces the cancel
 * command with hidden back and deposit commands, registers a timeout timer, and captures the
 * warehouse id and device code for the deposit command. On entry, DirCountAckActions joins the
 * work queue row to its location, area, count work and count type to fill the fields and pick one
 * of two title keys. It sends a failed lookup to COMPLETE_WORK and auto-acknowledge to
 * ASSIGN_WORK, then looks up the localized title through "get rdt mls catalog". The deposit key
 * sends "process work nack" and opens LOAD_SPLIT_DISPLAY with variables pointing back here; every
 * exit runs ASSIGN_WORK.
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
import com.belberen.wmd.WMDConstants;
import com.belberen.wmd.mtfutil.CWmdMtfUtil;

import org.apache.log4j.Logger;

//********************************************************************
//  class DirCountAck                                                                  
//********************************************************************
/**
B<Description>

Acknowledge Directed Count Work

=cut
**/
public class DirCountAck extends AFormLogic
{
//  Interface Constants...
    private IWidgetActionValidator actDirCountAck;
    /**
     * Only segment of the form, holding every field and the static text.
     */
    private IFormSegment segDef;
    public IStaticText labLabel3;
    private IEntryField efAckflg;
    /**
     * Read-only display of the source location's area code, filled from locmst.arecod.
     */
    private IEntryField efArecod;
    /**
     * Hidden holder of the count group from cntwrk.cntgrp, which the lookup also uses as a join
     * key against wrkque.cntgrp.
     */
    private IEntryField efCntgrp;
    /**
     * Hidden holder of the area's pick code from aremst.pckcod.
     */
    private IEntryField efPckcod;
    private ICommand cmdFkeyBack;
    /**
     * Hidden command bound to WMDConstants.VK_FKEY_DEPOSIT, which rejects the current work and
     * leads to the load split display.
     */
    private ICommand cmdFkeyDeposit;
    private ITimerAction timerForm;

    //******************************************************************
    //  Data Members...
    //******************************************************************
    private CWmdMtfUtil wmdMtf = (CWmdMtfUtil)session.getGlobalObjMap().get("WMDMTF");
    /**
     * Read once in the constructor and used only by FkeyDepositCommand; onFormEntry reads its own
     * local copy of global.wh_id.
     */
    private String whId;
    /**
     * Device code captured at construction and passed to "process work nack".
     */
    private String devCode;

    //******************************************************************                                  
    //  public DirCountAck(IDisplay)                                                                  
    //******************************************************************
    /**
        B<Description>
        
        This constructor builds the form and its widgets.

        B<Parameters>

            IDisplay theDisplay [IN] - handle of MTF display

    =cut
    **/
    public DirCountAck(IDisplay theDisplay)
        throws Exception
    {
        super(theDisplay);

        // Same form name that onFormEntry stores in INIT_POLICIES.prvfrm and the deposit command
        // stores in LOAD_SPLIT_DISPLAY.prvfrm.
        frmMain = display.createForm("DIR_COUNT_ACK");
        actDirCountAck = new DirCountAckActions();
        frmMain.addWidgetAction(actDirCountAck);

        /**************************************************************                                  
         *  Create all of the segments and build the normal segment...
         *************************************************************/
        segDef = frmMain.createSegment("segDef", false);

        /**************************************************************                                  
         *  Create all of the fields in this form...
         *************************************************************/
        efPckcod=segDef.createEntryField("pckcod");
        // pckcod and cntgrp only carry lookup data, so both are hidden.
        efPckcod.setVisible(false);
        efCntgrp=segDef.createEntryField("cntgrp");
        efCntgrp.setVisible(false);
        frmMain.setTitle("ttlDirCountAck");
        // arecod is disabled, so the operator sees the area code but cannot change it.
        efArecod=segDef.createEntryField("arecod", "Label2");
        efArecod.setEnabled(false);
        efArecod.setVisible(true);
        efArecod.setEntryRequired(false);
        labLabel3 = segDef.createStaticText("Label3");
        // ackflg is enabled but not required, so the operator can leave it blank.
        efAckflg=segDef.createEntryField("ackflg");
        efAckflg.setEnabled(true);
        efAckflg.setVisible(true);
        efAckflg.setEntryRequired(false);

        /**************************************************************
         * Unbind the frmMain Cancel Command and bind hidden commands...
         *************************************************************/
        frmMain.unbind(frmMain.getCancelCommand());
        // Back command bound to VK_FKEY_BACK in place of the unbound cancel command; it runs
        // CHANGE_MODE_UNDIR.
        cmdFkeyBack=new FkeyBackCommand();
        cmdFkeyBack.setVisible(false);
        frmMain.bind(cmdFkeyBack);
        cmdFkeyBack.bind(MtfConstants.VK_FKEY_BACK);
        // The deposit command follows the same pattern as the back command: it is hidden, bound to
        // the form and then tied to its key.
        cmdFkeyDeposit = new FkeyDepositCommand();
        cmdFkeyDeposit.setVisible(false);
        frmMain.bind(cmdFkeyDeposit);
        cmdFkeyDeposit.bind(WMDConstants.VK_FKEY_DEPOSIT);
        //  Set any MTF Policies...
        timerForm = new FormTimerActions(300, true);
        // 300 seconds is replaced on every entry by INIT_POLICIES.timerlength.
        frmMain.addTimerAction(timerForm);
        // Both values are read at construction time, so later changes to global.wh_id or
        // global.devcod do not reach the deposit command.
        whId = display.getVariable("global.wh_id");
        devCode = display.getVariable("global.devcod");
    }
        
    //******************************************************************                                  
    //  public void run                                                                  
    //******************************************************************
    /**
        B<Description>
        
        This method processes the logic for this form.

    =cut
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
        public void execute(IContainer theContainer)
            throws NullPointerException, ClassNotFoundException,
                   XFormAlreadyOnStack, XInvalidState, XInvalidRequest,
                   XInvalidArg, XFailedRequest, MocaException
        {
            AFormLogic newFrm = null;
            // The back key leaves counting for the undirected mode form with no further state
            // change.
            newFrm = display.createFormLogic("CHANGE_MODE_UNDIR");
            newFrm.run();
        }
    }


    //******************************************************************                     
    //  private class FkeyDepositCommand extends ACommand
    //******************************************************************
    private class FkeyDepositCommand extends ACommand
    {
        //**************************************************************
        //  private class FkeyDepositCommand.constructor
        //**************************************************************
        private static final long serialVersionUID = 0L;

        public FkeyDepositCommand()
        {
            // Same argument pattern as the back command, with its own name, label key and key
            // character.
            super("cmdFkeyDeposit", "FkeyDeposit", "lblFkeyDeposit", '6');
        }

        //**************************************************************
        //  private class FkeyDepositCommand.execute
        //**************************************************************
        @Override
        public void execute(IContainer container)
            throws NullPointerException, ClassNotFoundException,
                   XFormAlreadyOnStack, XInvalidState, XInvalidRequest,
                   XInvalidArg, XFailedRequest, MocaException
        {
            try
            {
                // Rejects the work for this device and warehouse. Any MocaException is caught and
                // ignored, so the variables below are set and LOAD_SPLIT_DISPLAY opens whether or
                // not the command succeeded.
                session.executeCommand("process work nack " + "  where devcod = '" +
                                       escapeQuotes(devCode) + "'" + "    and wh_id = '" + escapeQuotes(whId) + "'"
                );
            }
            catch (MocaException mx) { }

            // After the deposit flow, the previous form becomes LOOK_WORK. LOAD_SPLIT_DISPLAY is
            // told it is an initial run and that it was reached from DIR_COUNT_ACK.
            display.setVariable("INIT_POLICIES.prvfrm", "LOOK_WORK");
            display.setVariable("LOAD_SPLIT_DISPLAY.InitialRun", "1");
            display.setVariable("LOAD_SPLIT_DISPLAY.prvfrm", "DIR_COUNT_ACK");

            // Created and run only after all three variables above are set.
            AFormLogic newFrm = display.createFormLogic("LOAD_SPLIT_DISPLAY");
            newFrm.run();
        }
    }
    //******************************************************************                     
    //  private class FormTimerActions extends ATimerAction                         
    //******************************************************************                     
    private class FormTimerActions extends ATimerAction
    {
        //**************************************************************
        //  private class FormTimerActions.constructor
        //**************************************************************
        public FormTimerActions(int durSec, boolean actFlg)
        {
            /**************************************************************
             * Set the time out value and turn the timer policy on...
             *************************************************************/
            super(durSec, actFlg);
        }

        //**************************************************************
        //  private class FormTimerActions.onTimer
        //**************************************************************
        public void onTimer(IForm theForm)
            throws Exception
        {
            //  Create local variables...
            AFormLogic newFrm = null;
            
            //  Create and run a new form...
            newFrm = display.createFormLogic("TIMED_OUT");
            // Runs when the timer expires while the form is waiting for input.
            newFrm.run();
        }
    }
    
    /**
     * Holds the actions for the count ack form
     *
     */
    private class DirCountAckActions extends CWidgetActionAdapter
    {
        //**************************************************************
        //  private class DirCountAckActions.onFormEntry
        //**************************************************************
        public boolean onFormEntry(IForm theForm)
            throws Exception
        {
            /**************************************************************
             *  Define local variables...
             *************************************************************/
            AFormLogic newFrm = null;
            // Starts from the session's global results, but the try block replaces the value
            // before it is read.
            MocaResults rs = session.getGlobalMocaResults();
            int retStatus = 0;
            boolean retVal = true;
            // Stays empty if the lookup throws. The title lookup below then still runs with an
            // empty key, but its result is read only when retStatus is 0.
            String title = "";
            
            /**************************************************************
             *  Clear the form before processing...
             *************************************************************/
            frmMain.clearForm();
            
            /**************************************************************
             *  Set the timeout from the timer length policy...
             *************************************************************/
            timerForm.setTimerDuration(
                Integer.parseInt(display.getVariable(
                     "INIT_POLICIES.timerlength")));
                
            /**************************************************************
             *  Look up the area, pick code and count group of the
             *  work request's source location.
             *************************************************************/
            try
            {
                // rs and retStatus are reset so that a throw from executeDSQL leaves rs null and
                // the error code in retStatus.
                rs = null;
                retStatus = 0;
                // Local copy that hides the whId field; it is read fresh on every entry.
                String whId = display.getVariable("global.wh_id");
                String reqNum = wmdMtf.getWrkQue().getReqNum();
                // Joins the work queue row with the given request number to its source location
                // (locmst by srcloc and wh_id), the location's area (aremst by arecod and wh_id),
                // the count work (cntwrk by srcloc, wh_id and cntgrp) and that work's count type
                // (cnttyp by cnttyp). It returns the area, pick code, count group, the work's
                // operation code and the count type's LPN count operation code.
                rs = session.executeDSQL(
                    "[select locmst.arecod," +
                    "                           aremst.pckcod," +
                    "                           cntwrk.cntgrp," +
                    "                           wrkque.oprcod," +
                    "                           cnttyp.lpncnt_oprcod " +
                    "               from aremst, " +
                    "                                 locmst, " + 
                    "                                 cntwrk, " +
                    "                                 wrkque, " +
                    "                                 cnttyp " + 
                    "                            where wrkque.reqnum = '" +
                    escapeQuotes(reqNum) + "' " +  
                    "\t   and locmst.wh_id  = '" + escapeQuotes(whId) + "' " + 
                    "    and locmst.stoloc = wrkque.srcloc    " + 
                    "    and locmst.wh_id  = wrkque.wh_id     " + 
                    "    and locmst.arecod = aremst.arecod    " + 
                    "    and locmst.wh_id  = aremst.wh_id     " + 
                    "    and cntwrk.stoloc = wrkque.srcloc    " + 
                    "    and cntwrk.wh_id  = wrkque.wh_id     " + 
                    "    and cntwrk.cntgrp = wrkque.cntgrp    " + 
                    "    and cnttyp.cnttyp = cntwrk.cnttyp]");
                
                /**************************************************************
                 *  Update the form...
                 *************************************************************/
               //Set the work area and picking code ***************
               rs.next();
               // Fills the three fields from the first row returned.
               efArecod.setText(rs.getString("arecod"));
               efPckcod.setText(rs.getString("pckcod"));
               efCntgrp.setText(rs.getString("cntgrp"));
               // Chooses the LPN title only when the count type has a non-null lpncnt_oprcod that
               // equals the work queue's oprcod. A null or different code gives the plain count
               // title.
               if (!rs.isNull("lpncnt_oprcod") &&
                   rs.getString("lpncnt_oprcod").equals(rs.getString("oprcod")))
               {
                   title="ttlDirLPNCountAck";
               }
               else
               {
                   title="ttlDirCountAck";
               }
            }
            catch(MocaException e)
            {
                // A nonzero code here routes to COMPLETE_WORK below and also blocks the title
                // lookup result from being used.
                retStatus = e.getErrorCode();
            }
            
            /**************************************************************
             *  If the moca command succeeded...
             *************************************************************/
            if((rs != null) && (retStatus == 0))
            {
                /**************************************************************
                 *  Copy the data from the results stack to the form
                 *************************************************************/
                retStatus = CMtfUtil.getResults(display);        
                // Reloaded after getResults has copied the result columns into the form.
                rs = session.getGlobalMocaResults();
            }
            
            /**************************************************************
             *  If the lookup failed, go complete the work.
             *************************************************************/
            if (retStatus != 0)
            {
                // A failed lookup here leads to COMPLETE_WORK, unlike DirCaseConfirm, which logs
                // the user out.
                newFrm = display.createFormLogic("COMPLETE_WORK");
                newFrm.run();
            }
        
            /**************************************************************
             *  Set the previous form so we can get back here...
             *************************************************************/
            display.setVariable("INIT_POLICIES.prvfrm","DIR_COUNT_ACK");
            // "Y".equals tolerates a missing variable, so a null value simply means no
            // auto-acknowledge.
            String autoAck = display.getVariable("global.auto_acknowledge");
            if("Y".equals(autoAck))
            {
                // Traces the auto-acknowledge branch before jumping to ASSIGN_WORK.
                LOG.trace("auto ack is enabled, form flow to ASSIGN_WORK");
                newFrm = display.createFormLogic("ASSIGN_WORK");
                newFrm.run();
            }
            /**************************************************************
             *  Look up the localized title text for the count type.
             *************************************************************/
            try
            {
                // Reset so that a failed catalog lookup leaves rs null, which the check below
                // relies on, since the exception itself is ignored.
                rs = null;
                // The title key chosen above becomes the mls_id. ADDON_ID goes through
                // String.valueOf, so a missing value is sent as the text "null".
                rs = session.executeDSQL("get rdt mls catalog " + 
                                         " where mls_id = ['" + title + "']" + 
                                         "  and prod_id = 'LES' " + 
                                         "  and addon_id =  '" + 
                              escapeQuotes(String.valueOf(display.getSession().getGlobalVar("ADDON_ID"))) + "'" + 
                                         "  and locale_id =  '" + 
                              escapeQuotes(display.getVariable("global.locale_id")) + "' " + 
                                         "  and appl_id = 'LES' " + 
                                         "  and frm_id = 'LES'");
            }
            catch(MocaException e)
            {
            }

            //**************************************************************
            //  If the moca command succeeded...
            //**************************************************************
            if((rs != null) && (retStatus == 0))
            {
                // The check above uses retStatus from the first lookup; a failed catalog call
                // shows up only as rs being null. The first row's mls_text becomes the form title.
                rs.next();
                theForm.setTitle(rs.getString("mls_text"));
              }

            // retVal is never changed, so entry always returns true.
            return (retVal);
        }
   
        //**************************************************************
        //  private class DirCountAckActions.onFormExit
        //**************************************************************
        public boolean onFormExit(IForm theForm)
        throws Exception
        {
            //***********************************************************
            //  Create local variables...
            //***********************************************************
            boolean retVal = false;
            AFormLogic newFrm = null;
            // Every exit from this form leads to ASSIGN_WORK.
            newFrm = display.createFormLogic("ASSIGN_WORK");
            newFrm.run();
            // The exit handler always returns false.
            return (retVal);
        }
    }

    // Doubles single quotes so a value stays inside its quoted literal
    private static String escapeQuotes(String value)
    {
        // A null value is returned as null. Otherwise each single quote is doubled, so "a'b"
        // becomes "a''b" and stays inside its quoted literal.
        return (value == null) ? null : value.replace("'", "''");
    }

    /**
     * Class logger used by the auto-acknowledge trace in onFormEntry.
     */
    private static final Logger LOG = Logger.getLogger(DirCountAck.class);
}
