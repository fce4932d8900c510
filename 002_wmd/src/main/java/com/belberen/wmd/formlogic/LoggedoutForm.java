/*
 * Logs an RF device out and sends the terminal back to the login form. On entry it takes these
 * steps in order: it runs process work nack, shows the vehicle log-off services form, runs logout
 * rf device, deletes the device's lodnum context row, logs the session out and turns tracing off.
 * Every server call identifies the device and warehouse through the display variables
 * global.devcod and global.wh_id. On exit it shows a logged-off message and runs a new LOGIN_FORM.
 */
package com.belberen.wmd.formlogic;

import com.belberen.moca.MocaException;
import com.belberen.mtf.MtfConstants;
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

public class LoggedoutForm extends AFormLogic
{
  public IWidgetActionValidator actLoggedoutForm;
  private IFormSegment segDef;
  private IStaticText labLabel1;
  public static final String MSG_TERM_OFF = "stsLoggedOff";
  public LoggedoutForm(IDisplay _display)
  throws Exception
  {
    super(_display);
    
    frmMain = display.createForm("LOGGEDOUT_FORM");
    {
      actLoggedoutForm = new LoggedoutFormActions();
      frmMain.addWidgetAction(actLoggedoutForm);
    }
    // The segment gets no fields, so the form only drives its entry and exit actions and their
    // messages.
    segDef = frmMain.createSegment("segDef", false);
    // The tools command is unbound so it cannot be invoked from this form.
    frmMain.unbind(frmMain.getToolsCommand());
  }
  
  public void
  run() throws XInvalidState, XInvalidRequest, XInvalidArg, XFailedRequest, 
               XFormAlreadyOnStack
  {
     frmMain.interact(); 
  }
  
  // Doubles single quotes so a value can be embedded in a quoted SQL literal
  private static String escapeQuotes(String value)
  {
    // A null value is returned unchanged, and concatenation then writes it into the command as the
    // text null; for example A'B becomes A''B.
    return value == null ? null : value.replace("'", "''");
  }
  
  private class LoggedoutFormActions extends CWidgetActionAdapter
  {
  
    public boolean onFormEntry(IForm _frm)
    throws Exception
    {
       AFormLogic newFrm = null;
       try
       {
          // Each server call here has its exception swallowed, so a failure in one step does not
          // stop the later logout steps.
          session.executeDSQL("process work nack where devcod = '"  +
                                   escapeQuotes(display.getVariable("global.devcod")) +
                                   "' and wh_id = '" + 
                                   escapeQuotes(display.getVariable("global.wh_id")) + "'");
       }
       catch (MocaException e) {}
       
       /* Show the vehicle log-off services for this device before
          logging the device out. */
       
       display.setVariable("GET_SERVICES.non_invtid", 
                            display.getVariable("global.devcod"));
       display.setVariable("GET_SERVICES.non_invtyp", "VHCL");  
       display.setVariable("GET_SERVICES.exitpnt_typ", "SERVICE-NONINVENTORY");
       display.setVariable("GET_SERVICES.exitpnt", "VEHLOGOFF");  
       // The services form runs before the logout calls, while the session is still logged in.
       newFrm = display.createFormLogic("GET_SERVICES", 
                                        MtfConstants.EFlow.SHOW_FORM);
       newFrm.run();
       
       try
       {
          // The end-of-day flag is taken from the LOGOUT_FORM.eodflg display variable and passed
          // to the logout command.
          session.executeDSQL("logout rf device where devcod = '"  +
                                   escapeQuotes(display.getVariable("global.devcod")) +
                                   "' and wh_id = '" + 
                                   escapeQuotes(display.getVariable("global.wh_id")) + 
                                   "' and eodflg = '" + 
                                   escapeQuotes(display.getVariable("LOGOUT_FORM.eodflg")) + 
                                   "' ");
       }
       catch (MocaException e) {}
       
       try
       {
          // Only the device context row named lodnum for this device and warehouse is removed.
          session.executeDSQL("[delete " +
                              "   from device_context " +
                              "  where devcod = '"     + escapeQuotes(display.getVariable("global.devcod")) + "'" +
                              "   and wh_id    = '"    + escapeQuotes(display.getVariable("global.wh_id")) + "'" +
                              "   and dev_varnam = 'lodnum']" );
       }
       catch (MocaException e) {}              
       
       // The session logout comes after all the server calls, because those calls go through this
       // session.
       session.doLogout();
       // Tracing is switched off so it does not carry over to the next user's login.
       display.setVariable("TOOLS_TRACE.traceon", "0");
       return true;
    }

    public boolean onFormExit(IForm _frm)
    throws Exception
    {
        AFormLogic newFrm = null;
        // Waits for a key press, so the logged-off message stays on screen until the user answers.
        frmMain.promptMessageAnyKey(MSG_TERM_OFF);
        newFrm = display.createFormLogic("LOGIN_FORM");
        newFrm.run();
        return false;
    }
  }
  

 }
