/*
 * Shows a form of hidden fields that lists the inventory loads for a shipment stop and runs the
 * GET_SERVICES form with the current load. On the first entry the rownum field is "0", so a DSQL
 * query for the ship_id and stop_id fills the session results. Those results are bookmarked, their
 * row count goes into numrows, and GET_SERVICES runs with lodnum and the exit point values. Each
 * later entry restores the bookmark, calls getResults again, saves the bookmark again and runs
 * GET_SERVICES, until comparing numrows with rownum ends the loop. On failure or at that end,
 * every field is cleared, the device beeps and the form returns.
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

/**
 * Its state between entries lives only in the hidden entry fields of segDef, which onFormEntry
 * reads and rewrites on each pass.
 */
public class GetServInv extends AFormLogic {

    // Declarations
    public IWidgetActionValidator actGetServInv;

    public IFormSegment segDef;

    public IEntryField efExitpnt;

    public IEntryField efExitpntTyp;

    public IEntryField efLodnum;

    /**
     * Row count of the first query, or "0" when it produced no result set; each later entry
     * compares it against rownum.
     */
    public IEntryField efNumrows;

    public IEntryField efRownum;

    public IEntryField efShipId;

    public IEntryField efStopId;

    public GetServInv(IDisplay _display) throws Exception {
        super(_display);
        frmMain = display.createForm("GET_SERV_INV");

        // Standard widget action
        actGetServInv = new GetServInvActions();
        frmMain.addWidgetAction(actGetServInv);
        // Create segments
        segDef = frmMain.createSegment("segDef", false);

        // Create entry fields
        efRownum = segDef.createEntryField("rownum");
        // None of the seven entry fields is shown; they only carry values between entries and into
        // the GET_SERVICES variables.
        efRownum.setVisible(false);
        // the first entry runs the query (rownum "0"); no caller hands the form a rownum
        efRownum.setText("0");

        efLodnum = segDef.createEntryField("lodnum");
        efLodnum.setVisible(false);

        efStopId = segDef.createEntryField("stop_id");
        efStopId.setVisible(false);

        efExitpntTyp = segDef.createEntryField("exitpnt_typ");
        efExitpntTyp.setVisible(false);

        efExitpnt = segDef.createEntryField("exitpnt");
        efExitpnt.setVisible(false);

        efShipId = segDef.createEntryField("ship_id");
        efShipId.setVisible(false);

        efNumrows = segDef.createEntryField("numrows");
        efNumrows.setVisible(false);

        // Unbinds
        frmMain.unbind(frmMain.getToolsCommand());


    }

    public void run() throws XInvalidState, XInvalidRequest, XInvalidArg,
            XFailedRequest, XFormAlreadyOnStack {
        // Hands control to the form; the work is done in the onFormEntry handler added in the
        // constructor.
        frmMain.interact();
    }


    /**
     * Doubles each single quote so the value can sit inside the quoted literals of the DSQL text,
     * e.g. O'Neil becomes O''Neil; a null stays null and concatenates as the text null.
     */
    private static String quoteLiteral(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    private class GetServInvActions extends CWidgetActionAdapter {

        public boolean onFormEntry(IForm _frm) throws Exception {
            // Locals
            AFormLogic newFrm = null;
            // Standard
            MocaResults rs = session.getGlobalMocaResults();
            // Zero means success; any other value is a MOCA error code or a status from the
            // CMtfUtil helpers.
            int retStatus = 0;

            // -----------------------
            // Block to get first row
            // -----------------------
            if (CMtfUtil.verify(efRownum.getText(), "0") == 1) {

                // List service inv into :lodnum
                try {
                    // Cleared first so a thrown MocaException leaves rs null and the result block
                    // below is skipped.
                    rs = null;
                    retStatus = 0;
                    rs = session
                            .executeDSQL("list rf inventory loads for shipment service "
                                    + "into :lodnum where ship_id='"
                                    + quoteLiteral(efShipId.getText())
                                    + "' "
                                    + "and stop_id='"
                                    + quoteLiteral(efStopId.getText())
                                    + "'");
                }
                catch (MocaException e) {
                    // A nonzero code here sends control to the clearing branch instead of
                    // GET_SERVICES.
                    retStatus = e.getErrorCode();
                }

                // Results are pulled into the display only when the query both returned a set and
                // succeeded; rs is then read again from the session.
                if (rs != null && retStatus == 0) {
                    retStatus = CMtfUtil.getResults(display);
                    rs = session.getGlobalMocaResults();
                }

                if (retStatus == 0) {

                    // Saved under the same name that later entries restore, so paging continues
                    // from this result set.
                    session.addBookMark("getservinv_bm", rs);

                    if (rs != null) {
                        // With 3 rows numrows becomes "3"; a null rs with status 0 gives "0".
                        efNumrows
                                .setText(
                                        Integer.toString(rs.getRowCount()));
                    }
                    else {
                        efNumrows.setText(Integer.toString(0));
                    }
                    // Changes rownum before GET_SERVICES runs; on the next entry, the check of
                    // rownum against "0" decides whether the query runs again.
                    efRownum.addString("1");
                    // Call Form logic
                    display.setVariable("GET_SERVICES.invtid",
                            efLodnum.getText());
                    // GET_SERVICES receives its inputs through display variables prefixed with its
                    // form name, and lodnum is passed as invtid.
                    display.setVariable("GET_SERVICES.exitpnt_typ",
                            efExitpntTyp.getText());
                    display.setVariable("GET_SERVICES.exitpnt",
                            efExitpnt.getText());
                    newFrm = display.createFormLogic("GET_SERVICES",
                            MtfConstants.EFlow.SHOW_FORM);
                    newFrm.run();
                    // After GET_SERVICES returns, this form asks to be reentered by its
                    // identifier, so this handler's rownum checks run again.
                    CMtfUtil.reenter(frmMain.getIdentifier());
                }
                else if (retStatus != 0) {
                    // Failure path: all seven fields are cleared so no stale shipment, stop or
                    // count remains, then the device beeps and the form returns.
                    efExitpntTyp.clear();
                    efExitpnt.clear();
                    efStopId.clear();
                    efShipId.clear();
                    efNumrows.clear();
                    efRownum.clear();
                    efLodnum.clear();
                    display.beep();
                    frmMain.formReturn();
                }

            }

            else if (CMtfUtil.verify(efRownum.getText(), "0") == 0) {
                // Paging branch: numrows is compared with rownum; a result of 0 continues with the
                // saved set, while a result of 1 leads to the clearing block below.
                if (CMtfUtil.verify(efNumrows.getText(), efRownum.getText()) == 0) {
                    efLodnum.clear();
                    // Restores the set saved as getservinv_bm; a nonzero status skips GET_SERVICES
                    // and falls through to the final formReturn.
                    retStatus = CMtfUtil.restoreBookMark(display,
                            "getservinv_bm");
                    rs = session.getGlobalMocaResults();
                    if (rs != null && retStatus == 0) {
                        retStatus = CMtfUtil.getResults(display);
                        rs = session.getGlobalMocaResults();
                    }
                    if (retStatus == 0) {

                        // The bookmark is overwritten with the set as read after getResults.
                        session.addBookMark("getservinv_bm", rs);

                        efRownum.addString("1");
                        // Call Form logic
                        display.setVariable("GET_SERVICES.invtid",
                                efLodnum.getText());
                        display.setVariable("GET_SERVICES.exitpnt_typ",
                                efExitpntTyp.getText());
                        display.setVariable("GET_SERVICES.exitpnt",
                                efExitpnt.getText());
                        newFrm = display.createFormLogic("GET_SERVICES",
                                MtfConstants.EFlow.SHOW_FORM);
                        newFrm.run();
                        CMtfUtil.reenter(frmMain.getIdentifier());
                    }
                }
                else if (CMtfUtil.verify(efNumrows.getText(),
                        efRownum.getText()) == 1) {
                    // End of the rows: the same clearing, beep and return as a failed query.
                    efExitpntTyp.clear();
                    efExitpnt.clear();
                    efStopId.clear();
                    efShipId.clear();
                    efNumrows.clear();
                    efRownum.clear();
                    efLodnum.clear();
                    display.beep();
                    frmMain.formReturn();
                }
            }
            // Reached from every branch, including after GET_SERVICES has run and reentry has been
            // requested.
            frmMain.formReturn();
            return true;
        }

        public boolean onFormExit(IForm _frm) throws Exception {
            return false;
        }
    }

}
