/*
 * Runs an inventory-split entry form. The operator scans an inventory identifier, and the form
 * checks it with command strings sent through the session, then fills read-only detail fields.
 * Next it checks a case count and keeps the resulting split quantity. The constructor builds every
 * field and command once. onFormEntry clears and hides the detail fields, InvtidActions shows them
 * again after a good lookup, and NumcasActions stores the split quantity. On form exit the
 * gathered values are copied into CASESPLIT display variables and the CASESPLIT form is run; two
 * key-bound commands step back or open ITEM_DETAIL.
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
import com.belberen.mtf.foundation.presentation.CWidgetActionAdapter;
import com.belberen.mtf.foundation.presentation.ICommand;
import com.belberen.mtf.foundation.presentation.IContainer;
import com.belberen.mtf.foundation.presentation.IDisplay;
import com.belberen.mtf.foundation.presentation.IEntryField;
import com.belberen.mtf.foundation.presentation.IForm;
import com.belberen.mtf.foundation.presentation.IFormSegment;
import com.belberen.mtf.foundation.presentation.IInteractiveWidget;
import com.belberen.mtf.foundation.presentation.IWidgetActionValidator;
import com.belberen.wmd.WMDConstants;

/**
 * The inner action and command classes share no state of their own: everything passed between
 * handlers lives in the text of the widget fields below.
 */
public class UndirInvsplit extends AFormLogic
{

   public IWidgetActionValidator actUndirInvsplit;

   public IFormSegment segDef;

   /**
    * Hidden; filled by the identifier lookup, and a value of "R" makes the catch quantity field
    * visible.
    */
   public IEntryField efCatchCod;

   public IEntryField efCatchQty;

   public IEntryField efInvtid;

   public IWidgetActionValidator actInvtid;

   /**
    * Hidden; filled by the identifier lookup and then sent as the invtid of the pallet-control
    * check.
    */
   public IEntryField efLodnum;

   /**
    * Exported on form exit as CASESPLIT.numsub, and its exit handler derives the split quantity.
    */
   public IEntryField efNumcas;

   public IWidgetActionValidator actNumcas;

   /**
    * Hidden; holds "0" unless the pallet-control check runs, and "1" there refuses the split.
    */
   public IEntryField efPalletctlflg;

   public IEntryField efPrtClientId;

   public IEntryField efPrtnum;

   /**
    * Shows "*" only when the part number text is longer than the part number field is wide.
    */
   public IEntryField efPrtnumInd;

   /**
    * Hidden; set by NumcasActions and exported on exit as CASESPLIT.untqty.
    */
   public IEntryField efSplitqty;

   /**
    * Exported on exit as CASESPLIT.totqty, so the lookup's unit quantity becomes the split form's
    * total.
    */
   public IEntryField efUntqty;

   public ICommand cmdFkeyBack;

   public ICommand cmdFkeyItmDtl;

   public UndirInvsplit(IDisplay _display) throws Exception
   {
      super(_display);

      frmMain = display.createForm("UNDIR_INVSPLIT");

      // Add form level widget action called actUndirInvsplit.
      actUndirInvsplit = new UndirInvsplitActions();
      frmMain.addWidgetAction(actUndirInvsplit);

      // Create form segment called segDef.
      segDef = frmMain.createSegment("segDef", false);

      // Add entry field called efLodnum.
      efLodnum = segDef.createEntryField("lodnum");
      // These hidden fields are never shown; they only carry lookup results to later handlers and
      // to onFormExit.
      efLodnum.setVisible(false);

      // Add entry field called efCatchCod.
      efCatchCod = segDef.createEntryField("catch_cod");
      efCatchCod.setVisible(false);

      // Add entry field called efPalletctlflg.
      efPalletctlflg = segDef.createEntryField("palletctlflg");
      efPalletctlflg.setVisible(false);

      // Add entry field called efSplitqty.
      efSplitqty = segDef.createEntryField("splitqty");
      efSplitqty.setVisible(false);

      // Set title field.
      frmMain.setTitle("ttlInvSplit");

      // Add entry field called efInvtid.
      efInvtid = segDef.createEntryField("invtid", "LblInvtid");
      // The only field that is both enabled and required; its exit handler drives everything shown
      // after it.
      efInvtid.setEnabled(true);
      efInvtid.setVisible(true);
      efInvtid.setEntryRequired(true);

      // Add widget action to entry field.
      actInvtid = new InvtidActions();
      efInvtid.addWidgetAction(actInvtid);

      // Add entry field called efPrtnum.
      efPrtnum = segDef.createEntryField("prtnum", "LblPrtnum");
      // Display-only; the identifier lookup fills it, so the operator never types a part number
      // here.
      efPrtnum.setEnabled(false);
      efPrtnum.setVisible(true);
      efPrtnum.setEntryRequired(false);

      // Add entry field called efPrtClientId.
      efPrtClientId = segDef.createEntryField("prt_client_id", "LblPrtClientId");
      efPrtClientId.setEnabled(false);
      efPrtClientId.setVisible(true);
      efPrtClientId.setEntryRequired(false);

      // Add entry field called efUntqty.
      efUntqty = segDef.createEntryField("untqty", "LblUntqty");
      efUntqty.setEnabled(false);
      efUntqty.setVisible(true);
      efUntqty.setEntryRequired(false);

      // Add entry field called efCatchQty.
      efCatchQty = segDef.createEntryField("catch_qty", "LblCatchQty");
      efCatchQty.setEnabled(false);
      efCatchQty.setVisible(true);
      efCatchQty.setEntryRequired(false);

      // Add entry field called efNumcas.
      efNumcas = segDef.createEntryField("numcas", "LblNumcas");
      // Enabled but optional; leaving it runs NumcasActions, which asks for the split quantity.
      efNumcas.setEnabled(true);
      efNumcas.setVisible(true);
      efNumcas.setEntryRequired(false);

      // Add widget action to entry field.
      actNumcas = new NumcasActions();
      efNumcas.addWidgetAction(actNumcas);

      // Add a indicator called efPrtnumInd.
      efPrtnumInd = segDef.createEntryField("PrtnumInd");
      efPrtnumInd.setEnabled(false);
      efPrtnumInd.setVisible(false);
      // clearForm in onFormEntry wipes this text, which is why the marker is set again there.
      efPrtnumInd.setText("*");

      // Create a command called cmdFkeyItmDtl
      cmdFkeyItmDtl = new FkeyItmDtlCommand();
      // Hidden commands still fire from their bound keys; only their labels stay off the screen.
      cmdFkeyItmDtl.setVisible(false);
      // Bind command to form
      frmMain.bind(cmdFkeyItmDtl);
      // Bind command to key
      cmdFkeyItmDtl.bind(WMDConstants.VK_FKEY_ITMDTL);

      // With the form's default cancel command removed, the back key bound below is the way to
      // leave backward.
      frmMain.unbind(frmMain.getCancelCommand());
      //  Create a command called cmdFkeyBack
      cmdFkeyBack = new FkeyBackCommand();
      cmdFkeyBack.setVisible(false);
      // Bind command to form
      frmMain.bind(cmdFkeyBack);
      // Bind command to key
      cmdFkeyBack.bind(MtfConstants.VK_FKEY_BACK);
  
   }

   public void run() throws XInvalidState, XInvalidRequest, XInvalidArg,
            XFailedRequest, XFormAlreadyOnStack
   {
      // Hands control to the form; the field and form actions registered in the constructor run
      // from inside this call.
      frmMain.interact();
   }

   // Doubles single quotes so a value can be embedded in a quoted command literal
   private static String escapeQuotes(String value)
   {
      // Null passes through unchanged; O'Neil becomes O''Neil, so the literal's closing quote
      // stays where the command string expects it.
      return value == null ? null : value.replace("'", "''");
   }

   private class FkeyBackCommand extends ACommand
   {

      private static final long serialVersionUID = 0L;

      public FkeyBackCommand()
      {
         super("cmdFkeyBack", "FkeyBack", "lblFkeyBack", '1');
      }

      public void execute(IContainer _container) throws XFormAlreadyOnStack
      {
         // Steps back from this form instead of running the split.
         frmMain.formBack();
         return;
      }
   }

   private class FkeyItmDtlCommand extends ACommand
   {

      private static final long serialVersionUID = 0L;

      public FkeyItmDtlCommand()
      {
         super("cmdFkeyItmDtl", "FkeyItmDtl", "lblFkeyItmDtl", '2');
      }

      public void execute(IContainer _container) throws NullPointerException,
               ClassNotFoundException, XFormAlreadyOnStack, XInvalidState,
               XInvalidRequest, XInvalidArg, XFailedRequest, MocaException
      {
         // The variables are set after the form is created but before run, so ITEM_DETAIL starts
         // with the current part and client.
         AFormLogic newForm = display.createFormLogic("ITEM_DETAIL");
         display.setVariable("ITEM_DETAIL.prt_num", efPrtnum.getText());
         display.setVariable("ITEM_DETAIL.prt_client_id", efPrtClientId
                  .getText());

         newForm.run();
         return;
      }
   }

   // Set the indicator if the prt_num exceeds the field capacity

   private void setPrtnumIndicator()
   {

      // A 14-character part number in a 10-wide field shows the marker; a length equal to the
      // width hides it.
      if (efPrtnum.getText().length() > efPrtnum.getWidth())
      {
         efPrtnumInd.setVisible(true);
      }
      else
         efPrtnumInd.setVisible(false);

   }

   private class InvtidActions extends CWidgetActionAdapter
   {

      public boolean onFieldExit(IInteractiveWidget _ef) throws Exception
      {
         // This starting value is replaced with null inside the try, so only what the command
         // returns is used.
         MocaResults rs = session.getGlobalMocaResults();
         int retStatus = 0;

         try
         {
            rs = null;
            retStatus = 0;
            // validate

            rs = session
                     .executeDSQL("validate rf inventory split source where invtid = '"
                              + escapeQuotes(efInvtid.getText())
                              + "' and wh_id = '"
                              + escapeQuotes(display.getVariable("global.wh_id")) + "'");
         }
         catch (MocaException e)
         {
            // The exception's error code becomes the status; any nonzero code sends the operator
            // back to the field.
            retStatus = e.getErrorCode();
         }

         if (retStatus != 0)
         {
            display.beep();
            // reenter("") returns the result that keeps the cursor on the identifier field for
            // another try.
            frmMain.displayErrorMessage();

            // retry
            return CMtfUtil.reenter("");
         }
         else if (rs != null && retStatus == 0)
         {
            // When the command returns results, CMtfUtil.getResults runs and rs is reloaded from
            // the session's global results, so the reads below use those.
            retStatus = CMtfUtil.getResults(display);
            rs = session.getGlobalMocaResults();
         }

         // setPrtnumIndicator runs right after this because it measures the part number text just
         // set.
         efPrtnum.setText(CMtfUtil.getValue(rs, "prtnum"));
         setPrtnumIndicator();
         efPrtClientId.setText(CMtfUtil.getValue(rs, "prt_client_id"));
         efUntqty.setText(CMtfUtil.getValue(rs, "untqty"));
         efCatchQty.setText(CMtfUtil.getValue(rs, "catch_qty"));
         efCatchCod.setText(CMtfUtil.getValue(rs, "catch_cod"));
         efLodnum.setText(CMtfUtil.getValue(rs, "lodnum"));
         // Defaults to "0" so that a site without pallet control never trips the flag check
         // further down.
         efPalletctlflg.setText("0");

         // The pallet-control check runs only when the policy variable verifies as "1".
         if ((CMtfUtil
                  .verify(display.getVariable("INIT_POLICIES.ispalletctlinstalled"),
                           "1") == 1))
         {
            try
            {
               rs = null;
               retStatus = 0;
               // validate

               rs = session
                        .executeDSQL("validate identifier for palletctl                                   where invtid = '"
                                 + escapeQuotes(efLodnum.getText())
                                 + "'                                    and wh_id  = '"
                                 + escapeQuotes(display.getVariable("global.wh_id")) + "'");
            }
            catch (MocaException e)
            {
               retStatus = e.getErrorCode();
            }

            if (retStatus != 0)
            {
               display.beep();
               frmMain.displayErrorMessage();

               // retry
               return CMtfUtil.reenter("");
            }
            else if (rs != null && retStatus == 0)
            {
               retStatus = CMtfUtil.getResults(display);
               rs = session.getGlobalMocaResults();
            }

            efPalletctlflg.setText(CMtfUtil.getValue(rs, "palletctlflg"));

            // A flag of "1" shows a message that waits for any key, then returns the operator to
            // the identifier field.
            if ((CMtfUtil.verify(efPalletctlflg.getText(), "1") == 1))
            {
               frmMain.promptMessageAnyKey("errCantMovInvOutofPal");
               return CMtfUtil.reenter("");
            }
         }

         try
         {
            // validate the user has access to Client
            rs = null;
            retStatus = 0;
            // Checks the looked-up client against the current user and warehouse; a failure shows
            // the error without the beep used above.
            rs = session
                     .executeDSQL("validate client for user where client_id='"
                              + escapeQuotes(efPrtClientId.getText())
                              + "' and wh_id='"
                              + escapeQuotes(display.getVariable("global.wh_id"))
                              + "' and usr_id='"
                              + escapeQuotes(display.getVariable("global.usr_id")) + "'");
         }
         catch (MocaException e)
         {
            retStatus = e.getErrorCode();

         }

         if (retStatus != 0)
         {
            frmMain.displayErrorMessage();
            // retry
            return CMtfUtil.reenter("");
         }

         efPrtnum.setEnabled(false);
         efPrtnum.setVisible(true);
         efPrtnum.setEntryRequired(false);

         // A "Y" policy shows the client id read-only, a result of 0 hides it, and any other
         // result leaves its visibility as it was.
         if ((CMtfUtil.verify(display
                  .getVariable("INIT_POLICIES.is3plinstalled"), "Y") == 1))
         {
            efPrtClientId.setEnabled(false);
            efPrtClientId.setVisible(true);
            efPrtClientId.setEntryRequired(false);
         }
         else if ((CMtfUtil.verify(display
                  .getVariable("INIT_POLICIES.is3plinstalled"), "Y") == 0))
         {
            efPrtClientId.setVisible(false);
         }

         efUntqty.setEnabled(false);
         efUntqty.setVisible(true);
         efUntqty.setEntryRequired(false);

         // Catch code "R" shows the catch quantity; otherwise it follows the same 1-or-0 pattern
         // as the client field.
         if ((CMtfUtil.verify(efCatchCod.getText(), "R") == 1))
         {
            efCatchQty.setEnabled(false);
            efCatchQty.setVisible(true);
            efCatchQty.setEntryRequired(false);
         }
         else if ((CMtfUtil.verify(efCatchCod.getText(), "R") == 0))
         {
            efCatchQty.setVisible(false);
         }

         // The case count field becomes visible only here, because onFormEntry hid it.
         efNumcas.setEnabled(true);
         efNumcas.setVisible(true);
         efNumcas.setEntryRequired(false);

         // Redraws the form so the visibility changes made above take effect on screen.
         frmMain.refresh();
         // return VALID or reenter
         return true;
      }
   }

   private class NumcasActions extends CWidgetActionAdapter
   {

      public boolean onFieldExit(IInteractiveWidget _ef) throws Exception
      {
         MocaResults rs = session.getGlobalMocaResults();
         int retStatus = 0;

         try
         {
            rs = null;
            retStatus = 0;
            // validate

            rs = session
                     .executeDSQL("validate rf inventory split quantity where invtid = '"
                              + escapeQuotes(efInvtid.getText())
                              + "' and wh_id = '"
                              + escapeQuotes(display.getVariable("global.wh_id"))
                              + "' and numcas = '" + escapeQuotes(efNumcas.getText()) + "' ");
         }
         catch (MocaException e)
         {
            retStatus = e.getErrorCode();
         }

         if (retStatus != 0)
         {
            display.beep();
            frmMain.displayErrorMessage();

            // retry
            return CMtfUtil.reenter("");
         }
         else if (rs != null && retStatus == 0)
         {
            retStatus = CMtfUtil.getResults(display);
            rs = session.getGlobalMocaResults();
         }

         // Kept in a hidden field so onFormExit can pass it on as the split quantity.
         efSplitqty.setText(CMtfUtil.getValue(rs, "splitqty"));
         // return VALID or reenter
         return true;
      }
   }

   /**
    * Form level actions.
    */
   private class UndirInvsplitActions extends CWidgetActionAdapter
   {

      public boolean onFormEntry(IForm _frm) throws Exception
      {
         // Empties every field, including the indicator, before the detail widgets are hidden
         // again.
         frmMain.clearForm();

         efPrtnumInd.setText("*");
         frmMain.resetMessageLine();

         // Only the identifier field stays visible until InvtidActions accepts a lookup and shows
         // these again.
         efPrtnum.setVisible(false);
         efPrtClientId.setVisible(false);
         efUntqty.setVisible(false);
         efCatchQty.setVisible(false);
         efNumcas.setVisible(false);
         efPrtnumInd.setVisible(false);

         return true;
      }

      public boolean onFormExit(IForm _frm) throws Exception
      {
         AFormLogic newFrm = null;

         // Field names are mapped, not copied one to one: numcas becomes numsub, untqty becomes
         // totqty, and splitqty becomes untqty.
         display.setVariable("CASESPLIT.invtid", efInvtid.getText());
         display.setVariable("CASESPLIT.prtnum", efPrtnum.getText());
         display.setVariable("CASESPLIT.prt_client_id", efPrtClientId.getText());
         display.setVariable("CASESPLIT.numsub", efNumcas.getText());
         display.setVariable("CASESPLIT.catch_cod", efCatchCod.getText());
         display.setVariable("CASESPLIT.totqty", efUntqty.getText());
         display.setVariable("CASESPLIT.untqty", efSplitqty.getText());

         // CASESPLIT is created and run only after all of its variables are set, so it reads this
         // form's values.
         newFrm = display.createFormLogic("CASESPLIT");
         newFrm.run();

         return false;
      }
   }

}
