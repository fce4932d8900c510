package com.belberen.wmd.tm;

import com.belberen.moca.MocaArgument;
import com.belberen.moca.MocaContext;
import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.ModifiableResults;
import com.belberen.moca.NotFoundException;
import com.belberen.moca.util.MocaUtils;
import com.belberen.wmd.WMDErrors;

/**
 * Splits rows of one ship_id into new shipments whenever a non-null flag differs from the
 * shipment's current flag. Null flags never cause a split. Rows of a ship_id must be adjacent.
 */
public class ConsolidateByFlag
{
    /**
     * Constructor
     */
    public ConsolidateByFlag() 
    { 
        _moca = MocaUtils.currentContext();
    }

    private final MocaContext _moca;
    
    /**
     * Consolidate the given record set by flag.
     * 
     * @param resultSet The structure containing the results to be consolidated.
     * @param fieldName The flag field to use to evaluate when we need to change the ship id.
     * @throws MocaException
     */
    public void execConsolidateByFlag
    (
        ModifiableResults resultSet,
        String fieldName
    ) throws MocaException
    {
        String  saveShipId        = "";
        String  nextShipId        = "";
        Boolean resFlagValue      = null;
        Boolean flagValue         = null;
        boolean changeShipId      = false;
        int     index             = 0;
        
        /* Loop through result set */
        while(resultSet.next()) 
        {
            //get the values needed for consolidation from result set
            String resShipId = resultSet.getString("ship_id");
                        
            /*
            *  When a new shipment starts, reset the saved flag value.
            *  */
            if (!resShipId.equals(saveShipId))
            {
                saveShipId = resShipId;
                // Each shipment starts with no baseline flag.
                flagValue = null;
                changeShipId = false;
            }
                
            /* If the flag value has changed then get the next shipping id
             * and reset the flag value to the current one
             */
            resFlagValue = resultSet.getBoolean(fieldName);
            // A null on either side never triggers a split.
            if (!isEmpty(resFlagValue) && !isEmpty(flagValue))
            {
                if (!compareBooleans(resFlagValue, flagValue))
                {
                    // This stays set for the rest of the shipment, and each further flip generates
                    // another id. Example: for flags T,T,F,F,T, rows 3-4 get new id A and row 5
                    // gets new id B.
                    changeShipId = true;
                    flagValue = resFlagValue;
                    
                    /* Get the next ship id */
                    nextShipId = generateNextNumber("ship_id");
                }
            }
                
            /* Replace ship_id with the new one */
            if (changeShipId)
            {
                resultSet.setStringValue("ship_id", nextShipId);
                resultSet.setStringValue("change_ship_id", "T");
                
                /* Evaluate the shipWith columns */
                String shipWith = resultSet.getString("shpwth");
                if ((shipWith != null) && !shipWith.isEmpty())
                {
                    // This call returns with the cursor back on the current row, as in the date
                    // version.
                    evaluateShipWith
                    (
                        resultSet, 
                        index, 
                        nextShipId,
                        shipWith,
                        fieldName
                    );
                }
            }
            /* If we haven't yet set the flag for the first object in the
             * grouping, do it now.
             */
            if (isEmpty(flagValue) && !isEmpty(resFlagValue))
            {
                flagValue = resFlagValue;
            }
            index++;
        }
    }

    /**
     * Generates and returns the next number associated to the passed-in key.
     * @param numCod The key number for database generation.
     * @return The next number.
     * @throws MocaException
     */
    private String generateNextNumber(String numCod) throws MocaException
    {
        // Only the first returned row's nxtnum is used.
        MocaResults nxtNumRes =
            _moca.executeCommand
            (
                "generate next number" +
                "        where numcod = @numcod",
                new MocaArgument("numcod", numCod) 
            );
        nxtNumRes.next();
        return nxtNumRes.getString("nxtnum");
    }

    /**
     * Navigate through the result set and evaluate whether the ShipWith column information
     * is correct and update the ship_id accordingly.
     * @param resultSet The current set of results.
     * @param lastRow The index of the last row to navigate through in the result set.
     * @param newShipId The new shipment ID to update the grouping with.
     * @param shipWith The ship-with grouping.
     * @param fieldName The field to use to evaluate when we need to change the ship id.
     * @throws MocaException
     */
    private void evaluateShipWith
    (
        ModifiableResults resultSet,
        int lastRow, 
        String newShipId, 
        String shipWith,
        String fieldName
    ) throws MocaException
    {
        String  curShipWith   = shipWith;
        Boolean curAttribute  = null;
        int     rowIndex      = 0;
        
        resultSet.reset();
        // next() runs before the index test, so the cursor ends on row lastRow, the caller's
        // current row.
        while(resultSet.next() && (rowIndex < lastRow))
        {
            /* Get the current shipWith */
            String nextShipWith = resultSet.getString("shpwth");
            
            /* Compare the current shipWith with the new one */
            if(compareStrings(nextShipWith, curShipWith))
            {
                //get the values needed for consolidation from result set
                Boolean resAttribute = resultSet.getBoolean(fieldName);
                // Earlier rows sharing shpwth must have one non-null flag value. The baseline is
                // the first non-null flag among those rows, not the current row's flag.
                if (!isEmpty(resAttribute) && !isEmpty(curAttribute))
                {
                    //make sure we can consolidate the flag of the received record with the current record
                    if (!compareBooleans(resAttribute, curAttribute))
                    {
                        String errorMessage = String.format
                            (
                                "%d - Invalid Shipment Line (%s), %s cannot consolidate on flag field %s.",
                                WMDErrors.eINT_NO_VALIDATE,
                                resultSet.getString("ship_line_id"),
                                ConsolidateByFlag.class.getSimpleName(), 
                                getMLSText(fieldName)
                            );
                        throw new MocaException
                        (
                            WMDErrors.eINT_NO_VALIDATE,
                            errorMessage
                        );
                    }
                }
                // take the first non empty flag of the grouping.
                if (isEmpty(curAttribute) && !isEmpty(resAttribute))
                {
                    curAttribute = resAttribute;
                }
                
                /* The shipments are the same, we can change ship_id */
                resultSet.setStringValue("ship_id", newShipId);
                // Matching earlier rows are rewritten, including rows that already had a generated
                // id.
                resultSet.setStringValue("change_ship_id", "T");
            }
            rowIndex++;
        }
    }
    /**
     * Compare two Strings.
     * @param string1 The first String.
     * @param string2 The second String.
     * @return True if both String objects are equal or False otherwise.
     */
    private static boolean compareStrings(String string1, String string2)
    {
        // Two nulls count as equal. A null never equals a non-null.
        boolean compareOk = false;
        // consider nulls as being equal
        if ((string1 == null) && (string2 == null))
        {
            compareOk = true;
        }
        // return equality if we don't have nulls
        else if ((string1 != null) && (string2 != null))
        {
            compareOk = string1.equals(string2);
        }
        return compareOk;
    }
    
    /**
     * Determine whether the Boolean object given is a null value
     * or a non-null value.
     * @param booleanToEvaluate The Boolean object to determine nullness.
     * @return true if the Boolean object is null, false if the object is non-null. 
     */
    private static boolean isEmpty(Boolean booleanToEvaluate)
    {
        return (null == booleanToEvaluate);
    }
    
    /**
     * Compare two boolean objects.
     * @param boolean1 The first boolean.
     * @param boolean2 The second boolean.
     * @return True if both boolean objects are equal or False otherwise.
     */
    private static boolean compareBooleans(Boolean boolean1, Boolean boolean2)
    {
        // Two nulls count as equal. Callers here pass only non-null values.
        boolean compareOk = false;
        // consider nulls as being equal
        if ((boolean1 == null) && (boolean2 == null))
        {
            compareOk = true;
        }
        // return equality if we don't have nulls
        else if ((boolean1 != null) && (boolean2 != null))
        {
            compareOk = boolean1.equals(boolean2);
        }
        return compareOk;
    }
    
    /**
     * Gets the MLS Text based on the given MLS ID.
     * @param mlsId is the MLS ID to look up the text for.
     * @return the MLS text to use or the MLS ID if no text is found.
     * @throws MocaException 
     */
    private String getMLSText(String mlsId) throws MocaException
    {
        String mlsText = mlsId;
        try
        {
            MocaResults mlsRes =
            _moca.executeCommand
            (
                "get mls text" +
                "                         where mls_id    = @mls_id" +
                "          and locale_id = @@locale_id",
                new MocaArgument("mls_id", mlsId) 
            );
            mlsRes.next();
            mlsText = mlsRes.getString("mls_text");
        }
        catch (NotFoundException mlsEx)
        {
            // Only NotFoundException falls back to the raw id. Other errors propagate.
            _moca.trace("Unable to get mls text for mls_id '" + mlsId + "'");
        }
        return mlsText;
    }
}
