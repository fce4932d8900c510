/*
 * Shows a scrollable list of yard work for the device's warehouse and starts the form for the work
 * the user picks. On entry it first processes unacknowledged work for the device. It then asks the
 * server to format the yard-work list for this form and terminal mode, and loads the rows into the
 * text selection. Leaving the list copies the chosen entry's text and reqnum into hidden fields,
 * and scroll events move a 1-based row counter. On form exit the reqnum is checked as still
 * pending and stored as the current work in the shared WMD utility, and the next form is looked up
 * from its operation code and run.
 */
package com.belberen.wmd.formlogic;

import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.NotFoundException;
import com.belberen.mtf.MtfConstants;
import com.belberen.mtf.exceptions.XFailedRequest;
import com.belberen.mtf.exceptions.XFormAlreadyOnStack;
import com.belberen.mtf.exceptions.XInvalidArg;
import com.belberen.mtf.exceptions.XInvalidRequest;
import com.belberen.mtf.exceptions.XInvalidState;
import com.belberen.mtf.foundation.presentation.ACommand;
import com.belberen.mtf.foundation.presentation.AFormLogic;
import com.belberen.mtf.foundation.presentation.CWidgetActionAdapter;
import com.belberen.mtf.foundation.presentation.CWidgetEvent;
import com.belberen.mtf.foundation.presentation.ICommand;
import com.belberen.mtf.foundation.presentation.IContainer;
import com.belberen.mtf.foundation.presentation.IDisplay;
import com.belberen.mtf.foundation.presentation.IEntryField;
import com.belberen.mtf.foundation.presentation.IForm;
import com.belberen.mtf.foundation.presentation.IFormSegment;
import com.belberen.mtf.foundation.presentation.IInteractiveWidget;
import com.belberen.mtf.foundation.presentation.ITextSelection;
import com.belberen.mtf.foundation.presentation.IWidgetActionValidator;
import com.belberen.wmd.WMDConstants;
import com.belberen.wmd.mtfutil.CWmdMtfUtil;

/**
 * Form for selecting undirected yard work from a list.
 */
public class WorkSelection extends AFormLogic
{

   // Action for this form
   private IWidgetActionValidator actYardWorkSelection;

   /**
    * Single segment that holds every field of the form.
    */
   private IFormSegment segDef;

   /**
    * Hidden field that receives the display text of the selected list entry.
    */
   private IEntryField efDspValue;

   /**
    * Hidden field that receives the reqnum of the selected entry; onFormExit reads it to check and
    * assign the work.
    */
   private IEntryField efReqnum;

   /**
    * Shows the total number of listed rows; it is read-only.
    */
   private IEntryField efRowCount;

   /**
    * Shows the 1-based position the user has scrolled to; it is read-only.
    */
   private IEntryField efCurrentRow;

   private ITextSelection tsValueList;

   private IWidgetActionValidator actValueList;

   /**
    * Shared WMD helper taken from the session's global object map under "WMDMTF" when the form
    * object is built; onFormExit stores the chosen work in it and reads the work queue's operation
    * code back.
    */
   private CWmdMtfUtil _wmdMtf = (CWmdMtfUtil) session
         .getGlobalObjMap().get("WMDMTF");

   private ICommand cmdFkeyBack;

   private ICommand cmdFkeyRefreshWork;

   /**
    * Current 1-based row; onFormEntry resets it to 1 and scroll events keep it between 1 and
    * curTotal.
    */
   private int curNumber;

   /**
    * Row count of the listed work, used as the upper bound for scrolling down.
    */
   private int curTotal;

   /**
    * Builds the form's widgets, replaces the tools and cancel keys with a back key and a
    * refresh-work key, and attaches the form and list handlers.
    */
   public WorkSelection(IDisplay display) throws Exception {
      super(display);
      frmMain = display.createForm("WORK_SELECTION");
      frmMain.setTitle("ttlUndirYardWork");

      actYardWorkSelection = new YardWorkSelectionActions();
      frmMain.addWidgetAction(actYardWorkSelection);

      segDef = frmMain.createSegment("segDef", false);

      efDspValue = segDef.createEntryField("DspValue");
      efDspValue.setVisible(false);

      efReqnum = segDef.createEntryField("reqnum");
      efReqnum.setVisible(false);

      efRowCount = segDef.createEntryField("rowCount", "lblOf");
      efRowCount.setVisible(true);
      efRowCount.setEnabled(false);

      efCurrentRow = segDef.createEntryField("currentRow");
      efCurrentRow.setVisible(true);
      efCurrentRow.setEnabled(false);

      tsValueList = segDef.createTextSelection("valueList");

      actValueList = new ValueListActions();
      tsValueList.addWidgetAction(actValueList);

      // Unbind the tools key
      frmMain.unbind(frmMain.getToolsCommand());

      // Unbind the cancel key
      frmMain.unbind(frmMain.getCancelCommand());

      // Create a new Fkey command
      cmdFkeyBack = new FkeyBackCommand();
      // Hidden from display, but still bound to the back key below.
      cmdFkeyBack.setVisible(false);
      frmMain.bind(cmdFkeyBack);
      // Bind it to the appropriate key
      cmdFkeyBack.bind(MtfConstants.VK_FKEY_BACK);

      cmdFkeyRefreshWork = new FkeyRefreshWorkCommand();
      cmdFkeyRefreshWork.setVisible(false);
      cmdFkeyRefreshWork.setEnabled(true);
      frmMain.bind(cmdFkeyRefreshWork);
      // Bind it to the appropriate key
      cmdFkeyRefreshWork.bind(WMDConstants.VK_FKEY_REFRESH_WORK);
   }

   public void run() throws XInvalidState, XInvalidRequest,
         XInvalidArg, XFailedRequest, XFormAlreadyOnStack {
      frmMain.interact();
   }

   /**
    * Doubles single quotes so the value can be placed inside a quoted
    * string literal.
    */
   private static String quoteLiteral(String value) {
      return value == null ? null : value.replace("'", "''");
   }

   /**
    * Form validation and actions
    */
   private class YardWorkSelectionActions extends CWidgetActionAdapter
   {
      public boolean onFormEntry(IForm frm) throws Exception {
         frmMain.clearForm();
         MocaResults rs = session.getGlobalMocaResults();

         // Process any unacknowledged work for this device
         try {
            // The global results are dropped; the nack command's result is never read, and any
            // failure from it is ignored.
            rs = null;
            StringBuilder dsql = new StringBuilder();
            dsql.append("process work nack");
            dsql.append(" where devcod = '")
                  .append(display.getVariable("global.devcod"))
                  .append("' and wh_id = '")
                  .append(display.getVariable("global.wh_id"))
                  .append("'");

            rs = session.executeDSQL(dsql.toString());

         } catch (MocaException mex) {
            // Failures here are ignored, just continue
         }

         // Initialize the current row
         curNumber = 1;

         // Only resultString is shown, but both resultString and reqnum are returned, so a
         // selected item carries both values for onFieldExit to split.
         tsValueList.setDspFields("resultString");
         tsValueList.setRetFields("resultString,reqnum");
         String devtyp = "";
         int itemLine = 0;
         // Any terminal type other than "vehicle" falls to handheld mode "H".
         if (display.getVariable("global.TERMINAL_TYPE").equals("vehicle")) {
            devtyp = "V";
         }
         else {
            devtyp = "H";
         }
         try {
            // List work and set the max row count
            rs = null;
            // The single quotes are doubled because this command is itself placed inside the
            // quoted content_command literal of the outer command.
            String contentCommand = "list rf yard work      where devcod = ''"
                  + display.getVariable("global.devcod")
                  + "'' and wh_id = ''"
                  + display.getVariable("global.wh_id") + "''";
            String dspColumnCommand = "list rf yard work display columns";
            // The list format is keyed to this form's unique id and to the terminal mode, so the
            // server shapes the rows for this screen.
            rs = session.executeDSQL(
                  "set rf list display format where content_command = '"
                        + contentCommand + "'"
                        + "   and dspcolumn_command = '" + dspColumnCommand
                        + "'"
                        + "   and identifier_column = 'reqnum' "
                        + "   and frm_id = '"
                        + frmMain.getUniqueId()
                        + "'" + "   and mode = '"
                        + devtyp + "'");

            // The first row's string length sets the line count for every item, divided by 40 in
            // vehicle mode and by 20 otherwise. For example, an 80-character string gives 2 lines
            // on a vehicle and 4 on a handheld.
            if (rs.next() == true) {
               if (devtyp.equals("V")) {
                  itemLine = rs.getString("resultstring").length() / 40;
               }
               else {
                  itemLine = rs.getString("resultstring").length() / 20;
               }
            }

            tsValueList.addItemsMocaRs(rs);
            tsValueList.setItemLines(itemLine);

         } catch (MocaException mex) {
            // No work could be listed, tell the user and go back
            frmMain.promptMessageAnyKey("errNoEligibleWork");
            // With no eligible work the form goes back instead of showing an empty list, and
            // returns before the row counters are set.
            frmMain.formBack();
            return true;
         }

         // Total rows from the listing, which bounds scrolling in ValueListActions.
         curTotal = rs.getRowCount();

         // Set fields
         efRowCount.setText(Integer.toString(curTotal));
         efCurrentRow.setText(Integer.toString(curNumber));

         return true;
      }

      public boolean onFormExit(IForm frm) throws Exception {
         AFormLogic newFrm = null;
         MocaResults rs = session.getGlobalMocaResults();

         try {
            rs = null;

            // Make sure that work for this reqnum is pending before we process
            // this reqnum

            StringBuilder command = new StringBuilder();
            // Bracketed SQL that finds a row only if the selected reqnum still has work in PEND
            // status. The reqnum is passed through quoteLiteral so that any quote in it stays
            // inside the literal.
            command.append("[ select 'x' from wrkque ")
                  .append("where reqnum = '")
                  .append(quoteLiteral(efReqnum.getText()))
                  .append("' and wrksts = '")
                  .append("PEND")
                  .append("' ]");

            rs = session
                  .executeDSQL(command.toString());

         } catch (NotFoundException e) {
            // No pending row means the work has already been taken. A fresh WORK_SELECTION form is
            // run, and false keeps this exit from continuing.
            display.beep();
            frmMain.promptMessageAnyKey("errWorkAlreadyAcknowledged");
            newFrm = display.createFormLogic("WORK_SELECTION");
            newFrm.run();
            return false;
         } catch (MocaException e) {
            // Any other server error is shown to the user, and the form stays in place.
            display.beep();
            frmMain.promptMessageAnyKey(e.getLocalizedMessage());
            return false;
         }

         // This must run before the lookup below, since getWrkQue supplies the operation code used
         // to choose the next form.
         _wmdMtf.setWork(efReqnum.getText());

         // Get the next form to go to
         try {
            StringBuilder command = new StringBuilder();

            rs = null;
            // Looks up which form follows LOOK_WORK for this operation code in this warehouse; the
            // result's nxtfrm column names it.
            command.append("get rf work form name  ");
            command.append("where oprcod = ");
            command.append("'").append(_wmdMtf.getWrkQue().getOprCod())
                  .append("'");
            command.append("   and prvfrmnam = 'LOOK_WORK' ");
            command.append("   and wh_id = ");
            command.append("'")
                  .append(display.getVariable("global.wh_id"))
                  .append("'");
            rs = session.executeCommand(command.toString());
            rs.next();

            // Set before the next form runs, so that form can see the work was assigned from here.
            display.setVariable("ASSIGN_WORK.asgflg", "Y");
            newFrm = display.createFormLogic(rs.getString("nxtfrm"));
            newFrm.run();

         } catch (MocaException e) {
            display.beep();
            frmMain.promptMessageAnyKey(e.getLocalizedMessage());
         }
         // Every path returns false, so the framework's default exit never proceeds after this
         // handler.
         return false;
      }
   }

   private class ValueListActions extends CWidgetActionAdapter
   {
      /**
       * The selected item holds the returned fields joined by '|'. Index 0 becomes the display
       * value and index 1 the reqnum, so the item must contain at least two parts.
       */
      public boolean onFieldExit(IInteractiveWidget ef) throws Exception {
         //Get selection
         String values = tsValueList.getSelectedItem();
         
         //Split the values out
         String[] valueList = values.split("\\|");
 
         // Set the value in the display value field
         efDspValue.setText(valueList[0]);
 
         // Set the value in the reqnum field
         efReqnum.setText(valueList[1]);

         return true;
      }

      public boolean onProcessEvent(IInteractiveWidget ef, CWidgetEvent ev) throws Exception {
         
         String evCode = ev.getCode();
         // Scrolling only changes the counter inside its range. For example, with 3 rows and the
         // counter at 3, scrollDown leaves it at 3 and does not refresh.
         if ("scrollUp".equals(evCode)) {
            // Move the current record position up
            if (curNumber > 1) {
               curNumber--;
               efCurrentRow.setText(String.valueOf(curNumber));
               frmMain.refresh();
            }
         }
         else if ("scrollDown".equals(evCode)) {
            // Move the current record position down
            if (curNumber < curTotal) {
               curNumber++;
               efCurrentRow.setText(String.valueOf(curNumber));
               frmMain.refresh();
            }
         }
         
         return true;
      }
   }
   
  /**
   * Back key: returns to the previous form.
   */
  public class FkeyBackCommand extends ACommand
   {
      private static final long serialVersionUID = 0L;

      public FkeyBackCommand() {
         super("cmdFkeyBack", "FkeyBack", "lblFkeyBack", '1');
      }

      public void execute(IContainer container) throws XFormAlreadyOnStack {
         frmMain.formBack();
      }
   }

   /**
    * Refresh key: re-runs this form so that onFormEntry lists the work again.
    */
   public class FkeyRefreshWorkCommand extends ACommand
   {
      private static final long serialVersionUID = 0L;

      public FkeyRefreshWorkCommand() {
         super("cmdFkeyRefreshWork", "FkeyRefreshWork", "lblFkeyRefreshWork", '6');
      }

      public void execute(IContainer container) throws XFormAlreadyOnStack {
         // Throw the same form on the stack so that the form is executed
         // again as the same instance.
         throw new XFormAlreadyOnStack(frmMain.getIdentifier(),
                  MtfConstants.EFlow.EXECUTE_FORM);
      }
   }

}
