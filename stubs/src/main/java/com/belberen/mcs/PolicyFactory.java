// Plain stand-in for the common services host that cannot be had: reads the policy table.
package com.belberen.mcs;

import com.belberen.moca.MocaArgument;
import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.NotFoundException;
import com.belberen.moca.util.MocaUtils;

import java.util.ArrayList;
import java.util.List;

public class PolicyFactory {

    /**
     * The global policies (warehouse "----") of a code and variable, in polval and srtseq order;
     * empty when there are none. Null columns become "", 0 or 0.0.
     */
    public static Policy[] getPolicies(String polcod, String polvar) throws MocaException {
        List<Policy> policies = new ArrayList<Policy>();
        try {
            MocaResults res = MocaUtils.currentContext().executeCommand(
                    "list policies where polcod = @polcod and polvar = @polvar and wh_id = '----'",
                    new MocaArgument("polcod", polcod), new MocaArgument("polvar", polvar));
            while (res.next()) {
                policies.add(new Policy(polcod, polvar, res.getString("polval"), res.getInt("srtseq"),
                        text(res, "rtstr1"), text(res, "rtstr2"), res.getInt("rtnum1"), res.getInt("rtnum2"),
                        res.getDouble("rtflt1"), res.getDouble("rtflt2")));
            }
        }
        catch (NotFoundException e) {
            // No global policies
        }
        return policies.toArray(new Policy[policies.size()]);
    }

    private static String text(MocaResults res, String column) {
        return res.isNull(column) ? "" : res.getString(column);
    }
}
