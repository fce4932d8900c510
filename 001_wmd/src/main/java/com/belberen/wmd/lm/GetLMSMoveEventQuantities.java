package com.belberen.wmd.lm;

import com.belberen.mcs.MissingArgumentException;
import com.belberen.moca.EditableResults;
import com.belberen.moca.MocaContext;
import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.MocaType;
import com.belberen.moca.SimpleResults;

/**
 * lmGetLMSMoveEventQuantities
 * 
 * Calculates the pallet, case and unit quantities of an inventory move for
 * the LMS move event.
 * 
 * @moca_in srcloc [order="1"] Source Location
 * @moca_in srclod [order="2"] Source License Plate
 * @moca_in srcsub [order="3"] Source Subnumber
 * @moca_in srcdtl [order="4"] Source Detail Number
 * @moca_in dstloc [order="5"] Destination Location
 * @moca_in dstlod [order="6"] Destination License Plate
 * @moca_in dstsub [order="7"] Destination Subnumber
 * @moca_in srcqty [order="8"] Move Quantity
 * @moca_in lmstyp [order="9"] LMS Transaction Type
 * @moca_in actcod [order="10"] Action Code
 * @moca_in wrkref [order="11"] Work Reference
 * @moca_in wh_id [order="12"] Warehouse ID
 * 
 * @moca_out palqty [result="palqty"] INTEGER
 * @moca_out casqty [result="casqty"] INTEGER
 * @moca_out untqty [result="untqty"] INTEGER
 * @moca_out prtnum [result="prtnum"] STRING
 * @moca_out prt_client_id [result="prt_client_id"] STRING
 * @moca_out prtdsc [result="prtdsc"] STRING
 * @moca_out untvol [result="untvol"] DOUBLE
 * @moca_out untwgt [result="untwgt"] DOUBLE
 */
public class GetLMSMoveEventQuantities
{
    private MocaContext _moca;

    public GetLMSMoveEventQuantities(MocaContext moca)
    {
        _moca = moca;
    }

    /**
     * Returns the eight output columns with at most one row. No row is added when no unit of
     * measure is found, so callers must handle an empty result.
     */
    public MocaResults execGetLMSMoveEventQuantities(String srcloc,
                                                     String srclod,
                                                     String srcsub,
                                                     String srcdtl,
                                                     String dstloc,
                                                     String dstlod,
                                                     String dstsub,
                                                     Integer srcqty,
                                                     String lmstyp,
                                                     String actcod,
                                                     String wrkref,
                                                     String whId) throws MocaException
    {
        // Define the output columns.
        EditableResults retResult = new SimpleResults();
        
        retResult.addColumn("palqty", MocaType.INTEGER);
        retResult.addColumn("casqty", MocaType.INTEGER);
        retResult.addColumn("untqty", MocaType.INTEGER);
        retResult.addColumn("prtnum", MocaType.STRING);
        retResult.addColumn("prt_client_id", MocaType.STRING);
        retResult.addColumn("prtdsc", MocaType.STRING);
        retResult.addColumn("untvol", MocaType.DOUBLE);
        retResult.addColumn("untwgt", MocaType.DOUBLE);
    
        // Default the transaction type to place when none is given.
        if (lmstyp == null || lmstyp.trim().length() == 0)
        {
            // A blank or missing type is treated as a place ("P") move.
            lmstyp = "P";
        }
        
        // A valid WH ID is required.
        if (whId == null || whId.trim().length() == 0)
        {
            // This check runs after the type defaulting, so a missing wh_id fails even when the
            // type was supplied.
            throw new MissingArgumentException("wh_id");
        }
        else
        {
            // Trimming here lets values like " O " match the exact comparisons in
            // createCalculatorInstance.
            lmstyp = lmstyp.trim();
            whId = whId.trim();
        }

        // Initialize the source
        srcloc = (srcloc == null) ? "" : srcloc.trim();
        srclod = (srclod == null) ? "" : srclod.trim();
        srcsub = (srcsub == null) ? "" : srcsub.trim();
        srcdtl = (srcdtl == null) ? "" : srcdtl.trim();
        
        // Initialize the destination
        dstloc = (dstloc == null) ? "" : dstloc.trim();
        dstlod = (dstlod == null) ? "" : dstlod.trim();
        dstsub = (dstsub == null) ? "" : dstsub.trim();
        
        actcod = (actcod == null) ? "" : actcod.trim();
        wrkref = (wrkref == null) ? "" : wrkref.trim();
        // Optional strings become empty and a missing quantity becomes 0, so later trim and equals
        // calls never see null.
        srcqty = (srcqty == null) ? 0 : srcqty;

        // Pass in the all the values to the entry point object
        InventoryMoveEntry parameters = new InventoryMoveEntry(srcloc,
                                                               srclod,
                                                               srcsub,
                                                               srcdtl,
                                                               dstloc,
                                                               dstlod,
                                                               dstsub,
                                                               srcqty,
                                                               whId);
        // Identify the moving inventory; the calculators below use this
        // information to determine the units of measure for the move.
        parameters.identifyMovingInventory();

        UOMCalculator calculator =
            createCalculatorInstance(parameters, lmstyp, wrkref, srcqty, whId,
                                     actcod);

        if (calculator == null)
        {
            // Nothing... Just return the default
            return retResult;
        }

        // Calculate the unit of measure and quantity
        calculator.calculateUnitOfMeasureQuantity();

        // Short circuit if no unit of measure was found
        if (calculator.getUnitOfMeasure() == null ||
            calculator.getUnitOfMeasure().isEmpty())
        {
            // Nothing... Just return the default
            return retResult;
        }
        
        // The row exists only once a unit of measure is known. For a unit other than PA, CS or EA,
        // the quantity columns stay unset, but weight, volume and item columns are still filled.
        retResult.addRow();
        
        // Set the appropriate quantity based on the unit of measure.
        if (calculator.getUnitOfMeasure().equals("PA"))
        {
            // Pallets
            retResult.setIntValue("palqty", calculator.getUnitOfMeasureQuantity());
            retResult.setIntValue("casqty", 0);
            retResult.setIntValue("untqty", 0);
        }
        else if (calculator.getUnitOfMeasure().equals("CS"))
        {
            // Cases
            retResult.setIntValue("palqty", 0);
            retResult.setIntValue("casqty", calculator.getUnitOfMeasureQuantity());
            retResult.setIntValue("untqty", 0);
        }
        else if (calculator.getUnitOfMeasure().equals("EA"))
        {
            // Units
            retResult.setIntValue("palqty", 0);
            retResult.setIntValue("casqty", 0);
            retResult.setIntValue("untqty", calculator.getUnitOfMeasureQuantity());
        }
        
        // Set the returning unit of measure weight column
        retResult.setDoubleValue("untwgt", calculator.getUnitOfMeasureWeight());
        
        //Set the returning unit of measure volume column
        retResult.setDoubleValue("untvol", calculator.getUnitOfMeasureVolume());

        // Set the returning item number
        retResult.setStringValue("prtnum", calculator.getItemNumber());

        // Set the returning item number's client ID
        retResult.setStringValue("prt_client_id", calculator.getItemClientId());

        // Set the item number description
        retResult.setStringValue("prtdsc", calculator.getItemNumberDescription());
        
        return retResult;
    }

    /**
     * Creates an Instance of a UOM Calculator
     */
    private UOMCalculator createCalculatorInstance(InventoryMoveEntry parameters,
                                                   String transactionType,
                                                   String workReference,
                                                   int sourceQuantity,
                                                   String warehouseID,
                                                   String actCod) throws MocaException
    {
        // The caller passes an empty string rather than null when there is no work reference, so
        // isEmpty does the real check.
        if (workReference != null && !workReference.isEmpty()
            && transactionType.equals("O")
            && !actCod.equals("OTHRPL"))
        {
            _moca.trace("Calculate for obtain action when pick work...");
                        
            return new ObtainWhenPickingUOMCalculator(workReference, sourceQuantity, parameters);
        }
        else if (transactionType.equals("P"))
        {
            _moca.trace("Calculate for place action...");

            return new PlaceUOMCalculator(parameters, sourceQuantity, warehouseID);
        }
        else if (parameters.isMixInventory() &&
                 transactionType.equals("O"))
        {
            _moca.trace("Calculate for mixed inventory when obtain action...");

            // Reached only for an "O" move with no work reference, or with action OTHRPL, when the
            // moving inventory is mixed.
            return new MixedInventoryGeneralMoveUOMCalculator(parameters);
        }
        else
        {
            _moca.trace("Calculate for general move action...");

            // Also handles an OTHRPL obtain on inventory that is not mixed.
            return new ObtainWhenGeneralMoveUOMCalculator(parameters, sourceQuantity);
        }
    }
}
