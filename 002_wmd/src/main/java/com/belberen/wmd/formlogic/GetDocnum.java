/*
 * Captures a document number and a tracking number, prefilled from INIT_POLICIES variables and
 * written back to them when the form is left. On entry the form reads the two current values and
 * makes the document number required when it is empty and the policy variables ask for it at stop
 * level. On exit it stores both fields and goes back to the previous form. The back hotkey also
 * goes back, without storing the fields.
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
import com.belberen.mtf.foundation.presentation.CWidgetActionAdapter;
import com.belberen.mtf.foundation.presentation.ICommand;
import com.belberen.mtf.foundation.presentation.IContainer;
import com.belberen.mtf.foundation.presentation.IDisplay;
import com.belberen.mtf.foundation.presentation.IEntryField;
import com.belberen.mtf.foundation.presentation.IForm;
import com.belberen.mtf.foundation.presentation.IFormSegment;
import com.belberen.mtf.foundation.presentation.IWidgetActionValidator;

/**
 * This class presents the form definition for the GET_DOCNUM form.
 */
public class GetDocnum extends AFormLogic
{

    /**
     * @cmd.frm.actions FrmGetDocnum
     */
    public IWidgetActionValidator actGetDocnum;
    /**
     * @cmd.frm.segments SegDef -f frmMain
     */
    public IFormSegment segDef;
    /**
     * @cmd.frm.entryfields doc_num -f segDef
     */
    public IEntryField efDocNum;
    /**
     * @cmd.frm.entryfields track_num -f segDef 
     */
    public IEntryField efTrackNum; 
    /**
     * @cmd.frm.commands FkeyBack -f frmMain -l lblFkeyBack -t hotkey -k VK_FKEY_BACK
     */
    public ICommand cmdFkeyBack;

    
    /**
     * Message id constant kept on this form.
     */
    public static final String ERR_INV_DOCKDOOR = "errInvalidDockDoor";

    /**
     * The defined constructor.
     *
     * @param _display
     * @throws Exception
     */
    public GetDocnum(IDisplay _display) throws Exception
    {
        super(_display);

        // The form-level action adapter has to be attached for onFormEntry and onFormExit to run.
        frmMain = display.createForm("GET_DOCNUM");

        actGetDocnum = new GetDocnumActions();

        frmMain.addWidgetAction(actGetDocnum);

        segDef = frmMain.createSegment("segDef", false);
        
        frmMain.setTitle("ttlGetDocnum");
        // Both fields start enabled and optional; onFormEntry may make the document number
        // required.
        efDocNum = segDef.createEntryField("doc_num", "Label2");
        efDocNum.setEnabled(true);
        efDocNum.setVisible(true);
        efDocNum.setEntryRequired(false);
        
        efTrackNum = segDef.createEntryField("track_num", "LblTracknum");
        efTrackNum.setEnabled(true);
        efTrackNum.setVisible(true);
        efTrackNum.setEntryRequired(false);
        
        // Only the cancel command is unbound here, so the tools command stays available on this
        // form.
        frmMain.unbind(frmMain.getCancelCommand());

        cmdFkeyBack = new FkeyBackCommand();
        cmdFkeyBack.setVisible(false);        
        frmMain.bind(cmdFkeyBack);

    	// The back command is invisible but bound to the back function key.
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
            // Goes back without copying the fields into INIT_POLICIES, so edits made before
            // pressing back are not kept.
            frmMain.formBack();
        }
    }
    
    private class GetDocnumActions extends CWidgetActionAdapter
    {
        public boolean onFormEntry(IForm _frm) throws Exception
        {
            // The form is cleared before the stored values are loaded, so only INIT_POLICIES
            // contents show.
            frmMain.clearForm();
            efDocNum.setText(display.getVariable("INIT_POLICIES.doc_num"));
            efTrackNum.setText(display.getVariable("INIT_POLICIES.track_num"));
            // Example: an empty document number with docnumassignmentlevel "STOP",
            // docnumrqdforpaperwork "1" and capturedocnum "1" makes entry required. A different
            // value in any of these leaves the field optional.
            if (efDocNum.getText().length() == 0 && display.getVariable(
                "INIT_POLICIES.docnumassignmentlevel").compareTo("STOP") == 0 &&
                display.getVariable(
                "INIT_POLICIES.docnumrqdforpaperwork").compareTo("1") == 0 &&
                display.getVariable(
                "INIT_POLICIES.capturedocnum").compareTo("1") == 0)
            {
                efDocNum.setEntryRequired(true);
            }
            return true;
        }

        @Override
        public boolean onFormExit(IForm _frm) throws Exception
        {
            // Both fields are saved before formBack, so the calling form reads the new values.
            // Returning false stops any further exit handling.
            display.setVariable("INIT_POLICIES.doc_num", efDocNum.getText());
            display.setVariable("INIT_POLICIES.track_num", efTrackNum.getText());
            frmMain.formBack();
            return false;
        }
    }

}
