/*
 * Finds the loads at an RF device's location in a warehouse, along with the stop, carrier move,
 * trailer, final staging lane and pallet position of each, ordered by pallet load sequence. When
 * more than one row comes back, the first row's lblMany column gets a localized label, so the
 * screen can show that several loads are present.
 */
package com.belberen.wmd.rf;

import com.belberen.mcs.MissingArgumentException;
import com.belberen.moca.EditableResults;
import com.belberen.moca.MocaContext;
import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.SimpleResults;
import com.belberen.moca.util.MocaUtils;

import java.util.HashMap;
import java.util.Map;

public class GetRfNextDepositLoadForTrailer {

    private final MocaContext _moca;

    public GetRfNextDepositLoadForTrailer() {
        _moca = MocaUtils.currentContext();

    }

    public MocaResults execGetRfNextDepositLoadForTrailer(String wh_id, String devcod)
            throws MocaException {

        String cmdStr = null;
        MocaResults rs = new SimpleResults();
        MocaResults rsMany = new SimpleResults();
        // Fallback label, kept when the localized text lookup fails.
        String mlsMany = "*Many*";

        // Both arguments are required; null and whitespace-only values are rejected before any
        // query.
        if (wh_id == null || wh_id.trim().length() == 0)
            throw new MissingArgumentException("wh_id");

        if (devcod == null || devcod.trim().length() == 0)
            throw new MissingArgumentException("devcod");

        try {
            // The device code is matched against invlod.stoloc, so the device acts as the location
            // holding the loads. Stop, carrier move and trailer are outer-joined, so loads not yet
            // assigned still appear with those columns null. The pckmov subquery keeps only the
            // highest-seqnum move of each combination and returns its location as stgln. lblMany
            // starts empty on every row.
            cmdStr =
                    "[select distinct invsub.lodnum, "
                            + "        stop.stop_id, "
                            + "        car_move.car_move_id, "
                            + "        car_move.trlr_id, "
                            + "        car_move.carcod, "
                            + "        trlr.trlr_num, "
                            + "        trlr.yard_loc, "
                            + "        trlr.stoloc, "
                            + "        pckmov.stoloc stgln, "
                            + "        pckwrk_view.pallet_pos, "
                            + "        pckwrk_view.pallet_load_seq, "
                            + "        '' lblMany "
                            + "   from shipment "
                            + "   join shipment_line "
                            + "     on shipment.ship_id = shipment_line.ship_id "
                            + "   join invdtl "
                            + "     on shipment_line.ship_line_id = invdtl.ship_line_id "
                            + "   join invsub "
                            + "     on invdtl.subnum = invsub.subnum "
                            + "   join invlod  "
                            + "     on invsub.lodnum = invlod.lodnum "
                            + "  join pckwrk_view   "
                            + "     on pckwrk_view.wrkref = invdtl.wrkref "
                            + "   join pckmov   "
                            + "    on pckmov.cmbcod = pckwrk_view.cmbcod "
                            + "    and pckmov.seqnum = (select max(pm.seqnum) "
                            + "                           from pckmov pm "
                            + "                          where pm.cmbcod = pckmov.cmbcod) "
                            + "   left outer join stop "
                            + "     on shipment.stop_id = stop.stop_id "
                            + "   left outer join car_move "
                            + "     on stop.car_move_id = car_move.car_move_id "
                            + "   left outer join trlr "
                            + "     on car_move.trlr_id = trlr.trlr_id "
                            + "  where invlod.stoloc = @devcod "
                            + "    and invlod.wh_id = @wh_id "
                            + "   order by pckwrk_view.pallet_load_seq ]";

            Map<String, Object> args = new HashMap<String, Object>();
            args.put("devcod", devcod);
            args.put("wh_id", wh_id);
            rs = _moca.executeCommand(cmdStr, args);
        } catch (MocaException e) {
            throw e;
        }

        // With zero or one row, the results are returned as they are and lblMany stays empty.
        if (rs.getRowCount() > 1) {
            try {
                rsMany = _moca.executeCommand("get mls text        "
                        + "where mls_id = 'lblMany'          "
                        + "and locale_id = @@locale_id ");
                rsMany.next();
                // Replaces the fallback only when the lookup succeeds; any MOCA failure is
                // swallowed and "*Many*" is kept.
                mlsMany = rsMany.getString("mls_text");
            } catch (MocaException e) {
                // Just use the default mls text already set above.
            }

            // Rewinds and moves to the first row, so only that row gets the label; the cast
            // requires the command's results to be editable.
            rs.reset();
            rs.next();
            ((EditableResults) rs).setStringValue("lblMany", mlsMany);
        }

        return rs;
    }
}
