/*
 * Exercises the receiving screens: receipt display, asset receipt, date capture, receiving without
 * an order, quantity capture, re-putaway and threshold split. Each test clears and writes its own
 * SQT-prefixed rows, then runs a terminal with newline-separated entries through a form. The form
 * is opened directly, from a named calling form, from sign-in through fromStart, or through
 * start() with its own streams and starting variables. Each test then checks the printed text, the
 * form variables and the rows the screen wrote. Tests that make new loads first reset the lodnum
 * counter in numctl to a fixed start, so the generated load numbers do not clash with other tests'
 * inventory.
 */
package com.belberen.wmd.formlogic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

import com.belberen.mtf.terminal.RfTerminal;

/**
 * Screens RECEIPT_DSP, RECEIVE_ASSET, RECEIVE_DATE_CONTROL, RECEIVE_WITHOUT_ORDER, RECEIVE_WITHOUT_ORDER_REF,
 * QUANTITY_CAPTURE, RE_PUTAWAY_LOAD, THRESH_SPLIT.
 */
public class ScreensReceiveTest extends ScreensQtoTBase {

    @Test
    public void receiptDisplayListsDiscrepantThenAllReceiptLines() throws Exception {
        sql("delete from rcvlin where trknum = 'SQTRDT'", "delete from rcvtrk where trknum = 'SQTRDT'",
            "insert into rcvtrk (trknum, wh_id) values ('SQTRDT', '" + WH + "')",
            "insert into rcvlin (trknum, invnum, invlin, supnum, client_id, wh_id, prtnum, prt_client_id, expqty, rcvqty)"
                + " values ('SQTRDT', 'SQTRDI', '1', 'SQTSUP', '----', '" + WH + "', 'SQTRDP1', '----', 10, 10)",
            "insert into rcvlin (trknum, invnum, invlin, supnum, client_id, wh_id, prtnum, prt_client_id, expqty, rcvqty)"
                + " values ('SQTRDT', 'SQTRDI', '2', 'SQTSUP', '----', '" + WH + "', 'SQTRDP2', '----', 8, 3)");
        // F4 switches from the discrepancy list to all lines, and the empty entry after it leaves
        // the form.
        RfTerminal t = term("F4\n\n");
        t.setVariable("RECEIPT_DSP.rcv_id", "SQTRDT");
        String out = t.runForm("RECEIPT_DSP");
        // discrepancies first (the short line only), then all lines, each once (baseline columns, labelled by their ids)
        String before = out.substring(0, out.indexOf("< F4")), after = out.substring(out.indexOf("< F4"));
        // For example, the short line shows its expected quantity of 8, and part SQTRDP1 of the
        // full line does not appear.
        assertTrue(out, before.contains("expqty 8") && !before.contains("SQTRDP1"));
        assertTrue(out, after.contains("2 prtnum SQTRDP2") && after.contains("expqty 10") && !after.contains("3 prtnum"));
    }

    /**
     * Sets up truck SQTTRK on trailer SQTT1 of carrier SQTC1, with one invoice SQTINV from
     * supplier SQTSUP, a non-serialized asset type SQTPAL, and a description row for status
     * SQTGOOD. No rcv_asset row is written here; each test adds the one it needs.
     */
    private static void truck() throws Exception {
        sql("delete from rcvtrk where trknum = 'SQTTRK'", "delete from trlr where trlr_id = 'SQTTID'",
            "delete from rcvinv where trknum = 'SQTTRK'", "delete from asset_typ where asset_typ = 'SQTPAL'",
            "delete from dscmst where colnam = 'asset_stat' and colval = 'SQTGOOD'",
            "insert into rcvtrk (trknum, wh_id, trlr_id) values ('SQTTRK', '" + WH + "', 'SQTTID')",
            "insert into trlr (trlr_id, trlr_num, carcod) values ('SQTTID', 'SQTT1', 'SQTC1')",
            "insert into rcvinv (trknum, invnum, supnum, client_id, wh_id) values ('SQTTRK', 'SQTINV', 'SQTSUP', '----', '" + WH + "')",
            "insert into asset_typ (asset_cat, asset_typ, ser_flg) values ('INV', 'SQTPAL', 0)",
            "insert into dscmst (colnam, colval, locale_id, lngdsc) values ('asset_stat', 'SQTGOOD', 'US_ENGLISH', 'Good')");
    }

    @Test
    public void receiveAssetFindsTruckAndInvoiceAndOpensAssetPutaway() throws Exception {
        truck();
        // The truck brings 5 pallets of SQTPAL in status SQTGOOD, and none are identified yet.
        sql("delete from rcv_asset where trknum = 'SQTTRK'",
            "insert into rcv_asset (trknum, invnum, supnum, client_id, wh_id, asset_typ, asset_stat, rcvqty, idnqty)"
                + " values ('SQTTRK', 'SQTINV', 'SQTSUP', '----', '" + WH + "', 'SQTPAL', 'SQTGOOD', 5, 0)");
        // The entries are: two empty entries, then the truck, invoice, asset type, status and the
        // quantity 2.
        RfTerminal t = term("\n\nSQTTRK\nSQTINV\nSQTPAL\nSQTGOOD\n2\n");
        // The client policy matches the '----' client of the invoice and the asset row.
        t.setVariable("INIT_POLICIES.client_id", "----");
        String out = t.runForm("RECEIVE_ASSET");
        assertTrue(out, out.contains("lblCarCod: SQTC1"));
        assertTrue(out, out.contains("lblTrlrNum: SQTT1"));
        // The supplier is not typed; the form takes it from the invoice.
        assertEquals("SQTSUP", t.getVariable("RECEIVE_ASSET.supnum"));
        assertTrue(out, out.contains("[PUTAWAY_ASSET]"));
        // Asset putaway opens with the parameter RCVAST.
        assertEquals("RCVAST", t.getVariable("PUTAWAY_ASSET.params"));
        // two of the five pallets the truck brings are received
        assertEquals("2", first("select idnqty from rcv_asset where trknum = 'SQTTRK'"));
    }

    @Test
    public void receiveAssetOpensPutawayOnlyForAnAssetTheTruckExpects() throws Exception {
        truck();
        // The truck has no rcv_asset row at all.
        sql("delete from rcv_asset where trknum = 'SQTTRK'");
        // no received asset row of that type and status: the form stays, asset putaway does not open
        RfTerminal t = term("\n\nSQTTRK\nSQTINV\nSQTPAL\nSQTGOOD\n");
        t.setVariable("INIT_POLICIES.client_id", "----");
        String out = t.runForm("RECEIVE_ASSET");
        assertTrue(out, !out.contains("[PUTAWAY_ASSET]"));
        // an invoice and its asset row without a supplier match
        sql("update rcvinv set supnum = null where trknum = 'SQTTRK'",
            "insert into rcv_asset (trknum, invnum, client_id, wh_id, asset_typ, asset_stat, rcvqty, idnqty)"
                + " values ('SQTTRK', 'SQTINV', '----', '" + WH + "', 'SQTPAL', 'SQTGOOD', 5, 0)");
        // The same six entries as the first run; this time an asset row is found and putaway
        // opens.
        t = term("\n\nSQTTRK\nSQTINV\nSQTPAL\nSQTGOOD\n");
        t.setVariable("INIT_POLICIES.client_id", "----");
        out = t.runForm("RECEIVE_ASSET");
        assertTrue(out, out.contains("[PUTAWAY_ASSET]"));
    }

    @Test
    public void receiveAssetRejectsUnknownInvoiceTypeAndStatus() throws Exception {
        truck();
        // An invoice number the truck does not have prints an error code, and the empty entry
        // leaves the form.
        String out = term("\n\nSQTTRK\nSQTNOINV\n\n").runForm("RECEIVE_ASSET");
        assertTrue(out, out.contains("ERROR -1403"));
        // An asset type with no asset_typ row gets its own message.
        out = term("\n\nSQTTRK\nSQTINV\nSQTNOTYP\n").runForm("RECEIVE_ASSET");
        assertTrue(out, out.contains("errInvalidAssetTyp"));
        // SQTBAD has no dscmst row under asset_stat, which prints the same error code as the
        // unknown invoice.
        out = term("\n\nSQTTRK\nSQTINV\nSQTPAL\nSQTBAD\n\n").runForm("RECEIVE_ASSET");
        assertTrue(out, out.contains("ERROR -1403"));
    }

    @Test
    public void receiveDateControlTakesDatesOntoLoad() throws Exception {
        // Load SQTDL has one detail, lot LOT1 of part SQTDP with date code B; under this code the
        // screen takes both a manufacture date and an expiry date, as the query below reads.
        sql("delete from invlod where lodnum = 'SQTDL'", "delete from invsub where lodnum = 'SQTDL'",
            "delete from invdtl where subnum = 'SQTDS'", "delete from prtmst where prtnum = 'SQTDP'",
            "insert into invlod (lodnum, stoloc, wh_id) values ('SQTDL', 'SQTTRK', '" + WH + "')",
            "insert into invsub (lodnum, subnum) values ('SQTDL', 'SQTDS')",
            "insert into invdtl (subnum, dtlnum, prtnum, prt_client_id, lotnum, invsts) values ('SQTDS', 'SQTDD', 'SQTDP', '----', 'LOT1', 'A')",
            "insert into prtmst (prtnum, prt_client_id, dte_code) values ('SQTDP', '----', 'B')");
        // started as the product's IDENTIFY_LOAD opens it, with the values it hands on
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // The terminal gets its own input and print streams, and the printed output is read back
        // from buf afterwards. The entries are: 20260101, empty, 01/15/2026, 02/15/2027, then two
        // empties.
        RfTerminal t = new RfTerminal(new ByteArrayInputStream("20260101\n\n01/15/2026\n02/15/2027\n\n\n".getBytes(StandardCharsets.UTF_8)),
                new PrintStream(buf, true));
        // No sign-in runs, so the warehouse global is set by hand.
        t.getSession().setGlobalVar("WH_ID", WH);
        // Each FORM.variable=value argument is a starting value; the load number selects SQTDL and
        // the truck number is SQTTRK.
        t.start("RECEIVE_DATE_CONTROL", "IDENTIFY_LOAD.lodnum=SQTDL", "UNDIR_IDENTIFY.trknum=SQTTRK");
        String out = new String(buf.toByteArray(), StandardCharsets.UTF_8);
        // The part and lot are read from the load's detail; neither is typed.
        assertEquals("SQTDP", t.getVariable("RECEIVE_DATE_CONTROL.prtnum"));
        assertEquals("LOT1", t.getVariable("RECEIVE_DATE_CONTROL.lotnum"));
        // a date not in the terminal's form is refused, the next taken onto the load
        assertTrue(out, out.contains("errTrManDte"));
        // For example, 01/15/2026 is stored as manufacture date 20260115 and 02/15/2027 as expiry
        // 20270215.
        assertEquals("20260115 20270215", first("select to_char(mandte, 'YYYYMMDD') || ' ' || to_char(expire_dte, 'YYYYMMDD')"
                + " from invdtl where dtlnum = 'SQTDD'"));
    }

    @Test
    public void receiveDateControlRefusesDayPastMonthEndAndTakesManufactureDateOfCodeM() throws Exception {
        // Same setup as the previous test, except that part SQTMP has date code M.
        sql("delete from invlod where lodnum = 'SQTML'", "delete from invsub where lodnum = 'SQTML'",
            "delete from invdtl where subnum = 'SQTMS'", "delete from prtmst where prtnum = 'SQTMP'",
            "insert into invlod (lodnum, stoloc, wh_id) values ('SQTML', 'SQTTRK', '" + WH + "')",
            "insert into invsub (lodnum, subnum) values ('SQTML', 'SQTMS')",
            "insert into invdtl (subnum, dtlnum, prtnum, prt_client_id, lotnum, invsts) values ('SQTMS', 'SQTMD', 'SQTMP', '----', 'LOT1', 'A')",
            "insert into prtmst (prtnum, prt_client_id, dte_code) values ('SQTMP', '----', 'M')");
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // The entries are: 02/30/2026, empty, 02/01/2026, then two empties.
        RfTerminal t = new RfTerminal(new ByteArrayInputStream("02/30/2026\n\n02/01/2026\n\n\n".getBytes(StandardCharsets.UTF_8)),
                new PrintStream(buf, true));
        t.getSession().setGlobalVar("WH_ID", WH);
        t.start("RECEIVE_DATE_CONTROL", "IDENTIFY_LOAD.lodnum=SQTML", "UNDIR_IDENTIFY.trknum=SQTTRK");
        String out = new String(buf.toByteArray(), StandardCharsets.UTF_8);
        // February has no 30th: refused; the manufacture date, the only date of code M, is taken onto the load
        assertTrue(out, out.contains("errTrManDte"));
        // Only mandte is checked; 02/01/2026 is stored as 20260201.
        assertEquals("20260201", first("select to_char(mandte, 'YYYYMMDD') from invdtl where dtlnum = 'SQTMD'"));
    }

    @Test
    public void receiveWithoutOrderFromMenuMakesLoadsRefusesUnknownLocationAndPartPutsLoadAway() throws Exception {
        // Clears every row an earlier run could have left under the SQTRW prefixes, including the
        // device's context rows, before the fresh area with rcvwo_non_fwiflg set is written.
        sql("delete from aremst where arecod = 'SQTRWA'", "delete from locmst where arecod = 'SQTRWA'",
            "delete from device_context where devcod = 'SQTDEV' or devcod like 'SQTRWLOC%'",
            "delete from prtmst where prtnum like 'SQTRWP%'", "delete from prtftp where prtnum like 'SQTRWP%'",
            "delete from prtftp_dtl where prtnum like 'SQTRWP%'", "delete from invlod where stoloc like 'SQTRWLOC%'",
            "delete from invlod where lodnum = 'SQTRWL2'", "delete from numctl where numcod = 'lodnum'",
            // the load numbers start above the sub-load numbers other tests took (PUTAWAY_LOAD reads an identifier as either)
            "insert into numctl (numcod, curnum) values ('lodnum', 900)",
            "insert into aremst (arecod, wh_id, rcvwo_non_fwiflg) values ('SQTRWA', '" + WH + "', 1)");
        // SQTRWLOCPUT is storable and in use, and it is the target of the undirected putaway.
        sql("insert into locmst (stoloc, wh_id, arecod, stoflg, useflg) values ('SQTRWLOCPUT', '" + WH + "', 'SQTRWA', 1, 1)");
        // Creates two locations and two parts; each part has a default footprint SQTFT of one EA
        // per unit, at load level.
        for (String n : new String[] {"1", "2"}) {
            sql("insert into locmst (stoloc, wh_id, arecod, stoflg, useflg) values ('SQTRWLOC" + n + "', '" + WH + "', 'SQTRWA', 1, 1)",
                "insert into prtmst (prtnum, prt_client_id, wh_id_tmpl, stkuom, rcvsts, lodlvl) values ('SQTRWP" + n + "', '----', '" + WH + "', 'EA', 'A', 'L')",
                "insert into prtftp (prtnum, prt_client_id, wh_id, ftpcod, defftp_flg) values ('SQTRWP" + n + "', '----', '" + WH + "', 'SQTFT', 1)",
                "insert into prtftp_dtl (prtnum, prt_client_id, wh_id, ftpcod, uomcod, untqty, uomlvl, pal_flg) values ('SQTRWP" + n + "', '----', '" + WH + "', 'SQTFT', 'EA', 1, 0, 0)");
        }
        // from the menu: an unknown location (refused with the part; back to the menu), then the location, an unknown part
        // (refused), the part, 5 EA, references and reason: the load is made under a new number and the screen asks the
        // next load: F6 puts the load away (undirected) to SQTRWLOCPUT, then a load number typed, another location and part
        String out = fromStart("RECEIVE_WITHOUT_ORDER\nSQTRWLOCX\nSQTRWP1\nF1\n"
                + "RECEIVE_WITHOUT_ORDER\nSQTRWLOC1\nSQTRWPX\n\nSQTRWP1\n5\nEA\nSQTR1\nSQTR2\nSQTRC\nY\nF6\n2\nSQTRWLOCPUT\n"
                + "SQTRWL2\nSQTRWLOC2\nSQTRWP2\n2\nEA\n\n\nSQTRC\nY\n");
        // The exception text comes from the refused location SQTRWLOCX and errInvalidPrtnum from
        // SQTRWPX; the other texts show the typed load number, the putaway screen and the first
        // part.
        shows(out, "ERROR: com.belberen.moca.MocaException", "errInvalidPrtnum", "Label2: SQTRWL2", "[PUTAWAY_LOAD]", "Label3: SQTRWP1");
        // For example, the first load's 5 units of SQTRWP1 end up at SQTRWLOCPUT after the F6
        // putaway.
        assertEquals("SQTRWLOCPUT SQTRWP1 5", first("select l.stoloc || ' ' || d.prtnum || ' ' || d.untqty from invlod l, invsub s, invdtl d"
                + " where d.prtnum = 'SQTRWP1' and s.lodnum = l.lodnum and d.subnum = s.subnum"));
        // The second load keeps the typed number SQTRWL2 and stays at SQTRWLOC2 with 2 units.
        assertEquals("SQTRWLOC2 SQTRWP2 2", first("select l.stoloc || ' ' || d.prtnum || ' ' || d.untqty from invlod l, invsub s, invdtl d"
                + " where l.lodnum = 'SQTRWL2' and s.lodnum = l.lodnum and d.subnum = s.subnum"));
    }

    @Test
    public void receiveWithoutOrderRefusesAQuantityAboveTheAdjustmentThreshold() throws Exception {
        // The cnt_thr_unit of 3 on part SQTTHP is the threshold that the 5-unit receipt crosses.
        sql("delete from aremst where arecod = 'SQTTHA'", "delete from locmst where stoloc = 'SQTTHLOC'",
            "delete from prtmst where prtnum = 'SQTTHP'", "delete from prtftp where prtnum = 'SQTTHP'",
            "delete from prtftp_dtl where prtnum = 'SQTTHP'", "delete from invdtl where prtnum = 'SQTTHP'",
            "delete from invlod where stoloc = 'SQTTHLOC'", "delete from numctl where numcod = 'lodnum'",
            // load numbers that no other test's inventory has
            "insert into numctl (numcod, curnum) values ('lodnum', 970)",
            "insert into aremst (arecod, wh_id, rcvwo_non_fwiflg) values ('SQTTHA', '" + WH + "', 1)",
            "insert into locmst (stoloc, wh_id, arecod, stoflg, useflg) values ('SQTTHLOC', '" + WH + "', 'SQTTHA', 1, 1)",
            "insert into prtmst (prtnum, prt_client_id, wh_id_tmpl, stkuom, rcvsts, lodlvl, cnt_thr_unit)"
                + " values ('SQTTHP', '----', '" + WH + "', 'EA', 'A', 'L', 3)",
            "insert into prtftp (prtnum, prt_client_id, wh_id, ftpcod, defftp_flg) values ('SQTTHP', '----', '" + WH + "', 'SQTFT', 1)",
            "insert into prtftp_dtl (prtnum, prt_client_id, wh_id, ftpcod, uomcod, untqty, uomlvl, pal_flg) values ('SQTTHP', '----', '" + WH + "', 'SQTFT', 'EA', 1, 0, 0)");
        // 5 units of a part whose threshold is 3: refused, nothing made; back on the receipt, 2 units are received
        String out = fromStart("RECEIVE_WITHOUT_ORDER\nSQTTHLOC\nSQTTHP\n5\nEA\n\n\nSQTRC\n\n\n\n\n2\nEA\n\n\nSQTRC\nY\n");
        // errInvAdjSupApp is the refusal of the 5 units.
        shows(out, "errInvAdjSupApp");
        // For example, one detail holds 2 units in all at SQTTHLOC, so the refused 5 units left no
        // row.
        assertEquals("1 2", first("select count(*) || ' ' || sum(d.untqty) from invlod l, invsub s, invdtl d"
                + " where l.stoloc = 'SQTTHLOC' and s.lodnum = l.lodnum and d.subnum = s.subnum"));
    }

    @Test
    public void quantityCaptureShowsUomsOfFootprintAndSumsUnits() throws Exception {
        // Footprint SQTFT has two UOMs: CS of 6 units at level 1 and EA of 1 unit at level 0.
        sql("delete from prtftp where prtnum = 'SQTQP'", "delete from prtftp_dtl where prtnum = 'SQTQP'",
            "insert into prtftp (prtnum, prt_client_id, wh_id, ftpcod) values ('SQTQP', '----', '" + WH + "', 'SQTFT')",
            "insert into prtftp_dtl (prtnum, prt_client_id, wh_id, ftpcod, uomcod, untqty, uomlvl) values ('SQTQP', '----', '" + WH + "', 'SQTFT', 'CS', 6, 1)",
            "insert into prtftp_dtl (prtnum, prt_client_id, wh_id, ftpcod, uomcod, untqty, uomlvl) values ('SQTQP', '----', '" + WH + "', 'SQTFT', 'EA', 1, 0)");
        // Reached from the near-zero count, with 2 and 3 as the two quantity entries.
        RfTerminal t = caller(term("2\n3\n"), "CNT_NEAR_ZERO");
        t.setVariable("QUANTITY_CAPTURE.prtnum", "SQTQP");
        t.setVariable("QUANTITY_CAPTURE.prt_client_id", "----");
        t.setVariable("QUANTITY_CAPTURE.stoloc", "SQTLOC");
        String out = t.runForm("QUANTITY_CAPTURE");
        assertTrue(out, out.contains("lblFtpCod: SQTFT"));
        // CS is listed first and EA second.
        assertTrue(out, out.contains("uomcod1: CS"));
        assertTrue(out, out.contains("untqty1: 6"));
        assertTrue(out, out.contains("uomcod2: EA"));
        // For example, 2 CS of 6 units and 3 EA of 1 unit give 2*6 + 3*1 = 15 units.
        assertEquals("15", t.getVariable("QUANTITY_CAPTURE.untqty"));
    }

    @Test
    public void quantityCapturePartWithoutUomsReturns() throws Exception {
        // No footprint rows exist for SQTNOPART, and one empty entry leaves the form after the
        // message.
        RfTerminal t = caller(term("\n"), "CNT_NEAR_ZERO");
        t.setVariable("QUANTITY_CAPTURE.prtnum", "SQTNOPART");
        t.setVariable("QUANTITY_CAPTURE.prt_client_id", "----");
        String out = t.runForm("QUANTITY_CAPTURE");
        assertTrue(out, out.contains("errNoUOMCodesFound"));
    }

    @Test
    public void rePutawayLoadTakesCrossDockRequirement() throws Exception {
        // Load SQTRPL holds 10 units of SQTP1 at SQTLOC, and there is one cross-dock need, SQTXDK,
        // for 4 of SQTP1 to go to SQTXDLOC.
        sql("delete from invmov where lodnum = 'SQTRPL'", "delete from invlod where lodnum = 'SQTRPL'",
            "delete from invsub where lodnum = 'SQTRPL'", "delete from invdtl where subnum = 'SQTRPS'",
            "delete from xdkwrk where xdkref = 'SQTXDK'",
            "insert into invlod (lodnum, stoloc, wh_id) values ('SQTRPL', 'SQTLOC', '" + WH + "')",
            "insert into invsub (lodnum, subnum) values ('SQTRPL', 'SQTRPS')",
            "insert into invdtl (subnum, dtlnum, prtnum, prt_client_id, untqty) values ('SQTRPS', 'SQTRPD', 'SQTP1', '----', 10)",
            "insert into xdkwrk (xdkref, ship_line_id, ship_id, wh_id, prtnum, prt_client_id, pckqty, dstloc)"
                + " values ('SQTXDK', 'SQTSL', 'SQTSH', '" + WH + "', 'SQTP1', '----', 4, 'SQTXDLOC')");
        RfTerminal t = term("\n");
        // With PUTAWAY_DIRECTED as the previous form, the load number comes from its srcLodnum.
        t.setVariable("INIT_POLICIES.prvfrm", "PUTAWAY_DIRECTED");
        t.setVariable("PUTAWAY_DIRECTED.srcLodnum", "SQTRPL");
        t.runForm("RE_PUTAWAY_LOAD");
        assertEquals("SQTRPL", t.getVariable("RE_PUTAWAY_LOAD.lodnum"));
        // the load fills the one cross-dock need: it goes to the need's location, with the quantity the need takes
        assertEquals("SQTXDLOC", t.getVariable("RE_PUTAWAY_LOAD.stoloc"));
        // The quantity is 4, the need's pick quantity, not the load's 10.
        assertEquals("4", t.getVariable("RE_PUTAWAY_LOAD.untqty"));
        assertEquals("1", t.getVariable("RE_PUTAWAY_LOAD.doneProc"));
    }

    @Test
    public void rePutawayLoadFromTransferPutsLoadAwayAnew() throws Exception {
        // Load SQTRTL of part SQTNOXD, which no cross-dock need asks for, has a pending receive
        // move to SQTRST0, a non-storable location. SQTRST1, in the same area, is storable and in
        // use.
        sql("delete from invmov where lodnum = 'SQTRTL'", "delete from invlod where lodnum = 'SQTRTL'",
            "delete from invsub where lodnum = 'SQTRTL'", "delete from invdtl where subnum = 'SQTRTS'",
            "delete from locmst where stoloc in ('SQTRST0', 'SQTRST1')", "delete from aremst where arecod = 'SQTRAR'",
            "insert into aremst (arecod, wh_id) values ('SQTRAR', '" + WH + "')",
            "insert into locmst (stoloc, wh_id, arecod, stoflg, useflg) values ('SQTRST0', '" + WH + "', 'SQTRAR', 0, 1)",
            "insert into locmst (stoloc, wh_id, arecod, stoflg, useflg) values ('SQTRST1', '" + WH + "', 'SQTRAR', 1, 1)",
            "insert into invlod (lodnum, stoloc, wh_id) values ('SQTRTL', 'SQTRSTG', '" + WH + "')",
            "insert into invsub (lodnum, subnum) values ('SQTRTL', 'SQTRTS')",
            "insert into invdtl (subnum, dtlnum, prtnum, prt_client_id, untqty) values ('SQTRTS', 'SQTRTD', 'SQTNOXD', '----', 10)",
            "insert into invmov (lodnum, seqnum, stoloc, wh_id, lodlvl, invmov_typ) values ('SQTRTL', 1, 'SQTRST0', '" + WH + "', 'L', 'RCV')");
        RfTerminal t = term("\n");
        // From UNDIR_TRANSFER, the load number comes from its lbl_lodnum.
        t.setVariable("INIT_POLICIES.prvfrm", "UNDIR_TRANSFER");
        t.setVariable("UNDIR_TRANSFER.lbl_lodnum", "SQTRTL");
        String out = t.runForm("RE_PUTAWAY_LOAD");
        // no cross-dock need takes it: its old pending move goes and a new one is allocated
        assertEquals(out, "1", t.getVariable("RE_PUTAWAY_LOAD.doneProc"));
        // The load still has exactly one pending move.
        assertEquals("1", first("select count(*) from invmov where lodnum = 'SQTRTL'"));
        // That move no longer goes to SQTRST0.
        assertTrue(null == first("select stoloc from invmov where lodnum = 'SQTRTL' and stoloc = 'SQTRST0'"));
    }

    @Test
    public void rePutawayLoadWithoutLoadIsDone() throws Exception {
        // No load number variable is set for the previous form, yet the screen still finishes.
        RfTerminal t = term("\n");
        t.setVariable("INIT_POLICIES.prvfrm", "PUTAWAY_DIRECTED");
        t.runForm("RE_PUTAWAY_LOAD");
        assertEquals("1", t.getVariable("RE_PUTAWAY_LOAD.doneProc"));
    }

    @Test
    public void threshSplitAtSignInRecoverySplitsTheUnpickedUnitsOffTheDeviceLoad() throws Exception {
        // Pick work SQTTWR is a threshold pick of 4 EA. Load SQTTL sits at location SQTDEV, the
        // same name as the sign-in device, with one sub-load holding two details: SQTTD1, 4 units
        // tied to the pick, and SQTTD2, 6 units not tied to it. The listed flags of the area are
        // all 0.
        sql("delete from invlod where lodnum in ('SQTTL', 'SQTSPL')", "delete from invsub where subnum = 'SQTTS'",
            "delete from invdtl where subnum = 'SQTTS'", "delete from pckwrk_hdr where wrkref = 'SQTTWR'",
            "delete from pckwrk_dtl where wrkref = 'SQTTWR'", "delete from prtftp_dtl where prtnum = 'SQTTP'",
            "delete from prtmst where prtnum = 'SQTTP'",
            "insert into prtmst (prtnum, prt_client_id, wh_id_tmpl, stkuom, lodlvl) values ('SQTTP', '----', '" + WH + "', 'EA', 'L')",
            "insert into prtftp_dtl (prtnum, prt_client_id, wh_id, ftpcod, uomcod, untqty, uomlvl) values ('SQTTP', '----', '" + WH + "', 'SQTTF', 'EA', 1, 0)",
            "insert into pckwrk_hdr (wrkref, prtnum, prt_client_id, pckqty, appqty, wh_id, ftpcod, pck_uom, thresh_pck_flg)"
                + " values ('SQTTWR', 'SQTTP', '----', 4, 4, '" + WH + "', 'SQTTF', 'EA', 1)",
            "insert into pckwrk_dtl (wrkref_dtl, wrkref, cmbcod, pckqty, wh_id) values ('SQTTWD', 'SQTTWR', 'SQTCMB', 4, '" + WH + "')",
            "delete from locmst where stoloc = 'SQTDEV'", "delete from aremst where arecod = 'SQTDVA'",
            "insert into aremst (arecod, wh_id, expflg, shpflg, adjflg, stgflg, rcv_stgflg, pckcod, xdaflg) values ('SQTDVA', '" + WH + "', 0, 0, 0, 0, 0, 'N', 0)",
            "insert into locmst (stoloc, wh_id, arecod) values ('SQTDEV', '" + WH + "', 'SQTDVA')",
            "insert into invlod (lodnum, stoloc, wh_id) values ('SQTTL', 'SQTDEV', '" + WH + "')",
            "insert into invsub (lodnum, subnum) values ('SQTTL', 'SQTTS')",
            "insert into invdtl (subnum, dtlnum, prtnum, prt_client_id, untqty, wrkref, invsts, ftpcod, asnflg) values ('SQTTS', 'SQTTD1', 'SQTTP', '----', 4, 'SQTTWR', 'A', 'SQTTF', 0)",
            "insert into invdtl (subnum, dtlnum, prtnum, prt_client_id, untqty, invsts, ftpcod, asnflg) values ('SQTTS', 'SQTTD2', 'SQTTP', '----', 6, 'A', 'SQTTF', 0)");
        // sign-in with the threshold pick's load on the device: a detail's number is refused as the split load, then the
        // 6 units that are not the pick's go onto the new load
        String out = fromStart("\nSQTTD1\n\nSQTSPL\n6\n\n\n");
        // For example, the original 10 units split into 4 for the pick and 6 to move. ERROR 10729
        // is printed when the detail number is refused, and undirected transfer follows the split.
        shows(out, "[THRESH_SPLIT]", "LblOrigqty: 10", "LblPckqtyrqd: 4", "LblSpltqtyrqd: 6", "ERROR 10729", "[UNDIR_TRANSFER]");
        // SQTTD2 now sits under load SQTSPL with its 6 units.
        assertEquals("SQTSPL 6", first("select s.lodnum || ' ' || d.untqty from invsub s, invdtl d where d.dtlnum = 'SQTTD2' and s.subnum = d.subnum"));
        // The pick's 4 units stay on SQTTL.
        assertEquals("SQTTL 4", first("select s.lodnum || ' ' || d.untqty from invsub s, invdtl d where d.dtlnum = 'SQTTD1' and s.subnum = d.subnum"));
        // Removes the loads at SQTDEV so that later sign-ins through fromStart, which use device
        // SQTDEV, do not find a load on the device.
        sql("delete from invdtl where dtlnum in ('SQTTD1', 'SQTTD2')", "delete from invsub where lodnum in ('SQTTL', 'SQTSPL')",
            "delete from invlod where stoloc = 'SQTDEV' or lodnum = 'SQTSPL'");
    }
}
