/*
 * Records an LMS startup for a user logging in at a warehouse. After checking the user and
 * warehouse arguments, it reads the warehouse's LMS configuration and, only when LMS is installed,
 * the user's unmeasured flag. Measured users continue, and so do unmeasured users when the
 * configuration says to send their data. For these users, an ISTARTUP actuals event is written
 * when the user has login records with no LMS date, and the user's LMS date is then set to now.
 * Either constructor supplies the context used by every command.
 */
package com.belberen.wmd.lm;

import com.belberen.mcs.MissingArgumentException;
import com.belberen.mcs.security.SecurityFactory;
import com.belberen.mcs.security.User;
import com.belberen.moca.MocaArgument;
import com.belberen.moca.MocaContext;
import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.util.MocaUtils;

import java.util.Date;

/**
 * LoginLMSUser
 * 
 * Writes the LMS startup event for a user logging in and records the LMS date
 * on the user.
 * 
 * @moca_in devcod [order="1"] DEVCOD
 * @moca_in usr_id [order="2" req="true"] User ID
 * @moca_in wh_id [order="3" req="true"] WHID
 */
public class LoginLMSUser {
    private final MocaContext _moca;

    public LoginLMSUser() {
        _moca = MocaUtils.currentContext();
    }

    public LoginLMSUser(MocaContext mocaContext) {
        _moca = mocaContext;
    }

    public void execLoginLMSUser(String devcod, String usr_id, String wh_id) throws MocaException
    {
        MocaResults rs = null;
        int installed = 0;
        int snd_data_for_unmeasured_usr = 0;
        
        // A null or empty device code falls back to the session's devcod system variable.
        devcod = ((devcod == null || devcod.isEmpty()) ? _moca
                .getSystemVariable("devcod") : devcod);
        
        // The user ID is checked first, so a call missing both arguments reports usr_id.
        if (usr_id == null || usr_id.isEmpty())
        {
            throw new MissingArgumentException("usr_id");
        }
        
        // A null or empty warehouse ID skips all processing and ends in the wh_id exception at the
        // bottom.
        if (wh_id != null && !wh_id.isEmpty()) {

            try {
                rs = _moca
                        .executeCommand(
                                "get lms configuration " +
                                        "  where wh_id = @wh_id",
                                new MocaArgument("wh_id", wh_id));
                // only one record will be returned
                rs.next();

                // Both the installed flag and the send-unmeasured flag come from the single
                // configuration row read above.
                installed = rs.getInt("installed");
                snd_data_for_unmeasured_usr = rs
                        .getInt("snd_data_for_unmeasured_usr");
            }
            catch (MocaException e) {
                throw e;
            }

            if (installed == 1)
            {
                // Only measured users, or unmeasured users when configured
                // to send their data, get the startup event.
                int unmeasured_flg = 0;

                try {
                    rs = _moca
                            .executeCommand(
                                    "get unmeasured flag " +
                                            "  where usr_id = @usr_id",
                                    new MocaArgument("usr_id", usr_id));
                    // only one record will be returned
                    rs.next();

                    unmeasured_flg = rs.getInt("unmeasured_flg");
                }
                catch (MocaException e) {
                    throw e;
                }

                // For example, a user with unmeasured_flg 1 in a warehouse whose
                // snd_data_for_unmeasured_usr is 0 gets neither the event nor the date update.
                if (unmeasured_flg == 0
                        || (unmeasured_flg == 1 && snd_data_for_unmeasured_usr == 1)) {

                    // Check for user records not yet sent to LMS
                    final String ath_usr_chk =
                        "select COUNT(*) num_of_rows " +
                            "   from les_usr_ath " +
                            "  where usr_id = :usr_id " +
                            "    and lmsdte is null ";
                    try {
                        rs = _moca
                                .executeSQL(ath_usr_chk,
                                        new MocaArgument("usr_id", usr_id));
                        rs.next();
                        int num_of_rows = rs.getInt("num_of_rows");
                        // The event is written only when some les_usr_ath row for the user has no
                        // lmsdte yet. It is forced (frcflg 1), and its begin and end are both the
                        // current time, so it has no duration.
                        if (num_of_rows > 0) {
                            try {
                                rs = _moca
                                        .executeCommand(
                                                "write lms actuals event " +
                                                        "  where wh_id = @wh_id " +
                                                        "    and lmscod = @lmscod " +
                                                        "    and lmswrk = @lmswrk " +
                                                        "    and actcod = @actcod " +
                                                        "    and devcod = @devcod " +
                                                        "   and usr_id = @usr_id " +
                                                        "   and lmstyp = @lmstyp " +
                                                        "    and frcflg = @frcflg " +
                                                        "    and begdte = sysdate " +
                                                        "    and enddte = sysdate ",
                                                new MocaArgument("wh_id", wh_id),
                                                new MocaArgument("lmscod", "I"),
                                                new MocaArgument("lmswrk",
                                                        "ISTARTUP"),
                                                new MocaArgument("actcod",
                                                        "ISTARTUP"),
                                                new MocaArgument("devcod",
                                                        devcod),
                                                new MocaArgument("usr_id",
                                                        usr_id),
                                                new MocaArgument("lmstyp", "P"),
                                                new MocaArgument("frcflg",
                                                        1));
                            }
                            catch (MocaException e) {
                                // error writing the istart

                                rs = _moca.executeCommand(
                                            "write trace message " +
                                                    "  where message = \"Error writing ISTART = '\""
                                                    +
                                                " || @? || \"'\" ");
                                // After tracing the failure the original exception is rethrown, so
                                // the user's LMS date is not set.
                                throw e;
                            }
                        }

                    }
                    catch (MocaException e) {
                        throw e;
                    }
                    // The LMS date is set whenever the measured check passes, even when there were
                    // no unsent rows and no event was written.
                    User user = SecurityFactory.getUser(usr_id);                    
                    user.setLmsdte(new Date());
                }
            }
            else {
                // LMS not installed is only traced, not treated as an error.
                _moca.trace("Skipping LMS processing as option is not installed.");
            }
        }
        else {
            // no wh_id
            throw new MissingArgumentException("wh_id");
        }
    }
}
