/*
 * Builds a where-clause string from the first row of a MOCA result set, turning each column with a
 * non-empty value into name=value joined with and. When table names are given, the database's
 * column dictionary is read first, and only columns present in those tables are kept.
 * formatArgument writes numbers and booleans bare and puts dates and strings in double quotes. The
 * clause is returned in one row under where_clause.
 */
package com.belberen.wmd.util;

import com.belberen.moca.EditableResults;
import com.belberen.moca.MocaContext;
import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.MocaType;
import com.belberen.moca.exceptions.InvalidArgumentException;
import com.belberen.moca.util.MocaUtils;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("deprecation")
public class BuildClauseFromResultSet {
    
    private MocaContext moca = MocaUtils.currentContext();  
    
    /**
    *
    * 
    *    Command(s):
    *  
    *    BuildClauseFromResultSet 
    *  
    *    Parameter(s):
    *   
            [ resultset <resultset> ]
            [ table <table> ]
    *
    *    Result columns:
    *        where_clause
    *
    * BuildClauseFromResultSet
    */
    
    public MocaResults execBuildClauseFromResultSet(
        MocaResults resultSet, String table) throws MocaException
    {
        
       StringBuilder sb = new StringBuilder();
       boolean firstTime = true;
       Map<String,String> tableColumns= new HashMap<String, String>();
       String col;
       if(table != null && table.length()>0)
       {
           // The comma-separated names are uppercased into an or-list: input a,b gives table_name
           // = 'A' or table_name = 'B'.
           String[] tables =table.split(",");
           StringBuilder clause = new StringBuilder();
           for(int i = 0; i< tables.length; i++)
           {
               if (i == 0)
               {
                   clause.append(" table_name = '"+ tables[i].toUpperCase().replace("'", "''") +"' ");  
               }
               else
               {
                   clause.append(" or table_name = '"+ tables[i].toUpperCase().replace("'", "''") +"' "); 
               } 
           }
           try {
               MocaResults rs;
               // Oracle keeps column names in all_tab_columns; any other database type is read
               // from information_schema.columns.
               if (moca.getDbType().equalsIgnoreCase("ORACLE"))
               {
                   rs   = moca.executeCommand("[select distinct column_name " + 
                                                        "   from all_tab_columns" +   
                                                        "  where " + clause.toString() + "]");
               }
               else
               {
                   rs = moca.executeCommand("[select distinct column_name " +   
                                                       "   from information_schema.columns " + 
                                                       "  where " + clause.toString() + "]");
               }
               
	               while( rs.hasNext())
	               {
	       	           rs.next();
	       	           // Names are stored in lower case, so the match below needs the result set's
	       	           // column names in lower case.
	       	           col = rs.getString(ATTR_COLUMN_NAME).toLowerCase();
	                   tableColumns.put(col, col);
	               }
           }
           catch(MocaException ex)
           {
        	   // Any failure of the dictionary query is reported as an invalid table argument.
        	   throw new InvalidArgumentException("table", table);  
           }
       }
       
        // Only the first row is read; any further rows are ignored.
        resultSet.next();
        for (int i = 0; i < resultSet.getColumnCount(); i++) {
            String colnam = resultSet.getColumnName(i);
            MocaType type = resultSet.getColumnType(i);
            Object value = resultSet.getValue(colnam);
            // Null or empty values are left out, as are columns missing from the table list when
            // that list is not empty. Example: ordnum A1, qty 5 and an empty note give ordnum="A1"
            // and qty=5.
            if (value == null || value.toString().isEmpty() || (!tableColumns.isEmpty() && tableColumns.get(colnam) == null)) {
            }
            else{
                if (firstTime) {
                    sb.append(colnam + "=" + formatArgument(value, type));
                    firstTime = false;
                    
                }
                else {
                    sb.append(" and " + colnam + "=" + formatArgument(value, type));
                }
                
            }
        }
    
        EditableResults retVal = moca.newResults();
        retVal.addColumn(ATTR_WHERE_CLAUSE, MocaType.STRING);
        retVal.addRow();
        retVal.setStringValue(ATTR_WHERE_CLAUSE, sb.toString());
        
        return retVal;
    }

    

    /**
     * @param argument value to format
     * @param type MOCA type of the value
     * @return the value as it is written in a where clause
     */
    private String formatArgument(Object argument, MocaType type) {
        String retVal = argument.toString();
        switch(type) {
            case BOOLEAN:
            case INTEGER:
            case INTEGER_REF:
            case DOUBLE:
            case DOUBLE_REF:
            break;
            case DATETIME:
                // Dates are written as quoted yyyyMMddHHmmss stamps.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                retVal = "\"" + sdf.format(argument) + "\"";
            break;
            default:
                // Other types are double quoted, with inner double quotes doubled: say "hi"
                // becomes "say ""hi""".
                retVal = "\"" + argument.toString().replace("\"", "\"\"") + "\"";
            break;  
        }
        return retVal;
    }
    
    private static final String ATTR_WHERE_CLAUSE = "where_clause";
    private static final String ATTR_COLUMN_NAME = "column_name";  

}
