// Plain stand-in for the command server that cannot be had.
package com.belberen.moca.server.exec;

import com.belberen.moca.EditableResults;
import com.belberen.moca.MocaResults;
import com.belberen.moca.SimpleResults;
import com.belberen.moca.util.MocaUtils;

/**
 * Gathers the rows of several result sets into one.
 */
public class ResultsAccumulator {
    public void addResults(MocaResults res) {
        if (res != null) {
            MocaUtils.mergeResults(_results, res);
        }
    }

    public MocaResults getResults() {
        _results.reset();
        return _results;
    }

    private final EditableResults _results = new SimpleResults();
}
