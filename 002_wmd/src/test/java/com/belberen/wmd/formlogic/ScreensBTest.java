package com.belberen.wmd.formlogic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Screens BOX_TO_BATCH_DSP, BTO_CON_CUT, BTO_SEQ_AUD, BUILD_PALLET, BULK_PICK_DEP and BULK_PICK_ENT. */
public class ScreensBTest extends I12ScreenBase {

    @Test
    public void i12BoxToBatchWithoutBoxesFreesDeviceWorkAndOpensClusterPick() throws Exception {
        sql("delete from pckwrk_hdr where wrkref in ('I12W1', 'I12W2')",
            "insert into pckwrk_hdr (wrkref, ackdevcod, skip_cnt, wh_id) values ('I12W1', 'RDT001', 0, '" + WH + "')",
            "insert into pckwrk_hdr (wrkref, ackdevcod, skip_cnt, wh_id) values ('I12W2', 'RDT001', 1, '" + WH + "')");
        Term t = new Term("\n");
        String out = t.open("BOX_TO_BATCH_DSP");
        // list rf boxes to batch is not rebuilt: the screen takes it as "no boxes"
        assertEquals(null, first("select ackdevcod from pckwrk_hdr where wrkref = 'I12W1'"));
        assertEquals("RDT001", first("select ackdevcod from pckwrk_hdr where wrkref = 'I12W2'"));
        assertEquals("1", t.t.getVariable("UNDIR_CLUSTER_PICK.pckmod"));
        assertEquals("-1", t.t.getVariable("global.retstr"));
        assertTrue(out, out.contains("[BULK_PICK_DEP]"));
    }

    @Test
    public void i12BtoConCutRejectsLoadWithoutBtoShipments() throws Exception {
        Term t = new Term("I12L1\n");
        String out = t.open("BTO_CON_CUT");
        assertTrue(out, out.contains("errInvalidLodnum"));
        assertTrue(t.lastError(), t.lastError().contains("list bto shipments for container cut"));
    }

    @Test
    public void i12BtoSeqAudConfirmsDirectedLoad() throws Exception {
        Term t = new Term("I12L1\n").var("global.directed_mode", "Y").var("BTO_SEQ_AUD.lodnum", "I12L1");
        String out = t.open("BTO_SEQ_AUD");
        assertTrue(out, !out.contains("errInvalidLodnum"));
        // the audit type comes from a product operation that is not rebuilt
        assertTrue(out, out.contains("ERROR 501: Command not found: get bto audit type"));
    }

    @Test
    public void i12BtoSeqAudRejectsOtherLoadInDirectedMode() throws Exception {
        String out = new Term("I12L2\n").var("global.directed_mode", "Y").var("BTO_SEQ_AUD.lodnum", "I12L1")
                .open("BTO_SEQ_AUD");
        assertTrue(out, out.contains("errInvalidLodnum"));
    }

    @Test
    public void i12BuildPalletSameLoadGoesToDeposit() throws Exception {
        Term t = new Term("I12L1\n").var("BUILD_PALLET.lodnum", "I12L1");
        String out = t.open("BUILD_PALLET");
        assertEquals("I12L1", t.t.getVariable("DEPOSIT_A.lodnum"));
        assertEquals("1", t.t.getVariable("DEPOSIT_A.aut_dep_next_lod_flg"));
        assertTrue(out, out.contains("[DEPOSIT_A]"));
    }

    @Test
    public void i12BuildPalletRelabelsLoadToNewNumber() throws Exception {
        sql("delete from invlod where lodnum in ('I12L1', 'I12L9')", "delete from invsub where subnum in ('I12S1', 'I12S2')",
            "insert into invlod (lodnum, stoloc, wh_id) values ('I12L1', 'RDT001', '" + WH + "')",
            "insert into invsub (lodnum, subnum) values ('I12L1', 'I12S1')",
            "insert into invsub (lodnum, subnum) values ('I12L1', 'I12S2')");
        Term t = new Term("I12L9\n").var("BUILD_PALLET.lodnum", "I12L1")
                .var("INIT_POLICIES.lodmax", "20").var("INIT_POLICIES.lodmin", "1");
        t.open("BUILD_PALLET");
        assertEquals("2", first("select count(*) from invsub where lodnum = 'I12L9'"));
        assertEquals(null, first("select lodnum from invlod where lodnum = 'I12L1'"));
        assertEquals("I12L9", t.t.getVariable("DEPOSIT_A.lodnum"));
    }

    @Test
    public void i12BuildPalletRefusesSubloadNumberAsNewLoad() throws Exception {
        sql("delete from invsub where subnum = 'I12S1'", "insert into invsub (lodnum, subnum) values ('I12L1', 'I12S1')");
        String out = new Term("I12S1\n").var("BUILD_PALLET.lodnum", "I12L1").open("BUILD_PALLET");
        assertTrue(out, out.contains("ERROR 10729"));
        assertEquals("I12L1", first("select lodnum from invsub where subnum = 'I12S1'"));
    }

    @Test
    public void i12BulkPickDepShowsWorkAndRejectsCarton() throws Exception {
        Term t = new Term("\nI12S1\n").var("BULK_PICK_ENT.wrkref", "I12WRK");
        String out = t.open("BULK_PICK_DEP");
        assertTrue(out, out.contains("WrkrefLabel: I12WRK"));
        assertTrue(out, out.contains("errInvalidInvtid"));
        assertTrue(t.lastError(), t.lastError().contains("validate rf bulk picking carton"));
    }

    @Test
    public void i12BulkPickEntStartsBulkClusterPickAtNextCartonOfDevice() throws Exception {
        sql("delete from pckwrk_hdr where wrkref in ('I12BW0', 'I12BW1', 'I12BW2')",
            "insert into pckwrk_hdr (wrkref, wh_id, prtnum, prt_client_id, srcloc, pckqty, appqty) values ('I12BW0', '" + WH + "', 'I12P1', '----', 'I12SRC', 10, 0)",
            "insert into pckwrk_hdr (wrkref, wh_id, prtnum, prt_client_id, srcloc, pckqty, appqty, ackdevcod, ctnnum)"
                + " values ('I12BW1', '" + WH + "', 'I12P1', '----', 'I12SRC', 4, 4, 'RDT001', 'I12CT1')",
            "insert into pckwrk_hdr (wrkref, wh_id, prtnum, prt_client_id, srcloc, pckqty, appqty, ackdevcod, ctnnum)"
                + " values ('I12BW2', '" + WH + "', 'I12P1', '----', 'I12SRC', 6, 0, 'RDT001', 'I12CT2')");
        Term t = new Term("\n").var("BULK_PICK_ENT.wrkref", "I12BW0").var("BULK_PICK_ENT.pckqty", "10");
        String out = t.open("BULK_PICK_ENT");
        assertEquals("1", t.t.getVariable("BULK_PICK_ENT.bulk_cluster_flg"));
        // the first carton is full: the second is next, for its 6 units
        shows(out, "[BULK_PICK_DEP]", "DspsubLabel: I12CT2", "DsppckqtyLabel: 6", "WrkrefLabel: I12BW2");
        assertEquals("I12BW2", t.t.getVariable("BULK_PICK_ENT.wrkref"));
    }
}
