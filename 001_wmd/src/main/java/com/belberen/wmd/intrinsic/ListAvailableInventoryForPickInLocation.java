package com.belberen.wmd.intrinsic;

import com.belberen.moca.MocaArgument;
import com.belberen.moca.MocaContext;
import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.util.MocaUtils;
import com.belberen.wmd.intrinsic.CheckPreviousAllocationForAllocation.Pick;

import java.util.HashMap;

/**
 * Builds the pick structure that CheckPreviousAllocationForAllocation checks against: the other
 * open complex-rule picks at a location, each with the load details that
 * "list available inventory for pick in location" offers for it.
 */
public class ListAvailableInventoryForPickInLocation
{
        private final MocaContext _moca;

        public ListAvailableInventoryForPickInLocation()
        {
            _moca = MocaUtils.currentContext();
        }

        /**
         * Maps each open pick's wrkref to a Pick holding its remaining quantity and its details
         * (dtlnum to untqty). Throws NotFoundException when there is no such pick; a pick whose
         * details cannot be listed stays in the map without details.
         */
        public HashMap<String, Pick> getData(String stoloc, String wh_id, String prtnum, String prt_client_id) throws MocaException
        {
                HashMap<String, Pick> pckMap = new HashMap<String, Pick>();
                MocaResults res = _moca.executeSQL(
                        "select pckwrk_view.wrkref, " +
                        "      (pckwrk_view.pckqty - pckwrk_view.appqty) remqty " +
                        "  from pckwrk_view, " +
                        "       alloc_rule_hdr " +
                        " where pckwrk_view.srcloc = :stoloc " +
                        "   and pckwrk_view.wh_id  = :wh_id " +
                        "   and pckwrk_view.prtnum = :prtnum " +
                        "   and pckwrk_view.prt_client_id = :prt_client_id " +
                        "   and pckwrk_view.pckqty > pckwrk_view.appqty " +
                        "   and pckwrk_view.pcksts <> 'C' " +
                        "   and pckwrk_view.rule_nam = alloc_rule_hdr.rule_nam " +
                        "   and pckwrk_view.wh_id = alloc_rule_hdr.wh_id " +
                        "   and alloc_rule_hdr.cplx_flg = 1 ",
                        new MocaArgument("stoloc", stoloc),
                        new MocaArgument("wh_id", wh_id),
                        new MocaArgument("prtnum", prtnum),
                        new MocaArgument("prt_client_id", prt_client_id));
                while (res.next())
                {
                        Pick pick = new Pick(res.getInt("remqty"));
                        pckMap.put(res.getString("wrkref"), pick);
                        try
                        {
                                MocaResults dtlRes = _moca.executeCommand(
                                        "list available inventory for pick in location " +
                                        "   where wrkref = @wrkref " +
                                        "      and wh_id = @wh_id " +
                                        "      and pcklodqty = @pckqty ",
                                        new MocaArgument("wrkref", res.getString("wrkref")),
                                        new MocaArgument("wh_id", wh_id),
                                        new MocaArgument("pckqty", pick.getQtyRqd()));
                                while (dtlRes.next())
                                {
                                        pick.put(dtlRes.getString("dtlnum"), dtlRes.getInt("untqty"));
                                }
                        }
                        catch (MocaException e)
                        {
                                // No inventory available for this pick
                        }
                }
                return pckMap;
        }
}
