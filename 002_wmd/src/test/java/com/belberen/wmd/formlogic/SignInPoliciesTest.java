/*
 * Checks that the load attribute flags a warehouse enables in les_var_config reach the
 * change-load-attributes screen reached from the menu after sign-in. The test seeds warehouse SIW,
 * device SIDEV, location SILOC and load SILD1, scripts a whole keyboard session through an
 * RfTerminal, then checks both the printed output and the load row.
 */
package com.belberen.wmd.formlogic;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

import com.belberen.mtf.terminal.RfTerminal;

/** What sign-in reads for the screens after it (INIT_POLICIES): the load attributes a warehouse enables. */
public class SignInPoliciesTest extends ScreenTestBase {

    @Test
    public void signInShowsTheEnabledLoadAttributesOnChangeLoadAttributes() throws Exception {
        // Every row is deleted before it is inserted so reruns start clean; the load starts with
        // attribute 1 at 0 and attribute 2 at 1, the reverse of the values entered later.
        sql("delete from wh where wh_id = 'SIW'", "delete from rftmst where devcod = 'SIDEV'", "delete from locmst where stoloc = 'SILOC'",
            "delete from invlod where lodnum = 'SILD1'", "delete from vehacc where vehtyp = 'SIVT'", "insert into vehacc (vehtyp) values ('SIVT')",
            "delete from les_var_config where addon_id = 'WH_ID=SIW'",
            "insert into wh (wh_id) values ('SIW')", "insert into rftmst (devcod, wh_id, vehtyp) values ('SIDEV', 'SIW', 'SIVT')",
            "insert into locmst (stoloc, wh_id) values ('SILOC', 'SIW')",
            "insert into invlod (lodnum, stoloc, wh_id, load_attr1_flg, load_attr2_flg) values ('SILD1', 'SILOC', 'SIW', 0, 1)");
        // One config row each for load_attr1_flg to load_attr3_flg: i < 3 gives ena_flg 1 for
        // attributes 1 and 2 and 0 for attribute 3, which is why Lblload_attr3_flg must not
        // appear.
        for (int i = 1; i <= 3; i++) {
            sql("insert into les_var_config (var_nam, appl_id, frm_id, addon_id, cust_lvl, ena_flg) values ('load_attr" + i
                + "_flg', 'LES', 'LES', 'WH_ID=SIW', 0, " + (i < 3 ? 1 : 0) + ")");
        }
        // signed in, the menu's CHANGE_LOAD_ATTRIBUTES: an unknown load, then the load's two enabled attributes set to Y and N
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        RfTerminal t = new RfTerminal(new ByteArrayInputStream("SIUSR\npw\nSILOC\n\n\nCHANGE_LOAD_ATTRIBUTES\nNOLOD\n\nSILD1\nY\nN\n"
            .getBytes(StandardCharsets.UTF_8)), new PrintStream(buf, true));
        // DEVCOD names device SIDEV, whose rftmst row points at warehouse SIW.
        t.getSession().setGlobalVar("DEVCOD", "SIDEV");
        t.start("LOGIN_FORM");
        String out = new String(buf.toByteArray(), StandardCharsets.UTF_8);
        shows(out, "stsNoRecsMatch", "Lblload_attr2_flg: Y", "stsRecModified");
        assertEquals(false, out.contains("Lblload_attr3_flg"));
        // Y and N were entered for attributes 1 and 2, and the row started as 0 and 1, so '1 0'
        // shows that both values were written.
        assertEquals("1 0", first("select load_attr1_flg || ' ' || load_attr2_flg from invlod where lodnum = 'SILD1'"));
    }
}
