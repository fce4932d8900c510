/*
 * Returns the inventory detail columns that RF inventory summary screens may show for a warehouse,
 * and caches one filtered list per warehouse in a static map shared by all instances. On the first
 * request for a warehouse it reads whether customs is installed and lists the invdtl table
 * columns. It then removes a fixed set of internal columns, inv_ columns whose variable is not
 * visible, and customs columns when customs is absent. All map access runs under a lock on the
 * map, so two concurrent first requests for one warehouse do not both load it. Later requests
 * return the cached object without any query.
 */
package com.belberen.wmd.rf;

import com.belberen.moca.MocaContext;
import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.SimpleResults;
import com.belberen.moca.util.MocaUtils;

import java.util.HashMap;
import java.util.Map;

public class GetRFInventorySummaryColumnsForDisplay {

    /**
     * Context captured when the object is created; every command and trace in this class runs
     * through it.
     */
    private final MocaContext _moca;

    /**
     * Holds the column list while it is filtered; the same object is then stored in the map.
     */
    private SimpleResults returnResults = null;

    /**
     * Keyed by wh_id. Because it is static, entries outlive the instance and serve later requests
     * for the same warehouse; the shown code only adds entries.
     */
    private static Map<String, SimpleResults> resultsMap = new HashMap<String, SimpleResults>();

    public GetRFInventorySummaryColumnsForDisplay() {
        _moca = MocaUtils.currentContext();
    }

    /**
     * execGetRFInventorySummaryColumnsForDisplay Gets the RF Inventory Summary
     * Columns for displaying Inventory in RF
     *
     * @param wh_id
     *            Warehouse id; the column list is cached per warehouse
     * @return {@link MocaResults} with all columns of Inventory which can be
     *         displayed on RF screens
     */
    public SimpleResults execGetRFInventorySummaryColumnsForDisplay(
            String wh_id) throws MocaException {

        // The check, the load and the return all happen under the map lock, so no thread sees
        // another thread's half-filtered list.
        synchronized (resultsMap) {
        if (!resultsMap.containsKey(wh_id)) {
            _moca.trace("\n This is first time so retrieve the information");

            try {
                boolean isCustomsInstalled = false;
                MocaResults sysInfoRes = new SimpleResults();
                sysInfoRes = null;
                // Get Customs installed condition
                Map<String, Object> policyArgs = new HashMap<String, Object>();
                policyArgs.put("wh_id", wh_id);
                sysInfoRes = _moca
                        .executeCommand("list system information policies      where wh_id = @wh_id",
                                policyArgs);
                sysInfoRes.next();
                // When the policy command returns more than one row, customs_installed is read
                // from the second row; with a single row, the first row is used.
                if (sysInfoRes.getRowCount() > 1) {
                    _moca.trace("\n More than one row so increment.");
                    sysInfoRes.next();
                }
                // Only a value of exactly 1 turns customs on; any other value means the customs
                // columns get removed.
                if (sysInfoRes.getInt("customs_installed") == 1) {
                    isCustomsInstalled = true;
                }

                MocaResults rs = null, varRes = null;
                rs = _moca
                        .executeCommand("list table columns     where table = 'invdtl' ");

                // The cast requires the table-columns command to return a SimpleResults. Rows are
                // removed from this object in place as it is walked.
                returnResults = (SimpleResults) rs;

                // Process the columns
                while (returnResults.next()) {
                    // Columns in this list are never offered for display, whatever the warehouse
                    // settings are.
                    if (returnResults.getString("column_name").equals("untqty")
                            || returnResults.getString("column_name").equals(
                                    "prtnum")
                            || returnResults.getString("column_name").equals(
                                    "phdflg")
                            || returnResults.getString("column_name").equals(
                                    "untcas")
                            || returnResults.getString("column_name").equals(
                                    "untpal")
                            || returnResults.getString("column_name").equals(
                                    "lstdte")
                            || returnResults.getString("column_name").equals(
                                    "wrkref")
                            || returnResults.getString("column_name").equals(
                                    "ship_line_id")
                            || returnResults.getString("column_name").equals(
                                    "untpak")
                            || returnResults.getString("column_name").equals(
                                    "catch_qty")
                            || returnResults.getString("column_name").equals(
                                    "alcflg")
                            || returnResults.getString("column_name").equals(
                                    "rcvdte")
                            || returnResults.getString("column_name").equals(
                                    "condcod")
                            || returnResults.getString("column_name").equals(
                                    "distro_id")
                            || returnResults.getString("column_name").equals(
                                    "asnflg")
                            || returnResults.getString("column_name").equals(
                                    "cnsg_flg")
                            || returnResults.getString("column_name").equals(
                                    "distro_flg")
                            || returnResults.getString("column_name").equals(
                                    "hld_flg")
                            || returnResults.getString("column_name").equals(
                                    "prt_client_id")
                            || returnResults.getString("column_name").equals(
                                    "subnum")
                            || returnResults.getString("column_name").equals(
                                    "dtlnum")
                            || returnResults.getString("column_name").equals(
                                    "ins_dt")
                            || returnResults.getString("column_name").equals(
                                    "last_upd_dt")
                            || returnResults.getString("column_name").equals(
                                    "ins_user_id")
                            || returnResults.getString("column_name").equals(
                                    "last_upd_user_id")
                            || returnResults.getString("column_name").equals(
                                    "rcvkey")
                            || returnResults.getString("column_name").equals(
                                    "adddte")
                            || returnResults.getString("column_name").equals(
                                    "lstmov")
                            || returnResults.getString("column_name").equals(
                                    "lstcod")
                            || returnResults.getString("column_name").equals(
                                    "lst_usr_id")
                            || returnResults.getString("column_name").equals(
                                    "cmpkey")
                            || returnResults.getString("column_name").equals(
                                    "lst_arecod")
                            || returnResults.getString("column_name").equals(
                                    "bill_through_dte")
                            || returnResults.getString("column_name").equals(
                                    "u_version")) {
                        returnResults.removeRow();
                    } else if (returnResults.getString("column_name")
                            .startsWith("inv_")) {
                        // Each inv_ column is looked up as a variable under its own name, for
                        // example inv_attr_str1. A vis_flg of 0 drops the column; any other value
                        // keeps it.
                        Map<String, Object> varArgs = new HashMap<String, Object>();
                        varArgs.put("var_nam",
                                returnResults.getString("column_name"));
                        varRes = _moca
                                .executeCommand("get les variable     where var_nam = @var_nam",
                                        varArgs);
                        varRes.next();
                        if (varRes.getInt("vis_flg") == 0) {
                            _moca.trace("\n"
                                    + returnResults.getString("column_name")
                                    + " not configured");
                            returnResults.removeRow();
                        }
                    } else if (returnResults.getString("column_name").equals(
                            "cstms_cnsgnmnt_id")
                            || returnResults.getString("column_name").equals(
                                    "rttn_id")
                            || returnResults.getString("column_name").equals(
                                    "cstms_bond_flg")
                            || returnResults.getString("column_name").equals(
                                    "dty_stmp_flg")) {
                        // These four customs columns are kept only when the policy reported
                        // customs as installed.
                        if (!isCustomsInstalled) {
                            returnResults.removeRow();
                        }
                    }
                    // The same object is stored on every pass, so the entry holds every removal
                    // made so far. The entry is written only when at least one column row is
                    // walked.
                    resultsMap.put(wh_id, returnResults);
                }
            } catch (MocaException ex) {
                // Rethrown unchanged. A failure before the column loop leaves no entry, so the
                // next call for that warehouse loads again.
                throw ex;
            }
        } else {
            _moca
                    .trace("\n We have already fetched the columns. Returning cached list.");
        }
        // The stored object itself is returned, so every caller for a warehouse gets the same
        // shared results instance.
        return resultsMap.get(wh_id);
        }
    }
}
