/*
 * Builds the put-to-store deposit list for one device. A single SQL query fetches each qualifying
 * inventory detail on the device together with the location of its first pending move. The rows
 * are grouped by that location, and each group becomes one output row. Groups are ordered by
 * travel sequence and then by location name, and the ordered list is rotated by the skip count
 * before the rows are written. DestinationLocation and Inventory only hold the data in between,
 * and every result, empty or filled, gets its columns from initOutputResults.
 */
package com.belberen.wmd.rf;

import com.google.common.collect.Sets;
import com.belberen.moca.EditableResults;
import com.belberen.moca.MocaArgument;
import com.belberen.moca.MocaContext;
import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.MocaType;
import com.belberen.moca.NotFoundException;

import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Lists the potential loads for put-to-store, grouped by destination and sorted by travel
 * sequence.  Also handles skipping the list by some offset, with the skipped locations moving
 * to the end of the list.
 */
public class ListRfDistributionDepositLoads {
    /**
     * Joins each load on the device to its sub-loads and details, then to the move whose lodnum is
     * the load, sub-load or detail id and whose seqnum is the lowest for that id and level; that
     * move gives the detail's destination, and nvl turns a missing travel sequence into '0'. A
     * detail qualifies when a matching pick work header exists with type 'B' or the detail has a
     * distro_id, and its destination area has dstr_flg set. It also qualifies when it has a
     * distro_id and the area has the put-to-store or pick-to-store flag set.
     */
    private static final String LIST_SQL = " select lm.stoloc as dstloc,         nvl (lm.trvseq, '0') trvseq,         ivl.lodnum,         ivs.subnum,         ivd.dtlnum,         ivd.prtnum,         ivd.untqty    from invlod ivl    join invsub ivs      on ivl.lodnum = ivs.lodnum    join invdtl ivd      on ivs.subnum = ivd.subnum    join invmov ivm      on (ivm.lodnum in (ivl.lodnum, ivs.subnum, ivd.dtlnum)          and ivm.seqnum = (select min(ivm2.seqnum)                              from invmov ivm2                             where ivm.lodnum = ivm2.lodnum                               and ivm.lodlvl = ivm2.lodlvl))    join locmst lm      on (lm.stoloc = ivm.stoloc and lm.wh_id = ivm.wh_id)    join aremst am      on am.arecod = lm.arecod     and am.wh_id = lm.wh_id   where ivl.stoloc = :devcod     and ivl.wh_id = :wh_id     and ((exists (select 1                     from pckwrk_hdr ph                    where ivd.wrkref = ph.wrkref                      and (ph.wrktyp = 'B'                       or ivd.distro_id is not null))                      and am.dstr_flg = 1)           or (ivd.distro_id is not null          and (am.put_to_sto_flg = 1           or am.pck_to_sto_flg = 1))) ";
    
    public MocaResults execListRfDistributionDepositLoads(MocaContext context, String deviceCode,
            String warehouseId, Integer skipCount) throws MocaException {
        // Set only after the query returns: NotFoundException returns early and other exceptions
        // propagate, so it is never null at the skip check below.
        Map<String, DestinationLocation> destinations = null;
        // Pull all inventory on the device together with its destination location
        MocaResults res = null;
        try {
            // Only NotFoundException is caught below; any other MocaException from the query
            // reaches the caller, and the finally block has nothing to close because res is still
            // null.
            res = context.executeSQL(LIST_SQL, new MocaArgument("devcod", deviceCode),
                    new MocaArgument("wh_id", warehouseId));
            destinations = new HashMap<String, DestinationLocation>();
            
            // Add all rows into the location structure in sub-sorted set as we iterate through
            while (res != null && res.next()) {
                String locationName = res.getString("dstloc");
                DestinationLocation destination = destinations.get(locationName);
                
                // The first row seen for a location creates its group and fixes its travel
                // sequence; later rows for that location only add details.
                if (destination == null) {                
                    destination = new DestinationLocation(locationName, 
                            res.getString("trvseq"));
                    destinations.put(locationName, destination);
                }
                
                // Details are keyed by load, sub-load and detail number, so a second row for the
                // same detail at the same location, such as one from a move at another level, is
                // dropped along with its part and quantity.
                destination.addDetail(res.getString("lodnum"), res.getString("subnum"),
                        res.getString("dtlnum"), res.getString("prtnum"), res.getInt("untqty"));
            }
        } catch (NotFoundException e) {
            // NO-OP: Base case, init empty results.
            return initOutputResults(context);
        } finally {
            // Closes intermediate results here.
            if (res != null) {
                // This also runs on the early return from the catch, so the query results are
                // closed on every path.
                res.close();
            }
        }
        
        // A count that would rotate through the whole list wraps to zero: with 4 destinations, a
        // count of 4 or 7 gives the unrotated order and reports skploc 0.
        if (skipCount >= destinations.size()) {
            skipCount = 0;
        }
        return buildOutputResults(context, sortDestinations(destinations, skipCount), skipCount);
    }
    
    private List<DestinationLocation> sortDestinations(Map<String, DestinationLocation> destinations,
            Integer skipCount) {
        
        // A TreeSet drops elements its comparator calls equal, which is why
        // TravelSequenceComparator falls back to the location name.
        Set<DestinationLocation> sortedDestinations = Sets.newTreeSet(
                new TravelSequenceComparator());
        
        // Sort the destinations as they are placed into the structure
        sortedDestinations.addAll(destinations.values());
        
        // Handle the location skipping
        return handleLocationSkipping(sortedDestinations, skipCount);
    }
    
    private List<DestinationLocation> handleLocationSkipping(Set<DestinationLocation> destinations,
            Integer skipCount) {
        LinkedList<DestinationLocation> sortedList = new LinkedList<DestinationLocation>(
                destinations);
        for (int i = 0; i < skipCount; i++) {
            // Each pass moves the head to the tail, so destinations A, B, C, D with a skip count
            // of 1 come out as B, C, D, A.
            sortedList.add(sortedList.pop());
        }
        return sortedList;
    }
    
    /**
     * The empty and filled results share this column layout, so callers see the same columns
     * whether or not inventory was found.
     */
    private EditableResults initOutputResults(MocaContext context) {
        EditableResults res = context.newResults();
        res.addColumn("lodnum", MocaType.STRING);
        res.addColumn("stoloc", MocaType.STRING);
        res.addColumn("prtnum", MocaType.STRING);
        res.addColumn("dtlnum", MocaType.STRING);
        res.addColumn("totqty", MocaType.INTEGER);
        res.addColumn("totloc", MocaType.INTEGER);
        res.addColumn("skploc", MocaType.INTEGER);
        return res;
    }    
    
    private MocaResults buildOutputResults(MocaContext context, List<DestinationLocation> destinations, 
            Integer skipCount) {
        EditableResults res = initOutputResults(context);
        
        for (DestinationLocation destination : destinations) {
            res.addRow();
            res.setStringValue("stoloc", destination.getLocationName());
            res.setIntValue("skploc", skipCount);
            // totloc is the number of destinations and skploc is the effective skip count; both
            // repeat on every row.
            res.setIntValue("totloc", destinations.size());
            // Only the first inventory of each destination is reported; its part only when every
            // detail headed there holds that part, else no part (a mixed part).
            Inventory inventory = destination.getDetails().iterator().next();
            Set<String> itemNumbers = Sets.newHashSet();
            for (Inventory detail : destination.getDetails()) {
                itemNumbers.add(detail.getItemNumber());
            }
            // The first detail has the lowest load, sub-load and detail numbers, and lodnum,
            // dtlnum and totqty all come from it, so totqty is that detail's quantity alone, not a
            // sum over the destination.
            res.setStringValue("lodnum", inventory.getLoadNumber());
            res.setStringValue("dtlnum", inventory.getDetailNumber());
            res.setStringValue("prtnum", itemNumbers.size() > 1 ? null : inventory.getItemNumber());
            res.setIntValue("totqty", inventory.getUnitQuantity());
        }
        
        return res;
    }
    
    /**
     * Groups the details headed for one location; the travel sequence stays the query's string and
     * is only interpreted by TravelSequenceComparator.
     */
    private class DestinationLocation {
        private String locationName;
        private String travelSequence;
        private Set<Inventory> details;
        
        public DestinationLocation(String locationName, String travelSequence) {
            this.locationName = locationName;
            this.travelSequence = travelSequence;
            // Ordered by InventoryIdentifierComparator, so the first element is the
            // lowest-numbered detail, which buildOutputResults reports.
            this.details = Sets.newTreeSet(new InventoryIdentifierComparator());
        }
        
        public String getLocationName() {
            return locationName;
        }
        
        public String getTravelSequence() {
            return travelSequence;
        }
        
        public Set<Inventory> getDetails() {
            return details;
        }
        
        public void addDetail(String loadNumber, String subLoadNumber, String detailNumber, 
                String itemNumber, Integer unitQuantity) {
            details.add(new Inventory(loadNumber, subLoadNumber, detailNumber, itemNumber, 
                    unitQuantity));
        }
    }
    
    /**
     * Inventory is the reduced row object for a single inventory detail of a destination.
     */
    private class Inventory {
        private String loadNumber;
        private String subLoadNumber;
        private String detailNumber;
        private String itemNumber;
        private Integer unitQuantity;
        
        public Inventory(String loadNumber, String subLoadNumber, String detailNumber,
                String itemNumber, Integer unitQuantity) {
            this.loadNumber = loadNumber;
            this.subLoadNumber = subLoadNumber;
            this.detailNumber = detailNumber;
            this.itemNumber = itemNumber;
            this.unitQuantity = unitQuantity;
        }
        
        public String getLoadNumber() {
            return loadNumber;
        }
        
        public String getSubLoadNumber() {
            return subLoadNumber;
        }
        
        public String getDetailNumber() {
            return detailNumber;
        }
        
        public String getItemNumber() {
            return itemNumber;
        }
        
        public Integer getUnitQuantity() {
            return unitQuantity;
        }
    }
    
    /**
     * Numeric travel sequences compare as numbers, so '9' sorts before '10'; others compare as
     * strings.
     */
    private class TravelSequenceComparator implements Comparator<DestinationLocation> {
        @Override
        public int compare(DestinationLocation dest1, DestinationLocation dest2) {
            int c = compareTravelSequences(dest1.getTravelSequence(), dest2.getTravelSequence());
            // Keep distinct locations sharing a travel sequence
            if (c == 0) {
                c = dest1.getLocationName().compareTo(dest2.getLocationName());
            }
            return c;
        }
        
        private int compareTravelSequences(String seq1, String seq2) {
            try {
                // Both values must parse as longs for a numeric compare; if either fails, the pair
                // compares as strings, so '10' against 'A1' is decided character by character and
                // '10' sorts first.
                return Long.compare(Long.parseLong(seq1), Long.parseLong(seq2));
            } catch (NumberFormatException e) {
                return seq1.compareTo(seq2);
            }
        }
    }
    
    private class InventoryIdentifierComparator implements Comparator<Inventory> {
        @Override
        public int compare(Inventory inventory1, Inventory inventory2) {
            // Compares load, then sub-load, then detail number; details equal on all three count
            // as one in the destination's TreeSet, and only the first one added is kept.
            int c = inventory1.getLoadNumber().compareTo(inventory2.getLoadNumber());
            if (c == 0) {
                c = inventory1.getSubLoadNumber().compareTo(inventory2.getSubLoadNumber());
                if (c == 0) {
                    c = inventory1.getDetailNumber().compareTo(inventory2.getDetailNumber());
                }
            }
            return c;
        }
    }
}
