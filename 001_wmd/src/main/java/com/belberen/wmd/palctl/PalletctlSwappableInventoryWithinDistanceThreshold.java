package com.belberen.wmd.palctl;

import java.util.HashMap;
import java.util.Map;

import com.belberen.moca.EditableResults;
import com.belberen.moca.MocaContext;
import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.MocaType;
import com.belberen.moca.NotFoundException;
import com.belberen.moca.SimpleResults;
import com.belberen.moca.exceptions.MissingArgumentException;
import com.belberen.moca.util.MocaUtils;

/**
 * Looks for another pallet position on the same stop and car move whose pending or locked,
 * unassigned work has the same pallet class and orientation as the position above the given one.
 * It returns the candidate whose source slot is closest in travel distance to the given work's
 * source location.
 */
public class PalletctlSwappableInventoryWithinDistanceThreshold  {

    /**
     * Moca Context instance.
     */
    private final MocaContext _moca;
    
    /**
     * Constructor 
     */
    public PalletctlSwappableInventoryWithinDistanceThreshold() {
        // The context is taken once, when the object is built, and every command below runs
        // through it.
        _moca = MocaUtils.currentContext();
    } 

    /**
     * Returns one row with a single pallet_pos column. It throws NotFoundException when no
     * candidate has a known travel distance, or when the shortest distance is above a non-zero
     * dist_thresh. A dist_thresh of 0 means no distance limit.
     */
    public  MocaResults execPalletctlSwappableInventoryWithinDistanceThreshold(
            String wrkref,
            String lodnum,
            String car_move_id,
            int dist_thresh,
            String pallet_pos,
            String wh_id,
            String lms_host_string
            )
        throws MocaException
    {
        // Runs before any command, so no lookup is issued with a blank key. lodnum and dist_thresh
        // are not checked here.
        validateRequiredArguments(wrkref, car_move_id, pallet_pos, wh_id, lms_host_string);
        
        
        
        // prepare the output results to be used as the return value of the 
        // command
        EditableResults retRes = new SimpleResults();
        retRes.addColumn("pallet_pos", MocaType.STRING);
        
        // we will be keeping track of current pallet position and current travel
        // distance to find out the minimum
        String currentPalletPos = null;
        // Only meaningful once currentPalletPos is set; until then the 0 is a placeholder and is
        // never compared.
        int currentTravelDist = 0; 
        
        
        String palletPos = null;
        String trlrSide = null;
        String row = null;
        int height = 0;
        String orientation = null;
        
        try {
            // get the trailer side, row, height and orientation from 
            // palletctl_pallet_pos_component table
            MocaResults rs = null;
            Map<String, Object> args = new HashMap<String, Object>();
            args.put("pallet_pos", pallet_pos);
            rs = _moca.executeCommand(
                "get palletctl pallet position components " +
                "  where pallet_pos = @pallet_pos", args);
            
            // Only the first row is read.
            rs.next();
            trlrSide = rs.getString("trlr_side");
            row = rs.getString("row");
            height = rs.getInt("height");
            orientation = rs.getString("orientation");
            
            // new height can be current height + 1 since we want to see if 
            // there's an inventory in next level (we assume one pallet is only
            // one level)
            height = height + 1;

            // construct a new pallet_pos using 
            rs = null;
            // From here on, height holds the level above the given position. The pallet class
            // lookup further down also uses this incremented height, not the original one.
            args = new HashMap<String, Object>();
            args.put("trlr_side", trlrSide);
            args.put("row", row);
            args.put("height", String.valueOf(height));
            args.put("orientation", orientation);
            rs = _moca.executeCommand(
                "get palletctl pallet position string " +
                "  where trlr_side = @trlr_side" +
                "    and row = @row" +
                "    and height = @height" +
                "    and orientation = @orientation", args);
            
            rs.next();
            palletPos = rs.getString("pallet_pos");
            
            // check if the trailer position above the present trailer pos 
            // is empty 
            rs = null;
            args = new HashMap<String, Object>();
            args.put("pallet_pos", palletPos);
            args.put("car_move_id", car_move_id);
            // No rows are read from this query. It matters only through whether it throws, and the
            // catch below traces and rethrows that.
            rs = _moca.executeCommand(
                "[select 1" +
                "    from pckwrk_view," +   
                "         wrkque," +  
                "         shipment_line," +     
                "         shipment," +   
                "         stop" +  
                "   where pckwrk_view.ship_line_id = shipment_line.ship_line_id" +     
                "     and shipment_line.ship_id = shipment.ship_id" +   
                "     and shipment.stop_id = stop.stop_id" + 
                "     and pckwrk_view.pallet_pos = @pallet_pos " + 
                "    and stop.car_move_id  = @car_move_id" +
                "    and (pckwrk_view.wrkref    = wrkque.wrkref  " +  
                "     or   pckwrk_view.list_id   = wrkque.list_id) " + 
                "    and wrkque.wrksts in ('" + "PEND" + 
                "', '" + "LOCK" + "') " +
                " ]", args);
                 
        } catch (MocaException e) {
            // palletPos is still null here if the failure came before the position string lookup,
            // so the trace then shows null.
            _moca.trace("Pallet_pos [" + palletPos + "] not " +
             "available in pckwrk view for car_move_id [" + car_move_id +
             "]");
            throw e;
        }

        // we will keep querying for the previous slot id, stop id .. for use later
        String previousSlotId = null;
        String stopId = null;
        String palletClass = null;

        // The source location of the given work becomes the starting point for every travel
        // distance measured below. Its stop_id limits the candidates.
        try {
            MocaResults rs = null;
            Map<String, Object> args = new HashMap<String, Object>();
            args.put("wrkref", wrkref);
            rs = _moca.executeCommand(
                "[select pckwrk_view.srcloc previous_slot_id, shipment.stop_id" +
                "    from pckwrk_view," +   
                "         shipment_line," +     
                "         shipment," +   
                "         stop" +  
                "   where pckwrk_view.ship_line_id = shipment_line.ship_line_id" +     
                "     and shipment_line.ship_id = shipment.ship_id" +   
                "     and shipment.stop_id = stop.stop_id" + 
                "     and pckwrk_view.wrkref = @wrkref]", args);
            
            rs.next();
            previousSlotId = rs.getString("previous_slot_id");
            stopId = rs.getString("stop_id");
        } catch (MocaException e) {
            throw e;
        }

        try {
            // get the pallet class of the current pallet
            MocaResults rs = null;
            Map<String, Object> args = new HashMap<String, Object>();
            args.put("car_move_id", car_move_id);
            args.put("orientation", orientation);
            args.put("height", String.valueOf(height));
            // Plain concatenation with no separator, so trailer side and row must already be in
            // the form stored in pallet_pos_pctl.
            args.put("pallet_pos_pctl", trlrSide + row);
            args.put("wh_id", wh_id);
            // The nested max(trlr_plan_id) picks the newest plan for the car move's trailer, and
            // rownum < 2 keeps at most one row. If several rows match, which pallet class is used
            // depends on the row order the database returns.
            rs = _moca.executeCommand(
                "[select trlr_plan.pallet_class" +
                "    from trlr_plan" +
                "   where trlr_plan.trlr_plan_id = " +
                "        (select max(tp.trlr_plan_id) trlr_plan_id" + 
                "           from trlr_plan tp," +
                "                car_move cm " +
                "          where cm.car_move_id = @car_move_id " +
                "            and tp.car_move_id = cm.car_move_id " +
                "            and tp.trlr_id = cm.trlr_id)"+
                "    and trlr_plan.orientation_pctl    = @orientation" +
                "    and trlr_plan.pallet_num_pctl     = @height" +
                "    and trlr_plan.pallet_pos_pctl     = @pallet_pos_pctl" +
                "    and trlr_plan.wh_id               = @wh_id" +
                "    and rownum < 2 ]", args);
                 
            rs.next();
            palletClass = rs.getString("pallet_class");
            
        } catch (MocaException e) {
            throw e;
        }
        
        // issue a query that selects pallet positions that are compatible with
        // current pallet.
        try {
            // select the distinct pallet pos
            MocaResults rs = null;
            Map<String, Object> args = new HashMap<String, Object>();
            args.put("stop_id", stopId);
            args.put("car_move_id", car_move_id);
            args.put("pallet_class", palletClass);
            args.put("orientation", orientation);
            args.put("wrkref", wrkref);
            args.put("pallet_pos", pallet_pos);
            // Candidates exclude the given wrkref and any work already assigned to a user, and use
            // the same newest-plan rule as the pallet class lookup. Because distinct covers both
            // pallet_pos and source slot, one position can come back several times, once for each
            // slot, and each slot is measured.
            rs = _moca.executeCommand(
                "[select distinct pckwrk_view.pallet_pos, wrkque.srcloc current_slot_id" + 
                "    from wrkque," +  
                "         pckwrk_view," +  
                "         shipment_line," +   
                "         shipment," + 
                "         stop," + 
                "         trlr_plan," + 
                "         palletctl_pallet_pos_component ppc" + 
                "   where wrkque.wrksts in ('" + "PEND" + 
                    "', '" + "LOCK" + "')" +
                "     and (wrkque.wrkref = pckwrk_view.wrkref " +
                "      or  wrkque.list_id = pckwrk_view.list_id)" + 
                "     and wrkque.asg_usr_id is null" +
                "     and pckwrk_view.ship_line_id = shipment_line.ship_line_id" +  
                "     and shipment_line.ship_id = shipment.ship_id" +   
                "     and shipment.stop_id = stop.stop_id" +  
                "     and stop.car_move_id = trlr_plan.car_move_id" + 
                "     and ppc.pallet_pos = pckwrk_view.pallet_pos" + 
                "     and trlr_plan.pallet_pos_pctl = ppc.trlr_side || ppc.row" + 
                "     and trlr_plan.pallet_num_pctl = ppc.height" + 
                "     and trlr_plan.orientation_pctl = ppc.orientation" + 
                "     and stop.stop_id = @stop_id " +
                "    and stop.car_move_id = @car_move_id " +
                "    and trlr_plan.pallet_class = @pallet_class" +
                "    and trlr_plan.orientation_pctl = @orientation" + 
                "    and pckwrk_view.wrkref <> @wrkref" +
                "    and pckwrk_view.pallet_pos <> @pallet_pos" +
                "    and trlr_plan.trlr_plan_id = " +
                "        (select max(tp.trlr_plan_id) trlr_plan_id " +
                "           from trlr_plan tp, " +
                "                car_move cm " +
                "          where cm.car_move_id = @car_move_id " +
                "            and tp.car_move_id = cm.car_move_id " +
                "            and tp.trlr_id = cm.trlr_id )]", args);
 
            // The comparison is strict, so on equal distances the row seen first wins.
            while (rs.next()) {
                // for each pallet position, find the one that has the
                // minimum travel distance compared to the given travel
                // distance and travel distance of other pallets so far.
                palletPos = rs.getString("pallet_pos");
                
                String currentSlotId = rs.getString("current_slot_id");
                
                // Issue a query to get discrete distance (travel distance) given current slot and previous slot id.
                try {
                    Map<String, Object> remoteArgs = new HashMap<String, Object>();
                    remoteArgs.put("lms_host_string", lms_host_string);
                    remoteArgs.put("previous_slot_id", previousSlotId);
                    remoteArgs.put("current_slot_id", currentSlotId);
                    remoteArgs.put("wh_id", wh_id);
                    // Runs on the host named by lms_host_string. maxWalkDistance is sent as
                    // Integer.MAX_VALUE so that walking length is not capped.
                    MocaResults distanceRes = _moca.executeCommand(
                        "remote(@lms_host_string) " +
                        "{ " +
                        "   calculate discrete distance " +
                        "       where previous_slot_id  = @previous_slot_id" +
                        "         and current_slot_id   = @current_slot_id" + 
                        "         and machineid         = 'DUMMY'" +
                        "         and wh_id             = @wh_id " +
                        "         and park_point        = 0 " +
                        "         and onewaytravel      = 0 " +
                        "         and minWalkDistance   = 0 " +
                        "         and maxWalkDistance   = " + Integer.MAX_VALUE +
                        "         and walkalongconstant = 1 " +
                        "         and ldconstvelocity   = 1 " +
                        "         and ldacceldecel      = 0 " +
                        "}", remoteArgs);
                    
                    distanceRes.next();
                    int travelDist = distanceRes.getInt("travel_distance");
                    
                    // handle the current set first
                    if (currentPalletPos == null) {
                        // The first candidate with a known distance seeds the minimum. The check
                        // that follows is then false for that candidate, because its distance
                        // equals the minimum.
                        currentTravelDist = travelDist;
                        currentPalletPos = palletPos;
                    }
                    // compare the remaining pallets in the list
                    // to the current set
                    if (currentPalletPos != null &&
                        travelDist < currentTravelDist) {
                        currentTravelDist = travelDist;
                        currentPalletPos = palletPos;                                  
                    }
                } catch (MocaException e2) {
                    // No travel distance was found for the particular query
                    // Ignore if this error occurs.
                }
                                
            }
            
            // check if the minimum distance is exceeding the curren threshold.
            // If so, raise an exception.
            // If the distance threshold is zero, it means that there is no constraint
            // on distance threshold.
            if (currentPalletPos == null || 
               (currentTravelDist > dist_thresh && dist_thresh != 0)) { 
                // Also reached when every distance lookup failed. For example, with dist_thresh 50
                // a best distance of 60 is rejected, while 50 is accepted.
                throw new NotFoundException();            
            }
            
            // Always exactly one row, holding the closest position.
            retRes.addRow();
            retRes.setStringValue("pallet_pos", currentPalletPos);                   
           return retRes;

       } catch (MocaException e) {
           throw e; 
        }     
    } 

    
   /**
     * <I>validateRequiredArguments</I> Function
     * <p>
     * We will validate that all the function arguments 
     * are not null or blank. Otherwise, we will raise an exception
     * @param wrkref The pckwrk
     * @param car_move_id The car move id
     * @param pallet_pos The pallet position
     * @param wh_id Warehouse id
     * @param lms_host_string LMS host string description
     * @throws MissingArgumentException If any one of the arguments is null or blank.
     */
    private void validateRequiredArguments (String wrkref,
                                             String car_move_id,
                                             String pallet_pos,
                                             String wh_id,
                                             String lms_host_string)
    throws MissingArgumentException {
        // Checked in this order, so only the first missing name is reported. Because of trim, a
        // value that is only whitespace counts as missing.
        if (wrkref == null || wrkref.trim().isEmpty()) {
            throw new MissingArgumentException("wrkref");
        }
        if (car_move_id == null || car_move_id.trim().isEmpty()) {
            throw new MissingArgumentException("car_move_id");
        }
        if (pallet_pos == null || pallet_pos.trim().isEmpty()) {
            throw new MissingArgumentException("pallet_pos");
        }
        if (wh_id == null || wh_id.trim().isEmpty()) {
            throw new MissingArgumentException("wh_id");
        }   
        if (lms_host_string == null || lms_host_string.trim().isEmpty()) {
            throw new MissingArgumentException("lms_host_string");
        }
        return;
    }
}
