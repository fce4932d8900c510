package com.belberen.wmd.tm;

import com.belberen.mcs.MissingArgumentException;
import com.belberen.mcs.Policy;
import com.belberen.moca.EditableResults;
import com.belberen.moca.MocaArgument;
import com.belberen.moca.MocaContext;
import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.ModifiableResults;
import com.belberen.moca.NotFoundException;
import com.belberen.moca.exceptions.InvalidArgumentException;
import com.belberen.moca.util.MocaUtils;
import com.belberen.wmd.policies.PolicyUtils;

import java.util.ArrayList;
import java.util.List;

 /**
 * <p>tm consolidate shipment lines by field lists</b></p>
 * <ul>
 * <i> The <code> ConsolidateShipmentLinesByFieldLists </code> class uses the passed in
 * string&&lt;stringFieldList&&gt;, flag&&lt;flagFieldList&&gt and
 * date&&lt;dateFieldList&&gt field lists to consolidate shipment lines into shipments.
 * </i>
 * </ul>
 */

public class ConsolidateShipmentLinesByFieldLists
{
    
    private final MocaContext _moca =  MocaUtils.currentContext();
    private static final int  DEFAULT_TIME_WINDOW = 15;
    private static final int  SECONDS_PER_MINUTE = 60;
    
    /**
     * Use the passed in string&&lt;stringFieldList&&gt, flag&lt;flagFieldList&gt and date&lt;dateFieldList&gt
     * field lists to consolidate shipment lines into shipments.
     *
     * @param consolidationBatch <b>String</b> the consolidation batch to be processed
     * @param stringFieldList <b>String</b> a comma seperated list of string type fields on the order to consolidate on, i.e. &quot;shipby,shpwth&quot
     * @param flagFieldList <b>String</b> a comma seperated list of flag type fields on the order to consolidate on, i.e. &quot;hazmat&quot
     * @param earlyDateFieldList <b>String</b> a comma seperated list of date type field on the order to consolidate on, i.e. &quot;shipdate&quot
     * @param lateDateFieldList <b>String</b> a comma seperated list of date type field on the order to consolidate on, i.e. &quot;shipdate&quot
     * @param minimumTimeWindow <b>Integer</b> For date&lt;dateFieldList&gt fields, specify a minimum number of minutes that the early to late date spread must
     *        be to allow consolidation on.
     * @throws MocaException
     */
    public MocaResults execConsolidateShipmentLinesByFieldLists(String consolidationBatch,
                                                String stringFieldList,
                                                String flagFieldList,
                                                String earlyDateFieldList,
                                                String lateDateFieldList,
                                                Integer minimumTimeWindow)
                                                throws MocaException {

        if (isEmpty(consolidationBatch)) {
            throw new MissingArgumentException("cons_batch");
        }
        
        String dateFieldList = null;
        if (!isEmpty(earlyDateFieldList) 
            && !isEmpty(lateDateFieldList)) {
            
            if (!dateFieldListsMatch(earlyDateFieldList, lateDateFieldList)) {
                throw new InvalidArgumentException("late_date_list");
            }
            
            if (minimumTimeWindow == null) {
                // read the default time window from the ORDER-CONSOLIDATION policy
                String whId = this.getWarehouseId(consolidationBatch); // get the wh from the cons batch
                minimumTimeWindow = this.getMinimumTimeWindow(whId);
            }
            minimumTimeWindow = minimumTimeWindow * SECONDS_PER_MINUTE;  // convert minutes to seconds, since we are working with date fields             
        } 
        else if (isEmpty(earlyDateFieldList) 
            && !isEmpty(lateDateFieldList)) {
            
            throw new InvalidArgumentException("early_date_list");
            
        } 
        else if (!isEmpty(earlyDateFieldList) 
            && isEmpty(lateDateFieldList)) {
            
            throw new InvalidArgumentException("late_date_list");
        } 

        if (earlyDateFieldList != null) {
            dateFieldList = earlyDateFieldList.replaceAll("early_", "");
        }
        
        // Get a list of shipment lines that we want to consolidate.
        MocaResults shipmentLines = this.getShipmentLines(consolidationBatch, stringFieldList, flagFieldList, dateFieldList);
        ModifiableResults modifiedRes = toModifiableResults(shipmentLines);

        MocaResults sortedRes = null;       

        // if the string field list is there, process it
        if ((stringFieldList != null) && (!stringFieldList.isEmpty())) { 
            ConsolidateByString stringCons = new ConsolidateByString(); // Instantiate our class.             
                               
            //String arrays containing tokens, or attrib names
            String[] strTokens = stringFieldList.split(",");
            
            // sort modifiedRes by ship id, shipping with and the attribute
            for (int index = 0; index < strTokens.length; index++) {
                String token = strTokens[index];

                if (token.contains(".")) {
                    int dotIndex = token.indexOf('.');
                    token = token.substring((dotIndex + 1), token.length());
                }
                
                boolean enforceShipBy = false;
                if (this.shipByMatches(modifiedRes, token)) {
                    enforceShipBy = true;
                }
                else if (this.attribCountMatchesShipCount(modifiedRes, token)) {
                    // each shipment already has its own attribute value
                    continue;
                }
                
                String sortByCriteria = "ship_id,shpwth," + token;
                sortedRes = this.sortShipmentLines(modifiedRes, sortByCriteria);
                modifiedRes = this.toModifiableResults(sortedRes);
                modifiedRes.reset();                
                
                stringCons.execConsolidateByString(modifiedRes, token, enforceShipBy);                

                modifiedRes.reset(); // This makes sure the modifiedRes ModifiableResults object is positioned right before the first record.
            }
        }

        // if flag field list is there
        if ((flagFieldList != null) && (!flagFieldList.isEmpty())) {

            ConsolidateByFlag flagCons = new ConsolidateByFlag(); // Instantiate
                                                                                // our
                                                                                // class.             

            // String arrays containing tokens, or attrib names
            String[] flagTokens = flagFieldList.split(",");

            for (int index = 0; index < flagTokens.length; index++) {
                String token = flagTokens[index];

                if (token.contains(".")) {
                    int dotIndex = token.indexOf('.');
                    token = token.substring((dotIndex + 1), token.length());
                }

                String sortByCriteria = "ship_id,shpwth," + token;
                sortedRes = this.sortShipmentLines(modifiedRes, sortByCriteria);
                modifiedRes = this.toModifiableResults(sortedRes);
                modifiedRes.reset();                

                flagCons.execConsolidateByFlag(modifiedRes, token);

                modifiedRes.reset(); // This makes sure the modifiedRes ModifiableResults object is positioned right before the first record.
            }
        }

        // if date attributes exist then we have to sort by the date fields.
        if ((dateFieldList != null) && (!dateFieldList.isEmpty())) {

            ConsolidateByDate dateCons = new ConsolidateByDate(); // Instantiate
            // our
            // class.
            // String arrays containing tokens, or attrib names
            String[] dateTokens = dateFieldList.split(",");

            for (int index = 0; index < dateTokens.length; index++) {
                String token = dateTokens[index];

                if (token.contains(".")) {
                    int dotIndex = token.indexOf('.');
                    token = token.substring((dotIndex + 1), token.length());
                }

                String sortByCriteria = "ship_id,shpwth," + token + "_duration,"
                    + token + "_mid," + "early_" + token + ","
                    + "late_" + token;
                sortedRes = this.sortShipmentLines(modifiedRes, sortByCriteria);
                modifiedRes = this.toModifiableResults(sortedRes);

                modifiedRes.reset();                

                dateCons.execConsolidateByDate(modifiedRes, "early_" + token,
                    "late_" + token, minimumTimeWindow);

                modifiedRes.reset();
            }
        }
        
        // At this point modifiedRes wil have the new consolidated ship ids, if any.
        
        // update the changed shipment lines with the new ship id.
        modifiedRes.reset();
        while (modifiedRes.next()) {
            if ("T".equals(modifiedRes.getString("change_ship_id"))) {

                this.changeShipmentLine( modifiedRes.getString("ship_line_id"),
                                         modifiedRes.getString("ship_id"));
            }
        }

        return _moca.newResults();
    }
    
    
    // early and late lists must name the same date fields in the same order
    private boolean dateFieldListsMatch(String earlyList, String lateList) {
        
        boolean match = true;
        String[] earlyTokens = earlyList.split(",");
        String[] lateTokens = lateList.split(",");
        
        if (earlyTokens.length != lateTokens.length) {
            match = false;
        }
        else {
            for (int index = 0; index < lateTokens.length; index++) {
                String early = earlyTokens[index].replaceAll("early_", "");
                String late = lateTokens[index].replaceAll("late_", "");
                if (!early.equals(late)) {
                    match = false;
                    break;
                }
            }
        }
        
        return match;
    }

    private MocaResults getShipmentLines(String consolidationBatch, String stringFieldList,
        String flagFieldList, String dateFieldList) throws MocaException {
        
        // If one of string, flag, or date field lists is specified, then use it as attribute fields in the lead clause of the select.
        String attrClause = this.getAttributeClause(stringFieldList, flagFieldList, dateFieldList);
        boolean clauseEmpty = (attrClause == null || attrClause.isEmpty()); 
        
        String getShipLinesCmd = String.format("select distinct sl.ship_id,                "               // Always include ship_id and ship_line_id
            + "sl.ship_line_id,                    "               // Needed to manage db updates.
            + "sl.shpwth,                          "               // Shipped with is always needed.
            + "'F' change_ship_id,                 "               // Need this field to track rows that need db updates.
            + "%s                                  "
            + "%s                             "               // Add on attribute clause, or not, based on the *fieldList args.
            + "from shipment_line sl,                   "
            + "ord_line ol,                        "
            + "ord o                         "
            + "where sl.cons_batch = :cons_batch     "
            + "and o.client_id   = ol.client_id    "
            + "and o.ordnum      = ol.ordnum       "
            + "and o.wh_id       = ol.wh_id        "
            + "and ol.client_id  = sl.client_id    "
            + "and ol.ordnum     = sl.ordnum       "
            + "and ol.ordlin     = sl.ordlin       "
            + "and ol.ordsln     = sl.ordsln       "
            + "and ol.wh_id      = sl.wh_id", clauseEmpty ? "o.shipby" : "o.shipby,", attrClause);
        
        MocaResults shipperLines = _moca.executeSQL(getShipLinesCmd, new MocaArgument[] { new MocaArgument("cons_batch", consolidationBatch)});
        
        return shipperLines;
    }

    
    private String getAttributeClause(String stringList,
                                      String flagList,
                                      String dateList) {
        
        StringBuilder clause = new StringBuilder();
        boolean addedFirst = false;
        
        // string attributes
        if ((stringList != null) && (!stringList.isEmpty())) {
            String[] strTokens = stringList.split(",");
            for (int index = 0; index < strTokens.length; index++) {
                if (!addedFirst) {
                    clause.append(strTokens[index]);
                    addedFirst = true;
                }
                else {
                    clause.append(", " + strTokens[index]);
                }
            }
        }
        
        // flag attributes
        if ((flagList != null) && (!flagList.isEmpty())) {
            String[] flagTokens = flagList.split(",");
            for (int index = 0; index < flagTokens.length; index++) {
                if (!addedFirst) {
                    clause.append(flagTokens[index]);
                    addedFirst = true; 
                }
                else {
                    clause.append(", " + flagTokens[index]);
                }
            }
        }
        
        // date attributes
        if ((dateList != null) && (!dateList.isEmpty())) {
        
            String[] dateTokens = dateList.split(",");
            for (int index = 0; index < dateTokens.length; index++) {
                
                if (!addedFirst) {
                    // early dates
                    clause.append("to_char(ol.early_" + dateTokens[index] 
                                                        + ", '"    // open quote
                                                        + "YYYYMMDDHH24MISS" 
                                                        + "') early_" + dateTokens[index] + ", ");   // close quote paren
                    addedFirst = true;
                }
                else {
                    // early dates
                    clause.append(", to_char(ol.early_" + dateTokens[index] 
                                                        + ", '"    // open quote
                                                        + "YYYYMMDDHH24MISS" 
                                                        + "') early_" + dateTokens[index] + ", ");   // close quote paren
                }
                
                // late dates
                clause.append("to_char(ol.late_" + dateTokens[index] 
                                                    + ", '"    // open quote
                                                    + "YYYYMMDDHH24MISS" 
                                                    + "') late_" + dateTokens[index] + ", "); // close quote paren
            
                clause.append("moca_util.date_diff_days"
                                        + "(ol.early_" + dateTokens[index] + ", "
                                        + "ol.late_" + dateTokens[index]  + ") "
                                        + dateTokens[index] + "_duration, ");
                
                // mid point between early and late is needed
                clause.append("ol.early_" + dateTokens[index] 
                            + " + /*=" + "moca_util.days(*/ " 
                            + "moca_util.date_diff_days"
                            + "(ol.early_" 
                            + dateTokens[index] 
                            + ", ol.late_" 
                            + dateTokens[index] 
                            + ") / 2 /*=) */ "            
                            + dateTokens[index] 
                            + "_mid");
            }
        }            
        return clause.toString();
    }

    private ModifiableResults toModifiableResults(MocaResults resultSet) {
        EditableResults modifiableCopy = _moca.newResults();
        MocaUtils.copyResults(modifiableCopy, resultSet);  // Copy the new results into a modifiable ones.
        
        return modifiableCopy;
    }

    private MocaResults sortShipmentLines(ModifiableResults resultsToSort, String sortBy) throws MocaException {
        
        resultsToSort.reset();
        
        String sortCmd = "sort result set "
                       + "                    where rs        = @rs " 
                       + "            and sort_list = @sort_list";
        
        MocaResults sortedRes = _moca.executeCommand(sortCmd, new MocaArgument[] 
                                                                               { new MocaArgument("rs", resultsToSort),
                                                                                 new MocaArgument("sort_list", sortBy)});                      
        return sortedRes;
    }

    private void changeShipmentLine(String shipLineId, String shipId) throws MocaException {
        
        _moca.executeCommand("change shipment line "
            + "                             where ship_line_id        = @ship_line_id "
            + "         and ship_id             = @ship_id "
            + "              and ignore_status       = @ignore_status "   
            + "        and precons_in_progress = @precons_in_progress"
            , new MocaArgument[] {
                new MocaArgument("ship_line_id", shipLineId),
                new MocaArgument("ship_id", shipId),
                new MocaArgument("ignore_status", 1),
                new MocaArgument("precons_in_progress", 1)});
        
    }
    
    private String getWarehouseId(String consolidationBatch) throws MocaException {        
        
        MocaResults whIdRes = _moca.executeSQL("select distinct wh_id "
            + "           from shipment_line "
            + "           where cons_batch = :cons_batch"
            , new MocaArgument[] { new MocaArgument("cons_batch", consolidationBatch) });
        
        whIdRes.next();
        
        return whIdRes.getString("wh_id");
    }     
    
    private int getMinimumTimeWindow(String warehouseId) throws MocaException {
        
        int minWindowTime = DEFAULT_TIME_WINDOW;
        
        try {
            Policy minWindowPolicy = PolicyUtils.getPolicy("ORDER-CONSOLIDATION",
                "DEFAULT", "WINDOW", warehouseId);
            minWindowTime = minWindowPolicy.getRtNum1();
        }
        // Not found means the policy doesn't exist, so I'm catching it here
        // in order to set the minWindowTime to the default rather than 0.
        catch (NotFoundException notFoundEx) { 
            _moca.trace(String.format("Problem extracting policy [%s/%s/%s/%s], using default minimum time window:  %d"
                , "ORDER-CONSOLIDATION"
                , "DEFAULT"
                , "WINDOW"
                , warehouseId
                , DEFAULT_TIME_WINDOW));
        }
        catch (MocaException policyEx) {
            throw new MocaException(policyEx.getErrorCode());
        }
        
        return minWindowTime;
    }  
    
    private static boolean isEmpty(String stringToCheck) {
        return ((stringToCheck == null) || (stringToCheck.isEmpty()));
        
    }

    private boolean shipByMatches(ModifiableResults resultSet, String fieldName) {
        
        boolean match = false;
        resultSet.reset();
        
        while (resultSet.next()) {
            String shipBy = resultSet.getString("shipby");
            if (fieldName.equals(shipBy)) {
                match = true;
                break;
            }
        }
        
        return match;
    }
    
    private boolean attribCountMatchesShipCount(ModifiableResults resultSet, String fieldName) {
        
        List<String> shipIdList = new ArrayList<>();
        List<String> attribList = new ArrayList<>();
        
        resultSet.reset();
        while (resultSet.next()) {
         
            String shipId = resultSet.getString("ship_id");
            String attribute = resultSet.getString(fieldName);
            
            if (!shipIdList.contains(shipId) && !isEmpty(shipId)) {
                shipIdList.add(shipId);
            }
            
            if (!attribList.contains(attribute) && !isEmpty(attribute)) {
                attribList.add(attribute);
            }
            
            if (shipIdList.size() != attribList.size()) {
                return false;
            }
        }
        
        return true;
    }
}
