package com.belberen.wmd.tm;

import com.belberen.moca.MocaArgument;
import com.belberen.moca.MocaContext;
import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.ModifiableResults;
import com.belberen.moca.NotFoundException;
import com.belberen.moca.util.MocaUtils;
import com.belberen.wmd.WMDErrors;

import java.util.Date;

/**
 * Splits rows of one ship_id into new shipments when their ship date windows do not overlap by at
 * least minimumTimeWindow seconds. Rows of a ship_id must be adjacent. A ship_id that reappears
 * after another one starts a fresh window.
 */
public class ConsolidateByDate
{
    /**
     * Constructor
     */
    public ConsolidateByDate() 
    { 
        _moca = MocaUtils.currentContext();
    }

    private final MocaContext _moca;
    
    /**
     * Consolidate the given record set by date.
     * 
     * @param resultSet The structure containing the results to be consolidated.
     * @param earlyFieldName The field name storing the earliest date from which an order
     * can be shipped.
     * @param lateFieldName The field name storing the latest date from which an order can
     * be shipped.
     * @param minimumTimeWindow The minimum width of the time window.
     * @throws MocaException
     */
    public void execConsolidateByDate
    (
        ModifiableResults resultSet,
        String earlyFieldName, 
        String lateFieldName, 
        int minimumTimeWindow
    ) throws MocaException 
    {
        Date    earlyDateValue   = null;
        Date    lateDateValue    = null;
        Date    resEarlyDate     = null;
        Date    resLateDate      = null;
        String  saveShipId       = "";
        String  nextShipId       = "";
        // computeTimeWindow returns seconds, so minimumTimeWindow is compared as seconds.
        double  minTimeWindow    = minimumTimeWindow + 0.0;
        int     index            = 0;
        boolean changeShipId     = false;
        
        /* Loop through result set */
        while(resultSet.next()) 
        {
            //get the values needed for consolidation from result set
            String resShipId = resultSet.getString("ship_id");
            resEarlyDate = MocaUtils.parseDate(resultSet.getString(earlyFieldName));
            resLateDate = MocaUtils.parseDate(resultSet.getString(lateFieldName));
                        
            /*
            *  As we move suffiently far from the saved earlyDateValue and
            *  lateDateValue generate a new shipment id and get the walking's
            *  dates' new values.
            *  */
            if (!resShipId.equals(saveShipId))
            {
                // The first row of a shipment sets the window and always keeps its ship_id.
                saveShipId = resShipId;
                earlyDateValue = resEarlyDate;
                lateDateValue = resLateDate;
                changeShipId = false;
            }
            else
            {
                //compute the time window
                if (minTimeWindow > computeTimeWindow(
                    resEarlyDate, 
                    resLateDate, 
                    earlyDateValue, 
                    lateDateValue))
                {
                    // This stays set for the rest of this ship_id's rows. Every later row moves to
                    // the most recently generated id, and each later failed overlap generates
                    // another id. Example: with a 3600 s minimum, a window of 08:00-12:00 and a
                    // row of 11:30-15:00 overlap by 1800 s, so that row gets a new id.
                    changeShipId = true;
                    
                    // get the walking's dates' new values
                    earlyDateValue = resEarlyDate;
                    lateDateValue = resLateDate;                                
                    
                    //Deal with a new ship id
                    nextShipId = generateNextNumber("ship_id");
                }
            }
                
            /* Replace ship_id with the new one */
            if (changeShipId)
            {
                // change_ship_id "T" marks each row whose ship_id was replaced.
                resultSet.setStringValue("ship_id", nextShipId);
                resultSet.setStringValue("change_ship_id", "T");
                
                /* Evaluate the shipWith columns */
                String shipWith = resultSet.getString("shpwth");
                if ((shipWith != null) && !shipWith.isEmpty())
                {
                    // Earlier rows with the same shpwth, whatever their ship_id, are moved to the
                    // new id as well. The current row's dates are the starting window.
                    evaluateShipWith
                    (
                        resultSet, 
                        index, 
                        nextShipId,
                        shipWith,
                        resEarlyDate,
                        resLateDate,
                        earlyFieldName,
                        lateFieldName,
                        minTimeWindow
                    );
                }
            }
                
            /* Narrow the window to the latest early date and the earliest
             * late date among the rows of the same shipment.
             */
            if (before(earlyDateValue, resEarlyDate))
                earlyDateValue = resEarlyDate;
                    
            // Narrows the window to the latest early date and the earliest late date seen so far.
            // A null saved early date is replaced by any non-null one.
            if (after(lateDateValue, resLateDate))
                lateDateValue = resLateDate;
            
            // index equals the position of the current row, which is the limit passed to
            // evaluateShipWith.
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
     * Navigate through the result set and evaluate whether the ShipWith column
     * information is correct and update the ship_id accordingly.
     * @param resultSet The current set of results.
     * @param lastRow The index of the last row to navigate through in the result set.
     * @param newShipId The new shipment ID to update the grouping with.
     * @param shipWith The ship-with grouping.
     * @param startWindow The presently held window start date.
     * @param endWindow The presently held window end date
     * @param earlyFieldName The field name storing the earliest date from which an order
     * can be shipped.
     * @param lateFieldName The field name storing the latest date from which an order can
     * be shipped.
     * @param minimumTimeWindow The minimum width of the time window.
     * @throws MocaException
     */
    private void evaluateShipWith
    (
        ModifiableResults resultSet,
        int lastRow, 
        String newShipId, 
        String shipWith,
        Date startWindow,
        Date endWindow,
        String earlyFieldName,
        String lateFieldName,
        double minimumTimeWindow
    ) throws MocaException
    {
        String  curShipWith   = shipWith;
        Date    curEarlyDate  = startWindow;
        Date    curLateDate   = endWindow;
        Date    resEarlyDate  = null;
        Date    resLateDate   = null;
        int     rowIndex      = 0;
        
        resultSet.reset();
        // next() runs before the index test. The loop therefore stops with the cursor on row
        // lastRow, which is the caller's current row. Swapping the operands would leave the cursor
        // one row early and break the outer loop.
        while(resultSet.next() && (rowIndex < lastRow) )
        {
            /* Get the current shipWith */
            String nextShipWith = resultSet.getString("shpwth");
            
            /* Compare the current shipWith with the new one */
            if(compareStrings(nextShipWith, curShipWith))
            {
                //get the values needed for consolidation from result set
                resEarlyDate = MocaUtils.parseDate(resultSet.getString(earlyFieldName));
                resLateDate = MocaUtils.parseDate(resultSet.getString(lateFieldName));
                
                double computedTimeWindow = computeTimeWindow(
                    resEarlyDate, 
                    resLateDate, 
                    curEarlyDate, 
                    curLateDate);
                
                //make sure we can consolidate the dates of the received record with the current record
                if (minimumTimeWindow > computedTimeWindow)
                {
                    // The error names the earlier line that cannot share the window, using the MLS
                    // text of both field names.
                    String errorMessage = String.format
                        (
                            "%d - Invalid Shipment Line (%s), %s cannot consolidate on date fields %s and %s.",
                            WMDErrors.eINT_INVALID_SHIPMENT,
                            resultSet.getString("ship_line_id"),
                            ConsolidateByDate.class.getSimpleName(), 
                            getMLSText(earlyFieldName),
                            getMLSText(lateFieldName)
                        );
                    throw new MocaException
                    (
                        WMDErrors.eINT_INVALID_SHIPMENT,
                        errorMessage 
                    );
                }

                // narrow the window to the latest early date and the earliest late date
                if (before(curEarlyDate, resEarlyDate))
                    curEarlyDate = resEarlyDate;
                        
                if (after(curLateDate, resLateDate))
                    curLateDate = resLateDate;
                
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
     * If the Date object is null return a default, else the object.
     * @param date The Date to test for nullness.
     * @param defaultDate The Date to return if the first one is null.
     * @return The Date to use.
     */
    private Date defaultDate(Date date, Date defaultDate)
    {
        Date retVal = date;
        if (date == null)
        {
            retVal = defaultDate;
        }
        return retVal;
    }
    
    /**
     * These bounds are substituted for a null early or late date in computeTimeWindow, so a
     * missing date leaves that side of the window open.
     */
    private static final Date DEFAULT_MIN_DATE = MocaUtils.parseDate("19700101000000");
    private static final Date DEFAULT_MAX_DATE = MocaUtils.parseDate("20380101235959");
    
    /**
     * Private method to find the difference between two
     * dates in Seconds.
     * @param date1 the first Date to test.
     * @param date2 the second Date to test.
     * @return the time, in seconds, between
     * the first and second Date
     */
    private double timeDiff(Date date1, Date date2)
    {
        // The result is positive when date1 is later. For example, 90500 ms gives 90.5 s.
        long time1 = date1.getTime();
        long time2 = date2.getTime();
        long diff = time1 - time2;
        return Double.valueOf(diff) / 1000;
    }
    
    /**
     * Find the time window given by the given dates.
     * @param earlyTime is the early date to compare.
     * @param lateTime is the late date to compare.
     * @param startWindow is the early start date to the received record with the current record
     * @param endWindow is the late end date to the received record with the current record
     * @return the time window, as shown by the given Date objects.
     */
    private double computeTimeWindow(Date earlyTime, Date lateTime, Date startWindow, Date endWindow)
    {
        // Takes the earlier of the two late dates.
        Date lMinimumLateDate = defaultDate(lateTime, DEFAULT_MAX_DATE);
        Date windowLateDate = defaultDate(endWindow, DEFAULT_MAX_DATE);
        if (windowLateDate.getTime() < lMinimumLateDate.getTime())
        {
            lMinimumLateDate = windowLateDate;
        }
        
        Date lMaximumEarlyDate = defaultDate(earlyTime, DEFAULT_MIN_DATE);
        Date windowEarlyDate = defaultDate(startWindow, DEFAULT_MIN_DATE);
        if (windowEarlyDate.getTime() > lMaximumEarlyDate.getTime())
        {
            lMaximumEarlyDate = windowEarlyDate;
        }
        
        // The overlap is latest early date to earliest late date. Example: 08:00-12:00 against
        // 10:00-14:00 gives 7200 s. Disjoint windows give a negative value, which is always below
        // a non-negative minimum.
        return timeDiff
        (
            lMinimumLateDate, 
            lMaximumEarlyDate
        );
    }
    
    /**
     * Compare two date objects for the first being before the second one;
     * a null first date counts as before any non-null date.
     * @param date1 the first Date to test.
     * @param date2 the second Date to test.
     * @return True if the first Date is before the second, else false.
     */
    private boolean before(Date date1, Date date2)
    {
        boolean retVal = false;
        
        //only care about null equality with other null value
        if ((date1 != null) && (date2 != null))
        {
            retVal = date1.getTime() < date2.getTime();
        }
        // consider null equal to being before a non-null date.
        else if ((date1 == null) && (date2 != null))
        {
            retVal = true;
        }
        return retVal;
    }
    
    /**
     * Compare two date objects for the first being after the second one;
     * a null first date counts as after any non-null second date.
     * @param date1 the first Date to test.
     * @param date2 the second Date to test.
     * @return True if the first Date is after the second, else false.
     */
    private boolean after(Date date1, Date date2)
    {
        boolean retVal = false;
        
        //only care about null equality with other null value
        if ((date1 != null) && (date2 != null))
        {
            retVal = date1.getTime() > date2.getTime();
        }
        // consider a null date as being after a non-null date.
        else if ((date1 == null) && (date2 != null))
        {
            retVal = true;
        }
        return retVal;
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
