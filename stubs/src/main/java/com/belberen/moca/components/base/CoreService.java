// Plain stand-in for the command server that cannot be had.
package com.belberen.moca.components.base;

import com.belberen.moca.MocaContext;
import com.belberen.moca.MocaResults;
import com.belberen.moca.SimpleResults;
import com.belberen.moca.util.MocaUtils;

/**
 * Core result set services.
 */
public class CoreService {
    /**
     * Writes the result set to the trace.
     */
    public void dumpResults(MocaContext ctx, MocaResults res) {
        SimpleResults copy = new SimpleResults();
        MocaUtils.copyResults(copy, res);
        ctx.trace(copy.toString());
    }

    /**
     * A sorted copy of the result set; the sort list is like "score d, invnum" (d: descending).
     */
    public MocaResults sortResultSet(MocaResults res, String sortList) {
        SimpleResults copy = new SimpleResults();
        MocaUtils.copyResults(copy, res);
        copy.sort(sortList);
        return copy;
    }
}
