// Plain stand-in for the common services host that cannot be had.
package com.belberen.mcs.shared;

import com.belberen.moca.MocaArgument;
import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.MocaRuntimeException;
import com.belberen.moca.NotFoundException;
import com.belberen.moca.util.MocaUtils;

public class SharedUtils {

    /**
     * A module is installed for a warehouse when its first INSTALLED/INSTALLED policy row has
     * rtstr1 "Y" or rtnum1 1; without such a row it is not installed.
     */
    public static boolean getModuleInstalled(String polcod, String whId) {
        try {
            MocaResults res = MocaUtils.currentContext().executeCommand(
                    "list policies where polcod = @polcod and polvar = 'INSTALLED' "
                    + "and polval = 'INSTALLED' and wh_id = @wh_id",
                    new MocaArgument("polcod", polcod), new MocaArgument("wh_id", whId));
            res.next();
            return "Y".equals(res.getString("rtstr1")) || res.getInt("rtnum1") == 1;
        }
        catch (NotFoundException e) {
            return false;
        }
        catch (MocaException e) {
            throw new MocaRuntimeException(e.getErrorCode(), e.getMessage(), e);
        }
    }
}
