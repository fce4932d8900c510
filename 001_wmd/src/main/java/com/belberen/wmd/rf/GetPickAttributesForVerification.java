/*
 * Builds a one-row result that says, for one pick work reference, which inventory attributes need
 * verification on RF and what values to show or prefill for them. It reads the pick from
 * pckwrk_view. It takes per-attribute flags from the pick verification flags command, or from the
 * pick row itself when that command returns nothing. It then aggregates the inventory of the same
 * item at the pick's source location. prepareResultSet, getFlgnam, getDsptag and getMocaType all
 * walk the same _TAGS list, so the columns they declare match the values the main method writes.
 */
package com.belberen.wmd.rf;

import com.belberen.moca.EditableResults;
import com.belberen.moca.MocaContext;
import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.MocaType;
import com.belberen.moca.exceptions.MissingArgumentException;
import com.belberen.moca.util.MocaUtils;

import java.util.HashMap;
import java.util.Map;

public class GetPickAttributesForVerification {
    public GetPickAttributesForVerification() {
    }

    public MocaResults execGetPickAttributesForVerification(String wrkref)
            throws MocaException {
        MocaContext moca = MocaUtils.currentContext();

        // Get attrs and validate them
        wrkref = (wrkref == null) ? "" : wrkref.trim();
        // A null or blank wrkref is rejected before any query runs; the value is trimmed first, so
        // a string of spaces counts as blank.
        if (wrkref.length() == 0) {
            throw new MissingArgumentException("wrkref");
        }

        // Get the pickwork, we do need to examine the srcloc, wh_id, and the prtnum info.
        Map<String, Object> args = new HashMap<String, Object>();
        args.put("wrkref", wrkref);
        String cmd =
            "[select *" +
            "   from pckwrk_view" +
            "  where wrkref = @wrkref]";
        MocaResults pckwrk = moca.executeCommand(cmd, args);
        // Positions the cursor on the pick row; wh_id, srcloc, prtnum, prt_client_id and the
        // attribute display values are all read from this row later.
        pckwrk.next();

        // Get configuration from the levels.
        args.put("wh_id", pckwrk.getString("wh_id"));
        cmd =
            " list pick verification flags" +
            "     where wrkref = @wrkref" +
            "       and  wh_id = @wh_id" +
            "       catch(-1403)";
        // The flag columns come back under the names getFlgnam produces, so the loop below can
        // look them up directly; the row-count check that follows covers an empty result.
        MocaResults rfvalRes = moca.executeCommand(cmd, args);

        // if there is no lvl config, set values from pickwork
        if (rfvalRes.getRowCount() == 0) {
            // use the prior result set
            rfvalRes = pckwrk;
        } else {
            // Only the first configuration row's flags are used.
            rfvalRes.next();
        }

        /*
         *  Get some available inventory information at the pick source location.
         */
        cmd =
            "[select max(prtnum) prtnum," +
            "        max(prt_client_id) prt_client_id," +
                    "        max(invlod.stoloc) stoloc";
        // Each attribute adds two columns: its max value and its number of distinct values. For
        // lotnum this gives max(lotnum) lotnum, count(distinct lotnum) n_lotnum; a location
        // holding lots A and B yields n_lotnum 2, and the lot is not prefilled below.
        for (String field : _TAGS) {
            cmd += String.format(", max(%1$s) %1$s, count(distinct %1$s) n_%1$s", field);
        }

        cmd +=
            "  from invlod " +
            "  join invsub" +
            "    on invsub.lodnum = invlod.lodnum" +
            "  join invdtl" +
            "    on invdtl.subnum = invsub.subnum" +
            " where invlod.stoloc = @srcloc" +
            "   and invlod.wh_id = @wh_id" +
            "   and invdtl.prtnum = @prtnum" +
            "   and invdtl.prt_client_id = @prt_client_id]" +
            " catch (-1403)";
        args.put("srcloc", pckwrk.getString("srcloc"));
        args.put("prtnum", pckwrk.getString("prtnum"));
        args.put("prt_client_id", pckwrk.getString("prt_client_id"));

        // Source location, item and client come from the pick row, so only the picked item's
        // inventory at the pick's source location is aggregated.
        MocaResults invdtl = moca.executeCommand(cmd, args);
        boolean invdtl_has_row = invdtl.next();

        // Setup to create the result set.
        // Add the base pckwrk and prt information
        EditableResults er = prepareResultSet(moca);

        er.addRow();
        er.setStringValue("wrkref", wrkref);

        // prtnum, prt_client_id and stoloc stay null when the inventory query gives no row.
        if (invdtl_has_row) {
            er.setStringValue("prtnum", invdtl.getString("prtnum"));
            er.setStringValue("prt_client_id", invdtl.getString("prt_client_id"));
            er.setStringValue("stoloc", invdtl.getString("stoloc"));
        }

        for (String field : _TAGS) {
            int flg = 0;

            // Map the attribute to its verification flag column name.
            String flgnam = getFlgnam(field);

            // The flags command reports the expiration flag as expdte_flg, while getFlgnam yields
            // expire_dte_flg for expire_dte, so that one attribute is read from the other column
            // when it exists; a null value leaves the flag at 0.
            if (rfvalRes.containsColumn("expdte_flg") && flgnam.equals("expire_dte_flg")) {
                if (!rfvalRes.isNull("expdte_flg")) {
                    flg = rfvalRes.getInt("expdte_flg");
                }
            } else if (rfvalRes.containsColumn(flgnam) && !rfvalRes.isNull(flgnam)) {
                flg = rfvalRes.getInt(flgnam);
            }

            // Every attribute gets its flag column written, with 0 when no source gives a value,
            // so the caller can test each flag without a null check.
            er.setIntValue(flgnam, flg);

            // Display and attribute values are filled only for attributes that need verification;
            // when the flag is 0, both columns stay null.
            if (flg != 0) {
                // Display column name for the attribute.
                String dsptag = getDsptag(field);

                // The pckwrk value goes to the display column; a single distinct
                // invdtl value goes to the attribute column.
                if (!pckwrk.isNull(field)) {
                    er.setValue(dsptag, pckwrk.getValue(field));
                }
                if (invdtl_has_row) {
                    int n = invdtl.getInt("n_"+field);
                    // A value is prefilled only when the location holds exactly one distinct
                    // non-null value, so no arbitrary pick among several values is offered.
                    if (n == 1 && !invdtl.isNull(field)) {
                        Object value = null;

                        MocaType mocaType = getMocaType(field);

                        // The value is read with the accessor that matches the column type
                        // declared in prepareResultSet; for example, inv_attr_int2 is read with
                        // getInt into an INTEGER column.
                        if (mocaType.equals(MocaType.INTEGER)) {
                            value = invdtl.getInt(field);
                        } else if (mocaType.equals(MocaType.DOUBLE)) {
                            value = invdtl.getDouble(field);
                        } else if (mocaType.equals(MocaType.DATETIME)) {
                            value = invdtl.getDateTime(field);
                        } else {
                            value = invdtl.getValue(field);
                        }

                        er.setValue(field, value);
                    }
                }
            }
        }

        return er;
    }

    /**
     * Maps an attribute to its display column. The listed names get fixed short forms; any other
     * name falls back to dsp_ plus the field, so inv_attr_str4 becomes dsp_inv_attr_str4.
     */
    private String getDsptag(String field) {
        if (field.equals("lotnum")) {
            return "dsplot";
        }
        if (field.equals("sup_lotnum")) {
            return "dspsuplot";
        }
        if (field.equals("orgcod")) {
            return "dsporg";
        }
        if (field.equals("revlvl")) {
            return "dsprev";
        }
        if (field.equals("mandte")) {
            return "dspman";
        }
        if (field.equals("expire_dte")) {
            return "dspexpire";
        }
        if (field.equals("supnum")) {
            return "dspsup";
        }
        if (field.equals("rttn_id")) {
            return "dsprttn_id";
        }
        return "dsp_" + field;
    }

    /**
     * Maps an attribute to its verification flag column. With the fallback, inv_attr_str3 becomes
     * attr_str3_flg, which matches the UDIA flag names in the pick verification flags result.
     */
    private String getFlgnam(String field) {
        // if we fail to match any, just use a general pattern
        // which strips a leading inv_ and appends _flg
        if (field.equals("lotnum")) {
            return "lotflg";
        }
        if (field.equals("sup_lotnum")) {
            return "sup_lot_flg";
        }
        if (field.equals("orgcod")) {
            return "orgflg";
        }
        if (field.equals("revlvl")) {
            return "revflg";
        }
        if (field.equals("mandte")) {
            return "mandte_flg";
        }
        if (field.equals("expire_dte")) {
            return "expire_dte_flg";
        }
        if (field.equals("supnum")) {
            return "supflg";
        }
        if (field.equals("rttn_id")) {
            return "rttn_id_flg";
        }
        return field.replaceFirst("inv_", "") + "_flg";
    }

    /**
     * Declares four base columns, then three per attribute (value, display, flag) in _TAGS order;
     * with 36 attributes that is 112 columns. The caller must add a row before setting values.
     */
    private EditableResults prepareResultSet(MocaContext moca) {
        EditableResults er = moca.newResults();

        er.addColumn("wrkref", MocaType.STRING);
        er.addColumn("prtnum", MocaType.STRING);
        er.addColumn("prt_client_id", MocaType.STRING);
        er.addColumn("stoloc", MocaType.STRING);

        for (String field : _TAGS) {
            MocaType type = getMocaType(field);
            er.addColumn(field, type);
            er.addColumn(getDsptag(field), type);
            er.addColumn(getFlgnam(field), MocaType.INTEGER);
        }
        return er;
    }

    /**
     * Type comes from the name: inv_attr_int maps to INTEGER, inv_attr_flt to DOUBLE, and mandte,
     * expire_dte and inv_attr_dte to DATETIME; everything else is STRING. The value and display
     * columns share this type.
     */
    private MocaType getMocaType(String field) {
        MocaType type;

        if (field.startsWith("inv_attr_int")) {
            type = MocaType.INTEGER;
        } else if (field.startsWith("inv_attr_flt")) {
            type = MocaType.DOUBLE;
        } else if (field.equals("mandte") || field.equals("expire_dte")
                    || field.startsWith("inv_attr_dte")) {
            type = MocaType.DATETIME;
        } else {
            type = MocaType.STRING;
        }
        return type;
    }

    // Inventory attributes handled for verification, in result set order.
    private static final String[] _TAGS = {
        "lotnum", "sup_lotnum", "orgcod", "revlvl", "mandte",
        "expire_dte", "supnum",
        "inv_attr_str1", "inv_attr_str2", "inv_attr_str3",
        "inv_attr_str4", "inv_attr_str5", "inv_attr_str6",
        "inv_attr_str7", "inv_attr_str8", "inv_attr_str9",
        "inv_attr_str10", "inv_attr_str11", "inv_attr_str12",
        "inv_attr_str13", "inv_attr_str14", "inv_attr_str15",
        "inv_attr_str16", "inv_attr_str17", "inv_attr_str18",
        "inv_attr_int1", "inv_attr_int2", "inv_attr_int3",
        "inv_attr_int4", "inv_attr_int5", "inv_attr_flt1",
        "inv_attr_flt2", "inv_attr_flt3", "inv_attr_dte1",
        "inv_attr_dte2","rttn_id"
    };
}
