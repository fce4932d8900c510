/*
 * Starts or stops session tracing from a small form. The constructor lays out a capture-level
 * field and an output-file field, swaps the standard tools and cancel commands for a hidden back
 * key, and attaches a timer built with a duration of 30. run() enables that timer only while the
 * form interacts. On entry, if tracing is already on, the user may stop it and formBack is called;
 * otherwise the fields get defaults, and leaving the output-file field offers to start tracing
 * with their values.
 */
package com.belberen.wmd.formlogic;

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

public class ToolsMtfTrace extends AFormLogic
{
    public IWidgetActionValidator actToolsMtfTrace;
    public IFormSegment segDef;
    private IStaticText labLabel1;
    private IStaticText labLabel2;
    public IEntryField efCaptureLevel;
    public IEntryField efOutFile;
    public IWidgetActionValidator actOutfil;
    public ICommand cmdFkeyBack;
    public ITimerAction timerForm;

    // message names
    public static final String ON_MSG_OK = "dlgOkToStartMTFTrace";
    public static final String OFF_MSG_OK = "dlgOkToStopMTFTrace";    
    
    //-------------------------------------------------------------------------
    // constructor that takes the display for this form
    public ToolsMtfTrace(IDisplay _display) throws Exception
    {
        super(_display);

        // The layout is looked up by the name TOOLS_MTF_TRACE, and every segment, field, action
        // and command below attaches to frmMain, so this call must come first.
        frmMain = display.createForm("TOOLS_MTF_TRACE");

        actToolsMtfTrace = new ToolsMtfTraceActions();
        frmMain.addWidgetAction(actToolsMtfTrace);

        segDef = frmMain.createSegment("segDef", false);
        frmMain.setTitle("ttlToolsMTFTrace");

        labLabel1 = segDef.createStaticText("Label1");

        // Capture level is free text: onFormEntry fills it with NXF, and the output field's exit
        // handler passes it as typed to enableSessionTracing.
        efCaptureLevel = segDef.createEntryField("caplvl");
        efCaptureLevel.setEnabled(true);
        efCaptureLevel.setVisible(true);
        efCaptureLevel.setEntryRequired(false);

        labLabel2 = segDef.createStaticText("Label2");

        efOutFile = segDef.createEntryField("outfil");
        efOutFile.setEnabled(true);
        efOutFile.setVisible(true);
        efOutFile.setEntryRequired(false);

        // Tracing is started from the exit of this field, not from a command, so leaving the
        // output-file field is what brings up the start prompt.
        actOutfil = new OutfilActions();
        efOutFile.addWidgetAction(actOutfil);

        // unbind the tool and cancel commands
        frmMain.unbind(frmMain.getToolsCommand());
        frmMain.unbind(frmMain.getCancelCommand());

        // The hidden back command takes the place of the unbound cancel command and gives the user
        // a way out without the start prompt.
        cmdFkeyBack = new FkeyBackCommand();
        cmdFkeyBack.setVisible(false);
        frmMain.bind(cmdFkeyBack);
        cmdFkeyBack.bind(MtfConstants.VK_FKEY_BACK);

        // It is created enabled with 30, but run() switches it on and off, and onFormEntry
        // replaces the duration with the shorttimer policy value.
        timerForm = new FormTimerActions(30, true);
        frmMain.addTimerAction(timerForm);
    }

    //-------------------------------------------------------------------------
    @Override
    public void run() throws XInvalidState, XInvalidRequest, XInvalidArg,
        XFailedRequest, XFormAlreadyOnStack
    {
        // The timer is enabled only around interact(), so it counts only while this form is
        // interacting.
        timerForm.setEnabled(true);
        frmMain.interact();
        timerForm.setEnabled(false);
    }

    //=========================================================================
    // Map of all actions defined on this form
    private class ToolsMtfTraceActions extends CWidgetActionAdapter
    {
        //---------------------------------------------------------------------
        public boolean onFormEntry(IForm _frm) throws Exception
        {
                
            // Integer.parseInt throws NumberFormatException if the policy value is missing or is
            // not a whole number, and that exception leaves the entry handler.
            timerForm.setTimerDuration
                (Integer.parseInt(display.getVariable("INIT_POLICIES.shorttimer")));

            // The fields are re-enabled on each entry because the tracing-on branch below disables
            // them.
            efOutFile.setEnabled(true);
            efOutFile.setVisible(true);
            efOutFile.setEntryRequired(false);
            efCaptureLevel.setEnabled(true);
            efCaptureLevel.setVisible(true);
            efCaptureLevel.setEntryRequired(false);

            // When tracing is already active, the only choice offered is to stop it. A prompt
            // result of 1 disables tracing and any other result leaves it running; in both cases
            // the fields are disabled and formBack is called.
            if (session.isSessionTracingEnabled()) {
                if (frmMain.promptMessageYN(OFF_MSG_OK) == 1) {
                    session.disableSessionTracing();
                }

                efOutFile.setEnabled(false);
                efOutFile.setVisible(true);
                efOutFile.setEntryRequired(false);
                efCaptureLevel.setEnabled(false);
                efCaptureLevel.setVisible(true);
                efCaptureLevel.setEntryRequired(false);
                frmMain.formBack();
            }
          
            // formBack does not end this method, so these defaults are written on both paths. For
            // a user id of USR1 the output file becomes USR1.OUT.
            efCaptureLevel.setText("NXF");
            efOutFile.setText(display.getVariable("global.usr_id"));
            efOutFile.setText(efOutFile.getText() + ".OUT");
  
            return(true);
        }

        //---------------------------------------------------------------------
        public boolean onFormExit(IForm _frm) throws Exception
        {
    	
            return(false);
        }
    }

    //=========================================================================
    // actions for the output file field
    private class OutfilActions extends CWidgetActionAdapter
    {
        //---------------------------------------------------------------------
        public boolean onFieldExit(IInteractiveWidget _ef) throws Exception
        {   
            // Only a prompt result of 1 starts tracing, and the file name is trimmed while the
            // capture level is not. formBack follows either way, so one exit from the field
            // settles the choice.
            if (frmMain.promptMessageYN(ON_MSG_OK) == 1) {
               session.enableSessionTracing(efCaptureLevel.getText(),
                                            efOutFile.getText().trim());
            }
           frmMain.formBack();
           return(true);
        }
    }

    //=========================================================================
    // form timer action
    private class FormTimerActions extends ATimerAction
    {
        //---------------------------------------------------------------------
        // Constructor, sets duration and enable flag
        public FormTimerActions(int durSec, boolean actFlg)
        {
            super(durSec, actFlg);
        }

        //---------------------------------------------------------------------
        // leaves the form when the timer expires
        public void onTimer(IForm _frm) throws Exception
        {
            frmMain.formBack();
        }
    }

    //=========================================================================
    // <fkeyback> Command default class
    private class FkeyBackCommand extends ACommand
    {
    	private static final long serialVersionUID = 0L;
        //---------------------------------------------------------------------
        // default empty constructor, sets command name, set properties 
        // file text name, sets command key to '1'
        public FkeyBackCommand()
        {
            super("cmdFkeyBack", "FkeyBack", "lblFkeyBack", '1');
        }

        //---------------------------------------------------------------------
        // processing to provide the 'fkeyback' command
        @Override
        public void execute(IContainer _container) throws XFormAlreadyOnStack
        {
            frmMain.formBack();
        }
    }
}
