/*
 * Returns the inventory mixing rules for a warehouse, narrowed by location, area or building, and
 * keeps each warehouse's rule set in a static map. The inputs are trimmed and nulls become empty
 * strings, and a missing `wh_id` throws. When a location or area is given without its parent, a
 * query fills in the area and building. The warehouse's `WhRules` is then built once and asked for
 * matching rules. The result comes from `MixingRules.prepareResults`, or is an empty
 * `SimpleResults` when nothing matches.
 */
package com.belberen.wmd.intrinsic;

import com.belberen.mcs.MissingArgumentException;
import com.belberen.moca.MocaArgument;
import com.belberen.moca.MocaContext;
import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.MocaServerHook;
import com.belberen.moca.SimpleResults;
import com.belberen.moca.util.MocaUtils;

import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

public class GetInventoryMixingRule implements MocaServerHook {
    /**
     * This map stores the mixing rules of each warehouse, cached by 'wh_id'.
     */
    private static final Map<String, WhRules> _WH_RULES_MAP = 
            Collections.synchronizedMap(new TreeMap<String, WhRules>());
    
    @Override
    public void onRestart(boolean clean) {
        MocaUtils.currentContext().trace("Clearing inventory mixing rules...");
        _WH_RULES_MAP.clear();
    }
    
    public MocaResults execGetInventoryMixingRule(
            MocaContext moca,
            String wh_id,
            String stoloc,
            String arecod,
            String bldg_id) 
                     throws MocaException {
        
        String cmd = "";
        MocaResults res = null;
        
        // Trimming means " W1 " and "W1" share one cache entry and one set of query arguments.
        wh_id = (wh_id == null ? "" : wh_id.trim());
        stoloc = (stoloc == null ? "" : stoloc.trim());
        arecod = (arecod == null ? "" : arecod.trim());
        bldg_id = (bldg_id == null ? "" : bldg_id.trim());
        
        if (wh_id.isEmpty()) {
            throw new MissingArgumentException("wh_id");
        }
        
        cmd = "";
        MocaArgument[] args = null;
        
        // Runs only for a location without an area. For example, `stoloc`="L1" and `arecod`=""
        // looks up both area and building from the location, even if a building was passed.
        if (!stoloc.isEmpty() && arecod.isEmpty()) {
            // `%1$d` puts 2003 into both `status` and `errnum`. When the select ends with the
            // caught -1403 status, the return status carries the location value and names `stoloc`
            // as the argument.
            cmd = String.format("[select aremst.arecod, "
                    + "       aremst.bldg_id "
                    + "  from locmst "
                    + "  join aremst "
                    + "    on aremst.arecod = locmst.arecod "
                    + "   and aremst.wh_id = locmst.wh_id "
                    + " where locmst.stoloc = @stoloc "
                    + "   and locmst.wh_id = @wh_id] catch (-1403)|"

                    + "if (@? = -1403)"
                    + "{"
                    + "    set return status "
                    + "       where status = %1$d "
                    + "          and errnum = %1$d "
                    + "          and argval = @stoloc "
                    + "         and lookup_argdsc = 'stoloc'"
                    + "}"
                    + "else"
                    + "{"
                    + "    filter data "
                    + "       where moca_filter_level = 2"
                    + "}", 2003);
            args = new MocaArgument[] { new MocaArgument("stoloc", stoloc),
                                        new MocaArgument("wh_id", wh_id) };
        } else if (! arecod.isEmpty() && bldg_id.isEmpty()) {
            cmd = String.format("[select aremst.arecod, "
                    + "       aremst.bldg_id "
                    + "  from aremst "
                    + " where aremst.arecod = @arecod "
                    + "   and aremst.wh_id = @wh_id] catch (-1403)|"
                    
                    + "if (@? = -1403)"
                    + "{"
                    + "    set return status "
                    + "       where status = %1$d "
                    + "          and errnum = %1$d "
                    + "          and argval = @arecod "
                    + "         and lookup_argdsc = 'arecod'"
                    + "}"
                    + "else"
                    + "{"
                    + "    filter data "
                    + "       where moca_filter_level = 2"
                    + "}", 2003);
            args = new MocaArgument[] { new MocaArgument("arecod", arecod),
                                        new MocaArgument("wh_id", wh_id) };
        }
        
        // With neither branch taken the command stays empty and the caller's `arecod` and
        // `bldg_id` are used unchanged, for example when both are supplied.
        if (!cmd.isEmpty()) {
            res = moca.executeCommand(cmd, args);
            res.next();
            
            // The looked-up values overwrite the inputs before the rules are searched.
            arecod = res.getString("arecod");
            bldg_id = res.getString("bldg_id");
        }
        
        // The warehouse's rules are built from the database on first use and then served from the
        // map until restart.
        WhRules whRules = _WH_RULES_MAP.get(wh_id);
        if (whRules == null) {
            whRules = new WhRules(moca, wh_id);
            _WH_RULES_MAP.put(wh_id, whRules);
        }
        
        MixingRules mixingRules = whRules.findMixingRules(arecod, bldg_id);
        
        if (mixingRules != null) {
            res = mixingRules.prepareResults();
        } else {
            res = null;
        }
        
        // res is still null only when no rules matched.
        if (res == null) {
            res = new SimpleResults();
        }
        
        return res;
    }
}
