package com.belberen.wmd.formlogic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.belberen.mtf.terminal.RfTerminal;

/** Screens TOPOFF_REPLEN, SUPER_SHIPMENT, STAGE_TRAN_PICK, SLOT_DEPOSIT, SERIALCASE, SCAN_BARCODE. */
public class ScreensPickShipTest extends ScreensQtoTBase {

    @Test
    public void i15TopoffReplenChecksLocationAndCreatesReplenishment() throws Exception {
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
    public void i15SuperShipmentWalksLinesAndCompletesSubShipment() throws Exception {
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
    public void i15StageTranPickWithoutStagedLoadsGoesToLookWork() throws Exception {
        String out = term("\n").runForm("STAGE_TRAN_PICK");
        // list rf staged loads to transfer is not rebuilt: no staged load, the terminal looks for work
        assertTrue(out, out.contains("[LOOK_WORK]"));
        assertTrue(out, !out.contains("[STAGE_TRAN_PICK]"));
    }

    @Test
    public void i15StageTranPickFromLookWorkMovesStagedLoadToDevice() throws Exception {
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
        Term t = new Term("I15NOLOD\nI15SL1\n");
        String out = t.open("LOOK_WORK");
        shows(out, "[STAGE_TRAN_PICK]", "lblStoloc: I15STGLOC", "lblLodnum: I15SL1", "[DEPOSIT_A]");
        assertEquals(t.t.getVariable("global.devcod"), first("select stoloc from invlod where lodnum = 'I15SL1'"));
        assertEquals("I15STGLOC", first("select stoloc from invlod where lodnum = 'I15SL2'"));
    }

    @Test
    public void i15SlotDepositTakesOnlyThePicksSlot() throws Exception {
        sql("delete from asset_slot where asset_typ = 'I15CART'", "delete from pckwrk_hdr where wrkref = 'I15WR'",
            "insert into asset_slot (asset_typ, slot) values ('I15CART', 'I15SLOT')",
            "insert into asset_slot (asset_typ, slot) values ('I15CART', 'I15SLOT2')",
            "insert into pckwrk_hdr (wrkref, slot, wh_id) values ('I15WR', 'I15SLOT', '" + WH + "')");
        RfTerminal t = term("I15SLOT2\n\nI15SLOT\n");
        t.setVariable("SLOT_DEPOSIT.wrkref", "I15WR");
        t.setVariable("SLOT_DEPOSIT.lodnum", "I15L1");
        t.setVariable("SLOT_DEPOSIT.asset_typ", "I15CART");
        String out = t.runForm("SLOT_DEPOSIT");
        assertTrue(out, out.contains("LblLodnum: I15L1"));
        // another slot of the cart than the pick's is refused, the pick's slot taken
        assertTrue(out, out.indexOf("ERROR -1403") > out.indexOf("< I15SLOT2"));
        assertEquals("0", t.getVariable("SLOT_DEPOSIT.slotdep_flg"));
    }

    @Test
    public void i15SerialcaseShowsCasesOfCallerAndPagesToNext() throws Exception {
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
    public void i15SerialcaseWithoutCallerResultsReturnsToUndirSerialcase() throws Exception {
        Term t = new Term("\n");
        t.t.getSession().setGlobalMocaResults(exec("[select 'x' subnum from dual where 1 = 0] catch(-1403)"));
        String out = t.open("SERIALCASE");
        assertTrue(out, out.contains("[UNDIR_SERIALCASE]"));
    }

    @Test
    public void i15ScanBarCodeListsPartAndLoadScanned() throws Exception {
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
