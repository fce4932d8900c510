/*
 * Runs serial-number capture for one load through a form whose entry fields are all hidden and
 * filled in by the caller. On the first pass, with initialRun at "1", it runs one of three "list
 * serial numbers for capture" queries, chosen by the newdst and seradd flags. It stores the result
 * set under the session bookmark ser_num_lod_bm and shows GET_SERIAL_NUMBER. On later passes, with
 * initialRun at "0", it restores that bookmark, advances the capture label and shows
 * GET_SERIAL_NUMBER again. When the restore or result step fails, it writes a SERNUMCAP daily
 * transaction and returns. captureIndex and captureMax persist across passes to build the count
 * label.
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
import com.belberen.mtf.foundation.presentation.AFormLogic;
import com.belberen.mtf.foundation.presentation.CWidgetActionAdapter;
import com.belberen.mtf.foundation.presentation.IDisplay;
import com.belberen.mtf.foundation.presentation.IEntryField;
import com.belberen.mtf.foundation.presentation.IForm;
import com.belberen.mtf.foundation.presentation.IFormSegment;
import com.belberen.mtf.foundation.presentation.IWidgetActionValidator;

public class PrcsSerNumCapLod extends AFormLogic {
  public IWidgetActionValidator actPrcsSerNumCapLod;
  public IFormSegment segDef;
  public IEntryField efCancelFlg;
  public IEntryField efClientId;
  public IEntryField efInitialrun;
  public IEntryField efJunk;
  public IEntryField efLodnum;
  public IEntryField efNewdst;
  public IEntryField efPrtClientId;
  public IEntryField efPrtnum;
  public IEntryField efSeradd;
  public IEntryField efSupnum;
  /**
   * Row count of the capture query, set only on the first pass and used as the second number of
   * every later count label.
   */
  private int captureMax;
  /**
   * Set to 1 on the first pass and incremented once per later non-cancelled pass; nothing here
   * bounds it against captureMax.
   */
  private int captureIndex;
  /**
   * Constructor for PrcsSerNumCapLod
   * 
   * @param _display
   * @throws java.lang.Exception
   */
  public PrcsSerNumCapLod(IDisplay _display) throws Exception {
    super(_display);

    // The same form id is written to INIT_POLICIES.prvfrm on every pass, so the child form sees
    // this form as its predecessor.
    frmMain = display.createForm("PRCS_SER_NUM_CAP_LOD");
    actPrcsSerNumCapLod = new PrcsSerNumCapLodActions();
    frmMain.addWidgetAction(actPrcsSerNumCapLod);
    // Every field created below is hidden; the form only carries values between passes and does
    // not prompt for input.
    segDef = frmMain.createSegment("segDef", false);
    efLodnum = segDef.createEntryField("lodnum");
    efLodnum.setVisible(false);
    efSeradd = segDef.createEntryField("seradd");
    efSeradd.setVisible(false);
    efInitialrun = segDef.createEntryField("initialRun");
    efInitialrun.setVisible(false);
    efPrtClientId = segDef.createEntryField("prt_client_id");
    efPrtClientId.setVisible(false);
    efJunk = segDef.createEntryField("junk");
    efJunk.setVisible(false);
    efNewdst = segDef.createEntryField("newdst");
    efNewdst.setVisible(false);
    efCancelFlg = segDef.createEntryField("cancel_flg");
    efCancelFlg.setVisible(false);
    efPrtnum = segDef.createEntryField("prtnum");
    efPrtnum.setVisible(false);
    efClientId = segDef.createEntryField("client_id");
    efClientId.setVisible(false);
    efSupnum = segDef.createEntryField("supnum");
    efSupnum.setVisible(false);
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
   * Doubles single quotes so the value stays inside a quoted literal.
   */
  private static String escapeLiteral(Object value) {
    // For example O'Neil becomes O''Neil; a null value turns into the text "null" through
    // String.valueOf.
    return String.valueOf(value).replace("'", "''");
  }
  /**
   * PrcsSerNumCapLodActions
   * 
   */
  private class PrcsSerNumCapLodActions extends CWidgetActionAdapter {
    /**
     * onFormEntry
     * 
     * @param _frm
     * @return boolean
     * @exception Exception
     */
    public boolean onFormEntry(IForm _frm) throws Exception {
      AFormLogic newFrm = null;
      // rs starts as the session's global results, so it keeps that value on any branch where no
      // query runs.
      MocaResults rs = session.getGlobalMocaResults();
      int retStatus = 0;
      // Stays empty unless both supnum and client_id pass the length check; when set, it narrows
      // whichever capture query runs below.
      String whereClause = "";
      if (CMtfUtil.length(efSupnum) == 1
          && CMtfUtil.length(efClientId) == 1) {
        whereClause = whereClause + " and supnum = '" + escapeLiteral(efSupnum.getText())
            + "'" + " and client_id = '" + escapeLiteral(efClientId.getText()) + "'";
      }
      if (CMtfUtil.verify(efInitialrun.getText(), "1") == 1) {
        display.setVariable("INIT_POLICIES.prvfrm", "PRCS_SER_NUM_CAP_LOD");
        // Resets the cancel flag, so later passes see "1" only if something sets it again during
        // capture.
        efCancelFlg.setText("0");
        // The newdst "1" variant filters on part, part client, load, newdst and warehouse.
        if (CMtfUtil.verify(efNewdst.getText(), "1") == 1) {
          try {
            rs = null;
            retStatus = 0;
            rs = session.executeDSQL(
                "list serial numbers for capture into :junk, :junk, :junk, :GET_SERIAL_NUMBER.invtid, :junk, :junk, "
                    + ":GET_SERIAL_NUMBER.prtnum, :GET_SERIAL_NUMBER.prt_client_id, :GET_SERIAL_NUMBER.ser_num_typ_id, "
                    + ":GET_SERIAL_NUMBER.ser_msk, :junk, :GET_SERIAL_NUMBER.ser_lvl where prtnum = '"
                    + escapeLiteral(efPrtnum.getText())
                    + "'"
                    + " and prt_client_id = '"
                    + escapeLiteral(efPrtClientId.getText())
                    + "'"
                    + " and lodnum = '"
                    + escapeLiteral(efLodnum.getText())
                    + "'"
                    + " and newdst = '"
                    + escapeLiteral(efNewdst.getText())
                    + "'"
                    + " and wh_id = '"
                    + escapeLiteral(display.getVariable("global.wh_id"))
                    + "'"
                    + whereClause);
          } catch (MocaException e) {
            // A failed query leaves rs null and keeps the error code, which sends the flow to the
            // clearForm and formReturn exit below.
            retStatus = e.getErrorCode();
          }
        } else if (CMtfUtil.verify(efNewdst.getText(), "1") == 0) {
          // The seradd "1" variant adds seradd and scanned_qty = 1 to the part, client and load
          // filters.
          if (CMtfUtil.verify(efSeradd.getText(), "1") == 1) {
            try {
              rs = null;
              retStatus = 0;
              rs = session
                  .executeDSQL(
                      "list serial numbers for capture into :junk, :junk, :junk, :GET_SERIAL_NUMBER.invtid, :junk, :junk, "
                          + ":GET_SERIAL_NUMBER.prtnum, :GET_SERIAL_NUMBER.prt_client_id, :GET_SERIAL_NUMBER.ser_num_typ_id, "
                          + ":GET_SERIAL_NUMBER.ser_msk, :junk, :GET_SERIAL_NUMBER.ser_lvl where prtnum = '"
                          + escapeLiteral(efPrtnum.getText())
                          + "'"
                          + " and prt_client_id = '"
                          + escapeLiteral(efPrtClientId.getText())
                          + "'"
                          + " and lodnum = '"
                          + escapeLiteral(efLodnum.getText())
                          + "'"
                          + " and seradd = '"
                          + escapeLiteral(efSeradd.getText())
                          + "'"
                          + " and scanned_qty = 1 and newdst = '"
                          + escapeLiteral(efNewdst.getText())
                          + "'"
                          + " and wh_id = '"
                          + escapeLiteral(display.getVariable("global.wh_id"))
                          + "'"
                          + whereClause);
            } catch (MocaException e) {
              retStatus = e.getErrorCode();
            }
          } else if (CMtfUtil.verify(efSeradd.getText(), "1") == 0) {
            try {
              rs = null;
              retStatus = 0;
              rs = session
                  .executeDSQL(
                      "list serial numbers for capture into :junk, :junk, :junk, :GET_SERIAL_NUMBER.invtid, :junk, :junk, "
                          + ":GET_SERIAL_NUMBER.prtnum, :GET_SERIAL_NUMBER.prt_client_id, :GET_SERIAL_NUMBER.ser_num_typ_id, "
                          + ":GET_SERIAL_NUMBER.ser_msk, :junk, :GET_SERIAL_NUMBER.ser_lvl where lodnum = '"
                          + escapeLiteral(efLodnum.getText())
                          + "'"
                          + " and newdst = '"
                          + escapeLiteral(efNewdst.getText())
                          + "'"
                          + " and wh_id = '"
                          + escapeLiteral(display.getVariable("global.wh_id"))
                          + "'"
                          + whereClause);
            } catch (MocaException e) {
              retStatus = e.getErrorCode();
            }
          }
        }
        // The load number is published under two names before the child form runs.
        display.setVariable("GET_SERIAL_NUMBER.invtid1", efLodnum.getText());
        display.setVariable("GET_SERIAL_NUMBER.invtid_display", efLodnum.getText());
        // After a successful query, getResults' status replaces retStatus and rs is re-read from
        // the session. If newdst or seradd matched neither "1" nor "0", no query ran and this step
        // still runs on the original global results.
        if (rs != null && retStatus == 0) {
          retStatus = CMtfUtil.getResults(display);
          rs = session.getGlobalMocaResults();
        }
        if (retStatus != 0) {
          frmMain.clearForm();
          frmMain.formReturn();
        } else
        if (retStatus == 0) {
          // For example, 3 rows give captureMax 3, so the first label reads "1 <lblOf text> 3".
          captureMax = rs.getRowCount();
          captureIndex = 1;
          String captureLbl = captureCountLabel(captureIndex, captureMax);
          display.setVariable("GET_SERIAL_NUMBER.capture_count", captureLbl);
          // Saving the result set is what lets the next pass resume from it through
          // restoreBookMark.
          session.addBookMark("ser_num_lod_bm", rs);
          // Setting initialRun to "0" here routes the next onFormEntry into the restore branch
          // instead of re-querying.
          efInitialrun.setText("0");
          display.clearField("GET_SERIAL_NUMBER.invtid_list");
          newFrm = display.createFormLogic(
              "GET_SERIAL_NUMBER", MtfConstants.EFlow.SHOW_FORM);
          newFrm.run();
          // Called only after the child form's run returns, with this form's own identifier.
          CMtfUtil.reenter(frmMain.getIdentifier());
        }
      } else if (CMtfUtil.verify(efInitialrun.getText(), "1") == 0) {
        display.setVariable("INIT_POLICIES.prvfrm", "PRCS_SER_NUM_CAP_LOD");
        // A nonzero status from the restore, or from the getResults that follows it, ends the
        // capture loop through the branch below.
        retStatus = CMtfUtil.restoreBookMark(display, "ser_num_lod_bm");
        rs = session.getGlobalMocaResults();
        if (rs != null && retStatus == 0) {
          retStatus = CMtfUtil.getResults(display);
          rs = session.getGlobalMocaResults();
        }
        // End of capture: the SERNUMCAP daily transaction is written for the load and warehouse.
        // Its error code is stored but does not change the exit path.
        if (retStatus != 0) {
          try {
            rs = null;
            retStatus = 0;
            rs = session
                .executeDSQL(
                    " write daily transaction "
                        + "    where oprcod = 'SERNUMCAP' "
                        + "      and lodnum = '" + escapeLiteral(efLodnum.getText()) + "'"
                        + "       and wh_id = '" + escapeLiteral(display.getVariable("global.wh_id"))
                        + "'");
          } catch (MocaException e) {
            retStatus = e.getErrorCode();
          }
          // clearForm wipes the cancel_flg field, so it is set back to "1" afterwards. The cancel
          // is also exposed to the caller through PRCS_SER_NUM_CAP.cancel_flg.
          if (CMtfUtil.verify(efCancelFlg.getText(), "1") == 1) {
            display.setVariable("PRCS_SER_NUM_CAP.cancel_flg", "1");
            frmMain.clearForm();
            efCancelFlg.setText("1");
          } else if (CMtfUtil.verify(efCancelFlg.getText(), "1") == 0) {
            frmMain.clearForm();
          }
          if (CMtfUtil.verify(efCancelFlg.getText(), "1") != 1) {
            frmMain.clearForm();
          }
          frmMain.formReturn();
        } else
        if (retStatus == 0) {
          // A cancel set during capture exits at once, without advancing captureIndex or saving
          // the bookmark.
          if (CMtfUtil.verify(efCancelFlg.getText(), "1") == 1) {
            display.setVariable("PRCS_SER_NUM_CAP.cancel_flg", "1");
            frmMain.clearForm();
            efCancelFlg.setText("1");
            frmMain.formReturn();
            return true;
          }
          // For example, with captureMax 3 the second pass shows "2 <lblOf text> 3".
          ++captureIndex;
          String captureLbl = captureCountLabel(captureIndex, captureMax);
          display.setVariable("GET_SERIAL_NUMBER.capture_count", captureLbl);
          // The bookmark is saved again from the current results so the next pass restores from
          // here.
          session.addBookMark("ser_num_lod_bm", rs);
          newFrm = display.createFormLogic(
              "GET_SERIAL_NUMBER", MtfConstants.EFlow.SHOW_FORM);
          newFrm.run();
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
    
    private String captureCountLabel(int count, int max) {
      // Formats count, the catalog entry for lblOf and max with single spaces: count 2 and max 5
      // give "2 <entry> 5".
      return String.format("%d %s %d", count, session.getMlsCatalogEntry("lblOf"), max);
    }
  }
}
