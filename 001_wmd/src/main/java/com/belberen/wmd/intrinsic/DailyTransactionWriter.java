package com.belberen.wmd.intrinsic;

import com.belberen.mcs.Policy;
import com.belberen.mcs.PolicyFactory;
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

/**
 * This class handles performing the daily transaction logging, where the type of
 * logging to perform is taken from the policy DLYTRN.LOGGING.
 *
 * Policies are looked up per action code, first for the current warehouse and
 * then globally (warehouse "----"). If no policy exists for the action code,
 * the policy value DEFAULT-MODE is used, again first for the warehouse and then
 * globally.
 *
 * If no policy is found at all the log is written inline. If the mode is "ON"
 * the log is written inline, if the mode is "ASYNC" the command
 * "write daily transaction log" is sent asynchronously with a dump of the current
 * stack as its arguments. Any other mode skips the logging.
 */
public class DailyTransactionWriter {
    /**
     * Cache keys are "<wh_id>/<polval>". For example, warehouse WH1 and action code RCV give the
     * key "WH1/RCV".
     */
    private static final String POLICY_DELIMITER = "/";
    /**
     * This warehouse key marks global policies in the cache.
     */
    private static final String DEFAULT_WH_ID = "----";
    private static final String DLYTRN_MODE_ASYNC = "ASYNC";
    private static final String DLYTRN_MODE_ON = "ON";

    private static final String POLICY_CODE = "DLYTRN";
    private static final String POLICY_VARIABLE = "LOGGING";
    private static final String DEFAULT_POLICY_VALUE = "DEFAULT-MODE";

    private static final String WRITE_COMMAND = "write daily transaction log";
    private static final String DUMP_STACK_COMMAND = "dump stack ";
    /**
     * list policies runs once for each row from list warehouses, taking wh_id from that row.
     */
    private static final String LIST_POLICIES = "list warehouses | " +
            "list policies " +
            "where wh_id = @wh_id " +
            "and polcod = '" + POLICY_CODE + "' " +
            "and polvar = '" + POLICY_VARIABLE + "'";

    /**
     * Write the daily transactions.
     *
     * @return a MOCA Results object from running the "write daily transaction log"
     * command or an empty MOCA Results object when the writing was done
     * asynchronously or skipped
     * @throws MocaException if the command failed for some reason
     */
    public MocaResults writeDailyTransaction() throws MocaException {
        // This only reads the static cache; the policy table is not queried on each write.
        String policy = determinePolicy();

        // Finding no policy at all logs inline, whereas an unrecognised mode logs nothing.
        if (policy == null) {
            return writeInline();
        }

        // This empty result is returned unchanged for ASYNC and for any unrecognised mode.
        MocaResults res = new SimpleResults();

        if (DLYTRN_MODE_ON.equals(policy)) {
            res = writeInline();
        }
        else if (DLYTRN_MODE_ASYNC.equals(policy)) {
            writeAsynchronously();
        }

        return res;
    }

    /**
     * Helper method that refreshes the policies once the policies for DLYTRN:LOGGING
     * have changed.
     *
     * @throws MocaException if something goes wrong while read the table
     */
    public void refreshPolicies() throws MocaException {
        // The cache is static, so this rebuild affects every instance.
        _loggingPolicyCache.refreshPolicies();
    }

    /**
     * Helper method that determines the policy to use for the daily transaction
     * logging.
     *
     * @return the policy to use or null if no policy found
     */
    private String determinePolicy() {
        // Both values come from the current stack. A missing variable or null value skips the
        // lookups that need it.
        MocaValue actcod = MocaUtils.currentContext().getStackVariable("actcod");
        MocaValue warehouse = MocaUtils.currentContext().getStackVariable("wh_id");

        String policy = null;
        String wh_id = null;

        if (warehouse != null && warehouse.getValue() != null) {
            wh_id = warehouse.getValue().toString();
        }

        // Lookup order is warehouse+actcod, global+actcod, warehouse+DEFAULT-MODE, then
        // global+DEFAULT-MODE. The first non-null value wins.
        if (actcod != null && actcod.getValue() != null) {

            if (wh_id != null) {
                // Try looking up the warehouse id specific policy
                policy = _loggingPolicyCache.getPolicy(wh_id, actcod.getValue().toString());
            }

            if (policy == null) {
                // Try looking up the global one
                policy = _loggingPolicyCache.getPolicy(DEFAULT_WH_ID, actcod.getValue().toString());
            }
        }

        // If the action code didn't get anything try the default policy
        if (policy == null && wh_id != null) {

            policy = _loggingPolicyCache.getPolicy(wh_id, DEFAULT_POLICY_VALUE);

        }

        // Finally there's no warehouse id or no wh_id specific one lookup global
        // default value
        if (policy == null) {
            policy = _loggingPolicyCache.getPolicy(DEFAULT_WH_ID, DEFAULT_POLICY_VALUE);
        }

        return policy;
    }

    /**
     * Builds the data to send asynchronously based on the current stack.
     *
     * @throws MocaException
     */
    private void writeAsynchronously() throws MocaException {
        MocaCommandBuilder builder = new MocaCommandBuilderImpl();
        builder.setCommand(WRITE_COMMAND);

        // Now build the stack and send the command asynchronously
        MocaResults res = MocaUtils.currentContext().executeInline(DUMP_STACK_COMMAND);

        // Every column of every row returned by dump stack becomes an argument of the asynchronous
        // command.
        while (res.next()) {
            for(int i = 0; i < res.getColumnCount(); i++) {
                String column = res.getColumnName(i);
                Object value = res.getValue(column);

                builder.addArgument(column, value);
            }
        }

        AsynchronousCommandExecutor executor = new AsynchronousCommandExecutorImpl();
        executor.execute(builder.toString(), false);
    }

    /**
     * Executes the daily transaction log with the current context.
     *
     * @return the results from the <code>write daily transaction log</code> command
     * @throws MocaException if there is a problem executing the command
     */
    private MocaResults writeInline() throws MocaException {
        return MocaUtils.currentContext().executeInline(WRITE_COMMAND);
    }

    /**
     * Helper class that caches the policies for DLYTRN:LOGGING.
     *
     */
    private static class DailyTransactionPolicyCache {
        private volatile ConcurrentHashMap<String, String> _loggingPolicyMap;

        /**
         * The map is filled when the class is first initialised, using the context current at that
         * moment.
         */
        DailyTransactionPolicyCache() {
            refreshPolicies();
        }

        public String getPolicy(String warehouse, String policyValue) {
            return _loggingPolicyMap.get(warehouse + POLICY_DELIMITER + policyValue);
        }

        /**
         * Helper method that refreshes the policies once the policies for DLYTRN:LOGGING
         * have changed.
         */
        public void refreshPolicies(){
            _loggingPolicyMap = getPolicies();
        }

        /**
         * Retrieves the DLYTRN:LOGGING policies for each warehouse and all global
         * ones.
         *
         * @return a map of policies where the key is a combination of wh_id/polval
         */
        private ConcurrentHashMap<String, String> getPolicies() {
            ConcurrentHashMap<String, String> policyMap =
                new ConcurrentHashMap<String, String>();

            try {
                // Now read the current warehouses policy values
                MocaResults res = MocaUtils.currentContext()
                        .executeInline(LIST_POLICIES);

                while (res.next()) {
                    // The key joins the wh_id and polval values, and the mode comes from rtstr1.
                    Object rtstr1 = res.getValue("rtstr1");
                    if (rtstr1 != null) {
                        policyMap.put(res.getValue("wh_id") + POLICY_DELIMITER +
                                res.getValue("polval"),
                                rtstr1.toString());
                    }
                }

                // Now read all of the global values
                Policy[] policies = PolicyFactory.getPolicies(POLICY_CODE, POLICY_VARIABLE);

                // Global entries are put after the per-warehouse rows, so for a "----" key the
                // PolicyFactory value replaces any value from the table query.
                for (Policy policy : policies) {
                    if (policy.getRtStr1() != null) {
                        policyMap.put(DEFAULT_WH_ID + POLICY_DELIMITER + policy.getPolVal(),
                                policy.getRtStr1());
                    }
                }
           }
           catch(MocaException e) {
               // Keep whatever policies were read so far
           }

           // After a failure part way through, this map is partial. Missing keys then fall through
           // to the later lookups in determinePolicy, or to an inline write.
           return policyMap;
        }
    }

    /**
     * This is our cache of policies for each warehouse id. This handles the case
     * where customers create policies for DLYTRN:LOGGING for each warehouse differently,
     * globally and for each action code.
     */
    private static DailyTransactionPolicyCache _loggingPolicyCache =
        new DailyTransactionPolicyCache();

}
