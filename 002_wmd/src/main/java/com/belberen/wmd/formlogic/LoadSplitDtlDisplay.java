/*
 * Shows the inventory detail lines of one load in a read-only list and then hands control to a
 * follow-on form. The constructor builds the form, and run shows it. On entry the load number is
 * copied from the display variable LOAD_SPLIT_DISPLAY.lodnum into efLodnum, and the details of
 * that load are queried into the list. On exit the text of the hidden nxtfrm field decides which
 * form logic runs next.
 */
package com.belberen.wmd.formlogic;

import com.belberen.moca.MocaException;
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
import com.belberen.mtf.foundation.presentation.ITextSelection;
import com.belberen.mtf.foundation.presentation.IWidgetActionValidator;

public class LoadSplitDtlDisplay extends AFormLogic
{
  public IWidgetActionValidator actLoadSplitDtlDisplay;
  public IFormSegment segDef;
  public ITextSelection efList;
  public IEntryField efLodlvl;
  public IEntryField efLodnum;
  public IEntryField efNxtfrm;
  public static final String ERR_INV_OPTION = "errInvalidOption";
  public static final String ERR_ON_MOVE_OR_LABEL_PRINT = "errOnMoveOrLabelPrint";
  public static final String ERR_PRODUCE_PALLET_LABEL = "errProducePalletLabel";
  
  public LoadSplitDtlDisplay(IDisplay _display)
  throws Exception
  {
    super(_display);
    
    frmMain = display.createForm("LOAD_SPLIT_DTL_DISPLAY");
    {
      actLoadSplitDtlDisplay = new LoadSplitDtlDisplayActions();
      frmMain.addWidgetAction(actLoadSplitDtlDisplay);
    }
    segDef = frmMain.createSegment("segDef", false);
    {
      efLodlvl = segDef.createEntryField("lodlvl");
      // Hidden fields hold values for the form's logic without showing them to the user.
      efLodlvl.setVisible(false);
    }
    {
      efNxtfrm = segDef.createEntryField("nxtfrm");
      // Nothing in this class writes efNxtfrm, yet onFormExit reads its text to choose the next
      // form.
      efNxtfrm.setVisible(false);
    }
    frmMain.setTitle("ttlLoadSplitDtlDsp");
    
    efLodnum = segDef.createEntryField("lodnum", "Label2");
    // Disabled so the load number, which comes from a display variable, cannot be edited here.
    efLodnum.setEnabled(false);
    efLodnum.setVisible(true);
    efLodnum.setEntryRequired(false);
    
    efList = segDef.createTextSelection("list");
    efList.setEnabled(true);
    efList.setVisible(true);
    efList.setCompact(false);
    efList.setShowSelection(false);
    efList.setAutoAccept(true);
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
    // A null value is returned unchanged, and string concatenation then writes it into the SQL as
    // the text null; for example A'B becomes A''B.
    return value == null ? null : value.replace("'", "''");
  }
   
  private class LoadSplitDtlDisplayActions extends CWidgetActionAdapter
  {
  
    public boolean onFormEntry(IForm _frm)
    throws Exception
    {
      MocaResults rs = session.getGlobalMocaResults();
      int retStatus = 0;
      // Both widgets are cleared first, so re-entering the form does not leave rows from an
      // earlier load in place.
      efLodnum.clear();
      efList.clear();
      efLodnum.setText(display.
             getVariable("LOAD_SPLIT_DISPLAY.lodnum"));
      
      try
      {
        rs = null;
        retStatus = 0;
        
        // Joins invlod to invsub on lodnum and invsub to invdtl on subnum, so every detail of
        // every subload on the load gives one row; for example part P1, client C1, quantity 5 and
        // subload S1 give "P1/C1 5 S1".
        rs = session.executeDSQL(" [select invdtl.prtnum || '/'" +
" || invdtl.prt_client_id  || ' ' ||  to_char(invdtl.untqty) || ' ' " +
                                      "|| invdtl.subnum into :list " +
                                  " from invlod, invsub, invdtl where " +
                                  "invlod.lodnum = invsub.lodnum and " +
                                  "invsub.subnum = invdtl.subnum " +
                                  "and invlod.lodnum = '" + 
                                  escapeQuotes(efLodnum.getText()) + "'] ");
        
      }
      catch(MocaException e)
      {
        // A query failure is kept as its error code instead of being thrown, so the form still
        // opens with an empty list.
        retStatus = e.getErrorCode();
      }
      if (rs != null && retStatus == 0)
      {
            // Runs only after a successful query; CMtfUtil.getResults is the step that takes the
            // rows from the query into the display.
            retStatus = CMtfUtil.getResults(display);
            rs = session.getGlobalMocaResults();           
      }
      
      return true;
    }

    public boolean onFormExit(IForm _frm)
    throws Exception
    {
      AFormLogic newFrm = null;
      // When verify returns 1 for the nxtfrm text against DEPOSIT_A, the load number is passed on
      // through DEPOSIT_A.lodnum before that form runs.
      if (CMtfUtil.verify(efNxtfrm.getText(), "DEPOSIT_A") == 1)
      {
        display.beep();
        display.setVariable("DEPOSIT_A.lodnum", efLodnum.
                        getText());
        newFrm = display.createFormLogic("DEPOSIT_A");
        newFrm.run();
      }
      // This line runs only when the branch above did not run.
      else
      {
        // Here the nxtfrm text is used directly as the name of the form logic to create.
        newFrm = display.createFormLogic(efNxtfrm.getText());
        newFrm.run();
      }
      return false;
    }
  }

 }
