/*
 * Shows an existing load or subload, already filled in from IDENTIFY_LOAD variables, and lets the
 * user choose to delete it or add to it before the user is sent back to IDENTIFY_LOAD. The
 * INIT_POLICIES.casidn_flg variable decides between two modes. In the "1" mode the load-number
 * field holds a subload number and subloads are removed. In the "0" mode whole loads are removed.
 * On form entry the mode's localized message text goes into the label field and the two choice
 * fields are reset to "0". On form exit any requested removal runs, and the choices are written
 * into IDENTIFY_LOAD.lodnum and IDENTIFY_LOAD.savelodnum for the next form.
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
import com.belberen.mtf.foundation.presentation.IWidgetActionValidator;
import com.belberen.wmd.mtfutil.CVehLodLimit;

/**
 * This class presents the form definition for the EXISTING_LOAD form.
 */
public class ExistingLoad extends AFormLogic
{
    /**
     * @cmd.frm.actions FrmExistingLoad
     */
    public IWidgetActionValidator actExistingLoad;
    /**
     * @cmd.frm.segments SegDef -f frmMain
     */
    public IFormSegment segDef;
    /**
     * Static labels are kept privately; the constructor creates each one just before the choice
     * field it sits beside.
     */
    private IStaticText labLabel5;
    private IStaticText labLabel6;
    /**
     * @cmd.frm.entryfields InvNum -f segDef
     */
    public IEntryField efInvnum;
    /**
     * @cmd.frm.entryfields LodNum -f segDef
     */
    public IEntryField efLodnum;
    /**
     * @cmd.frm.entryfields LodNumLabel -f segDef
     */
    public IEntryField efLodnumlabel;
    /**
     * @cmd.frm.entryfields ok_add_to -f segDef
     */
    public IEntryField efOkAddTo;
    /**
     * @cmd.frm.actions OkAddTo -f efOkAddTo
     */
    public IWidgetActionValidator actOkAddTo;
    /**
     * @cmd.frm.entryfields ok_delete -f segDef
     */
    public IEntryField efOkDelete;
    /**
     * @cmd.frm.actions OkDelete -f efOkDelete
     */
    public IWidgetActionValidator actOkDelete;
    /**
     * @cmd.frm.entryfields tempLod -f segDef
     */
    public IEntryField efTemplod;
    /**
     * @cmd.frm.entryfields TrkNum -f segDef
     */
    public IEntryField efTrknum;
    /**
     * @cmd.frm.commands FkeyBack -f frmMain -l lblFkeyBack -t hotkey -k VK_FKEY_BACK
     */
    public ICommand cmdFkeyBack;
    
    public static final String DLG_OK_TO_CREATE = "dlgOkToCreateInventory";
    /**
     * Message id shown with a keypress prompt when the remove commands in onFormExit fail.
     */
    public static final String ERR_REMOVE_INVENTORY = "errRemoveInventory";

    /**
     * Doubles single quotes so a value can be placed inside a quoted
     * string literal of a command.
     */
    private static String quoteLiteral(String _value)
    {
        // Example: O'Neil becomes O''Neil, so the quote cannot end the literal early; null is
        // returned as null.
        return _value == null ? null : _value.replace("'", "''");
    }
    
    /**
     * The defined constructor.
     *
     * @param _display
     * @throws Exception
     */
    public ExistingLoad(IDisplay _display) throws Exception
    {
        super(_display);
        
        // The form-level action adapter is attached right after creation, so onFormEntry and
        // onFormExit of ExistingLoadActions drive the whole flow.
        frmMain = display.createForm("EXISTING_LOAD");
        actExistingLoad = new ExistingLoadActions();
        frmMain.addWidgetAction(actExistingLoad);

        segDef = frmMain.createSegment("segDef", false);

        // Hidden field that starts as a copy of the load number. In subload mode it is overwritten
        // with the parent load found by lookup, and it is the load passed to "remove asset".
        efTemplod = segDef.createEntryField("tempLod");
        efTemplod.setVisible(false);
        frmMain.setTitle("ttlIdentifyProduct");

        // The tracking, inventory and load fields are read-only displays; onFormEntry fills them
        // from IDENTIFY_LOAD variables.
        efTrknum = segDef.createEntryField("trknum", "Label2");
        efTrknum.setEnabled(false);
        efTrknum.setVisible(true);
        efTrknum.setEntryRequired(false);

        efInvnum = segDef.createEntryField("invnum", "Label3");
        efInvnum.setEnabled(false);
        efInvnum.setVisible(true);
        efInvnum.setEntryRequired(false);

        // Read-only field that shows the localized message text loaded in onFormEntry for the
        // current mode.
        efLodnumlabel = segDef.createEntryField("lodnumlabel");
        efLodnumlabel.setEnabled(false);
        efLodnumlabel.setVisible(true);
        efLodnumlabel.setEntryRequired(false);
        efLodnum = segDef.createEntryField("lodnum");
        efLodnum.setEnabled(false);
        efLodnum.setVisible(true);
        efLodnum.setEntryRequired(false);
        
        labLabel5 = segDef.createStaticText("Label5");        
        // One of only two editable fields. A value of "1" asks for removal, and its field-exit
        // action then disables ok_add_to.
        efOkDelete = segDef.createEntryField("ok_delete");
        efOkDelete.setEnabled(true);
        efOkDelete.setVisible(true);
        efOkDelete.setEntryRequired(false);
        actOkDelete = new OkDeleteActions();
        efOkDelete.addWidgetAction(actOkDelete);

        labLabel6 = segDef.createStaticText("Label6");
        // Editable add-to choice; it only counts in onFormExit when ok_delete is not "1".
        efOkAddTo = segDef.createEntryField("ok_add_to");
        efOkAddTo.setEnabled(true);
        efOkAddTo.setVisible(true);
        efOkAddTo.setEntryRequired(false);
        actOkAddTo = new OkAddToActions();
        efOkAddTo.addWidgetAction(actOkAddTo);
        
        // With the tools and cancel commands unbound, the hidden back hotkey is the only command
        // path off this form.
        frmMain.unbind(frmMain.getToolsCommand());

        frmMain.unbind(frmMain.getCancelCommand());

        // The back command is invisible but still bound to the back function key.
        cmdFkeyBack = new FkeyBackCommand();
        cmdFkeyBack.setVisible(false);
        frmMain.bind(cmdFkeyBack);

        cmdFkeyBack.bind(MtfConstants.VK_FKEY_BACK);
        
    }

    /**
     * This method allows the form to be executed. The superclass run
     * is overridden so that the form can be interacted with.
     */
    @Override
    public void run() throws XInvalidState, XInvalidRequest, XInvalidArg, 
                             XFailedRequest, XFormAlreadyOnStack
    {
        // Blocks in the form's interaction loop, where the entry, field-exit and exit handlers
        // run.
        frmMain.interact();
    }
    
    private class FkeyBackCommand extends ACommand
    {
        private static final long serialVersionUID = 0;

        public FkeyBackCommand()
        {
            super("cmdFkeyBack", "FkeyBack", "lblFkeyBack", '1');
        }

        @Override
        public void execute(IContainer _container) throws XFormAlreadyOnStack
        {
            // Goes back with formBack; onFormExit, by contrast, explicitly creates and runs
            // IDENTIFY_LOAD.
            frmMain.formBack();
        }
    }

    private class OkAddToActions extends CWidgetActionAdapter
    {
        /**
         * Accepts any value; the add-to choice is read only in onFormExit.
         */
        public boolean onFieldExit(IInteractiveWidget _ef) throws Exception
        {
            return true;
        }
    }

    private class OkDeleteActions extends CWidgetActionAdapter
    {
        public boolean onFieldExit(IInteractiveWidget _ef) throws Exception
        {
            // Once delete is chosen, add-to stays visible but disabled, so the user cannot also
            // pick it. Only onFormEntry enables it again.
            if (CMtfUtil.verify(efOkDelete.getText(), "1") == 1)
            {
                efOkAddTo.setEnabled(false);
                efOkAddTo.setVisible(true);
                efOkAddTo.setEntryRequired(false);
            }
            return true;
        }
    }

    private class ExistingLoadActions extends CWidgetActionAdapter
    {
        public boolean onFormEntry(IForm _frm) throws Exception
        {
            // The global results object is only a starting value; each branch resets rs before its
            // query.
            MocaResults rs = session.getGlobalMocaResults();
            int retStatus = 0;
            
            // Clearing the form and the message line stops values or messages from an earlier
            // visit showing through.
            frmMain.clearForm();
            frmMain.resetMessageLine();

            // Records this form as the one that came before IDENTIFY_LOAD.
            display.setVariable("IDENTIFY_LOAD.prev_form", "EXISTING_LOAD");

            // Subload mode loads the errSubnumExists text for the user's locale. The branch below
            // loads errLodnumExists instead. If verify returns neither 1 nor 0, no text is loaded
            // and the flag is not rewritten.
            if (CMtfUtil.verify(display.getVariable(
                "INIT_POLICIES.casidn_flg"), "1") == 1)
            {
                try
                {
                    // Resetting rs to null means a thrown MocaException leaves rs null, which
                    // skips the getResults step below.
                    rs = null;
                    retStatus = 0;
                    rs = session.executeDSQL(
            			"get mls text where mls_id = 'errSubnumExists' " + 
                        "and locale_id = '" + 
                        quoteLiteral(display.getVariable("global.locale_id")) +
                        "' and vartn = 'RF' and prod_id = 'WM' " + 
                        "and frm_id = 'EXISTING_LOAD'");
                }
                catch (MocaException e)
                {
                    retStatus = e.getErrorCode();
                }
                // Results are fetched only after a successful query. On failure getValue receives
                // rs as it stands, which is null after an exception.
                if (rs != null && retStatus == 0)
                {
                    retStatus = CMtfUtil.getResults(display);
                    rs = session.getGlobalMocaResults();
                }
                efLodnumlabel.setText(CMtfUtil.getValue(rs, "mls_text"));
                // Writes back the flag value that matches the branch taken.
                display.setVariable("INIT_POLICIES.casidn_flg", "1");
            }
            else if (CMtfUtil.verify(display.getVariable(
                "INIT_POLICIES.casidn_flg"), "1") == 0)
            {
                try
                {
                    rs = null;
                    retStatus = 0;
                    rs = session.executeDSQL(
                   		"get mls text where mls_id = 'errLodnumExists' " + 
                        "and locale_id = '" + 
                        quoteLiteral(display.getVariable("global.locale_id")) +
                        "' and vartn = 'RF' and prod_id = 'WM' " + 
                        "and frm_id = 'EXISTING_LOAD'");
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
                efLodnumlabel.setText(CMtfUtil.getValue(rs, "mls_text"));
                display.setVariable("INIT_POLICIES.casidn_flg", "0");
            }
            // The temporary field also gets the load number here, so in the "0" mode "remove
            // asset" and "remove load" use the same number.
            efTrknum.setText(display.getVariable("IDENTIFY_LOAD.trknum"));
            efInvnum.setText(display.getVariable("IDENTIFY_LOAD.invnum"));
            efLodnum.setText(display.getVariable("IDENTIFY_LOAD.lodnum"));
            efTemplod.setText(display.getVariable("IDENTIFY_LOAD.lodnum"));
            efOkDelete.setEnabled(true);
            efOkDelete.setVisible(true);
            efOkDelete.setEntryRequired(false);
            // Both choices are reset to "0" on every entry, and add-to is enabled again after
            // OkDeleteActions may have disabled it.
            efOkDelete.setText("0");
            efOkAddTo.setEnabled(true);
            efOkAddTo.setVisible(true);
            efOkAddTo.setEntryRequired(false);
            efOkAddTo.setText("0");
            return true;
        }

        public boolean onFormExit(IForm _frm) throws Exception
        {
            AFormLogic newFrm = null;
            // retStatus carries the MOCA error code of the most recent command; it is zeroed
            // before each command.
            MocaResults rs = session.getGlobalMocaResults();
            int retStatus = 0;
            
            // The removal runs only when ok_delete is "1". The beep and processing message come
            // before any command is sent.
            if (CMtfUtil.verify(efOkDelete.getText(), "1") == 1)
            {
                display.beep();
                    // Display processing message
                    frmMain.displayMessage("stsProcessing");
                    // Get Container(pallet) number
                    if (CMtfUtil.verify(display.getVariable(
                        "INIT_POLICIES.casidn_flg"), "1") == 1)
                	{
                        // In subload mode the visible field holds a subload number, so its parent
                        // load number is looked up from invsub first.
                        try
                        {
                            rs = null;
                            retStatus = 0;
                            rs = session.executeDSQL(
	                            "[select lodnum " +
                                "  from invsub " +
                                " where subnum = '" + quoteLiteral(efLodnum .getText()) +"']");
                        }
                        catch (MocaException e)
                        {
                            retStatus = e.getErrorCode();
                        }
                        // On a lookup error the message is shown and reenter is called, then
                        // execution carries on to the lines below.
                        if (retStatus != 0)
                        {
                            frmMain.displayErrorMessage();
                            CMtfUtil.reenter(frmMain.getIdentifier());
                        }
                        if (rs != null && retStatus == 0)
                        {
                            retStatus = CMtfUtil.getResults(display);
                            rs = session.getGlobalMocaResults();
                        }
                        // Stores the parent load number for the "remove asset" command that
                        // follows.
                        efTemplod.setText(CMtfUtil.getValue(rs, "lodnum"));
                        try
                        {
                            rs = null;
                            retStatus = 0;
                            // One piped command removes the asset of the parent load and then the
                            // subload. removeVehicleLoad runs only if executeDSQL did not throw.
                            rs = session.executeDSQL(
                            "remove asset for identified load " + 
                               "where lodnum = '" + quoteLiteral(efTemplod.getText()) +
                            "' | " +
                            "remove subload where subnum = '" + quoteLiteral(efLodnum.getText()) + 
                            "'");
                            // Take the load position information off of vehicle
                            CVehLodLimit.removeVehicleLoad(display, efLodnum.getText());
                        }
                        catch (MocaException e)
                        {
                            retStatus = e.getErrorCode();
                        }
                    }
                    else if (CMtfUtil.verify(display.getVariable(
                        "INIT_POLICIES.casidn_flg"), "1") == 0)
                	{
                        // In load mode the temporary field still holds the load number copied on
                        // entry, so both piped removals act on the same load.
                        try
                        {
                            rs = null;
                            retStatus = 0;
                            rs = session.executeDSQL(
                        	" remove asset for identified load " +
                               "where lodnum = '" + quoteLiteral(efTemplod.getText()) + 
                            "' | " +
                            "remove load where lodnum = '" + quoteLiteral(efLodnum.getText()) + 
                            "'");
                            // Take the load position information off of vehicle
                            CVehLodLimit.removeVehicleLoad(display, efLodnum.getText());
                        }
                        catch (MocaException e)
                        {
                            retStatus = e.getErrorCode();
                        }
                    }
                    // Because retStatus was zeroed before the removal, only a failed removal
                    // reaches this check, and a failed lookup alone does not. The user then sees
                    // the error, IDENTIFY_LOAD starts, and the save variables below are never set.
                    if (retStatus != 0)
                    {
                        display.beep();
                        frmMain.promptMessageAnyKey(ERR_REMOVE_INVENTORY);
                        newFrm = display.createFormLogic("IDENTIFY_LOAD");
                        newFrm.run();
                        return false;
                    }
            }
            // Example: delete "1" gives savelodnum "1". Delete "0" with add-to "1" gives
            // savelodnum "1". Both "0" gives savelodnum "0" and leaves IDENTIFY_LOAD.lodnum
            // unchanged.
            if (CMtfUtil.verify(efOkDelete.getText(), "1") == 1)
            {
                display.setVariable("IDENTIFY_LOAD.lodnum", efLodnum.getText());
                display.setVariable("IDENTIFY_LOAD.savelodnum", "1");
            }
            else if (CMtfUtil.verify(efOkDelete.getText(), "1") == 0)
            {
                if (CMtfUtil.verify(efOkAddTo.getText(), "1") == 1)
                {
                    display.setVariable("IDENTIFY_LOAD.lodnum", efLodnum.getText());
                    display.setVariable("IDENTIFY_LOAD.savelodnum", "1");
                }
                else
                {
                    display.setVariable("IDENTIFY_LOAD.savelodnum", "0");
                }
            }
            // Every exit path that gets this far starts IDENTIFY_LOAD directly. Returning false
            // hands control to that form instead of a normal exit.
            newFrm = display.createFormLogic("IDENTIFY_LOAD");
            newFrm.run();
            return false;
        }
    }
}
