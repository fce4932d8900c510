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
import com.belberen.mtf.foundation.presentation.IStaticText;
import com.belberen.mtf.foundation.presentation.ITextSelection;
import com.belberen.mtf.foundation.presentation.IWidgetActionValidator;

/**
 * This form displays the pallet positions of a trailer plan.
 */
public class PalletPositionDisplay extends AFormLogic
{
   /**
    * Form validator.  Used to validate the whole Form.
    */
   public IWidgetActionValidator actPalletPositionDisplay;
   
   /**
    * Form Definition segment.
    */
   public IFormSegment segDef;
   /**
    * Static text for 'Carcod'.
    */
   private IStaticText labLblCarcod;

   /**
    * Static text for 'Lodnum'.
    */
   private IStaticText labLblLodnum;

   /**
    * Static text for 'PalSlot'.
    */
   private IStaticText labLblPalSlot;

   /**
    * Static text for 'TrlrNum'.
    */
   private IStaticText labLblTrlrNum;

   /**
    * Entry Field for the Carrier.
    */
   public IEntryField efCarcod;

   /**
    * List field that displays the pallet positions.
    */
   public ITextSelection efList;

   /**
    * Entry Field for the license plate number.
    */
   public IEntryField efLodnum;
   
   /**
    * Entry Field for the Pallet Slot.
    */
   public IEntryField efPalSlot;

   /**
    * Entry Field for the trailer id.
    */
   public IEntryField efTrlrId;

   /**
    * Entry Field for the trailer number.
    */
   public IEntryField efTrlrNum;

   /**
    * FkeyBack command.
    */
   public ICommand cmdFkeyBack;

   /**
    * Constructor.
    *
    * @param _display IDisplay form is displayed on.
    */
   public PalletPositionDisplay(IDisplay _display) throws Exception
   {
      super(_display);
      frmMain = _display.createForm("PALLET_POSITION_DISPLAY");

      // Validates the Form
      actPalletPositionDisplay = new PalletPositionDisplayActions();
      frmMain.addWidgetAction(actPalletPositionDisplay);

      segDef = frmMain.createSegment("segDef", false);

      // Hidden field that holds the trailer id used by the list query on form entry, so it must be
      // set before the form is entered.
      efTrlrId = segDef.createEntryField("trlr_id");
      efTrlrId.setVisible(false);
      
      frmMain.setTitle("ttlpalposDsp");

      labLblLodnum = segDef.createStaticText("LblLodnum");

      labLblCarcod = segDef.createStaticText("LblCarcod");

      labLblTrlrNum = segDef.createStaticText("LblTrlrNum");

      labLblPalSlot = segDef.createStaticText("LblPalSlot");
      
      efList = segDef.createTextSelection("list");
      efList.setEnabled(true);
      efList.setVisible(true);
      efList.setCompact(false);
      // The list is for display only: it shows no selection mark and accepts automatically.
      efList.setShowSelection(false);
      efList.setAutoAccept(true);

      efCarcod = segDef.createEntryField("carcod");
      // The header fields are disabled, so they only display values.
      efCarcod.setEnabled(false);
      efCarcod.setVisible(true);
      efCarcod.setEntryRequired(false);

      efLodnum = segDef.createEntryField("lodnum");
      efLodnum.setEnabled(false);
      efLodnum.setVisible(true);
      efLodnum.setEntryRequired(false);

      efPalSlot = segDef.createEntryField("pal_slot");
      efPalSlot.setEnabled(false);
      efPalSlot.setVisible(true);
      efPalSlot.setEntryRequired(false);      

      efTrlrNum = segDef.createEntryField("trlr_num");
      efTrlrNum.setEnabled(false);
      efTrlrNum.setVisible(true);
      efTrlrNum.setEntryRequired(false);

      // Unbind cancel command
      frmMain.unbind(frmMain.getCancelCommand());
      
      // Cancel is unbound above, so the back key reaches this hidden command instead through
      // VK_FKEY_BACK.
      cmdFkeyBack = new FkeyBackCommand();
      cmdFkeyBack.setVisible(false);
      frmMain.bind(cmdFkeyBack);
      cmdFkeyBack.bind(MtfConstants.VK_FKEY_BACK);
   }


   /**
    * Displays the form.
    * @exception XFailedRequest
    * @exception XInvalidState
    * @exception XInvalidRequest
    * @exception XInvalidArg
    * @exception XFormAlreadyOnStack
    */
   public void run() throws XInvalidState, XInvalidRequest, XInvalidArg
                        , XFailedRequest, XFormAlreadyOnStack
   {
      frmMain.interact();
   }

   /**
    * Doubles single quotes so the value can be placed inside a quoted
    * SQL string literal.
    */
   private static String escapeQuotes(String value)
   {
      // Null passes through unchanged. For example, O'K becomes O''K.
      return value == null ? null : value.replace("'", "''");
   }

   /**
    * Command to override the back key behavior.
    *
    */
   private class FkeyBackCommand extends ACommand
   {
       private static final long serialVersionUID = 0L;
       /**
        * Constructor
        */
       public FkeyBackCommand()
       {
           super("cmdFkeyBack", "FkeyBack", "lblFkeyBack", '1');
       }

       /**
        * Override so that form back going to previous screen and not the
        * beginning of the current screen
        *
        * @param _container the container
        * @throws XFormAlreadyOnStack
        * @see com.belberen.mtf.foundation.presentation.ICommand#execute(com.belberen.mtf.foundation.presentation.IContainer)
        */
       @Override
       public void execute(IContainer _container) throws XFormAlreadyOnStack
       {
           frmMain.formBack();
       }
   }

   /**
    * Widget validator for the frm_main Form.
    */
   private class PalletPositionDisplayActions extends CWidgetActionAdapter
   {
      public boolean onFormEntry(IForm _frm) throws Exception
      {
         MocaResults rs = session.getGlobalMocaResults();
         int         retStatus = 0;

         // Fill the list with the pallet positions of the trailer.
         try
         {
            // Reset so the check below reflects only this query, not the global results read
            // above.
            rs = null;
            retStatus = 0;
            // Each trailer plan line becomes one row of text: picked_lpn, a space, carcod, five
            // spaces, trlr_num, a space, pallet_pos_pctl, a dash, then hgt and orientation with no
            // separator. For example, L1, C1, T1, 4, A, N gives "L1 C1     T1 4-AN". The rows are
            // limited to the trailer in efTrlrId.
            rs = session.executeDSQL("[Select tpl.picked_lpn || ' ' || t.carcod || '     ' || t.trlr_num || ' ' || tpl.pallet_pos_pctl   " +
                                     "|| '-' || tpl.hgt || tpl.orientation " +
                                     "into :list " +
                                     "from trlr_plan_line tpl, trlr_plan tp,trlr t " +
                                     "where tpl.trlr_plan_id = tp.trlr_plan_id " +
                                     "and tp.trlr_id = '" + escapeQuotes(efTrlrId.getText()) + "' and tp.trlr_id = t.trlr_id]");
         }
         catch (MocaException e)
         {
            // A failed query leaves rs null, so the results are not loaded.
            retStatus = e.getErrorCode();
         }

         if (rs != null && retStatus == 0)
         {
            // The into-target :list matches the name of the list field.
            retStatus = CMtfUtil.getResults(display);
            rs = session.getGlobalMocaResults();
         }

         // Entry proceeds whether or not the query found rows.
         return true;
      }

      public boolean onFormExit(IForm _frm) throws Exception
      {
         // Always returns false.
         return false;
      }
   }

}
