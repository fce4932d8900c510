// Plain stand-in for the command server that cannot be had.
package com.belberen.moca.util;

import com.belberen.moca.EditableResults;
import com.belberen.moca.MocaResults;

/**
 * Result set helpers.
 */
public class ResultUtils {
    private ResultUtils() {
    }

    /**
     * Adds the columns of src that dest lacks and appends its rows.
     */
    public static void mergeResults(EditableResults dest, MocaResults src) {
        MocaUtils.mergeResults(dest, src);
    }
}
