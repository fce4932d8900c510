/*
 * Answers receiving-policy questions for a warehouse from a per-warehouse snapshot that is loaded
 * once from the policy table and then reused. Every public check goes through getCache, which,
 * under a lock on the class, builds the snapshot with getWarehouseCacheData the first time a
 * warehouse id is seen and stores it in localCache. getWarehouseCacheData runs its policy queries
 * through getPolicy using the current MOCA context, and it turns any MocaException into an
 * unchecked MocaRuntimeException. resetCache drops every snapshot, so later calls reload from the
 * database.
 */
package com.belberen.wmd.receiving;

import com.belberen.moca.EditableResults;
import com.belberen.moca.MocaContext;
import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.NotFoundException;
import com.belberen.moca.util.MocaUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Common class to cache policies for the Receiving Component
 */
public class ReceivingPolicies {

    public static boolean checkOvrRcvAtIdentify(String whId) 
        throws MocaException {
        return getCache(whId).checkAtIdentify();
    }
    
    public static boolean checkOvrRcvAtReceive(String whId) 
        throws MocaException {
        return getCache(whId).checkAtReceive();
    }
    
    public static boolean checkRcvLinForOvrRcv(String whId) 
        throws MocaException {
        return getCache(whId).checkRcvlin();
    }
    
    public static boolean checkRimLinForOvrRcv(String whId) 
        throws MocaException {
        return getCache(whId).checkRimLin();
    }
    
    public static boolean allowUnexpectedItem(String whId) 
        throws MocaException {
        return getCache(whId).allowUnexpectedItem();
    }
    
    public static boolean allowUnexpectedStatus(String whId) 
        throws MocaException {
        return getCache(whId).allowUnexpectedStatus();
    }
    
    /**
     * Get back the results for all the overreceive policies.  
     * @return
     * @throws MocaException
     */
    public static MocaResults getAllOverReceivePolicies(String whId) 
        throws MocaException {
        return getCache(whId).getAllOverReceivePolicies();
    }

    /**
     * The containsKey/put/get sequence runs under the class lock, so two threads asking for the
     * same new warehouse load it only once. The cost is that a slow load for one warehouse blocks
     * lookups for every other warehouse. If loading throws, nothing is stored and the next call
     * tries again. A null whId fails in ConcurrentHashMap, which rejects null keys.
     */
    private static Cache getCache(String whId) 
        throws MocaException {
        Cache cache = null;
        synchronized (ReceivingPolicies.class) {
            if (!localCache.containsKey(whId)) {
                localCache.put(whId, getWarehouseCacheData(whId));
            }
            cache = localCache.get(whId);
        }
        return cache;
    }

    /**
     * You can fire this method to reset the cached
     * policies
     */
    public static void resetCache() {
        // Takes the same class lock as getCache, so a clear cannot interleave with a load-and-put;
        // the next lookup of any warehouse reloads it.
        synchronized (ReceivingPolicies.class) {
            localCache.clear();
        }
        MocaUtils.currentContext().trace("Receiving policy cache reset");
    }

    /**
     * Runs list policies for one warehouse, adding polcod, polvar and polval to the arguments only
     * when they are non-null and non-empty; passing null for polvar and polval, as
     * loadAllOvrRcvPolicies does, leaves them out of the argument map. A NotFoundException is
     * swallowed and null is returned, so every caller must treat null as no matching policy rows.
     */
    private static MocaResults getPolicy(MocaContext moca,
            String polcod,
            String polvar,
            String polval,
            String whId) throws MocaException {
        MocaResults policies = null;
        Map<String, String> args = new HashMap<String, String>();
        args.put("wh_id", whId);
        if (polcod != null && (!polcod.isEmpty())) {
            args.put("polcod", polcod);
        }
        if (polvar != null && (!polvar.isEmpty())) {
            args.put("polvar", polvar);
        }
        if (polval != null && (!polval.isEmpty())) {
            args.put("polval", polval);
        }
        try {
            policies = moca.executeCommand(" list policies "
                    + "     where @+polcod "
                    + "       and @+polvar "
                    + "       and @+polval "
                    + "       and wh_id = @wh_id", args);
        }
        catch (NotFoundException e) {

        }
        return policies;
    }

    /**
     * True only when the first ALLOW-UNEXPECTED-STATUS row has rtnum1 equal to 1; a missing row or
     * any other value, such as 0 or 2, gives false, and extra rows are not read.
     */
    private static boolean isAllowUnexpectedStatusOn(MocaContext moca, String whId)
            throws MocaException {
        boolean allowUnexpectedStatus = false;

        MocaResults polRes = getPolicy(moca,
                                       "RCVTRKOPR",
                                       "MISCELLANEOUS",
                                       "ALLOW-UNEXPECTED-STATUS",
                                       whId);
        if (polRes != null &&
            polRes.next() &&
            polRes.getInt("rtnum1") == 1) {
            allowUnexpectedStatus = true;
        }

        return allowUnexpectedStatus;
    }

    /**
     * Reads rtstr1 of the first ALLOW-UNEXPECTED-PART row and accepts either "Y" or "1" as on;
     * "y", "N", null or no row all give false.
     */
    private static boolean isAllowUnexpectedItemOn(MocaContext moca, String whId)
            throws MocaException {
        boolean allowUnexpectedPart = false;

        MocaResults polRes = getPolicy(moca,
                                       "RCVTRKOPR",
                                       "MISCELLANEOUS",
                                       "ALLOW-UNEXPECTED-PART",
                                       whId);

        if (polRes != null && polRes.next()) {
            String rtstr1 = polRes.getString("rtstr1");
            if (rtstr1 != null &&
                (rtstr1.equals("Y") || rtstr1.equals("1"))) {
                allowUnexpectedPart = true;
            }
        }

        return allowUnexpectedPart;
    }

    /**
     * Returns every PRODUCT-OVERRECEIPT row for the warehouse, because the null polvar and polval
     * add no filter arguments; returns null when there are none.
     */
    private static MocaResults loadAllOvrRcvPolicies(MocaContext moca, String whId)
            throws MocaException {
        try {
            return getPolicy(moca, "PRODUCT-OVERRECEIPT", null, null, whId);
        }
        catch (NotFoundException e) {
            return null;
        }
    }

    /**
     * Builds a snapshot from three kinds of lookup: the CHECK-POSITION row, the two unexpected
     * status and item flags, and the full PRODUCT-OVERRECEIPT set. Without a CHECK-POSITION row,
     * all four check flags stay false.
     */
    private static Cache getWarehouseCacheData(String whId) {
        MocaContext moca = MocaUtils.currentContext();
        boolean shouldCheckAtIdentify = false;
        boolean shouldCheckAtReceive = false;
        boolean shouldCheckRcvLin = false;
        boolean shouldCheckRimLin = false;
        boolean allowUnexpSts = false;
        boolean allowUnexpItem = false;

        MocaResults polRes = null;

        try {
            MocaResults rs =
                    getPolicy(moca,
                              "PRODUCT-OVERRECEIPT",
                              "CHECK-POSITION",
                              "NONE",
                              whId);

            if (rs != null && rs.next()) {

                // rtstr1 picks at most one check point, IDENTIFY or RECEIVE; any other value turns
                // both off.
                if ("IDENTIFY".equals(rs.getString("rtstr1"))) {
                    shouldCheckAtIdentify = true;
                }
                else if ("RECEIVE".equals(rs.getString("rtstr1"))) {
                    shouldCheckAtReceive = true;
                }
                // rtstr2 names which lines to check: BOTH sets both flags, RIMLIN or RCVLIN sets
                // one, and anything else sets neither.
                String whatToCheck = rs.getString("rtstr2");
                if ("BOTH".equals(whatToCheck)) {
                    shouldCheckRimLin = true;
                    shouldCheckRcvLin = true;
                }
                else {
                    if ("RIMLIN".equals(whatToCheck)) {
                        shouldCheckRimLin = true;
                    }
                    if ("RCVLIN".equals(whatToCheck)) {
                        shouldCheckRcvLin = true;
                    }
                }

                // Make sure if we're supposed to be checking the supplier,
                // we at least look at
                // the rcvlin record
                if ((shouldCheckAtIdentify || shouldCheckAtReceive)
                    && !shouldCheckRcvLin && !shouldCheckRimLin) {
                    // Example: rtstr1 RECEIVE with a blank rtstr2 ends with checkAtReceive and
                    // checkRcvlin true and checkRimLin false.
                    shouldCheckRcvLin = true;
                }

            }

            // Get the allow unexpected status policy
            allowUnexpSts = isAllowUnexpectedStatusOn(moca, whId);
            // Get the allow unexpected part only or part and customer ID
            allowUnexpItem = isAllowUnexpectedItemOn(moca, whId);

            polRes = loadAllOvrRcvPolicies(moca, whId);
        }
        catch (MocaException e) {
            // Tracing and rethrowing unchecked lets this method run inside getCache without a
            // throws clause; the exception leaves getCache before the put, so no partial snapshot
            // is cached.
            moca.trace("Unexpected Error " + e.getErrorCode() + 
                "while trying to load policies... Aborting command.");
            throw new MocaRuntimeException(e);
        }
        
        // Argument order matters here: the constructor takes the rim-line flag before the
        // receive-line flag, and the status flag before the item flag.
        return new Cache(shouldCheckAtIdentify,
                         shouldCheckAtReceive,
                         shouldCheckRimLin,
                         shouldCheckRcvLin,
                         allowUnexpSts,
                         allowUnexpItem, 
                         polRes);
    }
    /**
     * Holds one warehouse's policy flags, which are written only by the constructor, plus the raw
     * over-receipt result set that every caller for that warehouse shares.
     */
    private static class Cache {
        private boolean _shouldCheckAtIdentify;
        private boolean _shouldCheckAtReceive;
        private boolean _shouldCheckRimLin;
        private boolean _shouldCheckRcvlin;
        private boolean _allowUnexpectedItem;
        private boolean _allowUnexpectedStatus;

        /**
         * Null when the warehouse has no PRODUCT-OVERRECEIPT rows.
         */
        private MocaResults _polRes;
        
        public Cache(boolean chkAtIdentify,
            boolean chkAtReceive,
            boolean chkRimLin,
            boolean chkRcvLin,
            boolean unExpSts,
            boolean unExpItem,
            MocaResults polRes) {
            _shouldCheckAtIdentify = chkAtIdentify;
            _shouldCheckRimLin = chkRimLin;
            _shouldCheckRcvlin = chkRcvLin;
            _shouldCheckAtReceive = chkAtReceive;
            _allowUnexpectedItem = unExpItem;
            _allowUnexpectedStatus = unExpSts;
            _polRes = polRes;
        }
        
        public boolean checkAtIdentify() {
            return _shouldCheckAtIdentify;
        }
        
        public boolean checkAtReceive() {
            return _shouldCheckAtReceive;
        }
        
        public boolean checkRimLin() {
            return _shouldCheckRimLin;
        }
        
        public boolean checkRcvlin() {
            return _shouldCheckRcvlin;
        }
        
        public boolean allowUnexpectedItem() {
            return _allowUnexpectedItem;
        }
        
        public boolean allowUnexpectedStatus() {
            return _allowUnexpectedStatus;
        }
        
        /**
         * Synchronized on this snapshot because the copy walks the one shared result set that
         * every caller for this warehouse reads. Each call gets its own new results, which are
         * empty when _polRes is null, so callers may move through or edit the copy.
         */
        public synchronized MocaResults getAllOverReceivePolicies() {
            EditableResults copy = MocaUtils.currentContext().newResults();
            if (_polRes != null) {
                MocaUtils.copyResults(copy, _polRes);
            }
            return copy;
        }
    }
    
    // Unchecked wrapper for a MocaException raised while loading the cache

    private static class MocaRuntimeException extends RuntimeException {
        private MocaException _mocaException;

        public MocaRuntimeException(MocaException mocaEx) {
            // The MocaException is kept both as the cause and in _mocaException, and its message
            // is reused so the unchecked error reads the same.
            super(mocaEx.getMessage(), mocaEx);
            _mocaException = mocaEx;
            MocaUtils.currentContext().trace("Throwing mocaexception into a runtime: "
                + _mocaException.getMessage());
        }
    }

    /**
     * Multi-warehouse safe cache instance
     */
    private static ConcurrentMap<String, Cache> localCache = new ConcurrentHashMap<String, Cache>();
}
