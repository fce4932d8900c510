/*
 * Works out which attributes must be verified when picking a work reference. It takes flags from
 * the combined pick verification command and copies them into a new one-row result with a fixed
 * column set. It then clears any flag the item master rules out: lotflg, sup_lot_flg, orgflg,
 * revflg, the two date flags by dte_code, catch_qty_flg, rttn_id_flg and each UDIA the item marks
 * 'N'. Flags the item does not govern, such as locflg or qtyflg, pass through unchanged.
 */
package com.belberen.wmd.rf;

import com.belberen.mcs.MissingArgumentException;
import com.belberen.moca.EditableResults;
import com.belberen.moca.MocaContext;
import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.MocaType;
import com.belberen.moca.util.MocaUtils;

import java.util.HashMap;
import java.util.Map;

public class ListPickVerificationFlags {

    /**
     * Appending _flg to each name gives its flag column, so attr_str3 gives attr_str3_flg. The
     * bare names are read from the item row to test for 'N'.
     */
    private static final String[] _UDIA_ATTRS = {
            "attr_str1",
            "attr_str2", "attr_str3", "attr_str4", "attr_str5", "attr_str6",
                "attr_str7", "attr_str8", "attr_str9", "attr_str10",
                "attr_str11", "attr_str12", "attr_str13", "attr_str14",
                "attr_str15", "attr_str16", "attr_str17", "attr_str18",
                "attr_int1", "attr_int2", "attr_int3", "attr_int4",
                "attr_int5", "attr_flt1", "attr_flt2", "attr_flt3",
                "attr_dte1", "attr_dte2"
        };

    public ListPickVerificationFlags() {
    }

    /**
     * A field initializer, so the context is captured when the object is constructed.
     */
    private final MocaContext moca = MocaUtils.currentContext();

    public MocaResults execListPickVerificationFlags(String wrkref,
            String whId)
            throws MocaException {

        // wh_id is checked before wrkref, so when both are missing the error names wh_id. An empty
        // string counts as missing, but whitespace is not trimmed.
        if (whId != null && !whId.isEmpty()) {
            if (wrkref != null && !wrkref.isEmpty()) {
                try {
                    // Get Pick Verification config value set at different levels
                    MocaResults rs = getCombinedPickVerificationFlags(wrkref, whId);
                    // Only the first row of the combined flags is used, and prepareResultSet reads
                    // from this current row.
                    rs.next();

                    EditableResults flagsRes = prepareResultSet(rs);

                    // The item comes from the combined flags row, so that command must return
                    // prtnum and prt_client_id.
                    MocaResults prtres = getItemDetails(rs.getString("prtnum"), rs.getString("prt_client_id"), whId);
                    prtres.next();

                    // Compare against the Item Details
                    if (!prtres.getBoolean("lotflg")) {
                        // A false item flag forces the pick flag to 0, while a true one keeps the
                        // configured value; this method only ever turns verification off, never
                        // on.
                        flagsRes.setIntValue("lotflg", 0);
                    }
                    if (!prtres.getBoolean("sup_lot_flg")) {
                        flagsRes.setIntValue("sup_lot_flg", 0);
                    }
                    if (!prtres.getBoolean("orgflg")) {
                        flagsRes.setIntValue("orgflg", 0);
                    }
                    if (!prtres.getBoolean("revflg")) {
                        flagsRes.setIntValue("revflg", 0);
                    }
                    // Pick verification only clears date flags based on the
                    // dte_code value; 'N' is not treated specially.
                    if (prtres.isNull("dte_code")) {
                        // With both date flags configured as 1: dte_code E keeps only expdte_flg,
                        // M keeps only mandte_flg, null clears both, and any other code keeps
                        // both.
                        flagsRes.setIntValue("mandte_flg", 0);
                        flagsRes.setIntValue("expdte_flg", 0);
                    } else if (prtres.getString("dte_code").equals("E")) {
                        flagsRes.setIntValue("mandte_flg", 0);
                    } else if (prtres.getString("dte_code").equals("M")) {
                        flagsRes.setIntValue("expdte_flg", 0);

                    }
                    // Pick verification checks for the value instead, check
                    // for catch code.
                    if (prtres.isNull("catch_cod")) {
                        flagsRes.setIntValue("catch_qty_flg", 0);
                    }
                    /*
                     * pick verification checks for the cstms_itm_typ value.
                     * 'rttn_id_flg' is the only one affected in pick verification
                     */
                    if (prtres.isNull("cstms_itm_typ")) {
                        flagsRes.setIntValue("rttn_id_flg", 0);
                    }

                    // Clear the flag of every UDIA the item marks as 'N'.
                    for (String attr : _UDIA_ATTRS) {
                        String flgnam = attr + "_flg";
                        // Putting the literal first makes a null attribute value count as not 'N',
                        // so its flag is kept.
                        if("N".equals(prtres.getString(attr))){
                            flagsRes.setIntValue(flgnam, 0);
                        }
                    }

                    return flagsRes;
                } catch (MocaException e) {
                    // Traces and rethrows; this covers failures from both the flags command and
                    // the item lookup.
                    moca.trace("Could not list pick verification flags "
                            + e.getCause() + " - " + e.toString());
                    throw e;
                }
            }
            // Reached only when wh_id is present but wrkref is null or empty.
            throw new MissingArgumentException("wrkref");
        }
        throw new MissingArgumentException("wh_id");
    }

    /**
     * Get the item details, such as the udia config and whether the part is
     * managed by lots.
     */
    private MocaResults getItemDetails(String prtnum, String prtClientId,
            String whId) throws MocaException {
        // Get values from Item attributes
        String cmd = "[select *"
                + "   from prtmst_view"
                + "  where prtnum = @prtnum"
                + "    and prt_client_id = @prt_client_id"
                + "    and wh_id = @wh_id]";
        Map<String, Object> args = new HashMap<String, Object>();
        args.put("prtnum", prtnum);
        args.put("prt_client_id", prtClientId);
        args.put("wh_id", whId);
        // The lookup is by item, client and warehouse, and the caller reads only the first row.
        return moca.executeCommand(cmd, args);
    }

    /**
     * This gets the Combined pick verification configuration flag settings
     */
    private MocaResults getCombinedPickVerificationFlags(String wrkref,
            String whId) throws MocaException {

        // On success this is replaced by the command's result; on failure the exception is
        // rethrown, so this empty result is never returned.
        MocaResults rs = moca.newResults();

        // Get combined pick verification flags:
        try {
            String cmd = "get combined pick verification flags     "
                    + "where wrkref = @wrkref"
                    + "      and wh_id   = @wh_id";
            Map<String, Object> args = new HashMap<String, Object>();
            args.put("wrkref", wrkref);
            args.put("wh_id", whId);
            rs = moca.executeCommand(cmd, args);
        } catch (MocaException e) {
            moca.trace("Pick verification configuration not defined");
            throw e;
        }
        return rs;
    }

    /**
     * Prepare and initialise the return result set from the combined flags
     */
    private EditableResults prepareResultSet(MocaResults rs) {
        // Columns are the fixed flags, then one flag per UDIA, then rttn_id_flg. The single row is
        // added before any value is set.
        EditableResults er = moca.newResults();

        er.addColumn("lotflg", MocaType.INTEGER);
        er.addColumn("sup_lot_flg", MocaType.INTEGER);
        er.addColumn("revflg", MocaType.INTEGER);
        er.addColumn("orgflg", MocaType.INTEGER);
        er.addColumn("supflg", MocaType.INTEGER);
        er.addColumn("dtlflg", MocaType.INTEGER);
        er.addColumn("subflg", MocaType.INTEGER);
        er.addColumn("lodflg", MocaType.INTEGER);
        er.addColumn("prtflg", MocaType.INTEGER);
        er.addColumn("locflg", MocaType.INTEGER);
        er.addColumn("qtyflg", MocaType.INTEGER);
        er.addColumn("catch_qty_flg", MocaType.INTEGER);
        er.addColumn("mandte_flg", MocaType.INTEGER);
        er.addColumn("expdte_flg", MocaType.INTEGER);

        // Add a flag column for every UDIA.
        for (String attr : _UDIA_ATTRS) {
            String flgnam = attr + "_flg";
            er.addColumn(flgnam, MocaType.INTEGER);
        }

        er.addColumn("rttn_id_flg", MocaType.INTEGER);
        er.addRow();

        // Every value is read from the current row of rs, so the caller must have positioned it
        // first. Flags not copied here do not appear in the output.
        er.setIntValue("lotflg", rs.getInt("lotflg"));
        er.setIntValue("sup_lot_flg", rs.getInt("sup_lot_flg"));
        er.setIntValue("revflg", rs.getInt("revflg"));
        er.setIntValue("orgflg", rs.getInt("orgflg"));
        er.setIntValue("supflg", rs.getInt("supflg"));
        er.setIntValue("dtlflg", rs.getInt("dtlflg"));
        er.setIntValue("subflg", rs.getInt("subflg"));
        er.setIntValue("lodflg", rs.getInt("lodflg"));
        er.setIntValue("prtflg", rs.getInt("prtflg"));
        er.setIntValue("locflg", rs.getInt("locflg"));
        er.setIntValue("qtyflg", rs.getInt("qtyflg"));
        er.setIntValue("catch_qty_flg", rs.getInt("catch_qty_flg"));
        er.setIntValue("mandte_flg", rs.getInt("mandte_flg"));
        er.setIntValue("expdte_flg", rs.getInt("expdte_flg"));

        for (String attr : _UDIA_ATTRS) {
            String flgnam = attr + "_flg";
            er.setIntValue(flgnam, rs.getInt(flgnam));
        }

        er.setIntValue("rttn_id_flg", rs.getInt("rttn_id_flg"));
        return er;
    }
}
