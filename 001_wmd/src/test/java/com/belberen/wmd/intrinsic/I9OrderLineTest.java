package com.belberen.wmd.intrinsic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
public class I9OrderLineTest extends CommandTestSupport {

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
    public void changeOrderLineRecomputesQuantitiesUpToTheProductHook() throws MocaException {
        ctx().executeCommand(create("1"));
        // the new quantity is worked out, then the product's after-transaction hook (not rebuilt)
        MocaException e = errorOf("change order line where " + LINE + "and ordlin = '1' and ordqty = 7");
        assertEquals(501, e.getErrorCode());
        assertTrue(e.getMessage().contains("execute after transaction for rps"));
        assertEquals(-1403, errorOf("change order line where " + LINE + "and ordlin = '9' and ordqty = 7").getErrorCode());
    }

    @Test
    public void loadAttributeConfigurationReadsTheProductCatalog() throws MocaException {
        // texts and flags come from the product's catalog commands, which are not rebuilt
        assertTrue(errorOf("list load attribute configurations where wh_id = 'I9OW'").getMessage()
            .contains("get les mls catalog"));
        assertTrue(errorOf("check load attributes enabled where wh_id = 'I9OW'").getMessage()
            .contains("get les variable"));
        String change = "change load attribute configuration where wh_id = 'I9OW' and var_nam = 'load_attr2_flg' "
            + "and mls_text = 'A' and rf_mls_text = 'B' and ena_flg = 1 and orig_mls_text = 'A' "
            + "and orig_rf_mls_text = 'B' and orig_ena_flg = 0";
        // the override label text of the session's locale is required
        ServerContext server = (ServerContext) ctx();
        server.setSystemVariable("locale_id", "I9OLOC");
        try {
            assertEquals(-1403, errorOf(change).getErrorCode());
            sql("insert into les_mls_cat (mls_id, locale_id, mls_text) values ('sup_ovrd_orig', 'I9OLOC', 'orig')");
            // only the enabled flag changed: the variable configuration is written by the product
            assertEquals(501, errorOf(change).getErrorCode());
        }
        finally {
            server.setSystemVariable("locale_id", null);
        }
    }
}
