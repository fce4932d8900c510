/*
 * Shared fixtures for screen tests that run in warehouse SUZW. Terminals come either from the
 * inherited terminal helper or from start, which opens a given form with handed values and returns
 * everything printed. inventory() rebuilds a fixed area, location, load, two sub-loads and two
 * details by deleting before inserting, so a rerun starts from the same rows.
 * firstAttributeTracked and noAttributeTracked switch inventory attribute configuration on and off
 * for part SUZP1; they only update that part, so inventory() must have created it first.
 */
package com.belberen.wmd.formlogic;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import com.belberen.moca.MocaException;
import com.belberen.mtf.terminal.RfTerminal;

/** The U-Z screen tests: terminals at warehouse SUZW. */
public abstract class ScreensUtoZBase extends ScreenTestBase {

    /**
     * Warehouse id used by the helpers; the SQL below spells SUZW literally, so changing this
     * alone leaves those rows in the old warehouse.
     */
    protected static final String WH = "SUZW";

    /**
     * Passes input and vars unchanged to the inherited terminal helper, with WH as the warehouse.
     */
    protected static RfTerminal term(String input, String... vars) {
        return terminal(WH, input, vars);
    }

    /** The terminal started on formId with the values that the product screen opening it hands on; returns what it printed. */
    protected static String start(String formId, String input, String... handed) {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // Input is fed as UTF-8 bytes and the PrintStream flushes automatically, so buf holds all
        // output once start returns.
        RfTerminal t = new RfTerminal(new ByteArrayInputStream(input.getBytes(StandardCharsets.UTF_8)), new PrintStream(buf, true));
        // WH_ID is set as a session global before start, so it is in place when the first form
        // runs.
        t.getSession().setGlobalVar("WH_ID", WH);
        t.start(formId, handed);
        return new String(buf.toByteArray(), StandardCharsets.UTF_8);
    }

    /** Area SUZAR and location SUZLOC at SUZW with load SUZLD1 holding sub-loads SUZSB1 and SUZSB2 (one detail each). */
    protected static void inventory() throws MocaException {
        // Deletes run first so the inserts cannot clash with rows left by an earlier run; the
        // pattern SUZDT% removes both SUZDT1 and SUZDT2.
        sql("delete from aremst where arecod = 'SUZAR'", "delete from locmst where stoloc = 'SUZLOC'",
            "delete from invlod where lodnum = 'SUZLD1'", "delete from invsub where lodnum = 'SUZLD1'",
            "delete from invdtl where dtlnum like 'SUZDT%'", "delete from wh where wh_id = 'SUZW'", "delete from prtmst where prtnum = 'SUZP1'");
        // The two details hold 5 units on SUZSB1 and 7 on SUZSB2, 12 on load SUZLD1 in all.
        sql("insert into wh (wh_id) values ('SUZW')",
            "insert into prtmst (prtnum, prt_client_id, wh_id_tmpl, lodlvl, ser_lvl) values ('SUZP1', '----', 'SUZW', 'L', 'N')",
            "insert into aremst (arecod, wh_id, bldg_id) values ('SUZAR', 'SUZW', 'SUZB')",
            "insert into locmst (stoloc, wh_id, arecod) values ('SUZLOC', 'SUZW', 'SUZAR')",
            "insert into invlod (lodnum, stoloc, wh_id) values ('SUZLD1', 'SUZLOC', 'SUZW')",
            "insert into invsub (subnum, lodnum) values ('SUZSB1', 'SUZLD1')",
            "insert into invsub (subnum, lodnum) values ('SUZSB2', 'SUZLD1')",
            "insert into invdtl (dtlnum, subnum, prtnum, prt_client_id, untqty, invsts) values ('SUZDT1', 'SUZSB1', 'SUZP1', '----', 5, 'A')",
            "insert into invdtl (dtlnum, subnum, prtnum, prt_client_id, untqty, invsts) values ('SUZDT2', 'SUZSB2', 'SUZP1', '----', 7, 'A')");
    }

    /** Every inventory attribute is configured, the first (str1) enabled and visible, and part SUZP1 tracks it. */
    protected static void firstAttributeTracked() throws MocaException {
        // Removes every inv_attr_ config row, not just one warehouse's, then marks attribute str1
        // on part SUZP1 with 'R'.
        sql("delete from les_var_config where var_nam like 'inv_attr_%'", "update prtmst set attr_str1 = 'R' where prtnum = 'SUZP1'");
        // 28 names: str1 to str18, int1 to int5, flt1 to flt3, dte1 and dte2.
        for (String a : new String[] {"str1", "str2", "str3", "str4", "str5", "str6", "str7", "str8", "str9", "str10", "str11",
                "str12", "str13", "str14", "str15", "str16", "str17", "str18", "int1", "int2", "int3", "int4", "int5", "flt1",
                "flt2", "flt3", "dte1", "dte2"}) {
            // Only str1 gets 1 for both ena_flg and vis_flg; the other 27 rows get 0 for both.
            int on = a.equals("str1") ? 1 : 0;
            sql("insert into les_var_config (var_nam, appl_id, frm_id, addon_id, cust_lvl, ena_flg, vis_flg) values ('inv_attr_"
                + a + "', 'LES', 'LES', 'LES', 0, " + on + ", " + on + ")");
        }
    }

    /** Undoes firstAttributeTracked. */
    protected static void noAttributeTracked() throws MocaException {
        // Removes the same config rows and clears attr_str1, leaving the part and the inventory
        // rows in place.
        sql("delete from les_var_config where var_nam like 'inv_attr_%'", "update prtmst set attr_str1 = null where prtnum = 'SUZP1'");
    }
}
