/*
 * Runs the receiving commands against a small truck, invoice and load built by the insert helpers.
 * It then checks receive lines (rcvlin), purchase-order master lines (rimlin), details and event
 * log rows. The field wh chooses the warehouse that whSql and identifyLoad use.
 * insertOverReceiptCase sets wh before it inserts, so each over-receipt test works in its own
 * warehouse under its own PRODUCT-OVERRECEIPT policy. The usual order is insertInvoice,
 * insertLoad, identifyLoad, then the command under test, because receive and reverse work on
 * details that are already on a line.
 */
package com.belberen.wmd.receiving;

import static org.junit.Assert.assertEquals;

import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.wmd.CommandTestSupport;

import org.junit.Test;

/**
 * The receiving commands (default asset details, matching receive lines, identify, reverse
 * identify, receive, optimal dock doors) run by their command strings.
 */
public class ReceivingTest extends CommandTestSupport {

    /**
     * The common part of the default-asset lookup. Tests append ftpcod and lodnum, or change the
     * warehouse or part by string replace.
     */
    private static final String DEFAULTS = "get default asset details for receive identify where supnum = 'LMRSUP'"
            + " and client_id = '----' and prtnum = 'LMRP' and prt_client_id = '----' and trknum = 'LMRTRK'"
            + " and wh_id = 'LMRW'";

    @Test
    public void defaultAssetComesFromTheSupplierPartThenTheSupplier() throws MocaException {
        // The supplier-part row sets asset LMRBOX and only load_attr1_cfg, while the supmst row
        // holds the supplier's values for attributes 1 to 3.
        sql("insert into sup_prtftp (supnum, client_id, prtnum, prt_client_id, ftpcod, asset_typ, load_attr1_cfg)"
                + " values ('LMRSUP', '----', 'LMRP', '----', 'F1', 'LMRBOX', '1')");
        sql("insert into supmst (supnum, client_id, asset_typ, load_attr1_cfg, load_attr2_cfg, load_attr3_cfg)"
                + " values ('LMRSUP', '----', 'LMRCART', '0', '2', '1')");
        MocaResults rs = ctx().executeCommand(DEFAULTS + " and ftpcod = 'F1' and lodnum = 'LMRNEW'");
        rs.next();
        assertEquals("LMRBOX", rs.getString("asset_typ"));
        // The supplier part's 1 is used ahead of the supplier's 0.
        assertEquals(1, rs.getInt("load_attr1_cfg"));
        // not set for the supplier's part: the supplier's, then 0
        assertEquals(2, rs.getInt("load_attr2_cfg"));
        assertEquals(1, rs.getInt("load_attr3_cfg"));
        // load_attr5_cfg is set in neither table, so it comes back as 0.
        assertEquals(0, rs.getInt("load_attr5_cfg"));
    }

    @Test
    public void advanceShippedLoadKeepsItsOwnAssetAndArgumentsAreRequired() throws MocaException {
        // An existing load whose detail has asnflg 1 carries its own asset LMRPAL and its own
        // attribute flags.
        sql("insert into invlod (lodnum, stoloc, wh_id, asset_typ, load_attr1_flg, load_attr2_flg)"
                + " values ('LMRASN', 'LMRTRK', 'LMRW', 'LMRPAL', 1, 0)");
        sql("insert into invsub (subnum, lodnum) values ('LMRS1', 'LMRASN')");
        sql("insert into invdtl (dtlnum, subnum, asnflg) values ('LMRD1', 'LMRS1', 1)");
        MocaResults rs = ctx().executeCommand(DEFAULTS + " and ftpcod = 'F1' and lodnum = 'LMRASN'");
        rs.next();
        assertEquals("LMRPAL", rs.getString("asset_typ"));
        // The load's load_attr1_flg of 1 comes back as load_attr1_cfg 1.
        assertEquals(1, rs.getInt("load_attr1_cfg"));
        // Without ftpcod the command fails with 2005.
        assertEquals(2005, errorOf(DEFAULTS + " and lodnum = 'LMRASN'").getErrorCode());
    }

    @Test
    public void defaultAssetIsTheLastReceivedLoadsWhenThePolicySaysSo() throws MocaException {
        // DEFAULT-LAST-ASSET-CONFIG is switched on for warehouse LMRLW only, and cmd switches to
        // that warehouse below.
        sql("insert into poldat (polcod, polvar, polval, wh_id_tmpl, srtseq, rtnum1)"
                + " values ('IDENTIFY', 'MISCELLANEOUS', 'DEFAULT-LAST-ASSET-CONFIG', 'LMRLW', 0, 1)");
        sql("insert into supmst (supnum, client_id, asset_typ) values ('LMRSUP', '----', 'LMRCART')");
        sql("insert into rcvlin (rcvkey, trknum, client_id, supnum, wh_id) values ('LMRRK0', 'LMRT0', '----', 'LMRSUP', 'LMRLW')");
        // This loop creates two received loads of part LMRP. Load 1, with LMRCHEP, was received
        // one day ago (sysdate - 1), and load 2, with LMRIPPC, two days ago. l[0] also becomes the
        // load's load_attr1_flg.
        for (String[] l : new String[][] {{"1", "LMRCHEP", "1"}, {"2", "LMRIPPC", "2"}}) {
            sql("insert into invlod (lodnum, wh_id, asset_typ, load_attr1_flg) values ('LMRLR" + l[0] + "', 'LMRLW', '"
                    + l[1] + "', " + l[0] + ")");
            sql("insert into invsub (subnum, lodnum) values ('LMRSR" + l[0] + "', 'LMRLR" + l[0] + "')");
            sql("insert into invdtl (dtlnum, subnum, prtnum, prt_client_id, ftpcod, rcvkey, rcvdte) values ('LMRDR" + l[0]
                    + "', 'LMRSR" + l[0] + "', 'LMRP', '----', 'F1', 'LMRRK0', sysdate - " + l[2] + ")");
        }
        String cmd = DEFAULTS.replace("'LMRW'", "'LMRLW'") + " and ftpcod = 'F1'";
        MocaResults rs = run(cmd);
        // LMRLR1 is the most recent receipt, so its asset and its flag of 1 are returned.
        assertEquals("LMRCHEP 1", rs.getString("asset_typ") + " " + rs.getInt("load_attr1_cfg"));
        // a part never received: the supplier's
        assertEquals("LMRCART", run(cmd.replace("'LMRP'", "'LMRNEW'")).getString("asset_typ"));
    }

    /** The warehouse the invoice and the load go in. */
    private String wh = "LMRW";

    private void whSql(String s) throws MocaException {
        sql(s.replace("'LMRW'", "'" + wh + "'"));
    }

    /** Truck LMRTRK, invoice LMRINV of supplier LMRSUP: lines 1 and 2 in status A, line 3 in status B. */
    private void insertInvoice() throws MocaException {
        sql("insert into supmst (supnum, client_id, trk_cnsg_cod) values ('LMRSUP', '----', 'N')");
        whSql("insert into rcvinv (trknum, client_id, supnum, invnum, wh_id, invtyp)"
                + " values ('LMRTRK', '----', 'LMRSUP', 'LMRINV', 'LMRW', 'P')");
        // After the keys and part, each row gives in order: status, expected, identified,
        // identified catch and received quantities, then blind_flg.
        String lin = "insert into rcvlin (rcvkey, trknum, client_id, supnum, invnum, invlin, invsln, seqnum, wh_id,"
                + " prtnum, prt_client_id, rcvsts, expqty, idnqty, idn_catch_qty, rcvqty, blind_flg)"
                + " values (";
        whSql(lin + "'LMRRK1', 'LMRTRK', '----', 'LMRSUP', 'LMRINV', '1', '0', '0', 'LMRW', 'LMRP', '----', 'A', 10, 10, 0, 0, 0)");
        whSql(lin + "'LMRRK2', 'LMRTRK', '----', 'LMRSUP', 'LMRINV', '2', '0', '0', 'LMRW', 'LMRP', '----', 'A', 20, 6, 0, 0, 0)");
        whSql(lin + "'LMRRK3', 'LMRTRK', '----', 'LMRSUP', 'LMRINV', '3', '0', '0', 'LMRW', 'LMRP', '----', 'B', 20, 0, 0, 0, 0)");
    }

    /** Load LMRLOD1 on the truck's receiving location, not identified yet: details LMRD1 (4 units) and LMRD2 (6). */
    private void insertLoad() throws MocaException {
        // Area LMRRDA holds location LMRTRK, which rcvtrk names as the receiving location of
        // trailer LMRT.
        whSql("insert into aremst (arecod, wh_id, expflg, wip_expflg) values ('LMRRDA', 'LMRW', 1, 0)");
        whSql("insert into locmst (stoloc, wh_id, arecod) values ('LMRTRK', 'LMRW', 'LMRRDA')");
        whSql("insert into rcvtrk (trknum, wh_id, trlr_id, rec_loc) values ('LMRTRK', 'LMRW', 'LMRT', 'LMRTRK')");
        whSql("insert into invlod (lodnum, stoloc, wh_id) values ('LMRLOD1', 'LMRTRK', 'LMRW')");
        whSql("insert into invsub (subnum, lodnum) values ('LMRS1', 'LMRLOD1')");
        String dtl = "insert into invdtl (dtlnum, subnum, prtnum, prt_client_id, invsts, untqty, catch_qty) values (";
        whSql(dtl + "'LMRD1', 'LMRS1', 'LMRP', '----', 'A', 4, 0)");
        whSql(dtl + "'LMRD2', 'LMRS1', 'LMRP', '----', 'A', 6, 0)");
    }

    /**
     * wh_id is left out here so each caller can add its own warehouse.
     */
    private static final String IDENTIFY = "identify inventory against receive line where srcloc = 'PERM-CRE-LOC'"
            + " and dstloc = 'LMRTRK' and lodnum = 'LMRLOD1' and client_id = '----' and supnum = 'LMRSUP' and invnum = 'LMRINV'";

    /** The load identified: line 1 is full, so both details go on line 2 (16 of 20 then). */
    private void identifyLoad() throws MocaException {
        // This uses the wh field, so it follows whatever warehouse the test has set up.
        ctx().executeCommand(IDENTIFY + " and wh_id = '" + wh + "'");
    }

    @Test
    public void matchingLinesAreTheLinesOfThePartInTheDetailsStatus() throws MocaException {
        insertInvoice();
        insertLoad();
        MocaResults rs = ctx().executeCommand("get matching receive lines where wh_id = 'LMRW' and dtlnum = 'LMRD1'"
                + " and trknum = 'LMRTRK' and exec_mode = 'EXACT' and timing = 'RCV'");
        assertEquals(2, rs.getRowCount());
        rs.next();
        assertEquals("LMRRK1", rs.getString("rcvkey"));
        rs.next();
        assertEquals("LMRRK2", rs.getString("rcvkey"));
    }

    @Test
    public void matchingLineRules() throws MocaException {
        insertInvoice();
        insertLoad();
        String cmd = "get matching receive lines where wh_id = 'LMRW' and trknum = 'LMRTRK' and ";
        // An exec_mode other than EXACT, or a timing other than RCV, fails with 2004. Leaving out
        // timing fails with 2005, and an unknown detail gives -1403.
        assertEquals(2004, errorOf(cmd + "dtlnum = 'LMRD1' and exec_mode = 'ALL' and timing = 'RCV'").getErrorCode());
        assertEquals(2004, errorOf(cmd + "dtlnum = 'LMRD1' and exec_mode = 'EXACT' and timing = 'LATER'").getErrorCode());
        assertEquals(2005, errorOf(cmd + "dtlnum = 'LMRD1' and exec_mode = 'EXACT'").getErrorCode());
        assertEquals(-1403, errorOf(cmd + "dtlnum = 'LMRNONE' and exec_mode = 'EXACT' and timing = 'RCV'").getErrorCode());
        // no line in the detail's status
        sql("update invdtl set invsts = 'C' where dtlnum = 'LMRD1'");
        assertEquals(-1403, errorOf(cmd + "dtlnum = 'LMRD1' and exec_mode = 'EXACT' and timing = 'RCV'").getErrorCode());
    }

    @Test
    public void reversingTakesTheLoadsQuantityOffItsLines() throws MocaException {
        insertInvoice();
        insertLoad();
        // the purchase order's line 2 had 6 identified; LMRD1's lot is on no line: a new sequence of line 2 takes it
        sql("update rcvinv set po_num = 'LMRPO' where invnum = 'LMRINV'");
        sql("insert into rimlin (supnum, client_id, invnum, invlin, invsln, wh_id, idnqty, idn_catch_qty)"
                + " values ('LMRSUP', '----', 'LMRPO', '2', '0', 'LMRW', 6, 0)");
        sql("update invdtl set lotnum = 'LMRLOT' where dtlnum = 'LMRD1'");
        identifyLoad();
        assertEquals("2 1 LMRLOT", first("select invlin || ' ' || seqnum || ' ' || lotnum l from rcvlin"
                + " where rcvkey = (select rcvkey from invdtl where dtlnum = 'LMRD1')", "l"));
        // The master line rose by the load's 10: 6 + 4 + 6 = 16.
        assertEquals(16, query("select idnqty from rimlin where invnum = 'LMRPO'").getInt("idnqty"));
        MocaResults rs = ctx().executeCommand("reverse identified inventory where srcloc = 'LMRTRK'"
                + " and dstloc = 'LMRTRK' and lodnum = 'LMRLOD1' and wh_id = 'LMRW' and client_id = '----'");
        // There is one result row for each of the load's two details.
        assertEquals(2, rs.getRowCount());
        // LMRRK2 is back at the 6 it started with.
        assertEquals(6, query("select idnqty from rcvlin where rcvkey = 'LMRRK2'").getInt("idnqty"));
        // the emptied later sequence is removed
        assertEquals(3, query("select count(*) n from rcvlin where invnum = 'LMRINV'").getInt("n"));
        // The master line loses the load's 10 again: 16 - 10 = 6.
        assertEquals(6, query("select idnqty from rimlin where invnum = 'LMRPO'").getInt("idnqty"));
    }

    @Test
    public void reverseRules() throws MocaException {
        insertInvoice();
        insertLoad();
        identifyLoad();
        String cmd = "reverse identified inventory where srcloc = 'LMRTRK' and dstloc = 'LMRTRK'"
                + " and wh_id = 'LMRW' and client_id = '----' and ";
        // more than was identified on the line
        sql("update rcvlin set idnqty = 2 where rcvkey = 'LMRRK2'");
        assertEquals(2004, errorOf(cmd + "dtlnum = 'LMRD1'").getErrorCode());
        // a closed truck can't be reversed
        sql("update rcvlin set idnqty = 16 where rcvkey = 'LMRRK2'");
        sql("update rcvtrk set rec_loc = null, rcvtrk_stat = 'C' where trknum = 'LMRTRK'");
        sql("insert into trlr (trlr_id, trlr_stat, trlr_cod) values ('LMRT', 'C', 'RCV')");
        assertEquals(10420, errorOf(cmd + "dtlnum = 'LMRD1'").getErrorCode());
        // Giving only the locations and the warehouse fails with 2005.
        assertEquals(2005, errorOf("reverse identified inventory where srcloc = 'LMRTRK' and dstloc = 'LMRTRK'"
                + " and wh_id = 'LMRW'").getErrorCode());
    }

    @Test
    public void identifyPutsTheDetailsOnTheLinesWithRoomLeft() throws MocaException {
        insertInvoice();
        insertLoad();
        String cmd = "identify inventory against receive line where dstloc = 'LMRTRK' and lodnum = 'LMRLOD1'"
                + " and wh_id = 'LMRW' and client_id = '----' and supnum = 'LMRSUP' and invnum = 'LMRINV'";
        // line 1 is fully identified: the 4 and the 6 go on line 2, which had 6 of 20
        MocaResults rs = ctx().executeCommand(cmd + " and srcloc = 'PERM-CRE-LOC'");
        assertEquals(2, rs.getRowCount());
        rs.next();
        assertEquals("2", rs.getString("invlin"));
        assertEquals(16, query("select idnqty from rcvlin where rcvkey = 'LMRRK2'").getInt("idnqty"));
        assertEquals(2, query("select count(*) n from invdtl where rcvkey = 'LMRRK2'").getInt("n"));
        // only the receiving sources identify; anything else is left alone
        assertEquals(0, ctx().executeCommand(cmd + " and srcloc = 'LMRTRK'").getRowCount());
        // Without the load, client, supplier and invoice the command fails with 2005.
        assertEquals(2005, errorOf("identify inventory against receive line where srcloc = 'PERM-CRE-LOC'"
                + " and dstloc = 'LMRTRK' and wh_id = 'LMRW'").getErrorCode());
    }

    @Test
    public void receiveStampsTheDetailsAndTheWarehousePart() throws MocaException {
        insertInvoice();
        insertLoad();
        identifyLoad();
        ctx().executeCommand("receive inventory against receive line where wh_id = 'LMRW'"
                + " and trknum = 'LMRTRK' and dtlnum = 'LMRD1'");
        // Receiving the one 4-unit detail adds 4 to its line's rcvqty.
        assertEquals(4, query("select rcvqty from rcvlin where rcvkey = 'LMRRK2'").getInt("rcvqty"));
        assertEquals(1, query("select count(*) n from invdtl where dtlnum = 'LMRD1' and rcvdte is not null").getInt("n"));
        // The warehouse part row for LMRP gets a last-received date.
        assertEquals(1, query("select count(*) n from prtmst_wh where prtnum = 'LMRP' and lstrcv is not null").getInt("n"));
        // a detail without a receive line key stops the load
        sql("update invdtl set rcvkey = null where dtlnum = 'LMRD2'");
        // Passing lodnum receives the whole load, so LMRD2, which has no rcvkey, makes it fail
        // with 10020.
        assertEquals(10020, errorOf("receive inventory against receive line where wh_id = 'LMRW'"
                + " and trknum = 'LMRTRK' and lodnum = 'LMRLOD1'").getErrorCode());
        // Naming neither a detail nor a load fails with 2005.
        assertEquals(2005, errorOf("receive inventory against receive line where wh_id = 'LMRW'"
                + " and trknum = 'LMRTRK'").getErrorCode());
    }

    /** The invoice and the load in warehouse w, whose over-receipt policy checks at position on the lines of what. */
    private void insertOverReceiptCase(String w, String position, String what) throws MocaException {
        // wh is set before the inserts, so whSql and identifyLoad write to and read from warehouse
        // w.
        wh = w;
        insertInvoice();
        insertLoad();
        // In the policy row, rtstr1 says when to check (position) and rtstr2 which lines to check
        // (what).
        sql("insert into poldat (polcod, polvar, polval, wh_id_tmpl, srtseq, rtstr1, rtstr2) values ('PRODUCT-OVERRECEIPT',"
                + " 'CHECK-POSITION', 'NONE', '" + w + "', 0, '" + position + "', '" + what + "')");
    }

    @Test
    public void identifyingOverTheExpectedQuantityRaisesTheOverReceiptEvent() throws MocaException {
        insertOverReceiptCase("LMROW", "IDENTIFY", "RCVLIN");
        // line 2 has 14 left for the 4 and the 30
        sql("update invdtl set untqty = 30 where dtlnum = 'LMRD2'");
        assertEquals(10070, errorCodeOf(IDENTIFY + " and wh_id = 'LMROW'"));
        // The event name and part are joined into one string from the log row of this test's
        // warehouse.
        assertEquals("WMD-OVRCPT-THRES LMRP", first("select evt_nam || ' ' || prtnum e from ems_evt_log where wh_id = 'LMROW'", "e"));
    }

    @Test
    public void receivingOverTheExpectedQuantityRaisesTheOverReceiptEvent() throws MocaException {
        insertOverReceiptCase("LMRRW", "RECEIVE", "RCVLIN");
        identifyLoad();
        // line 2 now expects 8: the 6 of LMRD2 are received, the 4 of LMRD1 are too many
        sql("update rcvlin set expqty = 8 where rcvkey = 'LMRRK2'");
        String cmd = "receive inventory against receive line where wh_id = 'LMRRW' and trknum = 'LMRTRK' and dtlnum = ";
        ctx().executeCommand(cmd + "'LMRD2'");
        // LMRD1 fails with 10070, and the logged event names the truck and the invoice.
        assertEquals(10070, errorCodeOf(cmd + "'LMRD1'"));
        assertEquals("LMRTRK LMRINV", first("select trknum || ' ' || invnum e from ems_evt_log where wh_id = 'LMRRW'", "e"));
    }

    @Test
    public void identifyChecksTheMasterLineOfThePurchaseOrder() throws MocaException {
        insertOverReceiptCase("LMRMW", "IDENTIFY", "RIMLIN");
        sql("update rcvinv set po_num = 'LMRPO' where wh_id = 'LMRMW'");
        for (String l : new String[] {"'1', '0', 'LMRMW', 10, 10", "'2', '0', 'LMRMW', 8, 6"}) {
            sql("insert into rimlin (supnum, client_id, invnum, invlin, invsln, wh_id, expqty, idnqty, idn_catch_qty)"
                    + " values ('LMRSUP', '----', 'LMRPO', " + l + ", 0)");
        }
        // the master lines have room for 2 of the 4: line 2 itself would take them all
        assertEquals(10070, errorCodeOf(IDENTIFY + " and wh_id = 'LMRMW'"));
        assertEquals("8", first("select idnqty from rimlin where wh_id = 'LMRMW' and invlin = '2'", "idnqty"));
    }

    @Test
    public void anUnexpectedPartIsIdentifiedOnABlindLine() throws MocaException {
        // The over-receipt policy checks nothing here (NONE, NONE); only ALLOW-UNEXPECTED-PART
        // matters.
        insertOverReceiptCase("LMRUW", "NONE", "NONE");
        sql("insert into poldat (polcod, polvar, polval, wh_id_tmpl, srtseq, rtstr1)"
                + " values ('RCVTRKOPR', 'MISCELLANEOUS', 'ALLOW-UNEXPECTED-PART', 'LMRUW', 0, 'Y')");
        // LMRD1 is changed to part LMRQ, which is on no invoice line.
        sql("update invdtl set prtnum = 'LMRQ', lotnum = 'LMRLOT' where dtlnum = 'LMRD1'");
        // Both details are identified, giving two rows.
        assertEquals(2, ctx().executeCommand(IDENTIFY + " and wh_id = 'LMRUW'").getRowCount());
        assertEquals("LMRQ LMRLOT 0 4 1 LMRD1", first("select prtnum || ' ' || lotnum || ' ' || expqty || ' ' || idnqty || ' '"
                + " || blind_flg || ' ' || (select dtlnum from invdtl d where d.rcvkey = l.rcvkey) l from rcvlin l where invlin = '4'", "l"));
    }

    @Test
    public void aDetailWhoseStatusChangedIsReceivedOnTheLineOfItsStatus() throws MocaException {
        insertInvoice();
        insertLoad();
        identifyLoad();
        sql("update invdtl set invsts = 'B' where dtlnum = 'LMRD1'");
        String cmd = "receive inventory against receive line where wh_id = 'LMRW' and trknum = 'LMRTRK' and dtlnum = 'LMRD1'";
        // A plain receive fails with 10472.
        assertEquals(10472, errorCodeOf(cmd));
        ctx().executeCommand(cmd + " and allow_rcv_at_diff_line = 1");
        assertEquals("LMRRK3", first("select rcvkey from invdtl where dtlnum = 'LMRD1'", "rcvkey"));
        assertEquals("4 4 12", first("select l3.idnqty || ' ' || l3.rcvqty || ' ' || l2.idnqty q from rcvlin l3, rcvlin l2"
                + " where l3.rcvkey = 'LMRRK3' and l2.rcvkey = 'LMRRK2'", "q"));
    }

    @Test
    public void dockDoorsOfATrailerWithoutABuildingComeFromTheYard() throws MocaException {
        // A receiving-dock area in building LMRB. No trailer or truck rows are inserted for LMRT.
        sql("insert into aremst (arecod, wh_id, rcv_dck_flg, bldg_id) values ('LMRDCK', 'LMRW', 1, 'LMRB')");
        String loc = "insert into locmst (stoloc, wh_id, arecod, locsts, useflg) values (";
        sql(loc + "'LMRDR1', 'LMRW', 'LMRDCK', 'E', 1)");
        sql(loc + "'LMRDR2', 'LMRW', 'LMRDCK', 'E', 1)");
        // LMRDR3 has locsts F and is left out of the result.
        sql(loc + "'LMRDR3', 'LMRW', 'LMRDCK', 'F', 1)");
        // the trailer's truck isn't at a location of a building: every yard location not full
        MocaResults rs = ctx().executeCommand("list optimal dock doors for receiving where wh_id = 'LMRW'"
                + " and trlr_id = 'LMRT'");
        assertEquals(2, rs.getRowCount());
        rs.next();
        assertEquals("LMRDR1", rs.getString("stoloc"));
        rs.next();
        assertEquals("LMRDR2", rs.getString("stoloc"));
        // Without trlr_id the command fails with 2005.
        assertEquals(2005, errorOf("list optimal dock doors for receiving where wh_id = 'LMRW'").getErrorCode());
    }
}
