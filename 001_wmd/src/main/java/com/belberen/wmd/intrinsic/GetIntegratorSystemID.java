/*
 * Looks up the integration system id configured for a system type in a warehouse and remembers the
 * last answer in static fields shared by every instance. Calls are serialized on the class lock. A
 * call reuses the cached results only when both `systyp` and `wh_id` are non-null and equal to the
 * previous call's. Otherwise a command resolves the warehouse, reads `rtstr1` from the
 * system-information policy and publishes it as `sys_id`.
 */
package com.belberen.wmd.intrinsic;

import com.belberen.moca.MocaArgument;
import com.belberen.moca.MocaContext;
import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.util.MocaUtils;

public class GetIntegratorSystemID {
    private static MocaResults ret_results = null;
    /* The system type and warehouse of the last lookup; the cached results
     * are reused only when both match the current call.
     */
    private static String prevSysTyp = null;
    private static String prevWhId = null;
    
    public MocaResults execGetIntegratorSystemID(
            String systyp,
            String wh_id)
                    throws MocaException {
        
        MocaContext _moca = MocaUtils.currentContext();
        synchronized (GetIntegratorSystemID.class) {
        
        // A null `systyp` or `wh_id` always forces a fresh query. For example, ("A", "W1")
        // followed by ("A", "W1") reuses the results, while ("A", null) queries every time.
        if (ret_results == null || systyp == null || !systyp.equals(prevSysTyp) || wh_id == null || !wh_id.equals(prevWhId) ) {
            
            boolean hasWhId = (wh_id != null) && !(wh_id.isEmpty());
            String _cmd = " get warehouse id " +
                    (hasWhId ? "    where wh_id = @wh_id " : "") + " | " + " [select rtstr1 " + "   from poldat_view "
                    + "  where polcod = '" + "SYSTEM-INFORMATION" + "' " + "    and polvar = '"
                    + "INTEGRATION-SYS-ID" + "' " + "    and polval = @systyp "
                    + "    and wh_id = @wh_id]" + " catch(-1403)" + " | " + " if (@? = 0) "
                    + " { publish data where sys_id = @rtstr1 } ";
            // With no warehouse id, only `systyp` is passed, and "get warehouse id" supplies
            // `@wh_id` for the policy select.
            MocaArgument[] args = hasWhId
                    ? new MocaArgument[] { new MocaArgument("systyp", systyp),
                                           new MocaArgument("wh_id", wh_id) }
                    : new MocaArgument[] { new MocaArgument("systyp", systyp) };
            
            try {
                ret_results = _moca.executeCommand(_cmd, args);
                // The previous keys are updated only after the command succeeds, so a failed call
                // leaves the earlier cache entry in place.
                prevSysTyp = systyp;
                prevWhId = wh_id;
            } catch (MocaException ex) {
                _moca.trace("Get integrator system id failed");
                throw ex;
            }
        } else {
            // The same results object is handed out on every hit, so it is reset before being
            // returned again.
            ret_results.reset();
        }
        
        return ret_results;
        }
    }
}
