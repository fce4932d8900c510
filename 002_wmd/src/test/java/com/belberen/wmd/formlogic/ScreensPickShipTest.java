/*
 * Exercises pick, replenishment and shipping RF screens. Each test seeds the rows it needs with
 * sql, deleting them first so reruns do not collide, then drives a screen with a newline-separated
 * input script and checks the screen text and the resulting rows through first. Some screens are
 * opened directly on an RfTerminal with caller variables set. Others are reached by starting from
 * LOOK_WORK, where rf_wrk_frm rows map a work queue's operation code to the next form. The serial
 * case tests replace the caller's query results with exec output instead of database rows.
 */
package com.belberen.wmd.formlogic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.belberen.mtf.terminal.RfTerminal;

/** Screens TOPOFF_REPLEN, SUPER_SHIPMENT, STAGE_TRAN_PICK, SLOT_DEPOSIT, SERIALCASE, SCAN_BARCODE. */
public class ScreensPickShipTest extends ScreensQtoTBase {

    @Test
    public void topoffReplenChecksLocationAndCreatesReplenishment() throws Exception {
        // Location SQTTOPLOC has a replenishment config for part SQTTP. The only stock of SQTTP is
        // 40 units on load SQTTL9 at SQTRES, which is where the topoff has to come from.
        sql("delete from locmst where stoloc = 'SQTTOPLOC'", "delete from wh where wh_id = '" + WH + "'",
            "insert into wh (wh_id) values ('" + WH + "')",
            "insert into locmst (stoloc, wh_id, arecod) values ('SQTTOPLOC', '" + WH + "', 'SQTAR')",
            "delete from rplcfg where stoloc = 'SQTTOPLOC'", "delete from invlod where lodnum = 'SQTTL9'",
            "delete from invsub where lodnum = 'SQTTL9'", "delete from invdtl where subnum = 'SQTTS9'",
            "delete from pckwrk_dtl where dstloc = 'SQTTOPLOC'",
            "insert into rplcfg (wh_id, arecod, stoloc, prtnum, prt_client_id) values ('" + WH + "', 'SQTAR', 'SQTTOPLOC', 'SQTTP', '----')",
            "insert into invlod (lodnum, stoloc, wh_id) values ('SQTTL9', 'SQTRES', '" + WH + "')",
            "insert into invsub (lodnum, subnum) values ('SQTTL9', 'SQTTS9')",
            "insert into invdtl (subnum, dtlnum, prtnum, prt_client_id, untqty) values ('SQTTS9', 'SQTTD9', 'SQTTP', '----', 40)");
        // Input: area SQTAR, location SQTTOPLOC, a blank, Y to accept the create prompt, and a
        // blank.
        RfTerminal t = term("SQTAR\nSQTTOPLOC\n\nY\n\n");
        // is3plinstalled is forced to N before the form runs.
        t.setVariable("INIT_POLICIES.is3plinstalled", "N");
        String out = t.runForm("TOPOFF_REPLEN");
        assertTrue(out, out.contains("dlgOkToCreateTopoffReplenishment"));
        assertTrue(out, out.contains("stsTopOffReplenishment"));
        // The replenishment is found as a header of wrktyp T joined to its detail by wrkref, with
        // destination SQTTOPLOC. The expected 'SQTRES 40' means all 40 units come from the reserve
        // load's location.
        assertEquals("SQTRES 40", first("select h.srcloc || ' ' || cast(h.pckqty as int) from pckwrk_hdr h, pckwrk_dtl d"
                + " where d.wrkref = h.wrkref and h.wrktyp = 'T' and d.dstloc = 'SQTTOPLOC'"));
        // SQTNOLOC has no locmst row.
        out = term("\nSQTNOLOC\n\n").runForm("TOPOFF_REPLEN");
        assertTrue(out, out.contains("errInvalidLocnum"));
    }

    @Test
    public void superShipmentWalksLinesAndCompletesSubShipment() throws Exception {
        // Shipment SQTSHIP is in status R with two lines: 4 of SQTP1 and 7 of SQTP2.
        sql("delete from shipment where ship_id = 'SQTSHIP'", "delete from shipment_line where ship_id = 'SQTSHIP'",
            "delete from client_wh where client_id = '----' and wh_id = '" + WH + "'",
            "insert into client_wh (client_id, wh_id) values ('----', '" + WH + "')",
            "insert into les_usr_ath (usr_id) select 'SUPER' from dual where not exists (select 1 from les_usr_ath where usr_id = 'SUPER')",
            "insert into shipment (ship_id, wh_id, shpsts) values ('SQTSHIP', '" + WH + "', 'R')",
            "insert into shipment_line (ship_id, ship_line_id, wh_id, prtnum, prt_client_id, pckqty) values ('SQTSHIP', 'SQTSL1', '" + WH + "', 'SQTP1', '----', 4)",
            "insert into shipment_line (ship_id, ship_line_id, wh_id, prtnum, prt_client_id, pckqty) values ('SQTSHIP', 'SQTSL2', '" + WH + "', 'SQTP2', '----', 7)");
        // Input: the shipment id, then one blank per line to walk past SQTP1 and SQTP2.
        String out = term("SQTSHIP\n\n\n").runForm("SUPER_SHIPMENT");
        assertTrue(out, out.contains("Label2: SQTSHIP"));
        assertTrue(out, out.contains("SQTP1"));
        assertTrue(out, out.contains("Label3: SQTP2") && out.contains("stsSubShipmentComplete"));
        // Walking past the last line moves the shipment status from R to C.
        assertEquals("C", first("select shpsts from shipment where ship_id = 'SQTSHIP'"));
    }

    @Test
    public void stageTranPickWithoutStagedLoadsGoesToLookWork() throws Exception {
        String out = term("\n").runForm("STAGE_TRAN_PICK");
        // list rf staged loads to transfer is not rebuilt: no staged load, the terminal looks for work
        assertTrue(out, out.contains("[LOOK_WORK]"));
        // The form's own screen is never drawn, so it hands over to LOOK_WORK before showing
        // anything.
        assertTrue(out, !out.contains("[STAGE_TRAN_PICK]"));
    }

    @Test
    public void stageTranPickFromLookWorkMovesStagedLoadToDevice() throws Exception {
        // Two loads of SQTP1 (3 and 4 units) wait in a staging location. The STN work entry at
        // that location, together with the rf_wrk_frm row, sends LOOK_WORK to STAGE_TRAN_PICK. All
        // rf_wrk_frm rows of the warehouse are deleted first so that no other mapping picks up the
        // STN work.
        sql("delete from aremst where arecod = 'SQTSTG'", "delete from locmst where stoloc = 'SQTSTGLOC'",
            "delete from invlod where lodnum in ('SQTSL1', 'SQTSL2')", "delete from invsub where lodnum in ('SQTSL1', 'SQTSL2')",
            "delete from invdtl where subnum in ('SQTSS1', 'SQTSS2')", "delete from wrkque where reqnum = '915001'",
            "delete from rf_wrk_frm where wh_id = '" + WH + "'",
            "insert into aremst (arecod, wh_id, stgflg) values ('SQTSTG', '" + WH + "', 1)",
            "insert into locmst (stoloc, wh_id, arecod) values ('SQTSTGLOC', '" + WH + "', 'SQTSTG')",
            "insert into invlod (lodnum, stoloc, wh_id) values ('SQTSL1', 'SQTSTGLOC', '" + WH + "')",
            "insert into invsub (lodnum, subnum) values ('SQTSL1', 'SQTSS1')",
            "insert into invdtl (subnum, dtlnum, prtnum, prt_client_id, untqty) values ('SQTSS1', 'SQTSD1', 'SQTP1', '----', 3)",
            "insert into invlod (lodnum, stoloc, wh_id) values ('SQTSL2', 'SQTSTGLOC', '" + WH + "')",
            "insert into invsub (lodnum, subnum) values ('SQTSL2', 'SQTSS2')",
            "insert into invdtl (subnum, dtlnum, prtnum, prt_client_id, untqty) values ('SQTSS2', 'SQTSD2', 'SQTP1', '----', 4)",
            "insert into wrkque (reqnum, oprcod, srcloc, wh_id, wrksts) values ('915001', 'STN', 'SQTSTGLOC', '" + WH + "', 'PEND')",
            "insert into rf_wrk_frm (oprcod, prvfrmnam, nxtfrm, wh_id) values ('STN', 'LOOK_WORK', 'STAGE_TRAN_PICK', '" + WH + "')");
        // Input: a load id that does not exist, a blank to clear the error, then SQTSL1.
        Term t = new Term("SQTNOLOD\n\nSQTSL1\n");
        String out = t.open("LOOK_WORK");
        shows(out, "[STAGE_TRAN_PICK]", "lblStoloc: SQTSTGLOC", "lblLodnum: SQTSL1", "errInvalidInvtid", "[DEPOSIT_A]");
        // The picked load now sits at the terminal's device location, read from global.devcod on
        // the wrapped RfTerminal, while SQTSL2 stays staged.
        assertEquals(t.t.getVariable("global.devcod"), first("select stoloc from invlod where lodnum = 'SQTSL1'"));
        assertEquals("SQTSTGLOC", first("select stoloc from invlod where lodnum = 'SQTSL2'"));
    }

    @Test
    public void slotDepositOfADirectedPickWithASlotTakesOnlyThePicksSlot() throws Exception {
        // One pending directed pick of 4 units with slot SQTS1. Cart type SQTCART has slots SQTS1
        // and SQTS2, so SQTS2 is a real slot but not the pick's. The three rf_wrk_frm rows chain
        // LOOK_WORK to DIR_PICKUP to PICKUP_A and back to LOOK_WORK, and the source load holds 10
        // units.
        sql("delete from pckwrk_hdr where wrkref = 'SQTSW'", "delete from pckwrk_dtl where wrkref = 'SQTSW'",
            "delete from wrkque where reqnum = '915301'", "delete from asset_slot where asset_typ = 'SQTCART'",
            "delete from locmst where stoloc in ('SQTSSRC', 'RDT001')", "delete from prtmst where prtnum = 'SQTSP'",
            "delete from invdtl where prtnum = 'SQTSP'", "delete from invsub where lodnum in ('SQTSL', 'SQTCARTL')",
            "delete from invlod where lodnum in ('SQTSL', 'SQTCARTL')", "delete from rf_wrk_frm where oprcod = 'PCK' and wh_id = '" + WH + "'",
            "insert into rf_wrk_frm (oprcod, prvfrmnam, nxtfrm, wh_id) values ('PCK', 'LOOK_WORK', 'DIR_PICKUP', '" + WH + "')",
            "insert into rf_wrk_frm (oprcod, prvfrmnam, nxtfrm, wh_id) values ('PCK', 'DIR_PICKUP', 'PICKUP_A', '" + WH + "')",
            "insert into rf_wrk_frm (oprcod, prvfrmnam, nxtfrm, wh_id) values ('PCK', 'PICKUP_A', 'LOOK_WORK', '" + WH + "')",
            "insert into pckwrk_hdr (pcksts, wrkref, cmbcod, srcloc, prtnum, prt_client_id, appqty, pckqty, wrktyp, wh_id, slot)"
                + " values ('R', 'SQTSW', 'SQTSC', 'SQTSSRC', 'SQTSP', '----', 0, 4, 'P', '" + WH + "', 'SQTS1')",
            "insert into pckwrk_dtl (wrkref, wrkref_dtl, cmbcod, pckqty, appqty, wh_id) values ('SQTSW', 'SQTSWD', 'SQTSC', 4, 0, '" + WH + "')",
            "insert into wrkque (reqnum, oprcod, wrkref, srcloc, wh_id, wrksts, effpri) values ('915301', 'PCK', 'SQTSW', 'SQTSSRC', '" + WH + "', 'PEND', 1)",
            "insert into asset_slot (asset_typ, slot) values ('SQTCART', 'SQTS1')", "insert into asset_slot (asset_typ, slot) values ('SQTCART', 'SQTS2')",
            "insert into prtmst (prtnum, prt_client_id, wh_id_tmpl, lodlvl, stkuom) values ('SQTSP', '----', '" + WH + "', 'D', 'EA')",
            "insert into locmst (stoloc, wh_id, trvseq, useflg, pckflg) values ('SQTSSRC', '" + WH + "', '1', 1, 1)",
            "insert into locmst (stoloc, wh_id) values ('RDT001', '" + WH + "')",
            "insert into invlod (lodnum, stoloc, wh_id) values ('SQTSL', 'SQTSSRC', '" + WH + "')",
            "insert into invsub (subnum, lodnum) values ('SQTSS', 'SQTSL')",
            "insert into invdtl (dtlnum, subnum, prtnum, prt_client_id, untqty, invsts, asnflg) values ('SQTSD', 'SQTSS', 'SQTSP', '----', 10, 'A', 0)");
        // LOOK_WORK finds the pick; picked onto a new load, the slot deposit refuses another slot than the pick's, then takes it
        String out = new Term("\nSQTSL\nSQTSSRC\nSQTSP\n4\nEA\nSQTCARTL\nSQTS2\n\nSQTS1\n").var("INIT_POLICIES.timerlength", "600").open("LOOK_WORK");
        // Input after LOOK_WORK: source load, location, part, quantity 4, unit EA, new load
        // SQTCARTL, then slot SQTS2 (refused), a blank, and SQTS1.
        shows(out, "[SLOT_DEPOSIT]", "LblLodnum: SQTCARTL", "LblDspslot: SQTS1", "ERROR -1403");
        // The error must come after the echo of SQTS2, and the final LOOK_WORK after the echo of
        // SQTS1. This shows the refusal came from the wrong slot and the right slot ended the
        // deposit.
        assertTrue(out, out.indexOf("ERROR -1403") > out.indexOf("< SQTS2") && out.lastIndexOf("[LOOK_WORK]") > out.indexOf("< SQTS1"));
        // All 4 units are applied to the pick and sit in a detail of the new load tagged with the
        // pick's wrkref.
        assertEquals("4", first("select appqty from pckwrk_hdr where wrkref = 'SQTSW'"));
        assertEquals("4", first("select d.untqty from invsub s, invdtl d where s.lodnum = 'SQTCARTL' and d.subnum = s.subnum and d.wrkref = 'SQTSW'"));
        // Removing the new load lets the next run create SQTCARTL again.
        sql("delete from invlod where lodnum = 'SQTCARTL'");
    }

    @Test
    public void slotDepositShowsThePickInTheLargestUomItFills() throws Exception {
        // Footprint SQTUF has a case of 10 and an each of 1. The pick is 3 units from a source
        // load of 20 on that footprint.
        sql("delete from pckwrk_hdr where wrkref = 'SQTUW'", "delete from pckwrk_dtl where wrkref = 'SQTUW'",
            "delete from wrkque where reqnum = '915302'", "delete from locmst where stoloc in ('SQTUSRC', 'RDT001')",
            "delete from prtmst where prtnum = 'SQTUP'", "delete from prtftp_dtl where prtnum = 'SQTUP'",
            "delete from invdtl where prtnum = 'SQTUP'", "delete from invsub where lodnum in ('SQTUL', 'SQTUCL')",
            "delete from invlod where lodnum in ('SQTUL', 'SQTUCL')", "delete from rf_wrk_frm where oprcod = 'PCK' and wh_id = '" + WH + "'",
            "insert into rf_wrk_frm (oprcod, prvfrmnam, nxtfrm, wh_id) values ('PCK', 'LOOK_WORK', 'DIR_PICKUP', '" + WH + "')",
            "insert into rf_wrk_frm (oprcod, prvfrmnam, nxtfrm, wh_id) values ('PCK', 'DIR_PICKUP', 'PICKUP_A', '" + WH + "')",
            "insert into rf_wrk_frm (oprcod, prvfrmnam, nxtfrm, wh_id) values ('PCK', 'PICKUP_A', 'LOOK_WORK', '" + WH + "')",
            "insert into pckwrk_hdr (pcksts, wrkref, cmbcod, srcloc, prtnum, prt_client_id, appqty, pckqty, wrktyp, wh_id, slot, ftpcod)"
                + " values ('R', 'SQTUW', 'SQTUC', 'SQTUSRC', 'SQTUP', '----', 0, 3, 'P', '" + WH + "', 'SQTS1', 'SQTUF')",
            "insert into pckwrk_dtl (wrkref, wrkref_dtl, cmbcod, pckqty, appqty, wh_id) values ('SQTUW', 'SQTUWD', 'SQTUC', 3, 0, '" + WH + "')",
            "insert into wrkque (reqnum, oprcod, wrkref, srcloc, wh_id, wrksts, effpri) values ('915302', 'PCK', 'SQTUW', 'SQTUSRC', '" + WH + "', 'PEND', 1)",
            "insert into prtmst (prtnum, prt_client_id, wh_id_tmpl, lodlvl, stkuom) values ('SQTUP', '----', '" + WH + "', 'D', 'EA')",
            "insert into prtftp_dtl (prtnum, prt_client_id, ftpcod, wh_id, uomcod, untqty) values ('SQTUP', '----', 'SQTUF', '" + WH + "', 'CS', 10)",
            "insert into prtftp_dtl (prtnum, prt_client_id, ftpcod, wh_id, uomcod, untqty) values ('SQTUP', '----', 'SQTUF', '" + WH + "', 'EA', 1)",
            "insert into locmst (stoloc, wh_id, trvseq, useflg, pckflg) values ('SQTUSRC', '" + WH + "', '1', 1, 1)",
            "insert into locmst (stoloc, wh_id) values ('RDT001', '" + WH + "')",
            "insert into invlod (lodnum, stoloc, wh_id) values ('SQTUL', 'SQTUSRC', '" + WH + "')",
            "insert into invsub (subnum, lodnum) values ('SQTUS', 'SQTUL')",
            "insert into invdtl (dtlnum, subnum, prtnum, prt_client_id, untqty, invsts, asnflg, ftpcod) values ('SQTUD', 'SQTUS', 'SQTUP', '----', 20, 'A', 0, 'SQTUF')");
        // 3 units picked fill no case of 10: the slot deposit shows them as 3 eaches
        String out = new Term("\nSQTUL\nSQTUSRC\nSQTUP\n3\nEA\nSQTUCL\nSQTS1\n").var("INIT_POLICIES.timerlength", "600").open("LOOK_WORK");
        // Worked case: 3 is below the case quantity of 10, so the largest unit it fills is EA, and
        // the quantity shown is 3.
        shows(out, "[SLOT_DEPOSIT]", "LblPckqty: 3\n  uomcod: EA");
        sql("delete from invlod where lodnum = 'SQTUCL'");
    }

    @Test
    public void serialcaseShowsCasesOfCallerAndPagesToNext() throws Exception {
        // F7 is the only input. The caller's location and invid are set on the wrapped RfTerminal
        // before the form opens.
        Term t = new Term("F7\n");
        t.t.setVariable("UNDIR_SERIALCASE.stoloc", "SQTLOC");
        t.t.setVariable("UNDIR_SERIALCASE.actual_invid", "SQTL1");
        // The caller's results are two rows, subloads SQTS1 and SQTS2 of different parts and lots,
        // which gives the screen two cases to page through without any database rows.
        t.t.getSession().setGlobalMocaResults(exec("[select 'SQTS1' subnum, 'SQTP1' prtnum, '----' prt_client_id, 'A' invsts,"
                + " 'FT' ftpcod, '' orgcod, '' revlvl, '' supnum, 'LOT1' lotnum, '' sup_lotnum, 6 untcas, 12 untqty, 3 lincnt from dual"
                + " union all select 'SQTS2', 'SQTP2', '----', 'A', 'FT', '', '', '', 'LOT2', '', 6, 18, 3 from dual]"));
        String out = t.open("SERIALCASE");
        // Label2 and Label4 echo the caller's stoloc and actual_invid variables.
        assertTrue(out, out.contains("Label2: SQTLOC"));
        assertTrue(out, out.contains("Label4: SQTL1"));
        // Both subnums appear; the second shows after F7 pages on.
        assertTrue(out, out.contains(": SQTS1"));
        assertTrue(out, out.contains(": SQTS2"));
    }

    @Test
    public void serialcaseWithoutCallerResultsReturnsToUndirSerialcase() throws Exception {
        Term t = new Term("\n");
        // where 1 = 0 makes the select return no rows, and the catch around it keeps exec from
        // failing, so the caller's results are empty.
        t.t.getSession().setGlobalMocaResults(exec("[select 'x' subnum from dual where 1 = 0] catch(-1403)"));
        String out = t.open("SERIALCASE");
        // With nothing to show, the form goes back to UNDIR_SERIALCASE.
        assertTrue(out, out.contains("[UNDIR_SERIALCASE]"));
    }

    @Test
    public void scanBarCodeListsPartAndLoadScanned() throws Exception {
        // Only part SQTBCP and load SQTBCL (at SQTBCLOC) exist, so SQTNOCODE matches neither.
        sql("delete from prtmst where prtnum = 'SQTBCP'", "delete from invlod where lodnum = 'SQTBCL'",
            "insert into prtmst (prtnum, prt_client_id, wh_id_tmpl) values ('SQTBCP', '----', '" + WH + "')",
            "insert into invlod (lodnum, stoloc, wh_id) values ('SQTBCL', 'SQTBCLOC', '" + WH + "')");
        // Input: SQTSUP, then the part, the load and an unknown code, then a blank.
        String out = term("SQTSUP\nSQTBCP\nSQTBCL\nSQTNOCODE\n\n").runForm("SCAN_BARCODE");
        // The part lookup shows a prtnum field, and the load lookup shows the load's location.
        assertTrue(out, out.contains("prtnum") && out.contains("SQTBCLOC"));
        assertTrue(out, out.contains("ERROR -1403"));
        // A blank entry after SQTSUP is refused as a required entry.
        out = term("SQTSUP\n\n").runForm("SCAN_BARCODE");
        assertTrue(out, out.contains("errEntryRequired"));
    }
}
