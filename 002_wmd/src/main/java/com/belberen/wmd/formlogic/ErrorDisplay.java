/*
 * Shows one error message and then leaves the screen. The constructor builds the ERROR_DISPLAY
 * form with a single hidden error_string field and removes the tools command, and run() starts the
 * form. On entry the adapter logs the field's text at trace level, shows it through
 * promptMessageAnyKey and then calls formReturn. No method here sets error_string; the text is
 * only read from it.
 */
package com.belberen.wmd.formlogic;

import com.belberen.mtf.exceptions.XFailedRequest;
import com.belberen.mtf.exceptions.XFormAlreadyOnStack;
import com.belberen.mtf.exceptions.XInvalidArg;
import com.belberen.mtf.exceptions.XInvalidRequest;
import com.belberen.mtf.exceptions.XInvalidState;
import com.belberen.mtf.foundation.presentation.AFormLogic;
import com.belberen.mtf.foundation.presentation.CWidgetActionAdapter;
import com.belberen.mtf.foundation.presentation.IDisplay;
import com.belberen.mtf.foundation.presentation.IEntryField;
import com.belberen.mtf.foundation.presentation.IForm;
import com.belberen.mtf.foundation.presentation.IFormSegment;
import com.belberen.mtf.foundation.presentation.IWidgetActionValidator;

import org.apache.log4j.Logger;

public class ErrorDisplay extends AFormLogic {

    /**
     * Adapter registered on frmMain in the constructor; its entry hook does all of this form's
     * work.
     */
    private IWidgetActionValidator _actErrorDisplay;
    private IFormSegment _segDef;
    private IEntryField _efErrorString;
    
    /**
     * One static log4j logger shared by all instances, used only for the trace on entry.
     */
    private static final Logger log = Logger.getLogger(ErrorDisplay.class);

    public ErrorDisplay(IDisplay dsp) throws Exception {
        super(dsp);

        frmMain = display.createForm("ERROR_DISPLAY");

        _actErrorDisplay = new ErrorDisplayActions();
        frmMain.addWidgetAction(_actErrorDisplay);

        _segDef = frmMain.createSegment("segDef", false);

        // Kept hidden, so its text reaches the user only through the prompt on entry.
        _efErrorString = _segDef.createEntryField("error_string");
        _efErrorString.setVisible(false);
        _efErrorString.setEntryRequired(false);
        
        
        frmMain.unbind(frmMain.getToolsCommand());

    }

    @Override
    public void run() throws XInvalidState, XInvalidRequest, XInvalidArg,
            XFailedRequest, XFormAlreadyOnStack {
        frmMain.interact();
    }

    private class ErrorDisplayActions extends CWidgetActionAdapter {
        @Override
        public boolean onFormEntry(IForm frm) throws Exception {
            log.trace("Prompting user with error display message ["
                    + _efErrorString.getText() 
                    + "] on form/field "
                    + "[ERROR_DISPLAY.error_string].");
            // The prompt comes before formReturn, so the message is shown before the form leaves.
            frmMain.promptMessageAnyKey(_efErrorString.getText());
            frmMain.formReturn();
            return true;
        }

        @Override
        public boolean onFormExit(IForm frm) throws Exception {
        	// Exit does no work and returns false.
        	return false;
        }
    }
}
