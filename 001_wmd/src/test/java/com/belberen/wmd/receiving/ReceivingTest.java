package com.belberen.wmd.receiving;

import static org.junit.Assert.assertEquals;

import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.wmd.CommandTestSupport;

import org.junit.Test;

/**
 * I10: the receiving commands (default asset details, matching receive lines, identify, reverse
 * identify, receive, optimal dock doors) run by their command strings.
 */
public class ReceivingTest extends CommandTestSupport {

    private static final String DEFAULTS = "get default asset details for receive identify where supnum = 'I10SUP'"
            + " and client_id = '----' and prtnum = 'I10P' and prt_client_id = '----' and trknum = 'I10TRK'"
            + " and wh_id = 'I10W'";

    @Test
    public void defaultAssetComesFromTheSupplierPartThenTheSupplier() throws MocaException {
        sql("insert into sup_prtftp (supnum, client_id, prtnum, prt_client_id, ftpcod, asset_typ, load_attr1_cfg)"
                + " values ('I10SUP', '----', 'I10P', '----', 'F1', 'I10BOX', '1')");
        sql("insert into supmst (supnum, client_id, asset_typ, load_attr1_cfg, load_attr2_cfg, load_attr3_cfg)"
                + " values ('I10SUP', '----', 'I10CART', '0', '2', '1')");
        MocaResults rs = ctx().executeCommand(DEFAULTS + " and ftpcod = 'F1' and lodnum = 'I10NEW'");
        rs.next();
        assertEquals("I10BOX", rs.getString("asset_typ"));
        assertEquals(1, rs.getInt("load_attr1_cfg"));
        // not set for the supplier's part: the supplier's, then 0
        assertEquals(2, rs.getInt("load_attr2_cfg"));
        assertEquals(1, rs.getInt("load_attr3_cfg"));
        assertEquals(0, rs.getInt("load_attr5_cfg"));
    }

    @Test
    public void advanceShippedLoadKeepsItsOwnAssetAndArgumentsAreRequired() throws MocaException {
        sql("insert into invlod (lodnum, stoloc, wh_id, asset_typ, load_attr1_flg, load_attr2_flg)"
                + " values ('I10ASN', 'I10TRK', 'I10W', 'I10PAL', 1, 0)");
        sql("insert into invsub (subnum, lodnum) values ('I10S1', 'I10ASN')");
        sql("insert into invdtl (dtlnum, subnum, asnflg) values ('I10D1', 'I10S1', 1)");
        MocaResults rs = ctx().executeCommand(DEFAULTS + " and ftpcod = 'F1' and lodnum = 'I10ASN'");
        rs.next();
        assertEquals("I10PAL", rs.getString("asset_typ"));
        assertEquals(1, rs.getInt("load_attr1_cfg"));
        assertEquals(2005, errorOf(DEFAULTS + " and lodnum = 'I10ASN'").getErrorCode());
    }

    @Test
    public void defaultAssetIsTheLastReceivedLoadsWhenThePolicySaysSo() throws MocaException {
        sql("insert into poldat (polcod, polvar, polval, wh_id_tmpl, srtseq, rtnum1)"
                + " values ('IDENTIFY', 'MISCELLANEOUS', 'DEFAULT-LAST-ASSET-CONFIG', 'I10LW', 0, 1)");
        sql("insert into supmst (supnum, client_id, asset_typ) values ('I10SUP', '----', 'I10CART')");
        sql("insert into rcvlin (rcvkey, trknum, client_id, supnum, wh_id) values ('I10RK0', 'I10T0', '----', 'I10SUP', 'I10LW')");
        for (String[] l : new String[][] {{"1", "I10CHEP", "1"}, {"2", "I10IPPC", "2"}}) {
            sql("insert into invlod (lodnum, wh_id, asset_typ, load_attr1_flg) values ('I10LR" + l[0] + "', 'I10LW', '"
                    + l[1] + "', " + l[0] + ")");
            sql("insert into invsub (subnum, lodnum) values ('I10SR" + l[0] + "', 'I10LR" + l[0] + "')");
            sql("insert into invdtl (dtlnum, subnum, prtnum, prt_client_id, ftpcod, rcvkey, rcvdte) values ('I10DR" + l[0]
                    + "', 'I10SR" + l[0] + "', 'I10P', '----', 'F1', 'I10RK0', sysdate - " + l[2] + ")");
        }
        String cmd = DEFAULTS.replace("'I10W'", "'I10LW'") + " and ftpcod = 'F1'";
        MocaResults rs = run(cmd);
        assertEquals("I10CHEP 1", rs.getString("asset_typ") + " " + rs.getInt("load_attr1_cfg"));
        // a part never received: the supplier's
        assertEquals("I10CART", run(cmd.replace("'I10P'", "'I10NEW'")).getString("asset_typ"));
    }

    /** The warehouse the invoice and the load go in. */
    private String wh = "I10W";

    private void whSql(String s) throws MocaException {
        sql(s.replace("'I10W'", "'" + wh + "'"));
    }

    /** Truck I10TRK, invoice I10INV of supplier I10SUP: lines 1 and 2 in status A, line 3 in status B. */
    private void insertInvoice() throws MocaException {
        sql("insert into supmst (supnum, client_id, trk_cnsg_cod) values ('I10SUP', '----', 'N')");
        whSql("insert into rcvinv (trknum, client_id, supnum, invnum, wh_id, invtyp)"
                + " values ('I10TRK', '----', 'I10SUP', 'I10INV', 'I10W', 'P')");
        String lin = "insert into rcvlin (rcvkey, trknum, client_id, supnum, invnum, invlin, invsln, seqnum, wh_id,"
                + " prtnum, prt_client_id, rcvsts, expqty, idnqty, idn_catch_qty, rcvqty, blind_flg)"
                + " values (";
        whSql(lin + "'I10RK1', 'I10TRK', '----', 'I10SUP', 'I10INV', '1', '0', '0', 'I10W', 'I10P', '----', 'A', 10, 10, 0, 0, 0)");
        whSql(lin + "'I10RK2', 'I10TRK', '----', 'I10SUP', 'I10INV', '2', '0', '0', 'I10W', 'I10P', '----', 'A', 20, 6, 0, 0, 0)");
        whSql(lin + "'I10RK3', 'I10TRK', '----', 'I10SUP', 'I10INV', '3', '0', '0', 'I10W', 'I10P', '----', 'B', 20, 0, 0, 0, 0)");
    }

    /** Load I10LOD1 on the truck's receiving location, not identified yet: details I10D1 (4 units) and I10D2 (6). */
    private void insertLoad() throws MocaException {
        whSql("insert into aremst (arecod, wh_id, expflg, wip_expflg) values ('I10RDA', 'I10W', 1, 0)");
        whSql("insert into locmst (stoloc, wh_id, arecod) values ('I10TRK', 'I10W', 'I10RDA')");
        whSql("insert into rcvtrk (trknum, wh_id, trlr_id, rec_loc) values ('I10TRK', 'I10W', 'I10T', 'I10TRK')");
        whSql("insert into invlod (lodnum, stoloc, wh_id) values ('I10LOD1', 'I10TRK', 'I10W')");
        whSql("insert into invsub (subnum, lodnum) values ('I10S1', 'I10LOD1')");
        String dtl = "insert into invdtl (dtlnum, subnum, prtnum, prt_client_id, invsts, untqty, catch_qty) values (";
        whSql(dtl + "'I10D1', 'I10S1', 'I10P', '----', 'A', 4, 0)");
        whSql(dtl + "'I10D2', 'I10S1', 'I10P', '----', 'A', 6, 0)");
    }

    private static final String IDENTIFY = "identify inventory against receive line where srcloc = 'PERM-CRE-LOC'"
            + " and dstloc = 'I10TRK' and lodnum = 'I10LOD1' and client_id = '----' and supnum = 'I10SUP' and invnum = 'I10INV'";

    /** The load identified: line 1 is full, so both details go on line 2 (16 of 20 then). */
    private void identifyLoad() throws MocaException {
        ctx().executeCommand(IDENTIFY + " and wh_id = '" + wh + "'");
    }

    @Test
    public void matchingLinesAreTheLinesOfThePartInTheDetailsStatus() throws MocaException {
        insertInvoice();
        insertLoad();
        MocaResults rs = ctx().executeCommand("get matching receive lines where wh_id = 'I10W' and dtlnum = 'I10D1'"
                + " and trknum = 'I10TRK' and exec_mode = 'EXACT' and timing = 'RCV'");
        assertEquals(2, rs.getRowCount());
        rs.next();
        assertEquals("I10RK1", rs.getString("rcvkey"));
        rs.next();
        assertEquals("I10RK2", rs.getString("rcvkey"));
    }

    @Test
    public void matchingLineRules() throws MocaException {
        insertInvoice();
        insertLoad();
        String cmd = "get matching receive lines where wh_id = 'I10W' and trknum = 'I10TRK' and ";
        assertEquals(2004, errorOf(cmd + "dtlnum = 'I10D1' and exec_mode = 'ALL' and timing = 'RCV'").getErrorCode());
        assertEquals(2004, errorOf(cmd + "dtlnum = 'I10D1' and exec_mode = 'EXACT' and timing = 'LATER'").getErrorCode());
        assertEquals(2005, errorOf(cmd + "dtlnum = 'I10D1' and exec_mode = 'EXACT'").getErrorCode());
        assertEquals(-1403, errorOf(cmd + "dtlnum = 'I10NONE' and exec_mode = 'EXACT' and timing = 'RCV'").getErrorCode());
        // no line in the detail's status
        sql("update invdtl set invsts = 'C' where dtlnum = 'I10D1'");
        assertEquals(-1403, errorOf(cmd + "dtlnum = 'I10D1' and exec_mode = 'EXACT' and timing = 'RCV'").getErrorCode());
    }

    @Test
    public void reversingTakesTheLoadsQuantityOffItsLines() throws MocaException {
        insertInvoice();
        insertLoad();
        // the purchase order's line 2 had 6 identified; I10D1's lot is on no line: a new sequence of line 2 takes it
        sql("update rcvinv set po_num = 'I10PO' where invnum = 'I10INV'");
        sql("insert into rimlin (supnum, client_id, invnum, invlin, invsln, wh_id, idnqty, idn_catch_qty)"
                + " values ('I10SUP', '----', 'I10PO', '2', '0', 'I10W', 6, 0)");
        sql("update invdtl set lotnum = 'I10LOT' where dtlnum = 'I10D1'");
        identifyLoad();
        assertEquals("2 1 I10LOT", first("select invlin || ' ' || seqnum || ' ' || lotnum l from rcvlin"
                + " where rcvkey = (select rcvkey from invdtl where dtlnum = 'I10D1')", "l"));
        assertEquals(16, query("select idnqty from rimlin where invnum = 'I10PO'").getInt("idnqty"));
        MocaResults rs = ctx().executeCommand("reverse identified inventory where srcloc = 'I10TRK'"
                + " and dstloc = 'I10TRK' and lodnum = 'I10LOD1' and wh_id = 'I10W' and client_id = '----'");
        assertEquals(2, rs.getRowCount());
        assertEquals(6, query("select idnqty from rcvlin where rcvkey = 'I10RK2'").getInt("idnqty"));
        // the emptied later sequence is removed
        assertEquals(3, query("select count(*) n from rcvlin where invnum = 'I10INV'").getInt("n"));
        assertEquals(6, query("select idnqty from rimlin where invnum = 'I10PO'").getInt("idnqty"));
    }

    @Test
    public void reverseRules() throws MocaException {
        insertInvoice();
        insertLoad();
        identifyLoad();
        String cmd = "reverse identified inventory where srcloc = 'I10TRK' and dstloc = 'I10TRK'"
                + " and wh_id = 'I10W' and client_id = '----' and ";
        // more than was identified on the line
        sql("update rcvlin set idnqty = 2 where rcvkey = 'I10RK2'");
        assertEquals(2004, errorOf(cmd + "dtlnum = 'I10D1'").getErrorCode());
        // a closed truck can't be reversed
        sql("update rcvlin set idnqty = 16 where rcvkey = 'I10RK2'");
        sql("update rcvtrk set rec_loc = null, rcvtrk_stat = 'C' where trknum = 'I10TRK'");
        sql("insert into trlr (trlr_id, trlr_stat, trlr_cod) values ('I10T', 'C', 'RCV')");
        assertEquals(10420, errorOf(cmd + "dtlnum = 'I10D1'").getErrorCode());
        assertEquals(2005, errorOf("reverse identified inventory where srcloc = 'I10TRK' and dstloc = 'I10TRK'"
                + " and wh_id = 'I10W'").getErrorCode());
    }

    @Test
    public void identifyPutsTheDetailsOnTheLinesWithRoomLeft() throws MocaException {
        insertInvoice();
        insertLoad();
        String cmd = "identify inventory against receive line where dstloc = 'I10TRK' and lodnum = 'I10LOD1'"
                + " and wh_id = 'I10W' and client_id = '----' and supnum = 'I10SUP' and invnum = 'I10INV'";
        // line 1 is fully identified: the 4 and the 6 go on line 2, which had 6 of 20
        MocaResults rs = ctx().executeCommand(cmd + " and srcloc = 'PERM-CRE-LOC'");
        assertEquals(2, rs.getRowCount());
        rs.next();
        assertEquals("2", rs.getString("invlin"));
        assertEquals(16, query("select idnqty from rcvlin where rcvkey = 'I10RK2'").getInt("idnqty"));
        assertEquals(2, query("select count(*) n from invdtl where rcvkey = 'I10RK2'").getInt("n"));
        // only the receiving sources identify; anything else is left alone
        assertEquals(0, ctx().executeCommand(cmd + " and srcloc = 'I10TRK'").getRowCount());
        assertEquals(2005, errorOf("identify inventory against receive line where srcloc = 'PERM-CRE-LOC'"
                + " and dstloc = 'I10TRK' and wh_id = 'I10W'").getErrorCode());
    }

    @Test
    public void receiveStampsTheDetailsAndTheWarehousePart() throws MocaException {
        insertInvoice();
        insertLoad();
        identifyLoad();
        ctx().executeCommand("receive inventory against receive line where wh_id = 'I10W'"
                + " and trknum = 'I10TRK' and dtlnum = 'I10D1'");
        assertEquals(4, query("select rcvqty from rcvlin where rcvkey = 'I10RK2'").getInt("rcvqty"));
        assertEquals(1, query("select count(*) n from invdtl where dtlnum = 'I10D1' and rcvdte is not null").getInt("n"));
        assertEquals(1, query("select count(*) n from prtmst_wh where prtnum = 'I10P' and lstrcv is not null").getInt("n"));
        // a detail without a receive line key stops the load
        sql("update invdtl set rcvkey = null where dtlnum = 'I10D2'");
        assertEquals(10020, errorOf("receive inventory against receive line where wh_id = 'I10W'"
                + " and trknum = 'I10TRK' and lodnum = 'I10LOD1'").getErrorCode());
        assertEquals(2005, errorOf("receive inventory against receive line where wh_id = 'I10W'"
                + " and trknum = 'I10TRK'").getErrorCode());
    }

    /** The invoice and the load in warehouse w, whose over-receipt policy checks at position on the lines of what. */
    private void insertOverReceiptCase(String w, String position, String what) throws MocaException {
        wh = w;
        insertInvoice();
        insertLoad();
        sql("insert into poldat (polcod, polvar, polval, wh_id_tmpl, srtseq, rtstr1, rtstr2) values ('PRODUCT-OVERRECEIPT',"
                + " 'CHECK-POSITION', 'NONE', '" + w + "', 0, '" + position + "', '" + what + "')");
    }

    @Test
    public void identifyingOverTheExpectedQuantityRaisesTheOverReceiptEvent() throws MocaException {
        insertOverReceiptCase("I10OW", "IDENTIFY", "RCVLIN");
        // line 2 has 14 left for the 4 and the 30
        sql("update invdtl set untqty = 30 where dtlnum = 'I10D2'");
        assertEquals(10070, errorCodeOf(IDENTIFY + " and wh_id = 'I10OW'"));
        assertEquals("WMD-OVRCPT-THRES I10P", first("select evt_nam || ' ' || prtnum e from ems_evt_log where wh_id = 'I10OW'", "e"));
    }

    @Test
    public void receivingOverTheExpectedQuantityRaisesTheOverReceiptEvent() throws MocaException {
        insertOverReceiptCase("I10RW", "RECEIVE", "RCVLIN");
        identifyLoad();
        // line 2 now expects 8: the 6 of I10D2 are received, the 4 of I10D1 are too many
        sql("update rcvlin set expqty = 8 where rcvkey = 'I10RK2'");
        String cmd = "receive inventory against receive line where wh_id = 'I10RW' and trknum = 'I10TRK' and dtlnum = ";
        ctx().executeCommand(cmd + "'I10D2'");
        assertEquals(10070, errorCodeOf(cmd + "'I10D1'"));
        assertEquals("I10TRK I10INV", first("select trknum || ' ' || invnum e from ems_evt_log where wh_id = 'I10RW'", "e"));
    }

    @Test
    public void identifyChecksTheMasterLineOfThePurchaseOrder() throws MocaException {
        insertOverReceiptCase("I10MW", "IDENTIFY", "RIMLIN");
        sql("update rcvinv set po_num = 'I10PO' where wh_id = 'I10MW'");
        for (String l : new String[] {"'1', '0', 'I10MW', 10, 10", "'2', '0', 'I10MW', 8, 6"}) {
            sql("insert into rimlin (supnum, client_id, invnum, invlin, invsln, wh_id, expqty, idnqty, idn_catch_qty)"
                    + " values ('I10SUP', '----', 'I10PO', " + l + ", 0)");
        }
        // the master lines have room for 2 of the 4: line 2 itself would take them all
        assertEquals(10070, errorCodeOf(IDENTIFY + " and wh_id = 'I10MW'"));
        assertEquals("8", first("select idnqty from rimlin where wh_id = 'I10MW' and invlin = '2'", "idnqty"));
    }

    @Test
    public void anUnexpectedPartIsIdentifiedOnABlindLine() throws MocaException {
        insertOverReceiptCase("I10UW", "NONE", "NONE");
        sql("insert into poldat (polcod, polvar, polval, wh_id_tmpl, srtseq, rtstr1)"
                + " values ('RCVTRKOPR', 'MISCELLANEOUS', 'ALLOW-UNEXPECTED-PART', 'I10UW', 0, 'Y')");
        sql("update invdtl set prtnum = 'I10Q', lotnum = 'I10LOT' where dtlnum = 'I10D1'");
        assertEquals(2, ctx().executeCommand(IDENTIFY + " and wh_id = 'I10UW'").getRowCount());
        assertEquals("I10Q I10LOT 0 4 1 I10D1", first("select prtnum || ' ' || lotnum || ' ' || expqty || ' ' || idnqty || ' '"
                + " || blind_flg || ' ' || (select dtlnum from invdtl d where d.rcvkey = l.rcvkey) l from rcvlin l where invlin = '4'", "l"));
    }

    @Test
    public void aDetailWhoseStatusChangedIsReceivedOnTheLineOfItsStatus() throws MocaException {
        insertInvoice();
        insertLoad();
        identifyLoad();
        sql("update invdtl set invsts = 'B' where dtlnum = 'I10D1'");
        String cmd = "receive inventory against receive line where wh_id = 'I10W' and trknum = 'I10TRK' and dtlnum = 'I10D1'";
        assertEquals(10472, errorCodeOf(cmd));
        ctx().executeCommand(cmd + " and allow_rcv_at_diff_line = 1");
        assertEquals("I10RK3", first("select rcvkey from invdtl where dtlnum = 'I10D1'", "rcvkey"));
        assertEquals("4 4 12", first("select l3.idnqty || ' ' || l3.rcvqty || ' ' || l2.idnqty q from rcvlin l3, rcvlin l2"
                + " where l3.rcvkey = 'I10RK3' and l2.rcvkey = 'I10RK2'", "q"));
    }

    @Test
    public void dockDoorsOfATrailerWithoutABuildingComeFromTheYard() throws MocaException {
        sql("insert into aremst (arecod, wh_id, rcv_dck_flg, bldg_id) values ('I10DCK', 'I10W', 1, 'I10B')");
        String loc = "insert into locmst (stoloc, wh_id, arecod, locsts, useflg) values (";
        sql(loc + "'I10DR1', 'I10W', 'I10DCK', 'E', 1)");
        sql(loc + "'I10DR2', 'I10W', 'I10DCK', 'E', 1)");
        sql(loc + "'I10DR3', 'I10W', 'I10DCK', 'F', 1)");
        // the trailer's truck isn't at a location of a building: every yard location not full
        MocaResults rs = ctx().executeCommand("list optimal dock doors for receiving where wh_id = 'I10W'"
                + " and trlr_id = 'I10T'");
        assertEquals(2, rs.getRowCount());
        rs.next();
        assertEquals("I10DR1", rs.getString("stoloc"));
        rs.next();
        assertEquals("I10DR2", rs.getString("stoloc"));
        assertEquals(2005, errorOf("list optimal dock doors for receiving where wh_id = 'I10W'").getErrorCode());
    }
}
