package com.belberen.wmd.formlogic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Screens CONFIRM_SERV, CONFIRM_SERV_INS, CONT_CREATE, COUNT_AUDIT, COUNT_BACK,
 * CSTMS_CSGN_ENTRY, CYCLE_COUNT and CYCLE_COUNT_COMPLETE.
 */
public class ScreensCoToCyTest extends I12ScreenBase {

    @Test
    public void i12ConfirmServShowsUserServiceAndAsksToConfirm() throws Exception {
        sql("delete from serv_mst where serv_id = 'I12SRV'",
            "insert into serv_mst (serv_id, actcod, lngdsc, auto_cnfrm_flg) values ('I12SRV', 'I12ACT', 'CHECK IT', 0)");
        Term t = new Term("\nN\n").var("CONFIRM_SERV.serv_id", "I12SRV").var("GET_SERVICES.exitpnt_typ", "SERVICE-USER");
        String out = t.open("CONFIRM_SERV");
        assertEquals("I12ACT", t.t.getVariable("CONFIRM_SERV.actcod"));
        assertTrue(out, out.contains("usrserv_lngdsc2: Have inventory examined by supervisor"));
        assertTrue(out, out.contains("dlgOkToCnfrmServ"));
    }

    @Test
    public void i12ConfirmServInsWithoutInstructionsPasses() throws Exception {
        Term t = new Term("\n").var("CONFIRM_SERV.serv_id", "I12SRV");
        t.open("CONFIRM_SERV_INS");
        // the instruction list is a product operation that is not rebuilt: the service passes
        assertEquals("PASS", t.t.getVariable("CONFIRM_SERV.serv_result"));
    }

    @Test
    public void i12ContCreateMovesKitSubloadOntoNewLoadOnDevice() throws Exception {
        sql("delete from invlod where lodnum = 'I12KL'", "delete from invsub where lodnum = 'I12KL'",
            "delete from invdtl where subnum = 'I12KS'", "delete from aremst where arecod = 'I12KA'",
            "delete from pckwrk_hdr where wrkref = 'I12KW'", "delete from pckwrk_dtl where wrkref = 'I12KW'",
            "insert into invlod (lodnum, stoloc, wh_id) values ('I12KL', 'RDT001', '" + WH + "')",
            "insert into invsub (lodnum, subnum) values ('I12KL', 'I12KS')",
            "insert into invdtl (subnum, dtlnum, lst_arecod) values ('I12KS', 'I12KD', 'I12KA')",
            "insert into aremst (arecod, wh_id, bto_kit_dep_flg) values ('I12KA', '" + WH + "', 1)",
            "insert into pckwrk_hdr (wrkref, wrktyp, slot, appqty, pckqty) values ('I12KW', 'K', 'S1', 1, 1)",
            "insert into pckwrk_dtl (wrkref, wrkref_dtl, subnum) values ('I12KW', 'I12KWD', 'I12KS')");
        Term t = new Term("I12NEW\n").var("DEPOSIT_A.lodnum", "I12KL");
        String out = t.open("CONT_CREATE");
        assertEquals("1", t.t.getVariable("CONT_CREATE.SubRowCount"));
        assertEquals("I12KS", t.t.getVariable("CONT_CREATE.subnum"));
        assertEquals("I12NEW", t.t.getVariable("SLOT_DEPOSIT.lodnum"));
        // the kit sub-load went onto a new load on the device
        String lod = first("select lodnum from invsub where subnum = 'I12KS'");
        assertTrue(lod, !"I12KL".equals(lod));
        assertEquals("RDT001", first("select stoloc from invlod where lodnum = '" + lod + "'"));
        assertTrue(out, out.contains("[DEPOSIT_A]"));
    }

    private static void countWork() throws Exception {
        sql("delete from cntwrk where cntbat = 'I12B1'", "delete from cnttyp where cnttyp = 'I12A'",
            "delete from usropr where usr_id = 'I12USR'", "delete from locmst where stoloc = 'I12CLOC'",
            "insert into cntwrk (cntbat, stoloc, wh_id, cntsts, cnttyp, cntgrp) values ('I12B1', 'I12CLOC', '" + WH + "', 'R', 'I12A', 'G1')",
            "insert into locmst (stoloc, wh_id, arecod) values ('I12CLOC', '" + WH + "', 'A1')",
            "insert into cnttyp (cnttyp, oprcod) values ('I12A', 'I12CNT')",
            "insert into usropr (usr_id, oprcod, wh_id) values ('I12USR', 'I12CNT', '" + WH + "')");
    }

    @Test
    public void i12CountAuditFindsCountAndStopsAtAdjustList() throws Exception {
        countWork();
        Term t = new Term("I12B1\nI12CLOC\n");
        String out = t.open("COUNT_AUDIT");
        assertEquals("I12A", t.t.getVariable("COUNT_AUDIT.cnttyp"));
        // the inventory list for the audit comes from a product operation that is not rebuilt
        assertTrue(out, out.contains("errLoadingAdjustInvList"));
    }

    @Test
    public void i12CountAuditRejectsUnknownBatch() throws Exception {
        String out = new Term("I12NOBAT\n").open("COUNT_AUDIT");
        assertTrue(out, out.contains("errInvaidCountBatch"));
    }

    @Test
    public void i12CountBackShowsPickLocationAndChecksFootprint() throws Exception {
        sql("delete from pckwrk_hdr where wrkref = 'I12WR7'",
            "insert into pckwrk_hdr (wrkref, srcloc, wh_id) values ('I12WR7', 'I12SRC7', '" + WH + "')");
        String out = new Term("I12FTP\n").from("PICKUP_A").var("INIT_POLICIES.timerlength", "300")
                .var("COUNT_BACK.prvfrm", "PICKUP_A").var("PICKUP_A.wrkref", "I12WR7").var("PICKUP_A.dspprt", "I12P1")
                .open("COUNT_BACK");
        assertTrue(out, out.contains("wrkref: I12WR7"));
        assertTrue(out, out.contains("stoloc: I12SRC7"));
        assertTrue(out, out.contains("prtnum: I12P1"));
        // the footprint's units come from a product operation that is not rebuilt
        assertTrue(out, out.contains("errInvalidFtpcod"));
    }

    @Test
    public void i12CstmsCsgnEntryImportAsksUcrAndStopsAtCreate() throws Exception {
        String out = new Term("\nO1\nR1\nU1\nC1\n\n").var("CSTMS_CSGN_ENTRY.cstms_rcpt_typ", "IM").open("CSTMS_CSGN_ENTRY");
        assertTrue(out, out.contains("ERROR 501: Command not found: generate customs consignment id"));
        assertTrue(out, out.contains("c88pe: O1"));
        assertTrue(out, out.contains("c88en: R1"));
        assertTrue(out, out.contains("sfd: U1"));
        assertTrue(out, out.contains("ERROR 501: Command not found: create customs consignment"));
    }

    @Test
    public void i12CstmsCsgnEntryOtherTypeHasNoUcr() throws Exception {
        String out = new Term("\nO1\nR1\n").var("CSTMS_CSGN_ENTRY.cstms_rcpt_typ", "EU").open("CSTMS_CSGN_ENTRY");
        assertTrue(out, out.contains("aadcon: O1"));
        assertTrue(out, !out.contains("> sfd"));
    }

    @Test
    public void i12CycleCountTranslatesPartThenStopsAtRegistering() throws Exception {
        sql("delete from prtmst where prtnum = 'I12P1' and wh_id_tmpl = '" + WH + "'", "delete from prtdsc where colval = 'I12P1|----|" + WH + "'",
            "insert into prtmst (prtnum, prt_client_id, wh_id_tmpl, stkuom) values ('I12P1', '----', '" + WH + "', 'EA')",
            "insert into prtdsc (colnam, colval, lngdsc, locale_id) values ('prtnum|prt_client_id|wh_id_tmpl', 'I12P1|----|" + WH + "', 'I12 WIDGET', 'US_ENGLISH')");
        Term t = new Term("I12P1\n\n").var("CYCLE_COUNT.stoloc", "I12CLOC").var("CYCLE_COUNT.cntbat", "I12CB");
        String out = t.open("CYCLE_COUNT");
        assertEquals("I12 WIDGET", t.t.getVariable("CYCLE_COUNT.prtdsc"));
        assertEquals("----", t.t.getVariable("CYCLE_COUNT.prt_client_id"));
        // registering the count is a product operation that is not rebuilt
        assertTrue(out, out.contains("errRegisterCycleCount"));
        assertTrue(out, out.contains("[ERROR_LOGOUT]"));
    }

    @Test
    public void i12CycleCountRejectsUnknownPart() throws Exception {
        String out = new Term("I12NOPART\n").var("CYCLE_COUNT.stoloc", "I12CLOC").open("CYCLE_COUNT");
        assertTrue(out, out.contains("errInvalidPrtnum"));
    }

    @Test
    public void i12CycleCountCompleteWithOpenCountsRegistersZeroCounts() throws Exception {
        sql("delete from cntwrk where cntbat = 'I12CB'",
            "insert into cntwrk (cntbat, stoloc, wh_id, cntsts) values ('I12CB', 'I12CLOC', '" + WH + "', 'R')");
        String out = new Term("Y\nY\n").from("CYCLE_COUNT").var("DIR_COUNT.stoloc", "I12CLOC")
                .var("DIR_COUNT.numcnt", "2").var("CYCLE_COUNT.cntbat", "I12CB").open("CYCLE_COUNT_COMPLETE");
        assertTrue(out, out.contains("Label2: I12CLOC"));
        assertTrue(out, out.contains("numcnt: 2"));
        // register zero counts at location is not rebuilt
        assertTrue(out, out.contains("errRegisterCycleCount"));
    }

    @Test
    public void i12CycleCountCompleteWithoutOpenCountsCompletes() throws Exception {
        sql("delete from cntwrk where cntbat = 'I12CB'");
        String out = new Term("Y\nY\n").from("CYCLE_COUNT").var("DIR_COUNT.stoloc", "I12CLOC")
                .var("CYCLE_COUNT.cntbat", "I12CB").open("CYCLE_COUNT_COMPLETE");
        assertTrue(out, !out.contains("errRegisterCycleCount"));
        assertTrue(out, out.contains("errNoMoreCnt"));
    }
}
