/*
 * Builds the inventory-mixing rule sets and area lists for one warehouse, then picks which rule
 * set applies to a given area and building. The constructor collects areas with pick code S and M
 * into two sets. It loads area, building and warehouse rules from three tables plus a built-in
 * default set, and groups them into MixingRules objects. Each is keyed by a one-letter rule type
 * followed by the area, building or a fixed value. findMixingRules only reads this cached state,
 * trying the area, building, warehouse and default keys in turn.
 */
package com.belberen.wmd.intrinsic;

import com.belberen.moca.EditableResults;
import com.belberen.moca.MocaArgument;
import com.belberen.moca.MocaContext;
import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.MocaType;
import com.belberen.moca.SimpleResults;

import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

class WhRules
{

    /**
     * Both loaders must finish before findMixingRules is used, since it reads the area sets and
     * rulesMap they fill.
     */
    public WhRules(MocaContext moca, String wh_id)
            throws MocaException
    {
        loadMixableAreas(moca, wh_id);
        loadRules(moca, wh_id);
    }

    /**
     * An area in neither set, other than the empty code, gets null without any lookup. Example: an
     * S area in building B1 with no area rules tries "A"+arecod, then "BB1", then "WW", then the
     * default "D-". An M area stops after "WW" and returns null if none of those matched. arecod
     * must not be null, since isEmpty is called on it.
     */
    public MixingRules findMixingRules(String arecod, String bldg_id)
    {
        MixingRules mixingRules = null;
        if ((arecod.isEmpty() || singleItemAreas.contains(arecod) || mixingAreas.contains(arecod)))
        {
            String key = prepareKey(AREA_RULES_ID, arecod);
            mixingRules = rulesMap.get(key);
            if (mixingRules != null)
                return (mixingRules);

            key = prepareKey(BLDG_RULES_ID, bldg_id);
            mixingRules = rulesMap.get(key);
            if (mixingRules != null)
                return (mixingRules);

            key = prepareKey(WH_RULES_ID, WH_RULES_VALUE);
            mixingRules = rulesMap.get(key);
            if (mixingRules != null)
                return (mixingRules);

            // only if we have non-mixable area then we check the default rules.
            if (!mixingAreas.contains(arecod))
            {
                // Reached for S areas and for the empty code, which is never in mixingAreas. The
                // "D-" set is always present because loadRules adds it from the built-in columns.
                key = prepareKey(DFLT_RULES_ID, DFLT_RULES_VALUE);
                mixingRules = rulesMap.get(key);
            }
        }

        return (mixingRules);
    }

    private void loadMixableAreas(MocaContext moca, String wh_id)
            throws MocaException
    {
        String cmd =
                "[select arecod " +
                "   from aremst " +
                "  where pckcod = 'S' " +
                "    and wh_id   = @wh_id] catch (-1403)";
        MocaResults res = moca.executeCommand(cmd,
                new MocaArgument("wh_id", wh_id));

        // Because -1403 is caught, a warehouse with no S areas gives an empty result and the loop
        // does not run.
        while (res.next())
        {
            singleItemAreas.add(res.getString("arecod"));
        }

        cmd =
                "[select arecod " +
                "   from aremst " +
                "  where pckcod = 'M' " +
                "    and wh_id   = @wh_id] catch (-1403)";
        res = moca.executeCommand(cmd,
                new MocaArgument("wh_id", wh_id));
        while (res.next())
        {
            mixingAreas.add(res.getString("arecod"));
        }
    }

    private void loadRules(MocaContext moca, String wh_id)
            throws MocaException
    {
        String cmd = null;
        MocaResults res = null;

        // The three sources are labelled with the rule-type letters and unioned. Ordering by
        // rules_id, value and srtseq hands each set's columns to addRule in srtseq order.
        // Warehouse rows get the fixed value W, giving the key "WW".
        cmd = String.format(
                "[select '%1$s' rules_id, " +
                "       arecod value, " +
                "       tblnme, " +
                "       column_name, " +
                "       srtseq " +
                "  from are_invmix_rule " +
                " where wh_id = @wh_id " +
                "union " +
                "select '%2$s' rules_id, " +
                "       bldg_id value, " +
                "       tblnme, " +
                "       column_name, " +
                "       srtseq " +
                "   from bldg_invmix_rule " +
                "  where wh_id = @wh_id " +
                "union " +
                "select '%3$s' rules_id, " +
                "       '%4$s' value, " +
                "       tblnme, " +
                "       column_name, " +
                "       srtseq " +
                "   from invmix_rule " +
                "  where wh_id = @wh_id " +
                "  order by rules_id, " +
                "        value, " +
                "        srtseq] catch (-1403)", AREA_RULES_ID, BLDG_RULES_ID,
                WH_RULES_ID, WH_RULES_VALUE);
        res = moca.executeCommand(cmd, new MocaArgument("wh_id", wh_id));

        //
        // Default rules: the inventory detail attributes that must match
        // for inventory to be mixed in the same location.
        //
        String tablename = "invdtl";
        String[] columns = { "prtnum", "prt_client_id", "lotnum", "orgcod",
                "revlvl", "invsts", "untcas", "untpak", "ftpcod" };

        // Built in memory with the four columns the loader reads, so one loadRules(MocaResults)
        // serves both the query and the defaults. The rows are added in array order, so no srtseq
        // column is needed.
        EditableResults er = new SimpleResults();

        er.addColumn("rules_id", MocaType.STRING);
        er.addColumn("value", MocaType.STRING);
        er.addColumn("tblnme", MocaType.STRING);
        er.addColumn("column_name", MocaType.STRING);

        for (String column : columns)
        {
            er.addRow();
            er.setStringValue("rules_id", DFLT_RULES_ID);
            er.setStringValue("value", DFLT_RULES_VALUE);
            er.setStringValue("tblnme", tablename);
            er.setStringValue("column_name", column);
        }

        // Database rules are loaded before the defaults. Their keys start with A, B or W and never
        // equal "D-", so the order does not change which set a key maps to.
        loadRules(res);
        loadRules(er);
    }

    private void loadRules(MocaResults res)
    {
        if (res == null)
            return;

        while (res.next())
        {
            String rules_id = res.getString("rules_id");
            String value = res.getString("value");
            String tblnme = res.getString("tblnme");
            String column_name = res.getString("column_name");

            // Rows with the same rules_id and value accumulate into one MixingRules, which is
            // created the first time its key is seen.
            String key = prepareKey(rules_id, value);
            MixingRules rule = rulesMap.get(key);
            if (rule == null)
            {
                rule = new MixingRules();
                rulesMap.put(key, rule);
            }
            //
            // Rules configured on prtmst are checked against prtmst_view.
            //
            if (tblnme.equalsIgnoreCase("prtmst"))
            {
                tblnme = "prtmst_view";
            }
            // Names are upper-cased, so "prtmst"/"lotnum" and "PRTMST"/"LOTNUM" configure the same
            // rule, stored as PRTMST_VIEW and LOTNUM.
            rule.addRule(tblnme.toUpperCase(), column_name.toUpperCase());
        }
    }

    private String prepareKey(String rules_id, String value)
    {
        // Plain concatenation stays unambiguous because every rules_id is one letter, so keys of
        // different types differ in their first character. A null value becomes the text "null".
        return (rules_id + value);
    }

    /**
     * Area codes with pick code S and with pick code M. An area in neither set gets no mixing
     * rules.
     */
    private final Set<String> singleItemAreas = new TreeSet<String>();
    private final Set<String> mixingAreas = new TreeSet<String>();
    private final Map<String, MixingRules> rulesMap =
            new TreeMap<String, MixingRules>();

    //
    // Only one rule set applies, picked in this order of priority:
    // 
    // 1st - area rules
    // 2nd - building rules
    // 3rd - warehouse rules
    // 4th - <default> 
    //
    private static final String AREA_RULES_ID = "A";
    private static final String BLDG_RULES_ID = "B";
    private static final String WH_RULES_ID = "W";
    private static final String DFLT_RULES_ID = "D";
    private static final String DFLT_RULES_VALUE = "-";
    private static final String WH_RULES_VALUE = "W";

}
