/*
 * Drives a small calculator screen: the user types two numbers, picks an operator with a function
 * key, and both the result and a four-row tape of past calculations are built by SQL queries run
 * through the session. The constructor builds the form, its fields, commands and timer, and run
 * enables the timer only while the form interacts. On form entry the current date and time are
 * queried and a default operator is set. Entering the option field computes numb3 from numb1, oper
 * and numb2. Leaving it scrolls the tape, writes the current calculation into row 4 and starts
 * another TOOLS_CALC form logic.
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
import com.belberen.mtf.foundation.presentation.CVirtualKey;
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
import com.belberen.mtf.foundation.presentation.IVirtualKey;
import com.belberen.mtf.foundation.presentation.IWidgetActionValidator;

public class ToolsCalc extends AFormLogic
{
   public IFormSegment     segDef;
   
   private IStaticText     labLabel2;
   
   /**
    * Display-only fields whose names match the into targets of the date query run on form entry.
    */
   public IEntryField      efDate1;
   public IEntryField      efDate2;
   
   /**
    * numb1 and numb2 are the operands the user types; numb3 is display-only and receives the
    * formatted result or "????".
    */
   public IEntryField      efNumb1;
   public IEntryField      efNumb2;
   public IEntryField      efNumb3;
   
   /**
    * Holds the operator text placed between the operands in the generated SQL; the field is
    * disabled, so only form entry and the change-operator key write it.
    */
   public IEntryField      efOper;
   /**
    * Its entry and exit hooks in OptionActions perform the calculation and the tape update.
    */
   public IEntryField      efOption;
   
   /**
    * The tape is four rows of paired fields: row 4 receives the newest calculation, and each exit
    * from option moves rows 2 to 4 up one row, dropping row 1.
    */
   public IEntryField      efTape1a;
   public IEntryField      efTape1b;
   
   public IEntryField      efTape2a;
   public IEntryField      efTape2b;
   
   public IEntryField      efTape3a;
   public IEntryField      efTape3b;
   
   public IEntryField      efTape4a;
   public IEntryField      efTape4b;
   
   public ICommand         cmdFkeyBack;
   public ICommand         cmdFkeyChgopr;
   public ITimerAction     timerForm;

   /**
    * F2 steps the operator through the cycle in FkeyChgoprCommand.
    */
   public static final IVirtualKey VK_FKEY_CHGOPR       = CVirtualKey.VK_F2;
   public static final String      FKEY_CHGOPR_CAPTION  = "lblChangeOp";

   public IWidgetActionValidator actToolsCalc;
   public IWidgetActionValidator actOption;
   
   public ToolsCalc(IDisplay _display) throws Exception
   {
      super(_display);
      
      frmMain = display.createForm("TOOLS_CALC");
      
      actToolsCalc = new ToolsCalcActions();
      frmMain.addWidgetAction(actToolsCalc);
      
      segDef = frmMain.createSegment("segDef", false);
      frmMain.setTitle("ttlToolsCalc");
      
      efDate1 = segDef.createEntryField("date1");
      efDate1.setEnabled(false);
      efDate1.setVisible(true);
      efDate1.setEntryRequired(false);
      
      efDate2 = segDef.createEntryField("date2");
      efDate2.setEnabled(false);
      efDate2.setVisible(true);
      efDate2.setEntryRequired(false);
      
      efTape1a = segDef.createEntryField("tape1a");
      efTape1a.setEnabled(false);
      efTape1a.setVisible(true);
      efTape1a.setEntryRequired(false);
      
      efTape1b = segDef.createEntryField("tape1b");
      efTape1b.setEnabled(false);
      efTape1b.setVisible(true);
      efTape1b.setEntryRequired(false);
      
      efTape2a = segDef.createEntryField("tape2a");
      efTape2a.setEnabled(false);
      efTape2a.setVisible(true);
      efTape2a.setEntryRequired(false);
      
      efTape2b = segDef.createEntryField("tape2b");
      efTape2b.setEnabled(false);
      efTape2b.setVisible(true);
      efTape2b.setEntryRequired(false);
      
      efTape3a = segDef.createEntryField("tape3a");
      efTape3a.setEnabled(false);
      efTape3a.setVisible(true);
      efTape3a.setEntryRequired(false);
      
      efTape3b = segDef.createEntryField("tape3b");
      efTape3b.setEnabled(false);
      efTape3b.setVisible(true);
      efTape3b.setEntryRequired(false);
      
      efTape4a = segDef.createEntryField("tape4a");
      efTape4a.setEnabled(false);
      efTape4a.setVisible(true);
      efTape4a.setEntryRequired(false);
      
      efTape4b = segDef.createEntryField("tape4b");
      efTape4b.setEnabled(false);
      efTape4b.setVisible(true);
      efTape4b.setEntryRequired(false);
      
      efNumb1 = segDef.createEntryField("numb1");
      // Only numb1, numb2 and option are enabled for input; the dates, tape, oper and numb3 are
      // set by code.
      efNumb1.setEnabled(true);
      efNumb1.setVisible(true);
      efNumb1.setEntryRequired(false);
      
      efOper = segDef.createEntryField("oper");
      efOper.setEnabled(false);
      efOper.setVisible(true);
      efOper.setEntryRequired(false);
      
      efNumb2 = segDef.createEntryField("numb2");
      efNumb2.setEnabled(true);
      efNumb2.setVisible(true);
      efNumb2.setEntryRequired(false);
      
      labLabel2 = segDef.createStaticText("Label2");
      
      efNumb3 = segDef.createEntryField("numb3");
      efNumb3.setEnabled(false);
      efNumb3.setVisible(true);
      efNumb3.setEntryRequired(false);

      efOption = segDef.createEntryField("option");
      efOption.setEnabled(true);
      efOption.setVisible(true);
      efOption.setEntryRequired(false);

      actOption = new OptionActions();
      efOption.addWidgetAction(actOption);

      frmMain.unbind(frmMain.getToolsCommand());
      frmMain.unbind(frmMain.getCancelCommand());
      
      cmdFkeyBack = new FkeyBackCommand();
      cmdFkeyBack.setVisible(false);
      frmMain.bind(cmdFkeyBack);
      cmdFkeyBack.bind(MtfConstants.VK_FKEY_BACK);
      
      cmdFkeyChgopr = new FkeyChgoprCommand();
      cmdFkeyChgopr.setVisible(false);
      frmMain.bind(cmdFkeyChgopr);
      cmdFkeyChgopr.bind(VK_FKEY_CHGOPR);
      
      // The 30-second duration is replaced in onFormEntry by the INIT_POLICIES.shorttimer display
      // variable.
      timerForm = new FormTimerActions(30, true);
      frmMain.addTimerAction(timerForm);
   }

   public void run() throws XInvalidState,  XInvalidRequest,  XInvalidArg,  XFailedRequest,  XFormAlreadyOnStack
   {
      // The timer is enabled only for the interaction, so it cannot fire after run returns.
      timerForm.setEnabled(true);
      frmMain.interact();
      timerForm.setEnabled(false);
   }

   // Only plain numbers may be placed into the generated SQL
   private static boolean isNumber(String text)
   {
      // Trims, then accepts an optional sign followed by digits with an optional point and
      // fraction, or by a point and digits: "12", "-3.5", "7." and ".25" pass, while null, "",
      // "1e5" and "1,000" fail.
      return text != null && text.trim().matches("[+-]?(\\d+\\.?\\d*|\\.\\d+)");
   }

   private class ToolsCalcActions extends CWidgetActionAdapter
   {
      public boolean onFormEntry(IForm _frm) throws Exception
      {
         MocaResults rs = session.getGlobalMocaResults();
         int         retStatus = 0;
         
         // Integer.parseInt throws NumberFormatException if the variable is null or not a whole
         // number, and that exception propagates out of onFormEntry.
         timerForm.setTimerDuration(Integer.parseInt(display.getVariable("INIT_POLICIES.shorttimer")));
         
         // Defaults the operator to "*" when its verify check against "" returns 1, so the first
         // calculation has an operator.
         if(CMtfUtil.verify(efOper.getText(), "") == 1)
         {
            efOper.setText("*");
         }
         
         try
         {
            rs = null;
            retStatus = 0;
            // date1 gets the day abbreviation and day-month-year, and date2 gets a 12-hour time
            // with an A.M./P.M. marker.
            rs = session.executeDSQL("[select to_char(sysdate,'DY DD-MON-YYYY') date1, to_char(sysdate,'HH:MI:SS A.M.') date2" +  " into :date1, :date2 from dual]");
         }
         
         catch(MocaException e)
         {
            // A failed query leaves rs null and records the MOCA error code, which skips the
            // result handling below; the method still returns true.
            retStatus = e.getErrorCode();
         }
         
         if(rs!=null && retStatus==0)
         {
            // Results are handed on only after a successful query; the status returned by
            // getResults is not used further here.
            retStatus = CMtfUtil.getResults(display);
            rs = session.getGlobalMocaResults();
         }
         return true;
      }
      
      public boolean onFormExit(IForm _frm) throws Exception
      {
         return false;
      }
   }

   private class OptionActions extends CWidgetActionAdapter
   {
      public boolean onFieldEntry(IInteractiveWidget _ef) throws Exception
      {
         MocaResults rs = session.getGlobalMocaResults();
         int         retStatus = 0;
         
         // Checked before any SQL is built, so a non-numeric or empty operand sets "????" without
         // running a query.
         if(!isNumber(efNumb1.getText()) || !isNumber(efNumb2.getText()))
         {
            efNumb3.setText("????");
            return true;
         }
         
         try
         {
            rs = null;
            retStatus = 0;
            // Example: numb1 "12", oper "*" and numb2 "3" build select TO_CHAR(12 * 3,'999990.00')
            // into :numb3, so numb3 receives 36.00 padded to the mask width.
            rs = session.executeDSQL("[select TO_CHAR(" + efNumb1.getText() + " "+ efOper.getText() + " " + efNumb2.getText() + ",'999990.00') into :numb3 from dual]");
         }
         
         catch(MocaException e)
         {
            // A query error, for example division by zero in the database, is caught here, and its
            // error code turns numb3 into "????" below.
            retStatus = e.getErrorCode();
         }
         
         if(rs!=null && retStatus==0)
         {
            retStatus = CMtfUtil.getResults(display);
            rs = session.getGlobalMocaResults();
         }
         
         // Covers both a failed query and a nonzero status from getResults.
         if(retStatus != 0) efNumb3.setText("????");
         return true;
      }
      public boolean onFieldExit(IInteractiveWidget _ef) throws Exception
      {
         AFormLogic newFrm = null;
         MocaResults rs = session.getGlobalMocaResults();
         int         retStatus = 0;
         
         // Rows shift before row 4 is rewritten; when the numbers fail the check, no new row is
         // written, so rows 3 and 4 are left with the same text.
         efTape1a.setText(efTape2a.getText());
         efTape1b.setText(efTape2b.getText());
         efTape2a.setText(efTape3a.getText());
         efTape2b.setText(efTape3b.getText());
         efTape3a.setText(efTape4a.getText());
         efTape3b.setText(efTape4b.getText());
         
         boolean numbersValid = isNumber(efNumb1.getText()) && isNumber(efNumb2.getText());
         
         // Operands are spliced in as number literals, while the operator and numb3 go in as
         // quoted strings. When DISPLAY_WIDTH verifies as "20", row 4a holds the expression and 4b
         // holds the result right-aligned to 16 characters. For example, 12, *, 3 and numb3
         // "36.00" give tape4a "12 * 3" and tape4b "= 36.00" preceded by nine spaces; LTRIM strips
         // the leading spaces TO_CHAR left in numb3.
         if(numbersValid && CMtfUtil.verify(session.getGlobalVar("DISPLAY_WIDTH"), "20") == 1)
         {
        	 try
        	 {
        		 rs = null;
        		 retStatus = 0;
        		 rs = session.executeDSQL("[select " + efNumb1.getText() + " || ' ' || '" + efOper.getText() + "'" +  " || ' ' || " + efNumb2.getText() + ", LPAD('= ' || LTRIM('" + efNumb3.getText() + "'), 16)" +  " into :tape4a, :tape4b from dual]");
        	 }
        	 catch(MocaException e)
        	 {
        		 retStatus = e.getErrorCode();
        	 }
        	 if(rs != null && retStatus == 0)
        	 {
        		 retStatus = CMtfUtil.getResults(display);
        		 rs = session.getGlobalMocaResults();
        	 }
         }
         else if(numbersValid && CMtfUtil.verify(session.getGlobalVar("DISPLAY_WIDTH"), "20") == 0)
         {
        	 try
        	 {
        		 rs = null;
        		 retStatus = 0;
        		 rs = session.executeDSQL("[select LPAD(" + efNumb1.getText() + " || ' ' || '" + efOper.getText() + "'" +  " || ' ' || " + efNumb2.getText() + ", 16), '= ' || LTRIM('"+ efNumb3.getText() + "')" +  " into :tape4a, :tape4b from dual]");
        	 }
        	 catch(MocaException e)
        	 {
        		 retStatus = e.getErrorCode();
        	 }
        	 if(rs != null && retStatus == 0)
        	 {
        		 retStatus = CMtfUtil.getResults(display);
        		 rs = session.getGlobalMocaResults();
        	 }
         }
         
         // Every exit from the option field, valid numbers or not, creates and runs another
         // TOOLS_CALC form logic from within this handler.
         newFrm = display.createFormLogic("TOOLS_CALC");
         newFrm.run();
         return true;
      }
   }

   private class FkeyBackCommand extends ACommand
   {
      private static final long serialVersionUID = 0L;

      public FkeyBackCommand()
      {
         super("cmdFkeyBack", "FkeyBack", "lblFkeyBack", '1');
      }
      /**
       * Bound to MtfConstants.VK_FKEY_BACK in the constructor, and leaves the form the same way
       * the timer does.
       */
      public void execute(IContainer _container) throws XFormAlreadyOnStack
      {
         frmMain.formBack();
      }
   }
   
   private class FkeyChgoprCommand extends ACommand
   {
      private static final long serialVersionUID = 0L;
      public FkeyChgoprCommand()
      {
         super("cmdFkeyChgopr", "FkeyChgopr", FKEY_CHGOPR_CAPTION, 'R');
      }
      public void execute (IContainer _container)
      {
         // Cycles the operator: empty becomes +, + becomes -, - becomes *, * becomes /, and any
         // other text, including /, becomes +. Each step branches only on verify returning 1 or 0,
         // so any other return value leaves the operator unchanged.
         if(CMtfUtil.verify(efOper.getText(), "") == 1)
         {
            efOper.setText("+");
         }
         else if(CMtfUtil.verify(efOper.getText(), "") == 0)
         {
            if(CMtfUtil.verify(efOper.getText(), "+") == 1)
            {
               efOper.setText("-");
            }
            else if(CMtfUtil.verify(efOper.getText(), "+") == 0)
            {
               if(CMtfUtil.verify(efOper.getText(), "-") == 1)
               {
                  efOper.setText("*");
               }
               else if(CMtfUtil.verify(efOper.getText(), "-") == 0)
               {
                  if(CMtfUtil.verify(efOper.getText(), "*") == 1)
                  {
                     efOper.setText("/");
                  }
                  else if(CMtfUtil.verify(efOper.getText(), "*") == 0)
                  {
                     efOper.setText("+");
                  }
               }
            }
         }
      }
   }

   private class FormTimerActions extends ATimerAction
   {
      public FormTimerActions (int durSec, boolean actFlg)
      {
         super(durSec, actFlg);
      }

      /**
       * Runs after the duration set in onFormEntry while run has the timer enabled, and leaves the
       * form just as the back key does.
       */
      public void onTimer(IForm _frm) throws Exception
      {
         frmMain.formBack();
      }
   }
}
