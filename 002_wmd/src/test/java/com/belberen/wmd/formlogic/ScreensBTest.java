package com.belberen.wmd.formlogic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Screens BOX_TO_BATCH_DSP, BTO_CON_CUT, BTO_SEQ_AUD, BUILD_PALLET, BULK_PICK_DEP and BULK_PICK_ENT. */
public class ScreensBTest extends ScreensAtoCBase {

    @Test
    public void boxToBatchWithoutBoxesFreesDeviceWorkAndOpensClusterPick() throws Exception {
        sql("delete from pckwrk_hdr where wrkref in ('I12W1', 'I12W2')",
            "insert into pckwrk_hdr (wrkref, ackdevcod, skip_cnt, wh_id) values ('I12W1', 'RDT001', 0, '" + WH + "')",
            "insert into pckwrk_hdr (wrkref, ackdevcod, skip_cnt, wh_id) values ('I12W2', 'RDT001', 1, '" + WH + "')");
        Term t = new Term("\n");
        String out = t.open("BOX_TO_BATCH_DSP");
        // no carton waits to be batched: the device's offered picks are freed
        assertEquals(null, first("select ackdevcod from pckwrk_hdr where wrkref = 'I12W1'"));
        assertEquals("RDT001", first("select ackdevcod from pckwrk_hdr where wrkref = 'I12W2'"));
        assertEquals("-1", t.t.getVariable("global.retstr"));
        shows(out, "[UNDIR_CLUSTER_PICK]", "errNoPicksInBatch");
    }

    @Test
    public void boxToBatchAddsEachListedCartonToDeviceBatch() throws Exception {
        sql("delete from pckwrk_hdr where wrkref in ('I12X1', 'I12X2', 'I12X3')",
            "insert into pckwrk_hdr (wrkref, wh_id, ctnnum, pcksts, pckqty, appqty) values ('I12X1', '" + WH + "', 'I12BOX1', 'R', 5, 0)",
            "insert into pckwrk_hdr (wrkref, wh_id, ctnnum, pcksts, pckqty, appqty) values ('I12X2', '" + WH + "', 'I12BOX1', 'R', 5, 0)",
            "insert into pckwrk_hdr (wrkref, wh_id, ctnnum, pcksts, pckqty, appqty) values ('I12X3', '" + WH + "', 'I12BOX2', 'R', 3, 0)");
        String out = new Term("1\nF3\n\nF3\n").open("BOX_TO_BATCH_DSP");
        shows(out, "1 I12BOX1", "2 I12BOX2");
        assertEquals("3", first("select count(*) from pckwrk_hdr where wrkref in ('I12X1', 'I12X2', 'I12X3') and ackdevcod = 'RDT001'"));
    }

    @Test
    public void btoConCutRejectsLoadWithoutBtoShipments() throws Exception {
        Term t = new Term("I12L1\n");
        String out = t.open("BTO_CON_CUT");
        assertTrue(out, out.contains("errInvalidLodnum"));
    }

    @Test
    public void btoConCutCutsContainerFromShipmentAtSlot() throws Exception {
        sql("delete from invlod where lodnum = 'I12BL'", "delete from invsub where lodnum = 'I12BL'",
            "delete from invdtl where subnum = 'I12BS'", "delete from ord where ordnum in ('I12BO1', 'I12BO2')",
            "delete from shipment_line where ship_line_id in ('I12SL1', 'I12SL2')",
            "insert into invlod (lodnum, stoloc, wh_id) values ('I12BL', 'RDT001', '" + WH + "')",
            "insert into invsub (lodnum, subnum) values ('I12BL', 'I12BS')",
            "insert into invdtl (subnum, dtlnum, ship_line_id) values ('I12BS', 'I12BD1', 'I12SL1')",
            "insert into invdtl (subnum, dtlnum, ship_line_id) values ('I12BS', 'I12BD2', 'I12SL2')",
            "insert into shipment_line (ship_id, ship_line_id, ordnum, client_id, wh_id) values ('I12SH', 'I12SL1', 'I12BO1', '----', '" + WH + "')",
            "insert into shipment_line (ship_id, ship_line_id, ordnum, client_id, wh_id) values ('I12SH', 'I12SL2', 'I12BO2', '----', '" + WH + "')",
            "insert into ord (ordnum, client_id, wh_id, slot, bto_seqnum) values ('I12BO1', '----', '" + WH + "', 'I12SLA', 1)",
            "insert into ord (ordnum, client_id, wh_id, slot, bto_seqnum) values ('I12BO2', '----', '" + WH + "', 'I12SLB', 2)");
        Term t = new Term("I12BL\nI12SLX\n\nI12SLB\nY\n\n");
        String out = t.open("BTO_CON_CUT");
        // the first shipment's slot shows; a slot of no shipment of the load is refused
        shows(out, "I12SLA", "stsCutSuccessfully");
        assertEquals("1", first("select count(*) from shipment_line where ship_line_id in ('I12SL1', 'I12SL2')"));
        assertEquals(null, first("select ship_line_id from invdtl where dtlnum = 'I12BD2'"));
        assertEquals("I12SL1", first("select ship_line_id from invdtl where dtlnum = 'I12BD1'"));
    }

    @Test
    public void btoSeqAudAuditsSequenceOfEachSlotOfLoad() throws Exception {
        sql("delete from invlod where lodnum = 'I12BL2'", "delete from invsub where lodnum = 'I12BL2'",
            "delete from invdtl where subnum = 'I12BS2'", "delete from ord where ordnum in ('I12BO3', 'I12BO4')",
            "delete from shipment_line where ship_line_id in ('I12SL3', 'I12SL4')", "delete from btoaud where lodnum = 'I12BL2'",
            "delete from btoaud_dtl where lodnum = 'I12BL2'",
            "insert into invlod (lodnum, stoloc, wh_id) values ('I12BL2', 'I12STG', '" + WH + "')",
            "insert into invsub (lodnum, subnum) values ('I12BL2', 'I12BS2')",
            "insert into invdtl (subnum, dtlnum, ship_line_id) values ('I12BS2', 'I12BD3', 'I12SL3')",
            "insert into invdtl (subnum, dtlnum, ship_line_id) values ('I12BS2', 'I12BD4', 'I12SL4')",
            "insert into shipment_line (ship_id, ship_line_id, ordnum, client_id, wh_id) values ('I12SH2', 'I12SL3', 'I12BO3', '----', '" + WH + "')",
            "insert into shipment_line (ship_id, ship_line_id, ordnum, client_id, wh_id) values ('I12SH2', 'I12SL4', 'I12BO4', '----', '" + WH + "')",
            "insert into ord (ordnum, client_id, wh_id, slot, bto_seqnum) values ('I12BO3', '----', '" + WH + "', 'I12SLC', 1)",
            "insert into ord (ordnum, client_id, wh_id, slot, bto_seqnum) values ('I12BO4', '----', '" + WH + "', 'I12SLD', 2)");
        // each slot's sequence is scanned (a wrong one first at the second slot), then F6 completes the audit
        String out = new Term("I12BL2\nI12SLC\n1\nI12SLD\n9\n\n2\nF6\n\n").open("BTO_SEQ_AUD");
        shows(out, "errInvalidBtoSeqnum", "stsAuditCompleted");
        assertEquals("BTOAUDCMP", first("select btoaud_sts from btoaud where lodnum = 'I12BL2' and btoaud_typ = 'BTOSEQAUD'"));
        assertEquals("2", first("select count(*) from btoaud_dtl where lodnum = 'I12BL2' and btoaud_dtl_sts = 'BTODTLPASS'"));
        assertEquals("9", first("select scanned_btoseqnum from btoaud_dtl where lodnum = 'I12BL2' and btoaud_dtl_sts = 'BTODTLFAIL'"));
    }

    @Test
    public void btoSeqAudRejectsOtherLoadInDirectedMode() throws Exception {
        String out = new Term("I12L2\n").var("global.directed_mode", "Y").var("BTO_SEQ_AUD.lodnum", "I12L1")
                .open("BTO_SEQ_AUD");
        assertTrue(out, out.contains("errInvalidLodnum"));
    }

    @Test
    public void buildPalletSameLoadGoesToDeposit() throws Exception {
        Term t = new Term("I12L1\n").var("BUILD_PALLET.lodnum", "I12L1");
        String out = t.open("BUILD_PALLET");
        assertEquals("I12L1", t.t.getVariable("DEPOSIT_A.lodnum"));
        assertEquals("1", t.t.getVariable("DEPOSIT_A.aut_dep_next_lod_flg"));
        assertTrue(out, out.contains("[DEPOSIT_A]"));
    }

    @Test
    public void buildPalletRelabelsLoadToNewNumber() throws Exception {
        sql("delete from invlod where lodnum in ('I12PL1', 'I12PL9')", "delete from invsub where subnum in ('I12PS1', 'I12PS2')",
            "insert into invlod (lodnum, stoloc, wh_id) values ('I12PL1', 'RDT001', '" + WH + "')",
            "insert into invsub (lodnum, subnum) values ('I12PL1', 'I12PS1')",
            "insert into invsub (lodnum, subnum) values ('I12PL1', 'I12PS2')");
        Term t = new Term("I12PL9\n").var("BUILD_PALLET.lodnum", "I12PL1")
                .var("INIT_POLICIES.lodmax", "20").var("INIT_POLICIES.lodmin", "1");
        t.open("BUILD_PALLET");
        assertEquals("2", first("select count(*) from invsub where lodnum = 'I12PL9'"));
        assertEquals(null, first("select lodnum from invlod where lodnum = 'I12PL1'"));
        assertEquals("I12PL9", t.t.getVariable("DEPOSIT_A.lodnum"));
    }

    @Test
    public void buildPalletRefusesSubloadNumberAsNewLoad() throws Exception {
        sql("delete from invsub where subnum = 'I12PS1'", "insert into invsub (lodnum, subnum) values ('I12PL1', 'I12PS1')");
        String out = new Term("I12PS1\n").var("BUILD_PALLET.lodnum", "I12PL1").open("BUILD_PALLET");
        assertTrue(out, out.contains("ERROR 10729"));
        assertEquals("I12PL1", first("select lodnum from invsub where subnum = 'I12PS1'"));
    }

    @Test
    public void bulkPickPicksDeviceBatchOfPartAtOnceAndPutsItIntoEachCarton() throws Exception {
        sql("delete from pckwrk_hdr where wrkref like 'I12B_K_'", "delete from pckwrk_dtl where wrkref like 'I12BKK_'",
            "delete from invlod where lodnum = 'I12BL' or stoloc = 'RDT001'", "delete from invsub where subnum = 'I12BS' or subnum like 'I12BC_'",
            "delete from invdtl where dtlnum = 'I12BD' or subnum like 'I12BC_'", "delete from prtmst where prtnum = 'I12P7'",
            "delete from prtftp_dtl where prtnum = 'I12P7'", "delete from locmst where stoloc = 'I12SRC7'",
            "insert into locmst (stoloc, wh_id, arecod) values ('I12SRC7', '" + WH + "', 'I12AR')",
            "insert into prtmst (prtnum, prt_client_id, wh_id_tmpl, lodlvl, stkuom) values ('I12P7', '----', '" + WH + "', 'D', 'EA')",
            "insert into prtftp_dtl (prtnum, prt_client_id, wh_id, ftpcod, uomcod, untqty) values ('I12P7', '----', '" + WH + "', 'I12F', 'EA', 1)",
            "insert into invlod (lodnum, stoloc, wh_id) values ('I12BL', 'I12SRC7', '" + WH + "')",
            "insert into invsub (lodnum, subnum) values ('I12BL', 'I12BS')",
            "insert into invdtl (dtlnum, subnum, prtnum, prt_client_id, untqty, invsts) values ('I12BD', 'I12BS', 'I12P7', '----', 30, 'A')");
        // three cartons, each a kit pick (K) and a pick (P) of the part from one source: 2, 3 and 1 units
        for (int i = 1; i <= 3; i++) {
            sql("insert into pckwrk_hdr (wrkref, wrktyp, prtnum, pcksts, appqty, pckqty, wh_id) values ('I12BKK" + i + "', 'K', 'KITPART', 'R', 0, 1, '" + WH + "')",
                "insert into pckwrk_dtl (wrkref, wrkref_dtl, subnum) values ('I12BKK" + i + "', 'I12BKD" + i + "', 'I12BC" + i + "')",
                "insert into pckwrk_hdr (wrkref, wrktyp, prtnum, prt_client_id, pcksts, appqty, pckqty, ctnnum, srcloc, ftpcod, wh_id) values ('I12BWK" + i
                    + "', 'P', 'I12P7', '----', 'R', 0, " + (i == 3 ? 1 : i + 1) + ", 'I12BC" + i + "', 'I12SRC7', 'I12F', '" + WH + "')");
        }
        // two cartons batched (the third skipped, F4): one pick of 5 for both, then each carton takes its part (a wrong carton first)
        String out = new Term("\nI12BC1\nI12BC2\nF6\nF4\nI12BD\nI12SRC7\nI12P7\n5\nEA\nI12BC2\n\nI12BC1\nI12BC2\n")
                .var("INIT_POLICIES.inventory_asset_cat_enabled", "0").open("BULK_PICK_ENT");
        shows(out, "[UNDIR_CLUSTER_PICK]", "dspqty: 5", "[BULK_PICK_DEP]", "errInvalidInvtid", "WrkrefLabel: I12BWK2");
        assertEquals("I12BC1 2 I12BC2 3", first("select listagg(s.subnum || ' ' || d.untqty, ' ') within group (order by s.subnum)"
            + " from invlod l, invsub s, invdtl d where l.stoloc = 'RDT001' and s.lodnum = l.lodnum and d.subnum = s.subnum"));
        assertEquals("25", first("select untqty from invdtl where dtlnum = 'I12BD'"));
        assertEquals("2 3 0", first("select listagg(appqty, ' ') within group (order by wrkref) from pckwrk_hdr where wrkref like 'I12BWK_'"));
        sql("delete from pckwrk_hdr where wrkref like 'I12B_K_'", "delete from invlod where stoloc = 'RDT001'");
    }
}
