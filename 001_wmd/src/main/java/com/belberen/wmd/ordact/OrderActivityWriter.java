/*
 * Decides for each MOCA call whether order activity is logged inline, queued asynchronously or
 * skipped, using ORDACT/LOGGING policies held in a static cache. writeOrderActivity reads actcod
 * and wh_id from the MOCA stack and resolves a mode through determinePolicy. For ASYNC it builds a
 * command from the dumped stack and hands it to an asynchronous executor. For ON it runs the
 * commands in the caller's context. A second cache of DLYTRN/LOGGING policies decides whether the
 * asynchronous command also pipes into a daily transaction write. Both caches are built when the
 * class loads and are rebuilt only through refreshPolicies.
 */
package com.belberen.wmd.ordact;

import com.belberen.mcs.Policy;
import com.belberen.mcs.PolicyFactory;
import com.belberen.moca.MocaArgument;
import com.belberen.moca.MocaContext;
import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.MocaValue;
import com.belberen.moca.SimpleResults;
import com.belberen.moca.util.MocaUtils;
import com.belberen.wmd.asynchronous.AsynchronousCommandExecutor;
import com.belberen.wmd.asynchronous.AsynchronousCommandExecutorImpl;
import com.belberen.wmd.util.MocaCommandBuilder;
import com.belberen.wmd.util.MocaCommandBuilderImpl;

import java.util.concurrent.ConcurrentHashMap;

public class OrderActivityWriter {
    
    /**
     * Joins warehouse id and policy value into a cache key, so warehouse WH1 with value PCK is
     * stored as "WH1/PCK".
     */
    private static final String POL_DELIMITER = "/";
    
    /**
     * Lookup contract shared by both caches; getPolicy returns null when no entry matched the
     * composed key.
     */
    private interface LogPolicyCache {
        public void refreshPolicies();
        public String getPolicy(String whId, String polVal);
    }
    private static class OrdActPolicyCache implements LogPolicyCache {
        /**
         * Replaced as a whole on each refresh rather than edited in place.
         */
        private ConcurrentHashMap<String, String> _logPolicyMap;

        OrdActPolicyCache() {
            // Loading happens in the constructor, so the static field initialisers below run MOCA
            // commands through the current context when the class is first loaded.
            refreshPolicies();
        }

        @Override
        public void refreshPolicies() {
            _logPolicyMap = getPolicies();
        }

        @Override
        public String getPolicy(String whId, String polVal) {
            // Returns the stored rtstr1 for the key, or null when absent; determinePolicy relies
            // on that null to fall back to a broader key.
            return _logPolicyMap.get(whId + POL_DELIMITER + polVal);
        }


        /**
         * Builds the map in two passes: one list policies call per warehouse, keyed by the
         * returned wh_id and polval, then the global policies keyed with "----" as warehouse, such
         * as "----/DEFAULT-MODE".
         */
        private ConcurrentHashMap<String,String> getPolicies() {
            ConcurrentHashMap<String,String> polMap = 
                    new ConcurrentHashMap<String,String>();
            MocaContext mocaCtxt = MocaUtils.currentContext();
            try {
                MocaResults whRes = mocaCtxt.executeInline("list warehouses");
                while (whRes.next()) {
                    // catch(-1403) keeps a warehouse without matching policies from aborting the
                    // loop, so the remaining warehouses are still read.
                    MocaResults polRes = mocaCtxt.executeInline(
                            "list policies"
                            + "                  where wh_id  = @wh_id"
                            + "        and polcod = @polcod"
                            + "       and polvar = @polvar catch(-1403)",
                            new MocaArgument("wh_id",whRes.getString("wh_id")),
                            new MocaArgument("polcod","ORDACT"),
                            new MocaArgument("polvar","LOGGING"));
                    while (polRes.next()) {
                            String key = polRes.getValue("wh_id")
                                    + POL_DELIMITER
                                    + polRes.getValue("polval");
                            polMap.put(key,polRes.getValue("rtstr1").toString());
                    }
                }
                // do global
                Policy[] policies = PolicyFactory.getPolicies("ORDACT", "LOGGING");
                for (Policy policy : policies) {
                    String key = "----" + POL_DELIMITER + policy.getPolVal();
                    polMap.put(key,policy.getRtStr1());
                }
            }
            catch (MocaException polEx) {
                // A MocaException stops loading and is only traced; entries put before it stay in
                // the returned map, which may be empty.
                mocaCtxt.trace("Error loading order activity mode policies.");
            }
            
            return polMap;
            
        }
    }
    
    /**
     * Same loading and lookup as the order activity cache, but for DLYTRN/LOGGING policies;
     * writeAsynchronously uses it to decide whether the daily transaction write is chained.
     */
    private static class DlyTrnPolicyCache implements LogPolicyCache {
        private ConcurrentHashMap<String, String> _logPolicyMap;

        DlyTrnPolicyCache() {
            refreshPolicies();
        }

        @Override
        public void refreshPolicies() {
            _logPolicyMap = getPolicies();
        }

        @Override
        public final String getPolicy(String whId, String polVal) {
            return _logPolicyMap.get(whId + POL_DELIMITER + polVal);
        }


        private ConcurrentHashMap<String,String> getPolicies() {
            ConcurrentHashMap<String,String> polMap = 
                    new ConcurrentHashMap<String,String>();
            MocaContext mocaCtxt = MocaUtils.currentContext();
            try {
                MocaResults whRes = mocaCtxt.executeInline("list warehouses");
                while (whRes.next()) {
                    MocaResults polRes = mocaCtxt.executeInline(
                            "list policies"
                            + "                  where wh_id  = @wh_id"
                            + "        and polcod = @polcod"
                            + "       and polvar = @polvar catch(-1403)",
                            new MocaArgument("wh_id",whRes.getString("wh_id")),
                            new MocaArgument("polcod","DLYTRN"),
                            new MocaArgument("polvar","LOGGING"));
                    while (polRes.next()) {
                            String key = polRes.getValue("wh_id")
                                    + POL_DELIMITER
                                    + polRes.getValue("polval");
                            polMap.put(key,polRes.getValue("rtstr1").toString());
                    }
                }
                // do global
                Policy[] policies = PolicyFactory.getPolicies("DLYTRN", "LOGGING");
                for (Policy policy : policies) {
                    String key = "----" + POL_DELIMITER + policy.getPolVal();
                    polMap.put(key,policy.getRtStr1());
                }
            }
            catch (MocaException polEx) {
                mocaCtxt.trace("Error loading daily transaction mode policies.");
            }
            
            return polMap;
            
        }
    }
    
    /**
     * Static, so every instance shares these two caches and a refresh through any instance affects
     * all of them.
     */
    private static LogPolicyCache _ordactPolicyCache = new OrdActPolicyCache();
    private static LogPolicyCache _dlytrnPolicyCache = new DlyTrnPolicyCache();

    public OrderActivityWriter() {
    }

    /**
     * Returns the inline command's results only for ON. For ASYNC, for any other value, or when no
     * policy is found, an empty SimpleResults is returned. A null or empty whereClauseDlyTrn
     * selects the default ordact where clause.
     */
    public MocaResults writeOrderActivity(String whereClauseDlyTrn) 
            throws MocaException {
        MocaResults ordActRes = new SimpleResults();

        String policy = determinePolicy(_ordactPolicyCache);
        
        if ("ASYNC".equals(policy)) {
            writeAsynchronously(whereClauseDlyTrn);
        }
        else if ("ON".equals(policy)) {
            ordActRes = writeInline(whereClauseDlyTrn);
        }
        return ordActRes;
    }
    
    /**
     * Rebuilds both caches from the database; each field is reassigned only after its new map has
     * been fully loaded.
     */
    public void refreshPolicies() throws MocaException {
        _ordactPolicyCache.refreshPolicies();
        _dlytrnPolicyCache.refreshPolicies();
    }
    
    /**
     * Resolves a mode from most to least specific. With wh_id WH1 and actcod PCK it tries
     * "WH1/PCK", "----/PCK", "WH1/DEFAULT-MODE" and "----/DEFAULT-MODE", stopping at the first
     * non-null value. It returns null if none match.
     */
    private String determinePolicy(LogPolicyCache policyCache) {
        MocaContext mocaCtxt = MocaUtils.currentContext();
        
        MocaValue activityCode = mocaCtxt.getStackVariable("actcod");
        MocaValue warehouseId = mocaCtxt.getStackVariable("wh_id");
        
        String policy = null;
        String whId = null;
        // A missing or null-valued wh_id leaves whId null, which skips both warehouse-specific
        // lookups.
        if (warehouseId != null && warehouseId.getValue() != null) {
            whId = warehouseId.getValue().toString();
        }
        
        // Without actcod only the two DEFAULT-MODE keys are tried.
        if (activityCode != null && activityCode.getValue() != null) {
            if (whId != null) {
                // We have actcod and wh_id, so let's look for a policy...
                policy = policyCache.getPolicy(whId,
                        activityCode.getValue().toString());
            }
            // if we didn't find one, try a global actcod policy...
            if (policy == null) {
                policy = policyCache.getPolicy(
                        "----", activityCode.getValue().toString());
            }
        }
        // If we didn't find one at this point, try wh or global default policy
        if (policy == null && whId != null) {
            policy = policyCache.getPolicy(whId, "DEFAULT-MODE");
        }
        if (policy == null) {
            // last ditch effort.  Let's look for a global default if nothing
            // else could be found...
            policy = policyCache.getPolicy(
                    "----", "DEFAULT-MODE");
        }
        return policy;
    }
    
    /**
     * Rebuilds the current call for later execution. Each column of each row from dump stack
     * becomes a named argument of write order activity log, so the queued command carries the
     * caller's stack values.
     */
    private void writeAsynchronously(String whereClauseDlyTrn) throws MocaException {
        MocaContext mocaCtxt = MocaUtils.currentContext();
        MocaCommandBuilder builder = new MocaCommandBuilderImpl();
        builder.setCommand("write order activity log");
        MocaResults stackRes = mocaCtxt.executeInline("dump stack");
        while (stackRes.next()) {
            for (int index = 0; index < stackRes.getColumnCount(); index++) {
                String column = stackRes.getColumnName(index);
                Object value = stackRes.getValue(column);
                builder.addArgument(column, value);
            }
        }
        StringBuilder fullCmdBuilder = new StringBuilder();
        String dlytrnPolicy = determinePolicy(_dlytrnPolicyCache);
        // A null daily transaction policy is not equal to "OFF", so with no DLYTRN policy at all
        // the daily transaction write is still chained.
        if (!"OFF".equals(dlytrnPolicy)) {
            String whereClause = whereClauseDlyTrn;
            // The default where clause links the transaction detail to the ordact row through
            // @ordact_id and @wh_id, which must resolve when the queued command runs.
            if (whereClause == null || whereClause.isEmpty()) {
                whereClause =
                      "     trndtl_id    = @ordact_id "
                    + " and trndtl_table = 'ordact' "
                    + "   and wh_id        = @wh_id";
            }
            // Pipes the built order activity command into write daily transaction log, so the
            // second command runs with the values the first one publishes.
            fullCmdBuilder.append(String.format("%s"
                    + "                          |"
                    + "                           write daily transaction log"
                    + "     where %s",
                    builder.toString(),
                    whereClause));
        }
        else {
            // With the daily transaction policy OFF, only the order activity log command is
            // queued.
            fullCmdBuilder.append(builder.toString());
        }
        
        AsynchronousCommandExecutor executor =
                new AsynchronousCommandExecutorImpl();
        // The method returns after handing the text over, without waiting for or returning any
        // result.
        executor.execute(fullCmdBuilder.toString(), false);
    }
    
    /**
     * Runs the two piped commands in the current MOCA context and returns their results; a failure
     * reaches writeOrderActivity's caller as a MocaException.
     */
    private MocaResults writeInline(String whereClauseDlyTrn) throws MocaException {
        String whereClause = whereClauseDlyTrn;
        if (whereClauseDlyTrn == null || whereClauseDlyTrn.isEmpty()) {
            whereClause =
                      "     trndtl_id    = @ordact_id "
                    + " and trndtl_table = 'ordact' "
                    + "   and wh_id        = @wh_id";
        }
        String fullCommand = String.format("write order activity log"
                + " |"
                + "                        write daily transaction"
                + "      where %s",
                whereClause);
        return MocaUtils.currentContext().executeInline(fullCommand);
    }
    
    
}
