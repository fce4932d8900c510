/*
 * Makes the session user re-enter their password on AUTHENTICATE_FORM. On each entry the user ID
 * is filled from the session's USR_ID and cannot be edited, and leaving the form calls
 * session.doAuthenticate with both fields. A rejected login prompts errBadLogin and runs a freshly
 * built authenticate form. An expired password, or a set pswd_chg_flg in les_usr_ath, sends the
 * user through CHANGE_PASSWORD_FORM. Every default command outside a five-ID set is unbound, and a
 * cancel command is bound instead; after confirmation it runs TIMED_OUT.
 */
package com.belberen.wmd.formlogic;

import com.belberen.moca.MocaException;
import com.belberen.mtf.exceptions.XFailedRequest;
import com.belberen.mtf.exceptions.XFormAlreadyOnStack;
import com.belberen.mtf.exceptions.XInvalidArg;
import com.belberen.mtf.exceptions.XInvalidRequest;
import com.belberen.mtf.exceptions.XInvalidState;
import com.belberen.mtf.foundation.presentation.ACommand;
import com.belberen.mtf.foundation.presentation.AFormLogic;
import com.belberen.mtf.foundation.presentation.CVirtualKey;
import com.belberen.mtf.foundation.presentation.CWidgetActionAdapter;
import com.belberen.mtf.foundation.presentation.ICommand;
import com.belberen.mtf.foundation.presentation.IContainer;
import com.belberen.mtf.foundation.presentation.IDisplay;
import com.belberen.mtf.foundation.presentation.IEntryField;
import com.belberen.mtf.foundation.presentation.IForm;
import com.belberen.mtf.foundation.presentation.IFormSegment;
import com.belberen.mtf.foundation.presentation.IWidgetActionValidator;

import java.util.HashSet;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * This class is the controller behind the authenticate form. This form is used
 * for validating the user credentials.
 */
@SuppressWarnings("serial")
public class AuthenticateForm extends AFormLogic
{

   public AuthenticateForm(IDisplay _display) throws Exception
   {
      super(_display);

      frmMain = display.createForm("AUTHENTICATE_FORM");

      frmMain.setTitle("ttlAuthenticate");
      _actAuthForm = new AuthenticateFormActions();
      frmMain.addWidgetAction(_actAuthForm);

      _segDef = frmMain.createSegment("segDef", false);

      _efUsrId = _segDef.createEntryField("usr_id", "lblUsrId");
      // Disabled because onFormEntry always fills the user ID from the session.
      _efUsrId.setEnabled(false);
      _efUsrPswd = _segDef.createEntryField("usr_pswd", "lblUsrPswd");

      // Removing all default commands except the desired ones
      HashSet<String> desiredCmds = new HashSet<String>();
      desiredCmds.add("CMD_ACCEPT");
      desiredCmds.add("CMD_ASSIST");
      desiredCmds.add("cmdFkeyShowkeys");
      desiredCmds.add("cmdFkeyClrfld");
      desiredCmds.add("cmdFkeyAbout");

      List<ICommand> cmdList = frmMain.getCommands();
      for (ICommand cmd : cmdList)
      {
         if (!desiredCmds.contains(cmd.getCommandId()))
            frmMain.unbind(cmd);
      }

      // tie the only command we need (i.e. command to close the login window)
      // with the form
      ICommand cmdCancel = new CCancelCommand();
      // Bound to the cancel virtual key; it is the only command added after the filtering.
      cmdCancel.bind(CVirtualKey.VK_CANCEL);
      frmMain.bind(cmdCancel);

      log.trace(String.format("Succesfully instantiated [ %s ] form class.",
            getClass().getName()));
   }

   /*
    * (non-Javadoc)
    * 
    * @see
    * com.belberen.mtf.foundation.presentation.AFormLogic#run()
    */
   public void run() throws XInvalidState, XInvalidRequest, XInvalidArg,
         XFailedRequest, XFormAlreadyOnStack
   {
      frmMain.interact();
   }

   /**
    * Any MocaException leaves the result false, so a failing query, whatever its cause, counts as
    * no change required.
    */
   private boolean isPasswordChangeRequired()
   {
      boolean isPswdChngReqd = false;
      try
      {
         // if the password change flag is set then statement below succeeds
         session.executeCommand(
               "[select 'x' " +
               "   from les_usr_ath " +
               "  where usr_id       = '" + quoteLiteral(_efUsrId.getText()) + "'" +
               "    and pswd_chg_flg = 1]");
         isPswdChngReqd = true;
      }
      catch (MocaException e)
      {
         // Intentionally ignored
      }

      return isPswdChngReqd;
   }

   /**
    * Doubles each single quote so the user ID can sit inside the quoted literal; ab'c becomes
    * ab''c, and null becomes the text null.
    */
   private static String quoteLiteral(Object value)
   {
      return String.valueOf(value).replace("'", "''");
   }

   private void changePassword() throws Exception
   {
      // display the change password form
      AFormLogic newFrm;
      newFrm = display.createFormLogic("CHANGE_PASSWORD_FORM");
      newFrm.run();
   }

   /**
    * Runs a new AUTHENTICATE_FORM logic instead of clearing this one, so each retry starts from a
    * freshly built form whose entry handler refills the user ID.
    */
   private void reInitializeForm() throws ClassNotFoundException,
         XFormAlreadyOnStack, XInvalidState, XInvalidRequest, XInvalidArg,
         XFailedRequest, MocaException
   {
      // re-initialize the login form
      // display the login form
      AFormLogic newFrm;
      newFrm = display.createFormLogic("AUTHENTICATE_FORM");
      newFrm.run();
   }

   private IWidgetActionValidator _actAuthForm;

   private IFormSegment           _segDef;

   private IEntryField            _efUsrId;

   private IEntryField            _efUsrPswd;

   private class AuthenticateFormActions extends CWidgetActionAdapter
   {

      public boolean onFormEntry(IForm _frm) throws Exception
      {
         // Clearing first and then setting the user ID means each entry shows the current session
         // user, with every field that clearForm resets starting over.
         frmMain.clearForm();
         frmMain.clearMessageLineText();

         // retrieve the currently logged-in user as a variable
         _efUsrId.setText(session.getGlobalVar("USR_ID"));
         return true;
      }

      public boolean onFormExit(IForm _frm) throws Exception
      {
         display.beep();
         frmMain.displayMessage("stsProcessing");

         // Only 0 counts as success; 1014 goes on to the password change below, and any other
         // value is a bad login.
         int authStatus = session.doAuthenticate(_efUsrId.getText(),
               _efUsrPswd.getText());

         // status 1014 means the password has expired
         if (authStatus != 0 && authStatus != 1014)
         {
            display.beep();
            frmMain.promptMessageAnyKey("errBadLogin");
            reInitializeForm();
            // Returns false only after the retry form has run.
            return false;
         }

         // Short-circuit evaluation means the pswd_chg_flg query runs only when authentication
         // returned 0, since 1014 already requires the change.
         if (authStatus == 1014 || isPasswordChangeRequired())
         {
            display.beep();
            frmMain.promptMessageAnyKey("errPasswordExpired");
            changePassword();
         }
         return true;
      }
   }

   /**
    * Message key for the confirm-logout prompt in CCancelCommand.
    */
   private static final String MSG_OK_LOGOUT = "dlgOkToLogout";

   private class CCancelCommand extends ACommand
   {
      /**
       * Logger for the command, separate from the class-wide logger of the outer form that the
       * constructor uses.
       */
      private final Logger            log = Logger
                                                .getLogger(CCancelCommand.class);

      private static final long      serialVersionUID = -7142518727358944040L;

      public CCancelCommand()
      {
         super("CMD_CANCEL", "Cancel and Logout", "lblFkeyBack", '1');
      }

      /*
       * (non-Javadoc)
       * 
       * @see com.belberen.mtf.foundation.presentation.ICommand#execute
       */
      public void execute(IContainer container) throws NullPointerException,
            ClassNotFoundException, XFormAlreadyOnStack, XInvalidState,
            XInvalidRequest, XInvalidArg, XFailedRequest, MocaException
      {
         log.trace("Executing 'Cancel' command on the form...");

         // Ask the user if they are sure they want to exit
         if (frmMain.promptMessageYN(MSG_OK_LOGOUT) == 1)
         {
            AFormLogic newFrm = display.createFormLogic("TIMED_OUT");
            newFrm.run();
         }
         frmMain.resetMessageLine();
      }
   } // CCancelCommand

   /**
    * Static, so it is already set when the constructor's trace call runs.
    */
   private final static Logger log = Logger.getLogger(AuthenticateForm.class);
   
} // end class AuthenticateForm
