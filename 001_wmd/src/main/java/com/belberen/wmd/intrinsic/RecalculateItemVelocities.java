package com.belberen.wmd.intrinsic;

import com.belberen.moca.EditableResults;
import com.belberen.moca.MocaArgument;
import com.belberen.moca.MocaContext;
import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.MocaType;
import com.belberen.moca.NotFoundException;
import com.belberen.moca.SimpleResults;
import com.belberen.moca.components.base.CoreService;
import com.belberen.moca.util.MocaUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Recalculate item velocities utilities service that will indiscriminately set
 * the appropriate velzon on all items within the warehouse.
 */
public class RecalculateItemVelocities {
    /**
     * The moca context
     */
    private MocaContext _moca;

    /**
     * The SQL used to update the PRTMST for all items that exist in the 
     * item_velocity table and whose share of the picked quantity falls
     * within the current velocity level's percentage range.
     */
    private static final String UPDATE_USING_ITEM_VEL_TABLE = 
        "[update prtmst " + 
        "    set velzon = @velzon " + 
        "  where velzon != @velzon " + 
        "    and prtnum || '|' || prt_client_id || '|' || wh_id_tmpl "+ 
        "     in (select itmvel.item_num || '|' || itmvel.client_id || '|' || itmvel.wh_id" + 
        "            from " + 
        "                 (select sum(quantity) total_pck_qty" + 
        "                    from item_velocity," + 
        "                         prtmst" + 
        "                   where prtmst.prtnum = item_velocity.item_num" + 
        "                     and prtmst.prt_client_id = item_velocity.client_id" + 
        "                     and prtmst.wh_id_tmpl = item_velocity.wh_id" + 
        "                     and prtmst.velzon_recalc_flg = 1" + 
        "                     and velocity_type = 'VELZON RECALC'" + 
        "                     and item_velocity.wh_id = @wh_id" + 
        "                     and plan_date >= @date:date"+ 
        "                         @invsts_clause:raw" + 
        "                         @ordtyp_clause:raw) tot," + 
        "                 (select sum(quantity) pckqty," + 
        "                         item_num," + 
        "                         client_id," + 
        "                         wh_id" + 
        "                    from item_velocity," + 
        "                         prtmst" + 
        "                   where prtmst.prtnum = item_velocity.item_num" + 
        "                     and prtmst.prt_client_id = item_velocity.client_id" + 
        "                     and prtmst.wh_id_tmpl = item_velocity.wh_id" + 
        "                     and prtmst.velzon_recalc_flg = 1" + 
        "                     and velocity_type = 'VELZON RECALC'" + 
        "                     and wh_id = @wh_id" + 
        "                     and plan_date >= @date:date"+ 
        "                         @invsts_clause:raw" + 
        "                         @ordtyp_clause:raw" + 
        "                    group by item_num," + 
        "                             client_id," + 
        "                             wh_id) running_total," + 
        "                 (select sum(quantity) pckqty," + 
        "                         item_num," + 
        "                         client_id," + 
        "                         wh_id" + 
        "                    from item_velocity," + 
        "                         prtmst" + 
        "                   where prtmst.prtnum = item_velocity.item_num" + 
        "                     and prtmst.prt_client_id = item_velocity.client_id" + 
        "                     and prtmst.wh_id_tmpl = item_velocity.wh_id" + 
        "                     and prtmst.velzon_recalc_flg = 1" + 
        "                     and velocity_type = 'VELZON RECALC'" + 
        "                     and wh_id = @wh_id" + 
        "                     and plan_date >= @date:date"+ 
        "                         @invsts_clause:raw" + 
        "                         @ordtyp_clause:raw" + 
        "                   group by item_num," + 
        "                            client_id," + 
        "                             wh_id) itmvel" + 
        "           where " +
        "                 running_total.pckqty > itmvel.pckqty" + 
        "              or (running_total.pckqty = itmvel.pckqty" + 
        "                  and running_total.item_num <= itmvel.item_num" + 
        "                  and running_total.client_id <= itmvel.client_id" + 
        "                  and running_total.wh_id <= itmvel.wh_id)" + 
        "           group by itmvel.item_num," + 
        "                    itmvel.client_id," + 
        "                    itmvel.wh_id," + 
        "                    itmvel.pckqty," + 
        "                    total_pck_qty" + 
        "          having (sum(running_total.pckqty)" + 
        "                     / cast(total_pck_qty as float) * 100) " + 
        "                         > nvl(@minpct, 0)" + 
        "             and (sum(running_total.pckqty)" + 
        "                     / cast(total_pck_qty as float) * 100)" + 
        "                         <= nvl(@maxpct, 0))] ";
    
    /**
     * The SQL used to summarize, per current velzon, how many items in the
     * item_velocity table will be moved to the current velocity level. The
     * summary is used to write the daily transactions.
     */
    private static final String SELECT_USING_ITEM_VEL_TABLE_FOR_DLYTRN = 
        "[select nvl(velzon, '**NULL**') from_velzon, " + 
        "        @velzon to_velzon, " + 
        "        count(pm.velzon) velzons_changed, " +
        "        @wh_id wh_id" + 
        "    from prtmst pm, " + 
        "        (select itmvel.item_num," + 
        "                 itmvel.client_id," + 
        "                 itmvel.wh_id" + 
        "                    from " + 
        "                         (select sum(quantity) total_pck_qty" + 
        "                            from item_velocity," + 
        "                                 prtmst" + 
        "                           where prtmst.prtnum = item_velocity.item_num" + 
        "                             and prtmst.prt_client_id = item_velocity.client_id" + 
        "                             and prtmst.wh_id_tmpl = item_velocity.wh_id" + 
        "                             and prtmst.velzon_recalc_flg = 1" + 
        "                             and velocity_type = 'VELZON RECALC'" + 
        "                             and wh_id = @wh_id" + 
        "                             and plan_date >= @date:date"+ 
        "                                 @invsts_clause:raw" + 
        "                                 @ordtyp_clause:raw) tot," + 
        "                         (select sum(quantity) pckqty," + 
        "                                 item_num," + 
        "                                 client_id," + 
        "                                 wh_id" + 
        "                            from item_velocity," + 
        "                                 prtmst" + 
        "                           where prtmst.prtnum = item_velocity.item_num" + 
        "                             and prtmst.prt_client_id = item_velocity.client_id" + 
        "                             and prtmst.wh_id_tmpl = item_velocity.wh_id" + 
        "                             and prtmst.velzon_recalc_flg = 1" + 
        "                             and velocity_type = 'VELZON RECALC'" + 
        "                             and wh_id = @wh_id" + 
        "                             and plan_date >= @date:date"+ 
        "                                 @invsts_clause:raw" + 
        "                                 @ordtyp_clause:raw" + 
        "                            group by item_num," + 
        "                                     client_id," + 
        "                                     wh_id) running_total," + 
        "                         (select sum(quantity) pckqty," + 
        "                                 item_num," + 
        "                                 client_id," + 
        "                                 wh_id" + 
        "                            from item_velocity," + 
        "                                 prtmst" + 
        "                           where prtmst.prtnum = item_velocity.item_num" + 
        "                             and prtmst.prt_client_id = item_velocity.client_id" + 
        "                             and prtmst.wh_id_tmpl = item_velocity.wh_id" + 
        "                             and prtmst.velzon_recalc_flg = 1" + 
        "                             and velocity_type = 'VELZON RECALC'" + 
        "                             and wh_id = @wh_id" + 
        "                             and plan_date >= @date:date"+ 
        "                                 @invsts_clause:raw" + 
        "                                 @ordtyp_clause:raw" + 
        "                           group by item_num," + 
        "                                    client_id," + 
        "                                     wh_id) itmvel" + 
        "                   where " +
        "                         running_total.pckqty > itmvel.pckqty" + 
        "                      or (running_total.pckqty = itmvel.pckqty" + 
        "                          and running_total.item_num <= itmvel.item_num" + 
        "                          and running_total.client_id <= itmvel.client_id" + 
        "                          and running_total.wh_id <= itmvel.wh_id)" + 
        "                   group by itmvel.item_num," + 
        "                            itmvel.client_id," + 
        "                            itmvel.wh_id," + 
        "                            itmvel.pckqty," + 
        "                            total_pck_qty" + 
        "                  having (sum(running_total.pckqty)" + 
        "                             / cast(total_pck_qty as float) * 100) " + 
        "                                 > nvl(@minpct, 0)" + 
        "                     and (sum(running_total.pckqty)" + 
        "                             / cast(total_pck_qty as float) * 100)" + 
        "                                 <= nvl(@maxpct, 0)" + 
        "         ) item_velocity" + 
        "   where pm.prtnum = item_velocity.item_num" + 
        "     and pm.prt_client_id  = item_velocity.client_id" + 
        "     and pm.wh_id_tmpl = item_velocity.wh_id" + 
        "     and pm.velzon != @velzon" +
        "   group by velzon] ";
    
    /**
     * The SQL used to update the PRTMST for all items that don't have any
     * pick velocity data within the period in the item_velocity table.
     */
    private static final String UPDATE_WITHOUT_ITEM_VEL_TABLE = 
        "[update prtmst " + 
        "    set velzon = @velzon " + 
        "  where velzon_recalc_flg = 1 " + 
        "    and velzon != @velzon" + 
        "     and wh_id_tmpl= @wh_id" + 
        "     and not exists (select 1 " + 
        "                      from item_velocity" + 
        "                      where velocity_type = 'VELZON RECALC' " + 
        "                       and wh_id = wh_id_tmpl" + 
        "                        and client_id = prt_client_id" + 
        "                        and item_num = prtnum" + 
        "                        and plan_date >= @date:date" + 
        "                            @ordtyp_clause:raw" + 
        "                            @invsts_clause:raw)]";
    
    /**
     * The SQL used to summarize, per current velzon, how many items without
     * any pick velocity data within the period will be changed. The summary
     * is used to write the daily transactions.
     */
    private static final String SELECT_WITHOUT_ITEM_VEL_TABLE_FOR_DLYTRN = 
         " [select nvl(velzon, '**NULL**') from_velzon, " + 
         "         @velzon to_velzon, " + 
         "         count(velzon) velzons_changed, " + 
         "         @wh_id wh_id" + 
         "     from prtmst" + 
         "    where velzon_recalc_flg = 1 " + 
         "     and velzon != @velzon" + 
         "      and wh_id_tmpl = @wh_id" + 
         "      and not exists (select 1 " + 
         "                       from item_velocity" + 
         "                       where velocity_type = 'VELZON RECALC' " + 
         "                        and wh_id = wh_id_tmpl" + 
         "                         and client_id = prt_client_id" + 
         "                         and item_num = prtnum" + 
         "                         and plan_date >= @date:date" + 
         "                             @ordtyp_clause:raw" + 
         "                             @invsts_clause:raw)" + 
         "   group by velzon] ";
    
    /**
     * Constructor
     * @param moca The moca context
     */
    public RecalculateItemVelocities(MocaContext moca) {
        _moca = moca;
    }
    
    /**
     * Recalculate the velzon of the items for the given warehouse, or for all
     * warehouses when no warehouse is given.
     * @param whId The warehouse to process; null or empty for all warehouses
     * @return The summarized velzon changes written as daily transactions
     * @throws MocaException
     */
    public MocaResults execRecalculateItemVelocities(String whId) throws MocaException {
        _moca.trace("Executing Recalculate Item Velocity...");
        MocaResults whIds = null;
        // An empty string is treated like null, and every warehouse is processed.
        if (whId != null && !whId.isEmpty()) {
            whIds = _moca.executeCommand(
                    "list warehouses " + 
                    "    where wh_id = @wh_id", 
                    new MocaArgument("wh_id", whId));
        }
        else {
            whIds = _moca.executeCommand("list warehouses");
        }
        
        // Create our final result set
        EditableResults finalResults = new SimpleResults();
        
        // Loop through the set of warehouses
        while (whIds.next()) {
            
            // Every query below is scoped to this warehouse through wh_id in argMap.
            String curWhId = whIds.getString("wh_id");
            
            _moca.trace("Loading Policies for wh_id: " + curWhId);
            MocaResults period = null;
            MocaResults velLvls = null;
            MocaResults ignoreOrdTypes = null;
            MocaResults ignoreInvStatuses = null;

            _moca.trace("Loading PERIOD policy...");
            try {
                // PERIOD is required. Rethrowing stops the job for this warehouse and for every
                // warehouse not yet processed.
                period = loadPolicies("PERIOD", curWhId);
            } catch (NotFoundException e) {
                _moca.trace("PERIOD policy is required for this job to run...");
                throw e;
            }
            _moca.trace("Loading VELOCITY-LEVEL policies...");
            try {
                // VELOCITY-LEVEL is required in the same way. Without levels there are no bands to
                // assign.
                velLvls = loadPolicies("VELOCITY-LEVEL", curWhId);
            } catch (NotFoundException e) {
                _moca.trace("VELOCITY-LEVEL policy is required for this job to run...");
                throw e;
            }
            
            _moca.trace("Loading IGNORE-ORD-TYPES policies...");
            try {
                // This is optional. It stays null when not found, and createNotInClause then
                // returns an empty clause.
                ignoreOrdTypes = loadPolicies("IGNORE-ORD-TYPES", curWhId);
            } catch (NotFoundException e) {
                _moca.trace("No IGNORE-ORD-TYPES policies found...\n"
                        + "We will not be ignoring any order types.");
            }
            
            _moca.trace("Loading IGNORE-INV-STATUSES policies...");
            try {
                // This is optional in the same way as the order types above.
                ignoreInvStatuses = loadPolicies("IGNORE-INV-STATUSES", curWhId);
            } catch (NotFoundException e) {
                _moca.trace("No IGNORE-INV-STATUSES policies found...\n"
                        + "We will not be ignoring any inventory statuses.");
            }
            
            // Sort the velocity level policies by their max percentage.
            CoreService cs = new CoreService();
            // The loop below takes each level's min from the previous level's max, so the levels
            // must be processed in the order of their bands. A level whose max is lower than the
            // one before it gets an empty band.
            velLvls = cs.sortResultSet(velLvls, "rtflt1");
            
            // Trace out the Velocity levels for better logging.
            _moca.trace("The following Velocity Levels have been set up:");
            // The results are rewound before tracing and again afterwards, because the level loop
            // reads from the first row.
            velLvls.reset();
            while (velLvls.next()) {
                _moca.trace("Velocity: " + velLvls.getString("rtstr1") 
                        + ", Min Percentage: " + velLvls.getDouble("rtflt2")
                        + ", Max Percentage: " + velLvls.getDouble("rtflt1"));
            }
            velLvls.reset();

            // Create our "not-in" strings so we can treat the ordtyp and invsts
            // variables consistently in every query.
            String ignoreOrdTypesClause = createNotInClause(ignoreOrdTypes, 
                    "ordtyp");
            String ignoreInvStsClause = createNotInClause(ignoreInvStatuses, 
                    "invsts");
            
            // To save us from doing this math on every pass we will take our
            // allotted period and subtract it from the sysdate to get a min
            // date. This will be used as a parameter further down.
            Date minDate = calculateMinDate(period);
            
            // Set up our min and max percentages.
            double minPct = 0.0d;
            // With the first level, minPct is 0, so its band starts at 0 percent exclusive. An
            // item only falls in a band if its cumulative share is strictly above the min.
            double maxPct = 0.0d;
            
            // Set up the arg map to be used on every executeCommand
            Map<String, Object> argMap = new HashMap<String, Object>();
            // Initial values only; they are replaced for each level inside the loop.
            argMap.put("minpct", minPct);
            argMap.put("maxpct", maxPct);
            // This one date bounds plan_date in every query for this warehouse.
            argMap.put("date", minDate);
            // These are inserted as raw SQL text, not bound values, so they must either be empty
            // or start with " and ".
            argMap.put("invsts_clause", ignoreInvStsClause);
            argMap.put("ordtyp_clause", ignoreOrdTypesClause);
            argMap.put("wh_id", curWhId);
            
            // One set per warehouse, so counts are never merged across warehouses.
            EditableResults dailyTran = new SimpleResults(); 
            
            _moca.trace("Considering items with pick velocities that fall "
                    + "within the PERIOD");
            // Each level covers the cumulative pick share above minPct and up to maxPct, with
            // items ranked by picked quantity from highest to lowest. With levels A at 80, B at 95
            // and C at 100, A gets the items that make up the first 80 percent of picks, B those
            // from 80 to 95, and C the rest.
            while (velLvls.hasNext()) {
                velLvls.next();

                // The max percentage comes from the current level; the min
                // percentage is the previous level's max.
                maxPct = velLvls.getDouble("rtflt1");
                
                String velzon = velLvls.getString("rtstr1");
                
                _moca.trace("Processing Velocity Level: " + velzon + ", min: " 
                        + minPct + ", max: " + maxPct);
                
                // Add the minpct, maxpct and velzon of this level to the arg map.
                argMap.put("minpct", minPct);
                // The same map is used for the summary and the update, so both see the same band
                // and target velzon.
                argMap.put("maxpct", maxPct);
                argMap.put("velzon", velzon);
                
                MocaResults res; 

                // Attempt to run everything.
                try {
                    // Summarize, do the update and save the results
                    _moca.trace("Summarize items to update...");
                    // The summary must run before the update: both filter on velzon != @velzon, so
                    // once the update has run, the same select would find nothing to count and the
                    // daily transactions would be lost.
                    res = _moca.executeCommand(SELECT_USING_ITEM_VEL_TABLE_FOR_DLYTRN, 
                            argMap);
                    
                    _moca.trace("Perform update...");
                    _moca.executeCommand(UPDATE_USING_ITEM_VEL_TABLE, 
                            argMap);
                    _moca.trace("Save summarized data to write daily tran later...");
                    
                    // Merged per warehouse. Several levels can report the same from/to pair, and
                    // their counts are added together.
                    mergeDailyTranResults(dailyTran, res, curWhId);
                }
                catch (NotFoundException e) {
                    // We are expecting this not found. Let's not be too loud
                    // about it. Just log and continue.
                    _moca.trace("Nothing to update for LVL: " + velzon + "/" + 
                            maxPct);
                }
                
                // The next level's lower bound is this level's upper bound. This runs even when
                // nothing was found, so the bands stay contiguous.
                minPct = maxPct;
            }
            
            // One more cleanup. Items that still have no pick velocity within
            // the period get the last processed velocity level. This is only
            // done if any velocity levels were processed.
            _moca.trace("Now moving on to Items without any pick velocity data "
                    + "that falls within the PERIOD.");
            // After the loop, argMap still holds the last level's velzon, so items with no picks
            // in the period get the level with the highest max percentage. Without any levels,
            // @velzon was never set, which is why this step is skipped.
            if (velLvls.getRowCount() > 0) {
                try {
                    _moca.trace("Summarize Items without pick velocities...");
                    // This also has to run before its update, for the same reason as the summary
                    // inside the loop.
                    MocaResults res = (_moca.executeCommand(
                            SELECT_WITHOUT_ITEM_VEL_TABLE_FOR_DLYTRN, argMap));
                    
                    _moca.trace("Perform update on Items without pick velocities...");
                    _moca.executeCommand(UPDATE_WITHOUT_ITEM_VEL_TABLE, argMap);
                    
                    _moca.trace("Save summarized data to write daily tran later...");
                    // Counts from items without picks are added to any row with the same from/to
                    // pair from the level loop.
                    mergeDailyTranResults(dailyTran, res, curWhId);
                }
                catch (NotFoundException e) {
                    // Nothing without pick velocities to update.
                }
            }
            _moca.trace("Write daily transactions...");
            // The merges leave the cursor at the end, so it is rewound before writing.
            dailyTran.reset();
            
            // Each merged from/to pair becomes one daily transaction, with the number of items
            // changed as its quantity.
            while (dailyTran.next()) {
                _moca.executeCommand(
                    " write daily transaction " +     
                    "     where var_nam = 'velzon' " +  
                    "       and fr_value = @from_velzon " +  
                    "       and to_value = @to_velzon " +  
                    "       and trnqty = @trnqty " + 
                    "       and wh_id = @wh_id " +  
                    "       and actcod = 'VELRECALC' ",  
                    new MocaArgument("from_velzon", 
                            dailyTran.getString("from_velzon")),  
                    new MocaArgument("to_velzon", 
                            dailyTran.getString("to_velzon")),  
                    new MocaArgument("trnqty", 
                            dailyTran.getInt("velzons_changed")), 
                    new MocaArgument("wh_id", curWhId));            
            }
            
            // Only copy the results if there is something in there.
            if (dailyTran.getRowCount() > 0) {
                // When finalResults is still empty, the whole result is copied, which also brings
                // the columns. After that, later warehouses only append rows to the same layout.
                if (finalResults.getRowCount() > 0) {
                    MocaUtils.copyRows(finalResults, dailyTran);
                }
                else {
                    MocaUtils.copyResults(finalResults, dailyTran);
                }
            }
        }
        // This is empty when no warehouse changed any velzon.
        return finalResults;
    }
    
    /**
     * Execute the list policies command to gather some information
     * @param polval Policy value to load
     * @param whId Warehouse ID to load policy for.
     * @return The data or the NotFoundException
     * @throws MocaException
     */
    private MocaResults loadPolicies(String polval, String whId) 
        throws MocaException {
        // Returns every matching policy row. When there is none, this raises NotFoundException,
        // which callers use to tell required policies from optional ones.
        return _moca.executeCommand(
                " list policies " + 
                "    where polcod = 'ITEM-VELOCITY'" +
                "       and polvar = 'VELOCITY-RECALC'" +
                "       and polval = @polval" + 
                "       and wh_id = @wh_id ", new MocaArgument("polval", polval),
                new MocaArgument("wh_id", whId));
    }
    
    /**
     * Create our not in clause here. This will basically execute through all
     * of the ignore * policies and add them to a string variable so we can 
     * replicate the clause for each executeCommand.
     * @param pols The ignore policies, may be null
     * @param colNam The item_velocity column the values are checked against
     * @return The clause, or an empty string if there is nothing to ignore
     */
    private String createNotInClause(MocaResults pols, String colNam) {
        _moca.trace("We will ignore the following values for " + colNam + ":");
        // The clause stays empty when there are no policies or only null values, so the :raw
        // placeholders in the queries then add nothing.
        String ignoreClause = "";
        // Loop through each of the ignore policies and add the value to a
        // string buffer.
        if (pols != null && pols.getRowCount() > 0) {
            StringBuffer sb = new StringBuffer();
            while (pols.next()) {
                // Verify that we do not get a null value
                if (!pols.isNull("rtstr1")) {
                    String val = pols.getString("rtstr1");
                    _moca.trace(val + ", ");
                    // Escape quotes since the clause is inserted as raw SQL
                    sb.append('\'').append(val.replace("'", "''")).append("',");
                }
            }
            // Since we store the string buffer instead of the resultset we can
            // still do our business to fix up our not in clause.
            if (sb.length() > 0) {
                // For values A and B on ordtyp, this builds " and (item_velocity.ordtyp not in
                // ('A','B') or item_velocity.ordtyp is null) ". setCharAt turns the trailing comma
                // left by the loop into the closing parenthesis.
                sb.insert(0, " and (item_velocity." + colNam 
                        + " not in (").setCharAt(sb.length() - 1, ')');
                // Without the is null branch, rows with a null column would be dropped, because
                // not in never matches null.
                sb.append(" or item_velocity." + colNam + " is null) ");
                ignoreClause = sb.toString();
            }
        }
        return ignoreClause;
    }
    
    /**
     * Calculate the min date using the sysdate and the number of days in the
     * PERIOD policy.
     * @param period The PERIOD policy
     * @return The sysdate minus the period
     * @throws MocaException
     */
    private Date calculateMinDate(MocaResults period) throws MocaException
    {
        // Only the first PERIOD row is used. rtnum1 is a number of days, and date arithmetic on
        // sysdate counts in days: 30 gives 30 days before now, and 0.5 gives 12 hours before now.
        period.next();
        MocaResults date = _moca.executeSQL(
                " select (sysdate - :period) min_date " + 
                "   from dual",
                new MocaArgument("period", period.getDouble("rtnum1")));
        date.next();
        return date.getDateTime("min_date");
    }
    
    /**
     * Merge daily tran results to correctly sum up any similar velzon changes
     *
     * @param dest the editable moca results merge to
     * @param source results to merge
     * @param whId the warehouse written on new rows
     */
    private void mergeDailyTranResults(EditableResults dest, 
            MocaResults source, String whId) {
        // The first merge into an empty set creates the columns. Later merges add counts to rows
        // with the same from/to pair, so a pair reported twice for a warehouse leads to only one
        // daily transaction.
        if (dest.getRowCount() == 0) {
            // Add necessary columns
            dest.addColumn("from_velzon", MocaType.STRING);
            dest.addColumn("to_velzon", MocaType.STRING);
            dest.addColumn("velzons_changed", MocaType.INTEGER);
            dest.addColumn("wh_id", MocaType.STRING);
            
            // Add a row for each summarized velzon change
            while (source.next()) {
                dest.addRow();
                dest.setStringValue("from_velzon", source.getString("from_velzon"));
                dest.setStringValue("to_velzon", source.getString("to_velzon"));
                dest.setIntValue("velzons_changed", source.getInt("velzons_changed"));
                dest.setStringValue("wh_id", whId);
            }
        }
        else {
            // Start at beginning of both sets
            source.reset();
            
            // Loop through and match up to add data
            while (source.next()) {
                boolean foundMatch = false;
                
                // The destination is rewound for every source row because each source row has to
                // be compared with all existing rows.
                dest.reset();
                while (dest.next()) {
                    String sFromVelzon = source.getString("from_velzon");
                    String sToVelzon = source.getString("to_velzon");
                    
                    String dFromVelzon = dest.getString("from_velzon");
                    String dToVelzon = dest.getString("to_velzon");
                    
                    // Check for nulls before comparing objects
                    if (stringsEqual(sFromVelzon, dFromVelzon) && 
                            stringsEqual(sToVelzon, dToVelzon)) {
                        foundMatch = true;
                        
                        // Add the source count to the matching row
                        dest.setIntValue("velzons_changed", (dest
                            .getInt("velzons_changed") + source
                            .getInt("velzons_changed")));
                    }
                }
                
                // Add new row to destination set if no match updated
                if (!foundMatch) {
                    // A from/to pair not seen before becomes a new row, carrying this warehouse.
                    dest.addRow();
                    dest.setStringValue("from_velzon", source.getString("from_velzon"));
                    dest.setStringValue("to_velzon", source.getString("to_velzon"));
                    dest.setIntValue("velzons_changed", source.getInt("velzons_changed"));
                    dest.setStringValue("wh_id", whId);
                }
            }
        }
    }

    /**
     * Null-safe string comparison.
     * @param s1 first string, may be null
     * @param s2 second string, may be null
     * @return true if both are null or both are equal
     */
    private boolean stringsEqual(String s1, String s2) {
        // Two nulls count as equal; a null and a non-null string do not.
        if (s1 == null) {
            return s2 == null;
        }
        else {
            return s1.equals(s2);
        }
    }
    
}
