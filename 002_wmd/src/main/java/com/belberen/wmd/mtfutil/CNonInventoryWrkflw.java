package com.belberen.wmd.mtfutil;

import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.mtf.MtfConstants;
import com.belberen.mtf.exceptions.XFailedRequest;
import com.belberen.mtf.exceptions.XFormAlreadyOnStack;
import com.belberen.mtf.exceptions.XInvalidArg;
import com.belberen.mtf.exceptions.XInvalidRequest;
import com.belberen.mtf.exceptions.XInvalidState;
import com.belberen.mtf.foundation.presentation.AFormLogic;
import com.belberen.mtf.foundation.presentation.IDisplay;
import com.belberen.mtf.foundation.presentation.IForm;
import com.belberen.mtf.session.IFrameworkSession;
import com.belberen.wmd.WMDErrors;

/**
 * Static helpers that decide whether a trailer may proceed while required non-inventory services
 * are still open.
 */
public class CNonInventoryWrkflw {

    /**
     * Returns true to let the caller proceed. sId must not be null, because isEmpty() is called on
     * it before anything else.
     */
    public static boolean chkIncTrlrWrkflwViaIdChkIgBadId(
        IForm form,
        IDisplay display,
        IFrameworkSession session,
        String sId,
        String sWhId ) throws Exception {

        // Was there really any id? If not, we are ok to move on..
        if (sId.isEmpty()) {
            return true;
        }

        // Are they turned on anywhere?
        if (display.getVariable("INIT_POLICIES.exitpnttrlrpreldunld")
            .equals("0") &&
            display.getVariable("INIT_POLICIES.exitpntdockdooropr")
                .equals("0")) {
          // If both of the initial policies are turned off, we can
          //  proceed
          return true;
        }

        // get the trailer id for the id entered
        String cmd;
        MocaResults rs;
        try {
            // The id has its single quotes doubled so it stays inside the literal, for example A'B
            // becomes A''B. The warehouse used here comes from global.wh_id, while sWhId is passed
            // on to the service check.
            cmd =
                "get trailer id from identifier " +
                    "    where wh_id = '" +
                    quoteLiteral(display.getVariable("global.wh_id")) +
                    "'" +
                    "      and id = '" +
                    sId.replace("'", "''") +
                    "'";
            rs = session.executeDSQL(cmd);
            // Only the first row's trlr_id is read.
            rs.next();
            return (checkIncompleteTrlrServices(
                form,
                display,
                session,
                rs.getString("trlr_id"),
                sWhId ));
        }
        catch (MocaException e) {
            if (e.getErrorCode() == WMDErrors.eINT_INVALID_IDENTIFIER_TRAILER_MAP) {
                // If the user has bad data they will receive the same
                //   error later in the normal flow, so we
                //   will act similar in this case and let them get through
                //   and get the error later.
                return true;
            }
            else {
                throw e;
            }
        }
    }

    /**
     * Prompts the user and returns false when a required service is still incomplete; otherwise
     * returns true. Each policy is active only when its value is exactly "1". A false result from
     * the pre-load step means the dock door step never runs.
     */
    public static boolean checkIncompleteTrlrServices(
            IForm form,
            IDisplay display,
            IFrameworkSession session,
            String sTrlrId,
            String sWhId )
                throws NullPointerException,
                       ClassNotFoundException,
                       XFormAlreadyOnStack,
                       XInvalidState,
                       XInvalidRequest,
                       XInvalidArg,
                       XFailedRequest,
                       MocaException {

        AFormLogic newFrm = null;
        MocaResults rs = session.getGlobalMocaResults();
        String cmd = null;

        //
        // Check for Pre-load/Un-load required question
        //
        if (display.getVariable("INIT_POLICIES.exitpnttrlrpreldunld")
            .equals("1")) {
            // check to see if the pre-load process needs to be run.
            try {
                // Look for open pre-load/unload workflows.
                cmd = getIncmpltReqTrlrWrkflwsMocaCmdStr(
                    "TRLRPRELDUNLD",
                    sTrlrId,
                    sWhId );
                // A row here means a required TRLRPRELDUNLD service is still incomplete for this
                // trailer.
                rs = session.executeDSQL(cmd);
                if (rs.getRowCount() > 0) {
                    // run the get services logic
                    display.setVariable(
                        "GET_SERVICES.non_invtid",
                        sTrlrId );
                    display.setVariable(
                        "GET_SERVICES.non_invtyp",
                        "TRLR" );
                    display.setVariable(
                        "GET_SERVICES.exitpnt_typ",
                        "SERVICE-NONINVENTORY" );
                    display.setVariable(
                        "GET_SERVICES.exitpnt",
                        "TRLRPRELDUNLD" );
                    // display the screen
                    newFrm = display.createFormLogic(
                        "GET_SERVICES",
                        MtfConstants.EFlow.SHOW_FORM );
                    // The services form is given the chance to complete the services before the
                    // same command is checked again.
                    newFrm.run();
                    // re-list after form return.
                    rs = session.executeDSQL(cmd);
                    // if we still have rows that means they either don't have
                    // another service to complete or they aborted;
                    // cancel the request with an error.
                    if (rs.getRowCount() > 0) {
                        display.beep();
                        form.promptMessageAnyKey(
                            "errServiceRequired" );
                        return false;
                    }
                } // end if services exist
            }
            catch (MocaException e) {
                // Error -1403 is treated like an empty result, so checking moves on to the dock
                // door step.
                if (e.getErrorCode() != WMDErrors.eDB_NO_ROWS_AFFECTED) {
                    throw e;
                }
            }
        } // end if pre-loading is configured
        //
        // Check for Dock Door required question
        //
        if (display.getVariable("INIT_POLICIES.exitpntdockdooropr")
            .equals("1")) {
            // check to see if the Dock Door process needs to be run
            try {
                // Look for open dock door workflows. Fail if there are any.
                cmd = getIncmpltReqTrlrWrkflwsMocaCmdStr(
                    "DOCKDOOROPR",
                    sTrlrId,
                    sWhId );
                rs = session.executeDSQL(cmd);
                // Unlike the pre-load step, no services form is offered here; any open row fails
                // the check at once.
                if (rs.getRowCount() > 0) {
                    display.beep();
                    form.promptMessageAnyKey(
                        "errReqServForDockDoorOprNotCompleted" );
                    return false;
                }
            }
            catch (MocaException e) {
                // Error -1403 is treated like an empty result, so the method returns true.
                if (e.getErrorCode() != WMDErrors.eDB_NO_ROWS_AFFECTED) {
                    throw e;
                }
            }
        } // end if Dock Door is configured
        return true;
    }

    /**
     * Selects only trailer services that are still incomplete (cmpflg 0) and required
     * (serv_req_flg 1) for the given exit point, such as TRLRPRELDUNLD or DOCKDOOROPR.
     */
    public static String getIncmpltReqTrlrWrkflwsMocaCmdStr(
        String sExitPnt,
        String sTrlrId,
        String sWhId ) {

        // This method creates the MOCA command to get any incomplete
        //  trailer workflow records for the given configuration.
        //
        String cmd = "list confirm non inventory services " +
            "    where non_invtid  = '" +
            quoteLiteral(sTrlrId) +
            "'" +
            "      and wh_id = '" +
            quoteLiteral(sWhId) +
            "'" +
            "      and non_invtyp = '" +
            "TRLR" +
            "'" +
            "      and exitpnt = '" +
            quoteLiteral(sExitPnt) +
            "'" +
            "      and cmpflg = 0" +
            "      and serv_req_flg = 1";

        return (cmd);
    }

    /**
     * Doubles single quotes so the value fits inside a quoted literal, for example O'B becomes
     * O''B. A null input returns null, which string concatenation writes as "null".
     */
    private static String quoteLiteral( String value ) {
        return (value == null ? null : value.replace("'", "''"));
    }

}
