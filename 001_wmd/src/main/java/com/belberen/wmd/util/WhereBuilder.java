package com.belberen.wmd.util;

import com.belberen.moca.MocaContext;
import com.belberen.moca.MocaResults;
import com.belberen.moca.MocaType;
import com.belberen.moca.util.MocaUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

/**
 * Builds a where-clause fragment with one " and " term per column of the given tables, read from
 * each table's metadata.
 */
public class WhereBuilder {
    //Moca Context
    private final MocaContext _moca = MocaUtils.currentContext();
    /**
     * The first table listed that has a column supplies its term, because later duplicates are
     * skipped. Exclusion beats inclusion, and an empty include list means every column. It returns
     * "" when no column qualifies.
     */
    private String buildWhereList(List<String> tables, List<String> includeList,
            List<String> excludeList) throws Exception {
        
        TreeSet<String> colSet = new TreeSet<String>();
        MocaResults rs = _moca.newResults();

        // String variables to be used for the final Sql
        String where_clause="";
        Iterator<String> itTables = tables.iterator();
        
        while (itTables.hasNext()) {
            String tableName = itTables.next();
            // Fetch only the column metadata of the table
            rs = _moca.executeInline("[select *"
                    + "    from " + tableName
                    + "  where 1 = 2] catch(-1403)");
             
            // Expand each field
            for (int colCount = 0; colCount < rs.getColumnCount();colCount++) {

                String ctxVarNam = rs.getColumnName(colCount);
                MocaType varType = rs.getColumnType(colCount);                
                //create context variables if doesn't exist
                if (!colSet.contains(ctxVarNam)) {
                    if (!excludeList.contains(ctxVarNam)
                                && (includeList.isEmpty() ||
                                includeList.contains(ctxVarNam))) {
                        colSet.add(ctxVarNam);
                        // DATETIME columns get an "@+...:date" term and all others "@%". For
                        // example, tables [a, b] that both hold a DATETIME x give " and
                        // @+a.x:date" once.
                        if(varType.equals(MocaType.DATETIME)) {
                            where_clause += " and @+" + tableName + "." + ctxVarNam + ":date";
                        } else {
                            where_clause += " and @%" + tableName + "." + ctxVarNam;
                        }
                    }
                }
                
            }     
        }
        return where_clause;
    }
    
    // Build the where list over all fields, with no include or exclude list
    public String buildWhereList(List<String> tables) throws Exception {
        return buildWhereList(tables, new ArrayList<String>(), new ArrayList<String>());
    }

    // Build the where list over the included fields only
    public String buildWhereListInclFlds(List<String> tables,
            List<String> includeList) throws Exception {
        return buildWhereList(tables, includeList, new ArrayList<String>());
    }

    // Build the where list over all fields except the excluded ones
    public String buildWhereListExclFlds(List<String> tables,
            List<String> excludeList) throws Exception {
        return buildWhereList(tables, new ArrayList<String>(), excludeList);
    }
}
