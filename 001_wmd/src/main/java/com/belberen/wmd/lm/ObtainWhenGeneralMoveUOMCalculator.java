/*
 * Computes the unit of measure, unit count, weight, volume and item details for a general
 * inventory move. It asks the InventoryMoveEntry to identify the moving inventory and choose the
 * UOM, then queries the summed unit quantity and footprint sizes for that inventory. The moving
 * quantity is the smaller of the source quantity and the stock found, with a source quantity of 0
 * meaning all stock. For PA and CS, carton inventory is handed to the entry's mixed-inventory
 * calculations; otherwise weight, volume and count come from the case, pallet and stock footprint
 * rows. Getters only return what calculateUnitOfMeasureQuantity left in the fields.
 */
package com.belberen.wmd.lm;

import com.belberen.moca.MocaContext;
import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.util.MocaUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Obtain UOM Calculator for Inventory Move General Operation.
 */
public class ObtainWhenGeneralMoveUOMCalculator implements UOMCalculator {

    /**
     * UOM information
     */    
    private String _unitOfMeasure;
    
    private int _unitOfMeasureQuantity;
    
    /**
     * Quantity asked to move; 0 means the whole summed stock of the identified inventory is used.
     */
    private int _sourceQuantity;
    private double _unitOfMeasureWeight;
    private double _unitOfMeasureVolume;
    private String _itemNumber;
    private String _itemClientId;
    private String _itemNumberDescription;
    
    // Parameters object passing by the InventoryMove 
    private InventoryMoveEntry _invEntry;
    
    /**
     * MOCA context taken at construction, used both to trace and to run the inventory query.
     */
    private MocaContext _moca;
    

    /**
     * Constructor for Obtain UOM Calculator for Inventory Move
     * General Operation
     * @param parameters: InventoryMoveEntry
     * @param sourceQty: Source Quantity
     */
    public ObtainWhenGeneralMoveUOMCalculator(InventoryMoveEntry parameters, int sourceQty) {
        
        _invEntry = parameters;
        _sourceQuantity = sourceQty;
        _moca = MocaUtils.currentContext();
        
    }
    
    @Override
    public void calculateUnitOfMeasureQuantity() throws MocaException {
        
        // Identification must come first, because it fills the load, sub-load and detail numbers
        // read below.
        _invEntry.identifyMovingInventory();
        
        // Get UOM string value ,because only UOM identified 
        // then we can retrieve the quantity,weight,volume and etc from inventory
        _unitOfMeasure = _invEntry.determineUOMForGeneralMove();

        // Setup the parameters for inventory query
        Map<String, Object> argsMap = new HashMap<String, Object>();
        
        int movingQuantity = 0;
        
        // Doest not identify Any Inventory
        if (_invEntry.getLoadNumber().isEmpty() &&
                _invEntry.getSubNumber().isEmpty() &&
                _invEntry.getDetailNumber().isEmpty()) {
            
            // With nothing identified the method returns early: the UOM is already set, but count,
            // weight, volume and item fields keep their earlier values, which are 0 or null on a
            // first call.
            _moca.trace("Cannot find inventory for obtain when general move.");
            return;
        }
        
        // Only non-empty numbers go into the argument map, so the query's @+ conditions see just
        // the keys that were found; the warehouse is added the same way.
        if (!_invEntry.getLoadNumber().isEmpty()) {
            argsMap.put("lodnum", _invEntry.getLoadNumber());
        }
        
        if (!_invEntry.getSubNumber().isEmpty()) {
            argsMap.put("subnum", _invEntry.getSubNumber());
        }
        
        if (!_invEntry.getDetailNumber().isEmpty()) {
            argsMap.put("dtlnum", _invEntry.getDetailNumber());
        }
        
        if (!_invEntry.getWarehouseId().isEmpty()) {
            argsMap.put("wh_id", _invEntry.getWarehouseId());
        }
        
        try {
            
            // The query sums detail unit quantities per item and footprint, taking case sizes and
            // a per-unit weight (case gross weight over units per case) from the case row, pallet
            // count and sizes from the pallet row, and each sizes from the stock row. The case row
            // is an outer join, so without one untcas comes back as 0 through nvl.
            MocaResults rs = null;
            rs = _moca.executeCommand("[ select sum(invdtl.untqty) untqty, " +
                    "         nvl(pd3.untqty, 0) untcas, " +
                    "         pd3.len caslen, " +
                    "         pd3.wid caswid, " +
                    "         pd3.hgt cashgt, " +
                    "         nvl(pd1.untqty, 0) untpal, " +
                    "         pd1.len pallen, " +
                    "         pd1.wid palwid, " +
                    "         pd1.hgt palhgt, " +
                    "         pd2.len untlen, " +
                    "         pd2.wid untwid, " +
                    "         invdtl.prtnum, " +
                    "         invdtl.prt_client_id, " +
                    "         pd2.hgt unthgt, " +
                    "         1.0 * pd3.grswgt / nullif(pd3.untqty, 0) untwgt, " +
                    "         prtdsc.lngdsc prtdsc " +
                    "    from invlod " +
                    "    join invsub " +
                    "      on invlod.lodnum        = invsub.lodnum " +
                    "    join invdtl " +
                    "      on invsub.subnum        = invdtl.subnum " +
                    "    join prtdsc " +
                    "      on prtdsc.colnam = 'prtnum|prt_client_id|wh_id_tmpl' " +
                    "     and prtdsc.colval = invdtl.prtnum||'|'||invdtl.prt_client_id||" +
                    "                          '|'||invlod.wh_id " +
                    "     and prtdsc.locale_id = nvl(@locale_id, @@locale_id) " +
                    "    join prtftp_dtl pd1 " +
                    "      on invdtl.prtnum        = pd1.prtnum " +
                    "     and invdtl.prt_client_id = pd1.prt_client_id " +
                    "     and invdtl.ftpcod        = pd1.ftpcod " +
                    "     and @+pd1.wh_id " +
                    "     and pd1.pal_flg = 1 " +
                    "    join prtftp_dtl pd2 " +
                    "      on invdtl.prtnum        = pd2.prtnum " +
                    "     and invdtl.prt_client_id = pd2.prt_client_id " +
                    "     and invdtl.ftpcod        = pd2.ftpcod " +
                    "     and @+pd2.wh_id " +
                    "     and pd2.stk_flg = 1 " +
                    "    left outer " +
                    "    join prtftp_dtl pd3 " +
                    "      on invdtl.prtnum        = pd3.prtnum " +
                    "     and invdtl.prt_client_id = pd3.prt_client_id " +
                    "     and invdtl.ftpcod        = pd3.ftpcod " +
                    "     and @+pd3.wh_id " +
                    "     and pd3.cas_flg = 1 " +
                    "   where @+invlod.lodnum " +
                    "     and @+invsub.subnum " +
                    "     and @+invdtl.dtlnum " +
                    "     and @+invlod.wh_id " +
                    "   group by pd1.untqty, " +
                    "            pd3.untqty, " +
                    "            invdtl.prtnum, " +
                    "            invdtl.prt_client_id, " +
                    "            pd3.len, " +
                    "            pd3.wid, " +
                    "            pd3.hgt, " +
                    "            pd1.len, " +
                    "            pd1.wid, " +
                    "            pd1.hgt, " +
                    "            pd2.len, " +
                    "            pd2.wid, " +
                    "            pd2.hgt, " +
                    "            pd3.grswgt, " +
                    "            prtdsc.lngdsc ]", argsMap); // End Command
            
            // Only the first row is read, so quantity, sizes and item details all come from one
            // item and footprint group even when the inventory holds several.
            rs.next();
            
            // The source quantity caps the move: with 30 in stock, a source quantity of 10 gives
            // 10, while 40 or 0 gives 30.
            if (_sourceQuantity != 0 && _sourceQuantity < rs.getInt("untqty")) {
                movingQuantity = _sourceQuantity;
            } else {
                movingQuantity = rs.getInt("untqty");
            }

            // A UOM other than PA, CS or EA matches no branch and leaves count, weight and volume
            // as they were.
            if (_unitOfMeasure.equals("PA")) {
                
                // Carton inventory takes its weight and volume from the entry, which is given the
                // UOM first; a pallet move is then counted as one.
                if (_invEntry.hasCartonInventory()) {
                    
                    // Carton inventory present
                    _invEntry.calculateQuantityForCartonInventoryAndMixedInventory(_unitOfMeasure);

                    // Only one pallet is required
                    _unitOfMeasureQuantity = 1;
                    
                    // Weight
                    _unitOfMeasureWeight = _invEntry.getUnitWeightForMixedInventory();
                    
                    // Volume
                    _unitOfMeasureVolume = _invEntry.getUnitVolumeForMixedInventory();
                    
                } else {
                    // Use moving quantity if less than pallet untqty
                    if (rs.getDouble("untpal") > movingQuantity) {

                        // Less than a full pallet: weight is per-unit weight times the moving
                        // quantity, and volume counts whole cases. Example: untpal 48, untcas 12
                        // and 30 moving give weight 30 times untwgt and volume ceil(30/12) = 3
                        // case volumes.
                        _unitOfMeasureWeight = movingQuantity * rs.getDouble("untwgt");
                        // unit volume = ceiling(quantity/untcas) * (caslen * caswid * cashgt)
                        _unitOfMeasureVolume = ((int)Math.ceil(
                                movingQuantity / rs.getDouble("untcas")) * 
                                    (rs.getDouble("caslen") * 
                                     rs.getDouble("caswid") * 
                                     rs.getDouble("cashgt")));
                        
                    } else {
                        
                        // A full pallet or more: weight and volume are those of one full pallet,
                        // even when the count below exceeds one.
                        _unitOfMeasureWeight = rs.getDouble("untpal") * rs.getDouble("untwgt");
                        // unit Volume = pallet length * width * height
                        _unitOfMeasureVolume = rs.getDouble("pallen") * 
                                               rs.getDouble("palwid") *
                                               rs.getDouble("palhgt");
                    }
                    
                    // Pallets are rounded up, so 30 units on 48-unit pallets count as 1 and 100
                    // units as 3.
                    _unitOfMeasureQuantity = 
                        (int) Math.ceil(movingQuantity / rs.getDouble("untpal"));
                }
                
            } else if (_unitOfMeasure.equals("CS")) {

                //Check the Inventory Category contains Cartons or not
                if (_invEntry.hasCartonInventory()) {
                    // Carton inventory: the entry, given CS, supplies weight and volume, and the
                    // case count is its sub-load count. Otherwise weight covers at most one case
                    // while cases round up: untcas 12 with 30 moving gives 12 times untwgt and 3
                    // cases, and with 5 moving gives 5 times untwgt and 1 case.
                    _invEntry.calculateQuantityForCartonInventoryAndMixedInventory(_unitOfMeasure);
                    
                    _unitOfMeasureQuantity = _invEntry.getCountSubForMixedInventory();
                    _unitOfMeasureWeight = _invEntry.getUnitWeightForMixedInventory();
                    _unitOfMeasureVolume = _invEntry.getUnitVolumeForMixedInventory();
                    
                } else {
                    //Use moving quantity if less than case untqty
                    _unitOfMeasureWeight = rs.getDouble("untwgt") * 
                                (rs.getDouble("untcas") > movingQuantity ? 
                                        movingQuantity : rs.getDouble("untcas")); 
                    
                    //Unitof measure volume assign to case length * wid * hgt
                    _unitOfMeasureVolume = rs.getDouble("caslen") * 
                                            rs.getDouble("caswid") * 
                                            rs.getDouble("cashgt");
                    
                    //Unit of measure quantity, ceiling
                    _unitOfMeasureQuantity = 
                        (int) Math.ceil(movingQuantity / rs.getDouble("untcas")); 
                }
                
            } else if (_unitOfMeasure.equals("EA")) {
                // Each: unit weight, unit volume and moving quantity
                _unitOfMeasureWeight = rs.getDouble("untwgt");
                // Each: the per-unit weight from the case row, a volume from the stock footprint
                // sizes, and the moving quantity itself as the count.
                _unitOfMeasureVolume = rs.getDouble("untlen") * 
                                       rs.getDouble("untwid") * 
                                       rs.getDouble("unthgt");
                _unitOfMeasureQuantity = movingQuantity;
            }
            
            // Item number, client and description come from the first query row in every branch,
            // the carton branches included.
            _itemNumber = rs.getString("prtnum");
            _itemClientId = rs.getString("prt_client_id");
            _itemNumberDescription = rs.getString("prtdsc");
            
            _moca.trace("End of General Move for Mix Inventory UOM calculator:" + 
                    "\n unit of measure : " + _unitOfMeasure + 
                    "\n unit of measure quantity : " + _unitOfMeasureQuantity +
                    "\n unit of measure weight : " + _unitOfMeasureWeight +
                    "\n unit of meansure volume : " + _unitOfMeasureVolume +
                    "\n item number : " + _itemNumber + 
                    "\n item client id : " + _itemClientId + 
                    "\n item description : " + _itemNumberDescription );
            
        } catch (MocaException ex) {
            // Query or row-read failures are only traced, not rethrown, so the fields keep
            // whatever values were set before the failure.
            _moca.trace("Obtain UOM calculation for general move failed!");
        }
    }

    @Override
    public String getUnitOfMeasure() {

        return _unitOfMeasure;
    }

    @Override
    public int getUnitOfMeasureQuantity() {
        
        return _unitOfMeasureQuantity;
    }

    @Override
    public double getUnitOfMeasureWeight() {
        
        return _unitOfMeasureWeight;
    }

    @Override
    public double getUnitOfMeasureVolume() {

        return _unitOfMeasureVolume;
    }

    @Override
    public String getItemNumber() {

        return _itemNumber;
    }

    @Override
    public String getItemClientId() {
        
        return _itemClientId;
    }

    @Override
    public String getItemNumberDescription() {

        return _itemNumberDescription;
    }
}
