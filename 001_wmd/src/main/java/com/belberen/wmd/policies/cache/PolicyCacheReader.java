/*
 * Turns a slash-separated cache key into a list policies MOCA command and builds a Policy from the
 * first row returned. readValue checks the key and splits it into four parts
 * (polcod/polvar/polval/wh_id) or six parts (adding a column name and value). It then picks
 * listPolicy or listSpecificPolicy to match and hands the results to loadResults. Command failures
 * are traced with the key and rethrown, and empty results give null.
 */
package com.belberen.wmd.policies.cache;

import com.belberen.mcs.Policy;
import com.belberen.moca.MocaArgument;
import com.belberen.moca.MocaContext;
import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.NotFoundException;
import com.belberen.moca.exceptions.InvalidArgumentException;
import com.belberen.moca.util.MocaUtils;

import org.apache.log4j.Logger;

/**
 * Reads policy entries from the database so they can be held
 * in the MOCA server level cache
 * 
 */
public class PolicyCacheReader {

    /**
     * Called by PolicyUtils on a cache miss. The key must be non-empty and split into exactly four
     * or six slash-separated parts; otherwise InvalidArgumentException is thrown.
     */
    public Policy readValue(String key) throws MocaException {
        if (key == null || key.isEmpty()) {
            throw new InvalidArgumentException("Invalid argument passed in! Cannot " + "load policy entry for null or empty key.");
        }
        /**
         * Split key into substrings using / delimiter
         */
        String [] splitKey = key.split("/");
        // String.split drops trailing empty strings, so a key that ends in a slash, such as
        // A/B/C/W/col/ with an empty value, splits into five parts and is rejected.
        if (splitKey.length != 4 && splitKey.length != 6) {
            throw new InvalidArgumentException("Invalid Argument!Expected the "
                    + "following key format: polcod/polvar/polval/wh_id. Got: "
                    + key + ".");
        }
        String polCod = splitKey[0];
        String polVar = splitKey[1];
        String polVal = splitKey[2];
        String whId   = splitKey[3];
        
        
        /**
         * Retrieve MOCA context and execute command "list policies."
         * Catch MocaExceptions, trace them and re-throw them
         */
        MocaContext moca = MocaUtils.currentContext();
        MocaResults rs = null;
        try {
            if (splitKey.length == 6) {
                String colnam = splitKey[4];
                // The value comes out of the key as a String whatever type the caller first
                // passed, so the query compares against its text form.
                Object value = (Object) splitKey[5];
                rs = listSpecificPolicy(moca, polCod, polVar, polVal, whId, colnam, value);
            } else {
                rs = listPolicy(moca, polCod, polVar, polVal, whId);
            }
            // polCod and polVar for the Policy come from the key, while polval is taken from the
            // returned row.
            return loadResults(rs, moca,polCod, polVar, key);
        }//try
        catch (NotFoundException e) {
            // NotFoundException is traced on its own and rethrown unchanged, which lets
            // PolicyUtils catch it by type and trigger auto-creation.
            moca.trace("Policy configuration NOT FOUND for key combination ["
                    + key + "]. ERROR: " + e.getErrorCode() + " - "
                    + e.getMessage() + ".");
            throw e;
        }//catch
        catch (MocaException e) {
            moca.trace("Failed to retrieve policy configuration for key "
                    + "combination [" + key + "] due to unexpected "
                    + "MocaException. ERROR: " + e.getErrorCode() + " - "
                    + e.getMessage() + ".");
            throw e;
        }//catch
    }//readValue
    
    /**
     * Reads only the first row and ignores any rows after it; returns null when the results are
     * empty.
     */
    private Policy loadResults(MocaResults rs, MocaContext moca, String polCod, String polVar, String key) {
        if (rs.next()) {
            // Defaults for null columns are empty strings, integer zero and 0.0, so the Policy
            // never carries nulls in its return values.
            String rtStr1 = "";
            String rtStr2 = "";
            
            int rtNum1 = 0;
            int rtNum2 = 0;
            
            double rtFlt1 = 0.0;
            double rtFlt2 = 0.0;

            // retrieve column values from result set and cast their respective types
            String rsPolVal        = rs.getString("polval");
            int    rsSrtSeq        = rs.getInt(   "srtseq");
            
            if (!rs.isNull("rtstr1")) rtStr1 = rs.getString("rtstr1");
            if (!rs.isNull("rtstr2")) rtStr2 = rs.getString("rtstr2");
            if (!rs.isNull("rtnum1")) rtNum1 = rs.getInt(   "rtnum1");
            if (!rs.isNull("rtnum2")) rtNum2 = rs.getInt(   "rtnum2");
            if (!rs.isNull("rtflt1")) rtFlt1 = rs.getDouble("rtflt1");
            if (!rs.isNull("rtflt2")) rtFlt2 = rs.getDouble("rtflt2");
            
            // Logged and traced on each database load; cache hits in PolicyUtils never reach this
            // point.
            log.info("Cached Policy Configuration: " + key);
            moca.trace("Policy Configuration [" + key + "] has been " +
            		   "CACHED at the MOCA server level.");
            
            return new Policy(polCod, polVar, rsPolVal, rsSrtSeq, rtStr1, rtStr2, rtNum1, rtNum2, rtFlt1, rtFlt2);
            
        } else {
            return null;
        }
    }
    
    /**
     * Exact match on all four key parts, with every value bound as a command argument.
     */
    private MocaResults listPolicy(MocaContext moca, String polCod, String polVar, String polVal, String whId)
            throws MocaException {
        return moca.executeCommand("list policies "
                + " where polcod = @polcod "
                + "  and polvar = @polvar "
                + "  and polval = @polval "
                + "  and wh_id  = @wh_id",
                new MocaArgument("polcod", polCod),
                new MocaArgument("polvar", polVar),
                new MocaArgument("polval", polVal),
                new MocaArgument("wh_id", whId)
               );
    }
    
    /**
     * polcod, polvar, polval, wh_id and value are bound as arguments, but the column name is
     * concatenated into the command text.
     */
    private MocaResults listSpecificPolicy(MocaContext moca, String polCod, String polVar, String polVal, String whId, String colnam, Object value)
            throws MocaException {
        // The column name is placed in the command text, so only plain identifiers are accepted
        if (!colnam.matches("[A-Za-z0-9_.]+")) {
            throw new InvalidArgumentException("Invalid column name: " + colnam);
        }
        // The match ignores case, so IS NULL works as well. For example, column rtstr2 with value
        // is null gives the condition rtstr2 is null and binds no value argument.
        if (value.toString().equalsIgnoreCase("is null")) {
            return moca.executeCommand("list policies "
                    + " where polcod = @polcod "
                    + "  and polvar = @polvar "
                    + "  and polval = @polval "
                    + "  and wh_id  = @wh_id "
                    + "  and " + colnam + " is null",
                    new MocaArgument("polcod", polCod),
                    new MocaArgument("polvar", polVar),
                    new MocaArgument("polval", polVal),
                    new MocaArgument("wh_id", whId)
                   );
        } else if (value.toString().equalsIgnoreCase("is not null")) {
            // Same query with an is not null test, again with no value argument.
            return moca.executeCommand("list policies "
                    + " where polcod = @polcod "
                    + "  and polvar = @polvar "
                    + "  and polval = @polval "
                    + "  and wh_id  = @wh_id "
                    + "  and " + colnam + " is not null",
                    new MocaArgument("polcod", polCod),
                    new MocaArgument("polvar", polVar),
                    new MocaArgument("polval", polVal),
                    new MocaArgument("wh_id", whId)
                   );
        }
        // Any other value is compared for equality through the bound @value argument.
        return moca.executeCommand("list policies "
                + " where polcod = @polcod "
                + "  and polvar = @polvar "
                + "  and polval = @polval "
                + "  and wh_id  = @wh_id "
                + "  and " + colnam + " = @value",
                new MocaArgument("polcod", polCod),
                new MocaArgument("polvar", polVar),
                new MocaArgument("polval", polVal),
                new MocaArgument("wh_id", whId),
                new MocaArgument("value", value)
              );
    }

    /**
     * Used only by loadResults to record each policy read from the database.
     */
    private static final Logger log = Logger.getLogger(PolicyCacheReader.class);
}//PolicyCacheReader
