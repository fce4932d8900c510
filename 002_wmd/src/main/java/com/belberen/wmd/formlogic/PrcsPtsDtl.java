package com.belberen.wmd.formlogic;

import com.belberen.moca.MocaResults;
import com.belberen.mtf.CMtfUtil;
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
import com.belberen.wmd.WMDErrors;

/**
 * Loops over the bookmarked details and hands each one to PUT_TO_STORE.
 */
public class PrcsPtsDtl
   extends AFormLogic
{
   /**
    * Form validator.  Used to validate the whole Form.
    */
   public IWidgetActionValidator actPrcsPtsDtl;
   
   /**
    * Form Definition segment.
    */
   public IFormSegment segDef;
   /**
    * Entry Field for the Initial Run.
    */
   public IEntryField efInitialrun;

   /**
    * Entry Field for the destination location.
    */
   public IEntryField efDstloc;
   
   /**
    * Entry Field for the detail number.
    */
   public IEntryField efDtlnum;
   
   /**
    * Entry Field for the skip location.
    */
   public IEntryField efSkpLoc;

   
   /**
    * Constructor.
    *
    * @param _display IDisplay form is displayed on.
    */
   public PrcsPtsDtl(IDisplay _display) throws Exception
   {
      super(_display);
      frmMain = _display.createForm("PRCS_PTS_DTL");

      // Validates the Form
      actPrcsPtsDtl = new PrcsPtsDtlActions();
      frmMain.addWidgetAction(actPrcsPtsDtl);

      segDef = frmMain.createSegment("segDef", false);

      // These hidden fields carry the loop state and the values handed to PUT_TO_STORE. None of
      // them is shown to the user.
      efInitialrun = segDef.createEntryField("InitialRun");
      efInitialrun.setVisible(false);
      
      efDtlnum = segDef.createEntryField("dtlnum");
      efDtlnum.setVisible(false);
      
      efDstloc = segDef.createEntryField("dstloc");
      efDstloc.setVisible(false);

      efSkpLoc = segDef.createEntryField("skploc");
      efSkpLoc.setVisible(false);

      // Unbind tools command
      frmMain.unbind(frmMain.getToolsCommand());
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
    * Widget actions for the frm_main form.
    */
   private class PrcsPtsDtlActions extends CWidgetActionAdapter
   {
      public boolean onFormEntry(IForm _frm) throws Exception
      {
         AFormLogic    newFrm = null;
         MocaResults   rs = session.getGlobalMocaResults();
         // Starts at 0, so when the bookmark branch is skipped the code goes straight to saving
         // rs, which is then the global results read above.
         int           retStatus = 0;

         // Get the details for this load. We call it from form entry only once, i.e. while
         //   entering the first detail for the pickup. After that the bookmarked result set
         //   keeps pointing to the next detail of the pickup.
         if (CMtfUtil.verify(efInitialrun.getText(), "1") == 0)
         {
            // Each entry that passes this check advances the same saved cursor by one detail.
            rs = session.getBookMark("pros_PTS_dtl_bm");
            // A missing bookmark or an exhausted cursor sets the not-found status -1403. A null
            // dtlnum leaves efDtlnum holding its previous value.
            if (rs != null && rs.next())
            {
               retStatus = 0;
               if (!rs.isNull("dtlnum"))
                  efDtlnum.setText(rs.getString("dtlnum"));
            }
            else
               retStatus = WMDErrors.eDB_NO_ROWS_AFFECTED;
         }

         // On an not found, there are no more detail to work on, so exit the loop
         if (retStatus == WMDErrors.eDB_NO_ROWS_AFFECTED)
         {
            // Exit to process the next load
            frmMain.clearForm();
            // After LOAD_SPLIT_DISPLAY returns, form entry ends without running the PUT_TO_STORE
            // step below.
            newFrm = display.createFormLogic("LOAD_SPLIT_DISPLAY");
            newFrm.run();
            return true;
         }
         else if (retStatus == 0)
         {
            // Continue to process this load
            session.addBookMark("pros_PTS_dtl_bm", rs);
            // The cursor has just been saved again with its position after next(). InitialRun
            // changes to 0 only when this check returns 1.
            if (CMtfUtil.verify(efInitialrun.getText(), "1") == 1)
               efInitialrun.setText("0");
         }

         // Process this detail
         display.setVariable("PUT_TO_STORE.dstloc",            efDstloc.getText());
         // All four variables are set before PUT_TO_STORE is created, and Partial_Deposit_flg is
         // always 0 from this form.
         display.setVariable("PUT_TO_STORE.dtlnum",            efDtlnum.getText());
         display.setVariable("PUT_TO_STORE.skploc",            efSkpLoc.getText());
         display.setVariable("PUT_TO_STORE.Partial_Deposit_flg", "0");

         newFrm = display.createFormLogic("PUT_TO_STORE");
         newFrm.run();

         return true;
      }

      public boolean onFormExit(IForm _frm) throws Exception
      {
         // Always returns false.
         return false;
      }
   }

}
