/*
 * Clears the in-memory caches held by the policy, receiving-policy and order-line creation code,
 * tracing a message first.
 */
package com.belberen.wmd.util;

import com.belberen.moca.MocaContext;
import com.belberen.moca.MocaException;
import com.belberen.moca.util.MocaUtils;
import com.belberen.wmd.intrinsic.CreateOrderLine;
import com.belberen.wmd.policies.PolicyUtils;
import com.belberen.wmd.receiving.ReceivingPolicies;

public class CacheUtils 
{
    /**
    * 
    *
    * 
    * Command(s):
    *  
    *    CacheUtils 
    *  
    *  Parameter(s):
    *
    *
    * CacheUtils
    */
    public static void resetLocalCaches(MocaContext ctx) throws MocaException
    {
        // The trace goes to the current context, not to the ctx argument.
        MocaUtils.currentContext().trace("Resetting all Local caches...");
        PolicyUtils.resetCache();
        ReceivingPolicies.resetCache();
        CreateOrderLine.resetCreateOrderLineCache();

    }

}
