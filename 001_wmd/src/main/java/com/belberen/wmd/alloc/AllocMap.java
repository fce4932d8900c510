/*
 * Collects the named arguments for one inventory allocation in a string-keyed map and turns them
 * into an "allocate inventory" command run through the current MOCA context. A null AllocInfo
 * marks the distribution case. The plain case runs the command once with the whole map as its
 * arguments. The distribution case splits pipe-separated fields into parallel token lists and
 * allocates line by line, per load number, until the requested pick quantity is covered, looking
 * up a combination code on pick work, narrowing the command with optional load, combination-code
 * and attribute clauses, and reducing cross-dock quantities. The map, the alloc info and the last
 * distribution status are instance state shared by every method, so callers fill the map before
 * calling executeCommand.
 */
package com.belberen.wmd.alloc;

import com.belberen.moca.MocaArgument;
import com.belberen.moca.MocaContext;
import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.NotFoundException;
import com.belberen.moca.util.MocaUtils;
import com.belberen.wmd.WMDErrors;

import java.util.HashMap;
import java.util.Map;

/**
 * This class handles transforming the map into the appropriate allocation
 * command.
 */
public class AllocMap {
    /**
     * Constructor
     */
    public AllocMap() {
        // Delegates with a null AllocInfo, so an instance built this way reports isDistro as true.
        this(null);
    }
    
    /**
     * Constructor
     * @param info Which could potentially be null
     */
    public AllocMap(AllocInfo info) {
        // Each instance owns a fresh HashMap, so a key may be absent or map to null, and a later
        // add with the same key replaces the earlier value.
        _map = new HashMap<String, Object>();
        // The info is stored as given; it alone decides isDistro, and it is passed to
        // AllocFailInfoList.willAllocationFail when partial inventory processing is on.
        _allocInfo = info;
    }
    
    /**
     * Any key is accepted; executeCommand writes skip_invlkp itself before running, so a caller's
     * value for that key does not survive a call.
     */
    public void add(String key, Object data) {
        _map.put(key, data);
    }
    
    public void addMap(Map<String, Object> otherMap) {
        // putAll copies the entries into this map and overwrites keys already present; the value
        // objects themselves are shared, not copied.
        _map.putAll(otherMap);
    }
    
    public Map<String, Object> getMap() {
        // Returns the live backing map, not a copy, so changes made through it are seen by this
        // instance, and on the non-distro path this same map is handed to the command as its
        // arguments.
        return _map;
    }
    
    public boolean containsKey(String key) {
        // Tests key presence only, so a key stored with a null value still counts; getUdiaClause
        // relies on this to decide which attribute clauses to add.
        return _map.containsKey(key);
    }
    
    public Object getObject(String key) {
        // Returns null both for a missing key and for a key stored with null.
        return _map.get(key);
    }
    
    public String getString(String key) {
        // The typed getters cast without converting: a value stored as another type throws
        // ClassCastException, and a missing key yields null.
        return (String)_map.get(key);
    }
    
    public Double getDouble(String key) {
        return (Double) _map.get(key);
    }
    
    public Integer getInt(String key) {
        // Callers that unbox the result to int, as processDistroAllocations does with pckqty, get
        // a NullPointerException when the key is absent.
        return (Integer) _map.get(key);
    }
    
    /**
     * Gets the sort keys from the given sort criteria.
     * 
     * @param sortCriteria sort criteria.
     * @return sort key.
     */
    public String getSortKey(String sortCriteria) {
        StringBuilder key = new StringBuilder();
        // The criteria are split on the literal pipe character and each piece is used as a key of
        // this map; every named key must hold a non-null value, because toString is called on it.
        String[] keyList = sortCriteria.split("\\|");
        for (int keyIdx = 0; keyIdx < keyList.length; ++keyIdx) {
            if (keyIdx != 0) {
                // Example: criteria "prtnum|lotnum" with prtnum "A1" and lotnum 5 appends "A1" for
                // the first piece and "|5" here, giving "A1|5"; values are joined in criteria
                // order with a pipe between them.
                key.append("|" + getObject(keyList[keyIdx]).toString());
            }
            else {
                key.append(getObject(keyList[keyIdx]).toString());
            }
        } 
        return key.toString();
    }
    
    /**
     * Executes the appropriate allocation command.
     * @param failList AllocFailInfoList - nullable
     * @param polPIProcessing true means partial inventory processing option is on
     * @return Allocation result.
     * @throws MocaException on allocation failure
     */
    public MocaResults executeCommand(AllocFailInfoList failList, boolean polPIProcessing) throws MocaException {
        MocaContext context = MocaUtils.currentContext();
        MocaResults ret = null;
        // We know the difference between the distro and non-distro situation by
        // the presence of the alloc information. It is null if it is distro
        if (!isDistro()) {
            // skip_invlkp becomes 1 only when polPIProcessing is true and willAllocationFail
            // reports that this pick quantity will fail; otherwise it is 0. It must be stored
            // before the command runs, because the map supplies the @skip_invlkp argument.
            add("skip_invlkp", 
                    polPIProcessing ? 
                    (AllocFailInfoList.willAllocationFail(failList, getAllocInfo(), getInt("pckqty")) ? 1 : 0) : 0);            
            // The attribute clause is appended after the fixed where-clause, adding one equality
            // test for each inventory attribute key present in the map.
            String cmd = String.format(ALLOCATE_INVENTORY + " %s", getUdiaClause());            
            // The whole map is the argument source, so every @name in the command text resolves
            // from the map entry with the same key.
            ret = context.executeCommand(cmd, _map);
        } 
        else {
            // Distribution allocation loops over token lists built from pipe-separated fields in
            // this map and returns the result of the last allocate call that returned normally,
            // which can be null.
            ret = processDistroAllocations(failList, polPIProcessing);
        }
        return ret;
    }
    
    public boolean isDistro() {
        return _allocInfo == null;
    }
    
    public AllocInfo getAllocInfo() {
        return _allocInfo;
    }
    
    /**
     * Gets the return status code for the last distribution allocation.
     * 
     * @return Return status code.
     */
    public int getDistroReturnStatus() {
        // Holds 0 after the last successful distribution allocate call, otherwise the error code
        // of the last failed attempt; only processDistroAllocations and the setter change it, and
        // the non-distro path leaves it alone.
        return _distroReturnStatus;
    }
    
    /**
     * Sets the return status code for the last distribution allocation.
     * 
     * @param returnStatus Return status code.
     */
    public void setDistroReturnStatus(int returnStatus) {
        _distroReturnStatus = returnStatus;
    }
    
    public void clear() {
        // Clearing also drops the alloc info, so afterwards isDistro is true; the distribution
        // return status keeps its value.
        _map.clear();
        _allocInfo = null;
    }
    
    /**
     * Static method to do a copy of an instance of this map
     * @param originalMap Map to copy.
     * @return The copy.
     */
    public static AllocMap copy(AllocMap originalMap) {
        // We need to handle the possibility that the original NOT have
        // an alloc info construct
        AllocMap copyMap;
        
        // The copy is distro exactly when the original is, and it refers to the same AllocInfo
        // object rather than a copy of it.
        if (originalMap.getAllocInfo() != null) {
            copyMap = new AllocMap(originalMap.getAllocInfo());
        }
        else {
            copyMap = new AllocMap();
        }
        
        // Set up the distro return status
        copyMap.setDistroReturnStatus(originalMap.getDistroReturnStatus());
        
        // And add the regular map
        copyMap.addMap(originalMap.getMap());
        // The copy owns a new HashMap holding the same entries, so adding or removing keys on one
        // does not affect the other, though mutable values are shared.
        return copyMap;
    }
    
    /**
     * Gets the user-defined inventory attribute UDIA contribution to the
     * allocation command.
     * 
     * @return UDIA allocation command contribution.
     */
    private String getUdiaClause() {
        // Each check below adds " and name = @name " for one of 28 attribute keys (18 string, 5
        // integer, 3 floating, 2 date) in a fixed order; absent keys add nothing, so a map without
        // any of them gives an empty string.
        StringBuilder udiaClause = new StringBuilder("");
        // Presence alone decides, so a key stored with a null value still adds its clause.
        if (containsKey("inv_attr_str1")) {
            udiaClause.append(" and inv_attr_str1 = @inv_attr_str1 ");
        }
        if (containsKey("inv_attr_str2")) {
            udiaClause.append(" and inv_attr_str2 = @inv_attr_str2 ");
        }
        if (containsKey("inv_attr_str3")) {
            udiaClause.append(" and inv_attr_str3 = @inv_attr_str3 ");
        }
        if (containsKey("inv_attr_str4")) {
            udiaClause.append(" and inv_attr_str4 = @inv_attr_str4 ");
        }
        if (containsKey("inv_attr_str5")) {
            udiaClause.append(" and inv_attr_str5 = @inv_attr_str5 ");
        }
        if (containsKey("inv_attr_str6")) {
            udiaClause.append(" and inv_attr_str6 = @inv_attr_str6 ");
        }
        if (containsKey("inv_attr_str7")) {
            udiaClause.append(" and inv_attr_str7 = @inv_attr_str7 ");
        }
        if (containsKey("inv_attr_str8")) {
            udiaClause.append(" and inv_attr_str8 = @inv_attr_str8 ");
        }
        if (containsKey("inv_attr_str9")) {
            udiaClause.append(" and inv_attr_str9 = @inv_attr_str9 ");
        }
        if (containsKey("inv_attr_str10")) {
            udiaClause.append(" and inv_attr_str10 = @inv_attr_str10 ");
        }
        if (containsKey("inv_attr_str11")) {
            udiaClause.append(" and inv_attr_str11 = @inv_attr_str11 ");
        }
        if (containsKey("inv_attr_str12")) {
            udiaClause.append(" and inv_attr_str12 = @inv_attr_str12 ");
        }
        if (containsKey("inv_attr_str13")) {
            udiaClause.append(" and inv_attr_str13 = @inv_attr_str13 ");
        }
        if (containsKey("inv_attr_str14")) {
            udiaClause.append(" and inv_attr_str14 = @inv_attr_str14 ");
        }
        if (containsKey("inv_attr_str15")) {
            udiaClause.append(" and inv_attr_str15 = @inv_attr_str15 ");
        }
        if (containsKey("inv_attr_str16")) {
            udiaClause.append(" and inv_attr_str16 = @inv_attr_str16 ");
        }
        if (containsKey("inv_attr_str17")) {
            udiaClause.append(" and inv_attr_str17 = @inv_attr_str17 ");
        }
        if (containsKey("inv_attr_str18")) {
            udiaClause.append(" and inv_attr_str18 = @inv_attr_str18 ");
        }
        if (containsKey("inv_attr_int1")) {
            udiaClause.append(" and inv_attr_int1 = @inv_attr_int1 ");
        }
        if (containsKey("inv_attr_int2")) {
            udiaClause.append(" and inv_attr_int2 = @inv_attr_int2 ");
        }
        if (containsKey("inv_attr_int3")) {
            udiaClause.append(" and inv_attr_int3 = @inv_attr_int3 ");
        }
        if (containsKey("inv_attr_int4")) {
            udiaClause.append(" and inv_attr_int4 = @inv_attr_int4 ");
        }
        if (containsKey("inv_attr_int5")) {
            udiaClause.append(" and inv_attr_int5 = @inv_attr_int5 ");
        }
        if (containsKey("inv_attr_flt1")) {
            udiaClause.append(" and inv_attr_flt1 = @inv_attr_flt1 ");
        }
        if (containsKey("inv_attr_flt2")) {
            udiaClause.append(" and inv_attr_flt2 = @inv_attr_flt2 ");
        }
        if (containsKey("inv_attr_flt3")) {
            udiaClause.append(" and inv_attr_flt3 = @inv_attr_flt3 ");
        }
        if (containsKey("inv_attr_dte1")) {
            udiaClause.append(" and inv_attr_dte1 = @inv_attr_dte1 ");
        }
        if (containsKey("inv_attr_dte2")) {
            udiaClause.append(" and inv_attr_dte2 = @inv_attr_dte2 ");
        }
        // Example: with only inv_attr_str1 and inv_attr_int2 present the result is " and
        // inv_attr_str1 = @inv_attr_str1  and inv_attr_int2 = @inv_attr_int2 ", the padding of the
        // two pieces producing the doubled space between them.
        return udiaClause.toString();
    }
    
    /**
     * Process distro allocations.
     * 
     * @param failList Optional partial information allocation failure list.
     * @param polPIProcessing Flag indicating whether partial processing is on.
     * @return Allocation result.
     * @throws MocaException on allocation failure
     */
    private MocaResults processDistroAllocations(AllocFailInfoList failList, boolean polPIProcessing) throws MocaException {
        MocaResults res = null;
        // Each field is a pipe-separated list; entries at the same index across the lists, apart
        // from lodnum, describe one shipment line to allocate against. All 17 fields must be
        // present, since createTokenArray returns null for an absent key and reading length of
        // null throws NullPointerException.
        String[] lodnumList = createTokenArray("lodnum");
        String[] alcSrchPathList = createTokenArray("alc_search_path");
        String[] clientIdList = createTokenArray("client_id");
        String[] concodList = createTokenArray("concod");
        String[] dstareList = createTokenArray("dstare");
        String[] dstlocList = createTokenArray("dstloc");
        String[] ftpcodList = createTokenArray("ftpcod");
        String[] ordlinList = createTokenArray("ordlin");
        String[] ordnumList = createTokenArray("ordnum");
        String[] ordslnList = createTokenArray("ordsln");
        String[] rtcustList = createTokenArray("rtcust");
        String[] ruleNamList = createTokenArray("rule_nam");
        String[] schbatList = createTokenArray("schbat");
        String[] segqtyList = createTokenArray("segqty");
        String[] shipIdList = createTokenArray("ship_id");
        String[] ship_line_idList = createTokenArray("ship_line_id");
        String[] stcustList = createTokenArray("stcust");
        
        // Validate the allocation map.
        if (alcSrchPathList.length != clientIdList.length ||
            alcSrchPathList.length != concodList.length ||
            alcSrchPathList.length != dstareList.length ||
            alcSrchPathList.length != dstlocList.length ||
            alcSrchPathList.length != ftpcodList.length ||
            alcSrchPathList.length != ordlinList.length ||
            alcSrchPathList.length != ordnumList.length ||
            alcSrchPathList.length != ordslnList.length ||
            alcSrchPathList.length != rtcustList.length ||
            alcSrchPathList.length != ruleNamList.length ||
            alcSrchPathList.length != schbatList.length ||
            alcSrchPathList.length != segqtyList.length ||
            alcSrchPathList.length != shipIdList.length ||
            alcSrchPathList.length != ship_line_idList.length ||
            alcSrchPathList.length != stcustList.length) {
            // Mismatched list lengths are only traced; processing goes on and getTokenValue
            // supplies an empty string for any index past the end of a shorter list. The load
            // number list is not part of this check.
            MocaContext context = MocaUtils.currentContext();
            context.trace("Warning:  token lengths are mismatched, continuing...");
        }

        // Built once because the attribute keys in the map do not change inside the loop.
        String udiaClause = getUdiaClause();
        // This local is the remaining quantity to allocate and is reduced after each successful
        // call, while the pckqty entry in the map keeps the original request.
        int pckqty = getInt("pckqty");
        
        int lodnumIdx = 0;
        int idx = 0;
        // Each load number is tried in turn, and for each one every shipment line index is tried,
        // stopping as soon as the remaining quantity reaches zero or below.
        while (lodnumIdx < lodnumList.length) {
            String currentLodnum = getTokenValue(lodnumList, lodnumIdx);
            idx = 0;
            // The number of shipment lines is taken from the schbat list; the other lists are read
            // at the same index.
            while (idx < schbatList.length) {
                String cmbcod = "";
                // A null result means no matching pick work row, which leaves cmbcod empty so no
                // combination-code clause is added. This call sits outside the try below, so any
                // MocaException other than not-found ends the whole distribution allocation.
                MocaResults comcodRes = getCombinationCodeFromPickWork(currentLodnum, getTokenValue(shipIdList, idx));
                if (comcodRes != null) {
                    // Only the first row is read; the query groups by cmbcod, so each row holds
                    // one distinct code and any further codes are ignored. The result is closed
                    // right after reading.
                    comcodRes.next();
                    cmbcod = comcodRes.getString("cmbcod");
                    comcodRes.close();
                }

                // Recomputed for each attempt from the remaining quantity and written into the map
                // before allocateInventory, which reads skip_invlkp back from it.
                add("skip_invlkp", 
                        polPIProcessing ? 
                        (AllocFailInfoList.willAllocationFail(failList, getAllocInfo(), pckqty) ? 1 : 0) : 0);            
                
                // The load filter is added only for a non-empty load number, so an empty load
                // token allocates without restricting the load.
                String lodnumWhere = (currentLodnum == null || currentLodnum.isEmpty()) ? "" :
                    "     and lodnum          = @lodnum          ";
                
                // Likewise the combination-code filter is added only when pick work supplied a
                // non-empty code.
                String cmbcodWhere = (cmbcod == null || cmbcod.isEmpty()) ? "" :
                    "     and cmbcod          = @cmbcod          ";
                
                // The command text is the fixed where-clause followed by the load clause, the
                // combination-code clause and the attribute clause, each of which may be empty.
                String cmd = String.format(ALLOCATE_INVENTORY + " %s  %s  %s",
                        lodnumWhere, cmbcodWhere, udiaClause);
                try {
                    // Unlike the non-distro path, arguments are passed explicitly: per-line values
                    // come from the token lists at idx, the quantity from the remaining local
                    // pckqty, and the rest from this map.
                    res = allocateInventory(
                            cmd,
                            pckqty,
                            getTokenValue(ruleNamList, idx),
                            getTokenValue(schbatList, idx),
                            getTokenValue(shipIdList, idx),
                            getTokenValue(ship_line_idList, idx),
                            getTokenValue(clientIdList, idx),
                            getTokenValue(ordnumList, idx),
                            getTokenValue(stcustList, idx),
                            getTokenValue(rtcustList, idx),
                            getTokenValue(ordlinList, idx),
                            getTokenValue(ordslnList, idx),
                            getTokenValue(concodList, idx),
                            getTokenValue(segqtyList, idx),
                            getTokenValue(dstareList, idx),
                            getTokenValue(dstlocList, idx),
                            getTokenValue(ftpcodList, idx),
                            getTokenValue(alcSrchPathList, idx),
                            currentLodnum,
                            cmbcod
                            );
                    // The status is reset as soon as the allocate call returns; a later failure in
                    // the cross-dock steps still overwrites it in the catch below.
                    _distroReturnStatus = 0;
                    res.next();
                    // The allocated quantity is read from the pckqty column of the first result
                    // row.
                    int allocatedQty = res.getInt("pckqty");
                    // Cross-dock quantity for the line is reduced by the amount just allocated,
                    // and rows are deleted only when that update ran without a no-rows error.
                    if (updateCrossDock(
                            allocatedQty,
                            getTokenValue(ship_line_idList, idx))) {
                        deleteCrossDock(getTokenValue(ship_line_idList, idx));
                    }
                    // Example: a request of 10 with 6 allocated on the first line leaves 4; if the
                    // next line allocates 4 the remainder is 0 and the inner loop breaks.
                    pckqty -= allocatedQty;
                    if (pckqty <= 0) {
                        break;
                    }
                }
                catch (MocaException e) {
                    // A failed attempt records its error code and the loop moves to the next
                    // index; res still holds whatever the last normally returning allocate call
                    // gave, so if every call fails the method returns null and the status holds
                    // the last error code.
                    _distroReturnStatus = e.getErrorCode();
                }
                idx++;
            }
            // Stop once the requested quantity is covered; otherwise try the next load number.
            if (pckqty <= 0) {
                // The inner break only leaves the line loop, so this second check is what stops
                // the load loop once the quantity is covered.
                break;
            }
            lodnumIdx++;
        }
        
        // When load numbers run out before the quantity is covered, the last successful result is
        // still returned and the shortfall is not reported here.
        return res;
    }

    /**
     * This method will return a combination code for an order line.  This method
     * makes sure that the passed in load number exists on pickwork.  If it
     * does exist, get the combination code from that pickwork record.  If it
     * exists, it's used in the logic for allocate logic.
     * @param loadNumber - nullable. The load number of the pallet that we want
     * to allocate.
     * @param shipId - shipment associated with this allocate logic
     * @return either a result containing the combination code or a NULL
     * @throws MocaException on query failure
     */
    private MocaResults getCombinationCodeFromPickWork(String loadNumber, String shipId) throws MocaException {
        MocaResults comcodRes = null;
        // Finds pick work rows with zero applied quantity in one of three pick statuses that
        // belong to the given shipment, whose order line shares a distribution id with inventory
        // detail on the given load, and whose source location is where that load is stored;
        // grouping returns each distinct combination code once.
        String preCmd = String.format("select pckwrk_view.cmbcod                             from ord_line ol,                                        invdtl,                                             invsub,                                             pckwrk_view,                                        invlod,                                             shipment_line sl                              where pckwrk_view.appqty   = :appqty                  and pckwrk_view.pcksts  in ('%s', '%s', '%s')       and sl.ship_id           = pckwrk_view.ship_id      and sl.ordnum            = pckwrk_view.ordnum       and sl.ordlin            = pckwrk_view.ordlin       and sl.ordsln            = pckwrk_view.ordsln       and sl.client_id         = pckwrk_view.client_id    and sl.wh_id             = pckwrk_view.wh_id        and sl.ship_id           = :ship_id                 and ol.ordnum            = pckwrk_view.ordnum       and ol.ordlin            = pckwrk_view.ordlin       and ol.ordsln            = pckwrk_view.ordsln       and ol.client_id         = pckwrk_view.client_id    and ol.wh_id             = pckwrk_view.wh_id        and ol.distro_id         = invdtl.distro_id         and invdtl.prt_client_id = ol.client_id             and invlod.wh_id         = ol.wh_id                 and invdtl.subnum        = invsub.subnum            and invsub.lodnum        = invlod.lodnum            and invlod.lodnum        = :lodnum                  and invlod.stoloc        = pckwrk_view.srcloc       and invlod.wh_id         = pckwrk_view.wh_id      group by pckwrk_view.cmbcod",
                "H", "P", "R");
        
        try {
            // Shipment, load and quantity are bound as :appqty, :ship_id and :lodnum arguments;
            // only the three status codes are formatted into the text.
            comcodRes = MocaUtils.currentContext().
                executeSQL(preCmd,
                    new MocaArgument[] {
                     new MocaArgument("appqty", 0),
                     new MocaArgument("ship_id", shipId),
                     new MocaArgument("lodnum", loadNumber)
                     });
        }
        catch (NotFoundException e) {
            // When the query matches nothing, NotFoundException is traced and turned into a null
            // return; any other MocaException propagates to the caller.
            MocaUtils.currentContext().trace(
                    (String.format("Cannot acquire cmbcod from order line using " +
                    "lodnum '%s' and ship_id '%s'", loadNumber, shipId)));
        }
        // Callers must check for null before reading a row.
        return comcodRes;
    }
     
    /**
     * Allocate inventory with the given parameters.
     * 
     * @param sql Allocation command.
     * @param pckqty Pick quantity.
     * @param ruleNam Allocation rule name.
     * @param schbat Schedule batch.
     * @param shipId Shipment id.
     * @param shipLineId Shipment line id.
     * @param clientId Client id.
     * @param ordnum Order number.
     * @param stcust Sendto customer id.
     * @param rtcust Route customer id.
     * @param ordlin Order line.
     * @param ordsln Order subline.
     * @param concod Consolidation code.
     * @param segqty Segment quantity.
     * @param dstare Destination area.
     * @param dstloc Destination location.
     * @param ftpcod Footprint code.
     * @param alcSrchPath Allocation search path.
     * @param strLodnum Load number.
     * @param cmbcod Combination code.
     * @return Allocation result
     * @throws MocaException on allocation failure
     */
    private MocaResults allocateInventory(String sql,
                                          int pckqty,
                                          String ruleNam,
                                          String schbat,
                                          String shipId,
                                          String shipLineId,
                                          String clientId,
                                          String ordnum,
                                          String stcust,
                                          String rtcust,
                                          String ordlin,
                                          String ordsln,
                                          String concod,
                                          String segqty,
                                          String dstare,
                                          String dstloc,
                                          String ftpcod,
                                          String alcSrchPath,
                                          String strLodnum,
                                          String cmbcod
                                          ) throws MocaException {
        MocaContext context = MocaUtils.currentContext();
        // Argument names match the @ placeholders of ALLOCATE_INVENTORY and of the optional
        // lodnum, cmbcod and attribute clauses; values read from the map that are absent there are
        // passed as null.
        return context.executeCommand(sql, 
                                      new MocaArgument[] {
                                          new MocaArgument("pcktyp", getString("pcktyp")),
                                          new MocaArgument("prtnum", getString("prtnum")),
                                          new MocaArgument("prt_client_id", getString("prt_client_id")),
                                          new MocaArgument("pckqty", pckqty),
                                          new MocaArgument("supnum", getString("supnum")),
                                          new MocaArgument("rule_nam", ruleNam),
                                          new MocaArgument("invsts_prg", getString("invsts_prg")),
                                          new MocaArgument("schbat", schbat),
                                          new MocaArgument("ship_id", shipId),
                                          new MocaArgument("ship_line_id", shipLineId),
                                          new MocaArgument("client_id", clientId),
                                          new MocaArgument("ordnum", ordnum),
                                          new MocaArgument("stcust", stcust),
                                          new MocaArgument("rtcust", rtcust),
                                          new MocaArgument("ordlin", ordlin),
                                          new MocaArgument("ordsln", ordsln),
                                          new MocaArgument("concod", concod),
                                          new MocaArgument("segqty", segqty),
                                          new MocaArgument("dstare", dstare),
                                          new MocaArgument("pcksts", getString("pcksts")),
                                          new MocaArgument("pcksts_uom", getString("pcksts_uom")),
                                          new MocaArgument("splflg", getInt("splflg")),
                                          new MocaArgument("dstloc", dstloc),
                                          new MocaArgument("untcas", getInt("untcas")),
                                          new MocaArgument("untpak", getInt("untpak")),
                                          new MocaArgument("untpal", getInt("untpal")),
                                          new MocaArgument("ftpcod", ftpcod),
                                          new MocaArgument("pipcod", getString("pipcod")),
                                          new MocaArgument("min_shelf_hrs", getInt("min_shelf_hrs")),
                                          new MocaArgument("frsflg", getInt("frsflg")),
                                          new MocaArgument("frsdte", getString("frsdte")),
                                          new MocaArgument("trace_suffix", getString("trace_suffix")),
                                          new MocaArgument("skip_invlkp", getInt("skip_invlkp")),
                                          new MocaArgument("alc_search_path", alcSrchPath),
                                          new MocaArgument("imr_uom_list", getString("imr_uom_list")),
                                          new MocaArgument("wh_id", getString("wh_id")),
                                          new MocaArgument("bulk_alloc_flg", getInt("bulk_alloc_flg")),
                                          new MocaArgument("multithreaded_flg", getInt("multithreaded_flg")),
                                          new MocaArgument("lodnum", strLodnum),
                                          new MocaArgument("cmbcod", cmbcod),
                                          new MocaArgument("inv_attr_str1", getString("inv_attr_str1")),
                                          new MocaArgument("inv_attr_str2", getString("inv_attr_str2")),
                                          new MocaArgument("inv_attr_str3", getString("inv_attr_str3")),
                                          new MocaArgument("inv_attr_str4", getString("inv_attr_str4")),
                                          new MocaArgument("inv_attr_str5", getString("inv_attr_str5")),
                                          new MocaArgument("inv_attr_str6", getString("inv_attr_str6")),
                                          new MocaArgument("inv_attr_str7", getString("inv_attr_str7")),
                                          new MocaArgument("inv_attr_str8", getString("inv_attr_str8")),
                                          new MocaArgument("inv_attr_str9", getString("inv_attr_str9")),
                                          new MocaArgument("inv_attr_str10", getString("inv_attr_str10")),
                                          new MocaArgument("inv_attr_str11", getString("inv_attr_str11")),
                                          new MocaArgument("inv_attr_str12", getString("inv_attr_str12")),
                                          new MocaArgument("inv_attr_str13", getString("inv_attr_str13")),
                                          new MocaArgument("inv_attr_str14", getString("inv_attr_str14")),
                                          new MocaArgument("inv_attr_str15", getString("inv_attr_str15")),
                                          new MocaArgument("inv_attr_str16", getString("inv_attr_str16")),
                                          new MocaArgument("inv_attr_str17", getString("inv_attr_str17")),
                                          new MocaArgument("inv_attr_str18", getString("inv_attr_str18")),
                                          new MocaArgument("inv_attr_int1", getInt("inv_attr_int1")),
                                          new MocaArgument("inv_attr_int2", getInt("inv_attr_int2")),
                                          new MocaArgument("inv_attr_int3", getInt("inv_attr_int3")),
                                          new MocaArgument("inv_attr_int4", getInt("inv_attr_int4")),
                                          new MocaArgument("inv_attr_int5", getInt("inv_attr_int5")),
                                          new MocaArgument("inv_attr_flt1", getDouble("inv_attr_flt1")),
                                          new MocaArgument("inv_attr_flt2", getDouble("inv_attr_flt2")),
                                          new MocaArgument("inv_attr_flt3", getDouble("inv_attr_flt3")),
                                          new MocaArgument("inv_attr_dte1", getString("inv_attr_dte1")),
                                          new MocaArgument("inv_attr_dte2", getString("inv_attr_dte2")),
                                          });
    }
    
    /**
     * Update cross dock records for the given shipment line.
     * 
     * @param pickQuantity Pick quantity.
     * @param shipLineId Shipment line id.
     * @return True if at least one update was successful, false otherwise.
     * @throws MocaException on update failure
     */
    private boolean updateCrossDock(int pickQuantity, String shipLineId) throws MocaException {
        // Becomes true only when the update statement raises no exception; the two no-rows codes
        // leave it false.
        boolean didAtLeastOneUpdate = false;
        try {
            MocaContext context = MocaUtils.currentContext();
            // The quantity is subtracted from every xdkwrk row of the shipment line, so a row can
            // drop to zero or below, which deleteCrossDock then removes.
            context.executeSQL(
                    "update xdkwrk                             set pckqty       = pckqty - :pckqty  where ship_line_id = :ship_line_id", 
                    new MocaArgument[] {
                            new MocaArgument("pckqty", pickQuantity),
                            new MocaArgument("ship_line_id", shipLineId)
                    });
            didAtLeastOneUpdate = true;
        }
        catch (MocaException e) {
            // The two no-rows-affected codes are swallowed; any other code is rethrown as a new
            // MocaException built from that code.
            int errCode = e.getErrorCode();
            // No matching rows is not an error here
            if (errCode != WMDErrors.eDB_NO_ROWS_AFFECTED && errCode != WMDErrors.eSRV_NO_ROWS_AFFECTED) {
                throw new MocaException(errCode);
            }
        }
        return didAtLeastOneUpdate;
    }

    /**
     * Delete cross dock records for the given shipment line.
     * 
     * @param shipLineId Shipment line id.
     * @throws MocaException on delete failure
     */
    private void deleteCrossDock(String shipLineId) throws MocaException {
        try {
            MocaContext context = MocaUtils.currentContext();
            // Only rows of this line whose quantity has fallen to zero or below are removed;
            // partly consumed rows stay.
            context.executeSQL(
                    "delete                                from xdkwrk                        where ship_line_id = :ship_line_id    and pckqty      <= 0", 
                    new MocaArgument[] {
                            new MocaArgument("ship_line_id", shipLineId)
                    });
        }
        catch (MocaException e) {
            // No matching row is normal here when no row of the line has been used up yet.
            int errCode = e.getErrorCode();
            // No matching rows is not an error here
            if (errCode != WMDErrors.eDB_NO_ROWS_AFFECTED && errCode != WMDErrors.eSRV_NO_ROWS_AFFECTED) {
                throw new MocaException(errCode);
            }
        }
    }

    /**
     * Creates an array of strings based on a token.
     * 
     * @param field Attribute map field name.
     * @return Array of tokens.
     */
    private String[] createTokenArray(String field) {
        String[] retVal = null;
        // An absent key gives null, not an empty array.
        if (containsKey(field)) {
            // The positive limit keeps trailing empty tokens, so "A|B|" (length 4) gives
            // ["A","B",""] instead of dropping the last entry, keeping positions aligned across
            // lists; an empty value gives one empty token.
            retVal = getString(field).split(
                "\\|", getString(field).length());
        }
        return retVal;
    }
    
    /**
     * Gets the token value at the given token index.
     * 
     * @param tokens Token list.
     * @param index Token index.
     * @return Value at token index.
     */
    private static String getTokenValue(String[] tokens, int index) {
        String value = "";
        
        // A null list or an out-of-range index yields an empty string instead of an exception,
        // which lets shorter lists pad out mismatched lengths.
        if (tokens != null && (index >= 0 && index < tokens.length)) {
            value = tokens[index];
        }
        
        return value;
    }
    
    /** Return status code for the last distribution allocation. */
    private int _distroReturnStatus = 0;
    
    /**
     * Holds every argument for the allocate command; on the non-distro path it is passed whole as
     * the argument source.
     */
    private Map<String, Object> _map;
    /**
     * Null marks the distribution case; set only by the constructor and cleared by clear.
     */
    private AllocInfo _allocInfo;
    
    /** Command for allocating inventory. */
    private static final String ALLOCATE_INVENTORY =
            "allocate inventory                                where pcktyp            = @pcktyp                and prtnum            = @prtnum                and prt_client_id     = @prt_client_id         and pckqty            = @pckqty                and supnum            = @supnum                and rule_nam          = @rule_nam              and invsts_prg        = @invsts_prg            and schbat            = @schbat                and ship_id           = @ship_id               and ship_line_id      = @ship_line_id          and client_id         = @client_id             and ordnum            = @ordnum                and stcust            = @stcust                and rtcust            = @rtcust                and ordlin            = @ordlin                and ordsln            = @ordsln                and concod            = @concod                and segqty            = @segqty                and dstare            = @dstare                and pcksts            = @pcksts                and pcksts_uom        = @pcksts_uom            and splflg            = @splflg                and dstloc            = @dstloc                and untcas            = @untcas                and untpak            = @untpak                and untpal            = @untpal                and ftpcod            = @ftpcod                and pipcod            = @pipcod                and min_shelf_hrs     = @min_shelf_hrs         and frsflg            = @frsflg                and frsdte            = @frsdte                and trace_suffix      = @trace_suffix          and skip_invlkp       = @skip_invlkp           and alc_search_path   = @alc_search_path       and imr_uom_list      = @imr_uom_list          and wh_id             = @wh_id                 and bulk_alloc_flg    = @bulk_alloc_flg        and multithreaded_flg = @multithreaded_flg";
}
