/*
 * Drives serial-number confirmation for one detail by repeatedly showing CNFRM_SERIAL_NUMBER from
 * a form whose fields are all hidden and filled in by the caller. Each time it shows the child, it
 * copies the destination, work and merge fields into CNFRM_SERIAL_NUMBER display variables,
 * advances curcnfrmcnt, runs the child and re-enters itself. initialRun separates the first pass
 * from later ones. Later passes compare the detail confirm count with the current count: equal
 * ends the loop, and a compare result of 1 repeats it.
 */
package com.belberen.wmd.formlogic;

import com.belberen.mtf.CMtfUtil;
import com.belberen.mtf.MtfConstants;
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

public class PrcsSerNumCnfrmDtl extends AFormLogic {
  public IWidgetActionValidator actPrcsSerNumCnfrmDtl;
  public IFormSegment segDef;
  public IEntryField efCmpwrk;
  public IEntryField efCurFrmTyp;
  public IEntryField efCurcnfrmcnt;
  public IEntryField efDstloc;
  public IEntryField efDstlod;
  public IEntryField efDstsub;
  public IEntryField efDtlcnfrmcnt;
  public IEntryField efGlomOverride;
  public IEntryField efInitialrun;
  public IEntryField efJunk;
  public IEntryField efMergeondep;
  public IEntryField efNewdst;
  public IEntryField efSrcqty;
  public IEntryField efUntpak;
  public IEntryField efWrkref;
  /**
   * Constructor for PrcsSerNumCnfrmDtl
   * 
   * @param _display
   * @throws java.lang.Exception
   */
  public PrcsSerNumCnfrmDtl(IDisplay _display) throws Exception {
    super(_display);

    // The form id used when this logic calls reenter after each child run.
    frmMain = display.createForm("PRCS_SER_NUM_CNFRM_DTL");
    actPrcsSerNumCnfrmDtl = new PrcsSerNumCnfrmDtlActions();
    frmMain.addWidgetAction(actPrcsSerNumCnfrmDtl);
    // The fields below are hidden state set by the caller; none of them prompts the user.
    segDef = frmMain.createSegment("segDef", false);
    efDstloc = segDef.createEntryField("dstloc");
    efDstloc.setVisible(false);
    efDtlcnfrmcnt = segDef.createEntryField("dtlcnfrmcnt");
    efDtlcnfrmcnt.setVisible(false);
    efInitialrun = segDef.createEntryField("initialRun");
    efInitialrun.setVisible(false);
    efMergeondep = segDef.createEntryField("mergeondep");
    efMergeondep.setVisible(false);
    efSrcqty = segDef.createEntryField("srcqty");
    efSrcqty.setVisible(false);
    efGlomOverride = segDef.createEntryField("glom_override");
    efGlomOverride.setVisible(false);
    efJunk = segDef.createEntryField("junk");
    efJunk.setVisible(false);
    efNewdst = segDef.createEntryField("newdst");
    efNewdst.setVisible(false);
    efCurcnfrmcnt = segDef.createEntryField("curcnfrmcnt");
    efCurcnfrmcnt.setVisible(false);
    efWrkref = segDef.createEntryField("wrkref");
    efWrkref.setVisible(false);
    efUntpak = segDef.createEntryField("untpak");
    efUntpak.setVisible(false);
    efCmpwrk = segDef.createEntryField("cmpwrk");
    efCmpwrk.setVisible(false);
    efDstsub = segDef.createEntryField("dstsub");
    efDstsub.setVisible(false);
    efDstlod = segDef.createEntryField("dstlod");
    efDstlod.setVisible(false);
    efCurFrmTyp = segDef.createEntryField("cur_frm_typ");
    efCurFrmTyp.setVisible(false);
    frmMain.unbind(frmMain.getToolsCommand());
  }
  /**
   * Method run
   * 
   * @throws com.belberen.mtf.exceptions.XInvalidState
   * @throws com.belberen.mtf.exceptions.XInvalidRequest
   * @throws com.belberen.mtf.exceptions.XInvalidArg
   * @throws com.belberen.mtf.exceptions.XFailedRequest
   * @throws com.belberen.mtf.exceptions.XFormAlreadyOnStack
   */
  @Override
  public void run() throws XInvalidState, XInvalidRequest, XInvalidArg,
      XFailedRequest, XFormAlreadyOnStack {
    frmMain.interact();
  }
  /**
   * PrcsSerNumCnfrmDtlActions
   * 
   */
  private class PrcsSerNumCnfrmDtlActions extends CWidgetActionAdapter {
    /**
     * onFormEntry
     * 
     * @param _frm
     * @return boolean
     * @exception Exception
     */
    public boolean onFormEntry(IForm _frm) throws Exception {
      AFormLogic newFrm = null;
      if (CMtfUtil.verify(efInitialrun.getText(), "1") == 1) {
        // Switching initialRun to "0" makes every later entry take the count-comparison branch.
        efInitialrun.setText("0");
        // The confirmation list is cleared only once, before the first child run, not on repeat
        // passes.
        display.clearField("CNFRM_SERIAL_NUMBER.invtid_list");
        // curcnfrmcnt is advanced with addString("1") before each child run, both here and in the
        // repeat branch.
        efCurcnfrmcnt.addString("1");
        display.setVariable("CNFRM_SERIAL_NUMBER.cur_frm_typ", efCurFrmTyp
            .getText());
        display.setVariable("CNFRM_SERIAL_NUMBER.dstlod", efDstlod.getText());
        display.setVariable("CNFRM_SERIAL_NUMBER.dstsub", efDstsub.getText());
        display.setVariable("CNFRM_SERIAL_NUMBER.wrkref", efWrkref.getText());
        display.setVariable("CNFRM_SERIAL_NUMBER.cmpwrk", efCmpwrk.getText());
        // The child's srcqty variable is filled from the untpak field.
        display.setVariable("CNFRM_SERIAL_NUMBER.srcqty", efUntpak.getText());
        display.setVariable("CNFRM_SERIAL_NUMBER.newdst", efNewdst.getText());
        display.setVariable("CNFRM_SERIAL_NUMBER.glom_override",
            efGlomOverride.getText());
        display.setVariable("CNFRM_SERIAL_NUMBER.mergeondep", efMergeondep
            .getText());
        newFrm = display.createFormLogic(
            "CNFRM_SERIAL_NUMBER", MtfConstants.EFlow.SHOW_FORM);
        newFrm.run();
        // Called after the child form's run returns, passing this form's own identifier.
        CMtfUtil.reenter(frmMain.getIdentifier());
      } else
      if (CMtfUtil.verify(efInitialrun.getText(), "1") == 0) {
        // When compare reports the detail count and current count as equal, confirmation is
        // complete and the form clears and returns to its caller.
        if (CMtfUtil.compare(efDtlcnfrmcnt.getText(), efCurcnfrmcnt.getText()) == 0) {
          frmMain.clearForm();
          frmMain.formReturn();
        } else
        if (CMtfUtil.compare(efDtlcnfrmcnt.getText(), efCurcnfrmcnt.getText()) == 1) {
          efCurcnfrmcnt.addString("1");
          display.setVariable("CNFRM_SERIAL_NUMBER.cur_frm_typ",
              efCurFrmTyp.getText());
          display.setVariable("CNFRM_SERIAL_NUMBER.dstlod", efDstlod.getText());
          display
              .setVariable("CNFRM_SERIAL_NUMBER.dstsub", efDstsub.getText());
          display
              .setVariable("CNFRM_SERIAL_NUMBER.wrkref", efWrkref.getText());
          display
              .setVariable("CNFRM_SERIAL_NUMBER.cmpwrk", efCmpwrk.getText());
          display
              .setVariable("CNFRM_SERIAL_NUMBER.srcqty", efUntpak.getText());
          display
              .setVariable("CNFRM_SERIAL_NUMBER.newdst", efNewdst.getText());
          display.setVariable("CNFRM_SERIAL_NUMBER.glom_override",
              efGlomOverride.getText());
          display.setVariable("CNFRM_SERIAL_NUMBER.mergeondep", efMergeondep
              .getText());
          newFrm = display.createFormLogic(
              "CNFRM_SERIAL_NUMBER", MtfConstants.EFlow.SHOW_FORM);
          newFrm.run();
          // Re-entering starts the next comparison pass after this child run.
          CMtfUtil.reenter(frmMain.getIdentifier());
        }
      }
      return true;
    }
    /**
     * onFormExit
     * 
     * @param _frm
     * @return boolean
     * @exception Exception
     */
    public boolean onFormExit(IForm _frm) throws Exception {
      return false;
    }
  }
}
