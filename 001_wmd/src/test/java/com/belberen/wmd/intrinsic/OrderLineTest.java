/*
 * Checks the order-line commands and the load attribute configuration commands. A shared order is
 * inserted before each test. Command strings are built from LINE and create, and results are read
 * back with SQL. create order line keeps a class-level configuration cache, so tearDown clears it
 * after rolling back. One test relies on that cache lasting across calls until the reset command
 * runs.
 */
package com.belberen.wmd.intrinsic;

import static org.junit.Assert.assertEquals;

import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.server.ServerContext;
import com.belberen.wmd.CommandTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Order line and load attribute configuration commands of intrinsic, run by their command strings
 * on rows each test inserts (rolled back after each test; ids start with NTO).
 */
public class OrderLineTest extends CommandTestSupport {

    /**
     * Where-clause keys of the one line every test works on. The string ends in a space so callers
     * can append "and ..." directly.
     */
    private static final String LINE = "client_id = 'NTOC' and ordnum = 'NTOORD' and ordsln = '0' and wh_id = 'NTOW' ";

    /**
     * Runs before each test and inserts the warehouse, client, part and an order with carflg 0
     * that every created line refers to.
     */
    @Before
    public void order() throws MocaException {
        sql("insert into wh (wh_id) values ('NTOW')");
        sql("insert into client (client_id) values ('NTOC')");
        sql("insert into prtmst (prtnum, prt_client_id, wh_id_tmpl) values ('NTOP', 'NTOC', 'NTOW')");
        sql("insert into ord (ordnum, client_id, wh_id, carflg) values ('NTOORD', 'NTOC', 'NTOW', 0)");
    }

    /**
     * Replaces the inherited teardown. The rollback undoes the rows, but the create order line
     * cache is held by the class, not the database. Without the reset, a configuration read in one
     * test would carry into the next.
     */
    @After
    @Override
    public void tearDown() throws MocaException {
        ctx().rollback();
        CreateOrderLine.resetCreateOrderLineCache();
    }

    /**
     * Builds the command for one line of the shared order with part NTOP and quantity 5. The error
     * cases alter it by string replacement.
     */
    private String create(String ordlin) {
        return "create order line where " + LINE + "and ordlin = '" + ordlin + "' and prtnum = 'NTOP' "
            + "and prt_client_id = 'NTOC' and ordqty = 5";
    }

    @Test
    public void createOrderLineWritesTheLineWithItsPickQuantity() throws MocaException {
        ctx().executeCommand(create("1"));
        // Results from executeSQL and executeCommand are advanced with next() before reading,
        // while results from run are read as returned.
        MocaResults rs = ctx().executeSQL("select * from ord_line where ordnum = 'NTOORD' and ordlin = '1'");
        rs.next();
        assertEquals("NTOP", rs.getString("prtnum"));
        assertEquals(5, rs.getInt("ordqty"));
        // no pick reservation manager: the whole quantity is to be picked
        assertEquals(5, rs.getInt("pckqty"));
        assertEquals(0, rs.getInt("shpqty"));
        // Pointing the line at an order that does not exist raises 2003, and dropping ordqty
        // raises 2005.
        assertEquals(2003, errorOf(create("1").replace("NTOORD", "NTONOORD")).getErrorCode());
        assertEquals(2005, errorOf(create("2").replace(" and ordqty = 5", "")).getErrorCode());
    }

    @Test
    public void resetCreateOrderLineCacheMakesAnInstalledModuleCount() throws MocaException {
        ctx().executeCommand(create("1"));
        // WM installed after the warehouse was read: still the cached configuration
        sql("insert into poldat (polcod, polvar, polval, wh_id_tmpl, srtseq, rtstr1) "
            + "values ('WM', 'INSTALLED', 'INSTALLED', 'NTOW', 0, 'Y')");
        ctx().executeCommand(create("2"));
        ctx().executeCommand("reset create order line cache");
        // with WM, an order without its own carrier needs one on the line
        MocaException e = errorOf(create("3"));
        assertEquals(2005, e.getErrorCode());
    }

    @Test
    public void changeOrderLineRecomputesQuantitiesAndMarksThePartForRps() throws MocaException {
        // Sets prc_for_rps_flg to 0 so that the later 1 can only come from the change.
        sql("insert into prtmst (prtnum, prt_client_id, wh_id_tmpl, prc_for_rps_flg) values ('NTOP', 'NTOC', 'NTOW', 0)");
        ctx().executeCommand(create("1"));
        // the new quantity is written and the part is marked to be processed again for RPS
        ctx().executeCommand("change order line where " + LINE + "and ordlin = '1' and ordqty = 7");
        MocaResults rs = run("[select ordqty, pckqty from ord_line where ordnum = 'NTOORD' and ordlin = '1']");
        assertEquals(7, rs.getInt("ordqty"));
        // pckqty follows ordqty from 5 to 7, as in the create case where the whole quantity is to
        // be picked.
        assertEquals(7, rs.getInt("pckqty"));
        assertEquals(1, run("[select prc_for_rps_flg from prtmst where prtnum = 'NTOP']").getInt("prc_for_rps_flg"));
        assertEquals(-1403, errorOf("change order line where " + LINE + "and ordlin = '9' and ordqty = 7").getErrorCode());
    }

    @Test
    public void changeOrderLineShortWithoutAQuantityKeepsTheOrderedQuantity() throws MocaException {
        ctx().executeCommand(create("1"));
        // distro_short given alone leaves ordqty at the 5 it was created with.
        ctx().executeCommand("change order line where " + LINE + "and ordlin = '1' and distro_short = 1");
        assertEquals(5, run("[select ordqty from ord_line where ordnum = 'NTOORD' and ordlin = '1']").getInt("ordqty"));
    }

    @Test
    public void changeOrderLineTakesTheHostStatusOnlyWhenItIsAProgression() throws MocaException {
        ctx().executeCommand(create("1"));
        // NTONOPRG has no prgmst row, so invsts_prg stays null. Once NTOPRG is in prgmst, the same
        // change stores it.
        ctx().executeCommand("change order line where " + LINE + "and ordlin = '1' and host_invsts = 'NTONOPRG'");
        assertEquals(null, run("[select invsts_prg from ord_line where ordnum = 'NTOORD' and ordlin = '1']")
            .getString("invsts_prg"));
        sql("insert into prgmst (invsts_prg) values ('NTOPRG')");
        ctx().executeCommand("change order line where " + LINE + "and ordlin = '1' and host_invsts = 'NTOPRG'");
        assertEquals("NTOPRG", run("[select invsts_prg from ord_line where ordnum = 'NTOORD' and ordlin = '1']")
            .getString("invsts_prg"));
    }

    @Test
    public void changeOrderLineValidatesItsCodesAndKeepsItsDistribution() throws MocaException {
        ctx().executeCommand(create("1"));
        sql("insert into codmst (colnam, codval) values ('ovrcod', 'NTOOV')");
        sql("insert into codmst (colnam, codval) values ('paytrm', 'NTOPP')");
        sql("insert into crncy_mst (crncy_code) values ('NTOEUR')");
        sql("insert into carhdr (carcod) values ('NTOCAR')");
        sql("insert into cardtl (carcod, srvlvl) values ('NTOCAR', 'NTOSRV')");
        String change = "change order line where " + LINE + "and ordlin = '1' and ";
        // An unknown override code fails with -1403, and an unknown currency fails with 2003.
        assertEquals(-1403, errorOf(change + "ovrcod = 'NTONOOV'").getErrorCode());
        assertEquals(2003, errorOf(change + "crncy_code = 'NTONOCUR'").getErrorCode());
        // All five codes exist in their master tables, so the change succeeds and paytrm is stored
        // on the line.
        ctx().executeCommand(change + "ovrcod = 'NTOOV' and crncy_code = 'NTOEUR' and paytrm = 'NTOPP' and carcod = 'NTOCAR' "
            + "and srvlvl = 'NTOSRV'");
        assertEquals("NTOPP", run("[select paytrm from ord_line where ordnum = 'NTOORD']").getString("paytrm"));
        // a distribution made for the line, changed with it, replaced and removed
        ctx().executeCommand(change + "distro_id = 'NTOD1'");
        ctx().executeCommand(change + "distro_id = 'NTOD1' and ordqty = 8");
        assertEquals(8, run("[select untqty from distro where distro_id = 'NTOD1']").getInt("untqty"));
        // Changing to NTOD2 leaves NTOD2 as the warehouse's distribution row. An empty distro_id
        // then removes it, so the count is 0.
        ctx().executeCommand(change + "distro_id = 'NTOD2'");
        assertEquals("NTOD2", run("[select distro_id from distro where wh_id = 'NTOW']").getString("distro_id"));
        ctx().executeCommand(change + "distro_id = ''");
        assertEquals(0, run("[select count(*) n from distro where wh_id = 'NTOW']").getInt("n"));
    }

    @Test
    public void createOrderLineTakesTheCustomerRequirementsAndInstructions() throws MocaException {
        // Both customer-requirement policies are on for NTOW. The REQUIREMENT-ORDER value stcust
        // names the order column whose value, NTOCST, matches the cstprq row that supplies untcas
        // 12 and deptno NTODEP.
        sql("insert into poldat (polcod, polvar, polval, wh_id_tmpl, srtseq, rtstr1) "
            + "values ('CUSTOMER-REQUIREMNT-PROCESSING', 'INSTALLED', 'INSTALLED', 'NTOW', 0, 'Y')");
        sql("insert into poldat (polcod, polvar, polval, wh_id_tmpl, srtseq, rtstr1) "
            + "values ('CUSTOMER-REQUIREMENTS', 'MISCELLANEOUS', 'REQUIREMENT-ORDER', 'NTOW', 0, 'stcust')");
        sql("update ord set stcust = 'NTOCST' where ordnum = 'NTOORD'");
        sql("insert into cstprq (cstnum, client_id, prtnum, prt_client_id, untcas, deptno) "
            + "values ('NTOCST', 'NTOC', 'NTOP', 'NTOC', 12, 'NTODEP')");
        // The instruction row uses the session locale and operation PCK, and the created line
        // copies its text into an ord_note of type PCK.
        sql("insert into prt_spc_ins (prtnum, prt_client_id, wh_id, oprcod, locale_id, seqnum, ins_txt) "
            + "values ('NTOP', 'NTOC', 'NTOW', 'PCK', '" + ((ServerContext) ctx()).getSystemVariable("locale_id") + "', 1, 'NTOTXT')");
        ctx().executeCommand(create("1"));
        MocaResults rs = run("[select untcas, deptno from ord_line where ordnum = 'NTOORD' and ordlin = '1']");
        assertEquals(12, rs.getInt("untcas"));
        assertEquals("NTODEP", rs.getString("deptno"));
        assertEquals("NTOTXT", run("[select nottxt from ord_note where ordnum = 'NTOORD' and nottyp = 'PCK']").getString("nottxt"));
    }

    @Test
    public void loadAttributeConfigurationListsChangesAndChecksTheAttributes() throws MocaException {
        ServerContext server = (ServerContext) ctx();
        String locale = server.getSystemVariable("locale_id");
        // Switches the session locale so that only the NTOLOC labels apply. The finally block
        // restores the old value even when an assertion fails.
        server.setSystemVariable("locale_id", "NTOLOC");
        try {
            // Inserts five attributes, load_attr1_flg to load_attr5_flg. Each gets an LES label
            // An, an RF label Rn and a disabled configuration row.
            for (int i = 1; i <= 5; i++) {
                String var = "'load_attr" + i + "_flg'";
                sql("insert into les_mls_cat (mls_id, locale_id, mls_text, vartn) values (" + var + ", 'NTOLOC', 'A" + i
                    + "', 'LES')");
                sql("insert into les_mls_cat (mls_id, locale_id, mls_text, vartn) values (" + var + ", 'NTOLOC', 'R" + i
                    + "', 'RF')");
                sql("insert into les_var_config (var_nam, appl_id, frm_id, addon_id, cust_lvl, ena_flg) values (" + var
                    + ", 'LES', 'LES', 'LES', 0, 0)");
            }
            MocaResults rs = ctx().executeCommand("list load attribute configurations where wh_id = 'NTOW'");
            assertEquals(5, rs.getRowCount());
            rs.next();
            // The first row carries both labels: A1 as mls_text and R1 as rf_mls_text.
            assertEquals("A1", rs.getString("mls_text"));
            assertEquals("R1", rs.getString("rf_mls_text"));
            assertEquals(0, rs.getInt("ena_flg"));
            // none enabled
            assertEquals(-1403, errorOf("check load attributes enabled where wh_id = 'NTOW'").getErrorCode());
            // The orig_ values match what the list showed for load_attr2_flg. The new values
            // change the RF label to B and enable the attribute.
            String change = "change load attribute configuration where wh_id = 'NTOW' and var_nam = 'load_attr2_flg' "
                + "and mls_text = 'A2' and rf_mls_text = 'B' and ena_flg = 1 and orig_mls_text = 'A2' "
                + "and orig_rf_mls_text = 'R2' and orig_ena_flg = 0";
            // the override label text of the session's locale is required
            assertEquals(-1403, errorOf(change).getErrorCode());
            // Adding the sup_ovrd_orig label in NTOLOC is what lets the same change succeed.
            sql("insert into les_mls_cat (mls_id, locale_id, mls_text) values ('sup_ovrd_orig', 'NTOLOC', 'orig')");
            ctx().executeCommand(change);
            rs = ctx().executeCommand("list load attribute configurations where wh_id = 'NTOW'");
            rs.next();
            // The second next() reaches the row for load_attr2_flg, which now has RF label B and
            // is enabled.
            rs.next();
            assertEquals("B", rs.getString("rf_mls_text"));
            assertEquals(1, rs.getInt("ena_flg"));
            // With one attribute enabled, the check no longer raises -1403.
            ctx().executeCommand("check load attributes enabled where wh_id = 'NTOW'");
            // The change leaves an old_load_attr2_cfg row, tied to the warehouse through addon_id,
            // holding ena_flg 0, the value before the change.
            assertEquals(0, run("[select ena_flg from les_var_config where var_nam = 'old_load_attr2_cfg' "
                + "and addon_id = 'WH_ID=NTOW']").getInt("ena_flg"));
        }
        finally {
            server.setSystemVariable("locale_id", locale);
        }
    }
}
