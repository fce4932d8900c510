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
import com.belberen.wmd.WMDConstants;

/**
 * Form logic for UNDIR_SORTEDDEPOSIT. On entry it looks up the next deposit load for the device.
 * Entering invtid validates the LPN and fills the hidden lodnum and stoloc fields. On form exit
 * the load moves onto the device and the form runs again.
 */
public class UndirSorteddeposit extends AFormLogic
{
    public IWidgetActionValidator   actUndirSorteddeposit;
    public IFormSegment             segDef;
    
    public IEntryField              efInvtid;
    public IWidgetActionValidator   actInvtid;
    public IEntryField              efLodnum;
    public IEntryField              efOprcod;
    public IEntryField              efStoloc;
    
    public ICommand                 cmdFkeyBack;
    public ICommand                 cmdFkeyDone;

    //------------------------------------------------------------------------

    /**
     * This is the class constructor for the UndirSorteddeposit class.
     *
     * @param _display - Universal Display reference.
     * @throws Exception
     */
    public UndirSorteddeposit(IDisplay _display) throws Exception
    {
        super(_display);

        super.frmMain = super.display.createForm("UNDIR_SORTEDDEPOSIT");

        this.actUndirSorteddeposit = new UndirSorteddepositActions();
        super.frmMain.addWidgetAction(this.actUndirSorteddeposit);

        this.segDef = super.frmMain.createSegment("segDef", false);

        // Create & set the hidden fields defined on this form

        this.efLodnum = this.segDef.createEntryField("lodnum");
        // lodnum, stoloc and oprcod are hidden fields. They carry values from form entry and
        // invtid validation to the move on form exit.
        this.efLodnum.setVisible(false);

        this.efStoloc = this.segDef.createEntryField("stoloc");
        this.efStoloc.setVisible(false);

        this.efOprcod = this.segDef.createEntryField("oprcod");
        this.efOprcod.setVisible(false);

        // Configure the form title and widgets

        super.frmMain.setTitle("ttlUndirSortedDeposit");

        this.efInvtid = this.segDef.createEntryField("invtid", "LblInvtid");
        this.efInvtid.setEnabled(true);
        this.efInvtid.setVisible(true);
        this.efInvtid.setEntryRequired(true);

        this.actInvtid = new InvtidActions();
        this.efInvtid.addWidgetAction(this.actInvtid);

        this.cmdFkeyDone = new FkeyDoneCommand();
        // The command is hidden from view but still bound to its key below.
        this.cmdFkeyDone.setVisible(false);
        super.frmMain.bind(this.cmdFkeyDone);
        this.cmdFkeyDone.bind(WMDConstants.VK_FKEY_DONE);

        // The framework's cancel command is unbound, which leaves Back and Done as the bound
        // commands on this form.
        super.frmMain.unbind(super.frmMain.getCancelCommand());

        this.cmdFkeyBack = new FkeyBackCommand();
        this.cmdFkeyBack.setVisible(false);
        super.frmMain.bind(this.cmdFkeyBack);
        this.cmdFkeyBack.bind(MtfConstants.VK_FKEY_BACK);
    }

    //------------------------------------------------------------------------

    /**
     * This method executes the default form for the UndirSorteddeposit class.
     *
     * @throws XInvalidState - If you attempt to interact with a form that
     *             is not the top form, or a form that is already interacting.
     * @throws XInvalidRequest - If the form attempts to call itself, this is
     *             not a valid request. This protects against recursive calls.
     * @throws XInvalidArg
     * @throws XFailedRequest
     * @throws XFormAlreadyOnStack
     */
    public void run() 
        throws XInvalidState, 
               XInvalidRequest, 
               XInvalidArg, 
               XFailedRequest, 
               XFormAlreadyOnStack
    {

        super.frmMain.interact();
    }

    //------------------------------------------------------------------------

    /**
     * Doubles single quotes so the value stays within its quoted literal.
     *
     * @param value - Value to embed in a quoted literal.
     * @return The value with single quotes doubled.
     */
    private static String escapeQuotes(String value)
    {
        // Doubling quotes keeps a value inside its quoted literal, for example a'b becomes a''b. A
        // null value stays null, and string concatenation then puts the text null into the
        // command.
        return (value == null) ? null : value.replace("'", "''");
    }
    
    //------------------------------------------------------------------------

    /**
     * This class is the default action validator for the
     * UNDIR_SORTEDDEPOSIT form for the UndirSorteddeposit class.
     */
    private class UndirSorteddepositActions
        extends CWidgetActionAdapter
    {

        /**
         * @see IWidgetActionValidator#onFormEntry(IForm)
         */
        public boolean onFormEntry(IForm _frm) throws Exception
        {
            MocaResults rs = UndirSorteddeposit.this.session.getGlobalMocaResults();
            int         retStatus = 0;
            
            UndirSorteddeposit.this.frmMain.clearForm();
            UndirSorteddeposit.this.frmMain.resetMessageLine();
            
            // Set the initial policy variables
            UndirSorteddeposit.this.display.setVariable("INIT_POLICIES.active_actcod", "DEP_SORT");
            // oprcod STO and actcod DEP_SORT are set on every entry because the move in onFormExit
            // sends both.
            UndirSorteddeposit.this.efOprcod.setText("STO");
            UndirSorteddeposit.this.display.setVariable("INIT_POLICIES.prvfrm", "UNDIR_SORTEDDEPOSIT");
            
            // Get the next deposit load
            try {
                // rs is nulled before the call so that, if the command throws, it does not still
                // hold the global results fetched at the top of the method.
                rs = null;

                retStatus = 0;

                // Each value goes through escapeQuotes before it is placed between single quotes
                // in the command text.
                rs = UndirSorteddeposit.this.session.executeDSQL(
                                    "get rf next deposit load " +
                                    "where devcod = '" +
                                    escapeQuotes(UndirSorteddeposit.this.display.getVariable("global.devcod")) + 
                                    "' and wh_id = '" +
                                    escapeQuotes(UndirSorteddeposit.this.display.getVariable("global.wh_id")) +
                                    "' ");                
            }
            catch (MocaException e) {
                // The MOCA error code becomes retStatus, and any nonzero value takes the error
                // branch below.
                retStatus = e.getErrorCode();
            }

            if (retStatus != 0) {
                UndirSorteddeposit.this.display.beep();
                UndirSorteddeposit.this.frmMain.displayErrorMessage();

                // With no next deposit load, Done is disabled so it cannot lead to DEPOSIT_A. The
                // form itself still opens.
                UndirSorteddeposit.this.cmdFkeyDone.setEnabled(false);
                
            } else if (retStatus == 0) {

                if ((rs != null) && (retStatus == 0))
                {
                    // When the command returned results, getResults is called and its status
                    // replaces retStatus. A nonzero status there also disables Done, but without a
                    // beep or message.
                    retStatus = CMtfUtil.getResults(UndirSorteddeposit.this.display);

                    rs = UndirSorteddeposit.this.session.getGlobalMocaResults();            
                }
                
                if (retStatus != 0) {

                    UndirSorteddeposit.this.cmdFkeyDone.setEnabled(false);
                    
                } else if (retStatus == 0) {
                
                    UndirSorteddeposit.this.cmdFkeyDone.setEnabled(true);
                }
            }
        
            // Always true, whether or not a load was found.
            return true;
        }

        /**
         * @see IWidgetActionValidator#onFormExit(IForm)
         */
        public boolean onFormExit(IForm _frm) throws Exception
        {
            AFormLogic newFrm = null;         
            int        retStatus = 0;

            // Update the device's current storage location
            
            try {
                // retStatus is reset to 0 again before the move, so a failed device update does
                // not reach the check below. Only the move's own error code decides the error
                // path.
                retStatus = 0;

                // The device's current location is set to the same stoloc the load is moved from,
                // and this happens before the move runs.
                UndirSorteddeposit.this.session.executeDSQL(
                                    "change rf device where devcod = '" +
                                    escapeQuotes(UndirSorteddeposit.this.display.getVariable("global.devcod")) + 
                                    "' and curstoloc = '" +
                                    escapeQuotes(UndirSorteddeposit.this.efStoloc.getText()) +
                                    "' and wh_id = '" +
                                    escapeQuotes(UndirSorteddeposit.this.display.getVariable("global.wh_id")) +
                                    "'");
            }
            catch (MocaException e) {
                retStatus = e.getErrorCode();
            }

            // Perform the inventory move
            try {
                retStatus = 0;

                // The load moves from the stoloc found during invtid validation onto the device
                // itself, with the device code as dstloc. The actcod and oprcod come from
                // onFormEntry.
                UndirSorteddeposit.this.session.executeDSQL(
                                    "move inventory where srcloc = '" +
                                    escapeQuotes(UndirSorteddeposit.this.efStoloc.getText()) +
                                    "' and srclod = '" +
                                    escapeQuotes(UndirSorteddeposit.this.efLodnum.getText()) +
                                    "' and dstloc = '" +
                                    escapeQuotes(UndirSorteddeposit.this.display.getVariable("global.devcod")) +
                                    "' and actcod = '" +
                                    escapeQuotes(UndirSorteddeposit.this.display.getVariable("INIT_POLICIES.active_actcod")) +
                                    "' and oprcod = '" +
                                    escapeQuotes(UndirSorteddeposit.this.efOprcod.getText()) +
                                    "' and wh_id = '" +
                                    escapeQuotes(UndirSorteddeposit.this.display.getVariable("global.wh_id")) +
                                    "' "
                                    );
            }
            catch (MocaException e) {
                retStatus = e.getErrorCode();
            }

            // Check the retStatus to make sure I can continue
            if (retStatus != 0) {
                // There was a problem, we need to beep, display an error message
                // and take the operator back for another try.
                UndirSorteddeposit.this.display.beep();
                UndirSorteddeposit.this.frmMain.displayErrorMessage();

                UndirSorteddeposit.this.frmMain.resetMessageLine();

                // The value returned by reenter is not used here. Execution falls through to
                // create and run a fresh instance of this form whether or not the move failed.
                CMtfUtil.reenter(UndirSorteddeposit.this.frmMain.getIdentifier());
            } 

            // Create and run the UNDIR_SORTEDDEPOSIT form again
            newFrm = UndirSorteddeposit.this.display.createFormLogic("UNDIR_SORTEDDEPOSIT");
            newFrm.run();

            // Returns false once the nested form has finished running.
            return false;
        }
    }

    /**
     * This class is the default action validator for the invtid field on the
     * UNDIR_SORTEDDEPOSIT form for the UndirSorteddeposit class.
     */
    private class InvtidActions
        extends CWidgetActionAdapter
    {
        /**
         * @see IWidgetActionValidator#onFieldExit(IInteractiveWidget)
         */
        public boolean onFieldExit(IInteractiveWidget _ef) 
            throws Exception
        {
            MocaResults rs = UndirSorteddeposit.this.session.getGlobalMocaResults();
            int         retStatus = 0;

            // Validate the LPN for the Sorted Deposit process
            
            try {
                // rs is nulled before the call, so a thrown command cannot leave the earlier
                // global results in it for the rs != null test below.
                rs = null;

                retStatus = 0;

                rs = UndirSorteddeposit.this.session.executeDSQL(
                                    "validate rf sorted deposit source " +
                                    "where invtid = '" +
                                    escapeQuotes(UndirSorteddeposit.this.efInvtid.getText()) + "' " +
                                    "and wh_id = '" +
                                    escapeQuotes(UndirSorteddeposit.this.display.getVariable("global.wh_id")) + "'" );             
            }
            catch (MocaException e) {
                 retStatus = e.getErrorCode();
            }

            if (retStatus != 0) {
                // There was a problem, we need to beep, display an error message
                // and take the operator back for another try.
                UndirSorteddeposit.this.display.beep();
                UndirSorteddeposit.this.frmMain.displayErrorMessage();

                // The result of reenter is handed back as the field-exit result, so the lodnum
                // lookup and the client check are skipped.
                return CMtfUtil.reenter("");
            } 
             
            if ((rs != null) && (retStatus == 0))
            {
                retStatus = CMtfUtil.getResults(UndirSorteddeposit.this.display);

                rs = UndirSorteddeposit.this.session.getGlobalMocaResults();            
            }
            
            // The hidden lodnum and stoloc fields are filled from the validation results.
            // onFormExit later reads both for the device update and the move.
            UndirSorteddeposit.this.efLodnum.setText(CMtfUtil.getValue(rs, "lodnum"));
            UndirSorteddeposit.this.efStoloc.setText(CMtfUtil.getValue(rs, "stoloc"));

            // Validate the client access for the user
            
            try {
                rs = null;

                retStatus = 0;
                
                // This check uses the efLodnum value set just above, so the two steps must stay in
                // this order.
                rs = UndirSorteddeposit.this.session.executeDSQL(
                                    "validate client for user for inventory " +
                                    "where lodnum='" + escapeQuotes(UndirSorteddeposit.this.efLodnum.getText()) +
                                    "' and wh_id='" + escapeQuotes(UndirSorteddeposit.this.display.getVariable("global.wh_id")) +
                                    "' and usr_id='" + escapeQuotes(UndirSorteddeposit.this.display.getVariable("global.usr_id")) + "'");
            }
            catch (MocaException e) {
                 retStatus = e.getErrorCode();
            }

            // Unlike the invtid check above, a failed client check shows the error without a beep.
            if (retStatus != 0) {
                // There was a problem, display an error message
                // and take the operator back for another try.
                UndirSorteddeposit.this.frmMain.displayErrorMessage();

                return CMtfUtil.reenter("");
            }

            // Return the continue_processing flag to the interpreter

            return true;
        }
    }

    /**
     * This class is the default action validator for the fkeyDone command on the
     * UNDIR_SORTEDDEPOSIT form for the UndirSorteddeposit class.
     */
    private class FkeyDoneCommand extends ACommand 
    {
        /** Class Serial Version ID */
        private static final long   serialVersionUID  = 0l;

        public FkeyDoneCommand() 
        {
            super("cmdFkeyDone", "FkeyDone", "lblFkeyDone", '6');
        }

        /**
         * @see ICommand#execute(IContainer)
         */
        public void execute(IContainer _container) 
            throws NullPointerException, 
                   ClassNotFoundException, 
                   XFormAlreadyOnStack, 
                   XInvalidState,
                   XInvalidRequest,
                   XInvalidArg,
                   XFailedRequest,
                   MocaException
        {
            AFormLogic newFrm = null;

            // Done hands off to the DEPOSIT_A form.
            newFrm = UndirSorteddeposit.this.display.createFormLogic("DEPOSIT_A");
            newFrm.run();
        }
    }
    
    /**
     * This class is the default action validator for the fkeyBack command
     * for this particular form
     */
    private class FkeyBackCommand extends ACommand 
    {
        /** Class Serial Version ID */
        private static final long   serialVersionUID  = 0l;
        
        public FkeyBackCommand() 
        {
            super("cmdFkeyBack", "FkeyBack", "lblFkeyBack", '1');
        }

        /**
         * @see ICommand#execute(IContainer)
         */
        public void execute(IContainer _container) 
            throws XFormAlreadyOnStack
        {
            UndirSorteddeposit.this.frmMain.formBack();
        }
    }
}
