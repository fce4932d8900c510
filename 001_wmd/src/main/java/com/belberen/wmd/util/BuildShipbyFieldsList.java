/*
 * Joins the attrib column of every row into a comma-separated list, skipping null or empty
 * attributes and writing ordnum as o.ordnum: rows ordnum and carcod give o.ordnum,carcod. The list
 * is returned in one row under shipby_fields_list.
 */
package com.belberen.wmd.util;

import com.belberen.moca.EditableResults;
import com.belberen.moca.MocaContext;
import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.MocaType;
import com.belberen.moca.RowIterator;

public class BuildShipbyFieldsList {

    /**
     *
     * 
     * Command(s):
     *  
     *    BuildShipbyFieldsList 
     *  
     *  Parameter(s):
     *    resultset: Result Set
     *    [ resultset <resultset> ]
     *    [ moca_context <moca_context> ]
     *
     *  Result columns:
     *        shipby_fields_list
     *    
     * 
     * buildShipbyFieldsList
     */
    public MocaResults execBuildShipbyFieldsList(MocaContext moca, 
    		MocaResults resultSet) throws MocaException
    {
        StringBuilder sb = new StringBuilder();
        RowIterator rowIter = resultSet.getRows();
        boolean firstTime = true;
        while(rowIter.next()) {
            String attribute = rowIter.getString("attrib") ;
            String valueToAdd = attribute;
            if (attribute != null && !attribute.isEmpty()) {
                // Only ordnum gets the o. prefix; every other attribute is copied unchanged.
                if (attribute.equals("ordnum")) {
                    valueToAdd = "o.ordnum";
                }
                // firstTime keeps a comma off the front, so an input with no usable attribute
                // yields an empty string.
                if (!firstTime) {
                    sb.append("," + valueToAdd);
                } else {
                    sb.append(valueToAdd);
                    firstTime = false;
                }
            }
        }
        EditableResults retVal = moca.newResults();
        retVal.addColumn(ATTR_SHIPBY_FIELDS_LIST, MocaType.STRING);
        retVal.addRow();
        retVal.setStringValue(ATTR_SHIPBY_FIELDS_LIST, sb.toString());
        
        return retVal;
        }
    
    private static final String ATTR_SHIPBY_FIELDS_LIST = "shipby_fields_list";   
}
