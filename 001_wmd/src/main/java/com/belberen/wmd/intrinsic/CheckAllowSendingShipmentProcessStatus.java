package com.belberen.wmd.intrinsic;

import com.belberen.moca.EditableResults;
import com.belberen.moca.MocaArgument;
import com.belberen.moca.MocaContext;
import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.MocaServerHook;
import com.belberen.moca.MocaType;
import com.belberen.moca.NotFoundException;
import com.belberen.moca.SimpleResults;
import com.belberen.moca.util.MocaUtils;

import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

/**
 * Checks the SHIPPING,MISCELLANEOUS,ALLOW-SEND-SHIPMENT-STATUS policy.
 * If the policy isn't found, assume that shipping status is not allowed
 * to be sent.
 * 
 */
public class CheckAllowSendingShipmentProcessStatus implements MocaServerHook
{
    // Cached policy result per warehouse, cleared on server restart.
    private static Map<String, Boolean> _cache =
        Collections.synchronizedMap(new TreeMap<String, Boolean>());

    /**
     * Clearing the cache here is the only way a changed policy is seen for a warehouse already
     * looked up.
     */
    public void onRestart(boolean clean) 
    {       
       _cache.clear();
       
    }
    /**
 * 
 * External entry point for 'check allow sending shipment process status'.
 * Checks the SHIPPING,MISCELLANEOUS,ALLOW-SEND-SHIPMENT-STATUS policy
 * 
 *  
 *  Parameters: 
 *    String    wh_id 
 * 
 *  Returns:
 *    One row with the Integer column enabled (1 or 0).
 *  
 */
    
    public MocaResults execCheckAllowSendingShipmentProcessStatus
        (String wh_id)
        throws MocaException
    {
        MocaContext _moca = MocaUtils.currentContext();

        EditableResults ret_results = new SimpleResults();
        // Only a policy row with rtnum1 = 1 counts. A row with any other rtnum1 is treated as
        // disabled.
        String cmd = " list policies  where polcod = 'SHIPPING'" +
                     "   and polvar = 'MISCELLANEOUS'" +
                     "   and polval = 'ALLOW-SEND-SHIPMENT-STATUS'" +
                     "   and rtnum1 = 1 " +
                     "   and wh_id  = @wh_id";
        // The single row is added before the lookup so it exists on both outcomes.
        ret_results.addColumn("enabled", MocaType.INTEGER);
        ret_results.addRow();
        
        // Both outcomes are cached, so later calls for the same wh_id skip the policy query until
        // onRestart.
        Boolean enabled = _cache.get(wh_id);
        if (enabled == null)  {

            try {
                // Any MocaException other than NotFoundException propagates, and nothing is
                // cached.
                _moca.executeInline(cmd,
                        new MocaArgument[] {
                            new MocaArgument("wh_id", wh_id)
                        });
                // If it didn't throw an exception, it really is.
                enabled = true;
                _cache.put(wh_id, enabled);
                
                _moca.trace("Shipping process status policy is enabled");
            }
            catch (NotFoundException e) {
                // If policy is not there, act as if it is not on.
                enabled = false;
                _cache.put(wh_id, enabled);
                
                _moca.trace("Shipping process status policy is disabled");
            }
            
        }
        
        ret_results.setIntValue("enabled", enabled ? 1 : 0);
        
        
        return ret_results;
    }
}
