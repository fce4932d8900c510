/*
 * Runs the batch, build-to-order, pallet-building and bulk-pick screens through a Term keyed as
 * SACUSR at SACW and verifies screen text, form variables and the resulting pick, inventory, order
 * and audit rows. Each test that needs data inserts pckwrk, inventory, order or shipment rows
 * through sql before keying. The bulk-pick test ties these together: cartons with kit and part
 * picks are batched, one combined pick is taken from a source detail, and the units are then split
 * into each carton.
 */
package com.belberen.wmd.formlogic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Screens BOX_TO_BATCH_DSP, BTO_CON_CUT, BTO_SEQ_AUD, BUILD_PALLET, BULK_PICK_DEP and BULK_PICK_ENT. */
public class ScreensBTest extends ScreensAtoCBase {

    @Test
    public void boxToBatchWithoutBoxesFreesDeviceWorkAndOpensClusterPick() throws Exception {
        // Two picks offered to RDT001 with skip counts 0 and 1 and no carton number, so no carton
        // waits to be batched.
        sql("delete from pckwrk_hdr where wrkref in ('SACW1', 'SACW2')",
            "insert into pckwrk_hdr (wrkref, ackdevcod, skip_cnt, wh_id) values ('SACW1', 'RDT001', 0, '" + WH + "')",
            "insert into pckwrk_hdr (wrkref, ackdevcod, skip_cnt, wh_id) values ('SACW2', 'RDT001', 1, '" + WH + "')");
        Term t = new Term("\n");
        String out = t.open("BOX_TO_BATCH_DSP");
        // no carton waits to be batched: the device's offered picks are freed
        assertEquals(null, first("select ackdevcod from pckwrk_hdr where wrkref = 'SACW1'"));
        assertEquals("RDT001", first("select ackdevcod from pckwrk_hdr where wrkref = 'SACW2'"));
        // global.retstr holds -1 as the form's result.
        assertEquals("-1", t.t.getVariable("global.retstr"));
        shows(out, "[UNDIR_CLUSTER_PICK]", "errNoPicksInBatch");
    }

    @Test
    public void boxToBatchAddsEachListedCartonToDeviceBatch() throws Exception {
        // Three released picks: two in SACBOX1 and one in SACBOX2, none acknowledged yet.
        sql("delete from pckwrk_hdr where wrkref in ('SACX1', 'SACX2', 'SACX3')",
            "insert into pckwrk_hdr (wrkref, wh_id, ctnnum, pcksts, pckqty, appqty) values ('SACX1', '" + WH + "', 'SACBOX1', 'R', 5, 0)",
            "insert into pckwrk_hdr (wrkref, wh_id, ctnnum, pcksts, pckqty, appqty) values ('SACX2', '" + WH + "', 'SACBOX1', 'R', 5, 0)",
            "insert into pckwrk_hdr (wrkref, wh_id, ctnnum, pcksts, pckqty, appqty) values ('SACX3', '" + WH + "', 'SACBOX2', 'R', 3, 0)");
        // The list numbers each carton; afterwards all three picks, two from SACBOX1 and one from
        // SACBOX2, carry RDT001.
        String out = new Term("1\nF3\n\nF3\n").open("BOX_TO_BATCH_DSP");
        shows(out, "1 SACBOX1", "2 SACBOX2");
        assertEquals("3", first("select count(*) from pckwrk_hdr where wrkref in ('SACX1', 'SACX2', 'SACX3') and ackdevcod = 'RDT001'"));
    }

    @Test
    public void btoConCutRejectsLoadWithoutBtoShipments() throws Exception {
        // No rows are set up for SACL1 here, and the form refuses it as a load.
        Term t = new Term("SACL1\n");
        String out = t.open("BTO_CON_CUT");
        assertTrue(out, out.contains("errInvalidLodnum"));
    }

    @Test
    public void btoConCutCutsContainerFromShipmentAtSlot() throws Exception {
        // Load SACBL on the device carries two details for shipment lines SACSL1 and SACSL2 of
        // orders SACBO1 (slot SACSLA, sequence 1) and SACBO2 (slot SACSLB, sequence 2).
        sql("delete from invlod where lodnum = 'SACBL'", "delete from invsub where lodnum = 'SACBL'",
            "delete from invdtl where subnum = 'SACBS'", "delete from ord where ordnum in ('SACBO1', 'SACBO2')",
            "delete from shipment_line where ship_line_id in ('SACSL1', 'SACSL2')",
            "insert into invlod (lodnum, stoloc, wh_id) values ('SACBL', 'RDT001', '" + WH + "')",
            "insert into invsub (lodnum, subnum) values ('SACBL', 'SACBS')",
            "insert into invdtl (subnum, dtlnum, ship_line_id) values ('SACBS', 'SACBD1', 'SACSL1')",
            "insert into invdtl (subnum, dtlnum, ship_line_id) values ('SACBS', 'SACBD2', 'SACSL2')",
            "insert into shipment_line (ship_id, ship_line_id, ordnum, client_id, wh_id) values ('SACSH', 'SACSL1', 'SACBO1', '----', '" + WH + "')",
            "insert into shipment_line (ship_id, ship_line_id, ordnum, client_id, wh_id) values ('SACSH', 'SACSL2', 'SACBO2', '----', '" + WH + "')",
            "insert into ord (ordnum, client_id, wh_id, slot, bto_seqnum) values ('SACBO1', '----', '" + WH + "', 'SACSLA', 1)",
            "insert into ord (ordnum, client_id, wh_id, slot, bto_seqnum) values ('SACBO2', '----', '" + WH + "', 'SACSLB', 2)");
        Term t = new Term("SACBL\nSACSLX\n\nSACSLB\nY\n\n");
        String out = t.open("BTO_CON_CUT");
        // the first shipment's slot shows; a slot of no shipment of the load is refused
        shows(out, "SACSLA", "stsCutSuccessfully");
        // Cutting at SACSLB removes shipment line SACSL2 and unlinks detail SACBD2, while SACSL1
        // and SACBD1 stay as they were.
        assertEquals("1", first("select count(*) from shipment_line where ship_line_id in ('SACSL1', 'SACSL2')"));
        assertEquals(null, first("select ship_line_id from invdtl where dtlnum = 'SACBD2'"));
        assertEquals("SACSL1", first("select ship_line_id from invdtl where dtlnum = 'SACBD1'"));
    }

    @Test
    public void btoSeqAudAuditsSequenceOfEachSlotOfLoad() throws Exception {
        // Same shape as the cut test: load SACBL2 at SACSTG with slots SACSLC (sequence 1) and
        // SACSLD (sequence 2); old btoaud rows are removed first.
        sql("delete from invlod where lodnum = 'SACBL2'", "delete from invsub where lodnum = 'SACBL2'",
            "delete from invdtl where subnum = 'SACBS2'", "delete from ord where ordnum in ('SACBO3', 'SACBO4')",
            "delete from shipment_line where ship_line_id in ('SACSL3', 'SACSL4')", "delete from btoaud where lodnum = 'SACBL2'",
            "delete from btoaud_dtl where lodnum = 'SACBL2'",
            "insert into invlod (lodnum, stoloc, wh_id) values ('SACBL2', 'SACSTG', '" + WH + "')",
            "insert into invsub (lodnum, subnum) values ('SACBL2', 'SACBS2')",
            "insert into invdtl (subnum, dtlnum, ship_line_id) values ('SACBS2', 'SACBD3', 'SACSL3')",
            "insert into invdtl (subnum, dtlnum, ship_line_id) values ('SACBS2', 'SACBD4', 'SACSL4')",
            "insert into shipment_line (ship_id, ship_line_id, ordnum, client_id, wh_id) values ('SACSH2', 'SACSL3', 'SACBO3', '----', '" + WH + "')",
            "insert into shipment_line (ship_id, ship_line_id, ordnum, client_id, wh_id) values ('SACSH2', 'SACSL4', 'SACBO4', '----', '" + WH + "')",
            "insert into ord (ordnum, client_id, wh_id, slot, bto_seqnum) values ('SACBO3', '----', '" + WH + "', 'SACSLC', 1)",
            "insert into ord (ordnum, client_id, wh_id, slot, bto_seqnum) values ('SACBO4', '----', '" + WH + "', 'SACSLD', 2)");
        // each slot's sequence is scanned (a wrong one first at the second slot), then F6 completes the audit
        String out = new Term("SACBL2\nSACSLC\n1\nSACSLD\n9\n\n2\nF6\n\n").open("BTO_SEQ_AUD");
        // Trace: SACSLC with 1 passes, SACSLD with 9 fails and is kept with scanned 9, the retry
        // with 2 passes, giving two passes and one failure under status BTOAUDCMP.
        shows(out, "errInvalidBtoSeqnum", "stsAuditCompleted");
        assertEquals("BTOAUDCMP", first("select btoaud_sts from btoaud where lodnum = 'SACBL2' and btoaud_typ = 'BTOSEQAUD'"));
        assertEquals("2", first("select count(*) from btoaud_dtl where lodnum = 'SACBL2' and btoaud_dtl_sts = 'BTODTLPASS'"));
        assertEquals("9", first("select scanned_btoseqnum from btoaud_dtl where lodnum = 'SACBL2' and btoaud_dtl_sts = 'BTODTLFAIL'"));
    }

    @Test
    public void btoSeqAudRejectsOtherLoadInDirectedMode() throws Exception {
        // In directed mode the load is preset as SACL1, so keying SACL2 is refused.
        String out = new Term("SACL2\n").var("global.directed_mode", "Y").var("BTO_SEQ_AUD.lodnum", "SACL1")
                .open("BTO_SEQ_AUD");
        assertTrue(out, out.contains("errInvalidLodnum"));
    }

    @Test
    public void buildPalletSameLoadGoesToDeposit() throws Exception {
        // Keying the preset load's own number sends it as it stands to DEPOSIT_A with
        // aut_dep_next_lod_flg 1.
        Term t = new Term("SACL1\n").var("BUILD_PALLET.lodnum", "SACL1");
        String out = t.open("BUILD_PALLET");
        assertEquals("SACL1", t.t.getVariable("DEPOSIT_A.lodnum"));
        assertEquals("1", t.t.getVariable("DEPOSIT_A.aut_dep_next_lod_flg"));
        assertTrue(out, out.contains("[DEPOSIT_A]"));
    }

    @Test
    public void buildPalletRelabelsLoadToNewNumber() throws Exception {
        sql("delete from invlod where lodnum in ('SACPL1', 'SACPL9')", "delete from invsub where subnum in ('SACPS1', 'SACPS2')",
            "insert into invlod (lodnum, stoloc, wh_id) values ('SACPL1', 'RDT001', '" + WH + "')",
            "insert into invsub (lodnum, subnum) values ('SACPL1', 'SACPS1')",
            "insert into invsub (lodnum, subnum) values ('SACPL1', 'SACPS2')");
        // SACPL1 on RDT001 holds subloads SACPS1 and SACPS2; SACPL9 is keyed as the new number
        // with lodmin 1 and lodmax 20 preset.
        Term t = new Term("SACPL9\n").var("BUILD_PALLET.lodnum", "SACPL1")
                .var("INIT_POLICIES.lodmax", "20").var("INIT_POLICIES.lodmin", "1");
        t.open("BUILD_PALLET");
        // Both subloads move to SACPL9, SACPL1 no longer exists, and DEPOSIT_A carries the new
        // number.
        assertEquals("2", first("select count(*) from invsub where lodnum = 'SACPL9'"));
        assertEquals(null, first("select lodnum from invlod where lodnum = 'SACPL1'"));
        assertEquals("SACPL9", t.t.getVariable("DEPOSIT_A.lodnum"));
    }

    @Test
    public void buildPalletRefusesSubloadNumberAsNewLoad() throws Exception {
        // SACPS1 is a subload of SACPL1; keying it as the new load number fails with error 10729
        // and leaves the subload where it was.
        sql("delete from invsub where subnum = 'SACPS1'", "insert into invsub (lodnum, subnum) values ('SACPL1', 'SACPS1')");
        String out = new Term("SACPS1\n").var("BUILD_PALLET.lodnum", "SACPL1").open("BUILD_PALLET");
        assertTrue(out, out.contains("ERROR 10729"));
        assertEquals("SACPL1", first("select lodnum from invsub where subnum = 'SACPS1'"));
    }

    @Test
    public void bulkPickPicksDeviceBatchOfPartAtOnceAndPutsItIntoEachCarton() throws Exception {
        // Part SACP7 with footprint SACF at 1 unit per EA has 30 units in detail SACBD on load
        // SACBL at source SACSRC7.
        sql("delete from pckwrk_hdr where wrkref like 'SACB_K_'", "delete from pckwrk_dtl where wrkref like 'SACBKK_'",
            "delete from invlod where lodnum = 'SACBL' or stoloc = 'RDT001'", "delete from invsub where subnum = 'SACBS' or subnum like 'SACBC_'",
            "delete from invdtl where dtlnum = 'SACBD' or subnum like 'SACBC_'", "delete from prtmst where prtnum = 'SACP7'",
            "delete from prtftp_dtl where prtnum = 'SACP7'", "delete from locmst where stoloc = 'SACSRC7'",
            "insert into locmst (stoloc, wh_id, arecod) values ('SACSRC7', '" + WH + "', 'SACAR')",
            "insert into prtmst (prtnum, prt_client_id, wh_id_tmpl, lodlvl, stkuom) values ('SACP7', '----', '" + WH + "', 'D', 'EA')",
            "insert into prtftp_dtl (prtnum, prt_client_id, wh_id, ftpcod, uomcod, untqty) values ('SACP7', '----', '" + WH + "', 'SACF', 'EA', 1)",
            "insert into invlod (lodnum, stoloc, wh_id) values ('SACBL', 'SACSRC7', '" + WH + "')",
            "insert into invsub (lodnum, subnum) values ('SACBL', 'SACBS')",
            "insert into invdtl (dtlnum, subnum, prtnum, prt_client_id, untqty, invsts) values ('SACBD', 'SACBS', 'SACP7', '----', 30, 'A')");
        // three cartons, each a kit pick (K) and a pick (P) of the part from one source: 2, 3 and 1 units
        for (int i = 1; i <= 3; i++) {
            // Pick quantity per carton: i = 1 gives 2, i = 2 gives 3, and i = 3 gives 1.
            sql("insert into pckwrk_hdr (wrkref, wrktyp, prtnum, pcksts, appqty, pckqty, wh_id) values ('SACBKK" + i + "', 'K', 'KITPART', 'R', 0, 1, '" + WH + "')",
                "insert into pckwrk_dtl (wrkref, wrkref_dtl, subnum) values ('SACBKK" + i + "', 'SACBKD" + i + "', 'SACBC" + i + "')",
                "insert into pckwrk_hdr (wrkref, wrktyp, prtnum, prt_client_id, pcksts, appqty, pckqty, ctnnum, srcloc, ftpcod, wh_id) values ('SACBWK" + i
                    + "', 'P', 'SACP7', '----', 'R', 0, " + (i == 3 ? 1 : i + 1) + ", 'SACBC" + i + "', 'SACSRC7', 'SACF', '" + WH + "')");
        }
        // two cartons batched (the third skipped, F4): one pick of 5 for both, then each carton takes its part (a wrong carton first)
        String out = new Term("\nSACBC1\nSACBC2\nF6\nF4\nSACBD\nSACSRC7\nSACP7\n5\nEA\nSACBC2\n\nSACBC1\nSACBC2\n")
                .var("INIT_POLICIES.inventory_asset_cat_enabled", "0").open("BULK_PICK_ENT");
        // The combined pick shows 5 = 2 + 3 units for the two batched cartons; the deposit refuses
        // a carton with errInvalidInvtid before showing SACBWK2.
        shows(out, "[UNDIR_CLUSTER_PICK]", "dspqty: 5", "[BULK_PICK_DEP]", "errInvalidInvtid", "WrkrefLabel: SACBWK2");
        // Each carton on the device now holds its own quantity: SACBC1 2 and SACBC2 3.
        assertEquals("SACBC1 2 SACBC2 3", first("select listagg(s.subnum || ' ' || d.untqty, ' ') within group (order by s.subnum)"
            + " from invlod l, invsub s, invdtl d where l.stoloc = 'RDT001' and s.lodnum = l.lodnum and d.subnum = s.subnum"));
        // Source detail: 30 - 5 = 25 units left.
        assertEquals("25", first("select untqty from invdtl where dtlnum = 'SACBD'"));
        // Applied quantities by wrkref: SACBWK1 2, SACBWK2 3, and the skipped SACBWK3 0.
        assertEquals("2 3 0", first("select listagg(appqty, ' ') within group (order by wrkref) from pckwrk_hdr where wrkref like 'SACBWK_'"));
        // Removes the headers and device loads so later counts of RDT001 inventory start empty.
        sql("delete from pckwrk_hdr where wrkref like 'SACB_K_'", "delete from invlod where stoloc = 'RDT001'");
    }
}
