package com.belberen.wmd.formlogic;

import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.mtf.exceptions.XFailedRequest;
import com.belberen.mtf.exceptions.XFormAlreadyOnStack;
import com.belberen.mtf.exceptions.XInvalidArg;
import com.belberen.mtf.exceptions.XInvalidRequest;
import com.belberen.mtf.exceptions.XInvalidState;
import com.belberen.mtf.foundation.presentation.AFormLogic;
import com.belberen.mtf.foundation.presentation.IDisplay;
import com.belberen.mtf.foundation.presentation.IEntryField;

public class PickupA extends AFormLogic {
  
  // Entry Fields

  public IEntryField efLodnum;
  public IEntryField efLotnum;
  public IEntryField efTmpUntpal;
  public IEntryField efTmpUntcas;

  // Query Results

  public MocaResults rsInv = session.getGlobalMocaResults();

  // Global Results

  public MocaResults tmpRes = session.getGlobalMocaResults();

  // Matches the entered identifier and lot against the rows of rsInv and
  // fills the untpal and untcas fields; reloads rsInv once if nothing matches

  private boolean validateAttributeForComplexRule(final boolean recur_call) {
    MocaResults rs = session.getGlobalMocaResults();
    boolean matchFound = false;
    String colName = "";
    int retStatus = 0;

    if (rsInv.getRowCount() > 0) {
      // Rewind so the scan starts from the first row even if rsInv was read before.
      rsInv.reset();
      colName = "";
      // With no identifier entered, no translation is done and every row passes the identifier
      // check.
      if (efLodnum.getText().length() > 0) {
        try {
          rs = null;
          retStatus = 0;
          // Single quotes are doubled so the entered text stays inside the quoted literal.
          rs = session
              .executeDSQL("get translated inventory identifier "
                  + " where id = '"
                  + efLodnum.getText().replace("'", "''")
                  + "' and wh_id = '"
                  + display
                      .getVariable("global.wh_id").replace("'", "''") + "' ");
        } catch (MocaException e) {
          retStatus = e.getErrorCode();
        }
        // If the lookup fails, colName stays empty and only the lot filter below applies.
        if (rs != null && retStatus == 0) {
          rs.next();
          colName = rs.getString("colnam");
        }
      }

      // The loop never breaks, so when several rows match, the untpal and untcas fields end up
      // holding the values from the last matching row.
      while (rsInv.next()) {
        if (colName.length() > 0 && colName.length() > 0) {
          if (colName.equals("lodnum")) {
            if (!rsInv.getString("lodnum").equals(efLodnum.getText())) {
              continue;
            }
          } else if (colName.equals("subnum")) {
            try {
              retStatus = 0;
              tmpRes = session
                  .executeDSQL("[select 1" + "    from invdtl," + "         invsub"
                      + "   where invsub.subnum = invdtl.subnum"
                      + "     and invsub.lodnum = '"
                      + rsInv.getString("lodnum").replace("'", "''")
                      + "'" + "    and invsub.subnum = '"
                      + efLodnum.getText().replace("'", "''")
                      + "'" + "    and invdtl.lotnum = '"
                      + rsInv.getString("lotnum").replace("'", "''")
                      + "']");
            } catch (MocaException e) {
              retStatus = e.getErrorCode();
            }
            // Only "no rows" codes -1403 and 510 skip the row; any other query error leaves it as
            // a candidate.
            if (retStatus != 0
                && (retStatus == -1403 || retStatus == 510)) {
              continue;
            }
          } else if (colName.equals("dtlnum")) {
            try {
              retStatus = 0;
              tmpRes = session
                  .executeDSQL("[select 1" + "    from invdtl," + "         invsub"
                      + "   where invsub.subnum = invdtl.subnum"
                      + "     and invsub.lodnum = '"
                      + rsInv.getString("lodnum").replace("'", "''")
                      + "'" + "    and invdtl.dtlnum = '"
                      + efLodnum.getText().replace("'", "''")
                      + "'" + "    and invdtl.lotnum = '"
                      + rsInv.getString("lotnum").replace("'", "''")
                      + "']");
            } catch (MocaException e) {
              retStatus = e.getErrorCode();
            }
            if (retStatus != 0
                && (retStatus == -1403 || retStatus == 510)) {
              continue;
            }
          }
        }
        // An empty lot field matches any lot.
        if (efLotnum.getText().length() > 0) {
          if (!rsInv.getString("lotnum").equals(efLotnum.getText())) {
            continue;
          }
        }
        matchFound = true;
        efTmpUntpal.setText(rsInv.getString("untpal"));
        efTmpUntcas.setText(rsInv.getString("untcas"));
      }
    }
    // Only the outer call retries, and the retry passes true, so a second miss returns false
    // instead of recursing again.
    if (!recur_call) {
      if (!matchFound) {
        // reload rsInv and try again
        rsInv.close();
        executeListInventory();
        matchFound = validateAttributeForComplexRule(true);
      }
    }
    return matchFound;

  } 

  private static void showOrderDtlsDsp(final IDisplay display,
      final String exitPointList, final String invtId, final String wrkRef,
      final String stoLoc,
      final String shipId, final String trlrId)
  throws NullPointerException, ClassNotFoundException,
      XFormAlreadyOnStack, XInvalidState, XInvalidRequest,
      XInvalidArg, XFailedRequest, MocaException {
    AFormLogic newFrm = null;
		newFrm = display.createFormLogic("ORD_DTLS_DSP");
		// Variables are set before run() so the new form can read them under its ORD_DTLS_DSP
		// prefix.
		display.setVariable("ORD_DTLS_DSP.exitpnt_lst",exitPointList);
    display.setVariable("ORD_DTLS_DSP.invtid",invtId);
    display.setVariable("ORD_DTLS_DSP.wrkref",wrkRef);
    display.setVariable("ORD_DTLS_DSP.stoloc",stoLoc);
    display.setVariable("ORD_DTLS_DSP.ship_id",shipId);
    display.setVariable("ORD_DTLS_DSP.trlr_id",trlrId);
    newFrm.run();
    
  }
}
