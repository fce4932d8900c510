/*
 * Serves warehouse policy records through a shared cache named wm-policies, keyed by the lookup
 * values joined with slashes. The public getters check their arguments and build a four-part key
 * (polcod/polvar/polval/wh_id) or a six-part key that adds a column name and value. They pass the
 * key to getCachedPolicy, which calls PolicyCacheReader only on a miss and stores what it returns.
 * The create and change paths run MOCA commands against the policy data, then read the policy back
 * through getPolicy so the cache picks up the new row. Callers can drop one entry through the
 * flush flag or every entry through resetCache.
 */
package com.belberen.wmd.policies;

import com.belberen.mcs.Policy;
import com.belberen.mcs.shared.SharedUtils;
import com.belberen.moca.MocaArgument;
import com.belberen.moca.MocaContext;
import com.belberen.moca.MocaException;
import com.belberen.moca.NotFoundException;
import com.belberen.moca.cache.CacheManager;
import com.belberen.moca.cache.infinispan.InfinispanCacheProvider;
import com.belberen.moca.exceptions.MissingArgumentException;
import com.belberen.moca.util.MocaUtils;
import com.belberen.wmd.policies.cache.PolicyCacheReader;

import java.util.concurrent.ConcurrentMap;

public class PolicyUtils {
    
    /**
     * Name under which CacheManager holds the policy map; as a compile-time constant it is
     * available when localCache is initialized further down.
     */
    public static final String CACHE_NAME = "wm-policies";
    
    // Determine if the module for the given policy code is installed for the warehouse.
    public static boolean isPolicyModuleInstalled(String polCod, String whId)
            throws MocaException{
        return SharedUtils.getModuleInstalled(polCod, whId);
    }
    
    /**
     * Blank or whitespace-only arguments are rejected before the cache is touched, so a key never
     * has an empty segment; a NotFoundException from the database read reaches the caller.
     */
    public static Policy getPolicy(String polCod, String polVar, String polVal, String whId)
            throws MocaException {
        
        // Check mandatory keys for null
        if (polCod == null || polCod.trim().isEmpty()) {
            throw new MissingArgumentException("polcod");
        }
        if (polVar == null || polVar.trim().isEmpty()) {
            throw new MissingArgumentException("polvar");
        }
        if (polVal == null || polVal.trim().isEmpty()) {
            throw new MissingArgumentException("polval");
        }
        // Check wh_id is null
        if (whId == null || whId.trim().isEmpty()) {
            throw new MissingArgumentException("wh_id");
        }
        
        // Example: polcod A, polvar B, polval C and wh_id W give the key A/B/C/W.
        // PolicyCacheReader splits the key on the slash again, so a value that contains a slash
        // changes the part count, and the read is rejected unless the key still has four or six
        // parts.
        String key = polCod + "/" + polVar + "/" + polVal + "/" + whId;
        return getCachedPolicy(key);
    }
    
    public static Policy getAndRefreshPolicy(String polCod, String polVar, String polVal, String whId, Boolean flush)
            throws MocaException {
        // Check mandatory keys for null
        if (polCod == null || polCod.trim().isEmpty()) {
            throw new MissingArgumentException("polcod");
        }
        if (polVar == null || polVar.trim().isEmpty()) {
            throw new MissingArgumentException("polvar");
        }
        if (polVal == null || polVal.trim().isEmpty()) {
            throw new MissingArgumentException("polval");
        }
        // Check wh_id is null
        if (whId == null || whId.trim().isEmpty()) {
            throw new MissingArgumentException("wh_id");
        }
        
        String key = polCod + "/" + polVar + "/" + polVal + "/" + whId;
        // A null flush counts as false. When flush is true the entry is removed first, so
        // getCachedPolicy misses and reloads the row from the database.
        if (flush != null && flush.equals(Boolean.TRUE)) {
            uncachePolicy(key);
        }
        return getCachedPolicy(key);
    }
    
    /**
     * The colnam and value pair narrows the lookup to rows where that column matches. Only
     * value.toString() goes into the key, so the strings is null and is not null turn into null
     * tests instead of equality.
     */
    public static Policy getSpecificPolicy(String polCod, String polVar, String polVal, String whId, String colnam, Object value)
            throws MocaException {
        
        // Check mandatory keys for null
        if (polCod == null || polCod.trim().isEmpty()) {
            throw new MissingArgumentException("polcod");
        }
        if (polVar == null || polVar.trim().isEmpty()) {
            throw new MissingArgumentException("polvar");
        }
        if (polVal == null || polVal.trim().isEmpty()) {
            throw new MissingArgumentException("polval");
        }
        // Check wh_id is null
        if (whId == null || whId.trim().isEmpty()) {
            throw new MissingArgumentException("wh_id");
        }
        
        // Check for colnam is null (mandatory)
        if (colnam == null || colnam.trim().isEmpty()) {
            throw new MissingArgumentException("colnam");
        }
        
        // Check for null value
        if (value == null) {
            throw new MissingArgumentException("value");
        }
        
        // Example: A/B/C/W/rtstr1/X is a six-part key, which PolicyCacheReader sends to its
        // column-filtered query; it is cached apart from the plain A/B/C/W entry.
        String key = polCod + "/" + polVar + "/" + polVal + "/" + whId + "/" +
                     colnam + "/" + value.toString()    ;
        
        return getCachedPolicy(key);
    }
    
    // Retrieve the policy given the supplied client context. If the policy is not present and
    // the general clause autoCreatePolicy is set to true, the policy is created first.
    public static Policy getSpecificPolicy(String polCod, String polVar, String polVal, String whId,
                                   String retStr1, String retStr2,
                                   Integer retNum1, Integer retNum2,
                                   Double retFlt1, Double retFlt2,
                                   boolean autoCreatePolicy, String createComment,
                                   String colnam, Object value)
            throws MocaException {
        // Stays null when the lookup raises NotFoundException and autoCreatePolicy is false, so
        // callers must handle a null result.
        Policy policy = null;
        
        try {
            // Retrieve the policy given the supplied client context
            policy = getSpecificPolicy(polCod, polVar, polVal, whId, colnam, value);
        }
        catch (NotFoundException e) {
            // The created policy is read back by createPolicy with the four-part key, without
            // colnam and value, so the returned Policy is not filtered by that column.
            if (autoCreatePolicy) {
                // Create the Policy DB record
                policy = createPolicy(polCod, polVar, polVal, whId, retStr1, retStr2,
                                      retNum1, retNum2, retFlt1, retFlt2, createComment);
            }
        }
        return policy;
    }
    
    // Retrieve the policy given the supplied client context. If the policy is not present and
    // the general clause autoCreatePolicy is set to true, the policy is created first.
    public static Policy getPolicy(String polCod, String polVar, String polVal, String whId,
                                    String retStr1, String retStr2,
                                    Integer retNum1, Integer retNum2,
                                    Double retFlt1, Double retFlt2,
                                    boolean autoCreatePolicy, String createComment)
            throws MocaException {
        // Returns null when the lookup raises NotFoundException and autoCreatePolicy is false;
        // other MocaExceptions are not caught here and pass to the caller.
        Policy policy = null;
        
        try {
            // Retrieve the policy given the supplied client context
            policy = getPolicy(polCod, polVar, polVal, whId);
        }
        catch (NotFoundException e) {
            if (autoCreatePolicy) {
                // Create the Policy DB record
                policy = createPolicy(polCod, polVar, polVal, whId, retStr1, retStr2,
                                      retNum1, retNum2, retFlt1, retFlt2, createComment);
            }
        }
        return policy;
    }//getPolicy
    
    // Helper method to create a new Policy DB record
    private static Policy createPolicy(String polCod, String polVar, String polVal, String whId,
                                        String retStr1, String retStr2,
                                        Integer retNum1, Integer retNum2,
                                        Double retFlt1, Double retFlt2,
                                        String createComment)
            throws MocaException {
        Policy policy = null;
        MocaContext moca = MocaUtils.currentContext();
        moca.trace("Creating Policy...");
        try {
            // After the create command, getPolicy reads the row back. The failed lookup that led
            // here threw inside readValue before anything was put in the cache, so this read goes
            // to the database instead of returning a cached miss.
            moca.executeCommand("create policy "
                    + " where polcod = @polcod "
                    + "   and polvar = @polvar "
                    + "   and polval = @polval "
                    + "   and wh_id  = @wh_id "
                    + "   and rtstr1 = @rtstr1 "
                    + "   and rtstr2 = @rtstr2 "
                    + "   and rtnum1 = @rtnum1 "
                    + "   and rtnum2 = @rtnum2 "
                    + "   and rtflt1 = @rtflt1 "
                    + "   and rtflt2 = @rtflt2 "
                    + "   and cmnt   = @cmnt",
                                new MocaArgument("polcod", polCod),
                                new MocaArgument("polvar", polVar),
                                new MocaArgument("polval", polVal),
                                new MocaArgument("wh_id", whId),
                                new MocaArgument("rtstr1", retStr1),
                                new MocaArgument("rtstr2", retStr2),
                                new MocaArgument("rtnum1", retNum1),
                                new MocaArgument("rtnum2", retNum2),
                                new MocaArgument("rtflt1", retFlt1),
                                new MocaArgument("rtflt2", retFlt2),
                                new MocaArgument("cmnt", createComment)
                               );     
            // Construct Policy object
            policy = getPolicy(polCod, polVar, polVal, whId);
        }
        catch (MocaException e) {
            // Traces the identifying keys and rethrows, so a failure in either the create command
            // or the read-back reaches the caller unchanged.
            moca.trace("Failed to create policy: [polcod = " + polCod + "], [polvar = " + polVar + "], [polval = " + polVal + "], " +
                            "wh_id = " + whId + "].");
            throw e;
        }
        return policy;
    }

    /**
     * Checks the map first. On a miss it calls PolicyCacheReader.readValue; any exception from
     * that call skips the put, so a failed read is tried again on the next call.
     */
    private static Policy getCachedPolicy(String key) throws MocaException {
        Policy policy = localCache.get(key);
        // A null from get is not by itself a miss: the containsKey check treats a key that is
        // present with a null value as cached and skips the database read.
        if (policy == null && !localCache.containsKey(key)) {
            //Read the policy from the database
            PolicyCacheReader reader = new PolicyCacheReader();
            //Call read value and put the returned object into the local cache
            policy = reader.readValue(key);
            // readValue returns null when the command returns no row, and that null is what gets
            // passed to put.
            localCache.put(key, policy);
        }
        //Finally, return policy to the user
        MocaUtils.currentContext().trace("Got cached policy for: " + key);
        return policy;
    }
    
    /**
     * Removes only this exact key; entries stored under other key shapes for the same policy stay
     * cached.
     */
    private static void uncachePolicy(String key) {
        localCache.remove(key);
        MocaUtils.currentContext().trace("Removed cached policy key: " + key);
    }
    
    /**
     * Empties every entry, so each later lookup goes back to the database.
     */
    public static void resetCache() throws MocaException {
        localCache.clear();
        MocaUtils.currentContext().trace("Policy cache reset");
    }
    
    /**
     * This automatically creates the local cache
     */
    static private final ConcurrentMap<String,Policy> localCache = CacheManager.getCache(
            CACHE_NAME, new InfinispanCacheProvider(), null, null);
    
    /**
     * Runs the change policy command with the given keys, sort sequence and return values, always
     * passing auto_create as 1. It then evicts the cached copies and reloads the policy.
     */
    public static void changePolicy ( String polCod, String polVar, String polVal, Integer srtSeq, String whId,
            String retStr1, String retStr2, Integer retNum1, Integer retNum2, Double retFlt1, Double retFlt2,
            String changeComment ) throws MocaException {
        
        MocaContext moca = MocaUtils.currentContext();
        moca.trace("Changing Policy...");
        try {
            moca.executeCommand("change policy "
                    + " where polcod      = @polcod "
                    + "   and polvar      = @polvar "
                    + "   and polval      = @polval "
                    + "   and srtseq      = @srtseq "
                    + "   and wh_id       = @wh_id "
                    + "   and auto_create = 1 "
                    + "   and rtstr1      = @rtstr1 "
                    + "   and rtstr2      = @rtstr2 "
                    + "   and rtnum1      = @rtnum1 "
                    + "   and rtnum2      = @rtnum2 "
                    + "   and rtflt1      = @rtflt1 "
                    + "   and rtflt2      = @rtflt2 "
                    + "   and cmnt        = @cmnt",
                    new MocaArgument("polcod", polCod),
                    new MocaArgument("polvar", polVar),
                    new MocaArgument("polval", polVal),
                    new MocaArgument("srtseq", srtSeq),
                    new MocaArgument("wh_id", whId),
                    new MocaArgument("rtstr1", retStr1),
                    new MocaArgument("rtstr2", retStr2),
                    new MocaArgument("rtnum1", retNum1),
                    new MocaArgument("rtnum2", retNum2),
                    new MocaArgument("rtflt1", retFlt1),
                    new MocaArgument("rtflt2", retFlt2),
                    new MocaArgument("cmnt", changeComment)
                    );
            // Evicts both the key for this warehouse and the key with "----" in the warehouse
            // slot; six-part keys built by getSpecificPolicy for this policy are left as they are.
            String key = polCod + "/" + polVar + "/" + polVal + "/" + whId;
            uncachePolicy(key);
            key = polCod + "/" + polVar + "/" + polVal + "/" + "----";
            uncachePolicy(key);
            // Reads the four-part key again so the cache holds the changed values. The result is
            // discarded, and a NotFoundException here is traced and rethrown like a failed change.
            getPolicy(polCod, polVar, polVal, whId);
        }
        catch (MocaException e) {
            moca.trace("Failed to change policy: [polcod = " + polCod + "], [polvar = " + polVar + "], [polval = " + polVal + "], " +
                            "wh_id = " + whId + "].");
            throw e;
        }
    }
}
