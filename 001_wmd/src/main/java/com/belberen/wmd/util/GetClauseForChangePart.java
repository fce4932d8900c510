package com.belberen.wmd.util;

import com.belberen.moca.EditableResults;
import com.belberen.moca.MocaArgument;
import com.belberen.moca.MocaContext;
import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.MocaServerHook;
import com.belberen.moca.MocaType;
import com.belberen.moca.NotFoundException;
import com.belberen.moca.SimpleResults;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Builds an SQL filter from the current stack values of the part table
 * fields. Fields listed in the PRTMST NONSHARED-FIELDS policy and the
 * warehouse and audit columns are left out of the filter.
 * <p>
 * 
 * For example:
 * <dl>
 * <dt>New value for lotflg = 1</dt>
 * <dt>New filter:</dt>
 * <dd><code>lotflg = '1'</code></dd>
 * </dl>
 * The new values of lotflg and sup_lot_flg are returned as well.
 */
public class GetClauseForChangePart implements MocaServerHook
{
    /**
     * Column names used for the filter, loaded once and shared by all calls; null means they have
     * not been loaded yet.
     */
    private static List<String> fieldList;
    
    /**
     * Loads the fields.
     * @param mocaCtxt the moca context.
     * @throws MocaException if a problem loading fileds.
     */
    private synchronized static void loadFields(MocaContext mocaCtxt)
        throws MocaException {
        
        List<String> loaded = new ArrayList<String>();
        List<String> policyList = new ArrayList<String>();
        
        // Load the non-shared fields into the policies list
        try {
            // Policy values are compared to column names case-sensitively, so they must use the
            // same case that the column listing returns.
            MocaResults polRes = mocaCtxt.executeCommand(
                    "list policies " + 
                    "                 where polcod = @polcod " + 
                    "      and polvar = @polvar", 
                    new MocaArgument[] {
                            new MocaArgument("polcod", "PRTMST"),
                            new MocaArgument("polvar", "NONSHARED-FIELDS")});
            
            while(polRes.next()) {
                policyList.add(polRes.getString("polval"));
            }
        }
        // If no fields present we are fine
        catch (NotFoundException nfEx) {
            // With no policy rows, only the warehouse and audit columns are left out of the
            // filter.
            mocaCtxt.trace("No NONSHARED-FIELDS found for prtmst, skipping.");
        }
        
        // A failure listing the columns is not caught and reaches the caller.
        MocaResults colRes = mocaCtxt.executeCommand(
                "list table columns " + 
                "                where table_name = @table_name",
                new MocaArgument[] {
                        new MocaArgument("table_name", "PRTMST")});
        
        while(colRes.next()) {
            String columnName = colRes.getString("column_name");
            
            // Skip non-shared, warehouse and audit columns; the part key
            // columns are always kept
            if (!"PRTNUM".equalsIgnoreCase(columnName)
                    && !"PRT_CLIENT_ID".equalsIgnoreCase(columnName)
                    && (policyList.contains(columnName)
                        || "WH_ID".equalsIgnoreCase(columnName)
                        || "U_VERSION".equalsIgnoreCase(columnName)
                        || "MODDTE".equalsIgnoreCase(columnName)
                        || "MOD_USR_ID".equalsIgnoreCase(columnName)
                        || "LAST_UPD_DT".equalsIgnoreCase(columnName)
                        || "LAST_UPD_USER_ID".equalsIgnoreCase(columnName))) {
                continue;
            }
            loaded.add(columnName);
        }
        fieldList = loaded;
    }

    @Override
    public final void onRestart(boolean clean)
    {
        // Dropping the cache makes the next call reload both the policy and the column list.
        synchronized (GetClauseForChangePart.class) {
            if (fieldList != null) {
                fieldList.clear();
            }
            
            fieldList = null;
        }
    }
    
    /**
     * Builds the filter from every cached column that has a stack value; columns with no stack
     * value are skipped. Returns one row with whereList, newLotNumFlag and newSupLotFlag.
     */
    public final MocaResults execGetClauseForChangePart(MocaContext mocaCtxt)
        throws MocaException {
        
        List<String> fields;
        synchronized (GetClauseForChangePart.class) {
            if (fieldList == null) {
                loadFields(mocaCtxt);
            }
            fields = new ArrayList<String>(fieldList);
        }
        
        String lotNumFlag = "";
        String supLotFlag = "";
        
        StringBuilder whereClause = new StringBuilder();
        
        // Iterates over a copy so that onRestart clearing the shared list cannot disturb this
        // loop.
        Iterator<String> iter = fields.iterator();
        boolean firstVal = true;
        while (iter.hasNext()) {
            String aField = iter.next();
            
            if (mocaCtxt.getStackVariable(aField) == null) {
                continue;
            }
            
            String valString = mocaCtxt.getStackVariable(aField).asString();
            
            // The flag test is case-sensitive on the "flg" suffix. Only "true" and "false" are
            // mapped, so lotflg = true gives '1', and any other value passes through unchanged.
            if (aField.endsWith("flg") || "avg_catch".equals(aField)) {
                String flagString = valString;
                if ("true".equals(valString)) {
                    flagString = "1";
                }
                else if ("false".equals(valString)) {
                    flagString = "0";
                }
                valString = flagString;
            }
            
            // Only the first condition has no "and". For example, lotflg and sup_lot_flg give "
            // lotflg = '1'  and sup_lot_flg = '0' ".
            String prefix = "";
            if (!firstVal) {
                prefix = "and";
            }
            else {
                firstVal = false;
            }
            
            // Quotes in the value are doubled so the literal stays intact
            whereClause.append(String.format(" %s %s = '%s' ", prefix, aField,
                    String.valueOf(valString).replace("'", "''")));
            
            // These hold the value after the true/false mapping, and stay empty when that column
            // has no stack value.
            if ("lotflg".equals(aField)) {
                lotNumFlag = valString;
            }
            else if ("sup_lot_flg".equals(aField)) {
                supLotFlag = valString;
            }
        }
        
        EditableResults retRes = new SimpleResults();
        retRes.addColumn("whereList", MocaType.STRING);
        retRes.addColumn("newLotNumFlag", MocaType.STRING);
        retRes.addColumn("newSupLotFlag", MocaType.STRING);
        // There is always exactly one row, with an empty whereList when no column had a value.
        retRes.addRow();
        retRes.setStringValue("whereList", whereClause.toString());
        retRes.setStringValue("newLotNumFlag", lotNumFlag);
        retRes.setStringValue("newSupLotFlag", supLotFlag);
        
        return retRes;
    }
}
