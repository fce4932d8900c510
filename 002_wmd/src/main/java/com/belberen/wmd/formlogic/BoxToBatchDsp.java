/*
 * Drives a handheld screen that lists the boxes ready to batch for the current device and
 * warehouse. From this screen the operator can add a box to the pick batch, skip it, or go back to
 * cluster picking. The constructor builds the form, its hidden fields and the list, and binds
 * three commands; the form-entry action fills the list each time the form is entered. Skip and Add
 * both look up the chosen box by line number, put its carton number in the hidden boxnum field,
 * act on it, then create this same form again so the list reloads. Skipping marks the box's pick
 * work with skip_cnt 0 and this device's code; leaving for cluster picking, by Back or because no
 * boxes are listed, first clears those marks for this device in this warehouse.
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
import com.belberen.mtf.foundation.presentation.ITextSelection;
import com.belberen.mtf.foundation.presentation.IWidgetActionValidator;
import com.belberen.wmd.WMDConstants;
import com.belberen.wmd.WMDErrors;

/**
 * Form logic for the box-to-batch screen; every widget is a public field created in the
 * constructor and read by the inner action and command classes, which the constructor also
 * creates.
 */
public class BoxToBatchDsp extends AFormLogic {
    public IWidgetActionValidator actBoxToBatchDsp;
    public IFormSegment segDef;
    public IEntryField efBoxnum;
    public IEntryField efInpval;
    public IEntryField efPickIdWrkref;
    /**
     * Filled by onFormEntry from the list query, with lincnt_txt set as its return column;
     * auto-accept is on and no selection highlight is shown.
     */
    public ITextSelection efList;
    public ICommand cmdFkeyAdd;
    public ICommand cmdFkeySkip;
    public ICommand cmdFkeyBack;

//**************************
//  Main processing methods.
//**************************

    public BoxToBatchDsp(IDisplay _display) throws Exception {
        super(_display);

        frmMain = display.createForm("BOX_TO_BATCH_DSP");

        actBoxToBatchDsp = new BoxToBatchDspActions();
        frmMain.addWidgetAction(actBoxToBatchDsp);

        segDef = frmMain.createSegment("segDef", false);

        // These three hidden fields carry data between steps of the commands: the carton number
        // found by the lookup, then the translated input value and the pick work reference used by
        // Add.
        efBoxnum = segDef.createEntryField("boxnum");
        efBoxnum.setVisible(false);

        efInpval = segDef.createEntryField("inpval");
        efInpval.setVisible(false);

        efPickIdWrkref = segDef.createEntryField("pick_id_wrkref");
        efPickIdWrkref.setVisible(false);

        frmMain.setTitle("ttlBoxToBatchDsp");

        efList = segDef.createTextSelection("list");
        efList.setEnabled(true);
        efList.setVisible(true);
        efList.setCompact(false);
        efList.setShowSelection(false);
        efList.setAutoAccept(true);

        // All three commands start hidden and are bound both to the form and to a function key;
        // onFormEntry later enables Skip only.
        cmdFkeySkip = new FkeySkipCommand();
        cmdFkeySkip.setVisible(false); 
        frmMain.bind(cmdFkeySkip);
        cmdFkeySkip.bind(WMDConstants.VK_FKEY_SKIP);

        cmdFkeyAdd = new FkeyAddCommand();
        cmdFkeyAdd.setVisible(false); 
        frmMain.bind(cmdFkeyAdd);
        cmdFkeyAdd.bind(WMDConstants.VK_FKEY_ADD);

        /* The cancel command is replaced by the back fkey */
        frmMain.unbind(frmMain.getCancelCommand());
        cmdFkeyBack = new FkeyBackCommand();
        cmdFkeyBack.setVisible(false); 
        frmMain.bind(cmdFkeyBack);
        cmdFkeyBack.bind(MtfConstants.VK_FKEY_BACK);
    }
    
    /**
     * Hands control to the form; the entry action below loads the list when the form is entered.
     */
    public void run() throws XInvalidState, XInvalidRequest, XInvalidArg, 
            XFailedRequest, XFormAlreadyOnStack {
        frmMain.interact();
    }

    /* Doubles single quotes so the value stays inside its string literal */
    private static String escapeQuotes(Object value) {
        // Example: O'Brien becomes O''Brien, so the value cannot close the quoted literal it is
        // placed in. A null value becomes the text null, because String.valueOf turns null into
        // that word.
        return String.valueOf(value).replace("'", "''");
    }

//***************************
//  Widget actions definition.
//***************************

    private class BoxToBatchDspActions extends CWidgetActionAdapter {
        /**
         * Loads the boxes for this device and warehouse into the list. When the list call throws,
         * or interpretation reports eDB_NO_ROWS_AFFECTED, it sets global.retstr to -1, releases
         * this device's skip marks and runs UNDIR_CLUSTER_PICK with pckmod 1. On every path that
         * does not throw, it enables Skip and returns true.
         */
        public boolean onFormEntry(IForm _frm) throws Exception {
            AFormLogic newFrm = null;
            // rs is set to null before the query, so only a successful executeDSQL leaves it
            // non-null for the interpretation step.
            MocaResults rs = session.getGlobalMocaResults();
            int retStatus = 0;


    /******************************************
    *  Return Column / Column(s) to display
    ******************************************/
            CMtfUtil.setReturnColumn(efList,"lincnt_txt");
       
    /***************************************************************
    * Clear out the list for a new list to be populated
    ********************************************************************************/
            efList.clear();
        
    /*******************************************************************************
    * Note: 1 - Success 
    *  -1 - Do Loop for Next Box on Org Pick
    *****************************************************************************/

    /*****************************************************************************
    * This block is where viewboxes will be populated into the organizer
    ******************************************************************************/
            try
            {
                /* Execute verb to show the boxes for the appropriate device */
                rs      = null;
                retStatus = 0;
                // Device and warehouse come from display globals and are wrapped in quotes after
                // escaping; for example a wh_id of WH'1 is sent as 'WH''1'. The rows are written
                // into the list through :list.
                rs = session.executeDSQL("list rf boxes to batch " +
                                         "into :list " +
                                         "where devcod = '" + 
                                         escapeQuotes(display.getVariable("global.devcod")) +
				         "' " +
                                         "and wh_id  = '" +
                                         escapeQuotes(display.getVariable("global.wh_id" )) + "' ");
            } catch (MocaException e) {
                // The MOCA error code becomes the status and rs stays null, which sends control to
                // the else branch below.
                retStatus = e.getErrorCode();
            }
        
            // Status 0 here only means the query call returned; interpretation can still turn it
            // into the no-rows code.
            if ( retStatus == 0 )
            {
                // The status from getResults replaces retStatus. The global result set is read
                // again afterwards so later code sees the interpreted output.
                if ( rs != null && retStatus == 0 )
                {
                    /* Perform the interpretation */
                    retStatus = CMtfUtil.getResults(display);
                     /* Get the new results set */
                    rs = session.getGlobalMocaResults();
                }
            
                /* list returned the appropriate results 
                */
                display.setVariable("global.retstr","1");
                // Only the no-rows code leaves the screen here; any other non-zero status from
                // getResults skips this branch, and the method goes on with global.retstr still at
                // 1.
                if (retStatus == WMDErrors.eDB_NO_ROWS_AFFECTED)
                {
                /* List did not return any records */
                    display.setVariable("global.retstr","-1");
            
                    try
                    {
                        /* Execute verb */
                        rs      = null;
                        retStatus = 0;
                        // Clears skip_cnt and ackdevcod on every pick work row in this warehouse
                        // that this device marked as skipped (skip_cnt 0). This undoes the marks
                        // the Skip command writes. The status of this update is stored, but the
                        // move to cluster picking below happens whether it succeeded or not.
                        rs = session.executeDSQL("[update pckwrk_hdr " +
                                                 "   set skip_cnt = null ," +
                                                 "       ackdevcod =  null " + 
                                                 " where wrkref in (select wrkref " +
                                                 "                     from pckwrk_hdr " +
                                                 "                    where ackdevcod = '" + 
                                                escapeQuotes(display.getVariable("global.devcod")) + "'" +
                                                "  and wh_id = '" + 
                    escapeQuotes(display.getVariable("global.wh_id")) + "'" +
                    "  and skip_cnt = 0)]");
                    } catch (MocaException e) {
                        retStatus = e.getErrorCode();
                    }

                    // pckmod is set for the cluster pick form before it is created; the Back
                    // command does not set it.
                    display.setVariable("UNDIR_CLUSTER_PICK.pckmod","1");
                    
                    /* Run next form */
                    newFrm = display.createFormLogic("UNDIR_CLUSTER_PICK");
                    newFrm.run();
                }
            }
            else if ( retStatus != 0 )
            {
            /* List failed */
                display.setVariable("global.retstr","-1");
            
            // Reached only when the list call itself threw; it performs the same release of skip
            // marks and the same move to UNDIR_CLUSTER_PICK as the no-rows case.
            try
            {
                /* Execute verb */
                rs      = null;
                retStatus = 0;
                rs = session.executeDSQL("[update pckwrk_hdr " +
                                         "   set skip_cnt = null ," +
                                         "       ackdevcod =  null " + 
                                         " where wrkref in (select wrkref " +
                                         "                     from pckwrk_hdr " +
                                         "                    where ackdevcod = '" + 
                                        escapeQuotes(display.getVariable("global.devcod")) + "'" +
                                        "                      and wh_id     = '" +
                                        escapeQuotes(display.getVariable("global.wh_id")) + "'" +
                                        "                      and skip_cnt = 0)]");
            } catch (MocaException e) {
                retStatus = e.getErrorCode();
            }
                display.setVariable("UNDIR_CLUSTER_PICK.pckmod","1");
            
                /* Run next form */
                newFrm = display.createFormLogic("UNDIR_CLUSTER_PICK");
                newFrm.run();
            }
            // Skip is the only command switched on here; Add and Back keep the hidden state the
            // constructor gave them.
            cmdFkeySkip.setEnabled(true);
            return true;
        }

//*************************************************
// Triggered after the form is done running.
//*************************************************
        public boolean onFormExit(IForm _frm) throws Exception {
            // Does no clean-up when the form is left and returns false.
            return false;
        }
    }

//****************************************************************************
// Fkey command definitions
//****************************************************************************   


    private class FkeySkipCommand extends ACommand {
        private static final long serialVersionUID = 0L;

        public FkeySkipCommand() {
            super("cmdFkeySkip", "FkeySkip", "lblFkeySkip", '4');
        }

        /**
         * Looks up the box on the line given by global.retstr and marks its pick work as skipped
         * by this device. It then creates this form again so the list reloads. A failed mark shows
         * errInvalidCarton first, but the reload still happens.
         */
        public void execute(IContainer _container) throws
                XFormAlreadyOnStack, NullPointerException, ClassNotFoundException,
                XInvalidState, XInvalidRequest, XInvalidArg, XFailedRequest,
                MocaException {

            AFormLogic newFrm = null;
            MocaResults rs = session.getGlobalMocaResults();
            int retStatus = 0;

    
            /************************************************************************
            ** SKIP - Goes back to the organizer
            *************************************************************************/    
            
            /***********************************************************************
            * Make sure an entry (or a select record from the organizer is filled in
            ************************************************************************/
            if (CMtfUtil.length(Integer.toString(efList.getSelectedIndex())) == 0)
                    CMtfUtil.reenter(frmMain.getIdentifier());
    

    
                try
                {
                    /* Execute verb to get the selected box for the appropriate device */
                    rs      = null;
                    retStatus = 0;
                    rs = session.executeDSQL("list rf boxes to batch " +
                                             "where lincnt = " + 
                                             display.getVariable("global.retstr") + " " +
                                             "and devcod = '" + 
                                             escapeQuotes(display.getVariable("global.devcod")) + "' " +
                                             "and wh_id  = '" +
                                             escapeQuotes(display.getVariable("global.wh_id" )) + "'");
                } catch (MocaException e) {
                    retStatus = e.getErrorCode();
                }
        
                // Same interpretation step as in onFormEntry: the status from getResults replaces
                // retStatus, and the global results are read again.
                if ( rs != null && retStatus == 0 ) 
                {
                /* Perform the interpretation */
                    retStatus = CMtfUtil.getResults(display);
                    /* Get the new results set */
                    rs = session.getGlobalMocaResults();
                }
            
                // If the lookup or interpretation failed, efBoxnum keeps whatever it held before,
                // and the update below matches on that older value.
                if (retStatus == 0)
                {
		    // The carton number is taken from the list column of the interpreted result.
		    efBoxnum.setText(CMtfUtil.getValue(rs, "list"));
                }    
        
            /* Mark the box as skipped by this device */
            try
            {
                /* Execute verb */
                rs      = null;
                retStatus = 0;
                // Sets skip_cnt to 0 and ackdevcod to this device on the rows whose ctnnum is the
                // box number. These are exactly the values the release updates in onFormEntry and
                // Back search for.
                rs = session.executeDSQL("[update pckwrk_hdr " +
                                         "   set skip_cnt = 0 ," +
                                         "       ackdevcod = '" + escapeQuotes(display.getVariable("global.devcod")) + "'" +
                                         "  where ctnnum = '" + escapeQuotes(efBoxnum.getText()) + "' ]");
            } catch (MocaException e) {
                retStatus = e.getErrorCode();
            }
        
                /* invalid container code */
                if (retStatus != 0)
                {
                    // Shown for any failure of the update; the method does not return here, so the
                    // reload below still runs.
                    frmMain.promptMessageAnyKey("errInvalidCarton");
                    
                }
                    
                // A new BOX_TO_BATCH_DSP runs onFormEntry again. That rebuilds the list or, once
                // no boxes remain, moves on to cluster picking.
                newFrm = display.createFormLogic("BOX_TO_BATCH_DSP");
                newFrm.run();            

                
        }
    }
   
/************ Add ***************************/
    private class FkeyAddCommand extends ACommand {
        private static final long serialVersionUID = 0L;

    
        public FkeyAddCommand() {
            super("cmdFkeyAdd", "FkeyAdd", "lblFkeyAdd", '3');
        }

        /**
         * Looks up the chosen box, translates its carton number into a pick identifier and assigns
         * the user to that pick. On success it leaves the box number and a localized
         * added-to-batch text for UNDIR_CLUSTER_PICK, then reloads this form.
         */
        public void execute(IContainer _container) throws  
                XFormAlreadyOnStack, NullPointerException, ClassNotFoundException, 
                XInvalidState, XInvalidRequest, XInvalidArg, XFailedRequest, 
                MocaException {            
    
            AFormLogic newFrm = null;
            MocaResults rs = session.getGlobalMocaResults();
            int retStatus = 0;

    
            /***********************************************************************
            * ADD - this function will add the currently selected carton to the 
            *    current batch that is being picked.
            ************************************************************************/

    
        /*****************************************************************
        * Make sure an entry (or a select record from the organizer is filled in
        *****************************************************************************/
            if (CMtfUtil.length(Integer.toString(efList.getSelectedIndex())) == 0)
                    CMtfUtil.reenter(frmMain.getIdentifier());

                try
                {
                    /* Execute verb to get the selected box for the appropriate device */
                    rs      = null;
                    retStatus = 0;
                    // The same line-number lookup as Skip, using global.retstr as lincnt.
                    rs = session.executeDSQL("list rf boxes to batch " +
                                             "where lincnt = " + 
                                             display.getVariable("global.retstr") + " " +
                                             "and devcod = '" + 
                                             escapeQuotes(display.getVariable("global.devcod")) + "' " +
                                             "and wh_id  = '" +
                                             escapeQuotes(display.getVariable("global.wh_id" )) + "'");
                } catch (MocaException e) {
                    retStatus = e.getErrorCode();
                }
        
                if ( rs != null && retStatus == 0 ) 
                {
                    /* Perform the interpretation */
                    retStatus = CMtfUtil.getResults(display);
                    /* Get the new results set */
                      rs = session.getGlobalMocaResults();
                }
            
                // Only a fully successful lookup replaces efBoxnum; otherwise the later steps use
                // its earlier text.
                if (retStatus == 0)
                {
                    /* Retrieve Results Returned */
		    efBoxnum.setText(CMtfUtil.getValue(rs, "list"));
                }    

        
            try
            {
                /* Execute verb */
                rs      = null;
                retStatus = 0;
                // Translates the carton number held in efBoxnum; after interpretation, the inpval
                // and actref columns fill the two hidden fields.
                rs = session.executeDSQL("get translated pick identifier" +
                                         " where inpval = '" + escapeQuotes(efBoxnum.getText()) + "'");
            } catch (MocaException e) {
                retStatus = e.getErrorCode();
            }
        
            // A failed translation beeps, shows errInvalidCarton and asks for re-entry on this
            // form.
            if ( retStatus != 0 )
            {
                /* Invalid container code */
                display.beep();
                frmMain.promptMessageAnyKey("errInvalidCarton");
                CMtfUtil.reenter(frmMain.getIdentifier());
            }
            else if ( retStatus == 0 )
            {
                /* Interpret the results
                */
                if ( rs != null && retStatus == 0 )
                {
                    retStatus = CMtfUtil.getResults(display);
                    rs = session.getGlobalMocaResults();
                }
            
                efInpval.setText(CMtfUtil.getValue(rs, "inpval"));
                // actref becomes the work reference that the assign step below sends as wrkref.
                efPickIdWrkref.setText(CMtfUtil.getValue(rs, "actref"));
                
            }

            try
            {
                /* Execute verb */
                rs      = null;
                retStatus = 0;
                // Assigns the current user to the pick work found above, limited to this
                // warehouse.
                rs = session.executeDSQL("assign user to pick " +
                                         "where wrkref = '" + escapeQuotes(efPickIdWrkref.getText()) +
                                         "' and wh_id = '" + 
                                         escapeQuotes(display.getVariable("global.wh_id")) + "'");
            } catch (MocaException e) {
                retStatus = e.getErrorCode();
            }
        
            // Only a successful assignment sets the messages and reloads the form. On a non-zero
            // status the method simply returns with no message.
            if ( retStatus == 0 )
            {
                // These two variables are addressed to UNDIR_CLUSTER_PICK: msgflda gets the box
                // number and msgfldb the catalog text stsAddedToBatch. The form run next, however,
                // is this one.
                display.setVariable("UNDIR_CLUSTER_PICK.msgflda",efBoxnum.getText());
                display.setVariable("UNDIR_CLUSTER_PICK.msgfldb",
                    session.getMlsCatalogEntry("stsAddedToBatch"));
                
                /* Run next form */
                newFrm = display.createFormLogic("BOX_TO_BATCH_DSP");
                newFrm.run();
            }
            
            
    
        }
    }
   
/************ Back ****************************/
 
    private class FkeyBackCommand extends ACommand {
        private static final long serialVersionUID = 0L;

        public FkeyBackCommand() {
            super("cmdFkeyBack", "FkeyBack", "lblFkeyBack", '1');
        }

        /**
         * Releases this device's skip marks in this warehouse, ignoring any MOCA error, then
         * clears the list and runs UNDIR_CLUSTER_PICK. Unlike the no-rows path in onFormEntry, it
         * sets neither pckmod nor global.retstr.
         */
        public void execute(IContainer _container) throws NullPointerException, 
                ClassNotFoundException, XFormAlreadyOnStack, XInvalidState,
                XInvalidRequest, XInvalidArg, XFailedRequest, MocaException {    

            AFormLogic newFrm = null;

                    
    
            /*************************************************************************
            * BACK - Goes back to the cluster pick form
            **************************************************************************/
            /* Release the boxes skipped by this device */
            try
            {
                /* Execute verb */
                session.executeDSQL("[update pckwrk_hdr " +
                                    "   set skip_cnt = null ," +
                                    "       ackdevcod =  null " + 
                                    " where wrkref in (select wrkref " +
                                    "                     from pckwrk_hdr " +
                                    "                    where ackdevcod = '" + escapeQuotes(display.getVariable("global.devcod")) + "'" +
                                    "    and wh_id = '" + escapeQuotes(display.getVariable("global.wh_id")) + "'" +
                                    "    and skip_cnt = 0)]");
            } catch (MocaException e) {
                /* drop this */
            }
        
            // The list is emptied before leaving; entering this form again refills it through
            // onFormEntry.
            efList.clear();
            newFrm = display.createFormLogic("UNDIR_CLUSTER_PICK");
            newFrm.run();
    
        }
    }
}
