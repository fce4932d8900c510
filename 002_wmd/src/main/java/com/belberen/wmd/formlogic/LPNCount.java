/*
 * Runs the LPN_COUNT screen, where an operator scans inventory identifiers at one location during
 * a count; each scan becomes a "register count at location" command sent through
 * session.executeDSQL. The constructor builds one segment with a visible but disabled efStoloc, an
 * entry-required efInvtid and many hidden fields that carry context between handlers, and binds
 * back and done keys in place of the cancel command. LPNCountActions.onFormEntry loads that
 * context from display variables and queries while currentPage is 0. EfActions sends each exit
 * from the invtid field to invtidOnFieldExit, which validates and registers the scan, and
 * onFormExit registers the location and reopens the form. The back and done commands reset or
 * complete the count, and currentPage, totalPages, numCounts and countByPrtnum are instance state
 * shared by all these handlers.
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
import com.belberen.wmd.WMDErrors;
import com.belberen.wmd.mtfutil.FormUtils;

import org.apache.log4j.Logger;

public class LPNCount extends AFormLogic {
    public boolean formReturn;
    /**
     * Listener for the whole form; its onFormEntry and onFormExit run as the form is entered and
     * left.
     */
    public IWidgetActionValidator actLPNCount;
    public IFormSegment segDef;
    /**
     * Location being counted, shown but not editable; it is filled in onFormEntry and appears in
     * the where clause of nearly every command this class sends.
     */
    private final IEntryField efStoloc;
    private final IEntryField efPrtnum;
    private final IEntryField efCntbat;
    private final IEntryField efCntgrp;
    private final IEntryField efCnttyp;
    private final IEntryField efInlineCnt;
    /**
     * Set to "0" on a full form entry and to "1" once a scan has been registered through
     * invtidOnFieldExit; onFormExit registers the location only while it is still "0".
     */
    private final IEntryField efDiscrepancyFlg;
    private final IEntryField efLodnum;
    private final IEntryField efOprcod;
    private final IEntryField efCntsts;
    public IEntryField efClrflg;
    /**
     * "1" marks that the operator is being made to scan the same identifier again; while it is
     * "1", onFormEntry skips its reload so the count context is kept.
     */
    public IEntryField efReenterFlg;
    public IEntryField efInvtid;
    public IEntryField efSubnum;
    public IEntryField efDtlnum;
    public IEntryField efArecod;
    public IEntryField efColnam;
    public IEntryField efInvStoloc;
    public IEntryField efLpncntflg;
    /**
     * Holds lpncnt_area_lodlvl for the location's area; the values "L", "S" and "D" decide which
     * inval column a scanned identifier is registered and checked under.
     */
    public IEntryField efLpncntAreaLodlvl;
    /**
     * Last identifier rejected under the retry rule; a later scan is accepted only when it repeats
     * this text.
     */
    public IEntryField efInvtidOrig;
    private final ICommand cmdFkeyBack;
    public ICommand cmdFkeyDone;
    public IWidgetActionValidator actFields;
    /**
     * Sent as prtnum_exists_flg by the back key's reset; it becomes 1 only when countByPrtnum was
     * 1 and is set back to 0 right after that reset.
     */
    public int prtnumExist;
    /**
     * Set to 1 on entry when the count work row has status "R" and a part number, and consumed
     * once by the back key.
     */
    private int countByPrtnum;
    /**
     * Message keys passed to prompt and error-display calls, not text shown as is.
     */
    public static final String ERR_CNT_MISSING = "errCycleCountMissing";
    public static final String ERR_GET_COUNT = "errGetCycleCountInfo";
    public static final String ERR_INV_PRTNUM = "errInvalidPrtnum";
    public static final String ERR_INV_PRTNUM_CLIENT = "errInvalidPrtnumClientid";
    public static final String ERR_PRP_COUNT = "errPrepareCycleCount";
    public static final String ERR_REG_COUNT = "errRegisterCycleCount";
    public static final String ERR_UNK_ENTRY = "errUnexpectedEntry";
    public static final String ERR_INV_CNT_DTL_ID = "errInvalidLpncntDtlId";
    public static final String ERR_INV_CNT_SUB_ID = "errInvalidLpncntSubId";
    /**
     * Number of times in a row the same unknown identifier has been rejected; compared against the
     * user threshold and reset to 0 after a registration.
     */
    private int numCounts;
    /**
     * 0 means the form must be set up on the next entry; 1 is the only real page, since
     * setupPagination sets totalPages to 1.
     */
    private int currentPage;
    private int totalPages;
    /**
     * "0" until onFormExit sets it to "1"; the done key runs performThresholdCheck only while it
     * is still "0", because onFormExit has already registered the location.
     */
    public String strFormExitFlg;

  /**
   * Builds the form, its fields and key bindings; no data is loaded here, that waits for
   * onFormEntry with currentPage at 0.
   */
  public LPNCount(IDisplay _display) throws Exception {
    super(_display);
    log.debug("**Starting Executing the Constructor**");
    frmMain = display.createForm("LPN_COUNT");
    actLPNCount = new LPNCountActions();
    frmMain.addWidgetAction(actLPNCount);
    segDef = frmMain.createSegment("segDef", false);
    frmMain.setTitle("ttlLPNCount");
    efStoloc = segDef.createEntryField("stoloc", "lbl_stoloc");
    efStoloc.setEnabled(false);
    efStoloc.setVisible(true);
    efStoloc.setEntryRequired(false);
    // One EfActions instance, attached only to efInvtid, so only exits from that field reach
    // invtidOnFieldExit.
    actFields = new EfActions();
    efInvtid = segDef.createEntryField("invtid", "lbl_invtid");
    efInvtid.setEnabled(true);
    efInvtid.setVisible(true);
    efInvtid.setEntryRequired(true);
    efInvtid.addWidgetAction(actFields);
    // Hidden fields are created without labels; they hold values read from queries and display
    // variables and are spliced into later commands.
    efPrtnum = segDef.createEntryField("prtnum");
    efPrtnum.setVisible(false);
    efReenterFlg = segDef.createEntryField("reenter_flg");
    efReenterFlg.setVisible(false);
    efCntsts = segDef.createEntryField("cntsts");
    efCntsts.setVisible(false);
    efInlineCnt = segDef.createEntryField("inline_cnt");
    efCntbat = segDef.createEntryField("cntbat");
    efCntgrp = segDef.createEntryField("cntgrp");
    efCnttyp = segDef.createEntryField("cnttyp");
    efDiscrepancyFlg = segDef.createEntryField("discrepancy_flg");
    efDiscrepancyFlg.setVisible(false);
    efClrflg = segDef.createEntryField("clrflg");
    efClrflg.setVisible(false);
    efLodnum = segDef.createEntryField("lodnum");
    efOprcod = segDef.createEntryField("oprcod");
    efCnttyp.setVisible(false);
    efCntbat.setVisible(false);
    efCntgrp.setVisible(false);
    efInlineCnt.setVisible(false);
    efLodnum.setVisible(false);
    efOprcod.setVisible(false);
    efArecod = segDef.createEntryField("arecod");
    efArecod.setVisible(false);
    efColnam = segDef.createEntryField("colnam");
    efColnam.setVisible(false);
    efSubnum = segDef.createEntryField("subnum");
    efSubnum.setVisible(false);
    efDtlnum = segDef.createEntryField("dtlnum");
    efDtlnum.setVisible(false);
    efInvStoloc = segDef.createEntryField("inv_stoloc");
    efInvStoloc.setVisible(false);
    efLpncntflg = segDef.createEntryField("lpncntflg");
    efLpncntflg.setVisible(false);
    efLpncntAreaLodlvl = segDef.createEntryField("lpncnt_area_lodlvl");
    efLpncntAreaLodlvl.setVisible(false);
    efInvtidOrig = segDef.createEntryField("invtid_orig");
    efInvtidOrig.setVisible(false);
    strFormExitFlg = "0";
    // Removes the form's default cancel command so that leaving backwards goes through
    // FkeyBackCommand, which resets the count work before calling formBack.
    frmMain.unbind(frmMain.getCancelCommand());
    cmdFkeyBack = new FkeyBackCommand();
    // Both commands are hidden but bound to keys, so they act on a key press without appearing on
    // screen.
    cmdFkeyBack.setVisible(false);
    frmMain.bind(cmdFkeyBack);
    cmdFkeyBack.bind(MtfConstants.VK_FKEY_BACK);
    cmdFkeyDone = new FkeyDoneCommand();
    cmdFkeyDone.setVisible(false);
    frmMain.bind(cmdFkeyDone);
    cmdFkeyDone.bind(WMDConstants.VK_FKEY_DONE);
    // Starting at page 0 makes the first onFormEntry run the full setup.
    currentPage = 0;
    totalPages = 0;
    prtnumExist = 0;
    countByPrtnum = 0;
    log.debug("***Stopping Executing the Constructor***");
  }

  @Override
  public void run() throws XInvalidState, XInvalidRequest, XInvalidArg, XFailedRequest, XFormAlreadyOnStack {
    // Shows the form and lets it process input; the widget actions attached in the constructor are
    // called from within this interaction.
    frmMain.interact();
  }

  /**
   * Command for the done key; all of its work is in execDoneCommand.
   */
  private class FkeyDoneCommand extends ACommand
  {
    private static final long serialVersionUID = 0L;

    public FkeyDoneCommand() {
      super("cmdFkeyDone", "FkeyDone", "lblFkeyDone", '6');
    }

    @Override
    public void execute(IContainer _container) throws XInvalidState, XInvalidRequest, XInvalidArg, XFailedRequest, NullPointerException, ClassNotFoundException, XFormAlreadyOnStack, MocaException {
      execDoneCommand();
    }
  }

  /**
   * Finishes the count at this location. It first registers the location if onFormExit has not
   * done so. When UNDIR_MAN_COUNT.cyccnt verifies as MANSUM, it checks for uncounted rows, may run
   * COMPLETE_CYCLE_COUNT, completes the location and, when a cnthdr row exists for the batch, the
   * batch, then opens UNDIR_MAN_COUNT. In every case it finishes by opening CYCLE_COUNT_COMPLETE.
   */
  private void execDoneCommand() throws XInvalidState, XInvalidRequest, XInvalidArg, XFailedRequest, NullPointerException, ClassNotFoundException, XFormAlreadyOnStack, MocaException {
    AFormLogic newFrm = null;
    int retStatus = 0;

    if (strFormExitFlg.equals("0")) {
      performThresholdCheck();
    }

    if (CMtfUtil.verify(display.getVariable("UNDIR_MAN_COUNT.cyccnt"), "MANSUM") == 1)
    {
      display.beep();
      try {
        retStatus = 0;
        // The code reads a thrown MocaException as "no match": retStatus stays 0 only when the
        // select succeeds, which the check below takes to mean rows in this batch and location
        // still have counted 0 or null.
        session.executeDSQL(new StringBuilder().append("[select 1") .append("    from lpncntwrk") .append("   where cntbat   = '") .append(efCntbat.getText()).append("'") .append("    and stoloc   = '") .append(efStoloc.getText()).append("'") .append("    and wh_id    = '") .append(display.getVariable("global.wh_id")).append("'") .append("    and (counted = 0 or counted is null)]") .toString());
      }
      catch (MocaException e) {
        retStatus = e.getErrorCode();
      }
      if (retStatus == 0)
      {
        frmMain.promptMessageAnyKey("stsDiscrepancyFound");
        try {
          // Looks for the next count type after efCnttyp whose operation code the current user
          // holds with diff_usr_flg 0; only if that select succeeds does the flow move on to
          // COMPLETE_CYCLE_COUNT, and a failure is swallowed.
          session.executeDSQL(new StringBuilder().append(" [select 1") .append("     from cnttyp,") .append("          usropr") .append("    where cnttyp.cnttyp =") .append("          (select nxt_cnttyp") .append("             from cnttyp") .append("            where cnttyp = '") .append(efCnttyp.getText()).append("')") .append("     and cnttyp.oprcod = usropr.oprcod ") .append("     and diff_usr_flg = 0 ") .append("     and usropr.wh_id = '") .append(display.getVariable("global.wh_id")).append("'") .append("    and usropr.usr_id = '") .append(display.getVariable("global.usr_id")).append("']") .toString());

          currentPage = 0;
          efInlineCnt.setText("1");
          newFrm = display.createFormLogic("COMPLETE_CYCLE_COUNT");
          newFrm.run();
        }
        catch (MocaException e) {
        }

      }

      try
      {
        retStatus = 0;
        // Completion runs whether or not a discrepancy was found; a failure only shows the
        // framework's error message, and the flow continues to the batch check.
        session.executeDSQL("complete count at location" +
          " where cntbat = '" + efCntbat.getText() + "'" + 
          " and stoloc = '" + efStoloc.getText() + "'" + 
          " and wh_id  = '" + display.getVariable("global.wh_id") + "'" + 
          " and usr_id = '" + display.getVariable("global.usr_id") + "'" + 
          " and devcod = '" + display.getVariable("global.devcod") + "'" + 
          " and cnttyp = '" + display.getVariable("UNDIR_MAN_COUNT.cnttyp") + "'" + 
          " and lpncntflg = '" + efLpncntflg.getText() + "'");
      }
      catch (MocaException e)
      {
        retStatus = e.getErrorCode();
      }
      if (retStatus != 0) {
        frmMain.displayErrorMessage();
      }
      try
      {
        retStatus = 0;
        // The batch-wide "complete counts" with reconcile_flg 0 is sent only when this select
        // finds a cnthdr row for efCntbat.
        session.executeDSQL("[select 1" + 
          "    from cnthdr" + 
          "   where cntbat = '" + efCntbat.getText() + "']");
      }
      catch (MocaException e) {
        retStatus = e.getErrorCode();
      }
      if (retStatus == 0)
      {
        try {
          retStatus = 0;
          session.executeDSQL(new StringBuilder().append("complete counts") .append("    where cntbat = '") .append(efCntbat.getText()).append("'") .append("     and reconcile_flg = 0").toString());
        }
        catch (MocaException e)
        {
          retStatus = e.getErrorCode();
        }
      }
      currentPage = 0;

      // cyccnt is cleared before UNDIR_MAN_COUNT runs, so that screen starts without the previous
      // manual-count value.
      display.clearField("UNDIR_MAN_COUNT.cyccnt");
      newFrm = display.createFormLogic("UNDIR_MAN_COUNT");
      newFrm.run();
    }

    // Reached on every path once any run call above returns, so the reenter flag and page are
    // reset before CYCLE_COUNT_COMPLETE opens.
    efReenterFlg.setText("0");
    currentPage = 0;
    newFrm = display.createFormLogic("CYCLE_COUNT_COMPLETE");
    newFrm.run();
  }

  /**
   * Sets up one page; setupNextPage therefore accepts only page 1.
   */
  private void setupPagination()
  {
    totalPages = 1;
  }
  /**
   * Moves currentPage by one and accepts it only within 1..totalPages; otherwise it resets to 0
   * and returns false. With totalPages 1: forward from 0 gives 1 and true, forward from 1 gives 2,
   * then 0 and false, back from 0 gives -1, then 0 and false.
   */
  private boolean setupNextPage(boolean forward) {
    currentPage += (forward ? 1 : -1);
    if ((currentPage < 1) || (currentPage > totalPages)) {
      currentPage = 0;
      return false;
    }
    return true;
  }

  /**
   * Clears only the fields filled from a scan or its translation; batch, group, location, count
   * type and flag fields keep their values.
   */
  private void clearFields() {
    efInvtid.clear();
    efColnam.clear();
    efInvStoloc.clear();
    efLodnum.clear();
    efSubnum.clear();
    efDtlnum.clear();
    efPrtnum.clear();
  }
  /**
   * Command for the back key: it resets this location's count work and returns to the previous
   * form.
   */
  private class FkeyBackCommand extends ACommand {
    private static final long serialVersionUID = 0L;

    public FkeyBackCommand() {
      super("cmdFkeyBack", "FkeyBack", "lblFkeyBack", '1');
    }

    @Override
    public void execute(IContainer _container) throws NullPointerException, ClassNotFoundException, XFormAlreadyOnStack, XInvalidState, XInvalidRequest, XInvalidArg, XFailedRequest, MocaException
    {
      // With one page this returns false from page 0 or 1 and leaves currentPage at 0, so no new
      // LPN_COUNT form opens on those pages.
      if (setupNextPage(false)) {
        AFormLogic newFrm = display.createFormLogic("LPN_COUNT");
        newFrm.run();
      }
      currentPage = 0;
      // Sets the session global cnz_cancelflg_cntnearzero to "true" before the reset runs.
      session.setGlobalVar("cnz_cancelflg_cntnearzero", "true");

      // countByPrtnum is used once: its 1 becomes prtnumExist for this reset, and it is cleared so
      // a later back press does not reuse it.
      if (countByPrtnum == 1)
      {
        prtnumExist = 1;
        countByPrtnum = 0;
      }
      else {
        prtnumExist = 0;
      }
      try
      {
        // Piped command: each distinct cntsts row from cntwrk is passed as @cntsts into "reset
        // count" for the same batch, location, warehouse and count type. Errors are swallowed, so
        // formBack still runs.
        session.executeDSQL("[select distinct cntsts" + 
          "    from cntwrk" + 
          "   where cntbat =  '" + efCntbat.getText() + "'" + 
          "    and stoloc =  '" + efStoloc.getText() + "'" + 
          "    and wh_id =  '" + display.getVariable("global.wh_id") + "'" + 
          "    and cnttyp =  '" + efCnttyp.getText() + "']" + 
          "|" + 
          " reset count " + 
          " where cntbat =  '" + efCntbat.getText() + "'" + 
          "   and cntsts =  @cntsts" + 
          "   and stoloc =  '" + efStoloc.getText() + "'" + 
          "   and wh_id =  '" + display.getVariable("global.wh_id") + "'" + 
          "   and cnttyp =  '" + efCnttyp.getText() + "'" + 
          "   and prtnum_exists_flg = '" + prtnumExist + "'" + 
          "   and lpncntflg = '" + efLpncntflg.getText() + "'");
      } catch (MocaException e) {
      }
      // Cleared after the reset so the flag applies only to this one command.
      prtnumExist = 0;
      frmMain.formBack();
    }
  }

  private class LPNCountActions extends CWidgetActionAdapter
  {
    public LPNCountActions()
    {
    }

    /**
     * Runs every time the form is entered and branches on currentPage: at 0 it loads the count
     * context unless the reenter flag is set, at 1 it re-enables scanning, and on any other page
     * it disables scanning. It returns true on every path that does not throw.
     */
    public boolean onFormEntry(IForm _frm)
    throws Exception
  {
      MocaResults rs = null;
      String extraWhere = "";
      String cntstsI = "";
      String cntstsR = "";
      String countCmd = "";
      AFormLogic newFrm = null;
      int retStatus = 0;
      if (currentPage == 0)
    {
          // The full setup runs only when efReenterFlg does not verify as "1"; during a forced
          // re-scan the loaded context is kept.
          if (CMtfUtil.verify(efReenterFlg.getText(), "1") == 0)
      {
        clearFields();
        efDiscrepancyFlg.setText("0");
        // The back key is enabled when DIR_COUNT.numcnt compares to "0" with result 0, and
        // disabled when the compare gives 1 and cyccnt is not MANSUM; otherwise its state is left
        // as it was.
        if (CMtfUtil.compare(display.getVariable("DIR_COUNT.numcnt"), "0") == 0)
        {
          cmdFkeyBack.setEnabled(true);
        }
        else if (CMtfUtil.compare(display.getVariable("DIR_COUNT.numcnt"), "0") == 1)
        {
          if (CMtfUtil.verify(display.getVariable("UNDIR_MAN_COUNT.cyccnt"), "MANSUM") == 0)
          {
            cmdFkeyBack.setEnabled(false);
          }
        }
        // Location and area come from DIR_COUNT first; the MANSUM branch below replaces efStoloc
        // with the UNDIR_MAN_COUNT value.
        efArecod.setText(display.getVariable("DIR_COUNT.arecod"));
        efStoloc.setText(display.getVariable("DIR_COUNT.stoloc"));
        // extraWhere narrows the count-work query. In the MANSUM case it uses batch, group and
        // location from UNDIR_MAN_COUNT; in the other cyccnt case it uses only the DIR_COUNT
        // group; for the other process-type result it uses the INIT_POLICIES batch and the
        // DIR_COUNT group.
        if (CMtfUtil.verify(display.getVariable("UNDIR_CYCLE_COUNT.process_typ"), "COUNT") == 0)
        {
          if (CMtfUtil.verify(display.getVariable("UNDIR_MAN_COUNT.cyccnt"), "MANSUM") == 1)
          {
            efCntgrp.setText(display.getVariable("UNDIR_MAN_COUNT.cntgrp"));
            efCntbat.setText(display.getVariable("UNDIR_MAN_COUNT.cntbat"));
            efStoloc.setText(display.getVariable("UNDIR_MAN_COUNT.stoloc"));
            extraWhere = extraWhere + " and cntbat = '" + efCntbat.getText() + "'";
            extraWhere = extraWhere + " and cntgrp = '" + efCntgrp.getText() + "'";
          }
          else if (CMtfUtil.verify(display.getVariable("UNDIR_MAN_COUNT.cyccnt"), "MANSUM") == 0)
          {
            efCntgrp.setText(display.getVariable("DIR_COUNT.cntgrp"));
            extraWhere = extraWhere + " and cntgrp = '" + efCntgrp.getText() + "'";
          }
        }
        else if (CMtfUtil.verify(display.getVariable("UNDIR_CYCLE_COUNT.process_typ"), "COUNT") == 1)
        {
          efCntbat.setText(display.getVariable("INIT_POLICIES.cntbat"));
          extraWhere = extraWhere + " and cntbat = '" + efCntbat.getText() + "'";
          efCntgrp.setText(display.getVariable("DIR_COUNT.cntgrp"));
          extraWhere = extraWhere + " and cntgrp = '" + efCntgrp.getText() + "'";
        }

        try {
          rs = null;
          retStatus = 0;
          // Reads the area flags for efStoloc; if no row comes back or the query fails,
          // efLpncntflg and efLpncntAreaLodlvl keep whatever they held before.
          rs = session.executeDSQL(new StringBuilder().append("[select lpncntflg, lpncnt_area_lodlvl") .append("   from aremst, locmst") .append("  where aremst.arecod = locmst.arecod") .append("    and locmst.stoloc = '") .append(efStoloc.getText()).append("' ") .append("   and aremst.wh_id = locmst.wh_id ") .append("   and locmst.wh_id = '") .append(display.getVariable("global.wh_id")).append("']") .toString());
        }
        catch (MocaException e) {
          retStatus = e.getErrorCode();
        }
        if ((rs != null) && (rs.next())) {
          // Any lpncntflg other than 1 is stored as "0", so later code only has to test for "1".
          if (rs.getInt("lpncntflg") == 1)
          {
            efLpncntflg.setText("1");
          }
          else
          {
            efLpncntflg.setText("0");
          }
          efLpncntAreaLodlvl.setText(rs.getString("lpncnt_area_lodlvl"));
        }

        cntstsI = "I";
        cntstsR = "R";

        // The query keeps count work at this location with status "I" or "R", no count user, this
        // warehouse and the extraWhere filter, sorted by cntsts so "I" rows come before "R" rows.
        countCmd = "[ select cntwrk.cntbat, cntwrk.cntsts, cntwrk.cnttyp, cntwrk.prtnum into :cntbat, :cntsts, :cnttyp, :prtnum from cntwrk ";

        countCmd = countCmd + " where cntwrk.stoloc = '" + efStoloc.getText() + "' and cntwrk.cntsts in ('" + cntstsI + "', '" + cntstsR + "')";

        countCmd = countCmd + " and cntwrk.cnt_usr_id is null ";
        countCmd = countCmd + " and cntwrk.wh_id = '" + display.getVariable("global.wh_id") + "' ";
        countCmd = countCmd + extraWhere;
        countCmd = countCmd + "  order by cntsts ]";
        try {
          rs = null;
          retStatus = 0;
          rs = session.executeDSQL(countCmd);
        }
        catch (MocaException e) {
          retStatus = e.getErrorCode();
        }
        if ((rs != null) && (retStatus == 0)) {
          // On success, CMtfUtil.getResults is called with the display and its return code
          // replaces retStatus; the session's global result set is then read back into rs.
          retStatus = CMtfUtil.getResults(display);
          rs = session.getGlobalMocaResults();
        }
        // No usable count work: if DIR_COUNT.numcnt compares to "0" with result 0, the operator is
        // told the count is missing and COMPLETE_CYCLE_COUNT runs. Pagination is then set, and
        // starting from page 0 setupNextPage(true) moves to page 1.
        if (retStatus != 0)
        {
          if (CMtfUtil.compare(display.getVariable("DIR_COUNT.numcnt"), "0") == 0)
          {
            display.beep();
            frmMain.promptMessageAnyKey(ERR_CNT_MISSING);
            currentPage = 0;
            newFrm = display.createFormLogic("COMPLETE_CYCLE_COUNT");
            newFrm.run();
          }
          setupPagination();
          if (!setupNextPage(true)) {
            log.debug("There are no pages to be prepared");
              frmMain.formReturn();
          }
        }
        else if (retStatus == 0)
        {
          // countByPrtnum changes only for status "R": 1 with a part number, 0 without; with
          // status "I" it keeps its old value.
          if ((efCntsts.getText().equals(cntstsR)) && (!efPrtnum.getText().equals("")))
          {
            countByPrtnum = 1;
          }
          else if ((efCntsts.getText().equals(cntstsR)) && (efPrtnum.getText().equals("")))
          {
            countByPrtnum = 0;
          }
          try {
            rs = null;
            retStatus = 0;
            // Reads the operation code and retry flag for efCnttyp; a missing operation code only
            // prompts, and the empty value is still copied into efOprcod.
            rs = session.executeDSQL("[select lpncnt_oprcod, sum_retry_flg from cnttyp where cnttyp = '" + efCnttyp.getText() + "']");
          }
          catch (MocaException e)
          {
            retStatus = e.getErrorCode();
          }
          if ((rs != null) && (retStatus == 0)) {
            retStatus = CMtfUtil.getResults(display);
            rs = session.getGlobalMocaResults();
          }
          if (retStatus != 0)
          {
            frmMain.displayErrorMessage();
          }
          else if (retStatus == 0)
          {
            if ((CMtfUtil.getValue(rs, "lpncnt_oprcod") == null) || (CMtfUtil.getValue(rs, "lpncnt_oprcod").isEmpty()))
            {
              frmMain.promptMessageAnyKey("errMissingOprCod");
            }
            efOprcod.setText(CMtfUtil.getValue(rs, "lpncnt_oprcod"));
            // The retry flag is stored as a display global; invtidOnFieldExit reads it to decide
            // whether unknown identifiers must be scanned more than once.
            display.setVariable("global.cycle_cnt_sum_retry_flg", Integer.toString(rs.getInt("sum_retry_flg")));
            if (rs.getInt("sum_retry_flg") == 1)
            {
              // For count types other than "R" (ignoring case), the user threshold comes from
              // cnthdr for the batch. A null column stores null, which getUsrCntTrshld turns into
              // ""; a failed query leaves the previous value in place.
              if (!efCnttyp.getText().equalsIgnoreCase("R")) {
                try
                {
                  rs = session.executeDSQL(new StringBuilder().append("[select usr_cnt_trshld") .append("   from cnthdr") .append("   where cntbat = '") .append(efCntbat.getText()).append("']") .toString());

                  rs.next();
                  if (rs.isNull("usr_cnt_trshld"))
                  {
                    display.setVariable("global.cycle_cnt_usr_cnt_trshld", null);
                  } else {
                    display.setVariable("global.cycle_cnt_usr_cnt_trshld", Integer.toString(rs.getInt("usr_cnt_trshld")));
                  }
                }
                catch (MocaException e)
                {
                }
              }
            }
            else {
              // With retries off, the threshold is set to "", which makes the retry rule accept
              // the second identical scan.
              display.setVariable("global.cycle_cnt_usr_cnt_trshld", "");
            }

          }

          try
          {
            rs = null;
            retStatus = 0;
            // Only the first release command row for reltyp_id "C" is checked; the in-progress
            // check below runs only when its rel_cmd is not "CREATE WORK".
            rs = session.executeDSQL(" list release commands" + 
              "      where reltyp_id = 'C'" + 
              "        and wh_id ='" + display.getVariable("global.wh_id") + "'");
          }
          catch (MocaException e)
          {
            retStatus = e.getErrorCode();
          }
          if ((rs != null) && (rs.next()))
          {
            if (!rs.getString("rel_cmd").equals("CREATE WORK"))
            {
              try
              {
                rs = null;
                retStatus = 0;
                // Groups non-MAN lpncntwrk rows for this location and group by status "I" or "C",
                // sorted descending so "I" comes first. efCntsts takes the first status, and a
                // single "I" row (no "C") sends the operator to UNDIR_CYCLE_COUNT after the
                // errCountInProgressByAnotherUser prompt.
                rs = session.executeDSQL(new StringBuilder().append("[select cntsts" + "       from lpncntwrk" + "      where stoloc = '") .append(efStoloc.getText()).append("'") .append("       and cntgrp = '") .append(efCntgrp.getText()).append("' ") .append("       and cnttyp != 'MAN' ") .append("       and cntsts in('") .append("I").append("','") .append("C") .append("') ") .append("       and wh_id = '") .append(display.getVariable("global.wh_id")).append("'") .append("     group by cntsts order by cntsts DESC]") .toString());
              }
              catch (MocaException e)
              {
                retStatus = e.getErrorCode();
              }
              if ((rs != null) && (rs.next()) )
              {
                int stsCnt = rs.getRowCount();
                efCntsts.setText(rs.getString("cntsts"));
                if ((efCntsts.getText().equals("I")) && (stsCnt == 1))
                {
                  frmMain.promptMessageAnyKey("errCountInProgressByAnotherUser");
                  newFrm = display.createFormLogic("UNDIR_CYCLE_COUNT");
                  newFrm.run();
                }
              }

            }

          }

          // Status "R" needs "process count preparation" before scanning; if it fails, the
          // operator is sent to ERROR_LOGOUT with ERR_PRP_COUNT.
          if (CMtfUtil.verify(efCntsts.getText(), "R") == 1)
          {
            try
            {
              rs = null;
              retStatus = 0;
              rs = session.executeDSQL("process count preparation" + 
                "   where stoloc = '" + efStoloc.getText() + "'" + 
                " and cntbat = '" + efCntbat.getText() + "'" + 
                " and wh_id = '" + display.getVariable("global.wh_id") + "'");
            }
            catch (MocaException e)
            {
              retStatus = e.getErrorCode();
            }
            if (retStatus != 0)
            {
              currentPage = 0;
              display.beep();
              frmMain.promptMessageAnyKey(ERR_PRP_COUNT);
              display.setVariable("ERROR_LOGOUT.errstr", ERR_PRP_COUNT);
              newFrm = display.createFormLogic("ERROR_LOGOUT");
              newFrm.run();
            }
          }
          // From page 0 this moves to page 1, the page the later onFormEntry and onFormExit calls
          // work from.
          setupPagination();
          if (!setupNextPage(true)) {
            log.debug("There are no pages to prepare");
            frmMain.formReturn();
          }
          // efClrflg is set to "1" just before the test, so the scan fields are cleared here every
          // time this point is reached.
          efClrflg.setText("1");
          if (efClrflg.getText().equals("1"))
          {
            clearFields();
          }
        }
      }

    }
      else if (currentPage == 1)
      {
        // Page 1: scanning is re-enabled and the same numcnt and cyccnt rule as on page 0 sets the
        // back key.
        efInvtid.setEnabled(true);
        if (CMtfUtil.compare(display.getVariable("DIR_COUNT.numcnt"), "0") == 0)
        {
          cmdFkeyBack.setEnabled(true);
        }
        else if (CMtfUtil.compare(display.getVariable("DIR_COUNT.numcnt"), "0") == 1)
        {
          if (CMtfUtil.verify(display.getVariable("UNDIR_MAN_COUNT.cyccnt"), "MANSUM") == 0)
          {
            cmdFkeyBack.setEnabled(false);
          }
        }
      }
      else
      {
        // Any page other than 0 or 1: scanning is disabled and back is allowed.
        efInvtid.setEnabled(false);
        cmdFkeyBack.setEnabled(true);
      }

      return true;
    }

    /**
     * Runs when the form is left. It marks the exit so the done key skips performThresholdCheck,
     * registers the location when no scan discrepancy was recorded, then reopens a fresh LPN_COUNT
     * at page 0 and returns false.
     */
    public boolean onFormExit(IForm _frm) throws Exception
    {
      AFormLogic newFrm = null;
      int retStatus = 0;
      String countCmd = "";
      strFormExitFlg = "1";
      // On page 1, setupNextPage(true) goes to 2, past totalPages 1, resets to 0 and returns
      // false, so this extra form opens only from page 0.
      if (setupNextPage(true)) {
        newFrm = display.createFormLogic("LPN_COUNT");
        newFrm.run();
      }
      efInlineCnt.setText("0");
      efReenterFlg.setText("0");

      // A "1" here means invtidOnFieldExit already registered a scan, so the location-level
      // registration is skipped.
      if (efDiscrepancyFlg.getText().equals("0"))
      {
        try
        {
          retStatus = 0;
          countCmd = " register count at location" + 
          "     where cntbat = '" + efCntbat.getText() + "'" + 
          "     and cntgrp = '" + efCntgrp.getText() + "'" + 
          "     and stoloc = '" + efStoloc.getText() + "' ";
          // efInvtid is made visible in the constructor, so the translated load, sub and detail
          // values and the column name are normally added.
          if (efInvtid.isVisible())
          {
            countCmd = countCmd + " and inval1 = '" + efLodnum.getText() + "'" + 
              " and inval2 = '" + efSubnum.getText() + "'" + 
              " and inval3 = '" + efDtlnum.getText() + "'" + 
              " and colnam = '" + efColnam.getText() + "' ";
          }
          // This path sends counted = 1, while the registrations in invtidOnFieldExit and
          // performThresholdCheck send counted = 0.
          if (efLpncntflg.getText().equals("1"))
          {
            countCmd = new StringBuilder().append(countCmd).append(" and lpncntflg = '") .append(efLpncntflg.getText()).append("' and counted = 1 ") .append("  and lpncnt_area_lodlvl = '") .append(efLpncntAreaLodlvl.getText()).append("' ") .toString();
          }

          countCmd = countCmd + " and usr_id = '" + display.getVariable("global.usr_id") + "'" + 
            " and devcod = '" + display.getVariable("global.devcod") + "'" + 
            " and wh_id = '" + display.getVariable("global.wh_id") + "'";
          session.executeDSQL(countCmd);
        }
        catch (MocaException e)
        {
          retStatus = e.getErrorCode();
          e.getLocalizedMessage();
        }
        // A failed registration shows ERR_REG_COUNT and sends the operator to ERROR_LOGOUT.
        if (retStatus != 0)
        {
          currentPage = 0;
          display.beep();
          FormUtils.showErrorDisplayForm(display, ERR_REG_COUNT);
          display.setVariable("ERROR_LOGOUT.errstr", ERR_REG_COUNT);
          newFrm = display.createFormLogic("ERROR_LOGOUT");
          newFrm.run();
        }
        // When a DIR_COUNT.numcnt field exists, "1" is passed to its addString after each
        // registration.
        if (display.getEntryField("DIR_COUNT.numcnt") != null)
        {
          display.getEntryField("DIR_COUNT.numcnt").addString("1");
        }
      }
      currentPage = 0;
      newFrm = display.createFormLogic("LPN_COUNT");
      newFrm.run();
      return false;
    }
  }

  /**
   * Field listener attached only to efInvtid; any other identifier is accepted unchanged.
   */
  private class EfActions extends CWidgetActionAdapter
  {
    public boolean onFieldExit(IInteractiveWidget _ef) throws Exception
    {
      String id = ((IEntryField)_ef).getIdentifier();
      if (id.equals("invtid"))
      {
        return invtidOnFieldExit();
      }
      return true;
    }
  }

  /**
   * Validates one scan and may register it. It returns true to accept the field, or
   * CMtfUtil.reenter("") to make the operator scan again after an already-counted, retry-rule or
   * wrong-level rejection. A successful translation fills the scan fields; a failed one or a
   * different location triggers the retry rule and a registration.
   */
  private boolean invtidOnFieldExit() throws Exception {
    AFormLogic newFrm = null;
    MocaResults rs = session.getGlobalMocaResults();
    int retStatus = 0;
    String countCmd = "";
    String inValIdFlg = "0";
    String colNam = "";
    Boolean counted = false;
    // All checks run only when CMtfUtil.length reports 1 for efInvtid; otherwise the exit is
    // accepted as is.
    if (CMtfUtil.length(efInvtid) == 1)
    {
      try
      {
        rs = null;
        retStatus = 0;
        // Translates the scanned text, with quotes doubled by quoteLiteral. The first row fills
        // the column name, location and load, sub and detail fields that later checks and
        // registrations use.
        rs = session.executeDSQL("get translated inventory identifier" + 
          "  where id = '" + quoteLiteral(efInvtid.getText()) + "' and wh_id = '" + display.getVariable("global.wh_id") + "' ");

        rs.next();

        efColnam.setText(rs.getString("colnam"));
        colNam = efColnam.getText();

        efInvStoloc.setText(rs.getString("stoloc"));
        efLodnum.setText(rs.getString("lodnum"));
        efSubnum.setText(rs.getString("subnum"));
        efDtlnum.setText(rs.getString("dtlnum"));

        // A translated identifier already marked counted = 1 in lpncntwrk for this batch, location
        // and group is rejected.
        counted = Boolean.valueOf(checkInvtidCounted(1, colNam));
        if (counted.booleanValue()) {
          display.beep();
          frmMain.promptMessageAnyKey("errInvAlreadyCounted");
          clearFields();
          return CMtfUtil.reenter("");
        }
      }
      catch (MocaException e)
      {
        retStatus = e.getErrorCode();
      }
      // Translation failed, so the identifier is unknown. colNam is still "" when the failure came
      // before it was set, so checkInvtidCounted matches the text against all three inval columns.
      if (retStatus != 0) {
        counted = Boolean.valueOf(checkInvtidCounted(0, colNam));
        if (counted.booleanValue()) {
          display.beep();
          frmMain.promptMessageAnyKey("errInvAlreadyCounted");
          clearFields();
          return CMtfUtil.reenter("");
        }
        // Marks the identifier as untranslated; the detail-level check at the end then rejects it
        // without its own prompt.
        inValIdFlg = "1";
        if (display.getVariable("global.cycle_cnt_sum_retry_flg").equals("1")) {
          // Rejects until the same text is scanned again with the reenter flag set and, if a
          // threshold exists, numCounts+1 equals it. With threshold "3": the first scan sets
          // numCounts 1, the second gives 1+1=2 and sets 2, and the third gives 2+1=3 and is
          // accepted. With no threshold, the second identical scan is accepted.
          if ((!efReenterFlg.getText().equals("1")) || (efInvtidOrig.getText().length() <= 0) || (!efInvtidOrig.getText().equals(efInvtid.getText())) || ((!getUsrCntTrshld().equals("")) && ((getUsrCntTrshld().equals("")) || (numCounts + 1 != Integer.parseInt(getUsrCntTrshld()))))) {
            display.beep();
            frmMain.promptMessageAnyKey("errInvalidIdentifier");
            if ((!getUsrCntTrshld().equals("")) && (efInvtidOrig.getText().equals(efInvtid.getText())))
            {
              numCounts += 1;
            }
            else {
              numCounts = 1;
            }
            efInvtidOrig.setText(efInvtid.getText());
            efReenterFlg.setText("1");
            clearFields();
            return CMtfUtil.reenter("");
          }
          display.beep();
          efInvtidOrig.setText(efInvtid.getText());
        }
        else
        {
          // With retries off, the operator is warned once and the identifier is registered
          // straight away.
          display.beep();
          frmMain.promptMessageAnyKey("errInvalidIdentifier");
        }
        try
        {
          rs = null;
          retStatus = 0;
          countCmd = " register count at location" + 
          " where cntbat = '" + efCntbat.getText() + "'" + 
          " and cntgrp = '" + efCntgrp.getText() + "'" + 
          " and stoloc = '" + efStoloc.getText() + "' ";
          // The level decides which inval column receives the scanned text; any other level adds
          // no inval column.
          if (efLpncntAreaLodlvl.getText().equals("L"))
          {
            countCmd = countCmd + " and inval1 = '" + quoteLiteral(efInvtid.getText()) + "' ";
          }
          else if (efLpncntAreaLodlvl.getText().equals("S"))
          {
            countCmd = countCmd + " and inval2 = '" + quoteLiteral(efInvtid.getText()) + "' ";
          }
          else if (efLpncntAreaLodlvl.getText().equals("D"))
          {
            countCmd = countCmd + " and inval3 = '" + quoteLiteral(efInvtid.getText()) + "' ";
          }
          // When the area uses LPN counting, the command adds the flag, counted = 0 and the level.
          if (efLpncntflg.getText().equals("1")) {
            countCmd = countCmd + " and lpncntflg = '" + efLpncntflg.getText() + "' and counted = 0 and lpncnt_area_lodlvl = '" + efLpncntAreaLodlvl.getText() + "' ";
          }

          countCmd = countCmd + " and usr_id = '" + display.getVariable("global.usr_id") + "'" + 
            " and devcod = '" + display.getVariable("global.devcod") + "'" + 
            " and wh_id = '" + display.getVariable("global.wh_id") + "'";
          rs = session.executeDSQL(countCmd);
        }
        catch (MocaException e)
        {
          retStatus = e.getErrorCode();
        }
        if (retStatus != 0)
        {
          currentPage = 0;
          display.beep();
          FormUtils.showErrorDisplayForm(display, ERR_REG_COUNT);
          display.setVariable("ERROR_LOGOUT.errstr", ERR_REG_COUNT);
          newFrm = display.createFormLogic("ERROR_LOGOUT");
          newFrm.run();
        }
        if (display.getEntryField("DIR_COUNT.numcnt") != null)
        {
          display.getEntryField("DIR_COUNT.numcnt").addString("1");
        }
        // After a registration the retry state is reset and the discrepancy flag is set, so
        // onFormExit skips its own registration.
        efReenterFlg.setText("0");
        efDiscrepancyFlg.setText("1");
        numCounts = 0;
        clearFields();
      }
      // The identifier translated to a location other than the one being counted; this goes
      // through the same already-counted check, retry rule and registration as an unknown
      // identifier.
      if ((efInvStoloc.getText().length() > 0) && (!efInvStoloc.getText().equals(efStoloc.getText())))
      {
        // colNam is set here, so the already-counted check looks only at the translated column and
        // any counted value.
        counted = Boolean.valueOf(checkInvtidCounted(0, colNam));
        if (counted.booleanValue()) {
          display.beep();
          frmMain.promptMessageAnyKey("errInvAlreadyCounted");
          clearFields();
          return CMtfUtil.reenter("");
        }
        if (display.getVariable("global.cycle_cnt_sum_retry_flg").equals("1")) {
          if ((!efReenterFlg.getText().equals("1")) || (efInvtidOrig.getText().length() <= 0) || (!efInvtidOrig.getText().equals(efInvtid.getText())) || ((!getUsrCntTrshld().equals("")) && ((getUsrCntTrshld().equals("")) || (numCounts + 1 != Integer.parseInt(getUsrCntTrshld()))))) {
            display.beep();
            // This branch reports ERR_UNK_ENTRY through the error display form instead of a
            // prompt.
            FormUtils.showErrorDisplayForm(display, ERR_UNK_ENTRY);
            if ((!getUsrCntTrshld().equals("")) && (efInvtidOrig.getText().equals(efInvtid.getText())))
            {
              numCounts += 1;
            }
            else {
              numCounts = 1;
            }
            efInvtidOrig.setText(efInvtid.getText());
            efReenterFlg.setText("1");
            clearFields();
            return CMtfUtil.reenter("");
          }
          display.beep();
          efInvtidOrig.setText(efInvtid.getText());
        }
        else
        {
          display.beep();
          frmMain.promptMessageAnyKey("errInvalidIdentifier");
        }
        try
        {
          rs = null;
          retStatus = 0;
          countCmd = " register count at location" + 
          "     where cntbat = '" + efCntbat.getText() + "'" + 
          " and cntgrp = '" + efCntgrp.getText() + "'" + 
          " and stoloc = '" + efStoloc.getText() + "' ";
          // This registration uses the translated load, sub and detail values and column name, not
          // the raw scanned text.
          if (efInvtid.isVisible())
          {
            countCmd = countCmd + " and inval1 = '" + efLodnum.getText() + "'" + 
              " and inval2 = '" + efSubnum.getText() + "'" + 
              " and inval3 = '" + efDtlnum.getText() + "'" + 
              " and colnam = '" + efColnam.getText() + "' ";
          }

          if (efLpncntflg.getText().equals("1")) {
            countCmd = countCmd + " and lpncntflg = '" + efLpncntflg.getText() + "' and counted = 0 and lpncnt_area_lodlvl = '" + efLpncntAreaLodlvl.getText() + "' ";
          }

          countCmd = countCmd + " and usr_id = '" + display.getVariable("global.usr_id") + "'" + 
            " and devcod = '" + display.getVariable("global.devcod") + "'" + 
            " and wh_id = '" + display.getVariable("global.wh_id") + "'";
          rs = session.executeDSQL(countCmd);
        }
        catch (MocaException e)
        {
          retStatus = e.getErrorCode();
        }
        if (retStatus != 0)
        {
          currentPage = 0;
          display.beep();
          FormUtils.showErrorDisplayForm(display, ERR_REG_COUNT);
          display.setVariable("ERROR_LOGOUT.errstr", ERR_REG_COUNT);
          newFrm = display.createFormLogic("ERROR_LOGOUT");
          newFrm.run();
        }
        if (display.getEntryField("DIR_COUNT.numcnt") != null)
        {
          display.getEntryField("DIR_COUNT.numcnt").addString("1");
        }
        efReenterFlg.setText("0");
        efDiscrepancyFlg.setText("1");
        numCounts = 0;
        clearFields();
      }
      // Cleared on every path that reaches this point, so a later entry to the form runs its full
      // setup again.
      efReenterFlg.setText("0");
      // Level "S" rejects identifiers that translate to lodnum. Level "D" rejects anything not
      // translated to dtlnum, including unknown identifiers, which get no extra prompt because
      // inValIdFlg is "1".
      if ((efLpncntAreaLodlvl.getText().equals("S")) && (colNam.equals("lodnum")))
      {
        display.beep();
        frmMain.promptMessageAnyKey(ERR_INV_CNT_SUB_ID);
        clearFields();
        return CMtfUtil.reenter("");
      }if ((efLpncntAreaLodlvl.getText().equals("D")) && (!colNam.equals("dtlnum")))
    {
        display.beep();
        if (inValIdFlg.equals("0"))
        {
          frmMain.promptMessageAnyKey(ERR_INV_CNT_DTL_ID);
        }
        clearFields();
        return CMtfUtil.reenter("");
      }
    }
    return true;
  }

  /**
   * Registers the location when the done key is pressed before onFormExit has done it. It returns
   * early when "list inventory" reports no rows for the location, or when any lpncntwrk row for
   * this batch, location and group already has a counted value. Otherwise it sends the same
   * registration as the unknown-identifier path, with counted = 0.
   */
  private void performThresholdCheck() throws XInvalidState, XInvalidRequest, XInvalidArg, XFailedRequest, NullPointerException, ClassNotFoundException, XFormAlreadyOnStack, MocaException
{
    AFormLogic newFrm = null;
    MocaResults rs = session.getGlobalMocaResults();
    int retStatus = 0;
    String countCmd = "";
    try
    {
      rs = session.executeDSQL(new StringBuilder().append("list inventory") .append("     where stoloc = '") .append(efStoloc.getText()).append("'") .append("      and wh_id = '") .append(display.getVariable("global.wh_id")).append("'") .toString());

      rs.next();
    } catch (MocaException e) {
      retStatus = e.getErrorCode();
      // Only the no-rows code ends the check here; any other error from "list inventory" falls
      // through to the lpncntwrk test.
      if (retStatus == WMDErrors.eDB_NO_ROWS_AFFECTED) {
        return;
      }
      e.getLocalizedMessage();
    }
    try
    {
      rs = null;
      retStatus = 0;
      rs = session.executeDSQL(new StringBuilder().append("[select 1") .append("    from lpncntwrk") .append("   where cntbat   = '") .append(efCntbat.getText()).append("'") .append("    and stoloc   = '") .append(efStoloc.getText()).append("'") .append("    and cntgrp   = '") .append(efCntgrp.getText()).append("'") .append("    and wh_id    = '") .append(display.getVariable("global.wh_id")).append("'") .append("    and counted is not null ]") .toString());
    } catch (MocaException e) {
      retStatus = e.getErrorCode();
      e.getLocalizedMessage();
    }
    // 0 means the select succeeded, so some row already has a counted value and nothing is
    // registered.
    if (retStatus == 0) {
      return;
    }

    efInlineCnt.setText("0");
    efReenterFlg.setText("0");
    try
    {
      rs = null;
      retStatus = 0;
      countCmd = " register count at location" + 
      " where cntbat = '" + efCntbat.getText() + "'" + 
      " and cntgrp = '" + efCntgrp.getText() + "'" + 
      " and stoloc = '" + efStoloc.getText() + "' ";
      if (efInvtid.isVisible())
      {
        countCmd = countCmd + " and inval1 = '" + efLodnum.getText() + "'" + 
          " and inval2 = '" + efSubnum.getText() + "'" + 
          " and inval3 = '" + efDtlnum.getText() + "'" + 
          " and colnam = '" + efColnam.getText() + "' ";
      }
      if (efLpncntflg.getText().equals("1"))
      {
        countCmd = new StringBuilder().append(countCmd).append(" and lpncntflg = '") .append(efLpncntflg.getText()).append("' and counted = 0 ") .append(" and lpncnt_area_lodlvl = '") .append(efLpncntAreaLodlvl.getText()).append("' ") .toString();
      }

      countCmd = countCmd + " and usr_id = '" + display.getVariable("global.usr_id") + "'" + 
        " and devcod = '" + display.getVariable("global.devcod") + "'" + 
        " and wh_id = '" + display.getVariable("global.wh_id") + "'";
      rs = session.executeDSQL(countCmd);
    }
    catch (MocaException e)
    {
      retStatus = e.getErrorCode();
      e.getLocalizedMessage();
    }
    if (retStatus != 0)
    {
      currentPage = 0;
      display.beep();
      FormUtils.showErrorDisplayForm(display, ERR_REG_COUNT);
      display.setVariable("ERROR_LOGOUT.errstr", ERR_REG_COUNT);
      newFrm = display.createFormLogic("ERROR_LOGOUT");
      newFrm.run();
    }
    if (display.getEntryField("DIR_COUNT.numcnt") != null)
    {
      display.getEntryField("DIR_COUNT.numcnt").addString("1");
    }
  }

  /**
   * Returns true when the lpncntwrk select for this batch, location, group and warehouse succeeds.
   * Any MocaException, not only no-rows, gives false.
   */
  private boolean checkInvtidCounted(int counted, String colNam)
  {
    int retStatusCounted = 0;
    try {
      retStatusCounted = 0;
      String invIdntfr = "";
      String invtid = quoteLiteral(efInvtid.getText());
      // colNam "lodnum" selects inval1 and "subnum" inval2; any other non-empty name falls to
      // inval3, and an empty name matches the text in any of the three columns.
      if (!colNam.equals(""))
      {
        if (colNam.equals("lodnum"))
        {
          invIdntfr = " inval1 = '" + invtid + "' ";
        }
        else if (colNam.equals("subnum"))
        {
          invIdntfr = " inval2 = '" + invtid + "' ";
        }
        else
        {
          invIdntfr = " inval3 = '" + invtid + "' ";
        }
      } else {
        invIdntfr = new StringBuilder().append("(inval1 = '").append(invtid).append("'") .append(" or inval2 = '").append(invtid).append("'") .append(" or inval3 = '").append(invtid).append("')") .toString();
      }

      // With counted == 1 only rows already marked counted = 1 match; with 0 any matching row
      // counts as a hit.
      if (counted == 1) {
        invIdntfr = invIdntfr.concat("and counted  = 1");
      }
      session.executeDSQL(new StringBuilder().append("[select 'x'") .append("    from lpncntwrk") .append("   where cntbat   = '") .append(efCntbat.getText()).append("'") .append("    and stoloc   = '") .append(efStoloc.getText()).append("'") .append("    and cntgrp   = '") .append(efCntgrp.getText()).append("'") .append("    and wh_id    = '") .append(display.getVariable("global.wh_id")).append("'") .append("    and ") .append(invIdntfr) .append("     ") .append("]") .toString());
    }
    catch (MocaException e)
    {
      retStatusCounted = e.getErrorCode();
      e.getLocalizedMessage();
    }
    return retStatusCounted == 0;
  }

  /**
   * Doubles each single quote so the value can sit between quotes in a command, for example a'b
   * becomes a''b; null is passed back as null.
   */
  private static String quoteLiteral(String value)
  {
    return (value == null) ? null : value.replace("'", "''");
  }

  /**
   * Turns an unset threshold into "" so the retry rule can test with equals("") instead of a null
   * check.
   */
  private String getUsrCntTrshld()
  {
    String trshld = display.getVariable("global.cycle_cnt_usr_cnt_trshld");
    return (trshld == null) ? "" : trshld;
  }

  /**
   * Logger for the debug lines in the constructor and onFormEntry.
   */
  private static final Logger log = Logger.getLogger(LPNCount.class);
}
