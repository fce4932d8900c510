package com.belberen.wmd.formlogic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.belberen.mtf.terminal.RfTerminal;

/** Screens TOPOFF_REPLEN, SUPER_SHIPMENT, STAGE_TRAN_PICK, SLOT_DEPOSIT, SERIALCASE, SCAN_BARCODE. */
public class ScreensPickShipTest extends ScreensQtoTBase {

    @Test
    public void topoffReplenChecksLocationAndCreatesReplenishment() throws Exception {
        sql("delete from locmst where stoloc = 'I15TOPLOC'", "delete from wh where wh_id = '" + WH + "'",
            "insert into wh (wh_id) values ('" + WH + "')",
            "insert into locmst (stoloc, wh_id, arecod) values ('I15TOPLOC', '" + WH + "', 'I15AR')",
            "delete from rplcfg where stoloc = 'I15TOPLOC'", "delete from invlod where lodnum = 'I15TL9'",
            "delete from invsub where lodnum = 'I15TL9'", "delete from invdtl where subnum = 'I15TS9'",
            "delete from pckwrk_dtl where dstloc = 'I15TOPLOC'",
            "insert into rplcfg (wh_id, arecod, stoloc, prtnum, prt_client_id) values ('" + WH + "', 'I15AR', 'I15TOPLOC', 'I15TP', '----')",
            "insert into invlod (lodnum, stoloc, wh_id) values ('I15TL9', 'I15RES', '" + WH + "')",
            "insert into invsub (lodnum, subnum) values ('I15TL9', 'I15TS9')",
            "insert into invdtl (subnum, dtlnum, prtnum, prt_client_id, untqty) values ('I15TS9', 'I15TD9', 'I15TP', '----', 40)");
        RfTerminal t = term("I15AR\nI15TOPLOC\n\nY\n\n");
        t.setVariable("INIT_POLICIES.is3plinstalled", "N");
        String out = t.runForm("TOPOFF_REPLEN");
        assertTrue(out, out.contains("dlgOkToCreateTopoffReplenishment"));
        assertTrue(out, out.contains("stsTopOffReplenishment"));
        assertEquals("I15RES 40", first("select h.srcloc || ' ' || cast(h.pckqty as int) from pckwrk_hdr h, pckwrk_dtl d"
                + " where d.wrkref = h.wrkref and h.wrktyp = 'T' and d.dstloc = 'I15TOPLOC'"));
        out = term("\nI15NOLOC\n\n").runForm("TOPOFF_REPLEN");
        assertTrue(out, out.contains("errInvalidLocnum"));
    }

    @Test
    public void superShipmentWalksLinesAndCompletesSubShipment() throws Exception {
        sql("delete from shipment where ship_id = 'I15SHIP'", "delete from shipment_line where ship_id = 'I15SHIP'",
            "delete from client_wh where client_id = '----' and wh_id = '" + WH + "'",
            "insert into client_wh (client_id, wh_id) values ('----', '" + WH + "')",
            "insert into les_usr_ath (usr_id) select 'SUPER' from dual where not exists (select 1 from les_usr_ath where usr_id = 'SUPER')",
            "insert into shipment (ship_id, wh_id, shpsts) values ('I15SHIP', '" + WH + "', 'R')",
            "insert into shipment_line (ship_id, ship_line_id, wh_id, prtnum, prt_client_id, pckqty) values ('I15SHIP', 'I15SL1', '" + WH + "', 'I15P1', '----', 4)",
            "insert into shipment_line (ship_id, ship_line_id, wh_id, prtnum, prt_client_id, pckqty) values ('I15SHIP', 'I15SL2', '" + WH + "', 'I15P2', '----', 7)");
        String out = term("I15SHIP\n\n\n").runForm("SUPER_SHIPMENT");
        assertTrue(out, out.contains("Label2: I15SHIP"));
        assertTrue(out, out.contains("I15P1"));
        assertTrue(out, out.contains("Label3: I15P2") && out.contains("stsSubShipmentComplete"));
        assertEquals("C", first("select shpsts from shipment where ship_id = 'I15SHIP'"));
    }

    @Test
    public void stageTranPickWithoutStagedLoadsGoesToLookWork() throws Exception {
        String out = term("\n").runForm("STAGE_TRAN_PICK");
        // list rf staged loads to transfer is not rebuilt: no staged load, the terminal looks for work
        assertTrue(out, out.contains("[LOOK_WORK]"));
        assertTrue(out, !out.contains("[STAGE_TRAN_PICK]"));
    }

    @Test
    public void stageTranPickFromLookWorkMovesStagedLoadToDevice() throws Exception {
        sql("delete from aremst where arecod = 'I15STG'", "delete from locmst where stoloc = 'I15STGLOC'",
            "delete from invlod where lodnum in ('I15SL1', 'I15SL2')", "delete from invsub where lodnum in ('I15SL1', 'I15SL2')",
            "delete from invdtl where subnum in ('I15SS1', 'I15SS2')", "delete from wrkque where reqnum = '915001'",
            "delete from rf_wrk_frm where wh_id = '" + WH + "'",
            "insert into aremst (arecod, wh_id, stgflg) values ('I15STG', '" + WH + "', 1)",
            "insert into locmst (stoloc, wh_id, arecod) values ('I15STGLOC', '" + WH + "', 'I15STG')",
            "insert into invlod (lodnum, stoloc, wh_id) values ('I15SL1', 'I15STGLOC', '" + WH + "')",
            "insert into invsub (lodnum, subnum) values ('I15SL1', 'I15SS1')",
            "insert into invdtl (subnum, dtlnum, prtnum, prt_client_id, untqty) values ('I15SS1', 'I15SD1', 'I15P1', '----', 3)",
            "insert into invlod (lodnum, stoloc, wh_id) values ('I15SL2', 'I15STGLOC', '" + WH + "')",
            "insert into invsub (lodnum, subnum) values ('I15SL2', 'I15SS2')",
            "insert into invdtl (subnum, dtlnum, prtnum, prt_client_id, untqty) values ('I15SS2', 'I15SD2', 'I15P1', '----', 4)",
            "insert into wrkque (reqnum, oprcod, srcloc, wh_id, wrksts) values ('915001', 'STN', 'I15STGLOC', '" + WH + "', 'PEND')",
            "insert into rf_wrk_frm (oprcod, prvfrmnam, nxtfrm, wh_id) values ('STN', 'LOOK_WORK', 'STAGE_TRAN_PICK', '" + WH + "')");
        Term t = new Term("I15NOLOD\n\nI15SL1\n");
        String out = t.open("LOOK_WORK");
        shows(out, "[STAGE_TRAN_PICK]", "lblStoloc: I15STGLOC", "lblLodnum: I15SL1", "errInvalidInvtid", "[DEPOSIT_A]");
        assertEquals(t.t.getVariable("global.devcod"), first("select stoloc from invlod where lodnum = 'I15SL1'"));
        assertEquals("I15STGLOC", first("select stoloc from invlod where lodnum = 'I15SL2'"));
    }

    @Test
    public void slotDepositOfADirectedPickWithASlotTakesOnlyThePicksSlot() throws Exception {
        sql("delete from pckwrk_hdr where wrkref = 'I15SW'", "delete from pckwrk_dtl where wrkref = 'I15SW'",
            "delete from wrkque where reqnum = '915301'", "delete from asset_slot where asset_typ = 'I15CART'",
            "delete from locmst where stoloc in ('I15SSRC', 'RDT001')", "delete from prtmst where prtnum = 'I15SP'",
            "delete from invdtl where prtnum = 'I15SP'", "delete from invsub where lodnum in ('I15SL', 'I15CARTL')",
            "delete from invlod where lodnum in ('I15SL', 'I15CARTL')", "delete from rf_wrk_frm where oprcod = 'PCK' and wh_id = '" + WH + "'",
            "insert into rf_wrk_frm (oprcod, prvfrmnam, nxtfrm, wh_id) values ('PCK', 'LOOK_WORK', 'DIR_PICKUP', '" + WH + "')",
            "insert into rf_wrk_frm (oprcod, prvfrmnam, nxtfrm, wh_id) values ('PCK', 'DIR_PICKUP', 'PICKUP_A', '" + WH + "')",
            "insert into rf_wrk_frm (oprcod, prvfrmnam, nxtfrm, wh_id) values ('PCK', 'PICKUP_A', 'LOOK_WORK', '" + WH + "')",
            "insert into pckwrk_hdr (pcksts, wrkref, cmbcod, srcloc, prtnum, prt_client_id, appqty, pckqty, wrktyp, wh_id, slot)"
                + " values ('R', 'I15SW', 'I15SC', 'I15SSRC', 'I15SP', '----', 0, 4, 'P', '" + WH + "', 'I15S1')",
            "insert into pckwrk_dtl (wrkref, wrkref_dtl, cmbcod, pckqty, appqty, wh_id) values ('I15SW', 'I15SWD', 'I15SC', 4, 0, '" + WH + "')",
            "insert into wrkque (reqnum, oprcod, wrkref, srcloc, wh_id, wrksts, effpri) values ('915301', 'PCK', 'I15SW', 'I15SSRC', '" + WH + "', 'PEND', 1)",
            "insert into asset_slot (asset_typ, slot) values ('I15CART', 'I15S1')", "insert into asset_slot (asset_typ, slot) values ('I15CART', 'I15S2')",
            "insert into prtmst (prtnum, prt_client_id, wh_id_tmpl, lodlvl, stkuom) values ('I15SP', '----', '" + WH + "', 'D', 'EA')",
            "insert into locmst (stoloc, wh_id, trvseq, useflg, pckflg) values ('I15SSRC', '" + WH + "', '1', 1, 1)",
            "insert into locmst (stoloc, wh_id) values ('RDT001', '" + WH + "')",
            "insert into invlod (lodnum, stoloc, wh_id) values ('I15SL', 'I15SSRC', '" + WH + "')",
            "insert into invsub (subnum, lodnum) values ('I15SS', 'I15SL')",
            "insert into invdtl (dtlnum, subnum, prtnum, prt_client_id, untqty, invsts, asnflg) values ('I15SD', 'I15SS', 'I15SP', '----', 10, 'A', 0)");
        // LOOK_WORK finds the pick; picked onto a new load, the slot deposit refuses another slot than the pick's, then takes it
        String out = new Term("\nI15SL\nI15SSRC\nI15SP\n4\nEA\nI15CARTL\nI15S2\n\nI15S1\n").var("INIT_POLICIES.timerlength", "600").open("LOOK_WORK");
        shows(out, "[SLOT_DEPOSIT]", "LblLodnum: I15CARTL", "LblDspslot: I15S1", "ERROR -1403");
        assertTrue(out, out.indexOf("ERROR -1403") > out.indexOf("< I15S2") && out.lastIndexOf("[LOOK_WORK]") > out.indexOf("< I15S1"));
        assertEquals("4", first("select appqty from pckwrk_hdr where wrkref = 'I15SW'"));
        assertEquals("4", first("select d.untqty from invsub s, invdtl d where s.lodnum = 'I15CARTL' and d.subnum = s.subnum and d.wrkref = 'I15SW'"));
        sql("delete from invlod where lodnum = 'I15CARTL'");
    }

    @Test
    public void slotDepositShowsThePickInTheLargestUomItFills() throws Exception {
        sql("delete from pckwrk_hdr where wrkref = 'I15UW'", "delete from pckwrk_dtl where wrkref = 'I15UW'",
            "delete from wrkque where reqnum = '915302'", "delete from locmst where stoloc in ('I15USRC', 'RDT001')",
            "delete from prtmst where prtnum = 'I15UP'", "delete from prtftp_dtl where prtnum = 'I15UP'",
            "delete from invdtl where prtnum = 'I15UP'", "delete from invsub where lodnum in ('I15UL', 'I15UCL')",
            "delete from invlod where lodnum in ('I15UL', 'I15UCL')", "delete from rf_wrk_frm where oprcod = 'PCK' and wh_id = '" + WH + "'",
            "insert into rf_wrk_frm (oprcod, prvfrmnam, nxtfrm, wh_id) values ('PCK', 'LOOK_WORK', 'DIR_PICKUP', '" + WH + "')",
            "insert into rf_wrk_frm (oprcod, prvfrmnam, nxtfrm, wh_id) values ('PCK', 'DIR_PICKUP', 'PICKUP_A', '" + WH + "')",
            "insert into rf_wrk_frm (oprcod, prvfrmnam, nxtfrm, wh_id) values ('PCK', 'PICKUP_A', 'LOOK_WORK', '" + WH + "')",
            "insert into pckwrk_hdr (pcksts, wrkref, cmbcod, srcloc, prtnum, prt_client_id, appqty, pckqty, wrktyp, wh_id, slot, ftpcod)"
                + " values ('R', 'I15UW', 'I15UC', 'I15USRC', 'I15UP', '----', 0, 3, 'P', '" + WH + "', 'I15S1', 'I15UF')",
            "insert into pckwrk_dtl (wrkref, wrkref_dtl, cmbcod, pckqty, appqty, wh_id) values ('I15UW', 'I15UWD', 'I15UC', 3, 0, '" + WH + "')",
            "insert into wrkque (reqnum, oprcod, wrkref, srcloc, wh_id, wrksts, effpri) values ('915302', 'PCK', 'I15UW', 'I15USRC', '" + WH + "', 'PEND', 1)",
            "insert into prtmst (prtnum, prt_client_id, wh_id_tmpl, lodlvl, stkuom) values ('I15UP', '----', '" + WH + "', 'D', 'EA')",
            "insert into prtftp_dtl (prtnum, prt_client_id, ftpcod, wh_id, uomcod, untqty) values ('I15UP', '----', 'I15UF', '" + WH + "', 'CS', 10)",
            "insert into prtftp_dtl (prtnum, prt_client_id, ftpcod, wh_id, uomcod, untqty) values ('I15UP', '----', 'I15UF', '" + WH + "', 'EA', 1)",
            "insert into locmst (stoloc, wh_id, trvseq, useflg, pckflg) values ('I15USRC', '" + WH + "', '1', 1, 1)",
            "insert into locmst (stoloc, wh_id) values ('RDT001', '" + WH + "')",
            "insert into invlod (lodnum, stoloc, wh_id) values ('I15UL', 'I15USRC', '" + WH + "')",
            "insert into invsub (subnum, lodnum) values ('I15US', 'I15UL')",
            "insert into invdtl (dtlnum, subnum, prtnum, prt_client_id, untqty, invsts, asnflg, ftpcod) values ('I15UD', 'I15US', 'I15UP', '----', 20, 'A', 0, 'I15UF')");
        // 3 units picked fill no case of 10: the slot deposit shows them as 3 eaches
        String out = new Term("\nI15UL\nI15USRC\nI15UP\n3\nEA\nI15UCL\nI15S1\n").var("INIT_POLICIES.timerlength", "600").open("LOOK_WORK");
        shows(out, "[SLOT_DEPOSIT]", "LblPckqty: 3\n  uomcod: EA");
        sql("delete from invlod where lodnum = 'I15UCL'");
    }

    @Test
    public void serialcaseShowsCasesOfCallerAndPagesToNext() throws Exception {
        Term t = new Term("F7\n");
        t.t.setVariable("UNDIR_SERIALCASE.stoloc", "I15LOC");
        t.t.setVariable("UNDIR_SERIALCASE.actual_invid", "I15L1");
        t.t.getSession().setGlobalMocaResults(exec("[select 'I15S1' subnum, 'I15P1' prtnum, '----' prt_client_id, 'A' invsts,"
                + " 'FT' ftpcod, '' orgcod, '' revlvl, '' supnum, 'LOT1' lotnum, '' sup_lotnum, 6 untcas, 12 untqty, 3 lincnt from dual"
                + " union all select 'I15S2', 'I15P2', '----', 'A', 'FT', '', '', '', 'LOT2', '', 6, 18, 3 from dual]"));
        String out = t.open("SERIALCASE");
        assertTrue(out, out.contains("Label2: I15LOC"));
        assertTrue(out, out.contains("Label4: I15L1"));
        assertTrue(out, out.contains(": I15S1"));
        assertTrue(out, out.contains(": I15S2"));
    }

    @Test
    public void serialcaseWithoutCallerResultsReturnsToUndirSerialcase() throws Exception {
        Term t = new Term("\n");
        t.t.getSession().setGlobalMocaResults(exec("[select 'x' subnum from dual where 1 = 0] catch(-1403)"));
        String out = t.open("SERIALCASE");
        assertTrue(out, out.contains("[UNDIR_SERIALCASE]"));
    }

    @Test
    public void scanBarCodeListsPartAndLoadScanned() throws Exception {
        sql("delete from prtmst where prtnum = 'I15BCP'", "delete from invlod where lodnum = 'I15BCL'",
            "insert into prtmst (prtnum, prt_client_id, wh_id_tmpl) values ('I15BCP', '----', '" + WH + "')",
            "insert into invlod (lodnum, stoloc, wh_id) values ('I15BCL', 'I15BCLOC', '" + WH + "')");
        String out = term("I15SUP\nI15BCP\nI15BCL\nI15NOCODE\n\n").runForm("SCAN_BARCODE");
        assertTrue(out, out.contains("prtnum") && out.contains("I15BCLOC"));
        assertTrue(out, out.contains("ERROR -1403"));
        out = term("I15SUP\n\n").runForm("SCAN_BARCODE");
        assertTrue(out, out.contains("errEntryRequired"));
    }
}
