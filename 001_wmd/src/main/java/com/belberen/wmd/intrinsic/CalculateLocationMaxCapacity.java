/*
 * Works out a storage location's maximum capacity (maxqvl) from the location's dimensions, the
 * pallet footprint of its inventory and the location's pallet stacking restriction, then writes
 * the result to locmst. execAdjustLocationMaxCapacity is the entry point. It builds an argument
 * map and asks creator for a stacking strategy. It then runs the strategy's check, calculate and
 * update steps in that order. The argument map is shared by every query and is mutated along the
 * way: creator adds area, building, column and inventory id values that later queries read. When
 * no strategy applies, the location is reset to def_maxqvl only if it is empty and no
 * replenishment setting covers it.
 */
package com.belberen.wmd.intrinsic;

import com.belberen.mcs.MissingArgumentException;
import com.belberen.moca.EditableResults;
import com.belberen.moca.MocaArgument;
import com.belberen.moca.MocaContext;
import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.MocaServerHook;
import com.belberen.moca.MocaType;
import com.belberen.moca.NotFoundException;
import com.belberen.moca.SimpleResults;
import com.belberen.wmd.WMDErrors;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Server hook that holds the context used for every command, and a cache that is cleared whenever
 * the server restarts.
 */
public class CalculateLocationMaxCapacity implements MocaServerHook {
    /**
     * Context used for every command and trace call. It is set once by the constructor.
     */
    private MocaContext _moca;
    /**
     * Keyed string cache; onRestart empties it.
     */
    private Map<String, String> _cache = new TreeMap<String,String>();
    
    private static final String SELECT_DIMENSION_WITH_CURRENT_INVENTORY =
            "[select aremst.loccod, " + 
            "       locmst.def_maxqvl, " + 
            "        to_number(locmst.loclen) loclen, " + 
            "        to_number(locmst.locwid) locwid, " + 
            "        to_number(locmst.lochgt) lochgt, " + 
            "        prtftp.pal_stck_hgt, " + 
            "        prtftp.stkmtd, " + 
            "        to_number(pd1.len) pallen, " + 
            "        to_number(pd1.wid) palwid, " + 
            "        to_number(pd1.hgt + " + 
            "                              nvl(asset_typ.asset_hgt, 0.0)) palhgt " + 
            " from inventory_view " + 
            "  join prtftp " + 
            "    on prtftp.wh_id = inventory_view.wh_id " + 
            "   and prtftp.prtnum = inventory_view.prtnum " + 
            "   and prtftp.prt_client_id = inventory_view.prt_client_id " + 
            "   and prtftp.ftpcod = nvl(inventory_view.ftpcod, prtftp.ftpcod) " + 
            "   and decode(inventory_view.ftpcod,null,prtftp.defftp_flg,1) = 1 " + 
            "  join prtftp_dtl pd1 " + 
            "    on pd1.prtnum = prtftp.prtnum " + 
            "   and pd1.prt_client_id = prtftp.prt_client_id " + 
            "   and pd1.wh_id = prtftp.wh_id " + 
            "   and pd1.ftpcod = prtftp.ftpcod " + 
            "   and pd1.pal_flg = 1 " + 
            "  left outer join asset_typ " + 
            "    on asset_typ.asset_typ = inventory_view.asset_typ, " + 
            "       locmst " + 
            "  join aremst " + 
            "    on aremst.arecod = locmst.arecod " + 
            "   and aremst.wh_id = locmst.wh_id " + 
            " where locmst.stoloc = @stoloc " + 
            "   and locmst.wh_id = @wh_id " + 
            "   and @tblcolnam_caluse:raw = @invtid " + 
            " group by aremst.loccod, " + 
            "          locmst.def_maxqvl, " + 
            "          locmst.loclen, " + 
            "          locmst.locwid, " + 
            "          locmst.lochgt, " + 
            "          prtftp.pal_stck_hgt, " + 
            "          prtftp.stkmtd, " + 
            "          prtftp.caslvl, " + 
            "          pd1.len, " + 
            "          pd1.wid, " + 
            "          pd1.untqty, " + 
            "          pd1.hgt, " + 
            "          asset_typ.asset_hgt] ";

    
    private static final String SELECT_DIMENSION_WITH_INVENTORY_FROM_LOCATION = 
            "[select aremst.loccod, " +
            "                                                  locmst.def_maxqvl, " +
            "                                              to_number(nvl(@loclen, locmst.loclen)) loclen, " +
            "                  to_number(nvl(@locwid, locmst.locwid)) locwid, " +
            "                  to_number(nvl(@lochgt, locmst.lochgt)) lochgt, " +
            "                  prtftp.pal_stck_hgt, " +
            "                                            prtftp.stkmtd, " +
            "                                                  to_number(pd1.len) pallen, " +
            "                                      to_number(pd1.wid) palwid, " +
            "                                      to_number(pd1.hgt + " +
            "                                                       nvl(max(asset_typ.asset_hgt), 0.0)) palhgt " +
            "       from invlod " +
            "                     join invsub " +
            "                       on invsub.lodnum = invlod.lodnum " +
            "                              join invdtl " +
            "                                                       on invdtl.subnum = invsub.subnum " +
            "                               join prtftp " +
            "                                                       on prtftp.wh_id = invlod.wh_id " +
            "                                  and prtftp.prtnum = invdtl.prtnum " +
            "                                               and prtftp.prt_client_id = invdtl.prt_client_id " +
            "                  and prtftp.ftpcod = nvl(invdtl.ftpcod, prtftp.ftpcod) " +
            "                       and decode(invdtl.ftpcod,null,prtftp.defftp_flg,1) = 1 " +
            "         join prtftp_dtl pd1 " +
            "                                               on pd1.prtnum = prtftp.prtnum " +
            "                                  and pd1.prt_client_id = prtftp.prt_client_id " +
            "                    and pd1.wh_id = prtftp.wh_id " +
            "                                    and pd1.ftpcod = prtftp.ftpcod " +
            "                                  and pd1.pal_flg = 1 " +
            "                                            left outer join asset_typ " +
            "                                         on asset_typ.asset_typ = invlod.asset_typ " +
            "                     join locmst " +
            "                                               on locmst.stoloc = invlod.stoloc " +
            "                               and locmst.wh_id = invlod.wh_id " +
            "                                join aremst " +
            "                                               on aremst.arecod = locmst.arecod " +
            "                               and aremst.wh_id = locmst.wh_id " +
            "                               where locmst.stoloc = @stoloc " +
            "                                     and locmst.wh_id = @wh_id " +
            "                                     group by aremst.loccod, " +
            "                                               locmst.def_maxqvl, " +
            "                                              locmst.loclen, " +
            "                                                  locmst.locwid, " +
            "                                                  locmst.lochgt, " +
            "                                                  prtftp.pal_stck_hgt, " +
            "                                            prtftp.stkmtd, " +
            "                                                  prtftp.caslvl, " +
            "                                                  pd1.len, " +
            "                                                        pd1.wid, " +
            "                                                        pd1.hgt, " +
            "                                                        pd1.untqty " +
            " ]                                           " ;
    
    private static final String UPDATE_MAX_CAPACITY_OF_LOCATION = 
            "[update locmst " + 
            "    set maxqvl = @maxqvl " + 
            "  where stoloc = @stoloc " + 
            "    and wh_id = @wh_id " + 
            "]";
    

    /**
     * Restores the location's capacity to its configured default def_maxqvl.
     */
    private static final String RESET_MAX_CAPACITY_OF_LOCATION = 
            "[update locmst " + 
            "    set maxqvl = def_maxqvl " + 
            "  where stoloc = @stoloc " + 
            "    and wh_id = @wh_id " + 
            "]";
    
    private static final String CHECK_LOCATION_WITH_ONLY_INVENOTRY_IN =
            "    [select 'x' " + 
            "       from inventory_view, " + 
            "            locmst " + 
            "       where locmst.stoloc = inventory_view.stoloc " +          
            "        and locmst.wh_id  = inventory_view.wh_id " +
            "        and @tblcolnam_caluse:raw != @invtid " + 
            "        and locmst.stoloc = @stoloc " + 
            "        and locmst.wh_id = @wh_id " + 
            "]";
    
    /**
     * Finds a row only when the location has zero current and zero pending quantity.
     */
    private static final String CHECK_EMPTY_LOCATION_WITH_NO_PENDING_IN = 
            "[select 'x' " +
            "from locmst " +
            "  where stoloc = @stoloc " +
            "   and pndqvl = 0 " +
            "   and curqvl = 0 " +
            "   and wh_id = @wh_id " +
            "]";
    
    /**
     * Returns the location's restriction code only for areas whose loccod is P or V and whose
     * sigflg is 1, so other areas yield no row.
     */
    private static final String SELECT_LOCATION_PALLET_STACK_RESTRICTION = 
            "    [select locmst.pal_stck_rst " +
            "       from aremst, " +
            "            locmst " +
            "       where aremst.arecod = locmst.arecod " +
            "        and aremst.wh_id = locmst.wh_id " +
            "        and locmst.stoloc = @stoloc " +
            "        and locmst.wh_id = @wh_id " +
            "        and aremst.loccod in ('P', 'V') " +
            "        and aremst.sigflg = 1 " +
            "]";
    
    /**
     * Reads the stacking method and stack height from the footprint the inventory actually uses.
     */
    private static final String SELECT_FOOTPRINT_PALLET_STACK_RESTRICTION = 
            " [select prtftp.stkmtd, " +
            "        prtftp.pal_stck_hgt " +
            "    from inventory_view, " +
            "        prtftp " +
            "  where prtftp.ftpcod = inventory_view.ftpcod " +
            "     and prtftp.wh_id = inventory_view.wh_id " +
            "     and prtftp.prtnum = inventory_view.prtnum " +
            "     and prtftp.prt_client_id = inventory_view.prt_client_id " +
            "     and @tblcolnam_caluse:raw = @invtid " +
            "    and inventory_view.wh_id = @wh_id]";
    
    /**
     * Looks up the area and building of the location; both feed the mixing rule lookup.
     */
    private static final String SELECT_LOCATION_OF_AREA = 
            "[select aremst.bldg_id,aremst.arecod " +
            "   from locmst left join aremst " +
            "          on locmst.arecod = aremst.arecod " +
            "   and locmst.wh_id = aremst.wh_id " +
            "   where locmst.stoloc = @stoloc " +
            "         and aremst.wh_id = @wh_id]      " +
            " ";
    
    /**
     * Command listing the columns that make up the area's mixing rule; creator reads their
     * column_name values.
     */
    private static final String SELECT_MIXING_RULE =
            " list inventory mixing rules where arecod = @arecod " +
            "        and bldg_id = @bldg_id " +
            "      and wh_id = @wh_id " +
            "        ";
    
    /**
     * Lists the inventory in the location; creator uses only the first row to choose an inventory
     * id when none was passed.
     */
    private static final String SELECT_INVENTORY_OF_LOCATION = 
            "[select lodlvl,lodnum,subnum,dtlnum " + 
            "  from inventory_view iv " + 
            " left join prtmst_view pv " + 
            "   on iv.prtnum = pv.prtnum " + 
            "  and iv.prt_client_id = pv.prt_client_id " + 
            "  and iv.wh_id = pv.wh_id where iv.stoloc = @stoloc " + 
            "  and iv.wh_id = @wh_id]";

    /**
     * Stack levels for the footprint's method, in level order with level 0 excluded. redval is the
     * per-column reduction applied at each level.
     */
    private static final String SELECT_STACK_METHOD = 
            " [select stklvl, redval " + 
            "    from stkmtd " + 
            "   where stkmtd = @stkmtd " + 
            "     and stklvl != 0 " + 
            "   order by stklvl " + 
            "]";
    
    private static final String SELECT_MAX_ASSET_HEIGHT_IN_LOCATION_EXCEPT_CURRENT = 
            "[select max(asset_typ.asset_hgt) max_hgt " +
            "  from inventory_view " +
            "   join locmst " +
            "     on locmst.stoloc = inventory_view.stoloc " +
            "    and locmst.wh_id = inventory_view.wh_id " +
            "   join asset_typ " +
            "     on asset_typ.asset_typ = inventory_view.asset_typ " +
            "  where locmst.stoloc = @stoloc " +
            "    and locmst.wh_id = @wh_id " + 
            "    and @tblcolnam_caluse:raw != @invtid]";
                

    /**
     * Asset height of the current inventory, which is compared with the value from the previous
     * query.
     */
    private static final String SELECT_ASSET_HEIGHT_OF_INVENTORY = 
            "[select asset_typ.asset_hgt " +
            "  from inventory_view " +
            "   join asset_typ " +
            "     on asset_typ.asset_typ = inventory_view.asset_typ " +
            "  where @tblcolnam_caluse:raw = @invtid] ";
    
    /**
     * Finds a row when a replenishment setting covers the location. That happens either through a
     * STORE-ASG-LOC policy range whose part matches a replenishment row for the area, or through a
     * replenishment row for this exact location.
     */
    private static final String CHECK_REPLENISHMENT_CONFIG_LOCATION_FULL = 
            "[select 'x' " + 
            "   from locmst lm1 " + 
            "   join poldat_view pw " + 
            "     on lm1.stoloc between pw.rtstr1 " + 
            "                       and nvl (pw.rtstr2, pw.rtstr1) " + 
            "    and lm1.wh_id = pw.wh_id " + 
            "   join rplcfg rc1 " + 
            "     on lm1.arecod = rc1.arecod " + 
            "    and lm1.wh_id  = rc1.wh_id " + 
            "  where pw.polcod  = 'STORE-ASG-LOC' " + 
            "    and pw.polvar  = 'prtnum' " + 
            "    and pw.polval  = rc1.prt_client_id||'|'||rc1.prtnum " + 
            "    and lm1.stoloc = @stoloc " + 
            "    and pw.wh_id   = @wh_id " + 
            "  UNION " + 
            " select 'x' " + 
            "   from locmst lm " + 
            "   join rplcfg rc " + 
            "     on lm.arecod = rc.arecod " + 
            "    and lm.stoloc = rc.stoloc " + 
            "    and lm.wh_id  = rc.wh_id " + 
            "    and lm.stoloc = @stoloc " + 
            "    and lm.wh_id  = @wh_id " + 
            "]";
    
    /**
     * Outcome of the check step: leave the capacity alone, reset it to the default, recompute it
     * from the current inventory, or recompute it from all inventory in the location.
     */
    enum AdjustAction {
        DO_NOTHING,
        RESET,
        UPDATE,
        UPDATE_BY_LOC
    }
    
    /**
     * Empties the cache on every restart, whatever the value of the clean flag.
     */
    @Override
    public void onRestart(boolean clean) {
        _cache.clear();
    }
    
    /**
     * Only stores the context; no queries run until a method is called.
     */
    public CalculateLocationMaxCapacity(MocaContext moca) {
        _moca = moca;
    }
    
    /**
     * Returns a one-row result with maxqvl only when a capacity was calculated and written. Every
     * skip or reset path returns null, as does an unrecognised load level.
     */
    public MocaResults execAdjustLocationMaxCapacity(String stoloc,
                                                     String invtid,
                                                     String lodlvl,
                                                     String wh_id,
                                                     Integer asgflg)
            throws MocaException {
        _moca.trace("Executing Adjust Location Max Capacity...");
        EditableResults ret_results = new SimpleResults();
        ret_results.addColumn("maxqvl", MocaType.DOUBLE);
        // Location, warehouse and assign flag are mandatory; invtid and lodlvl may be absent and
        // become empty strings.
        if (stoloc == null || stoloc.trim().length() == 0) {
            throw new MissingArgumentException("stoloc");
        }
        if (wh_id == null || wh_id.trim().length() == 0) {
            throw new MissingArgumentException("wh_id");
        }
        if (asgflg == null) {
            throw new MissingArgumentException("asgflg");
        }

        // Trimming after validation means padded input such as " A1 " is matched in the queries as
        // "A1".
        stoloc = stoloc == null ? "" : stoloc.trim();
        invtid = invtid == null ? "" : invtid.trim();
        lodlvl = lodlvl == null ? "" : lodlvl.trim();
        wh_id = wh_id == null ? "" : wh_id.trim();

        Map<String,Object> argsMap = new HashMap<String,Object>();
        argsMap.put("stoloc", stoloc);
        argsMap.put("invtid", invtid);
        argsMap.put("lodlvl", lodlvl);
        argsMap.put("wh_id", wh_id);

        // Maps the load level to the inventory_view column that @invtid is compared against: L
        // gives lodnum, S gives subnum and D gives dtlnum.
        String tblnam = "inventory_view";
        String colnam = "";
        if (lodlvl.equals("L")) {
            colnam = "lodnum";
        } else if (lodlvl.equals("S")) {
            colnam = "subnum";
        } else if (lodlvl.equals("D")) {
            colnam = "dtlnum";
        } else if (lodlvl.isEmpty()) {
            // an empty load level leaves the column name blank
        } else {
            // Any other load level, such as "X", ends the call with no update and a null result.
            return null;
        }
        // With an empty load level the clause becomes "inventory_view."; creator replaces it when
        // it picks inventory from the location.
        argsMap.put("tblcolnam_caluse", tblnam + "." + colnam);

        try {
            // creator can change the map's invtid and tblcolnam_caluse values, so the strategy and
            // every later query see the chosen inventory.
            IPalletStackRestrication stackOperator = creator(argsMap, asgflg);
            if (stackOperator == null) {
                // No stacking restriction applies, so the only possible change is resetting an
                // empty, non-replenished location.
                resetMaxCapacityForLocFull(argsMap, asgflg);
                return null;
            }
            // check runs first because RESET and DO_NOTHING must skip the calculation and the
            // write.
            AdjustAction action = stackOperator.check();
            if (action == AdjustAction.DO_NOTHING) {
                return null;
            } else if (action == AdjustAction.RESET) {
                // The reset writes def_maxqvl and returns null rather than a result row.
                _moca.executeCommand(RESET_MAX_CAPACITY_OF_LOCATION,
                                     argsMap);
                return null;
            } else if (action == AdjustAction.UPDATE_BY_LOC) {
                // Switches calculate to the location-wide dimension query; it has to run before
                // calculate.
                stackOperator.enableCalCulationBasedOnLocation();
            }
            // calculate fills maxCapacity and update writes it; calling update first would store
            // 0.
            stackOperator.calculate();
            stackOperator.update();
            // The returned value equals the value just written to locmst.
            ret_results.addRow();
            ret_results.setValue("maxqvl", stackOperator.getMaxqvl());
        } catch (MocaException ex) {
            throw ex;
        }
        return ret_results;
    }

    /**
     * Resets maxqvl of an empty location with nothing pending, unless the
     * location is covered by a replenishment configuration.
     */
    private void resetMaxCapacityForLocFull(Map<String,Object> argsMap, Integer asgflg) throws MocaException {
        // When the assign flag is 0 nothing is reset. Any other value continues to the checks.
        if (asgflg == 0) {
            return;
        }
        try {
            // A missing row raises NotFoundException, which here means the location holds or
            // expects stock.
            _moca.executeCommand(CHECK_EMPTY_LOCATION_WITH_NO_PENDING_IN,
                                 argsMap);
        } catch (NotFoundException ex) {
            // If there are inventory or pending qty, do nothing.
            return;
        } catch (MocaException e) {
            throw e;
        }
        
        // The reset happens only when the replenishment query finds nothing, so replenishment
        // locations keep their capacity.
        try {
            // If there is any replenishment configuration for the location, do nothing
            _moca.executeCommand(CHECK_REPLENISHMENT_CONFIG_LOCATION_FULL,
                                 argsMap);
        } catch (NotFoundException ex) {
            // No replenishment configuration: reset maxqvl for this location
            _moca.executeCommand(RESET_MAX_CAPACITY_OF_LOCATION,
                                 argsMap);
        } catch (MocaException e) {
            throw e;
        }
        
    }


    /**
     * Checks whether the asset height of the current inventory is larger than
     * the max asset height of the other inventory in the location.
     */
    private boolean checkAssetTypeHeightWithInventory(Map<String,Object> argsMap) throws MocaException {
        // Returns true when the current inventory's asset is taller than every other asset in the
        // location. If either query finds no row, the answer is false.
        _moca.trace("Start check whether current inventory asset height is larger the max asset height in the location.");
        MocaResults results = new SimpleResults();
        double maxAssetHeightInLocation = 0.0D;
        double assetHeightOfInventory = 0.0D;
        try {
            results = _moca.executeCommand(SELECT_ASSET_HEIGHT_OF_INVENTORY,
                                   argsMap);
            results.next();
            assetHeightOfInventory = results.getDouble("asset_hgt");
            results =
                    _moca.executeCommand(SELECT_MAX_ASSET_HEIGHT_IN_LOCATION_EXCEPT_CURRENT,
                                         argsMap);
            results.next();
            maxAssetHeightInLocation = results.getDouble("max_hgt");
            _moca.trace("Max asset height in location : " + 
                        maxAssetHeightInLocation + " Asset height of the inventory : " +
                        assetHeightOfInventory);
            // The comparison is strict, so equal heights give false. For example, 0.3 against a
            // location maximum of 0.3 leads to DO_NOTHING.
            if (assetHeightOfInventory > maxAssetHeightInLocation) {
                return true;
            } else {
                return false;
            }
        } catch (NotFoundException ex) {
            // If there is no inventory, return false
            return false;
        } catch (MocaException e) {
            throw e;
        }
    }

    /**
     * Chooses the action. If the location is empty with nothing pending, an assign flag of 1 gives
     * RESET and any other flag gives UPDATE. If it is not empty and the flag is not 1, the result
     * is DO_NOTHING. With the flag at 1, a lone inventory gives UPDATE, and shared inventory gives
     * UPDATE_BY_LOC only when its asset is the tallest.
     */
    private AdjustAction checkLoacationMaxCapacityAdjustDemand(Map<String,Object> argsMap,
                                                                 boolean inventoryHasInLocation) throws MocaException {
        _moca.trace("Start check which adjust action the system should take.");
        _moca.trace("Start checking whether the location has inventory in or pending in.");
        try {
            _moca.executeCommand(CHECK_EMPTY_LOCATION_WITH_NO_PENDING_IN,
                                 argsMap);
            // Here inventoryHasInLocation comes from the assign flag being 1, not from a query.
            if (inventoryHasInLocation) {
                return AdjustAction.RESET;
            } else {
                return AdjustAction.UPDATE;
            }
        } catch (NotFoundException ex) {
            if (inventoryHasInLocation) {
                _moca.trace("Start checking whether the location only has inventory just moved or allocated.");
                try {
                    // A row here means other inventory shares the location, so the capacity
                    // depends on which asset is tallest.
                    _moca.executeCommand(CHECK_LOCATION_WITH_ONLY_INVENOTRY_IN,
                                         argsMap);
                    // A taller new asset reduces how many pallets fit, so the capacity is
                    // recomputed across all inventory in the location.
                    boolean resetMaxqvl = checkAssetTypeHeightWithInventory(argsMap);
                    if (resetMaxqvl) {
                        return AdjustAction.UPDATE_BY_LOC;
                    }
                    return AdjustAction.DO_NOTHING;
                } catch (NotFoundException ex1) {
                    _moca.trace("Current inventory is the only inventory in location.Start the calculation.");
                    return AdjustAction.UPDATE;
                } catch (MocaException e) {
                    throw e;
                }
            } else {
                // A location with stock or pending quantity, when the assign flag is not 1, keeps
                // its current capacity.
                return AdjustAction.DO_NOTHING;
            }
        } catch (MocaException e) {
            throw e;
        }
    }
    


    /**
     * Capacity from a fixed stack height. Only the first dimension row is used. A pallet larger
     * than the location in any dimension raises an error that the product will not fit.
     */
    private double calculateMaxCapacityByPalletStackHeight(Map<String,Object> argsMap, boolean baseOnLocation) throws MocaException {
        MocaResults results = new SimpleResults();
        if (baseOnLocation) {
            results =
                    _moca.executeCommand(SELECT_DIMENSION_WITH_INVENTORY_FROM_LOCATION,
                                         argsMap);
        } else {
            results =
                    _moca.executeCommand(SELECT_DIMENSION_WITH_CURRENT_INVENTORY,
                                         argsMap);
        }
        // Reads only the first row, so with several footprint rows the first one decides.
        results.next();
        if (results.getDouble("pallen") > results.getDouble("loclen") || 
            results.getDouble("palwid") > results.getDouble("locwid") || 
            results.getDouble("palhgt") > results.getDouble("lochgt")) {
            throw new MocaException(WMDErrors.eINT_PRODUCT_WONT_FIT_IN_LOCATION);//inventory no fit to the loc
        }

        // The number of tiers is the whole number of pallets that fit in the height, capped by the
        // footprint's pal_stck_hgt. Example: location height 200 and pallet height 60 allow 3
        // tiers, and a limit of 2 gives 2.
        int pal_stck_hgt_limit =
            (int)(results.getDouble("lochgt") / results.getDouble("palhgt"));
        if (results.getInt("pal_stck_hgt") < pal_stck_hgt_limit)
            pal_stck_hgt_limit = results.getInt("pal_stck_hgt");

        // Example: a 100 x 50 location with 40 x 40 pallets and 2 tiers holds 2 * 1 * 2 = 4
        // pallets.
        int max_pallets = (int)(results.getDouble("loclen") / results.getDouble("pallen")) *
                          (int)(results.getDouble("locwid") / results.getDouble("palwid")) *
                          pal_stck_hgt_limit;
        double maxqvl = 0.0d;
        // A V location measures capacity as pallet volume; for 60 x 40 x 40 pallets and 4 pallets
        // that is 384000. A P location counts pallets, so 4. Any other code leaves 0.
        if (results.getString("loccod").equals("V")) {
           maxqvl = results.getDouble("palhgt") * results.getDouble("palwid") * results.getDouble("pallen") * max_pallets;
        } else if (results.getString("loccod").equals("P")) {
            maxqvl = max_pallets;        
        }
        // The default also acts as an upper bound. With def_maxqvl 3 and a computed 4, the result
        // is 3.
        if (results.getDouble("def_maxqvl") < maxqvl || maxqvl <= 0) {//non-positive result falls back to the default
            maxqvl = results.getDouble("def_maxqvl");
        }
        return maxqvl;
    }

    /**
     * Capacity from a stacking method. Levels are added one pallet height at a time, and each
     * level holds the tier count minus redval pallets per column. Stacking stops when the next
     * level would exceed the location height or when the reduction uses up a whole tier.
     */
    private double calculateMaxCapacityByPalletStackMethod(Map<String,Object> argsMap, boolean baseOnLocation) throws MocaException {
        MocaResults dimension = new SimpleResults();
        MocaResults stackMethod = new SimpleResults();
        int maxPallet = 0;
        if (baseOnLocation) {
            dimension =
                    _moca.executeCommand(SELECT_DIMENSION_WITH_INVENTORY_FROM_LOCATION,
                                         argsMap);
        } else {
            dimension =
                    _moca.executeCommand(SELECT_DIMENSION_WITH_CURRENT_INVENTORY,
                                         argsMap);
        }
        // Uses the first dimension row; the same fit check as the stack height calculation
        // applies.
        dimension.next();
        if (dimension.getDouble("pallen") > dimension.getDouble("loclen") || 
            dimension.getDouble("palwid") > dimension.getDouble("locwid") || 
            dimension.getDouble("palhgt") > dimension.getDouble("lochgt")) {
            throw new MocaException(
                                    WMDErrors.eINT_PRODUCT_WONT_FIT_IN_LOCATION); // inventory no fit to the loc
        }
        _moca.trace("Location Length: " + dimension.getDouble("loclen"));
        _moca.trace("Location Width: " + dimension.getDouble("locwid"));
        // The floor of length over pallet length times the floor of width over pallet width. For
        // example, 120 x 80 with 40 x 40 pallets gives 3 * 2 = 6.
        int maxPalletsPerTier = (int)(dimension.getDouble("loclen") / dimension.getDouble("pallen")) * (int)(dimension.getDouble("locwid") / dimension.getDouble("palwid"));
        _moca.trace("Pallets Per Tier:" + maxPalletsPerTier);
        
        // Columns count across the width only; in the example above that is 2, so each unit of
        // redval removes 2 pallets from a level.
        int maxColumns = (int)(dimension.getDouble("locwid") / dimension.getDouble("palwid"));
        _moca.trace("maxColumns:" + maxColumns);
        double maxHeight = 0.0d;
        _moca.trace("Pallet Height: " + dimension.getDouble("palhgt"));
        _moca.trace("Location Height: " + dimension.getDouble("lochgt"));
        // The method code comes from the first dimension row. If there are no level rows the loop
        // is skipped and maxPallet stays 0, which falls back to def_maxqvl.
        stackMethod = _moca.executeCommand(SELECT_STACK_METHOD, new MocaArgument("stkmtd", dimension.getString("stkmtd")));
        while (stackMethod.next())
        {
            //check if the location is full
            if (maxHeight + dimension.getDouble("palhgt") > dimension.getDouble("lochgt"))
            {
                // The height test comes before the rule test. With height 200 and 50-high pallets,
                // a fifth level (200 + 50) is never counted.
                break;
            }
            
            //check if this rule applies
            if (maxPalletsPerTier > stackMethod.getInt("redval") * maxColumns)
            {
                // Example with redval 0, 1, 2, 3, 6 pallets per tier and 2 columns: the levels add
                // 6, 4 and 2 pallets. At redval 3, 6 is not greater than 6, so the loop stops with
                // 12.
                maxHeight += dimension.getDouble("palhgt");
                maxPallet += maxPalletsPerTier - (stackMethod.getInt("redval") * maxColumns);
                _moca.trace("Max Height: " + maxHeight);
                _moca.trace("Max Pallet: " + maxPallet);
            }
            else
            {
                // A level whose reduction equals or exceeds the full tier ends the stacking even
                // if height remains.
                break;
            }
        }
        // As with the stack height calculation, V gives pallet volume and P gives a pallet count.
        // The result is capped by def_maxqvl, which is also used when the result is not positive.
        double maxqvl = 0.0d;
        if (dimension.getString("loccod").equals("V")) {
           maxqvl = dimension.getDouble("palhgt") * dimension.getDouble("palwid") * dimension.getDouble("pallen") * maxPallet;
        } else if (dimension.getString("loccod").equals("P")) {
            maxqvl = maxPallet;        
        }
        if (dimension.getDouble("def_maxqvl") < maxqvl || maxqvl <= 0)//non-positive result falls back to the default
        {
            maxqvl = dimension.getDouble("def_maxqvl");
        }
        return maxqvl;
    }
    
    private IPalletStackRestrication creator(Map<String,Object> argsMap, Integer asgflg) throws MocaException {
        MocaResults restrictionInLocation = new SimpleResults();
        MocaResults restrictionInFootprint = new SimpleResults();
        MocaResults mixingRuleInLocation = new SimpleResults();
        MocaResults inventoryInLocation = new SimpleResults();
        boolean inventoryFromLocation = false;
        try {
            // A NotFoundException from this query is treated as the location having no stacking
            // restriction.
            restrictionInLocation = _moca.executeCommand(SELECT_LOCATION_PALLET_STACK_RESTRICTION,
                                                         argsMap);
            restrictionInLocation.next();
        } catch (NotFoundException ex) {
            _moca.trace("Pallet stack restriction is disabled in the location.");
            return null;
        } catch (MocaException e) {
            throw e;
        }

        try {
           // Puts arecod and bldg_id into the shared map because the mixing rule command reads
           // them.
           mixingRuleInLocation = _moca.executeCommand(SELECT_LOCATION_OF_AREA,
                                                argsMap);
           mixingRuleInLocation.next();
          argsMap.put("arecod", mixingRuleInLocation.getString("arecod"));
          argsMap.put("bldg_id", mixingRuleInLocation.getString("bldg_id"));
            mixingRuleInLocation = _moca.executeCommand(SELECT_MIXING_RULE,
                                                 argsMap);
            String mixingColumns = "";
            // With no rule rows the footprint match is not checked and processing continues.
            if (mixingRuleInLocation.getRowCount() == 0) {
                _moca.trace("No mixing rule defined. The default mixing rule will take over. Continue.");
            } else {
                while (mixingRuleInLocation.next()) {
                    mixingColumns += mixingRuleInLocation.getString("column_name") + "|";
                }
                // The check is a substring test on the joined names, such as
                // "prtnum|ftpcod|prt_client_id|". Missing any of the three names means no
                // strategy.
                if (mixingColumns.indexOf("ftpcod") == -1 ||
                    mixingColumns.indexOf("prtnum") == -1 ||
                    mixingColumns.indexOf("prt_client_id") == -1) {
                    return null;
                }
            }
        } catch (MocaException e) {
            throw e;
        }
        
        // Runs only when the caller passed no inventory id. The first inventory row in the
        // location stands in for it.
        if (argsMap.get("invtid").toString().isEmpty()) {
            try {
                
                inventoryInLocation =
                        _moca.executeCommand(SELECT_INVENTORY_OF_LOCATION,
                                             argsMap);
                String tblnam = "inventory_view";
                String colnam = "";
                // With no rows next returns false, so the map keeps the caller's empty id and the
                // flag stays false.
                if (inventoryInLocation.next()) {
                    String lodlvl = inventoryInLocation.getString("lodlvl");
                    if (lodlvl.equals("L")) {
                        colnam = "lodnum";
                    } else if (lodlvl.equals("S")) {
                        colnam = "subnum";
                    } else if (lodlvl.equals("D")) {
                        colnam = "dtlnum";
                    } else if (lodlvl.isEmpty()) {
                        // an empty load level leaves the column name blank
                    } else {
                        // An unrecognised load level on the first row means no strategy is built.
                        return null;
                    }
                    argsMap.put("tblcolnam_caluse", tblnam + "." + colnam);
                    // Reads the id from the column chosen for its load level. For example, a D row
                    // supplies dtlnum as the new invtid.
                    argsMap.put("invtid",
                                inventoryInLocation.getString(colnam));
                    // Marks the strategy as location-based, so check returns UPDATE and calculate
                    // uses the location-wide dimensions.
                    inventoryFromLocation = true;
                }
            } catch (NotFoundException e) {
                _moca.trace("There is no inventory on the store Location. ");
                return null;
            } catch (MocaException e) {
                throw e;
            }
        }

        try {
            // This runs after the inventory id may have been replaced, so the footprint belongs to
            // the chosen inventory.
            restrictionInFootprint = _moca.executeCommand(SELECT_FOOTPRINT_PALLET_STACK_RESTRICTION,
                                                          argsMap);
            restrictionInFootprint.next();
        } catch (NotFoundException ex) {
            _moca.trace("Pallet stack restriction is disabled in the item footprint.");
            return null;
        } catch (MocaException e) {
            throw e;
        }
        // The restriction code is compared without a null check, so the query row must carry a
        // value.
        if (restrictionInLocation.getString("pal_stck_rst").equals("N")) {
            return null;
        } else if (restrictionInLocation.getString("pal_stck_rst").equals("P") && 
                   restrictionInFootprint.getInt("pal_stck_hgt") > 0) {
            // Code P is used only with a positive footprint stack height; a height of 0 falls to
            // the last branch and returns null.
            return new PalletStackHeight(argsMap, asgflg, inventoryFromLocation);
        } else if (restrictionInLocation.getString("pal_stck_rst").equals("I") &&
                   restrictionInFootprint.getString("stkmtd") != null) {
            return new PalletStackMethod(argsMap, asgflg, inventoryFromLocation);
        } else if (restrictionInLocation.getString("pal_stck_rst").equals("I") &&
              restrictionInFootprint.getString("stkmtd") == null && 
                   restrictionInFootprint.getInt("pal_stck_hgt") > 0) {
            return new PalletStackHeight(argsMap, asgflg, inventoryFromLocation);
        } else {
            return null;
        }
    }
    
    /**
     * Strategy contract. The caller runs check, optionally enables the location-wide mode, then
     * runs calculate, update and getMaxqvl in that order.
     */
    private interface IPalletStackRestrication {
        public AdjustAction check() throws MocaException;
        public void calculate() throws MocaException;
        public void update() throws MocaException;
        public double getMaxqvl();
        public void enableCalCulationBasedOnLocation();
    }
    
    /**
     * Shared base. check, update and the capacity field are common to both strategies, and
     * calculate is overridden to fill maxCapacity.
     */
    private class CPalletStackRestrication implements IPalletStackRestrication {
        /**
         * Holds the same map instance that creator filled, so values put here, such as maxqvl, are
         * visible to later commands.
         */
        protected Map<String, Object> argsMap = new HashMap<String, Object>();
        protected double maxCapacity = 0.0d;
        protected boolean basedOnLocation = false;
        protected boolean inventoryHasInLocation = false;
        
        /**
         * Inventory chosen from the location skips the adjust checks and always recalculates.
         */
        public AdjustAction check() throws MocaException {
            if (basedOnLocation) {
                return AdjustAction.UPDATE;
            }
            return checkLoacationMaxCapacityAdjustDemand(argsMap, inventoryHasInLocation);
        }
        /**
         * No-op in the base class, so the base alone would write a capacity of 0.
         */
        public void calculate() throws MocaException {}
        public void update() throws MocaException {
            argsMap.put("maxqvl", maxCapacity);
            _moca.executeCommand(UPDATE_MAX_CAPACITY_OF_LOCATION,
                                 argsMap);
        }
        public double getMaxqvl() {
            return maxCapacity;
        }
        @Override
        public void enableCalCulationBasedOnLocation() {
            basedOnLocation = true;
        }
    }
    
    /**
     * Uses the stack height calculation. The assign flag being 1 marks the location as already
     * holding the inventory for the check step.
     */
    private class PalletStackHeight extends CPalletStackRestrication {
        public PalletStackHeight(Map<String, Object> argsMap, Integer asgflg, boolean basedOnLocation) {
            this.argsMap = argsMap;
            this.basedOnLocation = basedOnLocation;
            // The comparison unboxes asgflg; it is never null here because the entry method
            // rejects null.
            if (asgflg == 1) {
                inventoryHasInLocation = true;
            }
        }
        /**
         * Uses the location-wide dimensions when basedOnLocation is set, either by the constructor
         * or by enableCalCulationBasedOnLocation.
         */
        @Override
        public void calculate() throws MocaException {
            maxCapacity = calculateMaxCapacityByPalletStackHeight(argsMap, basedOnLocation);
        }
    }
    
    /**
     * Uses the level-by-level calculation driven by the stkmtd table; its construction and check
     * behaviour match PalletStackHeight.
     */
    private class PalletStackMethod extends CPalletStackRestrication {
        public PalletStackMethod(Map<String, Object> argsMap, Integer asgflg, boolean basedOnLocation) {
            this.argsMap = argsMap;
            this.basedOnLocation = basedOnLocation;
            if (asgflg == 1) {
                inventoryHasInLocation = true;
            }
        }
        
        @Override
        public void calculate() throws MocaException {
            maxCapacity = calculateMaxCapacityByPalletStackMethod(argsMap, basedOnLocation);
        }
    }
}
