package com.belberen.wmd.alloc;

import com.belberen.moca.MocaContext;
import com.belberen.moca.MocaResults;
import com.belberen.moca.util.MocaUtils;
import com.belberen.wmd.util.UserDefinedInventoryAttributes;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Holds allocation requests that already failed, so a later request with the same data can skip
 * its inventory lookup.
 */
public class AllocFailInfoList
{      
     /**
      * List of nodes
      */
    private List<AllocFailInfo> _list = new ArrayList<AllocFailInfo>();
    
    /**
     * Add node to the end of the list
     * @param nodeToAdd AllocFailInfo
     */
    public void addNode( AllocFailInfo nodeToAdd )
    {
        if( _list == null )
        {
            _list = new ArrayList<AllocFailInfo>();
        }
        _list.add( nodeToAdd );
    }
    
    /**
     * Returns the number of elements in the list
     * @return Integer
     */
    public int size()
    {
        int listSize = 0;
        // A null list reports size 0.
        if( _list != null )
        {
            listSize =  _list.size();
        }
        return listSize;
    }
    
    /**
     * Returns iterator for the list
     * @return Iterator
     */
    public Iterator<AllocFailInfo> getIterator()
    {
        // Iterates in insertion order over the live backing list, so removing through the iterator
        // changes this list.
        return _list.iterator();
    }
    
    /**
     * Performs copy of the AllocFailInfoList, instead of cloning the actual object.
     * We have to do that since java clone only produces shallow copy of the object.
     * This method doesn't do checks, since cloning is not supposed to fail ... BIG GOTCHA
     * here if we don't have valid object.
     * 
     * @param list AllocFailInfoList to copy
     * @return AllocFailInfoList copy
     */
    public static AllocFailInfoList copy( AllocFailInfoList list )
    {
        // Each element is copied with AllocFailInfo.copy, so changing a copy leaves the source
        // entries untouched. A null list throws NullPointerException here.
        AllocFailInfoList newList = new AllocFailInfoList();
        Iterator<AllocFailInfo> iter = list.getIterator();
        while ( iter.hasNext() )
        {
            AllocFailInfo newElement = AllocFailInfo.copy( iter.next() );
            newList.addNode( newElement );
        }
        return newList;
    }
    
    /**
     * Compares input AllocInfo with list of previously failed AllocInfo. If it finds that this
     * AllocInfo was invoked in previous allocation where failure occur, it will return true.
     * If AllocInfo is not found as part of the list, it will return false.
     * @param list AllocFailInfoList previous failed actions
     * @param reqInfo AllocInfo current action
     * @return boolean true if current action would produce same failed result as previous queue items
     */
    public static boolean willAllocationFail( AllocFailInfoList list, AllocInfo reqInfo, int totalPickQty )
    {
        // The first matching entry that meets either rule below decides the result. A match that
        // meets neither rule is passed over and the scan goes on.
        MocaContext ctxt = MocaUtils.currentContext();
        /*
         * Set return to false. This is the default behavior. If we find exact match from items in the failed list
         * we will set flag to true and filter it out.
         */
        boolean retVal = false;
        boolean found = false;
        if ( list != null )
        {
            ctxt.trace( "Optimizing against failed allocation queue" );
            Iterator<AllocFailInfo> iter = list.getIterator();
            while ( iter.hasNext() )
            {
                AllocFailInfo afi = iter.next();
                if ( dataMatches( afi, reqInfo ) )
                {
                    /*
                     * Ok, now if we have failed on this, is it pre-inventory failure?
                     */
                    String pipLodLvl = afi.getPreInventoryPickingLoadLevel();
                    // Example: an entry with level "S" and quantity 5, checked against
                    // totalPickQty 8, keeps the lookup (false). With quantity 10 and total 8
                    // neither rule applies, so the scan goes on and ends false if nothing else
                    // decides.
                    int pipPckQty = afi.getPreInventoryPickingQuantity();
                    
                    // No pre-inventory picking data (zero quantity, or no load level) means a
                    // plain earlier failure, so the lookup is skipped.
                    if (pipPckQty == 0 || pipLodLvl == null || pipLodLvl.isEmpty())
                    {
                        ctxt.trace( "Found previous allocation attempt which already failed - SKIPPING inventory lookup!" );
                        retVal = true;
                        found = true;
                        break;
                    }
                    /*
                     * Hmm, current processing is constrained to single load allocation, so if we have enough quantity 
                     * in single load that satisfies current allocation requirement, but we have failed before, 
                     * we can't skip this inventory lookup. We may find suitable load with enough quantity that 
                     * will satisfy our current inventory request.
                     */
                    if ("S".equals(pipLodLvl) && (pipPckQty < totalPickQty))
                    {
                        ctxt.trace( "Keeping next inventory lookup, although we have failed in previous allocation, "
                                + "we may find suitable load to satisfy the current one!" );
                        retVal = false;
                        found = true;
                        break;
                    }
                }
            }
        }

        // Also reached with a null list or no deciding entry; the result is then false, so the
        // lookup still runs.
        if ( !found )
        {
        	ctxt.trace( "Streaming optimization complete - no savings found" );
        }
        
        return retVal;
    }
    
    /**
     * Checks whether input AllocFailInfo and AllocInfo have the same data elements, and returns
     * result ...
     * 
     * @param afi AllocFailInfo
     * @param ai AllocInfo
     * @return boolean true if all data elements match, false otherwise
     */
    private static boolean dataMatches(AllocFailInfo afi, AllocInfo ai)
    {
        // Every listed field must match exactly. For strings, null matches only null and
        // comparison is case-sensitive.
        boolean matches = false;
        if (
            compareStrings(afi.getWarehouseId(), ai.getWarehouseId())
         && compareStrings(afi.getPartNumber(), ai.getPartNumber())
         && compareStrings(afi.getPartClientId(), ai.getPartClientId())
         && compareStrings(afi.getDestinationArea(), ai.getDestinationArea())
         && compareStrings(afi.getDestinationLocation(), ai.getDestinationLocation())
         && compareStrings(afi.getInventoryStatusProgression(), ai.getInventoryStatusProgression())
         && checkAttributeMatchInFailedRule(afi, ai)
         && afi.getSplitCaseFlag() == ai.getSplitFlag()
         && afi.getUnitsPerCase() == ai.getAllocatedCases()
         && afi.getUnitsPerInnerPack() == ai.getAllocatedInnerPacks()
         && afi.getUnitsPerPallet() == ai.getAllocatedPallets()
         && afi.getFreshnessProcessFlag() == ai.getFreshnessProcessFlag()
         && afi.getNonAllocateableOrderLineFlag() == ai.getNonAllocateableOrderLineFlag()
         && afi.getMinimumShelfHours() == ai.getMinimumShelfHours()
         && compareStrings(afi.getFreshnessDate(), ai.getFreshnessDate())
         && compareStrings(afi.getSupplierNumber(), ai.getSupplierNumber())
         && compareStrings(afi.getFootprintCode(), ai.getAllocatedFootprint())
         && UserDefinedInventoryAttributes.compare(afi.getUdia(), ai.getUdia())
           )
        {
            matches = true;
        }
        return matches;
    }
    
    /**
     * Methods will perform check is AllocInfo is overlapping with AllocFailInfo. 
     * In general AllocInfo is using attributes defined in rule result, AllocFailInfo may have
     * attribute match embedded in it.
     * 
     * @param afi AllocFailInfo
     * @param ai AllocInfo
     * @return boolean
     */
    private static boolean checkAttributeMatchInFailedRule(AllocFailInfo afi, AllocInfo ai)
    {
        // Checks run from cheapest to hardest. A missing or empty rule name on either side counts
        // as a match. Next come equal rule names, then plain attributes for two non-complex rules,
        // and last the row-by-row check for two complex rules.
        boolean matchFound = false;
        
        String afiRuleName = afi.getRuleName();
        String aiRuleName = ai.getRuleName();
        
        if ( afiRuleName == null || afiRuleName.isEmpty()
             || aiRuleName == null || aiRuleName.isEmpty() )
        {
            matchFound = true;
        }
        /*
         * If rule matches, we won't attempt more checks.
         */
        else if ( afiRuleName.equals( aiRuleName ) )
        {
            matchFound = true;
        }
        else if ( compareAttributes( afi, ai ) )
        {
            matchFound = true;
        }
        /*
         * Bummer - complex rules and attributes doesn't match, so we need to perform the hardest one ...
         * Let's first check if they are both complex rules
         */
        else if ( afi.getComplexFlag() && ai.getComplexFlag() )
        {
            /*
             * If they both have complex rule, then maybe they have same number of rule elements in rule sets?
             */
            if ( afi.getDetailRowCount() == ai.getDetailRowCount() )
            {
                /*
                 * Check if rule set elements are matching
                 */
                matchFound = compareRuleResults( afi.getRuleResults(), ai.getRuleResults() );
            }
        }
        // Stays false when only one rule is complex, or when two complex rules have different row
        // counts.
        return matchFound;
    }
    

    /**
     * Method will compare attributes of failed rule to the one passed through allocinv.
     * If there are no mismatches true will be returned
     * 
     * @param afi
     * @param ai
     * @return boolean true if all attributes (except rule name) match, false otherwise
     */
    private static boolean compareAttributes(AllocFailInfo afi, AllocInfo ai)
    {
        // Only two non-complex rules are compared here. Any complex rule returns false, so the
        // caller moves on to its complex-rule check.
        boolean compareOk = false;
        
        if ( !afi.getComplexFlag() && !ai.getComplexFlag() )
        {
            if (
                compareStrings(afi.getLotNumber(), ai.getLotNumber())
             && compareStrings(afi.getSupplierLotNumber(), ai.getSupplierLotNumber())
             && compareStrings(afi.getRevisionLevel(), ai.getRevisionLevel())
             && compareStrings(afi.getOriginCode(), ai.getOriginCode())
             && compareStrings(afi.getManufactureDate(), ai.getManufactureDate())
             && compareStrings(afi.getExpirationDate(), ai.getExpirationDate())
             && compareStrings(afi.getRotationId(), ai.getRotationId())
             && afi.getCustomsBondFlag() == ai.getCustomsBondFlag()
             && afi.getDutyStampFlag() == ai.getDutyStampFlag()
             && UserDefinedInventoryAttributes.compare( afi.getUdia(), ai.getUdia() )
               )
            {
                compareOk = true;
            }
        }
        return compareOk;
    }
    
    /**
     * Method will check for null values on passed strings. If both values are null, method will return true.
     * If one of the values is NULL, it will return false, and in the case both are not null, it will perform equal test
     * 
     * @param str1 String to compare
     * @param str2 String to compare
     * @return boolean true if strings are equal, false otherwise
     */
    private static boolean compareStrings(String str1, String str2)
    {
        // Null equals only null; otherwise String.equals, which is case-sensitive.
        boolean retRes = false;
        if ( str1 == null && str2 == null )
        {
            retRes = true;
        }
        else if( str1 == null || str2 == null )
        {
            retRes = false;
        }
        else
        {
            retRes = str1.equals( str2 );
        }
        return retRes;
    }
    
    /**
     * Method carries out rule set comparison logic, and determines whether result sets are equal
     * 
     * @param res1
     * @param res2
     * @return boolean false if any rule set row differs, true otherwise
     */
    private static boolean compareRuleResults(MocaResults res1, MocaResults res2)
    {
        // Either set being null counts as equal. The caller first checks that the row counts are
        // equal, which keeps res2.next() in step with res1. Both cursors are reset to the start,
        // then moved forward and left where they stop.
        boolean compareOk = true;
        if ( ( res1 != null ) && ( res2 != null ) )
        {
            res1.reset();
            res2.reset();
            while ( res1.next() )
            {
                res2.next();
                if (
                    !compareStrings( res1.getString( "grpopr" ), res2.getString( "grpopr" ) ) 
                 || !compareStrings( res1.getString( "field_name" ), res2.getString( "field_name" ) )
                 || !compareStrings( res1.getString( "operator" ), res2.getString( "operator" ) )
                 || !compareStrings( res1.getString( "value" ), res2.getString( "value" ) )
                   )
                {
                    compareOk = false;
                    break;
                }
            }
        }
        return compareOk;
    }
    
}
