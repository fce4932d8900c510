/*
 * Drives a hidden GET_SERVICES form that fetches service rows for an exit point and passes them,
 * one row per entry, to the CONFIRM_SERV form. On an entry with rownum "0", onFormEntry runs a get
 * services query chosen by exit point type, saves the results as a session bookmark and records
 * the row count in numrows. Each later entry restores that bookmark, reads the next results and
 * saves them again. For each row it clears and fills the CONFIRM_SERV display variables, runs
 * CONFIRM_SERV and reenters this form. When a call fails, or numrows verifies against rownum, it
 * shows order notes, clears the form and returns to the previous form; the hidden entry fields
 * carry the state between passes.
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
import com.belberen.wmd.mtfutil.COrderNotesDsp;

public class GetServices extends AFormLogic
{

    /**
     * Holds the GetServicesActions instance that the constructor registers on the main form; its
     * onFormEntry does all the work of this class.
     */
    public IWidgetActionValidator actGetServices;

    /**
     * The single segment that owns every entry field below; the constructor creates it and all of
     * its fields are hidden.
     */
    public IFormSegment segDef;

    public IEntryField efPrvfrm;

    public IEntryField efNonInvtid;

    public IEntryField efCarcod;

    /**
     * Pass counter kept as text: "0" selects the first-query branch of onFormEntry, any other
     * value selects the bookmark branch, and each successful pass adds "1" to it.
     */
    public IEntryField efRownum;

    public IEntryField efCnfrmServId;

    public IEntryField efDstloc;

    public IEntryField efTrlrNum;

    public IEntryField efSupnum;

    public IEntryField efTrknum;

    public IEntryField efServReqFlg;

    public IEntryField efUntqty;

    public IEntryField efStoloc;

    public IEntryField efClientId;

    public IEntryField efInvnum;

    /**
     * Exit point type; its verify results against SERVICE-NONINVENTORY, SERVICE-INBOUND,
     * SERVICE-OUTBOUND and SERVICE-USER pick the query, the bookmark name and which CONFIRM_SERV
     * variables are posted.
     */
    public IEntryField efExitpntTyp;

    public IEntryField efLodlvl;

    public IEntryField efRcvkey;

    public IEntryField efNonInvtyp;

    public IEntryField efWhId;

    public IEntryField efAltIdn;

    public IEntryField efExitpnt;

    public IEntryField efInvtid;

    public IEntryField efUsrId;

    /**
     * Target for every :junk slot in the get services into lists, so columns the form does not use
     * land here.
     */
    public IEntryField efJunk;

    public IEntryField efServId;

    /**
     * Text form of the row count from the first query; later passes compare it with rownum to
     * decide whether the walk is finished.
     */
    public IEntryField efNumrows;

    public IEntryField efRcvflg;

    public IEntryField efWrkref;
    
    public IEntryField efShip_id;
    
    public IEntryField efTrlr_id;

    /**
     * When empty, order notes are shown for the item fields; when it has text, autoShowNotes shows
     * list-level notes instead.
     */
    private IEntryField efListId;
    
    /**
     * Widget actions for GET_SERVICES: onFormEntry runs once per entry, either the first query or
     * one step through the saved results.
     */
    private class GetServicesActions extends CWidgetActionAdapter
    {

        /**
         * Always returns true; every outcome, including failures, is handled here by showing notes
         * and returning or by running CONFIRM_SERV.
         */
        public boolean onFormEntry(IForm _frm) throws Exception
        {
            // Receives the CONFIRM_SERV form logic created when a row is confirmed; stays null on
            // the other paths.
            AFormLogic newFrm = null;
            // Zero means success; otherwise it holds a MOCA error code or the status from
            // getResults or restoreBookMark.
            int retStatus = 0;

            // Seeded with the session's global results, so rs is not null even if no query below
            // runs.
            MocaResults rs = session.getGlobalMocaResults();

// Code for 'ACTOP' command.
            if (CMtfUtil.verify(efExitpntTyp.getText(),
                    "SERVICE-NONINVENTORY") == 1
                    && CMtfUtil.verify(efNonInvtyp.getText(), "TRLR") == 1)
            {
                // Trailer lookup, done only for non-inventory services of type TRLR; its into list
                // names trlr_num, carcod and trlr_id, which are fields of this form and feed the
                // non-inventory query below.
                try
                {
                    // Both are reset before the call so a thrown MocaException leaves rs null and
                    // retStatus holding the error code, which makes the check below skip
                    // getResults.
                    rs = null;
                    retStatus = 0;

                    // Single quotes inside the id are doubled by escapeQuotes so the value stays
                    // inside its quoted literal.
                    rs = session
                            .executeDSQL("[select trlr_num, carcod, trlr_id into :trlr_num, :carcod, :trlr_id from trlr where trlr_id = '"
                                    + escapeQuotes(efNonInvtid.getText()) + "']");
                }
                catch (MocaException e)
                {
                    // The error is kept as a status instead of being rethrown; this trailer
                    // lookup's failure is not acted on, and the next block resets retStatus before
                    // its own query.
                    retStatus = e.getErrorCode();
                }

                // getResults runs only after a successful query; rs is then re-read from the
                // session's global results so later steps use what the session holds.
                if (rs != null && retStatus == 0)
                {
                    retStatus = CMtfUtil.getResults(display);
                    rs = session.getGlobalMocaResults();
                }

            }
// Code for 'SETVCH' command.
            if (CMtfUtil.verify(efRownum.getText(), "0") == 1)
            {

// Code for 'ACTOP' command.
                if (CMtfUtil.verify(efExitpntTyp.getText(),
                        "SERVICE-NONINVENTORY") == 1)
                {

                    // Non-inventory query: filters on the exit point, the non-inventory id and
                    // type, the trailer number and carrier, and the warehouse taken from the
                    // global.wh_id display variable.
                    try
                    {
                        // Reset for the same reason as in the trailer lookup: a failed call must
                        // leave rs null with the error code in retStatus.
                        rs = null;
                        retStatus = 0;

                        // The into list maps result columns by position, with :junk in the first
                        // and sixth slots to discard those columns.
                        rs = session
                                .executeDSQL("get services into :junk, :cnfrm_serv_id, :wh_id, :serv_id, :exitpnt, :junk, :non_invtid, :non_invtyp where exitpnt_typ = '"
                                        + escapeQuotes(efExitpntTyp.getText())
                                        + "' and exitpnt = '"
                                        + escapeQuotes(efExitpnt.getText())
                                        + "' and non_invtid = '"
                                        + escapeQuotes(efNonInvtid.getText())
                                        + "' and non_invtyp = '"
                                        + escapeQuotes(efNonInvtyp.getText())
                                        + "' and trlr_num = '"
                                        + escapeQuotes(efTrlrNum.getText())
                                        + "' and carcod = '"
                                        + escapeQuotes(efCarcod.getText())
                                        + "' and wh_id = '"
                                        + display.getVariable("global.wh_id")
                                        + "'");
                    }
                    catch (MocaException e)
                    {
                        // The error code drives the notes-and-return path below.
                        retStatus = e.getErrorCode();
                    }

                }
                else if (CMtfUtil.verify(efExitpntTyp.getText(),
                        "SERVICE-NONINVENTORY") == 0)
                {
                    // Inventory query for inbound, outbound and user exit point types; it filters
                    // on the item, receipt and user fields of this form plus the warehouse from
                    // global.wh_id.
                    try
                    {
                        rs = null;
                        retStatus = 0;

                        // Columns are taken by position: the long run of :junk slots skips unused
                        // columns, so untqty and usr_id come from later positions; adding or
                        // moving a slot shifts every field after it.
                        rs = session
                                .executeDSQL("get services into :cnfrm_serv_id, :invtid, :lodlvl, :wh_id, :serv_id, :serv_req_flg, :alt_idn, :junk, :junk, :junk, :junk, :junk, :junk, :junk, :junk, :junk, :junk, :junk, :junk, :junk, :junk, :junk, :junk, :untqty, :junk, :junk, :junk, :junk, :junk, :junk, :usr_id where exitpnt_typ = '"
                                        + escapeQuotes(efExitpntTyp.getText())
                                        + "' and exitpnt = '"
                                        + escapeQuotes(efExitpnt.getText())
                                        + "' and invtid = '"
                                        + escapeQuotes(efInvtid.getText())
                                        + "' and trknum = '"
                                        + escapeQuotes(efTrknum.getText())
                                        + "' and invnum = '"
                                        + escapeQuotes(efInvnum.getText())
                                        + "' and supnum = '"
                                        + escapeQuotes(efSupnum.getText())
                                        + "' and client_id = '"
                                        + escapeQuotes(efClientId.getText())
                                        + "' and rcvkey = '"
                                        + escapeQuotes(efRcvkey.getText())
                                        + "' and rcvflg = '"
                                        + escapeQuotes(efRcvflg.getText())
                                        + "' and wrkref = '"
                                        + escapeQuotes(efWrkref.getText())
                                        + "' and untqty = '"
                                        + escapeQuotes(efUntqty.getText())
                                        + "' and stoloc = '"
                                        + escapeQuotes(efStoloc.getText())
                                        + "' and usr_id = '"
                                        + escapeQuotes(efUsrId.getText())
                                        + "' and invtid = '"
                                        + escapeQuotes(efInvtid.getText())
                                        + "' and wh_id = '"
                                        + display.getVariable("global.wh_id")
                                        + "'");

                    }
                    catch (MocaException e)
                    {
                        // The error code sends control to the notes-and-return path below.
                        retStatus = e.getErrorCode();
                    }
                }
                // If result was successful, get the results for it
                if (rs != null && retStatus == 0)
                {
                    // Same pattern as the trailer lookup: results are read through getResults only
                    // on success, then rs is refreshed from the session.
                    retStatus = CMtfUtil.getResults(display);
                    rs = session.getGlobalMocaResults();
                }

                // A nonzero status here means the query or getResults failed, so no CONFIRM_SERV
                // form is run and the user is sent back after notes are shown.
                if (retStatus != 0)
                {
                    
                	// An empty list_id picks notes for the item fields; a non-empty one picks
                	// list-level notes through autoShowNotes.
                	if (efListId.getLength() <= 0)
                	{
                        // The exit point is wrapped as double quote, single quote, value, single
                        // quote, double quote: for exitpnt D1 the argument is the seven characters
                        // "'D1'".
                        COrderNotesDsp.autoShowOrderNotDsp(frmMain, display, session,"\"'" +efExitpnt.getText() + "'\"", efInvtid.getText(), efWrkref.getText(), efStoloc.getText(),efShip_id.getText(),efTrlr_id.getText());
                    
                        // Clears DEPOSIT_A.not_cmpl before leaving; only the first-pass failure
                        // branches set it, later passes do not touch it.
                        display.setVariable("DEPOSIT_A.not_cmpl", "0");
   
                        // clear the form
                        frmMain.clearForm();
   
                        // return to the previous form
                        frmMain.formReturn();
                	}
                	else
                	{
                		// autoShowNotes clears and returns the form itself; not_cmpl is set
                		// afterwards on this branch.
                		autoShowNotes();
                		display.setVariable("DEPOSIT_A.not_cmpl", "0");
                	}
                }
                else
                {

                    // Code for 'BRCASE' command.
                    if (retStatus == 0)
                    {

// Code for 'ASNFLD' command.
                        efDstloc.setText(CMtfUtil.getValue(rs, "dstloc"));
                        // On success the row count is stored in numrows (0 if rs is null), rownum
                        // is advanced, and all nineteen CONFIRM_SERV fields are cleared before
                        // posting so values from a different exit point type cannot carry into
                        // this row. Inbound posts four fields, outbound six, non-inventory five
                        // and user six, each keyed to the fields this form just read.
                        if (CMtfUtil.verify(efExitpntTyp.getText(),
                                "SERVICE-NONINVENTORY") == 0)
                        {
                            // Inventory and non-inventory results are kept under separate bookmark
                            // names so later passes restore the set that matches the exit point
                            // type.
                            session.addBookMark("getservices_bm", rs);

                        }
                        else if (CMtfUtil.verify(efExitpntTyp.getText(),
                                "SERVICE-NONINVENTORY") == 1)
                        {
                            // The name getservices_noi_bm is the one the later non-inventory pass
                            // restores.
                            session.addBookMark("getservices_noi_bm", rs);

                        }

                        // Store the number of rows of data fetched
                        if (rs != null)
                            efNumrows.setText(Integer.toString(rs.getRowCount()));
                        else
                            efNumrows.setText(Integer.toString(0));

                        // increment the row
                        efRownum.addString("1");

// Code for 'CLRFLD' command.
                        display.clearField("CONFIRM_SERV.cnfrm_serv_id");

// Code for 'CLRFLD' command.
                        display.clearField("CONFIRM_SERV.rcvkey");

// Code for 'CLRFLD' command.
                        display.clearField("CONFIRM_SERV.serv_id");

// Code for 'CLRFLD' command.
                        display.clearField("CONFIRM_SERV.serv_req_flg");

// Code for 'CLRFLD' command.
                        display.clearField("CONFIRM_SERV.actcod");

// Code for 'CLRFLD' command.
                        display.clearField("CONFIRM_SERV.invtid");

// Code for 'CLRFLD' command.
                        display.clearField("CONFIRM_SERV.alt_idn");

// Code for 'CLRFLD' command.
                        display.clearField("CONFIRM_SERV.untqty");

// Code for 'CLRFLD' command.
                        display.clearField("CONFIRM_SERV.prtnum");

// Code for 'CLRFLD' command.
                        display.clearField("CONFIRM_SERV.prtdsc");

// Code for 'CLRFLD' command.
                        display.clearField("CONFIRM_SERV.prt_client_id");

// Code for 'CLRFLD' command.
                        display.clearField("CONFIRM_SERV.invsts");

// Code for 'CLRFLD' command.
                        display.clearField("CONFIRM_SERV.lngdsc");

// Code for 'CLRFLD' command.
                        display.clearField("CONFIRM_SERV.non_invtid");

// Code for 'CLRFLD' command.
                        display.clearField("CONFIRM_SERV.non_invtyp");

// Code for 'CLRFLD' command.
                        display.clearField("CONFIRM_SERV.trlr_num");

// Code for 'CLRFLD' command.
                        display.clearField("CONFIRM_SERV.carcod");

// Code for 'CLRFLD' command.
                        display.clearField("CONFIRM_SERV.usr_id");

// Code for 'CLRFLD' command.
                        display.clearField("CONFIRM_SERV.dstloc");

// Code for 'ACTOP' command.
                        if (CMtfUtil.verify(efExitpntTyp.getText(),
                                "SERVICE-INBOUND") == 1)
                        {

// Code for 'POSFLD' command.
                            display.setVariable(
                                    "CONFIRM_SERV.cnfrm_serv_id",
                                    efCnfrmServId.getText());

// Code for 'POSFLD' command.
                            display.setVariable(
                                    "CONFIRM_SERV.invtid",
                                    efInvtid.getText());

// Code for 'POSFLD' command.
                            display.setVariable(
                                    "CONFIRM_SERV.rcvkey", efRcvkey.getText());

// Code for 'POSFLD' command.
                            display.setVariable(
                                    "CONFIRM_SERV.untqty",
                                    efUntqty.getText());

                        }
// Code for 'ACTOP' command.
                        if (CMtfUtil.verify(efExitpntTyp.getText(),
                                "SERVICE-OUTBOUND") == 1)
                        {

// Code for 'POSFLD' command.
                            display.setVariable(
                                    "CONFIRM_SERV.cnfrm_serv_id",
                                    efCnfrmServId.getText());

// Code for 'POSFLD' command.
                            display.setVariable(
                                    "CONFIRM_SERV.invtid",
                                    efInvtid.getText());

// Code for 'POSFLD' command.
                            display.setVariable(
                                    "CONFIRM_SERV.rcvkey", efRcvkey.getText());

// Code for 'POSFLD' command.
                            display.setVariable(
                                    "CONFIRM_SERV.alt_idn",
                                    efAltIdn.getText());

// Code for 'POSFLD' command.
                            display.setVariable(
                                    "CONFIRM_SERV.untqty",
                                    efUntqty.getText());

// Code for 'POSFLD' command.
                            display.setVariable(
                                    "CONFIRM_SERV.dstloc",
                                    efStoloc.getText());

                        }
// Code for 'ACTOP' command.
                        if (CMtfUtil.verify(efExitpntTyp.getText(),
                                "SERVICE-NONINVENTORY") == 1)
                        {

// Code for 'POSFLD' command.
                            display.setVariable(
                                    "CONFIRM_SERV.cnfrm_serv_id",
                                    efCnfrmServId.getText());

// Code for 'POSFLD' command.
                            display.setVariable(
                                    "CONFIRM_SERV.non_invtid",
                                    efNonInvtid.getText());

// Code for 'POSFLD' command.
                            display.setVariable(
                                    "CONFIRM_SERV.non_invtyp",
                                    efNonInvtyp.getText());

// Code for 'POSFLD' command.
                            display.setVariable(
                                    "CONFIRM_SERV.trlr_num",
                                    efTrlrNum.getText());

// Code for 'POSFLD' command.
                            display.setVariable(
                                    "CONFIRM_SERV.carcod",
                                    efCarcod.getText());

                        }
// Code for 'ACTOP' command.
                        if (CMtfUtil.verify(efExitpntTyp.getText(),
                                "SERVICE-USER") == 1)
                        {

// Code for 'POSFLD' command.
                            display.setVariable(
                                    "CONFIRM_SERV.cnfrm_serv_id",
                                    efCnfrmServId.getText());

// Code for 'POSFLD' command.
                            display.setVariable(
                                    "CONFIRM_SERV.invtid",
                                    efInvtid.getText());

// Code for 'POSFLD' command.
                            display.setVariable(
                                    "CONFIRM_SERV.rcvkey", efRcvkey.getText());

// Code for 'POSFLD' command.
                            display.setVariable(
                                    "CONFIRM_SERV.usr_id", efUsrId.getText());

// Code for 'POSFLD' command.
                            display.setVariable(
                                    "CONFIRM_SERV.dstloc",
                                    efDstloc.getText());

// Code for 'POSFLD' command.
                            display.setVariable(
                                    "CONFIRM_SERV.exitpnt",
                                    efExitpnt.getText());

                        }
// Code for 'POSFLD' command.
                        display.setVariable("CONFIRM_SERV.serv_id",
                                efServId.getText());

// Code for 'POSFLD' command.
                        display.setVariable(
                                "CONFIRM_SERV.serv_req_flg",
                                efServReqFlg.getText());

// Code for 'POSFLD' command.
                        display.setVariable("CONFIRM_SERV.serv_result", "NONE");

// Code for 'MENU' command.
                        newFrm = display.createFormLogic("CONFIRM_SERV",
                                MtfConstants.EFlow.SHOW_FORM);
                        // Runs CONFIRM_SERV with the variables just posted; serv_result starts as
                        // NONE for that form.
                        newFrm.run();

                        // Reentering GET_SERVICES gives onFormEntry another pass, which now takes
                        // the rownum-not-0 branch to handle the next saved row.
                        CMtfUtil.reenter(frmMain.getIdentifier());
                    }
                }
            }
            // later passes: step through the remaining bookmarked rows
            else if (CMtfUtil.verify(efRownum.getText(), "0") == 0)
            {

                // When numrows verifies against rownum as 1 the walk ends: notes are shown and the
                // form returns without restoring the bookmark again.
                if (CMtfUtil.verify(efNumrows.getText(), efRownum.getText()) == 1)
                {
	            	// Same notes choice as on the first pass: item-field notes when list_id is
	            	// empty, list-level notes otherwise.
	            	if (efListId.getLength() <= 0)
	            	{
	                    // Display Order Notes
	                    COrderNotesDsp.autoShowOrderNotDsp(frmMain, display, session,"\"'" +efExitpnt.getText() + "'\"", efInvtid.getText(), efWrkref.getText(), efStoloc.getText(),efShip_id.getText(),efTrlr_id.getText());

	                    // Clear the form and return to last form
	                    frmMain.clearForm();
	                    // Beeps before returning, as autoShowNotes also does.
	                    display.beep();
	                    // Returns to the previous form after the last row.
	                    frmMain.formReturn();
	            	}
	            	else
	            	{
	            		// autoShowNotes shows list notes, clears, beeps and returns; not_cmpl is
	            		// not set on this path.
	            		autoShowNotes();
	            	}

                }

                else if (CMtfUtil.verify(efNumrows.getText(), efRownum.getText()) == 0)
                {

// Code for 'CLRFLD' command.
                    efCnfrmServId.clear();

// Code for 'CLRFLD' command.
                    efInvtid.clear();

// Code for 'CLRFLD' command.
                    efLodlvl.clear();

// Code for 'CLRFLD' command.
                    efWhId.clear();

// Code for 'CLRFLD' command.
                    efServId.clear();

// Code for 'CLRFLD' command.
                    efServReqFlg.clear();

// Code for 'ACTOP' command.
                    if (CMtfUtil.verify(efExitpntTyp.getText(),
                            "SERVICE-NONINVENTORY") == 0)
                    {

// Code for 'LDXACT' command.
                        retStatus = CMtfUtil.restoreBookMark(display,
                                "getservices_bm");
                        // After restoring getservices_bm, rs is re-read from the session's global
                        // results, which getResults then reads from.
                        rs = session.getGlobalMocaResults();

                    }
                    else if (CMtfUtil.verify(efExitpntTyp.getText(),
                            "SERVICE-NONINVENTORY") == 1)
                    {

// Code for 'LDXACT' command.
                        retStatus = CMtfUtil.restoreBookMark(display,
                                "getservices_noi_bm");
                        // Non-inventory counterpart; it restores the bookmark saved under
                        // getservices_noi_bm.
                        rs = session.getGlobalMocaResults();

                    }
                    // If result was successful, get the results for it
                    if (rs != null && retStatus == 0)
                    {
                        // getResults runs only when the restore succeeded, and rs is then
                        // refreshed again from the session.
                        retStatus = CMtfUtil.getResults(display);
                        rs = session.getGlobalMocaResults();
                    }

                    // A failed restore or getResults ends the walk the same way as reaching the
                    // last row.
                    if (retStatus != 0)
                    {
                    	// Empty list_id shows notes for the item fields; otherwise list-level
                    	// notes are shown.
                    	if (efListId.getLength() <= 0)
    		            {
    	                    // Display Order Notes
        	                COrderNotesDsp.autoShowOrderNotDsp(frmMain, display, session,"\"'" +efExitpnt.getText() + "'\"", efInvtid.getText(), efWrkref.getText(), efStoloc.getText(),efShip_id.getText(),efTrlr_id.getText());

                            // Clear the form and return to last form
                            frmMain.clearForm();
                            // Beep, then return to the previous form; unlike the first pass,
                            // DEPOSIT_A.not_cmpl is left unchanged.
                            display.beep();
                            // Leaves GET_SERVICES after the notes.
                            frmMain.formReturn();
    		            }	
    	                else
    	           	      autoShowNotes();

                    }
                    else
                    {

                        // Code for 'BRCASE' command.
                        if (retStatus == 0)
                        {

// Code for 'ACTOP' command.
                            if (CMtfUtil.verify(efExitpntTyp.getText(),
                                    "SERVICE-NONINVENTORY") == 0)
                            {
                                // Saves rs again under the same name, so the next pass restores
                                // from the results read on this pass.
                                session.addBookMark("getservices_bm", rs);

                            }
                            else if (CMtfUtil
                                    .verify(efExitpntTyp.getText(),
                                            "SERVICE-NONINVENTORY") == 1)
                            {
                                // Non-inventory results go back under getservices_noi_bm for the
                                // next pass.
                                session
                                        .addBookMark("getservices_noi_bm", rs);

                            }

                            // increment the row
                            efRownum.addString("1");

// Code for 'CLRFLD' command.
                            display.clearField("CONFIRM_SERV.cnfrm_serv_id");

// Code for 'CLRFLD' command.
                            display.clearField("CONFIRM_SERV.rcvkey");

// Code for 'CLRFLD' command.
                            display.clearField("CONFIRM_SERV.serv_id");

// Code for 'CLRFLD' command.
                            display.clearField("CONFIRM_SERV.serv_req_flg");

// Code for 'CLRFLD' command.
                            display.clearField("CONFIRM_SERV.actcod");

// Code for 'CLRFLD' command.
                            display.clearField("CONFIRM_SERV.invtid");

// Code for 'CLRFLD' command.
                            display.clearField("CONFIRM_SERV.alt_idn");

// Code for 'CLRFLD' command.
                            display.clearField("CONFIRM_SERV.untqty");

// Code for 'CLRFLD' command.
                            display.clearField("CONFIRM_SERV.prtnum");

// Code for 'CLRFLD' command.
                            display.clearField("CONFIRM_SERV.prtdsc");

// Code for 'CLRFLD' command.
                            display.clearField("CONFIRM_SERV.prt_client_id");

// Code for 'CLRFLD' command.
                            display.clearField("CONFIRM_SERV.invsts");

// Code for 'CLRFLD' command.
                            display.clearField("CONFIRM_SERV.lngdsc");

// Code for 'CLRFLD' command.
                            display.clearField("CONFIRM_SERV.non_invtid");

// Code for 'CLRFLD' command.
                            display.clearField("CONFIRM_SERV.non_invtyp");

// Code for 'CLRFLD' command.
                            display.clearField("CONFIRM_SERV.trlr_num");

// Code for 'CLRFLD' command.
                            display.clearField("CONFIRM_SERV.carcod");

// Code for 'CLRFLD' command.
                            display.clearField("CONFIRM_SERV.usr_id");

// Code for 'CLRFLD' command.
                            display.clearField("CONFIRM_SERV.dstloc");

// Code for 'ACTOP' command.
                            if (CMtfUtil.verify(efExitpntTyp.getText(),
                                    "SERVICE-INBOUND") == 1)
                            {

// Code for 'POSFLD' command.
                                display.setVariable(
                                        "CONFIRM_SERV.cnfrm_serv_id",
                                        efCnfrmServId.getText());

// Code for 'POSFLD' command.
                                display.setVariable(
                                        "CONFIRM_SERV.invtid",
                                        efInvtid.getText());

// Code for 'POSFLD' command.
                                display.setVariable(
                                        "CONFIRM_SERV.rcvkey", efRcvkey.getText());

// Code for 'POSFLD' command.
                                display.setVariable(
                                        "CONFIRM_SERV.untqty", efUntqty.getText());

                            }
// Code for 'ACTOP' command.
                            if (CMtfUtil.verify(efExitpntTyp.getText(),
                                    "SERVICE-OUTBOUND") == 1)
                            {

// Code for 'POSFLD' command.
                                display.setVariable(
                                        "CONFIRM_SERV.cnfrm_serv_id",
                                        efCnfrmServId.getText());

// Code for 'POSFLD' command.
                                display.setVariable(
                                        "CONFIRM_SERV.invtid",
                                        efInvtid.getText());

// Code for 'POSFLD' command.
                                display.setVariable(
                                        "CONFIRM_SERV.rcvkey", efRcvkey.getText());

// Code for 'POSFLD' command.
                                display.setVariable(
                                        "CONFIRM_SERV.alt_idn", efAltIdn.getText());

// Code for 'POSFLD' command.
                                display.setVariable(
                                        "CONFIRM_SERV.untqty", efUntqty.getText());

                            }
// Code for 'ACTOP' command.
                            if (CMtfUtil.verify(efExitpntTyp.getText(),
                                    "SERVICE-NONINVENTORY") == 1)
                            {

// Code for 'POSFLD' command.
                                display.setVariable(
                                        "CONFIRM_SERV.cnfrm_serv_id",
                                        efCnfrmServId.getText());

// Code for 'POSFLD' command.
                                display.setVariable(
                                        "CONFIRM_SERV.non_invtid",
                                        efNonInvtid.getText());

// Code for 'POSFLD' command.
                                display.setVariable(
                                        "CONFIRM_SERV.non_invtyp",
                                        efNonInvtyp.getText());

// Code for 'POSFLD' command.
                                display.setVariable(
                                        "CONFIRM_SERV.trlr_num",
                                        efTrlrNum.getText());

// Code for 'POSFLD' command.
                                display.setVariable(
                                        "CONFIRM_SERV.carcod", efCarcod.getText());

                            }
// Code for 'ACTOP' command.
                            if (CMtfUtil.verify(efExitpntTyp.getText(),
                                    "SERVICE-USER") == 1)
                            {

// Code for 'POSFLD' command.
                                display.setVariable(
                                        "CONFIRM_SERV.cnfrm_serv_id",
                                        efCnfrmServId.getText());

// Code for 'POSFLD' command.
                                display.setVariable(
                                        "CONFIRM_SERV.invtid",
                                        efInvtid.getText());

// Code for 'POSFLD' command.
                                display.setVariable(
                                        "CONFIRM_SERV.rcvkey", efRcvkey.getText());

// Code for 'POSFLD' command.
                                display.setVariable(
                                        "CONFIRM_SERV.usr_id", efUsrId.getText());

// Code for 'POSFLD' command.
                                display.setVariable(
                                        "CONFIRM_SERV.dstloc", efDstloc.getText());

// Code for 'POSFLD' command.
                                display.setVariable(
                                        "CONFIRM_SERV.exitpnt", efExitpnt.getText());

// Code for 'POSFLD' command.
                                display.setVariable(
                                        "CONFIRM_SERV.wh_id", efWhId.getText());

                            }
// Code for 'POSFLD' command.
                            display.setVariable("CONFIRM_SERV.serv_id",
                                    efServId.getText());

// Code for 'POSFLD' command.
                            display.setVariable(
                                    "CONFIRM_SERV.serv_req_flg",
                                    efServReqFlg.getText());

// Code for 'POSFLD' command.
                            display.setVariable("CONFIRM_SERV.serv_result",
                                    "NONE");

// Code for 'MENU' command.
                            newFrm = display.createFormLogic("CONFIRM_SERV",
                                    MtfConstants.EFlow.SHOW_FORM);
                            // The posting above differs from the first pass: outbound does not
                            // post dstloc, and user also posts wh_id from this form's field.
                            newFrm.run();

                            // Reenters GET_SERVICES so the next entry compares numrows with rownum
                            // again and either advances or finishes.
                            CMtfUtil.reenter(frmMain.getIdentifier());
                        }
                    }

                }
            }

            // Reached on every path, including after formReturn.
            return true;
        }

        /**
         * Does no work and returns false on every exit.
         */
        public boolean onFormExit(IForm _frm) throws Exception
        {

            return false;
        }
    }

    /**
     * Shows list-level notes using list_id with an empty third argument, then clears the form,
     * beeps and returns to the previous form; callers must not touch this form's fields afterwards
     * expecting their old values.
     */
    private void autoShowNotes() throws Exception 
    {
    	// The exit point is quoted as in the item-notes calls, so exitpnt D1 becomes the argument
    	// "'D1'" with the double quotes included.
    	COrderNotesDsp.autoShowOrderNotDsp(frmMain, display, session,"\"'" + efExitpnt.getText() + "'\"", efListId.getText(), "");	    	
    
    	// Clears the form first so rownum and the other hidden fields do not carry into a later
    	// use of this form.
    	frmMain.clearForm();
    	display.beep();
    	frmMain.formReturn();
    }

    /**
     * Doubles each single quote so a value can sit inside a single-quoted DSQL literal: O'NEIL
     * becomes O''NEIL. A null input is returned as null, which Java string concatenation then
     * writes as the text null.
     */
    private static String escapeQuotes(String s)
    {
        return s == null ? null : s.replace("'", "''");
    }
    
    /**
     * Builds GET_SERVICES: creates the form, registers the widget actions, and creates the hidden
     * fields whose names match the DSQL into lists and the values read by onFormEntry.
     */
    public GetServices(IDisplay _display) throws Exception
    {
        // The superclass constructor is given the display; display and frmMain are used from then
        // on.
        super(_display);

// Create the main form
        frmMain = display.createForm("GET_SERVICES");

        // Registering the adapter is what routes form entry to onFormEntry.
        actGetServices = new GetServicesActions();
        frmMain.addWidgetAction(actGetServices);

        // Every field created below is hidden, so the form shows nothing to the user.
        segDef = frmMain.createSegment("segDef", false);
        // Each field name must match the name used in the query into lists and bookmarks, because
        // the code reads them back through these fields.
        efPrvfrm = segDef.createEntryField("prvfrm");
        efPrvfrm.setVisible(false);
        efNonInvtid = segDef.createEntryField("non_invtid");
        efNonInvtid.setVisible(false);
        efCarcod = segDef.createEntryField("carcod");
        efCarcod.setVisible(false);
        // rownum is created before any other field is given text.
        efRownum = segDef.createEntryField("rownum");
        efRownum.setVisible(false);
        // the first entry runs the query (rownum "0"); no caller hands the form a rownum
        efRownum.setText("0");
        efCnfrmServId = segDef.createEntryField("cnfrm_serv_id");
        efCnfrmServId.setVisible(false);
        efDstloc = segDef.createEntryField("dstloc");
        efDstloc.setVisible(false);
        efTrlrNum = segDef.createEntryField("trlr_num");
        efTrlrNum.setVisible(false);
        efSupnum = segDef.createEntryField("supnum");
        efSupnum.setVisible(false);
        efTrknum = segDef.createEntryField("trknum");
        efTrknum.setVisible(false);
        efServReqFlg = segDef.createEntryField("serv_req_flg");
        efServReqFlg.setVisible(false);
        efUntqty = segDef.createEntryField("untqty");
        efUntqty.setVisible(false);
        efStoloc = segDef.createEntryField("stoloc");
        efStoloc.setVisible(false);
        efClientId = segDef.createEntryField("client_id");
        efClientId.setVisible(false);
        efInvnum = segDef.createEntryField("invnum");
        efInvnum.setVisible(false);
        efExitpntTyp = segDef.createEntryField("exitpnt_typ");
        efExitpntTyp.setVisible(false);
        efLodlvl = segDef.createEntryField("lodlvl");
        efLodlvl.setVisible(false);
        efRcvkey = segDef.createEntryField("rcvkey");
        efRcvkey.setVisible(false);
        efNonInvtyp = segDef.createEntryField("non_invtyp");
        efNonInvtyp.setVisible(false);
        efWhId = segDef.createEntryField("wh_id");
        efWhId.setVisible(false);
        efAltIdn = segDef.createEntryField("alt_idn");
        efAltIdn.setVisible(false);
        efExitpnt = segDef.createEntryField("exitpnt");
        efExitpnt.setVisible(false);
        efInvtid = segDef.createEntryField("invtid");
        efInvtid.setVisible(false);
        efUsrId = segDef.createEntryField("usr_id");
        efUsrId.setVisible(false);
        // The junk field absorbs the discarded query columns described above.
        efJunk = segDef.createEntryField("junk");
        efJunk.setVisible(false);
        efServId = segDef.createEntryField("serv_id");
        efServId.setVisible(false);
        // numrows is empty until the first successful query stores the row count in it.
        efNumrows = segDef.createEntryField("numrows");
        efNumrows.setVisible(false);
        efRcvflg = segDef.createEntryField("rcvflg");
        efRcvflg.setVisible(false);
        efWrkref = segDef.createEntryField("wrkref");
        efWrkref.setVisible(false);
        efShip_id = segDef.createEntryField("ship_id");
        efShip_id.setVisible(false);
        efTrlr_id = segDef.createEntryField("trlr_id");
        efTrlr_id.setVisible(false);
        // list_id is created last and is empty unless something sets its text, which selects the
        // item-notes path.
        efListId = segDef.createEntryField("list_id");
        efListId.setVisible(false);

// Drop the tools command from the form
        frmMain.unbind(frmMain.getToolsCommand());
    }

    /**
     * Starts interaction with GET_SERVICES; work happens in onFormEntry when the form is entered.
     */
    @Override
    public void run() throws XInvalidState, XInvalidRequest, XInvalidArg, XFailedRequest, XFormAlreadyOnStack
    {
        // interact is the only call here; all logic runs through the registered widget actions.
        frmMain.interact();
    }
}
