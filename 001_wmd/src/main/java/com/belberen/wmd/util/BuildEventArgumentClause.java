/*
 * Builds an argument clause for an event from rows that describe its arguments through evt_arg_id,
 * data_typ_cd and require_flg. For each row the value is read from the MOCA stack variable named
 * by the lowercased argument id. A missing required value raises an error and a missing optional
 * one is skipped; the rest become id = value joined with and. The clause is returned in one row
 * under evt_arg_clause.
 */
package com.belberen.wmd.util;

import com.belberen.moca.EditableResults;
import com.belberen.moca.MocaContext;
import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.MocaType;
import com.belberen.moca.MocaValue;
import com.belberen.moca.RowIterator;
import com.belberen.wmd.WMDErrors;

public class BuildEventArgumentClause {

    /**
     * 
     *
     * 
     * Command(s):
     *  
     *    BuildEventArgumentClause 
     *  
     *    Parameter(s):
     *    resultset: Result Set
     *    [ resultset <resultset> ]
     *    [ moca_context <moca_context> ]
     *
     * 
     * Result columns:
     *        evt_arg_clause
     *                                                                                         
     * 
     * buildEventArgumentClause
     */
    public MocaResults execBuildEventArgumentClause(MocaContext moca, 
    		MocaResults resultSet) throws MocaException
    {
        StringBuilder sb = new StringBuilder();
        RowIterator rowIter = resultSet.getRows();
        boolean firstTime = true;
        while(rowIter.next()) {
            String evtArgId = rowIter.getString("evt_arg_id").toLowerCase();
            String dataType = rowIter.getString("data_typ_cd");
            boolean requiredFlag = false;
            // Only the exact flag T marks an argument as required.
            if (rowIter.getString("require_flg").equals("T")) {
                requiredFlag = true;
            }
            String argVal = getMocaTypeValue(evtArgId, moca);
            // An empty string on the stack counts as missing, the same as no variable at all.
            if (argVal == null || argVal.isEmpty()) {
                if (requiredFlag) {
                    throw new MocaException(WMDErrors.eINT_REQ_PARAM_MISSING, 
                            "Required Argument '" + evtArgId + 
                            "' Is Missing From " + "The Stack");
                }
                
            }
            else{
                if (firstTime) {
                    sb.append(evtArgId + " = " + formatArgument(argVal, dataType));
                    firstTime = false;
                    
                }
                else {
                    sb.append(" and " + evtArgId + " = " + formatArgument(argVal, dataType));
                }
            }
        }
        EditableResults retVal = moca.newResults();
        retVal.addColumn(ATTR_EVT_ARG_CLAUSE, MocaType.STRING);
        retVal.addRow();
        retVal.setStringValue(ATTR_EVT_ARG_CLAUSE, sb.toString());
        
        return retVal;
    }
    
    private String getMocaTypeValue(String eventArgId, MocaContext context) {
        String retVal = null;
        // Returns null when the stack holds no such variable, which the caller treats as missing.
        MocaValue value = context.getStackVariable(eventArgId);
        if (value != null) {
            retVal = value.asString();
        }
        return retVal;
    }

    /**
     * @param argument value of the event argument
     * @param dataType data type code of the event argument
     * @return the value as it is written in the clause
     */
    private String formatArgument(String argument, String dataType) {
        String retVal = argument;
        // C values become quoted literals with quotes doubled, so A'1 gives 'A''1'. D values are
        // wrapped in nvl(to_date(...)) with the raw text as fallback, and any other code is
        // written bare.
        if (dataType.equals("C")) {
            retVal = "'" + argument.replace("'", "''") + "'";
        }
        else if (dataType.equals("D")) {
            retVal = "nvl(to_date('" + argument.replace("'", "''") + "'), '" + argument.replace("'", "''") + "')";
        }
        return retVal;
        
    }
    
    private static final String ATTR_EVT_ARG_CLAUSE = "evt_arg_clause";

}
