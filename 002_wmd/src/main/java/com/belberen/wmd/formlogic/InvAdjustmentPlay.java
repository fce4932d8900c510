/*
 * Plays the inventory adjustments recorded under one session number. On entry the number is shown
 * from INIT_POLICIES.sesnum; on exit the user is asked to confirm, and then the MOCA command "play
 * adjustments" runs for that session and the global warehouse id. Declining clears
 * INIT_POLICIES.sesnum, and success also clears the lodlvl and sesnum variables of
 * INV_ADJUSTMENT_DSP; both then run the form named by INIT_POLICIES.prvfrm. A MOCA error or the
 * Back key runs UNDIR_INVADJ instead.
 */
package com.belberen.wmd.formlogic;

import com.belberen.moca.MocaException;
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


public class InvAdjustmentPlay extends AFormLogic
{
    public IWidgetActionValidator actInvAdjustmentPlay;
    public IFormSegment segDef;
    /**
     * Read-only display of the session number whose adjustments will be played.
     */
    public IEntryField efSesnum;
    public ICommand cmdFkeyBack;


    public InvAdjustmentPlay(IDisplay _display) throws Exception
    {
        super(_display);

        frmMain                     = display.createForm("INV_ADJUSTMENT_PLAY");

        actInvAdjustmentPlay        = new InvAdjustmentPlayActions();
        frmMain.addWidgetAction(actInvAdjustmentPlay);

        segDef                      = frmMain.createSegment("segDef", false);
        frmMain.setTitle("ttlInvAdjustPlay");

        efSesnum                    = segDef.createEntryField("sesnum", "Label2");
        efSesnum.setEnabled(false);
        efSesnum.setVisible(true);
        efSesnum.setEntryRequired(false);
        // With cancel unbound, Back is the one command this form binds.
        frmMain.unbind(frmMain.getCancelCommand());

        cmdFkeyBack                 = new FkeyBackCommand();
        cmdFkeyBack.setVisible(false);
        frmMain.bind(cmdFkeyBack);

        cmdFkeyBack.bind(MtfConstants.VK_FKEY_BACK);
    }


    public void run() throws XInvalidState, XInvalidRequest, XInvalidArg,
        XFailedRequest, XFormAlreadyOnStack
    {
        frmMain.interact();
    }


    // Doubles single quotes so a value stays inside its quoted literal
    private static String escapeQuotes(String value)
    {
        // For O'NEIL the result is O''NEIL; a null input stays null.
        return value == null ? null : value.replace("'", "''");
    }


    private class FkeyBackCommand extends ACommand
    {
        private static final long serialVersionUID = 0L;

        public FkeyBackCommand()
        {
            super("cmdFkeyBack", "FkeyBack", "lblFkeyBack", '1');
        }


        /**
         * Backing out drops the session number before running UNDIR_INVADJ, so on this path the
         * adjustments are not played.
         */
        public void execute(IContainer _container) throws NullPointerException,
        ClassNotFoundException, XFormAlreadyOnStack, XInvalidState,
        XInvalidRequest, XInvalidArg, XFailedRequest, MocaException
        {
            display.clearField("INIT_POLICIES.sesnum");
            AFormLogic newFrm = display.createFormLogic("UNDIR_INVADJ");
            newFrm.run();
        }
    }


    private class InvAdjustmentPlayActions extends CWidgetActionAdapter
    {
        public boolean onFormEntry(IForm _frm) throws Exception
        {
            // Loaded on every entry, so a re-entered form shows the current variable.
            efSesnum.setText(display.getVariable("INIT_POLICIES.sesnum"));

            return( true );
        }


        public boolean onFormExit(IForm _frm) throws Exception
        {
            AFormLogic newFrm = null;	
    		int retStatus = 0;

            // A 0 answer abandons the play: only INIT_POLICIES.sesnum is cleared and the previous
            // form is run.
            if(frmMain.promptMessageYN("dlgOkToPlayAdjustment") == 0)
            {
                display.clearField("INIT_POLICIES.sesnum");
                newFrm = display.createFormLogic(display.getVariable("INIT_POLICIES.prvfrm"));
                newFrm.run();
                return( false );
            }

            display.beep();
            frmMain.displayMessage("stsProcessing");

            try
            {
                retStatus = 0;
                // Both values sit inside quoted literals; escapeQuotes doubles any apostrophe so
                // it cannot end a literal early.
                session.executeDSQL("play adjustments where sesnum = '" +
                escapeQuotes(efSesnum.getText()) + "' and wh_id = '" +
                escapeQuotes(display.getVariable("global.wh_id")) + "'");
            }
            catch (MocaException e)
            {
                // A failed command leaves its error code in retStatus for the check below.
                retStatus = e.getErrorCode();
            }

            if (retStatus != 0)
            {
                display.beep();
                // The session variables are not cleared on failure, so UNDIR_INVADJ starts with
                // them still set.
                frmMain.displayErrorMessage();

                newFrm = display.createFormLogic("UNDIR_INVADJ");
                newFrm.run();
                return( false );
            }

            // After a successful play the load level and both session-number variables are cleared
            // before returning to the previous form.
            display.clearField("INV_ADJUSTMENT_DSP.lodlvl");
            display.clearField("INIT_POLICIES.sesnum");
            display.clearField("INV_ADJUSTMENT_DSP.sesnum");
            newFrm = display.createFormLogic(display.getVariable("INIT_POLICIES.prvfrm"));
            newFrm.run();


            return( false );
        }
    }
}
