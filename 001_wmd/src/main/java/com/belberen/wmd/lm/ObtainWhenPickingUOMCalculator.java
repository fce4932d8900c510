/*
 * Computes unit of measure, unit count, weight, volume and item details for an obtain step during
 * picking. The UOM and item come from the pick work named by the work reference, whose load level
 * maps to PA, CS or EA, and the footprint sizes in that same row drive weight and volume. The
 * moving quantity is the source quantity or, when that is 0, the summed stock of the inventory the
 * InventoryMoveEntry identifies. calculateUnitOfMeasureQuantity fills the fields that the getters
 * return.
 */
package com.belberen.wmd.lm;

import com.belberen.moca.MocaArgument;
import com.belberen.moca.MocaContext;
import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.SimpleResults;
import com.belberen.moca.util.MocaUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Obtain UOM calculator for when picking operation
 */
public class ObtainWhenPickingUOMCalculator implements UOMCalculator {
    
    private String _workReference;
    private int _sourceQuantity;
    private String _unitOfMeasure; 
    private int _unitOfMeasureQuantity;
    private String _itemNumber;
    private String _itemClientID;
    private String _itemDescription;
    private double _unitOfMeasureWeight;
    private double _unitOfMeasureVolume;
    
    private MocaContext _moca;
    
    private InventoryMoveEntry _invEntry;
    
    /**
     * Reads the pick work row with its footprint sizes, a per-unit weight computed as case gross
     * weight over units per case (null when untcas is 0), and the item description in the caller's
     * locale.
     */
    private static final String GET_UNIT_OF_MEATURE_INFORMATION = 
        "[ select pkv.lodlvl, " +
        "          pkv.prtnum, " +
        "         pkv.client_id, " +
        "         pkv.wh_id, " +
        "         pkv.ftpcod, " +
        "         pkv.pckqty, " +
        "         pfv.untcas, " +
        "         pfv.caslen, " +
        "         pfv.caswid, " +
        "         pfv.cashgt, " +
        "         pfv.untpal, " +
        "         pfv.pallen, " +
        "         pfv.palwid, " +
        "         pfv.palhgt, " +
        "         pfv.untlen, " +
        "         pfv.untwid, " +
        "         pfv.unthgt, " +
        "          1.0 * pfv.grswgt / nullif(pfv.untcas, 0) untwgt, " +
        "         pds.lngdsc prtdsc " +
        "    from pckwrk_view pkv " +
        "    join prtftp_view pfv " +
        "      on pfv.prtnum = pkv.prtnum " +
        "     and pfv.prt_client_id = pkv.prt_client_id " +
        "     and pfv.wh_id = pkv.wh_id " +
        "     and pfv.ftpcod = pkv.ftpcod " +
        "    join prtdsc pds " +
        "      on pds.colnam = 'prtnum|prt_client_id|wh_id_tmpl' " +
        "     and pds.colval = pkv.prtnum||'|'||pkv.client_id||'|'||pkv.wh_id " +
        "    and pds.locale_id = nvl(@locale_id, @@locale_id) " +
        "   where wrkref = @wrkref ] ";
    
    /**
     * Sums unit quantity over the inventory matched by whichever of the load, sub-load, detail and
     * warehouse keys are present in the argument map.
     */
    private static final String GET_UNIT_QUANTITY_FOR_INVENTORY = 
        "[ select sum(inv.untqty) untqty "+
        "    from inventory_view inv "+
        "   where @+inv.lodnum "+
        "     and @+inv.subnum "+
        "     and @+inv.dtlnum "+
        "     and @+inv.wh_id "+
        "] ";
    
    // Default Constructor - - Unintialized
    public ObtainWhenPickingUOMCalculator() {
        // Starts with no work reference, an empty UOM and zero counts; no InventoryMoveEntry is
        // set by this constructor.
        _workReference = "";
        _sourceQuantity = 0;
        _unitOfMeasure = "";
        _unitOfMeasureQuantity = 0;
        _moca = MocaUtils.currentContext();
    }
    
    // Constructor - - with argument assignment
    public ObtainWhenPickingUOMCalculator(String wrkref, int srcqty, InventoryMoveEntry parameters) {
        
        _workReference = wrkref;
        _sourceQuantity = srcqty;
        _invEntry = parameters;
        // The UOM starts empty, so a pick load level that maps to nothing leaves every UOM branch
        // unmatched.
        _unitOfMeasure = "";
        _unitOfMeasureQuantity = 0;
        _moca = MocaUtils.currentContext();
    }
    
    @Override
    public void calculateUnitOfMeasureQuantity() throws MocaException {

        MocaResults rs = new SimpleResults();
        int movingQuantity = 0;
        Map<String, Object> argsMap = new HashMap<String, Object>();
        
        // Identify the moving inventory
        _invEntry.identifyMovingInventory();
        
        // With no inventory identified the method returns before reading the pick work, leaving
        // the constructor's empty UOM and zero counts on a first call.
        if ((_invEntry.getLoadNumber().isEmpty()) && 
                _invEntry.getSubNumber().isEmpty() &&
                _invEntry.getDetailNumber().isEmpty()) {
            
            _moca.trace("Cannot find inventory for obtain when picking.");
            return;
            
        }
        
        // The argument map is used only when the source quantity is 0, to sum the identified
        // stock.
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
        
        _moca.trace("Start calculating unit Of measure quantity...");
        
        try {
            rs = _moca.executeCommand(GET_UNIT_OF_MEATURE_INFORMATION, 
                    new MocaArgument("wrkref", _workReference));
            
            // Only the first pick work row is used; a failure here is traced and rethrown, unlike
            // the inventory sum, which falls back to 0.
            rs.next();
            
        } catch (MocaException e) {
            _moca.trace("Pick work does not exist.");
            throw e;
        }
        
        // Set up the unit of measure based on the load lvl from pck work
        setUnitOfMeasure(rs.getString("lodlvl"));

        // Item number
        _itemNumber = rs.getString("prtnum");

        // item cliet id
        _itemClientID = rs.getString("client_id");
        
        _itemDescription = rs.getString("prtdsc");
        
        // A non-zero source quantity is used as is, with no cap against stock; 0 sums the
        // identified inventory, which is itself 0 if the sum query fails.
        if (_sourceQuantity == 0) {
            movingQuantity = getUnitQuantity(argsMap);
        } else {
            movingQuantity = _sourceQuantity;
        }

        // An empty or unknown UOM matches none of the branches, so weight, volume and count keep
        // their earlier values.
        if (_unitOfMeasure.equals("PA")) {
            // Use PKWRK quantity if less than pallet untqty
            if (rs.getDouble("untpal") > movingQuantity) {

                // Part pallet: untpal 48, untcas 12 and 30 moving give weight 30 times untwgt and
                // a volume of ceil(30/12) = 3 case volumes.
                _unitOfMeasureWeight = movingQuantity * rs.getDouble("untwgt");
                // unit volume = ceiling(quantity/untcas) * (caslen * caswid *
                // cashgt)
                // Moving Quantity / untcas = Unit of Caes 
                // Unit of Cases = Math.Ceil(Moving Quantity / untcas)
                // Math.Ceil(Moving Quantity / untcas) * Case volume
                _unitOfMeasureVolume = (int) Math.ceil(movingQuantity /
                        rs.getDouble("untcas"))
                        * (rs.getDouble("caslen") * rs.getDouble("caswid") * rs
                                .getDouble("cashgt"));
            } else {
                // A full pallet or more: weight and volume of one full pallet, while the
                // rounded-up count below can exceed one, e.g. 100 units on 48-unit pallets give 3.
                _unitOfMeasureWeight = rs.getDouble("untpal") * rs.getDouble("untwgt");
                // unit Volume = pallet length * width * height
                _unitOfMeasureVolume = rs.getDouble("pallen") * rs.getDouble("palwid") * rs
                        .getDouble("palhgt");
            }

            // unit of measure = Math.Ceil(Moving Quantity/untpal)
            _unitOfMeasureQuantity = (int) Math.ceil(movingQuantity / rs.getDouble("untpal"));

        } else if (_unitOfMeasure.equals("CS")) {
            // Use PKWRK quantity if less than case untqty
            _unitOfMeasureWeight = rs.getDouble("untwgt")
                    * (rs.getDouble("untcas") > movingQuantity ? movingQuantity : rs
                            .getDouble("untcas"));
            // unit Volume = case length * width * height
            _unitOfMeasureVolume = rs.getDouble("caslen") * rs.getDouble("caswid") * rs
                    .getDouble("cashgt");
            // Weight covers at most one case while the count rounds up: untcas 12 with 30 moving
            // gives 12 times untwgt and 3 cases; with 5 moving, 5 times untwgt and 1 case.
            _unitOfMeasureQuantity = (int) Math.ceil(movingQuantity / rs.getDouble("untcas"));

        } else if (_unitOfMeasure.equals("EA")) {
            // Each: per-unit weight, a volume from the stock footprint sizes, and the moving
            // quantity as the count.
            _unitOfMeasureWeight = rs.getDouble("untwgt");
            _unitOfMeasureVolume = rs.getDouble("untlen") * rs.getDouble("untwid") * rs.getDouble("unthgt");
            _unitOfMeasureQuantity = movingQuantity;
        }
        
        _moca.trace("End of Obtain When Picking UOM calculator:" + 
                "\n unit of measure : " + _unitOfMeasure + 
                "\n unit of measure quantity : " + _unitOfMeasureQuantity +
                "\n unit of measure weight : " + _unitOfMeasureWeight +
                "\n unit of meansure volume : " + _unitOfMeasureVolume +
                "\n item number : " + _itemNumber + 
                "\n item client id : " + _itemClientID + 
                "\n item description : " + _itemDescription );
        
    }

    /**
     * Set the unit of measure for the picking operation. pallet, case and detail
     */
    public void setUnitOfMeasure(String loadLvl) {
        // A null or unrecognised level only traces or does nothing, leaving the UOM as it was; L,
        // S and D map to PA, CS and EA.
        if (loadLvl == null) {
            _moca.trace("Picking load level is missing from the pick work.");
        } else if (loadLvl.equals("L")) {
            _moca.trace("Picking load level is Load.");
            _unitOfMeasure = "PA";    // Since UOM is pallet
        } else if (loadLvl.equals("S")) {
            _moca.trace("Picking load level is Sub Load.");
            _unitOfMeasure = "CS";    // Since UOM is Case
        } else if (loadLvl.equals("D")) {
            _moca.trace("Picking load level is Detail.");
            _unitOfMeasure = "EA";    // Since UOM is Detail
        }
    }
    
    /**
     * Get the unit quantity based on the detail/sub/loadnum/whid
     * @param argsMap
     * @return the summed unit quantity, or 0 if the inventory is not found
     */
    public int getUnitQuantity(Map<String, Object> argsMap) {
        
        MocaResults rs = new SimpleResults();
        
        try {
            
            // Any MocaException from the query or row read is traced and 0 is returned, which the
            // caller treats the same as an empty sum.
            rs = _moca.executeCommand(GET_UNIT_QUANTITY_FOR_INVENTORY, argsMap);
            
            rs.next();
            return rs.getInt("untqty");
            
        } catch (MocaException e) {
            _moca.trace("Cannot find inventory.");
        }
        
        return 0;
        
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
    public double getUnitOfMeasureVolume() {
        return _unitOfMeasureVolume;
    }

    @Override
    public double getUnitOfMeasureWeight() {
        return _unitOfMeasureWeight;
    }

    @Override
    public String getItemNumber() {
        return _itemNumber;
    }

    @Override
    public String getItemClientId() {
        return _itemClientID;
    }

    @Override
    public String getItemNumberDescription() {
        return _itemDescription;
    }

}
