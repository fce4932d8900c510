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
 * on rows each test inserts (rolled back after each test; ids start with I9O).
 */
public class OrderLineTest extends CommandTestSupport {

    private static final String LINE = "client_id = 'I9OC' and ordnum = 'I9OORD' and ordsln = '0' and wh_id = 'I9OW' ";

    @Before
    public void order() throws MocaException {
        sql("insert into wh (wh_id) values ('I9OW')");
        sql("insert into client (client_id) values ('I9OC')");
        sql("insert into prtmst (prtnum, prt_client_id, wh_id_tmpl) values ('I9OP', 'I9OC', 'I9OW')");
        sql("insert into ord (ordnum, client_id, wh_id, carflg) values ('I9OORD', 'I9OC', 'I9OW', 0)");
    }

    @After
    @Override
    public void tearDown() throws MocaException {
        ctx().rollback();
        CreateOrderLine.resetCreateOrderLineCache();
    }

    private String create(String ordlin) {
        return "create order line where " + LINE + "and ordlin = '" + ordlin + "' and prtnum = 'I9OP' "
            + "and prt_client_id = 'I9OC' and ordqty = 5";
    }

    @Test
    public void createOrderLineWritesTheLineWithItsPickQuantity() throws MocaException {
        ctx().executeCommand(create("1"));
        MocaResults rs = ctx().executeSQL("select * from ord_line where ordnum = 'I9OORD' and ordlin = '1'");
        rs.next();
        assertEquals("I9OP", rs.getString("prtnum"));
        assertEquals(5, rs.getInt("ordqty"));
        // no pick reservation manager: the whole quantity is to be picked
        assertEquals(5, rs.getInt("pckqty"));
        assertEquals(0, rs.getInt("shpqty"));
        assertEquals(2003, errorOf(create("1").replace("I9OORD", "I9ONOORD")).getErrorCode());
        assertEquals(2005, errorOf(create("2").replace(" and ordqty = 5", "")).getErrorCode());
    }

    @Test
    public void resetCreateOrderLineCacheMakesAnInstalledModuleCount() throws MocaException {
        ctx().executeCommand(create("1"));
        // WM installed after the warehouse was read: still the cached configuration
        sql("insert into poldat (polcod, polvar, polval, wh_id_tmpl, srtseq, rtstr1) "
            + "values ('WM', 'INSTALLED', 'INSTALLED', 'I9OW', 0, 'Y')");
        ctx().executeCommand(create("2"));
        ctx().executeCommand("reset create order line cache");
        // with WM, an order without its own carrier needs one on the line
        MocaException e = errorOf(create("3"));
        assertEquals(2005, e.getErrorCode());
    }

    @Test
    public void changeOrderLineRecomputesQuantitiesAndMarksThePartForRps() throws MocaException {
        sql("insert into prtmst (prtnum, prt_client_id, wh_id_tmpl, prc_for_rps_flg) values ('I9OP', 'I9OC', 'I9OW', 0)");
        ctx().executeCommand(create("1"));
        // the new quantity is written and the part is marked to be processed again for RPS
        ctx().executeCommand("change order line where " + LINE + "and ordlin = '1' and ordqty = 7");
        MocaResults rs = run("[select ordqty, pckqty from ord_line where ordnum = 'I9OORD' and ordlin = '1']");
        assertEquals(7, rs.getInt("ordqty"));
        assertEquals(7, rs.getInt("pckqty"));
        assertEquals(1, run("[select prc_for_rps_flg from prtmst where prtnum = 'I9OP']").getInt("prc_for_rps_flg"));
        assertEquals(-1403, errorOf("change order line where " + LINE + "and ordlin = '9' and ordqty = 7").getErrorCode());
    }

    @Test
    public void changeOrderLineShortWithoutAQuantityKeepsTheOrderedQuantity() throws MocaException {
        ctx().executeCommand(create("1"));
        ctx().executeCommand("change order line where " + LINE + "and ordlin = '1' and distro_short = 1");
        assertEquals(5, run("[select ordqty from ord_line where ordnum = 'I9OORD' and ordlin = '1']").getInt("ordqty"));
    }

    @Test
    public void changeOrderLineTakesTheHostStatusOnlyWhenItIsAProgression() throws MocaException {
        ctx().executeCommand(create("1"));
        ctx().executeCommand("change order line where " + LINE + "and ordlin = '1' and host_invsts = 'I9ONOPRG'");
        assertEquals(null, run("[select invsts_prg from ord_line where ordnum = 'I9OORD' and ordlin = '1']")
            .getString("invsts_prg"));
        sql("insert into prgmst (invsts_prg) values ('I9OPRG')");
        ctx().executeCommand("change order line where " + LINE + "and ordlin = '1' and host_invsts = 'I9OPRG'");
        assertEquals("I9OPRG", run("[select invsts_prg from ord_line where ordnum = 'I9OORD' and ordlin = '1']")
            .getString("invsts_prg"));
    }

    @Test
    public void changeOrderLineValidatesItsCodesAndKeepsItsDistribution() throws MocaException {
        ctx().executeCommand(create("1"));
        sql("insert into codmst (colnam, codval) values ('ovrcod', 'I9OOV')");
        sql("insert into codmst (colnam, codval) values ('paytrm', 'I9OPP')");
        sql("insert into crncy_mst (crncy_code) values ('I9OEUR')");
        sql("insert into carhdr (carcod) values ('I9OCAR')");
        sql("insert into cardtl (carcod, srvlvl) values ('I9OCAR', 'I9OSRV')");
        String change = "change order line where " + LINE + "and ordlin = '1' and ";
        assertEquals(-1403, errorOf(change + "ovrcod = 'I9ONOOV'").getErrorCode());
        assertEquals(2003, errorOf(change + "crncy_code = 'I9ONOCUR'").getErrorCode());
        ctx().executeCommand(change + "ovrcod = 'I9OOV' and crncy_code = 'I9OEUR' and paytrm = 'I9OPP' and carcod = 'I9OCAR' "
            + "and srvlvl = 'I9OSRV'");
        assertEquals("I9OPP", run("[select paytrm from ord_line where ordnum = 'I9OORD']").getString("paytrm"));
        // a distribution made for the line, changed with it, replaced and removed
        ctx().executeCommand(change + "distro_id = 'I9OD1'");
        ctx().executeCommand(change + "distro_id = 'I9OD1' and ordqty = 8");
        assertEquals(8, run("[select untqty from distro where distro_id = 'I9OD1']").getInt("untqty"));
        ctx().executeCommand(change + "distro_id = 'I9OD2'");
        assertEquals("I9OD2", run("[select distro_id from distro where wh_id = 'I9OW']").getString("distro_id"));
        ctx().executeCommand(change + "distro_id = ''");
        assertEquals(0, run("[select count(*) n from distro where wh_id = 'I9OW']").getInt("n"));
    }

    @Test
    public void createOrderLineTakesTheCustomerRequirementsAndInstructions() throws MocaException {
        sql("insert into poldat (polcod, polvar, polval, wh_id_tmpl, srtseq, rtstr1) "
            + "values ('CUSTOMER-REQUIREMNT-PROCESSING', 'INSTALLED', 'INSTALLED', 'I9OW', 0, 'Y')");
        sql("insert into poldat (polcod, polvar, polval, wh_id_tmpl, srtseq, rtstr1) "
            + "values ('CUSTOMER-REQUIREMENTS', 'MISCELLANEOUS', 'REQUIREMENT-ORDER', 'I9OW', 0, 'stcust')");
        sql("update ord set stcust = 'I9OCST' where ordnum = 'I9OORD'");
        sql("insert into cstprq (cstnum, client_id, prtnum, prt_client_id, untcas, deptno) "
            + "values ('I9OCST', 'I9OC', 'I9OP', 'I9OC', 12, 'I9ODEP')");
        sql("insert into prt_spc_ins (prtnum, prt_client_id, wh_id, oprcod, locale_id, seqnum, ins_txt) "
            + "values ('I9OP', 'I9OC', 'I9OW', 'PCK', '" + ((ServerContext) ctx()).getSystemVariable("locale_id") + "', 1, 'I9OTXT')");
        ctx().executeCommand(create("1"));
        MocaResults rs = run("[select untcas, deptno from ord_line where ordnum = 'I9OORD' and ordlin = '1']");
        assertEquals(12, rs.getInt("untcas"));
        assertEquals("I9ODEP", rs.getString("deptno"));
        assertEquals("I9OTXT", run("[select nottxt from ord_note where ordnum = 'I9OORD' and nottyp = 'PCK']").getString("nottxt"));
    }

    @Test
    public void loadAttributeConfigurationListsChangesAndChecksTheAttributes() throws MocaException {
        ServerContext server = (ServerContext) ctx();
        String locale = server.getSystemVariable("locale_id");
        server.setSystemVariable("locale_id", "I9OLOC");
        try {
            for (int i = 1; i <= 5; i++) {
                String var = "'load_attr" + i + "_flg'";
                sql("insert into les_mls_cat (mls_id, locale_id, mls_text, vartn) values (" + var + ", 'I9OLOC', 'A" + i
                    + "', 'LES')");
                sql("insert into les_mls_cat (mls_id, locale_id, mls_text, vartn) values (" + var + ", 'I9OLOC', 'R" + i
                    + "', 'RF')");
                sql("insert into les_var_config (var_nam, appl_id, frm_id, addon_id, cust_lvl, ena_flg) values (" + var
                    + ", 'LES', 'LES', 'LES', 0, 0)");
            }
            MocaResults rs = ctx().executeCommand("list load attribute configurations where wh_id = 'I9OW'");
            assertEquals(5, rs.getRowCount());
            rs.next();
            assertEquals("A1", rs.getString("mls_text"));
            assertEquals("R1", rs.getString("rf_mls_text"));
            assertEquals(0, rs.getInt("ena_flg"));
            // none enabled
            assertEquals(-1403, errorOf("check load attributes enabled where wh_id = 'I9OW'").getErrorCode());
            String change = "change load attribute configuration where wh_id = 'I9OW' and var_nam = 'load_attr2_flg' "
                + "and mls_text = 'A2' and rf_mls_text = 'B' and ena_flg = 1 and orig_mls_text = 'A2' "
                + "and orig_rf_mls_text = 'R2' and orig_ena_flg = 0";
            // the override label text of the session's locale is required
            assertEquals(-1403, errorOf(change).getErrorCode());
            sql("insert into les_mls_cat (mls_id, locale_id, mls_text) values ('sup_ovrd_orig', 'I9OLOC', 'orig')");
            ctx().executeCommand(change);
            rs = ctx().executeCommand("list load attribute configurations where wh_id = 'I9OW'");
            rs.next();
            rs.next();
            assertEquals("B", rs.getString("rf_mls_text"));
            assertEquals(1, rs.getInt("ena_flg"));
            ctx().executeCommand("check load attributes enabled where wh_id = 'I9OW'");
            assertEquals(0, run("[select ena_flg from les_var_config where var_nam = 'old_load_attr2_cfg' "
                + "and addon_id = 'WH_ID=I9OW']").getInt("ena_flg"));
        }
        finally {
            server.setSystemVariable("locale_id", locale);
        }
    }
}
