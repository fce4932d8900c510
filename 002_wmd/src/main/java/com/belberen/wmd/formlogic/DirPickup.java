/*
 * Drives the directed pickup screen. The constructor builds a form with hidden completion-flag and
 * reference-location fields, a read-only display location, a required source location and an
 * acknowledgement field, and binds deposit and back keys plus an inactivity timer. On form entry,
 * DirPickupActions clears the form, switches to directed mode, enables the deposit key only when a
 * deposit load lookup succeeds, decides whether the source location is shown, and loads the work
 * source location. It then may run LOOK_WORK, COMPLETE_WORK or ASSIGN_WORK. Exiting the
 * source-location field when CMtfUtil.length reports 1, or exiting the form, runs ASSIGN_WORK. The
 * work queue in wmdMtf supplies the request number and work reference these lookups use.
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
import com.belberen.wmd.WMDConstants;
import com.belberen.wmd.mtfutil.CWmdMtfUtil;

public class DirPickup extends AFormLogic {

   // Actions
   public IWidgetActionValidator actDirPickup;
   /**
    * Validator attached only to the srcloc field, separate from the form-wide actDirPickup.
    */
   public IWidgetActionValidator actSrcloc;


   // Field groups
   public IFormSegment segDef;

   // Static text
   private IStaticText labLabel4;

   // Entry fields
   public IEntryField efAckflg;
   public IEntryField efCmpflg;
   public IEntryField efDsploc;
   public IEntryField efRefloc;
   public IEntryField efSrcloc;

   // Commands
   public ICommand cmdFkeyDeposit;
   public ICommand cmdFkeyBack;

   // Timer Action
   public ITimerAction timerForm;

   // mtf global object map for WMD
   public CWmdMtfUtil wmdMtf =
       (CWmdMtfUtil) session.getGlobalObjMap().get("WMDMTF");

   // Constants
   public static final String ERR_GET_WRK_SRC = "errGetWorkSourceLocation";

   /**
    * Doubles each single quote so device, warehouse and work values can be embedded in the quoted
    * literals of the concatenated commands; for example A'B becomes A''B, and null stays null.
    */
   private static String escapeQuotes(String value) {
      return value == null ? null : value.replace("'", "''");
   }

   /**
    * 
    * @param theDisplay an <code>IDisplay</code> Input display
    * @throws Exception Any kind of exception
    */
   public DirPickup(IDisplay theDisplay) throws Exception {

      super(theDisplay);

      frmMain = display.createForm("DIR_PICKUP");
      actDirPickup = new DirPickupActions();
      frmMain.addWidgetAction(actDirPickup);

      segDef = frmMain.createSegment("segDef", false);

      // cmpflg and refloc stay hidden; the work-source lookup in onFormEntry fills them, and their
      // values decide which form runs next.
      efCmpflg = segDef.createEntryField("cmpflg");
      efCmpflg.setVisible(false);
      efRefloc = segDef.createEntryField("refloc");
      efRefloc.setVisible(false);

      frmMain.setTitle("ttlDirPickup");

      // dsploc shows the location the user should go to and is filled by the lookups rather than
      // typed.
      efDsploc = segDef.createEntryField("dsploc", "Label2");
      efDsploc.setEnabled(false);
      efDsploc.setVisible(true);
      efDsploc.setEntryRequired(false);

      // srcloc is required by default, but onFormEntry hides it when the force-of-ack-location
      // check fails.
      efSrcloc = segDef.createEntryField("srcloc", "Label3");
      efSrcloc.setEnabled(true);
      efSrcloc.setVisible(true);
      efSrcloc.setEntryRequired(true);
      actSrcloc = new SrclocActions();
      efSrcloc.addWidgetAction(actSrcloc);

      labLabel4 = segDef.createStaticText("Label4");

      efAckflg = segDef.createEntryField("ackflg");
      efAckflg.setEnabled(true);
      efAckflg.setVisible(true);
      efAckflg.setEntryRequired(false);

      // Hook up the 6F Deposit command
      cmdFkeyDeposit = new FkeyDepositCommand();
      // Deposit is invisible and reached only through its function key; onFormEntry enables or
      // disables it on each visit.
      cmdFkeyDeposit.setVisible(false);
      frmMain.bind(cmdFkeyDeposit);
      cmdFkeyDeposit.bind(WMDConstants.VK_FKEY_DEPOSIT);

      // Replace the cancel command with the 5F Back command
      frmMain.unbind(frmMain.getCancelCommand());
      cmdFkeyBack = new FkeyBackCommand();
      // Back replaces the unbound cancel command and, like Deposit, works only through its key.
      cmdFkeyBack.setVisible(false);
      frmMain.bind(cmdFkeyBack);
      cmdFkeyBack.bind(MtfConstants.VK_FKEY_BACK);

      // 300 seconds is a starting duration that onFormEntry overwrites from
      // INIT_POLICIES.timerlength.
      timerForm = new FormTimerActions(300, true); // Defaults
      frmMain.addTimerAction(timerForm);
   }

   /**
    * Run the form.
    */
   @Override
   public void run() throws XInvalidState, XInvalidRequest, XInvalidArg,
       XFailedRequest, XFormAlreadyOnStack {
      // Activate timer
      timerForm.setEnabled(true);

      // Display and interact with the form
      frmMain.interact();

      // Deactivate timer
      timerForm.setEnabled(false);
   }

   /**
    * 6F Deposit command
    * 
    * Releases the current work and passes control to the Load Split Display
    * form.
    * 
    */
   private class FkeyDepositCommand extends ACommand {

      private static final long serialVersionUID = 0L;

      public FkeyDepositCommand() {
         super("cmdFkeyDeposit", "FkeyDeposit", "lblFkeyDeposit", '6');
      }

      @Override
      public void execute(IContainer theContainer)

      throws NullPointerException, ClassNotFoundException,
              XFormAlreadyOnStack, XInvalidState, XInvalidRequest, XInvalidArg,
              XFailedRequest, MocaException

      {
         AFormLogic newFrm = null;

         // Releases the acknowledged work for this device; any MocaException is swallowed, and
         // LOAD_SPLIT_DISPLAY still runs afterwards.
         try {
            // Release the acknowledged work for this device
            session.executeCommand("process work nack where devcod = '"
                    + escapeQuotes(display.getVariable("global.devcod")) + "'and wh_id = '"
                    + escapeQuotes(display.getVariable("global.wh_id")) + "'");
            // The request number is reset to "0" only if the release did not throw; a failed
            // release leaves the old request number in the work queue.
            wmdMtf.getWrkQue().setReqNum("0");
         } catch (MocaException e) {
         }

         // Both prvfrm variables are set to LOOK_WORK, and InitialRun is set to "1", before
         // LOAD_SPLIT_DISPLAY is created and run.
         display.setVariable("INIT_POLICIES.prvfrm", "LOOK_WORK");

         display.setVariable("LOAD_SPLIT_DISPLAY.InitialRun", "1");

         // Pass control to the Load Split Display form
         display.setVariable("LOAD_SPLIT_DISPLAY.prvfrm", "LOOK_WORK");
         newFrm = display.createFormLogic("LOAD_SPLIT_DISPLAY");
         newFrm.run();

      }

   }

   /**
    * 5F Back command
    * 
    * 
    */
   private class FkeyBackCommand extends ACommand {

      private static final long serialVersionUID = 0L;

      public FkeyBackCommand() {
         super("cmdFkeyBack", "FkeyBack", "lblFkeyBack", '1');
      }

      @Override
      public void execute(IContainer theContainer)
              throws NullPointerException, ClassNotFoundException,
              XFormAlreadyOnStack, XInvalidState, XInvalidRequest,
              XInvalidArg, XFailedRequest, MocaException {
         AFormLogic newFrm = null;

         // Change to Directed or Undirected mode
         newFrm = display.createFormLogic("CHANGE_MODE_UNDIR");
         // Runs CHANGE_MODE_UNDIR from inside the key handler; control returns here when it
         // finishes.
         newFrm.run();
      }
   }

   /**
    * Class for form timer actions
    */
   private class FormTimerActions extends ATimerAction {
      public FormTimerActions(int durSec, boolean actFlg) {
         super(durSec, actFlg);
      }

      public void onTimer(IForm theForm) throws Exception {
         AFormLogic newFrm = null;
         newFrm = display.createFormLogic("TIMED_OUT");
         // Inactivity expiry runs TIMED_OUT from the timer callback.
         newFrm.run();
      }

   }

   /**
    * Class for srcloc field actions
    */
   private class SrclocActions extends CWidgetActionAdapter {

      public boolean onFieldExit(IInteractiveWidget theField) throws Exception {
         AFormLogic newFrm = null;

         // ASSIGN_WORK runs only when CMtfUtil.length reports 1 for srcloc; the field exit is
         // accepted either way, since the method always returns true.
         if (CMtfUtil.length(efSrcloc) == 1) {
            // Create ASSIGN_WORK form logic
            newFrm = display.createFormLogic("ASSIGN_WORK");
            newFrm.run();
         }

         return true;
      }
   }

   /**
    * Class for form actions
    */
   private class DirPickupActions extends CWidgetActionAdapter {

      public boolean onFormEntry(IForm theForm) throws Exception {
         AFormLogic newFrm = null;
         MocaResults rs = session.getGlobalMocaResults();
         int retStatus = 0;

         // Clears values left from an earlier visit, so the hidden flags cannot carry over into
         // the checks below.
         frmMain.clearForm();
         // parseInt throws NumberFormatException on a missing or non-numeric timer length, ending
         // form entry before any lookup.
         timerForm.setTimerDuration(Integer.parseInt(display
               .getVariable("INIT_POLICIES.timerlength")));
         wmdMtf.setCurLod("1");

         // Set directed mode
         display.setVariable("global.directed_mode", "Y");

         try {
            rs = null;
            retStatus = 0;
            // Asks for the next deposit load for this device. A result set leads to
            // CMtfUtil.getResults, and the deposit key is enabled only when both steps report 0.
            // Any MocaException beeps, shows the error and disables deposit, but form entry
            // continues.
            rs = session.executeDSQL("get rf next deposit load" + " where "
                  + "devcod = '" + escapeQuotes(display.getVariable("global.devcod")) + "'"
                  + " and " + "wh_id = '" + escapeQuotes(display.getVariable("global.wh_id"))
                  + "'");
         }
         catch (MocaException e) {
            retStatus = e.getErrorCode();
         }

         // Check the return status
         if (retStatus == 0) {
            if (rs != null && retStatus == 0) {
               retStatus = CMtfUtil.getResults(display);
               rs = session.getGlobalMocaResults();
            }
            // enable the deposit command only when the results were retrieved
            if (retStatus == 0) {
               cmdFkeyDeposit.setEnabled(true);
            }
            else {
               cmdFkeyDeposit.setEnabled(false);
            }
         }
         else {
            display.beep();
            frmMain.displayErrorMessage();

            // Disable the Load Split Display option
            cmdFkeyDeposit.setEnabled(false);
         }

         // A zero status from the force-of-ack-location validation makes srcloc enabled, visible
         // and required; any MocaException hides it instead.
         try {
            rs = null;
            retStatus = 0;
            rs = session
                  .executeDSQL("validate rf force of ack location for reqnum where reqnum = '"
                        + escapeQuotes(wmdMtf.getWrkQue().getReqNum()) + "'");
         }
         catch (MocaException e) {
            retStatus = e.getErrorCode();
         }
         if (retStatus == 0) {
            efSrcloc.setEnabled(true);
            efSrcloc.setVisible(true);
            efSrcloc.setEntryRequired(true);
         }
         else if (retStatus != 0) {
            efSrcloc.setVisible(false);
         }

         try {
            rs = null;
            retStatus = 0;
            // The into clause names dsploc, refloc and cmpflg, and CMtfUtil.getResults is then
            // called to fill the form from the results.
            rs = session
                  .executeDSQL("get rf work source location into :dsploc, :refloc, :cmpflg where reqnum = '"
                        + escapeQuotes(wmdMtf.getWrkQue().getReqNum()) + "'");
         }
         catch (MocaException e) {
            retStatus = e.getErrorCode();
         }

         if (rs != null && retStatus == 0) {
            retStatus = CMtfUtil.getResults(display);
            rs = session.getGlobalMocaResults();
         }
         // A failure in either the lookup or getResults shows ERR_GET_WRK_SRC, stores it as
         // ERROR_LOGOUT's error string and runs ERROR_LOGOUT; when that returns, the checks below
         // still run.
         if (retStatus != 0) {
            display.beep();
            frmMain
                  .promptMessageAnyKey(ERR_GET_WRK_SRC);
            display.setVariable("ERROR_LOGOUT.errstr",
                  ERR_GET_WRK_SRC);
            newFrm = display.createFormLogic("ERROR_LOGOUT");
            newFrm.run();
         }
         // When CMtfUtil.length reports 0 for dsploc, the previous and next form variables are
         // cleared before LOOK_WORK runs.
         if (CMtfUtil.length(efDsploc) == 0) {
            display.clearField("INIT_POLICIES.prvfrm");
            display.clearField("INIT_POLICIES.nxtfrm");
            newFrm = display.createFormLogic("LOOK_WORK");
            newFrm.run();
         }
         // efRefloc is hidden; if it holds a location, display that
         if (CMtfUtil.length(efRefloc) == 1) {
            efDsploc.setText(efRefloc.getText());
         }
         // Runs only when CMtfUtil.verify returns 0 for the work reference against an empty
         // string. The pick work header's reference location is then selected into dsploc, and the
         // not-null filter skips headers without one.
         if (CMtfUtil.verify(wmdMtf.getWrkQue().getWrkRef(), "") == 0) {
            try {
               rs = null;
               retStatus = 0;
               rs = session
                     .executeDSQL("[select refloc into :dsploc from pckwrk_hdr where wrkref = '"
                           + escapeQuotes(wmdMtf.getWrkQue().getWrkRef())
                           + "' and refloc is not null]");
            }
            catch (MocaException e) {
               retStatus = e.getErrorCode();
            }

            if (retStatus == 0) {
               if (rs != null && retStatus == 0) {
                  retStatus = CMtfUtil.getResults(display);
                  rs = session.getGlobalMocaResults();
               }
               // After that select, refloc is set to the dsploc text, so both fields hold the same
               // location.
               efRefloc.setText(efDsploc.getText());
            }
         }
         // A completion flag of "1" sends the user to COMPLETE_WORK before the auto-acknowledge
         // check.
         if (CMtfUtil.verify(efCmpflg.getText(), "1") == 1) {
            // Create COMPLETE_WORK form logic
            newFrm = display.createFormLogic("COMPLETE_WORK");
            newFrm.run();
         }

         // prvfrm is set only here, after the earlier forms have run, so those forms see the
         // earlier value, or none if the LOOK_WORK branch cleared it.
         display.setVariable("INIT_POLICIES.prvfrm", "DIR_PICKUP");

         // With auto-acknowledge set to Y, ASSIGN_WORK runs at once without waiting for the user.
         if (CMtfUtil.verify(display.getVariable("global.auto_acknowledge"), "Y") == 1) {
            // Create ASSIGN_WORK form logic (without any user input)
            newFrm = display.createFormLogic("ASSIGN_WORK");
            newFrm.run();
         }
         // Form entry reports true on every path that returns normally.
         return true;
      }

      public boolean onFormExit(IForm theForm) throws Exception {
         AFormLogic newFrm = null;

         // Create ASSIGN_WORK form logic
         newFrm = display.createFormLogic("ASSIGN_WORK");
         // Leaving the form always runs ASSIGN_WORK, and the method reports false once that form
         // finishes.
         newFrm.run();

         return false;
      }
   }

}
