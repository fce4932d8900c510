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
 * This form allows the user to enter a location for pallet build.
 */
public class PalbldEnt extends AFormLogic
{
    /**
     * Form validator.  Used to validate the whole Form.
     */
    public IWidgetActionValidator actPalbldEnt;

    /**
     * Form Definition segment.
     */
    public IFormSegment segDef;

    /**
     * Input Stoloc.
     */
    public IEntryField efStoloc;

    /**
     * Widget validator for the EF_STOLOC control.
     */
    public IWidgetActionValidator actStoloc;

    /**
     * Stoloc input value hidden entry field.
     */
    public IEntryField efStolocInpval;

    /**
     * Stoloc translated display hidden entry field
     */
    public IEntryField efStolocTranslated;
    
    /**
     * FkeyBack command.
     */
    public ICommand cmdFkeyBack;

    /**
     * Constructor.
     *
     * @param _display IDisplay form is displayed on.
     */
    public PalbldEnt(IDisplay _display) throws Exception
    {
        super(_display);
        frmMain = _display.createForm("PALBLD_ENT");

        // Validates the Form
        actPalbldEnt = new PalbldEntActions();
        // The form-level validator supplies onFormExit, which checks the location and then opens
        // the next form.
        frmMain.addWidgetAction(actPalbldEnt);

        segDef = frmMain.createSegment("segDef", false);

        // These hidden fields share their names with the into-targets :stoloc_inpval and
        // :stoloc_translated of the translation command in StolocActions.
        efStolocInpval = segDef.createEntryField("stoloc_inpval");
        efStolocInpval.setVisible(false);
        
        efStolocTranslated = segDef.createEntryField("stoloc_translated");
        efStolocTranslated.setVisible(false);

        frmMain.setTitle("ttlPalbld");

        efStoloc = segDef.createEntryField("stoloc", "StolocLabel");
        efStoloc.setEnabled(true);
        efStoloc.setVisible(true);
        efStoloc.setEntryRequired(true);
        actStoloc = new StolocActions();
        efStoloc.addWidgetAction(actStoloc);

        // Unbind cancel command
        frmMain.unbind(frmMain.getCancelCommand());
        
        // Cancel is unbound above, so the back key reaches this command instead. The command stays
        // hidden but is still bound to VK_FKEY_BACK.
        cmdFkeyBack = new FkeyBackCommand();
        cmdFkeyBack.setVisible(false);
        frmMain.bind(cmdFkeyBack);
        cmdFkeyBack.bind(MtfConstants.VK_FKEY_BACK);
    }


    /**
     * Displays the form.
     * @exception XFailedRequest
     * @exception XInvalidState
     * @exception XInvalidRequest
     * @exception XInvalidArg
     * @exception XFormAlreadyOnStack
     */
    public void run() throws XInvalidState, XInvalidRequest, XInvalidArg
                        , XFailedRequest, XFormAlreadyOnStack
    {
        frmMain.interact();
    }

    /**
     * Doubles single quotes so the value can be placed inside a quoted
     * command argument.
     */
    private static String escapeQuotes(String value)
    {
        // Null passes through unchanged. For example, A'B becomes A''B, so the value stays inside
        // its quoted where clause.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Command to override the back key behavior.
     *
     */
    private class FkeyBackCommand extends ACommand
    {
        private static final long serialVersionUID = 0L;
        /**
         * Constructor
         */
        public FkeyBackCommand()
        {
            super("cmdFkeyBack", "FkeyBack", "lblFkeyBack", '1');
        }

        /**
         * Override execute to clear the stoloc entry before going back.
         *
         * @param _container the container
         * @throws XFormAlreadyOnStack
         * @see com.belberen.mtf.foundation.presentation.ICommand#execute(com.belberen.mtf.foundation.presentation.IContainer)
         */
        @Override
        public void execute(IContainer _container) throws XFormAlreadyOnStack
        {
            // Clearing first means the location typed here is not kept on the form after going
            // back.
            efStoloc.clear();
            frmMain.formBack();
        }
    }

    /**
     * Widget actions for the EF_STOLOC field.
     */
    private class StolocActions extends CWidgetActionAdapter
    {
        /**
         * Performs validation when the user leaves the stoloc field.
         *
         *  The entered value is translated into a storage location.
         */
        public boolean onFieldExit(IInteractiveWidget _ef) throws Exception
        {
            MocaResults rs = session.getGlobalMocaResults();
            int          retStatus = 0;
            
            // default the translated location to the entered value
            efStolocTranslated.setText(efStoloc.getText());

            // If a Stoloc was entered, validate it
            if (CMtfUtil.length(efStoloc) == 1)
            {

                try
                {
                    // Reset so the check below sees only what this call returned, not the global
                    // results read above.
                    rs = null;
                    retStatus = 0;

                    // The input is matched together with the warehouse held in global.wh_id.
                    rs = session.executeDSQL("get translated storage location "   +
                                          "                                     " +
                                          "into :stoloc_inpval, :stoloc_translated " +
                                          "                                    " +
                                          "where inpval = '" + escapeQuotes(efStoloc.getText())
                            + "'                                     " +
                            "and wh_id = '"
                            + display.getVariable("global.wh_id") + "'");
                }
                catch (MocaException e)
                {
                    // A failed command leaves rs null and carries its error code into the error
                    // branch.
                    retStatus = e.getErrorCode();
                }

                if (rs != null && retStatus == 0)
                {
                    // The command result is then loaded through CMtfUtil.getResults, and a nonzero
                    // status from that call also counts as an invalid location.
                    retStatus = CMtfUtil.getResults(display);
                    rs = session.getGlobalMocaResults();
                }

                if (retStatus != 0)
                {
                    // Error
                    display.beep();
                    // Any failure, from the command or from loading its results, shows
                    // errInvalidLocnum and sends the user back into the field.
                    frmMain.promptMessageAnyKey("errInvalidLocnum");
                    return CMtfUtil.reenter("");
                }
            }

            //continue if no errors occured
            return true;
        }
    }

    /**
     * Widget validator for the frm_main Form.
     */
    private class PalbldEntActions extends CWidgetActionAdapter
    {
        public boolean onFormExit(IForm _frm) throws Exception
        {
            AFormLogic newFrm = null;
            int          retStatus = 0;

            // Validate the location, then continue with the next form.
           try {
               retStatus = 0;

               // Checks the translated value, not the raw input. Field exit first sets it to the
               // raw input, and the translation may then replace it.
               session.executeDSQL("validate rf location for pallet build "     +
                                   "where stoloc = '"            + escapeQuotes(efStolocTranslated.getText()) + "' " +
                                   "and wh_id = '"          +
                                   display.getVariable("global.wh_id") + "' ");
           } catch (MocaException e)
           {
               retStatus = e.getErrorCode();
           }

           // On failure the entry and its translated copy are both emptied and a fresh PALBLD_ENT
           // form is run, so the user starts over.
           if (retStatus != 0) 
           {
               display.beep();
               frmMain.displayErrorMessage();
               efStoloc.clear();
               efStolocTranslated.setText(efStoloc.getText());
               
               newFrm = display.createFormLogic("PALBLD_ENT");
               newFrm.run();
    
           }else if (retStatus == 0)
           {
               // A valid location goes on to the PALBLD form.
               newFrm = display.createFormLogic("PALBLD");
               newFrm.run();

           }
           // Returns false on both paths, after the next form has run.
           return false;
        }
    }
}
