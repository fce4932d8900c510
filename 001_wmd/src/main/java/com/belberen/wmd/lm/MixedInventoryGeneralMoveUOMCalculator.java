/*
 * Works out the unit of measure, unit count, weight and volume for a general move of mixed
 * inventory, taking every figure from the InventoryMoveEntry it is built with.
 * calculateUnitOfMeasureQuantity must run first: it has the entry build its inventory structure
 * and physical quantities, picks PA, CS or EA from the load, sub-load and detail counts, then
 * reads weight and volume back from the entry. The getters only return what that call stored, so
 * before it they give null or 0.
 */
package com.belberen.wmd.lm;

import com.belberen.moca.MocaContext;
import com.belberen.moca.MocaException;
import com.belberen.moca.util.MocaUtils;

public class MixedInventoryGeneralMoveUOMCalculator implements UOMCalculator {

    /**
     * UOM information
     */    
    private String _unitOfMeasure;
    private int _unitOfMeasureQuantity;
    private double _unitOfMeasureWeight;
    private double _unitOfMeasureVolume;
    private String _itemNumber;
    private String _itemClientID;
    private String _itemDescription;
    
    //Reference InvenotryMoveEntry object
    private InventoryMoveEntry _invEntry;
    
    /**
     * MOCA context taken when the object is built; used here only for tracing.
     */
    private MocaContext _moca;
    

    public MixedInventoryGeneralMoveUOMCalculator (InventoryMoveEntry invEntry) {
        
        _invEntry = invEntry;
        _moca = MocaUtils.currentContext();
        
    }
    
    /*
     * Calculate UOM for general move with Mixture Inventory 
     */
    @Override
    public void calculateUnitOfMeasureQuantity() throws MocaException {
        
        // The entry calls below run in a fixed order: the structure is built, then its physical
        // quantities are calculated, and only then are the load, sub-load and detail counts read
        // from the entry's state.
        _moca.trace("Start calculate Unit Of Measure Quantity...");
        
        // Setup the inventory structure
        _invEntry.setupInventoryStruture();
        
        // calculate the case, unit and detail quantity
        _invEntry.calculatePhysicalUOMQuantityForInventoryStruture();

        // Get the load, sub-load and detail number quantity
        int countOfLoad = _invEntry.getCountLoadForMixedInventory();
        int countOfSubLoad = _invEntry.getCountSubForMixedInventory();
        int countOfDetail = _invEntry.getCountDetailForMixedInventory();
        
        // Based on the load, sub-load, detail quantity, 
        // Get the correct unit weight with correct unit uom
        if (countOfLoad == 1) {
            // Exactly one load means the whole pallet moves, so the unit is PA with a count of 1.
            // Example: counts 1, 4, 20 give PA and 1, while counts 2, 4, 20 skip this branch and
            // give CS and 4 below.
            _unitOfMeasure = "PA";
            _unitOfMeasureQuantity = 1;
            
            //Get the correct quantity
            _invEntry.calculateQuantityForCartonInventoryAndMixedInventory(_unitOfMeasure);
            
            //Get Weight and volume
            _unitOfMeasureWeight = _invEntry.getUnitWeightForMixedInventory();
            _unitOfMeasureVolume = _invEntry.getUnitVolumeForMixedInventory();
        } else if (countOfSubLoad != 0) {
            // Any sub-load, when the load count is not 1, makes the unit a case counted once per
            // sub-load.
            _unitOfMeasure = "CS";
            _unitOfMeasureQuantity = countOfSubLoad;
            
            //Get the correct quantity
            _invEntry.calculateQuantityForCartonInventoryAndMixedInventory(_unitOfMeasure);
            
            //Get Weight and volume
            _unitOfMeasureWeight = _invEntry.getUnitWeightForMixedInventory();
            _unitOfMeasureVolume = _invEntry.getUnitVolumeForMixedInventory();
        } else {
            // With no single load and no sub-load, each detail counts as one EA, e.g. counts 0, 0,
            // 7 give EA and 7.
            _unitOfMeasure = "EA";
            _unitOfMeasureQuantity = countOfDetail;
            
            //Get the correct quantity
            _invEntry.calculateQuantityForCartonInventoryAndMixedInventory(_unitOfMeasure);
            
            //Get Weight and volume
            _unitOfMeasureWeight = _invEntry.getUnitWeightForMixedInventory();
            _unitOfMeasureVolume = _invEntry.getUnitVolumeForMixedInventory();
        }
        
        // Directly return these values to hard-coding value
        _itemNumber = "MIXEDPART";
        _itemClientID = "MIXEDPART";
        _itemDescription = "No Description";
        
        // The trace runs only when none of the entry calls above threw; a MocaException from them
        // propagates to the caller with the fields partly set.
        _moca.trace("End of General Move for Mix Inventory UOM calculator:" + 
                "\n unit of measure : " + _unitOfMeasure + 
                "\n unit of measure quantity : " + _unitOfMeasureQuantity +
                "\n unit of measure weight : " + _unitOfMeasureWeight +
                "\n unit of meansure volume : " + _unitOfMeasureVolume +
                "\n item number : " + _itemNumber + 
                "\n item client id : " + _itemClientID + 
                "\n item description : " + _itemDescription);
       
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
        
        return _itemClientID;
    }

    @Override
    public String getItemNumberDescription() {
        
        return _itemDescription;
    }

}
