package com.belberen.wmd.pick;

import com.belberen.moca.MocaArgument;
import com.belberen.moca.MocaContext;
import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.NotFoundException;
import com.belberen.moca.SimpleResults;
import com.belberen.moca.components.crud.InvalidValueException;
import com.belberen.moca.exceptions.InvalidArgumentException;
import com.belberen.moca.exceptions.MissingArgumentException;
import com.belberen.moca.util.MocaUtils;

import java.util.HashMap;
import java.util.Map;

import org.springframework.util.StringUtils;

public class PickWorkChanger {
    private MocaContext _moca = null;
    
    // valid table names
    private static final String PCKWRK_HDR_TABLE_NAME = "pckwrk_hdr";
    private static final String PCKWRK_DTL_TABLE_NAME = "pckwrk_dtl";
    // set clause column values
    private static final String INVALID_QUANTITY_COLUMN_LIST = "pckqty, appqty";
    private static final String VALID_QUANTITY_COLUMN_LIST
        = "hdr_appqty, dtl_pckqty, dtl_appqty";
    
    /**
     * Default constructor
     */
    public PickWorkChanger() { }
    
    /**
     * Instantiates PickWorkChanger with the given MOCA context
     * 
     * @param context Moca context
     */
    public PickWorkChanger(MocaContext context) {
        _moca = context;
    }
    
    /**
     * Interactive command method to change pick work header records as well 
     * as their associated detail records.
     * <p>
     * <b>Note:</b>Quantity attributes from the header table need to be 
     * aliased with <b>hdr_</b> and detail table quantity attributes with 
     * <b>dtl_</b>. Non-aliased quantity attributes are rejected, and 
     * quantities may not be changed on both tables at the same time.
     * The rows to change are selected from pckwrk_view using the comma
     * delimited <code>filter_columns</code> and <code>filter_values</code>
     * arguments.
     * 
     * @return An empty result set, if there was no error; else an error code
     * @throws MocaException
     */
    public MocaResults changePickWork() throws MocaException {
        MocaContext moca = getContext();
        MocaArgument[] args = moca.getArgs();
        
        // parse input arguments to build command elements
        // build 'where' clause for pckwrk_view
        String whereClause = parseWhereClause(moca, args);
        // get all the columns and values that need to be updated
        String setClause = buildSetClause(moca, args);
        // based on column names determine which tables to update.
        // note: updating quantities on both pckwrk_hdr and pckwrk_dtl tables
        // at once is not allowed because quantity values on both tables need
        // to remain in sync
        Map <String, String> map = getTablesToUpdate(moca, args);
        boolean updateHeaderTable 
            = Boolean.valueOf(map.get("flg_update_pckwrk_hdr"));
        boolean updateDetailTable 
            = Boolean.valueOf(map.get("flg_update_pckwrk_dtl"));
        
        // update the tables
        if (updateHeaderTable) {
            // update pickwork header table
            updatePickWorkHeader(moca, whereClause, setClause);
        }
        
        if (updateDetailTable) {
            // update pickwork detail table
            updatePickWorkDetail(moca, whereClause, setClause);
        }
        
        return new SimpleResults();
    }
    
    /**
     * Interactive command method to update pickwork detail table, either all
     * detail records of a given wrkref or a single given wrkref_dtl. Header
     * quantities are synchronized afterwards, if pckqty or appqty was passed.
     * 
     * @return The results of the change, if there was no error; else an 
     *         error code
     * @throws MocaException
     */
    public MocaResults changePickWorkDetail() throws MocaException {
        MocaContext moca = this.getContext();
        MocaArgument[] args = moca.getArgs();
        if (args.length == 0) {
            throw new MissingArgumentException("Cannot change pick work "
                                                + "detail record. MocaArgument "
                                                + "list is empty.");
        }
        
        MocaResults rs = new SimpleResults();
        String wrkRef = getMocaArgumentValue(args, "wrkref");
        String wrkRefDtl = getMocaArgumentValue(args, "wrkref_dtl");
        if ((!wrkRef.isEmpty()) && (wrkRefDtl.isEmpty())) {
            // update all detail record(s) for only the given wrkref header
            try {
                rs = moca.executeCommand(
                        "[select wrkref_dtl "
                        + "  from pckwrk_dtl "
                        + " where wrkref = '" + escapeQuotes(wrkRef) + "'] "
                        + "| "
                        + "change record "
                        + " where table = 'pckwrk_dtl' "
                        + "   and @*");
            } catch (MocaException e) {
                String logMessage = "Failed to change pick work detail "
                    + "record(s) for wrkref: " + wrkRef;
                moca.trace(logMessage);
                throw e;
            }
        } else if ((wrkRef.isEmpty()) && (wrkRefDtl.isEmpty())) {
            throw new MissingArgumentException("wrkref or wrkref_dtl");
        } else {
            // update only the given detail record
            try {
                rs = moca.executeCommand("change record "
                                                + " where table = 'pckwrk_dtl' "
                                                + "   and @*");
            } catch (MocaException e) {
                String logMessage = "Failed to change pick work detail "
                    + "record for wrkref_dtl: " + wrkRefDtl;
                moca.trace(logMessage);
                throw e;
            }
            
            // get wrkref for given detail record, since the synchronization
            // works on the header work reference
            wrkRef = getWorkReference(moca, wrkRefDtl);
        }
        
        // sync up the details with the header
        synchronizePickWorkHeaderQuantities(moca, wrkRef, args);

        return rs;
    }
    
    /**
     * Interactive command method to update pickwork header record for the
     * required wrkref argument. If appqty is passed, it is distributed over
     * the detail records afterwards.
     * 
     * @return The results of the change, if there was no error; else an 
     *         error code
     * @throws MocaException
     */
    public MocaResults changePickWorkHeader() throws MocaException {
        MocaContext moca = this.getContext();
        MocaArgument[] args = moca.getArgs();
        if (args.length == 0) {
            throw new MissingArgumentException("Cannot change pick work "
                                                + "header record. MocaArgument "
                                                + "list is empty.");
        }
        
        String wrkRef = getRequiredArgumentValue(args, "wrkref");
        MocaResults rs = new SimpleResults();
        try {
            rs = moca.executeCommand("change record "
                                            + " where table  = 'pckwrk_hdr' "
                                            + "   and wrkref = '" + escapeQuotes(wrkRef) + "'"
                                            + "   and @*");
        } catch (MocaException e) {
            String logMessage = "Failed to change pick work header record "
                + "for wrkref: " + wrkRef;
            moca.trace(logMessage);
            throw e;
        }
        
        // sync up the details with applied quantity from the header, if 
        // requested
        synchronizeAppliedQuantityOnPickWorkDetail(moca, wrkRef, args);

        return rs;
    }
    
    /**
     * Parses user command arguments to construct the 'where' clause of the
     * 'change pickwork' expression. It resolves the filter arguments passed
     * in by the user into column names and values that need to be used to
     * update PCKWRK_HDR/_DTL table row(s).
     * 
     * @param moca Moca context of operation
     * @param args Arguments passed to the command
     * 
     * @return The 'where' clause for the 'change pick work' expression
     * 
     * @throws MissingArgumentException
     * @throws InvalidArgumentException
     */
    private String parseWhereClause(MocaContext moca, MocaArgument[] args)
                                            throws InvalidArgumentException
                                                    , MissingArgumentException {
        moca.trace("Parsing the 'where' clause for "
                           + "'change pick work' command...");
        // throw, if the args list is empty, no filter criteria specified
        if ((args == null) || (args.length == 0)) {
            throw new MissingArgumentException("filter_columns "
                                               + "and "
                                               + "filter_values");
        }
        
        String[] filterColumns = null;
        String[] filterValues = null;
        // check if there are filter arguments, and if so, copy the values
        for (int i = 0 ; i < args.length ; i++) {
            if (args[i].getValue() == null) {
                continue;
            }
            if (args[i].getName().equals("filter_columns")) {
                filterColumns 
                    = args[i].getValue()
                            .toString()
                            .split(",");
            } else if (args[i].getName().equals("filter_values")) {
                filterValues 
                    = args[i].getValue()
                            .toString()
                            .split(",");
            }
        }
        String whereClause = null;
        // will throw an exception, if there are no filter criteria
        // columns and/or values specified on the user command stack
        if (filterColumns == null) {
            throw new MissingArgumentException("filter_columns");
        }
        if (filterValues == null) {
            throw new MissingArgumentException("filter_values");
        }
        // verify that the number of columns to be updated has a 
        // corresponding value from the caller
        if (filterColumns.length != filterValues.length) {
            throw new InvalidArgumentException("filter_columns "
                                               + "and "
                                               + "filter_values. "
                                               + "The length of "
                                               + "filter_columns "
                                               + "and "
                                               + "filter_values "
                                               + "arguments "
                                               + "need to be same and "
                                               + "in a comma delimited "
                                               + "format.");
        }
        for (int i = 0 ; i < filterColumns.length ; i++) {
            if (!filterColumns[i].trim().matches("[\\w.]+")) {
                throw new InvalidArgumentException("filter_columns");
            }
        }
        whereClause = buildWhereClause(filterColumns, filterValues);
        return whereClause;
    }
    
    /**
     * Return the 'where' clause for the 'change pick work' expression. All the
     * constraints are 'and'-ed with each other.
     * 
     * @param filterColumns The filter columns passed in by the caller
     * @param filterValues The filter values passed in by the caller
     * 
     * @return The 'where' clause for the 'change pick work' expression
     */
    private String buildWhereClause(String[] filterColumns
                                       , String[] filterValues) {
        String separator = "";
        StringBuilder filterWhereClause = new StringBuilder();
        for (int i = 0 ; i < filterColumns.length ; i++) {
            String column = filterColumns[i].trim();
            String columnValue = escapeQuotes(filterValues[i].trim());
            
            String condition = String.format("%s "
                    + "%s "
                    + "= "
                    + "'%s' ", 
                    separator,
                    column, 
                    columnValue);
            filterWhereClause.append(condition);
            separator = " and ";
        }
        return filterWhereClause.toString();
    }
    
    /**
     * Creates the 'set' clause for the 'change pick work' expression
     * based on the values passed to the command by the caller.
     * 
     * @param moca Moca context of execution
     * @param args Arguments to the command
     * 
     * @return The 'set' clause for the 'change pick work' expression
     * 
     * @throws MissingArgumentException
     * @throws InvalidArgumentException
     */
    private String buildSetClause(MocaContext moca, MocaArgument[] args)
            throws MissingArgumentException
                   , InvalidArgumentException {
        moca.trace("Building the 'set' clause for "
                + "'change pick work' command...");
        StringBuilder setClause = new StringBuilder();
        for (int i = 0; i < args.length; i++) {
            // get column name
            String columnName = args[i].getName();
            // get column value
            String columnValue = args[i].getValue().toString();
            // do not add 'filter_columns' and 'filter_values' 
            // columns/values to the set clause of the command
            if ((columnName.equals("filter_columns")) 
                    || (columnName.equals("filter_values"))) {
                continue;
            }
            
            // verify column can be updated
            isValidColumnForUpdate(moca, columnName);
            
            // each column is appended as: and <column> = '<value>'
            String condition = String.format(" and %s "
                                     + "= "
                                     + "'%s' ", 
                        StringUtils.delete(
                            StringUtils.delete(columnName, "hdr_"), "dtl_"),
                        escapeQuotes(columnValue));
                
            setClause.append(condition);
        }
        
        if (setClause.length() == 0) {
            throw new MissingArgumentException("You must specify at "
                        + "least one column to be "
                        + "changed either or pckwrk_hdr or pckwrk_dtl table.");
        }
        // the table aliases were stripped from the column names above
        return setClause.toString();
    }
    
    /**
     * Determines whether provided value is valid column name (column value
     * pair) to change during modification of pick work(s) via user command.
     * 
     * @param moca
     * @param columnToChange Column name to determine if can be changed
     * @return <code>true</code> if column can be changed
     * @throws InvalidArgumentException if the column cannot be changed
     */
    private boolean isValidColumnForUpdate(MocaContext moca
            , String columnToChange) throws InvalidArgumentException {
        
        if (INVALID_QUANTITY_COLUMN_LIST.contains(columnToChange)) {
            // throw exception indicating that specified column can't be
            // changed via command since it needs to be aliased to change 
            // either header or detail attribute
            String error = "Invalid column ["
                                  + columnToChange + "] to be "
                                  + "changed passed in. "
                                  + "In order to update values for "
                                  + "applied/pick quantities via this command, "
                                  + "quantity columns, "
                                  + "which are passed-in to this "
                                  + "'change pick work' command need "
                                  + "to be aliased as follows:"
                                  + PickWorkChanger.VALID_QUANTITY_COLUMN_LIST;
            moca.trace(error);
            throw new InvalidArgumentException(error);
        } else if (columnToChange.equalsIgnoreCase("hdr_pckqty")) {
            String error = "hdr_pckqty";
            moca.trace(error);
            throw new InvalidArgumentException(error);
        }
        return true;
    }
    
    /**
     * Setup tables to update, based on update columns passed in by the user.
     * 
     * @param moca Moca context
     * @param args Arguments passed in on the stack
     * 
     * @return Map containing flags for tables to update
     * 
     * @throws MocaException
     */
    private Map<String, String> getTablesToUpdate(MocaContext moca
            , MocaArgument[] args) throws MocaException {
        MocaResults headerTable = listTableColumns(moca
                , PCKWRK_HDR_TABLE_NAME);
        MocaResults detailTable = listTableColumns(moca
                , PCKWRK_DTL_TABLE_NAME);
        // map for tables to be updated
        Map<String, String> map = new HashMap<String, String>();
        map.put("flg_update_pckwrk_hdr", "false");
        map.put("flg_update_pckwrk_dtl", "false");
        // flags for if we have to update pickwrk header or detail tables
        boolean updateDetailTable = false;
        boolean updateHeaderTable = false;
        // flags for if are going to update detail and header table quantity
        // columns
        boolean updateHeaderQty = false;
        boolean updateDetailQty = false;
        
        // check the column names passed to the command. in order to update 
        // quantities on header or detail tables, column names (quantities) 
        // need to be designated with hdr_ or dtl_ prefix
        for (int i = 0; i < args.length; i++) {
            // get the name of the column, the column value was already checked
            // for validity in isValidColumnForUpdate() method
            String columnName = args[i].getName();
            
            // check first for aliased quantity columns
            if (columnName.equals("hdr_appqty")) {
                updateHeaderTable = true;
                updateHeaderQty = true;
                map.put("flg_update_pckwrk_hdr", "true");
            } else if ((columnName.equals("dtl_pckqty")) 
                    || (columnName.equals("dtl_appqty"))) {
                updateDetailTable = true;
                updateDetailQty = true;
                map.put("flg_update_pckwrk_dtl", "true");
            } else if ((!columnName.equals("filter_columns")) 
                    && (!columnName.equals("filter_values"))) {
                // no quantity column was found, so - check if there is a 
                // column on header table that matches argument name
                if (!updateHeaderTable) {
                    // go through the list of columns on the header table and
                    // flag it for update, if necessary
                    for (int c = 0; c < headerTable.getColumnCount(); c++) {
                        if (headerTable.getColumnName(c).equals(columnName)) {
                            // column exists on header table, flag it for
                            // update
                            updateHeaderTable = true;
                            map.put("flg_update_pckwrk_hdr", "true");
                            break;
                        }
                    }
                    headerTable.reset();
                }
                
                // check if there is a column on detail table that matches 
                // argument name
                if (!updateDetailTable) {
                    // go through the list of columns on the detail table and
                    // flag it for update, if necessary
                    for (int c = 0; c < detailTable.getColumnCount(); c++) {
                        if (detailTable.getColumnName(c).equals(columnName)) {
                            // column exists on detail table, flag it for
                            // update
                            updateDetailTable = true;
                            map.put("flg_update_pckwrk_dtl", "true");
                            break;
                        }
                    }
                    detailTable.reset();
                }
            }
            
            // check for quantity column conflicts
            if ((updateHeaderQty) && (updateDetailQty)) {
                // quantities on header and detail can't be updated together,
                // as that would get them out of sync
                String error = "Updating applied/pick quanties on both "
                                      + "pckwrk_hdr and pckwrk_dtl tables at "
                                      + "the same time is NOT allowed because "
                                      + "sum of quantity values on "
                                      + "pckwrk_dtl table needs to be equal to "
                                      + "the total on pckwrk_hdr table."
                                      + "";
                moca.trace(error);
                throw new InvalidArgumentException(error);
            }
            
            if ((updateHeaderTable) && (updateDetailTable)) {
                // header and detail tables are already flagged for update
                // break the loop
                break;
            }
        }
        return map;
    }
    
    /**
     * Method to retrieve columns names of a particular table.
     * 
     * @param moca Moca context of execution
     * @param tableName Name of the table to list the columns of
     * 
     * @return Moca results containing the table's columns (no rows)
     * 
     * @throws MocaException
     */
    private MocaResults listTableColumns(MocaContext moca, String tableName) 
        throws MocaException {
        MocaResults rs = null;
        try {
            rs = moca.executeCommand(
                    "[select * "
                    + "  from " + tableName
                    + "  where 1=2"
                    + "] " 
                    + "catch(-1403)");
        } catch (MocaException e) {
            moca.trace("Failed retrieving columns from " + tableName + " table!");
            throw new MocaException(e.getErrorCode());
        }
        return rs;
    }
    
    /**
     * Method to update pickwork header table with new values, based on the
     * 'set' and 'where' clauses of the 'change pick work' expression.
     * 
     * @param moca Moca context of execution
     * @param whereClause The 'where' clause of the statement
     * @param setClause The 'set' clause of the statement
     * 
     * @throws MocaException
     */
    private void updatePickWorkHeader(MocaContext moca, String whereClause,
            String setClause) throws MocaException {
        final String logMessage = "Updating pckwrk_hdr table for:"
            + " where_clause [" + whereClause + "];"
            + " set_clause [" + setClause + "]";
        
        moca.trace(logMessage);
        try {
            moca.executeCommand("[select wrkref "
                + "  from pckwrk_view "
                + " where " + whereClause
                + "  group by wrkref "
                + "] "
                + "| "
                + "change pick work header"
                + "   where wrkref = @wrkref "
                + setClause);
        } catch (NotFoundException e) {
            moca.trace("Could not find any pckwrk_hdr records to update based "
                       + "on the specified filter criteria.");
            throw new NotFoundException();
        } catch (MocaException e) {
            moca.trace("Failed to update pckwrk_hdr table!");
            throw new MocaException(e.getErrorCode());
        }
    }
    
    /**
     * Method to update all the associated pickwork detail records with new 
     * values, based on the 'set' and 'where' clauses of the 'change pick work'
     *  expression.
     * 
     * @param moca Moca context of execution
     * @param whereClause The 'where' clause of the statement
     * @param setClause The 'set' clause of the statement
     * 
     * @throws MocaException
     */
    private void updatePickWorkDetail(MocaContext moca, String whereClause, 
                            String setClause) throws MocaException {
        
        String logMessage = "Updating pckwrk_dtl table for: where_clause ["
                                + whereClause + "];"
                                + " set_clause [" + setClause
                                + "]";
        moca.trace(logMessage);
        try {
            moca.executeCommand("[select wrkref_dtl "
                                + "  from pckwrk_view "
                                + " where " + whereClause
                                + "] "
                                + "| "
                                + "change pick work detail"
                                + "    where wrkref_dtl = @wrkref_dtl "
                                + setClause);
        } catch (NotFoundException e) {
            moca.trace("Could not find any pckwrk_dtl records to update based "
                       + "on the specified filter criteria.");
            throw new NotFoundException();
        } catch (MocaException e) {
            moca.trace("Failed to update pckwrk_dtl table!");
            throw new MocaException(e.getErrorCode());
        }
    }
    
    /**
     * Get the value of the specified Moca argument from the list of user
     * command arguments.
     * 
     * @param args Arguments passed to the command
     * @param arg The name of the argument to find and return its value
     * 
     * @return The value of the specified argument, if it was found on the
     *         Moca argument list; an empty string, if the passed argument
     *         name did not match any argument on the command argument stack
     */
    private String getMocaArgumentValue(MocaArgument[] args, String arg) {
        String columnValue;
        String columnName;
        for (int i = 0; i < args.length; i++) {
            // get column name
            columnName = args[i].getName();
            if (columnName.equals(arg)) {
                columnValue = (args[i].getValue() != null)
                        ? args[i].getValue().toString()
                        : null;
                return (columnValue != null)
                        ? columnValue
                        : "";
            }
        }
        return "";
    }
    
    /**
     * Get the value of the specified Moca required argument from the list of 
     * user command arguments.
     * 
     * @param args Arguments passed to the command
     * @param arg The name of the argument to find and return its value
     * 
     * @return The value of the specified argument
     * 
     * @throws MissingArgumentException if the argument was not found on the
     *         command argument stack or its value is empty
     */
    private String getRequiredArgumentValue(MocaArgument[] args, String arg)
                                                throws MissingArgumentException {
        String columnValue = null;
        String columnName = null;
        for (int i = 0; i < args.length; i++) {
            // get column name
            columnName = args[i].getName();
            if (columnName.equals(arg)) {
                columnValue = (args[i].getValue() != null)
                        ? args[i].getValue().toString()
                        : null;
            }
        }
        
        if (columnValue == null || columnValue.isEmpty()) {
            throw new MissingArgumentException(arg);
        } else {
            return columnValue;
        }
    }
    
    /**
     * Method to determine if specified argument is on the Moca arguments stack
     * of the command.
     * 
     * @param args Arguments passed to command by the user (MOCA command)
     * @param arg The name of the argument to search for and check if it is
     *            found on the arguments list
     * 
     * @return <code>true</code> if the specified argument was found on the 
     *          command arguments list
     *         <code>false</code> otherwise
     */
    private boolean isMocaArgumentOnStack(MocaArgument[] args, String arg) {
        for (int i = 0; i < args.length; i++) {
            // get column name
            String columnName = args[i].getName();
            if (columnName.equals(arg)) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Retrieves the work reference for the specified wrkref_dtl from the
     * database.
     * 
     * @param moca Moca context of execution
     * @param wrkRefDtl Work reference detail to retrieve parent wrkref
     * 
     * @return Parent wrkref (header) for the specified wrkref_dtl, or 
     *         an InvalidArgumentException is thrown if it could not be retrieved
     * 
     * @throws InvalidArgumentException
     */
    private String getWorkReference(MocaContext moca, String wrkRefDtl)
                                             throws InvalidArgumentException {
        String wrkRef = null;
        try {
            // verify wrkref_dtl
            MocaResults rs = moca.executeCommand("[select distinct wrkref "
                                                    + "   from pckwrk_dtl "
                                                    + "  where wrkref_dtl = '"
                                                    + escapeQuotes(wrkRefDtl) + "'"
                                                    + "]");
            // check that the cursor is valid and returns a row
            if (rs != null && rs.next()) {
                // cursor is valid
                wrkRef = rs.getString("wrkref");
            } else {
                // no header found for the detail record
                throw new InvalidArgumentException(wrkRef);
            }
        } catch (MocaException e) {
            String logMessage = "Failed to retrieve wrkref for"
                + " wrkref_dtl: " + wrkRefDtl;
            moca.trace(logMessage);
            throw new InvalidArgumentException("wrkref_dtl");
        }
        
        return wrkRef;
    }
    
    /**
     * Calculates the 'appqty' for a detail record associated with a header,
     * so that the applied quantity of the header is distributed over the
     * detail records.
     * 
     * @param remainingHdrAppQty The remaining applied quantity of the header
     * @param dtlPckQty The pick quantity value on the detail record
     * @return The new <code>appqty</code> value to set on 
     *         the specific wrkref detail record
     */
    private int calculateAppQty(int remainingHdrAppQty
            , int dtlPckQty) {
        int appQty = remainingHdrAppQty - dtlPckQty;
        if (appQty >= 0) {
            // the header still has quantity left 
            // if that quantity is equal to or greater than the detail record
            // set appqty to pckqty 
            return dtlPckQty;
        } else {
            // the header ran out of quantity on this detail, apply only the
            // remaining header quantity
            return dtlPckQty - Math.abs(appQty);
        }
    }
    
    /**
     * Perform synchronization of pckwrk_hdr.pckqty and pckwrk_hdr.appqty
     * columns so that the header holds the sum of the detail 
     * pckwrk_dtl.pckqty/appqty values for the corresponding wrkref.<br>
     * <b>Note:</b>Any syncro performed should be consistent throughout the
     * {@link PickWorkChanger#synchronizeAppliedQuantityOnPickWorkDetail} method.
     * 
     * @param moca Moca context of execution
     * @param wrkRef Work reference of the header to synchronize
     * @param args List of arguments passed in to the command, which are 
     *               checked for the presence of the quantity columns
     * @throws MocaException
     */
    private void synchronizePickWorkHeaderQuantities(MocaContext moca
                                   , String wrkRef, MocaArgument[] args) 
            throws MocaException {
        // check flag to perform syncro to see if it was requested by the user,
        // via 'change pick work detail' command.
        // if neither was present, there is no reason to perform anything here
        boolean isPckQtyOnStack = isMocaArgumentOnStack(args, "pckqty");
        boolean isAppQtyOnStack = isMocaArgumentOnStack(args, "appqty");
        if ((isPckQtyOnStack) || (isAppQtyOnStack)) {
            // do the syncro
            moca.trace("Starting synchronization of "
                    + "pckwrk_hdr.pckqty and pckwrk_hdr.appqty columns");
            MocaResults rs = null;
            try {
                try {
                    // retrieve a sum of pckqty and appqty columns values from
                    // the detail table for an executed update to the detail
                    // records of a header
                    rs = moca.executeCommand(
                            "[select wrkref, "
                                + "       sum(pckqty) hdr_pckqty, "
                                + "       sum(appqty) hdr_appqty "
                                + "   from pckwrk_dtl "
                                + "  where wrkref = '" + escapeQuotes(wrkRef) + "'"
                                + "  group by wrkref "
                                + "]");
                } catch (MocaException e) {
                    moca.trace("Failed to retrieve sum of quantity columns "
                            + "on pckwrk_dtl table for wrkref: " + wrkRef);
                    throw e;
                }

                if (rs != null && rs.next()) {
                    // re-synchronize quantity columns on header table
                    updatePickWorkHeaderQuantityColumns(moca, wrkRef
                        , rs.getInt("hdr_pckqty")
                        , rs.getInt("hdr_appqty"));
                }
            } catch (MocaException e) {
                moca.trace("Failed to synchronize "
                        + "pckwrk_hdr.pckqty and pckwrk_hdr.appqty columns so "
                        + "that sum of detail pckwrk_dtl.pckqty and "
                        + "pckwrk_dtl.appqty columns is equal to the total "
                        + "quantities on the header table for the same work "
                        + "reference number.");
                throw e;
            }
        }
    }
    
    /**
     * Update pick and applied quantity columns on the pckwrk_hdr table for a 
     * single work reference number.
     * 
     * @param moca Moca context of execution
     * @param wrkRef Work reference number of the pckwrk header to update
     * @param pckQty Pick quantity to set for the header record
     * @param appQty Applied quantity to set for the header record
     * 
     * @throws MocaException
     */
    private void updatePickWorkHeaderQuantityColumns(MocaContext moca
                                   , String wrkRef
                                   , int pckQty, int appQty) 
            throws MocaException {
        try {
            moca.executeCommand(
                    "change record "
                    + "where table = 'pckwrk_hdr' "
                    + "  and wrkref = '" + escapeQuotes(wrkRef) + "'"
                    + "   and pckqty = " + pckQty + ""
                    + "   and appqty = " + appQty);
        } catch (MocaException e) {
            moca.trace("Failed to update quantity columns on pckwrk_hdr table "
                    + "for wrkref: " + wrkRef);
            throw e;
        }
    }
    
    /**
     * In case this command was called to change the applied quantity (appqty)
     * on the specified pickwork header record, appqty (applied quantity) needs
     * to be distributed through detail records so that sum of the values
     * in <code>pckwrk_dtl.appqty</code> column equals the value of the 
     * <code>pckwrk_hdr.appqty</code> column.<br>
     * <b>Note:</b>Any syncro performed should be consistent throughout the
     * {@link PickWorkChanger#synchronizePickWorkHeaderQuantities} method.
     * 
     * @param moca Moca context of execution
     * @param wrkRef Work reference used to obtain a list of pckwrk detail rows
     * @param args List of arguments passed in to the command, which need to be 
     *               checked for the presence and next used to obtain
     *               the values assigned to the arguments (qty columns)
     * 
     * @throws MocaException
     */
    private void synchronizeAppliedQuantityOnPickWorkDetail(MocaContext moca
                                    , String wrkRef, MocaArgument[] args)
            throws MocaException {
        // check flag to perform syncro to see if it was requested by the user,
        // via 'change pick work header' command. If not present, there is no 
        // reason to perform anything here
        if (!isMocaArgumentOnStack(args, "appqty")) {
            return;
        }
        moca.trace("Starting synchronization of "
                + "pckwrk_dtl.appqty column");
        try {
            MocaResults rs = moca.executeCommand(
                    "[select wrkref_dtl, "
                       + "       pckqty "
                       + "  from pckwrk_dtl "
                       + "  where wrkref = '" + escapeQuotes(wrkRef) + "'"
                       + "  order by wrkref_dtl asc"
                       + "]");
            
            // save original applied quantity for the calculation of
            // the total quantity available for distribution among the
            // detail records
            int remainQty = Integer.parseInt(
                                getMocaArgumentValue(args, "appqty"));
            while (rs != null && rs.next()) {
                // wrkref_dtl value for logging before determining it from rs
                String wrkRefDtl = "";
                try {
                    wrkRefDtl = rs.getString("wrkref_dtl");
                    int pckQty = rs.getInt("pckqty");
                    // calculate appqty
                    int newAppQty = 0;
                    if (remainQty > 0) {
                        // determine how much header quantity we can apply
                        newAppQty = calculateAppQty(remainQty, pckQty);
                    }

                    // update appqty on current detail record
                    updateAppliedQuantityOnPickWorkDetail(moca, wrkRefDtl
                            , newAppQty);

                    // adjust remaining/available header quantity to use for
                    // application onto detail
                    remainQty -= newAppQty;
                } catch (MocaException e) {
                    moca.trace("Failed to update pckwrk_dtl.appqty for "
                            + "wrkref_dtl: " + wrkRefDtl);
                    throw e;
                }
            }
        } catch (MocaException e) {
            moca.trace("Failed to synchronize "
                    + "pckwrk_hdr.appqty column so that sum of detail "
                    + "pckwrk_dtl.appqty column values is equal to the total "
                    + "pckwrk_hdr.pckqty on the header table for the same "
                    + "work reference number.");
            throw e;
        }
    }
    
    /**
     * Change an applied quantity on a detail record.
     * 
     * @param moca Moca context of execution
     * @param wrkRefDtl Work reference of the detail to update
     * @param newAppQty Newly calculated applied quantity for the detail row
     * @throws MocaException 
     */
    private void updateAppliedQuantityOnPickWorkDetail(MocaContext moca
                                   , String wrkRefDtl, int newAppQty)
            throws MocaException {
        
        MocaResults rs = null;
        // update a pckwrk_dtl.appqty column
        try {
            rs = moca.executeCommand(
                    "change record "
                    + "where table = 'pckwrk_dtl' "
                    + "  and wrkref_dtl = '" + escapeQuotes(wrkRefDtl) + "'"
                    + "   and appqty     = " + newAppQty);
        } catch (MocaException e) {
            moca.trace("Failed to update pckwrk_dtl.appqty "
                + "with [" + newAppQty + "] value "
                + "for wrkref_dtl [" + wrkRefDtl + "]");
            throw e;
        }
        
        // check if update was successful
        if (rs != null && rs.next()) {
            // determine wrkref_dtl that was changed
            String updatedWrkRefDtl = rs.getString("wrkref_dtl");
            if (! updatedWrkRefDtl.equals(wrkRefDtl)) {
                throw new InvalidValueException("wrkref_dtl", wrkRefDtl);
            }
            // check that new quantity value equals new applied quantity
            int appQty = rs.getInt("appqty");
            if (appQty != newAppQty) {
                throw new InvalidValueException("appqty"
                          , Integer.toString(newAppQty));
            }
        }
    }
   
    /**
     * Checks if the context was set for this class. If not then obtain a 
     * context from the Moca utility.
     * 
     * @return The current Moca context to use for execution
     */
    private MocaContext getContext() {
        if (_moca != null) {
            return _moca;
        } else {
            return MocaUtils.currentContext();
        }
    }
    
    /**
     * Doubles single quotes so the value can be placed in a quoted literal.
     * 
     * @param value The value to place in a quoted literal
     * @return The value with its single quotes doubled
     */
    private static String escapeQuotes(String value) {
        return value.replace("'", "''");
    }
    
}
