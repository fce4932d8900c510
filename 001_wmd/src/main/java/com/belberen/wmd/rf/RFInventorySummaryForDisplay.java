/*
 * Builds an RF inventory summary for one warehouse by summing unit quantity of inventory grouped
 * by location, part, client, area and building plus configured extra columns, filtered by the
 * caller's criteria. execListRFInventorySummaryForDisplay validates the arguments, reads the
 * third-party-logistics install flag and a row-limit policy, resolves an inventory identifier to
 * its column, and adds each filter to the paramWhereClause field through appendParamToWhere.
 * Display columns come from inv_sum_dsp_cfg, taking warehouse rows first and the '----' rows when
 * the warehouse has none, and are cached in a class-wide set guarded by the class lock. The
 * grouped query is counted once, rewound, and copied into returnResults up to the policy limit.
 */
package com.belberen.wmd.rf;

import com.belberen.mcs.MissingArgumentException;
import com.belberen.moca.EditableResults;
import com.belberen.moca.MocaArgument;
import com.belberen.moca.MocaContext;
import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.MocaType;
import com.belberen.moca.SimpleResults;
import com.belberen.moca.util.MocaUtils;
import com.belberen.wmd.WMDErrors;

import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

public class RFInventorySummaryForDisplay {


    /** Gets a reference to the context. */
    private final MocaContext _moca = MocaUtils.currentContext();
    /**
     * Filter text built up during a call: it starts with the client, adjustment and excluded-part
     * conditions, and appendParamToWhere then appends " and column = 'value' " terms to it.
     */
    private String paramWhereClause = null;
    /**
     * Counters used while copying rows: totrec is the number of grouped rows the query returned,
     * rownum is the 1-based recnum written to each output row, rowCount limits output to maxRows,
     * and maxRows is read from the policy. All start at zero for a new instance.
     */
    private int totrec, rownum, maxRows, rowCount;
    /**
     * Despite its name, this holds the SQL text of the policy lookup, not a number.
     */
    private String maxRowsCount;
    /**
     * Cache shared by every instance. Each entry is "colnam|key", where key is a warehouse id or
     * "----" for the global configuration. TreeSet ordering sorts the entries by column name
     * first.
     */
    private static Set<String> colSet;
    /**
     * Output set. The seven fixed columns and the configured columns are added to it during a
     * call, and then one row for each grouped result.
     */
    private EditableResults returnResults = new SimpleResults();
    /**
     * Three-state cache flag: null means the cache has never been built, true means the last scan
     * or load found the entries wanted, and false means it did not.
     */
    private static Boolean gotCfg = null;

    public RFInventorySummaryForDisplay() {

    }

    public MocaResults execListRFInventorySummaryForDisplay(String wh_id,
            String prt_client_id,
            String prtnum,
            String lotnum,
            String orgcod,
            String revlvl,
            String supnum,
            String sup_lotnum,
            String ftpcod,
            String invsts,
            String invtid,
            String usr_id)
            throws MocaException {

        // Local Variables
        MocaResults resWh = null, resGl = null, servRes = null, avlColRes = null;
        // actInvtId receives the column name that the inventory identifier translates to, and
        // clientIdInClause receives the user's client restriction, which stays null when the user
        // has none.
        String cmd = null, groupByClause = null, colEntry = null, actInvtId = null, clientIdInClause = null;
        String colEntryParts[] = null;
        // Set when the warehouse has no rows in inv_sum_dsp_cfg. It then decides both which cache
        // entries are loaded and which key the later loops keep.
        boolean needGlLevelCfg = false;
        Set<String> cfgCols = null;

        /*
         * Normalize the parameters.
         */
        wh_id = (wh_id == null) ? "" : wh_id.trim();
        prt_client_id = (prt_client_id == null) ? "" : prt_client_id.trim();
        prtnum = (prtnum == null) ? "" : prtnum.trim();
        lotnum = (lotnum == null) ? "" : lotnum.trim();
        orgcod = (orgcod == null) ? "" : orgcod.trim();
        revlvl = (revlvl == null) ? "" : revlvl.trim();
        supnum = (supnum == null) ? "" : supnum.trim();
        sup_lotnum = (sup_lotnum == null) ? "" : sup_lotnum.trim();
        ftpcod = (ftpcod == null) ? "" : ftpcod.trim();
        invsts = (invsts == null) ? "" : invsts.trim();
        invtid = (invtid == null) ? "" : invtid.trim();

        // The null test cannot succeed after the normalization above, so only an empty or blank
        // warehouse id reaches the throw. usr_id is not normalized and is passed on as given.
        if (wh_id == null || wh_id.isEmpty()) {
            throw new MissingArgumentException("wh_id");
        }

        cmd = " get installed configuration " +
                "   where config = 'THIRD-PARTY-LOGISTICS' ";
        try {
            resWh = null;
            resWh = _moca.executeCommand(cmd);
            /* Move to the first row */
            resWh.next();
        }
        catch (MocaException ex) {
            throw ex;
        }

        // At least one filter is required. A client id counts as a filter only when third-party
        // logistics is installed, so with installed = "0" a call giving only prt_client_id still
        // fails.
        if (invtid.isEmpty() &&
                prtnum.isEmpty() &&
                (prt_client_id.isEmpty() ||
                 resWh.getString("installed").equals("0")) &&
                lotnum.isEmpty() &&
                sup_lotnum.isEmpty() &&
                orgcod.isEmpty() &&
                revlvl.isEmpty() &&
                supnum.isEmpty() &&
                invsts.isEmpty() &&
                ftpcod.isEmpty()) {
            throw new MocaException(WMDErrors.eINT_NOT_ENOUGH_ARGUMENTS);
        }

        // The policy value rtnum1 caps how many summary rows are returned. totrec still reports
        // every grouped row.
        maxRowsCount = String.format("select rtnum1 " +
                " from poldat_view " +
                " where polcod = 'RDTALLOPR' " +
                " and polvar = 'MISCELLANEOUS' " +
                " and polval = 'MAX-ROWS-INV-DISP' " +
                " and wh_id  = '" + escapeQuotes(wh_id) + "'");
        try {
            resWh.close();
            resWh = _moca.executeSQL(maxRowsCount, new MocaArgument[0]);
            /* Move to the first row */
            resWh.next();
            maxRows = resWh.getInt("rtnum1");
        }
        catch (MocaException ex) {
            throw ex;
        }

        // The identifier is translated to the column it belongs to. When that column is stoloc,
        // the filter value is replaced with the stoloc the translation returns, so it matches
        // invlod.stoloc.
        if (!invtid.isEmpty()) {
            _moca.trace(" Get the actual colnam");
            cmd = String.format(" get translated inventory identifier " +
                    "    where id = '%s'  " +
                    "      and wh_id = '%s' ", escapeQuotes(invtid), escapeQuotes(wh_id));
            try {
                servRes = _moca.executeCommand(cmd);
                servRes.next();
                actInvtId = servRes.getString("colnam");
                if (servRes.getString("colnam").equals("stoloc")) {
                    invtid = servRes.getString("stoloc");
                }
            }
            catch (MocaException ex) {
                throw ex;
            }
        }

        if (servRes != null) {
            servRes.close();
        }
        servRes = null;
        // Asks for a client restriction for the user on invdtl columns. A no-rows error means the
        // user has no restriction, and then no client condition is added.
        cmd = String.format(" get client in clause for user " +
                "    where prt_client_id_flg = 1 " +
                "      and table_prefix      = 'invdtl' " +
                "      and usr_id = '%s' ", escapeQuotes(usr_id));
        try {
            servRes = _moca.executeCommand(cmd);
            servRes.next();
            clientIdInClause = servRes.getString("client_in_clause");
        }
        catch (MocaException ex) {
            if (ex.getErrorCode() != WMDErrors.eDB_NO_ROWS_AFFECTED && ex.getErrorCode() != WMDErrors.eSRV_NO_ROWS_AFFECTED) {
                throw ex;
            }
        }
        // Example: with client clause X, the filter becomes " and X and aremst.adjflg = 0 ",
        // followed by the part exclusion. With no clause it starts at " and aremst.adjflg = 0 ".
        paramWhereClause = (clientIdInClause == null ? "" : " and " + clientIdInClause) +
                " and aremst.adjflg = 0 ";
        paramWhereClause =
                paramWhereClause +
                        " and invdtl.prtnum not in ('EMPTYPART', 'RETURNPART')";
        // These fixed columns form both the select list and the grouping. Configured columns are
        // appended later with an invdtl. prefix.
        groupByClause =
                " invlod.wh_id, invlod.stoloc, invdtl.prtnum, invdtl.prt_client_id, " +
                        " locmst.arecod, aremst.bldg_id";
        _moca.trace(" \nAppend the params to where clause");
        appendParamToWhere(prt_client_id, "prt_client_id");
        appendParamToWhere(prtnum, "prtnum");
        appendParamToWhere(lotnum, "lotnum");
        appendParamToWhere(orgcod, "orgcod");
        appendParamToWhere(revlvl, "revlvl");
        appendParamToWhere(supnum, "supnum");
        appendParamToWhere(sup_lotnum, "sup_lotnum");
        appendParamToWhere(ftpcod, "ftpcod");
        appendParamToWhere(invsts, "invsts");
        // When no identifier was given, actInvtId is null, but the method returns on the empty
        // value before it uses the column name.
        appendParamToWhere(invtid, actInvtId);

        // The class lock serializes reading and filling the shared colSet, so concurrent calls do
        // not load or scan the set while another call is changing it.
        synchronized (RFInventorySummaryForDisplay.class) {
            // The scan ends with true when an entry tagged with this warehouse is found. Each
            // non-matching entry before it sets false. On an empty set the flag keeps its earlier
            // value.
            if (gotCfg != null) {
                Iterator<String> it = colSet.iterator();
                while (it.hasNext()) {
                    colEntry = it.next();
                    colEntryParts = colEntry.split("\\|");
                    if (colEntryParts[1].equals(wh_id)) {
                        gotCfg = true;
                        break;
                    } else {
                        gotCfg = false;
                    }
                }
            }
            if (gotCfg == null || !gotCfg) {
                // The set is created only on first use. Later loads add warehouse or global
                // entries to the same set.
                if (gotCfg == null) {
                    colSet = new TreeSet<String>();
                }
                String colSetStr = null;
                _moca.trace(" \nGet warehouse specific configuration ");
                cmd =
                        String.format("select * "+
                            " from inv_sum_dsp_cfg " +
                            " where wh_id = '%s' ", escapeQuotes(wh_id));
                // resWh still holds the policy result here. It is closed before the variable is
                // reused for the configuration query.
                resWh.close();
                resWh = null;
                try {
                    // A warehouse with no configuration rows shows up as a no-rows error rather
                    // than an empty result, so the catch below is what switches to the global
                    // configuration.
                    resWh = _moca.getDb().executeSQL(cmd, new MocaArgument[0]);
                    gotCfg = true;
                }
                catch (MocaException ex) {
                    if (ex.getErrorCode() != WMDErrors.eDB_NO_ROWS_AFFECTED &&
                            ex.getErrorCode() != WMDErrors.eSRV_NO_ROWS_AFFECTED) {
                        throw ex;
                    }
                    else {
                        _moca.trace(" \nNo warehouse specific configuration ");
                        _moca.trace(" \nhence we need to get global configuration ");
                        needGlLevelCfg = true;
                    }
                }
                if (needGlLevelCfg) {
                    // Cached global entries are reused before querying. Global rows are stored
                    // under the "----" key, the same value the query below selects on.
                    if (gotCfg != null) {
                        Iterator<String> it = colSet.iterator();
                        while (it.hasNext()) {
                            colEntry = it.next();
                            colEntryParts = colEntry.split("\\|");
                            if (colEntryParts[1].equals("----")) {
                                _moca.trace(" \nFound cached global configuration "); 
                                gotCfg = true;
                                break;
                            } else {
                                gotCfg = false;
                            }
                        }
                    }
                    if (gotCfg == null || !gotCfg) {
                        _moca.trace(" \nGet global configuration ");
                        cmd =
                                String.format("select * "+
                                    " from inv_sum_dsp_cfg " +
                                    " where wh_id = '----' ");
                        try {
                            resGl = _moca.
                                    getDb().executeSQL(cmd, new MocaArgument[0]);
                            gotCfg = true;
                        }
                        catch (MocaException ex) {
                            if (ex.getErrorCode() != WMDErrors.eDB_NO_ROWS_AFFECTED &&
                                    ex.getErrorCode() != WMDErrors.eSRV_NO_ROWS_AFFECTED) {
                                throw ex;
                            }
                        }
                    }
                }
                // Each loaded row is tagged with its source key, for example colnam lotnum for
                // warehouse W1 becomes "lotnum|W1", so later scans can tell warehouse and global
                // entries apart.
                if (!needGlLevelCfg) {
                    _moca.trace(" \nAdding colnam from wh specific cfg ");
                    while (resWh != null && resWh.next()) {
                        colSetStr = resWh.getString("colnam") + "|" + wh_id;
                        if (colSet != null && !colSet.contains(colSetStr)) {
                            _moca.trace(" \nAdding " + colSetStr);
                            colSet.add(colSetStr);
                        }
                    }
                }
                else {
                    _moca.trace(" \nAdding colnam from global cfg ");
                    while (resGl != null && resGl.next()) {
                        colSetStr = resGl.getString("colnam") + "|" + "----";
                        if (colSet != null && !colSet.contains(colSetStr)) {
                            _moca.trace(" \nAdding " + colSetStr);
                            colSet.add(colSetStr);
                        }
                    }
                }
            }
            // A private copy is taken while the lock is still held, so the loops below iterate a
            // stable set even if another call adds entries afterwards.
            cfgCols = new TreeSet<String>(colSet);
        }

        if (servRes != null) {
            servRes.close();
        }
        servRes = null;
        _moca.trace(" \nAdding major columns to return result set ");
        returnResults.addColumn("wh_id", MocaType.STRING);
        returnResults.addColumn("stoloc", MocaType.STRING);
        returnResults.addColumn("prtnum", MocaType.STRING);
        returnResults.addColumn("prt_client_id", MocaType.STRING);
        returnResults.addColumn("untqty", MocaType.INTEGER);
        returnResults.addColumn("recnum", MocaType.INTEGER);
        returnResults.addColumn("totrec", MocaType.INTEGER);
        
        Iterator cfgColIterator = cfgCols.iterator();
        try {
            // Lists the columns available in this warehouse. It is used only to confirm that inv_
            // attribute columns are still configured. A no-rows error leaves avlColRes null, so
            // every inv_ column is then skipped.
            avlColRes = _moca.executeCommand("get rf inventory summary columns for display " +
                    " where wh_id = '" + escapeQuotes(wh_id) + "'");
        }
        catch (MocaException ex) {
            if (ex.getErrorCode() != WMDErrors.eDB_NO_ROWS_AFFECTED &&
                    ex.getErrorCode() != WMDErrors.eSRV_NO_ROWS_AFFECTED) {
                throw ex;
            }
        }    
        while (cfgColIterator.hasNext()) {
            colEntry = (String)cfgColIterator.next();
            colEntryParts = colEntry.split("\\|");
            // Only entries from the configuration source chosen for this call are kept:
            // warehouse-tagged entries normally, "----" entries when the global configuration was
            // needed. The copied set can hold both kinds.
            if (!needGlLevelCfg ? !colEntryParts[1].equals(wh_id) :
                    (needGlLevelCfg && !colEntryParts[1].equals("----"))) {
                continue;
            }
            //If is an Attribute make sure that is still configured
            if ( colEntryParts[0].startsWith("inv_")){
                if (avlColRes != null) {
                    // The available-column result is rewound before each attribute check because
                    // every check reads it to the end.
                    avlColRes.reset();
                }
                boolean skipAdd = true;
                while((avlColRes != null && avlColRes.next())){
                    if ( avlColRes.getString("column_name").equals(colEntryParts[0])){
                        _moca.trace("\n" + colEntryParts[0] + " is configured in the warehouse as an attribute");
                        skipAdd = false;
                    }
                }
                if ( skipAdd ) {
                    _moca.trace("\n" + colEntryParts[0] + " is not configured in the warehouse as an attribute");
                    continue;
                }
            }            
            _moca.trace(" \nAdding " + colEntryParts[0] + " to return result set from cfg ");
            // Each configured column joins the group, select and order lists. Names ending in
            // "dte" are typed DATETIME and all others STRING.
            groupByClause = groupByClause + ", invdtl." + colEntryParts[0];
            if (colEntryParts[0].endsWith("dte")) {
                returnResults.addColumn(colEntryParts[0], MocaType.DATETIME);
            }
            else {
                returnResults.addColumn(colEntryParts[0], MocaType.STRING);
            }
        }

        _moca.trace(" \n Where Clause : " + paramWhereClause);
        _moca.trace(" \n Group By Clause : " + groupByClause);
        // The same column list fills the select list, the group by and the order by, so every
        // non-summed column is grouped and rows come out in grouping order.
        cmd = String.format(" select sum(untqty) untqty, " +
                "        %s " +
                "   from invdtl, " +
                "        invsub, " +
                "        invlod, " +
                "        locmst, " +
                "        aremst " +
                "  where invdtl.subnum = invsub.subnum " +
                "    and invsub.lodnum = invlod.lodnum " +
                "    and invlod.stoloc = locmst.stoloc " +
                "    and invlod.wh_id = locmst.wh_id " +
                "    and locmst.wh_id = aremst.wh_id " +
                "    and locmst.arecod = aremst.arecod " +
                "    and invlod.wh_id  = '%s' " +
                "    %s " +
                "  group by %s " +
                "  order by %s ",
                groupByClause, escapeQuotes(wh_id), paramWhereClause, groupByClause,
                groupByClause);
        try {
            servRes = _moca.getDb().executeSQL(cmd, new MocaArgument[0]);
        }
        catch (MocaException ex) {
            if (ex.getErrorCode() != WMDErrors.eDB_NO_ROWS_AFFECTED && ex.getErrorCode() != WMDErrors.eSRV_NO_ROWS_AFFECTED) {
                throw ex;
            }
        }
        // The grouped rows are counted first so that every output row can carry the full total,
        // and then the result is rewound for the copy pass.
        while (servRes != null && servRes.next()) {
            totrec++;
        }        
        _moca.trace(" \n Total Records : " + totrec);
        if (servRes != null) {
            servRes.reset();
        }
        while (servRes != null && servRes.next()) {
            // Rows beyond maxRows are still read but not copied. For example, with maxRows 50 and
            // 120 groups, 50 rows are returned, each with totrec 120 and recnum 1 to 50.
            if (rowCount < maxRows) {
                returnResults.addRow();
                returnResults.setIntValue("untqty", servRes.getInt("untqty"));
                returnResults.setStringValue("wh_id",
                        servRes.getString("wh_id"));
                returnResults.setStringValue("stoloc",
                        servRes.getString("stoloc"));
                returnResults.setStringValue("prtnum",
                        servRes.getString("prtnum"));
                returnResults.setStringValue("prt_client_id",
                        servRes.getString("prt_client_id"));
                rownum++;
                returnResults.setIntValue("totrec", totrec);
                returnResults.setIntValue("recnum", rownum);
                Iterator titerator = cfgCols.iterator();
                while (titerator.hasNext()) {
                    colEntry = (String)titerator.next();
                    colEntryParts = colEntry.split("\\|");
                    // The same source-key filter as the column pass is applied. Columns that were
                    // never added, such as unconfigured inv_ attributes, are skipped by the
                    // containsColumn check.
                    if ((!needGlLevelCfg ? !colEntryParts[1].equals(wh_id) : (needGlLevelCfg &&
                            !colEntryParts[1].equals("----")))) {
                        continue;
                    }
                    if (!returnResults.containsColumn(colEntryParts[0])) {
                        continue;
                    }
                    _moca.trace(" \n Column : " + colEntryParts[0]);
                    // How a value is read and stored follows the type the output column was given
                    // when it was added.
                    if (returnResults.getColumnType(colEntryParts[0]).equals(MocaType.INTEGER)) {
                        returnResults.setIntValue(colEntryParts[0],
                                servRes.getInt(colEntryParts[0]));
                        _moca.trace(" \n Value : " + servRes.getInt(colEntryParts[0]));
                    } else if (returnResults.getColumnType(colEntryParts[0]).equals(MocaType.DATETIME)) { 
                        returnResults.setDateValue(colEntryParts[0],
                                servRes.getDateTime(colEntryParts[0]));
                        _moca.trace(" \n Value : " + servRes.getDateTime(colEntryParts[0]));
                    }
                    else {
                        returnResults.setStringValue(colEntryParts[0],
                                servRes.getString(colEntryParts[0]));
                        _moca.trace(" \n Value : " + servRes.getString(colEntryParts[0]));
                    }
                }
                rowCount++;
            }
        }
        if (resWh != null) {
            resWh.close();
        }
        if (resGl != null) {
            resGl.close();
        }
        if (servRes != null) {
            servRes.close();
        }

        return (returnResults);
    }

    /**
     * Appends one equality condition for a non-blank value. Known columns get a fixed table
     * prefix, and any other column is qualified with a table found in the database's column
     * dictionary.
     */
    private void appendParamToWhere(String colval, String colnam) {
        MocaResults colsRes = null;
        String cmd = null;
        
        _moca.trace(" \n Appending "+colnam+" = "+colval+" to where clause");
        // Blank values add nothing, which is how unset filters are left out of the query.
        if (colval == null || colval.trim().isEmpty()) {
            return;
        }

        if (colnam.equals("lodnum")) {
            colnam = "invlod.lodnum";
        }
        else if (colnam.equals("subnum")) {
            colnam = "invsub.subnum";
        }
        else if (colnam.equals("stoloc")) {
            colnam = "invlod.stoloc";
        }
        else if (colnam.equals("arecod")) {
            colnam = "locmst.arecod";
        }
        else if (colnam.equals("bldg_id")) {
            colnam = "aremst.bldg_id";
        }
        else {
            String bareColnam = colnam;
            cmd = null;
            // Finds the first of the five joined tables that has this column. For example, if cols
            // returns invdtl for lotnum, the condition becomes "invdtl.lotnum".
            cmd = String.format("  select table_name " +
                            "   from cols " +
                            "  where table_name in(" +
                            "       'invdtl','invsub','invlod','locmst','aremst') " +
                            "    and column_name = '%s' " +
                            "    and rownum = 1", escapeQuotes(colnam));
            try {
                colsRes = _moca.getDb().executeSQL(cmd, new MocaArgument[0]);
                colsRes.next();
                colnam = colsRes.getString("table_name") + "." + bareColnam;
                colsRes.close();
            }
            catch (MocaException ex) {
                //swallow exception
            }
        }
        // Only the value is escaped. The column name goes into the SQL as resolved.
        paramWhereClause += String.format(" and %s = '%s' ", colnam, escapeQuotes(colval));
    }

    /* Doubles single quotes so a value can be placed inside an SQL string literal. */
    private static String escapeQuotes(String value) {
        // Example: A'B becomes A''B, which SQL reads back as A'B inside quotes. A null input is
        // returned as null.
        return value == null ? null : value.replace("'", "''");
    }
}
