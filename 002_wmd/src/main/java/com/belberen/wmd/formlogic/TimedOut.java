/*
 * Ends a timed-out RF device session. On form entry it releases the device's work, deletes its
 * bldg_id, wrkzon and aisle_id context rows, resets a work assignment flag, logs the device out on
 * the server and logs the session out. On form exit it prompts the logged-off message and runs the
 * login form. Each server call swallows its MocaException, so a failing step does not stop the
 * later ones.
 */
package com.belberen.wmd.formlogic;

import com.belberen.moca.MocaException;
import com.belberen.mtf.exceptions.XFailedRequest;
import com.belberen.mtf.exceptions.XFormAlreadyOnStack;
import com.belberen.mtf.exceptions.XInvalidArg;
import com.belberen.mtf.exceptions.XInvalidRequest;
import com.belberen.mtf.exceptions.XInvalidState;
import com.belberen.mtf.foundation.presentation.AFormLogic;
import com.belberen.mtf.foundation.presentation.CWidgetActionAdapter;
import com.belberen.mtf.foundation.presentation.IDisplay;
import com.belberen.mtf.foundation.presentation.IForm;
import com.belberen.mtf.foundation.presentation.IFormSegment;
import com.belberen.mtf.foundation.presentation.IStaticText;
import com.belberen.mtf.foundation.presentation.IWidgetActionValidator;

public class TimedOut extends AFormLogic {
    public IWidgetActionValidator   actTimedOut;   
    public IFormSegment              segDef;          // defines the form composition
    /**
     * The form's only content: a static text showing the timeout notice.
     */
    private IStaticText              labLabel2;
  
    /**
     * Message id prompted on exit before the login form runs.
     */
    public static final String STS_LOG_OFF = "stsLoggedOff";
  
    public TimedOut(IDisplay _display) throws Exception {
        super(_display);

        frmMain = display.createForm("TIMED_OUT");
      
        actTimedOut = new TimedOutActions();
        frmMain.addWidgetAction(actTimedOut);
      
        segDef = frmMain.createSegment("segDef", false);
      
        frmMain.setTitle("ttlTimedOut");

        labLabel2 = segDef.createStaticText("Label2");

        // Unbinds the tools command so it is not offered on this form.
        frmMain.unbind(frmMain.getToolsCommand());
    }

    public void run() throws XInvalidState, XInvalidRequest, 
                             XInvalidArg, XFailedRequest, 
                             XFormAlreadyOnStack 
    {
        frmMain.interact();
    }

    private class TimedOutActions extends CWidgetActionAdapter {

        public boolean onFormEntry(IForm _frm) throws Exception
        {
            try {
                // Device code and warehouse come from the global display variables and are placed
                // into the command without escaping.
                session.executeDSQL("process work " + 
                        "nack where devcod = '" + 
                        display.getVariable("global.devcod") +
                                    "' and wh_id = '" +
                        display.getVariable("global.wh_id") + 
                                    "'");
            }catch (MocaException e) {}
            try { /* Blow away device context */
                // The catch(-1403) clause inside the command lets the server accept that status;
                // any other MocaException is caught and ignored here.
                session.executeDSQL("[delete from device_context " +
                                    "                        where devcod    = '" + 
                                    display.getVariable("global.devcod") + "' " +
                                    "                          and dev_varnam in ('bldg_id', 'wrkzon', 'aisle_id') " + 
                                    "                         and wh_id      = '" + 
                                    display.getVariable("global.wh_id") + "'] catch(-1403)");
            } catch (MocaException e) {}
        
            // Reset before the server logout, so the work assignment filters form sees the flag as
            // "0" on its next entry.
            display.setVariable("DIR_WORK_ASSIGNMENT_FILTERS.form_entry_flg", "0");
            try {
                session.executeDSQL("logout rf device " +
                                    "where devcod = '" +
                                    display.getVariable("global.devcod") +
                                    "' and wh_id = '" +
                                    display.getVariable("global.wh_id") +
                                    "' and eodflg = '0'");
            } catch(MocaException e) {}
            // The session logout runs last, after all server-side cleanup has been attempted.
            session.doLogout();
            return true;
        }

        public boolean onFormExit(IForm _frm) throws java.lang.Exception
        {
            AFormLogic newFrm = null;
            // The message is shown first; the login form then starts from this exit handler, which
            // returns false once that form's run returns.
            frmMain.promptMessageAnyKey(STS_LOG_OFF);
            newFrm = display.createFormLogic("LOGIN_FORM");
            newFrm.run();
            return false;
        }
    }
}
