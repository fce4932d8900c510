/*
 * Looks up a policy through PolicyUtils.getAndRefreshPolicy and republishes it as a one-row MOCA
 * result set whose ten columns mirror the Policy getters, so a MOCA command can read policy values
 * as ordinary columns.
 */
package com.belberen.wmd.components.dcspolicies;

import com.belberen.mcs.Policy;
import com.belberen.moca.EditableResults;
import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.MocaType;
import com.belberen.moca.SimpleResults;
import com.belberen.wmd.policies.PolicyUtils;

public class PolicyService {

    /**
     * All five arguments, including flush, go unchanged to PolicyUtils.getAndRefreshPolicy; this
     * method only shapes the returned Policy into a result set.
     */
    public static MocaResults getCachedPolicy(String polCod, String polVar, 
            String polVal, String whId, Boolean flush) 
            throws MocaException {
        
        // TODO: Handle if the policy is not found
        Policy policy = PolicyUtils.getAndRefreshPolicy(polCod, polVar, polVal, 
                whId, flush);
        // Column types follow the getters: the rtflt pair are DOUBLE, the rtnum pair and srtseq
        // are INTEGER, and the rest are STRING.
        EditableResults res = new SimpleResults();
        res.addColumn("polcod", MocaType.STRING);
        res.addColumn("polval", MocaType.STRING);
        res.addColumn("polvar", MocaType.STRING);
        res.addColumn("rtflt1", MocaType.DOUBLE);
        res.addColumn("rtflt2", MocaType.DOUBLE);
        res.addColumn("rtnum1", MocaType.INTEGER);
        res.addColumn("rtnum2", MocaType.INTEGER);
        res.addColumn("rtstr1", MocaType.STRING);
        res.addColumn("rtstr2", MocaType.STRING);
        res.addColumn("srtseq", MocaType.INTEGER);
        
        // Only one row is added, so every setter below writes into that row.
        res.addRow();
        res.setStringValue("polcod", policy.getPolCod());
        res.setStringValue("polval", policy.getPolVal());
        res.setStringValue("polvar", policy.getPolVar());
        res.setDoubleValue("rtflt1", policy.getRtFlt1());
        res.setDoubleValue("rtflt2", policy.getRtFlt2());
        res.setIntValue("rtnum1", policy.getRtNum1());
        res.setIntValue("rtnum2", policy.getRtNum2());
        res.setStringValue("rtstr1", policy.getRtStr1());
        res.setStringValue("rtstr2", policy.getRtStr2());
        res.setIntValue("srtseq", policy.getSrtSeq());
        
        return res;
    }
}
